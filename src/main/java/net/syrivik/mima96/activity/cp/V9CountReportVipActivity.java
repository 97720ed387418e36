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
import m8.e_2;
import m8.g_2;
import m8.j_2;
import m8.k_2;
import net.syrivik.mima96.domain.ReportNew;
import net.syrivik.mima96.domain.ReportVip2;
import net.syrivik.mima96.domain.ReportVip3;
import net.syrivik.mima96.domain.ReportVip4;
import net.syrivik.mima96.ui.ObservableScrollView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;
import o3.a_2;
import org.json.JSONObject;

/**
 * This implements View.OnClickListener, so the activity itself can be passed wherever a click
 * listener is expected.
 */
public class V9CountReportVipActivity extends Activity implements View.OnClickListener {

    // Pages the views held in pageViews.
    public class ReportPagerAdapter extends a_2 {
        @Override
        public void b(ViewGroup container, int position, Object object) {
            // This looks the view up by position again instead of using object. So pageViews must
            // keep the same views at the same positions while they are attached. Removing or
            // reordering entries first would detach a different view or throw
            // IndexOutOfBoundsException.
            container.removeView((View) pageViews.get(position));
        }

        @Override
        public int e() {
            // pageViews has no initializer, so it must be assigned before the count is asked for,
            // or this throws NullPointerException.
            return pageViews.size();
        }

        @Override
        public Object j(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem", "" + position);
            // The view is attached here before the same object is returned as the page key.
            container.addView((View) pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean k(View view, Object object) {
            // Pages are keyed by the view itself because j returns the same object it adds to the
            // container. This identity check matches only while that stays true.
            return view == object;
        }
    }

    /**
     * Fields without an initializer start as null, 0 or false until assigned. The accessors below
     * return those defaults unchanged before that.
     */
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
    public RelativeLayout contentView;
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
    public j_2 component1;
    public ImageView imageView16;
    public ReportVip3 reportVip3;
    public View view23;
    public TextView textView89;
    public k_2 component2;
    public ImageView imageView17;
    public TextView textView90;
    public View view24;
    public TextView textView91;
    public k_2 component3;
    public TextView textView92;
    public ImageView imageView18;
    public TextView textView93;
    public TextView textView94;
    public e_2 component4;
    public TextView textView95;
    public ImageView imageView19;
    public TextView textView96;
    public TextView textView97;
    public g_2 component5;
    public TextView textView98;
    public JSONObject jsonData;
    public TextView textView99;
    public TextView textView100;
    public View view25;
    public TextView textView101;
    public TextView textView102;
    public TextView textView103;
    public TextView textView104;
    public AlertDialog dialog;
    public TextView textView105;
    public LinearLayout layout31;
    public TextView textView106;
    public TextView textView107;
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
    /**
     * This is evaluated per instance through getClass(), so a subclass gets its own simple name
     * rather than this class's.
     */
    public String tag = getClass().getSimpleName();
    public int designWidth = 637;
    public int designHeight = 608;
    public int flyDesignWidth = 430;
    public int otherDesignWidth = 573;
    public int otherDesignHeight = 697;
    public int flyDesignHeight = 393;
    /**
     * This holds a single drawable id, so any index other than 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] drawableIds = {net.syrivik.mima96.R.drawable.report2};
    /**
     * The tab index starts at 1, not 0, so getCurrentTab returns 1 until the field is changed.
     */
    public int currentTab = 1;
    public List<ImageView> imageViews = new ArrayList<>();
    /**
     * This starts false and is read from outside the instance only through getFlag3.
     */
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
     * Each call* method forwards straight to the binder on the given instance and adds no checks
     * or ordering of its own.
     */
    public static void callBindNewReport(V9CountReportVipActivity activity) {
        activity.bindNewReport();
    }

    public static void callBindVipReport(V9CountReportVipActivity activity) {
        activity.bindVipReport();
    }

    public static void callBindReport(V9CountReportVipActivity activity) {
        activity.bindReport();
    }

    public static void callBindExtraReport(V9CountReportVipActivity activity) {
        activity.bindExtraReport();
    }

    public static void callBindChartReport(V9CountReportVipActivity activity) {
        activity.bindChartReport();
    }

    public static void callFinishReportBinding(V9CountReportVipActivity activity) {
        activity.finishReportBinding();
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

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 7dp at density 1.5 gives 10.5 + 0.5 = 11.0, which becomes 11. The cast
        // truncates toward zero, so negative inputs do not round the same way: -1dp at density 1.0
        // gives -0.5, which becomes 0.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static ReportVip3 getReportVip3(V9CountReportVipActivity activity) {
        return activity.reportVip3;
    }

    public static ReportVip4 getReportVip4(V9CountReportVipActivity activity) {
        return activity.reportVip4;
    }

    /**
     * This returns the context field, not the activity itself. The field stays null until it is
     * assigned.
     */
    public static Context getActivityContext(V9CountReportVipActivity activity) {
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

    /**
     * This hands out the live list the adapter pages over, not a copy. Changes made through it
     * change the count and the views the adapter returns.
     */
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

    public static RelativeLayout getContentView(V9CountReportVipActivity activity) {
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

    public static void setReportNew(V9CountReportVipActivity activity, ReportNew reportNew) {
        activity.reportNew = reportNew;
    }
}
