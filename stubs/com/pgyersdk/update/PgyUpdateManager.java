// Stand-in for the Pgyer SDK's PgyUpdateManager: there is no distribution service to ask, so no
// update is ever offered.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

	public static void register(Activity activity, String fileProviderAuthority) {
	}
}
