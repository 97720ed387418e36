/*
 * Runs the spring lottery page and the invite page against canned replies, after member sets the
 * signed-in user through V9BeginMainActivity.fetchUserInfo. The lottery tests register the index
 * reply, whose list holds the member's prize if there is one, and a start reply with code 1. They
 * then open boxes and wait in wall-clock time for the draw before counting requests. The invite
 * test shares as member 42, then sets member -1 to see a guest sent to login.
 */
package net.syrivik.mima96.activity.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * D8: the spring lottery (open a box, win or not; a prize already won shows instead of the boxes)
 * and the Double-11 invite page, whose share link carries the member as referrer.
 */
public class CampaignTest extends JobTest {

    /**
     * The getFull path always ends in 42; only the id in the reply changes, so member(-1) leaves a
     * user whose id is -1.
     */
    static void member(int id) throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":" + id + "}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
    }

    /**
     * Index path for member 42, shared by all three lottery tests.
     */
    static final String INDEX = "api.sampleapp.example/apiv3/app/em/2025spring/lottery/index/42";

    @Test
    public void openingASpringBoxDrawsOnceAndALossIsSaid() throws Exception {
        member(42);
        // An empty list means no prize has been won, so the boxes show.
        answer(INDEX, "{\"code\":0,\"data\":{\"totalCount\":120,\"list\":[]}}");
        answer("api.sampleapp.example/apiv3/app/em/2025spring/lottery/start/42", "{\"code\":1,\"message\":\"no prize\"}");
        V9Em2025SpringActivity spring = Robolectric.buildActivity(V9Em2025SpringActivity.class).setup().get();
        settle();
        assertTrue(spring.findViewById(R.id.box_ll).isShown());
        assertFalse(spring.findViewById(R.id.reward_ll).isShown());

        // A positive height for the sixth box shows the whole grid was laid out.
        assertTrue(spring.findViewById(R.id.photo6_iv).getHeight() > 0);
        int[] boxes = {R.id.photo_iv, R.id.photo2_iv, R.id.photo3_iv, R.id.photo4_iv, R.id.photo5_iv, R.id.photo6_iv};
        for (int i = 0; i < boxes.length; i++) { // each box says its number in its picture
            android.widget.ImageView box = spring.findViewById(boxes[i]);
            // Each drawable is looked up by name, em_box_1_btn to em_box_6_btn, so box i must be
            // drawn from the drawable numbered i + 1.
            assertEquals(spring.getResources().getIdentifier("em_box_" + (i + 1) + "_btn", "drawable", spring.getPackageName()),
                    shadowOf(box.getDrawable()).getCreatedFromResId());
        }
        // Two boxes are clicked one after the other, yet only one start request may go out,
        // because the second click comes while the first draw is pending.
        spring.findViewById(R.id.photo_iv).performClick();
        spring.findViewById(R.id.photo2_iv).performClick();
        // Sleeps of 3.3 s and 1.3 s of real time, with a looper idle between them, give the draw's
        // timed steps room to finish before the request count is read.
        Thread.sleep(3300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(1300);
        settle();
        assertEquals(1, sent("/em/2025spring/lottery/start/42").size());
        // The draw's query carries lotteryId 3.
        assertEquals("3", sent("/em/2025spring/lottery/start/42").get(0).queryParams().get("lotteryId"));
        assertEquals("很遗憾，您未中奖", ShadowToast.getTextOfLatestToast());
    }

    /** A box that did not win leaves the others to open: a tap on another one draws again. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void afterALossAnotherSpringBoxCanBeOpened() throws Exception {
        member(42);
        answer(INDEX, "{\"code\":0,\"data\":{\"totalCount\":120,\"list\":[]}}");
        answer("api.sampleapp.example/apiv3/app/em/2025spring/lottery/start/42", "{\"code\":1,\"message\":\"no prize\"}");
        V9Em2025SpringActivity spring = Robolectric.buildActivity(V9Em2025SpringActivity.class).setup().get();
        settle();
        assertTrue(tap(spring.findViewById(R.id.photo_iv)));
        Thread.sleep(3300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(1300);
        settle();
        assertEquals("很遗憾，您未中奖", ShadowToast.getTextOfLatestToast());
        // Another box opened after a loss must draw again, making two start requests in all.
        assertTrue(tap(spring.findViewById(R.id.photo3_iv)));
        Thread.sleep(3300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(1300);
        settle();
        assertEquals(2, sent("/em/2025spring/lottery/start/42").size());
    }

    @Test
    public void aPrizeAlreadyWonShowsInsteadOfTheBoxes() throws Exception {
        member(42);
        // One product in the list is a prize already won, so the reward view takes the boxes'
        // place.
        answer(INDEX, "{\"code\":0,\"data\":{\"totalCount\":120,\"list\":[{\"productId\":17,\"productPhoto\":\"\"}]}}");
        V9Em2025SpringActivity spring = Robolectric.buildActivity(V9Em2025SpringActivity.class).setup().get();
        settle();
        assertTrue(spring.findViewById(R.id.reward_ll).isShown());
        assertFalse(spring.findViewById(R.id.box_ll).isShown());
        assertFalse(spring.findViewById(R.id.photo_iv).isShown()); // the boxes go with box_ll
    }

    @Test
    public void theInvitePageSharesALinkThatNamesMeAndAsksAGuestToLogIn() throws Exception {
        member(42);
        // One invitee with an empty photo is enough for the page to show its scroll view.
        answer("api.service.example/apiv3/app/em/20241111/user/invite/list/42", "{\"code\":0,\"data\":{\"list\":[{\"photo_m\":\"\"}]}}");
        V9Em20241111InviteActivity invite = Robolectric.buildActivity(V9Em20241111InviteActivity.class).setup().get();
        settle();
        assertEquals(1, sent("/em/20241111/user/invite/list/42").size());
        assertTrue(invite.findViewById(R.id.scrollView).isShown());
        invite.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        // The shared url must end with refid set to 42, the id from the getFull reply.
        assertTrue(share.getStringExtra("share_url").endsWith("?refid=42"));

        // The guest page is built without settle; its share tap must warn with
        // activity_login_warning and start V9LoginByWxActivity instead of sharing.
        member(-1);
        V9Em20241111InviteActivity guest = Robolectric.buildActivity(V9Em20241111InviteActivity.class).setup().get();
        guest.findViewById(R.id.share_btn).performClick();
        assertEquals(guest.getString(R.string.activity_login_warning), ShadowToast.getTextOfLatestToast());
        assertEquals("net.syrivik.mima96.activity.login.V9LoginByWxActivity",
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }
}
