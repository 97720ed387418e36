/*
 * Robolectric test of the screenshot dialog and the feedback form it leads to. The test writes a
 * real 4 by 4 PNG to a temporary file, opens the dialog on that path and follows the share and
 * feedback buttons through the intents they start. The captured feedback intent then builds
 * FeedbackActivity. Deleting the file and opening a new dialog on the same path checks what
 * happens when the screenshot is missing.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * B8: after a screenshot the dialog offers to share it or to send it with feedback; a screenshot
 * that is gone can only go to feedback.
 */
public class ScreenShotTest extends JobTest {

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aScreenshotCanBeSharedOrSentWithFeedback() throws Exception {
        File shot = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real image file must exist at the path for the dialog to find a screenshot there.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScreenShotDialogActivity dialog = Robolectric.buildActivity(ScreenShotDialogActivity.class,
                new Intent().putExtra("path", shot.getPath())).setup().get();
        dialog.findViewById(R.id.share).performClick();
        Intent share = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ShareCommonImgActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the file as filePath with type screenshot, while feedback below
        // gets the same file as path.
        assertEquals("screenshot", share.getStringExtra("type"));
        assertEquals(shot.getPath(), share.getStringExtra("filePath"));
        dialog.findViewById(R.id.feedback).performClick();
        Intent feedback = shadowOf(dialog).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(shot.getPath(), feedback.getStringExtra("path"));
        // Building the form from the captured intent hands it the same path the dialog sent.
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        assertEquals(form.getString(R.string.feedback_input_placeholder), String.valueOf(form.feedbackEditText.getHint()));
        assertEquals(form.getString(R.string.input_phone_placehoder), String.valueOf(form.phoneEditText.getHint()));
        assertEquals("My feedback", texts((View) form.messageListButton.getParent()).trim());
        assertTrue(tap(form.messageListButton));
        assertEquals(MessageBoardListActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Deleting the file before the second dialog leaves the same path pointing at nothing, and
        // that dialog hides both the share button and the image.
        shot.delete();

        ScreenShotDialogActivity gone = Robolectric.buildActivity(ScreenShotDialogActivity.class,
                new Intent().putExtra("path", shot.getPath())).setup().get();
        assertEquals(View.GONE, gone.findViewById(R.id.share).getVisibility());
        assertEquals(View.GONE, gone.findViewById(R.id.image).getVisibility());
    }
}
