/*
 * Starts a Backend that serves JSON files from a temporary data folder and logs requests to a
 * file, then points mima96.backend at its url so the app's Volley requests reach it. One reply
 * file is written, for the task finish path, and every other path has none. Each test triggers a
 * request through app code, waits by idling the main looper, and checks both the callback result
 * and the call Backend recorded in requests. The system property is saved before each test and
 * restored after it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import com.android.volley.VolleyError;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.syrivik.mima96.activity.CrashApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * With the setting mima96.backend, the app's Volley requests go to the backend stand-in: a stored
 * reply comes back as the body, a path without a file gets 404 and the request's error path.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSettingTest {
    private String backendBefore;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Backend backend;
    private File log;

    @Before
    public void startBackend() throws Exception {
        File data = folder.newFolder("data");
        // The reply file's location is the host plus the path plus ".json", matching the finish
        // request that the first test triggers.
        File reply = new File(data, "api.service.example/apiv3/app/a2i/task/finish.json");
        reply.getParentFile().mkdirs();
        Files.write(reply.toPath(), "{\"code\":0,\"message\":\"done\"}".getBytes(StandardCharsets.UTF_8));
        log = new File(folder.getRoot(), "requests.log");
        backend = new Backend(0, data, log);
        backendBefore = System.getProperty("mima96.backend");
        System.setProperty("mima96.backend", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (backendBefore == null) {
            System.clearProperty("mima96.backend");
        } else {
            System.setProperty("mima96.backend", backendBefore);
        }
    }

    @Test
    public void taskFinishIsPostedToTheStandInAndGetsTheStoredReply() throws Exception {
        // isFinish("sign") posts the finish task. Its result shows only as a CrashApplication log
        // line, so the test waits for that line.
        CrashApplication.getInstance().isFinish("sign");
        waitFor(() -> ShadowLog.getLogsForTag("CrashApplication").stream()
                .anyMatch(l -> l.msg.equals("task finish: {\"code\":0,\"message\":\"done\"}")));

        Backend.Call call = backend.requests.get(0);
        assertEquals("POST api.service.example/apiv3/app/a2i/task/finish", call.method + " " + call.host + call.path);
        Map<String, String> form = new HashMap<String, String>();
        // No member is set in this test, and the form is expected to carry user_id -1 together
        // with the type and source.
        form.put("user_id", "-1");
        form.put("type", "sign");
        form.put("source", "android");
        assertEquals(form, call.form());
        // The token travels in the query string, not in the form.
        assertTrue(call.query, call.query.startsWith("token="));
        // The request log on disk records the path without the host.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("\"path\":\"/apiv3/app/a2i/task/finish\""));
    }

    @Test
    public void pathWithoutAFileGets404AndTheRequestsErrorPath() throws Exception {
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());
        // No file exists for this path, so Backend answers 404 with a message that names the host
        // and path.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/5");
        new AuthRequest(CrashApplication.getInstance(), 0, url, "member_info", false) {
            @Override
            public void onSuccess(String response) {
                got.add("success " + response);
            }

            @Override
            public void onError(VolleyError error) {
                // The error callback reads both the status and the body from networkResponse.
                got.add(error.networkResponse.statusCode + " " + new String(error.networkResponse.data, StandardCharsets.UTF_8));
            }
        };
        waitFor(() -> !got.isEmpty());

        assertEquals("[404 {\"code\":404,\"message\":\"no data file for api.service.example/apiv3/app/uc/member/info/v9/getFull/5\"}]", got.toString());
        assertEquals(404, backend.requests.get(0).status);
    }

    /**
     * Checks the condition every 20 ms for at most 10 seconds, idling the main looper each time so
     * callbacks posted there run. On timeout it returns quietly and leaves the assertions to fail.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
