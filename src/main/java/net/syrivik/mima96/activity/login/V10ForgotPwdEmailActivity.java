package net.syrivik.mima96.activity.login;

import android.net.Uri;

import net.syrivik.mima96.R;

/**
 * 忘记密码（邮箱）: first step of the e-mail reset, the registration's e-mail step on the reset's
 * endpoint. Sends the reset code to the address, then V10ForgotPwdEmailYzmActivity checks it
 * (extra email).
 */
public class V10ForgotPwdEmailActivity extends V10RegEmailActivity {

    @Override
    public int setContentLayout() {
        return R.layout.v10_forgot_password_email;
    }

    @Override
    public String captchaUrl(String email) {
        return "https://api.passwordapp.example/apiv3/app/uc/forgetPasswd/v10/emailCaptcha?email=" + Uri.encode(email);
    }

    @Override
    public Class<?> codeScreen() {
        return V10ForgotPwdEmailYzmActivity.class;
    }
}
