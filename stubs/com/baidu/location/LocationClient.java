// Stand-in for the Baidu location SDK's LocationClient: the device's position from Android's
// LocationManager (the newest last known fix of the enabled providers, else one fresh update),
// handed to the registered listeners on the main thread as a BDLocation. When the option asks for
// the address, the city comes from android.location.Geocoder (worker thread). Without location
// permission or an enabled provider no fix is delivered.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void requestLocation() {
		if (!started)
			return;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			List<String> providers = lm.getProviders(true);
			Location best = null;
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
			if (best != null) {
				deliver(best);
			} else if (!providers.isEmpty()) {
				lm.requestSingleUpdate(providers.get(0), new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						deliver(location);
					}
				}, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
	}

	private void deliver(final Location l) {
		final BDLocation location = new BDLocation(l.getLatitude(), l.getLongitude());
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (option.needAddress && Geocoder.isPresent()) {
					try {
						List<Address> list = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
						if (list != null && !list.isEmpty())
							location.city = list.get(0).getLocality();
					} catch (IOException e) {
						// city stays unknown
					}
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener listener : listeners)
							listener.onReceiveLocation(location);
					}
				});
			}
		}).start();
	}
}
