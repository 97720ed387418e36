// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app uses): the native side of the page's
// "wvjbscheme" bridge. No bridge script of the SDK runs here, so no message ever waits at start-up and the
// page's queue is never fetched; a message dispatched is handed to the page's script, if it has one.
package jsbridge;

import com.xiaoe.shop.webcore.core.webview.ICustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class WebViewJavascriptBridge {

    private final ICustomWebView webView;
    private List<BridgeMessage> startupMessage;

    public WebViewJavascriptBridge(ICustomWebView webView) { this.webView = webView; }

    public List<BridgeMessage> getStartupMessage() { return startupMessage; }

    public void setStartupMessage(List<BridgeMessage> startupMessage) { this.startupMessage = startupMessage; }

    public void dispatchMessage(BridgeMessage m) {
        JSONObject json = new JSONObject();
        try {
            json.put("callbackId", m.callbackId);
            json.put("responseId", m.responseId);
            json.put("responseData", m.responseData);
            json.put("data", m.data);
            json.put("handlerName", m.handlerName);
        } catch (JSONException e) {
            return;
        }
        run("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json.toString()) + ");");
    }

    /** The page answered with "wvjbscheme://return/...": with no handler of the SDK here, nothing waits for it. */
    public void handlerReturnData(String url) {
    }

    public void flushMessageQueue() { run("WebViewJavascriptBridge._fetchQueue();"); }

    private void run(String js) {
        Object view = webView == null ? null : webView.getAgentWebView();
        if (view instanceof android.webkit.WebView) ((android.webkit.WebView) view).loadUrl("javascript:" + js);
        else if (view instanceof com.tencent.smtt.sdk.WebView) ((com.tencent.smtt.sdk.WebView) view).loadUrl("javascript:" + js);
    }
}
