/*
 * Tests the member's report history lists with Robolectric: the person list reached from the count
 * screen, the two-person lists for types 6 to 8, the no-data panel, and the refresh broadcasts of
 * two other lists. Each test sets member 42, queues a JSON answer for the list URL, builds the
 * activity and settles before reading rows. Rows come either straight from the adapter through row
 * or from the laid-out ListView. A refresh is tested by queueing an empty answer, sending that
 * list's broadcast and counting rows again.
 */
package net.syrivik.mima96.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cp.CountReportTest;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * C4: my report history. The list the backend keeps for the member shows each person's name,
 * birthday and code; a person whose four sections are bought opens the full report, one with
 * sections still locked opens the free one.
 */
public class ReportListTest extends JobTest {

    /**
     * Runs settle once more after each test, once its assertions are done.
     */
    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    /** Row i of the list as its adapter draws it. */
    static View row(V9CountReportRelationListActivity list, int i) {
        ListView rows = list.findViewById(R.id.listView);
        // getView with a null convertView builds a fresh row from the adapter, so a row can be
        // read even if the ListView has not laid it out.
        return rows.getAdapter().getView(i, null, rows);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Mei has all four section flags set and Bo only isPersonality, and that difference sends them
     * to the full report and the free one below.
     */
    private static final String PEOPLE = "{\"code\":0,\"data\":{\"list\":["
            + "{\"id\":\"7\",\"name\":\"Mei\",\"year\":1990,\"month\":3,\"day\":15,\"g0\":\"1\","
            + "\"isPersonality\":true,\"isCareer\":true,\"isInterpersonal\":true,\"isLiunian\":true},"
            + "{\"id\":\"8\",\"name\":\"Bo\",\"year\":1985,\"month\":11,\"day\":2,\"g0\":\"9\",\"isPersonality\":true}]}}";

    @Test
    public void theListButtonShowsTheMembersPeopleAndABoughtReportOpensInFull() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        answer("api.service.example/apiv3/app/a2i/addressbook/report/list/42/1", PEOPLE);
        // flag 3 matches the control value of 3 the report Intent is checked for below.
        V9CountActivity count = Robolectric.buildActivity(V9CountActivity.class, new Intent().putExtra("flag", 3)).setup().get();
        count.findViewById(R.id.list).performClick();
        Intent next = shadowOf(count).getNextStartedActivity();
        // The Intent the list button started is used to build the list screen itself.
        V9CountReportRelationListActivity list = Robolectric.buildActivity(V9CountReportRelationListActivity.class, next).setup().get();
        settle();
        View mei = row(list, 0);
        assertEquals("Mei", text(mei, R.id.name_tv1));
        // Year, month and day are joined with slashes and padded to two digits: 1990, 3, 15 give
        // 1990/03/15.
        assertEquals("1990/03/15", text(mei, R.id.birthday_tv1));
        // number1 shows the person's g0 value.
        assertEquals("1", text(mei, R.id.number1));

        // Clicking a row's linearLayout0 starts a report screen; only its Intent is read, the
        // screen is not built.
        mei.findViewById(R.id.linearLayout0).performClick();
        Intent report = shadowOf(list).getNextStartedActivity();
        assertEquals(V9CountReportVipActivity.class.getName(), report.getComponent().getClassName());
        // addressbook_id is the person's id, passed as the string 7.
        assertEquals("7", report.getStringExtra("addressbook_id"));
        assertEquals(3, report.getIntExtra("control", 0));

        row(list, 1).findViewById(R.id.linearLayout0).performClick();
        report = shadowOf(list).getNextStartedActivity();
        assertEquals(V9CountReportNVipActivity.class.getName(), report.getComponent().getClassName());
        // The free report gets the birthday as separate extras, and Bo's year 1985 is checked.
        assertEquals(1985, report.getIntExtra("year", 0));
    }

