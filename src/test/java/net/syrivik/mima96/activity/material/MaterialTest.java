/*
 * Drives the material library screens under Robolectric against canned backend answers, then
 * checks what each screen shows and which requests it sent. Most tests first log member 42 in
 * through member(), register answers, build an activity with setup() and call settle() before
 * asserting. Requests are read back through sent(), whose list keeps the order they were made, so
 * get(0) is the request made on opening and get(1) the next. Several tests fix a 360 by 740 dp
 * screen with a qualifier. The two video tests run the same steps against both the newer and the
 * older detail activity.
 */
package net.syrivik.mima96.activity.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.Arrays;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.domain.Video;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * E14: the material library's home: today's message, the almanac, posters by category, articles;
 * a category asks for its own posters, and a failed home is asked for again up to three times. The
 * news list takes the screen; its category picker opens on its bar and a picked category is asked for.
 * A video's cover lies over its player until the video is ready.
 */
public class MaterialTest extends JobTest {

    /**
     * The home path ends in 42, the id that member() logs in; the failed-home test leaves this
     * path unanswered and counts its requests.
     */
    static final String HOME = "api.appserver.example/apiv3/app/a2i/material/index/v8/home/42";

    /**
     * Logs member 42 in by answering the full-profile request and having a main activity fetch
     * that user; get() without setup() hands back the instance without running onCreate, so only
     * fetchUserInfo is driven.
     */
    static void member() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        // settle() runs before returning, so the caller goes on only after the profile fetch.
        settle();
    }

    @Test
    public void theLibraryShowsTodaysMessageTheAlmanacAndArticlesAndACategoryAsksForItsPosters() throws Exception {
        member();
        // The home answer's photoList is empty, so the four posters counted below can only come
        // from the photoListByCate answer; photoCate holds a single category, which the screen
        // lists after its first entry.
        answer(HOME, "{\"code\":0,\"data\":{\"msgInfo\":{\"id\":5,\"content\":\"Patience brings luck\",\"path\":\"\"},"
                + "\"huangliData\":{\"date\":\"2026-12-16\",\"xingqi\":\"星期三\",\"nongli\":\"冬月十七\",\"tgdz\":\"丙午年,庚子,月,乙巳日\","
                + "\"yi\":[{\"old\":\"出行\"},{\"old\":\"会友\"}],\"ji\":[{\"old\":\"动土\"}]},\"huangliUrl\":\"https://h5.example/huangli\","
                + "\"photoList\":[],\"photoCate\":[{\"id\":\"201605\",\"title\":\"OH cards\"}],"
                + "\"newsList\":[{\"id\":9,\"title\":\"How to share a poster\"}],"
                + "\"videoList\":[{\"id\":1,\"title\":\"V1\"},{\"id\":2,\"title\":\"V2\"}]}}");
        answer("api.appserver.example/apiv3/app/a2i/material/index/v8/photoListByCate", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":\"1\",\"title\":\"P1\"},{\"id\":\"2\",\"title\":\"P2\"},{\"id\":\"3\",\"title\":\"P3\"},{\"id\":\"4\",\"title\":\"P4\"}]}}");
        // setup() runs create, start and resume; the settle, one second of main-looper time and a
        // second settle let work posted with up to a second's delay run and let any requests it
        // starts finish.
        V9MaterialIndexActivity library = Robolectric.buildActivity(V9MaterialIndexActivity.class).setup().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // texts() yields the screen's text as one string; passing it as each check's message makes
        // a failure print what was on screen.
        String shown = texts(library.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Patience brings luck"));
        assertTrue(shown, shown.contains("2026年12月16日(星期三)"));
        // The almanac line is built from two fields: the first comma piece of tgdz followed by
        // nongli, then the second and third pieces joined, then the fourth, separated by spaces.
        assertTrue(shown, shown.contains("丙午年冬月十七 庚子月 乙巳日"));
        // The yi entries appear as their old values joined by a space; the ji entry is not
        // checked.
        assertTrue(shown, shown.contains("出行 会友"));
        assertTrue(shown, shown.contains("How to share a poster"));
        // The request made on opening, before any category is picked, sends cateId as an empty
        // string.
        assertEquals("", sent("/material/index/v8/photoListByCate").get(0).queryParams().get("cateId"));
        // The four photos fill the one row the grid is sized for.
        assertEquals(4, ((ViewGroup) library.findViewById(R.id.photo_gridview)).getChildCount());
        // The videos below them are laid out too (the page scrolls in its pull-to-refresh layout).
        assertTrue(((ViewGroup) library.findViewById(R.id.video_gridview)).getChildAt(1).getHeight() > 0);

        ViewGroup categories = library.findViewById(R.id.course_category_ll);
        // Entry 0 is not one of the answered categories, so entry 1 maps to the only one in
        // photoCate, 201605.
        assertEquals("全部", ((TextView) categories.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        // The click goes to the entry's title view; settle then lets the second poster request go
        // out.
        categories.getChildAt(1).findViewById(R.id.title_tv).performClick();
        settle();
        // The second request to the same path carries the picked category's id.
        assertEquals("201605", sent("/material/index/v8/photoListByCate").get(1).queryParams().get("cateId"));
    }

    /** Opened for the vision-leadership course, the older library asks for that course's posters (201613). */
    @Test
    public void theOlderLibraryOpenedForTheLeadershipCourseAsksForItsPosters() throws Exception {
        member();
        // The older screen gets one xyLabel value and the newer library in the next test another;
        // each must lead to cateId 201613.
        Robolectric.buildActivity(MaterialIndexActivity.class, new Intent().putExtra("xyLabel", "SSSD")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("/material/index/v8/photoListByCate", 1);
        assertEquals("201613", sent("/material/index/v8/photoListByCate").get(0).queryParams().get("cateId"));
    }

    /** Opened for the vision-leadership course, the library asks for that course's posters (201613). */
    @Test
    public void theLibraryOpenedForTheLeadershipCourseAsksForItsPosters() throws Exception {
        member();
        Robolectric.buildActivity(V9MaterialIndexActivity.class, new Intent().putExtra("xyLabel", "天赋优势心理学·愿景领导篇")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("/material/index/v8/photoListByCate", 1);
        assertEquals("201613", sent("/material/index/v8/photoListByCate").get(0).queryParams().get("cateId"));
    }

    /** Opened from a page for the vision-leadership course, the poster list asks for that course's posters (201613). */
    @Test
    public void thePosterListOpenedForTheLeadershipCourseAsksForItsPosters() throws Exception {
        member();
        // The poster list asks on a different path, photoList, but with the same cateId parameter.
        Robolectric.buildActivity(V9MaterialPhotoListActivity.class, new Intent().putExtra("xyLabel", "SSSD")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("/material/index/v8/photoList", 1);
        assertEquals("201613", sent("/material/index/v8/photoList").get(0).queryParams().get("cateId"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theNewsListsCategoryPickerOpensOnItsBarAndAPickedCategoryIsAskedFor() throws Exception {
        member();
        // The category answer is a bare JSON array without the code wrapper the other answers use;
        // it holds one category, id 7.
        answer("api.app-backend.example/apiv3/app/a2i/common/dd/2016", "[{\"id\":\"7\",\"name\":\"Tips\"}]");
        V9MaterialNewListActivity news = Robolectric.buildActivity(V9MaterialNewListActivity.class).setup().get();
        settle();
        ListView categories = news.findViewById(R.id.category_listview);
        // The picker list stays hidden until its bar is tapped.
        assertFalse(categories.isShown());
        assertTrue(tap(news.findViewById(R.id.select_category)));
        // Row 1, not row 0, yields id 7, so the answered category sits after a first row that
        // isn't from the answer.
        assertTrue(tap(categories.getChildAt(1)));
        settle();
        // get(1) skips the newsList request made on opening.
        assertEquals("7", sent("/material/index/v8/newsList").get(1).queryParams().get("cateId"));
        assertFalse(categories.isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aVideosCoverLiesOverItsPlayerUntilTheVideoIsReady() throws Exception {
        // The Video carries the same path as the separate path extra, plus a cover image and
        // title.
        Video video = new Video();
        video.setTitle("Sharing a poster");
        video.setPath("https://oss.app.example/material/3.mp4");
        video.setImage("https://oss.app.example/material/3.jpg");
        Intent intent = new Intent().putExtra("path", video.getPath()).putExtra("video", video);
        // Both detail activities use the same view ids, so one loop runs the checks on each.
        for (Class<? extends Activity> detail : Arrays.asList(V9MaterialVideoDetailActivity.class, MaterialVideoDetailActivity.class)) {
            Activity page = Robolectric.buildActivity(detail, intent).setup().get();
            View cover = page.findViewById(R.id.video_iv);
            // The cover must take a tap while the player is still unprepared.
            assertTrue(tap(cover));
            VideoView player = page.findViewById(R.id.videoView);
            // The shadow only records the listener the activity set, so the test fires it by hand;
            // the activity must cope with a null MediaPlayer argument.
            shadowOf(player).getOnPreparedListener().onPrepared(null);
            assertFalse(cover.isShown());
            // Once the cover is hidden, the player itself must take the tap.
            assertTrue(tap(player));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void backWhileAVideoIsStillPreparingClosesItsPage() throws Exception {
        Video video = new Video();
        video.setTitle("Sharing a poster");
        video.setPath("https://oss.app.example/material/3.mp4");
        video.setImage("https://oss.app.example/material/3.jpg");
        Intent intent = new Intent().putExtra("path", video.getPath()).putExtra("video", video);
        for (Class<? extends Activity> detail : Arrays.asList(V9MaterialVideoDetailActivity.class, MaterialVideoDetailActivity.class)) {
            Activity page = Robolectric.buildActivity(detail, intent).setup().get();
            // The listener is captured before back is pressed so it can be fired after the page
            // has begun to finish.
            MediaPlayer.OnPreparedListener prepared = shadowOf((VideoView) page.findViewById(R.id.videoView)).getOnPreparedListener();
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The player finishes preparing after the back press.
            prepared.onPrepared(null);
            // A prepared callback arriving after back must leave the page finishing.
            assertTrue(page.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void copyOnAPostWhoseDetailDidNotLoadCopiesNothing() throws Exception {
        member();
        // No answer for the post's detail: its request fails.
        MaterialPhotoDetailActivity post = Robolectric.buildActivity(MaterialPhotoDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        settle();
        // The copy button must still take a tap when the post has no content.
        assertTrue(tap(post.findViewById(R.id.msg_copy_btn)));
        // Only the copied-text toast is ruled out; another toast or none both pass.
        assertFalse("文案已复制到粘贴板".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void sharingAnArticleThatDidNotLoadOpensNoShare() throws Exception {
        member();
        // The article id goes as an int extra, while the post detail above gets a string.
        V9MaterialNewsDetailActivity article = Robolectric.buildActivity(V9MaterialNewsDetailActivity.class,
                new Intent().putExtra("id", 9)).setup().get();
        settle();
        // Exactly one detail request, unanswered, so the article never loads.
        assertEquals(1, sent("/material/index/v8/newsDetail").size());
        // share_infor is tapped first and share after it; neither may start an activity or close
        // the page.
        assertTrue(tap(article.findViewById(R.id.share_infor)));
        assertTrue(tap(article.findViewById(R.id.share)));
        assertEquals(null, shadowOf(article).getNextStartedActivity());
        assertFalse(article.isFinishing());
    }

    @Test
    public void aFailedHomeIsAskedForAgainThreeTimes() throws Exception {
        member();
        Robolectric.buildActivity(V9MaterialIndexActivity.class).setup().get();
        settle();
        // Every unanswered home request fails: the first attempt plus three repeats makes four.
        assertEquals(4, sent("/material/index/v8/home/42").size());
    }
}
