/*
 * Shows a two-person workplace report. onCreate reads names, birthdays and flags from the intent.
 * bindViews writes each person's 24 BirthNumerology values onto two diagrams, places them by
 * scaling reference coordinates to measured drawable sizes, and starts getServerUser. A successful
 * load stores data.hf in leaderData and data.hf2 in subordinateData and adds the chart palette to
 * colorList. fillReportDetails, the bar fillers and the four pie methods read those shared fields,
 * so they must run after the load. Click handlers save an order, share, open a PDF, show a merged
 * large image and animate a pop-up menu; a receiver switches to the paid view and reloads.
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
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import app.common.DateUtils;
import app.enums.ModuleType;
import app.imagepreview.ImagePickerParams;

import ly.count.android.sdk.Countly;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.formatter.PercentFormatter;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.ImageUtil;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import androidx.core.app.ActivityCompat;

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
import java.util.Properties;
import java.util.TimeZone;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Implements OnClickListener so that the views registered with setOnClickListener(this) are
 * dispatched by view id in onClick. These are the decode entries and the pop-up menu icons. The
 * remaining buttons use anonymous listeners set in setupButtons and setupClickListeners.
 */
public class AssociateJobActivity extends Activity implements OnClickListener {

    /**
     * Log tag used by the pop-up menu handlers and by setDiagramView2; it is the runtime simple
     * class name, so it follows any subclass.
     */
    public String tag = getClass().getSimpleName();

    public TextView yearSectionText;
    public TextView yearSection1Text;

    /**
     * Labels for the first person's 24 diagram numbers. bindViews fills A to X in order from
     * BirthNumerology.getAllValues(), and positionDiagramTexts gives each one its reference
     * coordinate.
     */
    public TextView cfTextA, cfTextB, cfTextC, cfTextD, cfTextE, cfTextF, cfTextG, cfTextH;
    public TextView cfTextI, cfTextJ, cfTextK, cfTextL;
    public TextView cfTextM, cfTextN;
    public TextView cfTextO;
    public TextView cfTextP, cfTextQ;
    public TextView cfTextR;
    public TextView cfTextS, cfTextT, cfTextU, cfTextV, cfTextW, cfTextX;

    /**
     * Labels for the second person's 24 diagram numbers, filled from the second birthday the same
     * way as the cf labels and placed at the same reference coordinates.
     */
    public TextView hfTextA, hfTextB, hfTextC, hfTextD, hfTextE, hfTextF, hfTextG, hfTextH;
    public TextView hfTextI, hfTextJ, hfTextK, hfTextL;
    public TextView hfTextM, hfTextN;
    public TextView hfTextO;
    public TextView hfTextP, hfTextQ;
    public TextView hfTextR;
    public TextView hfTextS, hfTextT, hfTextU, hfTextV, hfTextW, hfTextX;

    public LinearLayout subordinatePie2Layout;//下属的评价2排序

    /**
     * Set by parsing birthday and birthday2 as yyyy-MM-dd in a fixed GMT+08:00 zone. birthDate2
     * stays null when the intent carries no second birthday.
     */
    public Date birthDate = null;
    public Date birthDate2 = null;

    public RelativeLayout commitLayout;

    public Context context = this;

    public String name1;
    public String name2;

    public String birthday;
    public String birthday2;
    public String addressbookId1;
    public String addressbookId2;
    public Long birthdayMillis;
    public Long birthday2Millis;
    public String productType;
    /**
     * An empty string means no existing order. A non-empty id turns saveMode off in onCreate and
     * makes the buy screen's from extra "order" instead of empty.
     */
    public String orderId = "";
    public String reportTitle;
    public String fromSource;

    public LinearLayout loadingLayout;
    public ImageButton backButton;
    public TextView appTitleText;

    public ImageView buyBgView;
    public ImageView goBuyView;
    /**
     * Chooses between the purchase overlay and the full content each time onResume runs. The
     * refresh receiver sets it to true before it reloads the report.
     */
    public boolean vip = false;
    public LinearLayout vipLayout;
    public ImageView shareInforView; //分享
    /**
     * The composite image file written by saveBitmap. The large-image click reuses it without
     * rendering again for as long as the file still exists.
     */
    public File shareFile;

    /**
     * When true, back asks whether to save instead of finishing, the commit bar is shown and the
     * save icon joins the pop-up menu. It comes from the isSave extra and is switched off by a
     * non-empty order id or by the refresh receiver.
     */
    public boolean saveMode;

    public LinearLayout bigImgLayout1;
    public LinearLayout bigImgLayout2;
    public LinearLayout bigImgLayout3; //点击查看大图 图片
    public LinearLayout bigImgLayout4;
    public RelativeLayout watermarkLayout; //水印布局
    public Bitmap leftBitmap; //合成图片使用
    public Bitmap rightBitmap;

    public ImageView jiemaPopView; //解码
    public ImageView savePopView; //保存
    public ImageView downPopView; //下载
    public ImageView sharePopView; //分享
    public ImageView closePopView; //关闭
    /**
     * Icons the pop-up menu animates. List index decides stacking: index 0 ends closest to the
     * menu button and later entries rise further and animate faster.
     */
    public List<ImageView> popupViews = new ArrayList<ImageView>();

    /**
     * Tracks whether the pop-up menu is expanded; the close icon handler reads it to choose
     * between the open and close animations and flips it afterwards.
     */
    public boolean popupOpen;

    /**
     * Request codes that onRequestPermissionsResult uses to tell the storage request made before
     * sharing apart from the other request.
     */
    public int storageRequestCode = 1;
    public boolean otherPermissionGranted;
    public int otherRequestCode = 2;

    public DisplayMetrics displayMetrics;

    public LinearLayout personalityLayout;
    public LinearLayout energyLayout;
    public LinearLayout energyBarLayout;
    public LinearLayout individualityLayout;
    public LinearLayout friendInteractivityLayout;
    public LinearLayout leaderPieLayout;            //主管风格扇形
    public LinearLayout leaderReversePieLayout;
    public LinearLayout subordinatePieLayout;
    public LinearLayout leaderStyleLayout;
    public LinearLayout leaderReverseStyleLayout;
    public LinearLayout leaderModeLayout;
    public LinearLayout reportModeLayout;
    public LinearLayout subordinateModeLayout;
    public LinearLayout subordinateStyleLayout;
    public LinearLayout subordinateStyle2Layout;

    public LinearLayout teamPerformanceLayout;
    public LinearLayout studyLayout;
    public LinearLayout studyIntroLayout;
    public LinearLayout workEnvironmentLayout;
    public LinearLayout pressureEnvironmentLayout;
    public LinearLayout managementLayout;
    public LinearLayout motivationLayout;

    public LinearLayout leaderGetalongLayout;
    public LinearLayout subordinateGetalongLayout;

    public TextView reverseIdiosyncrasyText;    //主管风格标题
    public TextView rectangleReserveText;           //逆向长方形
    public TextView styleTitleText;              //下属风格标题
    public TextView underlingTitleText;              //下属风格标题
    public TextView rectangleText;                  //正向长方形
    public TextView rectangleReverseText;
    public TextView leftStarText;//左侧职场积分
    public TextView rightStarText;//职场积分

    public TextView counterportJiema1Text;
    public TextView counterportJiema2Text;
    public TextView counterportJiema3Text;
    public RelativeLayout jiemaLayout;
    public CircleImageView photo1View;
    public CircleImageView photo2View;
    public DisplayImageOptions imageOptions; //图片加载参数

    /**
     * Width and height of drawables scaled to screen width. setDiagramView multiplies reference
     * coordinates by these values, so both must be set before positionDiagramTexts runs.
     */
    public int quanWidth;
    public int reportHeight;
    /**
     * Reference canvas size for the diagram coordinates. setDiagramView overwrites both on every
     * call: 463 by 437 when quanWidth is exactly 1440, and 471 by 445 otherwise.
     */
    public int refScreenWidth = 471, refScreenHeight = 445;

    /**
     * Measured size of the screen-width-scaled keyword background and its fixed reference size.
     * setDiagramView2 maps reference coordinates through the ratio between the two.
     */
    public int picWidth, picHeight;
    public int refPicWidth = 608, refPicHeight = 697;

    /**
     * Application singleton captured when the activity is constructed. getServerUser takes the
     * user id for the report path from it.
     */
    public final CrashApplication crashApplication = CrashApplication.getInstance();

    /**
     * The data.hf and data.hf2 objects of the report response. They stay null until the first
     * successful load, and every fill and draw method reads them directly.
     */
    public JSONObject leaderData = null, subordinateData = null;//主管和下属分析数据
    /**
     * Slice and legend colours shared by the pie charts and their legend rows, indexed by row
     * position. Each successful load appends nine colours.
     */
    public ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * Each fillReportDetails call appends an empty entry and then eight image addresses, so those
     * eight sit at indexes 1 to 8 of the list.
     */
    public List<String> moodImageUrls = new ArrayList<>(); //心情图片列表

    public PieChart underlingPieReverseChart2;//下属反向扇形图
    public PieChart associatePieChart2;        //主管饼状图
    public PieChart associatePieReverseChart;     //转置扇形
    public PieChart underlingPieReverseChart;     //下属正向扇形

    public LinearLayout studyConsumeLayout;
    public LinearLayout studyGrowLayout;

    public TextView lookBigText; //查看大图
    /**
     * Stream kept as a field so the finally block in saveBitmap can flush and close it after
     * either the success path or the catch.
     */
    public FileOutputStream outputStream;

    //设置顶部分析部分关键词
    public TextView keywordTextA, keywordTextB, keywordTextC, keywordTextD, keywordTextE, keywordTextF, keywordTextG, keywordTextH, keywordTextI, keywordTextJ, keywordTextK, keywordTextL;
    public TextView keywordTextM, keywordTextN, keywordTextO, keywordTextP, keywordTextQ, keywordTextR, keywordTextS, keywordTextT, keywordTextU, keywordTextV, keywordTextW, keywordTextX;
    //设置顶部关键词下面解密
    public TextView keywordTextA1, keywordTextB1, keywordTextC1, keywordTextD1, keywordTextE1, keywordTextF1, keywordTextG1, keywordTextH1, keywordTextI1, keywordTextJ1, keywordTextK1, keywordTextL1, keywordTextM1, keywordTextN1, keywordTextO1, keywordTextP1, keywordTextQ1, keywordTextR1, keywordTextS1, keywordTextT1, keywordTextU1, keywordTextV1, keywordTextW1, keywordTextX1;


