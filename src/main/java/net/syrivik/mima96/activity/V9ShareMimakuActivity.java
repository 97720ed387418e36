/*
 * Builds a shareable poster screen from a server-described layout. onCreate reads the "title" and
 * "type" extras and the screen width, finds the views, binds listeners, then requests the share
 * layout. The response places a background image, two text labels and a QR code on the poster.
 * Coordinates are given for a 1080-pixel-wide design, then scaled by screenWidth/1080 and by a
 * further 1.25 in the setDiagramView helpers. For the "invite" type, onResume also checks a
 * gift-VIP status, and the toggle calls the open or close endpoint. The same toggle updates
 * giftVipState and the switch drawable once the server confirms. Other helpers save a captured
 * poster bitmap to the gallery and load an info page into a WebView.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;

import android.net.http.SslError;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import qrcode.QrCodeUtil;

import java.io.File;
import java.io.FileOutputStream;

import net.syrivik.mima96.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

/*

分享
*/

public class V9ShareMimakuActivity extends Activity {


    /**
     * Used as the log tag when saving to the gallery fails.
     */
    public String simpleName = getClass().getSimpleName();

    public Context context;

    public ProgressBar progressBar;

    public ImageButton backButton;
    public String title;
    public ImageView shareInfoImage;


    public RelativeLayout reportLayout, qrcodeLayout, textLayout, changeLayout,
            captureLayout, decorLayout, giftVipLayout, dragLayout;

    public ImageView qrcodeImage, reportImage, reportBg;

    public TextView appTitleText, text1View, text2View, infoText, loadingText;

    /**
     * Shared image loader instance; ajaxLoadList uses it to load the poster background into
     * reportImage.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();

    public DisplayImageOptions loadListener;

    /**
     * Passed to displayImage as the loading listener for the poster background.
     */
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener requestTag = new FadeInDisplayListener();
    public ScrollView scrollView;

    /**
     * Width of the display in pixels, set in onCreate before any request. Every layout value from
     * the server is multiplied by this and divided by 1080.
     */
    public int screenWidth;
    public Bitmap capturedBitmap;

    /**
     * Poster background size in design pixels, filled from the share-type response.
     */
    public int thumbWidth, thumbHeight;
    public WebView webView;
    /**
     * type selects the server query, the text layout, the web page and whether the gift-VIP status
     * is checked; shareData holds the raw response string passed on to ShareChangeActivity.
     */
    public String type, shareData;

    /**
     * Raw screen coordinates of the last ACTION_DOWN on dragLayout, used as the origin for the
     * drag check.
     */
    public int touchDownX, touchDownY;

    public ToggleButton giftVipSwitch;


    //开关状态
    public int giftVipState = 0;//0开1关

    /**
     * Request code passed with the storage permission request in saveBitmapToGallery.
     */
    public int CHECK_SCAN_WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // title must be read before initView, because initView writes it into the title bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_share_mimaku);//设置布局文件
        context = this;

        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");

        // screenWidth must be known before ajaxLoadList's response arrives, since all poster
        // positions are scaled from it.
        DisplayMetrics dm = new DisplayMetrics();//计算图片尺寸
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // Views must be looked up before bindEvents and ajaxLoadList, because both the listeners
        // and the response callbacks dereference these fields.
        initView();//初始化界面

        bindEvents();//绑定事件

        ajaxLoadList();//ajax操作

