package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.enums.ModuleType;

import cn.sharesdk.wechat.friends.Wechat;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * G9: the share sheet; a birthday question has no poster, and sharing to WeChat when WeChat is not
 * installed says so, the share is reported cancelled and the sheet closes.
 */
public class ShareTest extends JobTest {

    @Test
    public void sharingToWeChatWithoutWeChatSaysItIsNotInstalled() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":"
                + "{\"id\":42,\"nickname\":\"Lin\",\"birthday\":\"1990-03-15\"}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        Intent intent = new Intent().putExtra("share_url", "https://wx.app.example/inquire/birthday/42/7")
                .putExtra("share_title", "Lin asks your birthday").putExtra("share_body", "When were you born?")
                .putExtra("share_img", "https://oss.app.example/img/ic_launcher136.png").putExtra("record_id", "")
                .putExtra("record_id2", -1).putExtra("show_content", "When were you born?")
                .putExtra("type", ModuleType.ASKBIRTHDAY.getCode());
        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, intent).setup().get();
        assertEquals(View.INVISIBLE, share.findViewById(R.id.share_haibao).getVisibility());
        share.findViewById(R.id.share_wx).performClick();
        settle();
        assertTrue(ShadowToast.showedToast(Wechat.NAME + share.getString(R.string.app_not_install)));
        assertEquals(share.getString(R.string.share_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
