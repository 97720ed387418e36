/*
 * Drives the famous-person screens under Robolectric: the newer list, filter and detail activities
 * plus the older chooser, list and detail, each built with Robolectric.buildActivity and checked
 * through the views and Intents it produces. Member state comes from CountReportTest.member and
 * backend replies from answer, both set before the activity is built so that its first request
 * finds them. settle lets pending work finish before assertions, and again after every test.
 * PEOPLE, REPORT and ada() all describe one person, Ada, whose birthday supplies the year, month
 * and day segments of the report paths. Most tests pin a 360x740 dp screen so that views get a
 * real size before they are tapped.
 */
package net.syrivik.mima96.activity.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.FamousPersonDetailActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.report.CountReportDiagramMoreActivity;
import net.syrivik.mima96.activity.report.V9CountReportDiagramMoreActivity;
import net.syrivik.mima96.activity.report.V9CountReportInbornNumberMoreActivity;
import net.syrivik.mima96.activity.cp.CountReportTest;
import net.syrivik.mima96.domain.FamousPerson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * C14: famous people with a code: the backend's list, searched by name; a paid member opens a
 * person's detail, anyone else is offered the membership.
 */
public class FamousPersonTest extends JobTest {

    /**
     * One-row reply for the list request: code 0, with data.list holding Ada (id 3). Her g0 value
     * "8" is what the list row shows after her name in the assertion below.
     */
    private static final String PEOPLE = "{\"code\":0,\"data\":{\"list\":[{\"id\":3,\"name\":\"Ada\",\"g0\":\"8\",\"birthday\":\"1815-12-10\"}]}}";

    /** The report of the person's birthday the detail asks for (get_report_json). */
    private static final String REPORT = "{\"birthday\":\"1815-12-10\",\"code\":\"8\",\"intro\":\"Intro\",\"keyword\":\"Lead、Plan\","
            + "\"cf\":{\"a\":\"1\",\"x\":\"6\"},\"inbornNumber\":[\"1\",\"5\",\"8\"],\"lackNumber\":[\"2\",\"3\",\"4\",\"6\",\"7\",\"9\"],"
            + "\"unionmima\":[\"123\",\"456\",\"789\",\"147\",\"258\",\"369\",\"159\",\"357\",\"111\",\"222\",\"333\",\"444\"],"
            + "\"nineyear_number\":\"118\",\"nineyear_keyword\":\"Growth\","
            + "\"pb\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\"],\"nb\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\"]}";

    /** Ada as the list puts her in the detail's Intent. */
    private static Intent ada() throws Exception {
        // Parses the same JSON as the PEOPLE row into a FamousPerson with Jackson and puts it
        // under the "famous" key, the key the list itself uses when it opens the detail. The
        // birthday becomes the year/month/day segments of the report paths that the detail tests
        // answer.
        return new Intent().putExtra("famous", new com.fasterxml.jackson.databind.ObjectMapper().readValue(
                "{\"id\":3,\"name\":\"Ada\",\"g0\":\"8\",\"birthday\":\"1815-12-10\"}", FamousPerson.class));
    }

