package app.common;

import android.app.Activity;

/**
 * Values the screens hand to each other while the app runs. Each value has one field.
 */
public class AppConfig {
    /** access token sent as &token= */
    public static String accessToken;
    /** refresh token for /auth/tokens/refresh */
    public static String refreshToken;
    /** when the token is due for renewal (three hours before it expires) */
    public static String tokenTime;
    /** when the token expires */
    public static String lastTime;
    /** why the WeChat auth was started: "binding", "login" or "login2" */
    public static String sessionValueB;
    /** WeChat unionid of the last WeChat auth */
    public static String sessionValueC;
    /** WeChat user info JSON of the last WeChat auth */
    public static String sessionValueD;
    /** Facebook account data (PlatformDb.exportData()) */
    public static String facebookUserInfo;
    /** LINE account data (PlatformDb.exportData()) */
    public static String lineUserInfo;
    /** nulled when a WeChat share or auth is cancelled or denied */
    public static String sessionValueA;
    /** the user allowed playing over mobile data */
    public static boolean flagS;
    /** guide/teacher list type (2 or 3) */
    public static int counterK;
    /** a share or present came back as done */
    public static boolean transferOnResume;
    /** a share was started */
    public static boolean transferOnRestart;
    /** the report is saved or bought: leaving it asks nothing */
    public static boolean flagI;
    /** a request is in flight */
    public static boolean flagH;
    /** a payment was started */
    public static boolean paymentStarted;
    /** non-null: the member info is to be loaded again */
    public static String refreshRequest;
    /** the member info was changed */
    public static boolean userChanged;
    public static boolean netCallTimedOut;
    public static boolean isTimeout;
    public static Activity currentActivity;
    /** locale code sent as &lang= */
    public static String LANGUAGE_TAG;
    /** rows in one page of a list */
    public static final int RETRY_COUNT = 10;
    /** hologram upload URL without its language suffix (tw, en, ja) */
    public static final String HOLOGRAM_UPLOAD_URL = "https://oss.app-service.example/upload/hologram_";
}
