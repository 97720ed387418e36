/*
 * Shows a member's wallet on two swipeable pages: a statistics page that charts one month's totals
 * by type, and a bill page that pages through income and expense records under type, level and
 * month filters. onCreate finds the views, builds the pager and adapters, binds the listeners,
 * then starts both loads. fetchJson fills billItems for the pie chart and the statistics list.
 * ajaxLoadList appends pages to incomeItems and keeps monthlyTotals and typeList for the header
 * and the type grid. Every filter change rebuilds query, resets pageNo to 1 and clears noMoreData
 * before reloading; the listeners and the network callbacks share tabIndex, pageNo, isLoadingMore
 * and noMoreData.
 */
package net.syrivik.mima96.activity;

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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.common.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.Bill;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.PieChartHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

/**
 * All view references, list data and paging state live in public fields, which the inner adapters,
 * the anonymous listeners and the request callbacks read and change directly.
 */
public class TeacherInOutListActivity extends Activity {

    public LayoutInflater listInflater;
    public LinearLayout screeBoxType;
    public LinearLayout screeBoxLevel;

    /**
     * Page that ajaxLoadList asks for next. It starts at 1, every filter change sets it back to 1,
     * the scroll listener raises it, and endFailedLoad lowers it again after a failed load.
     */
    public int pageNo = 1;

