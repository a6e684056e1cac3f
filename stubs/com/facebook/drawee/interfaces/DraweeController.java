// Stand-in for Fresco's DraweeController: what a SimpleDraweeView shows (built by
// Fresco.newDraweeControllerBuilder()).
package com.facebook.drawee.interfaces;

import android.net.Uri;

public interface DraweeController {

	Uri getUri();

	boolean isAutoPlayAnimations();
}
