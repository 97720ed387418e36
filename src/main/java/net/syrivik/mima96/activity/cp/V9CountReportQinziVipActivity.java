/*
 * Shows a parent and child comparison report for the two birthdays passed in the launch intent,
 * partly computed on the device and partly loaded from the server. onCreate reads the extras, then
 * initView scales the background images and places the keyword labels. initEnergyDiagram fills two
 * 24-label diagrams locally from the birthdays, bindListener wires the buttons, and fetchJson
 * loads the report, which showReport spreads over fixed views, inflated bar rows and two radar
 * charts. The label-placement helpers scale design coordinates by the image sizes stored in
 * baseWidth, baseHeight, w and h, so those fields must be set before any label is placed. Floating
 * buttons share the report, open a PDF page, open a guide list or save the report, and a link
 * captures two layouts into one side-by-side image that is written to a file and opened in a
 * viewer.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.HologramUrls;
import app.util.ImageUtil;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import app.imagepreview.ImagePickerParams;

import app.enums.ModuleType;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.ReportQinzi;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Every view reference and all report state live in public fields filled by onCreate, initView,
 * initEnergyDiagram and fetchJson; the other methods read these fields directly, so they assume
 * the layout is inflated and the fields are set before they run.
 */
public class V9CountReportQinziVipActivity extends Activity {
    public ImageButton back;
    public TextView askText;/*拆解报告*/
    public ImageView shareInfoImage;/*分享报告*/
    public LinearLayout reportLayout;/*报告*/
    public ImageView reportBg;
    public TextView parentKeywordA;/*父母基本数据*/
    public TextView parentKeywordB;
    public TextView parentKeywordC;
    public TextView parentKeywordD;
    public TextView parentKeywordE;
    public TextView parentKeywordF;
    public TextView parentKeywordG;
    public TextView parentKeywordH;
    public TextView parentKeywordI;
    public TextView parentKeywordJ;
    public TextView parentKeywordK;
    public TextView parentKeywordL;
    public TextView parentKeywordM;
    public TextView parentKeywordN;
    public TextView parentKeywordO;
    public TextView parentKeywordP;
    public TextView parentKeywordQ;
    public TextView parentKeywordR;
    public TextView parentKeywordS;
    public TextView parentKeywordT;
    public TextView parentKeywordU;
    public TextView parentKeywordV;
    public TextView parentKeywordW;
    public TextView parentKeywordX;
    public ImageView reportBg2;
    public TextView childKeywordA;/*子女基本数据*/
    public TextView childKeywordB;
    public TextView childKeywordC;
    public TextView childKeywordD;
    public TextView childKeywordE;
    public TextView childKeywordF;
    public TextView childKeywordG;
    public TextView childKeywordH;
    public TextView childKeywordI;
    public TextView childKeywordJ;
    public TextView childKeywordK;
    public TextView childKeywordL;
    public TextView childKeywordM;
    public TextView childKeywordN;
    public TextView childKeywordO;
    public TextView childKeywordP;
    public TextView childKeywordQ;
    public TextView childKeywordR;
    public TextView childKeywordS;
    public TextView childKeywordU;
    public TextView childKeywordW;
    public TextView childKeywordX;
    public TextView childKeywordY;
    public TextView childKeywordV;
    public TextView photoKeywordA;/*全息能量图（子女）*/
    public TextView photoKeywordB;
    public TextView photoKeywordC;
    public TextView photoKeywordD;
    public TextView photoKeywordE;
    public TextView photoKeywordF;
    public TextView photoKeywordG;
    public TextView photoKeywordH;
    public TextView photoKeywordI;
    public TextView photoKeywordJ;
    public TextView photoKeywordK;
    public TextView photoKeywordL;
    public TextView photoKeywordM;
    public TextView photoKeywordN;
    public TextView photoKeywordO;
    public TextView photoKeywordP;
    public TextView photoKeywordQ;
    public TextView photoKeywordR;
    public TextView photoKeywordS;
    public TextView photoKeywordT;
    public TextView photoKeywordU;
    public TextView photoKeywordV;
    public TextView photoKeywordW;
    public TextView photoKeywordX;
    public TextView secondaryKeywordA;/*全息能量图（父母）*/
    public TextView secondaryKeywordB;
    public TextView secondaryKeywordC;
    public TextView secondaryKeywordD;
    public TextView secondaryKeywordE;
    public TextView secondaryKeywordF;
    public TextView secondaryKeywordG;
    public TextView secondaryKeywordH;
    public TextView secondaryKeywordI;
    public TextView secondaryKeywordJ;
    public TextView secondaryKeywordK;
    public TextView secondaryKeywordL;
    public TextView secondaryKeywordM;
    public TextView secondaryKeywordN;
    public TextView secondaryKeywordO;
    public TextView secondaryKeywordP;
    public TextView secondaryKeywordQ;
    public TextView secondaryKeywordR;
    public TextView secondaryKeywordS;
    public TextView secondaryKeywordT;
    public TextView secondaryKeywordU;
    public TextView secondaryKeywordV;
    public TextView secondaryKeywordW;
    public TextView secondaryKeywordX;
    public ImageView dialogBg;
    public ImageView differentBg;/*与子女先天的差异理论（父母）*/
    public ImageView differentBg2;/*与父母先天的差异理论（子女）*/
    public ImageView differentBg3;
    public LinearLayout parentLayout;/*父母的人格常识*/
    public LinearLayout childLayout;/*子女的人格常识*/
    public RadarChart radarChart;/*雷达图*/
    public RadarChart radarChart2;/*雷达图*/
    public LinearLayout talentLayout;/*同龄人天赋能力（柱状图）*/
    public LinearLayout studyLayout;/*学习风格维度指数*/
    public TextView studyText1;/*学习风格维度指数简介*/
    public TextView studyText2;/*学习风格维度指数简介*/
    public LinearLayout friendLayout;/*与人交友风格维度*/
    public TextView friendText1;/*与人交友风格维度指数简介*/
    public TextView friendText2;/*与人交友风格维度指数简介*/
    public View violenceBar1;/*情绪风格维度 暴躁*/
    public View violenceBar2;
    public TextView stormText1;
    public TextView stormText2;
    public ImageView stormBg1;
    public ImageView stormBg2;
    public View ineffableBar1;/*情绪风格维度 不可言说*/
    public View ineffableBar2;
    public LinearLayout effectLayout;/*气象风格指数（柱状图）*/
    public TextView effectText;
    public TextView parentText;/*气象简介*/
    public TextView warningText;
    public LinearLayout specialLayout1;/*两人共同难题*/
    public TextView specialText2;
    public LinearLayout specialLayout3;/*父母细节难题*/
    public TextView specialText4;
    public LinearLayout specialLayout5;/*子女细节难题*/
    public TextView specialText6;
    public TextView conditionText1;/*父母常有条件*/
    public TextView conditionText2;
    public LinearLayout yesLayout;/*需要子女配合的事情*/
    public LinearLayout noLayout;/*应避免的行为*/
    public RelativeLayout decodeLayout;/*预约解码老师*/
    public ImageView sharePopImage;/*分享弹出*/
    public ImageView downPopImage;/*下载弹出*/
    public ImageView decodePopImage;/*解码老师弹出*/
    public ImageView closePopImage;/*关闭弹出*/
    public ImageView savePopImage;/*保存弹出*/
    public TextView lookBigText;/*查看长图*/
    public LinearLayout bigImageLayout3;
    public LinearLayout bigImageLayout4;

    public View dialogView;/*保存报告弹窗*/
    public AlertDialog alertDialog;/*保存报告弹窗*/

    public FileOutputStream fos;
    public File file;
    public ProgressBar progressBar;
    public ScrollView mScrollView;

    public String personName1;/*姓名一*/
    public String personName2;/*姓名二*/
    /**
     * The birthday and birthday2 values come from the "one" and "two" extras and are parsed as
     * yyyy-MM-dd in initEnergyDiagram; they also go into the report URL path, the PDF query, and
     * the save and share parameters.
     */
    public String birthday;
    public String birthday2;
    public String uuid;
    public Context mContext;
    /**
     * onCreate turns a missing id into an empty string, and createCpRelation sends each id only
     * when it is not blank.
     */
    public String addressbookId1;
    public String addressbookId2;
    /**
     * Read from the "type" extra and sent as product_id when the report is saved.
     */
    public String productId;
    /**
     * onCreate stores an empty string when the extra is absent; a non-empty orderId switches
     * isSave off, which keeps the save button out of the pop-up list and lets back finish without
     * the save prompt.
     */
    public String orderId;
    public String from;
    public String reportTitle;
    /**
     * Must be read before initView runs, because initView decides from it whether savePopImage
     * joins imageViews; back handling also uses it to choose between finishing and asking whether
     * to save.
     */
    public boolean isSave;
    /**
     * Order matters: the pop-up animation moves the entry at index i up by i + 1 button heights,
     * so the last entry, sharePopImage, ends up farthest from the toggle button.
     */
    public List<ImageView> imageViews = new ArrayList<ImageView>();/*弹出视图集合*/
    public boolean isVIP = false;
    /**
     * Captures of bigImageLayout3 and bigImageLayout4 kept after the first long-image tap; once
     * both are non-null and the saved file still exists, later taps reopen that file instead of
     * capturing again.
     */
    public Bitmap bitmap3;
    public Bitmap bitmap4;
    /**
     * Set from the "demo" extra; when true, sharePopImage, downPopImage and decodePopImage show a
     * tip and return before doing anything else.
     */
    public boolean isDemo = false;
    /**
     * Indexed by getMoodDegree() together with mood1, so both arrays must keep the same length and
     * order; index 0 is a blank entry, and valid degrees run from 0 to 8.
     */
    public String[] moodText = {
            "",
            "间隔时间短，持续时间短，暴躁程度低",
            "间隔时间很短，持续时间短，暴躁程度低",
            "间隔时间非常短，持续时间短，暴躁程度低",
            "间隔时间长，持续时间长，暴躁程度高",
            "间隔时间长，持续时间长，暴躁程度很高",
            "间隔时间长，持续时间长，暴躁程度非常高",
            "大事不着急，小事易暴躁",
            "通常比较温和，但地雷不知埋在何处，暴发随机"
    };
    /**
     * Entry 0 is 0 rather than a drawable id; showReport checks for that value and clears the
     * image instead of decoding a resource.
     */
    public int[] mood1 = {
            0,
            R.drawable.count_report_child_qingxubo1,
            R.drawable.count_report_child_qingxubo2,
            R.drawable.count_report_child_qingxubo3,
            R.drawable.count_report_child_qingxubo4,
            R.drawable.count_report_child_qingxubo5,
            R.drawable.count_report_child_qingxubo6,
            R.drawable.count_report_child_qingxubo7,
            R.drawable.count_report_child_qingxubo8,
    };
    /**
     * Parsed from birthday and birthday2 in initEnergyDiagram; a parse failure or a missing
     * birthday2 leaves the value null when it is handed to BirthNumerology.
     */
    public Date date = null;
    public Date date2 = null;
    /**
     * Pixel width and height of the energy diagram after it is scaled to the screen width; the
     * three-argument setDiagramView2 scales design coordinates by these values.
     */
    public int w;
    public int h;
    /**
     * baseWidth is the parent background scaled to the full screen width (set in onCreate), while
     * baseHeight is its height when scaled to half of the screen width less 20dp (set in
     * initView); the three-argument setDiagramView uses them for x and y.
     */
    public int baseWidth;
    public int baseHeight;
    /*父母/子女背景图的参考尺寸*/
    public int referenceWidth = 376;
    public int referenceHeight = 351;
    /*全息能量图的参考尺寸*/
    public int referenceImageWidth = 608;
    public int referenceImageHeight = 697;

