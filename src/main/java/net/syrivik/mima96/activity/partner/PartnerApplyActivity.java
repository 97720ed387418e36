/*
 * Shows a screen where the signed-in user agrees to or declines a partner application, then
 * reports the server's answer. onCreate sets the layout, keeps the activity as its context, makes
 * the status bar transparent, pushes the title row below that bar, wires the buttons and refreshes
 * the cached user profile. Each agree or decline tap goes through bindClickListeners to
 * requestApply. requestApply posts status "1" or "2", shows a progress dialog while the request
 * runs and, on success, shows a result dialog built by dialogs. The buttons and the request
 * callbacks share applyState, so the buttons allow only one submission at a time and accept none
 * after a success.
 */
package net.syrivik.mima96.activity.partner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

import app.common.AppConfig;
import app.common.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

public class PartnerApplyActivity extends Activity {

    /**
     * Submission state read by the button handlers: 1 means a tap may submit, 2 means a request is
     * in flight or has already succeeded. requestApply sets 2, and only the failure paths put it
     * back to 1, so after a successful answer every further tap gets the warning toast instead.
     */
    public int applyState = 1;

    public AlertDialog resultDialog;
   public ProgressDialog progressDialog;
    /**
     * Set to the activity in onCreate and read by getHostContext, dialogs, initViews and
     * fetchUserInfo, so it is null until onCreate has run.
     */
    public Context context;
    public View dialog1;
    /**
     * Universal Image Loader instance that dialogs uses to show the picture for an agreed
     * application; imageCallback is passed to that displayImage call.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageCallback = new FadeInDisplayListener();
    public DisplayImageOptions loadingIcon;



    public Context activityContext = this;
    //后退按钮
    public ImageButton backButton;
    public RelativeLayout recommendLayout;
    public TextView confirmButton;
    public TextView cancelButton;
    public Member member;



    /**
     * Posts the user id and a status to the apply endpoint: "1" comes from the agree button and
     * "2" from decline. applyState is set to 2 before anything else, so a second tap while this
     * request runs is refused by the click handlers. Each callback dismisses the progress dialog
     * before it touches the rest of the UI.
     */
    public final void requestApply(final  String status) {
        applyState=2;
        showDialg();
        Map<String, String> param = new HashMap<>();
        param.put("user_id", CrashApplication.getInstance().getUid()+"");
        param.put("status",status);

        String url = "https://api.sampleapp.example/apiv3/app/a2i/partner/apply/add";
        url = UrlBuilder.appendAppParams(url);

        Request<JSONObject> jsonRequest = new JsonRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TAG", "onResponse: "+response);
                // The spinner is dismissed before parsing, so it goes away whether or not the body
                // can be read.
                if (getProgressDialog(PartnerApplyActivity.this) != null && getProgressDialog(PartnerApplyActivity.this).isShowing()) {
                    getProgressDialog(PartnerApplyActivity.this).dismiss();
                }
                try {
                    int code = response.getInt("code");
                    // Code 0 means accepted, and applyState stays 2. Status "1" shows the confirm
                    // text and "2" shows the refuse text; any other status value shows no dialog.
                    if (code == 0) {
                        if ("1".equals(status)) {
                            dialogs(status, getString(R.string.partner_apply_dialog_confirm));
                        }else if ("2".equals(status)){
                            dialogs(status, getString(R.string.partner_apply_dialog_refuse));
                        }

                    } else {
                        // A rejected request frees the buttons again, and the server's message
                        // field is shown in a centered toast.
                        applyState=1;
                        String message = response.getString("message");
                        ToastUtil.showCenterToast(getHostContext(PartnerApplyActivity.this), message);
                    }
                } catch (Exception e) {
                    // Reached when code or message is missing or has the wrong type. The state is
                    // reset so the user can retry, but no message is shown. AppConfig.flagH is
                    // cleared here and in the error listener; it is a flag held outside this
                    // class.
                    e.printStackTrace();
                    applyState=1;
                    if (getProgressDialog(PartnerApplyActivity.this) != null && getProgressDialog(PartnerApplyActivity.this).isShowing()) {
                        getProgressDialog(PartnerApplyActivity.this).dismiss();
                    }
                    AppConfig.flagH = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure resets the state and shows the timeout text, whatever the
                // real cause was.
                AppConfig.flagH = false;
                applyState=1;
                if (getProgressDialog(PartnerApplyActivity.this) != null && getProgressDialog(PartnerApplyActivity.this).isShowing()) {
                    getProgressDialog(PartnerApplyActivity.this).dismiss();
                }
                ToastUtil.showCenterToast(getHostContext(PartnerApplyActivity.this), getString(R.string.timeout_msg));
            }
        }, param);


        // With Volley's DefaultRetryPolicy the first try waits 60000 ms and one retry is allowed.
        // With multiplier 1 the retry's timeout grows by 60000 × 1 to 120000 ms, so a silent
        // server takes about 180 s in all before onErrorResponse runs.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        CrashApplication.getHttpQueue().add(jsonRequest);


    }
    /**
     * Static accessors used from inside the anonymous listeners. They return the instance fields
     * as they are, which are null before onCreate or before the dialogs are first created.
     */
    public static Context getHostContext(PartnerApplyActivity partnerApplyActivity) {
        return  partnerApplyActivity.context;
    }

    public static AlertDialog getResultDialog(PartnerApplyActivity partnerApplyActivity) {

        return  partnerApplyActivity.resultDialog;
    }

    /**
     * Calls requestApply directly, so it skips both the applyState check and the network check
     * that the button handlers make.
     */
    public static void startApply(PartnerApplyActivity partnerApplyActivity, String status) {
        partnerApplyActivity.requestApply(status);
    }

