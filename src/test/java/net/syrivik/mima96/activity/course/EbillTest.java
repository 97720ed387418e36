/*
 * Drives the course fee bill, receipt and invoice screens under Robolectric with canned backend
 * replies, and checks what each screen shows, starts or sends. Most bill tests first load the
 * member profile through member(). They then build EbillAddActivity and settle so the pre-order
 * reply is applied before they act by clicks or taps. Results from the class, student and package
 * pickers are fed back with receiveResult under the request codes the bill screen expects (3, 2
 * and 1). The assertions read the requests that were sent, so a test can prove that no save went
 * out. The invoice tests build EbillOrder and EbillInvoice objects directly and pass them as
 * intent extras.
 */
package net.syrivik.mima96.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CalendarCouseActivity;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.activity.order.V9EbillInvoiceApplyActivity;
import net.syrivik.mima96.activity.order.V9EbillInvoiceDetailActivity;
import net.syrivik.mima96.activity.order.V9EbillPdfViewerActivity;
import net.syrivik.mima96.domain.ebill.EbillInvoice;
import net.syrivik.mima96.domain.ebill.EbillOrder;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * E8: a course fee bill: the payer and wallet it starts from, the class taken from the bill or
 * picked in the calendar, and the checks before the bill is saved; the invoice form's fields by
 * buyer and invoice type.
 */
public class EbillTest extends JobTest {

    /**
     * The pre-order path for member 42 uses the same id as the profile member() loads, and the
     * second test counts requests to this path.
     */
    static final String PRE = "api.service.example/apiv3/app/a2i/ec2/ebill/form/pre/42";

