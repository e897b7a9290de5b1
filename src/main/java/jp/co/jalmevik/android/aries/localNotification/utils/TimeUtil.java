/*
 * Expands crontab-style field strings into comma lists, parses those lists into int arrays, and
 * builds calendars and epoch times for a month and day. formatCrontabExpression expands "*" or
 * "a-b" through the private createCrontabExpression overloads, and getTimes splits the resulting
 * list into ints; no state is shared.
 */
package jp.co.jalmevik.android.aries.localNotification.utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class TimeUtil {

	/**
	 * crontabの分フィールド.
	 */
	private static final int CRONTAB_FIELD_MINUTE = 0;

	/**
	 * crontabの時フィールド.
	 */
	private static final int CRONTAB_FIELD_HOUR = 1;

	/**
	 * crontabの日フィールド.
	 */
	private static final int CRONTAB_FIELD_DAY_OF_MONTH = 2;

	/**
	 * crontabの月フィールド.
	 */
	private static final int CRONTAB_FIELD_MONTH = 3;

	/**
	 * crontabの曜日フィールド.
	 */
	private static final int CRONTAB_FIELD_DAY_OF_WEEK = 4;

	/**
	 * crontabを表す文字列を組み上げる.
	 * 
	 * @param field
	 *            crontabのフィールド(分/時/日/月/曜日)
	 * @param value
	 *            変換元のcrontab文字列
	 * @return crontabを表す文字列. "1,2,3"
	 */
	public static String formatCrontabExpression(int field, String value) {
		// "*" becomes the field's full range, any value containing "-" is one range, and anything
		// else, such as "5" or "1,2", passes through unchanged; value must not be null.
		String result = "";
		if ("*".equals(value)) {
			// * を入力値のcronと一致させる.
			result = createCrontabExpression(field);
		} else if (value.indexOf("-") != -1) {
			// 範囲指定を入力値のcronと一致させる.
			String[] values = value.split("-");
			// "3-5" gives "3,4,5"; "1,3-5" makes parseInt throw on "1,3", and "5-3" gives "".
			result = createCrontabExpression(Integer.parseInt(values[0]),
					Integer.parseInt(values[1]));
		} else {
			result = value;
		}
		return result;
	}

	/**
	 * crontab文字列を分割して時間を算出する.
	 * 
	 * @param value
	 *            crontab文字列. "1,2,3"
	 * @return 変換された時間(int配列).{1, 2, 3}
	 */
	public static int[] getTimes(String value) {
		int[] result;
		// "1,2,3" gives {1, 2, 3} and "7" gives {7}; pieces are not trimmed, and an empty string
		// throws NumberFormatException.
		if (value.indexOf(",") != -1) {
			String[] stringTime = value.split(",");
			result = new int[stringTime.length];
			for (int i = 0; i < stringTime.length; i++) {
				result[i] = Integer.parseInt(stringTime[i]);
			}
		} else {
			result = new int[] { Integer.parseInt(value) };
		}
		return result;
	}

	/**
	 * 対象月の対象日から{@link java.util.Calendar}インスタンスを作成.
	 * 
	 * @param month
	 *            対象月(1-12)
	 * @param dayOfMonth
	 *            対象日
	 * @return
	 * <p>
	 * 2月の29日-31日のように存在しない日をセットした場合はnullが返ります.
	 * </p>
	 */
	public static Calendar createCalendar(int month, int dayOfMonth) {

		// Year and time of day stay those of now; only month and day are replaced.
		Calendar createdCal = Calendar.getInstance();
		createdCal.set(Calendar.MONTH, month - 1);
		// Day 1 is set first so the length check uses the target month: month 2 allows 28 days, or
		// 29 in a leap year.
		createdCal.set(Calendar.DAY_OF_MONTH, 1);

		if (dayOfMonth > createdCal
				.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}

		createdCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return createdCal;
	}

	/**
	 * {@link Calendar}クラスから秒に変換する.
	 * @param cal 変換元
	 * @return 秒
	 */
	public static long getSecondsFromCalendar(Calendar cal){
		long result = getMilliSecondsFromCalendar(cal);
		// Truncates: 1500 ms becomes 1 s.
		result = TimeUnit.MILLISECONDS.toSeconds(result);
		return result;
	}

	/**
	 * {@link Calendar}クラスからミリ秒に変換する.
	 * @param cal 変換元
	 * @return ミリ秒
	 */
	public static long getMilliSecondsFromCalendar(Calendar cal){
		return cal.getTimeInMillis();
	}

	/**
	 * 対象のcrontabフィールドに対して初期値と最終値を組み上げる.
	 * 
	 * @param field
	 *            crontabのフィールド(分/時/日/月/曜日)
	 * @return crontab文字列
	 */
	private static String createCrontabExpression(int field) {
		String result;
		// Unknown field indexes give an empty string.
		switch (field) {
		case CRONTAB_FIELD_MINUTE:
			result = createCrontabExpression(0, 59);
			break;
		case CRONTAB_FIELD_HOUR:
			result = createCrontabExpression(0, 23);
			break;
		case CRONTAB_FIELD_DAY_OF_MONTH:
			result = createCrontabExpression(1, 31);
			break;
		case CRONTAB_FIELD_MONTH:
			result = createCrontabExpression(1, 12);
			break;
		case CRONTAB_FIELD_DAY_OF_WEEK:
			result = createCrontabExpression(0, 6);
			break;
		default:
			result = "";
			break;
		}
		return result;
	}

	/**
	 * 初期値と最終値を指定してcrontabを組み上げる.
	 * @param first 初期値
	 * @param last 最終値
	 * @return crontab文字列
	 */
	private static String createCrontabExpression(int first, int last) {
		String result = "";
        // (0, 3) gives "0,1,2,3"; first greater than last leaves the result empty.
        if (first <= last) {
            StringBuffer sb = new StringBuffer(String.valueOf(first));
            for (int i = first + 1; i <= last; i++) {
                sb.append(",");
                sb.append(i);
            }
            result = sb.toString();
        }
        return result;
	}
}
