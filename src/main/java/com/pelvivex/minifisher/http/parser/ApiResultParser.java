/*
 * Turns a Volley response body into an ApiResult by reading it as a JSON object that must carry a
 * code, a message and a data field. The constructor used decides how the data field is bound: to a
 * class, to a generic Type, or kept as a raw JSON element. Any failure, including a missing field,
 * comes back as a ParseError response instead of a thrown exception.
 */
package com.pelvivex.minifisher.http.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvivex.minifisher.http.ApiResult;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

public class ApiResultParser implements DataParser<ApiResult> {

	/** Volley库中默认的编码名字 */
	public static final String PROTOCOL_CHARSET = "UTF-8";
	/**
	 * Target class for the data field; when set it is used ahead of type.
	 */
	private Class clazz;
	private Type type = null;
	private static Gson gson = new Gson();
	/**
	 * Static, so one Gson and one JsonParser serve every instance; parsing keeps no state between
	 * requests.
	 */
	private static JsonParser jsonParser = new JsonParser();

	public ApiResultParser() {

	}

	public ApiResultParser(Class clazz) {
		this.clazz = clazz;
	}

	public ApiResultParser(Type type) {
		this.type = type;
	}

	@Override
	public Response<ApiResult> parse(NetworkResponse response) {
		try {
			// 将NetworkResponse对象中的data按json解析，需包含：
			// 1.响应状态码
			// 2.错误消息
			// 3.业务数据

			ApiResult res = new ApiResult();

			Reader rdr = new InputStreamReader(new ByteArrayInputStream(response.data));
			JsonObject obj = jsonParser.parse(rdr).getAsJsonObject();

			// Both "Code" and "statusCode" are accepted, and "Code" is read first when both are
			// present; "Message" is likewise read before "message". Data has only one spelling.
			// Example: {"statusCode":0,"message":null,"Data":[]} passes and leaves the message
			// unset.
			if ((obj.has("Code") || obj.has("statusCode")) && (obj.has("Message") || obj.has("message")) && obj.has("Data")) {
				if(obj.has("Code")) {
					res.setCode(obj.get("Code").getAsInt());
				} else {
					res.setCode(obj.get("statusCode").getAsInt());
				}
				if(obj.has("Message")){
					if (!obj.get("Message").isJsonNull()) {
						res.setMessage(obj.get("Message").getAsString());
					}
				}else{
					if (!obj.get("message").isJsonNull()) {
						res.setMessage(obj.get("message").getAsString());
					}
				}
				// A JSON null in Data leaves the result's data unset rather than storing a
				// JsonNull.
				if (!obj.get("Data").isJsonNull()) {
					res.setData(clazz != null ? gson.fromJson(obj.get("Data"), clazz) :
							(type != null) ? gson.fromJson(obj.get("Data"), type) : obj.get("Data"));
				}
			} else {
				throw new Exception("Unexpected json string");
			}


			// Cache entries are built from the HTTP response headers, so caching follows what the
			// server sends.
			return Response.success(res,HttpHeaderParser.parseCacheHeaders(response));

		}catch (Exception e){
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}

	}


}
