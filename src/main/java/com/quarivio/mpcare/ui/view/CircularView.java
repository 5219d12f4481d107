/*
 * Draws a circular badge: a full ring in the progress color, a white disc inside it, a value
 * string on the center line and a name label below it. Both strings are shrunk until they fit
 * inside the circle. onMeasure sizes a square from the smaller dimension and computes the radius.
 * Through computeInsets and the gravity attribute, it also computes the translation that onDraw
 * applies, so drawing happens around the origin. Colors, stroke width and text styles come from
 * the HoloCircularProgressBar styleable in the constructor, and setters can change them
 * afterwards. setLevel chooses the ring and value colors from a level, and the value string and
 * both colors are kept across recreation in a Bundle.
 */
package com.quarivio.mpcare.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.quarivio.mpcare.R;
import com.quarivio.mpcare.common.util.DebugUtil;

public class CircularView extends View {

	
	
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both must use the same
	 * names.
	 */
	private static final String	INSTNACE_STATE_PROGRESS							= "progress";
	private static final String	INSTNACE_STATE_PROGRESS_BACKGROUND_COLOR	= "progress_background_color";
	private static final String	INSTNACE_STATE_PROGRESS_COLOR					= "progress_color";
	private static final String	INSTNACE_STATE_SAVEDSTATE							= "saved_state";
	private Paint								mBackgroundColorPaint;
	
	private Paint								mMarkerColorPaint;
	private Paint								mProgressColorPaint;
	
	private final int						mGravity;
	/**
	 * Square centered on the origin with side twice mRadius; it is filled only by onMeasure.
	 */
	private final RectF					mCircleBounds;
	private int									mHorizontalInset;
	private int									mVerticalInset;
	private String										value												= "0.0";
	
	private int												mProgressColor;
	private int												mProgressBackgroundColor;
	
	/**
	 * Distance from the center to the middle of the ring stroke.
	 */
	private float											mRadius;
	
	/**
	 * Shift applied by onDraw so that the circle center becomes the origin.
	 */
	private float								mTranslationOffsetX;
	private float								mTranslationOffsetY;
	private String								name												= "心脉指数";	
	/**
	 * True only while the constructor runs, so setValue skips invalidate then.
	 */
	private boolean							mIsInitializing							= true;
	private int									mCircleStrokeWidth									= 10;
	/**
	 * Shared by both text draws; onDraw resets its width, color, size and typeface each time, so
	 * settings left by the other text or by updateProgressColor do not carry over.
	 */
	private Paint								mThumbColorPaint;
	
	private Paint								mMinPaint;
	
	/**
	 * Color and size of the value text; the mintext pair below styles the name label.
	 */
	private int												textColor;											
	private float											textSize;												
	
	private int												mintextColor;
	private float											mintextSize;	

	public CircularView(final Context context) {
		this(context, null);
	}

