/*
 * Checks the nine-year cycle chart, which is built from a birthday extra with no backend reply.
 * The first test recomputes one row with BirthNumerology, using the birthday moved into that row's
 * year, and compares the result with the row's labels. It then follows the row to its detail
 * screen and opens the birthday picker popup. The second test uses the popup's lunar wheels to
 * check that the month count follows the chosen year and starts again from 1970 when the lunar tab
 * is reopened.
 */
package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.util.BirthNumerology;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * C12: the nine-year cycle chart is worked out on the phone: each row puts the birthday into its
 * year and shows that day's code values; a row opens its detail.
 */
public class NineYearTest extends JobTest {

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eachRowShowsTheCodeOfTheBirthdayInItsYearAndOpensItsDetail() {
        V9NineYearActivity chart = Robolectric.buildActivity(V9NineYearActivity.class,
                new Intent().putExtra("birthday", "1990-03-15")).setup().get();
        ListView rows = chart.findViewById(R.id.nine_list_view);
        // The adapter must hold exactly nine rows, one per year of the cycle.
        assertEquals(9, rows.getAdapter().getCount());
        // getView with no recycled view builds row 0 straight from the adapter, so its labels can
        // be read without the list laying it out.
        View row = rows.getAdapter().getView(0, null, rows);
        String label = ((TextView) row.findViewById(R.id.yearSection)).getText().toString();
        // The row's year is the part after the slash in its section label. The age label must
        // equal that year minus the birth year 1990, so a 2024 row would show 34.
        int year = Integer.parseInt(label.split("/")[1]);
        assertEquals(String.valueOf(year - 1990), ((TextView) row.findViewById(R.id.nine_age)).getText().toString());
        Calendar birthday = Calendar.getInstance();
        // Moves the birthday's month and day into the row's year. Calendar months are zero-based,
        // so the MARCH constant is used and not 3.
        birthday.set(year, Calendar.MARCH, 15);
        // values[0] must appear in cf_a and values[23] in cf_x, as BirthNumerology computes them
        // for that date.
        String[] values = new BirthNumerology(birthday.getTime()).getAllValues();
        assertEquals(values[0], ((TextView) row.findViewById(R.id.cf_a)).getText().toString());
        assertEquals(values[23], ((TextView) row.findViewById(R.id.cf_x)).getText().toString());

        row.findViewById(R.id.toNineDetail).performClick();
        Intent detail = shadowOf(chart).getNextStartedActivity();
        assertEquals("1990-03-15", detail.getStringExtra("birthday"));
        // The detail intent carries the original birthday and the row's position, which is 0 for
        // the first row.
        assertEquals(0, detail.getIntExtra("position", -1));
        V9NineYearDetailActivity shown = Robolectric.buildActivity(V9NineYearDetailActivity.class, detail).setup().get();
        assertFalse(shown.isFinishing());

        // the birthday button says so, and a tap at its centre opens the date wheels
        View change = chart.findViewById(R.id.show_calendar);
        assertEquals("Change birthday\n", texts((View) change.getParent()));
        assertTrue(tap(change));
        // The date wheels open as a popup window, found through the application shadow and not
        // through the activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLunarWheelsOpenedAgainAfterALeapYearShowOnlyTheTwelveMonthsOf1970() {
        V9NineYearActivity chart = Robolectric.buildActivity(V9NineYearActivity.class,
                new Intent().putExtra("birthday", "1990-03-15")).setup().get();
        assertTrue(tap(chart.findViewById(R.id.show_calendar)));
        // The content view is fetched again after each tab tap, so the wheels checked belong to
        // the popup showing at that moment.
        assertTrue(tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lunarTab)));
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // 2023 had a leap second month, so its month wheel holds thirteen months
        ((WheelView) wheels.findViewById(R.id.yearWheel)).setCurrentItem(2023 - 1901);
        // Item 122 is 2023, because 2023 − 1901 = 122.
        assertEquals(13, ((WheelView) wheels.findViewById(R.id.monthWheel)).getViewAdapter().getItemsCount());
        // to the solar wheels and back: the lunar wheels open again on 1970, which had no leap month
        assertTrue(tap(wheels.findViewById(R.id.solarTab)));
        assertTrue(tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lunarTab)));
        wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // After the solar tab and back, the month wheel must hold twelve items.
        assertEquals(12, ((WheelView) wheels.findViewById(R.id.monthWheel)).getViewAdapter().getItemsCount());
    }
}
