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

public class HoloCircularProgressBar extends View {
	private static final String TAG = HoloCircularProgressBar.class
			.getSimpleName();
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; renaming one without
	 * the other loses that value on restore.
	 */
	private static final String INSTNACE_STATE_PROGRESS = "progress";
	private static final String INSTNACE_STATE_MARKER_PROGRESS = "marker_progress";
	private static final String INSTNACE_STATE_SAVEDSTATE = "saved_state";
	private static final String INSTNACE_STATE_PROGRESS_COLOR = "progress_color";
	private static final String INSTNACE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";
	private int textColor;
	private float textSize;
	private int mintextColor;
	private float mintextSize;
	/**
	 * Gravity flags read from android:gravity, defaulting to Gravity.CENTER; computeInsets turns
	 * them into mHorizontalInset and mVerticalInset.
	 */
	private final int mGravity;
	/**
	 * True only while the three-argument constructor runs, so setProgress and setMode skip
	 * invalidate() during that time.
	 */
	private boolean mIsInitializing;
	private Paint mBackgroundColorPaint;
	// Sizes
	private int mCircleStrokeWidth;
	private int mThumbRadius;
	// Other
	private float mRadius;
	private final RectF mCircleBounds;
	/**
	 * Fraction of a full turn shown by the progress arc; setProgress keeps only the part below
	 * one, except that exactly 1 is stored as 1.
	 */
	private float mProgress;
	private float mMarkerProgress;
	private float mThumbPosX;
	private float mThumbPosY;
	private boolean mIsMarkerEnabled;
	// Paints
	private Paint mProgressColorPaint;
	private Paint mThumbColorPaint;
	private Paint mMarkerColorPaint;
	// Colors
	private int mProgressColor;
	private int mProgressBackgroundColor;
	// Insets and translation derived from the configured gravity
	private int mHorizontalInset;
	private int mVerticalInset;
	private float mTranslationOffsetX;
	private float mTranslationOffsetY;
	/**
	 * Set when the last setProgress value was one or more but not exactly one; onDraw then paints
	 * a full progress ring and no background arc.
	 */
	private boolean mOverrdraw;
	private final RectF mSquareRect;
	// 当前状态
	private CheckStyle mCurrentMode = CheckStyle.START;

	private Context mContext;
	private Paint mMinPaint;

	public enum CheckStyle {
		START, CONNECT, SUCCESS, STOP, FAILED
	}