	public CircularView(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.circularProgressBarStyle);
	}

	public CircularView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HoloCircularProgressBar, defStyle, 0);
		
		setProgressColor(typedArray.getColor(R.styleable.HoloCircularProgressBar_progress_color, Color.CYAN));
		setProgressBackgroundColor(typedArray.getColor(R.styleable.HoloCircularProgressBar_progress_background_color,
				Color.MAGENTA));
		
		// Runs while mIsInitializing is true; with the starting "0.0" the strings match and
		// nothing changes.
		setValue(value);
		
		// Stroke width in pixels, 20 when unstyled; it replaces the default 10 that the paints
		// above were built with.
		setWheelSize((int) typedArray.getDimension(R.styleable.HoloCircularProgressBar_stroke_width, 20));
		
		mGravity = typedArray.getInt(R.styleable.HoloCircularProgressBar_android_gravity, Gravity.CENTER);
		
		textColor = typedArray.getColor(R.styleable.HoloCircularProgressBar_progress_textColor, Color.GREEN);
		textSize = typedArray.getDimension(R.styleable.HoloCircularProgressBar_progress_textSize, 15f);
		
		mintextColor = typedArray.getColor(R.styleable.HoloCircularProgressBar_progress_mintextColor, Color.BLACK);
		mintextSize = typedArray.getDimension(R.styleable.HoloCircularProgressBar_progress_mintextSize, 15f);
		
		typedArray.recycle();
		// Rebuild the paints so they use the styled stroke width rather than the one in force when
		// the color setters ran.
		updateBackgroundColor();
		updateMarkerColor();
		updateProgressColor();
		
		mMinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMinPaint.setColor(mProgressBackgroundColor);
		mMinPaint.setStyle(Paint.Style.FILL);
		mMinPaint.setStrokeWidth(4);
		
		mIsInitializing = false;
		
		mCircleBounds = new RectF();
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		// Moves the origin to the circle center, so the zero-centered bounds line up with the
		// view.
		canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
		// A start angle of 270 is the top, and a 360 sweep draws the whole ring, its stroke
		// straddling mRadius.
		canvas.drawArc(mCircleBounds, 270, 360, false, mProgressColorPaint);
		
		mMinPaint.setColor(Color.WHITE);
		// The disc reaches the inner edge of the ring: radius 80 and stroke 15 give an integer
		// half-stroke of 7 and a disc radius of 73.
		canvas.drawCircle(0, 0, mRadius - (mCircleStrokeWidth / 2), mMinPaint);
		
		// Width 0 stops FILL_AND_STROKE from thickening the glyphs by the ring's stroke width.
		mThumbColorPaint.setStrokeWidth(0);
		mThumbColorPaint.setColor(textColor);
		mThumbColorPaint.setTextSize(textSize);
		mThumbColorPaint.setTypeface(Typeface.DEFAULT);
		float valueWidth=mThumbColorPaint.measureText(value);
		float valueSize = textSize;
		
		// Shrink the text until it fits inside the circle, from the styled size on each draw and
		// keeping it positive
		while ( valueWidth > mRadius*1.6 && valueSize > 2) {
			valueSize = valueSize - 2;
			this.mThumbColorPaint.setTextSize(valueSize);
			valueWidth=mThumbColorPaint.measureText(value);
			DebugUtil.printInfo(valueSize+"W value:"+valueWidth);
		}
		canvas.save();
		// The bounds are symmetric, so x is minus half the text width and the baseline sits on the
		// center line.
		canvas.drawText(value, (mCircleBounds.right+mCircleBounds.left-valueWidth)/2,(mCircleBounds.top+mCircleBounds.bottom)/2,
				mThumbColorPaint);
		canvas.restore();
		
		mThumbColorPaint.setColor(mintextColor);
		mThumbColorPaint.setTextSize(mintextSize);
		mThumbColorPaint.setTypeface(Typeface.DEFAULT);
		float nameWidth=mThumbColorPaint.measureText(name);
		float nameSize = mintextSize;
		// Same fit test as the value: with radius 80 the limit is 128 px, and a name too wide at
		// 15 px steps through 13, 11 and so on, never below 1.
		while ( nameWidth > mRadius*1.6 && nameSize > 2) {
			nameSize = nameSize - 2;
			this.mThumbColorPaint.setTextSize(nameSize);
			nameWidth=mThumbColorPaint.measureText(name);
			DebugUtil.printInfo(nameSize+"W name:"+nameWidth);
		}
		canvas.save();
		// The baseline sits twice the final name size below center, truncated: size 13 puts it 26
		// px down.
		canvas.drawText(name, (mCircleBounds.right+mCircleBounds.left-nameWidth)/2,(mCircleBounds.top+mCircleBounds.bottom)/2+(int)(nameSize*2),mThumbColorPaint);
		canvas.restore();
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int min = Math.min(width, height);
		// Width becomes the square's side, while height keeps all available space, so vertical
		// gravity decides where the circle sits.
		setMeasuredDimension(min, height);
		float halfWidth = min * 0.5f;
		// Subtracting the whole stroke leaves half a stroke of margin outside the ring: min 200
		// with stroke 20 gives half 100, radius 80 and an outer edge at 90.
		mRadius = halfWidth - mCircleStrokeWidth;
		mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);
		// Example: 200 wide by 300 high gives min 200 and dy 100, and with centered gravity an
		// inset of 50, so the circle center sits at y 150. The measured width is the side itself,
		// so nothing is left horizontally.
		computeInsets(0, height - min);
		
		mTranslationOffsetX = mHorizontalInset + halfWidth;
		mTranslationOffsetY = mVerticalInset + halfWidth;
	}
	
	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		// Only a Bundle is unpacked here; any other state goes straight to View.
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			
			setValue(bundle.getString(INSTNACE_STATE_PROGRESS));
			final int progressColor = bundle.getInt(INSTNACE_STATE_PROGRESS_COLOR);
			// A paint is rebuilt only when the restored color differs from the current one.
			if (progressColor != mProgressColor) {
				mProgressColor = progressColor;
				updateProgressColor();
			}
			final int progressBackgroundColor = bundle.getInt(INSTNACE_STATE_PROGRESS_BACKGROUND_COLOR);
			if (progressBackgroundColor != mProgressBackgroundColor) {
				mProgressBackgroundColor = progressBackgroundColor;
				updateBackgroundColor();
			}
			
			// View's own state is nested under its key and must be handed back to the superclass.
			super.onRestoreInstanceState(bundle.getParcelable(INSTNACE_STATE_SAVEDSTATE));
		} else {
			super.onRestoreInstanceState(state);
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// Name, text colors and text sizes are not saved.
		final Bundle bundle = new Bundle();
		
		bundle.putParcelable(INSTNACE_STATE_SAVEDSTATE, super.onSaveInstanceState());
		bundle.putString(INSTNACE_STATE_PROGRESS, value);
		bundle.putInt(INSTNACE_STATE_PROGRESS_COLOR, mProgressColor);
		bundle.putInt(INSTNACE_STATE_PROGRESS_BACKGROUND_COLOR, mProgressBackgroundColor);
		
		return bundle;
	}
	
	@SuppressLint("NewApi")
	private void computeInsets(final int dx, final int dy) {
		
		// On API 17 and later, start and end gravity are resolved to left and right using the
		// layout direction; on earlier versions the raw value is masked as is.
		int absoluteGravity = mGravity;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int layoutDirection = getLayoutDirection();
			absoluteGravity = Gravity.getAbsoluteGravity(mGravity, layoutDirection);
		}
		
		// LEFT and TOP give no inset, RIGHT and BOTTOM the whole slack, and anything else half;
		// onMeasure passes dx 0, so the horizontal inset is always 0.
		switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT:
				mHorizontalInset = 0;
				break;
			case Gravity.RIGHT:
				mHorizontalInset = dx;
				break;
			case Gravity.CENTER_HORIZONTAL:
			default:
				mHorizontalInset = dx / 2;
				break;
		}
		switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:
				mVerticalInset = 0;
				break;
			case Gravity.BOTTOM:
				mVerticalInset = dy;
				break;
			case Gravity.CENTER_VERTICAL:
			default:
				mVerticalInset = dy / 2;
				break;
		}
	}
	
	private void setWheelSize(final int dimension) {
		mCircleStrokeWidth = dimension;
	}
	
	private void updateBackgroundColor() {
		// Each update method builds a fresh Paint with the current stroke width and schedules a
		// redraw.
		mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundColorPaint.setColor(mProgressBackgroundColor);
		mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
		mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);
		
		invalidate();
	}
	
	private void updateMarkerColor() {
		mMarkerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerColorPaint.setColor(mProgressBackgroundColor);
		mMarkerColorPaint.setStyle(Paint.Style.STROKE);
		// Half the ring width, using integer division.
		mMarkerColorPaint.setStrokeWidth(mCircleStrokeWidth / 2);
		
		invalidate();
	}
	
	private void updateProgressColor() {
		mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressColorPaint.setColor(mProgressColor);
		mProgressColorPaint.setStyle(Paint.Style.STROKE);
		mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);
		
		// Also recreates the text paint; onDraw overrides its color and stroke before using it.
		mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mThumbColorPaint.setColor(mProgressColor);
		mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);
		
		invalidate();
	}
	
	public String getValue() {
		return value;
	}
	
	public int getProgressColor() {
		return mProgressColor;
	}
	
	/**
	 * The value must not be null, since equals is called on it; an equal string leaves the view
	 * untouched.
	 */
	public void setValue(final String value) {
		if (!value.equals(this.value)) {
			this.value = value;
			if (!mIsInitializing) {
				invalidate();
			}
		}
	}
	
	public void setProgressBackgroundColor(final int color) {
		mProgressBackgroundColor = color;
		updateMarkerColor();
		updateBackgroundColor();
	}
	
	public void setProgressColor(final int color) {
		mProgressColor = color;
		updateProgressColor();
	}

	
	/**
	 * These three setters do not invalidate, so the change appears at the next redraw.
	 */
	public void setNameText(final String text) {
		name = text;
	}
	
	public void setNameTextColor(final int color) {
		mintextColor = color;
	}

	public void setValueTextColor(final int color) {
		textColor = color;
	}

	/**
	 * Levels 2 and -2 share one color, 1 and -1 another, and every other level a third; the ring
	 * and value text both take it, and the invalidate from setProgressColor redraws with the new
	 * text color.
	 */
	public void setLevel(final int progressLeve) {
		
		int progressColor;
		switch (progressLeve) {
			case -2:
			case 2:
				progressColor = -829129;
				break;
			case -1:
			case 1:
				progressColor = -13261;

				break;
			default:
				progressColor = -11615488;
				break;
		}
		this.setProgressColor(progressColor);
		this.textColor = progressColor;
	}
	
}
