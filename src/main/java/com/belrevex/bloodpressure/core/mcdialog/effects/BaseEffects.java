/*
 * Each instance owns a single AnimatorSet that setupAnimation fills on every start, so one
 * instance serves one showing. Durations default to 700 ms and must be changed before start to
 * take effect.
 */
package com.belrevex.bloodpressure.core.mcdialog.effects;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Base of the dialog entrance effects: a subclass adds its animators to getAnimatorSet() in
 * setupAnimation, and start plays them on the given view.
 */
public abstract class BaseEffects {

	protected long mDuration = 700;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public void setDuration(long duration) {
		this.mDuration = duration;
	}
}
