/*
 * Shows a member's wallet on two swipeable pages: a monthly statistics page with a pie chart and
 * per-type totals, and a paged, filterable list of income and expense records. onCreate finds the
 * views, builds the pager, wires every listener, then sends the first list request and the first
 * statistics request. On the list side, the scroll listener, the filter handlers and ajaxLoadList
 * share page, loading, lastPage and the composed query string, and responses append into incomes
 * and monthTotals. On the statistics side, year and month are parsed from monthText's "yyyy年MM月"
 * text, and fetchJson refills bills for BillListAdapter and the chart. Date pickers report back
 * through onActivityResult, which either restarts the list at page 1 or reloads the statistics.
 */
package net.syrivik.mima96.activity.wallet;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.PieChartHelper;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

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

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Hosts both pages. Tab index 0 is statistics and 1 is the bill list, matching the order initView
 * adds the pages, so pager positions and selectedTab values mean the same thing.
 */
public class V9WalletBillActivity extends Activity {

    private TextView billTabText;
    private TextView statisticsTabText;
    private TextView monthText;
    private ViewPager viewPager;
    private LayoutInflater layoutInflater;
    private ArrayList<View> pages;
    private ImageView billIcon;
    private ImageView statisticsIcon;
    /**
     * The handlers below keep this in step with the pager position, and the tab-bar clicks read it
     * to decide whether a switch is needed.
     */
    public int selectedTab = 0;// 0 统计页  1 账单列表页
    private int memberId;
    /**
     * Parsed from monthText's text, so for "2024年03月" month is "03" and year is "2024"; fetchJson
     * joins them as ym=2024-03.
     */
    private String month;
    private String year;

    private TextView typeText;
    private LinearLayout screenBox;
    private TextView screenBottomText;
    private LinearLayout typeBox;
    private LinearLayout levelBox;
    private LinearLayout monthBox;
    private ListView billList;
    private IncomeListAdapter incomeAdapter;
    private LayoutInflater inflater;
    private LayoutInflater adapterInflater;
    private TextView incomeText;
    private TextView costText;
    private TextView topMonthText;
    private String groupName;
    private ProgressBar footerProgress;
    /**
     * Set by the scroll listener before asking for the next page and cleared on a successful code
     * "0" response or in endFailedLoad, so a second page request can't start while one is pending.
     */
    private boolean loading;
    /**
     * Set only when a page after the first returns no records; every filter change or list reload
     * resets it to false so scrolling can page again.
     */
    private boolean lastPage;
    private ProgressBar billProgress;
    /**
     * 1-based pageNo sent to the list service. The scroll listener raises it, endFailedLoad lowers
     * it on failure, and filter changes reset it to 1, which makes the next response clear the old
     * lists.
     */
    public int page = 1;
    /**
     * IncomeListAdapter is handed this same list in setupViewPager, so records appended here
     * appear after notifyDataSetChanged.
     */
    public List<UserInCome> incomes = new ArrayList<>();
    public List<Bill> bills = new ArrayList<>();
    /**
     * One entry per month from the response's ymTotal array; the scroll listener matches the top
     * record's ym against these to pick the income and cost shown in the header.
     */
    public List<UserInCome> monthTotals = new ArrayList<>();
    public Context context;
    private View billListPage;
    private View statPage;
    private LinearLayout footerLayout;
    private TextView footerMoreText;
    private TextView totalIncomeText;
    private LinearLayout statContent;
    private ProgressBar statProgress;
    private View statDivider1;
    private View statDivider2;
    private PieChart pieChart;
    private ListView statList;
    private BillListAdapter billAdapter;
    private TextView totalText;
    private RelativeLayout popLayout;
    private RelativeLayout gridBoxLayout;
    private GridView consumeTypeGrid;
    /**
     * An empty list also means the list page has no successful first load yet, which is why the
     * tab switches reload when it is empty.
     */
    private List<JSONObject> consumeTypes = new ArrayList<>();//消费类型数组，在ajaxLoadList中将服务器端的类型集合放到这个集合中
    private ConsumeTypeAdapter consumeTypeAdapter;
    private TextView allText;
    private TextView firstLevelText;
    private TextView secondLevelText;
    private LinearLayout typeFilterLayout;
    private LinearLayout levelFilterLayout;
    private SwipeRefreshLayout swipeRefresh;
    private TextView resultTitle;
    private String intentMonth;
    private TextView titleAllText;
    /**
     * Each filter keeps its own fragment; an empty fragment means no filter on that field and adds
     * nothing to the URL.
     */
    private String typeQuery = "";
    /**
     * Suffix appended after pageNo in ajaxLoadList. Handlers rebuild it as levelQuery + typeQuery
     * + dateQuery, e.g. "&level=1" + "" + "&ym=202403" gives "&level=1&ym=202403".
     */
    private String query = "";
    private String levelQuery = "";
    private String dateQuery = "";
    private ImageButton backButton;

