/*
 * Loads member 42 through the main screen's profile fetch, then presses the apply screen's confirm
 * button twice, first against a refusal reply and then against an accepted one. Each form sent
 * carries status 1 and the member's id. The refusal's message must come back as a toast and the
 * acceptance as a dialog.
 */
package net.syrivik.mima96.activity.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * G10: applying to become a partner sends the member's answer; a refusal from the backend is
 * shown and lets the member answer again, an accepted application is confirmed.
 */
public class PartnerApplyTest extends JobTest {

    @Test
    public void anApplicationIsSentAndConfirmedAndARefusalLetsTheMemberTryAgain() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"isVip\":true}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // The refusal reply is registered after setup but before the click, since the click is
        // what sends the application.
        PartnerApplyActivity apply = Robolectric.buildActivity(PartnerApplyActivity.class).setup().get();
        answer("api.sampleapp.example/apiv3/app/a2i/partner/apply/add", "{\"code\":1,\"message\":\"Applications are closed\"}");
        apply.findViewById(R.id.confirm_btn).performClick();
        settle();
        assertEquals("1", sent("/a2i/partner/apply/add").get(0).form().get("status"));
        assertEquals("42", sent("/a2i/partner/apply/add").get(0).form().get("user_id"));
        assertEquals("Applications are closed", ShadowToast.getTextOfLatestToast());

        // A success reply and a second click need no reload of the screen; the count of two shows
        // both attempts were sent.
        answer("api.sampleapp.example/apiv3/app/a2i/partner/apply/add", "{\"code\":0}");
        apply.findViewById(R.id.confirm_btn).performClick();
        settle();
        assertEquals(2, sent("/a2i/partner/apply/add").size());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done.isShowing());
        assertEquals("Your partner application has been sent", String.valueOf(((android.widget.TextView) done.findViewById(R.id.intro)).getText()));
    }
}
