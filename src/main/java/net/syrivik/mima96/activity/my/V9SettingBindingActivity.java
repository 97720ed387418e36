/*
 * Shows which external accounts (WeChat, Facebook, LINE and a phone number) are linked to the
 * signed-in member, and lets the user link or unlink them. Each time the screen resumes or a
 * "myinfor_refresh" broadcast arrives, refreshBindStatus fetches the status from the server and
 * updateBindStatus writes the labels and the three bound flags. A tap on a row reads its flag:
 * when unbound the platform authorize path runs (client check, startAuthorize, platformListener,
 * handler, bindAccount); when bound, confirmUnbind leads to unbindWechat. Both bindAccount and
 * unbindWechat end by calling refreshBindStatus, so the flags and labels always come back from the
 * server rather than being set locally.
 */
package net.syrivik.mima96.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.LoginType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9PhoneChangeOldActivity;

import org.json.JSONObject;

import app.common.AppConfig;

public class V9SettingBindingActivity extends Activity implements View.OnClickListener {
    public IWXAPI wxApi;
    public ImageButton backBtn;
    /**
     * Cached bound state per platform; onClick reads these to choose between authorizing and
     * unbinding, and only updateBindStatus, onPause and startAuthorize change them.
     */
    public boolean wxBound;
    public boolean facebookBound;
    public boolean lineBound;
    public CrashApplication app = CrashApplication.getInstance();
    public Context context;
    public TextView wxName;
    public TextView phoneName;
    public TextView lineName;
    public TextView facebookName;
    public ProgressDialog progressDialog;
    public RelativeLayout bindingWxLayout;
    public RelativeLayout bindingPhoneLayout;
    public RelativeLayout bindingFbLayout;
    public RelativeLayout bindingLineLayout;

