package net.syrivik.mima96.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import app.util.Md5Utils;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Resetting a forgotten password with the phone (A8): from the account login's "forgot", a code
 * to the phone, the code checked, the new password saved; a wrong code saves nothing.
 */
public class ForgotPasswordTest extends JobTest {

    static final String FORGET = "api.service.example/apiv3/app/uc/member/forgetPass/v9/";

    static V10ForgotPasswordActivity openFromAccountLogin() throws Exception {
        V10LoginByAccountActivity login = Robolectric.buildActivity(V10LoginByAccountActivity.class).setup().get();
        settle();
        login.forgetPasswordButton.performClick();
        return Robolectric.buildActivity(V10ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void codeToThePhoneLetsANewPasswordBeSaved() throws Exception {
        Settings.Secure.putString(CrashApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        answer(FORGET + "captcha", "{\"code\":0,\"message\":\"sent\"}");
        answer(FORGET + "validCaptcha", "{\"code\":0,\"data\":{\"voucher\":\"f1\"}}");
        answer(FORGET + "passwdSave", "{\"code\":0,\"message\":\"saved\"}");
        V10ForgotPasswordActivity forgot = openFromAccountLogin();

        forgot.phoneEdit.setText("13800138000");
        forgot.captchaButton.performClick();
        settle();
        Backend.Call captcha = sent("forgetPass/v9/captcha").get(0);
        assertEquals("+86", captcha.form().get("mobileArea"));
        assertEquals("13800138000", captcha.form().get("mobilephone"));

        forgot.captchaEdit.setText("123456");
        forgot.passwordEdit.setText("newpass");
        forgot.confirmLayout.performClick();
        settle();

        Backend.Call save = sent("forgetPass/v9/passwdSave").get(0);
        assertEquals("f1", save.form().get("voucher"));
        assertEquals(Md5Utils.md5("newpass"), save.form().get("encryptedPasswd"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void aShortMainlandNumberGetsNoCodeAndAWrongCodeSavesNothing() throws Exception {
        answer(FORGET + "validCaptcha", "{\"code\":1,\"message\":\"code wrong\"}");
        V10ForgotPasswordActivity forgot = openFromAccountLogin();

        forgot.phoneEdit.setText("1380013800");
        forgot.captchaButton.performClick();
        assertEquals(forgot.getString(R.string.phone_input_ok_tip), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("forgetPass/v9/captcha").isEmpty());

        forgot.phoneEdit.setText("13800138000");
        forgot.captchaButton.performClick();
        forgot.captchaEdit.setText("000000");
        forgot.passwordEdit.setText("newpass");
        forgot.confirmLayout.performClick();
        settle();

        assertEquals("code wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("passwdSave").isEmpty());
        assertFalse(forgot.isFinishing());
    }
}
