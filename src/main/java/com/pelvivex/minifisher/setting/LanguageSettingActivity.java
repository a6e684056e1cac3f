/*
 * Lets the user choose the app language from a list of two entries, simplified Chinese and
 * English, and applies it to this app's resources when leaving. setData builds the entries and
 * marks the index that came in the "languageID" intent extra, and list taps change only the
 * in-memory selection. The header back image and the system back key both save the index under
 * "languageID" in the "setting" preferences. They then map the index to a Locale, apply it through
 * Resources.updateConfiguration and return the entry name as the "languagemode" result extra. The
 * list index also selects the locale, so the entry order in setData must match the branch order in
 * both handlers.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSettingActivity extends Activity {
	private ListView list_sonar;
	private SettingAdapter mSettingAdapter;
	private int elementID;
	private List<SettingDataType> data;
	/**
	 * Key for both the incoming intent extra and the saved preference value.
	 */
	private final String ID_TAG = "languageID";
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private SettingDataType elementType;
	private TextView notice_area;
	/**
	 * Index into data of the chosen row; it is saved, used to pick the locale, and used to look up
	 * the returned name, so it must stay a valid index of data.
	 */
	private int selectedPasition;

	private TextView tv_left;
	private ImageView btn_left;
	private TextView tv_title_header;
	private TextView tv_right;
	private View setting_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seeting_common);
		setting_main = findViewById(R.id.setting_main);
		// Background follows the current orientation; onConfigurationChanged repeats this check on
		// rotation.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setting_main.setBackgroundResource(R.drawable.bg1);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		data = new ArrayList<SettingDataType>();
		setData();
		initView();
	}

	/**
	 * Entries are added in a fixed order, id 0 for simplified Chinese and id 1 for English, and
	 * this order is what the locale branches rely on.
	 */
	public void setData() {
		elementType = new SettingDataType();
		elementType.setId(0);
		elementType.setName(getResources().getString(R.string.simplified_Chinese));
		data.add(elementType);
		elementType = new SettingDataType();
		elementType.setId(1);
		elementType.setName(getResources().getString(R.string.english));
		data.add(elementType);
		// Example: an extra of 1 marks English and sets selectedPasition to 1; with no extra,
		// simplified Chinese at 0 is chosen.
		elementID = this.getIntent().getIntExtra(ID_TAG, 0);// 没取到值则表示使用默认值
		selectedPasition = elementID;
		// Flags only the entry at elementID so the adapter shows one check image.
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
		// Same private "setting" preferences file as the hand screen, under a different key.
		sp = getSharedPreferences("setting", MODE_PRIVATE);

		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("selectedPasition", "selectedPasition " + selectedPasition);
				ed = sp.edit();
				ed.putInt(ID_TAG, selectedPasition);
				// commit() stores the index synchronously before the locale is applied and the
				// screen closes.
				ed.commit();

				// Maps the index to a locale: 0 gives simplified Chinese and 1 gives English. The
				// locale is written into the current Configuration and applied with
				// updateConfiguration, so later string lookups through these Resources use the new
				// language. Text already set on views is not reloaded by this call.
				if (selectedPasition == 0) {// 设置语言
					Configuration config = getResources().getConfiguration();// 获取设置对象
					DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕参数：分辨率
					config.locale = Locale.SIMPLIFIED_CHINESE;// 简体中文
					getResources().updateConfiguration(config, dm);
				} else if (selectedPasition == 1) {
					Configuration config = getResources().getConfiguration();// 获取设置对象
					DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕参数：分辨率
					config.locale = Locale.ENGLISH;// 英文
					getResources().updateConfiguration(config, dm);
				} else if (selectedPasition == 2) {
					Configuration config = getResources().getConfiguration();// 获取设置对象
					DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕参数：分辨率
					config.locale = Locale.KOREAN;// 韩文
					getResources().updateConfiguration(config, dm);
				} else if (selectedPasition == 3) {
					Configuration config = getResources().getConfiguration();// 获取设置对象
					DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕参数：分辨率
					config.locale = Locale.JAPANESE;// 日文
					getResources().updateConfiguration(config, dm);
				}
				Intent intent = new Intent();
				// The name was read from resources in onCreate, so it is in the language that was
				// active when this screen opened, not the newly applied one.
				intent.putExtra("languagemode", data.get(selectedPasition).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.language_switch));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);

		notice_area = (TextView) findViewById(R.id.notice_area);
		notice_area.setText(getResources().getString(R.string.language_switch_notice));

		mSettingAdapter = new SettingAdapter();
		list_sonar = (ListView) findViewById(R.id.list_common);
		list_sonar.setAdapter(mSettingAdapter);
		// A tap moves the selection and re-flags the entries, and notifyDataSetChanged redraws the
		// check marks; the language changes only when the user leaves.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) LanguageSettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.listitem_setting, null);
			holder = new Holder();
			holder.listitem_area = (RelativeLayout) view.findViewById(R.id.listitem_area);
			// The first row gets the top background, the last row gets the bottom one, and any
			// others get the middle one.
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
		
		if (selectedPasition == 0) {// 设置语言
			Configuration config = getResources().getConfiguration();// 获取设置对象
			DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕参数：分辨率
			config.locale = Locale.SIMPLIFIED_CHINESE;// 简体中文
			getResources().updateConfiguration(config, dm);
		} else if (selectedPasition == 1) {
			Configuration config = getResources().getConfiguration();// 获取设置对象
			DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕参数：分辨率
			config.locale = Locale.ENGLISH;// 英文
			getResources().updateConfiguration(config, dm);
		} else if (selectedPasition == 2) {
			Configuration config = getResources().getConfiguration();// 获取设置对象
			DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕参数：分辨率
			config.locale = Locale.KOREAN;// 韩文
			getResources().updateConfiguration(config, dm);
		} else if (selectedPasition == 3) {
			Configuration config = getResources().getConfiguration();// 获取设置对象
			DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕参数：分辨率
			config.locale = Locale.JAPANESE;// 日文
			getResources().updateConfiguration(config, dm);
		}
		Intent intent = new Intent();
		// As in the back image handler, the returned name is in the language that was active when
		// the screen opened.
		intent.putExtra("languagemode", data.get(selectedPasition).getName());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Swaps only the background for the new orientation; the list and its selection are kept.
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
