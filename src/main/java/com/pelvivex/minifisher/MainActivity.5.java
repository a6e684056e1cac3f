package com.pelvivex.minifisher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements GestureDetector.OnGestureListener{

	//充电动画
	private AnimationDrawable animationDrawable;
	//竖屏&横屏标示符
	public static Boolean isLand = false;
	//深度预警
	private Toast locktoast;
	/**
	 * Depth warning level in metres, compared against the depth rounded to one decimal.
	 */
	public static float WATERDEEP_LEAST = 0.6f;

	public static boolean isRepaly = false;
	//单位标示符
	private int unitID;
	//左右手标示符
	private int handID ;

	private TextView tv_battery;
	private TextView tv_temperature;
	private TextView tv_degree;
	private TextView tv_electricity;
	private ImageView iv_deep;

	private TextView tv_battery_left;
	private TextView tv_temperature_left;
	private TextView tv_degree_left;
	private TextView tv_electricity_left;
	private ImageView iv_deep_left;


	private ImageView rl_battery_anim;
	private ImageView rl_battery_anim_left;

	/**
	 * Warning text colours, white then red; clo is only ever 0 or 1 and indexes this array.
	 */
	private int[] mColors = {0xffffffff, 0xffff0000};
	private int clo = 0;


	/**
	 * Updates the battery area for a type of 0, 1 or 2. The left-hand views are touched only when
	 * isLand is true; any other type changes nothing.
	 */
	private void changeBettaryBackground(int bettary,int type){
		if (type==0){
			if (isLand){
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				tv_electricity.setText(getResources().getString(R.string.charge_mobile));
				tv_electricity_left.setText(getResources().getString(R.string.charge_mobile));
				tv_electricity.setTextColor(Color.WHITE);
				tv_electricity_left.setTextColor(Color.WHITE);
				tv_battery.setText(bettary + "%");
				tv_battery.setVisibility(View.VISIBLE);
				tv_battery_left.setText(bettary + "%");
				tv_battery_left.setVisibility(View.VISIBLE);
				rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg);
				rl_battery_anim_left.setBackgroundResource(R.drawable.top_battery_bg);

			}else{
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				tv_electricity.setText(getResources().getString(R.string.charge_mobile));
				tv_electricity.setTextColor(Color.WHITE);
				tv_battery.setText(bettary + "%");
				tv_battery.setVisibility(View.VISIBLE);
				rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg);
			}


		}else if (type==1){
			if (isLand){
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				tv_electricity.setText(getResources().getString(R.string.electricity));
				tv_electricity_left.setText(getResources().getString(R.string.electricity));
				tv_electricity.setTextColor(Color.WHITE);
				tv_electricity_left.setTextColor(Color.WHITE);
				tv_battery.setText(bettary + "%");
				tv_battery.setVisibility(View.VISIBLE);
				tv_battery_left.setText(bettary + "%");
				tv_battery_left.setVisibility(View.VISIBLE);
				// Orange is for 1–20 %, blue above 20 %. A level of 0 or below leaves the
				// background unchanged.
				if (bettary<=20 && bettary>0){
					rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg_orange);
					rl_battery_anim_left.setBackgroundResource(R.drawable.top_battery_bg_orange);
				}else if (bettary > 20){
					rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg_blue);
					rl_battery_anim_left.setBackgroundResource(R.drawable.top_battery_bg_blue);
				}

			}else {
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				tv_electricity.setText(getResources().getString(R.string.electricity));
				tv_electricity.setTextColor(Color.WHITE);
				tv_battery.setText(bettary+"%");
				tv_battery.setVisibility(View.VISIBLE);
				if (bettary<=20 && bettary>0){
					rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg_orange);
				}else if (bettary > 20){
					rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg_blue);
				}

			}
		}

		// Type 2 at exactly 100 shows the full icon and stops any animation. Below 100 it shows
		// the animated background, and the percentage text is hidden either way.
		if (type == 2){
			if (bettary == 100) {
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				if (isLand) {
					rl_battery_anim.setBackgroundResource(R.drawable.battery_3);
					rl_battery_anim_left.setBackgroundResource(R.drawable.battery_3);
					tv_battery.setText(bettary + "%");
					tv_battery.setVisibility(View.GONE);
					tv_battery_left.setText(bettary + "%");
					tv_battery_left.setVisibility(View.GONE);
					tv_electricity.setText(getResources().getString(R.string.charge_full));
					tv_electricity_left.setText(getResources().getString(R.string.charge_full));
					tv_electricity.setTextColor(Color.rgb(255, 97, 0));
					tv_electricity_left.setTextColor(Color.rgb(255, 97, 0));
				}else {
					rl_battery_anim.setBackgroundResource(R.drawable.battery_3);
					tv_battery.setVisibility(View.GONE);
					tv_battery.setText(bettary + "%");
					tv_electricity.setText(getResources().getString(R.string.charge_full));
					tv_electricity.setTextColor(Color.rgb(255, 97, 0));
				}
			}else {
				// Frames restart only when no animation is running, so repeated charging updates
				// don't reset it to its first frame.
				if (!animationDrawable.isRunning()) {
					if (isLand) {
						rl_battery_anim.setBackgroundResource(R.drawable.battaryanim);
						rl_battery_anim_left.setBackgroundResource(R.drawable.battaryanim);
						tv_electricity.setText(getResources().getString(R.string.charge));
						tv_electricity_left.setText(getResources().getString(R.string.charge));
						tv_electricity.setTextColor(Color.rgb(255, 97, 0));
						tv_electricity_left.setTextColor(Color.rgb(255, 97, 0));
						// In landscape the animation handle comes from the right view when handID
						// is 0 and from the left view when it is 1. Any other handID leaves
						// animationDrawable unchanged.
						if (handID == 0) {
							animationDrawable = (AnimationDrawable) rl_battery_anim.getBackground();
							animationDrawable.start();
						} else if (handID == 1) {
							animationDrawable = (AnimationDrawable) rl_battery_anim_left.getBackground();
							animationDrawable.start();
						}

					} else {
						rl_battery_anim.setBackgroundResource(R.drawable.battaryanim);
						tv_electricity.setText(getResources().getString(R.string.charge));
						tv_electricity.setTextColor(Color.rgb(255, 97, 0));
						animationDrawable = (AnimationDrawable) rl_battery_anim.getBackground();
						animationDrawable.start();
					}
				}
				if (isLand) {
					tv_battery.setText(bettary + "%");
					tv_battery.setVisibility(View.GONE);
					tv_battery_left.setText(bettary + "%");
					tv_battery_left.setVisibility(View.GONE);
				}else {
					tv_battery.setVisibility(View.GONE);
					tv_battery.setText(bettary + "%");

				}
			}
		}


	}


	/**
	 * Shows the temperature as given with a unit suffix; no conversion is done. unitID 1 uses °F,
	 * 0 and 2 use ℃, and any other unitID leaves the text unchanged.
	 */
	private void changeTempBackground(int temp,int type){
		if (type == 0){
			if (isLand){
				if (unitID == 0){
					tv_temperature.setText("---"+"℃");
					tv_temperature_left.setText("---"+"℃");
				}else if (unitID == 1){
					tv_temperature.setText("---"+"°F");
					tv_temperature_left.setText("---"+"°F");
				}else if(unitID == 2){
					tv_temperature.setText("---"+"℃");
					tv_temperature_left.setText("---"+"℃");
				}

			}else {
				if (unitID == 0){
					tv_temperature.setText("---"+"℃");
				}else if (unitID == 1){
					tv_temperature.setText("---"+"°F");
				}else if(unitID == 2){
					tv_temperature.setText("---"+"℃");
				}
			}


		}else if (type == 1){
			if (isLand){
				if (unitID == 0){
					tv_temperature.setText(temp+"℃");
					tv_temperature_left.setText(temp+"℃");
				}else if (unitID == 1){
					tv_temperature.setText(temp+"°F");
					tv_temperature_left.setText(temp+"°F");
				}else if(unitID == 2){
					tv_temperature.setText(temp+"℃");
					tv_temperature_left.setText(temp+"℃");
				}

			}else {
				if (unitID == 0){
					tv_temperature.setText(temp+"℃");
				}else if (unitID == 1){
					tv_temperature.setText(temp+"°F");
				}else if(unitID == 2){
					tv_temperature.setText(temp+"℃");
				}
			}

		}
	}

	/**
	 * Type 0 shows placeholders and the neutral icon. unitID 0 uses metres, 1 and 2 use feet.
	 */
	private void changeDeepBackground(float WATERDEEP,int type){
		if (type == 0){
			if (isLand){
				if (unitID == 0){
					tv_degree.setText("---m");
					tv_degree_left.setText("---m");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
					iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg);
				}else if (unitID == 1){
					tv_degree.setText("---ft");
					tv_degree_left.setText("---ft");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
					iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg);
				}else if(unitID == 2){
					tv_degree.setText("---ft");
					tv_degree_left.setText("---ft");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
					iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg);
				}

			}else {
				if (unitID == 0){
					tv_degree.setText("---m");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
				}else if (unitID == 1){
					tv_degree.setText("---ft");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
				}else if(unitID == 2){
					tv_degree.setText("---ft");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
				}
			}

		}else if (type==1){
			if (!isLand) {
				// Orange means a depth above 0 and below 1, blue means 1 or more. Zero or negative
				// depth leaves the icon as it was.
				if (WATERDEEP > 0 && WATERDEEP < 1){
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg_orange);
				}else if (WATERDEEP >= 1){
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg_blue);
				}
			}else {
				if (WATERDEEP > 0 && WATERDEEP < 1){
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg_orange);
			        iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg_orange);
				}else if (WATERDEEP >= 1){
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg_blue);
					iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg_blue);
				}
			}
			// Each call makes a new Timer with one task that fires once after 500 ms and flips clo
			// a single time. The warning text alternates white and red only while shallow readings
			// keep arriving.
			Timer timer = new Timer();
			// 切换浅水提示文字的颜色
			TimerTask task = new TimerTask() {

				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							if (clo == 0) {
								clo = 1;
								setTv_text(R.string.shallow_deep,mColors[clo]);
							} else if (clo == 1) {
								clo = 0;
								setTv_text(R.string.shallow_deep,mColors[clo]);
							}
						};
					});
				}
			};
			// Rounds to one decimal, half up for positive depths: 0.56 gives (int)6.1 = 6, so 0.6;
			// 0.54 gives (int)5.9 = 5, so 0.5. The raw value still picks the colour above, so
			// colour and warning can differ near a boundary.
			float fl = (float) ((int) (WATERDEEP * 10+0.5f)/10.0f);
			if (!isLand) {
				// The warning uses the rounded value, so 0.56 m counts as 0.6 and does not trigger
				// it, while 0.54 m does.
				if (fl < WATERDEEP_LEAST) {
					// 水深小于预警值时闪烁提示
					timer.schedule(task,500);
					if (unitID == 0){
						if (String.valueOf(fl).equals("-1.0")){
							tv_degree.setText("---m");
						}else {
							tv_degree.setText(fl + "m");
						}
					}else if (unitID == 1){
						// Feet are the rounded metres times 3.28, kept to two decimals half up.
						// For example, 0.5 m shows as 1.64ft.
						float d = (float)(new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
						tv_degree.setText(d + "ft");
					}else if (unitID == 2){
						float d = (float)(new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
						tv_degree.setText(d + "ft");
					}

				} else {

					// The reset to white is skipped while isRepaly is set.
					if (!isRepaly)
					setTv_text(-1,mColors[0]);
					if (unitID == 0){
						if (String.valueOf(fl).equals("-1.0")){
							tv_degree.setText("---m");
						}else {
							tv_degree.setText(fl + "m");
						}
					}else if (unitID == 1){
						float d = (float)(new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
						tv_degree.setText(d + "ft");
					}else if (unitID == 2){
						float d = (float)(new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
						tv_degree.setText(d + "ft");
					}

				}
			} else {
				// In landscape a depth below the warning level shows only a placeholder, not the
				// number.
				if (fl < WATERDEEP_LEAST) {
					// 水深小于预警值时闪烁提示
					timer.schedule(task,500);
					if (unitID == 0){
						tv_degree.setText("---m");
						tv_degree_left.setText("---m");
					}else if (unitID == 1){
						tv_degree.setText("---ft");
						tv_degree_left.setText("---ft");
					}else if (unitID == 2){
						tv_degree.setText("---ft");
						tv_degree_left.setText("---ft");
					}
					if (!isRepaly)
						setTv_text(-1,mColors[0]);
				} else {
					if (!isRepaly)
						setTv_text(-1,mColors[0]);
					if (unitID == 0) {
						if (String.valueOf(fl).equals("-1.0")){
							tv_degree.setText("---m");
							tv_degree_left.setText("---m");
						}else {
							tv_degree.setText(fl + "m");
							tv_degree_left.setText(fl + "m");
						}
					}else if (unitID == 1){
						float d = (float)(new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
						tv_degree.setText(d + "ft");
						tv_degree_left.setText(d + "ft");
					}else if (unitID == 2){
						float d = (float)(new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
						tv_degree.setText(d + "ft");
						tv_degree_left.setText(d + "ft");
					}
				}
			}
		}
	}

	/**
	 * One Toast is created and kept. Duration and centre gravity are set only on the first call,
	 * and a 60×60 px layout holding the given image is built again on every call.
	 */
	public void myTosat(Context ctx ,int imageId ){
		LinearLayout toastLayout = null;
		if (locktoast == null) {
			locktoast = new Toast(ctx);
			locktoast.setDuration(Toast.LENGTH_SHORT);
			locktoast.setGravity(Gravity.CENTER,0,0);
			toastLayout = new LinearLayout(ctx);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(60, 60);
			toastLayout.setLayoutParams(params);
			toastLayout.setOrientation(LinearLayout.HORIZONTAL);
			toastLayout.setGravity(Gravity.CENTER);
			ImageView image = new ImageView(ctx);
			image.setBackgroundResource(imageId);
			toastLayout.addView(image);
		} else {
			toastLayout = new LinearLayout(ctx);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(60, 60);
			toastLayout.setLayoutParams(params);
			toastLayout.setOrientation(LinearLayout.HORIZONTAL);
			toastLayout.setGravity(Gravity.CENTER);
			ImageView image = new ImageView(ctx);
			image.setBackgroundResource(imageId);
			toastLayout.addView(image);
		}

		// Swapping the view before show makes the reused toast display the latest image.
		locktoast.setView(toastLayout);
		locktoast.show();
	}

}
