// Stand-in for XXPermissions (com.hjq.permissions; not served by the registry): asks for runtime permissions through a headless
// fragment and tells the callback the outcome. "All files access" (MANAGE_EXTERNAL_STORAGE) can't be asked at
// run time: it counts as granted only when the system says the app manages external storage.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions through a headless fragment and reports the granted and denied
 * lists to the callback. Unlike XXPermissions, which sends the user to the system settings page
 * for all files access, this stub never asks for MANAGE_EXTERNAL_STORAGE and reports it denied
 * unless it is already granted.
 */
public final class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) { this.context = context; }

    public static XXPermissions with(Context context) { return new XXPermissions(context); }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Grants what is granted already; asks the user for the rest when the context is an Activity. */
    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(context, permission)) granted.add(permission);
            else if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) denied.add(permission);
            else asked.add(permission);
        }
        if (!asked.isEmpty() && context instanceof Activity) {
            RequestFragment.request((Activity) context, granted, asked, denied, callback);
            return;
        }
        denied.addAll(asked);
        deliver((context instanceof Activity) ? (Activity) context : null, granted, denied, callback);
    }

    static void deliver(Activity activity, List<String> granted, List<String> denied, OnPermissionCallback callback) {
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) {
            boolean never = activity != null;
            for (String permission : denied) {
                if (activity == null || activity.shouldShowRequestPermissionRationale(permission)) never = false;
            }
            callback.onDenied(denied, never);
        }
    }

    /** Opens the app's settings page, where the user can grant the permissions by hand. */
    public static void startPermissionActivity(Context context, String... permissions) {
        // The permissions argument is ignored: this stub always opens the app details page, while
        // XXPermissions picks a settings page suited to the permissions given.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A fragment without a view that asks for the permissions and passes the answer on. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 1025;
        private List<String> granted;
        private List<String> asked;
        private List<String> denied;
        private OnPermissionCallback callback;

        static void request(Activity activity, List<String> granted, List<String> asked, List<String> denied,
                OnPermissionCallback callback) {
            RequestFragment fragment = new RequestFragment();
            fragment.granted = granted;
            fragment.asked = asked;
            fragment.denied = denied;
            fragment.callback = callback;
            activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            requestPermissions(asked.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) return;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
                else denied.add(permissions[i]);
            }
            OnPermissionCallback answer = callback;
            callback = null;
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            deliver(activity, granted, denied, answer);
        }
    }
}
