/*
 * Lets a screen check whether it must ask for write access to shared storage, and then ask for it.
 * The answer comes back through the activity's onRequestPermissionsResult under the given request
 * code.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Writing pictures to shared storage needs WRITE_EXTERNAL_STORAGE up to Android 12L (API 32).
 */
public class StoragePermissions {
	public static boolean lacksStoragePermission(Activity activity) {
		// On API 33 and later this is always false, so no request is needed there.
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	public static void requestStoragePermission(Activity activity, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	}
}
