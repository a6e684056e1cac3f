/*
 * Collects text form fields and turns them into a multipart entity. put stores a value, and
 * getEntity builds a fresh entity from the current map on each call, so values put later appear in
 * later entities.
 */
package com.pelvivex.minifisher.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传接口的参数，每个参数作为一个 text/plain; charset=UTF-8 的 multipart 段发送。
 */
public class MultipartRequestParams {
    private static final ContentType TEXT = ContentType.create("text/plain", "UTF-8");

    /**
     * LinkedHashMap keeps insertion order, so the parts go out in that order; putting a key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public HttpEntity getEntity() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<String, String> e : params.entrySet())
            builder.addTextBody(e.getKey(), e.getValue(), TEXT);
        return builder.build();
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
