package com.nj.wellsign.young.quill.display;

import android.app.Activity;
import android.view.WindowManager;

/** Sets up a drawing screen's window: the screen stays on while the user writes. */
public class DisplaySetup {
    public static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
