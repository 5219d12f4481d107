/*
 * Entrance animation that opens the view from edge-on, scaling it up from nothing while turning it
 * to face the screen and fading it in.
 */
package com.belrevex.bloodpressure.core.mcdialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Slit extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        // Keyframes are evenly spaced: rotationY stays near 88 degrees for the first half, reaches
        // 45 at three quarters, and 0 at the end.
        getAnimatorSet().playTogether(
        		ObjectAnimator.ofFloat(view, "rotationY",new float[]{90, 88, 88, 45, 0}).setDuration(mDuration),  
        		ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 0.4f,0.8f,1.0f}).setDuration(mDuration*3/2),
        		ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0f, 0.5f, 0.9f, 0.9f, 1.0f}).setDuration(mDuration),
        		ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0f, 0.5f, 0.9f, 0.9f, 1.0f}).setDuration(mDuration)
        		
        );
    }
}
