// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): told of the shop page's bridge calls (share, login,
// title, out link).
package com.xiaoe.shop.webcore.core.bridge;

public interface JsBridgeListener {

    void onJsInteract(int type, JsCallbackResponse response);
}
