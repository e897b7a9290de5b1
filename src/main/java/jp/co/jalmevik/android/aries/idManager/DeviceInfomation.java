/*
 * Reads the device's Android ID and Wi-Fi MAC address once, at construction, and exposes them
 * through getters; the values are not refreshed afterwards.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * AndroidIdや、ネット通信に使われるMacAdressなど端末に関する情報を管理する.
 *
 */
public class DeviceInfomation {

	/**
	 * AndroidIdを保持
	 */
	private String mAndroidId = null;

	/**
	 * Wifi情報を保有
	 */
	private String mMacAdress= null;

	public DeviceInfomation(Context context) {
		init(context);
	}

	/**
	 * 各情報の初期化
	 * @param context コンテキスト
	 */
	private void init(Context context) {
		// Either value may be null; CommonIDUtils.getHash turns null into its fixed marker.
		mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		mMacAdress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
	}

	public String getAndroidId() {
		return mAndroidId;
	}

	public String getMacAdress() {
		return mMacAdress;
	}
}
