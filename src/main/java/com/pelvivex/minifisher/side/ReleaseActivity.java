/*
 * Runs a post-composing screen that takes text, a location and up to MAX_PHOTO photos, then
 * publishes them in two stages. On the upload tap, getImageObjectKey compresses photos larger than
 * 200 by size and builds the object keys and dataList, and the tap handler joins dataList into one
 * descriptor string. uploadDataToAliyun then starts one Alibaba OSS upload per photo. Once every
 * upload has succeeded, sendToIfishingServer posts the text, coordinates, address and descriptor,
 * then calls a score API and finishes with RESULT_OK. Location comes from the Baidu location
 * listener through reverse geocoding, or from the place-picker activity; both write the shared
 * latitude, longitude and address fields.
 */
package com.pelvivex.minifisher.side;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.BaseApi;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.dialog.EditDialog;
import com.pelvivex.minifisher.dialog.EditDialog.DialogOkClickListener;
import com.pelvivex.minifisher.dialog.ProgressDialogLYT;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;
import com.pelvivex.minifisher.location.SharePlaceGPSActivity;
import com.pelvivex.minifisher.login.LoginActivity;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.task.SendFriendCircleTask;
import com.pelvivex.minifisher.util.FileSizeUtil;
import com.pelvivex.minifisher.util.FileUtils;
import com.pelvivex.minifisher.util.Utils;
import com.pelvivex.minifisher.wight.ExpandGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleaseActivity extends Activity {
	private TextView tv_title_header, tv_left, tv_right;
	private ImageView btn_left, btn_right;
	private ImageView img_right;
	private EditText et_content;
	private ExpandGridView egv;
	private GridAdapter adapter;
	private RelativeLayout layout_gps,layout_if_sendTX,layout_if_sendWB;

	private TextView tv_gps;
	private ImageView img_if_sendTX,img_if_sendWB;

	/**
	 * One map per photo with localName, size, serverName, width and height keys, rebuilt only by
	 * getImageObjectKey. The delete dialog may also remove an entry by index.
	 */
	private List<HashMap> dataList = new ArrayList<HashMap>();

	/**
	 * Caps the photo grid. Once localFilePathList holds this many paths, getCount drops the add
	 * tile.
	 */
	private int MAX_PHOTO = 9;

	private File tempFile;

	/**
	 * 00001, 00002 and 00003 are octal literals in Java, with the values 1, 2 and 3. They stay
	 * distinct from GPS_ACTIVITY (101), so onActivityResult can tell the four requests apart.
	 */
	public static final int REQUEST_CODE_CAMERA = 00001;
	public static final int REQUEST_CODE_GALLERY = 00002;
	public static final int REQUEST_CODE_CUT = 00003;
	private static final int GPS_ACTIVITY = 101; // 选择位置
	float density;
	DisplayMetrics dm;
	private int from = 0;

	private Boolean ifTX = true;// 是否需要同步到腾讯微博
	private Boolean ifWB = true;// 是否需要同步到微博

	private String latitude = "";// 纬度
	private String longitude = "";// 经度

	private String content = "";
	private String address = "";

	private List<String> localFilePathList = new ArrayList<String>(); // 本地文件路径列表
	/**
	 * Once getImageObjectKey has run, index i here, in upObjPathList and in dataList all refer to
	 * photo i of localFilePathList. uploadDataToAliyun relies on that pairing to match each file
	 * with its key.
	 */
	private List<String> cacheFilePathList = new ArrayList<String>(); // 压缩图片后，缓存路径列表

	private List<String> upObjPathList = new ArrayList<String>(); // 服务器保存路径，可以同时上传多张图人

	// 显示获得定位的接口
	private BDLocationListener locationListener = new MyLocationListener();
	private ImageLoader imageLoader;

	/**
	 * Percentage written by the OSS progress callbacks and read by the Runnables posted to
	 * handler, which copy it into the progress dialog.
	 */
	private int progress = 0;

	private ProgressDialogLYT mProgressDialog;

	private boolean isUpAliyunFinish = false; // 是否上传阿里云完成
	
	private int sendCount = 0; // 记录阿里云 文件上传成功数目
	int width = 0; // 上传图片显示宽度

	private int deleteInt = 0;

	private Handler handlerAdapter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Sum of the cached files' sizes from FileSizeUtil unit 1. It is the denominator of the
	 * progress percentage and is reset on each upload tap.
	 */
	private long needUpdataTotalSize = 0;
	/**
	 * Running total of uploads that have reported currentSize == totalSize, added to the active
	 * upload's bytes to form the progress.
	 */
	private long currentUpdataSize = 0;

	/**
	 * Rebuilt on every upload tap from dataList. It is read by the last successful upload
	 * callback, so it must be complete before uploadDataToAliyun starts.
	 */
	private String filesToIfishingServer = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_release);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);

		// Without a token, the login screen opens with an "intent" extra naming this screen, and
		// this activity finishes.
		if (MyUser.getToken() == null) {
			// 如果user对象为空的话，直接跳到登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("intent", "ReleaseActivity");
			startActivity(intent);
			finish();
		} 

		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		// 获取屏幕密度
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		// Side length of each grid photo cell: four cells across after 50 dp of margins. For
		// example, a 1080 px screen at density 3 gives (1080 - 150) / 4 = 232 px.
		width = (int) ((width - 50 * density) / 4);

		// Created on the main thread, so Runnables posted from the OSS and API callbacks run on
		// the UI thread and may touch the dialog and views.
		handler = new Handler();

		initView();

		mProgressDialog = new ProgressDialogLYT(ReleaseActivity.this,
				R.style.DialogStyle); // 初始化
		Window window = mProgressDialog.getWindow();
		LayoutParams wl = window.getAttributes();
		wl.width = FrameLayout.LayoutParams.FILL_PARENT;
		window.setGravity(Gravity.CENTER);

		// The listener is registered before startLocation, so the first fix reaches
		// MyLocationListener.
		MyApplication.getInstance().setLocationListener(locationListener);
		MyApplication.getInstance().startLocation();
	}

	private Handler handler;

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initView() {
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);

		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.release));

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);

		img_right = (ImageView) findViewById(R.id.img_right);
		img_right.setBackgroundResource(R.drawable.upload);
		img_right.setVisibility(View.VISIBLE);

		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MyUser.getToken() == null) {
					Intent intent = new Intent(ReleaseActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					// Order matters here. getImageObjectKey fills dataList, the descriptor string
					// is built from it, and only then do uploads start, because the final upload's
					// success hands filesToIfishingServer to the server post.
					if(isValid()){
						isUpAliyunFinish = false;
						sendCount = 0; // a failed upload of an earlier tap left its successes counted
						getImageObjectKey();
						filesToIfishingServer = "";
						// 先判断图片是否上传到阿里云成功，如果是，则数据提交到ifishing服务器
						for(int i = 0 ; i<dataList.size();i++){
							HashMap map = dataList.get(i);
							if(i != 0){
								filesToIfishingServer +=  "|@|";
							}
							// Fields inside an entry are joined by "|*|": the literal testfile,
							// the size, the object key, the width and the height. Entries are
							// joined by "|@|". Two photos give
							// "testfile|*|s1|*|k1|*|w1|*|h1|@|testfile|*|s2|*|k2|*|w2|*|h2".
							String fileEntry = "testfile|*|" + map.get("size") + "|*|" + map.get("serverName") + "|*|"+map.get("width") + "|*|"+map.get("height");
							filesToIfishingServer += fileEntry;
						}
						
						uploadDataToAliyun();
					}
				}
			}
		});

		// 带有“＋”＋显示图片的列表
		egv = (ExpandGridView) findViewById(R.id.egv);
		// The adapter is backed by localFilePathList itself, so adding or removing a path followed
		// by a notify call is enough to redraw the grid.
		adapter = new GridAdapter(ReleaseActivity.this, 0, localFilePathList);
		egv.setAdapter(adapter);

		// 选择位置的跳转
		layout_gps = (RelativeLayout) findViewById(R.id.layout_gps);
		layout_gps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ReleaseActivity.this,
						SharePlaceGPSActivity.class);
				startActivityForResult(intent,GPS_ACTIVITY);
			}
		});
		tv_gps = (TextView) findViewById(R.id.tv_gps);

		et_content = (EditText) findViewById(R.id.et_content);

		layout_if_sendTX = (RelativeLayout) findViewById(R.id.layout_if_sendTX);
		layout_if_sendTX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ifTX) {
					ifTX = false;
					img_if_sendTX.setBackgroundResource(R.drawable.close_icon);
				} else {
					ifTX = true;
					img_if_sendTX.setBackgroundResource(R.drawable.open_icon);
				}
			}
		});
		img_if_sendTX = (ImageView) findViewById(R.id.img_if_sendTX);
		if (ifTX) {
			img_if_sendTX.setBackgroundResource(R.drawable.open_icon);
		} else {
			img_if_sendTX.setBackgroundResource(R.drawable.close_icon);
		}

		layout_if_sendWB = (RelativeLayout) findViewById(R.id.layout_if_sendWB);
		layout_if_sendWB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ifWB) {
					ifWB = false;
					img_if_sendWB.setBackgroundResource(R.drawable.close_icon);
				} else {
					ifWB = true;
					img_if_sendWB.setBackgroundResource(R.drawable.open_icon);
				}
			}
		});
		img_if_sendWB = (ImageView) findViewById(R.id.img_if_sendWB);
		if (ifWB) {
			img_if_sendWB.setBackgroundResource(R.drawable.open_icon);
		} else {
			img_if_sendWB.setBackgroundResource(R.drawable.close_icon);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The place picker returns latitude, longitude and address as string extras. These replace
		// whatever the location listener stored, and a later fix delivered to that listener
		// replaces them again.
		if (requestCode == GPS_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				latitude = data.getStringExtra("latitude");
				longitude = data.getStringExtra("longitude");
				address = data.getStringExtra("address");
				
				tv_gps.setText(address);
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			if (resultCode == RESULT_OK) {
				// tempFile was set by the camera choice in MyOnClickListener before the capture
				// started, and the camera wrote the photo to that file.
				Uri uri = Uri.fromFile(tempFile);
				String filePath = Utils.getPath(ReleaseActivity.this, uri);

				localFilePathList.add(filePath);
				// Only the path list changes here. The adapter's getCount adds the add tile unless
				// the new size reaches MAX_PHOTO.
				adapter.notifyDataSetInvalidated();
			}
		} else if (requestCode == REQUEST_CODE_GALLERY) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String filePath = Utils.getPath(ReleaseActivity.this, uri);
				localFilePathList.add(filePath);
				adapter.notifyDataSetInvalidated();
			}
		} else if (requestCode == REQUEST_CODE_CUT) {
			if (resultCode == RESULT_OK) {
				String filePath = tempFile.getAbsolutePath();
				localFilePathList.add(filePath);
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Bottom sheet offering camera, gallery and cancel. One MyOnClickListener handles all three
	 * rows and closes the dialog.
	 */
	public void showSelectImageDialog() {
		Dialog dialog = new Dialog(ReleaseActivity.this, R.style.draw_dialog);
		MyOnClickListener clickListener = new MyOnClickListener(dialog);
		View v = getLayoutInflater().inflate(R.layout.popup_selectphoto, null);
		TextView tvCamera = (TextView) v.findViewById(R.id.tvCamera);
		TextView tvGallery = (TextView) v.findViewById(R.id.tvGallery);
		tvCamera.setText(getResources().getString(
				R.string.fishingPoint_takePicture));
		tvGallery.setText(getResources().getString(
				R.string.fishingPoint_mobilephoneAlbum));
		tvCamera.setOnClickListener(clickListener);
		tvGallery.setOnClickListener(clickListener);
		v.findViewById(R.id.tvCancel).setOnClickListener(clickListener);
		dialog.setContentView(v);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.ani_popup_publish);
		WindowManager.LayoutParams params = window.getAttributes();
		// A dim amount of 0 leaves the screen behind the sheet undimmed.
		params.dimAmount = 0f;
		window.setAttributes(params);
		dialog.show();
	}

	/**
	 * The quoted 'IMG' is a literal, so names look like IMG_ followed by the date, an underscore
	 * and the time to the second, plus .jpg. Two shots in the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Every check runs and each failure overwrites info. With several problems, the toast shows
	 * the last one: photos first, then location, then text.
	 */
	private Boolean isValid() {
		content = et_content.getText().toString();
		Boolean result = true;
		String info = "";

		if (content.equals("")) {
			result = false;
			info = getResources().getString(R.string.input_introduce);
		}

		// Fails only when both coordinates are empty strings, so either one being set passes this
		// check.
		if (latitude.equals("") && longitude.equals("")) {
			result = false;
			info = getResources().getString(R.string.Select_location);
		}

		if (localFilePathList.size() == 0) {
			result = false;
			info = getResources().getString(R.string.select_photo);
		}

		if (!result) {
			Toast.makeText(ReleaseActivity.this, info, Toast.LENGTH_SHORT)
					.show();
		}

		return result;
	}

	/**
	 * Runs only after all OSS uploads succeeded. The server task gets the descriptor string, and
	 * its success callback triggers the score call that ends the screen.
	 */
	private void sendToIfishingServer(String files) {
		// 将数据上传到ifishing 服务器
		SendFriendCircleTask task = new SendFriendCircleTask(ReleaseActivity.this);
		task.setListener(new SendFriendCircleTask.SendFriendCircleListener() {
			@Override
			public void onSuccess(HashMap<String, Object> map) {
				mProgressDialog.dismiss();
				Toast.makeText(ReleaseActivity.this,
						getResources().getString(R.string.success_to_upload),
						Toast.LENGTH_SHORT).show();

				// Score award request: Type 1, Experience 10, Score 10, posted to UMS/UM/ScoreAdd.
				Map<String, String> params = new HashMap<String, String>();
				params.put("Type", "1");
				params.put("Experience", "10");
				params.put("Score", "10");
				BaseApi.call("UMS/UM/ScoreAdd", params, new ApiCallback() {

					@Override
					public void onDataSuccess(ApiResult response) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								mProgressDialog.dismiss();
							}
						});
						// Both the success and the error callback set RESULT_OK and finish, so a
						// failed score call does not block leaving the screen once the post itself
						// succeeded.
						Intent intent = new Intent();   
						ReleaseActivity.this.setResult(RESULT_OK, intent);   
						ReleaseActivity.this.finish();   
					}

					@Override
					public void onDataError(ApiResult error) {
						Intent intent = new Intent();   
						ReleaseActivity.this.setResult(RESULT_OK, intent);   
						ReleaseActivity.this.finish();   
					}
				});
			}
			@Override
			public void onProgress(Integer progress) {
			}
		});
		// Argument order passed to the task: content, longitude, latitude, the descriptor string,
		// address, then true.
		task.execute(content, longitude, latitude, files, address, true);
	}

	/**
	 * 得到文件在阿里云上保存的名字
	 */
	private List<String> getImageObjectKey() {
		// Resetting the keys and byte counters here keeps a repeated tap from adding to the
		// previous tap's totals and progress.
		upObjPathList.clear();
		needUpdataTotalSize = 0;
		currentUpdataSize = 0;
		
		cacheFilePathList.clear();
		for (int i = 0; i < localFilePathList.size(); i++) {
			String localName = localFilePathList.get(i);
			File file = new File(localName);
			
			// 单位：KB
			double fileSize = FileSizeUtil.getFileOrFilesSize(file, 2);

			String cachefileName = "";
			if (fileSize > 200) {
				// 压缩比例
				int quality = (int) ((fileSize - 200.0) * 100.0 / fileSize);
				try {
					cachefileName = FileUtils.compressImage(
							ReleaseActivity.this, localName, MyUser.getUserId()
									+ System.currentTimeMillis(), quality);
				} catch (FileNotFoundException e) {
					// If compression throws FileNotFoundException, the original file is uploaded
					// instead, so cacheFilePathList still has one entry per photo.
					cachefileName = localName;
					e.printStackTrace();
				}
			} else {
				cachefileName = localName;
			}
			cacheFilePathList.add(cachefileName);
		}
		
		dataList.clear();
		for (int i = 0; i < cacheFilePathList.size(); i++) {
			String cachefileName = cacheFilePathList.get(i);
			
			Date date = new Date();
			SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
			SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd/");
			String timeString = fileFormat.format(date);
			String folderString = folderFormat.format(date);
			// The object key is a day folder plus the HX account, a millisecond timestamp and the
			// photo's index (photos keyed in the same millisecond stay apart). The same string is the
			// upload key and the serverName sent to the server.
			String aliyunUrl = folderString + MyUser.getHXAccount() + "_"
					+ timeString + "_" + i;
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			File cacheFile = new File(cachefileName);
			// 单位：字节
			needUpdataTotalSize += FileSizeUtil.getFileOrFilesSize(cacheFile, 1);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth and
			// outHeight, so the dimensions are read without loading pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(cachefileName, options);
			String width = options.outWidth + "";
			String height = options.outHeight + "";
			String size = FileSizeUtil.getFileOrFilesSize(cacheFile, 2) + "";
			
			map.put("localName",cachefileName);
			map.put("size", size);
			map.put("serverName", aliyunUrl);
			map.put("width", width);
			map.put("height", height);
			
			dataList.add(map);
			
			String objPath = aliyunUrl;
			Log.e("test", objPath);
			upObjPathList.add(objPath);
		}
		return upObjPathList;
	}

	private void uploadDataToAliyun() {
		// Shows the progress dialog through handler so the call is safe off the main thread. The
		// initial value is whatever progress last held.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.setTitle("上传中...");
				mProgressDialog.setProgress(progress);
				mProgressDialog.show();
			}
		});

		// Every upload starts here without waiting for the previous one, so the OSS callbacks
		// below may run concurrently and in any order.
		for (int i = 0; i < upObjPathList.size(); i++) {
			String localFilePath = cacheFilePathList.get(i);
			String upObjFilePath = upObjPathList.get(i);
			// 构造上传请求
			PutObjectRequest put = new PutObjectRequest("ifishing",
					upObjFilePath, localFilePath);

			// 文件元信息的设置是可选的
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType("application/octet-stream");
			metadata.addUserMetadata("x-oss-meta-name1", "value1");
			put.setMetadata(metadata);
			
			// 设置上传进度监听
			put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
				@Override
				public void onProgress(PutObjectRequest request,
						long currentSize, long totalSize) {
					
					// Finished bytes plus this upload's bytes, as a percentage of the total. With
					// files of 100 and 300 bytes (total 400): the first at 50 gives 12; after it
					// finishes, currentUpdataSize is 100 and the second at 150 gives (100 + 150) *
					// 100 / 400 = 62.
					progress = (int) ((currentUpdataSize +  currentSize)*100/ needUpdataTotalSize);
					
					// An upload's size is added to the finished total when a callback reports
					// currentSize equal to totalSize.
					if(currentSize ==  totalSize){
						currentUpdataSize = currentUpdataSize + totalSize;
					}
					Log.e("test", "progress:" + progress);
					handler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.setTitle("上传中...");
							mProgressDialog.setProgress(progress);
						}
					});
				}
			});
			
			// 异步上传
			MyApplication.oss.asyncPutObject(put,
					new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
						@Override
						public void onSuccess(PutObjectRequest request, PutObjectResult result) {
							Log.e("PutObject", "UploadSuccess");
							Log.e("ETag", result.getETag());
							Log.e("RequestId", result.getRequestId());

							// Uploads end on the OSS client's own threads, so counting and the last upload's
							// check are done under one lock: each success is counted and the post is sent once.
							synchronized (ReleaseActivity.this) {
							sendCount++;
							
							// Only successful uploads raise sendCount, so the server post happens
							// only when every object has succeeded. If one fails, the post is not
							// sent; the next tap counts from zero again.
							if (sendCount == upObjPathList.size()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										mProgressDialog.setTitle("上传结束");
										mProgressDialog.setProgress(100);
									}
								});
								isUpAliyunFinish = true;
								sendCount = 0;
								// 将数据上传到服务器
								sendToIfishingServer(filesToIfishingServer);
							}
							}
						}

						@Override
						public void onFailure(PutObjectRequest request,
								ClientException clientExcepion,
								ServiceException serviceException) {
							// 请求异常
							handler.post(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.dismiss();
									Toast.makeText(ReleaseActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
								}
							});
							if (clientExcepion != null) {
								clientExcepion.printStackTrace();
							}
							if (serviceException != null) {
								Log.e("ErrorCode", serviceException.getErrorCode());
								Log.e("RequestId",serviceException.getRequestId());
								Log.e("HostId", serviceException.getHostId());
								Log.e("RawMessage",serviceException.getRawMessage());
							}
						}
					});
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	class MyOnClickListener implements View.OnClickListener {

		Dialog dialog;

		public MyOnClickListener(Dialog d) {
			dialog = d;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvCamera:
				// The path is kept in tempFile because the camera result carries no path.
				// onActivityResult reads the photo back from this file.
				tempFile = new File(Environment.getExternalStorageDirectory(),getPhotoFileName());
				try {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, REQUEST_CODE_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				break;

			case R.id.tvGallery:
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Below KitKat the picker uses ACTION_GET_CONTENT. From KitKat on it uses
				// ACTION_OPEN_DOCUMENT, which is why the class carries @TargetApi(KITKAT).
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					intent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				}

				// Extras asking the picking app to return data and use JPEG format. Only
				// data.getData() is read in onActivityResult.
				intent.putExtra("return-data", true);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent, REQUEST_CODE_GALLERY);
				dialog.dismiss();
				break;

			case R.id.tvCancel:

				// 选择照片或者取消照片的Dialog
				dialog.dismiss();
				break;

			}
		}
	}

	private class GridAdapter extends ArrayAdapter<String> {

		public GridAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh view is inflated on each call, and every cell is sized to the square width
			// computed in onCreate.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.gridview_item_share_place, null);
			ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);

			img_photo.getLayoutParams().width = width;
			img_photo.getLayoutParams().height = width;

			final int pos = position;
			// The cell after the last photo is the add tile (none at MAX_PHOTO), and every other
			// cell maps by index to localFilePathList.
			if (position == localFilePathList.size()) {
				img_photo.setBackgroundResource(R.drawable.icon_add);
				img_photo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showSelectImageDialog();
					}
				});
			} else {
				String disName = "file://" + localFilePathList.get(pos);
				imageLoader.displayImage(disName, img_photo);// 显示图片

				img_photo.setBackgroundColor(Color.WHITE);
				img_photo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// pos and position are captured when the cell is built. A delete removes
						// the path at that index, and the following notify rebuilds every cell
						// with new indexes.
						deleteInt = position;
						EditDialog.ShowDialog(ReleaseActivity.this, ReleaseActivity.this.getResources()
										.getString(R.string.delete_picture),
								new DialogOkClickListener() {
									@Override
									public void confirm() {
										// Removing from localFilePathList also changes the
										// adapter's data, because the adapter was built on this
										// same list.
										localFilePathList.remove(pos);
										// dataList 只在点击上传后才填充
										if (pos < dataList.size()) {
											dataList.remove(pos);
										}
										adapter.notifyDataSetChanged();
									}

									@Override
									public void cancel() {
									}
								});
					}
				});
			}
			return view;
		}

		@Override
		public int getCount() {
			// With 3 photos the grid shows 4 cells, the last being the add tile. With MAX_PHOTO
			// (9) photos it shows exactly 9 cells and no add tile.
			return localFilePathList.size() == MAX_PHOTO ? MAX_PHOTO
					: (localFilePathList.size() + 1);
		}
	}

	class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 创建经纬度
			final LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			
			// A new GeoCoder is created for each fix, so each result listener handles the answer
			// for its own point, kept in ll.
			final GeoCoder geoCoder = GeoCoder.newInstance();
			
			OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					if (result != null
							&& result.error != SearchResult.ERRORNO.NO_ERROR) {
					}
				}

				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					if (result != null
							&& result.error == SearchResult.ERRORNO.NO_ERROR) {
						// On success, the coordinates come from the geocoder's result rather than
						// from the raw fix, and address is stored even when the POI list is empty.
						address ="" + result.getAddress();

						latitude = "" + result.getLocation().latitude;
						longitude = "" + result.getLocation().longitude;
						
						// With no POIs near the point, the label shows the unknown-point text,
						// while address keeps the geocoded string used by the post.
						if(result.getPoiList().size() == 0){
							tv_gps.setText(ReleaseActivity.this.getResources().getString(R.string.unknown_point));
						}else{
							tv_gps.setText(address);
						}
					} else {
						// On a failed lookup (the result may be null, or carry no location) the
						// coordinates are the located point's, and the address becomes the
						// unknown-point text.
						latitude = "" + ll.latitude;
						longitude = "" + ll.longitude;
						address = ReleaseActivity.this.getResources().getString(R.string.unknown_point);
						tv_gps.setText(address);
					}
				}
			};

			geoCoder.setOnGetGeoCodeResultListener(listener);
			// 反Geo搜索
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {
		}
	}
}
