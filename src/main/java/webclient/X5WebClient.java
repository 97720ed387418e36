package webclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xiaoe.shop.webcore.core.webclient.webviewclient.AgentWebViewClient;
import com.xiaoe.shop.webcore.core.webclient.webviewclient.OutLinkListener;
import com.xiaoe.shop.webcore.core.webclient.webviewclient.PageLoadStateListener;
import com.xiaoe.shop.webcore.core.webclient.webviewclient.PayInterceptListener;
import com.xiaoe.shop.webcore.core.webclient.webviewclient.UrlInterceptListener;
import com.xiaoe.shop.webcore.core.webview.ICustomWebView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import agent.WebAgent;
import callback.ReceivedErrorCallback;
import app.session.CookieStore;
import jsbridge.BridgeMessage;
import jsbridge.WebUtils;
import androidx.annotation.RequiresApi;
import storage.StorageUtils;

public class X5WebClient extends MediaController2 {

    /**
     * Failures since the last finish; cleared wholesale in onPageFinished, so one error suppresses
     * at most the next loaded callback.
     */
    public Set<String> errorUrls = new HashSet<>();
    /**
     * URLs started but not yet finished; a finish without a prior start never counts as loaded.
     */
    public Set<String> startedUrls = new HashSet<>();
    /**
     * Read once in the constructor; null disables injection.
     */
    public final String bridgeScript;
    /**
     * Weak so the client does not keep the activity alive; callers must handle a cleared
     * reference.
     */
    public WeakReference<Activity> activityRef;
    public WeakReference<ReceivedErrorCallback> callbackRef;
    public boolean jsInjectEnabled;

    public PayInterceptListener payInterceptListener;
    public OutLinkListener outLinkListener;
    public UrlInterceptListener urlInterceptListener;
    public PageLoadStateListener pageLoadStateListener;

    /**
     * activity and clientConfig are dereferenced immediately, so neither may be null.
     */
    public X5WebClient(Activity activity, WebAgent.ClientConfig clientConfig) {
        activityRef = new WeakReference<>(activity);
        callbackRef = new WeakReference<>(clientConfig.callback);
        jsInjectEnabled = clientConfig.jsInjectEnabled;
        bridgeScript = WebUtils.readAsset(activity.getApplicationContext(), "XEWebViewJavascriptBridge.js");
    }

    @Override
    public void bindClient(WebViewClient agentWebViewClient) {
        super.bindClient(agentWebViewClient);
    }

    @Override
    public void bindView(AgentWebViewClient webViewClient, ICustomWebView customWebView) {
        super.bindView(webViewClient, customWebView);
    }

    public void setOutLinkListener(OutLinkListener listener) {
        this.outLinkListener = listener;
    }

