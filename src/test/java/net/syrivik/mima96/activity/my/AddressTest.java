/*
 * Runs the address list and edit screens under Robolectric and checks the requests they send and
 * what they show. Before each test, member 42 is logged in and the list request gets a one-row
 * reply. Each test opens the list, then drives the edit screen it starts: either from the add
 * button or from a tapped row. The region comes back as a result to the edit screen's picker
 * intent, so the picker screen itself never runs. The tests check the formSave fields, that a
 * saved form closes and the list is asked for again, and that a form without a region shows a
 * toast and sends nothing.
 */
package net.syrivik.mima96.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Shipping addresses (A17): the list from the server, a new address with its region from the
 * picker saved and the list reloaded; a form without a region sends nothing.
 */
public class AddressTest extends JobTest {

    /**
     * Path prefix shared by the list and save replies. The list path ends in the member id, so
     * "list/42" only matches while loggedIn sets id 42.
     */
    static final String ADDRESS = "api.service.example/apiv3/app/uc/userAddress/";

    /**
     * Runs before each test. The list screen reads the current user when it builds its request, so
     * the user must be set before any activity is built. Tests that need a different list row
     * answer the same path again, and that later reply is the one used (see
     * anEditedAddressKeepsItsAreaCodeWhenSaved).
     */
    @Before
    public void loggedIn() throws Exception {
        Member member = new Member();
        member.setId(42);
        CrashApplication.getInstance().setCurrentUser(member);
        answer(ADDRESS + "list/42", "{\"code\":0,\"data\":{\"list\":[{\"id\":5,\"receiverName\":\"Lin\",\"receiverTel\":\"13800138000\","
                + "\"deliveryProvince\":\"Zhejiang\",\"deliveryCity\":\"Hangzhou\",\"deliveryDistrict\":\"Xihu\",\"deliveryAddress\":\"1 Lake Rd\"}]}}");
    }

