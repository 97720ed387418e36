/*
 * Gives the X5 engine's WebChromeClient the same routing as ChromeClientProxy: each callback goes
 * to a delegate X5 WebChromeClient if one is set, else to the bound AgentChromeClient, else to the
 * superclass default. Both proxies use the same AgentChromeClient, ICustomWebView,
 * CustomViewCallbackImpl and GeolocationCallbackImpl types, so one agent can serve either engine.
 * Quota callbacks skip the agent. Here onConsoleMessage returns the agent's own result, and
 * openFileChooser adds a single-Uri file entry. The handler fields are plain public fields read on
 * each call.
 */
package app.webchrome;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import chromecallback.CustomViewCallbackImpl;
import chromecallback.GeolocationCallbackImpl;
import com.xiaoe.shop.webcore.core.webclient.webchromeclient.AgentChromeClient;
import com.xiaoe.shop.webcore.core.webview.ICustomWebView;

/**
 * Subclasses the X5 SDK's WebChromeClient, not the Android one. Its WebView, ValueCallback and
 * callback types are all the X5 versions and cannot be exchanged with the ones in
 * ChromeClientProxy.
 */
public class X5ChromeClientProxy extends WebChromeClient {
    /**
     * While this delegate is non-null it wins every callback, and the agent is skipped.
     */
    public WebChromeClient webChromeClient;
    /**
     * This agent is used only while webChromeClient is null.
     */
    public AgentChromeClient agentChromeClient;
    public ICustomWebView customWebView;

