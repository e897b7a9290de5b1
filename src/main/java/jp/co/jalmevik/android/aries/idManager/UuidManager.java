package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Returns a stable device identifier: it decrypts the value cached in SharedPreferences under
 * "uuid", or else derives a new one from the Android ID and MAC address and stores it encrypted
 * with the install-bound key.
 */
public class UuidManager {
	//nonce value
	public static String mNonce = null;


	private Context mContext;
	private String mPreferenceName;

	/**
	 * Constractor
	 * @param context コンテキスト
	 * @param preferenceName SharedPreferenceの名前
	 */
	public UuidManager(Context context, String preferenceName) {
		this.mContext = context;
		this.mPreferenceName = preferenceName;
	}


	/**
	 * SharedPreference に登録されているUUIDを取り出す.<br>
	 * Keyが"uuid" のものを検索し、存在しない場合は生成して保存する。
	 * @return AndroidID, 端末MACアドレスを元に算出されている 64文字の英数字（SHA256ハッシュ）
	 */
	public String getUuid() {
		String uuid = getCachedUuid();
        if (uuid != null) {
            return uuid;
        }

        uuid = generateUuid();

        try {
			// The plain value is returned whether or not storing succeeds; if nothing decryptable
			// was saved, the next call generates it again.
			String encUuid = Encryption.encryptString(uuid, "", Encryption.getKey(mContext), false);

			//SharedPreferenceに保存
			SharedPreferences preference = mContext.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
		    editor.putString("uuid", encUuid);
		    // commit writes synchronously before returning.
		    editor.commit();

		} catch (Exception e) {
			LogUtil.e(this, e.getStackTrace().toString());
		}

		return uuid;
	}

	/**
	 *  個別識別用文字列の作成
	 * @return 変換された文字列
	 */
	private String generateUuid(){
		DeviceInfomation deviceInfomation = new DeviceInfomation(mContext);
    	String androidId = CommonIDUtils.getHash(deviceInfomation.getAndroidId());
    	String macAdress = CommonIDUtils.getHash(deviceInfomation.getMacAdress());
    	// Each input is hashed first, and the two 64-character digests are joined and hashed
    	// again, so a null ID still contributes the fixed marker.
    	return CommonIDUtils.getHash(androidId + macAdress);
	}

	/**
	 * SharedPreference に登録されているUUIDを取り出す.<br>
	 * Keyが"uuid" のものを検索する。
	 * @return 復号化したUUID (存在しない場合はnull)
	 */
	private String getCachedUuid(){
		String uuid = null;
		String encUuid;

		//SharedPreferenceから取得
		SharedPreferences preference = mContext.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
		// A missing entry defaults to empty and skips decryption; a failed decryption also returns
		// null, which leads getUuid to regenerate.
		encUuid = preference.getString("uuid", "");
		if (!encUuid.isEmpty()){
			//取り出した値を復号化して返却値とする
			uuid = Encryption.decryptString(encUuid, "", Encryption.getKey(mContext), false);
		}
		return uuid;
	}
}
