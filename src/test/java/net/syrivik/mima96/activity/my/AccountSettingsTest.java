/*
 * Walks the settings screens' account jobs under Robolectric: bound sign-ins, the login and trade
 * passwords, account removal, switching between saved accounts, logout, the language choice, the
 * hotline and the update check. logIn sets the application's current member and saves it, so two
 * calls leave two saved accounts with the later one current. Flows across screens are followed by
 * building the next activity from the intent the previous one started, so its extras carry over;
 * the requests sent are then read back through sent(). Prompts are answered with confirm(), and
 * tests that skip logIn run as a guest.
 */
package net.syrivik.mima96.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.util.LocaleUtils;
import app.util.LoginMemberUtil;
import app.util.Md5Utils;
import app.util.PrefsManager;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.login.V10LoginByPhoneActivity;
import net.syrivik.mima96.activity.login.V9ChangePasswordActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import cn.jpush.android.api.JPushInterface;

/**
 * The settings' account jobs: bound sign-ins (A12), password and account removal (A13), switching
 * between saved accounts (A14), logout and the update check (A15).
 */
public class AccountSettingsTest extends JobTest {

    /**
     * Sets the current user in memory and saves it to the login store; the saved members are what
     * the account switcher lists, and the nickname simply mirrors the username.
     */
    static Member logIn(int id, String username) {
        Member member = new Member();
        member.setId(id);
        member.setUsername(username);
        member.setNickname(username);
        CrashApplication.getInstance().setCurrentUser(member);
        LoginMemberUtil.saveLoginMember(CrashApplication.getInstance(), member);
        return member;
    }

