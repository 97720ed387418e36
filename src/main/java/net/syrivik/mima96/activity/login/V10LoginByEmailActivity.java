/*
 * Signs a user in with an email account and password, then moves on to the main screen. A tap on
 * the login area checks both fields, wipes the previous user's local data and cached files, and
 * posts the account and an MD5 hash of the password through AuthRequest. On success the returned
 * user is mapped to a Member and stored in CrashApplication, a fresh token is fetched by
 * getTaoken, the agreement flag and the guide record are saved, the push alias is set, and
 * MainActivityV9 is started. The loading flag and the progress dialog are shared between the click
 * handler and the request callbacks, and they stop a second login from starting while one is in
 * flight.
 */
package net.syrivik.mima96.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.AppConfig;
import app.db.UserStore;
import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.Md5Utils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import cache.CacheManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.JsonObjectRequest;

public class V10LoginByEmailActivity extends BaseActivity {
    /**
     * Log tag, taken from the runtime class name so that subclasses log under their own name.
     */
    public String tag = String.valueOf(getClass().getSimpleName());
    private EditText accountEdit;
    private EditText passwordEdit;
    private ImageView deleteButton;
    private ImageView showPasswordButton;
    private TextView forgetPasswordText;
    private RelativeLayout loginLayout;
    private ImageButton backButton;
    private  SharedPreferences jpushPrefs;
    private Context context;
    /**
     * Loaded from the "login" preferences in onCreate but only logged here. A successful login
     * writes true back to the same key.
     */
    private Boolean isAgreed = false;
    private Member currentMember;
    private CacheManager cacheHelper;

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only when it
     * still points at this instance.
     */
    public static V10LoginByEmailActivity Instance;

