package com.pelvivex.minifisher.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The simple page (viewpagerNum 0): one MysurfaceView filling the page. MainActivity feeds it
 * through surfaceView.addData.
 */
public class Myviewpager_1 extends Fragment {
	public MysurfaceView surfaceView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The view reads MainActivity.isLand itself when its surface is sized, so the same page
		// serves the portrait and the landscape screen. A new view is built on each creation.
		surfaceView = new MysurfaceView(getActivity(), null);
		return surfaceView;
	}
}
