/*
 * Binds a new mobile number to the account in two steps: a verification code is requested for the
 * number, then the number and code are submitted together. isEnable guards the send button. It is
 * turned off while a code request is pending and during a 120-second countdown. A background
 * thread counts down and posts ticks to a handler on the UI thread, which updates the button text.
 * On success the returned user is saved in MyUser, and the new number goes back to the caller.
 */
package com.pelvivex.minifisher.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.BaseApi;
import com.pelvivex.minifisher.api.UMS;
import com.pelvivex.minifisher.api.UserHX;
import com.pelvivex.minifisher.dialog.WaitingDialog;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;
import com.pelvivex.minifisher.http.parser.ApiResultParser;
import com.pelvivex.minifisher.service.MyUser;

import java.util.HashMap;
import java.util.Map;

public class PhoneModifyActivity extends Activity {
	private TextView tv_left;
	private TextView tv_right;
	private EditText txtMobile;
	private EditText txtVCode;
	/**
	 * True only when a new code may be requested. It is set false when a send starts and true
	 * again on failure or when the countdown ends.
	 */
	private Boolean isEnable = true;
	private ImageView btn_left;
	private ImageView btn_right;
	private TextView btnSendVCode;
	private TextView btnOK;
	private TextView tv_title_header;
	private WaitingDialog waitingDialog;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_modify);
		waitingDialog = new WaitingDialog(this,R.style.callDialogTheme);
		initView();
		// Created on the main thread, so handleMessage can touch the button. It is set up after
		// initView, but countdown only starts after a network reply, so it always exists in time.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 0 ends the countdown and restores the send label. arg1 1 shows arg2 seconds
				// left, for example "119 " plus the resend text after the first second.
				switch (msg.arg1) {
				case 0:
					isEnable = true;
					btnSendVCode.setText(getResources().getString(R.string.send_code));
					break;
				case 1:
					isEnable = false;
					btnSendVCode.setText(msg.arg2 + " " + getResources().getString(R.string.seconde_resend));
					break;
				}
			}
		};
	}
	/**
	 * Checks only that both fields are non-empty. The phone pattern is enforced only when sending
	 * a code.
	 */
	private Boolean isValid() {
		Boolean result = true;
		String info = "";
		String phone = txtMobile.getText().toString();
		
		// validate captcha
		if (txtVCode.getText().toString().equals(""))
		{
			result = false;
			info=getResources().getString(R.string.code_not_null);
		}
		
		// validate information integrity
		if (phone.equals("") )
		{
			result = false;
			info=getResources().getString(R.string.phone_not_null);
		}
		
		if (!result)
		{
			Toast.makeText(PhoneModifyActivity.this,info, Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}
	private void initView() {
		tv_left=(TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);;
		tv_title_header=(TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.binding_phone));
		tv_right=(TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		btn_left=(ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtMobile = (EditText)findViewById(R.id.txtMobile);
		txtVCode = (EditText)findViewById(R.id.txtVCode);
		btnSendVCode = (TextView)findViewById(R.id.btnSendVCode);
		btnSendVCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(isEnable){
					String mobile = txtMobile.getText().toString().trim();
					// The whole string must be "1" followed by exactly ten digits. "13800000000"
					// passes, while a ten-digit number or one starting with 2 fails.
					if (!mobile.matches("1\\d{10}")) {
						Toast.makeText(PhoneModifyActivity.this, getResources().getString(R.string.input_right_phone), Toast.LENGTH_SHORT).show();
					}else{
					waitingDialog.show();
					// Turned off before the request so repeated taps cannot send more code
					// requests while this one is pending.
					isEnable=false;
					Map<String, String> params = new HashMap<>();
					params.put("MobilePhone",mobile);
					params.put("validateType", "5");
					BaseApi.call("UMS/UM/CreateVCodeByMobile ", params, 
							new ApiCallback() {
								@Override
								public void onDataReceived() {
									waitingDialog.dismiss();
								}

								// The dialog is closed in onDataReceived, not here. This path only
								// starts the countdown, which keeps isEnable false.
								public void onDataSuccess(ApiResult response) {	
									Toast.makeText(PhoneModifyActivity.this,getResources().getString(R.string.code_success), Toast.LENGTH_SHORT).show();
									isEnable=false;
									countdown();
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									waitingDialog.dismiss();
									isEnable=true;
								}

								@Override
								public void onDataError(ApiResult error) {
									super.onDataError(error);
									isEnable=true;
								}
								
							});
					}
				}
			}
		});
		btnOK = (TextView)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(isValid()){
					waitingDialog.show();
					final String phone = txtMobile.getText().toString();
					String vcode = txtVCode.getText().toString();
					
					Map<String, String> params = new HashMap<>();
					params.put("MobilePhone", phone);
					params.put("VCode", vcode);
					// Goes through UMS.call, not BaseApi. The reply is parsed into a UserHX.
					UMS.call("UMS/UM/EditUserMobilePhone", params,
							new ApiCallback() {
								@Override
								public void onDataSuccess(ApiResult response) {
									waitingDialog.dismiss();
                                    UserHX user = (UserHX)response.getData();
                                    MyUser.saveUser(user);

									// The caller gets RESULT_OK with the submitted number under
									// "phone".
									Intent intent=new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("phone",phone);
									intent.putExtras(bundle);
									setResult(RESULT_OK, intent);
									finish();
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									waitingDialog.dismiss();
								}

								@Override
								public void onDataError(ApiResult error) {
									super.onDataError(error);
									waitingDialog.dismiss();
								}
							}, new ApiResultParser(UserHX.class));
					
				}
			}
		});
	}
	//倒计时
		private void countdown(){
			// Starts a new thread on each call. Sends are blocked while isEnable is false, so only
			// one countdown runs at a time.
			Thread thread = new Thread(new Runnable() {
				// Starts at 120 and drops by one after each one-second sleep. That posts 119 ticks
				// and one final reset about two minutes later.
				int count = 120;
				@Override
				public void run() {			
					while (count>0){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						count--;
						// The last pass sends arg1 0 instead of a tick, so the handler enables
						// sending again.
						if (count <= 0){
							Message msg = new Message();
							msg.arg1= 0;
							handler.sendMessage(msg);
						}
						else{
							Message msg = new Message();
							msg.arg1= 1;
							msg.arg2 = count;
							handler.sendMessage(msg);
						}
					}			
				}
			});
			thread.start();
		}
}
