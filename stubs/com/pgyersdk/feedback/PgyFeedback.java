// Stand-in for the Pgyer SDK's PgyFeedback: a dialog shows the extra parameters and takes the
// user's feedback; with no feedback service it is written, with the parameters, to the log.
package com.pgyersdk.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

public class PgyFeedback {

	private static PgyFeedback instance;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public static synchronized PgyFeedback getInstance() {
		if (instance == null)
			instance = new PgyFeedback();
		return instance;
	}

	public void setMoreParam(String key, String value) {
		params.put(key, value);
	}

	public void showDialog(Context context) {
		final EditText text = new EditText(context);
		StringBuilder details = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			details.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
		new AlertDialog.Builder(context).setMessage(details).setView(text)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("PgyFeedback", params + " " + text.getText());
					}
				}).show();
	}
}
