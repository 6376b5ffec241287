package com.obtarel.utility;

import android.app.Activity;

/**
 * The game shell's toasts: the login module's, plus one that may be called from any thread.
 */
public class Utils extends com.sydelix.lcm.store.dena.auth.dena.common.Utils {

	public static void showLongToastOnUiThread(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLongToast(activity, message);
			}
		});
	}
}
