/*
 * A settings menu screen: each row shows the current choice and opens a chooser screen for it.
 * initView reads stored values from the "setting" preferences and from static fields of
 * MainActivity to fill the row labels. It starts each chooser with startActivityForResult and a
 * request code. onActivityResult then updates only the matching label from the returned extras.
 * Nothing here writes the preferences, so labels change only from those results or a rebuild.
 * MainActivity.DEVICETYPE decides which hardware rows are enabled, and the background image
 * follows screen orientation.
 */
package com.pelvivex.minifisher.side;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pgyersdk.feedback.PgyFeedback;
import com.pelvivex.minifisher.EquitmentmanagerActivity;
import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.login.LoginActivity;
import com.pelvivex.minifisher.setting.AboutActivity;
import com.pelvivex.minifisher.setting.BrightnessSettingActivity;
import com.pelvivex.minifisher.setting.FilereplayActivity;
import com.pelvivex.minifisher.setting.FilesaveSettingActivity;
import com.pelvivex.minifisher.setting.FishDisplaySettingActivity;
import com.pelvivex.minifisher.setting.FishgroupAlertSettingActivity;
import com.pelvivex.minifisher.setting.FrequencySettingActivity;
import com.pelvivex.minifisher.setting.HandSettingActivity;
import com.pelvivex.minifisher.setting.HelpActivity;
import com.pelvivex.minifisher.setting.LanguageSettingActivity;
import com.pelvivex.minifisher.setting.NightfishSettingActivity;
import com.pelvivex.minifisher.setting.ScaleSettingActivity;
import com.pelvivex.minifisher.setting.SensitiveSettingActivity;
import com.pelvivex.minifisher.setting.SimulatorSettingActivity;
import com.pelvivex.minifisher.setting.UnitSettingActivity;
import com.pelvivex.minifisher.setting.WaterdeepAlertSettingActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;

/**
 * Request codes pair each row with its result branch: 102 frequency, 103 sensitivity, 104 night
 * fishing, 105 language, 106 units, 107 hand, 108 brightness, 109 file saving, 110 fish depth, 111
 * shallow-water alert, 112 fish-group alert, 113 replay files, 114 scale. A new row needs the same
 * code in both initView and onActivityResult.
 */
public class SettingActivity extends Activity {
	/**
	 * Opened in initView and read again by the click handlers, so each chooser receives the value
	 * stored at the moment of the click, not the one stored when the screen was built.
	 */
	private SharedPreferences sp;
	private LinearLayout setting_activity_main;
	private RelativeLayout setting_match_area;
	private RelativeLayout setting_frequency_area;
	private RelativeLayout setting_sensitive_area;
	private RelativeLayout setting_scale_area;
	private RelativeLayout setting_nightfishing_area;
	private RelativeLayout setting_account_management_area;
	private RelativeLayout setting_language_area;
	private RelativeLayout setting_unit_area;
	private RelativeLayout setting_hand_area;
	private RelativeLayout setting_brightness_area;
	private RelativeLayout setting_file_area;
	private RelativeLayout setting_file_replay_area;
	private RelativeLayout setting_fishdeep_display_area;
	private RelativeLayout setting_waterdeep_alert_area;
	private RelativeLayout setting_fishgroup_alert_area;
	private RelativeLayout setting_simulator_display_area;
	private RelativeLayout setting_about_area;
	private RelativeLayout setting_user_guide_area;
	private RelativeLayout setting_sendemail_area;
	private TextView setting_frequency_text_right; // 发射频率
	private TextView setting_sensitive_text_right; // 灵敏度
	private TextView setting_scale_text_right; // 比例尺设置
	private TextView setting_nightfishing_text_right; // 夜钓
	private TextView setting_language_text_right; // 语言
	private TextView setting_unit_text_right; // 单位
	private TextView setting_hand_text_right; // 左右手习惯
	private TextView setting_brightness_right; // 界面亮度
	private TextView setting_file_text_right; // 文件保存
	private TextView setting_file_replay_text_right; // 回放文件
	private TextView setting_fishdeep_display_text_right; // 鱼深显示
	private TextView setting_waterdeep_alert_text_right; // 浅滩警报
	private TextView setting_fishgroup_alert_text_right; // 鱼群警报
	private TextView setting_about_text_right; // 关于
	private TextView setting_frequency_text_left; // 发射频率
	private TextView setting_sensitive_text_left; // 灵敏度
	private TextView setting_scale_text_left; // 比例尺设置
	private TextView setting_nightfishing_left; // 夜钓
	private TextView setting_simulator_display_text_left; // 模拟器显示
	private ImageView setting_frequency_img; // 发射频率箭头
	private ImageView setting_sensitive_img; // 灵敏度箭头
	private ImageView setting_scale_img; // 比例尺箭头
	private ImageView setting_nightfishing_img; // 夜钓箭头

