/*
 * Shows a paged list of wallet entries for the current member, fetched from a remote endpoint and
 * grouped under section headers. onCreate wires up the views, then ajaxLoadList requests page 1.
 * When the user stops scrolling at the bottom, a scroll listener advances page and calls
 * ajaxLoadList again. Each response fills two shared lists: incomeList, which the inner adapter
 * renders row by row, and ymList, whose per-ym income and cost totals the adapter looks up for
 * each row. The isLoading and noMoreData flags gate further requests, and a failed load rolls page
 * back so the same page is requested next time.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 渠道明细
 */
public class QudaoInOutListActivity extends Activity {
    public ImageButton backButton;
    public TextView titleText;
    public ListView listView;
    public TextView hintText;
    public ProgressBar progressBar;
    public TextView footerMoreText;
    public ProgressBar footerProgress;
    public LinearLayout footerView;
    public LayoutInflater inflater;
    /**
     * Set before each next-page request and cleared on every response path, so a second scroll
     * stop cannot start an overlapping load.
     */
    public boolean isLoading;
    /**
     * Set only when a page after the first comes back empty; nothing in this class clears it, so
     * paging stops for the life of the activity.
     */
    public boolean noMoreData;
    public int pendingCount;
    public boolean isRefreshing;
    public boolean isAttached;

    public IncomeAdapter adapter;
    public int memberId;
    public Context context;

    /**
     * One-based page number sent as pageNo; it is incremented before a scroll load and decremented
     * again if that load fails.
     */
    public int page = 1;
    /**
     * The same list object is handed to the adapter, so rows change by clearing or appending here
     * and then calling notifyDataSetChanged.
     */
    public List<UserInCome> incomeList = new ArrayList<>();
    /**
     * Totals keyed by ym; for each row, the adapter scans this list to fill the row's income and
     * cost texts.
     */
    public List<UserInCome> ymList = new ArrayList<>();

    /**
     * Builds a new SimpleDateFormat on every call and pins it to GMT+08:00, so the device's own
     * time zone cannot shift the year and month shown.
     */
    public static String getDateToString(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String ctime = sdf.format(time);
        return ctime;
    }

    public void ajaxLoadList() {
        // memberId and page go straight into the path and query, so memberId must be set before
        // the first call, as onCreate does.
        String url = UrlBuilder.appendAppParams(
                "https://api.service.example/apiv3/app/a2i/bc/wallet/list/" + memberId + "?pageNo=" + page);

        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url,
                "channel_wallet_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                isLoading = false;
                // Only pages after the first are rolled back, so a failed scroll load leaves page
                // at the last page that succeeded and the next scroll retries it; page 1 stays 1.
                if (page > 1) {
                    page--;
                }
                progressBar.setVisibility(View.GONE);
                hideFooterViews();

            }

