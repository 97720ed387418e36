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
 * an overseas city picked in the city sheet is saved; a picked photo goes through uCrop's crop
 * screen and the cropped file is uploaded.
    }
}
