package com.pelvivex.minifisher.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.BaseApi;
import com.pelvivex.minifisher.api.CMS;
import com.pelvivex.minifisher.data.Place;
import com.pelvivex.minifisher.http.ApiCallback;
import com.pelvivex.minifisher.http.ApiResult;
import com.pelvivex.minifisher.http.parser.ApiResultParser;
import com.pelvivex.minifisher.model.ListPager;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.ImageUtils;
import com.pelvivex.minifisher.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's page: nickname and picture (extras "NickName" and "picUrl" from a login,
 * else the stored nickname), the fishing points the user has collected, read page by page from
 * the server with the stored token, and a logout button.
 */
public class MineFisherPointActivity extends Activity {
	private XListView listView;
	private ArrayList<Place> data = new ArrayList<Place>();
	private MyAdapter adapter = new MyAdapter();
	private int currentPage = 1;
	private String myLatitude, myLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_fisher_point);
		findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String nickName = getIntent().getStringExtra("NickName");
		((TextView) findViewById(R.id.tv_name)).setText(nickName != null ? nickName : MyUser.getUserNickName());
		String picUrl = getIntent().getStringExtra("picUrl");
		if (picUrl != null) {
			ImageUtils.getImageLoader().displayImage(picUrl, (ImageView) findViewById(R.id.iv_head));
		}
		// Logging out clears the stored account, so the next account-management tap shows the login.
		findViewById(R.id.btn_logout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUser.logout();
				finish();
			}
		});
		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
		myLatitude = sp.getString("latitude", null);
		myLongitude = sp.getString("longtitude", null);

		listView = (XListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				fetchDataFromAPI();
			}

			@Override
			public void onLoadMore() {
				fetchDataFromAPI();
			}
		});
		fetchDataFromAPI();
	}

	/**
	 * Asks for page currentPage of the collected fishing points (collection type 5). Page 1
	 * replaces the list, later pages are appended; when the server has more, the next page is
	 * prepared and load-more is enabled.
	 */
	private void fetchDataFromAPI() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(currentPage));
		params.put("Count", "20");
		params.put("Type", "5");
		BaseApi.call(CMS.GetCollectionList, params, new ApiCallback() {
			@Override
			public void onDataReceived() {
				stopLoading();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				stopLoading();
			}

			@Override
			public void onDataSuccess(ApiResult response) {
				ListPager<Place> page = (ListPager<Place>) response.getData();
				if (currentPage == 1) {
					data.clear();
				}
				if (page.getItems() != null) {
					data.addAll(page.getItems());
				}
				adapter.notifyDataSetChanged();
				listView.setRefreshTime();
				if (page.isHasElse()) {
					currentPage++;
				}
				listView.setPullLoadEnable(page.isHasElse());
			}
		}, new ApiResultParser(new TypeToken<ListPager<Place>>() {
		}.getType()));
	}

	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Place getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.list_item_place, parent, false);
			final Place item = getItem(position);
			((TextView) view.findViewById(R.id.tvMessage)).setText(item.getName());
			ImageUtils.getImageLoader().displayImage(item.getTopImageUrl(), (ImageView) view.findViewById(R.id.imgIcon));
			((TextView) view.findViewById(R.id.tvCommentCount)).setText(String.valueOf(item.getCommentCount()));
			// No position is sent with this request, so there is no distance to show.
			view.findViewById(R.id.tvDistance).setVisibility(View.GONE);
			((RatingBar) view.findViewById(R.id.rb)).setRating(item.getLevel());
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(MineFisherPointActivity.this, WebDetailActivity.class);
					it.putExtra("url", item.getDetailUrl() + "&token=" + MyUser.getToken());
					it.putExtra("type", "5");
					it.putExtra("id", item.getId() + "");
					it.putExtra("content", item.getName());
					it.putExtra("title", "钓点分享");
					it.putExtra("pic", item.getTopImageUrl());
					it.putExtra("destlatitude", item.getLat() + "");
					it.putExtra("destlongitude", item.getLng() + "");
					it.putExtra("destAdress", item.getName());
					it.putExtra("myLatitude", myLatitude);
					it.putExtra("mylongitude", myLongitude);
					startActivity(it);
				}
			});
			return view;
		}
	}
}