    public TextView footerText;
    public ProgressBar footerProgress;
    public int memberId;
    public int total;
    /**
     * True while a next-page request started by the scroll listener is outstanding, which keeps a
     * second one from starting; any successful reply or endFailedLoad clears it.
     */
    public boolean isLoadingMore;
    public ListView billListView;
    public ProgressBar billProgressBar;
    public LayoutInflater inflater;
    public ViewPager viewPager;
    public LinearLayout footerView;
    public ArrayList<View> pageViews;
    public LinearLayout billTab;
    public LinearLayout statisticsTab;
    public ImageButton backButton;
    public TextView billTv;
    public TextView statisticsTv;
    public int tabIndex = 0;    // viewpager tabIndex 0:statistics 1:bill
    /**
     * Records shown in the bill list, in arrival order across pages; MonthAdapter holds this same
     * list object.
     */
    public List<UserInCome> incomeItems = new ArrayList<UserInCome>();
    /**
     * One total per year-month from the ymTotal array, used to fill the income and cost header for
     * the month of the top row.
     */
    public List<UserInCome> monthlyTotals = new ArrayList<UserInCome>();
    /**
     * Transaction types from the page-1 reply, each a JSON object whose text is shown in the grid
     * and whose code goes into the type filter.
     */
    public List<JSONObject> typeList = new ArrayList<JSONObject>();
    /**
     * Per-type totals for the statistics month; BillAdapter and the pie chart both read this list.
     */
    public List<Bill> billItems = new ArrayList<Bill>();
    /**
     * Set when a later page comes back empty, which stops the scroll listener; cleared wherever
     * pageNo is reset to 1.
     */
    public boolean noMoreData;
    public TextView screeTypeTv;
    public TextView screeTvBottom;
    public TextView incomeTv;
    public TextView costTv;
    public ImageView typeIv;
    public ImageView screeIv;
    public TextView topMonthTv;
    public MonthAdapter myAdapter;
    public GridView consumeTypeGrid;
    /**
     * typeParam, levelParam and dateParam each hold one filter's part of query, or are empty when
     * that filter is off.
     */
    public String typeParam = "";
    public boolean isBusy;
    public View billView, statisticsView;
    public ListView statisticsListView;
    public BillAdapter billAdapter;
    public PieChart pieChart;
    public ImageView billImg;
    public ImageView statisticsImg;
    /**
     * Appended straight after the pageNo value in the list URL, so every term it holds must begin
     * with & to form a separate parameter.
     */
    public String query = "";
    public TextView titleTvAll, firstTv, secondTv, allTv;
    public String levelParam = "";
    public String dateParam = "";
    /**
     * Month extra from the starting intent; it may be null or blank, and both onCreate and
     * initView check for that.
     */
    public String initialMonth;
    public RelativeLayout popLayout;
    public RelativeLayout gridBoxLayout;
    public LinearLayout screeBoxMonth;
    public LinearLayout screeBoxLl;
    public boolean isFlagged;
    public TextView resultTitle;
    public TextView countResultTitle2;
    /**
     * month and year are strings split out of a year 年 month 月 text; month keeps its leading zero
     * and both go into the ym term of fetchJson.
     */
    public String month;
    public String year;
    public TypeAdapter typeAdapter;
    public TextView totalIncome;
    public LinearLayout contentLayout;
    public ProgressBar contentProgress;
    /**
     * Group name of the row last seen at the top of the bill list; the scroll listener compares
     * against it so the header changes only when the month group changes.
     */
    public String groupName;
    public View divider1;
    public View divider2;
    public Context context;
    public LayoutInflater activityInflater;
    public TextView totalTv;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Formats a date with the same year 年 month 月 pattern that the tab and dialog code split on,
     * but in a fixed GMT+08:00 zone instead of the formatter's default zone; a new formatter is
     * made on each call.
     */
    public static String getDateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(date);
    }

    /**
     * Requests one page of wallet records for memberId with the current filter terms. Callers set
     * pageNo first: filter handlers set it to 1, the scroll listener raises it. Page 1 replaces
     * incomeItems, monthlyTotals and typeList, while later pages only append, so it also needs
     * myAdapter and typeAdapter to exist already.
     */
    public void ajaxLoadList() {
        // Example: with pageNo 2 and query "&level=1", the path ends in the member id followed by
        // "?pageNo=2&level=1" before UrlBuilder adds the app parameters.
        String url = UrlBuilder.appendAppParams("https://api.wallet-service.example/apiv3/app/a2i/fc/user/wallet/list/" + memberId + "?pageNo=" + pageNo + query);
        Log.i("url=", url);
        // Captured so the reply can be compared with pageNo as it stands when the reply arrives:
        // if a request for page 3 is in flight when a filter change resets pageNo to 1, its reply
        // no longer matches and is ignored.
        final int requestPage = pageNo;
        // The request is built inline with its two callbacks; this class keeps no reference to it.
        new AuthRequest(context, Request.Method.GET, url, "wallet_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                endFailedLoad();
                billProgressBar.setVisibility(View.GONE);
                ToastUtil.showCenterToast(context, getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String s) {
                // A response for a page other than the current one is dropped.
                if (requestPage != pageNo) {
                    return;
                }
                // Any JSON or mapping failure below jumps to the catch at the end, which rolls
                // back the page like a failed request.
                try {
                    billProgressBar.setVisibility(View.GONE);
                    billListView.setVisibility(View.VISIBLE);
                    // Unknown JSON properties are ignored so that extra server fields do not stop
                    // UserInCome from being read.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject obj = new JSONObject(s);
                    // On page 1 the lists are emptied and the adapters told before the code is
                    // checked, so old rows disappear even when the reply turns out to be an error;
                    // the type list is refilled only when code is 0.
                    if (pageNo == 1) {
                        incomeItems.clear();
                        monthlyTotals.clear();
                        typeList.clear();
                        myAdapter.notifyDataSetChanged();
                        typeAdapter.notifyDataSetChanged();
                        if (obj.getInt("code") == 0) {
                            JSONArray data = obj.getJSONObject("data").getJSONArray("typeList");
                            for (int i = 0; i < data.length(); i++) {
                                typeList.add(data.getJSONObject(i));
                            }
                            typeAdapter.notifyDataSetChanged();
                        }
                    }
                    // The code is checked again here as a string; org.json turns a numeric 0 into
                    // "0", so a reply with code 0 passes both checks.
                    if ("0".equals(obj.getString("code"))) {
                        // Cleared on every reply with code 0, which lets the scroll listener ask
                        // for the next page.
                        isLoadingMore = false;
                        JSONObject objData = obj.getJSONObject("data");
                        JSONArray objDataYm = objData.getJSONArray("ymTotal");
                        JSONArray objDataList = objData.getJSONArray("list");
                        int tempInt = objDataList.length();
                        // ymTotal holds one total per year-month; contains relies on
                        // UserInCome.equals, so a month already held is not added again as later
                        // pages repeat it.
                        for (int i = 0; i < objDataYm.length(); i++) {
                            JSONObject object = objDataYm.getJSONObject(i);
                            UserInCome userIncomeItem = mapper.readValue(object.toString(), UserInCome.class);
                            if (!monthlyTotals.contains(userIncomeItem)) {
                                monthlyTotals.add(userIncomeItem);
                            }
                        }
                        // contains relies on UserInCome.equals as well, so a record equal to one
                        // already listed is not shown twice.
                        if (objDataList.length() > 0) {
                            for (int i = 0; i < objDataList.length(); i++) {
                                JSONObject item = objDataList.getJSONObject(i);
                                UserInCome userInComeItem = mapper.readValue(item.toString(), UserInCome.class);
                                if (!incomeItems.contains(userInComeItem)) {
                                    incomeItems.add(userInComeItem);
                                }
                            }

                            // Only page 1 sets the header, from the first month total; after that
                            // the scroll listener updates it as the top row moves to another
                            // month.
                            if (pageNo == 1) {

                                incomeTv.setText("收入¥" + monthlyTotals.get(0).getIncome());
                                costTv.setText("支出¥" + monthlyTotals.get(0).getCost());
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            myAdapter.notifyDataSetChanged();
                        } else {
                            // An empty list on page 1 means nothing matches the filters, so the
                            // footer shows the no-data text; on a later page it means the end was
                            // reached, and noMoreData stops further loads until a filter change
                            // clears it.
                            if (pageNo == 1 && objDataList.length() == 0) {
                                footerText.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.no_data));
                                footerProgress.setVisibility(View.GONE);
                                myAdapter.notifyDataSetChanged();
                            } else {
                                noMoreData = true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A non-zero code shows the server's message and rolls back the page the
                        // same way a failed request does.
                        ToastUtil.showCenterToast(context, obj.getString("message"));
                        endFailedLoad();
                    }


                } catch (Exception e) {
                    // Lands here on a parse or mapping error; no toast is shown, and the bill
                    // spinner was already hidden at the start of the try.
                    e.printStackTrace();
                    endFailedLoad();
                }
            }
        };
    }

    /**
     * Ends a failed load. Undoes the increment made by the scroll listener, so the next scroll
     * asks for the same page again. Page 1 is never stepped below 1.
     */
    private void endFailedLoad() {
        isLoadingMore = false;
        if (pageNo > 1) {
            pageNo--;
        }
        // Only the footer spinner is hidden; the footer text keeps whatever it was last set to.
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * onCreate calls this right after starting the first load, so the footer stays empty until a
     * reply sets its text.
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * 基本操作按钮及事件绑定
     */
    public void bindEvents() {
        // Must run after initView and setupViewPager, because every listener here is attached to a
        // view that those methods found, and the list listeners rely on the footer and adapters
        // they set up.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeacherInOutListActivity.this.finish();

            }
        });

        billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer view comes after the last record, at index incomeItems.size(), so a
                // tap on it is ignored instead of reading past the list.
                if (position == incomeItems.size()) {
                    return;
                }
                // The detail screen receives the tapped record's id under the key id.
                Intent i = new Intent(context, TeacherInOutDetilsActivity.class);
                i.putExtra("id", incomeItems.get(position).getId());
                startActivity(i);
            }
        });

        //滚动加载
        billListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops with the last row on screen, the list has
                // at least 11 rows, and no load is running or the end reached. getCount includes
                // the footer: 10 records plus the footer give a count of 11, and seeing index 10
                // fires; with 6 records the last index is 6, below 10, so nothing loads.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10
                        && view.getLastVisiblePosition() == view.getCount() - 1 && (!isLoadingMore) && (!noMoreData)) {
                    pageNo++;//只有每次拉到底才加载下一页
                    // Set before the request starts, so further idle events while it runs cannot
                    // step pageNo a second time.
                    isLoadingMore = true;
                    footerText.setText(getString(R.string.jmui_loading));//开始加载
                    footerProgress.setVisibility(View.VISIBLE);
                    ajaxLoadList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e(context.getClass().getSimpleName(), "onScroll: 1" + firstVisibleItem);

                // The header is only kept in step with the scroll once more than 5 records are
                // loaded.
                if (incomeItems.size() > 5) {
                    // When the top row's group differs from groupName, the totals, month label and
                    // title switch to that row's month, found by matching ym against
                    // monthlyTotals; if no total matches, groupName still moves on but the header
                    // keeps its old text.
                    if (firstVisibleItem > 1 && !incomeItems.get(firstVisibleItem).getGroupName().equals(groupName)) {
                        groupName = incomeItems.get(firstVisibleItem).getGroupName();
                        for (int i = 0; i < monthlyTotals.size(); i++) {
                            if (incomeItems.get(firstVisibleItem).getYm().equals(monthlyTotals.get(i).getYm())) {
                                incomeTv.setText("收入¥" + monthlyTotals.get(i).getIncome());
                                costTv.setText("支出¥" + monthlyTotals.get(i).getCost());
                                topMonthTv.setText(incomeItems.get(firstVisibleItem).getGroupName());
                                resultTitle.setText(getString(R.string.teacher_withdraw_inout) + "(" + incomeItems.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }
                    } else if (firstVisibleItem == 0) {
                        // At the very top the header is reset to the first row's month whether or
                        // not the group changed; a top row at index 1 falls into neither branch
                        // and changes nothing.
                        groupName = incomeItems.get(firstVisibleItem).getGroupName();
                        for (int i = 0; i < monthlyTotals.size(); i++) {
                            if (incomeItems.get(firstVisibleItem).getYm().equals(monthlyTotals.get(i).getYm())) {
                                incomeTv.setText("收入¥" + monthlyTotals.get(i).getIncome());
                                costTv.setText("支出¥" + monthlyTotals.get(i).getCost());
                                topMonthTv.setText(incomeItems.get(firstVisibleItem).getGroupName());
                                resultTitle.setText(getString(R.string.teacher_withdraw_inout) + "(" + incomeItems.get(firstVisibleItem).getGroupName() + ")");
                            }
                        }
                    }

                }
            }
        });

        //xin piao button
        billTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when statistics is the current tab. typeList stays empty until a
                // page-1 reply with code 0 brings types, so an empty list means the bill data has
                // to be requested now.
                if (tabIndex == 0) {
                    if (typeList.size() == 0) {
                        pageNo = 1;
                        noMoreData = false;
                        ajaxLoadList();
                    }
                    resultTitle.setVisibility(View.VISIBLE);
                    countResultTitle2.setVisibility(View.GONE);
                    tabIndex = 1;
                    viewPager.setCurrentItem(1);

                    // The selected tab gets text color #C115FE and its _select drawable, the other
                    // gets #333333 and _unselect; setupViewPager and onPageSelected set the same
                    // pairs, so a change here must be made in all three places.
                    billTv.setTextColor(Color.parseColor("#C115FE"));
                    statisticsTv.setTextColor(Color.parseColor("#333333"));
                    billImg.setBackgroundResource(R.drawable.bill_select);
                    statisticsImg.setBackgroundResource(R.drawable.statistics_unselect);

                }
            }
        });

        //statistics button
        statisticsTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Going back to statistics always resets to the current month: the title is
                // formatted as year 年 month 月, split at 年 for year and then at 月 for the two-digit
                // month, and fetchJson reloads with those.
                if (tabIndex == 1) {
                    Calendar calSelected = Calendar.getInstance();
                    countResultTitle2.setText(DateUtils.formatWithPattern(calSelected.getTime(), "yyyy年MM月"));
                    String countResultTitle2Text = countResultTitle2.getText().toString();
                    String[] currentYMtemp = countResultTitle2Text.split("年");
                    year = currentYMtemp[0];
                    month = currentYMtemp[1].split("月")[0];

                    fetchJson();
                    resultTitle.setVisibility(View.GONE);
                    countResultTitle2.setVisibility(View.VISIBLE);
                    tabIndex = 0;
                    viewPager.setCurrentItem(0);
                    billTv.setTextColor(Color.parseColor("#333333"));
                    statisticsTv.setTextColor(Color.parseColor("#C115FE"));
                    billImg.setBackgroundResource(R.drawable.bill_unselect);
                    statisticsImg.setBackgroundResource(R.drawable.statistics_select);
                }
            }
        });
        consumeTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A grid tap picks typeList entry i: its code becomes the type filter term and its
                // text the filter label.
                Log.e(context.getClass().getSimpleName(), "onItemClick: " + typeList.get(i));
                try {
                    popLayout.setVisibility(View.GONE);
                    typeIv.setBackgroundResource(R.drawable.intail_down);
                    typeParam = "&type=" + typeList.get(i).getString("code");
                    screeTypeTv.setText(typeList.get(i).getString("text"));
                    // query is always rebuilt from all three terms in level, type, date order, so
                    // each filter handler replaces only its own term.
                    query = levelParam + typeParam + dateParam;
                    // Resetting pageNo to 1 makes the reply clear the lists, and clearing
                    // noMoreData re-enables paging; the list stays hidden behind the spinner with
                    // zeroed totals until the reply arrives.
                    pageNo = 1;
                    noMoreData = false;
                    billProgressBar.setVisibility(View.VISIBLE);
                    billListView.setVisibility(View.GONE);
                    incomeTv.setText("收入¥0.00");
                    costTv.setText("支出¥0.00");
                    ajaxLoadList();
                } catch (JSONException e) {
                    // Reached when the entry lacks code or text; the popup is already closed by
                    // then, and in either case query is not rebuilt, so the previous filter stays
                    // in force.
                    e.printStackTrace();
                }
            }
        });

        // Tapping popLayout itself closes the popup and turns both filter arrows down.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLayout.setVisibility(View.GONE);
                typeIv.setBackgroundResource(R.drawable.intail_down);
                screeIv.setBackgroundResource(R.drawable.intail_down);
            }
        });
        /**
         * 筛选交易类型
         */
        screeBoxType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popLayout is shared by the type grid and the level list; this closes it if open,
                // otherwise opens it with only the type grid showing and the type arrow up.
                if (popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                    typeIv.setBackgroundResource(R.drawable.intail_down);
                    screeIv.setBackgroundResource(R.drawable.intail_down);
                } else {
                    popLayout.setVisibility(View.VISIBLE);
                    typeIv.setBackgroundResource(R.drawable.intail_up);
                    screeIv.setBackgroundResource(R.drawable.intail_down);
                    gridBoxLayout.setVisibility(View.VISIBLE);
                    screeBoxLl.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 筛选层级
         */
        screeBoxLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle as the type box, but it opens the level list and hides the type
                // grid.
                if (popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                    typeIv.setBackgroundResource(R.drawable.intail_down);
                    screeIv.setBackgroundResource(R.drawable.intail_down);
                } else {
                    popLayout.setVisibility(View.VISIBLE);
                    screeIv.setBackgroundResource(R.drawable.intail_up);
                    typeIv.setBackgroundResource(R.drawable.intail_down);
                    gridBoxLayout.setVisibility(View.GONE);
                    screeBoxLl.setVisibility(View.VISIBLE);
                }
            }
        });

        /**
         * 筛选月份
         */
        screeBoxMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month is chosen on a separate screen started with request code 1; its answer
                // is handled in onActivityResult.
                popLayout.setVisibility(View.GONE);
                typeIv.setBackgroundResource(R.drawable.intail_down);
                screeIv.setBackgroundResource(R.drawable.intail_down);
                Intent intent = new Intent(context, SelectYMDorYM.class);
                startActivityForResult(intent, 1);
            }
        });


        /**
         * 全部
         */
        allTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing levelParam drops the level term; the reload steps match the other
                // filter handlers.
                levelParam = "";
                query = levelParam + typeParam + dateParam;
                screeTvBottom.setText("全部");
                screeIv.setBackgroundResource(R.drawable.intail_down);
                popLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                billProgressBar.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                incomeTv.setText("收入¥0.00");
                costTv.setText("支出¥0.00");

                ajaxLoadList();
            }
        });

        /**
         * 推广
         */
        firstTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the level term to level 1, keeps the type and date terms, and reloads from
                // page 1.
                levelParam = "&level=1";
                query = levelParam + typeParam + dateParam;
                screeTvBottom.setText("推广");
                screeIv.setBackgroundResource(R.drawable.intail_down);
                popLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                billProgressBar.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                incomeTv.setText("收入¥0.00");
                costTv.setText("支出¥0.00");
                ajaxLoadList();
            }
        });
        titleTvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popLayout.setVisibility(View.GONE);
                typeIv.setBackgroundResource(R.drawable.intail_down);
                // Clears only the type filter and its label; the level and date terms stay as they
                // are.
                screeTypeTv.setText("全部交易类型");
                typeParam = "";
                query = levelParam + typeParam + dateParam;
                pageNo = 1;
                noMoreData = false;
                billProgressBar.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                incomeTv.setText("收入¥0.00");
                costTv.setText("支出¥0.00");
                ajaxLoadList();
            }
        });

        /**
         * 辅导
         */
        secondTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the level term to level 2 and reloads from page 1 with the other terms
                // kept.
                levelParam = "&level=2";
                query = levelParam + typeParam + dateParam;
                screeTvBottom.setText("辅导");
                screeIv.setBackgroundResource(R.drawable.intail_down);
                popLayout.setVisibility(View.GONE);
                pageNo = 1;
                noMoreData = false;
                billProgressBar.setVisibility(View.VISIBLE);
                billListView.setVisibility(View.GONE);
                incomeTv.setText("收入¥0.00");
                costTv.setText("支出¥0.00");
                ajaxLoadList();
            }
        });

        countResultTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current year and month with their 年 and 月 suffixes added
                // back; its answer comes back under request code 2 and is parsed in
                // onActivityResult.
                Intent intent = new Intent(context, StatisticsDialogActivity.class);
                intent.putExtra("year", year + "年");
                intent.putExtra("month", month + "月");
                startActivityForResult(intent, 2);

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads statistics for the year and month already held, without
                // resetting them to the current month.
                fetchJson();
            }
        });
    }

    /*-------------------pieChart----------------*/

    public final void setupPieChart() {
        // Rebuilds the chart from billItems through PieChartHelper and makes a tapped slice's
        // label the chart's center text; fetchJson calls this only when billItems is not empty.
        PieChartHelper.getInstance().setupChart(pieChart, billItems, "", false);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onNothingSelected() {

            }

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entries of a pie chart are PieEntry objects, so the cast holds for values
                // selected on this chart.
                PieEntry mPieEntry = (PieEntry) e;
                pieChart.setCenterText(mPieEntry.getLabel());
            }
        });
    }

    /**
     * 初始化viewpager控件
     */
    public final void setupViewPager() {
        //绑定适配器
        PageAdapter adapter = new PageAdapter();
        // pageViews holds statistics at index 0 and bill at index 1, matching tabIndex; the branch
        // below makes the tab strip match tabIndex, which is 0 at startup unless set before this
        // call.
        viewPager.setAdapter(adapter);
        if (tabIndex == 1) {
            resultTitle.setVisibility(View.VISIBLE);
            countResultTitle2.setVisibility(View.GONE);
            viewPager.setCurrentItem(1);
            billTv.setTextColor(Color.parseColor("#C115FE"));
            statisticsTv.setTextColor(Color.parseColor("#333333"));
            billImg.setBackgroundResource(R.drawable.bill_select);
            statisticsImg.setBackgroundResource(R.drawable.statistics_unselect);
        } else if (tabIndex == 0) {
            resultTitle.setVisibility(View.GONE);
            countResultTitle2.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            billTv.setTextColor(Color.parseColor("#333333"));
            statisticsTv.setTextColor(Color.parseColor("#C115FE"));
            billImg.setBackgroundResource(R.drawable.bill_unselect);
            statisticsImg.setBackgroundResource(R.drawable.statistics_select);
        }
        // MonthAdapter is handed incomeItems itself, so the clear and add calls in ajaxLoadList
        // show up after notifyDataSetChanged; it must exist before ajaxLoadList runs, because the
        // callbacks notify it.
        myAdapter = new MonthAdapter(context, incomeItems);
        billListView.setAdapter(myAdapter);
        // The footer becomes the row after the last record, which is why the item click and scroll
        // listeners treat index incomeItems.size() and getCount() - 1 specially.
        billListView.addFooterView(footerView);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe runs the same logic as the tab taps: page 1 loads the bill list if its
                // type list is still empty, page 0 resets to the current month and refetches
                // statistics.
                if (position == 1) {
                    tabIndex = 1;
                    if (typeList.size() == 0) {
                        pageNo = 1;
                        noMoreData = false;
                        ajaxLoadList();
                    }
                    resultTitle.setVisibility(View.VISIBLE);
                    countResultTitle2.setVisibility(View.GONE);

                    viewPager.setCurrentItem(1);
                    billTv.setTextColor(Color.parseColor("#C115FE"));
                    statisticsTv.setTextColor(Color.parseColor("#333333"));
                    billImg.setBackgroundResource(R.drawable.bill_select);
                    statisticsImg.setBackgroundResource(R.drawable.statistics_unselect);

                } else if (position == 0) {
                    Calendar calSelected = Calendar.getInstance();
                    countResultTitle2.setText(DateUtils.formatWithPattern(calSelected.getTime(), "yyyy年MM月"));
                    String countResultTitle2Text = countResultTitle2.getText().toString();
                    String[] currentYMtemp = countResultTitle2Text.split("年");
                    year = currentYMtemp[0];
                    month = currentYMtemp[1].split("月")[0];

                    fetchJson();

                    tabIndex = 0;
                    resultTitle.setVisibility(View.GONE);
                    countResultTitle2.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0);
                    billTv.setTextColor(Color.parseColor("#333333"));
                    statisticsTv.setTextColor(Color.parseColor("#C115FE"));
                    billImg.setBackgroundResource(R.drawable.bill_unselect);
                    statisticsImg.setBackgroundResource(R.drawable.statistics_select);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 内部类，Adapter
     */
    public class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so the key and the view can
            // be compared by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; the view stays in pageViews and is added again when the
            // pager asks for that position.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem", "" + position);
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

    }

    /**
     * Loads per-type totals for one month, with ym built as year, a dash and the two-digit month,
     * and fills billItems, the total label, the chart and the statistics list. The content hides
     * behind a spinner until the reply; on error, non-zero code or parse failure it stays hidden
     * with a toast. Every path ends the pull-to-refresh indicator.
     */
    public void fetchJson() {
        contentProgress.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        String url = UrlBuilder.appendAppParams("https://api.wallet-service.example/apiv3/app/a2i/fc/user/wallet/stat/" + memberId + "?ym=" + year + "-" + month);
        Log.i("url", url);
        new AuthRequest(context, Request.Method.GET, url, "wallst_stat", false) {
            @Override
            public void onError(VolleyError error) {
                contentProgress.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);  //错误时隐藏主内容
                refreshLayout.setRefreshing(false);
                Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    // billItems is cleared first, even when the reply is an error, so types from
                    // the previous month are never kept alongside the new ones.
                    billItems.clear();
                    contentProgress.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("code") == 0) {
                        contentLayout.setVisibility(View.VISIBLE);  //显示主内容
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        // totalAmount is read as a double and added as is, so the label uses
                        // Java's double text: 12.5 shows as ¥12.5, not ¥12.50.
                        totalIncome.setText("¥" + data.getDouble("totalAmount"));
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject object = jsonArray.getJSONObject(index);
                            Bill bill = mapper.readValue(object.toString(), Bill.class);
                            // contains relies on Bill.equals, so an entry equal to one already
                            // added is dropped.
                            if (!billItems.contains(bill)) {
                                billItems.add(bill);
                            }
                        }
                        // The chart and its two dividers appear only when at least one type came
                        // back; setupPieChart is skipped for an empty month.
                        if (billItems.size() > 0) {
                            pieChart.setVisibility(View.VISIBLE);
                            divider1.setVisibility(View.VISIBLE);
                            divider2.setVisibility(View.VISIBLE);
                            setupPieChart();
                        } else {
                            divider1.setVisibility(View.GONE);
                            divider2.setVisibility(View.GONE);
                            pieChart.setVisibility(View.GONE);
                        }
                        // The count passed to the format string is the number of types kept after
                        // duplicates were dropped.
                        totalTv.setText(getString(R.string.wallet_bill_total_income_msg, billItems.size()));
                        billAdapter.notifyDataSetChanged();
                    } else {
                        refreshLayout.setRefreshing(false);
                        contentLayout.setVisibility(View.GONE);  //错误时隐藏主内容
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    contentProgress.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);  //错误时隐藏主内容
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session tracking follows the visible lifecycle: started in onStart, stopped in
        // onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Finds every view and builds the two pages. statisticsView is added to pageViews before
     * billView, which puts statistics at pager index 0. listInflater must already be set, since
     * the footer and the type grid cells are inflated with it, and initialMonth must already be
     * read for the bill title.
     */
    public void initView() {
        backButton = (ImageButton) this.findViewById(R.id.back_btn);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        // Both pages are inflated without a parent; the pager attaches them later in
        // instantiateItem.
        billView = inflater.inflate(R.layout.bill_activity, null);
        statisticsView = inflater.inflate(R.layout.statistics_activity, null);
        pageViews.add(statisticsView);
        pageViews.add(billView);

        // The bill list starts hidden behind its spinner; the success path of ajaxLoadList swaps
        // the two.
        billListView = (ListView) billView.findViewById(R.id.xinpiao_lv);
        billListView.setVisibility(View.GONE);
        billProgressBar = (ProgressBar) billView.findViewById(R.id.xinpiao_progressBar);
        billProgressBar.setVisibility(View.VISIBLE);

        screeTypeTv = (TextView) billView.findViewById(R.id.scree_type_tv);
        screeTvBottom = (TextView) billView.findViewById(R.id.scree_tv_buttom);
        incomeTv = (TextView) billView.findViewById(R.id.income_tv);
        costTv = (TextView) billView.findViewById(R.id.cost_tv);
        topMonthTv = (TextView) billView.findViewById(R.id.top_month_tv);
        screeBoxType = (LinearLayout) billView.findViewById(R.id.scree_box_type);
        screeBoxLevel = (LinearLayout) billView.findViewById(R.id.scree_box_level);
        screeBoxMonth = (LinearLayout) billView.findViewById(R.id.scree_box_month);
        typeIv = (ImageView) billView.findViewById(R.id.type_iv);
        screeIv = (ImageView) billView.findViewById(R.id.scree_iv);

        pieChart = (PieChart) statisticsView.findViewById(R.id.spread_pie_chart);
        totalIncome = (TextView) statisticsView.findViewById(R.id.total_income);
        contentLayout = (LinearLayout) statisticsView.findViewById(R.id.linearLayout);
        contentProgress = (ProgressBar) statisticsView.findViewById(R.id.progressBar);
        divider1 = (View) statisticsView.findViewById(R.id.view3);
        divider2 = (View) statisticsView.findViewById(R.id.view4);
        statisticsListView = (ListView) statisticsView.findViewById(R.id.listView);
        totalTv = (TextView) statisticsView.findViewById(R.id.total_tv);

        // BillAdapter reads billItems directly, so fetchJson only has to call notifyDataSetChanged
        // after refilling that list.
        billAdapter = new BillAdapter();
        statisticsListView.setAdapter(billAdapter);

        refreshLayout = (SwipeRefreshLayout) statisticsView.findViewById(R.id.swipe_refresh_layout_home);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);




        /*------------sub function----------*/
        billTab = (LinearLayout) this.findViewById(R.id.linearLayout1);
        // The tab strip, the filter popup and the titles are looked up in the activity's own
        // layout, not in either page.
        statisticsTab = (LinearLayout) this.findViewById(R.id.linearLayout2);
        billTv = (TextView) this.findViewById(R.id.bill_tv);
        statisticsTv = (TextView) this.findViewById(R.id.statistics_tv);
        billImg = (ImageView) this.findViewById(R.id.bill_img);
        statisticsImg = (ImageView) this.findViewById(R.id.statistics_img);

        consumeTypeGrid = (GridView) this.findViewById(R.id.consume_type_gd);
        allTv = (TextView) this.findViewById(R.id.all_tv);
        firstTv = (TextView) this.findViewById(R.id.first_tv);
        secondTv = (TextView) this.findViewById(R.id.second_tv);

        popLayout = (RelativeLayout) this.findViewById(R.id.pop_rl);
        gridBoxLayout = (RelativeLayout) this.findViewById(R.id.grid_box_rl);
        screeBoxLl = (LinearLayout) this.findViewById(R.id.scree_box_ll);


        resultTitle = (TextView) this.findViewById(R.id.txtCountResultTitle);
        countResultTitle2 = (TextView) this.findViewById(R.id.txtCountResultTitle2);
        titleTvAll = (TextView) this.findViewById(R.id.title_tv_all);

        if (StringUtils.isNotBlank(initialMonth)) {
            // initialMonth is read as four year characters followed by the month: the title puts 年
            // after the first four and 月 after the rest, so a non-blank value must be at least
            // four characters long.
            resultTitle.setText(getString(R.string.teacher_withdraw_inout) + initialMonth.substring(0, 4) + "年" + initialMonth.substring(4) + "月");
        } else {
            resultTitle.setText(getString(R.string.teacher_withdraw_inout));
        }

        // year and month start at the current date, split the same way as in the tab handlers; the
        // fetchJson call in onCreate depends on them being set here.
        Calendar calSelected = Calendar.getInstance();
        countResultTitle2.setText(DateUtils.formatWithPattern(calSelected.getTime(), "yyyy年MM月"));
        String countResultTitle2Text = countResultTitle2.getText().toString();
        String[] currentYMtemp = countResultTitle2Text.split("年");
        year = currentYMtemp[0];
        month = currentYMtemp[1].split("月")[0];
        // The footer holds a text and a spinner used for loading, no-data and end-of-list states;
        // setupViewPager attaches it to the bill list.
        footerView = (LinearLayout) listInflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        // The type grid is bound to typeList, which stays empty until the first page-1 reply fills
        // it.
        typeAdapter = new TypeAdapter();
        consumeTypeGrid.setAdapter(typeAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The month-picker branch is chosen by resultCode 1 alone; other results reach the
        // statistics branch only for request code 2. result becomes the date term of query as
        // given, and show is the label used for the header month and the title.
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");
            String show = data.getExtras().getString("show");
            Log.i("onActivityResult", result);
            Log.i("onActivityResult", show);
            topMonthTv.setText(show);
            dateParam = result;
            query = levelParam + typeParam + dateParam;
            pageNo = 1;
            noMoreData = false;
            billProgressBar.setVisibility(View.VISIBLE);
            billListView.setVisibility(View.GONE);
            incomeTv.setText("收入¥0.00");
            costTv.setText("支出¥0.00");

            resultTitle.setText(getString(R.string.teacher_withdraw_inout) + show);
            ajaxLoadList();
        } else if (requestCode == 2) {
            // A dialog closed without an answer returns no data and changes nothing.
            if (data == null) {
                return;
            }
            // The answer uses the same year 年 month 月 form, so it is split the same way before
            // statistics are refetched for that month.
            String result = data.getExtras().getString("result");
            countResultTitle2.setText(result);
            String[] currentYMtemp = result.split("年");
            year = currentYMtemp[0];
            month = currentYMtemp[1].split("月")[0];
            fetchJson();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consume_record_activity);

        // memberId comes from the application object and goes into both request URLs.
        CrashApplication app = CrashApplication.getInstance();
        memberId = app.getMemberId();
        listInflater = LayoutInflater.from(this);


        Intent intent = getIntent();
        // An optional month extra filters the first bill load through query; filter handlers
        // rebuild query from the three term fields, so this ym term lasts only until the first
        // filter change.
        initialMonth = intent.getStringExtra("month");
        if (StringUtils.isNotBlank(initialMonth)) {
            query = "&ym=" + initialMonth;
        }
        // context must be set before setupViewPager hands it to MonthAdapter and before any
        // request or toast uses it.
        context = this;
        activityInflater = getLayoutInflater();
        // Order matters: views first, then the pager and the list adapter that ajaxLoadList
        // notifies, then the listeners, then both loads are started one after the other without
        // waiting for each other.
        initView();
        setupViewPager();
        bindEvents();
        ajaxLoadList();

        hideFooter();

        fetchJson();
    }


    /*--------------------Adapter-----------------*/
    public class MonthAdapter extends BaseAdapter {

        /**
         * items is the incomeItems list that the activity passes in, so changes the activity makes
         * to it appear here.
         */
        public List<UserInCome> items;
        public Context context;

        public MonthAdapter(Context context, List<UserInCome> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public UserInCome getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthViewHolder holder;
            // Rows are recycled: a new row looks up its views once and keeps them in a
            // MonthViewHolder set as its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_month_list_item, null);
                holder = new MonthViewHolder();
                holder.sourceText = (TextView) convertView.findViewById(R.id.source);
                holder.timeText = (TextView) convertView.findViewById(R.id.time); // time
                holder.groupText = (TextView) convertView.findViewById(R.id.alpha); // groupName
                holder.numberText = (TextView) convertView.findViewById(R.id.number);
                holder.incomeText = (TextView) convertView.findViewById(R.id.income);
                holder.outputText = (TextView) convertView.findViewById(R.id.output);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {

                holder = (MonthViewHolder) convertView.getTag();
            }
            final UserInCome item = items.get(position);
            // Every row hides its detail block.
            holder.detailLayout.setVisibility(View.GONE);
            // Only the first row prints its group name; every other row blanks it, including
            // recycled views that showed a name before.
            if (position == 0) {
                holder.groupText.setText(item.getGroupName());
            } else {
                holder.groupText.setText("");
            }
            holder.sourceText.setText(String.valueOf(item.getItemName()));
            holder.nameText.setText(item.getFromUserName());
            holder.timeText.setText(item.getCreatedAt());
            // recordCalc picks sign and color: addition shows a plus and the red color resource,
            // subtract shows a minus and #333333.
            if ("addition".equals(item.getRecordCalc())) {
                holder.numberText.setText(String.valueOf("+ " + getString(R.string.teacher_withdraw_fuhao) + item.getAmount()));
                holder.numberText.setTextColor(getResources().getColor(R.color.red));
            } else if ("subtract".equals(item.getRecordCalc())) {
                holder.numberText.setText(String.valueOf("- " + getString(R.string.teacher_withdraw_fuhao) + item.getAmount()));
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
            public RelativeLayout detailLayout;
        }
    }


    public class BillAdapter extends BaseAdapter {
        /**
         * The image loader is the library's shared instance, and the listener comes from
         * FadeInDisplayListener.
         */
        public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        public com.nostra13.universalimageloader.core.listener.ImageLoadingListener fadeInDisplayListener = new FadeInDisplayListener();// 动画
        /**
         * Shows the nopho drawable while an image loads and when it fails, and caches images both
         * in memory and on disk.
         */
        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopho).showImageOnFail(R.drawable.nopho)
                .cacheInMemory(true).cacheOnDisk(true).build();

        @Override
        public int getCount() {
            return billItems.size();
        }

        @Override
        public Object getItem(int position) {
            return billItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillViewHolder holder;
            if (convertView == null) {
                convertView = activityInflater.inflate(R.layout.bill_item, parent, false);
                holder = new BillViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.moneyText = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (BillViewHolder) convertView.getTag();
            }
            // Each row shows the type name and ¥ followed by the amount of the billItems entry at
            // its position.
            if (billItems.size() > 0) {
                holder.nameText.setText(billItems.get(position).getTypeName());
                holder.moneyText.setText("¥" + billItems.get(position).getAmount());
            }

            return convertView;
        }

        public class BillViewHolder {
            public TextView nameText;
            public TextView moneyText;

        }
    }

    /**
     * Holds the single text view of a type grid cell, looked up once when the cell is inflated;
     * being static, it keeps no reference to the activity.
     */
    public static class TypeViewHolder {

        public TextView timeText;

        public TypeViewHolder(View v) {
            this.timeText = (TextView) v.findViewById(R.id.timetv);

        }

    }

    public class TypeAdapter extends BaseAdapter {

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
            TypeViewHolder vh;
            if (convertView == null) {
                convertView = listInflater.inflate(R.layout.consume_type_grid_item, parent, false);
                vh = new TypeViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (TypeViewHolder) convertView.getTag();
            }
            try {
                // Each cell shows the text of its typeList entry; the grid click listener reads
                // the code of the same entry for the type filter.
                vh.timeText.setText(typeList.get(position).getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

    }
}
