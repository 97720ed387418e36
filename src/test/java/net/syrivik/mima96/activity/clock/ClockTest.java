/*
 * Robolectric tests walk a paid or free goal challenge from the list and detail pages through the
 * enrolment dialog, the payment page and the success and challenge screens. Each test registers
 * canned replies for service paths with answer, drives real activities built from intents, calls
 * settle before checking results, and reads the requests back through sent. Most tests first call
 * member so that user 42 is known; that id appears in the detail paths and in the order form. The
 * PAID fixture is shared, and variants are made by replacing substrings of it.
 */
package net.syrivik.mima96.activity.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * D7: a goal check-in challenge: its page, the enrolment dialog with the deposit, the order it
 * saves and the payment screen, where a short balance and a phone without WeChat leave it unpaid
 * and a balance payment opens the challenge's success screen; a free challenge goes straight to the
 * success screen.
 */
public class ClockTest extends JobTest {

    /**
     * Shared challenge fixture. Its id 31, deposit totalAmount 30 and amount 5 with freq week
     * become the asserted values "¥30保证金", "¥5/周", the challenge id and the pay amount. Tests
     * derive variants with String.replace on the exact substrings "\"amount\":5" and
     * "\"isFree\":false", and replace leaves the text unchanged if these stop matching.
     */
    static final String PAID = "{\"id\":31,\"title\":\"21 days of early rising\",\"description\":\"Up by six\",\"startdate\":\"2099-01-01\",\"enddate\":\"2099-01-21\","
            + "\"status\":\"0\",\"isFree\":false,\"isAttend\":true,\"totalAmount\":30,\"amount\":5,\"freq\":\"week\",\"checkTime\":\"05:00-06:00\",\"days\":21}";

