/*
 * Drives the wallet screens in Robolectric. Before each screen, member sets the current member,
 * answer gives backend responses by URL, and settle runs queued work. Tests then read the calls
 * recorded by sent, the latest toast or dialog, the next intent an activity started, and the text
 * under a view. CNY is the mainland base, while the other regions and several screens ask other
 * hosts, so each answer's URL must match the host that screen uses. wallet and withdrawals build
 * response bodies. transfer opens the transfer form for a member with a validated mobile, a set
 * trade password and an allowance of 100.
 */
package net.syrivik.mima96.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.math.BigDecimal;

import app.util.Md5Utils;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.LearnMoneyInOutListActivity;
import net.syrivik.mima96.activity.TeacherBindActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * I1: the wallet's region pages, each asking its own region's backend and showing its currency;
 * withdraw and transfer by the member's paid state and bank card. I2: the bill of a month.
 * I4: a transfer to another member, checked against the amount allowed, the payee's name and the
 * trade password. I3: a withdrawal to the bound card, checked against the minimum and the allowance
 * before the backend checks it. I5: the learning fund's balance and months.
 */
public class WalletTest extends JobTest {

    /**
     * Base of the mainland region's user endpoints. getmoney/account/ and wallet/index/ are
     * appended with the member id.
     */
    static final String CNY = "api.wallet-service.example/apiv3/app/a2i/fc/user/";

    /**
     * Wallet index body with the given balance, fixed income 300.00 and cost 174.50, and a list of
     * exactly one month row. The balance is placed as given, so its format decides what the page
     * shows, for example 800 stays 800.
     */
    static String wallet(String remain) {
        return "{\"code\":0,\"data\":{\"wallet\":{\"remainAmount\":\"" + remain + "\",\"totalIncome\":\"300.00\",\"totalCost\":\"174.50\"},"
                + "\"list\":[{\"id\":1,\"ym_name\":\"2026-11\",\"income\":\"300.00\",\"cost\":\"174.50\"}]}}";
    }

    /** On a tall screen, so the month rows fit below the six region tabs. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void myWalletShowsTheBalanceTotalsAndMonthsOfTheMainlandPage() throws Exception {
        // Paid member with a nickname, so the page is built for a member who has paid.
        member("{\"id\":42,\"nickname\":\"Lin\",\"isVip\":true}");
        answer(CNY + "getmoney/account/42", "{\"code\":0,\"data\":{\"consume\":{},\"hasBank\":false}}");
        answer(CNY + "wallet/index/42", wallet("125.50"));
        V9WalletActivity wallet = Robolectric.buildActivity(V9WalletActivity.class).setup().get();
        settle();
        // The first load asks for page 1.
        assertEquals("1", sent("/a2i/fc/user/wallet/index/42").get(0).queryParams().get("pageNo"));
        String shown = texts(wallet.getWindow().getDecorView());
        // The mainland balance and both totals are shown with a yen prefix before the amount as
        // received.
        assertTrue(shown, shown.contains("¥125.50"));
        assertTrue(shown, shown.contains("¥300.00"));
        assertTrue(shown, shown.contains("¥174.50"));
        assertTrue(shown, shown.contains("2026-11"));
        // One of the region tab labels, which must show beside the mainland page.
        assertTrue(shown, shown.contains("Japan"));
        // The first region tab keeps a height of 44 in the view's own units even on the tall
        // screen.
        assertEquals(44, wallet.findViewById(R.id.linearLayout2).getHeight());
    }

    @Test
    public void eachRegionTabAsksItsRegionsWalletAndShowsItsCurrency() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        // Each region has its own host and a path segment (jp, my, sg, tw, uk). Both calls for a
        // region are answered, so each page loads its account and its wallet.
        answer("api.app-backend.example/apiv3/jp/app/fc/user/getmoney/account/42", "{\"code\":0,\"data\":{\"consume\":{},\"hasBank\":false}}");
        answer("api.app-backend.example/apiv3/jp/app/fc/user/wallet/index/42", wallet("800"));
        answer("api.app.example/apiv3/my/app/fc/user/getmoney/account/42", "{\"code\":0,\"data\":{\"consume\":{},\"hasBank\":false}}");
        answer("api.app.example/apiv3/my/app/fc/user/wallet/index/42", wallet("41.20"));
        answer("api.wallet.example/apiv3/sg/app/fc/user/getmoney/account/42", "{\"code\":0,\"data\":{\"consume\":{},\"hasBank\":false}}");
        answer("api.wallet.example/apiv3/sg/app/fc/user/wallet/index/42", wallet("12.80"));
        answer("api.walletapp.example/apiv3/tw/app/fc/user/getmoney/account/42", "{\"code\":0,\"data\":{\"consume\":{},\"hasBank\":false}}");
        answer("api.walletapp.example/apiv3/tw/app/fc/user/wallet/index/42", wallet("960"));
        answer("api.service.example/apiv3/uk/app/fc/user/getmoney/account/42", "{\"code\":0,\"data\":{\"consume\":{},\"hasBank\":false}}");
        answer("api.service.example/apiv3/uk/app/fc/user/wallet/index/42", wallet("7.25"));
        V9WalletActivity wallet = Robolectric.buildActivity(V9WalletActivity.class).setup().get();
        settle();
        // The expected prefix and amount for each region, in tab order. Amounts appear as
        // answered, for example 41.20 keeps its two decimals and 960 has none.
        String[] shownAs = {"¥800", "RM41.20", "S$12.80", "NT$960", "£7.25"};
        // The five region tabs select pager pages 1 to 5, and page 0 is the mainland page. For
        // example, i = 0 taps linearLayout2, which must land on page 1 and show the 800 balance
        // with a yen sign.
        int[] tabs = {R.id.linearLayout2, R.id.linearLayout3, R.id.linearLayout4, R.id.linearLayout5, R.id.linearLayout6};
        for (int i = 0; i < tabs.length; i++) {
            wallet.findViewById(tabs[i]).performClick();
            settle();
            assertEquals(i + 1, wallet.viewPager.getCurrentItem());
            String shown = texts(wallet.viewPager);
            assertTrue(shown, shown.contains(shownAs[i]));
        }
        // The first and last region are each asked exactly once, so selecting a tab does not
        // repeat their load.
        assertEquals(1, sent("/jp/app/fc/user/wallet/index/42").size());
        assertEquals(1, sent("/uk/app/fc/user/wallet/index/42").size());
    }

    /** The three entries say what they do; a tap on each at its centre reaches its handler. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void withdrawingWithoutABankCardBindsOneTransferringAsAFreeMemberSellsVipAndTheBillOpens() throws Exception {
        // A free member with no bound card is what sends the three entries to the bind, buy and
        // bill screens checked below.
        member("{\"id\":42,\"isVip\":false}");
        answer(CNY + "getmoney/account/42", "{\"code\":0,\"data\":{\"consume\":{},\"hasBank\":false}}");
        answer(CNY + "wallet/index/42", wallet("5.00"));
        V9WalletActivity wallet = Robolectric.buildActivity(V9WalletActivity.class).setup().get();
        settle();
        View withdraw = wallet.findViewById(R.id.withdraw);
        View transfer = wallet.findViewById(R.id.transfer);
        View bill = wallet.findViewById(R.id.bill);
        // texts of each entry's parent must be its label alone, so the parent holds no other text.
        assertEquals("Withdraw\n", texts((View) withdraw.getParent()));
        assertEquals("Transfer\n", texts((View) transfer.getParent()));
        assertEquals("Bill\n", texts((View) bill.getParent()));

        assertTrue(tap(withdraw));
        // Without a card, withdraw leads to binding one before anything else.
        assertEquals(V9WalletBindCardActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

        assertTrue(tap(transfer));
        Intent buy = shadowOf(wallet).getNextStartedActivity();
        assertEquals(V9BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        // A free member's transfer opens the VIP purchase with productType wallet and explains why
        // in a toast.
        assertEquals("wallet", buy.getStringExtra("productType"));
        assertEquals(wallet.getString(R.string.wallet_transfer_notvip), ShadowToast.getTextOfLatestToast());

        assertTrue(tap(bill));
        assertEquals(V9WalletBillActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    /** I3: each field of the personal and the company card says what it wants, as the save check names it when empty. */
    @Test
    public void theCardFormsFieldsAreHintedAsTheSaveCheckNamesThem() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        // Fields are checked in the order the save check tests them. Each save click with the
        // current field still empty must toast that field's hint, and the field is then filled, so
        // the next click stops at the next field.
        V9WalletAddPersonCardActivity card = Robolectric.buildActivity(V9WalletAddPersonCardActivity.class).setup().get();
        int[] fields = {R.id.name_et, R.id.info_card_et, R.id.card_number_et, R.id.bank_info_et, R.id.bank_info2_et};
        for (int field : fields) {
            EditText input = card.findViewById(field);
            card.findViewById(R.id.save_btn).performClick();
            assertEquals(input.getHint().toString(), ShadowToast.getTextOfLatestToast());
            input.setText("1");
        }
        // The phone field is left empty here; only its hint is checked.
        assertEquals(card.getString(R.string.teacher_withdraw_phone_wranning), ((EditText) card.findViewById(R.id.phone_number_et)).getHint().toString());