	public HoloCircularProgressBar(Context context) {
		this(context, null);
		this.mContext = context;
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		// Uses the circularProgressBarStyle theme attribute as the default style for values not
		// given in the layout.
		this(context, attrs, R.attr.circularProgressBarStyle);
		this.mContext = context;
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mIsInitializing = true;
		mBackgroundColorPaint = new Paint();

		// Placeholder values; the styled attributes below replace progress, marker progress and
		// stroke width, and mThumbRadius is recomputed from the stroke after them.
		mCircleStrokeWidth = 10;

		mThumbRadius = 20;
		mCircleBounds = new RectF();

		mProgress = .3f;

		mThumbColorPaint = new Paint();

		mMarkerProgress = 0.0f;
		mIsMarkerEnabled = false;

		mHorizontalInset = 0;
		mVerticalInset = 0;

		mOverrdraw = false;
		mSquareRect = new RectF();

		// Attribute initialization
		final TypedArray attributeArray = context.obtainStyledAttributes(
				attrs, R.styleable.HoloCircularProgressBar, defStyle, 0);

		final int edgeColor = Color.CYAN;
		final int fillColor = Color.MAGENTA;

		setProgressColor(attributeArray.getColor(
				R.styleable.HoloCircularProgressBar_progress_color, edgeColor));
		setProgressBackgroundColor(attributeArray
				.getColor(
						R.styleable.HoloCircularProgressBar_progress_background_color,
						fillColor));
		// mIsInitializing is still true, so this stores the value without invalidating; with the
		// default of 0 the placeholder 0.3 is replaced.
		setProgress(attributeArray.getFloat(
				R.styleable.HoloCircularProgressBar_progress, 0f));
		setMarkerProgress(attributeArray.getFloat(
				R.styleable.HoloCircularProgressBar_marker_progress, 0.0f));
		setWheelSize((int) attributeArray.getDimension(
				R.styleable.HoloCircularProgressBar_stroke_width, 20));
		// Read after setMarkerProgress, which forces the marker on, so the styled flag is the
		// value that stays.
		mIsMarkerEnabled = attributeArray.getBoolean(
				R.styleable.HoloCircularProgressBar_marker_visible, true);
		mGravity = attributeArray.getInt(
				R.styleable.HoloCircularProgressBar_android_gravity,
				Gravity.CENTER);
		textColor = attributeArray.getColor(R.styleable.HoloCircularProgressBar_progress_textColor, Color.GREEN);
		textSize  = attributeArray.getDimension(R.styleable.HoloCircularProgressBar_progress_textSize, 15f);
		mintextColor = attributeArray.getColor(R.styleable.HoloCircularProgressBar_progress_mintextColor, Color.BLACK);
		mintextSize = attributeArray.getDimension(R.styleable.HoloCircularProgressBar_progress_mintextSize, 15f);
		
		// The TypedArray is recycled after its last read; any new attribute read has to come
		// before this line.
		attributeArray.recycle();

		mThumbRadius = mCircleStrokeWidth * 2;

		// Rebuilds the stroke paints now that mCircleStrokeWidth holds the styled width, because
		// the colour setters above built them with the placeholder width of 10.
		updateBackgroundColor();
		updateMarkerColor();
		updateProgressColor();
		
		// Paint for the filled disc that covers the inside of the ring; onDraw resets its colour
		// from a resource on each draw.
		mMinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMinPaint.setColor(mProgressBackgroundColor);
		mMinPaint.setStyle(Paint.Style.FILL);
		mMinPaint.setStrokeWidth(4.0f);

		mIsInitializing = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Moves the origin to the ring centre computed in onMeasure, so mCircleBounds, which is
		// centred on zero, lands in place.
		canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
		float progressRotation = getCurrentRotation();
		if (!mOverrdraw) {
			// Starts at 270° (top) and sweeps counter-clockwise over the part the progress arc
			// leaves out; progress 0.25 gives 90° of progress clockwise and a −270° background
			// sweep, together one full ring.
			canvas.drawArc(mCircleBounds, 270, -(360 - progressRotation),
					false, mBackgroundColorPaint);
		}
		canvas.drawArc(mCircleBounds, 270, mOverrdraw ? 360 : progressRotation,
				false, mProgressColorPaint);
		mMinPaint.setColor(getResources().getColor(R.color.activity_bk));
		// The disc reaches the inner edge of the stroke, which is centred on mRadius; stroke 10
		// and radius 140 give a disc of radius 135, and an odd stroke of 11 gives 5 off by integer
		// division.
		canvas.drawCircle(0, 0, mRadius - mCircleStrokeWidth / 2, mMinPaint);
		// Each mode passes a headline and two tip lines.
		if(mCurrentMode == CheckStyle.CONNECT){
			drawContent(canvas,mContext.getString(R.string.connecting1),mContext.getString(R.string.connecting2),mContext.getString(R.string.connecting3));
		}else if(mCurrentMode == CheckStyle.SUCCESS){
			drawContent(canvas,mContext.getString(R.string.checking1),mContext.getString(R.string.checking2),mContext.getString(R.string.checking3));
		}else if(mCurrentMode == CheckStyle.STOP){
			drawContent(canvas,mContext.getString(R.string.check_stoped1),mContext.getString(R.string.check_stoped2),mContext.getString(R.string.check_stoped3));
		}else if(mCurrentMode == CheckStyle.FAILED){
			drawContent(canvas,mContext.getString(R.string.connect_fail1),mContext.getString(R.string.connect_fail2),mContext.getString(R.string.connect_fail3));
		}else if(mCurrentMode == CheckStyle.START){
			drawContent(canvas,mContext.getString(R.string.wait_start1),mContext.getString(R.string.wait_start2),mContext.getString(R.string.wait_start3));
		}
		
	}
	
