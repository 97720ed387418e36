/*
 * Shows a member's fund records on the two pages of a ViewPager. One page is a statistics view
 * with a pie chart and a per-type list for one year and month; the other is a paged list of single
 * income and cost records that can be filtered by type, level and month. fetchJson fills the
 * statistics page through bills, and ajaxLoadList fills the list page through incomes, reportList
 * and typeList, both by AuthRequest GETs whose JSON is read with org.json and Jackson. The list
 * query is rebuilt from three fragments, levelParam, typeCode and extraParam, while paging runs on
 * the shared pageNo, loading and noMore fields that the scroll listener, the filter handlers and
 * the response callbacks all change. onCreate must run initView, setupViewPager and bindEvents in
 * that order before the first loads, since each step uses views or adapters made by the one
 * before, and tab taps and page swipes both keep currentTab, the tab styling and the pager
 * position in step.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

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
import net.syrivik.mima96.activity.SelectYMDorYM;
import net.syrivik.mima96.activity.StatisticsDialogActivity;
import net.syrivik.mima96.domain.finance.Bill;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.github.mikephil.charting.highlight.Highlight;

import androidx.viewpager.widget.PagerAdapter;

public class V9LearningFundListActivity extends Activity {
    public Context context;
    /**
     * One-based page of the record list last requested. The scroll listener raises it before
     * asking for the next page and endFailedLoad lowers it again after a failure, so it names the
     * page in flight or the last page loaded.
     */
    public int pageNo = 1;
    public LinearLayout footerView;
    public TextView footerMoreText;
    public MonthIncomeAdapter mAdapter;
    public List<UserInCome> incomes = new ArrayList<>();
    public List<Bill> bills = new ArrayList<>();
    public ProgressBar footerProgress;
    /**
     * Set true by the scroll listener before it asks for a later page, and cleared by a response
     * with code 0 or by endFailedLoad; while it is true, further scrolls to the bottom request
     * nothing.
     */
    public boolean loading;
    /**
     * Set once a later page comes back with no records; every filter change, month choice and
     * tab-driven reload to page 1 clears it again.
     */
    public boolean noMore;
    /**
     * Group name of the row last used to fill the header in onScroll; a change in it is what
     * triggers a header refresh while scrolling down.
     */
    public String groupName;
    /**
     * Per-month totals read from "ymTotal", gathered across pages and matched to list rows by
     * their ym value when the header is updated.
     */
    public List<UserInCome> reportList = new ArrayList<>();
    public LayoutInflater pageInflater;
    public String month;
    public String year;
    /**
     * The order of this list fixes the pager indexes: index 0 is the statistics page and index 1
     * the record list, and currentTab uses the same numbering.
     */
    public ArrayList<View> pages;
    public ListView billList;
    public ProgressBar billProgress;
    public TextView screenTypeText;
    public TextView screenBottomText;
    public TextView incomeText;
    public TextView costText;
    public TextView topMonthText;
    public LinearLayout monthFilterBox;
    public ImageView typeIcon;
    public LinearLayout levelFilterBox;
    public ImageView levelIcon;
    public GridView consumeTypeGrid;
    /**
     * Raw type objects with "code" and "text" keys, refilled from page-1 responses and shown by
     * the type grid; the tab handlers read an empty list as a sign that the record list has not
     * been loaded yet.
     */
    public List<JSONObject> typeList = new ArrayList<>();
    /**
     * Either empty or "&type=" plus a code from typeList; it is one of the three fragments joined
     * into queryParams.
     */
    public String typeCode = "";
    public PieChart pieChart;
    public TextView totalIncomeText;
    public LinearLayout chartContainer;
    public ProgressBar chartProgress;
    public RelativeLayout gridBox;
    public LinearLayout filterBox;
    public RelativeLayout filterPopup;
    /**
     * Adapter for the statistics page's per-type list, drawn from bills.
     */
    public BillAdapter billAdapter;
    public ListView statsList;
    public TextView totalText;
    public SwipeRefreshLayout refreshLayout;
    public TypeGridAdapter typeAdapter;
    public LinearLayout typeFilterBox;
    /**
     * Inflater taken from getLayoutInflater, used in initView to inflate the two pager pages.
     */
    public LayoutInflater inflater;
    /**
     * Inflater made in onCreate before initView, which needs it for the list footer;
     * TypeGridAdapter uses it for each grid cell.
     */
    public LayoutInflater inflater2;
    public TextView firstButton;
    public TextView secondButton;
    public TextView allButton;
    public TextView titleAllText;
    /**
     * Rebuilt by every filter handler as levelParam + typeCode + extraParam. Each fragment is
     * empty or starts with "&", so the result can follow "?pageNo=N" directly; with level 1, no
     * type and an extraParam of "&ym=X" it is "&level=1&ym=X".
     */
    public String queryParams = "";
    /**
     * Empty for all levels, or "&level=1" or "&level=2" as set by the level buttons.
     */
    public String levelParam = "";
    public TextView dateText;
    /**
     * The "month" intent extra; its first four characters are read as the year and the rest as the
     * month.
     */
    public String initialMonth;
    /**
     * Month fragment of the list query: "&ym=" plus initialMonth when the screen is opened with a
     * month, later replaced by the month picker's "result" string.
     */
    public String extraParam = "";
    public TextView billCountTitle;
    public View dividerA;
    public View dividerB;
    public TextView statisticsTab;
    public ViewPager viewPager;
    public LinearLayout billTabLayout;
    public LinearLayout statisticsTabLayout;
    public TextView billTabText;
    public ImageView billImage;
    public ImageView statisticsImage;
    public View billPage;
    public View statisticsPage;
    public boolean hasMoreFlag;
    public boolean isRefreshing;
    public int pageCounter;
    /**
     * Read from CrashApplication in onCreate and placed in the path of both the list and the
     * statistics request.
     */
    public int memberId;
    public ImageButton backButton;
    /**
     * 0 while the statistics page is current, 1 while the record list is; the tab click handlers
     * act only when switching away from the current value.
     */
    public int currentTab = 0;

    /**
     * Description:加载列表
     */
    public void ajaxLoadList() {
        // The query starts with pageNo and then appends queryParams. With pageNo 2 and queryParams
        // "&level=1&type=X" the URL ends in "?pageNo=2&level=1&type=X"; the whole string is then
        // passed through UrlBuilder.appendAppParams before the request is made.
        String serverUrl = "https://api.walletapp.example/apiv3/app/a2i/fc/user/fund/list/" + memberId +
                "?pageNo=" + pageNo + queryParams;
        serverUrl = UrlBuilder.appendAppParams(serverUrl);
        Log.i("url=", serverUrl);
        // pageNo and queryParams are copied when the request is built so that both callbacks can
        // tell whether the user has since scrolled further or changed a filter; the copies are
        // compared against the live fields.
        final int requestPage = pageNo;
        final String requestParams = queryParams;
        new AuthRequest(context, Request.Method.GET, serverUrl, "learnmoney_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A response for a page or filter that has since changed is dropped.
                if (requestPage != pageNo || !requestParams.equals(queryParams)) {
                    return;
                }
                // A network error goes through endFailedLoad so the same page can be asked for
                // again, and the spinner is swapped back for the list so rows already loaded stay
                // visible.
                endFailedLoad();
                billProgress.setVisibility(View.GONE);
                billList.setVisibility(View.VISIBLE);
                ToastUtil.showCenterToast(context, getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String response) {
                // A response for a page or filter that has since changed is dropped.
                if (requestPage != pageNo || !requestParams.equals(queryParams)) {
                    return;
                }
                try {
                    billProgress.setVisibility(View.GONE);
                    billList.setVisibility(View.VISIBLE);
                    // Unknown JSON properties are ignored, so server fields that UserInCome does
                    // not declare do not make readValue throw.
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject obj = new JSONObject(response);
                    // Page 1 means a fresh query: old rows, month totals and type choices are
                    // dropped and both adapters are told at once, so the list shows empty even if
                    // the rest of the parse fails.
                    if (pageNo == 1) {
                        incomes.clear();
                        reportList.clear();
                        typeList.clear();
                        mAdapter.notifyDataSetChanged();
                        typeAdapter.notifyDataSetChanged();
                        // The type grid is refilled only from a page-1 response with code 0; a
                        // page-1 response with a non-zero code leaves typeList empty, which the
                        // tab handlers take as a cue to load again.
                        if (obj.getInt("code") == 0) {

                            JSONArray typeData = obj.getJSONObject("data").getJSONArray("typeList");
                            for (int i = 0; i < typeData.length(); i++) {
                                typeList.add(typeData.getJSONObject(i));
                            }
                            typeAdapter.notifyDataSetChanged();
                        }
                    }
                    // loading is cleared on every outcome. A failed later page also rolls pageNo back.
                    if (obj.getInt("code") == 0) {
                        loading = false;
                        JSONObject dataObj = obj.getJSONObject("data");
                        // "ymTotal" holds one summary per month and "list" holds this page's
                        // records; dataLength is kept for the empty-page test further down.
                        JSONArray monthData = dataObj.getJSONArray("ymTotal");
                        JSONArray data = dataObj.getJSONArray("list");
                        int dataLength = data.length();
                        // Month summaries pile up across pages, and any that List.contains already
                        // finds are skipped, so a month that spans two pages keeps a single entry.
                        for (int i = 0; i < monthData.length(); i++) {
                            UserInCome item = objectMapper.readValue(monthData.getJSONObject(i).toString(), UserInCome.class);
                            if (!reportList.contains(item)) {
                                reportList.add(item);
                            }
                        }
                        // A page with records ends here: they are appended with the same contains
                        // check, both footer widgets are hidden and the list is redrawn. noMore is
                        // not touched, so the next scroll to the bottom asks for another page.
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                UserInCome item = objectMapper.readValue(data.getJSONObject(i).toString(), UserInCome.class);
                                if (!incomes.contains(item)) {
                                    incomes.add(item);
                                }
                            }
                            // Only page 1 writes the header totals, taking the first month
                            // summary; on later pages the header is left to the scroll listener.
                            if (pageNo == 1 && reportList.size() > 0) {
                                incomeText.setText("收入¥" + reportList.get(0).getIncome());
                                costText.setText("支出¥" + reportList.get(0).getCost());
                            }
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }

                        // An empty first page shows the no-data text in the footer in place of any
                        // rows.
                        if (pageNo == 1 && data.length() == 0) {

                            footerMoreText.setVisibility(View.VISIBLE);
                            footerMoreText.setText(getString(R.string.no_data));
                            footerProgress.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        // Reaching this test means pageNo is above 1 and the page had no records,
                        // so noMore is set and scroll loads stop until something resets paging to
                        // page 1.
                        if (dataLength == 0) {
                            noMore = true;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            mAdapter.notifyDataSetChanged();
                            return;
                        }

                    } else {
                        // A non-zero code shows the server's message and rolls the page back just
                        // as a network error does.
                        ToastUtil.showCenterToast(context, obj.getString("message"));
                        endFailedLoad();
                    }
                } catch (Exception e) {
                    // Any JSON or Jackson failure, such as a missing "code", "data" or array key,
                    // is handled as a failed load of this page.
                    e.printStackTrace();
                    endFailedLoad();
                    mAdapter.notifyDataSetChanged();
                    ToastUtil.showCenterToast(context, getString(R.string.load_fail));
                }
            }
        };
    }

    /**
     * Ends a failed page request. pageNo is rolled back so the next scroll to the bottom asks for
     * the same page again. Page 1 is never decremented below 1.
     */
    private void endFailedLoad() {
        loading = false;
        if (pageNo > 1) {
            pageNo -= 1;
        }
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * Description:隐藏footer
     */
    public final void hideFooter() {
        // Hides both footer widgets without changing loading or noMore; the response handlers show
        // the footer again when they have text for it.
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    /**
     * Formats the year and month in the fixed GMT+08:00 offset whatever the device zone, with 年
     * after the year and 月 after a two-digit month, so July gives "07月". A new SimpleDateFormat is
     * made on each call, so no formatter instance is shared.
     */
    public static String getDateToString(Date d) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");

        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(d);
    }

    /**
     * Wires every click, scroll and refresh listener. It needs the views from initView and the
     * adapters from setupViewPager, so onCreate calls it after both.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        billList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer view sits at index incomes.size(), one past the last record, so a tap
                // on it opens nothing.
                if (position == incomes.size()) return;
                Intent intent = new Intent(context, V9WalletBillDetailActivity.class);
                // Only the record's id is passed on, as the "id" extra.
                intent.putExtra("id", incomes.get(position).getId());
                startActivity(intent);
            }
        });
        billList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastVisibleItemPosition = view.getLastVisiblePosition();
                // A new page is asked for only when scrolling stops with the last visible position
                // at 10 or more and equal to getCount() - 1, which counts the footer. With 20
                // records plus the footer, getCount() is 21 and the load fires when position 20 is
                // visible.
                if (scrollState == SCROLL_STATE_IDLE && lastVisibleItemPosition >= 10) {
                    if (lastVisibleItemPosition == view.getCount() - 1) {//已经滑动到底部了
                        // loading keeps a second request from starting while one is in flight, and
                        // noMore stops requests after an empty page; pageNo is raised before the
                        // call so ajaxLoadList builds the next page's URL.
                        if (!loading) {
                            if (!noMore) {
                                loading = true;
                                pageNo += 1;
                                footerMoreText.setText(getString(R.string.jmui_loading));
                                footerProgress.setVisibility(View.VISIBLE);
                                ajaxLoadList();
                            }
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Keeps the header totals and titles in step with the month of the top visible
                // row, but only once more than five records are loaded.
                Log.e(context.getClass().getSimpleName(), "onScroll: 1" + firstVisibleItem);
                if (incomes.size() > 5) {
                    // Past the second row the header changes only when the top row's group name
                    // differs from groupName; a top row at index 1 causes no update at all.
                    if (firstVisibleItem > 1) {
                        if (!incomes.get(firstVisibleItem).getGroupName().equals(groupName)) {
                            groupName = incomes.get(firstVisibleItem).getGroupName();
                            // The header takes the totals of the reportList entry whose ym equals
                            // the top row's ym; with no match the header keeps its old values
                            // while groupName is still updated.
                            for (int i = 0; i < reportList.size(); i++) {
                                if (incomes.get(firstVisibleItem).getYm().equals(reportList.get(i).getYm())) {
                                    incomeText.setText("收入¥" + reportList.get(i).getIncome());
                                    costText.setText("支出¥" + reportList.get(i).getCost());
                                    topMonthText.setText(incomes.get(firstVisibleItem).getGroupName());
                                    billCountTitle.setText(getString(R.string.teacher_withdraw_inout) + "(" + incomes.get(firstVisibleItem).getGroupName() + ")");
                                }
                            }
                        }
                    } else if (firstVisibleItem == 0) {
                        // At the very top the header is rewritten on every scroll event, without
                        // the groupName test, so coming back to row 0 restores the first month's
                        // totals.
                        groupName = incomes.get(firstVisibleItem).getGroupName();
                        for (int i = 0; i < reportList.size(); i++) {
                            if (incomes.get(firstVisibleItem).getYm().equals(reportList.get(i).getYm())) {
                                incomeText.setText("收入¥" + reportList.get(i).getIncome());
                                costText.setText("支出¥" + reportList.get(i).getCost());
                                topMonthText.setText(incomes.get(firstVisibleItem).getGroupName());
                                billCountTitle.setText(getString(R.string.teacher_withdraw_inout) + "(" + incomes.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }

                    }
                }
            }
        });
        billTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the statistics page is current. The list is reloaded only if
                // typeList is still empty, so rows and filters from earlier loads are kept when
                // switching back.
                if (currentTab == 0) {
                    if (typeList.size() == 0) {
                        pageNo = 1;
                        noMore = false;
                        ajaxLoadList();
                    }
                    billCountTitle.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.GONE);
                    currentTab = 1;
                    // setCurrentItem also notifies the page-change listener added in
                    // setupViewPager.
                    viewPager.setCurrentItem(1);
                    billTabText.setTextColor(Color.parseColor("#C115FE"));
                    statisticsTab.setTextColor(Color.parseColor("#333333"));
                    billImage.setBackgroundResource(R.drawable.bill_select);
                    statisticsImage.setBackgroundResource(R.drawable.statistics_unselect);
                }
            }
        });
        statisticsTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 1) {
                    // Switching to statistics resets year and month to the current month, dropping
                    // any month chosen earlier in the dialog, then reloads the chart. Splitting
                    // "yyyy年MM月" on 年 and then 月 yields the year and a two-digit month such as
                    // "07".
                    Calendar cal = Calendar.getInstance();
                    dateText.setText(DateUtils.formatWithPattern(cal.getTime(), "yyyy年MM月"));
                    String monthStr = dateText.getText().toString();
                    String[] date1 = monthStr.split("年");
                    year = date1[0];
                    month = date1[1].split("月")[0];
                    fetchJson();
                    billCountTitle.setVisibility(View.GONE);
                    dateText.setVisibility(View.VISIBLE);
                    currentTab = 0;
                    viewPager.setCurrentItem(0);
                    billTabText.setTextColor(Color.parseColor("#333333"));
                    statisticsTab.setTextColor(Color.parseColor("#C115FE"));
                    billImage.setBackgroundResource(R.drawable.bill_unselect);
                    statisticsImage.setBackgroundResource(R.drawable.statistics_select);
                }

            }
        });

        consumeTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps straight into typeList, since TypeGridAdapter shows
                // typeList in order.
                Log.e(context.getClass().getSimpleName(), "onItemClick: " + typeList.get(position));
                try {
                    filterPopup.setVisibility(View.GONE);
                    typeIcon.setBackgroundResource(R.drawable.intail_down);
                    // typeCode is replaced, not added to, so only one type filter applies; the
                    // level and month fragments are kept as they are.
                    typeCode = "&type=" + typeList.get(position).getString("code");
                    screenTypeText.setText(typeList.get(position).getString("text"));
                    queryParams = levelParam + typeCode + extraParam;
                    // Every filter change resets paging the same way: back to page 1 with noMore
                    // cleared, the spinner shown and the totals zeroed until the new page-1
                    // response fills them.
                    pageNo = 1;
                    noMore = false;
                    billProgress.setVisibility(View.VISIBLE);
                    billList.setVisibility(View.GONE);
                    incomeText.setText("收入¥0.00");
                    costText.setText("支出¥0.00");
                    ajaxLoadList();
                } catch (JSONException e) {
                    // If "code" is missing nothing is reloaded; if only "text" is missing,
                    // typeCode has already changed and the next rebuild of queryParams picks it
                    // up.
                    e.printStackTrace();
                }
            }
        });

        filterPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that reaches the popup container itself closes it and resets both arrow
                // icons.
                filterPopup.setVisibility(View.GONE);
                typeIcon.setBackgroundResource(R.drawable.intail_down);
                levelIcon.setBackgroundResource(R.drawable.intail_down);

            }
        });
        typeFilterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type and level boxes share one popup. Opening it from here shows the type
                // grid and hides the level box, and a second tap on either box closes it whichever
                // panel is showing.
                if (filterPopup.getVisibility() == View.VISIBLE) {
                    filterPopup.setVisibility(View.GONE);
                    typeIcon.setBackgroundResource(R.drawable.intail_down);
                    levelIcon.setBackgroundResource(R.drawable.intail_down);
                } else {
                    filterPopup.setVisibility(View.VISIBLE);
                    typeIcon.setBackgroundResource(R.drawable.intail_up);
                    levelIcon.setBackgroundResource(R.drawable.intail_down);
                    gridBox.setVisibility(View.VISIBLE);
                    filterBox.setVisibility(View.GONE);
                }
            }
        });
        levelFilterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the type box: when opening, it shows the level panel and hides the
                // type grid.
                if (filterPopup.getVisibility() == View.VISIBLE) {
                    filterPopup.setVisibility(View.GONE);
                    typeIcon.setBackgroundResource(R.drawable.intail_down);
                    levelIcon.setBackgroundResource(R.drawable.intail_down);
                } else {
                    filterPopup.setVisibility(View.VISIBLE);
                    levelIcon.setBackgroundResource(R.drawable.intail_up);
                    typeIcon.setBackgroundResource(R.drawable.intail_down);
                    gridBox.setVisibility(View.GONE);
                    filterBox.setVisibility(View.VISIBLE);
                }
            }
        });
        monthFilterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the month picker opens; its answer comes back to
                // onActivityResult under request code 1.
                filterPopup.setVisibility(View.GONE);
                typeIcon.setBackgroundResource(R.drawable.intail_down);
                levelIcon.setBackgroundResource(R.drawable.intail_down);
                Intent intent = new Intent(context, SelectYMDorYM.class);
                startActivityForResult(intent, 1);
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing levelParam drops the level filter, while typeCode and extraParam are
                // reused unchanged.
                levelParam = "";
                queryParams = levelParam + typeCode + extraParam;
                screenBottomText.setText("全部");
                levelIcon.setBackgroundResource(R.drawable.intail_down);
                filterPopup.setVisibility(View.GONE);
                pageNo = 1;
                noMore = false;
                billProgress.setVisibility(View.VISIBLE);
                billList.setVisibility(View.GONE);
                incomeText.setText("收入¥0.00");
                costText.setText("支出¥0.00");
                ajaxLoadList();
            }
        });
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the all-levels button, with the level fragment set to "&level=1".
                levelParam = "&level=1";
                queryParams = levelParam + typeCode + extraParam;
                screenBottomText.setText("推广");
                levelIcon.setBackgroundResource(R.drawable.intail_down);
                filterPopup.setVisibility(View.GONE);
                pageNo = 1;
                noMore = false;
                billProgress.setVisibility(View.VISIBLE);
                billList.setVisibility(View.GONE);
                incomeText.setText("收入¥0.00");
                costText.setText("支出¥0.00");
                ajaxLoadList();

            }
        });
        titleAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the type filter, keeping the level and month fragments.
                filterPopup.setVisibility(View.GONE);
                typeIcon.setBackgroundResource(R.drawable.intail_down);
                screenTypeText.setText("全部交易类型");
                typeCode = "";
                queryParams = levelParam + typeCode + extraParam;
                pageNo = 1;
                noMore = false;
                billProgress.setVisibility(View.VISIBLE);
                billList.setVisibility(View.GONE);
                incomeText.setText("收入¥0.00");
                costText.setText("支出¥0.00");
                ajaxLoadList();
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the other level buttons, with the level fragment set to "&level=2".
                levelParam = "&level=2";
                queryParams = levelParam + typeCode + extraParam;
                screenBottomText.setText("辅导");
                levelIcon.setBackgroundResource(R.drawable.intail_down);
                filterPopup.setVisibility(View.GONE);
                pageNo = 1;
                noMore = false;
                billProgress.setVisibility(View.VISIBLE);
                billList.setVisibility(View.GONE);
                incomeText.setText("收入¥0.00");
                costText.setText("支出¥0.00");
                ajaxLoadList();
            }
        });
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistics month dialog gets the current year and month with their 年 and 月
                // suffixes and answers under request code 2.
                Intent intent = new Intent(context, StatisticsDialogActivity.class);
                intent.putExtra("year", year + "年");
                intent.putExtra("month", month + "月");
                startActivityForResult(intent, 2);
            }
        });
        // A pull to refresh reloads the statistics for whatever month year and month already hold;
        // fetchJson stops the refresh indicator on every outcome.
        refreshLayout.setOnRefreshListener(() -> fetchJson());

    }

    public final void setupPieChart() {
        // The chart is rebuilt from bills on each call, so it has to run after fetchJson has
        // refilled bills.
        PieChartHelper.getInstance().setupChart(pieChart, bills, "", false);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight highlight) {
                // The entry is cast to PieEntry, as PieChartHelper builds the chart here, and the
                // selected slice's label becomes the center text.
                PieEntry pe = (PieEntry) e;
                pieChart.setCenterText(pe.getLabel());
            }

            // Clearing the selection leaves the last label in the center.
            @Override
            public void onNothingSelected() {
            }
        });
    }

    public final void setupViewPager() {
        // The adapter serves the two views already inflated in initView, so pages must be filled
        // before this runs.
        ChartPagerAdapter pageAdapter = new ChartPagerAdapter();
        viewPager.setAdapter(pageAdapter);

        // 设置当前页面
        if(currentTab==1){
            // Tab styling here matches the click handlers so the pager opens on the page
            // currentTab names; at creation currentTab is 0, so the statistics branch below is the
            // one taken.
            billCountTitle.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.GONE);
            viewPager.setCurrentItem(1);
            billTabText.setTextColor(Color.parseColor("#C115FE"));
            statisticsTab.setTextColor(Color.parseColor("#333333"));
            billImage.setBackgroundResource(R.drawable.bill_select);
            statisticsImage.setBackgroundResource(R.drawable.statistics_unselect);
        }else if(currentTab==0){
            billCountTitle.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            billTabText.setTextColor(Color.parseColor("#333333"));
            statisticsTab.setTextColor(Color.parseColor("#C115FE"));
            billImage.setBackgroundResource(R.drawable.bill_unselect);
            statisticsImage.setBackgroundResource(R.drawable.statistics_select);
        }
        // The adapter is handed the incomes list itself, so appends in ajaxLoadList show up after
        // notifyDataSetChanged without passing a new list.
        mAdapter = new MonthIncomeAdapter(context, incomes);
        billList.setAdapter(mAdapter);
        // Adding the footer makes the ListView's count one more than incomes.size(), which the
        // item-click and scroll listeners rely on.
        billList.addFooterView(footerView);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe to the record list loads it only while typeList is empty, just as the
                // tab tap does.
                if (position == 1) {
                    currentTab = 1;
                    if (typeList.size() == 0) {
                        pageNo = 1;
                        noMore = false;
                        ajaxLoadList();
                    }
                    billCountTitle.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.GONE);
                    viewPager.setCurrentItem(1);
                    billTabText.setTextColor(Color.parseColor("#C115FE"));
                    statisticsTab.setTextColor(Color.parseColor("#333333"));
                    billImage.setBackgroundResource(R.drawable.bill_select);
                    statisticsImage.setBackgroundResource(R.drawable.statistics_unselect);
                } else if (position == 0) {
                    // A swipe back to statistics always resets to the current month and fetches
                    // again, whatever month was shown before.
                    Calendar cal = Calendar.getInstance();
                    dateText.setText(DateUtils.formatWithPattern(cal.getTime(), "yyyy年MM月"));
                    String monthStr = dateText.getText().toString();
                    String[] date1 = monthStr.split("年");
                    year = date1[0];
                    month = date1[1].split("月")[0];
                    fetchJson();
                    currentTab = 0;
                    billCountTitle.setVisibility(View.GONE);
                    dateText.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0);
                    billTabText.setTextColor(Color.parseColor("#333333"));
                    statisticsTab.setTextColor(Color.parseColor("#C115FE"));
                    billImage.setBackgroundResource(R.drawable.bill_unselect);
                    statisticsImage.setBackgroundResource(R.drawable.statistics_select);
                }
            }
        });
    }

    /**
     * Description:加载收入数据
     */
    public void fetchJson() {
        // Reads the shared year and month, so initView or a handler must set both first; the month
        // keeps its leading zero, so the ym value is the year, a hyphen and a two-digit month.
        chartProgress.setVisibility(View.VISIBLE);
        chartContainer.setVisibility(View.GONE);
        String serverUrl = "https://api.walletapp.example/apiv3/app/a2i/fc/user/fund/stat/" + memberId + "?ym=" + year + "-" + month;
        serverUrl = UrlBuilder.appendAppParams(serverUrl);
        Log.i("url", serverUrl);
        // No snapshot of year and month is taken, so these handlers apply whichever response
        // arrives.
        new AuthRequest(context, Request.Method.GET, serverUrl, "learnmoney_stat", false) {
            @Override
            public void onError(VolleyError error) {
                chartProgress.setVisibility(View.GONE);
                chartContainer.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // bills is emptied before the code is checked, so on a non-zero code or a
                    // parse failure it stays empty while the chart container is hidden.
                    bills.clear();
                    chartProgress.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        chartContainer.setVisibility(View.VISIBLE);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        // totalAmount is read as a double and printed with Java's own double
                        // formatting, so 12.5 shows as "¥12.5" and 3 as "¥3.0".
                        totalIncomeText.setText("¥" + data.getDouble("totalAmount"));
                        for (int i = 0; i < list.length(); i++) {
                            Bill item = objectMapper.readValue(list.getJSONObject(i).toString(), Bill.class);
                            // Entries that List.contains already finds are skipped.
                            if (!bills.contains(item)) {
                                bills.add(item);
                            }
                        }
                        // The pie chart and its two dividers show only when at least one bill
                        // arrived; the total line and the list still update with zero bills.
                        if (bills.size() > 0) {
                            pieChart.setVisibility(View.VISIBLE);
                            dividerA.setVisibility(View.VISIBLE);
                            dividerB.setVisibility(View.VISIBLE);
                            setupPieChart();
                        } else {
                            dividerA.setVisibility(View.GONE);
                            dividerB.setVisibility(View.GONE);
                            pieChart.setVisibility(View.GONE);
                        }
                        // The number of bills, not an amount, is the format argument.
                        totalText.setText(getString(R.string.wallet_bill_total_income_msg, bills.size()));
                        billAdapter.notifyDataSetChanged();
                    } else {
                        refreshLayout.setRefreshing(false);
                        chartContainer.setVisibility(View.GONE);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    chartProgress.setVisibility(View.GONE);
                    chartContainer.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Finds every view, inflates both pager pages, creates the statistics and type adapters and
     * the list footer, and sets year and month; it needs inflater2 and initialMonth from onCreate.
     */
    public void initView() {
        backButton = findViewById(R.id.back_btn);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        inflater = getLayoutInflater();
        pages = new ArrayList<View>();

        // Both pages are inflated without a parent and kept in pages for the life of the activity;
        // statistics is added first so it sits at index 0.
        billPage = inflater.inflate(R.layout.bill_activity, null);
        statisticsPage = inflater.inflate(R.layout.statistics_activity, null);
        pages.add(statisticsPage);
        pages.add(billPage);
        billList = (ListView) billPage.findViewById(R.id.xinpiao_lv);
        // The record list starts hidden behind its spinner until the first list response arrives.
        billList.setVisibility(View.GONE);
        billProgress = (ProgressBar) billPage.findViewById(R.id.xinpiao_progressBar);
        billProgress.setVisibility(View.VISIBLE);
        screenTypeText = (TextView) billPage.findViewById(R.id.scree_type_tv);
        screenBottomText = (TextView) billPage.findViewById(R.id.scree_tv_buttom);
        incomeText = (TextView) billPage.findViewById(R.id.income_tv);
        costText = (TextView) billPage.findViewById(R.id.cost_tv);
        topMonthText = (TextView) billPage.findViewById(R.id.top_month_tv);
        typeFilterBox = billPage.findViewById(R.id.scree_box_type);
        levelFilterBox = billPage.findViewById(R.id.scree_box_level);
        monthFilterBox = billPage.findViewById(R.id.scree_box_month);
        typeIcon = billPage.findViewById(R.id.type_iv);
        levelIcon = billPage.findViewById(R.id.scree_iv);

        pieChart = statisticsPage.findViewById(R.id.spread_pie_chart);
        totalIncomeText = statisticsPage.findViewById(R.id.total_income);
        chartContainer = statisticsPage.findViewById(R.id.linearLayout);
        chartProgress = statisticsPage.findViewById(R.id.progressBar);
        dividerA = statisticsPage.findViewById(R.id.view3);
        dividerB = statisticsPage.findViewById(R.id.view4);
        statsList = statisticsPage.findViewById(R.id.listView);
        totalText = statisticsPage.findViewById(R.id.total_tv);
        billAdapter = new BillAdapter();
        statsList.setAdapter(billAdapter);
        refreshLayout = statisticsPage.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        billTabLayout = findViewById(R.id.linearLayout1);
        statisticsTabLayout = findViewById(R.id.linearLayout2);
        billTabText = findViewById(R.id.bill_tv);
        statisticsTab = findViewById(R.id.statistics_tv);
        billImage = findViewById(R.id.bill_img);
        statisticsImage = findViewById(R.id.statistics_img);
        // These views are looked up on the activity's own layout, not inside either page.
        consumeTypeGrid = (GridView) findViewById(R.id.consume_type_gd);
        allButton = (TextView) findViewById(R.id.all_tv);
        firstButton = (TextView) findViewById(R.id.first_tv);
        secondButton = (TextView) findViewById(R.id.second_tv);
        filterPopup = (RelativeLayout) findViewById(R.id.pop_rl);
        gridBox = (RelativeLayout) findViewById(R.id.grid_box_rl);
        filterBox = (LinearLayout) findViewById(R.id.scree_box_ll);
        billCountTitle = (TextView) findViewById(R.id.txtCountResultTitle);
        dateText = (TextView) findViewById(R.id.txtCountResultTitle2);
        titleAllText = (TextView) findViewById(R.id.title_tv_all);
        if (StringUtils.isNotBlank(initialMonth)) {
            // initialMonth is split into its first four characters and the remainder, so a
            // six-character value gives "yyyy" and "MM".
            String monthStr = initialMonth.substring(0, 4) + "年" + initialMonth.substring(4) + "月";
            billCountTitle.setText(getString(R.string.teacher_withdraw_inout) + monthStr);
        } else {
            billCountTitle.setText(getString(R.string.teacher_withdraw_inout));
        }

        // year and month must be set here, because onCreate calls fetchJson right after initView:
        // the opened month, or the current one when none was given.
        Calendar cal = Calendar.getInstance();
        dateText.setText(StringUtils.isNotBlank(initialMonth) ? initialMonth.substring(0, 4) + "年" + initialMonth.substring(4) + "月" : DateUtils.formatWithPattern(cal.getTime(), "yyyy年MM月"));
        String monthStr = dateText.getText().toString();
        String[] date1 = monthStr.split("年");
        year = date1[0];
        month = date1[1].split("月")[0];
        // The footer is inflated here but attached to the list only later, in setupViewPager.
        footerView = (LinearLayout) inflater2.inflate(R.layout.listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        typeAdapter = new TypeGridAdapter();
        consumeTypeGrid.setAdapter(typeAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch is chosen by resultCode alone: a resultCode of 1 from any request is read as
        // a month choice, with "result" used as the new month fragment and "show" as its label.
        // data and its extras must be non-null here.
        if (resultCode == 1) {
            String monthStr = data.getExtras().getString("result");
            String show = data.getExtras().getString("show");
            Log.i("onActivityResult", monthStr);
            Log.i("onActivityResult", show);
            topMonthText.setText(show);
            // The picked month replaces extraParam, including any month the screen was opened
            // with, and the list restarts at page 1.
            extraParam = monthStr;
            queryParams = levelParam + typeCode + extraParam;
            pageNo = 1;
            noMore = false;
            billProgress.setVisibility(View.VISIBLE);
            billList.setVisibility(View.GONE);
            incomeText.setText("收入¥0.00");
            costText.setText("支出¥0.00");
            billCountTitle.setText(getString(R.string.teacher_withdraw_inout) + show);
            ajaxLoadList();
        } else if (requestCode == 2) {
            // A null data changes nothing; otherwise "result" is split on 年 and 月 like dateText,
            // so it must contain both.
            if (data != null) {
                String dateStr = data.getExtras().getString("result");
                dateText.setText(dateStr);
                String[] date1 = dateStr.split("年");
                year = date1[0];
                month = date1[1].split("月")[0];
                fetchJson();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bill_index);
        StatusBarHelper.setStatusBar(this, true);
        // Read before any request, since both URLs embed it.
        memberId = CrashApplication.getInstance().getMemberId();
        // Must exist before initView, which inflates the footer with it.
        inflater2 = LayoutInflater.from(this);
        initialMonth = getIntent().getStringExtra("month");
        // The starting month is kept as extraParam, so a filter change rebuilds the query with it.
        if (StringUtils.isNotBlank(initialMonth)) {
            // The initial month is placed in the query before the first ajaxLoadList below.
            extraParam = "&ym=" + initialMonth;
            queryParams = extraParam;
        }
        context = this;
        // Used by BillAdapter.getView for each statistics row.
        pageInflater = getLayoutInflater();
        initView();
        setupViewPager();
        bindEvents();
        // Both loads start at creation, so the record list is filled before its tab is ever
        // opened. hideFooter runs right after because the list request is asynchronous and its
        // handler decides what the footer shows.
        ajaxLoadList();
        hideFooter();
        fetchJson();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session start and stop are paired with this activity's onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Serves the fixed pages list: instantiateItem adds the same view object again and destroyItem
     * removes it, so page views are never inflated again and isViewFromObject can compare by
     * identity.
     */
    public class ChartPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem", position + "");
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    /**
     * Draws incomes rows from the list handed in by setupViewPager; its context and incomes fields
     * shadow the activity fields of the same names.
     */
    public class MonthIncomeAdapter extends BaseAdapter {
        public Context context;
        public List<UserInCome> incomes;

        public MonthIncomeAdapter(Context ctx, List<UserInCome> listObj) {
            context = ctx;
            incomes = listObj;
        }

        @Override
        public UserInCome getItem(int position) {
            UserInCome obj = incomes.get(position);
            return obj;
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MonthViewHolder holder;
            if (convertView == null) {
                holder = new MonthViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_month_list_item, null);
                holder.groupText = (TextView) convertView.findViewById(R.id.alpha);
                holder.sourceText = (TextView) convertView.findViewById(R.id.source);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.numberText = (TextView) convertView.findViewById(R.id.number);
                holder.incomeText = (TextView) convertView.findViewById(R.id.income);
                holder.outputText = (TextView) convertView.findViewById(R.id.output);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (MonthViewHolder) convertView.getTag();
            }

            UserInCome income = incomes.get(position);
            // rowLayout is hidden for every row. Only the first row gets its group name written;
            // other rows clear it.
            holder.rowLayout.setVisibility(View.GONE);
            if (position == 0) {
                holder.groupText.setText(income.getGroupName());
            } else {
                holder.groupText.setText("");
            }
            holder.sourceText.setText(String.valueOf(income.getItemName()));
            holder.nameText.setText(income.getFromUserName());
            holder.timeText.setText(income.getCreatedAt());
            // The amount gets a "+ " prefix and R.color.red for "addition", or a "- " prefix and
            // #333333 for "subtract"; any other recordCalc value leaves numberText unchanged.
            if ("addition".equals(income.getRecordCalc())) {
                holder.numberText.setText(String.valueOf("+ " + getString(R.string.teacher_withdraw_fuhao) + income.getAmount()));
                holder.numberText.setTextColor(getResources().getColor(R.color.red));
            } else if ("subtract".equals(income.getRecordCalc())) {
                holder.numberText.setText(String.valueOf("- " + getString(R.string.teacher_withdraw_fuhao) + income.getAmount()));
                holder.numberText.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }

        public class MonthViewHolder {
            public TextView sourceText;
            public TextView timeText;
            public TextView numberText;
            public TextView groupText;
            public TextView incomeText;
            public TextView outputText;
            public TextView nameText;
            public RelativeLayout rowLayout;
        }

    }

    /**
     * Draws bills for the statistics page, reading the activity's bills field directly, so
     * fetchJson's clear and adds show after notifyDataSetChanged.
     */
    public class BillAdapter extends BaseAdapter {
        public ImageLoader imageLoader;
        public ImageLoadingListener imageCache;
        public DisplayImageOptions displayOptions;

        public BillAdapter() {
            this.imageLoader = ImageLoader.getInstance();
            this.imageCache = new FadeInDisplayListener();
            // Images that are loading or failed to load both show the nopho drawable, and loaded
            // images are cached in memory and on disk.
            this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopho).showImageOnFail(R.drawable.nopho).cacheInMemory(true).cacheOnDisk(true).build();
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
                convertView = pageInflater.inflate(R.layout.bill_item, parent, false);
                holder = new BillViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.moneyText = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (BillViewHolder) convertView.getTag();
            }
            if (bills.size() > 0) {
                holder.nameText.setText(bills.get(position).getTypeName());
                holder.moneyText.setText("¥" + bills.get(position).getAmount());
            }
            return convertView;
        }

        public class BillViewHolder {
            public TextView nameText;
            public TextView moneyText;

        }

    }

    /**
     * Draws one grid cell per typeList entry from its "text" field; a missing field leaves the
     * cell's earlier text in place.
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
            TypeViewHolder holder;
            if (convertView == null) {
                convertView = inflater2.inflate(R.layout.consume_type_grid_item, parent, false);
                holder = new TypeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }
            try {
                holder.timeText.setText(typeList.get(position).getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Static holder for a grid cell; timeText is the cell's label view and shows the type text.
     */
    public static class TypeViewHolder {
        public TextView timeText;

        public TypeViewHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.timetv);
        }
    }
}
