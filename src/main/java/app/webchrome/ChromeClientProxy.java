/*
 * Routes every WebView chrome callback to one of three handlers, in a fixed order: the delegate
 * WebChromeClient set through setWebChromeClient, else the AgentChromeClient bound with bindAgent,
 * else the default behaviour from super. Every method checks the delegate first, so once a
 * delegate is set the agent sees none of these callbacks. The quota callbacks and the permission
 * callbacks skip the agent and go from the delegate straight to the default. When the agent needs
 * a callback object, the platform callback is wrapped in CustomViewCallbackImpl or
 * GeolocationCallbackImpl, and the wrapper forwards to the platform callback. The handler fields
 * are read fresh on each call with no synchronization, so a change to them applies from the next
 * callback on.
 */
package app.webchrome;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import chromecallback.CustomViewCallbackImpl;
import chromecallback.GeolocationCallbackImpl;
import com.xiaoe.shop.webcore.core.webclient.webchromeclient.AgentChromeClient;
import com.xiaoe.shop.webcore.core.webview.ICustomWebView;

import androidx.annotation.RequiresApi;

/**
 * Extends WebChromeClient so the proxy can be installed on a WebView as is. The handlers it routes
 * to live in its public fields, and with none of them set each method falls back to the superclass
 * implementation.
 */
public class ChromeClientProxy extends WebChromeClient {
    /**
     * This handler takes top priority. While it is non-null it receives every callback, and the
     * agent is not consulted even for callbacks the agent would otherwise handle.
     */
    public WebChromeClient webChromeClient;
    /**
     * This handler takes second priority and is used only while webChromeClient is null.
     */
    public AgentChromeClient agentChromeClient;
    /**
     * Only the deprecated three-argument onConsoleMessage reads this, and it calls getAgentUrl and
     * reloadAgent on it without checking for null.
     */
    public ICustomWebView customWebView;

    /**
     * Passing null hands the callbacks back to the agent, or to the default behaviour, from the
     * next callback on.
     */
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    /**
     * Stores the agent and the web view as a pair. The console-message reload path dereferences
     * customWebView whenever webChromeClient is null, even when the agent itself is null, so that
     * path needs a non-null web view.
     */
    public void bindAgent(AgentChromeClient agentChromeClient, ICustomWebView customWebView) {
        this.agentChromeClient = agentChromeClient;
        this.customWebView = customWebView;
    }

    // Not an override: forwards the app cache quota notification to the delegate, if any.
    @Deprecated
    public void notifyReachedMaxAppCacheSize(long spaceNeeded, long quota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
        // The agent is never consulted here. Without a delegate the WebChromeClient default
        // receives the same three arguments.
        if (this.webChromeClient != null) {
            this.webChromeClient.onReachedMaxAppCacheSize(spaceNeeded, quota, quotaUpdater);
        } else {
            super.onReachedMaxAppCacheSize(spaceNeeded, quota, quotaUpdater);
        }
    }

