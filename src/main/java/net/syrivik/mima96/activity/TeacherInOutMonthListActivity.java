/*
 * Shows a paged list of one member's wallet records for the month passed in the "month" extra,
 * with income and cost totals per month. onCreate takes the member id from the application object,
 * builds the list and its footer, binds back and scroll handling, and requests page 1. Scrolling
 * to the last row while idle advances pageNo and requests the next page. isLoading and noMoreData
 * stop requests from overlapping or running past the end, and endFailedLoad rolls pageNo back
 * after a failure. Each reply fills the shared list and ymTotalList, which InOutAdapter reads to
 * draw rows, group headers and monthly totals.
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

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师钱包明细列表
 */
public class TeacherInOutMonthListActivity extends Activity {

    /**
     * Shows while page 1 is loading; both response callbacks hide it.
     */
    public ProgressBar listLoadingBar;
    public ImageButton backButton;
    public TextView emptyView;
    public int pageSize;
    public int memberId;
    public boolean isLoading;
    public boolean isFirstLoad;
    public boolean isRefreshing;

    public List<UserInCome> list = new ArrayList<>();

    public InOutAdapter adapter;
    public TextView titleView;
    public Context context;
    public TextView footerText;
    public ProgressBar footerProgress;
    public LayoutInflater inflater;
    public int pageNo = 1;
    /**
     * Per-month totals from the reply's "ymTotal" array; the adapter matches rows to them by ym.
     */
    public List<UserInCome> ymTotalList = new ArrayList<>();

    public LinearLayout footerView;
    public ListView listView;
    public String month;


    /**
     * Set once an empty page past page 1 arrives; it blocks any further scroll-triggered loads.
     */
    public boolean noMoreData;

    /**
     * Formats a date as a four-digit year and two-digit month with literal separator characters,
     * always in the fixed UTC+8 zone whatever the device zone is.
     */
    public static String getDateToString(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiandao_list_activity);
         memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        // Appended verbatim as the ym query parameter, so a missing extra sends the text "null".
        month = intent.getStringExtra("month");
        context = this;

