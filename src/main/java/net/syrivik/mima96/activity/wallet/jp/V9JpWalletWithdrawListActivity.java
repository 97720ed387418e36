/*
 * Shows the current member's withdrawal records as a paged list that loads more rows as the user
 * scrolls. onCreate reads the member id and builds the views and adapter. It then wires the back
 * button and scroll listener and requests page 1. Each response is parsed into withdrawList, which
 * the adapter reads directly, so appending to it and calling notifyDataSetChanged redraws the
 * rows. The loading and noMoreData flags gate further scroll fetches, and endFailedLoad rolls the
 * page counter back when a request or parse fails.
 */
package net.syrivik.mima96.activity.wallet.jp;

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

import app.util.UrlBuilder;
import app.util.AuthRequest;
import util.StatusBarHelper;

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

public class V9JpWalletWithdrawListActivity extends Activity {
    public ProgressBar progressBar;
    public TextView loadingText;
    public ImageButton backButton;
    public WithdrawAdapter adapter;
    public List<UserGetmoney> withdrawList = new ArrayList<>();
    public Context context;
    public ListView listView;
    public LayoutInflater inflater;
    public LinearLayout footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    /**
     * loading is set before a scroll fetch and cleared by parseWithdrawList or endFailedLoad.
     * noMoreData is set once a later page comes back empty, and nothing here resets it.
     */
    public boolean loading,noMoreData;
    /**
     * One-based page number put in the request URL. Page 1 makes parseWithdrawList replace the
     * list instead of appending to it.
     */
    public int page =1;
    public int memberId;

