package net.syrivik.mima96.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Web pages that hand a payment to the Alipay app through an alipays:// (or alipay://) link.
 */
public class AlipayUtil {
    public static boolean isAlipay(String url) {
        return url != null && (url.startsWith("alipays:") || url.startsWith("alipay:"));
    }

    /**
     * Opens the link in the Alipay app; without the app nothing opens.
     */
    public static void goAlipays(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
