// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): told when a page starts loading.
package com.xiaoe.shop.webcore.core.webclient.webviewclient;

public interface PageLoadStateListener {

    void onPageStarted(String url);
}
