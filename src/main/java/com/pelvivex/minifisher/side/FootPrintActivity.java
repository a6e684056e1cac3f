/*
 * Shows the signed-in user's own circle posts, either as a pull-to-refresh list or as markers on a
 * map, and the right header button switches between the two. Without a token the screen sends the
 * user to LoginActivity and finishes before any view is set up. askForData is the single fetch
 * path: it replaces data, refreshes the adapter and redraws every marker. It runs from initView,
 * onResume, both pull gestures and after a delete. A long-press collects the post's photo object
 * keys into delFileArray and offers a delete dialog. Confirming removes those objects from OSS,
 * then asks FCS to delete the post once delFileArray is empty; params is shared by fetch and
 * delete requests.
 */
package com.pelvivex.minifisher.side;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.FCS;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.dialog.WaitingDialog;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;
import com.pelvivex.minifisher.http.parser.ApiResultParser;
import com.pelvivex.minifisher.login.LoginActivity;
import com.pelvivex.minifisher.login.WebDetailActivity;
import com.pelvivex.minifisher.model.CircleModel;
import com.pelvivex.minifisher.model.ListPager;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.DeviceUtils;
import com.pelvivex.minifisher.util.ImageUtils;
import com.pelvivex.minifisher.util.Utils;
import com.pelvivex.minifisher.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootPrintActivity extends Activity {

	private TextView tv_left, tv_title_header, tv_right;
	private ImageView btn_left, btn_right, img_right;
	private XListView xlv_place;

	private MyAdapter adapter;
	private WaitingDialog waitingDialog;
	/**
	 * True while the list is shown; the right button reads it to pick the view to switch to, then
	 * flips it.
	 */
	private Boolean isList = true;

	/**
	 * Replaced wholesale by each successful fetch, never appended to; the adapter and marker loops
	 * index straight into it.
	 */
	ArrayList<CircleModel> data = new ArrayList<CircleModel>();
	private MapView mMapView;
	private BaiduMap mBaiduMap = null;
	private LayoutInflater inflater;
	/**
	 * OSS object keys of the long-pressed post's photos. Each delete or missing-object check
	 * removes its key, and whichever removal empties the list triggers the FCS post-delete call.
	 */
	List<String> delFileArray = new ArrayList<String>();
	/**
	 * One map for both the fetch and the delete request, so the Token, DeviceNo and FriendCircleID
	 * put by a long-press stay in it for every later fetch.
	 */
	Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_footprint);
		waitingDialog = new WaitingDialog(this, R.style.callDialogTheme);
		// Without a token, initView never runs, so inflater, the views and mMapView all stay null.
		if (MyUser.getToken() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("intent", "FootPrintActivity");
			startActivity(intent);
			finish();
		} else {
			inflater = LayoutInflater.from(this);
			initView();
		}
	}

	private void initView() {
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Redraws markers from the current data before showing the map. Each marker also
				// recentres the map, so the map ends centred on the last item; getLat and getLon
				// must hold decimal text for parseDouble.
				if (isList) {
					mBaiduMap.clear();
					for (int i = 0; i < data.size(); i++) {
						CircleModel circle = data.get(i);
						LatLng point = new LatLng(Double.parseDouble(circle
								.getLat()), Double.parseDouble(circle.getLon()));
						inflater.inflate(R.layout.baidumap_mark, null);

						// 定义地图状态
						MapStatusUpdate update = MapStatusUpdateFactory
								.newLatLng(point);
						mBaiduMap.setMapStatus(update);
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.ifish_path2x);
						OverlayOptions option = new MarkerOptions()
								.position(point).icon(bitmap);
						mBaiduMap.addOverlay(option);
					}
					// While the map is visible the button shows list_icon, and map_bg while the
					// list is visible.
					img_right.setBackgroundResource(R.drawable.list_icon);
					xlv_place.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);

				} else {
					img_right.setBackgroundResource(R.drawable.map_bg);
					mMapView.setVisibility(View.GONE);
					xlv_place.setVisibility(View.VISIBLE);
				}
				isList = isList ? false : true;
			}
		});
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.footprint));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		img_right = (ImageView) findViewById(R.id.img_right);
		img_right.setBackgroundResource(R.drawable.map_bg);
		img_right.setVisibility(View.VISIBLE);

		xlv_place = (XListView) findViewById(R.id.xlv_place);
		// Load-more is off and onLoad(false) keeps it off, so both pull gestures refetch the whole
		// list.
		xlv_place.setPullLoadEnable(false);
		xlv_place.setPullRefreshEnable(true);
		adapter = new MyAdapter();
		xlv_place.setAdapter(adapter);
		xlv_place.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				askForData();
			}

			@Override
			public void onLoadMore() {
				askForData();
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		// mBaiduMap must be set before the first askForData, because the success callback clears
		// and redraws it.
		mBaiduMap = mMapView.getMap();
		askForData();
	}

	/**
	 * Shows the waiting dialog and posts UserID (from getHXAccount) plus whatever else params
	 * holds. The parser given below turns the reply into a ListPager of CircleModel. Every
	 * callback dismisses the dialog and ends the pull animation through onLoad(false).
	 */
	private void askForData() {
		waitingDialog.show();
		params.put("UserID", MyUser.getHXAccount());
		FCS.call("FCS/FriendCircle/GetMyFriendCircleList", params,
				new ApiCallback() {

					@Override
					public void onDataSuccess(ApiResult response) {
						// This cast holds only because the ApiResultParser below is built with the
						// matching ListPager<CircleModel> TypeToken.
						ListPager<CircleModel> page = (ListPager<CircleModel>) response.getData();
						data = (ArrayList<CircleModel>) page.getItems();
						adapter.notifyDataSetChanged();
						// Clearing first stops markers from piling up across fetches; as with the
						// button, the map ends centred on the last item's point.
						mBaiduMap.clear();
						for (int i = 0; i < data.size(); i++) {
							CircleModel circle = data.get(i);
							LatLng point = new LatLng(Double.parseDouble(circle
									.getLat()), Double.parseDouble(circle
									.getLon()));
							inflater.inflate(R.layout.baidumap_mark, null);

							// 定义地图状态
							MapStatusUpdate update = MapStatusUpdateFactory
									.newLatLng(point);
							mBaiduMap.setMapStatus(update);
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.ifish_path2x);
							OverlayOptions option = new MarkerOptions()
									.position(point).icon(bitmap);
							mBaiduMap.addOverlay(option);
						}
						// The waiting dialog is dismissed here and in the failure callbacks below.
						waitingDialog.dismiss();
						onLoad(false);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						waitingDialog.dismiss();
						onLoad(false);
						super.onErrorResponse(error);
					}

					@Override
					public void onDataError(ApiResult error) {
						waitingDialog.dismiss();
						onLoad(false);
						super.onDataError(error);
					}

				}, new ApiResultParser(

				new TypeToken<ListPager<CircleModel>>() {
				}.getType()));
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Refetches each time the screen comes back to the front. On first start this follows the
		// fetch already made in initView, so two requests go out.
		askForData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) // null when onCreate sent the user to LoginActivity
			mMapView.onDestroy();
	}

	/**
	 * Ends both pull animations and stamps the refresh time; hasElse switches load-more, and every
	 * caller here passes false.
	 */
	private void onLoad(Boolean hasElse) {
		xlv_place.stopRefresh();
		xlv_place.stopLoadMore();
		xlv_place.setRefreshTime();
		if (hasElse)
			xlv_place.setPullLoadEnable(true);
		else
			xlv_place.setPullLoadEnable(false);

	}

	/**
	 * Builds rows from data; the shared holder field is reloaded from the row's tag on every
	 * getView.
	 */
	class MyAdapter extends BaseAdapter {

		ViewHolder holder;

		class ViewHolder {

			ImageView img_photo;
			LinearLayout layout_time;
			TextView tv_name, tv_time, tv_day, tv_month, tv_address;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CircleModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates only when there is no recycled row, and stores the new holder as its tag so
			// recycled rows skip the findViewById calls.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.listview_item_foot,
						parent, false);
				holder = new ViewHolder();

				holder.img_photo = (ImageView) convertView
						.findViewById(R.id.img_photo);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.layout_time = (LinearLayout) convertView
						.findViewById(R.id.layout_time);
				holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
				holder.tv_month = (TextView) convertView
						.findViewById(R.id.tv_month);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);

				convertView.setTag(holder);

			}
			final CircleModel circle = getItem(position);
			Log.v("circle", "circle " + circle);
			holder = (ViewHolder) convertView.getTag();
			ImageLoader imageLoader = ImageUtils.getImageLoader();
			// Shows the first photo, so each post must carry at least one photo URL.
			imageLoader
					.displayImage(circle.getPhotoes().get(0), holder.img_photo);
			holder.tv_name.setText(circle.getContent());
			holder.tv_address.setText(circle.getLocalAdd());
			String PostTime = circle.getPublishTime();
			// Date header: the first row always gets one. A later row gets one only when its date
			// differs from the row above, which assumes data is ordered by publish time. "Today"
			// sets only tv_day. Both are cleared first, since a recycled row still shows its old date.
			holder.tv_day.setText("");
			holder.tv_month.setText("");
			// For example, rows 0 and 1 posted on the same earlier day: row 0 shows day and month,
			// row 1 shows nothing.
			if (position == 0) {
				if (Utils.isToday(PostTime)) {
					holder.tv_day.setText(getResources().getString(
							R.string.today));
				} else {

					holder.tv_day.setText(Utils.displayDay(PostTime));
					holder.tv_month
							.setText(Utils.displayMonth(PostTime)
									+ getResources().getString(R.string.month));
				}
			} else {

				// Only the row directly above is compared, so the header marks the first row of
				// each run of equal dates.
				String postPre = data.get(position - 1).getPublishTime();
				if (!Utils.isDateSame(postPre, PostTime)) {
					holder.tv_day.setText(Utils.displayDay(PostTime));
					holder.tv_month
							.setText(Utils.displayMonth(PostTime)
									+ getResources().getString(R.string.month));
				}

			}

			// Listeners are set again on every bind so they capture the circle now shown in this
			// row, not the one the recycled view held before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(FootPrintActivity.this,
							WebDetailActivity.class);
					// The token is appended with "&", which assumes the detail URL already has a
					// query part.
					it.putExtra("url", circle.getFCDetailUrl() + "&token="
							+ MyUser.getToken());
					it.putExtra("type", "2");
					it.putExtra("id", "" + circle.getId());
					it.putExtra("title", circle.getContent());
					it.putExtra("pic", circle.getPhotoes().get(0));
					it.putExtra("content", circle.getLocalAdd());
					startActivity(it);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// These go into the shared params map and are sent later by the delete call,
					// once the photo objects are gone.
					params.put("Token", MyUser.getToken());
					params.put("DeviceNo", DeviceUtils.getHardwareId());
					params.put("FriendCircleID", circle.getId());

					List<String> photoUrls = circle.getPhotoes();
					// The object key is the text after the last "cn/". For example, a URL ending
					// "cn/fc/1.jpg" gives "fc/1.jpg". With no "cn/", the whole URL is the key.
					// Keys left from an earlier, cancelled long-press are dropped first.
					delFileArray.clear();
					for (int i = 0; i < photoUrls.size(); i++) {
						String[] parts = photoUrls.get(i).split("cn/");
						String fileName = parts[parts.length - 1];
						delFileArray.add(fileName);
					}
					showSelectItemDialog();
					return true; // consumed: lifting the finger must not also open the post
				}
			});
			return convertView;
		}
		/**
		 * Opens a bottom-anchored sheet with delete and cancel entries. Both go to one
		 * MyOnClickListener, which dismisses this dialog; dimAmount 0 leaves the screen behind
		 * undimmed.
		 */
		public void showSelectItemDialog() {
			final Dialog dialog = new Dialog(FootPrintActivity.this,
					R.style.draw_dialog);
			MyOnClickListener clickListener = new MyOnClickListener(dialog);
			View v = getLayoutInflater().inflate(R.layout.popup_del_footprint,
					null);
			TextView tvDelectItem = (TextView) v
					.findViewById(R.id.tv_dev_footprint);
			tvDelectItem.setOnClickListener(clickListener);

			v.findViewById(R.id.tvCancel).setOnClickListener(clickListener);
			dialog.setContentView(v);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.ani_popup_publish);
			WindowManager.LayoutParams popParams = window.getAttributes();
			popParams.dimAmount = 0f;
			window.setAttributes(popParams);
			dialog.show();
		}

		/**
		 * Holds the sheet so that either choice can close it.
		 */
		@TargetApi(Build.VERSION_CODES.KITKAT)
		class MyOnClickListener implements View.OnClickListener {

			Dialog dialog;

			public MyOnClickListener(Dialog d) {
				dialog = d;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_dev_footprint:
					// For each key: a missing object only drops its key, while an existing object,
					// or one whose check threw, gets an async delete that drops the key on
					// success. The removal that empties delFileArray sends the post-delete
					// request, which on success shows a toast and refetches.
					waitingDialog.show();
					// doesObjectExist is a blocking network call, so the checks run on a worker thread.
					// A copy is walked: the deletes below remove keys from delFileArray as they finish.
					final List<String> keys = new ArrayList<String>(delFileArray);
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (final String objectKey : keys) {
								try {
									boolean exist = MyApplication.oss.doesObjectExist(
											"ifishing", objectKey);
									// If a photo object is already gone, its key is dropped; the post-delete
									// API is called once no keys are left.
									if (!exist) {
										Log.d("doesObjectExist", "object does not exist.");
										synchronized (delFileArray) { // the deletes below end on the OSS client's threads
										delFileArray.remove(objectKey);
										if (delFileArray.isEmpty())
											FCS.call("FCS/FriendCircle/DeleteFriendCircle", params,
												new ApiCallback() {

													@Override
													public void onDataSuccess(
															ApiResult response) {
														Log.e("test", "Delect item ok");
														Toast.makeText(
																FootPrintActivity.this,
																R.string.delect_footprint_success,
																Toast.LENGTH_SHORT)
																.show();
														askForData();
													}

												});	
										}
										// Skips the delete request, since there is no object left
										// to remove.
										continue;
									} else {
										Log.d("doesObjectExist", "object exist.");
									}
								} catch (ClientException clientExcepion) {
									// 本地异常如网络异常等
									clientExcepion.printStackTrace();
								} catch (ServiceException serviceException) {
									// 服务异常
									Log.e("ErrorCode", serviceException.getErrorCode());
									Log.e("RequestId", serviceException.getRequestId());
									Log.e("HostId", serviceException.getHostId());
									Log.e("RawMessage", serviceException.getRawMessage());
								}
								// Reached when the object exists or when either check exception
								// was caught.
								DeleteObjectRequest delete = new DeleteObjectRequest(
										"ifishing", objectKey);
								MyApplication.oss.asyncDeleteObject(
										delete,
										new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {

											@Override
											public void onSuccess(
													DeleteObjectRequest request,
													DeleteObjectResult result) {
												synchronized (delFileArray) { // one key list for all the deletes and their threads
												delFileArray.remove(objectKey);
												if (delFileArray.size() == 0) {
													Log.d("asyncCopyAndDelObject", "success!");
													FCS.call("FCS/FriendCircle/DeleteFriendCircle",params, new ApiCallback() {

																@Override
																public void onDataSuccess(
																		ApiResult response) {
															        Log.e("test", "Delect item ok");
															        Toast.makeText(
																		FootPrintActivity.this,
																		R.string.delect_footprint_success,
																		Toast.LENGTH_SHORT)
																		.show();
															        askForData();
																}

															});
												}
												}
											}

											@Override
											public void onFailure(
													DeleteObjectRequest request,
													ClientException clientExcepion,
													ServiceException serviceException) {
												// Failure only logs. The key stays in delFileArray,
												// so the post-delete call is not made in this
												// attempt.
												if (clientExcepion != null) {
													// 本地异常如网络异常等。
													clientExcepion.printStackTrace();
												}
												if (serviceException != null) {
													// 服务异常。
													Log.e("ErrorCode",
															serviceException
																	.getErrorCode());
													Log.e("RequestId",
															serviceException
																	.getRequestId());
													Log.e("HostId",
															serviceException.getHostId());
													Log.e("RawMessage",
															serviceException
																	.getRawMessage());
												}
											}
										});
							}
						}
					}).start();
					// Refetches at once, while the deletes are still running; the success
					// callbacks refetch again once the post is gone.
					askForData();
					dialog.dismiss();
					break;

				case R.id.tvCancel:
					dialog.dismiss();
					break;
				}
			}

		}

	}

}
