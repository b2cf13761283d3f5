/*
 * Starts the app as Robolectric builds it and checks that startup made it the shared context and
 * set the listed version and upgrade flags. It then builds the home activity and checks that its
 * content shows a single text reading Melvenix.
 */
package com.melvenix.android.config;

import android.app.Activity;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UpgradePrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MelvenixApplicationTest {

    @Test
    public void startRunsUpgradeStepsAndShowsLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MelvenixApplication);
        assertSame(RuntimeEnvironment.getApplication(), MelvenixApplication.getContext());
        assertTrue(AppPrefs.checkVersionFlag("5.0.9.1"));
        assertTrue(AppPrefs.checkVersionFlag("7_0_0_1"));
        assertTrue(UpgradePrefs.isUpgraded("8_1_0_1"));

        Activity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        // The first child of android.R.id.content is the view the activity set, read here as a
        // TextView.
        TextView shown = (TextView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Melvenix", shown.getText().toString());
    }
}
