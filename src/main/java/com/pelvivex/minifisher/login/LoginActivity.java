/*
 * Signs the user in, either with a mobile number and password or through a third-party platform's
 * authorization, and then routes on to another screen. If the "preference" store already holds a
 * nickname, onCreate skips the form and opens MineFisherPointActivity at once. A password login
 * posts to UMS/UM/mLogin, fills MyUser from the reply, and picks the next screen from the "intent"
 * extra. A third-party login runs as a chain: doOauthVerify, then getPlatformInfo, then
 * UMS/UM/ThirdPartyLogin, then MineFisherPointActivity. Both paths end with finish().
 */
package com.pelvivex.minifisher.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelvivex.minifisher.side.FootPrintActivity;
import com.pelvivex.minifisher.side.ReleaseActivity;
import com.pelvivex.minifisher.util.SecurityUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends Activity{
	private TextView tv_left;
	private TextView tv_right;
	private EditText txtMobile;
	private EditText txtPassword;
	private Button btnLogin;
	private ImageView btn_left;
	private ImageView btn_right;
	private ImageView btnLoginWechat;
	private ImageView btnLoginQQ;
	private ImageView btnLoginWeibo;
	private TextView tv_title_header;
	/**
	 * Screen name read from the "intent" extra; after a password login it picks where to go next.
	 */
	private String fromActivity;
	private SharedPreferences sp;
	private WaitingDialog waitingDialog;
	/**
	 * Set only in onClickLoginThird; onActivityResult and getTirdLoginInfo use it after that.
	 */
	private UMShareAPI mShareAPI;
	private LinearLayout login_main;
	private TextView tv_fotget;
	/**
	 * Runs the authorization step; its onComplete goes on to fetch the user's profile.
	 */
	private UMAuthListener umAuthListener;
	/**
	 * Used only to clear a stored authorization before a new one starts; its results are only
	 * shown as toasts.
	 */
	private UMAuthListener umdelAuthListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		fromActivity = bundle.getString("intent");
		sp = getSharedPreferences("preference", Context.MODE_PRIVATE);
		String username=sp.getString("user.usernickname", null);
		sp.getString("user.password", null);
		// A saved nickname counts as a live session, so the login form is never inflated and this
		// activity closes at once.
		if(username!=null){
				Intent intent2=new Intent(this,MineFisherPointActivity.class);
				startActivity(intent2);	
				finish();
		}else{
		setContentView(R.layout.activity_login);
		login_main=(LinearLayout) findViewById(R.id.login_main);
		// Landscape gets bg1 and portrait gets bg. Any other orientation value keeps the layout's
		// own background.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			  {
			  	login_main.setBackgroundResource(R.drawable.bg1);		
			  //横屏
			  }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		
			  	login_main.setBackgroundResource(R.drawable.bg);		
			  //竖屏
			  }
		initView();
		}
	}	
	/**
	 * Android calls this only when the activity handles configuration changes itself. Otherwise
	 * the activity is rebuilt, and onCreate picks the background again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		  {
			//横屏
		  	login_main.setBackgroundResource(R.drawable.bg1);		
		}else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		  	login_main.setBackgroundResource(R.drawable.bg);		
			//竖屏
		}
		super.onConfigurationChanged(newConfig);
	};
	
	/**
	 * Needs setContentView to have run first, because every findViewById here reads the inflated
	 * login layout.
	 */
	private void initView(){			
		waitingDialog = new WaitingDialog(this,R.style.callDialogTheme);
		tv_left=(TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);
		btn_left=(ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		btn_right=(ImageView) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
		tv_title_header=(TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.login));
		tv_right=(TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.regist_account);
		tv_right.setVisibility(View.VISIBLE);
		txtMobile= (EditText) findViewById(R.id.txtMobile);
		txtPassword= (EditText) findViewById(R.id.txtPassword);
		btnLogin=(Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// Both fields are trimmed, so input made only of spaces counts as empty. The
				// mobile check comes first, so with both empty only the phone prompt shows.
				final String mobile = txtMobile.getText().toString().trim();
				final String password = txtPassword.getText().toString().trim();
				if(mobile.equals("")){
					Toast.makeText(LoginActivity.this,getResources().getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
				}else if(password.equals("")){
					Toast.makeText(LoginActivity.this,getResources().getString(R.string.input_password), Toast.LENGTH_SHORT).show();
				}else {
					Map<String, String> params = new HashMap<>(); 
					params.put("UserName", mobile);
					// The password goes through SecurityUtils.md5 before it is sent. "2" is passed
					// as LastLoginType for this form.
					params.put("Pwd",SecurityUtils.md5(password));
					params.put("LastLoginType", "2");
					BaseApi.call("UMS/UM/mLogin ", params, new ApiCallback() {
						@Override
						public void onDataReceived() {}

						public void onDataSuccess(ApiResult response) {
						// The reply data must be a JsonObject with UserId, NickName, Token and
						// HX_Account.
						JsonObject map=(JsonObject)response.getData();
						int userId=map.get("UserId").getAsInt();
						String NickName=map.get("NickName").getAsString();						
						MyUser.setUserId(String.valueOf(userId));
						MyUser.setToken(map.get("Token").getAsString());
						// MyUser keeps the password as typed, not the value sent in Pwd.
						MyUser.setPassword(password);
						MyUser.setUserNickName(NickName);
						MyUser.setHXAccount(map.get("HX_Account").getAsString());
						Log.v("login userid",String.valueOf(userId));
						Log.v("login NickName ", NickName);


						Map<String, String> userParams = new HashMap<>();
						userParams.put("UserId", String.valueOf(userId));

						// This second request is not awaited. The routing and finish() below run
						// straight away, and its callback writes only to MyUser.
						BaseApi.call("UMS/UM/GetCurrentUser ", userParams, new ApiCallback() {
							@Override
							public void onDataSuccess(ApiResult response) {
								UserHX userHX = (UserHX) response.getData();
								userHX.setUserId(MyUser.getUserId());
								MyUser.saveUser(userHX);
								MyUser.setHXAccount(userHX.getHXAccount());
							}
						}, new ApiResultParser(UserHX.class));
						// "SettingActivity" leads to MineFisherPointActivity with the user id,
						// token and nickname as extras. "FootPrintActivity" and "ReleaseActivity"
						// reopen those screens. Any other value opens nothing, so finish() returns
						// to the caller.
						if(fromActivity.equals("SettingActivity")){
							Intent intent=new Intent(LoginActivity.this,MineFisherPointActivity.class);
							intent.putExtra("UserId",String.valueOf(userId));
							intent.putExtra("token",String.valueOf(map.get("Token").getAsString()));
							intent.putExtra("NickName",NickName);
							startActivity(intent);
						}else if(fromActivity.equals("FootPrintActivity")){
							
							Intent intent=new Intent(LoginActivity.this,FootPrintActivity.class);					
							startActivity(intent);
						}else if(fromActivity.equals("ReleaseActivity")){
							Intent intent=new Intent(LoginActivity.this,ReleaseActivity.class);					
							startActivity(intent);
						}
						finish();
						
					}
				});
				}				
			}
		});
		
			// The toasts mark each stage. Only a completed authorization goes on to
			// getTirdLoginInfo.
			umAuthListener = new UMAuthListener() {
			    public void onStart(SHARE_MEDIA platform) {
			        Toast.makeText(getApplicationContext(), "Authorize starting", Toast.LENGTH_SHORT).show();
			    }
			    
			    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			        Toast.makeText(getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();	
					getTirdLoginInfo(platform); 
			    }
			
			    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			        Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
			    }
			
			    public void onCancel(SHARE_MEDIA platform, int action) {
			        Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
			    }
			};
			// Its onStart is empty, so clearing an authorization begins without a toast.
			umdelAuthListener = new UMAuthListener() {
			    public void onStart(SHARE_MEDIA platform) {
			        
			    }
			    
			    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			        Toast.makeText(getApplicationContext(),  platform+" Delect Authorize succeed", Toast.LENGTH_SHORT).show();
					
			    }
			
			    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			        Toast.makeText(getApplicationContext(),  platform+" Delect Authorize fail", Toast.LENGTH_SHORT).show();
			    }
			
			    public void onCancel(SHARE_MEDIA platform, int action) {
			        Toast.makeText(getApplicationContext(),  platform+" Delect Authorize cancel", Toast.LENGTH_SHORT).show();
			    }
			};
		btnLoginWechat=(ImageView) findViewById(R.id.btnLoginWechat);
		btnLoginWechat.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				onClickLoginThird(SHARE_MEDIA.WEIXIN);
			}
		});
	
		btnLoginWeibo=(ImageView) findViewById(R.id.btnLoginWeibo);
		btnLoginWeibo.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				onClickLoginThird(SHARE_MEDIA.SINA);
			}
		});
		btnLoginQQ=(ImageView) findViewById(R.id.btnLoginQQ);
		btnLoginQQ.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				onClickLoginThird(SHARE_MEDIA.QQ);
			}
		});
		tv_fotget=(TextView) findViewById(R.id.tv_fotget);
		tv_fotget.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent=new Intent(LoginActivity.this,ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Turns on the share SDK's debug flag on each call, then starts authorization for the chosen
	 * platform.
	 */
	public void onClickLoginThird(SHARE_MEDIA platform) {
		Config.DEBUG = true;
		mShareAPI = UMShareAPI.get( this );

		// For WEIXIN only, any earlier authorization is deleted before verifying, so that platform
		// is asked again each time.
		if(platform == SHARE_MEDIA.WEIXIN)
		{
			mShareAPI.deleteOauth(this,platform, umdelAuthListener); 
		}
		mShareAPI.doOauthVerify(this, platform, umAuthListener);
	}


	public void onClickLoginWX() {
		
	}
	
	public void onClickLoginWeibo() {
		
	}
	
	public void onClickLoginQQ() {
		
	}

	/**
	 * The share SDK gets its authorization result through this callback. Without the forward, the
	 * listeners would never fire.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mShareAPI.onActivityResult( requestCode, resultCode, data);
	}
	
     /**
      * Reads the platform profile and posts it to UMS/UM/ThirdPartyLogin. Its onStart, onError and
      * onCancel do nothing, so a failure there leaves the screen as it was.
      */
     private void getTirdLoginInfo(SHARE_MEDIA platform) {
 		mShareAPI.getPlatformInfo(this, platform, 
 				new UMAuthListener(){
 					@Override
					public void onStart(SHARE_MEDIA arg0) {}
				
					public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {}
				
					@SuppressWarnings("unused")
					@Override
 					public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> data) {
 						// The waiting dialog appears only once profile data has arrived. Each
 						// server callback below dismisses it.
 						waitingDialog.show();
 						Set<String> keys =data.keySet();
 						StringBuilder sb = new StringBuilder();
 						for (String key : keys) {
 							sb.append(key+"="+data.get(key).toString()+"\r\n");
 						}
 						// The platform "uid" is sent as UnionID, and "iconurl" is sent as picUrl
 						// and also passed on as an extra.
 						final String unionid = data.get("uid");
 						final String profile_image_url = data.get("iconurl");
						final String name = data.get("name");
 						final String genderText = data.get("gender");
 						// Gender is 1 when the text equals the male string resource, 2 when it
 						// equals the female one, and otherwise 0. So a platform "男" gives 1 only
 						// if R.string.male holds that exact text.
 						int gender = 0;
 						if (genderText.equals(getResources().getString(R.string.male))) {
 							gender = 1;
 						} else if (genderText.equals(getResources().getString(R.string.female))) {
 							gender = 2;
 						}
						Map<String, String> params = new HashMap<>();
						// QQ sends "6", SINA sends "5" and WEIXIN sends "4". Any other platform
						// sends no LoginModality at all.
						if(arg0 ==SHARE_MEDIA.QQ){ params.put("LoginModality", "6");}
						else if(arg0 == SHARE_MEDIA.SINA){params.put("LoginModality", "5");}
						else if(arg0 ==SHARE_MEDIA.WEIXIN){params.put("LoginModality", "4");}
						params.put("UnionID", unionid);
						params.put("userNickName", name);
						params.put("picUrl", profile_image_url);
						params.put("gender", "" + gender);
						BaseApi.call("UMS/UM/ThirdPartyLogin ", params, new ApiCallback() {
							@Override
							public void onDataReceived() {
								waitingDialog.dismiss();
							}

							@Override
							public void onDataSuccess(ApiResult response) {
								JsonObject map=(JsonObject)response.getData();
								String userId=map.get("UserId").getAsString();
								String HX_Account = map.get("HX_Account").getAsString();
								String token=map.get("Token").getAsString();
								String NickName=map.get("NickName").getAsString();
								MyUser.setToken(token);
								MyUser.setUserId(userId);
								MyUser.setHXAccount(HX_Account);
								MyUser.setUserNickName(NickName);
								Log.v("login userid",String.valueOf(userId));
								Log.v("login NickName ", NickName);
								// Unlike the password path, this always goes to
								// MineFisherPointActivity, whatever fromActivity holds.
								Intent intent=new Intent(LoginActivity.this,MineFisherPointActivity.class);
								intent.putExtra("UserId",String.valueOf(userId));
								intent.putExtra("token",String.valueOf(map.get("Token").getAsString()));
								intent.putExtra("NickName",NickName);		// 本地昵称
								intent.putExtra("picUrl", profile_image_url);		// 本地图标
								startActivity(intent);
								waitingDialog.dismiss();
								finish();
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								// After the base class handles the error, the dialog is closed so
								// the screen can be used again.
								super.onErrorResponse(error);
								waitingDialog.dismiss();
							}
						});
					}

					@Override
					public void onCancel(SHARE_MEDIA arg0, int arg1) {}
				}); 
 	}
}
