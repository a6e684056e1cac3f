/*
 * Draws a circular ice-fishing dial on top of an ImageView, placing depth values around the circle
 * as angles measured clockwise from 12 o'clock. Each value v maps to 2πv/display_scale radians,
 * and onDraw turns the depth fields into angles, draws coloured radial bands between the outer
 * ring and the scale ring, then rings, ticks and labels. A worker thread started by addData
 * rewrites the depth fields every 500 ms and calls postInvalidate, and onDraw reads them on the UI
 * thread. The circle is only sized after setRadius is called, and all stroke and text sizes are
 * scaled through MainActivity.rate.
 */
package com.pelvivex.minifisher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelvivex.minifisher.MainActivity;

/**
 * @Description: 冰钓仪表盘的定制布局
 */

public class IceCircleView extends ImageView {
	/**
	 * Units per full turn: with 24, six units span 90°, and the six labels read 0, 4, 8, 12, 16,
	 * 20.
	 */
	private float display_scale = 24.0f;// 表盘刻度

	private float waterdeep_start = 18.0f;// 水层下界面
	private float waterdeep_stop = 20.0f;// 水层上界面
	private float fishdeep = 3.0f;// 鱼
	private float water_surface_start = 0.0f;// 冰面水半径
	/**
	 * With start at 0, the surface band spans 0 to 15°.
	 */
	private float water_surface_stop = 1.0f;
	/**
	 * Drawn as the single green marker (type 3); the worker thread keeps it equal to
	 * waterdeep_start.
	 */
	private float aquatic_deep = 18.0f;

	private Paint circlePaint;// 背景圆环的画笔
	private Paint linePaint;

	/**
	 * Filled by onSizeChanged or the setters; onDraw centres the dial at half of each.
	 */
	private int width, height;
	/**
	 * Outer ring radius; it stays 0 until setRadius runs, so every ring and band collapses onto
	 * the centre.
	 */
	private int radius;

