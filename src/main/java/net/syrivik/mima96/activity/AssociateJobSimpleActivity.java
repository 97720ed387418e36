/*
 * Shows a side-by-side report for two people identified by birth date. It fills two 24-cell
 * diagrams from BirthNumerology values, places each cell at scaled design coordinates, and then
 * loads a report from the server whose rates and photos fill the header. Launch extras set the
 * shared state that later requests, shares and purchase intents read: birthdays, names, address
 * book ids, orderId, the save flag and vip. onCreate reads the extras and registers the refresh
 * receiver, then runs findViews, which wires views, fills cells, starts getServerUser, sizes the
 * product boxes and lays out the diagrams, and only then runs setupListeners. The save flag
 * decides whether the commit button, the back-key confirm dialog and the save item in the pop menu
 * appear. A matching broadcast from within the app replaces this screen with AssociateJobActivity
 * in vip mode.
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.common.DateUtils;
import app.enums.ModuleType;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.core.app.ActivityCompat;
import com.android.volley.toolbox.ImageRequest;
import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Views registered with `this` as listener all land in the single onClick below, which dispatches
 * on view id; the back button and commit layout use their own anonymous listeners instead.
 */
public class AssociateJobSimpleActivity extends Activity implements View.OnClickListener {
    /**
     * Cells of the first diagram. findViews fills A through X in order from the first date's
     * BirthNumerology values, and layoutDiagrams positions them.
     */
    public TextView cfCellA;
    public TextView cfCellB;
    public TextView cfCellC;
    public TextView cfCellD;
    public TextView cfCellE;
    public TextView cfCellF;
    public TextView cfCellG;
    public TextView cfCellH;
    public TextView cfCellI;
    public TextView cfCellJ;
    public TextView cfCellK;
    public TextView cfCellL;
    public TextView cfCellM;
    public TextView cfCellN;
    public TextView cfCellO;
    public TextView cfCellP;
    public TextView cfCellQ;
    public TextView cfCellR;
    public TextView cfCellS;
    public TextView cfCellT;
    public TextView cfCellU;
    public TextView cfCellV;
    public TextView cfCellW;
    public TextView cfCellX;
    /**
     * Shows the raw first birthday string exactly as it came in the "one" extra.
     */
    public TextView yearTitle;

    /**
     * Cells of the second diagram. They are filled from the second date's values and placed at the
     * same design coordinates as the first set.
     */
    public TextView hfCellA;
    public TextView hfCellB;
    public TextView hfCellC;
    public TextView hfCellD;
    public TextView hfCellE;
    public TextView hfCellF;
    public TextView hfCellG;
    public TextView hfCellH;
    public TextView hfCellI;
    public TextView hfCellJ;
    public TextView hfCellK;
    public TextView hfCellL;
    public TextView hfCellM;
    public TextView hfCellN;
    public TextView hfCellO;
    public TextView hfCellP;
    public TextView hfCellQ;
    public TextView hfCellR;
    public TextView hfCellS;
    public TextView hfCellT;
    public TextView hfCellU;
    public TextView hfCellV;
    public TextView hfCellW;
    public TextView hfCellX;
    /**
     * Shows the raw second birthday string from the "two" extra.
     */
    public TextView yearTitle2;

    public ImageButton backButton; // 返回按钮

    /**
     * Visible only when saveEnabled is true and the "from" extra is not "list"; setupListeners
     * applies that second check after onCreate has set the first.
     */
    public RelativeLayout commitLayout;
    public RelativeLayout teacherLayout;
    public RelativeLayout watermarkLayout;
    /**
     * Set visible in findViews and hidden only when getServerUser gets a response with code 0, so
     * it stays on screen after a failure, and also when there is no network.
     */
    public LinearLayout loadingLayout;

    public TextView leftStar;
    public TextView rightStar;
    public TextView teacherText;
    public CircleImageView leftPhoto;
    public CircleImageView rightPhoto;

    public TextView appTitle;
    /**
     * Stay null until findViews parses the birthday strings; birthDate2 also stays null when the
     * "two" extra is absent, and that null is what the second BirthNumerology receives.
     */
    public Date birthDate1 = null, birthDate2 = null;
    /**
     * Valid as a field initializer because the Activity is itself a Context; the anonymous
     * listeners and requests use it to reach the activity.
     */
    public Context mContext = this;
    /**
     * Expected in "yyyy-MM-dd" form, the pattern findViews parses; the same strings go into the
     * report URL path, the save and share parameters and the pay intent unchanged.
     */
    public String birthday1;
    public String birthday2;
    /**
     * Rebuilt on every dialog() call; the button listeners dismiss whichever instance was created
     * last.
     */
    public AlertDialog dialog;
    public View dialogView;

    public LinearLayout individualityLayout;
    public LinearLayout friendLayout;

    public LinearLayout studyLayout;


    public DisplayMetrics metrics;
    /**
     * Set in findViews from bitmaps scaled to the display width, and read by setDiagramView. Both
     * must be set before layoutDiagrams runs, which findViews ensures by ordering.
     */
    public int quanWidth, reportHeight;
    public RelativeLayout box1Layout, box2Layout, box3Layout, box4Layout;
    public ImageView box1Image, box2Image, box3Image, box4Image;

