/*
 * Shows a child's birth-date report fetched from the server and lets the user open it as a PDF,
 * share it, save the person to the address book or submit an order. onCreate reads the birth date,
 * name and flags from the intent. It then scales the fixed artwork in findViews, attaches the
 * click handlers and calls fetchJson. Only a response with code 0 is parsed into report, after
 * which loadView fills the texts, radar chart, bar rows and mood icons. Handlers read the shared
 * state set along the way: report, year/month/day, personName, saveEnabled and loadFailed. Dialogs
 * share currentDialog and dialogView, and the name watcher relies on fields bound in editName.
 */
package net.syrivik.mima96.activity.report;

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

import app.common.AppConfig;
import app.common.DateUtils;
import app.enums.ModuleType;
import app.imagepreview.ImagePickerParams;
import app.util.AuthRequest;
import app.util.ImageUtil;
import app.util.LunarDate;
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
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AddressBookAddActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PDFWebviewActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.ReportChild;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import androidx.core.app.ActivityCompat;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

public class CountReportChildVipActivity extends Activity {

    /**
     * Set to this in onCreate before anything else; dip2px and the decode helpers read it, so
     * calling them earlier would use a null context.
     */
    Context context;

    /**
     * Parsed from the data object of the report response in fetchJson and null until then;
     * loadView, setChartData2 and shareReport all dereference it.
     */
    ReportChild report;

    /**
     * Pop-up action icons in the order they fan out upward from closePopIv; icon i moves up (i +
     * 1) icon heights plus 10 × i pixels. findViews fills the list once and adds savePopIv only
     * when saveEnabled is true.
     */
    private List<ImageView> popIconList = new ArrayList<>();

    /**
     * Request code for the storage permission request made by both share buttons;
     * onRequestPermissionsResult acts only on results carrying this value.
     */
    private int requestCode = 1;

    /**
     * True while the pop-up icons are fanned out; it is flipped at the end of each closePopIv
     * click, after the open or close animations have started.
     */
    private boolean popOpened = false;

    /**
     * Birth date from the intent extras, 0 when missing. The report request and the share data use
     * it unpadded, while the order and the PDF link zero-pad month and day to two digits.
     */
    private int year,month,day;

    /**
     * From the is_lunar extra; only toAddressBook reads it, and when it is true it also stores a
     * lunar birthday string.
     */
    private boolean isLunar = false;

    /**
     * Never null after onCreate, because a missing or blank name extra becomes the empty string;
     * fetchJson URL-encodes it and loadView shows it under the pinyin line.
     */
    private String personName = "";

    /**
     * From the is_save extra, default true. When false, the save icon is left out of the pop-up
     * list and both back paths finish at once instead of offering to save.
     */
    private boolean saveEnabled = true;

    /**
     * Indexed directly by report.getCode(). Slot 0 is an empty placeholder so codes 1 to 9 line up
     * with their entries, and a code outside 0–9 throws ArrayIndexOutOfBoundsException inside
     * loadView.
     */
    private final String[] personalityImageUrls = {
            "",
            "https://cdn.report-app.example/upload/wxapp/images/personality_report_1.png",
            "https://cdn.report-app.example/upload/wxapp/images/personality_report_2.png",
            "https://cdn.report-app.example/upload/wxapp/images/personality_report_3.png",
            "https://cdn.report-app.example/upload/wxapp/images/personality_report_4.png",
            "https://cdn.report-app.example/upload/wxapp/images/personality_report_5.png",
            "https://cdn.report-app.example/upload/wxapp/images/personality_report_6.png",
            "https://cdn.report-app.example/upload/wxapp/images/personality_report_7.png",
            "https://cdn.report-app.example/upload/wxapp/images/personality_report_8.png",
            "https://cdn.report-app.example/upload/wxapp/images/personality_report_9.png"
    };

    /**
     * Indexed by report code in the same way as personalityImageUrls; the chosen entry is loaded
     * into characterBg.
     */
    private final String[] tipImageUrls = {
            "",
            "https://cdn.report-app.example/upload/report/child/tip1.png",
            "https://cdn.report-app.example/upload/report/child/tip2.png",
            "https://cdn.report-app.example/upload/report/child/tip3.png",
            "https://cdn.report-app.example/upload/report/child/tip4.png",
            "https://cdn.report-app.example/upload/report/child/tip5.png",
            "https://cdn.report-app.example/upload/report/child/tip6.png",
            "https://cdn.report-app.example/upload/report/child/tip7.png",
            "https://cdn.report-app.example/upload/report/child/tip8.png",
            "https://cdn.report-app.example/upload/report/child/tip9.png"
    };

    /**
     * Drawable per mood degree, indexed by getMoodDegree(). Slot 0 holds 0 so that degrees 1 to 8
     * map to the eight drawables.
     */
    private final int[] moodDrawableIds = {
            0,
            R.drawable.count_report_child_qingxubo1,
            R.drawable.count_report_child_qingxubo2,
            R.drawable.count_report_child_qingxubo3,
            R.drawable.count_report_child_qingxubo4,
            R.drawable.count_report_child_qingxubo5,
            R.drawable.count_report_child_qingxubo6,
            R.drawable.count_report_child_qingxubo7,
            R.drawable.count_report_child_qingxubo8
    };

    /**
     * Indexed by report code like the other tables; the chosen image goes into heartBg.
     */
    private final String[] heartImageUrls = {
            "",
            "https://cdn.report-app.example/upload/report/child/heart1.png",
            "https://cdn.report-app.example/upload/report/child/heart2.png",
            "https://cdn.report-app.example/upload/report/child/heart3.png",
            "https://cdn.report-app.example/upload/report/child/heart4.png",
            "https://cdn.report-app.example/upload/report/child/heart5.png",
            "https://cdn.report-app.example/upload/report/child/heart6.png",
            "https://cdn.report-app.example/upload/report/child/heart7.png",
            "https://cdn.report-app.example/upload/report/child/heart8.png",
            "https://cdn.report-app.example/upload/report/child/heart9.png"
    };

    /**
     * Indexed by report code; the chosen image goes into successBg at a fixed 100 dp width (mode
     * 2).
     */
    private final String[] numImageUrls = {
            "",
            "https://cdn.report-app.example/upload/report/child/num1.png",
            "https://cdn.report-app.example/upload/report/child/num2.png",
            "https://cdn.report-app.example/upload/report/child/num3.png",
            "https://cdn.report-app.example/upload/report/child/num4.png",
            "https://cdn.report-app.example/upload/report/child/num5.png",
            "https://cdn.report-app.example/upload/report/child/num6.png",
            "https://cdn.report-app.example/upload/report/child/num7.png",
            "https://cdn.report-app.example/upload/report/child/num8.png",
            "https://cdn.report-app.example/upload/report/child/num9.png"
    };

    /** 是否展开理论组件 */
    private boolean lilunExpanded = false;

    /** 是否展开数据组件 */
    private boolean shujuExpanded = false;

    /**
     * Reference width for the coordinates passed to setDiagramView(View, int, int). Each x is
     * rescaled by bgWidth over this value.
     */
    private int designWidth = 637;

    /**
     * Vertical counterpart of designWidth: each y coordinate is multiplied by reportHeight and
     * divided by this.
     */
    private int designHeight = 573;

    /**
     * Width of count_report_child_bg after scaling to the screen width. onCreate measures it
     * before findViews, so the first setDiagramView calls already have it.
     */
    private int bgWidth;
    /**
     * Height of the report drawable after scaling to full screen width; findViews sets it just
     * before it positions the keyword labels.
     */
    private int reportHeight;

    /**
     * Converts dp to pixels with the display density, adding 0.5 before the int cast so positive
     * values round to nearest. At density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Set when the report request fails, returns a non-zero code, or throws while parsing or
     * filling views. While it is true, both back handlers finish at once instead of offering the
     * save dialog.
     */
    private boolean loadFailed = false;

