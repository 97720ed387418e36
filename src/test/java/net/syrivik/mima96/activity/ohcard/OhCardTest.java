/*
 * Drives the card screen through Robolectric against canned server replies for member 42. open()
 * loads the member through the main screen's profile fetch, registers a card index reply built
 * from the caller's JSON fragment and the shared RULE, builds the screen and runs its delayed
 * posts. Each test then reads what is on screen. It uses either the visible texts of a view tree
 * or, through messages() and collect(), every row of the conversation list bound one by one. The
 * before-each hook makes every media player report a one-second length and no preparation delay.
 */
package net.syrivik.mima96.activity.ohcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * D3: the daily OH card: the teacher's introduction, the start of a draw with the teacher's first
 * guide and a picked card revealed, and a card already drawn today replayed from its record.
 */
public class OhCardTest extends JobTest {

    /**
     * JSON fragment spliced into the index reply's data object, holding the teacher's card, the
     * first guide and four per-step configs. The guide of step config 1 is the one the replay test
     * looks for, so reordering the array changes what that test expects.
     */
    static final String RULE = "\"ohCardRule\":{\"teacher_avatar\":\"\",\"teacher_name\":\"Teacher Ma\",\"teacher_intro\":\"Card reader for ten years\","
            + "\"description\":\"Draw one card a day\",\"guide\":\"Breathe in and think of a question\",\"guide_music\":\"\",\"experience_music\":\"\","
            + "\"ohCardRuleConfig\":[{\"guide\":\"g0\",\"feedback\":\"f0\",\"guide_music\":\"\",\"feedback_music\":\"\"},"
            + "{\"guide\":\"What do you see?\",\"feedback\":\"f1\",\"guide_music\":\"\",\"feedback_music\":\"\"},"
            + "{\"guide\":\"g2\",\"feedback\":\"f2\",\"guide_music\":\"\",\"feedback_music\":\"\"},{\"guide\":\"g3\",\"feedback\":\"f3\",\"guide_music\":\"\",\"feedback_music\":\"\"}]}";

    /** The players' sounds and music play as a device would play them. */
    @Before
    public void soundsPlay() {
        // Every data source, whatever it names, gets a duration of 1000 ms and a preparation delay
        // of 0, so a player prepares as soon as it is asked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Returns a screen that has finished loading. The profile is fetched and settled, and the
     * index reply registered, before setup() builds the card screen.
     */
    static OhCardActivity open(String data) throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        // The main screen is only created, not set up; fetchUserInfo(42) is called directly so the
        // profile reply registered above is loaded without starting that screen.
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // The data argument goes inside the data object as is, so it must be comma-joined
        // key/value pairs without outer braces.
        answer("api.sample-app.example/apiv3/app/cm/oh/v11/index/42", "{\"code\":0,\"data\":{" + data + "}}");
        OhCardActivity card = Robolectric.buildActivity(OhCardActivity.class).setup().get();
        settle();
        // Three seconds of looper time let work posted with a delay during start-up run before the
        // caller inspects the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return card;
    }

