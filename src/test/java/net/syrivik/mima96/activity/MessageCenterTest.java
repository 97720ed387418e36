/*
 * Tests the message center and its notices list in Robolectric, with canned answers for member 42.
 * The center loads channels and chats from the v10 index request and shows an unread dot for each
 * channel. Opening a channel sends its mark-read request and starts the notices or news screen.
 * "All read" sends one request and then loads the index again. The notice tests open
 * V9MessageCenterNotifyActivity with a channel id and title, and pull drives its pull-to-refresh
 * with touch events.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * B5: the message center lists its channels with their unread dots; opening one marks it read and
 * opens its notices or news; "all read" marks everything read and reloads.
 */
public class MessageCenterTest extends JobTest {

    /**
     * Two channels: channel 3 is a notify channel with 2 unread, and channel 4 is a news channel
     * with none. There are no chats.
     */
    static final String INDEX = "{\"code\":0,\"data\":{\"message_list\":["
            + "{\"id\":3,\"name\":\"Course notices\",\"content\":\"Class moved to Friday\",\"template\":\"notify\",\"num\":2,\"createdAt\":\"\"},"
            + "{\"id\":4,\"name\":\"News\",\"content\":\"New column\",\"template\":\"news\",\"num\":0,\"createdAt\":\"\"}],\"im_list\":[]}}";

    @Test
    public void theMessageCenterListsChannelsAndOpeningOneMarksItRead() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("api.example/apiv3/app/mc/message/v10/index/42", INDEX);
        answer("api.example/apiv3/app/a2i/mc/markAppAsRead/42/3", "{\"code\":0}");
        V9MessageCenterActivity center = Robolectric.buildActivity(V9MessageCenterActivity.class).setup().get();
        settle();
        ListView list = center.findViewById(R.id.message_lv);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Course notices\nClass moved to Friday"));
        assertTrue(shown, shown.contains("News"));
        // The dot shows for channel 3's 2 unread and is gone for channel 4's 0.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.icon).getVisibility());

        list.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Intent notices = shadowOf(center).getNextStartedActivity();
        assertEquals(V9MessageCenterNotifyActivity.class.getName(), notices.getComponent().getClassName());
        // The channel's id, 3, is passed on as the int extra id.
        assertEquals(3, notices.getIntExtra("id", 0));
        // Settling lets the mark-read request for channel 3 finish before the next channel is
        // opened.
        settle();
        list.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        Intent news = shadowOf(center).getNextStartedActivity();
        assertEquals(MessageCenterNewsActivity.class.getName(), news.getComponent().getClassName());
        settle();
        // a course item of the news opens the course detail of its record id
        answer("api.appservice.example/apiv3/app/a2i/mc/news_list/42/1/4", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":8,\"title\":\"Open day\",\"tableName\":\"activity\",\"recordId\":\"57\",\"createdAt\":\"\"}]}}");
        MessageCenterNewsActivity newsList = Robolectric.buildActivity(MessageCenterNewsActivity.class, news).setup().get();
        settle();
        ((ListView) newsList.findViewById(R.id.message_lv)).getChildAt(0).findViewById(R.id.linearLayout).performClick();
        // The news item's recordId, 57, must reach the course detail, which then asks for activity
        // detail 57 of member 42.
        Robolectric.buildActivity(ActivityDetailNewActivity.class, shadowOf(newsList).getNextStartedActivity()).setup();
        settle();
        assertEquals(1, sent("/a2i/activity/detail/get/42/57").size());
        assertEquals(1, sent("/a2i/mc/markAppAsRead/42/3").size());
        // By this point the index has been requested twice: the first load and one reload.
        assertEquals(2, sent("/mc/message/v10/index/42").size());

