/*
 * Checks the conversion between solar and lunar dates in LunarDate and LunarCalendar. It reads a
 * solar day back as lunar year, month and day, turns a leap-month lunar day into its solar day,
 * and shows the zodiac sign switching at the lunar new year rather than at the solar one.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/**
 * Dates checked by hand against the published Chinese calendar: Mid-Autumn 2023 fell on
 * 29 September, 2023 had a leap second month from 22 March, the year of the dragon began on
 * 10 February 2024 and its second month on 10 March 2024.
 */
public class LunarDateTest {

    @Test
    public void solarBirthdayGivesItsLunarDay() {
        LunarDate midAutumn = new LunarDate(2023, Calendar.SEPTEMBER, 29);
        assertEquals(2023, midAutumn.get(LunarDate.LUNAR_YEAR));
        assertEquals(8, midAutumn.get(LunarDate.LUNAR_MONTH));
        assertEquals(15, midAutumn.get(LunarDate.LUNAR_DAY));
        assertEquals("二零二三年八月十五", midAutumn.toLunarString());
    }

    @Test
    public void leapMonthBirthdayTurnsIntoItsSolarDayAndIntoThePlainMonthInYearsWithoutIt() {
        assertEquals(2, LunarCalendar.getLeapMonth(2023));
        assertEquals(29, LunarCalendar.getLeapMonthDays(2023));
        // Month -2 asks for the leap second month, which 2023 has, as getLeapMonth returns 2. For
        // 2024, where getLeapMonth is 0, the same arguments give the first day of the plain second
        // month.
        LunarDate born = new LunarDate(true, 2023, -2, 1);
        assertEquals("2023-03-22", ymd(born));
        assertEquals("二零二三年闰二月初一", born.toLunarString());
        assertEquals(0, LunarCalendar.getLeapMonth(2024));
        assertEquals("2024-03-10", ymd(new LunarDate(true, 2024, -2, 1)));
    }

    @Test
    public void zodiacChangesAtTheLunarNewYear() {
        assertEquals("兔", new LunarDate(2024, Calendar.FEBRUARY, 9).format(LunarDate.ZODIAC));
        LunarDate newYear = new LunarDate(2024, Calendar.FEBRUARY, 10);
        assertEquals("龙", newYear.format(LunarDate.ZODIAC));
        assertEquals(2024, newYear.get(LunarDate.LUNAR_YEAR));
        assertEquals(1, newYear.get(LunarDate.LUNAR_MONTH));
        assertEquals(1, newYear.get(LunarDate.LUNAR_DAY));
    }

    /**
     * Calendar.MONTH counts from 0, so one is added to print months 1 to 12. ymd takes LunarDate
     * values because a LunarDate is a Calendar.
     */
    private static String ymd(Calendar c) {
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }
}
