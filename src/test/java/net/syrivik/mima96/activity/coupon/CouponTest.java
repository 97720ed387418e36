/*
 * Robolectric tests that drive the coupon list, coupon center, red packet, member card and coupon
 * pay screens against canned server responses. Each test first calls member(), then registers JSON
 * bodies with answer() for the paths a screen calls, builds the activity and calls settle() before
 * it reads views, toasts, started intents or the requests recorded under sent(path). Requests are
 * checked by their query or form parameters and by how many times a path was called, which is how
 * reloads and missing reloads are told apart. The class runs on a 2000dp-high screen, and tests
 * that check phone layouts override it with a w360dp-h740dp qualifier.
 */
package net.syrivik.mima96.activity.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CouponDetailActivity;
import net.syrivik.mima96.activity.CouponHongbaoTransferActivity;
import net.syrivik.mima96.activity.CouponPayActivity;
import net.syrivik.mima96.activity.ShareVipcardDialogActivity;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.activity.uc.V10MemberCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * G5: my course coupons with their counts, and giving one through a WeChat share; G6: grabbing a coupon in the coupon center; G7: my red
 * packets and giving one to another member.
 */
@Config(qualifiers = "h2000dp")
public class CouponTest extends JobTest {

    /**
     * Shared setup: stubs the full member info of user 42 (a VIP) and has V9BeginMainActivity
     * fetch it, so the screens built afterwards see member 42, whose id ends every endpoint path
     * the tests stub.
     */
    static void member() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\",\"isVip\":true}}}");
        // get() without setup() leaves the activity outside its lifecycle; it is only used to call
        // fetchUserInfo.
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        // The fetch must finish here, before any test builds a screen that needs the member.
        settle();
    }

    @Test
    public void myCouponsShowTheirCountsAndAnActivityCouponOpensItsDetail() throws Exception {
        member();
        // Totals of two unused and five used coupons, and two unused coupons: id 11 in phase 1303
        // and id 12 in phase 1201.
        answer("api.service.example/apiv3/app/a2i/coupon/record/list4/42", "{\"code\":0,\"data\":{\"total\":{\"unused_count\":2,\"used_count\":5},\"list\":["
                + "{\"id\":11,\"title\":\"Numbers course\",\"sn\":\"C0011\",\"price\":200,\"phase\":1303,\"useable\":true,\"expiredAt\":\"2027-06-30\",\"status\":\"0\"},"
                + "{\"id\":12,\"title\":\"Names course\",\"sn\":\"C0012\",\"price\":100,\"phase\":1201,\"useable\":true,\"expiredAt\":\"2027-06-30\",\"status\":\"0\"}]}}");
        V9CouponActivity coupons = Robolectric.buildActivity(V9CouponActivity.class).setup().get();
        settle();
        // The first load asks for status 0. The unused filter's tab then shows the unused_count of
        // 2 in full-width parentheses, as checked next.
        assertEquals("0", sent("/a2i/coupon/record/list4/42").get(0).queryParams().get("status"));
        String shown = texts(coupons.getWindow().getDecorView());
        assertTrue(shown, shown.contains(coupons.getString(R.string.coupon_filter_use0) + "（2）"));
        assertTrue(shown, shown.contains("Numbers course"));
        // The sn is shown behind the coupon-number label, so row 1 reads as that label followed by
        // C0012.
        assertTrue(shown, shown.contains(coupons.getString(R.string.quanhao) + "C0012"));
        assertFalse(coupons.findViewById(R.id.top_progressBar).isShown()); // nothing stops it, so it does not start

        ListView list = coupons.findViewById(R.id.coupon_lv);
        // Row 1 is the phase 1201 coupon, and tapping it starts no activity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(null, shadowOf(coupons).getNextStartedActivity());
        // Row 0 is the phase 1303 coupon, which opens CouponDetailActivity with its id 11 as
        // couponId, not its sn.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(coupons).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(11, detail.getIntExtra("couponId", 0));
    }

    @Test
    public void aCouponOpenForGrabbingIsGrabbedAfterTheUserConfirms() throws Exception {
        member();
        // A single pack, id 31, with status "1", 150 of 200 left and a grab window that has
        // already begun and ends far ahead, so the center lists it as open for grabbing.
        answer("api.learning-app.example/apiv3/app/a2i/coupon/index/u42", "{\"code\":0,\"data\":{\"acts\":[],\"hongbaoRepos\":["
                + "{\"id\":31,\"name\":\"Spring coupon\",\"price\":50,\"status\":\"1\",\"initInventory\":200,\"remainInventory\":150,\"grabStartAt\":\"2026-01-01 10:00:00\",\"grabEndAt\":\"2099-01-01 10:00:00\"}]}}");
        answer("api.learning-app.example/apiv3/app/a2i/coupon/index/grab", "{\"code\":0}");
        V9CouponCenterActivity center = Robolectric.buildActivity(V9CouponCenterActivity.class).setup().get();
        settle();
        ListView grab = center.findViewById(R.id.listView);
        // The content inside the scroll view must have laid out with a height for the pack lists
        // to scroll.
        assertTrue(center.scrollView.getChildAt(0).getHeight() > 0); // the pack lists scroll
        assertFalse(grab.getChildAt(0).findViewById(R.id.present_tv).isShown()); // a coupon to grab has no Give
        // Tapping the pack's image opens a confirm dialog, and only its sure button sends the
        // grab, with repoId 31 as a form field.
        grab.getChildAt(0).findViewById(R.id.image_tv).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.sure).performClick();
        settle();
        assertEquals("31", sent("/a2i/coupon/index/grab").get(0).form().get("repoId"));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // Two list requests: the first load, and the reload that follows the successful grab.
        assertEquals(2, sent("/a2i/coupon/index/u42").size());

        // The rules label is reached by position, as the second child of the rule image's parent.
        TextView rules = (TextView) ((ViewGroup) center.findViewById(R.id.rule_img).getParent()).getChildAt(1);
        assertEquals("Rules", rules.getText().toString());
        // Tapping the label opens a dialog whose title view holds the expected rules heading.
        assertTrue(tap(rules));
        assertEquals("优惠券领取规则", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString());
    }

    /** The red packet's give form says whose account goes in its box. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theRedPacketsGiveFormAsksForTheFriendsAccount() throws Exception {
        // The record is built in code and handed over as the "record" extra; only its sn and
        // description are set.
        member();
        net.syrivik.mima96.domain.HongbaoRecord record = new net.syrivik.mima96.domain.HongbaoRecord();
        record.setSn("HB021");
        record.setDescription("gift");
        CouponHongbaoTransferActivity transfer = Robolectric.buildActivity(CouponHongbaoTransferActivity.class,
                new Intent().putExtra("record", record)).setup().get();
        EditText account = transfer.findViewById(R.id.username);
        // The account box is visible with its hint, while the password box stays hidden.
        assertTrue(account.isShown());
        assertEquals("Please enter your friend's account", String.valueOf(account.getHint()));
        assertFalse(transfer.findViewById(R.id.password).isShown()); // nothing reads it
        assertEquals("Give", ((TextView) transfer.findViewById(R.id.next)).getText().toString());
    }

    @Test
    public void aRedPacketNotYetGivenCanBeGivenToAnAccountAndARefusalLetsTheUserRetry() throws Exception {
        member();
        // Red packet 21 is not yet given and carries a scope, a use condition and a description;
        // packet 22 is already given (isTransfer true).
        answer("api.service.example/apiv3/app/a2i/hongbao/my_list/42", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":21,\"sn\":\"HB021\",\"price\":20,\"scope\":\"vip_orders\",\"scopeName\":\"VIP\",\"useCondition\":\"over 100\",\"description\":\"gift\",\"isTransfer\":false},{\"id\":22,\"sn\":\"HB022\",\"price\":5,\"isTransfer\":true}]}}");
        V9HongbaoActivity hongbao = Robolectric.buildActivity(V9HongbaoActivity.class).setup().get();
        settle();
        RecyclerView list = hongbao.findViewById(R.id.famous_person_recycler_view);
        assertTrue(texts(list), texts(list).contains("over 100"));
        // The second row must also have laid out, not only the first.
        assertTrue(list.getChildAt(1).getHeight() > 0);
        assertFalse(hongbao.findViewById(R.id.next_rl).isShown()); // the coupon-center row comes only with the no-data view
        // Give on row 0, packet HB021, starts the transfer screen; that intent then builds the
        // transfer activity, so the record reaches it only through the intent.
        list.getChildAt(0).findViewById(R.id.present_tv).performClick();
        Intent give = shadowOf(hongbao).getNextStartedActivity();
        assertEquals(CouponHongbaoTransferActivity.class.getName(), give.getComponent().getClassName());

        CouponHongbaoTransferActivity transfer = Robolectric.buildActivity(CouponHongbaoTransferActivity.class, give).setup().get();
        assertTrue(texts(transfer.getWindow().getDecorView()).contains("HB021"));
        // With the account empty, Give shows a prompt toast and sends nothing: the first transfer
        // request recorded below is the one carrying "mei".
        transfer.findViewById(R.id.next).performClick();
        assertEquals("请输入转赠密码酷账号", ShadowToast.getTextOfLatestToast());
        // A refusal: success false with a message. The account and sn travel as query parameters.
        answer("api.shop.example/apiv3/app/a2i/hongbao/transfer/42", "{\"success\":false,\"message\":\"No such account\"}");
        ((EditText) transfer.findViewById(R.id.username)).setText("mei");
        transfer.findViewById(R.id.next).performClick();
        settle();
        assertEquals("mei", sent("/a2i/hongbao/transfer/42").get(0).queryParams().get("username"));
        assertEquals("HB021", sent("/a2i/hongbao/transfer/42").get(0).queryParams().get("sn"));
        assertEquals("No such account", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen stays open, so the user can press Give again with the same
        // account.
        assertFalse(transfer.isFinishing());

        // The same path now answers success, and the second press reuses the account typed
        // earlier.
        answer("api.shop.example/apiv3/app/a2i/hongbao/transfer/42", "{\"success\":true}");
        transfer.findViewById(R.id.next).performClick();
        settle();
        assertEquals("转赠成功", ShadowToast.getTextOfLatestToast());
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void aCouponGivenThroughAWeChatShareIsTransferredWhenTheUserComesBack() throws Exception {
        member();
        // One unused coupon, id 11 with sn C000011; the transfer start for it is stubbed to fail
        // with code 1.
        answer("api.service.example/apiv3/app/a2i/coupon/record/list4/42", "{\"code\":0,\"data\":{\"total\":{\"unused_count\":1,\"used_count\":0},\"list\":["
                + "{\"id\":11,\"title\":\"Numbers course\",\"sn\":\"C000011\",\"price\":200,\"phase\":1201,\"useable\":true,\"expiredAt\":\"2027-06-30\",\"status\":\"0\"}]}}");
        answer("api.service.example/apiv3/app/a2i/coupon/transfer/start/42/11", "{\"code\":1,\"message\":\"The coupon is locked\"}");
        ActivityController<V9CouponActivity> controller = Robolectric.buildActivity(V9CouponActivity.class).setup();
        V9CouponActivity coupons = controller.get();
        settle();
        ListView list = coupons.findViewById(R.id.coupon_lv);
        // Give on the coupon opens a dialog; pressing its cancel button is followed by the share
        // screen starting.
        list.getChildAt(0).findViewById(R.id.present_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        Intent share = shadowOf(coupons).getNextStartedActivity();
        assertEquals(ShareVipcardDialogActivity.class.getName(), share.getComponent().getClassName());
        // The share URL ends with the coupon's sn, while the "sn" extra carries its id, 11.
        assertEquals("https://wx.service.example/coupon/transfer/C000011", share.getStringExtra("share_url"));
        assertEquals("11", share.getStringExtra("sn"));

        // Pausing and stopping the coupon screen stands for leaving the app to share.
        controller.pause().stop();
        // The share screen is built from the captured intent, and its WeChat option is tapped.
        Robolectric.buildActivity(ShareVipcardDialogActivity.class, share).setup().get().findViewById(R.id.linearLayout_wx).performClick();
        // Coming back runs restart, start and resume, in that order. On that return the coupon
        // screen posts the transfer start for coupon 11 with transferSource 1.
        controller.restart().start().resume();
        settle();
        assertEquals("1", sent("/a2i/coupon/transfer/start/42/11").get(0).queryParams().get("transferSource"));
        assertEquals("The coupon is locked", ShadowToast.getTextOfLatestToast());
        // The server's refusal shows as a toast, and the list is loaded a second time, so list4
        // has two requests.
        assertEquals(2, sent("/a2i/coupon/record/list4/42").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void onAPhoneTheCollegePickerOpensOnItsBarAndTheMemberCardTabIsReached() throws Exception {
        member();
        StringBuilder three = new StringBuilder(); // more than two coupons: the code keeps the bar it shows
        // Builds three coupon objects with ids 11 to 13, putting a comma before every one but the
        // first, so they join into a valid JSON array.
        for (int id = 11; id <= 13; id++) {
            three.append(id > 11 ? "," : "").append("{\"id\":").append(id).append(",\"title\":\"Course\",\"sn\":\"C").append(id).append("\",\"price\":100,\"phase\":1201,\"useable\":true,\"expiredAt\":\"2027-06-30\",\"status\":\"0\"}");
        }
        answer("api.service.example/apiv3/app/a2i/coupon/record/list4/42", "{\"code\":0,\"data\":{\"total\":{\"unused_count\":3,\"used_count\":0},\"list\":[" + three + "]}}");
        V9CouponActivity coupons = Robolectric.buildActivity(V9CouponActivity.class).setup().get();
        settle();
        // The college picker starts gone and opens from the first tab of the bar inside the list.
        View picker = coupons.findViewById(R.id.ll_college);
        assertEquals(View.GONE, picker.getVisibility());
        assertTrue(tap(coupons.findViewById(R.id.inside_relativeLayout0)));
        settle();
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Once open, the college list has laid out with a height.
        assertTrue(coupons.findViewById(R.id.college_lv).getHeight() > 0);
        // the in-list bar hands over to the pinned one, its tabs with it
        assertFalse(coupons.findViewById(R.id.inside_relativeLayout2).isShown());
        // The first tab of the pinned bar closes the picker again.
        assertTrue(tap(coupons.findViewById(R.id.relativeLayout0)));
        settle();
        assertEquals(View.GONE, picker.getVisibility());
        // The member card tab starts V10MemberCardActivity.
        assertTrue(tap(coupons.findViewById(R.id.tab_membercard_ll)));
        assertEquals(V10MemberCardActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCollegeWhosePhaseHasNoUnusedCountIsBrowsedWithoutThatPhase() throws Exception {
        member();
        // One unused coupon, in phase 1201.
        answer("api.service.example/apiv3/app/a2i/coupon/record/list4/42", "{\"code\":0,\"data\":{\"total\":{\"unused_count\":1,\"used_count\":2},\"list\":["
                + "{\"id\":11,\"title\":\"Course\",\"sn\":\"C11\",\"price\":100,\"phase\":1201,\"useable\":true,\"expiredAt\":\"2027-06-30\",\"status\":\"0\"}]}}");
        // a phase the server lists with used coupons only, so without an unused count
        answer("api.service.example/apiv3/app/a2i/coupon/phase/list/42", "[{\"xy_id\":3,\"xy_name\":\"Numbers college\",\"phase\":1303,\"phase_name\":\"Spring\",\"used_count\":2}]");
        V9CouponActivity coupons = Robolectric.buildActivity(V9CouponActivity.class).setup().get();
        settle();
        assertTrue(tap(coupons.findViewById(R.id.inside_relativeLayout0)));
        settle();
        ListView colleges = coupons.findViewById(R.id.college_lv);
        // Two rows for one college: the extra row sits at position 0 and the college at position
        // 1.
        assertEquals(2, colleges.getAdapter().getCount());
        // The adapter builds the college's row directly, and its inner layout takes the click.
        colleges.getAdapter().getView(1, null, colleges).findViewById(R.id.relativeLayout).performClick();
        // unused coupons are shown, and the college has none in that phase: only the no-filter row is offered
        assertEquals(1, ((ListView) coupons.findViewById(R.id.college2_lv)).getAdapter().getCount());
    }

    /** G5: the coupon ledger's month lists leave no spinner that nothing stops. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLedgersMonthListsLeaveNoSpinner() throws Exception {
        member();
        // The ledger is opened for a year and month passed as string extras; after settle its
        // loading spinner must be hidden.
        V9CouponBillListActivity bill = Robolectric.buildActivity(V9CouponBillListActivity.class,
                new Intent().putExtra("year", "2026").putExtra("month", "12")).setup().get();
        settle();
        assertFalse(bill.findViewById(R.id.loading_pb).isShown());
    }

    /** The exchange of a course coupon asks for the note its terms name. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCouponExchangeAsksForTheNote() throws Exception {
        member();
        // An empty coupon list lets the screen load with no rows. The delivery-status stub answers
        // status 0 with terms text.
        answer("api.service.example/apiv3/app/a2i/coupon/record/list4/42", "{\"code\":0,\"data\":{\"total\":{\"unused_count\":0,\"used_count\":0},\"list\":[]}}");
        answer("api.service.example/apiv3/app/a2i/product/delivery/queryStatus", "{\"code\":0,\"data\":{\"status\":0,\"terms\":\"Type the note to exchange\"}}");
        V9CouponActivity coupons = Robolectric.buildActivity(V9CouponActivity.class).setup().get();
        settle();
        net.syrivik.mima96.domain.CouponRecord record = new net.syrivik.mima96.domain.CouponRecord();
        record.setSn("C0011");
        // The static call is given a record that only has an sn. The dialog it builds is read
        // through the screen's dialogView field.
        V9CouponActivity.callQueryDeliveryStatus(coupons, record);
        settle();
        assertEquals("Enter the note", String.valueOf(((EditText) coupons.dialogView.findViewById(R.id.remark_edit)).getHint()));
    }

    /** G5: an activated card further down the list shows its activation date. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anActivatedCardBelowUnactivatedOnesShowsItsDate() throws Exception {
        member();
        // flags closes each card object, so card 1 becomes an object with id 1, isActivated false
        // and the four level flags, followed by a comma.
        String flags = "\"isCjhy\":true,\"isZjhy\":false,\"isGjhy\":false,\"isDsb\":false}";
        StringBuilder list = new StringBuilder();
        // Twenty cards that are not activated come before card 21, the only activated card, which
        // carries an activation date.
        for (int id = 1; id <= 20; id++) {
            list.append("{\"id\":").append(id).append(",\"isActivated\":false,").append(flags).append(",");
        }
        answer("api.app.example/apiv3/app/mss/membershipCard/list", "{\"code\":0,\"data\":{\"list\":[" + list
                + "{\"id\":21,\"isActivated\":true,\"activatedDate\":\"2026-03-05\"," + flags + "]}}");
        V10MemberCardActivity cards = Robolectric.buildActivity(V10MemberCardActivity.class).setup().get();
        settle();
        // Scrolling 3000 pixels brings the last card, number 21, into the laid-out rows.
        cards.memberCardRecyclerView.scrollBy(0, 3000); // down to the last card
        settle();
        String shown = texts(cards.memberCardRecyclerView);
        // The date must appear in its displayed form, behind the activation-date label.
        assertTrue(shown, shown.contains("激活日期：2026年03月05日"));
    }

    /** G5: a senior member's card of level 5 has the background of its own level. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSeniorCardOfLevelFiveHasItsLevelsBackground() throws Exception {
        member();
        // A single card, not activated, with only isGjhy set and levelId 5.
        answer("api.app.example/apiv3/app/mss/membershipCard/list", "{\"code\":0,\"data\":{\"list\":[{\"id\":1,\"isActivated\":false,"
                + "\"isCjhy\":false,\"isZjhy\":false,\"isGjhy\":true,\"isDsb\":false,\"levelId\":5}]}}");
        V10MemberCardActivity cards = Robolectric.buildActivity(V10MemberCardActivity.class).setup().get();
        settle();
        android.graphics.drawable.Drawable background = cards.memberCardRecyclerView.getChildAt(0).findViewById(R.id.detail_ll).getBackground();
        // The card's detail background must have been created from the level 5 resource,
        // member_card_bg_5.
        assertTrue(background != null && shadowOf(background).getCreatedFromResId() == R.mipmap.member_card_bg_5);
    }

    /** A coupon the center still lists as upcoming after its grab time has come is loaded once, not over and over. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anUpcomingCouponWhoseGrabTimeHasComeLoadsTheCenterOnce() throws Exception {
        member();
        // Pack 32 has status "0" while its grab window has already begun.
        answer("api.coupon-center.example/apiv3/app/a2i/coupon/index/u42", "{\"code\":0,\"data\":{\"acts\":[],\"hongbaoRepos\":["
                + "{\"id\":32,\"name\":\"Summer coupon\",\"price\":30,\"status\":\"0\",\"initInventory\":100,\"remainInventory\":100,\"grabStartAt\":\"2026-01-01 10:00:00\",\"grabEndAt\":\"2099-01-01 10:00:00\"}]}}");
        net.syrivik.mima96.activity.CouponCenterActivity center = Robolectric.buildActivity(net.syrivik.mima96.activity.CouponCenterActivity.class).setup().get();
        settle();
        // Exactly one center request after settle, so the center did not reload itself over and
        // over.
        assertEquals(1, sent("/a2i/coupon/index/u42").size());
        String shown = texts(center.getWindow().getDecorView());
        // The pack still shows the upcoming label.
        assertTrue(shown, shown.contains("即将开领"));
    }

    /** G5: a refresh that brings no coupons after some leaves no old coupon to tap. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRefreshThatBringsNoCouponsDropsTheOldOnes() throws Exception {
        member();
        // Course-coupon offers for phase 1303: ten units at 90 each (900 for 1000) and twenty
        // units at 85 each (1700 for 2000).
        String pre = "api.coupons.example/apiv3/app/a2i/coupon/course/order/pre/42/1303";
        answer(pre, "{\"code\":0,\"data\":{\"list\":[{\"amount\":900,\"originalamount\":1000,\"originalunitprice\":100,\"phase\":1303,\"unitnum\":10,\"unitprice\":90},"
                + "{\"amount\":1700,\"originalamount\":2000,\"originalunitprice\":100,\"phase\":1303,\"unitnum\":20,\"unitprice\":85}]}}");
        // The phase goes in as an int extra.
        CouponPayActivity pay = Robolectric.buildActivity(CouponPayActivity.class, new Intent().putExtra("phase", 1303)).setup().get();
        settle();
        assertEquals(2, pay.couponContainer.getChildCount());
        // Keeps the second offer's view so it can be tapped after the refresh.
        View second = pay.couponContainer.getChildAt(1);
        // The same path now returns an empty list.
        answer(pre, "{\"code\":0,\"data\":{\"list\":[]}}");
        CouponPayActivity.refreshCoupons(pay); // what a pull to refresh does
        settle();
        assertEquals(0, pay.couponContainer.getChildCount());
        // The removed view no longer takes a tap, so tap reports false.
        assertFalse(tap(second.findViewById(R.id.relativeLayout)));
    }
}
