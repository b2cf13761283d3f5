package com.melvenix.android.ui;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base screen that may show full screen, without the status bar.
 */
public class KDBaseActivity extends SwipeBackActivity {
    private boolean fullScreen;

    protected void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
