/*
 * Tests the membership purchase, the main screen's VIP tab, two checkout screens and the pay
 * result screen against canned replies for member 42. checkout() and olderCheckout() build a 100
 * CNY order, originally 120, register the payment config and the member's deduction sources, and
 * open the screen. By default the sources are a red packet of 30, a learning fund of 50 and a
 * balance of 40. The tests expect each deduction to come after those ahead of it and to be trimmed
 * to what is left. With the defaults, the red packet leaves 70 and the fund 20, and the balance is
 * cut from 40 to 20.
 */
package net.syrivik.mima96.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Map;

import enums.OrderType;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.StartTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9PayActivity;
import net.syrivik.mima96.activity.V9PayHongbaoListActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * G1: the VIP tab offers VIP to a free member; buying VIP creates the order for the product picked and opens the checkout with it. G2: the
 * checkout fills the price from the red packet, then the learning fund, then the balance, trims
 * the last one added, and sends what is left to pay; picking another red packet starts over from it; the stand-in never settles an order, so the
 * user sees the failure and stays unpaid.
 */
public class PayTest extends JobTest {

    /**
     * Base of the config and pay-order replies for the newer checkout; paths are appended to it.
     */
    static final String SHOP = "api.shop.example/";

    @Test
    public void buyingVipCreatesAnOrderForThePreselectedProductAndOpensItsCheckout() throws Exception {
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":false}");
        // Two products, the second tagged; the screen must preselect the tagged one, whose ext1 of
        // 98 is the price on the button.
        answer("api.vipapp.example/apiv3/app/oc/vip/order/v11/product/list/42", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":\"101401\",\"name\":\"VIP one month\",\"ext1\":\"30\",\"currency\":\"CNY\"},"
                + "{\"id\":\"101402\",\"name\":\"VIP one year\",\"ext1\":\"98\",\"currency\":\"CNY\",\"tag\":\"热门推荐\"}]}}");
        // The create reply's order id 555 is what the checkout must receive as the product's order
        // id.
        answer("api.vipapp.example/apiv3/app/oc/vip/order/v11/create", "{\"code\":0,\"data\":{\"order\":{\"id\":555,\"amount\":98.0,\"currency\":\"CNY\"}}}");
        V9BuyVipActivity buy = Robolectric.buildActivity(V9BuyVipActivity.class, new Intent().putExtra("productType", "membercenter")).setup().get();
        settle();
        TextView open = buy.findViewById(R.id.open_vip);
        // The scroll view's content must have been laid out with a height above zero.
        assertTrue(buy.scrollView.getChildAt(0).getHeight() > 0); // the offer scrolls
        assertEquals(buy.getString(R.string.vip_buy_confirm_pay) + "¥98", open.getText().toString());