    /** A row of two people (friend, qinmi and job tabs) shows each one's code, name and birthday together, first then second. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPairsRowKeepsEachPersonsCodeNameAndBirthdayTogether() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        String pair = "{\"code\":0,\"data\":{\"list\":[{\"id\":3,\"productName\":\"Pair\",\"name\":\"Lev\",\"code\":7,"
                + "\"birthday\":\"1977-08-30\",\"name2\":\"Ari\",\"code2\":5,\"birthday2\":\"1979-12-01\"}]}}";
        // Types 6, 7 and 8 go into the URL, and each list is opened with index type minus 5, so 1,
        // 2 and 3.
        for (int type = 6; type <= 8; type++) {
            answer("api.service.example/apiv3/app/a2i/cp/order/list_relation/42/1/" + type, pair);
            V9CountReportRelationListActivity list = Robolectric.buildActivity(V9CountReportRelationListActivity.class, new Intent().putExtra("index", type - 5)).setup().get();
            settle();
            // getChildAt reads the row the ListView has laid out, unlike row, which asks the
            // adapter.
            View row = ((ListView) list.findViewById(R.id.listView)).getChildAt(0);
            // The expected run is code, name and birthday for Lev, then the same for Ari, one per
            // line, with the hyphens in the birthdays turned to slashes; the full text is also the
            // failure message.
            assertTrue(texts(row), texts(row).contains("7\nLev\n1977/08/30\n5\nAri\n1979/12/01\n"));
        }
    }

    /** The no-data panel's picture and button go with it: none under a full list, both on an empty one. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theNoDataButtonShowsOnlyWhenTheListIsEmpty() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        answer("api.service.example/apiv3/app/a2i/addressbook/report/list/42/1", PEOPLE);
        V9CountReportRelationListActivity list = Robolectric.buildActivity(V9CountReportRelationListActivity.class).setup().get();
        settle();
        // With two people listed, tap on the no-data button must return false and its picture must
        // be hidden, since either one being true fails the assert.
        assertFalse(tap(list.findViewById(R.id.nodata_btn)) || list.findViewById(R.id.nodata_iv).isShown());

        answer("api.service.example/apiv3/app/a2i/addressbook/report/list/42/1", "{\"code\":0,\"data\":{\"list\":[]}}");
        V9CountReportRelationListActivity empty = Robolectric.buildActivity(V9CountReportRelationListActivity.class).setup().get();
        settle();
        // On the empty list the no-data button reads Add, and tapping it starts the address book
        // add screen, named by its full class name.
        assertEquals("Add", ((android.widget.TextView) empty.findViewById(R.id.nodata_btn)).getText().toString());
        assertTrue(tap(empty.findViewById(R.id.nodata_btn)));
        assertEquals("net.syrivik.mima96.activity.ab.V9AddressBookAddActivity", shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    /** The older list, refreshed when the backend's list has become empty, keeps none of its old rows. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderListRefreshedToAnEmptyListDropsItsRows() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        answer("api.service.example/apiv3/app/a2i/addressbook/report/list/42/1", PEOPLE);
        V9CountReportListActivity list = Robolectric.buildActivity(V9CountReportListActivity.class).setup().get();
        settle();
        ListView rows = list.findViewById(R.id.listView);
        // Two people give a count of 3 here.
        assertEquals(3, rows.getCount());
        answer("api.service.example/apiv3/app/a2i/addressbook/report/list/42/1", "{\"code\":0,\"data\":{\"list\":[]}}");
        // The empty answer queued above replaces PEOPLE before this list's report_list1_refresh
        // broadcast is sent.
        list.sendBroadcast(new Intent("report_list1_refresh"));
        settle();
        // After the empty answer the count falls from 3 to 1, so none of the people's rows remain.
        assertEquals(1, rows.getCount());
    }

    /** The reports list, refreshed when the backend's list has become empty, keeps none of its old rows. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theReportsListRefreshedToAnEmptyListDropsItsRows() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        answer("api.report-service.example/apiv3/app/a2i/cp/order/list_relation/42/1/0", "{\"code\":0,\"data\":{\"list\":[{\"id\":3,\"productId\":6,"
                + "\"productName\":\"Pair\",\"status\":\"1\",\"name\":\"Lev\",\"code\":7,\"birthday\":\"1977-08-30\",\"name2\":\"Ari\",\"code2\":5,\"birthday2\":\"1979-12-01\"}]}}");
        CountReportMoreListActivity list = Robolectric.buildActivity(CountReportMoreListActivity.class).setup().get();
        settle();
        ListView rows = list.findViewById(R.id.listView);
        // One pair gives a count of 2.
        assertEquals(2, rows.getCount());
        answer("api.report-service.example/apiv3/app/a2i/cp/order/list_relation/42/1/0", "{\"code\":0,\"data\":{\"list\":[]}}");
        // This list listens for report_list2_refresh, not the report_list1_refresh used above.
        list.sendBroadcast(new Intent("report_list2_refresh"));
        settle();
        // The count falls from 2 to 1 once the empty list arrives.
        assertEquals(1, rows.getCount());
    }
}
