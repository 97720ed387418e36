/*
 * Checks the holographic report form for members with and without a paid membership, and checks
 * that two older screens label their fields. fill builds the form, types a name, a phone number
 * and an ID number, and submits. The VIP flag set with CountReportTest.member before the call
 * decides the outcome: the form asks the backend, offers the membership dialog, or stops at phone
 * validation. The report request is only recorded after settle.
 */
package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

/**
 * C9: the holographic report. A paid member's phone number and ID card ask the backend for the
 * report page; anyone else is offered the membership; a malformed number asks nothing.
 */
public class CpQuanxiTest extends JobTest {

    /**
     * Runs after every test, so a report request the form left queued finishes before the next
     * test sets up.
     */
    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    /**
     * Builds a new activity on each call and clicks submit at once, so the member must be set
     * before calling. The caller gets the form back to inspect its dialog, toast or started
     * intent.
     */
    static V9CpQuanxiActivity fill(String mobile) {
        V9CpQuanxiActivity form = Robolectric.buildActivity(V9CpQuanxiActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.name_edit)).setText("Lin");
        ((EditText) form.findViewById(R.id.mobilephone_edit)).setText(mobile);
        ((EditText) form.findViewById(R.id.idcard_edit)).setText("110101199003150011");
        form.findViewById(R.id.submit_btn).performClick();
        return form;
    }

    @Test
    public void aPaidMembersDetailsOpenTheHolographicReportTheBackendMakes() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":true}");
        answer("api.app.example/apiv3/app/a2i/cp/quanxi/report", "{\"code\":0,\"data\":{\"success\":true,\"url\":\"https://h5.example/qx/42\"}}");
        V9CpQuanxiActivity form = fill("13800138000");
        // The hints are checked after the submit click and before settle, so typing and submitting
        // leave the labels in place.
        assertEquals("Name", String.valueOf(form.nameEdit.getHint()));
        assertEquals("Phone", String.valueOf(form.mobileEdit.getHint()));
        assertEquals("ID number", String.valueOf(form.idCardEdit.getHint()));
        // The report request runs only after settle. Its query carries uid from the member id,
        // plus the phone and ID number exactly as typed.
        settle();
        Map<String, String> asked = sent("/a2i/cp/quanxi/report").get(0).queryParams();
        assertEquals("42", asked.get("uid"));
        assertEquals("13800138000", asked.get("mobilephone"));
        assertEquals("110101199003150011", asked.get("idcard"));
        Intent report = shadowOf(form).getNextStartedActivity();
        assertEquals(V9TravelWebViewActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("https://h5.example/qx/42", report.getStringExtra("url"));
    }

    @Test
    public void othersAreOfferedTheMembershipAndAShortNumberAsksNothing() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        V9CpQuanxiActivity form = fill("13800138000");
        // A non-VIP submit opens buyDialog, and the dialog's commit button must start the
        // membership purchase screen.
        form.buyDialog.findViewById(R.id.btn_commit).performClick();
        assertEquals(V9BuyVipActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // The same test switches the member to VIP and submits a seven-digit number. Phone
        // validation shows its toast, and no report request is recorded even after settle.
        CountReportTest.member("{\"id\":42,\"isVip\":true}");
        fill("1380013");
        settle();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/a2i/cp/quanxi/report").isEmpty());
    }

    /** The legacy holographic form and the contact's phone/ID dialog say what goes in each field. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLegacyFormAndTheContactDialogNameTheirFields() throws Exception {
        // The legacy form from the parent activity package is read through findViewById. The
        // contact dialog below exposes its edit fields directly.
        net.syrivik.mima96.activity.CpQuanxiActivity form = Robolectric.buildActivity(net.syrivik.mima96.activity.CpQuanxiActivity.class).setup().get();
        settle();
        assertEquals("Name", String.valueOf(((EditText) form.findViewById(R.id.name_edit)).getHint()));
        assertEquals("Phone", String.valueOf(((EditText) form.findViewById(R.id.mobilephone_edit)).getHint()));
        assertEquals("ID number", String.valueOf(((EditText) form.findViewById(R.id.idcard_edit)).getHint()));
        // The contact dialog is started with a uuid extra. Only its phone and ID number hints are
        // checked, because it has no name field here.
        net.syrivik.mima96.activity.AddressbookQuanxiDialogActivity contact = Robolectric.buildActivity(
                net.syrivik.mima96.activity.AddressbookQuanxiDialogActivity.class, new Intent().putExtra("uuid", "u1")).setup().get();
        settle();
        assertEquals("Phone", String.valueOf(contact.mobilePhoneEdit.getHint()));
        assertEquals("ID number", String.valueOf(contact.idCardEdit.getHint()));
    }
}
