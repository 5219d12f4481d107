/*
 * Entrance animation that drops the view from double size while untilting it from 25 degrees,
 * sliding it 80 pixels leftward into place and fading it in.
 */
package com.belrevex.bloodpressure.core.mcdialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class SideFall extends BaseEffects{
	
	@Override
	protected void setupAnimation(View view) {
		// Scale, rotation and slide share mDuration; only alpha takes mDuration * 3 / 2, so the
		// view keeps fading after settling.
		getAnimatorSet().playTogether(
        		ObjectAnimator.ofFloat(view, "scaleX", new float[]{2.0f, 1.5f, 1.0f}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{2.0f, 1.5f, 1.0f}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "rotation", new float[]{25, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "translationX", new float[]{80, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f}).setDuration(mDuration * 3 / 2));	
	}
}
