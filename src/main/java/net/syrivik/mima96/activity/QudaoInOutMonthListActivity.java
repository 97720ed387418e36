/*
 * Shows a paged list of wallet income and expense records for one month, fetched from a remote
 * endpoint for the current member. onCreate reads the member id and the "month" extra, builds the
 * list and its footer, wires the back button and scroll listener, and then requests page one. Each
 * response fills incomeList, which ItemAdapter draws row by row, and ymTotalList, which holds
 * per-month income and cost totals that each row looks up. Scrolling to the end raises pageNo and
 * requests the next page. The loading and noMore flags keep requests from overlapping or running
 * past the last page, and failed requests roll pageNo back.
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
 * 按月的佣金明细列表
 */
public class QudaoInOutMonthListActivity extends Activity {
    public ListView listView;
    public ImageButton backButton;
    public ProgressBar progressBar;
    public TextView emptyText;
    /**
     * Holds a reference to incomeList itself, so rows change only when that list is changed in
     * place and notifyDataSetChanged is called.
     */
    public ItemAdapter adapter;
    public int memberId;
    /**
     * Page to request next; starts at 1, is raised by the scroll listener before each extra
     * request and lowered again when that request fails, so it stays at 1 or above.
     */
    public int pageNo = 1;
    /**
     * Taken from the intent extra "month" and sent unchanged as the ym query parameter.
     */
    public String month;
    public TextView titleText;
    public Context context;
    public LinearLayout footerView;
    public int pageCount;
    public TextView footerText;
    public ProgressBar footerProgress;
    public boolean flagP;
    public boolean flagQ;
    /**
     * Rows shown by the adapter; initView hands this same list object to ItemAdapter, so it must
     * be cleared and appended to, never replaced.
     */
    public List<UserInCome> incomeList = new ArrayList<UserInCome>();

    /**
     * Per-month totals from the response's ymTotal array; getView matches each row's ym against
     * these entries.
     */
    public List<UserInCome> ymTotalList = new ArrayList<UserInCome>();
    /**
     * Set by the scroll listener when it starts a request and cleared by every callback path, so a
     * second page request cannot start while one is pending.
     */
    public boolean loading;
    /**
     * Set once a later page comes back empty; after that the scroll listener makes no more
     * requests for the life of this activity.
     */
    public boolean noMore;
    /**
     * Created in onCreate before initView, which needs it to inflate the footer.
     */
    public LayoutInflater inflater;

