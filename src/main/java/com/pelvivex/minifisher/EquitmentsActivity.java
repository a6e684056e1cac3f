/*
 * Presents the actions for one saved device, identified by the "item" index it receives, and
 * reports the choice back. Disconnect and rename finish with a result code, and rename also
 * returns the index. Firmware opens FirmUpdateActivity with the same index, and cancel just
 * closes.
 */
package com.pelvivex.minifisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class EquitmentsActivity extends Activity {

	private TextView tv_discontect;	// 断开连接 400
	private TextView tv_rename;		// 修改设备名称 401
	private TextView tv_firmupdate;	// 固件更新
	private TextView tv_cancel;		// 取消
	private int item;				//当前item	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_equitments);
		Intent intent = this.getIntent();
		// getInt yields 0 if the "item" key is missing, but getExtras itself must be non-null, so
		// the caller has to attach extras.
		item = intent.getExtras().getInt("item");
		initview();
		
	}

	private void initview() {
		tv_discontect = (TextView) findViewById(R.id.tv_discontect);
		tv_discontect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Result codes reach the caller only if it started this screen for a result.
				setResult(400, intent);
				finish();
			}
		});
		tv_rename = (TextView) findViewById(R.id.tv_rename);
		tv_rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("item", item);
				setResult(401, intent);
				finish();
			}
		});
		tv_firmupdate = (TextView) findViewById(R.id.tv_firmupdate);
		tv_firmupdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EquitmentsActivity.this, FirmUpdateActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
				// Because this menu finishes here, leaving the firmware screen returns to whatever
				// was under the menu, not to the menu.
				finish();
			}
		});
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No setResult call, so a caller waiting for a result gets
				// Activity.RESULT_CANCELED.
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.equitments, menu);
		return true;
	}

}
