// Stand-in for the payment plug-in (a billing service), which can't be had here: nothing is paid,
// so it handles no activity result.
package net.talveren.gamelib.ggllibraryunity;

import android.content.Intent;

public class UnityPluginPayment {

	private static final UnityPluginPayment INSTANCE = new UnityPluginPayment();

	public static UnityPluginPayment instance() {
		return INSTANCE;
	}

	/** @return false: the result is not the plug-in's, so the activity handles it. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
