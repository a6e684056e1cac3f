/*
 * Decodes the response body with the charset from the headers and parses it into an org.json
 * JSONObject. Decoding or JSON failures are returned as ParseError responses.
 */
package com.pelvivex.minifisher.http.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectParser implements DataParser<JSONObject> {

	/** Volley库中默认的编码名字 */
	public static final String PROTOCOL_CHARSET = "UTF-8";

	@Override
	public Response<JSONObject> parse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			// Falls back to UTF-8 when Content-Type has no charset parameter.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			// A top-level array or an empty body throws JSONException, which is turned into a
			// ParseError.
			result = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

}
