/*
 * Robolectric tests of the AI chat tab inside MainActivityV9. Each test first lays down canned
 * server bodies with answer and opens the tab through aiTab, as a member or as a guest. It then
 * drives the input field, the send button or the menu. Finally it checks the requests read back
 * with sent, the ChatFragment's msgList and adapter, and which views are visible. settle runs
 * between the steps that reach the server.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.StartTest;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * B10: the AI tab. A member's prompt goes out with the conversation, the answer streams in (server-sent
 * events) and joins into one reply; a guest is sent to log in; a blank prompt is refused; the stored
 * history shows and can be cleared.
 */
@Config(shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
public class ChatFragmentTest extends JobTest {

    // Stubs the member-info call with the given user JSON, then signs in through a
    // V9BeginMainActivity that is only built, not started: as a guest for null, otherwise by
    // fetching member 42.
    static MainActivityV9 aiTab(String user) throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":" + user + "}}");
        V9BeginMainActivity begin = Robolectric.buildActivity(V9BeginMainActivity.class).get();
        if (user == null) {
            begin.loginAsGuest();
        } else {
            begin.fetchUserInfo(42);
        }
        settle();
        // The locale preferences are committed before MainActivityV9 is built, so they are in
        // place during its setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("name", "zh-Hans").putString("value", "0").commit();
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class).setup().get();
        settle();
        // Drains every activity started so far, so a later getNextStartedActivity sees only what
        // the test itself causes.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        ((MyFragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        settle();
        return main;
    }

    // Builds one server-sent-events body: each answer becomes a data line carrying conversationId
    // c7, followed by a blank line, so stream("a", "[DONE]") gives two events.
    static String stream(String... answers) {
        StringBuilder events = new StringBuilder();
        for (String answer : answers) {
            events.append("data: {\"conversationId\":\"c7\",\"messageId\":\"m1\",\"answer\":\"").append(answer).append("\"}\n\n");
        }
        return events.toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aBlankPromptIsRefusedAndAMembersPromptStreamsBackAsOneReplyThatTheNextContinues() throws Exception {
        // An empty history, so the chat opens with no rows.
        answer("api.service.example/ai/api/v1/messages", "{\"code\":0,\"data\":{\"list\":[]}}");
        answer("api.service.example/ai/api/v1/chat/stream", stream("Six is ", "care.", "[DONE]"));
        MainActivityV9 main = aiTab("{\"id\":42,\"username\":\"lin\"}");
        assertEquals(main.getString(R.string.chat_send_tip), String.valueOf(((EditText) main.findViewById(R.id.input_text)).getHint()));
        ((EditText) main.findViewById(R.id.input_text)).setText("   ");
        // Three spaces count as blank: the send shows the same tip as the hint, and no stream
        // request goes out.
        main.findViewById(R.id.send).performClick();
        assertEquals(main.getString(R.string.chat_send_tip), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("/chat/stream").isEmpty());

        ((EditText) main.findViewById(R.id.input_text)).setText("What is 6?");
        main.findViewById(R.id.send).performClick();
        settle();

        assertEquals("lin", sent("/ai/api/v1/chat/stream").get(0).queryParams().get("username"));
        assertEquals("What is 6?", sent("/ai/api/v1/chat/stream").get(0).queryParams().get("prompt"));
        // The first prompt has no conversation yet, so its conversationId is empty.
        assertEquals("", sent("/ai/api/v1/chat/stream").get(0).queryParams().get("conversationId"));
        // The chat list's rows: the prompt, then one joined reply.
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatFragment).findFirst().get();
        assertEquals(2, chat.chatAdapter.getItemCount());
        assertEquals("What is 6?", chat.msgList.get(0).getContent());
        // The "Six is " and "care." chunks are joined into one message, with the fixed note after
        // a blank line; the [DONE] event adds no text.
        assertEquals("Six is care.\n\nAI生成仅供参考", chat.msgList.get(1).getContent());
        // Once the chat has rows, step1_ll is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.step1_ll).getVisibility());

        ((EditText) main.findViewById(R.id.input_text)).setText("And 7?");
        main.findViewById(R.id.send).performClick();
        settle();
        // The second prompt continues the conversation with the c7 that the first stream reported.
        assertEquals("c7", sent("/ai/api/v1/chat/stream").get(1).queryParams().get("conversationId"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aMemberWhoseUsernameHasAPlusIsAskedForUnderThatName() throws Exception {
        answer("api.service.example/ai/api/v1/messages", "{\"code\":0,\"data\":{\"list\":[]}}");
        answer("api.service.example/ai/api/v1/chat/stream", stream("Six is care.", "[DONE]"));
        MainActivityV9 main = aiTab("{\"id\":42,\"username\":\"lin+wu@mail.example\"}");
        // A plus is easily read as a space in a query string, so both the history request and the
        // stream request must keep the name exactly as written.
        assertEquals("lin+wu@mail.example", sent("/ai/api/v1/messages").get(0).queryParams().get("username"));
        ((EditText) main.findViewById(R.id.input_text)).setText("What is 6?");
        main.findViewById(R.id.send).performClick();
        settle();
        assertEquals("lin+wu@mail.example", sent("/ai/api/v1/chat/stream").get(0).queryParams().get("username"));
    }

    @Test
    public void aGuestIsSentToLogIn() throws Exception {
        MainActivityV9 guest = aiTab(null);
        ((EditText) guest.findViewById(R.id.input_text)).setText("Hello");
        guest.findViewById(R.id.send).performClick();
        // A guest's send opens the login screen instead of sending any stream request.
        assertEquals("net.syrivik.mima96.activity.login.V9LoginByWxActivity",
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sent("/chat/stream").isEmpty());
        // the back button returns to the Home tab
        guest.findViewById(R.id.back_btn).performClick();
        // The back button brings the host back to tab 0.
        assertEquals(0, ((MyFragmentTabHost) guest.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    /** The menu's New chat, Clear and Privacy show with their words and a tap on Clear reaches it (at 360x740). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aMembersHistoryShowsOnOpeningAndClearingItEmptiesTheChat() throws Exception {
        // Two stored messages, one from USER and one from AI, form the history shown on opening.
        answer("api.service.example/ai/api/v1/messages", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":1,\"sender\":\"USER\",\"content\":\"Hi\"},{\"id\":2,\"sender\":\"AI\",\"content\":\"Hello, Lin\"}]}}");
        answer("api.service.example/ai/api/v1/deleteAllMessages", "{\"code\":0}");
        MainActivityV9 main = aiTab("{\"id\":42,\"username\":\"lin\"}");
        assertEquals("lin", sent("/ai/api/v1/messages").get(0).queryParams().get("username"));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatFragment).findFirst().get();
        assertEquals(2, chat.chatAdapter.getItemCount());
        assertEquals("Hello, Lin", chat.msgList.get(1).getContent());
        // The reply is also drawn as text in the recycler, not only kept in msgList.
        assertTrue(texts(main.findViewById(R.id.msg_recycler_view)).contains("Hello, Lin"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.step2_ll).getVisibility());

        assertFalse(main.findViewById(R.id.body_progressBar).isShown()); // nothing drives it: no spinner that never stops
        assertEquals("More\n", texts((View) main.findViewById(R.id.more_btn).getParent())); // the bare button that opens the menu
        assertTrue(tap(main.findViewById(R.id.more_btn)));
        // Tapping More opens the menu with its three entries in this order.
        assertEquals("New chat\nClear chat\nPrivacy\n", texts(chat.getMenuView(chat)));
        assertTrue(tap(chat.getMenuView(chat).findViewById(R.id.chat_clear_tv)));
        settle();
        // Clear uses the DELETE method; afterwards the list is empty and step1_ll shows again.
        assertEquals("DELETE", sent("/ai/api/v1/deleteAllMessages").get(0).method);
        assertEquals(0, chat.chatAdapter.getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.step1_ll).getVisibility());
    }

    /** Each answer that suggests courses keeps its own courses. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eachAnswerKeepsTheCoursesItSuggested() throws Exception {
        // Two AI messages whose content is JSON: each names one course in bizData and carries the
        // intro "Try " plus that title, and list.length() + 1 gives them ids 1 and 2.
        org.json.JSONArray list = new org.json.JSONArray();
        for (String title : new String[] {"Numerology basics", "Tarot weekend"}) {
            String content = new org.json.JSONObject().put("bizIntro", "Try " + title).put("bizType", "ActSimpBizData")
                    .put("bizData", new org.json.JSONArray().put(new org.json.JSONObject().put("id", list.length() + 1).put("title", title).put("startdate", "2027-01-09"))).toString();
            list.put(new org.json.JSONObject().put("id", list.length() + 1).put("sender", "AI").put("dataFormat", "JSON").put("content", content));
        }
        answer("api.service.example/ai/api/v1/messages", "{\"code\":0,\"data\":{\"list\":" + list + "}}");
        MainActivityV9 main = aiTab("{\"id\":42,\"username\":\"lin\"}");
        androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.msg_recycler_view);
        for (int i = 0; i < 2; i++) {
            // The intro text of row i must match the first course in row i's own course list, so
            // the check fails if rows share one list or swap lists.
            androidx.recyclerview.widget.RecyclerView courses = rows.getChildAt(i).findViewById(R.id.course_recycler_view);
            assertEquals("Try " + ((app.adapter5.CourseAdapter) courses.getAdapter()).courses.get(0).getTitle(),
                    ((android.widget.TextView) rows.getChildAt(i).findViewById(R.id.left_msg)).getText().toString());
        }
    }
}
