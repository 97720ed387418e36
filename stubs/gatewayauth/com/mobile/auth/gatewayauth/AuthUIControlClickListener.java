// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth; not served by the registry): told of taps on the login page's own controls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonObj);
}
