package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device and app details shown on the push test screen.
 */
public class DeviceInfo {

    /** true for null, "" or blanks only */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The IMEI when the system hands it out (it needs READ_PHONE_STATE and is refused to ordinary
     * apps since Android 10), else the given fallback.
     */
    public static String getImei(Context context, String imei) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei = telephony == null ? null : telephony.getImei();
            return isEmpty(deviceImei) ? imei : deviceImei;
        } catch (Exception e) {
            return imei;
        }
    }

    /** the JPUSH_APPKEY meta-data of the manifest, null when absent */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object appKey = info.metaData.get("JPUSH_APPKEY");
                return appKey == null ? null : appKey.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** the app's versionName, "Unknown" when it cannot be read */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }
}