    public TextView buyButton1, buyButton2, buyButton3, buyButton4;
    /**
     * Filled by getAndroiodScreenProperty, which findViews calls before it uses this width to size
     * the four product boxes.
     */
    public int screenWidth;
    public ImageView sharePopView, downPopView, decodePopView, savePopView, closePopView;
    /**
     * False at start; each tap on the close_pop_iv view flips it after the expand or collapse
     * animation is started.
     */
    public boolean popExpanded;
    /**
     * Normalised to "" in onCreate when the extras lack them, so later blank checks and intent
     * extras do not see null from that path.
     */
    public String addressbookId1, addressbookId2;
    public DisplayImageOptions imageOptions;
    /**
     * Both actions push the same data to AssociateJobActivity as vip with saving off, then close
     * this screen. saveEnabled is cleared before it is copied into the "isSave" extra, so that
     * extra is false on every send from here.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only with these two actions in onCreate, so the default
            // branch is not reached through that registration.
            switch (intent.getAction()) {
                case "report_list2_refresh":
                case "report_refresh":
                    vip = true;
                    saveEnabled = false;
                    Intent reportIntent = new Intent(mContext, AssociateJobActivity.class);
                    reportIntent.putExtra("vip", true);
                    reportIntent.putExtra("one", birthday1);
                    reportIntent.putExtra("two", birthday2);
                    reportIntent.putExtra("addressbookId1", addressbookId1);
                    reportIntent.putExtra("addressbookId2", addressbookId2);
                    reportIntent.putExtra("type", "8");
                    reportIntent.putExtra("isSave", saveEnabled);
                    reportIntent.putExtra("orderId", orderId);
                    reportIntent.putExtra("name1", leftName);
                    reportIntent.putExtra("name2", rightName);
                    startActivity(reportIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The "type" extra. The buy buttons pass it through Integer.parseInt, so it must hold a number
     * there or the tap throws NumberFormatException.
     */
    public String productType;
    public String title;
    public String source;
    public LinearLayout rootLayout;
    public String leftName;
    public String rightName;
    /**
     * An empty orderId means no existing order: it leaves saving possible and sends "from" as ""
     * to the pay screen. tag is the simple class name and is used as the log tag in onClick.
     */
    public String orderId = "", tag = getClass().getSimpleName();
    /**
     * vip comes from the extras or the refresh receiver and makes onResume show the report
     * layouts; saveEnabled starts from "isSave" and is cleared when an orderId is present.
     */
    public boolean saveEnabled, vip = false;
    /**
     * Reference size of the diagram artwork; setDiagramView overwrites both on every call from
     * quanWidth, so these initial values only matter before the first call.
     */
    public int designWidth = 471, designHeight = 445;
    /**
     * Read in getServerUser for the user id that goes into the report URL path.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    public Long timestamp1, timestamp2;
    /**
     * Assigned from the "hf" and "hf2" objects of a successful response just before showReportData
     * reads their relationship photos; they are null before that.
     */
    public JSONObject hfJson1 = null;
    public JSONObject hfJson2 = null;
    /**
     * Set only when a permission result for settingsRequestCode reports a grant.
     */
    public boolean settingsGranted;
    /**
     * Request codes that tell the two permission flows apart in onRequestPermissionsResult.
     */
    public int storageRequestCode = 1, settingsRequestCode = 2;
    /**
     * Order decides the stack position in the pop menu: decode first, save second only when saving
     * is enabled, share last.
     */
    public List<ImageView> popViews = new ArrayList<>();

