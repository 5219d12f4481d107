/*
 * Attention effect that jolts the view sideways back and forth over mDuration, then returns it to
 * its resting place.
 */
package com.belrevex.bloodpressure.core.mcdialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Shake extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// The 14 values are spread evenly over mDuration, swinging between -25 and 25 pixels and
		// ending at 0.
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationX",
                		 new float []{0, 0.1f, -25, 0.26f, 25, 0.42f, -25, 0.58f, 25, 0.74f, -25, 0.9f,  1f,0})
                	     .setDuration(mDuration));
	}

}
