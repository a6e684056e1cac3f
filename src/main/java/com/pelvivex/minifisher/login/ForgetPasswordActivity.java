/*
 * Resets a password by phone number in two steps. First the user requests a verification code;
 * then the user submits that code with a new password. Both steps are public handlers that take
 * the clicked View. Each one checks the input locally, shows a waiting dialog and posts string
 * parameters through BaseApi.call. The dialog is closed in onDataReceived, and a success shows a
 * toast; saving the password also closes the screen.
 */
package com.pelvivex.minifisher.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.BaseApi;
import com.pelvivex.minifisher.dialog.WaitingDialog;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;
import com.pelvivex.minifisher.util.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends Activity {
	EditText txtMobile;
	EditText txtVCode;
	EditText txtPassword;
	private TextView tv_title_header;
	private TextView tv_right;
	private TextView tv_left;
	private ImageView btn_left;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_email;
	private RelativeLayout rl_head;

	private WaitingDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);
		// Created once with the app's dialog style and reused for both requests.
		waitingDialog = new WaitingDialog(this, R.style.callDialogTheme);
		initView();
	}

	private void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns)); 
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
			}
		});

		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.forget_password));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);

		txtMobile = (EditText) findViewById(R.id.txtMobile);
		txtVCode = (EditText) findViewById(R.id.txtVCode);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
	}

	/**
	 * 发送验证码
	 * 
	 * @param v
	 */
	public void onClickSendVCode(View v) {

		String mobilePhone = txtMobile.getText().toString().trim();
		// After trimming, only eleven digits that begin with 1 are accepted. "13800000000" passes;
		// "+8613800000000" and ten-digit numbers fail.
		if (!mobilePhone.matches("1\\d{10}")) {
			Toast.makeText(this, getResources().getString(R.string.input_right_phone), Toast.LENGTH_SHORT).show();
		} else {

			waitingDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("MobilePhone", mobilePhone);
			// Every value is sent as a string, because the params map is typed String to String.
			params.put("validateType", "2");
			BaseApi.call("UMS/UM/CreateVCodeByMobile ", params, new ApiCallback() {
				@Override
				public void onDataReceived() {
					// The dialog is closed in this callback; onDataSuccess only shows the toast.
					waitingDialog.dismiss();
				}

				@Override
				public void onDataSuccess(ApiResult response) {
					Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.code_success),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 保存新密码
	 * 
	 * @param v
	 */
	public void onClickSaveNewPassword(View v) {
		// The checks run in the order phone, password, code, and only the first failure sets the
		// message that is shown.
		String message = null;
		boolean isError = false;
		String mobilePhone = txtMobile.getText().toString().trim();
		final String password = txtPassword.getText().toString().trim();
		String vCode = txtVCode.getText().toString().trim();
		if (!mobilePhone.matches("1\\d{10}")) {
			isError = true;
			message = getResources().getString(R.string.input_right_phone);
		} else if (TextUtils.isEmpty(password)) {
			isError = true;
			message = getResources().getString(R.string.phone_not_null);
		} else if (TextUtils.isEmpty(vCode)) {
			isError = true;
			message = getResources().getString(R.string.pls_code);
		}
		if (isError) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {

			waitingDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("MobilePhone", mobilePhone);
			// The password goes through SecurityUtils.md5 before it is put in the request, so the
			// typed text itself is not sent.
			params.put("Password", SecurityUtils.md5(password));
			params.put("VCode", vCode);
			BaseApi.call("UMS/UM/ChangePasswordByMobile ", params, new ApiCallback() {
				@Override
				public void onDataReceived() {
					waitingDialog.dismiss();
				}

				@Override
				public void onDataSuccess(ApiResult response) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
					// The screen is closed only in the success callback.
					ForgetPasswordActivity.this.finish();
				}
			});
		}
	}
}
