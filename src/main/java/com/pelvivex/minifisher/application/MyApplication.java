package com.pelvivex.minifisher.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvivex.minifisher.db.DbHelper;
import com.pelvivex.minifisher.util.ImageUtils;

/**
 * 应用入口：全局 context、阿里云 OSS 客户端（bucket "ifishing"）、图片加载器和百度定位。
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** 阿里云 OSS 客户端；地址取系统属性 minifisher.oss_endpoint，测试时指向 127.0.0.1。 */
	public static OSS oss;

	/** 定位所在城市（城市库中的 Id 和名称）。 */
	public static int cityId;
	public static String cityName;

	private LocationClient locationClient;
	private BDLocationListener locationListener;

	/**
	 * The instance is set here, before onCreate and before any activity, so classes whose static
	 * initialisers call context() (DensityUtil, PreferenceUtils, DeviceUtils) find it.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(ImageUtils.getFCImageOptions()).build());
		String endpoint = System.getProperty("minifisher.oss_endpoint", "http://oss-cn-hangzhou.aliyuncs.com");
		ClientConfiguration conf = new ClientConfiguration();
		conf.setIpWithHeader(Uri.parse(endpoint).getAuthority()); // the Host header the SDK sends to an IP endpoint
		oss = new OSSClient(this, endpoint,
				new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET"), conf);
		SDKInitializer.initialize(this);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		locationClient = new LocationClient(this);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				saveLocation(location);
				if (locationListener != null)
					locationListener.onReceiveLocation(location);
			}

			@Override
			public void onConnectHotSpotMessage(String s, int i) {
			}
		});
		startLocation();
	}

	public static Context context() {
		return instance;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/** The screen that wants the next fixes; it replaces the one set before. */
	public void setLocationListener(BDLocationListener listener) {
		locationListener = listener;
	}

	public void startLocation() {
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * Keeps the fix for the screens that read it: cityId/cityName here, and "latitude",
	 * "longtitude", "cityid", "cityName" in the "setting" preferences. The city id is looked up by
	 * name in the city database; with no match the id is left as it was.
	 */
	private void saveLocation(BDLocation location) {
		SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
		editor.putString("latitude", location.getLatitude() + "");
		editor.putString("longtitude", location.getLongitude() + "");
		if (location.getCity() != null) {
			cityName = location.getCity();
			Cursor c = new DbHelper(this).findCitie(cityName);
			if (c.moveToNext()) {
				cityId = c.getInt(c.getColumnIndex("Id"));
				editor.putString("cityid", cityId + "");
			}
			c.close();
			editor.putString("cityName", cityName);
		}
		editor.apply();
	}
}
