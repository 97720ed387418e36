// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): answers a page's bridge call.
package com.xiaoe.shop.webcore.core.bridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
