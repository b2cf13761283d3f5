/*
 * Finishes the emotion pager's fade-out by setting it GONE and restoring full alpha for its next
 * showing.
 */
package com.galvonex.ui.activity;

import android.animation.Animator;
import android.view.View;

class HideEmotionPagerListener extends FullScreenInputActivity.EmptyAnimatorListener {
    final FullScreenInputActivity activity;

    HideEmotionPagerListener(FullScreenInputActivity activity) {
        // The qualified super call supplies the enclosing instance that the inner base listener
        // requires.
        activity.super();
        this.activity = activity;
    }

    public void onAnimationEnd(Animator animation) {
        this.activity.exprPager.setAlpha(1.0F);
        this.activity.exprPager.setVisibility(View.GONE);
    }
}