    /**
     * Order matters. Extras are read first, then the receiver is registered, then bindViews binds
     * and fills the views and starts the report request. commitLayout is only assigned inside
     * bindViews, so its visibility and the button setup can only follow that call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mima_associate_4_job);

        // Options for the two profile photos: a loading drawable while fetching, a placeholder on
        // an empty URI or on failure, and caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        Intent intent = getIntent();
        // Without extras every field keeps its default, so the names and birthdays stay null.
        if (null != intent.getExtras()) {
            birthday = intent.getExtras().getString("one");
            birthday2 = intent.getExtras().getString("two");
            birthdayMillis = DateUtils.parseToEpochMillis(birthday);
            birthday2Millis = DateUtils.parseToEpochMillis(birthday2);
            addressbookId1 = intent.getExtras().getString("addressbookId1");
            // Missing address book ids become empty strings, so submitReportOrder's isNotBlank
            // checks leave them out of the order parameters.
            if (null == addressbookId1) {
                addressbookId1 = "";
            }
            addressbookId2 = intent.getExtras().getString("addressbookId2");
            if (null == addressbookId2) {
                addressbookId2 = "";
            }
            productType = intent.getExtras().getString("type");
            reportTitle = intent.getExtras().getString("title");
            fromSource = intent.getExtras().getString("from");

            saveMode = intent.getExtras().getBoolean("isSave");
            name1 = intent.getExtras().getString("name1");
            name2 = intent.getExtras().getString("name2");
            orderId = intent.getExtras().getString("orderId");
            if (null == orderId) {
                orderId = "";
            }
            vip = intent.getExtras().getBoolean("vip");

            // A non-empty order id overrides isSave, so a report opened for an existing order
            // never shows the save prompt or the save icon.
            if (!"".equals(orderId)) {
                saveMode = false;
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("report_list2_refresh");
        filter.addAction("report_refresh");

        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts away from the receiver. onDestroy
        // unregisters it, which pairs with this call.
        registerReceiver(reportRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        bindViews();

        // Visibility follows saveMode. setupButtons may later hide the bar again when the report
        // was opened from the list.
        if (this.saveMode == true) {
            commitLayout.setVisibility(View.VISIBLE);
        } else {
            commitLayout.setVisibility(View.GONE);
        }

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        displayMetrics = dm;
        int dispDensity = dm.widthPixels;
        int dispHeight = dm.heightPixels;

        // setupButtons reads commitLayout, backButton and fromSource, so it must run after
        // bindViews and after the extras have been read.
        setupButtons();

        setupClickListeners();
    }

    /**
     * 绑定视图并填充双方姓名、生日数据，随后请求报告
     */
    public final void bindViews() {
        // Must run after the intent extras are read. The name captions, the birthday parsing and
        // getServerUser all use name1, name2, birthday and birthday2.
        bigImgLayout3 = (LinearLayout) findViewById(R.id.linearLayout_bigImg3);
        bigImgLayout4 = (LinearLayout) findViewById(R.id.linearLayout_bigImg4);
        lookBigText = (TextView) findViewById(R.id.look_big_tv);
        shareInforView = (ImageView) findViewById(R.id.share_infor);
        buyBgView = (ImageView) findViewById(R.id.buy_bg);
        goBuyView = (ImageView) findViewById(R.id.go_buy);
        vipLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        yearSectionText = (TextView) findViewById(R.id.yearSection);

        TextView leftNameText = (TextView) findViewById(R.id.left_name);
        TextView rightNameText = (TextView) findViewById(R.id.right_name);
        TextView jobDownStyleText = (TextView) findViewById(R.id.job_down_style);
        TextView jobUpStyleText = (TextView) findViewById(R.id.job_up_style);
        TextView jobDownRelationText = (TextView) findViewById(R.id.job_down_jobrelation);
        leftNameText.setText(name1);
        rightNameText.setText(name2);
        // name1 is treated as the leader and name2 as the subordinate throughout the page; the
        // same split drives leaderData and subordinateData.
        jobUpStyleText.setText("通常情况下，" + name1 + "展现出来的领导风格是：");
        jobDownStyleText.setText("通常情况下，" + name2 + "展现出来的工作风格是：");
        jobDownRelationText.setText("遇到难以解决的或是障碍时，" + name2 + "容易表现出来的工作风格：");

        cfTextA = (TextView) findViewById(R.id.cf_a);
        cfTextB = (TextView) findViewById(R.id.cf_b);
        cfTextC = (TextView) findViewById(R.id.cf_c);
        cfTextD = (TextView) findViewById(R.id.cf_d);
        cfTextE = (TextView) findViewById(R.id.cf_e);
        cfTextF = (TextView) findViewById(R.id.cf_f);
        cfTextG = (TextView) findViewById(R.id.cf_g);
        cfTextH = (TextView) findViewById(R.id.cf_h);
        cfTextI = (TextView) findViewById(R.id.cf_i);
        cfTextJ = (TextView) findViewById(R.id.cf_j);
        cfTextK = (TextView) findViewById(R.id.cf_k);
        cfTextL = (TextView) findViewById(R.id.cf_l);
        cfTextM = (TextView) findViewById(R.id.cf_m);
        cfTextN = (TextView) findViewById(R.id.cf_n);
        cfTextO = (TextView) findViewById(R.id.cf_o);
        cfTextP = (TextView) findViewById(R.id.cf_p);
        cfTextQ = (TextView) findViewById(R.id.cf_q);
        cfTextR = (TextView) findViewById(R.id.cf_r);
        cfTextS = (TextView) findViewById(R.id.cf_s);
        cfTextT = (TextView) findViewById(R.id.cf_t);
        cfTextU = (TextView) findViewById(R.id.cf_u);
        cfTextV = (TextView) findViewById(R.id.cf_v);
        cfTextW = (TextView) findViewById(R.id.cf_w);
        cfTextX = (TextView) findViewById(R.id.cf_x);

        yearSection1Text = (TextView) findViewById(R.id.yearSection1);

        hfTextA = (TextView) findViewById(R.id.hf_a);
        hfTextB = (TextView) findViewById(R.id.hf_b);
        hfTextC = (TextView) findViewById(R.id.hf_c);
        hfTextD = (TextView) findViewById(R.id.hf_d);
        hfTextE = (TextView) findViewById(R.id.hf_e);
        hfTextF = (TextView) findViewById(R.id.hf_f);
        hfTextG = (TextView) findViewById(R.id.hf_g);
        hfTextH = (TextView) findViewById(R.id.hf_h);
        hfTextI = (TextView) findViewById(R.id.hf_i);
        hfTextJ = (TextView) findViewById(R.id.hf_j);
        hfTextK = (TextView) findViewById(R.id.hf_k);
        hfTextL = (TextView) findViewById(R.id.hf_l);
        hfTextM = (TextView) findViewById(R.id.hf_m);
        hfTextN = (TextView) findViewById(R.id.hf_n);
        hfTextO = (TextView) findViewById(R.id.hf_o);
        hfTextP = (TextView) findViewById(R.id.hf_p);
        hfTextQ = (TextView) findViewById(R.id.hf_q);
        hfTextR = (TextView) findViewById(R.id.hf_r);
        hfTextS = (TextView) findViewById(R.id.hf_s);
        hfTextT = (TextView) findViewById(R.id.hf_t);
        hfTextU = (TextView) findViewById(R.id.hf_u);
        hfTextV = (TextView) findViewById(R.id.hf_v);
        hfTextW = (TextView) findViewById(R.id.hf_w);
        hfTextX = (TextView) findViewById(R.id.hf_x);

        individualityLayout = (LinearLayout) findViewById(R.id.individuality_ll);
        friendInteractivityLayout = (LinearLayout) findViewById(R.id.friend_interactivity_ll);
        studyConsumeLayout = (LinearLayout) findViewById(R.id.study_consume_ll);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        studyGrowLayout = (LinearLayout) findViewById(R.id.study_grow_ll);
        jiemaLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
        watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rl);
        associatePieChart2 = (PieChart) findViewById(R.id.associate_pie_chart2);
        associatePieReverseChart = (PieChart) findViewById(R.id.associate_pie_reverse);
        underlingPieReverseChart = (PieChart) findViewById(R.id.underling_pie_reverse);
        underlingPieReverseChart2 = (PieChart) findViewById(R.id.underling_pie_reverse2);
        personalityLayout = (LinearLayout) findViewById(R.id.personality_tv);
        energyLayout = (LinearLayout) findViewById(R.id.energy_tv);
        energyBarLayout = (LinearLayout) findViewById(R.id.energy_ll);
        leaderPieLayout = (LinearLayout) findViewById(R.id.ll_1_pie);
        subordinatePieLayout = (LinearLayout) findViewById(R.id.underling_reverse_pie);
        subordinatePie2Layout = (LinearLayout) findViewById(R.id.underling_reverse_pie2);
        leaderReversePieLayout = (LinearLayout) findViewById(R.id.ll_reverse_pie);
        leaderStyleLayout = (LinearLayout) findViewById(R.id.energy_style_tv);
        leaderReverseStyleLayout = (LinearLayout) findViewById(R.id.reverse_style_tv);
        leaderModeLayout = (LinearLayout) findViewById(R.id.reverse_mode_tv);
        reportModeLayout = (LinearLayout) findViewById(R.id.reverse_report_tv);
        subordinateModeLayout = (LinearLayout) findViewById(R.id.reverse_like_tv);
        subordinateStyleLayout = (LinearLayout) findViewById(R.id.underling_style_tv);
        subordinateStyle2Layout = (LinearLayout) findViewById(R.id.underling_style_tv2);
        teamPerformanceLayout = (LinearLayout) findViewById(R.id.underling_like_tv);
        studyLayout = (LinearLayout) findViewById(R.id.underling_study_tv);
        studyIntroLayout = (LinearLayout) findViewById(R.id.underling_study_ll);
        workEnvironmentLayout = (LinearLayout) findViewById(R.id.underling_like_environment);
        pressureEnvironmentLayout = (LinearLayout) findViewById(R.id.underling_like_stress);
        managementLayout = (LinearLayout) findViewById(R.id.underling_like_manage);
        motivationLayout = (LinearLayout) findViewById(R.id.underling_like_motivation);
        leaderGetalongLayout = (LinearLayout) findViewById(R.id.lead_underling_ll1);
        subordinateGetalongLayout = (LinearLayout) findViewById(R.id.lead_underling_ll2);
        reverseIdiosyncrasyText = (TextView) findViewById(R.id.reverse_idiosyncrasy_tv);
        rectangleReserveText = (TextView) findViewById(R.id.rectangle_reserve_tv);
        styleTitleText = (TextView) findViewById(R.id.style_title_tv);
        underlingTitleText = (TextView) findViewById(R.id.underling_title_tv);
        rectangleText = (TextView) findViewById(R.id.rectangle_tv);
        rectangleReverseText = (TextView) findViewById(R.id.rectangle_reverse_tv);
        leftStarText = (TextView) findViewById(R.id.left_star_ll);
        rightStarText = (TextView) findViewById(R.id.right_star_ll);
        counterportJiema1Text = (TextView) findViewById(R.id.counterport_jiema1);
        counterportJiema2Text = (TextView) findViewById(R.id.counterport_jiema2);
        counterportJiema3Text = (TextView) findViewById(R.id.counterport_jiema3);
        // The three decode captions and their container all route to onClick, where they share one
        // case that opens the teacher list.
        counterportJiema1Text.setOnClickListener(this);
        counterportJiema2Text.setOnClickListener(this);
        counterportJiema3Text.setOnClickListener(this);
        jiemaLayout.setOnClickListener(this);
        photo1View = (CircleImageView) findViewById(R.id.photo1);
        photo2View = (CircleImageView) findViewById(R.id.photo2);

        // Array order matches the index order of getAllValues(), so value i lands on the label for
        // letter A plus i.
        TextView[] cfTextViews = new TextView[]{
                cfTextA, cfTextB, cfTextC, cfTextD, cfTextE, cfTextF, cfTextG, cfTextH,
                cfTextI, cfTextJ, cfTextK, cfTextL, cfTextM, cfTextN, cfTextO, cfTextP,
                cfTextQ, cfTextR, cfTextS, cfTextT, cfTextU, cfTextV, cfTextW, cfTextX
        };

        TextView[] hfTextViews = new TextView[]{
                hfTextA, hfTextB, hfTextC, hfTextD, hfTextE, hfTextF, hfTextG, hfTextH,
                hfTextI, hfTextJ, hfTextK, hfTextL, hfTextM, hfTextN, hfTextO, hfTextP,
                hfTextQ, hfTextR, hfTextS, hfTextT, hfTextU, hfTextV, hfTextW, hfTextX
        };

        // Parsing in a fixed UTC+8 zone makes the parsed Date independent of the device zone. A
        // ParseException is only logged, and the Date keeps its previous value.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        yearSectionText.setText(birthday);
        yearSection1Text.setText(birthday2);

