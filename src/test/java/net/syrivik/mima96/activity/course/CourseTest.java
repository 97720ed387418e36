/*
 * Drives the course screens under Robolectric against replies registered before each screen
 * starts. The screens covered are a course's detail page with its red packet, call dialog and
 * enrolment chooser; the course list and its filters; the new and older enrolment forms with their
 * totals, deductions, coupons and saved fields; and the payment screens. The static helpers keep a
 * fixed order: member() loads member 42 first, then each helper registers its replies, builds the
 * activity and settles, so a screen's first requests find their answers. Tests then tap views,
 * hand results back with receiveResult, and check the requests recorded by sent or the next
 * started activity.
 */
package net.syrivik.mima96.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityEnrollCouponDialogActivity;
import net.syrivik.mima96.activity.EnrollAddRelationActivity;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.course.EmEnroll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * E2: an offline course's page and its enrolment chooser, behind the identity check. E3: the
 * enrolment form's fee totals and the form it saves. E4: paying for the enrolment, which stays
 * unpaid when the pay service refuses, or until the member agrees to the terms, and an Alipay
 * success that opens the result screen.
 */
public class CourseTest extends JobTest {

    /**
     * The one course all tests share, with id 501 and fee 1200. It is spliced into the detail
     * reply, into each list row (with its opening brace dropped), and read into the Course that
     * the form intents carry. Its review and volunteer flags are false, which is why the chooser
     * hides the volunteer row.
     */
    static final String ACT = "{\"id\":501,\"title\":\"Talent course\",\"teacher\":\"Teacher Wu\",\"fee\":1200,\"currency\":\"CNY\","
            + "\"enrollmentEnddate\":\"2099-12-01 00:00:00\",\"content\":\"<p>Two days</p>\",\"dateBetween\":\"2099-12-05 ~ 2099-12-06\","
            + "\"cityName\":\"Shanghai\",\"address\":\"1 Bund Road\",\"phase\":\"1303\",\"isReview\":false,\"isVolunteer\":false,\"isGohome\":false}";

