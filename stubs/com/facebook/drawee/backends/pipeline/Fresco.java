// Stand-in for Fresco's entry point (its image pipeline is partly native and does not run on a
// JVM): initialize() needs nothing; controllers name the image URI a SimpleDraweeView loads.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public class Fresco {

	public static void initialize(Context context) {
	}

	public static ControllerBuilder newDraweeControllerBuilder() {
		return new ControllerBuilder();
	}

	public static class ControllerBuilder {

		private Uri uri;
		private boolean autoPlay;

		public ControllerBuilder setUri(Uri uri) {
			this.uri = uri;
			return this;
		}

		public ControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
			this.autoPlay = autoPlay;
			return this;
		}

		public DraweeController build() {
			final Uri u = uri;
			final boolean play = autoPlay;
			return new DraweeController() {
				@Override
				public Uri getUri() {
					return u;
				}

				@Override
				public boolean isAutoPlayAnimations() {
					return play;
				}
			};
		}
	}
}