	/**
	 * Draws bigtext and two smaller lines centred horizontally on the ring, reusing
	 * mThumbColorPaint; the headline's baseline sits on the ring centre and the tips follow below
	 * it.
	 */
	private void drawContent(Canvas canvas,String bigtext,String tip1,String tip2){
		// updateProgressColor left this paint in the progress colour and ring stroke, so colour,
		// size and stroke are reset here before any text is measured.
		mThumbColorPaint.setStrokeWidth(0);
		mThumbColorPaint.setColor(textColor);
		mThumbColorPaint.setTextSize(textSize);
		mThumbColorPaint.setTypeface(Typeface.DEFAULT);
		float textWidth = mThumbColorPaint.measureText(bigtext);
		float size = textSize;
		// Shrink the text until it fits inside the circle
		while(textWidth > mRadius * 1.6 && size > 5){
			// Each draw starts from the styled size and keeps it positive. Steps are 5 px and the
			// limit is 1.6 × radius, e.g. 224 px for radius 140.
			size = size - 5;
			mThumbColorPaint.setTextSize(size);
			textWidth = mThumbColorPaint.measureText(bigtext);
			DebugUtil.printInfo(size + "WWW1:" + textWidth);
		}
		canvas.save();
		// Horizontal centre of the bounds minus half the text width; after the translate the
		// bounds are centred on zero, so x is −textWidth/2 and the baseline y is 0.
		canvas.drawText(bigtext, (mCircleBounds.right+mCircleBounds.left - textWidth)/2, (mCircleBounds.top+mCircleBounds.bottom)/2, mThumbColorPaint);
		canvas.restore();

		mThumbColorPaint.setColor(mintextColor);
		mThumbColorPaint.setTextSize(mintextSize);
		textWidth = mThumbColorPaint.measureText(tip1);
		float minSize = mintextSize;
		while(textWidth > mRadius * 1.6 && minSize > 5){
			minSize = minSize - 5;
			mThumbColorPaint.setTextSize(minSize);
			textWidth = mThumbColorPaint.measureText(tip1);
			DebugUtil.printInfo(minSize + "WWW2:" + textWidth);
		}
		canvas.save();
		// Baseline twice the shrunk tip size below the centre, e.g. 30 px for a 15 px tip.
		canvas.drawText(tip1, (mCircleBounds.right+mCircleBounds.left - textWidth)/2, (mCircleBounds.top+mCircleBounds.bottom)/2+(int)(2*minSize), mThumbColorPaint);
		canvas.restore();
		
		// tip2 is not shrunk on its own; it is drawn at the size tip1 ended with, 3.5 × minSize
		// below centre (52 px for 15 px, after the int cast).
		textWidth = mThumbColorPaint.measureText(tip2);
		canvas.save();
		canvas.drawText(tip2, (mCircleBounds.right+mCircleBounds.left - textWidth)/2, (mCircleBounds.top+mCircleBounds.bottom)/2+(int)(3.5*minSize), mThumbColorPaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		final int width = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		// The measured width becomes the shorter side while the height stays as given, so only a
		// vertical remainder is left. For example, 300 × 400 with stroke 10 gives radius 140 and a
		// 100 px vertical remainder; centred gravity splits it to put the centre at (150, 200).
		final int min = Math.min(width, height);
		setMeasuredDimension(min, height);
		// Subtracting the whole stroke width, not half, leaves half a stroke of margin between the
		// ring's outer edge and the view edge.
		mRadius = min * 0.5f - mCircleStrokeWidth;
		mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);
		mThumbPosX = (float) (mRadius * Math.cos(0));
		mThumbPosY = (float) (mRadius * Math.sin(0));
		computeInsets(0, height - min);
		mTranslationOffsetX = mHorizontalInset + min * 0.5f;
		mTranslationOffsetY = mVerticalInset + min * 0.5f;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			// Passing the saved value through setProgress re-derives mOverrdraw; setMarkerProgress
			// also switches the marker on.
			setProgress(bundle.getFloat(INSTNACE_STATE_PROGRESS));
			setMarkerProgress(bundle.getFloat(INSTNACE_STATE_MARKER_PROGRESS));

			final int progressColor = bundle
					.getInt(INSTNACE_STATE_PROGRESS_COLOR);
			// Paints are rebuilt only when the restored colour differs from the current one.
			if (progressColor != mProgressColor) {
				mProgressColor = progressColor;
				updateProgressColor();
			}

			final int progressBackgroundColor = bundle
					.getInt(INSTNACE_STATE_PROGRESS_BACKGROUND_COLOR);
			if (progressBackgroundColor != mProgressBackgroundColor) {
				mProgressBackgroundColor = progressBackgroundColor;
				updateBackgroundColor();
			}

			// The superclass state was nested under its own key and is handed back to super, not
			// the outer Bundle.
			super.onRestoreInstanceState(bundle
					.getParcelable(INSTNACE_STATE_SAVEDSTATE));
			return;
		}

