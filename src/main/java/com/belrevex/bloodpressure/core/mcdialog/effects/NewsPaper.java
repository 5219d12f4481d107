/*
 * Entrance animation that spins the view three full turns while growing it from a tenth of its
 * size and fading it in, all at once.
 */
package com.belrevex.bloodpressure.core.mcdialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class NewsPaper extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        // Rotation steps 1080, 720, 360, 0 degrees over mDuration, ending upright; alpha alone
        // uses mDuration*3/2, so it finishes after the spin.
        getAnimatorSet().playTogether(
        		ObjectAnimator.ofFloat(view, "rotation", new float[]{1080, 720, 360, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f}).setDuration(mDuration*3/2),
                ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.1f, 0.5f, 1.0f}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.1f, 0.5f, 1.0f}).setDuration(mDuration)
        );
    }
}
