/*
 * Shows the locked, unpaid version of a two-person report with an intro video, and sends the user
 * on to purchase, save, or a teacher list. onCreate reads the birthdays, names, address-book ids,
 * product id, order id and save flag from the intent extras. It must do this before bindViews,
 * because saveMode decides which pop-up icons exist and whether the commit bar shows.
 * bindClickListeners can only run after bindViews, since it attaches listeners to the views found
 * there. The seven text blocks lead to PayReportActivity, the save dialog posts a new order before
 * paying, and a refresh broadcast replaces this screen with CountReportQinziVipActivity.
 */
package net.syrivik.mima96.activity.report;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.ui.videoview.UniversalMediaController;
import net.syrivik.mima96.ui.videoview.UniversalVideoView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.AppConfig;

public class CountReportQinziActivity extends Activity {

    /**
     * Save bar at the bottom of the page; bindViews shows it only in save mode, and tapping it
     * opens the save dialog through insertClick.
     */
    private RelativeLayout commitLayout;

    private String title;
    private Context context;
    private ImageButton backButton;
    private LinearLayout contentLayout;
    private RelativeLayout jiemaButton;
    /**
     * Filled from the extras "one", "two", "type", "from", "name1" and "name2"; productId is later
     * passed to Integer.parseInt, so it must hold a decimal number whenever a purchase or save is
     * started.
     */
    private String birthday, birthday2, productId,source, personName1, personName2;
    private TextView reportTv1;
    private TextView reportTv2;
    private TextView reportTv3;
    private TextView reportTv4;
    private TextView reportTv5;
    private TextView reportTv6;
    private TextView reportTv7;
    /**
     * False while the pop-up icons are collapsed; toggleClick flips it after starting each expand
     * or collapse animation.
     */
    private boolean popExpanded;
    private boolean vip;
    /**
     * Records the last fullscreen state reported by the video view's onScaleChange callback.
     */
    private boolean fullscreen;
    /**
     * Both are replaced on every dialog() call, so the cancel and save handlers always dismiss the
     * most recently shown dialog.
     */
    private View dialogView;
    private AlertDialog alertDialog;
    /**
     * True when the report can still be saved; onCreate forces it to false whenever an order id is
     * present, and it controls the extra pop-up icon, the commit bar and the back-key prompt.
     */
    private boolean saveMode;
    /**
     * Empty after onCreate when no order exists yet; buyClick sends "from" as "" in that case and
     * "order" otherwise.
     */
    private String orderId;
    private ImageView bannerImage;
    private ImageView backgroundImage;
    private ImageView diffentBg1;
    private ImageView diffentBg2;
    private ImageView diffentBg3;
    private ImageView sharePopIv;
    private ImageView downPopIv;
    private ImageView jiemaPopIv;
    private ImageView closePopIv;
    /**
     * Set to "" when the extras lack them, so saveClick's isNotBlank checks leave them out of the
     * order request.
     */
    private String addressBookId1, addressBookId2;
    private ImageView decorImage2;
    private ImageView decorImage3;
    private ImageView decorImage4;
    private ImageView decorImage5;
    private ImageView decorImage6;
    private ImageView decorImage7;
    private ImageView decorImage8;
    private ImageView decorImage9;
    private ImageView decorImage10;
    private ImageView decorImage11;
    private ImageView decorImage12;
    private ImageView decorImage13;
    private ImageView decorImage14;
    private ImageView decorImage15;
    private ImageView decorImage16;
    private ImageView decorImage17;
    private ImageView decorImage18;
    private ImageView decorImage19;
    private ImageView decorImage20;
    /**
     * Icons animated by toggleClick, in order; an icon's index sets how far up it slides.
     * bindViews fills the list once, with the jiema icon first and the save icon added only in
     * save mode.
     */
    private List<ImageView> popIcons = new ArrayList<>();
    private int pageNum = 1;
    /**
     * On either refresh action, it hands the same people, birthdays and order id to the VIP report
     * screen with isSave false, then closes this screen so that going back does not return to the
     * locked version.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("report_list2_refresh") || action.equals("report_refresh")) {
                vip = true; // 设置为 VIP 模式
                saveMode = false;
                Intent vipIntent = new Intent(context, CountReportQinziVipActivity.class);
                vipIntent.putExtra("vip", true); // 设置为 VIP 模式
                vipIntent.putExtra("one", birthday);
                vipIntent.putExtra("two", birthday2);
                vipIntent.putExtra("addressbookId1", addressBookId1);
                vipIntent.putExtra("addressbookId2", addressBookId2);
                vipIntent.putExtra("type", "9");
                vipIntent.putExtra("isSave", saveMode);
                vipIntent.putExtra("orderId", orderId);
                vipIntent.putExtra("name1", personName1);
                vipIntent.putExtra("name2", personName2);
                startActivity(vipIntent);
                finish();
            }
        }
    };
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private RelativeLayout videoLayout;
    /**
     * Records a Countly event, then opens the teacher team list with type "one"; the jiema pop-up
     * icon and the jiema button share this listener.
     */
    private View.OnClickListener jiemaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Countly 埋点 老师团队列表展示     TO_DECODE_TEACHER_LIST
            Map<String, Object> segmentation = new HashMap<>();
            segmentation.put("appVersion", "Android" + CrashApplication.version);
            segmentation.put("appPlat", "Android");
            segmentation.put("countlySource", "combine");
            Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);
            Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
            intent.putExtra("type", "one");
            startActivity(intent);
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

        }
    };
    /**
     * Opens the save dialog with type 2, so cancelling only closes the dialog and the activity
     * stays open.
     */
    private View.OnClickListener insertClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog(2);
        }
    };
    /**
     * Black overlay over the video: onPause shows it when playback is interrupted, and it is
     * hidden one second after playback starts.
     */
    private ImageView blackCover;
    /**
     * Video height in pixels for the non-fullscreen layout; initVideoHeight sets it, and
     * onScaleChange restores it on leaving fullscreen.
     */
    private int videoHeight;
    /**
     * Playback position in milliseconds saved by onPause; 0 means there is nothing to resume, so
     * onStart skips seeking.
     */
    private int resumePosition = 0;
    private ImageView savePopIv;

    /**
     * Builds a dialog that cannot be cancelled and whose OK button opens the system application
     * settings screen.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.permisson_request));
        dialog.setMessage(getString(R.string.permisson_intro));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });
    }
    /**
     * Scales a drawable uniformly to the full display width, so the aspect ratio is kept. For
     * example, on a 1080 px wide screen a 750x1334 image gets a factor of 1.44 and becomes about
     * 1080x1921. The result is copied to ARGB_4444, which uses 2 bytes per pixel instead of 4, as
     * an immutable bitmap.
     */
    private Bitmap loadFullWidthBitmap(int drawableId) {
        // 获取设备宽度
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth(); // 横向宽度
        // 加载原始图片
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        int imagewidth = bitmap.getWidth();
        int imageheight = bitmap.getHeight();
        // 按照宽度缩放图片
        float scalePic = (float) width / imagewidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scalePic, scalePic);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, imagewidth, imageheight, matrix, true);

        // 转化为ARGB_4444的bitmap
        Bitmap alphaBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_4444,false);

        return alphaBitmap;
    }
    /**
     * Like loadFullWidthBitmap, but the target width is the display width minus scaleOffsetDp
     * converted to pixels, halved when xScaleParam is 2. For example, at 1080 px and density 3 an
     * offset of 40 dp removes 120 px, so a 750 px wide image is scaled by 960/750 = 1.28. Every
     * call in this class passes 1, so the width is never halved here.
     */
    private Bitmap loadBannerBitmap(int drawableId, float scaleOffsetDp, int xScaleParam) {
        // 获取设备宽度
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() - dip2px(context,scaleOffsetDp); // 横向宽度
        if(xScaleParam == 2){
            width = width/2;
        }

        // 加载原始图片
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        int imagewidth = bitmap.getWidth();
        int imageheight = bitmap.getHeight();

        // 按照宽度缩放图片
        float scalePic = (float) width / imagewidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scalePic, scalePic);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, imagewidth, imageheight, matrix, true);

        // 转化为ARGB_4444的bitmap
        Bitmap alphaBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_4444,false);

        return alphaBitmap;
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before the int
     * cast, which rounds positive values to the nearest pixel; for example, 15 dp at density 1.5
     * gives 22.5 + 0.5 = 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Finds every view and loads each decoration bitmap scaled to the content width, using a 40 dp
     * margin for body images and 60 dp for title backgrounds. It reads saveMode, so onCreate must
     * have parsed the extras first.
     */
    private void bindViews() {
        backButton = (ImageButton) this.findViewById(R.id.back_btn);
        contentLayout = (LinearLayout) this.findViewById(R.id.linearLayout);
        bannerImage = (ImageView) this.findViewById(R.id.image0);
        backgroundImage = (ImageView) this.findViewById(R.id.image1);
        decorImage2 = (ImageView) this.findViewById(R.id.image2);
        decorImage3 = (ImageView) this.findViewById(R.id.image3);
        decorImage4 = (ImageView) this.findViewById(R.id.image4);
        decorImage5 = (ImageView) this.findViewById(R.id.image5);
        decorImage6 = (ImageView) this.findViewById(R.id.image6);
        decorImage7 = (ImageView) this.findViewById(R.id.image7);
        decorImage8 = (ImageView) this.findViewById(R.id.image8);
        decorImage9 = (ImageView) this.findViewById(R.id.image9);
        decorImage10 = (ImageView) this.findViewById(R.id.image10);
        decorImage11 = (ImageView) this.findViewById(R.id.image11);
        decorImage12 = (ImageView) this.findViewById(R.id.image12);
        decorImage13 = (ImageView) this.findViewById(R.id.image13);
        decorImage14 = (ImageView) this.findViewById(R.id.image14);
        decorImage15 = (ImageView) this.findViewById(R.id.image15);
        decorImage16 = (ImageView) this.findViewById(R.id.image16);
        decorImage17 = (ImageView) this.findViewById(R.id.image17);
        decorImage18 = (ImageView) this.findViewById(R.id.image18);
        decorImage19 = (ImageView) this.findViewById(R.id.image19);
        decorImage20 = (ImageView) this.findViewById(R.id.image20);

        // banner
        Bitmap bannerBitMap = loadBannerBitmap(R.drawable.count_report_qinzivip_banner,40,1);
        bannerImage.setImageBitmap(bannerBitMap);
        // background
        Bitmap backgroundBitMap = loadFullWidthBitmap(R.drawable.count_report_qinzivip_bg1);
        backgroundImage.setImageBitmap(backgroundBitMap);
        // 装饰图片
        Bitmap decorBitMap2 = loadBannerBitmap(R.drawable.count_report_qinzivip_long0, 40, 1);
        decorImage2.setImageBitmap(decorBitMap2);
        Bitmap decorBitMap3 = loadBannerBitmap(R.drawable.count_report_qinzivip_long1, 40, 1);
        decorImage3.setImageBitmap(decorBitMap3);
        Bitmap decorBitMap4 = loadBannerBitmap(R.drawable.count_report_qinzivip_long1, 40, 1);
        decorImage4.setImageBitmap(decorBitMap4);
        Bitmap decorBitMap5 = loadBannerBitmap(R.drawable.count_report_qinzivip_long2, 40, 1);
        decorImage5.setImageBitmap(decorBitMap5);
        Bitmap decorBitMap6 = loadBannerBitmap(R.drawable.count_report_qinzivip_long16, 40, 1);
        decorImage6.setImageBitmap(decorBitMap6);
        Bitmap decorBitMap7 = loadBannerBitmap(R.drawable.count_report_qinzivip_long3, 40, 1);
        decorImage7.setImageBitmap(decorBitMap7);
        Bitmap decorBitMap8 = loadBannerBitmap(R.drawable.count_report_qinzivip_long17, 40, 1);
        decorImage8.setImageBitmap(decorBitMap8);
        Bitmap decorBitMap9 = loadBannerBitmap(R.drawable.count_report_qinzivip_long4, 40, 1);
        decorImage9.setImageBitmap(decorBitMap9);
        Bitmap decorBitMap10 = loadBannerBitmap(R.drawable.count_report_qinzivip_long5, 40, 1);
        decorImage10.setImageBitmap(decorBitMap10);
        Bitmap decorBitMap20 = loadBannerBitmap(R.drawable.count_report_qinzivip_long6, 40, 1);
        decorImage20.setImageBitmap(decorBitMap20);
        Bitmap decorBitMap11 = loadBannerBitmap(R.drawable.count_report_qinzivip_long7, 40, 1);
        decorImage11.setImageBitmap(decorBitMap11);
        Bitmap decorBitMap12 = loadBannerBitmap(R.drawable.count_report_qinzivip_long8, 40, 1);
        decorImage12.setImageBitmap(decorBitMap12);
        Bitmap decorBitMap13 = loadBannerBitmap(R.drawable.count_report_qinzivip_long9, 40, 1);
        decorImage13.setImageBitmap(decorBitMap13);
        Bitmap decorBitMap14 = loadBannerBitmap(R.drawable.count_report_qinzivip_long10, 40, 1);
        decorImage14.setImageBitmap(decorBitMap14);
        Bitmap decorBitMap15 = loadBannerBitmap(R.drawable.count_report_qinzivip_long11, 40, 1);
        decorImage15.setImageBitmap(decorBitMap15);
        Bitmap decorBitMap16 = loadBannerBitmap(R.drawable.count_report_qinzivip_long12, 40, 1);
        decorImage16.setImageBitmap(decorBitMap16);
        Bitmap decorBitMap17 = loadBannerBitmap(R.drawable.count_report_qinzivip_long13, 40, 1);
        decorImage17.setImageBitmap(decorBitMap17);
        Bitmap decorBitMap18 = loadBannerBitmap(R.drawable.count_report_qinzivip_long14, 40, 1);
        decorImage18.setImageBitmap(decorBitMap18);
        Bitmap decorBitMap19 = loadBannerBitmap(R.drawable.count_report_qinzivip_long15, 40, 1);
        decorImage19.setImageBitmap(decorBitMap19);


        // 文案列表
        reportTv1 = (TextView) this.findViewById(R.id.report_tv1);
        reportTv2 = (TextView) this.findViewById(R.id.report_tv2);
        reportTv3 = (TextView) this.findViewById(R.id.report_tv3);
        reportTv4 = (TextView) this.findViewById(R.id.report_tv4);
        reportTv5 = (TextView) this.findViewById(R.id.report_tv5);
        reportTv6 = (TextView) this.findViewById(R.id.report_tv6);
        reportTv7= (TextView) this.findViewById(R.id.report_tv7);

        //title bg
        Bitmap diffentBitmap = loadBannerBitmap(R.drawable.count_report_qinzi_title_bg1, 60, 1);
        diffentBg1 = (ImageView) this.findViewById(R.id.diffent_bg);
        diffentBg1.setImageBitmap(diffentBitmap);

        diffentBg2 = (ImageView) this.findViewById(R.id.diffent_bg);
        diffentBg2.setImageBitmap(loadBannerBitmap(R.drawable.count_report_qinzi_title_bg1, 60, 1));

        Bitmap diffentBitmap2 = loadBannerBitmap(R.drawable.count_report_qinzi_title_bg1, 60, 1);
        diffentBg3 = (ImageView) this.findViewById(R.id.diffent_bg3);
        diffentBg3.setImageBitmap(diffentBitmap2);

        jiemaButton = (RelativeLayout) this.findViewById(R.id.counterport_jiema);
        commitLayout = (RelativeLayout) this.findViewById(R.id.commit);
        // 弹出功能框
        sharePopIv = (ImageView) this.findViewById(R.id.share_pop_iv);
        downPopIv = (ImageView) this.findViewById(R.id.down_pop_iv);
        jiemaPopIv = (ImageView) this.findViewById(R.id.jiema_pop_iv);
        closePopIv = (ImageView) this.findViewById(R.id.close_pop_iv);
        savePopIv = (ImageView) this.findViewById(R.id.save_pop_iv);

        popIcons.add(jiemaPopIv);
        // The jiema icon is added first so it always pops up closest to the toggle; the save icon
        // is added after it only while saving is still possible.
        if (saveMode) {
            popIcons.add(savePopIv);
            commitLayout.setVisibility(View.VISIBLE);
        }
        else {
            commitLayout.setVisibility(View.GONE);
        }

        videoLayout = (RelativeLayout) this.findViewById(R.id.video_layout);
        videoView = (UniversalVideoView) this.findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) this.findViewById(R.id.media_controller);
        blackCover = (ImageView) this.findViewById(R.id.black);

        // The loading layout stays visible and fullscreen is disabled on the controller, so this
        // screen only plays the video inline.
        mediaController.loadingLayout.setVisibility(View.VISIBLE);
        mediaController.setFullscreenEnabled(false);

        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setVideoPath("https://cdn.reportapp.example/upload/cp/video/dhz_intro.mp4");
    }

    /**
     * Reuses a dialog layout by relabelling its confirm button as save and hiding the two extra
     * title lines. The confirm button always runs saveClick. dialogType 1 comes from the back
     * button or back key and makes cancel also close the activity; type 2 only closes the dialog.
     */
    public void dialog(final int dialogType) {
        LayoutInflater factory = LayoutInflater.from(context);

        dialogView = factory.inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);

        delete.setText(getString(R.string.save));
        delete.setTextColor(getResources().getColor(R.color.blue));
        cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1.setText(getString(R.string.cp_save_report));
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);

        // 添加取消按钮的回调
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (dialogType == 1) {
                    finish();
                }
            }
        });

        delete.setOnClickListener(saveClick);

        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();

        alertDialog.show();
        // Setting the content after show() replaces the default AlertDialog layout, which the
        // dialog installs when it is first shown.
        alertDialog.setContentView(dialogView);
    }

    /**
     * 保存报告
     */
    private View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
            // Countly 埋点 个人报告保存   PERSONALREPORT_SAVE
            Map<String, Object> segmentation = new HashMap<>();
            segmentation.put("appVersion", "Android" + CrashApplication.version);
            segmentation.put("appPlat", "Android");
            segmentation.put("countlySource", "home");
            Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SAVE", segmentation, 1);
            // 保存双人报告
            // 保存订单
            String url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/a2i/cp/order/add");
            CrashApplication crashApplication = CrashApplication.getInstance();
            Map<String, String> params = new HashMap<>();
            params.put("user_id", "" + crashApplication.getUid());
            params.put("birthday", birthday);
            params.put("birthday2", birthday2);
            params.put("product_id", productId);
            params.put("name", personName1);
            params.put("name2", personName2);
            params.put("type", "2");
            params.put("source", "Android");
            if (StringUtils.isNotBlank(addressBookId1)) {
                params.put("addressbook_id", addressBookId1);
            }
            if (StringUtils.isNotBlank(addressBookId2)) {
                params.put("addressbook_id2", addressBookId2);
            }
            new AuthRequest(context, Request.Method.POST, url, "cp_qinzi_create", params, "", false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                }

                @Override
                public void onSuccess(String json) {
                    Log.i("result", json);
                    try {
                        JSONObject result = new JSONObject(json);
                        if (result.getBoolean("success")) {
                            JSONObject data = result.getJSONObject("data");
                            JSONObject order = data.getJSONObject("order");
                            Intent paymentIntent = new Intent(CountReportQinziActivity.this.context, PayReportActivity.class);
                            paymentIntent.putExtra("name", personName1);
                            paymentIntent.putExtra("name2", personName2);
                            paymentIntent.putExtra("product_id", Integer.parseInt(productId));
                            paymentIntent.putExtra("addressbook_id", addressBookId1);
                            paymentIntent.putExtra("addressbook_id2", addressBookId2);
                            paymentIntent.putExtra("orderId", "" + order.getInt("id"));
                            paymentIntent.putExtra("birthday", birthday);
                            paymentIntent.putExtra("birthday2", birthday2);
                            paymentIntent.putExtra("from", "");
                            paymentIntent.putExtra("type", 2);
                            startActivity(paymentIntent);
                            finish();
                        } else {
                            Toast.makeText(CountReportQinziActivity.this.context, "" + result.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    };

    /**
     * 初始化视频播放器高度
     */
    private void initVideoHeight() {
        // Posting delays the measurement until after layout, when the width is known. The height
        // uses a 720:405 (16:9) ratio; for example, a 1080 px width gives 607.5, which is
        // truncated to 607.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoLayout.getWidth();
                videoHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = videoHeight;
                videoLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 购买报告
     */
    private OnClickListener buyClick = new OnClickListener() {
        public void onClick(View v) {
            // Countly 埋点 合盘报告评测   COMBINEREPORT_BUY
            Map<String, Object> segmentation = new HashMap<>();
            segmentation.put("appVersion", "Android" + CrashApplication.version);
            segmentation.put("appPlat", "Android");
            segmentation.put("countlySource", "combine");
            segmentation.put("type", "QinziReport");
            segmentation.put("paid", "false");
            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_BUY", segmentation, 1);
            Intent paymentIntent = new Intent(context, PayReportActivity.class);
            paymentIntent.putExtra("name", personName1);
            paymentIntent.putExtra("name2", personName2);
            paymentIntent.putExtra("product_id", Integer.parseInt(productId));
            paymentIntent.putExtra("addressbook_id", addressBookId1);
            paymentIntent.putExtra("addressbook_id2", addressBookId2);
            paymentIntent.putExtra("orderId", orderId);
            paymentIntent.putExtra("birthday", birthday);
            paymentIntent.putExtra("birthday2", birthday2);
            if ("".equals(orderId)) {
                paymentIntent.putExtra("from", "");
            } else {
                paymentIntent.putExtra("from", "order");
            }
            paymentIntent.putExtra("type", 2);
            startActivity(paymentIntent);
        }
    };

    /**
     * Plays both animators at the same time over the given duration, so the order of the two
     * arguments does not change the result; the listener only calls the super implementations.
     */
    private void runPopAnimators(ObjectAnimator alphaAnimator, ObjectAnimator translationAnimator, int duration) {
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.play(alphaAnimator).with(translationAnimator);
        bouncer.setDuration(duration);
        bouncer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        bouncer.start();
    }
    /**
     * Forces the font scale to 1, so text in this activity keeps its layout size whatever the
     * system font setting is. Every resource lookup here, including those in the bitmap loaders
     * and dialogs, goes through this override.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (null != resources && null != resources.getConfiguration()) {
            Configuration configuration = resources.getConfiguration();
            float fontScale = configuration.fontScale;
            if (fontScale != 1) {
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }


    /**
     * Without extras, every field keeps its default: null strings and false flags. With extras,
     * missing address-book and order ids become "", and an existing order id turns saveMode off
     * before bindViews reads it.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_report_qinzi_activity);
        context = this;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            this.birthday = bundle.getString("one");
            this.birthday2 = intent.getExtras().getString("two");
            this.addressBookId1 = bundle.getString("addressbookId1");
            if (null == this.addressBookId1) {
                this.addressBookId1 = "";
            }
            this.addressBookId2 = bundle.getString("addressbookId2");
            if (null == this.addressBookId2) {
                this.addressBookId2 = "";
            }
            this.productId = bundle.getString("type");
            this.title = bundle.getString("title");
            this.source = bundle.getString("from");
            this.saveMode = bundle.getBoolean("isSave");
            this.personName1 = bundle.getString("name1");
            this.personName2 = bundle.getString("name2");
            this.orderId = bundle.getString("orderId");
            if (null == this.orderId) {
                this.orderId = "";
            }
            this.vip = bundle.getBoolean("vip");
            if (StringUtils.isNotBlank(this.orderId)) {
                this.saveMode = false;
            }
        }

        // The order matters: bindViews creates the views and the pop-up list, bindClickListeners
        // attaches listeners to them, and initVideoHeight resizes the video layout they contain.
        this.bindViews();
        this.bindClickListeners();
        this.initVideoHeight();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("report_list2_refresh");
        intentFilter.addAction("report_refresh");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver;
        // onDestroy unregisters it.
        this.registerReceiver(refreshReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Handles only the first back-key event and ignores auto-repeats. In save mode it uses the
     * same leave-or-prompt rule as the back button. It returns false for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (saveMode) {
                if (AppConfig.flagI) {
                    this.finish();
                } else {
                    dialog(1);
                }
            } else {
                this.finish();
            }
        }
        return false;
    }

    /**
     * Each of the seven report text listeners forwards to buyClick, so tapping any locked section
     * starts the purchase flow.
     */
    private View.OnClickListener reportTv1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyClick.onClick(v);
        }
    };

    private View.OnClickListener reportTv2Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyClick.onClick(v);
        }
    };

    private View.OnClickListener reportTv3Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyClick.onClick(v);
        }
    };
    private View.OnClickListener reportTv4Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyClick.onClick(v);
        }
    };
    private View.OnClickListener reportTv5Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyClick.onClick(v);
        }
    };
    private View.OnClickListener reportTv6Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyClick.onClick(v);
        }
    };

    private View.OnClickListener reportTv7Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyClick.onClick(v);
        }
    };

    /**
     * Expanding shows each icon and moves it up by (i + 1) times the share icon's height plus i
     * times 10 pixels, while fading it in. For a height of 100 px, icon 0 ends at -100 and icon 1
     * at -210, with durations of 300 ms and 260 ms. Collapsing runs the same offsets back to 0 and
     * fades to transparent, but the icons stay VISIBLE.
     */
    private OnClickListener toggleClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!popExpanded) {
                closePopIv.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                closePopIv.setBackgroundResource(0);

                // The share icon is not in popIcons; it only provides the step height, so it must
                // already be laid out, or every offset becomes just i * 10.
                int popHeight = sharePopIv.getHeight();
                for (int i = 0; i < popIcons.size(); i++) {
                    popIcons.get(i).setVisibility(View.VISIBLE);
                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(popIcons.get(i), "translationY", 0, -(popHeight * (i + 1) + (i * 10)));
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(popIcons.get(i), "alpha", 0, 1);
                    runPopAnimators(translationAnimator, alphaAnimator, 300 - i * 40);
                }
            } else {
                int popHeight = sharePopIv.getHeight();
                closePopIv.setImageDrawable(null);
                closePopIv.setBackgroundResource(R.drawable.navigation_icon);

                for (int i = 0; i < popIcons.size(); i++) {
                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(popIcons.get(i), "translationY", -(popHeight * (i + 1) + (i * 10)), 0);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(popIcons.get(i), "alpha", 1, 0);
                    runPopAnimators(translationAnimator, alphaAnimator, 300 - i * 40);
                }
            }
            popExpanded = !popExpanded;
        }
    };

    /**
     * Attaches listeners to the views found by bindViews, including the video callbacks that
     * manage looping, fullscreen height and the black cover.
     */
    private void bindClickListeners() {
        // In save mode the user is asked to save before leaving, unless AppConfig.flagI
        // is set. This is the same rule as onKeyDown.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveMode) {
                    if (AppConfig.flagI) {
                        CountReportQinziActivity.this.finish();
                    } else {
                        dialog(1);
                    }
                } else {
                    CountReportQinziActivity.this.finish();
                }
            }
        });
        reportTv1.setOnClickListener(reportTv1Click);
        reportTv2.setOnClickListener(reportTv2Click);
        reportTv3.setOnClickListener(reportTv3Click);
        reportTv4.setOnClickListener(reportTv4Click);
        reportTv5.setOnClickListener(reportTv5Click);
        reportTv6.setOnClickListener(reportTv6Click);
        reportTv7.setOnClickListener(reportTv7Click);

        closePopIv.setOnClickListener(toggleClick);
        jiemaPopIv.setOnClickListener(jiemaClick);
        savePopIv.setOnClickListener(insertClick);
        commitLayout.setOnClickListener(insertClick);
        jiemaButton.setOnClickListener(jiemaClick);

        // When the intro ends, it hides the end screen, shows the loading layout and restarts the
        // same video from the beginning, so the intro loops.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaController.endLayout.getVisibility() == View.VISIBLE) {
                    mediaController.endLayout.setVisibility(View.GONE);
                }
                mediaController.setTitle("介绍");
                mediaController.loadingLayout.setVisibility(View.VISIBLE);
                videoView.setVideoPath("https://cdn.reportapp.example/upload/cp/video/dhz_intro.mp4");
                videoView.requestFocus();
                videoView.start();
            }
        });
        // Fullscreen makes the video layout fill its parent; leaving fullscreen restores the 16:9
        // height saved in videoHeight.
        videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                fullscreen = isFullscreen;
                if (isFullscreen) {
                    ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoLayout.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = videoHeight;
                    videoLayout.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPause(MediaPlayer mp) {
            }

            @Override
            public void onStart(MediaPlayer mp) {
                // 播放开始一秒后隐藏黑色遮罩
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blackCover.setVisibility(View.GONE);
                    }
                }, 1000L);
            }

            @Override
            public void onBufferingStart(MediaPlayer mp) {
            }

            @Override
            public void onBufferingEnd(MediaPlayer mp) {
            }
        });
    }

    /**
     * Saves the position and shows the black cover only if the video is playing, so a paused or
     * finished video leaves resumePosition at 0.
     */
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
            blackCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always starts the Countly session, then resumes playback only when onPause saved a non-zero
     * position; the position is cleared so a later onStart does not seek to it again.
     */
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
        if (resumePosition != 0) {
            mediaController.loadingLayout.setVisibility(View.VISIBLE);
            videoView.seekTo(resumePosition);
            resumePosition = 0;
            videoView.requestFocus();
            videoView.start();
        }
    }
}
