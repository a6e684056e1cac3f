/*
 * Obtains one device location, hands it to a caller-supplied callback, and caches it so later
 * requests answer at once. scan() asks the GPS and network providers for a single update each and
 * arms a one-minute Timer. A GPS fix cancels the timer and reports. Otherwise the timer task stops
 * both requests and falls back to the last known GPS location, then the network one. The
 * isScanning flag, shared by scan, the GPS listener and the timer task, keeps a second scan from
 * starting while one is pending.
 */
package com.pelvivex.minifisher.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LocationDetector {
	public final static String TAG= "LocationDetector";
	private LocationManager lm;
	/**
	 * One minute in milliseconds: 1 * 60 * 1000 = 60000.
	 */
	private static final int WAIT_TIME = 1 * 60 * 1000;

	private Context context;
	private OnGetLocationCallback callback;

	private static String provider = null;
	private Location location = null;
	private Location locationNetwork = null;

	Timer timer;
	private boolean gpsEnabled = false, networkEnabled = false;
	private boolean isScanning = false;

	public LocationDetector(Context context, OnGetLocationCallback callback) {
		this.context = context;
		this.callback = callback;
		lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Call on a thread with a Looper, since requestSingleUpdate with a null looper delivers
	 * listener callbacks on the calling thread.
	 */
	public void scan() {
		if (location != null) {
			Log.d(TAG, "Get location from cache");
			// Once a location is stored, every call returns it without a fresh search.
			callback.OnGetLocation(location);

		} else if (!isScanning) {
			isScanning = true;

			timer = new Timer();
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			networkEnabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (gpsEnabled || networkEnabled) {
				// 超时后停止监听，改用最后已知位置
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						lm.removeUpdates(locationListenerGPS);
						lm.removeUpdates(locationListenerNetwork);
						
						Log.d(TAG, "Trying to  get location from getLastKnownLocation");
						if (gpsEnabled){
							location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
						
						if (null == location && networkEnabled) {
							Log.d(TAG, "Get location from Network");
							location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						}

						isScanning = false;
						callback.OnGetLocation(location);
					}
				};
				timer.schedule(task, WAIT_TIME);

				Log.d(TAG, "Trying to get location from GPS and Network");
				// GPS
				if (gpsEnabled)
					lm.requestSingleUpdate(LocationManager.GPS_PROVIDER,
							locationListenerGPS, null);
				// Network
				if (networkEnabled)
					lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
							locationListenerNetwork, null);

			} else {
				// With no provider enabled, the settings screen opens and no callback is made. The scan
				// ends here, so a scan after a provider is enabled searches again.
				isScanning = false;
				// NEW_TASK allows starting it from a non-Activity context.
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {

					// The same intent, still flagged NEW_TASK, is retried with the general
					// settings screen when no activity handles the location settings action.
					intent.setAction(Settings.ACTION_SETTINGS);
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						ex.printStackTrace();
					}
				}
			}
		}

	}

	// 委托处理
	LocationListener locationListenerGPS = new LocationListener() {
		public void onLocationChanged(android.location.Location newlocation) {
			// Cancelling the timer first keeps the timeout task from reporting a second time.
			timer.cancel();

			location = newlocation;
			isScanning = false;
			Log.d(TAG, "Get location from GPS");
			// The pending network request is dropped because this GPS fix is the answer.
			lm.removeUpdates(locationListenerNetwork);
			callback.OnGetLocation(location);

		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(android.location.Location newlocation) {
			// Network fixes are kept only in this field, so with only the network provider on, the
			// caller hears from the timeout task after a minute.
			locationNetwork = newlocation;
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public interface OnGetLocationCallback {
		void OnGetLocation(Location location);
	}
}
