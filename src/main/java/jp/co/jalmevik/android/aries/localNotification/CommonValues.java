package jp.co.jalmevik.android.aries.localNotification;

/**
 * ローカル通知共通定数
 */
public final class CommonValues {

	/** SharedPreferences名 */
	public static final String PREFERENCES_NAME = "LocalNotification";
	/** SharedPreferencesキー */
	public static final String PREFERENCES_KEY = "Notifications";

	/** 通知の最大数 */
	public static int NOTIFICATION_UPPER_LIMIT;
	/** アクション名サフィックス */
	public static final String LOCAL_NOTIFICATION_ACTION_NAME_SUFFIX = ".intent.action.LocalNotificationAlarm";

	/** ローカル通知データキー：Title */
	public static final String LOCAL_NOTIFICATION_TITLE = "Title";
	/** ローカル通知データキー：Body */
	public static final String LOCAL_NOTIFICATION_BODY = "Body";
	/** ローカル通知データキー：Sound */
	public static final String LOCAL_NOTIFICATION_SOUND = "Sound";
	/** ローカル通知データキー：SmallIcon */
	public static final String LOCAL_NOTIFICATION_SMALL_ICON = "SmallIcon";
	/** ローカル通知データキー：LargeIcon */
	public static final String LOCAL_NOTIFICATION_LARGE_ICON = "LargeIcon";
	/** ローカル通知データキー：発火日時 */
	public static final String LOCAL_NOTIFICATION_FIRE_DATE = "FireDate";
}
