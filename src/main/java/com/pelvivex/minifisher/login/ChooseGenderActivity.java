/*
 * Lets the user pick a gender from two rows and shows a check mark on the one already stored. The
 * user is loaded from MyUser when the view is built. Tapping a row saves the new value through
 * MyUser.saveUser and also returns it to the caller as the "gender" extra of a RESULT_OK result
 * before closing. The back arrow closes without setting a result, so the caller gets the default
 * cancelled result.
 */
package com.pelvivex.minifisher.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.UserHX;
import com.pelvivex.minifisher.service.MyUser;

/**
 * 选择性别页面
 */
public class ChooseGenderActivity extends Activity {

	private TextView tv_title_header;
	private TextView tv_right;
	private ImageView btn_left;
	private TextView tv_left;
	private RelativeLayout layout_male;
	private TextView tv_male;
	private ImageView img_male;
	private RelativeLayout layout_female;
	private TextView tv_female;
	private ImageView img_female;
	/**
	 * The stored user, fetched once in initView and changed in place by both click handlers.
	 */
	private UserHX user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_gender);
		initView();
	}

	private void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		tv_left.setText(getResources().getString(R.string.returns));
		// The back label stays hidden; only the arrow image is shown and handles clicks.
		tv_left.setVisibility(View.INVISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChooseGenderActivity.this.finish();
			}
		});

		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.gender));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		layout_male = (RelativeLayout) findViewById(R.id.layout_male);
		tv_male = (TextView) findViewById(R.id.tv_male);
		img_male = (ImageView) findViewById(R.id.img_male);
		layout_female = (RelativeLayout) findViewById(R.id.layout_female);
		tv_female = (TextView) findViewById(R.id.tv_female);
		img_female = (ImageView) findViewById(R.id.img_female);
        user = MyUser.getUser();

		// 根据性别显示对号
		switch (user.getGender()) {
		case 1:
			img_male.setVisibility(View.VISIBLE);
			img_female.setVisibility(View.INVISIBLE);
			break;
		case 2:
			img_male.setVisibility(View.INVISIBLE);
			img_female.setVisibility(View.VISIBLE);
			break;
		}

		// 设置点击监听事件
		layout_male.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The value is passed on two ways: it is saved through MyUser and returned in the
                // result intent.
                intent.putExtra("gender", 1);
                user.setGender(1);
                MyUser.saveUser(user);
                setResult(RESULT_OK, intent);
				ChooseGenderActivity.this.finish();
            }
        });

		// Same flow as the male row, with the value 2.
		layout_female.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("gender", 2);
                user.setGender(2);
                MyUser.saveUser(user);
                setResult(RESULT_OK, intent);
				ChooseGenderActivity.this.finish();
            }
        });
	}
}
