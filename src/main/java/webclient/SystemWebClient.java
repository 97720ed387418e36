package webclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import storage.StorageUtils;

public class SystemWebClient extends PlayerHelper {

    /**
     * URLs that failed since the last page finish; onPageFinished empties the whole set on every
     * finish, so an error is remembered only until the next finish of any URL.
     */
    public Set<String> errorUrls = new HashSet<>();
    /**
     * URLs seen by onPageStarted and not yet finished; a finish counts as a successful load only
     * if its URL is in here, which filters out finish events with no matching start.
     */
    public Set<String> startedUrls = new HashSet<String>();
    /**
     * Contents of the bridge asset as returned by readAsset; injectBridge does nothing when it is
     * null.
     */
    public final String bridgeScript;
    /**
     * Held weakly so the client does not keep the activity alive; every use has to cope with a
     * cleared reference.
     */
    public WeakReference<Activity> activityRef;
    public WeakReference<ReceivedErrorCallback> callbackRef;
    /**
     * When true, navigations to URLs accepted by WebUtils.shouldInjectBridge re-inject the bridge;
     * when false, only URLs containing outLoginHint get that injection.
     */
    public boolean jsInjectEnabled;

    public PayInterceptListener payInterceptListener;
    public OutLinkListener outLinkListener;
    public UrlInterceptListener urlInterceptListener;
    public PageLoadStateListener pageLoadStateListener;

    /**
     * The asset is read once here, so the script is fixed for the client's lifetime; activity and
     * clientConfig must be non-null because both are dereferenced immediately.
     */
    public SystemWebClient(Activity activity, WebAgent.ClientConfig clientConfig) {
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

    /**
     * Recording the URL first makes onPageFinished skip the loaded callback for this page even if
     * the error callback is no longer reachable.
     */
    public final void reportError(int errorCode, String description, String failingUrl) {
        errorUrls.add(failingUrl);
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onReceivedError(errorCode, description, failingUrl);
        }
    }

    /**
     * Each call evaluates the whole script again in the current page through a javascript: URL
     * load.
     */
    public final void injectBridge(final WebView webView) {
        if (bridgeScript != null) {
            webView.loadUrl("javascript:" + bridgeScript);
        }
    }


    public void setOutLinkListener(OutLinkListener listener) {
        this.outLinkListener = listener;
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
        // Example: start A, error on A, finish A gives no onPageLoaded; start A, finish A gives
        // exactly one. The check runs before the bookkeeping below removes A.
        if (!errorUrls.contains(url) && startedUrls.contains(url)) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onPageLoaded();
            }
        }
        if (startedUrls.contains(url)) {
            startedUrls.remove(url);
        }
        // Every recorded error is dropped here, not only the one for this URL.
        if (!errorUrls.isEmpty()) {
            errorUrls.clear();
        }

        // A finished page is a new document without earlier injected script, so the bridge is
        // injected again whenever shouldInjectBridge accepts the URL.
        if (WebUtils.shouldInjectBridge(url)) {
            injectBridge(webView);
        }
        // Messages queued before the page was ready are dispatched once, in iteration order, after
        // injection; nulling the list marks startup as done so later finishes skip this block.
        if (this.jsBridge != null && this.jsBridge.getStartupMessage() != null) {
            Iterator iterator = this.jsBridge.getStartupMessage().iterator();

            while (iterator.hasNext()) {
                BridgeMessage m = (BridgeMessage) iterator.next();
                this.jsBridge.dispatchMessage(m);
            }

            this.jsBridge.setStartupMessage(null);
        }

        // Copies this URL's WebView cookies into the app-wide CookieStore after each finish; when
        // getCookie finds none the null value is passed on as is.
        String cookieValue = CookieManager.getInstance().getCookie(url);
        CookieStore.getInstance().setCookie(cookieValue);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // A URL started twice is tracked once and removed by a single finish.
        if (!startedUrls.contains(url)) {
            startedUrls.add(url);
        }
        if (pageLoadStateListener != null) {
            pageLoadStateListener.onPageStarted(url);
        }
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Only main-frame failures count as page errors, so a failed image or script does not mark
        // the page failed; the level check matches the API 23 availability of this overload.
        if (webResourceRequest.isForMainFrame() && currentapiVersion >= Build.VERSION_CODES.M) {
            this.reportError(webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Kept undecoded because the pay-page reload and the no-decode out-link callback need the
        // URL exactly as received.
        String rawUrl = url;
        try {
            // Decoding lets prefix and substring checks match encoded forms; if it throws, for
            // example on a % not followed by two hex digits, the raw URL is used unchanged.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Every navigation, including those intercepted below, is saved in decoded form as the
        // latest target URL.
        StorageUtils.put("xiaoe_app_target_url", url);
        // A listener returning true takes over the payment; otherwise this client reloads the raw
        // URL itself with a referer header and cancels the original navigation.
        if (url.startsWith("https://wx.tenpay.com")) {
            if (payInterceptListener != null) {
                boolean bPayInterce = payInterceptListener.interceptPay(0, url);
                if (bPayInterce) {
                    return true;
                }
            }
            // WeChat Pay pages need the stored referer header
            Map<String, String> header = new HashMap<>();
            // Storage is initialised under XIAO_E_SDK before the referer is read, except when the
            // activity is gone; the stored referer or the fixed default is sent.
            if (activityRef.get() != null) {
                StorageUtils.init(activityRef.get().getApplicationContext(), "XIAO_E_SDK");
            }
            header.put("referer", (String) StorageUtils.get("referer", "https://h5-pay.sdk.example"));
            view.loadUrl(rawUrl, header);
            return true;
        }
        if (openWeixinScheme(url)) return true;
        // links flagged for an outside browser go to the out-link listener
        if (url.contains("needoutlink=1") || url.contains("needbrowserlink=1")) {
            // Both decoded and raw forms reach the listener; the navigation is cancelled even with
            // no listener set, so flagged links never open inside this WebView.
            if (outLinkListener != null) {
                outLinkListener.onOutLinkCallBack(url);
                outLinkListener.onOutLinkNoDecodeCallback(rawUrl);
            }
            return true;
        }
        // Injection does not end the chain; the navigation still goes through the steps below.
        if ((jsInjectEnabled || url.contains("outLoginHint")) && WebUtils.shouldInjectBridge(url)) {
            injectBridge(view);
        }
        if (url.startsWith("wvjbscheme://return/")) {
            this.jsBridge.handlerReturnData(url);
            return true;
        }
        if (url.startsWith("wvjbscheme://")) {
            this.jsBridge.flushMessageQueue();
            return true;
        }
        // The listener can only claim a URL: true cancels the load, false leaves the decision to
        // the superclass.
        if (urlInterceptListener != null) {
            boolean bCostomUrl = urlInterceptListener.shouldOverrideUrlLoading(url);
            if (!bCostomUrl) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return bCostomUrl;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }


    @Override
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        // This path reports every error it receives, with no main-frame filter.
        this.reportError(errorCode, description, failingUrl);
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.N) {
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
                // Unlike the string overload, the listener here receives the undecoded request
                // URL.
                boolean bCostomUrl = urlInterceptListener.shouldOverrideUrlLoading(webResourceRequest.getUrl().toString());
                if (!bCostomUrl) {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }
                return bCostomUrl;
            }
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        } else {
            if (urlInterceptListener != null) {
                boolean bCostomUrl = urlInterceptListener.shouldOverrideUrlLoading(webResourceRequest.getUrl().toString());
                if (!bCostomUrl) {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }
                return bCostomUrl;
            }
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }


    }
}
