/*
 * Keeps one in-memory map of notification entries keyed by id, mirrored as a single JSON string in
 * SharedPreferences, and turns each entry's future fire dates into AlarmManager broadcasts for
 * LocalNotificationReceiver. Callers go through getInstance, whose constructor loads the stored
 * map, or wipes it when told the device rebooted. setLocalNotification parses an object holding a
 * "localNotifications" array and, for each valid entry, first cancels any entry with the same id,
 * then schedules and stores the new one. Every add or remove rewrites the whole map to
 * preferences, so the stored string follows the map after each change.
 */
package jp.co.jalmevik.android.aries.localNotification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.jalmevik.android.aries.localNotification.receiver.LocalNotificationReceiver;
import jp.co.jalmevik.android.aries.localNotification.utils.LocalNotificationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ローカル通知を管理するクラス
 */
public class LocalNotificationManager {

	/**
	 * Singleton instance, created on the first getInstance call; later calls get the same object.
	 */
	private static LocalNotificationManager mLocalNotificationManager;
	private Context mContext = null;
	private AlarmManager mAlarmManager = null;
	private NotificationManager mNotificationManager = null;
	/**
	 * Entries keyed by id. saveNotificationToPreference writes this map out, and
	 * removeLocalNotificationAlarm reads it to find which alarms and shown notifications to
	 * cancel.
	 */
	private HashMap<String, LocalNotificationInfo> mLocalNotificationMap = null;
	/**
	 * Scratch list that each removeAllLocalNotifications call creates anew.
	 */
	private ArrayList<String> removeLocalNotificationKeyList = null;

	/**
	 * コンストラクタ
	 *
	 * @param context   コンテキスト
	 * @param isReboot  デバイスの再起動かどうか
	 */
	private LocalNotificationManager(Context context, boolean isReboot) {
		mContext = context;
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Needs mContext set first, since loading reads SharedPreferences through it.
		mLocalNotificationMap = createLocalNotificationMap(isReboot);
	}

	/**
	 * ローカル通知マネージャーインスタンス取得
	 *
	 * @param context   コンテキスト
	 * @param isReboot  デバイスの再起動かどうか
	 * @return ローカル通知マネージャーインスタンス
	 */
	public static synchronized LocalNotificationManager getInstance(Context context, boolean isReboot) {
		// Only the first call constructs, so the context and isReboot of later calls have no
		// effect.
		if (null == mLocalNotificationManager) {
			mLocalNotificationManager = new LocalNotificationManager(context, isReboot);
		}
		return mLocalNotificationManager;
	}

