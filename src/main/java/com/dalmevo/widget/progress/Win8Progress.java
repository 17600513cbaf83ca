/*
 * A View that draws five gray dots, each moved across the width by its own background thread.
 * onMeasure stores the size, and the first onDraw creates the circles, because their motion
 * constants depend on mWidth. Each CircleInfo constructor starts a thread that waits index × 250
 * ms, then every 10 ms picks a motion phase, updates x and calls postInvalidate. Detaching clears
 * and interrupts every thread. A later attach restarts them.
 */
package com.dalmevo.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class Win8Progress extends View {

	private Context mContext;
	/**
	 * Written in onMeasure and read by the circles for their start offset, vertical centre and
	 * phase bounds.
	 */
	private int mWidth;
	private int mHeight;
	private ArrayList<CircleInfo> listCircleInfos;
	/**
	 * Circle creation is deferred to the first draw, which comes after measurement, so mWidth and
	 * mHeight are already set.
	 */
	private boolean isFirstInit = true;

	public Win8Progress(Context context) {
		super(context);
		init(context);
	}

	public Win8Progress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		listCircleInfos = new ArrayList<CircleInfo>();
		test();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);

		mWidth = width;
		mHeight = height;

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On the first attach the list is still empty. Only circles whose thread was cleared on
		// detach are restarted.
		for (CircleInfo circle : listCircleInfos) {
			if (circle.mThread == null) {
				circle.moveStart();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		for (CircleInfo circle : listCircleInfos) {
			Thread t = circle.mThread;
			// mThread is cleared before the interrupt, so the woken loop fails its mThread == this
			// check and exits.
			circle.mThread = null;
			if (t != null) {
				t.interrupt();
			}
		}
		super.onDetachedFromWindow();
	}

	private void initCircle() {
		// All five dots start at x = 0; they appear spaced out only because each thread's start is
		// delayed by its index.
		int count = 5;
		
		int color = Color.GRAY;
		float radius = 4;
		for (int i = 0; i < count; i++) {
			CircleInfo circle = new CircleInfo();
			circle.setColor(color);
			circle.setRadius(radius);
			if (i == 0) {
				circle.setX(0);
			} else {
				@SuppressWarnings("unused")
				int tempX = i * 15 + i;
				circle.setX(0);
			}
			circle.index = i;
			circle.setY(mHeight / 2);
			listCircleInfos.add(circle);
		}
	}

	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		// EXACTLY and AT_MOST both take the full spec size. UNSPECIFIED falls back to 80 px here
		// and 200 px for width.
		if (specMode == MeasureSpec.EXACTLY
				|| specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else {
			result = 80;
		}

		return result;
	}

	private int measureWidth(int widthMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY
				|| specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else {
			result = 200;
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(isFirstInit){
			initCircle();
			isFirstInit = false;
		}
		drawfps();
		for (CircleInfo circle : listCircleInfos) {
			Paint paint = new Paint();
			paint.setColor(circle.getColor());
			canvas.drawCircle(circle.getX(), circle.getY(), circle.getRadius(), paint);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * Starts a thread that does nothing.
	 */
	private void drawfps(){
		final Thread thread = new Thread() {
			@Override
			public void run() {
			}
		};
		thread.start();
	}

	class CircleInfo {
		private float x;
		private float y;
		private float radius;
		private int color;
		public int index;
		private long startTime;
		private int type;
		
		/**
		 * These initial values are overwritten by the constructor.
		 */
		private float acceleration = -0.024f;
		private int phaseOneCount = 0;
		private int phaseZeroCount = 0;
		private int finishCount = 0;
		private float speed = 3.20f;
		private boolean hasDrawn = false;
		/**
		 * Durations in 10 ms ticks, matching tempTime, so 100 ticks is one second per phase.
		 */
		private long time1 = 100;
		private long time2 = 100;
        private float midLength = 80.0f;
        private float leftLength;
		/**
		 * volatile so the worker sees the UI thread clearing or replacing it.
		 */
		private volatile Thread mThread;
		public CircleInfo() {
			time1 = 100;
	        time2 = 100;
			// Worked case with mWidth = 200: leftLength = 60, acceleration = (80 − 60) × 2 / 10000
			// = 0.004, speed = 0.8 − 0.4 = 0.4. After 100 ticks, x = 40 + 20 = 60 and velocity is
			// 0.8, so the next 100 ticks cover the 80 px middle and end at 140.
			leftLength = (mWidth - midLength)/ 2.0f;
  		  
			acceleration= (midLength * time1 / time2 -leftLength) *2 / (time1 * time1);
			speed = midLength / time2 - (midLength * time1 / time2 - leftLength) *2/(time1);
			moveStart();
		}
		
		public void changePosition(long tempTime){
			// type is set by the worker loop: −1 is the opening phase, 0 the constant-speed
			// middle, 1 the final speed-up.
			if(type == -1){
				x = speed * tempTime + (acceleration * tempTime * tempTime)/2;
			}
			else if(type == 0){
				long contantTime = tempTime - time1;
				float constantSpeed = speed + acceleration * time1;
				x = speed * time1 + (acceleration * time1 * time1)/2 + (contantTime) * constantSpeed;
				Log.d("new", "constantSpeed=" + constantSpeed);
			}
			else if(type == 1){
				long accalarTime = tempTime - time1 - time2;
				float starSpeed = speed + acceleration * time1;
				// The final phase accelerates at the opposite of the opening acceleration plus
				// 0.05, e.g. 0.046 in the 200 px case.
				float a1 = (0 - acceleration) * 1 + 0.05f;
				x = speed * time1 + (acceleration * time1 * time1)/2 + time2* starSpeed + accalarTime * starSpeed + accalarTime * a1 * accalarTime / 2;
				phaseOneCount++;
				Log.d("new", "t1=" + phaseOneCount);
				Log.d("new", "starSpeed=" + starSpeed);
			}
		}

		public void moveStart() {
			// The loop ends once this thread is no longer the circle's current thread, which
			// happens when the view is detached.
			final Thread thread = new Thread() {

				@Override
				public void run() {
					boolean ss = true;
					// The stagger delay runs once per thread start, and again after reset clears
					// hasDrawn.
					if(!hasDrawn){
						try {
							sleep(index * 250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						hasDrawn = true;
					}
					startTime = System.currentTimeMillis();
					while (ss && mThread == this) {
						try {
							sleep(10);
							// Elapsed time in 10 ms ticks since startTime.
							long tempTime = (System.currentTimeMillis() - startTime) / 10;
							if(tempTime <= time1){
								type = -1;
							}
							else if(tempTime <= time1 + time2 && x < mWidth * 2/3){
								type = 0;
							}
							else{
								if(x < mWidth){
									type = 1;
								}
								else{
								   // The circle moves off screen by its radius, waits one second,
								   // and starts again from 0. Each circle has its own thread,
								   // which stops when the view is detached.
								   reset(0);
								   sleep(1000);
								   // startTime is set again after the one-second pause, so the
								   // next pass starts its timing at zero.
								   reset(1);
								}
							}
							changePosition(tempTime);
						} catch (InterruptedException e) {
							// An interrupt only ends the sleep; the loop exits through the mThread
							// check.
							e.printStackTrace();
						}
						// Schedules onDraw on the UI thread from this worker.
						postInvalidate();
					}
				}
			};
			// Assigned before start so the loop condition holds on its first check.
			mThread = thread;
			thread.start();
		}
		
		public void reset(int type){
			if(type == 0){
				// Places the dot one radius left of the edge, just out of view.
				x = -radius;
			}
			else{
				x = 0;
			}
			finishCount = 0;
			phaseZeroCount = 0;
			phaseOneCount = 0;
			hasDrawn = false;
			startTime = System.currentTimeMillis();
		}
		/**
		 * @return the x
		 */
		public float getX() {
			return x;
		}

		/**
		 * @param x the x to set
		 */
		public void setX(float x) {
			this.x = x;
		}

		/**
		 * @return the y
		 */
		public float getY() {
			return y;
		}

		/**
		 * @param y the y to set
		 */
		public void setY(float y) {
			this.y = y;
		}

		/**
		 * @return the radius
		 */
		public float getRadius() {
			return radius;
		}

		/**
		 * @param radius the radius to set
		 */
		public void setRadius(float radius) {
			this.radius = radius;
		}

		/**
		 * @return the color
		 */
		public int getColor() {
			return color;
		}

		/**
		 * @param color the color to set
		 */
		public void setColor(int color) {
			this.color = color;
		}

		/**
		 * @return the speed
		 */
		public float getSpeed() {
			return speed;
		}

		/**
		 * @param speed the speed to set
		 */
		public void setSpeed(float speed) {
			this.speed = speed;
		}
		
		
	}
	
	//以下代码只是为了验证发现问题，没有实质代码
	private void test(){	
	}
	
}
