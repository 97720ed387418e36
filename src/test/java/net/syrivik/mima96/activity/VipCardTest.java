/*
 * Robolectric tests for the VIP card screen V9VipCardActivity, its card transfer screen and two
 * older recharge screens. Each test sets up a member and the replies for the card URLs through the
 * JobTest helpers member and answer, then builds an activity with setup(). settle lets queued work
 * finish, and the test then reads the shown text, toasts, dialogs and started intents. A reply is
 * always set before the screen is built or before the click whose request must meet it. That is
 * why the second redeem in the first test sees a success where the first saw a refusal.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * G4: my VIP year cards with their counts; redeeming a card code asks first, sends the code, and a
 * refused code stays in the field for another try.
 */
public class VipCardTest extends JobTest {

    @Test
    public void myVipCardsShowTheirCountsAndARefusedCodeStaysForAnotherTry() throws Exception {
        // Member 42 is the uid that the redeem form must carry further down, and the list URL ends
        // in the same id.
        member("{\"id\":42,\"isVip\":true}");
        // The stat block feeds the count line checked below; the list holds a single year card.
        answer("api.memberapp.example/apiv3/app/a2i/vipCard/list/42", "{\"code\":0,\"data\":{\"stat\":{\"totalNum\":5,\"usedNum\":2,\"unusedNum\":2,\"selfUsedNum\":1},"
                + "\"list\":[{\"id\":1,\"sn\":\"YC0001\",\"title\":\"VIP year card\",\"onlyNonVip\":false}]}}");
        // The first redeem meets this refusal, and its message is expected back as a toast.
        answer("api.memberapp.example/apiv3/app/a2i/vipCard/recharge/byCouponSn", "{\"success\":false,\"message\":\"This code has been used\"}");
        V9VipCardActivity cards = Robolectric.buildActivity(V9VipCardActivity.class).setup().get();
        settle();
        String shown = texts(cards.getWindow().getDecorView());
        // The expected line comes from the stat block: total 5 and selfUsedNum 1 ("used by me 1")
        // are unique values, but usedNum and unusedNum are both 2, so this check cannot tell those
        // two apart.
        assertTrue(shown, shown.contains("Total: 5, used by me 1 cards, sent 2, can send 2"));

        // The code field is still empty here, so the click only shows the input tips toast and
        // opens no dialog.
        cards.findViewById(R.id.change).performClick();
        assertEquals(cards.getString(R.string.vip_card_input_tips), ShadowToast.getTextOfLatestToast());
        EditText code = cards.findViewById(R.id.sn_et);
        code.setText("YC9999");
        // With a code in the field, the same button now opens a confirm dialog instead of
        // answering with a toast.
        cards.findViewById(R.id.change).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog it is the view with id cancel that goes on to send: the request checked
        // below is only looked for after this click.
        ask.findViewById(R.id.cancel).performClick();
        settle();
        // The sent form carries the typed code as sn, and the member's id as uid on the next line.
        assertEquals("YC9999", sent("/a2i/vipCard/recharge/byCouponSn").get(0).form().get("sn"));
        assertEquals("42", sent("/a2i/vipCard/recharge/byCouponSn").get(0).form().get("uid"));
        // A refused redeem shows the server's message as it came.
        assertEquals("This code has been used", ShadowToast.getTextOfLatestToast());
        // The refused code is left in the field so the user can try again without retyping it.
        assertEquals("YC9999", code.getText().toString());

        // a redeemed card is said so, and the dialog's confirm names where it goes
        answer("api.memberapp.example/apiv3/app/a2i/vipCard/recharge/byCouponSn", "{\"success\":true,\"message\":\"OK\"}");
        // YC9999 is still in the field, so this click goes straight to the confirm dialog.
        cards.findViewById(R.id.change).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        settle();
        // After a success the latest dialog is a second one, which says the card was redeemed.
        AlertDialog redeemed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(redeemed.getWindow().getDecorView()).contains("Your VIP card has been redeemed."));
        TextView go = redeemed.findViewById(R.id.confirm_btn);
        assertEquals("Go to Study packages", go.getText().toString());
        go.performClick();
        // The confirm button starts MainActivityV9, whose label names the study packages.
        assertEquals(MainActivityV9.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
    }