        answer("api.example/apiv3/app/a2i/mc/markAllMessageAsRead/42", "{\"code\":0}");
        center.findViewById(R.id.isRead).performClick();
        settle();
        assertEquals(1, sent("/a2i/mc/markAllMessageAsRead/42").size());
        // The all-read request is followed by a third index request.
        assertEquals(3, sent("/mc/message/v10/index/42").size());
    }


    /** A web notice's row offers its details (not an activity's) and opens its page. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aWebNoticesRowOffersItsDetailsAndOpensItsPage() throws Exception {
        member("{\"id\":42}");
        // The notice list address holds member 42, page 1 and channel 3, matching the id extra
        // below. Its single notice has type MZY and a url.
        answer("api.app.example/apiv3/app/a2i/mc/message_list/42/1/3", "{\"code\":0,\"data\":{\"list\":[{\"id\":7,\"title\":\"Daily words\","
                + "\"content\":\"Words for today\",\"type\":\"MZY\",\"url\":\"https://wx.example/mzy\",\"isRead\":true,\"createdAt\":\"\"}]}}");
        V9MessageCenterNotifyActivity notices = Robolectric.buildActivity(V9MessageCenterNotifyActivity.class,
                new Intent().putExtra("id", 3).putExtra("title", "Course notices")).setup().get();
        settle();
        ListView list = notices.findViewById(R.id.message_lv);
        View details = null;
        // The first child that holds a time view is a notice row, and its linearLayout is the
        // details link. The loop stops as soon as one is found.
        for (int i = 0; i < list.getChildCount() && details == null; i++) {
            if (list.getChildAt(i).findViewById(R.id.time) != null) {
                details = list.getChildAt(i).findViewById(R.id.linearLayout);
            }
        }
        assertEquals("View details\n", texts(details));
        String shown = texts(notices.getWindow().getDecorView());
        // The notice must not offer activity details anywhere in the window.
        assertTrue(shown, !shown.contains("Activity details"));
        assertTrue(tap(details));
        Intent page = shadowOf(notices).getNextStartedActivity();
        assertEquals(V9TravelWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The notice's url is passed on unchanged as the url extra.
        assertEquals("https://wx.example/mzy", page.getStringExtra("url"));
    }

    /** Pulls the list down from its top and lets go, as a finger does. */
    static void pull(ListView list) {
        // The touch starts 5 px below the list's top edge at its horizontal middle, in window
        // coordinates.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View root = list.getRootView();
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + 5;
        long now = SystemClock.uptimeMillis();
        // All events share one down time, and each carries its own event time.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px each, 20 ms apart, drag the finger 400 px down.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        }
        // The finger lifts at 250 ms, 400 px down, where the last move ended.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x, y + 400, 0));
        // Runs the main looper so that work posted by the gesture finishes before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull to refresh of the notices that fails ends, and the list can be pulled again. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFailedRefreshOfTheNoticesEnds() throws Exception {
        member("{\"id\":42}");
        String page = "api.app.example/apiv3/app/a2i/mc/message_list/42/1/3";
        answer(page, "{\"code\":0,\"data\":{\"list\":[{\"id\":7,\"title\":\"Daily words\",\"content\":\"Words for today\",\"type\":\"MZY\",\"isRead\":true,\"createdAt\":\"\"}]}}");
        V9MessageCenterNotifyActivity notices = Robolectric.buildActivity(V9MessageCenterNotifyActivity.class,
                new Intent().putExtra("id", 3).putExtra("title", "Course notices")).setup().get();
        settle();
        // Deletes the answer file for this address under data.
        new File(data, page + ".json").delete(); // the server fails from here on
        ListView list = notices.findViewById(R.id.message_lv);
        pull(list);
        settle();
        // There are two requests so far: the first load and the failed refresh.
        assertEquals(2, sent("/mc/message_list/42/1/3").size());
        // The refresh spinner must be hidden after the failure.
        assertEquals(View.GONE, list.findViewById(R.id.pull_to_refresh_progress).getVisibility());
        pull(list);
        settle();
        // A second pull sends a third request, so the list was left able to refresh again.
        assertEquals(3, sent("/mc/message_list/42/1/3").size());
    }

    /** A chat whose unread count is missing shows no badge, also on a row that showed another chat's. */
    @Test
    public void aChatWithoutAnUnreadCountShowsNoBadge() throws Exception {
        member("{\"id\":42}");
        // Chat 5 has 3 unread, while chat 6 has no num field at all.
        answer("api.example/apiv3/app/mc/message/v10/index/42", "{\"code\":0,\"data\":{\"message_list\":[],\"im_list\":["
                + "{\"id\":5,\"name\":\"Ann\",\"num\":3,\"createdAt\":\"\"},{\"id\":6,\"name\":\"Bo\",\"createdAt\":\"\"}]}}");
        V9MessageCenterActivity center = Robolectric.buildActivity(V9MessageCenterActivity.class).setup().get();
        settle();
        ListView chats = center.findViewById(R.id.im_lv);
        View row = chats.getAdapter().getView(0, null, chats);
        assertEquals(View.VISIBLE, row.findViewById(R.id.messge_number).getVisibility());
        // Row 0's view, with its badge showing, is reused for chat 6, whose badge must then be
        // hidden.
        row = chats.getAdapter().getView(1, row, chats);
        assertEquals(View.GONE, row.findViewById(R.id.messge_number).getVisibility());
    }
}
