package com.pelvivex.minifisher.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivex.minifisher.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with pull-down refresh and pull-up load-more. Pulling the top down past the header's
 * height and letting go calls onRefresh; pulling the bottom up by PULL_LOAD_MORE_DELTA (or tapping
 * the footer) calls onLoadMore. The caller ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float OFFSET_RADIO = 1.8f; // a pull moves the header by 1/1.8 of the finger
	private static final int PULL_LOAD_MORE_DELTA = 50; // px

	private IXListViewListener listener;
	private float lastY = -1;

	private View header, headerContent, footer, footerContent;
	private TextView headerHint, headerTime, footerHint;
	private ProgressBar headerProgress, footerProgress;
	private int headerHeight; // full height of the header content
	private int headerVisible = 0; // how much of it is pulled into view
	private float footerPull = 0;

	private boolean pullRefresh = true, pullLoad = false;
	private boolean refreshing = false, loading = false, footerAdded = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHeight = headerContent.getLayoutParams().height;
		// ListView measures a row of height 0 as wrap_content; a LinearLayout holds its child to 0
		LinearLayout row = new LinearLayout(context);
		row.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(row, null, false);

		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * While disabled the footer shows nothing and a tap on it does nothing.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footer.setClickable(enable);
		footerHint.setText("查看更多");
		footerProgress.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerHint.setText("下拉刷新");
			headerProgress.setVisibility(View.GONE);
			setHeaderVisible(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerHint.setText("查看更多");
			footerProgress.setVisibility(View.GONE);
		}
	}

	/** Shows the current time as the last refresh time in the header. */
	public void setRefreshTime() {
		headerTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
	}

	private void setHeaderVisible(int height) {
		headerVisible = Math.max(0, height);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = headerVisible;
		header.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (pullLoad && !loading) {
			loading = true;
			footerHint.setText("正在加载...");
			footerProgress.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (headerVisible > 0 || deltaY > 0)) {
				setHeaderVisible(headerVisible + (int) (deltaY / OFFSET_RADIO));
				headerHint.setText(headerVisible > headerHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				return true;
			} else if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				footerPull = Math.max(0, footerPull - deltaY / OFFSET_RADIO);
				footerHint.setText(footerPull > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "查看更多");
			}
			break;
		default: // up or cancel
			lastY = -1;
			if (headerVisible > 0 && !refreshing) {
				if (headerVisible > headerHeight) {
					refreshing = true;
					headerHint.setText("正在加载...");
					headerProgress.setVisibility(View.VISIBLE);
					setHeaderVisible(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderVisible(0);
				}
			}
			if (footerPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			footerPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
