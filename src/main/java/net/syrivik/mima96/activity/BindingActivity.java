/*
 * Shows whether the current user has WeChat, Facebook, Line and phone accounts bound, and lets the
 * user bind them. Status comes from the server on every resume and on each "myinfor_refresh"
 * broadcast; applyBindStatus writes the labels and the wxBound, fbBound and lineBound flags.
 * Tapping a platform row either asks for confirmation when that flag is set or starts ShareSDK
 * authorization at once. platformListener turns the outcome into handler messages, and on success
 * bindAccount posts the platform's user id, token and profile to the bind endpoint and then
 * fetches the status again. The phone row opens PhoneCheckActivity instead.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.AppConfig;
import app.enums.LoginType;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置绑定界面
 * 
 */
public class BindingActivity extends Activity implements View.OnClickListener {

    /**
     * Application singleton; unbindAccount reads the user id from it.
     */
    public CrashApplication app = CrashApplication.getInstance();
    // header
    public ImageButton backButton;
    public RelativeLayout wxLayout;
    public RelativeLayout phoneLayout;
    public IWXAPI wxApi;
    public RelativeLayout fbLayout;
    public RelativeLayout lineLayout;

    public TextView wxNameView;
    public TextView phoneNameView;
    public TextView fbNameView;
    public TextView lineNameView;

    public ProgressDialog progressDialog;
    public Context context;

    /**
     * These flags decide in onClick whether a tap shows the change-binding confirmation or starts
     * authorization directly; applyBindStatus sets them from the server response.
     */
    public boolean fbBound;
    public boolean wxBound;
    public boolean lineBound;

