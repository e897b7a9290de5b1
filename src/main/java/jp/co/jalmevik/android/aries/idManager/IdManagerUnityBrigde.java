package jp.co.jalmevik.android.aries.idManager;

import com.unity3d.player.UnityPlayer;

/**
 * 共通契約IF
 * UUID生成を行う
 *
 */
public class IdManagerUnityBrigde{

	/**
	 * アプリケーション内で利用される変数を指定する
	 * @param flag Debugモードかどうか
	 * @param sharedPreferenceName UUIDを保存するSharedPreferenceの名前
	 */
	public static void initializeApplicationValues(boolean flag, String sharedPreferenceName) {
		// Must run before getTTID, or the preference name is null.
		AppValues.IS_DEBUG = flag;
		AppValues.SHARED_PREFERENCE_NAME_UUID = sharedPreferenceName;
	}

	/**
	 * TTID の取得
	 * @return UUID
	 */
	public static String getTTID(){
		// Needs a current Unity activity as the context.
		UuidManager uuidManager = new UuidManager(UnityPlayer.currentActivity, AppValues.SHARED_PREFERENCE_NAME_UUID);
		return uuidManager.getUuid();
	}
}
