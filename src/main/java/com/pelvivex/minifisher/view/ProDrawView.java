/*
 * Turns each depth reading passed to addData into one colored column, scrolls it into a pixel
 * buffer and draws that buffer on a SurfaceView with a depth scale beside it. addData nudges the
 * shared display range (ValueAnalyse.curDispRange) toward the water depth and builds the column in
 * line. It then runs a Timer task every 100 ms that rescales fb if the transmit range changed,
 * shifts fb left, appends line, rebuilds fb_img and draws it. fb, line, w_img and h_img exist only
 * after the first surfaceChanged, and hasface gates addData and the ticks. addData and each tick
 * lock the view, so only one of them works on fb at a time.
 */
package com.pelvivex.minifisher.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.data.FishValue;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.util.DensityUtil;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class ProDrawView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Static, so every instance shares these counters; caculateDispRange uses them to wait for a
	 * run of out-of-band readings before moving the range, and clears both whenever a reading
	 * falls back in band.
	 */
	private static int needUpCount = 0; // 需要扩大深度的数量
	private static int needDownCount = 0; // 需要缩小深度的数量

	/**
	 * Its top byte is nonzero, while the colors below have a zero top byte and get their whole
	 * alpha from getPeakPointColor, which ORs the alpha in.
	 */
	private static int WATER_COLOR = 0x1F2A2C05;// 水面、空白部分的显示颜色

	private static int HARD_DEEP_COLOR = 0x00FF6100;// 硬底显示颜色
	private static int MID_DEEP_COLOR = 0x00FF6F00;// 中等底显示颜色
	private static int SOFT_DEEP_COLOR = 0x00FF8100;// 软底显示颜色
	private static int DARK_COLOR = 0x002E2E2E;// 较暗处显示颜色
	private static int GLASS_COLOR = 0x0032CD32;// 较亮处显示颜色（鱼群）

	private SurfaceHolder surfaceHolder = null;
	/**
	 * Scale applied to both axes of the three fish bitmaps in init.
	 */
	float scaleBm = 0.5f;
	/**
	 * Counts ticks of the current scroll run; it starts at 10, above the limit of 5 that the timer
	 * task checks.
	 */
	int moveCount = 10;
	private Paint paint, linePaint, textPaint;
	/**
	 * Pixel size of the area the bitmap is stretched into, set in surfaceChanged after the bars
	 * are subtracted.
	 */
	int height, width = 0;
	/**
	 * Shared by surfaceChanged and ondraw; each locks and posts it before returning.
	 */
	private Canvas canvas = null;
	/**
	 * True from the first surfaceChanged until surfaceDestroyed; it guards addData, the timer
	 * ticks and the one-time setup in surfaceChanged.
	 */
	private boolean hasface = false;
	private Bitmap bitmap = null; // 用来存用于绘图的bitmap
	private int bit_width = 0; // 记录bitmap的宽度
	private int bit_height = 0;// 记录bitmap的高度
	private Rect src = null;// 用于ondraw函数中 指定画bitmap中的src区域
	private Rect dis = null;// 用于ondraw函数中 指定bitmap要画在dis区域

	private SharedPreferences sp = null; // 保存设置picker的值
	private int handID = 0; // 操作者是0左手 or 1右手
	private int unitID = 0;// 0公制 1英制 2港制

	private Bitmap smallFishBm, fishBm, bigFishBm;// 鱼儿图片
	private Paint paintFish;// 鱼儿画笔

	private int h_img, w_img; // 一屏显示h_img行、w_img列数据点
	/**
	 * Row-major with w_img columns: index row * w_img + column, rows are depth samples and columns
	 * are successive readings, the newest in the last column.
	 */
	private int[] fb; // fb中存的是每个像素点的ARGB值，形如0x22DD0000
	/**
	 * One column of h_img colors built from the latest reading; insertOneLineToARGB copies it into
	 * fb's last column.
	 */
	private int[] line;
	private Bitmap fb_img;

	private float curTxRange; // 发射机探深范围
	/**
	 * The range the rows of fb currently stand for; zoomImgArray compares it with curTxRange and
	 * then catches it up.
	 */
	private float lastTxRange; // 记录之前收到的探深范围
	private int curDeepIndex; // 当前水域/底的开始index

	/**
	 * Raw samples behind the latest column; its 1000 slots cover h_img, which is fixed at 678.
	 */
	int[] curRowData = new int[1000];

	public ProDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// handID and unitID are read only here, so a change to the stored settings shows only in a
		// newly built view.
		sp = MyApplication.context()
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		handID = sp.getInt("handID", 0);
		unitID = sp.getInt("unitID", 0);
		surfaceHolder = this.getHolder();// 获取holder
		surfaceHolder.addCallback(this);

		init();
	}

	/**
	 * Both ranges start at 5, so the first zoomImgArray call sees a ratio of 1 unless the
	 * transmitter reports another range.
	 */
	public void init() {
		paint = new Paint();
		paint.setColor(Color.rgb(0xCB, 0x99, 0x6B));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setDither(true);
		paint.setAntiAlias(true);
		Path mpath = new Path();

		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(getSize(4));
		linePaint.setDither(true);
		linePaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(getSize(1));
		textPaint.setTextSize(getSize(15));
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);

		smallFishBm = BitmapFactory.decodeResource(getResources(),
				R.drawable.fish_small);
		fishBm = BitmapFactory.decodeResource(getResources(), R.drawable.fish);
		bigFishBm = BitmapFactory.decodeResource(getResources(),
				R.drawable.fish_big);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleBm, scaleBm); // 长和宽放大缩小的比例
		smallFishBm = Bitmap.createBitmap(smallFishBm, 0, 0,
				smallFishBm.getWidth(), smallFishBm.getHeight(), matrix, true);
		fishBm = Bitmap.createBitmap(fishBm, 0, 0, fishBm.getWidth(),
				fishBm.getHeight(), matrix, true);
		bigFishBm = Bitmap.createBitmap(bigFishBm, 0, 0, bigFishBm.getWidth(),
				bigFishBm.getHeight(), matrix, true);
		paintFish = new Paint();
		paintFish.setColor(Color.WHITE);
		paintFish.setTextSize(20);
		paintFish.setStyle(Paint.Style.FILL_AND_STROKE);
		paintFish.setDither(true);
		paintFish.setAntiAlias(true);

		curTxRange = 5.0f;
		lastTxRange = curTxRange;
	}

	/**
	 * function: 根据新收到的waterdeep，来修改curDispRange
	 *
	 * @param waterDeep
	 */
	private void caculateDispRange(float waterDeep) {
		float perStepUp = 0.005f; // 每次扩大探深的百分比
		float perStepDown = 0.005f; // 每次缩小探深的百分比
		// Example: curDispRange 10 and waterDeep 9 give 0.9; the first 11 such readings only raise
		// needUpCount to 11, and from the 12th on each one multiplies the range by 1.005 (10, then
		// 10.05) until it reaches curTxRange.
		float tmpDiff = waterDeep / ValueAnalyse.curDispRange;
		// 1.to normal disp: 0.6<= tmpDiff <=0.8
		if (tmpDiff <= 0.8 && tmpDiff >= 0.6) {
			needUpCount = 0;
			needDownCount = 0;
		}
		// 2.to big disp: tmpDiff>0.8,扩大探深范围 此处需要连续超过10个点
		else if (tmpDiff > 0.8) {
			if (needUpCount > 10) {// 连续n个点需要扩大探深了 则扩大
				ValueAnalyse.curDispRange *= (1.0f + perStepUp);
			}

			// The range is clamped to the transmit range above and to 5 below, the same value
			// curTxRange starts at.
			if (ValueAnalyse.curDispRange >= curTxRange) {
				ValueAnalyse.curDispRange = curTxRange;
				needDownCount = 0;
			} else {
				needUpCount++;
			}
		}
		// 3.to little disp: tmpDiff<0.6,缩小探深范围 此处需要连续超过10个点
		else if (tmpDiff < 0.6) {
			if (needDownCount > 10) {
				ValueAnalyse.curDispRange *= (1.0f - perStepDown);
			}

			if (ValueAnalyse.curDispRange <= 5.0f) {
				ValueAnalyse.curDispRange = 5.0f;
				needDownCount = 0;
			} else {
				needDownCount++;
			}
		}
		return;
	}

	/**
	 * 用当前探深范围和之前的探深范围的比值 对fb[]数据重排
	 *
	 * @param waterDeep
	 */
	private void zoomImgArray(float waterDeep) {
		// Example: going from 5 to 10 gives Diff 2, so new row 100 copies old row 200; at new row
		// 339 the source row 678 is past the end, the copy stops and rows 339 to 677 stay 0, fully
		// transparent. A Diff below 1 repeats old rows and stretches the picture.
		float Diff = curTxRange / lastTxRange;
		if (Diff == 1.0f)
			return;// 探深范围没变，直接返回

		// Updated before the copy, so each range change is applied once even though every timer
		// tick calls this.
		lastTxRange = curTxRange;

		int ROW = h_img;
		int COL = w_img;

		int[] fb_new = new int[w_img * h_img]; // 开辟一块新的空间来存储
		for (int i = 0; i < ROW; i++) {
			for (int j = 0; j < COL; j++) {
				int tmpOldIndex = (int) (i * Diff) * COL + j;
				int tmpNewIndex = i * COL + j;
				if (tmpOldIndex >= ROW * COL) {
					fb = fb_new;
					return;
				}
				fb_new[tmpNewIndex] = fb[tmpOldIndex];
			}
		}

		fb = fb_new;

		return;
	}

	/**
	 * 在界面中画出当前探深范围每行代表的探深
	 *
	 * @param depth
	 */
	private void createGraduationWithDepth(Canvas canvas, float depth) {
		// save and restore keep the translation from reaching later drawing on this canvas; the
		// offsets match the dis rectangle in ondraw.
		if (null != canvas) {
			canvas.save();
			if (MainActivity.isLand) {
				if (handID == 0) {
					canvas.translate(0, DensityUtil.SIZE_40);
				} else if (handID == 1) {
					canvas.translate(DensityUtil.SIZE_80, DensityUtil.SIZE_40);
				}
			} else {
				canvas.translate(0, DensityUtil.SIZE_100);
			}
			drawLine(canvas);
			canvas.restore();
		}
	}

	/**
	 * Entries above waterDeepStartIndex stay WATER_COLOR; from there on each sample is colored by
	 * its strength relative to the strongest sample in that span. rowData must hold at least
	 * maxPoint samples and maxPoint must not exceed line's length.
	 */
	private void creatOneLineFromRowData(ValueAnalyse deepInfo, int maxPoint) {
		int[] rowData = deepInfo.rowData;
		int tmpCount = maxPoint;
		for (int i = 0; i < tmpCount; i++)
			line[i] = WATER_COLOR;
		// Starts at 0, so if every sample is 0 the maximum stays 0 and each value passes the 80%
		// test in getPeakPointColor, coloring the whole span as hard bottom.
		int tmpDeepMax = 0;
		curDeepIndex = deepInfo.waterDeepStartIndex;
		for (int i = curDeepIndex; i < tmpCount; i++) // 找深度最大的点 也有可能是零
			if (rowData[i] > tmpDeepMax)
				tmpDeepMax = rowData[i];
		int peakColor;

		// 用来存储底的轮廓数据
		for (int i = curDeepIndex; i < tmpCount; i++) {
			peakColor = getPeakPointColor(1, tmpDeepMax, rowData[i]);
			line[i] = peakColor;
		}

		// Floating segments are painted after the bottom pass and overwrite it; each segment's
		// start plus length must stay within rowData and line.
		int tmpFloatCount = deepInfo.floatValueList.size();
		if (tmpFloatCount > 0) { // 悬空鱼
			for (int i = 0; i < tmpFloatCount; i++) {
				FishValue floatValue = deepInfo.floatValueList.get(i);
				for (int j = floatValue.start; j < floatValue.start
						+ floatValue.length; j++) {
					peakColor = getPeakPointColor(3, tmpDeepMax, rowData[j]);
					line[j] = peakColor;
				}
			}
		}

		System.arraycopy(rowData, 0, curRowData, 0, h_img);
		return;
	}

	/**
	 * 根据峰值的种类和最大值，得出当前peak点对应显示的颜色
	 *
	 * @param peakType
	 * @param peakMax
	 * @param value
	 * @return
	 */
	private int getPeakPointColor(int peakType, int peakMax, int value) {

		int peakColor = WATER_COLOR;
		// The sample's low byte is the alpha unless a band below sets it; it is kept for types 0
		// and 2 and for type 3 below 20%, where the color stays WATER_COLOR.
		int alphaValue = (0x000000ff & value);

		switch (peakType) {
		case 0:
			peakColor = WATER_COLOR;
			break;
		case 1: // 底 to 硬底坚硬：80%以上 中等偏硬：60%-80% 软底蓬松：20%-60%
			if (value >= (peakMax * 0.8)) { // rgb太亮 不突出 还是原来颜色亮 则alpha单独调大
				peakColor = HARD_DEEP_COLOR;
				alphaValue = 255;
			} else if (value >= (peakMax * 0.6) && value < (peakMax * 0.8)) {
				peakColor = MID_DEEP_COLOR;
				alphaValue = 143;// 8f
			} else if (value >= (peakMax * 0.4) && value < (peakMax * 0.6)) {

				peakColor = SOFT_DEEP_COLOR;
				alphaValue = 111;// 6f
			} else if (value >= (peakMax * 0.2) && value < (peakMax * 0.4)) {
				peakColor = SOFT_DEEP_COLOR;
				alphaValue = 79;// 4f
			} else {
				peakColor = DARK_COLOR;
				alphaValue = 255;
			}
			break;

		case 2: // 鱼群 数值在超过最大值10%的时候开始显示
			if (value >= (peakMax * 0.1))
				peakColor = GLASS_COLOR;
			break;

		case 3:// 悬空鱼
			if (value >= (peakMax * 0.8)) { // rgb太亮 不突出 还是原来颜色亮 则alpha单独调大
				peakColor = HARD_DEEP_COLOR;
				alphaValue = 255;
			} else if (value >= (peakMax * 0.6) && value < (peakMax * 0.8)) {
				peakColor = MID_DEEP_COLOR;
				alphaValue = 143;// 8f
			} else if (value >= (peakMax * 0.4) && value < (peakMax * 0.6)) {

				peakColor = SOFT_DEEP_COLOR;
				alphaValue = 111;// 6f
			} else if (value >= (peakMax * 0.2) && value < (peakMax * 0.4)) {
				peakColor = SOFT_DEEP_COLOR;
				alphaValue = 79;// 4f
			}
			break;
		default:
			break;
		}

		// The band colors have a zero top byte and end up with exactly alphaValue, but WATER_COLOR
		// keeps its own alpha bits: alpha 0x40 gives 0x5F2A2C05.
		return peakColor
				| ((alphaValue << 24) & 0xff000000);
	}

	/**
	 * 将line数据插入fb数组最右一列，其余列左移
	 */
	private void insertOneLineToARGB() {
		// Every tick moves all w_img * h_img pixels; column 0, the oldest reading, is dropped, and
		// line must hold h_img entries.
		int ROW = h_img;
		int COL = w_img;
		for (int i = 0; i < ROW; i++) {
			for (int j = 0; j < COL; j++) {
				if (j + 1 == COL) {
					fb[i * COL + j] = line[i];
				} else {
					fb[i * COL + j] = fb[i * COL + j + 1];
				}
			}
		}
		return;
	}

	/**
	 * 用ARGB数组生成要绘制的bitmap
	 *
	 * @param data
	 * @param width
	 * @param height
	 */
	public void creatBitmapFromArray(int[] data, int width, int height) {
		// A new bitmap is made each call with stride equal to width, so data must hold width *
		// height values; fb_img is replaced.
		fb_img = Bitmap.createBitmap(data, 0, width, width, height,
				Bitmap.Config.ARGB_8888);
		return;
	}

	/**
	 * @param deepInfo
	 */
	public synchronized void addData(ValueAnalyse deepInfo) {
		// Readings that arrive while no surface is set up are ignored.
		if (hasface) {
			/**************************** 根据收到的数据 重算curDispRange *************************/
			curTxRange = ValueAnalyse.txRange;
			caculateDispRange(deepInfo.waterDeep);

			/**************************** 根据数据绘制新的一列信息 *************************/
			creatOneLineFromRowData(deepInfo, h_img);

			/**************************** 开启滚动线程绘制剩余跳变 *************************/
			Log.e("ProDrawAdddata", "movecount = " + moveCount);
			// A running timer is reused with the new task in place of the old one. Resetting
			// moveCount lets it run a fresh series of steps.
			if (moveLeftTimer != null) {
				moveCount = 0;
				task.cancel();
			} else {
				moveLeftTimer = new Timer();
			}

			// Each tick while moveCount is at most 5 shifts the same line in again, so one reading
			// can fill several adjacent columns. The first tick past that limit, or any tick after
			// surfaceDestroyed clears hasface, cancels the task and timer and nulls moveLeftTimer
			// so the next addData builds a new one.
			task = new TimerTask() {
				@Override
				public void run() {

					// The view's lock keeps addData from reusing the timer while a tick ends it.
					synchronized (ProDrawView.this) {
						if (moveCount <= 5 && hasface) {
							// 将fb中对于相对应index变为需要颜色值
							zoomImgArray(curTxRange); // 不管什么样 这一步要放在insertone前面
							insertOneLineToARGB();
							creatBitmapFromArray(fb, w_img, h_img);

							ondraw(); // 绘图

							moveCount++;
						} else {
							moveCount = 0;
							// 取消当前的任务
							task.cancel();
							moveLeftTimer.cancel();
							moveLeftTimer = null;
						}
					}
				}
			};
			// The first tick runs at once and the rest every 100 ms on the timer's own thread, not
			// the UI thread.
			moveLeftTimer.schedule(task, 0, 100);
		}
		return;
	}

	public void ondraw() {
		try {
			// lockCanvas can return null, and then nothing is drawn; any exception is only logged,
			// and a locked canvas is still posted in finally.
			canvas = surfaceHolder.lockCanvas();
			if (null != canvas) {
				Paint p = new Paint();
				PorterDuffXfermode mode = new PorterDuffXfermode(
						PorterDuff.Mode.CLEAR);
				p.setXfermode(mode);
				// CLEAR wipes the surface to transparent before the bitmap and the scale are
				// drawn.
				canvas.drawPaint(p);

				// Only the top h_img * curDispRange / curTxRange rows are shown, stretched to the
				// full height; h_img 678, curDispRange 5 and curTxRange 10 give a source height of
				// 339, rows 0 to 338.
				src = new Rect(0, 0, w_img, (int) (h_img
						* ValueAnalyse.curDispRange / curTxRange)); // 列控制显示范围
				// Offset below the top bar (and, in landscape, right of the left-hand panel),
				// matching the graduation translate.
				int left = MainActivity.isLand && handID == 1 ? DensityUtil.SIZE_80 : 0;
				int top = MainActivity.isLand ? DensityUtil.SIZE_40 : DensityUtil.SIZE_100;
				dis = new Rect(left, top, left + width, height + top);
				canvas.drawBitmap(fb_img, src, dis, null);

				createGraduationWithDepth(canvas, ValueAnalyse.curDispRange);
			}
		} catch (Exception e) {
			Log.e("Himi", "draw is Error!");
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}// end of draw

	public interface ScaleChangeListener {
		void onScaleChanged(float distance);
	}

	public void drawText(Canvas canvas, int i, float linePosition, float textX) {

		// Baseline offsets: the first label sits size_1 below its tick, the last size_2 above it
		// and the rest size_2 below.
		float size_1 = getDevideSize(15);
		float size_2 = getDevideSize(5);
		// 初始化文字
		float step = ValueAnalyse.curDispRange * 2 / 10;
		BigDecimal ax1 = new BigDecimal(
				(ValueAnalyse.curDispRange * 10 - 4 * step * 10) / 10);
		// The BigDecimal holds the value's exact binary form and is rounded half up to one decimal
		// before printing.
		float x1 = ax1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		BigDecimal ax2 = new BigDecimal(
				(ValueAnalyse.curDispRange * 10 - 3 * step * 10) / 10);
		float x2 = ax2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		BigDecimal ax3 = new BigDecimal(
				(ValueAnalyse.curDispRange * 10 - 2 * step * 10) / 10);
		float x3 = ax3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		BigDecimal ax4 = new BigDecimal(
				(ValueAnalyse.curDispRange * 10 - 1 * step * 10) / 10);
		float x4 = ax4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		BigDecimal ax5 = new BigDecimal(ValueAnalyse.curDispRange);
		float x5 = ax5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

		// Imperial labels multiply the rounded metric values by 3.28 and round again, so 2.0 gives
		// 6.56, printed 6.6; the last label converts curDispRange itself.
		BigDecimal bx1 = new BigDecimal(x1 * 3.28);
		float y1 = bx1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		BigDecimal bx2 = new BigDecimal(x2 * 3.28);
		float y2 = bx2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		BigDecimal bx3 = new BigDecimal(x3 * 3.28);
		float y3 = bx3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		BigDecimal bx4 = new BigDecimal(x4 * 3.28);
		float y4 = bx4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		BigDecimal bx5 = new BigDecimal(ValueAnalyse.curDispRange * 3.28);
		float y5 = bx5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

		// Any unitID other than 0, 1 or 2 draws no label.
		if (unitID == 0) {
			switch (i) {
			case 0:
				canvas.drawText("0.0", textX, linePosition + size_1, textPaint);
				break;
			case 1:
				canvas.drawText(x1 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 2:
				canvas.drawText(x2 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 3:
				canvas.drawText(x3 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 4:
				canvas.drawText(x4 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 5:
				canvas.drawText(x5 + "", textX, linePosition - size_2,
						textPaint);
				break;
			default:
				break;
			}
		} else if (unitID == 1) {
			switch (i) {
			case 0:
				canvas.drawText("0.0", textX, linePosition + size_1, textPaint);
				break;
			case 1:
				canvas.drawText(y1 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 2:
				canvas.drawText(y2 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 3:
				canvas.drawText(y3 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 4:
				canvas.drawText(y4 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 5:
				canvas.drawText(y5 + "", textX, linePosition - size_2,
						textPaint);
				break;
			default:
				break;
			}
		} else if (unitID == 2) {
			// Prints the same metric values as unitID 0.
			switch (i) {
			case 0:
				canvas.drawText("0.0", textX, linePosition + size_1, textPaint);
				break;
			case 1:
				canvas.drawText(x1 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 2:
				canvas.drawText(x2 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 3:
				canvas.drawText(x3 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 4:
				canvas.drawText(x4 + "", textX, linePosition + size_2,
						textPaint);
				break;
			case 5:
				canvas.drawText(x5 + "", textX, linePosition - size_2,
						textPaint);
				break;
			default:
				break;
			}
		}
	}

	public void drawLine(Canvas canvas) {
		int realHeight = height - DensityUtil.dip2px(getContext(), 1);
		// Landscape and portrait draw the same axis; the placement difference comes from the
		// translate in createGraduationWithDepth, and a handID other than 0 or 1 draws nothing.
		if (MainActivity.isLand) {
			if (handID == 0) {
				canvas.drawLine(0, 0, 0, realHeight, linePaint);
				for (int i = 0; i < 6; i++) { // 0,1,2,3,4,5
					// The six ticks split realHeight, 1 dp short of height, into five equal parts:
					// realHeight 500 puts them at 0, 100, 200, 300, 400 and 500.
					float linePosition = i * realHeight / 5f;
					canvas.drawLine(0, linePosition, DensityUtil.SIZE_10,
							linePosition, linePaint);
					drawText(canvas, i, linePosition, DensityUtil.SIZE_15);
				}
			} else if (handID == 1) {
				// handID 1 puts the axis on the right edge of the drawing width, with labels
				// SIZE_30 to its left.
				canvas.drawLine(width, 0, width, realHeight, linePaint);

				for (int i = 0; i < 6; i++) { // 0,1,2,3,4,5
					float linePosition = i * realHeight / 5f;
					canvas.drawLine(width - DensityUtil.SIZE_10, linePosition,
							width, linePosition, linePaint);
					drawText(canvas, i, linePosition, width
							- DensityUtil.SIZE_30);
				}
			}

		}

		else {

			if (handID == 0) {
				canvas.drawLine(0, 0, 0, realHeight, linePaint);

				for (int i = 0; i < 6; i++) { // 0,1,2,3,4,5
					float linePosition = i * realHeight / 5f;
					canvas.drawLine(0, linePosition, DensityUtil.SIZE_10,
							linePosition, linePaint);
					drawText(canvas, i, linePosition, DensityUtil.SIZE_15);
				}
			} else if (handID == 1) {

				canvas.drawLine(width, 0, width, realHeight, linePaint);

				for (int i = 0; i < 6; i++) { // 0,1,2,3,4,5
					float linePosition = i * realHeight / 5f;
					canvas.drawLine(width - DensityUtil.SIZE_10, linePosition,
							width, linePosition, linePaint);
					drawText(canvas, i, linePosition, width
							- DensityUtil.SIZE_30);
				}
			}
		}
	}

	public int getSize(int num) {
		// Scales a size by MainActivity.rate and rounds it to whole pixels.
		return Math.round(num * MainActivity.rate);
	}

	public float getDevideSize(int num) {
		// Same rounding as getSize, returned as a float.
		return Math.round(num * MainActivity.rate);
	}

	/**
	 * Both are replaced or cleared only under the view's lock, in addData and in the timer task.
	 */
	private TimerTask task = null;
	private Timer moveLeftTimer = null;// 控制线程实现固定时间间隔移动

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("surfaceChanged", "Pro surfaceChanged hasface = " + hasface);
		// Setup runs only on the first call after creation or destruction; later size changes
		// while hasface is true keep the old buffer sizes.
		if (!hasface) {
			hasface = true;
			canvas = surfaceHolder.lockCanvas();

			if (MainActivity.isLand) {
				this.height = height - DensityUtil.SIZE_40; // 减去上下导航栏
															// 该句就是实际画bitmap的height
				this.width = width - DensityUtil.SIZE_80; // 实际画bitmap的width

				Paint p = new Paint();
				PorterDuffXfermode mode = new PorterDuffXfermode(
						PorterDuff.Mode.CLEAR);
				p.setXfermode(mode);
				canvas.drawPaint(p);

				// One column per dp, so 1080 px at 3 px per dp gives 360 columns; h_img is fixed
				// at 678 depth rows whatever the height.
				float perPointPix = DensityUtil.dip2px(getContext(), 1); // 每个数据点占1dp宽
				w_img = (int) (this.width / perPointPix);
				h_img = 678;

				// Allocated again on each setup, so a recreated surface starts from an empty,
				// fully transparent picture.
				fb = new int[w_img * h_img]; // 最终fb中一共w*h个点
				line = new int[h_img];
				createGraduationWithDepth(canvas, ValueAnalyse.curDispRange);

			} else {
				Paint p = new Paint();
				PorterDuffXfermode mode = new PorterDuffXfermode(
						PorterDuff.Mode.CLEAR);
				p.setXfermode(mode);
				canvas.drawPaint(p);

				this.height = height - DensityUtil.SIZE_180; // 减去上下导航栏
																// 该句就是实际画bitmap的height
				this.width = width; // 实际画bitmap的width

				float perPointPix = DensityUtil.dip2px(getContext(), 1); // 每个数据点占1dp宽
				w_img = (int) (this.width / perPointPix);
				h_img = 678;

				fb = new int[w_img * h_img]; // 最终fb中一共w*h个点
				line = new int[h_img];

				createGraduationWithDepth(canvas, ValueAnalyse.curDispRange);
			}
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("surfaceCreated", "Pro surfaceCreate");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing hasface stops addData and makes the next timer tick cancel the timer; the
		// buffers stay until the next surfaceChanged builds new ones.
		hasface = false;
		Log.e("surfaceDestroyed", "Pro surfaceDestroyed");
	}

}
