// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): asked whether the app takes over a payment URL.
package com.xiaoe.shop.webcore.core.webclient.webviewclient;

public interface PayInterceptListener {

    boolean interceptPay(int payType, String url);
}
