/*
 * Shows three frequency choices (auto, low, high) as a single-choice list with a checkmark and a
 * notice text for the current choice. setData builds the list and marks the entry matching the
 * "frequencyID" intent extra. initView then binds the adapter, whose item clicks move the
 * selection and the notice. The back key stores the chosen position in the "setting" preferences
 * and returns its display name under "frequencymode". The back image does the same and also calls
 * BodyWeightManager.openFisher, but only when MainActivity.isLink is 1 and ischarge is false;
 * otherwise it just finishes.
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
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.util.SettingDataType;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class FrequencySettingActivity extends Activity {
    /**
     * Each entry's list index equals its id, and that index is the list position used everywhere.
     */
    private List<SettingDataType> data;
    private SettingDataType elementType;

    private ListView list_sonar;
    private ImageView btn_left;
    private TextView tv_title_header;
    private TextView notice_area;
    private TextView tv_right;
    private TextView tv_left;

    private int elementID;

    private RelativeLayout setting_main;

    private SharedPreferences sp;
    private Editor ed;

    private SettingAdapter mSettingAdapter;
    /**
     * Index of the chosen entry, used by both exit paths to look up data and to store in
     * preferences.
     */
    private int selectedPasition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_seeting_common);
        setting_main = (RelativeLayout) findViewById(R.id.setting_main);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setting_main.setBackgroundResource(R.drawable.bg1);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setting_main.setBackgroundResource(R.drawable.bg);
        }
        // data must exist before setData fills it.
        data = new ArrayList<SettingDataType>();

        setData();
        initView();

    }

    private final String ID_TAG = "frequencyID";

    public void setData() {

        elementType = new SettingDataType();
        elementType.setId(0);
        elementType.setName(getResources().getString(R.string.frequency_auto));
        data.add(elementType);

        elementType = new SettingDataType();
        elementType.setId(1);
        elementType.setName(getResources().getString(R.string.frequency_low));
        data.add(elementType);

        elementType = new SettingDataType();
        elementType.setId(2);
        elementType.setName(getResources().getString(R.string.frequency_high));
        data.add(elementType);

        // Defaults to 0 (auto) when the extra is absent. A value outside 0–2 marks no row and
        // leaves the notice as the layout sets it.
        elementID = getIntent().getIntExtra(ID_TAG, 0);
        selectedPasition = elementID;

        // Exactly one entry, the one whose index equals elementID, is marked selected.
        for (int i = 0; i < data.size(); i++) {
            if (elementID == i) {
                data.get(i).setSelected(true);
            } else {
                data.get(i).setSelected(false);
            }
        }

    }

    public void initView() {
        // sp is assigned here, so onBackPressed relies on initView having run.
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setVisibility(View.INVISIBLE);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only in this state are the choice saved and a result set. Otherwise finish
                // leaves the activity's default result, RESULT_CANCELED.
                if (MainActivity.isLink == 1 && !MainActivity.ischarge) {
                    ed = sp.edit();
                    ed.putInt(ID_TAG, selectedPasition);
                    ed.commit();
                    Log.e("onClick_step", "onClick_step");
                    // Every branch passes 1, so the call is the same whichever position is chosen.
                    if (selectedPasition == 0) {
                        BodyWeightManager.openFisher(1);
                    } else if (selectedPasition == 1) {
                        BodyWeightManager.openFisher(1);
                    } else if (selectedPasition == 2) {
                        BodyWeightManager.openFisher(1);
                    }
                    Log.e("onClick_step1", "onClick_step1");
                    Intent intent = new Intent();
                    // The caller gets the display name of the choice, not its id.
                    intent.putExtra("frequencymode", data.get(selectedPasition).getName());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        tv_title_header = (TextView) findViewById(R.id.tv_title_header);
        tv_title_header.setText(getResources().getString(R.string.frequency_setting));
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.INVISIBLE);

        notice_area = (TextView) findViewById(R.id.notice_area);

        // The notice starts out matching the incoming choice.
        if (elementID == 0) {
            notice_area.setText(getResources().getString(R.string.frequency_auto_notice));
        } else if (elementID == 1) {
            notice_area.setText(getResources().getString(R.string.frequency_low_notice));
        } else if (elementID == 2) {
            notice_area.setText(getResources().getString(R.string.frequency_high_notice));
        }

        mSettingAdapter = new SettingAdapter();
        list_sonar = (ListView) findViewById(R.id.list_common);
        list_sonar.setAdapter(mSettingAdapter);

        list_sonar.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The new choice stays in memory until the screen is left.
                selectedPasition = position;

                for (int i = 0; i < data.size(); i++) {
                    if (position == i) {
                        data.get(i).setSelected(true);
                    } else {
                        data.get(i).setSelected(false);
                    }
                }
                // Asks the list to rebuild its rows so the checkmark moves to the tapped row.
                mSettingAdapter.notifyDataSetChanged();
                if (position == 0) {
                    notice_area.setText(getResources().getString(R.string.frequency_auto_notice));
                } else if (position == 1) {
                    notice_area.setText(getResources().getString(R.string.frequency_low_notice));
                } else if (position == 2) {
                    notice_area.setText(getResources().getString(R.string.frequency_high_notice));
                }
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
        // Unlike the back image, this path always saves and sets a result, whatever the link
        // state.
        ed = sp.edit();
        ed.putInt(ID_TAG, selectedPasition);
        ed.commit();
        Intent intent = new Intent();
        intent.putExtra("frequencymode", data.get(selectedPasition).getName());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the activity's data list directly, so changes to the selected flags show after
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

            // Inflates a new row on every call and ignores convertView. The holder is stored as a
            // tag but never read back.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_setting, null);
            holder = new Holder();

            holder.listitem_area = (RelativeLayout) convertView
                    .findViewById(R.id.listitem_area);
            // The background depends on position. With three entries, 0 gets the top shape, 2 the
            // bottom shape and 1 the middle shape. A single-entry list would get only the top
            // shape.
            if (position == 0) {
                holder.listitem_area.setBackgroundResource(R.drawable.backtop);
            } else if (position == data.size() - 1) {
                holder.listitem_area
                        .setBackgroundResource(R.drawable.backbottom);
            } else {
                holder.listitem_area.setBackgroundResource(R.drawable.backmid);
            }
            holder.listitem_area_img = (ImageView) convertView
                    .findViewById(R.id.listitem_area_img);
            holder.listitem_area_text = (TextView) convertView
                    .findViewById(R.id.listitem_area_text);
            convertView.setTag(holder);
            SettingDataType item = getItem(position);

            holder.listitem_area_text.setText(item.getName());

            // The checkmark is shown only for the entry marked selected.
            if (item.isSelected()) {
                holder.listitem_area_img.setVisibility(View.VISIBLE);
            } else {
                holder.listitem_area_img.setVisibility(View.GONE);
            }

            return convertView;
        }

        class Holder {
            TextView listitem_area_text;
            ImageView listitem_area_img;
            RelativeLayout listitem_area;
        }

    }
}
