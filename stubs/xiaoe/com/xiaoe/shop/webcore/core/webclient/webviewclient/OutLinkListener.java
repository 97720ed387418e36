// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): told when the page opens a link outside the shop.
package com.xiaoe.shop.webcore.core.webclient.webviewclient;

public interface OutLinkListener {

    void onOutLinkCallBack(String url);

    void onOutLinkNoDecodeCallback(String rawUrl);
}
