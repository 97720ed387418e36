/*
 * Static helpers that turn a Date into a display label relative to now, format and parse dates,
 * and build ID strings made of a timestamp plus random digits. Most formatters and both parsers
 * pin the zone to GMT+08:00. currentDateTime, currentDate and the Calendar-based start-of-today
 * checks use the device default zone. Each relative-label method reads the clock itself, so two
 * calls close to a boundary can give different labels. generateUniqueId keeps a static list of
 * issued IDs across calls.
 */
package app.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.RandomStringUtils;

/**
 * 各种时间日期操作
 * 
 */
public class DateUtils {

	/**
	 * Splits elapsed seconds into 360-day years, 30-day months, days, hours, minutes and seconds,
	 * and the largest non-zero unit wins. For example, 90000 s gives day 1 and hour 1, which
	 * returns "1天前". Anything of 30 days or more falls back to formatDefault. A date equal to now
	 * or in the future leaves every unit at zero or below and returns "未知时间".
	 */
	public static String timeAgo(Date date) {
		long ago = (new Date().getTime() - date.getTime()) / 1000;

		long year = ago / (30 * 24 * 60 * 60 * 12);
		ago -= year * (30 * 24 * 60 * 60 * 12);
		long month = ago / (30 * 24 * 60 * 60);
		ago -= month * (30 * 24 * 60 * 60);
		long day = ago / (24 * 60 * 60);
		ago -= day * (24 * 60 * 60);
		long hour = ago / (60 * 60);
		ago -= hour * (60 * 60);

		long minute = ago / 60;
		ago -= minute * 60;

		long second = ago;

		if (year > 0)
			return formatDefault(date);
		else if (month > 0)
			return formatDefault(date);
		else if (day > 0)
			return day + "天前";
		else if (hour > 0)
			return hour + "小时前";
		else if (minute > 0)
			return minute + "分钟前";
		else if (second > 0)
			return second + "秒前";
		else
			return "未知时间";
	}

	/**
	 * 天的显示
	 *
	 * @param date
	 * @return
	 */
	public static String dayLabel(Date date) {
		// Start of today here has hour and minute set to 0 in the default zone, while seconds and
		// milliseconds keep their current values. Dates not after that point return "".
		Date today = Calendar.getInstance().getTime();
		Calendar expiredCal = Calendar.getInstance();
		expiredCal.setTime(date);
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		String dayLabel = "";
		if (expiredCal.after(todayCal)) {
			// Whole days ahead (truncated) plus one. For example, 30 hours ahead gives 1+1=2, so
			// "2天后". 5 hours ahead gives 1, which falls to the weekday comparison below.
			int day = (int) ((date.getTime() - today.getTime()) / 1000 / 60
					/ 60 / 24) + 1;
			Log.i("day=", day + "");
			if (day <= 1) {

				// getDay is the day of the week, so a date within the next day shows "今天" if it
				// falls on today's weekday and "明天" otherwise.
				if (date.getDay() == today.getDay()) {
					dayLabel = "今天";
				} else {
					dayLabel = "明天";
				}

			} else {
				dayLabel = day + "天后";
			}

		}

		return dayLabel;
	}

	/**
	 * 还剩多少天的显示
	 *
	 * @param date
	 * @return
	 */
	public static String remainingLabel(Date date) {
		Date today = Calendar.getInstance().getTime();
		Calendar expiredCal = Calendar.getInstance();
		expiredCal.setTime(date);
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		String dayLabel = "";
		// Whole hours from date to now, truncated toward zero. t is 0 for any date within one hour
		// either side of now.
		int t = (int) ((today.getTime() - date.getTime()) / 1000 / 60 / 60);
		if (t < 0) {

			// Future dates show the whole days left, truncated. For example, 50 hours ahead gives
			// 50/24 = 2, so "剩2天".
			return "剩" + (int) ((date.getTime() - today.getTime()) / 1000 / 60
					/ 60) / 24 + "天";

		} else if (t == 0) {
			dayLabel = "限今日";
		} else {
			// Dates one hour or more in the past show "不可用".
			dayLabel = "不可用";
		}

		return dayLabel;
	}

	/***
	 * 是否在 30 天内 30 * 24
	 *
	 * @param date
	 * @return
	 */
	public static boolean isWithin30Days(Date date) {
		Date today = Calendar.getInstance().getTime();
		Calendar expiredCal = Calendar.getInstance();
		expiredCal.setTime(date);
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		// Hours since date. Any future date gives a negative t and so counts as within 30 days;
		// only dates 720 or more hours in the past return false.
		int t = (int) ((today.getTime() - date.getTime()) / 1000 / 60 / 60);
		boolean isWithin30Days = true;
		// 已经过期
		if (t >= 30 * 24) {
			isWithin30Days = false;
		}
		return isWithin30Days;
	}

