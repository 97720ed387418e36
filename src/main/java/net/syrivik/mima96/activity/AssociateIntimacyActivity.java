/*
 * Shows a two-person intimacy report. It reads two birthdays, two names and order details from the
 * launching intent, fills two numerology diagrams locally from the birthdays, then fetches the
 * paired report from the server and fills progress bars, star rows, bar lists, paragraphs and a
 * pie chart for a left and a right person. onCreate drives setup through bindViews, which binds
 * views, places diagram labels by scaling reference coordinates to the screen and starts
 * getServerUser; the reply stores leftData and rightData before any fill method reads them. The
 * vip flag decides in onResume whether the buy overlay or the paid content is shown, and a
 * broadcast receiver switches it to paid and refetches. saveFlag decides whether leaving the
 * screen first offers to save the report as an order, while a fan-out popup menu and several
 * buttons lead to sharing, a PDF view, a merged big-image view, a teacher list and the pay screen.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import app.common.DateUtils;
import app.enums.ModuleType;
import app.imagepreview.ImagePickerParams;
import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.ImageUtil;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.formatter.PercentFormatter;

import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.ImageRequest;

/**
 * Handles clicks of the popup menu buttons itself through onClick; every other button gets an
 * anonymous listener in bindClickListeners or bindViews.
 */
public class AssociateIntimacyActivity extends Activity implements OnClickListener {

    /**
     * Text views for the shared interaction intro, the personality interpretation, the violence
     * and ineffable-mood intros, and the two birthday strings.
     */
    public TextView interactionView;
    public TextView interpretationView;
    public TextView violenceView;
    public TextView moodIneffableView;
    public TextView birthdayView;
    public TextView birthday2View;

    /**
     * Left career-rate bar and its percent label, both filled from leftData's loveCareerRate.
     */
    public TextView causeLeftView;
    public ProgressBar causeLeftBar;
    public TextView partnerLeftView; //伴侣类型
    public TextView valueLeftView; //最在乎的价值观
    public TextView pieLeftView; //情话标签
    /**
     * Twenty-four keyword labels, A to X, on the left holographic picture; fillKeywords positions
     * them and fills them in order from the first birthday's numerology values, A taking index 0
     * and X index 23.
     */
    public TextView keywordLeftA;
    public TextView keywordLeftB;
    public TextView keywordLeftC;
    public TextView keywordLeftD;
    public TextView keywordLeftE;
    public TextView keywordLeftF;
    public TextView keywordLeftG;
    public TextView keywordLeftH;
    public TextView keywordLeftI;
    public TextView keywordLeftJ;
    public TextView keywordLeftK;
    public TextView keywordLeftL;
    public TextView keywordLeftM;
    public TextView keywordLeftN;
    public TextView keywordLeftO;
    public TextView keywordLeftP;
    public TextView keywordLeftQ;
    public TextView keywordLeftR;
    public TextView keywordLeftS;
    public TextView keywordLeftT;
    public TextView keywordLeftU;
    public TextView keywordLeftV;
    public TextView keywordLeftW;
    public TextView keywordLeftX;

    /**
     * The same twenty-four labels on the right picture, filled from the second birthday's values.
     */
    public TextView keywordRightA;
    public TextView keywordRightB;
    public TextView keywordRightC;
    public TextView keywordRightD;
    public TextView keywordRightE;
    public TextView keywordRightF;
    public TextView keywordRightG;
    public TextView keywordRightH;
    public TextView keywordRightI;
    public TextView keywordRightJ;
    public TextView keywordRightK;
    public TextView keywordRightL;
    public TextView keywordRightM;
    public TextView keywordRightN;
    public TextView keywordRightO;
    public TextView keywordRightP;
    public TextView keywordRightQ;
    public TextView keywordRightR;
    public TextView keywordRightS;
    public TextView keywordRightT;
    public TextView keywordRightU;
    public TextView keywordRightV;
    public TextView keywordRightW;
    public TextView keywordRightX;

    public TextView partnerRightView; //伴侣类型
    public TextView valueRightView; //最在乎的价值观
    public TextView pieRightView; //情话标签
    /**
     * Right career-rate label and bar, filled from rightData's loveCareerRate.
     */
    public TextView causeRightView;
    public ProgressBar causeRightBar;

    public ProgressBar violenceLeftBar;//暴力指数进度条
    public ProgressBar violenceRightBar;//暴力指数进度条
    public ProgressBar moodIneffableLeftBar;//情感指数进度条
    public ProgressBar moodIneffableRightBar;//情感指数进度条

    public LinearLayout modeTLayout;//亲密关系
    public LinearLayout modeDLayout;//亲密关系
    public LinearLayout loadingLayout;//loading
    /**
     * Containers that bindReportData clears and refills with generated paragraphs for each side.
     */
    public LinearLayout understandRightLayout;
    public LinearLayout understandLeftLayout;
    public LinearLayout suggestLeftLayout;
    public LinearLayout suggestRightLayout;
    public LinearLayout warningLeftLayout;
    public LinearLayout warningRightLayout;
    public LinearLayout scoreLeftLayout;
    public LinearLayout scoreRightLayout;
    public ImageView moodDegreeLeftImage;//情绪突出度
    public ImageView moodDegreeRightImage;//情绪突出度
    public LinearLayout vipLayout;
    /**
     * When true, onResume hides the buy overlay and shows the paid content; it comes from the
     * intent and refreshReceiver forces it to true.
     */
    public boolean vip=false;
    /**
     * Names of the left and right person; they appear in many labels, are URL-encoded into the
     * report and PDF requests, and are sent with orders and shares.
     */
    public String name1;
    public String name2;
    public TextView lookBigView;
    /**
     * Inflated view and dialog of the save prompt; dialog() rebuilds both on every call, and its
     * listeners dismiss alertDialog.
     */
    public View dialogView;
    public AlertDialog alertDialog;
    /**
     * Popup buttons in the order decode, download, save (added only when saveFlag was set at bind
     * time), share; each button's index sets its offset and animation time in onClick.
     */
    public List<ImageView> popButtons = new ArrayList<>();
    public final CrashApplication appInstance = CrashApplication.getInstance();
    /**
     * The activity itself, used wherever a Context is needed, including inside anonymous classes
     * where this would name the inner object.
     */
    public Context context = this;//上下文

    /**
     * Left and right person's report sections, taken from data.hf and data.hf2 of the server
     * reply; they stay null until getServerUser succeeds, so every fill method that reads them
     * must run after that assignment.
     */
    public JSONObject leftData = null;
    public JSONObject rightData = null;
    /**
     * True while the popup buttons are fanned out; onClick flips it once per tap on the close
     * button.
     */
    public boolean popupOpen;
    /**
     * Containers for the top-level jiamiIntroList and jiamiIntroList2 paragraphs.
     */
    public LinearLayout personalityLayout;
    public LinearLayout personality2Layout;
    public ImageView savePopImage;
    public ImageView sharePopImage;
    public ImageView downPopImage;
    public ImageView decodePopImage;
    public ImageView closePopImage;
    /**
     * Buy overlay and its button, shown in place of the paid content while vip is false.
     */
    public ImageView buyBgImage;
    public ImageView goBuyImage;
    /**
     * When true, the back button or back key first shows the save prompt, and the save popup
     * button is added; a non-empty orderId or a refresh broadcast turns it off.
     */
    public boolean saveFlag;
    /**
     * Captures of the two big-image layouts; both being non-null means shareImageFile was already
     * written, so the big-image tap reuses that file.
     */
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;
    /**
     * Size of the holographic picture after scaling to screen width; setDiagramView2 maps keyword
     * coordinates onto it.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Request code for the storage permission asked before sharing; onRequestPermissionsResult
     * shares when it is granted.
     */
    public int permissionRequestCode = 1;
    /**
     * Request code whose grant only sets permissionGranted.
     */
    public int storageRequestCode = 2;

    public boolean permissionGranted;
    /**
     * Twenty-four diagram labels for the first birthday, filled from numerology values 0 to 23 and
     * positioned by layoutDiagramLabels.
     */
    public TextView cfLabel01, cfLabel02, cfLabel03, cfLabel04, cfLabel05, cfLabel06, cfLabel07, cfLabel08, cfLabel09, cfLabel10, cfLabel11, cfLabel12, cfLabel13, cfLabel14, cfLabel15, cfLabel16, cfLabel17, cfLabel18, cfLabel19, cfLabel20, cfLabel21;
    public TextView cfLabel22, cfLabel23,cfLabel24;
    /**
     * The same twenty-four diagram labels for the second birthday.
     */
    public TextView hfLabel01, hfLabel02, hfLabel03, hfLabel04, hfLabel05, hfLabel06, hfLabel07, hfLabel08, hfLabel09, hfLabel10, hfLabel11, hfLabel12, hfLabel13;
    public TextView hfLabel14, hfLabel15, hfLabel16, hfLabel17, hfLabel18, hfLabel19, hfLabel20, hfLabel21, hfLabel22, hfLabel23, hfLabel24;

    /**
     * Birthdays parsed as yyyy-MM-dd in GMT+08:00; each stays null if its string fails to parse.
     */
    public Date birthDate = null;
    public Date birthDate2 = null;
    /**
     * decodeLayout leads to the teacher list and is shown only for vip; watermarkLayout appears
     * once the report loads.
     */
    public RelativeLayout decodeLayout;
    public RelativeLayout watermarkLayout;
    /**
     * Star rows filled by fillStars and the two generated bar lists filled by fillJiamiList and
     * fillBaijiaList.
     */
    public LinearLayout leftStarLayout,rightStarLayout;
    public LinearLayout jiamiLayout,baijiaLayout;
    /**
     * Save button, visible only when saveFlag is set and the screen was not opened from a list.
     */
    public RelativeLayout commitLayout;
    public TextView appTitleView;
    public ImageButton backButton;
    /**
     * These are not the raw display size: bindViews sets the width of one picture scaled to screen
     * width and the height of another, and setDiagramView scales label coordinates by them.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Reference size that the cf and hf label coordinates are given in; setDiagramView switches it
     * to 463 by 437 when screenWidth is exactly 1440 and back to 471 by 445 otherwise.
     */
    public int refWidth = 471;
    public int refHeight = 445;
    /**
     * Reference size that the keyword coordinates are given in, mapped onto bitmapWidth and
     * bitmapHeight.
     */
    public int refWidth2 = 608;
    public int refHeight2 = 697;
    /**
     * Layouts captured as bitmaps and merged for the big-image view.
     */
    public LinearLayout leftBigImgLayout;
    public LinearLayout rightBigImgLayout;
    /**
     * Birthday strings from the intent extras one and two; they are shown as they are and placed
     * raw in URL paths and query strings, so they must be in the yyyy-MM-dd form the parser
     * expects.
     */
    public String birthday;
    public String birthday2;
    public LinearLayout consumeLayout, growLayout;
    /**
     * Mood-degree picture URLs by index; bindReportData appends nine entries so that a moodDegree
     * n from 1 to 8 selects the nth picture.
     */
    public List<String> moodImageUrls = new ArrayList<>();


public PieChart pieChart;
/**
 * Product id from the intent extra type; sent as text with orders and parsed as an int for the pay
 * screen.
 */
public String productId;
public DisplayMetrics displayMetrics;
    /**
     * Address book ids; onCreate turns a missing extra into empty text, and blank ids are left out
     * of the order request.
     */
    public String addressbookId1;
    public String addressbookId2;
    /**
     * Empty when no order exists; a non-empty value disables saving and makes the pay screen's
     * from extra order.
     */
    public String orderId="";

