/*
 * Starts the app from its launcher activity against a Backend serving the sample data folder,
 * presses the guide's jump button, and builds the main activity from the intent the guide started.
 * Robolectric only records started activities, so each next screen is built by hand from
 * getNextStartedActivity. After each step, settle drains the main looper until the backend's
 * request count stops changing. The main screen's texts and the backend calls are printed, and its
 * decor view is drawn to a PNG.
 */
package net.syrivik.mima96;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import backend.Backend;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.widget.MyFragmentTabHost;

/**
 * Starts the app the way a user does: the backend stand-in with its sample data, the launcher from the
 * manifest, the guide left as a guest, then the main screen, whose visible texts it prints and draws
 * to target/main-screen.png.
 * README: {@code mvn test -Dtest=StartTest}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
public class StartTest {

    /** Robolectric's own TabHost shadow keeps the tabs out of the TabWidget; these let Android's run. */
    @Implements(TabHost.class)
    public static class AndroidTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }

    // Shared by both class hooks: set up once before all tests of the class and stopped after
    // them.
    static Backend backend;
    static String previousBackend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The data folder and the request log are relative paths, so the test must run from the
        // project directory.
        backend = new Backend(0, new File("stubs/backend/data"), new File("target/backend-requests.log"));
        // The earlier value is kept for stopBackend. The property is set in @BeforeClass so that
        // it is in place before any activity is built.
        previousBackend = System.getProperty("mima96.backend");
        System.setProperty("mima96.backend", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.setProperty("mima96.backend", previousBackend);
        backend.stop();
    }

    /** Runs the main looper until the backend has been quiet for a while (Volley answers on it). */
    static void settle() throws InterruptedException {
        // seen starts at -1, so the first pass never counts as quiet. Each pass idles the looper
        // for 200 ms of virtual time and sleeps 50 ms of real time so backend threads can answer.
        // It then counts passes in a row with an unchanged request count. Five quiet passes end
        // the loop, and 100 passes cap it at about 5 s of sleep (100 × 50 ms).
        int seen = -1;
        for (int quiet = 0, i = 0; quiet < 5 && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            quiet = backend.requests.size() == seen ? quiet + 1 : 0;
            seen = backend.requests.size();
        }
        // A last idle runs whatever the final pass posted, without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Walks the tree depth first and skips hidden subtrees whole, so a TextView inside a hidden
    // parent is left out. Blank texts are dropped and newlines flattened, so each view takes one
    // indented line.
    static void printTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launcherLeadsAGuestToTheMainScreenWithItsFiveTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest rather than named, so the test follows whichever
        // activity the manifest marks as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, so the guide's
        // layout is attached before its button is clicked.
        Activity guide = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        // performClick calls the listener directly, with no touch, so it does not check whether
        // the button can be reached on screen.
        guide.findViewById(R.id.jump_btn).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivityV9.class.getName(), next.getComponent().getClassName());
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class, next).setup().get();
        settle();

        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Five tabs with the first one current. The count relies on the real TabHost code that the
        // empty shadows let run.
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        StringBuilder screen = new StringBuilder("MainActivityV9, Home tab, shows:\n");
        printTexts(main.getWindow().getDecorView(), screen);
        System.out.println(screen);
        View decor = main.getWindow().getDecorView();
        // Under native graphics mode, draw renders real pixels into a bitmap the size of the
        // laid-out decor view.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("backend requests:");
        for (Backend.Call call : backend.requests) {
            System.out.println("  " + call);
        }
        // The only check on the backend is that at least one request was sent during the start.
        assertTrue(backend.requests.size() > 0);
    }
}
