/*
 * Opens the order screen with a "type" extra naming its tab and checks several things against
 * canned order lists. It checks which tab is current, what each row shows and which screen a row's
 * button starts. Rows are read in three ways. The first is as laid-out children of a list, which
 * needs a screen tall enough for them, hence the height qualifiers. The second is straight from
 * the adapter with getView, which needs no layout. The third is after setSelection has scrolled a
 * row in. Replies a click will need are registered before that click, and settle() then completes
 * the requests it starts.
 */
package net.syrivik.mima96.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderActivity;
import net.syrivik.mima96.domain.OrderApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * I6: my orders open on the tab the caller names; the membership orders show their price in the
 * order's currency and the days left, and the newest one renews.
 */
public class MyOrderTest extends JobTest {

    /** On a tall screen, so the rows all fit below the seven tabs. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void myMembershipOrdersShowTheirCurrencyAndDaysLeftAndTheNewestRenews() throws Exception {
        // A VIP member with two membership orders, one in USD that is still running and one in TWD
        // that has ended; the first listed must be the newest row.
        member("{\"id\":42,\"isVip\":true}");
        answer("api.orders.example/apiv3/app/a2i/oc/vip/order/list/42", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":9,\"productName\":\"VIP one year\",\"price\":\"99\",\"currency\":\"USD\",\"buyDate\":\"2026-01-02\",\"endDate\":\"2099-01-02\"},"
                + "{\"id\":8,\"productName\":\"VIP trial\",\"price\":\"300\",\"currency\":\"TWD\",\"buyDate\":\"2020-01-02\",\"endDate\":\"2021-01-02\"}]}}");
        // The extra "vip" must select the TAB_XUFEI tab.
        V9MyOrderActivity orders = Robolectric.buildActivity(V9MyOrderActivity.class, new Intent().putExtra("type", "vip")).setup().get();
        settle();
        assertEquals(V9MyOrderActivity.TAB_XUFEI, orders.viewPager.getCurrentItem());
        // The first list request must ask for page 1 through the pageNo query.
        assertEquals("1", sent("/a2i/oc/vip/order/list/42").get(0).queryParams().get("pageNo"));

        ListView list = orders.xufeiListView;
        String newest = texts(list.getChildAt(0));
        assertTrue(newest, newest.contains("VIP one year"));
        // The currency code sets the symbol: USD shows as $99 here and TWD as NT$300 below.
        assertTrue(newest, newest.contains("$99"));
        // The days left must be a line of four or five digits with the pattern's literal suffix,
        // then a Days left line; (?s) lets .* cross newlines so the match can sit anywhere in the
        // row's text.
        assertTrue(newest, newest.matches("(?s).*\\n\\d{4,5}天\\nDays left\\n.*"));
        // The ended order's row must show its TWD price and the label checked below, and hide its
        // pay button.
        String expired = texts(list.getChildAt(1));
        assertTrue(expired, expired.contains("NT$300"));
        assertTrue(expired, expired.contains("已到期"));
        assertFalse(list.getChildAt(1).findViewById(R.id.pay).isShown());

        // Renewing must start the membership purchase screen with productType membercenter and the
        // order itself, id 9, as a serializable extra.
        list.getChildAt(0).findViewById(R.id.pay).performClick();
        Intent renew = shadowOf(orders).getNextStartedActivity();
        assertEquals(V9BuyVipActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals("membercenter", renew.getStringExtra("productType"));
        assertEquals(Long.valueOf(9), ((OrderApp) renew.getSerializableExtra("orderApp")).getId());
    }

    /** On a tall screen, so a full first page and the footer fit. */
    @Test
    @Config(qualifiers = "h4000dp")
    public void scrollingMyMembershipOrdersToTheEndAddsTheNextPageBelowTheFirst() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        String list = "api.orders.example/apiv3/app/a2i/oc/vip/order/list/42";
        // Row template whose id and product name take the same number, so row 7 reads VIP 7.
        String row = "{\"id\":%d,\"productName\":\"VIP %d\",\"price\":\"99\",\"currency\":\"USD\",\"buyDate\":\"2026-01-02\",\"endDate\":\"2099-01-02\"}";
        StringBuilder first = new StringBuilder();
        // Ten rows make the first page; a comma goes before every row but the first.
        for (int i = 1; i <= 10; i++) {
            first.append(i > 1 ? "," : "").append(String.format(row, i, i));
        }
        answer(list, "{\"code\":0,\"data\":{\"list\":[" + first + "]}}");
        V9MyOrderActivity orders = Robolectric.buildActivity(V9MyOrderActivity.class, new Intent().putExtra("type", "vip")).setup().get();
        settle();
        // The reply for the same path is registered again before scrolling, so the next page
        // request gets a single order, id 11.
        answer(list, "{\"code\":0,\"data\":{\"list\":[" + String.format(row, 11, 11) + "]}}");
        ListView rows = orders.xufeiListView;
        // Calling the list's own scroll listener with the idle state triggers the next page; on
        // the tall screen every first-page row is already in view.
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertEquals("2", sent("/a2i/oc/vip/order/list/42").get(1).queryParams().get("pageNo"));
        // Ten first-page rows, one second-page row and the footer: 10 + 1 + 1 = 12 items.
        assertEquals(11 + 1, rows.getCount()); // both pages and the footer
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theSearchBoxShowsOnTheCourseTabOnly() throws Exception {
        // The course list path carries -1, -1 and page 1; no member is set in this test.
        answer("api.orders.example/apiv3/app/a2i/ec2/enroll/list/-1/-1/1", "{\"code\":0,\"data\":{\"list\":[{\"id\":7,\"activityTitle\":\"Talent course\",\"status\":\"2\",\"statusName\":\"Cancelled\"}]}}");
        V9MyOrderActivity orders = Robolectric.buildActivity(V9MyOrderActivity.class, new Intent().putExtra("type", "vip")).setup().get();
        settle();
        // On the tab named by the extra, the search box and the loading bar must both be hidden.
        assertFalse(orders.findViewById(R.id.search).isShown());
        assertFalse(orders.findViewById(R.id.loading_pb).isShown());
        assertTrue(tap(orders.findViewById(R.id.course_btn)));
        settle();
        assertEquals("Search course orders", String.valueOf(((android.widget.EditText) orders.findViewById(R.id.search)).getHint()));
        // The row is built straight from the adapter, so its visibilities come from binding alone.
        android.view.View row = orders.courseListView.getAdapter().getView(0, null, orders.courseListView);
        assertEquals("Talent course", ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());
        // For this cancelled enrolment, status 2, every action button in the row must be gone.
        for (int blank : new int[] {R.id.delete, R.id.rebuy, R.id.repay2, R.id.repay, R.id.refund}) {
            assertEquals(android.view.View.GONE, row.findViewById(blank).getVisibility());
        }
        // Once the course tab is shown, the search box must take a tap.
        assertTrue(tap(orders.findViewById(R.id.search)));
    }

