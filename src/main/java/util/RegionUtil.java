package util;

import android.content.Context;

import app.util.PrefsManager;

/**
 * Keeps the region code the server reports (read back by CurrencyUtil2.getRegion).
 */
public class RegionUtil {
    public static void saveRegion(Context context, String region) {
        new PrefsManager(context, "region").putString("value", region);
    }
}