    /**
     * Places a view at design coordinates (x, y) by replacing its layout params with wrap-content
     * FrameLayout margins. The code multiplies before dividing so integer division keeps
     * precision. With bgWidth 1080, x = 190 gives 190 × 1080 / 637 = 322 px; with reportHeight
     * 972, y = 365 gives 365 × 972 / 573 = 619 px.
     */
    public void setDiagramView(View view,int x,int y) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(x * bgWidth / designWidth, y * reportHeight / designHeight, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sizes a vertical bar 10 dp wide and value × 20 dp tall, so value 3 gives 60 dp and value 10
     * gives 200 dp. The view must already carry RelativeLayout.LayoutParams, otherwise the cast
     * throws ClassCastException.
     */
    public void setDiagramView(View view,int value) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = dip2px(context, 10);
        layoutParams.height = dip2px(context, value * 20);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Horizontal counterpart of setDiagramView(View, int): width value × 20 dp and height 10 dp,
     * so a score of 4 becomes an 80 dp bar. It has the same RelativeLayout.LayoutParams
     * requirement.
     */
    public void setDiagramView2(View view,int value) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = dip2px(context, value * 20);
        layoutParams.height = dip2px(context, 10);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Fetches an image through the shared Volley queue and scales it uniformly to a target width.
     * Mode 1 targets the screen width minus dipSize dp; any other mode targets dipSize dp itself.
     * For a 750 px image, a 1080 px screen and 60 dp at density 3, the target is 1080 − 180 = 900
     * px, a scale of 1.2. Any failure, in the request or while scaling, shows the launcher icon
     * instead.
     */
    public void loadImageFromNetwork(String url, final ImageView target, final float dipSize, final int mode) {

        Request<Bitmap> imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        //处理图片加载到屏幕
                        try {
                            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                            int width = dip2px(context,dipSize);
                            if (mode == 1) {
                                width = windowManager.getDefaultDisplay().getWidth() - dip2px(context,dipSize);
                            }
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            // Both axes use the same factor, which keeps the aspect ratio. Adding
                            // 0.0f forces float division; int division would give 0 for any target
                            // narrower than the source.
                            float scaleW = (width + 0.0f) / w;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleW, scaleW);
                            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                            target.setImageBitmap(scaledBitmap);
                        } catch (Exception e) {
                            Bitmap bitmapTmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            target.setImageBitmap(bitmapTmp);
                        }
                    }
                },
                0, 0,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //处理异常，出错情况下显示出错图片
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        target.setImageBitmap(bitmap);
                    }
                }
        );

        //设置请求超时时间，目前是1分钟（1分钟内无法完成图片请求就认为超时）
        imageRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        1000 * 60,
                        1,
                        1.0f
                )
        );

        //添加请求
        CrashApplication.getHttpQueue().add(imageRequest);
    }

    private ScrollView scrollView;

    private ProgressBar progressBar;

    private ImageButton backBtn;

    private ImageView shareInfoBtn;

    private ImageView headerBg;

    private ImageView askParentBtn;

    private ImageView title1Bg;

    private ImageView nameBg;

    private ImageView childBg;

    private TextView reportTv;

    private FrameLayout reportFrame;

    private ImageView reportBg;

    /**
     * Twenty-four keyword labels laid over the report artwork. findViews places each one at fixed
     * design coordinates, and loadView fills them from the matching getA() to getX() values.
     */
    private TextView keywordATv;
    private TextView keywordBTv;
    private TextView keywordCTv;
    private TextView keywordDTv;
    private TextView keywordETv;
    private TextView keywordFTv;
    private TextView keywordGTv;
    private TextView keywordHTv;
    private TextView keywordITv;
    private TextView keywordJTv;
    private TextView keywordKTv;
    private TextView keywordLTv;
    private TextView keywordMTv;
    private TextView keywordNTv;
    private TextView keywordOTv;
    private TextView keywordPTv;
    private TextView keywordQTv;
    private TextView keywordRTv;
    private TextView keywordSTv;
    private TextView keywordTTv;
    private TextView keywordUTv;
    private TextView keywordVTv;
    private TextView keywordWTv;
    private TextView keywordXTv;

    private ImageView characterBg;

    private TextView nameTv;
    private TextView birthdayTv;
    private TextView codeTv;

    private ImageView littleBg1;

    private RadarChart radarChart;

    private ImageView tianfuBg;

    private RelativeLayout lilunLayout;

    private TextView openLilunTv;

    private LinearLayout lilunContent;

    private RelativeLayout shujuLayout;

    private TextView openShujuTv;

    private LinearLayout shujuContent;

    private ImageView littleBg2;

    private ImageView title2Bg;

    private LinearLayout studyLayout;

    private ImageView littleBg3;

    private LinearLayout rjLayout;

    private LinearLayout rjLayout2;

    private ImageView littleBg4;

    private TextView violenceTv;

    private LinearLayout emoji1Layout;

    private TextView baozaoTv;

    private ImageView baozaoBg;

    private TextView fanzaoTv;

    private LinearLayout emoji3Layout;

    private ImageView littleBg5;

    private ImageView heartBg;

    private ImageView title3Bg;

    private ImageView directionBg;

    private ImageView direcbgBg;

    private TextView firstTv;

    private TextView secondTv;

    private ImageView famousBg;

    private ImageView successBg;

    private TextView successTv;

    private ImageView littleBg6;

    private ImageView age1Bg;

    private ImageView img1Bg;

    private ImageView age2Bg;

    private ImageView img2Bg;

    private ImageView age3Bg;

    private ImageView img3Bg;

    private ImageView age4Bg;

    private ImageView img4Bg;

    private TextView ageTv;
    private TextView ageTv2;
    private TextView ageTv3;
    private TextView ageTv4;
    private TextView ageTv5;
    private TextView ageTv6;
    private TextView ageTv7;

    private ImageView littleBg7;

    private TextView cpTv;

    private ImageView bottomBg;

    private RelativeLayout jiemaLayout;

    private TextView extraTv;

    private ImageView sharePopIv;

    private ImageView downPopIv;

    private ImageView lookPopIv;

    private ImageView jiemaPopIv;

    private ImageView closePopIv;

    private ImageView savePopIv;

    /**
     * Dialog shared by dialog, dialog2 and editName. Each of them assigns a new one here, so the
     * button handlers dismiss whichever was opened last.
     */
    private AlertDialog currentDialog;

    /**
     * Inflated content of the most recent of those dialogs; each of the three methods reassigns
     * it.
     */
    private View dialogView;

    /**
     * Ask-parent dialog opened from askParentBtn; show() rebuilds it on every click.
     */
    private AlertDialog reportDialog;

    private View reportDialogView;

    /**
     * Stream that saveAndPreviewBitmap writes the snapshot file through and closes.
     */
    private FileOutputStream outputStream;

    /**
     * Binds every view, decodes the fixed artwork scaled to the screen, positions the keyword and
     * name labels over the report image, and sets the highlighted static texts. It must run after
     * onCreate has set context, bgWidth and saveEnabled. The decoders need context, setDiagramView
     * needs bgWidth, and the pop-up list depends on saveEnabled. Report data is not touched here.
     */
    private void findViews() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        shareInfoBtn = (ImageView) findViewById(R.id.share_infor);

        headerBg = (ImageView) findViewById(R.id.header_bg);
        // The second argument is a dp amount taken off the screen width before scaling: 0 fills
        // the width, and 80 makes the image 80 dp narrower than the screen.
        Bitmap headerBitmap = decodeBitmapFitScreen(R.drawable.count_report_child_header, 0);
        headerBg.setImageBitmap(headerBitmap);

        askParentBtn = (ImageView) findViewById(R.id.ask_parent);

        title1Bg = (ImageView) findViewById(R.id.title1_bg);
        Bitmap title1Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_title1, 80);
        title1Bg.setImageBitmap(title1Bitmap);

        nameBg = (ImageView) findViewById(R.id.name_bg);
        Bitmap nameBitmap = decodeBitmapFitScreen(R.drawable.count_report_child_name, 100);
        nameBg.setImageBitmap(nameBitmap);

        childBg = (ImageView) findViewById(R.id.child_bg);

        reportTv = (TextView) findViewById(R.id.report_tv);
        reportFrame = (FrameLayout) findViewById(R.id.report_frameLayout);

        reportBg = (ImageView) findViewById(R.id.report_bg);
        Bitmap reportBitmap = decodeFullWidthBitmap(R.drawable.report);
        reportBg.setImageBitmap(reportBitmap);

        keywordATv = (TextView) findViewById(R.id.countreport_keyword_a_tv);
        keywordBTv = (TextView) findViewById(R.id.countreport_keyword_b_tv);
        keywordCTv = (TextView) findViewById(R.id.countreport_keyword_c_tv);
        keywordDTv = (TextView) findViewById(R.id.countreport_keyword_d_tv);
        keywordETv = (TextView) findViewById(R.id.countreport_keyword_e_tv);
        keywordFTv = (TextView) findViewById(R.id.countreport_keyword_f_tv);
        keywordGTv = (TextView) findViewById(R.id.countreport_keyword_g_tv);
        keywordHTv = (TextView) findViewById(R.id.countreport_keyword_h_tv);
        keywordITv = (TextView) findViewById(R.id.countreport_keyword_i_tv);
        keywordJTv = (TextView) findViewById(R.id.countreport_keyword_j_tv);
        keywordKTv = (TextView) findViewById(R.id.countreport_keyword_k_tv);
        keywordLTv = (TextView) findViewById(R.id.countreport_keyword_l_tv);
        keywordMTv = (TextView) findViewById(R.id.countreport_keyword_m_tv);
        keywordNTv = (TextView) findViewById(R.id.countreport_keyword_n_tv);
        keywordOTv = (TextView) findViewById(R.id.countreport_keyword_o_tv);
        keywordPTv = (TextView) findViewById(R.id.countreport_keyword_p_tv);
        keywordQTv = (TextView) findViewById(R.id.countreport_keyword_q_tv);
        keywordRTv = (TextView) findViewById(R.id.countreport_keyword_r_tv);
        keywordSTv = (TextView) findViewById(R.id.countreport_keyword_s_tv);
        keywordTTv = (TextView) findViewById(R.id.countreport_keyword_t_tv);
        keywordUTv = (TextView) findViewById(R.id.countreport_keyword_u_tv);
        keywordVTv = (TextView) findViewById(R.id.countreport_keyword_v_tv);
        keywordWTv = (TextView) findViewById(R.id.countreport_keyword_w_tv);
        keywordXTv = (TextView) findViewById(R.id.countreport_keyword_x_tv);

        // Decoded a second time only to read its scaled height. reportHeight must be set before
        // the setDiagramView calls below, which multiply by it before dividing by designHeight.
        Bitmap report = decodeFullWidthBitmap(R.drawable.report);
        reportHeight = report.getHeight();

        // Coordinates are in the 637 × 573 design space. Labels sharing a y value sit on the same
        // row of the artwork, spread out by their x values.
        setDiagramView(keywordATv,190,365);
        setDiagramView(keywordBTv,210,365);
        setDiagramView(keywordCTv,230,365);
        setDiagramView(keywordDTv,250,365);
        setDiagramView(keywordETv,280,365);
        setDiagramView(keywordFTv,300,365);
        setDiagramView(keywordGTv,320,365);
        setDiagramView(keywordHTv,340,365);
        setDiagramView(keywordITv,200,335);
        setDiagramView(keywordJTv,228,335);
        setDiagramView(keywordKTv,280,335);
        setDiagramView(keywordLTv,310,335);
        setDiagramView(keywordMTv,228,290);
        setDiagramView(keywordNTv,280,290);
        setDiagramView(keywordOTv,255,235);
        setDiagramView(keywordPTv,280,155);
        setDiagramView(keywordQTv,228,155);
        setDiagramView(keywordRTv,255,120);
        setDiagramView(keywordSTv,150,205);
        setDiagramView(keywordTTv,360,205);
        setDiagramView(keywordUTv,310,205);
        setDiagramView(keywordVTv,330,205);
        setDiagramView(keywordWTv,220,205);
        setDiagramView(keywordXTv,200,205);

        characterBg = (ImageView) findViewById(R.id.character_bg);

        nameTv = (TextView) findViewById(R.id.name_tv);
        // The name label uses the same design-space placement, so it also depends on bgWidth and
        // the reportHeight set above.
        setDiagramView(nameTv,55,8);

        birthdayTv = (TextView) findViewById(R.id.birthday_tv);
        codeTv = (TextView) findViewById(R.id.code_tv);

        littleBg1 = (ImageView) findViewById(R.id.little_bg1);
        Bitmap title2Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_little1, 100);
        littleBg1.setImageBitmap(title2Bitmap);

        radarChart = (RadarChart) findViewById(R.id.radar_chart);

        tianfuBg = (ImageView) findViewById(R.id.tianfu_bg);
        Bitmap tianfuBitmap = decodeBitmapFitScreen(R.drawable.count_report_child_radarimg, 100);
        tianfuBg.setImageBitmap(tianfuBitmap);

        lilunLayout = (RelativeLayout) findViewById(R.id.relativeLayout_lilun);
        openLilunTv = (TextView) findViewById(R.id.open_lilun);
        lilunContent = (LinearLayout) findViewById(R.id.linearLayout_lilun);

        shujuLayout = (RelativeLayout) findViewById(R.id.relativeLayout_shuju);
        openShujuTv = (TextView) findViewById(R.id.open_shuju);
        shujuContent = (LinearLayout) findViewById(R.id.linearLayout_shuju);

        littleBg2 = (ImageView) findViewById(R.id.little_bg2);
        Bitmap littleBg2Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_little2, 100);
        littleBg2.setImageBitmap(littleBg2Bitmap);

        title2Bg = (ImageView) findViewById(R.id.title2_bg);
        Bitmap title2bgBitmap = decodeBitmapFitScreen(R.drawable.count_report_child_title2, 80);
        title2Bg.setImageBitmap(title2bgBitmap);

        studyLayout = (LinearLayout) findViewById(R.id.linearLayout_study);

        littleBg3 = (ImageView) findViewById(R.id.little_bg3);
        Bitmap littleBg3Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_little3, 100);
        littleBg3.setImageBitmap(littleBg3Bitmap);

        rjLayout = (LinearLayout) findViewById(R.id.linearLayout_rj);
        rjLayout2 = (LinearLayout) findViewById(R.id.linearLayout_rj2);

        littleBg4 = (ImageView) findViewById(R.id.little_bg4);
        Bitmap littleBg4Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_little4, 100);
        littleBg4.setImageBitmap(littleBg4Bitmap);

        violenceTv = (TextView) findViewById(R.id.baoli_tv);
        emoji1Layout = (LinearLayout) findViewById(R.id.linearLayout_emoj1);

        baozaoTv = (TextView) findViewById(R.id.baozao_tv);
        baozaoBg = (ImageView) findViewById(R.id.baozao_bg);

        fanzaoTv = (TextView) findViewById(R.id.fanzao_tv);
        emoji3Layout = (LinearLayout) findViewById(R.id.linearLayout_emoj3);

        littleBg5 = (ImageView) findViewById(R.id.little_bg5);
        Bitmap littleBg5Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_little5, 100);
        littleBg5.setImageBitmap(littleBg5Bitmap);

        heartBg = (ImageView) findViewById(R.id.heart_bg);

        title3Bg = (ImageView) findViewById(R.id.title3_bg);
        Bitmap title3bgBitmap = decodeBitmapFitScreen(R.drawable.count_report_child_title3, 80);
        title3Bg.setImageBitmap(title3bgBitmap);

        directionBg = (ImageView) findViewById(R.id.direc_bg);
        // Unlike the screen-fit images, this one is scaled to a fixed 100 dp width whatever the
        // screen size; at density 3 that is 300 px.
        Bitmap directionBitmap = decodeBitmapScaledToDip(R.drawable.count_report_child_direc, 100);
        directionBg.setImageBitmap(directionBitmap);

        direcbgBg = (ImageView) findViewById(R.id.direcbg_bg);

        firstTv = (TextView) findViewById(R.id.first_tv);
        secondTv = (TextView) findViewById(R.id.second_tv);

        successBg = (ImageView) findViewById(R.id.success_bg);
        famousBg = (ImageView) findViewById(R.id.famous_bg);
        successTv = (TextView) findViewById(R.id.success_tv);

        littleBg6 = (ImageView) findViewById(R.id.little_bg6);
        Bitmap littleBg6Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_little6, 100);
        littleBg6.setImageBitmap(littleBg6Bitmap);

        age1Bg = (ImageView) findViewById(R.id.age1_bg);
        Bitmap age1Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_age0_3, 60);
        age1Bg.setImageBitmap(age1Bitmap);

        img1Bg = (ImageView) findViewById(R.id.img1_bg);
        Bitmap img1Bitmap = decodeBitmapScaledToDip(R.drawable.count_report_child_img0_3, 100);
        img1Bg.setImageBitmap(img1Bitmap);

        age2Bg = (ImageView) findViewById(R.id.age2_bg);
        Bitmap age2Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_age4_6, 60);
        age2Bg.setImageBitmap(age2Bitmap);

        img2Bg = (ImageView) findViewById(R.id.img2_bg);

        age3Bg = (ImageView) findViewById(R.id.age3_bg);
        Bitmap age3Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_age7_12, 60);
        age3Bg.setImageBitmap(age3Bitmap);

        img3Bg = (ImageView) findViewById(R.id.img3_bg);

        age4Bg = (ImageView) findViewById(R.id.age4_bg);
        Bitmap age4Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_age13_18, 60);
        age4Bg.setImageBitmap(age4Bitmap);

        img4Bg = (ImageView) findViewById(R.id.img4_bg);

        ageTv = (TextView) findViewById(R.id.age_tv);
        ageTv2 = (TextView) findViewById(R.id.age_tv2);
        ageTv3 = (TextView) findViewById(R.id.age_tv3);
        ageTv4 = (TextView) findViewById(R.id.age_tv4);
        ageTv5 = (TextView) findViewById(R.id.age_tv5);
        ageTv6 = (TextView) findViewById(R.id.age_tv6);
        ageTv7 = (TextView) findViewById(R.id.age_tv7);

        String ageStr = getResources().getString(R.string.child_report_title29);
        String age2Str = getResources().getString(R.string.child_report_title35);
        String age3Str = getResources().getString(R.string.child_report_title36);
        String age4Str = getResources().getString(R.string.child_report_title37);
        String age5Str = getResources().getString(R.string.child_report_title38);
        String age6Str = getResources().getString(R.string.child_report_title39);
        String age7Str = getResources().getString(R.string.child_report_title41);
        // Each call colours characters [start, end) of a string resource blue. The offsets are
        // fixed per string, so they must stay within that string's length or setSpan throws
        // IndexOutOfBoundsException. Editing the text also moves which words get coloured.
        highlightRange(ageTv, 7, 16, ageStr, 1);
        highlightRange(ageTv2, 29, 40, age2Str, 1);
        highlightRange(ageTv3, 5, 14, age3Str, 1);
        highlightRange(ageTv4, 7, 23, age4Str, 1);
        highlightRange(ageTv5, 9, 21, age5Str, 1);
        highlightRange(ageTv6, 21, 25, age6Str, 1);
        highlightRange(ageTv7, 10, 16, age7Str, 1);

        littleBg7 = (ImageView) findViewById(R.id.little_bg7);
        Bitmap littleBg7Bitmap = decodeBitmapFitScreen(R.drawable.count_report_child_little7, 100);
        littleBg7.setImageBitmap(littleBg7Bitmap);

        cpTv = (TextView) findViewById(R.id.cp_tv);
        String cpStr = getResources().getString(R.string.child_report_title45);
        // Colours two separate ranges, 84–90 and 129–138, of the same resource string; both must
        // lie inside the text.
        highlightTwoRanges(cpTv, 84, 90, 129, 138, cpStr);

        bottomBg = (ImageView) findViewById(R.id.bottom_bg);
        Bitmap bottomBtimap = decodeBitmapFitScreen(R.drawable.count_report_child_bottom, 40);
        bottomBg.setImageBitmap(bottomBtimap);

        jiemaLayout = (RelativeLayout) findViewById(R.id.relativeLayout_jiema);

        sharePopIv = (ImageView) findViewById(R.id.share_pop_iv);
        downPopIv = (ImageView) findViewById(R.id.down_pop_iv);
        lookPopIv = (ImageView) findViewById(R.id.look_pop_iv);
        jiemaPopIv = (ImageView) findViewById(R.id.jiema_pop_iv);
        closePopIv = (ImageView) findViewById(R.id.close_pop_iv);
        savePopIv = (ImageView) findViewById(R.id.save_pop_iv);

        // The order here sets the fan-out order in the closePopIv handler: look ends nearest the
        // close icon and share farthest. With saveEnabled false, only three icons move.
        popIconList.add(lookPopIv);
        popIconList.add(jiemaPopIv);
        if (saveEnabled) {
            popIconList.add(savePopIv);
        }
        popIconList.add(sharePopIv);
    }

    /**
     * Type 2 gives an orange, bold range and is used in the ask-parent dialog; any other value
     * gives a blue range without bold. SPAN_EXCLUSIVE_EXCLUSIVE keeps the styling to exactly
     * [start, end), and the span does not grow when text is inserted at either edge.
     */
    public void highlightRange(TextView textView, int start, int end, String text, int type) {
        SpannableString spannableString = new SpannableString(text);
        if (type == 2) {
            ForegroundColorSpan repealColorSpan = new ForegroundColorSpan(Color.parseColor("#CE7D28"));
            spannableString.setSpan(repealColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            StyleSpan bold = new StyleSpan(Typeface.BOLD);//粗体
            spannableString.setSpan(bold, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            ForegroundColorSpan repealColorSpan = new ForegroundColorSpan(Color.parseColor("#7099FF"));
            spannableString.setSpan(repealColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }

    /**
     * Two ForegroundColorSpan objects are needed because setting the same span object a second
     * time moves it to the new range instead of adding another.
     */
    public void highlightTwoRanges(TextView textView, int start, int end, int start2, int end2, String text) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan repealColorSpan = new ForegroundColorSpan(Color.parseColor("#7099FF"));
        spannableString.setSpan(repealColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan repealColorSpan2 = new ForegroundColorSpan(Color.parseColor("#7099FF"));
        spannableString.setSpan(repealColorSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
    }

    /**
     * Scales a drawable uniformly to the full screen width, with the height following the aspect
     * ratio, then copies it to ARGB_4444 at two bytes per pixel. findViews reads reportHeight from
     * this result.
     */
    private Bitmap decodeFullWidthBitmap(int resId) {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleW = (width + 0.0f) / w;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * Works like decodeFullWidthBitmap, but the target width is the screen width minus reserveDip
     * dp. On a 1080 px screen at density 3, reserveDip 100 leaves 1080 − 300 = 780 px.
     */
    private Bitmap decodeBitmapFitScreen(int resId, float reserveDip) {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth() - dip2px(context, reserveDip);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleW = (width + 0.0f) / w;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * Scales to a fixed dipSize dp width regardless of screen size; 100 dp at density 3 is 300 px.
     */
    private Bitmap decodeBitmapScaledToDip(int resId, float dipSize) {
        int width = dip2px(context, dipSize);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleW = (width + 0.0f) / w;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * 初始化雷达状图
     */
    public void setupRadarChart() {

        // Legend, description and touch are switched off, so the chart is static. The nine labels
        // below must stay in the same order as the entries in setChartData2, because
        // LabelAxisFormatter maps entry index i to labels.get(i).
        com.github.mikephil.charting.components.Legend legend = radarChart.getLegend();
        legend.setPosition(com.github.mikephil.charting.components.Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setXEntrySpace(0f);
        legend.setEnabled(false);

        radarChart.getDescription().setEnabled(false);

        // 禁用图表的触摸交互
        radarChart.setTouchEnabled(false);

        ArrayList<String> labels = new ArrayList<String>();
        labels.add(getResources().getString(R.string.qinzi_report_title28));
        labels.add(getResources().getString(R.string.qinzi_report_title29));
        labels.add(getResources().getString(R.string.qinzi_report_title30));
        labels.add(getResources().getString(R.string.qinzi_report_title31));
        labels.add(getResources().getString(R.string.qinzi_report_title32));
        labels.add(getResources().getString(R.string.qinzi_report_title33));
        labels.add(getResources().getString(R.string.qinzi_report_title34));
        labels.add(getResources().getString(R.string.qinzi_report_title35));
        labels.add(getResources().getString(R.string.qinzi_report_title36));

        legend.setTextColor(Color.parseColor("#333333"));

        // 设置X轴的标签
        XAxis xAxis = radarChart.getXAxis();
        xAxis.setValueFormatter(new LabelAxisFormatter(labels));

        xAxis.setGridColor(Color.parseColor("#FB7828"));
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(0f);

        radarChart.setWebLineWidth(0f);

        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.parseColor("#333333"));

        YAxis yAxis = radarChart.getYAxis();

        yAxis.setGridColor(Color.parseColor("#FB7828"));
        // Six forced labels over a fixed 0–5 range put a step at each whole number. Labels and
        // grid lines are hidden, so this only fixes the scale the talent scores are drawn against:
        // a score of 5 reaches the outer edge.
        yAxis.setLabelCount(6, true);
        yAxis.setAxisMaximum(5f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setTextSize(15f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);

        // 初始化数据
        setChartData2();
    }

    /**
     * Builds one filled data set from the nine talent scores in report.getHf().getTalent(), in the
     * label order of setupRadarChart; report must already be parsed. The strings attached to each
     * entry are not what the axis shows, since the axis text comes from LabelAxisFormatter by
     * index.
     */
    public void setChartData2() {
        List<com.github.mikephil.charting.data.RadarEntry> entries = new ArrayList<>();
        entries.add(new com.github.mikephil.charting.data.RadarEntry(report.getHf().getTalent().getYuyan(), getResources().getString(R.string.qinzi_report_title28)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(report.getHf().getTalent().getYinyue(), getResources().getString(R.string.qinzi_report_title29)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(report.getHf().getTalent().getShuxue(), getResources().getString(R.string.qinzi_report_title30)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(report.getHf().getTalent().getChuangyi(), getResources().getString(R.string.qinzi_report_title31)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(report.getHf().getTalent().getMeixue(), getResources().getString(R.string.qinzi_report_title32)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(report.getHf().getTalent().getYundong(), getResources().getString(R.string.qinzi_report_title33)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(report.getHf().getTalent().getZiwo(), getResources().getString(R.string.qinzi_report_title34)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(report.getHf().getTalent().getJiaoyou(), getResources().getString(R.string.qinzi_report_title35)));
        entries.add(new com.github.mikephil.charting.data.RadarEntry(report.getHf().getTalent().getRenzhi(), getResources().getString(R.string.qinzi_report_title36)));

        RadarDataSet dataSet = new RadarDataSet(entries, "Set 1");
        dataSet.setColor(Color.parseColor("#FB7828"));
        dataSet.setDrawFilled(true);
        dataSet.setLineWidth(1f);
        dataSet.setFillColor(Color.parseColor("#FB7828"));
        dataSet.setDrawFilled(true);

        ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet> sets = new ArrayList<>();
        sets.add(dataSet);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(8f);
        // Values are not drawn, so only the filled shape shows the scores.
        data.setDrawValues(false);

        radarChart.setData(data);
        radarChart.setTouchEnabled(false);
        radarChart.invalidate(); // 刷新图表
    }

    /**
     * Holder shared by the three row layouts inflated in loadView. Each loop fills only the fields
     * its layout has, leaves the rest null, and stores the holder as the row's tag.
     */
    public static class ChartViewHolder {

        public TextView title1Tv;
        public TextView title2Tv;

        public TextView titleTv;
        public ImageView imageView;

        public View scoreView;
        public View zhaijiaView;
        public View hzView;

        public View spareView;
        public View spareView2;
        public View spareView3;
        private LinearLayout linearLayout;
    }

    /**
     * Copies the parsed report into the views, and is called only from fetchJson after report is
     * set. The report code and mood degree index fixed arrays. Each optional section (study style
     * index, personality dimensions, study style list, mood index) is built only when its object
     * is non-null, after removing views from any earlier call. An exception here is caught in
     * fetchJson's onSuccess and marks loadFailed.
     */
    private void loadView() {
        // The first line is the pinyin string and the second the name; with an empty personName
        // the second line is blank.
        nameTv.setText(report.getPinyinStr() + "\n" + personName);

        birthdayTv.setText("生日：" + report.getBirthday());
        codeTv.setText(report.getCode() + "号：" + report.getHf().getCodeSimpleName());

        // Mode 1 with 60 dp makes the image 60 dp narrower than the screen.
        loadImageFromNetwork(personalityImageUrls[report.getCode()], childBg, 60, 1);

        keywordATv.setText(report.getHf().getA());
        keywordBTv.setText(report.getHf().getB());
        keywordCTv.setText(report.getHf().getC());
        keywordDTv.setText(report.getHf().getD());
        keywordETv.setText(report.getHf().getE());
        keywordFTv.setText(report.getHf().getF());
        keywordGTv.setText(report.getHf().getG());
        keywordHTv.setText(report.getHf().getH());
        keywordITv.setText(report.getHf().getI());
        keywordJTv.setText(report.getHf().getJ());
        keywordKTv.setText(report.getHf().getK());
        keywordLTv.setText(report.getHf().getL());
        keywordMTv.setText(report.getHf().getM());
        keywordNTv.setText(report.getHf().getN());
        keywordOTv.setText(report.getHf().getO());
        keywordPTv.setText(report.getHf().getP());
        keywordQTv.setText(report.getHf().getQ());
        keywordRTv.setText(report.getHf().getR());
        keywordSTv.setText(report.getHf().getS());
        keywordTTv.setText(report.getHf().getT());
        keywordUTv.setText(report.getHf().getU());
        keywordVTv.setText(report.getHf().getV());
        keywordWTv.setText(report.getHf().getW());
        keywordXTv.setText(report.getHf().getX());

        loadImageFromNetwork(tipImageUrls[report.getCode()], characterBg, 40, 1);

        setupRadarChart();

        // The nine titles and nine scores are paired by index. A score s gives a bar s × 20 dp
        // tall inside a track fixed at 10 × 20 = 200 dp, so a score of 10 fills it and 5 fills
        // half.
        if (report.getHf().getStudyStyleIndex() != null) {
            studyLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            List<String> nameList = new ArrayList<>();

            nameList.add(getResources().getString(R.string.child_report_title50));
            nameList.add(getResources().getString(R.string.child_report_title51));
            nameList.add(getResources().getString(R.string.child_report_title52));
            nameList.add(getResources().getString(R.string.child_report_title53));
            nameList.add(getResources().getString(R.string.child_report_title54));
            nameList.add(getResources().getString(R.string.child_report_title55));
            nameList.add(getResources().getString(R.string.child_report_title56));
            nameList.add(getResources().getString(R.string.child_report_title57));
            nameList.add(getResources().getString(R.string.child_report_title58));

            List<Integer> dataList = new ArrayList<>();

            dataList.add(report.getHf().getStudyStyleIndex().getJingzheng());
            dataList.add(report.getHf().getStudyStyleIndex().getHudong());
            dataList.add(report.getHf().getStudyStyleIndex().getDongshou());
            dataList.add(report.getHf().getStudyStyleIndex().getYuedu());
            dataList.add(report.getHf().getStudyStyleIndex().getQinggan());
            dataList.add(report.getHf().getStudyStyleIndex().getZhihui());
            dataList.add(report.getHf().getStudyStyleIndex().getTanjiu());
            dataList.add(report.getHf().getStudyStyleIndex().getLizheng());
            dataList.add(report.getHf().getStudyStyleIndex().getXingqu());

            for (int j = 0; j < dataList.size(); j++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_child_chart,studyLayout,false);
                ChartViewHolder chartViewHolder = new ChartViewHolder();

                chartViewHolder.titleTv = (TextView) view.findViewById(R.id.title);
                chartViewHolder.zhaijiaView = (View) view.findViewById(R.id.view_zhaijia);
                chartViewHolder.scoreView = (View) view.findViewById(R.id.score);

                view.setTag(chartViewHolder);

                chartViewHolder.titleTv.setText(nameList.get(j));
                setDiagramView(chartViewHolder.zhaijiaView, 10);
                setDiagramView(chartViewHolder.scoreView,dataList.get(j));

                studyLayout.addView(view, params);
            }
        }

        // One row per personality dimension, in list order, shows both titles and an orange bar
        // score × 20 dp wide. The green view keeps its layout size and only gets its colour here.
        if (report.getHf().getPersonalityDimension() != null) {
            rjLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
            for (int i = 0; i < report.getHf().getPersonalityDimension().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_hz_chart,rjLayout,false);
                ChartViewHolder chartViewHolder = new ChartViewHolder();
                chartViewHolder.title1Tv = (TextView) view.findViewById(R.id.title1);
                chartViewHolder.title2Tv = (TextView) view.findViewById(R.id.title2);

                chartViewHolder.scoreView = (View) view.findViewById(R.id.score);
                chartViewHolder.hzView = (View) view.findViewById(R.id.view_hz);

                chartViewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

                view.setTag(chartViewHolder);
                chartViewHolder.title1Tv.setText(report.getHf().getPersonalityDimension().get(i).getTitle());
                chartViewHolder.title1Tv.setTextSize(13);
                chartViewHolder.title2Tv.setTextSize(13);
                chartViewHolder.title2Tv.setText(report.getHf().getPersonalityDimension().get(i).getTitle2());
                chartViewHolder.scoreView.setBackgroundColor(Color.parseColor("#FE9955"));
                chartViewHolder.hzView.setBackgroundColor(Color.parseColor("#80B050"));
                Log.i("title=",chartViewHolder.title1Tv.getText().toString());
                setDiagramView2(chartViewHolder.scoreView, report.getHf().getPersonalityDimension().get(i).getScore());
                rjLayout.addView(view,params);
            }
        }

        // Each study style becomes one sentence: 【, then the name, child_report_title59, the style
        // name, a comma and the intro. When personName is blank, qinzi_report_title5 stands in for
        // the name. The 20 px top margin separates the rows.
        if (report.getHf().getStudyStyleList() != null) {
            rjLayout2.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(0,20,0,0);

            for (int c = 0; c < report.getHf().getStudyStyleList().size(); c++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, rjLayout2, false);
                ChartViewHolder chartViewHolder = new ChartViewHolder();
                chartViewHolder.titleTv = (TextView) view.findViewById(R.id.title);
                chartViewHolder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(chartViewHolder);


                chartViewHolder.imageView.setVisibility(View.GONE);

                String name = personName;

                if (!StringUtils.isNotBlank(name)) {
                    name = getResources().getString(R.string.qinzi_report_title5);
                }

                String repealStr = "【" + name + getResources().getString(R.string.child_report_title59) + report.getHf().getStudyStyleList().get(c).getName() + "，" + report.getHf().getStudyStyleList().get(c).getIntro();
                SpannableString spannableString = new SpannableString(repealStr);
                ForegroundColorSpan repealColorSpan = new ForegroundColorSpan(Color.parseColor("#F79033"));
                // Colors the style name, which follows "【", the name and the child_report_title59
                // text, so it moves with the name's length.
                int styleStart = ("【" + name + getResources().getString(R.string.child_report_title59)).length();
                // String.valueOf turns a null style name into the four characters of "null", which
                // the concatenation above also inserted, so the span still lines up. For a
                // 2-character name and a 4-character title59, the span starts at 1 + 2 + 4 = 7.
                int styleEnd = styleStart + String.valueOf(report.getHf().getStudyStyleList().get(c).getName()).length();
                spannableString.setSpan(repealColorSpan, styleStart, styleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                chartViewHolder.titleTv.setText(spannableString);

                rjLayout2.addView(view, params);
            }
        }

        // Ten icons show the violence percentage in tenths: x is the percentage over 10 rounded to
        // two places, and icon s is filled while s < x. So 35 gives 3.5 and fills icons 0 to 3, 30
        // gives 3.0 and fills icons 0 to 2, 0 fills none, and 100 fills all ten.
        if (report.getHf().getMoodStyleIndex() != null) {
            violenceTv.setText(getResources().getString(R.string.qinzi_report_title18) + report.getHf().getMoodStyleIndex().getMoodViolence() + "%");
            emoji1Layout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            double x = div(report.getHf().getMoodStyleIndex().getMoodViolence(), 10, 2);
            Log.i("TAG", "" + x);
            for (int s = 0; s < 10; s++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_child_image, emoji1Layout, false);
                ChartViewHolder chartViewHolder = new ChartViewHolder();

                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                chartViewHolder.imageView = imageView;

                if (s < x) {
                    chartViewHolder.imageView.setBackgroundResource(R.drawable.count_report_child_mood1);
                } else {
                    chartViewHolder.imageView.setBackgroundResource(R.drawable.count_report_child_mood2);
                }

                view.setTag(chartViewHolder);
                emoji1Layout.addView(view, params);
            }
        }

        // The mood degree picks a drawable from moodDrawableIds, scaled to 60 dp less than the
        // screen width. The ineffable percentage drives a second ten-icon row with the same s < y
        // rule as above.
        if (report.getHf().getMoodStyleIndex() != null) {
            baozaoTv.setText("注：" + report.getHf().getMoodStyleIndex().getMoodDegreeIntro());

            baozaoBg.setImageBitmap(decodeBitmapFitScreen(moodDrawableIds[report.getHf().getMoodStyleIndex().getMoodDegree()], 60));

            fanzaoTv.setText(getResources().getString(R.string.qinzi_report_title21) + report.getHf().getMoodStyleIndex().getMoodIneffable() + "%");
            emoji3Layout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            double y = div(report.getHf().getMoodStyleIndex().getMoodIneffable(), 10, 2);

            for (int s = 0; s < 10; s++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_child_image, emoji3Layout, false);
                ChartViewHolder chartViewHolder = new ChartViewHolder();

                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                chartViewHolder.imageView = imageView;

                if (s < y) {
                    chartViewHolder.imageView.setBackgroundResource(R.drawable.count_report_child_mood3);
                } else {
                    chartViewHolder.imageView.setBackgroundResource(R.drawable.count_report_child_mood4);
                }

                view.setTag(chartViewHolder);
                emoji3Layout.addView(view, params);
            }
        }

        loadImageFromNetwork(heartImageUrls[report.getCode()], heartBg, 40, 1);

        firstTv.setText(report.getHf().getTrainingDirectionCaree());
        secondTv.setText(report.getHf().getTrainingDirectionCareeSecond());

        successTv.setText(report.getHf().getFamousPerson());

        // Mode 2 gives a fixed 100 dp width instead of a screen-relative one.
        loadImageFromNetwork(numImageUrls[report.getCode()], successBg, 100, 2);
    }

    /**
     * 提交CP报告订单
     */
    private void submitCpOrderNow() {

        // Records an analytics event, then posts an order for the current user with product_id 10
        // and type 1. If the response has success true the activity finishes; otherwise the server
        // message is shown in a toast. Request errors are only printed.
        Map<String, Object> segmentation = new HashMap<>();

        // 产品版本号
        segmentation.put("appVersion", "Android" + CrashApplication.version);

        segmentation.put("appPlat", "Android");

        segmentation.put("countlySource", "combine");

        segmentation.put("type", "Intimacy");

        segmentation.put("paid", "true");

        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segmentation, 1);

        String url = UrlBuilder.appendAppParams("https://api.report-app.example/apiv3/app/a2i/cp/order/add");

        CrashApplication crashApplication = CrashApplication.getInstance();

        // Month and day are zero-padded to two digits, so month 3 and day 7 give year-03-07; the
        // year is used as is.
        String monthNumber = "" + month;

        if (month < 10) {
            monthNumber = "0" + month;
        }

        String dayNumber = "" + day;

        if (day < 10) {
            dayNumber = "0" + day;
        }

        Map<String, String> params2 = new HashMap<>();
        params2.put("user_id", "" + crashApplication.getUid());
        params2.put("birthday", year + "-" + monthNumber + "-" + dayNumber);
        params2.put("birthday2", "");
        params2.put("product_id", "10");
        params2.put("name", "");
        params2.put("name2", "");
        params2.put("type", "1");
        params2.put("source", "Android");

        new AuthRequest(
                this,
                Request.Method.POST,
                url,
                "cp_child_create",
                params2,
                "",
                false
        ) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);

                try {
                    JSONObject result = new JSONObject(response);

                    // getBoolean throws when success is missing or not a boolean, and the catch
                    // below then only prints the stack trace.
                    Boolean success = result.getBoolean("success");

                    if (success) {
                        finish();
                    } else {
                        final String msg = result.getString("message");
                        Toast.makeText(CountReportChildVipActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
    }

    /**
     * 获取子女报告
     */
    public void fetchJson() {
        // Requests the child report for the stored uid and birth date; the path uses unpadded
        // parts, so month 3 becomes /3/. The name is URL-encoded as UTF-8, and an empty name gives
        // name=. The progress bar is hidden on every outcome. loadFailed is set on a network
        // error, a non-zero code, or any exception while parsing or filling views.
        String url = null;
        try {
            url = UrlBuilder.appendAppParams("https://api.report-app.example/apiv3/app/a2i/cp/report/report_child/" + CrashApplication.getInstance().getUid() + "/" + year + "/" + month + "/" + day + "?name=" + URLEncoder.encode(personName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("url", url);

        new AuthRequest(
                context,
                Request.Method.GET,
                url,
                "child_report",
                false
        ) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadFailed = true;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);

                progressBar.setVisibility(View.GONE);

                try {

                    JSONObject result = new JSONObject(response);

                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON properties are ignored, so extra fields from the server do not
                    // stop the mapping to ReportChild.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    if (result.getInt("code") == 0) {
                        // Content and the share and jiema controls become visible before parsing,
                        // so a later exception in readValue or loadView leaves them shown with
                        // loadFailed set to true.
                        scrollView.setVisibility(View.VISIBLE);
                        shareInfoBtn.setVisibility(View.VISIBLE);
                        jiemaLayout.setVisibility(View.VISIBLE);

                        final JSONObject node = result.getJSONObject("data");

                        // The data object is serialised back to text and mapped into ReportChild;
                        // loadView runs only after report holds the result.
                        report = objectMapper.readValue(node.toString(), ReportChild.class);

                        loadView();

                    } else {

                        loadFailed = true;

                        final String msg = result.getString("message");

                        Toast.makeText(CountReportChildVipActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed = true;
                }

            }

        };
    }


    /**
     * Builds the ask-parent dialog with three intro texts, each with an orange, bold range at
     * fixed offsets. The dialog is created first but shown only when the app is in the foreground
     * and this activity is not finishing. Showing a dialog for a finishing activity can throw
     * WindowManager.BadTokenException.
     */
    public void show() {
        reportDialogView = LayoutInflater.from(context).inflate(R.layout.count_report_dialog, null);

        TextView intro1Tv = (TextView) reportDialogView.findViewById(R.id.intro1);
        TextView intro2Tv = (TextView) reportDialogView.findViewById(R.id.intro2);
        TextView intro3Tv = (TextView) reportDialogView.findViewById(R.id.intro3);

        String intro1Str = getResources().getString(R.string.child_report_title47);
        String intro2Str = getResources().getString(R.string.child_report_title48);
        String intro3Str = getResources().getString(R.string.child_report_title49);

        highlightRange(intro1Tv, 2, 13, intro1Str, 2);
        highlightRange(intro2Tv, 2, 14, intro2Str, 2);
        highlightRange(intro3Tv, 2, 14, intro3Str, 2);

        reportDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (!CrashApplication.isForeground(this)) {
            return;
        }
        if (this.isFinishing()) {
            return;
        }
        reportDialog.show();
        reportDialog.setCancelable(true);
        reportDialog.setCanceledOnTouchOutside(true);
        // The content is set after show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        reportDialog.setContentView(reportDialogView);
    }

    /**
     * 弹出保存到通讯录的提示框
     */
    public void dialog2(final int type) {
        // Asks whether to save the report to the address book. With type 1, the back path,
        // declining also finishes the activity; with type 2, the save icon, it only closes the
        // dialog. Accepting goes to toAddressBook without finishing.
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);

        TextView saveTv = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.cancel);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title1);
        TextView secondTitleText = (TextView) dialogView.findViewById(R.id.title2);
        TextView thirdTitleText = (TextView) dialogView.findViewById(R.id.title3);

        saveTv.setText(getResources().getString(R.string.save_now));
        saveTv.setTextColor(getResources().getColor(R.color.blue));
        cancelTv.setText(getResources().getString(R.string.save_later));
        cancelTv.setTextColor(getResources().getColor(R.color.colorTextG4));
        titleText.setText(getResources().getString(R.string.save_countReport_toAddressbook));

        secondTitleText.setVisibility(View.GONE);
        thirdTitleText.setVisibility(View.GONE);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();

                if (type == 1) {
                    finish();
                }
            }
        });

        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                toAddressBook();
            }
        });

        // Shown before setContentView for the same reason as in show().
        currentDialog = (new AlertDialog.Builder(context, R.style.home_dialog)).create();
        currentDialog.show();
        currentDialog.setContentView(dialogView);
    }

    public void toAddressBook() {
        // Records an analytics event and opens AddressBookAddActivity with an AddressBook built
        // from the stored birth date, plus the extras from=suanyixia and from_count_dialog=true.
        // The extras are collected in a separate Intent and copied over with putExtras, which
        // carries all of them to the target.
        Map<String, Object> segmentation = new HashMap<>();
        // 产品版本号
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SAVE", segmentation, 1);

        // LunarDate receives month − 1, while addressBook.month keeps the month as received.
        // birthday is the formatted time of this LunarDate, and lunarbirthday is added only for
        // lunar dates.
        LunarDate lunarDate = new LunarDate(year, month - 1, day);
        AddressBook addressBook = new AddressBook();

        addressBook.isLunar = isLunar;

        addressBook.year = year;
        addressBook.month = month;
        addressBook.day = day;
        addressBook.birthday = DateUtils.formatDate(lunarDate.getTime());

        if (isLunar) {
            addressBook.lunarbirthday = lunarDate.toLunarString();
        }

        Intent intent = new Intent(context, AddressBookAddActivity.class);

        Intent backIntent = new Intent();
        backIntent.putExtra("from", "suanyixia");
        backIntent.putExtra("from_count_dialog", "true");
        // addressBook travels in the Intent extras, so AddressBook has to be Parcelable or
        // Serializable for this putExtra overload to compile.
        backIntent.putExtra("addressBook", addressBook);
        intent.putExtras(backIntent);
        startActivity(intent);
    }

    /**
     * Opens the name-entry dialog and binds nameEdit and dialogTitleTv, which the watcher reads,
     * so the watcher only works once this has run. The save area rejects a blank or
     * whitespace-only name with a toast; otherwise it dismisses the dialog and calls
     * submitCpOrderNow. The close icon only dismisses.
     */
    public void editName() {
        currentDialog = (new AlertDialog.Builder(context, R.style.home_dialog)).create();
        currentDialog.setView(LayoutInflater.from(context).inflate(R.layout.count_vip_edit_dialog, null));
        currentDialog.show();

        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_edit_dialog, null);

        dialogTitleTv = (TextView) dialogView.findViewById(R.id.name_tv);
        TextView saveTv = (TextView) dialogView.findViewById(R.id.save);
        ImageView finishIv = (ImageView) dialogView.findViewById(R.id.finish);
        nameEdit = (EditText) dialogView.findViewById(R.id.name_edit);

        nameEdit.addTextChangedListener(watcher);

        dialogTitleTv.setText("请输入测评人姓名");
        saveTv.setText(getString(R.string.save));

        RelativeLayout clickLayout = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout);

        finishIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });

        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchStr = nameEdit.getText().toString().trim();
                if (searchStr.length() == 0) {
                    Toast.makeText(CountReportChildVipActivity.this.context, "请输入正确的名字", Toast.LENGTH_SHORT).show();
                } else {
                    currentDialog.dismiss();
                    submitCpOrderNow();
                }
            }
        });

        // The window content is replaced with dialogView after show(), so the view actually
        // displayed is the one whose listeners were set above.
        currentDialog.getWindow().setContentView(dialogView);
    }

    /**
     * Bound in editName and read by the watcher, whose callbacks need it non-null.
     */
    private EditText nameEdit;
    /** 姓名弹窗上方的标题 */
    private TextView dialogTitleTv;

    /**
     * Guards the name field. It rolls back insertions of two or more characters that contain a
     * character outside the accepted set, and caps the text at 18 characters. suppressChange and
     * restoredText coordinate the nested callbacks that fire when it calls setText on the field it
     * watches.
     */
    private TextWatcher watcher = new TextWatcher() {

        private int selectionStart, selectionEnd;
        // Snapshot of the text and cursor taken before each change; previousText is restored when
        // an insertion is rejected.
        private String previousText;
        private int cursorBefore;
        // Set just before previousText is restored, so the nested before and on callbacks from
        // that setText neither overwrite the snapshot nor check the text again; the nested
        // onTextChanged clears it.
        boolean suppressChange;
        // Set after the restore returns, so the outer afterTextChanged of the rejected edit skips
        // its length check once and clears the flag.
        boolean restoredText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Skipped during a restore, so the snapshot keeps the text from before the rejected
            // edit.
            if (!suppressChange) {
                cursorBefore = nameEdit.getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (restoredText) {
                restoredText = false;
                return;
            }
            selectionStart = nameEdit.getSelectionStart();
            selectionEnd = nameEdit.getSelectionEnd();
            // Over 18 characters, the character just before the cursor is removed and the text is
            // set again with the cursor restored. Typing a 19th character at the end gives
            // selectionStart 19 and delete(18, 19), leaving 18 characters.
            if (s.length() > 18) {
                Toast.makeText(context, getString(R.string.tag_edit_size), Toast.LENGTH_SHORT).show();
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                nameEdit.setText(s);
                nameEdit.setSelection(tempSelection);
            } else if (s.length() == 0) {
                dialogTitleTv.setVisibility(View.VISIBLE);
            } else {
                dialogTitleTv.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters just inserted, so only insertions of two or more
            // at once, such as a paste, are checked; single typed characters are not.
            if (!suppressChange) {
                if (count >= 2) { // Check for invalid characters in the entered text
                    if (hasInvalidChars(s.toString())) {
                        suppressChange = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        // Restoring fires the watcher again from inside this callback; the two
                        // flags keep that nested pass from acting on the restore itself.
                        nameEdit.setText(previousText);
                        restoredText = true;
                        Editable text = nameEdit.getText();
                        if (Objects.nonNull(text)) {
                            // The cursor is placed at the end of the restored text.
                            Selection.setSelection(text, text.length());
                        }

                    }
                }
            } else {
                suppressChange = false;
            }
        }

        // Walks each UTF-16 char and returns true at the first one isValidXmlChar rejects; an
        // empty string returns false.
        public boolean hasInvalidChars(String text) {
            int length = text.length();

            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                if (!isValidXmlChar(c)) {
                    return true;
                }
            }

            return false;
        }

        // Accepts tab, line feed, carriage return, 0x0, 0x20–0xD7FF and 0xE000–0xFFFD. Each check
        // sees a single char, so surrogate halves (0xD800–0xDFFF), which make up most emoji, are
        // rejected, as are 0xFFFE and 0xFFFF.
        private boolean isValidXmlChar(char c) {
            return (c == 0x0) ||
                    (c == 0x9) ||
                    (c == 0xA) ||
                    (c == 0xD) ||
                    ((c >= 0x20) && (c <= 0xD7FF)) ||
                    ((c >= 0xE000) && (c <= 0xFFFD)) ||
                    ((c >= 0x10000) && (c <= 0x10FFFF));
        }
    };

    /**
     * Divides two ints exactly in BigDecimal and rounds half up to scale decimal places, so
     * div(35, 10, 2) is 3.50 and div(7, 3, 2) is 2.33. A negative scale throws
     * IllegalArgumentException, and a divisor of 0 throws ArithmeticException.
     */
    public double div(int dividend, int divisor, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(String.valueOf(dividend));
        BigDecimal b2 = new BigDecimal(String.valueOf(divisor));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Attaches every click handler, so the views must already be bound by findViews. The handlers
     * read report, year/month/day, personName and loadFailed when clicked, not when attached, so
     * they see the values fetchJson sets later.
     */
    private void setupClickListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes directly when saving is off, loading failed or
                // AppConfig.flagI is set; otherwise it asks about saving with dialog2(1). Unlike
                // the back key in onKeyDown, it does not check paid membership.
                if (saveEnabled) {
                    if (loadFailed) {
                        finish();
                    } else {
                        if (AppConfig.flagI) {
                            finish();
                        } else {
                            dialog2(1);
                        }
                    }
                } else {
                    finish();
                }
            }
        });

        shareInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only SDK 32 and below check WRITE_EXTERNAL_STORAGE. Without it, the handler
                // calls ActivityCompat.requestPermissions with requestCode and returns without sharing, and shareReport then
                // runs from onRequestPermissionsResult once a result for that code is granted.
                // From SDK 33 sharing goes straight ahead.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(CountReportChildVipActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CountReportChildVipActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        return  ;
                    }
                }

                shareReport();
            }
        });

        // Tapping the shown report image saves a snapshot of it and opens that snapshot in the
        // image viewer.
        reportFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBitmap();
            }
        });

        askParentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });

        // Toggles the report frame. reportFrameVisible starts false, so the first tap shows it.
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportFrameVisible) {
                    reportFrame.setVisibility(View.GONE);
                    reportFrameVisible = false;
                } else {
                    reportFrameVisible = true;
                    reportFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        // Collapsible theory section: each tap flips lilunExpanded, switches the label between the
        // expand and collapse texts, and shows or hides the content.
        lilunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lilunExpanded) {
                    lilunExpanded = false;
                    openLilunTv.setText("展开");
                    lilunContent.setVisibility(View.GONE);
                } else {
                    lilunExpanded = true;
                    openLilunTv.setText("收起");
                    lilunContent.setVisibility(View.VISIBLE);
                }
            }
        });

        // The same toggle for the data section, with its own flag shujuExpanded.
        shujuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shujuExpanded) {
                    shujuExpanded = false;
                    openShujuTv.setText("展开");
                    shujuContent.setVisibility(View.GONE);
                } else {
                    shujuExpanded = true;
                    openShujuTv.setText("收起");
                    shujuContent.setVisibility(View.VISIBLE);
                }
            }
        });

        closePopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On opening, each icon is made visible and animated up to −((i + 1) × h + 10 × i)
                // px with alpha 0→1, where h is sharePopIv's current height. With h = 120 and four
                // icons, the offsets are −120, −250, −380 and −510. Durations shrink by 40 ms per
                // index (300, 260, 220, 180), so farther icons arrive sooner.
                if (!popOpened) {
                    closePopIv.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopIv.setBackgroundResource(0);

                    int hitHeight = sharePopIv.getHeight();

                    for (int i = 0; i < popIconList.size(); i++) {
                        popIconList.get(i).setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(popIconList.get(i), "translationY", new float[]{0,-((i + 1) * hitHeight + i * 10)});
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(popIconList.get(i), "alpha", new float[]{0, 1});
                        playAnimatorPair(animator, animator2, 300 - i * 40);
                    }
                } else {
                    // Closing runs the same offsets back to 0 with alpha 1→0; the icons stay
                    // VISIBLE but fully transparent.
                    int hitHeight = sharePopIv.getHeight();
                    closePopIv.setImageDrawable(null);
                    closePopIv.setBackgroundResource(R.drawable.navigation_icon);

                    for (int i = 0; i < popIconList.size(); i++) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(popIconList.get(i), "translationY", new float[]{-((i + 1) * hitHeight + i * 10), 0});
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(popIconList.get(i), "alpha", new float[]{1, 0});
                        playAnimatorPair(animator, animator2, 300 - i * 40);
                    }
                }

                // The flag flips after the animations start, so the next click takes the other
                // branch.
                popOpened = popOpened ? false : true;
            }
        });

        lookPopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a zero-padded birthday, so month 3 and day 7 give year-03-07. The name is
                // URL-encoded only when it is not blank.
                String monthNumber = month + "";

                if (month < 10) {
                    monthNumber = "0" + month + "";
                }

                String dayNumber = day + "";

                if (day < 10) {
                    dayNumber = "0" + day + "";
                }

                String birthday = year + "-" + monthNumber + "-" + dayNumber;

                String combineView;

                String name = personName;

                try {
                    if (StringUtils.isNotBlank(name)) {
                        String pName = name;
                        pName = URLEncoder.encode(pName, "utf-8");
                        name = pName;
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if ("true".equals(CrashApplication.getInstance().getProperty("TwIP"))) {
                    combineView = "https://api.report-app.example/n/app/api/um/PrintPDFReport?" + "id=" + CrashApplication.getInstance().getUid() +
                            "&name=" + name + "&birthday=" + birthday + "&from=" + "child";
                } else {
                    combineView = "https://api.report-app.example/n/app/api/um/PrintPDFReport?" + "id=" + CrashApplication.getInstance().getUid() +
                            "&name=" + name + "&birthday=" + birthday + "&from=" + "child";
                }

                // The PDF address carries the uid, the encoded name, the birthday and from=child.
                // The un-encoded name and the birthday also go to PDFWebviewActivity as extras.
                combineView = UrlBuilder.appendAppParams(combineView);

                Intent intent = new Intent(CountReportChildVipActivity.this.getApplicationContext(), PDFWebviewActivity.class);

                intent.putExtra("name",personName);
                intent.putExtra("birthday",birthday);
                intent.putExtra("reportType", "child");

                intent.putExtra("url", combineView);
                startActivity(intent);
            }
        });

        jiemaPopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records an analytics event and opens the teacher list with type set to one.
                Map<String, Object> segmentation = new HashMap<>();
                // 产品版本号
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");

                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);

                Intent intent = new Intent(CountReportChildVipActivity.this.getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type","one");
                CountReportChildVipActivity.this.startActivity(intent);
            }
        });

        savePopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2: declining only closes the dialog and keeps this screen open.
                dialog2(2);
            }
        });

        /** 点击分享图标,分享报告 */
        sharePopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate as the header share button, with the same requestCode, so a
                // grant also ends in shareReport.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2){
                    if (ContextCompat.checkSelfPermission(CountReportChildVipActivity.this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CountReportChildVipActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        return;
                    }
                }

                shareReport();
            }
        });
    }

    /**
     * Whether reportFrame is shown; only reportTv clicks change it.
     */
    private boolean reportFrameVisible = false;

    /**
     * 分享报告
     */
    private void shareReport() {
        // Records an analytics event and opens ShareDialogActivity with a fixed title, body and
        // image, and a link carrying the user id as refid. The birthday goes unpadded (month 3,
        // day 7 gives year-3-7), both as record_id and inside param_str, which holds shareParams
        // serialised as JSON. It reads report.getCode(), so report must already be parsed.
        Map<String, Object> segmentation = new HashMap<>();
        // 产品版本号
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SHARE", segmentation, 1);

        Properties properties = new Properties();
        properties.setProperty("code",""+report.getCode());
        properties.setProperty("from","count");
        properties.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
        properties.setProperty("buystatus", CrashApplication.userBuyStatus());

        Map<String, String> shareParams = new HashMap<>();
        shareParams.put("product_id", "10");
        shareParams.put("user_id", "" + CrashApplication.getInstance().getUid());
        shareParams.put("birthday", year + "-" + month + "-" + day);
        //填分享人的名字
        shareParams.put("name", "");
        shareParams.put("source", "Android");

        String url = "https://wx.report-app.example/cp/product/10" + "?refid=" + CrashApplication.getInstance().getUid();

        Log.i("url=", url);
        final String shareUrl = url;
        final String shareTitle = getResources().getString(R.string.share_childvip_report_title);
        final String shareBody = getResources().getString(R.string.share_childvip_report_content);
        final String shareImg = "https://oss.report-app.example/upload/cp/img/icon_10.png";

        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra("share_img", shareImg);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_body", shareBody);

        // 这里放生日
        intent.putExtra("record_id", year + "-" + month + "-" + day);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());

        JSONObject js = new JSONObject(shareParams);

        intent.putExtra("param_str", js.toString());

        startActivity(intent);
    }

    /**
     * Snapshots reportFrame through its drawing cache. The cache bitmap is copied with
     * createBitmap before the cache is disabled, because disabling it releases the cache bitmap.
     * getDrawingCache can return null for a view with no size, and createBitmap then throws.
     */
    public void getBitmap() {
        reportFrame.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(reportFrame.getDrawingCache());
        reportFrame.setDrawingCacheEnabled(false);
        saveAndPreviewBitmap(bitmap);
    }

    /**
     * 保存并预览图片
     * @param image
     */
    private void saveAndPreviewBitmap(Bitmap image) {
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

        String path = ImageUtil.getDefaultPicturesPath();
        File imageFile = new File(path + "bigreport" + timestamp + ".jpg");

        try {
            // 将Bitmap对象写入本地路径中
            outputStream = new FileOutputStream(imageFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // 刷新输出流
            outputStream.flush();
            // 关闭输出流
            outputStream.close();

            ImagePickerParams params = new ImagePickerParams();
            params.setPosition(0);//选中第一张图片
            params.setFlag(true);
            Log.i("path=", imageFile.getPath());
            List<String> paths = new ArrayList<>();
            paths.add("file://" + imageFile.getPath());
            params.setPaths(paths);//图片列表设置

            ImageUtil.startImagePager(context, params);
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
            Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // 刷新输出流
                outputStream.flush();
                // 关闭输出流
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 显示动画组合，平移+渐变
     * @param animator1    动画1
     * @param animator2    动画2
     * @param duration     动画时间
     */
    private void playAnimatorPair(ObjectAnimator animator1, ObjectAnimator animator2, int duration) {
        // Runs the translation and the fade together for the given duration; the listener only
        // forwards to the adapter's empty callbacks.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        animatorSet.setDuration(duration);
        animatorSet.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                }
        );
        animatorSet.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_report_childvip_activity);

        // Order matters from here on. context must be set before decodeBitmapFitScreen, because
        // dip2px reads it. bgWidth must be set before findViews positions the labels, and
        // saveEnabled before findViews builds the pop-up list. fetchJson runs last, after the
        // views and handlers it relies on exist.
        context = this;

        // Only the width of the scaled background is kept; with a reserve of 0 it is about the
        // screen width.
        bgWidth = decodeBitmapFitScreen(R.drawable.count_report_child_bg, 0).getWidth();

        // Missing extras give 0 for the date parts, false for is_lunar and true for is_save.
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        day = getIntent().getIntExtra("day", 0);
        isLunar = getIntent().getBooleanExtra("is_lunar", false);
        saveEnabled = getIntent().getBooleanExtra("is_save", true);

        personName = getIntent().getStringExtra("name");

        // A null or blank name becomes the empty string, so URLEncoder.encode in fetchJson and the
        // later string building never see null.
        if (!StringUtils.isNotBlank(personName)) {
            personName = "";
        }

        findViews();
        setupClickListeners();
        fetchJson();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, so repeats from a held key are ignored.
        // With saving on, a loaded report and flagI unset, paid members get dialog2(1) and
        // everyone else gets dialog(), which offers to save under a name.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (saveEnabled) {
                if (loadFailed) {
                    finish();
                } else {
                    if (AppConfig.flagI) {
                        finish();
                    } else {
                        if (CrashApplication.isPaidMember()) {
                            dialog2(1);
                        } else {
                            dialog();
                        }
                    }
                }
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Offers to save the report: cancel finishes the activity, and save opens editName to ask for
     * a name, whose own save submits the order.
     */
    public void dialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);

        TextView saveTv = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.cancel);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title1);
        TextView secondTitleText = (TextView) dialogView.findViewById(R.id.title2);
        TextView thirdTitleText = (TextView) dialogView.findViewById(R.id.title3);

        saveTv.setText(getString(R.string.save));
        saveTv.setTextColor(getResources().getColor(R.color.blue));
        cancelTv.setTextColor(getResources().getColor(R.color.colorTextG4));

        titleText.setText(getString(R.string.cp_save_report));

        secondTitleText.setVisibility(View.GONE);
        thirdTitleText.setVisibility(View.GONE);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDialog.dismiss();
                finish();
            }
        });

        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDialog.dismiss();
                editName();
            }
        });

        currentDialog = (new AlertDialog.Builder(context, R.style.home_dialog)).create();
        currentDialog.show();
        currentDialog.setContentView(dialogView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for this activity's requestCode are handled here; all others go to the
        // superclass.
        if (requestCode == this.requestCode) {
            // When granted, shareReport runs now and completes the share the request interrupted.
            // An empty result array, as when the request is cancelled, counts as denied and leads
            // to the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
     * 显示权限提示框
     */
    public void showPermissionDialog(){
        // Not cancelable and with only a positive button, so the user leaves it by pressing OK,
        // which opens this app's page in the system settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.permisson_request)); // 标题
        builder.setMessage(getString(R.string.permisson_intro)); // 提示内容
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A Uri with the package scheme and this app's package name targets this app's own
                // details page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Turns a radar axis position into its label. The float is truncated to an index, so 2.0 gives
     * labels.get(2), while an index outside the list, such as 9 with nine labels, gives an empty
     * string.
     */
    public class LabelAxisFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

        private List<String> labels;
        public LabelAxisFormatter(List<String> labels) {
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

}
