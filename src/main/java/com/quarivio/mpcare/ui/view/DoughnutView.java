/*
 * Draws a ring chart. Each data entry becomes a wedge whose angle is its share of the sum of all
 * entries, and the wedges are drawn clockwise from startAngle as filled pie slices. A white disc
 * of radius cycRadius is then drawn over the middle, leaving a ring, with a caption and an
 * "(mmHg)" line in it. setData keeps the positive values, puts small white gap entries between
 * them and builds arrColorRgb in parallel, and onDraw reads both arrays by the same index. Radii
 * and center come from the screen height in the constructor and can be replaced with setRadius,
 * setCenter and the margin setters.
 */
package com.quarivio.mpcare.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.quarivio.mpcare.common.util.DebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆环图
 */
public class DoughnutView extends View {
	/**
	 * Caption drawn at the center of the disc; setText fills it and onDraw draws it on every
	 * frame.
	 */
	private String text;
    
    /**
     * Radius of the white center disc; everything inside it is painted over, so only the band
     * outside it shows color.
     */
    private float cycRadius = 0;
    
    /**
     * Radius used for entries other than the last when isNeedDraw is true, and the radius on which
     * percentage labels are anchored.
     */
    private float smallArcRadius = 0;
    /**
     * Outer radius of the ring; it also sets the center position and the size that onMeasure
     * reports.
     */
    private float largelArcRadius = 0;
    /**
     * Radius of the white wedge that onDraw adds when isNeedDraw is true.
     */
    private float middleArcRadius = 0;
    
    /**
     * Center in view pixels, starting at radius plus the left/top margin so that the ring's
     * bounding square touches those margins.
     */
    private float centerX = 0;
    private float centerY = 0;
    
    /**
     * Degrees, measured clockwise from the 3 o'clock direction as Canvas.drawArc does, so 270
     * starts the first wedge at 12 o'clock.
     */
    private float startAngle = 270;
    
    /**
     * Margins in pixels; left and top move the center, while right and bottom only add to the
     * measured size.
     */
    private float marginTop = 50;
    private float marginBottom = 10;
    private float marginLeft = 10;
    private float marginRight = 10;
    
    /**
     * Caption size in sp; sp2px converts it when the caption is drawn.
     */
    private int fontSize = 22;
    private static final float xLength = 10;
    
    /**
     * Even slots hold thin gap values and odd slots hold the values, so these four values sum with
     * their gaps to 100.4.
     */
    private float[] data = { 0.1f, 15f, 0.1f,10f, 0.1f,10f, 0.1f,65f};
    
    /**
     * Last data entry, stored by onDraw to size the white wedge that is drawn after the loop.
     */
    private float startValue = 0;
    
    /**
     * Base gap size; calcPercentage also adds it to each value.
     */
    private static final float DEFAULT_VALUE = 0.1f;
    private static final int INVALIDATE_COLOR = Color.GRAY;
    private static final int DEFAULT_COLOR = Color.WHITE;

    /**
     * One color per data entry: a one-element array holds a packed color, and a three-element
     * array holds red, green and blue.
     */
    private int[][] arrColorRgb = { { Color.WHITE }, { 204, 0, 0 },
    		{ Color.WHITE }, { 243, 153, 0 }, { Color.WHITE },
    		{ 239, 210, 0 }, { Color.WHITE }, { 94,181,48 } };
    
    private int[][] arrBaseColor = { { 204, 0, 0 },{243, 153, 0},{ 239, 210, 0 }, { 94,181,48 } };
        
    /**
     * setData picks colors from this palette by input position, so a positive input value at index
     * five or later has no color here.
     */
    private static List<int[]> baseColor = new ArrayList<int[]>();
    
    //ECG 波形颜色 BP 波形颜色
    //波形颜色 243 89 55
    //           255 153 51 
    //           255 204 51
    //           78  195 0
    //           7   190 217
    static{
    	baseColor.add(new int[]{243, 89, 55});
    	baseColor.add(new int[]{255, 153, 51});
    	baseColor.add(new int[]{255, 204, 51});
    	baseColor.add(new int[]{78, 195, 0});
    	baseColor.add(new int[]{7, 190, 217});
    }
    
    
    
	/**
	 * Margins used last, so the margin setters can move the center by the difference from them.
	 */
	private float oldMarginLeft = 0;
	private float oldMarginTop = 0;
	
	/**
	 * Percentage labels are drawn only when this is true.
	 */
	private boolean isShowPercentage = false;
	
	/**
	 * Display metrics, read by the constructor and by dp2px and sp2px.
	 */
	private DisplayMetrics dm;
	private float scrHeight;
	private float scrWidth;
	
