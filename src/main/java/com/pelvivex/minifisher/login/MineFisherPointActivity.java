package com.pelvivex.minifisher.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.UserHX;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.PreferenceUtils;

/**
 * The signed-in user's page: the nick name, phone, gender and score MyUser keeps; the phone and
 * gender rows open PhoneModifyActivity and ChooseGenderActivity and show what they return; the
 * button signs out. The user record a sign-in or register asks for (GetCurrentUser) may arrive after the
 * page opens, so the page shows it again whenever MyUser stores it.
 */
public class MineFisherPointActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final int PHONE = 1, GENDER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_fisher_point);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.layout_phone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MineFisherPointActivity.this, PhoneModifyActivity.class), PHONE);
			}
		});
		findViewById(R.id.layout_gender).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ChooseGenderActivity edits the user record, which GetCurrentUser's answer stores
				if (MyUser.getUser() != null) {
					startActivityForResult(new Intent(MineFisherPointActivity.this, ChooseGenderActivity.class), GENDER);
				}
			}
		});
		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyUser.logout();
				finish();
			}
		});
		getSharedPreferences(PreferenceUtils.PREF_NAME, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
		showUser();
	}

	@Override
	protected void onDestroy() {
		getSharedPreferences(PreferenceUtils.PREF_NAME, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if ((MyUser.PREFERENCE_NAME + ".user").equals(key)) {
			showUser();
		}
	}

	private void showUser() {
		((TextView) findViewById(R.id.tv_nick_name)).setText(MyUser.getUserNickName());
		UserHX user = MyUser.getUser();
		if (user != null) {
			((TextView) findViewById(R.id.tv_phone)).setText(user.getMobilePhone());
			showGender(user.getGender());
			((TextView) findViewById(R.id.tv_score)).setText(user.getScore());
		}
	}

	private void showGender(int gender) {
		((TextView) findViewById(R.id.tv_gender)).setText(gender == 1 ? getString(R.string.male) : gender == 2 ? getString(R.string.female) : "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == PHONE) {
			((TextView) findViewById(R.id.tv_phone)).setText(data.getStringExtra("phone"));
		} else if (requestCode == GENDER) {
			showGender(data.getIntExtra("gender", 0));
		}
	}
}
