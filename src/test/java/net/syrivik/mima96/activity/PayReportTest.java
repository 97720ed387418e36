/*
 * Robolectric tests of the report checkout screen. Each test signs in member 42 through
 * CountReportTest.member, answers the order price address and the pay configuration, then builds
 * PayReportActivity from the intent the child report screen sends. checkout does this setup for
 * the deduction tests and lets each test add its own fields. The pay test follows the purchase
 * from the sure button to the order post and on to the payment post, which gets no answer. deliver
 * runs settle after every test, so work still queued runs before the next test begins.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Map;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cp.CountReportTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * C6: buying a report. The order goes to the backend with the person it is for; the channel's
 * pay call gets the order, and without a pay answer the purchase stays unpaid.
 */
public class PayReportTest extends JobTest {

    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    @Test
    public void buyingAChildReportSendsTheOrderAndItsPaymentAndStaysUnpaidWhenThePaymentFails() throws Exception {
        CountReportTest.member("{\"id\":42,\"username\":\"lin\",\"isVip\":false}");
        // The price comes as amount 99.0, and the payment below must carry it as total_fee 99.0.
        answer("api.app.example/apiv3/app/cp/order/v11/payorder/42/10",
                "{\"code\":0,\"data\":{\"currency\":\"CNY\",\"title\":\"Child report\",\"amount\":99.0,\"amount2\":99.0}}");
        // Only the PayUni channel is marked supported, so the purchase goes to its appPay call and
        // not to the other channels.
        answer("api.payapp.example/apiv3/app/fc/pay/config/info",
                "{\"code\":0,\"data\":{\"isSupportWx\":false,\"isSupportAli\":false,\"isSupportPayUni\":true}}");
        // The new order's id, 77, becomes the payment's record_id.
        answer("api.app.example/apiv3/app/cp/order/v11/add", "{\"code\":0,\"data\":{\"order\":{\"id\":77}}}");
        // the child report screen's "buy" for Mei, born 25 December 2020
        Intent intent = new Intent().putExtra("name", "Mei").putExtra("product_id", 10).putExtra("addressbook_id", "")
                .putExtra("birthday", "2020-12-25").putExtra("orderId", "").putExtra("type", 1);
        PayReportActivity pay = Robolectric.buildActivity(PayReportActivity.class, intent).setup().get();
        settle();
        assertEquals(true, texts(pay.getWindow().getDecorView()).contains("Child report"));

        // One click on sure posts the order and then, with the order's id, the payment.
        pay.findViewById(R.id.sure_tv).performClick();
        settle();
        Map<String, String> order = sent("/cp/order/v11/add").get(0).form();
        assertEquals("42", order.get("user_id"));
        assertEquals("10", order.get("product_id"));
        assertEquals("Mei", order.get("name"));
        assertEquals("2020-12-25", order.get("birthday"));

        // No answer is given for appPay, so the payment fails: the pay issue toast shows, the
        // progress dialog is closed and no further screen is started.
        Map<String, String> payment = sent("/pay/payuni/appPay").get(0).form();
        assertEquals("77", payment.get("record_id"));
        assertEquals("99.0", payment.get("total_fee"));
        assertEquals(pay.getString(R.string.base_pay_issue), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.progressDialog.isShowing());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    /**
     * Builds the checkout with the same member, product and child as above. sources is pasted
     * after amount2 inside the data object and must begin with a comma; for example
     * ,"isSupportBalance":true,"balance":40 ends the data as
     * "amount2":99.0,"isSupportBalance":true,"balance":40}.
     */
    static PayReportActivity checkout(String sources) throws Exception {
        CountReportTest.member("{\"id\":42,\"username\":\"lin\",\"isVip\":false}");
        answer("api.app.example/apiv3/app/cp/order/v11/payorder/42/10",
                "{\"code\":0,\"data\":{\"currency\":\"CNY\",\"title\":\"Child report\",\"amount\":99.0,\"amount2\":99.0" + sources + "}}");
        // No payment channel is marked supported here, as these tests stop before paying.
        answer("api.payapp.example/apiv3/app/fc/pay/config/info", "{\"code\":0,\"data\":{\"isSupportWx\":false,\"isSupportAli\":false}}");
        Intent intent = new Intent().putExtra("name", "Mei").putExtra("product_id", 10).putExtra("addressbook_id", "")
                .putExtra("birthday", "2020-12-25").putExtra("orderId", "").putExtra("type", 1);
        PayReportActivity pay = Robolectric.buildActivity(PayReportActivity.class, intent).setup().get();
        settle();
        return pay;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eachDeductionSwitchSaysWhatItUsesBeforeAndAfterATap() throws Exception {
        PayReportActivity pay = checkout(",\"isSupportScore\":true,\"canScore\":1000,\"isSupportFund\":true,\"fundAmount\":50,\"isSupportBalance\":true,\"balance\":40");
        int[] ids = {R.id.score_switch_btn, R.id.learn_switch_btn, R.id.balance_switch_btn};
        String[] words = {"Use points", "Use learning fund", "Use balance"};
        for (int i = 0; i < ids.length; i++) {
            TextView toggle = pay.findViewById(ids[i]);
            // Each switch's label names what it deducts, and a tap leaves that label unchanged, so
            // the label never turns into an on or off word.
            assertEquals(words[i], toggle.getText().toString());
            assertTrue(words[i], tap(toggle));
            assertEquals(words[i], toggle.getText().toString());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theReportCheckoutHidesTheSwitchAndAmountsOfEachDeductionTheMemberHasNot() throws Exception {
        PayReportActivity pay = checkout(",\"isSupportBalance\":true,\"balance\":40");
        // no points, red packet or learning fund: their rows go, with their switches and amounts
        assertFalse(tap(pay.findViewById(R.id.score_switch_btn)));
        assertFalse(tap(pay.findViewById(R.id.learn_switch_btn)));
        assertFalse(pay.findViewById(R.id.tv_score).isShown()); // the points offer
        assertFalse(pay.findViewById(R.id.tv_hongbao_amount).isShown()); // the red packet amount
        assertFalse(pay.findViewById(R.id.tv_learn).isShown());
        android.widget.ToggleButton balance = pay.findViewById(R.id.balance_switch_btn);
        assertTrue(tap(balance));
        assertEquals(R.drawable.switch1, shadowOf(balance.getButtonDrawable()).getCreatedFromResId()); // On
        // The balance of 40 from the answer shows with one decimal, as ¥40.0, inside the
        // current-balance label.
        assertEquals("(当前余额:¥40.0)", ((TextView) pay.findViewById(R.id.balance_amount)).getText().toString());
    }
}
