/*
 * Maps each dialog entrance effect to the BaseEffects subclass that plays it. getAnimator creates
 * that subclass reflectively through its public no-argument constructor.
 */
package com.belrevex.bloodpressure.core.mcdialog;

import com.belrevex.bloodpressure.core.mcdialog.effects.BaseEffects;
import com.belrevex.bloodpressure.core.mcdialog.effects.Fall;
import com.belrevex.bloodpressure.core.mcdialog.effects.NewsPaper;
import com.belrevex.bloodpressure.core.mcdialog.effects.RotateBottom;
import com.belrevex.bloodpressure.core.mcdialog.effects.RotateLeft;
import com.belrevex.bloodpressure.core.mcdialog.effects.Shake;
import com.belrevex.bloodpressure.core.mcdialog.effects.SideFall;
import com.belrevex.bloodpressure.core.mcdialog.effects.SlideTop;
import com.belrevex.bloodpressure.core.mcdialog.effects.Slit;

/**
 * MCDialog 的出场效果
 */
public enum Effectstype {

	Fall(Fall.class),
	NewsPaper(NewsPaper.class),
	RotateBottom(RotateBottom.class),
	RotateLeft(RotateLeft.class),
	Shake(Shake.class),
	SideFall(SideFall.class),
	Slidetop(SlideTop.class),
	Slit(Slit.class);

	private final Class<? extends BaseEffects> effectsClazz;

	Effectstype(Class<? extends BaseEffects> effectsClazz) {
		this.effectsClazz = effectsClazz;
	}

	/**
	 * 每次返回一个新的效果实例
	 */
	public BaseEffects getAnimator() {
		// A fresh instance is needed for every showing, because each BaseEffects owns one
		// AnimatorSet that setupAnimation fills on each start.
		try {
			return effectsClazz.newInstance();
		} catch (Exception e) {
			// Reflection failures, such as a class without an accessible no-argument constructor,
			// surface as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
