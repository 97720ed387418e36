// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app uses): the base of the SDK's web view client
// for the system WebView: the client it wraps, the view it serves and that view's page bridge.
package webclient;

import android.webkit.WebViewClient;

import com.xiaoe.shop.webcore.core.webclient.webviewclient.AgentWebViewClient;
import com.xiaoe.shop.webcore.core.webview.ICustomWebView;

import jsbridge.WebViewJavascriptBridge;

public class PlayerHelper extends WebViewClient {

    protected WebViewClient agentWebViewClient;
    protected ICustomWebView customWebView;
    protected WebViewJavascriptBridge jsBridge;

    public void bindClient(WebViewClient agentWebViewClient) { this.agentWebViewClient = agentWebViewClient; }

    public void bindView(AgentWebViewClient webViewClient, ICustomWebView customWebView) {
        this.customWebView = customWebView;
        jsBridge = new WebViewJavascriptBridge(customWebView);
    }
}
