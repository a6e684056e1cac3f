// Stand-in for Fresco's SimpleDraweeView: an ImageView that loads its controller's URI (http(s)
// on a worker thread, or file/content through the ContentResolver), decodes it with
// android.graphics.ImageDecoder, and starts an animated image (GIF) when auto-play is set.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

public class SimpleDraweeView extends ImageView {

	private DraweeController controller;

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(final DraweeController c) {
		controller = c;
		// Each call starts its own thread and downloads and decodes the whole image again, with
		// nothing cached, unlike Fresco's pipeline, which keeps memory and disk caches.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Uri uri = c.getUri();
					String scheme = uri.getScheme();
					InputStream in = "http".equals(scheme) || "https".equals(scheme)
							? new URL(uri.toString()).openStream()
							: getContext().getContentResolver().openInputStream(uri);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					in.close();
					final Drawable d = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(out.toByteArray())));
					post(new Runnable() {
						@Override
						public void run() {
							if (controller != c)
								return;
							setImageDrawable(d);
							if (c.isAutoPlayAnimations() && d instanceof Animatable)
								((Animatable) d).start();
						}
					});
				} catch (Exception e) {
					Log.w("SimpleDraweeView", "cannot load " + c.getUri(), e);
				}
			}
		}).start();
	}
}
