/*
 * Covers the two-person relationship reports. The tests reach the relation index, the choose
 * screen that gathers two names and two birthdays, the simple and paid friendship reports, the
 * intimacy, job and parent-child reports, and the address book picker. Reports are opened with the
 * extras a choose screen or report list would send: vip, the two birthdays, the two address book
 * ids, type, isSave, orderId and both names. Backend replies are registered by path before an
 * activity is built. settle runs after setup so the replies reach the views before bars, captions
 * and visibility are asserted.
 */
package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * C3: a relationship report for two people: the relation index shows how many took each test;
 * two names and two birthdays open the friendship report, the simple one for a member who did not
 * pay, which asks the backend for the pair's report.
 */
public class RelationReportTest extends JobTest {

    /**
     * Runs after every test, so report requests left queued finish before the next test sets up.
     */
    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    /** Picks a solar birthday for one of the two people through the calendar. */
    static void birthday(V9AssociateChooseActivity choose, int button, String number, String date) {
        // A birthday button opens a choice dialog. Item 1 leads to the calendar, while item 0,
        // used in the address book test, opens the address book picker.
        choose.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The calendar request names which person it is for in its number extra, here either one
        // or two.
        ShadowActivity.IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(number, asked.intent.getStringExtra("number"));
        // The calendar is not run. Its result is delivered by hand with code 6 and a solar date
        // placed in both the birthday and solarBirthday extras.
        shadowOf(choose).receiveResult(asked.intent, 6, new Intent().putExtra("isLunar", false)
                .putExtra("birthday", date).putExtra("solarBirthday", date).putExtra("number", number));
    }