    /** The counts a refresh brings are shown, though the list came first without them. */
    @Test
    public void theCountsARefreshBringsAreShownAfterAListWithoutThem() throws Exception {
        // Only the member is set, so no stat values come from anywhere but the list replies.
        member("{\"id\":42,\"isVip\":true}");
        // The card list JSON is shared by both replies, so only the stat block differs between the
        // first load and the refresh.
        String card = "\"list\":[{\"id\":1,\"sn\":\"YC0001\",\"title\":\"VIP year card\",\"onlyNonVip\":false}]}}";
        // The first load has an empty stat object, so no counts can be shown from it.
        answer("api.memberapp.example/apiv3/app/a2i/vipCard/list/42", "{\"code\":0,\"data\":{\"stat\":{}," + card);
        V9VipCardActivity cards = Robolectric.buildActivity(V9VipCardActivity.class).setup().get();
        settle();
        // The reply for the same URL is replaced before the refresh, so the request made by the
        // tap below gets the full counts.
        answer("api.memberapp.example/apiv3/app/a2i/vipCard/list/42", "{\"code\":0,\"data\":{\"stat\":{\"totalNum\":5,\"usedNum\":2,\"unusedNum\":2,\"selfUsedNum\":1}," + card);
        // Tapping button1 makes the screen load the list again; the counts are only checked after
        // that.
        cards.findViewById(R.id.button1).performClick();
        settle();
        String shown = texts(cards.getWindow().getDecorView());
        // These counts can only come from the second reply, since the first had none.
        assertTrue(shown, shown.contains("Total: 5, used by me 1 cards, sent 2, can send 2"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCodeEntryShowsOnTheSendTabOnly() throws Exception {
        // No member and no replies are set: the test only checks which controls are visible on
        // each tab.
        V9VipCardActivity cards = Robolectric.buildActivity(V9VipCardActivity.class).setup().get();
        settle();
        assertFalse(cards.findViewById(R.id.add_batch_btn).isShown()); // for partners only
        // Each tap result is asserted true for a view the user must be able to reach on the
        // 360x740 screen set by the qualifiers.
        assertTrue(tap(cards.findViewById(R.id.button2)));
        settle();
        // On the button2 tab both the code field and the redeem button are hidden.
        assertFalse(cards.findViewById(R.id.sn_et).isShown());
        assertFalse(cards.findViewById(R.id.change).isShown());
        assertTrue(tap(cards.findViewById(R.id.button1)));
        settle();
        // Back on the button1 tab, both the code field and the redeem button must take a tap.
        assertTrue(tap(cards.findViewById(R.id.sn_et)));
        assertTrue(tap(cards.findViewById(R.id.change)));
    }

    /** A month card given away is shared under a title that names it. */
    @Test
    public void aMonthCardIsSharedUnderATitleThatNamesIt() throws Exception {
        // The nickname Lin is what the expected share title starts with.
        member("{\"id\":42,\"nickname\":\"Lin\",\"isVip\":true}");
        // The single card is a month card with giftDays 30; its title, not the year card's,
        // decides the wording of the share title.
        answer("api.memberapp.example/apiv3/app/a2i/vipCard/list/42", "{\"code\":0,\"data\":{\"stat\":{\"totalNum\":1,\"usedNum\":0,\"unusedNum\":1,\"selfUsedNum\":0},"
                + "\"list\":[{\"id\":1,\"sn\":\"MC0001\",\"title\":\"VIP month card\",\"giftDays\":30,\"onlyNonVip\":false}]}}");
        V9VipCardActivity cards = Robolectric.buildActivity(V9VipCardActivity.class).setup().get();
        settle();
        ListView list = cards.findViewById(R.id.listView);
        View give = null;
        // The scan stops at the first visible row that holds a present_tv view; if none does, give
        // stays null and the click below fails the test.
        for (int i = 0; i < list.getChildCount() && give == null; i++) {
            give = list.getChildAt(i).findViewById(R.id.present_tv);
        }
        give.performClick();
        // As with redeeming, the cancel view of the confirm dialog goes on to the share.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        // The share title comes in the started intent's share_title extra and names the giver and
        // the monthly card.
        assertEquals("Lin sends you a monthly VIP card", shadowOf(cards).getNextStartedActivity().getStringExtra("share_title"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCardCodeAndTransferFieldsSayWhatGoesInThemAsTheChecksNameThem() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        V9VipCardActivity cards = Robolectric.buildActivity(V9VipCardActivity.class).setup().get();
        // The code field is checked before settle runs, so its hint comes from the layout or from
        // setup.
        EditText code = cards.findViewById(R.id.sn_et);
        assertEquals("Enter the card code", String.valueOf(code.getHint()));
        assertTrue(tap(code));

        // The transfer screen is built on its own, with no card list reply, so the checks below
        // only reach its input validation.
        net.syrivik.mima96.activity.vipcard.V10VipCardTransferActivity transfer = Robolectric.buildActivity(
                net.syrivik.mima96.activity.vipcard.V10VipCardTransferActivity.class).setup().get();
        EditText account = transfer.findViewById(R.id.account_et);
        EditText number = transfer.findViewById(R.id.number_et);
        EditText remark = transfer.findViewById(R.id.remark_et);
        // With every field empty, the first check fails on the account, and its toast repeats the
        // account field's hint.
        transfer.findViewById(R.id.transfer_btn).performClick();
        assertEquals(String.valueOf(account.getHint()), ShadowToast.getTextOfLatestToast());
        account.setText("mei");
        // Once an account is filled in, the next failing check is the card number, again shown as
        // that field's hint.
        transfer.findViewById(R.id.transfer_btn).performClick();
        assertEquals(String.valueOf(number.getHint()), ShadowToast.getTextOfLatestToast());
        // 1.5 is not a whole number of cards, so this check fails before the count is compared
        // with the cards held.
        number.setText("1.5");
        transfer.findViewById(R.id.transfer_btn).performClick();
        assertEquals("Wrong number of cards", ShadowToast.getTextOfLatestToast());
        // 3 passes the format check but is more than the cards available here, so this check fails
        // on the count.
        number.setText("3");
        transfer.findViewById(R.id.transfer_btn).performClick();
        assertEquals("Not enough cards", ShadowToast.getTextOfLatestToast());
        assertEquals("Add a note", String.valueOf(remark.getHint()));
        // The remark field has no check of its own; it only has to be reachable by a tap.
        assertTrue(tap(remark));
    }

    /** The legacy Hxbd recharge asks for the Hxbd account and its password. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theHxbdRechargeNamesItsFields() throws Exception {
        // The username and password fields are read straight from the activity's fields, not
        // looked up by id.
        BuyHxbdActivity hxbd = Robolectric.buildActivity(BuyHxbdActivity.class).setup().get();
        settle();
        assertEquals("Please enter your account", String.valueOf(hxbd.usernameEdit.getHint()));
        assertEquals("Please enter your password", String.valueOf(hxbd.passwordEdit.getHint()));
    }

    /** A card code typed past the field's 18 characters is cut back to its first 18. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCardCodeTypedPastEighteenCharactersIsCutToItsFirstEighteen() throws Exception {
        BuyChangeActivity change = Robolectric.buildActivity(BuyChangeActivity.class).setup().get();
        // The code is exactly 18 characters: YC followed by 16 digits.
        change.cardInput.setText("YC0001234567890123");
        // Appending a 19th character is dropped, so the text keeps its first 18.
        change.cardInput.append("4");
        assertEquals("YC0001234567890123", change.cardInput.getText().toString());
    }
}
