/*
 * Shows a share card and sends it to the Wechat friend or WechatMoments platform through ShareSDK,
 * either as a snapshot image of the card or as a webpage link built from intent extras. onCreate
 * reads the extras and the screen width, binds views and click handlers, then ajaxLoadList sizes
 * the card against a 1080-pixel design width and renders a QR code of the share URL. Each button
 * goes through shareTo, which may wait for a storage permission before dispatching, and every
 * share method records its details with setPro. Image shares and the long-press save both capture
 * captureLayout through initData into screenshot and shareFile.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.mob.MobSDK;

import app.util.FadeInDisplayListener;

import qrcode.QrCodeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.ImageRequest;

import app.util.UrlBuilder;
/**
 * Views, intent extras and capture results live in public fields, so the static accessors below
 * and the Volley callbacks reach them through an instance.
 */
public class ShareHomeActivity extends Activity {
    public DisplayImageOptions shareUrl;
    public Context appContext;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView qrCodeImage;
    public ImageView reportIcon;
    public RelativeLayout backgroundLayout;
    public LinearLayout momentsButton;
    public LinearLayout momentsWebButton;
    public LinearLayout wechatButton;
    public LinearLayout wechatWebButton;
    public RelativeLayout captureLayout;
    public RelativeLayout qrCodeLayout;
    public RelativeLayout reportLayout;
    public RelativeLayout textLayout;
    /**
     * Design-space size of reportIcon; ajaxLoadList sets these to 600 and 800 before scaling,
     * overwriting any earlier values.
     */
    public int layoutHeight;
    public int layoutWidth;
    public ImageView reportBackground;
    public ImageView deleteIcon;
    public TextView nicknameText;

    /**
     * Matched in onRequestPermissionsResult; results for any other code go to the superclass.
     */
    public int permissionRequestCode = 1; // 请求码
    /**
     * Holds the last target passed to shareTo (wc, wx, wc1 or wx1) so the share can resume once
     * the permission dialog returns.
     */
    public String pendingShareTarget = ""; // 待分享平台标记

    public String shareBody;
    public String shareIcon;
    public String shareTitle;
    /**
     * Points at the fixed snapshot file after saveBitmap; each capture overwrites the same file,
     * and image shares read it by path.
     */
    public File shareFile;
    public FileOutputStream outputStream;
    public Bitmap cachedBitmap;
    /**
     * Display width in pixels, read in onCreate; layout sizes are written for a 1080-pixel-wide
     * design and multiplied by screenWidth / 1080.
     */
    public int screenWidth;
    /**
     * Target of the webpage shares and content of every QR code; null when the share_url extra is
     * absent.
     */
    public String shareUrlStr;
    public String shareExtra;
    /**
     * Latest capture of captureLayout, made by initData; image shares send these pixels directly
     * when the file is missing.
     */
    public Bitmap screenshot;
    public String nickname;
    public ImageLoader sdkManager = ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener eventTracker = new FadeInDisplayListener();

