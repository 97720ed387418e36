/*
 * Shows a two-person workplace report. It reads two birthdays, two names and purchase flags from
 * the launching intent, fills two birth-number diagrams locally with BirthNumerology, then fetches
 * the rest with one GET request. That request's JSON "data" object supplies the leader ("hf") and
 * subordinate ("hf2") sections. onCreate binds views, and bindViews starts the request. The
 * success callback stores both sections and a colour list in shared fields, then calls the fill
 * and pie-drawing methods that read them. The isVip and isSave flags decide which overlays show,
 * whether back asks to save, and what the floating menu holds. A broadcast switches the screen to
 * the paid state and reloads it. Side actions capture a merged screenshot, share, open a PDF view,
 * save to the server, or open the purchase or guide screens.
 */
package net.syrivik.mima96.activity.cp;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.HologramUrls;
import app.util.ImageUtil;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.enums.ModuleType;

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

import app.imagepreview.ImagePickerParams;

import app.common.DateUtils;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.formatter.PercentFormatter;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import androidx.core.app.ActivityCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * The activity is also the click listener for the jiema buttons, the jiema layout and the floating
 * menu images, which onClick tells apart by view id. The buy, share and big-image buttons use
 * their own anonymous listeners instead.
 */
public class V9AssociateJobActivity extends Activity implements View.OnClickListener {
    public String className = getClass().getSimpleName();
    public ImageButton backButton;
    public TextView yearSection;
    /**
     * These twenty-four views show person one's BirthNumerology values. Slot A takes index 0 and
     * slot X takes index 23. layoutKeywordViews places them on the 471 by 445 design grid.
     */
    public TextView cfItemA;
    public TextView cfItemB;
    public TextView cfItemC;
    public TextView cfItemD;
    public TextView cfItemE;
    public TextView cfItemF;
    public TextView cfItemG;
    public TextView cfItemH;
    public TextView cfItemI;
    public TextView cfItemJ;
    public TextView cfItemK;
    public TextView cfItemL;
    public TextView cfItemM;
    public TextView cfItemN;
    public TextView cfItemO;
    public TextView cfItemP;
    public TextView cfItemQ;
    public TextView cfItemR;
    public TextView cfItemS;
    public TextView cfItemT;
    public TextView cfItemU;
    public TextView cfItemV;
    public TextView cfItemW;
    public TextView cfItemX;
    public TextView yearSectionSecond;
    /**
     * These views mirror the cf views for person two. They use the same grid coordinates on the
     * second diagram and take values from the second birthday.
     */
    public TextView hfItemA;
    public TextView hfItemB;
    public TextView hfItemC;
    public TextView hfItemD;
    public TextView hfItemE;
    public TextView hfItemF;
    public TextView hfItemG;
    public TextView hfItemH;
    public TextView hfItemI;
    public TextView hfItemJ;
    public TextView hfItemK;
    public TextView hfItemL;
    public TextView hfItemM;
    public TextView hfItemN;
    public TextView hfItemO;
    public TextView hfItemP;
    public TextView hfItemQ;
    public TextView hfItemR;
    public TextView hfItemS;
    public TextView hfItemT;
    public TextView hfItemU;
    public TextView hfItemV;
    public TextView hfItemW;
    public TextView hfItemX;
    /**
     * Both values are "yyyy-MM-dd" strings read from the intent extras "one" and "two". They are
     * parsed in the GMT+08:00 zone, inserted unencoded into the report path and the PDF query, and
     * passed on to the purchase, share and PDF screens.
     */
    public String birthdayStr;
    public String birthday2Str;
    /**
     * bindViews sets these dates, and bindCountReportViews sets them again. A date stays null, or
     * keeps its earlier value, if its string fails to parse, because the ParseException is only
     * printed.
     */
    public Date birthdayDate = null;
    public Date birthday2Date = null;
    public RelativeLayout commitLayout;
    public TextView titleText;
    /**
     * productId comes from the extra "type". The buy button passes it through Integer.parseInt, so
     * it must hold digits when that button is tapped.
     */
    public String productId;
    public String title;
    public Long birthdayMillis;
    public Long birthday2Millis;
    public String addressbookId1;
    public String addressbookId2;
    /**
     * When this equals "list", setupTopControls hides the commit layout, whatever isSave decided
     * in onCreate.
     */
    public String fromSource;
    public LinearLayout individualityLayout;
    public LinearLayout friendInteractivityLayout;
    public LinearLayout studyConsumeLayout;
    public LinearLayout loadingLayout;
    public LinearLayout personalityLayout;
    public LinearLayout energyLayout;
    public LinearLayout energyListLayout;
    public LinearLayout leaderPieLayout;
    public LinearLayout underlingReversePieLayout;
    public LinearLayout underlingReversePieLayout2;
    public LinearLayout reversePieLayout;
    public LinearLayout energyStyleLayout;
    public LinearLayout reverseStyleLayout;
    public LinearLayout reverseModeLayout;
    public LinearLayout reverseReportLayout;
    public LinearLayout reverseLikeLayout;
    public LinearLayout underlingStyleLayout;
    public LinearLayout underlingStyleLayout2;
    public LinearLayout underlingLikeLayout;
    public LinearLayout underlingStudyLayout;
    public LinearLayout underlingStudyListLayout;
    public LinearLayout underlingLikeEnvLayout;
    public LinearLayout underlingLikeStressLayout;
    public LinearLayout underlingLikeManageLayout;
    public LinearLayout underlingLikeMotivationLayout;
    public LinearLayout leadUnderlingLayout1;
    public LinearLayout leadUnderlingLayout2;
    public TextView reverseIdiosyncrasyText;
    public TextView rectangleReserveText;
    public TextView styleTitleText;
    public TextView underlingTitleText;
    public TextView rectangleText;
    public TextView rectangleReverseText;
    public TextView leftStarText;
    public TextView rightStarText;
    public TextView jiemaButton1;
    public TextView jiemaButton2;
    public TextView jiemaButton3;
    public CircleImageView photo1;
    public CircleImageView photo2;
    /**
     * This field is set during construction, so it refers to the activity itself. It is used
     * wherever a Context is needed, including inside anonymous callbacks.
     */
    public Context context = this;
    public RelativeLayout jiemaLayout;
    public RelativeLayout watermarkLayout;
    public DisplayMetrics displayMetrics;
    public PieChart leaderPieChart;
    public PieChart leaderPieChartReverse;
    public PieChart subordinatePieChart;
    public PieChart subordinatePieChart2;
    public LinearLayout studyGrowLayout;
    public DisplayImageOptions imageOptions;
    public String name1;
    public String name2;
    /**
     * isSave is read from the extra "isSave". It is forced to false when orderId is non-empty or
     * when the refresh broadcast arrives. It controls the commit layout's visibility, whether back
     * opens the save dialog, and whether the save entry joins the floating menu.
     */
    public boolean isSave;
    /**
     * In demo mode, the share, download and jiema actions only show the cp_demo_tip toast and do
     * nothing else.
     */
    public boolean isDemo = false;
    public ImageView goBuyButton;
    public ImageView buyBgImage;
    /**
     * An empty string means there is no order. onCreate turns a missing extra into "", so the
     * "".equals checks elsewhere never see null.
     */
    public String orderId = "";
    public boolean isVip = false;
    public LinearLayout vipLayout;
    public ImageView sharePopImage;
    public ImageView downPopImage;
    public ImageView jiemaPopImage;
    public ImageView closePopImage;
    /**
     * The list order decides each menu icon's slide-out distance in onClick. Index 0 stays closest
     * to the toggle. The list is filled once, in bindViews.
     */
    public List<ImageView> popImageViews = new ArrayList<>();
    public ImageView savePopImage;
    public boolean popExpanded;
    /**
     * The two request codes must differ, because onRequestPermissionsResult branches on them to
     * choose between sharing and setting notifyPermissionGranted.
     */
    public int storagePermissionRequestCode = 1;
    public boolean notifyPermissionGranted;
    public int notifyPermissionRequestCode = 2;
    public ImageView shareButton;
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;
    public TextView lookBigText;
    public File saveFile;
    public LinearLayout bigImageLayout1;
    public LinearLayout bigImageLayout2;
    public LinearLayout bigImageLayout3;
    public LinearLayout bigImageLayout4;
    /**
     * This base URL comes from HologramUrls in onCreate, and fillReportContent builds the mood
     * image URLs from it. It must be set before the first successful load.
     */
    public String resourceBaseUrl;
    /**
     * The receiver is registered in onCreate and unregistered in onDestroy, so it only acts while
     * the activity exists.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // The filter registered in onCreate admits only these two actions. This check is the
            // entry point for the handling both actions share.
            String action = intent.getAction();
            if (action.equals("report_list2_refresh") || action.equals("report_refresh")) {
                // Either action moves the screen into the paid state. The buy overlay hides, the
                // report content shows, and isSave is cleared so back finishes without the save
                // dialog. The jiema layout is left for onResume, which shows it now that isVip is
                // true.
                isVip = true;
                isSave = false;
                if (isVip) {
                    buyBgImage.setVisibility(View.GONE);
                    goBuyButton.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.VISIBLE);
                } else {
                    buyBgImage.setVisibility(View.VISIBLE);
                    goBuyButton.setVisibility(View.VISIBLE);
                    vipLayout.setVisibility(View.GONE);
                }
                // The report is fetched again. Each successful load appends the nine colours
                // again, in the same order, so indexes 0 to 8 keep their meaning.
                getServerUser();
            }
        }
    };
    /**
     * shareImageWidth is the quan_associate drawable's width after it is scaled to the display
     * width. shareImageHeight is the report drawable's height after the same scaling.
     * setDiagramView divides by the design ratios to map grid points onto these pixel sizes.
     */
    public int shareImageWidth;
    public int shareImageHeight;
    /**
     * These are the design-grid size behind layoutKeywordViews' coordinates. setDiagramView resets
     * them on every call: 463 by 437 when shareImageWidth is exactly 1440, otherwise 471 by 445.
     */
    public int designRatioX = 471;
    public int designRatioY = 445;
    public final CrashApplication app = CrashApplication.getInstance();
    /**
     * leaderData holds the "hf" object and subordinateData the "hf2" object of the response data.
     * They stay null until the first code-0 response, and every fill and draw method reads them,
     * so those methods must run after the assignment.
     */
    public JSONObject leaderData = null;
    public JSONObject subordinateData = null;
    /**
     * getServerUser appends nine colours per successful load. Pie slices and legend swatches both
     * use index i, so slice i and legend row i match. The legend's colors.get(i) throws for a list
     * longer than the colours present.
     */
    public ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Each call to fillReportContent appends nine entries. Index 0 is an empty string, so after
     * the first call the index equals the mood image's file number, from 1 to 8.
     */
    public List<String> moodImageUrls = new ArrayList<>();
    /**
     * dialog() creates new objects for these on every call, and its button listeners dismiss
     * whichever dialog the field holds at that moment.
     */
    public View dialogView;
    public AlertDialog dialog;
    /**
     * These twenty-four views belong to person one on the second diagram, and the
     * keywordViewSecond views belong to person two. Both are placed by setDiagramView2 on a 608 by
     * 697 design grid.
     */
    public TextView keywordViewA;
    public TextView keywordViewB;
    public TextView keywordViewC;
    public TextView keywordViewD;
    public TextView keywordViewE;
    public TextView keywordViewF;
    public TextView keywordViewG;
    public TextView keywordViewH;
    public TextView keywordViewI;
    public TextView keywordViewJ;
    public TextView keywordViewK;
    public TextView keywordViewL;
    public TextView keywordViewM;
    public TextView keywordViewN;
    public TextView keywordViewO;
    public TextView keywordViewP;
    public TextView keywordViewQ;
    public TextView keywordViewR;
    public TextView keywordViewS;
    public TextView keywordViewT;
    public TextView keywordViewU;
    public TextView keywordViewV;
    public TextView keywordViewW;
    public TextView keywordViewX;
    public TextView keywordViewSecondA;
    public TextView keywordViewSecondB;
    public TextView keywordViewSecondC;
    public TextView keywordViewSecondD;
    public TextView keywordViewSecondE;
    public TextView keywordViewSecondF;
    public TextView keywordViewSecondG;
    public TextView keywordViewSecondH;
    public TextView keywordViewSecondI;
    public TextView keywordViewSecondJ;
    public TextView keywordViewSecondK;
    public TextView keywordViewSecondL;
    public TextView keywordViewSecondM;
    public TextView keywordViewSecondN;
    public TextView keywordViewSecondO;
    public TextView keywordViewSecondP;
    public TextView keywordViewSecondQ;
    public TextView keywordViewSecondR;
    public TextView keywordViewSecondS;
    public TextView keywordViewSecondT;
    public TextView keywordViewSecondU;
    public TextView keywordViewSecondV;
    public TextView keywordViewSecondW;
    public TextView keywordViewSecondX;
    /**
     * Despite the names, these hold the holographic_energy_pic drawable's size after it is scaled
     * to the display width, not the screen size. bindCountReportViews sets them before any
     * setDiagramView2 call, because that method divides by them.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * This is the design grid for the keyword views. A point (x, y) becomes the margin (x *
     * screenWidth / 608, y * screenHeight / 697).
     */
    public int designWidth = 608;
    public int designHeight = 697;
    public FileOutputStream outputStream;

