/*
 * Drives the consultant screens under Robolectric, from a profile through booking, paying and
 * rating, to the consultant's own order workbench and the form for joining the team. Each test
 * first registers, with answer, the JSON reply that a request URL should get. It then builds the
 * activity, runs settle so that pending requests and their callbacks finish, and checks views,
 * toasts, started intents or the requests recorded by sent. member loads user 42 so that later
 * screens see a logged-in member named Lin, and profile and booking build on it. Replies are
 * therefore registered before the step that asks for them.
 */
package net.syrivik.mima96.activity.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.StartTest;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.PayActivity;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.zx.V9TeacherDetailActivity;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * F1: a consultant's profile, from the guide lists, and booking a course guide from it. F2: booking
 * a consultation (time slot, client, topics, agreement), the order it sends and its payment, which
 * stays unpaid without WeChat. F3: the consultant's workbench: confirming an order from the list,
 * refusing and finishing it from its detail. The course guide booking's date picker hands its date back.
 */
public class ConsultTest extends JobTest {

    /**
     * Registers the full profile of member 42 and has V9BeginMainActivity fetch it without setting
     * that activity up, so later screens find a member named Lin with gender F, a phone and a
     * birthday; tests that leave it out run as a guest.
     */
    static void member() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin42\","
                + "\"name\":\"Lin\",\"mobilephone\":\"13800000000\",\"birthday\":\"1990.05.12\",\"gender\":\"F\"}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        // Lets the fetch finish before the caller builds its next screen, so the member is in
        // place by then.
        settle();
    }

    /**
     * Opens the V9 profile of the consultant whose user id is 9; the extras id 9 and type 1 are
     * the two last path parts of the detail URL answered just above.
     */
    static V9TeacherDetailActivity profile() throws Exception {
        answer("api.service.example/apiv3/app/guide/v11/detail/9/1", "{\"code\":0,\"data\":{\"item\":{\"id\":3,\"userId\":9,\"name\":\"Teacher Wu\","
                + "\"brief\":\"Family counsellor\",\"goodAt\":\"marriage,parenting\",\"personCount\":120,\"introduction\":\"<p>Ten years</p>\"}}}");
        V9TeacherDetailActivity page = Robolectric.buildActivity(V9TeacherDetailActivity.class,
                new Intent().putExtra("id", 9).putExtra("type", "1")).setup().get();
        settle();
        return page;
    }

    /**
     * Needs member() first: without a logged-in member the same buy button goes to login instead,
     * as the next test checks.
     */
    @Test
    public void aConsultantsProfileShowsTheGuideAndBooksACourseGuideWithHim() throws Exception {
        member();
        V9TeacherDetailActivity page = profile();
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Teacher Wu"));
        assertTrue(shown, shown.contains("Family counsellor"));
        // goodAt comes as a comma list; the test expects its parts joined with a middle dot and
        // spaces.
        assertTrue(shown, shown.contains("marriage · parenting"));
        // The consult count is the number 120 followed straight away by the teacher_detail_zx
        // text, with no space between.
        assertTrue(shown, shown.contains("120" + page.getString(R.string.teacher_detail_zx)));

        // As a logged-in member the buy button opens the course guide booking; the id it passes is
        // 9, the user id from the request, not the item id 3.
        page.findViewById(R.id.buy_btn).performClick();
        Intent book = shadowOf(page).getNextStartedActivity();
        assertEquals(TeacherOrderGuideSubmitActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(9, book.getIntExtra("id", 0));
        assertEquals("Teacher Wu", book.getStringExtra("name"));
    }

    @Test
    public void aGuestIsSentToLogInBeforeBooking() throws Exception {
        // No member() here, so the same buy button is expected to open the WeChat login instead of
        // the booking.
        V9TeacherDetailActivity page = profile();
        page.findViewById(R.id.buy_btn).performClick();
        assertEquals(V9LoginByWxActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Tabs 2 and 3 each load their own list when tapped; the test checks that one tab's rows do
     * not linger on another tab.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eachProfileTabShowsOnlyItsOwnList() throws Exception {
        V9TeacherDetailActivity page = profile();
        // On the first tab the price, original price, more and evaluate views are expected to be
        // hidden.
        for (int blank : new int[] {R.id.price, R.id.original_price, R.id.more, R.id.evaluate}) {
            assertFalse(page.findViewById(blank).isShown());
        }
        // Both tab lists are answered before any tab is tapped, since the tap is what sends each
        // request.
        answer("api.service.example/apiv3/app/zx/teacher/v11/online/list/-1", "{\"code\":0,\"data\":{\"list\":[{\"id\":5,\"title\":\"Marriage album\",\"price\":300,\"vipPrice\":200}]}}");
        answer("api.service.example/apiv3/app/zx/teacher/v11/course/list/-1", "{\"code\":0,\"data\":{\"list\":[{\"id\":6,\"title\":\"Family course\",\"startdate\":\"2099-01-05\",\"isOrder\":true}]}}");
        assertTrue(tap(page.findViewById(R.id.tabTitle2)));
        settle();
        assertTrue(texts(page.getWindow().getDecorView()).contains("Marriage album"));
        assertTrue(tap(page.findViewById(R.id.tabTitle3)));
        settle();
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Family course"));
        // isOrder true on the course is expected to show Bought instead of Sign up.
        assertTrue(shown, shown.contains("Bought") && !shown.contains("Sign up")); // the member has bought it
        assertTrue(shown, !shown.contains("Marriage album"));
        // Back on the first tab, with no settle in between, the course list must already be gone.
        assertTrue(tap(page.findViewById(R.id.tabTitle1)));
        shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, !shown.contains("Family course"));
    }

    /**
     * A guide order's checkout shows a deduction switch only when the payorder reply supports that
     * deduction.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theConsultationPaymentOffersOnlyTheDeductionsTheOrderAllows() throws Exception {
        member();
        // The order allows only the learning fund, 50 of it, so the balance and points switches
        // should stay hidden.
        answer("api.shop.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{\"isSupportFund\":true,\"fundAmount\":50}}");
        Product product = new Product();
        product.setOrderId("G77");
        product.setOrderType("guide_orders");
        product.setPrice("300");
        product.setOrginPrice("300");
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("product", product)).setup().get();
        settle();
        assertFalse(payment.findViewById(R.id.balance_switch_btn).isShown());
        assertFalse(payment.findViewById(R.id.score_switch_btn).isShown());
        // Tapping the fund switch fills its amount label; 50 arrives as a number and is expected
        // as 50.0, after the fixed prefix and the currency sign.
        assertTrue(tap(payment.findViewById(R.id.learn_switch_btn)));
        assertEquals("(当前余额:" + payment.getString(R.string.teacher_withdraw_fuhao) + "50.0)", ((TextView) payment.findViewById(R.id.learn_amount)).getText().toString());
        // no red packet offered: its row is hidden with its amount
        assertFalse(payment.findViewById(R.id.tv_hongbao_amount).isShown());
    }

    /**
     * Default booking days: one day with 09:00 marked available 0 and 10:00 marked available 1,
     * whose time category is H10.
     */
    static TeacherOrderActivity booking() throws Exception {
        return booking("{\"date\":\"2099-01-05\",\"date_str\":\"01-05\",\"weekday\":\"Mon\",\"hour\":["
                + "{\"time\":\"09:00\",\"available\":\"0\",\"category_id\":\"H9\"},{\"time\":\"10:00\",\"available\":\"1\",\"category_id\":\"H10\"}]}");
    }

    /** The booking screen for Teacher Wu's video call, with these days of hours. */
    static TeacherOrderActivity booking(String days) throws Exception {
        // The booking needs the member for the name it fills in and for the gender it sends.
        member();
        // The detail URL ends in the userId 9 and type 2 passed below; its single service, Video
        // call at 300, sets the price shown and the C1 category that is sent.
        answer("api.consult.example/apiv3/app/a2i/guide/order/detail/9/2", "{\"code\":0,\"data\":{\"guide\":{\"id\":3,\"userId\":9,\"name\":\"Teacher Wu\","
                + "\"service_list\":[{\"categoryId\":\"C1\",\"name\":\"Video call\",\"price\":\"300\"}]},\"hour_list\":[" + days + "]}}");
        // GuideOrderAdapter's "pay again" puts the guide's user id and the order's type.
        TeacherOrderActivity order = Robolectric.buildActivity(TeacherOrderActivity.class,
                new Intent().putExtra("userId", 9).putExtra("type", "2")).setup().get();
        settle();
        return order;
    }

    /**
     * Walks the booking's checks in order, topic and then agreement, before anything is sent, then
     * places the order and tries to pay it.
     */
    @Test
    public void bookingAConsultationSendsTheOrderAndOpensItsPaymentWhichStaysUnpaidWithoutWeChat() throws Exception {
        TeacherOrderActivity order = booking();
        assertEquals("¥300", ((TextView) order.findViewById(R.id.price)).getText().toString());
        // The name field is prefilled from member().
        assertEquals("Lin", ((EditText) order.findViewById(R.id.name_et)).getText().toString());

        // ask_time opens the slot popup; the test expects the first button of its second group to
        // be the 10:00 slot, the one marked available.
        order.findViewById(R.id.ask_time).performClick();
        RadioGroup middle = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pup_radiog_2);
        ((RadioButton) middle.getChildAt(0)).performClick();
        assertEquals("01-05 Mon 10:00", ((TextView) order.findViewById(R.id.ask_time)).getText().toString());
        ((EditText) order.findViewById(R.id.ask_et)).setText("My son will not talk to me");
        // With a slot and words but no topic chosen, pay stops at a toast and goes no further.
        order.findViewById(R.id.pay).performClick();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());

        GridView topics = order.findViewById(R.id.gridView);
        // Picks topic 5 by building its grid cell through the adapter and clicking it; the
        // question_type sent below is that topic's name.
        topics.getAdapter().getView(5, null, topics).findViewById(R.id.relativeLayout).performClick();
        order.findViewById(R.id.pay).performClick();
        // Still refused, because the agreement box is not ticked yet, and nothing has reached the
        // order endpoint.
        assertEquals("请阅读咨询协议，同意后方可继续操作!", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("/a2i/oc/guide/order/add").isEmpty());

        // The order reply is registered only now, after both refusals, and names the order G77
        // that the payment will use.
        answer("api.consult.example/apiv3/app/a2i/oc/guide/order/add", "{\"code\":0,\"data\":{\"order\":{\"id\":\"G77\",\"serviceName\":\"Video call\",\"amount\":\"300\"}}}");
        order.findViewById(R.id.agree).performClick();
        order.findViewById(R.id.pay).performClick();
        settle();
        // Every field comes from an earlier step: user 42 and gender F from member(), guide 9 and
        // type 2 from the intent, C1 from the service, H10 and the date from the picked slot, 300
        // from the price and the question type from topic 5.
        Map<String, String> sentOrder = sent("/a2i/oc/guide/order/add").get(0).form();
        assertEquals("42", sentOrder.get("user_id"));
        assertEquals("9", sentOrder.get("guide_id"));
        assertEquals("2", sentOrder.get("type"));
        assertEquals("F", sentOrder.get("gender"));
        assertEquals("C1", sentOrder.get("service_category"));
        assertEquals("H10", sentOrder.get("time_category"));
        assertEquals("2099-01-05", sentOrder.get("yuyue_date"));
        assertEquals("300", sentOrder.get("amount"));
        assertEquals("亲子教育", sentOrder.get("question_type"));
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen gets a Product whose order id is the id from the add reply.
        Product product = (Product) pay.getSerializableExtra("product");
        assertEquals("G77", product.getOrderId());

        // An empty payorder reply offers no deductions.
        answer("api.shop.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{}}");
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        settle();
        assertEquals("G77", sent("/a2i/pay/payorder").get(0).queryParams().get("order_id"));
        // The test expects the agreement box to start ticked, so this click clears it and pay asks
        // for the agreement; the next click ticks it again.
        payment.findViewById(R.id.checkbox_agree).performClick();
        payment.findViewById(R.id.pay_btn).performClick();
        assertEquals(payment.getString(R.string.pay_xieyi_item), ShadowToast.getTextOfLatestToast());
        payment.findViewById(R.id.checkbox_agree).performClick();
        // With WeChat chosen, pay is expected to end at the pay_weixin_version toast, with no
        // appPay request and no screen started, so the order stays unpaid.
        payment.findViewById(R.id.rl_wx_pay).performClick();
        payment.findViewById(R.id.pay_btn).performClick();
        settle();
        assertEquals(payment.getString(R.string.pay_weixin_version), ShadowToast.getTextOfLatestToast());
        assertTrue(sent("appPay").isEmpty());
        assertEquals(null, shadowOf(payment).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theConsultationCheckoutsDeductionSwitchesSayWhatTheyUseBeforeAndAfterATap() throws Exception {
        // All three deductions are allowed with amounts, so all three switch rows exist.
        member();
        Product product = new Product();
        product.setOrderId("G77");
        product.setPrice("300");
        product.setOrginPrice("300");
        product.setOrderType("guide_orders");
        // an order that allows all three deductions, so that their rows show
        answer("api.shop.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{\"isSupportScore\":true,\"canScore\":true,\"scoreAmount\":10,"
                + "\"isSupportBalance\":true,\"balanceAmount\":20,\"isSupportFund\":true,\"fundAmount\":30}}");
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("product", product)).setup().get();
        settle();
        int[] ids = {R.id.score_switch_btn, R.id.learn_switch_btn, R.id.balance_switch_btn};
        String[] words = {"Use points", "Use learning fund", "Use balance"};
        // Each switch's words are expected to stay the same after a tap; the ids and words arrays
        // pair by index.
        for (int i = 0; i < ids.length; i++) {
            TextView toggle = payment.findViewById(ids[i]);
            assertEquals(words[i], toggle.getText().toString());
            assertTrue(words[i], tap(toggle));
            assertEquals(words[i], toggle.getText().toString());
        }
    }

    /**
     * No payorder reply is registered here; the result screen gets its amounts from the extras.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theConsultationPaymentResultShowsOnlyTheDeductionsUsed() throws Exception {
        member();
        Product product = new Product();
        product.setOrderId("G77");
        product.setPrice("300");
        product.setFavorablePrice("300");
        product.setOrderType("guide_orders");
        // what the checkout sends on after a payment that took 40 from the balance and nothing else
        Intent paid = new Intent().putExtra("way", "").putExtra("product", product).putExtra("score", 0.0).putExtra("learn", 0.0)
                .putExtra("hongbao", 0.0).putExtra("balance", 40.0);
        // Among the four deduction extras only balance is nonzero, at 40.0, so the points, red
        // packet and fund rows are expected hidden.
        net.syrivik.mima96.activity.PayResultActivity result = Robolectric.buildActivity(net.syrivik.mima96.activity.PayResultActivity.class, paid).setup().get();
        for (int id : new int[]{R.id.score_tv, R.id.hongbao_tv, R.id.learn_tv}) {
            org.junit.Assert.assertFalse(result.findViewById(id).isShown());
        }
        TextView balance = result.findViewById(R.id.balance_tv);
        // isShown alone would also pass for a row of zero height, so a positive height is required
        // as well.
        assertTrue(balance.isShown() && balance.getHeight() > 0);
        // 40.0 is printed as the double it was put in as, after the currency sign.
        assertEquals(result.getString(R.string.teacher_withdraw_fuhao) + "40.0", balance.getText().toString());
    }

    /** The order list of the workbench pager's page on screen. */
    static android.widget.ListView shownOrders(net.syrivik.mima96.activity.ConsultOrderActivity bench) {
        // Picks the pager child whose left edge equals the pager's scroll offset, which is the
        // page in view: with pages at 0 and 360 and scrollX 360, the second page's list is
        // returned. The loop keeps the last match and returns null when no page lines up.
        android.view.ViewGroup pager = bench.findViewById(R.id.viewpager);
        android.widget.ListView orders = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            orders = pager.getChildAt(i).getLeft() == pager.getScrollX() ? (android.widget.ListView) pager.getChildAt(i).findViewById(R.id.listView) : orders;
        }
        return orders;
    }

    /**
     * Clicks the relativeLayout of a cell the adapter builds fresh, not of a laid-out child, so
     * this also works for positions that are not laid out.
     */
    static void pick(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.relativeLayout).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theBookingShowsAllEightTopicsAndTheLastOnesSelect() throws Exception {
        TeacherOrderActivity order = booking();
        GridView topics = order.findViewById(R.id.gridView);
        // At 360 by 740 dp the grid is expected to lay out all eight topics as children, and the
        // last cell to take a tap.
        assertEquals(8, topics.getChildCount());
        assertTrue(tap(topics.getChildAt(7).findViewById(R.id.relativeLayout)));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theBookingsGenderRowsHoldTheirRadioAndAFailedLoadShowsOnlyTheWarning() throws Exception {
        TeacherOrderActivity order = booking();
        // Each row lists its container, radio image and label. The radio's top and bottom must
        // fall inside the row's, and the row's text must equal the label's, so the row holds no
        // other words.
        for (int[] row : new int[][] {{R.id.relativeLayout_man, R.id.man_img, R.id.man}, {R.id.relativeLayout_woman, R.id.woman_img, R.id.woman}}) {
            int[] rowAt = new int[2];
            int[] radioAt = new int[2];
            order.findViewById(row[0]).getLocationInWindow(rowAt);
            order.findViewById(row[1]).getLocationInWindow(radioAt);
            assertTrue(radioAt[1] >= rowAt[1] && radioAt[1] + order.findViewById(row[1]).getHeight() <= rowAt[1] + order.findViewById(row[0]).getHeight());
            assertEquals(texts(order.findViewById(row[2])), texts(order.findViewById(row[0])));
        }
        assertFalse(order.findViewById(R.id.warning).isShown());

        // User 8 has no reply registered, so the detail load fails and only the Load failed text
        // is expected anywhere on screen.
        TeacherOrderActivity failed = Robolectric.buildActivity(TeacherOrderActivity.class,
                new Intent().putExtra("userId", 8).putExtra("type", "2")).setup().get();
        settle();
        assertEquals("Load failed\n", texts(failed.getWindow().getDecorView())); // the form the code hides goes with its container
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theApplyFormShowsEveryOptionOfItsGridsAndScrollsToTheirSelect() throws Exception {
        member();
        answer("api.app.example/apiv3/app/a2i/guide/apply/get/grade", "{\"code\":0,\"data\":{\"list\":[{\"name\":\"Student\"},{\"name\":\"Elder\"}]}}");
        TeacherAddActivity apply = Robolectric.buildActivity(TeacherAddActivity.class, new Intent()).setup().get();
        settle();
        for (int id : new int[] {R.id.gridView2, R.id.gridView3, R.id.gridView4}) {
            GridView grid = apply.findViewById(id);
            // Every adapter item must be a laid-out child, so none is cut off, and the last one
            // must take a tap.
            assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
            assertTrue(tap(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.relativeLayout)));
        }
    }

    @Test
    public void theApplyFormsAndTheBookingsFieldsSayWhatGoesInThem() throws Exception {
        TeacherOrderActivity order = booking();
        assertEquals("Enter the name", String.valueOf(((EditText) order.findViewById(R.id.name_et)).getHint()));
        assertEquals("Enter the phone number", String.valueOf(((EditText) order.findViewById(R.id.phone_et)).getHint()));
        assertEquals("Describe what you need", String.valueOf(((EditText) order.findViewById(R.id.ask_et)).getHint()));
        TeacherAddActivity apply = Robolectric.buildActivity(TeacherAddActivity.class, new Intent()).setup().get();
        assertEquals("Enter the name", String.valueOf(((EditText) apply.findViewById(R.id.name_et)).getHint()));
        assertEquals("Enter the phone number", String.valueOf(((EditText) apply.findViewById(R.id.phone_et)).getHint()));
        assertEquals("Introduce yourself", String.valueOf(((EditText) apply.findViewById(R.id.intro_et)).getHint()));
    }

    @Test
    public void anApplicationToJoinTheTeamIsSentOnlyWhenCompleteAndARefusalKeepsTheForm() throws Exception {
        member();
        answer("api.app.example/apiv3/app/a2i/guide/apply/get/grade", "{\"code\":0,\"data\":{\"list\":[{\"name\":\"Student\"},{\"name\":\"Elder\"}]}}");
        // TeacherTeamActivity's joinTeamButton starts the form without extras.
        TeacherAddActivity apply = Robolectric.buildActivity(TeacherAddActivity.class, new Intent()).setup().get();
        settle();
        // The name field takes Lin from member().
        assertEquals("Lin", ((EditText) apply.findViewById(R.id.name_et)).getText().toString());
        ((android.view.ViewGroup) apply.findViewById(R.id.linearLayout)).getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        // With only the second role picked, submit stops at the region toast and sends nothing.
        apply.findViewById(R.id.submit).performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.place_tv).performClick();
        // The region picker is started for a result with form 1; its answer comes back with result
        // code 1 and province and city names and ids.
        Intent place = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(1, place.getIntExtra("form", 0));
        shadowOf(apply).receiveResult(place, 1, new Intent().putExtra("pName", "Zhejiang").putExtra("cName", "Hangzhou").putExtra("pId", 11).putExtra("cId", 110));
        apply.findViewById(R.id.hangye_tv).performClick();
        // For the industry picker, the result code given back is the picker's own form extra.
        Intent industry = shadowOf(apply).getNextStartedActivityForResult().intent;
        shadowOf(apply).receiveResult(industry, industry.getIntExtra("form", 0), new Intent().putExtra("professionName", "Education").putExtra("pId", 5).putExtra("postName", "Teacher").putExtra("postId", 51));
        // Province and city names are joined by a space.
        assertEquals("Zhejiang Hangzhou", ((TextView) apply.findViewById(R.id.place_tv)).getText().toString());
        // Grade position 1, the second of the two answered grades, becomes Elder in the form; the
        // other grids take positions 5 and 0.
        pick(apply.findViewById(R.id.gridView2), 1);
        pick(apply.findViewById(R.id.gridView3), 5);
        pick(apply.findViewById(R.id.gridView4), 0);
        apply.findViewById(R.id.submit).performClick();
        // Everything but the introduction is set, so submit stops at that toast and nothing is
        // saved.
        assertEquals("请自我介绍", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("/a2i/guide/apply/save").isEmpty());

        // A refusal with code 1: its message is expected as a toast, and the form stays open.
        answer("api.app.example/apiv3/app/a2i/guide/apply/save", "{\"code\":1,\"message\":\"Already applied\"}");
        ((EditText) apply.findViewById(R.id.intro_et)).setText("Ten years of coaching");
        apply.findViewById(R.id.submit).performClick();
        settle();
        Map<String, String> form = sent("/a2i/guide/apply/save").get(0).form();
        // userId comes from member(); isLms true and isTeacher false from the second role;
        // province 11, city 110, industry 5 and post 51 from the two pickers; course is sent as
        // 尚无.
        assertEquals("42", form.get("userId"));
        assertEquals("true", form.get("isLms"));
        assertEquals("false", form.get("isTeacher"));
        assertEquals("11", form.get("provinceId"));
        assertEquals("110", form.get("cityId"));
        assertEquals("5", form.get("industry"));
        assertEquals("51", form.get("industry_ext"));
        assertEquals("Elder", form.get("grade"));
        assertEquals("尚无", form.get("course"));
        assertEquals("Ten years of coaching", form.get("introduction"));
        assertEquals("Already applied", ShadowToast.getTextOfLatestToast());
        assertTrue(!apply.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp", shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
    public void aMemberWhoIsNoConsultantIsToldTheOrdersAreForConsultants() throws Exception {
        member();
        // Member 42 is answered as not a consultant.
        answer("api.member-app.example/apiv3/app/a2i/guide/teacher/check/42", "{\"code\":0,\"data\":{\"isTeacher\":false}}");
        // A zh-Hans locale is stored before the main screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("name", "zh-Hans").putString("value", "0").commit();
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class).setup().get();
        settle();
        ((MyFragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Tab 4, just switched to, holds the my_appoint_ll entry clicked below.
        settle();
        // Empties the queue of started intents, so the final check sees only what the click
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.my_appoint_ll).performClick(); // below the 740dp screen: v9_my_home does not scroll yet
        settle();
        // A non-consultant gets the toast and no workbench.
        assertEquals("Consultant orders are for consultants only", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * The teacher extra picks the mode: yes for the workbench here, no for the client view and
     * jpush for a pushed order in later tests.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aConsultantSeesHisStatusAndNewOrdersAndConfirmsOne() throws Exception {
        member();
        // isAcceptorder true and orderCount 3 are expected as the 接单中 status and a badge of 3,
        // with the status spinner gone.
        answer("api.app.example/apiv3/app/a2i/guide/teacher/get_count/42", "{\"code\":0,\"data\":{\"isAcceptorder\":true,\"orderCount\":3}}");
        // MemberCenterFragment opens the workbench once teacher/check says isTeacher.
        net.syrivik.mima96.activity.ConsultOrderActivity bench = Robolectric.buildActivity(net.syrivik.mima96.activity.ConsultOrderActivity.class,
                new Intent().putExtra("teacher", "yes")).setup().get();
        settle();
        String shown = texts(bench.getWindow().getDecorView());
        assertTrue(shown, shown.contains("接单中"));
        assertEquals("3", ((TextView) bench.findViewById(R.id.tv_notify_num)).getText().toString());
        assertFalse(((android.view.View) bench.findViewById(R.id.settings_binding).getParent()).findViewById(R.id.progressBar).isShown());

        // The list of new orders is answered before settings_binding opens it; its one order is
        // paid (1) and unconfirmed (0).
        answer("api.service.example/apiv3/app/a2i/guide/teacher/order_list/42/1/0", "{\"code\":0,\"data\":{\"list\":[{\"id\":5,\"orderno\":\"G5\","
                + "\"name\":\"Mei\",\"serviceName\":\"Video call\",\"amount\":300,\"yuyueDate\":\"2099-01-05\",\"yuyueTime\":\"10:00\",\"paymentStatus\":\"1\",\"status\":\"0\"}]}}");
        bench.findViewById(R.id.settings_binding).performClick();
        settle();
        // The list's title bar holds only Back as text.
        assertEquals("Back\n", texts((android.view.View) bench.findViewById(R.id.menu_btn).getParent()));
        android.widget.ListView orders = shownOrders(bench);
        android.view.View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("Mei", ((TextView) row.findViewById(R.id.teacher_name_order)).getText().toString());
        // The booked date and time are joined by one space.
        assertEquals("2099-01-05 10:00", ((TextView) row.findViewById(R.id.time_order)).getText().toString());
        // A paid, unconfirmed order offers client_verify as its action.
        assertEquals(bench.getString(R.string.client_verify), ((TextView) row.findViewById(R.id.action_pay)).getText().toString());

        answer("api.service.example/apiv3/app/a2i/guide/teacher/confirm_order", "{\"code\":0,\"data\":{}}");
        row.findViewById(R.id.action_pay).performClick();
        // Confirming the dialog sends confirm_order with the consultant's id and the order number.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Map<String, String> confirm = sent("/a2i/guide/teacher/confirm_order").get(0).form();
        assertEquals("42", confirm.get("user_id"));
        assertEquals("G5", confirm.get("orderno"));

        // The order's detail refuses and finishes it.
        answer("api.app.example/apiv3/app/a2i/oc/guide/order/get/5", "{\"code\":0,\"data\":{\"order\":{\"id\":5,\"orderno\":\"G5\",\"paymentStatus\":\"1\",\"status\":\"0\"}}}");
        // The detail of order 5 and both actions are answered first; finish is posted under a v1
        // path, not under apiv3 like cancel.
        answer("api.app.example/apiv3/app/a2i/guide/teacher/cancel_order", "{\"code\":0,\"message\":\"Refused\"}");
        answer("api.app.example/v1/guide/teacher_finish_order", "{\"code\":0,\"message\":\"Finished\"}");
        row.findViewById(R.id.ll_order_order).performClick();
        settle();
        android.view.View detail = bench.findViewById(R.id.fragment_fl);
        // Cancel and finish are each confirmed through their dialogs before one settle, and each
        // request is expected to carry G5.
        for (int button : new int[] {R.id.cancel_btn, R.id.finish_btn}) {
            detail.findViewById(button).performClick();
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
        assertEquals("G5", sent("/a2i/guide/teacher/cancel_order").get(0).form().get("orderno"));
        assertEquals("G5", sent("/guide/teacher_finish_order").get(0).form().get("orderno"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCourseGuideBookingsDatePickerHandsItsDateBack() throws Exception {
        member();
        // The booking opens with the consultant's user id and name, as the profile's buy button
        // passes them.
        TeacherOrderGuideSubmitActivity book = Robolectric.buildActivity(TeacherOrderGuideSubmitActivity.class,
                new Intent().putExtra("id", 9).putExtra("name", "Teacher Wu")).setup().get();
        book.findViewById(R.id.time_start).performClick();
        // The date picker is started for a result and is then built from that same intent, so it
        // sees its extras.
        Intent ask = shadowOf(book).getNextStartedActivityForResult().intent;
        TeacherOrderGuideDialogActivity picker = Robolectric.buildActivity(TeacherOrderGuideDialogActivity.class, ask).setup().get();
        // Confirming without touching the picker returns result code 1.
        assertTrue(tap(picker.findViewById(R.id.sure)));
        assertEquals(1, shadowOf(picker).getResultCode());
        shadowOf(book).receiveResult(ask, 1, shadowOf(picker).getResultIntent());
        // With the picker untouched, the date is today in GMT+08:00, printed in ISO yyyy-MM-dd
        // form, whatever zone the test runs in.
        assertEquals(java.time.LocalDate.now(java.time.ZoneId.of("GMT+08:00")).toString(), ((TextView) book.findViewById(R.id.time_start)).getText().toString());
    }

    /** The course guide booking's fields and the rating's comment box say what goes in them; the rating's switch says whether it is anonymous. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCourseGuideBookingAndTheRatingSayWhatGoesInTheirFields() throws Exception {
        member();
        TeacherOrderGuideSubmitActivity book = Robolectric.buildActivity(TeacherOrderGuideSubmitActivity.class,
                new Intent().putExtra("id", 9).putExtra("name", "Teacher Wu")).setup().get();
        // ids and hints pair by index.
        int[] ids = {R.id.contacter_et, R.id.phone_et, R.id.company_et, R.id.theme_et, R.id.object_et, R.id.number_et, R.id.duration_et, R.id.remark_et};
        String[] hints = {"Enter the contact person", "Enter the phone number", "Enter your company", "Enter the course theme",
                "Enter who the class is for", "Enter the number of attendees", "Enter the duration", "Add a note"};
        for (int i = 0; i < ids.length; i++) assertEquals(hints[i], String.valueOf(((EditText) book.findViewById(ids[i])).getHint()));
        java.util.ArrayList<String> none = new java.util.ArrayList<>();
        // TeacherRateActivity is given an order number, an image and five tag lists, des1 to des5,
        // all empty here.
        Intent order = new Intent().putExtra("orderno", "G1").putExtra("img", "").putStringArrayListExtra("des1", none)
                .putStringArrayListExtra("des2", none).putStringArrayListExtra("des3", none).putStringArrayListExtra("des4", none).putStringArrayListExtra("des5", none);
        net.syrivik.mima96.activity.TeacherRateActivity rate = Robolectric.buildActivity(net.syrivik.mima96.activity.TeacherRateActivity.class, order).setup().get();
        assertEquals("Share your thoughts", String.valueOf(((EditText) rate.findViewById(R.id.select_edit)).getHint()));
        // The anonymity switch's words flip from off to on after a tap.
        TextView hide = rate.findViewById(R.id.switch_btn);
        assertEquals("Rate anonymously: off", hide.getText().toString());
        assertTrue(tap(hide));
        assertEquals("Rate anonymously: on", hide.getText().toString());
    }

    /** The order's states (F3): once they come, the loading spinner goes with its panel. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOrdersStatesShowAndTheirSpinnerStops() throws Exception {
        member();
        // Two states are answered for order G5, which is the order extra passed below.
        answer("api.service.example/apiv3/app/a2i/oc/guide/order/log_list/G5", "{\"code\":0,\"data\":{\"list\":["
                + "{\"title\":\"Paid\",\"createdAt\":\"2099-01-01\"},{\"title\":\"Confirmed\",\"createdAt\":\"2099-01-02\"}]}}");
        net.syrivik.mima96.activity.OrderStateActivity states = Robolectric.buildActivity(net.syrivik.mima96.activity.OrderStateActivity.class,
                new Intent().putExtra("order", "G5")).setup().get();
        settle();
        assertTrue(texts(states.findViewById(R.id.order_state_lv)).contains("Confirmed"));
        // Once the states arrive, the spinner is expected hidden.
        assertFalse(states.findViewById(R.id.progressbar_mzy_teacher).isShown());
        android.view.View back = states.findViewById(R.id.menu_btn);
        assertEquals("Back\n", texts((android.view.View) back.getParent()));
        // Back finishes the screen.
        assertTrue(tap(back));
        assertTrue(states.isFinishing());
    }

    /** A consultant's company page (F1) without a video shows no player controls; its course tags are outlined, not covered. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aGuidePageWithoutAVideoShowsNoPlayer() throws Exception {
        member();
        // An empty videoUrl and one phase, Basics, which becomes the first tag.
        answer("api.guide-app.example/apiv3/app/a2i/guide/get/5", "{\"code\":0,\"data\":{\"item\":{\"userId\":9,\"name\":\"Wu\",\"photo\":\"\","
                + "\"brief\":\"Coach\",\"likedCount\":3,\"goodAt\":\"a\",\"isMzy\":false,\"isLms\":false,\"introduction\":\"\",\"videoUrl\":\"\"},"
                + "\"guide_list\":[],\"phase_list\":[{\"name\":\"Basics\"}]}}");
        net.syrivik.mima96.activity.company.CompanyGuideActivity guide = Robolectric.buildActivity(
                net.syrivik.mima96.activity.company.CompanyGuideActivity.class, new Intent().putExtra("id", 5)).setup().get();
        settle();
        assertTrue(texts(guide.getWindow().getDecorView()).contains("Coach"));
        // With no video, the media controller is expected hidden.
        assertFalse(guide.findViewById(R.id.media_controller).isShown());
        TextView basics = ((android.view.ViewGroup) guide.findViewById(R.id.taglayout_tag)).getChildAt(0).findViewById(R.id.tag_btn);
        assertEquals("Basics", basics.getText().toString());
        // the tag's ground is an outline: nothing is filled behind the grey word
        android.graphics.drawable.Drawable ground = basics.getBackground();
        // GradientDrawable.getColor returns null when no fill colour was set, so the tag's
        // background can only draw an outline.
        assertTrue(ground instanceof android.graphics.drawable.GradientDrawable && ((android.graphics.drawable.GradientDrawable) ground).getColor() == null);
    }

    /** A client's order detail (F2, also the pushed order screen) draws the service icon beside "Call customer service", not over it. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anOrdersDetailShowsItsServiceIconBesideItsWords() throws Exception {
        member();
        // Client view with the extra no: one order of type 1 for member 42.
        answer("api.service.example/apiv3/app/a2i/oc/guide/order/list/42/1", "{\"code\":0,\"data\":{\"list\":[{\"id\":5,\"orderno\":\"G5\","
                + "\"type\":\"1\",\"name\":\"Wu\",\"amount\":300,\"yuyueDate\":\"2099-01-05\",\"yuyueTime\":\"10:00\",\"paymentStatus\":\"1\",\"status\":\"0\"}]}}");
        net.syrivik.mima96.activity.ConsultOrderActivity orders = Robolectric.buildActivity(net.syrivik.mima96.activity.ConsultOrderActivity.class,
                new Intent().putExtra("teacher", "no")).setup().get();
        settle();
        android.widget.ListView list = orders.findViewById(R.id.fragment_fl).findViewById(R.id.famous_person_list_view);
        assertEquals("Back\n", texts((android.view.View) orders.findViewById(R.id.menu_btn).getParent()));
        // The list is laid out here, so its first child row is clicked directly.
        list.getChildAt(0).findViewById(R.id.ll_order_order).performClick();
        settle();
        // Call customer service is the second child, beside the service icon.
        assertEquals("Call customer service", ((TextView) ((android.view.ViewGroup) orders.findViewById(R.id.relation_service).getParent()).getChildAt(1)).getText().toString());
        // the service icon and the back icon each stand left of their words
        for (int id : new int[] {R.id.relation_service, R.id.menu_btn}) {
            android.widget.ImageView icon = orders.findViewById(id);
            TextView call = (TextView) ((android.view.ViewGroup) icon.getParent()).getChildAt(1);
            // The icon's drawable bounds are mapped through its image matrix to where they are
            // drawn; the view's left plus its padding then gives the right edge in the parent.
            // That edge must not pass the start of the text's first line: with left 10, padding 4
            // and a drawn right of 20, 34 must be at most the text's left plus padding plus line
            // offset, say 40.
            android.graphics.RectF drawn = new android.graphics.RectF(icon.getDrawable().getBounds());
            icon.getImageMatrix().mapRect(drawn);
            assertTrue(icon.getLeft() + icon.getPaddingLeft() + drawn.right <= call.getLeft() + call.getTotalPaddingLeft() + call.getLayout().getLineLeft(0));
        }
    }

    /** A rating sent without a star is refused with a word about the stars. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRatingWithoutAStarAsksForOne() throws Exception {
        java.util.ArrayList<String> none = new java.util.ArrayList<>();
        Intent order = new Intent().putExtra("orderno", "G1").putExtra("img", "").putStringArrayListExtra("des1", none)
                .putStringArrayListExtra("des2", none).putStringArrayListExtra("des3", none).putStringArrayListExtra("des4", none).putStringArrayListExtra("des5", none);
        net.syrivik.mima96.activity.TeacherRateActivity rate = Robolectric.buildActivity(net.syrivik.mima96.activity.TeacherRateActivity.class, order).setup().get();
        // With no star chosen, submit is refused with a toast.
        assertTrue(tap(rate.findViewById(R.id.submit_btn)));
        assertEquals("Please choose a star rating first", ShadowToast.getTextOfLatestToast());
    }

    /** A tag picked for a rating sent offline, then unpicked, is not sent with the rating (F2). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anUnpickedTagIsNotSentWithTheRating() throws Exception {
        member();
        java.util.ArrayList<String> none = new java.util.ArrayList<>();
        // Two tags for des5; after tv5 the test expects them in tag_lv.
        java.util.ArrayList<String> tags = new java.util.ArrayList<>(java.util.Arrays.asList("Warm", "Clear"));
        Intent order = new Intent().putExtra("orderno", "G1").putExtra("img", "").putStringArrayListExtra("des1", none)
                .putStringArrayListExtra("des2", none).putStringArrayListExtra("des3", none).putStringArrayListExtra("des4", none).putStringArrayListExtra("des5", tags);
        net.syrivik.mima96.activity.TeacherRateActivity rate = Robolectric.buildActivity(net.syrivik.mima96.activity.TeacherRateActivity.class, order).setup().get();
        rate.findViewById(R.id.tv5).performClick();
        android.view.ViewGroup shown = rate.findViewById(R.id.tag_lv);
        // Picks the first tag, Warm.
        shown.getChildAt(0).findViewById(R.id.tag_btn).performClick();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) rate.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // Going offline makes submit stop at no_network, so the picked tag is not sent yet; the
        // saved network info is put back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        rate.findViewById(R.id.submit_btn).performClick();
        assertEquals(rate.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        // The same tag is unpicked, so the rating goes out with empty rating_tags.
        shown.getChildAt(0).findViewById(R.id.tag_btn).performClick();
        answer("api.teacher-rating.example/apiv3/app/a2i/guide/rate/add", "{\"code\":0,\"message\":\"ok\"}");
        rate.findViewById(R.id.submit_btn).performClick();
        settle();
        assertEquals("", sent("/a2i/guide/rate/add").get(0).form().get("rating_tags"));
    }

    /** A slot is booked for the day it was picked on, though the popup was paged to the next day and closed afterwards (F2). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSlotIsBookedForTheDayItWasPickedOn() throws Exception {
        // Two days, each with one available hour: H10 on the first and T9 on the second.
        TeacherOrderActivity order = booking("{\"date\":\"2099-01-05\",\"date_str\":\"01-05\",\"weekday\":\"Mon\",\"hour\":[{\"time\":\"10:00\",\"available\":\"1\",\"category_id\":\"H10\"}]},"
                + "{\"date\":\"2099-01-06\",\"date_str\":\"01-06\",\"weekday\":\"Tue\",\"hour\":[{\"time\":\"09:00\",\"available\":\"1\",\"category_id\":\"T9\"}]}");
        order.findViewById(R.id.ask_time).performClick();
        RadioGroup left = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pup_radiog_1);
        ((RadioButton) left.getChildAt(0)).performClick();
        // Reopens the popup, pages to the next day with go_black, then closes it without picking.
        order.findViewById(R.id.ask_time).performClick();
        android.widget.PopupWindow days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        days.getContentView().findViewById(R.id.go_black).performClick();
        days.dismiss();
        // The text still shows the first day's slot.
        assertEquals("01-05 Mon 10:00", ((TextView) order.findViewById(R.id.ask_time)).getText().toString());
        ((EditText) order.findViewById(R.id.ask_et)).setText("My son will not talk to me");
        pick(order.findViewById(R.id.gridView), 5);
        order.findViewById(R.id.agree).performClick();
        answer("api.consult.example/apiv3/app/a2i/oc/guide/order/add", "{\"code\":0,\"data\":{\"order\":{\"id\":\"G78\",\"serviceName\":\"Video call\",\"amount\":\"300\"}}}");
        order.findViewById(R.id.pay).performClick();
        settle();
        Map<String, String> sentOrder = sent("/a2i/oc/guide/order/add").get(0).form();
        // The sent date and time category are those of the slot that was picked, not of the day
        // paged to.
        assertEquals("2099-01-05", sentOrder.get("yuyue_date"));
        assertEquals("H10", sentOrder.get("time_category"));
    }

    /** An order the consultant accepts in its detail can then be finished there (F3). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anOrderAcceptedInItsDetailCanBeFinishedThere() throws Exception {
        member();
        // One paid, unconfirmed order on page 1.
        answer("api.service.example/apiv3/app/a2i/guide/teacher/order_list/42/1/0", "{\"code\":0,\"data\":{\"list\":[{\"id\":5,\"orderno\":\"G5\","
                + "\"name\":\"Mei\",\"amount\":300,\"paymentStatus\":\"1\",\"status\":\"0\"}]}}");
        answer("api.app.example/apiv3/app/a2i/oc/guide/order/get/5", "{\"code\":0,\"data\":{\"order\":{\"id\":5,\"orderno\":\"G5\",\"paymentStatus\":\"1\",\"status\":\"0\"}}}");
        net.syrivik.mima96.activity.ConsultOrderActivity bench = Robolectric.buildActivity(net.syrivik.mima96.activity.ConsultOrderActivity.class,
                new Intent().putExtra("teacher", "yes")).setup().get();
        settle();
        bench.findViewById(R.id.settings_binding).performClick();
        settle();
        android.widget.ListView orders = shownOrders(bench);
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.ll_order_order).performClick();
        settle();
        android.view.View detail = bench.findViewById(R.id.fragment_fl);
        // confirm_order is answered on the app host, and the reloaded detail now reports status 1.
        answer("api.app.example/apiv3/app/a2i/guide/teacher/confirm_order", "{\"code\":0,\"data\":{}}");
        answer("api.app.example/apiv3/app/a2i/oc/guide/order/get/5", "{\"code\":0,\"data\":{\"order\":{\"id\":5,\"orderno\":\"G5\",\"paymentStatus\":\"1\",\"status\":\"1\"}}}");
        // once_pay accepts the order through its dialog; afterwards the button shows
        // client_touch_action and the finish button appears.
        detail.findViewById(R.id.once_pay).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(bench.getString(R.string.client_touch_action), ((TextView) detail.findViewById(R.id.once_pay)).getText().toString());
        assertTrue(detail.findViewById(R.id.finish_btn).isShown());
    }

    /** A client's rated order offers nothing more in its detail: no rating again, no cancel, no finish (F2). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRatedOrdersDetailOffersNoMoreSteps() throws Exception {
        member();
        // An order with status 3 and rateStatus 1.
        answer("api.service.example/apiv3/app/a2i/oc/guide/order/list/42/1", "{\"code\":0,\"data\":{\"list\":[{\"id\":6,\"orderno\":\"G6\","
                + "\"type\":\"1\",\"name\":\"Wu\",\"amount\":300,\"paymentStatus\":\"1\",\"status\":\"3\",\"rateStatus\":\"1\"}]}}");
        answer("api.app.example/apiv3/app/a2i/oc/guide/order/get/6", "{\"code\":0,\"data\":{\"order\":{\"id\":6,\"orderno\":\"G6\","
                + "\"paymentStatus\":\"1\",\"status\":\"3\",\"rateStatus\":\"1\"},\"guide\":{\"name\":\"Wu\"}}}");
        net.syrivik.mima96.activity.ConsultOrderActivity orders = Robolectric.buildActivity(net.syrivik.mima96.activity.ConsultOrderActivity.class,
                new Intent().putExtra("teacher", "no")).setup().get();
        settle();
        ((android.widget.ListView) orders.findViewById(R.id.famous_person_list_view)).getChildAt(0).findViewById(R.id.ll_order_order).performClick();
        settle();
        // None of the pay, cancel or finish buttons is expected to show.
        for (int id : new int[] {R.id.once_pay, R.id.off_order, R.id.finish_btn}) {
            assertFalse(orders.findViewById(R.id.fragment_fl).findViewById(id).isShown());
        }
    }

    /** A pushed order that cannot be loaded says so, and back leaves the empty screen. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPushedOrderThatCannotLoadSaysSoAndBackLeavesTheScreen() throws Exception {
        member();
        // A pushed order with recordId 9 and no reply: the load fails with the connect_failed
        // toast.
        net.syrivik.mima96.activity.ConsultOrderActivity pushed = Robolectric.buildActivity(net.syrivik.mima96.activity.ConsultOrderActivity.class,
                new Intent().putExtra("teacher", "jpush").putExtra("recordId", "9")).setup().get();
        settle();
        assertEquals(pushed.getString(R.string.connect_failed_toast), ShadowToast.getTextOfLatestToast());
        // Back is expected to finish the empty screen.
        pushed.onBackPressed();
        assertTrue(pushed.isFinishing());
    }

    /** A role picked, refused by a later check and then unpicked is not claimed in the application (F4). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anUnpickedRoleIsNotClaimedInTheApplication() throws Exception {
        member();
        answer("api.app.example/apiv3/app/a2i/guide/apply/get/grade", "{\"code\":0,\"data\":{\"list\":[{\"name\":\"Student\"},{\"name\":\"Elder\"}]}}");
        TeacherAddActivity apply = Robolectric.buildActivity(TeacherAddActivity.class, new Intent()).setup().get();
        settle();
        android.view.ViewGroup roles = apply.findViewById(R.id.linearLayout);
        // The first role is picked, then submit is refused for the region, so nothing is sent.
        assertTrue(tap(roles.getChildAt(0).findViewById(R.id.relativeLayout)));
        assertTrue(tap(apply.findViewById(R.id.submit)));
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        // The first role is unpicked and the second picked; the sent form should claim only the
        // second.
        assertTrue(tap(roles.getChildAt(0).findViewById(R.id.relativeLayout)));
        assertTrue(tap(roles.getChildAt(1).findViewById(R.id.relativeLayout)));
        assertTrue(tap(apply.findViewById(R.id.place_tv)));
        // Region and industry are returned as in the earlier application test.
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("pName", "Zhejiang").putExtra("cName", "Hangzhou").putExtra("pId", 11).putExtra("cId", 110));
        assertTrue(tap(apply.findViewById(R.id.hangye_tv)));
        Intent industry = shadowOf(apply).getNextStartedActivityForResult().intent;
        shadowOf(apply).receiveResult(industry, industry.getIntExtra("form", 0), new Intent().putExtra("professionName", "Education").putExtra("pId", 5).putExtra("postName", "Teacher").putExtra("postId", 51));
        pick(apply.findViewById(R.id.gridView2), 1);
        pick(apply.findViewById(R.id.gridView3), 5);
        pick(apply.findViewById(R.id.gridView4), 0);
        ((EditText) apply.findViewById(R.id.intro_et)).setText("Ten years of coaching");
        answer("api.app.example/apiv3/app/a2i/guide/apply/save", "{\"code\":1,\"message\":\"Already applied\"}");
        assertTrue(tap(apply.findViewById(R.id.submit)));
        settle();
        Map<String, String> form = sent("/a2i/guide/apply/save").get(0).form();
        // The test expects isTeacher false, although the first role was picked once, and isLms
        // true from the second role.
        assertEquals("false", form.get("isTeacher"));
        assertEquals("true", form.get("isLms"));
    }

    /** A consultant search with a space and an ampersand is sent whole, in the team and in a kind's list (F1). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aConsultantSearchWithAnAmpersandIsSentWhole() throws Exception {
        // Typing in the team and in the kind 1 list each sends a search; no replies are registered
        // for them.
        TeacherTeamActivity team = Robolectric.buildActivity(TeacherTeamActivity.class).setup().get();
        ((EditText) team.findViewById(R.id.name_edit)).setText("Love & Money");
        TeacherListActivity list = Robolectric.buildActivity(TeacherListActivity.class, new Intent().putExtra("type", "1")).setup().get();
        ((EditText) list.findViewById(R.id.name_edit)).setText("Love & Money");
        settle();
        // All recorded keywords for a path are gathered, and one of them must be the whole phrase,
        // with its space and ampersand kept.
        for (String path : new String[] {"/a2i/guide/team/list", "/a2i/guide/more/list/"}) {
            java.util.List<String> keywords = new java.util.ArrayList<>();
            for (var call : sent(path)) keywords.add(call.queryParams().get("keyword"));
            assertTrue(path + keywords, keywords.contains("Love & Money"));
        }
    }

    /** A consultant's list, ratings or profile that cannot be loaded stops its spinner and says so (F1). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aConsultantPageThatCannotLoadStopsItsSpinnerAndSaysSo() throws Exception {
        // Only the older profile's detail is answered; the list and the ratings get no reply.
        answer("api.guides.example/apiv3/app/a2i/guide/detail/9/1", "{\"code\":0,\"data\":{\"item\":{\"userId\":9,\"name\":\"Wu\"}}}");
        TeacherInforActivity profile = Robolectric.buildActivity(TeacherInforActivity.class, new Intent().putExtra("id", 9).putExtra("type", "1")).setup().get();
        TeacherListActivity list = Robolectric.buildActivity(TeacherListActivity.class, new Intent().putExtra("type", "1")).setup().get();
        TeacherOrderGuideRateActivity rates = Robolectric.buildActivity(TeacherOrderGuideRateActivity.class, new Intent().putExtra("id", 9).putExtra("type", "1")).setup().get();
        settle();
        // The older profile is expected to show load_fail as its warning.
        assertEquals(profile.getString(R.string.load_fail), ((TextView) profile.findViewById(R.id.warning)).getText().toString());
        // On all three pages the spinner must be gone and the warning shown.
        for (android.app.Activity page : new android.app.Activity[] {profile, list, rates}) {
            assertFalse(page.findViewById(R.id.progressBar).isShown());
            assertTrue(page.findViewById(R.id.warning).isShown());
        }
    }

    /** An order's detail reloaded after its balance may no longer be used asks for the full amount again (F2). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aReloadedOrderDetailDropsABalanceNoLongerUsable() throws Exception {
        member();
        // An unpaid order of 300 with a consultant named Wu.
        answer("api.service.example/apiv3/app/a2i/oc/guide/order/get/5", "{\"code\":0,\"data\":{\"order\":{\"id\":5,\"orderno\":\"G5\","
                + "\"amount\":300,\"paymentStatus\":\"0\",\"status\":\"0\"},\"guide\":{\"name\":\"Wu\"}}}");
        // Balance is usable, 30 of it, so the amount to pay is expected as 300 − 30 = 270.0.
        answer("api.service.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{\"isSupportBalance\":true,\"balance\":30}}");
        TeacherOrderDetailActivity detail = Robolectric.buildActivity(TeacherOrderDetailActivity.class, new Intent().putExtra("id", 5)).setup().get();
        settle();
        assertEquals("预付款:  \u00a5270.0", ((TextView) detail.findViewById(R.id.payAmount)).getText().toString());
        // The same order reloaded after balance stops being supported is expected to ask for the
        // full 300.0 again.
        answer("api.service.example/apiv3/app/a2i/pay/payorder", "{\"code\":0,\"data\":{\"isSupportBalance\":false}}");
        detail.loadOrderDetail(5);
        settle();
        assertEquals("预付款:  \u00a5300.0", ((TextView) detail.findViewById(R.id.payAmount)).getText().toString());
    }

    /** The course guide booking's audience shows the typed words in place of 其他, with no stray comma, and they are kept when a named kind is unpicked (F2). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theBookingsAudienceShowsTheTypedWordsInPlaceOfOther() throws Exception {
        TeacherOrderGuideSubmitActivity book = Robolectric.buildActivity(TeacherOrderGuideSubmitActivity.class,
                new Intent().putExtra("id", 9).putExtra("name", "Teacher Wu")).setup().get();
        TextView audience = book.findViewById(R.id.object);
        // Item 4 of the audience dialog is 其他; picking it and typing Students makes the audience
        // show Students.
        assertTrue(tap(audience));
        ((android.widget.ListView) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)).performItemClick(null, 4, 4);
        ((EditText) book.findViewById(R.id.object_et)).setText("Students");
        assertEquals("Students", audience.getText().toString());
        assertTrue(tap(audience));
        android.widget.ListView kinds = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        // Item 1 is picked and then unpicked; the typed words stay, with no comma left over.
        kinds.performItemClick(null, 1, 1);
        kinds.performItemClick(null, 1, 1);
        assertEquals("Students", audience.getText().toString());
    }

    /** A course guide request without a remark shows an empty remark, not the word null (F2). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRequestWithoutARemarkShowsNone() throws Exception {
        // The request has no remark field at all.
        answer("api.guide-app.example/apiv3/app/a2i/requirement/get/7", "{\"code\":0,\"data\":{\"item\":{\"id\":7,\"guideName\":\"Wu\",\"title\":\"Team day\"}}}");
        TeacherOrderGuideDetailActivity request = Robolectric.buildActivity(TeacherOrderGuideDetailActivity.class, new Intent().putExtra("id", 7)).setup().get();
        settle();
        assertEquals("Team day", ((TextView) request.findViewById(R.id.theme)).getText().toString());
        // A missing remark is expected as empty text.
        assertEquals("", ((TextView) request.findViewById(R.id.remark)).getText().toString());
    }

    /** A profile the server refuses shows its message, not a blank screen, in the V9 and the older profile (F1). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRefusedProfileShowsTheServersMessage() throws Exception {
        // Both profile endpoints refuse with code 1 and a message.
        answer("api.service.example/apiv3/app/guide/v11/detail/9/1", "{\"code\":1,\"message\":\"No such consultant\"}");
        answer("api.guides.example/apiv3/app/a2i/guide/detail/9/1", "{\"code\":1,\"message\":\"No such consultant\"}");
        Intent wu = new Intent().putExtra("id", 9).putExtra("type", "1");
        V9TeacherDetailActivity page = Robolectric.buildActivity(V9TeacherDetailActivity.class, wu).setup().get();
        settle();
        TeacherInforActivity older = Robolectric.buildActivity(TeacherInforActivity.class, wu).setup().get();
        settle();
        // Each profile must show the server's message in its visible warning.
        for (android.app.Activity profile : new android.app.Activity[] {page, older}) {
            TextView warning = profile.findViewById(R.id.warning);
            assertTrue(warning.isShown());
            assertEquals("No such consultant", warning.getText().toString());
        }
    }

    /** After a refresh the consultants' home shows each recommended guide once on its first tabs (F1). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theConsultantHomeShowsEachGuideOnceAfterARefresh() throws Exception {
        // One recommended guide in tjjsList and one in tfjsList.
        answer("api.service.example/apiv3/app/zx/index/v11/home/-1", "{\"code\":0,\"data\":{\"adList\":[],\"tagList\":[],"
                + "\"tjjsList\":[{\"id\":1,\"name\":\"Teacher Wu\",\"goodAt\":\"marriage\"}],\"tfjsList\":[{\"id\":2,\"name\":\"Teacher Li\",\"goodAt\":\"parenting\"}]}}");
        net.syrivik.mima96.activity.zx.V9ZxIndexActivity home = Robolectric.buildActivity(net.syrivik.mima96.activity.zx.V9ZxIndexActivity.class).setup().get();
        settle();
        // Running the load a second time must not list the same guide twice.
        home.ajaxLoadList(); // what a pull to refresh runs
        settle();
        assertTrue(tap(home.findViewById(R.id.tabTitle1)));
        assertTrue(tap(home.findViewById(R.id.tabTitle2_1)));
        settle();
        String shown = texts(home.getWindow().getDecorView());
        // split with limit −1 gives one more piece than there are matches: a text holding Teacher
        // Wu once splits into 2 pieces, and twice into 3.
        assertEquals(shown, 2, shown.split("Teacher Wu", -1).length);
        // the list below holds one row per guide, though it has room to show only the first
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.zx_recycler_view)).getAdapter().getItemCount());
    }

    /** A page of the consultant list that failed is asked for again on the next scroll, not skipped (F1). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFailedConsultantListPageIsAskedAgainOnTheNextScroll() throws Exception {
        // Ten guides fill page 1, enough that a scroll reaches the end and asks for page 2.
        StringBuilder guides = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            guides.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"Guide ").append(i).append("\",\"goodAt\":\"marriage\"}");
        }
        answer("api.guides.example/apiv3/app/guide/v11/list/-1/0/1", "{\"code\":0,\"data\":{\"list\":[" + guides + "]}}");
        net.syrivik.mima96.activity.zx.V9ZxGuideListActivity list = Robolectric.buildActivity(net.syrivik.mima96.activity.zx.V9ZxGuideListActivity.class).setup().get();
        settle();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.famous_person_recycler_view);
        // Page 2 is asked for once and fails, since it has no reply.
        rows.scrollBy(0, 5000); // page 2 has no answer
        settle();
        int asked = sent("/guide/v11/list/-1/0/2").size();
        assertEquals(1, asked);
        // A small scroll up and back down reaches the end again; page 2 is asked for a second time
        // and page 3 not at all, so the failed page was not counted as loaded.
        rows.scrollBy(0, -100);
        rows.scrollBy(0, 5000);
        settle();
        assertEquals(2, sent("/guide/v11/list/-1/0/2").size());
        assertTrue(sent("/guide/v11/list/-1/0/3").isEmpty());
    }
}