    /**
     * Drains pending work with settle after each test, so work that one test leaves queued is
     * delivered before the next test starts.
     */
    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    /**
     * The confirm control is an ImageButton, so its word is something drawn rather than a text
     * property. NATIVE graphics is requested so that showsAWord has real drawing to inspect. The
     * tap must then start V9FamousPersonListActivity.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFiltersConfirmButtonShowsItsWordAndOpensTheFilteredList() throws Exception {
        V9FamousPersonFilterActivity filter = Robolectric.buildActivity(V9FamousPersonFilterActivity.class).setup().get();
        android.widget.ImageButton confirm = filter.findViewById(R.id.suanyixia_btn);
        assertTrue(showsAWord(confirm));
        assertTrue(tap(confirm));
        assertEquals(V9FamousPersonListActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
    }

    /** Confirming the filter closes the list it was opened from, so only the filtered list stays. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void confirmingTheFilterClosesTheListItWasOpenedFrom() throws Exception {
        // The list is built first and left running; the filter is built second. Tapping the
        // filter's confirm must mark that earlier list instance as finishing, not only start a new
        // list.
        V9FamousPersonListActivity list = Robolectric.buildActivity(V9FamousPersonListActivity.class).setup().get();
        V9FamousPersonFilterActivity filter = Robolectric.buildActivity(V9FamousPersonFilterActivity.class).setup().get();
        assertTrue(tap(filter.findViewById(R.id.suanyixia_btn)));
        assertTrue(list.isFinishing());
    }

    /** The consultant list's filter (V9ZxGuideListActivity) opens the older chooser, whose OK showed a blank square. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOlderChoosersOkButtonShowsItsWordAndOpensTheChosenList() throws Exception {
        // The older chooser uses the same confirm id as the newer filter. Left at its defaults,
        // its OK must start FamousPersonActivity with "number" set to "0".
        net.syrivik.mima96.activity.ChooseFamousPersonActivity choose = Robolectric.buildActivity(net.syrivik.mima96.activity.ChooseFamousPersonActivity.class).setup().get();
        android.widget.ImageButton ok = choose.findViewById(R.id.suanyixia_btn);
        assertTrue(showsAWord(ok));
        assertTrue(tap(ok));
        Intent list = shadowOf(choose).getNextStartedActivity();
        assertEquals(net.syrivik.mima96.activity.FamousPersonActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("0", list.getStringExtra("number"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidMemberFindsAFamousPersonByNameAndOpensTheirCode() throws Exception {
        // Signs in member 42 with isVip true. The value 42 is also the path segment that every
        // answered URL in this file carries.
        CountReportTest.member("{\"id\":42,\"isVip\":true}");
        answer("api.service.example/apiv3/app/a2i/cm/famousPerson/list/42/1/0/0", PEOPLE);
        V9FamousPersonListActivity list = Robolectric.buildActivity(V9FamousPersonListActivity.class).setup().get();
        settle();
        RecyclerView rows = list.findViewById(R.id.famous_person_recycler_view);
        // texts gathers the text of all rows. It is used as the assertion message, so a failure
        // prints what the list actually showed.
        String shown = texts(rows);
        assertTrue(shown, shown.contains("Ada"));
        assertTrue(shown, shown.contains("8号人"));

        // Typing in the search box causes a second request to the same list path. Index 1 of the
        // recorded requests is that second call; its path is unchanged and its "name" query
        // parameter carries the typed "Ad".
        assertEquals("Search by name", String.valueOf(((EditText) list.findViewById(R.id.search)).getHint()));
        ((EditText) list.findViewById(R.id.search)).setText("Ad");
        settle();
        assertEquals("Ad", sent("/cm/famousPerson/list/42/1/0/0").get(1).queryParams().get("name"));
        // the filter button says so, and a tap at its centre opens the filter
        android.view.View filter = list.findViewById(R.id.filter_btn);
        assertEquals("Filter\n", texts((android.view.View) filter.getParent()));
        assertTrue(tap(filter));
        assertEquals(V9FamousPersonFilterActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // As a paid member, clicking the first row starts V9FamousPersonDetailActivity. The row's
        // FamousPerson travels as the serializable "famous" extra, and its name is read back from
        // it.
        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(V9FamousPersonDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Ada", ((FamousPerson) detail.getSerializableExtra("famous")).getName());
    }

    @Test
    public void aMemberWhoDidNotPayIsOfferedTheMembershipInsteadOfTheDetail() throws Exception {
        // With isVip false, the same row click starts no activity, so getNextStartedActivity
        // returns null. Instead, the most recent dialog, the membership offer, must be showing.
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        answer("api.service.example/apiv3/app/a2i/cm/famousPerson/list/42/1/0/0", PEOPLE);
        V9FamousPersonListActivity list = Robolectric.buildActivity(V9FamousPersonListActivity.class).setup().get();
        settle();
        ((RecyclerView) list.findViewById(R.id.famous_person_recycler_view)).getChildAt(0).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidMemberReachesEveryMissingNumberOfThePerson() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":true}");
        // before the backend has the report, the detail says it could not load it
        V9FamousPersonDetailActivity failed = Robolectric.buildActivity(V9FamousPersonDetailActivity.class, ada()).setup().get();
        settle();
        // errorText is read directly as a field of the activity. isShown also needs every parent
        // to be visible, so the whole error area must be on screen.
        assertTrue(failed.errorText.isShown());
        assertEquals("Load failed", failed.errorText.getText().toString());
        // After the report reply is answered, a second detail built with the same Intent loads it.
        // Because the member is paid, the first union code button and the nine-year keyword become
        // visible.
        answer("api.numberreport.example/api/v5/count/get_report_json/42/1815/12/10", REPORT);
        V9FamousPersonDetailActivity detail = Robolectric.buildActivity(V9FamousPersonDetailActivity.class, ada()).setup().get();
        settle();
        assertTrue(detail.findViewById(R.id.countreport_unionmima1_btn).isShown());
        assertTrue(detail.findViewById(R.id.countreport_nineyear_keyword_tv).isShown());
        assertTrue(tap(detail.findViewById(R.id.countreport_inbornnumber_more)));
        Intent more = shadowOf(detail).getNextStartedActivity();
        assertEquals(V9CountReportInbornNumberMoreActivity.class.getName(), more.getComponent().getClassName());
        V9CountReportInbornNumberMoreActivity numbers = Robolectric.buildActivity(V9CountReportInbornNumberMoreActivity.class, more).setup().get();
        ViewGroup lack = numbers.findViewById(R.id.countreport_lacknumber_more_ll);
        // The started Intent alone rebuilds the inborn-number screen. REPORT's lackNumber has six
        // entries (2, 3, 4, 6, 7, 9), so child 5 of the lack row is the last one, "9", and it must
        // accept a tap.
        assertEquals("9", ((android.widget.TextView) lack.getChildAt(5)).getText().toString());
        assertTrue(tap(lack.getChildAt(5)));
        // the diagram: its one family code shows, and no blank second code button beside it
        assertTrue(tap(detail.findViewById(R.id.countreport_diagram_more)));
        // The diagram screen is built from the Intent that the diagram tap started on the detail,
        // so it receives the report as the detail passes it.
        V9CountReportDiagramMoreActivity diagram = Robolectric.buildActivity(V9CountReportDiagramMoreActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(diagram.familyCode1Button.isShown());
        assertFalse(diagram.familyCode2Button.isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderDetailOpensAndItsDiagramRowOpensTheDiagram() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":true}");
        // The older detail asks a different host for the same report path. Answering that host
        // lets FamousPersonDetailActivity load REPORT for member 42.
        answer("api.service.example/api/v5/count/get_report_json/42/1815/12/10", REPORT);
        FamousPersonDetailActivity detail = Robolectric.buildActivity(FamousPersonDetailActivity.class, ada()).setup().get();
        settle();
        // Ada's name must appear somewhere in the whole window's view tree, not in one particular
        // view.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Ada"));
        assertTrue(tap(detail.findViewById(R.id.countreport_diagram_more)));
        assertEquals(CountReportDiagramMoreActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFreeMemberSeesNoneOfThePaidSectionsButTheirMoreRowsOfferTheMembership() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        // Both hosts are answered, so the V9 detail and the older detail, built side by side and
        // settled once, each receive the report.
        answer("api.numberreport.example/api/v5/count/get_report_json/42/1815/12/10", REPORT);
        answer("api.service.example/api/v5/count/get_report_json/42/1815/12/10", REPORT);
        android.app.Activity v9 = Robolectric.buildActivity(V9FamousPersonDetailActivity.class, ada()).setup().get();
        android.app.Activity older = Robolectric.buildActivity(FamousPersonDetailActivity.class, ada()).setup().get();
        settle();
        for (android.app.Activity detail : new android.app.Activity[] {v9, older}) {
            for (int id : new int[] {R.id.countreport_lacknumber_ll, R.id.countreport_unionmima1_btn, R.id.countreport_nineyear_keyword_tv,
                    R.id.countreport_photo_imgs, R.id.countreport_diagram_a_tv, R.id.countreport_diagram_img, R.id.countreport_diagram_left1_tv}) {
                // Each id is a paid section: lack numbers, the first union code, the nine-year
                // keyword, photos and the diagram parts. None may be shown to a free member in
                // either detail, and the failure message names the resource entry.
                assertFalse(detail.getResources().getResourceEntryName(id), detail.findViewById(id).isShown());
            }
            // The nine-year "more" row still responds to a free member. The loop picks the
            // expected screen by comparing the detail with v9 by reference: V9BuyVipActivity for
            // the newer detail, BuyOrSubscriptionActivity for the older one.
            assertTrue(tap(detail.findViewById(R.id.countreport_nineyear_more)));
            assertEquals((detail == v9 ? V9BuyVipActivity.class : BuyOrSubscriptionActivity.class).getName(),
                    shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The filter's number wheel lists the numbers the list is filtered by ("number" 1..9). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theFiltersNumberWheelNamesEachNumber() throws Exception {
        V9FamousPersonFilterActivity filter = Robolectric.buildActivity(V9FamousPersonFilterActivity.class).setup().get();
        // The number wheel belongs to the lunar tab. The item at index 8 is then requested
        // straight from the wheel's adapter, without waiting for the wheel to lay it out.
        assertTrue(tap(filter.lunarTab));
        android.view.View item = filter.famousWheel.getViewAdapter().getItem(8, null, filter.famousWheel);
        // The item view may wrap its label in containers. The loop treats every non-TextView level
        // as a ViewGroup and follows its first child down to the label, which must read "Number
        // 8".
        while (!(item instanceof android.widget.TextView)) {
            item = ((ViewGroup) item).getChildAt(0);
        }
        assertEquals("Number 8", ((android.widget.TextView) item).getText().toString());
    }

    /** The legacy famous-person list's search box says it searches by name. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLegacyListsSearchBoxSearchesByName() throws Exception {
        net.syrivik.mima96.activity.FamousPersonActivity list = Robolectric.buildActivity(net.syrivik.mima96.activity.FamousPersonActivity.class).setup().get();
        // settle runs first so the legacy list's startup work is done before searchEdit, read as a
        // field, is checked.
        settle();
        assertEquals("Search by name", String.valueOf(list.searchEdit.getHint()));
    }

    /** After a number is chosen, switching back to the categories sends "all", the category the wheel then highlights. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderChooserSendsAllWhenTheCategoriesComeBackAfterTheLastNumber() throws Exception {
        net.syrivik.mima96.activity.ChooseFamousPersonActivity choose = Robolectric.buildActivity(net.syrivik.mima96.activity.ChooseFamousPersonActivity.class).setup().get();
        assertTrue(tap(choose.lunarTab));
        // The lunar tab shows the numbers, and item 9 is the last one. Switching back to the solar
        // tab returns to the categories, and confirming must then send "0" for both category and
        // number. The number picked earlier is not carried over.
        choose.wheel.setCurrentItem(9); // the last number
        assertTrue(tap(choose.solarTab));
        assertTrue(tap(choose.findViewById(R.id.suanyixia_btn)));
        Intent list = shadowOf(choose).getNextStartedActivity();
        assertEquals("0", list.getStringExtra("category"));
        assertEquals("0", list.getStringExtra("number"));
    }
}
