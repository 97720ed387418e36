package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarEntry;
import app.util.HologramUrls;
import app.util.LocaleUtils;
import app.util.LunarDate;
import util.StatusBarHelper;
import app.common.AppConfig;
import app.common.DateUtils;
import app.common.ImageRecycler;
import n8.n_2;
import n8.o_2;
import n8.t_2;
import n8.u_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AddressbookQuanxiDialogActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ab.V9AddressBookAddActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.ReportNew;
import net.syrivik.mima96.domain.ReportVip2;
import net.syrivik.mima96.ui.ObservableScrollView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vip报告
 */
public class V9CountReportVipActivity extends Activity  implements View.OnClickListener {
    public String className = this.getClass().getSimpleName();
    public ObservableScrollView scrollView;
    public ImageView headerImage;
    public ImageView bannerImage;
    public ImageView iconImage;
    /** report 图宽度与屏幕高度 */
    public int reportPicWidth, screenHeight;
    public int designWidth = 637;//设计稿中参考点位置
    public int designHeight = 573;
    /** 全息能量图 */
    public int holoPicWidth,holoPicHeight;
    public int holoDesignWidth = 608;
    public int holoDesignHeight = 697;

    /** flybg 图 */
    public int flyPicWidth, flyHeight;
    public int flyDesignWidth = 430;
    public int flyDesignHeight = 393;
    public String baseUrl;

    public TextView infoView, directionView, titleView, hintView;
    public WrapContentHeightViewPager viewPager;
    public int currentTab;
    public int tabCount;
    public LinearLayout chartContainer;
    public RadarChart radarChart;
    public RadarChart abilityChart;
    public LineChart reportChart;//线图
    public Button actionButton;
    public LinearLayout actionLayout;
    public View bottomView,contentView;