    /**
     * Null until a code-0 response is parsed in fetchJson; showReport, setupRadarChart and
     * setChartData read it without checks, so they can only run after that assignment.
     */
    public ReportQinzi report;
    /**
     * Set when the server returns a non-zero code, when any exception is thrown while the response
     * is handled, or on a network error; when true, back finishes directly even though isSave
     * would otherwise bring up the save prompt.
     */
    public boolean isLoadFailed;

    /**
     * Attached to each inflated row with setTag; each section fills only the fields its row layout
     * provides, so the other fields stay null.
     */
    public static class ItemHolder {
        public TextView title1;
        public TextView title2;
        public TextView title;
        public View scoreBar;
        public View scoreBar1;/*父母*/
        public View scoreBar2;/*子女*/
        public View spareView1;/*备用*/
        public View spareView2;
        public View hzView;
        public ImageView image;
        public LinearLayout detailLayout;
    }

    /**
     * Binds the views, scales the background bitmaps and places each keyword label over the parent
     * and child backgrounds. It needs mContext, baseWidth and isSave set first, as onCreate does,
     * and it ends by building the energy diagrams.
     */
    public final void initView() {
        back = (ImageButton) findViewById(R.id.back_btn);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        shareInfoImage = (ImageView) findViewById(R.id.share_infor);
        bigImageLayout3 = (LinearLayout) findViewById(R.id.linearLayout_bigImg3);
        bigImageLayout4 = (LinearLayout) findViewById(R.id.linearLayout_bigImg4);
        lookBigText = (TextView) findViewById(R.id.look_big_tv);

        dialogBg = (ImageView) findViewById(R.id.dialog_bg);
        // Type 1 scales the image to the full screen width less 20dp; the parent and child
        // backgrounds below use type 2, which takes half of that width.
        dialogBg.setImageBitmap(loadBitmapFitWidth(R.drawable.count_report_qinzi_dialog, 20, 1));

        askText = (TextView) findViewById(R.id.ask_tv);
        reportLayout = (LinearLayout) findViewById(R.id.linearLayout_report);

        reportBg = (ImageView) findViewById(R.id.report_bg);
        reportBg.setImageBitmap(loadBitmapFitWidth(R.drawable.count_report_qinzi_parents, 20, 2));

        parentKeywordA = (TextView) findViewById(R.id.countreport_keyword_a_tv);
        parentKeywordB = (TextView) findViewById(R.id.countreport_keyword_b_tv);
        parentKeywordC = (TextView) findViewById(R.id.countreport_keyword_c_tv);
        parentKeywordD = (TextView) findViewById(R.id.countreport_keyword_d_tv);
        parentKeywordE = (TextView) findViewById(R.id.countreport_keyword_e_tv);
        parentKeywordF = (TextView) findViewById(R.id.countreport_keyword_f_tv);
        parentKeywordG = (TextView) findViewById(R.id.countreport_keyword_g_tv);
        parentKeywordH = (TextView) findViewById(R.id.countreport_keyword_h_tv);
        parentKeywordI = (TextView) findViewById(R.id.countreport_keyword_i_tv);
        parentKeywordJ = (TextView) findViewById(R.id.countreport_keyword_j_tv);
        parentKeywordK = (TextView) findViewById(R.id.countreport_keyword_k_tv);
        parentKeywordL = (TextView) findViewById(R.id.countreport_keyword_l_tv);
        parentKeywordM = (TextView) findViewById(R.id.countreport_keyword_m_tv);
        parentKeywordN = (TextView) findViewById(R.id.countreport_keyword_n_tv);
        parentKeywordO = (TextView) findViewById(R.id.countreport_keyword_o_tv);
        parentKeywordP = (TextView) findViewById(R.id.countreport_keyword_p_tv);
        parentKeywordQ = (TextView) findViewById(R.id.countreport_keyword_q_tv);
        parentKeywordR = (TextView) findViewById(R.id.countreport_keyword_r_tv);
        parentKeywordS = (TextView) findViewById(R.id.countreport_keyword_s_tv);
        parentKeywordT = (TextView) findViewById(R.id.countreport_keyword_t_tv);
        parentKeywordU = (TextView) findViewById(R.id.countreport_keyword_u_tv);
        parentKeywordV = (TextView) findViewById(R.id.countreport_keyword_v_tv);
        parentKeywordW = (TextView) findViewById(R.id.countreport_keyword_w_tv);
        parentKeywordX = (TextView) findViewById(R.id.countreport_keyword_x_tv);

        // The background is decoded and scaled a second time only to read its height; baseHeight
        // must be set before the setDiagramView calls below, which divide by referenceHeight.
        baseHeight = loadBitmapFitWidth(R.drawable.count_report_qinzi_parents, 20, 2).getHeight();
        // Each pair is an x, y position in the 376 by 351 reference space and becomes a left and
        // top margin; the child labels further down reuse the same 24 positions.
        setDiagramView(parentKeywordA, 40, 285);
        setDiagramView(parentKeywordB, 50, 285);
        setDiagramView(parentKeywordC, 60, 285);
        setDiagramView(parentKeywordD, 70, 285);
        setDiagramView(parentKeywordE, 90, 285);
        setDiagramView(parentKeywordF, 100, 285);
        setDiagramView(parentKeywordG, 110, 285);
        setDiagramView(parentKeywordH, 120, 285);
        setDiagramView(parentKeywordI, 45, 230);
        setDiagramView(parentKeywordJ, 65, 230);
        setDiagramView(parentKeywordK, 95, 230);
        setDiagramView(parentKeywordL, 115, 230);
        setDiagramView(parentKeywordM, 65, 165);
        setDiagramView(parentKeywordN, 95, 165);
        setDiagramView(parentKeywordO, 80, 100);
        setDiagramView(parentKeywordP, 95, 30);
        setDiagramView(parentKeywordQ, 65, 30);
        setDiagramView(parentKeywordR, 80, 0);
        setDiagramView(parentKeywordS, 10, 85);
        setDiagramView(parentKeywordT, 155, 85);
        setDiagramView(parentKeywordU, 125, 85);
        setDiagramView(parentKeywordV, 135, 85);
        setDiagramView(parentKeywordW, 40, 85);
        setDiagramView(parentKeywordX, 30, 85);

        reportBg2 = (ImageView) findViewById(R.id.report_bg2);
        reportBg2.setImageBitmap(loadBitmapFitWidth(R.drawable.count_report_qinzi_child, 20, 2));

        childKeywordA = (TextView) findViewById(R.id.countreport_keyword_a_tv2);
        childKeywordB = (TextView) findViewById(R.id.countreport_keyword_b_tv2);
        childKeywordC = (TextView) findViewById(R.id.countreport_keyword_c_tv2);
        childKeywordD = (TextView) findViewById(R.id.countreport_keyword_d_tv2);
        childKeywordE = (TextView) findViewById(R.id.countreport_keyword_e_tv2);
        childKeywordF = (TextView) findViewById(R.id.countreport_keyword_f_tv2);
        childKeywordG = (TextView) findViewById(R.id.countreport_keyword_g_tv2);
        childKeywordH = (TextView) findViewById(R.id.countreport_keyword_h_tv2);
        childKeywordI = (TextView) findViewById(R.id.countreport_keyword_i_tv2);
        childKeywordJ = (TextView) findViewById(R.id.countreport_keyword_j_tv2);
        childKeywordK = (TextView) findViewById(R.id.countreport_keyword_k_tv2);
        childKeywordL = (TextView) findViewById(R.id.countreport_keyword_l_tv2);
        childKeywordM = (TextView) findViewById(R.id.countreport_keyword_m_tv2);
        childKeywordN = (TextView) findViewById(R.id.countreport_keyword_n_tv2);
        childKeywordO = (TextView) findViewById(R.id.countreport_keyword_o_tv2);
        childKeywordP = (TextView) findViewById(R.id.countreport_keyword_p_tv2);
        childKeywordQ = (TextView) findViewById(R.id.countreport_keyword_q_tv2);
        childKeywordR = (TextView) findViewById(R.id.countreport_keyword_r_tv2);
        childKeywordS = (TextView) findViewById(R.id.countreport_keyword_s_tv2);
        // The ids are bound in letter order while the field names skip letters: childKeywordU
        // takes the t id, W the u id, X the v id, Y the w id and V the x id.
        childKeywordU = (TextView) findViewById(R.id.countreport_keyword_t_tv2);
        childKeywordW = (TextView) findViewById(R.id.countreport_keyword_u_tv2);
        childKeywordX = (TextView) findViewById(R.id.countreport_keyword_v_tv2);
        childKeywordY = (TextView) findViewById(R.id.countreport_keyword_w_tv2);
        childKeywordV = (TextView) findViewById(R.id.countreport_keyword_x_tv2);

        setDiagramView(childKeywordA, 40, 285);
        setDiagramView(childKeywordB, 50, 285);
        setDiagramView(childKeywordC, 60, 285);
        setDiagramView(childKeywordD, 70, 285);
        setDiagramView(childKeywordE, 90, 285);
        setDiagramView(childKeywordF, 100, 285);
        setDiagramView(childKeywordG, 110, 285);
        setDiagramView(childKeywordH, 120, 285);
        setDiagramView(childKeywordI, 45, 230);
        setDiagramView(childKeywordJ, 65, 230);
        setDiagramView(childKeywordK, 95, 230);
        setDiagramView(childKeywordL, 115, 230);
        setDiagramView(childKeywordM, 65, 165);
        setDiagramView(childKeywordN, 95, 165);
        setDiagramView(childKeywordO, 80, 100);
        setDiagramView(childKeywordP, 95, 30);
        setDiagramView(childKeywordQ, 65, 30);
        setDiagramView(childKeywordR, 80, 0);
        setDiagramView(childKeywordS, 10, 85);
        // These five calls reuse the parent's T to X coordinates in order, matching the id each
        // child field is bound to above.
        setDiagramView(childKeywordU, 155, 85);
        setDiagramView(childKeywordW, 125, 85);
        setDiagramView(childKeywordX, 135, 85);
        setDiagramView(childKeywordY, 40, 85);
        setDiagramView(childKeywordV, 30, 85);

        differentBg = (ImageView) findViewById(R.id.diffent_bg);
        differentBg2 = (ImageView) findViewById(R.id.diffent_bg2);
        differentBg3 = (ImageView) findViewById(R.id.diffent_bg3);
        parentLayout = (LinearLayout) findViewById(R.id.linearLayout_parent);
        childLayout = (LinearLayout) findViewById(R.id.linearLayout_child);
        radarChart = (RadarChart) findViewById(R.id.radar_chart);
        radarChart2 = (RadarChart) findViewById(R.id.radar_chart2);

        talentLayout = (LinearLayout) findViewById(R.id.linearLayout_tianfu);
        studyLayout = (LinearLayout) findViewById(R.id.linearLayout_study);
        studyText1 = (TextView) findViewById(R.id.study_tv1);
        studyText2 = (TextView) findViewById(R.id.study_tv2);
        friendLayout = (LinearLayout) findViewById(R.id.linearLayout_renji);
        friendText1 = (TextView) findViewById(R.id.friend_tv1);
        friendText2 = (TextView) findViewById(R.id.friend_tv2);
        violenceBar1 = (View) findViewById(R.id.view1);
        violenceBar2 = (View) findViewById(R.id.view2);
        stormText1 = (TextView) findViewById(R.id.baozao_tv1);
        stormText2 = (TextView) findViewById(R.id.baozao_tv2);
        stormBg1 = (ImageView) findViewById(R.id.baozao_bg1);
        stormBg2 = (ImageView) findViewById(R.id.baozao_bg2);
        ineffableBar1 = (View) findViewById(R.id.view3);
        ineffableBar2 = (View) findViewById(R.id.view4);
        effectLayout = (LinearLayout) findViewById(R.id.linearLayout_effect);
        effectText = (TextView) findViewById(R.id.effect_tv);
        parentText = (TextView) findViewById(R.id.parent_tv1);
        warningText = (TextView) findViewById(R.id.warning_tv);
        specialLayout1 = (LinearLayout) findViewById(R.id.tezhi_linearLayout);
        specialText2 = (TextView) findViewById(R.id.tezhi_tv2);
        specialLayout3 = (LinearLayout) findViewById(R.id.tezhi_linearLayout3);
        specialText4 = (TextView) findViewById(R.id.tezhi_tv4);
        specialLayout5 = (LinearLayout) findViewById(R.id.tezhi_linearLayout5);
        specialText6 = (TextView) findViewById(R.id.tezhi_tv6);
        conditionText1 = (TextView) findViewById(R.id.condition_tv1);
        conditionText2 = (TextView) findViewById(R.id.condition_tv2);
        yesLayout = (LinearLayout) findViewById(R.id.linearLayout_yes);
        noLayout = (LinearLayout) findViewById(R.id.linearLayout_no);
        decodeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_jiema);
        sharePopImage = (ImageView) findViewById(R.id.share_pop_iv);
        downPopImage = (ImageView) findViewById(R.id.down_pop_iv);
        decodePopImage = (ImageView) findViewById(R.id.jiema_pop_iv);
        closePopImage = (ImageView) findViewById(R.id.close_pop_iv);
        savePopImage = (ImageView) findViewById(R.id.save_pop_iv);

