/*
 * Raises the soft keyboard once FullScreenInputActivity's entry animation ends, so typing can
 * start without tapping the field.
 */
package com.galvonex.ui.activity;

import android.animation.Animator;

class ShowKeyboardListener extends FullScreenInputActivity.EmptyAnimatorListener {
    final FullScreenInputActivity activity;

    ShowKeyboardListener(FullScreenInputActivity activity) {
        activity.super();
        this.activity = activity;
    }

    public void onAnimationEnd(Animator animation) {
        this.activity.showKeyboard();
    }
}
