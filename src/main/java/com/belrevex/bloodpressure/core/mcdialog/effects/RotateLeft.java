/*
 * Entrance animation that swings the view in about its vertical axis from 90 degrees while sliding
 * it from 300 pixels left.
 */
package com.belrevex.bloodpressure.core.mcdialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateLeft extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        // The negative start of translationX places the view left of its final spot; alpha runs
        // half again as long.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "rotationY", new float[]{90, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "translationX", new float[]{-300, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f}).setDuration(mDuration*3/2)
        );
    }
}
