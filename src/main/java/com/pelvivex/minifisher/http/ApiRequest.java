/*
 * Volley request that carries a form-parameter map, a DataParser to turn the raw response into T,
 * and a Callback that gets both the success and the error. For GET it moves the encoded parameters
 * into the URL's query string; for POST Volley sends them as the body through getParams. Most
 * constructors default to POST and the TEXT parser.
 */
package com.pelvivex.minifisher.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.pelvivex.minifisher.http.parser.DataParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ApiRequest<T> extends Request<T> {
    protected static final String PROTOCOL_CHARSET = "UTF-8";

    protected String url;

    protected DataParser<T> dataParser = null;

    protected Response.Listener<T> mListener;

    private Map<String, String> params = null;

    /**
     * Leaves dataParser and mListener null, so parsing or delivering with this constructor needs
     * them set elsewhere.
     */
    public ApiRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.url = url;
    }

    public ApiRequest(int method, String url, Map<String, String> params, Callback<T> callback, DataParser<T> dataParser) {
        // The callback is passed up as the error listener and also kept below as the success
        // listener.
        super(method, url, callback);

        this.url = url;
        this.params = params;
        this.dataParser = dataParser;
        this.mListener = callback;

    }

    public ApiRequest(String url, Callback<T> callback) {
        this(Request.Method.POST, url, null, callback, DataType.TEXT);
    }

    public ApiRequest(String url, Callback<T> callback, DataType dataType) {
        this(Request.Method.POST, url, null, callback, dataType);
    }

    public ApiRequest(String url, Callback<T> callback, DataParser<T> parser) {
        this(Request.Method.POST, url, null, callback, parser);
    }


    public ApiRequest(String url, Map<String, String> params, Callback<T> callback) {
        this(Request.Method.POST, url, params, callback, DataType.TEXT);
    }

    public ApiRequest(String url, Map<String, String> params, Callback<T> callback, DataType dataType) {
        this(Request.Method.POST, url, params, callback, dataType);
    }

    public ApiRequest(String url, Map<String, String> params, Callback<T> callback, DataParser<T> parser) {
        this(Request.Method.POST, url, params, callback, parser);
    }

    public ApiRequest(int method, String url, Map<String, String> params, Callback<T> callback, DataType dataType) {
        this(method,url,params,callback,(DataParser<T>) dataType.getParser());
    }

    @Override
    public String getUrl() {
        // getBody encodes getParams and returns null when there are no parameters, in which case
        // the URL is used as is.
        if( Request.Method.GET == getMethod()){
            try {
                byte[] p = getBody(); // url params
                if(p != null){
                    StringBuilder sb = new StringBuilder(url);
                    // Uses "&" when the URL already has a query string and "?" otherwise.
                    sb.append(url.indexOf("?")>=0?"&":"?").append(new String(p,getParamsEncoding()));
                    // Volley's encoding puts "&" after every pair, so this drops the last one,
                    // e.g. {a=1,b=2} gives url?a=1&b=2.
                    sb.deleteCharAt(sb.length()-1);
                    return sb.toString();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (AuthFailureError authFailureError) {
                authFailureError.printStackTrace();
            }
        }
        return url;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            Log.d("Api","ApiRequest.parseNetworkResponse");
            Log.d("11111111111111111111","test");
            Log.d("Api",new String(response.data, getParamsEncoding()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // All conversion and success or error results come from the parser configured for this
        // request.
        return dataParser.parse(response);
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the delivery thread with the parsed result from
        // parseNetworkResponse.
        mListener.onResponse(response);
    }
}
