/*
 * Shows a web page in a WebView with a pull-to-refresh spinner and a bottom bar for share,
 * comment, collect and praise. getData copies the intent extras into fields that the server
 * requests and the share panel read later, so it has to run before any bottom-bar click. Script on
 * the page calls back through the bridge object named lovingfish to open a bottom navigation sheet
 * or a full-screen photo viewer. Collect and praise post to the server and set their icons from
 * the returned message, and praise, comment and share each also post a score addition. The praise
 * state is held in SubCode: the icon is flipped before the server replies and corrected once the
 * reply arrives.
 */
package com.pelvivex.minifisher.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.BaseApi;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;
import com.pelvivex.minifisher.photoview.BaseActivity;
import com.pelvivex.minifisher.photoview.CirclePhotosActivity;
import com.pelvivex.minifisher.view.ScrollSwipeRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JavaScript is switched on below so the page can reach the bridge object, and this annotation
 * silences the lint warning about it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebDetailActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private RelativeLayout rl_head;// 钓点头布局
	private ImageView iv_head;// 头像
	private TextView tv_name, tv_email;

	WebView webview;
	private ScrollSwipeRefreshLayout refreshLayout = null;

	private ImageView btn_left; // 返回标题头
	private TextView tv_title_header;// 标题头
	private TextView tv_left;
	private TextView tv_right;

	private ImageView img_collect_bottom;
	private ImageView img_zan_bottom;

	private LinearLayout layout_share; // 分享
	private LinearLayout layout_comment; // 评论
	private LinearLayout layout_collect; // 收藏
	private LinearLayout layout_zan; // 赞

	/**
	 * Praise state as last reported by the server, 0 for not praised and 1 for praised. It starts
	 * at 0, so the first tap is drawn as a praise before any reply arrives.
	 */
	private int SubCode = 0;
	private String id = "";
	private String type = "";
	private String content = "";
	private String pic = "";
	private String url = "";
	private String destlatitude = "";
	private String destlongitude = "";
	private String destAdress = "";
	private String destCityName = "";
	private String myLatitude = "";
	private String mylongitude = "";
	private String shareurl = "";
	private String title = "";
	
	/**
	 * Praise category sent to the server, set from type in getData. It stays 1 when type matches
	 * none of 1 to 6. A value of 1 makes ClickAllPraise refresh through page script, and any other
	 * value makes it reload the whole page.
	 */
	private String praiseType = "1";
	private int PraiseOrCancel = 0; // 0 是取消赞 1 是做赞

	/**
	 * Application context set in onCreate. Because the field is static, every instance shares it.
	 * The navigation listener uses it for package checks and toasts.
	 */
	private static Context context = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = MyApplication.context();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_detail);
		webview = (WebView) findViewById(R.id.webview);
		refreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.refresh_layout);
		// The custom refresh layout is handed the WebView, and this activity is registered as the
		// refresh listener so a swipe calls onRefresh.
		refreshLayout.setViewGroup(webview);
		refreshLayout.setOnRefreshListener(this);

		WebSettings webSettings = webview.getSettings();

		// 启用javascript
		webSettings.setJavaScriptEnabled(true);
		// 可以被自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 支持文件访问
		webSettings.setAllowFileAccess(true);

		// 支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDomStorageEnabled(true);

		webSettings.setDatabaseEnabled(true);
		// web应用程序缓存 ,若想使用HTML5 Application Cache接口必须要开启。
		webview.getSettings().setAppCacheEnabled(true);

		// Every link the page follows is loaded into this same WebView instead of being passed to
		// another app. Returning true tells WebView that the load was handled here.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@SuppressWarnings("deprecation")
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// 当加载页面时发生错误，可以显示自定义的错误页面，避免出现默认的错误处理页面
				Toast.makeText(WebDetailActivity.this,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
				// After the toast, the default error page is replaced with a blank page.
				view.loadUrl("about:blank");
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The spinner stays on while progress is below 100 and turns off at 100. A swipe
				// reload therefore ends its spinner when the page finishes loading.
				if (newProgress < 100) {
					refreshLayout.setRefreshing(true);
				} else if (newProgress == 100) {
					refreshLayout.setRefreshing(false);
				}
			}
		});
		// Page script reaches these two methods as lovingfish.jumpToNavigater and
		// lovingfish.jumpToPic. WebView calls them on a background thread, not on the UI thread.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void jumpToNavigater(String ypostion, String ulrpaths) {
				Log.e("WebDetailActivity", "Get Html callBack");

				// The bridge runs on its own thread: the dialog is made and shown on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final Dialog dialog = new Dialog(WebDetailActivity.this,
								R.style.draw_dialog);

						// A single listener serves all four rows and keeps the dialog so that it
						// can dismiss it.
						MyNavigateClickListener clickListener = new MyNavigateClickListener(
								dialog);

						View v = getLayoutInflater().inflate(
								R.layout.popup_navigation, null);

						TextView tv_baidu_navigate = (TextView) v
								.findViewById(R.id.tv_baidu_navigate);
						TextView tv_gaode_navigate = (TextView) v
								.findViewById(R.id.tv_gaode_navigate);
						TextView tv_google_navigate = (TextView) v
								.findViewById(R.id.tv_google_navigate);

						tv_baidu_navigate.setOnClickListener(clickListener);
						tv_gaode_navigate.setOnClickListener(clickListener);
						tv_google_navigate.setOnClickListener(clickListener);
						v.findViewById(R.id.tvCancel).setOnClickListener(clickListener);

						dialog.setContentView(v);

						// Dialog 窗口大小
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screenWidth = dm.widthPixels;
						int heightPixels = dm.heightPixels;

						android.view.Window window = dialog.getWindow();
						// The sheet opens from the bottom with its own animation and no dimming
						// behind it.
						window.setGravity(Gravity.BOTTOM);
						window.setWindowAnimations(R.style.ani_popup_publish);
						// 以下这两句是为了保证按钮可以水平满屏
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.dimAmount = 0.0f;
						lp.width = screenWidth;
						window.setAttributes(lp);

						dialog.show();
					}
				});
			}

			@JavascriptInterface
			public void jumpToPic(String ypostion, String ulrpaths) {
				Log.e("WebDetailActivity", "Get Html jumpToPic callBack");

				// The position comes from script as text. A value that is not numeric throws
				// NumberFormatException out of this bridge call before anything opens.
				int position = Integer.parseInt(ypostion);

				JSONArray jsonarray = null;
				try {
					jsonarray = new JSONArray(ulrpaths);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// If the paths are not a JSON array, nothing opens.
				if (jsonarray == null) {
					return;
				}

				String[] urls = new String[jsonarray.length()];
				for (int i = 0; i < jsonarray.length(); i++) {
					// An entry that cannot be read as a string stays null in the array, so the
					// array length always matches the JSON array length.
					String url = null;
					try {
						url = jsonarray.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					urls[i] = url;
				}

				Intent intent = new Intent(WebDetailActivity.this,
						CirclePhotosActivity.class);
				// The viewer receives the full list and the start index. For example, position "1"
				// with ["a.jpg","b.jpg"] opens at b.jpg.
				intent.putExtra("position", position).putExtra("urls", urls);
				WebDetailActivity.this.startActivity(intent);

			}
		}, "lovingfish");

		// The url extra is loaded here directly, and getData later stores the same extra in the
		// url field for sharing and for the praise reload.
		Intent intent = getIntent();
		String pageUrl = intent.getStringExtra("url");

		if (!TextUtils.isEmpty(pageUrl)) {
			webview.loadUrl(pageUrl);
		}

		// getData runs before initView, so the fields are filled before any click handler can read
		// them.
		getData();
		initView();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and closes the activity only when there is
		// no history left.
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {

			webview.goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Finds the header and bottom-bar views. The left text and the right header slot are hidden,
	 * so only the back icon is shown in the header.
	 */
	private void initView() {

		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebDetailActivity.this.finish();
			}
		});
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);

		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.detail));

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);

		img_collect_bottom = (ImageView) findViewById(R.id.img_collect_bottom);
		img_zan_bottom = (ImageView) findViewById(R.id.img_zan_bottom);

		layout_share = (LinearLayout) findViewById(R.id.layout_share);// 分享
		layout_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share();
			}
		});

		layout_comment = (LinearLayout) findViewById(R.id.layout_comment);// 评论
		layout_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WebDetailActivity.this,
						WebDetailCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				// Request code 1 is the value that onActivityResult checks before it refreshes the
				// comments through script.
				startActivityForResult(intent, 1); // 评论成功返回后刷新评论
			}
		});

		layout_collect = (LinearLayout) findViewById(R.id.layout_collect);// 收藏
		layout_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CreateCollection();
			}
		});
		layout_zan = (LinearLayout) findViewById(R.id.layout_zan); // 赞
		layout_zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ClickAllPraise();
			}
		});

	}

	private void getData() {

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		content = intent.getStringExtra("content");
		pic = intent.getStringExtra("pic");
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		destlatitude = intent.getStringExtra("destlatitude");
		destlongitude = intent.getStringExtra("destlongitude");
		destAdress = intent.getStringExtra("destAdress");
		destCityName = intent.getStringExtra("destCityName");

		myLatitude = intent.getStringExtra("myLatitude");
		mylongitude = intent.getStringExtra("mylongitude");

		// Maps the content type to the server's praise category. For example, type "4" gives
		// praiseType "2" and type "2" gives "1". Because equals is called on it, the type extra
		// must be present.
		if (type.equals("1")) {
			praiseType = "3";
		} else if (type.equals("2")) {
			praiseType = "1";
		} else if (type.equals("3")) {
			praiseType = "5";
		} else if (type.equals("4")) {
			praiseType = "2";
		} else if (type.equals("5")) {
			praiseType = "4";
		} else if (type.equals("6")) {
			praiseType = "6";
		}

	}

	// 导航弹窗的点击处理
	class MyNavigateClickListener implements OnClickListener {
		/**
		 * The navigation dialog that owns this listener, dismissed by the first maps row and by
		 * the cancel row.
		 */
		Dialog dialog;

		public MyNavigateClickListener(Dialog d) {
			dialog = d;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tv_baidu_navigate:

				try {
					// Builds an intent URI. The origin is the user's coordinates, and the
					// destination address and city are URL-encoded. The #Intent suffix lets
					// Intent.getIntent turn the string into an intent aimed at the named package.
					String strNav = "intent://map/direction?" +
							"origin=latlng:"+myLatitude+","+mylongitude+"|name:我的位置"+
							"&destination="+Uri.encode(destAdress)+ 
							// 终点
							"&mode=driving"+ // 导航路线方式
							"&region="+
							Uri.encode(destCityName) + "&" +
							"referer=Autohome|GasStation" + // 调用程序
							"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

					Intent intent = Intent.getIntent(strNav);
					// The intent starts only when that package is installed, otherwise the case is
					// just logged. The dialog is dismissed in both cases.
					if (isAvilible(context, "com.baidu.BaiduMap")) {// 传入指定应用包名
						startActivity(intent); // 启动调用
						Log.e("GasStation", "百度地图客户端已经安装");
					} else {
						Log.e("GasStation", "没有安装百度地图客户端");
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				dialog.dismiss();
				break;

			case R.id.tv_google_navigate:

				// When the second maps package is missing, a toast is shown and the store listing
				// for that package is opened through a market URI.
				if (!isAvilible(context, "com.google.android.apps.maps")) {
					Toast.makeText(context,
							"您尚未安装谷歌地图", Toast.LENGTH_LONG).show();
					Uri uri = Uri
							.parse("market://details?id=com.google.android.apps.maps");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); // the activity starts it: the application context may not without a new task
				}

				break;
			case R.id.tvCancel:
				dialog.dismiss();
				break;

			}
		}

		// 根据包名检查地图客户端是否已经安装
		private boolean isInstallByread(String packageName) {
			return new File("/data/data/" + packageName).exists();
		}

		/**
		 * Collects the package name of every installed app and checks whether the given name is
		 * among them. A null package list counts as not installed.
		 */
		public boolean isAvilible(Context context, String packageName) {
			// 获取packagemanager
			final PackageManager packageManager = context.getPackageManager();
			// 获取所有已安装程序的包信息
			List<PackageInfo> packageInfos = packageManager
					.getInstalledPackages(0);
			// 用于存储所有已安装程序的包名
			List<String> packageNames = new ArrayList<String>();
			// 从pinfo中将包名字逐一取出，压入pName list中
			if (packageInfos != null) {
				for (int i = 0; i < packageInfos.size(); i++) {
					String packName = packageInfos.get(i).packageName;
					packageNames.add(packName);
				}
			}
			// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
			return packageNames.contains(packageName);
		}

	}

	/**
	 * Shares the page as a web link with title and description. The image comes from the pic
	 * extra, with the launcher icon as its thumbnail. The panel offers five share targets, and the
	 * outcome is reported to umShareListener.
	 */
	private void share() {

		UMImage image = new UMImage(WebDetailActivity.this, pic);
		UMImage thumb = new UMImage(WebDetailActivity.this,
				R.drawable.ic_launcher);
		image.setThumb(thumb);

		web = new UMWeb(url);
		web.setTitle(title);
		web.setThumb(image);
		web.setDescription(content);


		new ShareAction(this)
				.withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
				.setCallback(umShareListener).open();
	}

	/**
	 * Receives the share outcome. Only a successful share posts a score addition, while an error
	 * or a cancel only shows a toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);

			Toast.makeText(WebDetailActivity.this, platform + " 分享成功啦",
					Toast.LENGTH_SHORT).show();
			
			// Score addition for a share, with Type 7 and 5 points each for experience and score.
			Map<String, String> params = new HashMap<String, String>();
			params.put("Type", "7");
			params.put("Experience", "5");
			params.put("Score", "5");
			BaseApi.call("UMS/UM/ScoreAdd", params, new ApiCallback() {

				@Override
				public void onDataSuccess(ApiResult result) {
					Log.e("test", "isDestroyed:" + isDestroyed());
					Log.e("test", "isFinishing:" + isFinishing());
				}

				@Override
				public void onDataError(ApiResult result) {
				}
			});
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(WebDetailActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(WebDetailActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Link media built on each call to share, and the panel reads it from this field.
	 */
	UMWeb web;

	/**
	 * A swipe reloads the page, and the progress callback turns the spinner off when loading
	 * reaches 100.
	 */
	@Override
	public void onRefresh() {
		webview.reload();
	}

	// ---------------------- 收藏和取消收藏 ---------------------------
	private void CreateCollection() {

		// The server toggles the collection for this type and id. The reply message, not any local
		// flag, decides which icon is shown.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Type", type);
		params.put("Id", id);

		BaseApi.call("CMS/Collection/CreateCollection", params,
				new ApiCallback() {

					@Override
					public void onDataSuccess(ApiResult result) {
						Log.v("success", "success");

						String code = result.getMessage();
						// The cancel message sets the unfilled icon and the collect-success
						// message sets the filled one. Any other message leaves the icon as it is.
						if (code.equals("取消成功")) {
							img_collect_bottom
									.setBackgroundResource(R.drawable.friend_btn_32x);
							Toast.makeText(
									WebDetailActivity.this,
									getResources().getString(
											R.string.collection_cancel),
									Toast.LENGTH_SHORT).show();
						} else if (code.equals("收藏成功")) {
							img_collect_bottom
									.setBackgroundResource(R.drawable.friend_btn_3_on2x);
							Toast.makeText(
									WebDetailActivity.this,
									getResources().getString(
											R.string.collection_success),
									Toast.LENGTH_SHORT).show();

						}

					}

					public void onErrorResponse(VolleyError error) {
						Log.v("error", "error");
						super.onErrorResponse(error);

					}
				});
	}

	// -------------------------- 点赞和取消点赞 ------------------------------
	private void ClickAllPraise() {

		// 赞or取消点赞
		if (praiseType.equals("1")) {
			// The icon is flipped before the request is sent. For praiseType 1 with SubCode 0 the
			// praised icon appears at once, and the reply then confirms it or replaces it.
			if (SubCode == 0) {
				img_zan_bottom.setBackgroundResource(R.drawable.friend_btn_on3x);
			} else if (SubCode == 1) {
				img_zan_bottom.setBackgroundResource(R.drawable.friend_btn_42x);
			}
		} else {
			if (SubCode == 0) {
				img_zan_bottom.setBackgroundResource(R.drawable.friend_btn_42x);
			} else if (SubCode == 1) {
				img_zan_bottom.setBackgroundResource(R.drawable.friend_btn_on3x);
			}
		}

		final Map<String, String> params = new HashMap<String, String>();
		params.put("UnionId", id);
		params.put("PraiseType", praiseType);

		BaseApi.call("FCS/FriendCircle/ClickAllPraise", params,
				new ApiCallback() {

					@Override
					public void onDataSuccess(ApiResult result) {
						// SubCode follows the reply: 0 for the cancel message and 1 for the praise
						// message. Any other message keeps the previous value.
						String code = result.getMessage();
						if (code.equals("取消成功")) {
							SubCode = 0;
						} else if (code.equals("点赞成功")) {
							SubCode = 1;
						}

						// 赞or取消点赞
						if (praiseType.equals("1")) {
							if (SubCode == 0) {
								img_zan_bottom
										.setBackgroundResource(R.drawable.friend_btn_42x);
								Toast.makeText(
										WebDetailActivity.this,
										getResources().getString(
												R.string.praise_cancel),
										Toast.LENGTH_SHORT).show();
							} else if (SubCode == 1) {
								img_zan_bottom
										.setBackgroundResource(R.drawable.friend_btn_on3x);
								Toast.makeText(
										WebDetailActivity.this,
										getResources().getString(
												R.string.praise_success),
										Toast.LENGTH_SHORT).show();

								// Score addition for a praise, with Type 6 and 1 point each for
								// experience and score. It is sent only when the reply confirms
								// the praise.
								Map<String, String> params = new HashMap<String, String>();
								params.put("Type", "6");
								params.put("Experience", "1");
								params.put("Score", "1");
								BaseApi.call("UMS/UM/ScoreAdd", params,
										new ApiCallback() {

											@Override
											public void onDataSuccess(
													ApiResult result) {
											}

											@Override
											public void onDataError(
													ApiResult result) {
											}
										});
							}

							// For praiseType 1, page script refreshes the praise display in place
							// instead of reloading the page.
							webview.loadUrl("javascript:getpraise()");

						} else {
							// For other categories, the page reloads from the url extra, and the
							// score addition below is sent whether the reply meant praise or
							// cancel.
							webview.loadUrl(url);

							Map<String, String> params = new HashMap<String, String>();
							params.put("Type", "6");
							params.put("Experience", "1");
							params.put("Score", "1");
							BaseApi.call("UMS/UM/ScoreAdd", params,
									new ApiCallback() {

										@Override
										public void onDataSuccess(
												ApiResult result) {
										}

										@Override
										public void onDataError(
												ApiResult result) {
										}
									});

						}
					}

					// On a network error SubCode has not changed, so the icon goes back to the
					// state it showed before the tap.
					public void onErrorResponse(VolleyError error) {

						// 赞or取消点赞
						if (praiseType.equals("1")) {
							if (SubCode == 0) {
								img_zan_bottom
										.setBackgroundResource(R.drawable.friend_btn_42x);
							} else if (SubCode == 1) {
								img_zan_bottom
										.setBackgroundResource(R.drawable.friend_btn_on3x);
							}
						} else {
							if (SubCode == 0) {
								img_zan_bottom
										.setBackgroundResource(R.drawable.friend_btn_42x);
							} else if (SubCode == 1) {
								img_zan_bottom
										.setBackgroundResource(R.drawable.friend_btn_on3x);
							}
						}
						super.onErrorResponse(error);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the share library so that it can finish share flows started
		// from this activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// A comment saved on the comment screen refreshes the comment list through page script and
		// posts a score addition using the content type.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			webview.loadUrl("javascript:getcomm()");

			Map<String, String> params = new HashMap<String, String>();
			params.put("Type", type);
			params.put("Experience", "5");
			params.put("Score", "5");
			BaseApi.call("UMS/UM/ScoreAdd", params, new ApiCallback() {

				@Override
				public void onDataSuccess(ApiResult result) {
				}

				@Override
				public void onDataError(ApiResult result) {
				}
			});
		}

	}

}
