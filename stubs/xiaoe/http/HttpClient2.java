// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): uploads files to the shop server.
// No shop server can be reached here, so every upload fails, on the main thread, with onFailure.
package http;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class HttpClient2 {

    private static final HttpClient2 instance = new HttpClient2();

    public static HttpClient2 getInstance() { return instance; }

    public void upload(boolean multipart, final String url, Map<String, Object> params, Map<String, String> headers,
            final UploadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { listener.onFailure("no shop server to upload to: " + url); }
        });
    }
}
