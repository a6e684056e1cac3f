/*
 * Shows a settings screen for choosing one of three unit systems (metric, imperial or hybrid),
 * starting from the index passed in the launching intent under the "unitID" key. setData builds
 * the entries and marks that index as selected. initView sets up the header, a fixed notice and
 * the list, and list clicks move the selection. Leaving by the header's back image or the back key
 * saves the index to the "setting" preferences under the same key and returns the chosen entry's
 * display name under "unitmode".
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
import com.pelvivex.minifisher.util.SettingDataType;

import java.util.ArrayList;
import java.util.List;

public class UnitSettingActivity extends Activity {
	private RelativeLayout setting_main;
	private TextView tv_title_header,tv_left,tv_right,notice_area;
	private ImageView btn_left;

	private List<SettingDataType> data;
	private SettingDataType elementType;
	private ListView list_sonar;
	private SettingAdapter mSettingAdapter;
	/**
	 * elementID is the index received at launch; selectedPasition is the current choice and
	 * indexes data when the result is built, so it must stay within 0–2.
	 */
	private int elementID,selectedPasition;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	/**
	 * Used both as the incoming intent extra and as the preference key written on exit.
	 */
	private final String ID_TAG = "unitID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seeting_common);
		setting_main = (RelativeLayout)findViewById(R.id.setting_main);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setting_main.setBackgroundResource(R.drawable.bg1);
		}
		else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		// data must exist before setData fills it and before the adapter counts it.
		data = new ArrayList<SettingDataType>();
		setData();
		initView();
	}

	public void setData(){
		elementType = new SettingDataType();
		elementType.setId(0);
		elementType.setName(this.getResources().getString(R.string.metric));
		data.add(elementType);
		elementType = new SettingDataType();
		elementType.setId(1);
		elementType.setName(this.getResources().getString(R.string.imperial));
		data.add(elementType);
		elementType = new SettingDataType();
		elementType.setId(2);
		elementType.setName(this.getResources().getString(R.string.hybrid));
		data.add(elementType);

		// Ids were given in list order, so the id is also the list index; without the extra it
		// falls back to 0, metric.
		elementID = getIntent().getIntExtra(ID_TAG, 0);
		selectedPasition = elementID;
		for(int i=0;i<data.size();i++)
		{
			if(elementID==i)
			{
				data.get(i).setSelected(true);
			}
			else
			{
				data.get(i).setSelected(false);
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
				ed = sp.edit();
				// The commit is synchronous, so the value is stored before the result is set and
				// the activity finishes.
				ed.putInt(ID_TAG, selectedPasition);
				ed.commit();
				Intent intent = new Intent();
				// Returns the localized name rather than the index.
				intent.putExtra("unitmode", data.get(selectedPasition).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.unit_setting));
		tv_right = (TextView)findViewById(R.id.tv_right);
		tv_right.setVisibility(View. INVISIBLE);

		notice_area = (TextView)findViewById(R.id.notice_area);
		// Unlike the selection, the notice is one fixed text that does not follow the chosen
		// entry.
		notice_area.setText(this.getResources().getString(R.string.unit_setting_notice));
		mSettingAdapter = new SettingAdapter();
		list_sonar = (ListView)findViewById(R.id.list_common);
		list_sonar.setAdapter(mSettingAdapter);
		list_sonar.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The choice is kept only in memory until one of the exit paths saves it.
				selectedPasition = position;
				for(int i=0;i<data.size();i++)
				{
					if(position==i)
					{
						data.get(i).setSelected(true);
					}
					else
					{
						data.get(i).setSelected(false);
					}
				}
				// Redraws the rows so the selection mark follows the click.
				mSettingAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The back key saves and returns the result the same way as the back image, then lets the
		// superclass close the screen.
		ed = sp.edit();
		ed.putInt(ID_TAG, selectedPasition);
		ed.commit();
		Intent intent = new Intent();
		intent.putExtra("unitmode", data.get(selectedPasition).getName());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On this path the activity is not recreated, so the orientation background is picked
		// again here.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setting_main.setBackgroundResource(R.drawable.bg1);
		}
		else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class SettingAdapter extends BaseAdapter{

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
			// Inflates a fresh row on every call, so each row gets its own holder.
			View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_setting, null);
			holder = new Holder();
			holder.listitem_area = (RelativeLayout) view.findViewById(R.id.listitem_area);
			// With three entries, position 0 gets backtop, 1 gets backmid and 2 gets backbottom,
			// giving the list a top, middle and bottom shape.
			if (position==0)
			{
				holder.listitem_area.setBackgroundResource(R.drawable.backtop);
			}
			else if(position==data.size()-1)
			{
				holder.listitem_area.setBackgroundResource(R.drawable.backbottom);
			}
			else
			{
				holder.listitem_area.setBackgroundResource(R.drawable.backmid);
			}
			holder.listitem_area_img = (ImageView)view.findViewById(R.id.listitem_area_img);
			holder.listitem_area_text = (TextView)view.findViewById(R.id.listitem_area_text);
			view.setTag(holder);

			SettingDataType item = getItem(position);
			holder.listitem_area_text.setText(item.getName());
			// Only the selected entry shows its mark image; the others hide it with GONE so it
			// takes no space.
			if (item.isSelected())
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
