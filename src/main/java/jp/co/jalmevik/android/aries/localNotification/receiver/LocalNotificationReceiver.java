/*
 * Handles two broadcasts. After boot, it passes the saved JSON string back to
 * LocalNotificationManager with the reboot flag, so stored entries are scheduled again. On the
 * alarm action from LocalNotificationUtil.getActionName, it rebuilds a notification from the
 * intent's extras and posts it. Any other action is ignored. The extras, data and notification id
 * it uses must match what LocalNotificationManager.getPendingIntent puts in and what its removal
 * code cancels.
 */
package jp.co.jalmevik.android.aries.localNotification.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import jp.co.jalmevik.android.aries.localNotification.CommonValues;
import jp.co.jalmevik.android.aries.localNotification.LocalNotificationManager;
import jp.co.jalmevik.android.aries.localNotification.utils.LocalNotificationUtil;

/**
 * ローカル通知を受け取るレシーバー.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CommonValues.PREFERENCES_NAME, Context.MODE_PRIVATE);
            String data = sharedPreferences.getString(CommonValues.PREFERENCES_KEY, "");
            if (!TextUtils.isEmpty(data)) {
                // If the manager is first created here, its constructor clears the stored string,
                // and this call then re-adds each valid entry, scheduling only fire dates still in
                // the future.
                LocalNotificationManager.getInstance(context, true).setLocalNotification(data);
            }
        } else if (LocalNotificationUtil.getActionName(context).equals(intent.getAction())) {
            // The extras are the ones getPendingIntent bundled. getLong returns 0 when the fire
            // date is missing, which gives notification id 0.
            Bundle bundle = intent.getExtras();
            String title = bundle.getString(CommonValues.LOCAL_NOTIFICATION_TITLE);
            String body = bundle.getString(CommonValues.LOCAL_NOTIFICATION_BODY);
            String sound = bundle.getString(CommonValues.LOCAL_NOTIFICATION_SOUND);
            String smallIcon = bundle.getString(CommonValues.LOCAL_NOTIFICATION_SMALL_ICON);
            String largeIcon = bundle.getString(CommonValues.LOCAL_NOTIFICATION_LARGE_ICON);
            long fireDate = bundle.getLong(CommonValues.LOCAL_NOTIFICATION_FIRE_DATE);
            // With the entry id from the intent's data as tag, must equal the id derived in
            // LocalNotificationManager so that removal can cancel a notification already on screen.
            Long notifyID = TimeUnit.MILLISECONDS.toSeconds(fireDate);

            Notification.Builder notificationBuilder = null;
            String channelId = "poke_channel_01";
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // When the package has no launch activity, tapping falls back to the received intent.
            // Both cases use the same per-second request code as the notification.
            PendingIntent contentIntent = launchIntent != null
                    ? PendingIntent.getActivity(context, notifyID.intValue(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                    : PendingIntent.getActivity(context, notifyID.intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // 通知マネージャ
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Below API 26 the builder takes no channel. From API 26 the single channel id is
            // registered on every delivery, with its name and description taken from this
            // notification's title and body.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // オプション無しで通知を作成
                notificationBuilder = new Notification.Builder(context);
            } else {
                // API26以上ではチャンネル名／チャンネルIDを指定する必要あり
                NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
                // 説明を設定
                channel.setDescription(body);
                // チャンネルの登録
                mgr.createNotificationChannel(channel);
                // 通知を作成
                notificationBuilder = new Notification.Builder(context, channelId);
            }

            // Tapping the notification fires contentIntent, which opens the app's launch activity
            // when there is one.
            notificationBuilder.setContentIntent(contentIntent);

            Resources resource = context.getResources();
            // A null or empty name sets no small icon. getIdentifier returns 0 when no drawable
            // has the given name.
            if (smallIcon != null && smallIcon.length() > 0) {
                // スモールアイコン設定
                int id = resource.getIdentifier(smallIcon, "drawable", context.getPackageName());
                notificationBuilder.setSmallIcon(id);
            }
            if (largeIcon != null && largeIcon.length() > 0) {
                // ラージアイコン設定
                int id = resource.getIdentifier(largeIcon, "drawable", context.getPackageName());
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resource, id));
            }
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            // The notification shows the scheduled fire time rather than the time it was
            // delivered.
            notificationBuilder.setWhen(fireDate);
            // Only the exact string "default" selects the system defaults for sound, vibration and
            // lights. Any other value is parsed as a sound URI, while lights and vibration stay at
            // their defaults.
            if ("default".equals(sound)) {
                // デフォルトのサウンド・バイブ・ライトを使用
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                notificationBuilder.setSound(Uri.parse(sound));
                notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
            }
            // タップすると消える
            notificationBuilder.setAutoCancel(true);

            // 通知を表示します
            mgr.notify(intent.getDataString(), notifyID.intValue(), notificationBuilder.build());
        }
    }
}
