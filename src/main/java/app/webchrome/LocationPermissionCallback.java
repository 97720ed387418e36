/*
 * Receives the permission library's result for the location request started from the dialog. It
 * answers the page's geolocation callback through the stored click listener and shows a toast when
 * access is not fully granted.
 */
package app.webchrome;

import java.util.List;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import app.util.ToastUtil;

public class LocationPermissionCallback implements OnPermissionCallback {

  public final LocationPermissionClickListener clickListener;

  public LocationPermissionCallback(
      LocationPermissionClickListener clickListener
  ) {
    this.clickListener = clickListener;
  }

  @Override
  public void onDenied(List<String> permissionsDenied, boolean isAllNeverAsk) {
    // The page is denied first in every case. When all permissions are permanently refused, a
    // toast appears and the user is sent to the permission settings; otherwise only a toast is
    // shown.
    clickListener.callback.invoke(clickListener.origin, false, false);
    if (isAllNeverAsk) {
      ToastUtil.showCenterToast(FullScreenChromeClient.getActivityRef(clickListener.fullScreenChromeClient).get(), "被永久拒绝授权，请手动授予权限");
      XXPermissions.startPermissionActivity(
          FullScreenChromeClient.getActivityRef(clickListener.fullScreenChromeClient).get(),
          clickListener.permissions
      );
    } else {
      ToastUtil.showCenterToast(FullScreenChromeClient.getActivityRef(clickListener.fullScreenChromeClient).get(), "没有权限无法选择视频呦");
    }
  }

  @Override
  public void onGranted(List<String> permissionsGranted, boolean isAllGranted) {
    // A partial grant, such as coarse location without fine location, still denies the page.
    if (isAllGranted) {
      clickListener.callback.invoke(clickListener.origin, true, false);
    } else {
      clickListener.callback.invoke(clickListener.origin, false, false);
      ToastUtil.showCenterToast(FullScreenChromeClient.getActivityRef(clickListener.fullScreenChromeClient).get(), "获取权限成功，部分权限未正常授予");
    }
  }
}