    /**
     * Setting null restores the agent, or the default, from the next callback on.
     */
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    /**
     * Binds the agent and the web view together, with the same signature as in ChromeClientProxy.
     */
    public void bindAgent(AgentChromeClient agentChromeClient, ICustomWebView customWebView) {
        this.agentChromeClient = agentChromeClient;
        this.customWebView = customWebView;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The first non-null handler supplies the poster, and a null poster from it is returned
        // unchanged.
        if (this.webChromeClient != null) {
            return this.webChromeClient.getDefaultVideoPoster();
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.getDefaultVideoPoster();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The first handler present supplies the view, in the same way as getDefaultVideoPoster.
        if (this.webChromeClient != null) {
            return this.webChromeClient.getVideoLoadingProgressView();
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.getVideoLoadingProgressView();
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
        // Only the chosen handler receives the X5 ValueCallback, so only that handler can answer
        // the history request.
        if (this.webChromeClient != null) {
            this.webChromeClient.getVisitedHistory(valueCallback);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.getVisitedHistory(valueCallback);
        } else {
            super.getVisitedHistory(valueCallback);
        }
    }

    @Override
    public void onCloseWindow(WebView webView) {
        // The close notice goes to exactly one handler.
        if (this.webChromeClient != null) {
            this.webChromeClient.onCloseWindow(webView);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onCloseWindow(webView);
        } else {
            super.onCloseWindow(webView);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Unlike the Android proxy, this returns the agent's own boolean, so an agent that returns
        // true marks the message as handled.
        if (this.webChromeClient != null) {
            return this.webChromeClient.onConsoleMessage(consoleMessage);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onConsoleMessage(consoleMessage);
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }


    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture,
                                  Message resultMsg) {
        // resultMsg and the boolean stay with the same handler, which must complete resultMsg
        // whenever it returns true.
        if (this.webChromeClient != null) {
            return this.webChromeClient.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
        } else {
            return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
        }
    }

    @Deprecated
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Skips the agent, so without a delegate the X5 default receives the quota request.
        if (this.webChromeClient != null) {
            this.webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        } else {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        // The hide goes through all three levels, matching the show prompt, which can also reach
        // the agent.
        if (this.webChromeClient != null) {
            this.webChromeClient.onGeolocationPermissionsHidePrompt();
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // This final copy lets the anonymous GeolocationCallbackImpl capture the parameter. It
        // refers to the same object as callback, so the delegate and the wrapper act on one
        // callback.
        final GeolocationPermissionsCallback callback1 = callback;
        if (this.webChromeClient != null) {
            this.webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            if (agentChromeClient != null) {
                // The wrapper forwards origin, allow and retain unchanged to the X5 callback.
                GeolocationCallbackImpl geolocationCallback = new GeolocationCallbackImpl() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        callback1.invoke(origin, allow, retain);
                    }
                };
                agentChromeClient.onGeolocationPermissionsShowPrompt(origin, geolocationCallback);
            }
            // Runs whether or not an agent was bound, so the default handling also receives the
            // callback.
            super.onGeolocationPermissionsShowPrompt(origin, callback1);
        }
    }

    @Override
    public void onHideCustomView() {
        // The same order as onShowCustomView, so a handler change while a custom view is showing
        // sends the hide elsewhere.
        if (this.webChromeClient != null) {
            this.webChromeClient.onHideCustomView();
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        // A handler that returns true owns result and must confirm or cancel it. Returning false
        // leaves the alert to X5.
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsAlert(webView, url, message, result);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsAlert(webView, url, message, result);
        } else {
            return super.onJsAlert(webView, url, message, result);
        }
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult result) {
        // The return value decides whether X5 shows its own leave-page dialog.
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsBeforeUnload(webView, url, message, result);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsBeforeUnload(webView, url, message, result);
        } else {
            return super.onJsBeforeUnload(webView, url, message, result);
        }
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        // The chosen handler's boolean is returned unchanged, and if it is true that handler must
        // finish result.
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsConfirm(webView, url, message, result);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsConfirm(webView, url, message, result);
        } else {
            return super.onJsConfirm(webView, url, message, result);
        }
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue,
                              JsPromptResult result) {
        // defaultValue passes through as given. A true result means the handler answers through
        // the X5 JsPromptResult.
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsPrompt(webView, url, message, defaultValue, result);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsPrompt(webView, url, message, defaultValue, result);
        } else {
            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }
    }

    @Override
    public boolean onJsTimeout() {
        // Only the chosen handler decides whether X5 interrupts the script.
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsTimeout();
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsTimeout();
        } else {
            return super.onJsTimeout();
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        // progress passes through unchanged to exactly one handler.
        if (this.webChromeClient != null) {
            this.webChromeClient.onProgressChanged(webView, progress);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onProgressChanged(webView, progress);
        } else {
            super.onProgressChanged(webView, progress);
        }
    }

    @Deprecated
    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // This is an override here, unlike the Android proxy's separately named method, and the
        // agent is skipped.
        if (this.webChromeClient != null) {
            this.webChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } else {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap icon) {
        // The icon bitmap goes unchanged to a single handler.
        if (this.webChromeClient != null) {
            this.webChromeClient.onReceivedIcon(webView, icon);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onReceivedIcon(webView, icon);
        } else {
            super.onReceivedIcon(webView, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // The agent sees titles only while no delegate is set.
        if (this.webChromeClient != null) {
            this.webChromeClient.onReceivedTitle(webView, title);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onReceivedTitle(webView, title);
        } else {
            super.onReceivedTitle(webView, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        // url and precomposed are forwarded unchanged.
        if (this.webChromeClient != null) {
            this.webChromeClient.onReceivedTouchIconUrl(webView, url, precomposed);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onReceivedTouchIconUrl(webView, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(webView, url, precomposed);
        }
    }

    @Override
    public void onRequestFocus(WebView webView) {
        // The focus request follows the same three-way order.
        if (this.webChromeClient != null) {
            this.webChromeClient.onRequestFocus(webView);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onRequestFocus(webView);
        } else {
            super.onRequestFocus(webView);
        }
    }

    @Override
    public void onShowCustomView(View view, final IX5WebChromeClient.CustomViewCallback callback) {
        // The delegate and the default get the X5 callback. The agent gets a
        // CustomViewCallbackImpl wrapper, the same type used in ChromeClientProxy.
        if (this.webChromeClient != null) {
            this.webChromeClient.onShowCustomView(view, callback);
        } else if (agentChromeClient != null) {
            // The callback is captured as final so the agent's hide reaches the X5 callback.
            CustomViewCallbackImpl customViewCallback = new CustomViewCallbackImpl() {
                @Override
                public void onCustomViewHidden() {
                    callback.onCustomViewHidden();
                }
            };
            agentChromeClient.onShowCustomView(view, customViewCallback);
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // If the chosen handler returns true, it must call valueCallback when the user finishes,
        // passing null if nothing was picked.
        if (this.webChromeClient != null) {
            return this.webChromeClient.onShowFileChooser(webView, valueCallback, fileChooserParams);
        } else {
            if (agentChromeClient != null) {
                return this.agentChromeClient.onShowFileChooser(webView, valueCallback, fileChooserParams);
            } else {
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }
        }
    }

    /**
     * This single-Uri entry follows the same priority, and only the chosen handler receives
     * valueCallback, so only it can deliver the selection. acceptType and capture are passed on unchanged.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        if (this.webChromeClient != null) {
            this.webChromeClient.openFileChooser(valueCallback, acceptType, capture);
        } else if (agentChromeClient != null) {
            this.agentChromeClient.openFileChooser(valueCallback, acceptType, capture);
        } else {
            super.openFileChooser(valueCallback, acceptType, capture);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, final IX5WebChromeClient.CustomViewCallback callback) {
        if (this.webChromeClient != null) {
            // requestedOrientation passes through unchanged. Only the agent gets the callback
            // wrapped.
            this.webChromeClient.onShowCustomView(view, requestedOrientation, callback);
        } else if (agentChromeClient != null) {
            // Forwards the hide to the captured X5 CustomViewCallback, in the same way as the
            // two-argument variant.
            CustomViewCallbackImpl customViewCallback = new CustomViewCallbackImpl() {
                @Override
                public void onCustomViewHidden() {
                    callback.onCustomViewHidden();
                }
            };
            agentChromeClient.onShowCustomView(view, requestedOrientation, customViewCallback);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }

}
