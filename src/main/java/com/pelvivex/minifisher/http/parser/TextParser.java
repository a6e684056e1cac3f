/*
 * Returns the response body as a String, decoded with the charset named in the response headers or
 * with UTF-8 when none is named. Only an unsupported charset produces an error.
 */
package com.pelvivex.minifisher.http.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class TextParser implements DataParser<String> {
	
	/** Volley库中默认的编码名字 */
    public static final String PROTOCOL_CHARSET = "UTF-8";
    
	@Override
	public Response<String> parse(NetworkResponse response) {
		try {
            String string = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Any decodable body succeeds, including an empty one, which gives "".
            return Response.success(string,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
	}

}