    /** A cancelled or rated consultation (F2) books its guide again from Rebuy; an unrated one offers "Pay again" alone. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCancelledOrRatedConsultationsRebuyBooksItsGuideAgain() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        // Three consultations for guides 9, 8 and 7: the first with status 2, the second with
        // status 3 and rateStatus 1, the third with status 3 and rateStatus 0.
        answer("api.orders.example/apiv3/app/a2i/oc/guide/order/list/42/1", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":1,\"guideId\":9,\"type\":\"2\",\"paymentStatus\":\"1\",\"status\":\"2\"},"
                + "{\"id\":2,\"guideId\":8,\"type\":\"1\",\"paymentStatus\":\"1\",\"status\":\"3\",\"rateStatus\":\"1\"},"
                + "{\"id\":3,\"guideId\":7,\"type\":\"1\",\"paymentStatus\":\"1\",\"status\":\"3\",\"rateStatus\":\"0\"}]}}");
        V9MyOrderActivity orders = Robolectric.buildActivity(V9MyOrderActivity.class, new Intent().putExtra("type", "zixun")).setup().get();
        settle();
        ListView list = orders.zixunListView;
        int[][] rows = {{0, 9, 2}, {1, 8, 1}}; // position, guide id, type
        // Each listed row's Rebuy must start the booking screen with the guide id as userId and
        // the order type as a string, so row 0 gives userId 9 and type "2".
        for (int[] row : rows) {
            list.setSelection(row[0]); // scrolled to the row
            settle();
            // getChildAt takes an index among laid-out children, so the adapter position is
            // shifted by the first visible position; position 1 with first visible 1 gives child
            // 0.
            assertTrue(tap(list.getChildAt(row[0] - list.getFirstVisiblePosition()).findViewById(R.id.rebuy)));
            Intent again = shadowOf(orders).getNextStartedActivity();
            assertEquals(TeacherOrderActivity.class.getName(), again.getComponent().getClassName());
            assertEquals(row[1], again.getIntExtra("userId", 0));
            assertEquals(String.valueOf(row[2]), again.getStringExtra("type"));
        }
        // The unrated row is built from the adapter, so it needs no scrolling.
        android.view.View unrated = list.getAdapter().getView(2, null, list);
        assertEquals(android.view.View.GONE, unrated.findViewById(R.id.rebuy).getVisibility());
        assertEquals(android.view.View.VISIBLE, unrated.findViewById(R.id.repay2).getVisibility());
    }

    /** A cancelled consultation that is deleted leaves the list once the server confirms. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aDeletedConsultationLeavesTheList() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        String list = "api.orders.example/apiv3/app/a2i/oc/guide/order/list/42/1";
        answer(list, "{\"code\":0,\"data\":{\"list\":[{\"id\":1,\"guideId\":9,\"type\":\"2\",\"paymentStatus\":\"1\",\"status\":\"2\"}]}}");
        V9MyOrderActivity orders = Robolectric.buildActivity(V9MyOrderActivity.class, new Intent().putExtra("type", "zixun")).setup().get();
        settle();
        // Delete asks for confirmation in a dialog; nothing is sent by this tap.
        assertTrue(tap(orders.zixunListView.getChildAt(0).findViewById(R.id.delete)));
        // The delete reply and an empty list reply are both registered before the dialog's confirm
        // click, since that click starts the requests settle() completes.
        answer("api.service.example/apiv3/app/a2i/oc/guide/order/delete/1", "{\"code\":0,\"message\":\"Deleted\"}");
        answer(list, "{\"code\":0,\"data\":{\"list\":[]}}");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        settle();
        // Exactly one delete request for order 1 must be sent, and the adapter must end empty.
        assertEquals(1, sent("/guide/order/delete/1").size());
        assertEquals(0, orders.zixunAdapter.getCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aReportOrderShowsThePeopleOfItsKindAndAnOhCardOrderNoBirthday() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        // A card order, type 1 with product 14, and a two-person order, type 2, carrying a second
        // name and birthday.
        answer("api.orders.example/apiv3/app/a2i/cp/order/list/42/1", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":1,\"type\":\"1\",\"productId\":14,\"productName\":\"OH card\",\"name\":\"Lin\",\"birthday\":\"1990-05-12\",\"amount\":\"9.9\",\"currency\":\"CNY\",\"paymentStatus\":\"1\",\"createdAt\":\"2026-01-02\"},"
                + "{\"id\":2,\"type\":\"2\",\"productId\":5,\"productName\":\"Friends\",\"name\":\"Lin\",\"name2\":\"Mei\",\"birthday\":\"1990-05-12\",\"birthday2\":\"1992-03-04\",\"amount\":\"19.9\",\"currency\":\"CNY\",\"paymentStatus\":\"1\",\"createdAt\":\"2026-01-03\"}]}}");
        V9MyOrderActivity orders = Robolectric.buildActivity(V9MyOrderActivity.class, new Intent().putExtra("type", "vip")).setup().get();
        settle();
        // The report tab is opened by a tap, and its rows are laid out by settle().
        assertTrue(tap(orders.findViewById(R.id.report_btn)));
        settle();
        String oh = texts(orders.reportListView.getChildAt(0));
        assertTrue(oh, oh.contains("OH card"));
        // The card order's row must not show the birthday it was placed with.
        assertFalse(oh, oh.contains("1990-05-12"));
        String pair = texts(orders.reportListView.getChildAt(1));
        // The two-person row must show the second name and birthday and hide price1.
        assertTrue(pair, pair.contains("Mei") && pair.contains("1992-03-04"));
        assertFalse(orders.reportListView.getChildAt(1).findViewById(R.id.price1).isShown());
    }

    /** A row the list reuses for a report order neither unpaid nor paid keeps no pay or report button of the order it showed. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aReusedReportRowOffersNoReportForAnOrderNeitherUnpaidNorPaid() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        // Two orders of the same product that differ in name, birthday and paymentStatus, 1
        // against 2.
        answer("api.orders.example/apiv3/app/a2i/cp/order/list/42/1", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":1,\"type\":\"1\",\"productId\":5,\"productName\":\"Life\",\"name\":\"Lin\",\"birthday\":\"1990-05-12\",\"amount\":\"9.9\",\"currency\":\"CNY\",\"paymentStatus\":\"1\",\"createdAt\":\"2026-01-02\"},"
                + "{\"id\":2,\"type\":\"1\",\"productId\":5,\"productName\":\"Life\",\"name\":\"Mei\",\"birthday\":\"1992-03-04\",\"amount\":\"9.9\",\"currency\":\"CNY\",\"paymentStatus\":\"2\",\"createdAt\":\"2026-01-03\"}]}}");
        V9MyOrderActivity orders = Robolectric.buildActivity(V9MyOrderActivity.class, new Intent().putExtra("type", "vip")).setup().get();
        settle();
        assertTrue(tap(orders.findViewById(R.id.report_btn)));
        settle();
        ListView list = orders.reportListView;
        android.view.View row = list.getAdapter().getView(0, null, list);
        row = list.getAdapter().getView(1, row, list); // the first row's view, reused as a scrolling list does
        // Binding into the reused view must hide both buttons itself, or the first row's buttons
        // would still show for the second order.
        assertEquals(android.view.View.GONE, row.findViewById(R.id.report).getVisibility());
        assertEquals(android.view.View.GONE, row.findViewById(R.id.pay).getVisibility());
    }

    /** A bill listed without its confirmation flag still shows, on a tall screen. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aBillListedWithoutItsConfirmationFlagStillShows() throws Exception {
        member("{\"id\":42}");
        // The bill has no confirmation flag at all, only its id, trade number and student name.
        answer("api.orders.example/apiv3/app/a2i/ec3/ebill/confirm/list",
                "{\"code\":0,\"data\":{\"list\":[{\"id\":5,\"outTradeNo\":\"EB5\",\"stuName\":\"Mei\"}]}}");
        // The extra "ebill" must select TAB_EBILL.
        V9MyOrderActivity orders = Robolectric.buildActivity(V9MyOrderActivity.class, new Intent().putExtra("type", "ebill")).setup().get();
        settle();
        assertEquals(V9MyOrderActivity.TAB_EBILL, orders.viewPager.getCurrentItem());
        // Read from the first laid-out child, which the h2000dp height leaves room for.
        String row = texts(orders.ebillListView.getChildAt(0));
        assertTrue(row, row.contains("EB5"));
    }
}
