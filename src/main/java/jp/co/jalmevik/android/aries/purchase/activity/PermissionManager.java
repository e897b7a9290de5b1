/*
 * Checks and requests runtime permissions through Unity's current activity. requestPermission
 * shows the system prompt only when hasPermission reports the permission missing. Both methods
 * treat devices below API 23 as already granted. Requests use code 0, the value that
 * UnityPlayerNativeActivity.onRequestPermissionsResult checks.
 */
package jp.co.jalmevik.android.aries.purchase.activity;

import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

/**
 * PermissionManager
 * アプリに与えられた権限の管理を行います。
 * 動的権限が必要なときに使用できます。
 */
public class PermissionManager {

	/*
	 * 権限をリクエストします。
	 * @param permission 権限
	 */
	public static void requestPermission(String permission) {
		// バージョン23未満の場合は何もしない
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		// パーミッションを持ってないなら、ダイアログ
		if (hasPermission(permission) == false) {
			// The answer arrives later through onRequestPermissionsResult, so this returns before
			// the user decides.
			UnityPlayer.currentActivity.requestPermissions(new String[] { permission }, 0);
		}
	}

	/**
	 * 権限を持っているかチェックします。
	 * @param permission 権限
	 * @return 権限がある場合はtrue
	 */
	public static boolean hasPermission(String permission) {
		// バージョン23未満の場合はチェックさせない
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Before API 23 permissions are granted at install, so returning true here keeps
			// callers from ever requesting.
			return true;
		}
		// 権限を持っているかチェック。
		if (UnityPlayer.currentActivity.getApplicationContext()
			.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			// 権限を持っていない場合
			return false;
		}
		return true;
	}
}
