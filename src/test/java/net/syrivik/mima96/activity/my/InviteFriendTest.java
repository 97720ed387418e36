package net.syrivik.mima96.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.V9AskBirthdayActitivty;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * G8: from the invite page, asking a friend's birthday shows a greeting the backend picks, in the
 * member's name, and shares it as a link to that greeting.
 */
public class InviteFriendTest extends JobTest {

    @Test
    public void askingAFriendsBirthdaySharesTheGreetingInTheMembersName() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"nickname\":\"Lin\",\"birthday\":\"1990-03-15\",\"isVip\":true}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        V10InviteFriendActivity invite = Robolectric.buildActivity(V10InviteFriendActivity.class).setup().get();
        invite.findViewById(R.id.ask_birthday).performClick();
        Intent ask = shadowOf(invite).getNextStartedActivity();
        assertEquals(V9AskBirthdayActitivty.class.getName(), ask.getComponent().getClassName());

        answer("api.app.example/apiv3/app/a2i/inquire/birthday/randTemplate/42", "{\"code\":0,\"data\":{\"template\":"
                + "{\"title\":\"XXX asks your birthday\",\"content\":\"When were you born?\",\"tmp_id\":\"7\"}}}");
        V9AskBirthdayActitivty birthday = Robolectric.buildActivity(V9AskBirthdayActitivty.class, ask).setup().get();
        settle();
        String shown = texts(birthday.getWindow().getDecorView());
        assertTrue(shown, shown.contains("我 asks your birthday"));
        assertTrue(shown, shown.contains("When were you born?"));
        assertTrue(shown, shown.contains("--Lin"));

        birthday.findViewById(R.id.send2friend).performClick();
        Intent share = shadowOf(birthday).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("https://wx.app.example/inquire/birthday/42/7", share.getStringExtra("share_url"));
        assertEquals("Lin asks your birthday", share.getStringExtra("share_title"));
    }
}
