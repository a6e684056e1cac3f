// Stand-in for the Baidu map SDK's initializer: keeps the application context for the map and
// search stand-ins (GeoCoder) that are built without one.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