    /**
     * Formats in the fixed UTC+8 zone rather than the device zone, so an instant at 20:00 UTC on
     * 31 March yields "yyyy年04月" for that year.
     */
    public static String getDateToString(Date time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return formatter.format(time);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bill_index);
        StatusBarHelper.setStatusBar(V9WalletBillActivity.this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        // Expected as six digits yyyyMM, e.g. "202403"; initView splits it at index 4 into year
        // and month.
        intentMonth = getIntent().getStringExtra("month");
        Log.i("wallet.bill.ym", String.valueOf(intentMonth));
        // The ym value from the intent becomes the initial list query and the kept month filter.
        // For "202403" the query is "&ym=202403".
        if (StringUtils.isNotBlank(intentMonth)) {
            dateQuery = "&ym=" + intentMonth;
            query = dateQuery;
        }
        context = this;
        adapterInflater = getLayoutInflater();
        initView();
        setupViewPager();
        bindEvents();
        ajaxLoadList();
        // Runs right after the first list request is sent and before its response arrives, so the
        // footer starts hidden and only the response decides what it shows.
        hideFooter();
        // Uses the year and month that initView parsed, so the first statistics load is for the
        // intent's month, or the current month when none was given.
        fetchJson();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Session tracking for analytics, paired with the onStop call below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Hides both footer widgets; ajaxLoadList and the scroll listener show them again as paging
     * state changes.
     */
    private void hideFooter() {
        footerProgress.setVisibility(View.GONE);

        footerMoreText.setVisibility(View.GONE);
    }

    /**
     * Applies tab styling for the starting tab, attaches the record adapter and footer, and keeps
     * styling, selectedTab and data loads in step when the user swipes. With selectedTab's initial
     * value 0 the statistics branch runs on first creation.
     */
    private void setupViewPager() {
        BillPagerAdapter adapter = new BillPagerAdapter();//绑定适配器
        viewPager.setAdapter(adapter);
        if (selectedTab == 1) {//账单列表页
            resultTitle.setVisibility(View.VISIBLE);
            monthText.setVisibility(View.GONE);
            this.viewPager.setCurrentItem(1);//tab切换
            billTabText.setTextColor(Color.parseColor("#C115FE"));//钱包账单tab选中样式
            statisticsTabText.setTextColor(Color.parseColor("#333333"));
            billIcon.setBackgroundResource(R.drawable.bill_select);//tab切换后的icon样式切换
            statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
        } else if (selectedTab == 0) {//统计页

            resultTitle.setVisibility(View.GONE);
            monthText.setVisibility(View.VISIBLE);

            this.viewPager.setCurrentItem(0);//tab切换
            billTabText.setTextColor(Color.parseColor("#333333"));
            statisticsTabText.setTextColor(Color.parseColor("#C115FE"));//统计tab选中样式
            billIcon.setBackgroundResource(R.drawable.bill_unselect);//tab切换后的icon样式切换
            statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
        }

        incomeAdapter = new IncomeListAdapter(context, incomes);
        billList.setAdapter(incomeAdapter);
        // The footer counts as an extra row, so the list's item count is incomes.size() + 1 and
        // position incomes.size() is the footer. The item click handler relies on this to ignore
        // footer taps.
        billList.addFooterView(footerLayout);// 设置列表底部视图
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {//选中账单列表tab
                    selectedTab = 1;
                    // Types are filled only by a successful first-page response, so an empty list
                    // here means the list was never loaded; paging restarts at page 1 before
                    // reloading.
                    if (consumeTypes.size() == 0) {
                        page = 1;
                        lastPage = false;
                        ajaxLoadList();//如果类型集合是空的，发送请求获取数据
                    }

                    resultTitle.setVisibility(View.VISIBLE);
                    monthText.setVisibility(View.GONE);

                    viewPager.setCurrentItem(1);//tab切换
                    billTabText.setTextColor(Color.parseColor("#C115FE"));//钱包账单的TextColor
                    statisticsTabText.setTextColor(Color.parseColor("#333333"));
                    billIcon.setBackgroundResource(R.drawable.bill_select);//tab切换后的icon样式切换
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
                } else if (position == 0) {//选中统计tab，设置样式

                    //要显示月份的样式
                    Calendar calendar = Calendar.getInstance();
                    monthText.setText(DateUtils.formatWithPattern(calendar.getTime(), "yyyy年MM月"));
                    String yearAndMonth = monthText.getText().toString();
                    String[] splitDate = yearAndMonth.split("年");
                    year = splitDate[0];
                    month = splitDate[1].split("月")[0];
                    fetchJson();


                    resultTitle.setVisibility(View.GONE);
                    monthText.setVisibility(View.VISIBLE);

                    selectedTab = 0;
                    viewPager.setCurrentItem(0);
                    billTabText.setTextColor(Color.parseColor("#333333"));
                    statisticsTabText.setTextColor(Color.parseColor("#C115FE"));
                    billIcon.setBackgroundResource(R.drawable.bill_unselect);
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
                }
            }
        });
    }

    /**
     * Caches the grid cell's single label; despite its name, timeText shows the consume type's
     * "text" value.
     */
    public static class ConsumeTypeViewHolder {

        public TextView timeText;

        public ConsumeTypeViewHolder(View convertView) {
            this.timeText = (TextView) convertView.findViewById(R.id.timetv);
        }
    }

    /**
     * 请求列表的方法，根据请求回来的数据，去绑定列表
     */
    public void ajaxLoadList() {
        String url = UrlBuilder.appendAppParams("https://api.wallet-app.example/apiv3/app/a2i/fc/user/wallet/list/" + memberId + "?pageNo=" + page + query);
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "wallet_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Rolls back the page increment so the next scroll retries the same page, and
                // swaps the full-page progress back to the list so the old rows stay visible.
                endFailedLoad();
                billProgress.setVisibility(View.GONE);
                billList.setVisibility(View.VISIBLE);
                ToastUtil.showCenterToast(context, getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String responseString) {
                try {
                    billProgress.setVisibility(View.GONE);
                    billList.setVisibility(View.VISIBLE);
                    // Unknown JSON fields are ignored, so extra server fields don't stop
                    // UserInCome mapping.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject body = new JSONObject(responseString);


                    // A first page starts fresh: old records, month totals and consume types are
                    // dropped before the new response is read, so a filter change never mixes
                    // results.
                    if (page == 1) {
                        incomes.clear();
                        monthTotals.clear();
                        consumeTypes.clear();
                        //code为0时取类型列表
                        int code = body.getInt("code");
                        if (code == 0) {
                            JSONObject data = body.getJSONObject("data");
                            JSONArray typeList = data.getJSONArray("typeList");
                            for (int i = 0; i < typeList.length(); i++) {
                                JSONObject typeJson = typeList.getJSONObject(i);
                                consumeTypes.add(typeJson);
                            }
                            // Refreshes the type grid in the filter popup with the types just
                            // read.
                            consumeTypeAdapter.notifyDataSetChanged();
                        }

                    }

                    //获取code值，判断是不是0，0说明请求成功，开始取data里面的数据，然后判断是不是应该显示暂无数据
                    //code不为0，那么就Toast提示错误消息
                    if ("0".equals(body.getString("code"))) {
                        loading = false;
                        //获取大JSON对象data
                        JSONObject data = body.getJSONObject("data");
                        JSONArray monthTotalList = data.getJSONArray("ymTotal");//获取每月总和的数组
                        JSONArray dataList = data.getJSONArray("list");//获取账单记录的数组
                        int length = dataList.length();
                        for (int i = 0; i < monthTotalList.length(); i++) {
                            UserInCome userInCome = mapper.readValue(monthTotalList.getJSONObject(i).toString(), UserInCome.class);
                            // Skips entries already present by UserInCome.equals, so a page that
                            // repeats earlier rows doesn't add them twice.
                            if (!monthTotals.contains(userInCome)) {
                                monthTotals.add(userInCome);
                            }
                        }
                        if (dataList.length() > 0) {
                            for (int j = 0; j < dataList.length(); j++) {
                                UserInCome userIncome = mapper.readValue(dataList.getJSONObject(j).toString(), UserInCome.class);
                                if (!incomes.contains(userIncome)) {
                                    incomes.add(userIncome);
                                }
                            }
                            // On the first page the header shows the totals of the first ymTotal
                            // entry; the scroll listener replaces them as other months reach the
                            // top.
                            if (page == 1) {
                                incomeText.setText("收入" + "\u00A5" + monthTotals.get(0).getIncome());
                                costText.setText("支出" + "\u00A5" + monthTotals.get(0).getCost());
                            }
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            incomeAdapter.notifyDataSetChanged();
                            return;
                        } else if (page == 1 && dataList.length() == 0) {
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerMoreText.setText(getString(R.string.no_data));
                            footerProgress.setVisibility(View.GONE);
                            incomeAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            // Only a later page can reach here empty, so setting lastPage stops
                            // the scroll listener from requesting further pages until a filter
                            // reset clears it.
                            lastPage = true;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            incomeAdapter.notifyDataSetChanged();
                            return;
                        }
                    } else {
                        // A non-zero code rolls back the page like a network failure and shows the
                        // server's message.
                        endFailedLoad();
                        incomeAdapter.notifyDataSetChanged();
                        ToastUtil.showCenterToast(context, body.getString("message"));
                    }
                } catch (Exception e) {
                    // Any JSON or mapping error rolls back the page without a toast; rows from
                    // earlier pages stay on screen.
                    e.printStackTrace();
                    endFailedLoad();
                    incomeAdapter.notifyDataSetChanged();
                    return;
                }
            }
        };
    }

    /**
     * Ends a failed page request: clears loading, hides the footer progress and undoes the
     * increment made by the scroll listener. Page 1 is never lowered, so it stays the floor.
     */
    private void endFailedLoad() {
        loading = false;
        // For example, a failed page 3 drops page back to 2, so the next qualifying scroll asks
        // for page 3 again.
        if (page > 1) {
            page -= 1;
        }
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * Wires navigation, paging, tab-bar switches, the filter popup, the two date pickers and
     * pull-to-refresh. Every list filter follows one pattern: update its fragment, rebuild query,
     * reset paging, show the full-page progress, zero the header totals, then call ajaxLoadList.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V9WalletBillActivity.this.finish();
            }
        });
        billList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position incomes.size() is the footer row added in setupViewPager, which has no
                // record to open.
                if (position == incomes.size()) {
                    return;
                }
                Intent intent = new Intent(context, V9WalletBillDetailActivity.class);
                intent.putExtra("id", incomes.get(position).getId());
                startActivity(intent);
            }
        });
        billList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last row, the footer, in
                // view, when at least 11 rows exist, and when no request is pending or the end was
                // reached. With 20 records plus the footer the count is 21, so stopping at
                // position 20 requests page 2.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1 && !loading && !lastPage) {
                    page += 1;
                    loading = true;
                    footerMoreText.setText(getString(R.string.jmui_loading));
                    footerProgress.setVisibility(View.VISIBLE);
                    ajaxLoadList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e(context.getClass().getSimpleName(), "onScroll: 1" + firstVisibleItem);
                // Updates the month header only when more than 5 records are loaded. When the top
                // record's groupName differs from the one remembered, the matching ymTotal entry
                // supplies income, cost, the month label and the title; position 0 always
                // refreshes.
                if (incomes.size() > 5) {
                    if (firstVisibleItem > 0 && !incomes.get(firstVisibleItem).getGroupName().equals(groupName)) {
                        groupName = incomes.get(firstVisibleItem).getGroupName();
                        for (int i = 0; i < monthTotals.size(); i++) {
                            if (incomes.get(firstVisibleItem).getYm().equals(monthTotals.get(i).getYm())) {
                                incomeText.setText("收入" + "\u00A5" + monthTotals.get(i).getIncome());
                                costText.setText("支出" + "\u00A5" + monthTotals.get(i).getCost());
                                topMonthText.setText(incomes.get(firstVisibleItem).getGroupName());
                                resultTitle.setText(getString(R.string.teacher_withdraw_inout) + "(" + incomes.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }
                    } else if (firstVisibleItem == 0) {
                        groupName = incomes.get(firstVisibleItem).getGroupName();
                        for (int i = 0; i < monthTotals.size(); i++) {
                            if (incomes.get(firstVisibleItem).getYm().equals(monthTotals.get(i).getYm())) {
                                incomeText.setText("收入" + "\u00A5" + monthTotals.get(i).getIncome());
                                costText.setText("支出" + "\u00A5" + monthTotals.get(i).getCost());
                                topMonthText.setText(incomes.get(firstVisibleItem).getGroupName());
                                resultTitle.setText(getString(R.string.teacher_withdraw_inout) + "(" + incomes.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }
                    }
                }
            }
        });
        // Tab-bar tap on the bill tab; it only acts while statistics is showing and mirrors the
        // swipe-to-list path in onPageSelected.
        typeFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTab == 0) {//当前是统计页，切换到账单列表页
                    if (consumeTypes.size() == 0) {
                        page = 1;
                        lastPage = false;
                        ajaxLoadList();//如果类型集合是空的，发送请求获取数据
                    }

                    resultTitle.setVisibility(View.VISIBLE);
                    monthText.setVisibility(View.GONE);

                    selectedTab = 1;
                    viewPager.setCurrentItem(1);//tab切换
                    billTabText.setTextColor(Color.parseColor("#C115FE"));//钱包账单tab选中样式
                    statisticsTabText.setTextColor(Color.parseColor("#333333"));
                    billIcon.setBackgroundResource(R.drawable.bill_select);//tab切换后的icon样式切换
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
                }

            }
        });
        // Tab-bar tap on the statistics tab; like the swipe path, it resets the month to the
        // current one and reloads statistics.
        levelFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTab == 1) {//当前是账单列表页，切换到统计页

                    //要显示月份的样式
                    Calendar calendar = Calendar.getInstance();
                    monthText.setText(DateUtils.formatWithPattern(calendar.getTime(), "yyyy年MM月"));
                    String yearAndMonth = monthText.getText().toString();
                    String[] splitDate = yearAndMonth.split("年");
                    year = splitDate[0];
                    month = splitDate[1].split("月")[0];
                    fetchJson();


                    resultTitle.setVisibility(View.GONE);
                    monthText.setVisibility(View.VISIBLE);

                    selectedTab = 0;
                    viewPager.setCurrentItem(0);
                    billTabText.setTextColor(Color.parseColor("#333333"));
                    statisticsTabText.setTextColor(Color.parseColor("#C115FE"));
                    billIcon.setBackgroundResource(R.drawable.bill_unselect);
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
                }
            }
        });
        consumeTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(context.getClass().getSimpleName(), "onItemClick: " + consumeTypes.get(position));
                try {
                    popLayout.setVisibility(View.GONE);
                    // Each type's "code" becomes the type filter and its "text" becomes the label;
                    // a JSON error leaves the old filter and skips the reload.
                    typeQuery = "&type=" + consumeTypes.get(position).getString("code");
                    typeText.setText(consumeTypes.get(position).getString("text"));
                    query = levelQuery + typeQuery + dateQuery;
                    page = 1;
                    lastPage = false;
                    billProgress.setVisibility(View.VISIBLE);
                    billList.setVisibility(View.GONE);
                    //这时候请求获取总数据
                    incomeText.setText("收入" + "\u00A5" + "0.00");
                    costText.setText("支出" + "\u00A5" + "0.00");
                    ajaxLoadList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Tapping the popup's backdrop closes it without changing any filter.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLayout.setVisibility(View.GONE);
            }
        });
        typeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: a second tap closes the popup. When opening, it shows the type
                // grid and hides the level box, so one popup serves both filters.
                if (popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                    return;
                }
                popLayout.setVisibility(View.VISIBLE);
                gridBoxLayout.setVisibility(View.VISIBLE);
                screenBox.setVisibility(View.GONE);
            }
        });
        levelBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as typeBox, but the level choices are shown instead of the type
                // grid.
                if (popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                    return;
                }
                popLayout.setVisibility(View.VISIBLE);
                gridBoxLayout.setVisibility(View.GONE);
                screenBox.setVisibility(View.VISIBLE);
            }
        });
        monthBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1; onActivityResult treats the picker's resultCode 1 as a list date
                // filter.
                popLayout.setVisibility(View.GONE);
                Intent selectDateIntent = new Intent(context, V9WalletSelectYMDorYM.class);
                V9WalletBillActivity.this.startActivityForResult(selectDateIntent, 1);
            }
        });
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the level filter keeps any type and date filters, since query is
                // rebuilt from all three fragments.
                levelQuery = "";
                query = levelQuery + typeQuery + dateQuery;
                screenBottomText.setText("全部");//重置筛选标识
                popLayout.setVisibility(View.GONE);
                page = 1;
                lastPage = false;
                billProgress.setVisibility(View.VISIBLE);
                billList.setVisibility(View.GONE);
                //这时候请求获取总数据
                incomeText.setText("收入" + "\u00A5" + "0.00");
                costText.setText("支出" + "\u00A5" + "0.00");
                ajaxLoadList();
            }
        });
        firstLevelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 1 filter, labelled "推广" under the filter box; type and date filters are
                // kept.
                levelQuery = "&level=1";
                query = levelQuery + typeQuery + dateQuery;
                screenBottomText.setText("推广");//重置筛选标识
                popLayout.setVisibility(View.GONE);
                page = 1;
                lastPage = false;
                billProgress.setVisibility(View.VISIBLE);
                billList.setVisibility(View.GONE);
                //这时候请求获取总数据
                incomeText.setText("收入" + "\u00A5" + "0.00");
                costText.setText("支出" + "\u00A5" + "0.00");
                ajaxLoadList();
            }
        });
        titleAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLayout.setVisibility(View.GONE);
                // Clears only the type filter and restores its label; level and date filters stay.
                typeText.setText("全部交易类型");
                typeQuery = "";
                query = levelQuery + typeQuery + dateQuery;
                page = 1;
                lastPage = false;
                billProgress.setVisibility(View.VISIBLE);
                billList.setVisibility(View.GONE);
                //这时候请求获取总数据
                incomeText.setText("收入" + "\u00A5" + "0.00");
                costText.setText("支出" + "\u00A5" + "0.00");
                ajaxLoadList();
            }
        });
        secondLevelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 2 filter, labelled "辅导"; like the other level options it restarts paging
                // from page 1.
                levelQuery = "&level=2";
                query = levelQuery + typeQuery + dateQuery;
                screenBottomText.setText("辅导");//重置筛选标识
                popLayout.setVisibility(View.GONE);
                page = 1;
                lastPage = false;
                billProgress.setVisibility(View.VISIBLE);
                billList.setVisibility(View.GONE);
                //这时候请求获取总数据
                incomeText.setText("收入" + "\u00A5" + "0.00");
                costText.setText("支出" + "\u00A5" + "0.00");
                ajaxLoadList();
            }
        });
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2. The picker gets the current year and month back in "年"/"月" form
                // and returns a "yyyy年MM月" string that onActivityResult parses.
                Intent selectDateIntent = new Intent(context, StatisticsDialogActivity.class);
                selectDateIntent.putExtra("year", year + "年");
                selectDateIntent.putExtra("month", month + "月");
                startActivityForResult(selectDateIntent, 2);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchJson();
            }
        });
    }


    /**
     * Requests statistics for ym=year-month, e.g. "2024-03", hiding the content behind a progress
     * bar until the response. The response rebuilds bills, shows the chart only when there are
     * entries, and refreshes the per-type list.
     */
    public void fetchJson() {
        statProgress.setVisibility(View.VISIBLE);
        statContent.setVisibility(View.GONE);

        String url = UrlBuilder.appendAppParams("https://api.wallet-app.example/apiv3/app/a2i/fc/user/wallet/stat/" + memberId + "?ym=" + year + "-" + month);
        Log.i("url", url);

        new AuthRequest(context, Request.Method.GET, url, "wallst_stat", false) {
            @Override
            public void onError(VolleyError error) {
                statProgress.setVisibility(View.GONE);
                statContent.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String responseString) {
                try {
                    // Cleared first so bills holds only this month's entries; the contains check
                    // below then skips repeats within one response.
                    bills.clear();
                    statProgress.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject body = new JSONObject(responseString);
                    if (body.getInt("code") == 0) {
                        statContent.setVisibility(View.VISIBLE);
                        JSONObject data = body.getJSONObject("data");
                        JSONArray dataList = data.getJSONArray("list");
                        // The total is printed as a double, so 12.5 shows as "¥12.5" with no fixed
                        // decimal places.
                        totalIncomeText.setText("\u00A5" + data.getDouble("totalAmount"));
                        for (int i = 0; i < dataList.length(); i++) {
                            Bill bill = mapper.readValue(dataList.getJSONObject(i).toString(), Bill.class);
                            if (!bills.contains(bill)) {
                                bills.add(bill);
                            }
                        }
                        // With no entries the chart and both dividers are hidden, leaving only the
                        // total and the count text.
                        if (bills.size() > 0) {
                            pieChart.setVisibility(View.VISIBLE);
                            statDivider1.setVisibility(View.VISIBLE);
                            statDivider2.setVisibility(View.VISIBLE);
                            setupPieChart();
                        } else {
                            statDivider1.setVisibility(View.GONE);
                            statDivider2.setVisibility(View.GONE);
                            pieChart.setVisibility(View.GONE);
                        }
                        // The number of entries fills the resource string's format argument.
                        totalText.setText(getString(R.string.wallet_bill_total_income_msg, bills.size()));
                        billAdapter.notifyDataSetChanged();//刷新adapter
                    } else {
                        swipeRefresh.setRefreshing(false);
                        statContent.setVisibility(View.GONE);
                        Toast.makeText(context, body.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any JSON or mapping error hides both progress and content and shows a
                    // generic server-error toast.
                    statProgress.setVisibility(View.GONE);
                    statContent.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The chart is built by PieChartHelper from the current bills. Selecting a slice writes its
     * label into the chart centre, and clearing the selection leaves the last label in place.
     */
    private void setupPieChart() {
        PieChartHelper.getInstance().setupChart(pieChart, bills, "", false);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
                PieEntry pe = (PieEntry) e;
                pieChart.setCenterText(pe.getLabel());
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Inflates both pager pages once, stores them in pages in tab order, binds their child views,
     * then binds the activity-level tab bar, filter popup, titles and list footer. It also sets
     * year and month from the intent month or from the current date, which fetchJson needs.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        layoutInflater = this.getLayoutInflater();
        pages = new ArrayList<>();
        billListPage = layoutInflater.inflate(R.layout.v9_wallet_bill_list, null);
        statPage = layoutInflater.inflate(R.layout.v9_wallet_bill_stat, null);
        pages.add(statPage);//这里要跟tab的顺序对应
        pages.add(billListPage);

        billList = (ListView) billListPage.findViewById(R.id.xinpiao_lv);//获取列表
        // The list stays hidden behind its progress bar until the first response arrives.
        billList.setVisibility(View.GONE);//刚开始先让进度条出现，列表隐藏
        billProgress = (ProgressBar) billListPage.findViewById(R.id.xinpiao_progressBar);
        billProgress.setVisibility(View.VISIBLE);
        typeText = (TextView) billListPage.findViewById(R.id.scree_type_tv);
        screenBottomText = (TextView) billListPage.findViewById(R.id.scree_tv_buttom);
        incomeText = (TextView) billListPage.findViewById(R.id.income_tv);
        costText = (TextView) billListPage.findViewById(R.id.cost_tv);
        topMonthText = (TextView) billListPage.findViewById(R.id.top_month_tv);
        typeBox = (LinearLayout) billListPage.findViewById(R.id.scree_box_type);
        levelBox = (LinearLayout) billListPage.findViewById(R.id.scree_box_level);
        monthBox = (LinearLayout) billListPage.findViewById(R.id.scree_box_month);
        ImageView typeIcon = (ImageView) billListPage.findViewById(R.id.type_iv);
        ImageView screenIcon = (ImageView) billListPage.findViewById(R.id.scree_iv);

        pieChart = (PieChart) statPage.findViewById(R.id.spread_pie_chart);
        totalIncomeText = (TextView) statPage.findViewById(R.id.total_income);
        statContent = (LinearLayout) statPage.findViewById(R.id.linearLayout);
        statProgress = (ProgressBar) statPage.findViewById(R.id.progressBar);
        statDivider1 = statPage.findViewById(R.id.view3);
        statDivider2 = statPage.findViewById(R.id.view4);
        statList = (ListView) statPage.findViewById(R.id.listView);//总计的列表
        totalText = (TextView) statPage.findViewById(R.id.total_tv);
        billAdapter = new BillListAdapter();
        statList.setAdapter(billAdapter);

        swipeRefresh = (SwipeRefreshLayout) statPage.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        typeFilterLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        levelFilterLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        //tab切换
        billTabText = (TextView) findViewById(R.id.bill_tv);
        statisticsTabText = (TextView) findViewById(R.id.statistics_tv);
        billIcon = (ImageView) findViewById(R.id.bill_img);
        statisticsIcon = (ImageView) findViewById(R.id.statistics_img);

        //筛选弹窗
        consumeTypeGrid = (GridView) findViewById(R.id.consume_type_gd);
        allText = (TextView) findViewById(R.id.all_tv);
        firstLevelText = (TextView) findViewById(R.id.first_tv);
        secondLevelText = (TextView) findViewById(R.id.second_tv);
        popLayout = (RelativeLayout) findViewById(R.id.pop_rl);
        gridBoxLayout = (RelativeLayout) findViewById(R.id.grid_box_rl);
        screenBox = (LinearLayout) findViewById(R.id.scree_box_ll);

        resultTitle = (TextView) findViewById(R.id.txtCountResultTitle);
        monthText = (TextView) findViewById(R.id.txtCountResultTitle2);
        titleAllText = (TextView) findViewById(R.id.title_tv_all);
        if (StringUtils.isNotBlank(intentMonth)) {
            // "202403" becomes "2024年03月", so the parse below gets the same shape as when the
            // current date is formatted.
            resultTitle.setText(getString(R.string.teacher_withdraw_inout) + intentMonth.substring(0, 4) + "年" + intentMonth.substring(4) + "月");
            monthText.setText(intentMonth.substring(0, 4) + "年" + intentMonth.substring(4) + "月");
        } else {
            resultTitle.setText(getString(R.string.teacher_withdraw_inout));
            Calendar calendar = Calendar.getInstance();
            monthText.setText(DateUtils.formatWithPattern(calendar.getTime(), "yyyy年MM月"));
        }
        // "2024年03月" splits on 年 into "2024" and "03月", and the second split on 月 leaves "03";
        // text of any other shape would break this parse.
        String yearAndMonth = monthText.getText().toString();
        String[] splitDate = yearAndMonth.split("年");
        year = splitDate[0];
        month = splitDate[1].split("月")[0];


        // Inflated without a parent; setupViewPager attaches it as the list footer, so it must
        // exist before that call.
        footerLayout = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerMoreText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);// "查看更多"视图
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        consumeTypeAdapter = new ConsumeTypeAdapter();
        consumeTypeGrid.setAdapter(consumeTypeAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");
            String show = data.getExtras().getString("show");
            Log.i("onActivityResult", result);
            Log.i("onActivityResult", show);
            topMonthText.setText(show);
            dateQuery = result;
            query = levelQuery + typeQuery + dateQuery;
            page = 1;
            lastPage = false;
            billProgress.setVisibility(View.VISIBLE);
            billList.setVisibility(View.GONE);
            //这时候请求获取总数据
            incomeText.setText("收入" + "\u00A5" + "0.00");
            costText.setText("支出" + "\u00A5" + "0.00");
            resultTitle.setText(getString(R.string.teacher_withdraw_inout) + show);
            ajaxLoadList();
        } else if (requestCode == 2 && data != null) {
            String date = data.getExtras().getString("result");
            monthText.setText(date);
            String yearAndMonth = date;
            String[] splitDate = yearAndMonth.split("年");
            year = splitDate[0];
            month = splitDate[1].split("月")[0];
            fetchJson();
        }
    }


    /**
     * Shows the month's records. It is given the activity's incomes list, so appends and clears
     * made in ajaxLoadList appear after notifyDataSetChanged.
     */
    public class IncomeListAdapter extends BaseAdapter {

        public List<UserInCome> incomes;
        public Context context;

        public IncomeListAdapter(Context context, List<UserInCome> incomes) {
            this.context = context;
            this.incomes = incomes;
        }

        /**
         * 可重用的视图
         */
        public class IncomeViewHolder {
            public ImageView photoImage;
            public TextView sourceText;
            public TextView timeText;
            public TextView amountText;
            public RelativeLayout itemLayout;
            //分组文字
            public TextView groupText;

            public TextView incomeValueText;
            public TextView outputText;
            public TextView fromUserText;
        }

        @Override
        public UserInCome getItem(int position) {
            return incomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the view tag; each reused row's holder is set up once when
            // it is first inflated.
            IncomeViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bill_month_list_item, null);
                holder = new IncomeViewHolder();
                holder.photoImage = (ImageView) convertView.findViewById(R.id.photo_iv);
                holder.sourceText = (TextView) convertView.findViewById(R.id.source);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.groupText = (TextView) convertView.findViewById(R.id.alpha);
                holder.amountText = (TextView) convertView.findViewById(R.id.number);
                holder.incomeValueText = (TextView) convertView.findViewById(R.id.income);
                holder.outputText = (TextView) convertView.findViewById(R.id.output);
                holder.fromUserText = (TextView) convertView.findViewById(R.id.name);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

                convertView.setTag(holder);
            } else {
                holder = (IncomeViewHolder) convertView.getTag();
            }
            UserInCome income = incomes.get(position);


            // The item layout is hidden on every row.
            holder.itemLayout.setVisibility(View.GONE);


            // Only the first row shows a group heading; the others blank it because recycled rows
            // may still hold one.
            if (position == 0) {
                holder.groupText.setText(income.getGroupName());
            } else {
                holder.groupText.setText("");
            }

            holder.sourceText.setText(String.valueOf(income.getItemName()));
            holder.fromUserText.setText(income.getFromUserName());
            holder.timeText.setText(income.getCreatedAt());

            // "addition" rows get a plus sign, the price color and the add icon; "subtract" rows
            // get a minus sign, the purple color and the subtract icon.
            if ("addition".equals(income.getRecordCalc())) {
                holder.amountText.setText(String.valueOf("+ " + getString(R.string.teacher_withdraw_fuhao) + income.getAmount()));
                holder.amountText.setTextColor(V9WalletBillActivity.this.getResources().getColor(R.color.v9_default_price));
                holder.photoImage.setImageResource(R.mipmap.wallet_icon_bill_add);
            } else if ("subtract".equals(income.getRecordCalc())) {
                holder.amountText.setText(String.valueOf("- " + getString(R.string.teacher_withdraw_fuhao) + income.getAmount()));
                holder.amountText.setTextColor(V9WalletBillActivity.this.getResources().getColor(R.color.v9_default_purple));
                holder.photoImage.setImageResource(R.mipmap.wallet_icon_bill_sub);
            }


            return convertView;
        }

    }

    /**
     * Feeds the filter popup's type grid straight from consumeTypes, so it reflects the last
     * first-page response; each cell shows the type's "text".
     */
    public class ConsumeTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return consumeTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return consumeTypes.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConsumeTypeViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.v9_wallet_consume_type_grid_item, parent, false);
                holder = new ConsumeTypeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ConsumeTypeViewHolder) convertView.getTag();
            }
            try {
                holder.timeText.setText(consumeTypes.get(position).getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Lists one row per statistics entry with its type name and amount, reading the shared bills
     * list that fetchJson refills.
     */
    public class BillListAdapter extends BaseAdapter {

        public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageDisplayer = new FadeInDisplayListener();
        /**
         * Placeholder image nopho is shown while loading and on failure; images are cached in
         * memory and on disk.
         */
        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho)
                .showImageOnFail(R.drawable.nopho)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        public class BillViewHolder {
            public TextView nameText;
            public TextView moneyText;
        }

        @Override
        public int getCount() {
            return bills.size();
        }

        @Override
        public Object getItem(int position) {
            return bills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillViewHolder holder;
            if (convertView == null) {
                convertView = adapterInflater.inflate(R.layout.v9_bill_item, parent, false);
                holder = new BillViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.moneyText = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (BillViewHolder) convertView.getTag();
            }
            // Rows are filled only when bills has entries; each shows the type name and the amount
            // prefixed with ¥.
            if (bills.size() > 0) {
                holder.nameText.setText(bills.get(position).getTypeName());
                holder.moneyText.setText("\u00A5" + bills.get(position).getAmount());
            }
            return convertView;
        }
    }

    /**
     * Serves the two pages made in initView rather than creating views. Each page's view is its
     * own key, so isViewFromObject compares identity, and destroyItem only detaches the view so it
     * can be added again later.
     */
    public class BillPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem", position + "");
            container.addView(pages.get(position));//将当前视图添加进container然后返回
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {//移除当前视图
            container.removeView(pages.get(position));
        }
    }

}
