/*
 * Custom toggle drawn as a rounded track with a white thumb at a position from 0 to 1. A tap goes
 * through performClick, while a horizontal drag moves the thumb directly and settles on the nearer
 * side at release. Both end in change, which updates checked, animates the thumb and notifies only
 * on a real change.
 */
package com.belrevex.bloodpressure.module.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 开关按钮：点击（或可拖动时拖动）切换状态并通知 OnChangeListener；
 * setChecked 和 runnning 只改变状态，不通知。不可点击时不响应触摸。
 */
public class SwitchButton extends View {

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	private static final int COLOR_ON = Color.rgb(0x46, 0xbe, 0x78);
	private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	/**
	 * Distance in pixels a finger must move before a press counts as a drag.
	 */
	private final int touchSlop;
	private OnChangeListener listener;
	private ValueAnimator animator;
	private boolean checked;
	private boolean slidable = true;
	private boolean dragging;
	/** Thumb position: 0 is off (left), 1 is on (right). */
	private float position;
	private float downX;
	private float downPosition;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		if (animator != null) {
			animator.cancel();
		}
		this.checked = checked;
		position = checked ? 1 : 0;
		invalidate();
	}

	/** false: the thumb can no longer be dragged; a tap still switches. */
	public void setSlidable(boolean slidable) {
		this.slidable = slidable;
	}

	/** Slides to the opposite state without telling the listener. */
	public void runnning() {
		// checked flips at once, so isChecked reports the new state while the thumb is still
		// sliding.
		checked = !checked;
		slideTo(checked);
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// Redraw because onDraw dims the switch to alpha 110 when it is not clickable.
		invalidate();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (isClickable()) {
			change(!checked);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isClickable()) {
			return false;
		}
		float travel = getWidth() - getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downPosition = position;
			dragging = false;
			// Only a slidable switch keeps the gesture from the list or page around it.
			getParent().requestDisallowInterceptTouchEvent(slidable);
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag begins once the finger moves beyond touchSlop and then follows every move.
			// travel > 0 keeps a square or tall view from dividing by zero.
			if (slidable && travel > 0 && (dragging || Math.abs(event.getX() - downX) > touchSlop)) {
				dragging = true;
				// Example: travel 66 px, a press at position 0 and a finger moved 33 px give 0.5;
				// movement past either end clamps to 0 or 1.
				position = Math.max(0, Math.min(1, downPosition + (event.getX() - downX) / travel));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Released beyond halfway turns on; exactly 0.5 counts as off.
				change(position > 0.5f);
			} else {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps the thumb back to the unchanged state.
			slideTo(checked);
			break;
		}
		return true;
	}

	private void change(boolean state) {
		// Computed before assignment so the listener fires only when the state really changes.
		boolean changed = state != checked;
		checked = state;
		slideTo(state);
		if (changed && listener != null) {
			listener.onChange(this, state);
		}
	}

	private void slideTo(boolean on) {
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the current position, so a partial drag or interrupted slide continues
		// without a jump.
		animator = ValueAnimator.ofFloat(position, on ? 1 : 0).setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				position = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float radius = h / 2;
		int alpha = isClickable() ? 255 : 110;
		track.set(0, 0, getWidth(), h);
		paint.setColor(position > 0.5f ? COLOR_ON : COLOR_OFF);
		paint.setAlpha(alpha);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		// The thumb is 3 px smaller than the track's radius, leaving a margin; its centre moves
		// from radius to width minus radius.
		canvas.drawCircle(radius + position * (getWidth() - h), radius, radius - 3, paint);
	}
}
