/*
 * Shows a child assessment report: onCreate reads the birth date, name and save flag from the
 * intent, initViews binds and pre-scales the artwork, setClickListeners wires the controls, and
 * fetchJson asks the server for the report. When the response code is 0, the JSON data is mapped
 * into reportData, and populateViews fills keyword labels, bar rows, mood icon rows, a radar chart
 * and network images chosen by the report's code. The loadFailed, canSave and popupVisible flags
 * are shared between the network callbacks and the click and back-key handlers. A floating menu
 * offers a PDF view, a guide list, saving and sharing.
 */
package net.syrivik.mima96.activity.cp;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarEntry;

import app.util.AuthRequest;
import app.util.HologramUrls;
import app.util.ImageUtil;
import app.util.LocaleUtils;
import app.util.LunarDate;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import app.imagepreview.ImagePickerParams;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.ab.V9AddressBookAddActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.ReportChild;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.AppConfig;
import app.common.DateUtils;

import app.enums.ModuleType;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import androidx.core.app.ActivityCompat;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

public class V9CountReportChildVipActivity extends Activity
{

    /**
     * Mood-degree artwork indexed by getMoodDegree(). Slot 0 holds 0 rather than a drawable, so
     * only degrees 1 to 8 map to an image. populateViews passes the chosen id to
     * loadBitmapFitScreen, which decodes it as a resource.
     */
    public int[]       emotionDrawables = {0,R.drawable.count_report_child_qingxubo1,R.drawable.count_report_child_qingxubo2,
            R.drawable.count_report_child_qingxubo3,R.drawable.count_report_child_qingxubo4,R.drawable.count_report_child_qingxubo5,R.drawable.count_report_child_qingxubo6,R.drawable.count_report_child_qingxubo7,R.drawable.count_report_child_qingxubo8};
    /**
     * 返回按钮
     */
    public ImageButton backButton;
    //分享按钮
    public ImageView   shareButton;
    //弹出菜单中的分享按钮
    public ImageView   sharePopIcon;
    //弹出菜单中的保存按钮
    public ImageView   savePopIcon;
    //弹出菜单中的下载按钮
    public ImageView   downPopIcon;
    //弹出菜单中的解码按钮
    public ImageView   decodePopIcon;
    //展开/收起弹出菜单的按钮
    public ImageView   closePopIcon;
    //加载进度条
    public ProgressBar
            loadingBar;
    //滚动布局
    public ScrollView
            scrollView;
    //标题栏背景
    public ImageView   headerBg;
    //专属报告标题背景
    public ImageView   title1Bg;
    //测评人名称背景
    public ImageView   nameBg;
    /**
     * Receives the personality image for the report's code, loaded from the network and scaled to
     * the screen width minus 60dp.
     */
    public ImageView   childBg;
    //专属报告标题字
    public TextView    reportTv;
    //报告布局
    public FrameLayout reportFrame;
    public ImageView   reportBg;
    /**
     * Receives the tip image for the report's code, scaled to the screen width minus 40dp.
     */
    public ImageView   characterBg;
    /**
     * Width and height of the coordinate grid that the label positions in initViews are written
     * in. setDiagramView(view, x, y) divides by these to map a grid point onto the scaled report
     * image.
     */
    public int         designWidth  = 637;
    public int designHeight = 573;
    /**
     * Width of the background scaled with a zero margin, i.e. the full display width. Set in
     * onCreate, it is the horizontal scale target for label positions.
     */
    public int bgWidth;
    /**
     * Pixel height of the report image after it is scaled to screen width. It is set in initViews
     * before any keyword label is positioned, because setDiagramView multiplies by it.
     */
    public int reportHeight;
    public TextView nameText;
    public TextView birthdayText;
    public TextView codeText;
    public ImageView littleBg1;

    //学习特点
    public LinearLayout studyStyleIndexContainer;

    public ImageView littleBg2;
    public LinearLayout   personalityContainer;
    public LinearLayout   studyStyleContainer;
    public LinearLayout   moodViolenceContainer;
    public LinearLayout   moodIneffableContainer;
    public TextView moodViolenceText;
    public TextView moodDegreeText;
    public TextView moodIneffableText;
    public TextView cpText;
    /**
     * Image addresses indexed by reportData.getCode(). Slot 0 is an empty string, so codes 1 to 9
     * select a real image; code 4, for example, reads the fifth entry. The tip, heart and number
     * arrays below use the same 1-based layout and are indexed by the same code.
     */
    public String[] personalityImageUrls = {"", "https://cdn.app.example/upload/wxapp/images/personality_report_1.png", "https://cdn.app.example/upload/wxapp/images/personality_report_2.png",
            "https://cdn.app.example/upload/wxapp/images/personality_report_3.png", "https://cdn.app.example/upload/wxapp/images/personality_report_4.png",
            "https://cdn.app.example/upload/wxapp/images/personality_report_5.png", "https://cdn.app.example/upload/wxapp/images/personality_report_6.png",
            "https://cdn.app.example/upload/wxapp/images/personality_report_7.png", "https://cdn.app.example/upload/wxapp/images/personality_report_8.png",
            "https://cdn.app.example/upload/wxapp/images/personality_report_9.png"};
    /**
     * Same layout as personalityImageUrls: slot 0 empty, codes 1 to 9 map to their own entry; used
     * for characterBg.
     */
    public String[] tipImageUrls         = {
            "",
            //1
            "https://cdn.app.example/upload/report/child/tip1.png",
            //2
            "https://cdn.app.example/upload/report/child/tip2.png",
            //3
            "https://cdn.app.example/upload/report/child/tip3.png",
            //4
            "https://cdn.app.example/upload/report/child/tip4.png",
            //5
            "https://cdn.app.example/upload/report/child/tip5.png",
            //6
            "https://cdn.app.example/upload/report/child/tip6.png",
            //7
            "https://cdn.app.example/upload/report/child/tip7.png",
            //8
            "https://cdn.app.example/upload/report/child/tip8.png",
            //9
            "https://cdn.app.example/upload/report/child/tip9.png"};
    /**
     * Same 1-based layout, used for heartBg.
     */
    public String[] heartImageUrls       = {
            "",
            //1
            "https://cdn.app.example/upload/report/child/heart1.png",
            //2
            "https://cdn.app.example/upload/report/child/heart2.png",
            //3
            "https://cdn.app.example/upload/report/child/heart3.png",
            //4
            "https://cdn.app.example/upload/report/child/heart4.png",
            //5
            "https://cdn.app.example/upload/report/child/heart5.png",
            //6
            "https://cdn.app.example/upload/report/child/heart6.png",
            //7
            "https://cdn.app.example/upload/report/child/heart7.png",
            //8
            "https://cdn.app.example/upload/report/child/heart8.png",
            //9
            "https://cdn.app.example/upload/report/child/heart9.png"};
    /**
     * Same 1-based layout, used for successBg at a fixed 100dp width.
     */
    public String[] numberImageUrls      = {
            "",
            //1
            "https://cdn.app.example/upload/report/child/num1.png",
            //2
            "https://cdn.app.example/upload/report/child/num2.png",
            //3
            "https://cdn.app.example/upload/report/child/num3.png",
            //4
            "https://cdn.app.example/upload/report/child/num4.png",
            //5
            "https://cdn.app.example/upload/report/child/num5.png",
            //6
            "https://cdn.app.example/upload/report/child/num6.png",
            //7
            "https://cdn.app.example/upload/report/child/num7.png",
            //8
            "https://cdn.app.example/upload/report/child/num8.png",
            //9
            "https://cdn.app.example/upload/report/child/num9.png"};
    public ImageView   littleBg3;
    public ImageView   littleBg4;
    public ImageView moodDegreeImage;
    public ImageView   littleBg5;
    /**
     * Receives the heart image for the report's code, scaled to the screen width minus 40dp.
     */
    public ImageView   heartBg;
    public ImageView   title2Bg;
    public ImageView   title3Bg;
    public ImageView   directionBg;
    public ImageView   directionBgOverlay;
    /**
     * Receives the number image for the report's code, scaled to exactly 100dp wide.
     */
    public ImageView   successBg;
    public ImageView   famousBg;
    public TextView successText;
    public TextView firstDirectionText;
    public TextView secondDirectionText;
    public ImageView   littleBg6;
    public ImageView   littleBg7;
    public ImageView   bottomBg;
    public ImageView   age1Bg;
    public ImageView   img1Bg;
    public ImageView   age2Bg;
    public ImageView   img2Bg;
    public ImageView   age3Bg;
    public ImageView   img3Bg;
    public ImageView   age4Bg;
    public ImageView   img4Bg;
    public TextView ageText1;
    public TextView ageText2;
    public TextView ageText3;
    public TextView ageText4;
    public TextView ageText5;
    public TextView ageText6;
    public TextView ageText7;
    public TextView keywordTextA;
    public TextView keywordTextB;
    public TextView keywordTextC;
    public TextView keywordTextD;
    public TextView keywordTextE;
    public TextView keywordTextF;
    public TextView keywordTextG;
    public TextView keywordTextH;
    public TextView keywordTextI;
    public TextView keywordTextJ;
    public TextView keywordTextK;
    public TextView keywordTextL;
    public TextView keywordTextM;
    public TextView keywordTextN;
    public TextView keywordTextO;
    public TextView keywordTextP;
    public TextView keywordTextQ;
    public TextView keywordTextR;
    public TextView keywordTextS;
    public TextView keywordTextT;
    public TextView keywordTextU;
    public TextView keywordTextV;
    public TextView keywordTextW;
    public TextView keywordTextX;
    public TextView extraTextView;
    public String deviceId;
    /**
     * Whether the birth date arrived as a lunar date. It is copied into the address book entry and
     * decides whether a lunar birthday string is added there.
     */
    public boolean isLunar;
    /**
     * Deserialized server report. It stays null until fetchJson succeeds, and populateViews,
     * setChartData2 and shareReport all dereference it.
     */
    public ReportChild    reportData;
    public RelativeLayout theoryLayout;
    public LinearLayout   theoryContainer;
    public TextView       theoryToggle;
    public RelativeLayout dataLayout;
    public LinearLayout   dataContainer;
    public TextView       dataToggle;
    /**
     * Expanded state of the theory section. Each click flips it and sets the toggle label and the
     * container visibility together, so the three stay in step; dataExpanded below works the same
     * way for the data section.
     */
    public boolean theoryExpanded = false;
    public boolean dataExpanded= false;
    public RelativeLayout decodeLayout;
    /**
     * Mirrors reportFrame's visibility for the reportTv toggle. It starts false, so the first tap
     * makes the frame VISIBLE.
     */
    public boolean reportVisible = false;
    /**
     * Comes from the is_save extra. When false, both back paths finish at once and the save icon
     * is left out of the popup menu, so it must be set before initViews builds popIcons.
     */
    public boolean canSave;
    /**
     * Floating menu icons in stacking order. The icon at index i is lifted i+1 icon heights above
     * the toggle, so insertion order in initViews decides the on-screen order.
     */
    public List<ImageView> popIcons = new ArrayList<>();
    /**
     * Whether the floating menu is open. It is flipped at the end of each toggle click, after the
     * animations have been started.
     */
    public boolean popupVisible = false;
    /**
     * Stream of the last snapshot written by saveBitmapToFile, kept as a field so the finally
     * block there can flush and close it.
     */
    public FileOutputStream output;
    public String                  userName;
    public Context         context;
    /**
     * Request code passed to requestPermissions for storage access. onRequestPermissionsResult
     * acts only on results carrying this code and forwards all others to the superclass.
     */
    public int                     permissionRequestCode = 1;
    /**
     * Set when the report request errors, returns a non-zero code or cannot be parsed. Both back
     * handlers then finish without offering to save.
     */
    public boolean loadFailed = false;
    public RadarChart radarChart;
    public ImageView  talentBg;
    public ImageView  infoIcon;

