/*
 * Static helper that runs a Runnable on the view's next animation frame through
 * View.postOnAnimation.
 */
package com.pelvivex.minifisher.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(value = 16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable){
        view.postOnAnimation(runnable);
    }
}
