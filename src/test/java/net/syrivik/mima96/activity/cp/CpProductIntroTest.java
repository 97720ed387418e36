/*
 * Drives three web-product intro screens under Robolectric and checks the request each one sends
 * and the screen it starts next. Each test does the same steps in order. It sets the signed-in
 * member with CountReportTest.member and registers any backend reply with answer. It then builds
 * the activity, clicks submit and calls settle so queued work finishes. Last, it reads the
 * recorded request through sent and the started intent through the activity's shadow.
 */
package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * C10: the DISC, DLG and dream-life tests are web products. Until the backend says the member
 * paid, the paid DISC test's button leads to the report purchase; the free one opens the link the
 * backend makes for the member; the DLG test orders first and pays that order.
 */
public class CpProductIntroTest extends JobTest {

    /**
     * Shared member JSON. The assertions expect its fields in the outgoing requests: id 42 as
     * userId, username as username, gender M as isFemale false, and the birthday 1990-03-15.
     */
    private static final String MEMBER = "{\"id\":42,\"name\":\"Lin\",\"username\":\"lin\",\"gender\":\"M\",\"birthday\":\"1990-03-15\",\"isVip\":false}";

    /**
     * Runs after every test, so work the activity left queued finishes before the next test sets
     * up.
     */
    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    @Test
    public void anUnpaidDiscTestLeadsToItsPurchase() throws Exception {
        CountReportTest.member(MEMBER);
        answer("api.backend.example/apiv3/app/cp/disc/isPaid", "{\"code\":0,\"data\":{\"isPaid\":false}}");
        V10CpDiscIntroPayActivity disc = Robolectric.buildActivity(V10CpDiscIntroPayActivity.class,
                new Intent().putExtra("title", "DISC")).setup().get();
        // This settle flushes the paid-status check made during setup, so the userId it sent can
        // be checked before the click.
        settle();
        assertEquals("42", sent("/cp/disc/isPaid").get(0).queryParams().get("userId"));

        disc.findViewById(R.id.submit_btn).performClick();
        settle();
        // Because isPaid is false, the click must not ask for a test link. It starts the purchase
        // screen with product id 14 and the member's name instead.
        assertEquals(0, sent("/cp/disc/getUrl").size());
        Intent buy = shadowOf(disc).getNextStartedActivity();
        assertEquals(PayReportActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(14, buy.getIntExtra("product_id", 0));
        assertEquals("Lin", buy.getStringExtra("name"));
    }

    @Test
    public void theFreeDiscTestOpensTheShortTestLinkTheBackendMakesForTheMember() throws Exception {
        CountReportTest.member(MEMBER);
        answer("api.quiz-platform.example/apiv3/app/cp/disc/getUrl", "{\"code\":0,\"data\":{\"url\":\"https://quiz.example/disc/abc\"}}");
        V10CpDiscIntroFreeActivity disc = Robolectric.buildActivity(V10CpDiscIntroFreeActivity.class).setup().get();
        disc.findViewById(R.id.submit_btn).performClick();
        settle();
        // The link request is read as a form body. Its isFemale false comes from gender M in the
        // member JSON.
        Map<String, String> asked = sent("/cp/disc/getUrl").get(0).form();
        assertEquals("false", asked.get("isFull"));
        assertEquals("false", asked.get("isFemale"));
        assertEquals("lin", asked.get("username"));
        Intent web = shadowOf(disc).getNextStartedActivity();
        assertEquals(V9TravelWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://quiz.example/disc/abc", web.getStringExtra("url"));
        // The web screen's title must be the free DISC string resource, not the title text of the
        // intro.
        assertEquals(disc.getString(R.string.cp_disc_free), web.getStringExtra("title"));
    }

    @Test
    public void theDlgTestPaysTheOrderItCreatesForTheMember() throws Exception {
        CountReportTest.member(MEMBER);
        // The order reply's id 88 and orderno R88 must reach the pay intent, both as string
        // extras.
        answer("api.backend.example/apiv3/app/cp/order/v11/add", "{\"code\":0,\"data\":{\"order\":{\"id\":88,\"productName\":\"DLG\",\"orderno\":\"R88\"}}}");
        V10CpDlgIntroPayActivity dlg = Robolectric.buildActivity(V10CpDlgIntroPayActivity.class).setup().get();
        dlg.findViewById(R.id.submit_btn).performClick();
        settle();
        Map<String, String> order = sent("/cp/order/v11/add").get(0).form();
        // The order form carries product 15 and the member's birthday taken from the member JSON.
        assertEquals("15", order.get("product_id"));
        assertEquals("1990-03-15", order.get("birthday"));
        Intent pay = shadowOf(dlg).getNextStartedActivity();
        assertEquals(PayReportActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("88", pay.getStringExtra("orderId"));
        assertEquals("R88", pay.getStringExtra("orderno"));
    }
}