	//是否绘制内圆弧
	private boolean isNeedDraw = false;
	
	/**
	 * Static, so each new instance overwrites it with a sixth of the screen height.
	 */
	private static float DEFAULT_LARGEL_ARC_RADIUS = 0; 

	
	

	public DoughnutView(Context context) {
		this(context, null);
		
	}

	public DoughnutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}

	public DoughnutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		//得到屏幕的宽高
		dm = getResources().getDisplayMetrics();
		scrHeight = dm.heightPixels;
		scrWidth = dm.widthPixels;
		
		//根据屏幕计算半径
		if(largelArcRadius==0){
			// Example: a screen 1920 px high with density 3 gives 1920/10 - 30 = 162 px.
			largelArcRadius = scrHeight/10f - dp2px(10);
			DEFAULT_LARGEL_ARC_RADIUS = scrHeight/6f;

		}
				
		// With a radius of 162 and the default margins this puts the center at (172, 212).
		centerX = largelArcRadius+marginLeft;
		centerY = largelArcRadius+marginTop;
        
		oldMarginLeft = marginLeft;
		oldMarginTop  = marginTop;
		
        // With a radius of 162 and density 3: 162*2/3 + 15 = 123; then smallArcRadius is 156 and
        // middleArcRadius is 129.
        cycRadius = largelArcRadius*2/3f + dp2px(5);
        
        smallArcRadius = largelArcRadius - dp2px(2);
        middleArcRadius = cycRadius + dp2px(2);

		
		// Clears the flag that lets a View skip drawing, so onDraw runs.
		this.setWillNotDraw(false);
		
    }

	
    

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both axes go through the same rule, and only the padding sides and margins differ.
		int width = getMeasuredLength(widthMeasureSpec, true);
		int height = getMeasuredLength(heightMeasureSpec, false);
		
		setMeasuredDimension(width, height);
	}


	private int getMeasuredLength(int length, boolean isWidth) {
		int specMode = MeasureSpec.getMode(length);
		int specSize = MeasureSpec.getSize(length);
		
		int size = 0;
		int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		if (specMode == MeasureSpec.EXACTLY) {
			// EXACTLY uses the given size. Otherwise the natural size is padding + center + far
			// margin + radius, which AT_MOST then caps; for example, width 0 + 172 + 10 + 162 =
			// 344.
			size = specSize;
		} else {
			size = (int) (isWidth ? padding + centerX + marginRight + largelArcRadius : centerY+largelArcRadius + padding + marginBottom);
			if (specMode == MeasureSpec.AT_MOST) {
				size = Math.min(size, specSize);
			}
		}
		return size;
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Fills the whole view white on every frame before the wedges are drawn.
		canvas.drawColor(DEFAULT_COLOR);
		
		Paint paintLabel = new Paint();
		paintLabel.setTextSize(20);
		paintLabel.setTypeface(Typeface.DEFAULT_BOLD);
		paintLabel.setTextAlign(Paint.Align.CENTER); 
		// White label paint, used for percentage text drawn over the colored wedges.
		paintLabel.setColor(DEFAULT_COLOR);
		
		//外圆弧
		float arcLeft = centerX - largelArcRadius;
		float arcTop = centerY - largelArcRadius;
		float arcRight = centerX + largelArcRadius;
		float arcBottom = centerY + largelArcRadius;
    	RectF arcLarge = new RectF(arcLeft,arcTop,arcRight,arcBottom);
    	
    	//内圆弧
    	arcLeft = centerX - smallArcRadius;
    	arcTop = centerY - smallArcRadius;
    	arcRight = centerX + smallArcRadius;
    	arcBottom = centerY + smallArcRadius;
    	RectF arcSmall = new RectF(arcLeft,arcTop,arcRight,arcBottom);
    	
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	
    	//绘制外部圆圈
    	float percentage = 0;
    	
    	//开始角度
    	float firstAngle = startAngle;
    	
    	// Goes from the last entry to the first, so the last entry begins exactly at startAngle;
    	// startAngle moves forward after each wedge. With the default data, 65 of 100.4 takes
    	// about 233 degrees.
    	for (int i = data.length-1; i>=0; i--) {
    		//绘制区域占整个圆圈的百分比的角度
    		 percentage = calcAngle(data[i]);
    		
    		//设置颜色
    		if(arrColorRgb[i].length>1){
    			// Three-element entries are RGB drawn fully opaque, and one-element entries are
    			// packed colors.
    			paint.setARGB(255, arrColorRgb[i][0], arrColorRgb[i][1],arrColorRgb[i][2]);
    		}else{
    			paint.setColor(arrColorRgb[i][0]);
    		}
    		
    		float radius;
    		
    		// 绘制
    		if(i==data.length-1){
    			// The last entry always uses the outer radius; the others drop to smallArcRadius
    			// only when isNeedDraw is true.
    			canvas.drawArc(arcLarge, startAngle, percentage, true, paint);
    			radius = smallArcRadius;			
				startValue = data[i];

    			
    		}else{
				if(isNeedDraw){
	    			//绘制实体区域
	        		canvas.drawArc(arcSmall, startAngle, percentage, true, paint);
				}else{
	    			canvas.drawArc(arcLarge, startAngle, percentage, true, paint);

				}
    			radius = smallArcRadius;
    		}
    		
    		//绘制百分比
        	if(i%2==1 || data.length==1){
        		// Point on smallArcRadius at the wedge's middle angle.
        		float aixs[] = calcXYAixs(startAngle, percentage, centerX, centerY, radius);
            	
            	//绘制百分比文字
            	String text = Float.toString(calcPercentage(data[i]))+"%";
            	

            	//调整左右位置
            	
           		float distance = Math.abs(aixs[1]-cycRadius)/2;
           		
           		//误差 根据圆心的位置移动位置
           		distance = (float) Math.sqrt(distance);
            	
            	//上下位置
            	aixs[1] = aixs[1]>centerY?Math.abs(aixs[1]-distance)-getFontHeight(20, paint):Math.abs(aixs[1]+distance)+getFontHeight(20, paint);
            					//左右位置
            	aixs[0] = aixs[0]>centerX?Math.abs(aixs[0]-distance)-paintLabel.measureText(text):Math.abs(aixs[0]+distance)+paintLabel.measureText(text);

            	if(isShowPercentage){
            		canvas.drawText(text, aixs[0], aixs[1], paintLabel);
            	}
        	}
        	
    		// Moves the start to the end of this wedge; after the whole loop it has turned a full
    		// 360 degrees.
    		startAngle = startAngle+percentage;
		}
    	startAngle = firstAngle;
    	
    	
    	// After the loop startAngle has advanced a full 360° and is set back to the start angle,
    	// which stays for the next draw. This white wedge starts where the last entry ends and
    	// covers every other slice out to middleArcRadius.
    	percentage = calcAngle(startValue);
    	
    	//绘制中间进度
    	paint.setColor(DEFAULT_COLOR);
    	arcSmall = new RectF(centerX - middleArcRadius, centerY - middleArcRadius, centerX + middleArcRadius, centerY + middleArcRadius);
    	
    	if(isNeedDraw){
        	canvas.drawArc(arcSmall, startAngle+percentage, 360-percentage, true, paint);
    	}

    	//绘制中心园
    	canvas.drawCircle(centerX, centerY, cycRadius, paint);
    	
    	//绘制文字
    	paintLabel.setColor(Color.BLACK);
    	paintLabel.setTextSize(sp2px(fontSize));
		paintLabel.setTextAlign(Paint.Align.CENTER); 
		
		canvas.drawText(text, centerX, centerY+dp2px(3), paintLabel);
		
		//绘制单位
		paintLabel.setTextSize(sp2px(15));
		paintLabel.setTextAlign(Paint.Align.CENTER); 
		paintLabel.setTypeface(Typeface.DEFAULT);
		canvas.drawText("(mmHg)", centerX, centerY+dp2px(10)*2, paintLabel);
		
		// Asking for another draw from inside onDraw keeps the view redrawing as long as it is
		// shown.
		invalidate();
	}

	

	/**
	 * 根据百分比绘制字符着色
	 * @param canvas
	 */
	private void drawPercentageByColor(Canvas canvas) {
		float y = marginTop/2f;
		
		Paint p = new Paint();
		for (int i = 0; i < data.length; i++) {
			// Skips entries exactly equal to DEFAULT_VALUE; setData uses exactly that gap only
			// when the largest value is above 99.
			if(data[i]==DEFAULT_VALUE){
				continue;
			}
			
			float percentage = calcPercentage(data[i]);
			if(arrColorRgb[i].length>1){
				p.setARGB(255, arrColorRgb[i][0], arrColorRgb[i][1],arrColorRgb[i][2]);
			}
			
		}
	}
	
	
	/**
	 * 根据起始角度 扇形区域的角度偏移值 半径 获取圆弧上半径下的点的坐标
	 * 
	 * @param currentAngle
	 * @param angle
	 * @param centerX
	 * @param centerY
	 * @param radius
	 * @return x y
	 */
	private float[] calcXYAixs(float currentAngle, float angle,  
			float centerX, float centerY, float radius) {
		// Uses the sine and cosine of 90 minus the middle angle, which gives a point on the circle
		// for a clockwise angle. Example: start 270 and sweep 0 give -180 degrees, so (cx, cy -
		// r), the top.
		double rAngle = Math.toRadians(90 - (angle / 2 + currentAngle));
		
		double sinValue = Math.sin(rAngle);
		double cosValue = Math.cos(rAngle);
		
		
		float x1 = centerX + (float) (radius * sinValue);
		float y1 = centerY + (float) (radius * cosValue);

		float x2 = (float) Math.sqrt(radius * radius * 2 - 2 * radius * radius * Math.cos(angle));

		return new float[] { x1, y1 };
	}
	
	

	/**
	 * 根据数据 计算扇形角度 
	 * @param num
	 * @return
	 */
	private float calcAngle(float num) {
		// Sums every entry, gaps included, and returns num's share of 360. Example: 15 of 100.4
		// gives about 53.8 degrees. The sum is positive for any data that setData builds.
		float count = 0;
		
		for (int i = 0; i < data.length; i++) {
			count = count + data[i];
		}
		
		return 360f*num/count;
	}

	/**
	 * 根据数据 计算百分比
	 * @param num
	 * @return
	 */
	private float calcPercentage(float num) {
		float count = 0;
		
		for (int i = 0; i < data.length; i++) {
			count = count + data[i];
		}
		
		// Adds the base gap to the value before dividing, then rounds to two decimals. Example:
		// (0.1 + 15) / 100.4 * 100 = 15.0398, giving 15.04.
		float pre = (DEFAULT_VALUE+num)/count*100;
		
		//保留2位小数
		pre = Math.round(pre*100)/100f;
		
		return pre;
	}
	
	
	/**
	 * 获取字体高度
	 * @param fontSize
	 * @param paint
	 * @return
	 */
	public int getFontHeight(float fontSize,Paint paint){
		paint.setTextSize(fontSize);
	    Paint.FontMetrics fm = paint.getFontMetrics();
	    // ascent is negative, so descent - ascent is the full line height, rounded up, plus 2 px.
	    // This also sets the paint's text size.
	    return (int)Math.ceil(fm.descent - fm.ascent)+2;
	}

    /**   
     * @函数功能说明    设置内圆心文字
     * @参数    text    文字
     */
    public void setText(String text) {
        this.text = text;
    }

    
    /**
     * 设置半径
     * @param radius
     */
    public void setRadius(float[] radius) {
    	// Needs at least four entries, in the order outer, middle, small, center; the center
    	// position is not moved.
    	largelArcRadius = radius[0];
    	middleArcRadius = radius[1];
    	smallArcRadius	= radius[2];
    	cycRadius 		= radius[3];
    	
    	invalidate();
	}
    
    
    /**
     * 手动设置点的位置
     * @param center
     */
    public void setCenter(float[] center) {
    	// The view is not redrawn here; onDraw's own invalidate picks up the new center. onMeasure
    	// uses it as well.
    	centerX = center[0];
    	centerY = center[1];
	}

	/**   
     * @函数功能说明    设置数据
     * @参数    data    数据
     */
    public void setData(float[] data) {
    	
    	List<Float> list = new ArrayList<Float>();
    	List<int[]> color = new ArrayList<int[]>();
    	
    	//过滤数据
    	for (int i = 0; i < data.length; i++) {
			// Values at or below 0 are dropped, and each kept value takes the palette color of its
			// input position.
			if(data[i]>0){
				list.add(data[i]);
				color.add(baseColor.get(i));
			}
		}
    	
    	//只有一个数据设置颜色
    	if(list.size()==1){
    		// A single value gives one entry with one color and no gaps, so it fills the whole
    		// ring.
    		arrColorRgb = new int[color.size()][];
    		int h = 0;
    		for (int i = 0; i < arrColorRgb.length; i++) {
        		arrColorRgb[i] = color.get(0);
        		h++;
			}
    		
    		data = new float[list.size()];
    		for (int i = 0; i < data.length; i++) {
    			data[i] = list.get(0);
			}
    		 
    		this.data = data;
    		return;
    	}
    	
    	if(list.size()>1){
    		//设置颜色
        	arrColorRgb = new int[color.size()*2][];
        	int k = 0;
        	for (int i = 0; i < arrColorRgb.length; i++) {
				if(i%2==0){
					arrColorRgb[i] = new int[]{Color.WHITE};
				}else{
					arrColorRgb[i] = color.get(k);
					k++;
				}
			}
        		
    		//设置值
        	data = new float[list.size()*2];
        	// The gap size follows the largest value: above 99 it is 0.1, above 9 it is 0.05,
        	// otherwise 0.01. Example: {120, 80} becomes {0.1, 120, 0.1, 80}.
        	float max = 0;
        	
        	for (int i = 0; i < list.size(); i++) {
				if(list.get(i)>max){
					max = list.get(i);
				}
        	}

        	k = 0;
        	for (int i = 0; i < data.length; i++) {
				if(i%2==0){
		            //间隔值根据最大值确定
		            if(max>9){
		            	if(max>99){
		            		data[i] = DEFAULT_VALUE;
		            	}else{
		            		data[i] = DEFAULT_VALUE*.5f;
		            	}
		            }else{
		            	data[i] = DEFAULT_VALUE*.1f;
		            }
				}else{
					data[i] = list.get(k);
					// Logs each value as it is placed in its slot.
					DebugUtil.printInfo("TAG", "temp["+i+"]="+data[i]);
					k++;

				}
				
			}

    		this.data = data;
    		return;

    	}
    	
    	
    	// 数据都为0
    	arrColorRgb = new int[1][];
    	arrColorRgb[0] = new int[]{INVALIDATE_COLOR};
    	this.data = new float[]{1};
    }
    
    /**   
     * @函数功能说明 
     * @参数    arrBaseColor    设置图表颜色
     */
    public void setDataColor(int[][] arrBaseColor) {
    	
    	// White goes to the even gap slots and the colors to the odd data slots, as setData lays
    	// them out (a lone slice has no gap). There is a slot for every data entry; the colors are
    	// taken as arrBaseColor[(i / 2) % n].
    	int[][] temp = new int[Math.max(arrBaseColor.length*2, data.length)][];
    	
    	// Example: four colors and eight entries give white, c0, white, c1, white, c2, white, c3.
    	for (int i = 0; i < temp.length; i++) {
			if(i%2==0 && data.length>1){
				temp[i] = new int[]{Color.WHITE};
			}else{
				temp[i] = arrBaseColor[(i/2)%arrBaseColor.length];
			}
		}
    	
    	arrColorRgb = temp;
    	
    	// Redraws so that the new colors show.
    	invalidate();
	}

    /**   
     * @函数功能说明   设置起始角度
     * @参数    startAngle    起始角度
     */
    public void setStartAngle(float startAngle) {
        // onDraw puts startAngle back after each pass, so this value stays in force from frame to
        // frame.
        this.startAngle = startAngle;
    }


    public float getMarginTop() {
        return marginTop;
    }


    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        // Moves the center by the change in margin: from 50 to 80 moves centerY from 212 to 242.
        this.centerY = centerY-oldMarginTop + marginTop;
        oldMarginTop = marginTop;
        invalidate();
    }


    /**   
     * @函数功能说明    是否显示百分比
     * @参数    isShowPercentage    是否显示
     */
    public void setShowPercentage(boolean isShowPercentage) {
        this.isShowPercentage = isShowPercentage;
    }


    public void setMarginBottom(float marginBottom) {
        // Affects only the measured size; this setter asks for no new layout.
        this.marginBottom = marginBottom;
    }


    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
        // Moves the center by the change in the left margin, as setMarginTop does vertically.
        this.centerX = centerX-oldMarginLeft + marginLeft;
    	oldMarginLeft = marginLeft;
    	invalidate();
    }


    /**   
     * @函数功能说明    设置内部园文字大小
     * @参数    fontSize    
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

     

    
    //根据手机的分辨率从 dp 的单位 转成为 px(像素)
    private int dp2px(int dpValue) {
    	  // Multiplies by density and adds 0.5 before truncating, which rounds to the nearest
    	  // pixel: 10 dp at density 3 gives 30.
    	  return (int) (dpValue * dm.density + 0.5);
    }
    
    //根据手机的分辨率从 sp 的单位 转成为 px(像素)
    private int sp2px(int spValue) {
    	  // Uses density rather than scaledDensity, so it gives the same result as dp2px.
    	  return (int) (spValue * dm.density + 0.5);
    }
    
    public Bitmap toBitmap() {
        // Turning the cache off discards any old bitmap, so the one returned is built from the
        // current drawing.
        setDrawingCacheEnabled(false);  
        if (!isDrawingCacheEnabled()) {
			setDrawingCacheEnabled(true);  
		}
        // 设置图像质量
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        // 得到bitmap
        return getDrawingCache(true);
    }

}
