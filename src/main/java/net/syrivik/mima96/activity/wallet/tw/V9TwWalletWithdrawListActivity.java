/*
 * Shows the signed-in member's withdrawal records as a paged list fetched from the server.
 * onCreate wires the views, then requestRecords asks for the current page; a reply with code 0
 * goes through parseRecords, which turns each JSON item into a UserGetmoney with Jackson and
 * appends it to records. The activity and WithdrawListAdapter share that one list, so a
 * notifyDataSetChanged after parsing is what redraws the rows. Scrolling to the footer bumps page
 * and repeats the request, guarded by the loading and noMoreData flags, while endFailedLoad steps
 * page back after any failure.
 */
package net.syrivik.mima96.activity.wallet.tw;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.finance.UserGetmoney;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9TwWalletWithdrawListActivity
        extends Activity {

    public ImageButton backButton;
    public Context context;

    /**
     * The adapter keeps this same list object, so clearing or adding here changes what the
     * ListView shows once notifyDataSetChanged runs.
     */
    public List<UserGetmoney> records = new ArrayList<>();
    public WithdrawListAdapter adapter;
    public ListView listView;
    public TextView loadingText;
    public ProgressBar loadingBar;
    public LinearLayout footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    public LayoutInflater inflater;

    /**
     * The 1-based page placed at the end of the request URL; it is raised before each scroll load
     * and lowered again by endFailedLoad on failure.
     */
    public int page = 1;
    /**
     * True from the moment a scroll load starts until parseRecords or endFailedLoad finishes, so a
     * second idle scroll cannot send an overlapping request.
     */
    public boolean loading;
    /**
     * Set once a later page comes back empty; nothing in this class resets it, so further scroll
     * loads stop for the life of the screen.
     */
    public boolean noMoreData;

    public int memberId;

    /**
     * The format is pinned to UTC+8, so an instant at 20:00 UTC prints as the following calendar
     * day.
     */
    public static String getDateToString(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loads the next page only when scrolling stops with the last row in view, not on every
        // scroll tick.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 滑动状态改变时调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 只有当列表滑到底部时才加载
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= 10) {
                    // ListView counts the footer in getCount, so with 12 records the count is 13
                    // and index 12, the footer, must be visible; together with the >= 10 check,
                    // lists of fewer than 10 records never trigger paging.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 正在加载时不重复请求
                        if (loading) {
                            return;
                        }

                        // 没有更多数据了
                        if (noMoreData) {
                            return;
                        }

                        // Both are set before the request so the URL uses the new page and a
                        // repeat idle event is turned away at once.
                        loading = true;
                        page++;

                        // 显示footer
                        footerText.setVisibility(View.VISIBLE);
                        // 显示底部加载提示
                        footerProgress.setVisibility(View.VISIBLE);
                        requestRecords();
                        footerText.setText(getString(R.string.address_book_loading));
                    }
                }
            }

            // 滑动时一直调用
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });
    }

    /**
     * Must run after inflater and context are set in onCreate, since the adapter and the footer
     * both depend on them; the first-page spinner and wait text are shown here.
     */
    public void initView() {
        backButton = (ImageButton) super.findViewById(R.id.back_btn);
        listView = (ListView) super.findViewById(R.id.tixian_lv);
        loadingBar = (ProgressBar) super.findViewById(R.id.tixian_progressBar);
        loadingText = (TextView) super.findViewById(R.id.tixian_tv);

        loadingBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.address_book_loading_pleas_wait));

        adapter = new WithdrawListAdapter(context, records);
        listView.setAdapter(adapter);

        // The footer holds the "loading" and "no more data" messages for later pages, separate
        // from the full-screen loadingText used for the first page.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
    }

    /**
     * The URL is built from memberId and the current page; the reply reaches onSuccess or onError
     * below, and both failure paths end in endFailedLoad.
     */
    public final void requestRecords() {
        String url = UrlBuilder.appendAppParams("https://api.wallet-service.example/apiv3/tw/app/fc/user/getmoney/withdraw_record_list/" + memberId + "/" + page);
        new AuthRequest(context, Request.Method.GET, url, "withdraw_record_list", false) {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject stringObj = new JSONObject(response);
                    // A code of 0 means success; any other code shows the server's message and ends the load.
                    if (0 == stringObj.getInt("code")) {
                        JSONObject dataObj = stringObj.getJSONObject("data");
                        JSONArray items = dataObj.getJSONArray("list");
                        parseRecords(items);
                        // Runs after parseRecords so the adapter sees the list as it stands,
                        // including after a first-page clear.
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, stringObj.getString("message"), Toast.LENGTH_SHORT).show();
                        endFailedLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    endFailedLoad();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                error.printStackTrace();
                endFailedLoad();
            }
        };
    }

    /**
     * Ends a failed page: the spinner goes, the error text shows, the footer hides and loading is
     * cleared. The page number steps back, never below 1, so scrolling can retry it.
     */
    private void endFailedLoad() {
        loadingBar.setVisibility(View.GONE);
        loadingText.setText(getString(R.string.error_warning));
        // 隐藏footer
        hideFooterViews();
        loading = false;
        if (page > 1) {
            page--;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_withdraw_list);
        StatusBarHelper.setStatusBar(this, true);
        // onCreate sets memberId, inflater and context before initView, since the URL, footer
        // inflation and adapter read them; views must exist before bindEvents and the request,
        // whose callbacks touch them.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        context = this;
        initView();
        bindEvents();
        requestRecords();
        hideFooterViews();
    }

    //隐藏footer
    public final void hideFooterViews() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * 解析清单
     *
     * @param items
     */
    public final void parseRecords(JSONArray items) {

        try {
            // A first page replaces the list rather than appending, so a reload starts from a
            // clean list.
            if (page == 1) {
                records.clear();
            }

            ObjectMapper objMapper = new ObjectMapper();
            // Lets items carry JSON fields that UserGetmoney does not declare without failing the
            // whole page.
            objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int count = items.length();

            if (items.length() > 0) {
                for (int i = 0; i < count; i++) {
                    UserGetmoney record = objMapper.readValue(items.getJSONObject(i).toString(), UserGetmoney.class);
                    // Skips items the list already holds, as judged by UserGetmoney.equals, so
                    // pages that overlap do not show the same record twice.
                    if (!records.contains(record)) {
                        records.add(record);
                    }
                }
                loadingBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                hideFooterViews();
            } else if (page == 1 && items.length() == 0) {
                loadingBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(this.getResources().getString(R.string.mimaku_no_data));
                hideFooterViews();
            } else {
                //没有数据
                noMoreData = true;
                // An empty later page: the footer stays visible with its text switched to "no more
                // data" and its spinner hidden.
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(this.getResources().getString(R.string.message_board_no_more_data));
            }
            // Cleared only after a successful parse; the exception path clears it through
            // endFailedLoad instead.
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
            endFailedLoad();
        }

    }

    /**
     * A ViewHolder-based adapter over the shared records list, one row per withdrawal.
     */
    public class WithdrawListAdapter extends BaseAdapter {
        public Context context;
        public List<UserGetmoney> items;

        public WithdrawListAdapter(Context context, List<UserGetmoney> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UserGetmoney getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable server id here, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WithdrawListAdapter.ViewHolder holder;
            // A fresh row is inflated only when no recycled view is offered; otherwise its child
            // views come back from the tag, avoiding repeated findViewById calls.
            if (convertView == null) {
                // 获得ViewHolder对象
                holder = new WithdrawListAdapter.ViewHolder();
                // 导入布局并赋值给convertview
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_withdraw_item, null);
                // 初始化组件
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.stateView = (TextView) convertView.findViewById(R.id.state);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.numberView = (TextView) convertView
                        .findViewById(R.id.number);
                convertView.setTag(holder);
            } else {
                holder = (WithdrawListAdapter.ViewHolder) convertView.getTag();
            }
            UserGetmoney model = items.get(position);
            //分别赋值
            holder.nameView.setText(model.getBankOpen());
            holder.timeView.setText(model.getCreatedAt());
            // Withdrawals are shown as outgoing money, so an amount of 500 renders as "-", the
            // currency symbol, then 500.
            holder.numberView.setText("-" + getString(R.string.currency_symbol_tw) + model.getGetmoney());
            holder.stateView.setText(model.getStatusName());
            // The status colour is picked from the raw status code, while the shown text comes
            // from getStatusName.
            if ("awaiting".equals(model.getStatus())) {
                holder.stateView.setTextColor(getResources().getColor(R.color.v9_default_gray));
            } else if ("passed".equals(model.getStatus())) {
                holder.stateView.setTextColor(getResources().getColor(R.color.result_points));
            } else if ("failed".equals(model.getStatus())) {
                holder.stateView.setTextColor(getResources().getColor(R.color.red));
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView nameView;
            public TextView stateView;
            public TextView timeView;
            public TextView numberView;
        }
    }
}
