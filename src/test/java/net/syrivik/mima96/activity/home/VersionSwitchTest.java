package net.syrivik.mima96.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * K5: switching the UI flavour stores it, opens its main screen, and the launcher then leads there
 * (A1: a stored member whose profile the guide loads).
 */
public class VersionSwitchTest extends JobTest {

    @Test
    public void theStandardFlavourOpensTheV8MainScreenAndTheLauncherKeepsToIt() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        VersionSwitchActivity versions = Robolectric.buildActivity(VersionSwitchActivity.class).setup().get();
        versions.findViewById(R.id.standard_rl).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(versions).getNextStartedActivity().getComponent().getClassName());
        assertEquals("standard", versions.getSharedPreferences("version", 0).getString("name", null));

        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "{\"id\":42}");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        V9BeginMainActivity guide = Robolectric.buildActivity(V9BeginMainActivity.class).setup().get();
        settle();
        guide.findViewById(R.id.jump_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        versions.findViewById(R.id.little_rl).performClick();
        assertEquals(MainActivityV9.class.getName(), shadowOf(versions).getNextStartedActivity().getComponent().getClassName());
        versions.findViewById(R.id.little_rl).performClick();
        assertEquals(true, versions.isFinishing());
    }
}
