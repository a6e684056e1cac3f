package com.pelvivex.minifisher.data;

/**
 * 一个回波峰（鱼、悬浮物或水底）。start/length/maxValue/maxValueIndex 是采样点下标与幅度，
 * fishDeep 为米，type 1 小鱼 2 中鱼 3 大鱼，x/y 是绘制位置。
 */
public class FishValue {
	public int start;
	public int length;
	public int maxValue;
	public int maxValueIndex;
	/**
	 * Tracking count: a new track starts at 3, each scan that confirms it adds 1 and each scan
	 * that misses it subtracts 1, so 4 reports the fish and 2 drops the track.
	 */
	public int fishCount = 3;
	public float fishDeep;
	public int type;
	public float x;
	public float y;

	public void setCount(int change) {
		fishCount += change;
	}

	public void setFishDeep(float fishDeep) {
		this.fishDeep = fishDeep;
	}
}
