/*
 * Walks the overseas e-mail flows screen by screen, building each next activity from the intent
 * the previous one started, and checks what each request carried. Registration goes from the
 * overseas login to the address screen, the six-box code screen and the password screen. It then
 * expects the member logged in and MainActivityV9 opened with the page extra register_infor.
 * E-mail login checks the username and hashed password sent and the member id kept. The remaining
 * tests open a single screen directly with extras and check what is sent. Empty or mismatched
 * passwords, or a malformed address, show a toast and send nothing to the registration paths,
 * while a plus-sign address and a corrected code digit are sent as typed.
 */
package net.syrivik.mima96.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import app.util.Md5Utils;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Overseas login (A7): the e-mail login, and the e-mail registration (address, code, password, then
 * the new member is logged in and sent to the onboarding; a malformed address or two different
 * passwords send nothing).
 */
public class EmailRegisterTest extends JobTest {

    /**
     * Path fragment shared by the three registration calls; sent() is queried with the fragment
     * alone, so the checks do not depend on which host served each call.
     */
    static final String USERREG = "/apiv3/app/uc/userreg/v10/";

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void overseasUserRegistersWithAnEmailAddressAndIsLoggedIn() throws Exception {
        // A fixed device id is written into secure settings before the registration screens open.
        Settings.Secure.putString(CrashApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        answer("api.sample-service.example" + USERREG + "emailCaptcha", "{\"success\":true,\"message\":\"sent\"}");
        answer("api.service.example" + USERREG + "validEmailCaptcha", "{\"code\":0,\"message\":\"ok\",\"data\":{\"voucher\":\"e5\"}}");
        // The voucher e5 returned by the code check is expected back in this call's form.
        answer("api.sample-service.example" + USERREG + "createLoginPasswd",
                "{\"success\":true,\"data\":{\"goto\":\"setProfile\",\"user\":{\"id\":42,\"nickname\":\"Lin\"}}}");
        V10LoginByHaiwaiActivity haiwai = Robolectric.buildActivity(V10LoginByHaiwaiActivity.class).setup().get();
        settle();
        // the account and password fields that nothing reads stand hidden
        assertFalse(haiwai.accountEdit.isShown() || haiwai.passwordEdit.isShown() || haiwai.showPasswordImage.isShown());
        // Tapping register starts the address screen, which is built from that started intent so
        // any extras it carries reach it.
        haiwai.registerLayout.performClick();

        V10RegEmailActivity address = Robolectric.buildActivity(V10RegEmailActivity.class,
                shadowOf(haiwai).getNextStartedActivity()).setup().get();
        assertEquals(address.getString(R.string.login_email_placeholder), String.valueOf(address.accountEdit.getHint()));
        address.accountEdit.setText("lin@mail.example");
        address.loginLayout.performClick();
        settle();
        // The address travels as the email query parameter, not in a form body.
        assertEquals("lin@mail.example", sent(USERREG + "emailCaptcha").get(0).queryParams().get("email"));

        V10RegEmailYzmActivity code = Robolectric.buildActivity(V10RegEmailYzmActivity.class,
                shadowOf(address).getNextStartedActivity()).setup().get();
        // the control above the code boxes sends the code again
        assertEquals(code.getString(R.string.login_yzm_input), String.valueOf(code.pinInputs[0].getHint()));
        // Boxes 2 to 6 carry the hints Digit 2 to Digit 6, as i + 1 runs from 2 to 6; box 1
        // carries the general code hint checked above.
        for (int i = 1; i < 6; i++) {
            assertEquals("Digit " + (i + 1), String.valueOf(code.pinInputs[i].getHint()));
        }
        assertEquals("Resend code", code.forgetPasswordView.getText().toString());
        code.forgetPasswordView.performClick();
        settle();
        // Two captcha calls in all: one from the address screen's Next and one from Resend code.
        assertEquals(2, sent(USERREG + "emailCaptcha").size());
        // Box i gets digit i + 1, so the six boxes read 1 to 6 and the code sent is 123456.
        for (int i = 0; i < 6; i++) {
            code.pinInputs[i].setText(String.valueOf(i + 1));
        }
        assertTrue(code.loginLayout.getTop() > code.pinInputs[5].getTop()); // Next comes after the boxes it checks
        code.loginLayout.performClick();
        settle();
        Backend.Call valid = sent(USERREG + "validEmailCaptcha").get(0);
        assertEquals("123456", valid.form().get("captcha"));
        // The code check carries the address from the first screen alongside the code.
        assertEquals("lin@mail.example", valid.form().get("email"));

        V10RegEmailPwdActivity password = Robolectric.buildActivity(V10RegEmailPwdActivity.class,
                shadowOf(code).getNextStartedActivity()).setup().get();
        assertEquals(password.getString(R.string.login_toast_pwd), String.valueOf(password.accountEdit.getHint()));
        assertEquals("Enter the password again", String.valueOf(password.passwordEdit.getHint()));
        password.accountEdit.setText("secret1");
        password.passwordEdit.setText("secret1");
        password.loginLayout.performClick();
        settle();

        // The create call carries the voucher from the code check and the MD5 of the password, not
        // the plain text; both fields hold the same password so the call is sent.
        Backend.Call create = sent(USERREG + "createLoginPasswd").get(0);
        assertEquals("e5", create.form().get("voucher"));
        assertEquals(Md5Utils.md5("secret1"), create.form().get("encryptedPasswd"));
        assertTrue(CrashApplication.getInstance().isLogin());
        Intent main = shadowOf(password).getNextStartedActivity();
        assertEquals(MainActivityV9.class.getName(), main.getComponent().getClassName());
        // The new member's main screen is asked, through the page extra, for the register_infor
        // page.
        assertEquals("register_infor", main.getStringExtra("page"));
    }

    @Test
    public void overseasUserLogsInWithEmailAndPassword() throws Exception {
        Settings.Secure.putString(CrashApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // This login is answered on the same member login path the account login uses, and the
        // member id 42 is what getUid must report.
        answer("api.passbook.example/apiv3/app/uc/member/login/v9/account",
                "{\"success\":true,\"data\":{\"goto\":\"\",\"user\":{\"id\":42,\"nickname\":\"Lin\"}}}");
        V10LoginByHaiwaiActivity haiwai = Robolectric.buildActivity(V10LoginByHaiwaiActivity.class).setup().get();
        settle();
        haiwai.emailLoginLayout.performClick();
        V10LoginByEmailActivity login = Robolectric.buildActivity(V10LoginByEmailActivity.class,
                shadowOf(haiwai).getNextStartedActivity()).setup().get();
        settle();
        // Fields are reached by view id here, so these checks follow the layout ids account_edit,
        // password_edit, delete and relativeLayout_login.
        assertEquals(login.getString(R.string.login_email_placeholder), String.valueOf(((EditText) login.findViewById(R.id.account_edit)).getHint()));
        assertEquals(login.getString(R.string.login_toast_pwd), String.valueOf(((EditText) login.findViewById(R.id.password_edit)).getHint()));
        assertEquals("Clear\n", texts((android.view.View) login.findViewById(R.id.delete).getParent())); // the bare button that empties the address field

        ((EditText) login.findViewById(R.id.account_edit)).setText("lin@mail.example");
        ((EditText) login.findViewById(R.id.password_edit)).setText("secret1");
        login.findViewById(R.id.relativeLayout_login).performClick();
        settle();

        // The address goes as username and the MD5 of the password as encryptedPassword.
        Backend.Call call = sent("login/v9/account").get(0);
        assertEquals("lin@mail.example", call.form().get("username"));
        assertEquals(Md5Utils.md5("secret1"), call.form().get("encryptedPassword"));
        assertTrue(CrashApplication.getInstance().isLogin());
        assertEquals(42, CrashApplication.getInstance().getUid());
        assertEquals(MainActivityV9.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anEmptyPasswordIsAskedForAndNothingIsSent() throws Exception {
        // Built straight from extras, skipping the address and code screens, so only the password
        // screen's own checks stand between the tap and a request.
        V10RegEmailPwdActivity password = Robolectric.buildActivity(V10RegEmailPwdActivity.class,
                new Intent().putExtra("email", "lin@mail.example").putExtra("voucher", "e5")).setup().get();
        assertTrue(tap(password.loginLayout));
        settle();
        // With both fields empty, the toast asks for the password.
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        // No reply is set for any registration path here, and the empty list shows the request was
        // never made.
        assertTrue(sent("/userreg/").isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anEmptyConfirmationAsksForThePasswordAgainAndNothingIsSent() throws Exception {
        V10RegEmailPwdActivity password = Robolectric.buildActivity(V10RegEmailPwdActivity.class,
                new Intent().putExtra("email", "lin@mail.example").putExtra("voucher", "e5")).setup().get();
        password.accountEdit.setText("secret1");
        assertTrue(tap(password.loginLayout));
        settle();
        // With only the first field filled, the toast asks for the confirmation rather than
        // showing the mismatch message.
        assertEquals("Enter the password again", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/userreg/").isEmpty());
    }

    /** An address with a plus sign, which the address check accepts, is the one the code is sent to. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anAddressWithAPlusSignIsTheOneTheCodeGoesTo() throws Exception {
        answer("api.sample-service.example" + USERREG + "emailCaptcha", "{\"success\":true,\"message\":\"sent\"}");
        V10RegEmailActivity address = Robolectric.buildActivity(V10RegEmailActivity.class).setup().get();
        // The plus sign must reach the query unchanged, not turned into a space or dropped.
        address.accountEdit.setText("lin+news@mail.example");
        assertTrue(tap(address.loginLayout));
        settle();
        assertEquals("lin+news@mail.example", sent(USERREG + "emailCaptcha").get(0).queryParams().get("email"));
    }

    /** A digit corrected after all six boxes are full is part of the code that is checked. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCorrectedDigitIsPartOfTheCheckedCode() throws Exception {
        // The check is answered with an error; only the captcha that was sent matters here.
        answer("api.service.example" + USERREG + "validEmailCaptcha", "{\"code\":1,\"message\":\"code wrong\"}");
        V10RegEmailYzmActivity code = Robolectric.buildActivity(V10RegEmailYzmActivity.class,
                new Intent().putExtra("email", "lin@mail.example")).setup().get();
        for (int i = 0; i < 6; i++) {
            code.pinInputs[i].setText(String.valueOf(i + 1));
        }
        // Box index 2, the third, is emptied and refilled with 9, so 123456 becomes 129456; the
        // code must be read from the boxes at tap time, not from the digits first typed.
        code.pinInputs[2].setText("");
        code.pinInputs[2].setText("9");
        assertTrue(tap(code.loginLayout));
        settle();
        assertEquals("129456", sent(USERREG + "validEmailCaptcha").get(0).form().get("captcha"));
    }

    @Test
    public void aMalformedAddressOrTwoDifferentPasswordsSendNothing() throws Exception {
        V10RegEmailActivity address = Robolectric.buildActivity(V10RegEmailActivity.class).setup().get();
        // lin@mail has no dot after the at sign and is refused with a toast; no settle is needed,
        // as the toast shows at the tap itself.
        address.accountEdit.setText("lin@mail");
        address.loginLayout.performClick();
        assertEquals(address.getString(R.string.login_email_right_placeholder), ShadowToast.getTextOfLatestToast());

        V10RegEmailPwdActivity password = Robolectric.buildActivity(V10RegEmailPwdActivity.class,
                new Intent().putExtra("email", "lin@mail.example").putExtra("voucher", "e5")).setup().get();
        password.accountEdit.setText("secret1");
        password.passwordEdit.setText("secret2");
        password.loginLayout.performClick();
        // The empty-list check below covers both screens: neither the malformed address nor the
        // mismatch sent a registration call, and the member stays logged out.
        settle();
        assertEquals(password.getString(R.string.reg_confirm_pwd_error), ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/userreg/").isEmpty());
        assertFalse(CrashApplication.getInstance().isLogin());
    }
}
