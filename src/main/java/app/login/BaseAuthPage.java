/*
 * Holds what every one-key login page built on PhoneNumberAuthHelper shares: the host activity,
 * its application context, the helper, and the screen width and height in dp. Subclasses build the
 * page in initAuthUi. updateScreenSize fills the size fields, which ThirdPartyAuthPage reads when
 * sizing its privacy alert, so it should run before initAuthUi. create2 is the factory.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import app.util.ScreenUtils;

public abstract class BaseAuthPage {
    public Activity activity;

    public Context context;

    public PhoneNumberAuthHelper authHelper;

    public int screenWidth;
    public int screenHeight;

    /**
     * The application context is kept for views and resources, while activity is still needed for
     * window, orientation and navigation calls.
     */
    public BaseAuthPage(Activity activity, PhoneNumberAuthHelper authHelper) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.authHelper = authHelper;
    }

    //初始化一键登录页面UI
    public abstract void initAuthUi();

    public static Typeface loadTypeface(Context context, String typefaceName) {
        AssetManager assets = context.getAssets();
        return Typeface.createFromAsset(assets, typefaceName);
    }

    /**
     * Returns a ThirdPartyAuthPage for any style value.
     */
    public static BaseAuthPage create2(int style, Activity activity, PhoneNumberAuthHelper authHelper) {
        return new ThirdPartyAuthPage(activity,authHelper);
    }

    /**
     * Builds a text link 50 dp tall and wrap-content wide, pushed down by marginTopDp and centred
     * horizontally. The params are RelativeLayout ones, so the rules only apply inside a
     * RelativeLayout parent.
     */
    public View createOtherLoginView(int marginTopDp) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(context, 50));
        layoutParams.setMargins(0, ScreenUtils.dpToPx(context, marginTopDp), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textView.setText("其他手机登录");
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public void onResume() {

    }


    /**
     * 根据屏幕方向计算屏幕宽高（dp）
     *
     * @param orientation 屏幕方向，SCREEN_ORIENTATION_BEHIND 时取当前页面的方向
     */
    public void updateScreenSize(int orientation) {
        int screenWidth = ScreenUtils.px2dp(context, ScreenUtils.getScreenWidth(context));
        int screenHeight = ScreenUtils.px2dp(context, ScreenUtils.getScreenHeight(context));

        int currentOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // BEHIND is first resolved to the orientation the activity itself requested. After that,
        // the three landscape kinds map to ROTATION_90 and the three portrait kinds map to
        // ROTATION_180. Any other value keeps the display's actual rotation.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            orientation = activity.getRequestedOrientation();
        }
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            currentOrientation = Surface.ROTATION_90;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            currentOrientation = Surface.ROTATION_90;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            currentOrientation = Surface.ROTATION_90;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            currentOrientation = Surface.ROTATION_180;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            currentOrientation = Surface.ROTATION_180;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            currentOrientation = Surface.ROTATION_180;
        }

        // 适配手机横竖屏
        switch (currentOrientation) {
            // Both rotation groups store the measured dp width and height without swapping them. A
            // rotation outside the four Surface constants leaves the fields unchanged.
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                break;
            default:
                break;
        }

    }

}