	private ImageView btn_left;
	private TextView tv_left, tv_title_header, tv_right;
	/**
	 * These mode fields hold the display text returned by the chooser screens, which
	 * onActivityResult copies straight into the row labels.
	 */
	private String frequencyName; // 频率显示状态
	private String nightfishmode; // 夜钓模式
	private String languagemode; // 语言模式
	private String unitmode; // 单位模式
	private String handmode; // 左右手习惯
	private String filesavemode; // 文件保存模式
	private String fishdispalymode; // 鱼深显示模式
	private boolean wateralertmode; // 浅滩警报模式
	private boolean fishalertmode; // 鱼群警报模式
	private int filenum; // 文件个数
	private int scaleNum;
	private boolean waterAlert;
	private boolean fishAlert;
	static String phoneInfo = new String();
	static String report_phone_name = new String(); // 手机品牌
	static String report_phone_num = new String(); // 系统类型
	private static boolean isMailSend = false;
	private int sonarID; // 声纳型号
	private int frequencyID; // 频率
	private int languageID; // 语言
	private int unitID; // 单位
	private int handID; // 左右手习惯ID
	private int brightNum; // 屏幕亮度
	private int resultbrightNum;
	/**
	 * Being static, this value is shared by every instance and outlives the activity. The
	 * night-fishing label and its chooser both read it, not a preference.
	 */
	public static int nightfishID = 0; // 0：关闭；1：打开
	private int filesaveID; // 文件保存ID
	private int fishdisplayID;// 鱼深显示ID
	private int resultsensitiveNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* remove title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		setting_activity_main = (LinearLayout) findViewById(R.id.setting_activity_main);
		// The same orientation check runs again in onConfigurationChanged, so both places must
		// stay in step when backgrounds change.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			setting_activity_main.setBackgroundResource(R.drawable.bg1);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			setting_activity_main.setBackgroundResource(R.drawable.bg);
		}
		// initView looks up views by id, so it has to run after setContentView has inflated the
		// layout.
		initView();
	}

	// 初始化控件
	private void initView() {
		// Missing keys fall back to 0, so a fresh install shows automatic frequency, the first
		// language, metric units, right hand and 0% brightness.
		sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		sonarID = sp.getInt("sonarID", 0);
		frequencyID = sp.getInt("frequencyID", 0);
		languageID = sp.getInt("languageID", 0);
		unitID = sp.getInt("unitID", 0);
		handID = sp.getInt("handID", 0);
		brightNum = sp.getInt("brightNum", 0);
		// File saving and fish-depth display default to 1 (on), and both alerts default to true,
		// unlike the zero defaults above.
		filesaveID = sp.getInt("filesaveID", 1);
		fishdisplayID = sp.getInt("fishdisplayID", 1);
		waterAlert = sp.getBoolean("waterAlert", true);
		fishAlert = sp.getBoolean("fishAlert", true);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		// The back arrow just finishes the screen; no result is set for the caller.
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns));
		// The header layout is shared, so its left text and right button are hidden here instead
		// of being removed.
		tv_left.setVisibility(View.INVISIBLE);
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.set_up));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);

		setting_match_area = (RelativeLayout) findViewById(R.id.setting_match_area); // 装备匹配
		setting_match_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						EquitmentmanagerActivity.class);

				startActivity(intent);
			}
		});

		setting_frequency_area = (RelativeLayout) findViewById(R.id.setting_frequency_area); // 发射频率
		setting_frequency_text_right = (TextView) findViewById(R.id.setting_frequency_text_right);
		setting_frequency_text_left = (TextView) findViewById(R.id.setting_frequency_text_left);
		setting_frequency_img = (ImageView) findViewById(R.id.setting_frequency_img);
		// IDs 0, 1 and 2 map to auto, low and high; any other stored value leaves the layout's own
		// text in place.
		if (frequencyID == 0) {
			setting_frequency_text_right.setText(getResources().getString(
					R.string.frequency_auto));
		} else if (frequencyID == 1) {
			setting_frequency_text_right.setText(getResources().getString(
					R.string.frequency_low));
		} else if (frequencyID == 2) {
			setting_frequency_text_right.setText(getResources().getString(
					R.string.frequency_high));
		}
		setting_frequency_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-read at click time because onActivityResult only updates the label and never
				// refreshes this field.
				frequencyID = sp.getInt("frequencyID", 0);
				Intent intent = new Intent(SettingActivity.this,
						FrequencySettingActivity.class);
				intent.putExtra("frequencyID", frequencyID);
				startActivityForResult(intent, 102);
			}
		});

		setting_sensitive_area = (RelativeLayout) findViewById(R.id.setting_sensitive_area); // 灵敏度
		setting_sensitive_text_right = (TextView) findViewById(R.id.setting_sensitive_text_right);
		setting_sensitive_text_left = (TextView) findViewById(R.id.setting_sensitive_text_left);
		setting_sensitive_img = (ImageView) findViewById(R.id.setting_sensitive_img);
		// The initial label shows the raw MainActivity.sensitiveNum, while the 103 result branch
		// shows a percentage or the auto text.
		setting_sensitive_text_right.setText(Integer
				.toString(MainActivity.sensitiveNum));
		setting_sensitive_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						SensitiveSettingActivity.class);
				startActivityForResult(intent, 103);
			}
		});

		setting_scale_area = (RelativeLayout) findViewById(R.id.setting_scale_area); // 比例尺设置
		setting_scale_text_right = (TextView) findViewById(R.id.setting_scale_text_right);
		setting_scale_text_left = (TextView) findViewById(R.id.setting_scale_text_left);
		setting_scale_img = (ImageView) findViewById(R.id.setting_scale_img);
		// Scale 0 shows the auto text; otherwise each step is 5 metres, so scaleNum 3 displays
		// "15m".
		setting_scale_text_right.setText(MainActivity.scaleNum == 0 ? getResources().getString(
				R.string.frequency_auto) : MainActivity.scaleNum * 5 + "m");
		setting_scale_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						ScaleSettingActivity.class);
				startActivityForResult(intent, 114);
			}
		});

		setting_nightfishing_area = (RelativeLayout) findViewById(R.id.setting_nightfishing_area); // 夜钓
		setting_nightfishing_text_right = (TextView) findViewById(R.id.setting_nightfishing_text_right);
		setting_nightfishing_left = (TextView) findViewById(R.id.setting_nightfishing_left);
		setting_nightfishing_img = (ImageView) findViewById(R.id.setting_nightfishing_img);
		// Only 0 and 1 are labelled; other values leave the layout text.
		if (nightfishID == 0) {
			setting_nightfishing_text_right.setText(getResources().getString(
					R.string.off));
		} else if (nightfishID == 1) {
			setting_nightfishing_text_right.setText(getResources().getString(
					R.string.on));
		}
		setting_nightfishing_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						NightfishSettingActivity.class);
				intent.putExtra("nightfishID", nightfishID);
				startActivityForResult(intent, 104);
			}
		});

		setting_account_management_area = (RelativeLayout) findViewById(R.id.setting_account_management_area); // 账号管理
		setting_account_management_area
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingActivity.this,
								LoginActivity.class);
						// The "intent" extra tells LoginActivity which screen opened it. No result
						// is expected back.
						intent.putExtra("intent", "SettingActivity");
						startActivity(intent);
					}
				});

		setting_language_area = (RelativeLayout) findViewById(R.id.setting_language_area); // 语言
		setting_language_text_right = (TextView) findViewById(R.id.setting_language_text_right);
		// Language IDs 0 to 3 map to simplified Chinese, English, Korean and Japanese, in that
		// order.
		if (languageID == 0) {
			setting_language_text_right.setText(getResources().getString(
					R.string.simplified_Chinese));
		} else if (languageID == 1) {
			setting_language_text_right.setText(getResources().getString(
					R.string.english));
		} else if (languageID == 2) {
			setting_language_text_right.setText(getResources().getString(
					R.string.korean));
		} else if (languageID == 3) {
			setting_language_text_right.setText(getResources().getString(
					R.string.japanese));
		}
		setting_language_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				languageID = sp.getInt("languageID", 0);
				Log.e("languageID", "languageID " + languageID);
				Intent intent = new Intent(SettingActivity.this,
						LanguageSettingActivity.class);
				intent.putExtra("languageID", languageID);
				startActivityForResult(intent, 105);
			}
		});

		setting_unit_area = (RelativeLayout) findViewById(R.id.setting_unit_area); // 单位
		setting_unit_text_right = (TextView) findViewById(R.id.setting_unit_text_right);
		// Unit IDs 0, 1 and 2 map to metric, imperial and hybrid.
		if (unitID == 0) {
			setting_unit_text_right.setText(getResources().getString(
					R.string.metric));
		} else if (unitID == 1) {
			setting_unit_text_right.setText(getResources().getString(
					R.string.imperial));
		} else if (unitID == 2) {
			setting_unit_text_right.setText(getResources().getString(
					R.string.hybrid));
		}
		setting_unit_area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unitID = sp.getInt("unitID", 0);
				Intent intent = new Intent(SettingActivity.this,
						UnitSettingActivity.class);
				intent.putExtra("unitID", unitID);
				startActivityForResult(intent, 106);
			}
		});

		setting_hand_area = (RelativeLayout) findViewById(R.id.setting_hand_area); // 左右手习惯
		setting_hand_text_right = (TextView) findViewById(R.id.setting_hand_text_right);
		// Hand ID 0 means right-handed and 1 means left-handed.
		if (handID == 0) {
			setting_hand_text_right.setText(getResources().getString(
					R.string.right));
		} else if (handID == 1) {
			setting_hand_text_right.setText(getResources().getString(
					R.string.left));
		}
		setting_hand_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handID = sp.getInt("handID", 0);
				Intent intent = new Intent(SettingActivity.this,
						HandSettingActivity.class);
				intent.putExtra("handID", handID);
				startActivityForResult(intent, 107);
			}
		});
		setting_brightness_area = (RelativeLayout) findViewById(R.id.setting_brightness_area);
		setting_brightness_right = (TextView) findViewById(R.id.setting_brightness_right);
		// Brightness is kept on a 0 to 255 scale and shown as a whole percent by integer division,
		// so 204 shows "80%" and 128 shows "50%" (12800 / 255 = 50.19, truncated).
		setting_brightness_right.setText(brightNum * 100 / 255 + "%");
		setting_brightness_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				brightNum = sp.getInt("brightNum", 0);
				Intent intent = new Intent(SettingActivity.this,
						BrightnessSettingActivity.class);
				intent.putExtra("brightNum", brightNum);
				startActivityForResult(intent, 108);
			}
		});
		setting_file_area = (RelativeLayout) findViewById(R.id.setting_file_area);
		setting_file_text_right = (TextView) findViewById(R.id.setting_file_text_right);
		// 0 shows off and 1 shows on; the default of 1 makes the row read on when nothing is
		// stored.
		if (filesaveID == 0) {
			setting_file_text_right.setText(getResources().getString(
					R.string.off));
		} else if (filesaveID == 1) {
			setting_file_text_right.setText(getResources().getString(R.string.on));
		}
		setting_file_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				filesaveID = sp.getInt("filesaveID", 1);
				Intent intent = new Intent(SettingActivity.this,
						FilesaveSettingActivity.class);
				intent.putExtra("filesaveID", filesaveID);
				startActivityForResult(intent, 109);
			}
		});

		setting_file_replay_area = (RelativeLayout) findViewById(R.id.setting_file_replay_area);
		setting_file_replay_text_right = (TextView) findViewById(R.id.setting_file_replay_text_right);
		// Counted once while the view is built; after that only the 113 result can change this
		// label.
		setting_file_replay_text_right.setText("" + getFilenum());
		setting_file_replay_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,
						FilereplayActivity.class);
				startActivityForResult(intent, 113);
			}
		});

		setting_fishdeep_display_area = (RelativeLayout) findViewById(R.id.setting_fishdeep_display_area);
		setting_fishdeep_display_text_right = (TextView) findViewById(R.id.setting_fishdeep_display_text_right);
		// Same off/on mapping as file saving, with the default 1 meaning on.
		if (fishdisplayID == 0) {
			setting_fishdeep_display_text_right.setText(getResources()
					.getString(R.string.off));
		} else if (fishdisplayID == 1) {
			setting_fishdeep_display_text_right.setText(getResources()
					.getString(R.string.on));
		}
		setting_fishdeep_display_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fishdisplayID = sp.getInt("fishdisplayID", 1);
				Intent intent = new Intent(SettingActivity.this,
						FishDisplaySettingActivity.class);
				intent.putExtra("fishdisplayID", fishdisplayID);
				startActivityForResult(intent, 110);
			}
		});

		setting_waterdeep_alert_area = (RelativeLayout) findViewById(R.id.setting_waterdeep_alert_area);
		setting_waterdeep_alert_text_right = (TextView) findViewById(R.id.setting_waterdeep_alert_text_right);
		// A missing key counts as true, so the alert reads on until a false is stored.
		if (!waterAlert) {
			setting_waterdeep_alert_text_right.setText(getResources()
					.getString(R.string.off));
		} else {
			setting_waterdeep_alert_text_right.setText(getResources()
					.getString(R.string.on));
		}
		setting_waterdeep_alert_area
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						waterAlert = sp.getBoolean("waterAlert", true);
						Intent intent = new Intent(SettingActivity.this,
								WaterdeepAlertSettingActivity.class);
						intent.putExtra("waterAlert", waterAlert);
						startActivityForResult(intent, 111);
					}
				});

		setting_fishgroup_alert_area = (RelativeLayout) findViewById(R.id.setting_fishgroup_alert_area);
		setting_fishgroup_alert_text_right = (TextView) findViewById(R.id.setting_fishgroup_alert_text_right);
		if (!fishAlert) {
			setting_fishgroup_alert_text_right.setText(getResources()
					.getString(R.string.off));
		} else {
			setting_fishgroup_alert_text_right.setText(getResources()
					.getString(R.string.on));
		}
		setting_fishgroup_alert_area
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						fishAlert = sp.getBoolean("fishAlert", true);
						Intent intent = new Intent(SettingActivity.this,
								FishgroupAlertSettingActivity.class);
						intent.putExtra("fishAlert", fishAlert);
						startActivityForResult(intent, 112);
					}
				});

		setting_simulator_display_area = (RelativeLayout) findViewById(R.id.setting_simulator_display_area);
		setting_simulator_display_text_left = (TextView) findViewById(R.id.setting_simulator_display_text_left);
		// The click listener is still attached, but a disabled view does not deliver touch clicks,
		// so the simulator screen cannot be opened from this row.
		setting_simulator_display_area.setEnabled(false);
		setting_simulator_display_text_left.setTextColor(getResources()
				.getColor(R.color.gray));
		setting_simulator_display_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						SimulatorSettingActivity.class);
				startActivity(intent);
			}
		});
		setting_user_guide_area = (RelativeLayout) findViewById(R.id.setting_user_guide_area);
		setting_user_guide_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent= new Intent(SettingActivity.this,HelpActivity.class);
				startActivity(intent);
			}
		});

		setting_sendemail_area = (RelativeLayout) findViewById(R.id.setting_sendemail_area);
		setting_sendemail_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//设置自定义信息
				PgyFeedback.getInstance().setMoreParam("品牌", Build.BRAND);
				PgyFeedback.getInstance().setMoreParam("制造商", Build.MANUFACTURER);
				PgyFeedback.getInstance().setMoreParam("型号", Build.MODEL);
				PgyFeedback.getInstance().setMoreParam("CPU型号", Build.HARDWARE);
				PgyFeedback.getInstance().setMoreParam("产品", Build.PRODUCT);
				PgyFeedback.getInstance().setMoreParam("开发环境", "Eclipse");
				
				PgyFeedback.getInstance().showDialog(SettingActivity.this);
			}
		});
		setting_about_area = (RelativeLayout) findViewById(R.id.setting_about_area);
		setting_about_text_right = (TextView) findViewById(R.id.setting_about_text_right);
		// A failed version lookup makes getVersion return null, which string concatenation turns
		// into the text "Vnull".
		setting_about_text_right.setText("V" + getVersion());
		setting_about_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});

		// This must run last because it changes row views that the steps above have just looked
		// up.
		setenable(MainActivity.DEVICETYPE);
	}

	/**
	 * Counts the entries in the rcvData folder at the root of external storage. It returns 0 when
	 * storage is not mounted, the folder is missing or the listing fails, and subfolders count as
	 * entries too.
	 */
	public int getFilenum() {
		int length = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File root = new File(Environment.getExternalStorageDirectory(),
					"rcvData");
			if (root.exists()) {
				// listFiles returns null on an I/O error or when the path is not a directory,
				// hence the null check.
				File[] files = root.listFiles();
				if (files != null) {
					length = files.length;
				}
			}
		}
		return length;
	}

	/**
	 * Switches the hardware rows between a disabled grey look with hidden arrows and an enabled
	 * white look with visible arrows. Any device type other than the two known strings, including
	 * null, leaves the rows as the layout and initView set them.
	 */
	public void setenable(String deviceType) {
		// Calling equals on the literal keeps a null deviceType from throwing.
		if ("BLUETOOTHDEVICE".equals(deviceType)) {
			setting_frequency_area.setEnabled(false);
			setting_frequency_text_right.setTextColor(getResources().getColor(
					R.color.gray));
			setting_frequency_img.setVisibility(View.INVISIBLE);
			setting_frequency_text_left.setTextColor(getResources().getColor(
					R.color.gray));
			setting_nightfishing_area.setEnabled(false);
			setting_nightfishing_text_right.setTextColor(getResources()
					.getColor(R.color.gray));
			setting_nightfishing_img.setVisibility(View.INVISIBLE);
			setting_nightfishing_left.setTextColor(getResources().getColor(
					R.color.gray));
		} else if ("WIFIDEVICE".equals(deviceType)) {
			// The Wi-Fi branch also re-enables the sensitivity row, which the Bluetooth branch
			// leaves untouched.
			setting_frequency_area.setEnabled(true);
			setting_frequency_text_right.setTextColor(getResources().getColor(
					R.color.white));
			setting_frequency_img.setVisibility(View.VISIBLE);
			setting_frequency_text_left.setTextColor(getResources().getColor(
					R.color.white));
			setting_sensitive_area.setEnabled(true);
			setting_sensitive_text_right.setTextColor(getResources().getColor(
					R.color.white));
			setting_sensitive_img.setVisibility(View.VISIBLE);
			setting_sensitive_text_left.setTextColor(getResources().getColor(
					R.color.white));
			setting_nightfishing_area.setEnabled(true);
			setting_nightfishing_text_right.setTextColor(getResources()
					.getColor(R.color.white));
			setting_nightfishing_img.setVisibility(View.VISIBLE);
			setting_nightfishing_left.setTextColor(getResources().getColor(
					R.color.white));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This is only reached when orientation changes are delivered to the activity rather than
		// recreating it. The background is swapped without rebuilding the view.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			setting_activity_main.setBackgroundResource(R.drawable.bg1);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			setting_activity_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause calls are paired across the activity
		// lifecycle, so removing one breaks the other's bookkeeping.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取当前app的版本号
	 */
	public String getVersion() {
		// Stays null when the package lookup throws, and the exception is only printed.
		String version = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each branch acts only on RESULT_OK; a cancelled chooser, as after a back press, leaves
		// its label unchanged.
		if (requestCode == 101) {

		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				// The chooser returns ready-made display text, so no ID mapping happens on this
				// side.
				frequencyName = data.getStringExtra("frequencymode");
				setting_frequency_text_right.setText(frequencyName);
			}
		} else if (requestCode == 103) {
			if (resultCode == RESULT_OK) {
				resultsensitiveNum = data.getIntExtra("sensitiveNum", 0);
				// A value of 0 means automatic. Otherwise the value is taken out of 24 and rounded
				// to one decimal before intValue drops the fraction: 12 gives 50.0, shown as
				// "50%", and 7 gives 29.17, then 29.2, shown as "29%".
				if (resultsensitiveNum == 0) {
					setting_sensitive_text_right.setText(getResources()
							.getString(R.string.frequency_auto));
				} else {
					int sensitiveNum_percent = new BigDecimal(
							resultsensitiveNum * 100 / 24.0f).setScale(1,
							BigDecimal.ROUND_HALF_UP).intValue();
					setting_sensitive_text_right.setText(sensitiveNum_percent
							+ "%");
				}
			}
		} else if (requestCode == 104) {
			if (resultCode == RESULT_OK) {
				nightfishmode = data.getStringExtra("nightfishmode");
				setting_nightfishing_text_right.setText(nightfishmode);
			}
		} else if (requestCode == 105) {
			if (resultCode == RESULT_OK) {
				languagemode = data.getStringExtra("languagemode");
				// Re-inflating and running initView again rebuilds every label from resources and
				// re-reads all preferences. The returned language text is then written over the
				// rebuilt label.
				setContentView(R.layout.activity_setting);
				initView();
				setting_language_text_right.setText(languagemode);
			}
		} else if (requestCode == 106) {
			if (resultCode == RESULT_OK) {
				unitmode = data.getStringExtra("unitmode");
				setting_unit_text_right.setText(unitmode);
			}
		} else if (requestCode == 107) {
			if (resultCode == RESULT_OK) {
				handmode = data.getStringExtra("handmode");
				setting_hand_text_right.setText(handmode);
			}
		} else if (requestCode == 108) {
			if (resultCode == RESULT_OK) {

				// If the extra is missing, 204 is used, which displays as 80%.
				resultbrightNum = data.getIntExtra("brightNum", 204);
				setting_brightness_right.setText(resultbrightNum * 100 / 255
						+ "%");
			}
		} else if (requestCode == 109) {
			if (resultCode == RESULT_OK) {
				filesavemode = data.getStringExtra("filesavemode");
				setting_file_text_right.setText(filesavemode);
			}
		} else if (requestCode == 110) {
			if (resultCode == RESULT_OK) {
				fishdispalymode = data.getStringExtra("fishdispalymode");
				setting_fishdeep_display_text_right.setText(fishdispalymode);
			}
		} else if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				// A missing extra counts as on, matching the stored default for this alert.
				wateralertmode = data.getBooleanExtra("wateralertmode", true);
				if (wateralertmode) {
					setting_waterdeep_alert_text_right.setText(getResources()
							.getString(R.string.on));
				} else {
					setting_waterdeep_alert_text_right.setText(getResources()
							.getString(R.string.off));
				}
			}
		} else if (requestCode == 112) {
			if (resultCode == RESULT_OK) {
				fishalertmode = data.getBooleanExtra("fishalertmode", true);
				if (fishalertmode) {
					setting_fishgroup_alert_text_right
							.setText(getResources().getString(R.string.on));
				} else {
					setting_fishgroup_alert_text_right.setText(getResources()
							.getString(R.string.off));
				}
			}
		}

		else if (requestCode == 113) {
			if (resultCode == RESULT_OK) {
				// The replay screen reports how many files remain, replacing the count taken from
				// storage when the view was built.
				filenum = data.getIntExtra("filenum", 0);

				setting_file_replay_text_right.setText(""
						+ filenum);
			}
		}else if (requestCode == 114) {
			if (resultCode == RESULT_OK) {
				// The returned value is kept in this field, but the label is built from
				// MainActivity.scaleNum with the same auto and 5-metre rule used in initView.
				scaleNum= data.getIntExtra("scaleNum", 0);
				if(MainActivity.scaleNum == 0){
					setting_scale_text_right.setText(getResources().
							getString(R.string.frequency_auto));
				}else{
					setting_scale_text_right.setText(MainActivity.scaleNum*5+"m");
				}
			}
		}
	}


}
