/*
 * Shows a settings screen where the user picks one of three sonar modes from a list, starting from
 * the index passed in the launching intent. setData builds the three entries and marks the
 * incoming index as selected. initView then wires up the header, the notice text and the list, and
 * list clicks move the selection. The header's back image and the system back key both save the
 * chosen index to the "setting" preferences and return the chosen mode's display name as the
 * activity result. The adapter draws each entry from the shared list and shows a mark on the
 * selected one.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.util.SettingDataType;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SonarSettingActivity extends Activity {
	/**
	 * Root layout whose background switches between two drawables by orientation, both here and in
	 * onConfigurationChanged.
	 */
	private View setting_main;
	private TextView tv_title_header,tv_left,tv_right,notice_area;
	private ImageView btn_left;

	private List<SettingDataType> mSonarType;
	private SettingDataType sonarType;
	private ListView list_sonar;
	private SonarSettingAdapter mSonarSettingAdapter;
	/**
	 * sonarID is the index received at launch; selectedPasition is the current choice and indexes
	 * mSonarType when the result is built, so it must stay within 0–2.
	 */
	private int sonarID,selectedPasition;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seeting_common);
		setting_main = findViewById(R.id.setting_main);
		// Any orientation other than landscape or portrait keeps the layout's own background.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setting_main.setBackgroundResource(R.drawable.bg1);
		}
		else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		// The list must exist before setData fills it and before the adapter reads it.
		mSonarType = new ArrayList<SettingDataType>();
		// setData runs first because initView reads sonarID to choose the notice text.
		setData();
		initView();
	}

	public void setData(){
		sonarType = new SettingDataType();
		sonarType.setId(0);
		sonarType.setName(this.getResources().getString(R.string.standard_mode));
		mSonarType.add(sonarType);
		sonarType = new SettingDataType();
		sonarType.setId(1);
		sonarType.setName(this.getResources().getString(R.string.boat_mode));
		mSonarType.add(sonarType);
		sonarType = new SettingDataType();
		sonarType.setId(2);
		sonarType.setName(this.getResources().getString(R.string.ice_mode));
		mSonarType.add(sonarType);

		// Each entry's position equals the id given to it above, so the received id is also the
		// list index; a missing extra falls back to 0, the standard mode.
		sonarID = getIntent().getIntExtra("sonarID", 0);
		selectedPasition = sonarID;
		for(int i=0;i<mSonarType.size();i++)
		{
			if(sonarID==i)
			{
				mSonarType.get(i).setSelected(true);
			}
			else
			{
				mSonarType.get(i).setSelected(false);
			}
		}
	}

	public void initView(){
		sp = getSharedPreferences("setting", MODE_PRIVATE);

		tv_left = (TextView)findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes the preference synchronously, before the result is set and the
				// screen closes.
				ed = sp.edit();
				ed.putInt("sonarID", selectedPasition);
				ed.commit();
				Log.e("onClick_step", "onClick_step");
				// Positions 0, 1 and 2 each call openFisher with 1; any other value makes no call.
				if(selectedPasition==0)
				{
					BodyWeightManager.openFisher(1);
				}
				else if(selectedPasition==1)
				{
					BodyWeightManager.openFisher(1);
				}
				else if(selectedPasition==2)
				{
					BodyWeightManager.openFisher(1);
				}
				Intent intent = new Intent();
				// The caller gets the localized display name, not the index; the index is kept
				// only in preferences.
				intent.putExtra("sonarMode", mSonarType.get(selectedPasition).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.sonar));
		tv_right = (TextView)findViewById(R.id.tv_right);
		tv_right.setVisibility(View. INVISIBLE);

		notice_area = (TextView)findViewById(R.id.notice_area);
		// An id outside 0–2 matches no branch and leaves the notice as laid out.
		if (sonarID==0)
		{
			notice_area.setText(this.getResources().getString(R.string.standard_mode_notice));
		}
		else if (sonarID==1)
		{
			notice_area.setText(this.getResources().getString(R.string.boat_mode_notice));
		}
		else if (sonarID==2)
		{
			notice_area.setText(this.getResources().getString(R.string.ice_mode_notice));
		}

		mSonarSettingAdapter = new SonarSettingAdapter();
		list_sonar = (ListView)findViewById(R.id.list_common);
		list_sonar.setAdapter(mSonarSettingAdapter);
		list_sonar.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the selection changes here; nothing is saved until the user leaves through
				// the back image or the back key.
				selectedPasition = position;
				for(int i=0;i<mSonarType.size();i++)
				{
					if(position==i)
					{
						mSonarType.get(i).setSelected(true);
					}
					else
					{
						mSonarType.get(i).setSelected(false);
					}
				}
				// Redraws the rows so the mark moves to the clicked entry.
				mSonarSettingAdapter.notifyDataSetChanged();

				if (position==0)
				{
					notice_area.setText(SonarSettingActivity.this.getResources().getString(R.string.standard_mode_notice));
				}
				else if (position==1)
				{
					notice_area.setText(SonarSettingActivity.this.getResources().getString(R.string.boat_mode_notice));
				}
				else if (position==2)
				{
					notice_area.setText(SonarSettingActivity.this.getResources().getString(R.string.ice_mode_notice));
				}
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On this path the activity is not recreated and onCreate does not run again, so the
		// orientation background is chosen again here.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setting_main.setBackgroundResource(R.drawable.bg1);
		}
		else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onBackPressed() {
		// The back key saves and returns the result the same way as the back image, but without
		// the openFisher call, and lets the superclass finish the activity.
		ed = sp.edit();
		ed.putInt("sonarID", selectedPasition);
		ed.commit();

		Intent intent = new Intent();
		intent.putExtra("sonarMode", mSonarType.get(selectedPasition).getName());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class SonarSettingAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mSonarType.size();
		}

		@Override
		public SettingDataType getItem(int position) {
			return mSonarType.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, so each row's views and holder are fresh.
			View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_setting, null);
			holder = new Holder();
			holder.listitem_area = (RelativeLayout) view.findViewById(R.id.listitem_area);
			// The background marks the row's place in a rounded group: with three entries,
			// position 0 gets backtop, 1 gets backmid and 2 gets backbottom; a single entry would
			// take backtop.
			if (position==0)
			{
				holder.listitem_area.setBackgroundResource(R.drawable.backtop);
			}
			else if(position==mSonarType.size()-1)
			{
				holder.listitem_area.setBackgroundResource(R.drawable.backbottom);
			}
			else
			{
				holder.listitem_area.setBackgroundResource(R.drawable.backmid);
			}
			holder.listitem_area_img = (ImageView)view.findViewById(R.id.listitem_area_img);
			holder.listitem_area_text = (TextView)view.findViewById(R.id.listitem_area_text);
			// The holder is stored on the row as its tag; the adapter's holder field keeps only
			// the one from the latest call.
			view.setTag(holder);

			SettingDataType data = getItem(position);
			holder.listitem_area_text.setText(data.getName());
			if (data.isSelected())
			{
				holder.listitem_area_img.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.listitem_area_img.setVisibility(View.GONE);
			}
			return view;
		}

		class Holder{
			RelativeLayout listitem_area;
			TextView listitem_area_text;
			ImageView listitem_area_img;
		}
		Holder holder;
	}
}
