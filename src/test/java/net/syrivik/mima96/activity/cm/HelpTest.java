/*
 * Checks the help and feedback screens under Robolectric: the help center's index, question detail
 * and hotline; the feedback form's checks, photos and categories; and the list of a member's own
 * feedback. Each test begins with member(), which signs in id 42 before any screen is built.
 * Backend replies are answered ahead of each screen, and settle waits for the requests they serve.
 * Assertions read views, started Intents, toasts and the requests recorded by sent. luminance and
 * background support a contrast check on the feedback category labels.
 */
package net.syrivik.mima96.activity.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J1: the help center (categories, hot questions with their view count, the hotline). J2: feedback with
 * its checks before sending, and my feedback with its replies.
 */
public class HelpTest extends JobTest {

    /**
     * Answers the full-profile path with a user whose id is 42, then calls fetchUserInfo on a
     * V9BeginMainActivity that is only created, never taken through setup. settle lets that reply
     * be handled before the caller builds its own screen.
     */
    static void member() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theHelpCenterListsCategoriesAndHotQuestionsAndOpensThem() throws Exception {
        member();
        // The index reply holds one common category (id 5, "Reports") and one hot question (id
        // 31). The assertions below track those two ids.
        answer("api.service.example/apiv3/app/help/v11/index/42", "{\"code\":0,\"data\":{"
                + "\"common_list\":[{\"id\":5,\"title\":\"Reports\",\"content\":\"Reading your report\"}],"
                + "\"hot_list\":[{\"id\":31,\"title\":\"How do I renew VIP?\"}]}}");
        V9HelpCenterActivity help = Robolectric.buildActivity(V9HelpCenterActivity.class).setup().get();
        settle();
        String shown = texts(help.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Reports"));
        // Besides the backend's categories, the page shows a message-board entry taken from string
        // resources, so that text must appear too.
        assertTrue(shown, shown.contains(help.getString(R.string.help_message_board)));
        assertTrue(shown, shown.contains("How do I renew VIP?"));
        assertTrue(help.scrollView.getChildAt(0).getHeight() > 0); // the page scrolls

        GridView categories = help.findViewById(R.id.gridView);
        assertEquals("Reports", texts(categories.getChildAt(0).findViewById(R.id.relativeLayout)).trim()); // each row says what it opens
        assertTrue(tap(categories.getChildAt(0).findViewById(R.id.relativeLayout)));
        Intent list = shadowOf(help).getNextStartedActivity();
        assertEquals(V9HelpCenterListActivity.class.getName(), list.getComponent().getClassName());
        // The category's id, 5, travels as the int extra "id". The 0 here is only the fallback
        // getIntExtra returns when the extra is missing.
        assertEquals(5, list.getIntExtra("id", 0));
        // The reply held only one category, so the grid child at index 1 is the extra entry after
        // it. Clicking it opens V9FeedbackActivity.
        categories.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        assertEquals(V9FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        View question = ((ListView) help.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.linearLayout);
        assertEquals("How do I renew VIP?", texts(question).trim());
        assertTrue(tap(question));
        Intent detail = shadowOf(help).getNextStartedActivity();
        // Tapping the hot question passes its id, 31. After settle, exactly one addViews request
        // for 31 must be recorded, which is how the view count is raised.
        assertEquals(31, detail.getIntExtra("id", 0));
        settle();
        assertEquals(1, sent("/a2i/help/addViews/31").size());

        // the answer thanks for the feedback only once "Helpful" is tapped, not before
        answer("api.helpdesk.example/apiv3/app/help/v11/get/31", "{\"code\":0,\"data\":{\"item\":{\"id\":31,\"title\":\"How do I renew VIP?\",\"content\":\"<p>In Me</p>\"}}}");
        // The detail page is built from the very Intent the tap started, so id 31 reaches its get
        // request, which is answered just above.
        V9HelpCenterDetailActivity page = Robolectric.buildActivity(V9HelpCenterDetailActivity.class, detail).setup().get();
        settle();
        assertFalse(page.findViewById(R.id.success_result).isShown());
        assertTrue(tap(page.findViewById(R.id.use)));
        assertTrue(page.findViewById(R.id.success_result).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRefreshTheServerRefusesKeepsTheQuestionsShown() throws Exception {
        member();
        answer("api.service.example/apiv3/app/help/v11/index/42", "{\"code\":0,\"data\":{"
                + "\"common_list\":[{\"id\":5,\"title\":\"Reports\"}],\"hot_list\":[{\"id\":31,\"title\":\"How do I renew VIP?\"}]}}");
        V9HelpCenterActivity help = Robolectric.buildActivity(V9HelpCenterActivity.class).setup().get();
        settle();
        // After a good first load, the same path is answered with code 1 and "Busy".
        // fetchHelpIndex requests it again, and the server's message must surface as a toast.
        answer("api.service.example/apiv3/app/help/v11/index/42", "{\"code\":1,\"message\":\"Busy\"}");
        help.fetchHelpIndex(); // what a pull to refresh does
        settle();
        assertEquals("Busy", ShadowToast.getTextOfLatestToast());
        ListView questions = help.findViewById(R.id.listView);
        // Forcing a relayout and settling makes the ListView rebuild its rows from the adapter.
        // The adapter must still hold the one earlier question, so a refused refresh leaves the
        // old list in place.
        questions.requestLayout();
        settle();
        assertEquals(1, questions.getAdapter().getCount());
        assertTrue(texts(questions).contains("How do I renew VIP?"));
    }

    @Test
    public void theHotlineIsDialledOnceCallingIsAllowed() throws Exception {
        member();
        V9HelpCenterActivity help = Robolectric.buildActivity(V9HelpCenterActivity.class).setup().get();
        // Calling is not yet allowed, so tapping the phone view must only request CALL_PHONE, and
        // nothing is dialled.
        help.findViewById(R.id.phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted on the application, dialPhone must start ACTION_CALL with
        // a tel: URI that carries the same digits.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        help.dialPhone("4001234567");
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void feedbackNeedsACategoryAndTextThenSendsThem() throws Exception {
        member();
        // The feedback categories come from the dd/2010 reply. The save reply's message,
        // "Thanks!", becomes the success toast.
        answer("api.service.example/apiv3/app/a2i/utils/dd/2010", "{\"code\":0,\"data\":[{\"id\":1,\"name\":\"Bug\"},{\"id\":2,\"name\":\"Idea\"}]}");
        answer("api.service.example/apiv3/app/a2i/feedback/save", "{\"code\":0,\"message\":\"Thanks!\"}");
        V9FeedbackActivity feedback = Robolectric.buildActivity(V9FeedbackActivity.class).setup().get();
        settle();
        assertEquals("Tell us what you think", String.valueOf(((EditText) feedback.findViewById(R.id.feedback_et)).getHint()));
        assertEquals("Please enter your phone number", String.valueOf(((EditText) feedback.findViewById(R.id.phone_et)).getHint()));
        feedback.findViewById(R.id.submit_btn).performClick();
        // With no category picked, submitting stops at the first check, the category toast, before
        // the text is even looked at.
        assertEquals("选择问题类型，可以更快帮助我们处理您的问题", ShadowToast.getTextOfLatestToast());

        LinearLayout categories = feedback.findViewById(R.id.linearLayout);
        // Child 1 is "Idea". Text made only of spaces still counts as empty, so the second toast
        // appears and no save request is recorded.
        categories.getChildAt(1).findViewById(R.id.title).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("  ");
        feedback.findViewById(R.id.submit_btn).performClick();
        assertEquals("请填写您的问题", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/a2i/feedback/save").isEmpty());

        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("Please add dark mode");
        feedback.findViewById(R.id.submit_btn).performClick();
        settle();
        // With real text, the saved body carries both the text and the picked category's name,
        // "Idea". The reply's message is toasted and the form finishes.
        String body = sent("/a2i/feedback/save").get(0).body;
        assertTrue(body, body.contains("Please add dark mode"));
        assertTrue(body, body.contains("Idea"));
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    /** A busy photo that stays above 100 KB even at the lowest JPEG quality is still sent with the feedback. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTooBusyToShrinkIsStillSent() throws Exception {
        member();
        answer("api.service.example/apiv3/app/a2i/utils/dd/2010", "{\"code\":0,\"data\":[{\"id\":1,\"name\":\"Bug\"}]}");
        answer("api.service.example/apiv3/app/a2i/feedback/save", "{\"code\":0,\"message\":\"Thanks!\"}");
        // A 900x900 grid of random black and white pixels from the fixed seed 7 barely compresses,
        // so no JPEG quality brings it down far enough. Writing it as PNG at quality 100 keeps all
        // of that noise in the file.
        int[] noise = new int[900 * 900];
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextBoolean() ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
        }
        java.io.File photo = java.io.File.createTempFile("busy", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(noise, 900, 900, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file path arrives as the "path" extra, which puts the photo into the form before it
        // is submitted.
        V9FeedbackActivity feedback = Robolectric.buildActivity(V9FeedbackActivity.class, new Intent().putExtra("path", photo.getPath())).setup().get();
        settle();
        ((LinearLayout) feedback.findViewById(R.id.linearLayout)).getChildAt(0).findViewById(R.id.title).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("The photo shows it");
        assertTrue(tap(feedback.findViewById(R.id.submit_btn)));
        // The save request is awaited before settle. Exactly one must be recorded, so the photo
        // that could not be shrunk neither stops the send nor repeats it.
        await("/a2i/feedback/save", 1);
        settle();
        assertEquals(1, sent("/a2i/feedback/save").size());
        photo.delete();
    }

    /** The feedback form's list button says it opens my feedback; a picked photo's delete button says Delete, the add cell has none. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theFeedbackFormsButtonsSayWhatTheyDo() throws Exception {
        member();
        java.io.File shot = java.io.File.createTempFile("shot", ".png");
        // An empty temp file given as "path" is enough to produce a photo cell. The grid then
        // holds that photo at index 0 and the add cell at index 1.
        V9FeedbackActivity feedback = Robolectric.buildActivity(V9FeedbackActivity.class, new Intent().putExtra("path", shot.getPath())).setup().get();
        View list = feedback.findViewById(R.id.list_msm);
        assertEquals("My feedback", texts((View) list.getParent()).trim());
        assertTrue(tap(list));
        assertEquals(V9FeedbackListActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        GridView photos = feedback.findViewById(R.id.gridview);
        View delete = photos.getChildAt(0).findViewById(R.id.photo_pick_delete);
        // In the add cell, the label at index 1 of the delete button's parent must have zero
        // height, so it takes up no space.
        View addCellsWord = ((android.view.ViewGroup) photos.getChildAt(1).findViewById(R.id.photo_pick_delete).getParent()).getChildAt(1);
        assertEquals(0, addCellsWord.getHeight()); // no Delete without a photo
        assertEquals("Delete", texts((View) delete.getParent()).trim());
        // Tapping Delete on the picked photo must leave imagePaths empty.
        assertTrue(tap(delete));
        assertTrue(feedback.imagePaths.isEmpty());
        shot.delete();
    }

    /** Relative luminance of an sRGB colour (WCAG). */
    static double luminance(int color) {
        double[] c = {android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            c[i] /= 255;
            // Each channel is scaled to 0..1 and then linearised by the sRGB curve. For white,
            // every channel is 1, which is above 0.03928, so ((1 + 0.055) / 1.055)^2.4 = 1. The
            // weights 0.2126 + 0.7152 + 0.0722 then sum to 1, while black gives 0.
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /** The centre pixel of the placeholder behind a view. */
    static int background(TextView view) {
        // The cast throws a ClassCastException unless the background is a BitmapDrawable. Only the
        // centre pixel is sampled, so the check reads the colour at the middle of the placeholder.
        android.graphics.Bitmap art = ((BitmapDrawable) view.getBackground()).getBitmap();
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    /** An unpicked category's grey text can be read on its placeholder, and the picked one looks otherwise. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFeedbackCategoriesCanBeReadBeforeOneIsPicked() throws Exception {
        member();
        answer("api.service.example/apiv3/app/a2i/utils/dd/2010", "{\"code\":0,\"data\":[{\"id\":1,\"name\":\"Bug\"},{\"id\":2,\"name\":\"Idea\"}]}");
        V9FeedbackActivity feedback = Robolectric.buildActivity(V9FeedbackActivity.class).setup().get();
        settle();
        LinearLayout categories = feedback.findViewById(R.id.linearLayout);
        // Picking child 1 first means child 0 is measured in its unpicked state, right next to a
        // picked one.
        categories.getChildAt(1).findViewById(R.id.title).performClick();
        TextView unpicked = categories.getChildAt(0).findViewById(R.id.title);
        TextView picked = categories.getChildAt(1).findViewById(R.id.title);
        double text = luminance(unpicked.getCurrentTextColor());
        double behind = luminance(background(unpicked));
        // The contrast ratio is (lighter + 0.05) / (darker + 0.05), so it runs from 1 for equal
        // colours to 1.05 / 0.05 = 21 for black on white. The test requires at least 2.5.
        double contrast = (Math.max(text, behind) + 0.05) / (Math.min(text, behind) + 0.05);
        assertTrue("contrast " + contrast, contrast >= 2.5);
        // The picked label's placeholder must show a different centre colour from the unpicked
        // one, so the pick is visible in the background itself.
        assertTrue(background(picked) != background(unpicked));
    }

    @Test
    public void myFeedbackShowsEachRepliesOrThatNoneCameYet() throws Exception {
        member();
        answer("api.feedback-host.example/apiv3/app/a2i/feedback/list/42", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":1,\"content\":\"Dark mode?\",\"replyContent\":\"Coming soon\",\"createdAt\":\"2026-12-01\"},"
                + "{\"id\":2,\"content\":\"Crash on share\",\"createdAt\":\"2026-12-02\"}]}}");
        V9FeedbackListActivity mine = Robolectric.buildActivity(V9FeedbackListActivity.class).setup().get();
        settle();
        // The first list request sends pageNo "1" as a query parameter, so paging starts at 1.
        assertEquals("1", sent("/a2i/feedback/list/42").get(0).queryParams().get("pageNo"));
        ListView list = mine.findViewById(R.id.listView);
        // Rows are built by calling getView on the adapter directly, so the check does not depend
        // on the ListView having laid them out.
        android.view.View answered = list.getAdapter().getView(0, null, list);
        assertEquals("Dark mode?", ((android.widget.TextView) answered.findViewById(R.id.message)).getText().toString());
        assertEquals("Coming soon", ((android.widget.TextView) answered.findViewById(R.id.reply_messge)).getText().toString());
        android.view.View waiting = list.getAdapter().getView(1, null, list);
        // The second item has no replyContent, so its reply view falls back to "No reply yet" in
        // the same view where the first item shows its reply.
        assertEquals("No reply yet", ((android.widget.TextView) waiting.findViewById(R.id.reply_messge)).getText().toString());
    }
}
