/*
 * Contract for turning a Volley NetworkResponse into a typed success or error Response.
 */
package com.pelvivex.minifisher.http.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

public interface DataParser<T> {
	
	Response<T> parse(NetworkResponse response);
}
