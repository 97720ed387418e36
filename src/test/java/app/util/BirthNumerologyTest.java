/*
 * Checks BirthNumerology's digits, pair sums, levels, combinations and mark grids for fixed birth
 * moments. Dates are built in the GMT+08:00 zone because the digits follow the day at UTC+8.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class BirthNumerologyTest {

    /**
     * Calendar months are zero-based, hence month - 1, and clear drops the current time's fields
     * so seconds and milliseconds are zero.
     */
    private static Date dayAtUtc8(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTime();
    }

    @Test
    public void workedExampleFromTheComments() {
        BirthNumerology n = new BirthNumerology(dayAtUtc8(1990, 3, 15, 12));
        assertEquals("6", n.getPairSum12());
        assertEquals("3", n.getPairSum34());
        assertEquals("1", n.getPairSum56());
        assertEquals("9", n.getPairSum78());
        assertEquals("9", n.getLevel1());
        assertEquals("1", n.getLevel2());
        assertEquals("1", n.getCoreNumber());
        assertEquals("639", n.getCombinations().get(0));
        // The first of the twelve combinations, "639", reads as pair sums 6 and 3 followed by
        // level 1's 9.
        assertEquals(12, n.getCombinations().size());
    }

    @Test
    public void digitsFollowTheDayAtUtc8AndZerosBecomeFive() {
        // 20:00 UTC on 31 Dec 1999 is already 1 Jan 2000 at UTC+8: "01012000"
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(1999, Calendar.DECEMBER, 31, 20, 0);
        BirthNumerology n = new BirthNumerology(utc.getTime());
        assertEquals("0", n.getDigit1());
        assertEquals("1", n.getDigit2());
        assertEquals("2", n.getDigit5());
        // Digits 7 and 8 of "01012000" are both 0, yet pair sum 78 is "5", which the test name
        // puts down to zeros becoming five.
        assertEquals("5", n.getPairSum78());
    }

    @Test
    public void marksSingleMissingAndPresentDigits() {
        BirthNumerology n = new BirthNumerology(dayAtUtc8(1990, 3, 15, 12));
        // upper values: core 1, 6, 9, level1 9, level2 1, 3, 1 -> 2,4,5,7,8 missing
        assertArrayEquals(new String[]{"", "0", "√", "0", "0", "√", "0", "0", ""}, n.getMarkGrid());
        // Digits 1, 6 and 9 are present, so the check marks sit at indexes 0, 5 and 8 and every
        // other slot is empty.
        assertArrayEquals(new String[]{"\u221A", "", "", "", "", "\u221A", "", "", "\u221A"}, n.getPresentMarks());
    }
}