	/**
	 * ローカル通知を設定
	 *
	 * @param data  ローカル通知情報データ
	 */
	public void setLocalNotification(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// A missing or null "localNotifications" key yields an empty array, so the call does
			// nothing.
			JSONArray jsonArray = getJSONArrayFromJSONObject(jsonObject, "localNotifications");

			for (int i = 0; i < jsonArray.length(); i++) {
				LocalNotificationInfo localNotificationInfo = new LocalNotificationInfo(jsonArray.getJSONObject(i));
				// Invalid entries are skipped and leave any existing entry with that id untouched.
				if (localNotificationInfo.isValid()) {
					// Removing first cancels the old entry's alarms and visible notifications,
					// whose fire dates may differ from the new ones; without it the old alarms
					// would stay scheduled.
					removeLocalNotificationAlarm(localNotificationInfo.getId());
					setLocalNotificationAlarm(localNotificationInfo);
				}
			}
		} catch (JSONException e) {
			// A malformed string or a non-object array element stops processing here; entries
			// handled before it stay scheduled.
			Log.e(LocalNotificationManager.class.getSimpleName(), "setLocalNotification Exception : " + e.getMessage());
		}
	}

	/**
	 * ローカル通知を削除
	 *
	 * @param id    ID
	 */
	public void removeLocalNotification(String id) {
		removeLocalNotificationAlarm(id);
	}

	/**
	 * ローカル通知をすべて削除
	 */
	public void removeAllLocalNotifications() {
		// Keys are copied into a separate list first because removeLocalNotification deletes from
		// mLocalNotificationMap, and removing while iterating its keySet would throw
		// ConcurrentModificationException.
		removeLocalNotificationKeyList = new ArrayList<>();

		for(String key: mLocalNotificationMap.keySet()) {
			createRemoveLocalNotificationList(key);
		}

		for(String key: removeLocalNotificationKeyList) {
			removeLocalNotification(key);
		}
	}

	/**
	 * ローカル通知削除用キーリスト生成
	 *
	 * @param key   キー
	 */
	private void createRemoveLocalNotificationList(String key) {
		// Keys passed from removeAllLocalNotifications come from the map's own keySet, so each of
		// them passes this check.
		if (mLocalNotificationMap.containsKey(key)) {
			removeLocalNotificationKeyList.add(key);
		}
	}

	/**
	 * ローカル通知MAP生成
	 *
	 * @param isReboot    デバイスの再起動かどうか
	 * @return 通知MAP
	 */
	private HashMap<String, LocalNotificationInfo> createLocalNotificationMap(boolean isReboot) {
		HashMap<String, LocalNotificationInfo> localNotificationMap = new HashMap<>();
		try {
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(CommonValues.PREFERENCES_NAME, Context.MODE_PRIVATE);
			String data = sharedPreferences.getString(CommonValues.PREFERENCES_KEY, "");
			// An empty string is both the default when nothing was saved and what
			// saveNotificationToPreference writes for an empty map; in either case the map starts
			// empty.
			if (!TextUtils.isEmpty(data)) {
				// On reboot, stored entries are wiped rather than loaded. The boot receiver then
				// passes the saved string it read earlier to setLocalNotification, which re-adds
				// the valid entries and saves them again.
				if (isReboot) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(CommonValues.PREFERENCES_KEY, "");
					editor.commit();
				} else {
					JSONObject jsonObject = new JSONObject(data);
					JSONArray jsonArray = getJSONArrayFromJSONObject(jsonObject, "localNotifications");

					for (int i = 0; i < jsonArray.length(); i++) {
						// Stored entries are loaded without the isValid check; if an id repeats,
						// the last one wins.
						LocalNotificationInfo localNotificationInfo = new LocalNotificationInfo(jsonArray.getJSONObject(i));
						localNotificationMap.put(localNotificationInfo.getId(), localNotificationInfo);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(LocalNotificationManager.class.getSimpleName(), "createLocalNotificationMap Exception : " + e.getMessage());
		}

		return localNotificationMap;
	}

	/**
	 * JSONオブジェクトからJSON配列取得
	 *
	 * @param jsonObject    JSONオブジェクト
	 * @param key           キー
	 * @return JSON配列
	 */
	private JSONArray getJSONArrayFromJSONObject(JSONObject jsonObject, String key) {
		try {
			// Returns an empty array when the key is absent, null or not an array, so callers can
			// loop without null checks.
			if (!jsonObject.isNull(key)) {
				return jsonObject.getJSONArray(key);
			}
		} catch (JSONException e) {
			Log.e(LocalNotificationManager.class.getSimpleName(), "getJSONArrayFromJSONObject Exception : " + e.getMessage());
		}

		return new JSONArray();
	}

	/**
	 * ローカル通知用アラーム削除
	 *
	 * @param id    ID
	 */
	private void removeLocalNotificationAlarm(String id) {
		// Unknown ids are ignored, and nothing is cancelled or saved.
		if (mLocalNotificationMap.containsKey(id)) {
			LocalNotificationInfo localNotificationInfo = mLocalNotificationMap.get(id);

			for (Long fireDate: localNotificationInfo.getFireDateList()) {
				// The PendingIntent must match the one used in setLocalNotificationAlarm (same
				// receiver, action, data and request code, where extras are not compared) for
				// AlarmManager.cancel to find it.
				PendingIntent pendingIntent = getPendingIntent(localNotificationInfo, fireDate, true);
				mAlarmManager.cancel(pendingIntent);
				pendingIntent.cancel();
				// Request code and notification id are the fire time in whole seconds, truncated
				// to int; e.g. 1700000000123 ms gives 1700000000. Entries due in the same second
				// share that number and are told apart by the entry id, the notification's tag.
				Long notifyID = TimeUnit.MILLISECONDS.toSeconds(fireDate);
				mNotificationManager.cancel(localNotificationInfo.getId(), notifyID.intValue());	// 通知表示がアクティブなら削除
			}

			// The entry is removed only after the loop, because the loop reads its fire dates.
			mLocalNotificationMap.remove(id);
			saveNotificationToPreference();
		}
	}

	/**
	 * ローカル通知設定
	 *
	 * @param localNotificationInfo    ローカル通知情報
	 */
	private void setLocalNotificationAlarm(LocalNotificationInfo localNotificationInfo) {
		for (Long fireDate: localNotificationInfo.getFireDateList()) {
			// Past fire dates are not scheduled, but the entry keeps them, so they are saved and
			// cancelled along with the rest. For example, with dates at 9:00 and 10:00 and the
			// current time 9:30, only the 10:00 alarm is set.
			if (System.currentTimeMillis() < fireDate) {
				PendingIntent pendingIntent = getPendingIntent(localNotificationInfo, fireDate, false);
				// RTC_WAKEUP takes wall-clock epoch milliseconds, the same unit as
				// System.currentTimeMillis, and wakes the device.
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, fireDate, pendingIntent);
			}
		}

		// The entry is stored even when none of its dates lie in the future, replacing any entry
		// with the same id.
		mLocalNotificationMap.put(localNotificationInfo.getId(), localNotificationInfo);
		saveNotificationToPreference();
	}

	/**
	 * ペンディングインテント生成
	 *
	 * @param localNotificationInfo    ローカル通知情報
	 * @param fireDate                 発火日時
	 * @param isRemove                 キャンセルかどうか
	 * @return ペンディングインテント
	 */
	private PendingIntent getPendingIntent(LocalNotificationInfo localNotificationInfo, Long fireDate, boolean isRemove) {
		Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
		intent.setAction(LocalNotificationUtil.getActionName(mContext));
		// The entry id as data keeps the PendingIntents of entries due in the same second apart.
		intent.setData(Uri.parse(localNotificationInfo.getId()));
		// The extras carry what LocalNotificationReceiver reads to build the notification, under
		// the CommonValues keys. The entry's action field is not passed.
		Bundle bundle = new Bundle();
		bundle.putString(CommonValues.LOCAL_NOTIFICATION_TITLE, localNotificationInfo.getTitle());
		bundle.putString(CommonValues.LOCAL_NOTIFICATION_BODY, localNotificationInfo.getBody());
		bundle.putString(CommonValues.LOCAL_NOTIFICATION_SOUND, localNotificationInfo.getSound());
		bundle.putString(CommonValues.LOCAL_NOTIFICATION_SMALL_ICON, localNotificationInfo.getSmallIcon());
		bundle.putString(CommonValues.LOCAL_NOTIFICATION_LARGE_ICON, localNotificationInfo.getLargeIcon());
		bundle.putLong(CommonValues.LOCAL_NOTIFICATION_FIRE_DATE, fireDate);
		intent.putExtras(bundle);
		Long requestCode = TimeUnit.MILLISECONDS.toSeconds(fireDate);
		// FLAG_CANCEL_CURRENT makes getBroadcast cancel any existing matching PendingIntent and
		// return a fresh one, which the caller then hands to AlarmManager.cancel.
		if (isRemove) {
			return PendingIntent.getBroadcast(mContext, requestCode.intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		// FLAG_UPDATE_CURRENT keeps a matching PendingIntent but replaces its extras, so
		// rescheduling the same id in the same second updates the content shown.
		return PendingIntent.getBroadcast(mContext, requestCode.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * ローカル通知情報保存
	 */
	private void saveNotificationToPreference() {
		try {
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(CommonValues.PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// The full map is written every time, not just the change. An empty map stores "", so
			// createLocalNotificationMap skips parsing.
			if (!mLocalNotificationMap.isEmpty()) {
				JSONArray jsonArray = new JSONArray();
				for (Map.Entry<String, LocalNotificationInfo> entry: mLocalNotificationMap.entrySet()) {
					JSONObject jsonObject = createLocalNotificationInfoJSONObject(entry.getValue());
					// An entry whose serialisation failed is left out of the saved string, though
					// it stays in the map.
					if (jsonObject != null) {
						jsonArray.put(jsonObject);
					}
				}
				JSONObject saveJSONObject = new JSONObject();
				saveJSONObject.put("localNotifications", jsonArray);
				editor.putString(CommonValues.PREFERENCES_KEY, saveJSONObject.toString());
			} else {
				editor.putString(CommonValues.PREFERENCES_KEY, "");
			}
			// commit writes synchronously, so the data is stored before this method returns.
			editor.commit();
		} catch (JSONException e) {
			Log.e(LocalNotificationManager.class.getSimpleName(), "saveNotificationToPreference Exception : " + e.getMessage());
		}
	}

	/**
	 * ローカル通知情報JSONオブジェクト生成
	 *
	 * @param localNotificationInfo    ローカル通知情報
	 * @return ローカル通知情報JSONオブジェクト
	 */
	private JSONObject createLocalNotificationInfoJSONObject(LocalNotificationInfo localNotificationInfo) {
		JSONObject jsonObject = null;
		try {
			// These field names are what gets written to preferences and later passed back to the
			// LocalNotificationInfo constructor in createLocalNotificationMap.
			jsonObject = new JSONObject();
			jsonObject.put("id", localNotificationInfo.getId());
			jsonObject.put("title", localNotificationInfo.getTitle());
			jsonObject.put("body", localNotificationInfo.getBody());
			jsonObject.put("sound", localNotificationInfo.getSound());
			jsonObject.put("action", localNotificationInfo.getAction());
			jsonObject.put("s_icon", localNotificationInfo.getSmallIcon());
			jsonObject.put("l_icon", localNotificationInfo.getLargeIcon());
			jsonObject.put("time", localNotificationInfo.getTime());
			jsonObject.put("repeat", localNotificationInfo.getRepeat());
			jsonObject.put("start", localNotificationInfo.getStart());
			jsonObject.put("end", localNotificationInfo.getEnd());
			JSONArray jsonArray = new JSONArray();
			for (Long fireDate: localNotificationInfo.getFireDateList()) {
				jsonArray.put(fireDate.longValue());
			}
			// An entry with no fire dates is saved without a fireDateList key.
			if (jsonArray.length() != 0) {
				jsonObject.put("fireDateList", jsonArray);
			}
		} catch (JSONException e) {
			// A null return tells saveNotificationToPreference to skip this entry.
			jsonObject = null;
			Log.e(LocalNotificationManager.class.getSimpleName(), "createLocalNotificationInfoJSONObject Exception : " + e.getMessage());
		}
		return jsonObject;
	}
}
