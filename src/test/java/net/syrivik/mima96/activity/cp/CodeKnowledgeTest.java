/*
 * Drives the code explanation list and the code article screen with canned backend replies. The
 * list test checks the entries from the reply and how typing in the search box narrows them and
 * clearing it brings them back. The article test builds the same intent twice, once for a guest
 * and once after the member is marked paid. It compares which of the two web views loads the page
 * and what the unlock button starts. A video link clicked in the article is caught by the web view
 * client, which starts the player.
 */
package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cm.V10VideoViewActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * C13 and C15: reading about the codes. The union-code explanations come from the backend and the
 * search box narrows them; a knowledge article is shown whole to a paid member and with an unlock
 * button to anyone else; its video links open the player, the video on the screen.
 */
public class CodeKnowledgeTest extends JobTest {

    /**
     * Each test ends by settling, so any request still waiting is answered before the next test
     * begins.
     */
    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    /**
     * Builds the row at position i straight from the adapter, with no layout pass, and returns the
     * text of its name label.
     */
    static String titleAt(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mimaExplicationName)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theUnionCodesTheBackendExplainsAreListedAndTheSearchNarrowsThem() throws Exception {
        // Three entries; the word lead appears in the first entry's title and explanation and in
        // the third entry's explanation, but nowhere in the second entry.
        answer("api.service.example/apiv3/app/cp/explication/v9/list", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":1,\"title\":\"123 Leader\",\"explication\":\"Takes the lead\"},"
                + "{\"id\":2,\"title\":\"147 Artist\",\"explication\":\"Lives for beauty\"},"
                + "{\"id\":3,\"title\":\"258 Carer\",\"explication\":\"Looks after the lead\"}]}}");
        V9CpMimaUnionActivity union = Robolectric.buildActivity(V9CpMimaUnionActivity.class).setup().get();
        settle();
        ListView list = union.findViewById(R.id.explication_list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("147 Artist", titleAt(list, 1));

        EditText search = union.findViewById(R.id.search);
        assertEquals("Search the code explanations", String.valueOf(search.getHint()));
        // Searching for lead keeps the first and third entries, so index 1 now holds the third
        // entry.
        search.setText("lead");
        // The list view is looked up again after the text change before its adapter is read.
        list = union.findViewById(R.id.explication_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("258 Carer", titleAt(list, 1));
        // Clearing the search restores all three entries.
        search.setText("");
        assertEquals(3, ((ListView) union.findViewById(R.id.explication_list_view)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anArticleIsLockedForAGuestAndWholeForAPaidMemberWhoseVideoLinksPlay() throws Exception {
        Intent intent = new Intent().putExtra("url", "https://h5.example/code/1.html").putExtra("title", "Code 1");
        V9CodeIntroActivity guest = Robolectric.buildActivity(V9CodeIntroActivity.class, intent).setup().get();
        WebView preview = guest.findViewById(R.id.noScrollWebView);
        // For a guest the preview web view shows the page and the full article web view stays
        // hidden.
        assertTrue(preview.isShown());
        assertEquals("https://h5.example/code/1.html", shadowOf(preview).getLastLoadedUrl());
        assertFalse(guest.findViewById(R.id.codeIntroWebView).isShown());
        // the unlock button says what it opens, and a tap at its centre opens it
        assertEquals("Join VIP\n", texts((View) guest.findViewById(R.id.unlock).getParent()));
        assertTrue(tap(guest.findViewById(R.id.unlock)));
        Intent buy = shadowOf(guest).getNextStartedActivity();
        assertEquals(V9BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        // The purchase screen is started with productType home.
        assertEquals("home", buy.getStringExtra("productType"));

        // Once the member is marked paid, a newly built screen hides the unlock button.
        CountReportTest.member("{\"id\":42,\"isVip\":true}");
        V9CodeIntroActivity member = Robolectric.buildActivity(V9CodeIntroActivity.class, intent).setup().get();
        assertFalse(member.findViewById(R.id.unlock).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        // The row's height is read only after the looper has run, so layout has taken place.
        assertEquals(0, ((View) member.findViewById(R.id.unlock).getParent()).getHeight()); // nor its word
        WebView article = member.findViewById(R.id.codeIntroWebView);
        assertEquals("https://h5.example/code/1.html", shadowOf(article).getLastLoadedUrl());
        assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "mobile://video/1.mp4"));
        Intent video = shadowOf(member).getNextStartedActivity();
        assertEquals(V10VideoViewActivity.class.getName(), video.getComponent().getClassName());
        // The player's path extra is the link's file name placed under the upload video folder.
        assertEquals("/upload/v1_9/video/1.mp4", video.getStringExtra("path"));
        V10VideoViewActivity player = Robolectric.buildActivity(V10VideoViewActivity.class, video).setup().get();
        assertTrue(tap(player.findViewById(R.id.videoView)));
    }
}
