/*
 * Answers the page's geolocation callback with the result of the runtime location request and
 * tells the user through toasts. Only a full grant allows the origin; a partial grant or a denial
 * refuses it, and a permanent denial also opens the app's permission settings.
 */
package app.webchrome;

import java.util.List;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import app.util.ToastUtil;

public class PermissionCallback implements OnPermissionCallback {
    public final PermissionClickListener permissionClickListener;

    public PermissionCallback(PermissionClickListener permissionClickListener) {
        this.permissionClickListener = permissionClickListener;
    }

    @Override
    public void onDenied(List<String> deniedList, boolean doNotAskAgain) {
        // The page is refused before any toast is shown, and retain is false in every answer this
        // class gives.
        permissionClickListener.callback.invoke(permissionClickListener.origin, false, false);
        if (doNotAskAgain) {
            ToastUtil.showCenterToast(permissionClickListener.client.activityRef.get(), "被永久拒绝授权，请手动授予权限");
            //如果是被永久拒绝就跳转到应用权限系统设置页面
            XXPermissions.startPermissionActivity(permissionClickListener.client.activityRef.get(), permissionClickListener.permissions);
        } else {
            ToastUtil.showCenterToast(permissionClickListener.client.activityRef.get(), "没有权限无法选择视频呦");
        }
    }

    @Override
    public void onGranted(List<String> grantedList, boolean isAll) {
        // isAll is false when only part was granted, for example coarse but not fine location, and
        // that still counts as a refusal.
        if (isAll) {
            permissionClickListener.callback.invoke(permissionClickListener.origin, true, false);
        } else {
            permissionClickListener.callback.invoke(permissionClickListener.origin, false, false);
            ToastUtil.showCenterToast(permissionClickListener.client.activityRef.get(), "获取权限成功，部分权限未正常授予");
        }
    }
}
