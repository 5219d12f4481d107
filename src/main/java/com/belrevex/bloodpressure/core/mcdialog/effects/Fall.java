/*
 * Entrance animation that shrinks the view from twice its size to normal while fading it in, all
 * started together on the shared animator set.
 */
package com.belrevex.bloodpressure.core.mcdialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// The fade runs half again as long as the scaling, so with mDuration 400 the view is fully
		// opaque at 600.
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", new float[]{2.0f, 1.5f, 1.0f}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{2.0f, 1.5f, 1.0f}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f}).setDuration(mDuration*3/2)
        );
	}

}
