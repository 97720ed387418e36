package net.syrivik.mima96.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

import app.login.BaseAuthPage;
import app.login.ThirdPartyAuthPage;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

/**
 * 登录入口: every "log in" tap of the app opens it (extra type, "login" on the start path).
 * Where the carrier allows it the one-click page (ThirdPartyAuthPage: WeChat, Facebook, LINE and
 * the switch to phone login) opens at once; the hub itself offers the same ways plus phone +
 * captcha (V10LoginByPhoneActivity, which leads on to account + password) and the overseas /
 * e-mail login (V10LoginByHaiwaiActivity). The type extra is handed on to the login screens.
 */
public class V9LoginByWxActivity extends BaseActivity {

    public final String TAG = "V9LoginByWxActivity";

    public Context context;
    public String type;

    public PhoneNumberAuthHelper authHelper;
    public ThirdPartyAuthPage authPage;

    public ImageView backButton;
    public TextView oneKeyButton, phoneLoginButton, wxLoginButton, facebookLoginButton, lineLoginButton, haiwaiLoginButton;

    /**
     * 一键登录结果. 600001 = the auth page is shown, 600000 = the carrier token is ready; any
     * failure (no SIM, no mobile data, cancelled) leaves the user on the hub.
     */
    public TokenResultListener tokenResultListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String ret) {
            Log.i(TAG, "onTokenSuccess: " + ret);
            String code = "";
            try {
                code = new JSONObject(ret).optString("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("600000".equals(code)) {
                // The code names no server call that turns the carrier token into a member, so
                // the number is confirmed by the phone + captcha login instead.
                authHelper.quitLoginPage();
                toPhoneLogin();
            }
        }

        @Override
        public void onTokenFailed(String ret) {
            Log.i(TAG, "onTokenFailed: " + ret);
            authHelper.quitLoginPage();
        }
    };

    @Override
    public int setContentLayout() {
        return R.layout.v9_login_wx;
    }

    @Override
    public void onDestroyActivity() {
    }

    public void initView() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        oneKeyButton = (TextView) findViewById(R.id.login_onekey_btn);
        phoneLoginButton = (TextView) findViewById(R.id.login_phone_btn);
        wxLoginButton = (TextView) findViewById(R.id.login_wx_btn);
        facebookLoginButton = (TextView) findViewById(R.id.login_facebook_btn);
        lineLoginButton = (TextView) findViewById(R.id.login_line_btn);
        haiwaiLoginButton = (TextView) findViewById(R.id.login_haiwai_btn);
        // Opened from the start path there is no screen to go back to.
        if ("login".equals(type)) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneKeyLogin();
            }
        });
        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPhoneLogin();
            }
        });
        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authPage.loginWithWeChat();
            }
        });
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authPage.loginWithFacebook();
            }
        });
        lineLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authPage.loginWithLine();
            }
        });
        haiwaiLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V10LoginByHaiwaiActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    /**
     * 本机号码一键登录: shows the carrier's auth page laid out by ThirdPartyAuthPage.
     */
    public void oneKeyLogin() {
        authHelper.getLoginToken(context, 5000);
    }

    public void toPhoneLogin() {
        Intent intent = new Intent(context, V10LoginByPhoneActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002: the auth page's switch to phone login has come back; the hub is shown again.
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        authPage.onResume();
        // A login finished on another screen (phone, account, WeChat, Facebook, LINE, e-mail):
        // the hub is no longer needed.
        if (CrashApplication.getInstance().isLogin()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        type = getIntent().getStringExtra("type");

        authHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), tokenResultListener);
        authPage = (ThirdPartyAuthPage) BaseAuthPage.create2(0, this, authHelper);
        authPage.initAuthUi();

        initView();
        bindEvents();

        // The one-click page opens at once where it can work (mainland carriers).
        if (!Boolean.valueOf(CrashApplication.getInstance().getProperty("isOverseaIp"))) {
            oneKeyLogin();
        }
    }
}
