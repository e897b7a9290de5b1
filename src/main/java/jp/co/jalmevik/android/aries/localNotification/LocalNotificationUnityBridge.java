package jp.co.jalmevik.android.aries.localNotification;

import jp.co.jalmevik.android.aries.localNotification.utils.LocalNotificationUtil;

/**
 * Unity用ブリッジクラス
 */
public final class LocalNotificationUnityBridge {
    /**
     * 初期化
     *
     * @param max    ローカル通知の最大数
     */
    public static void init(int max) {
        // LocalNotificationInfo caps each entry's fire dates at this value.
        CommonValues.NOTIFICATION_UPPER_LIMIT = max;
    }

    /**
     * ローカル通知を設定
     *
     * @param data  ローカル通知情報データ
     */
    public static void setLocalNotification(String data) {
        // Always passes isReboot false, so the first call from Unity loads the stored list instead
        // of clearing it.
        LocalNotificationManager.getInstance(LocalNotificationUtil.getApplicationContext(), false)
                .setLocalNotification(data);
    }

    /**
     * ローカル通知を削除
     *
     * @param id    ID
     */
    public static void removeLocalNotification(String id) {
        LocalNotificationManager.getInstance(LocalNotificationUtil.getApplicationContext(), false)
                .removeLocalNotification(id);
    }

    /**
     * ローカル通知をすべて削除
     */
    public static void removeAllLocalNotifications() {
        LocalNotificationManager.getInstance(LocalNotificationUtil.getApplicationContext(), false)
                .removeAllLocalNotifications();
    }
}
