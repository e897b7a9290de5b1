/*
 * Checks how TimeUtil expands one crontab field, chosen by index from 0 (minute) to 4 (weekday),
 * into its allowed values, and how createCalendar builds a date in the current year.
 */
package jp.co.jalmevik.android.aries.localNotification.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilTest {

	@Test
	public void crontabFieldsExpand() {
		// Minutes run 0 to 59, so "*" gives 60 values.
		assertEquals(60, TimeUtil.getTimes(TimeUtil.formatCrontabExpression(0, "*")).length);
		// Hours start at 0, so index 23 holds 23.
		assertEquals(23, TimeUtil.getTimes(TimeUtil.formatCrontabExpression(1, "*"))[23]);
		// Days start at 1, so index 30 holds 31.
		assertEquals(31, TimeUtil.getTimes(TimeUtil.formatCrontabExpression(2, "*"))[30]);
		assertEquals(12, TimeUtil.getTimes(TimeUtil.formatCrontabExpression(3, "*")).length);
		// Weekdays run 0 to 6.
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6}, TimeUtil.getTimes(TimeUtil.formatCrontabExpression(4, "*")));
		assertArrayEquals(new int[] {3, 4, 5}, TimeUtil.getTimes(TimeUtil.formatCrontabExpression(1, "3-5")));
		assertArrayEquals(new int[] {1, 15, 30}, TimeUtil.getTimes(TimeUtil.formatCrontabExpression(0, "1,15,30")));
		assertArrayEquals(new int[] {7}, TimeUtil.getTimes(TimeUtil.formatCrontabExpression(2, "7")));
	}

	@Test
	public void aDayThatTheMonthLacksGivesNoCalendar() {
		// Months are numbered from 1 here, and a day the month lacks gives null instead of rolling
		// over into the next month.
		assertNull(TimeUtil.createCalendar(4, 31));
		assertNull(TimeUtil.createCalendar(2, 30));
		Calendar cal = TimeUtil.createCalendar(1, 31);
		assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
		assertEquals(31, cal.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), cal.get(Calendar.YEAR));
	}
}
