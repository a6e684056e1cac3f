/*
 * Joins Volley's success and error listener interfaces so one object can be passed as both.
 */
package com.pelvivex.minifisher.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public interface Callback<T> extends Response.Listener<T>, Response.ErrorListener {
    @Override
    void onResponse(T response);

    @Override
    void onErrorResponse(VolleyError volleyError);
}