    /**
     * Forces the font scale back to 1.0 so the system font-size setting does not enlarge this
     * screen's text. For example, a device scale of 1.3 is rewritten to 1.0, and
     * updateConfiguration runs only when the value differs.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                if (configuration.fontScale != 1.0f) {
                    configuration.fontScale = 1.0f;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }
        return resources;
    }

    /**
     * Each broadcast with the "myinfor_refresh" action triggers a new status fetch; other actions
     * are ignored.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("myinfor_refresh".equals(intent.getAction())) {
                fetchBindStatus();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        context = this;
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("myinfor_refresh");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared when the screen leaves the foreground; the fetch in onResume sets it again from
        // the server.
        wxBound = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means that returning from a platform's authorization screen or
        // from the phone screen shows the current state.
        fetchBindStatus();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call below so Countly sees this activity's start and stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 绑定Facebook
     */
    public final void authorizeFacebook() {
        final Platform qq = ShareSDK.getPlatform(Facebook.NAME);
        qq.setPlatformActionListener(platformListener);
        qq.SSOSetting(false);
        // The installed check reports its result through a callback; only when the client is
        // installed does authorization start, otherwise a toast names the missing platform.
        qq.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean installed) {
                if (!installed) {
                    Toast.makeText(context, qq.getName() + BindingActivity.this.getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                } else {
                    onAuthorized(qq);
                }
            }
        });
    }

    /**
     * 绑定Line
     */
    public final void authorizeLine() {
        final Platform line = ShareSDK.getPlatform(Line.NAME);
        line.setPlatformActionListener(platformListener);
        line.SSOSetting(false);

        line.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean installed) {
                if (!installed) {
                    Toast.makeText(context, line.getName() + BindingActivity.this.getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                } else {
                    onAuthorized(line);
                }
            }
        });
    }

    /**
     * 绑定微信
     */
    public final void authorizeWeixin() {
        final Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.setPlatformActionListener(platformListener);
        wx.SSOSetting(false);

        // Same flow as Facebook and Line, but the missing-app toast uses a dedicated WeChat
        // message and does not include the platform name.
        wx.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean installed) {
                if (!installed) {//未安装微信应用
                    Toast.makeText(context, BindingActivity.this.getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                } else {
                    onAuthorized(wx);
                }
            }
        });
    }

    /**
     * Every outcome is forwarded to handler as a Message carrying the platform in obj, with what
     * set to 1 for complete, 2 for error and 3 for cancel. The toasts and the bind request
     * therefore run in handleMessage rather than in these callbacks.
     */
    public PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Log.i("login_status:", "onError");
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            handler.sendMessage(msg);
            throwable.printStackTrace();
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> result) {
            Log.i("login_status:", "onComplete");
            Log.i("login_platform:", platform.getName());
            // Logs every key and value that the platform returned.
            for (Map.Entry<String, Object> entry : result.entrySet()) {
                Object key = entry.getKey();
                Object val = entry.getValue();
                System.out.println(key + "： " + val);
            }
            // 获取用户信息的操作
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();
                platDB.getToken(); // 获取token
                platDB.getUserGender(); // 获取用户性别
                platDB.getUserIcon(); // 获取用户头像
                platDB.getUserId(); // 获取用户ID
                platDB.getUserName(); // 获取用户名字
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i("login_status:", "onCancel");
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            handler.sendMessage(msg);

        }
    };

    /**
     * Created as a field during construction, so the handler is tied to the main thread's looper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("login_msg", String.valueOf(msg.what));
            super.handleMessage(msg);
            // Only code 1 goes on to bindAccount; codes 2 and 3 only show a toast, and any other
            // code is ignored.
            switch (msg.what) {
                case 1:
                    Toast.makeText(BindingActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                    Platform platform = (Platform) msg.obj;
                    PlatformDb platDB = platform.getDb();
                    Log.i("platDB", platDB.getPlatformNname());
                    bindAccount(platform);
                    break;
                case 2:
                    Toast.makeText(BindingActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(BindingActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 发起平台授权
     */
    public final void onAuthorized(Platform weixin) {
        Log.i("login_authorize", weixin.toString());
        Log.i("login_isAuthValid", String.valueOf(weixin.isAuthValid()));
        // An existing valid authorization is removed first, so showUser starts a fresh
        // authorization and the user can pick a different account.
        if (weixin.isAuthValid()) {
            weixin.removeAccount(true);
        }
        weixin.showUser(null);
        // wxBound is set to true for every platform passed in here, not only for WeChat.
        wxBound = true;
        AppConfig.sessionValueB = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");
    }

    /**
     * 手动绑定第三方账号
     */
    public void bindAccount(Platform platform) {
        Log.i("login_login_start", platform.toString());
        // The progress dialog shown here is dismissed in both onError and onSuccess of the request
        // below.
        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/bind/binding");
        Map<String, String> params = new HashMap<String, String>();
        // The platform user id is sent as identifier for every platform and also as openid for
        // WeChat.
        String open_id = platform.getDb().getUserId();
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("nickname", platform.getDb().getUserName());
        params.put("headimgurl", platform.getDb().getUserIcon());
        try {
            // Gender is read from the exported platform data and added only when present and
            // non-null; if parsing fails, the request is still sent without sex.
            JSONObject json = new JSONObject(platform.getDb().exportData());
            if (!json.isNull("gender")) {
                params.put("sex", json.getString("gender"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // login_type is chosen by comparing the platform name with the three supported platforms;
        // any other name sends no login_type.
        if (Facebook.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.LINE.getCode());
        } else if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.WEIXIN.getCode());
            params.put("openid", open_id);
        }
        params.put("identifier", open_id);
        params.put("credential", platform.getDb().getToken());
        Log.i("login_login", String.valueOf(params.keySet()));
        new AuthRequest(context, Method.POST, url, "login_facebook_line", params, "", false) {
            @Override
            public void onError(VolleyError err) {
                err.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String json) {
                Log.i("TAG", json);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(json);
                    // Code 0 counts as success and triggers a new status fetch; in both cases the
                    // server message is shown as a toast, and a response that cannot be parsed is
                    // only logged.
                    if (jobj.getInt("code") == 0) {
                        Toast.makeText(context,jobj.getString("message") , Toast.LENGTH_SHORT).show();
                        fetchBindStatus();
                    } else {
                        Toast.makeText(context,jobj.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * 获取用户绑定信息
     */
    public final void fetchBindStatus() {
        // The user id is part of the path, so the status belongs to whoever is logged in when the
        // fetch starts.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/bind/status/"
                + CrashApplication.getInstance().getUid());

        new AuthRequest(getApplicationContext(), Method.GET, url, "bind_status", false) {
            @Override
            public void onError(VolleyError err) {
                err.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // A response without a "data" object throws here and is only logged, so the
                    // labels and flags keep their previous values.
                    JSONObject data = object.getJSONObject("data");
                    applyBindStatus(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 应用用户绑定信息
     *
     */
    public final void applyBindStatus(JSONObject data) {
        // All four sections share one try block, so an exception in an earlier section skips the
        // ones after it.
        try {

            // 绑定微信操作
            if (data.isNull("bindWeixin") || !data.getBoolean("bindWeixin")) {
                wxNameView.setText(getString(R.string.setting_unbound));
                wxBound = false;
            } else {
                wxBound = true;
                // A missing or null bindWeixinName shows the default bound text, so the phone,
                // Facebook and Line updates below still run.
                wxNameView.setText(data.isNull("bindWeixinName") ? "已绑定" : data.getString("bindWeixinName"));
            }
            // 绑定手机操作
            if (data.isNull("bindPhone") || data.isNull("bindPhoneName") || !data.getBoolean("bindPhone")) {
                phoneNameView.setText(getString(R.string.setting_unbound));
            } else {
                phoneNameView.setText(data.getString("bindPhoneName"));
            }
            // 绑定Facebook操作
            if (data.isNull("bindFacebook") || !data.getBoolean("bindFacebook")) {
                fbNameView.setText(getString(R.string.setting_unbound));
                fbBound = false;
            } else {
                fbBound = true;
                fbNameView.setText(data.isNull("bindFacebookName") ? "已绑定" : data.getString("bindFacebookName"));
            }
              // 绑定Line操作
              if (data.isNull("bindLine") || !data.getBoolean("bindLine")) {
                lineNameView.setText(getString(R.string.setting_unbound));
                lineBound = false;
              } else {
                lineBound = true;
                lineNameView.setText(data.isNull("bindLineName") ? "已绑定" : data.getString("bindLineName"));
              }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化页面
     */
    public final void initViews() {
        // header layout
        backButton = (ImageButton) findViewById(R.id.menu_back);
        // Lookups must run after setContentView in onCreate, or findViewById returns null and the
        // listener setup below fails.
        wxLayout = (RelativeLayout) findViewById(R.id.binding_wx);
        fbLayout = (RelativeLayout) findViewById(R.id.binding_fb);
        lineLayout = (RelativeLayout) findViewById(R.id.binding_line);
        phoneLayout = (RelativeLayout) findViewById(R.id.binding_phone);
        phoneNameView = (TextView) findViewById(R.id.phone_name);
        wxNameView = (TextView) findViewById(R.id.wx_name);
        fbNameView = (TextView) findViewById(R.id.fb_name);
        lineNameView = (TextView) findViewById(R.id.line_name);


        // All five views share onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        fbLayout.setOnClickListener(this);
        lineLayout.setOnClickListener(this);
    }

    /**
     * 更换绑定确认框，确认后重新授权
     */
    public final void showUnbindConfirm(final String sessionB) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.kindly_reminder));
        dialog.setMessage(getString(R.string.setting_banding_change));
        dialog.setPositiveButton(getString(R.string.Ensure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The code is matched against the three LoginType codes; any other value just
                // closes the dialog.
                if (LoginType.WEIXIN.getCode().equals(sessionB)) {
                    authorizeWeixin();
                } else if (LoginType.FACEBOOK.getCode().equals(sessionB)) {
                    authorizeFacebook();
                } else if (LoginType.LINE.getCode().equals(sessionB)) {
                    authorizeLine();
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * 解除绑定
     *
     * @param type 解除类型
     */
    public final void unbindAccount(String type) {
        // The body stays empty because the type and user id go into the URL path.
        Map<String, String> params = new HashMap<String, String>();
        // apiv3/app/a2i/uc/member/bind/unbind/{type}/{user_id}
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/bind/unbind/" + type + "/" + app.getUid());
        new AuthRequest(getApplicationContext(), Method.POST, url, "unbindWx", params, "", false) {
            @Override
            public void onError(VolleyError err) {
                err.printStackTrace();
                ToastUtil.showCenterToast(BindingActivity.this, BindingActivity.this.getString(R.string.binding_activity_defeat));
            }

            @Override
            public void onSuccess(String json) {
                Log.i("result=", json);
                try {
                    JSONObject jobj = new JSONObject(json);
                    if (jobj.getInt("code") == 0) {
                        ToastUtil.showCenterToast(BindingActivity.this, jobj.getString("message"));
                        // On success the stored "wxAccessToken" preferences are cleared with a
                        // synchronous commit before the status is fetched again.
                        BindingActivity.this.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE).edit().clear().commit();
                        fetchBindStatus();
                    } else {
                        ToastUtil.showCenterToast(BindingActivity.this, jobj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed shows the same failure toast as a network
                    // error.
                    ToastUtil.showCenterToast(BindingActivity.this, BindingActivity.this.getString(R.string.binding_activity_defeat));
                }
            }
        };
    }

    public void showDialg() {
        // Nothing is shown while the activity is finishing, because showing a dialog on a closing
        // window fails. A single ProgressDialog is reused across calls.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_wx:// 绑定微信

                // Only the WeChat branch is wrapped in try, so an exception while starting WeChat
                // authorization is logged instead of propagating.
                try {
                    // 判断网络
                    if (!NetworkUtils.isNetworkAvailable(BindingActivity.this)) {
                        Toast.makeText(BindingActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        // Returning here leaves onClick without starting any authorization when
                        // there is no network.
                        return;
                    }
                    if (wxBound) {// 更换绑定
                        showUnbindConfirm(LoginType.WEIXIN.getCode());
                    } else { // 绑定微信
                        authorizeWeixin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.binding_fb:// 绑定FaceBook
                if (!NetworkUtils.isNetworkAvailable(BindingActivity.this)) {
                    Toast.makeText(BindingActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (fbBound) {// 更换绑定
                    showUnbindConfirm(LoginType.FACEBOOK.getCode());
                } else { // 绑定FaceBook
                    authorizeFacebook();
                }
                break;
            case R.id.binding_line:// 绑定line
                if (!NetworkUtils.isNetworkAvailable(BindingActivity.this)) {
                    Toast.makeText(BindingActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (lineBound) {// 更换绑定
                    showUnbindConfirm(LoginType.LINE.getCode());
                } else { // 绑定line
                    authorizeLine();
                }
                break;
            case R.id.menu_back:// 返回按鈕

                finish();
                break;
            case R.id.binding_phone:
                Intent phone = new Intent(BindingActivity.this, PhoneCheckActivity.class);
                phone.putExtra("member", CrashApplication.getInstance().getCurrentUser());
                phone.putExtra("from", 1);
                phone.putExtra("title", "手机绑定");
                // The phone screen starts with request code 1 and receives the current user, a
                // from value of 1 and a title.
                startActivityForResult(phone, 1);
                break;
            default:
                break;

        }
    }


}
