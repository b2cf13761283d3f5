/*
 * Opens one activity under Robolectric and reports what it shows. The activity comes from the
 * activity system property, or else the package's launch intent, and extras come from the extras
 * property as typed values. After setup and a looper idle it prints the title and every visible
 * non-empty text, then draws the decor view into a PNG under target/screens.
 */
package com.melvenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts a declared activity the way the host does, prints the text it shows
 * and saves a PNG of it under target/screens/. Not part of the plain test run.
 * mvn -q test -Dtest=Launch [-Dactivity=class.Name] [-Dextras=key=value,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        // An empty activity property falls back to the manifest's launcher intent; otherwise the
        // class name is set on a blank intent.
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        // Pairs split at the first '=', so a=b=c gives key a and value b=c; a pair with no '=' or
        // an empty key is skipped.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // Typed by form: -12 becomes an int, true or false a boolean, anything else a String;
            // a digit string beyond int range makes parseInt throw.
            if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        // The component's class is loaded and checked as an Activity subclass before Robolectric
        // builds it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A view never laid out has zero size, so no PNG is written for it.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The NATIVE graphics mode on the class makes draw put real pixels into the bitmap.
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + type.getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file.getAbsolutePath());
        }
    }

    /**
     * Depth-first in child order; an invisible or gone view hides its whole subtree, and empty
     * TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