    /**
     * Loads member 42 before any other reply is used. The payment test reads the username lin42
     * back out of the pay config query, so later screens depend on this call.
     */
    static void member() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin42\"}}}");
        // get() without setup() only constructs the activity, so none of its lifecycle runs. It is
        // used just to call fetchUserInfo for member 42.
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        // Lets the user info request finish before the caller builds the next screen.
        settle();
    }

    /**
     * Unknown properties are ignored, so the trimmed JSON in these tests maps onto the domain
     * classes even where it holds extra or partial fields. A missing field is simply left unset.
     */
    static <T> T read(String json, Class<T> type) throws Exception {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(json, type);
    }

    /**
     * Builds the detail page for course 501, with the identity-check reply passed in as
     * certification. The flags in that reply decide whether enrol opens the chooser, the apply
     * screen or the phone check.
     */
    static V9ActivityDetailActivity detail(String certification) throws Exception {
        member();
        answer("api.course-app.example/apiv3/app/activity/detail/v11/get/42/501", "{\"code\":0,\"data\":{\"place\":{\"mobilephone\":\"021-5555\"},"
                + "\"act\":" + ACT + ",\"guideList\":[]}}");
        answer("api.course-app.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":" + certification + "}");
        // The contact lookup is answered here, but the identity test asserts it is never requested
        // while checks fail.
        answer("api.course-app.example/apiv3/app/a2i/ec/contact/myself/42", "{\"code\":0,\"data\":{}}");
        // setup() runs create, start and resume, and the intent supplies the course id 501 that
        // the detail request path ends with.
        V9ActivityDetailActivity page = Robolectric.buildActivity(V9ActivityDetailActivity.class, new Intent().putExtra("activityId", 501)).setup().get();
        settle();
        return page;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCoursesRedPacketSaysSoAndATapGrabsIt() throws Exception {
        // Both red packet replies are registered before detail() builds the page, so the page's
        // own packet lookup already sees them.
        answer("api.course-app.example/apiv3/app/a2i/hongbao/act/501/42", "{\"code\":0,\"data\":{}}");
        // The grab answers with a packet of price 50 and a sumCondition of 500. After the grab,
        // the page shows a dialog rather than changing the image.
        answer("api.course-app.example/apiv3/app/a2i/hongbao/grab", "{\"code\":0,\"data\":{\"hongbao\":{\"price\":50,\"sumCondition\":500}}}");
        V9ActivityDetailActivity page = detail("{\"isCertification\":true,\"isMobileValidate\":true,\"isWxbind\":true}");
        android.widget.ImageView packet = page.findViewById(R.id.hongbao_img);
        // The packet image must be built from the grab-button drawable before any tap.
        assertEquals(R.drawable.hongbao_grab_btn, shadowOf(packet.getDrawable()).getCreatedFromResId());
        assertTrue(tap(packet));
        // The grab runs off the main thread, so the test waits for exactly one request before
        // counting and settling.
        await("/a2i/hongbao/grab", 1);
        assertEquals(1, sent("/a2i/hongbao/grab").size());
        settle();
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog(); // says how the packet is used, and its close button says so
        assertEquals("Use it when you enrol in a course", ((TextView) won.findViewById(R.id.ruler)).getText().toString());
        assertEquals("Close\n", texts((android.view.View) won.findViewById(R.id.delete).getParent()));
        assertTrue(tap(won.findViewById(R.id.delete)));
        assertFalse(won.isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCoursePageOpensTheEnrolmentFormForANewStudent() throws Exception {
        V9ActivityDetailActivity page = detail("{\"isCertification\":true,\"isMobileValidate\":true,\"isWxbind\":true}");
        // texts collects every string on the whole window, so each contains check below passes
        // wherever on the page the text sits.
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Talent course"));
        assertTrue(shown, shown.contains("Teacher Wu"));
        // The hotline and the place's phone from the detail reply appear together, joined by the
        // spaced comma.
        assertTrue(shown, shown.contains("400-123-4567   ,   021-5555"));
        // These views exist in the layout but must not be visible for this course.
        for (int idle : new int[] {R.id.relativeLayout1, R.id.hotal_tv, R.id.teacher_intro, R.id.teacher_title1, R.id.teacher_title4}) {
            assertFalse(page.findViewById(idle).isShown());
        }
        // The contact row opens a call dialog listing the hotline in row 1 and the place number in
        // row 2. Row 3 stays hidden because there is no third number.
        assertTrue(tap(page.findViewById(R.id.relativeLayout5)));
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("4001234567\n", texts(call.findViewById(R.id.relativeLayout1)));
        assertEquals("021-5555\n", texts(call.findViewById(R.id.relativeLayout2)));
        assertFalse(call.findViewById(R.id.relativeLayout3).isShown());
        assertTrue(tap(call.findViewById(R.id.relativeLayout2))); // the chosen number is ticked in its own row
        assertTrue(call.findViewById(R.id.img2).isShown() && !call.findViewById(R.id.img1).isShown());
        assertEquals(call.findViewById(R.id.relativeLayout2), call.findViewById(R.id.img2).getParent());
        // The total button closes the call dialog.
        assertTrue(tap(call.findViewById(R.id.total)));
        assertFalse(call.isShowing());

        // The reply passed to detail() has every check true, so enrol goes straight to the chooser
        // instead of the apply or phone screens.
        page.findViewById(R.id.enroll_btn).performClick();
        settle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The new-student price is the course fee of 1200, shown with the currency sign and no
        // decimals.
        assertEquals("¥1200", ((TextView) chooser.findViewById(R.id.new_tv)).getText().toString());
        assertEquals("New student\n¥1200\n", texts(chooser.findViewById(R.id.relativeLayout1)));
        android.widget.ImageView tick = chooser.findViewById(R.id.img1); // the chosen row is ticked at its end
        android.view.View row = chooser.findViewById(R.id.relativeLayout1);
        assertEquals(row, tick.getParent());
        assertEquals(R.drawable.radio_selected, shadowOf(tick.getDrawable()).getCreatedFromResId());
        // The tick must have a real width and end at the row's right edge. The screen qualifier
        // gives the layout real sizes, which these checks need.
        assertTrue(tick.isShown() && tick.getWidth() > 0 && tick.getRight() == row.getWidth());
        // The price must end before the tick starts, so the two never overlap.
        assertTrue(chooser.findViewById(R.id.new_tv).getRight() <= tick.getLeft());
        assertFalse(chooser.findViewById(R.id.volunteer_tv).isShown());
        // Next on the chooser starts the enrolment form from the page itself, so the page's shadow
        // records the intent.
        chooser.findViewById(R.id.next).performClick();
        Intent form = shadowOf(page).getNextStartedActivity();
        assertEquals(V10ActivityEnrollActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(0, form.getIntExtra("enroll_type", -1));
        assertEquals(Integer.valueOf(501), ((Course) form.getSerializableExtra("activity")).getId());
    }

    /**
     * The course list with the member not yet enrolled.
     */
    static V9ActivityListActivity courseList() throws Exception {
        return courseList(false);
    }

    /**
     * ACT.substring(1) drops the opening brace, so enrollStatus becomes the first field of the
     * same course object rather than a separate one. The trailing "]}}" closes the list and the
     * reply.
     */
    static V9ActivityListActivity courseList(boolean enrolled) throws Exception {
        member();
        answer("api.example/apiv3/app/activity/all/v11/list/42/1", "{\"code\":0,\"data\":{\"list\":[{\"enrollStatus\":" + enrolled + "," + ACT.substring(1) + "]}}");
        // The list page loads page 1 for member 42 while it is being set up. That request is the
        // first entry sent returns for the list path.
        V9ActivityListActivity list = Robolectric.buildActivity(V9ActivityListActivity.class).setup().get();
        settle();
        return list;
    }

    @Test
    public void theOfflineCourseListShowsEachTitleOnce() throws Exception {
        V9ActivityListActivity list = courseList();
        android.widget.ListView rows = list.findViewById(R.id.listview);
        // getView builds row 0 straight from the adapter with no layout pass, so this test needs
        // no screen size.
        assertEquals("Talent course", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.course_title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCourseListTakesTheScreenAndAFilterBarOpensItsPicker() throws Exception {
        V9ActivityListActivity list = courseList();
        android.widget.ListView rows = list.findViewById(R.id.listview);
        // Each row's detail button opens the detail page.
        assertTrue(tap(rows.getChildAt(0).findViewById(R.id.course_detail_btn)));
        assertEquals(V9ActivityDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        android.view.View qr = rows.getChildAt(0).findViewById(R.id.course_qr);
        // The QR view's parent holds only its caption, so that caption is the whole text.
        assertEquals("Activity QR code\n", texts((android.view.View) qr.getParent()));
        assertTrue(tap(qr));
        // Tapping the QR code requests the course's barcode once, in the background, so the test
        // waits before counting.
        await("/a2i/barcode/act", 1);
        assertEquals(1, sent("/a2i/barcode/act").size());

        android.view.View times = list.findViewById(R.id.list_time);
        // The time picker starts hidden.
        assertTrue(!times.isShown());
        // Tapping the first filter bar shows the picker. After settling it has a real height, not
        // just a visible flag.
        assertTrue(tap(list.findViewById(R.id.relativeLayout1)));
        settle();
        assertTrue(times.isShown() && times.getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCourseTheMemberSignedUpForSaysSoAndItsButtonOpensTheCourseOrders() throws Exception {
        V9ActivityListActivity list = courseList(true);
        // The row's enrol button is built from the enrollStatus of true that courseList(true) put
        // into the list reply.
        TextView button = ((android.widget.ListView) list.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.course_enroll_btn);
        assertEquals("Signed up · My orders", button.getText().toString());
        assertTrue(tap(button));
        Intent orders = shadowOf(list).getNextStartedActivity();
        assertEquals(net.syrivik.mima96.activity.order.V9MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        // The order list is opened with type "course", which selects the course orders.
        assertEquals("course", orders.getStringExtra("type"));
    }

    @Test
    public void enrolmentWaitsForTheMembersIdentityAndPhone() throws Exception {
        // Neither the identity check nor the phone check has passed yet, so enrol must stop at the
        // first failing check.
        V9ActivityDetailActivity page = detail("{\"isCertification\":false,\"isMobileValidate\":false,\"isWxbind\":true}");
        page.findViewById(R.id.enroll_btn).performClick();
        settle();
        Intent apply = shadowOf(page).getNextStartedActivity();
        assertEquals(MemeberApplyDialogActivity.class.getName(), apply.getComponent().getClassName());
        // The apply screen is told it was opened from the course page with from = 2. The fields
        // test builds the apply screen the same way.
        assertEquals(2, apply.getIntExtra("from", 0));
        assertTrue(sent("/a2i/ec/contact/myself/").isEmpty());

        // The status reply is replaced with identity passed but phone not validated. The next
        // enrol click then reaches the phone check, which shows identity is checked before the
        // phone.
        answer("api.course-app.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":{\"isCertification\":true,\"isMobileValidate\":false,\"isWxbind\":true}}");
        page.findViewById(R.id.enroll_btn).performClick();
        settle();
        assertEquals("net.syrivik.mima96.activity.login.V9PhoneCheckActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Even at the phone check, the member's contact is still not requested.
        assertTrue(sent("/a2i/ec/contact/myself/").isEmpty());
    }

    /**
     * The new-form pre-enrolment reply. originFee 1200 and serviceFee 50 give the 1250 total.
     * memberOriginFee 900 plus the same 50 gives the 950 that a current course member pays. The
     * three deduction objects are empty so tests can replace them.
     */
    static String pre(boolean courseMember) {
        return "{\"code\":0,\"data\":{\"myInfo\":{\"id\":8,\"name\":\"Lin\",\"mobilephone\":\"13800000000\",\"idcard\":\"ID8\",\"ismyself\":true},"
                + "\"actPlace\":\"1 Bund Road\",\"actFee\":{\"originFee\":1200,\"memberOriginFee\":900,\"serviceFee\":50,\"serviceFeeOn\":20,\"currentCourseMember\":" + courseMember + "},"
                + "\"enrollTypeName\":\"New student\",\"currency\":\"CNY\",\"coupons\":{\"couponList\":[],\"couponSize\":0},\"hongbao\":[],\"hongbaoSize\":0,"
                + "\"userPoints\":{},\"userConsume\":{},\"learningFund\":{},\"attendMethodShow\":false,\"isDbm\":false,\"openingMethod\":\"1\"}}";
    }

    static V10ActivityEnrollActivity form(boolean courseMember) throws Exception {
        return form(pre(courseMember));
    }

    /** The form after the pre-enrolment answer pre, where the member has what its userPoints, userConsume and learningFund say. */
    static V10ActivityEnrollActivity form(String pre) throws Exception {
        member();
        // The pre path holds member 42, course 501 and enrol type 0, matching the intent below.
        answer("api.course-platform.example/apiv3/app/ec/enroll/v11/pre/42/501/0", pre);
        answer("api.course-platform.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":{\"isCertification\":true,\"isMobileValidate\":true,\"isWxbind\":true}}");
        // The Course is read from ACT, so the form sees the same fee and id as the detail page.
        Intent intent = new Intent().putExtra("activity", read(ACT, Course.class)).putExtra("enroll_type", 0)
                .putExtra("nav_title", "New student");
        V10ActivityEnrollActivity form = Robolectric.buildActivity(V10ActivityEnrollActivity.class, intent).setup().get();
        // Lets the pre request finish, so the totals are filled in before the caller reads them.
        settle();
        return form;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theEnrolmentFormTotalsTheFeeAndSavesTheFormForPayment() throws Exception {
        V10ActivityEnrollActivity form = form(false);
        // Exactly one pre request is made while the form is being set up.
        assertEquals(1, sent("/ec/enroll/v11/pre/42/501/0").size());
        // Worked total: originFee 1200 + serviceFee 50 = 1250. With no coupon or deduction, the
        // amount to pay equals the total.
        assertEquals("¥1250.0", ((TextView) form.findViewById(R.id.all_money)).getText().toString());
        assertEquals("¥1250.0", ((TextView) form.findViewById(R.id.pay_money)).getText().toString());
        assertEquals("¥50.0", ((TextView) form.findViewById(R.id.service_money)).getText().toString());
        int[] amounts = {R.id.all_money, R.id.yh_money, R.id.pay_money, R.id.service_money}; // each amount in a row with its caption
        String[] captions = {"Total", "Coupon discount", "Amount to pay", "Service fee"};
        for (int i = 0; i < amounts.length; i++) {
            TextView amount = form.findViewById(amounts[i]);
            // The expected text assumes each row holds only its caption and then its amount, each
            // on its own line.
            assertEquals(captions[i] + "\n" + amount.getText() + "\n", texts((android.view.View) amount.getParent()));
        }
        assertEquals("Points rules\n", texts((android.view.View) form.findViewById(R.id.ask).getParent()));
        assertTrue(tap(form.findViewById(R.id.ask)));
        // The points rules dialog must include the score_one string.
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(form.getString(R.string.score_one)));

        // The save reply carries an enrolment with order number E2099 and a real amount of 1250.
        // The pay screen receives that enrolment as its product.
        answer("api.courses.example/apiv3/app/ec/enroll/v11/formSave", "{\"code\":0,\"data\":{\"em\":{\"orderno\":\"E2099\",\"status\":\"0\",\"realAmount\":1250,"
                + "\"currency\":\"CNY\",\"pmQrcode\":\"\",\"hongbaoIds\":[]}}}");
        form.findViewById(R.id.submit).performClick();
        settle();
        // The saved form sends amounts as decimal strings such as 50.0 and 1250.0. The first
        // contact's userId is the member id 42, while its name comes from myInfo.
        java.util.Map<String, String> saved = sent("/ec/enroll/v11/formSave").get(0).form();
        assertEquals("42", saved.get("memberId"));
        assertEquals("501", saved.get("actId"));
        assertEquals("1", saved.get("attendMethod"));
        assertEquals("50.0", saved.get("serviceFee"));
        assertEquals("1250.0", saved.get("totalAmount"));
        assertEquals("Lin", saved.get("contacts[0].name"));
        assertEquals("42", saved.get("contacts[0].userId"));
        // A successful save opens the pay screen with the enrolment the server returned, not one
        // built on the form.
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(V10EnrollPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("E2099", ((EmEnroll) pay.getSerializableExtra("product")).getOrderno());
    }

    @Test
    public void theEnrolmentFormsSwitchesNameTheirDeductionsAndTheNoteSaysWhatGoesInIt() throws Exception {
        V10ActivityEnrollActivity form = form(false);
        assertEquals("Points deduction", ((TextView) form.findViewById(R.id.select1)).getText().toString());
        assertEquals("Learning fund deduction", ((TextView) form.findViewById(R.id.select2)).getText().toString());
        assertEquals("Balance deduction", ((TextView) form.findViewById(R.id.select3)).getText().toString());
        // The coupon switch starts off, which shows as the switch2 drawable.
        assertEquals(R.drawable.switch2, shadowOf(form.couponSwitch.getButtonDrawable()).getCreatedFromResId()); // Off
        assertEquals("Add a note", String.valueOf(form.nameInput.getHint()));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theEnrolmentFormHidesTheSwitchOfEachDeductionTheMemberHasNot() throws Exception {
        // The replace only works while pre() contains exactly this userConsume and learningFund
        // text. If that text changes, the replace does nothing silently and the member has no
        // balance.
        V10ActivityEnrollActivity form = form(pre(false).replace("\"userConsume\":{},\"learningFund\":{}",
                "\"userConsume\":{\"totalAmount\":300},\"learningFund\":{\"totalAmount\":0}"));
        // no points and an empty learning fund: their rows stay hidden, and their switches with them
        assertFalse(tap(form.findViewById(R.id.select1)));
        assertFalse(tap(form.findViewById(R.id.select2)));
        // The balance of 300 is shown, so its switch can be tapped. Tapping it deducts the full
        // 300.
        assertTrue(tap(form.findViewById(R.id.select3)));
        assertTrue(form.autoFillSelf);
        // The expected amount is the 300 balance written as 300.0.
        assertEquals("已抵扣300.0元", ((TextView) form.findViewById(R.id.packages)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theBalanceSwitchAloneSendsTheBalanceItDeductsAndNoLearningFund() throws Exception {
        // This time the learning fund holds 200, but only the balance switch is tapped, so only
        // the balance is deducted.
        V10ActivityEnrollActivity form = form(pre(false).replace("\"userConsume\":{},\"learningFund\":{}",
                "\"userConsume\":{\"totalAmount\":300},\"learningFund\":{\"totalAmount\":200}"));
        assertTrue(tap(form.findViewById(R.id.select3)));
        assertEquals("已抵扣300.0元", ((TextView) form.findViewById(R.id.packages)).getText().toString());
        // With its switch off, the learning fund shows 0, not the 200 it holds.
        assertEquals("已抵扣0元", ((TextView) form.findViewById(R.id.study)).getText().toString());

        answer("api.courses.example/apiv3/app/ec/enroll/v11/formSave", "{\"code\":0,\"data\":{\"em\":{\"orderno\":\"E2099\",\"status\":\"0\",\"realAmount\":950,"
                + "\"currency\":\"CNY\",\"pmQrcode\":\"\",\"hongbaoIds\":[]}}}");
        assertTrue(tap(form.findViewById(R.id.submit)));
        settle();
        java.util.Map<String, String> saved = sent("/ec/enroll/v11/formSave").get(0).form();
        // The balance is sent as 300.0, but the untouched learning fund is sent as a bare 0, so
        // the two formats differ.
        assertEquals("300.0", saved.get("userwallet"));
        assertEquals("0", saved.get("learningfund"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderEnrolmentFormsHideTheSwitchOfEachDeductionTheMemberHasNot() throws Exception {
        member("{\"id\":42,\"username\":\"lin42\"}"); // waits for the member on a cold start
        // the ec3 pre-enrolment answer of the two older forms: a balance, no points, an empty learning fund
        String pre = "{\"code\":0,\"data\":{\"myInfo\":{\"id\":8,\"name\":\"Lin\",\"mobilephone\":\"13800000000\",\"idcard\":\"ID8\",\"ismyself\":true},"
                + "\"actPlace\":\"1 Bund Road\",\"enrollAmount\":1200,\"enrollType\":\"New student\",\"flowFee\":1200,\"currency\":\"CNY\","
                + "\"coupons\":{\"couponList\":[],\"couponSize\":0},\"hongbao\":[],\"hongbaoSize\":0,\"userPoints\":{},"
                + "\"userConsume\":{\"totalAmount\":300},\"learningFund\":{\"totalAmount\":0},\"attendMethodShow\":false,\"isDbm\":false}}";
        // The same pre reply is registered under both hosts, so either older form gets the same
        // answer whichever host it asks.
        answer("api.app.example/apiv3/app/a2i/ec3/enroll/pre/42/501/0", pre);
        answer("api.courses.example/apiv3/app/a2i/ec3/enroll/pre/42/501/0", pre);
        answer("api.app.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":{\"isCertification\":true,\"isMobileValidate\":true,\"isWxbind\":true}}");
        // One intent is shared by both older forms. Unlike the new form, it carries no nav_title.
        Intent intent = new Intent().putExtra("activity", read(ACT, Course.class)).putExtra("enroll_type", 0);
        android.app.Activity older = Robolectric.buildActivity(V9ActivityEnrollActivity.class, intent).setup().get();
        // Each form is settled before the next is built, so its pre request is answered first.
        settle();
        android.app.Activity oldest = Robolectric.buildActivity(net.syrivik.mima96.activity.ActivityEnrollNewActivity.class, intent).setup().get();
        settle();
        // Every check below runs on both older forms, with the form's class name as the failure
        // message.
        for (android.app.Activity form : new android.app.Activity[]{older, oldest}) {
            String name = form.getClass().getSimpleName();
            // no points and an empty learning fund: their rows stay hidden, with their switches and amounts
            assertFalse(name, tap(form.findViewById(R.id.select1)));
            assertFalse(name, tap(form.findViewById(R.id.select2)));
            assertFalse(name, form.findViewById(R.id.score).isShown());
            assertFalse(name, form.findViewById(R.id.study).isShown());
            assertTrue(name, tap(form.findViewById(R.id.select3)));
            assertEquals(name, "Balance deduction", ((android.widget.ToggleButton) form.findViewById(R.id.select3)).getText().toString());
            assertEquals(name, "已抵扣300.0元", ((TextView) form.findViewById(R.id.packages)).getText().toString());
            // The current balance shows the 300 from userConsume.
            assertEquals(name, "(当前余额:¥300.0)", ((TextView) form.findViewById(R.id.balance_amount)).getText().toString());
            assertEquals(name, "Points rules\n", texts((android.view.View) form.findViewById(R.id.ask).getParent()));
        }
    }

    /** E3: the points rules the form explains close again with their button. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theEnrolmentFormsPointsRulesCloseWithTheirButton() throws Exception {
        V10ActivityEnrollActivity form = form(false);
        // The ask button opens the points rules dialog, and its know button must close it.
        assertTrue(tap(form.findViewById(R.id.ask)));
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tap(rules.findViewById(R.id.know)));
        assertFalse(rules.isShowing());
    }

    /** E3: the older form takes the balance switched on off the amount to pay and sends it, and no course coupon the member only owns. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderEnrolmentFormSendsTheBalanceItDeductsAndNoCouponTheMemberOnlyOwns() throws Exception {
        member("{\"id\":42,\"username\":\"lin42\"}");
        // Worked amount: enrollAmount 1200 with flowFee 0, minus the 300 balance once switched on,
        // gives the 900 checked below. The member owns coupon 70 but never picks it.
        answer("api.app.example/apiv3/app/a2i/ec3/enroll/pre/42/501/0", "{\"code\":0,\"data\":{\"myInfo\":{\"id\":8,\"name\":\"Lin\",\"ismyself\":true},"
                + "\"actPlace\":\"1 Bund Road\",\"enrollAmount\":1200,\"enrollType\":\"New student\",\"flowFee\":0,\"currency\":\"CNY\","
                + "\"coupons\":{\"couponList\":[{\"id\":70,\"sn\":\"KC70\",\"title\":\"Course coupon\",\"price\":1200}],\"couponSize\":1},"
                + "\"hongbao\":[],\"hongbaoSize\":0,\"userPoints\":{},\"userConsume\":{\"totalAmount\":300},\"learningFund\":{\"totalAmount\":0},"
                + "\"attendMethodShow\":false,\"isDbm\":false,\"onlineReviewFee\":0,\"openingMethod\":\"1\"}}");
        answer("api.app.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":{\"isCertification\":true,\"isMobileValidate\":true,\"isWxbind\":true}}");
        V9ActivityEnrollActivity form = Robolectric.buildActivity(V9ActivityEnrollActivity.class,
                new Intent().putExtra("activity", read(ACT, Course.class)).putExtra("enroll_type", 0)).setup().get();
        settle();
        assertTrue(tap(form.findViewById(R.id.select3)));
        assertEquals("¥900.0", ((TextView) form.findViewById(R.id.pay_money)).getText().toString());

        // The save is refused with code 1, but the request is still recorded. That is enough for
        // checking what was sent.
        answer("api.course-app.example/apiv3/app/a2i/ec3/enroll/formSave", "{\"code\":1,\"message\":\"Enrolment closed\"}");
        assertTrue(tap(form.findViewById(R.id.submit)));
        // Settling is not used here; the test only waits for the single save request to be
        // recorded.
        await("/ec3/enroll/formSave", 1);
        java.util.Map<String, String> saved = sent("/ec3/enroll/formSave").get(0).form();
        assertEquals("300.0", saved.get("userwallet"));
        assertEquals("900.0", saved.get("real_amount"));
        // A coupon in the pre reply's list is not sent unless the member chooses it.
        assertEquals(null, saved.get("couponRecords[0].id"));
    }

    @Test
    public void aCurrentCourseMemberPaysTheMemberPrice() throws Exception {
        V10ActivityEnrollActivity form = form(true);
        // A current course member pays memberOriginFee 900 + serviceFee 50 = 950.
        assertEquals("¥950.0", ((TextView) form.findViewById(R.id.all_money)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theFeeCountsEachAttendeeAndACourseCouponCoversOnePlaceOnly() throws Exception {
        V10ActivityEnrollActivity form = form(false);
        // This row opens the attendee picker for a result.
        form.findViewById(R.id.relativeLayout).performClick();
        Intent attendees = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(EnrollAddRelationActivity.class.getName(), attendees.getComponent().getClassName());
        java.util.ArrayList<net.syrivik.mima96.domain.EnrollContact> two = new java.util.ArrayList<>();
        two.add(read("{\"id\":8,\"name\":\"Lin\",\"ismyself\":true}", net.syrivik.mima96.domain.EnrollContact.class));
        two.add(read("{\"id\":9,\"name\":\"Mei\",\"ismyself\":false}", net.syrivik.mima96.domain.EnrollContact.class));
        // Handing back two attendees makes the fee count each place. Worked total: 2 × 1200 + 50 =
        // 2450.
        shadowOf(form).receiveResult(attendees, 1, new Intent().putExtra("list", two));
        assertEquals("2人", ((TextView) form.findViewById(R.id.number)).getText().toString());
        assertEquals("¥2450.0", ((TextView) form.findViewById(R.id.all_money)).getText().toString());

        form.findViewById(R.id.coupon).performClick();
        Intent coupons = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(ActivityEnrollCouponDialogActivity.class.getName(), coupons.getComponent().getClassName());
        java.util.ArrayList<net.syrivik.mima96.domain.CouponRecord> one = new java.util.ArrayList<>();
        one.add(read("{\"id\":70,\"sn\":\"KC70\",\"title\":\"Course coupon\"}", net.syrivik.mima96.domain.CouponRecord.class));
        // list holds the chosen coupons and newList the coupons on offer. Here coupon 70 is both
        // offered and chosen.
        shadowOf(form).receiveResult(coupons, 2, new Intent().putExtra("list", one).putExtra("newList", one));
        // A course coupon covers one place only, so it takes off 1200 and not the 2400 for two
        // places. That gives 2450 − 1200 = 1250 to pay.
        assertEquals("-¥1200.0", ((TextView) form.findViewById(R.id.yh_money)).getText().toString());
        assertEquals("¥1250.0", ((TextView) form.findViewById(R.id.pay_money)).getText().toString());

        form.findViewById(R.id.submit).performClick();
        // With two attendees and a coupon for one place, submit only shows the kcq_enroll_wraning
        // toast. No form is saved.
        assertEquals(form.getString(R.string.kcq_enroll_wraning), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("/ec/enroll/v11/formSave").isEmpty());

        // the identity check also answers with code 2: identity is checked again, the coupon stays
        answer("api.course-platform.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":{\"isCertification\":false}}");
        // The identity check is called directly. Its reply now says identity has not passed, so
        // the apply screen opens for a result.
        form.verifyIdentity();
        settle();
        Intent apply = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MemeberApplyDialogActivity.class.getName(), apply.getComponent().getClassName());
        // The apply screen hands back a name and an ID number with result code 2.
        shadowOf(form).receiveResult(apply, 2, new Intent().putExtra("name", "Lin").putExtra("idcard", "ID8"));
        settle();
        // The count covers every status request since the form started, so any extra identity
        // request in this flow changes it.
        assertEquals(3, sent("/certification/status/42").size());
        assertEquals("-¥1200.0", ((TextView) form.findViewById(R.id.yh_money)).getText().toString());

        // the coupon dropped in the chooser: nothing is subtracted on the form or in the saved form
        form.findViewById(R.id.coupon).performClick();
        coupons = shadowOf(form).getNextStartedActivityForResult().intent;
        java.util.ArrayList<net.syrivik.mima96.domain.CouponRecord> none = new java.util.ArrayList<>();
        // list is now empty while newList still offers coupon 70, which is how a coupon dropped in
        // the chooser reaches the form.
        shadowOf(form).receiveResult(coupons, 2, new Intent().putExtra("list", none).putExtra("newList", one));
        // With no coupon chosen, the discount shows as ¥0 with no decimals, and the amount to pay
        // goes back to the full 2450.
        assertEquals("¥0", ((TextView) form.findViewById(R.id.yh_money)).getText().toString());
        assertEquals("¥2450.0", ((TextView) form.findViewById(R.id.pay_money)).getText().toString());
        answer("api.courses.example/apiv3/app/ec/enroll/v11/formSave", "{\"code\":0,\"data\":{\"em\":{\"orderno\":\"E2099\",\"status\":\"0\",\"realAmount\":2450,"
                + "\"currency\":\"CNY\",\"pmQrcode\":\"\",\"hongbaoIds\":[]}}}");
        form.findViewById(R.id.submit).performClick();
        settle();
        // The saved form's realAmount follows the dropped coupon: 2450.0, with nothing subtracted.
        assertEquals("2450.0", sent("/ec/enroll/v11/formSave").get(0).form().get("realAmount"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theEnrolmentFormsFieldsSayWhatGoesInThem() throws Exception {
        member();
        // from = 2 is the value the course page passes when it opens this screen.
        MemeberApplyDialogActivity apply = Robolectric.buildActivity(MemeberApplyDialogActivity.class, new Intent().putExtra("from", 2)).setup().get();
        assertEquals("Enter your real name", hint(apply, R.id.name_edit));
        assertEquals("Enter your ID number", hint(apply, R.id.idcard_edit));
        // Tapping the ID field only needs to reach a shown field; nothing is typed.
        assertTrue(tap(apply.findViewById(R.id.idcard_edit)));
        assertEquals("Cancel\n", texts((android.view.View) apply.findViewById(R.id.finish).getParent()));
        assertTrue(tap(apply.findViewById(R.id.finish)));
        // Cancel sits alone in its parent and finishes the screen.
        assertTrue(apply.isFinishing());

        net.syrivik.mima96.activity.EnrollRelationEditActivity contact = Robolectric.buildActivity(
                net.syrivik.mima96.activity.EnrollRelationEditActivity.class, new Intent()).setup().get();
        assertEquals("Enter the name", hint(contact, R.id.name));
        assertEquals("Enter the phone number", hint(contact, R.id.phone));
        assertEquals("Enter the ID number", hint(contact, R.id.idcard));
        assertEquals("Company", hint(contact, R.id.compony));
        assertTrue(tap(contact.findViewById(R.id.compony)));
        // Without an edit type and a relation, the remove row is laid out with zero height.
        assertEquals(0, ((android.view.View) contact.findViewById(R.id.delete).getParent()).getHeight()); // a new contact has nothing to remove
        // With type edit and an existing relation, the remove row is shown, and tapping it asks
        // for confirmation in a dialog.
        net.syrivik.mima96.activity.EnrollRelationEditActivity other = Robolectric.buildActivity(net.syrivik.mima96.activity.EnrollRelationEditActivity.class,
                new Intent().putExtra("type", "edit").putExtra("relation", read("{\"id\":9,\"name\":\"Mei\",\"ismyself\":false}",
                        net.syrivik.mima96.domain.EnrollContact.class))).setup().get();
        assertEquals("Remove\n", texts((android.view.View) other.findViewById(R.id.delete).getParent()));
        assertTrue(tap(other.findViewById(R.id.delete)));
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("您确定移除该联系人吗"));

        // The coupon chooser is built with phase "1", an empty coupon list and an empty list2,
        // which are the extras it reads.
        ActivityEnrollCouponDialogActivity coupons = Robolectric.buildActivity(ActivityEnrollCouponDialogActivity.class,
                new Intent().putExtra("phase", "1").putExtra("list", new java.util.ArrayList<net.syrivik.mima96.domain.CouponRecord>())
                        .putIntegerArrayListExtra("list2", new java.util.ArrayList<Integer>())).setup().get();
        assertEquals("Enter the course coupon code", hint(coupons, R.id.sn_et));
        assertTrue(tap(coupons.findViewById(R.id.sn_et)));
    }

    /**
     * String.valueOf turns a missing hint into the text "null", so a missing hint fails the
     * comparison instead of throwing.
     */
    static String hint(android.app.Activity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getHint());
    }

    /**
     * Registers the pay config reply, then opens the pay screen with an enrolment of order E2099
     * whose real amount is 1250 and whose deductions are all 0.
     */
    static V10EnrollPayActivity payment(String config) throws Exception {
        member();
        answer("api.coursehub.example/apiv3/app/fc/pay/config/info", "{\"code\":0,\"data\":" + config + "}");
        EmEnroll enroll = read("{\"orderno\":\"E2099\",\"status\":\"0\",\"realAmount\":1250,\"currency\":\"CNY\",\"userwallet\":0,\"userpoints\":0,\"hongbaoAmount\":0}", EmEnroll.class);
        V10EnrollPayActivity pay = Robolectric.buildActivity(V10EnrollPayActivity.class, new Intent().putExtra("product", enroll)).setup().get();
        settle();
        return pay;
    }

    @Test
    public void payingAnEnrolmentSendsTheOrderAndStaysUnpaidWhenThePayServiceRefuses() throws Exception {
        V10EnrollPayActivity pay = payment("{\"isSupportWx\":true,\"isSupportAli\":false,\"isSupportPayUni\":true}");
        // The config request carries the username lin42 loaded by member(), which is why member()
        // runs first here.
        assertEquals("lin42", sent("/fc/pay/config/info").get(0).queryParams().get("username"));
        // The amount due shows the enrolment's realAmount of 1250 as 1250.0.
        assertEquals("1250.0", ((TextView) pay.findViewById(R.id.need_money)).getText().toString());
        // The config reply sets isSupportPayUni, so the PayUni row is shown.
        assertTrue(pay.findViewById(R.id.relativeLayout_payuni).isShown());

        // The appPay reply refuses with code 1. Its message is shown as a toast, and no screen is
        // started.
        answer("api.coursehub.example/pay/payuni/appPay", "{\"code\":1,\"message\":\"Card refused\"}");
        pay.findViewById(R.id.pay_btn).performClick();
        settle();
        java.util.Map<String, String> order = sent("/pay/payuni/appPay").get(0).form();
        // The order sends the order number as record_id, the amount as total_fee in decimal form,
        // and the enrolment's currency.
        assertEquals("E2099", order.get("record_id"));
        assertEquals("1250.0", order.get("total_fee"));
        assertEquals("CNY", order.get("currency"));
        assertEquals("Card refused", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());

        // Alipay's answer to a payment that went through, as its pay thread hands it over.
        java.util.Map<String, String> alipay = new java.util.HashMap<>();
        // The map mirrors what the pay thread hands over: a result status and the result JSON.
        alipay.put("resultStatus", "9000");
        alipay.put("result", "{\"alipay_trade_app_pay_response\":{\"app_id\":\"your_alipay_app_id\",\"seller_id\":\"your_alipay_seller_id\",\"total_amount\":\"1250.00\"}}");
        // The message is posted straight to the activity's handler with PAY_RESULT, bypassing the
        // pay thread. Idling the main looper then delivers it.
        pay.payResultHandler.obtainMessage(V10EnrollPayActivity.PAY_RESULT, alipay).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful result opens the result screen.
        assertEquals(V10EnrollPayResultActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void withoutAgreeingToTheTermsNothingIsPaidAndABankTransferOnlyExplainsItself() throws Exception {
        // With no PayUni support in the config, this test goes through the bank transfer path.
        V10EnrollPayActivity pay = payment("{\"isSupportWx\":true,\"isSupportAli\":false}");
        // The first tap on the agreement box unticks it, as the warning toast after the pay tap
        // shows.
        assertTrue(tap(pay.findViewById(R.id.select)));
        assertTrue(tap(pay.findViewById(R.id.pay_btn)));
        assertEquals(pay.getString(R.string.pay_xieyi_item), ShadowToast.getTextOfLatestToast());

        // The second tap ticks the terms again, so the next pay click gets past the agreement
        // check.
        assertTrue(tap(pay.findViewById(R.id.select)));
        // Choosing bank transfer makes pay show the transfer instructions dialog instead of
        // requesting a payment.
        pay.findViewById(R.id.relativeLayout_bank).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        // The main looper is idled so the dialog is showing before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("银行转账汇款提示"));
        settle();
        // After settling, no appPay request of any kind has been sent.
        assertTrue(sent("/appPay").isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderEnrolmentPaymentTakesNoPaymentUntilItsTermsAreAgreed() throws Exception {
        member();
        // The older pay screen takes an EnrollProduct with total_amount in place of the newer
        // enrolment.
        net.syrivik.mima96.domain.EnrollProduct product = read("{\"orderno\":\"E2099\",\"status\":\"0\",\"total_amount\":1250}", net.syrivik.mima96.domain.EnrollProduct.class);
        net.syrivik.mima96.activity.EnrollPayActivity pay = Robolectric.buildActivity(net.syrivik.mima96.activity.EnrollPayActivity.class,
                new Intent().putExtra("product", product)).setup().get();
        assertTrue(tap(pay.findViewById(R.id.select)));
        // On this screen the pay button is the view with id pay. With the terms unticked, pressing
        // it only shows the same agreement toast.
        assertTrue(tap(pay.findViewById(R.id.pay)));
        assertEquals(pay.getString(R.string.pay_xieyi_item), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("/appPay").isEmpty());
    }

    /** Choosing "no limit" for the teacher after a teacher lists the courses of every teacher again. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void clearingTheTeacherFilterNoLongerSendsTheTeacher() throws Exception {
        // Registered before the list is built, so the teacher picker lists one teacher. Row 0 is
        // the no-limit entry, and row 1 is the answered teacher.
        answer("api.example/apiv3/app/a2i/activity/all/query_condition_total/42/-1", "{\"code\":0,\"data\":{\"list\":"
                + "[{\"id\":\"9\",\"name\":\"Teacher Wu\",\"total_type\":\"teacherUserid\",\"orderby\":1,\"count\":1}]}}");
        V9ActivityListActivity list = courseList();
        android.widget.ListView teachers = list.findViewById(R.id.teacher_list);
        assertTrue(tap(list.findViewById(R.id.relativeLayout3)));
        assertTrue(tap(teachers.getChildAt(1)));
        settle();
        // Entry 0 is the list's first load, so entry 1 is the reload after picking a teacher,
        // which carries the teacher's id 9.
        assertEquals("9", sent("/activity/all/v11/list/42/1").get(1).queryParams().get("teacherUserid"));
        assertTrue(tap(list.findViewById(R.id.relativeLayout3)));
        assertTrue(tap(teachers.getChildAt(0)));
        settle();
        // The third load, after picking no limit, must leave the teacherUserid parameter out
        // entirely.
        assertEquals(null, sent("/activity/all/v11/list/42/1").get(2).queryParams().get("teacherUserid"));
    }

    /** E2: a club's course list opens its college picker again after the series list came back empty. */
    @Test
    public void aClubsCourseListOpensItsCollegePickerAgainAfterAnEmptySeriesList() throws Exception {
        // The series reply is a bare empty array, not wrapped in code and data.
        answer("api.service.example/apiv3/app/a2i/activity/series/get_list_json", "[]");
        net.syrivik.mima96.activity.company.CompanyActionActivity club = Robolectric.buildActivity(
                net.syrivik.mima96.activity.company.CompanyActionActivity.class,
                new Intent().putExtra("company_id", 5).putExtra("title", "Club")).setup().get();
        settle();
        android.view.View college = club.findViewById(R.id.relativeLayout0);
        // The first click asks for the series list, and the test waits for that request before
        // settling its empty reply.
        college.performClick();
        await("/activity/series/get_list_json", 1);
        settle();
        // These two clicks toggle the picker, so it ends up shown only if each click still toggles
        // after the empty reply.
        college.performClick();
        college.performClick();
        assertTrue(club.findViewById(R.id.ll_college).isShown());
    }

    /** The member's group list ends its loading when the reply holds no list. */
    @Test
    public void aGroupListReplyWithoutItsListEndsTheLoading() throws Exception {
        // The reply's data holds no list at all.
        answer("api.app.example/apiv3/app/a2i/ec2/act_group/groupList", "{\"code\":0,\"data\":{}}");
        ActivityGroupListActivity groups = Robolectric.buildActivity(ActivityGroupListActivity.class).setup().get();
        await("/act_group/groupList", 1);
        settle();
        // Even with no list in the reply, the progress bar must be hidden. The no-data text stays
        // hidden too.
        assertFalse(groups.findViewById(R.id.pb_mzy_list).isShown());
        assertFalse(groups.findViewById(R.id.tv_nodate).isShown());
    }
}
