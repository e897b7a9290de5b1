/*
 * Routes activity callbacks for the Unity player. Activity results go to the payment plugin first.
 * Permission results for request code 0 become messages to the Unity object UniAndroidPermission.
 */
package jp.co.jalmevik.android.aries.purchase.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.onevcat.uniwebview.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import net.talveren.gamelib.ggllibraryunity.UnityPluginPayment;

public class UnityPlayerNativeActivity extends AndroidPlugin
{
	private static final String TAG = "Purchase";

/// --------------------------------------------------------------------------------
///	 Event
/// --------------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 決済パッケージの処理を先に通す
		if (UnityPluginPayment.instance().handleActivityResult(requestCode, resultCode, data) == false) {
			// Only results the payment plugin reports as unhandled reach the parent, so a purchase
			// result is not processed twice.
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult: Error :" + resultCode);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 0 is what PermissionManager.requestPermission sends, and results for other codes
		// are ignored.
		if (requestCode == 0) {
			// 権限が与えられた場合
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Only the first result is read because one permission is requested per call, and
				// an empty array, as from an interrupted request, is sent as NotPermit.
				UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnPermit", "");
			}
			else { // 権限が拒否された場合
				UnityPlayer.UnitySendMessage("UniAndroidPermission", "NotPermit", "");
			}
		}
	}
}
