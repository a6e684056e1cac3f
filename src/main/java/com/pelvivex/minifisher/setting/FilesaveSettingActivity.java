/*
 * Shows a two-row Off/On choice for file saving, built from string resources, and reports the
 * user's pick when the screen is left. setData fills `data` and marks the row whose index arrives
 * in the "filesaveID" intent extra (default 0). initView then wires the list and the header
 * button. Tapping a row moves the selection, and leaving through the left button or Back runs the
 * same save path. That path writes the row index to the "setting" preferences, copies it into
 * MainActivity.filesaveID, and returns RESULT_OK with the chosen row's display name.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.util.SettingDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件保存控制
 * 
 */
public class FilesaveSettingActivity extends Activity{
	
	private SettingAdapter mSettingAdapter;
	
	/**
	 * Options are added in id order, so a row's list position, its id and the stored integer are
	 * the same number (0 = off, 1 = on).
	 */
	private List<SettingDataType> data;
	
	private int elementID;
	private SettingDataType elementType;
	/**
	 * Holds a list position, which both save paths use directly as an index into `data`.
	 */
	private int selectedPasition;
	
	private SharedPreferences sp;
	private Editor ed;
	/**
	 * Serves as both the incoming intent extra key and, as the same literal, the preference key
	 * written on exit.
	 */
	private final String ID_TAG = "filesaveID";
	private RelativeLayout setting_main;
	private ListView list_sonar;
	private TextView notice_area;
	
	private ImageView btn_left;
	private TextView tv_title_header;
	private TextView tv_left,tv_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before any findViewById call, or the lookups below return null.
		setContentView(R.layout.activity_seeting_common);
		
		// The list is created here, before setData appends to it.
		data = new ArrayList<SettingDataType>();
		setting_main = (RelativeLayout) findViewById(R.id.setting_main);
		// Only landscape and portrait set a background; any other orientation value keeps whatever
		// the layout defines.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setting_main.setBackgroundResource(R.drawable.bg1);
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		
		// setData runs first so `data` and selectedPasition are filled before initView attaches
		// the adapter and the handlers that index into `data`.
		setData();
		initView();   
	}
	
	/**
	 * @Function 初始化数据
	 */
	public void setData(){
		elementType = new SettingDataType();
		elementType.setId(0);
		elementType.setName(getResources().getString(R.string.off));
		data.add(elementType);
		
		elementType = new SettingDataType();
		elementType.setId(1);
		elementType.setName(getResources().getString(R.string.on));
		data.add(elementType);
		
		// For example, an extra of 1 gives selectedPasition 1 and marks "on"; with no extra the
		// default 0 marks "off".
		elementID = getIntent().getIntExtra(ID_TAG, 0);
		selectedPasition = elementID;
		// Clears every other row, so exactly one row carries the check mark when elementID is 0 or
		// 1.
		for(int i = 0;i< data.size();i++){
			if(elementID == i){
				data.get(i).setSelected(true);
			}else{
				data.get(i).setSelected(false);
			}
		}
	}
	/**
	 * 初始化View
	 */
	public void initView(){
		// `sp` is only assigned here, so both save paths depend on initView having run.
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		btn_left =  (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the value is stored before the activity
				// finishes.
				ed = sp.edit();
				ed.putInt("filesaveID", selectedPasition);
				ed.commit();
				// Updates MainActivity's static copy so that class can see the new value without
				// rereading preferences.
				MainActivity.filesaveID = selectedPasition;
				Intent intent = new Intent();
				// The result carries the localized row name rather than the index.
				intent.putExtra("filesavemode",data.get(selectedPasition).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.file_control));
		
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);

		notice_area = (TextView) findViewById(R.id.notice_area);
		notice_area.setText(getResources().getString(R.string.file_control_notice));
		
		mSettingAdapter = new SettingAdapter();
		list_sonar = (ListView) findViewById(R.id.list_common);
		list_sonar.setAdapter(mSettingAdapter);
		list_sonar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions match `data` indices, so the tapped position can become the
				// saved value unchanged.
				selectedPasition = position;
				for(int i = 0;i< data.size();i++){
					if(position == i){
						data.get(i).setSelected(true);
					}else{
						data.get(i).setSelected(false);
					}
				}
				// Rebuilds the visible rows so the check mark moves to the tapped row.
				mSettingAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Mirrors the left-button handler; setResult must come before super.onBackPressed, which
		// finishes the activity and delivers the result.
		ed = sp.edit();
		ed.putInt("filesaveID", selectedPasition);
		ed.commit();
		MainActivity.filesaveID = selectedPasition;
		Intent intent = new Intent();
		intent.putExtra("filesavemode",data.get(selectedPasition).getName());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the orientation from the activity's current resources rather than from newConfig.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setting_main.setBackgroundResource(R.drawable.bg1);
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class SettingAdapter extends BaseAdapter{
		
		/**
		 * Reassigned on every getView call; each row keeps its own holder through setTag.
		 */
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
		public View getView(int position, View convertView,ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.listitem_setting, null);
			holder = new Holder();
			holder.listitem_area = (RelativeLayout) rowView.findViewById(R.id.listitem_area);
			
			// With two options, row 0 gets the top background and row 1 the bottom one, so the
			// middle style is not used. A single row would get only the top style.
			if(position == 0){
				holder.listitem_area.setBackgroundResource(R.drawable.backtop);
			}else if(position == data.size() - 1 ){
				holder.listitem_area.setBackgroundResource(R.drawable.backbottom);
			}else{
				holder.listitem_area.setBackgroundResource(R.drawable.backmid);
			}
			
			holder.listitem_area_img = (ImageView) rowView.findViewById(R.id.listitem_area_img);
			holder.listitem_area_text = (TextView) rowView.findViewById(R.id.listitem_area_text);
			rowView.setTag(holder);
			
			SettingDataType item= getItem(position);
			holder.listitem_area_text.setText(item.getName());
			
			if(item.isSelected()){
				holder.listitem_area_img.setVisibility(View.VISIBLE);
			}else{
				// GONE also removes the image's space from the row layout, unlike INVISIBLE.
				holder.listitem_area_img.setVisibility(View.GONE);
			}
			return rowView;
		}
		class Holder{
			RelativeLayout listitem_area;
			ImageView listitem_area_img;
			TextView listitem_area_text;
		}
		
	}
}
