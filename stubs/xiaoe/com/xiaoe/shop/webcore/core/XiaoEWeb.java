// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): puts a WebView into the parent the app gives and
// loads the shop URL in it. Token sync does nothing (no shop server can be reached to sign in), no bridge calls
// come from the page, and nothing pays.
package com.xiaoe.shop.webcore.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaoe.shop.webcore.core.bridge.JsBridgeListener;

public class XiaoEWeb {

    private final WebView webView;
    private JsBridgeListener jsBridgeListener;

    private XiaoEWeb(Builder builder) {
        webView = new WebView(builder.activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (builder.parent != null) builder.parent.addView(webView, builder.layoutParams);
    }

    public static Builder with(Activity activity) { return new Builder(activity); }

    public XiaoEWeb loadUrl(String url) {
        webView.loadUrl(url);
        return this;
    }

    public WebView getRealWebView() { return webView; }

    /** Token sync does nothing here: there is no shop server to sign in to. */
    public void sync(XEToken token) {
    }

    public void reload() { webView.reload(); }

    public void setJsBridgeListener(JsBridgeListener listener) { jsBridgeListener = listener; }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Back goes back through the page history first; true when it did. */
    public boolean handlerKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void onResume() { webView.onResume(); }

    public void onPause() { webView.onPause(); }

    public void onDestroy() {
        if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    /** Signs the user out of the shop; with no shop session kept here, there is nothing to clear. */
    public static void userLogout(Context context) {
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;

        Builder(Activity activity) { this.activity = activity; }

        public Builder setWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultUI() { return this; }

        public Builder useDefaultTopIndicator(int color) { return this; }

        public XiaoEWeb buildWeb() { return new XiaoEWeb(this); }
    }
}
