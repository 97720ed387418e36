/*
 * Shows one course activity. It loads the activity's detail, its red-packet status and guide list
 * from the backend, then fills the header views and a WebView with the course HTML. It also wires
 * the buttons for the map, hotel link, phone, sharing, QR code, red packet and enrollment.
 * Enrollment runs as a chain: checkCertification, then phone validation or membership application
 * (whose result code 2 restarts the check), then checkContactInfo, then the type chooser that
 * starts V10ActivityEnrollActivity. The hongbao, QR, share and enroll buttons send guests to
 * V9LoginByWxActivity instead. course, the fee fields, the single dialog field and qrDialog are
 * shared between callbacks, so the chooser needs loadActivityDetail to have run; WeChat binding
 * travels from platform callbacks through a Handler to bindPlatformAccount.
 */
package net.syrivik.mima96.activity.course;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.CurrencyUtil2;
import app.util.FadeInDisplayListener;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.util.SystemUtils;

import app.enums.LoginType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.bumptech.glide.Glide;

import qrcode.QrCodeUtil;


import app.common.AppConfig;
import app.common.DateUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailMapActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.domain.HongbaoRecord;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deprecation warnings are silenced for the whole class, which relies on deprecated APIs such as
 * AsyncTask, ProgressDialog, the no-argument Handler constructor and Display.getWidth.
 */
@SuppressWarnings("deprecation")
public class V9ActivityDetailActivity extends Activity {
    /**
     * Header text views bound in initView; className and classTeacher get the course title and
     * teacher only when the detail request succeeds.
     */
    public TextView className, classTeacher, teacherIntro, teacherTitle1, teacherTitle2, teacherTitle3, teacherTitle4;
    public Button enrollButton;
    /**
     * Shows the course content after loadActivityDetail wraps it in an HTML page whose stylesheet
     * stretches images to full width.
     */
    public WebView contentWebView;
    public WebView extraWebView1, extraWebView2, extraWebView3, extraWebView4;
    /**
     * Looked up in initView from generic ids: mapLayout, hotelLayout, enrollLayout and phoneLayout
     * come from relativeLayout2 to relativeLayout5, and courseBtnLayout is hidden once enrollment
     * has closed.
     */
    public RelativeLayout mapLayout, phoneLayout, courseBtnLayout, layout1, hotelLayout, enrollLayout;
    /**
     * Comes from the Serializable extra "activity" or is null; a successful detail reply with an
     * act object replaces it. dialog(), openShare() and the enroll row dereference it, so they
     * need one of these sources to have set it.
     */
    public Course course;
    /**
     * Raw course HTML from the server, then overwritten with the full page loaded into
     * contentWebView.
     */
    public String content;
    /**
     * Starts empty so the map row refuses navigation until the detail reply supplies an address.
     */
    public String address = "";
    public ImageButton backButton;
    public TextView titleText, timeText, placeText, moneyText, phoneText, hotalText;
    public ImageView classImage, hongbaoImage, shareButton;
    public ImageLoader dataHelper = ImageLoader.getInstance();
    public ImageLoadingListener presenter = new FadeInDisplayListener();
    public DisplayImageOptions shareHelper;
    public ImageView courseQr;
    public PopupWindow popupWindow = null;
    public LayoutInflater inflater;
    public int screenWidth, screenHeight;
    /**
     * Set only by loadActivityDetail from the deserialized course; dialog() prints them after a
     * yen sign and compares feeReview with zero, so the chooser depends on that reply having
     * arrived.
     */
    public BigDecimal fee, feeReview, feeGohome;
    /**
     * Opened as a VIEW URI by the hotel row; blank means there is no hotel link to show.
     */
    public String enrollmentAddress;
    /**
     * The id of the intent's course, else the int extra "activityId", which falls back to 0 when
     * absent; the QR request and the course-less red-packet grab use it.
     */
    public int activityId;
    public View dialogView;
    /**
     * One field shared by dialog(), dialogs() and dialogs2(); each replaces it with a new
     * AlertDialog, so every close button dismisses whichever of them was created last.
     */
    public AlertDialog dialog;
    public Context context;
    public String cityName = "";
    /**
     * Second phone number taken from the place object; while empty, the phone chooser hides its
     * second row.
     */
    public String contactPhone = "";
    /**
     * Read from the application in onCreate and placed in the detail and red-packet URLs and in
     * the share links' refid.
     */
    public int memberId;
    public int defaultEnrollType = 2;
    /**
     * Row picked in the enrollment chooser: 1 new student, 2 review, 3 volunteer, 4 go home; the
     * next button maps it to an enroll_type extra.
     */
    public int enrollChoice = 1;
    /**
     * 1 dials the first number of the phone chooser, 2 the second.
     */
    public int phoneChoice = 1;
    /**
     * Filled by parseGuides, which clears it first and skips entries equal to one already present.
     */
    public List<GuidesNew> guides = new ArrayList<GuidesNew>();
    /**
     * Set only when a grab returns code 0; while it is non-null the red-packet icon reopens the
     * result dialog instead of sending another grab.
     */
    public HongbaoRecord hongbaoRecord;
    /**
     * Last grab result: 1 after success, otherwise the status the server returned; dialogs2() maps
     * 0 to 5 to its messages.
     */
    public int grabStatus;
    public String introduction;
    /**
     * Created once by showDialg and reused by every request that shows progress.
     */
    public ProgressDialog progressDialog;
    public AlertDialog warnDialog;
    /**
     * True after onCreate when the API level is above S_V2 or write storage permission is already
     * granted; false otherwise.
     */
    public boolean storagePermitted;
    /**
     * Hold the streams of the latest loadCoverBitmap call, which closes them in its finally block.
     */
    public InputStream inputStream;
    public FileOutputStream outputStream;
    public File imageFile;
    public FrameLayout frameLayout;
    public ProgressBar progressBar;
    public View wxDialogView;
    public Button commitButton, cancelButton;
    /**
     * Shared by showWxBindDialog and showQrcode; each replaces it, so their buttons dismiss the
     * most recently created one.
     */
    public AlertDialog qrDialog;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static V9ActivityDetailActivity instance;
    /**
     * Value of the "from" extra; "tixi" hides the course button area after the detail loads.
     */
    public String fromSource;
    public boolean wxBindPending = false;
    /**
     * Request code that onRequestPermissionsResult matches before opening the share screen.
     */
    public int permissionRequestCode = 1;

