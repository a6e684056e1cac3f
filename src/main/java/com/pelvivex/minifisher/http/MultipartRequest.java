/*
 * Sends a MultipartRequestParams body through Volley. The entity is built once in the constructor.
 * Its content type, which carries the multipart boundary, becomes the request's Content-Type, and
 * getBody writes the entity out into a byte array.
 */
package com.pelvivex.minifisher.http;

import com.android.volley.VolleyLog;
import com.pelvivex.minifisher.http.parser.DataParser;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 以 multipart/form-data 方式 POST 的请求，应答仍由 DataParser 解析。
 */
public class MultipartRequest<T> extends ApiRequest<T> {
    private final HttpEntity entity;

    public MultipartRequest(String url, MultipartRequestParams params, Callback<T> callback, DataParser<T> parser) {
        super(Method.POST, url, null, callback, parser);
        entity = params.getEntity();
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("MultipartRequest: %s", e.toString());
        }
        return bos.toByteArray();
    }
}
