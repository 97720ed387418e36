/*
 * Robolectric tests for the in-app web pages V9TravelWebViewActivity and WebViewCommonActivity,
 * each built with url and title extras. The tests get the WebViewClient and WebChromeClient
 * through the WebView's shadow and call their callbacks directly. They check what
 * shouldOverrideUrlLoading returns, where true means the app handled the link and false means the
 * page loads it. They also check the next started intent, the last URL the WebView loaded, the
 * dialogs shown and the WebView settings. The offline test sets the connectivity state before any
 * page is built, so each screen starts without a network.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * B12: an in-app web page loads its URL and its mobile:// links open the app's screens; other links
 * stay in the page. A page the share button is shown for has it on the screen.
 * Offline, the reload button reloads the page.
 */
public class WebPageTest extends JobTest {

    @Test
    public void aWebPagesMobileLinksOpenTheAppsScreens() throws Exception {
        V9TravelWebViewActivity page = Robolectric.buildActivity(V9TravelWebViewActivity.class,
                new Intent().putExtra("url", "https://h5.app.example/intro").putExtra("title", "Intro")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // setup() loads the url extra into the WebView as the page's first load.
        assertEquals("https://h5.app.example/intro", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // True means the WebView does not load the link: the app opens its address list screen
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "mobile://address"));
        assertEquals("net.syrivik.mima96.activity.my.V9MyAddressListActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // An https album URL is caught as well, and the 12 in its path becomes the int extra
        // albumid.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.app.example/wap/fm/album/12?from=share"));
        assertEquals(12, shadowOf(page).getNextStartedActivity().getIntExtra("albumid", 0));
        // column_index opens the main screen with page extra "xx" and also stores "package" under
        // key page in the preferences named "xx".
        assertTrue(client.shouldOverrideUrlLoading(web, "mobile://column_index"));
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivityV9.class.getName(), main.getComponent().getClassName());
        assertEquals("xx", main.getStringExtra("page"));
        assertEquals("package", page.getSharedPreferences("xx", 0).getString("page", null));

        // No member is set in this test: a getUserId link is handled by loading the same URL again
        // with user_id=-1 appended.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.app.example/a?act=getUserId"));
        assertEquals("https://h5.app.example/a?act=getUserId&user_id=-1", shadowOf(web).getLastLoadedUrl());
        // An ordinary link on the same host returns false, so the page loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://h5.app.example/next"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCountSheetsRowsSayWhereATapGoes() throws Exception {
        V9TravelWebViewActivity page = Robolectric.buildActivity(V9TravelWebViewActivity.class,
                new Intent().putExtra("url", "https://h5.app.example/intro").putExtra("title", "Intro")).setup().get();
        assertFalse(page.findViewById(R.id.close_btn).isShown()); // only a page opened with show_close has it
        WebView web = page.findViewById(R.id.webview);
        // Each pair holds a label's id and the id of the row expected to hold it; opens lists, in
        // the same order, the screen each tap must start.
        int[][] rows = {{R.id.record, R.id.record_rl_recommend}, {R.id.save_txt, R.id.save_rel}};
        String[] opens = {net.syrivik.mima96.activity.cp.V9CountActivity.class.getName(), ChooseAddressBookActivity.class.getName()};
        for (int i = 0; i < rows.length; i++) {
            // Every pass sends count_start again, because the tap in the previous pass started an
            // activity and the sheet is fetched anew as the latest dialog.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mobile://count_start"));
            android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.view.View word = sheet.findViewById(rows[i][0]);
            assertEquals(sheet.findViewById(rows[i][1]), word.getParent()); // the word the code sets is in the row it names
            assertTrue(tap(word));
            assertEquals(opens[i], shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anAlbumLinkOpensItsAlbumInTheCommonPage() throws Exception {
        // The same link checks are made on the common page, so both web screens open albums the
        // same way.
        WebViewCommonActivity page = Robolectric.buildActivity(WebViewCommonActivity.class,
                new Intent().putExtra("url", "https://h5.app.example/intro").putExtra("title", "Intro")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "mobile://fm_album?albumId=12&from=share"));
        assertEquals(12, shadowOf(page).getNextStartedActivity().getIntExtra("albumid", 0));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.app.example/wap/fm/album/12?from=share"));
        assertEquals(12, shadowOf(page).getNextStartedActivity().getIntExtra("albumid", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSharablePagesShareButtonIsOnTheScreen() throws Exception {
        // Only the URL differs from the other tests; with it the share button must be on the
        // screen and take a tap.
        WebViewCommonActivity page = Robolectric.buildActivity(WebViewCommonActivity.class,
                new Intent().putExtra("url", "https://em.sample-site.example/spring").putExtra("title", "Spring")).setup().get();
        assertTrue(tap(page.findViewById(R.id.share_infor)));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPageGetsTheLocationOnlyIfTheUserAllowsIt() throws Exception {
        V9TravelWebViewActivity page = Robolectric.buildActivity(V9TravelWebViewActivity.class,
                new Intent().putExtra("url", "https://h5.app.example/intro").putExtra("title", "Intro")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // A one-slot array lets the lambda record its answer; it stays null until the callback
        // runs.
        final Boolean[] allowed = {null};
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://h5.app.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertEquals(null, allowed[0]); // nothing is granted before the user answers
        // The negative button of the prompt denies access, and the callback then gets false.
        assertTrue(tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)));
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void aWebPageLoadsNoInsecureScriptsIntoASecurePage() throws Exception {
        // Both web screens must set the same mixed content mode, so each is built in turn with the
        // same extras.
        for (Class<? extends Activity> screen : Arrays.asList(WebViewCommonActivity.class, V9TravelWebViewActivity.class)) {
            Activity page = Robolectric.buildActivity(screen,
                    new Intent().putExtra("url", "https://h5.app.example/intro").putExtra("title", "Intro")).setup().get();
            WebView web = page.findViewById(R.id.webview);
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anOfflinePageReloadsOnItsReloadButton() throws Exception {
        // A null active network info makes the app see no connection for every page built after
        // it.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : Arrays.asList(WebViewCommonActivity.class, V9TravelWebViewActivity.class)) {
            Activity page = Robolectric.buildActivity(screen,
                    new Intent().putExtra("url", "https://h5.app.example/intro").putExtra("title", "Intro")).setup().get();
            WebView web = page.findViewById(R.id.webview);
            // Another URL is loaded first, so the check below only passes if the reload button
            // loads the original url extra again, not the last URL loaded.
            web.loadUrl("about:blank");
            assertTrue(tap(page.findViewById(R.id.reload_page_btn)));
            assertEquals("https://h5.app.example/intro", shadowOf(web).getLastLoadedUrl());
        }
    }
}