        initSystemBar();//系统状态栏

    }


    public void ajaxLoadList() {


        // The query carries the current user id, the share type from the intent and a fixed
        // record_id of 1.
        String url = UrlBuilder.appendAppParams("https://api.sampleapp.example/apiv3/app/a2i/sc/type/get?user_id="
                + CrashApplication.getInstance().getUid() + "&type=" + type + "&record_id=1");
        String tag = "share_type";

        new AuthRequest(getApplicationContext(), Request.Method.GET, url, tag, false) {

            // On a network failure, the spinner and the share-info button are hidden, so the user
            // cannot open the change screen with no data.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                shareInfoImage.setVisibility(View.GONE);

                Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();

                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                // The raw string is kept in shareData before parsing, so the change screen
                // receives it even when code is non-zero.
                Log.i("TAG", "onMySuccess: " + result);
                progressBar.setVisibility(View.GONE);


                shareData = result;
                try {
                    JSONObject jSonObj = new JSONObject(result);
                    // Only code 0 reveals the poster; any other code shows the server's message,
                    // and poster and button stay in their layout state.
                    if (jSonObj.getInt("code") == 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        shareInfoImage.setVisibility(View.VISIBLE);
                        JSONObject data = jSonObj.getJSONObject("data");
                        JSONObject shareType = data.getJSONObject("shareType");

                        thumbWidth = shareType.getInt("thumb_width");
                        thumbWidth = 1000;
                        thumbHeight = shareType.getInt("thumb_height");
                        thumbHeight = 1000;

                        shareType.getInt("qrcode_y");
                        shareType.getInt("qrcode_width");
                        shareType.getInt("qrcode_x");
                        imageLoader.displayImage(shareType.getString("thumb_path"), reportImage, loadListener, requestTag);
                        // Left and right margins both come from thumb_x. With thumb_x 40 on a
                        // 1080-wide screen, 40*1080/1080 = 40, and setDiagramView turns it into 50
                        // px.
                        setDiagramView(reportLayout, shareType.getInt("thumb_x") * screenWidth / 1080, (int) (shareType.getInt("thumb_y") * screenWidth / 1080), shareType.getInt("thumb_x") * screenWidth / 1080);
                        // thumbWidth and thumbHeight are 1000 at this point. On a 720-px screen,
                        // 1000*720/1080 = 666 (integer division), and setDiagramView2 scales that
                        // to 832 px square.
                        setDiagramView2(reportImage, thumbWidth * screenWidth / 1080, thumbHeight * screenWidth / 1080, 0);

                        // The QR block sits at design position (550, 750). On a 720-px screen that
                        // is margins of 366 and 500, which become 457 and 625 after the 1.25
                        // factor.
                        setDiagramView(qrcodeLayout, screenWidth * 550 / 1080, screenWidth * 750 / 1080, 0);
                        setDiagramView2(qrcodeImage, screenWidth * 200 / 1080, screenWidth * 200 / 1080, 0);

                        // The text block starts 50 raw pixels below the QR block's design top. On
                        // 720 px that is 500 + 50 = 550, so a top margin of 687 after scaling.
                        setDiagramView(textLayout, screenWidth * 25 / 1080, screenWidth * 750 / 1080 + 50, 0);
                        setDiagramView3(text1View, screenWidth * 200 / 1080);

                        // The MRYS type swaps the two server strings and pushes text2 further down
                        // (180 instead of 90 design px). The other types show text1 plus a fixed
                        // app string.
                        if (ModuleType.MRYS.getCode().equals(type)) {
                            setDiagramView4(text2View, screenWidth * 180 / 1080, screenWidth * 200 / 1080);
                            text1View.setText(shareType.getString("text2"));
                            text2View.setText(shareType.getString("text1"));

                        } else {
                            setDiagramView4(text2View, screenWidth * 90 / 1080, screenWidth * 200 / 1080);
                            text1View.setText(shareType.getString("text1"));
                            text2View.setText(getString(R.string.share_qrcode_text));
                        }

                        Bitmap mBitmap;

                        // A logo-free code is shown at once, so a code is visible while the avatar
                        // or launcher icon is prepared; the later calls overwrite it. The side is
                        // 1.25 × qrcode_width, e.g. 200 → 250 px.
                        mBitmap = QrCodeUtil.createQrCode(context, shareType.getString("qrcode_content"), (int) (shareType.getInt("qrcode_width") * 1.25), (int) (shareType.getInt("qrcode_width") * 1.25), null);
                        qrcodeImage.setImageBitmap(mBitmap);

                        // Only a non-null cover path containing "http" is fetched as a remote
                        // avatar; otherwise the launcher icon is embedded locally.
                        if (CrashApplication.getInstance().getCurrentUser().getCoverPath() != null && CrashApplication.getInstance().getCurrentUser().getCoverPath().contains("http")) {

                            drawQrcode(CrashApplication.getInstance().getCurrentUser().getCoverPath(), shareType);
                        } else {
                            try {
                                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                                mBitmap = QrCodeUtil.createQrCode(context, shareType.getString("qrcode_content"), (int) (shareType.getInt("qrcode_width") * 1.25), (int) (shareType.getInt("qrcode_width") * 1.25), logo);
                                qrcodeImage.setImageBitmap(mBitmap);
                            } catch (Exception e1) {
                                mBitmap = QrCodeUtil.createQrCode(context, shareType.getString("qrcode_content"), (int) (shareType.getInt("qrcode_width") * 1.25), (int) (shareType.getInt("qrcode_width") * 1.25), null);
                                qrcodeImage.setImageBitmap(mBitmap);
                            }

                        }


                    } else {
                        Toast.makeText(context, jSonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any JSON key missing from the response ends here, leaving whatever views
                    // were already set up before the failing lookup.
                    e.printStackTrace();

                }

            }

        };


    }

    // 以用户头像为中心图标生成二维码，失败时依次退回到应用图标和无图标
    public final void drawQrcode(final String imageUrl, final JSONObject qrcodeInfo) {
        // maxWidth and maxHeight of 0 ask Volley to decode the avatar at full size, in RGB_565.
        // Both listeners end by setting qrcodeImage, so the plain code from ajaxLoadList is
        // replaced on every path that succeeds.
        Request<Bitmap> mImageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {

                    Bitmap mBitmap = QrCodeUtil.createQrCode(context, qrcodeInfo.getString("qrcode_content"), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), response);
                    qrcodeImage.setImageBitmap(mBitmap);
                } catch (Exception e) {
                    // Reached when QR generation with the avatar throws; the launcher icon is
                    // tried next.
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    Bitmap mBitmap = null;
                    try {
                        mBitmap = QrCodeUtil.createQrCode(context, qrcodeInfo.getString("qrcode_content"), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), logo);
                        qrcodeImage.setImageBitmap(mBitmap);
                    } catch (Exception e1) {

                        try {
                            mBitmap = QrCodeUtil.createQrCode(context, qrcodeInfo.getString("qrcode_content"), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), null);
                            qrcodeImage.setImageBitmap(mBitmap);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                    }
                }

            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed avatar download falls back to the same icon-then-plain sequence as a
                // failed generation.
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                Bitmap mBitmap = null;
                try {
                    mBitmap = QrCodeUtil.createQrCode(context, qrcodeInfo.getString("qrcode_content"), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), logo);
                    qrcodeImage.setImageBitmap(mBitmap);
                } catch (Exception e1) {
                    try {
                        mBitmap = QrCodeUtil.createQrCode(context, qrcodeInfo.getString("qrcode_content"), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), (int) (qrcodeInfo.getInt("qrcode_width") * 1.25), null);
                        qrcodeImage.setImageBitmap(mBitmap);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }

            }
        });
        // The timeout is 60 seconds, with one retry and a backoff multiplier of 1.0, so the retry
        // also waits up to 60 seconds.
        mImageRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // The request goes on the application-wide Volley queue; responses are delivered to the
        // listeners above.
        CrashApplication.getHttpQueue().add(mImageRequest);

    }

    public final void saveBitmapToGallery(Bitmap saveBitmap) {
        // The runtime check happens only on API levels 23 to 32. When the permission is missing
        // there, the request dialog is started and this call ends without saving.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,

                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CHECK_SCAN_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);

            return;
        }

        // A null bitmap is silently ignored, with no toast.
        if (null != saveBitmap) {

            try {
                // insertImage stores the bitmap in the shared image collection and returns its
                // content URI as a string. The title gets a millisecond timestamp, so repeated
                // saves get distinct names.
                String mediaUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        saveBitmap, "share_invite_" + System.currentTimeMillis() + ".jpg", "sampleapp");

                // A null path from getRealPathFromURI makes new File throw. Control then jumps to
                // the catch, which shows the failure toast even though the image was already
                // inserted.
                String inserted_file_path = getRealPathFromURI(Uri.parse(mediaUrl));
                savedFile = new File(inserted_file_path);

                // The scan broadcast carries the content URI returned by insertImage, not a file
                // URI.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(mediaUrl));
                context.sendBroadcast(scanIntent);


                ToastUtil.showCenterToast(context, getString(R.string.save_photo_success));
            } catch (Exception ex) {
                Log.e(simpleName, "saveBitmapFile Exception:" + ex.getMessage());
                ex.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.save_photo_fail));
            }
        }

    }


    /**
     * Looks up the DATA column for a media content URI and returns it, or null if the query, the
     * column lookup or the read throws. The cursor is closed in every case.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The first row is read without checking moveToFirst's result; an empty cursor makes
            // getString throw, which returns null.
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


    public FileOutputStream outputStream;
    public File savedFile;


    public void bindEvents() {
        // Both the info icon and changeLayout open ShareChangeActivity with the same extras, so
        // either tap leads to the same screen.
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                V9ShareMimakuActivity.this.finish();
            }
        });


        shareInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ShareChangeActivity.class);
                // shareData is null until the share-type response arrives, so an early tap passes
                // no data.
                intent.putExtra("data", shareData);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });


        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareChangeActivity.class);
                intent.putExtra("data", shareData);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

        giftVipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The branch follows giftVipState, not isChecked: state 0 (open) sends a close
                // request, and state 1 sends an open request. The state flips only when the server
                // replies with code 0.
                if (giftVipState == 0) {


                    close();


                } else {

                    open();


                }
            }
        });

        // 向下拖动超过阈值时隐藏说明文字并显示加载提示
        dragLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used, so the result is unaffected by the
                        // view's own position while it is dragged.
                        touchDownX = (int) event.getRawX();
                        touchDownY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the vertical drag is checked: more than 20 px down from the
                        // touch-down point swaps the text for the loading hint.
                        int rawY = (int) event.getRawY();
                        if (rawY - touchDownY > 20) {
                            infoText.setVisibility(View.INVISIBLE);
                            loadingText.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Returning true for every event, ACTION_DOWN included, is what keeps the MOVE
                // events arriving at this listener.
                return true;
            }
        });


    }

    public void initSystemBar() {
        //状态栏
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Copies the rendered poster from the drawing cache and saves it. The copy is made before the
     * cache is turned off, so the saved pixels come from the cache while it is still enabled.
     */
    public void initData() {
        // The drawing cache only exists while enabled, so the layout must be drawn before this is
        // called or the cache may be empty.
        captureLayout.setDrawingCacheEnabled(true);
        capturedBitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
        captureLayout.setDrawingCacheEnabled(false);
        saveBitmapToGallery(capturedBitmap);
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        changeLayout = (RelativeLayout) findViewById(R.id.change_rl);
        shareInfoImage = (ImageView) findViewById(R.id.share_infor);

        appTitleText = (TextView) findViewById(R.id.txtAppTitle);
        appTitleText.setText(title);


        reportImage = (ImageView) findViewById(R.id.report);
        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_img);

        captureLayout = (RelativeLayout) findViewById(R.id.rl);
        // decorLayout is assigned without a cast through the generic findViewById.
        decorLayout = findViewById(R.id.rl1);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.qrcode_rl);
        reportLayout = (RelativeLayout) findViewById(R.id.report_rl);
        textLayout = (RelativeLayout) findViewById(R.id.text_rl);
        reportBg = (ImageView) findViewById(R.id.report_bg);

        webView = (WebView) findViewById(R.id.webview);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        dragLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        giftVipLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);

        loadingText = (TextView) findViewById(R.id.loading_txt);
        infoText = (TextView) findViewById(R.id.text);


        // The toggle's look is driven by setButtonDrawable in the gift-VIP callbacks rather than
        // by its checked state.
        giftVipSwitch = (ToggleButton) findViewById(R.id.select);

    }

    public void loadWebView() {
        //字体
        WebSettings ws = webView.getSettings();
        // Text size is fixed at NORMAL, in line with the fixed font scale in getResources.
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        // 设置H5页面
        WebViewClient viewClient = new WebViewClient() {
            public void handleSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // The loading hint is removed and the page shown only after the page has fully loaded.
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingText.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadingText.setText("加载失败");
                webView.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("url==", url);
                // The base implementation returns false, so every navigated URL is loaded inside
                // this WebView; it is only logged here.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        webView.setBackgroundColor(getResources().getColor(R.color.v9_default_bg));//背景颜色
        webView.setWebViewClient(viewClient);
        webView.getSettings().setJavaScriptEnabled(true);

        // Only the "invite" and "hxbd" types have a page; any other type leaves the WebView empty.
        if ("invite".equals(type)) {
            loadurl(webView, "https://wx.sampleapp.example/bulletin/detail/254");
        } else if ("hxbd".equals(type)) {
            loadurl(webView, "https://wx.sampleapp.example/bulletin/detail/253");
        }


    }

    public void loadurl(final WebView view, final String url) {

        view.loadUrl(url);//载入网页

    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics session tracking is started here and stopped in onStop, so the two calls stay
        // paired with the visible lifetime.
        ly.count.android.sdk.Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop(){
        super.onStop();
        ly.count.android.sdk.Countly.sharedInstance().onStop();
    }

    /**
     * Replaces the view's layout params with WRAP_CONTENT and the given margins, each multiplied
     * by 1.25 and truncated. Any alignment rules set in the XML are dropped.
     */
    public void setDiagramView(View view, int left, int top, int right) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) (left * 1.25), (int) (top * 1.25), (int) (right * 1.25), 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * The size is scaled by 1.25; the fourth argument becomes the right margin unscaled, and the
     * left and top margins are 0.
     */
    public void setDiagramView2(View view, int width, int height, int top) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * 1.25), (int) (height * 1.25));
        layoutParams.setMargins(0, 0, top, 0);
        view.setLayoutParams(layoutParams);
    }
    /**
     * Width and height are applied unscaled; only the left and right margins get the 1.25 factor.
     */
    public void setDiagramView5(View view, int width, int height, int margin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins((int) (margin * 1.25), 0, (int) (margin * 1.25), 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * The single argument becomes a right margin after the 1.25 factor; the other margins are 0.
     */
    public void setDiagramView3(View view, int top) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, (int) (top * 1.25), 0);
        view.setLayoutParams(layoutParams);
    }


    /**
     * The first value becomes the top margin and the second the right margin, both multiplied by
     * 1.25.
     */
    public void setDiagramView4(View view, int top, int right) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) (top * 1.25), (int) (right * 1.25), 0);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Status is re-read on every resume so the switch reflects changes made on other screens.
        if ("invite".equals(type)) {
            getStatus();
        }

    }

    public void getStatus() {
        String url = UrlBuilder.appendAppParams("https://api.sampleapp.example/apiv3/app/a2i/em/giftvip/status/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        String tag = "giftvip_open";

        new AuthRequest(context, Request.Method.GET, url, tag, false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject entity = new JSONObject(result);
                    if (entity.getInt("code") == 0) {
                        JSONObject data = entity.getJSONObject("data");
                        // Users without a granted gift VIP never see the switch. For the others,
                        // openGiftVip true maps to state 0 with drawable switch1, and false to
                        // state 1 with switch2.
                        if (data.getBoolean("hasGrantedGiftVip")) {
                            giftVipLayout.setVisibility(View.VISIBLE);

                            if (data.getBoolean("openGiftVip")) {
                                giftVipState = 0;
                                giftVipSwitch.setButtonDrawable(R.drawable.switch1);
                            } else {
                                giftVipState = 1;
                                giftVipSwitch.setButtonDrawable(R.drawable.switch2);

                            }
                        } else {
                            giftVipLayout.setVisibility(View.GONE);
                        }
                    } else {

                        Toast.makeText(context, entity.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };
    }

    public void open() {

        String url = UrlBuilder.appendAppParams("https://api.sampleapp.example/apiv3/app/a2i/em/giftvip/open/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        String tag = "giftvip_open";

        new AuthRequest(context, Request.Method.GET, url, tag, false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject entity = new JSONObject(result);
                    if (entity.getInt("code") == 0) {
                        // State and drawable change only after code 0, so a failed request leaves
                        // the switch as it was. The "refresh_giftvip" broadcast tells listeners to
                        // re-read the status.
                        giftVipState = 0;
                        giftVipSwitch.setButtonDrawable(R.drawable.switch1);
                        Toast.makeText(context, entity.getString("message"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("refresh_giftvip");
                        sendBroadcast(intent);
                    } else {

                        Toast.makeText(context, entity.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };

    }

    public void close() {

        String url = UrlBuilder.appendAppParams("https://api.sampleapp.example/apiv3/app/a2i/em/giftvip/close/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        String tag = "giftvip_close";

        new AuthRequest(context, Request.Method.GET, url, tag, false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject entity = new JSONObject(result);
                    if (entity.getInt("code") == 0) {
                        // The closed state mirrors open(): state 1 and switch2, then the same
                        // refresh broadcast, then the message.
                        giftVipState = 1;
                        giftVipSwitch.setButtonDrawable(R.drawable.switch2);
                        Intent intent = new Intent();
                        intent.setAction("refresh_giftvip");
                        sendBroadcast(intent);

                        Toast.makeText(context, entity.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(context, entity.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };

    }

    // 固定字体缩放比例，不随系统字体大小变化
    @Override
    public Resources getResources() {
        // Every resource lookup through this activity, the bitmap decodes in the QR fallbacks
        // included, goes through here. A non-default fontScale is reset to 1.0 on the shared
        // Configuration before it is returned.
        Resources resources = super.getResources();
        if (resources != null && resources.getConfiguration() != null
                && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return resources;
    }


}
