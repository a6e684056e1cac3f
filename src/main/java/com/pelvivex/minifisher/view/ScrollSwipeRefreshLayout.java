package com.pelvivex.minifisher.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A SwipeRefreshLayout that asks a given view (a WebView in its users) whether it is scrolled
 * down, so a pull only refreshes while that view is at its top, wherever it sits in the layout.
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
	private ViewGroup viewGroup;

	public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public boolean canChildScrollUp() {
		if (viewGroup != null) {
			return viewGroup.getScrollY() > 0;
		}
		return super.canChildScrollUp();
	}
}
