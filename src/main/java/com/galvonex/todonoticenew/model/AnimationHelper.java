/*
 * Builds and starts one-shot view animations: a height collapse that ends with the view gone, a
 * scale-out and a scale-in about the view's center, and a delayed shrink, fade and upward drift.
 * Each method creates a fresh Animation, attaches the listener only when it is non-null, sets an
 * accelerating interpolator and a duration, and starts it on the view at once. No state is kept
 * between calls.
 */
package com.galvonex.todonoticenew.model;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    public static void collapse(final View view, Animation.AnimationListener listener) {
        // The measured height is read once, before the animation starts, so the view must already
        // be laid out; a view not yet measured starts from 0 and only disappears at the end.
        final int initialHeight = view.getMeasuredHeight();
        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // On the last frame the view is set to GONE rather than left at height 0. Earlier
                // frames shrink linearly in interpolated time: initialHeight 200 at
                // interpolatedTime 0.25 gives 200 - 50 = 150.
                if (interpolatedTime == 1f) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            // Returning true tells the framework that the view's bounds change while the animation
            // runs, which the per-frame layout height changes rely on.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        anim.setDuration(150);
        anim.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(anim);
    }

    public static void scaleOut(View view, Animation.AnimationListener listener) {
        // Scales both axes from full size to zero about the view's center (pivot 0.5 of its own
        // size). Nothing here hides the view, so after the animation ends it draws at normal size
        // again unless the listener acts.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
                0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        if (listener != null) {
            scaleAnimation.setAnimationListener(listener);
        }
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(scaleAnimation);
    }

    public static void shrinkAndFade(View view, Animation.AnimationListener listener) {
        // Passing true makes the set's own interpolator apply to all three child animations.
        AnimationSet animationSet = new AnimationSet(true);
        if (listener != null) {
            animationSet.setAnimationListener(listener);
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        // Keeps x fixed and moves the view up by 60% of its own height, alongside the scale to 40%
        // and the fade to transparent.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.6f
                );

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(300);
        // With fillAfter and fillEnabled, the view keeps its final shrunk, transparent, raised
        // state after the set ends, until its animation is cleared.
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        // The set waits 300 ms and then runs for 300 ms, so the end callback arrives about 600 ms
        // after the call.
        animationSet.setStartOffset(300);
        view.startAnimation(animationSet);
    }

    public static void scaleIn(View view, Animation.AnimationListener listener) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        if (listener != null) {
            scaleAnimation.setAnimationListener(listener);
        }
        scaleAnimation.setDuration(150);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        // Grows the view from zero to full size about its center; the layout request is made
        // before the animation starts.
        view.requestLayout();
        view.startAnimation(scaleAnimation);
    }
}
