/*
 * Shows a shareable card built from intent extras (a report image, caption texts and a QR code
 * carrying the current user's uid), then saves it to the gallery or shares it as an image to
 * WeChat friends or Moments. onCreate reads the extras, then initView binds the views, bindEvents
 * wires the buttons and ajaxLoadList fills the card; showBanner adds a strip of alternative
 * images. Picking a banner image swaps the report image and then saves. Saving and sharing both
 * start with initData, which snapshots shareLayout into shareBitmap and writes it to shareFile.
 * Those two fields are then read by saveRunnable or by the share callbacks. Sharing also records
 * the share details in SharedPreferences before the platform call, and shareListener reports the
 * result.
 */
package net.syrivik.mima96.activity.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lzj.gallery.library.views.BannerViewPager;
import com.mob.MobSDK;

import app.util.FadeInDisplayListener;
import app.util.ToastUtil;

import app.enums.ModuleType;

import qrcode.QrCodeUtil;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.fm.FmAds;

public class MaterialHaibaoActivity extends Activity {
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Fade-in listener used only for the first load of the report image in ajaxLoadList; banner
     * picks use their own listener.
     */
    public ImageLoadingListener helper = new FadeInDisplayListener();
    public DisplayImageOptions displayOptions;
    public ImageView reportBackground;
    /**
     * 报告图片
     */
    public ImageView reportImage;
    /**
     * 删除按钮图片
     */
    public ImageView deleteImage;
    public ImageView logoImage;
    public TextView textView;
    public TextView textView1;
    public TextView textView2;
    public TextView textView3;
    public TextView textView4;
    /**
     * 二维码图片
     */
    public ImageView qrcodeImage;
    /**
     * 分享部分所有内容的layout
     */
    public RelativeLayout shareLayout;
    public RelativeLayout qrcodeLayout;
    public RelativeLayout textLayout;
    public RelativeLayout reportLayout;
    public RelativeLayout logoLayout;
    public RelativeLayout contentLayout;
    public RelativeLayout imageLayout;
    /**
     * 分享到微信
     */
    public LinearLayout wechatButton;
    /**
     * 分享到朋友圈
     */
    public LinearLayout momentsButton;

    public LinearLayout buttonLayout1;
    public LinearLayout buttonLayout2;
    public LinearLayout buttonLayout3;
    public LinearLayout buttonLayout4;
    public FrameLayout adLayout;
    /* 广告信息 */
    public List<FmAds> adList = new ArrayList<>();
    public int extraInt1, extraInt2;
    public List<String> imageList = new ArrayList<String>();
    /**
     * Snapshot of shareLayout, rebuilt by every initData call and read right after by saveRunnable
     * or the share callbacks.
     */
    public Bitmap shareBitmap;
    /**
     * Set by saveBitmap; the share callbacks use its existence to choose between a file path and
     * raw bitmap data.
     */
    public File shareFile;
    public FileOutputStream outputStream;
    public Context context;
    public String shareUrl;
    public String shareImage;
    public String shareBody;
    public String shareTitle;
    public String shareType;
    public String recordId;
    public String showContent;
    /**
     * Read from the "record_id2" extra, -1 when absent; only written to the SHARE_SOURCE
     * preferences.
     */
    public int recordNumber;
    public Bitmap bitmap;
    public int screenWidth;
    public final int baseWidth = 1080;

