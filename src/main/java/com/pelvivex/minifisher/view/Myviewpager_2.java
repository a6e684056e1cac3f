/*
 * Shows a curve page, a SurfaceCurfaceView plus checkboxes that turn three static flags on or off,
 * as a Fragment. onCreateView reads "handID" from the "setting" preferences, then builds the
 * landscape or portrait layout depending on MainActivity.isLand. Each init method looks up the
 * views, attaches a listener to each checkbox that copies its state into the matching flag, and
 * then calls setCheckbox. setCheckbox must run after the views are found, because it pushes the
 * flags back into the boxes.
 */
package com.pelvivex.minifisher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.application.MyApplication;

public class Myviewpager_2 extends Fragment {
	private View view;
	public SurfaceCurfaceView mSurfaceCurfaceView;
	private RelativeLayout check_area,check_area_left;
	/**
	 * Static, so the choices outlive this fragment and any new instance starts from them; all
	 * three start true.
	 */
	public static boolean checkorg=true,checkfilter=true,checksmo=true;
	private CheckBox check_org,check_filter,check_smooth,check_org_left,check_filter_left,check_smooth_left;
	/**
	 * Only 0 and 1 are handled in landscape: 0 shows check_area and 1 shows check_area_left. Any
	 * other value leaves both areas as inflated and checks no box.
	 */
	private int handID;
	private SharedPreferences sp;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){	
		sp = MyApplication.context().getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Read on every onCreateView, so a changed preference takes effect the next time the page
		// view is built.
		handID=sp.getInt("handID", 0);
		if (MainActivity.isLand) {
			init_land(inflater);
		}else{
			init_port(inflater);
		}

		// Set by init_land or init_port; both inflate with a null parent, so the layout is not
		// attached to container here.
		return view; 
	} 
	@SuppressLint("InflateParams")
	public void init_land(LayoutInflater inflater){
		view=inflater.inflate(R.layout.viewpage_curve_land, null);
		mSurfaceCurfaceView=(SurfaceCurfaceView) view.findViewById(R.id.curve);
		check_area=(RelativeLayout) view.findViewById(R.id.check_area);
		check_area_left=(RelativeLayout) view.findViewById(R.id.check_area_left);
		
		//=============输入区域的实现
		check_org=(CheckBox) view.findViewById(R.id.check_org);
		// The right-hand and left-hand boxes write the same flags, so whichever area handID shows
		// drives the same state.
		check_org.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkorg = isChecked;
			}
		});
		check_filter=(CheckBox) view.findViewById(R.id.check_filter);
		check_filter.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkfilter = isChecked;
			}
		});
		check_smooth=(CheckBox) view.findViewById(R.id.check_smooth);
		check_smooth.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checksmo = isChecked;
			}
		});
		check_org_left=(CheckBox) view.findViewById(R.id.check_org_left);
		check_org_left.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkorg = isChecked;
			}
		});
		check_filter_left=(CheckBox) view.findViewById(R.id.check_filter_left);
		check_filter_left.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkfilter = isChecked;
			}
		});
		check_smooth_left=(CheckBox) view.findViewById(R.id.check_smooth_left);
		check_smooth_left.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checksmo = isChecked;
			}
		});	
		// Called after the listeners are attached, so each setChecked(true) also fires its
		// listener, which writes true back into a flag that is already true.
		setCheckbox();
	}
	@SuppressLint("InflateParams")
	public void init_port(LayoutInflater inflater){
		view=inflater.inflate(R.layout.viewpage_curve, null);
		mSurfaceCurfaceView=(SurfaceCurfaceView) view.findViewById(R.id.curve);
		// The portrait layout has no left area, so check_area_left and the left boxes are not
		// looked up here; setCheckbox's portrait branch never touches them.
		check_area=(RelativeLayout) view.findViewById(R.id.check_area);	
		//=============输入区域的实现
		check_org=(CheckBox) view.findViewById(R.id.check_org);
		check_org.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkorg = isChecked;
			}
		});
		check_filter=(CheckBox) view.findViewById(R.id.check_filter);
		check_filter.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkfilter = isChecked;
			}
		});
		check_smooth=(CheckBox) view.findViewById(R.id.check_smooth);
		check_smooth.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checksmo = isChecked;
			}
		});
		setCheckbox();
	}
	/**
	 * Only ever calls setChecked(true): a flag that is false leaves its box as the layout inflated
	 * it and is never actively unchecked. In landscape with handID 1 and checkfilter true, only
	 * check_filter_left is checked.
	 */
	public void setCheckbox(){
		// 设置checkbox的勾选
		if (MainActivity.isLand) {

			if (handID==0) {
				check_area.setVisibility(View.VISIBLE);
				check_area_left.setVisibility(View.GONE);
				if (checkorg) {
					check_org.setChecked(true);
				}
				if (checkfilter) {
					check_filter.setChecked(true);
				}
				if (checksmo) {
					check_smooth.setChecked(true);
				}
			
			}else if(handID==1){
				check_area.setVisibility(View.GONE);
				check_area_left.setVisibility(View.VISIBLE);
				
				if (checkorg) {
					check_org_left.setChecked(true);
				}
				if (checkfilter) {
					check_filter_left.setChecked(true);
				}
				if (checksmo) {
					check_smooth_left.setChecked(true);
				}
			
				
			}
		}else{
			// Portrait has a single area, so the right-hand boxes are synced without looking at
			// handID.
			if (checkorg) {
				check_org.setChecked(true);
			}
			if (checkfilter) {
				check_filter.setChecked(true);
			}
			if (checksmo) {
				check_smooth.setChecked(true);
			}
		
		}
	}

}
