/*
 * Static entry points that log each request under the API tag and hand it to ApiHttpClient, either
 * as a post with form parameters or as a multipart upload. The overloads differ only in how the
 * response is decoded: by a DataType, by a caller-supplied DataParser, or by a default. Callers
 * usually reach them through subclasses such as BKS or UMS, passing one of their route constants
 * as func.
 */
package com.pelvivex.minifisher.api;

import android.util.Log;

import com.pelvivex.minifisher.http.ApiHttpClient;
import com.pelvivex.minifisher.http.Callback;
import com.pelvivex.minifisher.http.DataType;
import com.pelvivex.minifisher.http.MultipartRequestParams;
import com.pelvivex.minifisher.http.parser.ApiResultParser;
import com.pelvivex.minifisher.http.parser.DataParser;

import java.util.Map;

/**
 * 一个用于与API服务器交互的类，含有API交互的主要方法
 */
public abstract class BaseApi {
	private static final String TAG = "API";

	/**
	 * With no decoding choice given, this overload uses DataType.API.
	 */
	public static <T> void call(String func, Map<String, String> map,
			final Callback<T> callback) {
		Log.i(TAG, "start call API: " + func);
		ApiHttpClient.post(func, map, callback, DataType.API);
	}
	/**
	 * 调用接口方法
	 * @param func 接口地址
	 * @param map 参数
	 * @param callback 回调
	 * @param <T> 数据类型
 	 */

	public static <T> void call(String func, Map<String, String> map,
			final Callback<T> callback, DataType type) {
		Log.i(TAG, "start call API: " + func);
		ApiHttpClient.post(func, map, callback, type);
	}

	/**
	 * The parser's type parameter ties the decoded value to the callback's T.
	 */
	public static <T> void call(String func, Map<String, String> map,
			final Callback<T> callback, final DataParser<T> parser) {
		Log.i(TAG, "start call API: " + func);
		ApiHttpClient.post(func, map, callback, parser);
	}

	/**
	 * With no parser given, a fresh ApiResultParser is built for each upload.
	 */
	public static <T> void upload(String func, MultipartRequestParams p,
			Callback<T> callback) {
		Log.i(TAG, "start call API: " + func);
		ApiHttpClient.upload(func, p, callback, new ApiResultParser());
	}

	public static <T> void upload(String func, MultipartRequestParams p,
			Callback<T> callback, final DataParser<T> parser) {
		Log.i(TAG, "start call API: " + func);
		ApiHttpClient.upload(func, p, callback, parser);
	}

}
