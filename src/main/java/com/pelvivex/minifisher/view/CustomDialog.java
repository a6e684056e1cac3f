/*
 * Builds a dialog from a title, an optional content view and up to two buttons. The Builder
 * setters only record values; create() inflates dialog_custom, fills it and wires the buttons. The
 * setters may be called in any order before create(), and each create() returns a new dialog that
 * is not yet shown.
 */
package com.pelvivex.minifisher.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvivex.minifisher.R;

/**
 * A dialog with a title, a caller-supplied content view and up to two buttons, built through
 * Builder. A button's listener gets this dialog and decides itself whether to dismiss it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * A button whose text was never set stays hidden.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// The platform title bar is removed before setContentView, as the window feature must
			// be requested first, so the layout's own title view is the only title.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// Without a content view the content frame stays empty.
			if (contentView != null) {
				((FrameLayout) layout.findViewById(R.id.content)).addView(contentView);
			}
			// Each button passes its own DialogInterface constant as which, so one listener can
			// serve both buttons.
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only a null text hides the button; GONE also removes its space, while an empty
			// string still shows an empty button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A button that has text but a null listener does nothing, not even dismiss
					// the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
