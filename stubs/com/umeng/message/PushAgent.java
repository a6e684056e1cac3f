// Stand-in for the Umeng push SDK's PushAgent: no push service, so the device never gets a
// registration id (empty).
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	public void onAppStart() {
	}

	public String getRegistrationId() {
		return "";
	}
}