    /**
     * Formats in GMT+08:00 whatever the device zone, so an instant at 20:00 UTC prints as the
     * following calendar day.
     */
    public static String getDateToString(Date data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));// 获得北京时间
        String Date = sdf.format(data);
        return Date;
    }
    public void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V9JpWalletWithdrawListActivity.this.finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount here includes the footer row, so 15 records give a count of 16 and the
                // fetch fires when position 15 is the last visible one. Lists whose last visible
                // position stays below 10 never page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE         //滚动状态改变
                        && view.getLastVisiblePosition() >= 10                            //最后一条可见的位置
                        && view.getLastVisiblePosition() == view.getCount() - 1   //是否滚至最后一个元素
                        && !loading && !noMoreData) {
                    // Set before fetching so further idle events at the bottom do not start a
                    // duplicate request for the same page.
                    loading = true;
                    page++;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    fetchRecords();
                    footerText.setText(getString(R.string.address_book_loading));
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void initView(){
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.tixian_lv);
        progressBar = (ProgressBar) findViewById(R.id.tixian_progressBar);
        loadingText = (TextView) findViewById(R.id.tixian_tv);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.address_book_loading_pleas_wait));

        // The adapter holds the same list object, so parseWithdrawList's changes are what the rows
        // show.
        adapter = new WithdrawAdapter(context, withdrawList);
        listView.setAdapter(adapter);
        // Needs inflater already set, which onCreate does before calling initView.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
    }

    public final void fetchRecords() {
        // Member id and page number are path segments, for example member 42, page 3 ends in
        // /42/3, before UrlBuilder adds its app parameters.
        final String requestUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/jp/app/fc/user/getmoney/withdraw_record_list/" + memberId + "/" + page);
        new AuthRequest(context, Request.Method.GET, requestUrl, "withdraw_record_list",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                error.printStackTrace();
                // Undoes the scroll's page increment so the same page is asked for again on the
                // next scroll.
                endFailedLoad();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");
                    // Code 0 means the page is in data.list. Any other code shows the server's
                    // message and is handled as a failed load.
                    if (code == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray dramaList = data.getJSONArray("list");
                        parseWithdrawList(dramaList);
                        // Redraw after parsing, because parseWithdrawList only changes the shared
                        // list.
                        adapter.notifyDataSetChanged();
                    } else {
                        String msg = obj.getString("message");
                        Toast.makeText(V9JpWalletWithdrawListActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                        endFailedLoad();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    endFailedLoad();
                }
            }
        };
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_withdraw_list);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        // inflater and context are both used inside initView, so they must be set first.
        inflater = LayoutInflater.from(this);;
        context = this;
        initView();
        bindEvents();
        fetchRecords();
        // The footer starts hidden; the scroll listener shows it only while a later page loads.
        hideFooter();
    }
    public final void hideFooter(){
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    public final void parseWithdrawList(JSONArray list){
        try {
            // Page 1 is the first load, so any earlier rows are dropped before the new ones are
            // added.
            if(page == 1){
                this.withdrawList.clear();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            // Fields in the JSON that UserGetmoney lacks are skipped instead of failing the whole
            // page.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int len = list.length();
            if (list.length() > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject item = list.getJSONObject(i);
                    UserGetmoney message = objectMapper.readValue(item.toString(),
                            UserGetmoney.class);
                    // Duplicates are judged by UserGetmoney.equals, so records repeated across
                    // overlapping pages appear once.
                    if (!withdrawList.contains(message)) {
                        withdrawList.add(message);
                    }
                }
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                hideFooter();
            } else {
                // An empty first page means the member has no records. An empty later page sets
                // noMoreData, which blocks all further scroll fetches.
                if (page == 1 && list.length() == 0) {
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(getString(R.string.mimaku_no_data));
                    hideFooter();
                } else {
                    noMoreData = true;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getString(R.string.message_board_no_more_data));
                }
            }

            // Cleared in both branches so the next scroll to the bottom can fetch again.
            loading = false;

        } catch (Exception e) {
            e.printStackTrace();
            // If one item fails to deserialize, items added earlier in this page stay in the list.
            endFailedLoad();
        }
    }

    /**
     * Ends a failed page: the spinner goes, the error text shows, the footer hides and loading is
     * cleared. Undoes the scroll's increment so the next scroll retries the same page; page never
     * drops below 1.
     */
    private void endFailedLoad() {
        progressBar.setVisibility(View.GONE);
        loadingText.setText(getString(R.string.error_warning));
        hideFooter();
        loading = false;
        if (page > 1) {
            page--;
        }
    }
    /**
     * Renders one withdrawal per row from the activity's list. The item id is simply the position.
     */
    public class WithdrawAdapter extends BaseAdapter {

        public List<UserGetmoney> items;
        public Context context;

        public WithdrawAdapter(Context context, List<UserGetmoney> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public UserGetmoney getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row view is inflated and its holder cached as the tag. Recycled rows reuse the
            // holder and skip findViewById.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.v9_wallet_withdraw_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.name);
                holder.stateText = (TextView) view.findViewById(R.id.state);
                holder.timeText = (TextView) view.findViewById(R.id.time);
                holder.numberText = (TextView) view.findViewById(R.id.number);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            UserGetmoney userGetmoney = items.get(position);
            holder.nameText.setText(userGetmoney.getBankOpen());
            holder.timeText.setText(userGetmoney.getCreatedAt());
            // Shown as a debit, for example an amount of 5000 becomes "-" + currency symbol +
            // "5000".
            holder.numberText.setText("-"+getString(R.string.currency_symbol_jp)+userGetmoney.getGetmoney());
            holder.stateText.setText(userGetmoney.getStatusName());
            // Only the three known statuses set a colour. Any other status keeps the colour the
            // recycled row last had.
            if("awaiting".equals(userGetmoney.getStatus())){
                holder.stateText.setTextColor(getResources().getColor(R.color.v9_default_gray));
            }else if("passed".equals(userGetmoney.getStatus())){
                holder.stateText.setTextColor(getResources().getColor(R.color.result_points));
            }else if("failed".equals(userGetmoney.getStatus())){
                holder.stateText.setTextColor(getResources().getColor(R.color.red));
            }

            return view;
        }

        /**
         * Caches a row's four text views; stored in the row's tag by getView.
         */
        public class ViewHolder {
            public TextView nameText;
            public TextView stateText;
            public TextView timeText;
            public TextView numberText;
        }
    }
}
