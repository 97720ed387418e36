/*
 * Shows a four-page report for a birth date: personality, career, interpersonal and yearly pages,
 * each filled from its own JSON request built from memberId and the year, month and day in the
 * launching intent. onCreate reads the extras, builds every view through initViews and initViews2,
 * wires handlers in setListeners, requests the first page with fetchJson and attaches the pager
 * adapter. The other three pages are requested the first time their tab or page is chosen while
 * the matching report field is still null. Each response is stored in reportNew, reportVip2,
 * reportVip3 or reportVip4 and bound to text views, row lists and MPAndroidChart charts;
 * bindNewReport always fills the shared header diagram, and the other bind methods fill it only
 * while the rest are null. A floating menu, address-book saving, sharing, a purchase dialog and an
 * id-card report flow hang off the same screen, and their actions are recorded as Countly events.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import com.github.mikephil.charting.components.LimitLine;
import net.syrivik.mima96.domain.ReportNew;
import net.syrivik.mima96.domain.ReportVip2;
import net.syrivik.mima96.domain.ReportVip3;
import net.syrivik.mima96.domain.ReportVip4;
import net.syrivik.mima96.ui.ObservableScrollView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;
import androidx.viewpager.widget.PagerAdapter;
import org.json.JSONObject;
import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import app.util.NetworkUtils;
import java.util.HashMap;
import java.util.Map;
import ly.count.android.sdk.Countly;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.report.CountReportTestActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.Fly;
import app.common.AppConfig;
import androidx.core.app.ActivityCompat;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import android.content.SharedPreferences;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import app.util.DateUtils;
import app.util.ImageUtil;
import qrcode.QrCodeUtil;
import java.io.File;
import app.imagepreview.ImagePickerParams;
import android.widget.LinearLayout.LayoutParams;
import app.enums.ModuleType;
import java.util.Properties;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import java.io.UnsupportedEncodingException;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.ImageRequest;
import org.apache.commons.lang.StringUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarEntry;
import app.util.HologramUrls;
import app.util.LocaleUtils;
import app.util.LunarDate;
import util.StatusBarHelper;
import app.common.ImageRecycler;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import net.syrivik.mima96.activity.AddressbookQuanxiDialogActivity;
import net.syrivik.mima96.activity.ab.V9AddressBookAddActivity;
import net.syrivik.mima96.domain.AddressBook;
import org.json.JSONException;

/**
 * Implements View.OnClickListener so the floating menu icons that initViews registers with this
 * share one onClick, which switches on the view id. Nearly all state is held in public fields. The
 * four report fields start null, and a null field is the signal that tabs, page changes and
 * flyLayout use to tell whether a report still needs fetching or is not available yet.
 */
public class V9CountReportVipActivity extends Activity implements View.OnClickListener {

    // Pages the views held in pageViews.
    public class ReportPagerAdapter extends PagerAdapter {
        /**
         * Removes the view the pager discards. The view stays in pageViews, so instantiateItem can
         * later add the same instance back instead of inflating a new one.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) pageViews.get(position));
        }

        @Override
        public int getCount() {
            // Four pages, in the order initViews2 adds them; this count has to agree with the
            // setObjectForPosition indices 0 to 3 that the pager is given.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The object returned here is the page view itself, not a separate key, which is what
            // lets isViewFromObject compare by identity.
            Log.e("TAGinstantiateItem", "" + position);
            container.addView((View) pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison is enough because instantiateItem hands back the same view
            // object it added to the container.
            return view == object;
        }
    }

    public TextView textView1;
    public TextView textView2;
    public TextView textView3;
    public TextView textView4;
    public TextView textView5;
    public TextView textView6;
    public TextView textView7;
    public TextView textView8;
    public TextView textView9;
    public TextView textView10;
    public TextView textView11;
    public PieChart pieChart1;
    public TextView textView12;
    public TextView textView13;
    public TextView textView14;
    public FrameLayout diagramFrame;
    public TextView textView15;
    public View view1;
    public TextView textView16;
    public LinearLayout layout1;
    public TextView textView17;
    public View view2;
    public TextView textView18;
    public TextView textView19;
    public TextView textView20;
    public ImageView imageView1;
    public LinearLayout layout2;
    public TextView textView21;
    public TextView textView22;
    public LinearLayout layout3;
    public LinearLayout layout4;
    public View view3;
    public TextView textView23;
    public LinearLayout layout5;
    public LinearLayout layout6;
    public PieChart pieChart2;
    public View view4;
    public TextView textView24;
    public RadarChart radarChart1;
    public TextView textView25;
    public LineChart lineChart1;
    public View view5;
    public TextView textView26;
    public ReportNew reportNew;
    public ImageView imageView2;
    public TextView textView27;
    public View view6;
    public TextView textView28;
    public LinearLayout layout7;
    public TextView textView29;
    public TextView textView30;
    public ImageView imageView3;
    public TextView textView31;
    public TextView textView32;
    public TextView textView33;
    public TextView textView34;
    public TextView textView35;
    public ImageView imageView4;
    public LinearLayout layout8;
    public TextView textView36;
    public TextView textView37;
    public TextView textView38;
    public TextView textView39;
    public LinearLayout layout9;
    public TextView textView40;
    public TextView textView41;
    public TextView textView42;
    public LinearLayout layout10;
    public TextView textView43;
    public TextView textView44;
    public TextView textView45;
    public TextView textView46;
    public LinearLayout layout11;
    public ReportVip4 reportVip4;
    public TextView textView47;
    public TextView textView48;
    public ImageView imageView5;
    public ImageView imageView6;
    public TextView textView49;
    public TextView textView50;
    public TextView textView51;
    public int value1;
    public TextView textView52;
    public LinearLayout layout12;
    public TextView textView53;
    public TextView textView54;
    public int value2;
    public TextView textView55;
    public TextView textView56;
    public TextView textView57;
    public TextView textView58;
    public int value3;
    public TextView textView59;
    public ImageView imageView7;
    public TextView textView60;
    public TextView textView61;
    public int value4;
    public LinearLayout layout13;
    public LinearLayout layout14;
    public TextView textView62;
    public TextView textView63;
    public int value5;
    public LinearLayout layout15;
    public LinearLayout layout16;
    public TextView textView64;
    public TextView textView65;
    public int value6;
    public ImageButton backButton;
    public LinearLayout layout17;
    public LinearLayout layout18;
    public TextView textView66;
    public View contentView;
    public LinearLayout layout19;
    public RadarChart radarChart2;
    public TextView textView67;
    public TextView textView68;
    public TextView textView69;
    public PieChart pieChart3;
    public ImageView imageView8;
    public ObservableScrollView scrollView;
    public TextView textView70;
    public TextView textView71;
    public ImageView imageView9;
    public Context context;
    public LinearLayout layout20;
    public View view7;
    public TextView textView72;
    public ImageView imageView10;
    public ProgressBar progressBar;
    public LinearLayout layout21;
    public View view8;
    public TextView textView73;
    public ImageView imageView11;
    public String stringValue1;
    public int value7;
    public View view9;
    public ImageView imageView12;
    public ImageView imageView13;
    public int value8;
    public int value9;
    public View view10;
    public TextView textView74;
    public ImageView imageView14;
    public int value10;
    public int value11;
    public View view11;
    public TextView textView75;
    public boolean flag1;
    public int value12;
    public LinearLayout layout22;
    public View view12;
    public TextView textView76;
    public boolean flag2;
    public LinearLayout layout23;
    public View view13;
    public TextView textView77;
    public TextView textView78;
    public String stringValue2;
    public LinearLayout layout24;
    public View view14;
    public TextView textView79;
    public TextView textView80;
    public String stringValue3;
    public LinearLayout layout25;
    public View view15;
    public TextView textView81;
    public LinearLayout layout26;
    public int value13;
    public LayoutInflater inflater;
    public View view16;
    public TextView textView82;
    public String stringValue4;
    public String stringValue5;
    /**
     * Created in initViews2 and filled in page order. ReportPagerAdapter reads it by position, and
     * getPageViews exposes it to the inner classes.
     */
    public ArrayList<View> pageViews;
    public View view17;
    public TextView textView83;
    public String stringValue6;
    public int value14;
    public WrapContentHeightViewPager viewPager;
    public View view18;
    public TextView textView84;
    public String stringValue7;
    public LinearLayout layout27;
    public ReportPagerAdapter pagerAdapter;
    public View view19;
    public TextView textView85;
    public String stringValue8;
    public ImageView imageView15;
    public LinearLayout layout28;
    public View view20;
    public TextView textView86;
    public Button button1;
    public LinearLayout layout29;
    public View view21;
    public TextView textView87;
    public LineChart lineChart2;
    public Button button2;
    public LinearLayout layout30;
    public View view22;
    public TextView textView88;
    public XAxis component1;
    public ImageView imageView16;
    public ReportVip3 reportVip3;
    public View view23;
    public TextView textView89;
    public YAxis component2;
    public ImageView imageView17;
    public TextView textView90;
    public View view24;
    public TextView textView91;
    public YAxis component3;
    public TextView textView92;
    public ImageView imageView18;
    public TextView textView93;
    public TextView textView94;
    public Legend component4;
    public TextView textView95;
    public ImageView imageView19;
    public TextView textView96;
    public TextView textView97;
    public LimitLine component5;
    public TextView textView98;
    public JSONObject jsonData;
    public TextView textView99;
    public TextView textView100;
    public View view25;
    public TextView textView101;
    public TextView textView102;
    public TextView textView103;
    public TextView textView104;
    /**
     * Holds whichever dialog was built most recently. dialog(), dialogBuy() and the three-argument
     * dialog each overwrite it, and every dismiss handler closes whatever this field holds at the
     * moment of the click.
     */
    public AlertDialog dialog;
    public TextView textView105;
    public LinearLayout layout31;
    public TextView textView106;
    public TextView textView107;
    /**
     * Assigned only in saveAndShowBigImage, which opens the stream, writes the PNG data and closes
     * it again in its finally block.
     */
    public FileOutputStream outputStream;
    public TextView textView108;
    public LinearLayout layout32;
    public ReportVip2 reportVip2;
    public TextView textView109;
    public Button button3;
    public TextView textView110;
    public LinearLayout layout33;
    public TextView textView111;
    public TextView textView112;
    public Button button4;
    public String tag = getClass().getSimpleName();
    /**
     * Design sizes of the background pictures, in the same units as the hard-coded label
     * coordinates. setDiagramView divides by designWidth and designHeight for the header picture,
     * and setDiagramView3 divides by flyDesignWidth and flyDesignHeight for the flybg picture.
     */
    public int designWidth = 637;
    public int designHeight = 608;
    public int flyDesignWidth = 430;
    public int otherDesignWidth = 573;
    public int otherDesignHeight = 697;
    public int flyDesignHeight = 393;
    /**
     * Index 0 is the header picture. initViews decodes it twice: once to show in headerImage and
     * once to read the scaled height into reportImageHeight.
     */
    public int[] drawableIds = {net.syrivik.mima96.R.drawable.report2};
    /**
     * Returned by getCurrentTab. No method in this class assigns it, so it stays at 1.
     */
    public int currentTab = 1;
    public List<ImageView> imageViews = new ArrayList<>();
    public boolean flag3 = false;

    // Static accessors used by the activity's inner and anonymous classes.
    public static void setReportVip2(V9CountReportVipActivity activity, ReportVip2 reportVip2) {
        activity.reportVip2 = reportVip2;
    }

    public static void setReportVip3(V9CountReportVipActivity activity, ReportVip3 reportVip3) {
        activity.reportVip3 = reportVip3;
    }

    public static void setReportVip4(V9CountReportVipActivity activity, ReportVip4 reportVip4) {
        activity.reportVip4 = reportVip4;
    }

    /**
     * Each show wrapper runs the bind method for one page: showPersonalityReport runs
     * bindNewReport, showCareerReport runs bindVipReport, showInterpersonalReport runs bindReport
     * and showYearlyReport runs showLiunianReport. The fetch callbacks call them after they have
     * stored the parsed report.
     */
    public static void showPersonalityReport(V9CountReportVipActivity activity) {
        activity.bindNewReport();
    }

    public static void showCareerReport(V9CountReportVipActivity activity) {
        activity.bindVipReport();
    }

    public static void showInterpersonalReport(V9CountReportVipActivity activity) {
        activity.bindReport();
    }

    public static void showYearlyReport(V9CountReportVipActivity activity) {
        activity.showLiunianReport();
    }

    /**
     * Called by the share icon handler once the storage permission check passes, or at once on
     * newer API levels.
     */
    public static void shareImage(V9CountReportVipActivity activity) {
        activity.shareReport();
    }

    /**
     * Called from the commit button of dialogBuy after its network check succeeds.
     */
    public static void requestBuy(V9CountReportVipActivity activity) {
        activity.toRecharge();
    }

    public static int getCurrentTab(V9CountReportVipActivity activity) {
        return activity.currentTab;
    }

    public static AlertDialog getDialog(V9CountReportVipActivity activity) {
        return activity.dialog;
    }

    public static ReportNew getReportNew(V9CountReportVipActivity activity) {
        return activity.reportNew;
    }

    public static ReportVip2 getReportVip2(V9CountReportVipActivity activity) {
        return activity.reportVip2;
    }

    /**
     * Converts dp to pixels by multiplying by the display density and rounding half up through the
     * int cast. Density 2.0 and 20 dp give 40.5, which truncates to 40; density 1.5 and 10 dp give
     * 15.5, which becomes 15.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static ReportVip3 getReportVip3(V9CountReportVipActivity activity) {
        return activity.reportVip3;
    }

    public static ReportVip4 getReportVip4(V9CountReportVipActivity activity) {
        return activity.reportVip4;
    }

    public static Context getContext(V9CountReportVipActivity activity) {
        return activity.context;
    }

    public static int getValue14(V9CountReportVipActivity activity) {
        return activity.value14;
    }

    public static LinearLayout getLayout27(V9CountReportVipActivity activity) {
        return activity.layout27;
    }

    public static ProgressBar getProgressBar(V9CountReportVipActivity activity) {
        return activity.progressBar;
    }

    public static TextView getTextView96(V9CountReportVipActivity activity) {
        return activity.textView96;
    }

    public static int getValue7(V9CountReportVipActivity activity) {
        return activity.value7;
    }

    public static int getValue11(V9CountReportVipActivity activity) {
        return activity.value11;
    }

    public static String getStringValue7(V9CountReportVipActivity activity) {
        return activity.stringValue7;
    }

    public static boolean getFlag3(V9CountReportVipActivity activity) {
        return activity.flag3;
    }

    public static LinearLayout getLayout21(V9CountReportVipActivity activity) {
        return activity.layout21;
    }

    public static ArrayList getPageViews(V9CountReportVipActivity activity) {
        return activity.pageViews;
    }

    public static String getStringValue6(V9CountReportVipActivity activity) {
        return activity.stringValue6;
    }

    public static TextView getTextView106(V9CountReportVipActivity activity) {
        return activity.textView106;
    }

    public static TextView getTextView103(V9CountReportVipActivity activity) {
        return activity.textView103;
    }

    public static View getContentView(V9CountReportVipActivity activity) {
        return activity.contentView;
    }

    public static ObservableScrollView getScrollView(V9CountReportVipActivity activity) {
        return activity.scrollView;
    }

    public static ImageView getImageView3(V9CountReportVipActivity activity) {
        return activity.imageView3;
    }

    public static WrapContentHeightViewPager getViewPager(V9CountReportVipActivity activity) {
        return activity.viewPager;
    }

    public static TextView getTextView99(V9CountReportVipActivity activity) {
        return activity.textView99;
    }

    /**
     * demoMode comes from the "demo" extra in onCreate and defaults to false. When it is true, the
     * guide, relation, share and menu actions show only the demo tip.
     */
    public static boolean isDemoMode(V9CountReportVipActivity activity) {
        return activity.demoMode;
    }
    public static int getMode(V9CountReportVipActivity activity) {
        return activity.mode;
    }
    public static String getPhoneNumber(V9CountReportVipActivity activity) {
        return activity.phoneNumber;
    }
    public static String getIdCardNumber(V9CountReportVipActivity activity) {
        return activity.idCardNumber;
    }
    /**
     * The request code the share handler passes to requestPermissions. onRequestPermissionsResult
     * compares the answer with permissionRequestCode, which is 1, so the two always match.
     */
    public static int getPermissionRequestCode(V9CountReportVipActivity activity) {
        return activity.permissionRequestCode;
    }
    /**
     * Returns reportImageHeight, the height of the header picture scaled to screen width. The tabs
     * and the scroll listener add it to topHeight to find where the tab bar sits in the scroll
     * view.
     */
    public static int getHeaderHeight(V9CountReportVipActivity activity) {
        return activity.reportImageHeight;
    }
    public static int getTopHeight(V9CountReportVipActivity activity) {
        return activity.topHeight;
    }
    public static RelativeLayout getRecommendLayout(V9CountReportVipActivity activity) {
        return activity.recommendLayout;
    }
    public static LinearLayout getTitleLayout(V9CountReportVipActivity activity) {
        return activity.titleLayout;
    }
    /**
     * Returns bannerImage. The fetch callbacks make it visible on success and hide it on errors or
     * failed parsing.
     */
    public static ImageView getReportImage(V9CountReportVipActivity activity) {
        return activity.bannerImage;
    }
    /**
     * The four tab texts in page order are gxText, zcText, rjText and nlText, for pages 0 to 3.
     */
    public static TextView getTabText1(V9CountReportVipActivity activity) {
        return activity.gxText;
    }
    public static TextView getTabText2(V9CountReportVipActivity activity) {
        return activity.zcText;
    }
    public static TextView getTabText3(V9CountReportVipActivity activity) {
        return activity.rjText;
    }
    public static TextView getTabText4(V9CountReportVipActivity activity) {
        return activity.nlText;
    }
    public static void setReportNew(V9CountReportVipActivity activity, ReportNew reportNew) {
        activity.reportNew = reportNew;
    }

    /**
     * Used as the log tag in onClick and in the label placement helpers.
     */
    public String className = this.getClass().getSimpleName();


    public int year;
    public int month;
    public int day;
    public boolean enabled;
    public String source;

    /**
     * Read from the "control" extra. Value 1 enables the save offers and the exit prompt; value 2
     * takes the phone and id card from the stored user info instead of the extras.
     */
    public int mode;

    public String label;

    public int number;
    public Button testButton;
    public Button quanxiButton;
    public TextView dateText;


    public String content;


    public LinearLayout firstTab;




    public TextView titleText;
    public TextView subtitleText;
    public TextView summaryText;



    public ImageView shareIcon;

    public TextView guideText4;
    public TextView relationText4;
    public TextView addressBookText4;
    public TextView addressBookText3;
    public TextView relationText3;
    public TextView guideText3;
    public TextView guideText2;
    public TextView relationText2;
    public TextView addressBookText2;
    public TextView guideText1;
    public TextView relationText1;
    public TextView addressBookText1;

    public ImageView headerIcon;

    public LinearLayout secondTab;

    public TextView noteText;



    public LinearLayout thirdTab;
    public TextView nameText;


    public LinearLayout fourthTab;
    public TextView labelText;
    public TextView valueText;


    public LinearLayout contentLayout;
    public TextView descText;
    public View topView;
    public int status;

    public ImageView iconImage;
    public ImageView badgeImage;


    public TextView saveText;

    public ImageView coverImage;

    public TextView nineYearText;