    public AlertDialog dialog;
    public View dialogView;
    public Context context;
    public String fromSource;
    public String cpTitle;
    public String personName;
    public String addressBookId;
    public String url, phoneNumber, idCardNumber;
    public boolean isLunar;
    public boolean demoMode = false;
    public int permissionRequestCode = 1;
    public int mode;
    public ReportNew reportNew;
    public ReportVip2 reportVip2;
    public JSONObject jsonData;
    public int memberId;
    public int year, month, day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_count_vip_report);
        StatusBarHelper.applyStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        baseUrl = HologramUrls.getHologramUrl(V9CountReportVipActivity.this);
        context = this;
        Intent intent = this.getIntent();
        memberId = CrashApplication.getInstance().getMemberId();
        WindowManager wm = getWindowManager();

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // jsonData stays null when the stored user info is blank or fails to parse.
        String v3 = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if (StringUtils.isNotBlank(v3)) {
            try {
                jsonData = new JSONObject(v3);
            } catch (Exception e) {
                jsonData = null;
            }
        } else {
            jsonData = null;
        }
        // These decoded widths are the scale bases for the setDiagramView overloads, so they must
        // be read before any view is positioned.
        reportPicWidth = loadScaledBitmap(R.drawable.report).getWidth();
        holoPicWidth = loadScaledBitmap(R.drawable.holographic_energy_pic).getWidth();
        flyPicWidth = loadScaledBitmap(R.drawable.flybg).getWidth();
        screenHeight = metrics.heightPixels;

        // Without extras the screen has nothing to show, so it closes here. Nothing below runs,
        // including view setup and the analytics event.
        if (intent == null || intent.getExtras() == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.address_book_parameter), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle b = intent.getExtras();
                isLunar = b.getBoolean("is_lunar");
                year = b.getInt("year");
                month = b.getInt("month");
                day = b.getInt("day");
                fromSource = b.getString("from");
                cpTitle = b.getString("title");
                url = b.getString("url");
                personName = b.getString("name");
                mode = b.getInt("control");
                addressBookId = b.getString("addressbook_id");
                demoMode = b.getBoolean("demo", false);
                // Mode 2 takes the phone and id card from the stored user info rather than the
                // extras. A JSONException leaves both fields at their previous values.
                if (mode == 2) {
                    //从JsonObject中获取到用户对应的手机号码
                    try {
                        String v = jsonData.getString("mobilephone");
                        phoneNumber = v;
                        idCardNumber = jsonData.getString("idcard");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    phoneNumber = b.getString("tel");
                    idCardNumber = b.getString("idcard");
                    Log.i("cpcount.oncreate.tel", String.valueOf(phoneNumber));
                    Log.i("cpcount.id_card", idCardNumber + "idcard");
                }
            }
            initViews();
            setListeners();
            fetchJson();
            setupCharts();
        }
        // Sent only when the activity opened with extras, since the branch without them returns
        // earlier.
        Map<String, Object> segments = new HashMap<>();
        segments.put("appVersion", "Android2131951883");
        segments.put("appPlat", "Android");
        Countly.L().h().h("CHECK_PERSONREPORT", segments, 1);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageRecycler.recycle(bannerImage);
        ImageRecycler.recycle(headerImage);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mode 1 asks for confirmation before leaving, unless the report was already saved or was
        // opened from the address book. Every other mode closes at once.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (mode == 1) {
                if (AppConfig.isSaved || "AddressBook".equals(fromSource)) {
                    finish();
                } else {
                    dialog();
                }
            } else {
                finish();
            }
        }
        // Returns false for every key, including the back key handled above.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty result array counts as a denial, and only the first permission in the
            // request is checked.
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // 同意权限被授予
                onPermissionGranted();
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
        Countly.L().A(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.L().C();
    }

    /**
     * 按子页面高度重设 ViewPager 高度
     */
    public void resetViewPagerHeight(int position) {
        View child = viewPager.getChildAt(position);
        // Without a child at that index, the pager height is left unchanged.
        if (null != child) {
            // Zero in both specs is UNSPECIFIED with size 0, so the child reports its full desired
            // height without a limit.
            child.measure(0, 0);


            int height = child.getMeasuredHeight();

            // The cast requires the pager's parent to be a LinearLayout.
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
        ArrayList<RadarEntry> entries = new ArrayList<>();
        // Score i is paired with name i, so the score list must be at least as long as the name
        // list.
        for (int i = 0; i < reportNew.getHf().getSuperpowerName().size(); i++) {
            entries.add(new RadarEntry(((Integer) reportNew.getHf().getSuperpowerScore().get(i)).intValue(), reportNew.getHf().getSuperpowerName().get(i)));
        }

        u_2 dataSet = new u_2(entries, "Set 1");
        dataSet.t1(Color.parseColor("#6C87FA"));
        dataSet.P0(true);
        dataSet.V1(1f);
        dataSet.T1(Color.parseColor("#6C87FA"));

        ArrayList<s8.j_2> sets = new ArrayList<s8.j_2>();
        sets.add(dataSet);
        t_2 data = new t_2(sets);
        data.O(14f);
        data.J(false);
        radarChart.setData(data);
        radarChart.invalidate();

    }

    public void setChartData2() {
        ArrayList<RadarEntry> entries = new ArrayList<>();
        // The loop follows the score list, so the name list must be at least as long.
        for (int i = 0; i < reportVip2.getHf().getAbilityScore().size(); i++) {
            entries.add(new RadarEntry(((Integer) reportVip2.getHf().getAbilityScore().get(i)).intValue(), reportVip2.getHf().getAbilityName().get(i)));
        }
        u_2 dataSet = new u_2(entries, "Set 1");
        dataSet.t1(Color.parseColor("#FB7828"));
        dataSet.P0(true);
        dataSet.V1(1f);
        dataSet.T1(Color.parseColor("#FB7828"));
        dataSet.P0(true);

        ArrayList<s8.j_2> sets = new ArrayList<s8.j_2>();
        sets.add(dataSet);
        t_2 data = new t_2(sets);
        data.O(8f);
        data.J(false);
        abilityChart.setData(data);
        abilityChart.setTouchEnabled(false);
        abilityChart.invalidate();
    }

    /**
     * 按 report 图的比例设置 x，y 位置
     */


    public void setDiagramView(View v, int x, int y) {
        // FrameLayout params, so the view's parent is expected to be a FrameLayout.
        ViewGroup.MarginLayoutParams relativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Design coordinates are multiplied before dividing to keep integer precision. For
        // example, x = 100 with reportPicWidth 1274 gives 100 * 1274 / 637 = 200. The vertical
        // offset scales by screen height instead, and both round down.
        int left = x * reportPicWidth / designWidth;
        int top = y * screenHeight / designHeight;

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

        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        // 3dp per unit wide on a fixed 20dp bar, so x = 50 gives 150dp. The view must already have
        // RelativeLayout params.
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

        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        relativeParams.width = dip2px(context, 20);
        // 10dp per unit and fractional values are allowed, so y = 2.5 gives 25dp.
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
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        // 20dp per unit, so x = 3 gives a 60dp wide, 10dp high bar.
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
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        relativeParams.width = dip2px(context, 10);
        // 10dp per unit, so y = 4 gives 40dp.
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
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        relativeParams.width = dip2px(context, 10);
        // Half the scale of setDiagramView3, so y = 4 gives 20dp.
        relativeParams.height = dip2px(context, y * 5);
        v.setLayoutParams(relativeParams);

    }

    /**
     * 打开通讯录权限对话框
     */

    public void showAddressbookQuanxiDialog() {

        Intent myintent = new Intent(context, AddressbookQuanxiDialogActivity.class);
        myintent.putExtra("from", 2);
        myintent.putExtra("uuid", addressBookId);
        myintent.putExtra("tel", phoneNumber);
        myintent.putExtra("idcard", idCardNumber);
        // The result comes back under request code 2.
        startActivityForResult(myintent, 2);

    }

    /**
     * 折线图
     */
    public void showLineChart(List<Integer> list, String label, int color) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            int value = list.get(i).intValue();
            // The x value is the list index, which LabelAxisFormatter maps back to a label.
            entries.add(new Entry(i, value));
        }
        o_2 dataSet = new o_2(entries, label);
        dataSet.T1(Color.parseColor("#FE9955"));
        initLineDataSet(dataSet, color, o_2.a_2.LINEAR);
        n_2 data = new n_2(dataSet);
        reportChart.setData(data);
    }

    /**
     * 保存到通讯录
     */
    public void toAddressBook() {
        Map<String, Object> segments = new HashMap<>();
        segments.put("appVersion", "Android2131951883");
        segments.put("appPlat", "Android");
        // The save event records whether the report was opened from the contacts list or from
        // home.
        if ("AddressBook".equals(fromSource)) {
            segments.put("countlySource", "contacts");
        } else {
            segments.put("countlySource", "home");
        }
        Countly.L().h().h("PERSONALREPORT_SAVE", segments, 1);
        Properties properties = new Properties();
        properties.setProperty("source", "Android");
        properties.setProperty("is_lunar", isLunar ? "1" : "0");
        properties.setProperty("from", "count");
        // LunarDate is given a zero-based month, while the address book entry keeps the one-based
        // value.
        LunarDate date = new LunarDate(year, month - 1, day);
        AddressBook book = new AddressBook();
        book.isLunar = isLunar;
        book.year = year;
        book.month = month;
        book.day = day;
        book.birthday = DateUtils.formatDate(date.getTime());
        // The lunar birthday string is filled only for lunar dates.
        if (isLunar) {
            book.lunarbirthday = date.toLunarString();
        }
        Intent intent = new Intent(context, V9AddressBookAddActivity.class);
        // Extras are collected on a separate Intent and copied onto the launch intent in one
        // putExtras call.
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
        ViewGroup.MarginLayoutParams relativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same scaling against the holographic design size. For example, x = 304 with holoPicWidth
        // 1216 gives 304 * 1216 / 608 = 608.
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
        ViewGroup.MarginLayoutParams relativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same scaling against the flybg design size. For example, x = 215 with flyPicWidth 860
        // gives 430.
        int left = x * flyPicWidth / flyDesignWidth;
        int top = y * flyHeight / flyDesignHeight;
        relativeParams.setMargins(left, top, 0, 0);
        v.setLayoutParams(relativeParams);

    }

    /**
     * report对话框
     */
    public void dialog(String title, String intro, String direction) {
        dialogView = LayoutInflater.from(context)
                .inflate(R.layout.count_vip_dialog, null);

        TextView title_str = (TextView) dialogView.findViewById(R.id.title);
        TextView intro_txt = (TextView) dialogView
                .findViewById(R.id.intro);
        TextView direction_txt = (TextView) dialogView
                .findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);

        title_str.setText(title);
        // Two ideographic spaces indent the first line of the paragraph.
        intro_txt.setText("　　" + intro);
        // Only an exactly empty direction hides the direction line.
        if ("".equals(direction)) {
            direction_txt.setVisibility(View.GONE);
        } else {
            direction_txt.setText("　　" + getString(R.string.vip_report_title30) + direction);
        }

        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(V9CountReportVipActivity.this).dismiss();
            }
        });
        // The content view is set after show(), so the custom layout takes over the window the
        // alert builds when it is shown.
        dialog = (new AlertDialog.Builder(context,
                R.style.home_dialog)).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }


    public class ReportPagerAdapter extends o3.a_2 {

        @Override
        public void b(ViewGroup container, int position, Object object) {
            // The page view was added to the container in j, and it is removed here by the same
            // position.
            container.removeView((View) getPageViews(V9CountReportVipActivity.this).get(position));
        }

        @Override
        public int e() {//就是控件的数量
            return getPageViews(V9CountReportVipActivity.this).size();
        }

        @Override
        public boolean k(View arg0, Object arg1) {
            // The page object returned by j is the view itself, so an identity comparison matches
            // a page to its view.
            return arg0 == (arg1);
        }

        @Override
        public Object j(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem", position + "");
            container.addView((View) getPageViews(V9CountReportVipActivity.this).get(position));
            return getPageViews(V9CountReportVipActivity.this).get(position);
        }

    }


    public static class ItemHolder {
        public TextView title1, title2, directionView;
        public View barView4, barView2, barView1, barView2_2, badgeView, hzView;
    }

    /**
     * 折线图横轴标签
     */
    public class LabelAxisFormatter implements p8.e_2 {
        public List<String> labels;

        public LabelAxisFormatter(List<String> labels) {
            this.labels = labels;
        }

        @Override
        public String a(float value, m8.a_2 axis) {
            // 将浮点数值转换为整数索引
            int index = (int) value;
            if (index >= 0 && index < labels.size()) {
                return labels.get(index);
            }
            // Out-of-range indexes get an empty label instead of an exception.
            return ""; // 如果索引无效，返回空字符串
        }
    }

}
