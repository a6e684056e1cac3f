/*
 * Static gateway for all HTTP calls through one shared Volley queue. get and post turn a path into
 * a full URL, add the Token and DeviceNo parameters, log the details, and queue an ApiRequest
 * whose parser comes from a DataType or is passed in. upload does the same with a
 * MultipartRequest. The queue, device id and token are filled in when the class loads, so the
 * application context must exist before first use; setToken changes the token for later requests.
 */
package com.pelvivex.minifisher.http;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.http.parser.DataParser;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.DeviceUtils;

import java.util.Locale;
import java.util.Map;

public class ApiHttpClient {

    /**
     * Can be overridden with the system property minifisher.base_url; relative paths are appended
     * to it directly.
     */
    public static final String BASE_URL = System.getProperty("minifisher.base_url", "http://api.service-host.example:8081/");
    public static final String PIC_SERVER_URL = System.getProperty("minifisher.pic_server_url", "http://images.service-host.example/");

    private static final String TAG = "Api";
    private static final boolean DEBUG = true;

    private static String deviceNo;
    /**
     * Re-read in init, so the value set here is replaced as soon as the static block runs.
     */
    private static String token = MyUser.getToken();

    protected static RequestQueue requestQueue;

    static {
        init();
    }

    public static void init() {
        deviceNo = DeviceUtils.getHardwareId();
        token=MyUser.getToken();
        requestQueue = Volley.newRequestQueue(MyApplication.context());
    }

    public static String getAbsUrl(String relativeUrl) {
        if (relativeUrl.toLowerCase(Locale.US).startsWith("http://")
                || relativeUrl.toLowerCase(Locale.US).startsWith("https://"))
            return relativeUrl;
        else
            return BASE_URL + relativeUrl;
    }

    public static <T> void get(String path, Map<String, String> params, Callback<T> callback) {
        get(path, params, callback, DataType.TEXT);
    }

    /**
     * Unchecked cast: the caller's T must match the type the DataType's parser produces.
     */
    public static <T> void get(String path, Map<String, String> params, Callback<T> callback, DataType dataType) {
        get(path, params, callback, (DataParser<T>) dataType.getParser());
    }

    public static <T> void get(String path, Map<String, String> params, Callback<T> callback, DataParser<T> parser) {
        String url = getAbsUrl(path);

        // Writes into the caller's map, so params must be non-null and mutable; an empty token or
        // device id is left out.
        addAdditionParams(params);

        debug(url);
        debug("GET");
        debug(params.toString());

        Request<T> request = new ApiRequest<T>(Request.Method.GET, url, params, callback, parser);
        requestQueue.add(request);
    }

    public static <T> void post(String path, Map<String, String> params, Callback<T> callback) {
        post(path, params, callback, DataType.TEXT);
    }

    public static <T> void post(String path, Map<String, String> params, Callback<T> callback, DataType dataType) {
        post(path, params, callback, (DataParser<T>) dataType.getParser());
    }

    public static <T> void post(String path, Map<String, String> params, Callback<T> callback, DataParser<T> parser) {
        String url = getAbsUrl(path);

        addAdditionParams(params);

        debug(url);
        debug("POST");
        debug(params.toString());

        Request<T> request = new ApiRequest<T>(url, params, callback, parser);
        requestQueue.add(request);
    }

    /**
     * MultipartRequestParams is a different type, so the Token and DeviceNo additions are repeated
     * here.
     */
    public static <T> void upload(String path, MultipartRequestParams params, Callback<T> callback, DataParser parser) {
        String url = getAbsUrl(path);

         if (!TextUtils.isEmpty(token))
            params.put("Token", token);
        if (!TextUtils.isEmpty(deviceNo))
            params.put("DeviceNo", deviceNo);

        debug(url);
        debug("UPLOAD");
        debug(params.toString());

        MultipartRequest<T> request = new MultipartRequest<T>(url, params, callback, parser);
        requestQueue.add(request);
    }

    public static void addAdditionParams(Map<String, String> params) {
        if (!TextUtils.isEmpty(token))
            params.put("Token", token);
        if (!TextUtils.isEmpty(deviceNo))
            params.put("DeviceNo", deviceNo);
    }

    public static void debug(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    /**
     * The filter accepts every request, so all queued and in-flight requests are cancelled.
     */
    public static void cacelAll() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public static void setToken(String token) {
        ApiHttpClient.token = token;
    }
}
