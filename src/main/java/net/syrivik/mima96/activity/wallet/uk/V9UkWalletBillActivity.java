/*
 * Shows a member's wallet as two ViewPager pages: a statistics page with a pie chart and per-type
 * amounts for one year and month, and a paged bill list that can be filtered by transaction type,
 * level and month. ajaxLoadList asks for one page of bills built from memberId, pageNo and
 * queryString. Its callback fills list_item, sum_list and gd_list and refreshes the list and
 * type-grid adapters. fetchJson asks for the statistics of year and monthValue and fills list_bill
 * for the chart and BillListAdapter. Tab switches, filter clicks, scrolling and returned results
 * first set the shared fields (pageNo, isLoading, noMoreData, the three filter strings, year,
 * monthValue) and then call one of the two loaders. onCreate must run initView before
 * setupViewPager and bindEvents, because both use the views initView finds.
 */
package net.syrivik.mima96.activity.wallet.uk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import app.common.DateUtils;

import com.github.mikephil.charting.highlight.Highlight;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.StatisticsDialogActivity;
import net.syrivik.mima96.domain.finance.Bill;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.viewpager.widget.PagerAdapter;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.PieChartHelper;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

public class V9UkWalletBillActivity extends Activity {
    /**
     * Rows of the bill list page. MonthListAdapter keeps this same list object, so a clear or add
     * here shows up in the list after monthAdapter.notifyDataSetChanged().
     */
    public List<UserInCome> list_item = new ArrayList<UserInCome>();
    /**
     * Per-type entries of the selected month, filled by fetchJson and read by both the pie chart
     * helper and BillListAdapter. It is cleared at the start of each stats response, so entries
     * from two months never mix.
     */
    public List<Bill> list_bill = new ArrayList<Bill>();
    // 月度累计统计
    public List<UserInCome> sum_list = new ArrayList<UserInCome>();
    /**
     * Transaction-type options taken from the typeList of a first-page response; each object is
     * read for its "code" (sent as the type filter) and "text" (shown in the grid). While it is
     * empty, switching to the bill tab reloads the list from page 1.
     */
    public List<JSONObject> gd_list = new ArrayList<JSONObject>();
    public TextView txtCountTitle;
    public TextView txtCountResult;
    public ListView billListView;
    public LinearLayout mFooterView;
    public TextView footView_text;
    public ProgressBar footView_progressBar;
    public MonthListAdapter monthAdapter;
    /**
     * Read from the application object in onCreate and put into the path of both the list and the
     * stats URLs.
     */
    public int memberId;
    /**
     * One-based page of the bill list. The scroll listener raises it before a request,
     * endFailedLoad lowers it again on failure, and every filter change resets it to 1, which
     * makes the next response clear the old rows.
     */
    public int pageNo = 1;
    /**
     * Set by the scroll listener just before a page request and cleared by a successful response
     * or endFailedLoad; while true, further bottom scrolls send no request.
     */
    public boolean isLoading;
    /**
     * Set when a page after the first comes back empty; it stops scroll loading until a filter
     * change or tab switch sets it back to false.
     */
    public boolean noMoreData;
    /**
     * Appended right after the pageNo value in the list URL. It is always rebuilt as levelParam +
     * typeParam + monthParam, and each part is either empty or starts with "&", so the joined text
     * adds only whole query parameters; empty means no filter.
     */
    public String queryString = "";
    public ProgressBar billProgress;
    public BillListAdapter billAdapter;
    public ImageButton backButton;
    /**
     * The "month" extra from the calling Intent; initView reads its first four characters as the
     * year and the rest as the month for the title.
     */
    public String initialMonth;
    public Context context;
    public LinearLayout billTab;
    public LinearLayout statTab;
    /**
     * Page 0 is statPage and page 1 is billPage, the order in which initView adds them to views.
     */
    public ViewPager viewPager;//页卡内容
    public ArrayList<View> views;// Tab页面列表
    public LayoutInflater pageInflater;
    public View billPage;
    public View statPage;
    public ListView statList;
    public TextView totalText;
    public SwipeRefreshLayout mSwipeLayout;
    /**
     * 0 while the statistics page is shown, 1 for the bill list. The tab click handlers act only
     * when this says the other page is showing, so tapping the current tab does nothing.
     */
    public int currentTab = 0;
    public ImageView billTabIcon;
    public ImageView statisticsTabIcon;
    public TextView billTabText;
    public TextView statisticsTabText;
    public TextView topMonthText;
    public TextView typeText;
    public TextView costText;
    public TextView incomeText;
    public LayoutInflater mInflater;
    public LayoutInflater cInflater;
    /**
     * Group label of the top visible row last written to the headers; onScroll compares against it
     * so the headers are only rewritten when the top row moves into another group.
     */
    public String groupName;
    public int newItemCount;
    public LinearLayout screeBox;
    public PieChart pieChart;
    public TextView totalIncomeText;
    public LinearLayout statLayout;
    public ProgressBar statProgress;
    public View view3;
    public View view4;
    public LinearLayout typeBox;
    public LinearLayout levelBox;
    public LinearLayout monthBox;
    /**
     * Year and month of the statistics page, both kept as text taken from a "yyyy年MM月" string, so
     * the month keeps its leading zero. fetchJson sends them as "ym=year-month" and the statistics
     * dialog receives them with 年 and 月 added back.
     */
    public String year;
    public String monthValue;
    public ImageView typeIcon;
    public TextView bottomText;
    public ImageView screeIcon;
    public boolean selectedFlag;
    public boolean pendingFlag;
    public GridView consumeTypeGrid;
    public ConsumeTypeAdapter consumeTypeAdapter;
    public RelativeLayout popLayout;
    public RelativeLayout gridBoxLayout;
    public TextView allText;
    public TextView firstText;
    public TextView secondText;
    /**
     * The three filter parts are kept apart so that changing one filter rebuilds queryString with
     * the other two unchanged; each is empty or a "&key=value" text.
     */
    public String typeParam="";
    public String levelParam="";
    public String monthParam="";
    public TextView beforeTopText;

