/*
 * Draws up to three line curves (the raw, averaged and smoothed sample series of a ValueAnalyse)
 * on a SurfaceView, over a stretched background bitmap with labelled axes and a block of
 * measurement text. The first surfaceChanged call sizes the plot area, decodes the background,
 * sets hasface and posts an initial frame with text and axes but no curves. Each addData call then
 * copies a new data set into the three lists and the public stats fields and schedules a one-shot
 * Timer task that runs ondraw off the calling thread. Layout depends on the static
 * MainActivity.isLand flag and on handID, which is read from the "setting" preferences once, when
 * the view is built. The lists, stats fields and plot size are shared between the caller of
 * addData and the timer thread that draws them.
 */
package com.pelvivex.minifisher.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @父类:SurfaceView
 * @类描述:用于实时显示曲线
 */
@SuppressWarnings("deprecation")
public class SurfaceCurfaceView extends SurfaceView implements Callback {

    /**
     * Replaced by a fresh Timer on every addData call; each one runs a single draw task.
     */
    private Timer timer;
    private SurfaceHolder surfaceHolder;
    /**
     * Plot-area size, not the raw surface size: surfaceChanged subtracts margins, e.g. landscape
     * height is surface height minus SIZE_40's sibling SIZE_140, and portrait height is surface
     * height minus two SIZE_160 margins.
     */
    private int width, height; // canvas 画布宽高
    // 用以标记该view是否被创建
    private boolean hasface = false;
    // Canvas
    private Canvas canvas;
    // 画笔
    private Paint linePaint, textPaint;
    // 背景图像
    private Bitmap bitmap;
    /**
     * Source rectangle covers the whole bitmap and dis covers the whole surface, so drawBitmap
     * stretches the background to fill the view; both are set in surfaceChanged and reused by
     * ondraw.
     */
    private Rect dis, src;
    private int bit_width, bit_height; // 图像资源宽高
    // 峰值个数，最大峰值，有效水深,有效鱼条数
    public int peakSum = 0, peakMax = 0;
    /**
     * Public so other classes can read the last stats; addData overwrites them, and the text
     * layout methods print them.
     */
    public float waterDeep = 0;
    public int fishSum = 0;
    /**
     * Full-scale value of the y axis: 150 until setMaxScaleY sets it to 250; drawCurve divides the
     * plot height by it and drawText uses it for y labels.
     */
    private int SCALEY = 150;
    private int SCALEX = 200;// x坐标数值最大显示200，即数据点个数
    /**
     * The three lists hold the raw, averaged and smoothed series of the latest addData call; each
     * is cleared and refilled together, so all three have exactly SCALEX entries after a call.
     */
    private List<Integer> oncedataList = new ArrayList<Integer>();
    private List<Integer> filterdataList = new ArrayList<Integer>();
    private List<Integer> smoothdataList = new ArrayList<Integer>();
    /**
     * Pixels per data unit vertically and per sample horizontally; recomputed on every drawCurve
     * call from the current plot size and scales.
     */
    private float perWidth, perHeight;
    private SharedPreferences sp;
    /**
     * Layout variant read once from preferences: 0 and 1 select different horizontal offsets in
     * landscape, and any other value draws no axes or landscape text.
     */
    private int handID;

