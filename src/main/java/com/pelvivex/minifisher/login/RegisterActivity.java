/*
 * Registers an account by mobile phone. onCreate builds a shared waiting dialog and initView wires
 * the header and three input fields. onClickSendVCode validates the phone number and asks the
 * server for a verification code. onClickRegister sends the phone, the MD5 of the password and the
 * code, stores the returned user id and token in MyUser, starts a profile request, and then opens
 * MineFisherPointActivity. The dialog is shown before each outer request and dismissed in each of
 * its success, data-error and network-error callbacks.
 */
package com.pelvivex.minifisher.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.BaseApi;
import com.pelvivex.minifisher.api.UserHX;
import com.pelvivex.minifisher.dialog.WaitingDialog;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;
import com.pelvivex.minifisher.http.parser.ApiResultParser;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity{
	
	private TextView tv_left;
	private TextView tv_title_header;
	private TextView tv_right;
	private ImageView btn_left;
	
	private	UserHX userMe;
	private RelativeLayout rl_head;
	private ImageView iv_head;
	private TextView tv_name, tv_email;
	
	private WaitingDialog waitingDialog;
	
	EditText txtMobile;
	EditText txtPassword;
	EditText txtVCode;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题栏
		setContentView(R.layout.activity_register);
		
		// One instance serves both request handlers, and at most one request is expected at a
		// time.
		waitingDialog = new WaitingDialog(this, R.style.callDialogTheme);
		
		initView();
	}

	private void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns)); //返回
		// The header text is hidden, and back navigation goes through btn_left, which just closes
		// the activity.
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.registered_account)); //注册账号
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		
		
		txtMobile = (EditText)findViewById(R.id.txtMobile);
		txtPassword = (EditText)findViewById(R.id.txtPassword);
		txtVCode = (EditText)findViewById(R.id.txtVCode);
	}
	
	/**
	 * Holds the trimmed password from the latest register click, and it is sent to the server only
	 * as its MD5 hash.
	 */
	private String password = "";

	/**
	 * 注册
	 */
	public void onClickRegister(View v) {
		    boolean isError = false;
		    String mobile = txtMobile.getText().toString().trim();
		    password = txtPassword.getText().toString().trim();
		    String vCode = txtVCode.getText().toString().trim();
            String message = "fdsafdsaf";
			// The phone must be exactly 11 digits starting with 1, e.g. "13800000000" passes while
			// a 10-digit number or one starting with 2 fails. The checks run in order, so only the
			// first failure's message is toasted.
			if(!mobile.matches("1\\d{10}")){
				isError = true;
				message = getResources().getString(R.string.input_right_phone);
			} else if(TextUtils.isEmpty(password)){
				isError = true;
				message = getResources().getString(R.string.input_password);
			} else if(TextUtils.isEmpty(vCode)){
				isError = true;
				message = getResources().getString(R.string.pls_code);
			}

		    // 如果校验没有问题, 继续发送请求
			if(isError) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else {
				waitingDialog.show();
				Map<String, String > params = new HashMap<>();       //点击注册之后，首先向服务器发送请求
				params.put("MobilePhone", mobile);                             //请求参数 移动电话号码，密码，登录类型，验证码
				// LoginType goes out as an empty string and VCode as typed.
				params.put("Password", SecurityUtils.md5(password));
				params.put("LoginType", "");
				params.put("VCode", vCode);
				BaseApi.call("UMS/UM/ReigsterByMobile ", params, new ApiCallback() {    //回调
					@Override
					public void onDataSuccess(ApiResult response) {                       //success
						// The data is read as a JsonObject with UserId and Token. Both are stored
						// in MyUser before the profile call, because its callback reads the id
						// back from MyUser.
						JsonObject map = (JsonObject) response.getData();
						String userId = map.get("UserId").getAsString();                        //获取用户id和token
						String token = map.get("Token").getAsString();
						MyUser.setUserId(userId);
						MyUser.setToken(token);
						Map<String, String> userParams = new HashMap<>();
						userParams.put("UserId", userId);
						// This call is asynchronous, so the lines after it run without waiting:
						// the dialog closes and the next screen opens while the profile may still
						// be loading.
						BaseApi.call("UMS/UM/GetCurrentUser ", userParams, new ApiCallback() {
							@Override
							public void onDataSuccess(ApiResult response) {
								// ApiResultParser(UserHX.class) makes the data a UserHX. The
								// registration user id is copied onto it before it is saved along
								// with its nickname and HX account.
								UserHX userHX = (UserHX) response.getData();
								userHX.setUserId(MyUser.getUserId());
								MyUser.setUserNickName(userHX.getNickName());
								MyUser.saveUser(userHX);
								MyUser.setHXAccount(userHX.getHXAccount());
							}
						}, new ApiResultParser(UserHX.class));

						waitingDialog.dismiss();
						// 成功.
						Intent intent = new Intent(RegisterActivity.this, MineFisherPointActivity.class);
						startActivity(intent);
						finish();
					}
					@Override
					public void onDataError(ApiResult error) {                           //error
						// Keeps ApiCallback's default error handling and then closes the dialog so
						// the form can be used again.
						super.onDataError(error);
						waitingDialog.dismiss();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						waitingDialog.dismiss();
					}
				});
			}
		}

	/**
	 * Uses the same 11-digit check as registration and sends only the phone number with
	 * validateType "1".
	 */
	public void onClickSendVCode(View v) {
		boolean isError = false;
		String mobile = txtMobile.getText().toString().trim();
		if(!mobile.matches("1\\d{10}")){
			isError = true;
		}
		String message = null;
		if(isError) {
			message = getResources().getString(R.string.input_right_phone);
		}

		if(isError) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {
			waitingDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("MobilePhone", mobile);
			params.put("validateType", "1");
			BaseApi.call("UMS/UM/CreateVCodeByMobile ", params, new ApiCallback() {
				@Override
				public void onDataSuccess(ApiResult response) {
					// The server message is only logged, and the toast always shows the fixed
					// code_success string.
					String message = response.getMessage();
					if (message == null) {
						Log.d("test", "message is null:");
					} else {
						Log.d("test", "message:" + message);
					}

					waitingDialog.dismiss();
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.code_success), Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onDataError(ApiResult error) {
					super.onDataError(error);
					waitingDialog.dismiss();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					waitingDialog.dismiss();
				}
			});
		}
	}

}
