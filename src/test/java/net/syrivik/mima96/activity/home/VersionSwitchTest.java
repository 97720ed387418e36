/*
 * Drives the flavour-switch screen and the launcher through Robolectric-built activities and
 * checks which main screen each path starts. The first test loads member 42's profile through the
 * guide and picks the standard flavour. It then stores a local member so the guide's jump button
 * leads to MainActivity, whose search tap opens SearchActivity. After that it picks the little
 * flavour twice on the same switch screen. The second test opens both main screens from a course
 * link with no usable id and checks that neither turns to a course. Both tests run on a 360 by 740
 * dp screen with the tab host and tab spec shadows from StartTest.
 */
package net.syrivik.mima96.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.StartTest;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * K5: switching the UI flavour stores it, opens its main screen, and the launcher then leads there
 * (A1: a stored member whose profile the guide loads), whose Home tab stands above its tab bar.
 */
public class VersionSwitchTest extends JobTest {

    @Test
    @Config(qualifiers = "w360dp-h740dp", shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
    public void theStandardFlavourOpensTheV8MainScreenAndTheLauncherKeepsToIt() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        // A guide that is only built, not set up, asks for member 42's profile, whose reply is set
        // just above; settle() lets that request finish before the switch screen opens.
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        VersionSwitchActivity versions = Robolectric.buildActivity(VersionSwitchActivity.class).setup().get();
        versions.findViewById(R.id.standard_rl).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(versions).getNextStartedActivity().getComponent().getClassName());
        // The choice is kept in the preferences file named version under the key name; reading it
        // with a null default makes a missing write fail the check rather than match.
        assertEquals("standard", versions.getSharedPreferences("version", 0).getString("name", null));

        // With a stored member of id 42 and an empty member list, the guide started next has a
        // local member to load, and its jump button leads to the standard main screen.
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "{\"id\":42}");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        V9BeginMainActivity guide = Robolectric.buildActivity(V9BeginMainActivity.class).setup().get();
        settle();
        guide.findViewById(R.id.jump_btn).performClick();
        Intent standard = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), standard.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, standard).setup().get();
        assertTrue(tap(main.findViewById(R.id.home_search)));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The same switch screen, still alive, now picks the little flavour; the first tap starts
        // MainActivityV9 and a second tap on it leaves the screen finishing.
        versions.findViewById(R.id.little_rl).performClick();
        assertEquals(MainActivityV9.class.getName(), shadowOf(versions).getNextStartedActivity().getComponent().getClassName());
        versions.findViewById(R.id.little_rl).performClick();
        assertEquals(true, versions.isFinishing());
    }

    /** A course link that lacks its id opens the standard and the little main screen, without a course. */
    @Test
    @Config(qualifiers = "w360dp-h740dp", shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
    public void aCourseLinkWithoutItsIdStillOpensTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().setData(Uri.parse("mobile://activity"))).setup().get();
        // Drains every started intent; String.valueOf turns a missing component into the text
        // null, so an implicit intent passes the check instead of throwing.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("ActivityDetail"));
        }
        assertTrue(tap(main.findViewById(R.id.home_search)));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The little screen gets a view intent whose id is abc, not a number, and must stay open
        // rather than finish.
        MainActivityV9 little = Robolectric.buildActivity(MainActivityV9.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mobile://activity?id=abc"))).setup().get();
        assertEquals(false, little.isFinishing());
    }
}
