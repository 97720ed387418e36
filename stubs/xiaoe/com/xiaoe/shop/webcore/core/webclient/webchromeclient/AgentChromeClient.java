// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): the SDK's own chrome client that
// the app's chrome client forwards to. It serves both web engines, so the engines' objects come as Object.
package com.xiaoe.shop.webcore.core.webclient.webchromeclient;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import chromecallback.CustomViewCallbackImpl;
import chromecallback.GeolocationCallbackImpl;

public interface AgentChromeClient {

    Bitmap getDefaultVideoPoster();

    View getVideoLoadingProgressView();

    void getVisitedHistory(Object callback);

    void onCloseWindow(Object webView);

    boolean onConsoleMessage(Object consoleMessage);

    boolean onCreateWindow(Object webView, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onGeolocationPermissionsHidePrompt();

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationCallbackImpl callback);

    void onHideCustomView();

    boolean onJsAlert(Object webView, String url, String message, Object result);

    boolean onJsBeforeUnload(Object webView, String url, String message, Object result);

    boolean onJsConfirm(Object webView, String url, String message, Object result);

    boolean onJsPrompt(Object webView, String url, String message, String defaultValue, Object result);

    boolean onJsTimeout();

    void onProgressChanged(Object webView, int progress);

    void onReceivedIcon(Object webView, Bitmap icon);

    void onReceivedTitle(Object webView, String title);

    void onReceivedTouchIconUrl(Object webView, String url, boolean precomposed);

    void onRequestFocus(Object webView);

    void onShowCustomView(View view, CustomViewCallbackImpl callback);

    void onShowCustomView(View view, int requestedOrientation, CustomViewCallbackImpl callback);

    boolean onShowFileChooser(Object webView, Object filePathCallback, Object fileChooserParams);

    void openFileChooser(Object uploadMsg, String acceptType, String capture);
}
