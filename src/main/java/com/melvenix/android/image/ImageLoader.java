package com.melvenix.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from a local path or an http(s) URL off the main thread and shows it in an
 * ImageView; a picture that can't be had leaves the view as it was.
 */
public class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public static void loadWithPlaceholder(Context context, String path, ImageView view, int placeholderRes, boolean fade) {
        view.setImageResource(placeholderRes);
        loadImage(context, path, view);
    }

    public static void display(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    public static void loadImage(Context context, final String url, final ImageView view) {
        if (url == null) {
            return;
        }
        view.setTag(url);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try (InputStream in = url.startsWith("http://") || url.startsWith("https://") ? new URL(url).openStream() : new FileInputStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view asked for another picture since shows that one instead.
                        if (bitmap != null && url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