    public SurfaceCurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Preferences are read only here, so a changed handID takes effect only in a newly
        // constructed view.
        sp = MyApplication.context().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        handID = sp.getInt("handID", 0);
        sp.getInt("unitID", 0);
        surfaceHolder = getHolder();
        // Registering the callback is what makes surfaceChanged and surfaceDestroyed run; without
        // it hasface never becomes true and addData ignores all data.
        surfaceHolder.addCallback(this);
        init();
    }

    /**
     * 初始化曲线画笔，包括曲线，网格及显示文字
     */
    public void init() {
        // Paint for axes and tick marks; its 1 dp stroke is converted to pixels so lines look the
        // same on any screen density.
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1)); // 设置线的宽度
        linePaint.setDither(true); // 设置该画笔抖动
        linePaint.setAntiAlias(true); // 设置该画笔平滑

        // Paint for axis labels and stats text; text size is given in sp so it follows the user's
        // font scaling.
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 0.5f)); // 设置线的宽度
        textPaint.setTextSize(DensityUtil.sp2px(getContext(), 10f));// 字体大小
        textPaint.setDither(true); // 设置该画笔抖动
        textPaint.setAntiAlias(true); // 设置该画笔平滑
    }

    // y轴最大刻度固定为250，参数不参与计算
    public void setMaxScaleY(int maxScaleY) {
        SCALEY = 250;
    }

    /**
     * 加入平滑数据和滤波数据
     */
    public void addData(ValueAnalyse deepInfo) {
        // Data arriving before the surface is ready, or after it is destroyed, is dropped
        // entirely: neither the lists nor the stats fields change.
        if (hasface) {
            oncedataList.clear();
            filterdataList.clear();
            smoothdataList.clear();

            // Stats are copied into fields so the draw thread can read them after this method
            // returns; peakMax takes waterDeepStartIndex as it stands.
            waterDeep = deepInfo.waterDeep;
            fishSum = deepInfo.fishValueList.size();
            peakSum = deepInfo.peakValueList.size();
            peakMax = deepInfo.waterDeepStartIndex;
            // The x scale is set to the sample count, so the curves always span the full axis
            // width whatever the count; e.g. 120 samples make the x labels run 0, 12, 24 up to
            // 120.
            SCALEX = deepInfo.rowDataCount;
            // rowData, aveValues and smoothValues must each hold at least rowDataCount entries, or
            // the copy throws an index exception on the caller's thread.
            for (int i = 0; i < deepInfo.rowDataCount; i++) {

                oncedataList.add(deepInfo.rowData[i]);
                filterdataList.add(deepInfo.aveValues[i]);
                smoothdataList.add(deepInfo.smoothValues[i]);

            }

            // A delay of 0 runs the draw as soon as the Timer's own background thread starts, so
            // the caller returns without waiting for rendering.
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Checked again on the timer thread because the surface can be destroyed
                    // between scheduling and running.
                    if (hasface) {
                        ondraw(canvas);
                    }
                }
            }, 0);

        }
    }

    /**
     * 动态绘制曲线，将canvas设置为全局变量，使其可以在任何方法中调用，主要用于多线程绘图
     */
    public void ondraw(Canvas canvas) {
        try {
            // The passed canvas is replaced by a freshly locked one; lockCanvas returns null when
            // the surface is not available, and then nothing is drawn or posted.
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                Paint p = new Paint();
                // Clearing to transparent and redrawing the background wipes the previous frame's
                // curves before anything new is painted.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Relies on surfaceChanged having set bitmap, src and dis, which holds because
                // this only runs after hasface became true there.
                canvas.drawBitmap(bitmap, src, dis, null);

                // 横屏状态
                if (MainActivity.isLand) {
                    drawlandText(canvas, width);
                    // The save here pairs with the single restore after the curves, so the
                    // translation applies to both axes and curves and is undone afterwards; it
                    // also runs for handIDs that draw no axes, keeping save and restore balanced.
                    canvas.save();
                    if (handID == 0) {
                        // Moves the origin to the bottom-left corner of the plot: SIZE_40 in from
                        // the left and plot height plus SIZE_80 down, so drawLine and drawCurve
                        // use negative y to go upward.
                        canvas.translate(DensityUtil.SIZE_40, height
                                + DensityUtil.SIZE_80);
                        drawLine(canvas);
                    } else if (handID == 1) {
                        // The other hand layout shifts the plot further right, by SIZE_120 instead
                        // of SIZE_40, leaving room on the left.
                        canvas.translate(DensityUtil.SIZE_120, height
                                + DensityUtil.SIZE_80);
                        drawLine(canvas);
                    }

                } else
                // 竖屏状态
                {
                    drawPortText(canvas, width);
                    canvas.save();
                    // Portrait uses a deeper vertical offset, SIZE_140 below the plot height,
                    // because its text block above the plot has three rows instead of two.
                    canvas.translate(DensityUtil.SIZE_40, height
                            + DensityUtil.SIZE_140);
                    drawLine(canvas);

                }
                // Static checkbox flags in Myviewpager_2 choose which of the three curves appear;
                // colour resource ids are passed and resolved inside drawCurve.
                if (Myviewpager_2.checkorg) {
                    drawCurve(canvas, R.color.red, oncedataList);
                }
                if (Myviewpager_2.checkfilter) {
                    drawCurve(canvas, R.color.green, filterdataList);
                }
                if (Myviewpager_2.checksmo) {
                    drawCurve(canvas, R.color.blue, smoothdataList);
                }
                canvas.restore();
            }
        } catch (Exception e) {
            Log.e("Himi", "draw is Error!");
        } finally {
            // Only a successfully locked canvas may be unlocked; posting hands the frame to the
            // screen and releases the surface lock.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 该方法通过传入颜色绘制不同类型曲线，读取数据list后动态绘制曲线
     */
    public void drawCurve(Canvas canvas, int color, List<Integer> dataList) {
        // Example: a plot 600 px high with SCALEY 250 gives 2.4 px per unit, so a value of 100 is
        // drawn 240 px above the x axis.
        perHeight = ((float) height) / SCALEY;
        // The horizontal span is the plot width minus SIZE_60, the same length as the x axis drawn
        // by drawLine, divided into SCALEX steps.
        perWidth = ((float) (width - DensityUtil.SIZE_60)) / SCALEX;
        float x, y;
        Path path = new Path();
        // Reads exactly SCALEX entries, so dataList must hold at least that many; addData
        // guarantees this by setting SCALEX to the list size.
        for (int i = 0; i < SCALEX; i++) {
            // Truncating to int and adding 1 keeps the first point one pixel right of the y axis;
            // e.g. with 4 px per sample, i = 3 gives x = 13.
            x = ((int) (i * perWidth)) + 1;
            // Values above full scale are clamped to the top of the plot; with the 600 px example,
            // a value of 300 would map to 720 px and is drawn at -600 instead.
            if (dataList.get(i) * perHeight > height) {
                y = -height;
            } else {
                y = -(dataList.get(i) * perHeight);
            }
            // The first point starts the path, and every point then extends it with a straight
            // segment, giving a polyline through all samples.
            if (i == 0)
                path.moveTo(x, y);
            path.lineTo(x, y);
        }
        Paint curvePaint = new Paint();

        // color is a resource id, e.g. R.color.red, so it is resolved through resources rather
        // than used as an ARGB value.
        curvePaint.setColor(getResources().getColor(color));
        curvePaint.setStrokeWidth(1);
        curvePaint.setStyle(Style.STROKE);
        curvePaint.setAntiAlias(true); // 设置画笔抗据锯齿
        canvas.drawPath(path, curvePaint);
    }

    /**
     * 画网格线，包括坐标轴数值，0-10，y坐标为1，x坐标为2
     */
    public void drawLine(Canvas canvas) {
        // All three branches draw the same axes and ticks; only the translation set up by the
        // caller before this call differs between layouts.
        if (MainActivity.isLand) {
            if (handID == 0) {
                // 坐标轴
                canvas.drawLine(0f, 0f, 0f, -height, linePaint);
                canvas.drawLine(0f, 0f, width - DensityUtil.SIZE_60, 0,
                        linePaint);
                // y轴坐标点
                for (int i = 0; i <= 10; i++) {
                    // Eleven ticks, i = 0 to 10, split the y axis into tenths; e.g. with a 600 px
                    // plot, i = 4 sits at -240.
                    float startY = -height * i / 10f;
                    canvas.drawLine(0f, startY, DensityUtil.SIZE_10, startY,
                            linePaint);
                    // The label sits SIZE_5 below the tick and SIZE_20 to the left of the axis;
                    // note drawText takes the y coordinate before the x coordinate.
                    drawText(canvas, i, startY + DensityUtil.SIZE_5,
                            -DensityUtil.SIZE_20, 1);
                }
                // x轴坐标点
                for (int i = 0; i <= 10; i++) {
                    // Tick spacing matches the curve span, so tick 10 lands on the last sample's x
                    // position and the labels line up with the data.
                    float startX = (float) i * (width - DensityUtil.SIZE_60) / 10f;
                    canvas.drawLine(startX, 0, startX, -DensityUtil.SIZE_10,
                            linePaint);
                    // x-axis labels are drawn SIZE_20 below the axis and shifted left by SIZE_5 to
                    // roughly centre them on the tick.
                    drawText(canvas, i, DensityUtil.SIZE_20, startX
                            - DensityUtil.SIZE_5, 2);

                }
            } else if (handID == 1) {
                // 坐标轴
                canvas.drawLine(0f, 0f, 0f, -height, linePaint);
                canvas.drawLine(0f, 0f, width - DensityUtil.SIZE_60, 0,
                        linePaint);
                // y轴坐标点
                for (int i = 0; i <= 10; i++) {
                    float startY = -height * i / 10f;
                    canvas.drawLine(0f, startY, DensityUtil.SIZE_10, startY,
                            linePaint);
                    drawText(canvas, i, startY + DensityUtil.SIZE_5,
                            -DensityUtil.SIZE_20, 1);
                }
                // x轴坐标点
                for (int i = 0; i <= 10; i++) {
                    float startX = (float) i * (width - DensityUtil.SIZE_60) / 10f;
                    canvas.drawLine(startX, 0, startX, -DensityUtil.SIZE_10,
                            linePaint);
                    drawText(canvas, i, DensityUtil.SIZE_20, startX
                            - DensityUtil.SIZE_5, 2);

                }
            }
        }

        else
        {

            // 坐标轴
            canvas.drawLine(0f, 0f, 0f, -height, linePaint);
            canvas.drawLine(0f, 0f, width - DensityUtil.SIZE_60, 0, linePaint);
            // y轴坐标点
            for (int i = 0; i <= 10; i++) {
                float startY = -height * i / 10f;
                canvas.drawLine(0f, startY, DensityUtil.SIZE_10, startY,
                        linePaint);
                drawText(canvas, i, startY + DensityUtil.SIZE_5,
                        -DensityUtil.SIZE_20, 1);
            }
            // x轴坐标点
            for (int i = 0; i <= 10; i++) {
                float startX = (float) i * (width - DensityUtil.SIZE_60) / 10f;
                canvas.drawLine(startX, 0, startX, -DensityUtil.SIZE_10,
                        linePaint);
                drawText(canvas, i, DensityUtil.SIZE_20, startX
                        - DensityUtil.SIZE_5, 2);

            }
        }
    }

    /**
     * 画坐标轴标记
     */
    public void drawText(Canvas canvas, int i, float startY, float startX,
                         int axis) {
        // Labels use integer division: with SCALEY 250, tick 3 reads 75, and with SCALEX 200, tick
        // 3 reads 60; any other axis value draws nothing.
        if (axis == 1)
            canvas.drawText(SCALEY * i / 10 + "", startX, startY, textPaint);
        else if (axis == 2)
            canvas.drawText(SCALEX * i / 10 + "", startX, startY, textPaint);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("surfaceChanged", "Curv surfaceChanged hasface =" + hasface);
        // Only the first change after creation or destruction is handled; later size changes leave
        // the plot dimensions as they were until the surface is destroyed and recreated.
        if (!hasface) {
            hasface = true;
            // The initial frame is drawn here directly on the UI callback thread, so the
            // background and axes appear before any data arrives.
            canvas = surfaceHolder.lockCanvas();
            if (MainActivity.isLand) {
                this.height = height - DensityUtil.SIZE_140;
                this.width = width - DensityUtil.SIZE_80;
                if (MainActivity.isLand) {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.bg1);
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.bg);
                }

                bit_width = bitmap.getWidth();
                bit_height = bitmap.getHeight();
                src = new Rect(0, 0, bit_width, bit_height); // 位图区域
                // dis uses the raw surface width and height parameters, not the reduced plot size,
                // so the background fills the whole view.
                dis = new Rect(0, 0, width, height); // 位图所画在手机上的矩形范围大小
                canvas.drawBitmap(bitmap, src, dis, null);

                // Text is drawn before the translation so its coordinates stay relative to the
                // top-left corner of the view.
                drawlandText(canvas, this.width);
                if (handID == 0) {
                    canvas.save();
                    canvas.translate(DensityUtil.SIZE_40, this.height
                            + DensityUtil.SIZE_80);
                    drawLine(canvas);
                    canvas.restore();

                } else if (handID == 1) {
                    canvas.save();
                    canvas.translate(DensityUtil.SIZE_120, this.height
                            + DensityUtil.SIZE_80);
                    drawLine(canvas);
                    canvas.restore();

                }
            } else {
                // Res宽高相关

                this.height = height - DensityUtil.SIZE_160 * 2;
                this.width = width;

                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg);

                // 图片的原始信息
                bit_width = bitmap.getWidth();
                bit_height = bitmap.getHeight();
                src = new Rect(0, 0, bit_width, bit_height); // 位图区域
                dis = new Rect(0, 0, width, height); // 位图所画在手机上的矩形范围大小
                canvas.drawBitmap(bitmap, src, dis, null);

                drawPortText(canvas, width);
                canvas.save();
                canvas.translate(DensityUtil.SIZE_40, this.height
                        + DensityUtil.SIZE_140);
                drawLine(canvas);

                canvas.restore();

            }
            // Posting here finishes the first frame; the curves only appear once addData triggers
            // ondraw.
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    // 竖屏文字的解注：
    public void drawPortText(Canvas canvas, int width) {
        // Text is laid out in three columns, at the left margin, one third and two thirds of the
        // width, on rows at SIZE_20, SIZE_60 and SIZE_100.
        canvas.drawText(
                getResources().getString(R.string.curve_peakNum) + peakSum,
                DensityUtil.SIZE_20, DensityUtil.SIZE_20, textPaint);
        canvas.drawText(getResources().getString(R.string.curve_maxpeakNum)
                + peakMax, width / 3 + DensityUtil.SIZE_20,
                DensityUtil.SIZE_20, textPaint);

        // Rounds half up to two decimals for display, e.g. 12.3456 becomes 12.35; the BigDecimal
        // starts from the float's exact binary value.
        BigDecimal b = new BigDecimal(waterDeep);
        double dispalywaterdeep = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();

        canvas.drawText(getResources().getString(R.string.curve_waterdeep)
                + dispalywaterdeep, width * 2 / 3 + DensityUtil.SIZE_20,
                DensityUtil.SIZE_20, textPaint);
        canvas.drawText(
                getResources().getString(R.string.curve_fishnum) + fishSum,
                DensityUtil.SIZE_20, DensityUtil.SIZE_60, textPaint);

        // The device-type label depends only on whether the static DEVICETYPE string equals
        // "WIFIDEVICE"; any other value, including an unknown type, shows the shallow label.
        if (MainActivity.DEVICETYPE.equals("WIFIDEVICE")) {
            canvas.drawText(getResources().getString(R.string.curve_devicetype)
                    + getResources().getString(R.string.curve_devicetype_sea),
                    width / 3 + DensityUtil.SIZE_20, DensityUtil.SIZE_60,
                    textPaint);
        } else {
            canvas.drawText(getResources().getString(R.string.curve_devicetype)
                            + getResources().getString(
                            R.string.curve_devicetype_shallow), width / 3
                            + DensityUtil.SIZE_20, DensityUtil.SIZE_60,
                    textPaint);
        }

        BigDecimal txRange = new BigDecimal(ValueAnalyse.txRange);
        double dispalytxRange = txRange.setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();

        canvas.drawText(getResources().getString(R.string.curve_scale)
                + dispalytxRange, width * 2 / 3 + DensityUtil.SIZE_20,
                DensityUtil.SIZE_60, textPaint);
        canvas.drawText(getResources().getString(R.string.curve_sampleRate)
                + ValueAnalyse.sampleRate, DensityUtil.SIZE_20,
                DensityUtil.SIZE_100, textPaint);

        canvas.drawText(getResources().getString(R.string.curve_pwmnum)
                + ValueAnalyse.pwmnum, width / 3 + DensityUtil.SIZE_20,
                DensityUtil.SIZE_100, textPaint);
        canvas.drawText(getResources().getString(R.string.curve_probfreq)
                + ValueAnalyse.probfreq, width * 2 / 3 + DensityUtil.SIZE_20,
                DensityUtil.SIZE_100, textPaint);

    }

    // 横屏文字的解注：
    public void drawlandText(Canvas canvas, int width) {
        BigDecimal b = new BigDecimal(waterDeep);
        double dispalywaterdeep = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();

        BigDecimal txRange = new BigDecimal(ValueAnalyse.txRange);
        double dispalytxRange = txRange.setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();

        // 波形每个点对应水深
        float perPointdeepTemp = ValueAnalyse.sampleRate
                / ValueAnalyse.probfreq * ValueAnalyse.pwmnum;

        BigDecimal perPointdeep = new BigDecimal(perPointdeepTemp);
        double dispalypointdeep = perPointdeep.setScale(2,
                BigDecimal.ROUND_HALF_UP).doubleValue();

        // Landscape text uses five columns at fifths of the width and two rows, at SIZE_20 and
        // SIZE_60; a handID other than 0 or 1 draws no text.
        if (handID == 0) {

            canvas.drawText(
                    getResources().getString(R.string.curve_peakNum) + peakSum,
                    DensityUtil.SIZE_20, DensityUtil.SIZE_20, textPaint);
            canvas.drawText(getResources()
                    .getString(R.string.curve_maxpeakNum) + peakMax, width / 5
                    + DensityUtil.SIZE_20, DensityUtil.SIZE_20, textPaint);
            canvas.drawText(getResources().getString(R.string.curve_waterdeep)
                    + dispalywaterdeep, width * 2 / 5 + DensityUtil.SIZE_20,
                    DensityUtil.SIZE_20, textPaint);
            canvas.drawText(
                    getResources().getString(R.string.curve_fishnum) + fishSum,
                    width * 3 / 5 + DensityUtil.SIZE_20, DensityUtil.SIZE_20,
                    textPaint);
            if (MainActivity.DEVICETYPE.equals("WIFIDEVICE")) {
                canvas.drawText(
                        getResources().getString(R.string.curve_devicetype)
                                + getResources().getString(
                                R.string.curve_devicetype_sea), width * 4
                                / 5 + DensityUtil.SIZE_20, DensityUtil.SIZE_20,
                        textPaint);
            } else {
                canvas.drawText(
                        getResources().getString(R.string.curve_devicetype)
                                + getResources().getString(
                                R.string.curve_devicetype_shallow), width
                                * 4 / 5 + DensityUtil.SIZE_20,
                        DensityUtil.SIZE_20, textPaint);
            }

            canvas.drawText(getResources().getString(R.string.curve_scale)
                    + dispalytxRange, DensityUtil.SIZE_20, DensityUtil.SIZE_60,
                    textPaint);

            canvas.drawText(getResources().getString(R.string.curve_sampleRate)
                    + ValueAnalyse.sampleRate, width / 5 + DensityUtil.SIZE_20,
                    DensityUtil.SIZE_60, textPaint);

            canvas.drawText(getResources().getString(R.string.curve_pwmnum)
                    + ValueAnalyse.pwmnum, width * 2 / 5 + DensityUtil.SIZE_20,
                    DensityUtil.SIZE_60, textPaint);

            canvas.drawText(getResources().getString(R.string.curve_probfreq)
                    + ValueAnalyse.probfreq, width * 3 / 5
                    + DensityUtil.SIZE_20, DensityUtil.SIZE_60, textPaint);
            canvas.drawText(getResources().getString(R.string.curve_perPointdeep)
                    + dispalypointdeep, width * 4 / 5 + DensityUtil.SIZE_20,
                    DensityUtil.SIZE_60, textPaint);
        } else if (handID == 1) {

            canvas.save();
            // The other hand layout shifts the whole text block right by SIZE_80 inside a
            // save/restore pair, so the shift does not leak into the later axis translation.
            canvas.translate(DensityUtil.SIZE_80, 0);

            canvas.drawText(
                    getResources().getString(R.string.curve_peakNum) + peakSum,
                    DensityUtil.SIZE_20, DensityUtil.SIZE_20, textPaint);
            canvas.drawText(getResources()
                    .getString(R.string.curve_maxpeakNum) + peakMax, width / 5
                    + DensityUtil.SIZE_20, DensityUtil.SIZE_20, textPaint);
            canvas.drawText(getResources().getString(R.string.curve_waterdeep)
                    + dispalywaterdeep, width * 2 / 5 + DensityUtil.SIZE_20,
                    DensityUtil.SIZE_20, textPaint);
            canvas.drawText(
                    getResources().getString(R.string.curve_fishnum) + fishSum,
                    width * 3 / 5 + DensityUtil.SIZE_20, DensityUtil.SIZE_20,
                    textPaint);
            if (MainActivity.DEVICETYPE.equals("WIFIDEVICE")) {
                canvas.drawText(
                        getResources().getString(R.string.curve_devicetype)
                                + getResources().getString(
                                R.string.curve_devicetype_sea), width * 4
                                / 5 + DensityUtil.SIZE_20, DensityUtil.SIZE_20,
                        textPaint);
            } else {
                canvas.drawText(
                        getResources().getString(R.string.curve_devicetype)
                                + getResources().getString(
                                R.string.curve_devicetype_shallow), width
                                * 4 / 5 + DensityUtil.SIZE_20,
                        DensityUtil.SIZE_20, textPaint);
            }

            canvas.drawText(getResources().getString(R.string.curve_scale)
                    + dispalytxRange, DensityUtil.SIZE_20, DensityUtil.SIZE_60,
                    textPaint);

            canvas.drawText(getResources().getString(R.string.curve_sampleRate)
                    + ValueAnalyse.sampleRate, width / 5 + DensityUtil.SIZE_20,
                    DensityUtil.SIZE_60, textPaint);

            canvas.drawText(getResources().getString(R.string.curve_pwmnum)
                    + ValueAnalyse.pwmnum, width * 2 / 5 + DensityUtil.SIZE_20,
                    DensityUtil.SIZE_60, textPaint);

            canvas.drawText(getResources().getString(R.string.curve_probfreq)
                    + ValueAnalyse.probfreq, width * 3 / 5
                    + DensityUtil.SIZE_20, DensityUtil.SIZE_60, textPaint);
            canvas.drawText(getResources().getString(R.string.curve_perPointdeep)
                    + dispalypointdeep, width * 4 / 5 + DensityUtil.SIZE_20,
                    DensityUtil.SIZE_60, textPaint);
            canvas.restore();
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("surfaceCreated", "Cuve surfaceCreate");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag stops addData and any pending timer task from drawing, and lets the
        // next surfaceChanged recompute sizes and redraw the background.
        hasface = false;
        Log.e("CurveView", "Cuve surfaceDestroyed");
    }
}