    /**
     * Loads member 42 the way the main screen does: fetchUserInfo is called on an activity that is
     * only created, not set up. The settle that follows applies the profile reply before a test
     * builds its bill screen.
     */
    static void member() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
    }

    @Test
    public void aFeeBillStartsFromThePayerAndTheClassOnTheBillAndChecksBeforeSaving() throws Exception {
        member();
        // The pre-order reply carries the payer, the class already on the bill and the wallet
        // limit; the szInfo and qzInfo blocks are present but empty.
        answer(PRE, "{\"code\":0,\"data\":{\"outTradeNo\":\"EB1\",\"saleLevel\":\"1\",\"courseInfo\":{\"coursescenceActid\":501,\"coursescenceTitle\":\"Talent course\"},"
                + "\"payerInfo\":{\"payerName\":\"Lin\",\"payerMobilephone\":\"13800001234\",\"payerMmk\":\"MMK-1\"},\"szInfo\":{},\"qzInfo\":{},"
                + "\"walletInfo\":{\"maxWithdrawalAmount\":300}}}");
        EbillAddActivity bill = Robolectric.buildActivity(EbillAddActivity.class).setup().get();
        settle();
        // The payer line joins name, masked mobile and member code with slashes; of the eleven
        // digits, the first three and last four stay and the middle four become asterisks.
        assertEquals("Lin/138****1234/MMK-1", ((TextView) bill.findViewById(R.id.payer_name_tv)).getText().toString());
        // Only the end of the balance text is checked: the wallet's maxWithdrawalAmount of 300 is
        // written as the double 300.0 before a closing bracket.
        assertTrue(((TextView) bill.findViewById(R.id.balance_amount)).getText().toString().endsWith("¥300.0)"));
        android.view.View more = bill.findViewById(R.id.more); // says what it opens: the member's bills
        // The parent row's text is exactly one label and its newline, so the row carries no other
        // words.
        assertEquals("My e-bills\n", texts((android.view.View) more.getParent()));
        assertTrue(tap(more));
        // getNextStartedActivity removes the intent it returns, so later checks in this test see
        // only activities started afterwards.
        assertEquals(EbillListActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());

        // A submit before the class is confirmed stops at the first check and shows a toast.
        bill.findViewById(R.id.submit).performClick();
        assertEquals("Please choose an event", ShadowToast.getTextOfLatestToast());

        // Opening the class row asks whether to keep the class from the pre-order. The positive
        // button keeps it, and the looper is idled so the dialog's click handler runs before the
        // title is read.
        bill.findViewById(R.id.course_select_rl).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Talent course", ((TextView) bill.findViewById(R.id.course_title_tv)).getText().toString());

        assertEquals(bill.getString(R.string.ebill_order_remark_tip), String.valueOf(((EditText) bill.findViewById(R.id.leve_message)).getHint()));
        // The wallet toggle reads the same before and after a click, because its on and off labels
        // are the same words.
        android.widget.ToggleButton wallet = bill.findViewById(R.id.select3);
        assertEquals("Use balance", wallet.getText().toString());
        wallet.performClick();
        assertEquals("Use balance", wallet.getText().toString());
        ((EditText) bill.findViewById(R.id.leve_message)).setText("Paid at the desk");
        // With the class confirmed and a remark written but no student chosen, the second check
        // fails, and no save request has been sent.
        bill.findViewById(R.id.submit).performClick();
        assertEquals("Please choose a student", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/ec2/ebill/form/save").isEmpty());
    }

    /** E8: when the payer did not load, the bill's class is not taken, and saving loads the payer again instead of sending a bill. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aBillWhosePayerDidNotLoadIsNotSavedButLoadsItAgain() throws Exception {
        member(); // no pre-order answer: its request fails
        EbillAddActivity bill = Robolectric.buildActivity(EbillAddActivity.class).setup().get();
        settle();
        // The first confirm keeps a class that never loaded. The picker is then reopened and its
        // negative button starts the calendar for a result.
        assertTrue(tap(bill.findViewById(R.id.course_select_rl)));
        assertTrue(tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(tap(bill.findViewById(R.id.course_select_rl)));
        assertTrue(tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)));
        Intent pick = shadowOf(bill).getNextStartedActivityForResult().intent;
        // Request code 3 hands back the picked class under the activity extra, as the calendar
        // does.
        shadowOf(bill).receiveResult(pick, 3, new Intent().putExtra("activity", CourseTest.read("{\"id\":777,\"title\":\"Review course\"}",
                net.syrivik.mima96.domain.Course.class)));
        assertTrue(tap(bill.findViewById(R.id.stu_select_rl)));
        Intent student = shadowOf(bill).getNextStartedActivityForResult().intent;
        // Request code 2 hands back the chosen student under the ebillUser extra.
        shadowOf(bill).receiveResult(student, 2, new Intent().putExtra("ebillUser", CourseTest.read(
                "{\"id\":9,\"name\":\"Mei\",\"mobilephone\":\"13900001111\",\"username\":\"MMK-9\"}", net.syrivik.mima96.domain.ebill.EbillUser.class)));
        assertTrue(tap(bill.findViewById(R.id.relativeLayout)));
        Intent packages = shadowOf(bill).getNextStartedActivityForResult().intent;
        java.util.ArrayList<net.syrivik.mima96.domain.ebill.EbillCoupon> one = new java.util.ArrayList<>();
        one.add(CourseTest.read("{\"name\":\"Talent course\",\"phase\":1303,\"originalPrice\":1200,\"chargeAmount\":1200,\"isCharge\":true,\"is_paid\":false}",
                net.syrivik.mima96.domain.ebill.EbillCoupon.class));
        // Request code 1 hands back the package list under the list extra; its one package is
        // charged at 1200.
        shadowOf(bill).receiveResult(packages, 1, new Intent().putExtra("list", one));
        ((EditText) bill.findViewById(R.id.leve_message)).setText("Paid at the desk");
        // Even with every field filled, submit fails while the payer is missing: it shows the
        // failure toast and asks for the pre-order again instead of saving.
        assertTrue(tap(bill.findViewById(R.id.submit)));
        assertEquals(bill.getString(R.string.mimaku_submit_failure), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("/ec2/ebill/form/save").isEmpty());
        // Two pre-order requests are counted: the one sent on opening and the one the failed
        // submit sent.
        assertEquals(2, sent("/ec2/ebill/form/pre/42").size());
    }

    /** E8: a package listed without its charge flag is picked and added to the bill as bought, not charged. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPackageWithoutItsChargeFlagIsAddedAsBought() throws Exception {
        member();
        EbillAddActivity bill = Robolectric.buildActivity(EbillAddActivity.class).setup().get();
        settle();
        // The package picker is opened before any package is chosen, and the intent it starts
        // carries the bill's current list under list.
        assertTrue(tap(bill.findViewById(R.id.relativeLayout)));
        Intent packages = shadowOf(bill).getNextStartedActivityForResult().intent;
        // The package in this reply has no isCharge field at all.
        answer("api.service.example/apiv3/app/a2i/ec2/ebill/helper/phaseSaleList4Coupon",
                "[{\"name\":\"Review course\",\"phase\":1304,\"originalPrice\":800,\"chargeAmount\":800,\"is_paid\":false}]");
        // a copy of the bill's list, as Android parcels the extra
        Intent asked = new Intent(packages).putExtra("list", new java.util.ArrayList<>((java.util.List<?>) packages.getSerializableExtra("list")));
        // The list screen is built from the copied intent, so it never shares the bill's list
        // object.
        EbillCouponListActivity list = Robolectric.buildActivity(EbillCouponListActivity.class, asked).setup().get();
        settle();
        // Tapping the first row selects the package, and sure finishes the list screen with its
        // result.
        assertTrue(tap(((android.widget.ListView) list.findViewById(R.id.listView)).getChildAt(0)));
        assertTrue(tap(list.findViewById(R.id.sure)));
        // The list screen's own result code and intent are handed back to the bill under the
        // request that started it.
        shadowOf(bill).receiveResult(packages, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The first row added under linearLayout names the package and labels it Bought, the label
        // for a package that is not charged.
        String row = texts(((android.view.ViewGroup) bill.findViewById(R.id.linearLayout)).getChildAt(0));
        assertTrue(row, row.contains("Review course"));
        assertTrue(row, row.contains("Bought"));
    }

    @Test
    public void aReceiptIsDownloadedAndShownInTheAssetsPdfViewer() throws Exception {
        answer("api.service.example/ebill/receipt/R1.pdf", "%PDF-1.4");
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the download, at once
        V9EbillPdfViewerActivity receipt = Robolectric.buildActivity(V9EbillPdfViewerActivity.class, new Intent()
                .putExtra("url", "https://api.service.example/ebill/receipt/R1.pdf").putExtra("name", "电子收据").putExtra("receiptNo", "R1")).setup().get();
        settle();
        // The bundled viewer.html is loaded with a file parameter that points at the receiptNo
        // plus .pdf in the app's files directory, where the download was written.
        assertEquals("file:///android_asset/viewer.html?file=file://" + new java.io.File(receipt.getFilesDir(), "R1.pdf"),
                shadowOf((android.webkit.WebView) receipt.findViewById(R.id.pdf_web_view)).getLastLoadedUrl());
        // Opening the asset proves viewer.html ships with the app; AssetManager.open throws if it
        // is absent.
        receipt.getAssets().open("viewer.html").close();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aReceiptToSignShowsItsSignaturePadOnceReadToTheEnd() throws Exception {
        answer("api.service.example/ebill/receipt/R1.pdf", "%PDF-1.4");
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // as the bill list opens a receipt not yet signed
        V9EbillPdfViewerActivity receipt = Robolectric.buildActivity(V9EbillPdfViewerActivity.class, new Intent()
                .putExtra("url", "https://api.service.example/ebill/receipt/R1.pdf").putExtra("name", "电子收据")
                .putExtra("isSignature", false).putExtra("receiptNo", "R1")).setup().get();
        settle();
        // Until the web view is scrolled, the signature pad and the save button are both hidden.
        assertFalse(receipt.findViewById(R.id.signature_view).isShown());
        assertFalse(receipt.findViewById(R.id.save_button).isShown());
        assertEquals("Scroll the receipt to its end to sign it\n", texts(receipt.findViewById(R.id.tip_rl))); // says where the pad is
        // After the web view scrolls, the tip row is hidden and the save button can take a tap.
        receipt.findViewById(R.id.pdf_web_view).scrollTo(0, 10);
        assertFalse(receipt.findViewById(R.id.tip_rl).isShown());
        // Save with an untouched pad is refused with a toast and sends nothing.
        assertTrue(tap(receipt.findViewById(R.id.save_button)));
        assertEquals("请先手写签名", ShadowToast.getTextOfLatestToast());
        // signed, but the phone has no camera folder to keep the signature in: it is not sent without it
        assertTrue(tap(receipt.findViewById(R.id.signature_view)));
        assertTrue(tap(receipt.findViewById(R.id.save_button)));
        settle();
        // The failure shows as the input_submit_failed toast, and the signature endpoint receives
        // no request.
        assertEquals(receipt.getString(R.string.input_submit_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/ebill/receipt/signature").isEmpty());
    }

    @Test
    public void anotherClassIsPickedInTheCalendarAndABillTheBackendRefusesCloses() throws Exception {
        member();
        answer(PRE, "{\"code\":0,\"data\":{\"outTradeNo\":\"EB1\",\"saleLevel\":\"1\",\"courseInfo\":{\"coursescenceActid\":501,\"coursescenceTitle\":\"Talent course\"},"
                + "\"payerInfo\":{\"payerName\":\"Lin\",\"payerMobilephone\":\"13800001234\",\"payerMmk\":\"MMK-1\"},\"szInfo\":{},\"qzInfo\":{},"
                + "\"walletInfo\":{\"maxWithdrawalAmount\":300}}}");
        EbillAddActivity bill = Robolectric.buildActivity(EbillAddActivity.class).setup().get();
        settle();
        bill.findViewById(R.id.course_select_rl).performClick();
        // The negative button of the keep-class question starts the calendar for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(bill).getNextStartedActivityForResult().intent;
        assertEquals(CalendarCouseActivity.class.getName(), pick.getComponent().getClassName());
        // The from extra tells the calendar it was opened by the bill screen.
        assertEquals("ebill", pick.getStringExtra("from"));
        net.syrivik.mima96.domain.Course other = new net.syrivik.mima96.domain.Course();
        other.setId(777);
        other.setTitle("Review course");
        // A Course built in code is returned under request code 3, and the title row then shows
        // its title.
        shadowOf(bill).receiveResult(pick, 3, new Intent().putExtra("activity", other));
        assertEquals("Review course", ((TextView) bill.findViewById(R.id.course_title_tv)).getText().toString());

        // A non-zero code in the pre-order reply makes a new bill screen show the reply's message
        // as a toast and finish itself.
        answer(PRE, "{\"code\":1,\"message\":\"No bill may be raised now\"}");
        EbillAddActivity refused = Robolectric.buildActivity(EbillAddActivity.class).setup().get();
        settle();
        assertEquals("No bill may be raised now", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theInvoiceFormShowsTheTaxNumberForACompanyAndTheBankFieldsForASpecialInvoiceEachSayingWhatGoesInIt() throws Exception {
        // Only the id and the payment amount are set on the order, and that is enough to open the
        // apply screen.
        EbillOrder order = new EbillOrder();
        order.setId(7);
        order.setPaymentAmount(new BigDecimal("300"));
        V9EbillInvoiceApplyActivity apply = Robolectric.buildActivity(V9EbillInvoiceApplyActivity.class,
                new Intent().putExtra("ebill", order)).setup().get();
        // The bank account field is hidden before any buyer or invoice type is chosen.
        assertFalse(apply.findViewById(R.id.vatBankAccount_et).isShown());
        // Choosing a personal buyer hides the tax number field.
        assertTrue(tap(apply.findViewById(R.id.taitou_person_rb)));
        assertFalse(apply.findViewById(R.id.invoiceTaxNo_et).isShown());
        // After invoice type 1 is chosen, taps on the tax number and the telephone field land on
        // them.
        assertTrue(tap(apply.findViewById(R.id.invoice_type1_rb)));
        assertTrue(tap(apply.findViewById(R.id.invoiceTaxNo_et)));
        assertTrue(tap(apply.findViewById(R.id.vatTelephone_et)));
        // fields and words are parallel arrays: the hint of fields[i] must equal words[i], so a
        // new field needs an entry at the same index in both.
        int[] fields = {R.id.invoice_title_et, R.id.invoiceTaxNo_et, R.id.vatBankAccount_et, R.id.vatBankName_et,
                R.id.vatCompanyAddress_et, R.id.vatTelephone_et, R.id.email_et};
        String[] words = {"Invoice title", "Company tax number", "Bank account", "Bank", "Company address", "Contact phone", "E-mail"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(words[i], String.valueOf(((TextView) apply.findViewById(fields[i])).getHint()));
        }
    }

    @Test
    public void anInvoiceWithNoPdfYetShowsNoPdfViewOrItsButtons() throws Exception {
        // Status 0, type 2 and a personal buyer, with no PDF url set: the viewer and the download
        // button stay hidden.
        EbillInvoice invoice = new EbillInvoice();
        invoice.setStatus("0");
        invoice.setInvoiceType("2");
        invoice.setEnterprise(false);
        V9EbillInvoiceDetailActivity detail = Robolectric.buildActivity(V9EbillInvoiceDetailActivity.class,
                new Intent().putExtra("invoice", invoice)).setup().get();
        assertFalse(detail.findViewById(R.id.pdf_web_view).isShown());
        assertFalse(detail.findViewById(R.id.download_btn).isShown());
    }

    @Test
    public void aPlainPersonalInvoiceShowsNoTaxNumberOrVatBankRowsAndAVatInvoiceShowsThem() throws Exception {
        EbillInvoice invoice = new EbillInvoice();
        invoice.setStatus("0");
        invoice.setInvoiceType("2");
        invoice.setEnterprise(false);
        V9EbillInvoiceDetailActivity detail = Robolectric.buildActivity(V9EbillInvoiceDetailActivity.class,
                new Intent().putExtra("invoice", invoice)).setup().get();
        // A type 2 invoice for a person hides both the tax number row and the bank name row.
        assertFalse(detail.findViewById(R.id.invoiceTaxNo_tv).isShown());
        assertFalse(detail.findViewById(R.id.vatBankName_tv).isShown());

        // The same invoice object is changed to type 1 with an enterprise buyer, and a new detail
        // screen is built from it.
        invoice.setInvoiceType("1");
        invoice.setEnterprise(true);
        invoice.setInvoiceTaxNo("91310000X");
        invoice.setVatBankName("Bank of Sample");
        detail = Robolectric.buildActivity(V9EbillInvoiceDetailActivity.class, new Intent().putExtra("invoice", invoice)).setup().get();
        // The whole decor text is searched, so the check does not depend on which view shows each
        // value.
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("91310000X"));
        assertTrue(shown, shown.contains("Bank of Sample"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anInvoiceIsEmailedToItsAddressAsWritten() throws Exception {
        EbillInvoice invoice = new EbillInvoice();
        invoice.setStatus("1");
        invoice.setInvoiceType("2");
        invoice.setEnterprise(false);
        // Status 1 with a PDF url, and an e-mail address that contains a plus sign.
        invoice.setInvoicePdf("https://api.invoice-service.example/files/E100.pdf");
        invoice.setEbillNo("E100");
        invoice.setEmail("lin+bills@example.com");
        V9EbillInvoiceDetailActivity detail = Robolectric.buildActivity(V9EbillInvoiceDetailActivity.class,
                new Intent().putExtra("invoice", invoice)).setup().get();
        assertTrue(tap(detail.emailButton));
        settle();
        // The toEmail query parameter of the first send request must match the stored address,
        // plus sign included.
        assertEquals("lin+bills@example.com", sent("invoice/sendEmail").get(0).queryParams().get("toEmail"));
    }

    /** The payer search of a course bill says what it searches by. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void thePayerSearchSaysWhatItSearchesBy() throws Exception {
        EbillUserListActivity users = Robolectric.buildActivity(EbillUserListActivity.class).setup().get();
        settle();
        // searchInput is read as a field of the user list screen; its hint names the two search
        // keys.
        assertEquals("Search by name or phone", String.valueOf(users.searchInput.getHint()));
    }
}