    /**
     * Scales both bitmaps to one common height while keeping their aspect ratios, and draws them
     * side by side with the first on the left. isHorizontal picks the taller height, otherwise the
     * shorter one. Example: 400x800 and 300x600 with isHorizontal false give h 600, the first
     * scales to 300x600, and the result is 600x600. Returns null when either input is null or
     * recycled. The result uses RGB_565, so it has no alpha channel.
     */
    public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap, boolean isHorizontal) {
        Bitmap newBitmap = null;
        if (null != firstBitmap && !firstBitmap.isRecycled() && null != secondBitmap && !secondBitmap.isRecycled()) {
            int h;
            if (isHorizontal) {
                h = 0;
                if (firstBitmap.getHeight() > secondBitmap.getHeight()) {
                    h = firstBitmap.getHeight();
                } else {
                    h = secondBitmap.getHeight();
                }
            } else {
                if (firstBitmap.getHeight() < secondBitmap.getHeight()) {
                    h = firstBitmap.getHeight();
                } else {
                    h = secondBitmap.getHeight();
                }
            }

            Bitmap scaleBitmap;
            // A bitmap already at height h is used as is; otherwise its width is scaled by h over
            // its height and truncated to int.
            if (firstBitmap.getHeight() != h) {
                scaleBitmap = Bitmap.createScaledBitmap(firstBitmap, (int) ((float) firstBitmap.getWidth() * 1.0F / (float) firstBitmap.getHeight() * (float) h), h, false);
            } else {
                scaleBitmap = firstBitmap;
            }

            Bitmap scaleBitmap2;
            if (secondBitmap.getHeight() != h) {
                scaleBitmap2 = Bitmap.createScaledBitmap(secondBitmap, (int) ((float) secondBitmap.getWidth() * 1.0F / (float) secondBitmap.getHeight() * (float) h), h, false);
            } else {
                scaleBitmap2 = secondBitmap;
            }

            int width = scaleBitmap.getWidth() + scaleBitmap2.getWidth();
            newBitmap = Bitmap.createBitmap(width, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(newBitmap);
            Rect firstRect = new Rect(0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight());
            Rect secondRect = new Rect(0, 0, scaleBitmap2.getWidth(), scaleBitmap2.getHeight());
            // The second bitmap starts right after the first one's scaled width and fills the rest
            // of the canvas.
            Rect mergedRect = new Rect(scaleBitmap.getWidth(), 0, width, h);
            canvas.drawBitmap(scaleBitmap, firstRect, firstRect, (Paint) null);
            canvas.drawBitmap(scaleBitmap2, secondRect, mergedRect, (Paint) null);
        }

        return newBitmap;
    }

    /**
     * Copies what the layout currently draws; the drawing cache is turned on only for this capture
     * and off again right after.
     */
    public Bitmap getBitmap(LinearLayout bitmapLayout) {
        bitmapLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(bitmapLayout.getDrawingCache());
        bitmapLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public ImageView shareInfoImage;

    /**
     * 根据手机分辨率从dp转为px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * File last written by saveAndOpenBitmap; later big-image taps open its path again.
     */
    public File shareImageFile;
    /**
     * Stream of the current write, closed in saveAndOpenBitmap's try block and again in its
     * finally block.
     */
    public FileOutputStream outputStream;

    public String logTag = this.getClass().getSimpleName();
    public String title;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mima_associate_4_intimacy);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Image options show a loading picture while fetching and a placeholder for empty or
        // failed URIs, and cache in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Every report input comes from the extras; missing address book ids and a missing orderId
        // become empty text, so later checks compare against empty text rather than null.
        if (bundle != null) {
            birthday = bundle.getString("one");
            birthday2 = intent.getExtras().getString("two");
            birthdayMillis= DateUtils.parseToEpochMillis(birthday);
            birthday2Millis=DateUtils.parseToEpochMillis(birthday2);
            addressbookId1 = bundle.getString("addressbookId1");
            if(addressbookId1==null){
                addressbookId1="";
            }
            addressbookId2 = bundle.getString("addressbookId2");
            if(addressbookId2==null){
                addressbookId2="";
            }
            productId = bundle.getString("type");
            title = bundle.getString("title");
            fromSource=bundle.getString("from");
            saveFlag=bundle.getBoolean("isSave");
            name1=bundle.getString("name1");
            name2=bundle.getString("name2");
            orderId=bundle.getString("orderId");
            if(orderId==null){
                orderId="";
            }
            vip=bundle.getBoolean("vip");
            // A report that already has an order is not offered for saving again, so an orderId
            // turns saveFlag off whatever isSave said.
            if(!"".equals(orderId)){
                saveFlag=false;
            }
        }
        // Listens for the two report refresh actions; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out, and onDestroy unregisters the receiver.
        IntentFilter filter=new IntentFilter();
        filter.addAction("report_list2_refresh");
        filter.addAction("report_refresh");
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // bindViews must run first: it assigns commitLayout, the click targets and the fields used
        // below, and it starts the report request.
        bindViews();
        if(saveFlag){
            commitLayout.setVisibility(View.VISIBLE);
        }else{
            commitLayout.setVisibility(View.GONE);
        }
        // Only displayMetrics is kept; the two locals here do not change the fields of the same
        // name, which bindViews already set from scaled pictures.
        displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Runs after the saveFlag choice above, so a from value of list can still hide the commit
        // button.
        hideBackIfList();
        bindClickListeners();
    }
    /**
     * On either refresh action the report is treated as paid: the buy overlay hides, the paid
     * layout shows, saving is turned off so back just finishes, and the report is fetched again.
     * decodeLayout is not touched here; the next onResume shows it because vip is now true.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("report_list2_refresh")||action.equals("report_refresh")){
                Log.i("sssssssssss","zoul");
                vip=true;
                saveFlag=false;
                if(vip){
                    buyBgImage.setVisibility(View.GONE);
                    goBuyImage.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.VISIBLE);
                }else{
                    buyBgImage.setVisibility(View.VISIBLE);
                    goBuyImage.setVisibility(View.VISIBLE);
                    vipLayout.setVisibility(View.GONE);
                }
                getServerUser();
            }
        }
    };

    /**
     * Records the save event, then posts both birthdays, both names and the product to the order
     * endpoint. A successful reply finishes the activity, an unsuccessful reply shows the server
     * message, and a network error shows a short message.
     */
    public final void createRelationOrder() {
        // Analytics segmentation marks this event as a paid combined Intimacy report save.
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "Intimacy");
        segmentation.put("paid", "true");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segmentation, 1);
        String url = "https://api.report.example/apiv3/app/a2i/cp/order/add";
        url = UrlBuilder.appendAppParams(url);
        CrashApplication crashApplication = CrashApplication.getInstance();
        Map<String, String> doPostData = new HashMap<>();
        doPostData.put("user_id", crashApplication.getUid() + "");
        doPostData.put("birthday", birthday);
        doPostData.put("birthday2", birthday2);
        doPostData.put("product_id", productId);
        doPostData.put("name", name1);
        doPostData.put("name2", name2);
        doPostData.put("type", "2");
        doPostData.put("source", "Android");
        // The address book ids are sent only when present; onCreate already mapped missing ones to
        // empty text.
        if (StringUtils.isNotBlank(addressbookId1)) {
            doPostData.put("addressbook_id", addressbookId1);
        }
        if (StringUtils.isNotBlank(addressbookId2)) {

            doPostData.put("addressbook_id2", addressbookId2);
        }
        // The request is tagged cp_relation_create; onSuccess expects a JSON body with a boolean
        // success and, when it is false, a message.
        AuthRequest authRequest = new AuthRequest(context, Request.Method.POST, url, "cp_relation_create", doPostData, "", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result",result);
                try {

                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    // 成功
                    if (success) {
                        // Finishing on success closes the report; this is also how the save
                        // prompt's save button leaves the screen.
                        finish();
                    } else {
                        String error_message = json.getString("message");
                        Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A body that is not JSON or lacks the expected keys is only logged, and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        };

    }

    public String fromSource;
    public DisplayImageOptions imageOptions;

    public Long birthdayMillis;
    public Long birthday2Millis;

    /**
     * Hides the commit button when the from extra is list; it reads commitLayout, so it must run
     * after bindViews.
     */
    public final void hideBackIfList(){
        if(StringUtils.isNotBlank(fromSource)){
            if(fromSource.equals("list")){
                commitLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches listeners to views found by bindViews, so it must run after it; the popup buttons
     * use the activity's own onClick instead.
     */
    public final void bindClickListeners() {
        shareInfoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 32 and below, sharing waits for write storage permission; the answer
                // arrives in onRequestPermissionsResult under permissionRequestCode, which shares
                // on grant and opens the settings dialog on denial.
                int currentApiVersion = Build.VERSION.SDK_INT;
                // Android 12L (API 32) 及以下需要存储权限
                if (currentApiVersion <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(AssociateIntimacyActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AssociateIntimacyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                } else {
                    shareReport();
                    }
                }
        });
        goBuyImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes everything the pay screen needs to rebuild this report; productId must
                // hold an integer string, or parseInt throws here.
                Intent intent = new Intent(getApplicationContext(), PayReportActivity.class);
                intent.putExtra("name", name1);
                intent.putExtra("name2", name2);
                intent.putExtra("product_id", Integer.parseInt(productId));
                intent.putExtra("addressbook_id", addressbookId1);
                intent.putExtra("addressbook_id2", addressbookId2);
                intent.putExtra("orderId", orderId);
                intent.putExtra("birthday", birthday);
                intent.putExtra("birthday2", birthday2);
                // from is order only when an orderId came with the intent, and empty otherwise.
                if("".equals(orderId)){
                    intent.putExtra("from", "");
                } else {
                    intent.putExtra("from", "order");
                }
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With saving still possible the save prompt decides what happens; otherwise the
                // screen just closes.
                if(saveFlag){
                    dialog();
                }else{
                    finish();
                }
            }

        });
        commitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                createRelationOrder();
            }
        });
        // Same analytics event and target screen as the popup decode button.
        decodeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "Intimacy");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);
                Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
            }
        });
        lookBigView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first tap captures both big-image layouts, merges them, writes the file and
                // opens it. Later taps reuse shareImageFile once saveAndOpenBitmap has written it;
                // a failed write clears both bitmaps, so the next tap captures again.
                if(leftBitmap!=null&&rightBitmap!=null){
                    final ImagePickerParams imagePickerParams = new ImagePickerParams();
                    imagePickerParams.setPosition(0);
                    imagePickerParams.setFlag(true);
                    Log.i("path=",shareImageFile.getPath());
                    List<String> paths=new ArrayList<>();
                    paths.add("file://"+shareImageFile.getPath());
                    imagePickerParams.setPaths(paths);
                    ImageUtil.startImagePager(context, imagePickerParams);
                }else{
                    // Both layouts are captured as currently drawn; mergeBitmap with false scales
                    // the taller capture down to the shorter one's height.
                    leftBitmap = getBitmap(leftBigImgLayout);
                    rightBitmap = getBitmap(rightBigImgLayout);
                    saveAndOpenBitmap(mergeBitmap(leftBitmap,rightBitmap, false));
                }


            }
        });
    }