    /**
     * Attaches every click and scroll handler. It uses views found by initViews and, inside it, by
     * initViews2: the guide, relation and address-book buttons, lookAllLiunianText and flyLayout
     * all live in the pager pages. For that reason onCreate calls it only after initViews.
     */
    @TargetApi(23)
    public final void setListeners() {
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only when getMode is 1 can an exit dialog appear, and even then it is skipped
                // if AppConfig.flagI is set or the screen was opened with source
                // "AddressBook". Every other count finishes directly.
                if (getMode(V9CountReportVipActivity.this) == 1){
                    // With mode 1 the exit prompt is shown only when the screen was opened neither
                    // with AppConfig.flagI set nor from AddressBook; this is the same rule
                    // onKeyDown applies to the hardware back key.
                    if(AppConfig.flagI || "AddressBook".equals(fromSource)){
                        finish();
                    }else{
                        // The prompt offers to save to the address book first. Its later button
                        // dismisses and finishes, while its save button opens the address-book
                        // form without finishing.
                        dialog();
                    }
                }else {
                    finish();
                }
            }
        });
        // Captures keywordLayout as it is currently drawn and opens it in the image pager through
        // getBitmap and saveAndShowBigImage.
        lookBigText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getBitmap();
            }
        });


        interpretButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While isDemoMode is true, the tap only shows the demo tip, and no event is
                // recorded or screen opened. The same guard protects the guide, relation and share
                // handlers.
                if (isDemoMode(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {
                    // Segment fields shared by this screen's Countly events: the app version
                    // prefixed with Android, the platform, and countlySource, which is contacts
                    // when fromSource is AddressBook and home otherwise.
                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(fromSource) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "home");

                    }
                    // The type extra "one" is the same value the floating decode icon in onClick
                    // sends to V9ZxGuideListActivity.
                    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segment, 1);
                    Intent guideIntent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                    guideIntent.putExtra("type", "one");
                    startActivity(guideIntent);

                }
            }
        });

        // interpretButton2 to interpretButton4 sit on pages 1 to 3 and repeat interpretButton1's
        // handler exactly: the same demo guard, the same event, the same target screen.
        interpretButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDemoMode(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(fromSource) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "home");

                    }

                    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segment, 1);
                    Intent guideIntent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                    guideIntent.putExtra("type", "one");
                    startActivity(guideIntent);

                }
            }
        });

        interpretButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDemoMode(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(fromSource) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "home");

                    }

                    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segment, 1);
                    Intent guideIntent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                    guideIntent.putExtra("type", "one");
                    startActivity(guideIntent);

                }
            }
        });

        interpretButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDemoMode(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(fromSource) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "home");

                    }

                    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segment, 1);
                    Intent guideIntent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                    guideIntent.putExtra("type", "one");
                    startActivity(guideIntent);

                }
            }
        });

        // The four relation buttons, one on each page, share this body. Unlike the guide buttons,
        // the non-contacts source here is personReport and the event is
        // HOME_COMBINEREPORT_TOCHOOSETYPE.
        relationButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDemoMode(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(fromSource) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "personReport");

                    }

                    Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segment, 1);
                    Intent relationIntent = new Intent(getApplicationContext(), V9CpRelationIndexActivity.class);
                    startActivity(relationIntent);
                }
            }
        });

        relationButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDemoMode(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(fromSource) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "personReport");

                    }

                    Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segment, 1);
                    Intent relationIntent = new Intent(getApplicationContext(), V9CpRelationIndexActivity.class);
                    startActivity(relationIntent);
                }
            }
        });

        relationButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDemoMode(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(fromSource) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "personReport");

                    }

                    Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segment, 1);
                    Intent relationIntent = new Intent(getApplicationContext(), V9CpRelationIndexActivity.class);
                    startActivity(relationIntent);
                }
            }
        });

        relationButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDemoMode(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(fromSource) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "personReport");

                    }

                    Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segment, 1);
                    Intent relationIntent = new Intent(getApplicationContext(), V9CpRelationIndexActivity.class);
                    startActivity(relationIntent);
                }
            }
        });

        // All four address-book entries share toAddressBook and have no isDemoMode guard, unlike the
        // guide and relation entries.
        addressBookButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddressBook();


            }
        });

        addressBookButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddressBook();


            }
        });

        addressBookButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddressBook();

            }
        });

        addressBookButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddressBook();


            }
        });


        // Share icon on the header area. It goes through the same shareReport as the floating
        // share icon, but only this path checks the storage permission first.
        shareInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDemoMode(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    // WRITE_EXTERNAL_STORAGE is checked only on API 32 and below; on newer
                    // versions the share runs at once. When the permission is missing, this tap
                    // only issues the request with getPermissionRequestCode as the request code, and nothing
                    // is shared from this handler.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        int storagePermission = ContextCompat.checkSelfPermission(V9CountReportVipActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(V9CountReportVipActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    getPermissionRequestCode(V9CountReportVipActivity.this));
                        } else {
                            shareImage(V9CountReportVipActivity.this);
                        }
                    } else {
                        shareImage(V9CountReportVipActivity.this);
                    }

                }
            }
        });

        // Opens CountReportTestActivity with the unpadded year, month and day as int extras, plus
        // control carrying the current mode.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent().setClass(getContext(V9CountReportVipActivity.this), CountReportTestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("day", day);
                // The "control" extra carries the same getMode value that decides the back-button
                // behaviour here.
                bundle.putInt("control",getMode(V9CountReportVipActivity.this));
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        // This button is visible only when the stored isvalid flag was true in initViews. The
        // network is checked first and membership second: members go to V9CpQuanxiActivity with
        // from=cpinfo, and everyone else gets the purchase dialog.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = NetworkUtils.isNetworkAvailable(getContext(V9CountReportVipActivity.this));
                if (flag) {
                if (CrashApplication.isPaidMember()) {

                    // Logs the phone and id card that onCreate or onActivityResult set;
                    // String.valueOf prints the text null while a value is unset.
                    Log.i("qxreport.idcard",String.valueOf(getIdCardNumber(V9CountReportVipActivity.this)));
                    Log.i("qxreport.mobilephone",String.valueOf(getPhoneNumber(V9CountReportVipActivity.this)));
                    Intent quanxiIntent = new Intent(getContext(V9CountReportVipActivity.this), V9CpQuanxiActivity.class);
                    quanxiIntent.putExtra("from","cpinfo");
                    startActivity(quanxiIntent);
                } else {

                    dialogBuy();
                }


                } else {

                    Toast.makeText(getContext(V9CountReportVipActivity.this), net.syrivik.mima96.R.string.no_network,
                            Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Each tab tap does the same work as onPageSelected for that page, apart from the
        // titleLayout toggle. Moving to a different page with setCurrentItem also fires
        // onPageSelected.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换pageroot
                getViewPager(V9CountReportVipActivity.this).setCurrentItem(0);
                getViewPager(V9CountReportVipActivity.this).resetHeight(0);
                // The report is fetched only while its field is still null, so a page that already
                // loaded is never requested again.
                if (getReportNew(V9CountReportVipActivity.this) == null){
                    fetchJson();
                }
                // scroll so the tab bar sits just below the header
                getScrollView(V9CountReportVipActivity.this).scrollTo(0, getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 201);
                // Each tab has its own active colour: blue for page 0, orange for page 1, purple
                // for page 2 and green for page 3. The other three labels return to #333333.
                getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#6888F7"));
                getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));

            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换pageroot
                getViewPager(V9CountReportVipActivity.this).setCurrentItem(1);
                getViewPager(V9CountReportVipActivity.this).resetHeight(1);
                if (getReportVip2(V9CountReportVipActivity.this) == null){
                    fetchJson2();
                }
                // The +201 lands one pixel past the scroll listener's +200 threshold, so after a
                // tap the title bar shows and the recommend bar hides. For example, header 900 and
                // top 150 scroll to 1251, just above the threshold of 1250.
                getScrollView(V9CountReportVipActivity.this).scrollTo(0, getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 201);
                getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#FB762B"));
                getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));

            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换pageroot
                getViewPager(V9CountReportVipActivity.this).setCurrentItem(2);
                getViewPager(V9CountReportVipActivity.this).resetHeight(2);
                if (getReportVip3(V9CountReportVipActivity.this) == null){
                    fetchJson3();
                }
                getScrollView(V9CountReportVipActivity.this).scrollTo(0, getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 201);
                getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#B979D8"));
                getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
            }
        });

        fourthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换pageroot
                getViewPager(V9CountReportVipActivity.this).setCurrentItem(3);
                getViewPager(V9CountReportVipActivity.this).resetHeight(3);
                if (getReportVip4(V9CountReportVipActivity.this) == null){
                    fetchJson4();
                }
                getScrollView(V9CountReportVipActivity.this).scrollTo(0, getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 201);
                getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#249566"));

            }
        });

        // Swaps the recommend bar for the sticky title bar once the scroll passes header + top +
        // 200 pixels, and swaps them back below that. The listener runs on every scroll change,
        // including the programmatic scrollTo calls from tabs and page changes.
        scrollView.setOnScollChangedListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                Log.i("y=", "" + y);
                // The comparison is strict: at exactly header + top + 200 the recommend bar is
                // still the visible one.
                if (y > getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 200) {
                    getRecommendLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getRecommendLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                    getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }
        });

        // The yearly overview screen needs the network. Without it the tap only shows the
        // add_commen_mesh string and returns.
        lookAllLiunianText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = NetworkUtils.isNetworkAvailable(getContext(V9CountReportVipActivity.this));
                if (!flag) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Month and day are zero-padded: 1990, 3, 7 gives 1990-03-07, while 1990, 11, 25
                // stays 1990-11-25.
                String birthday = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);

                Intent intent = new Intent(getContext(V9CountReportVipActivity.this), V9NineYearActivity.class);
                intent.putExtra("birthday", birthday);
                startActivity(intent);
            }
        });

        flyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fly data is read from the fourth-tab report, which is fetched only when
                // fourthTab is tapped and the report is still null. The tap is ignored until
                // getReportVip4 returns a report, whose hf and liunianFly must then be set.
                if (getReportVip4(V9CountReportVipActivity.this) == null) {
                    return;
                }
                // Copies the thirteen direction values one by one into a new Fly, so the extra
                // carries only those fields. putExtra accepts Fly because it is Serializable or
                // Parcelable.
                Fly fly = new Fly();
                fly.setE(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getE());
                fly.setN(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getN());
                fly.setNe1(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getNe1());
                fly.setNe2(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getNe2());
                fly.setNw1(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getNw1());
                fly.setNw2(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getNw2());
                fly.setS(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getS());
                fly.setSe1(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getSe1());
                fly.setSe2(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getSe2());
                fly.setSw1(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getSw1());
                fly.setSw2(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getSw2());
                fly.setW(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getW());
                fly.setX(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getX());
                // The date parts travel as separate unpadded int extras, unlike the birthday
                // string built for the yearly overview screen.
                Intent intent = new Intent(getContext(V9CountReportVipActivity.this), V9FlyActivity.class);
                intent.putExtra("json",fly);
                intent.putExtra("year", year);
                intent.putExtra("month", month);
                intent.putExtra("day", day);
                startActivity(intent);
            }
        });

    }

    /**
     * Filled by the bind methods from baseUrl/oneword/<code>.png for report codes 1 to 9.
     */
    public ImageView onewordImage;

    /**
     * Header diagram labels. directionView shows hf T, and all of these are placed over the header
     * picture by setDiagramView in initViews.
     */
    public TextView directionView, hfTextW, hfTextX, hfTextS, hfTextU, hfTextV, hfTextR;
    public LinearLayout heartLayoutMain;
    public View bottomView;
    /**
     * radarChart holds page 0's superpower radar and abilityChart holds page 1's ability radar.
     * Both are found in initViews2.
     */
    public RadarChart radarChart, abilityChart;
    /**
     * pieChart is page 1's talent pie and dakaChart is page 1's daka pie; the yearly pie is held
     * in liunianPieChart instead.
     */
    public PieChart pieChart, dakaChart, liunianChart;

    /**
     * Set by styleThinkingLineChart from the chart it is given, so they refer to lineChart's axes
     * and legend after bindVipReport runs.
     */
    public XAxis lineXAxis;
    public Legend lineLegend;
    public YAxis leftAxis, rightAxis;

    public int counter;
    public int counter2;
    public int counter3;
    public LinearLayout chartContainer;
    public int columnCount;
    /**
     * Height of the scaled holographic_energy_pic. It is set in initViews2 before setDiagramView2
     * uses it to place the yearly page labels.
     */
    public int holoPicHeight;

    /**
     * addressBookId goes to the address-book dialog as uuid. fromSource comes from the from extra;
     * when it equals AddressBook it changes event sources to contacts and hides the save options.
     */
    public String addressBookId, fromSource;

    /**
     * Maps an axis value to a label by truncating it to an int index into the list; an index
     * outside the list draws nothing.
     */
    public class LabelAxisFormatter implements IAxisValueFormatter {

        public List<String> labels;

        public LabelAxisFormatter(List<String> labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates toward zero: 2.7 gives 2 and -0.5 gives 0, while -1.2 gives -1,
            // which fails the range check and returns the empty label.
            int index = (int) value;
            if (index < 0 || index >= labels.size()) {
                return "";
            }
            return labels.get(index);
        }
    }

    /**
     * Displays a dialog explaining the need for a permission and opens the application settings screen.
     */

    public void showPermissionDialog() {
        // Shown by onRequestPermissionsResult when the storage permission is refused, just before
        // the refusal toast.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.permisson_request));
        alertDialogBuilder.setMessage(getString(R.string.permisson_intro));
        // Not cancelable, so back presses and taps outside do not close it; only its two buttons
        // respond.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This opens this app's page in the system settings. The dialog is not
                        // closed explicitly here.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Called from onActivityResult once an 11-character phone and an 18-character id card are
     * known. It builds an AuthRequest for the id-card report and handles the reply in the
     * callbacks below.
     */
    public final void requestReport(String ptMobilePhone, String ptIdCardNo){
        // The uid comes from the application's member id; the phone and id card are appended
        // exactly as given.
        String url = "https://api.reportapp.example/apiv3/app/a2i/cp/quanxi/report?uid="+CrashApplication.getInstance().getMemberId()+"&mobilephone="+ptMobilePhone+"&idcard="+ptIdCardNo;

        url = UrlBuilder.appendAppParams(url);
        Log.i("url",url);
        AuthRequest addressbookRequest = new AuthRequest(context,Request.Method.GET, url, "addressbook_quanxi_report",
                false) {
            // Every network failure shows the same no_network message, whatever the error type.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getContext(V9CountReportVipActivity.this), R.string.no_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: "+response);
                try{
                    JSONObject jobj = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // Success needs both code 0 and data.success true. A false success shows the
                    // fixed id-card format toast, and a non-zero code shows the server's own
                    // message.
                    if (jobj.getInt("code") == 0) {
                        JSONObject data = jobj.getJSONObject("data");
                        if(data.getBoolean("success")) {
                            String urlReport = data.getString("url");
                            // The returned page URL opens in V9TravelWebViewActivity with a fixed
                            // title.
                            Intent intent = new Intent(V9CountReportVipActivity.this.getApplicationContext(), V9TravelWebViewActivity.class);
                            intent.putExtra("url", urlReport);
                            intent.putExtra("title", "全息报告");
                            V9CountReportVipActivity.this.startActivity(intent);
                        }else{
                            Toast.makeText(getContext(V9CountReportVipActivity.this), "你的身份证号不符合规范，目前仅支持中国大陆的身份证信息生成全息报告！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getContext(V9CountReportVipActivity.this), jobj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex) {
                    // Missing keys, wrong types or a non-JSON body all end up here and show
                    // loading_fail.
                    ex.printStackTrace();
                    Toast.makeText(getContext(V9CountReportVipActivity.this), R.string.loading_fail, Toast.LENGTH_SHORT).show();
                }

            }
        };
    }


    /**
     * Decodes a drawable at full size, scales it uniformly to the display width and returns an
     * immutable ARGB_4444 copy. For example, a 540x480 source on a 1080-pixel-wide screen scales
     * by 2.0 to 1080x960. Every call decodes the resource again; onCreate and initViews2 call it
     * just to read widths or heights for label placement.
     */
    public final Bitmap loadScaledBitmap(int holoPicResId) {

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        final int width = defaultDisplay.getWidth();

        Bitmap pictureBitmap = BitmapFactory.decodeResource(getResources(), holoPicResId);

        int sourceWidth = pictureBitmap.getWidth();
        int sourceHeight = pictureBitmap.getHeight();

        // Float division keeps fractional ratios: a 720-pixel screen over a 1080-pixel source
        // gives 0.667 rather than 0.
        float scaleSize = (float)width / (float)sourceWidth;

        Matrix m = new Matrix();
        m.postScale(scaleSize, scaleSize);

        pictureBitmap = Bitmap.createBitmap(pictureBitmap, 0, 0, sourceWidth, sourceHeight, m, true);

        // ARGB_4444 stores four bits per channel, half the memory of ARGB_8888. The false argument
        // makes the copy immutable.
        Bitmap newb = pictureBitmap.copy( Bitmap.Config.ARGB_4444 , false );

        return newb;
    }

    /**
     * Rebuilds heartLayoutMain with one count_hz_chart row per personality dimension. reportNew
     * and its hf must be set. A null dimension list returns before removeAllViews, so the old rows
     * stay in place.
     */
    public final void addPersonalityViews() {
        if(reportNew.getHf().getPersonalityDimension() == null){
            return;
        }
        heartLayoutMain.removeAllViews();

        // Each row fills the width, wraps its height and has weight 1.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        for (int i = 0; i < reportNew.getHf().getPersonalityDimension().size(); i++) {
            // Inflating against the parent with attachToRoot false resolves the row's layout
            // attributes; the row is then added by addView below with param.
            View locationLayout = LayoutInflater.from(this).inflate(R.layout.count_hz_chart, heartLayoutMain, false);

            ItemHolder itemHolder = new ItemHolder();
            itemHolder.title1 = locationLayout.findViewById(R.id.title1);
            itemHolder.title2 = locationLayout.findViewById(R.id.title2);

            itemHolder.contentView = locationLayout.findViewById(R.id.score); //占位内容

            locationLayout.setTag(itemHolder);
            itemHolder.title1.setText( reportNew.getHf().getPersonalityDimension().get(i).getTitle());
            itemHolder.title2.setText( reportNew.getHf().getPersonalityDimension().get(i).getTitle2());
            Log.i("title=",itemHolder.title1.getText().toString());
            // The one-int setDiagramView2 sets the bar width to score × 20 dp and its height to 10
            // dp, so a score of 4 gives an 80 dp bar.
            setDiagramView2(itemHolder.contentView, reportNew.getHf().getPersonalityDimension().get(i).getScore());

            heartLayoutMain.addView(locationLayout, param);
        }
    }

    /**
     * Replaces the children of layout with one count_vip_intro row per string, each with a 20 dp
     * top margin. A null list returns before clearing, so the layout keeps its old rows; an empty
     * list clears it and adds nothing. Every page uses it for its blocks of paragraph text.
     */
    public final void addIntroViews(List<String> key,LinearLayout layout) {
        if(key == null){
            return;
        }
        layout.removeAllViews();

        ViewGroup.MarginLayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        // The margin is converted through dip2px: at density 3, 20 dp is 60.5, which becomes 60
        // pixels.
        param.setMargins(0, dip2px(context, 20), 0, 0);

        for (int i = 0; i < key.size(); i++) {
            View introLayout = LayoutInflater.from(this).inflate(R.layout.count_vip_intro, layout, false);

            ItemHolder itemHolder = new ItemHolder();
            itemHolder.title1 =introLayout.findViewById(R.id.title1);
            introLayout.setTag(itemHolder);
            itemHolder.title1.setText(key.get(i));

            layout.addView(introLayout, param);
        }
    }

    //天赋图

    public final void setupTalentPieChart() {

        // Builds page 1's talent pie from reportVip2's talent scores, names and colours, which
        // must be parallel lists of equal length. Each slice is the score's integer percentage of
        // the total, so slices can sum below 100: scores 1 and 2 give 33 and 66. When the list is
        // non-empty the scores must not sum to zero, since the percentage divides by the total.
        int thinkingTotal = 0;
        for(int i=0;i<reportVip2.getHf().getTalentScore().size();i++){
            thinkingTotal+=reportVip2.getHf().getTalentScore().get(i);
        }
        List<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // integer percentage of the total score
        for(int i=0;i<reportVip2.getHf().getTalentScore().size();i++){
            // The integer arithmetic finishes before PieEntry takes the value as a float, so the
            // fraction is dropped: 30 of 70 gives 3000 / 70 = 42.
            entries.add(new PieEntry(reportVip2.getHf().getTalentScore().get(i)*100/thinkingTotal,reportVip2.getHf().getTalentName().get(i)));
            // Each colour string must be something Color.parseColor accepts, such as #RRGGBB;
            // otherwise it throws IllegalArgumentException.
            colors.add(Color.parseColor(reportVip2.getHf().getTalentColor().get(i)));
        }

        PieDataSet pieDataSet = new PieDataSet(entries,"'");
        pieDataSet.setDrawValues(false);

        pieDataSet.setColors(colors);
        ChartData<IPieDataSet> pieData = new PieData(pieDataSet);
        pieData.setDrawValues(false);

        Legend l = pieChart.getLegend();
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        l.setDrawInside(false);


        // Slice names appear only in the vertical legend on the right, because slice text and
        // values are both turned off.
        pieChart.setDrawSliceText(false);
        pieChart.highlightValues(null);

        pieChart.setEntryLabelColor(Color.parseColor("#333333"));
        pieChart.setEntryLabelTextSize(16f);
        pieChart.getDescription().setEnabled(false);
        pieChart.setData(pieData);
        pieChart.invalidate();
    }

    //思维模式 lineChart
    public final void styleThinkingLineChart(LineChart chart) {

        // Styles lineChart for the thinking scores; showLineChart supplies the data afterwards,
        // and bindVipReport calls the two in that order. It also stores the axes and legend in
        // lineXAxis, leftAxis, rightAxis and lineLegend. Touch and dragging are off, so the chart
        // is display-only.
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        chart.setDragEnabled(false);//是否可以拖动
        chart.setTouchEnabled(false);
        // animateX and animateY both start here, with 2.5-second and 1.5-second durations.
        chart.animateX(2500);
        chart.setExtraBottomOffset(5);

        chart.animateY(1500);
        chart.setBackgroundColor(Color.WHITE);

        Description desc = new Description();
        desc.setEnabled(false);
        chart.setDescription(desc);

        lineXAxis = chart.getXAxis();
        leftAxis = chart.getAxisLeft();
        rightAxis = chart.getAxisRight();

        //底部X轴坐标
        lineXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        List<String> xValues = new ArrayList<>();
        for(int i=0;i<reportVip2.getHf().getThinkingName().size();i++){
            // Each x label is the first two characters of a thinking name, so every name needs at
            // least two characters or substring throws. The replace turns a literal backslash-n
            // pair into a real line break; after truncation this only changes a label whose two
            // characters are exactly that pair.
            xValues.add(reportVip2.getHf().getThinkingName().get(i).substring(0,2).replace("\\n", "\n"));
        }
        // showLineChart gives its entries x values 0, 1, 2 and so on, so x value i shows label i
        // from this list.
        lineXAxis.setValueFormatter(new LabelAxisFormatter(xValues));

        lineXAxis.setTextSize(14f);
        leftAxis.setAxisMinimum(0f);
        rightAxis.setAxisMinimum(0f);
        lineXAxis.setDrawGridLines(false);
        rightAxis.setDrawGridLines(false);
        leftAxis.setDrawGridLines(true);
        //右y轴不显示
        rightAxis.setEnabled(false);
        leftAxis.setEnabled(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        lineLegend = chart.getLegend();

        lineLegend.setForm(Legend.LegendForm.LINE);
        lineLegend.setTextSize(12f);
        lineLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        lineLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        lineLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lineLegend.setDrawInside(false);
        lineLegend.setEnabled(false);
    }

    /**
     * Applies the shared line style. A null mode falls back to CUBIC_BEZIER, while showLineChart
     * passes LINEAR. Circles and value labels are off and the area under the line is filled; the
     * circle colour and radius only take effect if circles are turned back on.
     */
    public final void configureLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(10f);
        // The fill uses the fill colour the caller sets before this call; showLineChart sets
        // #FE9955.
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawValues(false);

        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);

        if (mode == null) {
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
    }

    //流年图

    public final void setupLiunianPieChart() {

        // Draws page 3's relation pie from reportVip4's yearly relation list, one slice per entry,
        // with the rate as value and the name as label. Only three colours are given, and
        // MPAndroidChart reuses them in order when there are more slices. Touch is off, so slices
        // cannot be highlighted.
        liunianPieChart.setDrawHoleEnabled(false);
        liunianPieChart.getDescription().setEnabled(false);
        liunianPieChart.setEntryLabelColor(Color.parseColor("#333333"));
        liunianPieChart.getLegend().setEnabled(false);

        //set PieEntry data source
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        int zhong = Color.parseColor("#FFE07D");
        int liang = Color.parseColor("#8ACDFA");
        int xiao = Color.parseColor("#F8C0E8");

        colors.add(zhong);
        colors.add(liang);
        colors.add(xiao);

        for (int i = 0; i < reportVip4.getHf().getLiunianRelationList().size(); i++) {
            String entryLabel =reportVip4.getHf().getLiunianRelationList().get(i).getName();
            // Only the first 、 splits the label, and it moves to the start of the second line:
            // ab、cd becomes ab, a line break, then 、cd.
            if(entryLabel.contains("、")) {
                int end = entryLabel.indexOf("、");
                entryLabel = entryLabel.substring(0,end) + "\n" +entryLabel.substring(end);
            }
            pieEntries.add(new PieEntry(reportVip4.getHf().getLiunianRelationList().get(i).getRate(), entryLabel));
        }

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.setSliceSpace(1f);
        pieDataSet.setSelectionShift(10f);
        pieDataSet.setColors(colors);

        ChartData<IPieDataSet> pieData = new PieData(pieDataSet);
        pieData.setDrawValues(true);
        pieData.setValueTextColor(Color.parseColor("#333333"));
        pieData.setValueTextSize(12f);
        // Each slice value is drawn as the rate supplied, with PercentFormatter adding the percent
        // sign.
        pieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        liunianPieChart.setData(pieData);
        liunianPieChart.setTouchEnabled(false);
        liunianPieChart.highlightValues(null);
        liunianPieChart.invalidate();
    }


    //每日PieChart
    public final void setupDakaPieChart() {

        // Follows the same pattern as setupLiunianPieChart for page 1's daka list from reportVip2,
        // with its own three colours and white value text. bindVipReport calls it before building
        // the matching text rows.
        dakaChart.setDrawHoleEnabled(false);
        dakaChart.getDescription().setEnabled(false);
        dakaChart.setEntryLabelColor(Color.parseColor("#333333"));
        dakaChart.getLegend().setEnabled(false);
        //set PieEntry data source
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();


        int zhong = Color.parseColor("#E589B7");
        int liang = Color.parseColor("#54C1D8");
        int xiao = Color.parseColor("#F5D355");

        colors.add(zhong);
        colors.add(liang);
        colors.add(xiao);

        for (int i = 0; i < reportVip2.getHf().getDakaList().size(); i++) {
            String entryLabel =reportVip2.getHf().getDakaList().get(i).getName();
            if(entryLabel.contains("、")) {
                int end = entryLabel.indexOf("、");
                entryLabel = entryLabel.substring(0,end) + "\n" +entryLabel.substring(end);
            }
            pieEntries.add(new PieEntry(reportVip2.getHf().getDakaList().get(i).getRate(), entryLabel));
        }

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.setSliceSpace(1f);
        pieDataSet.setSelectionShift(10f);
        pieDataSet.setColors(colors);

        ChartData<IPieDataSet> pieData = new PieData(pieDataSet);
        pieData.setDrawValues(true);
        pieData.setValueTextColor(Color.parseColor("#ffffff"));
        pieData.setValueTextSize(12f);
        pieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        dakaChart.setData(pieData);

        dakaChart.setTouchEnabled(false);
        dakaChart.highlightValues(null);

        dakaChart.invalidate();
    }


    /**
     * Styles page 0's radarChart, then fills it through setChartData from reportNew's superpower
     * names and scores. The value axis is fixed at 0 to 10 whatever the data holds, and grid
     * lines, labels and legend are all hidden.
     */
    public final void setupSuperpowerRadar() {

        //图例
        Legend mLegend = radarChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        mLegend.setXEntrySpace(0f);
        mLegend.setEnabled(false);
        radarChart.getDescription().setEnabled(false);
        //不允许手动缩放
        radarChart.setTouchEnabled(false);
        List<String> list = new ArrayList<>();
        // The names become axis labels by index through LabelAxisFormatter, so their order must
        // match the score order setChartData uses.
        for (int i = 0; i < reportNew.getHf().getSuperpowerName().size(); i++) {
            String vname = reportNew.getHf().getSuperpowerName().get(i);
            list.add(vname);
        }

        mLegend.setTextColor(Color.parseColor("#6C87FA"));
        XAxis xAxis = radarChart.getXAxis();
        xAxis.setValueFormatter(new LabelAxisFormatter(list));
        xAxis.setGridColor(Color.parseColor("#6C87FA"));
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(0f);
        radarChart.setWebLineWidth(0f);//支撑线宽度
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.parseColor("#6C87FA"));
        YAxis yAxis = radarChart.getYAxis();
        yAxis.setGridColor(Color.parseColor("#6C87FA"));
        yAxis.setLabelCount(6, false);
        yAxis.setAxisMaximum(10f);
        yAxis.setAxisMinimum(0f);
        yAxis.setEnabled(false);
        yAxis.setDrawGridLines(false);
        yAxis.setTextSize(15f);

        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);
        //设置雷达图数据
        setChartData();
    }

    /**
     * Counterpart for page 1's abilityChart from reportVip2, with a fixed 0 to 20 range and an
     * orange grid; setChartData2 fills it.
     */
    public final void setupAbilityRadar() {

        //图例
        Legend mLegend = abilityChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        mLegend.setXEntrySpace(0f);
        mLegend.setEnabled(false);
        abilityChart.getDescription().setEnabled(false);
        //不允许手动缩放
        abilityChart.setTouchEnabled(false);
        List<String> list = new ArrayList<>();
        // The loop counts scores but reads names, so the name list must be at least as long as the
        // score list.
        for (int i = 0; i < reportVip2.getHf().getAbilityScore().size(); i++) {
            String vname = reportVip2.getHf().getAbilityName().get(i);
            list.add(vname);
        }

        mLegend.setTextColor(Color.parseColor("#333333"));
        XAxis xAxis = abilityChart.getXAxis();
        xAxis.setValueFormatter(new LabelAxisFormatter(list));
        xAxis.setGridColor(Color.parseColor("#FB7828"));
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(0f);
        abilityChart.setWebLineWidth(0f);//支撑线宽度
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.parseColor("#333333"));
        YAxis yAxis = abilityChart.getYAxis();
        yAxis.setGridColor(Color.parseColor("#FB7828"));
        yAxis.setLabelCount(5, false);
        yAxis.setAxisMaximum(20f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setTextSize(15f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);
        //设置雷达图数据
        setChartData2();
    }
    public LinearLayout keywordLayout;
    public TextView lookBigText;
    public ImageView headerImage;
    public TextView headerTitle;
    public TextView hfTextA, hfTextB, errorText, hfTextF, hfTextG, hfTextH, birthdayLabel, countLabel, descriptionLabel, hfTextL, hfTextM, hfTextN, hfTextO, hfTextP, hfTextQ;
    public ImageView qrCodeImage;
    /**
     * Banner at the top of the screen. The bind methods load banner/<code>.png into it, the fetch
     * callbacks show or hide it, and onDestroy recycles it.
     */
    public ImageView bannerImage;
    public Button moreButton;
    public Button actionButton;
    public int flyWidth;
    public int flyHeight;
    /**
     * Measured in initViews with unspecified specs; topHeight then takes part in the scroll
     * threshold and the tab scroll offsets.
     */
    public int recommendHeight;
    public int titleHeight;
    public int topHeight;
    /**
     * Height of the scaled header picture, set in initViews and read back through getHeaderHeight.
     */
    public int reportImageHeight;
    public ImageView shareInfoImage;
    ///右下角弹出视图标识
    public ImageView anchorImage;
    public ImageView downloadPopImage;
    public ImageView decodePopImage;
    public ImageView lookPopImage;
    public ImageView savePopImage;
    public ImageView closePopImage;
    /**
     * The order decides how far each icon rises in the open animation: lookPopImage,
     * decodePopImage, savePopImage when added, then anchorImage.
     */
    public List<ImageView> popImages = new ArrayList<>();
    public LinearLayout gxLayout;
    public LinearLayout zcLayout;
    public LinearLayout nlLayout;
    public TextView gxText;
    public TextView zcText;
    public TextView rjText;
    public TextView nlText;
    
    public TextView appTitleText;
    
    public RelativeLayout recommendLayout;
    public LinearLayout topLayout;
    public LinearLayout titleLayout;


    /**初始化View*/
    public final void initViews() {
        // Finds the activity-level views, places the header diagram labels, builds the pager pages
        // through initViews2 and registers the floating menu. It reads mode and fromSource, so
        // onCreate sets them from the extras first; setDiagramView needs reportPicWidth, which
        // onCreate also sets before this runs.
        backButton = (ImageButton) findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.countreport_progressBar);
        contentLayout = (LinearLayout) findViewById(R.id.countreport_ll);
        keywordLayout = (LinearLayout) findViewById(R.id.countreport_keyword_ll);
        lookBigText = (TextView) findViewById(R.id.look_big_tv);
        bannerImage = (ImageView) findViewById(R.id.countreport_report_img);
        moreButton = (Button) findViewById(R.id.countreport_report_more);
        actionButton=(Button) findViewById(R.id.qxreport_btn);
        onewordImage=(ImageView) findViewById(R.id.code_des);
        headerImage = (ImageView) findViewById(R.id.countreport_photo_img);
        // headerImage shows report2 scaled to the screen width.
        headerImage.setImageBitmap(loadScaledBitmap(drawableIds[0]));

        hfTextA = (TextView) findViewById(R.id.countreport_keyword_a_tv);
        hfTextB = (TextView) findViewById(R.id.countreport_keyword_b_tv);
        headerTitle = (TextView) findViewById(R.id.countreport_keyword_c_tv);
        errorText = (TextView) findViewById(R.id.countreport_keyword_d_tv);
        dateText=(TextView) findViewById(R.id.countreport_keyword_e_tv);
        hfTextF=(TextView) findViewById(R.id.countreport_keyword_f_tv);
        hfTextG=(TextView) findViewById(R.id.countreport_keyword_g_tv);
        hfTextH=(TextView) findViewById(R.id.countreport_keyword_h_tv);
        birthdayLabel=(TextView) findViewById(R.id.countreport_keyword_i_tv);
        countLabel=(TextView) findViewById(R.id.countreport_keyword_j_tv);
        descriptionLabel=(TextView) findViewById(R.id.countreport_keyword_k_tv);
        hfTextL=(TextView) findViewById(R.id.countreport_keyword_l_tv);
        hfTextM=(TextView) findViewById(R.id.countreport_keyword_m_tv);
        hfTextN=(TextView) findViewById(R.id.countreport_keyword_n_tv);
        hfTextO=(TextView) findViewById(R.id.countreport_keyword_o_tv);
        hfTextP=(TextView) findViewById(R.id.countreport_keyword_p_tv);
        hfTextQ=(TextView) findViewById(R.id.countreport_keyword_q_tv);
        hfTextR=(TextView) findViewById(R.id.countreport_keyword_r_tv);
        hfTextS=(TextView) findViewById(R.id.countreport_keyword_s_tv);
        directionView=(TextView) findViewById(R.id.countreport_keyword_t_tv);
        hfTextU=(TextView) findViewById(R.id.countreport_keyword_u_tv);
        hfTextV=(TextView) findViewById(R.id.countreport_keyword_v_tv);
        hfTextW=(TextView) findViewById(R.id.countreport_keyword_w_tv);
        hfTextX=(TextView) findViewById(R.id.countreport_keyword_x_tv);
        qrCodeImage=(ImageView) findViewById(R.id.qrcode_img);

        // A second decode of the same picture, used only to read its scaled height for label
        // placement.
        Bitmap headerBitmap =loadScaledBitmap(drawableIds[0]);
        reportImageHeight =headerBitmap.getHeight();

        // place the keyword labels and the QR code on the diagram
        setDiagramView(hfTextA, 220, 375);
        setDiagramView(hfTextB, 240, 375);
        setDiagramView(headerTitle, 260, 375);
        setDiagramView(errorText, 275, 375);
        setDiagramView(dateText, 315, 375);
        setDiagramView(hfTextF, 340, 375);
        setDiagramView(hfTextG, 360, 375);
        setDiagramView(hfTextH, 380, 375);
        // For example, birthdayLabel sits at design x 229, y 342. With a 1080-wide report picture
        // its left margin is 229 × 1080 / 637 = 388, and its top scales 342 by reportImageHeight
        // over 608.
        setDiagramView(birthdayLabel,229,342);
        setDiagramView(countLabel,266,342);
        setDiagramView(descriptionLabel,328,342);
        setDiagramView(hfTextL,368,342);
        setDiagramView(hfTextM,266,290);
        setDiagramView(hfTextN,328,290);
        setDiagramView(hfTextO,297,225);
        setDiagramView(hfTextP,328,155);
        setDiagramView(hfTextQ,266,155);
        setDiagramView(hfTextR,297,120);
        setDiagramView(hfTextS,160,195);
        setDiagramView(directionView,440,195);
        setDiagramView(hfTextU,350,195);
        setDiagramView(hfTextV,390,195);
        setDiagramView(hfTextW,240,195);
        setDiagramView(hfTextX,210,195);
        setDiagramView(qrCodeImage,470,470);
        shareInfoImage =(ImageView) findViewById(R.id.share_infor);

        viewPager=(WrapContentHeightViewPager)findViewById(R.id.viewpager);
        firstTab=(LinearLayout)findViewById(R.id.linearLayout_gx);
        secondTab=(LinearLayout)findViewById(R.id.linearLayout_zc);
        thirdTab=(LinearLayout)findViewById(R.id.linearLayout_rj);
        fourthTab=(LinearLayout)findViewById(R.id.linearLayout_nl);
        
        gxText=(TextView)findViewById(R.id.gx_tv);
        zcText=(TextView)findViewById(R.id.zc_tv);
        rjText=(TextView)findViewById(R.id.rj_tv);
        nlText=(TextView)findViewById(R.id.nl_tv);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        appTitleText=(TextView) findViewById(R.id.txtAppTitle);
        appTitleText.setText(getString(R.string.cp_talent_report));
        
        scrollView=(ObservableScrollView) findViewById(R.id.scrollView);

        topLayout=(LinearLayout)findViewById(R.id.linearLayout_top);
        titleLayout=(LinearLayout)findViewById(R.id.linearLayout_title);

        // A zero-size UNSPECIFIED spec lets each bar report its natural height before any layout
        // pass. The results feed the scroll threshold and the tab scroll offsets.
        int w = View.MeasureSpec.makeMeasureSpec(0,   
                View.MeasureSpec.UNSPECIFIED);   
                int h = View.MeasureSpec.makeMeasureSpec(0,   
                View.MeasureSpec.UNSPECIFIED);   
                recommendLayout.measure(w, h);   
                titleLayout.measure(w, h);
                topLayout.measure(w, h);
                recommendHeight =recommendLayout.getMeasuredHeight(); 
                titleHeight=titleLayout.getMeasuredHeight();
                topHeight=topLayout.getMeasuredHeight();
                Log.i("height1=",recommendHeight+"---"+titleHeight+"---"+topHeight);
                
                // initViews2 uses viewPager, found above, and finds the page widgets that
                // setListeners later attaches handlers to.
                initViews2();
                
        anchorImage = (ImageView) findViewById(R.id.share_pop_iv);
        // anchorImage and the other menu icons send their taps to this activity's onClick, which
        // tells them apart by id.
        anchorImage.setOnClickListener(this);
        downloadPopImage = (ImageView) findViewById(R.id.down_pop_iv);


		/** 其他按钮的事件处理*/
        lookPopImage =(ImageView) findViewById(R.id.look_pop_iv);
        lookPopImage.setOnClickListener(this);
        decodePopImage =(ImageView) findViewById(R.id.jiema_pop_iv);
        decodePopImage.setOnClickListener(this);
        closePopImage =(ImageView) findViewById(R.id.close_pop_iv);
        closePopImage.setOnClickListener(this);
        popImages.add(lookPopImage);
        popImages.add(decodePopImage);
		/** 收藏按钮的事件处理*/
		if(!AppConfig.flagI){
			// savePopImage joins the menu under the same rule as the page save buttons:
			// AppConfig.flagI false, not opened from AddressBook, and mode 1.
			if(!"AddressBook".equals(fromSource)){
				if(mode==1){
					savePopImage =(ImageView) findViewById(R.id.save_pop_iv);
					savePopImage.setOnClickListener(this);
					popImages.add(savePopImage);
				}
	        }
		}
        // anchorImage is added last, so it takes the highest index and rises furthest, in the
        // shortest time, when the menu opens.
        popImages.add(anchorImage);
        if(mode!=2){
	        if("AddressBook".equals(fromSource)){
			}
        }
        		
		// the action button is shown only when the stored "isvalid" flag is set
        Boolean isvalid=false;
        SharedPreferences sp = this.getSharedPreferences("quanxi",MODE_PRIVATE);
        if(sp!=null){
        	isvalid=sp.getBoolean("isvalid", false);
        }
		if(isvalid){
			actionButton.setVisibility(View.VISIBLE);
		}else{
			actionButton.setVisibility(View.GONE);
		}
		
    }
	public TextView communicationTypeText;
	public TextView dakaInfoText;
	public TextView keywordWText;
	public TextView homeDecorText;
	public TextView studyIntroText;
	public TextView keywordXText;
	public TextView takeText;
	public TextView thinkText;
	public TextView baijiaIntroText;
	public TextView careerDirectionText;
	public View moodViolenceView;
	public TextView bliedText;
	public LinearLayout characterLayout2;
	public View antiAbuseView;
	public TextView careerTodoText;
	public TextView abilityText;
	public ImageView antiAbuseImage;
	public LinearLayout abilityLayout;
	public TextView jiaoyouOnewordText;
	public LinearLayout sjLayout;
	public LinearLayout studyLayout;
	public View reportPage1View;
	public LinearLayout jyLayout;
	public View reportPage2View;
	public TextView socialAbilityText;
	public LineChart lineChart;
	public ImageView photoWhoImage;
	public TextView northWestText2;
	public View reportPage4View;
	public LinearLayout animalLayout;
	public TextView liunianTitleText;
	public TextView northText;
	public TextView animalIntroText;
	public TextView liunianIntroText;
	public TextView northEastText1;
	public ImageView iceImage;
	public LinearLayout liunianLayout;
	public TextView northWestText1;
	public TextView interpretButton4;
	public TextView powerIntroText;
	public LinearLayout syLayout;
	public TextView northEastText2;
	public TextView relationButton2;
	public LinearLayout outsideLayout;
	public TextView changeText;
	public TextView westText;
	public TextView addressBookButton1;
	public LinearLayout insideLayout;
	public TextView eastText;
	public TextView addressBookButton2;
	public ImageView beselfImage;
	public TextView healthText;
	public TextView southWestText2;
	public TextView relationButton3;
	public TextView blindText;
	public LinearLayout gqLayout;
	public TextView southEastText1;
	public TextView interpretButton3;
	public TextView unlikeText;
	public TextView caifuText;
	public TextView southWestText1;
	public TextView interpretButton2;
	public TextView lifeClassText;
	public ImageView flyImage;
	public TextView southEastText2;
	public TextView relationButton5;
	public LinearLayout heartLayout_before;
	public LinearLayout flyLayout;
	public TextView centerText;
	public TextView addressBookButton3;
	public LinearLayout needLayout;
	public TextView southText;
	public TextView interpretButton1;
	public LinearLayout jcLayout;
	public LinearLayout dakaLayout;
	public TextView relationButton6;
	public LinearLayout introLayout;
	public TextView addressBookButton4;
	public TextView restrictText;
	public PieChart liunianPieChart;
	public TextView keywordText;
	public TextView relationText;
	public View redView;
	public TextView codeText;
	public View redView2;
	public TextView liunianCodeText;
	public String mobilePhone;
	public View orangeView;
	public ImageView holoImage;
	public View orangeView2;
	public TextView keywordAText;
	public View yellowView;
	public TextView keywordBText;
	public View yellowView2;
	public TextView keywordCText;
	public View greenView;
	public TextView keywordDText;
	public TextView lookAllLiunianText;
	public LinearLayout mainLayout;
	public View greenView2;
	public TextView keywordEText;
	public View cyanView;
	public TextView keywordFText;
	public View cyanView2;
	public TextView keywordGText;
	public ArrayList<View> viewList;
	public View blueView;
	public TextView keywordHText;
	public View blueView2;
	public TextView keywordIText;
	public LinearLayout rootLayout;
	public View purpleView;
	public TextView keywordJText;
	public LinearLayout zhaijiaLayout;
	public View purpleView2;
	public TextView infoView;
	public LinearLayout leftLayout;
	public View goldView;
	public TextView keywordLText;
	public LinearLayout rightLayout;
	public View goldView2;
	public TextView keywordMText;
	public View whiteView;
	public TextView keywordNText;
	public ImageView backImage;
	public TextView headerText;
	public View whiteView2;
	public TextView detailText;
	public ImageView photoImage2;
	public TextView colorText;
	public TextView keywordPText;
	public ImageView flyImage2;
	public TextView keywordQText;
	public TextView birthdayText;
	public TextView keywordRText;
	public TextView ageText;
	public TextView relationshipIntroText;
	public TextView keywordSText;
	public TextView genderText;
	public LinearLayout hdLayout;
	public TextView keywordTText;
	public TextView constellationText;
	public LinearLayout fgLayout;
	public TextView keywordUText;
	public LinearLayout characterLayout;
	public TextView checkInInfoText;
	public TextView keywordVText;

	/**
	 * Inflates the four pager pages, finds each page's widgets, shows or hides the save buttons by
	 * mode, places the yearly page's diagram labels and attaches the page change listener. Several
	 * page layouts share ids such as jiema_btn, baogao_btn, save_btn, spread_pie_chart and the
	 * countreport_keyword ids, so each lookup is made on its own page view.
	 */
	public final void initViews2() {
		inflater = getLayoutInflater();
		pageViews = new ArrayList<>();// 将要分页显示的View装入数组中

		// Inflating with a null parent leaves each page's root layout attributes unapplied until
		// the pager adds it.
		reportPage1View = inflater.inflate(R.layout.v9_count_vip_report1, null);
		reportPage2View = inflater.inflate(R.layout.v9_count_vip_report2, null);
		contentView = inflater.inflate(R.layout.v9_count_vip_report3, null);
		reportPage4View = inflater.inflate(R.layout.v9_count_vip_report4, null);

		// The list order and the setObjectForPosition indices must agree. Index 0 to 3 is the page number
		// the change listener receives, and that number picks report 1 to 4 and fetchJson to
		// fetchJson4.
		pageViews.add(reportPage1View);
		pageViews.add(reportPage2View);
		pageViews.add(contentView);
		pageViews.add(reportPage4View);

		viewPager.setObjectForPosition(reportPage1View, 0);
		viewPager.setObjectForPosition(reportPage2View, 1);
		viewPager.setObjectForPosition(contentView, 2);
		viewPager.setObjectForPosition(reportPage4View, 3);

		// Page 0 widgets: personality bars, superpower radar, animal bars, texts and the three
		// action buttons.
		heartLayoutMain = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_hz);
		radarChart = (RadarChart) reportPage1View
				.findViewById(R.id.spread_radar_chart);
		animalLayout = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_animal);
		animalIntroText = (TextView) reportPage1View
				.findViewById(R.id.animal_intro);
		iceImage = (ImageView) reportPage1View
				.findViewById(R.id.ice_img);
		beselfImage = (ImageView) reportPage1View
				.findViewById(R.id.self_img);
		powerIntroText = (TextView) reportPage1View
				.findViewById(R.id.power_intro);
		blindText = (TextView) reportPage1View
				.findViewById(R.id.unlook_txt);
		unlikeText = (TextView) reportPage1View
				.findViewById(R.id.unlike_txt);
		lifeClassText = (TextView) reportPage1View
				.findViewById(R.id.life_class);
		interpretButton1 = (TextView) reportPage1View
				.findViewById(R.id.jiema_btn);
		relationButton6 = (TextView) reportPage1View
				.findViewById(R.id.baogao_btn);
		addressBookButton4 = (TextView) reportPage1View
				.findViewById(R.id.save_btn);
		outsideLayout = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_outside);
		insideLayout = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_inside);
		heartLayout_before = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_heart);
		needLayout = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_need);
		Log.i("list=", "" + pageViews.size());

		// Page 1 widgets: daka and talent texts, ability radar, talent and daka pies, thinking
		// line chart and row containers.
		checkInInfoText = (TextView) reportPage2View
				.findViewById(R.id.renzhi_tv);
		dakaInfoText = (TextView) reportPage2View
				.findViewById(R.id.daka_info);
		studyIntroText = (TextView) reportPage2View
				.findViewById(R.id.study_tv);
		thinkText = (TextView) reportPage2View
				.findViewById(R.id.think_tv);
		careerDirectionText = (TextView) reportPage2View
				.findViewById(R.id.career_tv);
		bliedText = (TextView) reportPage2View
				.findViewById(R.id.blied_tv);
		careerTodoText = (TextView) reportPage2View
				.findViewById(R.id.suggest_tv);
		interpretButton2 = (TextView) reportPage2View
				.findViewById(R.id.jiema_btn);

		relationButton5 = (TextView) reportPage2View
				.findViewById(R.id.baogao_btn);

		addressBookButton3 = (TextView) reportPage2View
				.findViewById(R.id.save_btn);

		abilityChart = (RadarChart) reportPage2View
				.findViewById(R.id.spread_radar_chart2);
		pieChart = (PieChart) reportPage2View.findViewById(R.id.spread_pie_chart);
		lineChart = (LineChart) reportPage2View
				.findViewById(R.id.spread_line_chart);
		abilityLayout = (LinearLayout) reportPage2View
				.findViewById(R.id.linearLayout_ability);
		studyLayout = (LinearLayout) reportPage2View
				.findViewById(R.id.linearLayout_study);
		dakaLayout = (LinearLayout) reportPage2View
				.findViewById(R.id.linearLayout_pie);
		dakaChart = (PieChart) reportPage2View
				.findViewById(R.id.spread_pie_chart2);
		abilityText = (TextView) reportPage2View
				.findViewById(R.id.ability_tv);

		// Page 2 widgets: exchange and communication rows, mood bars and image, home and social
		// texts and columns.
		flyImage2 = (ImageView) contentView
				.findViewById(R.id.photo1);
		photoImage2 = (ImageView) contentView
				.findViewById(R.id.photo2);
		photoWhoImage = (ImageView) contentView
				.findViewById(R.id.photo_who);
		jiaoyouOnewordText = (TextView) contentView
				.findViewById(R.id.jiaoyou_tv);
		headerText = (TextView) contentView
				.findViewById(R.id.semblance_tv);
		relationshipIntroText = (TextView) contentView
				.findViewById(R.id.relationship_intro);
		hdLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_hd);
		fgLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_fg);
		zhaijiaLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_zhaijia);
		characterLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_chacter);
		characterLayout2 = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_chacter2);
		sjLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_sj);
		jyLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_jy);
		leftLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_left);
		rightLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_right);
		communicationTypeText = (TextView) contentView
				.findViewById(R.id.goutong_lx);
		homeDecorText = (TextView) contentView
				.findViewById(R.id.zhaijia_zs);
		takeText= (TextView) contentView
				.findViewById(R.id.take_tv);
		baijiaIntroText= (TextView) contentView
				.findViewById(R.id.baijia_tv);
		socialAbilityText= (TextView) contentView
				.findViewById(R.id.shejiao_nl);
		moodViolenceView= contentView
				.findViewById(R.id.baoli);
		antiAbuseView= contentView
				.findViewById(R.id.fanzao);
		antiAbuseImage= (ImageView) contentView
				.findViewById(R.id.baozao_img);
		interpretButton3= (TextView) contentView
				.findViewById(R.id.jiema_btn);
		relationButton3 = (TextView) contentView
				.findViewById(R.id.baogao_btn);
		addressBookButton2 = (TextView) contentView
				.findViewById(R.id.save_btn);

		// Page 3 widgets: yearly texts, intro containers, fly diagram labels, colour swatches, the
		// relation pie and the holographic keyword labels.
		lookAllLiunianText = (TextView) reportPage4View
				.findViewById(R.id.look_all_ln_tv);
		interpretButton4 = (TextView) reportPage4View
				.findViewById(R.id.jiema_btn);
		relationButton2 = (TextView) reportPage4View
				.findViewById(R.id.baogao_btn);
		addressBookButton1 = (TextView) reportPage4View
				.findViewById(R.id.save_btn);
		// The four save buttons always change together. They show only when mode is 1,
		// AppConfig.flagI is false and fromSource is not "AddressBook". Any other mode
		// hides them all.
		if (mode==1) {
			if (AppConfig.flagI || "AddressBook".equals(fromSource)) {
				addressBookButton4.setVisibility(View.GONE);
				addressBookButton3.setVisibility(View.GONE);
				addressBookButton2.setVisibility(View.GONE);
				addressBookButton1.setVisibility(View.GONE);
			} else {
				addressBookButton4.setVisibility(View.VISIBLE);
				addressBookButton3.setVisibility(View.VISIBLE);
				addressBookButton2.setVisibility(View.VISIBLE);
				addressBookButton1.setVisibility(View.VISIBLE);
			}
		}else{
			addressBookButton4.setVisibility(View.GONE);
			addressBookButton3.setVisibility(View.GONE);
			addressBookButton2.setVisibility(View.GONE);
			addressBookButton1.setVisibility(View.GONE);
		}

		liunianTitleText = (TextView) reportPage4View
				.findViewById(R.id.liunian_tv);
		liunianIntroText = (TextView) reportPage4View
				.findViewById(R.id.liunian_intro);
		changeText = (TextView) reportPage4View
				.findViewById(R.id.change_tv);
		healthText = (TextView) reportPage4View
				.findViewById(R.id.health_tv);
		caifuText = (TextView) reportPage4View
				.findViewById(R.id.caifu_tv);
		keywordText = (TextView) reportPage4View
				.findViewById(R.id.keyword_tv);
		restrictText = (TextView) reportPage4View
				.findViewById(R.id.restrict_tv);
		colorText = (TextView) reportPage4View
				.findViewById(R.id.color_tv);
		flyImage = (ImageView) reportPage4View
				.findViewById(R.id.fly_img);
		// flyImage shows flybg scaled to the screen width, which is the picture setDiagramView3
		// positions against.
		flyImage.setImageBitmap(loadScaledBitmap(R.drawable.flybg));

		northWestText2 = (TextView) reportPage4View
				.findViewById(R.id.nw2);
		northText = (TextView) reportPage4View
				.findViewById(R.id.n);
		northEastText1 = (TextView) reportPage4View
				.findViewById(R.id.ne1);
		northWestText1 = (TextView) reportPage4View
				.findViewById(R.id.nw1);
		northEastText2 = (TextView) reportPage4View
				.findViewById(R.id.ne2);
		westText = (TextView) reportPage4View
				.findViewById(R.id.w);
		eastText = (TextView) reportPage4View
				.findViewById(R.id.e);
		southWestText2 = (TextView) reportPage4View
				.findViewById(R.id.sw2);
		southEastText1 = (TextView) reportPage4View
				.findViewById(R.id.se1);
		southWestText1 = (TextView) reportPage4View
				.findViewById(R.id.sw1);
		southEastText2 = (TextView) reportPage4View
				.findViewById(R.id.se2);
		centerText = (TextView) reportPage4View
				.findViewById(R.id.x);
		southText = (TextView) reportPage4View
				.findViewById(R.id.s);
		// flyHeight must be set before the setDiagramView3 calls below, which divide by
		// flyDesignHeight and multiply by it.
		flyHeight = loadScaledBitmap(R.drawable.flybg)
				.getHeight();
		setDiagramView3(northWestText2, 105 ,75);
		// For example, northText sits at design x 185: with flyPicWidth 1080 its left margin is
		// 185 × 1080 / 430 = 464, and its top is 65 × flyHeight / 393.
		setDiagramView3(northText, 185 ,65);
		setDiagramView3(northEastText1, 265 ,75);
		setDiagramView3(northWestText1, 60 ,125);
		setDiagramView3(northEastText2, 305 ,125);
		setDiagramView3(westText, 48 ,185);
		setDiagramView3(eastText, 325 ,185);
		setDiagramView3(southWestText2, 60 ,240);
		setDiagramView3(southEastText1, 310 ,240);
		setDiagramView3(southWestText1, 105 ,290);
		setDiagramView3(southEastText2, 265 ,290);
		setDiagramView3(centerText, 185 ,180);
		setDiagramView3(southText, 185 ,295);
		diagramFrame = (FrameLayout) reportPage4View
				.findViewById(R.id.relativeLayout);
		liunianLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_ln);
		syLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_sy);
		gqLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_gq);
		// flyLayout is both the tap area for the fly screen and, in showLiunianReport, the
		// container for the direction intro rows.
		flyLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_fly);
		nlLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_nl);
		jcLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_jc);
		introLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_intro);
		redView = reportPage4View.findViewById(R.id.red_view);
		redView2 = reportPage4View.findViewById(R.id.red_view2);
		orangeView = reportPage4View
				.findViewById(R.id.cheng_view);
		orangeView2 = reportPage4View
				.findViewById(R.id.cheng_view2);
		yellowView = reportPage4View
				.findViewById(R.id.yellow_view);
		yellowView2 = reportPage4View
				.findViewById(R.id.yellow_view2);
		greenView = reportPage4View
				.findViewById(R.id.green_view);
		greenView2 = reportPage4View
				.findViewById(R.id.green_view2);
		cyanView = reportPage4View
				.findViewById(R.id.qing_view);
		cyanView2 = reportPage4View
				.findViewById(R.id.qing_view2);
		blueView = reportPage4View
				.findViewById(R.id.blue_view);
		blueView2 = reportPage4View
				.findViewById(R.id.blue_view2);
		purpleView = reportPage4View
				.findViewById(R.id.zi_view);
		purpleView2 = reportPage4View
				.findViewById(R.id.zi_view2);
		goldView = reportPage4View
				.findViewById(R.id.jin_view);
		goldView2 = reportPage4View
				.findViewById(R.id.jin_view2);
		whiteView = reportPage4View
				.findViewById(R.id.white_view);
		whiteView2 = reportPage4View
				.findViewById(R.id.white_view2);
		// This is page 3's spread_pie_chart. Page 1 has a view with the same id, which is held in
		// pieChart.
		liunianPieChart = (PieChart) reportPage4View
				.findViewById(R.id.spread_pie_chart);
		relationText = (TextView) reportPage4View
				.findViewById(R.id.relation_tv);
		codeText = (TextView) reportPage4View
				.findViewById(R.id.code_tv);
		liunianCodeText = (TextView) reportPage4View
				.findViewById(R.id.liunian_code_tv);
		holoImage = (ImageView) reportPage4View
				.findViewById(R.id.countreport_photo_img);
		holoImage.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));

		keywordAText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_a_tv);
		keywordBText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_b_tv);
		keywordCText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_c_tv);
		keywordDText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_d_tv);
		keywordEText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_e_tv);
		keywordFText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_f_tv);
		keywordGText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_g_tv);
		keywordHText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_h_tv);
		keywordIText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_i_tv);
		keywordJText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_j_tv);
		infoView = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_k_tv);
		keywordLText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_l_tv);
		keywordMText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_m_tv);
		keywordNText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_n_tv);
		detailText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_o_tv);
		keywordPText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_p_tv);
		keywordQText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_q_tv);
		keywordRText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_r_tv);
		keywordSText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_s_tv);
		keywordTText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_t_tv);
		keywordUText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_u_tv);
		keywordVText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_v_tv);
		keywordWText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_w_tv);
		keywordXText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_x_tv);
		// Must be set before setDiagramView2 places the keyword labels below; holoPicWidth was
		// already set in onCreate.
		holoPicHeight = loadScaledBitmap(R.drawable.holographic_energy_pic).getHeight();

		setDiagramView2(keywordAText, 100, 580);
		setDiagramView2(keywordBText, 140, 580);
		setDiagramView2(keywordCText, 190, 580);
		setDiagramView2(keywordDText, 230, 580);
		setDiagramView2(keywordEText, 315, 580);
		setDiagramView2(keywordFText, 355, 580);
		setDiagramView2(keywordGText, 410, 580);
		setDiagramView2(keywordHText, 440, 580);
		setDiagramView2(keywordIText, 129, 490);
		setDiagramView2(keywordJText, 200, 490);
		setDiagramView2(infoView, 328, 490);
		setDiagramView2(keywordLText, 428, 490);
		setDiagramView2(keywordMText, 168, 380);
		setDiagramView2(keywordNText, 368, 380);
		setDiagramView2(detailText, 248, 260);
		setDiagramView2(keywordPText, 295, 100);
		setDiagramView2(keywordQText, 208, 100);
		setDiagramView2(keywordRText, 250, 35);
		setDiagramView2(keywordSText, 0, 200);
		// For example, keywordTText sits at design x 500: with holoPicWidth 1080 its left margin
		// is 500 × 1080 / 608 = 888. keywordSText at x 0 always gets a zero left margin.
		setDiagramView2(keywordTText, 500, 200);
		setDiagramView2(keywordUText, 350, 200);
		setDiagramView2(keywordVText, 408, 200);
		setDiagramView2(keywordWText, 148, 200);
		setDiagramView2(keywordXText, 98, 200);

		// Switching pages loads the page's report if it is missing and highlights its tab
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int value) {
			}

			// Each branch repeats its tab's click handler. It also hides titleLayout while a fetch
			// is pending, or shows it when the report is already there; the fetch callbacks show
			// or hide it again when the response arrives.
			@Override
			public void onPageSelected(int page) {

				if (page == 0) {
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).setCurrentItem(0);
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).resetHeight(0);
					if (V9CountReportVipActivity.getReportNew(V9CountReportVipActivity.this) == null) {
						V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
						V9CountReportVipActivity.this.fetchJson();
					}else{
						V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
					}
					V9CountReportVipActivity.getScrollView(V9CountReportVipActivity.this).scrollTo(
							0,
							V9CountReportVipActivity.getHeaderHeight(V9CountReportVipActivity.this)
									+ V9CountReportVipActivity.getTopHeight(V9CountReportVipActivity.this) + 201);
					V9CountReportVipActivity.getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#6888F7"));
					V9CountReportVipActivity.getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					// Returning keeps the later page checks from running; page 3 is the last check
					// and so needs no return.
					return;
				}
				if (page == 1) {
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).setCurrentItem(1);
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).resetHeight(1);
					if (V9CountReportVipActivity.getReportVip2(V9CountReportVipActivity.this) == null) {
						V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
						V9CountReportVipActivity.this.fetchJson2();
					}else{
						V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
					}
					V9CountReportVipActivity.getScrollView(V9CountReportVipActivity.this).scrollTo(
							0,
							V9CountReportVipActivity.getHeaderHeight(V9CountReportVipActivity.this)
									+ V9CountReportVipActivity.getTopHeight(V9CountReportVipActivity.this) + 201);
					V9CountReportVipActivity.getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#FB762B"));
					V9CountReportVipActivity.getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					return;
				}
				if (page == 2) {
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).setCurrentItem(2);
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).resetHeight(2);
					if (V9CountReportVipActivity.getReportVip3(V9CountReportVipActivity.this) == null) {
						V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
						V9CountReportVipActivity.this.fetchJson3();
					}else{
						V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
					}
					V9CountReportVipActivity.getScrollView(V9CountReportVipActivity.this).scrollTo(
							0,
							V9CountReportVipActivity.getHeaderHeight(V9CountReportVipActivity.this)
									+ V9CountReportVipActivity.getTopHeight(V9CountReportVipActivity.this) + 201);
					V9CountReportVipActivity.getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#B979D8"));
					V9CountReportVipActivity.getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					return;
				}
				if (page == 3) {
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).setCurrentItem(3);
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).resetHeight(3);
					if (V9CountReportVipActivity.getReportVip4(V9CountReportVipActivity.this) == null) {
						V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
						V9CountReportVipActivity.this.fetchJson4();
					}else{
						V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
					}
					V9CountReportVipActivity.getScrollView(V9CountReportVipActivity.this).scrollTo(
							0,
							V9CountReportVipActivity.getHeaderHeight(V9CountReportVipActivity.this)
									+ V9CountReportVipActivity.getTopHeight(V9CountReportVipActivity.this) + 201);
					V9CountReportVipActivity.getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#249566"));
				}
			}
		});
	}
    /**
     * Screen width in pixels from onCreate's display metrics; bindNewReport scales the QR code
     * size from it.
     */
    public int intS;
    public int intT;
    /**
     * Image base from HologramUrls, set in onCreate. Every network image path in the bind methods
     * is appended to it.
     */
    public String baseUrl;
    public TextView responsibilityText;
    public TextView textC2;
    public LinearLayout layoutP0;
    public LinearLayout layoutW0;
    public LinearLayout heartLayout;
    public LinearLayout layoutH2;
    public LinearLayout containerLayout;
    public ImageView qrImage;
    public View divider;

    /**
     * Binds reportNew to page 0 and to the shared header: images chosen by report code, the
     * superpower radar, personality bars, four intro lists, the 24 header labels, a QR code and
     * the animal bars. It runs through showPersonalityReport only after fetchJson has stored
     * reportNew. Unlike the other bind methods, it always overwrites the header.
     */
    public final void bindNewReport() {
        // Codes 1 to 9 each pick the matching numbered oneword, iceberg and banner images. Any
        // other code loads none, and the views keep what they already show.
        switch (reportNew.getCode()) {
            case 1:
                loadImageFromNetwork(baseUrl + "/oneword/1.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/1.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/1.png",bannerImage);
                break;
            case 2:
                loadImageFromNetwork(baseUrl + "/oneword/2.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/2.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/2.png",bannerImage);
                break;
            case 3:
                loadImageFromNetwork(baseUrl + "/oneword/3.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/3.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/3.png",bannerImage);
                break;
            case 4:
                loadImageFromNetwork(baseUrl + "/oneword/4.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/4.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/4.png",bannerImage);
                break;
            case 5:
                loadImageFromNetwork(baseUrl + "/oneword/5.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/5.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/5.png",bannerImage);
                break;
            case 6:
                loadImageFromNetwork(baseUrl + "/oneword/6.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/6.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/6.png",bannerImage);
                break;
            case 7:
                loadImageFromNetwork(baseUrl + "/oneword/7.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/7.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/7.png",bannerImage);
                break;
            case 8:
                loadImageFromNetwork(baseUrl + "/oneword/8.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/8.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/8.png",bannerImage);
                break;
            case 9:
                loadImageFromNetwork(baseUrl + "/oneword/9.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/9.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/9.png",bannerImage);
                break;
        }
        // setupSuperpowerRadar reads the reportNew field directly rather than taking a parameter,
        // so the field must be set before this method runs.
        setupSuperpowerRadar();
        addPersonalityViews();
        addIntroViews(reportNew.getHf().getSurface(),outsideLayout);
        addIntroViews(reportNew.getHf().getOtherside(),insideLayout);
        addIntroViews(reportNew.getHf().getReason(),heartLayout_before);
        addIntroViews(reportNew.getHf().getTodo(),needLayout);
        // The 24 header labels take the hf getters A to X in letter order. headerTitle is C,
        // errorText D, dateText E, birthdayLabel I, countLabel J, descriptionLabel K and
        // directionView T.
        hfTextA.setText(reportNew.getHf().getA());
        hfTextB.setText(reportNew.getHf().getB());
        headerTitle.setText(reportNew.getHf().getC());
        errorText.setText(reportNew.getHf().getD());
        dateText.setText(reportNew.getHf().getE());
        hfTextF.setText(reportNew.getHf().getF());
        hfTextG.setText(reportNew.getHf().getG());
        hfTextH.setText(reportNew.getHf().getH());
        birthdayLabel.setText(reportNew.getHf().getI());
        countLabel.setText(reportNew.getHf().getJ());
        descriptionLabel.setText(reportNew.getHf().getK());
        hfTextL.setText(reportNew.getHf().getL());
        hfTextM.setText(reportNew.getHf().getM());
        hfTextN.setText(reportNew.getHf().getN());
        hfTextO.setText(reportNew.getHf().getO());
        hfTextP.setText(reportNew.getHf().getP());
        hfTextQ.setText(reportNew.getHf().getQ());
        hfTextR.setText(reportNew.getHf().getR());
        hfTextS.setText(reportNew.getHf().getS());
        directionView.setText(reportNew.getHf().getT());
        hfTextV.setText(reportNew.getHf().getV());
        hfTextU.setText(reportNew.getHf().getU());
        hfTextW.setText(reportNew.getHf().getW());
        hfTextX.setText(reportNew.getHf().getX());
        //二维码图片
        int size = (int) ((intS * 1.0f / designWidth) * 180);
        // The size above is 180 design pixels scaled by screen width over designWidth 637: on a
        // 1080-pixel screen, 1080 / 637 × 180 = 305.2, cast to 305. The encoded text is a link
        // that carries the user's uid as refid.
        String content = "https://wx.reportapp.example/vip/?refid="+CrashApplication.getInstance().getUid();
        try {
            // If decoding the logo or drawing the code throws, the catch builds the code again
            // without a logo.
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher, null);
            Bitmap qrBitmap = QrCodeUtil.createQrCode(context, content, size, size, logoBitmap);
            qrCodeImage.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            Bitmap qrBitmap = QrCodeUtil.createQrCode(context, content, size, size, null);
            qrCodeImage.setImageBitmap(qrBitmap);
        }
        powerIntroText.setText(reportNew.getHf().getSuperpowerIntro());
        blindText.setText(getResources().getString(R.string.vip_report_title5) + reportNew.getHf().getBlind());
        unlikeText.setText(getResources().getString(R.string.vip_report_title6) + reportNew.getHf().getUnlike());
        lifeClassText.setText(getResources().getString(R.string.vip_report_title7) + reportNew.getHf().getLifetopic());
        // The beself image name comes from the report value itself rather than from the report
        // code.
        loadImageFromNetwork(baseUrl + "/beself/" + reportNew.getHf().getBeself() + ".png",beselfImage);
        animalIntroText.setText(reportNew.getHf().getAnimalIntro());
        // Animal rows are rebuilt only when the name list is non-null, and the score list must
        // cover the same indices.
        if (reportNew.getHf().getAnimalNameList() != null) {
            animalLayout.removeAllViews(); // 移除之前的数据
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            for (int i = 0; i < reportNew.getHf().getAnimalNameList().size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.count_vt1_chart, animalLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.directionView = (TextView) itemView.findViewById(R.id.title);
                holder.barView1 = itemView.findViewById(R.id.score);
                itemView.setTag(holder);
                holder.directionView.setText(reportNew.getHf().getAnimalNameList().get(i));
                // setDiagramView11 makes a vertical bar 20 dp wide and score × 10 dp tall, so a
                // score of 3.5 gives 35 dp.
                setDiagramView11(holder.barView1, Float.valueOf(reportNew.getHf().getAnimalScoreList().get(i)));
                animalLayout.addView(itemView, layoutParams);
            }
        }
    }
    /**
     * Binds reportVip2 to page 1: the daka pie and rows, clickable talent names, ability radar,
     * talent pie, ability rows and summary, study bars, the thinking line chart with clickable
     * thinking names, and the career texts. The header and images come from reportVip2 only while
     * the other three reports are null, for example when the personality request failed or has not
     * returned.
     */
    public final void bindVipReport() {
        if(reportNew==null&&reportVip3==null&&reportVip4==null) {
            switch (reportVip2.getCode()) {
                case 1:
                    loadImageFromNetwork(baseUrl + "/oneword/1.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/1.png",bannerImage);
                    break;
                case 2:
                    loadImageFromNetwork(baseUrl + "/oneword/2.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/2.png",bannerImage);
                    break;
                case 3:
                    loadImageFromNetwork(baseUrl + "/oneword/3.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/3.png",bannerImage);
                    break;
                case 4:
                    loadImageFromNetwork(baseUrl + "/oneword/4.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/4.png",bannerImage);
                    break;
                case 5:
                    loadImageFromNetwork(baseUrl + "/oneword/5.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/5.png",bannerImage);
                    break;
                case 6:
                    loadImageFromNetwork(baseUrl + "/oneword/6.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/6.png",bannerImage);
                    break;
                case 7:
                    loadImageFromNetwork(baseUrl + "/oneword/7.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/7.png",bannerImage);
                    break;
                case 8:
                    loadImageFromNetwork(baseUrl + "/oneword/8.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/8.png",bannerImage);
                    break;
                case 9:
                    loadImageFromNetwork(baseUrl + "/oneword/9.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/9.png",bannerImage);
                    break;
            }
            hfTextA.setText(reportVip2.getHf().getA());
            hfTextB.setText(reportVip2.getHf().getB());
            headerTitle.setText(reportVip2.getHf().getC());
            errorText.setText(reportVip2.getHf().getD());
            dateText.setText(reportVip2.getHf().getE());
            hfTextF.setText(reportVip2.getHf().getF());
            hfTextG.setText(reportVip2.getHf().getG());
            hfTextH.setText(reportVip2.getHf().getH());
            birthdayLabel.setText(reportVip2.getHf().getI());
            countLabel.setText(reportVip2.getHf().getJ());
            descriptionLabel.setText(reportVip2.getHf().getK());
            hfTextL.setText(reportVip2.getHf().getL());
            hfTextM.setText(reportVip2.getHf().getM());
            hfTextN.setText(reportVip2.getHf().getN());
            hfTextO.setText(reportVip2.getHf().getO());
            hfTextP.setText(reportVip2.getHf().getP());
            hfTextQ.setText(reportVip2.getHf().getQ());
            hfTextR.setText(reportVip2.getHf().getR());
            hfTextS.setText(reportVip2.getHf().getS());
            directionView.setText(reportVip2.getHf().getT());
            hfTextV.setText(reportVip2.getHf().getV());
            hfTextU.setText(reportVip2.getHf().getU());
            hfTextW.setText(reportVip2.getHf().getW());
            hfTextX.setText(reportVip2.getHf().getX());
        }
        // The daka intro text is set before the pie and rows that illustrate it are built.
        checkInInfoText.setText(reportVip2.getHf().getDakaIntro());
        setupDakaPieChart();
        if (reportVip2.getHf().getDakaList() != null) {
            dakaLayout.removeAllViews(); // 移除之前的数据
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // The row margin is 20 dp through dip2px, unlike the ability rows below, which use a
            // raw 20 pixels.
            layoutParams.setMargins(0, dip2px(this.context,20),0,0);
            for (int i = 0; i < reportVip2.getHf().getDakaList().size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.count_vip_intro, dakaLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.title1 = (TextView) itemView.findViewById(R.id.title1);
                itemView.setTag(holder);
                // Each row reads the name, a full-width colon, then the ability text.
                holder.title1.setText(reportVip2.getHf().getDakaList().get(i).getName()+"："+reportVip2.getHf().getDakaList().get(i).getAbility());
                dakaLayout.addView(itemView, layoutParams);
            }
        }
        // setText resets the paragraph to its lead-in before the loop appends the spans, so
        // binding again does not repeat the names.
        dakaInfoText.setText(getString(R.string.vip_report_title31));
        for (int i = 0; i < reportVip2.getHf().getTalentList().size(); i++) {
            String content;
            // The last name ends with a question mark only; the earlier ones add a full-width
            // comma as separator.
            if(i== reportVip2.getHf().getTalentList().size()-1){
                content = reportVip2.getHf().getTalentList().get(i).getName() + "?";
            }else{
                content = reportVip2.getHf().getTalentList().get(i).getName() + "?，";
            }

            SpannableString spannableString = new SpannableString(content);
            final String name =  reportVip2.getHf().getTalentList().get(i).getName();
            final String intro =  reportVip2.getHf().getTalentList().get(i).getIntro();
            final String direction =  reportVip2.getHf().getTalentList().get(i).getDirection();
            // Each span captures its own final copies of name, intro and direction, so tapping a
            // name opens the dialog for that talent.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // 显示Dialog
                    dialog(name, intro, direction);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#FC7929")); // 设置文字颜色
                }
            };
            // The span covers the whole piece, separator included, so the comma is also coloured
            // and clickable.
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dakaInfoText.append(spannableString);
        }
        dakaInfoText.append(getResources().getString(R.string.vip_report_title8));
        // LinkMovementMethod is what lets the ClickableSpans in this text receive taps.
        dakaInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        // The ability radar and the talent pie both read the reportVip2 field directly.
        setupAbilityRadar();
        setupTalentPieChart();
        if (reportVip2.getHf().getAbilityList() != null) {
            abilityLayout.removeAllViews(); // 移除之前的数据
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // This top margin is a raw 20 pixels, not converted from dp.
            layoutParams.setMargins(0, 20,0,0);
            for (int i = 0; i < reportVip2.getHf().getAbilityList().size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.count_vip_intro, abilityLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.title1 = (TextView) itemView.findViewById(R.id.title1);
                itemView.setTag(holder);
                holder.title1.setText(reportVip2.getHf().getAbilityList().get(i).getName()+"："+reportVip2.getHf().getAbilityList().get(i).getIntro());
                abilityLayout.addView(itemView, layoutParams);
            }
        }
        // One to three abilities each get a lead-in string suited to the count, joined with 和 and
        // 、. Any other count leaves abilityText as it was.
        if (reportVip2.getHf().getAbilityList().size() == 1) {
            abilityText.setText(getResources().getString(R.string.vip_report_title9) +
                    reportVip2.getHf().getAbilityList().get(0).getName() + "");
        } else if (reportVip2.getHf().getAbilityList().size() == 2) {
            abilityText.setText(getResources().getString(R.string.vip_report_title10) +
                    reportVip2.getHf().getAbilityList().get(0).getName() + "和" +
                    reportVip2.getHf().getAbilityList().get(1).getName() + "");
        } else if (reportVip2.getHf().getAbilityList().size() == 3) {
            abilityText.setText(getResources().getString(R.string.vip_report_title11) +
                    reportVip2.getHf().getAbilityList().get(0).getName() + "、" +
                    reportVip2.getHf().getAbilityList().get(1).getName() + "和" +
                    reportVip2.getHf().getAbilityList().get(2).getName() + "");
        }
        //学习能力
        if(reportVip2.getHf().getStudyScore()!=null){
            studyLayout.removeAllViews(); // 移除之前的数据
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            for (int i = 0; i < reportVip2.getHf().getStudyScore().size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.count_hz_chart, studyLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.title1 = (TextView) itemView.findViewById(R.id.title1);
                holder.title2 = (TextView) itemView.findViewById(R.id.title2);
                holder.contentView = itemView.findViewById(R.id.score);
                holder.hzView = itemView.findViewById(R.id.view_hz);
                itemView.setTag(holder);
                holder.title1.setText(reportVip2.getHf().getStudyName().get(i));
                // Study rows reuse the personality row layout, but with orange bars, a white hz
                // view and the second title hidden.
                holder.contentView.setBackgroundColor(Color.parseColor("#FC7929"));
                holder.title2.setVisibility(View.GONE);
                holder.hzView.setBackgroundColor(Color.parseColor("#ffffff"));
                Log.i("title=",holder.title1.getText().toString());
                // Bar width is score × 20 dp, and the study name list must cover every score
                // index.
                setDiagramView2(holder.contentView,reportVip2.getHf().getStudyScore().get(i));
                studyLayout.addView(itemView, layoutParams);
            }
        }
        studyIntroText.setText(reportVip2.getHf().getStudyIntro());
        //思维模型
        styleThinkingLineChart(lineChart);
        // The thinking scores become points at x 0, 1, 2 in list order; the empty label and the
        // orange colour go to the data set.
        showLineChart(reportVip2.getHf().getThinkingScore(), "", Color.parseColor("#FE9955"));
        thinkText.setText(getResources().getString(R.string.vip_report_title12));
        for (int i = 0; i < reportVip2.getHf().getThinkingList().size(); i++) {
            String content;
            if(i== reportVip2.getHf().getThinkingList().size()-1){
                // Unlike talents, thinking names get no question mark, and their dialog opens with
                // an empty direction, which hides that line.
                content = reportVip2.getHf().getThinkingList().get(i).getName();
            }else{
                content = reportVip2.getHf().getThinkingList().get(i).getName() + "，";
            }

            final String name =  reportVip2.getHf().getThinkingList().get(i).getName();
            final String intro =  reportVip2.getHf().getThinkingList().get(i).getIntro();
            SpannableString spannableString = new SpannableString(content);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // 显示Dialog
                    dialog(name, intro, "");
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#FC7929")); // 设置文字颜色
                }
            };
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            thinkText.append(spannableString);
        }
        thinkText.append(getResources().getString(R.string.vip_report_title13));
        thinkText.setMovementMethod(LinkMovementMethod.getInstance());
        //职业发展
        careerDirectionText.setText(reportVip2.getHf().getCareerDirection());
        bliedText.setText(getResources().getString(R.string.vip_report_title14) + reportVip2.getHf().getCareerBlind());
        careerTodoText.setText(getResources().getString(R.string.vip_report_title15) + reportVip2.getHf().getCareerTodo());
    }


    /**
     * 保存图片并查看大图
     * @param bitmap
     */
    public final void saveAndShowBigImage(Bitmap bitmap) {
        // Writes the bitmap to a new file in the external pictures directory and opens it in the
        // image pager at position 0. The file name is bigreport plus an id from
        // DateUtils.generateUniqueId(4), so each view creates its own file. On any failure the
        // file is deleted and a toast is shown; the pager starts only after the stream has been
        // flushed and closed.
        File mPictureFile;
        String uId = DateUtils.generateUniqueId(4);
        mPictureFile = new File(ImageUtil.getExternalPicturesDir(context) + "bigreport"+uId+".jpg");
        try {
            outputStream = new FileOutputStream(mPictureFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            ImagePickerParams params = new ImagePickerParams();
            params.setPosition(0);
            params.setFlag(Boolean.TRUE);
            Log.i("path=",mPictureFile.getPath());
            List<String> paths = new ArrayList<>();
            paths.add("file://"+mPictureFile.getPath());
            params.setPaths(paths);
            ImageUtil.startImagePager(context, params);
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file is removed before the toast, so a failed attempt leaves nothing
            // behind.
            mPictureFile.delete();
            Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
        }finally {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
	public LinearLayout layoutH1;
	public LinearLayout actionLayout;
	public LinearLayout layoutp1;
	public LinearLayout layoutq1;

	/**
	 * Per-row holder stored as the row's tag. Each builder fills only the fields its layout has:
	 * title1 and title2 with the score bar for count_hz_chart, title1 for count_vip_intro, and
	 * directionView with bar views for the vt layouts.
	 */
	public static class ItemHolder {
		public TextView title1;
		public TextView title2;
		public TextView directionView;
		public View contentView;
		public View barView1;
		public View barView2;
		public View badgeView;
		public View zhaijiaView;
		public View hzView;
	}



/**
 * Binds reportVip3 to page 2: exchange bars, intro lists, communication bars and texts, home and
 * mood indicators, baijia bars, and social scores split over two columns. Like bindVipReport, it
 * fills the header only while the other three reports are null.
 */
public final void bindReport() {
	
	if(reportNew==null&&reportVip2==null&&reportVip4==null){
		
		// Codes 1 to 9 pick the numbered oneword and banner images; the default branch loads
		// nothing.
		switch (reportVip3.getCode()) {
		case 1:
			loadImageFromNetwork(baseUrl+"/oneword/1.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/1.png",bannerImage);
			break;
		case 2:
			loadImageFromNetwork(baseUrl+"/oneword/2.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/2.png",bannerImage);
			break;
		case 3:
			loadImageFromNetwork(baseUrl+"/oneword/3.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/3.png",bannerImage);
			break;
		case 4:
			loadImageFromNetwork(baseUrl+"/oneword/4.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/4.png",bannerImage);
			break;
		case 5:
			loadImageFromNetwork(baseUrl+"/oneword/5.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/5.png",bannerImage);
			break;
		case 6:
			loadImageFromNetwork(baseUrl+"/oneword/6.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/6.png",bannerImage);
			break;
		case 7:
			loadImageFromNetwork(baseUrl+"/oneword/7.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/7.png",bannerImage);
			break;
		case 8:
			loadImageFromNetwork(baseUrl+"/oneword/8.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/8.png",bannerImage);
			break;
		case 9:
			loadImageFromNetwork(baseUrl+"/oneword/9.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/9.png",bannerImage);
			break;
			default:
				break;
		}

	hfTextA.setText(reportVip3.getHf().getA());
	hfTextB.setText(reportVip3.getHf().getB());
	headerTitle.setText(reportVip3.getHf().getC());
	errorText.setText(reportVip3.getHf().getD());
	dateText.setText(reportVip3.getHf().getE());
	hfTextF.setText(reportVip3.getHf().getF());
	hfTextG.setText(reportVip3.getHf().getG());
	hfTextH.setText(reportVip3.getHf().getH());
	birthdayLabel.setText(reportVip3.getHf().getI());
	countLabel.setText(reportVip3.getHf().getJ());
	descriptionLabel.setText(reportVip3.getHf().getK());
	hfTextL.setText(reportVip3.getHf().getL());
	hfTextM.setText(reportVip3.getHf().getM());
	hfTextN.setText(reportVip3.getHf().getN());
	hfTextO.setText(reportVip3.getHf().getO());
	hfTextP.setText(reportVip3.getHf().getP());
	hfTextQ.setText(reportVip3.getHf().getQ());
	hfTextR.setText(reportVip3.getHf().getR());
	hfTextS.setText(reportVip3.getHf().getS());
	directionView.setText(reportVip3.getHf().getT());
	hfTextV.setText(reportVip3.getHf().getV());
	hfTextU.setText(reportVip3.getHf().getU());
	hfTextW.setText(reportVip3.getHf().getW());
	hfTextX.setText(reportVip3.getHf().getX());
	}
	
	// The one-line exchange summary is a fixed lead-in string followed by the report text.
	jiaoyouOnewordText.setText(getResources().getString(
			R.string.vip_report_title16)
			+ reportVip3.getHf().getJiaoyouOneword());
	
	if (reportVip3.getHf().getJiaoyouList() != null) {
		hdLayout.removeAllViews();

		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		// Each exchange row has four vertical bars at 5 dp per unit, for score, star, left and
		// right, so a score of 6 gives a 30 dp bar.
		for (int i = 0; i < reportVip3.getHf().getJiaoyouList().size(); i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vt_chart,
					hdLayout, false);
			ItemHolder holder = new ItemHolder();

			holder.directionView = (TextView) view
					.findViewById(R.id.title);
			holder.zhaijiaView = view.findViewById(R.id.view_zhaijia);
			holder.barView1 = view.findViewById(R.id.score1);
			holder.barView2=view.findViewById(R.id.score2);
			holder.badgeView=view.findViewById(R.id.score3);

			view.setTag(holder);

			holder.directionView.setText(reportVip3.getHf().getJiaoyouList()
					.get(i).getName());
			setDiagramView32(holder.zhaijiaView, reportVip3.getHf().getJiaoyouList()
					.get(i).getScore());
			 setDiagramView32(holder.barView1, reportVip3.getHf().getJiaoyouList()
						.get(i).getStarScore());
			 setDiagramView32(holder.barView2, reportVip3.getHf().getJiaoyouList()
						.get(i).getLeftScore());
			 setDiagramView32(holder.badgeView, reportVip3.getHf().getJiaoyouList()
						.get(i).getRightScore());

			hdLayout.addView(view, rowParams);
		}

	}
	
	// A null exchange intro list keeps fgLayout's old rows, per addIntroViews.
	addIntroViews(reportVip3.getHf().getJiaoyouIntroList(), fgLayout);

	if (reportVip3.getHf().getCommunicationScore() != null) {
		characterLayout.removeAllViews();

		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		for (int i = 0; i < reportVip3.getHf().getCommunicationScore().size(); i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_hz_chart,
					characterLayout, false);
			ItemHolder holder = new ItemHolder();

			holder.title1 = (TextView) view.findViewById(R.id.title1);
			holder.title2 = (TextView) view.findViewById(R.id.title2);
			holder.contentView = view.findViewById(R.id.score);
			holder.hzView = view.findViewById(R.id.view_hz);
			view.setTag(holder);
			holder.title1.setText(reportVip3.getHf().getCommunicationName()
					.get(i));
			// Communication bars are purple, on a white hz view, with the second title hidden.
			holder.contentView.setBackgroundColor(Color.parseColor("#AB58CE"));
			holder.title2.setVisibility(View.GONE);
			
			holder.hzView.setBackgroundColor(Color.parseColor("#ffffff"));
			Log.i("title=", holder.title1.getText().toString());
			setDiagramView2(holder.contentView, reportVip3.getHf().getCommunicationScore()
					.get(i));
			characterLayout.addView(view, rowParams);
		}

	}	if (reportVip3.getHf().getCommunicationIntroList() != null) {
		characterLayout2.removeAllViews();

		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		// Intro rows here get a 20 dp top margin through dip2px, the same as addIntroViews.
		rowParams.setMargins(0, dip2px(context, 20), 0, 0);
		for (int i = 0; i < reportVip3.getHf().getCommunicationIntroList().size(); i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vip_intro,
					characterLayout2, false);
			ItemHolder holder = new ItemHolder();

			holder.title1 = (TextView) view.findViewById(R.id.title1);
			
			view.setTag(holder);
			// indented with two ideographic spaces
			holder.title1.setText("　　"+reportVip3.getHf().getCommunicationIntroList()
					.get(i));
			
			characterLayout2.addView(view, rowParams);
		}

	}     
    communicationTypeText.setText(reportVip3.getHf().getCommunicationType());
	
	// The home rate is shown as the number followed by a percent sign, so 72 becomes 72%.
	homeDecorText
			.setText(reportVip3.getHf().getZhaiRate() + "%");
	
	takeText.setText(reportVip3.getHf().getZhaiIntro());
	
	baijiaIntroText.setText(reportVip3.getHf().getBaijiaIntro());
	

	// Mood bars are horizontal, 3 dp per unit and 20 dp tall: a violence value of 40 gives a 120
	// dp bar. getMoodStyleIndex must not be null.
	setDiagramView1(moodViolenceView,reportVip3.getHf().getMoodStyleIndex()
			.getMoodViolence());
	setDiagramView1(antiAbuseView,reportVip3.getHf().getMoodStyleIndex()
			.getMoodIneffable());
   
	// Degrees 1 to 8 pick a mooddegree image; any other degree leaves antiAbuseImage as it was.
	switch (reportVip3.getHf().getMoodStyleIndex().getMoodDegree()) {
	case 1:loadImageFromNetwork(baseUrl+"/mooddegree/1.png",antiAbuseImage); break;
	case 2:loadImageFromNetwork(baseUrl+"/mooddegree/2.png",antiAbuseImage); break;
	case 3:loadImageFromNetwork(baseUrl+"/mooddegree/3.png",antiAbuseImage); break;
	case 4:loadImageFromNetwork(baseUrl+"/mooddegree/4.png",antiAbuseImage); break;
	case 5:loadImageFromNetwork(baseUrl+"/mooddegree/5.png",antiAbuseImage); break;
	case 6:loadImageFromNetwork(baseUrl+"/mooddegree/6.png",antiAbuseImage); break;
	case 7:loadImageFromNetwork(baseUrl+"/mooddegree/7.png",antiAbuseImage); break;
	case 8:loadImageFromNetwork(baseUrl+"/mooddegree/8.png",antiAbuseImage); break;
	default:break;
		
	}

	if (reportVip3.getHf().getBaijiaList() != null) {
		zhaijiaLayout.removeAllViews();

		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		// Baijia rows use the one-int setDiagramView3 at 10 dp per unit, twice the per-unit height
		// of the exchange rows.
		for (int i = 0; i < reportVip3.getHf().getBaijiaList().size(); i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vt_chart,
					zhaijiaLayout, false);
			ItemHolder holder = new ItemHolder();

			holder.directionView = (TextView) view
					.findViewById(R.id.title);
			holder.zhaijiaView = view.findViewById(R.id.view_zhaijia);
			holder.barView1 = view.findViewById(R.id.score1);
			holder.barView2=view.findViewById(R.id.score2);
			holder.badgeView=view.findViewById(R.id.score3);

			view.setTag(holder);

			holder.directionView.setText(reportVip3.getHf().getBaijiaList()
					.get(i).getName());
			setDiagramView3(holder.zhaijiaView, reportVip3.getHf().getBaijiaList()
					.get(i).getScore());
			 setDiagramView3(holder.barView1, reportVip3.getHf().getBaijiaList()
						.get(i).getStarScore());
			 setDiagramView3(holder.barView2, reportVip3.getHf().getBaijiaList()
						.get(i).getLeftScore());
			 setDiagramView3(holder.badgeView, reportVip3.getHf().getBaijiaList()
					   .get(i).getRightScore());
			zhaijiaLayout.addView(view, rowParams);
		}

	}
	
	
	/**
	 * 人际交往
	 */
	socialAbilityText.setText(reportVip3.getHf().getSocialRate()
			+ "%");
	
	// sjLayout takes the social intro list and jyLayout the social suggestion list.
	addIntroViews(reportVip3.getHf().getSocialIntroList(), sjLayout);
	addIntroViews(reportVip3.getHf().getSocialSuggestList(), jyLayout);
	// These two calls fill leftLayout and rightLayout with the suggestions. When getSocialScore() is
	// non-null, both layouts are cleared again below and hold only score rows, so the suggestions
	// stay there only when the score list is null.
	addIntroViews(reportVip3.getHf().getSocialSuggestList(), leftLayout);
	addIntroViews(reportVip3.getHf().getSocialSuggestList(), rightLayout);

	// the first five social scores go to leftLayout, the rest to rightLayout
	if (reportVip3.getHf().getSocialScore() != null) {
		leftLayout.removeAllViews();


		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		// Exactly five rows are built, so a non-null score list and the name list must each hold
		// at least five entries.
		for (int i = 0; i < 5; i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vt2_chart,
					leftLayout, false);
			ItemHolder holder = new ItemHolder();

			holder.directionView = (TextView) view
					.findViewById(R.id.title);
			holder.zhaijiaView = view.findViewById(R.id.view_zhaijia);
			holder.contentView = view.findViewById(R.id.score);
			view.setTag(holder);

			holder.directionView.setText(reportVip3.getHf().getSocialName()
					.get(i));

			// Math.abs turns negative social scores into positive heights, so -4 and 4 both draw a
			// 20 dp bar.
			setDiagramView32(holder.contentView, Math.abs(reportVip3.getHf().getSocialScore()
					.get(i)));

			leftLayout.addView(view, rowParams);
		}

	}
	
	
	if (reportVip3.getHf().getSocialScore() != null) {
		rightLayout.removeAllViews();


		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		// This continues from index 5. With five or fewer scores, rightLayout is cleared and left
		// empty. Names must cover the same indices as scores.
		for (int i = 5; i < reportVip3.getHf().getSocialScore()
				.size(); i++) {

			// The right column uses count_vt3_chart rather than the left column's count_vt2_chart,
			// with the same holder fields.
			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vt3_chart,
					rightLayout, false);
			ItemHolder holder = new ItemHolder();

			holder.directionView = (TextView) view
					.findViewById(R.id.title);		
			holder.zhaijiaView = view.findViewById(R.id.view_zhaijia);

			holder.contentView = view.findViewById(R.id.score);

			view.setTag(holder);

			holder.directionView.setText(reportVip3.getHf().getSocialName()
					.get(i));
			
			setDiagramView32(holder.contentView, Math.abs(reportVip3.getHf().getSocialScore()
					.get(i)));
			

		rightLayout.addView(view, rowParams);
		}

	}
	
	
	
}
	public TextView hfTextT;
	public ImageView reportImage;
	public TextView keywordText2;
	public TextView timelineIntroText;
	public TextView wealthText;
	public TextView constraintKeywordText;

	public LinearLayout summaryLayout;
	public LinearLayout careerLayout;
	public LinearLayout energyTimeLayout;
	public View bottomView2;
	public View ninthColorView;
	public View bottomDivider;
	public TextView northWest2Text;
	public TextView northWest1Text;
	public TextView northEast1Text;
	public TextView northEast2Text;
	public TextView southWest1Text;
	public TextView southWest2Text;
	public TextView southEast1Text;
	public TextView southEast2Text;
	public View dialogView;

	public Button commitButton;
	public Button cancelButton;
	public int state;

	/**
	 * Binds reportVip4 to page 3: the holographic keyword labels, yearly texts and intro lists,
	 * nine colour swatches with one made visible, the fly diagram texts, code labels, the relation
	 * pie and the relation text. The header and images come from reportVip4 only while the other
	 * three reports are null.
	 */
	public final void showLiunianReport() {
		if(reportNew==null&&reportVip2==null&&reportVip3==null){
			// Codes 1 to 9 pick the numbered oneword and banner images; other codes load nothing.
			switch (reportVip4.getCode()) {
				case 1:
					loadImageFromNetwork(baseUrl + "/oneword/1.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/1.png", bannerImage);
					break;
				case 2:
					loadImageFromNetwork(baseUrl + "/oneword/2.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/2.png", bannerImage);
					break;
				case 3:
					loadImageFromNetwork(baseUrl + "/oneword/3.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/3.png", bannerImage);
					break;
				case 4:
					loadImageFromNetwork(baseUrl + "/oneword/4.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/4.png", bannerImage);
					break;
				case 5:
					loadImageFromNetwork(baseUrl + "/oneword/5.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/5.png", bannerImage);
					break;
				case 6:
					loadImageFromNetwork(baseUrl + "/oneword/6.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/6.png", bannerImage);
					break;
				case 7:
					loadImageFromNetwork(baseUrl + "/oneword/7.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/7.png", bannerImage);
					break;
				case 8:
					loadImageFromNetwork(baseUrl + "/oneword/8.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/8.png", bannerImage);
					break;
				case 9:
					loadImageFromNetwork(baseUrl + "/oneword/9.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/9.png", bannerImage);
					break;
			}

			//----head----
			hfTextA.setText(reportVip4.getHf().getA());
			hfTextB.setText(reportVip4.getHf().getB());

			headerTitle.setText(reportVip4.getHf().getC());

			errorText.setText(reportVip4.getHf().getD());

			dateText.setText(reportVip4.getHf().getE());
			hfTextF.setText(reportVip4.getHf().getF());
			hfTextG.setText(reportVip4.getHf().getG());
			hfTextH.setText(reportVip4.getHf().getH());

			birthdayLabel.setText(reportVip4.getHf().getI());
			countLabel.setText(reportVip4.getHf().getJ());
			descriptionLabel.setText(reportVip4.getHf().getK());

			hfTextL.setText(reportVip4.getHf().getL());
			hfTextM.setText(reportVip4.getHf().getM());

			hfTextN.setText(reportVip4.getHf().getN());
			hfTextO.setText(reportVip4.getHf().getO());

			hfTextP.setText(reportVip4.getHf().getP());
			hfTextQ.setText(reportVip4.getHf().getQ());

			hfTextR.setText(reportVip4.getHf().getR());
			hfTextS.setText(reportVip4.getHf().getS());

			directionView.setText(reportVip4.getHf().getT());
			hfTextV.setText(reportVip4.getHf().getV());
			hfTextU.setText(reportVip4.getHf().getU());
			hfTextW.setText(reportVip4.getHf().getW());
			hfTextX.setText(reportVip4.getHf().getX());
		}
		// The 24 labels on the holographic picture take LiunianHologram A to X in letter order,
		// the same way the header takes hf A to X, with infoView as K and detailText as O.
		keywordAText.setText(reportVip4.getHf().getLiunianHologram().getA());
		keywordBText.setText(reportVip4.getHf().getLiunianHologram().getB());
		keywordCText.setText(reportVip4.getHf().getLiunianHologram().getC());
		keywordDText.setText(reportVip4.getHf().getLiunianHologram().getD());
		keywordEText.setText(reportVip4.getHf().getLiunianHologram().getE());

		keywordFText.setText(reportVip4.getHf().getLiunianHologram().getF());
		keywordGText.setText(reportVip4.getHf().getLiunianHologram().getG());
		keywordHText.setText(reportVip4.getHf().getLiunianHologram().getH());
		keywordIText.setText(reportVip4.getHf().getLiunianHologram().getI());
		keywordJText.setText(reportVip4.getHf().getLiunianHologram().getJ());

		infoView.setText(reportVip4.getHf().getLiunianHologram().getK());
		keywordLText.setText(reportVip4.getHf().getLiunianHologram().getL());
		keywordMText.setText(reportVip4.getHf().getLiunianHologram().getM());
		keywordNText.setText(reportVip4.getHf().getLiunianHologram().getN());
		detailText.setText(reportVip4.getHf().getLiunianHologram().getO());
		keywordPText.setText(reportVip4.getHf().getLiunianHologram().getP());
		keywordQText.setText(reportVip4.getHf().getLiunianHologram().getQ());
		keywordRText.setText(reportVip4.getHf().getLiunianHologram().getR());
		keywordSText.setText(reportVip4.getHf().getLiunianHologram().getS());

		keywordTText.setText(reportVip4.getHf().getLiunianHologram().getT());
		// keywordUText takes getU and keywordVText takes getV, the same as hfTextU and hfTextV
		// in the header.
		keywordUText.setText(reportVip4.getHf().getLiunianHologram().getU());
		keywordVText.setText(reportVip4.getHf().getLiunianHologram().getV());

		keywordWText.setText(reportVip4.getHf().getLiunianHologram().getW());
		keywordXText.setText(reportVip4.getHf().getLiunianHologram().getX());

		// The year name is wrapped between the title string and a closing quotation mark.
		liunianTitleText.setText(getResources().getString(R.string.vip_report_title17)+reportVip4.getHf().getLiunianName()+"”");
		liunianIntroText.setText(reportVip4.getHf().getLiunianIntro());
		addIntroViews(reportVip4.getHf().getLiunianSummary(),liunianLayout);

		changeText.setText(reportVip4.getHf().getLiunianTimelineIntro());

		healthText.setText(reportVip4.getHf().getLiunianHealthy());

		caifuText.setText(reportVip4.getHf().getLiunianWealth());

		// 流年约束
		keywordText.setText(reportVip4.getHf().getLiunianConstraintKeyword());// 约束的 关键词
		restrictText.setText(reportVip4.getHf().getLiunianConstraint());// 约束议题 解析

		colorText.setText(reportVip4.getHf().getLiunianEnergyIntro());//能量说明

		addIntroViews(reportVip4.getHf().getLiunianCareer(),syLayout);
		addIntroViews(reportVip4.getHf().getLiunianEmotion(),gqLayout);
		// flyLayout keeps its click handler while its children become the direction intro rows.
		addIntroViews(reportVip4.getHf().getLiunianDirection(),flyLayout);

		addIntroViews(reportVip4.getHf().getLiunianEnergytime(),nlLayout);
		addIntroViews(reportVip4.getHf().getLiunianConstraintResolve(),jcLayout);

		// 流年颜色
		redView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(0)));
		// The colour list must hold at least nine strings that Color.parseColor accepts. Entries 0
		// to 8 colour the paired views in order; the view names are only names, and the actual
		// colours come from the data.
		redView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(0)));
		orangeView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(1)));
		orangeView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(1)));
		yellowView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(2)));
		yellowView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(2)));
		greenView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(3)));
		greenView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(3)));
		cyanView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(4)));
		cyanView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(4)));
		blueView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(5)));
		blueView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(5)));
		purpleView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(6)));
		purpleView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(6)));
		goldView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(7)));
		goldView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(7)));
		// The ninth entry, index 8, colours both whiteView and whiteView2.
		whiteView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(8)));
		whiteView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(8)));

		// 点亮当前流年对应的色块
		switch (reportVip4.getHf().getLiunianCode()) {
			// Codes "1" to "9" make the matching first-row view visible, and any other code
			// changes none. Switching on a String throws NullPointerException when the code is
			// null.
			case "1":
				redView.setVisibility(View.VISIBLE);
				break;
			case "2":
				orangeView.setVisibility(View.VISIBLE);
				break;
			case "3":
				yellowView.setVisibility(View.VISIBLE);
				break;
			case "4":
				greenView.setVisibility(View.VISIBLE);
				break;
			case "5":
				cyanView.setVisibility(View.VISIBLE);
				break;
			case "6":
				blueView.setVisibility(View.VISIBLE);
				break;
			case "7":
				purpleView.setVisibility(View.VISIBLE);
				break;
			case "8":
				goldView.setVisibility(View.VISIBLE);
				break;
			case "9":
				whiteView.setVisibility(View.VISIBLE);
				break;
		}

		// 飞星图 文案
		northWestText2.setText(reportVip4.getHf().getLiunianFly().getNw2());
		northWestText1.setText(reportVip4.getHf().getLiunianFly().getNw1());
		northText.setText(reportVip4.getHf().getLiunianFly().getN());
		northEastText1.setText(reportVip4.getHf().getLiunianFly().getNe1());
		northEastText2.setText(reportVip4.getHf().getLiunianFly().getNe2());

		// The middle row maps W to westText and X to centerText.
		westText.setText(reportVip4.getHf().getLiunianFly().getW());
		centerText.setText(reportVip4.getHf().getLiunianFly().getX());
		eastText.setText(reportVip4.getHf().getLiunianFly().getE());

		southWestText1.setText(reportVip4.getHf().getLiunianFly().getSw1());
		southWestText2.setText(reportVip4.getHf().getLiunianFly().getSw2());
		southText.setText(reportVip4.getHf().getLiunianFly().getS());
		southEastText1.setText(reportVip4.getHf().getLiunianFly().getSe1());
		southEastText2.setText(reportVip4.getHf().getLiunianFly().getSe2());


		// The report code is shown with a fixed suffix, e.g. 5 becomes 5号.
		codeText.setText(reportVip4.getCode()+"号");

		// 流年
		liunianCodeText.setText("流年" + reportVip4.getHf().getLiunianCode());

		// The relation pie reads reportVip4 directly, after the texts above are set.
		setupLiunianPieChart();

		//关系
		relationText.setText(reportVip4.getHf().getLiunianRelationIntro());
	}


	/**
	 * Attaches the adapter after initViews2 has filled pageViews and selects page 0. onCreate
	 * calls it after fetchJson, so the first page's request is already made when the pager
	 * appears.
	 */
	public final void initViewPager() {
		pagerAdapter = new ReportPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Shows the save-before-leaving prompt that back and the back key use in mode 1. Save now
	 * dismisses and opens the address-book form without finishing; save later dismisses and
	 * finishes the screen.
	 */
	public void dialog() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
		TextView deleteText = dialogView.findViewById(R.id.delete);
		TextView cancelText = dialogView.findViewById(R.id.cancel);
		TextView firstTitleText = dialogView.findViewById(R.id.title1);
		TextView secondTitleText = dialogView.findViewById(R.id.title2);
		TextView thirdTitleText = dialogView.findViewById(R.id.title3);

		deleteText.setText(getResources().getString(R.string.save_now));
		deleteText.setTextColor(getResources().getColor(R.color.blue));
		cancelText.setText(getResources().getString(R.string.save_later));
		cancelText.setTextColor(getResources().getColor(R.color.colorTextG4));

		firstTitleText.setText(getResources().getString(R.string.save_countReport_toAddressbook));
		secondTitleText.setVisibility(View.GONE);
		thirdTitleText.setVisibility(View.GONE);

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog(V9CountReportVipActivity.this).dismiss();
				finish();
			}
		});

		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog(V9CountReportVipActivity.this).dismiss();
				toAddressBook();
			}
		});
		//3.显示对话框
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		dialog.show();
		// setContentView runs after show, once the AlertDialog has built its window, so the custom
		// view replaces the dialog's own content; R.style.home_dialog sets the look.
		dialog.setContentView(dialogView);
	}

	/**
	 * Builds the purchase prompt from buy_dialog. Commit needs a network connection and then
	 * starts toRecharge and dismisses; without a network it only toasts and the dialog stays open.
	 * The prompt is not cancelable, so only its two buttons close it.
	 */
	public void dialogBuy() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);

		commitButton = dialogView.findViewById(R.id.btn_commit);
		cancelButton = dialogView.findViewById(R.id.btn_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(getContext(V9CountReportVipActivity.this))) {
					requestBuy(V9CountReportVipActivity.this);
					getDialog(V9CountReportVipActivity.this).dismiss();
				} else {
					Toast.makeText(getContext(V9CountReportVipActivity.this), getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog(V9CountReportVipActivity.this).dismiss();
			}
		});

		builder.setView(dialogView);
		dialog = builder.create();
		dialog.setCancelable(false);

		// The dialog is shown only when CrashApplication.isForeground reports the app in front,
		// the activity is not finishing, and the new dialog is not already showing; otherwise it
		// is built but never shown.
		if (CrashApplication.isForeground(this)) {
			if (!isFinishing()) {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	}

	/**
	 * Records TO_APP_RECHARGE with the source always home and opens V9BuyVipActivity with
	 * productType cpqx.
	 */
	public final void toRecharge() {
		// 发送点击日志

		Map<String,Object> segmentation = new HashMap<String,Object>();
		segmentation.put("appVersion","Android" + CrashApplication.version);
		segmentation.put("appPlat","Android");
		segmentation.put("countlySource", "home");
		Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation,1);

		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, V9BuyVipActivity.class);
		String productType = "cpqx";
		bundle.putString("productType", productType);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	/**
	 * Records the share event and opens ShareDialogActivity with a fixed share image, a product
	 * page link carrying the uid as refid, title and body strings, record ids and a JSON
	 * param_str.
	 */
	public final void shareReport() {
		// 发送点击日志

		Map<String,Object> segmentation = new HashMap<String,Object>();
		segmentation.put("appVersion","Android" + CrashApplication.version);
		segmentation.put("appPlat","Android");
		if ("AddressBook".equals(fromSource)) {
			segmentation.put("countlySource", "contacts");
		} else {
			segmentation.put("countlySource", "home");
		}
		//contacts,home
		Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SHARE", segmentation,1);

		Properties properties = new Properties();
		if(reportNew!=null){
			properties.setProperty("code",""+reportNew.getCode());
		}else if(reportVip2!=null){
			properties.setProperty("code",""+reportVip2.getCode());
		}else if(reportVip3!=null){
			properties.setProperty("code",""+reportVip3.getCode());
		}else if(reportVip4!=null){
			properties.setProperty("code",""+reportVip4.getCode());
		}

		properties.setProperty("from","count");
		properties.setProperty("isvip",CrashApplication.isPaidMember()?"1":"0");
		properties.setProperty("buystatus", CrashApplication.userBuyStatus());
		Map<String, String> maps = new HashMap<>();
		maps.put("product_id", "5");
		maps.put("user_id", "" + CrashApplication.getInstance().getUid());
		// The birthday here is unpadded, so 1990, 3, 7 gives 1990-3-7, unlike the padded form that
		// the yearly and PDF screens receive.
		maps.put("birthday", year+"-"+month+"-"+day);
		maps.put("name", "");
		maps.put("source", "Android");

		String url = "https://wx.report-app.example/cp/product/5?refid="+CrashApplication.getInstance().getUid();
		Log.i("url=", url);

		String title = getResources().getString(R.string.share_vip_report_title);
		String body = getResources().getString(R.string.share_vip_report_content);

		Intent intent = new Intent(context, ShareDialogActivity.class);
		intent.putExtra("share_img", "https://oss.report-app.example/upload/cp/img/icon_5.png");
		intent.putExtra("share_url", url);
		intent.putExtra("share_title", title);
		intent.putExtra("share_body", body);
		intent.putExtra("record_id", year+"-"+month+"-"+day);
		intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
		intent.putExtra("type", ModuleType.REPORT.getCode());
		// The map becomes a JSON object string such as {"product_id":"5",...}; a HashMap gives no
		// fixed key order.
		intent.putExtra("param_str", new JSONObject(maps).toString());
		startActivity(intent);
	}
    public TextView actionLabel, nameLabel;
    public TextView secondDescriptionLabel, secondCountLabel, messageText;
    public int screenWidth, screenHeight;

    //性格
    public void fetchJson() {
        // Requests the personality report for memberId and the unpadded date, e.g.
        // report_personality/123/1990/3/7. The progress bar shows at once, and every callback path
        // hides it again.
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://api.report-service.example/apiv3/app/a2i/cp/report/report_personality/" + memberId + "/" + year + "/" + month + "/" + day;
        url = UrlBuilder.appendAppParams(url);

        Log.i("url", url);
        new AuthRequest(context, Request.Method.GET, url, "cp_report_personality", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown properties are ignored, so extra server fields do not make parsing
                    // into ReportNew fail.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    // Only code 0 counts as success. Any other code hides the progress bar and
                    // shows the server message; the other views keep their visibility.
                    if (code == 0) {
                        JSONObject json = jsonObject.getJSONObject("data");

                        // The report is stored before showPersonalityReport runs, because
                        // bindNewReport reads the field rather than taking a parameter.
                        V9CountReportVipActivity.setReportNew(V9CountReportVipActivity.this,
                                objectMapper.readValue(json.toString(), ReportNew.class));

                        Log.i("result:", V9CountReportVipActivity.getReportNew(V9CountReportVipActivity.this).getCode() + "号人");

                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                        V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);

                        V9CountReportVipActivity.showPersonalityReport(V9CountReportVipActivity.this);
                    } else {
                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        Toast.makeText(V9CountReportVipActivity.getContext(V9CountReportVipActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse or binding failure hides the banner and the title bar and blanks the
                    // Countreport_bean property. A report stored before the failure stays stored,
                    // so its tab will not fetch again.
                    e.printStackTrace();

                    V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    CrashApplication.getInstance().setProperty("Countreport_bean", "");
                    V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Network errors get the same cleanup as a failed parse: banner, progress bar and
                // title bar hidden and the property blanked.
                V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                CrashApplication.getInstance().setProperty("Countreport_bean", "");
                V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
            }
        };

    }


    //事业
    public void fetchJson2() {
        // The same flow for the career report: parsed into reportVip2, then bound by bindVipReport
        // through showCareerReport.
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://api.report-service.example/apiv3/app/a2i/cp/report/report_career/" + memberId + "/" + year + "/" + month + "/" + day;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url",url);
        new AuthRequest(context, Request.Method.GET, url, "cp_report_career", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject json = jsonObject.getJSONObject("data");

                        V9CountReportVipActivity.setReportVip2(V9CountReportVipActivity.this,
                                objectMapper.readValue(json.toString(), ReportVip2.class));

                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                        V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);


                        V9CountReportVipActivity.showCareerReport(V9CountReportVipActivity.this);

                    } else {
                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        Toast.makeText(V9CountReportVipActivity.getContext(V9CountReportVipActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    CrashApplication.getInstance().setProperty("Countreport_bean", "");
                    V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                CrashApplication.getInstance().setProperty("Countreport_bean", "");
                V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
            }
        };
    }

    //感情人际关系
    public void fetchJson3() {
        // The same flow for the interpersonal report: parsed into reportVip3, then bound by
        // bindReport through showInterpersonalReport.
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://api.report-service.example/apiv3/app/a2i/cp/report/report_interpersonal/" + memberId + "/" + year + "/" + month + "/" + day;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url",url);
        new AuthRequest(context, Request.Method.GET, url, "cp_report_interpersonal", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject json = jsonObject.getJSONObject("data");

                        V9CountReportVipActivity.setReportVip3(V9CountReportVipActivity.this,
                                objectMapper.readValue(json.toString(), ReportVip3.class));

                        Log.i("result:", V9CountReportVipActivity.getReportVip3(V9CountReportVipActivity.this).getCode() + "号人");

                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                        V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);


                        V9CountReportVipActivity.showInterpersonalReport(V9CountReportVipActivity.this);

                    } else {
                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        Toast.makeText(V9CountReportVipActivity.getContext(V9CountReportVipActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    CrashApplication.getInstance().setProperty("Countreport_bean", "");
                    V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                CrashApplication.getInstance().setProperty("Countreport_bean", "");
                V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
            }
        };
    }


    //流年
    public void fetchJson4() {
        // The same flow for the yearly report: parsed into reportVip4, then bound by
        // showLiunianReport through showYearlyReport. flyLayout taps wait for this field.
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://api.report-service.example/apiv3/app/a2i/cp/report/report_liunian/" + memberId + "/" + year + "/" + month + "/" + day;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url",url);
        new AuthRequest(context, Request.Method.GET, url, "cp_report_liunian", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject json = jsonObject.getJSONObject("data");

                        V9CountReportVipActivity.setReportVip4(V9CountReportVipActivity.this,
                                objectMapper.readValue(json.toString(), ReportVip4.class));

                        Log.i("result:", V9CountReportVipActivity.getReportVip4(V9CountReportVipActivity.this).getCode() + "号人");

                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                        V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);


                        V9CountReportVipActivity.showYearlyReport(V9CountReportVipActivity.this);

                    } else {
                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        Toast.makeText(V9CountReportVipActivity.getContext(V9CountReportVipActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    CrashApplication.getInstance().setProperty("Countreport_bean", "");
                    V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                CrashApplication.getInstance().setProperty("Countreport_bean", "");
                V9CountReportVipActivity.getTitleLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
            }
        };
    }

    /**
     * Runs the move and fade animators in parallel for the given number of milliseconds; the
     * listener only calls through to super. The floating menu calls it with durations that shrink
     * by 40 ms per icon.
     */
    public final void playAnimatorsTogether(ObjectAnimator xy, ObjectAnimator alpha, int duration) {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xy).with(alpha);//两个动画同时开始
        // The duration set on the AnimatorSet overrides each child animator's own duration.
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });
        animatorSet.start();

    }

    //截取布局生成图片
    public void getBitmap() {
        // Captures keywordLayout, the container of the header diagram, into a standalone bitmap
        // before handing it on.
        keywordLayout.setDrawingCacheEnabled(true);
        //获得cache(缓存)的Bitmap对象，并强制锁定当前的Bitmap对象,如果不强制的话
        //同步加载时可能获得的是空缺的Bitmap。
        Bitmap mBitmap = Bitmap.createBitmap(keywordLayout.getDrawingCache());
        //最后别忘关闭它，即Bitmap执行完毕之后。
        keywordLayout.setDrawingCacheEnabled(false);
        saveAndShowBigImage(mBitmap);
    }

    //加载网络图片
    public void loadImageFromNetwork(String imageUrl, final ImageView imageView) {
        //构造函数的第三个参数maxWidth和第四个参数maxHeight
        //用来指定允许图片最大的尺寸，仅当指定的尺寸小于图片的真实尺寸时，对图片进行压缩；
        //当指定为0时，表示不进行压缩。当图片真实尺寸小于指定尺寸时，不会进行图片放大的。
        ImageRequest imageRequest = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    // Scales the downloaded bitmap to the display width: a 720-wide image on a
                    // 1080 screen scales by 1.5 to 1080 wide, with height scaled alike. Any
                    // exception while scaling shows the launcher icon instead.
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        try {
                        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        int width = wm.getDefaultDisplay().getWidth();

                        int bitmapWidth = bitmap.getWidth();//宽
                        int bitmapHeight = bitmap.getHeight();//高
                        //按屏幕宽度缩放的比例
                        float scale = width / (float) bitmapWidth;

                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                        imageView.setImageBitmap(scaledBitmap);

                    }catch (Exception e) {
                            Bitmap fallbackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        imageView.setImageBitmap(fallbackBitmap);
                    }
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Bitmap fallbackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        imageView.setImageBitmap(fallbackBitmap);
                    }
                });
        // A 60-second timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps the
        // same timeout.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 1, 1.0F);
        imageRequest.setRetryPolicy(retryPolicy);
        // Requests go on the application's shared Volley queue and report back through the two
        // listeners above.
        CrashApplication.getHttpQueue().add(imageRequest);

    }

    /**
     * phoneNumber and idCardNumber come from the tel and idcard extras, from the stored user info
     * in mode 2, or from the address-book dialog result.
     */
    public String phoneNumber, idCardNumber;
    public String fullName;
    public String cpTitle;
    /**
     * False while the floating menu is closed; each close_pop_iv tap flips it after running the
     * animations.
     */
    public boolean popupExpanded;
    /**
     * Set from the demo extra in onCreate; the guide, relation, share and menu actions check it
     * before doing anything.
     */
    public boolean demoMode = false;

    /**
     * Only request code 2, from showAddressbookQuanxiDialog, is handled. A missing extra keeps
     * that field's previous value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 2:
                if (intent != null) {
                    if (intent.hasExtra("mobilephone")) {
                        phoneNumber = intent.getStringExtra("mobilephone");
                    }
                    if (intent.hasExtra("idcard")) {
                        idCardNumber = intent.getStringExtra("idcard");
                    }
                    Log.i("quanxi.dialog.tel", String.valueOf(phoneNumber));
                    Log.i("quanxi.dialog.idcard", String.valueOf(idCardNumber));
                    // Requires an 11-character phone and an 18-character id card; only the lengths
                    // are checked.
                    if (phoneNumber != null && idCardNumber != null && phoneNumber.length() == 11 && idCardNumber.length() == 18)
                        requestReport(phoneNumber, idCardNumber);
                }
                break;

        }
    }


    /**
     * Handles the floating menu icons registered in initViews; ids without a case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saving has no demo guard, the same as the four page save buttons.
            case R.id.save_pop_iv:
                Log.e(className, "onClick: 保存");
                toAddressBook();

                break;
            case R.id.share_pop_iv:
                Log.e(className, "onClick: 分享");
                if (demoMode) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                shareReport();
                break;
            case R.id.jiema_pop_iv:
                Log.e(className, "onClick: 解密");
                if (demoMode) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                 Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
               intent.putExtra("type", "one");
                startActivity(intent);
                break;
            case R.id.look_pop_iv:
                Log.e(className, "onClick: 下载");
                if (demoMode) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Month and day are zero-padded here: 1990, 3, 7 gives 1990-03-07.
                String birthday = year + "-" + "" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                String name = "";
                try {
                    // StringUtils.isNotBlank treats null, empty and whitespace-only names as
                    // blank, so those leave name empty; otherwise the name is UTF-8 URL-encoded.
                    if (StringUtils.isNotBlank(personName)) {
                        name = java.net.URLEncoder.encode(personName, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //*** 成人报告地址 ***//
                 String url ="true".equals(CrashApplication.getInstance().getProperty("TwIP"))?
                        "https://api.report-service.example/n/app/api/um/PrintPDFReport?id=" + memberId + "&name=" + name + "&birthday=" + birthday + "&from=adult":
                        "https://api.report-service.example/n/app/api/um/PrintPDFReport?id=" + memberId + "&name=" + name + "&birthday=" + birthday + "&from=adult";
                // The PDF URL carries memberId, the encoded name, the padded birthday and
                // from=adult before the app parameters are appended.
                url = UrlBuilder.appendAppParams(url);
                Log.i("url=", url);
                intent = new Intent(getApplicationContext(), V9CpPDFWebviewActivity.class);
                // The raw personName goes into the extra, while the URL carries the encoded form.
                intent.putExtra("name", personName);
                intent.putExtra("birthday", birthday);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.close_pop_iv:
                // Opening makes each menu icon visible and animates it upward while it fades in;
                // closing animates it back and fades it to alpha 0 but leaves it VISIBLE.
                if (!popupExpanded) {
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopImage.setBackgroundResource(0);
                    int anchorHeight = anchorImage.getHeight();
                    for (int i = 0; i < popImages.size(); i++) {
                        popImages.get(i).setVisibility(View.VISIBLE);
                        // Each icon i rises by anchorHeight * (i + 1) + 10 * i pixels and animates in
                        // 300 - 40 * i ms. With anchorHeight = 100 that gives -100, -210 and -320 over
                        // 300, 260 and 220 ms. Keep popImages below eight entries: at i = 8 the
                        // duration is -20 and AnimatorSet.setDuration rejects a negative value.
                        playAnimatorsTogether(ObjectAnimator.ofFloat(popImages.get(i), "translationY", 0, -(anchorHeight * (i+1)+i * 10)), ObjectAnimator.ofFloat(popImages.get(i), "alpha", 0, 1), 300 - 40 * i);
                    }
                } else {
                    int anchorHeight = anchorImage.getHeight();
                    // The collapsed state shows the navigation icon as a background in place of
                    // the close image.
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);
                    for (int i = 0; i < popImages.size(); i++) {
                        playAnimatorsTogether(ObjectAnimator.ofFloat(popImages.get(i), "translationY", -(anchorHeight * (i+1)+i * 10), 0), ObjectAnimator.ofFloat(popImages.get(i), "alpha", 1, 0), 300 - 40 * i);
                    }
                }
                popupExpanded = !popupExpanded;
                break;
        }
    }
    /** report 图宽度与屏幕高度 */
    public int reportPicWidth;
    /** 全息能量图 */
    public int holoPicWidth;
    /**
     * Design size of the holographic picture, in the coordinates passed to the three-argument
     * setDiagramView2.
     */
    public int holoDesignWidth = 608;
    public int holoDesignHeight = 697;

    /** flybg 图 */
    public int flyPicWidth;

    public TextView titleView, hintView;
    public int tabCount;
    public LineChart reportChart;
    public String personName;
    public String url;
    public boolean isLunar;
    /**
     * Passed to requestPermissions by the share handler and matched in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 1;
    /**
     * Read from the application in onCreate; every fetch URL and the PDF URL carry it.
     */
    public int memberId;

    /**
     * Order matters here. context and baseUrl are set first for the helpers; picture widths and
     * screen metrics are read before initViews places labels; all extras are read before
     * initViews, which uses mode and fromSource. Without extras the screen toasts and finishes
     * before building any view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_count_vip_report);
        StatusBarHelper.setStatusBar(this, true);
        // Applies the saved language before any string resource is read below.
        LocaleUtils.applySavedLanguage(this);
        baseUrl = HologramUrls.getHologramUrl(V9CountReportVipActivity.this);
        context = this;
        Intent intent = this.getIntent();
        memberId = CrashApplication.getInstance().getMemberId();
        WindowManager wm = getWindowManager();

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // The stored user info is parsed into jsonData; blank or malformed text leaves it null,
        // and mode 2 then skips reading the phone and id card.
        String userInfos = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if (StringUtils.isNotBlank(userInfos)) {
            try {
                jsonData = new JSONObject(userInfos);
            } catch (Exception e) {
                jsonData = null;
            }
        } else {
            jsonData = null;
        }
        // Scaled widths of the three background pictures. Each equals the display width up to
        // rounding, since loadScaledBitmap scales to that width.
        reportPicWidth = loadScaledBitmap(R.drawable.report).getWidth();
        holoPicWidth = loadScaledBitmap(R.drawable.holographic_energy_pic).getWidth();
        flyPicWidth = loadScaledBitmap(R.drawable.flybg).getWidth();
        // intS keeps the screen width for the QR size, and screenHeight appears only in the
        // setDiagramView log line.
        intS = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Both a missing intent and an intent with no extras end the screen here, before any view
        // is looked up.
        if (intent == null || intent.getExtras() == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.address_book_parameter), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                // Missing int extras read as 0 and missing booleans as false; demo states its
                // false default explicitly.
                isLunar = extras.getBoolean("is_lunar");
                year = extras.getInt("year");
                month = extras.getInt("month");
                day = extras.getInt("day");
                fromSource = extras.getString("from");
                cpTitle = extras.getString("title");
                url = extras.getString("url");
                personName = extras.getString("name");
                mode = extras.getInt("control");
                addressBookId = extras.getString("addressbook_id");
                demoMode = extras.getBoolean("demo", false);
                // Mode 2 takes the phone and id card from the stored user info rather than the
                // extras. A JSONException or missing user info leaves both fields at their
                // previous values.
                if (mode == 2) {
                    //从JsonObject中获取到用户对应的手机号码
                    if (jsonData != null) {
                        try {
                            phoneNumber = jsonData.getString("mobilephone");
                            idCardNumber = jsonData.getString("idcard");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Outside mode 2, the phone and id card come straight from the tel and idcard
                    // extras and may be null.
                    phoneNumber = extras.getString("tel");
                    idCardNumber = extras.getString("idcard");
                    Log.i("cpcount.oncreate.tel", String.valueOf(phoneNumber));
                    Log.i("cpcount.id_card", idCardNumber + "idcard");
                }
            }
            // initViews, then setListeners, then the first fetch, then the adapter; setListeners
            // would fail on null views if run before initViews.
            initViews();
            setListeners();
            fetchJson();
            initViewPager();
        }
        Map<String, Object> segments = new HashMap<>();
        segments.put("appVersion", "Android" + CrashApplication.version);
        segments.put("appPlat", "Android");
        // CHECK_PERSONREPORT is recorded on every creation that gets past the extras check.
        Countly.sharedInstance().events().recordEvent("CHECK_PERSONREPORT", segments, 1);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps of the two large header images through ImageRecycler once the
        // activity is gone.
        ImageRecycler.recycle(bannerImage);
        ImageRecycler.recycle(headerImage);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press, with repeat count 0, runs the mode-1 prompt logic
        // that the back button also uses.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (mode == 1) {
                if (AppConfig.flagI || "AddressBook".equals(fromSource)) {
                    finish();
                } else {
                    dialog();
                }
            } else {
                finish();
            }
        }
        // Returns false for every key, including back, so the event is reported as not consumed.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A grant shares at once; a refusal or an empty result shows the settings dialog and a
        // refusal toast.
        if (requestCode == permissionRequestCode) {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // 同意权限被授予
                shareReport();
            } else {
                // 拒绝权限被授予
                showPermissionDialog();
                Toast.makeText(context, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with the activity's own start and stop.
        Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 按子页面高度重设 ViewPager 高度
     */
    public void resetViewPagerHeight(int position) {
        // Measures the pager child at position with unconstrained specs, where 0 is UNSPECIFIED
        // with size 0, and sets the pager's height to the result. getChildAt indexes the attached
        // children, which need not match page positions; with no child the height is left as it
        // was. The cast needs the pager's parent to be a LinearLayout.
        View child = viewPager.getChildAt(position);
        if (null != child) {
            child.measure(0, 0);


            int height = child.getMeasuredHeight();

            LinearLayout.LayoutParams pager = (LinearLayout.LayoutParams) viewPager
                    .getLayoutParams();
            pager.height = height;
            Log.i("hh=", pager.height + "");
            Log.i("hh==", contentView.getHeight() + "");
            viewPager.setLayoutParams(pager);


        }
    }

    /**
     * 动态设定chart
     */
    public void setChartData() {
        // Builds one filled radar data set from the superpower scores. Each score is cast to
        // Integer, so the list must hold Integers. The axis labels come from
        // setupSuperpowerRadar's formatter, not from the entry data.
        ArrayList<RadarEntry> entries = new ArrayList<>();
        for (int i = 0; i < reportNew.getHf().getSuperpowerName().size(); i++) {
            entries.add(new RadarEntry(((Integer) reportNew.getHf().getSuperpowerScore().get(i)).intValue(), reportNew.getHf().getSuperpowerName().get(i)));
        }

        RadarDataSet dataSet = new RadarDataSet(entries, "Set 1");
        dataSet.setColor(Color.parseColor("#6C87FA"));
        dataSet.setDrawFilled(true);
        dataSet.setLineWidth(1f);
        dataSet.setFillColor(Color.parseColor("#6C87FA"));

        ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet> sets = new ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet>();
        sets.add(dataSet);
        RadarData data = new RadarData(sets);
        data.setValueTextSize(14f);
        data.setDrawValues(false);
        radarChart.setData(data);
        radarChart.invalidate();

    }

    /**
     * The same for page 1's ability scores, in orange with smaller value text; values are hidden
     * either way.
     */
    public void setChartData2() {
        ArrayList<RadarEntry> entries = new ArrayList<>();
        for (int i = 0; i < reportVip2.getHf().getAbilityScore().size(); i++) {
            entries.add(new RadarEntry(((Integer) reportVip2.getHf().getAbilityScore().get(i)).intValue(), reportVip2.getHf().getAbilityName().get(i)));
        }
        RadarDataSet dataSet = new RadarDataSet(entries, "Set 1");
        dataSet.setColor(Color.parseColor("#FB7828"));
        dataSet.setDrawFilled(true);
        dataSet.setLineWidth(1f);
        dataSet.setFillColor(Color.parseColor("#FB7828"));
        dataSet.setDrawFilled(true);

        ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet> sets = new ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet>();
        sets.add(dataSet);
        RadarData data = new RadarData(sets);
        data.setValueTextSize(8f);
        data.setDrawValues(false);
        abilityChart.setData(data);
        abilityChart.setTouchEnabled(false);
        abilityChart.invalidate();
    }

    /**
     * 按 report 图的比例设置 x，y 位置
     */


    public void setDiagramView(View v, int x, int y) {
        // Creates fresh FrameLayout params each call, replacing any params from the XML, with only
        // the left and top margins set.
        ViewGroup.MarginLayoutParams relativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Design coordinates are multiplied before dividing to keep integer precision. For
        // example, x = 100 with reportPicWidth 1274 gives 100 * 1274 / 637 = 200. The vertical
        // offset scales by the report image height the same way, and both round down.
        int left = x * reportPicWidth / designWidth;
        int top = y * reportImageHeight / designHeight;

        Log.i(className, v.getId()
                + "left * screenWidth/picWidth " + left * reportPicWidth / designWidth);
        Log.i(className, v.getId()
                + "top * screenHeight/picHeight " + top * screenHeight / designHeight);
        relativeParams.setMargins(left, top, 0, 0);
        v.setLayoutParams(relativeParams);
    }


    /**
     * 横向条柱率
     *
     * @param v
     * @param x
     */
    public void setDiagramView1(View v, int x) {

        // Reuses the view's own params, so they must be RelativeLayout params from its inflated
        // layout or the cast throws.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        relativeParams.width = dip2px(context, x * 3);
        relativeParams.height = dip2px(context, 20);
        v.setLayoutParams(relativeParams);


    }


    /**
     * 纵向条柱率
     *
     * @param v
     * @param y
     */
    public void setDiagramView11(View v, float y) {

        // Also casts to RelativeLayout params; the fixed width is 20 dp and the height is y × 10
        // dp.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        relativeParams.width = dip2px(context, 20);
        relativeParams.height = dip2px(context, y * 10);
        v.setLayoutParams(relativeParams);
    }

    /**
     * 横向小条
     *
     * @param v
     * @param x
     */
    public void setDiagramView2(View v, int x) {
        // This one-int overload sizes a bar; the three-int overload below positions a label on the
        // holographic picture.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        relativeParams.width = dip2px(context, x * 20);
        relativeParams.height = dip2px(context, 10);
        v.setLayoutParams(relativeParams);


    }

    /**
     * 竖向小条
     *
     * @param v
     * @param y
     */
    public void setDiagramView3(View v, int y) {
        // This one-int overload sizes a vertical bar at 10 dp per unit; the three-int overload
        // below positions a fly label.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        relativeParams.width = dip2px(context, 10);
        relativeParams.height = dip2px(context, y * 10);
        v.setLayoutParams(relativeParams);

    }

    /**
     * 竖向小条,每单位高度5dp
     *
     * @param v
     * @param y
     */
    public void setDiagramView32(View v, int y) {
        // Half the per-unit height of setDiagramView3: a value of 8 gives 40 dp rather than 80 dp.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        relativeParams.width = dip2px(context, 10);
        relativeParams.height = dip2px(context, y * 5);
        v.setLayoutParams(relativeParams);

    }

    /**
     * 打开通讯录权限对话框
     */

    public void showAddressbookQuanxiDialog() {

        // Opens AddressbookQuanxiDialogActivity for result with request code 2 and from=2, passing
        // the address-book id and the current phone and id card; onActivityResult handles the
        // reply.
        Intent dialogIntent = new Intent(context, AddressbookQuanxiDialogActivity.class);
        dialogIntent.putExtra("from", 2);
        dialogIntent.putExtra("uuid", addressBookId);
        dialogIntent.putExtra("tel", phoneNumber);
        dialogIntent.putExtra("idcard", idCardNumber);
        startActivityForResult(dialogIntent, 2);

    }

    /**
     * 折线图
     */
    public void showLineChart(List<Integer> list, String label, int color) {
        // Only sets data on lineChart; styleThinkingLineChart must run first for the axes and
        // animation. The fill colour is fixed at #FE9955, while color sets the line.
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            int value = list.get(i).intValue();
            entries.add(new Entry(i, value));
        }
        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setFillColor(Color.parseColor("#FE9955"));
        configureLineDataSet(dataSet, color, LineDataSet.Mode.LINEAR);
        LineData data = new LineData(dataSet);
        lineChart.setData(data);
    }

    /**
     * 保存到通讯录
     */
    public void toAddressBook() {
        // Records PERSONALREPORT_SAVE, builds an AddressBook from the date and opens
        // V9AddressBookAddActivity with it. It is reached from the page save buttons, the menu
        // save icon and the exit prompt.
        Map<String, Object> segments = new HashMap<>();
        segments.put("appVersion", "Android" + CrashApplication.version);
        segments.put("appPlat", "Android");
        if ("AddressBook".equals(fromSource)) {
            segments.put("countlySource", "contacts");
        } else {
            segments.put("countlySource", "home");
        }
        Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SAVE", segments, 1);
        Properties properties = new Properties();
        properties.setProperty("source", "Android");
        properties.setProperty("is_lunar", isLunar ? "1" : "0");
        properties.setProperty("from", "count");
        // The month is passed minus one, so March, 3, goes in as 2.
        LunarDate date = new LunarDate(year, month - 1, day);
        AddressBook book = new AddressBook();
        book.isLunar = isLunar;
        book.year = year;
        book.month = month;
        book.day = day;
        // The birthday string is formatted from the LunarDate's time value.
        book.birthday = app.common.DateUtils.formatDate(date.getTime());
        if (isLunar) {
            // lunarbirthday is set only for lunar dates and stays unset otherwise.
            book.lunarbirthday = date.toLunarString();
        }
        Intent intent = new Intent(context, V9AddressBookAddActivity.class);
        // The extras are gathered on a separate Intent and copied across with putExtras.
        Intent extras = new Intent();
        extras.putExtra("from", "suanyixia");
        extras.putExtra("from_count_dialog", "true");
        extras.putExtra("addressBook", book);
        intent.putExtras(extras);
        startActivity(intent);
    }


    /**
     * 按全息能量图的比例设置 x，y 位置
     *
     * @param v
     * @param x
     * @param y
     */
    public void setDiagramView2(View v, int x, int y) {
        // Places a label over the holographic picture: x 248 with holoPicWidth 1080 gives 248 ×
        // 1080 / 608 = 440.
        ViewGroup.MarginLayoutParams relativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int left = x * holoPicWidth / holoDesignWidth;
        int top = y * holoPicHeight / holoDesignHeight;
        Log.i(className, "2left * screenWidth/picWidth " + left * holoPicWidth / holoDesignWidth);
        Log.i(className, "2top * screenHeight/picHeight " + top * holoPicHeight / holoDesignHeight);
        relativeParams.setMargins(left, top, 0, 0);
        v.setLayoutParams(relativeParams);
    }

    /**
     * 按 flybg 图的比例设置 x，y 位置
     *
     * @param v
     * @param x
     * @param y
     */
    public void setDiagramView3(View v, int x, int y) {
        // Places a fly label over flybg, scaling x by flyPicWidth over 430 and y by flyHeight over
        // 393, both rounded down.
        ViewGroup.MarginLayoutParams relativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int left = x * flyPicWidth / flyDesignWidth;
        int top = y * flyHeight / flyDesignHeight;
        relativeParams.setMargins(left, top, 0, 0);
        v.setLayoutParams(relativeParams);

    }

    /**
     * report对话框
     */
    public void dialog(String title, String intro, String direction) {
        // Shows the detail dialog for one talent or thinking item. Intro and direction are
        // indented with two ideographic spaces, and an empty direction hides that line.
        dialogView = LayoutInflater.from(context)
                .inflate(R.layout.count_vip_dialog, null);

        TextView dialogTitleText = (TextView) dialogView.findViewById(R.id.title);
        TextView introText = (TextView) dialogView
                .findViewById(R.id.intro);
        TextView directionText = (TextView) dialogView
                .findViewById(R.id.direction);
        TextView knowButton = (TextView) dialogView.findViewById(R.id.know);

        dialogTitleText.setText(title);
        introText.setText("　　" + intro);
        // Only the empty string hides the direction line; null goes to the else branch.
        if ("".equals(direction)) {
            directionText.setVisibility(View.GONE);
        } else {
            directionText.setText("　　" + getString(R.string.vip_report_title30) + direction);
        }

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(V9CountReportVipActivity.this).dismiss();
            }
        });
        // Shown before setContentView, like dialog(), so the custom view replaces the
        // AlertDialog's own content.
        dialog = (new AlertDialog.Builder(context,
                R.style.home_dialog)).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }
}
