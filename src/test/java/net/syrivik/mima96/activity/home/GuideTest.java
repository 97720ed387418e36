/*
 * Drives the guide screens under Robolectric against canned backend replies. The first test loads
 * member 42, fetches the guide list and reads the text around each guide control, then follows
 * taps to the activity each one starts. The other two open the video detail screen directly with a
 * "path" extra. With no active network it shows a toast and stays open after a tap. Otherwise it
 * asks a dialog question first, and only the positive answer hands the path to the player.
 */
package net.syrivik.mima96.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.VideoView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.activity.report.PdfViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** E15: the guide's course, manual and step videos, each control saying which it opens. */
public class GuideTest extends JobTest {

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eachGuideControlSaysWhatItOpensAndAStepPlaysItsVideo() throws Exception {
        // The member record for id 42 is fetched and settled before the guide is built, so the
        // guide screen starts with that member already loaded.
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("oss.codeapp.example/upload220/app/guide/newGuide.json", "{\"list\":[{\"video\":\"https://v.example/1.mp4\"},{\"video\":\"https://v.example/2.mp4\"}]}");
        V9GuideActivity guide = Robolectric.buildActivity(V9GuideActivity.class).setup().get();
        settle();
        // Eleven controls, read in the same order as the eleven lines expected below: course, PDF
        // guide, then steps 1 to 9.
        int[] controls = {R.id.guide_play, R.id.guide_use, R.id.guide_step_1, R.id.guide_step_2, R.id.guide_step_3, R.id.guide_step_4,
                R.id.guide_step_5, R.id.guide_step_6, R.id.guide_step_7, R.id.guide_step_8, R.id.guide_step_9};
        StringBuilder words = new StringBuilder();
        for (int control : controls) {
            // The parent's text is read rather than the control's own, so a label sitting beside
            // an icon counts as what that control says.
            words.append(texts((View) guide.findViewById(control).getParent()));
        }
        assertEquals("Watch the course\nUser guide (PDF)\nGuide video 1\nGuide video 2\nGuide video 3\nGuide video 4\n"
                + "Guide video 5\nGuide video 6\nGuide video 7\nGuide video 8\nGuide video 9\n", words.toString());

        assertTrue(tap(guide.findViewById(R.id.guide_use)));
        assertEquals(PdfViewerActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide_use tap above has already been taken off the started-activity queue, so the
        // next started activity here belongs to step 2 alone.
        assertTrue(tap(guide.findViewById(R.id.guide_step_2)));
        Intent video = shadowOf(guide).getNextStartedActivity();
        assertEquals(V9GuideVideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // The video screen receives the URL under the "path" key, the same key the other two tests
        // pass by hand.
        assertEquals("https://v.example/2.mp4", video.getStringExtra("path"));
    }

    /** Opened without a network, a guide video says so, and a tap on the screen leaves it open. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aGuideVideoOpenedOfflineSaysSoAndATapOnItKeepsItOpen() throws Exception {
        // Only a member is set up here, with no guide list, because the detail screen gets
        // everything it needs from its intent extra.
        member("{\"id\":42}");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen's connectivity check see no connection at all.
        shadowOf(network).setActiveNetworkInfo(null);
        V9GuideVideoDetailActivity video = Robolectric.buildActivity(V9GuideVideoDetailActivity.class,
                new Intent().putExtra("path", "https://v.example/1.mp4")).setup().get();
        // The toast is already up once setup returns, so the check runs during creation and not on
        // a user action.
        assertEquals(video.getString(R.string.add_commen_mesh), ShadowToast.getTextOfLatestToast());
        assertTrue(tap(video.findViewById(R.id.txtAppTitle)));
        // The tap on the title bar must not finish the activity; isFinishing stays false.
        assertFalse(video.isFinishing());
    }

    /** Off Wi-Fi a guide video first asks about mobile data, and loads its video only after OK. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void offWifiAGuideVideoLoadsOnlyAfterTheDataQuestionIsAnswered() throws Exception {
        member("{\"id\":42}");
        // No network state is changed here, so the default connection is used, and on it the
        // screen asks about mobile data before it plays.
        V9GuideVideoDetailActivity video = Robolectric.buildActivity(V9GuideVideoDetailActivity.class,
                new Intent().putExtra("path", "https://v.example/1.mp4")).setup().get();
        VideoView player = video.findViewById(R.id.videoView);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(video.getString(R.string.fm_network), shadowOf(ask).getMessage().toString());
        // Before the dialog is answered the player has no path, which shows that loading waits on
        // the answer and not on setup.
        assertNull(shadowOf(player).getVideoPath());
        // Only the positive button is tested; the path appears on the player straight after the
        // tap.
        assertTrue(tap(ask.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("https://v.example/1.mp4", shadowOf(player).getVideoPath());
    }
}
