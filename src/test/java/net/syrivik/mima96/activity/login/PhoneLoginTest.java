/*
 * Covers the login hub, the phone-and-code login with its slide check, the area list and the
 * account login, each built under Robolectric against backend replies set through answer. Most
 * phone-login tests open the screen through openPhoneLogin, type a number and pass the slide check
 * by moving the seekbar to the gap and ending the drag. They then tick the agreement and submit,
 * and sent reads back the requests so their form or query fields can be compared. Failures are
 * checked by the server's message reaching a toast while the member stays a guest and the screen
 * stays open.
 */
package net.syrivik.mima96.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.slide.SlideValidateView;

import java.util.HashMap;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The login hub (A2) and the phone + SMS code login (A3): the hub without a carrier one-click login, the area list left by its back button or with the tapped area,
 * a Facebook sign-in from the hub leading to the main screen, the slide check before a code is sent, the checks before the login is sent, and a wrong code;
 * a wrong password on the account login (A4) it leads to.
 */
public class PhoneLoginTest extends JobTest {

    /**
     * Prefix of the v10 login endpoints; loginCaptcha asks for a code and validLoginCaptcha
     * submits it.
     */
    static final String LOGIN = "api.appservice.example/apiv3/app/uc/member/login/v10/";

    /**
     * Every test that needs the phone login opens it with type "login"; pending work is settled
     * before the screen is returned.
     */
    static V10LoginByPhoneActivity openPhoneLogin() throws Exception {
        V10LoginByPhoneActivity login = Robolectric.buildActivity(V10LoginByPhoneActivity.class,
                new Intent().putExtra("type", "login")).setup().get();
        settle();
        return login;
    }

