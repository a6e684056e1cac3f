/*
 * An AsyncTask base whose result string is checked on the UI thread once the background step ends.
 * onPostExecute passes it to isValid and calls parseData only when the check passes. Rejected
 * responses show a Toast through the Context given to the constructor.
 */
package com.pelvivex.minifisher.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTask extends AsyncTask<Object, Integer, String> {

	private Context mContext;

	public BaseTask(Context context) {
		mContext = context;
	}

	private OnBaseListener listener;

	public interface OnBaseListener {
		void onBase(HashMap<String, Object> params);
	}

	public void setListener(OnBaseListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Object... params) {
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (isValid(result)) {
			parseData(result);
		}
	}
	
	/**
	 * 判断返回数据是否有效
	 */
	public Boolean isValid(String response) {
		// Two response shapes are accepted. Without a root object, a top-level Code of 200 or 0
		// passes, and a missing Code reads as 0 and passes too. With root, root.result.code must
		// be 1; otherwise the result's detail text is shown as a Toast and the response is
		// rejected.
		Log.d("test", "isValid:" + response);
		Boolean isValid = true; 
		try {
			JSONObject json = new JSONObject(response);
			JSONObject root = json.optJSONObject("root");
			if(root == null) {
				int code = json.optInt("Code");
				Log.e("test", "code:" + code);
				if(code != 200 && code != 0) {
					isValid = false;
				}
			} else {
				JSONObject resultObject = root.optJSONObject("result");
				int code = resultObject.optInt("code");
				String detail = resultObject.optString("detail");

				if (code != 1) {
					Toast.makeText(mContext, detail, Toast.LENGTH_SHORT).show();
					isValid = false;
				}
			}
		} catch (JSONException e) {
			// Any text that is not a JSON object, an empty string included, ends here and is
			// rejected.
			Toast.makeText(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0774\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			isValid = false;
			e.printStackTrace();
		}


		return isValid;	
	}

	public void parseData(String response){
		HashMap<String, Object> params = new HashMap<String, Object>();
	}

}