        open.performClick();
        settle();
        Map<String, String> form = sent("/oc/vip/order/v11/create").get(0).form();
        // The create form names the product by ddid, sends ext1 as amount and the member's id as
        // userId.
        assertEquals("101402", form.get("ddid"));
        assertEquals("98", form.get("amount"));
        assertEquals("42", form.get("userId"));
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(V10PayActivity.class.getName(), pay.getComponent().getClassName());
        Product product = (Product) pay.getSerializableExtra("product");
        assertEquals("555", product.getOrderId());
        // The price passed on is the product's "98", not the reply's 98.0 amount.
        assertEquals("98", product.getPrice());
        assertEquals(OrderType.MMK_RECHARGE.getValue(), product.getOrderType());
    }

    @Test
    @Config(shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
    public void theVipTabOfAFreeMemberLoadsTheVipHomeAndOffersVipFirst() throws Exception {
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":false}");
        // Every section of the VIP home reply is an empty list.
        answer("api.service.example/apiv3/app/vip/v11/home/42", "{\"code\":0,\"data\":{\"vipFreeList\":[],\"vipDiscountList\":[],\"cpList\":[],\"mmjxList\":[],\"mrkList\":[]}}");
        // the main screen is single-task: the screens that open the VIP tab reach it with a new intent
        ActivityController<MainActivityV9> controller = Robolectric.buildActivity(MainActivityV9.class).setup();
        controller.newIntent(new Intent().putExtra("page", "vip"));
        MainActivityV9 main = controller.get();
        settle();
        // Exactly one VIP home request must be sent.
        assertEquals(1, sent("/apiv3/app/vip/v11/home/42").size());
        boolean offered = false;
        // getNextStartedActivity hands back started intents one at a time and null when none
        // remain, so this drains them all; offered turns true if any was the purchase screen.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            offered |= V9BuyVipActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(offered);
    }

    @Test
    public void aGuestBuyingVipIsSentToLogIn() throws Exception {
        // No member is set, so buying must send the user to log in.
        V9BuyVipActivity buy = Robolectric.buildActivity(V9BuyVipActivity.class).setup().get();
        buy.findViewById(R.id.open_vip).performClick();
        assertEquals(V9LoginByWxActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        // settle() runs pending requests, so a create request would show up below had one been
        // started.
        settle();
        assertTrue(sent("/oc/vip/order/v11/create").isEmpty());
    }

    /**
     * Default sources: red packet 30 with id 5, fund 50, balance 40, and no points.
     */
    static V10PayActivity checkout(String config) throws Exception {
        return checkout(config, "\"isSupportHongbao\":true,\"hongbaoAmount\":30,\"hongbaoId\":5,"
                + "\"isSupportFund\":true,\"fundAmount\":50,\"isSupportBalance\":true,\"balanceAmount\":40");
    }

    /**
     * The member, config and pay-order replies are all registered before setup() builds the
     * screen.
     */
    static V10PayActivity checkout(String config, String sources) throws Exception {
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":false}");
        answer(SHOP + "apiv3/app/fc/pay/config/info", "{\"code\":0,\"data\":" + config + "}");
        answer(SHOP + "apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{" + sources + "}}");
        Product product = new Product();
        product.setId("555");
        product.setOrderId("555");
        // Price 100 against an original 120; every worked amount in these tests starts from the
        // 100.
        product.setPrice("100");
        product.setOrginPrice("120");
        product.setOrderType(OrderType.MMK_RECHARGE.getValue());
        product.setCurrency("CNY");
        Intent intent = new Intent();
        intent.putExtra("product", product);
        V10PayActivity pay = Robolectric.buildActivity(V10PayActivity.class, intent).setup().get();
        settle();
        return pay;
    }

    /**
     * The same order for the older screen, id 556, with both payment flags in the config false and
     * its replies under another base.
     */
    static V9PayActivity olderCheckout(String sources) throws Exception {
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":false}");
        answer("api.payapp.example/apiv3/app/fc/pay/config/info", "{\"code\":0,\"data\":{\"isSupportWx\":false,\"isSupportAli\":false}}");
        answer("api.payapp.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{" + sources + "}}");
        Product product = new Product();
        product.setId("556");
        product.setOrderId("556");
        product.setPrice("100");
        product.setOrginPrice("120");
        product.setOrderType(OrderType.MMK_RECHARGE.getValue());
        product.setCurrency("CNY");
        V9PayActivity pay = Robolectric.buildActivity(V9PayActivity.class, new Intent().putExtra("product", product)).setup().get();
        settle();
        return pay;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderCheckoutsSwitchesNameWhatTheyDeductAndShowWhetherTheyAreOn() throws Exception {
        // Points are offered: 10 usable as a deduction.
        V9PayActivity pay = olderCheckout("\"isSupportScore\":true,\"canScore\":true,\"scoreAmount\":10");
        ToggleButton points = pay.findViewById(R.id.score_switch_btn);
        assertEquals("Points deduction", points.getText().toString());
        assertEquals("Balance deduction", ((TextView) pay.findViewById(R.id.balance_switch_btn)).getText().toString());
        assertEquals("Learning fund deduction", ((TextView) pay.findViewById(R.id.learn_switch_btn)).getText().toString());
        // the picture beside each name says Off, and On once the deduction is taken
        assertEquals(R.drawable.switch2, shadowOf(points.getButtonDrawable()).getCreatedFromResId());
        // A tap turns points on: scoreChecked becomes true, the label reads the same and only the
        // drawable changes.
        assertTrue(tap(points));
        assertTrue(pay.scoreChecked);
        assertEquals("Points deduction", points.getText().toString());
        assertEquals(R.drawable.switch1, shadowOf(points.getButtonDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderCheckoutHidesTheSwitchOfEachDeductionTheMemberHasNot() throws Exception {
        V9PayActivity pay = olderCheckout("\"isSupportBalance\":true,\"balanceAmount\":40");
        // no points and no learning fund: their rows go, and their switches with them
        assertFalse(tap(pay.findViewById(R.id.score_switch_btn)));
        assertFalse(tap(pay.findViewById(R.id.learn_switch_btn)));
        assertTrue(tap(pay.findViewById(R.id.balance_switch_btn)));
        assertTrue(pay.balanceChecked);
        // The whole 40 is taken, since the 100 leaves room for it.
        assertEquals("已抵扣40.0元", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
        assertFalse(pay.findViewById(R.id.tv_hongbao_amount).isShown()); // no red packet row, no red packet amount
    }

    @Test
    public void turningPointsOnWhenPointsAndFundCoverTheOrderTakesTheBalanceOff() throws Exception {
        // Points 30, fund 80 and balance 40 against the 100.
        V9PayActivity pay = olderCheckout("\"isSupportScore\":true,\"canScore\":true,\"scoreAmount\":30,"
                + "\"isSupportFund\":true,\"fundAmount\":80,\"isSupportBalance\":true,\"balanceAmount\":40");
        TextView balance = pay.findViewById(R.id.tv_balance);
        pay.findViewById(R.id.learn_switch_btn).performClick();
        pay.findViewById(R.id.balance_switch_btn).performClick();
        // The fund, on first, takes 80, so the balance is trimmed to the 20 left.
        assertEquals("已抵扣20.0元", balance.getText().toString());
        // Points go ahead of the fund: 100 − 30 leaves 70, so the fund's 80 is cut to 70 and
        // nothing is left for the balance.
        pay.findViewById(R.id.score_switch_btn).performClick();
        // points 30 and fund 70 now pay the 100, so the balance is no longer taken, nor sent
        assertFalse(pay.balanceChecked);
        assertEquals("已抵扣0.0元", balance.getText().toString());
        assertEquals("¥0.0", ((TextView) pay.findViewById(R.id.price_text)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCheckoutHidesTheSwitchAndAmountsOfEachDeductionTheMemberHasNot() throws Exception {
        // Only a balance of 40 against the 100.
        V10PayActivity pay = checkout("{\"isSupportWx\":false,\"isSupportAli\":false}", "\"isSupportBalance\":true,\"balanceAmount\":40");
        // no points, red packet or learning fund: their rows go, with their switches and amounts
        assertFalse(tap(pay.findViewById(R.id.score_switch_btn)));
        assertFalse(tap(pay.findViewById(R.id.learn_switch_btn)));
        assertFalse(pay.findViewById(R.id.tv_hongbao_amount).isShown()); // the points offer
        assertFalse(pay.findViewById(R.id.tv_score).isShown()); // the red packet amount
        assertFalse(pay.findViewById(R.id.tv_learn).isShown());
        assertTrue(tap(pay.findViewById(R.id.balance_switch_btn)));
        assertEquals("已抵扣40.0元", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
        // 100 − 40 = 60 left to pay.
        assertEquals("¥60.0", ((TextView) pay.findViewById(R.id.price_text)).getText().toString());
    }

    @Test
    public void theRedPacketFundAndBalanceCoverTheOrderAndTheBalanceIsTrimmedToWhatIsLeft() throws Exception {
        // With the defaults the red packet is applied on load, so 100 − 30 = 70 shows before any
        // switch.
        V10PayActivity pay = checkout("{\"isSupportWx\":false,\"isSupportAli\":false}");
        // The pay-order request names the order by order_id.
        assertEquals("555", sent("/a2i/pay/payorder").get(0).queryParams().get("order_id"));
        TextView amount = pay.findViewById(R.id.price_text);
        assertEquals("¥70.0", amount.getText().toString());

        pay.findViewById(R.id.learn_switch_btn).performClick();
        // The fund's 50 brings 70 down to 20.
        assertEquals("¥20.0", amount.getText().toString());
        pay.findViewById(R.id.balance_switch_btn).performClick();
        // The balance's 40 is cut to the 20 left, so nothing remains to pay.
        assertEquals("¥0.0", amount.getText().toString());
        assertEquals("已抵扣20.0元", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());

        // Paying before the agreement box is ticked only shows the agreement toast.
        pay.findViewById(R.id.pay_btn).performClick();
        assertEquals(pay.getString(R.string.pay_xieyi_item), ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.checkbox_agree).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        settle();
        // The form carries a total of 0.0, every amount taken, the red packet's id and the order
        // table.
        Map<String, String> form = sent("/pay/dedcut/appPay").get(0).form();
        assertEquals("0.0", form.get("total_fee"));
        assertEquals("30.0", form.get("hongbao_amount"));
        assertEquals("5", form.get("hongbao_id"));
        assertEquals("50.0", form.get("fund_amount"));
        assertEquals("20.0", form.get("balance_amount"));
        assertEquals("vip_orders", form.get("table_name"));
        // No reply is registered for this path, and the screen must show the base_pay_issue toast
        // and start nothing.
        assertEquals(pay.getString(R.string.base_pay_issue), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void whatIsLeftGoesToTheCardPaymentAndARefusalKeepsTheOrderUnpaid() throws Exception {
        // Only card payment is on in the config, and its reply is a refusal with a message.
        V10PayActivity pay = checkout("{\"isSupportWx\":false,\"isSupportAli\":false,\"isSupportStripe\":true}");
        answer("api.service.example/pay/stripe/appPay", "{\"code\":1,\"message\":\"Card declined\"}");
        // The balance is toggled on, off and on: 70 − 40 = 30, back to 70, then 30 again when
        // paying.
        pay.findViewById(R.id.balance_switch_btn).performClick();
        assertEquals("¥30.0", ((TextView) pay.findViewById(R.id.price_text)).getText().toString());
        pay.findViewById(R.id.balance_switch_btn).performClick();
        assertEquals("¥70.0", ((TextView) pay.findViewById(R.id.price_text)).getText().toString());
        pay.findViewById(R.id.balance_switch_btn).performClick();

        pay.findViewById(R.id.checkbox_agree).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        settle();
        Map<String, String> form = sent("/pay/stripe/appPay").get(0).form();
        assertEquals("30.0", form.get("total_fee"));
        assertEquals("40.0", form.get("balance_amount"));
        // The fund, never switched on, is sent as "0", while taken amounts carry a decimal.
        assertEquals("0", form.get("fund_amount"));
        assertEquals("CNY", form.get("currency"));
        // The refusal's message must be shown as is, and no other screen may start.
        assertEquals("Card declined", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void pointsComeAfterTheRedPacketAndBeforeTheFundWhichIsTrimmed() throws Exception {
        // Red packet 30, points 10 and fund 70 with no balance, so 70 is left after the red
        // packet.
        V10PayActivity pay = checkout("{\"isSupportWx\":false,\"isSupportAli\":false}", "\"isSupportHongbao\":true,\"hongbaoAmount\":30,\"hongbaoId\":5,"
                + "\"isSupportScore\":true,\"canScore\":true,\"scoreAmount\":10,\"isSupportFund\":true,\"fundAmount\":70");
        TextView points = pay.findViewById(R.id.tv_hongbao_amount);
        // Before points are on, the row shows the usable points and what they deduct, framed by
        // two resource strings.
        assertEquals(pay.getString(R.string.hongbao_can_use) + "1000.0" + pay.getString(R.string.score_dk) + "10.0元", points.getText().toString());
        pay.findViewById(R.id.learn_switch_btn).performClick();
        // The fund's 70 covers the 70 left.
        assertEquals("¥0.0", ((TextView) pay.findViewById(R.id.price_text)).getText().toString());
        assertEquals("已抵扣70.0元", ((TextView) pay.findViewById(R.id.tv_learn)).getText().toString());

        // Points slot in before the fund: 100 − 30 − 10 = 60, so the fund drops from 70 to 60 and
        // the total stays 0.
        pay.findViewById(R.id.score_switch_btn).performClick();
        // Once on, the points row shows the amount deducted instead.
        assertEquals("已抵扣10.0元", points.getText().toString());
        assertEquals("已抵扣60.0元", ((TextView) pay.findViewById(R.id.tv_learn)).getText().toString());
        assertEquals("¥0.0", ((TextView) pay.findViewById(R.id.price_text)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eachDeductionSwitchSaysWhatItUsesBeforeAndAfterATapAndThePointsRowSaysWhatIsUsable() throws Exception {
        // Points 10, fund 70 and balance 40, with no red packet.
        V10PayActivity pay = checkout("{\"isSupportWx\":false,\"isSupportAli\":false}", "\"isSupportScore\":true,\"canScore\":true,\"scoreAmount\":10,"
                + "\"isSupportFund\":true,\"fundAmount\":70,\"isSupportBalance\":true,\"balanceAmount\":40");
        assertEquals("Usable: 1000.0 points deduct 10.0元", ((TextView) pay.findViewById(R.id.tv_hongbao_amount)).getText().toString());
        int[] ids = {R.id.score_switch_btn, R.id.learn_switch_btn, R.id.balance_switch_btn};
        String[] words = {"Use points", "Use learning fund", "Use balance"};
        for (int i = 0; i < ids.length; i++) {
            TextView toggle = pay.findViewById(ids[i]);
            assertEquals(words[i], toggle.getText().toString());
            assertTrue(words[i], tap(toggle));
            assertEquals(words[i], toggle.getText().toString());
        }
        // In tap order: 100 − 10 = 90, the fund takes its full 70, and the balance is trimmed to
        // the 20 left.
        assertEquals("已抵扣70.0元", ((TextView) pay.findViewById(R.id.tv_learn)).getText().toString());
    }

    @Test
    public void pickingAnotherRedPacketTurnsTheOtherDeductionsOffAndNoneLeavesTheFullPrice() throws Exception {
        V10PayActivity pay = checkout("{\"isSupportWx\":false,\"isSupportAli\":false}");
        TextView amount = pay.findViewById(R.id.price_text);
        // With the defaults, turning the fund on leaves 100 − 30 − 50 = 20.
        pay.findViewById(R.id.learn_switch_btn).performClick();
        assertEquals("¥20.0", amount.getText().toString());

        // The red packet row must start the packet list screen.
        pay.findViewById(R.id.rl_hongbao).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivity();
        assertEquals(V9PayHongbaoListActivity.class.getName(), pick.getComponent().getClassName());
        // One usable packet of 50.
        answer("api.service.example/apiv3/app/a2i/hongbao/my_list/42", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":8,\"price\":50,\"title\":\"Fifty off\",\"useCondition\":\"over 100\",\"useable\":true}]}}");
        // The list screen is built from the intent the checkout started, with that intent's
        // extras.
        V9PayHongbaoListActivity list = Robolectric.buildActivity(V9PayHongbaoListActivity.class, pick).setup().get();
        settle();
        // The packet list must be asked for with scope vip_orders, the full price 100.0 and order
        // 555.
        Map<String, String> query = sent("/a2i/hongbao/my_list/42").get(0).queryParams();
        assertEquals("vip_orders", query.get("scope"));
        assertEquals("100.0", query.get("amount"));
        assertEquals("555", query.get("orderId"));
        ListView rows = list.findViewById(R.id.famous_person_list_view);
        // Clicks position 1, id 1, on the list's second laid-out child.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The list's result code and intent are delivered to the checkout through its shadow.
        shadowOf(pay).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The new packet of 50 replaces the 30 and the fund is switched off: 100 − 50 = 50 left.
        assertEquals("¥50.0", amount.getText().toString());
        assertEquals("-¥50.0", ((TextView) pay.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("已抵扣0.0元", ((TextView) pay.findViewById(R.id.tv_learn)).getText().toString());

        // A result carrying only from=OnClick, with no price, leaves no packet: the full 100 is
        // due and the packet amount reads zero.
        shadowOf(pay).receiveResult(pick, 1, new Intent().putExtra("from", "OnClick"));
        assertEquals("¥100.0", amount.getText().toString());
        assertEquals("-¥0.0", ((TextView) pay.findViewById(R.id.tv_score)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void droppingTheRedPacketGivesTheBalanceItsFullAmountAgain() throws Exception {
        V10PayActivity pay = checkout("{\"isSupportWx\":false,\"isSupportAli\":false}");
        TextView amount = pay.findViewById(R.id.price_text);
        assertTrue(tap(pay.findViewById(R.id.rl_hongbao)));
        Intent pick = shadowOf(pay).getNextStartedActivity();
        // A packet of 80 with id 8, so 20 is left.
        shadowOf(pay).receiveResult(pick, 1, new Intent().putExtra("price", 80.0).putExtra("id", 8));
        // The balance is trimmed from 40 to 20, leaving nothing to pay.
        assertTrue(tap(pay.findViewById(R.id.balance_switch_btn)));
        assertEquals("¥0.0", amount.getText().toString());

        // Dropping the packet gives the balance its full 40 back: 100 − 40 = 60.
        shadowOf(pay).receiveResult(pick, 1, new Intent().putExtra("from", "OnClick"));
        assertEquals("¥60.0", amount.getText().toString());
        assertEquals("已抵扣40.0元", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
    }

    /** A paid VIP order's result closes on finish, with no network and when the profile cannot be reloaded. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidVipOrdersResultClosesOnFinishWithoutNetworkOrWhenItsProfileFailsToLoad() throws Exception {
        // commit() writes synchronously, so the order type is stored before the result screen is
        // built.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ZIXUN", 0).edit().putString("orderType", "vip_orders").commit();
        Product product = new Product();
        // The product carries only a favourable price and a subject.
        product.setFavorablePrice("98");
        product.setSubject("VIP one year");
        Intent paid = new Intent().putExtra("product", product).putExtra("way", "WeChat");
        net.syrivik.mima96.activity.PayResultActivity offline = Robolectric.buildActivity(net.syrivik.mima96.activity.PayResultActivity.class, paid).setup().get();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) offline.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the online case can restore it.
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        assertTrue(tap(offline.findViewById(R.id.finish)));
        // The screen must finish even with no active network.
        assertTrue(offline.isFinishing());

        shadowOf(network).setActiveNetworkInfo(connected);
        net.syrivik.mima96.activity.PayResultActivity online = Robolectric.buildActivity(net.syrivik.mima96.activity.PayResultActivity.class, paid).setup().get();
        assertTrue(tap(online.findViewById(R.id.finish)));
        // settle() completes whatever request the finish tap starts; no profile reply is
        // registered, and the screen must still finish.
        settle();
        assertTrue(online.isFinishing());
    }
}
