// Stand-in for the Baidu map SDK's BaiduMap: the overlays, centre and info window of one MapView,
// which draws them; marker taps go to the OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng center;
	InfoWindow infoWindow;
	OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		// With no centre set yet the map centres on its first marker.
		if (center == null)
			center = marker.options.position;
		mapView.refresh();
		return marker;
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
		mapView.refresh();
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		mapView.refresh();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}
}