    /**
     * Clicks the positive button of the most recent dialog, so it must come straight after the
     * action that opened that dialog; idling the main looper then runs whatever the click posted.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the account at position, scrolled to as a user does. */
    static View account(V10SwitchAccountActivity switcher, int position) {
        // The list binds only rows near the screen, so findViewHolderForAdapterPosition can return
        // null for an off-screen row until the scroll has been laid out by idling the looper.
        switcher.accountList.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return switcher.accountList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bindingShowsWhatIsBoundAndASignInWithoutItsAppSaysSo() throws Exception {
        logIn(42, "lin");
        // bindFacebook is false and carries no name, while bindLine is true; the fb and line rows
        // below take those two paths.
        answer("api.vault.example/apiv3/app/a2i/uc/member/bind/status/42", "{\"code\":0,\"data\":{\"bindWeixin\":true,"
                + "\"bindWeixinName\":\"Lin WX\",\"bindPhone\":true,\"bindPhoneName\":\"13800138000\",\"bindFacebook\":false,\"bindLine\":true,\"bindLineName\":\"Lin L\"}}");
        V9SettingBindingActivity binding = Robolectric.buildActivity(V9SettingBindingActivity.class).setup().get();
        settle();

        assertEquals("Lin WX", binding.wxName.getText().toString());
        // An unbound entry shows the setting_unbound text in place of a name.
        assertEquals(binding.getString(R.string.setting_unbound), binding.facebookName.getText().toString());
        // The bound phone may be shown only in a form that doesn't contain the full number.
        assertFalse(binding.phoneName.getText().toString().contains("13800138000"));
        binding.findViewById(R.id.binding_fb).performClick();
        settle();
        // With no app for that sign-in installed, the click ends in a toast of its name followed
        // by app_not_install.
        assertEquals("Facebook" + binding.getString(R.string.app_not_install), ShadowToast.getTextOfLatestToast());
        binding.findViewById(R.id.binding_line).performClick();
        String asked = String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        // Only the start of the prompt is fixed; more text may follow it.
        assertTrue(asked, asked.startsWith("Unbind this account?"));
        confirm();
        settle();
        // Confirming sends one unbind request for line and member 42, and nothing to the bind
        // endpoint.
        assertEquals(1, sent("bind/unbind/line/42").size());
        assertTrue(sent("bind/binding").isEmpty());
    }

    @Test
    public void aGuestIsSentToLogInInsteadOfTheBindingScreen() throws Exception {
        V9SettingAccountActivity account = Robolectric.buildActivity(V9SettingAccountActivity.class).setup().get();
        assertEquals("Bind WeChat, Facebook or LINE", ((TextView) account.findViewById(R.id.settings_binding)).getText().toString());

        account.findViewById(R.id.settings_binding).performClick();

        // A guest gets the login warning toast and is sent to the login screen instead of the
        // binding one.
        assertEquals(account.getString(R.string.activity_login_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(V9LoginByWxActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedWithTheOldOneAndTwoEqualNewOnes() throws Exception {
        logIn(42, "lin");
        answer("api.service.example/apiv3/app/uc/member/updatePasswd/v9/save", "{\"code\":0,\"message\":\"changed\"}");
        V9SettingAccountActivity account = Robolectric.buildActivity(V9SettingAccountActivity.class).setup().get();
        account.findViewById(R.id.settings_updatepwd).performClick();
        // Built from the intent settings started, so the change screen gets whatever extras it was
        // sent with.
        V9ChangePasswordActivity change = Robolectric.buildActivity(V9ChangePasswordActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();

        change.originalPasswordField.setText("old1");
        change.newPasswordField.setText("new1");
        change.confirmPasswordField.setText("new2");
        // With the confirmation unequal to the new password, submit stops at a toast and sends
        // nothing.
        change.submitLayout.performClick();
        settle();
        assertEquals("新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("updatePasswd").isEmpty());

        // Only the confirmation is corrected, and the same screen is submitted again.
        change.confirmPasswordField.setText("new1");
        change.submitLayout.performClick();
        settle();
        Backend.Call save = sent("updatePasswd/v9/save").get(0);
        // Both passwords are sent as MD5 digests of the typed text, with the username taken from
        // the logged-in member.
        assertEquals(Md5Utils.md5("old1"), save.form().get("encryptedOrigPwd"));
        assertEquals(Md5Utils.md5("new1"), save.form().get("encryptedNewPwd"));
        assertEquals("lin", save.form().get("username"));
        // The server's message is toasted unchanged and the screen closes on code 0.
        assertEquals("changed", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
    }

    @Test
    public void tradePasswordIsSetWithTheVoucherOfTheSmsCode() throws Exception {
        logIn(42, "lin");
        // The profile answer supplies the mobile number that the code screen displays.
        answer("api.appservice.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"mobilephone\":\"13800138000\"}}}");
        answer("api.appservice.example/apiv3/app/fc/user/passwd/passwdCaptcha", "{\"code\":0,\"message\":\"sent\"}");
        // Validating the code returns passwdSmsVoucher p9, which the PIN screen later sends back
        // as passwdVoucher.
        answer("api.appservice.example/apiv3/app/fc/user/passwd/validPasswdCaptcha", "{\"code\":0,\"message\":\"ok\",\"data\":{\"passwdSmsVoucher\":\"p9\"}}");
        answer("api.appserver.example/apiv3/app/fc/user/passwd/modifyPasswd", "{\"code\":0,\"message\":\"set\"}");
        V9SettingAccountActivity account = Robolectric.buildActivity(V9SettingAccountActivity.class).setup().get();
        account.findViewById(R.id.settings_tradepwd).performClick();
        V9SettingTradepwdYzmActivity code = Robolectric.buildActivity(V9SettingTradepwdYzmActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        // settle lets the profile request finish before the phone number is read.
        settle();
        assertEquals("13800138000", code.phoneTextView.getText().toString());

        code.sendCodeView.performClick();
        code.captchaEdit.setText("123456");
        code.sureLayout.performClick();
        settle();
        // Asking for a code sends the username, and checking it sends the typed captcha.
        assertEquals("lin", sent("passwd/passwdCaptcha").get(0).form().get("username"));
        assertEquals("123456", sent("validPasswdCaptcha").get(0).form().get("captcha"));

        // Building the PIN screen from the intent the code screen started is how the voucher
        // reaches it.
        V9SettingTradepwdActivity pin = Robolectric.buildActivity(V9SettingTradepwdActivity.class,
                shadowOf(code).getNextStartedActivity()).setup().get();
        // Six boxes hold one digit each, giving the PIN 123456.
        for (int i = 0; i < 6; i++) {
            pin.pinBoxes[i].setText(String.valueOf(i + 1));
        }
        pin.sureLayout.performClick();
        settle();

        Backend.Call modify = sent("passwd/modifyPasswd").get(0);
        assertEquals("p9", modify.form().get("passwdVoucher"));
        // The PIN goes as the MD5 of the six digits joined in box order, here the digest of
        // 123456.
        assertEquals(Md5Utils.md5("123456"), modify.form().get("encryptedPassword"));
        assertEquals("set", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void thePasswordAndTradePasswordFieldsSayWhatGoesInThem() throws Exception {
        logIn(42, "lin");
        V9ChangePasswordActivity change = Robolectric.buildActivity(V9ChangePasswordActivity.class).setup().get();
        assertEquals("Current password", String.valueOf(change.originalPasswordField.getHint()));
        assertEquals("New password", String.valueOf(change.newPasswordField.getHint()));
        assertEquals("New password again", String.valueOf(change.confirmPasswordField.getHint()));
        // The confirm field must take a tap on this screen size.
        assertTrue(tap(change.confirmPasswordField));

        V9SettingTradepwdYzmActivity code = Robolectric.buildActivity(V9SettingTradepwdYzmActivity.class).setup().get();
        assertEquals("Enter the code", String.valueOf(code.captchaEdit.getHint()));
        assertTrue(tap(code.captchaEdit));
        // The password, eye, area and phone views exist on the code screen but must all stay
        // hidden.
        assertFalse(code.passwordEdit.isShown() || code.eyeIcon.isShown() || code.areaTextView.isShown() || code.phoneEdit.isShown());
        V9SettingTradepwdActivity pin = Robolectric.buildActivity(V9SettingTradepwdActivity.class,
                new Intent().putExtra("passwdVoucher", "p9")).setup().get();
        // Box 0 names the whole PIN; boxes 1 to 5 are labelled Digit 2 to Digit 6, from i + 1.
        assertEquals("Trade password (6 digits)", String.valueOf(pin.pinBoxes[0].getHint()));
        for (int i = 1; i < 6; i++) {
            assertEquals("Digit " + (i + 1), String.valueOf(pin.pinBoxes[i].getHint()));
        }
        assertTrue(tap(pin.pinBoxes[0]));
        // The PIN screen likewise holds code, password and phone views that must all be hidden.
        for (View unused : new View[] {pin.checkNumberEt, pin.sendCodeBtn, pin.passwordEt, pin.showPwdIcon, pin.areaText, pin.phoneEt}) {
            assertFalse(unused.isShown());
        }
        assertTrue(pin.sureLayout.getTop() >= pin.pinBoxes[5].getBottom()); // OK comes after the PIN boxes
    }

    @Test
    public void anUnfinishedTradePasswordIsNotSent() throws Exception {
        logIn(42, "lin");
        V9SettingTradepwdActivity pin = Robolectric.buildActivity(V9SettingTradepwdActivity.class,
                new Intent().putExtra("passwdVoucher", "p9")).setup().get();

        // Only boxes 0 to 4 are filled, leaving the sixth empty.
        for (int i = 0; i < 5; i++) {
            pin.pinBoxes[i].setText(String.valueOf(i + 1));
        }
        pin.sureLayout.performClick();
        settle();

        // An incomplete PIN is refused with a toast, sends nothing and keeps the screen open.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("modifyPasswd").isEmpty());
        assertFalse(pin.isFinishing());
    }

    @Test
    public void removingTheAccountOnTheServerLeavesAGuest() throws Exception {
        logIn(42, "lin");
        answer("api.app.example/apiv3/app/a2i/uc/account/delete", "{\"code\":0,\"message\":\"removed\"}");
        V9SettingAccountActivity account = Robolectric.buildActivity(V9SettingAccountActivity.class).setup().get();

        // trim drops the newline texts() puts after the row's label.
        assertEquals("Delete account", texts(account.findViewById(R.id.remove_rl)).trim());
        account.findViewById(R.id.remove_rl).performClick();
        confirm();
        settle();

        // The member id is sent as a form string.
        assertEquals("42", sent("account/delete").get(0).form().get("userId"));
        assertEquals("removed", ShadowToast.getTextOfLatestToast());
        assertFalse(CrashApplication.getInstance().isLogin());
        // After removal the app is a guest, whose uid reads -1.
        assertEquals(-1, CrashApplication.getInstance().getUid());
    }

    @Test
    public void aSavedAccountStillLoggedInIsSwitchedToWithoutLoggingInAgain() throws Exception {
        // Two saved accounts, with 42 current after the second call.
        logIn(7, "wu");
        logIn(42, "lin");
        // Only member 7's profile is answered; switching to a saved account that is still logged
        // in fetches it instead of asking for a login.
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/7", "{\"code\":0,\"data\":{\"user\":{\"id\":7,\"username\":\"wu\"}}}");
        V9SettingActivity settings = Robolectric.buildActivity(V9SettingActivity.class).setup().get();
        // For a logged-in member the settings button reads Switch account and opens the switcher.
        assertEquals("Switch account", settings.switchAccountLogoutButton.getText().toString());
        settings.switchAccountLogoutButton.performClick();
        V10SwitchAccountActivity switcher = Robolectric.buildActivity(V10SwitchAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();

        // Both saved accounts are listed, the current one at row 0.
        assertEquals(2, switcher.accountList.getAdapter().getItemCount());
        assertTrue(texts(switcher.accountList.getChildAt(0)).contains("lin\nIn use\n")); // the badge of the current account
        // Row 1 is therefore the other saved account, member 7.
        account(switcher, 1).performClick();
        settle();

        assertEquals(7, CrashApplication.getInstance().getUid());
        assertTrue(CrashApplication.getInstance().isLogin());
        // The switch ends on the main screen with member 7 logged in.
        assertEquals(MainActivityV9.class.getName(), shadowOf(switcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** Push messages follow the account switched to: the alias set at the last login is replaced. */
    @Test
    public void switchingToAnotherSavedAccountMovesThePushAliasToIt() throws Exception {
        logIn(7, "wu");
        logIn(42, "lin");
        // Sets the alias both in the push library and in its preferences, the state a login for 42
        // leaves behind.
        JPushInterface.setAlias(CrashApplication.getInstance(), 42, "42"); // as lin's login left it
        CrashApplication.getInstance().getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", "42").commit();
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/7", "{\"code\":0,\"data\":{\"user\":{\"id\":7,\"username\":\"wu\"}}}");
        // Opened directly here, without going through settings.
        V10SwitchAccountActivity switcher = Robolectric.buildActivity(V10SwitchAccountActivity.class).setup().get();
        settle();
        account(switcher, 1).performClick();
        settle();

        assertEquals(7, CrashApplication.getInstance().getUid());
        // The alias reported after the switch must be member 7's id.
        assertEquals("7", JPushInterface.getAlias());
    }

    @Test
    public void logoutLeavesAGuestAndItsAccountNeedsALoginToBeSwitchedBackTo() throws Exception {
        logIn(7, "wu");
        logIn(42, "lin");
        V9SettingActivity settings = Robolectric.buildActivity(V9SettingActivity.class).setup().get();
        // The logout button shows for a logged-in member; the update-check test sees it gone for a
        // guest.
        assertEquals(View.VISIBLE, settings.logoutButton.getVisibility());

        settings.logoutButton.performClick();
        confirm();

        assertFalse(CrashApplication.getInstance().isLogin());
        assertEquals(-1, CrashApplication.getInstance().getUid());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivityV9.class.getName(), main.getComponent().getClassName());
        // CLEAR_TASK makes the main screen the only one left, so no screen from the ended session
        // stays on the stack.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Logging member 7 in again keeps 42 saved, now at row 1 behind the current account.
        logIn(7, "wu");
        V10SwitchAccountActivity switcher = Robolectric.buildActivity(V10SwitchAccountActivity.class).setup().get();
        settle();
        View lin = account(switcher, 1);
        assertTrue(texts(lin), texts(lin).contains("lin"));
        lin.performClick();
        // Because 42 logged out, tapping it opens phone login and fetches no profile for it.
        assertEquals(V10LoginByPhoneActivity.class.getName(), shadowOf(switcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sent("getFull/42").isEmpty());
    }

    @Test
    public void theChosenLanguageIsSavedAndTheAppRestartsInIt() throws Exception {
        // The list maps each language tag to a stored value; en, the third row, has value 2.
        answer("oss.appserver.example/upload220/app/locale.json", "{\"languageList\":[{\"tag\":\"zh-CN\",\"value\":\"0\"},"
                + "{\"tag\":\"zh-TW\",\"value\":\"1\"},{\"tag\":\"en\",\"value\":\"2\"}]}");
        V9SettingActivity settings = Robolectric.buildActivity(V9SettingActivity.class).setup().get();
        settings.localeButton.performClick();
        V9SettingLocaleActivity locale = Robolectric.buildActivity(V9SettingLocaleActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();

        // Item 2 is en.
        shadowOf(locale.listView).performItemClick(2);
        locale.saveBtn.performClick();

        // The stored value is the list's value field, not the tag; getSavedLocale maps it back to
        // en.
        assertEquals("2", new PrefsManager(locale, "locale").getString("value"));
        assertEquals("en", LocaleUtils.getSavedLocale(locale).getLanguage());
        // Two activities are started in order: the main screen on its home page, then the main
        // screen again with CLEAR_TASK, which restarts the app in the new language.
        Intent home = shadowOf(locale).getNextStartedActivity();
        assertEquals(MainActivityV9.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("page"));
        Intent restart = shadowOf(locale).getNextStartedActivity();
        assertEquals(MainActivityV9.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(locale.isFinishing());

        RuntimeEnvironment.setQualifiers("+fr"); // the device's language changes; the saved one is applied again
        V9SettingActivity again = Robolectric.buildActivity(V9SettingActivity.class).setup().get();
        // applySavedLocale puts the saved en back over the configuration, though the device now
        // reports fr.
        LocaleUtils.applySavedLocale(again, again.getResources().getConfiguration());
        assertEquals("en", again.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void savingWithoutPickingKeepsTheCurrentLanguageAndAListThatFailedToLoadSavesNothing() throws Exception {
        // No answer for the language list, so its request fails, and save then leaves the screen
        // open.
        V9SettingLocaleActivity failed = Robolectric.buildActivity(V9SettingLocaleActivity.class).setup().get();
        settle();
        assertTrue(tap(failed.saveBtn));
        assertFalse(failed.isFinishing());

        answer("oss.appserver.example/upload220/app/locale.json", "{\"languageList\":[{\"tag\":\"zh-CN\",\"value\":\"0\"},"
                + "{\"tag\":\"zh-TW\",\"value\":\"1\"},{\"tag\":\"en\",\"value\":\"2\"}]}");
        // A language is saved before the screen opens; saving with no row picked keeps value 2 and
        // closes the screen.
        new PrefsManager(CrashApplication.getInstance(), "locale").putString("value", "2");
        V9SettingLocaleActivity locale = Robolectric.buildActivity(V9SettingLocaleActivity.class).setup().get();
        settle();
        assertTrue(tap(locale.saveBtn));
        assertEquals("2", new PrefsManager(locale, "locale").getString("value"));
        assertTrue(locale.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFailedSmsCodeCheckClosesItsProgressDialog() throws Exception {
        logIn(42, "lin");
        V9SettingTradepwdYzmActivity code = Robolectric.buildActivity(V9SettingTradepwdYzmActivity.class).setup().get();
        // Unanswered, the check request fails; the progress dialog shown for it must be dismissed
        // anyway.
        code.captchaEdit.setText("123456");
        assertTrue(tap(code.sureLayout));
        settle();
        // One check request goes out, with no code having been asked for first.
        assertEquals(1, sent("validPasswdCaptcha").size());
        assertFalse(code.progressDialog.isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theHotlineIsCalledOnceThePhonePermissionIsGranted() throws Exception {
        V9SettingActivity settings = Robolectric.buildActivity(V9SettingActivity.class).setup().get();
        settings.findViewById(R.id.settings_about_mmk_rl).performClick();
        V9AboutMmkActivity about = Robolectric.buildActivity(V9AboutMmkActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        assertEquals(about.getString(R.string.about_hotline), ((TextView) about.phoneView).getText().toString());
        // Tapping the number asks for CALL_PHONE instead of calling at once.
        assertTrue(tap(about.phoneView));
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The grant is made in the shadow and the result delivered by hand, as the system would
        // after a user grants it.
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // Other activities may have been started before the call, so the loop drops intents until
        // it reaches an ACTION_CALL one or none are left.
        Intent call = shadowOf(about).getNextStartedActivity();
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(about).getNextStartedActivity();
        }
        assertTrue(call != null);
        // The call goes to a tel: URI.
        assertTrue(call.getData().toString().startsWith("tel:"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aNewerVersionOnTheServerIsAnnounced() throws Exception {
        // The answered version number is high enough for the check to report a newer build.
        answer("api.app.example/apiv3/app/version/android/latest", "{\"version\":999999,\"name\":\"12.0\","
                + "\"downloadUrl\":\"https://dl.app.example/mima96.apk\",\"content\":\"new\",\"tip\":\"update\"}");
        V9SettingActivity settings = Robolectric.buildActivity(V9SettingActivity.class).setup().get();
        settle();

        // The row's title and its value are separate texts, each followed by a newline from
        // texts().
        assertEquals(settings.getString(R.string.settings_check_new_version) + "\n" + settings.getString(R.string.soft_update_hasnew) + "\n",
                texts(settings.findViewById(R.id.settings_check_new_version))); // each value in its row
        // The about row's value shows the installed version name.
        assertEquals(settings.getString(R.string.settings_about_mmk_rl) + "\nVersion 11.1.1\n", texts(settings.findViewById(R.id.settings_about_mmk_rl)));
        // With nobody logged in, the logout button is gone.
        assertEquals(View.GONE, settings.logoutButton.getVisibility());
    }
}
