/*
 * Shows a member's wallet in two ViewPager pages: page 0 is a monthly statistics view with a pie
 * chart and a list of totals per type, and page 1 is a paged, filterable list of bill records.
 * onCreate finds the views, wires the pager and the listeners, and then sends the first list
 * request (ajaxLoadList) and the first statistics request (fetchJson). The list side shares
 * pageNo, isLoading, noMoreData and the query fragments typeQuery, levelQuery and monthQuery. Each
 * filter click recombines these fragments into queryParams and reloads from page 1. The statistics
 * side is keyed by year and month, which reset to the current month whenever that page is entered
 * and change through a picker activity. Tab clicks and pager swipes drive the same page switch,
 * which is tracked in currentTab.
 */
package net.syrivik.mima96.activity.wallet.jp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.PieChartHelper;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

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

import androidx.viewpager.widget.PagerAdapter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class V9JpWalletBillActivity extends Activity {

    public ImageButton backButton;

    /**
     * Member whose wallet is shown. It is read from the application object in onCreate and placed
     * in the URL path of both the list request and the statistics request.
     */
    public int memberId;

    /**
     * Year and month for the statistics request, kept as the digit text cut out of a label of the
     * form "yyyy年MM月". year is the text before 年 and month is the text before 月. fetchJson joins
     * them as year-month.
     */
    public String year;
    public String month;
    /**
     * Group name of the top visible list row at the last header update. onScroll compares the
     * current top row against it, so the income and expense header is only rewritten when a row
     * from a new group reaches the top.
     */
    public String currentGroupName;
    /**
     * Optional "month" extra from the starting Intent. When it is not blank, it presets the month
     * filter. In initView it also sets the result title, which reads its first four characters as
     * the year and the rest as the month.
     */
    public String monthExtra;
    /**
     * Query fragments for the list request. Each is either empty or starts with "&", so they can
     * follow the pageNo parameter directly. queryParams is always rebuilt as levelQuery +
     * typeQuery + monthQuery, so changing one filter keeps the other two.
     */
    public String typeQuery = "";
    public String queryParams = "";
    public String levelQuery = "";
    public String monthQuery = "";

    public Context context;

    public ListView billListView;
    public ProgressBar billProgress;

    public BillAdapter billAdapter;

    public TextView allTypeText;
    public LinearLayout typeBox;
    public LinearLayout levelBox;
    public LinearLayout filterBox;
    public LinearLayout monthBox;

    public LinearLayout statContent;
    public ProgressBar statProgress;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ListView statListView;
    public TextView totalText;

    public LayoutInflater pageInflater;
    public ArrayList<View> pageViews;
    public ImageView typeImage, screeImage, billIcon, statisticsIcon;
    public GridView typeGrid;
    /**
     * Page index shown: 0 is the statistics page and 1 is the bill list. This matches the order in
     * which initView adds statPage and then billPage to pageViews.
     */
    public int currentTab = 0;
    public TextView typeText, allLevelText, firstLevelText, secondLevelText;
    public TextView resultTitleText;

    public RelativeLayout popLayout;
    public RelativeLayout gridBoxLayout;

    /**
     * 1-based page of the bill list to request next. Every filter change resets it to 1, the
     * scroll listener raises it, and endFailedLoad lowers it again when a request fails.
     */
    public int pageNo = 1;
    public TextView footerText, levelText, incomeText, costText, topMonthText, billTabText, statisticsTabText, monthText;
    public LinearLayout footerLayout, billTab, statisticsTab;
    public View billPage, statPage, dividerView1, dividerView2;

    public MonthBillAdapter monthBillAdapter;
    /**
     * Rows of the bill list. MonthBillAdapter holds this same list object, so changing it here and
     * then calling notifyDataSetChanged is what refreshes the list on screen.
     */
    public List<UserInCome> incomeList = new ArrayList<UserInCome>();
    /**
     * Per-type totals for the selected statistics month. fetchJson fills this list, and
     * BillAdapter and the pie chart both read it.
     */
    public List<Bill> statBills = new ArrayList<Bill>();
    /**
     * Income and cost per year-month, sent with each list page. The header text reads from this
     * list, both on page 1 and while scrolling.
     */
    public List<UserInCome> monthTotals = new ArrayList<UserInCome>();
    /**
     * Raw type objects from a page-1 list response. Each is read for its "code", which becomes the
     * query value, and its "text", which becomes the shown label.
     */
    public List<JSONObject> typeList = new ArrayList<JSONObject>();
    public TypeGridAdapter typeGridAdapter;
    public LayoutInflater inflater, rowInflater;
    public ProgressBar footerProgress;
    /**
     * isLoading is true from the moment the scroll listener sends a next-page request until that
     * request ends. noMoreData is set when a later page comes back empty. It blocks further page
     * requests until a filter change or a page switch resets it.
     */
    public boolean isLoading;
    public boolean noMoreData;

    public ViewPager viewPager;

    public PieChart pieChart;
    public TextView totalIncomeText;

    /**
     * Hides both parts of the list footer, the spinner and the text, without removing the footer
     * row itself.
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * Formats a date as year and month with the 年 and 月 characters. It always uses the GMT+08:00
     * zone rather than the device zone, so a given instant gives the same label on any device.
     */
    public static String getDateToString(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return simpleDateFormat.format(date);
    }

    /**
     * Draws statBills into the pie chart through the shared helper. It also sets a listener so
     * that tapping a slice puts that slice's label in the chart centre; clearing the selection
     * leaves the last label in place. fetchJson calls this only when statBills is not empty.
     */
    public final void renderPieChart() {
        PieChartHelper.getInstance().setupChart(pieChart, statBills, "", false);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onNothingSelected() {

            }

            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // Entries of this chart are PieEntry objects, and the PieEntry type is what
                // carries the slice label.
                PieEntry pieEntry =  (PieEntry)entry;
                pieChart.setCenterText(pieEntry.getLabel());
            }
        });
    }

    /**
     * Requests one page of the bill list for pageNo with the current filters and merges it into
     * incomeList and monthTotals. Page 1 replaces the earlier rows and the type grid, and later
     * pages append. Callers set pageNo, noMoreData and the query fields before calling. A success
     * with code 0 clears isLoading, and every failure path goes through endFailedLoad.
     */
    public void ajaxLoadList() {
        // The member id goes in the path and pageNo is the first parameter. That is why every
        // fragment in queryParams must begin with "&". UrlBuilder then appends the app's common
        // parameters.
        String url = "https://api.service.example/apiv3/jp/app/fc/user/wallet/list/" + memberId + "?pageNo=" + pageNo + queryParams;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "wallet_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On a network error, the spinner is hidden and the list is shown again, even when
                // it is empty, so the page does not stay on the loading state.
                endFailedLoad();
                billProgress.setVisibility(View.GONE);
                billListView.setVisibility(View.VISIBLE);
                ToastUtil.showCenterToast(V9JpWalletBillActivity.this.context, getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    billProgress.setVisibility(View.GONE);
                    billListView.setVisibility(View.VISIBLE);
                    // Unknown JSON fields are ignored, so extra fields from the server do not stop
                    // UserInCome parsing.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(result);
                    // Page 1 means a fresh query, either the first load or a filter change. Old
                    // rows, month totals and type entries are dropped before merging. The type
                    // grid is refilled from data.typeList only when code is 0.
                    if (pageNo == 1) {
                        incomeList.clear();
                        monthTotals.clear();
                        typeList.clear();
                        if (object.getInt("code") == 0) {
                            JSONArray dataArray = object.getJSONObject("data").getJSONArray("typeList");
                            for(int i=0; i<dataArray.length();i++){
                                typeList.add(dataArray.getJSONObject(i));
                            }
                            typeGridAdapter.notifyDataSetChanged();
                        }
                    }
                    // code is read again as a string here. "0" matches the integer 0 tested above,
                    // so both checks agree on success.
                    String code = object.getString("code");
                    if ("0".equals(code)) {
                        isLoading = false;
                        String ymTotal = object.getJSONObject("data").getJSONArray("ymTotal").toString();
                        String userBillArray = object.getJSONObject("data").getJSONArray("list").toString();
                        JSONArray ymTotalArray = new JSONArray(ymTotal);
                        JSONArray listArray = new JSONArray(userBillArray);
                        int index = listArray.length();
                        // Month totals are merged across pages with contains. A month sent again
                        // on a later page is kept once, as far as UserInCome equality treats the
                        // two entries as equal.
                        for (int j = 0; j < ymTotalArray.length(); j++) {
                            UserInCome income = mapper.readValue(ymTotalArray.getJSONObject(j).toString(), UserInCome.class);
                            if (!monthTotals.contains(income)) {
                                monthTotals.add(income);
                            }
                        }
                        if (listArray.length() > 0) {
                            for (int j = 0; j < listArray.length(); j++) {
                                UserInCome income = mapper.readValue(listArray.getJSONObject(j).toString(), UserInCome.class);
                                // Rows are deduplicated the same way, so a record repeated on the
                                // next page does not appear twice.
                                if (!incomeList.contains(income)) {
                                    incomeList.add(income);
                                }
                            }
                            // On page 1, the header starts from the first month returned. onScroll
                            // replaces it as rows from other months reach the top of the list.
                            if (pageNo == 1) {
                                incomeText.setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_jp) + monthTotals.get(0).getIncome());
                                costText.setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_jp) + monthTotals.get(0).getCost());
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            //This tells the listview to redraw itself
                            monthBillAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page 1 means the filters match no records: the footer shows
                            // the no-data text and noMoreData stays false. An empty later page
                            // sets noMoreData, which stops paging. For example, after two full
                            // pages, a request for page 3 that returns nothing sets noMoreData,
                            // shows the no-more text, and leaves pageNo at 3.
                            if (pageNo == 1 && listArray.length() == 0) {
                                footerText.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.no_data));
                                footerProgress.setVisibility(View.GONE);
                                //This tells the listview to redraw itself
                                monthBillAdapter.notifyDataSetChanged();
                            } else {
                                noMoreData = true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                //This tells the listview to redraw itself
                                monthBillAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A non-zero code is handled like a failed request. The page is rolled
                        // back through endFailedLoad and the server's message is shown.
                        endFailedLoad();
                        monthBillAdapter.notifyDataSetChanged();
                        ToastUtil.showCenterToast(V9JpWalletBillActivity.this.context, object.getString("message"));
                    }
                } catch (Exception e) {
                    // A parse error in any part of the response also rolls the page back. Rows
                    // merged before the error stay in incomeList.
                    e.printStackTrace();
                    endFailedLoad();
                    monthBillAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Ends a failed page request. The scroll listener raises pageNo before it sends the request,
     * so a failed page is undone here and the same page is asked for again on the next scroll.
     * Page 1 is never lowered.
     */
    private void endFailedLoad() {
        isLoading = false;
        if(pageNo>1){
            pageNo = pageNo - 1;
        }
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * Attaches the two pre-inflated pages, styles the tab bar for currentTab, and binds the bill
     * list to incomeList with the footer row. It also installs the swipe listener. It must run
     * after initView, which creates pageViews, footerLayout and every tab view used here.
     */
    public final void setupViewPager() {
        BillPagerAdapter adapterPay = new BillPagerAdapter();
        viewPager.setAdapter(adapterPay);
        // currentTab 1 shows the bill list: the result title replaces the month label, and the
        // bill tab gets the highlight color and its selected icon. currentTab 0 does the reverse
        // for the statistics tab.
        if (currentTab == 1) {
            resultTitleText.setVisibility(View.VISIBLE);
            monthText.setVisibility(View.GONE);
            viewPager.setCurrentItem(1);
            billTabText.setTextColor(Color.parseColor("#C115FE"));
            statisticsTabText.setTextColor(Color.parseColor("#333333"));
            billIcon.setBackgroundResource(R.drawable.bill_select);
            statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
        } else if (currentTab == 0) {
            resultTitleText.setVisibility(View.GONE);
            monthText.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            billTabText.setTextColor(Color.parseColor("#333333"));
            statisticsTabText.setTextColor(Color.parseColor("#C115FE"));
            billIcon.setBackgroundResource(R.drawable.bill_unselect);
            statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
        }

        // The adapter keeps a reference to incomeList itself. ajaxLoadList mutates that list and
        // then notifies this adapter.
        monthBillAdapter = new MonthBillAdapter(context, incomeList);
        billListView.setAdapter(monthBillAdapter);
        // The footer is added after the record rows, so its position equals incomeList.size(). The
        // item-click guard and the getCount() - 1 test in the scroll listener both rely on this
        // position.
        billListView.addFooterView(footerLayout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int position1) {

            }

            @Override
            public void onPageScrollStateChanged(int position1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to the bill list starts a page-1 load only while typeList is still
                // empty, which is the state before a successful page-1 response has filled it. The
                // tab styling then matches the bill tab click handler.
                if (position == 1) {
                    currentTab = 1;
                    if (typeList.size() == 0) {
                        pageNo = 1;
                        noMoreData = false;
                        ajaxLoadList();
                    }
                    resultTitleText.setVisibility(View.VISIBLE);
                    monthText.setVisibility(View.GONE);
                    viewPager.setCurrentItem(1);
                    billTabText.setTextColor(Color.parseColor("#C115FE"));
                    statisticsTabText.setTextColor(Color.parseColor("#333333"));
                    billIcon.setBackgroundResource(R.drawable.bill_select);
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
                } else  if (position == 0) {//统计tab
                    // Entering the statistics page always resets year and month to the current
                    // month and reloads, dropping any month picked earlier. The label "yyyy年MM月"
                    // is split on 年, which gives the year text and "MM月"; splitting the second
                    // part on 月 leaves the month digits.
                    Calendar cal = Calendar.getInstance();
                    monthText.setText(DateUtils.formatWithPattern(cal.getTime(),"yyyy年MM月"));
                    String[] temp = monthText.getText().toString().split("年");
                    year = temp[0];
                    month = temp[1].split("月")[0];
                    fetchJson();
                    currentTab = 0;
                    resultTitleText.setVisibility(View.GONE);
                    monthText.setVisibility(View.VISIBLE);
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
     * Installs every listener. Each filter handler follows the same sequence: set one query
     * fragment, rebuild queryParams, reset pageNo to 1 and clear noMoreData. It then swaps the
     * list for its spinner, zeroes the header totals, and calls ajaxLoadList.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterview, View arg1, int position, long arg3) {
                // A click on the footer row is ignored. Its position is incomeList.size(), one
                // past the last record, so reading it would go out of range.
                if (position == incomeList.size()) {
                    return;
                }
                Intent intent = new Intent(context, V9JpWalletBillDetailActivity.class);
                // Only the record id is passed. The detail activity works from that id alone.
                intent.putExtra("id", incomeList.get(position).getId());
                startActivity(intent);
            }
        });

        billListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    if (view.getLastVisiblePosition() >= 10) {
                        //加载更多功能的代码
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && !noMoreData) {
                            // This runs only when the list is idle, its last visible position is
                            // at least 10, and the footer, at index getCount() - 1, is visible.
                            // For example, 20 records plus the footer give a count of 21, so page
                            // 2 is requested once position 20 shows. pageNo is raised before the
                            // request is sent.
                            pageNo++;
                            isLoading = true;
                            footerText.setText(getString(R.string.jmui_loading));
                            footerProgress.setVisibility(View.VISIBLE);
                            ajaxLoadList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the header income, expense and month labels in step with the month of the
                // top visible row.
                Log.e(context.getClass().getSimpleName(), "onScroll: 1" + firstVisibleItem);
                // Header tracking only runs once more than five rows are loaded. For a top row
                // past the first, the header is rewritten only when its group differs from
                // currentGroupName. At the very top, it is rewritten on every call. The month
                // entry is found by matching the row's ym against each entry of monthTotals.
                if(incomeList.size() > 5){
                    if (firstVisibleItem > 0 && !incomeList.get(firstVisibleItem).getGroupName().equals(currentGroupName)) {
                        currentGroupName = incomeList.get(firstVisibleItem).getGroupName();
                        for (int i = 0; i < monthTotals.size(); i++) {
                            if (incomeList.get(firstVisibleItem).getYm().equals(monthTotals.get(i).getYm())) {
                                incomeText.setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_jp) + monthTotals.get(i).getIncome());
                                costText.setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_jp) + monthTotals.get(i).getCost());
                                topMonthText.setText(incomeList.get(firstVisibleItem).getGroupName());
                                resultTitleText.setText(getString(R.string.teacher_withdraw_inout) + "(" + incomeList.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }
                    } else if (firstVisibleItem == 0) {
                        currentGroupName = incomeList.get(firstVisibleItem).getGroupName();
                        for (int i = 0; i < monthTotals.size(); i++) {
                            if (incomeList.get(firstVisibleItem).getYm().equals(monthTotals.get(i).getYm())) {
                                incomeText.setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_jp) + monthTotals.get(i).getIncome());
                                costText.setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_jp) + monthTotals.get(i).getCost());
                                topMonthText.setText(incomeList.get(firstVisibleItem).getGroupName());
                                resultTitleText.setText(getString(R.string.teacher_withdraw_inout) + "(" + incomeList.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }
                    }
                }
            }
        });

        // The bill tab acts only while the statistics page is shown. It sets currentTab before
        // setCurrentItem, and then runs the same load check and styling as the swipe path.
        billTab.setOnClickListener(new OnClickListener() {//账单tab
            public void onClick(View v) {
                if (currentTab == 0) {
                    if (typeList.size() == 0) {
                        pageNo = 1;
                        noMoreData = false;
                        ajaxLoadList();
                    }
                    resultTitleText.setVisibility(View.VISIBLE);
                    monthText.setVisibility(View.GONE);
                    currentTab = 1;
                    viewPager.setCurrentItem(1);
                    billTabText.setTextColor(Color.parseColor("#C115FE"));
                    statisticsTabText.setTextColor(Color.parseColor("#333333"));
                    billIcon.setBackgroundResource(R.drawable.bill_select);
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
                }
            }
        });

        // The statistics tab acts only while the bill list is shown. Like the swipe path, it
        // resets year and month to the current month and reloads before switching pages.
        statisticsTab.setOnClickListener(new OnClickListener() {//统计tab
            public void onClick(View v) {
                if (currentTab == 1) {
                    Calendar cal = Calendar.getInstance();
                    monthText.setText(DateUtils.formatWithPattern(cal.getTime(),"yyyy年MM月"));
                    String[] temp = monthText.getText().toString().split("年");
                    year = temp[0];
                    month = temp[1].split("月")[0];
                    fetchJson();

                    resultTitleText.setVisibility(View.GONE);
                    monthText.setVisibility(View.VISIBLE);
                    currentTab = 0;
                    viewPager.setCurrentItem(0);
                    billTabText.setTextColor(Color.parseColor("#333333"));
                    statisticsTabText.setTextColor(Color.parseColor("#C115FE"));
                    billIcon.setBackgroundResource(R.drawable.bill_unselect);
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
                }
            }
        });

        this.typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.e(context.getClass().getSimpleName(), "onItemClick: " + typeList.get(position));
                try {
                    popLayout.setVisibility(View.GONE);
                    // typeQuery takes the chosen item's "code" and the label takes its "text". If
                    // either key is missing, getString throws after the popup has already closed,
                    // and all filters stay as they were.
                    typeQuery = "&type=" + typeList.get(position).getString("code");
                    typeText.setText(typeList.get(position).getString("text"));
                    queryParams = levelQuery + typeQuery + monthQuery;
                    pageNo = 1;
                    noMoreData = false;
                    billProgress.setVisibility(View.VISIBLE);
                    billListView.setVisibility(View.GONE);
                    incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                    costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                    ajaxLoadList();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Tapping the popup backdrop closes the popup without changing any filter.
        this.popLayout.setOnClickListener(new OnClickListener() {//快速消失
            public void onClick(View v) {
                popLayout.setVisibility(View.GONE);
            }
        });

        // The type box toggles the shared popup. When opening, it shows the type grid and hides
        // the level options, so only one filter panel is visible at a time.
        this.typeBox.setOnClickListener(new OnClickListener() {//类型
            public void onClick(View v) {
                if (popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                } else {
                    popLayout.setVisibility(View.VISIBLE);
                    gridBoxLayout.setVisibility(View.VISIBLE);
                    filterBox.setVisibility(View.GONE);
                }
            }
        });

        // The level box toggles the same popup. When opening, it shows the level options and hides
        // the type grid.
        this.levelBox.setOnClickListener(new OnClickListener() {//级别

            public void onClick(View v) {
                if (popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                } else {
                    popLayout.setVisibility(View.VISIBLE);
                    gridBoxLayout.setVisibility(View.GONE);
                    filterBox.setVisibility(View.VISIBLE);
                }
            }
        });

        // Opens the year-month picker with request code 1. onActivityResult handles its answer by
        // checking resultCode 1.
        this.monthBox.setOnClickListener(new OnClickListener() {//年月

            public void onClick(View v) {
                popLayout.setVisibility(View.GONE);
                Intent intent = new Intent(context, V9JpWalletSelectYMDorYM.class);
                startActivityForResult(intent, 1);
            }
        });

        this.allLevelText.setOnClickListener(new OnClickListener() {//全部

            @Override
            public void onClick(View v) {
                // Clearing levelQuery removes the level parameter entirely, while the type and
                // month fragments are kept.
                levelQuery = "";
                queryParams = levelQuery + typeQuery + monthQuery;
                levelText.setText("全部");
                popLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                billProgress.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                ajaxLoadList();
            }
        });

        this.firstLevelText.setOnClickListener(new OnClickListener() {//推广

            @Override
            public void onClick(View v) {
                // Selects level 1. The label set below is the text shown in the level box.
                levelQuery = "&level=1";
                queryParams = levelQuery + typeQuery + monthQuery;
                levelText.setText("推广");
                popLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                billProgress.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                ajaxLoadList();

            }
        });

        this.allTypeText.setOnClickListener(new OnClickListener() {//全部交易

            @Override
            public void onClick(View v) {
                // Clearing typeQuery removes the type parameter while keeping the level and month
                // fragments.
                popLayout.setVisibility(View.GONE);
                typeText.setText("全部交易类型");
                typeQuery = "";
                queryParams = levelQuery + typeQuery + monthQuery;
                pageNo = 1;
                noMoreData = false;
                billProgress.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                ajaxLoadList();
            }
        });

        this.secondLevelText.setOnClickListener(new OnClickListener() {//辅导

            @Override
            public void onClick(View v) {
                // Selects level 2, with the same reload sequence as the other level choices.
                levelQuery = "&level=2";
                queryParams = levelQuery + typeQuery + monthQuery;
                levelText.setText("辅导");
                popLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                billProgress.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_jp) + "0.00");
                ajaxLoadList();
            }
        });

        monthText.setOnClickListener(new OnClickListener() {//年月
            public void onClick(View v) {
                // Opens the statistics month dialog with request code 2. The current year and
                // month are passed back with the 年 and 月 suffixes restored.
                Intent intent = new Intent(context, StatisticsDialogActivity.class);
                intent.putExtra("year", year + "年");
                intent.putExtra("month", month + "月");
                startActivityForResult(intent, 2);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads the same year and month. fetchJson stops the refresh
                // spinner on success, on error codes, on network errors and on parse errors.
                fetchJson();
            }
        });
    }

    /**
     * Hides the statistics content behind a spinner and requests the totals for year-month. On
     * code 0 it refills statBills, shows the total amount and the type count, and draws the pie
     * chart. On any other outcome the content stays hidden and a toast explains why.
     */
    public void fetchJson() {
        statProgress.setVisibility(View.VISIBLE);
        statContent.setVisibility(View.GONE);
        String url = "https://api.service.example/apiv3/jp/app/fc/user/wallet/stat/" + memberId + "?ym=" + year + "-" + month;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url", url);
        new AuthRequest(context, Request.Method.GET, url, "wallst_stat", false) {
            @Override
            public void onError(VolleyError error) {
                statProgress.setVisibility(View.GONE);
                statContent.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(V9JpWalletBillActivity.this.context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // statBills is cleared as soon as any response arrives, before the code is
                    // checked.
                    statBills.clear();
                    statProgress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        statContent.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = object.getJSONObject("data");
                        JSONArray statListArray = jsonObject.getJSONArray("list");
                        // The total shown comes straight from the response's totalAmount, not from
                        // summing statBills.
                        totalIncomeText.setText(getString(R.string.currency_symbol_jp)+jsonObject.getDouble("totalAmount"));
                        for (int j = 0; j < statListArray.length(); j++) {
                            Bill bill = mapper.readValue(statListArray.getJSONObject(j).toString(), Bill.class);
                            if (!statBills.contains(bill)) {
                                statBills.add(bill);
                            }
                        }
                        // The pie chart and both dividers are shown only when there is at least
                        // one type total to draw.
                        if(statBills.size() > 0){
                            pieChart.setVisibility(View.VISIBLE);
                            dividerView1.setVisibility(View.VISIBLE);
                            dividerView2.setVisibility(View.VISIBLE);
                            renderPieChart();
                        } else {
                            dividerView1.setVisibility(View.GONE);
                            dividerView2.setVisibility(View.GONE);
                            pieChart.setVisibility(View.GONE);
                        }
                        // The summary string is a format resource filled with the number of type
                        // entries, not with a money amount.
                        totalText.setText(getString(R.string.wallet_bill_total_income_msg, statBills.size()));
                        billAdapter.notifyDataSetChanged();

                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        statContent.setVisibility(View.GONE);
                        Toast.makeText(V9JpWalletBillActivity.this.context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    statProgress.setVisibility(View.GONE);
                    statContent.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(V9JpWalletBillActivity.this.context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
    }

    /******* viewpager methods start*/
    public class BillPagerAdapter extends PagerAdapter {

        /**
         * The pages are fixed views held in pageViews. instantiateItem adds a page's view and
         * returns that view as its key, isViewFromObject matches by identity, and destroyItem
         * removes the view again. getCount is two, as built by initView.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                               Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem", position + "");
            container.addView(pageViews.get(position));

            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /******** view pager methods end*/
    public static class TypeItemHolder {
        /**
         * Caches the label view of a type-grid cell, so a recycled cell skips the lookup.
         */
        public TypeItemHolder(View convertView) {
            timeText = (TextView) convertView.findViewById(R.id.timetv);
        }

        public TextView timeText;
    }

    /**
     * Grid of transaction types shown in the filter popup, backed by typeList. Its contents change
     * only when a page-1 list response refills typeList.
     */
    public class TypeGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.v9_wallet_consume_type_grid_item, parent, false);
                holder = new TypeItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TypeItemHolder) convertView.getTag();
            }
            try {
                // If an entry lacks "text", the error is logged and the cell keeps whatever text
                // its recycled view showed before.
                holder.timeText.setText(typeList.get(position).getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * List of bill records with a group label, source, name, time and signed amount for each row.
     * The list it wraps is passed in by setupViewPager.
     */
    public class MonthBillAdapter extends BaseAdapter {

        public Context context;
        public List<UserInCome> incomes;

        public MonthBillAdapter(Context context, List<UserInCome> incomes) {
            this.context = context;
            this.incomes = incomes;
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
            MonthItemHolder monthItemHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bill_month_list_item, null);
                monthItemHolder = new MonthItemHolder();
                monthItemHolder.photoView = (ImageView) convertView.findViewById(R.id.photo_iv);
                monthItemHolder.sourceText = (TextView) convertView.findViewById(R.id.source);
                monthItemHolder.timeText = (TextView) convertView.findViewById(R.id.time);
                monthItemHolder.groupText = (TextView) convertView.findViewById(R.id.alpha);
                monthItemHolder.amountText = (TextView) convertView.findViewById(R.id.number);
                monthItemHolder.incomeText = (TextView) convertView.findViewById(R.id.income);
                monthItemHolder.outputText = (TextView) convertView.findViewById(R.id.output);
                monthItemHolder.nameText = (TextView) convertView.findViewById(R.id.name);
                monthItemHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(monthItemHolder);
            } else {
                monthItemHolder = (MonthItemHolder) convertView.getTag();
            }
            UserInCome income = incomes.get(position);
            // The extra content block is hidden on every row, whether the view is new or recycled.
            monthItemHolder.contentLayout.setVisibility(View.GONE);
            // The group label is only shown on the first row.
            if (position == 0) {
                monthItemHolder.groupText.setText(income.getGroupName());
            } else {
                monthItemHolder.groupText.setText("");
            }
            monthItemHolder.sourceText.setText(String.valueOf(income.getItemName()));
            monthItemHolder.nameText.setText(income.getFromUserName());
            monthItemHolder.timeText.setText(income.getCreatedAt());
            // "addition" shows a plus amount in red with the add icon, and "subtract" shows a
            // minus amount in gold with the subtract icon. For any other recordCalc, the amount
            // text, color and icon stay as the recycled view last had them.
            if ("addition".equals(income.getRecordCalc())) {
                monthItemHolder.amountText.setText(String.valueOf("+ "+getString(R.string.currency_symbol_jp)+income.getAmount()));
                monthItemHolder.amountText.setTextColor(getResources().getColor(R.color.red));
                monthItemHolder.photoView.setImageResource(R.mipmap.wallet_icon_bill_add);
            } else if ("subtract".equals(income.getRecordCalc())) {
                monthItemHolder.amountText.setText(String.valueOf("- "+getString(R.string.currency_symbol_jp)+income.getAmount()));
                monthItemHolder.amountText.setTextColor(getResources().getColor(R.color.v9_default_gold));
                monthItemHolder.photoView.setImageResource(R.mipmap.wallet_icon_bill_sub);
            }

            return convertView;
        }

        /**
         * Holds the views found once per inflated row. The row's tag carries this holder for
         * reuse.
         */
        public class MonthItemHolder {
            public ImageView photoView;
            public TextView sourceText;
            public TextView timeText;
            public TextView groupText;
            public TextView amountText;
            public TextView incomeText;
            public TextView outputText;
            public TextView nameText;
            public RelativeLayout contentLayout;
        }

    }

    /**
     * A resultCode of 1 comes from the year-month picker: it applies the returned month fragment
     * and reloads the list from page 1. Otherwise, request code 2 with data comes from the
     * statistics dialog: it sets a new statistics month and reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {//来自年月选择对话框
            String result = data.getExtras().getString("result");//得到新Activity 关闭后返回的数据
            String show = data.getExtras().getString("show");//得到新Activity 关闭后返回的数据
            Log.i("onActivityResult",result);
            Log.i("onActivityResult",show);
            topMonthText.setText(show);
            // result is appended as-is after the level and type fragments, so it must already be a
            // query fragment. show is only used for display, in the month label and the result
            // title.
            monthQuery = result;
            queryParams = levelQuery + typeQuery + result;
            pageNo = 1;
            noMoreData = false;
            billProgress.setVisibility(View.VISIBLE);
            billListView.setVisibility(View.GONE);
            incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_jp) + "0.00");
            costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_jp) + "0.00");
            resultTitleText.setText(getString(R.string.teacher_withdraw_inout)+show);
            ajaxLoadList();
        } else if (requestCode == 2 && data != null) {//来自年月选择对话框
            String result = data.getExtras().getString("result");//得到新Activity 关闭后返回的数据
            monthText.setText(result);
            // result must have the form "yyyy年MM月". The text before 年 becomes year, and the text
            // before 月 in the remainder becomes month.
            String[] temp = result.split("年");
            year = temp[0];
            month = temp[1].split("月")[0];
            fetchJson();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters. memberId and monthExtra are read before initView, which uses
        // monthExtra for the title. initView comes before setupViewPager and bindEvents, which use
        // the views it finds. Both requests are sent last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bill_index);
        StatusBarHelper.setStatusBar(this, true);

        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(V9JpWalletBillActivity.this);
        monthExtra = getIntent().getStringExtra("month");
        if(StringUtils.isNotBlank(monthExtra)){
            // keep the month filter when other filters rebuild the query
            monthQuery = "&ym=" + monthExtra;
            // queryParams is set directly, so the first ajaxLoadList below already filters by this
            // month.
            queryParams = "&ym=" + monthExtra;
        }
        context = this;

        rowInflater = getLayoutInflater();
        initView();
        setupViewPager();
        bindEvents();
        ajaxLoadList();
        // The footer's spinner and text are hidden right after the first list request is started.
        // The list response or a later scroll shows them again.
        hideFooter();
        fetchJson();
    }

    /**
     * Inflates both pages and adds statPage, then billPage, which fixes page indexes 0 and 1. It
     * finds the views inside each page and in the activity layout, and sets year and month to the
     * current month. It then creates the list footer and the type grid adapter used by later
     * steps.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);//返回
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageInflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        billPage = pageInflater.inflate(R.layout.v9_wallet_bill_list, null);
        statPage = pageInflater.inflate(R.layout.v9_wallet_bill_stat, null);
        pageViews.add(statPage);
        pageViews.add(billPage);

        // The bill list stays hidden, with its spinner showing, until the first list response
        // arrives.
        billListView = (ListView) billPage.findViewById(R.id.xinpiao_lv);//账单列表
        billListView.setVisibility(View.GONE);
        billProgress = (ProgressBar) billPage.findViewById(R.id.xinpiao_progressBar);//加载进度
        billProgress.setVisibility(View.VISIBLE);

        typeText = (TextView) billPage.findViewById(R.id.scree_type_tv);
        levelText = (TextView) billPage.findViewById(R.id.scree_tv_buttom);
        incomeText = (TextView) billPage.findViewById(R.id.income_tv);//收入
        costText = (TextView) billPage.findViewById(R.id.cost_tv);//支出
        topMonthText = (TextView) billPage.findViewById(R.id.top_month_tv);//月份

        typeBox = (LinearLayout) billPage.findViewById(R.id.scree_box_type);//类型选择框
        levelBox = (LinearLayout) billPage.findViewById(R.id.scree_box_level);//级别选择框
        monthBox = (LinearLayout) billPage.findViewById(R.id.scree_box_month);//月份选择框

        typeImage = (ImageView) billPage.findViewById(R.id.type_iv);
        screeImage = (ImageView) billPage.findViewById(R.id.scree_iv);

        pieChart = (PieChart) statPage.findViewById(R.id.spread_pie_chart);
        totalIncomeText = (TextView) statPage.findViewById(R.id.total_income);
        statContent = (LinearLayout) statPage.findViewById(R.id.linearLayout);
        statProgress = (ProgressBar) statPage.findViewById(R.id.progressBar);
        dividerView1 = (View) statPage.findViewById(R.id.view3);
        dividerView2 = (View) statPage.findViewById(R.id.view4);
        statListView = (ListView)statPage.findViewById(R.id.listView);
        totalText = (TextView) statPage.findViewById(R.id.total_tv);
        billAdapter = new BillAdapter();
        statListView.setAdapter(billAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) statPage.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        billTab = (LinearLayout) findViewById(R.id.linearLayout1);
        statisticsTab = (LinearLayout) findViewById(R.id.linearLayout2);
        billTabText = (TextView) findViewById(R.id.bill_tv);
        statisticsTabText = (TextView) findViewById(R.id.statistics_tv);
        billIcon = (ImageView) findViewById(R.id.bill_img);
        statisticsIcon = (ImageView) findViewById(R.id.statistics_img);

        typeGrid = (GridView) findViewById(R.id.consume_type_gd);//类型

        allLevelText = (TextView) findViewById(R.id.all_tv);//全部
        firstLevelText = (TextView) findViewById(R.id.first_tv);//推广
        secondLevelText = (TextView) findViewById(R.id.second_tv);//辅导
        popLayout = (RelativeLayout) findViewById(R.id.pop_rl);
        gridBoxLayout = (RelativeLayout) findViewById(R.id.grid_box_rl);
        filterBox = (LinearLayout) findViewById(R.id.scree_box_ll);
        resultTitleText = (TextView) findViewById(R.id.txtCountResultTitle);
        monthText = (TextView) findViewById(R.id.txtCountResultTitle2);
        allTypeText = (TextView) findViewById(R.id.title_tv_all);
        if(StringUtils.isNotBlank(monthExtra)){
            // The first four characters of monthExtra become the year and the rest become the
            // month, with 年 and 月 inserted between them.
            resultTitleText.setText(getString(R.string.teacher_withdraw_inout)+monthExtra.substring(0,4)+"年"+monthExtra.substring(4)+"月");
        } else {
            resultTitleText.setText(getString(R.string.teacher_withdraw_inout));
        }
        // The statistics month defaults to the current month, split into year and month the same
        // way the tab handlers do it.
        Calendar cal = Calendar.getInstance();
        monthText.setText(DateUtils.formatWithPattern(cal.getTime(),"yyyy年MM月"));
        String[] temp = monthText.getText().toString().split("年");
        year = temp[0];
        month = temp[1].split("月")[0];
        /** 初始化底部的显示 Start */
        footerLayout = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        // The type grid starts empty and fills when the first page-1 list response arrives.
        typeGridAdapter = new TypeGridAdapter();
        typeGrid.setAdapter(typeGridAdapter);
    }

    /**
     * Rows for the statistics page, each showing a type name and its amount from statBills.
     */
    public class BillAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageCache = new FadeInDisplayListener();
        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho)
                .showImageOnFail(R.drawable.nopho)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        @Override
        public int getCount() {
            return statBills.size();
        }

        @Override
        public Object getItem(int position) {
            return statBills.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillItemHolder billItemHolder;
            if (convertView == null) {
                convertView = rowInflater.inflate(R.layout.bill_item, parent, false);
                billItemHolder = new BillItemHolder();
                billItemHolder.nameText = (TextView) convertView.findViewById(R.id.name);
                billItemHolder.moneyText = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(billItemHolder);
            } else {
                billItemHolder = (BillItemHolder) convertView.getTag();
            }
            // This guard skips filling the row when statBills is empty.
            if (statBills.size() > 0) {
                billItemHolder.nameText.setText(statBills.get(position).getTypeName());
                billItemHolder.moneyText.setText(getString(R.string.currency_symbol_jp)+statBills.get(position).getAmount());
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class BillItemHolder {
            public TextView nameText;
            public TextView moneyText;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this activity's start to the analytics SDK. onStop below ends it, so each start
        // has a matching stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
