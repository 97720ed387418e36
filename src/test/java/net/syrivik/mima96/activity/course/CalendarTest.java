/*
 * Robolectric tests for the course calendars, V10CalendarCouseActivity and the older
 * V9CalendarCouseActivity. calendar() loads member 42, stubs that month's course list and builds
 * the screen with the given intent. MONTH and DAY are taken from today, so the stubbed course
 * always falls within the month the screen asks for. The tests read the course list, the month and
 * city pickers, the started course page, the result given back to a fee bill, and the older
 * calendar's last week when the month is empty.
 */
package net.syrivik.mima96.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.activity.V9CalendarCouseActivity;
import net.syrivik.mima96.calendar.CollapseCalendarView;
import net.syrivik.mima96.domain.Course;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * E5: the course calendar of this month: its courses open their page (a tap on the list, which takes
 * the height the closed month and city pickers leave), an empty month says so, and
 * a fee bill that picks a course gets it back; the older calendar's empty month keeps its last week on the screen.
 */
public class CalendarTest extends JobTest {

    /**
     * Year and month as six digits, the last segment of the month list path the screen requests.
     */
    static final String MONTH = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
    /**
     * The 20th of the current month as an ISO date. Every month has a 20th, so the course date is
     * always valid and within the month.
     */
    static final String DAY = LocalDate.now().withDayOfMonth(20).toString();

    /**
     * Loads member 42, stubs the month list with the given JSON array, and builds the screen from
     * the intent. The intent's extras choose between browsing and picking for a fee bill.
     */
    static V10CalendarCouseActivity calendar(String list, Intent intent) throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("api.calendar-app.example/apiv3/app/activity/calendar/v11/list/42/" + MONTH, "{\"code\":0,\"data\":{\"list\":" + list + "}}");
        V10CalendarCouseActivity calendar = Robolectric.buildActivity(V10CalendarCouseActivity.class, intent).setup().get();
        settle();
        return calendar;
    }

    /**
     * One course, id 501, that runs from 09:00 to 17:00 on DAY.
     */
    static final String COURSES = "[{\"id\":501,\"title\":\"Talent course\",\"startdate\":\"" + DAY + " 09:00:00\",\"enddate\":\"" + DAY
            + " 17:00:00\",\"cityName\":\"Shanghai\",\"teacher\":\"Teacher Wu\"}]";

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theMonthsCoursesShowAndOneOpensItsPage() throws Exception {
        V10CalendarCouseActivity calendar = calendar(COURSES, new Intent());
        ListView courses = calendar.findViewById(R.id.calendar_lv);
        assertTrue(texts(courses), texts(courses).contains("Talent course"));
        // Tapping the row opens V9ActivityDetailActivity, with the Course as the "activity" extra.
        assertTrue(tap(courses.getChildAt(0)));
        settle();
        Intent page = shadowOf(calendar).getNextStartedActivity();
        assertEquals(V9ActivityDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Integer.valueOf(501), ((Course) page.getSerializableExtra("activity")).getId());

        // the month and city arrows and the back button say what they do (E5)
        android.view.View month = calendar.findViewById(R.id.image0);
        // texts() of the arrow's parent yields its label followed by a newline.
        assertEquals("Choose a date\n", texts((android.view.View) month.getParent()));
        assertEquals("Choose a city\n", texts((android.view.View) calendar.findViewById(R.id.image1).getParent()));
        // Tapping the month arrow shows the date list.
        assertTrue(tap(month));
        assertTrue(calendar.findViewById(R.id.ll_data_lv).isShown());
        TextView back = calendar.findViewById(R.id.back_btn);
        assertEquals("Back", back.getText().toString());
        // The Back button finishes the screen.
        assertTrue(tap(back));
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void anEmptyMonthSaysSoAndAFeeBillGetsThePickedCourseBack() throws Exception {
        V10CalendarCouseActivity empty = calendar("[]", new Intent());
        assertEquals("这个月份还没有课程，敬请期待！", ((TextView) empty.findViewById(R.id.no_course)).getText().toString());

        // With "from" set to "ebill", the item click hands the course back instead of opening its
        // page: result code 3 with coursescenceActid 501, and the screen finishes.
        V10CalendarCouseActivity picker = calendar(COURSES, new Intent().putExtra("from", "ebill"));
        ListView courses = picker.findViewById(R.id.calendar_lv);
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        assertEquals(3, shadowOf(picker).getResultCode());
        assertEquals(501, shadowOf(picker).getResultIntent().getIntExtra("coursescenceActid", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderCalendarsEmptyMonthKeepsItsLastWeekOnTheScreen() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // The older calendar requests its own list path; here the month is empty.
        answer("api.courses.example/apiv3/app/a2i/activity/calendar/list/42/" + MONTH, "{\"code\":0,\"data\":{\"list\":[]}}");
        V9CalendarCouseActivity calendar = Robolectric.buildActivity(V9CalendarCouseActivity.class, new Intent()).setup().get();
        // Waits for that list request before settling and checking the no-course view.
        await("/a2i/activity/calendar/list/", 1);
        settle();
        assertTrue(calendar.findViewById(R.id.no_course).isShown());
        CollapseCalendarView month = calendar.findViewById(R.id.calendar);
        // The last week is the last child of weeksLayout. The column is the ISO day of week minus
        // 1, so Monday is 0; if the month ends on a Wednesday, getValue is 3 and the column is 2.
        int last = LocalDate.now().lengthOfMonth(), lastWeek = month.weeksLayout.getChildCount() - 1;
        int column = LocalDate.now().withDayOfMonth(last).getDayOfWeek().getValue() - 1;
        // The cell that column gives in the last week must take the tap, show the month's last day
        // number, and then have a background.
        assertTrue(tap(((android.view.ViewGroup) month.weeksLayout.getChildAt(lastWeek)).getChildAt(column)));
        TextView picked = (TextView) ((android.view.ViewGroup) month.weeksLayout.getChildAt(lastWeek)).getChildAt(column);
        assertEquals(String.valueOf(last), picked.getText().toString());
        assertTrue(picked.getBackground() != null);
    }
}