        initView();
        bindEvents();
        ajaxLoadList(  );
       // The footer starts hidden; the response handlers show its text only for the no-data and
       // end-of-list messages.
       hideFooter();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }



    public void initView() {

        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.xinpiao_lv);
        listLoadingBar = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
        emptyView = (TextView) findViewById(R.id.xinpiao_tv);

        titleView = (TextView) findViewById(R.id.txtCountResultTitle);
        titleView.setText("钱包明细");

        listLoadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(getString(R.string.address_book_loading_pleas_wait));
        // The adapter keeps a reference to this same list, so loads must change list in place and
        // then call notifyDataSetChanged, never assign a new list.
        adapter = new InOutAdapter(context, list);
        listView.setAdapter(adapter);

        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.list_footer_progress);
        // The footer counts as a ListView row, so absListView.getCount() in the scroll check is
        // the number of records plus one.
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
            public void onScrollStateChanged(AbsListView absListView, int state) {
                if (state == SCROLL_STATE_IDLE) { // 停止滚动
                    // Loads more only when the footer row is visible and its position is at least
                    // 10. With 20 records the count is 21, so scrolling to position 20 triggers
                    // page 2; a list of fewer than 10 records never pages.
                    if (absListView.getLastVisiblePosition() >= 10 && absListView
                            .getLastVisiblePosition() == absListView.getCount() - 1 && !isLoading && !noMoreData) {
                        // pageNo is advanced before the request so the URL carries the new page;
                        // endFailedLoad undoes this if the request fails.
                        pageNo++;
                        isLoading = true;
                        footerText.setText(getString(R.string.jmui_loading));
                        footerProgress.setVisibility(View.VISIBLE);
                        ajaxLoadList(  );
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }


    public void ajaxLoadList() {
        String url = UrlBuilder.appendAppParams
                ("https://api.mimaku.cn/apiv3/app/a2i/fc/user/wallet/list/"+memberId+"?pageNo=" + pageNo + "&ym="+month);
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "wallet_list",false) {
            @Override
            public void onError(VolleyError error) {
                endFailedLoad();
                listLoadingBar.setVisibility(View.GONE);
                // Only a failed first page writes the error into the empty view; a failed later
                // page just stops the footer spinner.
                if (pageNo == 1) emptyView.setText(getString(R.string.load_fail));
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    listLoadingBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    // A new mapper is made for each reply; it ignores unknown properties so that
                    // extra server fields do not break UserInCome mapping.
                    ObjectMapper mapper = new ObjectMapper();
                    // 在遇到未知属性的时候不抛出异常。
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    JSONObject responseObject = new JSONObject(response);
                    // Page 1 replaces earlier content, and later pages append to it. The clear
                    // runs before the code check, so a failed page-1 reply leaves both lists
                    // empty.
                    if (pageNo == 1) {
                        list.clear();
                        ymTotalList.clear();
                    }
                    if (responseObject.getInt("code") == 0) {
                        // isLoading is reset here only for a successful code; every other path
                        // resets it through endFailedLoad.
                        isLoading = false;

                        JSONObject dataObject = responseObject.getJSONObject("data");
                        JSONArray ymTotalArray = dataObject.getJSONArray("ymTotal");

                        JSONArray jsonarray = dataObject.getJSONArray("list");
                        int pageTotal = jsonarray.length();
                        for (int i = 0; i < ymTotalArray.length(); i++) {
                            JSONObject objtick = ymTotalArray.getJSONObject(i);
                            UserInCome userincome = mapper.readValue(objtick.toString(), UserInCome.class);
                            // contains relies on UserInCome.equals, so entries the class considers
                            // equal are shown only once across pages.
                            if (!ymTotalList.contains(userincome)) {
                                ymTotalList.add(userincome);
                            }

                        }
                        // A non-empty page adds its new rows and hides the footer. An empty page 1
                        // shows "no data", while an empty later page sets noMoreData so that
                        // scrolling stops requesting.
                        if (jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject objtick = jsonarray.getJSONObject(i);
                                UserInCome usertick = mapper.readValue(objtick.toString(), UserInCome.class);
                                if (!list.contains(usertick)) {
                                    list.add(usertick);
                                }

                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }else{
                            if (pageNo == 1 && jsonarray.length() == 0) {
                                footerText.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.no_data));
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                noMoreData = true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // The toast comes first: a reply without "message" throws here, before
                        // the rollback, so the catch rolls the page back only once.
                        ToastUtil.showCenterToast(context,
                                responseObject.getString("message"));
                        endFailedLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    endFailedLoad();
                }
            }
        };
    }

    /**
     * Ends a failed load. Rolling back lets the next scroll retry the same page; page 1 is never
     * decremented.
     */
    private void endFailedLoad() {
        isLoading = false;
        if (pageNo > 1) {
            pageNo--;
        }
        footerProgress.setVisibility(View.GONE);
    }


    /**
     * Binds UserInCome rows to teacher_month_list_item views and reuses recycled views through a
     * ViewHolder stored in the view's tag.
     */
    public class InOutAdapter extends BaseAdapter {
        public Context context;

        public InOutAdapter(Context context, List<UserInCome> items) {
            this.context = context;
            this.items = items;

        }

        @Override
        public UserInCome getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across reloads.
            return position;
        }

        public class ViewHolder {
            public TextView itemNameView;
            public RelativeLayout groupHeaderLayout;
            public TextView groupNameView;
            public TextView amountView;
            public TextView timeView;
            public TextView fromUserNameView;
            public TextView incomeView;
            public TextView outputView;
        }

        public List<UserInCome> items;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.teacher_month_list_item, null);
                holder = new ViewHolder();
                holder.itemNameView = (TextView) convertView
                        .findViewById(R.id.source);
                holder.groupNameView = (TextView) convertView
                        .findViewById(R.id.alpha);
                holder.amountView = (TextView) convertView
                        .findViewById(R.id.number);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.time);
                holder.incomeView = (TextView)convertView
                        .findViewById(R.id.income);
                holder.outputView = (TextView)convertView
                        .findViewById(R.id.output);
                holder.fromUserNameView = (TextView) convertView
                        .findViewById(R.id.name);
                holder.groupHeaderLayout = (RelativeLayout) convertView
                        .findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserInCome item = items.get(position);
            // Consecutive rows with the same groupName share one header. For group names A, A, B,
            // headers show at positions 0 and 2 only, and the first row always shows one.
            if (position == 0) {
                holder.groupNameView.setText(item.getGroupName());
                holder.groupHeaderLayout.setVisibility(View.VISIBLE);
            } else {
                UserInCome firstProductExchangeRateDTO = items.get(position - 1);
                if (firstProductExchangeRateDTO.getGroupName().equals(item.getGroupName())) {
                    holder.groupHeaderLayout.setVisibility(View.GONE);
                } else {
                    holder.groupHeaderLayout.setVisibility(View.VISIBLE);
                    holder.groupNameView.setText(item.getGroupName());
                }
            }
            // Finds the ymTotalList entry whose ym equals the row's ym and shows that month's
            // income and cost with a currency sign. When several entries match, the last one wins.
            for (int i = 0; i <  ymTotalList.size(); i++) {
                if(  item.getYm().equals(ymTotalList.get(i).getYm())){
                    holder.incomeView.setText("¥"+ymTotalList.get(i).getIncome());
                    holder.outputView.setText("¥"+ymTotalList.get(i).getCost());
                }
            }

            // A non-empty levelName is added in parentheses, so item "X" with level "Y" reads
            // "X(Y)"; a null or empty level shows the item name alone.
            if (item.getLevelName() == null || item.getLevelName().equals(""))
            holder.itemNameView.setText(String.valueOf(item.getItemName()));
            else holder.itemNameView.setText(item.getItemName()+"("+item.getLevelName()+")");
            holder.fromUserNameView.setText(item.getFromUserName());
            holder.timeView.setText(item.getCreatedAt());

            // "addition" rows show "+ ", the currency string and the amount in red, and "subtract"
            // rows show "- " in #333333; the string comparison is exact.
            if("addition".equals(item.getRecordCalc())){
                    holder.amountView.setText(String.valueOf("+ "+getString(R.string.teacher_withdraw_fuhao)+item.getAmount()));
                    holder.amountView.setTextColor(getResources().getColor(R.color.red));
                }
                else if("subtract".equals(item.getRecordCalc())) {
                    holder.amountView.setText(String.valueOf("- "+getString(R.string.teacher_withdraw_fuhao)+item.getAmount()));
                    holder.amountView.setTextColor(Color.parseColor("#333333"));
                    }

            return convertView;

        }
    }

}
