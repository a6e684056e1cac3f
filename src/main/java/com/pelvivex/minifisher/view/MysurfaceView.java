/*
 * Draws a scrolling depth chart on a translucent SurfaceView: a filled, smoothed bottom profile,
 * fish icons with optional depth labels, and a graduated depth axis. Each call to addData filters
 * the new depth and pushes it as the rightmost point of ValueAnalyse.depthPointArray. It also
 * queues the sample's fish into ValueAnalyse.fishGroup and restarts a Timer that redraws every 40
 * ms for 45 ticks, shifting points and fish left by 1 dp per tick. Vertical positions are depth
 * divided by ValueAnalyse.curDispRange times the usable height, and caculateDispRange adjusts that
 * range on each tick. surfaceChanged must run first, since it sets width, height, the background
 * bitmap and hasface, which ondraw checks before drawing.
 */
package com.pelvivex.minifisher.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns the animation timer and the draw loop; the depth points, fish and display range it draws
 * are static fields of ValueAnalyse, not fields of this view.
 */
public class MysurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Fish bitmaps for types 1, 2 and 3, each scaled by scaleBm in init.
     */
    private Bitmap smallFishBm, fishBm, bigFishBm;
    /**
     * paint fills the bottom with the soil texture, linePaint and textPaint draw the axis, and
     * paintFish draws the fish depth labels.
     */
    private Paint paint, linePaint, textPaint, paintFish;
    private SurfaceHolder surfaceHolder = null;// 声明SurfaceHolder对象

    float scaleBm = 0.5f;
    private int dataArraySize = 500;

    private int countArraySize = 500;

    int moveCount = 10;
    List<List<HashMap<String, Object>>> fishGroupList = new ArrayList<List<HashMap<String, Object>>>(dataArraySize);

    /**
     * Usable drawing area, set in surfaceChanged after subtracting the margins for the
     * orientation; both the depth-to-y mapping and the point spacing use these.
     */
    int width = 0, height = 0;
    /**
     * Gap in pixels between a fish label's baseline and the top of its bitmap.
     */
    int fishTexthi = 10;

    /**
     * Drives the animation; it is replaced on every setPoint and cancels itself after 45 ticks.
     */
    public Timer moveLeftTimer = null;
    private Canvas canvas = null;
    /**
     * True between the first surfaceChanged and surfaceDestroyed; ondraw draws only while it is
     * set, and surfaceChanged initialises only while it is clear.
     */
    public boolean hasface = false;

    /**
     * Latest filtered depth from smoothDispDeep; it becomes the stored y of each new depth point
     * and drives caculateDispRange.
     */
    private float curWaterDeep;
    /**
     * Background image, its source rect and a destination rect covering the whole surface, all set
     * in surfaceChanged and drawn first on every frame.
     */
    private Bitmap bitmap = null;
    private Rect src = null;
    private Rect dis = null;
    private Path path;

    /**
     * 0 puts the axis on the left; 1 puts it on the right and, in landscape, shifts the drawing
     * right by SIZE_80.
     */
    private int handID = 0;
    /**
     * 0 and 2 label the axis in meters, 1 in feet; any other value draws no labels.
     */
    private int unitID = 0;
    /**
     * Debounce counters used by caculateDispRange and smoothDispDeep.
     */
    private int needUpCount, needDownCount, needChangeDispCount;

    /**
     * Screen coordinates rebuilt from depthPointArray by arrayOfPoints on each frame.
     */
    public List<PointF> points = new ArrayList<PointF>();

    private String TAG = "MysurfaceView";
    /**
     * dx is both the number of depth points kept and the divisor for their horizontal spacing:
     * with width 1000 the points sit 10 px apart.
     */
    public float dx, dy;

    /**
     * Set from the fishdisplayID preference in setPoint; 1 shows the depth label above each fish.
     */
    private int isDispFishDepp = 0;
    private SharedPreferences sp = MyApplication.context().getSharedPreferences("setting", Context.MODE_PRIVATE);

    public MysurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Preferences are read once here, so a change to side or unit takes effect only in a newly
        // built view.
        handID = sp.getInt("handID", 0);
        unitID = sp.getInt("unitID", 0);

        surfaceHolder = this.getHolder();// 获取holder
        // 半透明效果
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);// 注册回调方法

        init();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void init() {
        paint = new Paint();
        paint.setColor(Color.rgb(203, 153, 107));
        Bitmap bitmapFill = BitmapFactory.decodeResource(getResources(), R.drawable.soil_imgbg);
        // The soil texture is repeated across the fill and mirrored down it.
        Shader mShader = new BitmapShader(bitmapFill, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        paint.setShader(mShader);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setDither(true); // 设置抗抖动
        paint.setAntiAlias(true); // 抗锯齿
        path = new Path();

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getSize(4));
        linePaint.setDither(true); // 设置抗抖动
        linePaint.setAntiAlias(true); // 抗锯齿

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(getSize(1));
        textPaint.setTextSize(getSize(15));

        textPaint.setDither(true); // 设置抗抖动
        textPaint.setAntiAlias(true); // 抗锯齿

        smallFishBm = BitmapFactory.decodeResource(getResources(), R.drawable.fish_small);
        fishBm = BitmapFactory.decodeResource(getResources(), R.drawable.fish);
        bigFishBm = BitmapFactory.decodeResource(getResources(), R.drawable.fish_big);
        // One matrix scales all three fish bitmaps; createBitmap with filter true smooths the
        // scaled result.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleBm, scaleBm);
        smallFishBm = Bitmap.createBitmap(smallFishBm, 0, 0, smallFishBm.getWidth(), smallFishBm.getHeight(), matrix,
                true);
        fishBm = Bitmap.createBitmap(fishBm, 0, 0, fishBm.getWidth(), fishBm.getHeight(), matrix, true);
        bigFishBm = Bitmap.createBitmap(bigFishBm, 0, 0, bigFishBm.getWidth(), bigFishBm.getHeight(), matrix, true);

        paintFish = new Paint();
        paintFish.setColor(Color.WHITE);
        paintFish.setTextSize(20);
        paintFish.setStyle(Paint.Style.FILL_AND_STROKE);
        paintFish.setDither(true); // 设置抗抖动
        paintFish.setAntiAlias(true); // 抗锯齿

        // Gives fishGroupList dataArraySize null slots.
        for (int i = 0; i < dataArraySize; i++) {
            fishGroupList.add(null);
        }

        Log.e("test", "" + width + height);

        curWaterDeep = 0;

        dx = 100f;
        dy = 100f;
    }

    /**
     * Pads the shared depth array up to dx points with zero-depth points placed from the right
     * edge leftward. arrayOfPoints draws zero depth at the full display range, so a fresh chart
     * starts as a flat line along the bottom. Example: width 1000, dx 100 and an empty array give
     * x = 1000, 990, ..., 10.
     */
    void init_Draw() {
        int tmpSize = ValueAnalyse.depthPointArray.size();
        if (tmpSize < dx) {
            for (int i = tmpSize; i < dx; i++) {
                PointF depthPoint = new PointF(width - width / dx * i, 0);
                ValueAnalyse.depthPointArray.add(i, depthPoint);
            }
        }
    }

    public void setPoint(ValueAnalyse deepInfo) {
        PointF depthPoint = new PointF();
        // The new point starts one step beyond the right edge, 1010 for width 1000 and dx 100, and
        // slides into view as frames shift it left. Its y holds a depth, not pixels.
        depthPoint.set(width + width / dx, curWaterDeep);
        // Index 0 is the newest point; the oldest, at the end, is dropped once more than dx points
        // are held.
        ValueAnalyse.depthPointArray.add(0, depthPoint);
        if (ValueAnalyse.depthPointArray.size() > dx) {
            ValueAnalyse.depthPointArray.remove(ValueAnalyse.depthPointArray.size() - 1);
        }

        // Cancelling the running timer first keeps a single timer thread drawing at a time.
        if (moveLeftTimer != null) {
            moveLeftTimer.cancel();
            moveLeftTimer = null;
        }

        isDispFishDepp = sp.getInt("fishdisplayID", 1);

        // 生成鱼群
        if (deepInfo.fishValueList.size() != 0) {
            generateFishes(deepInfo.fishValueList);
        }
        Log.e("MysurfaceView", "moveCount" + moveCount);
        // Reset so each new sample gets a full run of ticks.
        moveCount = 0;
        moveLeftTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // On an empty array the tick only refills it and moveCount does not advance.
                if (ValueAnalyse.depthPointArray.size() == 0) {
                    init_Draw();
                } else {
                    moveCount++;
                    // The tick on which moveCount reaches 46 stops the timer, so each sample gives
                    // 45 frames, about 1.8 s at 40 ms.
                    if (moveCount > 45) {
                        moveLeftTimer.cancel();
                        moveLeftTimer = null;
                    } else {
                        // The range is adjusted before drawing so the frame uses the updated
                        // scale.
                        caculateDispRange(curWaterDeep);
                        ondraw();
                    }
                }
            }
        };
        // No initial delay and a 40 ms period; run executes on the Timer's own thread, not the UI
        // thread.
        moveLeftTimer.schedule(task, 0, 40);
    }

    /**
     * Renders one frame; any exception is logged, and the canvas, if locked, is still posted in
     * finally.
     */
    public void ondraw() {
        try {
            canvas = surfaceHolder.lockCanvas();
            // Nothing is drawn unless the surface exists and MainActivity.viewpagerNum is 0.
            if (canvas != null && hasface && MainActivity.viewpagerNum == 0) {
                // 清空画布
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The background is redrawn each frame because the canvas was just cleared.
                canvas.drawBitmap(bitmap, src, dis, null);
                // The translation matches createGraduationWithDepth and the margins subtracted in
                // surfaceChanged, so the curve, fish and axis share one origin.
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

                PointF leftBottom = new PointF(0, height);
                PointF rightBottom = new PointF(width, height);

                // Also moves every stored depth point 1 dp left, which is what scrolls the curve.
                arrayOfPoints();
                path = new Path();
                path.reset();
                // Points run from newest at the right to oldest at the left, so the path is traced
                // leftward.
                PointF zeroP = points.get(0);
                path.moveTo(zeroP.x, zeroP.y);
                // Catmull-Rom 样条平滑水底曲线
                for (int index = 1; index < points.size() - 2; index++) {
                    // Each pass draws the segment from p1 to p2 using the neighbours p0 and p3.
                    // The first and last segments lack a neighbour on one side and become straight
                    // lines from points[0] and to the last point.
                    PointF p0 = points.get(index - 1);
                    PointF p1 = points.get(index);
                    PointF p2 = points.get(index + 1);
                    PointF p3 = points.get(index + 2);

                    // 19 interior samples at t = 0.05 to 0.95; the segment end p2 is added after
                    // this loop.
                    for (int i = 1; i < 20; i++) {
                        float t = ((float) i) * (1f / 20f);
                        float tt = t * t;
                        float ttt = tt * t;

                        PointF pi = new PointF();
                        pi.x = 0.5f * (2 * p1.x + (p2.x - p0.x) * t + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * tt
                                + (3 * p1.x - p0.x - 3 * p2.x + p3.x) * ttt);
                        pi.y = 0.5f * (2 * p1.y + (p2.y - p0.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * tt
                                + (3 * p1.y - p0.y - 3 * p2.y + p3.y) * ttt);
                        path.lineTo(pi.x, pi.y);
                    }

                    path.lineTo(p2.x, p2.y);
                }
                PointF lp = points.get(points.size() - 1);
                path.lineTo(lp.x, lp.y);

                // The path drops to the bottom-left corner, runs to the bottom-right, and rises to
                // the newest point's height, so the fill covers everything below the bottom line.
                path.lineTo(leftBottom.x, leftBottom.y);
                path.lineTo(rightBottom.x, rightBottom.y);
                path.lineTo(rightBottom.x, points.get(0).y);
                path.close();

                canvas.drawPath(path, paint);

                // A fish is dropped once x plus the widest bitmap width is at or below 0, so a
                // fish of any type is fully past the left edge.
                for (int i = 0; i < ValueAnalyse.fishGroup.size(); i++) {
                    float fishX = ValueAnalyse.fishGroup.get(i).x;
                    if (fishX + bigFishBm.getWidth() <= 0) {
                        ValueAnalyse.fishGroup.remove(i);
                        i = 0;
                        Log.e(TAG, "Remove a fish,now has " + ValueAnalyse.fishGroup.size() + "fish");
                    }
                }
                // Fish move the same 1 dp per frame as the depth points, so they keep pace with
                // the bottom curve.
                float fishMovePoint = DensityUtil.dip2px(this.getContext(), 1);
                for (int i = 0; i < ValueAnalyse.fishGroup.size(); i++) {
                    FishValue fish = ValueAnalyse.fishGroup.get(i);
                    // The label is cut, not rounded, to two decimals: depth 3.456 gives 345 and
                    // then 3.45.
                    int tmpFishDeep = (int) (fish.fishDeep * 100);
                    float showFishDeap = (float) tmpFishDeep / 100;
                    // Types 1, 2 and 3 pick the small, normal or big bitmap; each label sits a
                    // third of its bitmap's width in from the left and fishTexthi above it.
                    if (fish.type == 1) {
                        // 根据不同size来定不同的规格
                        canvas.drawBitmap(smallFishBm, fish.x, fish.y, paint);
                        if (isDispFishDepp == 1) {
                            canvas.drawText(showFishDeap + "", fish.x + smallFishBm.getWidth() / 3, fish.y - fishTexthi,
                                    paintFish);
                        }
                    } else if (fish.type == 2) {
                        canvas.drawBitmap(fishBm, fish.x, fish.y, paint);
                        if (isDispFishDepp == 1) {
                            canvas.drawText(showFishDeap + "", fish.x + fishBm.getWidth() / 3, fish.y - fishTexthi,
                                    paintFish);
                        }
                    } else if (fish.type == 3) {
                        canvas.drawBitmap(bigFishBm, fish.x, fish.y, paint);
                        if (isDispFishDepp == 1) {
                            canvas.drawText(showFishDeap + "", fish.x + bigFishBm.getWidth() / 3, fish.y - fishTexthi,
                                    paintFish);
                        }
                    } else {
                        Log.e(TAG, "Error fish type");
                    }
                    // The fish is drawn at its old position first, then moved left. Its y is
                    // recomputed from its depth against the current range, so it follows scale
                    // changes.
                    ValueAnalyse.fishGroup.get(i).x -= fishMovePoint;
                    // 根据深度算取鱼的y值
                    ValueAnalyse.fishGroup.get(i).y = ValueAnalyse.fishGroup.get(i).fishDeep
                            / ValueAnalyse.curDispRange * height;
                }

                // Restore before the axis, which applies its own translation.
                canvas.restore();
                createGraduationWithDepth(canvas);
            }
        } catch (Exception e) {
            Log.e("SurfaceDraw", "draw is Error!");
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Converts stored depths to pixel ys as depth / curDispRange * height: depth 4 with range 10
     * and height 500 gives y 200.
     */
    public void arrayOfPoints() {
        float currentDepth = ValueAnalyse.curDispRange;
        int depthHeight = height;
        points.clear();
        for (int i = 0; i < ValueAnalyse.depthPointArray.size(); i++) {
            PointF depthPoint = ValueAnalyse.depthPointArray.get(i);
            float waterDepth = depthPoint.y;
            // Zero depth, as set by init_Draw, is treated as the full range, so it maps to y =
            // height.
            if (waterDepth == 0.0) {
                waterDepth = ValueAnalyse.curDispRange;
            }
            float waterDepthY = waterDepth / currentDepth * depthHeight;
            // Mutates the stored point in place; depthPoint is that same object, so the screen
            // point below takes the already shifted x.
            ValueAnalyse.depthPointArray.get(i).set(depthPoint.x - DensityUtil.dip2px(this.getContext(), 1),
                    depthPoint.y);
            PointF p = new PointF(depthPoint.x, waterDepthY);
            points.add(p);
        }
    }

    /**
     * Returns the new depth only when it differs from the current one by more than 0.1. With a
     * current value of 5.0, a reading of 5.05 keeps 5.0 while 5.3 is taken.
     */
    public float smoothDispDeep(float deep) {
        float ret = curWaterDeep;

        if (Math.abs(curWaterDeep - deep) > 0.1f) { // 阈值
            needChangeDispCount++;
            ret = deep;
        } else {
            needChangeDispCount = 0;
        }

        return ret;
    }

    /**
     * Filtering must come first, because setPoint stores curWaterDeep as the new point's y.
     */
    public void addData(ValueAnalyse deepInfo) {
        curWaterDeep = smoothDispDeep(deepInfo.waterDeep);
        setPoint(deepInfo);
    }

    /**
     * Draws label i of six, from 0 at the top to 5 at the bottom, at (x, y).
     */
    public void drawText(Canvas canvas, int i, float y, float x) {
        // Vertical offsets scaled by MainActivity.rate: 15 pushes the top label below its tick,
        // and 5 keeps the others close to theirs.
        float size_1 = getDevideSize(15);
        float size_2 = getDevideSize(5);
        // step is one fifth of the range, so label i reads i * range / 5. Example: range 10 gives
        // 2.0, 4.0, 6.0, 8.0, 10.0.
        float step = (ValueAnalyse.curDispRange * 2) / 10;
        // Each meter value is rounded half up to one decimal.
        BigDecimal ax1 = new BigDecimal((ValueAnalyse.curDispRange * 10 - 4 * step * 10) / 10);
        float x1 = ax1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        BigDecimal ax2 = new BigDecimal((ValueAnalyse.curDispRange * 10 - 3 * step * 10) / 10);
        float x2 = ax2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        BigDecimal ax3 = new BigDecimal((ValueAnalyse.curDispRange * 10 - 2 * step * 10) / 10);
        float x3 = ax3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        BigDecimal ax4 = new BigDecimal((ValueAnalyse.curDispRange * 10 - 1 * step * 10) / 10);
        float x4 = ax4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        BigDecimal ax5 = new BigDecimal(ValueAnalyse.curDispRange);
        float x5 = ax5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        // 米转英尺
        BigDecimal bx1 = new BigDecimal(x1 * 3.28);
        // Feet labels are the rounded meter labels times 3.28: range 10 gives 6.6, 13.1, 19.7,
        // 26.2 and 32.8.
        float y1 = bx1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        BigDecimal bx2 = new BigDecimal(x2 * 3.28);
        float y2 = bx2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        BigDecimal bx3 = new BigDecimal(x3 * 3.28);
        float y3 = bx3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        BigDecimal bx4 = new BigDecimal(x4 * 3.28);
        float y4 = bx4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        // The bottom feet label uses the raw range rather than x5.
        BigDecimal bx5 = new BigDecimal(ValueAnalyse.curDispRange * 3.28);
        float y5 = bx5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        // The top label is always "0.0" and sits below its tick. The bottom label sits above its
        // tick, so both stay inside the axis.
        if (unitID == 0) {
            switch (i) {
                case 0:
                    canvas.drawText("0.0", x, y + size_1, textPaint);
                    break;
                case 1:
                    canvas.drawText(x1 + "", x, y + size_2, textPaint);
                    break;
                case 2:
                    canvas.drawText(x2 + "", x, y + size_2, textPaint);
                    break;
                case 3:
                    canvas.drawText(x3 + "", x, y + size_2, textPaint);
                    break;
                case 4:
                    canvas.drawText(x4 + "", x, y + size_2, textPaint);
                    break;
                case 5:
                    canvas.drawText(x5 + "", x, y - size_2, textPaint);
                    break;
            }
        } else if (unitID == 1) {
            switch (i) {
                case 0:
                    canvas.drawText("0.0", x, y + size_1, textPaint);
                    break;
                case 1:
                    canvas.drawText(y1 + "", x, y + size_2, textPaint);
                    break;
                case 2:
                    canvas.drawText(y2 + "", x, y + size_2, textPaint);
                    break;
                case 3:
                    canvas.drawText(y3 + "", x, y + size_2, textPaint);
                    break;
                case 4:
                    canvas.drawText(y4 + "", x, y + size_2, textPaint);
                    break;
                case 5:
                    canvas.drawText(y5 + "", x, y - size_2, textPaint);
                    break;
            }
        } else if (unitID == 2) {
            switch (i) {
                case 0:
                    canvas.drawText("0.0", x, y + size_1, textPaint);
                    break;
                case 1:
                    canvas.drawText(x1 + "", x, y + size_2, textPaint);
                    break;
                case 2:
                    canvas.drawText(x2 + "", x, y + size_2, textPaint);
                    break;
                case 3:
                    canvas.drawText(x3 + "", x, y + size_2, textPaint);
                    break;
                case 4:
                    canvas.drawText(x4 + "", x, y + size_2, textPaint);
                    break;
                case 5:
                    canvas.drawText(x5 + "", x, y - size_2, textPaint);
                    break;
            }
        }
    }

    /**
     * Draws the vertical axis and six ticks on the side chosen by handID. The landscape and
     * portrait branches draw the same thing; the orientation differs only in the caller's
     * translation.
     */
    public void drawLine(Canvas canvas) {
        // The axis stops 1 dp short of the height. Ticks fall at i * realHeight / 5, which gives
        // 0, 100, ..., 500 for realHeight 500.
        int realHeight = height - DensityUtil.dip2px(this.getContext(), 1);
        if (MainActivity.isLand) {
            if (handID == 0) {
                canvas.drawLine(0, 0, 0, realHeight, linePaint);
                for (int i = 0; i < 6; i++) {
                    float y = i * realHeight / 5.0f;
                    canvas.drawLine(0, y, DensityUtil.SIZE_10, y, linePaint);
                    drawText(canvas, i, y, DensityUtil.SIZE_15);
                }
            } else if (handID == 1) {
                canvas.drawLine(width, 0, width, realHeight, linePaint);
                for (int i = 0; i < 6; i++) {
                    float y = i * realHeight / 5.0f;
                    canvas.drawLine(width - DensityUtil.SIZE_10, y, width, y, linePaint);
                    // On the right side, labels start SIZE_30 in from the edge to leave room for
                    // the text.
                    drawText(canvas, i, y, width - DensityUtil.SIZE_30);
                }
            }
        } else {
            if (handID == 0) {
                canvas.drawLine(0, 0, 0, realHeight, linePaint);
                for (int i = 0; i < 6; i++) {
                    float y = i * realHeight / 5.0f;
                    canvas.drawLine(0, y, DensityUtil.SIZE_10, y, linePaint);
                    drawText(canvas, i, y, DensityUtil.SIZE_15);
                }
            } else if (handID == 1) {
                canvas.drawLine(width, 0, width, realHeight, linePaint);
                for (int i = 0; i < 6; i++) {
                    float y = i * realHeight / 5.0f;
                    canvas.drawLine(width - DensityUtil.SIZE_10, y, width, y, linePaint);
                    drawText(canvas, i, y, width - DensityUtil.SIZE_30);
                }
            }
        }
    }

    /**
     * Scales a base size by MainActivity.rate and rounds it: 15 with rate 1.5 gives 23.
     */
    public int getSize(int size) {
        return Math.round(size * MainActivity.rate);
    }

    /**
     * Same rounding as getSize, returned as a float.
     */
    public float getDevideSize(int size) {
        return Math.round(size * MainActivity.rate);
    }

    // 调整显示深度
    private void caculateDispRange(float curDeep) {
        // The range changes by 0.5% per tick, and only after more than 10 consecutive ticks
        // outside the band.
        float perStepUp = 0.005f;
        float perStepDown = 0.005f;

        // Depths under 0.6 leave the range and the counters unchanged.
        if (curDeep < 0.6f) {// 水深过浅时不调整

        } else {
            // Keeps the bottom between 60% and 80% of the height. Example: depth 9 with range 10
            // gives 0.9; on the twelfth tick in a row needUpCount is 11 and the range grows to
            // 10.05.
            float tmpDiff = curDeep / ValueAnalyse.curDispRange;
            if (tmpDiff > 0.8 || tmpDiff < 0.6) {// 触发调整量化单位
                if (tmpDiff > 0.8) {

                    if (needUpCount > 10) {// 防抖
                        ValueAnalyse.curDispRange *= (1 + perStepUp);
                    }
                    needUpCount++;
                } else if (tmpDiff < 0.6) {
                    if (needDownCount > 10) {// 防抖
                        ValueAnalyse.curDispRange *= (1 - perStepDown);
                    }
                    // The range never goes below 3, and reaching that floor also clears the down
                    // counter.
                    if (ValueAnalyse.curDispRange <= 3) {
                        ValueAnalyse.curDispRange = 3;
                        needDownCount = 0;
                    } else {
                        needDownCount++;
                    }
                }
            } else {// 清零，防抖
                // Back inside the band, both counters restart.
                needUpCount = 0;
                needDownCount = 0;
            }
        }
    }

    // 深度变化自定义刻度
    private void createGraduationWithDepth(Canvas canvas) {
        // Applies the same offset as ondraw so the axis lines up with the curve; a null canvas is
        // skipped.
        if (canvas != null) {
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
     * Performs the one-time setup for each surface lifetime and draws an initial frame of
     * background and axis.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.e("surfaceChanged", "Normal surfaceChanged, hasface =" + hasface);
        if (!hasface) {// 只在首次获得surface时初始化
            hasface = true;
            canvas = surfaceHolder.lockCanvas();
            // The usable area is the surface minus the margins also used by the translations:
            // SIZE_80 across and SIZE_40 down in landscape, SIZE_180 down in portrait.
            if (MainActivity.isLand) {

                this.height = height - DensityUtil.SIZE_40;
                this.width = width - DensityUtil.SIZE_80;
            } else {
                this.height = height - DensityUtil.SIZE_180;
                this.width = width;
            }

            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg3);
            int bit_width = bitmap.getWidth();
            int bit_height = bitmap.getHeight();
            src = new Rect(0, 0, bit_width, bit_height);
            // width and height here are the parameters, not the fields, so the background covers
            // the whole surface.
            dis = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, src, dis, null);
            createGraduationWithDepth(canvas);
            surfaceHolder.unlockCanvasAndPost(canvas);

            // Runs after the fields are set, since init_Draw spaces points by width.
            init_Draw();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.e("surfaceCreated", "Normal surfaceCreate");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // Stops ondraw from drawing and lets the next surfaceChanged redo the setup.
        hasface = false;
        Log.e("NormalView", "Normal surfaceDestroyed");
    }

    /**
     * 生成鱼群
     */
    private void generateFishes(List<FishValue> fishList) {
        // Each fish enters one step past the right edge, like a new depth point, with y taken from
        // its depth.
        for (int i = 0; i < fishList.size(); i++) {
            FishValue fish = fishList.get(i);
            fish.x = width + width / dx;
            // 根据深度算取鱼的y值
            fish.y = fish.fishDeep / ValueAnalyse.curDispRange * height;

            // A fish matching one still on screen is not added; see isFishOnDraw.
            if (!isFishOnDraw(fish)) {
                ValueAnalyse.fishGroup.add(fish);
            } else {
                Log.e(TAG, "重复鱼，不绘制");
            }
        }
        Log.e(TAG, "Now have " + ValueAnalyse.fishGroup.size() + " fish");
    }

    /**
     * A fish counts as already drawn if one with the same depth and type is still in the right
     * half, x > width / 2. With width 1000, a match at x 600 blocks it and one at x 400 does not.
     */
    private boolean isFishOnDraw(FishValue fish) {
        for (int i = 0; i < ValueAnalyse.fishGroup.size(); i++) {
            FishValue drawFish = ValueAnalyse.fishGroup.get(i);
            if (drawFish.fishDeep == fish.fishDeep && drawFish.type == fish.type && drawFish.x > (width / 2)) {
                return true;
            }
        }
        return false;
    }
}
