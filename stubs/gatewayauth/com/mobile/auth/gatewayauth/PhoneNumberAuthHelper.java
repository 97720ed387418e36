// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth; not served by the registry): no carrier network is reachable here, so one-click
// login is unavailable: getLoginToken reports failure, and the app takes its own login instead.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {

    /** The failure every token request gets here: the carrier's login can't be reached. */
    public static final String UNAVAILABLE = "{\"code\":\"600002\",\"msg\":\"one-click login unavailable\"}";

    private static PhoneNumberAuthHelper instance;

    private TokenResultListener tokenResultListener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig authUIConfig;
    private AuthRegisterXmlConfig xmlConfig;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.tokenResultListener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) { tokenResultListener = listener; }

    /** No SIM card's carrier is known here. */
    public String getCurrentCarrierName() { return ""; }

    public void getLoginToken(Context context, int timeoutMillis) {
        final TokenResultListener listener = tokenResultListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onTokenFailed(UNAVAILABLE);
            }
        });
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) { uiClickListener = listener; }

    public void setAuthUIConfig(AuthUIConfig config) { authUIConfig = config; }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) { xmlConfig = config; }

    public void removeAuthRegisterXmlConfig() { xmlConfig = null; }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }
}
