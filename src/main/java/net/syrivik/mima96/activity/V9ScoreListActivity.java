/*
 * Shows a member's paged point records in a list, grouped under a header per group name, with
 * income and cost totals for each year-month. onCreate reads the member id and the "month" extra,
 * builds the views, wires the back button and the scroll listener, and requests page 1. Scrolling
 * to the end of a long enough list bumps pageNo and requests the next page. Each response parses
 * the "ymTotal" and "list" arrays into UserInCome objects and appends them to the items and
 * yearMonthTotals lists that ScoreAdapter reads when drawing rows. The flags loadingMore and
 * noMoreData gate further requests, and pageNo is rolled back whenever a page fails.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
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

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.DateFormat;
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

import com.android.volley.toolbox.StringRequest;

import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

public class V9ScoreListActivity extends Activity {

    public int memberId;
    public Context context;

    /**
     * Page numbers start at 1, and page 1 is treated as a fresh load: the response handler clears
     * both lists before filling them.
     */
    public int pageNo = 1;

    /**
     * The same list object is handed to ScoreAdapter, so appending here and then calling
     * notifyDataSetChanged is what refreshes the rows.
     */
    public List<UserInCome> items = new ArrayList<>();
    /**
     * Per-month totals from the "ymTotal" array; getView matches them to rows by getYm.
     */
    public List<UserInCome> yearMonthTotals = new ArrayList<>();
    public LayoutInflater inflater;

    public ProgressBar loadingProgress;
    public TextView loadingText;

    public ImageButton backButton;

    public ListView listView;

    public TextView footerText;
    public ProgressBar footerProgress;
    public ScoreAdapter adapter;

    public LinearLayout footerView;

    public int pageSize;
    public boolean refreshing;
    public boolean firstLoad;
    public TextView emptyText;

    /**
     * True from the moment a scroll triggers a page request until its response or error arrives,
     * so a second scroll cannot request the same page twice.
     */
    public boolean loadingMore;
    /**
     * Set once a later page comes back empty; nothing in this activity resets it, so scroll
     * loading stops for the rest of its life.
     */
    public boolean noMoreData;

    /**
     * Sent as the "ym" query parameter; onCreate overwrites it with the "month" intent extra.
     */
    public String month = "";

    /**
     * Formats a date as year and month in a fixed UTC+8 zone, whatever the device zone is; a new
     * formatter is built per call because SimpleDateFormat is not thread-safe.
     */
    public static String getDateToString(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy年MM月");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }

    /**
     * Depends on inflater and context, so onCreate must set both before calling this; the loading
     * spinner and text stay visible until the first response hides them.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView =  (ListView) this.findViewById(R.id.xinpiao_lv);
        loadingProgress =  (ProgressBar) this.findViewById(R.id.xinpiao_progressBar);
        loadingText =  (TextView) this.findViewById(R.id.xinpiao_tv);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(this.getString(R.string.address_book_loading_pleas_wait));

        adapter = new ScoreAdapter(context, items);
        listView.setAdapter(adapter);
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null,
                false);
        footerText = (TextView) footerView
                .findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);

        // The footer counts as one of the ListView's items, which is what lets the scroll listener
        // treat the last position as the end of the data.
        listView.addFooterView(footerView);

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
                // load the next page once scrolling stops at the end of the list
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Because of the footer, count - 1 is the footer row. For example, 10 records
                    // plus the footer give a count of 11, so a last visible position of 10
                    // triggers a load, while a first page of fewer than 10 records never does.
                    if (view.getLastVisiblePosition() >= 10
                            && view.getLastVisiblePosition() == view.getCount() - 1
                            && !loadingMore && !noMoreData) {
                        // Incremented before the request so the URL picks up the new page; every
                        // failure path decrements it again.
                        pageNo++;
                        loadingMore = true;
                        footerText.setText(getString(R.string.jmui_loading));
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
    /**
     * Runs right after the first request is queued, but Volley delivers responses later on the
     * main thread, so the footer is hidden until a response or a scroll load shows it.
     */
    public final void hideFooter(){
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    public void ajaxLoadList() {
        // memberId, pageNo and month are read at call time, so callers must update pageNo before
        // calling.
        String urlStr = "https://api.sample-host.example/apiv3/app/a2i/userpoint/list/" + this.memberId + "?pageNo=" + pageNo+"&ym="+month;
        urlStr = UrlBuilder.appendAppParams(urlStr);
        Log.i("url=", urlStr);

        Request<String> stringRequest = new StringRequest(urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String tt) {
                try {
                    loadingProgress.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);

                    ObjectMapper mapper = new ObjectMapper();
                    // Lets the response carry fields that UserInCome does not declare without
                    // failing the parse.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject result = new JSONObject(tt);

                    // Clearing happens before the code check, so a failed first page also empties
                    // the lists.
                    if (pageNo == 1){
                        items.clear();
                        yearMonthTotals.clear();
                    }

                    String code = result.getString ( "code" );

                    // Only code "0" counts as success; any other code shows the server's "message"
                    // in a toast.
                    if ( "0".equals(code) ) {
                        loadingMore = false;
                        JSONObject jobj = result.getJSONObject("data");
                        JSONArray ymTotal = jobj.getJSONArray("ymTotal");
                        JSONArray list = jobj.getJSONArray("list");

                        int listLength = list.length();
                        for (int j = 0; j < ymTotal.length(); j++) {

                            UserInCome userInCome = mapper.readValue(ymTotal.getJSONObject(j).toString(), UserInCome.class);
                            // contains relies on UserInCome.equals, so entries repeated across
                            // pages are added only once.
                            if (!yearMonthTotals.contains(userInCome)) {

                                yearMonthTotals.add(userInCome);
                            }
                        }

                        if (listLength > 0) {

                            for (int j = 0; j < list.length(); j++) {
                                UserInCome userInCome = mapper.readValue(list.getJSONObject(j).toString(), UserInCome.class);
                                if (!items.contains(userInCome)) {
                                    items.add(userInCome);
                                }
                            }

                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the no-data text. An empty later page
                            // means earlier pages held every record, so noMoreData stops further
                            // scroll loads.
                            if (pageNo == 1 && listLength == 0){
                                footerText.setText(V9ScoreListActivity.this.getString(R.string.no_data));
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }else{
                                noMoreData = true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(V9ScoreListActivity.this.getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        loadingMore = false;
                        if (pageNo > 1){
                            // Undoes the scroll listener's increment so the next scroll retries
                            // the same page; page 1 is never decremented.
                            pageNo --;
                        }
                        footerProgress.setVisibility(View.GONE);
                        ToastUtil.showCenterToast(context, result.getString("message"));
                    }

                } catch (Exception e) {
                    // Any JSON or Jackson parse failure ends here, with the same page rollback as
                    // a non-zero code but a generic failure toast.
                    loadingMore = false;
                    if (pageNo > 1){
                        pageNo --;
                    }
                    footerProgress.setVisibility(View.GONE);
                    ToastUtil.showCenterToast(context, getString(R.string.load_fail));
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingMore = false;
                if (pageNo > 1){
                    pageNo --;
                }

                // Also hides the initial spinner, which is still showing if the first request is
                // the one that failed.
                loadingProgress.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                error.printStackTrace();
            }
        });

        // 60-second timeout, one retry, and a backoff multiplier of 1.0, so the retry waits the
        // same 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Volley runs the listeners on the main thread, which is why they can touch views
        // directly.
        CrashApplication.getHttpQueue().add(stringRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_score_list);
        StatusBarHelper.setStatusBar(this, true);

        // Must be read before ajaxLoadList builds the URL below.
        this.memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);

        this.month=getIntent().getStringExtra("month");

        this.context = V9ScoreListActivity.this;
        initView();
        bindEvents();
        ajaxLoadList();
        hideFooter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session start here is paired with its stop in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Draws each record with an optional group header and that record's month totals, reading the
     * very list the activity fills.
     */
    public class ScoreAdapter extends BaseAdapter{
        public Context context;
        public List<UserInCome> items;
        public ScoreAdapter(Context context, List<UserInCome> items){
            this.context = context;
            this.items = items;
        }

        @Override
        public UserInCome getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder viewHolder;

            // Reuses recycled row views; the ViewHolder stored in the tag saves repeating
            // findViewById on every bind.
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.v9_score_item,null);
                viewHolder = new ViewHolder();
                viewHolder.sourceText = (TextView)view.findViewById(R.id.source);
                viewHolder.groupText = (TextView)view.findViewById(R.id.alpha);
                viewHolder.numberText = (TextView)view.findViewById(R.id.number);
                viewHolder.timeText = (TextView)view.findViewById(R.id.time);
                viewHolder.incomeText = (TextView)view.findViewById(R.id.income);
                viewHolder.outputText = (TextView)view.findViewById(R.id.output);
                viewHolder.nameText = (TextView)view.findViewById(R.id.name);
                viewHolder.divider =  view.findViewById(R.id.view);
                viewHolder.groupLayout = (LinearLayout)view.findViewById(R.id.linearLayout);
                viewHolder.groupHeaderLayout =  (RelativeLayout)view.findViewById(R.id.relativeLayout);

                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)view.getTag();
            }
            UserInCome item = items.get(i);

            // The first row always shows a header, and a later row shows one only when its group
            // name differs from the row above. Names A, A, B give headers at rows 0 and 2, so
            // records must arrive sorted by group to get one header per group. Rows are recycled,
            // so each branch sets visibility explicitly.
            if (i == 0){
                viewHolder.groupText.setText(item.getGroupName());
                viewHolder.groupLayout.setVisibility(View.VISIBLE);
                viewHolder.groupHeaderLayout.setVisibility(View.VISIBLE);

            }else if(items.get(i - 1).getGroupName().equals(item.getGroupName())){
                viewHolder.groupHeaderLayout.setVisibility(View.GONE);
            }else{
                viewHolder.groupHeaderLayout.setVisibility(View.VISIBLE);
                viewHolder.groupLayout.setVisibility(View.VISIBLE);
                viewHolder.groupText.setText(item.getGroupName());
            }

            // Linear scan over the totals; if several share the same ym, the last match wins.
            for (int k = 0; k < yearMonthTotals.size(); k++) {
                if (item.getYm().equals(yearMonthTotals.get(k).getYm())) {
                    viewHolder.incomeText.setText(yearMonthTotals.get(k).getIncome());
                    viewHolder.outputText.setText(yearMonthTotals.get(k).getCost());
                }
            }
            if (item.getLevelName() == null || item.getLevelName().equals("")){
                viewHolder.sourceText.setText(String.valueOf(item.getItemName()));
            }else{
                viewHolder.sourceText.setText(String.valueOf(item.getItemName()));
            }
            // INVISIBLE rather than GONE, so the hidden name still takes up its space in the row.
            viewHolder.nameText.setVisibility(View.INVISIBLE);

            viewHolder.timeText.setText(item.getCreatedAt());
            // "addition" records get a plus prefix in red and "subtract" records a minus prefix in
            // gold.
            if ("addition".equals(item.getRecordCalc())){
                viewHolder.numberText.setText(String.valueOf("+ " + item.getAmount()));
                viewHolder.numberText.setTextColor(getResources().getColor(R.color.red));

            }else if("subtract".equals(item.getRecordCalc())){
                viewHolder.numberText.setText(String.valueOf("- " + item.getAmount()));
                viewHolder.numberText.setTextColor(getResources().getColor(R.color.v9_default_gold));
            }

            return view;

        }

        /**
         * Cached child views of one inflated row, kept in the row's tag.
         */
        public class ViewHolder {
            public TextView sourceText;     //来源
            public TextView groupText;      //分组
            public TextView numberText;     //积分
            public TextView timeText;       //时间
            public TextView incomeText;     //收入
            public TextView outputText;     //支出
            public TextView nameText;
            public LinearLayout groupLayout;
            public RelativeLayout groupHeaderLayout;
            public View divider;
        }
    }
}
