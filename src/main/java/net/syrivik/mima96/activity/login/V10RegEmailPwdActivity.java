/*
 * Sets the login password for an account registered by e-mail, using the voucher and email extras
 * from the launching intent. The submit tap checks that both password fields are filled and equal
 * and that no request is running; submitLoginPassword then posts an MD5 of the password together
 * with device and app details. On a success flag, the user object is parsed into a Member and
 * stored through CrashApplication, a token fetch is queued through getTaoken, an agreement flag is
 * saved, and jump opens MainActivityV9 according to the server's goto value. getTaoken stores the
 * token, the refresh token and two times in both AppConfig and the login_token preferences.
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
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.Md5Utils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import app.common.AppConfig;

import com.android.volley.toolbox.JsonObjectRequest;

import app.enums.LoginType;

public class V10RegEmailPwdActivity extends BaseActivity {

    public String tag = this.getClass().getSimpleName();

    // 加载提示对话框
    public ProgressDialog progressDialog;

    public Context context;
    // 返回用户基本信息
    public Member member = null;
    /**
     * Set when submitLoginPassword starts and cleared in every callback path; while it is set,
     * taps only show a wait message instead of posting twice.
     */
    public boolean requesting = false;

    public ImageView showPwdButton, showConfirmButton;
    public EditText accountEdit, passwordEdit;

    public RelativeLayout loginLayout;
    public ImageButton backButton;

    /**
     * Both are copied from the intent extras in onCreate and sent unchanged; a missing extra
     * leaves null, and that null is put into the request map.
     */
    public String voucher, email;

    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showPwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first eye button toggles accountEdit (the new password) and the second
                // toggles passwordEdit (the confirmation). A field counts as hidden only when its
                // type is exactly plain text plus the password variation; any other type is
                // switched to hidden, and each branch sets the icon that matches the state it just
                // set.
                if(accountEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                    accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwdButton.setBackgroundResource(R.mipmap.v10_login_icon_eye_open);
                } else {
                    accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwdButton.setBackgroundResource(R.mipmap.v10_login_icon_eye_close);
                }
            }
        });

        showConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("type", ""+passwordEdit.getInputType());
                if(passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showConfirmButton.setBackgroundResource(R.mipmap.v10_login_icon_eye_open);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showConfirmButton.setBackgroundResource(R.mipmap.v10_login_icon_eye_close);
                }
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order: password empty, confirmation empty, mismatch, then in-flight. Both values
                // are trimmed before comparing, so "abc " and "abc" match, and the trimmed text is
                // what gets hashed.
                if ("".equals(accountEdit.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.login_toast_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(passwordEdit.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.reg_confirm_pwd_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!passwordEdit.getText().toString().trim().equals(accountEdit.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.reg_confirm_pwd_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(requesting) {
                    Toast.makeText(context, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                    return ;
                }


                submitLoginPassword();
            }
        });
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);

        accountEdit = (EditText) findViewById(R.id.account_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);

        showPwdButton = findViewById(R.id.isshow);
        showConfirmButton = findViewById(R.id.isshow2);

        loginLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);
        // Unlike the e-mail entry screen, no launch extra affects the back button here; it is
        // always shown.
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_reg_email_pwd;
    }

    @Override
    public void initSystemBar() {
        super.initSystemBar();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        Intent intent = getIntent();
        voucher = intent.getStringExtra("voucher");
        email = intent.getStringExtra("email");

        initView();
        bindEvents();
        initSystemBar();
    }

    @Override
    public void onDestroyActivity() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁加载对话框
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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

    public static V10RegEmailPwdActivity Instance;

    /**
     * Reuses one dialog per activity and shows it only while the activity is not finishing;
     * touches outside the dialog do not dismiss it.
     */
    public void showDialg() {
        if (!isFinishing()) {

            if (progressDialog == null) progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.show();
        }
    }

    private void submitLoginPassword() {
        showDialg();

        requesting = true;

        // ANDROID_ID goes to the server as deviceId and Build.PRODUCT as deviceName, next to the
        // app version name and the fixed platform "Android".
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "YOUR_APP_ID");
        params.put("appVersion", getString(R.string.app_version_name));
        params.put("deviceName", Build.PRODUCT);
        params.put("loginPlat", "Android");
        // The password is sent as the MD5 digest of its trimmed text under encryptedPasswd, so
        // typing " pw " and "pw" gives the same value.
        params.put("encryptedPasswd", Md5Utils.md5(passwordEdit.getText().toString().trim()));
        params.put("voucher", voucher);
        params.put("email", email);
        params.put("deviceId", deviceId);

        String url = UrlBuilder.appendAppParams("https://api.sample-service.example/apiv3/app/uc/userreg/v10/createLoginPasswd");
        Log.i("url=", url);

        // 1: POST
        AuthRequest request = new AuthRequest(context, Request.Method.POST, url, "createLoginPasswd", params, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // On any network error, resets the shared AppConfig.flagH, frees the button,
                // closes the dialog and shows the generic timeout text.
                AppConfig.flagH = false;
                // 关闭登录提示对话框
                requesting= false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);

                try {
                    // Parsing comes first, so a body that is not JSON goes to the catch, which
                    // clears requesting, the dialog and AppConfig.flagH; after a successful parse,
                    // both the success and failure branches free the button.
                    JSONObject jsonObject = new JSONObject(result);
                    // 关闭登录提示对话框
                    requesting= false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (jsonObject.getBoolean("success")) {
                        // 状态正常

                        ObjectMapper objectMapper = new ObjectMapper();
                        // With unknown properties ignored, the user object can carry fields that
                        // Member lacks without readValue throwing.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        member = objectMapper.readValue(data.getJSONObject("user").toString(), Member.class);
                        CrashApplication.getInstance().setCurrentUser(member);
                        // The raw user JSON is kept under LOCAL_USER_INFOS beside the parsed
                        // Member set as the current user, and LOCAL_TOKEN is blanked until a new
                        // token is stored.
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", data.getJSONObject("user").toString());
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

                        // This only queues the token request; its response may arrive after jump
                        // has started MainActivityV9 and finished this activity, and it writes
                        // only to AppConfig and preferences.
                        getTaoken();

                        if (V10RegEmailPwdActivity.Instance != null) {
                            V10RegEmailPwdActivity.Instance.finish();
                        }

                        // 记录用户已同意
                        {
                            SharedPreferences sharedpreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedpreferences.edit();
                            // Registration success also records isAgree in the login preferences;
                            // commit writes it synchronously before navigation starts.
                            edit.putBoolean("isAgree", true);
                            edit.commit();
                        }

                        // A missing goto key throws here, after the user has already been stored,
                        // and the catch then leaves this screen open.
                        String gotoPage = data.getString("goto");
                        jump(gotoPage);
                    } else {
                        // A false success flag shows the server's own message, while the network
                        // error path shows the generic timeout text.
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requesting = false;
                    // 关闭登录提示对话框
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppConfig.flagH = false;
                }
            }
        };
    }

    public SharedPreferences jpushPrefs;

    // 绑定极光推送别名
    private void bindJPushAlias(Member member){
        setJPushAlias();
    }

    /**
     * Sends a GET with the signed parameters that UrlBuilder adds; code 0 stores the new token
     * state, and any other code wipes it. LOCAL_TOKEN is blanked first in either case.
     */
    public void getTaoken() {

        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

        String url = UrlBuilder.appendSignedParamsEncoded("https://api.sample-service.example/auth/tokens");
        Log.i("json=", url);

        Request<JSONObject> jsObjRequest = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject j) {
                        Log.i("json=",j.toString());

                        try {
                            if (j.getInt("code") == 0) {
                                SharedPreferences sharedPreferences = getSharedPreferences("login_token", Context.MODE_PRIVATE);
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                JSONObject data = j.getJSONObject("data");

                                String token = data.getString("token");
                                int expires_in = data.getInt("expires_in");
                                String refresh_token = data.getString("refresh_token");
                                // expires_in is in seconds and integer-divided into minutes. With
                                // 86400, the last time is now plus 1440 minutes and the renewal
                                // time is now plus (86400 - 10800) / 60 = 1260 minutes. Any
                                // expires_in under 10800 puts the renewal time before now.
                                Calendar canTime = Calendar.getInstance();
                                Calendar s25 = Calendar.getInstance();
                                // 续期时间比过期时间提前 3 小时
                                canTime.add(Calendar.MINUTE, expires_in/60);
                                s25.add(Calendar.MINUTE, (expires_in - 60*60*3)/60);

                                AppConfig.accessToken = token;
                                AppConfig.refreshToken = refresh_token;
                                // AppConfig holds Date.toString() text, while the preferences
                                // below hold the yyyy-MM-dd HH:mm:ss form, so the two stores write
                                // the same instants in different formats.
                                AppConfig.tokenTime = s25.getTime()+"";
                                AppConfig.lastTime = canTime.getTime()+"";

                                Log.i("date=", df.format(s25.getTime()));

                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                editor.putString("token", token);
                                editor.putString("refresh_token", refresh_token);
                                editor.putString("token_time", df.format(s25.getTime())+"");
                                editor.putString("last_time", df.format(canTime.getTime())+"");
                                editor.commit();
                            } else {
                                // error
                                AppConfig.accessToken = "";
                                // Any non-zero code empties the in-memory token fields and clears
                                // every key in login_token, not only the four written in the
                                // success branch.
                                AppConfig.refreshToken = "";
                                AppConfig.tokenTime = "";
                                AppConfig.lastTime = "";

                                context.getSharedPreferences("login_token", Context.MODE_PRIVATE).edit().clear().commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only prints a trace; AppConfig and the login_token
                        // preferences keep whatever they held before, and LOCAL_TOKEN stays blank.
                        error.printStackTrace();
                    }
                });

        // Volley waits 60 seconds and retries once with the same timeout (multiplier 1.0), so an
        // endpoint that never answers takes about two minutes to reach the error listener.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // 将请求添加进全局请求队列
        CrashApplication.getHttpQueue().add(jsObjRequest);
    }

    public void setJPushAlias() {
        jpushPrefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        Log.i(tag, "thread running!");
        String uid = String.valueOf(CrashApplication.getInstance().getUid());

        Log.i(tag, "alias:" + uid);
        String storedAlias = jpushPrefs.getString("alias", null);
        // The alias is the uid as text. It is registered only when the uid is not "0" and no alias
        // is stored yet; once one is stored, later calls change nothing, even for a different uid.
        if (!"0".equals(uid) && storedAlias == null) {
            JPushInterface.setAlias(getApplicationContext(), CrashApplication.getInstance().getUid(), uid);
            SharedPreferences.Editor jEditor = jpushPrefs.edit();
            jEditor.putString("alias", uid);
            jEditor.commit();
        }
    }

    /**
     * Does the same guide marking and alias binding as jump(String), then always opens the
     * register_infor page with the account login type.
     */
    public void jump() {
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int ver = getResources().getInteger(R.integer.app_version_code);
        SharedPreferences prefs = getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("isGuided" + ver, false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isGuided" + ver, true);
            editor.commit();
        }

        bindJPushAlias(member);

        Intent intent = new Intent(this, MainActivityV9.class);
        intent.putExtra("page", "register_infor");
        intent.putExtra("type", LoginType.ACCOUNT.getCode());
        startActivity(intent);
        finish();
    }

    /**
     * 根据返回的 goto 跳转，为 setProfile 时进入个人信息完善页面
     */
    public void jump(String gotoPage) {
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int ver = getResources().getInteger(R.integer.app_version_code);
        SharedPreferences prefs = getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        // Marks the guide as seen for the current version code, for example key "isGuided42" for
        // code 42, so each new version code starts with a fresh key.
        if (!prefs.getBoolean("isGuided" + ver, false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isGuided" + ver, true);
            editor.commit();
        }

        bindJPushAlias(member);

        // Only the exact value "setProfile" opens MainActivityV9 on the register_infor page with
        // the account login type; any other value, including an empty one, opens it without
        // extras.
        if ("setProfile".equals(gotoPage)) {
            Intent intent = new Intent(this, MainActivityV9.class);
            intent.putExtra("page", "register_infor");
            intent.putExtra("type", LoginType.ACCOUNT.getCode());
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(context, MainActivityV9.class));
            finish();
        }
    }

}
