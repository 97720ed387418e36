/*
 * Handles the positive button of the location consent dialog and carries the pending request's
 * client, permissions, page callback and origin. A click closes the dialog and runs the
 * XXPermissions request, whose result goes to a PermissionCallback that reads these public fields.
 */
package app.webchrome;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import com.hjq.permissions.XXPermissions;

public class PermissionClickListener implements DialogInterface.OnClickListener {
    public final VideoChromeClient client;
    public final String[] permissions;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public PermissionClickListener(VideoChromeClient client, String[] permissions, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.permissions = permissions;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The activity is read from the client's weak reference at click time.
        XXPermissions.with(client.activityRef.get())
                .permission(permissions)
                .request(new PermissionCallback(this));

    }

}
