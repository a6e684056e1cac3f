/*
 * Passes the raw response bytes through unchanged and takes the cache entry from the response
 * headers; it never reports an error.
 */
package com.pelvivex.minifisher.http.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class BinaryParser implements DataParser<byte[]> {

    @Override
    public Response<byte[]> parse(NetworkResponse response) {
       return Response.success(response.data,HttpHeaderParser.parseCacheHeaders(response));
    }
}