    /**
     * The URL is recorded even when the callback has been collected, so the loaded signal is still
     * suppressed.
     */
    public final void reportError(int errorCode, String description, String failingUrl) {
        errorUrls.add(failingUrl);
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onReceivedError(errorCode, description, failingUrl);
        }
    }

    /**
     * Evaluates the script in the current page; the null callback discards any result.
     */
    public final void injectBridge(WebView webView) {
        if (bridgeScript != null) {
            webView.evaluateJavascript("javascript:" + bridgeScript, null);
        }
    }

    public void setPageLoadStateListener(PageLoadStateListener listener) {
        this.pageLoadStateListener = listener;
    }

    public void setPayInterceptListener(PayInterceptListener listener) {
        this.payInterceptListener = listener;
    }

    public void setUrlInterceptListener(UrlInterceptListener listener) {
        this.urlInterceptListener = listener;
    }

    /**
     * 打开微信
     */
    public final boolean openWeixinScheme(String url) {
        if (url.startsWith("weixin://")) {
            try {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Example: start A, finish A fires onPageLoaded once; start A, error on A, finish A fires
        // nothing.
        if (!errorUrls.contains(url) && startedUrls.contains(url)) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onPageLoaded();
            }
        }
        if (startedUrls.contains(url)) {
            startedUrls.remove(url);
        }
        if (!errorUrls.isEmpty()) {
            errorUrls.clear();
        }

        // A finished page starts with no injected script, so the bridge is added again for URLs
        // shouldInjectBridge accepts.
        if (WebUtils.shouldInjectBridge(url)) {
            injectBridge(webView);
        }

        // Startup messages are sent once, after injection, then the list is nulled so later
        // finishes skip this.
        if (this.jsBridge != null && this.jsBridge.getStartupMessage() != null) {
            Iterator iterator = this.jsBridge.getStartupMessage().iterator();
            while (iterator.hasNext()) {
                BridgeMessage m = (BridgeMessage) iterator.next();
                this.jsBridge.dispatchMessage(m);
            }
            this.jsBridge.setStartupMessage(null);
        }

        // Syncs cookies from this WebView's CookieManager into CookieStore after each finish,
        // passing on null when there are none.
        String cookieValue = CookieManager.getInstance().getCookie(url);
        CookieStore.getInstance().setCookie(cookieValue);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (!startedUrls.contains(url)) {
            startedUrls.add(url);
        }
        if (pageLoadStateListener != null) {
            pageLoadStateListener.onPageStarted(url);
        }
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    @RequiresApi(api = 23)
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only main-frame errors mark the page failed; subresource failures are ignored.
        if (webResourceRequest.isForMainFrame()) {
            this.reportError(webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The raw form is needed for the pay reload and the no-decode out-link callback.
        String rawUrl = url;
        try {
            // On a malformed escape such as a bare % the raw URL is kept and the checks below use
            // it.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        StorageUtils.put("xiaoe_app_target_url", url);
        // A listener returning true handles the payment; otherwise the raw URL is reloaded here
        // with a referer and the original navigation cancelled.
        if (url.startsWith("https://wx.tenpay.com")) {
            if (payInterceptListener != null) {
                boolean bPayInterce = payInterceptListener.interceptPay(0, url);
                if (bPayInterce) {
                    return true;
                }
            }
            // WeChat Pay pages need the stored referer header
            Map<String, String> header = new HashMap<>();
            if (activityRef.get() != null) {
                StorageUtils.init(activityRef.get().getApplicationContext(), "XIAO_E_SDK");
            }
            header.put("referer", (String) StorageUtils.get("referer", "https://h5-pay.sdk.example"));
            webView.loadUrl(rawUrl, header);
            return true;
        }
        if (openWeixinScheme(url)) return true;
        // links flagged for an outside browser go to the out-link listener
        if (url.contains("needoutlink=1") || url.contains("needbrowserlink=1")) {
            // The navigation is cancelled whether or not a listener is set.
            if (outLinkListener != null) {
                outLinkListener.onOutLinkCallBack(url);
                outLinkListener.onOutLinkNoDecodeCallback(rawUrl);
            }
            return true;
        }

        // Injection does not stop the chain; later steps still run.
        if ((jsInjectEnabled || url.contains("outLoginHint")) && WebUtils.shouldInjectBridge(url)) {
            injectBridge(webView);
        }
        if (url.startsWith("wvjbscheme://return/")) {
            this.jsBridge.handlerReturnData(url);
            return true;
        }
        if (url.startsWith("wvjbscheme://")) {
            this.jsBridge.flushMessageQueue();
            return true;
        }
        // true claims and cancels the load; false defers to the superclass.
        if (urlInterceptListener != null) {
            boolean bCostomUrl = urlInterceptListener.shouldOverrideUrlLoading(url);
            if (!bCostomUrl) return super.shouldOverrideUrlLoading(webView, url);
            return bCostomUrl;
        }


        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Reports every error on this path, with no main-frame filter.
        this.reportError(errorCode, description, failingUrl);
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // The request URL stays undecoded for the referer reload and the no-decode out-link
        // callback.
        String url = webResourceRequest.getUrl().toString();
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        StorageUtils.put("xiaoe_app_target_url", url);
        if (url.startsWith("https://wx.tenpay.com")) {
            if (payInterceptListener != null) {
                boolean bPayInterce = payInterceptListener.interceptPay(0, url);
                if (bPayInterce) {
                    return true;
                }
            }
            Map<String, String> header = new HashMap<>();
            if (activityRef.get() != null) {
                StorageUtils.init(activityRef.get().getApplicationContext(), "XIAO_E_SDK");
            }
            header.put("referer", (String) StorageUtils.get("referer", "https://h5-pay.sdk.example"));
            webView.loadUrl(webResourceRequest.getUrl().toString(), header);
            return true;
        }
        if (openWeixinScheme(url)) return true;
        if (url.contains("needoutlink=1") || url.contains("needbrowserlink=1")) {
            if (outLinkListener != null) {
                outLinkListener.onOutLinkCallBack(url);
                outLinkListener.onOutLinkNoDecodeCallback(webResourceRequest.getUrl().toString());
            }
            return true;
        }
        if ((jsInjectEnabled || url.contains("outLoginHint")) && WebUtils.shouldInjectBridge(url)) {
            injectBridge(webView);
        }
        if (url.startsWith("wvjbscheme://return/")) {
            this.jsBridge.handlerReturnData(url);
            return true;
        }

        if (url.startsWith("wvjbscheme://")) {
            this.jsBridge.flushMessageQueue();
            return true;
        }

        if (urlInterceptListener != null) {
            // The listener receives the decoded URL here, as in the string overload.
            boolean bCostomUrl = urlInterceptListener.shouldOverrideUrlLoading(url);
            if (!bCostomUrl) return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            return bCostomUrl;
        }

        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }
}