    /**
     * Downloads the cover, caches it on external storage and returns the decoded bitmap or null.
     * It opens network streams on the calling thread, so it belongs on a worker thread, as
     * CoverImageTask.doInBackground runs it. The cache file name is taken from
     * course.getCoverPath(), not from url, so course must be set.
     */
    public final Bitmap loadCoverBitmap(String url) {
        // Keeps the text after the last slash, e.g. a cover path ending in /img/cover.jpg gives
        // cover.jpg; a path without a slash is used whole because lastIndexOf returns -1 and the
        // substring starts at 0.
        String imageName = course.getCoverPath().substring(course.getCoverPath().lastIndexOf("/") + 1);
        File images = new File("/sdcard/mima96/images/");
        // mkdirs also creates any missing parents of the cache folder.
        if (!images.exists()) images.mkdirs();

        imageFile = new File("/sdcard/mima96/images/" + imageName);
        imageFile.exists();
        Bitmap bitmap = null;
        InputStream coverStream = null;
        // The stream fields are reset so the finally block closes only what this call opened.
        inputStream = null;
        outputStream = null;
        try {
            // The URL is opened twice because decodeStream consumes the first stream; the second
            // connection feeds the file copy.
            coverStream = new URL(UrlBuilder.backendUrl(url)).openStream();
            // If the data does not decode, decodeStream gives null, createBitmap throws, and the
            // catch leaves bitmap null.
            bitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(coverStream));
            inputStream = new URL(UrlBuilder.backendUrl(url)).openStream();
            outputStream = new FileOutputStream(imageFile);
            int length = -1;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // count actually read each time.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
                outputStream.flush();
            }
            // Returning from inside try still runs the finally block, so all three streams are
            // closed.
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream may still be null if an earlier step threw, which closeQuietly
            // tolerates.
            closeQuietly(coverStream);
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        // Reached only after an exception: null if decoding failed, or the decoded bitmap if only
        // the file copy failed.
        return bitmap;
    }

    /**
     * Closes a stream, ignoring null and logging any error so one failed close does not stop the
     * others.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the cover off the UI thread, then shows it in classImage scaled to screen width, or
     * the placeholder when loading fails.
     */
    public class CoverImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... params) {
            return loadCoverBitmap(params[0]);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            try {
                Bitmap bitmap;
                // A null result covers both a failed download and a failed decode.
                if (result == null) {
                    bitmap = getPlaceholderBitmap();
                    classImage.setImageBitmap(bitmap);
                    return;
                }
                // Both axes get the factor screen width / bitmap width, keeping the aspect ratio:
                // on a 1080-pixel-wide screen a 540x300 image scales by 2.0 to 1080x600.
                int wid = ((android.view.WindowManager) V9ActivityDetailActivity.this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                bitmap = result;
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                float scaleWidth = ((float) wid) / w;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleWidth);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                classImage.setImageBitmap(scaledBitmap);
            } catch (Exception e) {
                classImage.setImageBitmap(getPlaceholderBitmap());
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the cached cover written by loadCoverBitmap and scales it to screen width the same
     * way. decodeFile gives null when the file is missing, so the cache must exist before this is
     * called.
     */
    public final Bitmap loadLocalCoverBitmap() {
        String imageName = course.getCoverPath().substring(course.getCoverPath().lastIndexOf("/") + 1);
        Bitmap bitmap;
        int wid = ((android.view.WindowManager) V9ActivityDetailActivity.this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        bitmap = BitmapFactory.decodeFile("/sdcard/mima96/images/" + imageName);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleWidth = ((float) wid) / w;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return bitmap;
    }

    /**
     * Decodes the placeholder drawable and scales it to screen width, so failed covers fill the
     * same width as loaded ones.
     */
    public final Bitmap getPlaceholderBitmap() {
        Bitmap bitmap;
        int wid = ((android.view.WindowManager) V9ActivityDetailActivity.this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleWidth = ((float) wid) / w;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return bitmap;
    }

    /**
     * Created with the activity on the main thread, so platform callbacks, which may arrive on
     * another thread, reach the UI through it. what 1 is authorization success and starts
     * bindPlatformAccount, 2 is error, 3 is cancel.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 成功
                    Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
                    // The platform object travels in obj so the bind request can read its stored
                    // user data.
                    Platform plat = (Platform) msg.obj;
                    PlatformDb db = plat.getDb();
                    Log.i("platDB", db.toString());
                    bindPlatformAccount(plat);
                    break;
                case 2:
                    // 失败
                    Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    //取消
                    Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Turns each platform outcome into a Handler message: error becomes 2, complete 1, cancel 3.
     */
    public PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.i("status:", "onError");
            // 失败的回调，platform:平台对象，action:表示当前的动作， t:异常信息
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            handler.sendMessage(msg);
            t.printStackTrace();
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            Log.i("status:", "onComplete");
            Log.i("platform:", platform.getName());
            // Prints every returned key and value to standard output.
            for (Map.Entry<String, Object> entry : res.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                System.out.println(key + "： " + value);
            }
            // 成功的回调
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb db = platform.getDb();
                String userToken = db.getToken();
                String userSex = db.getUserGender();
                String userIcon = db.getUserIcon();
                String userId = db.getUserId();
                String userName = db.getUserName();
            }
            // Success is reported for any completed action, not only user-info requests.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i("status:", "onCancel");
            // 取消
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            handler.sendMessage(msg);
        }
    };

    /**
     * Opens the phone chooser with the fixed number first and the place's contact phone second.
     */
    private void contactLayoutClick() {
        phoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs("4001234567", contactPhone);
            }
        });
    }

    /**
     * Guests go to V9LoginByWxActivity. A logged-in user without a stored record triggers a grab,
     * using course's id when course is set and activityId otherwise; once a record exists, the
     * saved result dialog opens again.
     */
    private void hongbaoClick() {
        hongbaoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    if (hongbaoRecord == null) {
                        if (course == null) {
                            grabHongbao(activityId);
                        } else {
                            grabHongbao(course.getId());
                        }
                    } else {
                        dialogs2(grabStatus, hongbaoRecord);
                    }
                }
            }
        });
    }

    /**
     * Guests go to login; others request the activity's barcode, which is then shown as a QR code.
     */
    private void courseQrClick() {
        courseQr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    getActBarcode(activityId);
                }
            }
        });
    }

    /**
     * Guests go to login; others start the certification chain that ends in the enrollment
     * chooser.
     */
    private void enrollButtonClick() {
        enrollButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    checkCertification();
                }
            }
        });
    }

    /**
     * 选择报名人类型
     */
    public void dialog() {
        // Resetting the choice to 1 matches img1 being shown as checked below, so each opening
        // starts on the new-student row.
        enrollChoice = 1;
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_activity_detail_dialog, null);
        TextView new_tv = (TextView) dialogView.findViewById(R.id.new_tv);
        final ImageView img1 = (ImageView) dialogView.findViewById(R.id.img1);
        final ImageView img2 = (ImageView) dialogView.findViewById(R.id.img2);
        final ImageView img3 = (ImageView) dialogView.findViewById(R.id.img3);
        final ImageView img4 = (ImageView) dialogView.findViewById(R.id.img4);
        RelativeLayout relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout);
        RelativeLayout relativeLayout1 = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout1);
        RelativeLayout relativeLayout2 = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout2);
        RelativeLayout relativeLayout3 = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout3);
        RelativeLayout relativeLayout4 = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout4);
        TextView review_tv = (TextView) dialogView.findViewById(R.id.review_tv);
        TextView volunteer_tv = (TextView) dialogView.findViewById(R.id.volunteer_tv);
        TextView gohome_tv = (TextView) dialogView.findViewById(R.id.gohome_tv);
        final Button total = (Button) dialogView.findViewById(R.id.total);
        Button next = (Button) dialogView.findViewById(R.id.next);

        new_tv.setText("¥" + fee);

        img1.setVisibility(View.VISIBLE);
        total.setText(getString(R.string.activity_detail_total) + "¥" + fee);

        // getIsReview returns a Boolean; the null check comes first so unboxing a null does not
        // throw.
        if (course.getIsReview() != null && course.getIsReview()) {
            //是否有复习班
            relativeLayout2.setVisibility(View.VISIBLE);
            // BigDecimal.compareTo returns 1 only when feeReview is above zero; e.g. 300.00 shows
            // ¥300.00 while 0.00 shows the free label.
            if (feeReview.compareTo(BigDecimal.ZERO) == 1) {
                review_tv.setText("¥" + feeReview);
            } else {
                review_tv.setText(getString(R.string.enroll_record_free));
            }
        } else {
            relativeLayout2.setVisibility(View.GONE);
        }
        // The volunteer row shows no price and its total is always ¥0.
        if (course.getIsVolunteer() != null && course.getIsVolunteer()) {
            relativeLayout3.setVisibility(View.VISIBLE);
        } else {
            relativeLayout3.setVisibility(View.GONE);
        }
        if (course.getIsGohome() != null && course.getIsGohome()) {
            relativeLayout4.setVisibility(View.VISIBLE);
            gohome_tv.setText("¥" + feeGohome);
        } else {
            relativeLayout4.setVisibility(View.GONE);
        }

        //关闭
        relativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The top row closes the chooser without enrolling.
                dialog.dismiss();
            }
        });

        //新生
        relativeLayout1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each row sets its choice, shows only its own check mark and rewrites the total
                // with its price.
                enrollChoice = 1;
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);

                total.setText(getString(R.string.activity_detail_total) + "¥" + fee);
            }
        });

        //复习生
        relativeLayout2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                enrollChoice = 2;
                img2.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);

                total.setText(getString(R.string.activity_detail_total) + "¥" + feeReview);
            }
        });

        //志愿者
        relativeLayout3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                enrollChoice = 3;
                img3.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);

                total.setText(getString(R.string.activity_detail_total) + "¥" + 0);
            }
        });

        relativeLayout4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                enrollChoice = 4;
                img4.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                total.setText(getString(R.string.activity_detail_total) + "¥" + feeGohome);
            }
        });


        //立即报名
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //网络不可用时提示
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                    return;
                }
                // Dismissal follows the network check, so without network the chooser stays open.
                dialog.dismiss();
                // Choice 1 sends enroll_type 0, 2 sends 5, 3 sends 6 and 4 sends 1; each also
                // records a COURSE_TO_APPLY Countly event tagged with the choice.
                if (enrollChoice == 1) {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("type", "new");
                    Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                    Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
                    intent.putExtra("activity", course);
                    intent.putExtra("enroll_type", 0);
                    intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                    startActivity(intent);
                }
                if (enrollChoice == 2) {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("type", "review");
                    Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                    Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
                    intent.putExtra("activity", course);
                    intent.putExtra("enroll_type",5);
                    intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_old));
                    startActivity(intent);
                }
                if (enrollChoice == 3) {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("type", "volunteer");
                    Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                    // A non-numeric getVolunteerEnroll counts as 0. 1 opens the form, 2 shows
                    // full, and anything else shows not started.
                    int status;
                    try {
                        status = Integer.parseInt(course.getVolunteerEnroll());
                    } catch (NumberFormatException e) {
                        status = 0;
                    }
                    // Only status 1 opens the volunteer form; the event above is recorded even
                    // when a toast is shown instead.
                    if (status != 1) {
                        String msg = getString(R.string.detail_no_start);
                        if (status == 2) {
                            //已满
                            msg = getString(R.string.detail_full);
                        }
                        ToastUtil.showCenterToast(context, msg);
                    } else {
                        Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
                        intent.putExtra("activity", course);
                        intent.putExtra("enroll_type", 6);
                        intent.putExtra("nav_title", getString(R.string.activity_detail_apply_volunteer));
                        startActivity(intent);
                    }
                }
                if (enrollChoice == 4) {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("type", "gohome");
                    Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                    Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
                    intent.putExtra("activity", course);
                    intent.putExtra("enroll_type", 1);
                    intent.putExtra("nav_title", getString(R.string.enroll_home));
                    startActivity(intent);
                }
            }
        });
        // setContentView follows show() because an AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog = new android.app.AlertDialog.Builder(context, R.style.home_dialog).create();

        dialog.show();
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
    }

    /**
     * Lets the user pick which of two numbers to call. The parameter contactPhone hides the field
     * of the same name.
     */
    public void dialogs(final String contactTitle, final String contactPhone) {
        phoneChoice = 1;
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        dialogView = LayoutInflater.from(context).inflate(R.layout.map_dialog, null);
        TextView newname = (TextView) dialogView.findViewById(R.id.newname);
        TextView baidu = (TextView) dialogView.findViewById(R.id.baidu);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        final ImageView img1 = (ImageView) dialogView.findViewById(R.id.img1);
        final ImageView img2 = (ImageView) dialogView.findViewById(R.id.img2);
        final ImageView img3 = (ImageView) dialogView.findViewById(R.id.img3);
        final ImageView img4 = (ImageView) dialogView.findViewById(R.id.img4);
        RelativeLayout relativeLayout1 = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout1);
        RelativeLayout relativeLayout2 = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout2);
        RelativeLayout relativeLayout3 = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout3);
        RelativeLayout relativeLayout4 = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout4);
        Button next = (Button) dialogView.findViewById(R.id.next);
        Button total = (Button) dialogView.findViewById(R.id.total);

        title.setText(getString(R.string.activity_detail_choose_phone));
        relativeLayout4.setVisibility(View.GONE);
        newname.setText(contactTitle);

        img1.setVisibility(View.VISIBLE);
        // The second row is hidden when the second number is empty or equal to the first, so
        // phoneChoice can only become 2 when a distinct second number is listed.
        if ("".equals(contactPhone)) {
            relativeLayout2.setVisibility(View.GONE);
        } else if (contactTitle.equals(contactPhone)) {
            //和上面的是同一个号码
            relativeLayout2.setVisibility(View.GONE);
        } else {
            baidu.setText(contactPhone);
        }

        // In this layout the total button acts as the close button.
        total.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        relativeLayout1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                phoneChoice = 1;
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
            }
        });

        relativeLayout2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneChoice = 2;
                img2.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
            }
        });

        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without network the chooser stays open and nothing is dialed.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                    return;
                }
                dialog.dismiss();
                if (phoneChoice == 1)
                    dialNumber(contactTitle);
                if (phoneChoice == 2)
                    dialNumber(contactPhone);

            }
        });
        dialog = new android.app.AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }


    /**
     * Shows the red-packet result: status 0 not started, 1 won, 2 already taken, 3 none left, 4
     * ended, 5 no permission. Other values keep the layout's default text and visibility. The
     * parameters hide the fields of the same names.
     */
    public void dialogs2(int grabStatus, HongbaoRecord hongbaoRecord) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.activity_detail_dialog, null);
        ImageView image = (ImageView) dialogView.findViewById(R.id.image);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView history = (TextView) dialogView.findViewById(R.id.history);
        TextView use = (TextView) dialogView.findViewById(R.id.use);
        TextView discrion = (TextView) dialogView.findViewById(R.id.discrion);
        TextView condition = (TextView) dialogView.findViewById(R.id.condition);
        TextView ruler = (TextView) dialogView.findViewById(R.id.ruler);
        ImageView delete = (ImageView) dialogView.findViewById(R.id.delete);

        if (grabStatus == 0) {
            title.setText("活动暂未开始!");
            discrion.setVisibility(View.INVISIBLE);
            condition.setVisibility(View.INVISIBLE);
            ruler.setVisibility(View.INVISIBLE);
            use.setVisibility(View.INVISIBLE);
            history.setVisibility(View.INVISIBLE);
        } else if (grabStatus == 1) {
            title.setText("恭喜您获得课程红包!");
            discrion.setVisibility(View.VISIBLE);
            condition.setVisibility(View.VISIBLE);
            ruler.setVisibility(View.VISIBLE);
            use.setVisibility(View.VISIBLE);
            history.setVisibility(View.VISIBLE);
            // With status 1 but no record, the amount and condition lines are removed while the
            // title still congratulates.
            if (hongbaoRecord == null) {
                discrion.setVisibility(View.GONE);
                condition.setVisibility(View.GONE);
            } else {
                // Amount in yuan and the minimum spend, e.g. a record of 20 with condition 200
                // shows 20元 and 满200可用.
                discrion.setText(hongbaoRecord.getPrice() + "元");
                condition.setText("满" + hongbaoRecord.getSumCondition() + "可用");
            }
        } else if (grabStatus == 2) {
            title.setText("你已经领取过此红包");
            discrion.setVisibility(View.INVISIBLE);
            condition.setVisibility(View.INVISIBLE);
            ruler.setVisibility(View.INVISIBLE);
            use.setVisibility(View.VISIBLE);
            history.setVisibility(View.VISIBLE);
        } else if (grabStatus == 3) {
            title.setText("红包已领完!");
            discrion.setVisibility(View.INVISIBLE);
            condition.setVisibility(View.INVISIBLE);
            ruler.setVisibility(View.INVISIBLE);
            use.setVisibility(View.INVISIBLE);
            history.setVisibility(View.INVISIBLE);
        } else if (grabStatus == 4) {
            title.setText("活动已结束!");
            discrion.setVisibility(View.INVISIBLE);
            condition.setVisibility(View.INVISIBLE);
            ruler.setVisibility(View.INVISIBLE);
            use.setVisibility(View.INVISIBLE);
            history.setVisibility(View.INVISIBLE);
        } else if (grabStatus == 5) {
            title.setText("您暂时没有权限参与此活动!");
            discrion.setVisibility(View.INVISIBLE);
            condition.setVisibility(View.INVISIBLE);
            ruler.setVisibility(View.INVISIBLE);
            use.setVisibility(View.INVISIBLE);
            history.setVisibility(View.INVISIBLE);
        }

        // Opens the new-student enrollment form with the same extras as choice 1 in dialog().
        use.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("type", "new");
                Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
                intent.putExtra("activity", course);
                intent.putExtra("enroll_type", 0);
                intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                startActivity(intent);
            }
        });

        // Opens the coupon screen with index 1.
        history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9CouponActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new android.app.AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }


    /**
     * Sets the ListView's height to the sum of all rows plus the dividers between them, so every
     * row is laid out without the list scrolling itself.
     */
    public final void fixListViewHeight(ListView listView) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Each row is built through the adapter, measured with unspecified specs and added; e.g.
        // three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364.
        int totalHeight = 0;
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            android.view.View listViewItem = listAdapter.getView(index, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }

        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Attaches every click handler; it must run after initView, which looks up the views it uses.
     */
    public void bindEvents() {
        //返回键
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When opened from the splash screen, MainActivityV9 is started before this screen
                // finishes.
                String sourceIntent = getIntent().getStringExtra("splashactivity");
                if ("splashactivity".equals(sourceIntent)) {
                    Intent intent = new Intent(V9ActivityDetailActivity.this, MainActivityV9.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        //地图导航
        mapLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation needs both an address and a city, and an address containing 线上
                // (online) is refused; all refused cases show the online-course toast.
                if (StringUtils.isNotBlank(address) && StringUtils.isNotBlank(cityName) && !address.contains("线上")) {
                    Intent intent = new Intent(context, ActivityDetailMapActivity.class);
                    Log.i("act.place.click", String.valueOf(address));
                    intent.putExtra("place", address);
                    intent.putExtra("city", cityName);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, "线上课程暂不支持地图导航");
                }
            }
        });

        //酒店
        hotelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hotel link is opened as a VIEW intent; a parse or start failure, such as no
                // app handling the URI, shows the same no-hotel toast.
                if (StringUtils.isBlank(enrollmentAddress)) {
                    ToastUtil.showCenterToast(context, getString(R.string.activity_detail_no_hotal));
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(enrollmentAddress);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showCenterToast(context, getString(R.string.activity_detail_no_hotal));
                    }
                }

            }
        });
        //报名
        enrollLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //先判断活动是否过期
                int flag = DateUtils.minutesDifference(course.getEnrollmentEnddate().split(" ")[0], getToday());
                // Only the date part of the end date is compared: a value in yyyy-MM-dd HH:mm form
                // is cut at the space to yyyy-MM-dd and checked against today in GMT+8. A positive
                // result is treated as closed.
                if (flag > 0) {
                    //过期
                    ToastUtil.showCenterToast(context, getString(R.string.activity_detail_time_out));
                } else {
                    //没有过期
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, V9LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        dialog();
                    }
                }
            }
        });
        // The phone, red-packet and QR handlers are attached by their own helpers.
        contactLayoutClick();
        hongbaoClick();
        courseQrClick();
        //分享
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    openShare();
                }
            }
        });
        enrollButtonClick();
    }

    /**
     * Tries to dial through the hidden ITelephony dial method obtained by reflection. Whenever
     * that method is missing or its call fails with a caught exception, it opens the system dialer
     * with the number instead.
     */
    public final void dialNumber(String phone) {
        //反射获取TelephonyManager的getITelephony方法
        Method method_getService = null;
        try {
            method_getService = TelephonyManager.class.getDeclaredMethod("getITelephony");
            method_getService.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Where the hidden dial can't be reached, the system dialer is opened instead.
        if (method_getService == null) {
            SystemUtils.openDialer(V9ActivityDetailActivity.this, phone);
            return;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Object object = method_getService.invoke(manager);
            //调用ITelephony类的dial(String number)方法
            Class<?> targetClass;
            targetClass = object.getClass();
            Method method_call = targetClass.getDeclaredMethod("dial", String.class);
            method_call.invoke(object, phone);
            // A successful reflective dial returns here so the dialer is not opened as well.
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached after any caught reflection failure.
        SystemUtils.openDialer(V9ActivityDetailActivity.this, phone);
    }

    /**
     * Fetches the activity detail for memberId and id. It fills the header views, contact phone,
     * price, course HTML and cover, sets course and the fee fields, decides whether the enrollment
     * buttons show and passes guideList to parseGuides. The progress bar is hidden in every
     * outcome; the content frame stays hidden when parsing fails or the request errors.
     */
    public final void loadActivityDetail(final int id) {
        String url = "https://api.course-app.example/apiv3/app/activity/detail/v11/get/" + memberId + "/" + id;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "activity_detail", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("aaa", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The content frame is revealed before the code is checked, so a non-zero code
                    // still shows the frame, with only a toast of the server message.
                    progressBar.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // data is read before the code check; if it is missing, getJSONObject throws
                    // and the catch hides the frame.
                    JSONObject dataObject = object.getJSONObject("data");
                    if (object.getInt("code") == 0) {
                        // A null place shows 无 (none) and leaves the contact phone empty.
                        if (dataObject.isNull("place")) {
                            placeText.setText("无");
                        } else {
                            JSONObject placeObject = dataObject.getJSONObject("place");
                            //联系电话
                            contactPhone = placeObject.getString("mobilephone");
                            try {
                                if (StringUtils.isNotBlank(contactPhone)) {
                                    // The phone line shows the fixed number alone when the contact
                                    // phone equals it, else the fixed number, a comma and the
                                    // contact phone; a blank phone leaves the text unchanged.
                                    if ("4001234567".equals(contactPhone.trim())) {
                                        phoneText.setText("400-123-4567");
                                    } else {
                                        phoneText.setText("400-123-4567" + "   " + "," + "   " + contactPhone);
                                    }
                                }
                            } catch (Exception e) {
                                phoneText.setText("400-123-4567");
                                e.printStackTrace();
                            }
                        }
                        // Without act the course from the Intent stays in use; if there was none,
                        // the next dereference throws and the catch hides the frame.
                        if (!dataObject.isNull("act")) {
                            JSONObject actObject = dataObject.getJSONObject("act");
                            course = mapper.readValue(actObject.toString(), Course.class);
                            //place
                            placeText.setText(course.getAddress());
                            //address
                            address = course.getAddress();
                            Log.i("activity.getAddress", String.valueOf(course.getAddress()));
                        }
                        content = course.getContent();
                        enrollmentAddress = course.getEnrollmentAddress();
                        fee = course.getFee();
                        feeReview = course.getFeeReview();
                        feeGohome = course.getFeeGohome();
                        className.setText(course.getTitle());
                        classTeacher.setText(course.getTeacher());
                        cityName = course.getCityName();
                        moneyText.setText(CurrencyUtil2.getCurrencySymbolFor(context, course.getCurrency()) + course.getFee());
                        //先判断活动是否过期、是否是tixi  过期了或者是tixi就不显示
                        int flag = DateUtils.minutesDifference(course.getEnrollmentEnddate().split(" ")[0], getToday());
                        // Same expiry rule as the enroll row; the button area also hides when the
                        // screen was opened with from set to "tixi".
                        if (flag > 0 || "tixi".equals(fromSource)) {
                            courseBtnLayout.setVisibility(View.GONE);
                        } else {
                            courseBtnLayout.setVisibility(View.VISIBLE);
                        }
                        // Replaces only strong tag names, so strong tags become normal tags.
                        // WebView treats normal as an unknown inline tag and renders it without bold.
                        content = content.replaceAll("(</?)strong\\b", "$1normal");
                        // The replacement above turns <strong> into <normal> and </strong> into
                        // </normal>, but leaves <strongest> alone because \b needs a boundary
                        // after strong. getStr strips each img's inline style so the page's
                        // img{width:100%} rule applies.
                        content =
                                "<html>\n" +
                                        "<head>\n" +
                                        "\t<style>\n" +
                                        "\timg{width:100%}\n" +
                                        "\t</style>\n" +
                                        "\t</head>" +
                                        "<body>" +
                                        getStr(content) +
                                        "  </body>\n" +
                                        "</html>";
                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing it to another app.
                        contentWebView.setWebViewClient(new WebViewClient());
                        contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        // With a null base URL the page has no origin to resolve against, so
                        // relative image paths do not load.
                        contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        timeText.setText(course.getDateBetween());
                        String coverPath = course.getCoverPath();
                        // The cover loads only for a non-blank path and while the activity is not
                        // finishing, with the placeholder shown during loading and on error.
                        if (StringUtils.isNotBlank(coverPath) && !isFinishing()) {
                            Glide.with(context).load(coverPath).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(classImage);
                        }
                        // guideList must be present: getJSONArray throws otherwise, and the catch
                        // hides the frame even though the fields above are already filled.
                        JSONArray guideArray = dataObject.getJSONArray("guideList");
                        Log.e("guideList", guideArray.toString());
                        parseGuides(guideArray);
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse or mapping failure hides both the progress bar and the content.
                    progressBar.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
            }
        };
    }


    /**
     * Rebuilds guides from the array, skipping entries equal to an existing one. It joins the
     * names, each followed by three spaces, into a local string and leaves introduction holding
     * the wrapped HTML of the last distinct guide. For example, guides A, B, A give guides [A, B]
     * and B's introduction.
     */
    public final void parseGuides(JSONArray guideArray) {
        try {
            guides.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = guideArray.length();
            // An empty array leaves guides empty and introduction as it was.
            if (length == 0) {
                return;
            }
            String guideName = "";
            for (int i = 0; i < length; i++) {
                JSONObject guideObject = guideArray.getJSONObject(i);
                Log.i("guideitem", guideObject.toString());
                GuidesNew guidesNew = mapper.readValue(guideObject.toString(), GuidesNew.class);
                // contains compares with GuidesNew.equals, so what counts as a duplicate is
                // decided there.
                if (!guides.contains(guidesNew)) {
                    guides.add(guidesNew);
                    guideName = guideName + guidesNew.getName() + "   ";
                    introduction = guidesNew.getIntroduction();
                    introduction = introduction.replaceAll("(</?)strong\\b", "$1normal");
                    introduction =
                            "<html>\n" +
                                    "<head>\n" +
                                    "\t<style>\n" +
                                    "\timg{width:100%}\n" +
                                    "\t</style>\n" +
                                    "\t</head>" +
                                    "<body>" +
                                    getStr(introduction) +
                                    "  </body>\n" +
                                    "</html>";
                }
            }
        } catch (Exception e) {
            // A failure stops the loop; guides keeps the entries added before it.
            e.printStackTrace();
        }
    }

    /**
     * Removes the first style attribute inside each img tag, so the page stylesheet sets image
     * width. Text before the first <img is kept as is, and the split is case-sensitive, so <IMG
     * tags pass through. Text without <img comes back unchanged.
     */
    public static String getStr(String str) {
        //webview img
        String strF = "";
        String[] imgs = str.split("<img");
        for (int i = 0; i < imgs.length; i++) {
            if (i != 0) {
                // Only the part up to the first > is searched, so a style attribute in text after
                // the tag is not touched.
                int startIndex = imgs[i].indexOf(">");
                String s = imgs[i].substring(0, startIndex);
                int relativeIndex = s.indexOf("style=\"");
                if (relativeIndex != -1) {
                    String s1 = imgs[i];
                    // Trace: a<img style="w:1" src="x">b splits into a and  style="w:1" src="x">b.
                    // style=" is found at 1 and the closing quote 3 characters into its value, so
                    // the piece becomes a space plus  src="x">b, and the result is a<img
                    // src="x">b.
                    int endIndex = s1.substring(relativeIndex + 7).indexOf("\"");
                    //去除图片自己的style属性
                    imgs[i] = imgs[i].substring(0, relativeIndex) + imgs[i].substring(relativeIndex + 7).substring(endIndex + 1);
                    imgs[i] = "<img" + imgs[i];
                } else {
                    imgs[i] = "<img" + imgs[i];
                }
                strF += imgs[i];
            } else {
                strF = imgs[0];
            }
        }

        return strF;
    }

    /**
     * Shows the red-packet icon only when the server answers code 0 for this activity and member;
     * any other code, a parse failure or a network error hides it. The path puts the activity id
     * before the member id, the reverse of the detail URL.
     */
    public final void loadHongbaoStatus(final int id) {
        String url = "https://api.course-app.example/apiv3/app/a2i/hongbao/act/" + id + "/" + memberId;
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.GET, url, "my_product", false) {
            @Override
            public void onSuccess(String result) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        JSONObject dataObject = object.getJSONObject("data");
                        hongbaoImage.setVisibility(View.VISIBLE);
                    } else {
                        hongbaoImage.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hongbaoImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                hongbaoImage.setVisibility(View.GONE);
                error.printStackTrace();
            }
        };
    }

    /**
     * Posts the application uid and the activity id to grab a red packet. Code 0 sets grabStatus
     * to 1, stores the record from data.hongbao and shows it. Other codes take grabStatus from
     * data.status and show the dialog without a record, so the next tap grabs again. A reply
     * missing those fields shows nothing.
     */
    public final void grabHongbao(int actId) {
        String url = "https://api.course-app.example/apiv3/app/a2i/hongbao/grab";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", CrashApplication.getInstance().getUid() + "");
        params.put("actId", actId + "");
        new AuthRequest(context, Request.Method.POST, url, "hongbao_grab", params, "", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject object = new JSONObject(result);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (object.getInt("code") == 0) {
                        grabStatus = 1;
                        JSONObject dataObject = object.getJSONObject("data");
                        JSONObject hongbaoObject = dataObject.getJSONObject("hongbao");
                        HongbaoRecord record = mapper.readValue(hongbaoObject.toString(), HongbaoRecord.class);
                        hongbaoRecord = record;
                        dialogs2(grabStatus, hongbaoRecord);
                    } else {
                        JSONObject dataObject = object.getJSONObject("data");
                        grabStatus = dataObject.getInt("status");
                        dialogs2(grabStatus, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Only a network failure shows the failed toast.
                Toast.makeText(context, "领取失败", Toast.LENGTH_SHORT).show();
            }
        };
    }


    /**
     * 获取barcode
     */
    public void getActBarcode(Integer actId) {
        // Requests the barcode for actId and the application uid. On code 0 the JSON text of the
        // data.barcode object, e.g. {"id":5}, becomes the QR content; other codes show the server
        // message. Errors are only logged.
        Log.i("getActBarcode actId", String.valueOf(actId));
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("actId", String.valueOf(actId));
        String url = "https://api.course-app.example/apiv3/app/a2i/barcode/act";
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.GET, url, "getActBarcode", params, false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        JSONObject dataObject = object.getJSONObject("data");
                        JSONObject reasonObject = dataObject.getJSONObject("barcode");
                        String barcode = reasonObject.toString();
                        Log.i("barcode", barcode);
                        showQrcode(barcode);
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }


    /**
     * Formats a millisecond time as yyyy-MM-dd in fixed GMT+8, independent of the device zone.
     */
    public final String formatDate(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = formatter.format(new Date(milliseconds));
        return date;
    }

    /**
     * Today as yyyy-MM-dd in GMT+8, so expiry checks follow that calendar day; at 20:00 UTC this
     * already returns the next day.
     */
    public final String getToday() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * First step of enrollment. Code 0 with isCertification and isMobileValidate both true moves
     * on to checkContactInfo. Certified without a validated phone opens V9PhoneCheckActivity for
     * request 1 with an empty number; not certified opens MemeberApplyDialogActivity for request
     * 2. Either screen returning result code 2 runs this check again through onActivityResult.
     */
    public final void checkCertification() {
        // The progress dialog is dismissed in both onSuccess and onError, before the reply is
        // parsed.
        showDialg("正在进行身份验证");
        String url = "https://api.course-app.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                if (progressDialog != null && progressDialog.isShowing()) { // 关闭等待提示信息
                    progressDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        JSONObject dataObject = object.getJSONObject("data");
                        // This log call reads isWxbind with getBoolean, so a reply without that
                        // key throws and nothing further happens.
                        Log.i("showWxBindDialog", String.valueOf(dataObject.getBoolean("isWxbind")));
                        if (dataObject.getBoolean("isCertification")) {
                            if (dataObject.getBoolean("isMobileValidate")) {
                                checkContactInfo();
                            } else {
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse failure shows no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) { // 关闭等待提示信息
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
        };
    }


    /**
     * Code 0 opens the enrollment chooser. Any other code, a parse failure or a network error
     * opens nothing.
     */
    public final void checkContactInfo() {
        // Reuses the progress dialog with a new message; only the reply's code field is read.
        showDialg("正在获取身份信息");
        String url = "https://api.course-app.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                if (progressDialog != null && progressDialog.isShowing()) { // 关闭等待提示信息
                    progressDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        dialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) { // 关闭等待提示信息
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
        };
    }

    public void initStatusBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Binds the views of v9_activity_detail to fields; bindEvents and the request callbacks need
     * it to run first.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        classImage = (ImageView) findViewById(R.id.class_img);
        className = (TextView) findViewById(R.id.class_name);
        classTeacher = (TextView) findViewById(R.id.class_teacher);
        timeText = (TextView) findViewById(R.id.time_tv);
        placeText = (TextView) findViewById(R.id.place_tv);
        hotalText = (TextView) findViewById(R.id.hotal_tv);
        moneyText = (TextView) findViewById(R.id.money_tv);
        phoneText = (TextView) findViewById(R.id.phone_tv);
        hongbaoImage = (ImageView) findViewById(R.id.hongbao_img);
        courseQr = (ImageView) findViewById(R.id.course_qr);
        teacherIntro = (TextView) findViewById(R.id.teacher_intro);
        courseBtnLayout = (RelativeLayout) findViewById(R.id.course_btn_rel);


        // These ids are relativeLayout1 to relativeLayout5 of the activity layout; the dialogs use
        // similar ids but look them up in their own inflated views.
        layout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        mapLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        hotelLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
        enrollLayout = (RelativeLayout) findViewById(R.id.relativeLayout4);
        phoneLayout = (RelativeLayout) findViewById(R.id.relativeLayout5);

        enrollButton = (Button) findViewById(R.id.enroll_btn);
        contentWebView = (WebView) findViewById(R.id.webview);
        extraWebView1 = (WebView) findViewById(R.id.webview1);
        extraWebView2 = (WebView) findViewById(R.id.webview2);
        extraWebView3 = (WebView) findViewById(R.id.webview3);
        extraWebView4 = (WebView) findViewById(R.id.webview4);


        teacherTitle1 = (TextView) findViewById(R.id.teacher_title1);
        teacherTitle2 = (TextView) findViewById(R.id.teacher_title2);
        teacherTitle3 = (TextView) findViewById(R.id.teacher_title3);
        teacherTitle4 = (TextView) findViewById(R.id.teacher_title4);
        shareButton = (ImageView) findViewById(R.id.share_infor);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
    }

    /**
     * Keeps one ProgressDialog and changes its message, so consecutive steps such as certification
     * then contact lookup show the same dialog with new text.
     */
    public void showDialg(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(V9ActivityDetailActivity.this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Asks the user to bind WeChat: confirm checks the network, calls startWeixinLogin and closes,
     * and cancel closes. Back cannot cancel the dialog. It is shown only while the app is in the
     * foreground and this screen is not finishing.
     */
    public void showWxBindDialog() {
        wxDialogView = LayoutInflater.from(context).inflate(R.layout.activity_enroll_wx_dialog, null);
        commitButton = (Button) wxDialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) wxDialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i("loginByWx", "loginByWx");
                startWeixinLogin();
                if (qrDialog.isShowing()) {
                    qrDialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
            }
        });


        builder.setView(wxDialogView);
        qrDialog = builder.create();
        qrDialog.setCancelable(false);
        if (CrashApplication.isForeground(this) && !isFinishing()) {
            if (!qrDialog.isShowing()) {
                qrDialog.show();
            }
        }
    }
    /**
     * 生成二维码
     */
    public void makeQrcode(ImageView imageView, String makeString) {

        // Encodes the text as a 600 by 600 pixel QR bitmap.
        Bitmap qrCodeBitmap = QrCodeUtil.createQrCode(context, makeString, 600, 600, null);
        imageView.setImageBitmap(qrCodeBitmap);
    }

    /**
     * Shows makeString as a QR code in a dialog that closes on a tap on the code or on cancel, but
     * not on a tap outside. Nothing appears while the app is in the background or this screen is
     * finishing.
     */
    public void showQrcode(final String makeString) {
        dialogView = LayoutInflater.from(this).inflate(R.layout.v9_activity_qrcode_dialog, null);
        ImageView qrImg = (ImageView) dialogView.findViewById(R.id.qr_img);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.cancel_tv);
        makeQrcode(qrImg, makeString);
        //显示
        qrImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                qrDialog.dismiss();
            }
        });
        //取消
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                qrDialog.dismiss();
            }
        });

        qrDialog = new android.app.AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(this) && !isFinishing()) {
            if (!qrDialog.isShowing()) {
                qrDialog.show();
                qrDialog.setCanceledOnTouchOutside(false);
                // Content is set after show() so the AlertDialog's own layout does not replace it.
                qrDialog.setContentView(dialogView);
            }
        }
    }


    /**
     * Sends the authorized platform account to the bind endpoint for the current uid. It carries
     * the nickname, avatar, gender when the exported data has one and a login_type for Facebook,
     * Line or WeChat. The platform user id goes as identifier, with its token as credential, and
     * WeChat also sends it as openid. The server's message is toasted whatever the code.
     */
    public void bindPlatformAccount(Platform plat) {
        showDialg(getString(R.string.login_loading));
        Map<String, String> params;
        String url = "https://api.course-app.example/apiv3/app/a2i/uc/member/bind/binding";
        url = UrlBuilder.appendAppParams(url);
        params = new HashMap<String, String>();
        String openId = plat.getDb().getUserId();
        params.put("user_id", CrashApplication.getInstance().getUid() + "");
        params.put("nickname", plat.getDb().getUserName());
        params.put("headimgurl", plat.getDb().getUserIcon());
        try {
            JSONObject jsonObject = new JSONObject(plat.getDb().exportData());
            if (!jsonObject.isNull("gender")) {
                String gender = jsonObject.getString("gender");
                params.put("sex", gender);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A platform other than these three sends no login_type.
        if (Facebook.NAME.equals(plat.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(plat.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.LINE.getCode());
        } else if (Wechat.NAME.equals(plat.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.WEIXIN.getCode());
            params.put("openid", openId);
        }
        params.put("identifier", openId);
        params.put("credential", plat.getDb().getToken());
        // 日志中不输出凭证
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("credential");
        Log.i("login_params", logParams.toString());
        new AuthRequest(context, Request.Method.POST, url, "login_facebook_line", params, "", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("log_TAG", result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        };
    }

    /**
     * Prepares the WeChat platform with platformListener and checks asynchronously whether the
     * client is installed; only then does bindWeixin run, otherwise a toast says it is missing.
     */
    public final void startWeixinLogin() {
        Log.i("login_loginByWx", "loginByWx");
        final Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(platformListener);
        wechat.SSOSetting(false);
        wechat.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isValid) {
                if (!isValid) {
                    Toast.makeText(context, getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                bindWeixin(wechat);
            }
        });
    }

    public final void bindWeixin(Platform wechat) {
        Log.i("login_authorize", wechat.getName());
        // An existing authorization is removed so showUser starts a fresh one, whose result comes
        // back through platformListener and the Handler to bindPlatformAccount.
        if (wechat.isAuthValid()) {
            //清除之前的授权数据
            wechat.removeAccount(true);
        }
        wechat.showUser(null);
        wxBindPending = true;
        AppConfig.sessionValueB = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");
    }

    /**
     * Result code 2 from either the phone check or the membership screen restarts the
     * certification chain; other results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            checkCertification();
        }
    }

    /**
     * Order matters: the layout is set before initView looks up views, and context and memberId
     * are set before any request uses them. bindEvents runs after initView. Both requests start
     * with the intent's course id when present, else activityId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_activity_detail);
        context = V9ActivityDetailActivity.this;
        LocaleUtils.applySavedLanguage(context);
        instance = this;
        inflater = LayoutInflater.from(this);
        memberId = CrashApplication.getInstance().getMemberId();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        Intent intent = getIntent();
        // The Serializable extra "activity" may be absent, leaving course null until the detail
        // reply fills it.
        course = (Course) intent.getSerializableExtra("activity");

        if (course == null) {
            activityId = intent.getIntExtra("activityId", 0);
        } else {
            activityId = course.getId();
        }

        fromSource = intent.getStringExtra("from");
        initView();
        bindEvents();
        // Makes sure the cover cache folder exists before any download writes to it.
        File folder = new File("/sdcard/mima96/images/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (course == null) {
            loadActivityDetail(activityId);
            loadHongbaoStatus(activityId);
        } else {
            loadActivityDetail(course.getId());
            loadHongbaoStatus(course.getId());
        }
        initStatusBar();
        //检查权限
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            // Up to API 32 the write permission must already be granted for storagePermitted to
            // become true; later versions skip the check. The early return comes last, so it only
            // skips that assignment.
            int writeStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeStatus != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        storagePermitted = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static handle keeps it from pointing at a destroyed activity.
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event, ignoring auto-repeats; like the back button, it
        // opens MainActivityV9 first when launched from the splash screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            String sourceIntent = getIntent().getStringExtra("splashactivity");
            if ("splashactivity".equals(sourceIntent)) {
                Intent intent = new Intent(V9ActivityDetailActivity.this, MainActivityV9.class);
                startActivity(intent);
                finish();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 opens the share screen when granted and shows a toast when denied; other
        // codes go to the superclass.
        if (requestCode == permissionRequestCode) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                openShare();
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Countly start and stop are paired with this screen's onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        //countly start
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Records a COURSE_SHARE event and opens the share screen. It passes two links built from the
     * course id with memberId as refid, the title as both title and body, the cover path as image
     * and the course id as record id. It needs course to be set.
     */
    public final void openShare() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("COURSE_SHARE", segmentation, 1);
        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra("share_url", "https://wx.course-app.example/act/" + course.getId() + "?refid=" + memberId);
        intent.putExtra("tw_share_url", "https://h5.training-site.example/act/detail/" + course.getId() + "?refid=" + memberId);
        intent.putExtra("share_title", course.getTitle());
        intent.putExtra("share_body", course.getTitle());
        intent.putExtra("share_img", course.getCoverPath());
        intent.putExtra("record_id", "" + course.getId());
        intent.putExtra("record_id2", -1);
        intent.putExtra("type", "activity");
        startActivity(intent);
    }

    public final void showPermissionDialog(String message) {
        // Offers to open this app's details page in system settings. The window is made
        // transparent and full screen with 100 px top padding, and from Android P it may extend
        // into short-edge display cutouts.
        warnDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(getString(R.string.warm_prompt))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        //打开应用设置页
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).create();
        Window window = warnDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(0, 100, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams cutoutAttributes = window.getAttributes();
            cutoutAttributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(cutoutAttributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        window.setAttributes(attributes);
        warnDialog.setCancelable(true);
        warnDialog.show();
    }
}
