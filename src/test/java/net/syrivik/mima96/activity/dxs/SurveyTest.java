/*
 * Drives the student-programme questionnaire under Robolectric against canned server replies. Each
 * test loads member 42 through V9BeginMainActivity.fetchUserInfo, registers the question list,
 * builds V9DxsSurveyActivity and advances the main looper so the chat's posted messages are in
 * place. The row helper finds a message by binding every adapter position into a fresh holder, so
 * it works whether or not the row is laid out. shownRow only looks at laid-out children, which is
 * what a tap on the 360 by 740 dp screen needs. The first test walks the flow through to the
 * course page; the second repeats the choice with taps.
 */
package net.syrivik.mima96.activity.dxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * E9: the student programme's questionnaire, asked as a chat: an answer must be chosen before going
 * on, the chosen option is sent, a text question that follows takes the typed answer, and the last
 * answer leads to the programme's courses.
 */
public class SurveyTest extends JobTest {

    /** The conversation's row that shows text, bound the way the list binds it. */
    static View row(RecyclerView list, String text) {
        // Each position gets a new holder of its own view type, so binding here never disturbs
        // rows the list has already laid out.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // Both sides are checked because a message may show in the right or the left view,
            // depending on whether it is the member's or the app's.
            if (text.equals(((TextView) row.itemView.findViewById(R.id.right_msg)).getText().toString())
                    || text.equals(((TextView) row.itemView.findViewById(R.id.left_msg)).getText().toString())) {
                return row.itemView;
            }
        }
        // A missing message fails the test with the text it looked for, so callers never get a
        // null back.
        throw new AssertionError("no row shows " + text);
    }

    /** The position of the conversation's message with content. */
    static int at(V9DxsSurveyActivity survey, String content) {
        // The index found in survey.messages is later passed to bindViewHolder as an adapter
        // position, so this relies on the adapter showing that list one message per row; the first
        // match wins when contents repeat.
        for (int i = 0; i < survey.messages.size(); i++) {
            if (content.equals(survey.messages.get(i).getContent())) {
                return i;
            }
        }
        throw new AssertionError("no message " + content);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theQuestionnaireSendsTheChosenAnswerAndThenOffersTheCourses() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // Two questions: id 5 of type 1 with options 11 and 12, then id 6 of type 3, whose only
        // option, 21, has no name and takes typed text.
        answer("api.survey.example/apiv3/app/wj/dxsxm/v9/question/list/42", "{\"code\":0,\"data\":{\"list\":[{\"id\":5,\"questionType\":\"1\","
                + "\"questionName\":\"Which year are you in?\",\"answerInfoList\":[],\"optionInfoList\":["
                + "{\"id\":11,\"questionId\":5,\"optionName\":\"First year\"},{\"id\":12,\"questionId\":5,\"optionName\":\"Final year\"}]},"
                + "{\"id\":6,\"questionType\":\"3\",\"questionName\":\"Where do you study?\",\"answerInfoList\":[],\"optionInfoList\":[{\"id\":21,\"questionId\":6}]}]}}");
        V9DxsSurveyActivity survey = Robolectric.buildActivity(V9DxsSurveyActivity.class).setup().get();
        settle();
        // Moves the looper clock five seconds ahead so messages the activity posts with a delay
        // are in the list before rows are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView chat = survey.findViewById(R.id.msg_recycler_view);
        row(chat, "Which year are you in?");
        // a row that showed an option, reused for the question, chooses nothing when tapped
        RecyclerView.ViewHolder reused = chat.getAdapter().createViewHolder(chat, 0);
        chat.getAdapter().bindViewHolder(reused, at(survey, "Final year"));
        chat.getAdapter().bindViewHolder(reused, at(survey, "Which year are you in?"));
        reused.itemView.performClick();

        // With nothing chosen, 继续 must stop at the toast and send no answer.
        row(chat, "继续").performClick();
        assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/wj/dxsxm/v9/answerQuestion").isEmpty());

        answer("api.survey.example/apiv3/app/wj/dxsxm/v9/answerQuestion", "{\"code\":0}");
        row(chat, "Final year").performClick();
        row(chat, "继续").performClick();
        settle();
        // The first answer sent carries question 5 and, as element 0 of answerOptionList, option
        // 12 with its name, not option 11.
        assertEquals("5", sent("/wj/dxsxm/v9/answerQuestion").get(0).form().get("questionId"));
        assertEquals("12", sent("/wj/dxsxm/v9/answerQuestion").get(0).form().get("answerOptionList[0].optionId"));
        assertEquals("Final year", sent("/wj/dxsxm/v9/answerQuestion").get(0).form().get("answerOptionList[0].optionContent"));

        // The text question that follows shows its input box and its 继续.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        row(chat, "Where do you study?");
        RecyclerView.ViewHolder input = chat.getAdapter().createViewHolder(chat, 0);
        // The second-to-last position is taken as the input row; binding it twice into the same
        // holder must not make the typed text heard twice.
        chat.getAdapter().bindViewHolder(input, chat.getAdapter().getItemCount() - 2);
        chat.getAdapter().bindViewHolder(input, chat.getAdapter().getItemCount() - 2); // bound again, as when scrolled back to
        assertEquals("Write your answer", String.valueOf(((EditText) input.itemView.findViewById(R.id.right_msg_edittext)).getHint()));
        // The editview.value log count is taken before typing, so exactly one new entry means the
        // answer was taken once.
        int heard = ShadowLog.getLogsForTag("editview.value").size();
        ((EditText) input.itemView.findViewById(R.id.right_msg_edittext)).setText("Fudan");
        assertEquals(heard + 1, ShadowLog.getLogsForTag("editview.value").size()); // the answer is taken once
        row(chat, "继续").performClick();
        settle();
        assertEquals("Fudan", sent("/wj/dxsxm/v9/answerQuestion").get(1).form().get("answerOptionList[0].optionContent"));
        assertEquals("已完成问卷", ShadowToast.getTextOfLatestToast());
        // the closing dialog says the survey is done, and its button says what it does
        TextView know = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.know);
        // texts is read from know's root view, so the check covers the dialog's message as well as
        // its button.
        String shown = texts(know.getRootView());
        assertTrue(shown, shown.contains("finished the survey"));
        assertEquals("Got it", know.getText().toString());
        know.performClick();
        assertEquals(V9DxsCourseActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
    }

    /** The conversation's laid-out row that shows text, as the phone shows it. */
    static View shownRow(RecyclerView list, String text) {
        // Walks only attached children, so a row that is not laid out at this screen size is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView right = row.findViewById(R.id.right_msg);
            TextView left = row.findViewById(R.id.left_msg);
            // A laid-out row may lack either message view, so each is null-checked before its text
            // is read.
            if ((right != null && text.equals(right.getText().toString())) || (left != null && text.equals(left.getText().toString()))) {
                return row;
            }
        }
        throw new AssertionError("no shown row shows " + text);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void onAPhoneTheQuestionsOptionsAreTappedInTheConversation() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("api.survey.example/apiv3/app/wj/dxsxm/v9/question/list/42", "{\"code\":0,\"data\":{\"list\":[{\"id\":5,\"questionType\":\"1\","
                + "\"questionName\":\"Which year are you in?\",\"answerInfoList\":[],\"optionInfoList\":["
                + "{\"id\":11,\"questionId\":5,\"optionName\":\"First year\"},{\"id\":12,\"questionId\":5,\"optionName\":\"Final year\"}]}]}}");
        answer("api.survey.example/apiv3/app/wj/dxsxm/v9/answerQuestion", "{\"code\":0}");
        V9DxsSurveyActivity survey = Robolectric.buildActivity(V9DxsSurveyActivity.class).setup().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView chat = survey.findViewById(R.id.msg_recycler_view);
        // an option of the member's shows none of the app's message views beside it
        assertFalse(shownRow(chat, "Final year").findViewById(R.id.left_msg).isShown());
        assertFalse(shownRow(chat, "Final year").findViewById(R.id.left_avatar).isShown());
        assertTrue(tap(shownRow(chat, "Final year")));
        assertTrue(tap(shownRow(chat, "继续")));
        settle();
        // Option 12's id in the first answer shows the tap chose Final year.
        assertEquals("12", sent("/wj/dxsxm/v9/answerQuestion").get(0).form().get("answerOptionList[0].optionId"));
    }
}
