/*
 * Pages the signed-in member's withdrawal records from the server and lists them.
 * fetchWithdrawList requests the current page, and its response handler passes the JSON list to
 * addWithdrawItems. That method fills withdrawList, the same list the adapter reads, and sets the
 * loading, empty and footer views. Scrolling to the footer raises page and fetches again. The
 * fields page, isLoading and isNoMoreData hold the paging state. Every failure path goes through
 * endFailedLoad, which clears the loading flag and rolls the page back.
 */
package net.syrivik.mima96.activity.wallet.uk;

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

public class V9UkWalletWithdrawListActivity extends Activity {

    public LinearLayout footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    public List<UserGetmoney> withdrawList = new ArrayList<>();
    public WithdrawAdapter adapter;
    public ImageButton backButton;
    public Context context;

    /**
     * Set when a scroll starts a request and cleared once the response has been handled, so a
     * second scroll cannot fetch while one is in flight.
     */
    public boolean isLoading= false;
    /**
     * Becomes true when a page after the first comes back empty. Nothing shown here resets it, so
     * scroll loading stops for the life of the screen.
     */
    public  boolean isNoMoreData = false;

    public ListView listView;
    public ProgressBar loadingBar;
    public TextView emptyText;

    /**
     * One-based page number put into the request URL. It is raised before each scroll fetch and
     * lowered again if that fetch fails.
     */
    public int page = 1;
    public int memberId;
    public  LayoutInflater inflater;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_withdraw_list);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        context = this;
        // inflater and context are set first because initView uses both to build the adapter and
        // the footer.
        initView();
        bindEvents();
        fetchWithdrawList();
        // The footer views only exist after initView. They start hidden so that nothing shows
        // under the first page.
        hideFooter();
    }

    public void bindEvents() {
        /**
         * 返回
         */
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // SCROLL_STATE_FLING：用户在手指离开屏幕之前，由于用力的滑了一下，视图仍然依靠惯性滑动
            // SCROLL_STATE_IDLE：已经停止
            // SCROLL_STATE_TOUCH_SCROLL：手指没有离开屏幕，视图正在滚动中
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // 0 is SCROLL_STATE_IDLE, so the next page is only checked for once scrolling has
                // stopped.
                if (scrollState == 0) {
                    if (view.getLastVisiblePosition() >= 10) {
                        // getCount includes the footer row, so the check means the footer is
                        // visible. With 10 records plus the footer, getCount is 11 and the last
                        // position is 10, which passes both tests and loads page 2. With 5 records
                        // the last position is 5, which is below 10, so no load starts.
                        if ((view.getLastVisiblePosition() == view.getCount() - 1) && !isLoading && !isNoMoreData) {
                            isLoading = true;
                            // The page is raised before the fetch, because fetchWithdrawList reads
                            // page when it builds the URL.
                            page += 1;
                            footerText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                            fetchWithdrawList();
                            footerText.setText(context.getString(R.string.address_book_loading));
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int visibleItemCount,
                                 int totalItemCount, int items) {

            }
        });

    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.tixian_lv);
        loadingBar = (ProgressBar) findViewById(R.id.tixian_progressBar);
        emptyText = (TextView) findViewById(R.id.tixian_tv);


        // The spinner and the wait text stay up until the first response replaces or hides them.
        loadingBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getString(R.string.address_book_loading_pleas_wait));

        adapter = new WithdrawAdapter(context, withdrawList);
        listView.setAdapter(adapter);
        // Inflated with no parent and added as a list footer, which shifts getCount by one. The
        // scroll check relies on that extra row.
        footerView = (LinearLayout) inflater.inflate(
                R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.list_footer_progress);

        listView.addFooterView(footerView);
    }

    /**
     * Formats a date as year-month-day in the fixed GMT+08:00 zone, whatever the device time zone
     * is.
     */
    public static String getDateToString(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }

    public final void fetchWithdrawList() {
        // The path ends with the member id and the page. For example, member 42 on page 3 ends in
        // "/42/3", and UrlBuilder then appends its app parameters.
        String url = UrlBuilder.appendAppParams("https://api.wallet-app.example/apiv3/uk/app/fc/user/getmoney/withdraw_record_list/" + memberId + "/" + page);
        new  AuthRequest(context,  Request.Method.GET, url, "withdraw_record_list", false) {

        @Override
        public void onError(VolleyError volleyError) {
            volleyError.printStackTrace();
            volleyError.printStackTrace();
            endFailedLoad();
        }

        @Override
        public void onSuccess(String response) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                // Code 0 means success. Any other code shows the server's message as a toast and
                // takes the failure path.
                int errorNo = jsonObject.getInt("code");

                if (errorNo == 0) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray dataJson = dataObject.getJSONArray("list");
                    addWithdrawItems(dataJson);
                    // The adapter holds a reference to withdrawList, so it only needs to be told
                    // that the list changed.
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
     * 隐藏foot
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * add data into lv
     *
     * @param dataJson
     */
    public final void addWithdrawItems(JSONArray dataJson) {
        try {
            // A first-page response replaces the list instead of appending to it.
            if (page == 1) {
                withdrawList.clear();
            }

            ObjectMapper mapper = new ObjectMapper();
            // Fields in the response that UserGetmoney does not declare are ignored instead of
            // failing the whole page.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int intlength = dataJson.length();
            if (dataJson.length() > 0) {
                for (int i = 0; i < intlength; i++) {
                    String itemStr = dataJson.getJSONObject(i).toString();
                    UserGetmoney summaryTicket = mapper.readValue(itemStr, UserGetmoney.class);
                    // Records already listed are skipped, as judged by UserGetmoney's equals.
                    // Because contains scans the list, each page costs time in proportion to the
                    // list size.
                    if (!withdrawList.contains(summaryTicket))
                        withdrawList.add(summaryTicket);
                }
                loadingBar.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                hideFooter();
            } else {
                // An empty first page shows the no-data text. An empty later page sets
                // isNoMoreData and shows the no-more-data text in the footer.
                if (page == 1 && dataJson.length() == 0) {
                    loadingBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.mimaku_no_data));
                    hideFooter();
                } else {
                    isNoMoreData = true;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(context.getString(R.string.message_board_no_more_data));
                }
            }
            // Cleared on both the data and the empty branch, so the next scroll to the end can
            // start a request.
            isLoading = false;
        } catch (Exception e) {
            e.printStackTrace();
            endFailedLoad();
        }
    }

    /**
     * Ends a failed page: the spinner goes, the error text shows, the footer hides and loading is
     * cleared. The page rolls back so the next scroll retries the same page. Page 1 is never
     * lowered.
     */
    private void endFailedLoad() {
        loadingBar.setVisibility(View.GONE);
        emptyText.setText(getString(R.string.error_warning));
        hideFooter();
        isLoading = false;
        if (page > 1)
            page -= 1;
    }

    /**
     * Shares the activity's withdrawList, so rows appear after addWithdrawItems and
     * notifyDataSetChanged without any copying.
     */
    public class WithdrawAdapter extends BaseAdapter {
        public Context context;
        public List<UserGetmoney> items;

        //带参数的构造函数，用来从外部传递一些字段如list数组的引用
        public WithdrawAdapter(Context context, List<UserGetmoney> items) {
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
            //这里为了实现的方便，暂时只返回position位置数据，还有就是如果设置setHasStableIds(true)后，ID必须唯一，否则会显示异常。
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //重载此函数就是要实现把一个item的view绑定到这个position上的data
            ViewHolder mHolder;
            // A new row is inflated and its text views are cached in a ViewHolder tag. A recycled
            // row reuses the cached views.
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                convertView = vi.inflate(R.layout.v9_wallet_withdraw_item, null);
                mHolder = new ViewHolder();
                mHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                mHolder.stateView = (TextView) convertView.findViewById(R.id.state);
                mHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                mHolder.numberView = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            final UserGetmoney ticket = items.get(position);
            mHolder.nameView.setText(ticket.getBankOpen());
            mHolder.timeView.setText(ticket.getCreatedAt());
            // The amount is shown as a debit: a minus sign, the currency symbol, then the amount.
            // For example, an amount of 50 becomes "-" followed by the symbol and "50".
            mHolder.numberView.setText("-" + getString(R.string.currency_symbol_uk) + ticket.getGetmoney());
            mHolder.stateView.setText(ticket.getStatusName());

            //未收款
            if ("awaiting".equals(ticket.getStatus()))
                mHolder.stateView.setTextColor(getResources().getColor(R.color.v9_default_gray));
                //已收款
            else if ("passed".equals(ticket.getStatus()))
                mHolder.stateView.setTextColor(getResources().getColor(R.color.result_points));
                //失败
            else if ("failed".equals(ticket.getStatus()))
                mHolder.stateView.setTextColor(getResources().getColor(R.color.red));

            return convertView;
        }

        public class ViewHolder {
            public TextView nameView, stateView, timeView, numberView;
        }
    }
}
