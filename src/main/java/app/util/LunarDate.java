package app.util;

import java.util.GregorianCalendar;

/**
 * A solar date that also answers its lunar date: get(LUNAR_YEAR), get(LUNAR_MONTH) (negative for
 * a leap month), get(LUNAR_DAY), format(ZODIAC) and toLunarString(). Made from a solar date
 * (month 0-based, as in Calendar) or from a lunar one.
 */
public class LunarDate extends GregorianCalendar {
	public static final int LUNAR_YEAR = 801;
	public static final int LUNAR_MONTH = 802;
	public static final int LUNAR_DAY = 803;
	public static final int ZODIAC = 808;
	private static final String[] ZODIACS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	public LunarDate(int year, int month, int day) {
		super(year, month, day);
	}

	/**
	 * The solar date of a lunar one; month 1 to 12, negative for a leap month.
	 */
	public LunarDate(boolean isLunar, int lunarYear, int lunarMonth, int lunarDay) {
		super();
		clear();
		int[] solar = LunarCalendar.toSolar(lunarYear, lunarMonth, lunarDay);
		set(solar[0], solar[1], solar[2]);
	}

	@Override
	public int get(int field) {
		if (field == LUNAR_YEAR || field == LUNAR_MONTH || field == LUNAR_DAY) {
			return lunar()[field - LUNAR_YEAR];
		}
		return super.get(field);
	}

	/**
	 * ZODIAC gives the animal of the lunar year (鼠 ... 猪); another field its number.
	 */
	public String format(int field) {
		if (field == ZODIAC) {
			return ZODIACS[((lunar()[0] - 4) % 12 + 12) % 12];
		}
		return String.valueOf(get(field));
	}

	/**
	 * The lunar date in words, e.g. 一九九零年四月廿五 for 1990-05-19, 二零二三年闰二月初一 for 2023-03-22.
	 */
	public String toLunarString() {
		int[] lunar = lunar();
		StringBuilder text = new StringBuilder();
		for (char c : String.valueOf(lunar[0]).toCharArray()) {
			text.append(DIGITS[c - '0']);
		}
		text.append("年");
		if (lunar[1] < 0) {
			text.append("闰");
		}
		return text.append(LunarCalendar.getMonthName(Math.abs(lunar[1]))).append("月")
				.append(LunarCalendar.getDayName(lunar[2])).toString();
	}

	private int[] lunar() {
		return LunarCalendar.toLunar(super.get(YEAR), super.get(MONTH), super.get(DAY_OF_MONTH));
	}
}
