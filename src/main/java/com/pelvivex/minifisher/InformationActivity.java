package com.pelvivex.minifisher;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvivex.minifisher.manager.UdpManager;

/**
 * Opened from the info icon on the main screen: shows the app version and the state of the
 * connected fish finder as MainActivity holds it when this screen opens.
 */
public class InformationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean linked = MainActivity.isLink == 1;
		boolean wifi = MainActivity.WIFIDEVICE.equals(MainActivity.DEVICETYPE);
		StringBuilder sb = new StringBuilder();
		sb.append("APP: ").append(version).append('\n');
		sb.append(getResources().getString(linked ? R.string.islink : R.string.notlink)).append('\n');
		// Device details mean something only while a device is connected.
		if (linked) {
			sb.append(wifi ? "Wi-Fi" : "Bluetooth").append('\n');
			if (wifi) {
				sb.append("Firmware: ").append(UdpManager.getFirware_version()).append('\n');
			} else {
				sb.append(MainActivity.EXTRAS_DEVICE_NAME).append('\n');
				sb.append(MainActivity.EXTRAS_DEVICE_ADDRESS).append('\n');
				sb.append("RSSI: ").append(MainActivity.RSSI).append('\n');
			}
			sb.append(getResources().getString(R.string.electricity)).append(": ")
					.append(MainActivity.POWERVALUE).append("%\n");
		}
		((TextView) findViewById(R.id.tv_info)).setText(sb.toString());
	}
}
