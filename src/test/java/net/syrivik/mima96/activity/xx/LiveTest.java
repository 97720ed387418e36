/*
 * Drives the live-class list and the Xiaoe page through Robolectric against canned backend
 * replies, then checks the requests sent, the toasts shown and the activities started. member and
 * lives are the shared setup: member loads a signed-in user, and lives does that and then opens
 * the list over a one-class reply. Each test queues a reply before the action that sends its
 * request and calls settle before reading what was sent. The last test takes a Xiaoe page through
 * its whole lifecycle to see what it sends on leaving.
 */
package net.syrivik.mima96.activity.xx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * E12: the live classes list, whose classes open in the Xiaoe shop after a sign-on for the member.
 * E13: the Xiaoe course page with its title, and the study record a student-programme course syncs
 * when it is left.
 */
public class LiveTest extends JobTest {

    /**
     * The reply always answers the getFull/42 address whatever id is given; id only sets the user
     * id in the body, so member(-1) yields the user the guest test below relies on.
     */
    static void member(int id) throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":" + id + "}}}");
        // Only get() is called, so the activity goes through no lifecycle; fetchUserInfo is called
        // on it directly just to load the member.
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
    }

    static V10XxLiveListActivity lives(int member) throws Exception {
        member(member);
        answer("api.service.example/apiv3/app/lc/live/v10/list", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":3,\"title\":\"Live: reading a chart\",\"startdate\":\"2099-03-08 19:00:00\",\"linkUrl\":\"https://shop.xiaoe.example/live/3\"}]}}");
        // setup() runs create, start and resume, which is when the list asks for its first page.
        V10XxLiveListActivity list = Robolectric.buildActivity(V10XxLiveListActivity.class).setup().get();
        settle();
        return list;
    }

    @Test
    public void aLiveClassOpensInTheShopWithTheMembersSignOn() throws Exception {
        V10XxLiveListActivity list = lives(42);
        // The first request asks for page 1 and carries the id that member() loaded.
        assertEquals("1", sent("/lc/live/v10/list").get(0).queryParams().get("currentPage"));
        assertEquals("42", sent("/lc/live/v10/list").get(0).queryParams().get("userId"));
        GridView grid = list.findViewById(R.id.listView);
        // The row's texts are also the assertion message, so a failure shows what the row held.
        assertTrue(texts(grid.getChildAt(0)), texts(grid.getChildAt(0)).contains("Live: reading a chart"));

        // The sign-on reply has to be queued before the click, because the click sends the
        // request.
        answer("api.appserver.example/apiv2/xiaoe/sdk/xe.sdk.account.login", "{\"code\":0,\"data\":{\"token_key\":\"xe_key\",\"token_value\":\"xe_value\"}}");
        grid.getChildAt(0).findViewById(R.id.toDetail).performClick();
        settle();
        assertEquals("42", sent("/xiaoe/sdk/xe.sdk.account.login").get(0).form().get("user_id"));
        // The started intent carries the class's linkUrl as url and the token_value from the
        // sign-on reply.
        Intent shop = shadowOf(list).getNextStartedActivity();
        assertEquals(V9XiaoeWebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("https://shop.xiaoe.example/live/3", shop.getStringExtra("url"));
        assertEquals("xe_value", shop.getStringExtra("token_value"));

        // The title is not asserted as an extra, but the page built from this intent shows it, so
        // the list must pass the class title along.
        V9XiaoeWebViewActivity page = Robolectric.buildActivity(V9XiaoeWebViewActivity.class, shop).setup().get();
        assertEquals("Live: reading a chart", ((TextView) page.findViewById(R.id.empty_layout_title)).getText().toString());
    }

    /** A refused next page is asked for again on the next scroll, not skipped. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRefusedNextPageIsAskedForAgain() throws Exception {
        member(42);
        StringBuilder lives = new StringBuilder();
        // Ten classes fill the first reply; the assertions below show the list still asks for a
        // further page after it.
        for (int i = 1; i <= 10; i++) {
            lives.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"Live ").append(i).append("\",\"startdate\":\"2099-03-08 19:00:00\"}");
        }
        answer("api.service.example/apiv3/app/lc/live/v10/list", "{\"code\":0,\"data\":{\"list\":[" + lives + "]}}");
        V10XxLiveListActivity list = Robolectric.buildActivity(V10XxLiveListActivity.class).setup().get();
        settle();
        // From here every list request is refused with code 500, so the first page stays the only
        // one loaded.
        answer("api.service.example/apiv3/app/lc/live/v10/list", "{\"code\":500,\"message\":\"busy\"}");
        for (int scroll = 0; scroll < 2; scroll++) {
            // Going to the top first makes each pass a fresh scroll down to the bottom; 100000 is
            // far past the content and is clamped to the end.
            list.scrollView.scrollTo(0, 0);
            list.scrollView.scrollTo(0, 100000);
            settle();
        }
        // One request for the first page and one for each scroll; had the refused page been
        // counted as loaded, the third would ask for page 3.
        assertEquals(3, sent("/lc/live/v10/list").size());
        assertEquals("2", sent("/lc/live/v10/list").get(2).queryParams().get("currentPage"));
    }

    @Test
    public void aRefusedSignOnIsSaidAndAGuestIsAskedToLogIn() throws Exception {
        V10XxLiveListActivity list = lives(42);
        // The refusal's text is in msg, and the toast below shows exactly that text.
        answer("api.appserver.example/apiv2/xiaoe/sdk/xe.sdk.account.login", "{\"code\":500,\"msg\":\"shop account locked\"}");
        ((GridView) list.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.toDetail).performClick();
        settle();
        assertEquals("shop account locked", ShadowToast.getTextOfLatestToast());
        // Null means the list started no activity after the refused sign-on.
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        V10XxLiveListActivity guest = lives(-1);
        ((GridView) guest.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.toDetail).performClick();
        // A guest's click starts the login activity named here instead of signing on to the shop.
        assertEquals("net.syrivik.mima96.activity.login.V9LoginByWxActivity",
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // Only the member's click sent a sign-on; the guest's click sent none.
        assertEquals(1, sent("/xiaoe/sdk/xe.sdk.account.login").size());
    }

    @Test
    public void leavingAStudentProgrammeCourseSyncsItsStudyRecord() throws Exception {
        member(42);
        // The intent is built by hand with the extras the list passes, plus type dxs and
        // activityId 77, which the sync below reports.
        Intent course = new Intent().putExtra("url", "https://shop.xiaoe.example/course/9").putExtra("title", "Course 9")
                .putExtra("token_key", "k").putExtra("token_value", "v").putExtra("type", "dxs").putExtra("activityId", 77);
        // The page is paused, stopped and destroyed in turn, and the sync is sent on this way out.
        Robolectric.buildActivity(V9XiaoeWebViewActivity.class, course).setup().pause().stop().destroy();
        settle();
        // The activityId extra is sent as dxsActivityId, and userId comes from the member loaded
        // above.
        assertEquals("77", sent("/dxs/userCenter/syncLearningRecord").get(0).queryParams().get("dxsActivityId"));
        assertEquals("42", sent("/dxs/userCenter/syncLearningRecord").get(0).queryParams().get("userId"));
    }
}
