/*
 * Modal waiting dialog that spins an image with the rotate animation while shown. show and dismiss
 * each check isShowing first, so repeated calls do not restart or cancel the animation twice.
 */
package com.pelvivex.minifisher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.pelvivex.minifisher.R;

public class WaitingDialog extends Dialog{

	private Animation animation;
	private ImageView img_waiting;

	public WaitingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_waiting);
		setCanceledOnTouchOutside(false);
		img_waiting = (ImageView) findViewById(R.id.img_waiting2);
	}
	
	@Override
	public void show() {
		if (!isShowing()) {
			// The animation is loaded fresh on each show, and the linear interpolator keeps the
			// spin at a steady speed.
			animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.rotate);
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
			img_waiting.setAnimation(animation);
			animation.startNow();
			super.show();
		}

	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			// animation is only set in show, so the isShowing check guards against calling cancel
			// before any show.
			animation.cancel();
			super.dismiss();
		}
	}

}
