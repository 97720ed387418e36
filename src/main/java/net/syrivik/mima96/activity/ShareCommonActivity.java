/*
 * Builds a share poster from template data fetched from the server, draws a QR code into it,
 * captures the poster area as a bitmap, saves it to the gallery and hands it or a link to ShareSDK
 * platforms. onCreate copies the intent extras into fields, finds the views, binds the click
 * handlers and then requests the template, whose response sizes every region against a 1080-pixel
 * design width. Each share button captures the poster through initData or points at a fixed file
 * path, records share details in SharedPreferences through setPro and setSource, and calls the
 * platform, after which the click handler finishes the activity. A long press on the poster starts
 * the storage-permission flow, which ends in saveImageTask. The fields hold the state these steps
 * pass to each other, and the static helpers only read or write a field of an instance or forward
 * a call to it.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.DateUtils;
import app.enums.ModuleType;
import qrcode.QrCodeUtil;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.StoragePermissions;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.mob.MobSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

/**
 * Views stay null until initView runs, and posterBitmap stays null until a capture succeeds, so
 * any outside caller of the public fields or static helpers must wait for onCreate.
 */
public class ShareCommonActivity extends AppCompatActivity {

    /**
     * Reference width in pixels for every template coordinate; ajaxLoadList scales a value v to v
     * * screenWidth / designWidth, so on a 720-pixel-wide screen 850 becomes 850 * 720 / 1080 =
     * 566 after integer division.
     */
    public final int designWidth = 1080;
    /**
     * Registered in a field initializer, so it exists before the activity reaches STARTED as the
     * Activity Result API requires; its callback receives one granted flag per requested
     * permission and passes the map to onPermissionResult.
     */
    public final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
        new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(),
        this::onPermissionResult
    );

    /**
     * Region that captureView turns into the shared poster bitmap; ajaxLoadList replaces its size
     * and margins, and bindEvents gives it the long-press save handler.
     */
    public RelativeLayout posterRl;
    public RelativeLayout bottomRl;
    public RelativeLayout reportRl;
    public ImageView qrcodeImage;
    public ImageView reportImage, deleteImage, reportBg;
    public RelativeLayout qrcodeRl, textRl, textDateRl;
    public TextView textView;
    public TextView text1View, text2View, textDate1View, textDate2View;
    /**
     * Text from the show_content extra, read only for the MRYS type; onCreate copies it to the
     * clipboard and the poster button forwards it when it reopens this activity.
     */
    public String showContent;
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    public String tag = getClass().getSimpleName();
    /**
     * Set in onCreate when no write permission is needed or it is already held, and again in both
     * permission-grant paths.
     */
    public boolean storagePermissionGranted;
    /**
     * Shared Universal Image Loader singleton; ajaxLoadList uses it to load the thumbnail and the
     * template background asynchronously.
     */
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageDisplayer = new FadeInDisplayListener();
    /**
     * Share buttons looked up in initView; initView does not look up facebookLayout, which is why
     * its visibility callback null-checks it through getFacebookLayout.
     */
    public LinearLayout shareWxLayout, shareWcLayout, shareQqLayout, shareSnLayout, shareHaibaoLayout, facebookLayout, lineLayout, lineLinkLayout;
    public LinearLayout weixinLinkLayout;
    public LinearLayout wcLinkLayout;
    public FileOutputStream outputStream;
    /**
     * Gallery file found by saveBitmapToGallery from the inserted image's media URI; the Weibo,
     * Facebook and Line shares test that it exists before passing a file path instead of in-memory
     * image data.
     */
    public File savedFile;
    /**
     * posterBitmap is the latest capture of posterRl, replaced on each initData or saveImageTask
     * run and null when the view had no size or the capture failed; logoBitmap is read through
     * getLogoBitmap as the logo for QrCodeUtil.createQrCode.
     */
    public Bitmap posterBitmap, logoBitmap;
    /**
     * Request code for the ActivityCompat request in saveBitmapToGallery;
     * onRequestPermissionsResult acts only on results carrying this value and passes the rest to
     * the superclass.
     */
    public int permissionRequestCode = 2;
    /**
     * Body, title and URL from the intent extras; setPro stores them and the poster button
     * forwards them unchanged.
     */
    public String shareBody;
    public String shareTitle;
    public String shareUrl;
    /**
     * Module code from the "type" extra; it selects the layout branches in ajaxLoadList, hides
     * buttons for vip999, and forms part of the fixed share file name.
     */
    public String shareType;
    /**
     * Image URL from the share_img extra; shareLine sends it as the image URL when no saved file
     * exists.
     */
    public String shareImg;
    /**
     * From the record_id extra; sent with the template request and joined to shareType in the
     * fixed share file name, for example "report" and "42" give report42.jpg.
     */
    public String recordId;
    /**
     * Filled from lineqrcode_content in the template response; shareLine and the line branch of
     * ajaxLoadList draw the QR code from it.
     */
    public String lineQrcodeContent;
    /**
     * From the "share_type" extra, which is a different extra from the "type" read into shareType;
     * the value "line" makes the QR code use lineQrcodeContent, and shareLine sets it to that
     * value.
     */
    public String shareChannel;
    /**
     * Integer record_id2 extra, -1 when absent; setSource stores it as text, so a missing extra is
     * saved as "-1".
     */
    public int recordId2;
    /**
     * Set to this in onCreate; showSettingsDialog, saveBitmapToGallery and the static getContext
     * helper read it, so they depend on onCreate having run.
     */
    public Context context;
    /**
     * Holds the most recent dialog built by showSettingsDialog; each call replaces it.
     */
    public AlertDialog dialog;
    /**
     * Display width in pixels read once in onCreate; it is the numerator of every scale factor in
     * ajaxLoadList.
     */
    public int screenWidth;
    /**
     * Thumbnail size in design pixels from thumb_width and thumb_height, stored before
     * ajaxLoadList computes reportImage's on-screen size from them.
     */
    public int thumbWidth;
    public int thumbHeight;

    /**
     * Runs the poster capture and the gallery insert on the UI thread, which renders the poster.
     * onStoragePermissionGranted runs it each time. Only the poster is captured here, as
     * initData would insert it a second time.
     */
    public Runnable saveImageTask = new Runnable() {
        // Runs synchronously on whichever thread calls run; onStoragePermissionGranted calls it
        // from the long-press or permission callback, both on the main thread, where drawing the
        // view is allowed.
        @Override
        public void run() {
            try {
                // Recaptures first, so the inserted image is the poster as it is drawn at this
                // moment rather than an earlier capture.
                posterBitmap = captureView(posterRl);
                // The image goes in under a fixed title and description, whereas
                // saveBitmapToGallery names its entry with a timestamp; neither savedFile nor any
                // path is recorded here.
                MediaStore.Images.Media.insertImage(
                    getApplication().getContentResolver(),
                    getPosterBitmap(net.syrivik.mima96.activity.ShareCommonActivity.this),
                    "title",
                    "description");
                Toast.makeText(getApplicationContext(), "保存图片成功1", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    /**
     * Downloads a logo image with Volley and draws the QR code around it. The bitmap side is
     * qrcode_width * 1.25, so 160 gives 200 pixels. After a successful download it tries the
     * downloaded logo, then the launcher icon, then no logo. After a network error it tries the
     * launcher icon, then no logo. The last attempt in each chain catches only JSONException.
     */
    private void loadQrcodeImage(String qrcode_img, final JSONObject jsonObject) {
        Request<Bitmap> imgr = new ImageRequest(
            qrcode_img,
            new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    try {

                        //生成带图片的二维码
                        Bitmap bitmap = QrCodeUtil.createQrCode(
                                getContext(ShareCommonActivity.this),
                                jsonObject.getString("qrcode_content"),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                response);
                        // Volley delivers responses on the main thread, so the ImageView can be
                        // updated directly here.
                        getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                    } catch (Exception e) {
                        // Any exception from the first attempt, including a missing JSON key,
                        // falls through to this retry with the launcher icon as logo.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        try {
                            bitmap = QrCodeUtil.createQrCode(
                                getContext(ShareCommonActivity.this),
                                jsonObject.getString("qrcode_content"),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                bitmap);
                            getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                        } catch (Exception e1) {
                            // Third attempt draws the QR code with no logo at all.
                            try {
                                //生成无图片二维码
                                bitmap = QrCodeUtil.createQrCode(
                                    getContext(ShareCommonActivity.this),
                                    jsonObject.getString("qrcode_content"),
                                    (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                    (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                    null);
                                getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //用默认logo图片
                Bitmap defaultLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                // The error path skips straight to the launcher icon as logo, with the logo-free
                // QR code as the final fallback.
                try {
                    Bitmap bitmap = QrCodeUtil.createQrCode(
                        getContext(ShareCommonActivity.this),
                        jsonObject.getString("qrcode_content"),
                        (int) (jsonObject.getInt("qrcode_width") * 1.25),
                        (int) (jsonObject.getInt("qrcode_width") * 1.25),
                        defaultLogoBitmap);
                    getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                } catch (Exception e) {
                    try {
                        //生成无图片二维码
                        Bitmap bitmap = QrCodeUtil.createQrCode(
                            getContext(ShareCommonActivity.this),
                            jsonObject.getString("qrcode_content"),
                            (int) (jsonObject.getInt("qrcode_width") * 1.25),
                            (int) (jsonObject.getInt("qrcode_width") * 1.25),
                            null);
                        getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        //设置超时:单位是毫秒
        imgr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Queued on the application-wide queue from CrashApplication; the policy set above waits
        // 60 seconds per attempt, retries once, and a backoff multiplier of 1.0 keeps the timeout
        // at 60 seconds for the retry.
        CrashApplication.getHttpQueue().add(imgr);
    }

    /**
     * Collects every permission whose flag is false; a single denial is enough to show the
     * settings dialog, while a fully granted map, or an empty one, goes on to
     * onStoragePermissionGranted and the save.
     */
    private void onPermissionResult(Map<String, Boolean> permissionsResult) {
        List<String> deniedPermissions = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : permissionsResult.entrySet()) {
            if (!entry.getValue()) {
                deniedPermissions.add(entry.getKey());
            }
        }
        if (deniedPermissions.isEmpty()) {
            onStoragePermissionGranted();
        } else {
            handleDeniedPermissions(deniedPermissions);
        }
    }

    /**
     * Returns the result of StoragePermissions.lacksStoragePermission unchanged, so true here
     * means that helper reported a missing permission; saveBitmapToGallery requests the write
     * permission when it returns true.
     */
    public final boolean hasStoragePermission() {
        return StoragePermissions.lacksStoragePermission(this);
    }

    /**
     * Lists the media permissions still missing for the running Android level and either saves at
     * once or asks the user, with onPermissionResult continuing after the prompt.
     */
    private void requestStoragePermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        // API 34 and API 33 both need READ_MEDIA_IMAGES and differ only in the log line; API 32
        // and below need WRITE_EXTERNAL_STORAGE, so the three branches cover every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
                Log.i("checkPermission", "android14");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Log.i("checkPermission", "android10-12");
            }
        }
        Log.i("checkPermission.size", String.valueOf(permissionsToRequest.size()));
        // An empty list means everything is already held, so the save runs at once without a
        // system prompt.
        if (permissionsToRequest.isEmpty()) {
            onStoragePermissionGranted();
        } else {
            permissionLauncher.launch(permissionsToRequest.toArray(new String[0]));
        }
    }

    /**
     * The list is not inspected; any denial leads to the same dialog.
     */
    private void handleDeniedPermissions(List<String> deniedPermissions) {
        showPermissionDeniedDialog();
    }

    /**
     * Back and outside taps cannot dismiss it; OK opens this app's details page in system settings
     * where storage can be granted, and Cancel only closes the dialog.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warm_prompt));
        builder.setMessage(getString(R.string.permission_storage_tip));
        builder.setCancelable(false); // 用户不可取消对话框
        // Uri.fromParts("package", name, null) builds the package: URI that the details screen
        // uses to pick this app.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            // 启动系统设置页面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    // Called when storage permission is granted
    public void onStoragePermissionGranted() {
        // Marks permission as held, shows a progress toast and runs saveImageTask synchronously on
        // the calling thread.
        storagePermissionGranted = true;
        Toast.makeText(getApplicationContext(), "正在保存图片2", Toast.LENGTH_SHORT).show();
        saveImageTask.run();
    }

    /**
     * Blocking download: UrlBuilder.backendUrl expands the path, the stream is decoded, and null
     * comes back for a malformed URL, an I/O error or data that BitmapFactory cannot decode. It
     * opens a network connection, and Android throws NetworkOnMainThreadException if that happens
     * on the main thread.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(UrlBuilder.backendUrl(urlpath));
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Divides by display density and adds 0.5 before truncating, which rounds to the nearest dp:
     * at density 3.0, 301 px gives 100.83 and becomes 100, while 302 px gives 101.17 and becomes
     * 101.
     */
    public static int px2dp(Context ct, float px) {
        Resources resources = ct.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float width = dm.density;
        Log.i("width", width + "");
        return (int) (px / width + 0.5f);
    }

    @Override
    public Resources getResources() {//allow fontSize of page could not be changed with system fontSize when fontSize of system was changed.
        // Runs on every getResources call, including those from the Volley and ShareSDK callbacks;
        // the fontScale test skips updateConfiguration when the scale is already 1.0.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Passes only a file path and does not capture first, so it depends on a file at the fixed
     * share path named from shareType and recordId. Share details are stored before the share, and
     * the source too for report, mzy and sign. Unlike the other image shares it sets no share type
     * on the params.
     */
    public final void shareQq() {
        final Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                if (t) {
                    Platform.ShareParams params = new Platform.ShareParams();
                    params.setImagePath("/sdcard/mima96/share/" + shareType + getRecordId(ShareCommonActivity.this) + ".jpg");
                    setPro();
                    if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
                        setSource();
                    }
                    // This listener shows the same three toasts as platformListener but does not
                    // print the error.
                    platform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            ToastUtil.showCenterToast(getApplication(), getString(R.string.share_completed));
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            ToastUtil.showCenterToast(getApplication(), getString(R.string.share_failed));
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            ToastUtil.showCenterToast(getApplication(), getString(R.string.share_canceled));
                        }
                    });
                    platform.share(params);
                } else {
                    // The message is the platform name followed by the not-installed text.
                    Toast.makeText(getContext(ShareCommonActivity.this), platform.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Captures and saves synchronously so savedFile can be checked. With a saved file it passes
     * the fixed share path built from shareType and recordId rather than savedFile's own path;
     * otherwise it passes the in-memory bitmap, which is null when the capture failed. The click
     * handler finishes the activity as soon as this returns.
     */
    public final void shareSinaWeibo() {
        initData();
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);

        if (savedFile != null && savedFile.exists()) {
            params.setImagePath("/sdcard/mima96/share/" + shareType + recordId + ".jpg");
        } else {
            params.setImageData(posterBitmap);
        }
        setPro();
        if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
            setSource();
        }
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.showCenterToast(getApplication(), getString(R.string.share_completed));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtil.showCenterToast(getApplication(), getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showCenterToast(getApplication(), getString(R.string.share_canceled));
            }
        });
        // 先移除已授权的新浪微博账号，再重新授权
        if (weibo.isAuthValid()) {
            weibo.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        }
        weibo.share(params);
    }

    /**
     * Every image share except QQ calls this first, so each such share adds another gallery entry.
     * When the permission helper reports a lack, the save stops at a permission request, and the
     * share goes on with the bitmap in memory.
     */
    public void initData() {
        posterBitmap = captureView(posterRl);//截图
        saveBitmapToGallery(posterBitmap);
    }

    /**
     * Finds every view the other methods touch, so it must run before bindEvents attaches
     * listeners and before the template response arrives. For MRYS it changes the label to say the
     * text was copied, matching the clipboard write in onCreate. vip999 hides the QQ and Weibo
     * buttons with INVISIBLE, which keeps their space in the row.
     */
    public void initView() {
        reportImage = findViewById(R.id.report);
        deleteImage = findViewById(R.id.delete);
        textView = findViewById(R.id.text);
        if (ModuleType.MRYS.getCode().equals(shareType)) {
            textView.setText("文案已复制");
        }
        text1View = findViewById(R.id.text1);
        text2View = findViewById(R.id.text2);
        textDate1View = findViewById(R.id.text_date1);
        textDate2View = findViewById(R.id.text_date2);
        qrcodeImage = findViewById(R.id.qrcode_img);//二维码图片
        posterRl = findViewById(R.id.rl);//需要截图的区域
        bottomRl = findViewById(R.id.rl1);
        qrcodeRl = findViewById(R.id.qrcode_rl);//二维码位置
        reportRl = findViewById(R.id.report_rl);//报告图片位置
        textRl = findViewById(R.id.text_rl);//文字位置
        textDateRl = findViewById(R.id.text_date_rl);//时间位置
        reportBg = findViewById(R.id.report_bg);
        shareWxLayout = findViewById(R.id.share_wx);//微信
        shareWcLayout = findViewById(R.id.share_wc);//微信朋友圈
        shareQqLayout = findViewById(R.id.share_qq);//qq
        shareSnLayout = findViewById(R.id.share_sn);//新浪微博
        shareHaibaoLayout = findViewById(R.id.share_haibao);//海报
        lineLayout = findViewById(R.id.share_line);//line
        lineLinkLayout = findViewById(R.id.share_line_link);//line
        weixinLinkLayout = findViewById(R.id.share_weixin_link);//微信推荐链接
        wcLinkLayout = findViewById(R.id.share_wc_link);//微信朋友圈推荐链接
        if ("vip999".equals(shareType)) {
            shareQqLayout.setVisibility(View.INVISIBLE);
            shareSnLayout.setVisibility(View.INVISIBLE);
        }
        // initView does not look up facebookLayout, so the callback checks it for null before
        // hiding it when the Facebook client is not valid.
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        facebook.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                if (!t && getFacebookLayout(ShareCommonActivity.this) != null) {
                    getFacebookLayout(ShareCommonActivity.this).setVisibility(View.INVISIBLE);
                }
            }
        });
        // The Line image button is shown only when the client is valid; the Line link button is
        // hidden in either case.
        Platform line = ShareSDK.getPlatform(Line.NAME);
        line.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                if (t) {
                    lineLayout.setVisibility(View.VISIBLE);
                }
                lineLinkLayout.setVisibility(View.INVISIBLE);
            }
        });
    }
    //将目标控件直接转成图片返回
    public final Bitmap captureView(View rl) {
        // Returns null when the view is missing or not yet laid out with a nonzero width and
        // height, for example before the first layout pass, and on OutOfMemoryError; ARGB_8888
        // uses four bytes per pixel, so a 566 × 733 poster needs 566 * 733 * 4 = 1,659,512 bytes,
        // about 1.66 MB.
        if (rl != null) {
            if (rl.getWidth() > 0 && rl.getHeight() > 0) {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // draw renders the view tree as it stands now, including any images the loader
                    // has already set, into the new bitmap.
                    rl.draw(canvas);
                    return bitmap;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }


    /**
     * Builds and shows a full-screen dialog with a transparent background whose OK button opens
     * this app's settings page. It reads the context field, so onCreate must have run, and it
     * stores the new dialog in the dialog field.
     */
    public final void showSettingsDialog(String message) {
        // Dialog to guide user to settings
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
            .setTitle(getString(R.string.warm_prompt))
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            })
            .setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
            .create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Shifts the dialog content down by 100 pixels from the top of the full-screen window.
        window.getDecorView().setPadding(0, 100, 0, 0);
        //WindowManager.LayoutParams为弹窗参数对象
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 弹窗宽高充满整个屏幕
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // From API 28 the window may extend into a display cutout on the short edges, and the
        // layout flags let content sit behind the system bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            //设置全屏
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Width and height fill the screen; they are applied after the cutout attributes on the
        // same window.
        window.setAttributes(layoutParams);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Each share button calls its share method and then finish() right away, without waiting for
     * the platform result; the result toasts use the application context.
     */
    public void bindEvents() {
        //关闭
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //微信
        shareWxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //微信分享封装方法
                callShareWechatImage(ShareCommonActivity.this);
                finish();
            }
        });
        //微信朋友圈
        shareWcLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //微信朋友圈分享封装方法
                callShareWechatMomentsImage(ShareCommonActivity.this);
                finish();
            }
        });
        //qq
        shareQqLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //qq分享封装方法
                callShareQq(ShareCommonActivity.this);
                finish();
            }
        });
        //sn
        shareSnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //sn分享封装方法
                callShareSinaWeibo(ShareCommonActivity.this);
                finish();
            }
        });
        // 截图区域
        posterRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //保存图片方法
                callRequestStoragePermissions(ShareCommonActivity.this);
                // A long press on the poster starts the permission check, which ends in
                // saveImageTask; returning false leaves the long press unconsumed.
                return false;
            }
        });
        //line
        lineLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //line分享封装方法
                callShareLine(ShareCommonActivity.this);
                finish();
            }
        });
        //lineLink
        lineLinkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //line链接分享封装方法
                callShareLineLink(ShareCommonActivity.this);
                finish();
            }
        });
        //weixinLink
        weixinLinkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //微信推荐链接方法
                callShareWechat(ShareCommonActivity.this);
                finish();
            }
        });
        //wcLink
        wcLinkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //微信朋友圈推荐链接方法
                callShareWechatMoments(ShareCommonActivity.this);
                finish();
            }
        });
        //海报
        shareHaibaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens this same activity with the current extras, so the poster is built again
                // from a fresh template request. LIUNIAN is sent as REPORT, show_content travels
                // only for MRYS, and the share_type channel extra is not passed on.
                Intent i = new Intent(getContext(ShareCommonActivity.this), ShareCommonActivity.class);
                i.putExtra("share_url", getShareUrl(ShareCommonActivity.this));
                i.putExtra("share_title", getShareTitle(ShareCommonActivity.this));
                i.putExtra("share_body", getShareBody(ShareCommonActivity.this));
                i.putExtra("share_img", getShareImg(ShareCommonActivity.this));
                i.putExtra("record_id", getRecordId(ShareCommonActivity.this));
                i.putExtra("record_id2", getRecordId2(ShareCommonActivity.this));
                if (ModuleType.LIUNIAN.getCode().equals(shareType)) {
                    i.putExtra("type", ModuleType.REPORT.getCode());
                } else {
                    i.putExtra("type", shareType);
                }
                if (ModuleType.MRYS.getCode().equals(shareType)) {
                    i.putExtra("show_content", getShowContent(ShareCommonActivity.this));
                }
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Looks up the DATA column for a media URI. Any failure, including a null cursor or an empty
     * result where moveToFirst leaves no row, returns null, and the finally block closes the
     * cursor whenever one was opened.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Blocking download followed by a crop of width × height from the top-left corner scaled by
     * 0.8 and converted to ARGB_4444, so 500 × 400 gives 400 × 320. The requested region must fit
     * inside the downloaded image, or createBitmap throws IllegalArgumentException.
     */
    public final Bitmap loadScaledBitmap(String imageUrl, int width, int height) {
        WindowManager wm = (WindowManager) getApplicationContext()
            .getSystemService(Context.WINDOW_SERVICE);
        int deviceWidth = wm.getDefaultDisplay().getWidth();
        Bitmap bmp = null;
        try {
            URL url = new java.net.URL(imageUrl);
            InputStream is = url.openStream();
            bmp = BitmapFactory.decodeStream(is);
            bmp = Bitmap.createBitmap(bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        matrix.postScale(0.8f, 0.8f);
        bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        bmp = bmp.copy(Bitmap.Config.ARGB_4444, false);
        return bmp;
    }

    /**
     * Requests the template for this user, type and record. The response supplies image paths,
     * positions in 1080-wide design pixels, texts and QR content. It is used to size and place
     * every poster view, load the thumbnail and background images asynchronously, and draw the QR
     * code. A missing key or parse error stops the layout at that step, and a network error is
     * only printed.
     */
    public void ajaxLoadList(){
        String url = UrlBuilder.appendAppParams("https://api.brand.example/apiv3/app/a2i/sc/type/get?user_id="
            + (CrashApplication.getInstance().getUid())
            + "&type=" + shareType
            + "&record_id=" + recordId);
        Log.i("url=", url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "share_type", false) {

            @Override
            public void onSuccess(String response) {
                Log.i("TAG2", "onMySuccess: " + response);
                JSONObject obj;

                try {
                    obj = new JSONObject(response);
                    JSONObject jsonObject = obj.getJSONObject("data").getJSONObject("shareType");
                    // Thumbnail size is stored first, because the report image's size below is
                    // computed from these fields.
                    setThumbWidth(ShareCommonActivity.this, jsonObject.getInt("thumb_width"));
                    setThumbHeight(ShareCommonActivity.this, jsonObject.getInt("thumb_height"));
                    imageLoader.displayImage(jsonObject.getString("thumb_path"), getReportImage(ShareCommonActivity.this),
                        imageOptions, getImageDisplayer(ShareCommonActivity.this));
                    imageLoader.displayImage(jsonObject.getString("template_path"), getReportBg(ShareCommonActivity.this),
                        imageOptions, getImageDisplayer(ShareCommonActivity.this));
                    //截图区域设置
                    setDiagramView5(getPosterRl(ShareCommonActivity.this), 850 * screenWidth / designWidth, 1100 * screenWidth / designWidth, 115 * screenWidth / designWidth);
                    // Multiplying before dividing keeps precision in integer math: at screenWidth
                    // 720 the poster is 566 × 733 with side margins of 76, which setDiagramView5
                    // raises to 95. bottomRl gets the same size with no margins.
                    setDiagramView5(getBottomRl(ShareCommonActivity.this), 850 * screenWidth / designWidth, 1100 * screenWidth / designWidth, 0);
                    //报表图片区域设置
                    if (ModuleType.OHCARD.getCode().equals(ShareCommonActivity.this.shareType)) {
                        // OHCARD places the thumbnail with left and right margins used as given
                        // and the image fitted inside; thumb_x serves as both the left and the
                        // right margin.
                        setDiagramViewOhcard(getReportRl(ShareCommonActivity.this), jsonObject.getInt("thumb_x") * screenWidth / designWidth, jsonObject.getInt("thumb_y") * screenWidth / designWidth, jsonObject.getInt("thumb_x") * screenWidth / designWidth);
                        //设置图片缩放模式
                        getReportImage(ShareCommonActivity.this).setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        // Other types go through setDiagramView, which scales all margins by 1.25:
                        // a thumb_x of 100 at 720 wide becomes 66 and then 82.
                        setDiagramView(getReportRl(ShareCommonActivity.this), jsonObject.getInt("thumb_x") * screenWidth / designWidth, jsonObject.getInt("thumb_y") * screenWidth / designWidth, jsonObject.getInt("thumb_x") * screenWidth / designWidth);
                    }
                    //报表区域设置
                    setDiagramView2(getReportImage(ShareCommonActivity.this), getThumbWidth(ShareCommonActivity.this) * screenWidth / designWidth, getThumbHeight(ShareCommonActivity.this) * screenWidth / designWidth);
                    //二维码区域设置
                    setDiagramView(getQrcodeRl(ShareCommonActivity.this), jsonObject.getInt("qrcode_x") * screenWidth / designWidth, jsonObject.getInt("qrcode_y") * screenWidth / designWidth, 0);
                    //二维码图示区域设置
                    setDiagramView2(getQrcodeImage(ShareCommonActivity.this), jsonObject.getInt("qrcode_width") * screenWidth / designWidth, jsonObject.getInt("qrcode_width") * screenWidth / designWidth);
                    //文字区域
                    if (ModuleType.OHCARD.getCode().equals(shareType)) {
                        // The text block starts 35 design pixels from the left for OHCARD and 25
                        // otherwise, at the QR code's top offset; all QR and text offsets pass
                        // through the 1.25 factor in their setDiagramView helpers.
                        setDiagramView(getTextRl(ShareCommonActivity.this), 35 * screenWidth / designWidth, jsonObject.getInt("qrcode_y") * screenWidth / designWidth, 0);
                    } else {
                        setDiagramView(getTextRl(ShareCommonActivity.this), 25 * screenWidth / designWidth, jsonObject.getInt("qrcode_y") * screenWidth / designWidth, 0);
                    }
                    //文字1区域设置
                    setDiagramView3(getText1View(ShareCommonActivity.this), jsonObject.getInt("qrcode_width") * screenWidth / designWidth);
                    //文字2区域设置
                    if (ModuleType.MRYS.getCode().equals(shareType)) {
                        // MRYS swaps the texts, so text1View shows text2 and text2View shows
                        // text1, both shown in full, with a top offset of 80 design pixels.
                        setDiagramView4(getText2View(ShareCommonActivity.this), 80 * screenWidth / designWidth, jsonObject.getInt("qrcode_width") * screenWidth / designWidth);
                        getText1View(ShareCommonActivity.this).setText(jsonObject.getString("text2"));
                        getText2View(ShareCommonActivity.this).setText(jsonObject.getString("text1"));
                    } else {
                        // Other types use a top offset of 50 design pixels and shorten long texts.
                        setDiagramView4(getText2View(ShareCommonActivity.this), 50 * screenWidth / designWidth, jsonObject.getInt("qrcode_width") * screenWidth / designWidth);
                        String text1_str = jsonObject.getString("text1");
                        // Over 15 characters, text1 keeps its first 13 and adds "...", so a
                        // 20-character text becomes 16 characters long; text2 below keeps 15 and
                        // becomes 18 characters long.
                        if (text1_str.length() > 15) {
                            text1_str = text1_str.substring(0, 13) + "...";
                        }
                        getText1View(ShareCommonActivity.this).setText(text1_str);
                        String text2_str = jsonObject.getString("text2");
                        if (text2_str.length() > 15) {
                            text2_str = text2_str.substring(0, 15) + "...";
                        }
                        Log.i("text2_str", text2_str);
                        getText2View(ShareCommonActivity.this).setText(text2_str);
                    }
                    //日期区域实现
                    if (ModuleType.OHCARD.getCode().equals(shareType)) {
                        // OHCARD shows the current year and month and the day as two texts
                        // formatted by DateUtils and places the date block at design point (410,
                        // 55); the literal 1080 equals designWidth.
                        getTextDate1View(ShareCommonActivity.this).setText(DateUtils.currentFormatted("yyyy.MM"));
                        getTextDate2View(ShareCommonActivity.this).setText(DateUtils.currentFormatted("dd"));
                        setDiagramView(getTextDateRl(ShareCommonActivity.this), 410 * screenWidth / 1080, 55 * screenWidth / 1080, 0);
                    }
                    Log.i("TAG=", CrashApplication.getInstance().getCurrentUser().getCoverPath() + "");

                    // Stored for shareLine; when the key is absent, any earlier value stays.
                    if (jsonObject.has("lineqrcode_content")) {
                        setLineQrcodeContent(ShareCommonActivity.this, jsonObject.getString("lineqrcode_content"));
                    }

                    //生成二维码，出错时再生成一次
                    try {
                        // Logs the channel before the QR branch, since it decides which content is
                        // encoded.
                        Log.i("share_type", String.valueOf(getShareChannel(ShareCommonActivity.this)));
                        // The line content is used only when the channel extra is "line" and the
                        // response has the key; otherwise qrcode_content. The bitmap side is the
                        // raw qrcode_width × 1.25, so 160 gives 200 whatever the screen width,
                        // while the ImageView was sized from the scaled width above.
                        if ("line".equals(getShareChannel(ShareCommonActivity.this)) && jsonObject.has("lineqrcode_content")) {
                            Log.i("lineqrcode_content1", jsonObject.getString("lineqrcode_content"));
                            Bitmap bitmap = QrCodeUtil.createQrCode(
                                getContext(ShareCommonActivity.this),
                                getLineQrcodeContent(ShareCommonActivity.this),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                getLogoBitmap(ShareCommonActivity.this)
                            );
                            getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                        } else {
                            Bitmap bitmap = QrCodeUtil.createQrCode(
                                getContext(ShareCommonActivity.this),
                                jsonObject.getString("qrcode_content"),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                getLogoBitmap(ShareCommonActivity.this)
                            );
                            getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        // The retry repeats the line case unchanged and drops the logo in the
                        // other case; an exception thrown here goes to the outer catch and is only
                        // printed.
                        if ("line".equals(getShareChannel(ShareCommonActivity.this)) && jsonObject.has("lineqrcode_content")) {
                            Log.i("lineqrcode_content2", jsonObject.getString("lineqrcode_content"));
                            Bitmap bitmap = QrCodeUtil.createQrCode(
                                getContext(ShareCommonActivity.this),
                                getLineQrcodeContent(ShareCommonActivity.this),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                getLogoBitmap(ShareCommonActivity.this)
                            );
                            getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                        } else {
                            Bitmap bitmap = QrCodeUtil.createQrCode(
                                getContext(ShareCommonActivity.this),
                                jsonObject.getString("qrcode_content"),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                (int) (jsonObject.getInt("qrcode_width") * 1.25),
                                null);
                            getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                        }
                    }

                } catch (Exception e) {
                    // Any missing key or conversion error lands here; views configured before that
                    // point keep their new layout.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network and HTTP failures are only printed, and the poster keeps the layout
                // initView left.
                error.printStackTrace();
            }

        };
    }

    /**
     * Extras are read before initView, which checks shareType. Views exist before bindEvents
     * attaches listeners, and ajaxLoadList runs last because its response touches those views.
     * MobSDK.init runs before initView's ShareSDK client checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_common);
        context = this;
        MobSDK.init(this);
        shareUrl = getIntent().getStringExtra("share_url");//分享链接
        shareImg = getIntent().getStringExtra("share_img");//分享图片
        // Logged before initView assigns lineLayout.
        Log.i("shareCommon.share_line", String.valueOf(lineLayout));
        shareBody = getIntent().getStringExtra("share_body");//分享内容
        shareTitle = getIntent().getStringExtra("share_title");//分享标题
        shareType = getIntent().getStringExtra("type");//分享类别
        recordId = getIntent().getStringExtra("record_id");
        // -1 stands for a missing record_id2.
        recordId2 = getIntent().getIntExtra("record_id2", -1);
        if (ModuleType.MRYS.getCode().equals(shareType)) {
            showContent = getIntent().getStringExtra("show_content");
            //处理复制到剪贴板
            ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            // For MRYS the text goes to the clipboard at once through the older
            // android.text.ClipboardManager API, and initView's label then reports the copy.
            clipboardManager.setText(showContent);
        }
        // The channel comes from "share_type", a different extra from the "type" read into
        // shareType.
        shareChannel = getIntent().getStringExtra("share_type");
        Log.i("shareCommon.share_type2", String.valueOf(shareChannel));
        WindowManager windowManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        // Width in pixels of the display at launch; every poster dimension is derived from it.
        screenWidth = metrics.widthPixels;
        // The window spans the full width and wraps its content in height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();
        bindEvents();
        ajaxLoadList();
        // On API 32 and below without write permission the flag stays false; from API 33 it is set
        // true without any check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        storagePermissionGranted = true;
    }

    /**
     * Handles the ActivityCompat request from saveBitmapToGallery. A grant repeats initData so the
     * capture is saved, and a denial shows the settings dialog. Only the first result is read,
     * matching the single permission requested there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
                initData();
            } else {
                // Permission denied
                showSettingsDialog(getString(R.string.permission_storage_tip));
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking follows the activity's visible lifetime through onStart and
        // onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Like the Weibo share, but it captures only after the client check, adds a hashtag from the
     * app name, and reports through the shared platformListener.
     */
    public final void shareFacebook() {
        final Platform platform = ShareSDK.getPlatform(Facebook.NAME);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                if (t) {
                    initData();
                    Facebook.ShareParams params = new Facebook.ShareParams();
                    params.setShareType(Platform.SHARE_IMAGE);
                    params.setHashtag("#" + getString(R.string.app_name));

                    if (getSavedFile(ShareCommonActivity.this) != null && getSavedFile(ShareCommonActivity.this).exists()) {
                        params.setImagePath("/sdcard/mima96/share/" + shareType + getRecordId(ShareCommonActivity.this) + ".jpg");
                    } else {
                        params.setImageData(getPosterBitmap(net.syrivik.mima96.activity.ShareCommonActivity.this));
                    }

                    setPro();
                    if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
                        setSource();
                    }
                    platform.setPlatformActionListener(platformListener);
                    platform.share(params);
                } else {
                    Toast.makeText(getContext(ShareCommonActivity.this), platform.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces the view's layout params with wrap-content and margins scaled by 1.25 with no
     * bottom margin, so any alignment rules the view had from its layout are dropped; a margin of
     * 76 becomes 95.
     */
    public void setDiagramView(View v, int paddingLeft, int paddingTop, int paddingRigth) {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins((int) (paddingLeft * 1.25), (int) (paddingTop * 1.25), (int) (paddingRigth * 1.25), 0);
        v.setLayoutParams(params1);
    }

    public static int getScreenWidth(ShareCommonActivity activity) {
        return activity.screenWidth;
    }

    /**
     * Sets a fixed size scaled by 1.25: a thumbnail width of 400 at 720 wide is 266, which becomes
     * 332.
     */
    public void setDiagramView2(View v, int width, int height) {
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (width * 1.25), (int) (height * 1.25));
        v.setLayoutParams(params3);
    }

    /**
     * Sets only a right margin, scaled by 1.25, with wrap-content size.
     */
    public void setDiagramView3(View v, int paddingRigth) {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, 0, (int) (paddingRigth * 1.25), 0);
        v.setLayoutParams(params1);
    }

    /**
     * Sets top and right margins, both scaled by 1.25, with wrap-content size.
     */
    public void setDiagramView4(View v, int paddingTop, int paddingRigth) {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, (int) (paddingTop * 1.25), (int) (paddingRigth * 1.25), 0);
        v.setLayoutParams(params1);
    }

    //设置截图区域的大小
    public void setDiagramView5(View v, int width, int height, int leftRigth) {
        // Width and height are used as given; only the equal left and right margins get the 1.25
        // factor.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, height);
        params1.setMargins((int) (leftRigth * 1.25), 0, (int) (leftRigth * 1.25), 0);
        v.setLayoutParams(params1);
    }

    //设置OH卡图片区域的边距
    public void setDiagramViewOhcard(View v, int paddingLeft, int paddingTop, int paddingRigth) {
        // Left and right margins are used as given and only the top margin is scaled by 1.25,
        // unlike setDiagramView.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.setMargins(paddingLeft, (int) (paddingTop * 1.25), paddingRigth, 0);
        v.setLayoutParams(params3);
    }

    //保存分享信息
    public void setPro() {
        // commit writes synchronously before returning, so the values are stored before the
        // platform opens. An empty nickname is saved as a fixed placeholder name, and the birth
        // date comes from the current user's solar fields. table_name is written only for report
        // and otherwise keeps any earlier value.
        SharedPreferences sp = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE); //创建好参数名和模式
        SharedPreferences.Editor ed = sp.edit(); //获取编辑器
        ed.putInt("userId", CrashApplication.getInstance().getUid());
        ed.putBoolean("isShare", true);
        ed.putString("name", "".equals(CrashApplication.getInstance().getCurrentUser().getNickname()) ? "未命名" : CrashApplication.getInstance().getCurrentUser().getNickname());
        ed.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        ed.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        ed.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        ed.putString("title", shareTitle);
        ed.putString("body", shareBody);
        ed.putString("url", shareUrl);
        if ("report".equals(shareType)) {
            ed.putString("table_name", "addressbook");
        }
        ed.commit();//提交
    }

    //保存分享来源
    public void setSource() {
        // Maps report to 1, mzy to 0 and sign to 5; every caller checks for one of these three
        // types first, so shareType is not null here. record_id is recordId2 as text.
        SharedPreferences sp = getSharedPreferences("SHARE_SOURCE", Context.MODE_PRIVATE); //创建好参数名和模式
        SharedPreferences.Editor ed = sp.edit(); //获取编辑器
        if (shareType.equals("report")) {
            ed.putInt("source", 1);
        }
        if (shareType.equals("mzy")) {
            ed.putInt("source", 0);
        }
        if (shareType.equals("sign")) {
            ed.putInt("source", 5);
        }
        ed.putString("record_id", recordId2 + "");
        ed.commit();//提交
    }

    /**
     * A null bitmap gives the failure toast. When the permission helper reports a lack, it
     * requests WRITE_EXTERNAL_STORAGE with permissionRequestCode and returns, and a grant later
     * repeats initData. Otherwise the bitmap is inserted into MediaStore under a timestamped
     * title, savedFile is set from the file path looked up for the returned URI, and a success
     * toast follows.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtil.showBottomToast(this, getString(R.string.save_photo_fail));
            return;
        } else if (hasStoragePermission()) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            return;
        }
        try {
            String savedImagePath = MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                bitmap,
                "share_invite_" + System.currentTimeMillis() + ".jpg",
                "brand"
            );
            // If the path lookup returns null, new File throws NullPointerException and the catch
            // shows the failure toast; the gallery insert above has already happened by then.
            String photoPath = getRealPathFromURI(Uri.parse(savedImagePath));
            savedFile = new File(photoPath);
            // send broadcast to scan file
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(savedImagePath));
            // Asks the media scanner to index the new entry.
            context.sendBroadcast(scanIntent);
            ToastUtil.showCenterToast(context, getString(R.string.save_photo_success));
        } catch (Exception e) {
            Log.e(tag, "saveBitmapFile Exception:" + e.getMessage());
            e.printStackTrace();
            ToastUtil.showCenterToast(context, getString(R.string.save_photo_fail));
        }
    }

    /**
     * Shares the poster image through the Line platform; the callback never reads the client check
     * result, so it goes ahead in both cases.
     */
    public final void shareLine() {
        Platform platform = ShareSDK.getPlatform(Line.NAME);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                // The channel is set to "line" just before the test, so the test passes and the QR
                // code is redrawn from lineQrcodeContent at 203 × 203, since 163 * 1.25 = 203.75
                // is cast to 203.
                setShareChannel(ShareCommonActivity.this, "line");
                //处理line 二维码
                if ("line".equals(getShareChannel(ShareCommonActivity.this))) {
                    Log.i("lineqrcode_content2", getLineQrcodeContent(ShareCommonActivity.this));
                    Bitmap bitmap = QrCodeUtil.createQrCode(
                        getContext(ShareCommonActivity.this),
                        getLineQrcodeContent(ShareCommonActivity.this),
                        (int) (203),
                        (int) (163 * 1.25),
                        getLogoBitmap(ShareCommonActivity.this)
                    );
                    getQrcodeImage(ShareCommonActivity.this).setImageBitmap(bitmap);
                }
                // Captures right after the QR image is replaced; the capture draws the view as it
                // stands at that moment.
                initData();
                Platform.ShareParams params = new Platform.ShareParams();
                params.setShareType(Platform.SHARE_IMAGE);
                // With a saved file, both its own path and the in-memory bitmap are passed;
                // otherwise the share_img URL is.
                if (getSavedFile(ShareCommonActivity.this) != null && getSavedFile(ShareCommonActivity.this).exists()) {
                    params.setImagePath(getSavedFile(ShareCommonActivity.this).getPath());
                    params.setImageData(getPosterBitmap(ShareCommonActivity.this));
                } else {
                    params.setImageUrl(getShareImg(ShareCommonActivity.this));
                }
                platform.setPlatformActionListener(platformListener);
                platform.share(params);
            }
        });
    }

    /**
     * Text share of an invite line and a referral URL carrying the user id, joined by a newline;
     * no poster is captured or saved.
     */
    public final void shareLineLink() {
        final Platform platform = ShareSDK.getPlatform(Line.NAME);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                if (t) {

                    String title = CrashApplication.getInstance().getCurrentUser().getNickname() + "邀请你加入星图VIP，知己知彼享幸福人生";
                    String url = "https://h5.partner.example/line/vip/?refid=" + CrashApplication.getInstance().getUid();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_TEXT);
                    sp.setText(title + "\n" + url);
                    setPro();
                    if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
                        setSource();
                    }
                    platform.setPlatformActionListener(platformListener);
                    platform.share(sp);
                } else {
                    Toast.makeText(getContext(ShareCommonActivity.this), platform.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Webpage card whose title and text are the same invite line and whose URL carries the user id
     * as refid; no poster is captured.
     */
    public final void shareWechat() {
        final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                if (t) {
                    String title = CrashApplication.getInstance().getCurrentUser().getNickname() + "邀请你加入星图VIP，知己知彼享幸福人生";
                    String url = "https://wx.brand.example/vip/?refid=" + CrashApplication.getInstance().getUid();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle(title);
                    sp.setText(title);
                    sp.setUrl(url);
                    setPro();
                    if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
                        setSource();
                    }
                    platform.setPlatformActionListener(platformListener);
                    platform.share(sp);
                } else {
                    Toast.makeText(getContext(ShareCommonActivity.this), platform.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same card as shareWechat, sent to the WechatMoments platform.
     */
    public final void shareWechatMoments() {
        final Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                if (t) {
                    String title = CrashApplication.getInstance().getCurrentUser().getNickname() + "邀请你加入星图VIP，知己知彼享幸福人生";
                    String url = "https://wx.brand.example/vip/?refid=" + CrashApplication.getInstance().getUid();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle(title);
                    sp.setText(title);
                    sp.setUrl(url);
                    setPro();
                    if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
                        setSource();
                    }
                    platform.setPlatformActionListener(platformListener);
                    platform.share(sp);
                } else {
                    Toast.makeText(getContext(ShareCommonActivity.this), platform.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Captures and saves first, then always sends the bitmap in memory and never a file path; no
     * action listener is set, so no result toast appears from here.
     */
    public final void shareWechatImage() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Log.i("wechat.platformName=", wechat.getName());
        wechat.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                Log.i("wechat.isClientValid", String.valueOf(t));
                if (t) {
                    initData();
                    Platform.ShareParams params = new Platform.ShareParams();
                    params.setShareType(Platform.SHARE_IMAGE);
                    params.setImageData(getPosterBitmap(net.syrivik.mima96.activity.ShareCommonActivity.this));
                    setPro();
                    if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
                        setSource();
                    }
                    wechat.share(params);
                } else {
                    Toast.makeText(getContext(ShareCommonActivity.this), getResources().getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same flow as shareWechatImage, sent to the WechatMoments platform.
     */
    public final void shareWechatMomentsImage() {
        Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
        weixin.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                if (t) {
                    initData();
                    Platform.ShareParams params = new Platform.ShareParams();
                    params.setShareType(Platform.SHARE_IMAGE);
                    params.setImageData(getPosterBitmap(net.syrivik.mima96.activity.ShareCommonActivity.this));
                    setPro();
                    if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
                        setSource();
                    }
                    weixin.share(params);
                } else {
                    Toast.makeText(getContext(ShareCommonActivity.this), getResources().getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shared by the Facebook, Line, Line link and both Wechat link shares; on error it also prints
     * the stack trace.
     */
    public PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtil.showCenterToast(getApplication(), getString(R.string.share_completed));
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtil.showCenterToast(getApplication(), getString(R.string.share_failed));
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtil.showCenterToast(getApplication(), getString(R.string.share_canceled));
        }
    };

    /**
     * Each static get or set below reads or writes one field of the given instance, so a view
     * getter returns null until initView has run.
     */
    public static RelativeLayout getReportRl(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.reportRl;
    }

    public static RelativeLayout getPosterRl(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.posterRl;
    }

    public static RelativeLayout getBottomRl(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.bottomRl;
    }

    public static String getShareUrl(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.shareUrl;
    }

    public static String getShareTitle(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.shareTitle;
    }

    public static String getShareBody(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.shareBody;
    }

    public static String getShowContent(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.showContent;
    }

    public static String getShareImg(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.shareImg;
    }

    public static String getRecordId(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.recordId;
    }

    public static int getRecordId2(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.recordId2;
    }

    public static ImageView getReportImage(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.reportImage;
    }

    public static ImageView getReportBg(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.reportBg;
    }

    public static RelativeLayout getTextDateRl(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.textDateRl;
    }

    public static TextView getTextDate1View(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.textDate1View;
    }

    public static TextView getTextDate2View(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.textDate2View;
    }

    public static ImageView getQrcodeImage(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.qrcodeImage;
    }

    public static RelativeLayout getQrcodeRl(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.qrcodeRl;
    }

    public static RelativeLayout getTextRl(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.textRl;
    }

    public static TextView getText1View(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.text1View;
    }

    public static TextView getText2View(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.text2View;
    }

    public static Bitmap getPosterBitmap(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.posterBitmap;
    }

    public static com.nostra13.universalimageloader.core.listener.ImageLoadingListener getImageDisplayer(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.imageDisplayer;
    }

    public static Context getContext(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.context;
    }

    public static LinearLayout getFacebookLayout(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.facebookLayout;
    }

    /**
     * The call helpers forward to the instance share methods; the click listeners in bindEvents go
     * through them.
     */
    public static void callShareQq(ShareCommonActivity shareCommonActivity) {
        shareCommonActivity.shareQq();
    }

    public static void callShareSinaWeibo(ShareCommonActivity shareCommonActivity) {
        shareCommonActivity.shareSinaWeibo();
    }

    /**
     * Forwards to the private requestStoragePermissions for the poster's long-press listener.
     */
    public static void callRequestStoragePermissions(ShareCommonActivity shareCommonActivity) {
        shareCommonActivity.requestStoragePermissions();
    }

    public static void callShareLine(ShareCommonActivity shareCommonActivity) {
        shareCommonActivity.shareLine();
    }

    public static void callShareLineLink(ShareCommonActivity shareCommonActivity) {
        shareCommonActivity.shareLineLink();
    }

    public static void callShareWechat(ShareCommonActivity shareCommonActivity) {
        shareCommonActivity.shareWechat();
    }

    public static void callShareWechatMoments(ShareCommonActivity shareCommonActivity) {
        shareCommonActivity.shareWechatMoments();
    }

    public static void callShareWechatImage(ShareCommonActivity shareCommonActivity) {
        shareCommonActivity.shareWechatImage();
    }

    public static void callShareWechatMomentsImage(ShareCommonActivity shareCommonActivity) {
        shareCommonActivity.shareWechatMomentsImage();
    }

    public static Bitmap getLogoBitmap(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.logoBitmap;
    }

    public static LinearLayout getLineLayout(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.lineLayout;
    }

    public static LinearLayout getLineLinkLayout(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.lineLinkLayout;
    }

    /**
     * Null when no share_type extra was passed and shareLine has not run yet.
     */
    public static String getShareChannel(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.shareChannel;
    }

    /**
     * Written from the template response in ajaxLoadList; read when the line QR code is drawn.
     */
    public static void setLineQrcodeContent(ShareCommonActivity shareCommonActivity, String lineqrcode_content) {
        shareCommonActivity.lineQrcodeContent = lineqrcode_content;
    }

    public static void setShareChannel(ShareCommonActivity shareCommonActivity, String shareChannel) {
        shareCommonActivity.shareChannel = shareChannel;
    }

    public static String getLineQrcodeContent(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.lineQrcodeContent;
    }

    public static int getThumbWidth(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.thumbWidth;
    }

    public static void setThumbWidth(ShareCommonActivity shareCommonActivity, int thumbWidth) {
        shareCommonActivity.thumbWidth = thumbWidth;
    }

    public static int getThumbHeight(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.thumbHeight;
    }

    public static void setThumbHeight(ShareCommonActivity shareCommonActivity, int thumbHeight) {
        shareCommonActivity.thumbHeight = thumbHeight;
    }

    /**
     * Null until a gallery save finds a file path for the inserted image.
     */
    public static File getSavedFile(ShareCommonActivity shareCommonActivity) {
        return shareCommonActivity.savedFile;
    }
}
