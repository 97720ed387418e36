/*
 * Shows a paged list of wallet records for the current member and one month. onCreate reads the
 * member id and the "month" extra, looks up the views, wires the listeners and requests page 1.
 * Each successful reply adds its "ymTotal" entries to monthTotals and its "list" entries to
 * incomeList, which the adapter holds by reference, so notifyDataSetChanged redraws the rows.
 * Scrolling to the footer while idle increments pageNo and requests the next page; isLoading and
 * hasNoMoreData gate that, and a failed request rolls pageNo back.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherTWInOutMonthListActivity extends Activity {
    public int memberId;
    public Context context;
    /**
     * Same list instance the adapter reads from (passed in initView), so it must be cleared and
     * appended to, never reassigned, or the adapter would keep showing the old list.
     */
    public List<UserInCome> incomeList = new ArrayList<UserInCome>();
    /**
     * Per-month sums from "ymTotal"; the adapter finds the one for each row by matching ym.
     */
    public List<UserInCome> monthTotals = new ArrayList<UserInCome>();
    public ProgressBar loadingProgressBar;
    public TextView loadingText;
    public int pageSize;
    /**
     * One-based page number sent to the server; the scroll listener increments it before a request
     * and onError undoes that on failure.
     */
    public int pageNo = 1;
    public LayoutInflater layoutInflater;
    public ImageButton backButton;
    public ListView listView;
    public MonthListAdapter adapter;
    public TextView titleView;

    public LinearLayout footerLayout;
    public TextView footerMoreText;
    public ProgressBar footerProgressBar;
    public String month;
    public boolean loading;
    public boolean loaded;
    /**
     * Set true by the scroll listener just before a next-page request and cleared on a "0" reply
     * or on error, so only one next-page request runs at a time.
     */
    public boolean isLoading;
    /**
     * Set only when a page after the first comes back empty and never cleared here, so once set no
     * further pages are requested.
     */
    public boolean hasNoMoreData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiandao_list_activity);
        this.memberId = CrashApplication.getInstance().getMemberId();
        this.layoutInflater = LayoutInflater.from(this);
        // Inserted into the query as ym; a missing extra yields null, which string concatenation
        // turns into the text "null".
        month = getIntent().getStringExtra("month");
        context = this;
        // initView must run first: bindEvents and the request callbacks use the views and adapter
        // it sets up.
        initView();
        bindEvents();
        ajaxLoadList();
        hideFooter();

    }

    public void ajaxLoadList() {
        // Example: memberId 7 and pageNo 2 give a path ending in "/list/7?pageNo=2&ym=" followed
        // by the month value, which UrlBuilder then extends.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/fc/tw/consume/record/list/" + this.memberId + "?pageNo=" + pageNo + "&ym=" + month);
        Log.e(this.getClass().getSimpleName(), "ajaxLoadList: " + url);
        new AuthRequest(this, Request.Method.GET, url, "tw", true) {
            @Override
            public void onError(VolleyError error) {
                // Clears the guard and undoes the scroll listener's increment, so the next scroll
                // asks for the same page again; e.g. a failed page 3 sets pageNo back to 2 and the
                // next scroll requests 3 again. Page 1 is never lowered.
                isLoading = false;
                if (pageNo > 1) {
                    pageNo--;
                }
                getLoadingProgressBar(TeacherTWInOutMonthListActivity.this).setVisibility(View.GONE);
                getFooterProgressBar(TeacherTWInOutMonthListActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.e(this.getClass().getSimpleName(), "onMySuccess: " + response);
                try {
                    getLoadingProgressBar(TeacherTWInOutMonthListActivity.this).setVisibility(View.GONE);
                    getLoadingText(TeacherTWInOutMonthListActivity.this).setVisibility(View.GONE);

                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jbJson = new JSONObject(response);

                    // Runs before the code check, so on page 1 any reply replaces the old rows,
                    // even a reply whose code is not "0".
                    if(pageNo==1){
                        incomeList.clear();
                        monthTotals.clear();
                    }

                    if ("0".equals(jbJson.getString("code"))) {
                        isLoading = false;
                        JSONObject data = jbJson.getJSONObject("data");
                        JSONArray totals =  data.getJSONArray("ymTotal");
                        JSONArray dataList = data.getJSONArray("list");
                        int elements = dataList.length();
                        // contains relies on UserInCome.equals, so what counts as a duplicate is
                        // decided there.
                        for (int x = 0; x < totals.length(); x++) {
                            UserInCome userInCome = objectMapper.readValue(totals.getJSONObject(x).toString(), UserInCome.class);
                            if(!monthTotals.contains(userInCome)){
                                monthTotals.add(userInCome);
                            }
                        }
                        // Three cases: rows came back (append and hide the footer), page 1 came
                        // back empty (show the no-data text), or a later page came back empty
                        // (mark the end of the data).
                        if (dataList.length() > 0) {
                            for (int i = 0; i < dataList.length(); i++) {
                                UserInCome userInCome = objectMapper.readValue(dataList.getJSONObject(i).toString(), UserInCome.class);
                                if(!incomeList.contains(userInCome)){
                                    incomeList.add(userInCome);
                                }
                            }
                            getFooterMoreText(TeacherTWInOutMonthListActivity.this).setVisibility(View.GONE);
                            getFooterProgressBar(TeacherTWInOutMonthListActivity.this).setVisibility(View.GONE);
                            getAdapter(TeacherTWInOutMonthListActivity.this).notifyDataSetChanged();
                        } else if (pageNo == 1 && dataList.length() == 0) {
                            getFooterMoreText(TeacherTWInOutMonthListActivity.this).setVisibility(View.VISIBLE);
                            getFooterMoreText(TeacherTWInOutMonthListActivity.this).setText(getString(R.string.no_data));
                            getFooterProgressBar(TeacherTWInOutMonthListActivity.this).setVisibility(View.GONE);
                            getAdapter(TeacherTWInOutMonthListActivity.this).notifyDataSetChanged();
                        } else {
                            // Example: page 3 returns an empty list, so hasNoMoreData becomes true
                            // and pageNo stays 3; the scroll listener then requests nothing more.
                            TeacherTWInOutMonthListActivity.setNoMoreData(TeacherTWInOutMonthListActivity.this, true);
                            getFooterMoreText(TeacherTWInOutMonthListActivity.this).setVisibility(View.VISIBLE);
                            getFooterProgressBar(TeacherTWInOutMonthListActivity.this).setVisibility(View.GONE);
                            getFooterMoreText(TeacherTWInOutMonthListActivity.this).setText(getString(R.string.message_board_no_more_data));
                            getAdapter(TeacherTWInOutMonthListActivity.this).notifyDataSetChanged();
                        }
                    } else {
                        // The toast comes first: a reply without "message" throws here, before
                        // the rollback, so the catch rolls the page back only once.
                        ToastUtil.showCenterToast(TeacherTWInOutMonthListActivity.this.context, jbJson.getString("message"));
                        // onError ignores its argument, so null is enough to roll back pageNo and
                        // hide the spinners.
                        onError(null);
                    }
                } catch (Exception exception) {
                    // Any JSON or mapping failure, including a missing key such as "data" or
                    // "list", is handled the same way as a network error.
                    exception.printStackTrace();
                    onError(null);
                }
            }
        };
    }

    public void bindEvents() {
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );


        // load the next page once the list is scrolled to its end
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // All three must hold: scrolling has stopped, the last visible position is at
                // least 10 (so a short first page does not trigger a load), and the last visible
                // row is the list's final one. ListView's count includes the footer, so with 12
                // rows the count is 13 and loading starts when position 12, the footer, is
                // visible.
                if (i == SCROLL_STATE_IDLE
                        && (absListView).getLastVisiblePosition() >= 10
                        && (absListView).getLastVisiblePosition() == (absListView).getCount() - 1) {
                    if (!TeacherTWInOutMonthListActivity.isLoading(TeacherTWInOutMonthListActivity.this) && !TeacherTWInOutMonthListActivity.hasNoMoreData(TeacherTWInOutMonthListActivity.this)) {
                        // Incremented before the request so the URL carries the new page; onError
                        // rolls it back.
                        pageNo++;
                        TeacherTWInOutMonthListActivity.setLoading(TeacherTWInOutMonthListActivity.this, true);
                        getFooterMoreText(TeacherTWInOutMonthListActivity.this).setText(getString(R.string.jmui_loading));
                        getFooterProgressBar(TeacherTWInOutMonthListActivity.this).setVisibility(View.VISIBLE);
                        ajaxLoadList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.xinpiao_lv);
        loadingProgressBar = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
        loadingText = (TextView) findViewById(R.id.xinpiao_tv);
        titleView = (TextView) findViewById(R.id.txtCountResultTitle);
        titleView.setText("钱包明细");
        // Shown during the first load and hidden by the first successful reply.
        loadingProgressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.address_book_loading_pleas_wait));
        // The adapter gets incomeList itself, which is why updates to that list show up after
        // notifyDataSetChanged.
        adapter = new MonthListAdapter(context, incomeList);
        listView.setAdapter(adapter);
        // Inflated without a parent and added as a footer, so it takes the list's last position;
        // that is the position the scroll listener checks.
        footerLayout = (LinearLayout) layoutInflater.inflate(R.layout.listview_footer, null, false);
        footerMoreText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerLayout);
    }

    public final void hideFooter() {
        footerProgressBar.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    /**
     * Draws one row per entry in items, with a group header above the first row of each group and
     * that month's income and cost totals.
     */
    public class MonthListAdapter extends BaseAdapter {
        public Context context;
        public List<UserInCome> items;

        public MonthListAdapter(Context context, List<UserInCome> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated and its children looked up only when
            // convertView is null; otherwise the holder stored in the tag is reused.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_month_list_item, null);
                holder = new ViewHolder();
                holder.itemText = (TextView) convertView.findViewById(R.id.source);
                holder.groupText = (TextView) convertView.findViewById(R.id.alpha);
                holder.amountText = (TextView) convertView.findViewById(R.id.number);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.incomeText = (TextView) convertView.findViewById(R.id.income);
                holder.outputText = (TextView) convertView.findViewById(R.id.output);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserInCome inCome = items.get(position);
            // The header shows on row 0 and on any row whose group name differs from the row
            // above, so rows are expected to arrive sorted by group; e.g. groups A, A, B give
            // headers on rows 0 and 2.
            if (position == 0) {
                holder.groupText.setText(inCome.getGroupName());
                holder.groupLayout.setVisibility(View.VISIBLE);
            } else {
                UserInCome preInCome = items.get(position - 1);
                if (preInCome.getGroupName().equals(inCome.getGroupName())) {
                    holder.groupLayout.setVisibility(View.GONE);
                } else {
                    holder.groupLayout.setVisibility(View.VISIBLE);
                    holder.groupText.setText(inCome.getGroupName());
                }
            }

            // Scans every total and does not stop at the first match, so if two entries share a ym
            // the last one sets the text.
            for(int n=0;n<monthTotals.size();n++){
                if(inCome.getYm().equals(monthTotals.get(n).getYm())){
                    holder.incomeText.setText("新台幣"+monthTotals.get(n).getIncome());
                    holder.outputText.setText("新台幣"+monthTotals.get(n).getCost());
                }
            }

            // A null or empty level name shows the item name alone; otherwise the level is added
            // in parentheses, e.g. item "X" with level "Y" shows "X(Y)".
            if (inCome.getLevelName() == null || inCome.getLevelName().equals("")) {
                holder.itemText.setText(String.valueOf(inCome.getItemName()));
            } else {
                holder.itemText.setText(inCome.getItemName() + "(" + inCome.getLevelName() + ")");
            }
            holder.nameText.setText(inCome.getFromUserName());
            holder.timeText.setText(inCome.getCreatedAt());
            // "addition" shows a "+ " prefix in red and "subtract" a "- " prefix in dark grey; any
            // other value sets neither the text nor the colour.
            if ("addition".equals(inCome.getRecordCalc())) {
                holder.amountText.setText(String.valueOf("+" + " " + "新台幣" + inCome.getAmount()));
                holder.amountText.setTextColor(getResources().getColor(R.color.red));
            } else if ("subtract".equals(inCome.getRecordCalc())) {
                holder.amountText.setText(String.valueOf("-" + " " + "新台幣" + inCome.getAmount()));
                holder.amountText.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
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
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across inserts.
            return position;
        }

        /**
         * Cached in the row's tag so the eight view lookups happen once per inflated row.
         */
        public class ViewHolder {
            public TextView itemText;
            public TextView amountText;
            public TextView timeText;
            public TextView incomeText;
            public TextView outputText;
            public TextView nameText;
            public TextView groupText;
            public RelativeLayout groupLayout;
        }
    }

    /**
     * Static accessors that take the activity explicitly; the request and scroll callbacks use
     * them to reach the activity's fields.
     */
    public static MonthListAdapter getAdapter(TeacherTWInOutMonthListActivity activity) {
        return activity.adapter;
    }

    public static boolean isLoading(TeacherTWInOutMonthListActivity activity) {
        return activity.isLoading;
    }

    public static boolean hasNoMoreData(TeacherTWInOutMonthListActivity activity) {
        return activity.hasNoMoreData;
    }


    public static ProgressBar getFooterProgressBar(TeacherTWInOutMonthListActivity activity) {
        return activity.footerProgressBar;
    }

    public static TextView getFooterMoreText(TeacherTWInOutMonthListActivity activity) {
        return activity.footerMoreText;
    }

    public static ProgressBar getLoadingProgressBar(TeacherTWInOutMonthListActivity activity) {
        return activity.loadingProgressBar;
    }

    public static TextView getLoadingText(TeacherTWInOutMonthListActivity activity) {
        return activity.loadingText;
    }

    /**
     * Formats the year and month as a four-digit year, a two-digit month and the literal
     * characters, always in GMT+08:00 regardless of the device zone. A new formatter is made on
     * every call, so no instance is shared between callers.
     */
    public static String getDateToString(Date time) {
        DateFormat f = new SimpleDateFormat("yyyy年MM月");
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String ctime = f.format(time);
        return ctime;
    }


    public static void setLoading(TeacherTWInOutMonthListActivity activity, boolean isLoading) {
        activity.isLoading = isLoading;
    }

    public static void setNoMoreData(TeacherTWInOutMonthListActivity activity, boolean hasNoMoreData) {
        activity.hasNoMoreData = hasNoMoreData;
    }


}
