/*
 * Shows the stored name, address and device-information strings for one saved device, chosen by
 * the "item" index from the intent. Everything is read from the "device" shared preferences in
 * initView. The information fields are filled only when MainActivity.isLink is nonzero and the
 * saved link address matches this device's address; otherwise they are blanked.
 */
package com.pelvivex.minifisher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class FirmUpdateActivity extends Activity {
	
	private static String TAG = "FwUpdateActivity";
	
	private ImageView btn_left;
	private TextView tv_title_header;
	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_device_name;
	private TextView tv_id;
	private TextView tv_made_by;
	private TextView tv_device_model;
	private TextView tv_firware_version;
	private TextView tv_hardware_version;
	private TextView tv_product_sn;
	private SharedPreferences sp;
	private int item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firmupdate);
		sp = getSharedPreferences("device", MODE_PRIVATE);
		Intent intent = this.getIntent();
		item = intent.getExtras().getInt("item");
		initView();

	}
	
	private void initView() {
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.equipment_management));
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		tv_id = (TextView) findViewById(R.id.tv_id);
		// Per-device keys are the index followed by a suffix; for example, item 2 reads "2address"
		// and "2name".
		String address = sp.getString((item) + "address", null);
		String name = sp.getString((item) + "name", null);
		// Address of the currently linked device, compared below to decide whether the stored
		// information strings belong to this item.
		String linkAdress = sp.getString("linkaddress", null);
		tv_made_by = (TextView) findViewById(R.id.tv_made_by);
		tv_device_model = (TextView) findViewById(R.id.tv_device_model);
		tv_firware_version = (TextView) findViewById(R.id.tv_firware_version);
		tv_hardware_version = (TextView) findViewById(R.id.tv_hardware_version);
		tv_product_sn = (TextView) findViewById(R.id.tv_product_sn);
		// With isLink at 0, every information field is blanked.
		if(MainActivity.isLink == 0) {
			tv_made_by.setText("");
			tv_device_model.setText("");
			tv_firware_version.setText("");
			tv_hardware_version.setText("");
			tv_product_sn.setText("");
		}else if(linkAdress != null) {
			if(linkAdress.equals(address)) {
				// These values are stored under characteristic UUID strings rather than per-item
				// keys, so there is only one set, shown only for the matching device.
				String device_model = sp.getString("00002a24-0000-1000-8000-00805f9b34fb", null);
				String firware_version = sp.getString("00002a26-0000-1000-8000-00805f9b34fb", null);
				String hardware_version = sp.getString("00002a27-0000-1000-8000-00805f9b34fb", null);
				String made_by = sp.getString("00002a29-0000-1000-8000-00805f9b34fb", null);
				String product_sn = sp.getString("00002a25-0000-1000-8000-00805f9b34fb", null);
				tv_made_by.setText(made_by);
				tv_device_model.setText(device_model);
				tv_firware_version.setText(firware_version);
				tv_hardware_version.setText(hardware_version);
				tv_product_sn.setText(product_sn);
			}else {
				tv_made_by.setText("");
				tv_device_model.setText("");
				tv_firware_version.setText("");
				tv_hardware_version.setText("");
				tv_product_sn.setText("");
			}
		}
		// Name and address are set in every case, linked or not.
		tv_device_name.setText(name);
		tv_id.setText(address);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Not calling super disables the back key; the screen closes only through btn_left.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
	}
}
