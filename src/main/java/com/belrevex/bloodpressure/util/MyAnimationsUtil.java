package com.belrevex.bloodpressure.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class MyAnimationsUtil {

	/** 淡入 */
	public static Animation getVisibleAnimation(int durationMillis) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(durationMillis);
		return animation;
	}

	/** 淡出 */
	public static Animation getINVisibleAnimation(int durationMillis) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(durationMillis);
		return animation;
	}
}
