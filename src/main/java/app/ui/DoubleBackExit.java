/*
 * Turns the back key into a two-press exit. The first press shows a toast, sets exitPending and
 * posts resetTask to clear it after 2000 ms; a second press inside that window cancels the reset
 * and exits through ActivityStack.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import app.util.ActivityStack;

import net.syrivik.mima96.R;

/**
 * @Description 双击退出
 */
public class DoubleBackExit {

    public final Activity activity;
    public boolean exitPending;
    public Toast toast;
    public Handler handler;
    public Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
            if (toast != null){
                toast.cancel();
            }
        }
    };

    public DoubleBackExit(Activity activity) {
        this.activity = activity;
        // Bound to the main Looper so the delayed reset runs on the UI thread, whichever thread
        // built this object.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                handler.removeCallbacks(resetTask);
                if (toast != null) {
                    toast.cancel();
                }
                ActivityStack.getInstance().exitApp(activity);
            } else {
                exitPending = true;
                if (toast == null) {
                    toast = Toast.makeText(activity, activity.getString(R.string.double_click_ext), Toast.LENGTH_SHORT);
                }
                toast.show();
                handler.postDelayed(resetTask, 2000);
            }
            // Back is consumed on both presses; other keys return false so normal handling
            // continues.
            return true;
        }
        return false;
    }
}
