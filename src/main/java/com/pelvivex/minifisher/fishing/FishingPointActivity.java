/*
 * Shows a paged list of fishing points for one region, fetched from the CMS fishing-point
 * endpoint, and draws the same items as markers on a Baidu map that the right header button swaps
 * with the list. onCreate seeds the user's coordinates, city id and city name from the "setting"
 * preferences. onResume then requests page one, and the success callback replaces or extends data,
 * rebuilds every marker and moves the paging state on through onLoad. Tapping a list row or a
 * marker's info window opens WebDetailActivity with the point's detail URL, the current token and
 * both coordinate pairs. Choosing another city or a sort order restarts paging at page one.
 */
package com.pelvivex.minifisher.fishing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.BaseApi;
import com.pelvivex.minifisher.api.CMS;
import com.pelvivex.minifisher.data.Place;
import com.pelvivex.minifisher.dialog.WaitingDialog;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;
import com.pelvivex.minifisher.http.parser.ApiResultParser;
import com.pelvivex.minifisher.login.WebDetailActivity;
import com.pelvivex.minifisher.model.ListPager;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.ImageUtils;
import com.pelvivex.minifisher.widget.xlistview.XListView;
import com.pelvivex.minifisher.widget.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FishingPointActivity extends Activity {
	private TextView tvCity;
	private TextView tvSortHot;
	private TextView tvSortDistance;
	private ImageView btn_left, btn_right, img_right;
	FishingPointActivity instance = null;
	/**
	 * True while the list is visible; the right header button flips it after each swap between
	 * list and map.
	 */
	private Boolean isList = true;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Shared by the adapter, which reads this field on every call, and by the marker loops. The
	 * field is reassigned when page one arrives and appended to for later pages.
	 */
	ArrayList<Place> data = new ArrayList<Place>();
	/**
	 * Holds the markers currently on the map; it is always cleared together with mBaiduMap.clear()
	 * so it only lists the markers drawn from the current data.
	 */
	List<Marker> markerList = new ArrayList<Marker>();
	private TextView tv_left, tv_right, tv_title_header;
	private MyAdapter adapter;
	private XListView listView;
	/**
	 * Page number sent as PageIndex. Refresh, sorting and onResume set it to 1, and onLoad
	 * increments it when the server reports more items.
	 */
	private int currentPage = 1;
	/**
	 * Sent as "Sort": the hot button sets 1, the distance button sets 2, and 2 is the starting
	 * value.
	 */
	private int sort=2;
	/**
	 * Sent as RegionID; onCreate overwrites it from the preferences, using the same "115" when
	 * none is saved.
	 */
	private String cityId="115";
	private float density = 0;// 屏幕密度
	private LayoutInflater inflater;
	private SharedPreferences sp;
	/**
	 * Both coordinates are strings and stay null if the preferences hold none; they then go out as
	 * null Lng and Lat parameters.
	 */
	private String myLongitude;
	private String myLatitude;
	private String cityName;
	private boolean isToken = false;
	private WaitingDialog waitingDialog;
	private LocationClient mLocationClient;
	private BDLocationListener myListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fishing_point);
		waitingDialog = new WaitingDialog(FishingPointActivity.this,
				R.style.callDialogTheme);
		inflater = LayoutInflater.from(this);
		// With no logged-in token, a guest token is installed and isToken records that, so the
		// back button (btn_left or the back key) can clear it again on exit.
		if (MyUser.getToken() == null) {
			isToken = true;
			MyUser.setToken("YOUR_GUEST_TOKEN");
		}
		sp = this.getSharedPreferences("setting", MODE_PRIVATE);
		// The longitude is read under the key spelled "longtitude", so whatever writes it must use
		// the same spelling.
		myLongitude = sp.getString("longtitude", null);
		myLatitude = sp.getString("latitude", null);
		cityId = sp.getString("cityid", "115");
		cityName = sp.getString("cityName", null);
		// init wires up all views first; the waiting dialog shown next is dismissed by the success
		// callback of the fetch that onResume starts.
		init();
		instance = this;
		waitingDialog.show();
	}

	/**
	 * Each call builds a new LocationClient with its own MyLocationListener and asks for one
	 * location with an address. The fix arrives later through onReceiveLocation, so code that runs
	 * right after this call still sees the previous coordinates.
	 */
	private void getBaiduGPS() {
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocationClient = new LocationClient(this);
		myListener = new MyLocationListener();
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener); // 注册监听器
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	private void init() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns));
		// INVISIBLE rather than GONE, so the text keeps its space in the header.
		tv_left.setVisibility(View.INVISIBLE);
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources()
				.getString(R.string.fishing_point));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isToken)
					MyUser.setToken(null);
				finish();
			}
		});
		// Zoom buttons are hidden, and the density read below later scales the info window offset.
		mMapView = (MapView) findViewById(R.id.bmapViewPlace);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
		img_right = (ImageView) findViewById(R.id.img_right);
		// The icon shows the view a tap switches to: map_bg while the list is visible, list_icon
		// while the map is.
		img_right.setBackgroundResource(R.drawable.map_bg);
		img_right.setVisibility(View.VISIBLE);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Markers are rebuilt from the current data before the map is shown. Each pass
				// also centres the map on that point, so it ends centred on the last place; with
				// an empty list the map position is left unchanged.
				if (isList) {
					mBaiduMap.clear();
					markerList.clear();
					for(int i=0;i<data.size();i++) {
						Place place=data.get(i);
						LatLng point = new LatLng(place.getLat(), place.getLng());
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.setMapStatus(u);
						// The marker carries its place as strings; the marker click listener reads
						// them back and parses latitude and longitude with Double.parseDouble.
						Bundle bundle = new Bundle();
						bundle.putString("url", place.getDetailUrl());
						bundle.putString("id", place.getId() + "");
						bundle.putString("content", place.getName());
						bundle.putString("pic", place.getTopImageUrl());
						bundle.putString("latitude", place.getLat() + "");
						bundle.putString("longitude", place.getLng() + "");
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.fishpointlocation2x);
						OverlayOptions option = new MarkerOptions().position(
								point).icon(bitmap).draggable(false)
								.extraInfo(bundle);
						Marker marker = (Marker) (mBaiduMap.addOverlay(option));
						markerList.add(marker);
					}
					img_right.setBackgroundResource(R.drawable.list_icon);
					listView.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
				} else {
					img_right.setBackgroundResource(R.drawable.map_bg);
					listView.setVisibility(View.VISIBLE);
					mMapView.setVisibility(View.GONE);
				}
				isList = !isList;
			}
		});

		listView = (XListView) findViewById(R.id.listView1);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// Load-more stays off until onLoad sees that the server has more items.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);

		// Refresh starts again from the first page; load-more fetches currentPage, which onLoad
		// advances.
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				fetchDataFromAPI();
			}

			@Override
			public void onLoadMore() {
				fetchDataFromAPI();
			}
		});
		
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCity.setText(cityName);
		tvCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FishingPointActivity.this,
						SelectCityActivity.class);
				intent.setAction("lovefishing.selectCity");
				// Request code 1 is the one onActivityResult checks for the chosen city.
				startActivityForResult(intent, 1);
			}
		});
		tvSortHot = (TextView) findViewById(R.id.tvSortHot);
		tvSortHot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog stays up until a fetch succeeds.
				waitingDialog.show();
				sort=1;
				currentPage = 1;
				fetchDataFromAPI();
			}
		});
		tvSortDistance = (TextView) findViewById(R.id.tvSortDistance);
		tvSortDistance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				waitingDialog.show();
				
				// This starts a location request, but the fetch below is sent with the coordinates
				// held at this moment.
				getBaiduGPS();
				sort=2;
				currentPage = 1;
				fetchDataFromAPI();
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		btn_left.performClick(); // the back key leaves as btn_left does, clearing a guest token
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fishing_point, menu);
		return true;
	}

	/**
	 * Rows come straight from the outer data field, so a new list assigned in the fetch callback
	 * is shown after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Place getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a new row and fills a Holder with its views. The holder is kept
			// both as the row's tag and in the adapter's holder field.
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_place, parent,
					false);
			holder = new Holder();
			holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			holder.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
			holder.tvCommentCount = (TextView) view
					.findViewById(R.id.tvCommentCount);
			holder.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
			holder.rb = (RatingBar) view.findViewById(R.id.rb);
			view.setTag(holder);
			final Place item = getItem(position);
			holder.tvMessage.setText(item.getName());
			ImageLoader imageLoader = ImageUtils.getImageLoader();
			imageLoader.displayImage(item.getTopImageUrl(), holder.imgIcon);
			holder.tvCommentCount.setText(String.valueOf(item.getCommentCount()));
			// The distance is shown in kilometres after the from_you string; for example a
			// distance of 3.5 reads as that string, a space and "3.5km".
			holder.tvDistance.setText(getResources().getString(R.string.from_you) + " " + item.getDistance() + "km");
			holder.rb.setRating(item.getLevel());
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(FishingPointActivity.this,
							WebDetailActivity.class);
					// As on the marker path: the user's token, or the guest token onCreate installed.
					it.putExtra("url", item.getDetailUrl() + "&token=" + MyUser.getToken());
					it.putExtra("type", "5");
					it.putExtra("id", item.getId() + "");
					it.putExtra("content", item.getName());
					it.putExtra("destlatitude", item.getLat() + "");
					it.putExtra("destlongitude", item.getLng() + "");
					it.putExtra("myLatitude", myLatitude);
					it.putExtra("mylongitude", myLongitude);
					it.putExtra("destAdress", item.getName());
					it.putExtra("destCityName", cityName);
					String picUrl = item.getTopImageUrl();
					// A null or empty image URL is replaced with a resource-name string before it
					// is passed on as "pic".
					if (picUrl == null || picUrl.equals(""))
						picUrl = "R.drawable.ic_launche";
					it.putExtra("pic", picUrl);
					it.putExtra("title", "钓点分享");
					startActivity(it);
				}
			});
			return view;
		}

		/**
		 * Overwritten by every getView call, so it refers only to the row built most recently.
		 */
		Holder holder;

		class Holder {
			ImageView imgIcon;
			TextView tvMessage;
			TextView tvCommentCount;
			RatingBar rb;
			TextView tvDistance;
		}
	}

	/**
	 * Requests one page of 20 points for cityId, sorted by sort and measured from the stored
	 * coordinates. ApiResultParser decodes the response with the ListPager<Place> TypeToken, which
	 * is why getData() can be cast to that type.
	 */
	private void fetchDataFromAPI() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(currentPage));
		params.put("Lng", myLongitude);
		params.put("Lat", myLatitude);
		params.put("RegionID", cityId);
		params.put("Count", "20");
		params.put("Sort", String.valueOf(sort));

		BaseApi.call(CMS.GetFishingPointList, params,
				new ApiCallback() {
					@Override
					public void onDataSuccess(ApiResult response) {
						ListPager<Place> page = (ListPager<Place>) response
								.getData();
						// With no items the list is emptied; the notify, onLoad and marker steps
						// after this if/else also run for this case.
						if (page.getItems() == null) {
							data = new ArrayList<Place>();
							adapter.notifyDataSetChanged();
							onLoad(page.isHasElse());
						} 
						else if (currentPage == 1) {
							// Page one replaces data, and later pages append to it. For example,
							// pages 1 and 2 of 20 items each leave 40 places.
							data = (ArrayList<Place>) page.getItems();
						} else {
							data.addAll(page.getItems());
							adapter.notifyDataSetChanged();
						}
						adapter.notifyDataSetChanged();
						// onLoad decides from hasElse whether load-more stays on and whether
						// currentPage moves on.
						onLoad(page.isHasElse());
						// The markers are rebuilt from all of data after every response, so the
						// map matches the whole list and not just the newest page.
						mBaiduMap.clear();
						markerList.clear();
						for (int i = 0; i < data.size(); i++) {
							Place place=data.get(i);
							LatLng point = new LatLng(place.getLat(), place.getLng());
							Bundle bundle = new Bundle();
							bundle.putString("url", place.getDetailUrl());
							bundle.putString("id", place.getId() + "");
							bundle.putString("content", place.getName());
							bundle.putString("pic", place.getTopImageUrl());
							bundle.putString("latitude", place.getLat() + "");
							bundle.putString("longitude", place.getLng() + "");
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.fishpointlocation2x);
							OverlayOptions option = new MarkerOptions().position(
									point).icon(bitmap).draggable(false)
									.extraInfo(bundle);
							Marker marker = (Marker) (mBaiduMap.addOverlay(option));
							markerList.add(marker);
						}
						// 点击地图覆盖物时弹出infowindow
						mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

							@Override
							public boolean onMarkerClick(Marker arg0) {
								Bundle bundle = arg0.getExtraInfo();
								LatLng point = new LatLng(Double.parseDouble(bundle
										.getString("latitude")), Double.parseDouble(bundle
										.getString("longitude")));
								Log.e("test",
										"latitude:" + bundle.getString("latitude") + " longitude"
												+ bundle.getString("longitude"));
								View view = inflater.inflate(
										R.layout.layout_info_window, null);
								TextView tv_infowindow = (TextView) view
										.findViewById(R.id.tv_infowindow);
								tv_infowindow.setText("  " + bundle.getString("content"));
								view.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										mBaiduMap.hideInfoWindow();
										Intent it = new Intent(FishingPointActivity.this,
												WebDetailActivity.class);
										it.putExtra("url", bundle.getString("url") + "&token="
												+ MyUser.getToken());
										it.putExtra("type", "5");
										it.putExtra("title", "钓点分享");
										it.putExtra("id", bundle.getString("id"));
										it.putExtra("content", bundle.getString("content"));
										it.putExtra("destlatitude", bundle.getString("latitude"));
										it.putExtra("destlongitude", bundle.getString("longitude"));
										it.putExtra("myLatitude", myLatitude);
										it.putExtra("mylongitude", myLongitude);
										it.putExtra("destAdress", bundle.getString("content"));
										it.putExtra("destCityName", cityName);
										// Only a null pic is replaced here; an empty string is
										// passed on unchanged.
										String picUrl = bundle.getString("pic");
										if (picUrl == null)
											picUrl = "R.drawable.ic_launcher";
										it.putExtra("pic", picUrl);
										startActivity(it);
									}

								});
								// The vertical offset is 47 scaled by screen density; for example
								// a density of 3.0 gives -141 pixels.
								InfoWindow mInfoWindow = new InfoWindow(view,
										point, (int) (-47 * density));
								mBaiduMap.showInfoWindow(mInfoWindow);
								return false;
							}
						});
						// The waiting dialog is dismissed here after a successful fetch.
						waitingDialog.dismiss();
					}
				}, new ApiResultParser(
						new TypeToken<ListPager<Place>>() {
						}.getType()));
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// This runs every time the activity returns to the foreground, including right after
		// onCreate, and loads the first page again.
		currentPage = 1;
		fetchDataFromAPI();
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

	/**
	 * Stops both pull animations and stamps the refresh time. When hasElse is true, currentPage is
	 * incremented so the next onLoadMore asks for the next page: after page 1 reports more,
	 * currentPage becomes 2. hasElse is a Boolean, so it is unboxed for the test.
	 */
	private void onLoad(Boolean hasElse) {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime();
		if (hasElse) {
			currentPage++;
			listView.setPullLoadEnable(true);
		} else
			listView.setPullLoadEnable(false);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
         // A cancelled or failed city pick leaves the city and list unchanged.
         if (resultCode != RESULT_OK)
             return;
         if(requestCode == 1){
        // The city id arrives as an int and is compared as a string. A missing extra reads as 0
        // and so becomes "0"; an id of 37 becomes "37".
        String newCityId = data.getIntExtra("city_id", 0) + "";
        // onResume, which follows, fetches the first page of the new city.
        if (!cityId.equals(newCityId)) {
            cityId = newCityId;
            cityName = data.getStringExtra("city_name");
            tvCity.setText(cityName);
            // The dialog is shown only when the city actually changed; the fetch in onResume
            // dismisses it.
            waitingDialog.show();
        }
         
    }  
    }

	/**
	 * Receives the fix requested by getBaiduGPS and stores it as the position that fetches and
	 * detail screens use from then on.
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Kept empty; hotspot messages are not used.
		 */
		public void onConnectHotSpotMessage(String s, int i) {
		}

		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, and the previous coordinates stay in place.
			if (location != null) {
				// The coordinates are stored as strings because they go straight into the request
				// parameters and intent extras.
				myLatitude = location.getLatitude() + "";
				myLongitude = location.getLongitude() + "";
				// The fix moves only the position distances are measured from: the list keeps its city
				// (the located one it opened with, or the one chosen in the picker).
			}
		}
	}
}
