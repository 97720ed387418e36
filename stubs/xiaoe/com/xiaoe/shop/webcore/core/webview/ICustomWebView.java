// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): the SDK's web view, whichever engine it uses.
package com.xiaoe.shop.webcore.core.webview;

public interface ICustomWebView {

    String getAgentUrl();

    void reloadAgent();

    /** The engine's own view (a WebView of the system or of X5). */
    Object getAgentWebView();

    void setVisibility(int visibility);
}
