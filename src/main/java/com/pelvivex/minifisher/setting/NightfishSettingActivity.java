/*
 * Lets the user pick night fishing off or on from a two-row checked list and hands the choice back
 * to the caller. onCreate builds the two rows in setData and ticks the row whose index arrives in
 * the nightfishID extra, then initView wires the header and list. Tapping a row moves the tick and
 * records its index in selectedPasition. Leaving by the header back image or the system back key
 * copies that index into SettingActivity.nightfishID and returns the row's display name under
 * "nightfishmode" with RESULT_OK.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.side.SettingActivity;
import com.pelvivex.minifisher.util.SettingDataType;

import java.util.ArrayList;
import java.util.List;

public class NightfishSettingActivity extends Activity {
	private RelativeLayout setting_main;
	private TextView tv_left, tv_title_header, tv_right, notice_area;
	private ImageView btn_left;
	private ListView list_sonar;
	private SettingAdapter mSettingAdapter;
	private List<SettingDataType> data;
	/**
	 * Scratch reference reused while building the rows; after setData it points at the last row
	 * added.
	 */
	private SettingDataType elementType;// 数据元素
	private int elementID;// 当前列表值
	/**
	 * Index of the ticked row; both exit paths use it to index data, so it must stay 0 or 1.
	 */
	private int selectedPasition;// 选中的列表值
	private final String ID_TAG = "nightfishID";// 接口传值标签名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seeting_common);
		setting_main = (RelativeLayout) findViewById(R.id.setting_main);
		// Background follows the current orientation; onConfigurationChanged repeats this check
		// when the activity is told of a rotation instead of being recreated.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setting_main.setBackgroundResource(R.drawable.bg1);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setting_main.setBackgroundResource(R.drawable.bg);
		}

		// The list must exist before setData fills it and before initView builds the adapter that
		// reads it.
		data = new ArrayList<SettingDataType>();
		setData();
		initView();
	}

	/**
	 * Row ids match list positions (0 off, 1 on), which is why the incoming value can be compared
	 * with the loop index directly.
	 */
	public void setData() {
		elementType = new SettingDataType();
		elementType.setId(0);
		elementType.setName(getResources().getString(R.string.night_fishing_off));
		data.add(elementType);

		elementType = new SettingDataType();
		elementType.setId(1);
		elementType.setName(getResources().getString(R.string.night_fishing_on));
		data.add(elementType);
		
		// Falls back to 0 (off) when the extra is absent; any value other than 0 or 1 leaves no
		// row ticked.
		elementID = getIntent().getIntExtra(ID_TAG, 0);// 等于传来的  值0或1
		selectedPasition=elementID ;
		// For elementID 1, row 0 is cleared and row 1 is ticked.
		for (int i = 0; i < data.size(); i++) {// 勾选控制
			if (elementID == i) {
				data.get(i).setSelected(true);
			} else {
				data.get(i).setSelected(false);
			}
		}
	}

	public void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index goes to the static SettingActivity.nightfishID, while the result extra
				// carries the row's localized name rather than the index; onBackPressed repeats
				// the same steps.
				SettingActivity.nightfishID = selectedPasition;
				Intent intent = new Intent();
				intent.putExtra("nightfishmode", data.get(selectedPasition).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.night_fishing_switch));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		notice_area = (TextView) findViewById(R.id.notice_area);
		notice_area.setText(getResources().getString(R.string.night_fishing_notice));
		mSettingAdapter = new SettingAdapter();
		list_sonar = (ListView) findViewById(R.id.list_common);
		list_sonar.setAdapter(mSettingAdapter);
		list_sonar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the in-memory choice changes here; nothing reaches the caller until the
				// user leaves the screen.
				selectedPasition = position;
				for (int i = 0; i < data.size(); i++) {// 勾选控制
					if (position == i) {
						data.get(i).setSelected(true);
					} else {
						data.get(i).setSelected(false);
					}
				}
				// Redraws the rows so the check image follows the new selection.
				mSettingAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setting_main.setBackgroundResource(R.drawable.bg1);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// setResult must come before super.onBackPressed, which finishes the activity and delivers
		// whatever result is set by then.
		SettingActivity.nightfishID = selectedPasition;
		Intent intent = new Intent();
		intent.putExtra("nightfishmode", data.get(selectedPasition).getName());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the activity's data list directly, so changes to the rows' selected flags appear after
	 * notifyDataSetChanged.
	 */
	private class SettingAdapter extends BaseAdapter {
		Holder holder;

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public SettingDataType getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row rather than reusing convertView.
			LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			convertView = factory.inflate(R.layout.listitem_setting, null);
			holder = new Holder();

			holder.listitem_area = (RelativeLayout) convertView.findViewById(R.id.listitem_area);
			// Position picks the rounded background: first row top, last row bottom, any row
			// between middle; with the two rows here only top and bottom occur.
			if (position == 0) {
				holder.listitem_area.setBackgroundResource(R.drawable.backtop);
			} else if (position == data.size() - 1) {
				holder.listitem_area.setBackgroundResource(R.drawable.backbottom);
			} else {
				holder.listitem_area.setBackgroundResource(R.drawable.backmid);
			}
			holder.listitem_area_img = (ImageView) convertView.findViewById(R.id.listitem_area_img);
			holder.listitem_area_text = (TextView) convertView.findViewById(R.id.listitem_area_text);
			convertView.setTag(holder);
			SettingDataType item = getItem(position);
			holder.listitem_area_text.setText(item.getName());
			// Unselected rows drop the check image with GONE, so it takes no space.
			if (item.isSelected()) {
				holder.listitem_area_img.setVisibility(View.VISIBLE);
			} else {
				holder.listitem_area_img.setVisibility(View.GONE);
			}
			return convertView;
		}

		class Holder {
			RelativeLayout listitem_area;
			ImageView listitem_area_img;
			TextView listitem_area_text;
		}
	}
}
