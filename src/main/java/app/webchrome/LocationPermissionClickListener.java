/*
 * Handles the allow button of the location rationale dialog. It carries the client, permission
 * list, origin and geolocation callback; on click it closes the dialog and requests the
 * permissions, with LocationPermissionCallback receiving the outcome.
 */
package app.webchrome;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import com.hjq.permissions.XXPermissions;

public class LocationPermissionClickListener implements DialogInterface.OnClickListener {

  /**
   * LocationPermissionCallback reads these fields to reach the activity and answer the page.
   */
  public final FullScreenChromeClient fullScreenChromeClient;

  public final String[] permissions;

  public final GeolocationPermissions.Callback callback;

  public final String origin;

  public LocationPermissionClickListener(
      FullScreenChromeClient fullScreenChromeClient,
      String[] permissions,
      GeolocationPermissions.Callback callback, String origin
  ) {
    this.fullScreenChromeClient = fullScreenChromeClient;
    this.permissions = permissions;
    this.callback = callback;
    this.origin = origin;
  }

  @Override
  public void onClick(final DialogInterface dialog, int which) {
    dialog.dismiss();

    XXPermissions.with(
        FullScreenChromeClient.getActivityRef(fullScreenChromeClient).get()
    )
        .permission(permissions)
        .request(new LocationPermissionCallback(this));
  }
}
