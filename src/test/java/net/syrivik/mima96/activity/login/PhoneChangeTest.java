/*
 * Drives the phone-number change and phone-binding screens under Robolectric, with backend replies
 * set through answer and the requests they cause read back through sent. Each change test starts
 * from a logged-in member whose full-profile reply carries a stored number. It opens the settings
 * binding row and follows the started intent into the old-number step. The main path carries the
 * voucher from the old-number check into the new-number screen's code request. settle is called
 * after each click that leads to a request, before sent or a toast is checked.
 */
package net.syrivik.mima96.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.my.V9SettingBindingActivity;
import net.syrivik.mima96.activity.slide.SlideValidateView;
import net.syrivik.mima96.domain.Member;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Changing the phone number (A11) from the settings' binding row: a code to the old number, whose
 * voucher goes with the code to the new number; a wrong code keeps the user on the old-number step.
 * Binding a phone where the wallet asks for one first.
 */
public class PhoneChangeTest extends JobTest {

    /**
     * Shared prefix of the number-change endpoints; each test appends the step name, so answer and
     * sent work on the same paths.
     */
    static final String UPDATE = "api.service.example/apiv3/app/uc/member/updateMobile/v9/";

    /**
     * Runs before each test; the screens read this current user, so id 42 appears in the profile
     * path and "lin" is the username sent later.
     */
    @Before
    public void loggedIn() throws Exception {
        Member member = new Member();
        member.setId(42);
        member.setUsername("lin");
        CrashApplication.getInstance().setCurrentUser(member);
        // The profile reply holds the full number 13800138000, which the old-number screen has to
        // show masked.
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42",
                "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"mobilephone\":\"13800138000\"}}}");
    }

    /**
     * Builds settings, taps its phone binding row and builds the old-number screen from the intent
     * settings started, so the screen opens the way a user reaches it; it returns only after
     * pending work has settled.
     */
    static V9PhoneChangeOldActivity openFromSettings() throws Exception {
        V9SettingBindingActivity settings = Robolectric.buildActivity(V9SettingBindingActivity.class).setup().get();
        settle();
        settings.findViewById(R.id.binding_phone).performClick();
        V9PhoneChangeOldActivity old = Robolectric.buildActivity(V9PhoneChangeOldActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();
        return old;
    }

    @Test
    public void oldNumbersCodeLetsTheNewNumberBeSet() throws Exception {
        answer(UPDATE + "oldPhoneCaptcha", "{\"code\":0,\"message\":\"sent\"}");
        answer(UPDATE + "validOldPhoneCaptcha", "{\"code\":0,\"message\":\"ok\",\"data\":{\"phoneSmsVoucher\":\"o7\"}}");
        answer(UPDATE + "newPhoneCaptcha", "{\"code\":0,\"message\":\"sent\"}");
        answer(UPDATE + "validNewPhoneCaptcha", "{\"code\":0,\"message\":\"changed\"}");
        V9PhoneChangeOldActivity old = openFromSettings();
        // The first argument is the failure message, so a mismatch prints the shown text; together
        // with the next check, the number starts with "138" yet never appears whole.
        assertTrue(texts(old.phoneView), texts(old.phoneView).startsWith("138"));
        assertFalse(texts(old.phoneView).contains("13800138000"));

        // Request a code, type it and confirm; the requests go out only once settle runs.
        old.captchaButton.performClick();
        old.captchaInput.setText("111111");
        old.sureLayout.performClick();
        settle();
        // The code request takes its username from the current user set before the test.
        assertEquals("lin", sent("oldPhoneCaptcha").get(0).form().get("username"));

        // Built from the intent the old-number screen started, which carries the voucher o7 from
        // the validOldPhoneCaptcha reply; the code request below sends it back as oldVoucher.
        V9PhoneChangeNewActivity fresh = Robolectric.buildActivity(V9PhoneChangeNewActivity.class,
                shadowOf(old).getNextStartedActivity()).setup().get();
        fresh.phoneEdit.setText("13900139000");
        fresh.sendCodeView.performClick();
        settle();
        Backend.Call code = sent("newPhoneCaptcha").get(0);
        assertEquals("o7", code.form().get("oldVoucher"));
        // The area is never typed here, so "+86" is the screen's default.
        assertEquals("+86", code.form().get("newMobileArea"));

        fresh.checkNumberEdit.setText("222222");
        fresh.submitLayout.performClick();
        settle();
        Backend.Call change = sent("validNewPhoneCaptcha").get(0);
        assertEquals("13900139000", change.form().get("newMobilephone"));
        assertEquals("222222", change.form().get("captcha"));
        // The toast is the server's message from the validNewPhoneCaptcha reply, and the screen
        // finishes once the change is accepted.
        assertEquals("changed", ShadowToast.getTextOfLatestToast());
        assertTrue(fresh.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCodeAndNewNumberFieldsSayWhatGoesInThem() throws Exception {
        V9PhoneChangeOldActivity old = openFromSettings();
        assertEquals("Enter the code", String.valueOf(old.captchaInput.getHint()));
        assertTrue(tap(old.captchaInput));
        // Opened directly with a voucher extra, so the hints can be checked without running the
        // old-number step.
        V9PhoneChangeNewActivity fresh = Robolectric.buildActivity(V9PhoneChangeNewActivity.class,
                new Intent().putExtra("phoneSmsVoucher", "o7")).setup().get();
        assertEquals("Please enter your phone number", String.valueOf(fresh.phoneEdit.getHint()));
        assertEquals("Enter the code", String.valueOf(fresh.checkNumberEdit.getHint()));
        assertTrue(tap(fresh.phoneEdit));
        assertTrue(tap(fresh.checkNumberEdit));
        assertTrue(showsAWord(fresh.clearButton)); // the new number's clear button, which the code hides and shows, carries its word
    }

    @Test
    public void aWrongOldNumberCodeStaysOnTheFirstStep() throws Exception {
        // Only the check is answered, with a nonzero code; no code is requested first.
        answer(UPDATE + "validOldPhoneCaptcha", "{\"code\":1,\"message\":\"code wrong\"}");
        V9PhoneChangeOldActivity old = openFromSettings();

        old.captchaInput.setText("000000");
        old.sureLayout.performClick();
        settle();

        assertEquals("code wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(old.isFinishing());
        // No next screen is started, so the user can retry on this step.
        assertEquals(null, shadowOf(old).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aMemberWithoutAPhoneBindsOneAfterTheSlideCheck() throws Exception {
        // Binding uses a different host and the v10 bindMobile paths.
        answer("api.app.example/apiv3/app/uc/member/bindMobile/v10/phoneCaptcha", "{\"code\":0,\"message\":\"sent\"}");
        answer("api.app.example/apiv3/app/uc/member/bindMobile/v10/validPhoneCaptcha", "{\"code\":0,\"message\":\"bound\"}");
        Member member = new Member();
        member.setId(42);
        // The member passed in has an empty number and no username, so the username sent later
        // comes from the current user.
        member.setMobilephone("");
        V9PhoneCheckActivity check = Robolectric.buildActivity(V9PhoneCheckActivity.class, new Intent()
                .putExtra("member", member).putExtra("from", 1).putExtra("title", "手机验证")).setup().get();

        assertEquals(check.getString(R.string.input_phone_placehoder), String.valueOf(check.phoneNumberInput.getHint()));
        assertEquals(check.getString(R.string.login_yzm_input), String.valueOf(check.checkNumberInput.getHint()));
        check.phoneNumberInput.setText("13900139000");
        // Once a number is typed, the code view shows the auth-code label.
        assertEquals(check.getString(R.string.phone_check_auth_code), check.yzmView.getText().toString());
        assertTrue(tap(check.yzmView));
        settle();
        SlideValidateView slide = check.slideView;
        // Moves the seekbar to where the puzzle gap lies: gapX is in pixels and getTravel is how
        // far the piece can move, scaled to 0..MAX_PROGRESS. Multiplying before dividing keeps the
        // integer result; if gapX were 120, travel 480 and the maximum 1000, this gives 250, where
        // dividing first would give 0. Only the stop-tracking call below makes the screen judge
        // the slide, since setProgress does not end a drag.
        check.seekbar.setProgress(slide.gapX * SlideValidateView.MAX_PROGRESS / slide.getTravel());
        shadowOf(check.seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(check.seekbar);
        settle();
        assertEquals("13900139000", sent("bindMobile/v10/phoneCaptcha").get(0).form().get("mobilephone"));

        check.checkNumberInput.setText("333333");
        check.nextView.performClick();
        settle();

        Backend.Call bind = sent("bindMobile/v10/validPhoneCaptcha").get(0);
        assertEquals("+86", bind.form().get("mobileArea"));
        assertEquals("13900139000", bind.form().get("mobilephone"));
        assertEquals("333333", bind.form().get("captcha"));
        assertEquals("lin", bind.form().get("username"));
        // Besides the bind itself, a task-finish request of type bind_phone goes out.
        assertEquals("bind_phone", sent("a2i/task/finish").get(0).form().get("type"));
    }
}