//显示大图
    public final void saveAndOpenBitmap(Bitmap bitmap){
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        shareImageFile = new File(ImageUtil.getDefaultPicturesPath() + "morereport" +timeStamp+ ".jpg");
        try {
            outputStream = new FileOutputStream(shareImageFile);
            // PNG is lossless, so the quality of 100 has no effect; the data is PNG whatever the
            // file extension says.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            final ImagePickerParams imagePickerParams = new ImagePickerParams();
            imagePickerParams.setPosition(0);
            imagePickerParams.setFlag(true);
            Log.i("path=",shareImageFile.getPath());
            List<String> paths = new ArrayList<>();
            paths.add("file://" + shareImageFile.getPath());
            imagePickerParams.setPaths(paths);
            // The pager gets a list of one file URI and starts at position 0.
            ImageUtil.startImagePager(context, imagePickerParams);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the partial file and clears both captures.
            shareImageFile.delete();
            leftBitmap = null;
            rightBitmap = null;
            Toast.makeText(context,"查看大图失败，稍后再试",Toast.LENGTH_SHORT).show();
        }finally {
            // The stream is flushed and closed again here; a failure at this point shows the same
            // message as a failed write.
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,"查看大图失败，稍后再试",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Styles one body paragraph: 16 sp text, lines at 1.5 times normal height, wider letter
     * spacing and a 15 px top margin. The margin goes on the LayoutParams passed in, which
     * bindReportData shares across all its generated views, so each view added with it gets the
     * same margin.
     */
    public final void styleBodyText(LinearLayout.LayoutParams lp, TextView textView) {
        textView.setLetterSpacing(0.1f);
        textView.setLineSpacing(0, 1.5f);
        lp.setMargins(0, 15, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.colorTextG4));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
    }
    /**
     * Same as styleBodyText but keeps the default text size and normal line height; bindReportData
     * uses it for the numbered loveBlindIntroList items.
     */
    public final void styleTitleText(LinearLayout.LayoutParams lp, TextView textView) {
        textView.setLetterSpacing(0.1f);
        textView.setLineSpacing(0, 1.0f);
        lp.setMargins(0, 15, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.colorTextG4));
    }
    /**
     * Binds views, writes both names into the fixed labels, fills and places the two numerology
     * diagrams, starts the report request, measures the scaled pictures, sets up the popup buttons
     * and places the keyword labels. Order matters: screenWidth and screenHeight are set before
     * layoutDiagramLabels uses them, and saveFlag must already be read from the intent because it
     * decides whether the save popup button exists.
     */
    public final void bindViews() {
        leftBigImgLayout=findViewById(R.id.linearLayout_bigImg3);
        rightBigImgLayout=findViewById(R.id.linearLayout_bigImg4);
        lookBigView=findViewById(R.id.look_big_tv);
        shareInfoImage=findViewById(R.id.share_infor);
        buyBgImage=findViewById(R.id.buy_bg);
        goBuyImage=findViewById(R.id.go_buy);
        vipLayout=findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        birthdayView = findViewById(R.id.yearSection);
        TextView leftTextView1 = findViewById(R.id.left_name);
        TextView rightTextView1 = findViewById(R.id.right_name);
        TextView leftTextView2 = findViewById(R.id.left_name1);
        TextView rightTextView2 = findViewById(R.id.right_name1);
        TextView leftTextView3 = findViewById(R.id.left_name2);
        TextView rightTextView3 = findViewById(R.id.right_name2);
        TextView leftTextView4 = findViewById(R.id.left_name3);
        TextView rightTextView4 = findViewById(R.id.right_name3);
        TextView leftTextView5 = findViewById(R.id.left_name4);
        TextView rightTextView5 = findViewById(R.id.right_name4);
        TextView leftTextView6 = findViewById(R.id.left_name5);
        TextView rightTextView6 = findViewById(R.id.right_name5);
        TextView leftTextView7 = findViewById(R.id.left_name6);
        TextView rightTextView7 = findViewById(R.id.right_name6);
        TextView leftTextView8 = findViewById(R.id.left_name7);
        TextView rightTextView8 = findViewById(R.id.right_name7);
        TextView leftTextView9 = findViewById(R.id.left_name8);
        TextView rightTextView9 = findViewById(R.id.right_name8);
        TextView leftTextView10 = findViewById(R.id.left_name9);
        TextView rightTextView10 = findViewById(R.id.right_name9);
        TextView leftTextView11 = findViewById(R.id.left_name10);
        TextView rightTextView11 = findViewById(R.id.right_name10);
        TextView leftTextView12 = findViewById(R.id.left_name11);
        TextView rightTextView12 = findViewById(R.id.right_name11);
        TextView leftTextView13 = findViewById(R.id.left_name12);
        TextView rightTextView13 = findViewById(R.id.right_name12);
        TextView leftTextView14 = findViewById(R.id.left_name13);
        TextView rightTextView14 = findViewById(R.id.right_name13);
        TextView leftTextView15 = findViewById(R.id.left_name14);
        TextView rightTextView15 = findViewById(R.id.right_name14);
        // Layout ids are offset by one from the variable numbers: left_name goes to leftTextView1,
        // left_name1 to leftTextView2, and so on.
        leftTextView1.setText(name1);
        rightTextView1.setText(name2);
        leftTextView2.setText(name1);
        rightTextView2.setText(name2);
        leftTextView3.setText(getString(R.string.cp_qinmi_suggest_for_ab, name1));
        rightTextView3.setText(getString(R.string.cp_qinmi_suggest_for_ab, name2));
        leftTextView4.setText(getString(R.string.cp_qinmi_suggest_for_ab, name1));
        rightTextView4.setText(getString(R.string.cp_qinmi_suggest_for_ab, name2));
        leftTextView5.setText(name1);
        rightTextView5.setText(name2);
        leftTextView6.setText(name1);
        rightTextView6.setText(name2);
        leftTextView7.setText(name1);
        rightTextView7.setText(name2);
        leftTextView8.setText(name1);
        rightTextView8.setText(name2);
        leftTextView9.setText(name1);
        rightTextView9.setText(name2);
        leftTextView10.setText(name1);
        rightTextView10.setText(name2);
        leftTextView11.setText(name1);
        rightTextView11.setText(name2);
        leftTextView12.setText(name1);
        rightTextView12.setText(name2);
        // These two pairs name the other person first on each side: left label 13 takes name2 then
        // name1, and the labels 15 name the opposite side's person.
        leftTextView13.setText(getString(R.string.cp_qinmi_emotion_for_ab, name2,name1));
        rightTextView13.setText(getString(R.string.cp_qinmi_emotion_for_ab, name1, name2));
        leftTextView14.setText(getString(R.string.cp_qinmi_suggest_for_ab, name1));
        rightTextView14.setText(getString(R.string.cp_qinmi_suggest_for_ab, name2));
        leftTextView15.setText(getString(R.string.cp_qinmi_getalong_for_ab, name2));
        rightTextView15.setText(getString(R.string.cp_qinmi_getalong_for_ab, name1));
        cfLabel01 = findViewById(R.id.cf_a);
        cfLabel02 = findViewById(R.id.cf_b);
        cfLabel03 = findViewById(R.id.cf_c);
        cfLabel04 = findViewById(R.id.cf_d);
        cfLabel05 = findViewById(R.id.cf_e);
        cfLabel06 = findViewById(R.id.cf_f);
        cfLabel07 = findViewById(R.id.cf_g);
        cfLabel08 = findViewById(R.id.cf_h);
        cfLabel09 = findViewById(R.id.cf_i);
        cfLabel10 = findViewById(R.id.cf_j);
        cfLabel11 = findViewById(R.id.cf_k);
        cfLabel12 = findViewById(R.id.cf_l);
        cfLabel13 = findViewById(R.id.cf_m);
        cfLabel14 = findViewById(R.id.cf_n);
        cfLabel15 = findViewById(R.id.cf_o);
        cfLabel16 = findViewById(R.id.cf_p);
        cfLabel17 = findViewById(R.id.cf_q);
        cfLabel18 = findViewById(R.id.cf_r);
        cfLabel19 = findViewById(R.id.cf_s);
        cfLabel20 = findViewById(R.id.cf_t);
        cfLabel21 = findViewById(R.id.cf_u);
        cfLabel22 = findViewById(R.id.cf_v);
        cfLabel23 = findViewById(R.id.cf_w);
        cfLabel24 = findViewById(R.id.cf_x);
        birthday2View = findViewById(R.id.yearSection1);
        hfLabel01 = findViewById(R.id.hf_a);
        hfLabel02 = findViewById(R.id.hf_b);
        hfLabel03 = findViewById(R.id.hf_c);
        hfLabel04 = findViewById(R.id.hf_d);
        hfLabel05 = findViewById(R.id.hf_e);
        hfLabel06 = findViewById(R.id.hf_f);
        hfLabel07 = findViewById(R.id.hf_g);
        hfLabel08 = findViewById(R.id.hf_h);
        hfLabel09 = findViewById(R.id.hf_i);
        hfLabel10 = findViewById(R.id.hf_j);
        hfLabel11 = findViewById(R.id.hf_k);
        hfLabel12 = findViewById(R.id.hf_l);
        hfLabel13 = findViewById(R.id.hf_m);
        hfLabel14 = findViewById(R.id.hf_n);
        hfLabel15 = findViewById(R.id.hf_o);
        hfLabel16 = findViewById(R.id.hf_p);
        hfLabel17 = findViewById(R.id.hf_q);
        hfLabel18 = findViewById(R.id.hf_r);
        hfLabel19 = findViewById(R.id.hf_s);
        hfLabel20 = findViewById(R.id.hf_t);
        hfLabel21 = findViewById(R.id.hf_u);
        hfLabel22 = findViewById(R.id.hf_v);
        hfLabel23 = findViewById(R.id.hf_w);
        hfLabel24 = findViewById(R.id.hf_x);

        leftStarLayout = findViewById(R.id.left_star_ll);
        rightStarLayout = findViewById(R.id.right_star_ll);
        jiamiLayout = findViewById(R.id.intimacy_jiami_ll);
        baijiaLayout = findViewById(R.id.intimacy_jueding_ll);
        consumeLayout = findViewById(R.id.study_consume_ll);
        growLayout = findViewById(R.id.study_grow_ll);
        decodeLayout = findViewById(R.id.counterport_jiema);
        watermarkLayout = findViewById(R.id.watermark_rl);

        pieChart = (PieChart) findViewById(R.id.associate_pie_chart2);
        interactionView = findViewById(R.id.interaction_tv);
        personalityLayout = findViewById(R.id.personality_tv);
        personality2Layout = findViewById(R.id.personality2_tv);
        interpretationView = findViewById(R.id.interpretation_tv);
        this.violenceView = findViewById(R.id.violence_tv);
        moodIneffableView = findViewById(R.id.moodineffable_tv);
        causeLeftBar=(ProgressBar)findViewById(R.id.cause_left);
        causeLeftView = findViewById(R.id.cause_left_tv);
        causeRightBar=(ProgressBar)findViewById(R.id.cause_right);
        causeRightView = findViewById(R.id.cause_right_tv);
        violenceLeftBar=(ProgressBar)findViewById(R.id.violence_progb_l);
        violenceRightBar=(ProgressBar)findViewById(R.id.violence_progb_r);
        moodIneffableLeftBar=(ProgressBar)findViewById(R.id.moodineffable_progb_l);
        moodIneffableRightBar=(ProgressBar)findViewById(R.id.moodineffable_progb_r);

        modeTLayout = findViewById(R.id.personality_modeT_tv);
        modeDLayout = findViewById(R.id.personality_modeD_tv);

        loadingLayout = findViewById(R.id.ll_loading);
        // The loading view stays until a report reply with code 0 hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        partnerRightView = findViewById(R.id.lixiang_partner_r);
        partnerLeftView = findViewById(R.id.lixiang_partner_l);
        valueLeftView = findViewById(R.id.value_tv_l);
        valueRightView = findViewById(R.id.value_tv_r);
        pieLeftView = findViewById(R.id.pie_left_tv);
        pieRightView = findViewById(R.id.pie_right_tv);
        understandLeftLayout = findViewById(R.id.understand_other_l);
        understandRightLayout = findViewById(R.id.understand_other_r);
        suggestLeftLayout = findViewById(R.id.personality_suggest_l);
        suggestRightLayout = findViewById(R.id.personality_suggest_r);
        warningLeftLayout = findViewById(R.id.personality_warning_l);
        warningRightLayout = findViewById(R.id.personality_warning_r);
        scoreLeftLayout = findViewById(R.id.personality_score_l);
        scoreRightLayout = findViewById(R.id.personality_score_r);
        moodDegreeLeftImage = findViewById(R.id.mooddegree_tv_l);
        moodDegreeRightImage = findViewById(R.id.mooddegree_tv_r);
        // Arrays in diagram order, so value i of getAllValues goes to label i; both arrays hold 24
        // views.
        TextView[] cfLabels = new TextView[]{cfLabel01, cfLabel02, cfLabel03, cfLabel04, cfLabel05, cfLabel06, cfLabel07, cfLabel08, cfLabel09, cfLabel10, cfLabel11, cfLabel12, cfLabel13, cfLabel14, cfLabel15, cfLabel16, cfLabel17, cfLabel18, cfLabel19, cfLabel20, cfLabel21, cfLabel22,cfLabel23,cfLabel24};
        TextView[] hfLabels = new TextView[]{hfLabel01, hfLabel02, hfLabel03, hfLabel04, hfLabel05, hfLabel06, hfLabel07, hfLabel08, hfLabel09, hfLabel10, hfLabel11, hfLabel12, hfLabel13, hfLabel14, hfLabel15, hfLabel16, hfLabel17, hfLabel18, hfLabel19, hfLabel20, hfLabel21, hfLabel22, hfLabel23, hfLabel24};

        // Birthdays are read as calendar dates at midnight GMT+08:00. If the first one fails to
        // parse, the second is not tried and stays null.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        birthdayView.setText(birthday);
        birthday2View.setText(birthday2);
        try {
            birthDate = df.parse(birthday);
            if (birthday2 != null) {
                birthDate2 = df.parse(birthday2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each label reads getAllValues at its own index, so the numerology must supply at least
        // 24 values; the second loop is bounded by the cf array, which has the same length as the
        // hf array.
        BirthNumerology numerology = new BirthNumerology(birthDate);
        BirthNumerology numerology2 = new BirthNumerology(birthDate2);
        for (int i = 0; i < cfLabels.length; i++) {
            cfLabels[i].setText(numerology.getAllValues()[i]);
        }
        for (int i = 0; i < cfLabels.length; i++) {
            hfLabels[i].setText(numerology2.getAllValues()[i]);
        }
        getServerUser();
        String coreOne = numerology.getCoreNumber();
        String coreTwo = numerology2.getCoreNumber();
        int firstKeyWordNum = Integer.parseInt(coreOne);
        int secondKeyWordNum = Integer.parseInt(coreTwo);
        commitLayout = findViewById(R.id.commit);
        appTitleView = findViewById(R.id.codeTxtAppTitle);

        // quan_associate scaled to screen width gives the width and report scaled the same way
        // gives the height; setDiagramView scales label positions by these, so they must be set
        // before layoutDiagramLabels runs below.
        Bitmap scaledBitmap = scaleBitmapToScreen(R.drawable.quan_associate);
        screenWidth = scaledBitmap.getWidth(); // 获取缩放后的宽度
        Bitmap scaledBitmap2 = scaleBitmapToScreen(R.drawable.report);
        screenHeight = scaledBitmap2.getHeight(); // 获取缩放后的高度

        sharePopImage = findViewById(R.id.share_pop_iv);
        sharePopImage.setOnClickListener(this);
        downPopImage = findViewById(R.id.down_pop_iv);
        downPopImage.setOnClickListener(this);
        decodePopImage = findViewById(R.id.jiema_pop_iv);
        decodePopImage.setOnClickListener(this);
        closePopImage = findViewById(R.id.close_pop_iv);
        closePopImage.setOnClickListener(this);
        // The order of adding fixes the fan-out order: decode ends nearest the close button and
        // share farthest.
        popButtons.add(decodePopImage);
        popButtons.add(downPopImage);
        // The save button is found and wired only when saving is possible at bind time; a later
        // refresh turns saveFlag off but leaves the button in the list.
        if(saveFlag){
            savePopImage = findViewById(R.id.save_pop_iv);
            savePopImage.setOnClickListener(this);
            popButtons.add(savePopImage);
        }
        popButtons.add(sharePopImage);
        layoutDiagramLabels();
        fillKeywords();
    }
    /**
     * Shows the holographic picture scaled to screen width on both sides, places 24 keyword labels
     * on each by mapping coordinates from a 608 by 697 reference onto the scaled picture, and
     * fills the labels from each birthday's numerology values. bitmapWidth and bitmapHeight are
     * set from the scaled picture before any setDiagramView2 call reads them.
     */
    public final void fillKeywords() {
        ImageView imageView = findViewById(R.id.countreport_photo_img);
       ImageView imageView2 = findViewById(R.id.countreport_photo_img1);
        imageView.setImageBitmap(scaleBitmapToScreen(R.drawable.holographic_energy_pic));
        imageView2.setImageBitmap(scaleBitmapToScreen(R.drawable.holographic_energy_pic));

    keywordLeftA=findViewById(R.id.countreport_keyword_a_tv);
    keywordLeftB=findViewById(R.id.countreport_keyword_b_tv);
    keywordLeftC=findViewById(R.id.countreport_keyword_c_tv);
    keywordLeftD=findViewById(R.id.countreport_keyword_d_tv);
    keywordLeftE=findViewById(R.id.countreport_keyword_e_tv);
    keywordLeftF=findViewById(R.id.countreport_keyword_f_tv);
    keywordLeftG=findViewById(R.id.countreport_keyword_g_tv);
    keywordLeftH=findViewById(R.id.countreport_keyword_h_tv);
    keywordLeftI=findViewById(R.id.countreport_keyword_i_tv);
    keywordLeftJ=findViewById(R.id.countreport_keyword_j_tv);
    keywordLeftK=findViewById(R.id.countreport_keyword_k_tv);
    keywordLeftL=findViewById(R.id.countreport_keyword_l_tv);
    keywordLeftM=findViewById(R.id.countreport_keyword_m_tv);
    keywordLeftN=findViewById(R.id.countreport_keyword_n_tv);
    keywordLeftO=findViewById(R.id.countreport_keyword_o_tv);
    keywordLeftP=findViewById(R.id.countreport_keyword_p_tv);
    keywordLeftQ=findViewById(R.id.countreport_keyword_q_tv);
    keywordLeftR=findViewById(R.id.countreport_keyword_r_tv);
    keywordLeftS=findViewById(R.id.countreport_keyword_s_tv);
    keywordLeftT=findViewById(R.id.countreport_keyword_t_tv);
    keywordLeftU=findViewById(R.id.countreport_keyword_u_tv);
    keywordLeftV=findViewById(R.id.countreport_keyword_v_tv);
    keywordLeftW=findViewById(R.id.countreport_keyword_w_tv);
    keywordLeftX=findViewById(R.id.countreport_keyword_x_tv);


    keywordRightA=findViewById(R.id.countreport_keyword_a_tv1);
    keywordRightB=findViewById(R.id.countreport_keyword_b_tv1);
    keywordRightC=findViewById(R.id.countreport_keyword_c_tv1);
    keywordRightD=findViewById(R.id.countreport_keyword_d_tv1);
    keywordRightE=findViewById(R.id.countreport_keyword_e_tv1);
    keywordRightF=findViewById(R.id.countreport_keyword_f_tv1);
    keywordRightG=findViewById(R.id.countreport_keyword_g_tv1);
    keywordRightH=findViewById(R.id.countreport_keyword_h_tv1);
    keywordRightI=findViewById(R.id.countreport_keyword_i_tv1);
    keywordRightJ=findViewById(R.id.countreport_keyword_j_tv1);
    keywordRightK=findViewById(R.id.countreport_keyword_k_tv1);
    keywordRightL=findViewById(R.id.countreport_keyword_l_tv1);
    keywordRightM=findViewById(R.id.countreport_keyword_m_tv1);
    keywordRightN=findViewById(R.id.countreport_keyword_n_tv1);
    keywordRightO=findViewById(R.id.countreport_keyword_o_tv1);
    keywordRightP=findViewById(R.id.countreport_keyword_p_tv1);
    keywordRightQ=findViewById(R.id.countreport_keyword_q_tv1);
    keywordRightR=findViewById(R.id.countreport_keyword_r_tv1);
    keywordRightS=findViewById(R.id.countreport_keyword_s_tv1);
    keywordRightT=findViewById(R.id.countreport_keyword_t_tv1);
    keywordRightU=findViewById(R.id.countreport_keyword_u_tv1);
    keywordRightV=findViewById(R.id.countreport_keyword_v_tv1);
    keywordRightW=findViewById(R.id.countreport_keyword_w_tv1);
    keywordRightX=findViewById(R.id.countreport_keyword_x_tv1);
        // Each call decodes and scales the drawable again; only its size is kept.
        bitmapWidth=scaleBitmapToScreen(R.drawable.holographic_energy_pic).getWidth();
        bitmapHeight=scaleBitmapToScreen(R.drawable.holographic_energy_pic).getHeight();

        // Coordinates are in the 608 by 697 reference. Example: if the scaled picture is 1216 by
        // 1394, label A at (100, 580) gets margins 200 and 1160.
        setDiagramView2(keywordLeftA,100,580);
        setDiagramView2(keywordLeftB,140,580);
        setDiagramView2(keywordLeftC,190,580);
        setDiagramView2(keywordLeftD,230,580);
        setDiagramView2(keywordLeftE,315,580);
        setDiagramView2(keywordLeftF,355,580);
        setDiagramView2(keywordLeftG,410,580);
        setDiagramView2(keywordLeftH,440,580);
        setDiagramView2(keywordLeftI,129,490);
        setDiagramView2(keywordLeftJ,200,490);
        setDiagramView2(keywordLeftK,328,490);
        setDiagramView2(keywordLeftL,428,490);
        setDiagramView2(keywordLeftM,168,380);
        setDiagramView2(keywordLeftN,368,380);
        setDiagramView2(keywordLeftO,255,255);
        setDiagramView2(keywordLeftP,295,100);
        setDiagramView2(keywordLeftQ,208,100);
        setDiagramView2(keywordLeftR,250,35);
        setDiagramView2(keywordLeftS,0,200);
        setDiagramView2(keywordLeftT,510,200);
        setDiagramView2(keywordLeftU,350,200);
        setDiagramView2(keywordLeftV,408,200);
        setDiagramView2(keywordLeftW,148,200);
        setDiagramView2(keywordLeftX,98,200);

        // The right labels use the same coordinates, so both pictures show the same label layout.
        setDiagramView2(keywordRightA,100,580);
        setDiagramView2(keywordRightB,140,580);
        setDiagramView2(keywordRightC,190,580);
        setDiagramView2(keywordRightD,230,580);
        setDiagramView2(keywordRightE,315,580);
        setDiagramView2(keywordRightF,355,580);
        setDiagramView2(keywordRightG,410,580);
        setDiagramView2(keywordRightH,440,580);
        setDiagramView2(keywordRightI,129,490);
        setDiagramView2(keywordRightJ,200,490);
        setDiagramView2(keywordRightK,328,490);
        setDiagramView2(keywordRightL,428,490);
        setDiagramView2(keywordRightM,168,380);
        setDiagramView2(keywordRightN,368,380);
        setDiagramView2(keywordRightO,255,255);
        setDiagramView2(keywordRightP,295,100);
        setDiagramView2(keywordRightQ,208,100);
        setDiagramView2(keywordRightR,250,35);
        setDiagramView2(keywordRightS,0,200);
        setDiagramView2(keywordRightT,510,200);
        setDiagramView2(keywordRightU,350,200);
        setDiagramView2(keywordRightV,408,200);
        setDiagramView2(keywordRightW,148,200);
        setDiagramView2(keywordRightX,98,200);
        TextView[] leftTVs = new TextView[]{keywordLeftA, keywordLeftB, keywordLeftC, keywordLeftD, keywordLeftE, keywordLeftF,keywordLeftG,keywordLeftH,keywordLeftI,keywordLeftJ, keywordLeftK, keywordLeftL,keywordLeftM,keywordLeftN,keywordLeftO,keywordLeftP,keywordLeftQ,keywordLeftR,keywordLeftS,keywordLeftT,keywordLeftU,keywordLeftV,keywordLeftW,keywordLeftX};
        TextView[] rightTextViews = new TextView[]{keywordRightA, keywordRightB,keywordRightC, keywordRightD, keywordRightE, keywordRightF, keywordRightG, keywordRightH,keywordRightI,keywordRightJ,keywordRightK, keywordRightL,keywordRightM,keywordRightN,keywordRightO,keywordRightP,keywordRightQ,keywordRightR,keywordRightS,keywordRightT,keywordRightU,keywordRightV,keywordRightW,keywordRightX};
        // Parses the birthdays again the same way as bindViews, overwriting birthDate and
        // birthDate2 with the same results.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            birthDate = df.parse(birthday);
            if (birthday2 != null) {
                birthDate2 = df.parse(birthday2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology numerology = new BirthNumerology(birthDate);
        BirthNumerology numerology2 = new BirthNumerology(birthDate2);
        // Index i feeds keyword letter i, A through X; the numerology must supply at least 24
        // values.
        for (int i = 0; i < leftTVs.length; i++) {
            leftTVs[i].setText(numerology.getAllValues()[i]);
        }
        for (int i = 0; i < rightTextViews.length; i++) {
            rightTextViews[i].setText(numerology2.getAllValues()[i]);
        }
    }
    /**
     * Rebuilds both star rows from the top-level reply: happinessScore stars on the left and
     * jiamiScore stars on the right. Clearing first keeps a second reply from doubling the stars.
     * A score of zero or less leaves a row empty, and a missing or non-integer key stops filling
     * at that point and is only logged.
     */
    public final void fillStars(JSONObject data) {
        leftStarLayout.removeAllViews();
        rightStarLayout.removeAllViews();
        LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        try{
            for(int i=0;i<data.getInt("happinessScore");i++){
                // Inflating with the parent but attachToRoot false gives the star layout params
                // for that parent without attaching it; addView then adds it once.
                View contentView = LayoutInflater.from(this).inflate(R.layout.associate_star, leftStarLayout, false);
                leftStarLayout.addView(contentView,lp1);
            }

            for(int i=0;i<data.getInt("jiamiScore");i++){
                View contentView = LayoutInflater.from(this).inflate(R.layout.associate_star, rightStarLayout, false);
                rightStarLayout.addView(contentView,lp2);
            }
        }catch(Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Builds one row per entry in leftData's jiamiName, showing each name split after its second
     * character and two bars 15 dp wide per score point. It needs leftData and rightData set, and
     * rightData's jiamiScore is read at the same index, so it must be at least as long as the name
     * list. Example: a four-character name splits 2 + 2, and scores 4 and 2 give bars of 60 dp and
     * 30 dp.
     */
    public final void fillJiamiList() {
        jiamiLayout.removeAllViews();
        LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        try{
            for(int i=0;i<leftData.getJSONArray("jiamiName").length();i++){
                View  contentView = LayoutInflater.from(this).inflate(R.layout.associate_friend_intervtvt, jiamiLayout, false);
                ItemHolder itemHolder=new ItemHolder();
                itemHolder.titleLeftView = (TextView) contentView.findViewById(R.id.titleL);
                itemHolder.titleRightView = (TextView)contentView.findViewById(R.id.titleR);
                itemHolder.scoreLeftView=(View)contentView.findViewById(R.id.score1);
                itemHolder.scoreRightView=(View)contentView.findViewById(R.id.score2);
                // The holder is stored as the row's tag.
                contentView.setTag(itemHolder);
                itemHolder.scoreLeftView.setBackground(getResources().getDrawable(R.drawable.intimate_lr_right_bg));
                itemHolder.scoreRightView.setBackground(getResources().getDrawable(R.drawable.intimate_lr_left_bg));
                // A name shorter than two characters makes substring throw an exception this catch
                // does not take, so it reaches getServerUser's catch and the load failure dialog.
                itemHolder.titleLeftView.setText(leftData.getJSONArray("jiamiName").getString(i).substring(0,2));
                itemHolder.titleRightView.setText(leftData.getJSONArray("jiamiName").getString(i).substring(2,leftData.getJSONArray("jiamiName").getString(i).length()));
                setDiagramViewLR(itemHolder.scoreLeftView,leftData.getJSONArray("jiamiScore").getInt(i));
                setDiagramViewLR(itemHolder.scoreRightView,rightData.getJSONArray("jiamiScore").getInt(i));
                jiamiLayout.addView(contentView,lp1);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }


    }
    /**
     * Builds one row per entry in leftData's baijiaList with the entry's name and two bars 7 dp
     * wide per score point, the left from leftData and the right from rightData at the same index.
     * Example: scores 5 and 3 give bars of 35 dp and 21 dp. A JSON error stops filling and keeps
     * the rows built so far.
     */
    public final void fillBaijiaList() {
        baijiaLayout.removeAllViews();
        LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        try{
            for(int i=0;i<leftData.getJSONArray("baijiaList").length();i++){
                View  contentView = LayoutInflater.from(this).inflate(R.layout.intimacy_mode_intervtvt, baijiaLayout, false);
                ItemHolder itemHolder=new ItemHolder();
                itemHolder.titleView= (TextView)contentView.findViewById(R.id.title);
                itemHolder.scoreLeftView=(View)contentView.findViewById(R.id.score1);
                itemHolder.scoreRightView=(View)contentView.findViewById(R.id.score2);
                contentView.setTag(itemHolder);
                itemHolder.scoreLeftView.setBackground(getResources().getDrawable(R.drawable.intimate_lr_right_bg));
                itemHolder.scoreRightView.setBackground(getResources().getDrawable(R.drawable.intimate_lr_left_bg));
                itemHolder.titleView.setText(leftData.getJSONArray("baijiaList").getJSONObject(i).getString("name"));
                setDiagramViewLR7(itemHolder.scoreLeftView,leftData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
                setDiagramViewLR7(itemHolder.scoreRightView,rightData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
                baijiaLayout.addView(contentView,lp1);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Views of one inflated list row, kept as that row's tag; fillJiamiList uses the left and
     * right titles, fillBaijiaList the single title.
     */
    public static class ItemHolder {
        public TextView titleView,titleLeftView,titleRightView;
        public View placeholderView;
        public View scoreLeftView;
        public View scoreRightView;
    }
    /**
     * Decodes a drawable and scales it uniformly so its width equals the current display width,
     * then returns an immutable ARGB_4444 copy. Example: a 540 by 800 picture on a 1080-wide
     * display gets scale 2.0 and becomes 1080 by 1600. Both dimensions use the same factor, so the
     * height follows the picture's aspect ratio.
     */
    public final Bitmap scaleBitmapToScreen(int bitmapResource) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // 获取当前屏幕的宽度
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // 加载Bitmap图片
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bitmapResource);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // 定义缩放比例
        float scale = (float) screenWidth / bitmapWidth;
        // 创建Matrix对象，用于缩放
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 使用Matrix对象对Bitmap进行缩放
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // ARGB_4444 keeps alpha with four bits per channel, half the memory per pixel of
        // ARGB_8888.
        scaledBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
        return scaledBitmap;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because each request asks for a single permission; an
        // empty result, as from a cancelled request, counts as a denial.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
            } else {
                // 权限被拒绝，您可以在这里处理权限被拒绝的情况
                showPermissionDialog();
                Toast.makeText(this,"权限申请已被拒绝",Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == storageRequestCode){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant under this code only records the flag; nothing is shared.
                permissionGranted=true;
            } else {
                // 权限被拒绝，您可以在这里处理权限被拒绝的情况
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Explains why the permission is needed; reached under both request codes whenever the answer
     * is not a grant.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder singleChoice =
                new AlertDialog.Builder(this);
        //设置标题
        singleChoice.setTitle(getString(R.string.permisson_request));
        singleChoice.setMessage(getString(R.string.permisson_intro));
        // The dialog cannot be cancelled and has only the positive button, which opens this app's
        // details page in the system settings.
        singleChoice.setCancelable(false);
        singleChoice.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        singleChoice.show();
    }

    /**
     * Places the 24 cf and 24 hf diagram labels at the same reference coordinates, scaled by
     * setDiagramView to the measured screenWidth and screenHeight. Example: with screenWidth 1080
     * and screenHeight 1020, cfLabel01 at (141, 278) gets margins 141*1080/471 = 323 and
     * 278*1020/445 = 637.
     */
    public final void layoutDiagramLabels(){
        setDiagramView(cfLabel01, 141, 278);
        setDiagramView(cfLabel02, 153, 278);
        setDiagramView(cfLabel03, 176, 278);
        setDiagramView(cfLabel04, 188, 278);
        setDiagramView(cfLabel05, 223, 278);
        setDiagramView(cfLabel06, 235, 278);
        setDiagramView(cfLabel07, 258, 278);
        setDiagramView(cfLabel08, 270, 278);
        setDiagramView(cfLabel09, 149, 253);
        setDiagramView(cfLabel10, 181, 253);
        setDiagramView(cfLabel11, 231, 253);
        setDiagramView(cfLabel12, 267, 253);
        setDiagramView(cfLabel13, 165, 207);
        setDiagramView(cfLabel14, 249, 207);
        setDiagramView(cfLabel15, 204, 151);
        setDiagramView(cfLabel16, 224, 97);
        setDiagramView(cfLabel17, 180, 97);
        setDiagramView(cfLabel18, 203, 65);
        // Labels on the row at 127 are set out of number order; from left to right they are 19,
        // 24, 23, 22, 21 and 20.
        setDiagramView(cfLabel19, 105, 127);
        setDiagramView(cfLabel20, 300, 127);
        setDiagramView(cfLabel23, 161, 127);
        setDiagramView(cfLabel22, 240, 127);
        setDiagramView(cfLabel21, 266, 127);
        setDiagramView(cfLabel24, 139, 127);

        // The second diagram uses exactly the same positions as the first.
        setDiagramView(hfLabel01, 141, 278);
        setDiagramView(hfLabel02, 153, 278);
        setDiagramView(hfLabel03, 176, 278);
        setDiagramView(hfLabel04, 188, 278);
        setDiagramView(hfLabel05, 223, 278);
        setDiagramView(hfLabel06, 235, 278);
        setDiagramView(hfLabel07, 258, 278);
        setDiagramView(hfLabel08, 270, 278);
        setDiagramView(hfLabel09, 149, 253);
        setDiagramView(hfLabel10, 181, 253);
        setDiagramView(hfLabel11, 231, 253);
        setDiagramView(hfLabel12, 267, 253);
        setDiagramView(hfLabel13, 165, 207);
        setDiagramView(hfLabel14, 249, 207);
        setDiagramView(hfLabel15, 204, 151);
        setDiagramView(hfLabel16, 224, 97);
        setDiagramView(hfLabel17, 180, 97);
        setDiagramView(hfLabel18, 203, 65);
        setDiagramView(hfLabel19, 105, 127);
        setDiagramView(hfLabel20, 300, 127);
        setDiagramView(hfLabel23, 161, 127);
        setDiagramView(hfLabel22, 240, 127);
        setDiagramView(hfLabel21, 266, 127);
        setDiagramView(hfLabel24, 139, 127);

    }
// 弹出菜单按钮的点击处理
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_pop_iv:
                // Every offset uses the share button's measured height. Opening moves button i up
                // by height*(i+1) + 10*i px while fading it in over 300 - 40*i ms. Example: with a
                // 120 px height the four buttons rise 120, 250, 380 and 510 px over 300, 260, 220
                // and 180 ms.
                int buttonHeight = sharePopImage.getHeight();
                if (popupOpen==false){
                    // While open, the close button shows the close icon and drops its background;
                    // closing puts the navigation icon back as its background.
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopImage.setBackgroundResource(0);
                    for(int i=0;i<popButtons.size();i++){
                        popButtons.get(i).setVisibility(View.VISIBLE);
                        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(popButtons.get(i), "translationY", 0, -(buttonHeight*(i+1)+i*10));
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(popButtons.get(i), "alpha", 0f, 1f);
                        animateViews(moveAnimator,alphaAnimator,300-i*40);
                    }
                } else {
                    // Closing runs the same offsets in reverse and fades each button to zero
                    // alpha; their visibility is left at VISIBLE.
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);
                    for(int i=0;i<popButtons.size();i++) {
                        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(popButtons.get(i), "translationY", -(buttonHeight * (i + 1) + i * 10), 0);
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(popButtons.get(i), "alpha", 1f, 0f);
                        animateViews(moveAnimator, alphaAnimator, 300 - i * 40);
                    }
                }
                // Flipped once per tap; each animation starts from its explicit start value, so a
                // tap during an animation jumps to that start.
                popupOpen=!popupOpen;
                break;

            case R.id.share_pop_iv:
                Log.e(logTag, "onClick: 分享");
                // Same permission gate as the share icon's listener in bindClickListeners.
                int currentApiVersion = Build.VERSION.SDK_INT;
                // Android 12L (API 32) 及以下需要存储权限
                if (currentApiVersion <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                } else {
                    shareReport();
                }

                break;

            case R.id.down_pop_iv:
                Log.e(logTag, "onClick: 下载");
                // Builds the PDF report URL with both names passed through encodeParam and the
                // uid, birthdays and the from value qinmi appended raw, adds the app parameters,
                // and opens it in PDFWebviewActivity.
                String name=name1;
                String url="";
                    // The TwIP property chooses between the two URL branches.
                    if ("true".equals(CrashApplication.getInstance().getProperty("TwIP"))) {
                        url="https://api.report.example/n/app/api/um/PrintPDFReport?id="+CrashApplication.getInstance().getUid()+"&name="+encodeParam(name)+
                                "&name2="+encodeParam(name2)+"&birthday="+birthday+"&birthday2="+birthday2+"&from="+"qinmi";
                    } else{
                        url="https://api.report.example/n/app/api/um/PrintPDFReport?id="+CrashApplication.getInstance().getUid()+"&name="+encodeParam(name)+
                                "&name2="+encodeParam(name2)+"&birthday="+birthday+"&birthday2="+birthday2+"&from="+"qinmi";
                    }
                url = UrlBuilder.appendAppParams(url);
                Intent intent = new Intent(getApplicationContext(), PDFWebviewActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("name2", name2);
                intent.putExtra("birthday", birthday);
                intent.putExtra("reportType", "qinmi");
                intent.putExtra("url", url);
                startActivity(intent);
                break;

            case R.id.jiema_pop_iv:
                Log.e(logTag, "onClick: 解密");
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "Intimacy");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);
                Intent teacherIntent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                teacherIntent.putExtra("type", "one");
                startActivity(teacherIntent);
                break;

            case R.id.save_pop_iv:
                Log.e(logTag, "onClick: 保存");
                // Same path as the save prompt's save button.
                createRelationOrder();
                break;

        }

    }
    /**
     * URL-encodes with UTF-8; Java always supports UTF-8, so the checked exception should not
     * occur, and if it did the text would be returned unencoded.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    /**
     * Runs the move and the fade together for the given duration; the listener only calls its
     * super methods.
     */
    public final void animateViews(ObjectAnimator moveAnimator, ObjectAnimator alphaAnimator, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(moveAnimator).with(alphaAnimator); // 同时执行两个动画
        animatorSet.setDuration(duration);

        // 添加监听器
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });

        animatorSet.start();
    }
    /**
     * Records a share event, stores share details and the current user's name and birth date in
     * the SHARE_WEIXI preferences, then opens ShareDialogActivity with the title, text, link,
     * picture and a JSON string of the report inputs. The link carries the uid as refid, and
     * product id 7 is fixed for this report.
     */
    public final void shareReport() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "Intimacy");
        segmentation.put("paid", "true");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", segmentation, 1);
        String title = getResources().getString(R.string.share_intimacy_report_title);
        String snsText = getResources().getString(R.string.share_intimacy_report_content);
        String refId = "" + CrashApplication.getInstance().getUid();
        String url = "https://wx.report.example/cp/product/7?refid=" + refId;
        String pic = "https://oss.report.example/upload/cp/img/icon_7.png";

        SharedPreferences pref = getSharedPreferences("SHARE_WEIXI", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        editor.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", title);
        editor.putString("body", snsText);
        editor.putString("url", url);
        // commit writes synchronously, so the values are stored before ShareDialogActivity is
        // started.
        editor.commit();

        Map<String, String> record = new HashMap<String, String>();
        record.put("product_id", "7");
        record.put("user_id", CrashApplication.getInstance().getUid() + "");
        record.put("birthday", birthday);
        record.put("name", name1);
        record.put("birthday2", birthday2);
        record.put("name2", name2);
        record.put("source", "Android");

        Intent intent = new Intent(AssociateIntimacyActivity.this, ShareDialogActivity.class);
        intent.putExtra("share_img", pic);
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", snsText);
        // record_id carries the first birthday string and record_id2 the uid as an int.
        intent.putExtra("record_id", birthday);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());
        intent.putExtra("param_str", new JSONObject(record).toString());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the paid or unpaid state on every resume, so a vip change from the refresh
        // broadcast shows when the screen comes back; only this method toggles decodeLayout.
        if (vip) {
            buyBgImage.setVisibility(View.GONE);
            goBuyImage.setVisibility(View.GONE);
            vipLayout.setVisibility(View.VISIBLE);
            decodeLayout.setVisibility(View.VISIBLE);
        } else {
            buyBgImage.setVisibility(View.VISIBLE);
            goBuyImage.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
            decodeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event, not repeats from a held key, by sending it to the
        // save prompt or finishing. Every key returns false and super is never called, so this
        // method never starts the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(saveFlag){
                dialog();
            }else{
                finish();
            }
       }
        return false;
    }
    /**
     * Builds the save prompt from a delete-dialog layout, relabelling its delete action as save
     * and hiding two of its titles. Cancel dismisses and finishes without saving; save dismisses
     * and calls createRelationOrder, which finishes only on a successful reply.
     */
    public void  dialog(){
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete= (TextView) dialogView.findViewById(R.id.delete);
        TextView cancel= (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1= (TextView) dialogView.findViewById(R.id.title1);
        TextView title2= (TextView) dialogView.findViewById(R.id.title2);
        TextView title3= (TextView) dialogView.findViewById(R.id.title3);
        delete.setText(getString(R.string.save));
        delete.setTextColor(getResources().getColor(R.color.blue));
        cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1.setText(getString(R.string.cp_save_report));
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    alertDialog.dismiss();
                createRelationOrder();
            }
        });
        alertDialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
        alertDialog.show();
        // The custom view is set as the dialog's content after show, replacing the AlertDialog's
        // own content.
        alertDialog.setContentView(dialogView);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; each activity instance registers it
        // exactly once.
        unregisterReceiver(refreshReceiver);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking follows the visible lifetime, onStart paired with onStop below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    /**
     * 重写getResources()方法，使文字缩放比例固定为1.0f
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                float fontScale = configuration.fontScale;
                // updateConfiguration changes the shared Resources, so every later sp size on this
                // screen renders at scale 1.0. Example: at a system font scale of 1.3, the 16 sp
                // body text renders as 16 dp instead of 20.8.
                if (fontScale != 1.0f) {
                    configuration.fontScale = 1.0f;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }
        return resources;
    }
    public void getServerUser() {
        // Fetches the paired report for both birthdays and names and, on a code of 0, stores the
        // hf and hf2 sections and fills the screen. Without a network it returns at once and the
        // loading view stays; a non-zero code also changes nothing. An unreadable reply, an
        // exception escaping a fill step, or a network error shows the load failure dialog.
        if (!NetworkUtils.isNetworkAvailable(context)) return;

        String url;

        try {
            // The uid and the birthdays go into the path as they are; only the names are
            // URL-encoded.
            url = UrlBuilder.appendAppParams("https://api.report.example/apiv3/app/a2i/cp/relation/report_family/"
                    + appInstance.getUid() + "/" + birthday + "/" + birthday2 + "?name=" + URLEncoder.encode(name1, "utf-8") + "&name2=" + URLEncoder.encode(name2, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        Log.e(logTag, "getServerUser: " + url);
        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET, url, "cp_report_family", false) {
            @Override
            public void onSuccess(String res) {
                Log.i("TAG", "onMySuccess: " + res);
                JSONObject resultJSON;
                ObjectMapper mapper;

                try {
                    resultJSON = new JSONObject(res);
                    mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (resultJSON.getInt("code") == 0) {
                        shareInfoImage.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        watermarkLayout.setVisibility(View.VISIBLE);
                        // leftData and rightData must be set before the fill calls below, all of
                        // which read them.
                        leftData = resultJSON.getJSONObject("data").getJSONObject("hf");
                        rightData = resultJSON.getJSONObject("data").getJSONObject("hf2");
                        // bindReportData and fillStars catch their own exceptions and the two list
                        // fills catch only JSON errors, so only their other errors and errors from
                        // setupPieChart reach this catch.
                        bindReportData(resultJSON.getJSONObject("data"));
                        fillStars(resultJSON.getJSONObject("data"));
                        fillJiamiList();
                        fillBaijiaList();
                        setupPieChart();
                    }
                } catch (Exception e) {
                    showLoadFailDialog();
                    e.printStackTrace();
                }

                return;
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                showLoadFailDialog();
            }
        };
    }
    /**
     * Offers only an OK button, which finishes the screen; it is shown only when isForeground
     * reports the activity in front, so a failure while in the background leaves no dialog.
     */
    public final void showLoadFailDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AssociateIntimacyActivity.this);
        alertDialog.setIcon(R.drawable.icon);
        alertDialog.setTitle(getResources().getString(R.string.dialog_hint_));
        alertDialog.setMessage(getResources().getString(R.string.mimaku_load_fail));
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        if (CrashApplication.isForeground(AssociateIntimacyActivity.this)) {
            alertDialog.show();
        }
    }
    /**
     * Downloads a picture with Volley, scales it uniformly to the display width and shows it; any
     * failure during scaling or the request shows the launcher icon instead. Max width and height
     * of 0 let Volley decode at full size. The request times out after 60 s and is retried once
     * with a backoff multiplier of 1.
     */
    public void loadImageFromNetwork(String url, ImageView imageView) {
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(
                            Context.WINDOW_SERVICE);
                    // 获取当前屏幕的宽度
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    int bitmapWidth = response.getWidth();
                    int bitmapHeight = response.getHeight();
                    // 定义缩放比例
                    float scale = (float) screenWidth / bitmapWidth;
                    // 创建Matrix对象，用于缩放
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    // 使用Matrix对象对Bitmap进行缩放
                    Bitmap scaledBitmap = Bitmap.createBitmap(response, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                    imageView.setImageBitmap(scaledBitmap);
                }catch (Exception e){
                    Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
                    imageView.setImageBitmap(launcherIcon);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
                imageView.setImageBitmap(launcherIcon);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        // 将请求添加到请求队列中
        CrashApplication.getHttpQueue().add(request);
    }
    /**
     * Fills each side's bars, mood pictures, texts and paragraph lists from leftData and
     * rightData, and the shared intro texts from the top-level data. Any exception stops filling
     * at that point and is only logged, so sections after a missing key keep their previous
     * content. Each paragraph list is cleared before filling, so a second reply replaces rather
     * than adds.
     */
    public final void bindReportData(JSONObject data) {
        // Appended on every call; the indices stay valid because each call adds the same nine
        // entries in the same order.
        moodImageUrls.add("");
        moodImageUrls.add("https://cdn.report.example/upload/hologram/mooddegree/1.png");
        moodImageUrls.add("https://cdn.report.example/upload/hologram/mooddegree/2.png");
        moodImageUrls.add("https://cdn.report.example/upload/hologram/mooddegree/3.png");
        moodImageUrls.add("https://cdn.report.example/upload/hologram/mooddegree/4.png");
        moodImageUrls.add("https://cdn.report.example/upload/hologram/mooddegree/5.png");
        moodImageUrls.add("https://cdn.report.example/upload/hologram/mooddegree/6.png");
        moodImageUrls.add("https://cdn.report.example/upload/hologram/mooddegree/7.png");
        moodImageUrls.add("https://cdn.report.example/upload/hologram/mooddegree/8.png");
        try {
            // loveCareerRate is used directly both as the bar's progress and as the label text
            // followed by a percent sign.
            causeLeftBar.setProgress(leftData.getInt("loveCareerRate"));
            causeLeftView.setText(leftData.getInt("loveCareerRate") + "%");
            causeRightBar.setProgress(rightData.getInt("loveCareerRate"));
            causeRightView.setText(rightData.getInt("loveCareerRate") + "%");
            violenceLeftBar.setProgress(leftData.getJSONObject("moodStyleIndex").getInt("moodViolence"));
            violenceRightBar.setProgress(rightData.getJSONObject("moodStyleIndex").getInt("moodViolence"));
            // moodDegree indexes moodImageUrls, so it must lie between 0 and 8; a value of 3 picks
            // the third picture.
            loadImageFromNetwork(moodImageUrls.get(leftData.getJSONObject("moodStyleIndex").getInt("moodDegree")), moodDegreeLeftImage);
            loadImageFromNetwork(moodImageUrls.get(rightData.getJSONObject("moodStyleIndex").getInt("moodDegree")), moodDegreeRightImage);
            moodIneffableLeftBar.setProgress(leftData.getJSONObject("moodStyleIndex").getInt("moodIneffable"));
            moodIneffableRightBar.setProgress(rightData.getJSONObject("moodStyleIndex").getInt("moodIneffable"));
            partnerLeftView.setText(leftData.getString("lovePartnerIntro"));
            partnerRightView.setText(rightData.getString("lovePartnerIntro"));
            valueLeftView.setText(leftData.getString("loveMostcareIntro"));
            valueRightView.setText(rightData.getString("loveMostcareIntro"));
            // Each pie label puts the person's name in front of their loveMostWordName.
            pieLeftView.setText(name1 + leftData.getString("loveMostWordName"));
            pieRightView.setText(name2 + rightData.getString("loveMostWordName"));
            understandLeftLayout.removeAllViews();
            LinearLayout.LayoutParams lpPercent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < leftData.getJSONArray("loveBlindIntroList").length(); i++) {
                TextView titleView = new TextView(context);
                // Items are numbered from (1) in list order.
                titleView.setText("(" + (i + 1) + ")" + leftData.getJSONArray("loveBlindIntroList").getString(i));
                styleTitleText(lpPercent, titleView);
                understandLeftLayout.addView(titleView, lpPercent);
            }
            understandRightLayout.removeAllViews();
            for (int j = 0; j < rightData.getJSONArray("loveBlindIntroList").length(); j++) {
                TextView titleView = new TextView(context);
                styleTitleText(lpPercent, titleView);
                titleView.setText("(" + (j + 1) + ")" + rightData.getJSONArray("loveBlindIntroList").getString(j));
                understandRightLayout.addView(titleView, lpPercent);
            }
            // createColoredSpan greys and resizes the last seven characters of the joined text, so
            // the joined text must be at least seven characters long. Example: a joined length of
            // 40 gives a span from 33 to 40.
            interactionView.setText(createColoredSpan(getString(R.string.cp_qinmi_happiness_intro)
                            + getString(R.string.from_mmk)
                    , "#999999"
                    , (getString(R.string.cp_qinmi_happiness_intro)
                            + getString(R.string.from_mmk)).length() - 7
                    , (getString(R.string.cp_qinmi_happiness_intro)
                            + getString(R.string.from_mmk)).length()));
            personalityLayout.removeAllViews();
            for (int i = 0; i < data.getJSONArray("jiamiIntroList").length(); i++) {
                TextView titleView = new TextView(context);
                // Only the last paragraph of each list gets from_mmk appended and its last seven
                // characters styled.
                if (data.getJSONArray("jiamiIntroList").length() - 1 == i) {
                    titleView.setText(createColoredSpan(data.getJSONArray("jiamiIntroList").getString(i)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (data.getJSONArray("jiamiIntroList").getString(i)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (data.getJSONArray("jiamiIntroList").getString(i)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    titleView.setText(data.getJSONArray("jiamiIntroList").getString(i));
                }
                styleBodyText(lpPercent, titleView);
                personalityLayout.addView(titleView, lpPercent);
            }
            personality2Layout.removeAllViews();
            for (int i = 0; i < data.getJSONArray("jiamiIntroList2").length(); i++) {
                TextView titleView = new TextView(context);
                if (data.getJSONArray("jiamiIntroList2").length() - 1 == i) {
                    titleView.setText(createColoredSpan(data.getJSONArray("jiamiIntroList2").getString(i)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (data.getJSONArray("jiamiIntroList2").getString(i)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (data.getJSONArray("jiamiIntroList2").getString(i)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    titleView.setText(data.getJSONArray("jiamiIntroList2").getString(i));
                }
                styleBodyText(lpPercent, titleView);
                personality2Layout.addView(titleView, lpPercent);
            }

            modeTLayout.removeAllViews();
            for (int j = 0; j < leftData.getJSONArray("loveModeIntroList").length(); j++) {
                TextView modeView = new TextView(context);
                if (leftData.getJSONArray("loveModeIntroList").length() - 1 == j) {
                    modeView.setText(createColoredSpan(leftData.getJSONArray("loveModeIntroList").getString(j)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (leftData.getJSONArray("loveModeIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (leftData.getJSONArray("loveModeIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    modeView.setText(leftData.getJSONArray("loveModeIntroList").getString(j));
                }
                styleBodyText(lpPercent, modeView);
                modeTLayout.addView(modeView, lpPercent);
            }

            modeDLayout.removeAllViews();
            for (int j = 0; j < rightData.getJSONArray("loveModeIntroList").length(); j++) {
                TextView modeView = new TextView(context);
                if (rightData.getJSONArray("loveModeIntroList").length() - 1 == j) {
                    modeView.setText(createColoredSpan(rightData.getJSONArray("loveModeIntroList").getString(j)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (rightData.getJSONArray("loveModeIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (rightData.getJSONArray("loveModeIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    modeView.setText(rightData.getJSONArray("loveModeIntroList").getString(j));
                }
                styleBodyText(lpPercent, modeView);
                modeDLayout.addView(modeView, lpPercent);
            }

            // The left suggestion column is filled from rightData's list and the right column from
            // leftData's.
            suggestLeftLayout.removeAllViews();
            for (int n = 0; n < rightData.getJSONArray("loveSuggestIntroList").length(); n++) {
                TextView suggest = new TextView(context);
                if (rightData.getJSONArray("loveSuggestIntroList").length() - 1 == n) {
                    suggest.setText(createColoredSpan(rightData.getJSONArray("loveSuggestIntroList").getString(n)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (rightData.getJSONArray("loveSuggestIntroList").getString(n)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (rightData.getJSONArray("loveSuggestIntroList").getString(n)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    suggest.setText(rightData.getJSONArray("loveSuggestIntroList").getString(n));
                }
                styleBodyText(lpPercent, suggest);
                suggestLeftLayout.addView(suggest, lpPercent);
            }

            suggestRightLayout.removeAllViews();
            for (int j = 0; j < leftData.getJSONArray("loveSuggestIntroList").length(); j++) {
                TextView suggest = new TextView(context);
                if (leftData.getJSONArray("loveSuggestIntroList").length() - 1 == j) {
                    suggest.setText(createColoredSpan(leftData.getJSONArray("loveSuggestIntroList").getString(j)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (leftData.getJSONArray("loveSuggestIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (leftData.getJSONArray("loveSuggestIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    suggest.setText(leftData.getJSONArray("loveSuggestIntroList").getString(j));
                }
                styleBodyText(lpPercent, suggest);
                suggestRightLayout.addView(suggest, lpPercent);
            }

            warningLeftLayout.removeAllViews();
            for (int i = 0; i < leftData.getJSONArray("warningIntroList").length(); i++) {
                TextView warning = new TextView(context);
                if (leftData.getJSONArray("warningIntroList").length() - 1 == i) {
                    warning.setText(createColoredSpan(leftData.getJSONArray("warningIntroList").getString(i)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (leftData.getJSONArray("warningIntroList").getString(i)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (leftData.getJSONArray("warningIntroList").getString(i)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    warning.setText(leftData.getJSONArray("warningIntroList").getString(i));
                }
                styleBodyText(lpPercent, warning);
                warningLeftLayout.addView(warning, lpPercent);
            }

            warningRightLayout.removeAllViews();
            for (int j = 0; j < rightData.getJSONArray("warningIntroList").length(); j++) {
                TextView warning = new TextView(context);
                styleBodyText(lpPercent, warning);
                if (rightData.getJSONArray("warningIntroList").length() - 1 == j) {
                    warning.setText(createColoredSpan(rightData.getJSONArray("warningIntroList").getString(j)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (rightData.getJSONArray("warningIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (rightData.getJSONArray("warningIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    warning.setText(rightData.getJSONArray("warningIntroList").getString(j));
                }
                warningRightLayout.addView(warning, lpPercent);
            }

            scoreLeftLayout.removeAllViews();
            for (int i = 0; i < leftData.getJSONArray("getalongIntroList").length(); i++) {
                TextView score = new TextView(context);
                styleBodyText(lpPercent, score);
                if (leftData.getJSONArray("getalongIntroList").length() - 1 == i) {
                    score.setText(createColoredSpan(leftData.getJSONArray("getalongIntroList").getString(i)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (leftData.getJSONArray("getalongIntroList").getString(i)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (leftData.getJSONArray("getalongIntroList").getString(i)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    score.setText(leftData.getJSONArray("getalongIntroList").getString(i));
                }
                scoreLeftLayout.addView(score, lpPercent);
            }
            scoreRightLayout.removeAllViews();
            for (int j = 0; j < rightData.getJSONArray("getalongIntroList").length(); j++) {
                TextView score = new TextView(context);
                styleBodyText(lpPercent, score);
                if (rightData.getJSONArray("getalongIntroList").length() - 1 == j) {
                    score.setText(createColoredSpan(rightData.getJSONArray("getalongIntroList").getString(j)
                                    + getString(R.string.from_mmk)
                            , "#999999"
                            , (rightData.getJSONArray("getalongIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length() - 7
                            , (rightData.getJSONArray("getalongIntroList").getString(j)
                                    + getString(R.string.from_mmk)).length()));
                } else {
                    score.setText(rightData.getJSONArray("getalongIntroList").getString(j));
                }
                scoreRightLayout.addView(score, lpPercent);
            }
            // The two index intros come from the top-level data shared by both people.
            this.violenceView.setText(createColoredSpan(data.getString("moodViolenceIntro")
                            + getString(R.string.from_mmk)
                    , "#999999"
                    , (data.getString("moodViolenceIntro")
                            + getString(R.string.from_mmk)).length() - 7
                    , (data.getString("moodViolenceIntro")
                            + getString(R.string.from_mmk)).length()));
            moodIneffableView.setText(createColoredSpan(data.getString("moodIneffableIntro")
                            + getString(R.string.from_mmk)
                    , "#999999"
                    , (data.getString("moodIneffableIntro")
                            + getString(R.string.from_mmk)).length() - 7
                    , (data.getString("moodIneffableIntro")
                            + getString(R.string.from_mmk)).length()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Draws a two-slice pie from each person's loveMostWordScore, left first with the first colour
     * and right second with the second, with no hole, description, legend or touch. Slice sizes
     * follow each score's share of the total: scores 60 and 40 give 60 and 40 percent of the
     * circle.
     */
    public final void setupPieChart() {

        // 不绘制中心空洞
        pieChart.setDrawHoleEnabled(false);

        // 隐藏描述
        pieChart.getDescription().setEnabled(false);
        //图形上显示的文字颜色
        pieChart.setEntryLabelColor(Color.parseColor("#333333"));
        //没有图例
        pieChart.getLegend().setEnabled(false);

        List<PieEntry> yValues = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(Color.parseColor("#a5e5fe"));
        colors.add(Color.parseColor("#fbc4eb"));

        PieEntry pieEntry1 = null;
        PieEntry pieEntry2 = null;
        try {
            pieEntry1 = new PieEntry(leftData.getInt("loveMostWordScore"),"");
            pieEntry2 = new PieEntry(rightData.getInt("loveMostWordScore"),"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        yValues.add(pieEntry1);
        yValues.add(pieEntry2);

        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        // 设置饼块之间的间隔
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setSelectionShift(1f);
        pieDataSet.setColors(colors);

        PieData pieData = new PieData(pieDataSet);
        pieData.setDrawValues(true);
        pieData.setValueTextColor(Color.parseColor("#ffffff"));
        pieData.setValueTextSize(0f);
        // 设置百分比
        pieData.setValueFormatter(new PercentFormatter());
        pieChart.setData(pieData);
        pieChart.setTouchEnabled(false);
        // Clears any highlight before the redraw.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }
    /**
     * Returns the text with the characters from start up to end coloured and set to 45 px;
     * AbsoluteSizeSpan without the dip flag takes pixels. start and end must lie within the text
     * with start not above end, or setSpan throws.
     */
    public final SpannableString createColoredSpan(String allText, String color, int start, int end) {
        SpannableString createColoredSpan = new SpannableString(allText);
        createColoredSpan.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        createColoredSpan.setSpan(new AbsoluteSizeSpan(45),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return createColoredSpan;
    }

    /**
     * Places a label inside a FrameLayout by scaling reference coordinates to screenWidth and
     * screenHeight. The reference is 463 by 437 when screenWidth is exactly 1440 and 471 by 445
     * otherwise, rewritten on every call. Integer math multiplies before dividing, so only the
     * final quotient truncates.
     */
    public void setDiagramView(View view, int left, int top) {
        if (screenWidth == 1440) {
            refWidth = 463;
            refHeight = 437;
        } else {
            refWidth = 471;
            refHeight =445;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int relativeLeft = (left * screenWidth / refWidth);
        int relativeTop = (top * screenHeight / refHeight);
        // Log output only; the layout uses relativeLeft and relativeTop.
        Log.i(logTag, "left * screenWidth/picWidth " + (screenWidth * relativeLeft / refWidth));
        Log.i(logTag, "top * screenHeight/picHeight " + (screenHeight * relativeTop / refHeight));
        lp.setMargins(relativeLeft, relativeTop, 0, 0);
        view.setLayoutParams(lp);
    }
    /**
     * Like setDiagramView but against the 608 by 697 reference and the scaled picture size from
     * fillKeywords, which must be set first; while bitmapWidth and bitmapHeight are 0 every margin
     * would be 0.
     */
    public void setDiagramView2(View view, int left, int top) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int relativeLeft = (left * bitmapWidth / refWidth2);
        int relativeTop = (top * bitmapHeight / refHeight2);
        Log.i(logTag, "left * screenWidth/picWidth " + (bitmapWidth * relativeLeft / refWidth2));
        Log.i(logTag, "top * screenHeight/picHeight " + (bitmapHeight * relativeTop / refHeight2));
        lp.setMargins(relativeLeft, relativeTop, 0, 0);
        view.setLayoutParams(lp);
    }
    /**
     * Sets a bar's width to 15 dp per score point and its height to 10 dp; the view's current
     * params must be RelativeLayout.LayoutParams, as the cast requires. Example: score 3 at
     * density 3.0 gives 45 dp, which is 135 px.
     */
    public void setDiagramViewLR(View view, int left) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = dip2px(context, left * 15);
        lp.height = dip2px(context, 10.0F);
        view.setLayoutParams(lp);
    }
    /**
     * Same as setDiagramViewLR at 7 dp per score point; a score of 4 gives 28 dp.
     */
    public void setDiagramViewLR7(View view, int left) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = dip2px(context, left*7);
        lp.height = dip2px(context, 10.0F);
        view.setLayoutParams(lp);
    }
}
