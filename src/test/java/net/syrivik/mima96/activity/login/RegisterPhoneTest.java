/*
 * Covers registration and binding after a third-party sign-in, with backend replies set by answer
 * and requests read back by sent. The WeChat test feeds a SendAuth response into WXEntryActivity,
 * waits while the token, user-info and login calls run, and checks the screen the login's goto
 * picked. The bind and register tests type a number and a code, and the validCaptcha reply's step
 * picks the next request: "bind" leads to postBind and "reg" to the registration post. A
 * successful bind or registration logs the member in and starts the main screen on the onboarding
 * page. The last tests check how the agreement tick flips on two code-and-password screens.
 */
package net.syrivik.mima96.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import app.common.AppConfig;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.slide.SlideValidateView;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * A WeChat login from the hub (A5: WeChat's answer, its token and user calls, the login), a phone
 * after it (V9RegwxPhoneCheckActivity) and registering with a phone after a
 * Facebook/LINE sign-in the server did not know (A6, V9RegisterPhoneActivity): the code is checked,
 * its step picks bind or register, the new member is logged in and sent to the onboarding. The V8
 * bind screen (RegisterBindWxActivity) has the code checked the same way. The code and password
 * screens after a phone (V9RegisterYzmActivity, RegisterYzmActivity) tick their agreement as it stands.
 */
public class RegisterPhoneTest extends JobTest {

    /**
     * Shared prefix of the WeChat registration endpoints; captcha, validCaptcha and postBind are
     * appended to it.
     */
    static final String REGWX = "api.service.example/apiv3/app/uc/member/regwx/v9/";
    /**
     * A successful user reply reused for postBind and the registration post; its member 42 is the
     * one that ends up logged in.
     */
    static final String USER = "{\"success\":true,\"data\":{\"user\":{\"id\":42,\"nickname\":\"Lin\",\"isMobileValidation\":true}}}";

    /** A device always has one; the registration sends it. */
    @Before
    public void deviceId() {
        Settings.Secure.putString(CrashApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /** What V10LoginByPhoneActivity.jumpWx hands on for a WeChat member without a phone. */
    static V9RegwxPhoneCheckActivity openWxPhoneCheck() throws Exception {
        // The member handed on has id -1 and no number; the unionid extra matches the saved WeChat
        // info, so postBind gets u-1 either way.
        Member member = new Member();
        member.setId(-1);
        Intent intent = new Intent().putExtra("member", member).putExtra("from", 3)
                .putExtra("title", "手机绑定").putExtra("unionid", "u-1");
        V9RegwxPhoneCheckActivity check = Robolectric.buildActivity(V9RegwxPhoneCheckActivity.class, intent).setup().get();
        settle();
        return check;
    }

    @Test
    public void aWeChatSignInFromTheHubAsksWeChatForTheUserAndLeadsWhereTheLoginSays() throws Exception {
        // The token reply's access_token t-1 goes into the user-info query, and the user-info
        // unionid u-1 becomes the login identifier.
        answer("api.weixin.qq.com/sns/oauth2/access_token", "{\"access_token\":\"t-1\",\"openid\":\"o-1\",\"refresh_token\":\"r-1\"}");
        answer("api.weixin.qq.com/sns/userinfo", "{\"openid\":\"o-1\",\"unionid\":\"u-1\",\"nickname\":\"Lin\",\"sex\":\"1\",\"headimgurl\":\"\"}");
        // goto "bindphone" sends the member on to the phone check.
        answer("api.backend.example/apiv3/app/uc/member/login/v9/weixin", "{\"code\":0,\"message\":\"bind\",\"data\":{\"goto\":\"bindphone\"}}");
        // The hub's WeChat button is tapped first, as a user starts the sign-in, before the entry
        // screen gets WeChat's answer.
        Robolectric.buildActivity(V9LoginByWxActivity.class, new Intent().putExtra("type", "login")).setup().get().wxLoginButton.performClick();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "c-1";

        entry.onResp(answer);
        // Settles up to 20 times until the login request shows up, so a slow thread does not fail
        // the test and a stuck one cannot hang it; the settle after the loop handles the login's
        // reply.
        for (int i = 0; i < 20 && sent("login/v9/weixin").isEmpty(); i++) {
            settle(); // the two WeChat calls run on threads of their own, the first one slowly
        }
        settle();

        // The code from WeChat's answer goes into the token request's raw query.
        assertTrue(sent("sns/oauth2/access_token").get(0).query.contains("code=c-1"));
        assertEquals("t-1", sent("sns/userinfo").get(0).queryParams().get("access_token"));
        assertEquals("u-1", sent("login/v9/weixin").get(0).form().get("identifier"));
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(V9RegwxPhoneCheckActivity.class.getName(), next.getComponent().getClassName());
        // The phone check receives the unionid to bind with.
        assertEquals("u-1", next.getStringExtra("unionid"));
    }

    @Test
    public void weChatMemberBindsAPhoneAndIsLoggedInOnTheWayToTheOnboarding() throws Exception {
        // step "bind" sends the member on to postBind with the voucher v9.
        answer(REGWX + "validCaptcha", "{\"code\":0,\"data\":{\"voucher\":\"v9\",\"step\":\"bind\"}}");
        answer(REGWX + "postBind", USER);
        // The saved WeChat user info; commit writes it synchronously, so it is in place before the
        // screen opens.
        CrashApplication.getInstance().getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE).edit()
                .putString("unionid", "u-1").putString("nickname", "Lin").putString("headimgurl", "")
                .putString("openid", "o-1").putString("sex", "1").commit();
        V9RegwxPhoneCheckActivity check = openWxPhoneCheck();

        check.phoneInput.setText("13800138000");
        check.codeInput.setText("123456");
        // next checks the code, and the bind follows within the same settle.
        check.nextText.performClick();
        settle();

        assertEquals("123456", sent("validCaptcha").get(0).form().get("captcha"));
        // The area is never typed, so "+86" is the default.
        assertEquals("+86", sent("validCaptcha").get(0).form().get("mobileArea"));
        Backend.Call bind = sent("regwx/v9/postBind").get(0);
        assertEquals("v9", bind.form().get("voucher"));
        assertEquals("u-1", bind.form().get("unionid"));
        assertTrue(CrashApplication.getInstance().isLogin());
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(MainActivityV9.class.getName(), next.getComponent().getClassName());
        // The member is logged in and started on the main screen with page register_infor, the
        // onboarding.
        assertEquals("register_infor", next.getStringExtra("page"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aWrongCodeShowsTheServersMessageAndNothingIsBound() throws Exception {
        answer(REGWX + "validCaptcha", "{\"code\":1,\"message\":\"code wrong\"}");
        V9RegwxPhoneCheckActivity check = openWxPhoneCheck();

        check.phoneInput.setText("13800138000");
        check.codeInput.setText("000000");
        check.nextText.performClick();
        settle();

        // A wrong code opens a dialog titled with the server's message rather than a toast.
        assertTrue(check.alertDialog.isShowing());
        assertEquals("code wrong", ((TextView) check.dialogView.findViewById(R.id.title1)).getText().toString());
        assertEquals("OK\ncode wrong\n", texts(check.dialogView)); // its button says what closes it
        assertTrue(tap(check.dialogView.findViewById(R.id.sure)));
        assertFalse(check.alertDialog.isShowing());
        // "/post" matches both postBind and the registration post, so neither went out.
        assertTrue(sent("/post").isEmpty());
        assertFalse(CrashApplication.getInstance().isLogin());
    }

    @Test
    public void facebookUserRegistersWithAPhoneAfterTheSlideCheck() throws Exception {
        answer(REGWX + "captcha", "{\"code\":0,\"message\":\"sent\"}");
        // step "reg" leads to the registration post instead of postBind.
        answer(REGWX + "validCaptcha", "{\"code\":0,\"data\":{\"voucher\":\"v3\",\"step\":\"reg\"}}");
        answer("api.service.example/apiv3/app/a2i/uc/reg/post", USER);
        // The Facebook info the screen reads: userID fb-7 becomes the captcha's unionid and the
        // post's identifier, and token fbt becomes its credential.
        AppConfig.facebookUserInfo = "{\"userID\":\"fb-7\",\"token\":\"fbt\",\"nickname\":\"Lin\",\"icon\":\"\",\"gender\":\"1\"}";
        V9RegisterPhoneActivity register = Robolectric.buildActivity(V9RegisterPhoneActivity.class,
                new Intent().putExtra("type", 3)).setup().get();
        settle();

        register.phoneInput.setText("13800138000");
        register.sendCodeText.performClick();
        settle();
        // The first tap on send only shows the slide check; no code is requested yet.
        assertTrue(sent("regwx/v9/captcha").isEmpty());
        SlideValidateView slide = register.slideView;
        // Same gap-to-progress scaling as the other slide checks; ending the drag sends the code
        // request.
        register.seekBar.setProgress(slide.gapX * SlideValidateView.MAX_PROGRESS / slide.getTravel());
        shadowOf(register.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(register.seekBar);
        settle();
        assertEquals("fb-7", sent("regwx/v9/captcha").get(0).form().get("unionid"));

        register.checkInput.setText("123456");
        register.nextText.performClick();
        settle();

        Backend.Call post = sent("a2i/uc/reg/post").get(0);
        assertEquals("v3", post.form().get("voucher"));
        assertEquals("fb-7", post.form().get("identifier"));
        assertEquals("fbt", post.form().get("credential"));
        assertTrue(CrashApplication.getInstance().isLogin());
        // After registering, the next screen opens on the onboarding page.
        assertEquals("register_infor", shadowOf(register).getNextStartedActivity().getStringExtra("page"));
    }

    @Test
    public void aRefusedRegistrationShowsTheServersMessageAndLeavesAGuest() throws Exception {
        answer(REGWX + "validCaptcha", "{\"code\":0,\"data\":{\"voucher\":\"v3\",\"step\":\"reg\"}}");
        // The code check passes, but the registration post fails with success false.
        answer("api.service.example/apiv3/app/a2i/uc/reg/post", "{\"success\":false,\"message\":\"phone taken\"}");
        V9RegisterPhoneActivity register = Robolectric.buildActivity(V9RegisterPhoneActivity.class,
                new Intent().putExtra("type", 3)).setup().get();
        settle();

        // No code is requested; next alone runs the check and then the post.
        register.phoneInput.setText("13800138000");
        register.checkInput.setText("123456");
        register.nextText.performClick();
        settle();

        assertEquals("phone taken", ShadowToast.getTextOfLatestToast());
        assertFalse(CrashApplication.getInstance().isLogin());
        assertFalse(register.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theV8WeChatBindSendsTheTypedCodeToTheServerAndBindsWithItsVoucher() throws Exception {
        // This screen talks to another host, on the same regwx paths.
        answer("api.passbook.example/apiv3/app/uc/member/regwx/v9/validCaptcha", "{\"code\":0,\"data\":{\"voucher\":\"v8\",\"step\":\"bind\"}}");
        answer("api.passbook.example/apiv3/app/uc/member/regwx/v9/postBind", "{\"code\":0,\"message\":\"ok\",\"data\":{\"user\":{\"id\":42,\"nickname\":\"Lin\"}}}");
        // The V8 screen reads the WeChat info from this static field; it is cleared after the
        // submit so later tests do not see it.
        AppConfig.sessionValueD = "{\"unionid\":\"u-1\",\"openid\":\"o-1\",\"nickname\":\"Lin\",\"headimgurl\":\"\",\"sex\":\"1\"}";
        RegisterBindWxActivity bind = Robolectric.buildActivity(RegisterBindWxActivity.class, new Intent()
                .putExtra("type", "weixin").putExtra("step", "bind").putExtra("code", "+86")
                .putExtra("phone", "13800138000").putExtra("yzm", "123456")).setup().get();

        // The code field is filled with the same code the yzm extra carries.
        bind.edt_yzm.setText("123456");
        assertTrue(tap(bind.submitBtn));
        settle();
        AppConfig.sessionValueD = null;

        assertEquals("123456", sent("regwx/v9/validCaptcha").get(0).form().get("captcha"));
        // The voucher v8 from the validCaptcha reply is passed on to postBind.
        assertEquals("v8", sent("regwx/v9/postBind").get(0).form().get("voucher"));
        assertTrue(CrashApplication.getInstance().isLogin());
    }

    /** The code and password screen after a phone: the code was sent to it. */
    static <T extends Activity> T openCodeScreen(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("phone", "13800138000")
                .putExtra("code", "+86").putExtra("yzm", "123456")).setup().get();
    }

    /** What the agreement tick shows after a tap on its row. */
    static int tapAgreement(Activity screen) {
        // Taps the agreement row and returns the resource id the tick's background was created
        // from, so tests can compare drawables by id.
        assertTrue(tap(screen.findViewById(R.id.relativeLayout_agree)));
        return shadowOf(screen.findViewById(R.id.agree).getBackground()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theV9CodeScreensAgreementTickShowsWhetherItIsAgreed() throws Exception {
        V9RegisterYzmActivity code = openCodeScreen(V9RegisterYzmActivity.class);
        // Both fields are filled so the refusal that follows comes from the agreement.
        code.yzm.setText("123456");
        code.pwd.setText("secret1");

        // The screen opens agreed, so the first tap unticks it; the account row then toasts the
        // agreement message, and a second tap ticks it again.
        assertEquals(R.mipmap.login_radio_unselected, tapAgreement(code));
        assertTrue(tap(code.relativeLayoutAccount));
        assertEquals("请同意《密码酷用户协议》", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.login_radio_selected, tapAgreement(code));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theV8CodeScreensAgreementTickShowsWhetherItIsAgreed() throws Exception {
        // This screen's code and password fields are found by id and typed into the same way.
        RegisterYzmActivity code = openCodeScreen(RegisterYzmActivity.class);
        ((TextView) code.findViewById(R.id.yzm_et)).setText("123456");
        ((TextView) code.findViewById(R.id.password_et)).setText("secret1");

        // Same flip as on the V9 screen, with this screen's own drawables: unticked after the
        // first tap, refused, then ticked.
        assertEquals(R.drawable.zi_unselect, tapAgreement(code));
        assertTrue(tap(code.findViewById(R.id.relativeLayout_account)));
        assertEquals("请同意《密码酷用户协议》", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.zi_select, tapAgreement(code));
    }
}
