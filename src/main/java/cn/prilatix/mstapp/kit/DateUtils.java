/*
 * Turns server timestamps in seconds into short Chinese labels relative to a now that is also in
 * seconds, normally from currentTime(). The minute-based cases are tried first, then calendar days
 * are compared through isSameDay.
 */
package cn.prilatix.mstapp.kit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间显示。时间单位为秒（与服务器AddTime一致）
 */
public class DateUtils {

	public static long currentTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 相对now的时间：刚刚、N分钟前、今天 HH:mm、昨天 HH:mm、MM-dd HH:mm（同年）、yyyy-MM-dd
	 */
	public static String translateDate(long time, long now) {
		// A negative diff, meaning a time after now, skips both relative cases and is labelled by
		// calendar date instead.
		long diff = now - time;
		if (diff >= 0 && diff < 60) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 3600) {
			// Whole minutes, truncated: a diff of 150 gives 150 / 60 = 2.
			return diff / 60 + "分钟前";
		}
		Date date = new Date(time * 1000);
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		// Both calendars use the device's default time zone, so today means the local calendar day
		// of now, not the last 24 hours.
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now * 1000);
		Calendar yesterday = (Calendar) today.clone();
		// add rolls back across a year boundary, so a now on 1 January gives a yesterday of 31
		// December in the previous year.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(target, today)) {
			return "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		if (isSameDay(target, yesterday)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		if (target.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
