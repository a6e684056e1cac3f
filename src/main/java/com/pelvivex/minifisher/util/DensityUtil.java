/*
 * Converts between density-independent pixels, scaled pixels and device pixels using a Context's
 * display metrics, and holds common dp sizes already turned into pixels. The SIZE_ fields are
 * produced by dip2px itself, so each one equals a dip2px call with the same dp value at the same
 * density.
 */
package com.pelvivex.minifisher.util;

import android.content.Context;

import com.pelvivex.minifisher.application.MyApplication;

public class DensityUtil {
	
	public static class PxSize{
	}
	
	
	/**
	 * Each SIZE_ value is computed once, when the class first loads. MyApplication.context() must
	 * already return a Context with resources by then, and the values stay fixed for the life of
	 * the process.
	 */
	public static int SIZE_1 = DensityUtil.dip2px(MyApplication.context(), 1);
	public static int SIZE_5 = DensityUtil.dip2px(MyApplication.context(), 5);
	public static int SIZE_10 = DensityUtil.dip2px(MyApplication.context(), 10);
	public static int SIZE_15 = DensityUtil.dip2px(MyApplication.context(), 15);
	public static int SIZE_20 = DensityUtil.dip2px(MyApplication.context(), 20);
	public static int SIZE_30 = DensityUtil.dip2px(MyApplication.context(), 30);
	public static int SIZE_40 = DensityUtil.dip2px(MyApplication.context(), 40);
	public static int SIZE_50 = DensityUtil.dip2px(MyApplication.context(), 50);
	public static int SIZE_60 = DensityUtil.dip2px(MyApplication.context(), 60);
	public static int SIZE_80 = DensityUtil.dip2px(MyApplication.context(), 80);
	public static int SIZE_100 = DensityUtil.dip2px(MyApplication.context(), 100);
	public static int SIZE_120 = DensityUtil.dip2px(MyApplication.context(), 120);
	public static int SIZE_140 = DensityUtil.dip2px(MyApplication.context(), 140);
	public static int SIZE_160 = DensityUtil.dip2px(MyApplication.context(), 160);
	public static int SIZE_180 = DensityUtil.dip2px(MyApplication.context(), 180);
	public static int SIZE_200 = DensityUtil.dip2px(MyApplication.context(), 200);
	public static int SIZE_240 = DensityUtil.dip2px(MyApplication.context(), 240);
	
	public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative input: at
        // density 2.75, 5 dp gives 13.75 + 0.5 = 14.25, which casts to 14.
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
  
    public static int sp2px(Context context, float spValue) {  
        // Uses scaledDensity rather than density, so the user's font size setting is included in
        // the result.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
        return (int) (spValue * fontScale + 0.5f);  
    } 

}