    /**
     * True from the moment a request starts until a callback clears it. While it is true, login
     * taps only show a waiting toast.
     */
    private boolean loading = false;
    private ProgressDialog progressDialog = null;
    /**
     * The "type" extra of the launching Intent, possibly null. Only the value "login" changes the
     * UI, by hiding the back button.
     */
    private String loginType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Read before initView, because initView uses it to decide whether the back button is
        // shown.
        loginType = getIntent().getStringExtra("type");
        Instance = this;
        cacheHelper = new CacheManager(context);
        // Views must be looked up before bindEvents attaches listeners to them.
        initView();
        bindEvents();
        String taoken = getSharedPreferences("login_token", Context.MODE_PRIVATE).getString("token", "");
        // The stored token defaults to "", so a missing entry is also treated as blank and
        // triggers a token fetch.
        if (!StringUtils.isNotBlank(taoken)) {
            getTaoken();
        }
        SharedPreferences mPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        if (mPreferences != null) {
            isAgreed = mPreferences.getBoolean("isAgree", false);
        }
        Log.i("isAgree", String.valueOf(isAgreed));
        initSystemBar();
    }

    @Override
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, false);
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        accountEdit = (EditText) findViewById(R.id.account_edit);
        deleteButton = (ImageView) findViewById(R.id.delete);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        showPasswordButton = (ImageView) findViewById(R.id.isshow);
        loginLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password);

        // Null and any value other than "login" leave the back button visible. Only "login" hides
        // it, so that entry point gives no way back.
        if (loginType == null) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            if ("login".equals(loginType)) {
                backButton.setVisibility(View.GONE);

            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
            }
        });
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("type", "" + passwordEdit.getInputType());
                // Only the exact combination TEXT | PASSWORD counts as masked. Any other input
                // type, including the visible variation set here, falls into the else branch and
                // is switched back to masked with the closed-eye icon.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordButton.setBackgroundResource(R.mipmap.login_icon_eye_open);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordButton.setBackgroundResource(R.mipmap.login_icon_eye_close);
                }
            }
        });
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V10ForgotPwdEmailActivity.class);
                startActivity(intent);
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The account is checked before the password, so when both are blank only the
                // email toast appears. Both values are trimmed, so whitespace-only input counts as
                // empty.
                if ("".equals(accountEdit.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.login_email_empty), Toast.LENGTH_SHORT).show();
                    return;
                } else if ("".equals(passwordEdit.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.login_toast_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (loading) {
                    Toast.makeText(context, getString(R.string.login_loading_waiting), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The previous user's table, session value, caches and login flag are all
                    // wiped before the request is sent. A failed login therefore still leaves the
                    // device signed out with no local user data.
                    UserStore userStore = new UserStore(context);
                    userStore.deleteAllRows("users");
                    userStore.closeDatabase();
                    AppConfig.sessionValueC = null;
                    clearCache();
                    CrashApplication.getInstance().setLogin(false);
                    requestLogin();
                }
            }
        });
    }

    /**
     * Resets local state tied to the previous user: the cache manager, files in two fixed folders,
     * several CrashApplication properties and a list of named preference files. Each preference
     * file is cleared with commit(), which writes synchronously before the next line runs.
     * Clearing "jpush" removes the stored alias, so setJPushAlias will submit it again after the
     * next login.
     */
    public void clearCache() {
        cacheHelper.clear();
        if (new File("/sdcard/mima96/qrcode/").exists()) {
            deleteFilesIn(new File("/sdcard/mima96/qrcode/"));
        }
        if (new File("/sdcard/mima96/images/").exists()) {
            deleteFilesIn(new File("/sdcard/mima96/images/"));
        }
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/", "");
        // This is set to "true", not emptied like the other properties, so the stored user info is
        // marked as updated.
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        context.getSharedPreferences("knowmimaku", Context.MODE_PRIVATE).edit().clear()
                .commit();
        context.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE).edit().clear()
                .commit();// 记录广告信息
        context.getSharedPreferences("Warntobuy", Context.MODE_PRIVATE).edit().clear()
                .commit();
        context.getSharedPreferences("collectionDeviceInfoVersion", Context.MODE_PRIVATE).edit()
                .clear().commit();// 收集设备信息
        context.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().clear().commit();// clear
        // jpush
        // alias
        // 清除每次推送打开APP的统计
        context.getSharedPreferences("countreport", Context.MODE_PRIVATE).edit().clear()
                .commit();
        context.getSharedPreferences("progress", Context.MODE_PRIVATE).edit().clear().commit();
        // 清除个人咨询缓存
        context.getSharedPreferences("ZIXUN", Context.MODE_PRIVATE).edit().clear().commit();
        //清除二维码存储遗留的数据
        context.getSharedPreferences("QRCode", Context.MODE_PRIVATE).edit().clear().commit();
        //清除新手指南遗留的数据
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("question_check", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("guide_new_friend", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("red_check", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Deletes only the direct children of the folder and does not recurse. File.delete removes a
     * subfolder only if it is already empty, and the folder itself is kept. The null check on
     * listFiles covers folders that cannot be listed.
     */
    private static void deleteFilesIn(File f) {
        if (f != null && f.exists()) {
            if (f.isDirectory() && f.listFiles() != null) {
                File[] files = f.listFiles();
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 使用账号登录
     */
    private void requestLogin() {
        Map<String, Object> events = new HashMap<String, Object>();
        // The analytics event is recorded before the request is sent, so it counts login attempts
        // rather than successful logins.
        events.put("appVersion", "Android" + getString(R.string.app_version_name));
        events.put("appPlat", "Android");
        events.put("countLySource", "account");
        Countly.sharedInstance().events().recordEvent("LOGIN", events, 1);
        showDialg();
        // Set after the dialog is shown and before the request is built. Each callback below
        // clears it again.
        loading = true;
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("__appId", "7793306152");
        loginParams.put("__appVersion", getString(R.string.app_version_name));
        loginParams.put("__deviceId", androidId);
        loginParams.put("__deviceName", Build.PRODUCT);
        loginParams.put("__loginPlat", "Android");
        loginParams.put("username", accountEdit.getText().toString().trim());
        // The password is trimmed before hashing, so leading or trailing spaces are never part of
        // the sent hash.
        loginParams.put("encryptedPassword", Md5Utils.md5(passwordEdit.getText().toString().trim()));

        String url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/uc/member/login/v9/account");

        // The anonymous subclass is built without being stored. Its two callbacks carry on the
        // flow from here.
        new AuthRequest(context, Request.Method.POST, url, "login_account", loginParams, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Each failure path resets AppConfig.flagH to false together with the dialog.
                AppConfig.flagH = false;
                loading = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String json) {
                Log.i("result=", json);
                try {
                    // json转对象
                    JSONObject jsonObject = new JSONObject(json);

                    // Cleared before the success check, so both the success branch and the
                    // server-message branch leave the screen ready for another attempt.
                    loading = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (jsonObject.getBoolean("success")) {
                        ObjectMapper mapper = new ObjectMapper();
                        // Fields of "user" that Member does not declare are ignored instead of
                        // making readValue throw.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // 把JSON数据和JAVABEAN绑定
                        currentMember = mapper.readValue(dataObj.getJSONObject("user").toString(), Member.class);
                        CrashApplication.getInstance().setCurrentUser(currentMember);
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", dataObj.getJSONObject("user").toString());// userInfos
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                        // The token is cleared and fetched again for the new session. The fetch
                        // runs on its own and jump() does not wait for it.
                        getTaoken();
                        // Instance normally refers to this activity, so it is finished here and
                        // once more at the end of jump().
                        if (Instance != null) {
                            Instance.finish();
                        }

                        /***************已同意协议***************/
                        SharedPreferences mPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("isAgree", true);
                        editor.commit();

                        jump();
                    } else {
                        // On success false, the server's own message is shown and no local state
                        // is changed beyond the wipe done before the request.
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppConfig.flagH = false;
                    ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
                }
            }
        };
    }

    /**
     * Delegates to setJPushAlias. The alias comes from CrashApplication's uid, not from the member
     * passed in.
     */
    private void setupPushAlias(Member currentMember) {
        setJPushAlias();
    }

    public void getTaoken() {
        // LOCAL_TOKEN is emptied before the request, so it stays empty whenever the fetch fails.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

        String url = UrlBuilder.appendSignedParamsEncoded("https://api.passbook.example/auth/tokens");
        Log.i("json=", url);
        // The null body makes this a GET request in Volley's JsonObjectRequest.
        Request<JSONObject> request = new JsonObjectRequest(url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                Log.i("json=", "code=" + result.optInt("code"));
                try {
                    int code = result.getInt("code");
                    if (code == 0) {
                        SharedPreferences pref = getSharedPreferences("login_token", Context.MODE_PRIVATE);

                        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        JSONObject dataObj = result.getJSONObject("data");
                        String token = dataObj.getString("token");
                        int expiresIn = dataObj.getInt("expires_in");
                        String refreshToken = dataObj.getString("refresh_token");

                        Calendar tLastTime = Calendar.getInstance();
                        Calendar tTokenTime = Calendar.getInstance();

                        // Both expiry times count forward from now in whole minutes, and integer
                        // division drops leftover seconds. For expires_in 86400, last_time is now
                        // plus 1440 minutes and token_time is now plus (86400 − 10800) / 60 = 1260
                        // minutes, so the token is treated as expired three hours before the
                        // server's limit.
                        tLastTime.add(Calendar.MINUTE, expiresIn / 60);
                        tTokenTime.add(Calendar.MINUTE, (expiresIn - 3 * 60 * 60) / 60);

                        AppConfig.accessToken = token;
                        AppConfig.refreshToken = refreshToken;
                        // The in-memory times use Date.toString format, while the copies saved to
                        // preferences below use the yyyy-MM-dd HH:mm:ss pattern.
                        AppConfig.tokenTime = tTokenTime.getTime() + "";// token
                        // 过期时间
                        AppConfig.lastTime = tLastTime.getTime() + "";// refreshToken
                        // 过期时间

                        Log.i("date=", formater.format(tTokenTime.getTime()));

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("token", token);
                        editor.putString("refresh_token", refreshToken);
                        editor.putString("token_time", formater.format(tTokenTime.getTime()) + "");// token
                        // 过期时间
                        editor.putString("last_time", formater.format(tLastTime.getTime()) + "");// refreshToken
                        // 过期时间
                        editor.commit();
                    } else {
                        // Any non-zero code wipes the token from both memory and the "login_token"
                        // file, so the next onCreate will request a new one.
                        AppConfig.accessToken = "";
                        AppConfig.refreshToken = "";
                        AppConfig.tokenTime = "";
                        AppConfig.lastTime = "";

                        context.getSharedPreferences("login_token", Context.MODE_PRIVATE).edit().clear().commit();
                    }
                } catch (Exception e) {
                    // A missing "data", "token", "expires_in" or "refresh_token" field throws here
                    // and is only logged. State written before the failing field stays, and none
                    // of the later values are saved.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Timeout of 6 × 1000 × 10 = 60000 ms, one retry, and a backoff multiplier of 1.0, so the
        // retry also waits 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(6 * 1000 * 10, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }


    public void jump() {
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        // The guide flag is stored per version code, for example "isGuided42" for version code 42,
        // so each new app version starts with its flag unset.
        int versionCode = getResources().getInteger(R.integer.app_version_code);

        SharedPreferences settings = getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        boolean isGuided = settings.getBoolean("isGuided" + versionCode, false);
        // The flag is only ever set to true here, so the main screen opened below sees the guide
        // for this version as already done.
        if (!isGuided) {// 判断当前版本是否已经新手引导
            SharedPreferences.Editor editorRecords = settings.edit();
            editorRecords.putBoolean("isGuided" + versionCode, true);
            editorRecords.commit();
        }

        setupPushAlias(currentMember);

        Intent intent = new Intent(context, MainActivityV9.class);
        startActivity(intent);
        // Finishing here removes the login screen from the back stack, so back from the main
        // screen does not return to it.
        finish();
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_login_email;
    }

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Compared with this so that a newer instance that has already replaced Instance is not
        // cleared.
        if (Instance == this) {
            Instance = null;
        }
        // Dismissed here so that no dialog stays attached to a window that is being destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled. Held-key repeats go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // When sessionValueC is set, the first back press only clears it and sessionValueD and
            // the screen stays open. A later press then finishes it.
            if (AppConfig.sessionValueC != null) {
                AppConfig.sessionValueC = null;
                AppConfig.sessionValueD = null;
            } else {
                this.finish();
            }
            // If a user with a positive id is still loaded, the users table is wiped and the whole
            // app is closed through ActivityStack, not just this screen.
            if (CrashApplication.getInstance().getCurrentUser() != null && CrashApplication.getInstance().getCurrentUser().getId() > 0) {
                UserStore userStore = new UserStore(context);
                userStore.deleteAllRows("users");
                userStore.closeDatabase();// 关闭数据库

                ActivityStack.getInstance().exitApp(context);
            }
            // Returning true consumes the event, so the default back behaviour never runs for this
            // key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showDialg() {
        // No dialog is shown once the activity is finishing, because it could not attach to the
        // window. An existing dialog is reused across attempts.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new android.app.ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.show();
        }
    }

    /**
     * 设置jpushAlias
     */
    public void setJPushAlias() {
        jpushPrefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        Log.i(tag, "thread running!");
        String alias = String.valueOf(CrashApplication.getInstance().getUid());
        Log.i(tag, "alias:" + alias);
        String aliasSubmitted = jpushPrefs.getString("alias", null);
        // A uid of 0, read as the string "0", means no user, and no alias is set for it.
        if (!"0".equals(alias)) {
            // The alias is submitted only when none is recorded in "jpush". clearCache empties
            // that file before every login attempt, so each successful login submits it once.
            if (aliasSubmitted == null) {
                JPushInterface.setAlias(getApplicationContext(), CrashApplication.getInstance().getUid(), alias);
                SharedPreferences.Editor editor = jpushPrefs.edit();
                editor.putString("alias", alias);
                editor.commit();
            }
        }
    }

    /**
     * Opens the privacy policy in the in-app web view, passing the title, the address and the
     * "rule" flag as extras.
     */
    public void toPrivacyUrl() {
        Intent intent = new Intent(context, V9TravelWebViewActivity.class);
        intent.putExtra("title", getString(R.string.privacy_rule_title));
        intent.putExtra("url", getString(R.string.privacy_url));
        intent.putExtra("flag", "rule");
        startActivity(intent);
    }
}
