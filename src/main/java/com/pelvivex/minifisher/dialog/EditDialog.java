package com.pelvivex.minifisher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvivex.minifisher.R;

/**
 * A yes/no question: ShowDialog shows the message with the sure and cancel buttons and reports
 * the choice to the listener. Backing out of the dialog counts as cancel.
 */
public class EditDialog {

	public interface DialogOkClickListener {
		void confirm();

		void cancel();
	}

	public static void ShowDialog(Context context, String message,
			final DialogOkClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								listener.confirm();
							}
						})
				.setNegativeButton(context.getString(R.string.cancels),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								listener.cancel();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.cancel();
					}
				})
				.show();
	}
}
