/*
 * Shows a local HTML "about" page in a WebView and offers a button that opens a customer-service
 * chat through the Hyphenate ChatClient. Pressing the button without a stored token sends the user
 * to LoginActivity and closes this screen. With a token, the chat credentials and visitor details
 * are read from MyUser into fields. The code then logs in directly if the client reports an
 * earlier login, and otherwise creates the account first. A cancellable progress dialog and the
 * progressShow flag together decide whether a late login callback still opens the chat or shows an
 * error.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.login.LoginActivity;
import com.pelvivex.minifisher.service.MyUser;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {
	private static final String TAG = "AboutActivity";

	private TextView tv_title_header, tv_left, tv_right;
	private ImageView btn_left;
	private WebView web;
	private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        initView();
    }

    private void initView() {
    	//左侧按钮
    	tv_left = (TextView) findViewById(R.id.tv_left);
    	tv_left.setText(getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//标题
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.about_ifish));
		//右侧按钮
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("联系客服");
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No stored token means no session, so LoginActivity is told through the "intent"
				// extra which screen sent the user.
				if (MyUser.getToken() == null) {
					Intent intent=new Intent(AboutActivity.this,LoginActivity.class);
					intent.putExtra("intent", "AboutActivity");
					startActivity(intent);
					finish();
				} else {
					// The values are copied into fields so the callbacks can reach them. Appending
					// "" turns a null into the text "null". email takes the stored city name and
					// phonenum the stored contacts string.
					hxuname = MyUser.getHXAccount() + "";
					hxupwd = MyUser.getPassword();
					nickname = MyUser.getUserNickName() + "";
					phonenum = MyUser.getPhoneContacts() + "";
					email = MyUser.getCityName() + "";
					// When the client reports an earlier login, account creation is skipped and
					// the login runs directly.
					if (ChatClient.getInstance().isLoggedInBefore()) {
						login(hxuname, hxupwd, nickname, phonenum, email);
					} else {
						ChatClient.getInstance().createAccount(hxuname, hxupwd, new Callback() {

							@Override
							public void onSuccess() {
								// Callbacks may arrive off the main thread, so login, which shows
								// a dialog, is posted to the UI thread.
								AboutActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										login(hxuname, hxupwd, nickname, phonenum, email);
									}
								});
							}

							@Override
							public void onError(final int errorCode, final String error) {
								Log.e(TAG, "Creat Acount fail,code:" + errorCode + ",error:" + error);
								AboutActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										// Each known error code gets its own toast. For code 203 a
										// login is still started, and the screen then finishes in
										// every case.
										if (errorCode == 2) {
											Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
										} else if (errorCode == 203) {
											Toast.makeText(getApplicationContext(), "用户已经存在", Toast.LENGTH_SHORT).show();
											login(hxuname, hxupwd, nickname, phonenum, email);
										} else if (errorCode == 202) {
											Toast.makeText(getApplicationContext(), "无开放注册权限", Toast.LENGTH_SHORT).show();
										} else if (errorCode == 205) {
											Toast.makeText(getApplicationContext(), "用户名非法", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
										}
										finish();
									}
								});
							}

							@Override
							public void onProgress(int progress, String status) {

							}
						});
					}
				}
			}
		});
		web = (WebView) findViewById(R.id.wv_help);
		String ver = getVersion();
		WebSettings webSettings = web.getSettings();
		// javaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// Every languageID value loads the same page, with the app version as a query parameter; a
		// null version gives "version=null".
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		String Latitude = sp.getString("latitude", null);
		String Longtitude = sp.getString("longtitude", null);
		int languageID = sp.getInt("languageID", 0);
		if (languageID == 0) {
			web.loadUrl("file:///android_asset/www/aboutus.html?version=" + ver);
		} else if (languageID == 1) {
			web.loadUrl("file:///android_asset/www/aboutus.html?version=" + ver);
		} else {
			web.loadUrl("file:///android_asset/www/aboutus.html?version=" + ver);
		}
		// 设置Web视图
		web.setWebViewClient(new AdvertWebViewClient());
    }
    String hxuname = "";
	String hxupwd = "";
	String nickname = "";
	String phonenum = "";
	String email = "";
	private void login(String hxuname, String hxupwd, final String nickname, final String phonenum, final String email) {
		// A cancel sets progressShow to false, so both callbacks check it and do nothing after the
		// user dismisses the dialog.
		progressShow = true;
		// The dialog is shared with the account-creation error path, which dismisses it.
		progressDialog = getProgressDialog();
		progressDialog.setMessage(getResources().getString(R.string.is_contact_customer));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		ChatClient.getInstance().login(hxuname, hxupwd, new Callback() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "demo login success!");
				if (progressShow) {
					// The visitor info sends email and qq with the values passed in, and adds
					// fixed prefixes to the nickname for name and nickName.
					Intent intent = new IntentBuilder(AboutActivity.this)
							.setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
							.setVisitorInfo(ContentFactory.createVisitorInfo(null).companyName("示例Android").email(email).qq(phonenum).name("visitor_"+nickname).nickName("nick_"+nickname))
							.build();
					startActivity(intent);
					AboutActivity.this.finish();
				}

			}

			@Override
			public void onError(final int code, final String error) {
				Log.e(TAG, "login fail,code:" + code + ",error:" + error);
				if (progressShow) {
					// The toast and finish run on the UI thread, since the callback may come from
					// another thread.
					AboutActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            Toast.makeText(AboutActivity.this, "联接客服失败", Toast.LENGTH_SHORT).show();
							AboutActivity.this.finish();
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {


			}
		});
	}

	private ProgressDialog progressDialog;
	private boolean progressShow;
	private ProgressDialog getProgressDialog() {
		// The dialog is created once and reused by later logins, keeping its cancel listener. It
		// cannot be closed by touching outside, only cancelled.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
				}
			});
		}

		return progressDialog;
	}
    
    /**
	 * 设置回退 覆盖默认的后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first moves back through the WebView history. When there is none, the activity
		// finishes and the method returns false, so normal key handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK&& web.canGoBack()) {
			web.goBack();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 获得版本号
	 * 
	 * @return 当前应用的版本号
	 */
	@JavascriptInterface
	public String getVersion() {
		// This returns null when the package lookup throws.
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
	/**
	 * 自定义WebViewClient，截取url
	 * 
	 */

	private class AdvertWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL containing "tel:" anywhere opens the dialer with that URL instead of loading
			// it.
			if (url.indexOf("tel:") != -1) {
				// 电话链接交给拨号界面处理
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Other URLs are loaded in the same WebView.
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(AboutActivity.this,
					AboutActivity.this.getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
			// After the toast, the page is replaced with a blank one.
			view.loadUrl("about:blank");
		}
	}

}
