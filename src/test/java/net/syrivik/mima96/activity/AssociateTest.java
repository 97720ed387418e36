/*
 * Builds the older relationship screens with Robolectric from the intents their lists send, then
 * checks what they show and what they open. Covered are a saved record, the records filter, the
 * choice of relation kind, paid and unpaid reports, a refused report and the signing of a request.
 * Tests that depend on the member first set the current member through member, and write backend
 * answers with answer before building the screen.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cp.CountReportTest;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The older relationship record, opened from the saved records list: its Decode button opens the teachers. The saved records list's filter.
 * The older paid relationship reports, opened from the report orders: an unpaid order shows the buy picture in place of the paid sections.
 */
public class AssociateTest extends JobTest {

    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSavedRecordsDecodeButtonOpensTheTeachers() throws Exception {
        // as AssociateAdapter opens a saved friendship record
        AssociateActivity record = Robolectric.buildActivity(AssociateActivity.class, new Intent().putExtra("one", "1990-03-15")
                .putExtra("two", "1992-07-01").putExtra("type", "6").putExtra("title", "Friends").putExtra("from", "list")).setup().get();
        // Settles so the record's backend answers have arrived before its button is tapped.
        settle();
        // tap is false when the button has no size or lies off the 360x740 dp screen after
        // scrolling. The started activity must then be the teachers' screen.
        assertTrue(tap(record.findViewById(R.id.counterport_jiema)));
        assertEquals(TeacherTeamActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theSavedRecordsFilterOffersTheKindsOfRelationAndAll() throws Exception {
        AssociateRecordActivity records = Robolectric.buildActivity(AssociateRecordActivity.class).setup().get();
        settle();
        // Tapping the title opens the filter list. The expected text holds one line for each row's
        // shown TextView, the kinds followed by All.
        assertTrue(tap(records.titleText));
        assertEquals("Other\nCouple\nFamily\nColleague\nFriend\nAll\n", texts(records.filterListView));
        // Child 5 is the sixth row, matching the sixth line, All, of the text above.
        assertTrue(tap(records.filterListView.getChildAt(5)));
        settle(); // the list takes a tap once the press has shown
        assertEquals("All", records.titleText.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theColleagueButtonOpensTheColleagueChoice() throws Exception {
        // The current member is set to a VIP with id 42 before the screen is built.
        CountReportTest.member("{\"id\":42,\"isVip\":true}");
        Associate2Activity kinds = Robolectric.buildActivity(Associate2Activity.class).setup().get();
        assertTrue(tap(kinds.findViewById(R.id.colleagueBtn)));
        Intent choose = shadowOf(kinds).getNextStartedActivity();
        assertEquals("3", choose.getStringExtra("type"));
        assertEquals("Colleagues", choose.getStringExtra("title"));
        // the records button says so, and a tap at its centre opens the saved records
        View records = kinds.findViewById(R.id.hecai_record);
        // The records button's container must show exactly this one text, so the label is checked
        // together with the button it belongs to.
        assertEquals("Records\n", texts((View) records.getParent()));
        assertTrue(tap(records));
        assertEquals(AssociateRecordActivity.class.getName(), shadowOf(kinds).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anUnpaidOlderReportShowsTheBuyPictureInsteadOfThePaidSections() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false,\"birthday\":\"1990-03-15\"}");
        // reports[i] is opened with type 6 + i: friendship 6, intimacy 7, workplace 8.
        Class<?>[] reports = {AssociateFriendActivity.class, AssociateIntimacyActivity.class, AssociateJobActivity.class};
        // Each row lists sections that must be shown only when paid, for the report class at the
        // same index.
        int[][] paid = {{R.id.individuality_ll, R.id.associate_pie_chart2, R.id.personality_tv, R.id.getalong_tv1, R.id.mooddegree_tv_r},
                {R.id.left_star_ll, R.id.associate_pie_chart2, R.id.interaction_tv, R.id.personality_modeT_tv, R.id.mooddegree_tv_r},
                {R.id.individuality_ll, R.id.associate_pie_chart2, R.id.personality_tv, R.id.lead_underling_ll2, R.id.right_star_ll}};
        for (int i = 0; i < reports.length; i++) {
            // Each report is built twice: with vip false, buy_bg shows and every paid section is
            // hidden; with vip true, the opposite.
            for (boolean vip : new boolean[]{false, true}) {
                // as ReportOrderAdapter opens an order: vip false for an unpaid order of a free member
                Intent intent = new Intent().putExtra("one", "1990-03-15").putExtra("two", "1992-07-01").putExtra("type", String.valueOf(6 + i))
                        .putExtra("isSave", true).putExtra("vip", vip).putExtra("orderId", "7").putExtra("name1", "Lin").putExtra("name2", "Bo");
                @SuppressWarnings("unchecked")
                Activity report = Robolectric.buildActivity((Class<? extends Activity>) reports[i], intent).setup().get();
                settle();
                assertEquals(!vip, report.findViewById(R.id.buy_bg).isShown());
                if (reports[i] != AssociateFriendActivity.class) { // the intimacy and workplace buy buttons say so in their picture
                    ImageView buy = report.findViewById(R.id.go_buy);
                    assertEquals(!vip, buy.isShown());
                    // The picture is checked by the drawable resource it was created from, not by
                    // its look.
                    assertEquals(R.drawable.report_buy_btn, shadowOf(buy.getDrawable()).getCreatedFromResId());
                }
                for (int id : paid[i]) {
                    // The message names the class and the resource entry, so a failing section can
                    // be identified at once.
                    assertEquals(reports[i].getSimpleName() + " " + report.getResources().getResourceEntryName(id), vip, report.findViewById(id).isShown());
                }
            }
        }
    }

    /** Two people whose key numbers are both 9 have 9 (9 + 9 = 18, 1 + 8) as their combined number. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void twoKeyNumbersOfNineCombineToNine() throws Exception {
        AssociateActivity record = Robolectric.buildActivity(AssociateActivity.class, new Intent().putExtra("one", "1990-09-08")
                .putExtra("two", "1980-09-09").putExtra("type", "6").putExtra("title", "Friends").putExtra("from", "list")).setup().get();
        settle();
        // Both the zxg and the jiehe fields of the record must read 9 for these two birth dates.
        assertEquals("9", ((android.widget.TextView) record.findViewById(R.id.zxg)).getText().toString());
        assertEquals("9", ((android.widget.TextView) record.findViewById(R.id.jiehe)).getText().toString());
    }

    /** The older paid friendship report gives each person's get-along advice in that person's own section. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anOlderFriendshipReportShowsEachPersonsOwnGetAlongAdvice() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":true,\"birthday\":\"1990-03-15\"}");
        // A template for one person's part of the answer, with %s taking that person's getalong
        // list. hf gets one line and hf2 two, so the two sections can be told apart.
        String hf = "{\"relationship\":{\"photo\":\"\"},\"moodStyleIndex\":{\"moodViolence\":3,\"moodDegree\":2,\"moodIneffable\":4},"
                + "\"communicationScore\":5,\"baijiaList\":[{\"name\":\"Saving\",\"score\":3}],\"jiaoyouList\":[{\"name\":\"Trust\",\"score\":4}],"
                + "\"personalityDimension\":[{\"title\":\"Open\",\"score\":2}],\"studyName\":[\"Reading\"],\"studyScore\":[3],\"a\":\"1\",\"x\":\"6\","
                + "\"getalongIntroList\":%s}";
        // The path carries the member id 42 and both birth dates, matching the intent's one and
        // two.
        answer("api.service.example/apiv3/app/a2i/cp/relation/report_friend/42/1990-03-15/1992-07-01", "{\"code\":0,\"data\":{\"hf\":"
                + String.format(hf, "[\"Listen first.\"]") + ",\"hf2\":" + String.format(hf, "[\"Speak plainly.\",\"Laugh.\"]")
                + ",\"mindRate\":60,\"helpRate\":70,\"hudongIntroList\":[\"You help each other.\"],\"personalityIntroList\":[\"Alike.\"],"
                + "\"jiaoyouIntroList\":[\"Few friends.\"],\"communicationIntro\":\"Talk.\",\"studyIntroList\":[\"Study.\"],\"baijiaIntroList\":[\"Save.\"],"
                + "\"moodViolenceIntro\":\"Calm.\",\"moodIneffableIntro\":\"Open.\"}}");
        Intent intent = new Intent().putExtra("one", "1990-03-15").putExtra("two", "1992-07-01").putExtra("type", "6")
                .putExtra("isSave", true).putExtra("vip", true).putExtra("orderId", "7").putExtra("name1", "Lin").putExtra("name2", "Bo");
        AssociateFriendActivity report = Robolectric.buildActivity(AssociateFriendActivity.class, intent).setup().get();
        settle();
        // hf2's two entries appear numbered 1) and 2) in getalong_tv, one line each. hf's single
        // entry goes to getalong_tv1, whose text must start with it and hold exactly one line.
        assertEquals("1)Speak plainly.\n2)Laugh.\n", texts(report.findViewById(R.id.getalong_tv)));
        String first = texts(report.findViewById(R.id.getalong_tv1));
        assertTrue(first, first.startsWith("1)Listen first."));
        assertEquals(first, 1, first.split("\n").length);
    }

    /** A report the backend refuses (a code other than 0) says it could not be loaded instead of loading for ever. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aWorkplaceReportTheBackendRefusesSaysItCouldNotLoad() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false,\"birthday\":\"1990-03-15\"}");
        // Code 1 marks the refusal; the screen must not keep loading when it gets it.
        answer("api.service.example/apiv3/app/a2i/cp/relation/report_workplace/42/1990-03-15/1992-07-01", "{\"code\":1,\"message\":\"Busy\"}");
        // as the choose screen opens it for a member who did not pay
        Intent intent = new Intent().putExtra("vip", false).putExtra("one", "1990-03-15").putExtra("two", "1992-07-01").putExtra("addressbookId1", "")
                .putExtra("addressbookId2", "").putExtra("type", "8").putExtra("isSave", true).putExtra("orderId", "").putExtra("name1", "Lin").putExtra("name2", "Bo");
        AssociateJobSimpleActivity report = Robolectric.buildActivity(AssociateJobSimpleActivity.class, intent).setup().get();
        // await waits up to 10 s for this report's request to be sent, and settle then lets the
        // refusal be handled on the main looper.
        await("/cp/relation/report_workplace/42/1990-03-15/1992-07-01", 1);
        settle();
        // The latest alert dialog must exist, be showing, and carry the load-fail string as its
        // message.
        android.app.AlertDialog failed = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed != null && failed.isShowing());
        assertEquals(report.getString(R.string.mimaku_load_fail), shadowOf(failed).getMessage().toString());
    }

    /** A signed request carries its signature but not the app secret the signature is made from. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSignedRequestCarriesItsSignatureButNotTheAppSecret() throws Exception {
        // Building the record screen is enough to send the signed request. Its query is read from
        // the first sent request whose path matches.
        Robolectric.buildActivity(AssociateActivity.class, new Intent().putExtra("one", "1990-03-15")
                .putExtra("two", "1992-07-01").putExtra("type", "6").putExtra("title", "Friends").putExtra("from", "list")).setup();
        await("/api/v5/associate/mima/", 1);
        java.util.Map<String, String> query = sent("/api/v5/associate/mima/").get(0).queryParams();
        // The query must hold EncryptKey and must lack an APPKEY_SECRET parameter.
        assertTrue(query.containsKey("EncryptKey"));
        assertFalse(query.containsKey("APPKEY_SECRET"));
    }
}
