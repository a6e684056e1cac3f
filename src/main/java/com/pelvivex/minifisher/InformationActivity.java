/*
 * Fetches the first page of news from the server and lists the titles; tapping one opens its
 * detail screen. onCreate wires the back button and the list first, then starts the request.
 * Because the result arrives through a callback, the list starts out empty and fills in when the
 * answer comes back. Each returned item is added both to news and to adapter, so a list position
 * points to the same item in both.
 */
package com.pelvivex.minifisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvivex.minifisher.api.BaseApi;
import com.pelvivex.minifisher.api.CMS;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;
import com.pelvivex.minifisher.login.WebDetailActivity;
import com.pelvivex.minifisher.service.MyUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The information page, opened from the info icon on the main screen: the news list (CMS NewsList,
 * first page); a tap opens the item in WebDetailActivity as content type "1" (news), where its
 * comments and likes are handled.
 */
public class InformationActivity extends Activity {

	/**
	 * Raw JSON items, kept in the same order as the titles in adapter, so a tapped position can
	 * find its DetailUrl, Id and Title here.
	 */
	private final List<JsonObject> news = new ArrayList<JsonObject>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.lv_news);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JsonObject item = news.get(position);
				Intent it = new Intent(InformationActivity.this, WebDetailActivity.class);
				// The token is joined with "&", so it becomes one more query parameter on the
				// detail URL.
				it.putExtra("url", item.get("DetailUrl").getAsString() + "&token=" + MyUser.getToken());
				it.putExtra("type", "1");
				it.putExtra("id", item.get("Id").getAsString());
				it.putExtra("title", item.get("Title").getAsString());
				it.putExtra("content", item.get("Title").getAsString());
				startActivity(it);
			}
		});

		// Both values go as strings: page 1 with 20 items. Nothing here asks for a later page.
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", "1");
		params.put("Count", "20");
		BaseApi.call(CMS.NewsList, params, new ApiCallback() {
			@Override
			public void onDataSuccess(ApiResult result) {
				// Data is cast to a JsonObject and its "Items" array is walked; ArrayAdapter.add
				// notifies the ListView itself, so each title appears as it is added.
				for (JsonElement e : ((JsonObject) result.getData()).getAsJsonArray("Items")) {
					news.add(e.getAsJsonObject());
					adapter.add(e.getAsJsonObject().get("Title").getAsString());
				}
			}
		});
	}
}
