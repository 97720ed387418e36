/*
 * Robolectric tests for commenting on a news article, on the daily topic and on a reply screen.
 * Each test first signs in a member through member, which feeds a profile to fetchUserInfo. It
 * then gives the backend replies with answer, before the step that fetches them, and builds the
 * activity. settle follows each step that waits on the network or the main looper. Assertions read
 * the screen through texts and findViewById, and read the posted forms through sent. keyboardUp
 * and holdsALine check that the comment field keeps a usable height while the keyboard takes half
 * the window.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

/**
 * D6: a news article opened from a push, its comments, and a new comment put on top; a guest is
 * sent to log in instead. The daily topic takes comments the same way.
 */
public class NewsTest extends JobTest {

    /**
     * Signs in a member whose profile carries the given id. The profile address is always asked
     * for with 42, but the body puts id into the user, so member(-1) yields a profile with id -1,
     * which the guest test below expects the comment screens to treat as not logged in. The main
     * activity is only created, not set up, just to run fetchUserInfo, and settle lets that fetch
     * finish.
     */
    static void member(int id) throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":" + id + ",\"coverPath\":\"/me.png\"}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
    }

    /** The soft keyboard opens as the comment screens measure it: the window's visible frame ends half way down. */
    public static void keyboardUp(View inWindow) {
        // Works on the root view so the whole window is laid out again; for a root 1480 pixels
        // tall the display becomes 740, and integer division drops the half pixel of an odd
        // height.
        View root = inWindow.getRootView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() / 2);
        root.requestLayout();
        // Idling the main looper runs the layout pass queued by requestLayout, so callers see the
        // new sizes as soon as this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a field is tall enough to show a line of text inside its padding. */
    public static boolean holdsALine(EditText field) {
        // For example, 12 pixels of top padding, 12 of bottom and a 40-pixel line need a field at
        // least 64 pixels tall; a field squeezed below that by the keyboard fails.
        return field.getHeight() >= field.getPaddingTop() + field.getLineHeight() + field.getPaddingBottom();
    }

    @Test
    public void aNewsArticleShowsWithItsCommentsAndANewCommentGoesOnTop() throws Exception {
        member(42);
        // The article's hits of 305 is the number the read-count label must show, and its HTML
        // content becomes the body text.
        answer("api.sample-app.example/apiv3/app/a2i/cm/news/get/11", "{\"code\":0,\"data\":{\"item\":{\"id\":11,\"title\":\"Nine-year cycles\",\"hits\":305,"
                + "\"createtime\":\"2026-12-01\",\"photo\":\"\",\"content\":\"<p><strong>Year 9</strong> closes a cycle</p>\"}}}");
        // The article's comment list holds one comment, Ann's, which must appear on screen next to
        // the article.
        answer("api.sample-app.example/apiv3/app/a2i/msg/list/42/8/11/1", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":3,\"userName\":\"Ann\",\"createdAt\":\"2026-12-02\",\"content\":\"Helpful\",\"zanList\":[],\"replyList\":[]}]}}");
        // The article id comes in the id extra, as when the article is opened from a push.
        InformationDetail2Activity news = Robolectric.buildActivity(InformationDetail2Activity.class,
                new Intent().putExtra("id", 11)).setup().get();
        settle();
        String shown = texts(news.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Nine-year cycles"));
        // The hits value 305 from the answer appears inside the read-count label.
        assertTrue(shown, shown.contains("阅读: 305"));
        assertTrue(shown, shown.contains("Helpful"));

        // The addComment answer is given only after the first load, and its item is the row the
        // list must put first.
        answer("api.sample-app.example/apiv3/app/a2i/msg/addComment", "{\"code\":0,\"data\":{\"item\":{\"id\":4,\"userName\":\"Lin\",\"createdAt\":\"2026-12-15\","
                + "\"content\":\"Thanks\",\"zanList\":[],\"replyList\":[]}}}");
        // A click on the message button opens the comment field before any text is typed.
        news.findViewById(R.id.message).performClick();
        ((EditText) news.findViewById(R.id.message_et)).setText("  Thanks ");
        news.findViewById(R.id.send_comment).performClick();
        settle();
        // The spaces around Thanks are dropped before the form is posted, so content is exactly
        // Thanks.
        assertEquals("Thanks", sent("/a2i/msg/addComment").get(0).form().get("content"));
        assertEquals("11", sent("/a2i/msg/addComment").get(0).form().get("item_id"));
        // News comments carry product 8; the daily topic test below expects 5 in the same form
        // field.
        assertEquals("8", sent("/a2i/msg/addComment").get(0).form().get("product"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        android.widget.ListView list = news.findViewById(R.id.listView);
        // Child 0 is the top row: the new comment sits above Ann's earlier one rather than after
        // it.
        assertTrue(texts(list.getChildAt(0)).contains("Thanks"));
        // A sent comment clears the field, so the next one starts empty.
        assertEquals("", ((EditText) news.findViewById(R.id.message_et)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCommentFieldOpensOnATapOnCommentAndClosesOnceSent() throws Exception {
        member(42);
        answer("api.sample-app.example/apiv3/app/a2i/cm/news/get/11", "{\"code\":0,\"data\":{\"item\":{\"id\":11,\"title\":\"Nine-year cycles\",\"content\":\"<p>Year 9</p>\"}}}");
        answer("api.sample-app.example/apiv3/app/a2i/msg/addComment", "{\"code\":0,\"data\":{\"item\":{\"id\":4,\"userName\":\"Lin\",\"content\":\"Thanks\",\"zanList\":[],\"replyList\":[]}}}");
        InformationDetail2Activity news = Robolectric.buildActivity(InformationDetail2Activity.class,
                new Intent().putExtra("id", 11)).setup().get();
        settle();
        // Before any tap, the field and its Send button are both hidden; a tap on the message
        // button is what opens them.
        assertFalse(news.findViewById(R.id.message_et).isShown());
        assertFalse(news.findViewById(R.id.send_comment).isShown());
        assertTrue(tap(news.findViewById(R.id.message)));
        assertTrue(tap(news.findViewById(R.id.message_et)));
        ((EditText) news.findViewById(R.id.message_et)).setText("Thanks");
        assertTrue(tap(news.findViewById(R.id.send_comment)));
        settle();
        assertEquals("Thanks", sent("/a2i/msg/addComment").get(0).form().get("content"));
        // Once the comment is sent, the field closes again.
        assertFalse(news.findViewById(R.id.message_et).isShown());
    }

    @Test
    public void aGuestCannotCommentOnNews() throws Exception {
        // A profile id of -1 makes this member a guest; no news answer is given, because only the
        // comment bar is used.
        member(-1);
        InformationDetail2Activity news = Robolectric.buildActivity(InformationDetail2Activity.class,
                new Intent().putExtra("id", 11)).setup().get();
        settle();
        ((EditText) news.findViewById(R.id.message_et)).setText("Hello");
        // With no login, the click only warns and opens the login screen, and nothing is posted to
        // addComment.
        news.findViewById(R.id.send_comment).performClick();
        assertEquals(news.getString(R.string.activity_login_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginByWxActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sent("/a2i/msg/addComment").isEmpty());
    }

    @Test
    public void theDailyTopicShowsAndTakesAComment() throws Exception {
        member(42);
        answer("api.topic-app.example/apiv3/app/a2i/cm/topic/get/21", "{\"code\":0,\"data\":{\"item\":{\"id\":21,\"title\":\"What does 7 ask of you?\","
                + "\"content\":\"<p>Share your view</p>\",\"photo\":\"\"}}}");
        answer("api.topic-app.example/apiv3/app/a2i/msg/addComment", "{\"code\":0,\"data\":{\"item\":{\"id\":6,\"userName\":\"Lin\","
                + "\"createdAt\":\"2026-12-15\",\"content\":\"Patience\",\"zanList\":[],\"replyList\":[]}}}");
        // The daily topic screen takes its id from the item_id extra rather than id, and the text
        // below is typed without first tapping a message button.
        EveryDayTopicDetail topic = Robolectric.buildActivity(EveryDayTopicDetail.class, new Intent().putExtra("item_id", 21)).setup().get();
        settle();
        assertEquals("What does 7 ask of you?", ((android.widget.TextView) topic.findViewById(R.id.codeTxtAppTitle)).getText().toString());

        ((EditText) topic.findViewById(R.id.tetv_edit)).setText("Patience");
        topic.findViewById(R.id.send_comment).performClick();
        settle();
        assertEquals("21", sent("/a2i/msg/addComment").get(0).form().get("item_id"));
        // Product 5 marks the daily topic in the same addComment form that news fills with 8.
        assertEquals("5", sent("/a2i/msg/addComment").get(0).form().get("product"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) topic.findViewById(R.id.tetv_edit)).getText().toString());
    }

    /** A reply screen offers Delete and Cancel only after a tap on the member's own reply, in place of the comment bar. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void onlyATapOnTheMembersOwnReplyOffersDelete() throws Exception {
        member(42);
        // Message 5 has two replies: 71, written by user 7, and 72, by user 42, the signed-in
        // member, so only the second row is the member's own.
        answer("api.service.example/apiv3/app/a2i/msg/get/42/5", "{\"code\":0,\"data\":{\"item\":{\"id\":5,\"createdUserId\":7,\"content\":\"Seven\","
                + "\"zanList\":[],\"replyList\":[{\"id\":71,\"createdUserId\":7,\"userName\":\"Ann\",\"content\":\"Nice\"},"
                + "{\"id\":72,\"createdUserId\":42,\"userName\":\"Lin\",\"content\":\"Thanks\"}]}}}");
        EveryDayTopicMsgDetails replies = Robolectric.buildActivity(EveryDayTopicMsgDetails.class, new Intent().putExtra("item_id", 5)).setup().get();
        settle();
        android.view.View delete = replies.findViewById(R.id.delete_tv);
        android.widget.ListView list = replies.findViewById(R.id.listView);
        assertTrue(replies.findViewById(R.id.tetv_edit).isShown());
        assertFalse(delete.isShown() || replies.findViewById(R.id.cancel_tv).isShown());
        // With the keyboard up, the reply field must still hold a line next to Send.
        keyboardUp(list);
        assertTrue(holdsALine(replies.findViewById(R.id.tetv_edit))); // typing, the field keeps its height beside Send

        assertTrue(tap(list.getChildAt(0))); // Ann's reply
        settle(); // a list runs its item click after the pressed state
        assertFalse(delete.isShown());
        assertTrue(tap(list.getChildAt(1))); // the member's own
        settle();
        // A tap on the member's own reply swaps the comment bar for Delete and Cancel, so the
        // field is hidden.
        assertFalse(replies.findViewById(R.id.tetv_edit).isShown());
        assertTrue(tap(replies.findViewById(R.id.cancel_tv)));
        // Cancel brings the comment bar back and hides Delete; a second tap on the member's own
        // reply offers it again.
        assertFalse(delete.isShown());
        assertTrue(tap(list.getChildAt(1)));
        settle();
        // Only that Delete can be tapped is checked; no delete request is asserted.
        assertTrue(tap(delete));
    }

    /** The comment fields of the news article and of the daily topic say what goes in them. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCommentFieldsAskForAComment() throws Exception {
        member(42);
        answer("api.sample-app.example/apiv3/app/a2i/cm/news/get/11", "{\"code\":0,\"data\":{\"item\":{\"id\":11,\"title\":\"Nine-year cycles\",\"content\":\"<p>Year 9</p>\"}}}");
        InformationDetail2Activity news = Robolectric.buildActivity(InformationDetail2Activity.class,
                new Intent().putExtra("id", 11)).setup().get();
        settle();
        assertTrue(tap(news.findViewById(R.id.message)));
        assertTrue(tap(news.findViewById(R.id.message_et)));
        // The hint is the text the field shows while it is empty.
        assertEquals("Write a comment", String.valueOf(((EditText) news.findViewById(R.id.message_et)).getHint()));

        answer("api.topic-app.example/apiv3/app/a2i/cm/topic/get/21", "{\"code\":0,\"data\":{\"item\":{\"id\":21,\"title\":\"What does 7 ask of you?\",\"content\":\"<p>Share</p>\",\"photo\":\"\"}}}");
        EveryDayTopicDetail topic = Robolectric.buildActivity(EveryDayTopicDetail.class, new Intent().putExtra("item_id", 21)).setup().get();
        settle();
        assertFalse(topic.findViewById(R.id.send_comment).isShown()); // Send comes with the keyboard
        assertTrue(tap(topic.findViewById(R.id.tetv_edit)));
        assertEquals("Write a comment", String.valueOf(((EditText) topic.findViewById(R.id.tetv_edit)).getHint()));
        // Send shows only once the keyboard has taken half the window, as the next line checks.
        keyboardUp(topic.findViewById(R.id.tetv_edit));
        assertTrue(topic.findViewById(R.id.send_comment).isShown());
        assertTrue(holdsALine(topic.findViewById(R.id.tetv_edit))); // typing, the field keeps its height beside Send
    }

    /** After one comment on a news article, a second one is sent as well. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSecondCommentOnANewsArticleIsSentToo() throws Exception {
        member(42);
        answer("api.sample-app.example/apiv3/app/a2i/cm/news/get/11", "{\"code\":0,\"data\":{\"item\":{\"id\":11,\"title\":\"Nine-year cycles\",\"content\":\"<p>Year 9</p>\"}}}");
        answer("api.sample-app.example/apiv3/app/a2i/msg/addComment", "{\"code\":0,\"data\":{\"item\":{\"id\":4,\"userName\":\"Lin\",\"content\":\"Thanks\",\"zanList\":[],\"replyList\":[]}}}");
        InformationDetail2Activity news = Robolectric.buildActivity(InformationDetail2Activity.class,
                new Intent().putExtra("id", 11)).setup().get();
        settle();
        assertTrue(tap(news.findViewById(R.id.message)));
        ((EditText) news.findViewById(R.id.message_et)).setText("Thanks");
        assertTrue(tap(news.findViewById(R.id.send_comment)));
        settle();

        // A new answer for the same address serves the second send; sent keeps the posts in order,
        // so index 1 is the second comment.
        answer("api.sample-app.example/apiv3/app/a2i/msg/addComment", "{\"code\":0,\"data\":{\"item\":{\"id\":5,\"userName\":\"Lin\",\"content\":\"See you Friday\",\"zanList\":[],\"replyList\":[]}}}");
        assertTrue(tap(news.findViewById(R.id.message)));
        ((EditText) news.findViewById(R.id.message_et)).setText("See you Friday");
        assertTrue(tap(news.findViewById(R.id.send_comment)));
        settle();
        // Both posts reach addComment, so the first send must leave the bar ready to open again.
        assertEquals(2, sent("/a2i/msg/addComment").size());
        assertEquals("See you Friday", sent("/a2i/msg/addComment").get(1).form().get("content"));
    }

    /** A reply screen whose message cannot be had says so, and a reply typed there is not sent. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aReplyScreenWhoseMessageIsGoneSaysSoAndSendsNoReply() throws Exception {
        member(42);
        // A code of 1 with a message is a failed answer, and the screen shows that message as a
        // toast.
        answer("api.service.example/apiv3/app/a2i/msg/get/42/5", "{\"code\":1,\"message\":\"This comment was removed\"}");
        EveryDayTopicMsgDetails replies = Robolectric.buildActivity(EveryDayTopicMsgDetails.class, new Intent().putExtra("item_id", 5)).setup().get();
        settle();
        assertEquals("This comment was removed", ShadowToast.getTextOfLatestToast());
        assertTrue(tap(replies.findViewById(R.id.tetv_edit)));
        ((EditText) replies.findViewById(R.id.tetv_edit)).setText("Nice");
        // The keyboard is raised before Send is tapped, as it would be for a member who is typing.
        keyboardUp(replies.findViewById(R.id.tetv_edit));
        assertTrue(tap(replies.findViewById(R.id.send_comment)));
        settle();
        // With no message loaded there is nothing to reply to, and no addReply post is made.
        assertTrue(sent("/a2i/msg/addReply").isEmpty());
    }
}
