/*
 * Plots a scrolling waveform on a SurfaceView. The static methods addOBPoint, addECGPoint and
 * addBpPulsePoint turn raw samples into a 0–4096 vertical scale, convert that to pixels and append
 * x/y pairs to the shared vectors xs and ys. X moves right with each point, and all points are
 * cleared once it reaches the width. drawStart resets the state and starts a MyLoop thread, which
 * about 24 times a second locks the canvas and has doDraw join the points with lines. drawStop and
 * surfaceDestroyed set flag, which stops both the adding and the drawing. All of this state is
 * static, so every instance shares one holder and one point list.
 */
package com.quarivio.mpcare.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Vector;

/**
 * ECG 画图
 *
 */
@SuppressLint("ViewConstructor")
public class DrawView extends SurfaceView implements SurfaceHolder.Callback{
    /**
     * Holder of the most recently constructed view; the static methods draw through it.
     */
    private static SurfaceHolder holder = null;
    /**
     * Parallel lists of x and y pixel positions; index i of each forms one point.
     */
    private static Vector<Float> xs = new Vector<Float>();
	private static Vector<Float> ys = new Vector<Float>();
	/**
	 * Two alternating pages of filtered OB samples, used to scale each page by the range of the
	 * one before it.
	 */
	private static Vector<Integer> AdjustWaveBuf1 = new Vector<Integer>();
	private static Vector<Integer> AdjustWaveBuf2 = new Vector<Integer>();

	/**
	 * Running range of each page; m_area keeps the range of the page just finished.
	 */
	private static int max1 = 0;
	private static int max2 = 0;
	private static int min1 = 0;
	private static int min2 = 0;
	private static int m_area1 = 0;
	private static int m_area2 = 0;
	/**
	 * True while buffer 1 is filling and buffer 2 supplies the plotted values, false for the
	 * reverse.
	 */
	private static boolean bufFlag = true;
	private static int bufPoint = 0;
	/**
	 * Shared moving-average ring: addOBPoint uses the first 12 slots and addECGPoint the first 8.
	 */
	private static int filterBuf[] = new int[20];
	private static int filterPoint = 0;
	/**
	 * x pixel of the next point, reset to 0 whenever the points are cleared.
	 */
	private static float X = 0; 
	/**
	 * Counts samples for thinning; it goes back to 0 only when a point is plotted.
	 */
	private static int c = 0;
	/**
	 * When true, the add methods ignore samples and the render loop exits.
	 */
	private static boolean flag = false;
	/**
	 * Surface size taken in surfaceCreated; until it is nonzero no point is added.
	 */
	private static int mWidth = 0;
	private static int mHeight = 0;
	/**
	 * Integer ratio densityDpi/160, for example 3 at 480 dpi, so the x step is 5 for OB and 6 for
	 * ECG.
	 */
	private static int mTimes = 1;
	/**
	 * Previous point in doDraw, with 0 meaning there is no previous point.
	 */
	private float tempX=0;
    private float tempY=0;
	/**
	 * The current render thread; a loop keeps running only while it is still this one.
	 */
	private volatile Thread thread = null;
	
	private float mYImcrease = 0;
	private boolean mDrawOnes=false;
	/**
	 * Opaque green in ARGB, and the stroke width in pixels.
	 */
	private int lineColor = 0xff4EC300;
	private int lineWidth = 6;
	
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = this.getHolder();
		holder.addCallback(this);
		flag = false;
		
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Integer division, so 240 dpi gives 1.
		mTimes = metric.densityDpi / 160;
	}