    /**
     * 加载列表数据
     */
    public void ajaxLoadList() {
        // Member id goes in the path and pageNo and month in the query, and UrlBuilder then adds
        // the app parameters; for member 42 on page 2 the base is
        // ".../wallet/list/42?pageNo=2&ym=" followed by the month.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/bc/wallet/list/" +
                memberId + "?pageNo=" + pageNo + "&ym=" + month);
        Log.i("url=",url);
        // A GET AuthRequest tagged "channel_wallet_list"; this anonymous subclass receives the
        // outcome through onError or onSuccess.
        new AuthRequest(context, Request.Method.GET, url, "channel_wallet_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loading = false;
                // Undoes the increment made by the scroll listener, so the next scroll retries the
                // same page; page 1 is left as is.
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                }
                progressBar.setVisibility(View.GONE);
                // Clears the loading text and spinner that the scroll listener showed in the
                // footer.
                hideFooter();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    progressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra server fields do not stop mapping
                    // into UserInCome.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject json = new JSONObject(response);
                    // A first-page response replaces the content: both lists are emptied before
                    // anything is added, and this happens before the code check.
                    if (pageNo == 1) {
                        incomeList.clear();
                        ymTotalList.clear();
                    }
                    // A code of 0 means success; any other value shows the server's message in a
                    // toast.
                    if (json.getInt("code") == 0) {
                        loading = false;
                        JSONObject data = json.getJSONObject("data");
                        JSONArray ymTotalArray = data.getJSONArray("ymTotal");

                        JSONArray listArray = data.getJSONArray("list");

                        // A ymTotal entry is appended only when no equal entry (by UserInCome
                        // equality) is already present, so totals repeated on later pages are kept
                        // once.
                        for (int i = 0; i < ymTotalArray.length(); i++) {
                            UserInCome income = objectMapper.readValue(ymTotalArray.getJSONObject(i).toString(), UserInCome.class);
                            if (!ymTotalList.contains(income)) {

                                ymTotalList.add(income);
                            }
                        }

                        // Three outcomes: a non-empty page is appended and the footer hidden, an
                        // empty first page shows the no-data text, and an empty later page sets
                        // noMore.
                        if (listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {
                                UserInCome income = objectMapper.readValue(listArray.getJSONObject(i).toString(), UserInCome.class);
                                if (!incomeList.contains(income)) {
                                    incomeList.add(income);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else if (pageNo == 1 && listArray.length() == 0) {
                            footerText.setVisibility(View.VISIBLE);
                            footerText.setText(getString(R.string.no_data));
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The previous page was the last one, so the scroll listener stops
                            // asking for more.
                            noMore = true;
                            footerText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText(getString(R.string.message_board_no_more_data));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        loading = false;
                        // Rolls back the page increment, as in onError.
                        if (pageNo > 1) {
                            pageNo = pageNo - 1;
                        }
                        hideFooter();
                        ToastUtil.showCenterToast(context, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    progressBar.setVisibility(View.GONE);
                    hideFooter();
                }
            }
        };
    }

    /**
     * Must run after setContentView and after inflater and context are set, because it reads both;
     * it shows the spinner and a please-wait message until the first response.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.xinpiao_lv);
        progressBar = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
        emptyText = (TextView) findViewById(R.id.xinpiao_tv);
        titleText = (TextView) findViewById(R.id.txtCountResultTitle);
        titleText.setText("佣金明细");
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getString(R.string.address_book_loading_pleas_wait));
        adapter = new ItemAdapter(context, incomeList);
        listView.setAdapter(adapter);
        // Inflated without a parent; once added as a footer it takes the last list position, so
        // view.getCount() includes it.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.list_footer_progress);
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
                // Loads more only when scrolling stops with the last position, the footer, visible
                // and at index 10 or higher. Example: 10 rows plus the footer give a count of 11;
                // the last visible position 10 equals count - 1 and is at least 10, so page 2 is
                // requested. With fewer than 10 rows the footer sits below index 10 and no request
                // is made.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= 10
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    //如果没有载入，则去获取网络数据
                    if (!loading && !noMore) {
                        // Raised before the request is sent; every failure path in ajaxLoadList
                        // lowers it again.
                        pageNo++;
                        loading = true;
                        footerText.setVisibility(View.VISIBLE);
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
     * An inner class, so getView can read the activity's ymTotalList and call getString and
     * getResources directly.
     */
    public class ItemAdapter extends BaseAdapter {
        public Context context;
        public List<UserInCome> items;

        public ItemAdapter(Context context, List<UserInCome> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UserInCome getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // only when no old row is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_month_list_item, null);
                holder = new ViewHolder();
                holder.sourceText = (TextView) convertView.findViewById(R.id.source);
                holder.groupText = (TextView) convertView.findViewById(R.id.alpha);
                /*金额*/
                holder.amountText = (TextView) convertView.findViewById(R.id.number);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                //收入金额
                holder.incomeText = (TextView) convertView.findViewById(R.id.income);
                //支出金额
                holder.outputText = (TextView) convertView.findViewById(R.id.output);
                //用户真实姓名
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserInCome income = items.get(position);


            // 第一项总是展示分组标题；
            // 其余项与前一项的分组名不同则展示，相同则隐藏.
            if (position == 0) {
                holder.groupText.setText(income.getGroupName());
                holder.groupLayout.setVisibility(View.VISIBLE);
            } else {
                if (items.get(position - 1).getGroupName().equals(income.getGroupName())) {
                    // 与它的前一项比较，如果相同，则文字隐藏.
                    holder.groupLayout.setVisibility(View.GONE);
                } else {
                    holder.groupLayout.setVisibility(View.VISIBLE);
                    holder.groupText.setText(income.getGroupName());
                }

            }

            // Each row scans every total; when several totals share the row's ym, the last match
            // sets the shown income and cost.
            for (int i = 0; i < ymTotalList.size(); i++) {
                if (income.getYm().equals(ymTotalList.get(i).getYm())) {
                    // 获取合计list中对应月份的收入和支出项
                    holder.incomeText.setText("¥"+ymTotalList.get(i).getIncome());
                    holder.outputText.setText("¥"+ymTotalList.get(i).getCost());
                }
            }


            //项目名称
            holder.sourceText.setText(String.valueOf(income.getItemName()));
            //用户真实姓名
            holder.nameText.setText(income.getFromUserName());
            //具体时间
            holder.timeText.setText(income.getCreatedAt());

            // "addition" shows "+ ", the currency string and the amount in red; "subtract" shows
            // "- " and the amount in dark grey.
            if ("addition".equals(income.getRecordCalc())) {
                holder.amountText.setText(String.valueOf("+ " + getString(R.string.teacher_withdraw_fuhao) + income.getAmount()));
                holder.amountText.setTextColor(getResources().getColor(R.color.red));
            } else if ("subtract".equals(income.getRecordCalc())) {
                holder.amountText.setText(String.valueOf("- " + getString(R.string.teacher_withdraw_fuhao) + income.getAmount()));
                holder.amountText.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }

        public class ViewHolder {
            //项目名称
            public TextView sourceText;
            //金额
            public TextView amountText;
            //分组的标题头部.
            public TextView groupText;
            //时间
            public TextView timeText;
            //收入
            public TextView incomeText;
            //支出
            public TextView outputText;
            //name
            public TextView nameText;
            public RelativeLayout groupLayout;
        }
    }

    /**
     * 隐藏下加载更多
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiandao_list_activity);
        // Member id, inflater, month and context are all set before initView and ajaxLoadList,
        // which read them.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        month = getIntent().getStringExtra("month");
        context = this;
        initView();
        bindEvents();
        // The first-page request leaves loading false, since it is not started by the scroll
        // listener.
        ajaxLoadList();
        // The footer starts hidden; the first callback then hides it again or sets its text.
        hideFooter();
    }

    @Override
    public void onStart() {
        // Countly tracking starts here after the superclass call and is ended in onStop, so the
        // two calls pair over the time the activity is visible.
        super.onStart();
        // add this to onStart() method of your activity that produces analytics data
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // add this to onStop() method of your activity that produces analytics data
        Countly.sharedInstance().onStop();
    }

    /**
     * These static helpers read or write the given activity's fields directly and add no checks of
     * their own.
     */
    public static ItemAdapter getAdapter(QudaoInOutMonthListActivity qudaoInOutMonthListActivity) {
        return qudaoInOutMonthListActivity.adapter;
    }

    public static boolean isLoading(QudaoInOutMonthListActivity qudaoInOutMonthListActivity) {
        return qudaoInOutMonthListActivity.loading;
    }

    public static boolean isNoMore(QudaoInOutMonthListActivity qudaoInOutMonthListActivity) {
        return qudaoInOutMonthListActivity.noMore;
    }

    public static ProgressBar getFooterProgress(QudaoInOutMonthListActivity qudaoInOutMonthListActivity) {
        return qudaoInOutMonthListActivity.footerProgress;
    }

    public static TextView getFooterText(QudaoInOutMonthListActivity qudaoInOutMonthListActivity) {
        return qudaoInOutMonthListActivity.footerText;
    }

    public static ProgressBar getProgressBar(QudaoInOutMonthListActivity qudaoInOutMonthListActivity) {
        return qudaoInOutMonthListActivity.progressBar;
    }

    public static TextView getEmptyText(QudaoInOutMonthListActivity qudaoInOutMonthListActivity) {
        return qudaoInOutMonthListActivity.emptyText;
    }

    /**
     * Formats the date as year and month in the fixed UTC+8 zone, whatever the device zone; a time
     * late on a month's last day in UTC can therefore fall in the next month here.
     */
    public static String getDateToString(Date time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String ctime = formatter.format(time);

        return ctime;
    }

    public static void setLoading(QudaoInOutMonthListActivity qudaoInOutMonthListActivity, boolean b) {
        qudaoInOutMonthListActivity.loading = b;
    }

    public static void setNoMore(QudaoInOutMonthListActivity qudaoInOutMonthListActivity, boolean b) {
        qudaoInOutMonthListActivity.noMore = b;
    }

}
