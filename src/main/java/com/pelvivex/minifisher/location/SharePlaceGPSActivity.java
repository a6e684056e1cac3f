/*
 * Lets the user choose a position and an address for a post. onCreate sets up the list and starts
 * a location request. Each fix is marked with showPoint and then reverse-geocoded, and that answer
 * refills names and points together and fills in the address field. latitude and longitude are the
 * shared state: showPoint writes them, whether from a fix or a list tap, and confirm reads them.
 * The MapView's lifecycle is passed on from the activity's own callbacks.
 */
package com.pelvivex.minifisher.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelvivex.minifisher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the place of a post. The current position is located and reverse-geocoded; its address
 * and the nearby places are listed, a tap on one takes its name and position, and the address
 * can be edited. The confirm button returns "latitude", "longitude" and "address" as strings.
 */
public class SharePlaceGPSActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private EditText et_address;
	/**
	 * The adapter is built on this very list, so clearing or adding here and then calling
	 * notifyDataSetChanged updates what the ListView shows.
	 */
	private List<String> names = new ArrayList<String>();
	private List<LatLng> points = new ArrayList<LatLng>(); // same order as names
	private ArrayAdapter<String> adapter;
	/**
	 * These stay empty until showPoint runs; confirm takes an empty latitude to mean no position
	 * has been chosen yet.
	 */
	private String latitude = "";
	private String longitude = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_place_gps);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		et_address = (EditText) findViewById(R.id.et_address);

		ListView lv_place = (ListView) findViewById(R.id.lv_place);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lv_place.setAdapter(adapter);
		lv_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap copies the place name into the address field and makes that place the
				// chosen point; the user can still edit the text before confirming.
				et_address.setText(names.get(position));
				showPoint(points.get(position));
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		LocationClient client = new LocationClient(this);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
					showPoint(ll);
					// Every fix runs reverse geocoding again, and its answer replaces the list and
					// overwrites any address the user has typed.
					reverseGeoCode(ll);
				}
			}

			@Override
			public void onConnectHotSpotMessage(String s, int i) {
			}
		});
		client.start();
		client.requestLocation();
	}

	/** Takes ll as the chosen position and marks it on the map. */
	private void showPoint(LatLng ll) {
		// Kept as strings because they are returned as string extras; "" + 30.25 gives "30.25".
		latitude = "" + ll.latitude;
		longitude = "" + ll.longitude;
		// Clearing first removes the previous marker, so only the chosen point is marked.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(ll)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.fishpointlocation2x)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
	}

	private void reverseGeoCode(final LatLng ll) {
		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// A missing or failed answer leaves the list and the address field as they were.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
				// The address itself comes first, then the nearby places.
				names.clear();
				points.clear();
				// Index 0 is the geocoded address at ll itself, and after it come the nearby
				// places, each with its own location at the same index in points.
				names.add(result.getAddress());
				points.add(ll);
				for (PoiInfo poi : result.getPoiList()) {
					names.add(poi.name);
					points.add(poi.location);
				}
				adapter.notifyDataSetChanged();
				et_address.setText(result.getAddress());
			}
		});
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView has to be told about resume, pause and destroy by its host activity; these three
		// overrides pass them on.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	private void confirm() {
		// Only latitude is checked, because showPoint always sets both values together.
		if (latitude.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.Select_location), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("latitude", latitude);
		data.putExtra("longitude", longitude);
		// This is whatever the field holds now: the geocoded address, a tapped place name or the
		// user's own text, which may be empty.
		data.putExtra("address", et_address.getText().toString());
		// Leaving through the back button calls finish without setResult, so the caller gets
		// RESULT_CANCELED and no extras.
		setResult(RESULT_OK, data);
		finish();
	}
}