    @Override
    public Resources getResources() {
        // Forces fontScale back to 1.0 and pushes it into the resources on every call, so sp-based
        // text sizes match the pixel layout computed in ajaxLoadList; a scale already at 1.0 is
        // left untouched.
        Resources resources = super.getResources();    //防止修改系统字体大小造成的显示异常
        if (resources != null && resources.getConfiguration() != null && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    // 保存图片
    public final void saveBitmap(Bitmap bitmap) {
        // The share directory is created first because FileOutputStream fails when parent folders
        // are missing; mkdirs is skipped when it already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "/mima96/share");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Hard-coded path; shareToMoments and shareToWechat pass the same literal to ShareSDK, so
        // all three must change together.
        shareFile = new File("/sdcard/mima96/share/1000.jpg");

        try {
            outputStream = new FileOutputStream(shareFile);
            // Encodes as PNG, which is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            shareFile.delete();
        } finally {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 分享朋友圈
    public final void shareToMoments() {
        // Captures the card afresh so the shared image reflects the current layout, and writes it
        // to shareFile.
        initData();
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_IMAGE);
        // Prefers the saved file path; when saveBitmap failed and removed the file, the raw bitmap
        // goes as image data instead.
        if (shareFile.exists()) {
            shareParams.setImagePath("/sdcard/mima96/share/1000.jpg");
        } else {
            shareParams.setImageData(screenshot);
        }
        setPro();
        setSource();
        Platform moment = ShareSDK.getPlatform(WechatMoments.NAME);
        moment.share(shareParams);
    }
    // 分享朋友圈
    public final void shareWebToMoments() {
        // Initialises the SDK again before a webpage share; no capture is taken because only
        // title, text, icon URL and link are sent, all from the intent extras.
        MobSDK.init(this);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(shareTitle);
        shareParams.setText(shareBody);
        shareParams.setImageUrl(shareIcon);
        shareParams.setUrl(shareUrlStr);
        setPro();
        Platform moment = ShareSDK.getPlatform(WechatMoments.NAME);
        moment.share(shareParams);
    }

    // 分享好友
    public final void shareToWechat() {
        // Same capture-then-file-or-bitmap sequence as shareToMoments, sent to the friend
        // platform.
        initData();
        Platform.ShareParams wechatParams = new Platform.ShareParams();
        wechatParams.setShareType(Platform.SHARE_IMAGE);
        if (shareFile.exists()) {
            wechatParams.setImagePath("/sdcard/mima96/share/1000.jpg");
        } else {
            wechatParams.setImageData(screenshot);
        }
        setPro();
        setSource();
        Platform moment = ShareSDK.getPlatform(Wechat.NAME);
        moment.share(wechatParams);
    }

    // 分享好友
    public final void shareWebToWechat() {
        // Webpage variant for the friend platform; shareIcon is handed over as an image URL, not
        // as pixels.
        MobSDK.init(this);
        Platform.ShareParams wechatParams = new Platform.ShareParams();
        wechatParams.setShareType(Platform.SHARE_WEBPAGE);
        wechatParams.setTitle(shareTitle);
        wechatParams.setText(shareBody);
        wechatParams.setImageUrl(shareIcon);
        wechatParams.setUrl(shareUrlStr);
        setPro();
        Platform moment = ShareSDK.getPlatform(Wechat.NAME);
        moment.share(wechatParams);
    }

    // 设置分享参数
    public void setPro() {
        // Records the share in private preferences: user id, an isShare flag, the current user's
        // name with 未命名 substituted for an empty one, the solar year, month and day, and the
        // title, body and URL. commit writes synchronously, so the data is stored before share()
        // is called.
        SharedPreferences pref = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        editor.putString("name", "".equals(CrashApplication.getInstance().getCurrentUser().getName()) ? "未命名" : CrashApplication.getInstance().getCurrentUser().getName());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", shareTitle);
        editor.putString("body", shareBody);
        editor.putString("url", shareUrlStr);
        editor.commit();
    }

    public void setSource() {
        SharedPreferences pref = getSharedPreferences("SHARE_SOURCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.commit();
    }

    public void ajaxLoadList() {
        // Design-space size for reportIcon, later scaled like every other value here.
        layoutWidth = 600;
        layoutHeight = 800;
        reportBackground.setBackgroundResource(R.drawable.share_redpackage);
        // Example with screenWidth 720: width 850*720/1080 = 566 (integer division drops .67),
        // height 733, side margin 76, which setDiagramView5 scales by 1.25 to 95 while leaving
        // width and height unscaled.
        setDiagramView5(captureLayout, 850 * screenWidth / 1080, 1100 * screenWidth / 1080, 115 * screenWidth / 1080);
        setDiagramView5(backgroundLayout, 850 * screenWidth / 1080, 1100 * screenWidth / 1080, 0);

        // 0 / 1080 is integer zero, so reportLayout gets no margins; the setDiagramView helpers
        // multiply every margin by 1.25.
        setDiagramView(reportLayout, 0 / 1080, 0 / 1080, 0 * screenWidth / 1080);
        setDiagramView2(reportIcon, layoutWidth * screenWidth / 1080, layoutHeight * screenWidth / 1080);
        setDiagramView(qrCodeLayout, 197 * screenWidth / 1080, 440 * screenWidth / 1080, 0 * screenWidth / 1080);
        // At screenWidth 1080 the QR image becomes 240 * 1.25 = 300 pixels square, the same size
        // as the 300x300 bitmap requested from QrCodeUtil below.
        setDiagramView2(qrCodeImage, 240 * screenWidth / 1080, 240 * screenWidth / 1080);
        setDiagramView(textLayout, 0 / 1080, 440 * screenWidth / 1080, 0 * screenWidth / 1080);
        setDiagramView(nicknameText, 25 * screenWidth / 1080, 330 * screenWidth / 1080, 197 * screenWidth / 1080);
        // setDiagramView4 uses its first argument as the top margin and its second as the right
        // margin.
        setDiagramView4(subtitleText, 50 * screenWidth / 1080, 240 * screenWidth / 1080);

        nicknameText.setText("我是" + nickname);
        subtitleText.setText("");

        // A cover path containing http is fetched asynchronously and placed in the QR centre by
        // loadCoverImage; any other path, including null, uses the launcher icon at once.
        if (CrashApplication.getInstance().getCurrentUser().getCoverPath() != null && CrashApplication.getInstance().getCurrentUser().getCoverPath().contains("http")) {
            loadCoverImage(CrashApplication.getInstance().getCurrentUser().getCoverPath());
        } else {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            try {
                Bitmap image = QrCodeUtil.createQrCode(appContext, shareUrlStr, 300, 300, logo);
                qrCodeImage.setImageBitmap(image);
            } catch (Exception e) {
                Bitmap image = QrCodeUtil.createQrCode(appContext, shareUrlStr, 300, 300, null);
                qrCodeImage.setImageBitmap(image);
            }
        }
    }

    // 初始化数据
    public void initData() {
        // The drawing cache exists only while enabled, so the bitmap is taken before disabling it,
        // which releases the cache.
        captureLayout.setDrawingCacheEnabled(true);
        screenshot = Bitmap.createBitmap(captureLayout.getDrawingCache());
        captureLayout.setDrawingCacheEnabled(false);
        // Every capture also goes to disk, so both the gallery save and the image shares leave
        // shareFile on external storage.
        saveBitmap(screenshot);
    }

    // 绑定控件
    public void initView() {
        // Must run after setContentView(R.layout.share_home) in onCreate; before that findViewById
        // returns null and the later setters would throw.
        reportIcon = (ImageView) findViewById(R.id.report);
        deleteIcon = (ImageView) findViewById(R.id.delete);
        titleText = (TextView) findViewById(R.id.text);
        nicknameText = (TextView) findViewById(R.id.text1);
        subtitleText = (TextView) findViewById(R.id.text2);
        qrCodeImage = (ImageView) findViewById(R.id.qrcode_img);
        captureLayout = (RelativeLayout) findViewById(R.id.rl);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl1);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.qrcode_rl);
        reportLayout = (RelativeLayout) findViewById(R.id.report_rl);
        textLayout = (RelativeLayout) findViewById(R.id.text_rl);
        reportBackground = (ImageView) findViewById(R.id.report_bg);

        wechatButton = (LinearLayout) findViewById(R.id.share_wx); // 分享到好友
        momentsButton = (LinearLayout) findViewById(R.id.share_wc); // 分享到朋友圈
        wechatWebButton = (LinearLayout) findViewById(R.id.share_wx2); // 分享到好友
        momentsWebButton = (LinearLayout) findViewById(R.id.share_wc2); // 分享到朋友圈
    }

    // 点击事件
    public void bindEvents() {
        //关闭分享面板
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //分享到微信好友
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wx1 selects the webpage share to the friend platform in shareTo; the activity
                // closes as soon as the call returns.
                shareTo("wx1");
                finish();
            }
        });

