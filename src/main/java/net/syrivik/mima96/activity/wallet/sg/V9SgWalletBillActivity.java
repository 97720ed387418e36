/*
 * Shows a member's wallet on two ViewPager pages: page 0 holds monthly statistics (a pie chart, a
 * total and a per-type list) and page 1 holds a paged list of bill records with type, level and
 * month filters. onCreate reads the member id and an optional month extra, then calls initView,
 * setupTabs, bindEvents, ajaxLoadList and fetchJson in that order, because each step uses views,
 * lists or adapters the earlier ones created. The list page shares pageNo, loading and noMoreData
 * between the scroll listener and ajaxLoadList, and rebuilds query as levelQuery + typeQuery +
 * monthQuery on every filter change. The statistics page is driven by the year and month strings,
 * which are parsed from a formatted date and sent as ym=year-month.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import app.util.AuthRequest;
import app.util.PieChartHelper;
import app.util.FadeInDisplayListener;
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

import app.common.DateUtils;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.github.mikephil.charting.highlight.Highlight;

import androidx.viewpager.widget.PagerAdapter;

public class V9SgWalletBillActivity extends Activity {

    /**
     * Set to this in onCreate before initView; requests, toasts, intents and the adapters all use
     * it.
     */
    public Context                 context;
    /**
     * Read from CrashApplication in onCreate and placed in the path of both the list and the stat
     * URLs.
     */
    public int                     memberId;
    /**
     * One-based page number for the list endpoint. The scroll listener increments it before a
     * request, every filter change resets it to 1, and endFailedLoad steps it back after a
     * failure.
     */
    public int                     pageNo;
    public int                     pageSize;
    /**
     * Optional "month" intent extra. When it is not blank, its first four characters are used as
     * the year and the rest as the month in the title, and it also becomes the initial "&ym="
     * filter.
     */
    public String                  initialMonth;
    public boolean                 refreshing;

    public ImageButton             backButton;

    public ViewPager               viewPager;
    public LayoutInflater          inflater;
    public LayoutInflater          footerInflater;
    public LayoutInflater          billInflater;
    /**
     * Filled in initView with statPage first and billPage second, so pager position 0 is the
     * statistics page and position 1 is the bill list.
     */
    public ArrayList<View>         pageViews;
    public View                    billPage, statPage;

    public PieChart                pieChart;
    public TextView                allText, firstText, secondText;
    public TextView                totalText;
    public TextView                totalIncomeText;
    public LinearLayout            screeBox;
    public ListView                statListView, billListView;
    /**
     * Added below the bill rows in setupTabs, so the list count is records.size() + 1 and the last
     * position is always this footer.
     */
    public LinearLayout            footerView;
    public TextView                footerMoreText;
    public ProgressBar             footerProgressBar;
    public ProgressBar             billLoadingBar;
    /**
     * Wraps the records list object itself, so changes to records appear once notifyDataSetChanged
     * is called.
     */
    public MonthAdapter            incomeAdapter;
    public BillAdapter             billAdapter;
    public TypeGridAdapter         typeAdapter;
    /**
     * Filter fragments appended to the list URL. typeQuery is "&type=<code>" or empty, levelQuery
     * is "&level=1", "&level=2" or empty, and monthQuery is "&ym=..." or the picker's result. For
     * example, level 2 with no type and month 202403 gives query "&level=2&ym=202403".
     */
    public String                  typeQuery           = "";
    public String                  query               = "";
    public String                  levelQuery          = "";
    public String                  monthQuery          = "";
    /**
     * Type filter options taken from data.typeList on a page-1 response. While it is empty,
     * switching to the bill tab starts a fresh list load.
     */
    public List<JSONObject>        typeList            = new ArrayList<JSONObject>();
    public LinearLayout            emptyBox;
    public LinearLayout            linearLayout1, linearLayout2;
    public TextView                billText, statisticsText;
    public ImageView               billIcon, statisticsIcon;
    /**
     * 0 while the statistics page is selected and 1 while the bill list is; the tab click handlers
     * act only when the tab actually changes.
     */
    public int                     tabIndex            = 0;
    /**
     * loading is set by the scroll listener before a page request and cleared after a successful
     * read or by endFailedLoad. noMoreData is set when a later page comes back empty. Either flag
     * blocks further scroll loads.
     */
    public boolean                 loading, loadingMore;
    public boolean                 noMoreData;
    /**
     * Bill rows collected across pages; MonthAdapter shows them.
     */
    public List<UserInCome>        records;
    /**
     * Per-month income and cost summaries keyed by ym; the header shows the entry whose ym matches
     * the top visible row.
     */
    public List<UserInCome>        monthTotals;
    /**
     * Statistics entries for the current year and month; they feed both the pie chart and
     * BillAdapter.
     */
    public List<Bill>              bills;

    /**
     * Group name of the top visible row. onScroll compares against it so the header is only
     * rewritten when the group changes.
     */
    public String                  currentGroup;
    public View                    dividerOne, dividerTwo;

    public TextView                typeText;
    public TextView                incomeText, expenditureText;
    public TextView                topMonthText;
    public TextView                countResultTitle, countResultSubtitle;
    public TextView                titleAllText;
    public ProgressBar             statLoadingBar;
    public GridView                typeGrid;
    public RelativeLayout          popupLayout, gridBoxLayout;

    public LinearLayout            typeBox, levelBox, monthBox;
    public ImageView               typeIcon, screeIcon;
    public TextView                screeBottomText;

    public SwipeRefreshLayout      refreshLayout;

    /**
     * These static accessors each read or write one field of the given activity, apart from
     * refreshPieChart, which calls setupPieChart. The anonymous listeners and the inner adapters
     * reach the activity's state through them.
     */
    public static SwipeRefreshLayout getSwipeRefreshLayout(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.refreshLayout;
    }

    public static TextView getTopMonthText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.topMonthText;
    }

    public static TextView getTotalIncomeText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.totalIncomeText;
    }

    public static TextView getTotalText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.totalText;
    }

    public static TextView getFooterMoreText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.footerMoreText;
    }

    public static TextView getCountResultTitle(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.countResultTitle;
    }

    public static TextView getCountResultSubtitle(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.countResultSubtitle;
    }

    public static String getTypeQuery(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.typeQuery;
    }

    public static List getTypeList(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.typeList;
    }

    public static View getDividerOne(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.dividerOne;
    }

    public static View getDividerTwo(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.dividerTwo;
    }

    public static ArrayList getPageViews(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.pageViews;
    }

    public static ViewPager getViewPager(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.viewPager;
    }

    public static ListView getBillListView(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.billListView;
    }

    public static ProgressBar getBillLoadingBar(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.billLoadingBar;
    }

    public static String getYear(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.year;
    }

    public static void setCurrentGroup(V9SgWalletBillActivity v9sgWalletBillActivity, String s) {
        v9sgWalletBillActivity.currentGroup = s;
    }

    public static void setLoading(V9SgWalletBillActivity v9sgWalletBillActivity, boolean z) {
        v9sgWalletBillActivity.loading = z;
    }

    public static void setNoMoreData(V9SgWalletBillActivity v9sgWalletBillActivity, boolean z) {
        v9sgWalletBillActivity.noMoreData = z;
    }

    public static void setLevelQuery(V9SgWalletBillActivity v9sgWalletBillActivity, String s) {
        v9sgWalletBillActivity.levelQuery = s;
    }

    public static void setMonth(V9SgWalletBillActivity v9sgWalletBillActivity, String s) {
        v9sgWalletBillActivity.month = s;
    }

    public static void setQuery(V9SgWalletBillActivity v9sgWalletBillActivity, String s) {
        v9sgWalletBillActivity.query = s;
    }

    public static void setTypeQuery(V9SgWalletBillActivity v9sgWalletBillActivity, String s) {
        v9sgWalletBillActivity.typeQuery = s;
    }

    public static void setYear(V9SgWalletBillActivity v9sgWalletBillActivity, String s) {
        v9sgWalletBillActivity.year = s;
    }

    public static void refreshPieChart(V9SgWalletBillActivity v9sgWalletBillActivity) {
        v9sgWalletBillActivity.setupPieChart();
    }

    public static String getCurrentGroup(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.currentGroup;
    }

    public static MonthAdapter getIncomeAdapter(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.incomeAdapter;
    }

    public static BillAdapter getBillAdapter(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.billAdapter;
    }

    public static ImageView getBillIcon(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.billIcon;
    }

    public static TextView getBillText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.billText;
    }

    public static TextView getExpenditureText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.expenditureText;
    }

    public static TypeGridAdapter getTypeAdapter(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.typeAdapter;
    }

    public static RelativeLayout getGridBoxLayout(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.gridBoxLayout;
    }

    public static TextView getIncomeText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.incomeText;
    }

    public static boolean isLoading(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.loading;
    }

    public static boolean isNoMoreData(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.noMoreData;
    }

    public static String getLevelQuery(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.levelQuery;
    }

    public static LayoutInflater getFooterInflater(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.footerInflater;
    }

    public static LinearLayout getEmptyBox(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.emptyBox;
    }

    public static ProgressBar getFooterProgressBar(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.footerProgressBar;
    }

    public static LayoutInflater getBillInflater(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.billInflater;
    }

    public static String getMonth(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.month;
    }

    public static RelativeLayout getPopupLayout(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.popupLayout;
    }

    public static ProgressBar getStatLoadingBar(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.statLoadingBar;
    }

    /**
     * Returns screeBox, the panel that levelBox shows in place of the type grid inside the shared
     * popup.
     */
    public static LinearLayout getFilterBox(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.screeBox;
    }

    /**
     * Returns screeBottomText, which the level handlers set to the label of the chosen level.
     */
    public static TextView getLevelText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.screeBottomText;
    }

    public static TextView getTypeText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.typeText;
    }

    public static String getMonthQuery(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.monthQuery;
    }

    public static PieChart getPieChart(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.pieChart;
    }

    public static ImageView getStatisticsIcon(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.statisticsIcon;
    }

    public static TextView getStatisticsText(V9SgWalletBillActivity v9sgWalletBillActivity) {
        return v9sgWalletBillActivity.statisticsText;
    }

    /**
     * Pins the zone to GMT+08:00 whatever the device zone is. For example, 23:30 UTC on the last
     * day of a month formats as the following month.
     */
    public static String getDateToString(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return simpleDateFormat.format(date);
    }

    /**
     * Hides both footer widgets. onCreate calls this right after starting the first list load, so
     * the footer stays empty until a response decides what to show.
     */
    public final void hideFooter() {
        footerProgressBar.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    /**
     * Passes the bills list to PieChartHelper and shows the label of the tapped slice in the
     * chart's center. onNothingSelected does nothing, so the last label stays. Only
     * refreshPieChart calls this, and only when fetchJson parsed at least one bill.
     */
    public final void setupPieChart() {
        PieChartHelper.getInstance().setupChart(pieChart, bills, "", false);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onNothingSelected() {
            }

            @Override
            public void onValueSelected(final Entry entry, final Highlight chartHighlight) {
                // Every entry in a PieChart is a PieEntry, so this cast holds.
                pieChart.setCenterText(((PieEntry) entry).getLabel());
            }
        });
    }

    /**
     * Parsed from a formatted date string and kept as text. month keeps its leading zero (for
     * example "03"), so fetchJson sends ym=2024-03 and not 2024-3.
     */
    public String year;
    public String month;

    /**
     * Requests page pageNo of the bill list with the current filters. It then merges the rows into
     * records and monthTotals and sets the footer state, or rolls the page back through
     * endFailedLoad if anything fails.
     */
    public void ajaxLoadList() {
        // The URL puts memberId in the path, then ?pageNo=, then the raw query fragments, and
        // UrlBuilder adds the app parameters. For example, page 2 with query "&level=1" gives
        // ".../list/<memberId>?pageNo=2&level=1".
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/sg/app/fc/user/wallet/list/" + memberId + "?pageNo=" + pageNo + query);
        Log.i("url=", url);
        AuthRequest stringRequest = new AuthRequest(context, Request.Method.GET, url, "wallet_list", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    // The loading bar is swapped for the list before parsing, so the list is
                    // visible again even if parsing throws below.
                    getBillLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                    getBillListView(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra server fields do not abort the
                    // whole page.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject json = new JSONObject(response);
                    // On page 1, records, monthTotals and typeList are cleared before the response
                    // code is checked. An error response for page 1 therefore leaves an empty list
                    // behind.
                    if (pageNo == 1) {
                        records.clear();
                        monthTotals.clear();
                        getTypeList(V9SgWalletBillActivity.this).clear();
                        getIncomeAdapter(V9SgWalletBillActivity.this).notifyDataSetChanged();
                        // getInt here and getString("code") below read the same field; org.json
                        // converts values between types, so a numeric 0 passes both checks.
                        if (json.getInt("code") == 0) {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray types = data.getJSONArray("typeList");
                            for (int i = 0; i < types.length(); i++) {
                                // The type grid is only refilled on page 1, so the filter options
                                // come from the first page of each new query.
                                getTypeList(V9SgWalletBillActivity.this).add(types.getJSONObject(i));
                            }
                            getTypeAdapter(V9SgWalletBillActivity.this).notifyDataSetChanged();
                        }
                    }
                    // A non-zero code shows the server's message and undoes the page increment, so
                    // the next scroll asks for the same page again.
                    if (!"0".equals(json.getString("code"))) {
                        ToastUtil.showCenterToast(context, json.getString("message"));
                        endFailedLoad();
                        return;
                    }
                    // The flag is cleared only once a response has been read, so paging stays
                    // blocked while a request is pending.
                    setLoading(V9SgWalletBillActivity.this, false);
                    JSONObject data = json.getJSONObject("data");
                    // ymTotal holds the per-month summaries and list holds this page's rows; both
                    // are read from the same data object.
                    JSONArray days = data.getJSONArray("ymTotal");
                    JSONArray detail = data.getJSONArray("list");
                    int size = detail.length();
                    for (int i = 0; i < days.length(); i++) {
                        UserInCome inComeDay = objectMapper.readValue(days.getJSONObject(i).toString(), UserInCome.class);
                        // contains relies on UserInCome.equals to decide whether a month summary
                        // parsed on another page is already present.
                        if (!monthTotals.contains(inComeDay)) {
                            monthTotals.add(inComeDay);
                        }
                    }
                    if (size > 0) {
                        for (int i = 0; i < detail.length(); i++) {
                            UserInCome inCome = objectMapper.readValue(detail.getJSONObject(i).toString(), UserInCome.class);
                            // The same equals-based check guards against appending a row twice
                            // across pages.
                            if (!records.contains(inCome)) {
                                records.add(inCome);
                            }
                        }
                        // On the first page the header shows monthTotals.get(0). If list has rows
                        // but ymTotal is empty, this get throws and the catch block rolls the page
                        // back.
                        if (pageNo == 1) {
                            getIncomeText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_sg) + monthTotals.get(0).getIncome());
                            getExpenditureText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_sg) + monthTotals.get(0).getCost());
                        }
                        getFooterMoreText(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                        getFooterProgressBar(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                        getIncomeAdapter(V9SgWalletBillActivity.this).notifyDataSetChanged();
                    } else if (pageNo == 1 && size == 0) {
                        getFooterMoreText(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                        getFooterMoreText(V9SgWalletBillActivity.this).setText(getString(R.string.no_data));
                        getFooterProgressBar(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                        getIncomeAdapter(V9SgWalletBillActivity.this).notifyDataSetChanged();
                    } else {
                        setNoMoreData(V9SgWalletBillActivity.this, true);
                        getFooterMoreText(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                        getFooterProgressBar(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                        getFooterMoreText(V9SgWalletBillActivity.this).setText(getString(R.string.message_board_no_more_data));
                        getIncomeAdapter(V9SgWalletBillActivity.this).notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any JSON or Jackson failure lands here. The page is rolled back and the
                    // adapter refreshed, so rows cleared on page 1 stop showing.
                    e.printStackTrace();
                    endFailedLoad();
                    getIncomeAdapter(V9SgWalletBillActivity.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network or HTTP failure rolls the page back, shows the list again in place of
                // the loading bar, and shows a load-failed toast.
                error.printStackTrace();
                endFailedLoad();
                getBillLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                getBillListView(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                ToastUtil.showCenterToast(context, getString(R.string.load_fail));
            }
        };
    }

    /**
     * Ends a failed page request. It undoes the pageNo++ from the scroll listener so the next
     * scroll asks for the same page again. The check keeps pageNo from dropping below 1 when
     * page 1 fails.
     */
    private void endFailedLoad() {
        setLoading(V9SgWalletBillActivity.this, false);
        if (pageNo > 1) {
            pageNo = pageNo - 1;
        }
        getFooterProgressBar(V9SgWalletBillActivity.this).setVisibility(View.GONE);
    }

    /**
     * Attaches the two-page adapter, selects the page for tabIndex and styles the tab bar to
     * match. It then sets incomeAdapter on the bill list with footerView below it. records,
     * footerView and billListView must already exist, which onCreate guarantees by calling
     * initView first.
     */
    public final void setupTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter();
        viewPager.setAdapter(adapter);
        // tabIndex 1 highlights the bill tab and shows the fixed title; tabIndex 0 highlights the
        // statistics tab and shows the clickable month subtitle. The click handlers and
        // onPageSelected apply the same two styles.
        if (tabIndex == 1) {
            countResultTitle.setVisibility(View.VISIBLE);
            countResultSubtitle.setVisibility(View.GONE);
            viewPager.setCurrentItem(1);
            billText.setTextColor(Color.parseColor("#C115FE"));
            statisticsText.setTextColor(Color.parseColor("#333333"));
            billIcon.setBackgroundResource(R.drawable.bill_select);
            statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
        } else if (tabIndex == 0) {
            countResultTitle.setVisibility(View.GONE);
            countResultSubtitle.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            billText.setTextColor(Color.parseColor("#333333"));
            statisticsText.setTextColor(Color.parseColor("#C115FE"));
            billIcon.setBackgroundResource(R.drawable.bill_unselect);
            statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
        }
        incomeAdapter = new MonthAdapter(context, records);
        billListView.setAdapter(incomeAdapter);
        // With this footer added, the list has one more row than records, and both the item click
        // guard and the scroll trigger depend on that.
        billListView.addFooterView(footerView);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // A swipe does the same as the tab clicks. Position 1 loads the list only while
            // typeList is empty. Position 0 always resets the statistics to the current month and
            // fetches them again.
            public void onPageSelected(int position) {
                if (position == 1) {
                    tabIndex = 1;
                    if (typeList.size() == 0) {
                        pageNo = 1;
                        noMoreData = false;
                        ajaxLoadList();
                    }
                    countResultTitle.setVisibility(View.VISIBLE);
                    countResultSubtitle.setVisibility(View.GONE);
                    viewPager.setCurrentItem(1);
                    billText.setTextColor(Color.parseColor("#C115FE"));
                    statisticsText.setTextColor(Color.parseColor("#333333"));
                    billIcon.setBackgroundResource(R.drawable.bill_select);
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
                } else if (position == 0) {
                    // The current date is formatted into the subtitle and then split back apart.
                    // Splitting on the year character gives the year and the rest, and splitting
                    // that rest on the month character gives a two-digit month such as "03".
                    Calendar calendar = Calendar.getInstance();
                    countResultSubtitle.setText(DateUtils.formatWithPattern(calendar.getTime(), "yyyy年MM月"));
                    String twoString = countResultSubtitle.getText().toString();
                    String[] twoStrings = twoString.split("年");
                    year = twoStrings[0];
                    String[] twoMonths = twoStrings[1].split("月");
                    month = twoMonths[0];
                    fetchJson();
                    tabIndex = 0;
                    countResultTitle.setVisibility(View.GONE);
                    countResultSubtitle.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0);
                    billText.setTextColor(Color.parseColor("#333333"));
                    statisticsText.setTextColor(Color.parseColor("#C115FE"));
                    billIcon.setBackgroundResource(R.drawable.bill_unselect);
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
                }
            }
        });
    }

    /**
     * Wires every listener: back, bill row clicks, infinite scroll with a sticky month header, the
     * two tab buttons, the type, level and month filters, the statistics month picker and
     * pull-to-refresh. Every filter handler follows the same order: rebuild query, reset pageNo
     * and noMoreData, show the loading bar, zero the header totals, then call ajaxLoadList.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position records.size() is the footer row, which has no record behind it.
                if (i == records.size()) {
                    return;
                }
                Intent intent = new Intent(context, V9SgWalletBillDetailActivity.class);
                // The detail screen receives the record's id under the "id" extra.
                intent.putExtra("id", records.get(i).getId());
                startActivity(intent);
            }
        });

        billListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A load starts only when scrolling stops with the last row (the footer) in view,
                // at least 11 rows deep, and no load is running or exhausted. For example, 20
                // records plus the footer give a count of 21, so the last visible position must be
                // 20.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
                    && absListView.getLastVisiblePosition() >= 10
                    && absListView.getLastVisiblePosition() == absListView.getCount() - 1
                    && !isLoading(V9SgWalletBillActivity.this)
                    && !isNoMoreData(V9SgWalletBillActivity.this)) {
                    // The page is incremented before the request; endFailedLoad undoes this if the
                    // request or parsing fails.
                    pageNo++;
                    setLoading(V9SgWalletBillActivity.this, true);
                    getFooterMoreText(V9SgWalletBillActivity.this).setText(getString(R.string.jmui_loading));
                    getFooterProgressBar(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                    ajaxLoadList();
                }
            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e(context.getClass().getSimpleName(), "onScroll: 1" + firstVisibleItem);
                // Keep the month summary in sync with the group shown at the top of the list
                if (records.size() > 5) {
                    if (firstVisibleItem > 0 && !records.get(firstVisibleItem).getGroupName().equals(getCurrentGroup(V9SgWalletBillActivity.this))) {
                        setCurrentGroup(V9SgWalletBillActivity.this, records.get(firstVisibleItem).getGroupName());
                        for (int i = 0; i < monthTotals.size(); i++) {
                            // The loop finds the monthTotals entry with the same ym as the top row
                            // and copies its income and cost into the header, along with the group
                            // name in the month label and the title.
                            if (records.get(firstVisibleItem).getYm().equals(monthTotals.get(i).getYm())) {
                                getIncomeText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_sg) + monthTotals.get(i).getIncome());
                                getExpenditureText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_sg) + monthTotals.get(i).getCost());
                                getTopMonthText(V9SgWalletBillActivity.this).setText(records.get(firstVisibleItem).getGroupName());
                                getCountResultTitle(V9SgWalletBillActivity.this).setText(getString(R.string.teacher_withdraw_inout) + "(" + records.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }
                    } else if (firstVisibleItem == 0) {
                        setCurrentGroup(V9SgWalletBillActivity.this, records.get(firstVisibleItem).getGroupName());
                        for (int i = 0; i < monthTotals.size(); i++) {
                            if (records.get(firstVisibleItem).getYm().equals(monthTotals.get(i).getYm())) {
                                getIncomeText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_sg) + monthTotals.get(i).getIncome());
                                getExpenditureText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_sg) + monthTotals.get(i).getCost());
                                getTopMonthText(V9SgWalletBillActivity.this).setText(records.get(firstVisibleItem).getGroupName());
                                getCountResultTitle(V9SgWalletBillActivity.this).setText(getString(R.string.teacher_withdraw_inout) + "(" + records.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }
                    }
                }
            }
        });

        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to the bill tab loads page 1 only if no type list has been received
                // yet; otherwise the already loaded records are shown as they are.
                if (tabIndex == 0) {
                    if (typeList.size() == 0) {
                        pageNo = 1;
                        noMoreData = false;
                        ajaxLoadList();
                    }
                    countResultTitle.setVisibility(View.VISIBLE);
                    countResultSubtitle.setVisibility(View.GONE);
                    tabIndex = 1;
                    viewPager.setCurrentItem(1);
                    billText.setTextColor(Color.parseColor("#C115FE"));
                    statisticsText.setTextColor(Color.parseColor("#333333"));
                    billIcon.setBackgroundResource(R.drawable.bill_select);
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
                }
            }
        });
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching back to statistics always resets year and month to the current month
                // and fetches them again, dropping any month chosen earlier in the dialog.
                if (tabIndex == 1) {
                    Calendar calendar = Calendar.getInstance();
                    countResultSubtitle.setText(DateUtils.formatWithPattern(calendar.getTime(), "yyyy年MM月"));
                    String twoString = countResultSubtitle.getText().toString();
                    String[] twoStrings = twoString.split("年");
                    year = twoStrings[0];
                    String[] twoMonths = twoStrings[1].split("月");
                    month = twoMonths[0];
                    fetchJson();
                    countResultTitle.setVisibility(View.GONE);
                    countResultSubtitle.setVisibility(View.VISIBLE);
                    tabIndex = 0;
                    viewPager.setCurrentItem(0);
                    billText.setTextColor(Color.parseColor("#333333"));
                    statisticsText.setTextColor(Color.parseColor("#C115FE"));
                    billIcon.setBackgroundResource(R.drawable.bill_unselect);
                    statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
                }
            }
        });
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e(context.getClass().getSimpleName(), "onItemClick: " + typeList.get(position));
                try {
                    getPopupLayout(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                    // The type's "code" becomes the "&type=" fragment and its "text" becomes the
                    // label. If either key is missing, the JSONException stops the handler after
                    // the popup has already closed, and no reload happens.
                    setTypeQuery(V9SgWalletBillActivity.this, "&type=" + typeList.get(position).getString("code"));
                    getTypeText(V9SgWalletBillActivity.this).setText(typeList.get(position).getString("text"));
                    query = levelQuery + typeQuery + monthQuery;
                    pageNo = 1;
                    noMoreData = false;
                    getBillLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                    getBillListView(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                    // The header totals are shown as zero until the new page-1 response fills them
                    // from monthTotals.
                    getIncomeText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                    getExpenditureText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                    ajaxLoadList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the popup backdrop closes it without changing any filter.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
            }
        });
        // typeBox and levelBox share one popup. When it is open, tapping either box just closes
        // it. When it is closed, typeBox opens it showing the type grid and levelBox opens it
        // showing the level panel.
        typeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPopupLayout(V9SgWalletBillActivity.this).getVisibility() == View.VISIBLE) {
                    getPopupLayout(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                } else {
                    getPopupLayout(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                    getGridBoxLayout(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                    getFilterBox(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                }
            }
        });
        levelBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPopupLayout(V9SgWalletBillActivity.this).getVisibility() == View.VISIBLE) {
                    getPopupLayout(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                } else {
                    getPopupLayout(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                    getGridBoxLayout(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                    getFilterBox(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens the month picker with request code 1. Its result arrives in onActivityResult,
        // which matches it by resultCode 1.
        monthBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
                Intent intent = new Intent(context, V9SgWalletSelectYMDorYM.class);
                startActivityForResult(intent, 1);
            }
        });
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty levelQuery removes the level filter while keeping the type and month
                // fragments.
                levelQuery = "";
                query = levelQuery + typeQuery + monthQuery;
                getLevelText(V9SgWalletBillActivity.this).setText("全部");
                popupLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                getBillLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                getBillListView(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                getIncomeText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                getExpenditureText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                ajaxLoadList();
            }
        });
        firstText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 1 and level 2 only differ in the fragment and label they set; the reload
                // steps that follow are the same.
                levelQuery = "&level=1";
                query = levelQuery + typeQuery + monthQuery;
                getLevelText(V9SgWalletBillActivity.this).setText("推广");
                popupLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                getBillLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                getBillListView(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                getIncomeText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                getExpenditureText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                ajaxLoadList();
            }
        });
        titleAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLayout.setVisibility(View.GONE);
                getTypeText(V9SgWalletBillActivity.this).setText("全部交易类型");
                // An empty typeQuery drops the type filter, and query is rebuilt from the two
                // remaining fragments.
                setTypeQuery(V9SgWalletBillActivity.this, "");
                query = levelQuery + typeQuery + monthQuery;
                pageNo = 1;
                noMoreData = false;
                getBillLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                getBillListView(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                getIncomeText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                getExpenditureText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                ajaxLoadList();
            }
        });
        secondText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelQuery = "&level=2";
                query = levelQuery + typeQuery + monthQuery;
                getLevelText(V9SgWalletBillActivity.this).setText("辅导");
                popupLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                getBillLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                getBillListView(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                getIncomeText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                getExpenditureText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_sg) + "0.00");
                ajaxLoadList();
            }
        });
        countResultSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StatisticsDialogActivity.class);
                // The dialog gets the current year and month with their marker characters
                // appended. Its result comes back with request code 2 and is parsed the same way
                // as the subtitle.
                intent.putExtra("year", getYear(V9SgWalletBillActivity.this) + "年");
                intent.putExtra("month", getMonth(V9SgWalletBillActivity.this) + "月");
                startActivityForResult(intent, 2);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the statistics for the current year and month; every
                // response path turns the spinner off.
                fetchJson();
            }
        });
    }

    /**
     * Loads the statistics for year and month, fills bills, the total and the count text, and
     * shows the pie chart only when there is at least one entry. Every path hides the loading bar
     * and stops the refresh spinner.
     */
    public void fetchJson() {
        statLoadingBar.setVisibility(View.VISIBLE);
        emptyBox.setVisibility(View.GONE);
        // For example, year "2024" and month "03" give "?ym=2024-03" after the memberId in the
        // stat path.
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/sg/app/fc/user/wallet/stat/" + memberId + "?ym=" + year + "-" + month);
        Log.i("url", url);
        AuthRequest stringRequest = new AuthRequest(context, Request.Method.GET, url, "wallst_stat", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    // bills is cleared first so a new month never mixes with the previous one.
                    bills.clear();
                    getStatLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                    getSwipeRefreshLayout(V9SgWalletBillActivity.this).setRefreshing(false);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 0) {
                        // emptyBox is shown on success and hidden on every failure path, so it
                        // contains the statistics content.
                        getEmptyBox(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                        JSONObject data = jo.getJSONObject("data");
                        JSONArray transactionArray = data.getJSONArray("list");
                        // The total is concatenated as a double, so an amount of 12.5 shows as
                        // 12.5 and not 12.50.
                        getTotalIncomeText(V9SgWalletBillActivity.this).setText(getString(R.string.currency_symbol_sg) + data.getDouble("totalAmount"));
                        for (int i = 0; i < transactionArray.length(); i++) {
                            Bill bill = objectMapper.readValue(transactionArray.getJSONObject(i).toString(), Bill.class);
                            // Duplicates are judged by Bill.equals, so an entry equal to one
                            // already added is skipped.
                            if (!bills.contains(bill)) {
                                bills.add(bill);
                            }
                        }

                        // The chart and both dividers are hidden when the month has no entries,
                        // and the chart is only rebuilt when there is data to draw.
                        if (bills.size() >0) {
                            getPieChart(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                            getDividerOne(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                            getDividerTwo(V9SgWalletBillActivity.this).setVisibility(View.VISIBLE);
                            refreshPieChart(V9SgWalletBillActivity.this);
                        }else{
                            getDividerOne(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                            getDividerTwo(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                            getPieChart(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                        }
                        // bills.size() is the format argument of the count string, so it counts
                        // distinct entries rather than summing amounts.
                        getTotalText(V9SgWalletBillActivity.this).setText(getString(R.string.wallet_bill_total_income_msg, bills.size()));
                        getBillAdapter(V9SgWalletBillActivity.this).notifyDataSetChanged();
                    } else {
                        getSwipeRefreshLayout(V9SgWalletBillActivity.this).setRefreshing(false);
                        getEmptyBox(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    getStatLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                    getEmptyBox(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                    getSwipeRefreshLayout(V9SgWalletBillActivity.this).setRefreshing(false);
                    Toast.makeText(context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                getStatLoadingBar(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                getEmptyBox(V9SgWalletBillActivity.this).setVisibility(View.GONE);
                getSwipeRefreshLayout(V9SgWalletBillActivity.this).setRefreshing(false);
                Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        };
    }

    /**
     * Finds the views of the activity and of the two inflated pages, and creates billAdapter and
     * typeAdapter. It also sets year and month from today's date for the first fetchJson. It needs
     * bills and footerInflater, which onCreate sets before calling it.
     */
    public void initView() {
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        viewPager = findViewById(R.id.viewpager);

        inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        billPage = inflater.inflate(R.layout.v9_wallet_bill_list, null);
        statPage = inflater.inflate(R.layout.v9_wallet_bill_stat, null);
        // The order of these two adds fixes the pager positions that tabIndex and onPageSelected
        // rely on.
        pageViews.add(statPage);
        pageViews.add(billPage);

        billListView = billPage.findViewById(R.id.xinpiao_lv);
        // The list stays hidden behind its loading bar until the first list response or error
        // swaps them.
        billListView.setVisibility(View.GONE);
        billLoadingBar = billPage.findViewById(R.id.xinpiao_progressBar);
        billLoadingBar.setVisibility(View.VISIBLE);
        typeText = billPage.findViewById(R.id.scree_type_tv);
        screeBottomText = billPage.findViewById(R.id.scree_tv_buttom);
        incomeText = billPage.findViewById(R.id.income_tv);
        expenditureText = billPage.findViewById(R.id.cost_tv);
        topMonthText = billPage.findViewById(R.id.top_month_tv);
        typeBox = billPage.findViewById(R.id.scree_box_type);
        levelBox = billPage.findViewById(R.id.scree_box_level);
        monthBox = billPage.findViewById(R.id.scree_box_month);
        typeIcon = billPage.findViewById(R.id.type_iv);
        screeIcon = billPage.findViewById(R.id.scree_iv);


        pieChart = statPage.findViewById(R.id.spread_pie_chart);
        totalIncomeText = statPage.findViewById(R.id.total_income);
        emptyBox = statPage.findViewById(R.id.linearLayout);
        statLoadingBar = statPage.findViewById(R.id.progressBar);
        dividerOne = statPage.findViewById(R.id.view3);
        dividerTwo = statPage.findViewById(R.id.view4);

        statListView = statPage.findViewById(R.id.listView);
        totalText = statPage.findViewById(R.id.total_tv);

        // BillAdapter reads the activity's bills field directly, so it shows whatever fetchJson
        // last put there.
        billAdapter = new BillAdapter();
        statListView.setAdapter(billAdapter);

        refreshLayout = statPage.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);


        linearLayout1 = findViewById(R.id.linearLayout1);
        linearLayout2 = findViewById(R.id.linearLayout2);
        billText = findViewById(R.id.bill_tv);
        statisticsText = findViewById(R.id.statistics_tv);
        billIcon = findViewById(R.id.bill_img);
        statisticsIcon = findViewById(R.id.statistics_img);


        typeGrid = findViewById(R.id.consume_type_gd);
        allText = findViewById(R.id.all_tv);
        firstText = findViewById(R.id.first_tv);
        secondText = findViewById(R.id.second_tv);
        popupLayout = findViewById(R.id.pop_rl);
        gridBoxLayout = findViewById(R.id.grid_box_rl);
        screeBox = findViewById(R.id.scree_box_ll);
        countResultTitle = findViewById(R.id.txtCountResultTitle);
        countResultSubtitle = findViewById(R.id.txtCountResultTitle2);
        titleAllText = findViewById(R.id.title_tv_all);
        // initialMonth must have at least four characters. For example, "202403" is split into
        // "2024" and "03" for the title.
        if (StringUtils.isNotBlank(initialMonth)) {
            countResultTitle.setText(getString(R.string.teacher_withdraw_inout) + initialMonth.substring(0, 4) + "年" + initialMonth.substring(4) + "月");
        } else {
            countResultTitle.setText(getString(R.string.teacher_withdraw_inout));
        }
        // The first fetchJson in onCreate uses the year and month parsed here, so this must run
        // before it.
        Calendar calendar = Calendar.getInstance();
        countResultSubtitle.setText(DateUtils.formatWithPattern(calendar.getTime(), "yyyy年MM月"));
        String twoString = countResultSubtitle.getText().toString();
        String[] twoStrings = twoString.split("年");
        year = twoStrings[0];
        String[] twoMonths = twoStrings[1].split("月");
        month = twoMonths[0];
        // footerInflater is created in onCreate before initView, so this inflate can use it.
        footerView = (LinearLayout) footerInflater.inflate(R.layout.v9_listview_footer, null, false);
        footerMoreText = footerView.findViewById(R.id.tvFooterMore);
        footerProgressBar = footerView.findViewById(R.id.list_footer_progress);

        typeAdapter = new TypeGridAdapter();
        typeGrid.setAdapter(typeAdapter);
    }

    /**
     * The month picker result is matched by resultCode 1 whatever the request code is. Otherwise a
     * request-code-2 result with data is parsed into year and month for the statistics page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            // "result" is a ready-made query fragment that replaces monthQuery, and "show" is the
            // text displayed for the chosen month.
            String topResult = data.getExtras().getString("result");
            String show = data.getExtras().getString("show");
            Log.i("onActivityResult", topResult);
            Log.i("onActivityResult", show);

            topMonthText.setText(show);
            monthQuery = topResult;
            // query is built from topResult, the same value just stored as monthQuery, so later
            // filter changes keep this month.
            query = levelQuery + typeQuery + topResult;

            pageNo = 1;
            noMoreData = false;
            billLoadingBar.setVisibility(View.VISIBLE);
            billListView.setVisibility(View.GONE);
            incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_sg) + "0.00");
            expenditureText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_sg) + "0.00");
            countResultTitle.setText(getString(R.string.teacher_withdraw_inout) + show);
            ajaxLoadList();
        } else if (requestCode == 2 && data != null) {
            // The dialog's "result" has the same year-character and month-character layout as the
            // subtitle, so the same two splits give year and month.
            String res = data.getExtras().getString("result");
            countResultSubtitle.setText(res);
            String twoString = res;
            String[] twoStrings = twoString.split("年");
            year = twoStrings[0];
            String[] twoMonths = twoStrings[1].split("月");
            month = twoMonths[0];
            fetchJson();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bill_index);
        StatusBarHelper.setStatusBar(V9SgWalletBillActivity.this, true);
        // memberId must be set before initView and the two loads, since both URLs include it.
        memberId = CrashApplication.getInstance().getMemberId();

        footerInflater = LayoutInflater.from(this);
        // These lists must exist before initView and setupTabs, because the adapters created there
        // hold or read them.
        records = new ArrayList<UserInCome>();
        bills = new ArrayList<Bill>();
        monthTotals = new ArrayList<UserInCome>();
        pageNo = 1;
        initialMonth = getIntent().getStringExtra("month");
        // With a month extra, the list opens already filtered to it, since query starts as this
        // fragment.
        if (StringUtils.isNotBlank(initialMonth)) {
            // This initial "&ym=" fragment is kept as monthQuery, so a filter change rebuilds
            // query from the three fragments with it.
            monthQuery = "&ym=" + initialMonth;
            query = monthQuery;
        }
        this.context = this;
        billInflater = getLayoutInflater();
        initView();
        setupTabs();
        bindEvents();
        // Both pages are loaded at creation. The list request runs with pageNo 1 and the initial
        // query, and the statistics request uses the year and month parsed in initView.
        ajaxLoadList();
        hideFooter();
        fetchJson();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly session follows the activity's visible lifetime: it starts in onStart and
        // stops in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Serves the prebuilt page views by index from pageViews. Since instantiateItem returns the
     * view itself, isViewFromObject only has to compare identity.
     */
    public class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPageViews(V9SgWalletBillActivity.this).size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem", position + "");
            container.addView((View) getPageViews(V9SgWalletBillActivity.this).get(position));
            return getPageViews(V9SgWalletBillActivity.this).get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view stays in pageViews, so a later instantiateItem adds the same
            // instance back.
            container.removeView((View) getPageViews(V9SgWalletBillActivity.this).get(position));
        }
    }

    /**
     * Shows typeList as grid cells labeled with each entry's "text"; the type click handler reads
     * the same list by position.
     */
    public class TypeGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getTypeList(V9SgWalletBillActivity.this).size();
        }

        @Override
        public Object getItem(int position) {
            return getTypeList(V9SgWalletBillActivity.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TypeViewHolder typeViewHolder;
            // Recycled cells keep their holder in the view tag, so the label is only looked up
            // once per inflated cell.
            if (view == null) {
                view = getFooterInflater(V9SgWalletBillActivity.this).inflate(R.layout.v9_wallet_consume_type_grid_item, parent, false);
                typeViewHolder = new TypeViewHolder(view);
                view.setTag(typeViewHolder);
            } else {
                typeViewHolder = (TypeViewHolder) view.getTag();
            }
            try {
                typeViewHolder.labelText.setText(((JSONObject) getTypeList(V9SgWalletBillActivity.this).get(position)).getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Holds the label TextView of a type cell, found by its id.
     */
    public static class TypeViewHolder {
        public TextView labelText;

        public TypeViewHolder(View view) {
            this.labelText = (TextView) view.findViewById(R.id.timetv);
        }
    }

    /**
     * Shows bill records. items is the activity's records list object, so ajaxLoadList's changes
     * appear after notifyDataSetChanged.
     */
    public class MonthAdapter extends BaseAdapter {
        public List<UserInCome> items;

        public Context context;

        public MonthAdapter(Context context2, List<UserInCome> items) {
            this.context = context2;
            this.items = items;
        }

        public UserInCome getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getCount() {
            return this.items.size();
        }

        public View getView(int position, View view, ViewGroup parent) {
            MonthViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bill_month_list_item, null);
                holder = new MonthViewHolder();
                holder.photoImage = view.findViewById(R.id.photo_iv);
                holder.sourceText = view.findViewById(R.id.source);
                holder.timeText = view.findViewById(R.id.time);
                holder.alphaText = view.findViewById(R.id.alpha);
                holder.numberText = view.findViewById(R.id.number);
                holder.incomeText = view.findViewById(R.id.income);
                holder.outputText = view.findViewById(R.id.output);
                holder.nameText = view.findViewById(R.id.name);
                holder.layout = view.findViewById(R.id.relativeLayout);
                view.setTag(holder);
            } else {
                holder = (MonthViewHolder) view.getTag();
            }
            UserInCome record = this.items.get(position);
            // The inner layout is hidden for every row.
            holder.layout.setVisibility(View.GONE);
            // Only the first row shows its group name. Lower groups are shown through
            // topMonthText, which onScroll updates.
            if (position == 0) {
                holder.alphaText.setText(record.getGroupName());
            } else {
                holder.alphaText.setText("");
            }
            holder.sourceText.setText(String.valueOf(record.getItemName()));
            holder.nameText.setText(record.getFromUserName());
            holder.timeText.setText(record.getCreatedAt());
            // "addition" rows get a plus sign, red text and the add icon, and "subtract" rows get
            // a minus sign, gold text and the subtract icon. A row with any other value keeps
            // whatever the recycled view showed before.
            if ("addition".equals(record.getRecordCalc())) {
                holder.numberText.setText(String.valueOf("+ " + getString(R.string.currency_symbol_sg) + record.getAmount()));
                holder.numberText.setTextColor(getResources().getColor(R.color.red));
                holder.photoImage.setImageResource(R.mipmap.wallet_icon_bill_add);
            } else if ("subtract".equals(record.getRecordCalc())) {
                holder.numberText.setText(String.valueOf("- " + getString(R.string.currency_symbol_sg) + record.getAmount()));
                holder.numberText.setTextColor(getResources().getColor(R.color.v9_default_gold));
                holder.photoImage.setImageResource(R.mipmap.wallet_icon_bill_sub);
            }
            return view;
        }

        public class MonthViewHolder {
            public TextView alphaText;
            public TextView incomeText;
            public RelativeLayout layout;
            public TextView nameText;
            public TextView numberText;
            public ImageView photoImage;
            public TextView outputText;
            public TextView sourceText;
            public TextView timeText;
        }
    }

    /**
     * Shows each statistics entry's type name and amount in the list on the statistics page. The
     * image loader it sets up shows the nopho drawable for failed or empty image URIs and caches
     * images in memory and on disk.
     */
    public class BillAdapter extends BaseAdapter {

        public ImageLoader imageLoader;
        public ImageLoadingListener   imageCache;
        public DisplayImageOptions displayOptions;

        public BillAdapter() {
            imageLoader = ImageLoader.getInstance();
            imageCache = new FadeInDisplayListener();
            displayOptions =
                    (new DisplayImageOptions.Builder())
                            .showImageOnFail(R.drawable.nopho)
                            .showImageForEmptyUri(R.drawable.nopho)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
        }

        public int getCount() {
            return bills.size();
        }

        public Object getItem(int position) {
            return bills.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            BillViewHolder billViewHolder;
            if (view == null) {
                view = getBillInflater(V9SgWalletBillActivity.this).inflate(R.layout.bill_item, parent, false);
                billViewHolder = new BillViewHolder();
                billViewHolder.nameText = (TextView) view.findViewById(R.id.name);
                billViewHolder.moneyText = (TextView) view.findViewById(R.id.money);
                view.setTag(billViewHolder);
            } else {
                billViewHolder = (BillViewHolder) view.getTag();
            }
            // The check only matters when bills is empty, in which case getCount is 0 and ListView
            // asks for no rows.
            if (bills.size() > 0) {
                billViewHolder.nameText.setText(bills.get(position).getTypeName());
                billViewHolder.moneyText.setText(getString(R.string.currency_symbol_sg) + bills.get(position).getAmount());
            }
            return view;
        }

        public class BillViewHolder {
            public TextView nameText;

            public TextView moneyText;
        }
    }
}
