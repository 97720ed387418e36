package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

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
 * section another screen asked for (columns) is shown when the tab comes back.
 */
@Config(shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
public class LearningTabTest extends JobTest {

    @Test
    public void theLearningTabOpensOnOnlineCoursesAndShowsTheSectionAskedFor() throws Exception {
        ActivityController<MainActivityV9> screen = Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        screen.newIntent(new Intent(screen.get(), MainActivityV9.class).putExtra("page", "xx"));
        settle();
        MainActivityV9 main = screen.get();
        assertEquals(3, ((MyFragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        ViewPager sections = main.findViewById(R.id.viewPager);
        assertEquals(0, sections.getCurrentItem());
        assertTrue(!sent("/lc/online/index/v11/home/").isEmpty());

        main.getSharedPreferences("xx", Context.MODE_PRIVATE).edit().putString("page", "package").commit();
        screen.pause().resume();
        settle();
        assertEquals(1, sections.getCurrentItem());
        assertTrue(!sent("/lc/column/v11/home/").isEmpty());
        assertEquals(null, main.getSharedPreferences("xx", Context.MODE_PRIVATE).getString("page", null));
    }
}