    public BannerViewPager banner;
    /**
     * On selection, the chosen URL is shown in reportImage and a save starts once it has loaded.
     * An out-of-range index is caught and only printed.
     */
    public BannerViewPager.OnClickBannerListener bannerListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int index) {
            try {
                String imgUrl = imageList.get(index);
                // displayImage loads asynchronously, so the callbacks below run later; the toast
                // after this call appears before the load has finished or failed.
                imageLoader.displayImage(imgUrl,
                        reportImage, displayOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Toast.makeText(getApplicationContext(), "保存图片失败",
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // No fade-in here, or the card would be drawn with the image still
                                // transparent. The save waits for the layout pass of the new image.
                                reportImage.post(saveRunnable);
                            }
                        });
                android.util.Log.i("bannerListener", String.valueOf(index));
                android.util.Log.i("bannerListener", String.valueOf(imgUrl));

                Toast.makeText(getApplicationContext(), "正在保存图片", Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Used in two ways: posted after a banner image loads, and called directly from the long-click
     * handler; both run it on the UI thread.
     */
    public Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs on the UI thread, which renders the view and already has a Looper for the
            // toasts.
            try {
                // Must run first so that shareBitmap and shareFile hold this save's snapshot;
                // saveBitmap catches its own write errors, so a failed file write does not reach
                // the catch below.
                initData();
                // Inserts a separate gallery entry from the bitmap itself, independent of whether
                // shareFile was written.
                MediaStore.Images.Media.insertImage(getApplication()
                                .getContentResolver(), shareBitmap, "title",
                        "description");
                // Asks the media scanner to index the file that saveBitmap wrote.
                getApplication()
                        .sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(shareFile)));
                Toast.makeText(getApplicationContext(), "保存图片成功",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "保存图片失败",
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    /**
     * 重写getResources()，固定字体缩放比例为1，不随手机字体大小变化
     *
     * @return 字体缩放固定为1的Resources
     */
    @Override
    public Resources getResources() {
        // Changes the shared Configuration in place and updates only when the scale differs. For
        // example, with a system font scale of 1.3 the first call resets it to 1 and updates;
        // later calls see 1 and return at once. Every getString and decodeResource call in this
        // activity goes through here.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1f) {
                config.fontScale = 1f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, whose findViewById calls need the inflated layout.
        setContentView(R.layout.material_photo_share);
        context = MaterialHaibaoActivity.this;
        // ShareSDK platforms are looked up later in shareToWechat and shareToMoments, so the SDK
        // is initialised here first.
        MobSDK.init(MaterialHaibaoActivity.this);
        shareUrl = getIntent().getStringExtra("share_url");
        shareImage = getIntent().getStringExtra("share_img");
        shareBody = getIntent().getStringExtra("share_body");
        shareTitle = getIntent().getStringExtra("share_title");
        shareType = getIntent().getStringExtra("type");
        recordId = getIntent().getStringExtra("record_id");
        recordNumber = getIntent().getIntExtra("record_id2", -1);

        // equals is called on the constant, so a missing "type" extra is handled here; initView
        // shows the "copied" label under the same condition.
        if (ModuleType.MRYS.getCode().equals(shareType)) {
            showContent = getIntent().getStringExtra("show_content");
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(showContent);
        }
        // Replaces the field's empty list with the extra, which may be null; showBanner handles
        // both null and empty.
        imageList = getIntent().getStringArrayListExtra("imageList");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Order matters: shareType is read above because initView checks it, and bindEvents and
        // ajaxLoadList use the view fields set by initView.
        initView();
        bindEvents();
        ajaxLoadList();

        showBanner();
    }

    @Override
    public void onStart() {
        // 数据统计
        super.onStart();
        // Countly session tracking, paired with onStop below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        // 数据统计
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void showBanner() {
        // With no images the method returns and the banner keeps its layout state.
        if (imageList == null || imageList.size() == 0) {
            return;
        }
        for (String a : imageList) {
            Log.i("img", a);
        }
        if (imageList.size() > 0) {
            // Hands the URL list to the banner and attaches bannerListener, whose index refers
            // into this same list.
            banner.initBanner(imageList, false)
                    .addPageMargin(0, 0).addStartTimer(100)
                    .addRoundCorners(5).finishConfig()
                    .addBannerListener(bannerListener);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    public void ajaxLoadList() {
        // Needs a current user, since getNickname is called on it directly.
        String title = "分享人：" + CrashApplication.getInstance().getCurrentUser().getNickname();
        // 加载统计图片
        String reportimg = shareImage;
        Log.i("thumb_path", String.valueOf(reportimg));
        imageLoader.displayImage(reportimg,
                reportImage, displayOptions, helper);

        textView1.setText("长按图片保存，开启学习之旅");
        textView2.setText(title);
        // The launcher icon is passed to the QR generator as its centre image.
        Bitmap b = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher, null);
        try {
            // (int)(163 * 1.25) = (int)203.75 = 203, so the code is 203 by 203 pixels.
            int qrSize = (int) (163 * 1.25);
            Bitmap bit = QrCodeUtil.createQrCode(context, "https://share.example/vip/?refid="+ CrashApplication.getInstance().getUid(), qrSize, qrSize, b);
            qrcodeImage.setImageBitmap(bit);
        } catch (Exception e) {
            int qrSize = (int) (163 * 1.25);
            Bitmap bit = QrCodeUtil.createQrCode(context, "https://share.example/vip/?refid="+ CrashApplication.getInstance().getUid() , qrSize, qrSize, null);
            qrcodeImage.setImageBitmap(bit);
        }
    }

    public void bindEvents() {
        deleteImage.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               finish();
                                           }
                                       }
        );

        // finish is called right after the share starts, without waiting for the client check or
        // share callbacks.
        wechatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分享到微信好友
                shareToWechat();
                finish();
            }
        });

        momentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享到微信朋友圈
                shareToMoments();
                finish();
            }
        });

        // Saves synchronously on the UI thread; returning false leaves the long click unconsumed.
        shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), "正在保存图片", Toast.LENGTH_SHORT)
                        .show();
                saveRunnable.run();
                return false;
            }
        });
    }

    public void initView() {
        /* 初始化图片组件 */
        reportImage = (ImageView) findViewById(R.id.report);
        deleteImage = (ImageView) findViewById(R.id.delete);
        textView = (TextView) findViewById(R.id.text);
        // shareType must already be read from the intent, which onCreate does before calling this.
        if (ModuleType.MRYS.getCode().equals(shareType)) {
            textView.setText("文案已复制");
        }
        textView1 = (TextView) findViewById(R.id.text1);
        textView2 = (TextView) findViewById(R.id.text2);
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_img);

        /* 初始化layout组件 */
        shareLayout = (RelativeLayout) findViewById(R.id.rl);
        imageLayout = (RelativeLayout) findViewById(R.id.rl1);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.qrcode_rl);
        reportLayout = (RelativeLayout) findViewById(R.id.report_rl);
        textLayout = (RelativeLayout) findViewById(R.id.text_rl);
        logoLayout = (RelativeLayout) findViewById(R.id.logo_rl);
        logoImage = (ImageView) findViewById(R.id.logo_img);
        reportBackground = (ImageView) findViewById(R.id.report_bg);

        wechatButton = (LinearLayout) findViewById(R.id.share_wx);
        momentsButton = (LinearLayout) findViewById(R.id.share_wc);
        banner = (BannerViewPager) findViewById(R.id.banner);
        adLayout = (FrameLayout) findViewById(R.id.fl_ad);
        adLayout.setVisibility(View.VISIBLE);
    }

    public void initData() {
        // getDrawingCache needs shareLayout to be laid out, which is why the banner path posts
        // saveRunnable. The copy keeps the snapshot apart from the cache bitmap that the view owns
        // once caching is turned off.
        shareLayout.setDrawingCacheEnabled(true);
        shareBitmap = Bitmap.createBitmap(shareLayout.getDrawingCache());
        shareLayout.setDrawingCacheEnabled(false);
        saveBitmap(shareBitmap);
    }


    public final void saveBitmap(Bitmap bitmap) {
        // Creates the share directory under external storage if it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/mima96/share");
        if (!file.exists()) {
            file.mkdirs();
        }

        // The name joins shareType and recordId, for example "report" and "12" give report12.jpg,
        // and a null value appears as "null". Saving again with the same pair overwrites the file.
        shareFile = new File("/sdcard/mima96/share/" + shareType + recordId + ".jpg");
        try {
            outputStream = new FileOutputStream(shareFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial file, so shareFile.exists() turns false and the share callbacks
            // fall back to setImageData.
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


    /**
     * 分享微信好友点击事件
     */
    public final void shareToWechat() {
        // Same flow as shareToMoments, but sent to a WeChat friend.
        final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        // The client check is asynchronous; everything else happens in the callback once the
        // result is known.
        platform.isClientValid(new ShareSDKCallback<Boolean>() {

            @Override
            public void onCallback(Boolean result) {
                if (!result) {
                    Toast.makeText(context,
                            getResources().getString(R.string.weixin_not_install),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Takes a fresh snapshot for each share, so the card's current contents are
                    // sent.
                    initData();
                    Platform.ShareParams share = new Platform.ShareParams();
                    share.setShareType(cn.sharesdk.framework.Platform.SHARE_IMAGE);// 分享图片
                    if (shareFile.exists()) {
                        // Rebuilds the same path that saveBitmap wrote to.
                        share.setImagePath("/sdcard/mima96/share/" + shareType + recordId + ".jpg");
                    } else {
                        share.setImageData(shareBitmap);
                    }
                    // Share details are stored before platform.share is called, whatever the
                    // share's outcome.
                    setPro();
                    // Only these three types get a source code; setSource relies on being called
                    // only for them.
                    if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
                        setSource();
                    }
                    // Results come back through shareListener, which is shared by both share
                    // methods.
                    platform.setPlatformActionListener(shareListener);
                    platform.share(share);
                }
            }
        });
    }

    /**
     * 分享朋友圈点击事件
     */
    public final void shareToMoments() {
        // Same steps as shareToWechat, sent to WeChat Moments instead.
        final Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                if (!result) {
                    Toast.makeText(context,
                            getResources().getString(R.string.weixin_not_install),
                            Toast.LENGTH_SHORT).show();
                } else {
                    initData();
                    Platform.ShareParams share = new Platform.ShareParams();
                    share.setShareType(cn.sharesdk.framework.Platform.SHARE_IMAGE);// 分享图片
                    if (shareFile.exists()) {
                        share.setImagePath("/sdcard/mima96/share/" + shareType + recordId + ".jpg");
                    } else {
                        share.setImageData(shareBitmap);
                    }

                    setPro();
                    if ("report".equals(shareType) || "mzy".equals(shareType) || "sign".equals(shareType)) {
                        setSource();
                    }
                    platform.setPlatformActionListener(shareListener);
                    platform.share(share);
                }
            }
        });
    }


    /**
     * Each callback shows a centred toast for the outcome; on error the stack trace is also
     * printed.
     */
    public PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, final int action, HashMap<String, Object> res) {
            ToastUtil.showCenterToast(getApplication(),
                    getString(R.string.share_completed));
        }

        @Override
        public void onError(Platform platform, final int action, Throwable throwable) {
            ToastUtil.showCenterToast(getApplication(),
                    getString(R.string.share_failed));
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, final int action) {
            ToastUtil.showCenterToast(getApplication(),
                    getString(R.string.share_canceled));
        }
    };

    public void setPro() {
        // Stores the sharer's uid, display name, solar birth date parts and the share title, body
        // and url under the "SHARE_WEIXI" preferences.
        SharedPreferences preferences = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        // Only an empty nickname is replaced by the placeholder name; any other value is stored as
        // it is.
        editor.putString("name", "".equals(CrashApplication.getInstance().getCurrentUser().getNickname()) ? "未命名" : CrashApplication.getInstance().getCurrentUser().getNickname());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", shareTitle);
        editor.putString("body", shareBody);
        editor.putString("url", shareUrl);
        // equals is called on shareType, so it must be non-null here; only "report" adds the table
        // name.
        if (shareType.equals("report")) {
            editor.putString("table_name", "addressbook");
        }
        // commit writes synchronously, so the values are stored before platform.share is called.
        editor.commit();
    }

    public void setSource() {
        // Maps the type to a source code: report gives 1, mzy gives 0, sign gives 5; for any other
        // type no source is written.
        SharedPreferences preferences = getSharedPreferences("SHARE_SOURCE", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = preferences.edit();
        if (shareType.equals("report")) {
            editor.putInt("source", 1);
        }
        if (shareType.equals("mzy")) {
            editor.putInt("source", 0);
        }

        if (shareType.equals("sign")) {
            editor.putInt("source", 5);
        }

        // Stored as text, for example "-1" when the "record_id2" extra was absent.
        editor.putString("record_id", recordNumber + "");
        editor.commit();
    }
}
