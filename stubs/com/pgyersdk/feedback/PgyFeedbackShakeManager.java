// Stand-in for the Pgyer SDK's PgyFeedbackShakeManager: while registered, shaking the device
// (accelerometer change faster than the threshold) opens the PgyFeedback dialog.
package com.pgyersdk.feedback;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class PgyFeedbackShakeManager {

	private static int threshold = 1000;
	private static SensorManager sensorManager;
	private static SensorEventListener listener;

	public static void setShakingThreshold(int value) {
		threshold = value;
	}

	public static void register(final Context context) {
		unregister();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
			return;
		listener = new SensorEventListener() {
			private long lastTime;
			private float lastSum;

			@Override
			public void onSensorChanged(SensorEvent event) {
				long now = System.currentTimeMillis();
				float sum = event.values[0] + event.values[1] + event.values[2];
				long dt = now - lastTime;
				if (lastTime != 0 && dt > 0 && Math.abs(sum - lastSum) / dt * 10000 > threshold) {
					lastTime = 0;
					PgyFeedback.getInstance().showDialog(context);
					return;
				}
				lastTime = now;
				lastSum = sum;
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public static void unregister() {
		if (listener != null)
			sensorManager.unregisterListener(listener);
		listener = null;
	}
}