        // Only the views in this list slide out when closePopImage is tapped; savePopImage is
        // added only when the report can be saved, so the list holds three or four views.
        imageViews.add(downPopImage);
        imageViews.add(decodePopImage);
        if (isSave) {
            imageViews.add(savePopImage);
        }
        imageViews.add(sharePopImage);

        // Runs last because it parses birthday, which onCreate has already read from the extras.
        initEnergyDiagram();
    }

    /**
     * Fills both energy diagrams without the server. It scales the diagram image to the screen
     * width, stores the scaled size in w and h, positions 24 labels on each copy and writes one
     * BirthNumerology value into each label.
     */
    public final void initEnergyDiagram() {
        ImageView info = (ImageView) findViewById(R.id.countreport_photo_img);
        ImageView info1 = (ImageView) findViewById(R.id.countreport_photo_img1);

        // Each call decodes and scales the resource again, so the two image views get separate
        // bitmaps.
        info.setImageBitmap(loadBitmapToScreenWidth(R.drawable.holographic_energy_pic));
        info1.setImageBitmap(loadBitmapToScreenWidth(R.drawable.holographic_energy_pic));
        photoKeywordA = (TextView) findViewById(R.id.countreport_keyword_a_tv4);
        photoKeywordB = (TextView) findViewById(R.id.countreport_keyword_b_tv4);
        photoKeywordC = (TextView) findViewById(R.id.countreport_keyword_c_tv4);
        photoKeywordD = (TextView) findViewById(R.id.countreport_keyword_d_tv4);
        photoKeywordE = (TextView) findViewById(R.id.countreport_keyword_e_tv4);
        photoKeywordF = (TextView) findViewById(R.id.countreport_keyword_f_tv4);
        photoKeywordG = (TextView) findViewById(R.id.countreport_keyword_g_tv4);
        photoKeywordH = (TextView) findViewById(R.id.countreport_keyword_h_tv4);
        photoKeywordI = (TextView) findViewById(R.id.countreport_keyword_i_tv4);
        photoKeywordJ = (TextView) findViewById(R.id.countreport_keyword_j_tv4);
        photoKeywordK = (TextView) findViewById(R.id.countreport_keyword_k_tv4);
        photoKeywordL = (TextView) findViewById(R.id.countreport_keyword_l_tv4);
        photoKeywordM = (TextView) findViewById(R.id.countreport_keyword_m_tv4);
        photoKeywordN = (TextView) findViewById(R.id.countreport_keyword_n_tv4);
        photoKeywordO = (TextView) findViewById(R.id.countreport_keyword_o_tv4);
        photoKeywordP = (TextView) findViewById(R.id.countreport_keyword_p_tv4);
        photoKeywordQ = (TextView) findViewById(R.id.countreport_keyword_q_tv4);
        photoKeywordR = (TextView) findViewById(R.id.countreport_keyword_r_tv4);
        photoKeywordS = (TextView) findViewById(R.id.countreport_keyword_s_tv4);
        photoKeywordT = (TextView) findViewById(R.id.countreport_keyword_t_tv4);
        photoKeywordU = (TextView) findViewById(R.id.countreport_keyword_u_tv4);
        photoKeywordV = (TextView) findViewById(R.id.countreport_keyword_v_tv4);
        photoKeywordW = (TextView) findViewById(R.id.countreport_keyword_w_tv4);
        photoKeywordX = (TextView) findViewById(R.id.countreport_keyword_x_tv4);

        secondaryKeywordA = (TextView) findViewById(R.id.countreport_keyword_a_tv1);
        secondaryKeywordB = (TextView) findViewById(R.id.countreport_keyword_b_tv1);
        secondaryKeywordC = (TextView) findViewById(R.id.countreport_keyword_c_tv1);
        secondaryKeywordD = (TextView) findViewById(R.id.countreport_keyword_d_tv1);
        secondaryKeywordE = (TextView) findViewById(R.id.countreport_keyword_e_tv1);
        secondaryKeywordF = (TextView) findViewById(R.id.countreport_keyword_f_tv1);
        secondaryKeywordG = (TextView) findViewById(R.id.countreport_keyword_g_tv1);
        secondaryKeywordH = (TextView) findViewById(R.id.countreport_keyword_h_tv1);
        secondaryKeywordI = (TextView) findViewById(R.id.countreport_keyword_i_tv1);
        secondaryKeywordJ = (TextView) findViewById(R.id.countreport_keyword_j_tv1);
        secondaryKeywordK = (TextView) findViewById(R.id.countreport_keyword_k_tv1);
        secondaryKeywordL = (TextView) findViewById(R.id.countreport_keyword_l_tv1);
        secondaryKeywordM = (TextView) findViewById(R.id.countreport_keyword_m_tv1);
        secondaryKeywordN = (TextView) findViewById(R.id.countreport_keyword_n_tv1);
        secondaryKeywordO = (TextView) findViewById(R.id.countreport_keyword_o_tv1);
        secondaryKeywordP = (TextView) findViewById(R.id.countreport_keyword_p_tv1);
        secondaryKeywordQ = (TextView) findViewById(R.id.countreport_keyword_q_tv1);
        secondaryKeywordR = (TextView) findViewById(R.id.countreport_keyword_r_tv1);
        secondaryKeywordS = (TextView) findViewById(R.id.countreport_keyword_s_tv1);
        secondaryKeywordT = (TextView) findViewById(R.id.countreport_keyword_t_tv1);
        secondaryKeywordU = (TextView) findViewById(R.id.countreport_keyword_u_tv1);
        secondaryKeywordV = (TextView) findViewById(R.id.countreport_keyword_v_tv1);
        secondaryKeywordW = (TextView) findViewById(R.id.countreport_keyword_w_tv1);
        secondaryKeywordX = (TextView) findViewById(R.id.countreport_keyword_x_tv1);

        // w and h must be known before the setDiagramView2 calls that follow, which scale the 608
        // by 697 coordinates by them.
        w = loadBitmapToScreenWidth(R.drawable.holographic_energy_pic).getWidth();
        h = loadBitmapToScreenWidth(R.drawable.holographic_energy_pic).getHeight();

        // The photo and secondary label sets use identical coordinates because they sit over two
        // copies of the same image.
        setDiagramView2(photoKeywordA, 100, 580);
        setDiagramView2(photoKeywordB, 140, 580);
        setDiagramView2(photoKeywordC, 190, 580);
        setDiagramView2(photoKeywordD, 230, 580);
        setDiagramView2(photoKeywordE, 315, 580);
        setDiagramView2(photoKeywordF, 355, 580);
        setDiagramView2(photoKeywordG, 410, 580);
        setDiagramView2(photoKeywordH, 440, 580);
        setDiagramView2(photoKeywordI, 129, 490);
        setDiagramView2(photoKeywordJ, 200, 490);
        setDiagramView2(photoKeywordK, 328, 490);
        setDiagramView2(photoKeywordL, 428, 490);
        setDiagramView2(photoKeywordM, 168, 380);
        setDiagramView2(photoKeywordN, 368, 380);
        setDiagramView2(photoKeywordO, 255, 255);
        setDiagramView2(photoKeywordP, 295, 100);
        setDiagramView2(photoKeywordQ, 208, 100);
        setDiagramView2(photoKeywordR, 250, 35);
        setDiagramView2(photoKeywordS, 0, 200);
        setDiagramView2(photoKeywordT, 510, 200);
        setDiagramView2(photoKeywordU, 408, 200);
        setDiagramView2(photoKeywordV, 350, 200);
        setDiagramView2(photoKeywordW, 148, 200);
        setDiagramView2(photoKeywordX, 98, 200);

        setDiagramView2(secondaryKeywordA, 100, 580);
        setDiagramView2(secondaryKeywordB, 140, 580);
        setDiagramView2(secondaryKeywordC, 190, 580);
        setDiagramView2(secondaryKeywordD, 230, 580);
        setDiagramView2(secondaryKeywordE, 315, 580);
        setDiagramView2(secondaryKeywordF, 355, 580);
        setDiagramView2(secondaryKeywordG, 410, 580);
        setDiagramView2(secondaryKeywordH, 440, 580);
        setDiagramView2(secondaryKeywordI, 129, 490);
        setDiagramView2(secondaryKeywordJ, 200, 490);
        setDiagramView2(secondaryKeywordK, 328, 490);
        setDiagramView2(secondaryKeywordL, 428, 490);
        setDiagramView2(secondaryKeywordM, 168, 380);
        setDiagramView2(secondaryKeywordN, 368, 380);
        setDiagramView2(secondaryKeywordO, 255, 255);
        setDiagramView2(secondaryKeywordP, 295, 100);
        setDiagramView2(secondaryKeywordQ, 208, 100);
        setDiagramView2(secondaryKeywordR, 250, 35);
        setDiagramView2(secondaryKeywordS, 0, 200);
        setDiagramView2(secondaryKeywordT, 510, 200);
        setDiagramView2(secondaryKeywordU, 408, 200);
        setDiagramView2(secondaryKeywordV, 350, 200);
        setDiagramView2(secondaryKeywordW, 148, 200);
        setDiagramView2(secondaryKeywordX, 98, 200);

        // The array order, A to X, is the order in which values are taken from getAllValues(), so
        // reordering it moves text to other positions on the diagram.
        TextView[] photokeywordobject = new TextView[]{
                photoKeywordA, photoKeywordB, photoKeywordC,
                photoKeywordD, photoKeywordE, photoKeywordF, photoKeywordG, photoKeywordH,
                photoKeywordI, photoKeywordJ, photoKeywordK, photoKeywordL,
                photoKeywordM, photoKeywordN,
                photoKeywordO, photoKeywordP, photoKeywordQ, photoKeywordR, photoKeywordS, photoKeywordT, photoKeywordU, photoKeywordV,
                photoKeywordW, photoKeywordX};

        TextView[] secondarykeywordobject = new TextView[]{
                secondaryKeywordA, secondaryKeywordB, secondaryKeywordC,
                secondaryKeywordD, secondaryKeywordE, secondaryKeywordF, secondaryKeywordG, secondaryKeywordH,
                secondaryKeywordI, secondaryKeywordJ, secondaryKeywordK, secondaryKeywordL,
                secondaryKeywordM, secondaryKeywordN,
                secondaryKeywordO, secondaryKeywordP, secondaryKeywordQ, secondaryKeywordR, secondaryKeywordS, secondaryKeywordT, secondaryKeywordU, secondaryKeywordV,
                secondaryKeywordW, secondaryKeywordX};

        // Birthdays are parsed as yyyy-MM-dd in the GMT+08:00 zone, so each Date is midnight of
        // that day in that zone whatever the device zone is; 2015-06-01 becomes 2015-05-31 16:00
        // UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            date = format.parse(birthday);
            if (null != birthday2) {
                date2 = format.parse(birthday2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The first birthday drives the secondary labels and the second birthday drives the photo
        // labels.
        BirthNumerology birthNumerology = new BirthNumerology(date);
        BirthNumerology birthNumerology2 = new BirthNumerology(date2);

        // Both loops index 0 to 23, so getAllValues() must return at least 24 entries, one for
        // each label.
        for (int i = 0; i < 24; i++)
            secondarykeywordobject[i].setText(birthNumerology.getAllValues()[i]);
        for (int i = 0; i < 24; i++)
            photokeywordobject[i].setText(birthNumerology2.getAllValues()[i]);
    }

    /**
     * Passed to requestPermissions by the share button and compared in onRequestPermissionsResult;
     * results with other codes go to the superclass.
     */
    public int permissionRequestCode = 1;

    /**
     * dp 转为 px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The share continues only when the first requested permission is granted; an empty result
        // array counts as a refusal, which shows the settings dialog and a toast.
        if (requestCode == permissionRequestCode) {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                shareReport();
            } else {
                showPermissionDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to press OK, which opens this app's page in
     * the system settings where storage access can be granted by hand.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.permisson_request));
        dialog.setMessage(getString(R.string.permisson_intro));
        dialog.setCancelable(false);//设置是否能够取消
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This opens this app's detail page in the system settings.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Scales both axes by screenWidth / sourceWidth, so the aspect ratio is kept: a 600 by 700
     * source on a 1080-pixel screen gives a factor of 1.8 and a 1080 by 1260 result.
     */
    public final Bitmap loadBitmapToScreenWidth(int id) {
        Display display = ((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();// pixels
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // 屏幕宽度除以bitmap宽度
        float wx = (float) width / srcWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(wx, wx);// 缩放只需要wx
        // The scaled bitmap is copied to ARGB_4444, which uses half the memory of ARGB_8888 at a
        // lower color depth, and the copy is immutable.
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix,
                true)
                .copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * The target width is the screen width minus pad dp, halved when type is 2; any other type
     * keeps the full width. With a 1080-pixel screen, pad 20 and density 3, the width is 1080 - 60
     * = 1020, or 510 for type 2.
     */
    public final Bitmap loadBitmapFitWidth(int id, float pad, int type) {
        int displayWidth = ((WindowManager) getApplicationContext()
                .getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - dip2px(mContext, pad);
        if (type == 2) {
            displayWidth = displayWidth / 2;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // 目标宽度除以bitmap宽度
        float wx = (float) displayWidth / srcWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(wx, wx);// 缩放只需要wx
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix,
                        true)
                .copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * Scales like the loaders above, but the target width is a fixed dp value rather than a share
     * of the screen.
     */
    public final Bitmap loadBitmapWithDipWidth(int id, float dpValue) {
        int displayWidth = dip2px(mContext, dpValue);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // 目标宽度除以bitmap宽度
        float wx = (float) displayWidth / srcWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(wx, wx);// 缩放只需要wx
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix,
                        true)
                .copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * Builds nine radar points from the parent's talents (type 1, blue) or the child's talents
     * (type 2, orange), in the order of the axis labels in setupRadarChart; any other type gets
     * orange styling and no points.
     */
    public void setChartData(RadarChart radarChart, int type) {

        ArrayList<RadarEntry> entries = new ArrayList<>();
        if (type == 1) {
            entries.add(new RadarEntry(report.getCf1().getTalent().getYuyan(), getResources().getString(R.string.qinzi_report_title28)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getYinyue(), getResources().getString(R.string.qinzi_report_title29)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getShuxue(), getResources().getString(R.string.qinzi_report_title30)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getChuangyi(), getResources().getString(R.string.qinzi_report_title31)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getMeixue(), getResources().getString(R.string.qinzi_report_title32)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getYundong(), getResources().getString(R.string.qinzi_report_title33)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getZiwo(), getResources().getString(R.string.qinzi_report_title34)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getJiaoyou(), getResources().getString(R.string.qinzi_report_title35)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getRenzhi(), getResources().getString(R.string.qinzi_report_title36)));

        }

        if (type == 2) {
            entries.add(new RadarEntry(report.getCf2().getTalent().getYuyan(), getResources().getString(R.string.qinzi_report_title28)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getYinyue(), getResources().getString(R.string.qinzi_report_title29)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getShuxue(), getResources().getString(R.string.qinzi_report_title30)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getChuangyi(), getResources().getString(R.string.qinzi_report_title31)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getMeixue(), getResources().getString(R.string.qinzi_report_title32)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getYundong(), getResources().getString(R.string.qinzi_report_title33)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getZiwo(), getResources().getString(R.string.qinzi_report_title34)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getJiaoyou(), getResources().getString(R.string.qinzi_report_title35)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getRenzhi(), getResources().getString(R.string.qinzi_report_title36)));
        }
        RadarDataSet set1 = new RadarDataSet(entries, "Set 1");
        if (type == 1) {
            set1.setColor(Color.parseColor("#318FFA"));
            set1.setDrawFilled(true);
            set1.setLineWidth(1f);
        } else {
            set1.setColor(Color.parseColor("#FB7828"));
            set1.setDrawFilled(true);
            set1.setLineWidth(1f);
        }
        if (type == 1) {
            set1.setFillColor(Color.parseColor("#318FFA"));
            set1.setDrawFilled(true);
        } else {
            set1.setFillColor(Color.parseColor("#FB7828"));
            set1.setDrawFilled(true);
        }
        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);
        RadarData data = new RadarData(sets);
        data.setValueTextSize(8f);
        // Values are not drawn, so the text size set above matters only if drawing values is
        // turned back on.
        data.setDrawValues(false);
        radarChart.setData(data);
        // Touch is disabled again here, and invalidate redraws the chart with the new data.
        radarChart.setTouchEnabled(false);

        radarChart.invalidate();
    }

    /**
     * Styles the chart and then fills it. The label list must keep the order of the entries in
     * setChartData, because AxisLabelFormatter maps each entry index to the label at the same
     * index.
     */
    public final void setupRadarChart(RadarChart chart, int type) {
        // no description text
        Description desc = chart.getDescription();
        desc.setEnabled(false);

        chart.setTouchEnabled(false);
        List<String> strings = new ArrayList<>();
        strings.add(getResources().getString(R.string.qinzi_report_title28));
        strings.add(getResources().getString(R.string.qinzi_report_title29));
        strings.add(getResources().getString(R.string.qinzi_report_title30));
        strings.add(getResources().getString(R.string.qinzi_report_title31));
        strings.add(getResources().getString(R.string.qinzi_report_title32));
        strings.add(getResources().getString(R.string.qinzi_report_title33));
        strings.add(getResources().getString(R.string.qinzi_report_title34));
        strings.add(getResources().getString(R.string.qinzi_report_title35));
        strings.add(getResources().getString(R.string.qinzi_report_title36));

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        l.setXOffset(0f);
        // The legend is disabled, so its position, offset and color have no visible effect.
        l.setEnabled(false);
        int defaultColor = Color.parseColor("#333333");
        l.setTextColor(defaultColor);

        XAxis xAxis = chart.getXAxis();

        xAxis.setValueFormatter(new AxisLabelFormatter(strings));
        xAxis.setAxisLineColor(Color.parseColor("#FB7828"));
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(0f);

        chart.setWebLineWidth(0f);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.parseColor("#333333"));

        YAxis yAxis = chart.getYAxis();

        yAxis.setAxisLineColor(Color.parseColor("#FB7828"));
        // The y axis starts at 0, is inverted and draws no labels, axis line or grid;
        // setLabelCount with force set to true spreads six steps evenly over the range.
        yAxis.setLabelCount(6, true);
        yAxis.setSpaceTop(5f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setTextSize(15f);
        yAxis.setInverted(true);
        yAxis.setDrawLabels(false);

        // Data is set last so it is drawn with the axis settings above.
        setChartData(chart, type);

    }

    /**
     * Reuses the delete dialog layout as a save prompt. Type 1 comes from back, where cancel
     * closes the dialog and finishes; type 2 comes from the save button, where cancel only closes
     * the dialog. Confirm closes the dialog and starts createCpRelation, which finishes the
     * activity only when the server reports success.
     */
    public void dialog(final int type) {

        dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.count_vip_delete_dialog, null);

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

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (type == 1) {
                    finish();
                }
            }
        });

        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                createCpRelation();
            }
        });
        // setContentView comes after show because an AlertDialog installs its own content the
        // first time it is shown, which would replace a view set earlier.
        alertDialog = new AlertDialog.Builder(mContext,
                R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * Requests the report for the current user and both birthdays. Every response hides the
     * progress bar. Code 0 parses data into report with Jackson and draws it with showReport; any
     * other code shows the server message and marks the load as failed.
     */
    public void fetchJson() {
        String url = "https://api.service.example/apiv3/app/a2i/cp/relation/report_qinzi/"
                + CrashApplication.getInstance().getUid() + "/"
                + birthday + "/" + birthday2;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url", url);
        new AuthRequest(mContext, Request.Method.GET, url, "report_qinzi", false) {
            @Override
            public void onSuccess(String s) {
                Log.i("TAG", "onMySuccess: " + s);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(s);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON properties are ignored, so extra fields from the server do not
                    // stop parsing into ReportQinzi.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (json.getInt("code") == 0) {
                        // These views are made visible before parsing and drawing. The catch below
                        // hides them again if readValue or showReport then throws.
                        mScrollView.setVisibility(View.VISIBLE);
                        shareInfoImage.setVisibility(View.VISIBLE);
                        decodeLayout.setVisibility(View.VISIBLE);
                        report = objectMapper.readValue(json.getJSONObject("data").toString(), ReportQinzi.class);
                        showReport();
                    } else {
                        // Marking the failure makes back finish without offering to save.
                        isLoadFailed = true;
                        Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoadFailed = true;
                    mScrollView.setVisibility(View.GONE);
                    shareInfoImage.setVisibility(View.GONE);
                    decodeLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, R.string.loading_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                isLoadFailed = true;
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Records a save event, then posts the report to be stored with both names and birthdays, with
     * type "2" and source "Android" fixed. On success the server message is shown and the activity
     * finishes; on failure only the message is shown, and a network error is only logged.
     */
    public final void createCpRelation() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "QinziReport");
        segmentation.put("paid", "true");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segmentation, 1);
        String url = "https://api.service.example/apiv3/app/cp/order/v11/add";
        url = UrlBuilder.appendAppParams(url);
        CrashApplication mApp = CrashApplication.getInstance();
        final Map<String, String> params = new HashMap();
        params.put("user_id", mApp.getUid() + "");
        params.put("birthday", birthday);
        params.put("birthday2", birthday2);
        params.put("product_id", productId);
        params.put("name", personName1);
        params.put("name2", personName2);
        params.put("type", "2");//报告生成
        params.put("source", "Android");
        // onCreate replaces a missing id with an empty string, so these checks leave the key out
        // instead of sending an empty value.
        if (StringUtils.isNotBlank(addressbookId1)) {
            params.put("addressbook_id", addressbookId1);
        }
        if (StringUtils.isNotBlank(addressbookId2)) {
            params.put("addressbook_id2", addressbookId2);
        }

        new AuthRequest(mContext, Request.Method.POST, url, "cp_relation_create", params, "", false) {

            @Override
            public void onError(VolleyError volleyError) {

                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    Log.i("TAG", s);
                    JSONObject json = new JSONObject(s);
                    // getBoolean throws when success is missing; the catch below only logs it, so
                    // no toast appears in that case.
                    Boolean success = json.getBoolean("success");
                    if (success) {
                        Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Colors the characters from start to end; style 2 also makes them bold and 16dp.
     * SpannableString throws when end goes past the text length, so each caller's text must be at
     * least end characters long, for example 7 for the study and friend intros.
     */
    public final void applyStyledText(TextView textView, int start, int end, String text, int color, int style) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // style 为 2 时加粗并放大
        if (style == 2) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
            return;
        }
        textView.setText(spannable);
    }

    /**
     * Copies the parsed report into the views in page order. Each list section first clears its
     * container, so a second run replaces rows instead of adding to them, and a section is skipped
     * when the list or object it checks is null.
     */
    public final void showReport() {
        //父母/子女基本数据
        parentKeywordA.setText(report.getCf1().getA());
        parentKeywordB.setText(report.getCf1().getB());
        parentKeywordC.setText(report.getCf1().getC());
        parentKeywordD.setText(report.getCf1().getD());
        parentKeywordE.setText(report.getCf1().getE());
        parentKeywordF.setText(report.getCf1().getF());
        parentKeywordG.setText(report.getCf1().getG());
        parentKeywordH.setText(report.getCf1().getH());
        parentKeywordI.setText(report.getCf1().getI());
        parentKeywordJ.setText(report.getCf1().getJ());
        parentKeywordK.setText(report.getCf1().getK());
        parentKeywordL.setText(report.getCf1().getL());
        parentKeywordM.setText(report.getCf1().getM());
        parentKeywordN.setText(report.getCf1().getN());
        parentKeywordO.setText(report.getCf1().getO());
        parentKeywordP.setText(report.getCf1().getP());
        parentKeywordQ.setText(report.getCf1().getQ());
        parentKeywordR.setText(report.getCf1().getR());
        parentKeywordS.setText(report.getCf1().getS());
        parentKeywordT.setText(report.getCf1().getT());
        // The field named parentKeywordU shows getU(), and parentKeywordV shows getV().
        parentKeywordU.setText(report.getCf1().getU());
        parentKeywordV.setText(report.getCf1().getV());
        parentKeywordW.setText(report.getCf1().getW());
        parentKeywordX.setText(report.getCf1().getX());

        // The child texts come from getCf2(), in the same letter order as the parent texts up to
        // S.
        childKeywordA.setText(report.getCf2().getA());
        childKeywordB.setText(report.getCf2().getB());
        childKeywordC.setText(report.getCf2().getC());
        childKeywordD.setText(report.getCf2().getD());
        childKeywordE.setText(report.getCf2().getE());
        childKeywordF.setText(report.getCf2().getF());
        childKeywordG.setText(report.getCf2().getG());
        childKeywordH.setText(report.getCf2().getH());
        childKeywordI.setText(report.getCf2().getI());
        childKeywordJ.setText(report.getCf2().getJ());
        childKeywordK.setText(report.getCf2().getK());
        childKeywordL.setText(report.getCf2().getL());
        childKeywordM.setText(report.getCf2().getM());
        childKeywordN.setText(report.getCf2().getN());
        childKeywordO.setText(report.getCf2().getO());
        childKeywordP.setText(report.getCf2().getP());
        childKeywordQ.setText(report.getCf2().getQ());
        childKeywordR.setText(report.getCf2().getR());
        childKeywordS.setText(report.getCf2().getS());
        // The child fields are filled as follows: U takes getT, W takes getU, X takes getV, Y
        // takes getW, and V takes getX. Each field sits at the position set for it in initView.
        childKeywordU.setText(report.getCf2().getT());
        childKeywordW.setText(report.getCf2().getU());
        childKeywordX.setText(report.getCf2().getV());
        childKeywordY.setText(report.getCf2().getW());
        childKeywordV.setText(report.getCf2().getX());

        // The three title backgrounds use the full screen width less 60dp.
        differentBg.setImageBitmap(loadBitmapFitWidth(R.drawable.count_report_qinzi_title_bg1, 60, 1));
        differentBg2.setImageBitmap(loadBitmapFitWidth(R.drawable.count_report_qinzi_title_bg1, 60, 1));
        differentBg3.setImageBitmap(loadBitmapFitWidth(R.drawable.count_report_qinzi_title_bg1, 60, 1));

        //父母的人格常识
        if (report.getCf1().getPersonality() != null) {
            parentLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            // Margins here are in pixels, not dp.
            params.setMargins(0, 20, 0, 0);
            // One row for each personality string, in server order; an empty list leaves the
            // section empty after the clear.
            for (int i = 0; i < report.getCf1().getPersonality().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, parentLayout, false);
                ItemHolder item = new ItemHolder();
                item.title = (TextView) view.findViewById(R.id.title);
                item.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(item);
                item.image.setBackgroundResource(R.drawable.count_report_qinzi_point1);
                item.title.setText(report.getCf1().getPersonality().get(i));
                parentLayout.addView(view, params);
            }
        }

        //子女的人格常识
        if (report.getCf2().getPersonality() != null) {
            childLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getCf2().getPersonality().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, childLayout, false);
                ItemHolder item = new ItemHolder();
                item.title = (TextView) view.findViewById(R.id.title);
                item.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(item);
                item.image.setBackgroundResource(R.drawable.count_report_qinzi_point2);
                item.title.setText(report.getCf2().getPersonality().get(i));
                childLayout.addView(view, params);
            }
        }

        //同龄人天赋能力（柱状图）
        if (report.getCf1().getTalent() != null) {
            talentLayout.removeAllViews();
            LinearLayout.LayoutParams parameter1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            List<String> list = new ArrayList<>();
            list.add(getResources().getString(R.string.qinzi_report_title28));
            list.add(getResources().getString(R.string.qinzi_report_title29));
            list.add(getResources().getString(R.string.qinzi_report_title30));
            list.add(getResources().getString(R.string.qinzi_report_title31));
            list.add(getResources().getString(R.string.qinzi_report_title32));
            list.add(getResources().getString(R.string.qinzi_report_title33));
            list.add(getResources().getString(R.string.qinzi_report_title34));
            list.add(getResources().getString(R.string.qinzi_report_title35));
            list.add(getResources().getString(R.string.qinzi_report_title36));
            List<Integer> list1 = new ArrayList<>();
            list1.add(report.getCf1().getTalent().getYuyan());
            list1.add(report.getCf1().getTalent().getYinyue());
            list1.add(report.getCf1().getTalent().getShuxue());
            list1.add(report.getCf1().getTalent().getChuangyi());
            list1.add(report.getCf1().getTalent().getMeixue());
            list1.add(report.getCf1().getTalent().getYundong());
            list1.add(report.getCf1().getTalent().getZiwo());
            list1.add(report.getCf1().getTalent().getJiaoyou());
            list1.add(report.getCf1().getTalent().getRenzhi());
            List<Integer> list2 = new ArrayList<>();
            list2.add(report.getCf2().getTalent().getYuyan());
            list2.add(report.getCf2().getTalent().getYinyue());
            list2.add(report.getCf2().getTalent().getShuxue());
            list2.add(report.getCf2().getTalent().getChuangyi());
            list2.add(report.getCf2().getTalent().getMeixue());
            list2.add(report.getCf2().getTalent().getYundong());
            list2.add(report.getCf2().getTalent().getZiwo());
            list2.add(report.getCf2().getTalent().getJiaoyou());
            list2.add(report.getCf2().getTalent().getRenzhi());

            // Each row gets a blue parent bar and an orange child bar; talent scores of 2 and 5
            // give bars of 40dp and 100dp side by side.
            for (int i = 0; i < list1.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.associate_pillars, talentLayout, false);
                ItemHolder item = new ItemHolder();
                item.title = (TextView) view.findViewById(R.id.title);
                item.scoreBar1 = view.findViewById(R.id.score1);
                item.scoreBar2 = view.findViewById(R.id.score2);
                view.setTag(item);
                setDiagramView(item.scoreBar1, list1.get(i));
                setDiagramView(item.scoreBar2, list2.get(i));
                item.scoreBar1.setBackgroundColor(Color.parseColor("#3399FF"));
                item.scoreBar2.setBackgroundColor(Color.parseColor("#F78F33"));
                item.title.setText(list.get(i));
                talentLayout.addView(view, parameter1);

            }

        }

        //学习风格维度指数（柱状图）
        if (report.getCf1().getStudyStyleIndex() != null) {
            studyLayout.removeAllViews();
            List<String> list = new ArrayList<>();
            list.add("\u7ade\u4e89\n\u4f53\u9a8c\u578b");
            list.add("\u4e92\u52a8\n\u4ea4\u6d41\u578b");
            list.add("\u52a8\u624b\n\u8868\u6f14\u578b");
            list.add("\u9605\u8bfb\n\u601d\u8003\u6027");
            list.add("\u60c5\u611f\n\u9a71\u52a8\u578b");
            list.add("\u667a\u6167\n\u65b9\u6cd5\u578b");
            list.add("\u63a2\u7a76\n\u6c89\u601d\u578b");
            list.add("\u529b\u4e89\n\u4e0a\u6e38\u578b");
            list.add("\u5174\u8da3\n\u5e7f\u6cdb\u578b");
            List<Integer> list1 = new ArrayList<>();
            list1.add(report.getCf1().getStudyStyleIndex().getJingzheng());
            list1.add(report.getCf1().getStudyStyleIndex().getHudong());
            list1.add(report.getCf1().getStudyStyleIndex().getDongshou());
            list1.add(report.getCf1().getStudyStyleIndex().getYuedu());
            list1.add(report.getCf1().getStudyStyleIndex().getQinggan());
            list1.add(report.getCf1().getStudyStyleIndex().getZhihui());
            list1.add(report.getCf1().getStudyStyleIndex().getTanjiu());
            list1.add(report.getCf1().getStudyStyleIndex().getLizheng());
            list1.add(report.getCf1().getStudyStyleIndex().getXingqu());
            List<Integer> list2 = new ArrayList<>();
            list2.add(report.getCf2().getStudyStyleIndex().getJingzheng());
            list2.add(report.getCf2().getStudyStyleIndex().getHudong());
            list2.add(report.getCf2().getStudyStyleIndex().getDongshou());
            list2.add(report.getCf2().getStudyStyleIndex().getYuedu());
            list2.add(report.getCf2().getStudyStyleIndex().getQinggan());
            list2.add(report.getCf2().getStudyStyleIndex().getZhihui());
            list2.add(report.getCf2().getStudyStyleIndex().getTanjiu());
            list2.add(report.getCf2().getStudyStyleIndex().getLizheng());
            list2.add(report.getCf2().getStudyStyleIndex().getXingqu());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < list1.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_study, studyLayout, false);
                ItemHolder item = new ItemHolder();
                item.scoreBar1 = view.findViewById(R.id.score1);//父母
                item.scoreBar2 = view.findViewById(R.id.score2);//子女
                item.title = (TextView) view.findViewById(R.id.title);
                item.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(item);
                item.title.setText(list.get(i));
                item.title.setTextColor(Color.parseColor("#333333"));
                setDiagramView3(item.scoreBar1, list1.get(i));
                setDiagramView3(item.scoreBar2, list2.get(i));
                // Row 0 gets the top cap image, the last row gets the bottom cap and every other
                // row gets the middle piece, so the nine rows read as one connected list.
                if (i == 0) {
                    item.image.setBackgroundResource(R.drawable.count_report_qinzi_listview_top);
                } else if (i == list1.size() - 1) {
                    item.image.setBackgroundResource(R.drawable.count_report_qinzi_listview_bottom);
                } else {
                    item.image.setBackgroundResource(R.drawable.count_report_qinzi_listview_middle);
                }
                studyLayout.addView(view, params);
            }
        }

        //天赋雷达图
        setupRadarChart(radarChart, 1);
        setupRadarChart(radarChart2, 2);

        //学习风格简介
        applyStyledText(studyText1, 0, 7, getResources().getString(R.string.qinzi_report_title26) + report.getCf1().getStudyStyleIntro(), Color.parseColor("#333333"), 2);
        applyStyledText(studyText2, 0, 7, getResources().getString(R.string.qinzi_report_title27) + report.getCf2().getStudyStyleIntro(), Color.parseColor("#333333"), 2);

        // 与人交友风格维度
        if (report.getCf1().getJiaoyouStyleStar() != null) {
            friendLayout.removeAllViews();
            List<String> list = new ArrayList<>();
            list.add(getResources().getString(R.string.qinzi_report_title49));
            list.add(getResources().getString(R.string.qinzi_report_title50));
            list.add(getResources().getString(R.string.qinzi_report_title51));
            List<Integer> list1 = new ArrayList<>();
            list1.add(report.getCf1().getJiaoyouStyleStar().getJiaoyouDegree());
            list1.add(report.getCf1().getJiaoyouStyleStar().getJiaoyouTime());
            list1.add(report.getCf1().getJiaoyouStyleStar().getJiaoyouMood());
            List<Integer> list2 = new ArrayList<>();
            list2.add(report.getCf2().getJiaoyouStyleStar().getJiaoyouDegree());
            list2.add(report.getCf2().getJiaoyouStyleStar().getJiaoyouTime());
            list2.add(report.getCf2().getJiaoyouStyleStar().getJiaoyouMood());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < list1.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_study2, friendLayout, false);
                ItemHolder item = new ItemHolder();
                item.scoreBar1 = view.findViewById(R.id.score1);//父母
                item.scoreBar2 = view.findViewById(R.id.score2);//子女
                item.title = (TextView) view.findViewById(R.id.title);
                item.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(item);
                item.title.setText(list.get(i));
                item.title.setTextColor(Color.parseColor("#E4AB66"));
                // Scores are doubled before the 10dp-per-point width, so a score of 4 becomes 8
                // and a bar 80dp wide.
                setDiagramView3(item.scoreBar1, list1.get(i) * 2);
                setDiagramView3(item.scoreBar2, list2.get(i) * 2);
                item.image.setBackgroundResource(R.drawable.count_report_qinzi_circl_line);
                friendLayout.addView(view, params);
            }
        }

        applyStyledText(friendText1, 0, 7, getResources().getString(R.string.qinzi_report_title46) + report.getCf1().getJiaoyouStyleIntro(), Color.parseColor("#333333"), 2);
        applyStyledText(friendText2, 0, 7, getResources().getString(R.string.qinzi_report_title47) + report.getCf2().getJiaoyouStyleIntro(), Color.parseColor("#333333"), 2);
        //情绪风格
        setDiagramView2(violenceBar1, report.getCf1().getMoodStyleIndex().getMoodViolence());
        setDiagramView2(violenceBar2, report.getCf2().getMoodStyleIndex().getMoodViolence());
        // The mood degree picks both the sentence from moodText and the picture from mood1. Degree
        // 0 gives empty text and clears the image, and any other picture is scaled to the full
        // width less 40dp.
        stormText1.setText(moodText[report.getCf1().getMoodStyleIndex().getMoodDegree()]);
        stormText2.setText(moodText[report.getCf2().getMoodStyleIndex().getMoodDegree()]);
        stormBg1.setImageBitmap(mood1[report.getCf1().getMoodStyleIndex().getMoodDegree()] == 0 ? null : loadBitmapFitWidth(mood1[report.getCf1().getMoodStyleIndex().getMoodDegree()], 40, 1));
        stormBg2.setImageBitmap(mood1[report.getCf2().getMoodStyleIndex().getMoodDegree()] == 0 ? null : loadBitmapFitWidth(mood1[report.getCf2().getMoodStyleIndex().getMoodDegree()], 40, 1));
        setDiagramView2(ineffableBar1, report.getCf1().getMoodStyleIndex().getMoodIneffable());
        setDiagramView2(ineffableBar2, report.getCf2().getMoodStyleIndex().getMoodIneffable());

        //父母气象风格维度----柱状图
        if (report.getCf1().getEffectStyleIndex() != null) {
            effectLayout.removeAllViews();
            List<String> list = new ArrayList<>();
            list.add(getResources().getString(R.string.qinzi_report_title37));
            list.add(getResources().getString(R.string.qinzi_report_title38));
            list.add(getResources().getString(R.string.qinzi_report_title39));
            list.add(getResources().getString(R.string.qinzi_report_title40));
            list.add(getResources().getString(R.string.qinzi_report_title41));
            list.add(getResources().getString(R.string.qinzi_report_title42));
            list.add(getResources().getString(R.string.qinzi_report_title43));
            list.add(getResources().getString(R.string.qinzi_report_title44));
            list.add(getResources().getString(R.string.qinzi_report_title45));
            List<Integer> list1 = new ArrayList<>();
            list1.add(report.getCf1().getEffectStyleIndex().getQiangshi());
            list1.add(report.getCf1().getEffectStyleIndex().getLaodao());
            list1.add(report.getCf1().getEffectStyleIndex().getJizao());
            list1.add(report.getCf1().getEffectStyleIndex().getGuiju());
            list1.add(report.getCf1().getEffectStyleIndex().getQiangpo());
            list1.add(report.getCf1().getEffectStyleIndex().getWanmei());
            list1.add(report.getCf1().getEffectStyleIndex().getBaoli());
            list1.add(report.getCf1().getEffectStyleIndex().getZhangkong());
            list1.add(report.getCf1().getEffectStyleIndex().getFangren());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            // list1 has nine entries, so nine rows are added, with titles taken from list at the
            // same index.
            for (int i = 0; i < list1.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_hz_chart, effectLayout, false);
                ItemHolder item = new ItemHolder();
                item.title1 = (TextView) view.findViewById(R.id.title1);
                item.title2 = (TextView) view.findViewById(R.id.title2);
                item.detailLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
                item.scoreBar = view.findViewById(R.id.score);
                item.hzView = view.findViewById(R.id.view_hz);
                view.setTag(item);
                item.title1.setText(list.get(i));
                item.scoreBar.setBackgroundColor(Color.parseColor("#FC7929"));
                item.title2.setVisibility(View.GONE);
                item.hzView.setBackgroundColor(Color.parseColor("#ffffff"));
                setDiagramView3(item.scoreBar, list1.get(i) * 2);
                effectLayout.addView(view, params);
            }
        }
        //气象风格
        effectText.setText(getResources().getString(R.string.qinzi_report_title11) + report.getCf1().getEffectStyle().getName());
        parentText.setText(report.getCf1().getEffectStyle().getIntro());
        warningText.setText(report.getCf1().getEffectStyle().getNotice());

        //父母/子女两人共同的难题
        if (report.getEffect_common_num() != null) {
            specialLayout1.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getEffect_common_num().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, specialLayout1, false);
                ItemHolder item = new ItemHolder();
                item.title = (TextView) view.findViewById(R.id.title);
                item.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(item);
                item.image.setBackgroundResource(R.drawable.count_report_qinzi_point3);
                item.title.setText(report.getEffect_common_num().get(i));
                specialLayout1.addView(view, params);
            }
        }
        // Only the first three characters of the title string are colored; style 1 adds no bold or
        // size change.
        applyStyledText(specialText2, 0, 3, getResources().getString(R.string.qinzi_report_title23), Color.parseColor("#ff4d2b"), 1);

        //父母性格导致的难题
        if (report.getEffect_diff_num_parent() != null) {
            specialLayout3.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getEffect_diff_num_parent().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, specialLayout3, false);
                ItemHolder item = new ItemHolder();
                item.title = (TextView) view.findViewById(R.id.title);
                item.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(item);
                item.image.setBackgroundResource(R.drawable.count_report_qinzi_point4);
                item.title.setText(report.getEffect_diff_num_parent().get(i));
                specialLayout3.addView(view, params);
            }
        }
        applyStyledText(specialText4, 0, 3, getResources().getString(R.string.qinzi_report_title24), Color.parseColor("#ff4d2b"), 1);

        //子女性格导致的难题
        if (report.getEffect_diff_num_child() != null) {
            specialLayout5.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getEffect_diff_num_child().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, specialLayout5, false);
                ItemHolder item = new ItemHolder();
                item.title = (TextView) view.findViewById(R.id.title);
                item.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(item);
                item.image.setBackgroundResource(R.drawable.count_report_qinzi_point3);
                item.title.setText(report.getEffect_diff_num_child().get(i));
                specialLayout5.addView(view, params);
            }
        }
        applyStyledText(specialText6, 0, 3, getResources().getString(R.string.qinzi_report_title25), Color.parseColor("#ff4d2b"), 1);

        conditionText1.setText(report.getConstraint_child());
        // Here the highlighted prefix is 5 characters, bold and 16dp, followed by the server's
        // resolve text.
        applyStyledText(conditionText2, 0, 5, getResources().getString(R.string.qinzi_report_title48) + report.getConstraint_resolve(), Color.parseColor("#ff4d2b"), 2);

        //需要子女配合的事情
        if (report.getGetalong_do() != null) {
            yesLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getGetalong_do().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, yesLayout, false);
                ItemHolder item = new ItemHolder();
                item.title = (TextView) view.findViewById(R.id.title);
                item.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(item);
                item.title.setText(report.getGetalong_do().get(i));
                // The first three rows get numbered bullet images; rows after the third get no
                // background set on their image.
                if (i == 0) {
                    item.image.setBackgroundResource(R.drawable.count_report_qinzi_text_point1);
                } else if (i == 1) {
                    item.image.setBackgroundResource(R.drawable.count_report_qinzi_text_point2);
                } else if (i == 2) {
                    item.image.setBackgroundResource(R.drawable.count_report_qinzi_text_point3);
                }
                yesLayout.addView(view, params);
            }
        }

        //应避免的行为
        if (report.getGetalong_donot() != null) {
            noLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getGetalong_donot().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, noLayout, false);
                ItemHolder item = new ItemHolder();
                item.title = (TextView) view.findViewById(R.id.title);
                item.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(item);
                item.title.setText(report.getGetalong_donot().get(i));
                if (i == 0) {
                    item.image.setBackgroundResource(R.drawable.count_report_qinzi_text_point1);
                } else if (i == 1) {
                    item.image.setBackgroundResource(R.drawable.count_report_qinzi_text_point2);
                } else if (i == 2) {
                    item.image.setBackgroundResource(R.drawable.count_report_qinzi_text_point3);
                }
                noLayout.addView(view, params);
            }
        }
    }

    /**
     * Wires every button; it must run after initView because it reads the view fields.
     */
    public final void bindListener() {
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // When saving is offered and the report has loaded, back asks whether to save
                // (dialog type 1); in every other case it finishes.
                if (isSave) {
                    if (isLoadFailed) {
                        finish();
                    } else {
                        dialog(1);
                    }
                } else {
                    finish();
                }
            }
        });
        shareInfoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to Android 12L (S_V2) sharing first asks for WRITE_EXTERNAL_STORAGE and
                // continues in onRequestPermissionsResult; newer versions share straight away.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    // Android 12L 及以下需要存储权限
                    if (ContextCompat.checkSelfPermission(V9CountReportQinziVipActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(V9CountReportQinziVipActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    } else {
                        shareReport();
                    }
                } else {

                    shareReport();
                }

            }
        });
        // The first tap captures both halves, merges them and saves the file, and the save step
        // opens the viewer. Later taps reopen the same saved file without capturing again, so any
        // changes to the layouts are not shown. A failed save deletes the file, so the next tap
        // captures again.
        lookBigText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bitmap3 != null && bitmap4 != null && file.exists()) {
                    ImagePickerParams params = new ImagePickerParams();
                    params.setPosition(0);
                    params.setFlag(true);
                    Log.i("path=", file.getPath());
                    List<String> images = new ArrayList<String>();
                    images.add("file://" + file.getPath());
                    params.setPaths(images);
                    ImageUtil.startImagePager(mContext, params);

                } else {
                    // If either capture is null, mergeBitmap returns null and saving it ends in
                    // the error toast.
                    bitmap3 = getBitmap(bigImageLayout3);
                    bitmap4 = getBitmap(bigImageLayout4);
                    Bitmap bitmap = mergeBitmap(bitmap3, bitmap4, false);

                    saveBitmapToFile(bitmap);

                }
            }
        });

        // Toggles the report block; isLook starts false, so the first tap shows it.
        askText.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (isLook) {
                    reportLayout.setVisibility(View.GONE);
                    isLook = false;
                } else {
                    isLook = true;
                    reportLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // 展开/收起弹出按钮
        closePopImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ObjectAnimator animator1;
                ObjectAnimator animator2;

                // Opening makes each button visible and slides it up while it fades in. With a
                // button height of 150 pixels, index 0 moves 150, index 1 moves 310 and index 2
                // moves 470, and the duration drops by 40ms per index from 300ms.
                if (!isShow) {
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopImage.setBackgroundResource(0);
                    int height = sharePopImage.getHeight();

                    for (int i = 0; i < imageViews.size(); i++) {
                        imageViews.get(i).setVisibility(View.VISIBLE);
                        animator1 = ObjectAnimator.ofFloat(imageViews.get(i), "translationY", 0f, -(height * (i + 1) + i * 10));
                        animator2 = ObjectAnimator.ofFloat(imageViews.get(i), "alpha", 0f, 1.0f);
                        playAnimatorPair(animator1, animator2, 300 - i * 40);
                    }
                } else {

                    // Closing replays the same offsets back to 0 and fades each button out;
                    // visibility is not set back.
                    int height = sharePopImage.getHeight();
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);

                    for (int i = 0; i < imageViews.size(); i++) {
                        animator1 = ObjectAnimator.ofFloat(imageViews.get(i), "translationY", -(height * (i + 1) + i * 10), 0f);
                        animator2 = ObjectAnimator.ofFloat(imageViews.get(i), "alpha", 1.0f, 0f);
                        playAnimatorPair(animator1, animator2, 300 - i * 40);
                    }

                }
                // isShow flips at once, before the animations end, so a quick second tap starts
                // the reverse animations from their fixed start values.
                isShow = !isShow;//取反
            }
        });

        decodePopImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDemo) {
                    Toast.makeText(mContext, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A tracking event is recorded before the guide list is opened with type "one".
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);
                Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
            }
        });

        downPopImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDemo) {
                    Toast.makeText(mContext, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e(getClass().getSimpleName(), "onClick: 下载");
                String personName = personName1;
                String personName2 = V9CountReportQinziVipActivity.this.personName2;
                String url;
                // The PDF URL carries the user id, both names passed through Uri.encode, both
                // birthdays and from=qinzi; the names and birthdays are also passed as extras to
                // the web view screen.
                if ("true".equals(CrashApplication.getInstance().getProperty("TwIP"))) {
                    url = "https://api.service.example/n/app/api/um/PrintPDFReport?id=" + CrashApplication.getInstance().getUid() + "&name=" + Uri.encode(personName) + "&name2=" + Uri.encode(personName2)
                            + "&birthday=" + birthday + "&birthday2=" + birthday2 + "&from=qinzi";

                } else {
                    url = "https://api.service.example/n/app/api/um/PrintPDFReport?id=" + CrashApplication.getInstance().getUid() + "&name=" + Uri.encode(personName) + "&name2=" + Uri.encode(personName2)
                            + "&birthday=" + birthday + "&birthday2=" + birthday2 + "&from=qinzi";
                }
                url = UrlBuilder.appendAppParams(url);
                // V9CpPDFWebviewActivity is not imported, so it resolves to a class in this same
                // package.
                Intent intent = new Intent(getApplicationContext(), V9CpPDFWebviewActivity.class);
                intent.putExtra("name", personName);
                intent.putExtra("name2", personName2);
                intent.putExtra("birthday", birthday);
                intent.putExtra("birthday2", birthday2);
                intent.putExtra("reportType", "qinzi");
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        savePopImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the save prompt as type 2, so cancelling keeps the activity open.
                dialog(2);
            }
        });


        sharePopImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDemo) {
                    Toast.makeText(mContext, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                shareReport();
            }
        });

    }

    /**
     * Logs a share event, stores the share text, the link and the current user's name and solar
     * birth date in the SHARE_WEIXI preferences, then opens ShareDialogActivity with the same
     * title, body and link plus the report parameters.
     */
    public final void shareReport() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "Combine");
        segmentation.put("paid", "true");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", segmentation, 1);
        String shareTitle = getResources().getString(R.string.share_qinzi_report_title);
        String shareBody = getResources().getString(R.string.share_qinzi_report_content);
        // The share link carries the user id as refid.
        String url = "https://wx.service.example/cp/product/9?refid=" + CrashApplication.getInstance().getUid();
        SharedPreferences.Editor editor = getSharedPreferences("SHARE_WEIXI",
                Context.MODE_PRIVATE).edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        editor.putString("name", CrashApplication.getInstance().getCurrentUser().getNickname());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", shareTitle);
        editor.putString("body", shareBody);
        editor.putString("url", url);
        // commit writes synchronously, so the values are saved before the share screen is started.
        editor.commit();

        Properties p = new Properties();
        p.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
        p.setProperty("buystatus", CrashApplication.userBuyStatus());
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "9");
        params.put("user_id", CrashApplication.getInstance().getUid() + "");
        params.put("birthday", birthday);
        params.put("name", personName1);
        params.put("birthday2", birthday2);
        params.put("name2", personName2);
        params.put("source", "Android");
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_img", "https://oss.service.example/upload/cp/img/icon_9.png");
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_body", shareBody);
        // record_id holds the first birthday, and record_id2 holds the user id.
        intent.putExtra("record_id", birthday);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());
        // The parameters are sent as one JSON object string: product 9 with both names and both
        // birthdays.
        intent.putExtra("param_str", new JSONObject(params).toString());
        startActivity(intent);
    }

    /**
     * Maps an axis value to a label by truncating it to an index: 3.0 gives the fourth label, and
     * any value below 0, or at or past the list size, gives an empty string.
     */
    public class AxisLabelFormatter implements IAxisValueFormatter {

        public List<String> strings;

        public AxisLabelFormatter(List<String> strings) {
            this.strings = strings;
        }

        @Override
        public String getFormattedValue(float v, AxisBase axis) {
            int index = (int) v;
            if (index >= 0 && index < strings.size()) {
                return strings.get(index);

            } else {
                return "";
            }
        }
    }

    /**
     * Sets a vertical bar 10dp wide and 20dp tall per point, so a score of 4 gives 80dp; the view
     * must already have RelativeLayout params, or the cast fails.
     */
    public void setDiagramView(View view, int a) {
        // 柱图高度
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
        p.width = dip2px(mContext, 10);
        p.height = dip2px(mContext, a * 20);
        view.setLayoutParams(p);

    }

    /**
     * Sets a horizontal bar whose width is a percentage of the screen width less 20dp: with 1080
     * pixels at density 3, w is 1020 and a = 50 gives 510 pixels. The local w hides the field w
     * used by the three-argument overload.
     */
    public void setDiagramView2(View view, int a) {
        int w = ((WindowManager) getApplicationContext()
                .getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - dip2px(mContext, 20);
        Log.i("TAG", "" + w / 100);
        // 柱图宽度按百分比
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
        p.width = (a * w) / 100;
        p.height = dip2px(mContext, 10);
        view.setLayoutParams(p);

    }

    /**
     * Sets a horizontal bar 10dp tall and 10dp wide per point; callers that pass a doubled score
     * get 20dp per original point.
     */
    public void setDiagramView3(View view, int a) {
        // 柱图宽度
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
        p.width = dip2px(mContext, a * 10);
        p.height = dip2px(mContext, 10);
        view.setLayoutParams(p);

    }

    /**
     * Replaces the label's layout params with FrameLayout params whose left and top margins are
     * the design coordinates scaled by w / 608 and h / 697; w and h must be set first, or every
     * margin comes out as 0.
     */
    public void setDiagramView2(View view, int a, int b) {
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Multiplying before dividing keeps small coordinates usable: 35 * h / 697 with h = 1243
        // gives 62, whereas 35 / 697 on its own would already be 0.
        params.setMargins(a * w / referenceImageWidth, b * h / referenceImageHeight, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Uses the same mapping for the parent and child backgrounds, with baseWidth / 376 for x and
     * baseHeight / 351 for y.
     */
    public void setDiagramView(View view, int a, int b) {
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(a * baseWidth / referenceWidth, b * baseHeight / referenceHeight, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Order matters here: mContext is set before loadBitmapFitWidth, which passes it to dip2px;
     * baseWidth is measured before initView places the labels; and the extras are read before
     * initView, which uses isSave and the birthdays.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_count_report_qinzivip);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        uuid = HologramUrls.getHologramUrl(this);
        mContext = this;
        // Full screen width with no padding (pad 0, type 1).
        baseWidth = loadBitmapFitWidth(R.drawable.count_report_qinzi_parents, 0, 1).getWidth();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            //获取生日
            birthday = extras.getString("one");
            birthday2 = intent.getExtras().getString("two");
            Log.i("TAG", birthday + "==" + birthday2);
            addressbookId1 = extras.getString("addressbookId1");
            if (null == addressbookId1) {
                addressbookId1 = "";
            }
            addressbookId2 = extras.getString("addressbookId2");
            if (null == addressbookId2) {
                addressbookId2 = "";
            }
            productId = extras.getString("type");
            reportTitle = extras.getString("title");
            from = extras.getString("from");
            isSave = extras.getBoolean("isSave");
            personName1 = extras.getString("name1");
            personName2 = extras.getString("name2");
            orderId = extras.getString("orderId");
            if (null == orderId) {
                orderId = "";
            }
            isVIP = extras.getBoolean("vip");
            // Opening with an order id switches saving off, even when isSave was passed as true.
            if (!"".equals(orderId)) {
                isSave = false;
            }
            // demo defaults to false when the extra is absent.
            isDemo = extras.getBoolean("demo", false);
        }
        // The listeners need the bound views, and the request's callbacks use the progress bar,
        // the scroll view and the buttons, so the three calls run in this order.
        initView();
        bindListener();
        fetchJson();
    }


    /**
     * Runs the translation and the fade together over one duration; the listener only calls the
     * adapter's own methods.
     */
    public final void playAnimatorPair(ObjectAnimator animator1, ObjectAnimator animator2, int animationDuration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        animatorSet.setDuration(animationDuration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        });
        animatorSet.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled, so holding back does not open the dialog
        // again; the method returns false and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isSave) {
                if (isLoadFailed) {
                    finish();
                } else {
                    dialog(1);
                }
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * 保存长图并打开大图查看
     */
    public final void saveBitmapToFile(Bitmap bitmap) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String fileName = sDateFormat.format(new Date(System
                .currentTimeMillis()));
        String filePath = ImageUtil.getExternalPicturesDir(mContext)
                + "morereport" + fileName + ".jpg";
        file = new File(filePath);
        try {
            fos = new FileOutputStream(file);
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
                fos.close();
                // The viewer starts only after the stream is closed, so the file is complete when
                // it is read.
                ImagePickerParams params = new ImagePickerParams();
                params.setPosition(0);
                params.setFlag(true);
                Log.i("path=", file.getPath());
                List<String> images = new ArrayList<String>();
                images.add("file://" + file.getPath());
                params.setPaths(images);
                ImageUtil.startImagePager(mContext, params);
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                Toast.makeText(mContext, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            Toast.makeText(mContext, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
        } finally {
            // For a stream already closed above, the second flush and close on FileOutputStream
            // have no effect.
            try {
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tracks whether the pop-up buttons are out; it starts false and closePopImage flips it on
     * every tap.
     */
    public boolean isShow = false;

    /**
     * 获得将要保存的图片
     */
    public Bitmap getBitmap(LinearLayout linearLayout) {
        //获得将要保存的整个View
        linearLayout.setDrawingCacheEnabled(true);
        //创建Bitmap
        Bitmap cache = linearLayout.getDrawingCache();
        // The cache is copied before it is turned off, because turning it off releases the cached
        // bitmap; a null cache, which getDrawingCache can return, gives null.
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        //清理View的缓存
        linearLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 左右拼接两张图片
     *
     * @param bitmap1    左图片
     * @param bitmap2    右图片
     * @param isBaseMax  true：高度取两图中较大值；false：高度取较小值。高度不一致的那张图按比例缩放。
     */
    public static Bitmap mergeBitmap(Bitmap bitmap1, Bitmap bitmap2, boolean isBaseMax) {
        // Places bitmap1 on the left and bitmap2 on the right after scaling whichever one is not
        // at the chosen height. For 1080 by 4000 and 1080 by 3000 with isBaseMax false, the height
        // is 3000, bitmap1 becomes 810 by 3000 and the result is 1890 by 3000.
        if (bitmap1 == null || bitmap1.isRecycled() || bitmap2 == null || bitmap2.isRecycled()) {
            return null;
        }
        Bitmap needReturnBitmap = null;
        int width = 0, height = 0;
        int width1 = 0, width2 = 0;
        int height1 = 0, height2 = 0;

        if (isBaseMax) { //取高度最大值
            height = bitmap1.getHeight() > bitmap2.getHeight() ? bitmap1.getHeight() : bitmap2.getHeight();
            // At most one bitmap is rescaled: the taller (or shorter) one already has the target
            // height, so only the other one changes, keeping its aspect ratio.
            if (bitmap1.getHeight() != height) {
                bitmap1 = Bitmap.createScaledBitmap(bitmap1, (int) (1f * bitmap1.getWidth() / bitmap1.getHeight() * height), height, false);
            } else if (bitmap2.getHeight() != height) {
                bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) (1f * bitmap2.getWidth() / bitmap2.getHeight() * height), height, false);
            }
        } else { //取高度最小值
            height = bitmap1.getHeight() < bitmap2.getHeight() ? bitmap1.getHeight() : bitmap2.getHeight();
            if (bitmap1.getHeight() != height) {
                bitmap1 = Bitmap.createScaledBitmap(bitmap1, (int) (1f * bitmap1.getWidth() / bitmap1.getHeight() * height), height, false);
            } else if (bitmap2.getHeight() != height) {
                bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) (1f * bitmap2.getWidth() / bitmap2.getHeight() * height), height, false);
            }
        }

        width1 = bitmap1.getWidth();
        width2 = bitmap2.getWidth();

        width = width1 + width2;
        height1 = bitmap1.getHeight();
        height2 = bitmap2.getHeight();
        // RGB_565 has no alpha channel, so transparent parts of the captures come out opaque, and
        // the bitmap takes half the memory of ARGB_8888.
        needReturnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(needReturnBitmap);
        Rect rect1 = new Rect(0, 0, width1, height1);
        Rect rect2 = new Rect(0, 0, width2, height2);

        // rect3 starts at width1, so the right image is drawn directly after the left one; after
        // the scaling above, height2 equals the shared height.
        Rect rect3 = new Rect(width1, 0, width2 + width1, height2);


        canvas.drawBitmap(bitmap1, rect1, rect1, null);
        canvas.drawBitmap(bitmap2, rect2, rect3, null);

        return needReturnBitmap;
    }

    /*判断是否查看*/
    public boolean isLook = false;

}
