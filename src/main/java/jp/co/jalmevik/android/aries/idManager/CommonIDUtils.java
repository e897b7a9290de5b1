/*
 * Turns a string into a salted SHA-256 hex digest, with a fixed marker returned for empty input or
 * any failure.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.text.TextUtils;

import java.security.MessageDigest;

public class CommonIDUtils {

	/**
	 * ソルト付加用文字列
	 */
	private static final String SALT2 = "SALT_PLACEHOLDER";

	private static final String EMPTY_HASH = "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@";

	/**
	 * 文字列からハッシュ値を取得する.
	 * @param value ハッシュ値に変換する文字列
	 * @return 取得したハッシュ値
	 */
	public static String getHash(String value) {
		// Null and empty input both return the fixed marker without hashing, so callers never get
		// null back.
		if (TextUtils.isEmpty(value)) {
			LogUtil.d(CommonIDUtils.class, "value is empty");
			return EMPTY_HASH;
		}

		String strSalt = SALT2 + value;
		StringBuffer s = new StringBuffer();
		try {
			MessageDigest hashValue = MessageDigest.getInstance("SHA-256");
			hashValue.reset();
			hashValue.update(strSalt.getBytes());
			for (byte b : hashValue.digest()) {
				// Each byte becomes two lowercase hex digits, so SHA-256's 32 bytes give a
				// 64-character result.
				s.append(String.format("%02x", b));
			}
		} catch (Exception ex) {
			LogUtil.d(CommonIDUtils.class, "getHash Exception" +  ex);
			return EMPTY_HASH;
		}
		return s.toString();
	}
}