		// A state that is not a Bundle goes to the superclass unchanged.
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable(INSTNACE_STATE_SAVEDSTATE,
				super.onSaveInstanceState());
		// Above one only the fraction is kept, so a whole turn is added back for setProgress.
		bundle.putFloat(INSTNACE_STATE_PROGRESS, mOverrdraw ? mProgress + 1 : mProgress);
		bundle.putFloat(INSTNACE_STATE_MARKER_PROGRESS, mMarkerProgress);
		bundle.putInt(INSTNACE_STATE_PROGRESS_COLOR, mProgressColor);
		bundle.putInt(INSTNACE_STATE_PROGRESS_BACKGROUND_COLOR,
				mProgressBackgroundColor);
		return bundle;
	}

	/**
	 * Compute the horizontal and vertical inset based on the configured
	 * gravity.<br>
	 * Give the remaining dx and dy after a view measured itself.
	 * 
	 * @param dx
	 *            The horizontal remaining space
	 * @param dy
	 *            The vertical remaining space
	 */
	@SuppressLint("NewApi")
	private void computeInsets(int dx, int dy) {
		int layoutDirection = 0;
		int absoluteGravity = mGravity;
		// getLayoutDirection and getAbsoluteGravity exist from API 17; there START and END are
		// resolved to LEFT or RIGHT for the current direction, while older versions use the raw
		// flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layoutDirection = getLayoutDirection();
			absoluteGravity = Gravity.getAbsoluteGravity(mGravity,
					layoutDirection);
		}

		// Any horizontal value other than LEFT or RIGHT centres; with dx of 100, LEFT gives 0,
		// RIGHT 100 and the default 50.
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
		// Same rule vertically: dy of 100 gives 0 for TOP, 100 for BOTTOM and 50 otherwise, with
		// an odd remainder rounded down by the integer division.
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

	private float getCurrentRotation() {
		// Degrees of sweep for the progress arc, e.g. 0.3 gives 108°.
		return 360 * mProgress;
	}

	private float getMarkerRotation() {
		return 360 * mMarkerProgress;
	}

	/**
	 * Stores the width only; the stroke paints pick it up the next time an update method rebuilds
	 * them.
	 */
	private void setWheelSize(int dimension) {
		mCircleStrokeWidth = dimension;
	}

	private void updateBackgroundColor() {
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
		// Half the ring stroke, rounded down by integer division.
		mMarkerColorPaint.setStrokeWidth(mCircleStrokeWidth / 2);
		invalidate();
	}

	private void updateProgressColor() {
		mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressColorPaint.setColor(mProgressColor);
		mProgressColorPaint.setStyle(Paint.Style.STROKE);
		mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);

		// mThumbColorPaint is recreated here too, in the progress colour; drawContent changes its
		// colour and size before drawing text.
		mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mThumbColorPaint.setColor(mProgressColor);
		mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);

		invalidate();
	}

	public float getMarkerProgress() {
		return this.mMarkerProgress;
	}

	public float getProgress() {
		return this.mProgress;
	}

	public int getProgressColor() {
		return this.mProgressColor;
	}

	public boolean isMarkerEnabled() {
		return this.mIsMarkerEnabled;
	}

	public void setMarkerEnabled(boolean enabled) {
		mIsMarkerEnabled = enabled;
	}

	public void setMarkerProgress(float progress) {
		// Setting a marker value always turns the marker on, even after
		// setMarkerEnabled(false).
		this.mIsMarkerEnabled = true;
		// No redraw is requested here.
		this.mMarkerProgress = progress;
	}

	public void setProgress(float progress) {
		// Returns early on an unchanged value unless overdraw is set, so sending 0.25 after 1.25
		// still runs and clears the overdraw.
		if (progress == this.mProgress && !this.mOverrdraw) {
			return;
		}
		// Exactly 1 is kept as 1 so the arc shows a full turn without overdraw, where 1.0 % 1
		// would give 0; 1.25 sets overdraw and stores 0.25, and 2 stores 0 with overdraw, drawing
		// a full ring.
		if (progress == 1) {
			this.mProgress = 1;
			this.mOverrdraw = false;
		} else {
			this.mOverrdraw = progress >= 1 ? true : false;
			this.mProgress = progress % 1.0F;
		}
		// During initialization the view is invalidated elsewhere
		if (!mIsInitializing) {
			invalidate();
		}
	}

	/**
	 * The background arc and the marker paint both take this colour.
	 */
	public void setProgressBackgroundColor(int color) {
		this.mProgressBackgroundColor = color;
		updateMarkerColor();
		updateBackgroundColor();
	}

	public void setProgressColor(int color) {
		this.mProgressColor = color;
		updateProgressColor();
	}

	public void setMode(CheckStyle mode) {
		// Clears the progress arc but leaves mOverrdraw as it is.
		mProgress = 0f;
		mCurrentMode = mode;
		if (!mIsInitializing) {
			invalidate();
		}
	}

	public CheckStyle getMode() {
		return mCurrentMode;
	}
}
