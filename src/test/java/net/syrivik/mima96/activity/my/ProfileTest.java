/*
 * Drives the profile edit screen, plus the dialogs, sheets and pickers it opens, under
 * Robolectric. Each test answers the screen's requests with canned JSON, then checks the recorded
 * requests, toasts and view contents. Before each test, member 42 becomes the current user and the
 * profile request gets a reply, so the form fills itself from that reply during setup and settle.
 * Tests needing other profile data answer the same path again. Saves go through the menu button,
 * and the city picker is read as the latest dialog. Photos travel from the select screen, either
 * through uCrop's crop activity or straight back as a file path, before the upload body is
 * checked.
 */
package net.syrivik.mima96.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MyInfoEditNewActivity;
import net.syrivik.mima96.activity.SelectCameraActivity;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing my profile (A10): the server's profile fills the form, a changed nickname is sent on
 * save and the screen closes once the profile is reloaded; a refused save keeps the screen open;
 * an overseas city picked in the city sheet is saved; a picked photo goes through uCrop's crop
 * screen and the cropped file is uploaded.
 */
public class ProfileTest extends JobTest {

    /**
     * Common prefix of the paths answered here. The checks on sent requests match shorter
     * fragments of the same paths.
     */
    static final String APP = "api.app.example/apiv3/app/";

    /**
     * Runs before each test. The screen reads the current user's id when it asks for the profile,
     * so the id set here must match the "42" ending the answered path.
     */
    @Before
    public void loggedIn() throws Exception {
        Member member = new Member();
        member.setId(42);
        CrashApplication.getInstance().setCurrentUser(member);
        // A minimal unverified profile. Its nickname is what the first test expects the form to
        // show after settle.
        answer(APP + "uc/member/info/v9/get/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\","
                + "\"nickname\":\"Lin\",\"email\":\"\",\"companyname\":\"\",\"position\":\"\",\"gender\":\"M\",\"isCertification\":false,\"isMobileValidation\":true,\"isWxBind\":false}}}");
    }