    /**
     * The method rounds half up for positive values. For example, with density 2.75, 10 dp gives
     * 27.5 + 0.5 = 28.0, which becomes 28 px. It reads density through getResources, which this
     * activity overrides.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Places bitmap2 to the right of bitmap1 at a common height. It returns null if either input
     * is null or recycled. For example, with isMaxSize false, a 1080x2000 bitmap1 and a 1080x1500
     * bitmap2 give h = 1500. bitmap1 is scaled to 1080 / 2000 * 1500 = 810 wide, and the result is
     * 1890x1500.
     */
    public static Bitmap mergeBitmap(Bitmap bitmap1, Bitmap bitmap2, boolean isMaxSize) {
        if (bitmap1 == null || bitmap1.isRecycled() || bitmap2 == null || bitmap2.isRecycled()) {
            return null;
        }
        int w;
        int h;
        int h1 = bitmap1.getHeight();
        int h2 = bitmap2.getHeight();
        // isMaxSize true takes the taller height and enlarges the shorter image. false takes the
        // shorter height and shrinks the taller one. Equal heights need no scaling.
        if (isMaxSize) {
            if (h1 > h2) {
                h = h1;
            } else {
                h = h2;
            }
        } else {
            if (h1 < h2) {
                h = h1;
            } else {
                h = h2;
            }
        }
        // h always equals one of the two heights, so at most one bitmap needs rescaling, and the
        // else-if covers the case where it is bitmap2. Scaling keeps the aspect ratio by deriving
        // the width from h.
        if (bitmap1.getHeight() != h) {
            w = (int) (bitmap1.getWidth() * 1.0f / bitmap1.getHeight() * h);
            bitmap1 = Bitmap.createScaledBitmap(bitmap1, w, h, false);
        } else if (bitmap2.getHeight() != h) {
            w = (int) (bitmap2.getWidth() * 1.0f / bitmap2.getHeight() * h);
            bitmap2 = Bitmap.createScaledBitmap(bitmap2, w, h, false);
        }

        w = bitmap1.getWidth() + bitmap2.getWidth();
        // RGB_565 has no alpha channel, so any transparency in the captured layouts is lost in the
        // merged image.
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newBitmap);
        Rect rect1 = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        Rect rect2 = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        // The destination for bitmap2 starts at x = bitmap1's width. For the 810 plus 1080
        // example, it spans from 810 to 1890. bitmap1 is drawn one-to-one at the origin.
        Rect rect3 = new Rect(bitmap1.getWidth(), 0, w, h);
        canvas.drawBitmap(bitmap1, rect1, rect1, null);
        canvas.drawBitmap(bitmap2, rect2, rect3, null);
        return newBitmap;
    }

    /**
     * The method attaches listeners to views found in bindViews, so onCreate calls it after
     * bindViews.
     */
    public final void setupListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Up to API 32 (S_V2), sharing first asks for WRITE_EXTERNAL_STORAGE.
                // onRequestPermissionsResult then shares on grant. From API 33 on, sharing starts
                // at once.
                if ((android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) &&
                        (ContextCompat.checkSelfPermission(V9AssociateJobActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                    ActivityCompat.requestPermissions(V9AssociateJobActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                } else {
                    shareReport();
                }
            }
        });
        goBuyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), PayReportActivity.class);
                intent.putExtra("name", name1);
                intent.putExtra("name2", name2);
                // Integer.parseInt throws NumberFormatException if productId is null or not
                // numeric, and nothing here catches it.
                intent.putExtra("product_id", Integer.parseInt(productId));
                intent.putExtra("addressbook_id", addressbookId1);
                intent.putExtra("addressbook_id2", addressbookId2);
                intent.putExtra("orderId", orderId);
                intent.putExtra("birthday", birthdayStr);
                intent.putExtra("birthday2", birthday2Str);
                // An existing order id marks the purchase as coming from an order. Otherwise
                // "from" is an empty string. The type value 2 matches the "type" sent by
                // submitSaveReport.
                if ("".equals(orderId)) {
                    intent.putExtra("from", "");
                } else {
                    intent.putExtra("from", "order");
                }
                intent.putExtra("type", 2);
                startActivity(intent);

            }

        });
        lookBigText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // leftBitmap and rightBitmap double as an "already saved" marker. The first tap, or a
                // tap after a failed write, captures both layouts, merges them at the smaller height
                // and writes the file. Later taps only reopen saveFile, so anything drawn after the
                // first tap is not recaptured.
                if (leftBitmap == null || rightBitmap == null || saveFile == null || !saveFile.exists()) {
                    leftBitmap = getBitmap(bigImageLayout3);
                    rightBitmap = getBitmap(bigImageLayout4);
                    Bitmap resultingImage = mergeBitmap(leftBitmap, rightBitmap, false);
                    saveBitmapAndOpen(resultingImage);
                } else {
                    ImagePickerParams params = new ImagePickerParams();
                    params.setPosition(0);
                    params.setFlag(true);
                    Log.i("path=", saveFile.getPath());
                    List<String> picPathList = new ArrayList<String>();
                    picPathList.add("file://" + saveFile.getPath());
                    params.setPaths(picPathList);
                    ImageUtil.startImagePager(context, params);

                }

            }

        });
    }

    /**
     * Builds the styled last paragraph of an intro list. The first two characters, the placeholder
     * prefix, become transparent. The range from start to end is recoloured and set to 45, a size
     * in pixels rather than sp, so it varies with screen density. Callers pass length minus 7 to
     * length, so the final seven characters are styled. For a 30-character text, that covers
     * indexes 23 to 29.
     */
    public final SpannableString spanColorSize(String fullText, String color, int start, int end) {
        SpannableString spanString = new SpannableString(fullText);

        // 前两个字透明，用作缩进
        spanString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 指定区域颜色
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 指定区域字体大小
        spanString.setSpan(new AbsoluteSizeSpan(45), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    // 前两个字透明，用作缩进
    public final SpannableString spanGreyPrefix(String text) {
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Works like spanColorSize but leaves the first two characters visible. The lists built
     * without the placeholder prefix use it, so their opening characters stay readable.
     */
    public final SpannableString spanColorOnly(String text, String color, int start, int end) {
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan(45), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * The leader pie draws one slice per "leaderList" entry, sized by its integer "score". A
     * JSONException stops collecting entries, and the chart draws those gathered so far. Colours
     * cycle through the shared colors list, so slice i matches legend row i in fillReportContent.
     */
    public final void drawLeaderPie() {
        leaderPieChart.setDrawHoleEnabled(false);
        leaderPieChart.getDescription().setEnabled(false);
        leaderPieChart.setEntryLabelColor(Color.parseColor("#333333"));
        leaderPieChart.getLegend().setEnabled(false);
        List<PieEntry> values = new ArrayList<>();
        try {
            for (int i = 0; i < leaderData.getJSONArray("leaderList").length(); i++) {
                values.add(new PieEntry(leaderData.getJSONArray("leaderList").getJSONObject(i).getInt("score"), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Slices are separated by 1 and enlarge by 1 when selected. Touch is disabled below, so
        // the selection shift never shows.
        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(1f);
        dataSet.setColors(colors); // Set colors for each slice
        ChartData<IPieDataSet> pieData = new PieData(dataSet);
        pieData.setDrawValues(true);
        pieData.setValueTextColor(Color.parseColor("#ffffff"));//设置Value Color
        pieData.setValueTextSize(0f);
        pieData.setValueFormatter(new PercentFormatter());

        leaderPieChart.setData(pieData);
        // Disabling touch and clearing highlights keeps the chart static. invalidate then triggers
        // the redraw with the new data.
        leaderPieChart.setTouchEnabled(false);
        leaderPieChart.highlightValues(null);
        leaderPieChart.invalidate();
    }

    /**
     * Draws the same chart as drawLeaderPie from "leaderList2", into the reverse chart. Its legend
     * is reversePieLayout in fillReportContent, which also uses colors by index.
     */
    public final void drawLeaderPieReverse() {
        leaderPieChartReverse.setDrawHoleEnabled(false);
        leaderPieChartReverse.getDescription().setEnabled(false);
        leaderPieChartReverse.setEntryLabelColor(Color.parseColor("#333333"));
        leaderPieChartReverse.getLegend().setEnabled(false);
        List<PieEntry> values = new ArrayList<>();
        try {
            for (int i = 0; i < leaderData.getJSONArray("leaderList2").length(); i++) {
                values.add(new PieEntry(leaderData.getJSONArray("leaderList2").getJSONObject(i).getInt("score"), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(1f);
        dataSet.setColors(colors); // Set colors for each slice
        ChartData<IPieDataSet> pieData = new PieData(dataSet);
        pieData.setDrawValues(true);
        pieData.setValueTextColor(Color.parseColor("#ffffff"));//设置Value Color
        pieData.setValueTextSize(0f);
        pieData.setValueFormatter(new PercentFormatter());

        leaderPieChartReverse.setData(pieData);
        leaderPieChartReverse.setTouchEnabled(false);
        leaderPieChartReverse.highlightValues(null);
        leaderPieChartReverse.invalidate();

    }

    /**
     * Draws the subordinate pie from "subordinateList". Unlike the leader charts, the hole and the
     * entry-label colour stay at the chart's defaults.
     */
    public final void drawSubordinatePie() {
        subordinatePieChart.getDescription().setEnabled(false);
        subordinatePieChart.getLegend().setEnabled(false);
        List<PieEntry> values = new ArrayList<>();
        try {
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList").length(); i++) {
                values.add(new PieEntry(subordinateData.getJSONArray("subordinateList").getJSONObject(i).getInt("score"), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(1f);
        dataSet.setColors(colors); // Set colors for each slice
        ChartData<IPieDataSet> pieData = new PieData(dataSet);
        pieData.setDrawValues(true);
        pieData.setValueTextColor(Color.parseColor("#ffffff"));//设置Value Color
        pieData.setValueTextSize(0f);
        pieData.setValueFormatter(new PercentFormatter());

        subordinatePieChart.setData(pieData);
        subordinatePieChart.setTouchEnabled(false);
        subordinatePieChart.highlightValues(null);
        subordinatePieChart.invalidate();

    }

    /**
     * Draws the same chart as drawSubordinatePie from "subordinateList2", into the second
     * subordinate chart.
     */
    public final void drawSubordinatePie2() {
        subordinatePieChart2.getDescription().setEnabled(false);
        subordinatePieChart2.getLegend().setEnabled(false);
        List<PieEntry> values = new ArrayList<>();
        try {
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList2").length(); i++) {
                values.add(new PieEntry(subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getInt("score"), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(1f);
        dataSet.setColors(colors); // Set colors for each slice
        ChartData<IPieDataSet> pieData = new PieData(dataSet);
        pieData.setDrawValues(true);
        pieData.setValueTextColor(Color.parseColor("#ffffff"));//设置Value Color
        pieData.setValueTextSize(0f);
        pieData.setValueFormatter(new PercentFormatter());

        subordinatePieChart2.setData(pieData);
        subordinatePieChart2.setTouchEnabled(false);
        subordinatePieChart2.highlightValues(null);
        subordinatePieChart2.invalidate();

    }

    /**
     * Each holder collects the views of one inflated row and is stored as that row's tag. Each
     * layout fills only the fields it has: title alone or title1 and title2, a colour swatch view,
     * or one or two score bars.
     */
    public static class RelationItemHolder {
        public TextView title;
        public TextView title1;
        public TextView title2;
        public View view;
        public View score1;
        public View score2;
    }

    /**
     * Builds one row per leader "baijiaList" entry, with the leader's bar in score1 and the
     * subordinate's bar at the same index in score2. Bars are 16 dp per point, so a score of 5
     * gives 80 dp. If the subordinate list is shorter, a JSONException ends the loop, and the rows
     * added so far stay.
     */
    public final void fillBaijiaList() {
        studyConsumeLayout.removeAllViews();
        LinearLayout.LayoutParams LPWW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        try {
            for (int i = 0; i < leaderData.getJSONArray("baijiaList").length(); i++) {

                View convertView = null;
                convertView = LayoutInflater.from(this).inflate(R.layout.associate_study_growup, studyConsumeLayout, false);
                RelationItemHolder holder1 = new RelationItemHolder();
                holder1.title = (TextView) convertView.findViewById(R.id.title);
                holder1.score1 = convertView.findViewById(R.id.score1);
                holder1.score2 = convertView.findViewById(R.id.score2);
                convertView.setTag(holder1);
                holder1.title.setText(leaderData.getJSONArray("baijiaList").getJSONObject(i).getString("name"));
                setDiagramViewR16(holder1.score1, leaderData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
                setDiagramViewR16(holder1.score2, subordinateData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));

                studyConsumeLayout.addView(convertView, LPWW);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable, so OK is the only way out. OK opens this app's details page in
     * the system settings.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.permisson_request));
        alertDialog.setMessage(getString(R.string.permisson_intro));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.ok),

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
        alertDialog.show();

    }

    /**
     * Builds one pillar row per entry of the leader's "abilityScore". The title comes from
     * "abilityName" at the same index, and both persons' scores come from their "abilityScore"
     * arrays. All three arrays must be at least as long as the leader's scores, or the loop stops
     * at the first missing index.
     */
    public final void fillAbilityScores() {
        energyListLayout.removeAllViews();
        LinearLayout.LayoutParams LPWW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        try {
            for (int i = 0; i < leaderData.getJSONArray("abilityScore").length(); i++) {

                View convertView = null;
                convertView = LayoutInflater.from(this).inflate(R.layout.v9_cp_relation_pillars, energyListLayout, false);
                RelationItemHolder holder1 = new RelationItemHolder();
                holder1.title = (TextView) convertView.findViewById(R.id.title);
                holder1.score1 = convertView.findViewById(R.id.score1);
                holder1.score2 = convertView.findViewById(R.id.score2);
                convertView.setTag(holder1);
                holder1.title.setText(leaderData.getJSONArray("abilityName").getString(i));
                setDiagramView20(holder1.score1, leaderData.getJSONArray("abilityScore").getInt(i));
                setDiagramView20(holder1.score2, subordinateData.getJSONArray("abilityScore").getInt(i));

                energyListLayout.addView(convertView, LPWW);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The OK button closes the activity. The dialog stays cancelable, so dismissing it with back
     * leaves the screen open behind it.
     */
    public final void showLoadFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getResources().getString(R.string.dialog_hint_));
        builder.setMessage(getResources().getString(R.string.mimaku_load_fail));
        // 按钮
        builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭窗口
                finish();

            }
        });
        builder.show();
    }

    /**
     * Builds one row per leader "jiaoyouList" entry. Each row has horizontal bars 7 dp per point,
     * one for each person. Each name is split into a left and right title.
     */
    public final void fillFriendInteractivity() {
        friendInteractivityLayout.removeAllViews();
        LinearLayout.LayoutParams LPWW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        try {
            for (int i = 0; i < leaderData.getJSONArray("jiaoyouList").length(); i++) {

                View convertView = null;
                convertView = LayoutInflater.from(this).inflate(R.layout.associate_friend_intervtvt, friendInteractivityLayout, false);
                RelationItemHolder holder1 = new RelationItemHolder();
                holder1.title1 = (TextView) convertView.findViewById(R.id.titleL);
                holder1.title2 = (TextView) convertView.findViewById(R.id.titleR);
                holder1.score1 = convertView.findViewById(R.id.score1);
                holder1.score2 = convertView.findViewById(R.id.score2);
                convertView.setTag(holder1);
                // The first two characters go to the left title and the rest to the right. A name
                // shorter than two characters throws StringIndexOutOfBoundsException, which the
                // JSONException handler does not catch.
                holder1.title1.setText(leaderData.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").substring(0, 2));
                holder1.title2.setText(leaderData.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").substring(2, leaderData.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").length()));
                setDiagramViewLR(holder1.score1, leaderData.getJSONArray("jiaoyouList").getJSONObject(i).getInt("score"));
                setDiagramViewLR(holder1.score2, subordinateData.getJSONArray("jiaoyouList").getJSONObject(i).getInt("score"));
                friendInteractivityLayout.addView(convertView, LPWW);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 按屏幕宽度等比缩放图片资源
    public final Bitmap loadScaledBitmap(int drawableId) {
        // Each call decodes the resource again, with no caching. For example, a 720x1000 decoded
        // bitmap on a 1080-pixel-wide display scales by 1.5 to 1080x1500. The copy to ARGB_4444
        // uses two bytes per pixel instead of four.
        Bitmap bitmap_temp, bitmap;
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int displayWidth = wm.getDefaultDisplay().getWidth();
        bitmap_temp = BitmapFactory.decodeResource(getResources(), drawableId);
        int bmpWidth = bitmap_temp.getWidth();
        int bmpHeight = bitmap_temp.getHeight();

        float scaleWidth = ((float) displayWidth / bmpWidth);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        bitmap = Bitmap.createBitmap(bitmap_temp, 0, 0, bmpWidth, bmpHeight,
                matrix, true);
        bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, false);
        return bitmap;
    }

    /**
     * Builds one pillar row per entry of the leader's "personalityDimension", using the "title"
     * and both persons' "score" at the same index. Bars are 7 dp per point, so a score of 8 gives
     * 56 dp.
     */
    public final void fillPersonality() {
        individualityLayout.removeAllViews();
        LinearLayout.LayoutParams LPWW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        try {
            for (int i = 0; i < leaderData.getJSONArray("personalityDimension").length(); i++) {

                View convertView = null;
                convertView = LayoutInflater.from(this).inflate(R.layout.v9_cp_relation_pillars, individualityLayout, false);
                RelationItemHolder holder1 = new RelationItemHolder();
                holder1.title = (TextView) convertView.findViewById(R.id.title);
                holder1.score1 = convertView.findViewById(R.id.score1);
                holder1.score2 = convertView.findViewById(R.id.score2);
                convertView.setTag(holder1);
                holder1.title.setText(leaderData.getJSONArray("personalityDimension").getJSONObject(i).getString("title"));
                setDiagramView10(holder1.score1, leaderData.getJSONArray("personalityDimension").getJSONObject(i).getInt("score"));
                setDiagramView10(holder1.score2, subordinateData.getJSONArray("personalityDimension").getJSONObject(i).getInt("score"));

                individualityLayout.addView(convertView, LPWW);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the second diagram pair. It sets the scaled background bitmaps, binds forty-eight
     * keyword views, places them on the 608 by 697 grid, and writes each person's twenty-four
     * BirthNumerology values into them. bindViews calls it last, after the cf and hf views are
     * laid out.
     */
    public final void bindCountReportViews() {
        ImageView imageviewcountreportPhoto_img = (ImageView) this.findViewById(R.id.countreport_photo_img);
        ImageView photoImage = (ImageView) this.findViewById(R.id.countreport_photo_img1);
        imageviewcountreportPhoto_img.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));
        photoImage.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));
        keywordViewA = (TextView) this.findViewById(R.id.countreport_keyword_a_tv);
        keywordViewB = (TextView) this.findViewById(R.id.countreport_keyword_b_tv);
        keywordViewC = (TextView) this.findViewById(R.id.countreport_keyword_c_tv);
        keywordViewD = (TextView) this.findViewById(R.id.countreport_keyword_d_tv);
        keywordViewE = (TextView) this.findViewById(R.id.countreport_keyword_e_tv);
        keywordViewF = (TextView) this.findViewById(R.id.countreport_keyword_f_tv);
        keywordViewG = (TextView) this.findViewById(R.id.countreport_keyword_g_tv);
        keywordViewH = (TextView) this.findViewById(R.id.countreport_keyword_h_tv);
        keywordViewI = (TextView) this.findViewById(R.id.countreport_keyword_i_tv);
        keywordViewJ = (TextView) this.findViewById(R.id.countreport_keyword_j_tv);
        keywordViewK = (TextView) this.findViewById(R.id.countreport_keyword_k_tv);
        keywordViewL = (TextView) this.findViewById(R.id.countreport_keyword_l_tv);
        keywordViewM = (TextView) this.findViewById(R.id.countreport_keyword_m_tv);
        keywordViewN = (TextView) this.findViewById(R.id.countreport_keyword_n_tv);
        keywordViewO = (TextView) this.findViewById(R.id.countreport_keyword_o_tv);
        keywordViewP = (TextView) this.findViewById(R.id.countreport_keyword_p_tv);
        keywordViewQ = (TextView) this.findViewById(R.id.countreport_keyword_q_tv);
        keywordViewR = (TextView) this.findViewById(R.id.countreport_keyword_r_tv);
        keywordViewS = (TextView) this.findViewById(R.id.countreport_keyword_s_tv);
        keywordViewT = (TextView) this.findViewById(R.id.countreport_keyword_t_tv);
        keywordViewU = (TextView) this.findViewById(R.id.countreport_keyword_u_tv);
        keywordViewV = (TextView) this.findViewById(R.id.countreport_keyword_v_tv);
        keywordViewW = (TextView) this.findViewById(R.id.countreport_keyword_w_tv);
        keywordViewX = (TextView) this.findViewById(R.id.countreport_keyword_x_tv);

        keywordViewSecondA = (TextView) this.findViewById(R.id.countreport_keyword_a_tv1);
        keywordViewSecondB = (TextView) this.findViewById(R.id.countreport_keyword_b_tv1);
        keywordViewSecondC = (TextView) this.findViewById(R.id.countreport_keyword_c_tv1);
        keywordViewSecondD = (TextView) this.findViewById(R.id.countreport_keyword_d_tv1);
        keywordViewSecondE = (TextView) this.findViewById(R.id.countreport_keyword_e_tv1);
        keywordViewSecondF = (TextView) this.findViewById(R.id.countreport_keyword_f_tv1);
        keywordViewSecondG = (TextView) this.findViewById(R.id.countreport_keyword_g_tv1);
        keywordViewSecondH = (TextView) this.findViewById(R.id.countreport_keyword_h_tv1);
        keywordViewSecondI = (TextView) this.findViewById(R.id.countreport_keyword_i_tv1);
        keywordViewSecondJ = (TextView) this.findViewById(R.id.countreport_keyword_j_tv1);
        keywordViewSecondK = (TextView) this.findViewById(R.id.countreport_keyword_k_tv1);
        keywordViewSecondL = (TextView) this.findViewById(R.id.countreport_keyword_l_tv1);
        keywordViewSecondM = (TextView) this.findViewById(R.id.countreport_keyword_m_tv1);
        keywordViewSecondN = (TextView) this.findViewById(R.id.countreport_keyword_n_tv1);
        keywordViewSecondO = (TextView) this.findViewById(R.id.countreport_keyword_o_tv1);
        keywordViewSecondP = (TextView) this.findViewById(R.id.countreport_keyword_p_tv1);
        keywordViewSecondQ = (TextView) this.findViewById(R.id.countreport_keyword_q_tv1);
        keywordViewSecondR = (TextView) this.findViewById(R.id.countreport_keyword_r_tv1);
        keywordViewSecondS = (TextView) this.findViewById(R.id.countreport_keyword_s_tv1);
        keywordViewSecondT = (TextView) this.findViewById(R.id.countreport_keyword_t_tv1);
        keywordViewSecondU = (TextView) this.findViewById(R.id.countreport_keyword_u_tv1);
        keywordViewSecondV = (TextView) this.findViewById(R.id.countreport_keyword_v_tv1);
        keywordViewSecondW = (TextView) this.findViewById(R.id.countreport_keyword_w_tv1);
        keywordViewSecondX = (TextView) this.findViewById(R.id.countreport_keyword_x_tv1);
        // These two calls must come before the setDiagramView2 calls below, which divide by these
        // sizes. Each call decodes and scales the drawable again.
        screenWidth = loadScaledBitmap(R.drawable.holographic_energy_pic).getWidth();
        screenHeight = loadScaledBitmap(R.drawable.holographic_energy_pic).getHeight();

        // Each pair is a point on the 608 by 697 design grid. For example, with screenWidth 1080
        // and screenHeight 1240, O at (255, 255) becomes margins 255 * 1080 / 608 = 452 and 255 *
        // 1240 / 697 = 453, after integer division.
        setDiagramView2(keywordViewA, 100, 580);
        setDiagramView2(keywordViewB, 140, 580);
        setDiagramView2(keywordViewC, 190, 580);
        setDiagramView2(keywordViewD, 230, 580);
        setDiagramView2(keywordViewE, 315, 580);
        setDiagramView2(keywordViewF, 355, 580);
        setDiagramView2(keywordViewG, 410, 580);
        setDiagramView2(keywordViewH, 440, 580);
        setDiagramView2(keywordViewI, 129, 490);
        setDiagramView2(keywordViewJ, 200, 490);
        setDiagramView2(keywordViewK, 328, 490);
        setDiagramView2(keywordViewL, 428, 490);
        setDiagramView2(keywordViewM, 168, 380);
        setDiagramView2(keywordViewN, 368, 380);
        setDiagramView2(keywordViewO, 255, 255);
        setDiagramView2(keywordViewP, 295, 100);
        setDiagramView2(keywordViewQ, 208, 100);
        setDiagramView2(keywordViewR, 250, 35);
        setDiagramView2(keywordViewS, 0, 200);
        setDiagramView2(keywordViewT, 510, 200);
        setDiagramView2(keywordViewU, 350, 200);
        setDiagramView2(keywordViewV, 408, 200);
        setDiagramView2(keywordViewW, 148, 200);
        setDiagramView2(keywordViewX, 98, 200);

        // Person two's views reuse person one's coordinates exactly, because each diagram has its
        // own container.
        setDiagramView2(keywordViewSecondA, 100, 580);
        setDiagramView2(keywordViewSecondB, 140, 580);
        setDiagramView2(keywordViewSecondC, 190, 580);
        setDiagramView2(keywordViewSecondD, 230, 580);
        setDiagramView2(keywordViewSecondE, 315, 580);
        setDiagramView2(keywordViewSecondF, 355, 580);
        setDiagramView2(keywordViewSecondG, 410, 580);
        setDiagramView2(keywordViewSecondH, 440, 580);
        setDiagramView2(keywordViewSecondI, 129, 490);
        setDiagramView2(keywordViewSecondJ, 200, 490);
        setDiagramView2(keywordViewSecondK, 328, 490);
        setDiagramView2(keywordViewSecondL, 428, 490);
        setDiagramView2(keywordViewSecondM, 168, 380);
        setDiagramView2(keywordViewSecondN, 368, 380);
        setDiagramView2(keywordViewSecondO, 255, 255);
        setDiagramView2(keywordViewSecondP, 295, 100);
        setDiagramView2(keywordViewSecondQ, 208, 100);
        setDiagramView2(keywordViewSecondR, 250, 35);
        setDiagramView2(keywordViewSecondS, 0, 200);
        setDiagramView2(keywordViewSecondT, 510, 200);
        setDiagramView2(keywordViewSecondU, 350, 200);
        setDiagramView2(keywordViewSecondV, 408, 200);
        setDiagramView2(keywordViewSecondW, 148, 200);
        setDiagramView2(keywordViewSecondX, 98, 200);
        String nianString = birthdayStr;
        String aString = birthday2Str;
        TextView[] keywordsFirstViews = new TextView[]{
                keywordViewA, keywordViewB, keywordViewC, keywordViewD, keywordViewE, keywordViewF,
                keywordViewG, keywordViewH, keywordViewI, keywordViewJ, keywordViewK, keywordViewL,
                keywordViewM, keywordViewN, keywordViewO, keywordViewP, keywordViewQ, keywordViewR,
                keywordViewS, keywordViewT, keywordViewU, keywordViewV, keywordViewW, keywordViewX
        };
        TextView[] keywordsSecondaryViews = new TextView[]{
                keywordViewSecondA, keywordViewSecondB, keywordViewSecondC, keywordViewSecondD, keywordViewSecondE,
                keywordViewSecondF, keywordViewSecondG, keywordViewSecondH, keywordViewSecondI, keywordViewSecondJ,
                keywordViewSecondK, keywordViewSecondL, keywordViewSecondM, keywordViewSecondN, keywordViewSecondO,
                keywordViewSecondP, keywordViewSecondQ, keywordViewSecondR, keywordViewSecondS, keywordViewSecondT,
                keywordViewSecondU, keywordViewSecondV, keywordViewSecondW, keywordViewSecondX
        };

        // A birthday is read as midnight in UTC+8. If the first string fails to parse, the second
        // is not parsed either, because both parses share one try block.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            birthdayDate = format.parse(nianString);
            if (aString != null) {
                birthday2Date = format.parse(aString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology birthNumerology = new BirthNumerology(birthdayDate);

        BirthNumerology birthNumerology2 = new BirthNumerology(birthday2Date);

        // View i takes getAllValues()[i]. The array must hold at least twenty-four entries, or the
        // loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keywordsFirstViews.length; i++) {
            keywordsFirstViews[i].setText(birthNumerology.getAllValues()[i]);
        }
        for (int i = 0; i < keywordsSecondaryViews.length; i++) {
            keywordsSecondaryViews[i].setText(birthNumerology2.getAllValues()[i]);

        }

    }

    /**
     * Wires the back button and the commit layout. onCreate calls this after setting the commit
     * layout's visibility from isSave, so the "list" check below overrides that choice.
     */
    public final void setupTopControls() {
        getResources().getDrawable(R.drawable.icon_marry);
        if (!"1".equals(productId) && !"2".equals(productId)) {
            "3".equals(productId);
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With an unsaved report, back first offers the save dialog, as onKeyDown does.
                // Otherwise the screen simply closes.
                if (isSave) {
                    dialog();
                } else
                    finish();
            }
        });
        if (StringUtils.isNotBlank(fromSource) && fromSource.equals("list")) {
            commitLayout.setVisibility(View.GONE);
        }
        commitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitSaveReport();
            }
        });
    }

    /**
     * Finds and fills every view in the page. It writes both persons' BirthNumerology values into
     * the cf and hf views, starts the report request, sizes the share image, builds the floating
     * menu, and then positions the diagram views. The name fields must be set before this runs,
     * because they go straight into labels.
     */
    public final void bindViews() {
        bigImageLayout3 = (LinearLayout) findViewById(R.id.linearLayout_bigImg3);
        bigImageLayout4 = (LinearLayout) findViewById(R.id.linearLayout_bigImg4);
        lookBigText = (TextView) findViewById(R.id.look_big_tv);
        shareButton = (ImageView) findViewById(R.id.share_infor);
        buyBgImage = (ImageView) findViewById(R.id.buy_bg);
        goBuyButton = (ImageView) findViewById(R.id.go_buy);
        vipLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        yearSection = (TextView) findViewById(R.id.yearSection);
        TextView leftName = (TextView) findViewById(R.id.left_name);
        TextView rightName = (TextView) findViewById(R.id.right_name);
        TextView jobDownText = (TextView) findViewById(R.id.job_down_style);
        TextView jobUpText = (TextView) findViewById(R.id.job_up_style);
        TextView jobRelationText = (TextView) findViewById(R.id.job_down_jobrelation);
        leftName.setText(name1);
        rightName.setText(name2);
        // These sentences insert name1 as the leader and name2 as the subordinate. The same roles
        // hold in every request that sends name and name2.
        jobUpText.setText("通常情况下，" + name1 + "展现出来的领导风格是：");
        jobDownText.setText("通常情况下，" + name2 + "展现出来的工作风格是：");
        jobRelationText.setText("遇到难以解决的或是障碍时，" + name2 + "容易表现出来的工作风格：");
        cfItemA = (TextView) findViewById(R.id.cf_a);
        cfItemB = (TextView) findViewById(R.id.cf_b);
        cfItemC = (TextView) findViewById(R.id.cf_c);
        cfItemD = (TextView) findViewById(R.id.cf_d);
        cfItemE = (TextView) findViewById(R.id.cf_e);
        cfItemF = (TextView) findViewById(R.id.cf_f);
        cfItemG = (TextView) findViewById(R.id.cf_g);
        cfItemH = (TextView) findViewById(R.id.cf_h);
        cfItemI = (TextView) findViewById(R.id.cf_i);
        cfItemJ = (TextView) findViewById(R.id.cf_j);
        cfItemK = (TextView) findViewById(R.id.cf_k);
        cfItemL = (TextView) findViewById(R.id.cf_l);
        cfItemM = (TextView) findViewById(R.id.cf_m);
        cfItemN = (TextView) findViewById(R.id.cf_n);
        cfItemO = (TextView) findViewById(R.id.cf_o);
        cfItemP = (TextView) findViewById(R.id.cf_p);
        cfItemQ = (TextView) findViewById(R.id.cf_q);
        cfItemR = (TextView) findViewById(R.id.cf_r);
        cfItemS = (TextView) findViewById(R.id.cf_s);
        cfItemT = (TextView) findViewById(R.id.cf_t);
        cfItemU = (TextView) findViewById(R.id.cf_u);
        cfItemV = (TextView) findViewById(R.id.cf_v);
        cfItemW = (TextView) findViewById(R.id.cf_w);
        cfItemX = (TextView) findViewById(R.id.cf_x);

        yearSectionSecond = (TextView) findViewById(R.id.yearSection1);

        hfItemA = (TextView) findViewById(R.id.hf_a);
        hfItemB = (TextView) findViewById(R.id.hf_b);
        hfItemC = (TextView) findViewById(R.id.hf_c);
        hfItemD = (TextView) findViewById(R.id.hf_d);
        hfItemE = (TextView) findViewById(R.id.hf_e);
        hfItemF = (TextView) findViewById(R.id.hf_f);
        hfItemG = (TextView) findViewById(R.id.hf_g);
        hfItemH = (TextView) findViewById(R.id.hf_h);
        hfItemI = (TextView) findViewById(R.id.hf_i);
        hfItemJ = (TextView) findViewById(R.id.hf_j);
        hfItemK = (TextView) findViewById(R.id.hf_k);
        hfItemL = (TextView) findViewById(R.id.hf_l);
        hfItemM = (TextView) findViewById(R.id.hf_m);
        hfItemN = (TextView) findViewById(R.id.hf_n);
        hfItemO = (TextView) findViewById(R.id.hf_o);
        hfItemP = (TextView) findViewById(R.id.hf_p);
        hfItemQ = (TextView) findViewById(R.id.hf_q);
        hfItemR = (TextView) findViewById(R.id.hf_r);
        hfItemS = (TextView) findViewById(R.id.hf_s);
        hfItemT = (TextView) findViewById(R.id.hf_t);
        hfItemU = (TextView) findViewById(R.id.hf_u);
        hfItemV = (TextView) findViewById(R.id.hf_v);
        hfItemW = (TextView) findViewById(R.id.hf_w);
        hfItemX = (TextView) findViewById(R.id.hf_x);

        individualityLayout = (LinearLayout) findViewById(R.id.individuality_ll);
        friendInteractivityLayout = (LinearLayout) findViewById(R.id.friend_interactivity_ll);
        studyConsumeLayout = (LinearLayout) findViewById(R.id.study_consume_ll);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        // The loading layout stays visible until a code-0 response hides it. Without a network
        // connection, getServerUser returns at once and the layout stays up.
        loadingLayout.setVisibility(View.VISIBLE);
        studyGrowLayout = (LinearLayout) findViewById(R.id.study_grow_ll);

        jiemaLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
        watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rl);
        leaderPieChart = (PieChart) findViewById(R.id.associate_pie_chart2);
        leaderPieChartReverse = (PieChart) findViewById(R.id.associate_pie_reverse);
        subordinatePieChart = (PieChart) findViewById(R.id.underling_pie_reverse);
        subordinatePieChart2 = (PieChart) findViewById(R.id.underling_pie_reverse2);
        personalityLayout = (LinearLayout) findViewById(R.id.personality_tv);
        energyLayout = (LinearLayout) findViewById(R.id.energy_tv);
        energyListLayout = (LinearLayout) findViewById(R.id.energy_ll);
        leaderPieLayout = (LinearLayout) findViewById(R.id.ll_1_pie);
        underlingReversePieLayout = (LinearLayout) findViewById(R.id.underling_reverse_pie);
        underlingReversePieLayout2 = (LinearLayout) findViewById(R.id.underling_reverse_pie2);
        reversePieLayout = (LinearLayout) findViewById(R.id.ll_reverse_pie);
        energyStyleLayout = (LinearLayout) findViewById(R.id.energy_style_tv);
        reverseStyleLayout = (LinearLayout) findViewById(R.id.reverse_style_tv);
        reverseModeLayout = (LinearLayout) findViewById(R.id.reverse_mode_tv);
        reverseReportLayout = (LinearLayout) findViewById(R.id.reverse_report_tv);
        reverseLikeLayout = (LinearLayout) findViewById(R.id.reverse_like_tv);
        underlingStyleLayout = (LinearLayout) findViewById(R.id.underling_style_tv);
        underlingStyleLayout2 = (LinearLayout) findViewById(R.id.underling_style_tv2);
        underlingLikeLayout = (LinearLayout) findViewById(R.id.underling_like_tv);
        underlingStudyLayout = (LinearLayout) findViewById(R.id.underling_study_tv);
        underlingStudyListLayout = (LinearLayout) findViewById(R.id.underling_study_ll);
        underlingLikeEnvLayout = (LinearLayout) findViewById(R.id.underling_like_environment);
        underlingLikeStressLayout = (LinearLayout) findViewById(R.id.underling_like_stress);
        underlingLikeManageLayout = (LinearLayout) findViewById(R.id.underling_like_manage);
        underlingLikeMotivationLayout = (LinearLayout) findViewById(R.id.underling_like_motivation);
        leadUnderlingLayout1 = (LinearLayout) findViewById(R.id.lead_underling_ll1);
        leadUnderlingLayout2 = (LinearLayout) findViewById(R.id.lead_underling_ll2);
        reverseIdiosyncrasyText = (TextView) findViewById(R.id.reverse_idiosyncrasy_tv);
        rectangleReserveText = (TextView) findViewById(R.id.rectangle_reserve_tv);
        styleTitleText = (TextView) findViewById(R.id.style_title_tv);
        underlingTitleText = (TextView) findViewById(R.id.underling_title_tv);
        rectangleText = (TextView) findViewById(R.id.rectangle_tv);
        rectangleReverseText = (TextView) findViewById(R.id.rectangle_reverse_tv);
        leftStarText = (TextView) findViewById(R.id.left_star_ll);
        rightStarText = (TextView) findViewById(R.id.right_star_ll);
        jiemaButton1 = (TextView) findViewById(R.id.counterport_jiema1);
        jiemaButton2 = (TextView) findViewById(R.id.counterport_jiema2);
        jiemaButton3 = (TextView) findViewById(R.id.counterport_jiema3);
        jiemaButton1.setOnClickListener(this);
        jiemaButton2.setOnClickListener(this);
        jiemaButton3.setOnClickListener(this);
        jiemaLayout.setOnClickListener(this);
        photo1 = (CircleImageView) findViewById(R.id.photo1);
        photo2 = (CircleImageView) findViewById(R.id.photo2);

        TextView[] cfItems = new TextView[]{
                cfItemA, cfItemB, cfItemC, cfItemD, cfItemE, cfItemF,
                cfItemG, cfItemH, cfItemI, cfItemJ, cfItemK, cfItemL,
                cfItemM, cfItemN, cfItemO, cfItemP, cfItemQ, cfItemR,
                cfItemS, cfItemT, cfItemU, cfItemV, cfItemW, cfItemX};

        TextView[] hfItems = new TextView[]{
                hfItemA, hfItemB, hfItemC, hfItemD, hfItemE, hfItemF,
                hfItemG, hfItemH, hfItemI, hfItemJ, hfItemK, hfItemL,
                hfItemM, hfItemN, hfItemO, hfItemP, hfItemQ, hfItemR,
                hfItemS, hfItemT, hfItemU, hfItemV, hfItemW, hfItemX};

        // The first diagram parses the same strings in the same UTC+8 zone as
        // bindCountReportViews. The raw strings also appear as-is in the year labels.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        yearSection.setText(birthdayStr);
        yearSectionSecond.setText(birthday2Str);
        try {
            birthdayDate = format.parse(birthdayStr);

            if (birthday2Str != null) {
                birthday2Date = format.parse(birthday2Str);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology birthNumerology = new BirthNumerology(birthdayDate);

        BirthNumerology birthNumerology2 = new BirthNumerology(birthday2Date);

        // The cf views take person one's values and the hf views take person two's values, in slot
        // order A to X.
        for (int i = 0; i < cfItems.length; i++) {
            cfItems[i].setText(birthNumerology.getAllValues()[i]);
        }
        for (int i = 0; i < hfItems.length; i++) {
            hfItems[i].setText(birthNumerology2.getAllValues()[i]);

        }
        // The report request is issued here, before the commit layout, the share image size and
        // the floating menu are bound below.
        getServerUser();
        Integer.parseInt(birthNumerology.getCoreNumber());

        Integer.parseInt(birthNumerology2.getCoreNumber());

        commitLayout = (RelativeLayout) findViewById(R.id.commit);
        titleText = (TextView) findViewById(R.id.codeTxtAppTitle);
        // The two sizes must be set before layoutKeywordViews, because setDiagramView scales by
        // them. The width is near the display width, and the height comes from a different
        // drawable.
        shareImageWidth = loadScaledBitmap(R.drawable.quan_associate).getWidth();
        shareImageHeight = loadScaledBitmap(R.drawable.report).getHeight();

        sharePopImage = (ImageView) findViewById(R.id.share_pop_iv);
        sharePopImage.setOnClickListener(this);
        downPopImage = (ImageView) findViewById(R.id.down_pop_iv);
        downPopImage.setOnClickListener(this);
        jiemaPopImage = (ImageView) findViewById(R.id.jiema_pop_iv);
        jiemaPopImage.setOnClickListener(this);
        closePopImage = (ImageView) findViewById(R.id.close_pop_iv);
        closePopImage.setOnClickListener(this);

        // The save entry is added only when isSave is true at this point. That shifts the share
        // entry from index 2 to index 3, which moves it further up when the menu expands.
        popImageViews.add(jiemaPopImage);
        popImageViews.add(downPopImage);
        if (isSave) {
            savePopImage = (ImageView) findViewById(R.id.save_pop_iv);
            savePopImage.setOnClickListener(this);
            popImageViews.add(savePopImage);
        }
        popImageViews.add(sharePopImage);
        layoutKeywordViews();
        bindCountReportViews();
    }

    /**
     * Each pair is a point on the design grid held in designRatioX and designRatioY. For example,
     * with shareImageWidth 1080 and shareImageHeight 1020, cfItemA at (141, 278) becomes margins
     * 141 * 1080 / 471 = 323 and 278 * 1020 / 445 = 637.
     */
    public final void layoutKeywordViews() {
        setDiagramView(cfItemA, 141, 278);
        setDiagramView(cfItemB, 153, 278);
        setDiagramView(cfItemC, 176, 278);
        setDiagramView(cfItemD, 188, 278);
        setDiagramView(cfItemE, 223, 278);
        setDiagramView(cfItemF, 235, 278);
        setDiagramView(cfItemG, 258, 278);
        setDiagramView(cfItemH, 270, 278);
        setDiagramView(cfItemI, 149, 253);
        setDiagramView(cfItemJ, 181, 253);
        setDiagramView(cfItemK, 231, 253);
        setDiagramView(cfItemL, 267, 253);
        setDiagramView(cfItemM, 165, 207);
        setDiagramView(cfItemN, 249, 207);
        setDiagramView(cfItemO, 204, 151);
        setDiagramView(cfItemP, 224, 97);
        setDiagramView(cfItemQ, 180, 97);
        setDiagramView(cfItemR, 203, 65);
        setDiagramView(cfItemS, 105, 127);
        setDiagramView(cfItemT, 300, 127);
        setDiagramView(cfItemW, 161, 127);
        setDiagramView(cfItemV, 240, 127);
        setDiagramView(cfItemU, 266, 127);
        setDiagramView(cfItemX, 139, 127);

        setDiagramView(hfItemA, 141, 278);
        setDiagramView(hfItemB, 153, 278);
        setDiagramView(hfItemC, 176, 278);
        setDiagramView(hfItemD, 188, 278);
        setDiagramView(hfItemE, 223, 278);
        setDiagramView(hfItemF, 235, 278);
        setDiagramView(hfItemG, 258, 278);
        setDiagramView(hfItemH, 270, 278);
        setDiagramView(hfItemI, 149, 253);
        setDiagramView(hfItemJ, 181, 253);
        setDiagramView(hfItemK, 231, 253);
        setDiagramView(hfItemL, 267, 253);
        setDiagramView(hfItemM, 165, 207);
        setDiagramView(hfItemN, 249, 207);
        setDiagramView(hfItemO, 204, 151);
        setDiagramView(hfItemP, 224, 97);
        setDiagramView(hfItemQ, 180, 97);
        setDiagramView(hfItemR, 203, 65);
        setDiagramView(hfItemS, 105, 127);
        setDiagramView(hfItemT, 300, 127);
        setDiagramView(hfItemW, 161, 127);
        setDiagramView(hfItemV, 240, 127);
        setDiagramView(hfItemU, 266, 127);
        setDiagramView(hfItemX, 139, 127);
    }

    /**
     * Writes the bitmap to a time-stamped file in the external pictures directory, then opens it
     * in the image pager. The file name joins "morereport", the pattern "yyyy-MM-dd HH:mm:ss" and
     * ".jpg". The directory string is joined with no separator, so it must end with one.
     */
    public final void saveBitmapAndOpen(Bitmap bitmap) {
        String filename = "morereport";
        String timestamp = "";
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timestamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        saveFile = new File(ImageUtil.getExternalPicturesDir(context) + filename + timestamp + ".jpg");
        try {

            outputStream = new FileOutputStream(saveFile);
            // A null bitmap, for example from mergeBitmap given a recycled input, throws here. The
            // catch below then handles it like a failed write.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            ImagePickerParams params = new ImagePickerParams();
            params.setPosition(0);
            params.setFlag(true);
            Log.i("path=", saveFile.getPath());
            List<String> picPathList = new ArrayList<String>();
            picPathList.add("file://" + saveFile.getPath());
            params.setPaths(picPathList);
            ImageUtil.startImagePager(context, params);
        } catch (Exception e) {
            e.printStackTrace();
            saveFile.delete();
            Toast.makeText(context, "查看大图失败，稍后再试",
                    Toast.LENGTH_SHORT).show();

        } finally {
            // This second flush and close is harmless when the stream is already closed.
            // FileOutputStream.close has no effect on a stream that is already closed.
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "查看大图失败，稍后再试",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    public final void submitSaveReport() {
        // Saves the pair report. Address-book ids are sent only when non-blank; onCreate turns
        // missing ids into "". A network error shows a failure toast. A response with success
        // false shows the server's message.
        Map<String, Object> att;
        att = new HashMap<String, Object>();
        att.put("appVersion", "Android" + CrashApplication.version);
        att.put("appPlat", "Android");
        String countlySource = "combine";
        att.put("countlySource", countlySource);
        String type = "WorkReport";
        att.put("type", type);
        String isBuy = "true";
        att.put("paid", isBuy);
        // The save is recorded as an analytics event with the same attributes as the share event.
        // Only the event name differs.
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", att, 1);
        final String url = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/cp/order/v11/add");
        CrashApplication app = CrashApplication.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", app.getUid() + "");
        params.put("birthday", birthdayStr);
        params.put("birthday2", birthday2Str);
        params.put("product_id", productId);
        params.put("name", name1);
        params.put("name2", name2);
        // Type "2" and the pair of birthdays and names identify the report. user_id is the
        // signed-in uid from the application object.
        params.put("type", "2");
        params.put("source", "Android");
        if (StringUtils.isNotBlank(addressbookId1))
            params.put("addressbook_id", addressbookId1);
        if (StringUtils.isNotBlank(addressbookId2))
            params.put("addressbook_id2", addressbookId2);
        AuthRequest request = new AuthRequest(context, Request.Method.POST, url,
                "cp_relation_create", params, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(V9AssociateJobActivity.this.context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A response without "success" throws JSONException. The empty-ish catch below
                    // swallows it, so no toast appears and the screen stays open.
                    Boolean jsonReport = json.getBoolean("success");
                    if (jsonReport) {
                        Toast.makeText(V9AssociateJobActivity.this.context,
                                V9AssociateJobActivity.this.getString(R.string.save_success),
                                Toast.LENGTH_SHORT).show();
                        // The screen closes only after the server confirms the save. With success
                        // false, it stays open and shows the server's message.
                        V9AssociateJobActivity.this.finish();
                    } else {
                        Toast.makeText(V9AssociateJobActivity.this.context, (json.getString("message")),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

    }

    /**
     * Fills every text section of the report from the response's data object and from the leader
     * and subordinate sections. getServerUser must assign leaderData, subordinateData and colors
     * before calling it. JSONExceptions from the two legend blocks are caught locally. Any other
     * JSONException stops the remaining sections, and non-JSON exceptions reach getServerUser's
     * catch.
     */
    public final void fillReportContent(JSONObject json) {
        moodImageUrls.add("");
        moodImageUrls.add(resourceBaseUrl + "/mooddegree/1.png");
        moodImageUrls.add(resourceBaseUrl + "/mooddegree/2.png");
        moodImageUrls.add(resourceBaseUrl + "/mooddegree/3.png");
        moodImageUrls.add(resourceBaseUrl + "/mooddegree/4.png");
        moodImageUrls.add(resourceBaseUrl + "/mooddegree/5.png");
        moodImageUrls.add(resourceBaseUrl + "/mooddegree/6.png");
        moodImageUrls.add(resourceBaseUrl + "/mooddegree/7.png");
        moodImageUrls.add(resourceBaseUrl + "/mooddegree/8.png");
        try {
            // hecaiRate and winRate are whole numbers shown with a percent sign. A value of 72
            // gives the index label followed by "72%".
            leftStarText.setText(getString(R.string.cp_workplace_hecai_index) + json.getInt("hecaiRate") + "%");
            rightStarText.setText(getString(R.string.cp_workplace_win_index) + json.getInt("winRate") + "%");
            personalityLayout.removeAllViews();
            LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // Each intro paragraph gets the two-character placeholder prefix, which the spans make
            // transparent as indentation. Only the last paragraph also carries the from_mmk
            // suffix, greyed and enlarged by spanColorSize.
            for (int i = 0; i < json.getJSONArray("personalityIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (json.getJSONArray("personalityIntroList").length() - 1 == i) {
                    String text = "缩进" + json.getJSONArray("personalityIntroList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText = spanColorSize(text, "#999999", text.length() - 7, text.length());
                    textView.setText(spanText);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + json.getJSONArray("personalityIntroList").getString(i)));
                }
                personalityLayout.addView(textView, linearLayout);
            }
            // Each person's photo URL comes from their own section's "relationship" object. The
            // image loader shows the loading and placeholder images configured in onCreate.
            ImageLoader.getInstance().displayImage(leaderData.getJSONObject("relationship").getString("photo"), photo1, imageOptions);
            ImageLoader.getInstance().displayImage(subordinateData.getJSONObject("relationship").getString("photo"), photo2, imageOptions);
            energyLayout.removeAllViews();
            for (int i = 0; i < json.getJSONArray("abilityIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (json.getJSONArray("abilityIntroList").length() - 1 == i) {
                    String text = "缩进" + json.getJSONArray("abilityIntroList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText = spanColorSize(text, "#999999", text.length() - 7, text.length());
                    textView.setText(spanText);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + json.getJSONArray("abilityIntroList").getString(i)));
                }
                energyLayout.addView(textView, linearLayout);
            }
            // The leader legend lists one row per "leaderList" entry, with a swatch of
            // colors.get(i). That matches slice i in drawLeaderPie.
            leaderPieLayout.removeAllViews();
            LinearLayout.LayoutParams LPWW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            try {
                for (int i = 0; i < leaderData.getJSONArray("leaderList").length(); i++) {

                    View convertView = null;
                    // individualityLayout is passed only to build LayoutParams, because
                    // attachToRoot is false. The row is then added to the legend layout with LPWW.
                    convertView = LayoutInflater.from(this).inflate(R.layout.v9_cp_relation_job_right_titile, individualityLayout, false);
                    RelationItemHolder holder1 = new RelationItemHolder();
                    holder1.title = (TextView) convertView.findViewById(R.id.title);
                    holder1.view = convertView.findViewById(R.id.view);
                    convertView.setTag(holder1);
                    holder1.view.setBackgroundColor(colors.get(i));
                    holder1.title.setText(leaderData.getJSONArray("leaderList").getJSONObject(i).getString("name"));
                    leaderPieLayout.addView(convertView, LPWW);
                }
                // The heading appends at most the first three names joined with "+". For example,
                // four names A, B, C and D give the prefix plus "A+B+C", one name gives the prefix
                // plus "A", and an empty list gives the prefix alone.
                String addString = getString(R.string.cp_workplace_leader_up_tend_to);
                int length;
                if (leaderData.getJSONArray("leaderList").length() > 3) {
                    length = 3;
                } else {
                    length = leaderData.getJSONArray("leaderList").length();
                }
                for (int i = 0; i < length; i++) {
                    if (i != length - 1) {
                        addString = addString + leaderData.getJSONArray("leaderList").getJSONObject(i).getString("name") + "+";
                    } else {
                        addString = addString + leaderData.getJSONArray("leaderList").getJSONObject(i).getString("name");
                    }
                }
                rectangleText.setText(addString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            energyStyleLayout.removeAllViews();
            for (int i = 0; i < leaderData.getJSONArray("leaderList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (leaderData.getJSONArray("leaderList").length() - 1 == i) {
                    String text = "缩进" + leaderData.getJSONArray("leaderList").getJSONObject(i).getString("intro") + getString(R.string.from_mmk);
                    SpannableString spanText = spanColorSize(text, "#999999", text.length() - 7, text.length());
                    textView.setText(spanText);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + leaderData.getJSONArray("leaderList").getJSONObject(i).getString("intro")));
                }
                energyStyleLayout.addView(textView, linearLayout);
            }
            reversePieLayout.removeAllViews();

            try {
                for (int i = 0; i < leaderData.getJSONArray("leaderList2").length(); i++) {

                    View convertView = null;
                    convertView = LayoutInflater.from(this).inflate(R.layout.v9_cp_relation_job_right_titile, individualityLayout, false);
                    RelationItemHolder holder1 = new RelationItemHolder();
                    holder1.title = (TextView) convertView.findViewById(R.id.title);
                    holder1.view = convertView.findViewById(R.id.view);
                    convertView.setTag(holder1);
                    holder1.view.setBackgroundColor(colors.get(i));
                    holder1.title.setText(leaderData.getJSONArray("leaderList2").getJSONObject(i).getString("name"));
                    reversePieLayout.addView(convertView, LPWW);
                }
                String addString = getString(R.string.cp_workplace_leader_down_tend_to);
                int length;
                if (leaderData.getJSONArray("leaderList2").length() > 3) {
                    length = 3;
                } else {
                    length = leaderData.getJSONArray("leaderList2").length();
                }
                for (int i = 0; i < length; i++) {
                    if (i != length - 1) {
                        addString = addString + leaderData.getJSONArray("leaderList2").getJSONObject(i).getString("name") + "+";
                    } else {
                        addString = addString + leaderData.getJSONArray("leaderList2").getJSONObject(i).getString("name");
                    }
                }
                rectangleReverseText.setText(addString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reverseStyleLayout.removeAllViews();
            for (int i = 0; i < leaderData.getJSONArray("leaderList2").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (leaderData.getJSONArray("leaderList2").length() - 1 == i) {
                    String text = "缩进" + leaderData.getJSONArray("leaderList2").getJSONObject(i).getString("intro") + getString(R.string.from_mmk);
                    SpannableString spanText = spanColorSize(text, "#999999", text.length() - 7, text.length());
                    textView.setText(spanText);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + leaderData.getJSONArray("leaderList2").getJSONObject(i).getString("intro")));
                }
                reverseStyleLayout.addView(textView, linearLayout);
            }
            // The traits paragraph uses the same prefix and suffix styling as the last paragraph
            // of a list.
            String text = "缩进" + leaderData.getString("leaderTraits") + getString(R.string.from_mmk);
            SpannableString spanText = spanColorSize(text, "#999999", text.length() - 7, text.length());
            reverseIdiosyncrasyText.setText(spanText);
            rectangleReserveText.setText(getString(R.string.cp_workplace_leader_leadership_style) + leaderData.getString("leaderModeName"));
            reverseModeLayout.removeAllViews();
            for (int i = 0; i < leaderData.getJSONArray("leaderModeList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (leaderData.getJSONArray("leaderModeList").length() - 1 == i) {
                    String text2 = "缩进" + leaderData.getJSONArray("leaderModeList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorSize(text2, "#999999", text2.length() - 7, text2.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + leaderData.getJSONArray("leaderModeList").getString(i)));
                }
                reverseModeLayout.addView(textView, linearLayout);
            }
            reverseReportLayout.removeAllViews();
            for (int i = 0; i < leaderData.getJSONArray("reportModeList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (leaderData.getJSONArray("reportModeList").length() - 1 == i) {
                    String text2 = "缩进" + leaderData.getJSONArray("reportModeList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorSize(text2, "#999999", text2.length() - 7, text2.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + leaderData.getJSONArray("reportModeList").getString(i)));
                }
                reverseReportLayout.addView(textView, linearLayout);
            }
            reverseLikeLayout.removeAllViews();
            // These entries have no placeholder prefix, so the last one uses spanColorOnly and
            // keeps its first characters visible.
            for (int i = 0; i < leaderData.getJSONArray("subordinateModeList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (leaderData.getJSONArray("subordinateModeList").length() - 1 == i) {
                    String text2 = leaderData.getJSONArray("subordinateModeList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorOnly(text2, "#999999", text2.length() - 7, text2.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(leaderData.getJSONArray("subordinateModeList").getString(i));
                }
                reverseLikeLayout.addView(textView, linearLayout);
            }
            underlingReversePieLayout.removeAllViews();

            // Unlike the leader legends, this loop and the one for "subordinateList2" have no
            // inner try. A JSONException here skips every section after it.
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList").length(); i++) {

                View convertView = null;
                convertView = LayoutInflater.from(this).inflate(R.layout.v9_cp_relation_job_right_titile, individualityLayout, false);
                RelationItemHolder holder1 = new RelationItemHolder();
                holder1.title = (TextView) convertView.findViewById(R.id.title);
                holder1.view = convertView.findViewById(R.id.view);
                convertView.setTag(holder1);
                holder1.view.setBackgroundColor(colors.get(i));
                holder1.title.setText(subordinateData.getJSONArray("subordinateList").getJSONObject(i).getString("name"));
                underlingReversePieLayout.addView(convertView, LPWW);
            }
            String addString = getString(R.string.cp_workplace_subordinate_up_tend_to);
            int length;
            if (subordinateData.getJSONArray("subordinateList").length() > 3) {
                length = 3;
            } else {
                length = subordinateData.getJSONArray("subordinateList").length();
            }
            for (int i = 0; i < length; i++) {
                if (i != length - 1) {
                    addString = addString + subordinateData.getJSONArray("subordinateList").getJSONObject(i).getString("name") + "+";
                } else {
                    addString = addString + subordinateData.getJSONArray("subordinateList").getJSONObject(i).getString("name");
                }
            }
            styleTitleText.setText(addString);
            underlingStyleLayout.removeAllViews();

            for (int i = 0; i < subordinateData.getJSONArray("subordinateList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (subordinateData.getJSONArray("subordinateList").length() - 1 == i) {
                    String textIntro = "缩进" + subordinateData.getJSONArray("subordinateList").getJSONObject(i).getString("intro") + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorSize(textIntro, "#999999", textIntro.length() - 7, textIntro.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + subordinateData.getJSONArray("subordinateList").getJSONObject(i).getString("intro")));
                }
                underlingStyleLayout.addView(textView, linearLayout);
            }

            underlingReversePieLayout2.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList2").length(); i++) {

                View convertView = null;
                convertView = LayoutInflater.from(this).inflate(R.layout.v9_cp_relation_job_right_titile, individualityLayout, false);
                RelationItemHolder holder1 = new RelationItemHolder();
                holder1.title = (TextView) convertView.findViewById(R.id.title);
                holder1.view = convertView.findViewById(R.id.view);
                convertView.setTag(holder1);
                holder1.view.setBackgroundColor(colors.get(i));
                holder1.title.setText(subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getString("name"));
                underlingReversePieLayout2.addView(convertView, LPWW);
            }
            // addString and length are reused for the second subordinate heading, with the same
            // rule of at most three names joined by "+".
            addString = getString(R.string.cp_workplace_subordinate_down_tend_to);
            if (subordinateData.getJSONArray("subordinateList2").length() > 3) {
                length = 3;
            } else {
                length = subordinateData.getJSONArray("subordinateList2").length();
            }
            for (int i = 0; i < length; i++) {
                if (i != length - 1) {
                    addString = addString + subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getString("name") + "+";
                } else {
                    addString = addString + subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getString("name");
                }
            }
            underlingTitleText.setText(addString);
            underlingStyleLayout2.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("subordinateList2").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (subordinateData.getJSONArray("subordinateList2").length() - 1 == i) {
                    String textIntro = "缩进" + subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getString("intro") + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorSize(textIntro, "#999999", textIntro.length() - 7, textIntro.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + subordinateData.getJSONArray("subordinateList2").getJSONObject(i).getString("intro")));
                }
                underlingStyleLayout2.addView(textView, linearLayout);
            }
            underlingLikeLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("teamPerformanceList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (subordinateData.getJSONArray("teamPerformanceList").length() - 1 == i) {
                    String text2 = "缩进" + subordinateData.getJSONArray("teamPerformanceList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorSize(text2, "#999999", text2.length() - 7, text2.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + subordinateData.getJSONArray("teamPerformanceList").getString(i)));
                }
                underlingLikeLayout.addView(textView, linearLayout);
            }
            underlingStudyLayout.removeAllViews();
            // Each study row shows only the subordinate's green bar, with score2 hidden. The name
            // comes from "studyName" and the score from "studyScore" at the same index. Bars are
            // 17 dp per point.
            for (int i = 0; i < subordinateData.getJSONArray("studyName").length(); i++) {

                View convertView = null;
                convertView = LayoutInflater.from(this).inflate(R.layout.v9_cp_relation_pillars, underlingStudyLayout, false);
                RelationItemHolder holder1 = new RelationItemHolder();
                holder1.title = (TextView) convertView.findViewById(R.id.title);
                holder1.score1 = convertView.findViewById(R.id.score1);
                holder1.score2 = convertView.findViewById(R.id.score2);
                holder1.score2.setVisibility(View.GONE);
                convertView.setTag(holder1);
                holder1.score1.setBackgroundColor(getResources().getColor(R.color.green));
                holder1.title.setText(subordinateData.getJSONArray("studyName").getString(i));
                setDiagramView17(holder1.score1, subordinateData.getJSONArray("studyScore").getInt(i));

                // These rows share the LayoutParams object that styleSpacedTextView has already
                // given a 15-pixel top margin.
                underlingStudyLayout.addView(convertView, linearLayout);

            }

            underlingStudyListLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("studyIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (subordinateData.getJSONArray("studyIntroList").length() - 1 == i) {
                    String text2 = "缩进" + subordinateData.getJSONArray("studyIntroList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorSize(text2, "#999999", text2.length() - 7, text2.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + subordinateData.getJSONArray("studyIntroList").getString(i)));
                }
                underlingStudyListLayout.addView(textView, linearLayout);
            }
            underlingLikeEnvLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("workEnvironmentList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (subordinateData.getJSONArray("workEnvironmentList").length() - 1 == i) {
                    String text2 = subordinateData.getJSONArray("workEnvironmentList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorOnly(text2, "#999999", text2.length() - 7, text2.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(subordinateData.getJSONArray("workEnvironmentList").getString(i));
                }
                underlingLikeEnvLayout.addView(textView, linearLayout);
            }
            underlingLikeStressLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("pressureEnvironmentList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (subordinateData.getJSONArray("pressureEnvironmentList").length() - 1 == i) {
                    String text2 = subordinateData.getJSONArray("pressureEnvironmentList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorOnly(text2, "#999999", text2.length() - 7, text2.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(subordinateData.getJSONArray("pressureEnvironmentList").getString(i));
                }
                underlingLikeStressLayout.addView(textView, linearLayout);
            }
            underlingLikeManageLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("managementModeList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (subordinateData.getJSONArray("managementModeList").length() - 1 == i) {
                    String text2 = subordinateData.getJSONArray("managementModeList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText2 = spanColorOnly(text2, "#999999", text2.length() - 7, text2.length());
                    textView.setText(spanText2);
                } else {
                    textView.setText(subordinateData.getJSONArray("managementModeList").getString(i));
                }
                underlingLikeManageLayout.addView(textView, linearLayout);
            }

            underlingLikeMotivationLayout.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("motivationList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (subordinateData.getJSONArray("motivationList").length() - 1 == i) {
                    String text3 = "缩进" + subordinateData.getJSONArray("motivationList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText3 = spanColorSize(text3, "#999999", text3.length() - 7, text3.length());
                    textView.setText(spanText3);
                } else {
                    textView.setText(spanGreyPrefix("缩进" + subordinateData.getJSONArray("motivationList").getString(i)));
                }
                underlingLikeMotivationLayout.addView(textView, linearLayout);
            }
            leadUnderlingLayout1.removeAllViews();
            // The getalong lists are numbered "1）", "2）" and so on, from i + 1. The last item also
            // gets the greyed suffix, without the transparent prefix.
            for (int i = 0; i < leaderData.getJSONArray("leaderGetalongIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (leaderData.getJSONArray("leaderGetalongIntroList").length() - 1 == i) {
                    String text3 = (i + 1) + "）" + leaderData.getJSONArray("leaderGetalongIntroList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText3 = spanColorOnly(text3, "#999999", text3.length() - 7, text3.length());
                    textView.setText(spanText3);
                } else {
                    String text3 = (i + 1) + "）" + leaderData.getJSONArray("leaderGetalongIntroList").getString(i);
                    textView.setText(text3);
                }
                leadUnderlingLayout1.addView(textView, linearLayout);
            }
            leadUnderlingLayout2.removeAllViews();
            for (int i = 0; i < subordinateData.getJSONArray("subordinateGetalongIntroList").length(); i++) {
                TextView textView = new TextView(context);
                styleSpacedTextView(linearLayout, textView);
                if (subordinateData.getJSONArray("subordinateGetalongIntroList").length() - 1 == i) {
                    String text3 = (i + 1) + "）" + subordinateData.getJSONArray("subordinateGetalongIntroList").getString(i) + getString(R.string.from_mmk);
                    SpannableString spanText3 = spanColorOnly(text3, "#999999", text3.length() - 7, text3.length());
                    textView.setText(spanText3);
                } else {
                    String text3 = (i + 1) + "）" + subordinateData.getJSONArray("subordinateGetalongIntroList").getString(i);
                    textView.setText(text3);
                }
                leadUnderlingLayout2.addView(textView, linearLayout);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to save before leaving. The "delete" button of the shared dialog layout is
     * relabelled as save. Cancel discards and finishes. Save dismisses and submits, and the
     * activity closes only when the server reports success.
     */
    public void dialog() {
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.count_vip_delete_dialog, null);
        TextView deleteButton = (TextView) dialogView
                .findViewById(R.id.delete);
        TextView cancelButton = (TextView) dialogView
                .findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        deleteButton.setText(getString(R.string.save));
        deleteButton.setTextColor(getResources().getColor(R.color.blue));
        cancelButton.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1.setText(getString(R.string.cp_save_report));
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                submitSaveReport();
            }
        });
        // The custom view is set after show() because AlertDialog installs its own content when it
        // is first shown, which would replace a view set earlier.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Applies letter spacing 0.1, line spacing 1.5 times, grey 16 sp text, and a 15-pixel top
     * margin. The margin is written into the caller's LayoutParams, and every text view in a
     * section shares that same params object, so all of them get the margin.
     */
    public final void styleSpacedTextView(LinearLayout.LayoutParams linearLayout, TextView textView) {
        textView.setLetterSpacing(0.1f);
        textView.setLineSpacing(0, 1.5f);
        linearLayout.setMargins(0, 15, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.v9_cp_textG4));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
    }

    /**
     * Records a share analytics event, stores the share details in the "SHARE_WEIXI" preferences,
     * then opens ShareDialogActivity with the link, title, body, icon and a JSON copy of the
     * report parameters. The link carries the user's uid as refid.
     */
    public final void shareReport() {
        Map<String, Object> att;
        att = new HashMap<String, Object>();
        att.put("appVersion", "Android" + CrashApplication.version);
        att.put("appPlat", "Android");
        String countlySource = "combine";
        att.put("countlySource", countlySource);
        String type = "WorkReport";
        att.put("type", type);
        String isBuy = "true";
        att.put("paid", isBuy);
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", att, 1);
        String title = getResources().getString(R.string.share_job_report_title);

        String body = getResources().getString(R.string.share_job_report_content);

        String shareUrl = "https://wx.appservice.example/cp/product/8";

        shareUrl = new StringBuilder(shareUrl).append("?refid=")
                .append(CrashApplication.getInstance().getUid()).toString();

        // commit() writes synchronously, so the stored share details are in place before the share
        // activity starts below.
        SharedPreferences preferences = getSharedPreferences("SHARE_WEIXI",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        editor.putString("name", CrashApplication.getInstance()
                .getCurrentUser().getNickname());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser()
                .getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser()
                .getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", title);
        editor.putString("body", body);
        editor.putString("url", shareUrl);
        editor.commit();
        Properties properties = new Properties();
        properties.setProperty("isvip", (CrashApplication.isPaidMember()) ? "1" : "0");
        String buyStatus = CrashApplication.userBuyStatus();
        properties.setProperty("buystatus", buyStatus);

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("product_id", "8");
        mParams.put("user_id", CrashApplication.getInstance().getUid() + "");
        mParams.put("birthday", birthdayStr);
        mParams.put("name", name1);
        mParams.put("birthday2", birthday2Str);
        mParams.put("name2", name2);
        mParams.put("source", "Android");
        String shareImage = "https://oss.appservice.example/upload/cp/img/icon_8.png";
        Intent shareIntent = new Intent(this, ShareDialogActivity.class);
        shareIntent.putExtra("share_img", shareImage);
        shareIntent.putExtra("share_url", shareUrl);
        shareIntent.putExtra("share_title", title);
        shareIntent.putExtra("share_body", body);
        // record_id carries person one's birthday string, and record_id2 carries the uid.
        // param_str carries both names and birthdays as a JSON object.
        shareIntent.putExtra("record_id", birthdayStr);
        shareIntent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        shareIntent.putExtra("type", ModuleType.REPORT.getCode());
        shareIntent.putExtra("param_str", new JSONObject(mParams).toString());
        startActivity(shareIntent);

    }

    /**
     * Runs the two animators together for the given duration in milliseconds. AnimatorSet applies
     * that duration to both.
     */
    public final void playAnimatorPair(ObjectAnimator object0, ObjectAnimator object1, int time) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(object0).with(object1);
        animatorSet.setDuration(time);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

    }

    /**
     * The cache bitmap is copied before caching is switched off, because switching it off releases
     * the cache. A layout with zero width or height has no cache, and createBitmap then throws.
     */
    public Bitmap getBitmap(LinearLayout linearLayout) {
        linearLayout.setDrawingCacheEnabled(true); // Allows to get the bitmap
        Bitmap bitmap = Bitmap.createBitmap(linearLayout.getDrawingCache());
        linearLayout.setDrawingCacheEnabled(false); // Not needed any more
        return bitmap;
    }

    // 固定字体缩放为 1，不随系统字体大小变化
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                // For example, a system font scale of 1.3 is reset to 1.0, so 16 sp text renders
                // at 16 dp. Every getResources call repeats the check, including those from
                // dip2px.
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    /**
     * Fetches the workplace report for the current uid and both birthdays. Without a network, it
     * returns without a request or a dialog. Network errors show the load-fail dialog.
     */
    public void getServerUser() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        String url;
        try {
            // Both names are URL-encoded in UTF-8 for the query. The birthdays go unencoded into
            // the path, so they must be plain "yyyy-MM-dd" strings.
            url = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/a2i/cp/relation/report_workplace/"
                    + app.getUid() + "/" + birthdayStr + "/" + birthday2Str
                    + "?name=" + URLEncoder.encode(name1, "utf-8") + "&name2=" + URLEncoder.encode(name2, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        new AuthRequest(context, Request.Method.GET, url, "cp_report_friend", false) {

            @Override
            public void onError(VolleyError volleyError) {
                V9AssociateJobActivity.this.showLoadFailDialog();
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Any code other than 0, parse errors, and runtime exceptions thrown by the fill
                    // and draw methods show the load-fail dialog.
                    if (json.getInt("code") == 0) {
                        // Success reveals the share button and watermark and hides the loading
                        // layout. This happens before any section is filled, so a later exception
                        // leaves the page partly filled with the fail dialog on top.
                        V9AssociateJobActivity activity = V9AssociateJobActivity.this;
                        activity.shareButton.setVisibility(View.VISIBLE);
                        activity.loadingLayout.setVisibility(View.GONE);
                        activity.watermarkLayout.setVisibility(View.VISIBLE);
                        // The nine colours must be in the list before fillReportContent and the
                        // draw methods run, because both index into it.
                        activity.colors.add(Color.parseColor("#fed966"));
                        activity.colors.add(Color.parseColor("#bdd7ee"));
                        activity.colors.add(Color.parseColor("#b4c7e7"));
                        activity.colors.add(Color.parseColor("#d6bbe8"));
                        activity.colors.add(Color.parseColor("#c1eecf"));
                        activity.colors.add(Color.parseColor("#a6937c"));
                        activity.colors.add(Color.parseColor("#a5ce88"));
                        activity.colors.add(Color.parseColor("#f5ba92"));
                        activity.colors.add(Color.parseColor("#fb97a2"));
                        // Both sections are assigned before any fill method runs, because those
                        // methods read the fields rather than take arguments.
                        activity.leaderData = json.getJSONObject("data").getJSONObject("hf");
                        activity.subordinateData = json.getJSONObject("data").getJSONObject("hf2");
                        activity.fillReportContent(json.getJSONObject("data"));
                        activity.fillPersonality();
                        activity.fillAbilityScores();
                        activity.drawLeaderPie();
                        activity.drawLeaderPieReverse();
                        activity.drawSubordinatePie();
                        activity.drawSubordinatePie2();
                    } else {
                        V9AssociateJobActivity.this.showLoadFailDialog();
                    }
                } catch (Exception e) {
                    V9AssociateJobActivity.this.showLoadFailDialog();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads an image with Volley and scales it to the display width. For example, a 540-pixel-wide
     * image on a 1080-pixel display is doubled. Passing 0 as both maximum sizes makes Volley
     * decode at full size, in RGB_565.
     */
    public void loadImageFromNetwork(String url, final ImageView imageView) {
        Request<Bitmap> request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try {
                    int displayWidth = ((WindowManager) getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    int bmpWidth = bitmap.getWidth();
                    int bmpHeight = bitmap.getHeight();
                    float scaleWidth = (float) displayWidth / bmpWidth;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleWidth);
                    Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
                    imageView.setImageBitmap(scaled);
                } catch (Exception e) {
                    // A failure to scale, or a network error, shows the launcher icon instead, so
                    // the view never stays empty.
                    Bitmap fallback = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    imageView.setImageBitmap(fallback);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Bitmap fallback = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                imageView.setImageBitmap(fallback);
            }
        });
        // The timeout is 60 seconds with one retry. With a backoff multiplier of 1, Volley raises
        // the retry's timeout to 120 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Handles the floating menu and the jiema buttons by view id. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_pop_iv: {
                // Expanding swaps the toggle's icon and then fades each item in while sliding it
                // upward. Later items move further and finish sooner.
                if (!popExpanded) {
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopImage.setBackgroundResource(0);
                    int height = sharePopImage.getHeight();
                    for (int i = 0; i < popImageViews.size(); i++) {
                        popImageViews.get(i).setVisibility(View.VISIBLE);
                        // For example, with a share icon 120 px tall and four items: jiema moves
                        // 120 px in 300 ms, download moves 250 px in 260 ms, save moves 380 px in
                        // 220 ms, and share moves 510 px in 180 ms. Every slot uses the share
                        // icon's height, so the icons must be the same size.
                        playAnimatorPair(ObjectAnimator.ofFloat(popImageViews.get(i), "translationY", 0.0f, -(height * (i + 1) + i * 10)),
                                ObjectAnimator.ofFloat(popImageViews.get(i), "alpha", 0.0f, 1.0f), 300 - i * 40);
                    }
                } else {
                    int height = sharePopImage.getHeight();
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);
                    for (int i = 0; i < popImageViews.size(); i++) {
                        playAnimatorPair(ObjectAnimator.ofFloat(popImageViews.get(i), "translationY", -(height * (i + 1) + i * 10), 0.0f),
                                ObjectAnimator.ofFloat(popImageViews.get(i), "alpha", 1.0f, 0.0f), 300 - i * 40);
                    }
                }
                // Collapsing plays the same moves in reverse and fades to alpha 0. The flag flips
                // only after the animations start, so each tap alternates between the two
                // branches.
                popExpanded = !popExpanded;
                return;
            }
            case R.id.counterport_jiema:
            case R.id.counterport_jiema1:
            case R.id.counterport_jiema2:
            case R.id.counterport_jiema3: {
                // The jiema layout, its three buttons and the jiema menu entry all log the same
                // analytics event and open the guide list with type "one". Demo mode only shows a
                // toast.
                if (isDemo) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> att = new HashMap<String, Object>();
                att.put("appVersion", "Android" + CrashApplication.version);
                att.put("appPlat", "Android");
                att.put("countlySource", "combine");
                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", att, 1);
                Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
                return;
            }
            case R.id.down_pop_iv: {
                Log.e(className, "onClick: 下载");
                if (isDemo) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                String leftName = name1;
                String rightName = name2;
                // The PDF address carries the uid, both names encoded with Uri.encode, both
                // unencoded birthdays and from=workplace. The viewer also receives the names and
                // birthdays as separate extras.
                String url = UrlBuilder.appendAppParams("true".equals(CrashApplication.getInstance().getProperty("TwIP"))
                        ? "https://api.appservice.example/n/app/api/um/PrintPDFReport?id="
                        + CrashApplication.getInstance().getUid() + "&name=" + Uri.encode(leftName) + "&name2=" + Uri.encode(rightName)
                        + "&birthday=" + birthdayStr + "&birthday2=" + birthday2Str + "&from=workplace"
                        : "https://api.appservice.example/n/app/api/um/PrintPDFReport?id="
                        + CrashApplication.getInstance().getUid() + "&name=" + Uri.encode(leftName) + "&name2=" + Uri.encode(rightName)
                        + "&birthday=" + birthdayStr + "&birthday2=" + birthday2Str + "&from=workplace");
                Intent intent = new Intent(getApplicationContext(), V9CpPDFWebviewActivity.class);
                intent.putExtra("name", leftName);
                intent.putExtra("name2", rightName);
                intent.putExtra("birthday", birthdayStr);
                intent.putExtra("birthday2", birthday2Str);
                intent.putExtra("reportType", "workplace");
                intent.putExtra("url", url);
                startActivity(intent);
                return;
            }
            case R.id.jiema_pop_iv: {
                if (isDemo) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e(className, "onClick: 解密");
                Map<String, Object> att = new HashMap<String, Object>();
                att.put("appVersion", "Android" + CrashApplication.version);
                att.put("appPlat", "Android");
                att.put("countlySource", "combine");
                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", att, 1);
                Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
                return;
            }
            // Unlike the other menu actions, saving has no demo-mode check. The save entry exists
            // only when isSave was true in bindViews.
            case R.id.save_pop_iv: {
                Log.e(className, "onClick: 保存");
                submitSaveReport();
                return;
            }
            case R.id.share_pop_iv: {
                Log.e(className, "onClick: 分享");
                if (isDemo) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                shareReport();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Reads the intent extras before binding views, because bindViews fills labels with the names
     * and parses the birthdays. The receiver is registered first so the refresh broadcast is heard
     * for the whole life of the activity. setupTopControls and setupListeners come after
     * bindViews, because they use the bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_cp_relation_4_job);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        resourceBaseUrl = HologramUrls.getHologramUrl(this);
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Person one's birthday comes from "one" and person two's from "two". Both are also
            // converted to epoch milliseconds by DateUtils.
            birthdayStr = extras.getString("one");
            birthday2Str = intent.getExtras().getString("two");
            birthdayMillis = DateUtils.parseToEpochMillis(birthdayStr);
            birthday2Millis = DateUtils.parseToEpochMillis(birthday2Str);
            addressbookId1 = extras.getString("addressbookId1");
            if (addressbookId1 == null) {
                addressbookId1 = "";
            }
            addressbookId2 = extras.getString("addressbookId2");
            if (addressbookId2 == null) {
                addressbookId2 = "";
            }
            productId = extras.getString("type");
            title = extras.getString("title");
            fromSource = extras.getString("from");
            isSave = extras.getBoolean("isSave");
            name1 = extras.getString("name1");
            name2 = extras.getString("name2");
            orderId = extras.getString("orderId");
            if (orderId == null) {
                orderId = "";
            }
            isVip = extras.getBoolean("vip");
            // An existing order turns off saving, overriding the "isSave" extra.
            if (!"".equals(orderId)) {
                isSave = false;
            }
            isDemo = extras.getBoolean("demo", false);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("report_list2_refresh");
        filter.addAction("report_refresh");
        // The receiver is not exported, so only broadcasts from this app reach it.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        bindViews();
        // This visibility choice comes from isSave. setupTopControls then hides the commit layout
        // anyway when fromSource is "list".
        if (isSave) {
            commitLayout.setVisibility(View.VISIBLE);
        } else {
            commitLayout.setVisibility(View.GONE);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayMetrics = metrics;
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        setupTopControls();
        setupListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The overlays are refreshed on every resume, so a purchase completed on another screen shows
     * when the user returns, as long as isVip was set. The jiema layout follows isVip only here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVip) {
            buyBgImage.setVisibility(View.GONE);
            goBuyButton.setVisibility(View.GONE);
            vipLayout.setVisibility(View.VISIBLE);
            jiemaLayout.setVisibility(View.VISIBLE);
        } else {
            buyBgImage.setVisibility(View.VISIBLE);
            goBuyButton.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
            jiemaLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press acts, with a repeat count of 0, so holding back does not open
        // several dialogs. With an unsaved report, the save dialog appears instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isSave) {
                dialog();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionRequestCode) {
            // Only the first result is checked, because each request asks for a single permission.
            // A refusal opens the settings dialog and shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
                return;
            }
            showPermissionDialog();
            Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            return;
        }
        // A granted notification permission only sets the flag. A refusal shows the same settings
        // dialog as for storage.
        if (requestCode == notifyPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                notifyPermissionGranted = true;
                return;
            }
            showPermissionDialog();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Unregistering here matches the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * onStart and onStop report the activity's start and stop to the analytics SDK for session
     * tracking.
     */
    @Override
    public void onStart() {
        super.onStart();
        ly.count.android.sdk.Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ly.count.android.sdk.Countly.sharedInstance().onStop();
    }

    /**
     * Converts a design-grid point into top and left margins within the FrameLayout. The
     * multiplication happens before the integer division, which keeps precision. A shareImageWidth
     * of 0, meaning a call before bindViews sizes it, collapses every margin to 0.
     */
    public void setDiagramView(View imageView, int margin_left, int margin_top) {
        if (shareImageWidth == 1440) {
            designRatioX = 463;
            designRatioY = 437;
        } else {
            designRatioX = 471;
            designRatioY = 445;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin_top2 = margin_top * shareImageHeight / designRatioY;
        int margin_left2 = margin_left * shareImageWidth / designRatioX;
        params.setMargins(margin_left2, margin_top2, 0, 0);
        imageView.setLayoutParams(params);
    }

    /**
     * Converts a point on the 608 by 697 grid into margins, using the scaled holographic bitmap's
     * size. The two log lines only print intermediate values.
     */
    public void setDiagramView2(View imageView, int margin_left, int margin_top) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin_left2 = margin_left * screenWidth / designWidth;
        int margin_top2 = margin_top * screenHeight / designHeight;
        Log.i(className, "left * screenWidth/picWidth " + (screenWidth * margin_left2 / designWidth));
        Log.i(className, "top * screenHeight/picHeight " + (screenHeight * margin_top2 / designHeight));
        params.setMargins(margin_left2, margin_top2, 0, 0);
        imageView.setLayoutParams(params);
    }

    /**
     * The bar's width is fixed at 10 dp and its height is 7 dp per point. The view must already
     * have RelativeLayout.LayoutParams, or the cast throws ClassCastException.
     */
    public void setDiagramView10(View imageView, int length) {
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lineParams.width = dip2px(V9AssociateJobActivity.this, 10);// 设置图片宽度
        lineParams.height = dip2px(V9AssociateJobActivity.this, 7 * length);// 设置图片高度
        imageView.setLayoutParams(lineParams);
    }

    /**
     * Sizing works the same as setDiagramView10, but at 17 dp per point. A score of 4 gives a bar
     * 68 dp tall.
     */
    public void setDiagramView17(View imageView, int length) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = dip2px(V9AssociateJobActivity.this, 10);// 设置图片宽度
        params.height = dip2px(V9AssociateJobActivity.this, 17 * length);// 设置图片高度
        imageView.setLayoutParams(params);
    }

    /**
     * Sizing is the same as setDiagramView10: a 10 dp wide bar, 7 dp tall per point. A score of 6
     * gives 42 dp.
     */
    public void setDiagramView20(View imageView, int length) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = dip2px(V9AssociateJobActivity.this, 10);// 设置图片宽度
        params.height = dip2px(V9AssociateJobActivity.this, 7 * length);// 设置图片高度
        imageView.setLayoutParams(params);
    }

    /**
     * This is the horizontal form: 7 dp wide per point and a fixed height of 10 dp. A score of 9
     * gives a bar 63 dp wide.
     */
    public void setDiagramViewLR(View imageView, int length) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = dip2px(V9AssociateJobActivity.this, 7 * length);// 设置图片宽度
        params.height = dip2px(V9AssociateJobActivity.this, 10);// 设置图片高度
        imageView.setLayoutParams(params);
    }

    /**
     * This horizontal bar is 25 dp per point, so a score of 3 gives 75 dp. The view must use
     * RelativeLayout.LayoutParams.
     */
    public void setDiagramViewR(View imageView, int length) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = dip2px(V9AssociateJobActivity.this, 25 * length);// 设置图片宽度
        params.height = dip2px(V9AssociateJobActivity.this, 10);// 设置图片高度
        imageView.setLayoutParams(params);
    }

    /**
     * This horizontal bar is 16 dp per point. fillBaijiaList uses it, so a score of 5 gives 80 dp.
     */
    public void setDiagramViewR16(View imageView, int length) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = dip2px(V9AssociateJobActivity.this, 16 * length);// 设置图片宽度
        params.height = dip2px(V9AssociateJobActivity.this, 10);// 设置图片高度
        imageView.setLayoutParams(params);
    }
}