	public IceCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setColor(Color.argb(200, 250, 128, 10));
	}

	/**
	 * Written on the UI thread and read by the worker loop; volatile lets the loop see the false
	 * set on detach.
	 */
	private volatile boolean isrunning;

	/**
	 * 启动线程，每500毫秒随机刷新一次水深和鱼的位置
	 * A running thread is kept for later calls; detaching the view ends it.
	 */
	public void addData(int devType, int[] oncedata) {
		// Only a call made while no thread is running starts one, so repeated calls add no
		// threads.
		if (!isrunning) {
			isrunning = true;
			AddThread thread = new AddThread();
			thread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The loop exits at its next check, up to one 500 ms sleep later.
		isrunning = false;
		super.onDetachedFromWindow();
	}

	class AddThread extends Thread {
		public void run() {

			while (isrunning) {
				// Random integer 10..19, so for example Math.random() 0.37 gives 13, drawn at
				// 2π·13/24 = 195°; the stop is one unit on, a 15° band.
				waterdeep_start = (int) (Math.random() * 10) + 10;
				aquatic_deep = waterdeep_start;
				waterdeep_stop = waterdeep_start + 1.0f;
				// Fish depth is a random integer 5..9.
				fishdeep = (int) (Math.random() * 5) + 5;
				// postInvalidate rather than invalidate because this runs off the UI thread.
				postInvalidate();

				try {
					sleep(500);
				} catch (InterruptedException e) {

					// An interrupt only prints the trace; the loop continues while the flag is
					// set.
					e.printStackTrace();
				}
			}
			super.run();
		};
	}

	public void setRadius(int radius) {
		// Subtracts 20 raw pixels, not scaled by getSize: setRadius(300) gives 280.
		this.radius = radius - 20;
	}

	/* 获取View的宽度 */
	public int getViewWidth() {
		return width;
	}

	/* 设置View的宽度 */
	public void setViewWidth(int Width) {
		width = Width;
	}

	/* 获取View的高度 */
	public int getViewHeight() {
		return height;
	}

	/* 设置View的高度 */
	public void setViewHeight(int Height) {
		height = Height;
	}

	// 当View的大小改变时，调用该方法
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.e("onSizeChanged", "w" + w + "h" + h);
		width = w;
		height = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the offered size whatever the spec mode, so the view fills the space its parent
		// allows.
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * Draws radial strokes from smallRadius+num out to lagerRadius-num. Subtracting π/2 turns
	 * canvas angle 0 (3 o'clock, y down) into 12 o'clock, so angles run clockwise from the top.
	 * Types 0 and 3 ignore stopAngel.
	 */
	public void drawLine(Canvas canvas, int lagerRadius, int smallRadius, float startAngel, float stopAngel, int type) {

		int num = getSize(5);
		if (type == 0) {
			linePaint.setStrokeWidth(getSize(6));
			// Seven strokes one degree apart, from -4° to +2° around startAngel; i = 3..5
			// (-1°..+1°) are orange, the rest pale yellow.
			for (int i = 0; i < 7; i++) {
				if (i >= 3 && i <= 5) {
					linePaint.setColor(Color.argb(200, 250, 128, 10));
					canvas.drawLine(
							(float) ((smallRadius + num) * Math.cos(startAngel + (i - 4) * Math.PI / 180 - Math.PI / 2)),
							(float) ((smallRadius + num) * Math.sin(startAngel + (i - 4) * Math.PI / 180 - Math.PI / 2)),
							(float) ((lagerRadius - num) * Math.cos(startAngel + (i - 4) * Math.PI / 180 - Math.PI / 2)),
							(float) ((lagerRadius - num) * Math.sin(startAngel + (i - 4) * Math.PI / 180 - Math.PI / 2)), linePaint);

				} else {
					linePaint.setARGB(200, 255, 246, 143);
					canvas.drawLine(
							(float) ((smallRadius + num) * Math.cos(startAngel + (i - 4) * Math.PI / 180 - Math.PI / 2)),
							(float) ((smallRadius + num) * Math.sin(startAngel + (i - 4) * Math.PI / 180 - Math.PI / 2)),
							(float) ((lagerRadius - num) * Math.cos(startAngel + (i - 4) * Math.PI / 180 - Math.PI / 2)),
							(float) ((lagerRadius - num) * Math.sin(startAngel + (i - 4) * Math.PI / 180 - Math.PI / 2)), linePaint);
				}
			}

		} else if (type == 1) {
			linePaint.setStrokeWidth(getSize(8));
			// This is half the span, not the midpoint, so it marks the band centre only when
			// startAngel is 0, as for the surface band.
			float centerangel = (stopAngel - startAngel) / 2;
			// Alpha climbs from 30 by alphaStep per degree up to centerangel, then falls again.
			// For the 0–15° surface band, alphaStep = 225/15 = 15, and int truncation of the
			// compound assignment gives 30, 45, ... up to about 150 mid-band.
			float alphaStep = (float) (225 / ((stopAngel - startAngel) * 180 / Math.PI));
			int alpha = 30;
			for (float angel = startAngel; angel <= stopAngel; angel += Math.PI / 180) {
				if (angel <= centerangel) {
					linePaint.setARGB(alpha, 110, 123, 139);
					canvas.drawLine((float) ((smallRadius + num) * Math.cos(angel - Math.PI / 2)), (float) ((smallRadius + num) * Math.sin(angel - Math.PI / 2)),
							(float) ((lagerRadius - num) * Math.cos(angel - Math.PI / 2)), (float) ((lagerRadius - num) * Math.sin(angel - Math.PI / 2)), linePaint);
					if (alpha >= 255)
						alpha = 255;
					else
						alpha += alphaStep;
				} else if (angel > centerangel) {

					linePaint.setARGB(alpha, 110, 123, 139);
					canvas.drawLine((float) ((smallRadius + num) * Math.cos(angel - Math.PI / 2)), (float) ((smallRadius + num) * Math.sin(angel - Math.PI / 2)),
							(float) ((lagerRadius - num) * Math.cos(angel - Math.PI / 2)), (float) ((lagerRadius - num) * Math.sin(angel - Math.PI / 2)), linePaint);
					if (alpha <= 30)
						alpha = 30;
					else
						alpha -= alphaStep;
				}

			}

		} else if (type == 2) {
			linePaint.setStrokeWidth(getSize(6));
			// The first third stays at alpha 200, then alpha falls by alphaStep per degree down to
			// 30. For a 1-unit band (15°), the fade starts at 5° and alphaStep = 170 / 10 = 17.
			float changeRgbAngel = startAngel + (stopAngel - startAngel) * (float) 1 / 3;
			float alphaStep = (float) (170 / ((stopAngel - changeRgbAngel) * 180 / Math.PI));
			int alpha = 200;
			for (float angel = startAngel; angel <= stopAngel; angel += Math.PI / 180) {
				if (angel <= changeRgbAngel) {
					linePaint.setColor(Color.argb(alpha, 250, 128, 10));
					canvas.drawLine((float) ((smallRadius + num) * Math.cos(angel - Math.PI / 2)), (float) ((smallRadius + num) * Math.sin(angel - Math.PI / 2)),
							(float) ((lagerRadius - num) * Math.cos(angel - Math.PI / 2)), (float) ((lagerRadius - num) * Math.sin(angel - Math.PI / 2)), linePaint);
				} else {

					// Alpha drops before the stroke is drawn, so the first faded stroke is already
					// 200 - 17 = 183.
					if (alpha <= 30)
						alpha = 30;
					else
						alpha -= alphaStep;
					linePaint.setColor(Color.argb(alpha, 250, 128, 10));
					canvas.drawLine((float) ((smallRadius + num) * Math.cos(angel - Math.PI / 2)), (float) ((smallRadius + num) * Math.sin(angel - Math.PI / 2)),
							(float) ((lagerRadius - num) * Math.cos(angel - Math.PI / 2)), (float) ((lagerRadius - num) * Math.sin(angel - Math.PI / 2)), linePaint);
				}

			}

		} else if (type == 3) {
			int alpha = 200;
			linePaint.setStrokeWidth(getSize(5));
			linePaint.setColor(Color.argb(alpha, 0, 255, 0));
			// One green stroke at startAngel only.
			canvas.drawLine((float) ((smallRadius + num) * Math.cos(startAngel - Math.PI / 2)), (float) ((smallRadius + num) * Math.sin(startAngel - Math.PI / 2)),
					(float) ((lagerRadius - num) * Math.cos(startAngel - Math.PI / 2)), (float) ((lagerRadius - num) * Math.sin(startAngel - Math.PI / 2)), linePaint);
		}

	}

	public int getSize(int num) {
		// For example rate 1.5 makes getSize(5) = round(7.5) = 8.
		return Math.round(num * MainActivity.rate);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.e("MainActivity.rate", "MainActivity.rate " + MainActivity.rate);
		super.onDraw(canvas);
		// For example fishdeep 3 gives 2π·3/24 = π/4, i.e. 45° clockwise from the top.
		float waterDeepAngle = (float) (2 * fishdeep * Math.PI / display_scale);// 鱼的位置
		float water_surface_startangel = (float) (2 * water_surface_start * Math.PI / display_scale);// 水面的位置
		float water_surface_stopangel = (float) (2 * water_surface_stop * Math.PI / display_scale);
		float water_deep_startangel = (float) (2 * waterdeep_start * Math.PI / display_scale);// 水深
		float water_deep_stopangel = (float) (2 * waterdeep_stop * Math.PI / display_scale);
		float aquatic_deepangel = (float) (2 * aquatic_deep * Math.PI / display_scale);

		int pointX = width / 2;
		int pointY = height / 2;
		Log.e("onDraw", "pointX " + pointX + " pointY " + pointY + " radius " + radius);
		// save/restore brackets the translate so later drawing is not shifted.
		canvas.save();
		Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.translate(pointX, pointY);

		// 刻度所在圆的半径
		int radius_2 = radius * 4 / 5 - getSize(5);
		// Bands are drawn before the rings, so the ring strokes overlay their edges.
		drawLine(canvas, radius, radius_2, waterDeepAngle, 0, 0); // 鱼的范围
		drawLine(canvas, radius, radius_2, water_surface_startangel, water_surface_stopangel, 1); // 水面
		drawLine(canvas, radius, radius_2, water_deep_startangel, water_deep_stopangel, 2); // 水深
		drawLine(canvas, radius, radius_2, aquatic_deepangel, 0, 3);
		circlePaint.setAlpha(255);
		circlePaint.setStrokeWidth(getSize(5));
		// "画了两个粗白圆环"
		canvas.drawCircle(0, 0, radius, circlePaint);
		canvas.drawCircle(0, 0, radius * 4 / 5, circlePaint);
		circlePaint.setStrokeWidth(getSize(2));
		canvas.drawCircle(0, 0, radius_2, circlePaint);
		circlePaint.setStrokeWidth(getSize(1));
		canvas.drawCircle(0, 0, radius * 9 / 20, circlePaint);
		tickPaint.setStyle(Paint.Style.STROKE);

		// The negated cos/sin start i = 0 at 9 o'clock and run clockwise. Each 30° tick (two dial
		// units) is 20 scaled pixels long and orange, each 5° tick 10 long, and the rest 5 long
		// and grey. All of them grow inward from radius_2. A width of 0 draws a hairline.
		for (int i = 0; i < 360; i++) {
			if (i % 30 == 0) {
				tickPaint.setColor(Color.argb(255, 250, 128, 10));
				tickPaint.setStrokeWidth(getSize(1));
				int num = getSize(20);
				canvas.drawLine((float) (-(radius_2 - num) * Math.cos(i * 2 * Math.PI / 360)),
						(float) (-(radius_2 - num) * Math.sin(i * 2 * Math.PI / 360)), (float) (-radius_2 * Math.cos(i * 2 * Math.PI / 360)),
						(float) (-radius_2 * Math.sin(i * 2 * Math.PI / 360)), tickPaint);
			} else if (i % 5 == 0) {
				tickPaint.setColor(Color.argb(255, 250, 128, 10));
				tickPaint.setStrokeWidth(getSize(0));
				int num = getSize(10);
				canvas.drawLine((float) (-(radius_2 - num) * Math.cos(i * 2 * Math.PI / 360)),
						(float) (-(radius_2 - num) * Math.sin(i * 2 * Math.PI / 360)), (float) (-radius_2 * Math.cos(i * 2 * Math.PI / 360)),
						(float) (-radius_2 * Math.sin(i * 2 * Math.PI / 360)), tickPaint);
			} else {
				tickPaint.setColor(Color.GRAY);
				tickPaint.setStrokeWidth(getSize(0));
				int num = getSize(5);
				canvas.drawLine((float) (-(radius_2 - num) * Math.cos(i * 2 * Math.PI / 360)),
						(float) (-(radius_2 - num) * Math.sin(i * 2 * Math.PI / 360)), (float) (-radius_2 * Math.cos(i * 2 * Math.PI / 360)),
						(float) (-radius_2 * Math.sin(i * 2 * Math.PI / 360)), tickPaint);
			}
		}
		// "绘制字体"
		for (int i = 0; i < 6; i++) {

			Paint labelPaint = new Paint();
			labelPaint.setColor(Color.WHITE);
			labelPaint.setTextSize(getSize(15));
			labelPaint.setFakeBoldText(true);
			labelPaint.setStyle(Paint.Style.STROKE);
			labelPaint.setAntiAlias(true);
			int num = getSize(30);
			// Label i sits at 60°·i clockwise from the top, so it lines up with the depth angles;
			// the -5/+8 shifts move the text roughly onto its anchor point.
			canvas.drawText(Integer.toString((int) ((i * display_scale) / 6.0f)), (float) ((radius_2 - num) * Math.cos(i * Math.PI / 3 - Math.PI / 2)) - getSize(5),
					(float) ((radius_2 - num) * Math.sin(i * Math.PI / 3 - Math.PI / 2)) + getSize(8), labelPaint);

		}

		canvas.restore();
	}

}
