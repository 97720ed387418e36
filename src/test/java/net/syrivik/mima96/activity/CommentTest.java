/*
 * Tests the comment screen in Robolectric. Each test logs in member 42, answers the comment-list
 * request with canned JSON, and opens CommentActivity with a track, an empty album and a guide as
 * extras. One test then types into the box under a twelve-comment list and checks the form of the
 * addComment request. The other test checks the box's hint.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * E10: a track's comments, opened from the player with its track, album and guide; the comment box
 * and its send button stay under the list however many comments the track has.
 */
public class CommentTest extends JobTest {

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCommentIsSentFromTheBoxUnderALongList() throws Exception {
        member("{\"id\":42}");
        StringBuilder comments = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Builds twelve comment objects with ids 1 to 12. A comma goes before every object but
            // the first, so the array stays valid JSON.
            comments.append(i > 1 ? "," : "").append("{\"id\":" + i + ",\"userName\":\"U" + i + "\",\"content\":\"Comment " + i + "\"}");
        }
        // The answered list address ends in 42, the member's id, not the track's id 8.
        answer("api.app.example/apiv3/app/a2i/msg/list/42", "{\"code\":0,\"data\":{\"list\":[" + comments + "]}}");
        FmTrack track = new FmTrack();
        track.setId(8);
        track.setSoundTitle("Talk one");
        Guide guide = new Guide();
        guide.setName("Ms Lin");
        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("track", track)
                .putExtra("album", new FmAlbum()).putExtra("guide", guide)).setup().get();
        settle();

        EditText box = page.findViewById(R.id.edit_comment);
        // The box must still take a tap with twelve comments above it on the 360×740 dp screen.
        assertTrue(tap(box));
        box.setText("Well said");
        assertTrue(tap(page.findViewById(R.id.send_comment)));
        settle();
        // Only the first recorded addComment request is read, and its content form field must hold
        // the typed text unchanged.
        assertEquals("Well said", sent("/a2i/msg/addComment").get(0).form().get("content"));
    }

    /** The comment box says what goes in it. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCommentBoxAsksForAComment() throws Exception {
        member("{\"id\":42}");
        answer("api.app.example/apiv3/app/a2i/msg/list/42", "{\"code\":0,\"data\":{\"list\":[]}}");
        FmTrack track = new FmTrack();
        track.setId(8);
        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("track", track)
                .putExtra("album", new FmAlbum()).putExtra("guide", new Guide())).setup().get();
        settle();
        EditText box = page.findViewById(R.id.edit_comment);
        assertTrue(tap(box));
        // String.valueOf turns a missing hint into the text "null", so a missing hint fails the
        // assertion instead of throwing a NullPointerException.
        assertEquals("Write a comment", String.valueOf(box.getHint()));
    }
}
