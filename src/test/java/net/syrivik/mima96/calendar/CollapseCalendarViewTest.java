package net.syrivik.mima96.calendar;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The course calendar: a month of Monday-first weeks that collapses to the selected day's week,
 * and a selected date that brings its month into view and reports it once.
 */
@RunWith(RobolectricTestRunner.class)
public class CollapseCalendarViewTest {
    private CollapseCalendarView view;
    private CalendarController controller;
    private final List<String> months = new ArrayList<>();

    @Before
    public void showMarch2024() {
        LocalDate selected = new LocalDate(2024, 3, 15);
        controller = new CalendarController(selected, CalendarController.State.MONTH,
                selected.withYear(100), selected.plusYears(100));
        controller.setOnMonthChangeListener(new CalendarController.OnMonthChangeListener() {
            @Override
            public void onMonthChange(String title, LocalDate date) {
                months.add(title + " " + date);
            }
        });
        view = new CollapseCalendarView(RuntimeEnvironment.getApplication());
        view.setup();
        view.init(controller);
    }

    private String firstDayOfRow(int row) {
        LinearLayout week = (LinearLayout) view.weeksLayout.getChildAt(row);
        return ((TextView) week.getChildAt(0)).getText().toString();
    }

    @Test
    public void monthCollapsesToTheSelectedWeek() {
        // 1 March 2024 is a Friday: the month runs over five rows, from Monday 26 February.
        assertEquals(5, view.weeksLayout.getChildCount());
        assertEquals("26", firstDayOfRow(0));

        view.setState(CalendarController.State.WEEK);
        assertEquals(1, view.weeksLayout.getChildCount());
        assertEquals("11", firstDayOfRow(0));

        view.setState(CalendarController.State.MONTH);
        assertEquals(5, view.weeksLayout.getChildCount());
    }

    @Test
    public void selectedDateShowsItsMonthAndIsReportedOnce() {
        assertEquals("[2024年03月 2024-03-15]", months.toString());
        // Loading the month's courses re-inits the calendar; that must not report the month again.
        view.init(controller);

        view.selectDate("2024-4-02");
        assertEquals(new LocalDate(2024, 4, 2), controller.getSelectedDay());
        assertEquals("2024年04月", view.titleView.getText().toString());
        assertEquals("[2024年03月 2024-03-15, 2024年04月 2024-04-02]", months.toString());

        final List<LocalDate> tapped = new ArrayList<>();
        view.setDateSelectListener(new CollapseCalendarView.OnDateSelectListener() {
            @Override
            public void onDateSelected(LocalDate date) {
                tapped.add(date);
            }
        });
        // April 2024 starts on a Monday, so the first cell is the 1st.
        ((LinearLayout) view.weeksLayout.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("[2024-04-01]", tapped.toString());
        assertEquals(new LocalDate(2024, 4, 1), controller.getSelectedDay());
    }

    @Test
    public void weekAndBackKeepsTheMonthShown() {
        // Tap Friday 1 March, whose week starts on Monday 26 February.
        ((LinearLayout) view.weeksLayout.getChildAt(0)).getChildAt(4).performClick();
        assertEquals(new LocalDate(2024, 3, 1), controller.getSelectedDay());
        view.setState(CalendarController.State.WEEK);
        view.setState(CalendarController.State.MONTH);
        assertEquals("2024年03月", view.titleView.getText().toString());
        assertEquals("[2024年03月 2024-03-15]", months.toString());
    }
}
