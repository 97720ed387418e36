// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): the shop sign-in token the app hands
// the SDK.
package com.xiaoe.shop.webcore.core;

public class XEToken {

    private final String tokenKey;
    private final String tokenValue;

    public XEToken(String tokenKey, String tokenValue) {
        this.tokenKey = tokenKey;
        this.tokenValue = tokenValue;
    }

    public String getTokenKey() { return tokenKey; }

    public String getTokenValue() { return tokenValue; }
}