//系统的方式获取状态栏的高度
    public static int getStatusBarHeight(Context context2) {
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels. If
        // the name is not found, getIdentifier returns 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        Resources res = context2.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");

        return res.getDimensionPixelSize(resourceId);
    }

    //状态栏透明代码
    @TargetApi(19)
    public static void setTransparentStatusBar(Activity activity) {


        // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint the status bar itself, so the transparent color set last takes effect. The
        // navigation bar is made translucent as well.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * str is the submitted status: only "1" loads the picture, and any other value hides the image
     * view. A fresh view is inflated on every call, and the new AlertDialog replaces whatever
     * resultDialog held before.
     */
    public void dialogs( String str, String message) {
        dialog1 = LayoutInflater.from(context).inflate(R.layout.partner_apply_dialog, null);
        TextView title = dialog1.findViewById(R.id.title);
        TextView intro = dialog1.findViewById(R.id.intro);
        TextView tv1 = dialog1.findViewById(R.id.direction);
        TextView tv3 = dialog1.findViewById(R.id.know);
        ImageView tv4 = dialog1.findViewById(R.id.photo);

       if ("1".equals(str)) {
            imageLoader.displayImage("https://cdn.sampleapp.example/img/atcs.png", tv4, loadingIcon, imageCallback);
        }else {
            tv4.setVisibility(View.GONE);
        }
        title.setText(getString(R.string.warm_prompt));
        tv3.setVisibility(View.VISIBLE);
        intro.setText(message);
        intro.setTextSize(14);
        tv1.setVisibility(View.GONE);
        // The know view is the only dismiss control; it closes the dialog held in resultDialog,
        // which is the one created below.
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResultDialog(PartnerApplyActivity.this).dismiss();
            }
        });
        // The response can arrive after the user has left the screen. Showing a dialog on a
        // finishing activity can throw WindowManager.BadTokenException, so the method stops here.
        if (isFinishing()) {
            return;
        }
        resultDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        resultDialog.show();

        // The content view is set after show() because AlertDialog installs its own layout the
        // first time it is shown, and that layout would replace a view set earlier.
        resultDialog.setContentView(dialog1);


    }


    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 45 dp at density 2.75
     * gives 123.75 + 0.5 = 124.25, which the cast turns into 124.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 绑定事件
     */
    public final void bindClickListeners() {
        //关闭事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //同意并提交按钮

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the idle state submits; in state 2 the harmonious_warning text is shown
                // instead. The network check comes before requestApply, so an offline tap leaves
                // applyState at 1.
                if (applyState==1) {
                if (NetworkUtils.isNetworkAvailable(PartnerApplyActivity.getHostContext(PartnerApplyActivity.this))) {
                    requestApply("1");

                } else {
                    ToastUtil.showCenterToast(PartnerApplyActivity.getHostContext(PartnerApplyActivity.this), getString(R.string.unsupport_network));

                }
                }else {
                    ToastUtil.showCenterToast(PartnerApplyActivity.getHostContext(PartnerApplyActivity.this), getString(R.string.harmonious_warning));
                }

            }
        });

        // Makes the same checks as the confirm button but submits status "2".
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (applyState==1) {
                    if (NetworkUtils.isNetworkAvailable(PartnerApplyActivity.getHostContext(PartnerApplyActivity.this))) {
                        requestApply("2");

                    } else {
                        ToastUtil.showCenterToast(PartnerApplyActivity.getHostContext(PartnerApplyActivity.this), getString(R.string.unsupport_network));

                    }
                }else {
                    ToastUtil.showCenterToast(PartnerApplyActivity.getHostContext(PartnerApplyActivity.this), getString(R.string.harmonious_warning));
                }
            }

        });



    }

    /**
     * 取得用户信息
     */
    public final void fetchUserInfo() {
        // Asks for the full member record of the current uid. On success the data.user string is
        // cached in the application under LOCAL_USER_INFOS. Request errors and parse failures are
        // only logged, and the cached value is left as it was.
        String url = "https://api.sampleapp.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    JSONObject dataObject = responseJson.getJSONObject("data");
                    String userInfo = dataObject.getString("user");

                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 初始化界面
     */
    public final void initViews() {
        // Needs setContentView and context set first, because the views come from the
        // partner_apply layout and dip2px reads context. The title row gets a fixed 45 dp height
        // and a top margin equal to the status bar height, so it sits below the bar that the
        // content now draws under.
        backButton = (ImageButton) findViewById(R.id.menu_back);
        recommendLayout =  findViewById(R.id.rl_recommend);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        //动态设置标题Layout文件的高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 45));
        params.setMargins(0, getStatusBarHeight(context), 0, 0);

        //设置Recommend的LayoutParams
        recommendLayout.setLayoutParams(params);
    }

    /**
     * 设置字体大小不随系统设置
     */
    @Override
    public Resources getResources() {
        // Forces fontScale back to 1.0 on every resource lookup, so text sizes ignore the system
        // font-size setting. updateConfiguration runs only when the scale differs: a scale of 1.3
        // is reset to 1.0 once, and later calls pass straight through.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }



    /**
     * Returns the progress dialog, which stays null until showDialg has created it. This is why
     * the callbacks test it for null before calling isShowing.
     */
    public static ProgressDialog getProgressDialog(PartnerApplyActivity partnerApplyActivity) {
        return partnerApplyActivity.progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. context must be set before initViews, which calls dip2px with it,
        // and before any callback uses getHostContext. The status bar is made transparent before
        // initViews adds the matching top margin.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partner_apply);
        context = this;

        getStatusBarHeight(this);

        setTransparentStatusBar(this);
        //初始化界面
        initViews();
        //绑定事件
        bindClickListeners();
        //取得用户信息

        fetchUserInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart here and onStop in onStop are called in pairs, so its session covers
        // only the time the screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    public void showDialg() {

        // A single ProgressDialog is reused across submissions. It is skipped while the activity
        // is finishing, so the callbacks may still find it null.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PartnerApplyActivity.this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
           progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }

    }

}
