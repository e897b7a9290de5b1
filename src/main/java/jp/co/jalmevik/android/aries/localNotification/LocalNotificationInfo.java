/*
 * Holds one local notification read from a JSON object, together with the times in milliseconds at
 * which it should fire. When the JSON carries a saved fireDateList, that list is used as stored.
 * Otherwise the five-field crontab time is expanded through TimeUtil into this year's future
 * dates. Those dates are filtered by the start and end bounds in seconds, sorted, and cut to the
 * common upper limit, or to one date when repeat is off. isValid then tells a caller whether the
 * entry has an id and at least one date.
 */
package jp.co.jalmevik.android.aries.localNotification;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import jp.co.jalmevik.android.aries.localNotification.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ローカル通知情報
 */
public class LocalNotificationInfo {

	private String mId;
	private String mTitle;
	private String mBody;
	private String mSound;
	private String mAction;
	private String mSmallIcon;
	private String mLargeIcon;
	/** crontab形式の発火時刻 "分 時 日 月 曜日" */
	private String mTime;
	private boolean mRepeat;
	/** 発火日時の下限・上限(秒)。0は制限なし */
	private long mStart;
	private long mEnd;
	/** 発火日時(ミリ秒)の昇順リスト */
	private ArrayList<Long> mFireDateList = new ArrayList<>();

	/**
	 * コンストラクタ
	 *
	 * @param jsonObject    ローカル通知情報JSONオブジェクト
	 */
	public LocalNotificationInfo(JSONObject jsonObject) throws JSONException {
		// For a missing key, optString gives an empty string, optBoolean gives false and optLong
		// gives 0, so an absent start or end means no bound.
		mId = jsonObject.optString("id");
		mTitle = jsonObject.optString("title");
		mBody = jsonObject.optString("body");
		mSound = jsonObject.optString("sound");
		mAction = jsonObject.optString("action");
		mSmallIcon = jsonObject.optString("s_icon");
		mLargeIcon = jsonObject.optString("l_icon");
		mTime = jsonObject.optString("time");
		mRepeat = jsonObject.optBoolean("repeat");
		mStart = jsonObject.optLong("start");
		mEnd = jsonObject.optLong("end");

		// 保存済みの発火日時はそのまま使う
		JSONArray fireDates = jsonObject.optJSONArray("fireDateList");
		// A saved list is taken as stored, including dates already past, and the time field is
		// then not expanded again.
		if (fireDates != null) {
			for (int i = 0; i < fireDates.length(); i++) {
				mFireDateList.add(fireDates.getLong(i));
			}
		} else {
			createFireDateList();
		}
	}

	/**
	 * crontabから今年の発火日時リストを生成
	 */
	private void createFireDateList() {
		String[] fields = mTime.trim().split("\\s+");
		// Anything other than five whitespace-separated fields leaves the list empty, so isValid
		// returns false.
		if (fields.length != 5) {
			return;
		}
		try {
			int[][] times = new int[fields.length][];
			for (int field = 0; field < fields.length; field++) {
				// The field index follows crontab order: 0 minute, 1 hour, 2 day, 3 month, 4
				// weekday, and each field expands to the values it allows.
				times[field] = TimeUtil.getTimes(TimeUtil.formatCrontabExpression(field, fields[field]));
			}
			long now = System.currentTimeMillis();
			ArrayList<Long> fireDates = new ArrayList<>();
			for (int month : times[3]) {
				for (int day : times[2]) {
					// createCalendar returns null for a day the month lacks, such as the 31st of
					// April. DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one matches the
					// weekday values 0 to 6.
					Calendar cal = TimeUtil.createCalendar(month, day);
					if (cal == null || !contains(times[4], cal.get(Calendar.DAY_OF_WEEK) - 1)) {
						continue;
					}
					for (int hour : times[1]) {
						for (int minute : times[0]) {
							// One Calendar is reused for every hour and minute of that date, so
							// each pass overwrites all four time fields.
							cal.set(Calendar.HOUR_OF_DAY, hour);
							cal.set(Calendar.MINUTE, minute);
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							long fireDate = TimeUtil.getMilliSecondsFromCalendar(cal);
							long seconds = TimeUtil.getSecondsFromCalendar(cal);
							// Bounds are compared in seconds. For example, start 1000 and end 1119
							// admit only the whole minutes 1020 and 1080.
							if (now < fireDate && (mStart == 0 || mStart <= seconds) && (mEnd == 0 || seconds <= mEnd)) {
								fireDates.add(fireDate);
							}
						}
					}
				}
			}
			Collections.sort(fireDates);
			// For "* * * * *" with repeat on and a limit of 3, this keeps the next three minutes;
			// with repeat off it keeps only the first.
			int count = Math.min(fireDates.size(), CommonValues.NOTIFICATION_UPPER_LIMIT);
			// 繰り返さない場合は最初の1件のみ
			if (!mRepeat) {
				count = Math.min(count, 1);
			}
			// Nothing is added before this step, so an exception caught below leaves the list
			// empty.
			mFireDateList.addAll(fireDates.subList(0, count));
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			Log.e(LocalNotificationInfo.class.getSimpleName(), "createFireDateList Exception : " + e.getMessage());
		}
	}

	private static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return IDがあり、発火日時が1件以上ある場合はtrue
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(mId) && !mFireDateList.isEmpty();
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getBody() {
		return mBody;
	}

	public String getSound() {
		return mSound;
	}

	public String getAction() {
		return mAction;
	}

	public String getSmallIcon() {
		return mSmallIcon;
	}

	public String getLargeIcon() {
		return mLargeIcon;
	}

	public String getTime() {
		return mTime;
	}

	public boolean getRepeat() {
		return mRepeat;
	}

	public long getStart() {
		return mStart;
	}

	public long getEnd() {
		return mEnd;
	}

	public ArrayList<Long> getFireDateList() {
		// Returns the field itself, so a caller that changes the list changes this entry.
		return mFireDateList;
	}
}