        V9WalletAddCompanyCardActivity company = Robolectric.buildActivity(V9WalletAddCompanyCardActivity.class).setup().get();
        // The company form has no card-number field, and its second bank field is bank_info_et2.
        for (int field : new int[] {R.id.name_et, R.id.info_card_et, R.id.bank_info_et, R.id.bank_info_et2}) {
            EditText input = company.findViewById(field);
            company.findViewById(R.id.save_btn).performClick();
            assertEquals(String.valueOf(input.getHint()), ShadowToast.getTextOfLatestToast());
            input.setText("1");
        }
    }

    @Test
    public void aFreeMemberWithABankCardIsToldWithdrawalIsForVipAndAPaidOneReachesIt() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        // hasBank true, so the withdraw tap no longer goes to binding a card; the member's paid
        // state decides instead.
        answer(CNY + "getmoney/account/42", "{\"code\":0,\"data\":{\"consume\":{},\"hasBank\":true,\"signType\":\"1\"}}");
        answer(CNY + "wallet/index/42", wallet("5.00"));
        V9WalletActivity wallet = Robolectric.buildActivity(V9WalletActivity.class).setup().get();
        settle();
        wallet.findViewById(R.id.withdraw).performClick();
        // A free member starts nothing, and is told withdrawal is for paid members.
        assertEquals(null, shadowOf(wallet).getNextStartedActivity());
        assertEquals(wallet.getString(R.string.wallet_withdraw_notvip), ShadowToast.getTextOfLatestToast());

        // Made paid without reopening the screen, so the check reads the member at tap time and
        // not when the screen was built.
        member("{\"id\":42,\"isVip\":true}");
        wallet.findViewById(R.id.withdraw).performClick();
        assertEquals(V9WalletWithdrawPersonActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBillOfAMonthShowsItsTotalsAndARowOpensItsDetail() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        answer("api.wallet-app.example/apiv3/app/a2i/fc/user/wallet/list/42", "{\"code\":0,\"data\":{\"typeList\":[{\"text\":\"all\",\"value\":\"\"}],"
                + "\"ymTotal\":[{\"ym\":\"202611\",\"income\":\"300.00\",\"cost\":\"174.50\"}],"
                + "\"list\":[{\"id\":7,\"itemName\":\"Course income\",\"amount\":\"300.00\",\"groupName\":\"2026-11\"}]}}");
        // The month extra is passed to the list call unchanged as ym.
        V9WalletBillActivity bill = Robolectric.buildActivity(V9WalletBillActivity.class, new Intent().putExtra("month", "202611")).setup().get();
        settle();
        assertEquals("202611", sent("/a2i/fc/user/wallet/list/42").get(0).queryParams().get("ym"));
        String shown = texts(bill.getWindow().getDecorView());
        // The month's income and cost from ymTotal each appear after their labels with a yen sign.
        assertTrue(shown, shown.contains("收入¥300.00"));
        assertTrue(shown, shown.contains("支出¥174.50"));

        ListView rows = (ListView) bill.findViewById(R.id.xinpiao_lv);
        // The row's id, 7, must reach the detail screen as the id extra.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent detail = shadowOf(bill).getNextStartedActivity();
        assertEquals(V9WalletBillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("id", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theBillsFilterBoxesShowOnlyWhenTheirFilterIsTapped() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        V9WalletBillActivity bill = Robolectric.buildActivity(V9WalletBillActivity.class, new Intent().putExtra("month", "202611")).setup().get();
        settle();
        // Neither filter's box is visible before its filter is tapped.
        assertFalse(bill.findViewById(R.id.all_tv).isShown());
        assertFalse(bill.findViewById(R.id.title_tv_all).isShown());
        // a swipe to the bill list (the tab's smooth scroll needs drawing, which Robolectric does not do)
        ((androidx.viewpager.widget.ViewPager) bill.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle();
        // Opening the level filter must not also show the other filter's box.
        assertTrue(tap(bill.findViewById(R.id.scree_box_level)));
        assertFalse(bill.findViewById(R.id.title_tv_all).isShown());
        // Picking the first level closes the box and reloads the list.
        assertTrue(tap(bill.findViewById(R.id.first_tv)));
        settle();
        assertFalse(bill.findViewById(R.id.first_tv).isShown());
        // The most recent list call is read, since the opening load also called list. It must
        // carry level 1.
        assertEquals("1", sent("/a2i/fc/user/wallet/list/42").get(sent("/a2i/fc/user/wallet/list/42").size() - 1).queryParams().get("level"));
    }

    /** I2: a filtered bill list that fails to load comes back (no blank page) and the failure is told. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aBillListThatFailsToLoadIsShownAgainAndTheFailureTold() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        V9WalletBillActivity bill = Robolectric.buildActivity(V9WalletBillActivity.class, new Intent().putExtra("month", "202611")).setup().get();
        settle();
        ((androidx.viewpager.widget.ViewPager) bill.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle();
        // Same path as the filter test: level filter opened, first level picked.
        assertTrue(tap(bill.findViewById(R.id.scree_box_level)));
        assertTrue(tap(bill.findViewById(R.id.first_tv)));
        settle(); // no answer for the list: the backend's 404 is a failed request
        assertEquals(bill.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
        // The list view stays shown after the failure rather than leaving an empty page.
        assertTrue(bill.findViewById(R.id.xinpiao_lv).isShown());
    }

    /** I4: a cancelled name check lets the transfer start again, and a commit that fails on the network gives the form back. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCancelledNameCheckOrAFailedCommitLetsTheTransferBeTriedAgain() throws Exception {
        V9WalletTransferActivity transfer = transfer();
        answer("api.wallet.example/apiv3/app/a2i/fc/user/transfer/queryPayeeInfo", "{\"code\":0,\"data\":{\"payeeName\":\"王小明\",\"payeeUserid\":77}}");
        ((EditText) transfer.findViewById(R.id.account_et)).setText("mei");
        ((EditText) transfer.findViewById(R.id.money_number_et)).setText("50");
        ((EditText) transfer.findViewById(R.id.remark_et)).setText("books");
        View button = transfer.findViewById(R.id.transfer_btn);
        assertTrue(tap(button));
        settle();
        // The name check opens as a new window. The last root view name is taken as that window.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]).findViewById(R.id.btn_cancel).performClick();
        // After the cancel, the same button must work again, so the payee is queried a second
        // time.
        assertTrue(tap(button));
        settle();
        assertEquals(2, sent("/transfer/queryPayeeInfo").size());

        windows = WindowManagerGlobal.getInstance().getViewRootNames();
        View name = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
        ((EditText) name.findViewById(R.id.name1)).setText("王");
        // The right first character opens the trade password dialog.
        name.findViewById(R.id.btn_commit).performClick();
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        int[] pins = {R.id.et_pin1, R.id.et_pin2, R.id.et_pin3, R.id.et_pin4, R.id.et_pin5, R.id.et_pin6};
        // Filling the sixth digit box sends the commit by itself; no button is pressed after the
        // digits.
        for (int i = 0; i < pins.length; i++) {
            ((EditText) pin.findViewById(pins[i])).setText(String.valueOf(i + 1));
        }
        settle(); // no answer for the commit: the backend's 404 is a failed request
        assertEquals(1, sent("/fc/user/transfer/commitTransfer2505").size());
        // After the failed commit the password dialog is closed, and the transfer button is
        // enabled and visible for another try.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(button.isEnabled());
        assertTrue(button.isShown());
    }

    static V9WalletTransferActivity transfer() throws Exception {
        // The username is what the commit sends as payerUsername.
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":true}");
        // Answered so the form opens as for a member with a validated mobile and a trade password
        // already set.
        answer("api.wallet.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":{\"isMobileValidate\":true}}");
        answer("api.wallet.example/apiv3/app/fc/user/passwd/isPasswdSet", "{\"code\":0,\"data\":{\"isPasswdSet\":true}}");
        UserConsume consume = new UserConsume();
        // An allowance of 100: any amount above it, such as 100.5, is refused by the transfer
        // check.
        consume.setMaxWithdrawalAmount(new BigDecimal("100"));
        V9WalletTransferActivity transfer = Robolectric.buildActivity(V9WalletTransferActivity.class, new Intent().putExtra("consume", consume)).setup().get();
        settle();
        return transfer;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aTransferNamesThePayeeChecksTheNameAndSendsTheAmountWithTheTradePassword() throws Exception {
        V9WalletTransferActivity transfer = transfer();
        // The how-to-use entry opens a notice dialog, whose title and intro are checked next.
        assertTrue(tap(transfer.findViewById(R.id.use_info))); // how to use: a notice, not the privacy policy
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        assertEquals("Enter your friend's account and confirm the name to transfer.", ((TextView) notice.findViewById(R.id.intro)).getText().toString());
        notice.dismiss();
        answer("api.wallet.example/apiv3/app/a2i/fc/user/transfer/queryPayeeInfo", "{\"code\":0,\"data\":{\"payeeName\":\"王小明\",\"payeeUserid\":77}}");
        answer("api.wallet.example/apiv3/app/fc/user/transfer/commitTransfer2505", "{\"code\":0}");
        ((EditText) transfer.findViewById(R.id.account_et)).setText("mei");
        ((EditText) transfer.findViewById(R.id.money_number_et)).setText("50");
        ((EditText) transfer.findViewById(R.id.remark_et)).setText("books");
        transfer.findViewById(R.id.transfer_btn).performClick();
        settle();
        // The account as typed is sent as payeeUsername.
        assertEquals("mei", sent("/transfer/queryPayeeInfo").get(0).queryParams().get("payeeUsername"));

        // the name check pops up over the screen, the window added last
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        View name = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
        assertEquals("First character of the payee's name", String.valueOf(((EditText) name.findViewById(R.id.name1)).getHint()));
        // The check shows one masked character for the name's middle, then its last character, and
        // the member types the first one.
        assertTrue(texts(name).endsWith("*\n明\n")); // the hidden middle of 王小明, then its last character
        ((EditText) name.findViewById(R.id.name1)).setText("李");
        name.findViewById(R.id.btn_commit).performClick();
        // A wrong first character is refused with a toast and the password dialog does not open.
        assertEquals(transfer.getString(R.string.wallet_transfer_confirm_name_error), ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.name1)).setText("王");
        name.findViewById(R.id.btn_commit).performClick();

        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        int[] pins = {R.id.et_pin1, R.id.et_pin2, R.id.et_pin3, R.id.et_pin4, R.id.et_pin5, R.id.et_pin6};
        // The first box's hint names the whole six-digit password, and the last box's names its
        // digit.
        assertEquals("Trade password (6 digits)", String.valueOf(((EditText) pin.findViewById(pins[0])).getHint()));
        assertEquals("Digit 6", String.valueOf(((EditText) pin.findViewById(pins[5])).getHint()));
        for (int i = 0; i < pins.length; i++) {
            ((EditText) pin.findViewById(pins[i])).setText(String.valueOf(i + 1));
        }
        settle();
        // The commit form carries payer, payee, amount as typed and the MD5 of the six digits
        // joined in order. The digits 1 to 6 give the MD5 of 123456.
        java.util.Map<String, String> form = sent("/fc/user/transfer/commitTransfer2505").get(0).form();
        assertEquals("lin", form.get("payerUsername"));
        assertEquals("mei", form.get("payeeUsername"));
        assertEquals("50", form.get("transferAmount"));
        assertEquals(Md5Utils.md5("123456"), form.get("passwd"));
        Intent done = shadowOf(transfer).getNextStartedActivity();
        assertEquals(V9WalletTransferSuccessActivity.class.getName(), done.getComponent().getClassName());
        V9WalletTransferSuccessActivity success = Robolectric.buildActivity(V9WalletTransferSuccessActivity.class, done).setup().get();
        assertTrue(texts(success.getWindow().getDecorView()).contains("Transfer successful"));
        assertEquals("Back to the wallet", ((TextView) success.findViewById(R.id.order_btn)).getText().toString());
        assertTrue(tap(success.findViewById(R.id.order_btn)));
        // The success screen's button leads back to the wallet.
        assertEquals(V9WalletActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    /** I4: each field of the transfer says what it wants, as the transfer check names it when empty, and an amount past the allowance is told so. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theTransferFieldsAreHintedAsTheCheckNamesThemAndTooMuchIsToldSo() throws Exception {
        V9WalletTransferActivity transfer = transfer();
        int[] fields = {R.id.account_et, R.id.money_number_et, R.id.remark_et};
        for (int field : fields) {
            EditText input = transfer.findViewById(field);
            // Each field is tapped first so it is focused before the check runs.
            assertTrue(tap(input));
            transfer.findViewById(R.id.transfer_btn).performClick();
            assertEquals(input.getHint().toString(), ShadowToast.getTextOfLatestToast());
            // The amount gets 100.5, over the allowance of 100 by 0.5, then 12 once that refusal
            // is seen; the other fields get an account text.
            input.setText(field == R.id.money_number_et ? "100.5" : "mei");
            if (field == R.id.money_number_et) {
                transfer.findViewById(R.id.transfer_btn).performClick();
                assertEquals("More than you can transfer", ShadowToast.getTextOfLatestToast());
                input.setText("12");
            }
        }
        // The amount field's hint also names what the check asks for when it is empty.
        assertEquals("Please enter the amount", ((EditText) transfer.findViewById(R.id.money_number_et)).getHint().toString());
    }

    @Test
    public void aMalformedOrNegativeTransferAmountIsToldWrongAndNotSent() throws Exception {
        V9WalletTransferActivity transfer = transfer();
        ((EditText) transfer.findViewById(R.id.account_et)).setText("mei");
        ((EditText) transfer.findViewById(R.id.remark_et)).setText("books");
        EditText money = transfer.findViewById(R.id.money_number_et);
        // A number with two dots and a negative number must both be refused with the same amount
        // warning. The amount is given as the assertion's message, so a failure names the input.
        for (String amount : new String[]{"1..2", "-5"}) {
            money.setText(amount);
            transfer.findViewById(R.id.transfer_btn).performClick();
            assertEquals(amount, transfer.getString(R.string.wallet_transfer_inputmoney_wranning), ShadowToast.getTextOfLatestToast());
        }
        settle();
        // Neither refusal may query the payee.
        assertTrue(sent("/transfer/queryPayeeInfo").isEmpty());
    }

    @Test
    public void aTransferNeedsAPayeeAnAmountWithinTheAllowanceAndARemark() throws Exception {
        V9WalletTransferActivity transfer = transfer();
        EditText account = transfer.findViewById(R.id.account_et);
        EditText money = transfer.findViewById(R.id.money_number_et);
        // Empty account, checked first.
        transfer.findViewById(R.id.transfer_btn).performClick();
        assertEquals(transfer.getString(R.string.wallet_transfer_account_placeholder), ShadowToast.getTextOfLatestToast());
        account.setText("mei");
        transfer.findViewById(R.id.transfer_btn).performClick();
        assertEquals(transfer.getString(R.string.wallet_transfer_money_wranning), ShadowToast.getTextOfLatestToast());
        // 100.5 exceeds the allowance of 100 and gets the over-limit warning.
        money.setText("100.5");
        transfer.findViewById(R.id.transfer_btn).performClick();
        assertEquals(transfer.getString(R.string.wallet_transfer_errormoney_wranning), ShadowToast.getTextOfLatestToast());
        money.setText("12.34");
        money.setSelection(5);
        // Inserting a third decimal is refused, so the text stays at two decimals.
        money.getText().insert(5, "5");
        assertEquals("12.34", money.getText().toString());
        transfer.findViewById(R.id.transfer_btn).performClick();
        // With a valid amount the remark is checked last, and still nothing is sent.
        assertEquals(transfer.getString(R.string.remark_placeholder), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("/transfer/queryPayeeInfo").isEmpty());
    }

    @Test
    public void theLearningFundShowsItsBalanceAndAMonthOpensThatMonthsRecords() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        answer("api.example/apiv3/app/a2i/fc/user/fund/index/42", "{\"code\":0,\"data\":{\"wallet\":{\"remainAmount\":\"88.00\"},"
                + "\"list\":[{\"id\":3,\"ym\":\"202611\",\"ym_name\":\"November\",\"group_name\":\"2026\",\"income\":\"88.00\",\"cost\":\"0\"}]}}");
        V9LearningFundActivity fund = Robolectric.buildActivity(V9LearningFundActivity.class).setup().get();
        settle();
        // The first load asks for page 1.
        assertEquals("1", sent("/a2i/fc/user/fund/index/42").get(0).queryParams().get("pageNo"));
        String shown = texts(fund.getWindow().getDecorView());
        assertTrue(shown, shown.contains("¥88.00"));
        assertTrue(shown, shown.contains("November"));

        ListView rows = (ListView) fund.findViewById(R.id.listView);
        // The tap is on the row's own relativeLayout, which starts the month's record list with
        // the row's ym as its month extra.
        rows.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Intent month = shadowOf(fund).getNextStartedActivity();
        assertEquals(V9LearningFundListActivity.class.getName(), month.getComponent().getClassName());
        assertEquals("202611", month.getStringExtra("month"));
        Robolectric.buildActivity(V9LearningFundListActivity.class, month).setup();
        settle();
        // The list screen asks the stat endpoint with a dash after the four-digit year, so the
        // month extra 202611 is sent as ym 2026-11.
        assertEquals("2026-11", sent("/a2i/fc/user/fund/stat/42").get(0).queryParams().get("ym"));
    }

    @Test
    public void aWithdrawalGoesToTheBoundCardWithinItsLimitsAndTheBackendsRefusalIsShown() throws Exception {
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":true}");
        answer("api.wallet.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":{\"isMobileValidate\":true}}");
        answer("api.wallet.example/apiv3/app/fc/user/passwd/isPasswdSet", "{\"code\":0,\"data\":{\"isPasswdSet\":true}}");
        // A bound card with id 3. The page shows bankOpen followed by the account's last four
        // characters in brackets.
        answer("api.wallet.example/apiv3/app/a2i/fc/user/getmoney/account/42", "{\"code\":0,\"data\":{\"chargeRate\":0.01,\"hasWeixin\":false,"
                + "\"hasBank\":true,\"bank\":{\"id\":3,\"account\":\"6222020200001234\",\"bankOpen\":\"ICBC\"}}}");
        answer("api.wallet.example/apiv3/app/a2i/fc/user/getmoney/check_withdraw_cash", "{\"code\":1,\"message\":\"Over today's limit\"}");
        UserConsume consume = new UserConsume();
        // The allowance for this withdrawal is 500.
        consume.setMaxWithdrawalAmount(new BigDecimal("500"));
        V9WalletWithdrawPersonActivity withdraw = Robolectric.buildActivity(V9WalletWithdrawPersonActivity.class, new Intent().putExtra("consume", consume)).setup().get();
        settle();
        assertTrue(texts(withdraw.getWindow().getDecorView()).contains("ICBC(1234)"));

        EditText money = withdraw.findViewById(R.id.money_number_et);
        money.setText("50");
        // 50 is under the minimum and refused locally with a toast.
        withdraw.findViewById(R.id.tixian_btn).performClick();
        assertEquals(withdraw.getString(R.string.teacher_withdraw_mixmoney_wranning), ShadowToast.getTextOfLatestToast());
        money.setText("600");
        // 600 exceeds the allowance of 500.
        withdraw.findViewById(R.id.tixian_btn).performClick();
        assertEquals(withdraw.getString(R.string.teacher_withdraw_errormoney_wranning), ShadowToast.getTextOfLatestToast());
        money.setText("200");
        withdraw.findViewById(R.id.tixian_btn).performClick();
        settle();
        // A valid amount is checked by the backend first. The form carries the card's id, the
        // amount as typed and the bank payout type.
        java.util.Map<String, String> form = sent("/getmoney/check_withdraw_cash").get(0).form();
        assertEquals("3", form.get("userBankId"));
        assertEquals("200", form.get("getmoney"));
        assertEquals("bank", form.get("withdrawType"));
        assertEquals("Over today's limit", ShadowToast.getTextOfLatestToast());
        // The backend's refusal is shown as its message, and the withdraw button is enabled again
        // for another try.
        assertTrue(withdraw.findViewById(R.id.tixian_btn).isEnabled());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWithdrawalSaysWhatItsFieldWantsAndItsRecordsButtonOpensThePastWithdrawals() throws Exception {
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":true}");
        answer("api.wallet.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":{\"isMobileValidate\":true}}");
        answer("api.wallet.example/apiv3/app/fc/user/passwd/isPasswdSet", "{\"code\":0,\"data\":{\"isPasswdSet\":true}}");
        answer("api.wallet.example/apiv3/app/a2i/fc/user/getmoney/account/42", "{\"code\":0,\"data\":{\"chargeRate\":0.01,\"hasWeixin\":false,"
                + "\"hasBank\":true,\"bank\":{\"id\":3,\"account\":\"6222020200001234\",\"bankOpen\":\"ICBC\"}}}");
        UserConsume consume = new UserConsume();
        consume.setMaxWithdrawalAmount(new BigDecimal("500"));
        V9WalletWithdrawPersonActivity withdraw = Robolectric.buildActivity(V9WalletWithdrawPersonActivity.class, new Intent().putExtra("consume", consume)).setup().get();
        settle();
        // The amount field's hint says what it takes.
        assertEquals("Amount to withdraw", String.valueOf(((EditText) withdraw.findViewById(R.id.money_number_et)).getHint()));
        android.widget.ImageButton history = withdraw.findViewById(R.id.history_tv);
        // The records button is an image button, so showsAWord checks it still presents a word.
        assertTrue(showsAWord(history));
        assertTrue(tap(history));
        assertEquals(V9WalletWithdrawListActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
    }

    /** The company card's withdrawal (opened by V9WalletAddCompanyCardActivity) has the same records button. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCompanyWithdrawalsRecordsButtonShowsItsWordAndOpensThePastWithdrawals() throws Exception {
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":true}");
        // The company withdrawal asks its account on its own host, which differs from the personal
        // page's.
        answer("api.appserver.example/apiv3/app/a2i/fc/user/getmoney/account/42", "{\"code\":0,\"data\":{\"hasBank\":true,"
                + "\"bank\":{\"id\":3,\"account\":\"6222020200001234\",\"bankOpen\":\"ICBC\"}}}");
        UserConsume consume = new UserConsume();
        consume.setMaxWithdrawalAmount(new BigDecimal("500"));
        net.syrivik.mima96.activity.TeacherWithDrawComponActivity withdraw = Robolectric.buildActivity(
                net.syrivik.mima96.activity.TeacherWithDrawComponActivity.class, new Intent().putExtra("consume", consume)).setup().get();
        settle();
        android.widget.ImageButton history = withdraw.findViewById(R.id.history_tv);
        assertTrue(showsAWord(history));
        assertTrue(tap(history));
        // The records button opens the company's withdrawal list, not the personal one.
        assertEquals(net.syrivik.mima96.activity.TeacherWithDrawListActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
    }

    /** A company withdrawal of an amount with two dots is refused with a word, not a crash. */
    @Test
    public void aCompanyWithdrawalOfAnAmountWithTwoDotsIsRefused() throws Exception {
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":true}");
        UserConsume consume = new UserConsume();
        consume.setMaxWithdrawalAmount(new BigDecimal("500"));
        net.syrivik.mima96.activity.TeacherWithDrawComponActivity withdraw = Robolectric.buildActivity(
                net.syrivik.mima96.activity.TeacherWithDrawComponActivity.class, new Intent().putExtra("consume", consume)).setup().get();
        settle();
        ((EditText) withdraw.findViewById(R.id.money_number_et)).setText("1..2");
        withdraw.findViewById(R.id.tixian_btn).performClick();
        assertEquals(withdraw.getString(R.string.teacher_withdraw_inputmoney_wranning), ShadowToast.getTextOfLatestToast());
    }

    /** I3: the chooser between a personal and a company account names both. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theAccountChooserNamesTheCompanyOptionWhichLeadsToTheCompanyCardForm() throws Exception {
        TeacherBindActivity bind = Robolectric.buildActivity(TeacherBindActivity.class, new Intent().putExtra("consume", new UserConsume())).setup().get();
        View company = bind.findViewById(R.id.compon_rel);
        // texts of the company row must be its label alone.
        assertEquals("Company\n", texts(company));
        assertTrue(tap(company));
        assertEquals("Next", ((TextView) bind.findViewById(R.id.submit_btn)).getText().toString());
        assertTrue(tap(bind.findViewById(R.id.submit_btn)));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(bind.getString(R.string.wallet_withdraw_add_componys), String.valueOf(shadowOf(ask).getMessage()));
        // The confirm dialog's positive button goes on to the company card form.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so work posted by the button's handler runs before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(V9WalletAddCompanyCardActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // the wallet's own chooser (I3) names the same option
        V9WalletBindCardActivity chooser = Robolectric.buildActivity(V9WalletBindCardActivity.class, new Intent().putExtra("consume", new UserConsume())).setup().get();
        // The wallet's own chooser must name the same option and use the same Next label.
        assertEquals("Company\n", texts(chooser.findViewById(R.id.compon_rel)));
        assertEquals("Next", ((TextView) chooser.findViewById(R.id.submit_btn)).getText().toString());
    }

    /** I1: after a first load without records, the records a refresh brings (as after a withdrawal) are shown; tall, as above, so they fit. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void theMainlandPageShowsTheRecordsOfARefreshAfterAnEmptyFirstLoad() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        answer(CNY + "getmoney/account/42", "{\"code\":0,\"data\":{\"consume\":{},\"hasBank\":false}}");
        // The regex cuts from the list's first opening to its last closing, leaving an empty list.
        // wallet has one array only, so the whole month list goes.
        answer(CNY + "wallet/index/42", wallet("125.50").replaceFirst("\\[\\{.*\\}\\]", "[]"));
        V9WalletActivity wallet = Robolectric.buildActivity(V9WalletActivity.class).setup().get();
        settle();
        // The full body is answered before the refresh so the reload finds the month row.
        answer(CNY + "wallet/index/42", wallet("125.50"));
        // This broadcast action makes the mainland page load its index again.
        wallet.sendBroadcast(new Intent("refresh_wallet_index_cny"));
        settle();
        String shown = texts(wallet.viewPager);
        assertTrue(shown, shown.contains("2026-11"));
    }

    /** I5: a month's learning fund records keep to that month when a level is picked. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aMonthsLearningFundRecordsKeepToThatMonthWhenALevelIsPicked() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        LearnMoneyInOutListActivity records = Robolectric.buildActivity(LearnMoneyInOutListActivity.class, new Intent().putExtra("month", "202611")).setup().get();
        settle();
        // The month extra reaches the first list call as ym.
        assertEquals("202611", sent("/a2i/fc/user/fund/list/42").get(0).queryParams().get("ym"));
        // a swipe to the bill list, as above
        ((androidx.viewpager.widget.ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle();
        assertTrue(tap(records.findViewById(R.id.scree_box_level)));
        // Picking the first level reloads the list.
        assertTrue(tap(records.findViewById(R.id.first_tv)));
        settle();
        java.util.List<backend.Backend.Call> lists = sent("/a2i/fc/user/fund/list/42");
        assertEquals("1", lists.get(lists.size() - 1).queryParams().get("level"));
        // The reload must carry both the picked level and the month it opened with.
        assertEquals("202611", lists.get(lists.size() - 1).queryParams().get("ym"));
    }

    /** I5: scrolled to the end of a full page, the learning fund asks for its next page. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLearningFundAsksForTheNextPageAtTheEndOfAFullOne() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        StringBuilder rows = new StringBuilder();
        // Ten rows make a full first page. Each ym is 2026 plus the zero-padded row number, for
        // example 202603 for row 3 and 202610 for row 10.
        for (int i = 1; i <= 10; i++) {
            rows.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"ym\":\"2026").append(i < 10 ? "0" : "").append(i)
                    .append("\",\"ym_name\":\"M").append(i).append("\",\"group_name\":\"2026\",\"income\":\"1.00\",\"cost\":\"0\"}");
        }
        answer("api.example/apiv3/app/a2i/fc/user/fund/index/42", "{\"code\":0,\"data\":{\"wallet\":{\"remainAmount\":\"10.00\"},\"list\":[" + rows + "]}}");
        V9LearningFundActivity fund = Robolectric.buildActivity(V9LearningFundActivity.class).setup().get();
        settle();
        ListView list = (ListView) fund.findViewById(R.id.listView);
        list.setSelection(list.getCount() - 1);
        settle();
        // Robolectric does not scroll, so the list's listener is called directly with the idle
        // state, as at the end of a fling.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        java.util.List<backend.Backend.Call> pages = sent("/a2i/fc/user/fund/index/42");
        // The latest index call must ask for page 2.
        assertEquals("2", pages.get(pages.size() - 1).queryParams().get("pageNo"));
    }

    /** I5: when the bills' reload is refused, the month's earlier learning fund records leave the list, and the refusal is shown. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aRefusedReloadTakesTheLearningFundRecordsOffTheListAndSaysSo() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        String list = "api.walletapp.example/apiv3/app/a2i/fc/user/fund/list/42";
        // The first load shows one record in the group named Referral.
        answer(list, "{\"code\":0,\"data\":{\"typeList\":[],\"ymTotal\":[],\"list\":[{\"id\":5,\"groupName\":\"Referral\",\"amount\":\"8.00\"}]}}");
        V9LearningFundListActivity records = Robolectric.buildActivity(V9LearningFundListActivity.class, new Intent().putExtra("month", "202611")).setup().get();
        settle();
        ListView rows = (ListView) records.findViewById(R.id.xinpiao_lv);
        assertTrue(texts(rows).contains("Referral"));
        // The next answer for the same URL refuses with code 1 and a message.
        answer(list, "{\"code\":1,\"message\":\"Busy\"}");
        // a swipe to the bill list, which reloads it while it has no types
        ((androidx.viewpager.widget.ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle();
        assertEquals("Busy", ShadowToast.getTextOfLatestToast());
        // After the refused reload, the earlier record must be gone from the list, not left shown.
        assertFalse(texts(rows).contains("Referral"));
    }

    /**
     * Base of the withdrawal record pages; the page number is appended.
     */
    static final String WITHDRAWALS = "api.walletapp.example/apiv3/app/a2i/fc/user/getmoney/withdraw_record_list/42/";

    /**
     * Builds a page of count rows with ids 1 to count, all with the same amount. A non-number such
     * as ten gives a page whose amounts cannot be read.
     */
    static String withdrawals(int count, String amount) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"bankOpen\":\"ICBC\",\"getmoney\":\"").append(amount).append("\"}");
        }
        return "{\"code\":0,\"data\":{\"list\":[" + rows + "]}}";
    }

    /** I3: once the next page of past withdrawals has come, the footer no longer says it is loading. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theNextPageOfPastWithdrawalsEndsTheFootersLoading() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        // Eleven rows on the first page and one on the second, twelve in all.
        answer(WITHDRAWALS + "1", withdrawals(11, "10"));
        answer(WITHDRAWALS + "2", withdrawals(1, "20"));
        V9WalletWithdrawListActivity list = Robolectric.buildActivity(V9WalletWithdrawListActivity.class).setup().get();
        settle();
        list.listView.setSelection(list.listView.getCount() - 1);
        settle();
        // 0 is the idle scroll state; the listener is called directly because nothing scrolls in
        // Robolectric.
        shadowOf(list.listView).getOnScrollListener().onScrollStateChanged(list.listView, 0);
        settle();
        assertEquals(1, sent("/withdraw_record_list/42/2").size());
        // Both pages' rows are kept: 11 + 1 = 12.
        assertEquals(12, list.withdrawList.size());
        // Once the second page has come, the footer's spinner and text are both gone.
        assertEquals(View.GONE, list.footerProgress.getVisibility());
        assertEquals(View.GONE, list.footerText.getVisibility());
    }

    /** I3: a page of past withdrawals that cannot be read ends the wait with the error, not an endless spinner. */
    @Test
    public void anUnreadablePageOfPastWithdrawalsEndsTheWaitWithTheError() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        // One row whose amount is not a number makes the first page unreadable.
        answer(WITHDRAWALS + "1", withdrawals(1, "ten"));
        V9WalletWithdrawListActivity list = Robolectric.buildActivity(V9WalletWithdrawListActivity.class).setup().get();
        settle();
        assertFalse(list.loadingBar.isShown());
        // The loading bar goes away and its text shows the error string instead.
        assertEquals(list.getString(R.string.error_warning), list.loadingText.getText().toString());
    }

    /** I2: a month picked after leaving the day range goes with the year shown, not the year left in the range. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aMonthPickedAfterLeavingTheDayRangeKeepsTheShownYear() throws Exception {
        V9WalletSelectYMDorYM pick = Robolectric.buildActivity(V9WalletSelectYMDorYM.class).setup().get();
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        TextView mode = pick.findViewById(R.id.switch_tv_ym);
        // The first tap switches from the month range to the day range.
        assertTrue(tap(mode)); // to the day range
        net.syrivik.mima96.ui.WheelView years = pick.findViewById(R.id.lv_year);
        // The year wheel is set to the index of the current year, counted from 2011 as its first
        // entry, and its selection callback is fired by hand.
        years.setSeletion(year - 2011);
        years.onSeletedCallBack();
        // The second tap switches back to the month range.
        assertTrue(tap(mode));
        net.syrivik.mima96.ui.WheelView months = pick.findViewById(R.id.lv_month);
        // Month index 0 is the first month, sent as 01.
        months.setSeletion(0);
        months.onSeletedCallBack();
        assertTrue(tap(pick.findViewById(R.id.accomplish_titiel_right)));
        // The result joins the current year and the month. For example, in year Y it is &ym=Y01,
        // with the year that was shown and not one kept from the day range.
        assertEquals("&ym=" + year + "01", shadowOf(pick).getResultIntent().getStringExtra("result"));
    }

    /**
     * I3: the withdrawal takes down its spinner when the trade-password check fails, refuses an
     * amount with two dots with a word, lights the WeChat radio when that row is tapped and shows a
     * picked card whose account is shorter than four characters whole.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theWithdrawalSurvivesAFailedCheckAMalformedAmountAndAShortPickedAccount() throws Exception {
        member("{\"id\":42,\"username\":\"lin\",\"isVip\":true}");
        // The trade password status is not answered, so that check fails. The spinner must still
        // be down once the screen settles.
        answer("api.wallet.example/apiv3/app/a2i/member/certification/status/42", "{\"code\":0,\"data\":{\"isMobileValidate\":true}}");
        UserConsume consume = new UserConsume();
        consume.setMaxWithdrawalAmount(new BigDecimal("500"));
        V9WalletWithdrawPersonActivity withdraw = Robolectric.buildActivity(V9WalletWithdrawPersonActivity.class, new Intent().putExtra("consume", consume)).setup().get();
        settle();
        assertFalse(withdraw.progressDialog.isShowing());

        ((EditText) withdraw.findViewById(R.id.money_number_et)).setText("1..2");
        // Two dots are refused with the input warning instead of a parse error.
        assertTrue(tap(withdraw.findViewById(R.id.tixian_btn)));
        assertEquals(withdraw.getString(R.string.teacher_withdraw_inputmoney_wranning), ShadowToast.getTextOfLatestToast());

        assertTrue(tap(withdraw.findViewById(R.id.relativeLayout_wx)));
        // The wx row's tap must switch its radio to the selected picture.
        assertEquals(R.drawable.icon_radio_on, shadowOf(withdraw.findViewById(R.id.button_wx).getBackground()).getCreatedFromResId());

        net.syrivik.mima96.domain.finance.UserBank bank = new net.syrivik.mima96.domain.finance.UserBank();
        bank.setId(5);
        // The picked card's account has only two characters, fewer than the four the page
        // otherwise shows.
        bank.setAccount("12");
        bank.setBankOpen("ICBC");
        assertTrue(tap(withdraw.findViewById(R.id.bankinfo_tv)));
        // The card picker's result is delivered with result code 1 and the bank as its extra.
        shadowOf(withdraw).receiveResult(shadowOf(withdraw).getNextStartedActivity(), 1, new Intent().putExtra("bank", bank));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A short account is shown whole after bankOpen, with nothing cut from it.
        assertEquals("ICBC(12)", ((TextView) withdraw.findViewById(R.id.bankinfo_tv)).getText().toString());
    }

    /** I3: a paid member who adds a card with a 166 mobile number is taken on to the withdrawal. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidMembersNewCardWithA166MobileLeadsOnToTheWithdrawal() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        answer("api.wallet.example/apiv3/app/a2i/fc/user/bank/save", "{\"code\":0}");
        V9WalletAddPersonCardActivity card = Robolectric.buildActivity(V9WalletAddPersonCardActivity.class,
                new Intent().putExtra("flag", 1).putExtra("consume", new UserConsume())).setup().get();
        java.io.File[] photos = new java.io.File[3];
        for (int i = 0; i < photos.length; i++) {
            // Three small JPEG files stand in for the two ID card sides and the bank card photo,
            // assigned straight to the form's fields so no picker is needed.
            photos[i] = java.io.File.createTempFile("card", ".jpg");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photos[i])) {
                android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        card.idCardFile = photos[0];
        card.idCardBackFile = photos[1];
        card.bankPhotoFile = photos[2];
        // One value per field in the same order as fields; the last is a mobile number starting
        // with 166.
        String[] values = {"Lin", "110101199003071234", "6222020200001234", "ICBC", "Beijing", "16612345678"};
        int[] fields = {R.id.name_et, R.id.info_card_et, R.id.card_number_et, R.id.bank_info_et, R.id.bank_info2_et, R.id.phone_number_et};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) card.findViewById(fields[i])).setText(values[i]);
        }
        assertTrue(tap(card.findViewById(R.id.save_btn)));
        settle();
        // The save body must carry that mobile number, so the number passed the form's check.
        assertTrue(sent("/fc/user/bank/save").get(0).body.contains("16612345678"));
        // After the save, the paid member is taken on to the personal withdrawal.
        assertEquals(V9WalletWithdrawPersonActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    /** I3: a member without bank cards sees the empty list once it has come, not an endless spinner. */
    @Test
    public void anEmptyBankListEndsTheLoading() throws Exception {
        member("{\"id\":42,\"isVip\":true}");
        answer("api.appserver.example/apiv3/app/a2i/fc/user/bank/list/42", "{\"code\":0,\"data\":{\"list\":[]}}");
        V9WalletBankListActivity list = Robolectric.buildActivity(V9WalletBankListActivity.class).setup().get();
        settle();
        // The bank list is asked exactly once.
        assertEquals(1, sent("/a2i/fc/user/bank/list/42").size());
        assertEquals(View.GONE, list.progressBar.getVisibility());
        // With an empty list, both the progress bar and bankTextView end up gone.
        assertEquals(View.GONE, list.bankTextView.getVisibility());
    }
}
