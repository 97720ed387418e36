package net.syrivik.mima96;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Base of the job tests: the backend stand-in answers from a data folder that each test fills
 * ({@link #answer}), and the app reaches it through the setting mima96.backend, set before the
 * application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static Backend backend;
    protected static File data;
    private static String previousBackend;

    @BeforeClass
    public static void startBackend() throws IOException {
        data = Files.createTempDirectory("mima96-data").toFile();
        backend = new Backend(0, data, null);
        previousBackend = System.getProperty("mima96.backend");
        System.setProperty("mima96.backend", backend.url());
    }

    @AfterClass
    public static void stopBackend() throws IOException {
        System.setProperty("mima96.backend", previousBackend);
        backend.stop();
        clear(data);
        data.delete();
    }

    @After
    public void forgetAnswers() throws IOException {
        clear(data);
        backend.requests.clear();
    }

    private static void clear(File dir) throws IOException {
        try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir.toPath())).forEach(p -> p.toFile().delete());
        }
    }

    /** The backend answers https://{hostAndPath} (any query, any method) with json. */
    protected static void answer(String hostAndPath, String json) throws IOException {
        File file = new File(data, hostAndPath + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The requests the app sent whose path contains part, in order. */
    protected static List<Backend.Call> sent(String part) {
        List<Backend.Call> calls = new ArrayList<>();
        synchronized (backend.requests) {
            for (Backend.Call call : backend.requests) {
                if (call.path.contains(part)) {
                    calls.add(call);
                }
            }
        }
        return calls;
    }

    /** Runs the main looper until the backend has been quiet for a while (Volley answers on it). */
    protected static void settle() throws InterruptedException {
        int seen = -1;
        for (int quiet = 0, i = 0; quiet < 4 && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            quiet = backend.requests.size() == seen ? quiet + 1 : 0;
            seen = backend.requests.size();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The profile answer the app reads its member from. */
    public static void member(String user) throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":" + user + "}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        // on a cold start the profile answer can come after one settle: until then the guest (-1) is current
        settle();
        for (int i = 0; i < 20 && CrashApplication.getInstance().getCurrentUser().getId() == -1; i++) {
            settle();
        }
    }

    /** Settles until the app has sent count requests whose path contains part (10 s at most). */
    protected static void await(String part, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; sent(part).size() < count && System.currentTimeMillis() < end; ) {
            settle();
        }
    }

    /**
     * Taps the screen at view's centre as a user would, after scrolling its scrolling parents to it:
     * the touch goes to the window, so whatever lies on top there gets it. False where the view has
     * no size or its centre is off the screen.
     */
    protected static boolean tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Whether view's picture holds more than one colour: a word picture does, a blank placeholder doesn't. */
    protected static boolean showsAWord(android.widget.ImageView view) {
        android.graphics.Bitmap art = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        for (int x = 0; x < art.getWidth(); x++) {
            for (int y = 0; y < art.getHeight(); y++) {
                if (art.getPixel(x, y) != art.getPixel(0, 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the shown TextViews under view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
            if (!text.isEmpty()) {
                out.append(text.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
