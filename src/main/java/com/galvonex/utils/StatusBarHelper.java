/*
 * Collects status bar settings through setters and applies them all at once in attach, so attach
 * must run after the setters and after the activity has set its content view.
 * isStatusBarTranslucent reads back the layout-fullscreen flag that mode 1 sets.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 状态栏：颜色、图标深浅，mode 1 时内容延伸到状态栏下（透明状态栏）
 */
public class StatusBarHelper {

    private int mode;
    private int colorRes;
    private boolean lightIcons;
    private boolean fitsSystemWindow = true;

    public static boolean isStatusBarTranslucent(Activity activity) {
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    public void setStatusBarMode(int mode) {
        this.mode = mode;
    }

    public void setStatusBarColor(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setLightIcons(boolean lightIcons) {
        this.lightIcons = lightIcons;
    }

    public void setFitsSystemWindow(boolean fitsSystemWindow) {
        this.fitsSystemWindow = fitsSystemWindow;
    }

    public void attach(Activity activity) {
        Window window = activity.getWindow();
        // colorRes starts at 0, which names no color, so setStatusBarColor must be called before
        // attach.
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        int flags = 0;
        if (mode == 1) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // The light-status-bar flag makes icons dark, so dark icons are the default and lightIcons
        // true leaves them light.
        if (!lightIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces every system UI flag the decor view had.
        window.getDecorView().setSystemUiVisibility(flags);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content != null) {
            content.setFitsSystemWindows(fitsSystemWindow);
        }
    }
}
