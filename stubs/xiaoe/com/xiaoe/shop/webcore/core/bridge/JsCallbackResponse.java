// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): what a page's bridge call carried.
package com.xiaoe.shop.webcore.core.bridge;

public class JsCallbackResponse {

    private final String responseData;

    public JsCallbackResponse(String responseData) { this.responseData = responseData; }

    public String getResponseData() { return responseData; }
}