    /** The texts of every message in the conversation, the ones scrolled out of view too. */
    static String messages(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position instead of reading the list's
            // children, so rows outside the laid-out area are read too; four items give four
            // holders, made one after another.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            collect(row.itemView, out);
        }
        return out.toString();
    }

    /**
     * Depth-first walk that appends each visible TextView's text and a newline. Visibility is
     * tested on the view itself only, so the walk enters hidden groups, and a visible TextView
     * inside one is still collected.
     */
    static void collect(View view, StringBuilder out) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCardScreenIntroducesTheTeacherAndStartsADrawWithTheFirstGuide() throws Exception {
        // A new member who has not drawn today, with a single card in the deck, must get the
        // teacher's introduction and the start button.
        OhCardActivity card = open("\"ohCardList\":[{\"id\":1,\"title\":\"Bridge\",\"path\":\"/oh/1.png\"}]," + RULE + ",\"isNewOHUser\":true,\"isTake\":false");
        String shown = texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Teacher Ma"));
        assertTrue(shown, shown.contains("Card reader for ten years"));
        assertTrue(shown, shown.contains("Draw one card a day"));
        assertTrue(card.findViewById(R.id.startBtn).isShown());

        // Start moves to the first guide; one second of looper time lets the guide message reach
        // the conversation list.
        card.findViewById(R.id.startBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shown = texts(card.findViewById(R.id.msg_recycler_view));
        assertTrue(shown, shown.contains("Breathe in and think of a question"));
        assertTrue(card.findViewById(R.id.step2_ll).isShown());
        assertFalse(card.findViewById(R.id.startBtn).isShown());
        assertFalse(card.findViewById(R.id.startBtn3).isShown()); // no next step before a card is drawn

        // After the shuffle a picked card (raised, then tapped again) flies, flips and is revealed.
        card.findViewById(R.id.startBtn2).performClick();
        // Five seconds cover the shuffle, after which the shuffle view is gone and the selection
        // view's cards can be picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(card.findViewById(R.id.tarot_shuffle_view).isShown());
        // The picked card is the child at index 3 of the selection container, and tap() must
        // report each of the two taps as taken.
        View picked = ((TarotSelectionView) card.findViewById(R.id.tarot_selection_view)).container.getChildAt(3);
        assertTrue(tap(picked));
        assertTrue(tap(picked));
        // Three seconds let the card's movement and flip end before the front face is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(card.findViewById(R.id.card_photo_front).isShown());

        // The hint is compared through String.valueOf because getHint returns a CharSequence.
        assertEquals("Write your answer", String.valueOf(((android.widget.EditText) card.findViewById(R.id.input_text)).getHint()));
        card.findViewById(R.id.send).performClick(); // a blank answer is not sent
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardDrawnTodayIsReplayedWithMyAnswersAndNoNewDraw() throws Exception {
        // An empty deck and a today record holding all three answers: the conversation must be
        // rebuilt from the record instead of a draw being offered.
        OhCardActivity card = open("\"ohCardList\":[]," + RULE + ",\"isNewOHUser\":false,\"isTake\":true,"
                + "\"today\":{\"id\":5,\"cardId\":1,\"cardPath\":\"/oh/1.png\",\"cardTitle\":\"Bridge\",\"step1\":\"A river\",\"step2\":\"Calm\",\"step3\":\"Go on\"}");
        // messages() binds every row, so answers scrolled out of the list's view still count.
        String shown = messages(card.findViewById(R.id.msg_recycler_view));
        // This is the guide of step config 1 in RULE.
        assertTrue(shown, shown.contains("What do you see?"));
        assertTrue(shown, shown.contains("A river"));
        assertTrue(shown, shown.contains("Go on"));
        assertTrue(card.findViewById(R.id.card_photo_front).isShown());
        assertFalse(card.findViewById(R.id.startBtn).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCheckInSheetsSwitchSaysItKeepsTheCheckInPrivateAndWhetherItIsOn() throws Exception {
        OhCardActivity card = open("\"ohCardList\":[]," + RULE + ",\"isNewOHUser\":false,\"isTake\":true,"
                + "\"today\":{\"id\":5,\"cardId\":1,\"cardPath\":\"/oh/1.png\",\"cardTitle\":\"Bridge\",\"step1\":\"A river\",\"step2\":\"Calm\",\"step3\":\"Go on\"}");
        // The goal button opens the check-in sheet that holds the privacy switch.
        card.findViewById(R.id.goal_btn).performClick();
        android.widget.ToggleButton privacy = card.findViewById(R.id.privacy_switch_btn);
        assertTrue(privacy.isShown());
        assertEquals("Private check-in", privacy.getText().toString());
        // The switch's label reads the same in both states, so the resource id its button drawable
        // was created from is what tells on from off.
        assertEquals(R.drawable.switch1, shadowOf(privacy.getButtonDrawable()).getCreatedFromResId()); // On
        // One tap must flip the state: the label is unchanged and the drawable moves from switch1
        // to switch2.
        assertTrue(tap(privacy));
        assertEquals("Private check-in", privacy.getText().toString());
        assertEquals(R.drawable.switch2, shadowOf(privacy.getButtonDrawable()).getCreatedFromResId()); // Off
    }

    @Test
    public void aCardPageThatFailsToLoadStopsItsSpinnerAndSaysSo() throws Exception {
        // Only the member is set; no index reply is registered here, so the load the screen starts
        // does not succeed.
        member("{\"id\":42}");
        OhCardActivity card = Robolectric.buildActivity(OhCardActivity.class).setup().get();
        settle();
        // After the failed load the spinner must be hidden and the base_mesh_issue string shown as
        // the latest toast.
        assertFalse(card.findViewById(R.id.body_progressBar).isShown());
        assertEquals(card.getString(R.string.base_mesh_issue), ShadowToast.getTextOfLatestToast());
    }
}