    /**
     * Clicking add only records the intent the list would start. Building the edit activity from
     * that recorded intent carries over any extras the list put on it, as a real launch would.
     */
    static V9MyAddressEditActivity openNewAddress(V9MyAddressListActivity list) {
        list.addButton.performClick();
        return Robolectric.buildActivity(V9MyAddressEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aNewAddressIsSavedWithThePickedRegionAndTheListReloads() throws Exception {
        // The save reply is set before anything is built, so the save made later in the test gets
        // a code 0 answer.
        answer(ADDRESS + "formSave", "{\"code\":0,\"message\":\"saved\"}");
        V9MyAddressListActivity list = Robolectric.buildActivity(V9MyAddressListActivity.class).setup().get();
        // Lets the list request finish and the rows bind before their text is read.
        settle();
        assertTrue(texts(list.recyclerView).contains("1 Lake Rd"));
        assertEquals("Add address", list.addButton.getText().toString());

        V9MyAddressEditActivity edit = openNewAddress(list);
        edit.nameInput.setText("Wu");
        edit.phoneInput.setText("13900139000");
        edit.regionLayout.performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(V9MyEditProvinceActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(edit).receiveResult(picker, 11, new Intent().putExtra("pName", "Zhejiang")
                .putExtra("cName", "Ningbo").putExtra("districtName", "Haishu"));
        edit.addressInput.setText("2 Port St");
        edit.saveButton.performClick();
        settle();

        Backend.Call save = sent("userAddress/formSave").get(0);
        // A new address goes out with id "0". An address opened from a row sends its own id
        // instead: 5 in the edit test.
        assertEquals("0", save.form().get("id"));
        assertEquals("42", save.form().get("userId"));
        assertEquals("Ningbo", save.form().get("deliveryCity"));
        assertEquals("2 Port St", save.form().get("deliveryAddress"));
        // No area code is typed, so the form sends the "+86" the screen starts with.
        assertEquals("+86", save.form().get("receiverTelCode"));
        assertTrue(edit.isFinishing());
        // Two list requests: one when the list opened, one after the save. The second is the
        // reload.
        assertEquals(2, sent("userAddress/list/42").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theFormSaysWhatGoesInEachFieldAndOneTapMakesANewAddressTheDefault() throws Exception {
        answer(ADDRESS + "formSave", "{\"code\":0,\"message\":\"saved\"}");
        V9MyAddressListActivity list = Robolectric.buildActivity(V9MyAddressListActivity.class).setup().get();
        settle();
        V9MyAddressEditActivity edit = openNewAddress(list);
        assertFalse(edit.progressBar.isShown());
        assertEquals("Name", String.valueOf(edit.nameInput.getHint()));
        assertEquals("Phone", String.valueOf(edit.phoneInput.getHint()));
        assertEquals("+86", edit.areaCodeView.getText().toString()); // the code the form sends
        assertEquals("Please enter the street and number", String.valueOf(edit.addressInput.getHint()));
        assertEquals("Not the default address (tap to make it default)", edit.defaultSwitch.getText().toString());
        // One tap on the switch flips it from not-default to default, and the label changes with
        // it.
        assertTrue(tap(edit.defaultSwitch));
        assertEquals("Default address", edit.defaultSwitch.getText().toString());

        edit.nameInput.setText("Wu");
        edit.phoneInput.setText("13900139000");
        assertTrue(tap(edit.regionView)); // the region stands in the row that picks it
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertNotNull(picker);
        shadowOf(edit).receiveResult(picker, 11, new Intent().putExtra("pName", "Zhejiang")
                .putExtra("cName", "Ningbo").putExtra("districtName", "Haishu"));
        // texts joins the row's label and value with a line break. The picked region shows as
        // province, city and district separated by spaces.
        assertEquals("Edit province\nZhejiang Ningbo Haishu", texts(edit.regionLayout).trim());
        edit.addressInput.setText("2 Port St");
        edit.saveButton.performClick();
        settle();
        // The default flag goes in the form as the string "true", not as a boolean.
        assertEquals("true", sent("userAddress/formSave").get(0).form().get("isDefault"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anEditedAddressKeepsItsAreaCodeWhenSaved() throws Exception {
        // Replaces the list reply from loggedIn with address id 5, which carries its own area
        // code, "+852", and an explicit non-default flag.
        answer(ADDRESS + "list/42", "{\"code\":0,\"data\":{\"list\":[{\"id\":5,\"receiverName\":\"Lin\",\"receiverTel\":\"61234567\","
                + "\"receiverTelCode\":\"+852\",\"isDefault\":false,\"deliveryProvince\":\"Hong Kong\",\"deliveryCity\":\"Kowloon\","
                + "\"deliveryDistrict\":\"Mong Kok\",\"deliveryAddress\":\"1 Nathan Rd\"}]}}");
        answer(ADDRESS + "formSave", "{\"code\":0,\"message\":\"saved\"}");
        V9MyAddressListActivity list = Robolectric.buildActivity(V9MyAddressListActivity.class).setup().get();
        settle();
        assertTrue(tap(list.recyclerView.getChildAt(0)));
        // The tapped row's recorded intent is what tells the edit screen which address to load.
        V9MyAddressEditActivity edit = Robolectric.buildActivity(V9MyAddressEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The loaded area code replaces the "+86" a new form starts with.
        assertEquals("+852", edit.areaCodeView.getText().toString());
        edit.addressInput.setText("2 Nathan Rd");
        edit.saveButton.performClick();
        settle();

        Backend.Call save = sent("userAddress/formSave").get(0);
        assertEquals("5", save.form().get("id"));
        assertEquals("2 Nathan Rd", save.form().get("deliveryAddress"));
        // The area code sent is the one loaded from the address, not the default.
        assertEquals("+852", save.form().get("receiverTelCode"));
    }

    @Test
    public void aFormWithoutARegionSendsNothing() throws Exception {
        // No save reply is set, because this form must never reach the server.
        V9MyAddressListActivity list = Robolectric.buildActivity(V9MyAddressListActivity.class).setup().get();
        settle();
        V9MyAddressEditActivity edit = openNewAddress(list);

        edit.nameInput.setText("Wu");
        edit.phoneInput.setText("13900139000");
        edit.addressInput.setText("2 Port St");
        edit.saveButton.performClick();
        settle();

        assertEquals("Please choose a region", ShadowToast.getTextOfLatestToast());
        // The fragment "formSave" matches any save path, so an empty result means no save of any
        // kind was sent.
        assertTrue(sent("formSave").isEmpty());
        assertFalse(edit.isFinishing());
    }
}
