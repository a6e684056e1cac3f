/*
 * Screen that takes a comment text and posts it to one of several server endpoints, chosen by the
 * "which" and "type" extras. onCreate builds the waiting dialog, reads the extras into fields,
 * then wires the header buttons. Tapping the send image shows the dialog and dispatches to one
 * posting method. Each posting method first runs isValid, which copies the edit text into Content
 * and, on failure, closes the dialog and shows a toast. Otherwise it builds a parameter map and
 * calls BaseApi or FCS, and a success reply goes through commentFinish, which returns RESULT_OK
 * and closes the screen.
 */
package com.pelvivex.minifisher.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.pelvivex.minifisher.api.FCS;
import com.pelvivex.minifisher.dialog.WaitingDialog;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;

import java.util.HashMap;
import java.util.Map;

public class WebDetailCommentActivity extends Activity {
	private EditText et_content;
	private String id= "";//被评论对象的id
	private String type="";//评论类型，1：新闻资讯 2：船友圈 3：活动公告,4：船评,5：鱼情,6：渔具
	private String Content = "";//评论内容
	/**
	 * Sent as the score only by BoatComment and FishingPointComment; nothing in this class
	 * reassigns it.
	 */
	private String Level = "5";
	private WaitingDialog waitingDialog;
	private int which = 0;//0:web评论 1：船友圈评论
	private ImageView btn_left;//返回
	private TextView tv_title_header;//标题
	private TextView tv_left, tv_right;//返回， 发表
	private ImageView btn_right;//发表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_detail_comment);	
		// Created before initView so that the send handler and isValid can show and dismiss it.
		waitingDialog = new WaitingDialog(this, R.style.callDialogTheme);
		getData();
		initView();	
	}

	private void getData() {
		Intent intent = getIntent();
		// id and type are read with no default, while which falls back to 0 when the extra is
		// absent, which selects the type-based dispatch.
		id = intent.getStringExtra("id");
		type =  intent.getStringExtra("type");	
		which = intent.getIntExtra("which", 0);
		if(which == 0){
			
		}else if(which == 1){
			
		}
	}
	
	private void initView(){
		//--------------实例化控件----------------
		et_content = (EditText) findViewById(R.id.et_content);
		//----------设置头部------------
		btn_left = (ImageView)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(getResources().getString(R.string.returns));
		// Hidden, so the back action is reachable only through the btn_left image.
		tv_left.setVisibility(View.INVISIBLE);
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.comment));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getResources().getString(R.string.send_out));
		btn_right = (ImageView)findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is shown before validation; isValid and every callback path are
				// responsible for dismissing it.
				waitingDialog.show();
				// With which 0 the endpoint follows the type code, for example which=0 and
				// type="4" goes to BoatComment and posts BoatID. With which 1 the friend-circle
				// endpoint is used whatever type holds.
				if (which == 0) {
					if (type.equals("1"))
						NewsComment();
					else if (type.equals("3"))// 活动公告
						ActivitytComment();
					else if (type.equals("4"))// 船评
						BoatComment();
					else if (type.equals("5"))
						FishingPointComment();
					else if (type.equals("2"))
						RepFriendCircle();
					else if (type.equals("6"))
						FishingGearComment();
				} else if (which == 1) {
					RepFriendCircle();
				}
			}
		});
	}
	
	/**
	 * Runs only from success callbacks; the result intent carries no data, so a caller started for
	 * a result learns only that a comment was posted.
	 */
	private void commentFinish(){
		waitingDialog.dismiss();
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		Toast.makeText(this, getResources().getString(R.string.comment_success), Toast.LENGTH_SHORT)
		.show();
		finish();
	}
	/**
	 * Uses the BKS path, unlike the CMS paths of the other BaseApi calls, and sends Level along
	 * with the text.
	 */
	private void BoatComment(){
		if (isValid()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("BoatID", id); // 船评id
			params.put("Content", Content); // 评论内容
			params.put("Level", Level); // 分数
			BaseApi.call("BKS/Boat/BoatComment", params, new ApiCallback() {
				@Override // any reply, also an error, closes the spinner
				public void onDataReceived() { waitingDialog.dismiss(); }
				@Override
				public void onDataSuccess(ApiResult response) {
					commentFinish();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// The dialog is dismissed before the base ApiCallback handles the error.
					waitingDialog.dismiss();
					super.onErrorResponse(error);
				}
			});
		}
	}
	/**
	 * Posts the text under NewsID for type code 1.
	 */
	private void NewsComment() {
		if (isValid()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("NewsID", id);
			params.put("Content", Content);
			BaseApi.call("CMS/News/NewsComment", params, new ApiCallback() {
				@Override // any reply, also an error, closes the spinner
				public void onDataReceived() { waitingDialog.dismiss(); }

				@Override
				public void onDataSuccess(ApiResult response) {
					commentFinish();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					waitingDialog.dismiss();
					super.onErrorResponse(error);
				}
			});
		}
	}

	// 活动公告的评论
	private void ActivitytComment() {
		if (isValid()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ActivityID", id);
			params.put("Content", Content);
			// The path keeps the "Activityt" spelling used by the method name.
			BaseApi.call("CMS/News/ActivitytComment", params,
					new ApiCallback() {
						@Override // any reply, also an error, closes the spinner
						public void onDataReceived() { waitingDialog.dismiss(); }
						@Override
						public void onDataSuccess(ApiResult response) {
							commentFinish();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							waitingDialog.dismiss();
							super.onErrorResponse(error);
						}
					});
		}
	}

	// 鱼情评论
	private void FishingPointComment() {
		if (isValid()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("FishPointID", id);
			params.put("Content", Content);
			params.put("Level", Level);
			// Posts under FishPointID and also sends Level; it is the only method that logs both
			// outcomes.
			BaseApi.call("CMS/News/FishingPointComment", params, new ApiCallback() {
				@Override // any reply, also an error, closes the spinner
				public void onDataReceived() { waitingDialog.dismiss(); }
				@Override
				public void onDataSuccess(ApiResult response) {
					Log.v("success", "point success");
					commentFinish();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.v("error", "point error");
					waitingDialog.dismiss();
					super.onErrorResponse(error);
				}
			});
		}
	}

	// 评论船友圈！！
	private void RepFriendCircle() {
		// Reached for type code 2 or for which 1; it calls FCS.call rather than BaseApi.call.
		if (isValid()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("FriendCircleID", id);
			params.put("Content", Content);
			FCS.call("FCS/FriendCircle/RepFriendCircle", params,
					new ApiCallback() {
						@Override // any reply, also an error, closes the spinner
						public void onDataReceived() { waitingDialog.dismiss(); }
						@Override
						public void onDataSuccess(ApiResult response) {
							commentFinish();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							waitingDialog.dismiss();
							super.onErrorResponse(error);
						}
					});
		}
	}

	/**
	 * Posts under FishingGearID for type code 6 and sends no score.
	 */
	private void FishingGearComment() {
		if (isValid()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("FishingGearID", id);
			params.put("Content", Content);
			BaseApi.call("CMS/News/FishingGearComment", params, new ApiCallback() {
				@Override // any reply, also an error, closes the spinner
				public void onDataReceived() { waitingDialog.dismiss(); }

				@Override
				public void onDataSuccess(ApiResult response) {
					commentFinish();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					waitingDialog.dismiss();
					super.onErrorResponse(error);
				}
			});
		}
	}

	/**
	 * Refreshes Content from the edit box on every call, so each posting method sends the text as
	 * it is at tap time. The content check runs after the level check, so if both fail, the
	 * pls_comment message wins. For example, an empty box gives false and a pls_comment toast.
	 * Only an exactly empty string fails, so text of only spaces passes.
	 */
	private Boolean isValid() {
		Content = et_content.getText().toString();
		Boolean result = true;
		String info = "";
		if (Level.equals("")) {
			result = false;
			info = getResources().getString(R.string.pls_score);
		}
		if (Content.equals("")) {
			result = false;
			info = getResources().getString(R.string.pls_comment);
		}
		if (!result) {
			// Closes the dialog shown by the send handler, because no request follows a failed
			// check.
			waitingDialog.dismiss();
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}
		return result;
	}
}