        try {
            birthDate = df.parse(birthday);
            if (null != birthday2) {
                birthDate2 = df.parse(birthday2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology birthNum = new BirthNumerology(birthDate);
        BirthNumerology birthNum2 = new BirthNumerology(birthDate2);
        // Both loops read exactly 24 entries. A values array shorter than 24 throws
        // ArrayIndexOutOfBoundsException out of bindViews.
        for (int i = 0; i < 24; i++) {
            cfTextViews[i].setText(birthNum.getAllValues()[i]);
        }
        for (int i = 0; i < 24; i++) {
            hfTextViews[i].setText(birthNum2.getAllValues()[i]);
        }

        // Starts the report load. Every view its success handler touches has been bound before
        // this call.
        getServerUser();

        // The parsed results are not kept. These calls only have an effect when a core number is
        // not an integer string, in which case NumberFormatException propagates out of onCreate.
        Integer.parseInt(birthNum.getCoreNumber());
        Integer.parseInt(birthNum2.getCoreNumber());

        commitLayout = (RelativeLayout) findViewById(R.id.commit);
        appTitleText = (TextView) findViewById(R.id.codeTxtAppTitle);

        // Both sizes come from drawables scaled to the screen width. They must be known before
        // positionDiagramTexts, because setDiagramView scales every margin by them.
        quanWidth = loadScaledBitmap(R.drawable.quan_associate).getWidth();
        reportHeight = loadScaledBitmap(R.drawable.report).getHeight();

        sharePopView = (ImageView) findViewById(R.id.share_pop_iv);
        sharePopView.setOnClickListener(this);
        downPopView = (ImageView) findViewById(R.id.down_pop_iv);
        downPopView.setOnClickListener(this);
        jiemaPopView = (ImageView) findViewById(R.id.jiema_pop_iv);
        jiemaPopView.setOnClickListener(this);
        closePopView = (ImageView) findViewById(R.id.close_pop_iv);
        closePopView.setOnClickListener(this);

        // The add order sets the stacking order of the pop-up icons. The save icon is only bound
        // and listened to in save mode, so its onClick case can only fire then.
        popupViews.add(jiemaPopView);
        popupViews.add(downPopView);
        if (saveMode) {
            savePopView = (ImageView) findViewById(R.id.save_pop_iv);
            savePopView.setOnClickListener(this);
            popupViews.add(savePopView);
        }
        popupViews.add(sharePopView);

        // The diagram numbers are placed only after quanWidth and reportHeight are set above; the
        // keyword labels are placed inside initKeywordViews once it has measured picWidth and
        // picHeight.
        positionDiagramTexts();
        initKeywordViews();
    }

    /**
     * 按参考尺寸摆放两张图上的数字位置
     */
    public final void positionDiagramTexts() {
        // Coordinates are on the reference canvas. For example, cfTextA at (141, 278) with
        // quanWidth 1080 and refScreenWidth 471 gets a left margin of 1080*141/471 = 323 after
        // integer division.
        setDiagramView(cfTextA, 141, 278);
        setDiagramView(cfTextB, 153, 278);
        setDiagramView(cfTextC, 176, 278);
        setDiagramView(cfTextD, 188, 278);
        setDiagramView(cfTextE, 223, 278);
        setDiagramView(cfTextF, 235, 278);
        setDiagramView(cfTextG, 258, 278);
        setDiagramView(cfTextH, 270, 278);

        setDiagramView(cfTextI, 149, 253);
        setDiagramView(cfTextJ, 181, 253);
        setDiagramView(cfTextK, 231, 253);
        setDiagramView(cfTextL, 267, 253);

        setDiagramView(cfTextM, 165, 207);
        setDiagramView(cfTextN, 249, 207);

        setDiagramView(cfTextO, 204, 151);

        setDiagramView(cfTextP, 224, 97);
        setDiagramView(cfTextQ, 180, 97);

        setDiagramView(cfTextR, 203, 65);

        setDiagramView(cfTextS, 105, 127);
        setDiagramView(cfTextT, 300, 127);
        setDiagramView(cfTextW, 161, 127);
        setDiagramView(cfTextV, 240, 127);
        setDiagramView(cfTextU, 266, 127);
        setDiagramView(cfTextX, 139, 127);

        // The second person's labels reuse exactly the same reference coordinates as the first
        // person's, so both diagrams share one layout.
        setDiagramView(hfTextA, 141, 278);
        setDiagramView(hfTextB, 153, 278);
        setDiagramView(hfTextC, 176, 278);
        setDiagramView(hfTextD, 188, 278);
        setDiagramView(hfTextE, 223, 278);
        setDiagramView(hfTextF, 235, 278);
        setDiagramView(hfTextG, 258, 278);
        setDiagramView(hfTextH, 270, 278);

        setDiagramView(hfTextI, 149, 253);
        setDiagramView(hfTextJ, 181, 253);
        setDiagramView(hfTextK, 231, 253);
        setDiagramView(hfTextL, 267, 253);

        setDiagramView(hfTextM, 165, 207);
        setDiagramView(hfTextN, 249, 207);

        setDiagramView(hfTextO, 204, 151);

        setDiagramView(hfTextP, 224, 97);
        setDiagramView(hfTextQ, 180, 97);

        setDiagramView(hfTextR, 203, 65);

        setDiagramView(hfTextS, 105, 127);
        setDiagramView(hfTextT, 300, 127);
        setDiagramView(hfTextW, 161, 127);
        setDiagramView(hfTextV, 240, 127);
        setDiagramView(hfTextU, 266, 127);
        setDiagramView(hfTextX, 139, 127);
    }

    /**
     * 初始化顶部关键词数据
     */
    public final void initKeywordViews() {

        // Both keyword backgrounds are the same drawable scaled to screen width, so one pair of
        // picWidth and picHeight values serves both keyword sets.
        ImageView iv = (ImageView) findViewById(R.id.countreport_photo_img);
        ImageView iv1 = (ImageView) findViewById(R.id.countreport_photo_img1);

        iv.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));
        iv1.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));

        keywordTextA = (TextView) findViewById(R.id.countreport_keyword_a_tv);
        keywordTextB = (TextView) findViewById(R.id.countreport_keyword_b_tv);
        keywordTextC = (TextView) findViewById(R.id.countreport_keyword_c_tv);
        keywordTextD = (TextView) findViewById(R.id.countreport_keyword_d_tv);
        keywordTextE = (TextView) findViewById(R.id.countreport_keyword_e_tv);
        keywordTextF = (TextView) findViewById(R.id.countreport_keyword_f_tv);
        keywordTextG = (TextView) findViewById(R.id.countreport_keyword_g_tv);
        keywordTextH = (TextView) findViewById(R.id.countreport_keyword_h_tv);
        keywordTextI = (TextView) findViewById(R.id.countreport_keyword_i_tv);
        keywordTextJ = (TextView) findViewById(R.id.countreport_keyword_j_tv);
        keywordTextK = (TextView) findViewById(R.id.countreport_keyword_k_tv);
        keywordTextL = (TextView) findViewById(R.id.countreport_keyword_l_tv);
        keywordTextM = (TextView) findViewById(R.id.countreport_keyword_m_tv);
        keywordTextN = (TextView) findViewById(R.id.countreport_keyword_n_tv);
        keywordTextO = (TextView) findViewById(R.id.countreport_keyword_o_tv);
        keywordTextP = (TextView) findViewById(R.id.countreport_keyword_p_tv);
        keywordTextQ = (TextView) findViewById(R.id.countreport_keyword_q_tv);
        keywordTextR = (TextView) findViewById(R.id.countreport_keyword_r_tv);
        keywordTextS = (TextView) findViewById(R.id.countreport_keyword_s_tv);
        keywordTextT = (TextView) findViewById(R.id.countreport_keyword_t_tv);
        keywordTextU = (TextView) findViewById(R.id.countreport_keyword_u_tv);
        keywordTextV = (TextView) findViewById(R.id.countreport_keyword_v_tv);
        keywordTextW = (TextView) findViewById(R.id.countreport_keyword_w_tv);
        keywordTextX = (TextView) findViewById(R.id.countreport_keyword_x_tv);

        keywordTextA1 = (TextView) findViewById(R.id.countreport_keyword_a_tv1);
        keywordTextB1 = (TextView) findViewById(R.id.countreport_keyword_b_tv1);
        keywordTextC1 = (TextView) findViewById(R.id.countreport_keyword_c_tv1);
        keywordTextD1 = (TextView) findViewById(R.id.countreport_keyword_d_tv1);
        keywordTextE1 = (TextView) findViewById(R.id.countreport_keyword_e_tv1);
        keywordTextF1 = (TextView) findViewById(R.id.countreport_keyword_f_tv1);
        keywordTextG1 = (TextView) findViewById(R.id.countreport_keyword_g_tv1);
        keywordTextH1 = (TextView) findViewById(R.id.countreport_keyword_h_tv1);
        keywordTextI1 = (TextView) findViewById(R.id.countreport_keyword_i_tv1);
        keywordTextJ1 = (TextView) findViewById(R.id.countreport_keyword_j_tv1);
        keywordTextK1 = (TextView) findViewById(R.id.countreport_keyword_k_tv1);
        keywordTextL1 = (TextView) findViewById(R.id.countreport_keyword_l_tv1);
        keywordTextM1 = (TextView) findViewById(R.id.countreport_keyword_m_tv1);
        keywordTextN1 = (TextView) findViewById(R.id.countreport_keyword_n_tv1);
        keywordTextO1 = (TextView) findViewById(R.id.countreport_keyword_o_tv1);
        keywordTextP1 = (TextView) findViewById(R.id.countreport_keyword_p_tv1);
        keywordTextQ1 = (TextView) findViewById(R.id.countreport_keyword_q_tv1);
        keywordTextR1 = (TextView) findViewById(R.id.countreport_keyword_r_tv1);
        keywordTextS1 = (TextView) findViewById(R.id.countreport_keyword_s_tv1);
        keywordTextT1 = (TextView) findViewById(R.id.countreport_keyword_t_tv1);
        keywordTextU1 = (TextView) findViewById(R.id.countreport_keyword_u_tv1);
        keywordTextV1 = (TextView) findViewById(R.id.countreport_keyword_v_tv1);
        keywordTextW1 = (TextView) findViewById(R.id.countreport_keyword_w_tv1);
        keywordTextX1 = (TextView) findViewById(R.id.countreport_keyword_x_tv1);


        /**
         * 获取图片真实宽高
         */
        picWidth = loadScaledBitmap(R.drawable.holographic_energy_pic).getWidth();
        // Must be set before the setDiagramView2 calls below, which multiply these sizes by
        // reference coordinates and divide by refPicWidth and refPicHeight.
        picHeight = loadScaledBitmap(R.drawable.holographic_energy_pic).getHeight();

        /**
         * 设置顶部关键词
         */
        setDiagramView2(keywordTextA, 100, 580);
        // For example, with picWidth 1080, keywordTextA at x 100 gets 1080*100/608 = 177 px after
        // integer division. keywordTextS at x 0 always gets a zero left margin.
        setDiagramView2(keywordTextB, 140, 580);
        setDiagramView2(keywordTextC, 190, 580);
        setDiagramView2(keywordTextD, 230, 580);
        setDiagramView2(keywordTextE, 315, 580);
        setDiagramView2(keywordTextF, 355, 580);
        setDiagramView2(keywordTextG, 410, 580);
        setDiagramView2(keywordTextH, 440, 580);

        setDiagramView2(keywordTextI, 129, 490);
        setDiagramView2(keywordTextJ, 200, 490);
        setDiagramView2(keywordTextK, 328, 490);
        setDiagramView2(keywordTextL, 428, 490);

        setDiagramView2(keywordTextM, 168, 380);
        setDiagramView2(keywordTextN, 368, 380);

        setDiagramView2(keywordTextO, 255, 255);

        setDiagramView2(keywordTextP, 295, 100);
        setDiagramView2(keywordTextQ, 208, 100);

        setDiagramView2(keywordTextR, 250, 35);

        setDiagramView2(keywordTextS, 0, 200);
        setDiagramView2(keywordTextT, 510, 200);

        setDiagramView2(keywordTextU, 350, 200);
        setDiagramView2(keywordTextV, 408, 200);

        setDiagramView2(keywordTextW, 148, 200);
        setDiagramView2(keywordTextX, 98, 200);

        //设置底部关键词
        setDiagramView2(keywordTextA1, 100, 580);
        // The lower keyword set reuses the upper set's reference coordinates one for one.
        setDiagramView2(keywordTextB1, 140, 580);
        setDiagramView2(keywordTextC1, 190, 580);
        setDiagramView2(keywordTextD1, 230, 580);
        setDiagramView2(keywordTextE1, 315, 580);
        setDiagramView2(keywordTextF1, 355, 580);
        setDiagramView2(keywordTextG1, 410, 580);
        setDiagramView2(keywordTextH1, 440, 580);

        setDiagramView2(keywordTextI1, 129, 490);
        setDiagramView2(keywordTextJ1, 200, 490);
        setDiagramView2(keywordTextK1, 328, 490);
        setDiagramView2(keywordTextL1, 428, 490);

        setDiagramView2(keywordTextM1, 168, 380);
        setDiagramView2(keywordTextN1, 368, 380);

        setDiagramView2(keywordTextO1, 255, 255);

        setDiagramView2(keywordTextP1, 295, 100);
        setDiagramView2(keywordTextQ1, 208, 100);

        setDiagramView2(keywordTextR1, 250, 35);

        setDiagramView2(keywordTextS1, 0, 200);
        setDiagramView2(keywordTextT1, 510, 200);

        setDiagramView2(keywordTextU1, 350, 200);
        setDiagramView2(keywordTextV1, 408, 200);

        setDiagramView2(keywordTextW1, 148, 200);
        setDiagramView2(keywordTextX1, 98, 200);

        TextView[] textViews = new TextView[]{
                keywordTextA, keywordTextB, keywordTextC, keywordTextD, keywordTextE, keywordTextF, keywordTextG, keywordTextH,
                keywordTextI, keywordTextJ, keywordTextK, keywordTextL, keywordTextM, keywordTextN, keywordTextO, keywordTextP,
                keywordTextQ, keywordTextR, keywordTextS, keywordTextT, keywordTextU, keywordTextV, keywordTextW, keywordTextX
        };

        TextView[] textViews1 = new TextView[]{
                keywordTextA1, keywordTextB1, keywordTextC1, keywordTextD1, keywordTextE1, keywordTextF1, keywordTextG1, keywordTextH1,
                keywordTextI1, keywordTextJ1, keywordTextK1, keywordTextL1, keywordTextM1, keywordTextN1, keywordTextO1, keywordTextP1,
                keywordTextQ1, keywordTextR1, keywordTextS1, keywordTextT1, keywordTextU1, keywordTextV1, keywordTextW1, keywordTextX1
        };

        // Parses the birthdays again and overwrites birthDate and birthDate2 with the values
        // bindViews produced from the same inputs. Both keyword sets are then filled from fresh
        // BirthNumerology objects, 24 values each, in A to X order.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        try {
            birthDate = df.parse(birthday);
            if (null != birthday2) {
                birthDate2 = df.parse(birthday2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology birthNum = new BirthNumerology(birthDate);
        BirthNumerology birthNum2 = new BirthNumerology(birthDate2);
        for (int i = 0; i < 24; i++) {
            textViews[i].setText(birthNum.getAllValues()[i]);
        }
        for (int i = 0; i < 24; i++) {
            textViews1[i].setText(birthNum2.getAllValues()[i]);
        }
    }

    /**
     * Sets up the back button and the commit button.
     */
    public final void setupButtons() {
        Drawable populationChart = getResources().getDrawable(R.drawable.icon_marry);
        if ("1".equals(productType) || "2".equals(productType)) {

        } else if ("3".equals(productType)) {

        }

        // In save mode, back first offers to save; otherwise it leaves at once. onKeyDown applies
        // the same rule to the hardware back key.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveMode) {
                    dialog();
                } else {
                    finish();
                }
            }
        });

        // A report opened from the list never shows the commit bar. This overrides the visibility
        // onCreate set from saveMode.
        if (StringUtils.isNotBlank(fromSource) && fromSource.equals("list")) {
            commitLayout.setVisibility(View.GONE);
        }

        // The commit bar saves directly without the prompt; the activity finishes only when the
        // server reports success.
        commitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReportOrder();
            }
        });
    }

    /**
     * Assigns click listeners for sharing, buying and viewing the large image.
     */
    public final void setupClickListeners() {
        // Storage permission is requested only up to API 32 (S_V2); on newer releases shareReport
        // runs straight away. After a request, the share resumes from onRequestPermissionsResult
        // if the permission is granted.
        shareInforView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(AssociateJobActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AssociateJobActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                        return;
                    }
                }

                shareReport();
            }
        });

        // productType must be a numeric string. Integer.parseInt throws NumberFormatException
        // otherwise, and also for null.
        goBuyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent payIntent = new Intent(getApplicationContext(), PayReportActivity.class);
                payIntent.putExtra("name", name1);
                payIntent.putExtra("name2", name2);
                payIntent.putExtra("product_id", Integer.parseInt(productType));
                payIntent.putExtra("addressbook_id", addressbookId1);
                payIntent.putExtra("addressbook_id2", addressbookId2);
                payIntent.putExtra("orderId", orderId);
                payIntent.putExtra("birthday", birthday);
                payIntent.putExtra("birthday2", birthday2);

                // The buy screen is told whether it is paying for an existing order ("order") or
                // for a new one (empty).
                if ("".equals(orderId)) {
                    payIntent.putExtra("from", "");
                } else {
                    payIntent.putExtra("from", "order");
                }

                payIntent.putExtra("type", 2);

                AssociateJobActivity.this.startActivity(payIntent);
            }
        });

        lookBigText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The composite image is built and saved on the first click, or again when the saved
                // file is missing, and saveBitmap opens the viewer itself. Later clicks reopen
                // shareFile without rendering the layouts again, so they show the content as it was
                // at the first click.
                if (null == leftBitmap || null == rightBitmap || null == shareFile || !shareFile.exists()) {
                    // Both halves are captured as they are drawn now. mergeBitmap scales the
                    // taller one down to the shorter height before joining them side by side.
                    leftBitmap = getBitmap(bigImgLayout3);
                    rightBitmap = getBitmap(bigImgLayout4);
                    Bitmap bitmap = mergeBitmap(leftBitmap, rightBitmap, false);
                    saveBitmap(bitmap);
                } else {
                    ImagePickerParams params = new ImagePickerParams();
                    params.setPosition(0);
                    params.setFlag(true);
                    Log.i("path=", shareFile.getPath());
                    List<String> paths = new ArrayList<>();
                    paths.add("file://" + shareFile.getPath());
                    params.setPaths(paths);
                    ImageUtil.startImagePager(context, params);
                }
            }
        });
    }

    /**
     * Paints characters 0 and 1 transparent, which hides the two-character prefix callers prepend
     * so it acts as an indent. It then colours start to end with annotationText at 45 px. Callers
     * pass length-7 to length, which covers the seven-character source suffix they append.
     * annotationText must be a string Color.parseColor accepts.
     */
    public final SpannableString buildHighlightSpan(String fullText, String annotationText, int start, int end) {
        SpannableString s = new SpannableString(fullText);
        s.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.parseColor(annotationText)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(45), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Only hides the first two characters. fullText needs at least two characters, or setSpan
     * throws IndexOutOfBoundsException; every caller prepends a two-character prefix.
     */
    public final SpannableString buildPrefixSpan(String fullText) {
        SpannableString s = new SpannableString(fullText);
        s.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Like buildHighlightSpan but without hiding a prefix. It is used for paragraphs that carry no
     * indent prefix, colouring only the start to end range at 45 px.
     */
    public final SpannableString buildColorSpan(String fullText, String colorCode, int start, int end) {
        SpannableString s = new SpannableString(fullText);
        s.setSpan(new ForegroundColorSpan(Color.parseColor(colorCode)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(45), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * 绘制主管扇形图
     */
    public final void drawLeaderPie() {
        // Builds one slice per leaderList entry from its integer score, with empty labels. Slice i
        // takes colorList[i], which matches legend row i built in fillReportDetails. A
        // JSONException partway through keeps the slices added so far.
        associatePieChart2.setDrawHoleEnabled(false);
        associatePieChart2.getDescription().setEnabled(false); //设置描述是否可用
        associatePieChart2.setEntryLabelColor(Color.parseColor("#333333")); //设置图中 英文标签颜色
        associatePieChart2.getLegend().setEnabled(false); //设置图例是否可用
        List<PieEntry> yVals = new ArrayList<PieEntry>();
        try {
            for (int i = 0; i < leaderData.getJSONArray("leaderList").length(); i++) {
                yVals.add(new PieEntry(leaderData.getJSONArray("leaderList").getJSONObject(i).getInt("score"), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PieDataSet set1 = new PieDataSet(yVals, "");
        set1.setSliceSpace(1.0f);
        set1.setSelectionShift(1.0f);
        set1.setColors(colorList);
        ChartData<IPieDataSet> data = new PieData(set1);
        data.setDrawValues(true); //图上是否显示数值
        data.setValueTextColor(Color.parseColor("#ffffff")); //设置图上数值字体颜色
        data.setValueTextSize(0.0f); //数值显示大小
        data.setValueFormatter(new PercentFormatter());
        associatePieChart2.setData(data);

        // With touch off and no highlight, the chart stays static, which keeps it identical when
        // it is captured for the large image.
        associatePieChart2.setTouchEnabled(false); //设置是否可以触摸
        associatePieChart2.highlightValues(null); //设置高亮显示哪一个区域
        associatePieChart2.invalidate(); //刷新界面
    }

    /**
     * 绘制 主管转置扇形
     */
    public final void drawLeaderReversePie() {
        // Same construction as drawLeaderPie but fed from leaderList2, so its slice colours line
        // up with the legend rows in leaderReversePieLayout.
        associatePieReverseChart.setDrawHoleEnabled(false); //不显示中间的圆
        associatePieReverseChart.getDescription().setEnabled(false); //设置描述是否可用
        associatePieReverseChart.setEntryLabelColor(Color.parseColor("#333333")); //设置图中 英文标签颜色
        associatePieReverseChart.getLegend().setEnabled(false); //设置图例是否可用
        List<PieEntry> yVals = new ArrayList<PieEntry>();
        try {
            for (int i = 0; i < leaderData.getJSONArray("leaderList2").length(); i++) {
                yVals.add(new PieEntry(leaderData.getJSONArray("leaderList2").getJSONObject(i).getInt("score"), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PieDataSet set1 = new PieDataSet(yVals, "");
        set1.setSliceSpace(1.0f);
        set1.setSelectionShift(1.0f);
        set1.setColors(colorList);
        ChartData<IPieDataSet> data = new PieData(set1);
        data.setDrawValues(true); //图上是否显示数值
        data.setValueTextColor(Color.parseColor("#ffffff")); //设置图上数值字体颜色
        data.setValueTextSize(0.0f); //数值显示大小
        data.setValueFormatter(new PercentFormatter());
        associatePieReverseChart.setData(data);

        associatePieReverseChart.setTouchEnabled(false);
        associatePieReverseChart.highlightValues(null); //设置高亮显示哪一个区域
        associatePieReverseChart.invalidate(); //刷新界面
    }

    /**
     * 绘制下属扇形图
     */
    public final void drawSubordinatePie() {
        // Unlike the leader charts, the subordinate charts do not call setDrawHoleEnabled(false)
        // or set an entry label colour, so they keep the library defaults for both.
        underlingPieReverseChart.getDescription().setEnabled(false); //设置描述是否可用
        underlingPieReverseChart.getLegend().setEnabled(false); //设置图例是否可用
        List<PieEntry> yVals = new ArrayList<PieEntry>();
        try {
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList").length(); i++) {
                yVals.add(new PieEntry(subordinateData.getJSONArray("subordinateList").getJSONObject(i).getInt("score"), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PieDataSet set1 = new PieDataSet(yVals, "");
        set1.setSliceSpace(1.0f);
        set1.setSelectionShift(1.0f);
        set1.setColors(colorList);
        ChartData<IPieDataSet> data = new PieData(set1);
        data.setDrawValues(true); //图上是否显示数值
        data.setValueTextColor(Color.parseColor("#ffffff")); //设置图上数值字体颜色
        data.setValueTextSize(0.0f); //数值显示大小
        data.setValueFormatter(new PercentFormatter());
        underlingPieReverseChart.setData(data);

        underlingPieReverseChart.setTouchEnabled(false);
        underlingPieReverseChart.highlightValues(null); //设置高亮显示哪一个区域
        underlingPieReverseChart.invalidate(); //刷新界面
    }

    /**
     * 绘制下属逆向扇形图
     */
    public final void drawSubordinateReversePie() {
        // Fed from subordinateList2. Its legend rows in subordinatePie2Layout use the same
        // colorList indexes.
        underlingPieReverseChart2.getDescription().setEnabled(false); //设置图描述是否可用
        underlingPieReverseChart2.getLegend().setEnabled(false); //设置图例是否可用
        List<PieEntry> yVals = new ArrayList<PieEntry>();
        try {
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList2").length(); i++) {
                yVals.add(new PieEntry(subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getInt("score"), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PieDataSet set1 = new PieDataSet(yVals, "");
        set1.setSliceSpace(1.0f);
        set1.setSelectionShift(1.0f);
        set1.setColors(colorList);
        ChartData<IPieDataSet> data = new PieData(set1);
        data.setDrawValues(true); //图上是否显示数值
        data.setValueTextColor(Color.parseColor("#ffffff")); //设置图上数值字体颜色
        data.setValueTextSize(0.0f); //数值显示大小
        data.setValueFormatter(new PercentFormatter());
        underlingPieReverseChart2.setData(data);

        underlingPieReverseChart2.setTouchEnabled(false);
        underlingPieReverseChart2.highlightValues(null); //设置高亮显示哪一个区域
        underlingPieReverseChart2.invalidate(); //刷新界面
    }

    /**
     * 职场成长柱状图填充
     */
    public final void fillStudyGrowth() {

        // Pairs baijiaList entries by index. Row i draws the leader's score as score1 and the
        // subordinate's as score2, each a horizontal bar score*16 dp wide. If the subordinate
        // array is shorter, the JSONException ends the loop and the rows already added stay.
        studyConsumeLayout.removeAllViews();
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        try {
            for (int i = 0; i < leaderData.getJSONArray("baijiaList").length(); i++) {
                View rowItemView = LayoutInflater.from(this).inflate(R.layout.associate_study_growup, studyConsumeLayout, false);
                RowHolder holder = new RowHolder();
                holder.titleText = (TextView) rowItemView.findViewById(R.id.title);
                holder.score1View = rowItemView.findViewById(R.id.score1);
                holder.score2View = rowItemView.findViewById(R.id.score2);
                rowItemView.setTag(holder);
                holder.titleText.setText(leaderData.getJSONArray("baijiaList").getJSONObject(i).getString("name"));
                setDiagramViewR16(holder.score1View, leaderData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
                setDiagramViewR16(holder.score2View, subordinateData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
                studyConsumeLayout.addView(rowItemView, lparams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置文字样式与外边距
     */
    public final void styleTextView(LinearLayout.LayoutParams params, TextView textView) {
        // Mutates the params object passed in, setting a 15 px top margin, so every view later
        // added with those shared params gets it. Text is 16 sp; because getResources pins
        // fontScale to 1, sp sizes do not follow the system font setting.
        textView.setLetterSpacing((float) 0.1);
        textView.setLineSpacing(0, (float) 1.5);
        params.setMargins(0, 15, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.colorTextG4));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * 填充报告内容
     */
    public final void fillReportDetails(JSONObject hf) {
        // These entries are appended on every call, so the list grows with each reload.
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
            // hf here is the whole data object, not leaderData. Both rates are read as integers
            // and shown after their label strings followed by a percent sign.
            leftStarText.setText(getString(R.string.cp_workplace_hecai_index) + hf.getInt("hecaiRate") + "%");
            rightStarText.setText(getString(R.string.cp_workplace_win_index) + hf.getInt("winRate") + "%");

            // Each section clears its container first, so a reload started by the refresh receiver
            // replaces rows instead of duplicating them.
            personalityLayout.removeAllViews();
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < hf.getJSONArray("personalityIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);
                // Only the last paragraph of a list gets the grey source suffix; earlier ones get
                // just the hidden indent. For example, items x and y become prefix+x, then
                // prefix+y+suffix, and a one-item list gets the suffix on that item.
                if ((hf.getJSONArray("personalityIntroList").length() - 1) == i) {
                    String textViewContent = "缩进" + hf.getJSONArray("personalityIntroList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + hf.getJSONArray("personalityIntroList").getString(i));
                    textView.setText(sp);
                }
                personalityLayout.addView(textView, lparam);
            }

            // Each photo comes from the relationship.photo field of its own side, leaderData for
            // the left photo and subordinateData for the right.
            ImageLoader.getInstance().displayImage(this.leaderData.getJSONObject("relationship").getString("photo"), photo1View, imageOptions);
            ImageLoader.getInstance().displayImage(this.subordinateData.getJSONObject("relationship").getString("photo"), photo2View, imageOptions);

            energyLayout.removeAllViews();
            for (int i = 0; i < hf.getJSONArray("abilityIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((hf.getJSONArray("abilityIntroList").length() - 1) == i) {
                    String textViewContent = "缩进" + hf.getJSONArray("abilityIntroList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + hf.getJSONArray("abilityIntroList").getString(i));
                    textView.setText(sp);
                }

                energyLayout.addView(textView, lparam);
            }

            /**
             * 主管1排序
             */
            leaderPieLayout.removeAllViews();
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // This inner try means a bad leaderList skips only its legend and summary line, and
            // the later sections still fill. A JSONException outside the inner tries aborts
            // everything after it in this method.
            try {
                for (int i = 0; i < leaderData.getJSONArray("leaderList").length(); i++) {
                    View rowItemView = LayoutInflater.from(this).inflate(R.layout.job_right_titile, individualityLayout, false);
                    RowHolder holder = new RowHolder();
                    holder.titleText = (TextView) rowItemView.findViewById(R.id.title);
                    holder.colorView = rowItemView.findViewById(R.id.view);
                    rowItemView.setTag(holder);
                    // colorList.get(i) throws IndexOutOfBoundsException for a list longer than
                    // colorList. That is not a JSONException, so it escapes this method and
                    // reaches onSuccess's catch, which shows the failure dialog.
                    holder.colorView.setBackgroundColor(colorList.get(i));
                    holder.titleText.setText(leaderData.getJSONArray("leaderList").getJSONObject(i).getString("name"));
                    leaderPieLayout.addView(rowItemView,lparams);
                }
//                歧义偏向
                String hfPreference = getString(R.string.cp_workplace_leader_up_tend_to);
                // Joins at most the first three names with plus signs and no trailing plus. For
                // example, names A, B, C, D give prefix+A+B+C, a single name gives prefix+A, and
                // an empty list leaves only the prefix.
                int forLen = 0;
                if (leaderData.getJSONArray("leaderList").length() > 3) {
                    forLen = 3;
                } else {
                    forLen = leaderData.getJSONArray("leaderList").length();
                }
                for (int g = 0; g < forLen; g++) {
                    if(g != forLen -1){
                        hfPreference = hfPreference + leaderData.getJSONArray("leaderList").getJSONObject(g).getString("name") + "+";
                    }else{
                        hfPreference = hfPreference + leaderData.getJSONArray("leaderList").getJSONObject(g).getString("name");
                    }
                }
                rectangleText.setText(hfPreference);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            leaderStyleLayout.removeAllViews();
            // One paragraph per leaderList entry, taken from its intro field. The list order
            // matches the legend rows and pie slices above.
            for (int i = 0; i < leaderData.getJSONArray("leaderList").length(); i++) {

                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((leaderData.getJSONArray("leaderList").length() - 1) == i) {
                    String textViewContent = "缩进" + leaderData.getJSONArray("leaderList").getJSONObject(i).getString("intro") + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + leaderData.getJSONArray("leaderList").getJSONObject(i).getString("intro"));
                    textView.setText(sp);
                }

                leaderStyleLayout.addView(textView, lparam);
            }

            /**
             * 主管1逆向
             */
            leaderReversePieLayout.removeAllViews();
            try {
                // Same legend-and-summary construction as the leaderList block, using leaderList2
                // and the leader-down prefix string.
                for (int i = 0; i < leaderData.getJSONArray("leaderList2").length(); i++) {
                    View rowItemView = LayoutInflater.from(this).inflate(R.layout.job_right_titile, individualityLayout, false);
                    RowHolder holder = new RowHolder();
                    holder.titleText = (TextView) rowItemView.findViewById(R.id.title);
                    holder.colorView = rowItemView.findViewById(R.id.view);
                    rowItemView.setTag(holder);
                    holder.colorView.setBackgroundColor(colorList.get(i));
                    holder.titleText.setText(leaderData.getJSONArray("leaderList2").getJSONObject(i).getString("name"));
                    leaderReversePieLayout.addView(rowItemView,lparams);
                }
//                歧义偏向
                String hfPreference = getString(R.string.cp_workplace_leader_down_tend_to);
                int forLen = 0;
                if (leaderData.getJSONArray("leaderList2").length() > 3) {
                    forLen = 3;
                } else {
                    forLen = leaderData.getJSONArray("leaderList2").length();
                }
                for (int g = 0; g < forLen; g++) {
                    if(g != forLen -1){
                        hfPreference = hfPreference + leaderData.getJSONArray("leaderList2").getJSONObject(g).getString("name") + "+";
                    }else{
                        hfPreference = hfPreference + leaderData.getJSONArray("leaderList2").getJSONObject(g).getString("name");
                    }
                }
                rectangleReverseText.setText(hfPreference);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            leaderReverseStyleLayout.removeAllViews();
            for (int i = 0; i < leaderData.getJSONArray("leaderList2").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((leaderData.getJSONArray("leaderList2").length() - 1) == i) {
                    String textViewContent = "缩进" + leaderData.getJSONArray("leaderList2").getJSONObject(i).getString("intro") + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + leaderData.getJSONArray("leaderList2").getJSONObject(i).getString("intro"));
                    textView.setText(sp);
                }
                leaderReverseStyleLayout.addView(textView, lparam);
            }

            // The traits paragraph always carries the suffix, so its highlight covers the last
            // seven characters.
            String textViewContent1 = "缩进" + leaderData.getString("leaderTraits") + "(来源示例站)";
            SpannableString spanStr1 = buildHighlightSpan(textViewContent1, "#999999", textViewContent1.length() - 7, textViewContent1.length());
            reverseIdiosyncrasyText.setText(spanStr1);
            // Shows the leadership style label followed by leaderModeName.
            rectangleReserveText.setText(getString(R.string.cp_workplace_leader_leadership_style) + leaderData.getString("leaderModeName"));//领导风格

            leaderModeLayout.removeAllViews();
            for (int i = 0; i < leaderData.getJSONArray("leaderModeList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((leaderData.getJSONArray("leaderModeList").length() - 1) == i) {
                    String textViewContent = "缩进" + leaderData.getJSONArray("leaderModeList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + leaderData.getJSONArray("leaderModeList").getString(i));
                    textView.setText(sp);
                }
                leaderModeLayout.addView(textView, lparam);
            }

            reportModeLayout.removeAllViews();
            for (int i = 0; i < leaderData.getJSONArray("reportModeList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((leaderData.getJSONArray("reportModeList").length() - 1) == i) {
                    String textViewContent = "缩进" + leaderData.getJSONArray("reportModeList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + leaderData.getJSONArray("reportModeList").getString(i));
                    textView.setText(sp);
                }
                reportModeLayout.addView(textView, lparam);
            }

            subordinateModeLayout.removeAllViews();
            // These paragraphs have no hidden prefix, so buildColorSpan colours only the suffix on
            // the last item and the others are set as plain text.
            for (int i = 0; i < leaderData.getJSONArray("subordinateModeList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((leaderData.getJSONArray("subordinateModeList").length() - 1) == i) {
                    String textViewContent = leaderData.getJSONArray("subordinateModeList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildColorSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    textView.setText(leaderData.getJSONArray("subordinateModeList").getString(i));
                }
                subordinateModeLayout.addView(textView, lparam);
            }

            /**
             * 第一个下属饼状
             */
            subordinatePieLayout.removeAllViews();
            // Subordinate legend rows, coloured by index to match the slices drawSubordinatePie
            // draws later.
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList").length(); i++) {
                View rowItemView = LayoutInflater.from(this).inflate(R.layout.job_right_titile, individualityLayout, false);
                RowHolder holder = new RowHolder();
                holder.titleText = (TextView) rowItemView.findViewById(R.id.title);
                holder.colorView = rowItemView.findViewById(R.id.view);
                rowItemView.setTag(holder);
                holder.colorView.setBackgroundColor(colorList.get(i));
                holder.titleText.setText(subordinateData.getJSONArray("subordinateList").getJSONObject(i).getString("name"));
                subordinatePieLayout.addView(rowItemView,lparams);
            }
//            下属歧义偏向
            String hfPreference1 = getString(R.string.cp_workplace_subordinate_up_tend_to);
            // Same rule as the leader summary: at most three names joined by plus signs.
            int subForLen = 0;
            if (subordinateData.getJSONArray("subordinateList").length() > 3) {
                subForLen = 3;
            } else {
                subForLen = subordinateData.getJSONArray("subordinateList").length();
            }
            for (int g = 0; g < subForLen; g++) {
                if(g != subForLen -1){
                    hfPreference1 = hfPreference1 + subordinateData.getJSONArray("subordinateList").getJSONObject(g).getString("name") + "+";
                }else{
                    hfPreference1 = hfPreference1 + subordinateData.getJSONArray("subordinateList").getJSONObject(g).getString("name");
                }
            }
            styleTitleText.setText(hfPreference1);

            subordinateStyleLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((subordinateData.getJSONArray("subordinateList").length() - 1) == i) {
                    String textViewContent = "缩进" + subordinateData.getJSONArray("subordinateList").getJSONObject(i).getString("intro") + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + subordinateData.getJSONArray("subordinateList").getJSONObject(i).getString("intro"));
                    textView.setText(sp);
                }
                subordinateStyleLayout.addView(textView, lparam);
            }

            /**
             * 下属2排序
             */
            subordinatePie2Layout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList2").length(); i++) {
                View rowItemView = LayoutInflater.from(this).inflate(R.layout.job_right_titile, individualityLayout, false);
                RowHolder holder = new RowHolder();
                holder.titleText = (TextView) rowItemView.findViewById(R.id.title);
                holder.colorView = rowItemView.findViewById(R.id.view);
                rowItemView.setTag(holder);
                holder.colorView.setBackgroundColor(colorList.get(i));
                holder.titleText.setText(subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getString("name"));
                subordinatePie2Layout.addView(rowItemView,lparams);
            }
//            下属歧义偏向
            String underlingReversePreference = getString(R.string.cp_workplace_subordinate_down_tend_to);
            int forDownSubLen;
            if (subordinateData.getJSONArray("subordinateList2").length() > 3) {
                forDownSubLen = 3;
            } else {
                forDownSubLen = subordinateData.getJSONArray("subordinateList2").length();
            }
            for (int g = 0; g < forDownSubLen; g++) {
                if(g != forDownSubLen -1){
                    underlingReversePreference = underlingReversePreference + subordinateData.getJSONArray("subordinateList2").getJSONObject(g).getString("name") + "+";
                }else{
                    underlingReversePreference = underlingReversePreference + subordinateData.getJSONArray("subordinateList2").getJSONObject(g).getString("name");
                }
            }
            underlingTitleText.setText(underlingReversePreference);

            subordinateStyle2Layout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList2").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((subordinateData.getJSONArray("subordinateList2").length() - 1) == i) {
                    String textViewContent = "缩进" + subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getString("intro") + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getString("intro"));
                    textView.setText(sp);
                }
                subordinateStyle2Layout.addView(textView, lparam);
            }

            //      下属对您的团队绩效期许
            teamPerformanceLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("teamPerformanceList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((subordinateData.getJSONArray("teamPerformanceList").length() - 1) == i) {
                    String textViewContent = "缩进" + subordinateData.getJSONArray("teamPerformanceList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + subordinateData.getJSONArray("teamPerformanceList").getString(i));
                    textView.setText(sp);
                }
                teamPerformanceLayout.addView(textView, lparam);
            }

            //      下属的学习能力
            studyLayout.removeAllViews();
            // studyName and studyScore are parallel arrays. Row i pairs name i with score i as one
            // green vertical bar score*17 dp tall, with the second bar hidden. A shorter
            // studyScore throws JSONException, which ends the whole method.
            for (int i = 0; i < subordinateData.getJSONArray("studyName").length(); i++) {
                View rowItemView = LayoutInflater.from(this).inflate(R.layout.associate_pillars, studyLayout, false);
                RowHolder holder = new RowHolder();
                holder.titleText = (TextView) rowItemView.findViewById(R.id.title);
                holder.score1View = rowItemView.findViewById(R.id.score1);
                holder.score2View = rowItemView.findViewById(R.id.score2);
                rowItemView.setTag(holder);
                holder.score2View.setVisibility(View.GONE);
                holder.score1View.setBackgroundColor(getResources().getColor(R.color.green));
                holder.titleText.setText(subordinateData.getJSONArray("studyName").getString(i));
                setDiagramView17(holder.score1View, subordinateData.getJSONArray("studyScore").getInt(i));
                studyLayout.addView(rowItemView,lparam);
            }

            //      下属学习能力介绍
            studyIntroLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("studyIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((subordinateData.getJSONArray("studyIntroList").length() - 1) == i) {
                    String textViewContent = "缩进" + subordinateData.getJSONArray("studyIntroList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + subordinateData.getJSONArray("studyIntroList").getString(i));
                    textView.setText(sp);
                }
                studyIntroLayout.addView(textView, lparam);
            }

            //      工作环境
            workEnvironmentLayout.removeAllViews();
            // Environment, pressure and management lists use the unprefixed form, where only the
            // last item gets the coloured suffix.
            for (int i = 0; i < subordinateData.getJSONArray("workEnvironmentList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((subordinateData.getJSONArray("workEnvironmentList").length() - 1) == i) {
                    String textViewContent = subordinateData.getJSONArray("workEnvironmentList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildColorSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    textView.setText(subordinateData.getJSONArray("workEnvironmentList").getString(i));
                }
                workEnvironmentLayout.addView(textView, lparam);
            }

            //      压力环境
            pressureEnvironmentLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("pressureEnvironmentList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((subordinateData.getJSONArray("pressureEnvironmentList").length() - 1) == i) {
                    String textViewContent = subordinateData.getJSONArray("pressureEnvironmentList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildColorSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    textView.setText(subordinateData.getJSONArray("pressureEnvironmentList").getString(i));
                }
                pressureEnvironmentLayout.addView(textView, lparam);
            }

            //      管理方式
            managementLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("managementModeList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((subordinateData.getJSONArray("managementModeList").length() - 1) == i) {
                    String textViewContent = subordinateData.getJSONArray("managementModeList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildColorSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    textView.setText(subordinateData.getJSONArray("managementModeList").getString(i));
                }
                managementLayout.addView(textView, lparam);
            }

            //      激励因素
            motivationLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("motivationList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((subordinateData.getJSONArray("motivationList").length() - 1) == i) {
                    String textViewContent = "缩进" + subordinateData.getJSONArray("motivationList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildHighlightSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    SpannableString sp = buildPrefixSpan("缩进" + subordinateData.getJSONArray("motivationList").getString(i));
                    textView.setText(sp);
                }
                motivationLayout.addView(textView, lparam);
            }

            //      主管相处方式
            leaderGetalongLayout.removeAllViews();
            for (int i = 0; i < leaderData.getJSONArray("leaderGetalongIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((leaderData.getJSONArray("leaderGetalongIntroList").length() - 1) == i) {
                    // Items are numbered from 1 with a full-width closing bracket, so the first
                    // item reads 1） followed by its text.
                    String textViewContent = (i + 1) + "）" + leaderData.getJSONArray("leaderGetalongIntroList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildColorSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    textView.setText((i + 1) + "）" + leaderData.getJSONArray("leaderGetalongIntroList").getString(i));
                }
                leaderGetalongLayout.addView(textView, lparam);
            }

            //      下属相处
            subordinateGetalongLayout.removeAllViews();
            // Same numbered format as the leader list, taken from subordinateGetalongIntroList.
            for (int i = 0; i < subordinateData.getJSONArray("subordinateGetalongIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleTextView(lparam, textView);

                if ((subordinateData.getJSONArray("subordinateGetalongIntroList").length() - 1) == i) {
                    String textViewContent = (i + 1) + "）" + subordinateData.getJSONArray("subordinateGetalongIntroList").getString(i) + "(来源示例站)";
                    SpannableString spanStr = buildColorSpan(textViewContent, "#999999", textViewContent.length() - 7, textViewContent.length());
                    textView.setText(spanStr);
                } else {
                    textView.setText((i + 1) + "）" + subordinateData.getJSONArray("subordinateGetalongIntroList").getString(i));
                }
                subordinateGetalongLayout.addView(textView, lparam);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存报告提示框
     */
    public void dialog() {

        // Reuses a delete-confirmation layout: the delete button is relabelled Save and the extra
        // titles are hidden. Cancel finishes without saving. Save dismisses and submits the order,
        // and the activity finishes only once the server reports success.
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = dialogView.findViewById(R.id.delete);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);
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
                submitReportOrder();
            }
        });

        // The custom view is set after show(), replacing the dialog's own content with dialogView.
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * 分享内容
     */
    public final void shareReport() {

        // Logs a share event, stores the sharer and the share text in the SHARE_WEIXI preferences,
        // then opens ShareDialogActivity with the link, title, body and a JSON string of both
        // people's names and birthdays.
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "WorkReport");
        segmentation.put("paid", "true");

        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", segmentation, 1);

        String title = getResources().getString(R.string.share_job_report_title);
        String content = getResources().getString(R.string.share_job_report_content);
        // The share link carries the current user's uid as its refid query value.
        String contentUrl = "https://wx.report.example/cp/product/8?refid=" + CrashApplication.getInstance().getUid();

        SharedPreferences shares = getSharedPreferences("SHARE_WEIXI", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = shares.edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        editor.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());

        editor.putString("title", title);
        editor.putString("body", content);
        editor.putString("url", contentUrl);

        // commit() writes synchronously, so the stored share data is in place before
        // ShareDialogActivity is started below.
        editor.commit();

        Properties properties = new Properties();
        properties.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
        properties.setProperty("buystatus", CrashApplication.userBuyStatus());

        Map<String, Object> param = new HashMap<>();
        param.put("product_id", "8");
        param.put("user_id", CrashApplication.getInstance().getUid() + "");
        param.put("birthday", birthday);
        param.put("name", name1);
        param.put("birthday2", birthday2);
        param.put("name2", name2);
        param.put("source", "Android");
        Intent shareIntent = new Intent(this, ShareDialogActivity.class);
        shareIntent.putExtra("share_img", "https://oss.report.example/upload/cp/img/icon_8.png");
        shareIntent.putExtra("share_url", contentUrl);
        shareIntent.putExtra("share_title", title);
        shareIntent.putExtra("share_body", content);
        // record_id carries the first birthday and record_id2 the user id; param_str carries the
        // product and both people as a JSON object string.
        shareIntent.putExtra("record_id", birthday);
        shareIntent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        shareIntent.putExtra("type", ModuleType.REPORT.getCode());
        shareIntent.putExtra("param_str", new JSONObject(param).toString());
        startActivity(shareIntent);
    }

    /**
     * 两个属性动画的执行
     */
    public final void playAnimatorPair(ObjectAnimator oa1, ObjectAnimator oa2, int duration) {
        // Runs both animators together over the same duration. The listener is attached after
        // start, and its end callback does nothing.
        AnimatorSet set = new AnimatorSet();
        set.play(oa1).with(oa2);
        set.setDuration(duration);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
            }

        });
    }

    /**
     * 将布局的绘制缓存复制为位图
     */
    public Bitmap getBitmap(LinearLayout layout) {
        // Copies the layout's drawing cache into a new bitmap, then turns caching off again. The
        // returned bitmap is what mergeBitmap joins for the large image.
        layout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(reportRefreshReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled (repeat count 0). It follows the same
        // save-mode rule as the on-screen back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (saveMode) {
                dialog();
            } else {
                finish();
            }
        }

        return false;
    }

    /**
     * Non-cancelable dialog whose OK button opens this app's details page in system settings,
     * where a denied permission can be granted by hand.
     */
    public void showSettingsDialog() {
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
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted storage request resumes the share that triggered it. A denial shows the
        // settings dialog and a short toast. The other request only records the grant in
        // otherPermissionGranted.
        if (requestCode == storageRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
            } else {
                showSettingsDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == otherRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                otherPermissionGranted = true;
            } else {
                showSettingsDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 保存提示框
     */
    public AlertDialog alertDialog;
    public View dialogView;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the paid or unpaid layout each time the activity returns to the foreground.
        // The decode entry is shown only when vip is true.
        if (this.vip == true) {
            buyBgView.setVisibility(View.GONE);
            goBuyView.setVisibility(View.GONE);
            vipLayout.setVisibility(View.VISIBLE);
            jiemaLayout.setVisibility(View.VISIBLE);

        } else {
            buyBgView.setVisibility(View.VISIBLE);
            goBuyView.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
            jiemaLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started and stopped in step with the activity's visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Margins are scaled with integer division: left = quanWidth*ml/refScreenWidth and top =
     * reportHeight*mt/refScreenHeight. For example, quanWidth 1440 switches the width reference to
     * 463, so ml 141 gives 1440*141/463 = 438. Each call replaces the view's params with new
     * wrap-content FrameLayout params.
     */
    public void setDiagramView(View view, int ml, int mt) {

        if (quanWidth == 1440) {
            refScreenWidth = 463;
            refScreenHeight = 437;
        } else {
            refScreenWidth = 471;
            refScreenHeight = 445;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(quanWidth * ml / refScreenWidth, reportHeight * mt / refScreenHeight, 0, 0);
        view.setLayoutParams(lp);
    }

    /**
     * Vertical bar 10 dp wide and score*7 dp tall; for example, score 5 at density 2.0 gives
     * dip2px(35) = 70 px. The view's existing params must be RelativeLayout.LayoutParams, or the
     * cast throws ClassCastException.
     */
    public void setDiagramView10(View view, int width) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = dip2px(context, 10);
        lp.height = dip2px(context, width * 7);
        view.setLayoutParams(lp);

    }

    /**
     * Same as setDiagramView10 but with 17 dp per point of score; for example, score 4 gives a 68
     * dp bar.
     */
    public void setDiagramView17(View view, int width) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = dip2px(context, 10);
        lp.height = dip2px(context, width * 17);
        view.setLayoutParams(lp);

    }

    /**
     * left = picWidth*ml/608 and top = picHeight*mt/697. For example, with picHeight 1238,
     * keywordTextA's top of 580 gives 1238*580/697 = 1030. The two log lines apply the same ratio
     * a second time to the already scaled values.
     */
    public void setDiagramView2(View view, int ml, int mt) {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int left = picWidth * ml / refPicWidth;
        int top = picHeight * mt / refPicHeight;
        Log.i(tag, "left * screenWidth/picWidth " + picWidth * left / refPicWidth);
        Log.i(tag, "top * screenHeight/picHeight " + picHeight * top / refPicHeight);
        lp.setMargins(left, top, 0, 0);
        view.setLayoutParams(lp);
    }

    /**
     * Same shape as setDiagramView10: 10 dp wide and score*7 dp tall. fillAbilityBars uses it for
     * the ability bars.
     */
    public void setDiagramView20(View view, int width) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = dip2px(context, 10);
        lp.height = dip2px(context, width * 7);
        view.setLayoutParams(lp);

    }

    /**
     * Horizontal bar score*25 dp wide and 10 dp tall. The params cast carries the same
     * RelativeLayout requirement as the vertical bars.
     */
    public void setDiagramViewR(View view, int width) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = dip2px(context, width * 25);
        lp.height = dip2px(context, 10);
        view.setLayoutParams(lp);

    }

    /**
     * Horizontal bar score*16 dp wide; for example, score 3 at density 3.0 gives dip2px(48) = 144
     * px.
     */
    public void setDiagramViewR16(View view, int width) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = dip2px(context, width * 16);
        lp.height = dip2px(context, 10);
        view.setLayoutParams(lp);

    }

    /**
     * Horizontal bar score*7 dp wide, used for both sides of a friend interactivity row.
     */
    public void setDiagramViewLR(View view, int width) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = dip2px(context, width * 7);
        lp.height = dip2px(context, 10);
        view.setLayoutParams(lp);

    }

    /**
     * Adds 0.5 before truncating, so non-negative results round to the nearest pixel; for example,
     * 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Decodes a drawable, scales it uniformly so its width equals the screen width, and returns an
     * ARGB_4444 copy. For example, a 720x800 bitmap on a 1080-wide screen scales by 1.5 to
     * 1080x1200. Each call decodes the resource again.
     */
    public final Bitmap loadScaledBitmap(int resId) { //加载图片
        //获取到WindowManager对象
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();//获取到手机设备的宽度

        Bitmap bmOrg = BitmapFactory.decodeResource(getResources(), resId);
        int picWidth = bmOrg.getWidth();
        int picHeight = bmOrg.getHeight();
        float scaleWidth = (float) screenWidth / picWidth;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bmOrg, 0, 0, picWidth, picHeight, matrix, true);
        return resizedBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    @Override
    public void onClick(View v) {
        // All four decode targets log the same analytics event and open TeacherTeamActivity with
        // type one, the same as the pop-up decode icon.
        switch (v.getId()) {
            case R.id.counterport_jiema:
            case R.id.counterport_jiema1:
            case R.id.counterport_jiema2:
            case R.id.counterport_jiema3:
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);

                Intent teacherIntent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                teacherIntent.putExtra("type", "one");
                startActivity(teacherIntent);
                break;
            case R.id.close_pop_iv:
                // Opening swaps the menu button to the close icon and clears its background, then
                // raises every icon from 0 to its stacked offset while fading it in.
                if (popupOpen == false) {
                    closePopView.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopView.setBackgroundResource(0);

                    int height = sharePopView.getHeight();
                    for (int i = 0; i < popupViews.size(); i++) {
                        popupViews.get(i).setVisibility(View.VISIBLE);
                        int margin = 10;
                        // Every step uses the share icon's current height; with a height of 120
                        // px, icon 0 rises 120, icon 1 rises 250 and icon 2 rises 380. Durations
                        // shrink by 40 ms per index: 300, 260, 220, 180.
                        int distance = (i + 1) * height + i * margin;
                        ObjectAnimator oa1 = ObjectAnimator.ofFloat(popupViews.get(i), "translationY", new float[]{0, -distance});
                        ObjectAnimator oa2 = ObjectAnimator.ofFloat(popupViews.get(i), "alpha", new float[]{0, 1});

                        playAnimatorPair(oa1, oa2, 300 - i * 40);
                    }

                } else {
                    // Closing reverses the same offsets and fades the icons to alpha 0. Their
                    // visibility is left as it is, and the menu button gets back its navigation
                    // background.
                    int height = sharePopView.getHeight();
                    closePopView.setImageDrawable(null);
                    closePopView.setBackgroundResource(R.drawable.navigation_icon);
                    for (int i = 0; i < popupViews.size(); i++) {
                        int margin = 10;
                        int distance = (i + 1) * height + i * margin;
                        ObjectAnimator oa1 = ObjectAnimator.ofFloat(popupViews.get(i), "translationY", new float[]{-distance, 0});
                        ObjectAnimator oa2 = ObjectAnimator.ofFloat(popupViews.get(i), "alpha", new float[]{1, 0});

                        playAnimatorPair(oa1, oa2, 300 - i * 40);
                    }
                }

                // Flipped after both branches so the next click takes the other one.
                popupOpen = !popupOpen;

                break;
            case R.id.jiema_pop_iv:
                Log.e(tag, "onClick: 解密");
                Map<String, Object> segmentation2 = new HashMap<String, Object>();
                segmentation2.put("appVersion", "Android" + CrashApplication.version);
                segmentation2.put("appPlat", "Android");
                segmentation2.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation2, 1);

                Intent decodeIntent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                decodeIntent.putExtra("type", "one");
                startActivity(decodeIntent);
                break;
            case R.id.save_pop_iv:
                Log.e(tag, "onClick: 保存");
                submitReportOrder();
                break;
            case R.id.down_pop_iv:
                Log.e(tag, "onClick: 下载");
                String ssxName = name1;
                String ssxName2 = name2;
                // Both branches of the conditional build the same string, so the TwIP property
                // does not change the address. Names are URL-encoded and birthdays are appended as
                // they are.
                String downUrl = "true".equals(CrashApplication.getInstance().getProperty("TwIP")) ?
                        "https://api.report.example/n/app/api/um/PrintPDFReport?id=" + CrashApplication.getInstance().getUid()
                        + "&name=" + encodeParam(ssxName) + "&name2=" + encodeParam(ssxName2) + "&birthday=" + birthday + "&birthday2=" + birthday2 + "&from=workplace"
                        : "https://api.report.example/n/app/api/um/PrintPDFReport?id=" + CrashApplication.getInstance().getUid()
                        + "&name=" + encodeParam(ssxName) + "&name2=" + encodeParam(ssxName2) + "&birthday=" + birthday + "&birthday2=" + birthday2 + "&from=workplace";
                // Adds the app's common query parameters before the address is handed to the PDF
                // screen.
                String pdfUrl = UrlBuilder.appendAppParams(downUrl);

                Intent pdfIntent = new Intent(getApplicationContext(), PDFWebviewActivity.class);
                pdfIntent.putExtra("name", ssxName);
                pdfIntent.putExtra("name2", ssxName2);
                pdfIntent.putExtra("birthday", birthday);
                pdfIntent.putExtra("reportType", "workplace");


                pdfIntent.putExtra("url", pdfUrl);
                startActivity(pdfIntent);
                break;
            case R.id.share_pop_iv:
                Log.e(tag, "onClick: 分享");
                // Same permission gate as the share button in setupClickListeners; a granted
                // request finishes the share in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(AssociateJobActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AssociateJobActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                        return;
                    }
                }

                shareReport();

                break;
        }
    }

    /**
     * Form-encodes the value as UTF-8, so a space becomes a plus sign. If the charset is refused,
     * it falls back to the raw value.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Returns null when either input is null or recycled. h is the larger height when
     * IS_EXTEND_WIDTH is true and the smaller one otherwise.
     */
    public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap, boolean IS_EXTEND_WIDTH) {
        if (firstBitmap == null || firstBitmap.isRecycled() || secondBitmap == null || secondBitmap.isRecycled()) {
            return null;
        }
        //得到他们的高和宽
        int h = 0;
        if (IS_EXTEND_WIDTH) {
            h = firstBitmap.getHeight() > secondBitmap.getHeight() ? firstBitmap.getHeight() : secondBitmap.getHeight();
        }else{
            h = firstBitmap.getHeight() < secondBitmap.getHeight() ? firstBitmap.getHeight() : secondBitmap.getHeight();
        }

        // h is always one of the two heights, so at most one bitmap needs rescaling, and its
        // aspect ratio is kept. For example, 1080x2000 and 1080x1800 with IS_EXTEND_WIDTH false
        // give h 1800; the first becomes 972x1800 and the result is 2052x1800.
        if(firstBitmap.getHeight() != h){
            firstBitmap = Bitmap.createScaledBitmap(firstBitmap, (int)(firstBitmap.getWidth()*1f/firstBitmap.getHeight()*h), h, false);
        } else if(secondBitmap.getHeight() != h){
            secondBitmap = Bitmap.createScaledBitmap(secondBitmap, (int)(secondBitmap.getWidth()*1f/secondBitmap.getHeight()*h), h, false);
        }


        int w = firstBitmap.getWidth() + secondBitmap.getWidth();
        //创建一个空的Bitmap(内存区域),宽度等于两张图片宽度之和,高度为上面得到的高度
        Bitmap retBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        //构建一个画板
        Canvas canvas = new Canvas(retBitmap);

        //首先将第一张图片画到里面
        Rect fSrc = new Rect(0, 0, firstBitmap.getWidth(), firstBitmap.getHeight());
        Rect sSrc = new Rect(0, 0, secondBitmap.getWidth(), secondBitmap.getHeight());

        //再将第二张图片画到里面
        /** 在第一张图片宽度基础上,加上第二张图片的参数*/
        Rect sDst = new Rect(firstBitmap.getWidth(), 0, w, h);

        // The first bitmap is drawn unscaled at the origin, because its source rect is reused as
        // the destination. The second starts at the first one's width and fills the rest up to w
        // by h.
        canvas.drawBitmap(firstBitmap, fSrc, fSrc, null);
        canvas.drawBitmap(secondBitmap, sSrc, sDst, null);

        return retBitmap;
    }

    /**
     * Names the file after the current local time, to the second, under the default pictures path,
     * and records it in shareFile before writing. The data is written as PNG, which is lossless,
     * so the quality of 100 has no effect. On success it opens the image pager.
     */
    public final void saveBitmap(Bitmap bitmap) { //保存位图图片

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        File filePic;
        filePic = new File(ImageUtil.getDefaultPicturesPath() + "morereport" + date + ".jpg");
        shareFile = filePic;

        try {
            outputStream = new FileOutputStream(filePic);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            ImagePickerParams params2 = new ImagePickerParams();
            params2.setPosition(0);
            params2.setFlag(true);

            Log.i("path=", shareFile.getPath());
            List<String> paths = new ArrayList<>();
            paths.add("file://" + shareFile.getPath());
            params2.setPaths(paths);
            ImageUtil.startImagePager(context, params2);

        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the file also makes the next large-image click build the image again, since
            // that click checks shareFile.exists().
            filePic.delete();

            Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
        } finally {
            // Runs after both the success path and the catch, flushing and closing the stream a
            // second time; any exception here shows the same failure toast.
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 下单
     */
    public final void submitReportOrder() {

        /**
         * 埋点
         */
        Map<String, Object> segmentation2 = new HashMap<String, Object>();
        // Logs a save event before the order request is sent, whether or not the order then
        // succeeds.
        segmentation2.put("appVersion", "Android" + CrashApplication.version);
        segmentation2.put("appPlat", "Android");
        segmentation2.put("countlySource", "combine");
        segmentation2.put("type", "WorkReport");
        segmentation2.put("paid", "true");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segmentation2, 1);

        String url = "https://api.report.example/apiv3/app/a2i/cp/order/add";
        // Adds the app's common query parameters to the order endpoint.
        url = UrlBuilder.appendAppParams(url);
        CrashApplication application = CrashApplication.getInstance();
        Map<String, String> param = new HashMap<>();
        param.put("user_id", application.getUid() + "");
        param.put("birthday", birthday);
        param.put("birthday2", birthday2);
        param.put("product_id", productType);
        param.put("name", name1);
        param.put("name2", name2);
        param.put("type", "2");
        param.put("source", "Android");
        // Address book ids are sent only when not blank; onCreate turns missing ones into empty
        // strings, so they are left out.
        if (StringUtils.isNotBlank(addressbookId1)) {
            param.put("addressbook_id", addressbookId1);
        }
        if (StringUtils.isNotBlank(addressbookId2)) {
            param.put("addressbook_id2", addressbookId2);
        }

        // 请求方法 1 为 POST
        new AuthRequest(context, Request.Method.POST, url,
                "cp_relation_create", param, "", false) {

            // Network or HTTP failures show a toast and keep the activity open, so the user can
            // try saving again.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(AssociateJobActivity.this.context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonResult = new JSONObject(response);
                    // A successful order finishes the activity. Otherwise the server message is
                    // shown and the activity stays open. Network errors show a failure toast.
                    boolean ifSuccess = jsonResult.getBoolean("success");
                    if (ifSuccess) {
                        finish();
                    } else {
                        Toast.makeText(AssociateJobActivity.this.context, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
    }

    public void getServerUser() {

        // With no network this returns at once, without any message, so the loading indicator
        // stays visible.
        if (!NetworkUtils.isNetworkAvailable(context)) {

            return;
        }

        String url = null;
        try {
            // The user id and both birthdays are path segments, appended as they are without
            // encoding.
            String api_url = "https://api.report.example/apiv3/app/a2i/cp/relation/report_workplace/" + crashApplication.getUid() + "/" + birthday + "/" + birthday2;

            // Names go in the query string, URL-encoded as UTF-8.
            String nameReq = "?name=" + URLEncoder.encode(name1, "utf-8") + "&name2=" + URLEncoder.encode(name2, "utf-8");
            api_url = api_url + nameReq;
            url = UrlBuilder.appendAppParams(api_url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 请求方法 0 为 GET
        new AuthRequest(context, Request.Method.GET, url,
                "cp_report_friend", false) {

            @Override
            public void onError(VolleyError error) {
                // The failure dialog finishes the activity when OK is pressed.
                showLoadFailDialog();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject jsonResult = new JSONObject(result);


                    // 创建ObjectMapper对象
                    ObjectMapper objectMapper = new ObjectMapper();
                    // 设置反序列化特性
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Only code 0 fills the report. Any other code, a parse failure or any other
                    // exception shows the failure dialog, which finishes the activity.
                    int code = jsonResult.getInt("code");

                    if (code == 0) {
                        // Share, watermark and content become visible, and the loading indicator
                        // hides, as soon as the code is 0, before any section is filled.
                        shareInforView.setVisibility(View.VISIBLE); //分享可见
                        loadingLayout.setVisibility(View.GONE);
                        watermarkLayout.setVisibility(View.VISIBLE);
                        // 图表配色
                        colorList.add(Color.parseColor("#fed966"));
                        colorList.add(Color.parseColor("#bdd7ee"));
                        colorList.add(Color.parseColor("#b4c7e7"));
                        colorList.add(Color.parseColor("#d6bbe8"));
                        colorList.add(Color.parseColor("#c1eecf"));
                        colorList.add(Color.parseColor("#a6937c"));
                        colorList.add(Color.parseColor("#a5ce88"));
                        colorList.add(Color.parseColor("#f5ba92"));
                        colorList.add(Color.parseColor("#fb97a2"));


                        // leaderData and subordinateData must be set before the fill and draw
                        // calls below, which read these fields rather than parameters. The palette
                        // added above must also exist before legend rows and slices index into it.
                        leaderData = jsonResult.getJSONObject("data").getJSONObject("hf");
                        subordinateData = jsonResult.getJSONObject("data").getJSONObject("hf2");

                        // Gets the whole data object, for the rates and intro lists, while the
                        // leader and subordinate sections come from the fields just set.
                        fillReportDetails(jsonResult.getJSONObject("data"));

                        // The bar fillers and the charts run only if fillReportDetails did not
                        // throw past its JSONException catches; any other exception goes to the
                        // catch below.
                        fillPersonalityBars(); //条装填充

                        fillAbilityBars(); //能量棒 填充

                        drawLeaderPie();//绘制主管饼状图

                        drawLeaderReversePie();//绘制主管扇形图

                        drawSubordinatePie();//绘制下属扇形图

                        drawSubordinateReversePie();//绘制下属逆向扇形图
                    } else {
                        showLoadFailDialog();
                    }
                } catch (Exception e) {
                    showLoadFailDialog();
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * 个性情况填充条装
     */
    public final void fillPersonalityBars() {
        // Pairs personalityDimension entries by index. Row i shows the leader's title and two
        // vertical bars, the leader's score and the subordinate's score, each score*7 dp tall.
        individualityLayout.removeAllViews();
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        try {
            for (int i = 0; i < leaderData.getJSONArray("personalityDimension").length(); i++) {
                View rowItemView = LayoutInflater.from(this).inflate(R.layout.associate_pillars, individualityLayout, false);
                RowHolder holder = new RowHolder();
                holder.titleText = (TextView) rowItemView.findViewById(R.id.title);
                holder.score1View = rowItemView.findViewById(R.id.score1);
                holder.score2View = rowItemView.findViewById(R.id.score2);
                rowItemView.setTag(holder);
                holder.titleText.setText(leaderData.getJSONArray("personalityDimension").getJSONObject(i).getString("title"));
                setDiagramView10(holder.score1View, leaderData.getJSONArray("personalityDimension").getJSONObject(i).getInt("score"));
                setDiagramView10(holder.score2View, subordinateData.getJSONArray("personalityDimension").getJSONObject(i).getInt("score"));
                individualityLayout.addView(rowItemView, lparams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 能量加油站 能力条状图显示 填充
     */
    public final void fillAbilityBars() {
        // abilityName and abilityScore are parallel arrays in leaderData, so the labels come from
        // the leader side only. The subordinate's abilityScore supplies the second bar of each
        // row.
        energyBarLayout.removeAllViews();
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        try {
            for (int i = 0; i < leaderData.getJSONArray("abilityScore").length(); i++) {
                View rowItemView = LayoutInflater.from(this).inflate(R.layout.associate_pillars, energyBarLayout, false);
                RowHolder holder = new RowHolder();
                holder.titleText = (TextView) rowItemView.findViewById(R.id.title);
                holder.score1View = rowItemView.findViewById(R.id.score1);
                holder.score2View = rowItemView.findViewById(R.id.score2);
                rowItemView.setTag(holder);
                holder.titleText.setText(leaderData.getJSONArray("abilityName").getString(i));
                setDiagramView20(holder.score1View, leaderData.getJSONArray("abilityScore").getInt(i));
                setDiagramView20(holder.score2View, subordinateData.getJSONArray("abilityScore").getInt(i));
                energyBarLayout.addView(rowItemView, lparams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown for a failed request, a non-zero code or any exception during rendering. Pressing OK
     * finishes the activity.
     */
    public final void showLoadFailDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.icon);
        dialog.setTitle(getResources().getString(R.string.dialog_hint_));
        dialog.setMessage(getResources().getString(R.string.mimaku_load_fail));
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 朋友热力值填充显示
     */
    public final void fillFriendInteractivity() {
        // Splits each jiaoyouList name after its second character: the first two characters go to
        // the left title and the rest to the right. Both sides' scores are drawn as horizontal
        // bars of score*7 dp.
        friendInteractivityLayout.removeAllViews();
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        try {
            for (int i = 0; i < leaderData.getJSONArray("jiaoyouList").length(); i++) {
                View rowItemView = LayoutInflater.from(this).inflate(R.layout.associate_friend_intervtvt, friendInteractivityLayout, false);
                RowHolder holder = new RowHolder();
                holder.titleLeftText = (TextView) rowItemView.findViewById(R.id.titleL);
                holder.titleRightText = (TextView) rowItemView.findViewById(R.id.titleR);
                holder.score1View = rowItemView.findViewById(R.id.score1);
                holder.score2View = rowItemView.findViewById(R.id.score2);
                rowItemView.setTag(holder);
                // A name shorter than two characters makes substring throw
                // StringIndexOutOfBoundsException. That is not caught here, so it propagates to
                // the caller.
                holder.titleLeftText.setText(leaderData.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").substring(0, 2));
                holder.titleRightText.setText(leaderData.getJSONArray("jiaoyouList").getJSONObject(i).getString("name")
                        .substring(2, leaderData.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").length()));
                setDiagramViewLR(holder.score1View, leaderData.getJSONArray("jiaoyouList").getJSONObject(i).getInt("score"));
                setDiagramViewLR(holder.score2View, subordinateData.getJSONArray("jiaoyouList").getJSONObject(i).getInt("score"));
                friendInteractivityLayout.addView(rowItemView, lparams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches an image with Volley. maxWidth and maxHeight of 0 ask for no decode-time
     * downscaling. The image is then scaled uniformly to the screen width. A failed request, or
     * any exception while scaling, shows the launcher icon instead.
     */
    public void loadImageFromNetwork(String imageUrl, final ImageView imageView) {
        /* 创建图片请求 */
        Request<Bitmap> imageRequest = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    /**请求网络图片完成后，触发该回调方法*/
                    @Override
                    public void onResponse(Bitmap response) {
                        try {
                            //获取到WindowManager对象
                            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                            int screenWidth = windowManager.getDefaultDisplay().getWidth();//获取到手机设备的宽度
                            //获取到原始位图宽高
                            int picWidth = response.getWidth();
                            int picHeight = response.getHeight();
                            float scaleWidth = (float) screenWidth / picWidth;
                            float scaleHeight = scaleWidth;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);
                            //创建缩放位图对象
                            Bitmap resizedBitmap = Bitmap.createBitmap(response, 0, 0, picWidth, picHeight, matrix, true);
                            /** 加载出来的图片显示在界面的UI中 */
                            imageView.setImageBitmap(resizedBitmap);
                        } catch (Exception e) {
                            Bitmap returnBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            imageView.setImageBitmap(returnBitMap);
                        }

                    }
                }, 0, 0, Bitmap.Config.RGB_565,
                /** 加载图片出现异常时的回调方法 */
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bitmap returnBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        imageView.setImageBitmap(returnBitMap);
                    }
                });
        // 60 s timeout, one retry and a backoff multiplier of 1, so the retry gets the same 60 s
        // timeout.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

        /** 将请求加入请求队列，根据该请求加载网络图片 */
        CrashApplication.getHttpQueue().add(imageRequest);
    }

    /**
     * Holds the views of one inflated report row. It is set as the row's tag when the row is
     * built; each fill method uses only the fields its row layout has.
     */
    public static class RowHolder {

        public TextView titleText;

        public TextView titleLeftText;
        public TextView titleRightText;

        public View colorView;
        public View score1View;
        public View score2View;
    }

    /**
     * Either refresh action switches the page to the paid state: vip on, save mode off, purchase
     * overlay hidden and content shown. It then reloads the report.
     */
    public BroadcastReceiver reportRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("report_list2_refresh") || action.equals("report_refresh")) {
                vip = true;
                saveMode = false;
                if (vip == true) {
                    buyBgView.setVisibility(View.GONE);
                    goBuyView.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.VISIBLE);
                } else {
                    buyBgView.setVisibility(View.VISIBLE);
                    goBuyView.setVisibility(View.VISIBLE);
                    vipLayout.setVisibility(View.GONE);
                }
                // Reloading clears and refills every section, and a successful load appends
                // another nine colours to colorList.
                getServerUser(); //服务器获取数据
            }
        }
    };

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

}
