/*
 * Opens the learning tab of MainActivityV9 by delivering the page extra "xx" through newIntent,
 * then checks which ViewPager section is current, which requests went out and where taps lead. A
 * section is chosen either by tapping one of the linearLayout tabs in the section row, or through
 * the "page" key in the "xx" shared preferences, which the tab reads and clears when it comes
 * back. Several tests draw the decor view onto a 360 by 740 bitmap, matching the w360dp-h740dp
 * qualifier, so that views are laid out at real positions before tap hits their centre. Most tests
 * run without a member, so taps that need an account end on V9LoginByWxActivity.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.StartTest;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * E1: the learning tab, opened by a link to page "xx": it starts on the online courses, and a
 * section another screen asked for (columns) is shown when the tab comes back. Its five section tabs
 * stand in one row above the pages, and the offline page's course list can be tapped.
 */
@Config(shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
public class LearningTabTest extends JobTest {

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLearningTabOpensOnOnlineCoursesAndShowsTheSectionAskedFor() throws Exception {
        ActivityController<MainActivityV9> screen = Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        screen.newIntent(new Intent(screen.get(), MainActivityV9.class).putExtra("page", "xx"));
        settle();
        MainActivityV9 main = screen.get();
        // Tab index 3 of the tab host is the learning tab, and its section pager starts on item 0,
        // the online courses, whose home data is requested.
        assertEquals(3, ((MyFragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        ViewPager sections = main.findViewById(R.id.viewPager);
        assertEquals(0, sections.getCurrentItem());
        assertTrue(!sent("/lc/online/index/v11/home/").isEmpty());

        // Storing "package" and showing the tab again moves the pager to item 1 and requests the
        // column home data. The key is then removed, so a later resume does not switch sections
        // again.
        main.getSharedPreferences("xx", Context.MODE_PRIVATE).edit().putString("page", "package").commit();
        screen.pause().resume();
        settle();
        assertEquals(1, sections.getCurrentItem());
        assertTrue(!sent("/lc/column/v11/home/").isEmpty());
        assertEquals(null, main.getSharedPreferences("xx", Context.MODE_PRIVATE).getString("page", null));
        // the columns' buy button says so and a tap at its centre opens the column packs
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888)));
        View buy = sections.findViewById(R.id.vip_iv);
        assertEquals("Buy column packs\n", texts((View) buy.getParent()));
        // tap reports whether the click landed, and the buy screen it opens is checked by its
        // class name.
        assertTrue(tap(buy));
        assertEquals("net.syrivik.mima96.activity.fm.V9FmPackageBuyActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theSectionTabsStandInOneRowAndTheOfflineCoursesCanBeTapped() throws Exception {
        // The reply is registered before the activity is built, so the offline section's first
        // load gets exactly one course in allList.
        answer("api.example/apiv3/app/lc/offline/index/v11/home/-1", "{\"code\":0,\"data\":{\"adList\":[],\"zjbmList\":[],"
                + "\"allList\":[{\"id\":501,\"title\":\"Talent course\",\"startdate\":\"2099-12-05 09:00:00\"}],\"onlineList\":[]}}");
        ActivityController<MainActivityV9> screen = Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        screen.newIntent(new Intent(screen.get(), MainActivityV9.class).putExtra("page", "xx"));
        settle();
        MainActivityV9 main = screen.get();
        // The first and fifth section tabs have the same top, which shows that all five fit in one
        // row at 360dp.
        assertEquals(main.findViewById(R.id.linearLayout1).getTop(), main.findViewById(R.id.linearLayout5).getTop());
        // the tab's customer service button says so; a guest's tap at its centre is sent to log in
        View service = ((View) main.findViewById(R.id.viewPager).getParent()).findViewById(R.id.kefu_btn);
        assertEquals("Customer service\n", texts((View) service.getParent()));
        assertTrue(tap(service));
        assertEquals("net.syrivik.mima96.activity.login.V9LoginByWxActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // linearLayout3 selects pager item 2, the offline page, as the next assertion confirms.
        assertTrue(tap(main.findViewById(R.id.linearLayout3)));
        settle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView courses = main.findViewById(R.id.course_recycler_view);
        // the pager scrolls to the page as the screen is drawn
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888)));
        // Tapping the first course row as a guest leads to the login.
        assertTrue(tap(courses.getChildAt(0)));
        assertEquals("net.syrivik.mima96.activity.login.V9LoginByWxActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theKnowledgePageScrollsToItsLastCodeCourse() throws Exception {
        // mmjxList holds three items, so child index 2 in the list is the last code course.
        answer("api.knowledge-app.example/apiv3/app/lc/knowledge/index/v11/home/-1", "{\"code\":0,\"data\":{\"adList\":[],\"qxszList\":[],\"mrkList\":[],\"mmjxList\":["
                + "{\"id\":7,\"title\":\"Code seven\"},{\"id\":8,\"title\":\"Code eight\"},{\"id\":9,\"title\":\"Code nine\"}]}}");
        ActivityController<MainActivityV9> screen = Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        screen.newIntent(new Intent(screen.get(), MainActivityV9.class).putExtra("page", "xx"));
        settle();
        MainActivityV9 main = screen.get();
        // linearLayout4 opens the knowledge page, whose list is cp_recycler_view.
        assertTrue(tap(main.findViewById(R.id.linearLayout4)));
        settle();
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888)));
        RecyclerView courses = main.findViewById(R.id.cp_recycler_view);
        assertTrue(tap(courses.getChildAt(2)));
        assertEquals("net.syrivik.mima96.activity.login.V9LoginByWxActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a pull to refresh that finds no code courses any more empties the list
        answer("api.knowledge-app.example/apiv3/app/lc/knowledge/index/v11/home/-1", "{\"code\":0,\"data\":{\"adList\":[],\"qxszList\":[],\"mrkList\":[],\"mmjxList\":[]}}");
        ((KnowledgeHomeFragment) androidx.fragment.app.FragmentManager.findFragment(courses)).loadHomeData(); // what a pull to refresh runs
        settle();
        // After the reload with an empty mmjxList the list shows no rows, so items from the first
        // load are not kept.
        assertEquals(0, courses.getChildCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aColumnsFormerPriceIsStruckThroughAndStaysSmooth() throws Exception {
        // The column has price 99 and linePrice 199, and the former price view is expected to end
        // with the linePrice.
        answer("api.app.example/apiv3/app/lc/column/v11/home/-1", "{\"code\":0,\"data\":{\"adList\":[],\"columnList\":["
                + "{\"id\":3,\"title\":\"Code column\",\"price\":99,\"linePrice\":199}]}}");
        ActivityController<MainActivityV9> screen = Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        screen.newIntent(new Intent(screen.get(), MainActivityV9.class).putExtra("page", "xx"));
        settle();
        MainActivityV9 main = screen.get();
        main.getSharedPreferences("xx", Context.MODE_PRIVATE).edit().putString("page", "package").commit();
        screen.pause().resume();
        settle();
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888)));
        TextView former = main.findViewById(R.id.viewPager).findViewById(R.id.origin_price_tv);
        assertTrue(former.getText().toString(), former.getText().toString().endsWith("199"));
        // Masking with both flags checks only these two and ignores any other paint flags:
        // STRIKE_THRU draws the line through the former price, and ANTI_ALIAS keeps the text
        // smooth.
        int both = Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
        assertEquals(both, former.getPaintFlags() & both);
    }

    /** E1: the package section shows its record button after the live section hid it, and it opens the package orders. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void thePackageSectionsRecordButtonOpensThePackageOrdersAfterTheLiveSection() throws Exception {
        // A member with id 42 is set and the locale preferences are stored before the activity
        // starts, so both apply from the first load.
        member("{\"id\":42}");
        net.syrivik.mima96.activity.CrashApplication.getInstance().getSharedPreferences("locale", 0).edit().putString("name", "zh-Hans").putString("value", "0").commit();
        ActivityController<MainActivityV9> screen = Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        screen.newIntent(new Intent(screen.get(), MainActivityV9.class).putExtra("page", "xx"));
        settle();
        MainActivityV9 main = screen.get();
        // linearLayout5 opens the live section, which hides the record button, and linearLayout2
        // then returns to the package section.
        assertTrue(tap(main.findViewById(R.id.linearLayout5)));
        assertTrue(tap(main.findViewById(R.id.linearLayout2)));
        // Drains the activities started so far, so the next one read is the one the record button
        // opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        assertTrue(tap(((View) main.findViewById(R.id.viewPager).getParent()).findViewById(R.id.record_btn)));
        // The orders screen is opened with type "package".
        assertEquals("package", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
    }
}
