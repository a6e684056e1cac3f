/*
 * Uploads a new fishing point to a server as a multipart HTTP POST carrying text fields,
 * coordinates, the user's token, a hardware id and any number of files, and reports upload
 * progress to a listener. doInBackground takes twelve positional arguments and builds the request.
 * It returns the response body on HTTP 200, an empty string on any other status, or a small JSON
 * error object if sending throws. parseData reads the "Code" field of that string into a map and
 * hands it to the listener's onSuccess. setListener must be called before the task runs, since
 * both the progress callback and parseData call the listener directly.
 */
package com.pelvivex.minifisher.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pelvivex.minifisher.api.BaseTask;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.DeviceUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateFishingPointTask extends BaseTask {
	private CreateFishingPointListener listener;
	private Context mContext;
	/**
	 * Byte length of the whole request body, which the progress callback divides by.
	 */
	private long totalSize;
	/**
	 * A system property can replace the endpoint; otherwise the built-in default is used.
	 */
	private String url = System.getProperty("minifisher.fishing_point_url", "http://203.0.113.1:8081/CMS/News/CreateFishingPoint");

	public CreateFishingPointTask(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}

	public void setListener(CreateFishingPointListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(Object... params) {
		String retStr = "";
		// Arguments are read by position: title, content, longitude, latitude, the list of file
		// paths, region id, address, point type, cash type, fish type, contact name and contact
		// number. All are strings except the list.
		String title = (String) params[0];
		String content = (String) params[1];
		String lon = (String) params[2];               
		String lat = (String) params[3];
		List<String> files = (List<String>) params[4];
		String regionID = (String) params[5];
		String localAdd = (String) params[6];
		String pointType = (String) params[7];
		String cashType = (String) params[8];
		String fishType = (String) params[9];
		String linkName = (String) params[10];
		String linkNum = (String) params[11];

		String DeviceNo = DeviceUtils.getHardwareId();
		String Token = MyUser.getToken();
		HttpClient httpClient = new DefaultHttpClient();
		new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);

		CustomMultipartEntity mpEntity = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Converts bytes sent into a whole percentage. For example, with 512 of
						// 2048 bytes sent, 512 / 2048 = 0.25, and times 100 gives 25. The same
						// value goes to publishProgress and to the listener.
						int progress = (int) ((num / (float) totalSize) * 100);
						publishProgress((int) ((num / (float) totalSize) * 100));
						listener.onProgress(progress);
					}
				});

		ContentBody cbTitle = null;
		ContentBody cbContent = null;
		ContentBody cbLon = null;
		ContentBody cbLat = null;
		ContentBody cbRegionID = null;
		ContentBody cbLocalAdd = null;
		ContentBody cbToken = null;
		ContentBody cbDeviceNo = null;
		ContentBody cbPointType = null;
		ContentBody cbCashType = null;
		ContentBody cbFishType = null;
		ContentBody cbLinkName = null;
		ContentBody cbLinkNum = null;

		// Every field is sent as a UTF-8 text part so that non-ASCII titles and addresses keep
		// their characters.
		try {
			cbTitle = new StringBody(title, Charset.forName("UTF-8"));
			cbContent = new StringBody(content, Charset.forName("UTF-8"));
			cbLon = new StringBody(lon, Charset.forName("UTF-8"));
			cbLat = new StringBody(lat, Charset.forName("UTF-8"));
			cbToken = new StringBody(Token, Charset.forName("UTF-8"));
			cbDeviceNo = new StringBody(DeviceNo, Charset.forName("UTF-8"));
			cbRegionID = new StringBody(regionID, Charset.forName("UTF-8"));
			cbLocalAdd = new StringBody(localAdd, Charset.forName("UTF-8"));
			cbPointType = new StringBody(pointType, Charset.forName("UTF-8"));
			cbCashType = new StringBody(cashType, Charset.forName("UTF-8"));
			cbFishType = new StringBody(fishType, Charset.forName("UTF-8"));
			cbLinkName = new StringBody(linkName, Charset.forName("UTF-8"));
			cbLinkNum = new StringBody(linkNum, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mpEntity.addPart("title", cbTitle);
		mpEntity.addPart("content", cbContent);
		mpEntity.addPart("lon", cbLon);
		mpEntity.addPart("lat", cbLat);
		mpEntity.addPart("regionID", cbRegionID);
		mpEntity.addPart("localAdd", cbLocalAdd);
		mpEntity.addPart("Token", cbToken);
		mpEntity.addPart("DeviceNo", cbDeviceNo);

		// Each path becomes a file part named by its index, so two paths give File0 and File1. An
		// empty list adds no file parts.
		for (int i = 0; i < files.size(); i++) {
			String fileName = files.get(i);
			File file = new File(fileName);
			ContentBody cbFile = new FileBody(file, fileName);
			mpEntity.addPart("File" + i, cbFile);
		}

		mpEntity.addPart("pointType", cbPointType);
		mpEntity.addPart("cbCashType", cbCashType);
		mpEntity.addPart("fishType", cbFishType);
		mpEntity.addPart("linkName", cbLinkName);
		mpEntity.addPart("linkNum", cbLinkNum);

		// Measured only after every part is added and before execute, so progress is computed
		// against the full body. A total taken earlier would be smaller and could yield
		// percentages above 100.
		totalSize = mpEntity.getContentLength();

		HttpResponse response = null;
		try {
			httpPost.setEntity(mpEntity);
			response = httpClient.execute(httpPost);
			Log.d("test", "response:" + response.toString());
			int statusCode = response.getStatusLine().getStatusCode();
			// Only a 200 response's body is returned, and any other status leaves retStr empty.
			if (statusCode == HttpStatus.SC_OK) {
				retStr = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception ex) {
			// Any failure while sending or reading becomes a JSON object with code 500 and a fixed
			// details message, so parseData still receives JSON text.
			Log.e("error", ex.toString());
			JSONObject mObject = new JSONObject();
			try {
				mObject.put("code", 500);
				mObject.put("details", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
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
			// optString does not throw when Code is absent, so only text that is not a JSON object
			// reaches the catch.
			String code = object.optString("Code");
			if (code.equals("200")) {

			}
			map.put("code", code);
		} catch (JSONException e) {
			// Unparseable text shows a toast and leaves the map with no entries.
			Toast.makeText(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0774\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// onSuccess runs on every path, so callers must look for a code entry rather than assume
		// the upload succeeded.
		listener.onSuccess(map);

	}

	/**
	 * onProgress receives percentages during the upload, and onSuccess receives the parsed map
	 * afterwards.
	 */
	public interface CreateFishingPointListener {
		public void onSuccess(HashMap<String, Object> map);

		public void onProgress(Integer progress);
	}
}
