/*
 * Static settings shared process-wide; IS_DEBUG switches LogUtil's debug output, and every field
 * stays unset until assigned.
 */
package jp.co.jalmevik.android.aries.idManager;

/**
 * アプリの値をセットするクラス
 *
 */
public class AppValues {

	public static String ANKO_INIT_URL;
	public static String ANKO_CREATE_UUID_URL;
	public static String SHARED_PREFERENCE_NAME_UUID;

	public static boolean IS_DEBUG;
}
