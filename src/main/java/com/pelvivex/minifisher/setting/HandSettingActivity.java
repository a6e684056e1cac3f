/*
 * Lets the user pick one of two hand options, right or left, from a single-choice list and hands
 * the choice back to the activity that started this one. setData builds the two entries and marks
 * the one whose index came in the "handID" intent extra; initView then wires the header, the
 * notice text and the list. Taps on the list only move the selection in memory. The header back
 * image and the system back key both write the index to the "setting" preferences under "handID"
 * and return the chosen name as the "handmode" result extra.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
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
import com.pelvivex.minifisher.util.SettingDataType;

import java.util.ArrayList;
import java.util.List;

public class HandSettingActivity extends Activity {
	private ListView list_sonar;
	private SettingAdapter mSettingAdapter;
	private int elementID;
	private List<SettingDataType> data;
	/**
	 * Used both as the intent extra key the starting index is read from and as the preference key
	 * the final index is saved under.
	 */
	private final String ID_TAG = "handID";
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private SettingDataType elementType;
	private TextView notice_area;
	/**
	 * Index into data of the row currently chosen. It starts at the intent value, changes on each
	 * tap, and is the value saved and returned, so it must stay a valid index of data.
	 */
	private int selectedPasition;

	private TextView tv_left;
	private ImageView btn_left;
	private TextView tv_title_header;
	private TextView tv_right;
	private RelativeLayout setting_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seeting_common);
		setting_main = (RelativeLayout) findViewById(R.id.setting_main);
		// Background follows the current orientation; any other orientation value keeps the
		// layout's own background. onConfigurationChanged repeats this check on rotation.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setting_main.setBackgroundResource(R.drawable.bg1);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		// The list must exist before setData appends to it, and setData must run before initView
		// because the adapter reads this list.
		data = new ArrayList<SettingDataType>();
		setData();
		initView();

	}

	/**
	 * Entries are added in a fixed order, id 0 for right and id 1 for left, so list position, id
	 * and saved index are the same number.
	 */
	public void setData() {
		elementType = new SettingDataType();
		elementType.setId(0);
		elementType.setName(getResources().getString(R.string.right));
		data.add(elementType);
		elementType = new SettingDataType();
		elementType.setId(1);
		elementType.setName(getResources().getString(R.string.left));
		data.add(elementType);
		// Example: an extra of 1 marks the left row and sets selectedPasition to 1; with no extra,
		// the right row at 0 is chosen.
		elementID = this.getIntent().getIntExtra(ID_TAG, 0);// 没取到值则表示使用默认值
		selectedPasition = elementID;
		// Flags exactly the entry at elementID when it is 0 or 1; the adapter shows the check
		// image only for flagged entries.
		for (int i = 0; i < data.size(); i++) {// 设置选中状态
			if (elementID == i) {
				data.get(i).setSelected(true);
			} else {
				data.get(i).setSelected(false);
			}
		}
	}

	/**
	 * 初始化布局和点击事件
	 */
	public void initView() {
		// Private preferences file "setting", also used by the language screen under a different
		// key.
		sp = getSharedPreferences("setting", MODE_PRIVATE);

		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the saved index is already stored when the
				// caller receives the result.
				ed = sp.edit();
				ed.putInt(ID_TAG, selectedPasition);
				ed.commit();
				Log.e("selectedPasition", "selectedPasition " + selectedPasition);
				Intent intent = new Intent();
				// The result carries the display name, not the index; for example,
				// selectedPasition 1 returns the R.string.left text.
				intent.putExtra("handmode", data.get(selectedPasition).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.right_hand));

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);

		notice_area = (TextView) findViewById(R.id.notice_area);
		notice_area.setText(getResources().getString(R.string.right_hand_notice));

		mSettingAdapter = new SettingAdapter();
		list_sonar = (ListView) findViewById(R.id.list_common);
		list_sonar.setAdapter(mSettingAdapter);
		// A tap moves the selection and re-flags every entry, and notifyDataSetChanged redraws the
		// check marks; nothing is saved until the user leaves.
		list_sonar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPasition = position;
				for (int i = 0; i < data.size(); i++) {// 设置选中状态
					if (position == i) {
						data.get(i).setSelected(true);
					} else {
						data.get(i).setSelected(false);
					}
				}
				mSettingAdapter.notifyDataSetChanged();
				notice_area.setText(getResources().getString(R.string.right_hand_notice));
			}
		});
	}

	/**
	 * Reads the activity's data list directly, and each item id equals its position.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) HandSettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.listitem_setting, null);
			holder = new Holder();
			holder.listitem_area = (RelativeLayout) view.findViewById(R.id.listitem_area);
			// The first row gets the top background, the last gets the bottom one, and the rest
			// get the middle one; with two entries, row 0 is top and row 1 is bottom.
			if (position == 0) {
				holder.listitem_area.setBackgroundResource(R.drawable.backtop);
			} else if (position == data.size() - 1) {
				holder.listitem_area.setBackgroundResource(R.drawable.backbottom);
			} else {
				holder.listitem_area.setBackgroundResource(R.drawable.backmid);
			}
			holder.listitem_area_img = (ImageView) view.findViewById(R.id.listitem_area_img);
			holder.listitem_area_text = (TextView) view.findViewById(R.id.listitem_area_text);
			view.setTag(holder);
			SettingDataType item = getItem(position);
			holder.listitem_area_text.setText(item.getName());
			if (item.isSelected()) {
				holder.listitem_area_img.setVisibility(View.VISIBLE);
			} else {
				holder.listitem_area_img.setVisibility(View.GONE);
			}
			return view;
		}

		class Holder {
			RelativeLayout listitem_area;
			ImageView listitem_area_img;
			TextView listitem_area_text;
		}
	}

	@Override
	public void onBackPressed() {
		ed = sp.edit();
		ed.putInt(ID_TAG, selectedPasition);
		ed.commit();
		Intent intent = new Intent();
		intent.putExtra("handmode", data.get(selectedPasition).getName());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Swaps only the background for the new orientation; the list and its selection stay as
		// they are.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setting_main.setBackgroundResource(R.drawable.bg1);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