            @Override
            public void onSuccess(String responseBody) {
                Log.i("TAG", "onMySuccess: " + responseBody);
                try {
                    progressBar.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);

                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra server properties do not make
                    // readValue throw and fall into the catch block.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // A first-page response replaces both lists; later pages only append.
                    if (page == 1) {
                        incomeList.clear();
                        ymList.clear();
                    }

                    // A nonzero code means the server refused the request; its message is shown as
                    // a toast and the page is rolled back as on a network error.
                    if (jsonObject.getInt("code") == 0) {
                        isLoading = false;
                        jsonObject = jsonObject.getJSONObject("data");

                        JSONArray ymArr = jsonObject.getJSONArray("ymTotal");
                        JSONArray jsonArr = jsonObject.getJSONArray("list");

                        for (int i = 0; i < ymArr.length(); i++) {
                            UserInCome item = mapper.readValue(ymArr.getJSONObject(i).toString(),
                                    UserInCome.class);
                            // contains relies on UserInCome's equals, so an entry equal to one
                            // already held is skipped, which keeps overlapping pages from
                            // producing duplicate rows.
                            if (!ymList.contains(item)) {
                                ymList.add(item);
                            }
                        }

                        if (jsonArr.length() > 0) {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                UserInCome item = mapper.readValue(jsonArr.getJSONObject(i).toString(),
                                        UserInCome.class);
                                if (!incomeList.contains(item)) {
                                    incomeList.add(item);
                                }
                            }
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                        } else if (page == 1 && jsonArr.length() == 0) {
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerMoreText.setText(getString(R.string.no_data));
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                        } else {
                            noMoreData = true;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                        isLoading = false;
                        if (page > 1) {
                            page--;
                        }
                        hideFooterViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                    if (page > 1) {
                        page--;
                    }
                    progressBar.setVisibility(View.GONE);
                    hideFooterViews();
                }
            }
        };
    }

    public final void hideFooterViews() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops at the last row
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= 10
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // getCount includes the footer view, so the last visible position is the
                    // footer. Example: 15 entries plus the footer give a count of 16, and stopping
                    // with position 15 visible triggers a load; a list whose last position is
                    // below 10 never triggers one.
                    if (isLoading == false && noMoreData == false) {
                        // Page is advanced before the request so that ajaxLoadList reads the new
                        // value; the failure paths roll it back.
                        page++;
                        isLoading = true;
                        footerMoreText.setVisibility(View.VISIBLE);
                        footerMoreText.setText(getString(R.string.jmui_loading));
                        footerProgress.setVisibility(View.VISIBLE);
                        ajaxLoadList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
    }

    public void initView() {

        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.xinpiao_lv);
        progressBar = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
        hintText = (TextView) findViewById(R.id.xinpiao_tv);
        titleText = (TextView) findViewById(R.id.txtCountResultTitle);
        titleText.setText(getString(R.string.teacher_withdraw_inout));

        progressBar.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(getString(R.string.address_book_loading_pleas_wait));

        adapter = new IncomeAdapter(context, incomeList);
        listView.setAdapter(adapter);
        // The footer carries the loading and end-of-list messages for paging; added as a list
        // footer, it scrolls below the last row.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiandao_list_activity);
        // context and inflater must be assigned before initView, which uses both, and memberId
        // must be set before ajaxLoadList builds its URL.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        context = this;
        initView();
        bindEvents();
        ajaxLoadList();
        // The footer starts hidden because the first load is shown by the full-screen progress bar
        // and the hint text that initView made visible.
        hideFooterViews();

    }

    @Override
    public void onStart() {
        super.onStart();
        //统计
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        // Paired with the call in onStart, so the analytics session runs only while the activity
        // is started.
        super.onStop();
        //统计
        Countly.sharedInstance().onStop();

    }

    /**
     * Renders incomeList entries as rows and reads ymList from the enclosing activity for the
     * totals shown in each group header.
     */
    public class IncomeAdapter extends BaseAdapter {
        public Context context;
        public List<UserInCome> result;

        public IncomeAdapter(Context context, List<UserInCome> list) {
            this.context = context;
            this.result = list;

        }

        @Override
        public UserInCome getItem(int pos) {
            return result.get(pos);
        }

        @Override
        public int getCount() {
            return result.size();
        }

        @Override
        public long getItemId(int pos) {
            // The item id is just the position, so ids are not stable across reloads.
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            ViewHolder vh;
            // Rows are recycled: a row is inflated and its views are cached in a ViewHolder tag
            // only when no old view is passed in.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.teacher_month_list_item,
                        null);
                vh = new ViewHolder();
                vh.sourceText = (TextView) v.findViewById(R.id.source);
                vh.timeText = (TextView) v.findViewById(R.id.time);
                vh.groupText = (TextView) v.findViewById(R.id.alpha);
                vh.amountText = (TextView) v.findViewById(R.id.number);
                vh.incomeText = (TextView) v.findViewById(R.id.income);
                vh.costText = (TextView) v.findViewById(R.id.output);
                vh.fromUserText = (TextView) v.findViewById(R.id.name);
                vh.groupLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            UserInCome data = result.get(pos);

            // A header appears on the first row and wherever the group name differs from the row
            // above, so rows must arrive ordered by group; for example, groups A, A, B show
            // headers on rows 0 and 2 only.
            if (pos == 0) {
                vh.groupText.setText(data.getGroupName());
                vh.groupLayout.setVisibility(View.VISIBLE);
            } else {
                if (result.get(pos - 1).getGroupName().equals(data.getGroupName())) {
                    vh.groupLayout.setVisibility(View.GONE);
                } else {
                    vh.groupLayout.setVisibility(View.VISIBLE);
                    vh.groupText.setText(data.getGroupName());
                }
            }
            // Every ymList entry whose ym equals the row's is copied into the income and cost
            // texts; if several match, the last one wins.
            for (int i = 0; i < ymList.size(); i++) {
                if (data.getYm().equals(ymList.get(i).getYm())) {
                    vh.incomeText.setText("¥" + ymList.get(i).getIncome());
                    vh.costText.setText("¥" + ymList.get(i).getCost());
                }
            }

            // Example: item name X with level Y shows X(Y), while a null or empty level shows X
            // alone.
            if (data.getLevelName() == null || data.getLevelName().equals("")) {
                vh.sourceText.setText(String.valueOf(data.getItemName()));
            } else {
                vh.sourceText.setText(data.getItemName() + "(" + data.getLevelName() + ")");
            }
            vh.fromUserText.setText(data.getFromUserName());
            vh.timeText.setText(data.getCreatedAt());
            // addition rows get a plus sign and red text, and subtract rows a minus sign and dark
            // gray text; the sign string resource sits between the sign and the amount.
            if ("addition".equals(data.getRecordCalc())) {
                vh.amountText.setText(String.valueOf("+ " + getString(R.string.teacher_withdraw_fuhao) + data.getAmount()));
                vh.amountText.setTextColor(getResources().getColor(R.color.red));
            } else if ("subtract".equals(data.getRecordCalc())) {
                vh.amountText.setText(String.valueOf("- " + getString(R.string.teacher_withdraw_fuhao) + data.getAmount()));
                vh.amountText.setTextColor(Color.parseColor("#333333"));

            }
            return v;
        }

        /**
         * Holds the row's looked-up views so that getView skips findViewById on recycled rows.
         */
        public class ViewHolder {
            public TextView sourceText;
            public TextView timeText;
            public TextView amountText;
            public TextView groupText;
            public TextView incomeText;
            public TextView costText;
            public TextView fromUserText;
            public RelativeLayout groupLayout;
        }
    }
}
