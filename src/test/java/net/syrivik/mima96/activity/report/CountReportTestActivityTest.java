/*
 * Drives the older count report screen through Robolectric at a fixed 360 by 740 dp size, for a
 * free member and for a paid one. Each test goes through open, which sets the member, queues the
 * backend's report JSON and builds the screen from birthday extras. The tests then check which
 * sections are shown, where the cf words and diagram numbers land, and which screen a tapped more
 * row or badge starts. The famous-people test carries the Intent the report started on into the
 * list screen it opens, with a second queued answer.
 */
package net.syrivik.mima96.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.cp.CountReportTest;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The older full count report (countreport), as the paid report's more button opens it. */
public class CountReportTestActivityTest extends JobTest {

    /** The report as V9CountReportVipActivity's more button opens it, after the backend answered. */
    private static CountReportTestActivity open(boolean paid) throws Exception {
        // paid is spliced straight into the JSON, so true or false becomes the member's isVip
        // value, and the id 42 is the one the report URL below carries.
        CountReportTest.member("{\"id\":42,\"isVip\":" + paid + "}");
        // The URL is built from member 42 and the birthday 1990/5/7 that is also passed as extras
        // below; cf holds the u and v words the third test reads back, and famous_person_list is
        // empty here.
        answer("api.report.example/api/v5/count/get_report_json/42/1990/5/7", "{\"birthday\":\"1990-05-07\",\"code\":\"4\",\"intro\":\"Intro\","
                + "\"keyword\":\"Plan\",\"cf\":{\"a\":\"1\",\"u\":\"Ua\",\"v\":\"Va\"},\"inbornNumber\":[\"1\",\"9\"],\"lackNumber\":[\"2\",\"3\"],"
                + "\"unionmima\":[\"123\",\"456\",\"789\",\"147\",\"258\",\"369\",\"159\",\"357\",\"111\",\"222\",\"333\",\"444\"],"
                + "\"nineyear_number\":\"118\",\"nineyear_keyword\":\"Growth\",\"pb\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\"],"
                + "\"nb\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\"],\"famous_person_list\":{\"result\":[]}}");
        // setup runs the activity through its creation steps, with the same year, month and day as
        // in the URL above, plus control 1.
        CountReportTestActivity report = Robolectric.buildActivity(CountReportTestActivity.class,
                new Intent().putExtra("year", 1990).putExtra("month", 5).putExtra("day", 7).putExtra("control", 1)).setup().get();
        // Views are read only after settle, so each test checks the screen as it stands once
        // settle returns.
        settle();
        return report;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFreeMemberSeesNoneOfThePaidSectionsButKeepsTheirMoreRows() throws Exception {
        CountReportTestActivity report = open(false);
        assertTrue(report.findViewById(R.id.countreport_keyword2_tv).isShown());
        // These six views stand for the paid sections, and each must be hidden for a member whose
        // isVip is false.
        for (int id : new int[] {R.id.countreport_lacknumber_ll, R.id.countreport_unionmima1_btn, R.id.countreport_nineyear_keyword_tv,
                R.id.countreport_photo_imgs, R.id.countreport_diagram_a_tv, R.id.countreport_diagram_img}) {
            // The entry name is the assertion message, so a failure names the view that was still
            // shown.
            assertFalse(report.getResources().getResourceEntryName(id), report.findViewById(id).isShown());
        }
        // the more row stays, scrolled into the report under its title: its handler sends a free member to buy
        assertTrue(tap(report.findViewById(R.id.countreport_nineyear_more)));
        // getNextStartedActivity gives the Intent the tap started, and only its component class is
        // compared.
        assertEquals(BuyOrSubscriptionActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidMemberIsNotOfferedTheYearlyFortuneAndItsDecodeBadgeOpensTheTeachers() throws Exception {
        CountReportTestActivity report = open(true);
        assertTrue(report.findViewById(R.id.countreport_unionmima1_btn).isShown());
        // The paid member gets the union code buttons but not the yearly fortune's more row.
        assertFalse(report.findViewById(R.id.countreport_nianduyunshi_more).isShown());
        // assertTrue needs tap to return true before the started Intent is read.
        assertTrue(tap(report.findViewById(R.id.counterport_jiema)));
        assertEquals(TeacherTeamActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidReportPutsTheUAndVWordsAndTheNinthRightNumberInTheirOwnPlaces() throws Exception {
        CountReportTestActivity report = open(true);
        // Each pair is a u view and a v view, first in the keyword row and then in the diagram,
        // and both must carry cf's u value Ua and v value Va.
        for (int[] ids : new int[][] {{R.id.countreport_keyword_u_tv, R.id.countreport_keyword_v_tv}, {R.id.countreport_diagram_u_tv, R.id.countreport_diagram_v_tv}}) {
            assertEquals("Ua", ((TextView) report.findViewById(ids[0])).getText().toString());
            assertEquals("Va", ((TextView) report.findViewById(ids[1])).getText().toString());
        }
        ViewGroup.MarginLayoutParams eighth = (ViewGroup.MarginLayoutParams) report.findViewById(R.id.countreport_diagram_right8_tv).getLayoutParams();
        ViewGroup.MarginLayoutParams ninth = (ViewGroup.MarginLayoutParams) report.findViewById(R.id.countreport_diagram_right9_tv).getLayoutParams();
        // Equal left margins and a larger top margin put the ninth right number straight below the
        // eighth rather than beside it.
        assertEquals(eighth.leftMargin, ninth.leftMargin);
        assertTrue(ninth.topMargin > eighth.topMargin);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theSameCodesFamousPeopleShowUnderTheirCategoryWhenItComesAsANumber() throws Exception {
        CountReportTestActivity report = open(true);
        // The Intent the more row starts is not launched by the report; it is reused below to
        // build the list screen, and its code extra ends the list URL.
        assertTrue(tap(report.findViewById(R.id.countreport_famousperson_more)));
        Intent more = shadowOf(report).getNextStartedActivity();
        // categorySet lists 3, so the entries come from category3, where the one person has
        // categoryName Writers.
        answer("api.countreport.example/apiv3/app/a2i/cm/famousPerson/samecode_list/0/" + more.getStringExtra("code"),
                "{\"code\":0,\"data\":{\"categorySet\":[3],\"category3\":[{\"id\":1,\"name\":\"Ann\",\"category\":3,\"categoryName\":\"Writers\"}]}}");
        CountReportFamousPersonMoreActivity list = Robolectric.buildActivity(CountReportFamousPersonMoreActivity.class, more).setup().get();
        settle();
        // The header joins categoryName with the count of entries in brackets: one person in
        // Writers gives Writers(1).
        assertEquals("Writers(1)", ((TextView) list.findViewById(R.id.famousperson_category_tv)).getText().toString());
    }
}