    /**
     * The first non-null handler decides the result, and its return value is not inspected. A null
     * poster from the delegate is returned as is and is not replaced by the agent's poster.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        if (this.webChromeClient != null) {
            return this.webChromeClient.getDefaultVideoPoster();
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.getDefaultVideoPoster();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    /**
     * Works like getDefaultVideoPoster: whichever handler is chosen supplies the view, even if
     * that view is null.
     */
    @Override
    public View getVideoLoadingProgressView() {
        if (this.webChromeClient != null) {
            return this.webChromeClient.getVideoLoadingProgressView();
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.getVideoLoadingProgressView();
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * Only the chosen handler receives valueCallback, so only that handler can answer the history
     * request.
     */
    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
        if (this.webChromeClient != null) {
            this.webChromeClient.getVisitedHistory(valueCallback);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.getVisitedHistory(valueCallback);
        } else {
            super.getVisitedHistory(valueCallback);
        }
    }

    /**
     * Exactly one handler is told that the window is closing, and the other two are not notified.
     */
    @Override
    public void onCloseWindow(WebView webView) {
        if (this.webChromeClient != null) {
            this.webChromeClient.onCloseWindow(webView);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onCloseWindow(webView);
        } else {
            super.onCloseWindow(webView);
        }
    }

    /**
     * With a delegate, the delegate's boolean is returned. Otherwise the default result is
     * returned, whether or not an agent is bound.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (this.webChromeClient != null) {
            return this.webChromeClient.onConsoleMessage(consoleMessage);
        } else if (this.agentChromeClient != null) {
            // The agent is notified, but the result still comes from the default handling.
            this.agentChromeClient.onConsoleMessage(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Deprecated
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // With no delegate, the default runs first and only then is the message text checked. That
        // check runs even when no agent is bound, so both message and customWebView must be
        // non-null on this path.
        if (this.webChromeClient != null) {
            this.webChromeClient.onConsoleMessage(message, lineNumber, sourceID);
        } else {
            super.onConsoleMessage(message, lineNumber, sourceID);
            // Reload the agent page when this script error shows up on the login hint page.
            if (message.contains("Uncaught TypeError: Cannot set property 'src' of undefined") && customWebView.getAgentUrl().contains("outLoginHint")) {
                Log.d("chromium", "agentUrl=" + customWebView.getAgentUrl());
                customWebView.reloadAgent();
            }
        }
    }

    /**
     * The chosen handler receives both resultMsg and the return value. A handler that returns true
     * is the one expected to complete resultMsg with the new WebView.
     */
    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture,
                                  Message resultMsg) {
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
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        // Like the app cache quota path, this skips the agent and goes from the delegate straight
        // to the default.
        if (this.webChromeClient != null) {
            this.webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        } else {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        // This uses the full three-way order, so an agent that was shown a prompt through the
        // wrapper is also told when it hides.
        if (this.webChromeClient != null) {
            this.webChromeClient.onGeolocationPermissionsHidePrompt();
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
        // The delegate receives the platform callback directly. Without a delegate, the agent, if
        // one is bound, is asked through a wrapper, and then the default handling also runs with
        // the original callback, so both can act on the same prompt.
        if (this.webChromeClient != null) {
            this.webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            if (agentChromeClient != null) {
                // The wrapper adapts the platform callback to the agent's GeolocationCallbackImpl.
                // Its invoke passes origin, allow and retain through unchanged. The parameter is
                // final so the anonymous class can capture it.
                GeolocationCallbackImpl geolocationCallback = new GeolocationCallbackImpl() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        callback.invoke(origin, allow, retain);
                    }
                };
                agentChromeClient.onGeolocationPermissionsShowPrompt(origin, geolocationCallback);
            }
            // This runs whether or not an agent was bound, because it sits outside the agent
            // check.
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        // The chosen handler should be the one that received onShowCustomView, so changing
        // handlers while a custom view is showing sends the hide to a different handler.
        if (this.webChromeClient != null) {
            this.webChromeClient.onHideCustomView();
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    /**
     * When the chosen handler returns true it has taken over the dialog and must confirm or cancel
     * result itself. When it returns false, WebView shows its own alert.
     */
    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsAlert(webView, url, message, result);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsAlert(webView, url, message, result);
        } else {
            return super.onJsAlert(webView, url, message, result);
        }
    }

    /**
     * The same result contract as onJsAlert applies. The return value decides whether WebView
     * shows its own leave-page dialog.
     */
    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult result) {
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsBeforeUnload(webView, url, message, result);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsBeforeUnload(webView, url, message, result);
        } else {
            return super.onJsBeforeUnload(webView, url, message, result);
        }
    }

    /**
     * The chosen handler's boolean is passed straight back. If it returns true, it must call
     * confirm or cancel on result so the page script can continue.
     */
    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsConfirm(webView, url, message, result);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsConfirm(webView, url, message, result);
        } else {
            return super.onJsConfirm(webView, url, message, result);
        }
    }

    /**
     * defaultValue is passed on untouched. A handler that returns true answers through result, for
     * example with confirm(String).
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue,
                              JsPromptResult result) {
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsPrompt(webView, url, message, defaultValue, result);
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsPrompt(webView, url, message, defaultValue, result);
        } else {
            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }
    }

    /**
     * The return value tells WebView whether to interrupt the long-running script. Only the chosen
     * handler is asked.
     */
    @Override
    public boolean onJsTimeout() {
        if (this.webChromeClient != null) {
            return this.webChromeClient.onJsTimeout();
        } else if (this.agentChromeClient != null) {
            return this.agentChromeClient.onJsTimeout();
        } else {
            return super.onJsTimeout();
        }
    }

    /**
     * The annotation limits this method to Lollipop and later. The agent is bypassed here, so
     * without a delegate the default handling decides the request.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (this.webChromeClient != null) {
            this.webChromeClient.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    /**
     * Mirrors onPermissionRequest, so the cancel reaches the same kind of handler that saw the
     * request.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (this.webChromeClient != null) {
            this.webChromeClient.onPermissionRequestCanceled(request);
        } else {
            super.onPermissionRequestCanceled(request);
        }
    }


    /**
     * progress is forwarded exactly as WebView reports it, with no clamping or filtering here.
     */
    @Override
    public void onProgressChanged(WebView webView, int progress) {
        if (this.webChromeClient != null) {
            this.webChromeClient.onProgressChanged(webView, progress);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onProgressChanged(webView, progress);
        } else {
            super.onProgressChanged(webView, progress);
        }
    }

    /**
     * Only one handler receives each favicon update, and the bitmap is passed on unchanged.
     */
    @Override
    public void onReceivedIcon(WebView webView, Bitmap icon) {
        if (this.webChromeClient != null) {
            this.webChromeClient.onReceivedIcon(webView, icon);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onReceivedIcon(webView, icon);
        } else {
            super.onReceivedIcon(webView, icon);
        }
    }

    /**
     * The agent sees page titles only while no delegate is set.
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (this.webChromeClient != null) {
            this.webChromeClient.onReceivedTitle(webView, title);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onReceivedTitle(webView, title);
        } else {
            super.onReceivedTitle(webView, title);
        }
    }

    /**
     * The precomposed flag is forwarded unchanged to whichever handler is chosen.
     */
    @Override
    public void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        if (this.webChromeClient != null) {
            this.webChromeClient.onReceivedTouchIconUrl(webView, url, precomposed);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onReceivedTouchIconUrl(webView, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(webView, url, precomposed);
        }
    }

    /**
     * The focus request is forwarded through the same three-way order as the other callbacks.
     */
    @Override
    public void onRequestFocus(WebView webView) {
        if (this.webChromeClient != null) {
            this.webChromeClient.onRequestFocus(webView);
        } else if (this.agentChromeClient != null) {
            this.agentChromeClient.onRequestFocus(webView);
        } else {
            super.onRequestFocus(webView);
        }
    }

    @Override
    public void onShowCustomView(View view, final CustomViewCallback callback) {
        // The delegate and the default receive the platform callback itself, and only the agent is
        // given a CustomViewCallbackImpl wrapper.
        if (this.webChromeClient != null) {
            this.webChromeClient.onShowCustomView(view, callback);
        } else if (agentChromeClient != null) {
            // When the agent signals that the view is hidden, the captured platform callback is
            // told, so WebView leaves full screen. X5ChromeClientProxy uses the same wrapper type,
            // so the agent sees one callback type for either engine.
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(final WebView webView,
                                     final ValueCallback<Uri[]> valueCallback, final FileChooserParams fileChooserParams) {
        // The chosen handler's boolean goes back to WebView. If it returns true, that handler now
        // owns valueCallback and must call it, with null if nothing was picked.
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

    @Override
    public void onShowCustomView(View view, int requestedOrientation, final CustomViewCallback callback) {
        // Routes the call the same way as the two-argument onShowCustomView. requestedOrientation
        // reaches whichever handler runs without being changed.
        if (this.webChromeClient != null) {
            this.webChromeClient.onShowCustomView(view, requestedOrientation, callback);
        } else if (agentChromeClient != null) {
            // This wrapper has the same shape as the one in the two-argument variant and forwards
            // the hide to the captured platform callback.
            CustomViewCallbackImpl customViewCallbackImpl = new CustomViewCallbackImpl() {
                @Override
                public void onCustomViewHidden() {
                    callback.onCustomViewHidden();
                }
            };
            agentChromeClient.onShowCustomView(view, requestedOrientation, customViewCallbackImpl);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }
}