        //分享到微信朋友圈
        momentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wc1 selects the webpage share to Moments.
                shareTo("wc1");
                finish();
            }
        });

        //分享到微信好友
        wechatWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wx selects the snapshot image share to the friend platform.
                shareTo("wx");
                finish();
            }
        });

        //分享到微信朋友圈
        momentsWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wc selects the snapshot image share to Moments.
                shareTo("wc");
                finish();
            }
        });

        // Long press saves the card to the gallery; returning false leaves the event unconsumed.
        captureLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), "正在保存图片" , Toast.LENGTH_SHORT).show();
                // Calls run directly instead of posting it, so capture and save happen
                // synchronously inside the long-click callback.
                saveImageTask.run(); // 启动保存任务
                return false;
            }
        });
    }

    /**
     * Routes a target string to one of four share methods: wc and wx send the captured card as an
     * image to Moments or friends, wc1 and wx1 send a webpage link. Unknown strings match no case
     * and do nothing. On API 32 and below without write-storage permission it only requests the
     * permission, leaving pendingShareTarget for onRequestPermissionsResult; on API 33 and above
     * the check is skipped.
     */
    public final void shareTo(String method) {
        pendingShareTarget = method;

        // 检查 Android 12 及以下权限
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
        } else {
            // 直接执行分享（包括 Android 13+）
            switch (method) {
                case "wc":
                    shareToMoments();
                    break;
                case "wx":
                    shareToWechat();
                    break;
                case "wc1":
                    shareWebToMoments();
                    break;
                case "wx1":
                    shareWebToWechat();
                    break;
            }
        }
    }
    // 保存图片任务
    public Runnable saveImageTask = new Runnable() {
        @Override
        public void run() {
            // This runs on the UI thread, which renders the layout and has a Looper for the toasts.
            // 1. 保存图片到相册
            try {
                initData();
                // Inserts the fresh capture into the MediaStore image collection with fixed title
                // and description, then asks the media scanner to index shareFile too; an
                // exception from any step shows the failure toast.
                MediaStore.Images.Media.insertImage(getApplication().getContentResolver(), screenshot, "title", "description");
                // 2. 更新相册数据库
                getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(shareFile)));
                Toast.makeText(getApplicationContext(), "保存图片成功", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };
    // 权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the request made by shareTo is handled here.
        if (requestCode == permissionRequestCode) {
            // Only the first result is read because shareTo asks for a single permission; an empty
            // array, as when the request is cancelled, counts as denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replays the same dispatch as shareTo using the target saved before the prompt.
                switch (pendingShareTarget) {
                    case "wc":
                        shareToMoments();
                        break;
                    case "wx":
                        shareToWechat();
                        break;
                    case "wc1":
                        shareWebToMoments();
                        break;
                    case "wx1":
                        shareWebToWechat();
                        break;
                }
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 加载图片
    public final void loadCoverImage(String url) {
        // Fetches the cover with Volley at full decoded size (max width and height 0) in RGB_565,
        // which uses half the memory of ARGB_8888 and has no alpha. Volley delivers callbacks on
        // the main thread, so they can set the ImageView directly; they reach fields through the
        // static accessors below.
        Request<Bitmap> imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Tries three centre images in order: the downloaded cover, the launcher icon,
                // then none; each step runs only if the previous one threw.
                try {
                    Bitmap image = QrCodeUtil.createQrCode(getAppContext(ShareHomeActivity.this), getShareUrl(ShareHomeActivity.this), 300, 300, response);
                    getQrCodeImage(ShareHomeActivity.this).setImageBitmap(image);
                } catch (Exception e) {
                    Bitmap logo = BitmapFactory.decodeResource(ShareHomeActivity.this.getResources(), R.drawable.ic_launcher);
                    try {
                        Bitmap image = QrCodeUtil.createQrCode(getAppContext(ShareHomeActivity.this), getShareUrl(ShareHomeActivity.this), 300, 300, logo);
                        getQrCodeImage(ShareHomeActivity.this).setImageBitmap(image);
                    } catch (Exception x) {
                        try {
                            Bitmap image = QrCodeUtil.createQrCode(getAppContext(ShareHomeActivity.this), getShareUrl(ShareHomeActivity.this), 300, 300, null);
                            getQrCodeImage(ShareHomeActivity.this).setImageBitmap(image);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or decode error the cover is skipped and the icon, then no centre
                // image, is tried.
                Bitmap logo = BitmapFactory.decodeResource(ShareHomeActivity.this.getResources(), R.drawable.ic_launcher);
                try {
                    Bitmap image = QrCodeUtil.createQrCode(getAppContext(ShareHomeActivity.this), getShareUrl(ShareHomeActivity.this), 300, 300, logo);
                    getQrCodeImage(ShareHomeActivity.this).setImageBitmap(image);
                } catch (Exception e) {
                    try {
                        Bitmap image = QrCodeUtil.createQrCode(getAppContext(ShareHomeActivity.this), getShareUrl(ShareHomeActivity.this), 300, 300, null);
                        getQrCodeImage(ShareHomeActivity.this).setImageBitmap(image);
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            }
        });
        // 60-second timeout, one retry, backoff multiplier 1.0 so the retry keeps the same
        // timeout.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(imageRequest);
    }

    /**
     * Static accessors used by the anonymous Volley listeners; each returns the field as it is at
     * call time, which can be null before onCreate or before the first capture.
     */
    public static Bitmap getScreenshot(ShareHomeActivity shareHomeActivity) {
        return shareHomeActivity.screenshot;
    }

    public static Context getAppContext(ShareHomeActivity shareHomeActivity) {
        return shareHomeActivity.appContext;
    }

    public static File getShareFile(ShareHomeActivity shareHomeActivity) {
        return shareHomeActivity.shareFile;
    }

    public static ImageView getQrCodeImage(ShareHomeActivity shareHomeActivity) {
        return shareHomeActivity.qrCodeImage;
    }

    public static String getShareUrl(ShareHomeActivity shareHomeActivity) {
        return shareHomeActivity.shareUrlStr;
    }

    /**
     * Static entry to shareTo, with the same target strings and permission handling.
     */
    public static void dispatchShare(ShareHomeActivity shareHomeActivity, String method) {
        shareHomeActivity.shareTo(method);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede initView so findViewById can resolve the layout's views.
        setContentView(R.layout.share_home);
        // appContext is the activity itself, used for the permission check and QR generation.
        appContext = this;
        MobSDK.init(this);
        // Extras are read before ajaxLoadList, which uses shareUrlStr for the QR code and nickname
        // for the label; any missing extra stays null.
        shareUrlStr = getIntent().getStringExtra("share_url");
        shareIcon = getIntent().getStringExtra("share_icon");
        shareBody = getIntent().getStringExtra("share_body");
        shareTitle = getIntent().getStringExtra("share_title");
        nickname = getIntent().getStringExtra("nickname");
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Read before ajaxLoadList, which scales every size by screenWidth / 1080.
        screenWidth = dm.widthPixels;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window spans the screen width and fits
        // its content vertically.
        getWindow().setLayout(-1, -2);
        initView();
        // bindEvents and ajaxLoadList both use the views found by initView, so this order is
        // required.
        bindEvents(); // 绑定点击事件和长按事件
        ajaxLoadList(); // 布局并生成二维码
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so Countly counts the time this activity is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    // px 转 dp
    public static int px2dp(Context context, float pxValue) {
        // Divides by density and adds 0.5 before truncating, which rounds: with density 2.0, 45 px
        // gives 22.5 + 0.5 = 23 dp.
        float scale = context.getResources().getDisplayMetrics().density;
        Log.i("width", scale + "");
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * Wraps content and sets left, top and right margins, each multiplied by 1.25 and truncated,
     * e.g. 197 becomes 246; bottom stays 0. The fresh LayoutParams replace any rules the view had
     * from XML.
     */
    public void setDiagramView(View view, int left, int top, int right) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                (int) (left * 1.25),
                (int) (top * 1.25),
                (int) (right * 1.25),
                0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sets an exact size scaled by 1.25: left is used as the width and top as the height.
     */
    public void setDiagramView2(View view, int left, int top) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (left * 1.25), (int) (top * 1.25));
        view.setLayoutParams(layoutParams);
    }

    /**
     * Wraps content and sets only a right margin of right * 1.25.
     */
    public void setDiagramView3(View view, int right) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, (int) (right * 1.25), 0);
        view.setLayoutParams(layoutParams);
    }

    public void setDiagramView4(View view, int left, int top) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) (left * 1.25), (int) (top * 1.25), 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * left and top are used unscaled as width and height, while right * 1.25 becomes both the left
     * and the right margin.
     */
    public void setDiagramView5(View view, int left, int top, int right) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(left, top);
        layoutParams.setMargins(
                (int) (right * 1.25),
                (int) (0 * 1.25),
                (int) (right * 1.25),
                0);
        view.setLayoutParams(layoutParams);
    }
    /**
     * Downloads the image at the URL that UrlBuilder.backendUrl builds, takes a targetWidth by
     * targetHeight region from its top-left corner and scales it by 0.8, so 500x400 yields
     * 400x320; the source must be at least that large or createBitmap throws. The result is an
     * immutable ARGB_4444 copy. Network I/O runs on the calling thread.
     */
    public final Bitmap loadScaledBitmap(String imageUrl, int targetWidth, int targetHeight) {
        // 获取屏幕宽度
        int screenWidth = ((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Bitmap map = null;
        URL url = null;
        try {
            url = new URL(UrlBuilder.backendUrl(imageUrl));
            Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
            map = Bitmap.createBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        matrix.postScale(0.8f, 0.8f); // 缩放0.8倍
        Bitmap resizeBmp = Bitmap.createBitmap(map, 0, 0, targetWidth, targetHeight, matrix, true);
        return resizeBmp.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * Opens a connection to the URL built by UrlBuilder.backendUrl and decodes the stream,
     * blocking the caller for the whole download; returns null on an IOException or when the data
     * is not a decodable image.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        URL url;
        try {
            url = new URL(UrlBuilder.backendUrl(urlpath));
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
}
