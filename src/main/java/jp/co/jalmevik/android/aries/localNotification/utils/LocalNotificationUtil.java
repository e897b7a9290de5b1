/*
 * Helpers that reach Android through Unity's current activity: they give the application context
 * and build the alarm action name from the package name plus a common suffix.
 */
package jp.co.jalmevik.android.aries.localNotification.utils;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import jp.co.jalmevik.android.aries.localNotification.CommonValues;

/**
 * ローカル通知ユーティリティ
 */
public final class LocalNotificationUtil {

	/**
	 * Unityの現在のアクティビティからアプリケーションコンテキストを取得する.
	 * @return アプリケーションコンテキスト
	 */
	public static Context getApplicationContext() {
		// UnityPlayer.currentActivity must be set first; if it is null, this throws
		// NullPointerException.
		return UnityPlayer.currentActivity.getApplicationContext();
	}

	/**
	 * ローカル通知アラームのアクション名を取得する.
	 * @param context コンテキスト
	 * @return パッケージ名 + アクション名サフィックス
	 */
	public static String getActionName(Context context) {
		return context.getPackageName() + CommonValues.LOCAL_NOTIFICATION_ACTION_NAME_SUFFIX;
	}
}