    @Test
    public void aChangedNicknameIsSavedAndTheScreenClosesAfterTheReload() throws Exception {
        // Code 0 is the reply the screen treats as a successful save;
        // aRefusedSaveSaysSoAndKeepsTheScreenOpen answers code 1 instead.
        answer(APP + "a2i/uc/member/op/updateUserInfo", "{\"code\":0}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        EditText nickname = edit.findViewById(R.id.nickname_tv);
        assertEquals("Lin", nickname.getText().toString());

        nickname.setText("Lin Wu ");
        edit.findViewById(R.id.menu_btn).performClick();
        settle();

        // This request carries the member as a JSON body. Other requests in this file are checked
        // through form() or by a substring of the body.
        JSONObject sentMember = new JSONObject(sent("op/updateUserInfo").get(0).body);
        assertEquals(42, sentMember.getInt("id"));
        assertEquals("Lin Wu", sentMember.getString("nickname"));
        assertEquals(edit.getString(R.string.info_updated_success), ShadowToast.getTextOfLatestToast());
        // Two profile loads: one at setup and one after the save. The screen only finishes once
        // that reload is done.
        assertEquals(2, sent("info/v9/get/42").size());
        assertTrue(edit.isFinishing());
        // The screen hands result code 1 back to whatever started it.
        assertEquals(1, shadowOf(edit).getResultCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCertifiedMembersNameAndIdCardStandOnScreenInTheirRow() throws Exception {
        // A certified profile with a real name and ID card. The row showing them must then lose
        // its arrow.
        answer(APP + "uc/member/info/v9/get/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\",\"nickname\":\"Lin\","
                + "\"isCertification\":true,\"name\":\"Lin Wu\",\"idcard\":\"110101199003151234\"}}}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        assertFalse(edit.findViewById(R.id.goto2).isShown()); // the row's arrow goes for a certified member
        // For each value, the left edge and the left edge plus width must both lie inside the root
        // view's width. This fails if the text is pushed past either side of the screen.
        for (int id : new int[] {R.id.idcard_tv, R.id.name_tv2}) {
            View value = edit.findViewById(id);
            int[] at = new int[2];
            value.getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + value.getWidth() <= value.getRootView().getWidth());
        }
    }

    @Test
    public void theIdCardDialogSaysWhatGoesInItsFields() throws Exception {
        V9MyBindIdcardDialogActivity dialog = Robolectric.buildActivity(V9MyBindIdcardDialogActivity.class).setup().get();
        // Both hints come from string resources, so the check holds whatever the resource text is.
        assertEquals(dialog.getString(R.string.member_bind_name_tip), String.valueOf(dialog.nameEdit.getHint()));
        assertEquals(dialog.getString(R.string.member_bind_idcard_tip), String.valueOf(dialog.idcardEdit.getHint()));
        assertFalse(dialog.findViewById(R.id.name_tv).isShown()); // no blank line above the fields
        // The close button's parent holds nothing but that button's text, which texts ends with a
        // line break.
        assertEquals("Close\n", texts((View) dialog.closeButton.getParent()));
    }

    @Test
    public void theRealNameFormGoesToTheCertificationUpdate() throws Exception {
        V10SettingUpgradeDialogActivity form = Robolectric.buildActivity(V10SettingUpgradeDialogActivity.class).setup().get();
        form.nameEdit.setText("Lin Wu");
        form.idcardEdit.setText("110101199003151234");
        // Tapping the layout brings up dialogView. Its sure button is what actually sends the
        // certification.
        form.relativeLayout.performClick();
        form.dialogView.findViewById(R.id.sure).performClick();
        // Waits until one matching call has been recorded before counting and reading it.
        await("/a2i/member/certification/update", 1);
        assertEquals(1, sent("/a2i/member/certification/update").size());
        assertEquals("Lin Wu", sent("/a2i/member/certification/update").get(0).form().get("realName"));
    }

    @Test
    public void aRefusedSaveSaysSoAndKeepsTheScreenOpen() throws Exception {
        // Any reply code other than 0 makes the screen report failure and stay open.
        answer(APP + "a2i/uc/member/op/updateUserInfo", "{\"code\":1}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();

        ((EditText) edit.findViewById(R.id.nickname_tv)).setText("Lin Wu");
        edit.findViewById(R.id.menu_btn).performClick();
        settle();

        assertEquals(edit.getString(R.string.info_updated_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theCitySheetShowsTheListOfTheTabTapped() throws Exception {
        // Answers both lists the city sheet can show: domestic provinces, and overseas cities
        // under a separate path.
        answer(APP + "utils/provincen/0", "{\"code\":0,\"data\":[{\"code\":\"11\",\"name\":\"Beijing\"}]}");
        answer(APP + "uc/user/city/overseaCities", "{\"code\":0,\"data\":{\"cityList\":[{\"id\":7,\"grade\":2,\"pid1\":3,\"pid2\":1,\"title\":\"Paris\"}]}}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        // The city row opens the sheet as a dialog, which the test then reads through
        // ShadowDialog.
        assertTrue(tap(edit.findViewById(R.id.relativeLayout12)));
        settle();
        android.view.View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(sheet), texts(sheet).contains("Beijing"));
        android.view.View beijing = ((androidx.recyclerview.widget.RecyclerView) sheet.findViewById(R.id.province_recycler_view)).getChildAt(0);
        assertFalse(beijing.findViewById(R.id.alpha).isShown()); // a row holds the name only
        assertTrue(tap(sheet.findViewById(R.id.cp_qx_ll)));
        settle();
        String shown = texts(sheet);
        assertTrue(shown, shown.contains("Paris"));
        assertFalse(shown, shown.contains("Beijing"));
        assertTrue(tap(sheet.findViewById(R.id.cp_tf_ll)));
        assertFalse(texts(sheet).contains("Paris"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theProvinceCrumbAsksForTheProvincesAgain() throws Exception {
        answer(APP + "utils/provincen/0", "{\"code\":0,\"data\":[{\"code\":\"11\",\"name\":\"Beijing\"}]}");
        // The city list is asked for under the picked province's code, "11", taken from the
        // province reply.
        answer(APP + "utils/city/11", "{\"code\":0,\"data\":[{\"code\":\"1101\",\"name\":\"Dongcheng\"}]}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        assertTrue(tap(edit.findViewById(R.id.relativeLayout12)));
        settle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Tapping the first province row asks for its cities and shows them in place of the
        // provinces.
        assertTrue(tap(((RecyclerView) sheet.findViewById(R.id.province_recycler_view)).getChildAt(0)));
        settle();
        assertTrue(texts(sheet), texts(sheet).contains("Dongcheng"));
        // The province crumb asks the server again instead of reusing the earlier list, which is
        // why two province requests are counted.
        assertTrue(tap(sheet.findViewById(R.id.province_tv)));
        settle();
        assertEquals(2, sent("utils/provincen/0").size());
        String shown = texts(sheet);
        assertTrue(shown, shown.contains("Beijing"));
        assertFalse(shown, shown.contains("Dongcheng"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anOverseasCityPickIsSaved() throws Exception {
        answer(APP + "uc/user/city/overseaCities", "{\"code\":0,\"data\":{\"cityList\":[{\"id\":7,\"grade\":2,\"pid1\":3,\"pid2\":1,\"title\":\"Paris\"}]}}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        assertTrue(texts(edit.findViewById(R.id.relativeLayout10)).startsWith("WeChat\n"));
        assertTrue(texts(edit.findViewById(R.id.relativeLayout12)).startsWith("City\n"));
        assertTrue(tap(edit.findViewById(R.id.relativeLayout12)));
        assertEquals("Domestic", texts(ShadowDialog.getLatestDialog().findViewById(R.id.cp_tf_ll)).trim());
        assertEquals("Overseas", texts(ShadowDialog.getLatestDialog().findViewById(R.id.cp_qx_ll)).trim());
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_qx_ll).performClick();
        settle();

        // The test creates and binds a holder for position 0 itself and clicks its item view. That
        // runs the adapter's own click binding without depending on how the dialog laid out its
        // rows.
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.haiwai_recycler_view);
        RecyclerView.ViewHolder row = cities.getAdapter().createViewHolder(cities, 0);
        cities.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        settle();

        assertEquals("Paris", ((TextView) edit.findViewById(R.id.city_tv)).getText().toString());
        // The city save is form-encoded. It carries the overseas reply's id 7 as cityId.
        assertTrue(sent("city/saveCity").get(0).body.contains("cityId=7"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eachValueShowsInTheRowTappedForItBesideItsLabel() throws Exception {
        answer(APP + "uc/member/info/v9/get/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\",\"nickname\":\"Lin\","
                + "\"mobilephone\":\"13800000000\",\"birthday\":\"1990-05-06\",\"city\":\"Paris\",\"industry\":\"Design\","
                + "\"gender\":\"M\",\"isCertification\":false,\"isMobileValidation\":true,\"isWxBind\":false}}}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();

        // Each row's text reads its label, a line break, then the value loaded from the profile
        // reply.
        assertEquals("Phone\n13800000000", texts(edit.findViewById(R.id.relativeLayout9)).trim());
        assertEquals("Birthday\n1990-05-06", texts(edit.findViewById(R.id.relativeLayout8)).trim());
        assertEquals("City\nParis", texts(edit.findViewById(R.id.relativeLayout12)).trim());
        assertEquals("Edit industry\nDesign", texts(edit.findViewById(R.id.relativeLayout13)).trim());
        assertEquals("ID card\nID number", texts(edit.findViewById(R.id.relativeLayout4)).trim());
        assertEquals("WeChat\nNot bound", texts(edit.findViewById(R.id.relativeLayout10)).trim());
        assertEquals("Gender\nFemale\nMale", texts(edit.findViewById(R.id.relativeLayout11)).trim());
        // The photo and the nickname field must each sit centred on the row that is tapped to
        // change them.
        assertTrue(inside(edit.findViewById(R.id.relativeLayout1), edit.findViewById(R.id.myPhotoID)));
        assertTrue(inside(edit.findViewById(R.id.relativeLayout2), edit.findViewById(R.id.nickname_tv)));
        assertTrue(tap(edit.findViewById(R.id.relativeLayout8)));
        // The birthday picker is built from the intent the birthday row recorded, as a real launch
        // would do.
        Activity picker = Robolectric.buildActivity(net.syrivik.mima96.activity.V9BirthdayDialogActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        assertFalse(picker.findViewById(R.id.list).isShown()); // the birthday picker lists no reports
        assertFalse(picker.findViewById(R.id.cp_count_desc4).isShown());
        // The cancel button's parent holds only its label. Tapping it finishes the picker.
        assertEquals("Cancel\n", texts((View) picker.findViewById(R.id.back_btn).getParent())); // the bar that closes the picker without a date
        assertTrue(tap(picker.findViewById(R.id.back_btn)));
        assertTrue(picker.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theEmailNicknameCompanyAndPositionFieldsSayWhatGoesInThem() throws Exception {
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();

        assertEquals("Enter your e-mail", String.valueOf(((EditText) edit.findViewById(R.id.email_tv)).getHint()));
        assertEquals("Enter your nickname", String.valueOf(((EditText) edit.findViewById(R.id.nickname_tv)).getHint()));
        assertEquals("Enter your company", String.valueOf(((EditText) edit.findViewById(R.id.componey_tv)).getHint()));
        assertEquals("Enter your position", String.valueOf(((EditText) edit.findViewById(R.id.potion_tv)).getHint()));
        assertEquals("Save\n", texts((View) edit.findViewById(R.id.menu_btn).getParent())); // the bare button that saves them
    }

    /** Whether value's centre lies on row as the screen shows them. */
    private static boolean inside(View row, View value) {
        int[] r = new int[2];
        int[] v = new int[2];
        row.getLocationInWindow(r);
        value.getLocationInWindow(v);
        // The value's centre in window coordinates. For example, a value at x 100 and 50 wide
        // gives x = 100 + 25 = 125.
        int x = v[0] + value.getWidth() / 2;
        int y = v[1] + value.getHeight() / 2;
        // A hidden or zero-sized value fails even if its centre falls inside the row. The row's
        // right and bottom edges are exclusive.
        return value.isShown() && value.getWidth() > 0 && value.getHeight() > 0
                && x >= r[0] && x < r[0] + row.getWidth() && y >= r[1] && y < r[1] + row.getHeight();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsCroppedInUCropAndUploaded() throws Exception {
        answer(APP + "a2i/uc/member/op/uploadPhoto", "{\"code\":0}");
        // Camera permission is granted up front, so the photo flow goes straight to the picker
        // without stopping to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        edit.findViewById(R.id.relativeLayout1).performClick();
        Intent toSelect = shadowOf(edit).getNextStartedActivity();
        SelectCameraActivity select = Robolectric.buildActivity(SelectCameraActivity.class, toSelect).setup().get();
        select.findViewById(R.id.photo).performClick();
        File photo = new File(select.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40 by 30 PNG so uCrop has an image it can decode. The native graphics
            // mode makes compress produce actual PNG bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent toCrop = shadowOf(select).getNextStartedActivity();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // uCrop loads and crops in AsyncTasks: run them in turn
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop).setup().get();
        settle();
        // Pressing the crop menu item writes the cropped file and sets the crop activity's result.
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        settle();
        // Results go back in reverse order of launch: crop to select first, then select to edit.
        // Each one uses the intent that started the child it comes from.
        shadowOf(select).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(edit).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        settle();

        // UCrop.getOutput reads the output URI from the crop result. A non-empty file shows the
        // crop really wrote an image.
        File cropped = new File(UCrop.getOutput(shadowOf(crop).getResultIntent()).getPath());
        assertTrue(cropped.length() > 0);
        // The multipart upload names the cropped file, not the original picked one.
        assertTrue(sent("op/uploadPhoto").get(0).body.contains("filename=\"" + cropped.getName() + "\""));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPickedPhotoThatUploadsSaysTheNewPhotoIsSaved() throws Exception {
        answer(APP + "a2i/uc/member/op/uploadPhoto", "{\"code\":0}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        assertTrue(tap(edit.findViewById(R.id.relativeLayout1)));
        Intent toSelect = shadowOf(edit).getNextStartedActivity();
        File photo = new File(edit.getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This skips the select and crop screens. The result code is the start intent's "flag"
        // extra (0 if it has none), and the data carries a file path under "result".
        shadowOf(edit).receiveResult(toSelect, toSelect.getIntExtra("flag", 0), new Intent().putExtra("result", photo.getPath()));
        settle();
        assertEquals(1, sent("op/uploadPhoto").size());
        // The success toast comes only after the single upload is answered with code 0.
        assertEquals(edit.getString(R.string.mimaku_succeed_replace), ShadowToast.getTextOfLatestToast());
    }

    /** The older profile screen (B3) asks for the camera on a photo tap; once granted the camera gets a shareable content URI. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderProfileScreenHandsTheCameraAContentUriOnceItIsAllowed() throws Exception {
        MyInfoEditNewActivity edit = Robolectric.buildActivity(MyInfoEditNewActivity.class).setup().get();
        settle();
        assertTrue(tap(edit.findViewById(R.id.relativeLayout1)));
        // The older screen asks for the camera with request code 0 instead of opening it straight
        // away.
        assertEquals(0, shadowOf(edit).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission callback is called by hand with a grant, after which the screen starts
        // the camera.
        edit.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI handed to the camera has the content scheme, not file.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }
}