    /**
     * Gives user 42 a canned full-info reply and calls fetchUserInfo on a main activity built with
     * get() only, so none of its lifecycle callbacks run. settle lets the reply be handled before
     * the caller goes on.
     */
    static void member() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin42\"}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachChallengesPriceShowsOnAThinOutlineNotABand() throws Exception {
        member();
        // The list holds the paid challenge with its amount lowered to 3, followed by a free one.
        // collect returns prices in view-tree order, so index 0 is expected to be the paid one
        // (¥3/天) and index 1 the free one (免费).
        answer("api.goalclock.example/apiv3/app/a2i/goal/product/list/42", "{\"code\":0,\"data\":{\"list\":[" + PAID.replace("\"amount\":5", "\"amount\":3")
                + ",{\"id\":32,\"title\":\"Read daily\",\"isFree\":true,\"freq\":\"day\",\"days\":7,\"startdate\":\"2099-01-01\"}]}}");
        // setup runs create, start and resume, so the list request has been sent before settle
        // handles its reply.
        ClockHomeActivity home = Robolectric.buildActivity(ClockHomeActivity.class).setup().get();
        settle();
        List<TextView> prices = new ArrayList<>();
        collect(home.getWindow().getDecorView(), prices);
        assertEquals("¥3/天", prices.get(0).getText().toString());
        assertEquals("免费", prices.get(1).getText().toString());
        // each tab's label sits in its tab, so a tap on it switches the list
        org.junit.Assert.assertSame(home.findViewById(R.id.linearLayout2), home.findViewById(R.id.actioning).getParent());
        // Tapping the label with id actioning moves the pager to page 1, and tapping can_part
        // moves it back to page 0. This only works because each label sits inside its tab, as the
        // assertSame above requires.
        assertTrue(tap(home.findViewById(R.id.actioning)));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(tap(home.findViewById(R.id.can_part)));
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        // Only the background drawable is drawn into a bitmap the size of the view. The text
        // itself is never drawn, so the sampled pixel shows the background alone.
        for (TextView price : prices) {
            // the background's pixel under the middle of the price text
            Bitmap drawn = Bitmap.createBitmap(price.getWidth(), price.getHeight(), Bitmap.Config.ARGB_8888);
            price.getBackground().setBounds(0, 0, price.getWidth(), price.getHeight());
            price.getBackground().draw(new Canvas(drawn));
            // x is the middle of the first text line, measured from the view's left edge. The cast
            // applies to the sum before the integer division. Example: padding 8 and line bounds
            // 10.0 and 51.0 give 8 + 61 / 2 = 38.
            int x = price.getPaddingLeft() + (int) (price.getLayout().getLineLeft(0) + price.getLayout().getLineRight(0)) / 2;
            // An alpha of 0 means the background is transparent under the text. An outline leaves
            // its inside empty, whereas a filled band would give a non-zero alpha here.
            assertEquals(price.getText() + " at x=" + x, 0, Color.alpha(drawn.getPixel(x, price.getHeight() / 2)));
        }
    }

    /**
     * Walks the tree depth-first and in child order. It keeps only views with id money whose
     * isShown is true, so prices on hidden pages or inside hidden parents are left out.
     */
    static void collect(View view, List<TextView> prices) {
        if (view.getId() == R.id.money && view.isShown()) {
            prices.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), prices);
            }
        }
    }

    @Test
    public void enrollingInAPaidChallengeSavesTheOrderAndLeavesItUnpaidWithoutWeChat() throws Exception {
        member();
        // The detail's own totalAmount of 174 feeds the prize pool text. The deposit shown in the
        // dialog comes from the item's totalAmount of 30.
        answer("api.goalclock.example/apiv3/app/a2i/goal/product/detail/42/31", "{\"code\":0,\"data\":{\"item\":" + PAID
                + ",\"userList\":[],\"totalAmount\":174,\"isJoin\":false,\"userCount\":0}}");
        ClockEnrollActivity page = Robolectric.buildActivity(ClockEnrollActivity.class, new Intent().putExtra("id", 31)).setup().get();
        settle();
        assertTrue(texts(page.getWindow().getDecorView()).contains("21 days of early rising"));
        assertEquals("Prize pool: ¥174", ((TextView) page.findViewById(R.id.money)).getText().toString());
        page.findViewById(R.id.enroll_btn).performClick();
        // getNextStartedActivity returns the intent and removes it from the queue. The dialog is
        // then built from that same intent, so it receives whatever extras the page passed.
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(ClockDialogActivity.class.getName(), ask.getComponent().getClassName());

        ClockDialogActivity dialog = Robolectric.buildActivity(ClockDialogActivity.class, ask).setup().get();
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("¥30保证金"));
        assertTrue(shown, shown.contains("¥5/周"));
        // The reply must be registered before the click, because the click sends the save request.
        // The order id 77 and the amount 30 in the reply come back as the pay intent's id and
        // amount extras.
        answer("api.clockin.example/apiv3/app/a2i/goal/order/save", "{\"code\":0,\"data\":{\"isFree\":false,\"order\":{\"id\":77,\"amount\":30}}}");
        dialog.findViewById(R.id.sure_btn).performClick();
        settle();
        assertEquals("31", sent("/a2i/goal/order/save").get(0).form().get("product_id"));
        assertEquals("42", sent("/a2i/goal/order/save").get(0).form().get("user_id"));
        Intent pay = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ClockPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(77, pay.getIntExtra("id", 0));
        assertEquals(30, pay.getIntExtra("amount", 0));

        // A balance of 12.5 is below the 30 the order costs, which produces the warning text
        // checked below.
        answer("api.service.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{\"balanceAmount\":12.5}}");
        ClockPayActivity payment = Robolectric.buildActivity(ClockPayActivity.class, pay).setup().get();
        settle();
        // The payment-details request carries the order id and order_type as query parameters, not
        // as form fields like the order save.
        assertEquals("77", sent("/a2i/pay/payorder").get(0).queryParams().get("order_id"));
        assertEquals("goal_orders", sent("/a2i/pay/payorder").get(0).queryParams().get("order_type"));
        assertEquals("¥30", ((TextView) payment.findViewById(R.id.money)).getText().toString());
        assertEquals("余额不足,(剩余¥12.5)", ((TextView) payment.findViewById(R.id.balance_warning)).getText().toString());
        // Pressing pay with the starting choice shows the pay_weixin_version toast. Selecting
        // iv_balance first instead gives the short-balance toast. In both cases nothing is sent to
        // appPay and no screen opens.
        payment.findViewById(R.id.pay).performClick();
        assertEquals(payment.getString(R.string.pay_weixin_version), ShadowToast.getTextOfLatestToast());
        payment.findViewById(R.id.iv_balance).performClick();
        payment.findViewById(R.id.pay).performClick();
        assertEquals("余额不足，请选择其它支付方式", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("/appPay").isEmpty());
        assertTrue(shadowOf(payment).getNextStartedActivity() == null);

        // A second payment page is built from the same intent, this time with a balance of 50,
        // which covers the 30. pay is pressed without tapping iv_balance, and the appPay reply
        // with code 0 lets the page move on.
        answer("api.service.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{\"balanceAmount\":50}}");
        answer("api.service.example/pay/dedcut/appPay", "{\"code\":0}");
        ClockPayActivity balance = Robolectric.buildActivity(ClockPayActivity.class, pay).setup().get();
        settle();
        balance.findViewById(R.id.pay).performClick();
        settle();
        // The next screen receives the challenge id 31 from the clock extra, not the order id 77.
        assertEquals(31, shadowOf(balance).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaymentPageThatFailedToLoadHidesItsAmountAndPayButton() throws Exception {
        member();
        // The clock extra is the PAID fixture parsed by Jackson into the domain Clock type, so
        // these tests can open the page without going through the dialog.
        Intent pay = new Intent().putExtra("id", 77).putExtra("amount", 30)
                .putExtra("clock", new com.fasterxml.jackson.databind.ObjectMapper().readValue(PAID, net.syrivik.mima96.domain.goal.Clock.class));
        // no answer for the order's payment details: the page hides what it would have filled
        ClockPayActivity payment = Robolectric.buildActivity(ClockPayActivity.class, pay).setup().get();
        settle();
        // The details request is still sent exactly once even though no reply is registered for
        // it.
        assertEquals(1, sent("/a2i/pay/payorder").size());
        org.junit.Assert.assertFalse(payment.findViewById(R.id.money).isShown());
        // tap reports false for the hidden pay and rl_wx_pay views. Both stay hidden until the
        // details load.
        org.junit.Assert.assertFalse(tap(payment.findViewById(R.id.pay)));
        org.junit.Assert.assertFalse(tap(payment.findViewById(R.id.rl_wx_pay)));

        answer("api.service.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{\"balanceAmount\":12.5}}");
        // A fresh page built from the same intent, now with an answered details request, shows the
        // amount and accepts taps on both views.
        ClockPayActivity loaded = Robolectric.buildActivity(ClockPayActivity.class, pay).setup().get();
        settle();
        assertEquals("¥30", ((TextView) loaded.findViewById(R.id.money)).getText().toString());
        assertTrue(loaded.findViewById(R.id.money).isShown());
        assertTrue(tap(loaded.findViewById(R.id.rl_wx_pay)));
        assertTrue(tap(loaded.findViewById(R.id.pay)));
        assertEquals(loaded.getString(R.string.pay_weixin_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFreeChallengeGoesStraightToSuccessAndARefusalKeepsTheDialog() throws Exception {
        member();
        // The dialog gets a clock extra with isFree switched to true. Its confirm button then
        // shows clock_sure_enroll.
        Intent ask = new Intent().putExtra("clock", new com.fasterxml.jackson.databind.ObjectMapper().readValue(
                PAID.replace("\"isFree\":false", "\"isFree\":true"), net.syrivik.mima96.domain.goal.Clock.class));
        ClockDialogActivity dialog = Robolectric.buildActivity(ClockDialogActivity.class, ask).setup().get();
        assertEquals(dialog.getString(R.string.clock_sure_enroll), ((TextView) dialog.findViewById(R.id.sure_btn)).getText().toString());

        // A reply with code 1 has its message shown as a toast, and the dialog stays open so the
        // member can retry.
        answer("api.clockin.example/apiv3/app/a2i/goal/order/save", "{\"code\":1,\"message\":\"Enrolment is closed\"}");
        dialog.findViewById(R.id.sure_btn).performClick();
        settle();
        assertEquals("Enrolment is closed", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isFinishing());

        // Code 0 with a data.isFree of true skips payment: the success screen opens with the
        // challenge id 31 and the dialog finishes.
        answer("api.clockin.example/apiv3/app/a2i/goal/order/save", "{\"code\":0,\"message\":\"Enrolled\",\"data\":{\"isFree\":true}}");
        dialog.findViewById(R.id.sure_btn).performClick();
        settle();
        Intent done = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ClockEnrollSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(31, done.getIntExtra("id", 0));
        assertTrue(dialog.isFinishing());
        ClockEnrollSuccessActivity success = Robolectric.buildActivity(ClockEnrollSuccessActivity.class, done).setup().get();
        org.junit.Assert.assertFalse(success.findViewById(R.id.invite).isShown()); // no blank the code never fills

        // the new member's first screen of the challenge says "No members yet" neither while its details load nor once they list that member
        answer("api.clock-service.example/apiv3/app/a2i/goal/product/detail2/42/31", "{\"code\":0,\"data\":{\"item\":" + PAID.replace("\"isFree\":false", "\"isFree\":true")
                + ",\"userList\":[{\"id\":42}],\"dateList\":[{\"date\":\"2099-01-01\",\"day\":\"1\",\"dayName\":\"Thu\",\"isIn\":true}],\"isJoin\":true,\"isSign\":false,\"signDays\":0,\"userCount\":1}}");
        assertTrue(tap(success.findViewById(R.id.sure)));
        org.robolectric.android.controller.ActivityController<ClockActivity> opening = Robolectric.buildActivity(ClockActivity.class, shadowOf(success).getNextStartedActivity());
        // Only create has run at this point, so warningText is checked before any details request
        // could have been answered.
        ClockActivity clock = opening.create().get();
        assertEquals(View.GONE, clock.warningText.getVisibility());
        // The remaining lifecycle steps and settle deliver the detail, whose userList contains the
        // new member.
        opening.start().resume().visible();
        settle();
        assertTrue(clock.memberLayout.isShown() && clock.memberLayout.getChildCount() > 0);
        org.junit.Assert.assertFalse(texts(clock.getWindow().getDecorView()).contains(clock.getString(R.string.course_group_user_nodata)));
    }

    /** A challenge whose detail lists no dates yet still fills its header. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aChallengeWithNoDatesYetStillShowsItsMembersAndCount() throws Exception {
        member();
        // An empty dateList tests that the header and the member row do not depend on any day
        // being present.
        answer("api.clock-service.example/apiv3/app/a2i/goal/product/detail2/42/31", "{\"code\":0,\"data\":{\"item\":" + PAID
                + ",\"userList\":[{\"id\":42}],\"dateList\":[],\"isJoin\":true,\"isSign\":false,\"signDays\":0,\"userCount\":1}}");
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, new Intent().putExtra("id", 31)).setup().get();
        settle();
        // The "1人参与" text is built from the reply's userCount of 1.
        assertEquals("1人参与", clock.peopleNumText.getText().toString());
        assertTrue(clock.memberLayout.getChildCount() > 0);
    }

    /** A refresh that brings a second week of dates, today among them, opens that week. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRefreshThatBringsASecondWeekWithTodayOpensIt() throws Exception {
        member();
        StringBuilder days = new StringBuilder();
        // Builds ten day entries. i % 10 keeps the day a single digit after the "0" prefix, so i =
        // 10 yields 0. Only entry nine has isToday set to true.
        for (int i = 1; i <= 10; i++) {
            days.append(i > 1 ? "," : "").append("{\"date\":\"2099-01-0").append(i % 10).append("\",\"day\":\"").append(i)
                    .append("\",\"dayName\":\"D").append(i).append("\",\"isIn\":true,\"isToday\":").append(i == 9).append("}");
        }
        String detail = "api.clock-service.example/apiv3/app/a2i/goal/product/detail2/42/31";
        String head = "{\"code\":0,\"data\":{\"item\":" + PAID + ",\"userList\":[{\"id\":42}],\"isJoin\":true,\"isSign\":false,\"signDays\":0,";
        // The first reply cuts the list just before the fourth entry, which leaves three entries
        // and one page in the pager.
        answer(detail, head + "\"userCount\":1,\"dateList\":[" + days.substring(0, days.indexOf(",{\"date\":\"2099-01-04")) + "]}}");
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, new Intent().putExtra("id", 31)).setup().visible().get();
        settle();
        assertEquals(1, clock.viewPager.getAdapter().getCount());
        answer(detail, head + "\"userCount\":2,\"dateList\":[" + days + "]}}");
        // The refresh_clock broadcast makes the screen request the detail again. The new reply has
        // all ten entries and a userCount of 2. Entry nine, today, comes after the first seven, so
        // with a week to a page the pager should open page 1.
        clock.sendBroadcast(new Intent("refresh_clock"));
        settle();
        assertEquals(1, clock.viewPager.getCurrentItem());
        assertEquals("2人参与", clock.peopleNumText.getText().toString());
    }

    /** A second tap on pay while the balance payment is on its way sends no second payment. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSecondTapOnPayWhileTheBalancePaymentIsPendingPaysOnce() throws Exception {
        member();
        Intent pay = new Intent().putExtra("id", 77).putExtra("amount", 30)
                .putExtra("clock", new com.fasterxml.jackson.databind.ObjectMapper().readValue(PAID, net.syrivik.mima96.domain.goal.Clock.class));
        answer("api.service.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{\"balanceAmount\":50}}");
        answer("api.service.example/pay/dedcut/appPay", "{\"code\":0}");
        ClockPayActivity payment = Robolectric.buildActivity(ClockPayActivity.class, pay).setup().get();
        settle();
        payment.findViewById(R.id.pay).performClick();
        // Both clicks happen before settle, so the second one arrives while the first payment
        // reply is still pending. Exactly one appPay request must go out.
        payment.findViewById(R.id.pay).performClick();
        settle();
        assertEquals(1, sent("/appPay").size());
    }

    /** An order whose payment details were refused leaves no balance; paying by balance says so. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void payingByBalanceWhenTheOrderDetailsWereRefusedSaysTheBalanceIsShort() throws Exception {
        member();
        Intent pay = new Intent().putExtra("id", 77).putExtra("amount", 30)
                .putExtra("clock", new com.fasterxml.jackson.databind.ObjectMapper().readValue(PAID, net.syrivik.mima96.domain.goal.Clock.class));
        // A refused details reply leaves the page with no balance. Choosing balance therefore
        // gives the short-balance toast and sends nothing.
        answer("api.service.example/apiv3/app/a2i/pay/payorder", "{\"code\":1,\"message\":\"Order not found\"}");
        ClockPayActivity payment = Robolectric.buildActivity(ClockPayActivity.class, pay).setup().get();
        settle();
        payment.findViewById(R.id.iv_balance).performClick();
        payment.findViewById(R.id.pay).performClick();
        assertEquals("余额不足，请选择其它支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/appPay").isEmpty());
    }

    /** The check-in post asks for the member's thoughts. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCheckInPostAsksForThoughts() throws Exception {
        // No member call is needed here: the post page is built directly from an intent holding a
        // challenge id of 3 and a title.
        ClockMessageActivity post = Robolectric.buildActivity(ClockMessageActivity.class,
                new Intent().putExtra("id", 3).putExtra("title", "Run")).setup().get();
        settle();
        assertEquals("Share your thoughts", String.valueOf(post.contentEdit.getHint()));
    }
}
