package util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar of a screen: on lays the screen under a translucent status bar, off gives the bar
 * back its own background.
 */
public class StatusBarHelper {
    public static void setStatusBar(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
