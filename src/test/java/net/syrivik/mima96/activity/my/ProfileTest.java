package net.syrivik.mima96.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

    static final String APP = "api.app.example/apiv3/app/";

    @Before
    public void loggedIn() throws Exception {
        Member member = new Member();
        member.setId(42);
        CrashApplication.getInstance().setCurrentUser(member);
        answer(APP + "uc/member/info/v9/get/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\","
                + "\"nickname\":\"Lin\",\"email\":\"\",\"companyname\":\"\",\"position\":\"\",\"gender\":\"M\",\"isCertification\":false,\"isMobileValidation\":true,\"isWxBind\":false}}}");
    }

    @Test
    public void aChangedNicknameIsSavedAndTheScreenClosesAfterTheReload() throws Exception {
        answer(APP + "a2i/uc/member/op/updateUserInfo", "{\"code\":0}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        EditText nickname = edit.findViewById(R.id.nickname_tv);
        assertEquals("Lin", nickname.getText().toString());

        nickname.setText("Lin Wu ");
        edit.findViewById(R.id.menu_btn).performClick();
        settle();

        JSONObject sentMember = new JSONObject(sent("op/updateUserInfo").get(0).body);
        assertEquals(42, sentMember.getInt("id"));
        assertEquals("Lin Wu", sentMember.getString("nickname"));
        assertEquals(edit.getString(R.string.info_updated_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, sent("info/v9/get/42").size());
        assertTrue(edit.isFinishing());
        assertEquals(1, shadowOf(edit).getResultCode());
    }

    @Test
    public void aRefusedSaveSaysSoAndKeepsTheScreenOpen() throws Exception {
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
        answer(APP + "utils/provincen/0", "{\"code\":0,\"data\":[{\"code\":\"11\",\"name\":\"Beijing\"}]}");
        answer(APP + "uc/user/city/overseaCities", "{\"code\":0,\"data\":{\"cityList\":[{\"id\":7,\"grade\":2,\"pid1\":3,\"pid2\":1,\"title\":\"Paris\"}]}}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        assertTrue(tap(edit.findViewById(R.id.relativeLayout12)));
        settle();
        android.view.View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(sheet), texts(sheet).contains("Beijing"));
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
    public void anOverseasCityPickIsSaved() throws Exception {
        answer(APP + "uc/user/city/overseaCities", "{\"code\":0,\"data\":{\"cityList\":[{\"id\":7,\"grade\":2,\"pid1\":3,\"pid2\":1,\"title\":\"Paris\"}]}}");
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        assertEquals("WeChat", texts(edit.findViewById(R.id.relativeLayout10)).trim());
        assertEquals("City", texts(edit.findViewById(R.id.relativeLayout12)).trim());
        assertTrue(tap(edit.findViewById(R.id.relativeLayout12)));
        assertEquals("Domestic", texts(ShadowDialog.getLatestDialog().findViewById(R.id.cp_tf_ll)).trim());
        assertEquals("Overseas", texts(ShadowDialog.getLatestDialog().findViewById(R.id.cp_qx_ll)).trim());
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_qx_ll).performClick();
        settle();

        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.haiwai_recycler_view);
        RecyclerView.ViewHolder row = cities.getAdapter().createViewHolder(cities, 0);
        cities.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        settle();

        assertEquals("Paris", ((TextView) edit.findViewById(R.id.city_tv)).getText().toString());
        assertTrue(sent("city/saveCity").get(0).body.contains("cityId=7"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsCroppedInUCropAndUploaded() throws Exception {
        answer(APP + "a2i/uc/member/op/uploadPhoto", "{\"code\":0}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        V10MyInfoEditActivity edit = Robolectric.buildActivity(V10MyInfoEditActivity.class).setup().get();
        settle();
        edit.findViewById(R.id.relativeLayout1).performClick();
        Intent toSelect = shadowOf(edit).getNextStartedActivity();
        SelectCameraActivity select = Robolectric.buildActivity(SelectCameraActivity.class, toSelect).setup().get();
        select.findViewById(R.id.photo).performClick();
        File photo = new File(select.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent toCrop = shadowOf(select).getNextStartedActivity();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // uCrop loads and crops in AsyncTasks: run them in turn
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop).setup().get();
        settle();
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        settle();
        shadowOf(select).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(edit).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        settle();

        File cropped = new File(UCrop.getOutput(shadowOf(crop).getResultIntent()).getPath());
        assertTrue(cropped.length() > 0);
        assertTrue(sent("op/uploadPhoto").get(0).body.contains("filename=\"" + cropped.getName() + "\""));
    }
}
