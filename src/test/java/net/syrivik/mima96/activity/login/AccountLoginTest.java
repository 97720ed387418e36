/*
 * Checks account login end to end against backend replies set up per path, then the legacy login
 * form. The first test starts as a guest and opens the account login with one token reply. It
 * swaps in a second token reply before tapping Log in. It then checks the member id, that the
 * later token is the one held and the one a task-finish request carries, and that removing the
 * local account returns to a guest with uid -1. The second test checks the legacy screen's field
 * hints, its clear button, and the privacy switch's text before and after a tap.
 */
package net.syrivik.mima96.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.text.InputType;

import java.util.List;

import app.common.AppConfig;

import backend.Backend;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.my.V9SettingAccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Account login against the backend stand-in: the login leaves the app logged in as the member
 * the backend named, the token fetched after it goes with the next request, and removing the
 * account from the settings leaves a guest.
 */
public class AccountLoginTest extends JobTest {

    /**
     * Token path shared by both token replies; the test relies on the reply set last being the one
     * the login's token request receives.
     */
    static final String TOKENS = "api.service.example/auth/tokens";

    /**
     * Builds a successful token reply with an expiry of 86400 seconds, one day, and a fixed
     * refresh token; token("t2") yields a body whose token field is t2.
     */
    static String token(String token) {
        return "{\"code\":0,\"data\":{\"token\":\"" + token + "\",\"expires_in\":86400,\"refresh_token\":\"r\"}}";
    }

    @Test
    public void loginLeavesTheMemberLoggedInWithItsTokenAndRemovingTheAccountLeavesAGuest() throws Exception {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        // A fixed device id is written into secure settings before any login code runs in this
        // test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertFalse(app.isLogin());
        assertTrue(CrashApplication.isGuester());

        answer("api.service.example/apiv3/app/uc/member/login/v9/account",
                "{\"success\":true,\"data\":{\"goto\":\"\",\"user\":{\"id\":42,\"nickname\":\"Lin\",\"isVip\":false}}}");
        answer(TOKENS, token("t1"));
        V10LoginByAccountActivity login = Robolectric.buildActivity(V10LoginByAccountActivity.class).setup().get();
        settle();
        // The input type must be exactly text class plus password variation, 0x1 | 0x80 = 129, so
        // any other variation or extra flag fails the check.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, login.passwordEdit.getInputType());
        assertTrue(texts(login.loginButtonLayout).contains("Log in"));
        assertEquals(login.getString(R.string.login_toast_account), String.valueOf(login.accountEdit.getHint()));
        assertEquals(login.getString(R.string.login_toast_pwd), String.valueOf(login.passwordEdit.getHint()));
        assertEquals(login.getString(R.string.rule), login.ruleText.getText().toString());
        assertEquals("Clear\n", texts((android.view.View) login.deleteButton.getParent())); // the bare button that empties the account field
        // Set before the tap so the token fetched after login is t2, not t1; the check on
        // AppConfig.accessToken below tells the two apart.
        answer(TOKENS, token("t2"));
        login.accountEdit.setText("lin");
        login.passwordEdit.setText("secret");
        login.loginButtonLayout.performClick();
        settle();

        assertTrue(app.isLogin());
        assertEquals(42, app.getUid());
        assertEquals("t2", AppConfig.accessToken);

        // Reporting the info task sends a request to /task/finish, which must carry the new token
        // and the member id.
        app.isFinish("info");
        settle();
        List<Backend.Call> finishes = sent("/task/finish");
        // Only the last finish call is checked, since earlier ones may have gone out before the
        // login; its query and body are joined with a space so each key passes wherever it is
        // sent.
        Backend.Call last = finishes.get(finishes.size() - 1);
        String finish = last.query + " " + last.body;
        assertTrue(finish, finish.contains("token=t2"));
        assertTrue(finish, finish.contains("user_id=42"));

        V9SettingAccountActivity settings = Robolectric.buildActivity(V9SettingAccountActivity.class).setup().get();
        settings.removeLocalAccountInfo();

        assertFalse(app.isLogin());
        assertTrue(CrashApplication.isGuester());
        // -1 is the uid reported once no member is stored.
        assertEquals(-1, app.getUid());
    }

    /** The legacy login screen (V8, reached from a guest's gated tap) says what goes in each field and whether the privacy policy is agreed. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLegacyLoginScreenNamesItsFieldsAndThePrivacyAgreement() throws Exception {
        LoginByWxActivity login = Robolectric.buildActivity(LoginByWxActivity.class).setup().get();
        settle();
        assertEquals(login.getString(R.string.login_toast_account), String.valueOf(login.accountEdit.getHint()));
        assertEquals(login.getString(R.string.login_toast_pwd), String.valueOf(login.passwordEdit.getHint()));
        // Text is entered first so the clear tap below has something to empty.
        login.accountEdit.setText("lin");
        assertEquals("Clear\n", texts((android.view.View) login.deleteButton.getParent()));
        assertTrue(tap(login.deleteButton)); // the word over the button lets the tap through
        assertEquals("", login.accountEdit.getText().toString());
        // The switch text spells out the state, so the check covers both the agreed flag and what
        // the user reads.
        assertEquals("Privacy policy: not agreed (tap to agree)", login.agreeSwitch.getText().toString());
        assertTrue(tap(login.agreeSwitch));
        assertTrue(login.agreed);
        assertEquals("Privacy policy: agreed", login.agreeSwitch.getText().toString());
    }
}