    /**
     * 出生年月日
     */
    public int birthDay;

    /**
     * 测评人出生年份
     */
    public int birthYear;
    /**
     * 测评人出生月份
     */
    public int birthMonth;

    /**
     * The dialog most recently built by dialog, dialog2 or editName. Their button handlers dismiss
     * whatever this holds at click time, reached through getCurrentDialog.
     */
    public AlertDialog currentDialog;
    //infoDialog
    public AlertDialog infoDialog;
    /**
     * Rebuilt on every call to show, so each info dialog gets a fresh view.
     */
    public View        infoDialogView;
    public View        dialogView;

    /**
     * Name field of the edit dialog. It is assigned in editName and read by the watcher, so the
     * watcher only runs once editName has set it.
     */
    public EditText        nameEdit;
    public TextView editDialogTitle;

    /**
     * Sizes a vertical bar: a fixed 10dp wide and 20dp per score unit tall. A score of 3 at
     * density 2.0 gives dip2px(60) = 120px. The view must already carry
     * RelativeLayout.LayoutParams, or the cast throws ClassCastException.
     */
    public void setDiagramView(View view,int height) {
        int newWidth = dip2px(context, 10f);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params2.width = newWidth;
        params2.height = dip2px(context, 20*height);
        view.setLayoutParams(params2);
    }
    /**
     * Horizontal counterpart: 10dp tall and 20dp per score unit wide, so a score of 4 gives 80dp.
     * It has the same RelativeLayout.LayoutParams requirement.
     */
    public void setDiagramView2(View view,int width) {
        int newHeight = dip2px(context, 10f);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params2.width = dip2px(context, 20*width);
        params2.height = newHeight;
        view.setLayoutParams(params2);
    }
    /**
     * Binds views and installs pre-scaled bitmaps. It relies on onCreate having set context and
     * bgWidth first, because the bitmap loaders call dip2px(context, ...) and label placement
     * multiplies by bgWidth.
     */
    public final void initViews() {
        backButton = findViewById(R.id.back_btn);
        scrollView = findViewById(R.id.scrollView);
        loadingBar = findViewById(R.id.progressBar);
        shareButton = findViewById(R.id.share_infor);
        headerBg = findViewById(R.id.header_bg);
        // A zero margin scales the header to the full display width. The other calls pass a dp
        // margin (80, 100, 60 or 40) that is subtracted from the display width before scaling,
        // keeping each image's aspect ratio.
        headerBg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_header, 0));
        infoIcon = findViewById(R.id.ask_parent);
        title1Bg = findViewById(R.id.title1_bg);
        title1Bg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_title1, 80f));
        nameBg = findViewById(R.id.name_bg);
        nameBg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_name, 100f));
        reportTv = findViewById(R.id.report_tv);
        childBg = findViewById(R.id.child_bg);
        reportFrame = findViewById(R.id.report_frameLayout);
        reportBg = findViewById(R.id.report_bg);
        reportBg.setImageBitmap(loadBitmapFitWidth(R.drawable.report));
        keywordTextA = findViewById(R.id.countreport_keyword_a_tv);
        keywordTextB = findViewById(R.id.countreport_keyword_b_tv);
        keywordTextC = findViewById(R.id.countreport_keyword_c_tv);
        keywordTextD = findViewById(R.id.countreport_keyword_d_tv);
        keywordTextE = findViewById(R.id.countreport_keyword_e_tv);
        keywordTextF = findViewById(R.id.countreport_keyword_f_tv);
        keywordTextG = findViewById(R.id.countreport_keyword_g_tv);
        keywordTextH = findViewById(R.id.countreport_keyword_h_tv);
        keywordTextI = findViewById(R.id.countreport_keyword_i_tv);
        keywordTextJ = findViewById(R.id.countreport_keyword_j_tv);
        keywordTextK = findViewById(R.id.countreport_keyword_k_tv);
        keywordTextL = findViewById(R.id.countreport_keyword_l_tv);
        keywordTextM = findViewById(R.id.countreport_keyword_m_tv);
        keywordTextN = findViewById(R.id.countreport_keyword_n_tv);
        keywordTextO = findViewById(R.id.countreport_keyword_o_tv);
        keywordTextP = findViewById(R.id.countreport_keyword_p_tv);
        keywordTextQ = findViewById(R.id.countreport_keyword_q_tv);
        keywordTextR = findViewById(R.id.countreport_keyword_r_tv);
        keywordTextS = findViewById(R.id.countreport_keyword_s_tv);
        keywordTextT = findViewById(R.id.countreport_keyword_t_tv);
        keywordTextU = findViewById(R.id.countreport_keyword_u_tv);
        keywordTextV = findViewById(R.id.countreport_keyword_v_tv);
        keywordTextW = findViewById(R.id.countreport_keyword_w_tv);
        keywordTextX = findViewById(R.id.countreport_keyword_x_tv);
        // This must come before the placements below: setDiagramView(view, x, y) uses reportHeight
        // for the top margin, and a zero value would put every label at the top edge. It is the
        // height of the same scaled image shown in reportBg, so the labels line up with it.
        reportHeight = loadBitmapFitWidth(R.drawable.report).getHeight();
        // Each call sets a label's top-left margin from a grid point. With bgWidth 1080 and
        // reportHeight 1146, the point (190, 365) becomes 190*1080/637 = 322px from the left and
        // 365*1146/573 = 730px down; integer division drops the fraction.
        setDiagramView(keywordTextA,190,365);
        setDiagramView(keywordTextB,210,365);
        setDiagramView(keywordTextC,230,365);
        setDiagramView(keywordTextD,250,365);
        setDiagramView(keywordTextE,280,365);
        setDiagramView(keywordTextF,300,365);
        setDiagramView(keywordTextG,320,365);
        setDiagramView(keywordTextH,340,365);
        setDiagramView(keywordTextI,200,335);
        setDiagramView(keywordTextJ,228,335);
        setDiagramView(keywordTextK,280,335);
        setDiagramView(keywordTextL,310,335);
        setDiagramView(keywordTextM,228,290);
        setDiagramView(keywordTextN,280,290);
        setDiagramView(keywordTextO,255,235);
        setDiagramView(keywordTextP,280,155);
        setDiagramView(keywordTextQ,228,155);
        setDiagramView(keywordTextR,255,120);
        setDiagramView(keywordTextS,150,205);
        setDiagramView(keywordTextT,360,205);
        setDiagramView(keywordTextU,310,205);
        setDiagramView(keywordTextV,330,205);
        setDiagramView(keywordTextW,220,205);
        setDiagramView(keywordTextX,200,205);
        characterBg = findViewById(R.id.character_bg);
        nameText = findViewById(R.id.name_tv);
        // The name label uses the same grid mapping as the keyword labels. setDiagramView replaces
        // its layout params with new WRAP_CONTENT FrameLayout params that carry only margins.
        setDiagramView(nameText,55,8);
        birthdayText = findViewById(R.id.birthday_tv);
        codeText = findViewById(R.id.code_tv);
        littleBg1 = findViewById(R.id.little_bg1);
        littleBg1.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_little1, 100f));
        radarChart = findViewById(R.id.radar_chart);
        talentBg = findViewById(R.id.tianfu_bg);
        talentBg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_radarimg, 100f));
        theoryLayout = findViewById(R.id.relativeLayout_lilun);
        theoryToggle = findViewById(R.id.open_lilun);
        theoryContainer = findViewById(R.id.linearLayout_lilun);
        dataLayout = findViewById(R.id.relativeLayout_shuju);
        dataToggle = findViewById(R.id.open_shuju);
        dataContainer = findViewById(R.id.linearLayout_shuju);
        littleBg2 = findViewById(R.id.little_bg2);
        littleBg2.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_little2, 100f));
        title2Bg = findViewById(R.id.title2_bg);
        title2Bg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_title2, 80f));
        studyStyleIndexContainer = findViewById(R.id.linearLayout_study);
        littleBg3 = findViewById(R.id.little_bg3);
        littleBg3.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_little3, 100f));
        personalityContainer = findViewById(R.id.linearLayout_rj);
        studyStyleContainer = findViewById(R.id.linearLayout_rj2);
        littleBg4 = findViewById(R.id.little_bg4);
        littleBg4.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_little4, 100f));
        moodViolenceText = findViewById(R.id.baoli_tv);
        moodViolenceContainer = findViewById(R.id.linearLayout_emoj1);
        moodDegreeText = findViewById(R.id.baozao_tv);
        moodDegreeImage = findViewById(R.id.baozao_bg);
        moodIneffableText = findViewById(R.id.fanzao_tv);
        moodIneffableContainer = findViewById(R.id.linearLayout_emoj3);
        littleBg5 = findViewById(R.id.little_bg5);
        littleBg5.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_little5, 100f));
        heartBg = findViewById(R.id.heart_bg);
        title3Bg = findViewById(R.id.title3_bg);
        title3Bg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_title3, 80f));
        directionBg = findViewById(R.id.direc_bg);
        // Scaled to a fixed 100dp width rather than relative to the screen, unlike the surrounding
        // backgrounds.
        directionBg.setImageBitmap(loadBitmapByDip(R.drawable.count_report_child_direc, 100f));
        directionBgOverlay = findViewById(R.id.direcbg_bg);
        firstDirectionText = findViewById(R.id.first_tv);
        secondDirectionText = findViewById(R.id.second_tv);
        successBg = findViewById(R.id.success_bg);
        famousBg = findViewById(R.id.famous_bg);
        successText = findViewById(R.id.success_tv);
        littleBg6 = findViewById(R.id.little_bg6);
        littleBg6.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_little6, 100f));
        age1Bg = findViewById(R.id.age1_bg);
        // The age-band headers are scaled to the display width minus 60dp.
        age1Bg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_age0_3, 60));
        img1Bg = findViewById(R.id.img1_bg);
        img1Bg.setImageBitmap(loadBitmapByDip(R.drawable.count_report_child_img0_3, 100f));
        age2Bg = findViewById(R.id.age2_bg);
        age2Bg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_age4_6, 60));
        img2Bg = findViewById(R.id.img2_bg);
        age3Bg = findViewById(R.id.age3_bg);
        age3Bg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_age7_12, 60));
        img3Bg = findViewById(R.id.img3_bg);
        age4Bg = findViewById(R.id.age4_bg);
        age4Bg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_age13_18, 60));
        img4Bg = findViewById(R.id.img4_bg);
        ageText1 = findViewById(R.id.age_tv);
        ageText2 = findViewById(R.id.age_tv2);
        ageText3 = findViewById(R.id.age_tv3);
        ageText4 = findViewById(R.id.age_tv4);
        ageText5 = findViewById(R.id.age_tv5);
        ageText6 = findViewById(R.id.age_tv6);
        ageText7 = findViewById(R.id.age_tv7);
        // Start and end are character offsets into the string resource. If a translation is
        // shorter than the end offset, setSpan throws IndexOutOfBoundsException, so these numbers
        // must be rechecked whenever the strings change. Type 1 gives a plain blue highlight.
        highlightRange(ageText1,7,16,getResources().getString(R.string.child_report_title29),1);
        highlightRange(ageText2,29,40,getResources().getString(R.string.child_report_title35),1);
        highlightRange(ageText3,5,14,getResources().getString(R.string.child_report_title36),1);
        highlightRange(ageText4,7,23,getResources().getString(R.string.child_report_title37),1);
        highlightRange(ageText5,9,21,getResources().getString(R.string.child_report_title38),1);
        highlightRange(ageText6,21,25,getResources().getString(R.string.child_report_title39),1);
        highlightRange(ageText7,10,16,getResources().getString(R.string.child_report_title41),1);
        littleBg7 = findViewById(R.id.little_bg7);
        littleBg7.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_little7, 100f));
        cpText = findViewById(R.id.cp_tv);
        // Two blue ranges in the same text. Under a Japanese saved locale the call leaves cpText
        // with its layout text, so the offsets only have to fit the other translations.
        highlightTwoRanges(cpText,84,90,129,138,getResources().getString(R.string.child_report_title45));
        bottomBg = findViewById(R.id.bottom_bg);
        bottomBg.setImageBitmap(loadBitmapFitScreen(R.drawable.count_report_child_bottom, 40f));
        decodeLayout = findViewById(R.id.relativeLayout_jiema);
        sharePopIcon = findViewById(R.id.share_pop_iv);
        downPopIcon = findViewById(R.id.down_pop_iv);
        decodePopIcon = findViewById(R.id.jiema_pop_iv);
        closePopIcon = findViewById(R.id.close_pop_iv);
        savePopIcon = findViewById(R.id.save_pop_iv);
        // Order here is the stacking order: downPopIcon sits closest to the toggle and
        // sharePopIcon furthest. The save icon is added only when canSave is true; otherwise the
        // share icon takes the third slot instead of the fourth.
        popIcons.add(downPopIcon);
        popIcons.add(decodePopIcon);
        if (canSave) {
            popIcons.add(savePopIcon);
        }
        popIcons.add(sharePopIcon);
    }

    public final void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exits at once when saving is off, the load failed or AppConfig.flagI is
                // set. Otherwise it always offers the address book prompt through dialog2(1),
                // whatever the membership. The hardware back key in onKeyDown instead chooses
                // between dialog2 and dialog by membership.
                if(canSave){
                    if(loadFailed){
                        finish();
                    }else{
                        if(AppConfig.flagI){
                            finish();
                        }else{
                            dialog2(1);
                        }
                    }
                }else {
                    finish();
                }

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is only requested on API 32 and below; from API 33 sharing
                // goes ahead without a check. When the permission is missing, sharing resumes from
                // onRequestPermissionsResult once it is granted.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(V9CountReportChildVipActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(V9CountReportChildVipActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, getPermissionRequestCode(V9CountReportChildVipActivity.this));
                }
                else
                {
                    shareReport();
                }
            }
        });
        // Tapping the report frame snapshots it to a file and opens the image viewer through
        // getBitmap.
        reportFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getBitmap();
            }
        });
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reportVisible) {
                    reportFrame
                            .setVisibility(View.GONE); // Hide the report layout
                    reportVisible = false;
                } else {
                    reportVisible = true;
                    reportFrame
                            .setVisibility(View.VISIBLE); // Show the report layout
                }
            }
        });

        // The toggle label switches between the expand and collapse strings in step with the
        // container's visibility.
        theoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(theoryExpanded){
                    theoryExpanded = false;
                    theoryToggle.setText("展开");
                    theoryContainer.setVisibility(View.GONE);
                }else {
                    theoryExpanded = true;
                    theoryToggle.setText("收起");
                    theoryContainer.setVisibility(View.VISIBLE);
                }

            }
        });
        dataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataExpanded){
                    dataExpanded = false;
                    dataToggle.setText("展开");
                    dataContainer.setVisibility(View.GONE);
                }else {
                    dataExpanded = true;
                    dataToggle.setText("收起");
                    dataContainer.setVisibility(View.VISIBLE);
                }

            }
        });
        // Opening swaps the toggle to the close drawable and fans each icon upward. Closing runs
        // the same animations in reverse and restores the navigation background. Each run starts
        // from fixed values, so a tap during an animation restarts the icons from the opposite
        // end.
        closePopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!popupVisible) {
                    // Show popup icons
                    closePopIcon.setImageDrawable(
                            getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopIcon.setBackgroundResource(0);
                    // Each icon's offset is one icon height per slot plus 10px per preceding icon.
                    // With a height of 120px, index 0 moves to -120, index 1 to -250 and index 2
                    // to -380. The height is read from sharePopIcon, so all icons are treated as
                    // the same size.
                    int marginPx = sharePopIcon.getHeight();
                    for (int i = 0; i < popIcons.size(); i++) {
                        popIcons.get(i).setVisibility(View.VISIBLE);
                        ObjectAnimator translateAnim = ObjectAnimator
                                .ofFloat(popIcons.get(i), "translationY",
                                        0f,
                                        -(marginPx * (i + 1) + (i * 10)));
                        ObjectAnimator alphaAnim = ObjectAnimator
                                .ofFloat(popIcons.get(i), "alpha", 0f, 1f);
                        // Later icons get shorter runs (300, 260, 220, 180 ms), so the farthest
                        // icon covers the most distance in the least time.
                        playAnimatorPair(translateAnim, alphaAnim, 300 - i * 40);
                    }

                } else {
                    // Hide popup icons
                    int marginPx = sharePopIcon.getHeight();

                    // Closing leaves every icon VISIBLE; only alpha returns to 0 and translation
                    // to 0.
                    closePopIcon.setImageDrawable(null);
                    closePopIcon.setBackgroundResource(R.drawable.navigation_icon);
                    for (int i = 0; i < popIcons.size(); i++) {
                        ObjectAnimator translateAnim = ObjectAnimator
                                .ofFloat(popIcons.get(i), "translationY",
                                        -(marginPx * (i + 1) + (i * 10)),
                                        0f);
                        ObjectAnimator alphaAnim = ObjectAnimator
                                .ofFloat(popIcons.get(i), "alpha", 1f, 0f);
                        playAnimatorPair(translateAnim, alphaAnim, 300 - i * 40);
                    }
                }
                popupVisible = !popupVisible;
            }
        });
        downPopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Month and day are zero-padded here, so 2015, 3, 7 becomes 2015-03-07, whereas
                // shareReport sends them unpadded.
                String birthday = birthYear + "-" + (birthMonth < 10 ? "0" + birthMonth
                        : birthMonth) + "-" + (birthDay < 10 ? "0" + birthDay : birthDay);

                // The name stays empty when blank and is URL-encoded otherwise, so it can sit in
                // the query string; the raw name goes into the extras.
                String encodeName = "";
                try {
                    if (StringUtils.isNotBlank(userName)) {
                        encodeName = URLEncoder.encode(userName, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url = null;
                if ("true".equals(CrashApplication.getInstance().getProperty("TwIP"))) {
                    url = UrlBuilder.appendAppParams(
                            "https://api.app.example/n/app/api/um/PrintPDFReport?id=" + CrashApplication
                                    .getInstance().getUid() + "&name=" + encodeName + "&birthday=" + birthday + "&from=child");
                } else {
                    url = UrlBuilder.appendAppParams(
                            "https://api.app.example/n/app/api/um/PrintPDFReport?id=" + CrashApplication
                                    .getInstance().getUid() + "&name=" + encodeName + "&birthday=" + birthday + "&from=child");
                }
                // The PDF viewer receives the built address together with the name, the padded
                // birthday and the report type child.
                Intent intent = new Intent(getApplicationContext(),
                        V9CpPDFWebviewActivity.class);
                intent.putExtra("name", userName);
                intent.putExtra("birthday", birthday);
                intent.putExtra("reportType", "child");
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        decodePopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records an analytics event with version, platform and source before opening the
                // guide list with type one.
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);
                Intent intent = new Intent(getApplicationContext(),
                        V9ZxGuideListActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
            }
        });
        savePopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the menu the prompt gets from = 2, so choosing later only closes the dialog
                // and keeps the report open.
                dialog2(2);
            }
        });
        sharePopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareReport();
            }
        });
    }

    /**
     * Requests the report with uid, year, month and day as path segments and the encoded name as a
     * query parameter. userName is not null here because onCreate replaces a blank name with an
     * empty string. Both callbacks hide the loading bar, and each failure path sets loadFailed.
     */
    public void fetchJson() {
        String url;
        try {
            url = UrlBuilder.appendAppParams(
                    "https://api.app.example/apiv3/app/a2i/cp/report/report_child/" + CrashApplication
                            .getInstance().getUid() + "/" + birthYear + "/" + birthMonth + "/"
                            + birthDay + "?name=" + URLEncoder.encode(userName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        Log.i("url", url);
        new AuthRequest(context, Request.Method.GET, url, "child_report",
                false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadFailed = true;
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                loadingBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper
                            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // Only code 0 reveals the scroll view, share button and decode menu; for any
                    // other code they stay as the layout left them. FAIL_ON_UNKNOWN_PROPERTIES is
                    // off, so extra server fields do not stop the mapping into ReportChild.
                    if (jsonObject.getInt("code") == 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                        decodeLayout.setVisibility(View.VISIBLE);
                        JSONObject data = jsonObject.getJSONObject("data");
                        reportData = objectMapper
                                .readValue(data.toString(), ReportChild.class);
                        // populateViews runs inside the try, so an exception it throws is caught
                        // below and also marks the load as failed, even though the views are
                        // already visible by then.
                        populateViews();
                    } else {
                        // A non-zero code shows the server's message text as a toast.
                        loadFailed = true;
                        Toast.makeText(getContext(V9CountReportChildVipActivity.this),
                                jsonObject.getString("message"),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed = true;
                }

            }
        };
    }

    /**
     * 从网络加载图片并调整尺寸
     */
    public void loadImageFromNetwork(String url, final ImageView imageView, final float size,
            final int op) {
        // Zero for both limits makes Volley's ImageRequest decode the image at full size; scaling
        // to the target width happens afterwards in onResponse.
        int maxWidth = 0;
        int maxHeight = 0;
        Request<Bitmap> imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap2) {
                        try {
                            Bitmap bitmap = bitmap2;
                            WindowManager wm = (WindowManager) V9CountReportChildVipActivity.this
                                    .getApplicationContext()
                                    .getSystemService(Context.WINDOW_SERVICE);
                            // op 1 fits the image to the display width minus size dp; any other op
                            // fits it to exactly size dp. On a 1080px screen at density 3 with
                            // size 60, the target is 1080 - 180 = 900px, so a 600px-wide image is
                            // scaled by 1.5 on both axes.
                            int targetWidth = op == 1 ? wm.getDefaultDisplay().getWidth()
                                    - dip2px(context, size) : dip2px(context, size);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            float scale = (float) targetWidth / width;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            Bitmap newbmp = Bitmap
                                    .createBitmap(bitmap, 0, 0, width, height, matrix, true);
                            imageView.setImageBitmap(newbmp);
                        } catch (Exception e) {
                            Bitmap bitmap = BitmapFactory
                                    .decodeResource(getResources(), R.drawable.ic_launcher);
                            imageView.setImageBitmap(bitmap);
                        }

                    }

                }, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Bitmap bitmap = BitmapFactory
                        .decodeResource(getResources(), R.drawable.ic_launcher);
                imageView.setImageBitmap(bitmap);
            }
        });

        // A 60-second timeout, one retry and a backoff multiplier of 1.0, so the retry waits just
        // as long.
        imageRequest
                .setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // Queued on the application-wide request queue, so the response arrives on Volley's
        // delivery thread, the main thread by default.
        CrashApplication.getHttpQueue().add(imageRequest);
    }

    /**
     * 填充数据和加载图片
     */
    public final void populateViews() {
        // Assumes reportData and its hf section are non-null. The code must be 1 to 9 because it
        // indexes the four image address arrays, whose index 0 is empty.
        nameText.setText(reportData.getPinyinStr() + "\n" + userName);
        birthdayText.setText("生日：" + reportData.getBirthday());
        codeText.setText(reportData.getCode() + "号："
                + reportData.getHf().getCodeSimpleName());
        loadImageFromNetwork(
                personalityImageUrls[reportData.getCode()], childBg, 60, 1);
        keywordTextA.setText(reportData.getHf().getA());
        keywordTextB.setText(reportData.getHf().getB());
        keywordTextC.setText(reportData.getHf().getC());
        keywordTextD.setText(reportData.getHf().getD());
        keywordTextE.setText(reportData.getHf().getE());
        keywordTextF.setText(reportData.getHf().getF());
        keywordTextG.setText(reportData.getHf().getG());
        keywordTextH.setText(reportData.getHf().getH());
        keywordTextI.setText(reportData.getHf().getI());
        keywordTextJ.setText(reportData.getHf().getJ());
        keywordTextK.setText(reportData.getHf().getK());
        keywordTextL.setText(reportData.getHf().getL());
        keywordTextM.setText(reportData.getHf().getM());
        keywordTextN.setText(reportData.getHf().getN());
        keywordTextO.setText(reportData.getHf().getO());
        keywordTextP.setText(reportData.getHf().getP());
        keywordTextQ.setText(reportData.getHf().getQ());
        keywordTextR.setText(reportData.getHf().getR());
        keywordTextS.setText(reportData.getHf().getS());
        keywordTextT.setText(reportData.getHf().getT());
        keywordTextU.setText(reportData.getHf().getU());
        keywordTextV.setText(reportData.getHf().getV());
        keywordTextW.setText(reportData.getHf().getW());
        keywordTextX.setText(reportData.getHf().getX());
        loadImageFromNetwork(
                tipImageUrls[reportData.getCode()], characterBg, 40, 1);
        setupRadarChart();
        // Nine labels and nine scores are paired by position, so the two lists must keep the same
        // order. removeAllViews runs first, so a repeated call does not append duplicate rows.
        if (reportData.getHf().getStudyStyleIndex() != null) {
            studyStyleIndexContainer.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            List<String> texts = new ArrayList<>();
            texts.add(getResources().getString(R.string.child_report_title50));
            texts.add(getResources().getString(R.string.child_report_title51));
            texts.add(getResources().getString(R.string.child_report_title52));
            texts.add(getResources().getString(R.string.child_report_title53));
            texts.add(getResources().getString(R.string.child_report_title54));
            texts.add(getResources().getString(R.string.child_report_title55));
            texts.add(getResources().getString(R.string.child_report_title56));
            texts.add(getResources().getString(R.string.child_report_title57));
            texts.add(getResources().getString(R.string.child_report_title58));
            List<Integer> scroces = new ArrayList<>();
            scroces.add(reportData.getHf().getStudyStyleIndex().getJingzheng());
            scroces.add(reportData.getHf().getStudyStyleIndex().getHudong());
            scroces.add(reportData.getHf().getStudyStyleIndex().getDongshou());
            scroces.add(reportData.getHf().getStudyStyleIndex().getYuedu());
            scroces.add(reportData.getHf().getStudyStyleIndex().getQinggan());
            scroces.add(reportData.getHf().getStudyStyleIndex().getZhihui());
            scroces.add(reportData.getHf().getStudyStyleIndex().getTanjiu());
            scroces.add(reportData.getHf().getStudyStyleIndex().getLizheng());
            scroces.add(reportData.getHf().getStudyStyleIndex().getXingqu());
            for (int i = 0; i < scroces.size(); i++) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.count_child_chart,
                                studyStyleIndexContainer, false);
                ItemHolder itemHolder1 = new ItemHolder();

                itemHolder1.title = view.findViewById(R.id.title);
                itemHolder1.zhaijiaView = view
                        .findViewById(R.id.view_zhaijia);
                itemHolder1.score = view.findViewById(R.id.score);

                view.setTag(itemHolder1);
                itemHolder1.title.setText(texts.get(i));

                // The background bar is fixed at 10 units (200dp); a score of 10 makes the score
                // bar exactly as tall.
                setDiagramView(itemHolder1.zhaijiaView,10);
                setDiagramView(itemHolder1.score,scroces.get(i));
                studyStyleIndexContainer.addView(view, layoutParams);
            }
        }
        if (reportData.getHf().getPersonalityDimension() != null) {
            personalityContainer.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // Each personality row shows two titles at 13sp, gets its bar colours in code and
            // sizes the score bar horizontally through setDiagramView2, 20dp per point.
            for (int i = 0; i < reportData.getHf().getPersonalityDimension().size(); i++) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.count_hz_chart, personalityContainer, false);

                ItemHolder itemHolder1 = new ItemHolder();
                itemHolder1.title1 = view.findViewById(R.id.title1);
                itemHolder1.title2 = view.findViewById(R.id.title2);
                itemHolder1.score = view.findViewById(R.id.score);
                itemHolder1.hzView = view.findViewById(R.id.view_hz);
                itemHolder1.contentLayout = view.findViewById(R.id.linearLayout);
                view.setTag(itemHolder1);
                itemHolder1.title1
                        .setText(reportData.getHf().getPersonalityDimension().get(i)
                                .getTitle());
                itemHolder1.title1.setTextSize(13);
                itemHolder1.title2.setTextSize(13);
                itemHolder1.title2
                        .setText(reportData.getHf().getPersonalityDimension().get(i)
                                .getTitle2());
                itemHolder1.score.setBackgroundColor(Color.parseColor("#FE9955"));
                itemHolder1.hzView.setBackgroundColor(Color.parseColor("#80B050"));
                Log.i("title=", itemHolder1.title1.getText().toString());
                setDiagramView2(itemHolder1.score,reportData.getHf().getPersonalityDimension().get(i).getScore());
                personalityContainer.addView(view, layoutParams);
            }
        }
        if (reportData.getHf().getStudyStyleList() != null) {
            studyStyleContainer.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // The top margin is in pixels, not dp, so the gap between style rows looks smaller on
            // denser screens.
            layoutParams.setMargins(0, 20, 0, 0);
            for (int i = 0; i < reportData.getHf().getStudyStyleList().size(); i++) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.count_report_qinzi_parent,
                                studyStyleContainer, false);
                ItemHolder itemHolder = new ItemHolder();
                itemHolder.title = view.findViewById(R.id.title);
                itemHolder.imageView = view.findViewById(R.id.image);
                view.setTag(itemHolder);
                itemHolder.imageView.setVisibility(View.GONE);
                String nameStr = userName;
                // A blank name falls back to a string resource, so the sentence always has a
                // subject.
                if (!StringUtils.isNotBlank(nameStr)) {
                    nameStr = getResources().getString(R.string.qinzi_report_title5);
                }
                SpannableString spannableString = new SpannableString(
                        "【" + nameStr + "" + getResources().getString(R.string.child_report_title59) + "" +
                                reportData.getHf().getStudyStyleList().get(i)
                                        .getName() + "，" + reportData.getHf().getStudyStyleList()
                                .get(i).getIntro());
                // The span covers the style name, which follows "【", the name and the
                // child_report_title59 text, so it moves with the name's length.
                int styleStart = ("【" + nameStr + getResources().getString(R.string.child_report_title59)).length();
                // With a 2-character name and a 3-character title59, styleStart is 1 + 2 + 3 = 6,
                // and a 4-character style name ends the span at 10. String.valueOf gives a length
                // of 4 for a null name, matching the "null" that concatenation puts into the text.
                int styleEnd = styleStart + String.valueOf(reportData.getHf().getStudyStyleList().get(i).getName()).length();
                spannableString
                        .setSpan(new ForegroundColorSpan(Color.parseColor("#F79033")), styleStart, styleEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemHolder.title.setText(spannableString);
                studyStyleContainer.addView(view, layoutParams);
            }
        }

        if (reportData.getHf().getMoodStyleIndex() != null) {
            moodViolenceText.setText(getResources().getString(R.string.qinzi_report_title18) + reportData.getHf().getMoodStyleIndex()
                    .getMoodViolence() + "%");
            moodViolenceContainer.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // div turns the percentage into tenths of the ten icons. For 73 it gives 7.3, and the
            // loop fills icons 0 through 7 (eight in all) because 7 < 7.3. For 70 it gives 7.0 and
            // fills seven, so any fractional part rounds the filled count up.
            double score = div(reportData.getHf().getMoodStyleIndex().getMoodViolence(),10,2);
            Log.i("TAG",score+"");
            for (int i = 0; i < 10; i++) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.count_child_image,
                                moodViolenceContainer, false);
                ItemHolder itemHolder1 = new ItemHolder();
                itemHolder1.imageView = view.findViewById(R.id.image);
                if(i < score) {
                    itemHolder1.imageView.setBackgroundResource(R.drawable.count_report_child_mood1);
                }else {
                    itemHolder1.imageView.setBackgroundResource(R.drawable.count_report_child_mood2);
                }
                view.setTag(itemHolder1);
                moodViolenceContainer.addView(view, layoutParams);
            }
        }
        // The same null check guards the degree and ineffable rows. getMoodDegree must be 1 to 8,
        // since it indexes emotionDrawables.
        if (reportData.getHf().getMoodStyleIndex() != null) {
            moodDegreeText.setText("注：" + reportData.getHf().getMoodStyleIndex()
                    .getMoodDegreeIntro());
            moodDegreeImage.setImageBitmap(loadBitmapFitScreen(
                    emotionDrawables[reportData.getHf().getMoodStyleIndex()
                            .getMoodDegree()], 60f));
            moodIneffableText.setText(getResources().getString(R.string.qinzi_report_title21) + reportData.getHf().getMoodStyleIndex()
                    .getMoodIneffable() + "%");
            moodIneffableContainer.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // Same rounding as the violence row, with its own pair of drawables.
            double score = div(reportData.getHf().getMoodStyleIndex().getMoodIneffable(),10,2);
            for (int i = 0; i < 10; i++) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.count_child_image,
                                moodIneffableContainer, false);
                ItemHolder itemHolder1 = new ItemHolder();
                itemHolder1.imageView = view.findViewById(R.id.image);
                if(i < score) {
                    itemHolder1.imageView.setBackgroundResource(R.drawable.count_report_child_mood3);
                }else {
                    itemHolder1.imageView.setBackgroundResource(R.drawable.count_report_child_mood4);
                }
                view.setTag(itemHolder1);
                moodIneffableContainer.addView(view, layoutParams);
            }
        }


        loadImageFromNetwork(
                heartImageUrls[reportData.getCode()], heartBg, 40, 1);
        firstDirectionText
                .setText(reportData.getHf().getTrainingDirectionCaree());
        secondDirectionText.setText(
                reportData.getHf().getTrainingDirectionCareeSecond());

        successText
                .setText(reportData.getHf().getFamousPerson());
        // op 2 scales this image to a fixed 100dp width instead of relative to the screen.
        loadImageFromNetwork(
                numberImageUrls[reportData.getCode()], successBg, 100f, 2);

    }

    /**
     * Divides through BigDecimal, rounding half up to scale decimal places; the values are built
     * from strings, so the integers convert exactly. div(75, 10, 2) gives 7.50 and div(1, 3, 2)
     * gives 0.33. A negative scale throws IllegalArgumentException, and a v2 of 0 makes divide
     * throw ArithmeticException.
     */
    public double div(int v1, int v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 设置雷达图
     */
    public final void setupRadarChart() {
        // The legend and description are turned off and touch is disabled, so the chart is a
        // static picture.
        com.github.mikephil.charting.components.Legend l = radarChart.getLegend();
        l.setPosition(com.github.mikephil.charting.components.Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(0f);
        l.setEnabled(false);

        radarChart.getDescription().setEnabled(false);
        radarChart.setTouchEnabled(false);
        // Set labels for X-axis
        ArrayList<String> labels = new ArrayList<>();
        // These nine labels must stay in the same order as the entries built in setChartData2,
        // because AxisLabelFormatter looks them up by entry index.
        labels.add(getResources().getString(R.string.qinzi_report_title28));
        labels.add(getResources().getString(R.string.qinzi_report_title29));
        labels.add(getResources().getString(R.string.qinzi_report_title30));
        labels.add(getResources().getString(R.string.qinzi_report_title31));
        labels.add(getResources().getString(R.string.qinzi_report_title32));
        labels.add(getResources().getString(R.string.qinzi_report_title33));
        labels.add(getResources().getString(R.string.qinzi_report_title34));
        labels.add(getResources().getString(R.string.qinzi_report_title35));
        labels.add(getResources().getString(R.string.qinzi_report_title36));
        l.setTextColor(Color.parseColor("#333333"));
        XAxis xAxis = radarChart.getXAxis();
        xAxis.setValueFormatter(
                new AxisLabelFormatter(labels));
        xAxis.setGridColor(Color.parseColor("#FB7828"));
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(0f);
        radarChart.setWebLineWidth(0);
        xAxis.setTextSize(12);

        xAxis.setTextColor(Color.parseColor("#333333"));
        YAxis yAxis = radarChart
                .getYAxis();
        yAxis.setGridColor(Color.parseColor("#FB7828"));
        // Fixed scale from 0 to 5 with six forced label positions (0, 1, 2, 3, 4, 5). The labels
        // themselves are hidden, and the scale does not adapt to the data.
        yAxis.setLabelCount(6, true);
        yAxis.setAxisMaximum(5f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setTextSize(15);
        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);
        // Data is attached last, after the axis settings, and the chart is redrawn there.
        setChartData2();

    }

    /**
     * Builds one filled data set of nine talent scores. The string passed with each RadarEntry is
     * stored as the entry's data object and is not drawn; the visible axis text comes from the
     * formatter installed in setupRadarChart.
     */
    public void setChartData2() {
        // Prepare data sets
        ArrayList<com.github.mikephil.charting.data.RadarEntry> entries = new ArrayList<>();
        entries.add(new com.github.mikephil.charting.data.RadarEntry(
                reportData.getHf().getTalent().getYuyan(),
                getResources().getString(R.string.qinzi_report_title28)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(
                reportData.getHf().getTalent().getYinyue(),
                getResources().getString(R.string.qinzi_report_title29)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(
                reportData.getHf().getTalent().getShuxue(),
                getResources().getString(R.string.qinzi_report_title30)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(
                reportData.getHf().getTalent().getChuangyi(),
                getResources().getString(R.string.qinzi_report_title31)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(
                reportData.getHf().getTalent().getMeixue(),
                getResources().getString(R.string.qinzi_report_title32)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(
                reportData.getHf().getTalent().getYundong(),
                getResources().getString(R.string.qinzi_report_title33)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(
                reportData.getHf().getTalent().getZiwo(),
                getResources().getString(R.string.qinzi_report_title34)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(
                reportData.getHf().getTalent().getJiaoyou(),
                getResources().getString(R.string.qinzi_report_title35)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(
                reportData.getHf().getTalent().getRenzhi(),
                getResources().getString(R.string.qinzi_report_title36)));

        RadarDataSet dataSet1 = new RadarDataSet(
                entries, "Set 1");
        dataSet1.setColor(Color.parseColor("#FB7828"));
        dataSet1.setDrawFilled(true);
        dataSet1.setLineWidth(1);
        dataSet1.setFillColor(Color.parseColor("#FB7828"));
        dataSet1.setDrawFilled(true);
        ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet1);

        RadarData data = new RadarData(
                dataSets);
        data.setValueTextSize(8f);
        // Value labels on the points are not drawn.
        data.setDrawValues(false);
        radarChart.setData(data);
        radarChart.setTouchEnabled(false);
        radarChart.invalidate();
    }

    /**
     * 展示权限提示弹窗
     */
    public void showPermissionDialog() {
        // A non-cancelable prompt whose one button opens this app's system settings page, where
        // storage access can be granted by hand. Sharing is not retried from here; the share
        // button has to be tapped again.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
        // Shares only when the first result is granted. An empty result array, which the platform
        // can deliver when the request is interrupted, counts as a denial and opens the settings
        // prompt.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
            } else
            {
                showPermissionDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 加载背景图，宽度与屏幕相同
     *
     * @param resId 图片资源
     */
    public final Bitmap loadBitmapFitWidth(int resId) {
        // Scales by display width over image width on both axes, keeping the aspect ratio; a
        // 720x1000 image on a 1080px display scales by 1.5 to 1080x1500. The copy to ARGB_4444
        // uses half the memory per pixel of ARGB_8888, at the cost of colour depth.
        int displayWidth = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(); // 当前设备的width
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = (float) displayWidth / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * 加载背景图，宽度为屏幕宽度减去给定的dp值
     *
     * @param resId 图片资源
     * @param width 宽度
     */
    public final Bitmap loadBitmapFitScreen(int resId, float width) {
        // The target width is the display width minus width dp, so width 100 at density 3 on a
        // 1080px screen gives 780px. context must already be set, since dip2px reads its display
        // metrics.
        int displayWidth = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - dip2px(context, width); // 当前设备的width
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // 获得图片的宽高
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // 计算缩放比例
        float scale = (float) displayWidth / bitmapWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Create a scaled bitmap
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        Bitmap newBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);

        return newBitmap;
    }


    /**
     * 加载背景图，宽度为给定的dp值
     *
     * @param resId 图片资源
     * @param width 宽度
     */
    public final Bitmap loadBitmapByDip(int resId, float width) {
       // The target width is width dp regardless of screen size; the result is copied to ARGB_4444
       // like the other loaders.
       int displayWidth = dip2px(context, width);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // 获得图片的宽高
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // 计算缩放比例
        float scale = (float) displayWidth / bitmapWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Create a scaled bitmap
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        Bitmap newBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);

        return newBitmap;
    }

    /**
     * Turns on the drawing cache, wraps the cached image in a bitmap and turns the cache back off
     * before saving, so the snapshot reflects the frame as currently drawn.
     */
    public void getBitmap() {
        //允许当前的View返回缓冲的Cache  
        reportFrame.setDrawingCacheEnabled(true);

        //通过返回View的Cache给Bitmap赋值  
        Bitmap bitmap = Bitmap.createBitmap(reportFrame.getDrawingCache());

        //设置是否使View的缓冲  
        reportFrame.setDrawingCacheEnabled(false);

        //保存并显示图片  
        saveBitmapToFile(bitmap);
    }

    /**
     * 将Bitmap以文件形式保存并打开大图查看
     *
     * @param bitmap 要保存的图片
     */
    public final void saveBitmapToFile(Bitmap bitmap) {
        // The timestamp gives each snapshot a distinct name down to the second; two taps within
        // the same second write to the same file.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String timestamp = formatter.format(curDate);

        File file = new File(ImageUtil.getExternalPicturesDir(context) + "bigreport" + timestamp + ".jpg");//将要保存图片的路径
        try {
            output = new FileOutputStream(file);
            // Encoded as PNG; the quality argument of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();

            ImagePickerParams pickerParams = new ImagePickerParams();
            pickerParams.setPosition(0);
            pickerParams.setFlag(true);
            Log.i("path=", file.getPath());
            List<String> list = new ArrayList<>();
            list.add("file://" + file.getPath());
            pickerParams.setPaths(list);
            ImageUtil.startImagePager(context, pickerParams);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                output.flush();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a fresh info dialog on each tap, highlighting fixed offsets in three strings in bold
     * orange (type 2). It is shown only while the app is in the foreground and the activity is not
     * finishing; setting the content view after show makes the inflated layout replace the
     * dialog's default content.
     */
    public void show() {
        infoDialogView = LayoutInflater.from(context)
                .inflate(R.layout.count_report_dialog, null, false);
        TextView intro1Text = infoDialogView.findViewById(R.id.intro1);
        TextView intro2Text = infoDialogView.findViewById(R.id.intro2);
        TextView intro3Text = infoDialogView.findViewById(R.id.intro3);
        highlightRange(intro1Text,2,13,getResources().getString(R.string.child_report_title47),2);
        highlightRange(intro2Text,2,14,getResources().getString(R.string.child_report_title48),2);
        highlightRange(intro3Text,2,14,getResources().getString(R.string.child_report_title49),2);
        infoDialog = new AlertDialog.Builder(context,
                R.style.home_dialog)
                .create();
        if (CrashApplication.isForeground(this) && !isFinishing()) {
            infoDialog.show();
            infoDialog.setCancelable(true);
            infoDialog.setCanceledOnTouchOutside(true);
            infoDialog.setContentView(infoDialogView);
        }

    }

    /**
     * 高亮两个范围的文本（日语环境下不处理）
     */
    public final void highlightTwoRanges(TextView textView, int startA, int endA, int startB, int endB, String text) {
        // The check uses the locale saved by LocaleUtils, not the system locale; any language code
        // containing ja skips both spans.
        Locale l = LocaleUtils.getSavedLocale(context);
        Log.i("locale=",l.getLanguage());
                if(! l.getLanguage().contains("ja")) {
                    SpannableString spannableString = new SpannableString(text);
                    // 设置第一个范围的高亮
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7099FF")),
                            startA, endA, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 设置第二个范围的高亮
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7099FF")),
                            startB, endB, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView.setText(spannableString);
                }
    }

    /**
     * 高亮指定范围的文本
     *
     * @param textView 目标TextView
     * @param start    高亮开始索引
     * @param end      高亮结束索引
     * @param text     要设置的文本
     * @param type     为2时使用加粗的橙色，否则使用蓝色
     */
    public final void highlightRange(TextView textView, int start, int end, String text, int type) {

        // Type 2 gives bold orange and any other value plain blue. In both cases the whole text of
        // the view is replaced.
        SpannableString spannableString = new SpannableString(text);
        // 设置高亮
        if (type == 2) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CE7D28")),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);

        } else {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7099FF")),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }

    /**
     * 同时执行移动动画和透明度动画
     */
    public final void playAnimatorPair(ObjectAnimator translationYTransAnimator, ObjectAnimator alphaAnimator, int duration) {
        // Plays both animators together for duration milliseconds. The listener only calls the
        // adapter's defaults, so nothing extra happens at start or end; in particular, no
        // visibility is changed when an icon fades out.
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(translationYTransAnimator).with(alphaAnimator);
        animSet.setDuration(duration);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animSet.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: context must be set before loadBitmapFitScreen, which calls
        // dip2px(context, ...); bgWidth before initViews positions labels; and canSave before
        // initViews builds the popup list. fetchJson runs last, so its callbacks find the views
        // already bound.
        setContentView(R.layout.v9_count_report_childvip);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        deviceId = HologramUrls.getHologramUrl(this);
        context = this;
        bgWidth = loadBitmapFitScreen(R.drawable.count_report_child_bg, 0).getWidth();
        birthYear = getIntent().getIntExtra("year", 0);
        birthMonth = getIntent().getIntExtra("month", 0);
        birthDay = getIntent().getIntExtra("day", 0);
        isLunar = getIntent().getBooleanExtra("is_lunar", false);
        // is_save defaults to true, so a caller that omits it gets the save prompts and the save
        // icon.
        canSave = getIntent().getBooleanExtra("is_save", true);
        userName = getIntent().getStringExtra("name");
        // A blank name becomes empty, which keeps URLEncoder.encode in fetchJson from receiving
        // null.
        if (!StringUtils.isNotBlank(userName)) {
            userName = "";
        }
        initViews();
        setClickListeners();
        fetchJson();
    }

    /**
     * Converts dp to pixels, rounding half up: at density 2.75, 10dp is 27.5 + 0.5 = 28px. For
     * positive values, adding 0.5 before the truncating int cast rounds to the nearest whole
     * pixel.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Offered by the hardware back key to non-members when saving is allowed. Cancel dismisses and
     * finishes; save dismisses and opens editName, which leads to saveReport.
     */
    public void dialog() {

        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView save = dialogView.findViewById(R.id.delete);
        TextView quit = dialogView.findViewById(R.id.cancel);
        TextView tv_title = dialogView.findViewById(R.id.title1);
        TextView tv_title2 = dialogView.findViewById(R.id.title2);
        TextView tv_title3 = dialogView.findViewById(R.id.title3);
        save.setText(getString(R.string.save));
        save.setTextColor(getResources().getColor(R.color.blue));
        quit.setTextColor(getResources().getColor(R.color.colorTextG4));
        tv_title.setText(getString(R.string.cp_save_report));
        tv_title2.setVisibility(View.GONE);
        tv_title3.setVisibility(View.GONE);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentDialog(V9CountReportChildVipActivity.this).dismiss();
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentDialog(V9CountReportChildVipActivity.this).dismiss();

                editName();
            }
        });
        // Stored in currentDialog so the button handlers above can dismiss it. setContentView
        // after show replaces the default content with dialogView.
        currentDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        currentDialog.show();//(创建对话框)
        currentDialog.setContentView(dialogView);

    }

    /**
     * Prompts to save to the address book. from is 1 when leaving (back button or back key) and 2
     * from the popup save icon, and later finishes the activity only for 1. Save now dismisses and
     * opens the address book form, with the report activity left open underneath.
     */
    public void dialog2(final int from) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView save = dialogView.findViewById(R.id.delete);
        TextView quit = dialogView.findViewById(R.id.cancel);
        TextView tv_title = dialogView.findViewById(R.id.title1);
        TextView tv_title2 = dialogView.findViewById(R.id.title2);
        TextView tv_title3 = dialogView.findViewById(R.id.title3);
        save.setText(getResources().getString(R.string.save_now));
        save.setTextColor(getResources().getColor(R.color.blue));
        quit.setText(getResources().getString(R.string.save_later));
        quit.setTextColor(getResources().getColor(R.color.colorTextG4));
        tv_title.setText(getResources().getString(R.string.save_countReport_toAddressbook));
        tv_title2.setVisibility(View.GONE);
        tv_title3.setVisibility(View.GONE);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentDialog(V9CountReportChildVipActivity.this).dismiss();
                if(from == 1) {
                    finish();
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentDialog(V9CountReportChildVipActivity.this).dismiss();
                toAddressBook();
            }
        });
        currentDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        currentDialog.show();//(创建对话框)
        currentDialog.setContentView(dialogView);

    }

    /**
     * Shows a dialog built from one copy of the edit layout, then inflates a second copy, binds
     * the field, watcher and buttons on it, and installs it as the window content at the end.
     * Tapping relativeLayout submits: a name that is empty after trimming shows a toast and keeps
     * the dialog open; otherwise the dialog closes and saveReport runs.
     */
    public void editName() {
        currentDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        currentDialog.setView(
                LayoutInflater.from(context).inflate(R.layout.count_vip_edit_dialog, null, false));
        currentDialog.show();
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_edit_dialog, null);
        editDialogTitle = dialogView.findViewById(R.id.name_tv);
        TextView submit = dialogView.findViewById(R.id.save);
        ImageView close = dialogView.findViewById(R.id.finish);
        nameEdit = dialogView.findViewById(R.id.name_edit);
        nameEdit.addTextChangedListener(watcher);
        editDialogTitle.setText("请输入测评人姓名");
        submit.setText(getString(R.string.save));
        View relativeLayout = dialogView.findViewById(R.id.relativeLayout);
        //设置点击的事件

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getCurrentDialog(V9CountReportChildVipActivity.this).dismiss();

            }

        });

        //设置点击的事件

        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (nameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, "请输入正确的名字", Toast.LENGTH_SHORT).show();
                    return;
                }
                getCurrentDialog(V9CountReportChildVipActivity.this).dismiss();
                saveReport();
            }
        });

        currentDialog.getWindow().setContentView(dialogView);

    }

    /**
     * From here on, the static helpers read or write this activity's fields directly, with no
     * checks or side effects. Inner callbacks use getCurrentDialog, getContext and
     * getPermissionRequestCode to reach the outer instance.
     */
    public static int getBirthDay(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.birthDay;
    }

    public static boolean isLoadFailed(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.loadFailed;
    }

    public static void setLoadFailed(V9CountReportChildVipActivity v9CountReportChildVipActivity, boolean flag)
    {
        // Changes only the flag; later back-key and back-button handling follows the new value.
        v9CountReportChildVipActivity.loadFailed = flag;
    }

    public static boolean isPopupVisible(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.popupVisible;
    }

    public static void setPopupVisible(V9CountReportChildVipActivity v9CountReportChildVipActivity, boolean flag)
    {
        // Changes the flag without animating, so the toggle's next click acts on the new value
        // while the icons stay where they are.
        v9CountReportChildVipActivity.popupVisible = flag;
    }

    public static boolean canSave(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.canSave;
    }

    public static boolean isReportVisible(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.reportVisible;
    }

    public static void setReportVisible(V9CountReportChildVipActivity v9CountReportChildVipActivity, boolean flag)
    {
        // Does not change reportFrame's visibility; the next reportTv tap acts on this value.
        v9CountReportChildVipActivity.reportVisible = flag;
    }

    public static List getPopIcons(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        // Returns the live list, so changes made through it alter the popup menu's order and
        // contents.
        return v9CountReportChildVipActivity.popIcons;
    }

    public static LinearLayout getTheoryContainer(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.theoryContainer;
    }

    public static LinearLayout getDataContainer(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.dataContainer;
    }

    public static int getBirthMonth(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.birthMonth;
    }

    public static String getUserName(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.userName;
    }

    public static EditText getNameEdit(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.nameEdit;
    }

    public static TextView getEditDialogTitle(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.editDialogTitle;
    }

    public static TextView getTheoryToggle(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.theoryToggle;
    }

    public static TextView getDataToggle(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.dataToggle;
    }

    public static ProgressBar getLoadingBar(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.loadingBar;
    }

    public static RelativeLayout getDecodeLayout(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.decodeLayout;
    }

    public static FrameLayout getReportFrame(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.reportFrame;
    }

    public static ScrollView getScrollView(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.scrollView;
    }

    public static ImageView getShareButton(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.shareButton;
    }

    public static ImageView getSharePopIcon(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.sharePopIcon;
    }

    public static ImageView getClosePopIcon(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.closePopIcon;
    }

    public static int getBirthYear(V9CountReportChildVipActivity v9CountReportChildVipActivity) {
        return v9CountReportChildVipActivity.birthYear;
    }


    /**
     * 设置报告数据
     */
    public static void setReportData(V9CountReportChildVipActivity v9CountReportChildVipActivity, ReportChild report)
    {
        // Only stores the report; callPopulateViews must follow for the screen to show it.
        v9CountReportChildVipActivity.reportData = report;
    }

    public static void callSaveReport(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        // Sends the order request at once, without going through the name dialog.
        v9CountReportChildVipActivity.saveReport();
    }

    /**
     * 填充数据和加载图片
     */
    public static void callPopulateViews(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        v9CountReportChildVipActivity.populateViews();
    }

    /**
     * 分享报告
     */
    public static void callShareReport(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        v9CountReportChildVipActivity.shareReport();
    }

    /**
     * 同时执行移动动画和透明度动画
     */
    public static void playPairAnimation(V9CountReportChildVipActivity v9CountReportChildVipActivity, ObjectAnimator translationYTransAnimator, ObjectAnimator alphaAnimator, int duration)
    {
        v9CountReportChildVipActivity.playAnimatorPair(translationYTransAnimator, alphaAnimator, duration);
    }

    public static int getPermissionRequestCode(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        // The code used when the share button asks for storage permission, matched again in
        // onRequestPermissionsResult.
        return v9CountReportChildVipActivity.permissionRequestCode;
    }

    /**
     * 保存报告
     */
    public final void saveReport() {

        // Records an analytics event, then posts the order with the birthday zero-padded (2015, 3,
        // 7 gives 2015-03-07), product 10 and type 1; name, name2 and birthday2 are sent empty.
        // Method 1 is Volley's POST.
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "Intimacy");
        segmentation.put("paid", "true");
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segmentation, 1);
        String url = UrlBuilder.appendAppParams(
                "https://api.app.example/apiv3/app/cp/order/v11/add");
        CrashApplication crashApplication = CrashApplication.getInstance();
        String monthStr = birthMonth + "";
        if (birthMonth < 10) {

            monthStr = "0" + monthStr;
        }

        String dayStr = birthDay + "";
        if (birthDay < 10) {


            dayStr = "0" + dayStr;
        }


        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + crashApplication.getUid());
        params.put("birthday", birthYear + "-" + monthStr + "-" + dayStr);
        params.put("birthday2", "");
        params.put("product_id", "10");
        params.put("name", "");
        params.put("name2", "");
        params.put("type", "1");
        params.put("source", "Android");
        new AuthRequest(context,
                1,
                url, "cp_child_create",
                params,
                "",
                false
        ) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {

                Log.i("result", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the activity finishes after the toast. A false success flag shows
                    // the server message and stays open, and request errors are only logged.
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getContext(V9CountReportChildVipActivity.this), getString(R.string.save_success), Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {
                        Toast.makeText(getContext(V9CountReportChildVipActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 名字输入框的监听器
     * */
    public TextWatcher watcher = new TextWatcher() {
        // State shared by the three callbacks. ignoreChange marks the text reset done after
        // rejecting input, so the nested callbacks it triggers are passed over. restoredText makes
        // the afterTextChanged of the rejected edit return early.
        public int selectionStart;
        public int selectionEnd;
        public int cursorPos;
        public String previousText;
        public boolean ignoreChange;
        public boolean restoredText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Remembers the text before each user edit so a rejected insertion can be undone.
            if(!ignoreChange) {
                cursorPos = nameEdit.getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!ignoreChange) {
                // 如果输入了emoji表情
                if (count >= 2) {
                    // Only edits that insert two or more characters at once are checked, which
                    // covers a surrogate pair or a paste; the whole current string is then
                    // scanned.
                    String str = s.toString();
                    if (containsInvalidChar(str)) {
                        // Set before setText, so the nested beforeTextChanged skips saving and the
                        // nested onTextChanged only clears the flag instead of rescanning.
                        ignoreChange = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning),
                                Toast.LENGTH_SHORT).show();
                        nameEdit.setText(previousText);
                        // Set after setText returns, so it is seen by the afterTextChanged of the
                        // rejected edit, which then returns without the length check.
                        restoredText = true;
                        Editable editable = nameEdit.getText();
                        if (Objects.nonNull(editable)) {
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                }
            } else {
                ignoreChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (restoredText) {
                restoredText = false;
                return;
            }
            // 名字长度超过18时删除刚输入的字符
            selectionStart = nameEdit.getSelectionStart();
            selectionEnd = nameEdit.getSelectionEnd();

            // Over 18 characters, the range from one before the selection start to the selection
            // end is deleted. With the cursor at 19 after a nineteenth character is typed, index
            // 18 is removed, leaving 18.
            if (s.length() > 18) {

                Toast.makeText(context, getString(R.string.tag_edit_size),
                        Toast.LENGTH_SHORT).show();
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                nameEdit.setText(s);
                nameEdit.setSelection(tempSelection);
                return;
            }

            // The title shows only while the field is empty, acting as a prompt.
            if (s.length() == 0) {
                editDialogTitle.setVisibility(View.VISIBLE);
            } else {
                editDialogTitle.setVisibility(View.INVISIBLE);
            }

        }

        // Returns true at the first character isValidChar rejects; an empty string returns false.
        public boolean containsInvalidChar(String str) {
            for(int i = 0, charCount = str.length(); i < charCount; i++) {
                if(!isValidChar(str.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        // Accepts NUL, tab, line feed, carriage return and the ranges 0x20 to 0xD7FF and 0xE000 to
        // 0xFFFD. A char is a single UTF-16 unit, so both halves of a surrogate pair (0xD800 to
        // 0xDFFF) fail. Any character outside the basic plane, most emoji among them, is therefore
        // rejected.
        public final boolean isValidChar(char charAt) {
            return charAt == 0x0 || charAt == 0x9 || charAt == 0xA || charAt == 0xD
                    || (charAt >= 0x20 && charAt <= 0xD7FF)
                    || (charAt >= 0xE000 && charAt <= 0xFFFD)
                    || (charAt >= 0x10000 && charAt <= 0x10FFFF);
        }
    };

    /**
     * 获取当前弹窗
     */
    public static AlertDialog getCurrentDialog(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.currentDialog;
    }

    public static Context getContext(V9CountReportChildVipActivity v9CountReportChildVipActivity)
    {
        return v9CountReportChildVipActivity.context;
    }

    /**
     * Acts only on the first back-key event (repeat count 0), so holding the key does not stack
     * dialogs. Unlike the on-screen back button, it chooses dialog2(1) for paid members and dialog
     * for others. It returns false in every case and does not call super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(canSave){
                if(loadFailed){
                    finish();
                }else{
                    if(AppConfig.flagI){
                        finish();
                    }else if(CrashApplication.isPaidMember()){
                        dialog2(1);
                    }else {
                        dialog();
                    }
                }

            }else {
                finish();
            }
        }
        return false;
    }

    /**
     * Per-row view references, stored as each row's tag in populateViews. Each row fills only the
     * fields its layout has: title and two bars for study rows, two titles and bars for
     * personality rows, imageView for icon and style rows.
     */
    public static class ItemHolder {
        public TextView title1;
        public TextView title2;
        public TextView title;
        public View score;
        public View spareView1;
        public View spareView2;
        public View spareView3;
        public View zhaijiaView;
        public View hzView;
        public ImageView imageView;
        public LinearLayout contentLayout;
    }

    /**
     * Maps a radar axis value to a label by truncating it to an index, so 2.0 gives the third
     * label. Indexes outside 0 to size-1 give an empty string instead of throwing.
     */
    public class AxisLabelFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

        public List<String> labels;

        public AxisLabelFormatter(List<String> labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int index = (int) value;
            if (index >= 0 && index < labels.size()) {
                return labels.get(index);
            } else {
                return "";
            }
        }
    }

    /**
     * Records an analytics event, then opens the address book form prefilled with the report's
     * birth date. The month goes to LunarDate minus one, so March (3) is passed as 2, while the
     * AddressBook fields keep the 1-based month.
     */
    public void toAddressBook() {

        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SAVE", segmentation, 1);
        //把测评结果带到地址簿
        LunarDate lunarDate = new LunarDate(birthYear, birthMonth - 1, birthDay);
        AddressBook addressBook = new AddressBook();

        addressBook.isLunar = isLunar;
        addressBook.year = birthYear;
        addressBook.month = birthMonth;
        addressBook.day = birthDay;
        // birthday is always filled from the LunarDate's time; lunarbirthday is added only when
        // the input was lunar.
        addressBook.birthday = DateUtils.formatDate(lunarDate.getTime());
        if (isLunar) {
            addressBook.lunarbirthday = lunarDate.toLunarString();
        }

        Intent intent = new Intent(context, V9AddressBookAddActivity.class);
        // Extras are gathered on a separate Intent and copied into the launch intent with
        // putExtras.
        Intent extras = new Intent();
        extras.putExtra("from", "suanyixia");
        extras.putExtra("from_count_dialog", "true");
        extras.putExtra("addressBook", addressBook);
        intent.putExtras(extras);
        startActivity(intent);
    }


    /**
     * Positions a view inside the report frame by converting grid coordinates to pixels: left = x
     * * bgWidth / designWidth and top = y * reportHeight / designHeight. Multiplying before
     * dividing keeps the scale from truncating to zero. The new WRAP_CONTENT FrameLayout params
     * have no gravity and replace whatever the layout file set.
     */
    public void setDiagramView(View view,int width,int height) {

        FrameLayout.LayoutParams view2Params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        view2Params.setMargins(width*bgWidth/designWidth, height*reportHeight/designHeight, 0, 0);
        view.setLayoutParams(view2Params);
    }

    /**
     * Records an analytics event and opens the share dialog with the product link, a fixed image,
     * and title and body text. reportData must be loaded, since its code is read first. The
     * birthday here is unpadded (2015-3-7), and the params map travels as a JSON string in
     * param_str.
     */
    public final void shareReport() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SHARE", segmentation, 1);
        Properties property = new Properties();
        property.setProperty("code", reportData.getCode() + "");
        property.setProperty("from", "count");
        property.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
        property.setProperty("buystatus", CrashApplication.userBuyStatus());
        Map<String, String> params = new HashMap<>();
        params.put("product_id", 10 + "");
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("birthday", birthYear + "-" + birthMonth + "-" + birthDay);
        params.put("name", "");
        params.put("source", "Android");
        String productUrl = "https://wx.app.example/cp/product/10?refid=" + CrashApplication
                .getInstance().getUid();
        Log.i("url=", productUrl);
        String title = getResources().getString(R.string.share_childvip_report_title);
        String content = getResources().getString(R.string.share_childvip_report_content);

        Intent intent = new Intent(context, ShareDialogActivity.class);

        intent.putExtra("share_img", "https://oss.app.example/upload/cp/img/icon_10.png");
        intent.putExtra("share_url", productUrl);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", content);
        intent.putExtra("record_id", birthYear + "-" + birthMonth + "-" + birthDay);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());
        intent.putExtra("param_str", new JSONObject(params).toString());
        startActivity(intent);
    }

}
