package net.syrivik.mima96.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.InviteRegisterListNewActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.V9AskBirthdayActitivty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * G8: the invite records open with their filter panel closed; the Filter bar opens it, a filter
 * confirmed there and a sort tab each ask for the filtered list.
 *
 * G8: from the invite page, asking a friend's birthday shows a greeting the backend picks, in the
 * member's name, and shares it as a link to that greeting.
 */
public class InviteFriendTest extends JobTest {

    @Test
    public void askingAFriendsBirthdaySharesTheGreetingInTheMembersName() throws Exception {
        member("{\"id\":42,\"nickname\":\"Lin\",\"birthday\":\"1990-03-15\",\"isVip\":true}");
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

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theInviteRecordsAreFilteredAndSortedByTap() throws Exception {
        member("{\"id\":42,\"nickname\":\"Lin\"}");
        answer("api.app.example/apiv3/app/a2i/invite/record/reg_list/42", "{\"code\":0,\"data\":{\"userPoints\":{\"remainScore\":3},"
                + "\"userConsume\":{\"maxWithdrawalAmount\":5},\"giftVipStatus\":{\"hasGrantedGiftVip\":false},\"refUser\":{\"agent_id\":0},"
                + "\"regSize\":2,\"list\":[]}}");
        answer("api.app.example/apiv3/app/a2i/invite/record/user_list/42", "{\"code\":0,\"data\":{\"list\":[]}}");
        InviteRegisterListNewActivity list = Robolectric.buildActivity(InviteRegisterListNewActivity.class).setup().get();
        settle();
        assertFalse(list.findViewById(R.id.pop_rl).isShown());

        assertTrue(tap(list.findViewById(R.id.scree_box)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(list.findViewById(R.id.pop_rl).isShown());
        assertTrue(tap(list.findViewById(R.id.membere_no_rb)));
        assertTrue(tap(list.findViewById(R.id.confirm_tv)));
        await("/invite/record/user_list/42", 1);
        assertFalse(list.findViewById(R.id.pop_rl).isShown());
        assertEquals("1", sent("/invite/record/user_list/42").get(0).queryParams().get("isvip"));
        settle(); // the list takes no sort tap until the filtered page has come back

        assertTrue(tap(list.findViewById(R.id.scree_box_cost_top)));
        await("/invite/record/user_list/42", 2);
        assertEquals("cost", sent("/invite/record/user_list/42").get(1).queryParams().get("sorter"));
        assertEquals(Typeface.BOLD, ((TextView) list.findViewById(R.id.top_cost_tv)).getTypeface().getStyle());
    }

    /** G8: the older invite list's Give VIP carries its word, so the word goes when no gift VIP was granted; its header shows no dead row. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderInviteListsGiveVipGoesWithItsWord() throws Exception {
        member("{\"id\":42,\"nickname\":\"Lin\"}");
        answer("api.app.example/apiv3/app/a2i/invite/record/reg_list/42", "{\"code\":0,\"data\":{\"userPoints\":{\"score\":3},"
                + "\"userConsume\":{\"totalAmount\":5},\"giftVipStatus\":{\"hasGrantedGiftVip\":false},\"refUser\":{\"agent_id\":0},"
                + "\"regSize\":2,\"list\":[]}}");
        net.syrivik.mima96.activity.InviteRegisterListActivity list = Robolectric.buildActivity(
                net.syrivik.mima96.activity.InviteRegisterListActivity.class).setup().get();
        settle();
        assertFalse(list.findViewById(R.id.paihang).isShown());
        assertFalse(texts(list.getWindow().getDecorView()).contains("Give VIP"));
        assertTrue(showsAWord((android.widget.ImageView) list.findViewById(R.id.paihang)));
        assertTrue(list.findViewById(R.id.ll1).isShown());
        assertFalse(list.findViewById(R.id.ll3).isShown()); // its tap does nothing
    }

    /** G8: the friends' code list's search box says it searches by name; the code card's gift switch says what it is. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCodeListsSearchAndTheCardsGiftSwitchSayWhatTheyAre() throws Exception {
        member("{\"id\":42,\"name\":\"Lin\"}");
        net.syrivik.mima96.activity.MimakuSelectActivity codes = Robolectric.buildActivity(net.syrivik.mima96.activity.MimakuSelectActivity.class).setup().get();
        assertEquals("Search by name", String.valueOf(((android.widget.EditText) codes.findViewById(R.id.search)).getHint()));
        net.syrivik.mima96.activity.ShareMimakuActivity card = Robolectric.buildActivity(net.syrivik.mima96.activity.ShareMimakuActivity.class,
                new Intent().putExtra("title", "Invite").putExtra("type", "invite")).setup().get();
        TextView gift = card.findViewById(R.id.select);
        assertEquals("Gift VIP", gift.getText().toString());
        // the current card: the switch stands in the gift-VIP row, which shows when a gift VIP was granted
        answer("api.sampleapp.example/apiv3/app/a2i/em/giftvip/status/42", "{\"code\":0,\"data\":{\"hasGrantedGiftVip\":true,\"openGiftVip\":true}}");
        net.syrivik.mima96.activity.V9ShareMimakuActivity current = Robolectric.buildActivity(net.syrivik.mima96.activity.V9ShareMimakuActivity.class,
                new Intent().putExtra("title", "Invite").putExtra("type", "invite")).setup().get();
        settle();
        assertEquals("Gift VIP", ((TextView) current.findViewById(R.id.select)).getText().toString());
        assertEquals(current.findViewById(R.id.relativeLayout2), current.findViewById(R.id.select).getParent());
    }

    /** The gift-VIP switch says what it switches, and the filter's own device count says what goes in it. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theGiftVipSwitchAndTheDeviceCountFieldSayWhatTheyAre() throws Exception {
        net.syrivik.mima96.activity.InviteGiveVip gift = Robolectric.buildActivity(net.syrivik.mima96.activity.InviteGiveVip.class,
                new Intent().putExtra("se", 0)).setup().get();
        settle();
        assertEquals("Give VIP", gift.selectToggle.getText().toString());
        android.view.View back = gift.findViewById(R.id.menu_btn);
        assertEquals("Back\n", texts((android.view.View) back.getParent()));
        assertTrue(tap(back));
        assertTrue(gift.isFinishing());
        member("{\"id\":42}");
        InviteRegisterListNewActivity list = Robolectric.buildActivity(InviteRegisterListNewActivity.class).setup().get();
        settle();
        assertEquals("Number of devices", String.valueOf(((android.widget.EditText) list.findViewById(R.id.custom_mf_right_tv)).getHint()));
    }

    /** G8: a search of the friends' code list for a full name, space and all, lists the friend of that name. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void searchingTheCodeListForAFullNameListsThatFriend() throws Exception {
        member("{\"id\":42,\"name\":\"Lin\"}");
        answer("api.service.example/apiv3/app/a2i/mmk/query/list/all/42", "{\"code\":0,\"data\":{\"total\":{\"all_count\":1},"
                + "\"list\":[{\"name\":\"Lin Wang\",\"group_name\":\"Friends\",\"username\":\"linwang\"}]}}");
        net.syrivik.mima96.activity.MimakuSelectActivity codes = Robolectric.buildActivity(net.syrivik.mima96.activity.MimakuSelectActivity.class).setup().get();
        settle();
        android.widget.EditText search = codes.findViewById(R.id.search);
        for (char typed : "Lin Wang".toCharArray()) {
            search.append(String.valueOf(typed));
        }
        await("/mmk/query/list/all/42", 9);
        settle();
        java.util.List<backend.Backend.Call> asked = sent("/mmk/query/list/all/42");
        // The searches go out on several threads, so the last to arrive need not be the last typed.
        assertTrue(asked.stream().anyMatch(call -> "Lin Wang".equals(call.queryParams().get("name"))));
        assertTrue(texts(codes.findViewById(R.id.listView)).contains("Lin Wang"));
    }

    /** G8: a month without points says there is no data instead of leaving the points page blank. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aMonthWithoutPointsSaysThereIsNoData() throws Exception {
        member("{\"id\":42,\"name\":\"Lin\"}");
        answer("api.service.example/apiv3/app/a2i/userpoint/list/42", "{\"code\":0,\"data\":{\"ymTotal\":[],\"list\":[]}}");
        net.syrivik.mima96.activity.InviteSocreListActivity points = Robolectric.buildActivity(net.syrivik.mima96.activity.InviteSocreListActivity.class,
                new Intent().putExtra("month", "2026-11")).setup().get();
        settle();
        assertEquals("2026-11", sent("/userpoint/list/42").get(0).queryParams().get("ym"));
        assertTrue(texts(points.getWindow().getDecorView()).contains(points.getString(R.string.no_data)));
    }
}
