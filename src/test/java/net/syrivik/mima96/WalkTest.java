/*
 * Walks the app by dispatched touches from the launcher through the guide, each tab of the main
 * screen from last to first, the VIP offer dialog on tab 1, and the two sign-in screens. Each
 * screen goes through findFaults. findFaults walks the shown view tree and, for each view with a
 * click listener, scrolls the view into sight, checks its size and position, and presses its
 * centre with a touch that is cancelled, so nothing opens. The backend answers are copied from the
 * sample data folder into JobTest's per-test folder before the launcher starts.
 */
package net.syrivik.mima96;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.login.V10LoginByPhoneActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The walk from the start on a 360x740 dp phone, by touch: the guide, each of the five tabs (each page of their
 * pagers, the VIP offer dialog), sign-in. On each screen every shown control must have a size, lie on the screen once its scrolling parents scroll to it, and
 * take a touch at its centre.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
public class WalkTest extends JobTest {

    /** Adds to faults each shown control under view that is 0 px, off the screen, or whose centre a touch doesn't reach. */
    static void findFaults(String screen, View root, View view, StringBuilder faults) {
        // A hidden view's whole subtree is skipped, so controls inside a hidden parent are never
        // checked.
        if (!view.isShown()) {
            return;
        }
        if (view.hasOnClickListeners()) {
            // A control with no id is named by its toString so that its fault line still
            // identifies it.
            String name = screen + " " + (view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId()));
            // A zero-size or off-screen control returns at once, so its children are not walked
            // either.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.append(name).append(" is 0 px\n");
                return;
            }
            // The true flag asks scrolling parents to jump without animation, and the idle lets
            // that scroll apply before the position is read.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            // The centre is tested against the root's size: the decor view for an activity, or the
            // dialog's own decor for the VIP offer.
            if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
                faults.append(name).append(" is off the screen at ").append(x).append(',').append(y).append('\n');
                return;
            }
            // DOWN is followed by 200 ms of idle, because a view inside a scrolling container
            // shows its press only after the tap timeout. CANCEL then ends the touch in place of
            // UP, so no click fires and the walk stays on this screen.
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean pressed = pressed(view);
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_CANCEL, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            if (!pressed) {
                faults.append(name).append(" does not take a touch at its centre ").append(x).append(',').append(y).append('\n');
            }
        }
        // A pager's pages lie side by side, so only the page in view is walked, after moving to
        // each page in turn as a swipe would.
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            // a user swipes to each page: the controls of the page in view are checked
            ViewPager pager = (ViewPager) view;
            int current = pager.getCurrentItem();
            // At most 10 pages are visited, so an adapter with more leaves its later pages
            // unchecked.
            for (int page = 0; page < Math.min(pager.getAdapter().getCount(), 10); page++) {
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // Only the child whose left edge equals the pager's scroll offset is the page
                    // in view. Neighbouring pages kept alive beside it are skipped.
                    if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                        findFaults(screen, root, pager.getChildAt(i), faults);
                    }
                }
            }
            // Returning to the starting page without animation leaves the pager as it was for the
            // checks and taps that follow.
            pager.setCurrentItem(current, false);
            shadowOf(Looper.getMainLooper()).idle();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findFaults(screen, root, ((ViewGroup) view).getChildAt(i), faults);
            }
        }
    }

    // Descendants count too, because the touch can land on a child that takes the press itself.
    private static boolean pressed(View view) {
        if (view.isPressed()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressed(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // Collects the fault lines of every screen in this one test. The static findFaults receives it
    // as a parameter.
    private final StringBuilder faults = new StringBuilder();

    private void checked(String screen, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        findFaults(screen, decor, decor, faults);
    }

    // Asserts that the previous screen started the expected class, builds it from that same
    // intent, and settles its backend requests before returning it.
    private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, next).setup().get();
        settle();
        return activity;
    }

    @Test
    public void aGuestReachesEachControlOfTheGuideTheTabsAndSignInByTouch() throws Exception {
        // Each sample file is registered under its path relative to the data folder, without
        // .json, because answer adds the extension back. JobTest clears these answers after the
        // test.
        try (Stream<Path> files = Files.walk(new File("stubs/backend/data").toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                answer(new File("stubs/backend/data").toPath().relativize(file).toString().replaceAll("\\.json$", ""),
                        new String(Files.readAllBytes(file), "UTF-8"));
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity guide = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        settle();
        checked("guide", guide);
        assertTrue(tap(guide.findViewById(R.id.jump_btn)));
        settle();
        MainActivityV9 main = (MainActivityV9) next(guide, MainActivityV9.class);

        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tabs are tapped from last to first, and the main screen starts on tab 0, so every tap
        // moves to a different tab.
        for (int tab = tabs.getTabWidget().getTabCount() - 1; tab >= 0; tab--) {
            assertTrue("tab " + tab, tap(tabs.getTabWidget().getChildTabViewAt(tab)));
            settle();
            // The tap must really select its tab; a tab view covered by something else would fail
            // here.
            assertEquals(tab, tabs.getCurrentTab());
            checked("tab " + tab, main);
            if (tab == 1) { // a guest's "more" on the famous people offers VIP in a dialog
                assertTrue(tap(main.findViewById(R.id.person_more)));
                Dialog offer = ShadowDialog.getLatestDialog();
                View window = offer.getWindow().getDecorView();
                // The dialog's window lies over the activity's, so its own decor view is the root
                // for both the walk and the touches.
                findFaults("VIP offer", window, window, faults);
                // Dismissed before the next tab so the dialog does not take that tab's tap.
                offer.dismiss();
            }
        }

        assertTrue(tap(main.findViewById(R.id.login_rl)));
        Activity signIn = next(main, V9LoginByWxActivity.class);
        checked("sign-in", signIn);
        assertTrue(tap(signIn.findViewById(R.id.login_phone_btn)));
        checked("phone sign-in", next(signIn, V10LoginByPhoneActivity.class));
        // One assertion over all collected lines, so a failure lists every fault of the walk at
        // once.
        assertEquals("", faults.toString());
    }
}
