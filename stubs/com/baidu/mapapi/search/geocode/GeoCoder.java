// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding through android.location.Geocoder
// on a worker thread; the result is delivered on the main thread. With no Geocoder on the device, or
// no address found, the result carries an error and still the point asked about. The addresses
// found stand for the nearby places (PoiInfo).
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				result.location = option.location;
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				if (SDKInitializer.getContext() != null && Geocoder.isPresent()) {
					try {
						List<Address> list = new Geocoder(SDKInitializer.getContext()).getFromLocation(
								option.location.latitude, option.location.longitude, 5);
						if (list != null && !list.isEmpty()) {
							result.address = list.get(0).getAddressLine(0);
							for (Address a : list) {
								PoiInfo poi = new PoiInfo();
								poi.name = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
								poi.location = a.hasLatitude() && a.hasLongitude()
										? new LatLng(a.getLatitude(), a.getLongitude()) : option.location;
								result.poiList.add(poi);
							}
							result.error = SearchResult.ERRORNO.NO_ERROR;
						}
					} catch (IOException e) {
						result.error = SearchResult.ERRORNO.NETWORK_ERROR;
					}
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}).start();
		return true;
	}
}
