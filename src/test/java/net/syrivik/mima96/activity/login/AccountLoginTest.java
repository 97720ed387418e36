package net.syrivik.mima96.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import app.common.AppConfig;

import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.my.V9SettingAccountActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Account login against a local backend answer: the login leaves the app logged in as the member
 * the backend named, the token fetched after it goes with the next request, and removing the
 * account from the settings leaves a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private static HttpServer server;
    private static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private static final AtomicInteger tokens = new AtomicInteger();

    /**
     * Before the application starts, so that everything it sets up (the queue, Countly) goes to
     * this local answer.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String call = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8");
            sent.add(call);
            String answer = "{\"code\":0,\"success\":true,\"data\":{}}";
            if (call.contains("/member/login/v9/account")) {
                answer = "{\"success\":true,\"data\":{\"goto\":\"\",\"user\":{\"id\":42,\"nickname\":\"Lin\",\"isVip\":false}}}";
            } else if (call.contains("/auth/tokens")) {
                answer = "{\"code\":0,\"data\":{\"token\":\"t" + tokens.incrementAndGet() + "\",\"expires_in\":86400,\"refresh_token\":\"r\"}}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("mima96.backend", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void loginLeavesTheMemberLoggedInWithItsTokenAndRemovingTheAccountLeavesAGuest() throws Exception {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertFalse(app.isLogin());
        assertTrue(CrashApplication.isGuester());

        V10LoginByAccountActivity login = Robolectric.buildActivity(V10LoginByAccountActivity.class).setup().get();
        waitFor(() -> "t1".equals(AppConfig.accessToken));
        login.accountEdit.setText("lin");
        login.passwordEdit.setText("secret");
        login.loginButtonLayout.performClick();
        waitFor(() -> "t2".equals(AppConfig.accessToken));

        assertTrue(app.isLogin());
        assertEquals(42, app.getUid());
        assertEquals("t2", AppConfig.accessToken);

        app.isFinish("info");
        waitFor(() -> sent.toString().contains("/task/finish"));
        String finish = null;
        for (String call : sent) {
            if (call.contains("/task/finish")) {
                finish = call;
            }
        }
        assertTrue(finish, finish.contains("token=t2"));
        assertTrue(finish, finish.contains("user_id=42"));

        V9SettingAccountActivity settings = Robolectric.buildActivity(V9SettingAccountActivity.class).setup().get();
        settings.removeLocalAccountInfo();

        assertFalse(app.isLogin());
        assertTrue(CrashApplication.isGuester());
        assertEquals(-1, app.getUid());
    }
}
