/*
 * Entrance effect that slides the dialog view down into place while fading it in. Both animators
 * play together in the shared set.
 */
package com.belrevex.bloodpressure.core.mcdialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideTop extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        // Drops in from 300 px above its laid-out position while fading in; alpha runs 1.5 times
        // as long.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationY", new float[]{-300, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f}).setDuration(mDuration*3/2)
        );
    }
}
