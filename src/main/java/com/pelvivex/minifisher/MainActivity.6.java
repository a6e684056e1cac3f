package com.pelvivex.minifisher;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvivex.minifisher.application.MyApplication;

public class MainActivity extends FragmentActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * Static mirror of the animated bottom margin, written by getperformAnimate.
	 */
	public static int center_area_info_marginbottom = 0;
	/**
	 * Static, so every instance shares it. Each show/hide choice and each animation axis branches
	 * on it.
	 */
	public static Boolean isLand = false;
	private LinearLayout ll_top,ll_top_left;

	// 首页菜单开关
	private Boolean isShow2 = true;
	// 侧滑菜单开关
	private Boolean isShow = true;
	// 侧滑菜单开关
	private Boolean isShowLeft = true;

	private RelativeLayout rl_bottom,rl_bottom_left;// 底部菜单
	private RelativeLayout rl_fram_all,rl_fram_all_left;// 首页
	private RelativeLayout.LayoutParams layoutParams_center_area_info;

	// 底部菜单的状态，0默认状态，1第一个显示（其他隐藏），2第二个显示（其他隐藏）
	public int slidePosition = 1;
	private ObjectAnimator animator;

	/**
	 * Menu slide distance. Landscape applies it along Y, portrait along X.
	 */
	private int anim_width;// 首页菜单宽度
	private int anim_bottom_height_1;// 底部菜单宽度

	private boolean isDebug;
	private boolean enableFling;
	 
	private int handID;
	private SharedPreferences sp;
	
	private ImageView fingerimage,iv_arrow,iv_arrow_left,fingerimage_left;

	private LinearLayout rl_top;
	private TextView tv_text,tv_text_left;	

	private ProgressBar progressbar,progressbar_left;

	/**
	 * In landscape only one of the right and left label/progress pairs is visible at a time,
	 * chosen by handID 0 or 1. Any other handID, or a stringID not listed, changes nothing. Only
	 * R.string.seaching shows a progress bar, and -1 hides everything. Portrait never touches the
	 * left-hand views.
	 */
	public void setTv_text(int stringID, int color) {
		if (stringID == R.string.seaching) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text
					.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.VISIBLE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left
					.setText(getResources().getString(stringID));
					tv_text_left.setTextColor(color);
					progressbar_left.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setText(getResources().getString(stringID));
				tv_text.setTextColor(color);
				progressbar.setVisibility(View.VISIBLE);
			}
		} else if (stringID == R.string.dectecting) {
			if(isLand){
				if(handID==0){
					//一直隐藏进度条
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setText(getResources()
							.getString(stringID));
					tv_text.setTextColor(color);
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources()
							.getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
			
		} else if (stringID == R.string.fishFinder_notOpen) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text
					.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == R.string.outofwater) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text
					.setText(getResources().getString(stringID));
					tv_text.setTextColor(color);
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == R.string.shallow_deep) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == R.string.history_file_playback) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text
					.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == R.string.initing) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == -1) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pages 0 and 2 show the top bar. Any other page hides it along with the finger image, and
	 * showing the bar again does not bring the finger image back.
	 */
	private void setViewpager(int viewpagerNum) {
			if(isLand){
				if (viewpagerNum == 0 || viewpagerNum == 2) {
					if(handID==0){
						ll_top.setVisibility(View.VISIBLE);
					}else if(handID==1){
						ll_top_left.setVisibility(View.VISIBLE);
					}
				} else {
					if(handID==0){
						ll_top.setVisibility(View.GONE);
						fingerimage.setVisibility(View.GONE);
					}else if(handID==1){
						ll_top_left.setVisibility(View.GONE);
						fingerimage_left.setVisibility(View.GONE);
					}
				}
			}else{
				if (viewpagerNum == 0 || viewpagerNum == 2) {
					rl_top.setVisibility(View.VISIBLE);
				} else {
					rl_top.setVisibility(View.GONE);
					fingerimage.setVisibility(View.GONE);
				}
			}
	}
	
	@Override
	public boolean onDown(MotionEvent argMotionEvent) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// handID is reloaded from the "setting" preferences on every fling, defaulting to 0, so a
		// changed hand setting applies from the next gesture. setTv_text and the animation end
		// listener read this same field.
		sp = MyApplication.context().getSharedPreferences(
				"setting", 0);
		handID= sp.getInt("handID", 0);
		
		if(isLand){
			if(handID == 0){
				// A fling counts only when it travels more than 80 px along one axis and its
				// velocity on that axis is larger than on the other. Otherwise nothing moves.
				if (e1.getX() - e2.getX() > 80
						&& Math.abs(velocityY) < Math
								.abs(velocityX)) {
					// Sideways flings in landscape, and vertical ones in portrait, act only when
					// enableFling or isDebug is set. The other axis always opens or closes the
					// menu.
					if (enableFling || isDebug) {
						if (isShow2) {
							isShow2 = false;
							getMenuTransAnim(rl_fram_all, 0, -anim_width)
									.start();
						}
						// This is the same as slidePosition == 1. The bottom menu only steps
						// between 1 and 2, and each step back uses the reverse offset.
						if (slidePosition != 2
								&& slidePosition == 1) {
							slidePosition = 2;
							getBottomTransAnim(rl_bottom, 0,
									-anim_bottom_height_1).start();
						}
					}
				} else if (e2.getX() - e1.getX() > 80
						&& Math.abs(velocityY) < Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (slidePosition != 1
								&& slidePosition == 2) {
							slidePosition = 1;
							getBottomTransAnim(rl_bottom,
									-anim_bottom_height_1, 0).start();
						}
					}
				} else if (e2.getY() - e1.getY() > 80
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					// A menu-opening fling first returns the bottom menu to position 1.
					if (slidePosition == 2) {
						slidePosition = 1;
						getBottomTransAnim(rl_bottom,
								-anim_bottom_height_1, 0).start();
					}
					if (!isShow2) {
						isShow2 = true;
						getMenuTransAnim(rl_fram_all, -anim_width, 0)
								.start();
					}

				} else if (e1.getY() - e2.getY() > 80
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (isShow2) {
						isShow2 = false;
						getMenuTransAnim(rl_fram_all, 0, -anim_width)
								.start();
					}
				}
			}else if(handID == 1){
				// Left-hand landscape mirrors the right hand: the directions swap and
				// rl_bottom_left uses positive offsets. The menu still shares rl_fram_all and
				// isShow2.
				if (e1.getX() - e2.getX() > 80
						&& Math.abs(velocityY) < Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (slidePosition != 1
								&& slidePosition == 2) {
							slidePosition = 1;
							getBottomTransAnim(rl_bottom_left,
									anim_bottom_height_1, 0).start();
						}
					}
				} else if (e2.getX() - e1.getX() > 80
						&& Math.abs(velocityY) < Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (isShow2) {
							isShow2 = false;
							getMenuTransAnim(rl_fram_all, 0, -anim_width)
									.start();
						}
						if (slidePosition != 2
								&& slidePosition == 1) {
							slidePosition = 2;
							getBottomTransAnim(rl_bottom_left, 0,
									anim_bottom_height_1).start();
						}
					}
				} else if (e2.getY() - e1.getY() > 80
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (slidePosition == 2) {
						slidePosition = 1;
						getBottomTransAnim(rl_bottom_left,
								anim_bottom_height_1, 0).start();
					}
					if (!isShow2) {
						isShow2 = true;
						getMenuTransAnim(rl_fram_all, -anim_width, 0)
								.start();
					}

				} else if (e1.getY() - e2.getY() > 80
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (isShow2) {
						isShow2 = false;
						getMenuTransAnim(rl_fram_all, 0, -anim_width)
							.start();
					}
				}
			}
		}else{
			if(handID == 0){
				if (e1.getY() - e2.getY() > 80
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						// The portrait right-hand menu hides by moving +anim_width.
						if (isShow) {
							isShow = false;
							getMenuTransAnim(rl_fram_all, 0,
									anim_width).start();
						}
						if (slidePosition != 2
								&& slidePosition == 1) {
							slidePosition = 2;
							getBottomTransAnim(rl_bottom, 0,
									-anim_bottom_height_1).start();
						}
					}
				} else if (e2.getY() - e1.getY() > 80
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (slidePosition != 1
								&& slidePosition == 2) {
							slidePosition = 1;
							getBottomTransAnim(rl_bottom,
									-anim_bottom_height_1, 0).start();
						}
					}
				} else if (e1.getX() - e2.getX() > 80
						&& Math.abs(velocityX) > Math
								.abs(velocityY)) {
					if (slidePosition == 2) {
						slidePosition = 1;
						getBottomTransAnim(rl_bottom,
								-anim_bottom_height_1, 0).start();
					}
					if (!isShow) {
						isShow = true;
						getMenuTransAnim(rl_fram_all, anim_width, 0)
								.start();
					}

				} else if (e2.getX() - e1.getX() > 80
						&& Math.abs(velocityX) > Math
								.abs(velocityY)) {
					if (isShow) {
						isShow = false;
						getMenuTransAnim(rl_fram_all, 0, anim_width)
								.start();
					}
				}
			}else if(handID == 1){
				if (e1.getY() - e2.getY() > 80
						&& Math.abs(velocityY) > Math.abs(velocityX)) {
					if (enableFling || isDebug) {
						// The portrait left-hand menu hides by moving -anim_width and keeps its
						// own flag, isShowLeft.
						if (isShowLeft) {
							isShowLeft = false;
							getMenuTransAnim(rl_fram_all_left , 0,
									-anim_width).start();
						}
						if (slidePosition != 2
								&& slidePosition == 1) {
							slidePosition = 2;
							getBottomTransAnim(rl_bottom, 0,
									-anim_bottom_height_1).start();
						}
					}
				} else if (e2.getY() - e1.getY() > 80
						&& Math.abs(velocityY) > Math.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (slidePosition != 1
								&& slidePosition == 2) {
							slidePosition = 1;
							getBottomTransAnim(rl_bottom,
									-anim_bottom_height_1, 0).start();
						}
					}
				} else if (e2.getX() - e1.getX() > 80
						&& Math.abs(velocityX) > Math.abs(velocityY)) {
					if (slidePosition == 2) {
						slidePosition = 1;
						getBottomTransAnim(rl_bottom,
								-anim_bottom_height_1, 0).start();
					}
					if (!isShowLeft) {
						isShowLeft = true;
						getMenuTransAnim(rl_fram_all_left, -anim_width, 0)
								.start();
					}

				} else if (e1.getX() - e2.getX() > 80
						&& Math.abs(velocityX) > Math.abs(velocityY)) {
					if (isShowLeft) {
						isShowLeft = false;
						getMenuTransAnim(rl_fram_all_left, 0, -anim_width)
							.start();
					}
				}
			}
		}
		// The fling is always reported as consumed, even when no branch matched.
		return true;
	}
	@Override
	public void onLongPress(MotionEvent argMotionEvent) {
		
	}
	@Override
	public boolean onScroll(MotionEvent argMotionEvent,
			MotionEvent argMotionEvent2, float argFloat, float argFloat2) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent argMotionEvent) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent argMotionEvent) {
		return false;
	}

	/**
	 * 
	 * 菜单平移动画
	 * 
	 * @param start
	 *            ： view开始坐标
	 * @param end
	 *            ：view结束坐标
	 */
	public ObjectAnimator getMenuTransAnim(final View target, float start,
			float end) {
		// Landscape menus slide vertically and portrait menus horizontally. getBottomTransAnim
		// uses the opposite axes.
		if (isLand) {
			new ObjectAnimator();
			// The shared animator field is replaced on each call, so it only ever holds the most
			// recently created animator.
			animator = ObjectAnimator.ofFloat(target, "translationY", new float[] { start, end });
		} else {
			new ObjectAnimator();
			animator = ObjectAnimator.ofFloat(target, "translationX", new float[] { start, end });
		}
			animator.setInterpolator(new LinearInterpolator());
			animator.setDuration(300);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (isLand) {
						if (isShow2) {
							iv_arrow.setBackgroundResource(R.drawable.arrow3);
						} else {
							iv_arrow.setBackgroundResource(R.drawable.arrow4);
						}
						
					} else {
						if (handID == 0) {
							if (isShow) {
								iv_arrow.setBackgroundResource(R.drawable.arrow2);
							} else {
								iv_arrow.setBackgroundResource(R.drawable.arrow1);
							}
						} else if (handID == 1) {
							// The left hand uses the mirrored drawables: shown maps to arrow1
							// here, while the right hand's shown maps to arrow2.
							if (isShowLeft) {
								iv_arrow_left.setBackgroundResource(R.drawable.arrow1);
							} else {
								iv_arrow_left.setBackgroundResource(R.drawable.arrow2);
							}
						}
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});

		return animator;
	}

	public ObjectAnimator getBottomTransAnim(final View target, float start,
			float end) {

		// There is no end listener here, so bottom-menu moves never update the arrows.
		if (isLand) {
			new ObjectAnimator();
			this.animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_X,
					new float[] { start, end });
		} else {
			new ObjectAnimator();
			this.animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y,
					new float[] { start, end });
		}
		this.animator.setInterpolator(new LinearInterpolator());
		this.animator.setDuration(300);

		return this.animator;
	}

	private ValueAnimator getperformAnimate(final RelativeLayout target,
			final int start, final int end) {

		ValueAnimator animator = null;
		Log.e("performAnimate", "performAnimate");
		// Animating 1 to 100 instead of start to end lets the evaluator below map the progress
		// onto any margin range.
		animator = ValueAnimator.ofInt(1, 100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			private IntEvaluator mEvaluator = new IntEvaluator();

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {

				// 获得当前动画的进度值，整型1-100之间
				int currentValue = (Integer) animator.getAnimatedValue();
				// OvershootInterpolator pushes the animated int past 100 near the end, so fraction
				// briefly exceeds 1 and the margin overshoots end before settling. Example: start
				// 0, end 200 and value 110 give fraction 1.1 and a margin of 220. The first frame
				// is at least 0.01, never exactly start.
				float fraction = currentValue / 100f;

				if (isLand) {

				} else {
					// This writes both the layout params and the static copy, so code reading
					// center_area_info_marginbottom sees the live margin. Landscape leaves the
					// margin untouched.
					center_area_info_marginbottom = layoutParams_center_area_info.bottomMargin 
							= mEvaluator.evaluate(fraction, start, end);
					// The changed margin takes effect only after a new layout pass.
					target.requestLayout();
				}
			}
		});
		animator.setInterpolator(new OvershootInterpolator());
		animator.setDuration(300);
		return animator;
	}
}
