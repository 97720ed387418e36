// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth; not served by the registry): told whether a login token was had.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