    /**
     * Formats with the pattern year, 年, month, 月 in the fixed GMT+08:00 zone, so the result does
     * not depend on the device's time zone. A new SimpleDateFormat is made on each call, so no
     * formatter state is shared between calls.
     */
    public static String getDateToString(Date time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");

        // 得到GMT+8的时间格式,需要加上时区
        TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
        formatter.setTimeZone(tz);

        String ctime = formatter.format(time);
        return ctime;
    }

    /**
     * onCreate calls this right after starting the first list request, so the footer stays hidden
     * until the response or a bottom scroll shows it again.
     */
    public final void hideFooter() {
        footView_progressBar.setVisibility(View.GONE);
        footView_text.setVisibility(View.GONE);
    }

    /**
     * The helper builds the chart from list_bill, so this must run only after fetchJson has filled
     * that list. Selecting a slice writes its label into the chart's centre; clearing the
     * selection leaves the last label in place.
     */
    public final void renderPieChart() {
        PieChartHelper.getInstance().setupChart(pieChart, list_bill, "", false);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Pie chart entries are PieEntry objects, so the cast gives access to the slice
                // label.
                PieEntry pe = (PieEntry) e;
                pieChart.setCenterText(pe.getLabel());
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    /**
     * Sends one page request and returns at once; the results arrive later in onSuccess or
     * onError. Callers must therefore set pageNo, noMoreData and queryString before calling, and
     * the callbacks are the only place list_item, sum_list and gd_list change.
     */
    public void ajaxLoadList(){
        // With pageNo 2 and queryString "&level=1" the URL ends in
        // "/wallet/list/<memberId>?pageNo=2&level=1", and UrlBuilder then adds the app parameters.
        String url = UrlBuilder.appendAppParams("https://api.walletapp.example/apiv3/uk/app/fc/user/wallet/list/" + this.memberId+"?pageNo="+this.pageNo+this.queryString);
        Log.i("url=",url);
        AuthRequest req = new AuthRequest(this.context, Request.Method.GET, url, "wallet_list",false) {
            // A network failure rolls the page back and shows the list again, so rows loaded
            // earlier stay visible and the same page can be asked for on the next bottom scroll.
            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                endFailedLoad();
                billProgress.setVisibility(View.GONE);//隐藏加载进度
                billListView.setVisibility(View.VISIBLE);
                ToastUtil.showCenterToast(context,getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    billProgress.setVisibility(View.GONE);//隐藏加载进度
                    billListView.setVisibility(View.VISIBLE);//显示ListView
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // Both the first-page block and the main branch below read "code": one with
                    // getInt and one with getString, which turns the number 0 into "0", so both
                    // agree for a success code of 0.
                    JSONObject json = new JSONObject(result);
                    //清空之前搜出来的集合
                    if(pageNo==1){
                        // Only a first-page response resets the three lists; later pages add to
                        // them. The type grid is also refilled only here, so a filter change,
                        // which resets pageNo to 1, also reloads the type options.
                        list_item.clear();
                        sum_list.clear();
                        gd_list.clear();
                        if(json.getInt("code")==0) {
                            JSONArray gd_array = json.getJSONObject("data").getJSONArray("typeList");
                            for(int j=0;j<gd_array.length();j++){
                                JSONObject t=gd_array.getJSONObject(j);
                                gd_list.add(t);
                            }
                            consumeTypeAdapter.notifyDataSetChanged();
                        }
                    }
                    if ("0".equals(json.getString("code"))) {
                        // Cleared as soon as a success code arrives, so the next bottom scroll may
                        // ask for the following page.
                        isLoading=false;
                        JSONObject tempJSONObject=json.getJSONObject("data");
                        JSONArray ymTotal=tempJSONObject.getJSONArray("ymTotal");
                        JSONArray jArray = tempJSONObject.getJSONArray("list");
                        int tempLength=jArray.length();

                        // 月度累计
                        for(int i=0;i<ymTotal.length();i++){
                            // contains uses UserInCome.equals, so a monthly total equal by that
                            // method to one already stored is not added twice across pages.
                            UserInCome tempBill = mapper.readValue(
                                    ymTotal.getJSONObject(i).toString(), UserInCome.class);
                            if (!sum_list.contains(tempBill)) {
                                sum_list.add(tempBill);
                            }
                        }
                        //显示列表
                        if (jArray.length() > 0) {
                            // 解析JSON数组
                            for (int i = 0; i < jArray.length(); i++) {
                                // The same duplicate check holds for rows: a row already in
                                // list_item from an earlier page is skipped instead of being shown
                                // twice.
                                UserInCome tempItem = mapper.readValue(
                                        jArray.getJSONObject(i).toString(), UserInCome.class);

                                if (!list_item.contains(tempItem)) {
                                    list_item.add(tempItem);
                                }
                            }
                            // After a first page the bottom headers show sum_list entry 0; after
                            // later pages they are left to the scroll listener, which picks the
                            // entry whose ym matches the top row.
                            if(pageNo ==1){
                                incomeText.setText(getString(R.string.wallet_income)+getString(R.string.currency_symbol_uk)+sum_list.get(0).getIncome());//收入
                                costText.setText(getString(R.string.wallet_expenditure)+getString(R.string.currency_symbol_uk)+sum_list.get(0).getCost());//支出
                            }
                            footView_text.setVisibility(View.GONE);
                            footView_progressBar.setVisibility(View.GONE);
                            monthAdapter.notifyDataSetChanged();
                        } else{
                            // An empty first page shows the no-data text but leaves noMoreData
                            // false, so a later filter change can still load; an empty later page
                            // sets noMoreData and shows the end-of-list text.
                            if(pageNo==1&&jArray.length()==0){
                                footView_text.setVisibility(View.VISIBLE);
                                footView_text.setText(getString(R.string.no_data));
                                footView_progressBar.setVisibility(View.GONE);
                                monthAdapter.notifyDataSetChanged();
                            }else{
                                noMoreData = true;
                                footView_text.setVisibility(View.VISIBLE);
                                footView_progressBar.setVisibility(View.GONE);
                                footView_text.setText(getString(R.string.message_board_no_more_data));
                                monthAdapter.notifyDataSetChanged();
                            }

                        }
                    } else {
                        // A non-zero code rolls the page back like a network failure and shows the
                        // server's "message" text.
                        endFailedLoad();
                        monthAdapter.notifyDataSetChanged();
                        ToastUtil.showCenterToast(context, json.getString("message"));
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing field or a Jackson mapping error,
                    // also rolls the page back so the same page can be asked for again.
                    e.printStackTrace();
                    endFailedLoad();
                    monthAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Ends a failed page request. It rolls back the page that the scroll listener advanced before
     * sending, so the next scroll to the bottom asks for the same page again. The page number
     * never drops below 1.
     */
    private void endFailedLoad() {
        isLoading=false;
        if(pageNo>1){
            pageNo=pageNo-1;
        }
        footView_progressBar.setVisibility(View.GONE);
    }

    /**
     * Order matters: the month extra must set monthParam and queryString before the first list
     * request, and initView must find the views and set year and monthValue before setupViewPager,
     * bindEvents and fetchJson use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bill_index);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        cInflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        // When present, this becomes the starting month filter of the list and the month in the
        // list title.
        initialMonth = intent.getStringExtra("month");
        if (StringUtils.isNotBlank(initialMonth)) {
            // A month passed in by the caller becomes the starting filter of the bill list. It is
            // kept as monthParam when any filter below rebuilds queryString.
            monthParam = "&ym=" + initialMonth;
            queryString = monthParam;
        }
        this.context = this;
        this.mInflater = getLayoutInflater();
        initView();
        setupViewPager();
        bindEvents();
        // The list request and the statistics request are both started here, so both pages have
        // data no matter which tab is shown first.
        ajaxLoadList();
        hideFooter();
        // Uses the year and monthValue that initView took from the current date.
        fetchJson();
    }

    /**
     * Shows the spinner and hides the stats layout, then requests the totals for year and
     * monthValue; for monthValue "05" the URL ends in "?ym=<year>-05". Every callback path hides
     * the spinner and stops the swipe-refresh indicator, so a pull to refresh never stays stuck.
     */
    public void fetchJson() {
        statProgress.setVisibility(View.VISIBLE);
        statLayout.setVisibility(View.GONE);
        String url = UrlBuilder.appendAppParams("https://api.walletapp.example/apiv3/uk/app/fc/user/wallet/stat/" + this.memberId + "?ym=" + year + "-" + monthValue);
        Log.i("url",url);
        AuthRequest request = new AuthRequest(this.context, Request.Method.GET, url, "wallst_stat", false) {
            @Override
            public void onError(VolleyError error) {
                statProgress.setVisibility(View.GONE);
                statLayout.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Cleared before the code is checked, so an error code leaves no entries from
                    // the previous month.
                    list_bill.clear();
                    statProgress.setVisibility(View.GONE);
                    mSwipeLayout.setRefreshing(false);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 shows the stats layout; other codes keep it hidden and show the
                    // server message.
                    if (jsonObject.getInt("code")==0)
                    {
                        statLayout.setVisibility(View.VISIBLE);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataObject.getJSONArray("list");
                        // The total comes from getDouble and is printed with Java's default double
                        // text, so 12.5 shows as "12.5" and not "12.50".
                        totalIncomeText.setText(getString(R.string.currency_symbol_uk)+dataObject.getDouble("totalAmount"));
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            Bill tempBill = mapper.readValue(jsonArray.getJSONObject(i).toString(), Bill.class);
                            // Entries equal by Bill.equals are kept once, so getCount and the
                            // chart see each entry a single time.
                            if (!list_bill.contains(tempBill)){
                                list_bill.add(tempBill);
                            }

                        }
                        // With no entries the chart and the views view3 and view4 are hidden, and
                        // renderPieChart runs only when there is data to draw.
                        if (list_bill.size() > 0){
                            pieChart.setVisibility(View.VISIBLE);
                            view3.setVisibility(View.VISIBLE);
                            view4.setVisibility(View.VISIBLE);
                            renderPieChart();
                        }else{
                            view3.setVisibility(View.GONE);
                            view4.setVisibility(View.GONE);
                            pieChart.setVisibility(View.GONE);
                        }
                        // The count of entries fills the placeholder in the
                        // wallet_bill_total_income_msg string.
                        totalText.setText(getString(R.string.wallet_bill_total_income_msg, list_bill.size()));
                        billAdapter.notifyDataSetChanged();
                    } else {
                        mSwipeLayout.setRefreshing(false);
                        statLayout.setVisibility(View.GONE);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    statProgress.setVisibility(View.GONE);
                    statLayout.setVisibility(View.GONE);
                    mSwipeLayout.setRefreshing(false);
                    Toast.makeText(context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Inflates both pager pages and looks up every view the other methods use; the pages are
     * inflated without a parent because ViewPager adds them itself in instantiateItem.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageInflater = getLayoutInflater();
        views = new ArrayList<View>();
        billPage = pageInflater.inflate(R.layout.v9_wallet_bill_list, null);
        statPage = pageInflater.inflate(R.layout.v9_wallet_bill_stat, null);
        // The order of these two adds decides the page index: statistics at 0, bill list at 1,
        // which currentTab and onPageSelected both rely on.
        views.add(statPage);
        views.add(billPage);
        billListView = (ListView) billPage.findViewById(R.id.xinpiao_lv);
        // The list stays hidden behind its spinner until the first list response arrives.
        billListView.setVisibility(View.GONE);
        billProgress = (ProgressBar) billPage.findViewById(R.id.xinpiao_progressBar);//流水进度条
        billProgress.setVisibility(View.VISIBLE);//显示进度条
        typeText = (TextView) billPage.findViewById(R.id.scree_type_tv);
        bottomText = (TextView) billPage.findViewById(R.id.scree_tv_buttom);
        incomeText = (TextView) billPage.findViewById(R.id.income_tv);
        costText = (TextView) billPage.findViewById(R.id.cost_tv);
        topMonthText = (TextView) billPage.findViewById(R.id.top_month_tv);
        typeBox = (LinearLayout) billPage.findViewById(R.id.scree_box_type);
        levelBox = (LinearLayout) billPage.findViewById(R.id.scree_box_level);
        monthBox = (LinearLayout) billPage.findViewById(R.id.scree_box_month);
        typeIcon = (ImageView) billPage.findViewById(R.id.type_iv);
        screeIcon = (ImageView) billPage.findViewById(R.id.scree_iv);
        pieChart = (PieChart) statPage.findViewById(R.id.spread_pie_chart);
        totalIncomeText = (TextView) statPage.findViewById(R.id.total_income);
        statLayout = (LinearLayout) statPage.findViewById(R.id.linearLayout);
        statProgress = (ProgressBar) statPage.findViewById(R.id.progressBar);
        view3 = statPage.findViewById(R.id.view3);
        view4 =  statPage.findViewById(R.id.view4);
        statList = (ListView) statPage.findViewById(R.id.listView);
        totalText = (TextView) statPage.findViewById(R.id.total_tv);
        billAdapter = new BillListAdapter();
        statList.setAdapter(billAdapter);
        mSwipeLayout = (SwipeRefreshLayout) statPage.findViewById(R.id.swipe_refresh_layout_home);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        billTab = (LinearLayout) findViewById(R.id.linearLayout1);
        statTab = (LinearLayout) findViewById(R.id.linearLayout2);
        billTabText = (TextView) findViewById(R.id.bill_tv);
        statisticsTabText = (TextView) findViewById(R.id.statistics_tv);
        billTabIcon = (ImageView) findViewById(R.id.bill_img);
        statisticsTabIcon = (ImageView) findViewById(R.id.statistics_img);
        consumeTypeGrid=(GridView) findViewById(R.id.consume_type_gd);
        allText = (TextView) findViewById(R.id.all_tv);
        firstText= (TextView) findViewById(R.id.first_tv);
        secondText = (TextView) findViewById(R.id.second_tv);
        popLayout =(RelativeLayout) findViewById(R.id.pop_rl);
        gridBoxLayout =(RelativeLayout) findViewById(R.id.grid_box_rl);
        screeBox=(LinearLayout) findViewById(R.id.scree_box_ll);
        txtCountTitle=(TextView) findViewById(R.id.txtCountResultTitle);
        txtCountResult=(TextView) findViewById(R.id.txtCountResultTitle2);
        beforeTopText = (TextView) findViewById(R.id.title_tv_all);
        // initialMonth.substring(0,4) is shown as the year and everything after it as the month,
        // so a six-character value gives a four-digit year and a two-digit month.
        if(StringUtils.isNotBlank(initialMonth)){
            txtCountTitle.setText(getString(R.string.teacher_withdraw_inout)+initialMonth.substring(0,4)+"年"+initialMonth.substring(4)+"月");
        }else{
            txtCountTitle.setText(getString(R.string.teacher_withdraw_inout));
        }
        // Writes the current month as "yyyy年MM月" and then parses the text back: splitting on 年
        // gives the year and "MM月", and splitting that on 月 gives the month, so the text
        // "2xxx年07月" gives year "2xxx" and monthValue "07".
        Calendar c = Calendar.getInstance();
        txtCountResult.setText(DateUtils.formatWithPattern(c.getTime(), "yyyy年MM月"));
        String[]sArr=txtCountResult.getText().toString().split("年");
        String year_temp=sArr[0];
        String month_temp=sArr[1].split("月")[0];
        year=year_temp;
        monthValue=month_temp;

        // The footer is only inflated here; setupViewPager adds it to the list after the rows, so
        // it always sits at position list_item.size().
        mFooterView = (LinearLayout)cInflater.inflate(R.layout.v9_listview_footer, null, false);
        footView_text = (TextView) mFooterView.findViewById(R.id.tvFooterMore);//footview文本，初始隐藏
        footView_progressBar = (ProgressBar) mFooterView.findViewById(R.id.list_footer_progress);//footview进度条，初始隐藏
        // The grid adapter reads gd_list, which stays empty until the first list response fills
        // it.
        consumeTypeAdapter=new ConsumeTypeAdapter();
        consumeTypeGrid.setAdapter(consumeTypeAdapter);

    }

    /**
     * Attaches the two prebuilt pages, styles the tabs for currentTab, binds monthAdapter to
     * list_item with the footer after it, and registers the page listener. currentTab is 0 when
     * onCreate calls this, so the statistics page is shown first.
     */
    public final void setupViewPager(){
        ConsumeTypeViewPagerAdapter adapter = new ConsumeTypeViewPagerAdapter();
        viewPager.setAdapter(adapter);
        if(currentTab==1){
            //显示账单明细
            txtCountTitle.setVisibility(View.VISIBLE);
            txtCountResult.setVisibility(View.GONE);
            viewPager.setCurrentItem(1);
            billTabText.setTextColor(Color.parseColor("#C115FE"));
            statisticsTabText.setTextColor(Color.parseColor("#333333"));
            this.billTabIcon.setBackgroundResource(R.drawable.bill_select);
            this.statisticsTabIcon.setBackgroundResource(R.drawable.statistics_unselect);
        }else if(currentTab==0){
            //显示统计
            txtCountTitle.setVisibility(View.GONE);
            txtCountResult.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            billTabText.setTextColor(Color.parseColor("#333333"));
            statisticsTabText.setTextColor(Color.parseColor("#C115FE"));
            this.billTabIcon.setBackgroundResource(R.drawable.bill_unselect);
            this.statisticsTabIcon.setBackgroundResource(R.drawable.statistics_select);
        }
        // The adapter is given list_item itself, so every change the list callback makes to that
        // list is what this adapter shows.
        monthAdapter = new MonthListAdapter(context, list_item);
        billListView.setAdapter(monthAdapter);
        billListView.addFooterView(mFooterView);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Fires both for swipes and for setCurrentItem calls from the tab buttons. Page 0
            // always resets to the current month and reloads the stats; page 1 reloads the list
            // from page 1 only while gd_list is still empty.
            @Override
            public void onPageSelected(int pos) {
                switch (pos){
                    case 0:
                        // Any month chosen earlier in the statistics dialog is dropped here; the
                        // stats page always reopens on the current month.
                        Calendar c = Calendar.getInstance();
                        txtCountResult.setText(DateUtils.formatWithPattern(c.getTime(), "yyyy年MM月"));
                        String[]sArr=txtCountResult.getText().toString().split("年");
                        String year_temp=sArr[0];
                        String month_temp=sArr[1].split("月")[0];
                        year=year_temp;
                        monthValue=month_temp;
                        fetchJson();
                        currentTab = 0;
                        //顶部文字效果
                        txtCountTitle.setVisibility(View.GONE);
                        txtCountResult.setVisibility(View.VISIBLE);
                        //第一个按钮绑定
                        V9UkWalletBillActivity.this.viewPager.setCurrentItem(0);
                        V9UkWalletBillActivity.this.billTabText.setTextColor(Color.parseColor("#333333"));
                        V9UkWalletBillActivity.this.statisticsTabText.setTextColor(Color.parseColor("#C115FE"));
                        V9UkWalletBillActivity.this.billTabIcon.setBackgroundResource(R.drawable.bill_unselect);
                        V9UkWalletBillActivity.this.statisticsTabIcon.setBackgroundResource(R.drawable.statistics_select);
                        break;
                    case 1:
                        currentTab=1;
                        // An empty gd_list means no first page has filled the type options yet, so
                        // paging is reset and the list is requested again.
                        if (gd_list.size() == 0){
                            pageNo = 1;
                            noMoreData = false;
                            ajaxLoadList();
                        }
                        txtCountTitle.setVisibility(View.VISIBLE);
                        txtCountResult.setVisibility(View.GONE);
                        //第二个按钮绑定
                        V9UkWalletBillActivity.this.viewPager.setCurrentItem(1);
                        billTabText.setTextColor(Color.parseColor("#C115FE"));
                        statisticsTabText.setTextColor(Color.parseColor("#333333"));
                        billTabIcon.setBackgroundResource(R.drawable.bill_select);
                        statisticsTabIcon.setBackgroundResource(R.drawable.statistics_unselect);
                        break;
                }

            }
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    /**
     * Wires every click, scroll and refresh handler; each filter handler follows the same steps:
     * store its filter part, rebuild queryString, reset pageNo and noMoreData, show the spinner,
     * zero the totals and call ajaxLoadList.
     */
    public void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The footer follows the rows, so a click at position list_item.size() is the
                // footer and opens nothing.
                if (position == list_item.size()) {
                    // 点击到FooterView不做任何操作
                }
                else {
                    // 点击到正常的列表选项可以跳转。
                    Intent intent = new Intent(context, V9UkWalletBillDetailActivity.class);
                    // Only the row's id is passed; the detail screen gets the rest itself.
                    intent.putExtra("id", list_item.get(position).getId());
                    startActivity(intent);
                }

            }
        });

        billListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Loads the next page only when scrolling has stopped, the last visible position is
            // the adapter's last one (the footer, since getCount counts it), and that position is
            // at least 10. With 20 rows plus the footer, getCount is 21, so stopping with position
            // 20 visible loads more; a list of 9 rows never pages.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 加载更多功能的代码
                        if (!isLoading && !noMoreData){
                            // The page is raised before the request; if the request fails,
                            // endFailedLoad lowers it again so no page is skipped.
                            pageNo += 1;
                            isLoading = true;
                            footView_text.setText(V9UkWalletBillActivity.this.getString(R.string.jmui_loading));
                            footView_progressBar.setVisibility(View.VISIBLE);
                            ajaxLoadList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The bottom headers follow the month of the top visible row, but only once more
                // than five rows are loaded.
                Log.e(context.getClass().getSimpleName(), "onScroll: 1" + firstVisibleItem );
                // 获取用户当前看的item来获取月份
                if(list_item.size()>5){
                    if(firstVisibleItem>0){
                        // Headers are rewritten only when the top row's group label differs from
                        // groupName; the matching sum_list entry is found by comparing getYm
                        // values, and if none matches only groupName changes.
                        if(!list_item.get(firstVisibleItem).getGroupName().equals(groupName)){
                            //置顶月赋值
                            groupName = list_item.get(firstVisibleItem).getGroupName();
                            for(int i = 0; i< sum_list.size(); i++){
                                if(list_item.get(firstVisibleItem).getYm().equals(sum_list.get(i).getYm())){
                                    //置底月布局
                                    incomeText.setText(getString(R.string.wallet_income)+getString(R.string.currency_symbol_uk)+sum_list.get(i).getIncome());
                                    costText.setText(getString(R.string.wallet_expenditure)+getString(R.string.currency_symbol_uk)+sum_list.get(i).getCost());
                                    topMonthText.setText(list_item.get(firstVisibleItem).getGroupName());
                                    txtCountTitle.setText(getString(R.string.teacher_withdraw_inout)+"("+list_item.get(firstVisibleItem).getGroupName()+")");
                                }
                            }
                        }
                    }else if(firstVisibleItem==0){
                        // At the very top the headers are rewritten on every scroll event, with no
                        // groupName check, so they always show the first row's month.
                        groupName = list_item.get(firstVisibleItem).getGroupName();
                        for(int i = 0; i< sum_list.size(); i++){
                            if(list_item.get(firstVisibleItem).getYm().equals(sum_list.get(i).getYm())) {
                                //置底月布局
                                incomeText.setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_uk) + sum_list.get(i).getIncome());
                                costText.setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_uk) + sum_list.get(i).getCost());
                                topMonthText.setText(list_item.get(firstVisibleItem).getGroupName());
                                txtCountTitle.setText(getString(R.string.teacher_withdraw_inout) + "(" + list_item.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }
                    }
                }
            }
        });

        // Acts only when the statistics page is showing, so a second tap on the bill tab sends no
        // request.
        billTab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in onPageSelected, the list is reloaded from page 1 only while no
                        // type options have arrived.
                        if(currentTab==0){
                            if (gd_list.size() == 0){
                                pageNo = 1;
                                noMoreData = false;
                                ajaxLoadList();
                            }
                            txtCountTitle.setVisibility(View.VISIBLE);
                            txtCountResult.setVisibility(View.GONE);
                            currentTab=1;
                            V9UkWalletBillActivity.this.viewPager.setCurrentItem(1);
                            V9UkWalletBillActivity.this.billTabText.setTextColor(Color.parseColor("#C115FE"));
                            V9UkWalletBillActivity.this.statisticsTabText.setTextColor(Color.parseColor("#333333"));
                            V9UkWalletBillActivity.this.billTabIcon.setBackgroundResource(R.drawable.bill_select);
                            V9UkWalletBillActivity.this.statisticsTabIcon.setBackgroundResource(R.drawable.statistics_unselect);
                        }

                    }
                }
        );

        // Acts only from the bill page; it resets the stats to the current month before reloading
        // them.
        statTab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(currentTab==1){
                            Calendar c = Calendar.getInstance();
                            txtCountResult.setText(DateUtils.formatWithPattern(c.getTime(), "yyyy年MM月"));
                            String[]sArr=txtCountResult.getText().toString().split("年");
                            String year_temp=sArr[0];
                            String month_temp=sArr[1].split("月")[0];
                            year=year_temp;
                            monthValue=month_temp;
                            fetchJson();
                            txtCountTitle.setVisibility(View.GONE);
                            txtCountResult.setVisibility(View.VISIBLE);
                            currentTab = 0;
                            V9UkWalletBillActivity.this.viewPager.setCurrentItem(0);
                            V9UkWalletBillActivity.this.billTabText.setTextColor(Color.parseColor("#333333"));
                            V9UkWalletBillActivity.this.statisticsTabText.setTextColor(Color.parseColor("#C115FE"));
                            V9UkWalletBillActivity.this.billTabIcon.setBackgroundResource(R.drawable.bill_unselect);
                            V9UkWalletBillActivity.this.statisticsTabIcon.setBackgroundResource(R.drawable.statistics_select);
                        }
                    }
                }
        );

        // A type choice stores "&type=" plus the item's "code" and shows its "text". If either
        // field is missing, the JSONException is caught after the popup is hidden and before any
        // filter or paging field changes, so no request is sent.
        consumeTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(context.getClass().getSimpleName(), "onItemClick: " + gd_list.get(position) );
                // 点击后填满账户的搜索字段
                try {
                    popLayout.setVisibility(View.GONE);
                    typeParam="&type="+gd_list.get(position).getString("code");
                    typeText.setText(gd_list.get(position).getString("text"));
                    // 拼凑查询语句
                    queryString = levelParam+typeParam+ monthParam;
                    // Paging is reset so the response clears the old rows instead of adding to
                    // them, and the totals are zeroed until the new first page writes the real
                    // ones.
                    pageNo = 1;
                    noMoreData = false;
                    billProgress.setVisibility(View.VISIBLE);
                    billListView.setVisibility(View.GONE);
                    //显示之前清空0.0
                    incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                    costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                    ajaxLoadList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // A tap on the popup layer closes it with no filter change.
        popLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                popLayout.setVisibility(View.GONE);
            }
        });

        // A tap toggles the popup: opening it from here shows the type grid and hides the level
        // box, so only one chooser is visible at a time.
        typeBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(popLayout.getVisibility() == View.VISIBLE){
                    popLayout.setVisibility(View.GONE);
                }else{
                    popLayout.setVisibility(View.VISIBLE);
                    gridBoxLayout.setVisibility(View.VISIBLE);
                    screeBox.setVisibility(View.GONE);
                }
            }
        });

        // Same toggle as the type box, but opening it shows the level box and hides the type grid.
        levelBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(popLayout.getVisibility() == View.VISIBLE){
                    popLayout.setVisibility(View.GONE);
                }else{
                    popLayout.setVisibility(View.VISIBLE);
                    gridBoxLayout.setVisibility(View.GONE);
                    screeBox.setVisibility(View.VISIBLE);
                }
            }
        });
        // The month is chosen in another activity under request code 1; its result is applied in
        // onActivityResult.
        monthBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                popLayout.setVisibility(View.GONE);
                Intent intent = new Intent(context, V9UkWalletSelectYMDorYM.class);
                startActivityForResult(intent, 1);
            }
        });

        // Clears only the level filter; the type and month filters stay in queryString.
        allText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                levelParam="";
                queryString = levelParam+typeParam+monthParam;
                bottomText.setText("全部");
                popLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                billProgress.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                //显示之前清空0.0
                incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                ajaxLoadList();
            }
        });

        // Level 1 and level 2 below differ only in the value sent and the label shown; both keep
        // the type and month filters.
        firstText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                levelParam="&level=1";
                queryString = levelParam+typeParam+monthParam;
                bottomText.setText("推广");
                popLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                billProgress.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                //显示之前清空0.0
                incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                ajaxLoadList();
            }
        });

        // Clears only the type filter, leaving level and month in place.
        beforeTopText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                popLayout.setVisibility(View.GONE);
                typeText.setText("全部交易类型");
                typeParam="";
                queryString = levelParam+typeParam+monthParam;
                pageNo = 1;
                noMoreData = false;
                billProgress.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                //显示之前清空0.0
                incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                ajaxLoadList();
            }
        });

        secondText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                levelParam="&level=2";
                queryString = levelParam+typeParam+monthParam;
                bottomText.setText("辅导");
                popLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                billProgress.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                //显示之前清空0.0
                incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_uk) + "0.00");
                ajaxLoadList();
            }
        });

        // Opens the statistics month picker under request code 2, passing the current year and
        // month with 年 and 月 added so the dialog can show them.
        txtCountResult.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(context, StatisticsDialogActivity.class);
                intent.putExtra("year", year + "年");
                intent.putExtra("month", monthValue + "月");
                startActivityForResult(intent, 2);
            }
        });


        // A pull to refresh reloads the stats for the year and month already selected, without
        // resetting them to the current month.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                fetchJson();
            }
        });
    }


    /**
     * Countly's start call here is paired with its stop call in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //添加埋点
        Countly.sharedInstance().onStop();
    }

    /**
     * Serves the two prebuilt page views from views; no page is ever created anew.
     */
    public class ConsumeTypeViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity is the right
            // match.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem",""+position);
            // The same View object is added each time; destroyItem removes it from the container
            // so it can be added again when the page comes back.
            container.addView(views.get(position));
            return views.get(position);

        }

        @Override
        public void destroyItem(ViewGroup container,int position,Object object) {
            container.removeView(views.get(position));
        }
    }

    /**
     * Rows of the statistics list, one per list_bill entry, showing the type name and amount.
     */
    public class BillListAdapter extends android.widget.BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener memoryCache = new FadeInDisplayListener();

        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho)
                .showImageOnFail(R.drawable.nopho)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        @Override
        public int getCount() {
            return list_bill.size();
        }

        @Override
        public Object getItem(int i) {
            return list_bill.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A recycled row keeps its holder in the tag, so the two text views are looked up only
         * when a row is first inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.bill_item, viewGroup, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.name);
                holder.moneyText = (TextView) view.findViewById(R.id.money);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Rows are only filled while list_bill has entries.
            if(list_bill.size()>0){
                holder.nameText.setText(list_bill.get(i).getTypeName());
                holder.moneyText.setText(getString(R.string.currency_symbol_uk) + list_bill.get(i).getAmount());
            }

            return view;
        }

        public class ViewHolder {
            public TextView nameText;
            public TextView moneyText;
        }
    }

    // 账单明细列表
    public class MonthListAdapter extends BaseAdapter {
        /**
         * Used only to get an inflater for new rows.
         */
        public Context context;

        /**
         * The very list object passed in, list_item in this activity, not a copy.
         */
        public List<UserInCome> list;

        public MonthListAdapter(Context context, List<UserInCome> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public UserInCome getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder stored in the view's tag, so findViewById runs
            // once per inflated row.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bill_month_list_item, null);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView
                        .findViewById(R.id.photo_iv);
                holder.sourceText = (TextView) convertView
                        .findViewById(R.id.source);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.time);
                holder.groupText = (TextView) convertView
                        .findViewById(R.id.alpha);
                holder.amountText = (TextView) convertView
                        .findViewById(R.id.number);
                holder.incomeAmountText = (TextView) convertView
                        .findViewById(R.id.income);
                holder.expenseText = (TextView) convertView
                        .findViewById(R.id.output);
                holder.fromUserText = (TextView) convertView
                        .findViewById(R.id.name);
                holder.detailLayout = (RelativeLayout) convertView
                        .findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row hides its detail layout, whatever a recycled row showed before.
            UserInCome income = list.get(position);
            // 隐藏详情布局
            holder.detailLayout.setVisibility(View.GONE);

            // Only the first row shows a group label; other rows clear it.
            if (position == 0) {
                holder.groupText.setText(income.getGroupName());
            } else {
                holder.groupText.setText("");
            }

            holder.sourceText.setText(String.valueOf(income.getItemName()));
            holder.fromUserText.setText(income.getFromUserName());
            holder.timeText.setText(income.getCreatedAt());
            // "addition" rows show "+ " with the currency symbol and amount in red with the add
            // icon; "subtract" rows show "- " in gold with the subtract icon.
            if ("addition".equals(income.getRecordCalc())) {
                holder.amountText.setText(String.valueOf("+ " + getString(R.string.currency_symbol_uk)+income.getAmount()));
                holder.amountText.setTextColor(V9UkWalletBillActivity.this.getResources().getColor(R.color.red));
                holder.photoView.setImageResource(R.mipmap.wallet_icon_bill_add);
            } else if ("subtract".equals(income.getRecordCalc())) {
                holder.amountText.setText(String.valueOf("- " + getString(R.string.currency_symbol_uk)+income.getAmount()));
                holder.amountText.setTextColor(V9UkWalletBillActivity.this.getResources().getColor(R.color.v9_default_gold));
                holder.photoView.setImageResource(R.mipmap.wallet_icon_bill_sub);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView photoView;
            public TextView sourceText;
            public TextView timeText;
            public TextView groupText;
            public TextView amountText;
            public TextView incomeAmountText;
            public TextView expenseText;
            public TextView fromUserText;
            public RelativeLayout detailLayout;
        }
    }

    /**
     * Finds the grid cell's text view once, when the cell is inflated, and is kept in the cell's
     * tag for reuse.
     */
    public static class ConsumeTypeViewHolder{
        public TextView timeText;
        public ConsumeTypeViewHolder(View tempView){
            this.timeText =(TextView) tempView.findViewById(R.id.timetv);
        }
    }

    /**
     * Cells of the type grid, one per gd_list entry; the adapter is told of changes only after a
     * first-page response refills gd_list.
     */
    public class ConsumeTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gd_list.size();
        }
        @Override
        public Object getItem(int position) {
            return gd_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConsumeTypeViewHolder holder=null;
            if (convertView == null) {
                convertView = cInflater.inflate( R.layout.v9_wallet_consume_type_grid_item, parent, false);
                holder=new ConsumeTypeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ConsumeTypeViewHolder) convertView.getTag();
            }
            try {
                // An entry without "text" leaves the cell's text as it was and only prints the
                // exception.
                holder.timeText.setText(gd_list.get(position).getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    //接收选择日期Activity的返回值
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 is taken as a month choice whatever the request code. The "result"
        // extra becomes monthParam as it is, so it must already be a "&key=value" text, and "show"
        // is the label written to the month header and the list title.
        if(resultCode==1){
            String result=data.getExtras().getString("result");
            String show=data.getExtras().getString("show");
            Log.i("onActivityResult",result);
            Log.i("onActivityResult",show);
            topMonthText.setText(show);
            // Replacing only monthParam keeps the level and type filters in the rebuilt
            // queryString.
            monthParam = result;
            queryString = levelParam+typeParam+monthParam;
            pageNo = 1;
            noMoreData = false;
            billProgress.setVisibility(View.VISIBLE);
            billListView.setVisibility(View.GONE);
            //显示之前清空0.0
            incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_uk) + "0.00");
            costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_uk) + "0.00");
            txtCountTitle.setText(getString(R.string.teacher_withdraw_inout)+show);
            ajaxLoadList();
        }else if(requestCode == 2){
            //接收statistics
            if (data != null){
                // The statistics dialog returns text in the "yyyy年MM月" form, parsed here the same
                // way initView parses the current month, and the stats are reloaded for it.
                String extraData = data.getExtras().getString("result");
                txtCountResult.setText(extraData);
                String[]sArr = extraData.split("年");
                String year_temp=sArr[0];
                String month_temp= sArr[1].split("月")[0];
                year = year_temp;
                monthValue = month_temp;
                fetchJson();
            }
        }
    }
}
