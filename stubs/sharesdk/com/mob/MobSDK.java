// Stand-in for MobSDK, ShareSDK's core (not served by the registry): keeps the application context it is given.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static synchronized void init(Context ctx) { context = ctx.getApplicationContext(); }

    public static synchronized void init(Context ctx, String appKey, String appSecret) { init(ctx); }

    public static synchronized Context getContext() { return context; }

    public static void submitPolicyGrantResult(boolean granted) {
    }
}
