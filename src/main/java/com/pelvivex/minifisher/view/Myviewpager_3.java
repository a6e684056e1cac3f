package com.pelvivex.minifisher.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pro page (viewpagerNum 2): one ProDrawView filling the page. MainActivity feeds it through
 * proView.addData.
 */
public class Myviewpager_3 extends Fragment {
	public ProDrawView proView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The view reads MainActivity.isLand itself when its surface is sized, so the same page
		// serves the portrait and the landscape screen. A new view is built on each creation.
		proView = new ProDrawView(getActivity(), null);
		return proView;
	}
}
