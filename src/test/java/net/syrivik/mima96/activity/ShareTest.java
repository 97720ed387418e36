/*
 * Robolectric tests of the share dialog and the poster share screens. Each test signs in member
 * 42, either through fetchUserInfo on a main activity or through member, and answers the poster
 * layout address before building the screen. The poster tests run with native graphics so that
 * drawn pixels can be read back. The poster test stores a red PNG where the report image is loaded
 * from, captures the poster view and reads the pixel at the report's middle, then opens the screen
 * a second time to reach the close row. The last two tests grant the image permission before
 * saving or sharing.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import app.enums.ModuleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import cn.sharesdk.wechat.friends.Wechat;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * G9: the share sheet; a birthday question has no poster, and sharing to WeChat when WeChat is not
 * installed says so, the share is reported cancelled and the sheet closes. The poster page captures the
 * report image placed in its poster area, and its share rows below the poster can be reached. An overseas
 * invite poster without a Line code still opens the share screen.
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
        // An ask-birthday share has no poster, so its poster entry is INVISIBLE rather than GONE
        // and still holds its place in the row.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.share_haibao).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_liunian).getVisibility()); // the yearly-luck poster is for yearly-luck shares
        share.findViewById(R.id.share_wx).performClick();
        settle();
        // With WeChat absent on the test device, the click toasts WeChat's name followed by the
        // not-installed text, then a cancelled toast, and the sheet finishes.
        assertTrue(ShadowToast.showedToast(Wechat.NAME + share.getString(R.string.app_not_install)));
        assertEquals(share.getString(R.string.share_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePosterCapturesTheReportAndTheShareRowsCanBeReached() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        ByteArrayOutputStream red = new ByteArrayOutputStream();
        // A 60 by 60 image filled with red, so any of its pixels reads Color.RED.
        Bitmap report = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        report.eraseColor(Color.RED);
        report.compress(Bitmap.CompressFormat.PNG, 100, red);
        new File(data, "oss.app.example").mkdirs();
        // The red PNG is written under data at thumb_path's host and path with .json added; this
        // is the image the assertion below finds drawn in the poster.
        Files.write(new File(data, "oss.app.example/report.png.json").toPath(), red.toByteArray());
        // The layout puts a 600 by 600 thumbnail at 100,100 and the QR code at 600,850.
        answer("api.brand.example/apiv3/app/a2i/sc/type/get", "{\"code\":0,\"data\":{\"shareType\":{\"thumb_width\":600,\"thumb_height\":600,"
                + "\"thumb_path\":\"https://oss.app.example/report.png\",\"template_path\":\"https://oss.app.example/none.png\",\"thumb_x\":100,\"thumb_y\":100,"
                + "\"qrcode_x\":600,\"qrcode_y\":850,\"qrcode_width\":150,\"qrcode_content\":\"https://wx.app.example/r/42\",\"text1\":\"Lin\",\"text2\":\"Scan me\"}}}");
        ShareCommonActivity share = Robolectric.buildActivity(ShareCommonActivity.class, new Intent().putExtra("type", "activity")
                .putExtra("record_id", "501")).setup().get();
        settle();
        View poster = share.findViewById(R.id.rl);
        View reportImage = share.findViewById(R.id.report);
        int[] at = new int[2];
        int[] in = new int[2];
        poster.getLocationInWindow(at);
        reportImage.getLocationInWindow(in);
        Bitmap shot = share.captureView(poster);
        // Both locations are in window coordinates, so their difference places the report inside
        // the captured poster: a poster at 0,120 and a 60-pixel report at 40,220 give pixel
        // 70,130.
        assertEquals(Color.RED, shot.getPixel(in[0] - at[0] + reportImage.getWidth() / 2, in[1] - at[1] + reportImage.getHeight() / 2));

        assertTrue(tap(share.findViewById(R.id.share_wc_link)));
        // Choosing the WeChat link row finishes the screen, so a second instance is built to reach
        // the close row.
        assertTrue(share.isFinishing());

        ShareCommonActivity again = Robolectric.buildActivity(ShareCommonActivity.class, new Intent().putExtra("type", "activity")
                .putExtra("record_id", "501")).setup().get();
        settle();
        // The close row's label sits in the delete view's parent, whose text reads Close.
        assertEquals("Close", texts((View) again.findViewById(R.id.delete).getParent()).trim());
        assertTrue(tap(again.findViewById(R.id.delete)));
        assertTrue(again.isFinishing());
    }

    /** A long press on the poster puts it into the gallery once. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressSavesThePosterOnce() throws Exception {
        member("{\"id\":42}");
        answer("api.brand.example/apiv3/app/a2i/sc/type/get", "{\"code\":0,\"data\":{\"shareType\":{\"thumb_width\":600,\"thumb_height\":600,"
                + "\"thumb_path\":\"https://oss.app.example/none.png\",\"template_path\":\"https://oss.app.example/none.png\",\"thumb_x\":100,\"thumb_y\":100,"
                + "\"qrcode_x\":600,\"qrcode_y\":850,\"qrcode_width\":150,\"qrcode_content\":\"https://wx.app.example/r/42\",\"text1\":\"Lin\",\"text2\":\"Scan me\"}}}");
        ShareCommonActivity share = Robolectric.buildActivity(ShareCommonActivity.class, new Intent().putExtra("type", "activity")
                .putExtra("record_id", "501")).setup().get();
        settle();
        // The image permission is granted after setup and before the long press, so the save can
        // write to the gallery.
        shadowOf(share.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        share.findViewById(R.id.rl).performLongClick();
        settle();
        // Only inserts into the external images collection are counted; exactly one means the
        // poster was saved once and the save was not repeated.
        assertEquals(1, shadowOf(share.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())).count());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOverseasInviteWithoutALineCodeStillOpensTheShareSheet() throws Exception {
        member("{\"id\":42}");
        // This property marks the device as on an overseas network, the case this test is about.
        CrashApplication.getInstance().setProperty("isOverseaIp", "true");
        // This local data string hides the inherited data folder within this method; it has no
        // code field and only carries the poster layout, passed in as the data extra.
        String data = "{\"data\":{\"shareType\":{\"thumb_width\":600,\"thumb_height\":600,\"thumb_path\":\"https://oss.app.example/none.png\","
                + "\"template_path\":\"https://oss.app.example/none.png\",\"thumb_x\":100,\"thumb_y\":100,\"qrcode_x\":600,\"qrcode_y\":850,"
                + "\"qrcode_width\":150,\"qrcode_content\":\"https://wx.app.example/r/42\",\"text1\":\"Lin\",\"text2\":\"Scan me\"}}}";
        ShareChangeActivity share = Robolectric.buildActivity(ShareChangeActivity.class, new Intent().putExtra("type", "invite")
                .putExtra("data", data)).setup().get();
        settle();
        shadowOf(share.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        assertTrue(tap(share.findViewById(R.id.share_ll)));
        Intent sheet = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareCommonImgActivity.class.getName(), sheet.getComponent().getClassName());
        // No Line code was made, so the sheet gets no filePath_line extra, yet it still opens.
        assertNull(sheet.getStringExtra("filePath_line"));
    }
}