	/**
	 * 用中文格式显示一个date型日期变量
	 *
	 * @param date
	 * @return
	 */
	public static String formatRelativeDate(Date date) {
		Date today = Calendar.getInstance().getTime();
		Calendar expiredCal = Calendar.getInstance();
		expiredCal.setTime(date);
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		if (expiredCal.after(todayCal)) {
			// Seconds since date. Future dates give a negative value and so also return "刚刚".
			int temp = (int) ((today.getTime() - date.getTime()) / 1000);
			if (temp <= 60) {
				return "刚刚";
			}
			temp = (int) ((today.getTime() - date.getTime()) / 1000 / 60);
			if (temp < 60) {
				return temp + "分钟前";
			}
			temp = (int) ((today.getTime() - date.getTime()) / 1000 / 60 / 60);
			if (temp < 24) {
				// Same-day times older than an hour use an hour-minute pattern with a hyphen, in
				// GMT+08:00.
				SimpleDateFormat tf = new SimpleDateFormat("HH-mm");
				tf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				return tf.format(date);
			} else {
				return "";
			}

		} else {
			todayCal.add(Calendar.DATE, -1);
			if (expiredCal.after(todayCal)) {
				return "昨天";
			}
			// The offsets add up to three days before start of today, so "前天" covers everything
			// from there up to yesterday's start.
			todayCal.add(Calendar.DATE, -2);
			if (expiredCal.after(todayCal)) {
				return "前天";
			}
		}
		// Older dates show month and day with a trailing space.
		SimpleDateFormat tf = new SimpleDateFormat("M月d日 ");
		tf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return tf.format(date);
	}

	/**
	 * 不同的显示
	 *
	 * @param date
	 * @return
	 */
	public static String formatTimestamp(Date date) {
		Date today = Calendar.getInstance().getTime();
		Calendar expiredCal = Calendar.getInstance();
		expiredCal.setTime(date);
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);

		// Dates since start of today show only HH:mm. Yesterday and the two days before it get a
		// prefix; anything older gets the full Chinese date.
		if (expiredCal.after(todayCal)) {
			int temp = (int) ((today.getTime() - date.getTime()) / 1000 / 60
					/ 60);
			if (temp < 24) {
				SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
				tf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				return tf.format(date);
			} else {
				return "";
			}
		} else {
			todayCal.add(Calendar.DATE, -1);
			SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
			tf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			if (expiredCal.after(todayCal)) {
				return "昨天  " + tf.format(date);
			}
			// Cumulative offset is three days back, the same window formatRelativeDate uses.
			todayCal.add(Calendar.DATE, -2);
			if (expiredCal.after(todayCal)) {
				return "前天  " + tf.format(date);
			}
			tf = new SimpleDateFormat("yyyy年MM月dd日");
			tf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			return tf.format(date);

		}
	}

	/**
	 * 获取中文格式日期 yyyy年MM月dd日
	 *
	 * @return
	 */
	public static String formatChineseDate(Date date) {
		SimpleDateFormat tf = new SimpleDateFormat("yyyy年MM月dd日");
		tf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return tf.format(date);
	}

	/**
	 * 已生成的标识
	 */
	public static List<String> generatedIds = new ArrayList<String>();

	/**
	 * 生成唯一标识
	 *
	 * @return
	 */
	public static String generateUniqueId(int randomlength) {
		// 每生成10000就清除所有以生成的标识
		if (generatedIds.size() > 10000)
			generatedIds.clear();
		// Redraws until the ID is not in generatedIds. The list is emptied once it holds more than
		// 10000 entries, so uniqueness is only checked against IDs issued since the last clear,
		// and each check is a linear scan.
		String id = generateId(randomlength);
		while (generatedIds.contains(id)) {
			id = generateId(randomlength);
		}
		// Recorded so later calls within the same window will not return it again.
		generatedIds.add(id);
		return id;
	}

	/**
	 * 当前时间加随机数字
	 *
	 * @param radomlength
	 * @return
	 */
	public static String generateId(int radomlength) {
		try {
			// 暂停一毫秒
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The prefix is 14 digits with one-second resolution, so IDs made in the same second
		// differ only in their random digits. Length is 14 + radomlength; for example, 4 gives 18
		// characters.
		String prefix = formatCurrentTime("yyyyMMddHHmmss");
		String r = RandomStringUtils.randomNumeric(radomlength);
		return prefix + r;
	}

	public static String currentDateTime() {
		Date now = new Date();
		// Uses the device default zone, unlike formatCurrentTime, which pins GMT+08:00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(now);
	}

	public static String currentDate() {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(now);
	}

	/**
	 * 根据格式获取当时时间
	 *
	 * @param format
	 * @return
	 */
	public static String formatCurrentTime(String format) {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(now);
	}

	/**
	 * Str To Date
	 * 
	 * @param date
	 * @return null when exception
	 */
	public static Date parseDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		try {
			// parse(String) ignores text after a matching date, so a value with a trailing time
			// still parses to midnight GMT+08:00; unparseable text returns null.
			Date time = sdf.parse(date);
			return time;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用默认格式显示一个date型日期变量
	 *
	 * @param date
	 * @return
	 */
	public static String formatDefault(Date date) {
		return format2(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 按照format格式格式化date
	 *
	 * @param date
	 * @param format
	 * @return
	 */
	public static String format2(Date date, String format) {
		// A new formatter per call, because SimpleDateFormat instances keep mutable state and are
		// not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return df.format(date);
	}

	public static Date parseServerDate(String text) {
		// The first pattern expects a numeric zone such as +0800. A zone given in the text
		// overrides the GMT+08:00 default.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

		Date date = null;
		try {
			date = sdf.parse(text);
			return date;
		} catch (ParseException e) {
			// 尝试另一种格式
		}

		// The US locale lets English day and month names parse in the second, RFC-style pattern.
		// null is returned when neither pattern fits.
		sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
				Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		try {
			date = sdf.parse(text);
			return date;
		} catch (ParseException ex) {

		}
		return null;
	}
}
