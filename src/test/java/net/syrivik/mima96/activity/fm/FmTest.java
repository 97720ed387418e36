/*
 * Drives the audio pages under Robolectric with canned replies: album detail and its tracks, the
 * player opened from a free track, and the mini player fed from the musicInfo shared preferences.
 * It also covers the album and column-pack orders that hand a Product to V10PayActivity, the
 * column page's tabs and expandable albums, fullscreen video and the play history. album builds
 * the detail page for member 42 and can seed a last-played track so the mini player appears.
 * AppConfig.flagS is static state that the mobile-data prompt can change; askAgainNextTime clears
 * it after every test so no test inherits it.
 */
package net.syrivik.mima96.activity.fm;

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
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConfig;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.pay.V10PayActivity;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.fm.FmAlbum;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * E10: an audio album with its tracks, and the mini player that asks before playing over mobile
 * data. E11: buying a paid album: the order it creates and the checkout it opens; a column page
 * lists its albums once however the list scrolls.
 */
public class FmTest extends JobTest {

    /**
     * Album 206 is paid and not bought, with price 99 and VIP price 69 in CNY, which the pages
     * show as ¥99 and ¥69.
     */
    static final String ALBUM = "{\"id\":206,\"title\":\"Reading the nine numbers\",\"intro\":\"Ten talks\",\"isPaid\":true,\"free\":false,\"isBuy\":false,"
            + "\"price\":99,\"vipPrice\":69,\"currency\":\"CNY\",\"tracks\":10,\"vip\":false}";

    /**
     * Wraps ALBUM with two tracks, track 1 free and track 2 paid; it serves both the album page's
     * request and the player's own detail request.
     */
    static final String DETAIL = "{\"code\":0,\"data\":{\"guide\":{},\"album\":" + ALBUM + ","
            + "\"tracks\":[{\"id\":1,\"albumId\":206,\"soundTitle\":\"Talk one\",\"soundPath\":\"/fm/1.mp3\",\"isPaid\":false,\"createdAt\":\"2026-11-01 10:00:00\"},"
            + "{\"id\":2,\"albumId\":206,\"soundTitle\":\"Talk two\",\"soundPath\":\"/fm/2.mp3\",\"isPaid\":true,\"createdAt\":\"2026-11-08 10:00:00\"}]}}";

    @After
    public void askAgainNextTime() {
        // flagS is static, so a value left by one test would change whether the next is asked
        // about mobile data.
        AppConfig.flagS = false;
    }

