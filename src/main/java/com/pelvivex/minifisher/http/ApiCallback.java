/*
 * Base Volley callback for ApiResult responses: it always calls onDataReceived first, then sends
 * code 200 to onDataSuccess and any other code to onDataError, which shows the server message as a
 * toast.
 */
package com.pelvivex.minifisher.http;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelvivex.minifisher.application.MyApplication;

public abstract class ApiCallback implements Callback<ApiResult> {
    public static final String TAG="ApiCallback";
    @Override
    public void onErrorResponse(VolleyError error) {
        // Appending "" lets a null message be logged as "null"; transport errors skip
        // onDataReceived.
        Log.e(TAG, error.getMessage() + "");
        error.printStackTrace();
    }

    @Override
    public void onResponse(ApiResult apiResult) {
        onDataReceived();
        if( apiResult.getCode()==200){
            onDataSuccess(apiResult);
        }else{
            onDataError(apiResult);
        }
    }

    public void onDataReceived(){}

    public void onDataError(ApiResult apiResult){
        // Nothing is shown when the message is null or empty.
        if(!TextUtils.isEmpty(apiResult.getMessage()))
            Toast.makeText(MyApplication.context(), apiResult.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public abstract void onDataSuccess(ApiResult apiResult);
}
