/*
 * Posts a friend-circle message to a server as a multipart HTTP POST made only of text parts, and
 * reports upload progress to a listener. doInBackground takes six positional arguments and
 * attaches the user's token, or a fixed placeholder when none is stored, plus a hardware id. It
 * returns the response body on HTTP 200, an empty string on other statuses, or a JSON error object
 * with Code 500 when sending throws. parseData pulls the Code field into a map and always passes
 * it to the listener's onSuccess, so setListener must be called first.
 */
package com.pelvivex.minifisher.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pelvivex.minifisher.api.BaseTask;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendFriendCircleTask extends BaseTask {
	private SendFriendCircleListener listener;
	private Context mContext;
	private long totalSize;
	/**
	 * A system property can replace the endpoint; otherwise the built-in default is used.
	 */
	private String url = System.getProperty("minifisher.friend_circle_url", "http://api.angler.example:8081//FCS/FriendCircle/SendFriendCircle");

	public SendFriendCircleTask(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}

	public void setListener(SendFriendCircleListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Object... params) {
		String retStr = "";
		// Arguments are read by position: content, longitude, latitude, photo string, address, and
		// a Boolean saying whether location is attached.
		String content = (String) params[0];
		String lon = (String) params[1];
		String lat = (String) params[2];
		// Photos arrive as a single string and are sent as a text part, not uploaded as files by
		// this task.
		String files = (String) params[3];
		String localAdd = (String) params[4];
		Boolean isGPS = (Boolean) params[5];
		
		String DeviceNo = DeviceUtils.getHardwareId();
		String Token;
		// A missing token is replaced with a fixed placeholder so the Token part is always
		// present.
		if (MyUser.getToken() != null) {
			Token = MyUser.getToken();
		} else {
			Token = "YOUR_DEFAULT_TOKEN";
		}
		
		HttpClient httpClient = new DefaultHttpClient();
		new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		
		
		CustomMultipartEntity mpEntity = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Converts bytes sent into a whole percentage. For example, with 300 of
						// 1200 bytes sent, 300 / 1200 = 0.25, and times 100 gives 25.
						int progress = (int) ((num / (float) totalSize) * 100);
						publishProgress((int) ((num / (float) totalSize) * 100));
						listener.onProgress(progress);
					}
				});
		
		ContentBody cbContent = null;
		ContentBody cbLon = null;
		ContentBody cbLat = null;
		ContentBody cblocalAdd = null;
		ContentBody cbToken = null;
		ContentBody cbDeviceNo = null;
		ContentBody cbPhotos = null;

		try {
			cbContent = new StringBody(content, Charset.forName("UTF-8"));
			cbLon = new StringBody(lon, Charset.forName("UTF-8"));
			cbLat = new StringBody(lat, Charset.forName("UTF-8"));
			cblocalAdd = new StringBody(localAdd, Charset.forName("UTF-8"));
			cbToken = new StringBody(Token, Charset.forName("UTF-8"));
			cbDeviceNo = new StringBody(DeviceNo, Charset.forName("UTF-8"));
			cbPhotos = new StringBody(files, Charset.forName("UTF-8"));
			// Without GPS the location is masked: longitude and latitude become "0" and the
			// address becomes empty, replacing the values built just above.
			if (!isGPS) {
				cbLon = new StringBody("0", Charset.forName("UTF-8"));
				cbLat = new StringBody("0", Charset.forName("UTF-8"));
				cblocalAdd = new StringBody("", Charset.forName("UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mpEntity.addPart("content", cbContent);
		mpEntity.addPart("lon", cbLon);
		mpEntity.addPart("lat", cbLat);
		mpEntity.addPart("localAdd", cblocalAdd);
		mpEntity.addPart("Token", cbToken);
		mpEntity.addPart("DeviceNo", cbDeviceNo);
		mpEntity.addPart("Photos", cbPhotos);
	
		// The total is taken after all parts are added, so progress is measured against the full
		// body.
		totalSize = mpEntity.getContentLength();

		HttpResponse response = null;
		try {
			httpPost.setEntity(mpEntity);
			response = httpClient.execute(httpPost);
			Log.d("test", "response:" + response.toString());
			int statusCode = response.getStatusLine().getStatusCode();
			// A status other than 200 leaves an empty string as the result.
			if (statusCode == HttpStatus.SC_OK) {
				retStr = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception ex) {
			Log.e("error", ex.toString());
			// The error object uses the same Code key that parseData reads, so a failed send
			// reaches the listener with code "500".
			JSONObject mObject = new JSONObject();
			try {
				mObject.put("Code", 500);
				mObject.put("details", "网络错误");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			retStr = mObject.toString();
		}
		return retStr;
  
	}

	/**
	 * 数据列表解析
	 * @param result
	 */
	@Override
	public void parseData(String result) {
		Log.e("test", "result:" + result);

		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(result);
			// optString returns the value as text, so a numeric 200 and a string "200" both
			// produce "200".
			String code = object.optString("Code");
			if (code.equals("200")) {

			}
			map.put("code", code);
		} catch (JSONException e) {
			// Unparseable text shows an error toast and leaves the map empty, and onSuccess is
			// still called afterwards.
			Toast.makeText(mContext, "返回数据错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		listener.onSuccess(map);

	}

	/**
	 * onProgress receives percentages during the upload, and onSuccess receives the parsed map
	 * afterwards.
	 */
	public interface SendFriendCircleListener {
		public void onSuccess(HashMap<String, Object> map);

		public void onProgress(Integer progress);
	}
}
