package app.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The Chinese lunar date of a day, and the names and lengths the birthday wheels show. A lunar
 * year is numbered by the solar year it begins in; months run 1 to 12, a leap month is given as
 * the negative of the month it follows. The conversion is Android's ICU Chinese calendar.
 */
public class LunarCalendar {
	private static final int EPOCH_YEAR = 2637;
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	private static final String[] NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	private final int year;
	private final int month;
	private final boolean leap;
	private final int day;

	public LunarCalendar(Date date) {
		Calendar local = Calendar.getInstance();
		local.setTime(date);
		int[] lunar = toLunar(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		year = lunar[0];
		month = Math.abs(lunar[1]);
		leap = lunar[1] < 0;
		day = lunar[2];
	}

	public int getYear() {
		return year;
	}

	/** the month 1 to 12; a leap month gives the month it follows */
	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** days in this lunar month (29 or 30) */
	public int getDaysInMonth() {
		return leap ? getLeapMonthDays(year) : getMonthDays(year, month);
	}

	/** the leap month of the lunar year, 0 when it has none */
	public static int getLeapMonth(int lunarYear) {
		ChineseCalendar chinese = chinese(lunarYear, 1, false, 1);
		int extendedYear = lunarYear + EPOCH_YEAR;
		while (chinese.get(ChineseCalendar.EXTENDED_YEAR) == extendedYear) {
			if (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
				return chinese.get(ChineseCalendar.MONTH) + 1;
			}
			chinese.add(ChineseCalendar.MONTH, 1);
		}
		return 0;
	}

	/** days of the (not leap) month 1 to 12 of the lunar year; 0 for any other month */
	public static int getMonthDays(int lunarYear, int lunarMonth) {
		if (lunarMonth < 1 || lunarMonth > 12) {
			return 0;
		}
		return chinese(lunarYear, lunarMonth, false, 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
	}

	/** days of the leap month of the lunar year, 0 when it has none */
	public static int getLeapMonthDays(int lunarYear) {
		int leapMonth = getLeapMonth(lunarYear);
		if (leapMonth == 0) {
			return 0;
		}
		return chinese(lunarYear, leapMonth, true, 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
	}

	/** the stem-branch name of the year, e.g. 1984 gives 甲子 */
	public static String getYearName(int lunarYear) {
		int n = lunarYear - 4;
		return STEMS[((n % 10) + 10) % 10] + BRANCHES[((n % 12) + 12) % 12];
	}

	/** 正, 二 ... 十, 十一, 十二 (the caller adds 月) */
	public static String getMonthName(int lunarMonth) {
		if (lunarMonth == 1) {
			return "正";
		}
		if (lunarMonth <= 10) {
			return NUMBERS[lunarMonth];
		}
		return "十" + NUMBERS[lunarMonth - 10];
	}

	/** 初一 ... 初十, 十一 ... 十九, 二十, 廿一 ... 廿九, 三十 */
	public static String getDayName(int lunarDay) {
		if (lunarDay <= 10) {
			return "初" + NUMBERS[lunarDay];
		}
		if (lunarDay < 20) {
			return "十" + NUMBERS[lunarDay - 10];
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay < 30) {
			return "廿" + NUMBERS[lunarDay - 20];
		}
		return "三十";
	}

	/**
	 * Solar year, month (0-based) and day to lunar {year, month (negative for a leap month), day}.
	 */
	static int[] toLunar(int solarYear, int solarMonth, int solarDay) {
		GregorianCalendar solar = new GregorianCalendar(UTC);
		solar.clear();
		solar.set(solarYear, solarMonth, solarDay);
		ChineseCalendar chinese = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("UTC"));
		chinese.setTimeInMillis(solar.getTimeInMillis());
		int lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
		if (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
			lunarMonth = -lunarMonth;
		}
		return new int[]{chinese.get(ChineseCalendar.EXTENDED_YEAR) - EPOCH_YEAR, lunarMonth,
				chinese.get(ChineseCalendar.DAY_OF_MONTH)};
	}

	/**
	 * Lunar year, month (negative for a leap month) and day to solar {year, month (0-based), day}.
	 * A leap month the year lacks counts as the plain month; a day past the month's end counts as
	 * its last day.
	 */
	static int[] toSolar(int lunarYear, int lunarMonth, int lunarDay) {
		boolean isLeap = lunarMonth < 0 && getLeapMonth(lunarYear) == -lunarMonth;
		int month = Math.abs(lunarMonth);
		ChineseCalendar chinese = chinese(lunarYear, month, isLeap, 1);
		chinese.set(ChineseCalendar.DAY_OF_MONTH, Math.min(lunarDay, chinese.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)));
		GregorianCalendar solar = new GregorianCalendar(UTC);
		solar.setTimeInMillis(chinese.getTimeInMillis());
		return new int[]{solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH)};
	}

	private static ChineseCalendar chinese(int lunarYear, int lunarMonth, boolean isLeap, int lunarDay) {
		ChineseCalendar chinese = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("UTC"));
		chinese.clear();
		chinese.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EPOCH_YEAR);
		chinese.set(ChineseCalendar.MONTH, lunarMonth - 1);
		chinese.set(ChineseCalendar.IS_LEAP_MONTH, isLeap ? 1 : 0);
		chinese.set(ChineseCalendar.DAY_OF_MONTH, lunarDay);
		chinese.getTimeInMillis();
		return chinese;
	}
}