public void setLineColor(int color){
	this.lineColor = color;
}
public void setLineWidth(int width){
	this.lineWidth = width;
}
	public void drawStart() {
		this.AdjustWaveBuf1.clear();
		this.max1 = 0;
		// Starting the minimum high lets the first sample lower it.
		this.min1 = 100000;
		this.m_area1 = 0;

		this.AdjustWaveBuf2.clear();
		this.max2 = 0;
		this.min2 = 100000;
		this.m_area2 = 0;
		bufPoint = 0;
		bufFlag = true;

		flag = false;
		synchronized (xs) {
		xs.clear();
		ys.clear();
		}
		X=0;
		// Each call starts another render thread; an earlier one ends when it sees it is no longer
		// the current one, or when flag is set.
		thread = new Thread(new MyLoop());
        thread.start();
	}
	
	 public void drawStop(){
		 synchronized (xs) {
		 xs.clear();
		 ys.clear();
		 }
		 X=0;
        // Stops adding and the render loop, then blanks the surface once.
        flag = true;
        if(holder!=null){
            Canvas c = holder.lockCanvas();
            if(c!=null){
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(c);
            }
        }
	 }

	public static void addOBPoint(int pY)
	{
		// Used until the other page has a sample at this index, so the first page plots flat near
		// mid-height, since 2000/4096 is about 49 percent.
		int newPointY = 2000;
		if (!flag)
		{
			/*------------数字滤波器--------------*/
			filterPoint++;
			int count = 12;//取点个数
			int i = filterPoint % count;
			filterBuf[i] = pY;
			int totleY = 0;
			for (int j = 0; j < count; j++) {
				totleY += filterBuf[j];
			}
			// Average of the last 12 raw samples; until 12 have arrived the empty slots count as 0
			// and pull it down.
			int averageY = totleY / count;
			/*-------------------------------------*/

			c++;
			if (c % 3 != 0)
				return;  //每3个点取一个

			bufPoint++;
			// Every 100 kept samples the pages swap: the new page is cleared and its range starts
			// from this sample, while the finished page's range is kept for scaling.
			if ((bufPoint % 100) == 0)   //每显示100各点，调整一次缓冲区的方位
			{
				bufPoint = 0;
				bufFlag = !bufFlag;

				if (bufFlag == true)
				{
					AdjustWaveBuf1.clear();
					max1 = averageY;
					min1 = averageY;
					m_area1 = 0;
					m_area2 = max2-min2; //保存缓冲区2 的m_area2 的振幅
				}
				else
				{
					AdjustWaveBuf2.clear();
					max2 = averageY;
					min2 = averageY;
					m_area2 = 0;
					m_area1 = max1-min1;//保存缓冲区1 的m_area1 的振幅
				}
			}

			//----比较放大和不放大的数据大小，这个xy是放大的坐标--------
			if (bufFlag == true)  //如果bufFlag == true, 缓存1存放每页数据的第一组
			{
				if (max1 < averageY)
					max1 = averageY;
				if (min1 > averageY)
					min1 = averageY;

				AdjustWaveBuf1.add(averageY);  //存放原始像素坐标

				// Plots the sample at the same position on the previous page, so the trace runs
				// one page late, scaled by that page's range.
				if (AdjustWaveBuf2.size() > bufPoint)
				{
					// The previous page's range is mapped to the 4096 scale. A range over 3200 is
					// compressed into 400..3600, one under 2000 is stretched into 1000..3000, and
					// anything else is shifted by 600. For example, m_area2 4000 with a sample at
					// min2+2000 gives 2000*3200/4000+400 = 2000. A flat page (range 0) sits at 1000.
					if (m_area2 > 3200)
						newPointY = ((AdjustWaveBuf2.get(bufPoint)) - min2) * 3200 / m_area2 + 400;    //存放放大后的坐标
					else if (m_area2 < 2000)
						newPointY = ((AdjustWaveBuf2.get(bufPoint)) - min2) * 2000 / Math.max(m_area2, 1) + 1000;    //存放放大后的坐标
					else
						newPointY = ((AdjustWaveBuf2.get(bufPoint)) - min2) + 600;
				}

			}
			else //如果bufFlag == false, 缓存2存放每页数据的第二组
			{
				if (max2 < averageY)
					max2 = averageY;
				if (min2 > averageY)
					min2 = averageY;

				AdjustWaveBuf2.add(averageY);  //存放原始像素坐标
				if (AdjustWaveBuf1.size() > bufPoint)
				{
					if (m_area1 > 3200)
						newPointY = ((AdjustWaveBuf1.get(bufPoint)) - min1) * 3200 / m_area1 + 400;    //存放放大后的坐标
					else if (m_area1 < 2000)
						newPointY = ((AdjustWaveBuf1.get(bufPoint)) - min1) * 2000 / Math.max(m_area1, 1) + 1000;    //存放放大后的坐标
					else
						newPointY = ((AdjustWaveBuf1.get(bufPoint)) - min1) + 600;
				}
			}
			//---------------------------------


			if(mWidth!=0&&mHeight!=0){
				// Integer arithmetic: a height of 800 and a value of 2000 give 1600000/4096 = 390.
				float Y = mHeight*newPointY / 4096 ;
				// Reaching the right edge clears all points and the surface and starts again at x
				// 0.
				if (X >= mWidth)
					clearDraw();

				// Flipped, because canvas y grows downward.
				ys.add(mHeight - Y);
				xs.add(X);

				X = X + mTimes + 2;
				c=0;
			}

		}
	}


	public static void addECGPoint(int pointY){
		if(!flag){


			/*------------数字滤波器--------------*/
			filterPoint++;
			int count = 8;//取点个数
			int i = filterPoint % count;
			filterBuf[i] = pointY;
			int totleY = 0;
			for (int j = 0; j < count; j++) {
				totleY += filterBuf[j];
			}
			int averageY = totleY / count;
			/*-------------------------------------*/
			int ECGData = (int) (averageY / 3.5);
				ECGData = ECGData + 1600;  //换算成显示坐标
				if (ECGData < 600)
				{
					// 压缩低端数据
					if (ECGData < -1200)
						ECGData = 2;
					else if (ECGData < -600)
						ECGData = (int) ((ECGData+1200)/6.31);
					else if (ECGData < 0)
						ECGData = (ECGData + 600) / 3 + 100;
					else if (ECGData < 600)
						ECGData = (ECGData / 2) + 300;
				}
				else
				{
					// 压缩高端数据
					if (ECGData > 3000)
					{
						// 5000 以上固定为 4020
						if (ECGData > 5000)
							ECGData = 4020;
						// 4000 to 5000  ==> 3500~4000
						else if (ECGData > 4000)
							ECGData = (ECGData-4000) / 2 + 3500;
						// 3000 to 4000  ==> 3000~3500
						else if (ECGData > 3000)
							ECGData = (ECGData-3000) / 2 + 3000;
					}
				}
				c++;
				// Only every fifth sample is plotted.
				if(c % 5 == 0)
				{
					if(mWidth!=0&&mHeight!=0){
						float Y = mHeight*ECGData / 4096 ;
						if (X >= mWidth)
							clearDraw();

						ys.add(mHeight - Y);
						xs.add(X);

						X = X + mTimes + 3;
						c=0;
					}
				}

		}
	}

	public static void addBpPulsePoint(int pointY){
		if(!flag){
			c++;
			if(c%5 == 0){
				if(mWidth!=0&&mHeight!=0){
					// The sample is taken as already on the 4096 scale, with no filter: 2048 at a
					// height of 800 is drawn at y 400.
					float Y = (mHeight*pointY/4096);
					if(X >= mWidth)
						clearDraw();
					
					ys.add(mHeight - Y);
					xs.add(X);
					X = X + mTimes + 3;
					c=0;
				}
			}
		}
	}


	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Stores the size in the static fields that the add methods check.
		mWidth = this.getWidth();
		mHeight = this.getHeight();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the render loop and the add methods when the surface goes away.
		flag = true;

	}
	
	class MyLoop implements Runnable{
		 Canvas c = null;
		 public void run() {
	            // Redraws about every 41 ms, roughly 24 frames/s, until flag is set or drawStart has
	            // started a newer loop. An exception
	            // only skips that frame.
	            while(!flag && thread == Thread.currentThread()){
	                try {
	                    // Frames are drawn while holding the static holder, so only one loop draws
	                    // at a time.
	                    synchronized(holder){
	                    	// A loop that sees flag inside the lock clears the points and the
	                    	// surface before it ends.
	                    	if(flag) {
	            				clearDraw();
	            				return;
	            			}
	                        if(holder!=null){
								try {
									// lockCanvas can return null when the surface is not ready;
									// that frame is then skipped.
									c = holder.lockCanvas();
									if (c != null) {
										doDraw(c);
									}
								} catch (IllegalArgumentException e) {
								}
								finally {
									// A canvas that was locked is always posted, even when drawing
									// throws.
									if (c != null) {
										holder.unlockCanvasAndPost(c);
									}
								}
	                        }
	                    }
	                    // A 41 ms pause gives the frame rate that the loop's comment states.
	                    Thread.sleep(41);
	                } catch (Exception e) {
	                }
	            }
		 }
	 }

    @SuppressLint("WrongCall")
	public void doDraw(Canvas canvas){
    	if(canvas!=null){
    		// Clears to transparent so that only the current points show.
    		super.onDraw(canvas);
        	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint p = new Paint(); 
            p.setAntiAlias(true); 
            p.setColor(lineColor);
            p.setStrokeWidth(lineWidth);

            // The data thread adds and clears the points meanwhile: the loop holds xs, which its adds
            // and clears take, so no index runs out and each x keeps its y.
            synchronized (xs) {
            for(int i=0;i<xs.size();i++){
            	// No segment touches a point at x 0, so a trace restarted at the left edge is not
            	// joined to an earlier point.
            	if(tempX!=0 && xs.elementAt(i)!=0){   //tempX、tempY初始值为0
            		canvas.drawLine(tempX, tempY, xs.elementAt(i),ys.elementAt(i), p); 
            	}
            	tempX=xs.elementAt(i);
            	tempY=ys.elementAt(i);
            }
            }
            // Reset so the next frame does not join its first point to this frame's last one.
            tempX=0;
        	tempY=0;
    	}
    }

	/**
	 * Called from the add methods on the sampling thread at the right edge, and from the loop on
	 * exit. It empties the points, resets X and blanks the surface at once.
	 */
	public static void clearDraw(){
		synchronized (xs) {
		xs.clear();
		ys.clear();
		}
		X=0;
		if(holder!=null){
            Canvas c = holder.lockCanvas();
            if(c!=null){
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(c);
            }
        }
	}


}
