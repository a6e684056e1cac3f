/*
 * Buffers sample packets until a marker packet arrives, then analyses the buffered samples as one
 * echo profile and reports depth, fish warnings, power and temperature through broadcast intents.
 * setReceivedData drives everything: it sends frames of 200 to 1000 samples to analyseData_WIFI or
 * analyseData_BT, which chain filter, gainAdjust, peak_detect and the deep, grass, float and fish
 * steps. These steps pass data through shared instance buffers (aveValues, smoothValues,
 * peakValueList, floatValueList), so each call overwrites the previous step's output and the order
 * inside the analyse methods matters. Thresholds are mutable statics refreshed on each BT frame
 * from a sensitivity table. Bottom smoothing, range votes, power history and fish candidates
 * persist across frames in the single shared instance.
 */
package com.pelvivex.minifisher.data;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.util.Log;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.manager.BodyWeightManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValueAnalyse {
	private static ValueAnalyse instance = null;
	/**
	 * Second-to-last 30-frame power average. While it is -1, analysePower is in its start-up phase
	 * and broadcasts raw readings; the constructor and resetValue set it back to -1.
	 */
	public static int lastLastPowerLevel;
	private ValueAnalyse() {
		lastLastPowerLevel = -1;
		powerInsertNumber = 0;
		// Opening the preferences here means MyApplication.context() must be ready before the
		// first getInstance call; isOutOfWater and initParamFromCountForBT read this store.
		sp_device = MyApplication.context().getSharedPreferences("device",Activity.MODE_PRIVATE);
	}

	public static ValueAnalyse getInstance() {
		if (instance == null) {
			instance = new ValueAnalyse();
		}
		return instance;
	}
	/**
	 * Thresholds shared by all callers. initParamFromCountForBT rewrites most of them on each BT
	 * frame, peak_detect rewrites MINIPEAKDOWNPERSENT and analyseData_BT sets MINDEEPFILTER to 15,
	 * so the values below hold only until the first such call.
	 */
	private static int MINDEEPFILTER = 5;
	private static int MINDEEPFILTERTHRESHOLD = 50;
	private static int MINWAVEVALUE = 3;
	private static int MINWAVELENGTH = 3;
	private static float MINIPEAKDOWNPERSENT = 0.7f;
    
	private static int MINWATERVALUE = 3;
	private static int MINWATERLENGTH = 15;
	private static int MINIFISHLENGTH = 4;
	private static int MINIFISHVALUE = 5;
	private static int MINIFISHDIFF = 10;
	private static int MINGRASSVALUE = 5;

	/**
	 * Rows are chosen by MainActivity.sensitiveNum. Columns 0 to 5 become MINDEEPFILTER,
	 * MINDEEPFILTERTHRESHOLD, MINWAVEVALUE, MINWAVELENGTH, MINIFISHVALUE and MINIFISHLENGTH in
	 * initParamFromCountForBT; columns 6 and 7 are the peak value and length analyseGrass_BT
	 * requires before it keeps a suspended echo.
	 */
	private static int[][] algParamArrayBT = { 
			{ 10, 5, 8, 8, 14, 8,10,20 }, 
			{ 9, 5, 7, 7, 12, 8,12,25 },
			{ 8, 5, 6, 6, 10, 7, 14,30 }, 
			{ 7, 5, 5, 5, 8, 7, 16,35 }, 
			{ 6, 3, 4, 4, 6, 6, 18,40 },
			{ 5, 1, 3, 3, 4, 5, 20,35 }, 
			{ 5, 1, 3, 3, 4, 5, 22,36 }, 
			{ 5, 1, 3, 3, 4, 5}, 
			{ 10, 5, 8, 8, 14, 8} };

	/**
	 * Bottom index from the previous frame, and the number of consecutive frames in which
	 * smoothDeep held back a jump; both carry over between frames.
	 */
	public static int lastDeepIndex = 0;
	public static int deepChangeCount = 0;
	
	/**
	 * Acquisition settings read by getDeep; initParamFromCountForBT recomputes txRange,
	 * sampleRate, pwmnum and probfreq for each BT frame.
	 */
	public static float txRange = 5;
	public static float sampleRate = 100;
	public static int pwmnum = 11;
	public static int probfreq = 300;
	public static int reserve = 0x00;
	
	public static String TAG = "ValueAnalyse";
	public static List<PointF> depthPointArray = new ArrayList<PointF>();
	public static List<FishValue> fishGroup = new ArrayList<FishValue>();
	public static float curDispRange = 5;;
	public int waterDeepStartIndex = 0;
	public int grassDeepStartIndex = 0;
	public int rowDataCount = 0;
	/**
	 * Sized to the 1000-sample limit enforced in setReceivedData: rowData holds the raw frame,
	 * aveValues the filter output and smoothValues the gainAdjust output.
	 */
	public  int[] rowData = new int[1000];
	public  int[] aveValues = new int[1000];
	public  int[] smoothValues = new int[1000];
	public  int[] smoothValues1 = new int[1000];
	/**
	 * Collects the values of non-marker packets until the next marker packet closes the frame.
	 */
	private List<Integer> onceDetectedData = new ArrayList<Integer>();

	/**
	 * peak_detect refills peakValueList on every call. lastFishValueList carries fish candidates
	 * between frames until they are confirmed or dropped.
	 */
	public List<FishValue> peakValueList = new ArrayList<FishValue>();
	public List<FishValue> fishPeakValueList = new ArrayList<FishValue>();
	public List<FishValue> floatValueList = new ArrayList<FishValue>();
	public List<FishValue> fishValueList = new ArrayList<FishValue>();
	public List<FishValue> lastFishValueList = new ArrayList<FishValue>();

	private boolean needSendFlag = false;
	private int needSendCount = 0;
	public float waterDeep = 0;
	
	/**
	 * Votes counted by autoAdjustTXrange; three votes in one direction change the range.
	 */
	private int needDownTxRange = 0;
	private int needUpTxRange = 0;
	/**
	 * Counts the calls smoothDeep accepts without limiting, before it starts limiting jumps.
	 */
	private int smoothCount = 0;
	
	public float send_deep;
	public float send_fish_deep;
	public int send_temperature;
	public int send_power;
	private SharedPreferences sp;
    private SharedPreferences sp_device ;
	private boolean isSmooth;
	
	public MainActivity mainActivity;
	 
	
	/**
	 * powerGroup collects 30 raw readings, powerInsertNumber is the next free slot, and powerLevel
	 * is the level last broadcast after it stabilised.
	 */
	private int  powerLevel = 0;
	private int  lastPowerLevel = -1;
	private int  powerInsertNumber ;
	private int[] powerGroup = new int[30];
	
    /**
     * A packet whose first ten values are all 0x55 is a marker. It closes the frame and carries
     * value 16 for pwmnum, a flag value at 17, the power reading at 18 and the temperature at 19,
     * so it must hold at least 20 values. Any other packet is only appended. Only frames of
     * exactly 200, 400, 600, 800 or 1000 samples are analysed.
     */
    public void setReceivedData(List<Integer> originalData) {
		MainActivity.dataTime = new Date().getTime();
		int labelCounts = 0;
        int i = 0;
				
		for (i = 0; i < 10; i++) {
			if (originalData.get(i) == 0x55) {
				labelCounts++;
			}
		}
		
		if (labelCounts != 10 ) {
			onceDetectedData.addAll(originalData);
			return;
		}
		// The marker's own values are not part of the frame; the frame is whatever was buffered
		// before it.
		setRowDataCount( onceDetectedData.size() );
		// A larger frame would overrun the 1000-slot arrays, so it is discarded whole.
		if (rowDataCount > 1000) {
			Log.e(TAG, "数据缓冲越界，清空 rowDataCount = " +rowDataCount);
			onceDetectedData.clear();
			return;
		} else {
			for(i = 0; i < rowDataCount ; i++){
				rowData[i] = onceDetectedData.get(i);
			}
		}
        sendTemperature(originalData.get(19));
		analysePower(originalData.get(18));

		// The frame size sets the range in initParamFromCountForBT, at 5 m per 200 samples.
		if (rowDataCount == 200 || rowDataCount == 400 || rowDataCount == 600 || rowDataCount == 800
				|| rowDataCount == 1000) {
			if (MainActivity.DEVICETYPE.equals("WIFIDEVICE")) {
				analyseData_WIFI(onceDetectedData);
				sendWaterInfo(1);
			} else {
		        // isOutOfWater clears the buffer itself, so returning here skips analysis without
		        // carrying samples into the next frame.
		        if(isOutOfWater(originalData.get(17))){return;}
				initParamFromCountForBT(rowDataCount,originalData.get(17),originalData.get(16));
				analyseData_BT(onceDetectedData);
				sendWaterInfo(0);
			}
		}
		// Clearing here makes the next frame start empty after every path that reaches this line.
		onceDetectedData.clear();
		return;
	}
    /**
     * Bit 0 of the flag value marks the device out of water. It counts only when the stored device
     * subtype is FFQ1-SE, and then an out-of-water broadcast replaces the frame's analysis.
     */
    private boolean isOutOfWater(int data17){
    	boolean b_ret = false;
		String devSubType = sp_device.getString("00002a24-0000-1000-8000-00805f9b34fb",null);
		if(((data17&0x01) == 0x01) && (devSubType != null) && devSubType.equals("FFQ1-SE")){
			Intent intent = new Intent();
			intent.setAction("minifisher.outofwater");
			MyApplication.context().sendBroadcast(intent);
			onceDetectedData.clear();
			b_ret =  true;
		}
		return b_ret;
    }
	public void setRowDataCount(int count) {
		rowDataCount = count;
	}

	/**
	 * Returns to start-up state, including the power start-up phase and a display range of 5.
	 * Smoothing state, range votes and lastFishValueList are left unchanged.
	 */
	public void resetValue() {
		onceDetectedData.clear();
		peakValueList.clear();
		fishPeakValueList.clear();
		fishValueList.clear();
		powerLevel = 0;
		powerInsertNumber =0;
		lastPowerLevel =-1;
		lastLastPowerLevel = -1;
		powerInsertNumber = 0;
		depthPointArray.clear();
		fishGroup.clear();
		curDispRange = 5;
		for(int i = 0;i< 30 ;i++){
			powerGroup[i]=0;
		}
	}
	/**
	 * Averages power over 30 calls and broadcasts a new level only when three consecutive averages
	 * agree and differ from the current level. Example: with level 2, averages 3, 3, 3 broadcast 3
	 * on the third average; averages 3, 4, 3 broadcast nothing.
	 */
	void analysePower(int powerValue){
		powerGroup[powerInsertNumber] = powerValue;
		powerInsertNumber++;
		if(powerInsertNumber == 30){
			powerInsertNumber = 0;
			int power_temp = 0 ;
			for(int i=0;i<30;i++){
				power_temp +=powerGroup[i];
			}
			double powerAvg = power_temp*1.0 / 30;
			
			BigDecimal   b  =   new BigDecimal(powerAvg);
			// Rounds half up: a sum of 105 gives 3.5, which becomes level 4.
			int powerNow = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			
			if(powerNow != powerLevel &&powerNow == lastLastPowerLevel && powerNow == lastPowerLevel){
				powerLevel = powerNow;
				sendPower(powerLevel);
			}
			lastLastPowerLevel = lastPowerLevel;
			lastPowerLevel = powerNow;
			send_power = powerNow;
		}		
		// Start-up phase: while lastLastPowerLevel is -1, each raw reading is broadcast and
		// shifted into the history. Because lastPowerLevel also starts at -1, this happens for the
		// first two readings, which then seed the agreement test.
		if(lastLastPowerLevel == -1){
			sendPower(powerValue);
			lastLastPowerLevel  = lastPowerLevel ;
			lastPowerLevel = powerValue;
		}
	}
	
	
	/**
	 * Writes a trailing moving average into aveValues: each average covers MINDEEPFILTER samples,
	 * the current one and those before it, with integer division. The first MINDEEPFILTER samples
	 * are copied unaveraged, and values may hold at most 1000 entries.
	 */
	public void filter(List<Integer> values, int type) {
		int count = values.size();
		int tmp;
		if (type == 0) {
			for (int i = 0; i < count; i++) {
				if (i < MINDEEPFILTER) {
					aveValues[i] = values.get(i);
				} else {
					tmp = 0;
					for (int j = 0; j < MINDEEPFILTER; j++) {
						tmp += values.get(i - j);
					}
					
					// Type 0 also zeroes averages below a threshold that shrinks linearly along
					// the frame, so weak echoes are suppressed harder near the start. Example:
					// threshold 50, 200 samples and index 100 give 25, so an average of 20 becomes
					// 0.
					double tmpThreshold = MINDEEPFILTERTHRESHOLD * (1 - i / (double) count);
					if (tmp / MINDEEPFILTER < tmpThreshold) {
						aveValues[i] = 0;
					} else {
						aveValues[i] = tmp / MINDEEPFILTER;
					}
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				if (i < MINDEEPFILTER) {
					aveValues[i] = values.get(i);
				} else {
					tmp = 0;
					for (int j = 0; j < MINDEEPFILTER; j++) {
						tmp += values.get(i - j);
					}
					
					aveValues[i] = tmp / MINDEEPFILTER;
				}
			}
		}
	}

	/**
	 * Scans values[1..count-1] and stores each echo in peakValueList, which it clears first, with
	 * its start, length, maximum and index of the maximum. Only peaks longer than MINWAVELENGTH
	 * are kept. diff overwrites the static MINIPEAKDOWNPERSENT.
	 */
	public void peak_detect(int[] values, int count, float diff) {
		int start = 0;
		int maxFishValue = 0;
		int maxFishValueIndex = 0;
		boolean isUseful = false;
		MINIPEAKDOWNPERSENT = diff;
		FishValue peakValue;
		peakValueList.clear();
		for (int i = 1; i < count; i++) {
			if (!isUseful) {
				// A peak opens when the value rises above MINWAVEVALUE. Within the first ten
				// samples, any value above MINWAVEVALUE opens one, so a signal that is already
				// high at the start still counts.
				if ((values[i] > MINWAVEVALUE && values[i] > values[i - 1] && i > 10 && i < count -1) || (values[i] > MINWAVEVALUE && i <= 10)) {
					start = i;
					maxFishValue = values[i];
					maxFishValueIndex = i;
					isUseful = true;
				}
			} else {
				if (values[i] > maxFishValue) {
					maxFishValue = values[i];
					maxFishValueIndex = i;
				}
				// A peak closes when the value drops below MINWAVEVALUE, at the last sample, or
				// when it rises again after falling under diff times the maximum. Example: with
				// maximum 40 and diff 0.5, a value of 18 rising from 15 closes the peak, and the
				// next rise can open a new one.
				if (values[i] < MINWAVEVALUE || i == count - 1   || (values[i] < maxFishValue * MINIPEAKDOWNPERSENT && values[i] > values[i - 1])) {
					peakValue = new FishValue();
					peakValue.start = start;
					peakValue.length = i - start;
					peakValue.maxValue = maxFishValue;
					peakValue.maxValueIndex = maxFishValueIndex;
					if (peakValue.length > MINWAVELENGTH) {
						peakValueList.add(peakValue);
					}
					isUseful = false;
				}
			}
		}
		return;
	}

	/**
	 * Chooses as bottom the peak longer than MINWATERLENGTH with the largest length times maximum.
	 * Example: a 20-long peak of 30 (600) beats a 16-long peak of 35 (560). Returns its start
	 * index or -1, and casts a range vote on every call.
	 */
	int analyseDeep_BT(List<FishValue> peakValueList) {
		int tmpMax = 0;
		int tmpMaxIndex = 0;
		int tmpLen = 0;
		FishValue deepValue;
		float tmpDeep;
		for (int j = 0; j < peakValueList.size(); j++) {
			deepValue = peakValueList.get(j);
			if (deepValue.length * deepValue.maxValue > tmpMax * tmpLen && deepValue.length > MINWATERLENGTH) {
				tmpMax = deepValue.maxValue;
				tmpMaxIndex = deepValue.start;
				tmpLen = deepValue.length;
			}
		}
		
		tmpDeep = tmpLen == 0 ? 0 : getDeep(tmpMaxIndex); // 0 tells autoAdjustTXrange no bottom was found
		autoAdjustTXrange(0, tmpDeep, txRange);
		if (tmpLen == 0) {
			Log.e(TAG, "没找到底");
			tmpMaxIndex = -1;
		}
		return tmpMaxIndex;				
	}

	/**
	 * Takes the first peak in sample order that is longer than MINWATERLENGTH. It returns that
	 * start only if it is above MINWATERVALUE. When no such peak exists, the index stays 0, falls
	 * under that limit, and the method returns -1 and resets deepChangeCount.
	 */
	int analyseDeep_WIFI(List<FishValue> peakValueList) {
		int tmpMax = 0;
		int tmpMaxIndex = 0;
		int tmpLen = 0;
		FishValue deepValue;
		int j;
		for (j = 0; j < peakValueList.size(); j++) {
			deepValue = peakValueList.get(j);
			if (deepValue.length > MINWATERLENGTH) {
				tmpMax = deepValue.maxValue;
				tmpMaxIndex = deepValue.start;
				tmpLen = deepValue.length;
				break;
			}
		}
		if (tmpLen == 0) {
			for (j = 0; j < peakValueList.size(); j++) {
				deepValue = peakValueList.get(j);
				if (deepValue.length * deepValue.maxValue > tmpMax * tmpLen && deepValue.length > MINWATERLENGTH) {
					tmpMax = deepValue.maxValue;
					tmpMaxIndex = deepValue.start;
					tmpLen = deepValue.length;
				}
			}
		}
		
		if (tmpLen == 0) {
			Log.e(TAG, "没找到底");
		}
		
		waterDeepStartIndex = tmpMaxIndex;
		if (waterDeepStartIndex > MINWATERVALUE) {
			return waterDeepStartIndex;
		} else {
			deepChangeCount = 0;
			return -1;
		}
	}

	public void analyseGrass_WIFI(int waterDeepIndex) {
		boolean isGrassExist = false;
		int tmpMin = aveValues[waterDeepIndex];
		if (!isSmooth) {
			for (int i = waterDeepIndex; i > 10; i--) {
				if (!isGrassExist) {
					if (aveValues[i] < MINGRASSVALUE) {
						return;
					}
					if (aveValues[i] < tmpMin) {
						tmpMin = aveValues[i];
					}
					if (aveValues[i] < aveValues[i - 1]) {
						isGrassExist = true;
					}
				} else {
					if (aveValues[i] < MINGRASSVALUE) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Copies into floatValueList, for isInFloat, each current peak with a maximum of at least 2, a
	 * length above MINIFISHLENGTH and a start after sample 10.
	 */
	public void analyseFloat_WIFI(int waterDeepindex) {
		floatValueList.clear();
		int tmpFloatCount = peakValueList.size();
		int j = 0;
		FishValue floatValue;
		if (tmpFloatCount == 0) {
			return;
		} else {
			for (j = 0; j < tmpFloatCount; j++) {
				floatValue = peakValueList.get(j);

				if (floatValue.maxValue >= 2 && floatValue.length > MINIFISHLENGTH && floatValue.start > 10) {
					floatValueList.add(floatValue);
				}
			}
		}
		return;
	}
    //smooth the distance
	
	private int smoothDeep(int waterDeepListIndex1, int waterDeepListIndex2) {
		// Merges the two BT bottom estimates: index1 from the clipped pass and index2 from the
		// floor-subtracted pass. If only one is valid, that one is used. If both are valid and
		// differ by more than 5 samples, index2 wins; otherwise index1 does.
		isSmooth = false;
		int tmpDeepIndex;
		int minAllowDiff = 4;
		if (waterDeepListIndex1 < 0 && waterDeepListIndex2 < 0) {
			tmpDeepIndex = -1;
		} else if (waterDeepListIndex1 < 0 && waterDeepListIndex2 > 0) {
			Log.e(TAG, "当前选用下截底 ，上截未找到底，上 = " + waterDeepListIndex1 + "下 = " + waterDeepListIndex2);
			tmpDeepIndex = waterDeepListIndex2;
		} else if (waterDeepListIndex1 > 0 && waterDeepListIndex2 < 0) {
			Log.e(TAG, "当前选用上截底 ，下截未找到底，上 = " + waterDeepListIndex1 + "下 = " + waterDeepListIndex2);
			tmpDeepIndex = waterDeepListIndex1;
		} else {
			int deepDiff = Math.abs(waterDeepListIndex1 - waterDeepListIndex2);
			if (deepDiff > 5) {
				tmpDeepIndex = waterDeepListIndex2;
				Log.e(TAG, "当前选用下截底 ，上 = " + waterDeepListIndex1 + " 下 = " + waterDeepListIndex2);
			} else {
				tmpDeepIndex = waterDeepListIndex1;
				Log.e(TAG, "当前选用上截底 ，上 = " + waterDeepListIndex1 + " 下 = " + waterDeepListIndex2);
			}
		}

		int ret = tmpDeepIndex;

		// After two initial calls, a move of more than minAllowDiff is limited to 4 samples per
		// call for six calls, and then the new index is accepted outright. Example: a move from
		// 100 to 140 returns 104, 108, 112, 116, 120, 124, then 140. isSmooth marks a limited
		// result. A -1 is limited the same way, so a lost bottom ramps down gradually.
		if (smoothCount < 2) {
			smoothCount++;
			lastDeepIndex = tmpDeepIndex;
		} else {
			if (Math.abs(tmpDeepIndex - lastDeepIndex) > minAllowDiff) {
				if (deepChangeCount > 5) {
					deepChangeCount = 0;
					lastDeepIndex = tmpDeepIndex;
				} else {
					if (tmpDeepIndex - lastDeepIndex > 0) {
						lastDeepIndex = lastDeepIndex + minAllowDiff;
					} else {
						lastDeepIndex = lastDeepIndex - minAllowDiff;
					}
					ret = lastDeepIndex;
					isSmooth = true;
					deepChangeCount++;
				}
			} else {
				lastDeepIndex = tmpDeepIndex;
				deepChangeCount = 0;
			}
		}
		Log.e(TAG, "平滑 = " + ret);
		return ret;
	}

	// 非方向性探头鱼探
	void analyseFish_BT(int[] value, int waterDeepListIndex) {
		// Tracks fish across frames. A peak counts only if the averaged value at its maximum is at
		// least 0.6 of the raw maximum, which rejects echoes narrower than the filter window.
		peak_detect(value, waterDeepListIndex, 0.3f);
		fishPeakValueList.clear();
		int i, j;
		boolean isRepeated;
		FishValue fishValue;

		for (i = 0; i < peakValueList.size(); i++) {
			fishValue = peakValueList.get(i);
			float tmpDiff = (float) aveValues[fishValue.maxValueIndex] / fishValue.maxValue;
			if (!(tmpDiff < 0.6)) {
				fishPeakValueList.add(fishValue);
			}
		}

		// Matches each tracked candidate to at most one current peak whose start lies within
		// MINIFISHDIFF. A matched peak is removed, so it can neither match a second candidate nor
		// be added again as new. A match calls setCount(1), no match calls setCount(-1).
		for (i = 0; i < lastFishValueList.size(); i++) {
			isRepeated = false;
			fishValue = lastFishValueList.get(i);
			for (j = 0; j < fishPeakValueList.size() && !isRepeated; j++) {
				float tmpDiff = Math.abs(fishValue.start - fishPeakValueList.get(j).start);
				if (tmpDiff < MINIFISHDIFF) {
					lastFishValueList.get(i).setCount(1);
					fishPeakValueList.remove(j);
					isRepeated = true;
					break;
				}
			}
			if (!isRepeated) {
				lastFishValueList.get(i).setCount(-1);
			}
		}

		// Peaks left unmatched become new candidates.
		for (i = 0; i < fishPeakValueList.size(); i++) {
			lastFishValueList.add(fishPeakValueList.get(i));
		}

		float tmpDeep;
		fishValueList.clear();
		// A candidate with fishCount 4 is reported with its depth rounded to 0.1 m and a size
		// class and then leaves tracking; one with fishCount 2 leaves without a report.
		for (i = 0; i < lastFishValueList.size(); i++) {
			fishValue = lastFishValueList.get(i);
			if (fishValue.fishCount == 4) {
                tmpDeep = (float) (int) (getDeep(fishValue.start)
						* 10 + 0.5f) / 10;
				fishValue.setFishDeep(tmpDeep);
				fishValue.type = getFishType(fishValue.maxValue, fishValue.maxValueIndex);
				fishValueList.add(fishValue);
				lastFishValueList.remove(i);
				sendWarnInfo(0, fishValue.type);
				i = 0;
			} else if (fishValue.fishCount == 2) {
				lastFishValueList.remove(i);
				i = 0;
			}
		}
		return;
	}

	/**
	 * Uses the same tracking as analyseFish_BT, but it filters peakValueList in place with a 0.4
	 * ratio, stepping i back after each removal so the following entry is still checked.
	 */
	void analyseFish_WIFI(int[] value, int waterDeepListIndex) {
		peak_detect(value, waterDeepListIndex, 0.7f);
		fishPeakValueList.clear();
		int i, j;

		boolean isRepeated;
		FishValue fishValue;
		for (i = 0; i < peakValueList.size(); i++) {
			fishValue = peakValueList.get(i);
			float tmpDiff = (float) aveValues[fishValue.maxValueIndex] / fishValue.maxValue;
			if (tmpDiff < 0.4) {
				peakValueList.remove(i);
				i--;
			}
		}
		
		for (i = 0; i < lastFishValueList.size(); i++) {
			isRepeated = false;
			fishValue = lastFishValueList.get(i);
			for (j = 0; j < peakValueList.size() && !isRepeated; j++) {
				float tmpDiff = Math.abs(fishValue.start - peakValueList
						.get(j).start);
				if (tmpDiff < MINIFISHDIFF) {
					lastFishValueList.get(i).setCount(1);
					peakValueList.remove(j);
					isRepeated = true;
					break;
				}
			}
			if (!isRepeated) {
				lastFishValueList.get(i).setCount(-1);
			}
		}

		for (i = 0; i < peakValueList.size(); i++) {
			lastFishValueList.add(peakValueList.get(i));
		}

		float tmpDeep;
		fishValueList.clear();
		for (i = 0; i < lastFishValueList.size(); i++) {
			fishValue = lastFishValueList.get(i);
			if (fishValue.fishCount == 4) {
				tmpDeep = (float) (int) (getDeep(fishValue.start)
						* 10 + 0.5f) / 10;
				fishValue.setFishDeep(tmpDeep);

				fishValue.type = getFishType(fishValue.maxValue, fishValue.maxValueIndex);
				fishValueList.add(fishValue);
				lastFishValueList.remove(i--);
				sendWarnInfo(0, fishValue.type);
				Log.e(TAG, "Find a fish，len = " +fishValue.length +"Max = "+fishValue.maxValue + "deep = " + fishValue.fishDeep);
			} else if (fishValue.fishCount == 2) {
				lastFishValueList.remove(i--);
			}
		}
		return;
	}

	/**
	 * True if the fish's maximum index or its end sample lies inside any range in floatValueList,
	 * bounds included. Example: with a float covering 50 to 70, a fish whose maximum is at 65
	 * overlaps even if it starts at 40.
	 */
	boolean isInFloat(FishValue fishValue) {
		int i;
		int floatStart, floatend, fishStart, fishEnd;
		boolean ret = false;
		FishValue floatValue;
		for (i = 0; i < floatValueList.size(); i++) {
			floatValue = floatValueList.get(i);

			floatStart = floatValue.start;
			floatend = floatValue.start + floatValue.length;
			fishStart = fishValue.maxValueIndex;
			fishEnd = fishValue.start + fishValue.length;

			if ((fishStart >= floatStart && fishStart <= floatend)
					|| (fishEnd >= floatStart && fishEnd <= floatend))
				ret = true;
		}

		return ret;
	}
    /**
     * Detects fish within one frame, without tracking. Peaks whose averaged-to-raw ratio at the
     * maximum is below 0.5 are removed. Each remaining peak with a maximum above MINIFISHVALUE, a
     * length above MINIFISHLENGTH, a depth above 0.6 m and no float overlap becomes a fish and
     * sends a warning.
     */
    void analyseFish_BT_Dir(int[] value, int waterDeepListIndex) {
		peak_detect(value, waterDeepListIndex, 0.7f);
		int i;
		FishValue fishValue;
		
	refind:	for (i = 0; i < peakValueList.size(); i++) {
			fishValue = peakValueList.get(i);
			float tmpDiff = (float) aveValues[fishValue.maxValueIndex] / fishValue.maxValue;
			
			if (tmpDiff < 0.5) {
				peakValueList.remove(i);
				i =0 ;
				continue refind;
			}
		}
	
		
		float tmpDeep;
		fishValueList.clear();
		for(i=0;i<peakValueList.size();i++){
			fishValue = peakValueList.get(i);
			tmpDeep = getDeep(fishValue.start);
			fishValue.setFishDeep(tmpDeep);
			fishValue.type = getFishType(fishValue.maxValue, fishValue.maxValueIndex);

			if(fishValue.maxValue > MINIFISHVALUE && fishValue.length > MINIFISHLENGTH && fishValue.fishDeep > 0.6){
				if(!isInFloat(fishValue)){
					fishValueList.add(0,fishValue);
					sendWarnInfo(0, fishValue.type);
				}else{
					Log.e(TAG, "假鱼，丢掉不显示" );
				}				
			}
			// Fish are inserted at the front in order of increasing start, so removing index 5
			// keeps the five deepest; a warning was already sent for the removed one.
			if(fishValueList.size() > 5){
				fishValueList.remove(5);
			}
		}		
		Log.e(TAG,"peak = " + peakValueList.size()+"  fish = " + fishValueList.size());
		return;
	}
	
	/**
	 * Size class 1, 2 or 3 from the peak maximum, against limits that fall with the index.
	 * Example: at index 240 the limits are 30 and 15, so a maximum above 30 gives 3, below 15
	 * gives 1, and anything else gives 2.
	 */
	public int getFishType(int maxVale,int index){
		int ret =2;
		float bigValue = 50 - index /12.0f;
		float smallValue = 25 -  index /24.0f;;
		
		if(maxVale > bigValue){
			ret = 3;
		}else if(maxVale < smallValue){
			ret = 1;
		}
		return ret;
		
	}
	/**
	 * Votes on the depth-to-range ratio: no bottom or a ratio above 0.8 votes up, a ratio below
	 * 0.2 votes down, and each vote clears the opposite count. Ratios in between leave both counts
	 * alone, so votes need not be consecutive. Example: 1.5 m in a 10 m range is 0.15, a down
	 * vote.
	 */
	void autoAdjustTXrange(int devType, float deep, float txRange) {
		if (!MainActivity.autoChangelevel) {
			Log.e(TAG, "手动量程 ,not need autoAdjustTXrange");
			return;
		}

		if (deep == 0) {
			needDownTxRange = 0;
			needUpTxRange++;
			Log.e(TAG, "未找到底，需加大量程 waterDeep = " + deep + "needUpTxRange ="
					+ needUpTxRange);
		} else if (deep / txRange < 0.2f) {
			needDownTxRange++;
			needUpTxRange = 0;
		} else if (deep / txRange > 0.8f) {
			needUpTxRange++;
			needDownTxRange = 0;
		}

		// Three votes call BodyWeightManager within limits: up only below 15 for devType 0 or
		// below 50 for devType 1, down only above 5. Both counts are cleared even when a limit
		// blocks the change.
		if (needUpTxRange >= 3) {
			if ((devType == 0 && txRange < 15) || (devType == 1 && txRange < 50)) {
				BodyWeightManager.changeTxRange(devType, true);
				Log.e(TAG, "自动量程 加 + 当前 =" + txRange + " m");
			}
			needDownTxRange = 0;
			needUpTxRange = 0;
		} else if (needDownTxRange >= 3) {
			if (txRange > 5) {
				BodyWeightManager.changeTxRange(devType, false);
				Log.e(TAG, "自动量程 减 — 当前 =" + txRange + " m");
			}
			needDownTxRange = 0;
			needUpTxRange = 0;
		}
	}

	/**
	 * Writes into smoothValues. Type 0 clips values at gain, so long echoes outweigh short strong
	 * ones in analyseDeep_BT. Type 1 subtracts gain and floors at 0, so only strong echoes remain.
	 * Example with gain 20: 35 becomes 20 or 15, and 12 stays 12 or becomes 0.
	 */
	void gainAdjust(int[] values, int count, int gain, int type) {
		if (type == 0) {
			for (int j = 0; j < count; j++) {
				if (values[j] > gain) {
					smoothValues[j] = gain;
				} else {
					smoothValues[j] = values[j];
				}
			}
		} else {
			for (int j = 0; j < count; j++) {
				if (values[j] > gain) {
					smoothValues[j] = (values[j] - gain);
				} else {
					smoothValues[j] = 0;
				}
			}
		}

	}

	/**
	 * Largest raw value, or 0 for an empty list; both gain levels in analyseData_BT derive from
	 * it.
	 */
	int getRowDataMax(List<Integer> values) {
		int i;
		int tmpMax = 0;
		for (i = 0; i < values.size(); i++) {
			if (values.get(i) > tmpMax) {
				tmpMax = values.get(i);
			}
		}
		return tmpMax;
	}
	/**
	 * The order is fixed because each step overwrites the shared buffers. Two bottom searches run
	 * on the same averaged data, one clipped at 70% of the raw maximum and one with 20%
	 * subtracted, and smoothDeep merges them. A thresholded 15-sample filter follows, then
	 * suspended echoes above the bottom, then fish on the raw frame.
	 */
	void analyseData_BT(List<Integer> values) {
		int gainValue = 0;
		int count = values.size();
		waterDeep = 0;
		fishValueList.clear();
		peakValueList.clear();
		isSmooth = false;
		int waterDeepListIndex1, waterDeepListIndex2;
		int tmpMax = getRowDataMax(values);
		filter(values, 1);
		//上截鱼探	
		gainValue = (int) (tmpMax * 0.7f);
		gainAdjust(aveValues, count, gainValue, 0);
		peak_detect(smoothValues, count, 0.5f);
		waterDeepListIndex1 = analyseDeep_BT(peakValueList);
		//下截鱼探
		peakValueList.clear();
		gainValue = (int) (tmpMax * 0.2f);
		gainAdjust(aveValues, count, gainValue, 1);
		peak_detect(smoothValues, count, 0.5f);
		// Each analyseDeep_BT call also votes in autoAdjustTXrange, so one frame casts two votes.
		waterDeepListIndex2 = analyseDeep_BT(peakValueList);
		// 取得水深，平滑跳动，去除较大跳动突兀值
		waterDeepStartIndex = smoothDeep(waterDeepListIndex1, waterDeepListIndex2);
		//长草鱼探
		MINDEEPFILTER = 15;
		// MINDEEPFILTER stays 15 until initParamFromCountForBT resets it on the next BT frame.
		// Peaks are searched only up to the bottom, so a -1 bottom leaves peakValueList empty.
		filter(values, 0);
		peak_detect(aveValues, waterDeepStartIndex, 0.5f);
		grassDeepStartIndex = analyseGrass_BT(waterDeepStartIndex);
		
		if (waterDeepStartIndex > 0) {
			waterDeep = getDeep(waterDeepStartIndex);
			// The ratio test in fish detection reads aveValues from the 15-sample filter, and the
			// float test reads what analyseGrass_BT just stored.
			analyseFish_BT_Dir(rowData, waterDeepStartIndex);
		}
		
		Log.e(TAG, "ii= " + waterDeepStartIndex + " count= " + count);
	}

	/**
	 * Walks peaks in start order and stops at the first one reaching the bottom index. Earlier
	 * peaks longer than column 7 and higher than column 6 of the sensitivity row are kept as
	 * floats, and their count is returned.
	 */
	int analyseGrass_BT(int waterDeepIndex){
		int j;
		FishValue floatValue;
		floatValueList.clear();
		for(j=0;j< peakValueList.size();j++){
			floatValue = peakValueList.get(j);
			if( floatValue.start + floatValue.length >= waterDeepIndex){
				break;
			}else{
				if(floatValue.length > algParamArrayBT[MainActivity.sensitiveNum][7] && floatValue.maxValue >algParamArrayBT[MainActivity.sensitiveNum][6]){
                   Log.e(TAG, "发现 悬浮物 ,max = " + floatValue.maxValue + " 起于 = " + floatValue.start
						+ " 终于 = " + (floatValue.start + floatValue.length) );
				   floatValueList.add(floatValue);
				}
			}
		}
		return floatValueList.size();
	}
	
	/**
	 * Finds the bottom from the thresholded filter, then floats and fish from peaks of the plain
	 * average up to the bottom. The single range vote uses waterDeep, which is still 0 when no
	 * bottom was found and so votes up.
	 */
	void analyseData_WIFI(List<Integer> values) {
		int count = values.size();
		int waterDeepListIndex;
		waterDeep = 0;
		filter(values, 0);
		peak_detect(aveValues, count, 0.7f);
		waterDeepListIndex = analyseDeep_WIFI(peakValueList);
		if (waterDeepListIndex > -1) {
			waterDeep = getDeep(waterDeepListIndex);
			analyseGrass_WIFI(waterDeepListIndex);
			filter(values, 1);
			peak_detect(aveValues, waterDeepListIndex, 0.7f);
			analyseFloat_WIFI(waterDeepListIndex); 
			analyseFish_WIFI(rowData, waterDeepListIndex);
			Log.e(TAG, "deep = " + waterDeep);
		} else {
			Log.e(TAG, "Can't find deep " + " count = " + count + " waterDeep = " + waterDeep);
		}
		autoAdjustTXrange(1, waterDeep, txRange);
		return;
	}

	/**
	 * Combines two bytes as an unsigned little-endian 16-bit value: 0x34 and 0x12 give 0x1234,
	 * which is 4660.
	 */
	public int byteToInt(byte iOctet, byte iOctetX) {
		int s0 = (iOctet & 0xFF);
		int s1 = (iOctetX & 0xFF);
		s1 <<= 8;
		return (s0 | s1);
	}
    /**
     * Sets the range to 5 m per 200 samples, with integer division, so 1000 samples give 25 m.
     * sampleRate is fixed at 25, and the sensitivity row refills the thresholds. pnum and the
     * frequency bits apply only to an FFQ1-SE device with a nonzero pnum; otherwise pwmnum is 28
     * and the frequency code is 1.
     */
    void initParamFromCountForBT(int pointNum,int freq,int pnum){
    	int freqCode ;
		String devSubType = sp_device.getString("00002a24-0000-1000-8000-00805f9b34fb",null);
		
    	txRange = (pointNum/200 ) * 5;

    	sampleRate = 25;
    	pwmnum = pnum ;
		if(pwmnum == 0  || (devSubType == null) || (!devSubType.equals("FFQ1-SE")) ){
			pwmnum = 28 ;
			freqCode = 1;
		}else{
			// Bits 1 and 2 of the flag value select the frequency code; bit 0 is the out-of-water
			// flag read by isOutOfWater.
			freqCode = (freq >> 1) & 0x03;
		}
		
    	switch(freqCode){
    	case 0:
    		probfreq = (txRange == 5.0f)?290:115;
    		break;
    	case 1: //115Khz
    		probfreq = 115;
    		break;
    	case 2://290Khz
    		probfreq = 290;
    		break;
    	default: 
    		probfreq = 115;
    		break;
    	}
    	
    	MINDEEPFILTER = algParamArrayBT[MainActivity.sensitiveNum][0];
    	MINDEEPFILTERTHRESHOLD = algParamArrayBT[MainActivity.sensitiveNum][1];
    	MINWAVEVALUE = algParamArrayBT[MainActivity.sensitiveNum][2];
    	MINWAVELENGTH = algParamArrayBT[MainActivity.sensitiveNum][3];
    	MINIPEAKDOWNPERSENT = 0.7f;//float类型
    	
    	// Grows with pwmnum and shrinks with probfreq: 28 × 25 / 115 × 2 is about 12.2, truncated
    	// to 12, while at 290 the result is 4.
    	MINWATERLENGTH = (int) (pwmnum *((sampleRate /probfreq) ) * 2) ;
    	MINWATERVALUE = 15;
    	MINIFISHVALUE = algParamArrayBT[MainActivity.sensitiveNum][4];
    	MINIFISHLENGTH = algParamArrayBT[MainActivity.sensitiveNum][5];
    	MINIFISHDIFF = 10;
    	
    	
    }
	/**
	 * Sample time is the index times 1/(sampleRate·1000) plus 1.7e-6. A delay of
	 * pwmnum/(probfreq·1000) plus 50e-6 is added, and the sum is scaled by 1450/2 and rounded to
	 * 0.1. Example with 25, 115 and 28: index 100 gives about 4.4635e-3, then 3.236, returned as
	 * 3.2.
	 */
	float getDeep(int pointNum) {
		float perPointTime =  1.0f / (sampleRate * 1000) + 1.7e-6f;
		float pwmDelayTime = 1.0f / (probfreq * 1000) * pwmnum + 50e-6f;
		float deep = 1450 * (pointNum * perPointTime + pwmDelayTime) / 2;
		
		int tmp = (int) (deep * 10 + 0.5f);

		return (float) tmp / 10;
	}

	void sendTemperature(int newTemperature) {
	// Readings of 60 or more are not broadcast.
	if(	newTemperature<60	)
		{ Intent intent = new Intent();
		intent.setAction("minifisher.gettemper");
		intent.putExtra("temper", newTemperature);
		MyApplication.context().sendBroadcast(intent);
		}
	}
	void sendPower(int powerValue){
		Intent intent = new Intent();
		intent.setAction("minifisher.getpower");
		intent.putExtra("power", powerValue);
		MyApplication.context().sendBroadcast(intent);
	}
	
	/**
	 * Reads the alert settings on each call, each defaulting to true. Type 0 broadcasts only when
	 * fish alerts are on and the switch for fishType 1, 2 or 3 is on. Type 1 needs only the water
	 * alert. Any other combination sends nothing. The intent also carries the current waterDeep.
	 */
	void sendWarnInfo(int type, int fishType) {
		Intent intent = new Intent();
		intent.setAction("minifisher.getwarninfo");
		intent.putExtra("warnType", type);
		intent.putExtra("waterdeep", waterDeep);
		intent.putExtra("fishType", fishType);
		sp =  MyApplication.context().getSharedPreferences("setting",Activity.MODE_PRIVATE);
		boolean fishAlert=sp.getBoolean("fishAlert",true);
		boolean waterAlert=sp.getBoolean("waterAlert",true);
		boolean littlefishAlert=sp.getBoolean("littlefish_alert_select",true);
		boolean normalfishAlert=sp.getBoolean("normalfish_alert_select",true);
		boolean bigfishAlert=sp.getBoolean("bigfish_alert_select",true);
		
		if(type == 0 && (fishAlert)){
			if((fishType == 1 && littlefishAlert)|| (fishType == 2 && normalfishAlert)|| (fishType == 3 && bigfishAlert)){
				MyApplication.context().sendBroadcast(intent);
			}
		}else if(type == 1&& (waterAlert)){
           MyApplication.context().sendBroadcast(intent);
		}
		return;
	}

	/**
	 * devType 0 broadcasts on each analysed frame. devType 1 broadcasts on each frame unless
	 * MainActivity.viewpagerNum is 0, in which case only every seventh call broadcasts.
	 */
	void sendWaterInfo(int devType) {
		needSendFlag = true;

		if (devType == 0) {
			Intent intent = new Intent();
			intent.setAction("minifisher.getdeep");
			MyApplication.context().sendBroadcast(intent);
		} else {
			if (MainActivity.viewpagerNum == 0) {
				needSendCount++;
				if (needSendCount == 7) {
					Intent intent = new Intent();
					intent.setAction("minifisher.getdeep");
					MyApplication.context().sendBroadcast(intent);
					needSendCount = 0;
				}
			} else {
				Intent intent = new Intent();
				intent.setAction("minifisher.getdeep");
				MyApplication.context().sendBroadcast(intent);
			}
		}
	}

	public int get_send_power(){
		return send_power;
	}
	
	public int get_send_temperature(){
		return send_temperature;
	}
	
	public float get_send_deep() {
		return send_deep;
	}

	public float get_send_fish_deep() {
		return send_fish_deep;
	}
	
	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
}