    /**
     * Nine colours are appended on every successful load, so the list grows if the load runs
     * again. moodImages keeps index 0 empty so entries 1 to 8 line up with their numbered file
     * names.
     */
    public ArrayList<Integer> colors = new ArrayList<>();
    public List<String> moodImages = new ArrayList<>();

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mima_associate_4_job_simple);
        // Shared display options for the two header photos: loading and placeholder drawables for
        // the in-progress, failed and empty-URI cases, with memory and disk caching.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageOnFail(R.drawable.placeholder).showImageForEmptyUri(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras every field below keeps its default, null for the birthdays, names and
        // type.
        if (extras != null) {
            birthday1 = extras.getString("one");
            birthday2 = intent.getExtras().getString("two");
            timestamp1 = DateUtils.parseToEpochMillis(birthday1);
            timestamp2 = DateUtils.parseToEpochMillis(birthday2);
            // Replaces a missing id with "" so saveReport's blank check and the pay intent do not
            // get null from here.
            if (extras.getString("addressbookId1") != null) {
                addressbookId1 = extras.getString("addressbookId1");
            } else {
                addressbookId1 = "";
            }
            if (extras.getString("addressbookId2") != null) {
                addressbookId2 = extras.getString("addressbookId2");
            } else {
                addressbookId2 = "";
            }
            productType = extras.getString("type");
            title = extras.getString("title");
            source = extras.getString("from");
            saveEnabled = extras.getBoolean("isSave");
            leftName = extras.getString("name1");
            rightName = extras.getString("name2");
            if (extras.getString("orderId") != null) {
                orderId = extras.getString("orderId");
            } else {
                orderId = "";
            }

            // A non-empty orderId overrides "isSave": an existing order hides the commit button,
            // the back-key dialog and the save menu item.
            vip = extras.getBoolean("vip");
            if (!"".equals(orderId)) {
                saveEnabled = false;
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("report_list2_refresh");
        intentFilter.addAction("report_refresh");
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver; onDestroy
        // unregisters it.
        registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // Must run before the commitLayout check below and before setupListeners, because both use
        // views that findViews assigns.
        findViews();
        if (saveEnabled) {
            commitLayout.setVisibility(View.VISIBLE);
        } else {
            commitLayout.setVisibility(View.GONE);
        }


        this.metrics = getResources().getDisplayMetrics();
        int widthPixels = this.metrics.widthPixels;
        int heightPixels = this.metrics.heightPixels;

        // Runs after findViews because it attaches listeners to backButton and commitLayout, and
        // it can hide commitLayout again after the check above.
        setupListeners();
    }

    /**
     * Besides looking up views, fills both diagrams, starts the report request, sizes the product
     * boxes, builds the pop menu list and positions the diagram cells, in that order.
     */
    public final void findViews() {
        this.rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        this.yearTitle = (TextView) findViewById(R.id.yearSection);
        TextView leftNameView = (TextView) findViewById(R.id.left_name);
        TextView rightNameView = (TextView) findViewById(R.id.right_name);
        leftNameView.setText(leftName);
        rightNameView.setText(rightName);
        this.cfCellA = (TextView) findViewById(R.id.cf_a);
        this.cfCellB = (TextView) findViewById(R.id.cf_b);
        this.cfCellC = (TextView) findViewById(R.id.cf_c);
        this.cfCellD = (TextView) findViewById(R.id.cf_d);
        this.cfCellE = (TextView) findViewById(R.id.cf_e);
        this.cfCellF = (TextView) findViewById(R.id.cf_f);
        this.cfCellG = (TextView) findViewById(R.id.cf_g);
        this.cfCellH = (TextView) findViewById(R.id.cf_h);
        this.cfCellI = (TextView) findViewById(R.id.cf_i);
        this.cfCellJ = (TextView) findViewById(R.id.cf_j);
        this.cfCellK = (TextView) findViewById(R.id.cf_k);
        this.cfCellL = (TextView) findViewById(R.id.cf_l);
        this.cfCellM = (TextView) findViewById(R.id.cf_m);
        this.cfCellN = (TextView) findViewById(R.id.cf_n);
        this.cfCellO = (TextView) findViewById(R.id.cf_o);
        this.cfCellP = (TextView) findViewById(R.id.cf_p);
        this.cfCellQ = (TextView) findViewById(R.id.cf_q);
        this.cfCellR = (TextView) findViewById(R.id.cf_r);
        this.cfCellS = (TextView) findViewById(R.id.cf_s);
        this.cfCellT = (TextView) findViewById(R.id.cf_t);
        this.cfCellU = (TextView) findViewById(R.id.cf_u);
        this.cfCellV = (TextView) findViewById(R.id.cf_v);
        this.cfCellW = (TextView) findViewById(R.id.cf_w);
        this.cfCellX = (TextView) findViewById(R.id.cf_x);
        this.yearTitle2 = (TextView) findViewById(R.id.yearSection1);

        this.hfCellA = (TextView) findViewById(R.id.hf_a);
        this.hfCellB = (TextView) findViewById(R.id.hf_b);
        this.hfCellC = (TextView) findViewById(R.id.hf_c);
        this.hfCellD = (TextView) findViewById(R.id.hf_d);
        this.hfCellE = (TextView) findViewById(R.id.hf_e);
        this.hfCellF = (TextView) findViewById(R.id.hf_f);
        this.hfCellG = (TextView) findViewById(R.id.hf_g);
        this.hfCellH = (TextView) findViewById(R.id.hf_h);
        this.hfCellI = (TextView) findViewById(R.id.hf_i);
        this.hfCellJ = (TextView) findViewById(R.id.hf_j);
        this.hfCellK = (TextView) findViewById(R.id.hf_k);
        this.hfCellL = (TextView) findViewById(R.id.hf_l);
        this.hfCellM = (TextView) findViewById(R.id.hf_m);
        this.hfCellN = (TextView) findViewById(R.id.hf_n);
        this.hfCellO = (TextView) findViewById(R.id.hf_o);
        this.hfCellP = (TextView) findViewById(R.id.hf_p);
        this.hfCellQ = (TextView) findViewById(R.id.hf_q);
        this.hfCellR = (TextView) findViewById(R.id.hf_r);
        this.hfCellS = (TextView) findViewById(R.id.hf_s);
        this.hfCellT = (TextView) findViewById(R.id.hf_t);
        this.hfCellU = (TextView) findViewById(R.id.hf_u);
        this.hfCellV = (TextView) findViewById(R.id.hf_v);
        this.hfCellW = (TextView) findViewById(R.id.hf_w);
        this.hfCellX = (TextView) findViewById(R.id.hf_x);
        this.individualityLayout = (LinearLayout) findViewById(R.id.individuality_ll);
        this.friendLayout = (LinearLayout) findViewById(R.id.friend_interactivity_ll);

        this.studyLayout = (LinearLayout) findViewById(R.id.study_consume_ll);
        this.loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        this.loadingLayout.setVisibility(View.VISIBLE);

        this.teacherLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
        this.teacherLayout.setOnClickListener(this);
        this.watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rl);

        this.leftStar = (TextView) findViewById(R.id.left_star_ll);
        this.rightStar = (TextView) findViewById(R.id.right_star_ll);
        this.teacherText = (TextView) findViewById(R.id.counterport_jiema1);
        this.teacherText.setOnClickListener(this);

        this.leftPhoto = (CircleImageView) findViewById(R.id.photo1);
        this.rightPhoto = (CircleImageView) findViewById(R.id.photo2);
        // Array order must match the index order of getAllValues, because cell i receives value i.
        TextView[] cfCells = {this.cfCellA, this.cfCellB, this.cfCellC, this.cfCellD, this.cfCellE, this.cfCellF, this.cfCellG, this.cfCellH, this.cfCellI, this.cfCellJ, this.cfCellK, this.cfCellL, this.cfCellM, this.cfCellN, this.cfCellO, this.cfCellP, this.cfCellQ, this.cfCellR, this.cfCellS, this.cfCellT, this.cfCellU, this.cfCellV, this.cfCellW, this.cfCellX};
        TextView[] hfCells = {this.hfCellA, this.hfCellB, this.hfCellC, this.hfCellD, this.hfCellE, this.hfCellF, this.hfCellG, this.hfCellH, this.hfCellI, this.hfCellJ, this.hfCellK, this.hfCellL, this.hfCellM, this.hfCellN, this.hfCellO, this.hfCellP, this.hfCellQ, this.hfCellR, this.hfCellS, this.hfCellT, this.hfCellU, this.hfCellV, this.hfCellW, this.hfCellX};
        // Parsing in the fixed GMT+08:00 zone gives a Date at midnight of that zone whatever the
        // device zone is; for example "1990-05-01" becomes 1990-04-30 16:00 UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        this.yearTitle.setText(birthday1);
        this.yearTitle2.setText(birthday2);
        // A malformed string raises ParseException, which is logged and leaves the matching date
        // null; if the first parse fails, the second is not attempted.
        try {
            this.birthDate1 = simpleDateFormat.parse(birthday1);
            if (this.birthday2 != null) {
                this.birthDate2 = simpleDateFormat.parse(birthday2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology leftNumerology = new BirthNumerology(this.birthDate1);
        BirthNumerology rightNumerology = new BirthNumerology(this.birthDate2);
        // Copies exactly 24 values per person, so getAllValues must return at least 24 entries or
        // this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 24; i++) {
            cfCells[i].setText(leftNumerology.getAllValues()[i]);
        }
        for (int i = 0; i < 24; i++) {
            hfCells[i].setText(rightNumerology.getAllValues()[i]);
        }

        // Starts the report load. Its callbacks use loadingLayout, watermarkLayout, the star texts
        // and the photos, all of which are found above this line.
        getServerUser();

        int leftCoreNumber = Integer.parseInt(leftNumerology.getCoreNumber());
        int rightCoreNumber = Integer.parseInt(rightNumerology.getCoreNumber());

        this.commitLayout = (RelativeLayout) findViewById(R.id.commit);
        this.appTitle = (TextView) findViewById(R.id.codeTxtAppTitle);
        // quan_associate is scaled to the display width, so quanWidth is about that width.
        // reportHeight scales with it: a 1080 by 1020 source on a 1440 px display gives scale
        // 1.333 and a height of 1360.
        this.quanWidth = loadScaledBitmap(R.drawable.quan_associate).getWidth();
        this.reportHeight = loadScaledBitmap(R.drawable.report).getHeight();
        // Must run before the box sizing below, which reads screenWidth.
        getAndroiodScreenProperty();

        this.box1Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_1);
        this.box1Image = (ImageView) findViewById(R.id.iv_mb_1);
        this.buyButton1 = (TextView) findViewById(R.id.buy_report_1);
        this.buyButton1.setOnClickListener(this);

        this.box2Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_2);
        this.box2Image = (ImageView) findViewById(R.id.iv_mb_2);
        this.buyButton2 = (TextView) findViewById(R.id.buy_report_2);
        this.buyButton2.setOnClickListener(this);

        this.box3Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_3);
        this.box3Image = (ImageView) findViewById(R.id.iv_mb_3);
        this.buyButton3 = (TextView) findViewById(R.id.buy_report_3);
        this.buyButton3.setOnClickListener(this);

        this.box4Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_4);
        this.box4Image = (ImageView) findViewById(R.id.iv_mb_4);
        this.buyButton4 = (TextView) findViewById(R.id.buy_report_4);
        this.buyButton4.setOnClickListener(this);

        // Each box and its image get the full screen width and a fixed aspect; on a 1080 px screen
        // the heights are 972 (0.9), 1015 (0.94) and 712 (0.66) after the int cast truncates.
        LinearLayout.LayoutParams box1Params = (LinearLayout.LayoutParams) this.box1Layout.getLayoutParams();
        box1Params.width = screenWidth;
        box1Params.height = (int) (screenWidth * 0.9d);
        this.box1Layout.setLayoutParams(box1Params);
        RelativeLayout.LayoutParams box1ImageParams = (RelativeLayout.LayoutParams) this.box1Image.getLayoutParams();
        box1ImageParams.width = screenWidth;
        box1ImageParams.height = (int) (screenWidth * 0.9d);
        this.box1Image.setLayoutParams(box1ImageParams);

        LinearLayout.LayoutParams box2Params = (LinearLayout.LayoutParams) this.box2Layout.getLayoutParams();
        box2Params.width = screenWidth;
        box2Params.height = (int) (screenWidth * 0.94d);
        this.box2Layout.setLayoutParams(box2Params);
        RelativeLayout.LayoutParams box2ImageParams = (RelativeLayout.LayoutParams) this.box2Image.getLayoutParams();
        box2ImageParams.width = screenWidth;
        box2ImageParams.height = (int) (screenWidth * 0.94d);
        this.box2Image.setLayoutParams(box2ImageParams);

        LinearLayout.LayoutParams box3Params = (LinearLayout.LayoutParams) this.box3Layout.getLayoutParams();
        box3Params.width = screenWidth;
        box3Params.height = (int) (screenWidth * 0.94d);
        this.box3Layout.setLayoutParams(box3Params);
        RelativeLayout.LayoutParams box3ImageParams = (RelativeLayout.LayoutParams) this.box3Image.getLayoutParams();
        box3ImageParams.width = screenWidth;
        box3ImageParams.height = (int) (screenWidth * 0.94d);
        this.box3Image.setLayoutParams(box3ImageParams);

        LinearLayout.LayoutParams box4Params = (LinearLayout.LayoutParams) this.box4Layout.getLayoutParams();
        box4Params.width = screenWidth;
        box4Params.height = (int) (screenWidth * 0.66d);
        this.box4Layout.setLayoutParams(box4Params);
        RelativeLayout.LayoutParams box4ImageParams = (RelativeLayout.LayoutParams) this.box4Image.getLayoutParams();
        box4ImageParams.width = screenWidth;
        box4ImageParams.height = (int) (screenWidth * 0.66d);
        this.box4Image.setLayoutParams(box4ImageParams);
        this.sharePopView = (ImageView) findViewById(R.id.share_pop_iv);
        this.sharePopView.setOnClickListener(this);
        this.downPopView = (ImageView) findViewById(R.id.down_pop_iv);
        this.downPopView.setOnClickListener(this);
        this.decodePopView = (ImageView) findViewById(R.id.jiema_pop_iv);
        this.decodePopView.setOnClickListener(this);
        this.closePopView = (ImageView) findViewById(R.id.close_pop_iv);

        closePopView.setOnClickListener(this);
        // Decode goes first and share last; with saving enabled, save sits between them and share
        // moves from index 1 to 2, which changes its offset and duration in the pop animation.
        popViews.add(decodePopView);
        if (saveEnabled) {
            this.savePopView = (ImageView) findViewById(R.id.save_pop_iv);
            this.savePopView.setOnClickListener(this);
            popViews.add(savePopView);
        }
        popViews.add(sharePopView);
        // Runs last because setDiagramView needs quanWidth and reportHeight, both set earlier in
        // this method.
        layoutDiagrams();
    }

    public final void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saveEnabled) {
                    dialog();
                } else {
                    finish();
                }
            }
        });
        // A "from" extra of "list" hides the commit button even when saving is enabled; the back
        // key can still open the save dialog in that case.
        if (StringUtils.isNotBlank(source) && source.equals("list")) {
            commitLayout.setVisibility(View.GONE);
        }
        this.commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveReport();
            }
        });
    }

    /**
     * Both diagrams use identical design coordinates, so each set must sit in its own container.
     * Along y = 127 the horizontal order is S, X, W, V, U, T, not alphabetical. For cfCellA on a
     * 1080 px display, 141 * 1080 / 471 = 323 px from the left, and with a reportHeight of 1020,
     * 278 * 1020 / 445 = 637 px from the top.
     */
    public final void layoutDiagrams() {
        setDiagramView(cfCellA, 141, 278);
        setDiagramView(cfCellB, 153, 278);
        setDiagramView(cfCellC, 176, 278);
        setDiagramView(cfCellD, 188, 278);
        setDiagramView(cfCellE, 223, 278);
        setDiagramView(cfCellF, 235, 278);
        setDiagramView(cfCellG, 258, 278);
        setDiagramView(cfCellH, 270, 278);
        setDiagramView(cfCellI, 149, 253);
        setDiagramView(cfCellJ, 181, 253);
        setDiagramView(cfCellK, 231, 253);
        setDiagramView(cfCellL, 267, 253);
        setDiagramView(cfCellM, 165, 207);
        setDiagramView(cfCellN, 249, 207);
        setDiagramView(cfCellO, 204, 151);
        setDiagramView(cfCellP, 224, 97);
        setDiagramView(cfCellQ, 180, 97);
        setDiagramView(cfCellR, 203, 65);
        setDiagramView(cfCellS, 105, 127);
        setDiagramView(cfCellT, 300, 127);
        setDiagramView(cfCellW, 161, 127);
        setDiagramView(cfCellV, 240, 127);
        setDiagramView(cfCellU, 266, 127);
        setDiagramView(cfCellX, 139, 127);
        setDiagramView(hfCellA, 141, 278);
        setDiagramView(hfCellB, 153, 278);
        setDiagramView(hfCellC, 176, 278);
        setDiagramView(hfCellD, 188, 278);
        setDiagramView(hfCellE, 223, 278);
        setDiagramView(hfCellF, 235, 278);
        setDiagramView(hfCellG, 258, 278);
        setDiagramView(hfCellH, 270, 278);
        setDiagramView(hfCellI, 149, 253);
        setDiagramView(hfCellJ, 181, 253);
        setDiagramView(hfCellK, 231, 253);
        setDiagramView(hfCellL, 267, 253);
        setDiagramView(hfCellM, 165, 207);
        setDiagramView(hfCellN, 249, 207);
        setDiagramView(hfCellO, 204, 151);
        setDiagramView(hfCellP, 224, 97);
        setDiagramView(hfCellQ, 180, 97);
        setDiagramView(hfCellR, 203, 65);
        setDiagramView(hfCellS, 105, 127);
        setDiagramView(hfCellT, 300, 127);
        setDiagramView(hfCellW, 161, 127);
        setDiagramView(hfCellV, 240, 127);
        setDiagramView(hfCellU, 266, 127);
        setDiagramView(hfCellX, 139, 127);

    }

    /**
     * The OK button closes the whole screen. The dialog is left cancelable, so pressing back
     * dismisses it and leaves the screen open.
     */
    public final void showLoadFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getResources().getString(R.string.dialog_hint_));
        builder.setMessage(getResources().getString(R.string.mimaku_load_fail));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Scales the drawable uniformly so its width matches the display width, using filtering. It
     * returns an immutable ARGB_4444 copy, and the callers here read only its width or height.
     */
    public final Bitmap loadScaledBitmap(int drawableId) {
        int displayWidth = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Bitmap source = BitmapFactory.decodeResource(getResources(), drawableId);
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float scale = (float) displayWidth / ((float) sourceWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true).copy(Bitmap.Config.ARGB_4444, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call so analytics sees this activity's visible period.
        Countly.sharedInstance().onStart(this);

    }


    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    /**
     * Color 0 is fully transparent, so the first two characters are hidden while still taking up
     * space. Strings shorter than two characters make setSpan
     * throw.
     */
    public final SpannableString gray(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(0), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Colours the range [start, end) and enlarges it to 45 px.
     * colorHex must be a value Color.parseColor accepts, such as "#fed966", or it throws.
     */
    public final SpannableString gren(String text, String colorHex, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(colorHex)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(45), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    // Positions a view at design coordinates scaled to the diagram image size
    public void setDiagramView(View view, int x, int y) {
        // A quanWidth of exactly 1440 selects the 463 by 437 design size; any other width uses 471
        // by 445. For x = 141 at 1440, 141 * 1440 / 463 = 438 px.
        if (quanWidth == 1440) {
            designWidth = 463;
            designHeight = 437;
        } else {
            designWidth = 471;
            designHeight = 445;
        }
        // New FrameLayout params replace whatever the view had, with wrap_content on both
        // axes. These cells therefore only lay out correctly inside a FrameLayout parent, and any
        // size set earlier is lost.
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Multiplying before dividing keeps integer precision: 141 * 1080 / 471 gives 323, whereas
        // 141 * (1080 / 471) would give 141 * 2 = 282.
        layoutParams.setMargins(x * quanWidth / designWidth, y * reportHeight / designHeight, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Vertical bar 10 dp wide and 7 dp tall per unit; 3 units give 21 dp, which is 63 px at
     * density 3. The view must already hold RelativeLayout params or the cast throws.
     */
    public void setDiagramView20(View view, int units) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int lengthDp = units * 7;
        layoutParams.width = dip2px(this.mContext, 10.0f);
        layoutParams.height = dip2px(this.mContext, lengthDp);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Horizontal counterpart of the 7 dp bar: 7 dp per unit of width and a fixed 10 dp height, for
     * example 4 units = 28 dp.
     */
    public void setDiagramViewLR(View view, int units) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int lengthDp = units * 7;
        layoutParams.width = dip2px(this.mContext, lengthDp);
        layoutParams.height = dip2px(this.mContext, 10.0f);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same sizing as setDiagramView20: 10 dp wide and 7 dp per unit tall.
     */
    public void setDiagramView10(View view, int units) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int lengthDp = units * 7;
        layoutParams.width = dip2px(this.mContext, 10.0f);
        layoutParams.height = dip2px(this.mContext, lengthDp);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Vertical bar at 17 dp per unit, for example 2 units = 34 dp tall and 10 dp wide.
     */
    public void setDiagramView17(View view, int units) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int lengthDp = units * 17;
        layoutParams.width = dip2px(this.mContext, 10.0f);
        layoutParams.height = dip2px(this.mContext, lengthDp);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Horizontal bar at 25 dp per unit, for example 2 units = 50 dp wide and 10 dp tall.
     */
    public void setDiagramViewR(View view, int units) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int lengthDp = units * 25;
        layoutParams.width = dip2px(this.mContext, lengthDp);
        layoutParams.height = dip2px(this.mContext, 10.0f);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Horizontal bar at 16 dp per unit, for example 3 units = 48 dp wide and 10 dp tall.
     */
    public void setDiagramViewR16(View view, int units) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int lengthDp = units * 16;
        layoutParams.width = dip2px(this.mContext, lengthDp);
        layoutParams.height = dip2px(this.mContext, 10.0f);
        view.setLayoutParams(layoutParams);
    }

    public void getAndroiodScreenProperty() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        // The "window" service name above is the value of Context.WINDOW_SERVICE, so this reads
        // the same default display that loadScaledBitmap uses.
        this.screenWidth = displayMetrics.widthPixels;
    }

    /**
     * The inflated layout's delete button is relabelled and recoloured as the save button. Cancel
     * closes the screen without saving, while save calls saveReport, which closes the screen only
     * after a successful response.
     */
    public void dialog() {
        this.dialogView = LayoutInflater.from(this.mContext).inflate(R.layout.count_vip_delete_dialog, null);
        TextView saveButton = (TextView) this.dialogView.findViewById(R.id.delete);
        TextView cancelButton = (TextView) this.dialogView.findViewById(R.id.cancel);
        TextView titleView = (TextView) this.dialogView.findViewById(R.id.title1);
        View title2View = (TextView) this.dialogView.findViewById(R.id.title2);
        View title3View = (TextView) this.dialogView.findViewById(R.id.title3);
        saveButton.setText(getString(R.string.save));
        saveButton.setTextColor(getResources().getColor(R.color.blue));
        cancelButton.setTextColor(getResources().getColor(R.color.colorTextG4));
        titleView.setText(getString(R.string.cp_save_report));
        title2View.setVisibility(View.GONE);
        title3View.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssociateJobSimpleActivity.this.dialog.dismiss();
                AssociateJobSimpleActivity.this.finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssociateJobSimpleActivity.this.dialog.dismiss();
                AssociateJobSimpleActivity.this.saveReport();
            }
        });
        // The custom view is set after show() because AlertDialog builds its own content while it
        // is first shown, and that content would replace a view set earlier.
        this.dialog = new AlertDialog.Builder(this.mContext, R.style.home_dialog).create();
        this.dialog.show();
        this.dialog.setContentView(this.dialogView);
    }

    /**
     * Posts the report as a new order. Address book ids are sent only when not blank. On success
     * the screen closes; otherwise the server message is shown. Network errors and unreadable
     * responses show a short failure message.
     */
    public final void saveReport() {
        // Analytics event for the save action; the same five segmentation keys appear again in
        // shareReport and the buy branch of onClick.
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "WorkReport");
        segmentation.put("paid", "false");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segmentation, 1);
        String appendAppParams = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/order/add");
        CrashApplication application = CrashApplication.getInstance();
        Map<String, String> params = new HashMap<>();
        // The uid is an int here and is concatenated with "" to make the string value the params
        // map requires.
        params.put("user_id", application.getUid() + "");
        params.put("birthday", birthday1);
        params.put("birthday2", birthday2);
        params.put("product_id", productType);
        params.put("name", leftName);
        params.put("name2", rightName);
        params.put("type", "2");
        params.put("source", "Android");
        // Blank ids are left out of the request entirely rather than sent as empty values.
        if (StringUtils.isNotBlank(addressbookId1)) {
            params.put("addressbook_id", addressbookId1);
        }
        if (StringUtils.isNotBlank(addressbookId2)) {
            params.put("addressbook_id2", addressbookId2);
        }
        // Built as an anonymous subclass and not kept in a field; the two overrides are the only
        // handling of the result.
        new AuthRequest(this.mContext, Request.Method.POST, appendAppParams, "cp_relation_create", params, "", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(AssociateJobSimpleActivity.this.mContext, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A missing "success" key throws JSONException, which the catch below turns
                    // into the generic failure toast instead of the server message.
                    if (result.getBoolean("success")) {
                        AssociateJobSimpleActivity.this.finish();
                    } else {
                        Toast.makeText(AssociateJobSimpleActivity.this.mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AssociateJobSimpleActivity.this.mContext, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    /**
     * Not cancelable and has only a positive button, so the user leaves it by opening this app's
     * system detail settings page.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Passing 0 for both maximum sizes decodes the image at full size in RGB_565, and the response
     * handler then scales it to the display width. The retry policy allows a 60 s timeout, one
     * retry and a backoff multiplier of 1.0. On any decode, scaling or network failure the
     * launcher icon is shown instead.
     */
    public void loadImageFromNetwork(String url, ImageView imageView) {
        Request<Bitmap> imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        try {
                            int width = ((WindowManager) AssociateJobSimpleActivity.this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                            float scale = (float) width / ((float) bitmap.getWidth());
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                        } catch (Exception e) {
                            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                        }
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            }
        });
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(imageRequest);
    }


    /**
     * moodImages is appended here on every call, so it grows by nine entries each time a report is
     * shown.
     */
    public final void showReportData(JSONObject data) {
        moodImages.add("");
        moodImages.add("https://cdn.service.example/upload/hologram/mooddegree/1.png");
        moodImages.add("https://cdn.service.example/upload/hologram/mooddegree/2.png");
        moodImages.add("https://cdn.service.example/upload/hologram/mooddegree/3.png");
        moodImages.add("https://cdn.service.example/upload/hologram/mooddegree/4.png");
        moodImages.add("https://cdn.service.example/upload/hologram/mooddegree/5.png");
        moodImages.add("https://cdn.service.example/upload/hologram/mooddegree/6.png");
        moodImages.add("https://cdn.service.example/upload/hologram/mooddegree/7.png");
        moodImages.add("https://cdn.service.example/upload/hologram/mooddegree/8.png");
        try {
            // Rates are read as ints and shown with a "%" suffix. A missing key throws at that
            // point, which skips every later line in the try, including both photo loads.
            leftStar.setText(getString(R.string.cp_workplace_hecai_index) + data.getInt("hecaiRate")+"%");
            rightStar.setText(getString(R.string.cp_workplace_win_index) + data.getInt("winRate")+"%");

            // The photos come from the hf and hf2 objects stored by getServerUser, which must be
            // assigned before this method runs.
            ImageLoader.getInstance().displayImage(hfJson1.getJSONObject("relationship").getString("photo"), leftPhoto, imageOptions);
            ImageLoader.getInstance().displayImage(hfJson2.getJSONObject("relationship").getString("photo"), rightPhoto, imageOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Plain holder of six view references for one report row, with no behaviour of its own.
     */
    public static class ReportViewHolder {
        public TextView label;
        public TextView note;
        public TextView marker;
        public View value;
        public View divider;
        public View line;
    }


    /**
     * Runs the translation and alpha animators together over one shared duration, so each menu
     * item fades as it moves.
     */
    public final void playPopAnimation(ObjectAnimator translationAnimator, ObjectAnimator alphaAnimator, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationAnimator).with(alphaAnimator);
        animatorSet.setDuration(duration);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
            }
        });
    }


    /**
     * Records the share event, stores share details in the "SHARE_WEIXI" preferences, then opens
     * ShareDialogActivity with the same details plus the report parameters as a JSON string.
     * getCurrentUser() must not be null, since its name and solar date are read here.
     */
    public final void shareReport() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "WorkReport");
        segmentation.put("paid", "false");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", segmentation, 1);

        String shareUrl = "https://wx.service.example/cp/product/8?refid="+ CrashApplication.getInstance().getUid();
        SharedPreferences.Editor edit = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE).edit();
        edit.putInt("userId", CrashApplication.getInstance().getUid());
        edit.putBoolean("isShare", true);
        edit.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
        edit.putInt("year",  CrashApplication.getInstance().getCurrentUser().getSolarYear());
        edit.putInt("month",  CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        edit.putInt("day",  CrashApplication.getInstance().getCurrentUser().getSolarDay());
        edit.putString("title", "职场升职攻略");
        edit.putString("body", "升职加薪，当上总经理，全在这里了！");
        edit.putString("url", shareUrl);
        // commit() writes synchronously, so the preferences are on disk before the share screen
        // below starts; its boolean result is ignored.
        edit.commit();

        Map<String, String> params = new HashMap<>();
        params.put("product_id", "8");
        params.put("user_id", CrashApplication.getInstance().getUid() + "");
        params.put("birthday", this.birthday1);
        params.put("name", this.leftName);
        params.put("birthday2", this.birthday2);
        params.put("name2", this.rightName);
        params.put("source", "Android");

        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_img", "https://oss.service.example/upload/cp/img/icon_8.png");
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", "职场升职攻略");
        intent.putExtra("share_body", "升职加薪，当上总经理，全在这里了！");
        // The record ids are birthday1 and the user id as stored here, not an order or report id.
        intent.putExtra("record_id", birthday1);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());

        intent.putExtra("param_str", new JSONObject(params).toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.counterport_jiema1:
            case R.id.counterport_jiema:
                Map<String, Object> teacherSegmentation = new HashMap<>();
                teacherSegmentation.put("appVersion", "Android" + CrashApplication.version);
                teacherSegmentation.put("appPlat", "Android");
                teacherSegmentation.put("countlySource", "combine");

                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", teacherSegmentation, 1);
                Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
                break;
            case R.id.close_pop_iv:
                // Offsets are based on the share item's measured height, which is 0 if it has not
                // been laid out yet, so the items would then move only 10 px per step.
                int popHeight = this.sharePopView.getHeight();
                if (!this.popExpanded) {
                    closePopView.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopView.setBackgroundResource(0);
                    for (int i = 0; i < popViews.size(); i++) {
                        this.popViews.get(i).setVisibility(View.VISIBLE);
                        // Item i rises by (i + 1) * h + 10 * i px. With h = 150, that gives -150,
                        // -310 and -470 for indices 0 to 2. Durations are 300, 260 and 220 ms, so
                        // higher items arrive first.
                        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.popViews.get(i), "translationY", 0.0f, (float) (-((i + 1) * popHeight + (i * 10))));
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.popViews.get(i), "alpha", 0.0f, 1.0f);
                        playPopAnimation(translationAnimator, alphaAnimator, 300 - (i * 40));
                    }
                } else {
                    closePopView.setImageDrawable(null);
                    closePopView.setBackgroundResource(R.drawable.navigation_icon);
                    for (int i = 0; i < popViews.size(); i++) {
                        // Collapsing plays the same paths in reverse. Visibility is not reset, so
                        // items end transparent at their original place while still marked
                        // VISIBLE.
                        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.popViews.get(i), "translationY", (float) (-((i + 1) * popHeight + (i * 10))), 0.0f);
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.popViews.get(i), "alpha", 1.0f, 0.0f);
                        playPopAnimation(translationAnimator, alphaAnimator, 300 - (i * 40));

                    }
                }
                popExpanded = !popExpanded;
                break;


            // Same analytics event and teacher screen as the counterport_jiema views above.
            case R.id.jiema_pop_iv:
                Log.e(tag, "onClick: 解密");
                Map<String, Object> decodeSegmentation = new HashMap<>();
                decodeSegmentation.put("appVersion", "Android" + CrashApplication.version);
                decodeSegmentation.put("appPlat", "Android");
                decodeSegmentation.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", decodeSegmentation, 1);
                Intent decodeIntent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                decodeIntent.putExtra("type", "one");
                startActivity(decodeIntent);
                break;
            case R.id.down_pop_iv:
                Log.e(tag, "onClick: 下载");


                break;
            case R.id.save_pop_iv:
                Log.e(tag, "onClick: 保存");

                saveReport();
                break;
            case R.id.share_pop_iv:
                Log.e(tag, "onClick: 分享");
                // S_V2 is API 32. Up to that level, a missing storage permission triggers a
                // request and stops here, and onRequestPermissionsResult calls shareReport on
                // grant; on later levels sharing starts at once.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                        break;
                    }
                }
                shareReport();
                break;
            case R.id.buy_report_1:
            case R.id.buy_report_2:
            case R.id.buy_report_3:
            case R.id.buy_report_4:
                Map<String, Object> buySegmentation = new HashMap<>();
                buySegmentation.put("appVersion", "Android" + CrashApplication.version);
                buySegmentation.put("appPlat", "Android");
                buySegmentation.put("countlySource", "combine");
                buySegmentation.put("type", "WorkReport");
                buySegmentation.put("paid", "false");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_BUY", buySegmentation, 1);
                Intent payIntent = new Intent(getApplicationContext(), PayReportActivity.class);
                payIntent.putExtra("name", leftName);
                payIntent.putExtra("name2", rightName);
                // parseInt throws NumberFormatException when productType is null or not numeric,
                // which ends this tap before the pay screen opens.
                payIntent.putExtra("product_id", Integer.parseInt(productType));
                payIntent.putExtra("addressbook_id", addressbookId1);
                payIntent.putExtra("addressbook_id2", addressbookId2);
                payIntent.putExtra("orderId", orderId);
                payIntent.putExtra("birthday", birthday1);
                payIntent.putExtra("birthday2", birthday2);
                // Tells the pay screen whether it is continuing an existing order: "order" when
                // orderId is set and "" otherwise.
                if("".equals(orderId)){
                    payIntent.putExtra("from", "");
                }else{
                    payIntent.putExtra("from", "order");
                }
                payIntent.putExtra("type", 2);
                startActivity(payIntent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A storage grant resumes the share that was interrupted in onClick. A denial opens the
        // settings prompt and also shows a short toast.
        if (requestCode == storageRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
            } else {
                showPermissionDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == settingsRequestCode) {
            // The settings code only records a grant flag; a denial opens the same settings prompt
            // without a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                settingsGranted = true;
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Letter spacing 0.1 is in ems, and line spacing uses no extra pixels with a 1.5 multiplier.
     */
    public final void styleTextView(LinearLayout.LayoutParams layoutParams, TextView textView) {
        textView.setLetterSpacing(0.1f);
        textView.setLineSpacing(0, 1.5f);
        layoutParams.setMargins(0, 15, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.colorTextG4));
        // With the font scale pinned to 1.0, COMPLEX_UNIT_SP behaves like dp. The
        // 15 px top margin goes on the passed params, which the caller still has to apply.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only shows the layouts; when vip is false nothing here hides them, so they keep the
        // visibility set by the layout file.
        if (this.vip) {
            this.rootLayout.setVisibility(View.VISIBLE);
            this.teacherLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Ignoring repeats keeps a held back key from opening the
        // dialog more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            if (saveEnabled) {
                dialog();
            } else {
                finish();
            }
        }
        // Returns false for every key, including the back key it has just handled, and never calls
        // the superclass.
        return false;
    }

    /**
     * Runs on every resource lookup, including those made by the platform. Any font scale other
     * than 1.0, for example 1.3 from system settings, is written back to 1.0 on the shared
     * Configuration so that sp text sizes here match dp.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (!(resources == null || resources.getConfiguration() == null || resources.getConfiguration().fontScale == 1.0f)) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }


    /**
     * Combines gray and gren in one string: characters 0 and 1 are transparent, and [start, end)
     * is coloured and set to 45 px. For a six-character value with start 2 and end 4, the first
     * two characters are hidden and the next two are highlighted. The text must be at least two
     * characters long, and end must not exceed its length.
     */
    public final SpannableString buildColoredSpan(String value, String colorHex, int start, int end) {
        SpannableString spannable = new SpannableString(value);
        spannable.setSpan(new ForegroundColorSpan(0), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor(colorHex)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(45), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void getServerUser() {
        String url = null;
        try {
            // With no network it returns before any request is made, so the loading view stays up
            // and no failure dialog appears.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                return;
            }
            // The uid and both birthdays are placed in the path unencoded, and only the names are
            // URL-encoded into the query. URLEncoder.encode throws NullPointerException for a null
            // name.
            String aurl = "https://api.service.example/apiv3/app/a2i/cp/relation/report_workplace/" + app.getUid() + "/" + birthday1 + "/" + birthday2 + "?name=" + URLEncoder.encode(leftName, "utf-8") + "&name2=" + URLEncoder.encode(rightName, "utf-8");
            url = UrlBuilder.appendAppParams(aurl);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new AuthRequest(mContext, Request.Method.GET, url, "cp_report_workplace", false) {
            @Override
            public void onError(VolleyError error) {
                // Any transport error shows the failure dialog, whose OK button closes the screen.
                showLoadFailDialog();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("TAG", "onMySuccess: " + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int status = jsonObject.getInt("code");
                    // Only code 0 counts as success. It hides the loader, shows the watermark,
                    // stores the colours and the hf and hf2 objects, and then fills the header.
                    if (status == 0) {

                        loadingLayout.setVisibility(View.GONE);
                        watermarkLayout.setVisibility(View.VISIBLE);
                        colors.add(Color.parseColor("#fed966")); // 颜色值
                        colors.add(Color.parseColor("#bdd7ee")); // 颜色值
                        colors.add(Color.parseColor("#b4c7e7")); // 颜色值
                        colors.add(Color.parseColor("#d6bbe8")); // 颜色值
                        colors.add(Color.parseColor("#c1eecf")); // 颜色值
                        colors.add(Color.parseColor("#a6937c")); // 颜色值
                        colors.add(Color.parseColor("#a5ce88")); // 颜色值
                        colors.add(Color.parseColor("#f5ba92")); // 颜色值
                        colors.add(Color.parseColor("#fb97a2")); // 颜色值
                        // These assignments must come before showReportData, which reads the
                        // relationship photos from both objects.
                        hfJson1 = jsonObject.getJSONObject("data").getJSONObject("hf");
                        hfJson2 = jsonObject.getJSONObject("data").getJSONObject("hf2");

                        showReportData(jsonObject.getJSONObject("data"));
                        return;
                    }
                    // A non-zero code ends in the same failure dialog as a network error or an
                    // unparsable body.
                    showLoadFailDialog();
                } catch (Exception e) {
                    showLoadFailDialog();
                    e.printStackTrace();
                }

            }
        };
    }
}