    /** The shown words just above bar in its column, which name what it measures. */
    static String caption(View bar) {
        // The caption is taken as the sibling just before the bar in the bar's own parent.
        android.view.ViewGroup column = (android.view.ViewGroup) bar.getParent();
        View above = column.getChildAt(column.indexOfChild(bar) - 1);
        // Gives an empty string unless that sibling is a TextView that is shown and has height, so
        // a hidden or unlaid caption fails the comparison. For a bar that is first in its column,
        // getChildAt(-1) is null, which also gives an empty string.
        return above instanceof TextView && above.isShown() && above.getHeight() > 0 ? ((TextView) above).getText().toString() : "";
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void twoPeoplesBirthdaysOpenTheFriendshipReportTheBackendWritesForThem() throws Exception {
        // A non-VIP member, so a submit from the choose screen leads to the simple friendship
        // report.
        CountReportTest.member("{\"id\":42,\"isVip\":false,\"birthday\":\"1990-03-15\"}");
        answer("api.app.example/apiv3/app/a2i/cp/relation/index/42",
                "{\"code\":0,\"data\":{\"friend_count\":\"120\",\"family_count\":\"80\",\"workplace_count\":\"60\",\"qinzi_count\":\"40\"}}");
        V9CpRelationIndexActivity index = Robolectric.buildActivity(V9CpRelationIndexActivity.class).setup().get();
        // Waits for one index request before settling. The index text must then include the
        // friend_count of 120 from the reply.
        await("/cp/relation/index/42", 1);
        settle();
        assertTrue(texts(index.getWindow().getDecorView()).contains("已有120人测试过"));
        // the report orders button says so, and a tap at its centre opens them
        View orders = index.findViewById(R.id.list);
        assertEquals("Report history\n", texts((View) orders.getParent()));
        assertTrue(tap(orders));
        // The report history button opens the order list, with type cp.
        Intent list = shadowOf(index).getNextStartedActivity();
        assertEquals(net.syrivik.mima96.activity.order.V9MyOrderActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("cp", list.getStringExtra("type"));

        // report_tv1 leads to the choose screen with type "6", which the later reports also use
        // for friendship.
        index.findViewById(R.id.report_tv1).performClick();
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals("6", next.getStringExtra("type"));
        V9AssociateChooseActivity choose = Robolectric.buildActivity(V9AssociateChooseActivity.class, next).setup().get();
        assertEquals("First person's name", String.valueOf(((EditText) choose.findViewById(R.id.name1)).getHint()));
        assertEquals("Second person's name", String.valueOf(((EditText) choose.findViewById(R.id.name2)).getHint()));
        // With only the first birthday set, submit must show the toast asking for the second
        // birthday.
        birthday(choose, R.id.lunmaadd1, "one", "1990-03-15");
        choose.findViewById(R.id.submit_btn).performClick();
        assertEquals(choose.getString(R.string.associate_2_birthday), ShadowToast.getTextOfLatestToast());

        // With both birthdays and both names filled, the non-VIP submit starts the simple report
        // with the two dates as the one and two extras.
        birthday(choose, R.id.lunmaadd2, "two", "1992-07-01");
        ((EditText) choose.findViewById(R.id.name1)).setText("Lin");
        ((EditText) choose.findViewById(R.id.name2)).setText("Bo");
        choose.findViewById(R.id.submit_btn).performClick();
        Intent report = shadowOf(choose).getNextStartedActivity();
        assertEquals(V9AssociateFriendSimpleActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("1990-03-15", report.getStringExtra("one"));
        assertEquals("1992-07-01", report.getStringExtra("two"));

        // The reply's path holds the member id and both dates. It is registered before the simple
        // report is built, so its setup request finds it.
        answer("api.app.example/apiv3/app/a2i/cp/relation/report_friend/42/1990-03-15/1992-07-01", "{\"code\":0,\"data\":{"
                + "\"hf\":{\"relationship\":{\"photo\":\"\"}},\"hf2\":{\"relationship\":{\"photo\":\"\"}},"
                + "\"mindRate\":60,\"helpRate\":70,\"hudongIntroList\":[\"You help each other.\"]}}");
        V9AssociateFriendSimpleActivity friends = Robolectric.buildActivity(V9AssociateFriendSimpleActivity.class, report).setup().get();
        settle();
        // The second person's name travels as the name2 query parameter of the report request.
        assertEquals("Bo", sent("/a2i/cp/relation/report_friend/42/1990-03-15/1992-07-01").get(0).queryParams().get("name2"));
        // the rate bars show the backend's rates, with no empty chart among them
        assertEquals(70, ((ProgressBar) friends.findViewById(R.id.helpRate)).getProgress());
        assertEquals(60, ((ProgressBar) friends.findViewById(R.id.mindRate)).getProgress());
        // associate_pie_chart2 must stay hidden when the reply carries only the two rates.
        assertFalse(friends.findViewById(R.id.associate_pie_chart2).isShown());
        assertEquals("Mutual help", caption(friends.findViewById(R.id.helpRate)));
        assertEquals("Meeting of minds", caption(friends.findViewById(R.id.mindRate)));
        // At 360x740 the report scrolls to its buy buttons.
        assertTrue(tap(friends.findViewById(R.id.buy_report_7)));
        // The buy button reached in the scrolled report starts the purchase screen with product id
        // 6.
        Intent pay = shadowOf(friends).getNextStartedActivity();
        assertEquals(net.syrivik.mima96.activity.PayReportActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(6, pay.getIntExtra("product_id", 0));

        // The floating menu: its buttons show only once its toggle opens it, then each is reached by a tap.
        View decode = friends.findViewById(R.id.jiema_pop_iv);
        View share = friends.findViewById(R.id.share_pop_iv);
        View save = friends.findViewById(R.id.save_pop_iv);
        // All three menu buttons start hidden, and close_pop_iv is the toggle that opens the menu.
        assertFalse(decode.isShown() || share.isShown() || save.isShown());
        assertTrue(tap(friends.findViewById(R.id.close_pop_iv)));
        // Advancing the main looper by 400 ms lets delayed work from the toggle run before the
        // menu buttons are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(tap(decode));
        assertEquals(net.syrivik.mima96.activity.zx.V9ZxGuideListActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tap(share));
        assertEquals(net.syrivik.mima96.activity.ShareDialogActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
        // Save posts an order, and the first person's name must be the name field of that order
        // form.
        assertTrue(tap(save));
        settle();
        assertEquals("Lin", sent("/cp/order/v11/add").get(0).form().get("name"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPaidFriendshipReportShowsBothPeoplesPicturesLarge() throws Exception {
        // A VIP member, so the full friendship screen is opened directly with vip true.
        CountReportTest.member("{\"id\":42,\"isVip\":true,\"birthday\":\"1990-03-15\"}");
        // One hf object is used for both people. Its moodViolence 3 and moodIneffable 4 are the
        // values the mood bars must show.
        String hf = "{\"relationship\":{\"photo\":\"\"},\"moodStyleIndex\":{\"moodViolence\":3,\"moodDegree\":2,\"moodIneffable\":4},"
                + "\"communicationScore\":5,\"baijiaList\":[{\"name\":\"Saving\",\"score\":3}],\"jiaoyouList\":[{\"name\":\"Trust\",\"score\":4}],"
                + "\"personalityDimension\":[{\"title\":\"Open\",\"score\":2}],\"getalongIntroList\":[\"Listen first.\"],"
                + "\"studyName\":[\"Reading\"],\"studyScore\":[3],\"a\":\"1\",\"x\":\"6\"}";
        answer("api.app.example/apiv3/app/a2i/cp/relation/report_friend/42/1990-03-15/1992-07-01", "{\"code\":0,\"data\":{\"hf\":" + hf + ",\"hf2\":" + hf
                + ",\"mindRate\":60,\"helpRate\":70,\"hudongIntroList\":[\"You help each other.\"],\"personalityIntroList\":[\"Alike.\"],"
                + "\"jiaoyouIntroList\":[\"Few friends.\"],\"communicationIntro\":\"Talk.\",\"studyIntroList\":[\"Study.\"],\"baijiaIntroList\":[\"Save.\"],"
                + "\"moodViolenceIntro\":\"Calm.\",\"moodIneffableIntro\":\"Open.\"}}");
        // as the choose screen opens it for a paying member
        Intent intent = new Intent().putExtra("vip", true).putExtra("one", "1990-03-15").putExtra("two", "1992-07-01").putExtra("addressbookId1", "")
                .putExtra("addressbookId2", "").putExtra("type", "6").putExtra("isSave", true).putExtra("orderId", "").putExtra("name1", "Lin").putExtra("name2", "Bo");
        // isSave is true and orderId is empty, the way a choose screen opens a new report for a
        // paying member.
        V9AssociateFriendActivity report = Robolectric.buildActivity(V9AssociateFriendActivity.class, intent).setup().get();
        settle();
        // the rate bars show the backend's rates and the two people's mood levels
        assertEquals(70, ((ProgressBar) report.findViewById(R.id.helpRate)).getProgress());
        assertEquals(60, ((ProgressBar) report.findViewById(R.id.mindRate)).getProgress());
        // Both people share the same hf, so the left violence bar shows 3 and the right ineffable
        // bar shows 4 from that one object.
        assertEquals(3, ((ProgressBar) report.findViewById(R.id.violence_progb_l)).getProgress());
        assertEquals(4, ((ProgressBar) report.findViewById(R.id.moodineffable_progb_r)).getProgress());
        // each bar is named by the words above it, a pair's bars by whose they are
        int[] bars = {R.id.helpRate, R.id.mindRate, R.id.violence_progb_l, R.id.violence_progb_r, R.id.moodineffable_progb_l, R.id.moodineffable_progb_r};
        String[] captions = {"Mutual help", "Meeting of minds", "Temper, first person", "Temper, second person",
                "Unspoken feelings, first person", "Unspoken feelings, second person"};
        for (int i = 0; i < bars.length; i++) {
            assertEquals(captions[i], caption(report.findViewById(bars[i])));
        }
        // the two people's pictures, which View large captures, have their height
        assertTrue(report.findViewById(R.id.linearLayout_bigImg3).getHeight() > 0);
        assertTrue(report.findViewById(R.id.linearLayout_bigImg4).getHeight() > 0);
        assertTrue(tap(report.findViewById(R.id.look_big_tv)));
        assertEquals(nineimage.ImagePagerActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOtherPaidReportsHoldBothPeoplesPicturesWhereViewLargeCapturesThem() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":true,\"birthday\":\"1990-03-15\"}");
        // Older and V9 report screens are mixed in one list. types[i] is the type extra given to
        // reports[i].
        Class<?>[] reports = {V9AssociateJobActivity.class, V9AssociateQinmiActivity.class, V9CountReportQinziVipActivity.class,
                net.syrivik.mima96.activity.report.CountReportQinziVipActivity.class, net.syrivik.mima96.activity.AssociateFriendActivity.class,
                net.syrivik.mima96.activity.AssociateIntimacyActivity.class, net.syrivik.mima96.activity.AssociateJobActivity.class};
        String[] types = {"8", "7", "9", "9", "6", "7", "8"};
        for (int i = 0; i < reports.length; i++) {
            // as the choose screens open them for a paying member
            Intent intent = new Intent().putExtra("vip", true).putExtra("one", "1990-03-15").putExtra("two", "1992-07-01").putExtra("addressbookId1", "").putExtra("addressbookId2", "").putExtra("type", types[i])
                    .putExtra("isSave", true).putExtra("orderId", "").putExtra("name1", "Lin").putExtra("name2", "Bo");
            // The cast is unchecked because the array holds Class<?>, but every entry is an
            // Activity subclass.
            @SuppressWarnings("unchecked")
            android.app.Activity report = Robolectric.buildActivity((Class<? extends android.app.Activity>) reports[i], intent).setup().get();
            // No backend reply is registered in this test, so only the height of the picture
            // containers is checked.
            settle();
            assertTrue(reports[i].getSimpleName(), report.findViewById(R.id.linearLayout_bigImg3).getHeight() > 0);
            assertTrue(reports[i].getSimpleName(), report.findViewById(R.id.linearLayout_bigImg4).getHeight() > 0);
        }
    }
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidReportShowsItsMembersPartOnlyWhereTheReportIsPaidFor() throws Exception {
        // The member is non-VIP, so whether the report is paid comes only from the vip extra.
        CountReportTest.member("{\"id\":42,\"isVip\":false,\"birthday\":\"1990-03-15\"}");
        Class<?>[] reports = {V9AssociateFriendActivity.class, V9AssociateQinmiActivity.class, V9AssociateJobActivity.class};
        String[] types = {"6", "7", "8"};
        int[] membersPart = {R.id.personality_tv, R.id.understand_other_l, R.id.energy_tv};
        for (int i = 0; i < reports.length; i++) {
            // Each report is opened once unpaid and once paid. Unpaid shows buy_bg and go_buy and
            // hides the member's part, and paid is the reverse.
            for (boolean paid : new boolean[] {false, true}) {
                // as the report list opens a saved report: vip is false for an unpaid order
                Intent intent = new Intent().putExtra("vip", paid).putExtra("one", "1990-03-15").putExtra("two", "1992-07-01").putExtra("addressbookId1", "").putExtra("addressbookId2", "")
                        .putExtra("type", types[i]).putExtra("isSave", false).putExtra("orderId", "7").putExtra("name1", "Lin").putExtra("name2", "Bo");
                @SuppressWarnings("unchecked")
                android.app.Activity report = Robolectric.buildActivity((Class<? extends android.app.Activity>) reports[i], intent).setup().get();
                settle();
                String what = reports[i].getSimpleName() + (paid ? " paid" : " unpaid");
                assertEquals(what, !paid, report.findViewById(R.id.buy_bg).isShown());
                assertEquals(what, paid, report.findViewById(membersPart[i]).isShown());
                // the buy button, shown with the buy picture, says so in its own picture
                ImageView buy = report.findViewById(R.id.go_buy);
                assertEquals(what, !paid, buy.isShown());
                // Whether it is shown or not, go_buy's drawable must have been created from
                // report_buy_btn.
                assertEquals(what, R.drawable.report_buy_btn, shadowOf(buy.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidIntimacyReportsBarsShowBothPeoplesRates() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":true,\"birthday\":\"1990-03-15\"}");
        // A template with three slots: loveCareerRate, moodViolence and moodIneffable for one
        // person.
        String hf = "{\"loveCareerRate\":%d,\"moodStyleIndex\":{\"moodViolence\":%d,\"moodDegree\":2,\"moodIneffable\":%d}}";
        // The first person gets 40, 3 and 5 and the second gets 55, 6 and 2, so a left bar showing
        // the right person's value would fail. The reply sits under the report_family path.
        answer("api.reportapp.example/apiv3/app/a2i/cp/relation/report_family/42/1990-03-15/1992-07-01",
                "{\"code\":0,\"data\":{\"hf\":" + String.format(hf, 40, 3, 5) + ",\"hf2\":" + String.format(hf, 55, 6, 2) + "}}");
        Intent intent = new Intent().putExtra("vip", true).putExtra("one", "1990-03-15").putExtra("two", "1992-07-01").putExtra("addressbookId1", "").putExtra("addressbookId2", "")
                .putExtra("type", "7").putExtra("isSave", false).putExtra("orderId", "7").putExtra("name1", "Lin").putExtra("name2", "Bo");
        V9AssociateQinmiActivity report = Robolectric.buildActivity(V9AssociateQinmiActivity.class, intent).setup().get();
        settle();
        int[] bars = {R.id.cause_left, R.id.cause_right, R.id.violence_progb_l, R.id.violence_progb_r, R.id.moodineffable_progb_l, R.id.moodineffable_progb_r};
        // rates[i] is expected on bars[i]. The cause bars carry loveCareerRate, the violence bars
        // moodViolence and the moodineffable bars moodIneffable, with left from hf and right from
        // hf2.
        int[] rates = {40, 55, 3, 6, 5, 2};
        String[] captions = {"Career focus, first person", "Career focus, second person", "Temper, first person", "Temper, second person",
                "Unspoken feelings, first person", "Unspoken feelings, second person"};
        for (int i = 0; i < bars.length; i++) {
            // The bar's resource entry name is the failure message, so a mismatch names the bar.
            assertEquals(report.getResources().getResourceEntryName(bars[i]), rates[i], ((ProgressBar) report.findViewById(bars[i])).getProgress());
            assertEquals(captions[i], caption(report.findViewById(bars[i])));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theAddressBookPickerListsAContactWhoseBirthdayIsNotKnown() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false,\"birthday\":\"1990-03-15\"}");
        // The second contact has no birthday, year, month or day fields, and the picker must still
        // list it.
        answer("api.app.example/apiv3/app/a2i/addressbook/list/42", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":\"1\",\"name\":\"Amy\",\"pinyin\":\"AMY\",\"birthday\":\"1992-07-01\",\"year\":1992,\"month\":7,\"day\":1,\"isLunar\":false},"
                + "{\"id\":\"2\",\"name\":\"Bo\",\"pinyin\":\"BO\",\"isLunar\":false}]}}");
        V9AssociateChooseActivity choose = Robolectric.buildActivity(V9AssociateChooseActivity.class,
                new Intent().putExtra("type", "6").putExtra("title", "Friendship")).setup().get();
        // the second person's birthday is taken from the address book
        choose.findViewById(R.id.lunmaadd2).performClick();
        // Item 0 of the birthday dialog opens the address book picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(V9AssociateAddressBookAddActivity.class.getName(), asked.intent.getComponent().getClassName());
        V9AssociateAddressBookAddActivity book = Robolectric.buildActivity(V9AssociateAddressBookAddActivity.class, asked.intent).setup().get();
        // The picker's list request must have been made before settle applies the reply.
        await("/a2i/addressbook/list/42", 1);
        settle();
        // Bo, whose birthday the backend doesn't know, is listed beside Amy
        String shown = texts(book.findViewById(R.id.addressBookListView));
        assertTrue(shown, shown.contains("Amy") && shown.contains("Bo"));
    }

    /** The parent-child report, V9 and older, writes each person's U and V words on their own diagram labels. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theParentChildReportPutsEachPersonsUAndVWordsInTheirOwnPlaces() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":true,\"birthday\":\"1990-03-15\"}");
        // cf1 and cf2 hold different u and v words, so each label shows whose word it has.
        String words = "{\"code\":0,\"data\":{\"cf1\":{\"u\":\"Ua\",\"v\":\"Va\"},\"cf2\":{\"u\":\"Ub\",\"v\":\"Vb\"}}}";
        // The same reply is registered under two hosts, and each screen in the loop must find its
        // reply at one of them.
        answer("api.reportapp.example/apiv3/app/a2i/cp/relation/report_qinzi/42/1990-03-15/1992-07-01", words);
        answer("api.service.example/apiv3/app/a2i/cp/relation/report_qinzi/42/1990-03-15/1992-07-01", words);
        Intent intent = new Intent().putExtra("vip", true).putExtra("one", "1990-03-15").putExtra("two", "1992-07-01").putExtra("addressbookId1", "").putExtra("addressbookId2", "")
                .putExtra("type", "9").putExtra("isSave", true).putExtra("orderId", "").putExtra("name1", "Lin").putExtra("name2", "Bo");
        // Both the V9 and the older parent-child screen are built from the same intent and checked
        // the same way.
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(V9CountReportQinziVipActivity.class, net.syrivik.mima96.activity.report.CountReportQinziVipActivity.class)) {
            android.app.Activity report = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            // labels[i] must show shown[i]: u and v for the first person, then u2 and v2 for the
            // second.
            int[] labels = {R.id.countreport_keyword_u_tv, R.id.countreport_keyword_v_tv, R.id.countreport_keyword_u_tv2, R.id.countreport_keyword_v_tv2};
            String[] shown = {"Ua", "Va", "Ub", "Vb"};
            for (int i = 0; i < labels.length; i++) {
                assertEquals(screen.getSimpleName(), shown[i], ((TextView) report.findViewById(labels[i])).getText().toString());
            }
        }
    }
}
