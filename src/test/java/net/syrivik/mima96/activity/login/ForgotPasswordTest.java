/*
 * Checks password reset by phone and by e-mail, each reached from its login screen's forgot
 * control, and the legacy reset form. The phone tests go through openFromAccountLogin. They check
 * the number and area code sent for a code, that a passing code check's voucher and the hashed new
 * password go to the save call, and that a short number or a failing check stops before the save.
 * The e-mail test follows the address, six-box code and new-password screens, each built from the
 * intent the previous one started. It expects the address and voucher in the final save.
 */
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
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Resetting a forgotten password (A8) with the phone (from the account login's "forgot": a code to
 * the phone, the code checked, the new password saved; a wrong code saves nothing) or with the
 * e-mail address (from the e-mail login's "forgot").
 */
public class ForgotPasswordTest extends JobTest {

    /**
     * Prefix for the phone reset's captcha, validCaptcha and passwdSave paths; each test sets only
     * the replies it needs.
     */
    static final String FORGET = "api.service.example/apiv3/app/uc/member/forgetPass/v9/";

    /**
     * Opens the account login, taps its forgot control and builds the reset screen from the intent
     * that tap started, so the reset sees whatever extras the login passes.
     */
    static V10ForgotPasswordActivity openFromAccountLogin() throws Exception {
        V10LoginByAccountActivity login = Robolectric.buildActivity(V10LoginByAccountActivity.class).setup().get();
        settle();
        login.forgetPasswordButton.performClick();
        return Robolectric.buildActivity(V10ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void codeToThePhoneLetsANewPasswordBeSaved() throws Exception {
        // A fixed device id is written into secure settings before the reset screen opens.
        Settings.Secure.putString(CrashApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        answer(FORGET + "captcha", "{\"code\":0,\"message\":\"sent\"}");
        answer(FORGET + "validCaptcha", "{\"code\":0,\"data\":{\"voucher\":\"f1\"}}");
        answer(FORGET + "passwdSave", "{\"code\":0,\"message\":\"saved\"}");
        V10ForgotPasswordActivity forgot = openFromAccountLogin();
        assertEquals(forgot.getString(R.string.input_phone_placehoder), String.valueOf(forgot.phoneEdit.getHint()));
        assertEquals(forgot.getString(R.string.login_yzm_input), String.valueOf(forgot.captchaEdit.getHint()));
        assertEquals("New password", String.valueOf(forgot.passwordEdit.getHint()));
        assertTrue(forgot.phoneEdit.getTop() < forgot.captchaEdit.getTop() && forgot.phoneEdit.getTop() < forgot.captchaButton.getTop()); // the phone that Get code needs comes first
        assertTrue(showsAWord(forgot.clearView)); // the phone field's clear button, which the code hides and shows, carries its word

        // An eleven-digit number is accepted; the captcha call then carries it with the area +86,
        // which the test never types.
        forgot.phoneEdit.setText("13800138000");
        forgot.captchaButton.performClick();
        settle();
        Backend.Call captcha = sent("forgetPass/v9/captcha").get(0);
        assertEquals("+86", captcha.form().get("mobileArea"));
        assertEquals("13800138000", captcha.form().get("mobilephone"));

        forgot.captchaEdit.setText("123456");
        forgot.passwordEdit.setText("newpass");
        // Confirm first checks the code, and the voucher f1 from that reply goes into the save
        // call with the MD5 of newpass.
        forgot.confirmLayout.performClick();
        settle();

        Backend.Call save = sent("forgetPass/v9/passwdSave").get(0);
        assertEquals("f1", save.form().get("voucher"));
        assertEquals(Md5Utils.md5("newpass"), save.form().get("encryptedPasswd"));
        // The save reply's message is shown as a toast, and the screen finishes.
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void aShortMainlandNumberGetsNoCodeAndAWrongCodeSavesNothing() throws Exception {
        answer(FORGET + "validCaptcha", "{\"code\":1,\"message\":\"code wrong\"}");
        V10ForgotPasswordActivity forgot = openFromAccountLogin();

        // Ten digits: the number is refused with the phone_input_ok_tip toast at the tap itself,
        // checked before settle, and no captcha call goes out.
        forgot.phoneEdit.setText("1380013800");
        forgot.captchaButton.performClick();
        assertEquals(forgot.getString(R.string.phone_input_ok_tip), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("forgetPass/v9/captcha").isEmpty());

        forgot.phoneEdit.setText("13800138000");
        forgot.captchaButton.performClick();
        // No captcha reply is set for this test; the code below is judged by the validCaptcha
        // reply with code 1.
        forgot.captchaEdit.setText("000000");
        forgot.passwordEdit.setText("newpass");
        forgot.confirmLayout.performClick();
        settle();

        // The failing check's message is shown, no save goes out, and the screen stays open for
        // another try.
        assertEquals("code wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("passwdSave").isEmpty());
        assertFalse(forgot.isFinishing());
    }

    /** A code the user already holds is checked for the number in the field, though Get code was not tapped this time. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCodeAtHandIsCheckedForTheNumberInTheField() throws Exception {
        answer(FORGET + "validCaptcha", "{\"code\":1,\"message\":\"code wrong\"}");
        V10ForgotPasswordActivity forgot = openFromAccountLogin();

        forgot.phoneEdit.setText("13800138000");
        forgot.captchaEdit.setText("123456");
        forgot.passwordEdit.setText("newpass");
        assertTrue(tap(forgot.confirmLayout));
        settle();

        // The code check carries the number now in the field and the default area code, even
        // though no code was requested this time.
        Backend.Call valid = sent("forgetPass/v9/validCaptcha").get(0);
        assertEquals("13800138000", valid.form().get("mobilephone"));
        assertEquals("+86", valid.form().get("mobileArea"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCodeByEmailLetsANewPasswordBeSaved() throws Exception {
        Settings.Secure.putString(CrashApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The e-mail reset uses its own forgetPasswd/v10 paths, apart from the phone reset's
        // forgetPass/v9 ones.
        String forget = "api.passwordapp.example/apiv3/app/uc/forgetPasswd/v10/";
        answer(forget + "emailCaptcha", "{\"success\":true,\"message\":\"sent\"}");
        answer(forget + "validEmailCaptcha", "{\"code\":0,\"message\":\"ok\",\"data\":{\"voucher\":\"m4\"}}");
        answer(forget + "passwdSave", "{\"code\":0,\"message\":\"saved\"}");
        V10LoginByEmailActivity login = Robolectric.buildActivity(V10LoginByEmailActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        V10ForgotPwdEmailActivity address = Robolectric.buildActivity(V10ForgotPwdEmailActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        address.accountEdit.setText("lin@mail.example");
        address.loginLayout.performClick();
        settle();
        // The address travels as the email query parameter of the code request.
        assertEquals("lin@mail.example", sent("forgetPasswd/v10/emailCaptcha").get(0).queryParams().get("email"));
        V10ForgotPwdEmailYzmActivity code = Robolectric.buildActivity(V10ForgotPwdEmailYzmActivity.class,
                shadowOf(address).getNextStartedActivity()).setup().get();
        // the control above the code boxes sends the code again
        assertEquals(code.getString(R.string.login_yzm_input), String.valueOf(code.pinBoxes[0].getHint()));
        // Boxes 2 to 6 carry the hints Digit 2 to Digit 6, as i + 1 runs from 2 to 6.
        for (int i = 1; i < 6; i++) {
            assertEquals("Digit " + (i + 1), String.valueOf(code.pinBoxes[i].getHint()));
        }
        assertEquals("Resend code", code.forgetPasswordText.getText().toString());
        code.forgetPasswordText.performClick();
        settle();
        // Two code requests: one from the address screen's Next and one from the Resend tap.
        assertEquals(2, sent("forgetPasswd/v10/emailCaptcha").size());
        // Digits 1 to 6 fill the boxes, so the captcha sent is 123456.
        for (int i = 0; i < 6; i++) {
            code.pinBoxes[i].setText(String.valueOf(i + 1));
        }
        assertTrue(code.submitLayout.getTop() > code.pinBoxes[5].getTop()); // Next comes after the boxes it checks
        code.submitLayout.performClick();
        settle();
        assertEquals("123456", sent("validEmailCaptcha").get(0).form().get("captcha"));
        V10ForgotPwdEmailPwdActivity password = Robolectric.buildActivity(V10ForgotPwdEmailPwdActivity.class,
                shadowOf(code).getNextStartedActivity()).setup().get();
        assertEquals("Enter the password again", String.valueOf(password.confirmEdit.getHint()));
        password.passwordEdit.setText("newpass");
        password.confirmEdit.setText("newpass");
        password.submitLayout.performClick();
        settle();

        // The save carries the voucher m4 from the code check, the address typed on the first
        // screen, and the MD5 of newpass; the screen then finishes.
        Backend.Call save = sent("forgetPasswd/v10/passwdSave").get(0);
        assertEquals("m4", save.form().get("voucher"));
        assertEquals("lin@mail.example", save.form().get("email"));
        assertEquals(Md5Utils.md5("newpass"), save.form().get("encryptedPasswd"));
        assertTrue(password.isFinishing());
    }

    /** The legacy reset screen (after a legacy registration finds the number taken) says what goes in each field. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLegacyResetScreenNamesItsFields() throws Exception {
        // Built with no intent, since only its hints and the clear button's text are checked.
        ChangePasswordActivity reset = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        settle();
        assertEquals(reset.getString(R.string.input_phone_placehoder), String.valueOf(reset.phoneEdit.getHint()));
        assertEquals(reset.getString(R.string.login_yzm_input), String.valueOf(reset.checkNumberEdit.getHint()));
        assertEquals("New password", String.valueOf(reset.passwordEdit.getHint()));
        assertEquals("Clear\n", texts((android.view.View) reset.clearButton.getParent())); // the bare button that empties the phone field
    }
}
