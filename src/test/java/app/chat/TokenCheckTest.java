/*
 * Drives MainActivityV9 under Robolectric, with canned server replies registered through JobTest's
 * answer helper, and then inspects the requests recorded by sent and the app state held in
 * CrashApplication. Each test sets a current Member first, because the token fetch on Home sends
 * that member's id. settle runs the queued work after each lifecycle step. A pause followed by
 * resume stands for Home coming back, which is when the stored token is checked or a new one is
 * fetched.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.StartTest;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.login.V9ChangePasswordActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Staying logged in (A16): the Home tab fetches a session token for a member without one, checks
 * it each time Home comes back, and a session the server no longer knows ("logged in elsewhere")
 * leads the user, logged out as a guest, to the login.
 */
@Config(shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
public class TokenCheckTest extends JobTest {

    // Prefix shared by the get and check endpoints: answer keys append the last path segment to
    // it, while sent is matched on a shorter fragment of the same path.
    static final String SESSION = "api.homeapp.example/apiv3/app/a2i/session/token/";

    @Test
    public void aSessionUsedElsewhereLogsTheMemberOutAndLeadsToTheLogin() throws Exception {
        Member member = new Member();
        member.setId(42);
        CrashApplication.getInstance().setCurrentUser(member);
        answer(SESSION + "get", "{\"success\":true,\"data\":{\"token\":\"s1\"}}");
        answer(SESSION + "check", "{\"success\":false,\"message\":\"logged in elsewhere\"}");
        ActivityController<MainActivityV9> controller = Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        // The first showing of Home only fetches. The member id goes as the form field userid, the
        // returned token is stored under LOCAL_TOKEN, and no check is sent yet.
        assertEquals("42", sent("session/token/get").get(0).form().get("userid"));
        assertEquals("s1", CrashApplication.getInstance().getProperty("LOCAL_TOKEN"));
        assertTrue(sent("session/token/check").isEmpty());

        // The check runs on the second showing of Home, using the token stored by the first fetch,
        // and the failure message from the reply becomes the dialog's intro text.
        controller.pause().resume();
        settle();

        assertEquals("s1", sent("session/token/check").get(0).form().get("sessionToken"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("logged in elsewhere", ((TextView) dialog.findViewById(R.id.intro)).getText().toString());
        // Tapping login in the dialog turns the member into a guest before the login screen is
        // started with type "login".
        dialog.findViewById(R.id.login).performClick();

        assertFalse(CrashApplication.getInstance().isLogin());
        assertTrue(CrashApplication.isGuester());
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(V9LoginByWxActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("type"));
        // Building the started activity from the same intent shows that the login screen accepts
        // it and does not finish itself straight away.
        V9LoginByWxActivity hub = Robolectric.buildActivity(V9LoginByWxActivity.class, login).setup().get();
        assertFalse(hub.isFinishing());
    }

    /** A token the server refuses is asked for again three times at most, and anew when Home comes back. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRefusedTokenIsAskedForAFewTimesEachTimeHomeIsShown() throws Exception {
        Member member = new Member();
        member.setId(42);
        CrashApplication.getInstance().setCurrentUser(member);
        answer(SESSION + "get", "{\"success\":false,\"message\":\"busy\"}");
        ActivityController<MainActivityV9> controller = Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        // Four requests on the first showing: the first ask plus three more after each "busy"
        // refusal.
        assertEquals(4, sent("session/token/get").size());

        controller.pause().resume();
        settle();
        // The count is not reset on resume, so a second showing adds another four: 4 + 4 = 8.
        assertEquals(8, sent("session/token/get").size());
    }

    @Test
    public void resetChangesThePasswordOfTheMemberLoggedOutAndLeavesTheGuest() throws Exception {
        Member member = new Member();
        member.setId(42);
        member.setUsername("lin");
        CrashApplication.getInstance().setCurrentUser(member);
        answer(SESSION + "get", "{\"success\":true,\"data\":{\"token\":\"s1\"}}");
        answer(SESSION + "check", "{\"success\":false,\"message\":\"logged in elsewhere\"}");
        answer("api.service.example/apiv3/app/uc/member/updatePasswd/v9/save", "{\"code\":0,\"message\":\"ok\"}");
        ActivityController<MainActivityV9> controller = Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        controller.pause().resume();
        settle();
        // Same setup as the first test, but the dialog's reset button leads to the password change
        // screen instead of the login.
        ShadowDialog.getLatestDialog().findViewById(R.id.reset).performClick();

        V9ChangePasswordActivity reset = Robolectric.buildActivity(V9ChangePasswordActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        reset.originalPasswordField.setText("old123");
        reset.newPasswordField.setText("new123");
        reset.confirmPasswordField.setText("new123");
        reset.submitLayout.performClick();
        settle();
        // The username is still sent with the password change after the member was logged out, and
        // the app stays a guest afterwards.
        assertEquals("lin", sent("updatePasswd/v9/save").get(0).form().get("username"));
        assertTrue(CrashApplication.isGuester());
    }
}
