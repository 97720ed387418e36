// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): the SDK's own web view client that the app's client
// is bound to.
package com.xiaoe.shop.webcore.core.webclient.webviewclient;

public interface AgentWebViewClient {
}
