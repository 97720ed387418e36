/*
 * Shows a member's withdrawal records as a paged list, loading one page per request from a remote
 * endpoint. onCreate builds the views, wires the back button and the scroll listener, then asks
 * for page 1. The scroll listener asks for the next page when the user stops at the bottom. Each
 * response goes through parseWithdrawList, which fills the shared withdrawList that the inner
 * adapter reads, or through endFailedLoad on any error. The fields page, loading and noMoreData
 * are shared between these paths: loading blocks overlapping requests, and noMoreData stops paging
 * once an empty later page arrives.
 */
package net.syrivik.mima96.activity.wallet;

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

public class V9WalletWithdrawListActivity extends Activity {
    /**
     * Read once in onCreate and built into every request URL, so it does not follow a member
     * change while this screen is open.
     */
    public int memberId;
    public ImageButton backButton;
    public ListView listView;
    public ProgressBar loadingBar;
    public TextView loadingText;
    /**
     * One-based page number sent in the URL; the scroll listener raises it before requesting, and
     * a failed load lowers it again.
     */
    public int page = 1;
    public WithdrawAdapter adapter;
    public LayoutInflater inflater;
    /**
     * The adapter keeps this same list object, so it must be changed in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    public List<UserGetmoney> withdrawList = new ArrayList<>();
    public LinearLayout footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    public Context context;
    public boolean loading = false;
    /**
     * Once set, it is never cleared here, so paging stays off for the life of this screen.
     */
    public boolean noMoreData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_withdraw_list);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        context = this;

        // initView must run first, because bindEvents and hideFooter use the views it looks up and
        // creates.
        initView();

        bindEvents();

        requestWithdrawList();

        // The footer starts hidden because the first page shows its progress in the centred
        // loading text instead.
        hideFooter();
    }


    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.tixian_lv);

        loadingBar = (ProgressBar) findViewById(R.id.tixian_progressBar);
        loadingText = (TextView) findViewById(R.id.tixian_tv);
        loadingBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.address_book_loading_pleas_wait));

        adapter = new WithdrawAdapter(context, withdrawList);
        listView.setAdapter(adapter);

        // The footer is added to the ListView, so it counts in the list's getCount, which the
        // scroll check relies on.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);


        listView.addFooterView(footerView);
    }


    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row, the footer, in view and at
                // least ten rows present. For example, 10 records plus the footer give a count of
                // 11, and a last visible position of 10 triggers a load; 5 records give a last
                // position of 5, so no load.
                if (scrollState == 0 && view.getLastVisiblePosition() >= 10 //检查是否滚动到了最后一个item
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !loading && !noMoreData) {
                    // Set before the request so that another idle scroll during the load cannot
                    // ask for the same page twice.
                    loading = true;
                    page++;
                    footerText.setVisibility(TextView.VISIBLE);
                    footerProgress.setVisibility(ProgressBar.VISIBLE);
                    requestWithdrawList();
                    footerText.setText(getString(R.string.address_book_loading));
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public final void hideFooter() {
        footerProgress.setVisibility(ProgressBar.GONE);
        footerText.setVisibility(TextView.GONE);
    }

    public final void requestWithdrawList() {
        final String api = "https://api.walletapp.example/apiv3/app/a2i/fc/user/getmoney/withdraw_record_list/"
                + memberId + "/" + page;
        // The page is read at call time, so it must already hold the wanted page number.
        final String url = UrlBuilder.appendAppParams(api);

        new AuthRequest(context, Request.Method.GET, url, "withdraw_record_list", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();

                volleyError.printStackTrace();
                endFailedLoad();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // A code of 0 means success; any other code shows the server's message and
                    // goes down the failure path.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        JSONArray dataArray = dataObj.getJSONArray("list");
                        parseWithdrawList(dataArray);
                        // Runs after parsing so that the adapter sees the rows added to the shared
                        // list.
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
     * Ends a failed page: the spinner goes, the error text shows, the footer hides and loading is
     * cleared. Page stays at 1 or above; a failed first page is not stepped below 1.
     */
    private void endFailedLoad() {
        loadingBar.setVisibility(View.GONE);
        loadingText.setText(getString(R.string.error_warning));
        hideFooter();
        loading = false;
        if (page > 1) {
            page--;
        }
    }

    public final void parseWithdrawList(JSONArray dataArray) {

        try {
            // A first page replaces whatever is listed; later pages append.
            if (page == 1) {
                withdrawList.clear();
            }

            ObjectMapper objectMapper = new ObjectMapper();

            // Lets the record class ignore JSON fields it does not declare, rather than failing
            // the whole page.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int objectCount = dataArray.length();

            if (dataArray.length() > 0) {
                for (int i = 0; i < objectCount; i++) {
                    JSONObject objectItem = dataArray.getJSONObject(i);

                    UserGetmoney mediaContent = objectMapper.readValue(objectItem.toString(),
                            UserGetmoney.class);

                    // Skips records already listed, as judged by UserGetmoney's equals, so a
                    // repeated record across pages shows once.
                    if (!withdrawList.contains(mediaContent)) {
                        withdrawList.add(mediaContent);
                    }
                }

                loadingBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                hideFooter();
            } else {

                // An empty first page shows the no-data text in the centre. An empty later page
                // means the end was reached, so the footer keeps showing its end text and paging
                // stops.
                if (page == 1 && dataArray.length() == 0) {
                    loadingBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(getString(R.string.mimaku_no_data));

                    hideFooter();
                } else {
                    noMoreData = true;
                    footerText.setVisibility(TextView.VISIBLE);
                    footerProgress.setVisibility(ProgressBar.GONE);
                    footerText.setText(getString(R.string.message_board_no_more_data));
                }
            }

            // Cleared on each path that parses without throwing, so the next scroll can load again
            // unless noMoreData is set.
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
            endFailedLoad();
        }
    }

    /**
     * Formats a date as year-month-day in the fixed GMT+08:00 zone, whatever the device zone is,
     * with a new formatter on each call.
     */
    public static String getDateToString(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        TimeZone timeZoneUTC = TimeZone.getTimeZone("GMT+08:00");// 注意：SimpleDateFormat也是使用默认时区
        sdf.setTimeZone(timeZoneUTC);
        String localTime = sdf.format(time);
        return localTime;
    }

    /**
     * Reads rows straight from the list it is given, so its count and items always match
     * withdrawList.
     */
    public class WithdrawAdapter extends BaseAdapter {
        public List<UserGetmoney> items;
        public Context context;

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
            // Uses the position as the id, so ids are not stable when rows are inserted or
            // cleared.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated only when no recycled one is offered; otherwise the
            // holder stored in its tag gives the four text views without searching again.
            if (convertView == null) {
                LayoutInflater listContainer = LayoutInflater.from(context);
                convertView = listContainer.inflate(R.layout.v9_wallet_withdraw_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.stateText = (TextView) convertView.findViewById(R.id.state);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.numberText = (TextView) convertView.findViewById(R.id.number);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserGetmoney userGetmoney = items.get(position);
            holder.nameText.setText(userGetmoney.getBankOpen());
            holder.timeText.setText(userGetmoney.getCreatedAt());
            // Shows the amount as a withdrawal, with a minus sign, then the string resource, then
            // the value; an amount of 50 reads "-", the resource text and "50".
            holder.numberText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + userGetmoney.getGetmoney());

            holder.stateText.setText(userGetmoney.getStatusName());

            // Only these three status values set a colour; any other status keeps whatever colour
            // the recycled view already had.
            if ("awaiting".equals(userGetmoney.getStatus())) {
                holder.stateText.setTextColor(getResources().getColor(R.color.v9_default_gray));
            } else if ("passed".equals(userGetmoney.getStatus())) {
                holder.stateText.setTextColor(getResources().getColor(R.color.result_points));
            } else if ("failed".equals(userGetmoney.getStatus())) {
                holder.stateText.setTextColor(getResources().getColor(R.color.red));
            }

            return convertView;
        }


        /**
         * Caches one row's text views in the row's tag so that getView does not look them up on
         * each bind.
         */
        public class ViewHolder {
            public TextView nameText;
            public TextView stateText;
            public TextView timeText;
            public TextView numberText;
        }
    }
}
