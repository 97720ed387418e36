/*
 * Drives the birth date screen and the free, paid, child and paid child report screens with canned
 * backend replies. pick clicks the date screen's result button and returns the intent it started,
 * and the report tests build their report activity from that intent. The paid state set through
 * member decides which report class the intent names, and the chosen year decides between the
 * adult and child reports. The paid report loads each tab's reply as that tab is opened. The tests
 * therefore settle after each tab tap, and turn the pager before tapping views on it.
 */
package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * C1/C2: a birth date picked on the wheels opens the report of its code; the member's paid state
 * (from the backend's profile answer) picks the VIP or the free screen, the date the adult or the
 * child one.
 */
public class CountReportTest extends JobTest {

    /**
     * Volley's queue outlives a test; a request whose answer the looper never delivered would hold
     * back the next test's request of the same URL, so each test ends with its answers delivered.
     */
    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    /** Settles until a request whose path contains part has been sent (at most about 10 s). */
    static Intent pick(V9CountActivity count) {
        // Clicks look_result and returns the next activity the date screen started. It does not
        // settle, so any request the click sent is still waiting afterwards.
        count.findViewById(R.id.look_result).performClick();
        return shadowOf(count).getNextStartedActivity();
    }

    @Test
    public void aGuestsBirthdayShowsTheFreeReportOfItsCodeAndBuyingItAsksForALogin() {
        V9CountActivity count = Robolectric.buildActivity(V9CountActivity.class).setup().get();
        // The wheels start on a default date, which the intent carries as int year, month and day
        // with is_lunar false.
        Intent next = pick(count);
        assertEquals(V9CountReportNVipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1996, next.getIntExtra("year", 0));
        assertEquals(12, next.getIntExtra("month", 0));
        assertEquals(25, next.getIntExtra("day", 0));
        assertFalse(next.getBooleanExtra("is_lunar", true));

        V9CountReportNVipActivity report = Robolectric.buildActivity(V9CountReportNVipActivity.class, next).setup().get();
        String shown = texts(report.getWindow().getDecorView());
        // The free report shows the date joined with dashes and the code in codeText.
        assertTrue(shown, shown.contains("1996-12-25"));
        assertEquals("8", report.codeText.getText().toString());

        // The report button asks for a name in a dialog whose view is an EditText. Confirming as a
        // guest starts the V9LoginByWxActivity screen instead of a purchase.
        report.findViewById(R.id.report_tv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Lin");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(V9LoginByWxActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidMemberGetsTheVipReportTheBackendWritesForTheDate() throws Exception {
        // The profile reply marks the member paid, so pick yields the VIP report.
        member("{\"id\":42,\"nickname\":\"Lin\",\"isVip\":true}");
        Intent next = pick(Robolectric.buildActivity(V9CountActivity.class).setup().get());
        assertEquals(V9CountReportVipActivity.class.getName(), next.getComponent().getClassName());

        answer("api.report-service.example/apiv3/app/a2i/cp/report/report_personality/42/1996/12/25",
                "{\"code\":0,\"data\":{\"code\":8,\"hf\":{\"c\":\"Eight: the leader\",\"a\":\"Born to lead\","
                        + "\"superpowerName\":[\"drive\",\"focus\",\"care\"],\"superpowerScore\":[9,7,5],"
                        + "\"surface\":[\"Calm outside\"],\"todo\":[\"Rest more\"],\"superpowerIntro\":\"Sees far\"}}}");
        V9CountReportVipActivity report = Robolectric.buildActivity(V9CountReportVipActivity.class, next).setup().get();
        settle();
        // Exactly one personality request is counted, so the screen asks for it only once as it
        // opens.
        assertEquals(1, sent("/cp/report/report_personality/42/1996/12/25").size());
        String shown = texts(report.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Eight: the leader"));
        assertTrue(shown, shown.contains("Calm outside"));
        // the personality tab past the referral QR code is filled too
        assertEquals("Sees far", report.powerIntroText.getText().toString());
        assertNotNull(report.qrCodeImage.getDrawable());

        // on a phone's screen: the career tab and, from the floating menu, the PDF (C5)
        assertTrue(tap(report.findViewById(R.id.linearLayout_zc)));
        settle();
        assertEquals(1, report.viewPager.getCurrentItem());
        assertFalse(sent("/cp/report/report_career/42/1996/12/25").isEmpty());
        // close_pop_iv opens the floating menu; after settling, look_pop_iv in it starts the PDF
        // screen.
        assertTrue(tap(report.findViewById(R.id.close_pop_iv)));
        settle();
        assertTrue(tap(report.findViewById(R.id.look_pop_iv)));
        assertEquals(V9CpPDFWebviewActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the pager's page turn play out, as the frames drawn on a phone's screen do. */
    static void turn(android.app.Activity activity) {
        // One second of looper time lets the page change's timed steps run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.view.View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, since createBitmap throws for a zero width or
        // height. Drawing onto the bitmap gives every view a draw pass, and the final idle runs
        // whatever that pass posted.
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each tab's reply path is this base plus the tab name and the member and date path.
     */
    static final String REPORT = "api.report-service.example/apiv3/app/a2i/cp/report/";

    /** The career tab's answer: check-in styles, talents, abilities, study rows and ways of thinking. */
    static final String CAREER = "{\"code\":0,\"data\":{\"code\":8,\"hf\":{\"dakaIntro\":\"Checks\","
            + "\"dakaList\":[{\"name\":\"Lead\",\"ability\":\"Leads\",\"rate\":60},{\"name\":\"Plan\",\"ability\":\"Plans\",\"rate\":40}],"
            + "\"talentList\":[{\"name\":\"Craft\",\"intro\":\"Makes\",\"direction\":\"Design\"},{\"name\":\"Order\",\"intro\":\"Sorts\",\"direction\":\"Admin\"}],"
            + "\"talentScore\":[3,2],\"talentName\":[\"Craft\",\"Order\"],\"talentColor\":[\"#FC7929\",\"#54C1D8\"],"
            + "\"abilityList\":[{\"name\":\"Speech\",\"intro\":\"Talks well\"}],\"abilityName\":[\"Speech\",\"Math\",\"Art\"],\"abilityScore\":[9,5,7],"
            + "\"studyName\":[\"Reading\",\"Doing\"],\"studyScore\":[4,6],\"studyIntro\":\"Learns by doing\",\"thinkingName\":[\"Linear\",\"Concrete\"],"
            + "\"thinkingScore\":[5,8],\"thinkingList\":[{\"name\":\"Linear\",\"intro\":\"Step by step\"},{\"name\":\"Concrete\",\"intro\":\"Facts\"}]}}}";

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eachTabOfThePaidReportShowsWhatLiesBelowItsChartsAndBarRows() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        // Each tab gets its own reply under REPORT; the year reply lists nine colours and sets
        // liunianCode to 1.
        answer(REPORT + "report_personality/42/1996/12/25", "{\"code\":0,\"data\":{\"code\":8,\"hf\":{\"superpowerName\":[\"drive\",\"focus\"],"
                + "\"superpowerScore\":[9,7],\"personalityDimension\":[{\"title\":\"Brave\",\"title2\":\"Shy\",\"score\":4}],"
                + "\"animalNameList\":[\"Lion\"],\"animalScoreList\":[\"3\"],\"todo\":[\"Rest more\"]}}}");
        answer(REPORT + "report_career/42/1996/12/25", CAREER);
        answer(REPORT + "report_interpersonal/42/1996/12/25", "{\"code\":0,\"data\":{\"code\":8,\"hf\":{\"communicationName\":[\"Direct\"],"
                + "\"communicationScore\":[7],\"communicationType\":\"Direct talker\",\"zhaiRate\":40,\"moodStyleIndex\":{\"moodDegree\":2},"
                + "\"jiaoyouList\":[{\"name\":\"Talk\",\"score\":6,\"starScore\":5,\"leftScore\":4,\"rightScore\":3}],"
                + "\"socialName\":[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\"],\"socialScore\":[1,2,3,4,5,6]}}}");
        answer(REPORT + "report_liunian/42/1996/12/25", "{\"code\":0,\"data\":{\"code\":8,\"hf\":{\"liunianHologram\":{},\"liunianFly\":{},"
                + "\"liunianColor\":[\"#FF0000\",\"#FF8800\",\"#FFFF00\",\"#00FF00\",\"#00FFFF\",\"#0000FF\",\"#8800FF\",\"#FFD700\",\"#FFFFFF\"],"
                + "\"liunianCode\":\"1\",\"liunianRelationList\":[{\"name\":\"Work\",\"rate\":60}],\"liunianRelationIntro\":\"A year of work\"}}}");
        // The member is paid, so pick's intent names the VIP report it is built with.
        V9CountReportVipActivity report = Robolectric.buildActivity(V9CountReportVipActivity.class,
                pick(Robolectric.buildActivity(V9CountActivity.class).setup().get())).setup().get();
        settle();
        // personality: its dimension and animal bars are drawn
        assertTrue(drawn(report.heartLayoutMain.getChildAt(0).findViewById(R.id.score)));
        assertTrue(drawn(report.animalLayout.getChildAt(0).findViewById(R.id.score)));
        // personality: below the dimension bars, the to-do list and the Decode button
        assertTrue(tap(report.needLayout));
        assertTrue(tap(report.interpretButton1));
        assertEquals(net.syrivik.mima96.activity.zx.V9ZxGuideListActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // career: below the thinking chart and the study bars, the abilities' summary
        assertTrue(tap(report.secondTab));
        settle();
        turn(report);
        assertTrue(tap(report.abilityText));
        // relationships: below the communication bars and the social bars, the communication type and its percentage
        assertTrue(tap(report.thirdTab));
        settle();
        turn(report);
        assertTrue(tap(report.communicationTypeText));
        assertTrue(tap(report.homeDecorText));
        // its social bars are drawn, and the four bars of a way of making friends stand side by side
        assertTrue(drawn(report.leftLayout.getChildAt(0).findViewById(R.id.score)));
        assertTrue(drawn(report.rightLayout.getChildAt(0).findViewById(R.id.score)));
        android.view.View friends = report.hdLayout.getChildAt(0);
        // The four bars of a friend row must each be drawn. From the second one on, each must
        // start at or past the right edge of the one before; for i equal to 0 there is nothing
        // before it, so the check passes.
        int[] ids = {R.id.view_zhaijia, R.id.score1, R.id.score2, R.id.score3};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(drawn(friends.findViewById(ids[i])));
            assertTrue(i == 0 || friends.findViewById(ids[i]).getLeft() >= friends.findViewById(ids[i - 1]).getRight());
        }
        // the year: below its colours, what the year means for relations
        assertTrue(tap(report.fourthTab));
        settle();
        turn(report);
        assertTrue(tap(report.relationText));
        assertEquals("A year of work", report.relationText.getText().toString());
        // of the year's colours, only the current year's (code 1, red) is lit
        assertTrue(report.findViewById(R.id.red_view).isShown());
        assertFalse(report.findViewById(R.id.cheng_view).isShown());
    }

    /** The year tab writes each of the year's keywords and its fly chart's west under their own labels. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theYearTabShowsEachKeywordAndTheWestUnderTheirOwnLabels() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        answer(REPORT + "report_personality/42/1996/12/25", "{\"code\":0,\"data\":{\"code\":8,\"hf\":{\"superpowerName\":[\"drive\"],\"superpowerScore\":[9]}}}");
        // liunianHologram holds keywords under u and v and liunianFly holds one under w, and each
        // lands in its own text field.
        answer(REPORT + "report_liunian/42/1996/12/25", "{\"code\":0,\"data\":{\"code\":8,\"hf\":{\"liunianHologram\":{\"u\":\"Patience\",\"v\":\"Courage\"},"
                + "\"liunianFly\":{\"w\":\"Travel\"},\"liunianTimelineIntro\":\"A calm year\","
                + "\"liunianColor\":[\"#FF0000\",\"#FF8800\",\"#FFFF00\",\"#00FF00\",\"#00FFFF\",\"#0000FF\",\"#8800FF\",\"#FFD700\",\"#FFFFFF\"],"
                + "\"liunianCode\":\"1\",\"liunianRelationList\":[{\"name\":\"Work\",\"rate\":60}],\"liunianRelationIntro\":\"A year of work\"}}}");
        V9CountReportVipActivity report = Robolectric.buildActivity(V9CountReportVipActivity.class,
                pick(Robolectric.buildActivity(V9CountActivity.class).setup().get())).setup().get();
        settle();
        // The year tab is opened without turn, and its fields are read as text, not tapped.
        assertTrue(tap(report.fourthTab));
        settle();
        assertEquals("Patience", report.keywordUText.getText().toString());
        assertEquals("Courage", report.keywordVText.getText().toString());
        assertEquals("Travel", report.westText.getText().toString());
        assertEquals("A calm year", report.changeText.getText().toString());
    }

    /** A bar the report sized shows: it has a size and a fill. */
    static boolean drawn(android.view.View bar) {
        // A bar that is visible but laid out with zero width or height, or without a background,
        // fails.
        return bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0 && bar.getBackground() != null;
    }

    @Test
    public void theCareerTabSaysTheTalentsAndWaysOfThinkingInSentences() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        answer(REPORT + "report_personality/42/1996/12/25", "{\"code\":0,\"data\":{\"code\":8,\"hf\":{\"superpowerName\":[\"drive\"],\"superpowerScore\":[9]}}}");
        answer(REPORT + "report_career/42/1996/12/25", CAREER);
        V9CountReportVipActivity report = Robolectric.buildActivity(V9CountReportVipActivity.class,
                pick(Robolectric.buildActivity(V9CountActivity.class).setup().get())).setup().get();
        settle();
        // A performClick on secondTab followed by settle applies the career reply.
        report.secondTab.performClick();
        settle();
        // In the talents sentence each name has a question mark and the names are joined by a
        // full-width comma; the thinking sentence uses the same comma without question marks.
        assertEquals("Your talents: Craft?，Order? (tap a talent to read about it)", report.dakaInfoText.getText().toString());
        assertEquals("Your ways of thinking: Linear，Concrete (tap one to read about it)", report.thinkText.getText().toString());
    }

    @Test
    public void aLunarBirthdayOpensTheReportOfItsSolarDayAndALeapMonthIsTheLeapMonth() {
        V9CountActivity count = Robolectric.buildActivity(V9CountActivity.class).setup().get();
        // On the lunar tab the wheels are read as a lunar date; the intent carries the matching
        // solar date with is_lunar true.
        count.findViewById(R.id.lunarTab).performClick();
        // the 25th of the twelfth month of 1996 fell on 2 February 1997
        Intent next = pick(count);
        assertEquals("1997-2-2", next.getIntExtra("year", 0) + "-" + next.getIntExtra("month", 0) + "-" + next.getIntExtra("day", 0));
        assertTrue(next.getBooleanExtra("is_lunar", false));

        // 2023 had a leap second month (from 22 March): on the wheel it follows the second month
        ((WheelView) count.findViewById(R.id.yearWheel)).setCurrentItem(2023 - 1901);
        ((WheelView) count.findViewById(R.id.monthWheel)).setCurrentItem(2);
        ((WheelView) count.findViewById(R.id.dayWheel)).setCurrentItem(0);
        next = pick(count);
        assertEquals("2023-3-22", next.getIntExtra("year", 0) + "-" + next.getIntExtra("month", 0) + "-" + next.getIntExtra("day", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aChildsBirthdayOpensTheChildReportFreeOrPaidByTheMembersState() throws Exception {
        V9CountActivity count = Robolectric.buildActivity(V9CountActivity.class).setup().get();
        ((WheelView) count.findViewById(R.id.yearWheel)).setCurrentItem(2020 - 1901);
        Intent next = pick(count);
        assertEquals(V9CountReportChildActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2020, next.getIntExtra("year", 0));

        // After the member is marked paid, the same year yields the paid child report.
        member("{\"id\":42,\"isVip\":true}");
        count = Robolectric.buildActivity(V9CountActivity.class).setup().get();
        ((WheelView) count.findViewById(R.id.yearWheel)).setCurrentItem(2020 - 1901);
        next = pick(count);
        assertEquals(V9CountReportChildVipActivity.class.getName(), next.getComponent().getClassName());

        // the paid report's floating buttons: none shows before the menu opens, each says its word in its picture
        V9CountReportChildVipActivity report = Robolectric.buildActivity(V9CountReportChildVipActivity.class, next).setup().get();
        settle();
        ImageView download = report.findViewById(R.id.down_pop_iv);
        ImageView decode = report.findViewById(R.id.jiema_pop_iv);
        ImageView save = report.findViewById(R.id.save_pop_iv);
        // The three floating buttons are hidden until the menu toggle is tapped.
        assertFalse(download.isShown() || decode.isShown() || save.isShown());
        // getCreatedFromResId confirms which drawable resource each button was given.
        assertEquals(R.drawable.report_download_btn, shadowOf(download.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.report_decode_btn, shadowOf(decode.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.report_save_btn, shadowOf(save.getDrawable()).getCreatedFromResId());
        assertTrue(tap(report.findViewById(R.id.close_pop_iv)));
        // 400 ms of looper time lets the menu's opening animation finish before its buttons are
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(tap(download));
        assertEquals(V9CpPDFWebviewActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tap(decode));
        assertEquals(net.syrivik.mima96.activity.zx.V9ZxGuideListActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // Save opens a dialog, which is dismissed so that later taps reach the report.
        assertTrue(tap(save));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ImageView menu = report.findViewById(R.id.close_pop_iv);
        assertTrue(tap(menu)); // shuts the menu: its buttons fade out where they stood
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(tap(menu)); // and opens it again: the faded save button lies under the toggle
        assertNotNull(menu.getDrawable());
        // the report's intro button says so, and a tap at its centre shows what the report holds
        android.view.View about = report.findViewById(R.id.ask_parent);
        assertEquals("About this report\n", texts((android.view.View) about.getParent()));
        assertTrue(tap(about));
        // The intro opens a dialog, checked through ShadowDialog, not ShadowAlertDialog.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFirstReportOfTheDayFinishesTheReportTaskOnce() throws Exception {
        // The member is not paid.
        member("{\"id\":42,\"isVip\":false}");
        V9CountActivity count = Robolectric.buildActivity(V9CountActivity.class).setup().get();
        pick(count);
        // pick does not settle, so the test waits for the first task request before picking again.
        await("/a2i/task/finish", 1);
        pick(count);
        settle();
        // After a second report the count is still one, and the request's form sends type report.
        assertEquals(1, sent("/a2i/task/finish").size());
        assertEquals("report", sent("/a2i/task/finish").get(0).form().get("type"));
    }

    @Test
    public void aMembersChildReportOutsideTheTrialSellsTheFullReportForTheNameGiven() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        // The trial check answers with a non-zero code, so the screen treats the member as outside
        // the trial.
        answer("api.example/apiv3/app/em/newUser/trial/v9/isTrialPeriod", "{\"code\":1,\"message\":\"not in trial\"}");
        // Empty name, addressbook_id and orderId extras go along with the date.
        Intent intent = new Intent().putExtra("year", 2020).putExtra("month", 12).putExtra("day", 25)
                .putExtra("is_lunar", false).putExtra("is_save", true).putExtra("name", "")
                .putExtra("addressbook_id", "").putExtra("orderId", "");
        V9CountReportChildActivity child = Robolectric.buildActivity(V9CountReportChildActivity.class, intent).setup().get();
        settle();
        // The trial check sends member 42 as userId. Because it failed, no report-right request is
        // sent and the trial button stays hidden.
        assertEquals("42", sent("/trial/v9/isTrialPeriod").get(0).queryParams().get("userId"));
        assertTrue(sent("/trial/v9/getTrialReportRight").isEmpty());
        assertFalse(child.trialButton.isShown());

        // The report button opens the name dialog, and its relativeLayout confirms it.
        child.findViewById(R.id.report_tv).performClick();
        child.nameEdit.setText("Mei");
        child.dialogView.findViewById(R.id.relativeLayout).performClick();
        Intent pay = shadowOf(child).getNextStartedActivity();
        assertEquals(PayReportActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen gets product_id 10, the typed name and the birthday joined with
        // dashes.
        assertEquals(10, pay.getIntExtra("product_id", 0));
        assertEquals("Mei", pay.getStringExtra("name"));
        assertEquals("2020-12-25", pay.getStringExtra("birthday"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aMembersChildReportInTheTrialOrdersTheTrialReportFromItsButtonBelowTheReport() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        // All three trial calls answer code 0: the member is in the trial, has the right to a
        // trial report, and the order is created.
        answer("api.example/apiv3/app/em/newUser/trial/v9/isTrialPeriod", "{\"code\":0}");
        answer("api.example/apiv3/app/em/newUser/trial/v9/getTrialReportRight", "{\"code\":0}");
        answer("api.example/apiv3/app/em/newUser/trial/v9/createTrialReportOrder", "{\"code\":0}");
        Intent intent = new Intent().putExtra("year", 2020).putExtra("month", 12).putExtra("day", 25)
                .putExtra("is_lunar", false).putExtra("is_save", true).putExtra("name", "")
                .putExtra("addressbook_id", "").putExtra("orderId", "");
        V9CountReportChildActivity child = Robolectric.buildActivity(V9CountReportChildActivity.class, intent).setup().get();
        settle();
        // its floating menu: decode and save show once the toggle opens it, each reached by a tap
        assertFalse(child.decodePopImage.isShown() || child.savePopImage.isShown());
        assertTrue(tap(child.closePopImage));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(tap(child.decodePopImage));
        assertEquals(net.syrivik.mima96.activity.zx.V9ZxGuideListActivity.class.getName(), shadowOf(child).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tap(child.savePopImage));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(tap(child.closePopImage)); // shut, the menu no longer covers the report
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The trial order's request carries productLabel child, and the paid child report then
        // starts.
        assertTrue(tap(child.trialButton));
        settle();
        assertEquals("child", sent("/trial/v9/createTrialReportOrder").get(0).form().get("productLabel"));
        assertEquals(V9CountReportChildVipActivity.class.getName(), shadowOf(child).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidMemberGetsTheChildReportTheBackendWritesForTheChild() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        // The child reply gives code 3 with a simple name, a map of talent scores and one
        // personality dimension.
        answer("api.app.example/apiv3/app/a2i/cp/report/report_child/42/2020/12/25", "{\"code\":0,\"data\":{\"code\":3,"
                + "\"birthday\":\"2020-12-25\",\"pinyinStr\":\"Mei\",\"hf\":{\"codeSimpleName\":\"Creator\",\"a\":\"Curious\","
                + "\"talent\":{\"yuyan\":7,\"yinyue\":5,\"shuxue\":8,\"chuangyi\":9,\"meixue\":6,\"yundong\":4,\"ziwo\":5},"
                + "\"personalityDimension\":[{\"title\":\"Brave\",\"title2\":\"Shy\",\"score\":4}]}}}");
        Intent intent = new Intent().putExtra("year", 2020).putExtra("month", 12).putExtra("day", 25)
                .putExtra("is_lunar", false).putExtra("is_save", true).putExtra("name", "Mei");
        V9CountReportChildVipActivity report = Robolectric.buildActivity(V9CountReportChildVipActivity.class, intent).setup().get();
        settle();
        // The child's name from the extras is sent as the name query parameter.
        assertEquals("Mei", sent("/cp/report/report_child/42/2020/12/25").get(0).queryParams().get("name"));
        assertTrue(report.scrollView.getChildAt(0).getHeight() > 0); // the report scrolls
        // The whole decor text is searched for the code line, the trait and the dimension's title.
        String shown = texts(report.getWindow().getDecorView());
        assertTrue(shown, shown.contains("3号：Creator"));
        assertTrue(shown, shown.contains("Curious"));
        assertTrue(shown, shown.contains("Brave"));
    }

    /** The dialog that sells a child's full report asks for the child's name. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theChildReportsNameDialogAsksForTheName() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        answer("api.example/apiv3/app/em/newUser/trial/v9/isTrialPeriod", "{\"code\":1,\"message\":\"not in trial\"}");
        Intent intent = new Intent().putExtra("year", 2020).putExtra("month", 12).putExtra("day", 25)
                .putExtra("is_lunar", false).putExtra("is_save", true).putExtra("name", "")
                .putExtra("addressbook_id", "").putExtra("orderId", "");
        V9CountReportChildActivity child = Robolectric.buildActivity(V9CountReportChildActivity.class, intent).setup().get();
        settle();
        child.findViewById(R.id.report_tv).performClick();
        // nameEdit and dialogView are fields of the screen that are read once the report button
        // has opened the dialog.
        assertEquals("Enter the name", String.valueOf(child.nameEdit.getHint()));
        // its close button says Cancel, and a tap at its centre closes the dialog
        android.view.View cancel = child.dialogView.findViewById(R.id.finish);
        assertEquals("Cancel\n", texts((android.view.View) cancel.getParent()));
        assertTrue(tap(cancel));
        // The alertDialog field holds the name dialog, which stops showing after the cancel tap.
        assertFalse(child.alertDialog.isShowing());
    }

    /** Turning the year wheel keeps the chosen day: the 25th of December stays the 25th in another year. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void changingTheYearKeepsTheChosenDay() {
        V9CountActivity count = Robolectric.buildActivity(V9CountActivity.class).setup().get();
        ((WheelView) count.findViewById(R.id.yearWheel)).setCurrentItem(2000 - 1901);
        Intent next = pick(count);
        assertEquals("2000-12-25", next.getIntExtra("year", 0) + "-" + next.getIntExtra("month", 0) + "-" + next.getIntExtra("day", 0));
    }
}