    @Test
    public void hubWithoutOneClickLoginLeadsToThePhoneLoginAndSaysWeChatIsMissing() throws Exception {
        V9LoginByWxActivity hub = Robolectric.buildActivity(V9LoginByWxActivity.class,
                new Intent().putExtra("type", "login")).setup().get();
        settle();

        assertFalse(hub.isFinishing());
        // Opened as a login, the hub hides its back button.
        assertEquals(View.GONE, hub.backButton.getVisibility());
        // With no WeChat app on the test device, the WeChat button only shows the not-installed
        // toast and starts nothing.
        hub.wxLoginButton.performClick();
        assertEquals(hub.getString(R.string.discovery_fragment_weixin_no_install), ShadowToast.getTextOfLatestToast());
        hub.phoneLoginButton.performClick();
        // The phone button starts the phone login and passes the same type extra on.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(V10LoginByPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("type"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theAgreementSwitchSaysWhetherThePolicyIsAgreedAndOneTapAgrees() throws Exception {
        V10LoginByPhoneActivity login = openPhoneLogin();
        // The switch starts unagreed; one tap sets agreed and changes the label.
        assertEquals("Privacy policy: not agreed (tap to agree)", login.agreeSwitch.getText().toString());
        assertTrue(tap(login.agreeSwitch));
        assertTrue(login.agreed);
        assertEquals("Privacy policy: agreed", login.agreeSwitch.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theFieldsSayWhatGoesInThemAndTheAccountButtonSaysWhatItOpens() throws Exception {
        V10LoginByPhoneActivity login = openPhoneLogin();
        assertEquals(login.getString(R.string.input_phone_placehoder), String.valueOf(login.phoneInput.getHint()));
        assertEquals(login.getString(R.string.login_yzm_input), String.valueOf(login.codeInput.getHint()));
        assertEquals("Log in with account and password", login.loginAccountButton.getText().toString());
        // The account button starts the account-and-password login.
        assertTrue(tap(login.loginAccountButton));
        assertEquals(V10LoginByAccountActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFacebookSignInFromTheHubLogsTheMemberInAndOpensTheMainScreen() throws Exception {
        // Gives the device an ANDROID_ID before the sign-in runs.
        Settings.Secure.putString(CrashApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        answer("api.service.example/apiv3/app/uc/member/login/v9/facebook", "{\"code\":0,\"data\":{\"goto\":\"index\",\"user\":{\"id\":42,\"nickname\":\"Lin\"}}}");
        V9LoginByWxActivity hub = Robolectric.buildActivity(V9LoginByWxActivity.class,
                new Intent().putExtra("type", "login")).setup().get();
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        // The user id stored in the platform's db is what the login sends as its identifier, as
        // checked below.
        facebook.getDb().putUserId("fb7");

        // Calls the auth page's listener directly, as a finished ShareSDK sign-in would, with an
        // empty result map.
        hub.authPage.shareListener.onComplete(facebook, Platform.ACTION_USER_INFOR, new HashMap<>());
        settle();

        assertEquals("fb7", sent("login/v9/facebook").get(0).form().get("identifier"));
        // The reply's user id 42 becomes the app's uid, and its goto "index" leads to the main
        // screen.
        assertEquals(42, CrashApplication.getInstance().getUid());
        assertEquals(MainActivityV9.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeIsSentAfterTheSlideCheckAndTheCodeLogsTheMemberIn() throws Exception {
        answer(LOGIN + "loginCaptcha", "{\"code\":0,\"data\":{\"voucher\":\"v7\"}}");
        // This reply reports the outcome through "success" rather than "code" and has an empty
        // goto; a tokens reply is set as well.
        answer(LOGIN + "validLoginCaptcha", "{\"success\":true,\"data\":{\"goto\":\"\",\"user\":{\"id\":42,\"nickname\":\"Lin\"}}}");
        answer("api.appservice.example/auth/tokens", "{\"code\":0,\"data\":{\"token\":\"t1\",\"expires_in\":86400,\"refresh_token\":\"r\"}}");
        V10LoginByPhoneActivity login = openPhoneLogin();

        login.phoneInput.setText("13800138000");
        login.sendCodeButton.performClick();
        settle();
        // The first tap on send only opens the slide dialog; no code request goes out until the
        // slide is solved.
        assertTrue(login.slideDialog.isShowing());
        assertTrue(sent("loginCaptcha").isEmpty());

        SlideValidateView slide = login.slideValidateView;
        assertTrue(slide.getHeight() > 0); // the picture the piece slides into is shown
        // The dialog's know button reads Cancel.
        assertEquals("Cancel", ((android.widget.TextView) login.slideDialogView.findViewById(R.id.know)).getText().toString());
        // Same gap-to-progress scaling as in the other slide checks; ending the drag is what
        // submits it.
        login.slideSeekBar.setProgress(slide.gapX * SlideValidateView.MAX_PROGRESS / slide.getTravel());
        shadowOf(login.slideSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(login.slideSeekBar);
        settle();
        // Solving the slide closes the dialog and sends the number and area as query parameters.
        assertFalse(login.slideDialog.isShowing());
        Backend.Call captcha = sent("loginCaptcha").get(0);
        assertEquals("13800138000", captcha.queryParams().get("mobilephone"));
        assertEquals("+86", captcha.queryParams().get("mobileArea")); // a bare plus would reach the server as a space

        login.codeInput.setText("123456");
        // The agreement is ticked before submitting; without it the login is refused, as the
        // short-number test shows.
        login.agreeSwitch.performClick();
        login.loginLayout.performClick();
        settle();

        Backend.Call submit = sent("validLoginCaptcha").get(0);
        // The voucher from the loginCaptcha reply goes back with the typed code.
        assertEquals("v7", submit.form().get("voucher"));
        assertEquals("123456", submit.form().get("captcha"));
        assertTrue(CrashApplication.getInstance().isLogin());
        assertEquals(42, CrashApplication.getInstance().getUid());
        // The member is logged in as uid 42 and the main screen is started.
        assertEquals(MainActivityV9.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A code request the server refuses says why, and the code can be asked for again at once rather than after the countdown. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRefusedCodeRequestSaysWhyAndTheCodeCanBeAskedForAgain() throws Exception {
        answer(LOGIN + "loginCaptcha", "{\"code\":1,\"message\":\"too many codes\"}");
        V10LoginByPhoneActivity login = openPhoneLogin();

        login.phoneInput.setText("13800138000");
        assertTrue(tap(login.sendCodeButton));
        settle();
        SlideValidateView slide = login.slideValidateView;
        login.slideSeekBar.setProgress(slide.gapX * SlideValidateView.MAX_PROGRESS / slide.getTravel());
        shadowOf(login.slideSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(login.slideSeekBar);
        settle();
        // The refused request went out exactly once and its message was toasted.
        assertEquals(1, sent("loginCaptcha").size());
        assertEquals("too many codes", ShadowToast.getTextOfLatestToast());

        // The reply is switched to success; the second tap then sends a second request with no new
        // slide drag and no time passing.
        answer(LOGIN + "loginCaptcha", "{\"code\":0,\"data\":{\"voucher\":\"v7\"}}");
        assertTrue(tap(login.sendCodeButton));
        settle();

        assertEquals(2, sent("loginCaptcha").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theAreaListsBackLeavesItAndItsFirstRowIsTheLoginsArea() throws Exception {
        // Two areas come back, China "+86" first.
        answer("api.service.example/apiv3/app/a2i/uc/member/reg/areaList",
                "{\"code\":0,\"data\":[{\"name\":\"China\",\"code\":\"+86\"},{\"name\":\"Japan\",\"code\":\"+81\"}]}");
        V10LoginByPhoneActivity login = openPhoneLogin();
        // Tapping the area text starts the area list; its intent is kept so the list can be built
        // twice.
        assertTrue(tap(login.areaText));
        Intent list = shadowOf(login).getNextStartedActivity();
        V9PhoneAreaListActivity areas = Robolectric.buildActivity(V9PhoneAreaListActivity.class, list).setup().get();
        settle();
        assertTrue(tap(areas.backButton));
        assertTrue(areas.isFinishing());
        // Back finishes with no result intent, so the login keeps its area.
        assertNull(shadowOf(areas).getResultIntent());

        areas = Robolectric.buildActivity(V9PhoneAreaListActivity.class, list).setup().get();
        settle();
        // Child 0 is the first visible row, China.
        assertTrue(tap(areas.listView.getChildAt(0)));
        settle(); // the list takes its click after the pressed state's delay
        assertTrue(areas.isFinishing());
        // The picked row's area comes back as the "code" extra.
        assertEquals("+86", shadowOf(areas).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void nothingIsSentForAShortMainlandNumberOrWithoutAgreeing() throws Exception {
        V10LoginByPhoneActivity login = openPhoneLogin();

        // Ten digits, one short of a mainland number, so send is refused with the tip and the
        // slide dialog is never built and stays null.
        login.phoneInput.setText("1380013800");
        login.sendCodeButton.performClick();
        assertEquals(login.getString(R.string.phone_input_ok_tip), ShadowToast.getTextOfLatestToast());
        assertNull(login.slideDialog);

        // A full number and a code, but the agreement is left unticked.
        login.phoneInput.setText("13800138000");
        login.codeInput.setText("123456");
        login.loginLayout.performClick();
        settle();
        assertEquals(login.getString(R.string.login_toast_agree_privacy), ShadowToast.getTextOfLatestToast());
        // The fragment matches every login path, so neither a code request nor a login went out.
        assertTrue(sent("/uc/member/login/").isEmpty());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndLeavesAGuestOnTheScreen() throws Exception {
        // A failed check is signalled by success false with a message.
        answer(LOGIN + "validLoginCaptcha", "{\"success\":false,\"message\":\"code wrong\"}");
        V10LoginByPhoneActivity login = openPhoneLogin();

        login.phoneInput.setText("13800138000");
        login.codeInput.setText("000000");
        login.agreeSwitch.performClick();
        login.loginLayout.performClick();
        settle();

        assertEquals("code wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(CrashApplication.getInstance().isLogin());
        assertFalse(login.isFinishing());
        // loginRunning is cleared after the failure, so a later submit is not blocked.
        assertFalse(login.loginRunning);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndLeavesAGuest() throws Exception {
        Settings.Secure.putString(CrashApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        answer("api.service.example/apiv3/app/uc/member/login/v9/account", "{\"success\":false,\"message\":\"wrong password\"}");
        V10LoginByPhoneActivity phone = openPhoneLogin();
        // The account login is reached through the phone login's account button and built from the
        // intent it started.
        phone.loginAccountButton.performClick();
        V10LoginByAccountActivity login = Robolectric.buildActivity(V10LoginByAccountActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        settle();

        login.accountEdit.setText("lin");
        login.passwordEdit.setText("nope");
        login.loginButtonLayout.performClick();
        settle();

        // The typed account goes as the username.
        assertEquals("lin", sent("login/v9/account").get(0).form().get("username"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(CrashApplication.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }
}