    static V9FMAlbumDetailActivity album(boolean lastTrackStored) throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        answer("api.fmservice.example/apiv3/app/cm/fm/v11/album/detail/206/42/1", DETAIL);
        // When seeded, musicInfo makes the page show the mini player for Talk one: duration 600000
        // ms is 10:00 and progress 65000 ms is 01:05. commit writes the values before setup reads
        // them.
        if (lastTrackStored) {
            RuntimeEnvironment.getApplication().getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit()
                    .putString("track", "{\"id\":1,\"albumId\":206,\"soundTitle\":\"Talk one\",\"soundPath\":\"/fm/1.mp3\"}")
                    .putString("musicTitle", "Talk one").putInt("duration", 600000).putInt("progress", 65000).commit();
        }
        // The albumid extra, 206, must match the detail path registered above.
        V9FMAlbumDetailActivity page = Robolectric.buildActivity(V9FMAlbumDetailActivity.class, new Intent().putExtra("albumid", 206)).setup().get();
        settle();
        return page;
    }

    /** The mini player's picture, title, time, play button and Close (delete's frame): each has a size and none covers another. */
    static void assertPlayerApart(android.app.Activity page) {
        // Close is measured through delete's parent, so the check covers its whole frame, not only
        // the icon.
        int[] ids = {R.id.album_img, R.id.album_title, R.id.album_time, R.id.album_start, R.id.delete};
        android.graphics.Rect[] at = new android.graphics.Rect[ids.length];
        for (int i = 0; i < ids.length; i++) {
            android.view.View view = page.findViewById(ids[i]);
            view = ids[i] == R.id.delete ? (android.view.View) view.getParent() : view;
            int[] xy = new int[2];
            view.getLocationInWindow(xy);
            // The rect runs from the window location to that location plus width and height; a
            // zero width or height makes it empty and fails the test.
            at[i] = new android.graphics.Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
            assertFalse(at[i].toString(), at[i].isEmpty());
            // Each view is compared with every one before it, so the five views give ten pairs,
            // each checked once.
            for (int j = 0; j < i; j++) {
                assertFalse(at[j] + " covers " + at[i], android.graphics.Rect.intersects(at[j], at[i]));
            }
        }
    }

    /** A row of the track list as the list binds it, whether or not it is scrolled into view. */
    static android.view.View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder per call, so binding never touches the list's laid-out rows; position
        // must be below getItemCount.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anAlbumListsItsTracksAndAGuestPriceOpensTheOrder() throws Exception {
        V9FMAlbumDetailActivity page = album(false);
        RecyclerView tracks = page.findViewById(R.id.fm_recycler_view);
        // DETAIL's two tracks give two items, and position 1 is Talk two.
        assertEquals(2, tracks.getAdapter().getItemCount());
        assertEquals("Talk two", ((TextView) row(tracks, 1).findViewById(R.id.title_tv)).getText().toString());
        assertEquals("¥99", ((TextView) page.findViewById(R.id.old_price)).getText().toString());
        assertEquals("¥69", ((TextView) page.findViewById(R.id.hy_price)).getText().toString());
        // each price stands on its label's line, the VIP price above the price
        assertEquals(page.findViewById(R.id.hy).getTop(), page.findViewById(R.id.hy_price).getTop());
        assertEquals(page.findViewById(R.id.old).getTop(), page.findViewById(R.id.old_price).getTop());
        assertTrue(page.findViewById(R.id.old_price).getTop() >= page.findViewById(R.id.hy_price).getBottom());
        // After the linearLayout_detail tap and a settle, the detail scroll view must have a
        // height, that is, be laid out.
        page.findViewById(R.id.linearLayout_detail).performClick();
        settle();
        assertTrue(page.findViewById(R.id.scrollView).getHeight() > 0);

        // gopay_ll opens V9FMOrderAddActivity with the album as a Serializable extra; its id 206
        // shows the album was passed.
        page.findViewById(R.id.gopay_ll).performClick();
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(V9FMOrderAddActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(Integer.valueOf(206), ((FmAlbum) order.getSerializableExtra("album")).getId());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFreeTrackOpensThePlayerAndAPaidOneOfAnAlbumNotBoughtAsksToBuy() throws Exception {
        V9FMAlbumDetailActivity page = album(false);
        RecyclerView tracks = page.findViewById(R.id.fm_recycler_view);
        // Track 0 is free, so its tap starts FMActivity with albumId 206 and trackId 1.
        row(tracks, 0).performClick();
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(net.syrivik.mima96.activity.FMActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Integer.valueOf(206), player.getSerializableExtra("albumId"));
        assertEquals(Integer.valueOf(1), player.getSerializableExtra("trackId"));

        // FMActivity asks a different detail path; DETAIL is reused so its playlist holds the same
        // two tracks.
        answer("api.audio-app.example/apiv3/app/a2i/cm/fm/album/detail", DETAIL);
        net.syrivik.mima96.activity.FMActivity fm = Robolectric.buildActivity(net.syrivik.mima96.activity.FMActivity.class, player).setup().get();
        settle();
        int[] buttons = {R.id.btnStartStop, R.id.btnNext, R.id.btnPrevious, R.id.btnMode, R.id.btnList};
        StringBuilder words = new StringBuilder();
        for (int button : buttons) {
            // Each button's parent yields its label through texts; joined in button order they
            // must read exactly the five lines.
            words.append(texts((android.view.View) fm.findViewById(button).getParent()));
        }
        assertEquals("Play / Pause\nNext track\nPrevious track\nPlay mode\nPlaylist\n", words.toString());
        // btnList makes the relativeLayout panel visible, with both tracks in its list.
        assertTrue(tap(fm.findViewById(R.id.btnList)));
        assertEquals(android.view.View.VISIBLE, fm.findViewById(R.id.relativeLayout).getVisibility());
        assertEquals(2, ((android.widget.ListView) fm.findViewById(R.id.fm_play_list)).getAdapter().getCount());

        // Track 1 is paid and the album not bought, so no activity starts; a dialog asks to buy,
        // and its positive button opens the order page once the looper idles.
        row(tracks, 1).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This is a paid track. Buy it to listen.", shadowOf(buy).getMessage().toString());
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(V9FMOrderAddActivity.class.getName(), order.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theMiniPlayerAsksBeforePlayingOverMobileDataButNotOverWifi() throws Exception {
        V9FMAlbumDetailActivity page = album(true);
        // Both texts come from the seeded musicInfo: 65000 ms is 1 min 5 s and 600000 ms is 10
        // min, shown as mm:ss/mm:ss.
        assertEquals("Talk one", ((TextView) page.findViewById(R.id.album_title)).getText().toString());
        assertEquals("01:05/10:00", ((TextView) page.findViewById(R.id.album_time)).getText().toString());
        assertPlayerApart(page);
        // On Robolectric's default network, not the wifi set later, the play tap starts no service
        // and asks first with fm_network.
        page.findViewById(R.id.album_start).performClick();
        assertNull(shadowOf(page).getNextStartedService());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.fm_network), shadowOf(ask).getMessage().toString());
        // Accepting shows fm_startplay and starts MusicService with control 9 and currentProgress
        // 65000, so play resumes at the stored 01:05.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.fm_startplay), ShadowToast.getTextOfLatestToast());
        Intent play = shadowOf(page).getNextStartedService();
        assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
        assertEquals(9, play.getIntExtra("control", 0));
        assertEquals(65000, play.getIntExtra("currentProgress", 0));

        // flagS is cleared so the next page asks afresh, then a connected wifi network is
        // registered; this time no dialog may appear.
        AppConfig.flagS = false;
        ConnectivityManager network = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The dialog that was latest before the tap is kept; finding the same object afterwards
        // proves no new dialog was shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        V9FMAlbumDetailActivity again = album(true);
        again.findViewById(R.id.album_start).performClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // Over wifi the tap starts the service at once with control 9.
        assertEquals(9, shadowOf(again).getNextStartedService().getIntExtra("control", 0));
        // the player's close button says so, and a tap at its centre closes the player
        assertEquals("Close player\n", texts((android.view.View) again.findViewById(R.id.delete).getParent()));
        assertTrue(tap(again.findViewById(R.id.delete)));
        assertFalse(again.findViewById(R.id.relativeLayout).isShown());
    }

    @Test
    public void buyingAnAlbumCreatesItsOrderAndOpensTheCheckout() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        // Jackson builds the FmAlbum from ALBUM, ignoring fields the class lacks, so the order
        // page gets the album the detail page would pass.
        FmAlbum album = new com.fasterxml.jackson.databind.ObjectMapper().configure(
                com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(ALBUM, FmAlbum.class);
        V9FMOrderAddActivity order = Robolectric.buildActivity(V9FMOrderAddActivity.class, new Intent().putExtra("album", album)).setup().get();
        assertEquals("¥99", ((TextView) order.findViewById(R.id.list_price)).getText().toString());

        // A reply with code 1 fails the order: a toast says so and pay stays enabled for a retry.
        answer("api.service.example/apiv3/app/cm/fm/order/v11/add", "{\"code\":1,\"message\":\"busy\"}");
        order.findViewById(R.id.pay).performClick();
        settle();
        assertEquals("Failed, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(order.findViewById(R.id.pay).isEnabled());

        // The retry succeeds, so get(1) reads its form; the failed attempt is entry 0.
        answer("api.service.example/apiv3/app/cm/fm/order/v11/add", "{\"code\":0,\"data\":{\"id\":880,\"guideId\":0,\"amount\":99,\"currency\":\"CNY\"}}");
        order.findViewById(R.id.pay).performClick();
        settle();
        java.util.Map<String, String> sentOrder = sent("/cm/fm/order/v11/add").get(1).form();
        assertEquals("206", sentOrder.get("album_id"));
        assertEquals("42", sentOrder.get("user_id"));
        assertEquals("CNY", sentOrder.get("currency"));
        Intent checkout = shadowOf(order).getNextStartedActivity();
        assertEquals(V10PayActivity.class.getName(), checkout.getComponent().getClassName());
        Product product = (Product) checkout.getSerializableExtra("product");
        // The checkout Product takes order id 880 and amount 99 from the reply, and its subject
        // from the album's title.
        assertEquals("880", product.getOrderId());
        assertEquals("99", product.getPrice());
        assertEquals("Reading the nine numbers", product.getSubject());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aChosenColumnPackIsOrderedAndOpensTheCheckout() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        // Column 2's detail holds ALBUM with no tracks and is not yet ordered.
        answer("api.audio-service.example/apiv3/app/lc/column/v11/detail/2/42", "{\"code\":0,\"data\":{\"column\":{\"id\":2,\"title\":\"Column and VIP\"},"
                + "\"albumList\":[{\"album\":" + ALBUM + ",\"tracks\":[]}],\"isOrder\":false}}");
        V9FMPackageDetailActivity column = Robolectric.buildActivity(V9FMPackageDetailActivity.class, new Intent().putExtra("packageId", 2)).setup().get();
        settle();
        RecyclerView albums = column.findViewById(R.id.fm_recycler_view);
        // the page opens on its intro tab; the album list shows on its own tab, in the intro's place
        assertTrue(column.findViewById(R.id.scrollView).getHeight() > 0);
        assertFalse(albums.isShown());
        // Tapping linearLayout_jm switches to the album tab, hiding the intro's scroll view.
        assertTrue(tap(column.findViewById(R.id.linearLayout_jm)));
        assertFalse(column.findViewById(R.id.scrollView).isShown());
        // Scrolling and settling must not add the album again, so the count stays at one.
        albums.scrollBy(0, 100);
        settle();
        assertEquals(1, albums.getAdapter().getItemCount());
        assertTrue(albums.getHeight() > 0);

        // Two packs; the second, id 2 at 968, is the one chosen below.
        answer("api.service.example/apiv3/app/vip/v9/product/list/42", "{\"code\":0,\"data\":{\"list\":[{\"id\":9,\"name\":\"VIP year\"}],\"columnList\":["
                + "{\"id\":1,\"title\":\"One column\",\"subTitle\":\"30 talks\",\"price\":99,\"linePrice\":199,\"currency\":\"CNY\"},"
                + "{\"id\":2,\"title\":\"Column and VIP\",\"subTitle\":\"30 talks and a year of VIP\",\"price\":968,\"linePrice\":1299,\"currency\":\"CNY\"}]}}");
        V9FmPackageBuyActivity buy = Robolectric.buildActivity(V9FmPackageBuyActivity.class).setup().get();
        settle();
        RecyclerView packs = buy.findViewById(R.id.product_recycler_view);
        // Position 1 is bound off-screen; its view shows ¥968, and clicking it chooses that pack.
        android.view.View second = row(packs, 1);
        assertEquals("¥968", ((TextView) second.findViewById(R.id.price_tv)).getText().toString());
        second.performClick();

        answer("api.service.example/apiv3/app/cm/fm/packageOrder/v11/create968Order", "{\"code\":0,\"data\":{\"id\":990,\"guideId\":0,\"amount\":968,\"currency\":\"CNY\"}}");
        buy.findViewById(R.id.buy_btn).performClick();
        settle();
        // The create request names packageId 2, the pack's id, not its position 1.
        assertEquals("2", sent("/cm/fm/packageOrder/v11/create968Order").get(0).form().get("packageId"));
        Intent checkout = shadowOf(buy).getNextStartedActivity();
        assertEquals(V10PayActivity.class.getName(), checkout.getComponent().getClassName());
        Product product = (Product) checkout.getSerializableExtra("product");
        assertEquals("990", product.getOrderId());
        // fm_package_order marks the Product as a pack order, and its subject is the pack's title.
        assertEquals("fm_package_order", product.getOrderType());
        assertEquals("Column and VIP", product.getSubject());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aColumnAlbumsTalksOpenAndCloseUnderIt() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        answer("api.audio-service.example/apiv3/app/lc/column/v11/detail/2/42", "{\"code\":0,\"data\":{\"column\":{\"id\":2,\"title\":\"Column and VIP\"},"
                + "\"albumList\":[{\"album\":" + ALBUM + ",\"tracks\":[{\"id\":31,\"albumId\":206,\"soundTitle\":\"Talk one\",\"playtimes\":5,"
                + "\"createdAt\":\"2026-01-02 10:00:00\"}]}],\"isOrder\":false}}");
        // A stored last track makes the column page show the mini player, which the end of the
        // test measures and closes.
        RuntimeEnvironment.getApplication().getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit()
                .putString("track", "{\"id\":1,\"albumId\":206,\"soundTitle\":\"Talk one\"}").putInt("duration", 600000).commit();
        V9FMPackageDetailActivity column = Robolectric.buildActivity(V9FMPackageDetailActivity.class, new Intent().putExtra("packageId", 2)).setup().get();
        settle();
        assertTrue(tap(column.findViewById(R.id.linearLayout_jm)));
        settle();
        // getChildAt(0) is the first laid-out album row, present once the tab tap has settled.
        android.view.View album = ((RecyclerView) column.findViewById(R.id.fm_recycler_view)).getChildAt(0);
        // Talks stay hidden until open_btn is tapped; close_btn hides them again and brings
        // open_btn back.
        assertFalse(texts(album).contains("Talk one"));
        assertTrue(tap(album.findViewById(R.id.open_btn)));
        settle();
        assertTrue(texts(album), texts(album).contains("Talk one"));
        assertTrue(tap(album.findViewById(R.id.close_btn)));
        assertFalse(texts(album).contains("Talk one"));
        assertTrue(album.findViewById(R.id.open_btn).isShown());
        // The player's parts are measured after the album closes and must still be apart at this
        // screen size.
        assertPlayerApart(column);
        // the mini player's close button says so, and a tap at its centre closes the player
        assertEquals("Close player\n", texts((android.view.View) column.findViewById(R.id.delete).getParent()));
        assertTrue(tap(column.findViewById(R.id.delete)));
        assertFalse(column.findViewById(R.id.relativeLayout).isShown());
    }

    /** Back while the player's video is fullscreen only leaves fullscreen: the player stays open with its page shown. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void backInAFullscreenVideoLeavesFullscreenAndKeepsThePlayerOpen() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        answer("api.audio-app.example/apiv3/app/a2i/cm/fm/album/detail", DETAIL);
        net.syrivik.mima96.activity.FMActivity fm = Robolectric.buildActivity(net.syrivik.mima96.activity.FMActivity.class,
                new Intent().putExtra("albumId", 206).putExtra("trackId", 1)).setup().get();
        settle();
        ((net.syrivik.mima96.ui.videoview.UniversalMediaController) fm.findViewById(R.id.media_controller)).fullscreenButton.performClick();
        assertFalse(fm.findViewById(R.id.content_ll).isShown());
        // Back is sent while fullscreen; after the looper idles, the activity must not be
        // finishing and content_ll must show again.
        fm.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fm.isFinishing());
        assertTrue(fm.findViewById(R.id.content_ll).isShown());
    }

    /** E10: a played album the backend lists without its last play time still shows, under 未知. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPlayedAlbumWithoutItsLastPlayTimeStillShowsInTheHistory() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        // The history item has no last play time field, so its row must fall back to 未知.
        answer("api.service.example/apiv3/app/a2i/cm/fm/history_list/42/1",
                "{\"code\":0,\"data\":{\"list\":[{\"id\":206,\"title\":\"Reading the nine numbers\"}]}}");
        V9FMPlayHistoryActivity history = Robolectric.buildActivity(V9FMPlayHistoryActivity.class).setup().get();
        settle();
        // The list's first laid-out child is the album's row, and texts gathers all of its text.
        String row = texts(history.listView.getChildAt(0));
        assertTrue(row, row.contains("Reading the nine numbers"));
        assertTrue(row, row.contains("未知"));
    }
}
