/*
 * Entrance animation that tips the view upright about its horizontal axis from 90 degrees while
 * sliding it up from 300 pixels below.
 */
package com.belrevex.bloodpressure.core.mcdialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateBottom extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        // Alpha uses mDuration*3/2, so with mDuration 400 the fade ends at 600, after the flip and
        // slide.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "rotationX", new float[]{90, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "translationY", new float[]{300, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f}).setDuration(mDuration*3/2)
        );
    }
}
