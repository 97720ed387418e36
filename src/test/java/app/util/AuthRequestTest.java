/*
 * Runs a JDK HttpServer on a free local port and points mima96.backend at it. As the asserted URIs
 * show, AuthRequest's calls to example hosts then arrive with the host as the first path segment.
 * The handler answers the refresh path with a new token pair, answers any other call carrying
 * token=fresh with member data, and answers everything else with 401. The test idles the main
 * looper until two callbacks arrive, then checks their order, the tokens left in AppConfig and the
 * requests logged. The system property is saved before each test and restored after it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AuthRequest against a local HTTP answer (reached through the mima96.backend setting): a GET whose
 * token has expired gets 401, the token is refreshed and the GET is sent again with the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthRequestTest {
    private String backendBefore;
    private HttpServer server;
    /**
     * Synchronized because the server's handler thread appends to it while the test thread reads
     * it.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String call = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            sent.add(call);
            int status = 200;
            String body = "{\"code\":0,\"data\":{\"nickname\":\"Lin\"}}";
            if (call.contains("/auth/tokens/refresh")) {
                body = "{\"code\":0,\"data\":{\"token\":\"fresh\",\"expires_in\":86400,\"refresh_token\":\"r2\"}}";
            } else if (!call.contains("token=fresh")) {
                status = 401;
                body = "{\"code\":401}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        backendBefore = System.getProperty("mima96.backend");
        System.setProperty("mima96.backend", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        if (backendBefore == null) {
            System.clearProperty("mima96.backend");
        } else {
            System.setProperty("mima96.backend", backendBefore);
        }
    }

    @Test
    public void getWithAnExpiredTokenRefreshesTheTokenAndRepeatsTheCall() throws Exception {
        // The AppConfig tokens are static and are set before the request is built, so the first
        // GET carries "stale" and the refresh sends "r1".
        AppConfig.accessToken = "stale";
        AppConfig.refreshToken = "r1";
        final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
        String url = UrlBuilder.appendAppParams("https://api.member.example/apiv3/app/uc/member/info/7");

        // Constructing the request is enough to send it; nothing else is called on it.
        new AuthRequest(RuntimeEnvironment.getApplication(), 0, url, "member_info", false) {
            @Override
            public void onSuccess(String response) {
                got.add(response);
            }

            @Override
            public void onError(VolleyError error) {
                got.add(error.networkResponse.statusCode);
            }
        };
        // Polls for up to 10 seconds, idling the main looper so the callbacks delivered there run.
        // Two results are expected: the 401 error first, then the body of the repeated call.
        for (long end = System.currentTimeMillis() + 10000; got.size() < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(Arrays.<Object>asList(401, "{\"code\":0,\"data\":{\"nickname\":\"Lin\"}}"), got);
        assertEquals("fresh", AppConfig.accessToken);
        assertEquals("r2", AppConfig.refreshToken);
        assertTrue(sent.get(0), sent.get(0).startsWith("GET /api.member.example/apiv3/app/uc/member/info/7?token=stale&"));
        assertTrue(sent.contains("GET /api.vault.example/auth/tokens/refresh?refresh_token=r1"));
        // The last request equals the first with only the token swapped, so every other query
        // parameter is kept on the retry.
        assertEquals(sent.get(0).replace("token=stale", "token=fresh"), sent.get(sent.size() - 1));
    }
}
