/*
 * Tests the enrolment proof screen, EvidenceActivity, opened with enrolment id 300 for member 42.
 * The proof comes from the evidence request. Once a voucher number is known, the screen sends the
 * status request after a delay. The tests let that request run by advancing the main looper's
 * clock two seconds and then settling. A WAITING_PAY status starts PayActivity with a Product
 * built from payData, and a SCANNED status loads the proof again.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * E7: the proof of an enrolment (voucher, attendee, fees) that the course desk scans; while shown
 * it asks for the scan status, and a review fee still owed opens its payment.
 */
public class EvidenceTest extends JobTest {

    /**
     * The proof address holds member id 42, then the enrolment id 300 that each test passes as the
     * "id" extra.
     */
    static final String EVIDENCE = "api.course-app.example/apiv3/app/a2i/ec2/enroll/evidence/42/300";

    /**
     * Logs in member 42 by letting V9BeginMainActivity fetch the canned full profile. The activity
     * is only built, not set up, and fetchUserInfo is called on it directly.
     */
    static void member() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
    }

    @Test
    public void theProofShowsTheVoucherAndAReviewFeeStillOwedOpensItsPayment() throws Exception {
        member();
        answer(EVIDENCE, "{\"code\":0,\"data\":{\"activity\":{\"title\":\"Talent course\",\"address\":\"1 Bund Road\",\"dateBetween\":\"12-05 ~ 12-06\",\"cityName\":\"Shanghai\"},"
                + "\"evidence\":{\"voucherno\":\"V-778\"},\"enroll\":{\"name\":\"Lin\",\"enrollTypeName\":\"Review\",\"mobilephone\":\"13800000000\","
                + "\"paymentAmount\":\"600\",\"scanName\":\"Not scanned\",\"totalAmount\":\"1200\"}}}");
        answer("api.course-app.example/apiv3/app/a2i/ec3/enroll/evidenceStatus", "{\"code\":0,\"data\":{\"evidenceStatus\":\"WAITING_PAY\","
                + "\"payData\":{\"recordId\":\"R300\",\"totalFee\":\"200\"}}}");
        EvidenceActivity proof = Robolectric.buildActivity(EvidenceActivity.class, new Intent().putExtra("id", "300")).setup().get();
        settle();
        String shown = texts(proof.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Talent course"));
        assertTrue(shown, shown.contains("V-778"));
        // The payment amount 600 and the total amount 1200 are both shown with a yen sign.
        assertTrue(shown, shown.contains("¥600"));
        assertTrue(shown, shown.contains("¥1200"));
        // A child with a real height shows the proof was laid out inside the scroll view.
        assertTrue(proof.scrollView.getChildAt(0).getHeight() > 0); // the voucher scrolls

        // The status request runs only after a delay, and moving the main looper's clock two
        // seconds forward lets the first one go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // The status query carries the voucher number read from the proof and the enrolment id
        // taken from the intent.
        assertEquals("V-778", sent("/ec3/enroll/evidenceStatus").get(0).queryParams().get("voucherno"));
        assertEquals("300", sent("/ec3/enroll/evidenceStatus").get(0).queryParams().get("enrollId"));
        Intent pay = shadowOf(proof).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // payData maps onto the Product: recordId becomes its order id and totalFee its price.
        Product fee = (Product) pay.getSerializableExtra("product");
        assertEquals("R300", fee.getOrderId());
        assertEquals("200", fee.getPrice());
    }

    @Test
    public void aProofThatCannotBeLoadedOffersToReloadAndAScanReloadsIt() throws Exception {
        member();
        // No proof answer is registered yet, so the first load fails and the reload view is shown.
        EvidenceActivity proof = Robolectric.buildActivity(EvidenceActivity.class, new Intent().putExtra("id", "300")).setup().get();
        settle();
        assertTrue(proof.findViewById(R.id.reloading).isShown());
        // Without a proof there is no voucher number, and so no status request has been sent.
        assertTrue(sent("/ec3/enroll/evidenceStatus").isEmpty());

        answer(EVIDENCE, "{\"code\":0,\"data\":{\"evidence\":{\"voucherno\":\"V-778\"}}}");
        answer("api.course-app.example/apiv3/app/a2i/ec3/enroll/evidenceStatus", "{\"code\":0,\"data\":{\"evidenceStatus\":\"SCANNED\"}}");
        proof.findViewById(R.id.reloading).performClick();
        settle();
        assertTrue(proof.findViewById(R.id.scrollView).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // There are three proof requests: the failed first load, the reload tap, and the reload
        // caused by the SCANNED status.
        assertEquals(3, sent("/ec2/enroll/evidence/42/300").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // Two more seconds bring no second status request, so polling stopped once the status was
        // SCANNED.
        assertEquals(1, sent("/ec3/enroll/evidenceStatus").size());
    }

    /** Back from the payment page without paying, the proof keeps asking for its status and does not open the payment again. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void backFromAnUnpaidReviewFeeThePaymentIsNotOpenedAgain() throws Exception {
        member();
        answer(EVIDENCE, "{\"code\":0,\"data\":{\"evidence\":{\"voucherno\":\"V-778\"}}}");
        answer("api.course-app.example/apiv3/app/a2i/ec3/enroll/evidenceStatus", "{\"code\":0,\"data\":{\"evidenceStatus\":\"WAITING_PAY\","
                + "\"payData\":{\"recordId\":\"R300\",\"totalFee\":\"200\"}}}");
        ActivityController<EvidenceActivity> screen = Robolectric.buildActivity(EvidenceActivity.class, new Intent().putExtra("id", "300")).setup();
        EvidenceActivity proof = screen.get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // getNextStartedActivity takes the payment intent off the queue of started activities. The
        // null check at the end therefore sees only activities started after the resume.
        assertEquals(PayActivity.class.getName(), shadowOf(proof).getNextStartedActivity().getComponent().getClassName());

        screen.pause().resume(); // back from the payment page, fee still owed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // After the resume, polling goes on and a second WAITING_PAY status arrives, yet no second
        // payment page may be started.
        assertTrue(sent("/ec3/enroll/evidenceStatus").size() >= 2);
        assertNull(shadowOf(proof).getNextStartedActivity());
    }
}