    @Override
    public Resources getResources() {
        // Sets the font scale to 1 on the returned Resources, so text sizes here ignore the system
        // font-size setting. The inequality check means updateConfiguration runs only while the
        // scale differs, not on every lookup.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                // 固定字体缩放比例，不跟随系统设置
                if (config.fontScale != 1f) {
                    config.fontScale = 1f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }


    /**
     * Registered in onCreate and unregistered in onDestroy, so the pair must stay together; any
     * broadcast with this action re-runs the status fetch while the activity exists.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(
                Context context, Intent intent
        ) {
            if ("myinfor_refresh".equals(intent.getAction())) {
                refreshBindStatus();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_setting_binding);
        StatusBarHelper.setStatusBar(this, true);
        // Runs before bindViews and before the receiver is registered, so the WeChat API object
        // exists by the time any click or broadcast arrives.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        context = this;
        bindViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("myinfor_refresh");
        registerReceiver(refreshReceiver, intentFilter, RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and restored from the server by the refreshBindStatus call in onResume,
        // so a stale true set by startAuthorize does not outlive the screen being hidden.
        wxBound = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the phone-binding activity finishes,
        // which is why onClick needs no result handling for request code 1.
        refreshBindStatus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly start and stop are paired with onStart and onStop so the analytics session
        // follows the visible lifetime of this screen.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Requests the bind status for the current uid and hands the "data" object to
     * updateBindStatus. Nothing more is done with the request object after it is built; the reply
     * arrives through onSuccess or onError. On failure, or when the reply has no "data" object,
     * the stack trace is printed and the labels and flags keep their last values.
     */
    public final void refreshBindStatus() {
        String url = "https://api.vault.example/apiv3/app/a2i/uc/member/bind/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "bind_status", false) {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject status = new JSONObject(result).getJSONObject("data");
                    updateBindStatus(status);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    /**
     * Uses isNull, which is true for both a missing key and a JSON null, so absent fields read as
     * unbound. When a platform is bound but has no name, the label falls back to the fixed bound
     * text. A non-boolean value makes getBoolean throw, and the catch then skips every platform
     * after it, so those keep their old labels and flags.
     */
    public final void updateBindStatus(JSONObject status) {
        try {

            if (!status.isNull("bindWeixin") && status.getBoolean("bindWeixin")) {
                wxBound = true;
                wxName.setText(status.isNull("bindWeixinName") ? "已绑定" : status.getString("bindWeixinName"));
            } else {
                wxName.setText(getString(R.string.setting_unbound));
                wxBound = false;
            }
            // The phone row needs both the flag and the number to be present; if either is missing
            // the row shows unbound even if the other says bound. No phone flag is kept, because
            // the phone row always opens the change screen.
            if (!status.isNull("bindPhone") && !status.isNull("bindPhoneName")) {
                if (status.getBoolean("bindPhone")) {
                    phoneName.setText(hidePhoneNumber(status.getString("bindPhoneName")));
                } else {
                    phoneName.setText(getString(R.string.setting_unbound));
                }
            } else {
                phoneName.setText(getString(R.string.setting_unbound));
            }
            if (!status.isNull("bindFacebook") && status.getBoolean("bindFacebook")) {
                facebookBound = true;
                facebookName.setText(status.isNull("bindFacebookName") ? "已绑定" : status.getString("bindFacebookName"));
            } else {
                facebookName.setText(getString(R.string.setting_unbound));
                facebookBound = false;
            }
            if (!status.isNull("bindLine") && status.getBoolean("bindLine")) {
                lineBound = true;
                lineName.setText(!status.isNull("bindLineName") ? status.getString("bindLineName") : "已绑定");
            } else {
                lineName.setText(getString(R.string.setting_unbound));
                lineBound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after setContentView in onCreate, since findViewById returns views only from the
     * inflated layout; all five rows share this activity as their click listener.
     */
    public final void bindViews() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        bindingPhoneLayout = (RelativeLayout) findViewById(R.id.binding_phone);
        phoneName = (TextView) findViewById(R.id.phone_name);
        bindingWxLayout = (RelativeLayout) findViewById(R.id.binding_wx);
        wxName = (TextView) findViewById(R.id.wx_name);
        bindingFbLayout = (RelativeLayout) findViewById(R.id.binding_fb);
        facebookName = (TextView) findViewById(R.id.fb_name);
        bindingLineLayout = (RelativeLayout) findViewById(R.id.binding_line);
        lineName = (TextView) findViewById(R.id.line_name);
        backBtn.setOnClickListener(this);
        bindingPhoneLayout.setOnClickListener(this);
        bindingWxLayout.setOnClickListener(this);
        bindingFbLayout.setOnClickListener(this);
        bindingLineLayout.setOnClickListener(this);
    }

    //隐藏手机号中间四位
    public static String hidePhoneNumber(String phone) {
        // With input "abcdefghijk" (11 characters), start is "abc" and end, from index 7, is
        // "hijk", giving "abc****hijk". At exactly 8 characters only one trailing character
        // remains, e.g. "abcdefgh" becomes "abc****h". Null or shorter input is returned
        // unchanged.
        if (phone != null && phone.length() >= 8) {
            // 保留前3位和第8位起的部分，中间4位用"*"号替代
            String start = phone.substring(0, 3);
            String end = phone.substring(7);

            // 构建隐藏后的手机号
            StringBuilder hiddenPhone = new StringBuilder();
            hiddenPhone.append(start);
            hiddenPhone.append("****");
            hiddenPhone.append(end);

            return hiddenPhone.toString();
        }

        // 如果手机号为空或长度不足8位，直接返回原手机号
        return phone;
    }


    @Override
    public void onClick(View v) {
        // The three platform rows follow one pattern: with no network a toast is shown; otherwise
        // an unbound platform is authorized and a bound one goes to confirmUnbind with its
        // login-type code.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.binding_phone:
                // Passes the current member, a "from" value of 1 and a title to the phone change
                // screen, using request code 1.
                Intent intent = new Intent(this, V9PhoneChangeOldActivity.class);
                intent.putExtra("member", CrashApplication.getInstance().getCurrentUser());
                intent.putExtra("from", 1);
                intent.putExtra("title", "手机绑定");
                startActivityForResult(intent, 1);
                break;
            case R.id.binding_wx:
                // Only the WeChat branch is wrapped in a try block; any exception thrown while
                // checking or authorizing is printed and the click does nothing further.
                try {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        if (!wxBound) {
                            authorizeWechat();
                        } else {
                            confirmUnbind(LoginType.WEIXIN.getCode());
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.binding_fb:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!facebookBound) {
                        authorizeFacebook();
                    } else {
                        confirmUnbind(LoginType.FACEBOOK.getCode());
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.binding_line:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!lineBound) {
                        authorizeLine();
                    } else {
                        confirmUnbind(LoginType.LINE.getCode());
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    /**
     * Confirming unbinds the platform matching type (bind/unbind/{type}/{uid}). Cancelling only
     * closes the dialog.
     */
    public final void confirmUnbind(String type) {
        // Nothing is sent until the positive button is pressed; the type code given here becomes
        // the path segment that unbindWechat puts into its URL.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.kindly_reminder));
        builder.setMessage(getString(R.string.setting_banding_change));
        builder.setPositiveButton(getString(R.string.Ensure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Passes the login-type code through unchanged, so this one unbind path serves
                // WeChat, Facebook and LINE alike.
                unbindWechat(type);
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public final void authorizeWechat() {
        // Each authorize method attaches the shared platformListener before any request, so
        // results from all three platforms reach the same handler. SSOSetting(false) is set before
        // the client check.
        final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(platformListener);
        platform.SSOSetting(false);
        // The installed-client check answers through a callback; only a true answer goes on to
        // startAuthorize, and a false one shows a toast and stops there.
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            public void onCallback(
                    Boolean callback
            ) {
                if (!callback) {
                    // The WeChat message is a fixed string, while the Facebook and LINE versions
                    // prefix the platform name to a generic not-installed message.
                    Toast.makeText(
                            context,
                            getString(R.string.weixin_not_install),
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }

                startAuthorize(platform);
            }
        });
    }

    public final void authorizeFacebook() {
        final Platform platform = ShareSDK.getPlatform(Facebook.NAME);
        platform.setPlatformActionListener(platformListener);
        platform.SSOSetting(false);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            public void onCallback(
                    Boolean callback
            ) {
                if (!callback) {
                    Toast.makeText(
                            context,
                            platform.getName() + getString(R.string.app_not_install),
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }

                startAuthorize(platform);
            }
        });
    }

    public final void authorizeLine() {
        final Platform platform = ShareSDK.getPlatform(Line.NAME);
        platform.setPlatformActionListener(platformListener);
        platform.SSOSetting(false);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            public void onCallback(
                    Boolean callback
            ) {
                if (!callback) {
                    Toast.makeText(
                            context,
                            platform.getName() + getString(R.string.app_not_install),
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }

                startAuthorize(platform);
            }
        });
    }

    /**
     * When the platform already holds a valid authorization it is removed first, so showUser(null)
     * has to authorize again and a fresh token and user record come back through platformListener.
     */
    public final void startAuthorize(final Platform platform) {
        Log.i("login_authorize", platform.toString());
        Log.i("login_isAuthValid", String.valueOf(platform.isAuthValid()));
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.showUser(null);
        // Set for every platform, not only WeChat, and before the authorization result is known;
        // onPause and the next server refresh overwrite it.
        wxBound = true;
        AppConfig.sessionValueB = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");
    }

    /**
     * Turns each platform result into a handler message: what 1 for complete, 2 for error and 3
     * for cancel, with the platform as obj. These codes must stay in step with the switch in
     * handler.
     */
    public PlatformActionListener platformListener = new PlatformActionListener() {

        public void onComplete(
                Platform platform, int action,
                HashMap<String, Object> hashMap
        ) {
            Log.i("login_status:", "onComplete");
            Log.i("login_platform:", platform.getName());
            // Prints every entry of the returned user-info map to standard output, one key and
            // value per line.
            Iterator ite = hashMap.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry entry = (Map.Entry) ite.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                System.out.println(key + "： " + value);
            }

            // 获取用户信息的回调
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb db = platform.getDb();

                // 获取用户TOKEN
                db.getToken();

                db.getUserGender();
                db.getUserIcon();

                // 获取用户id
                db.getUserId();

                // 获取用户名
                db.getUserName();

            }

            // Bound-account work is not done here but passed to handler, so the toasts and
            // bindAccount run on the thread that owns the handler's looper.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        public void onError(Platform platform, int action, Throwable t) {
            Log.i("login_status:", "onError");
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            handler.sendMessage(msg);
            t.printStackTrace();
        }

        public void onCancel(Platform platform, int action) {
            Log.i("login_status:", "onCancel");
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created as a field initializer with no looper argument, so it binds to the looper of the
     * thread that constructs the activity. Only a what of 1 goes on to bindAccount; 2 and 3 only
     * show a toast.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i("login_msg", "" + msg.what);
            super.handleMessage(msg);

            switch (msg.what) {
                // 成功得到授权
                case 1:
                    Toast.makeText(V9SettingBindingActivity.this, "授权成功", Toast.LENGTH_SHORT).show();


                    // The platform carried in obj supplies the PlatformDb from which bindAccount
                    // reads the user id, name, icon and token.
                    Platform plat = (Platform) msg.obj;

                    PlatformDb db = plat.getDb();
                    Log.i("platDB", db.getPlatformNname());

                    // 绑定账号
                    bindAccount(plat);
                    break;

                // 授权失败
                case 2:
                    Toast.makeText(V9SettingBindingActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    break;

                // 授权取消
                case 3:
                    Toast.makeText(V9SettingBindingActivity.this, "授权取消", Toast.LENGTH_SHORT).show();

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Shows the progress dialog, then posts the platform identity together with the current member
     * uid. login_type is chosen by comparing the stored platform name with the three SDK names; if
     * none matches, the key is left out. openid is sent only for WeChat, while identifier always
     * carries the platform user id. Only a reply with code 0 triggers refreshBindStatus; any other
     * code just shows the server's message.
     */
    public void bindAccount(Platform plat) {
        Log.i("login_login_start", plat.toString());
        showDialg();
        String url = "https://api.vault.example/apiv3/app/a2i/uc/member/bind/binding";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> param = new HashMap<String, String>();
        String uid = plat.getDb().getUserId();
        param.put("user_id", "" + CrashApplication.getInstance().getUid());
        param.put("nickname", plat.getDb().getUserName());
        param.put("headimgurl", plat.getDb().getUserIcon());
        try {
            // Reads gender from the exported user JSON; when that JSON cannot be parsed or has no
            // gender, sex is simply not sent and the request still goes out.
            JSONObject userJsonO = new JSONObject(plat.getDb().exportData());
            if (!userJsonO.isNull("gender")) {
                param.put("sex", userJsonO.getString("gender"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Facebook.NAME.equals(plat.getDb().getPlatformNname())) {
            param.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(plat.getDb().getPlatformNname())) {
            param.put("login_type", LoginType.LINE.getCode());
        } else if (Wechat.NAME.equals(plat.getDb().getPlatformNname())) {
            param.put("login_type", LoginType.WEIXIN.getCode());
            param.put("openid", uid);
        }
        param.put("identifier", uid);
        param.put("credential", plat.getDb().getToken());
        // 日志中不输出凭证
        Map<String, String> loggedParam = new HashMap<String, String>(param);
        loggedParam.remove("credential");
        Log.i("login_login", String.valueOf(loggedParam.keySet()));
        new AuthRequest(context, Request.Method.POST, url, "login_facebook_line", param, "", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", result);
                // The dialog is dismissed before the reply is parsed, so a malformed reply still
                // closes it; the same check sits in onError.
                ProgressDialog dialog = V9SettingBindingActivity.this.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code") == 0) {
                        Toast.makeText(V9SettingBindingActivity.this.context, response.getString("message"), Toast.LENGTH_SHORT).show();
                        refreshBindStatus();
                    } else {
                        Toast.makeText(V9SettingBindingActivity.this.context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ProgressDialog dialog = V9SettingBindingActivity.this.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * The parameter holds a login-type code, not a name; it and the member uid are placed in the
     * URL path, and the POST body map is sent empty. On code 0 the "wxAccessToken" preferences are
     * cleared, whichever platform was unbound, and the status is fetched again. A parse failure
     * and a network error both show the same failure toast.
     */
    public final void unbindWechat(String weixinNickName) {
        Map<String, String> unbindMap = new HashMap<String, String>();
        String url = "https://api.vault.example/apiv3/app/a2i/uc/member/bind/unbind/" + weixinNickName + "/" + app.getUid();
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getApplicationContext(), Request.Method.POST, url, "unbindWx", unbindMap, "", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        ToastUtil.showCenterToast(V9SettingBindingActivity.this, json.getString("message"));
                        // 清空保存在本地的accessToken等信息
                        SharedPreferences sp = getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE);
                        // commit writes the cleared preferences synchronously before
                        // refreshBindStatus is issued.
                        sp.edit().clear().commit();
                        // 刷新绑定状态
                        refreshBindStatus();
                    } else {
                        ToastUtil.showCenterToast(V9SettingBindingActivity.this, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(V9SettingBindingActivity.this, getString(R.string.binding_activity_defeat));
                }

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showCenterToast(V9SettingBindingActivity.this, getString(R.string.binding_activity_defeat));
            }
        };
    }

    /**
     * Reuses one ProgressDialog for the life of the activity and shows nothing once the activity
     * is finishing. Touching outside the dialog does not close it; it closes only in bindAccount's
     * success or error callback.
     */
    public void showDialg() {

        if (!isFinishing()) {

            if (progressDialog == null) {

                progressDialog = new ProgressDialog(this);

            }

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.show();

        }
    }
}
