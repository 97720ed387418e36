/*
 * Shows a paged list of account records fetched as JSON, where the "type" intent extra picks which
 * record kind, endpoint, title and row layout apply. onCreate reads the type, initViews wires the
 * list, footer and scroll listener (and for kinds 9 and 10 the year and month), then getList
 * requests page 1. Each idle scroll to the bottom bumps the page and calls getList again.
 * Responses append JSONObjects to dataList, which the inner adapter reads directly and groups by
 * group_name. The page, loading and noMoreData fields are shared by the scroll listener and the
 * response callbacks, which gate load-more requests and roll back the page when a request fails.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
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

import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

public class ReconciliationListActivity extends Activity implements View.OnClickListener {
    public ImageButton backButton;
    public TextView titleView;
    public RelativeLayout recommendLayout;
    public String url;
    public ListView listView;
    public ProgressBar progressBar;
    public ReconciliationAdapter adapter;
    public LayoutInflater inflater;
    /**
     * 1-based page number appended to the request path; raised before a load-more request and
     * lowered again when that request fails, so the next scroll asks for the same page.
     */
    public int page = 1;
    /**
     * Rows shown by the adapter, in server order; emptied only when a page-1 response arrives.
     */
    public List<JSONObject> dataList = new ArrayList<>();
    public LinearLayout footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    /**
     * Set true by the scroll listener just before a load-more request and back to false when a
     * response or error arrives; while true, further scroll triggers are ignored.
     */
    public boolean loading;
    /**
     * Set once a later page comes back empty and never reset here, so paging stops for the rest of
     * this activity.
     */
    public boolean noMoreData = false;
    public TextView hintView;
    /**
     * Used only by kinds 9 and 10, where initViews fills them from the intent.
     */
    public int year = 0;
    public int month = 0;
    /**
     * Defaults to 0 when the extra is missing, which matches no case in getList or initViews.
     */
    public int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reconciliation_list_activity);
        type = getIntent().getIntExtra("type", 0);
        inflater = getLayoutInflater();
        // Must run before getList: it sets year and month for kinds 9 and 10 and creates the hint,
        // footer views and adapter that the response callbacks touch.
        initViews();
        getList();
    }

    /**
     * Builds the signed URL for the current type and page, then queues a JSON request whose
     * callbacks update dataList and the views. For a type outside the listed cases, url keeps its
     * previous value, which is null on the first call.
     */
    public void getList() {
        switch (type) {
            case 1:
                url = UrlBuilder.buildSignedUrl("https://api.backend.example/ftzs/v1/elder/account/all/" + CrashApplication.getInstance().getUid() + "/" + page, false);
                break;
            case 2:
                url = UrlBuilder.buildSignedUrl("https://api.backend.example/ftzs/v1/elder/account/use/" + CrashApplication.getInstance().getUid() + "/" + page, false);
                break;
            case 3:
                url = UrlBuilder.buildSignedUrl("https://api.backend.example/ftzs/v1/elder/account/unuse/" + CrashApplication.getInstance().getUid() + "/" + page, false);
                break;
            case 4:
                url = UrlBuilder.buildSignedUrl("https://api.backend.example/ftzs/v1/elder/account/service_reward/" + CrashApplication.getInstance().getUid() + "/" + page, false);
                break;
            case 5:
                url = UrlBuilder.buildSignedUrl("https://api.backend.example/ftzs/v1/elder/account/source_reward/" + CrashApplication.getInstance().getUid() + "/" + page, false);
                break;
            case 9:
                // The path ends with uid, year, month and page, e.g. year 2019, month 2, page 1
                // gives a path ending in /2019/2/1.
                url = UrlBuilder.buildSignedUrl("https://api.backend.example/ftzs/v1/elder/month_chart/income_list/" + CrashApplication.getInstance().getUid() + "/" + year + "/" + month + "/" + page, false);
                break;
            case 10:
                url = UrlBuilder.buildSignedUrl("https://api.backend.example/ftzs/v1/elder/month_chart/recommend_list/" + CrashApplication.getInstance().getUid() + "/" + year + "/" + month + "/" + page, false);
                break;
        }

        Request<JSONObject> request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("data=", response.toString());
                try {
                    // Cleared before any parsing, so an exception below still leaves the scroll
                    // listener able to request again.
                    loading = false;

                    // A page-1 response replaces the list and later pages append to it.
                    if (page == 1) {
                        dataList.clear();
                    }

                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper = objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // Code 0 is treated as success; any other code shows the server's message
                    // instead.
                    if (response.getInt("code") == 0) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        jsonArray.length();
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (!dataList.contains(jsonObject)) {
                                    dataList.add(jsonObject);
                                }
                            }
                            hintView.setVisibility(View.GONE);
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                        } else {
                            // An empty first page shows the no-data hint in the body and keeps the
                            // footer text hidden, though its text is set ready for later.
                            if (page == 1 && jsonArray.length() == 0) {
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                footerText.setVisibility(View.GONE);
                                hintView.setText(getString(R.string.no_data));
                                hintView.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty later page ends paging and shows the no-more-data
                                // footer.
                                noMoreData = true;
                                hintView.setVisibility(View.GONE);
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Roll back so the next scroll retries this page; page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        footerText.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                        ToastUtil.showCenterToast(getApplicationContext(), response.getString("message"));
                    }
                    Log.i("size=", dataList.size() + "");
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same rollback as a non-zero code, but the list and hint are left as they were.
                loading = false;
                if (page > 1) {
                    page--;
                }
                footerText.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                error.printStackTrace();
            }
        });
        // 60 second timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps the
        // same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Binds the views, sets the title per type, adds the loading footer and installs the load-more
     * scroll listener.
     */
    public final void initViews() {
        backButton = findViewById(R.id.pay_back_btn);
        titleView = findViewById(R.id.txtCountResultTitle);
        recommendLayout = findViewById(R.id.rl_recommend);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);
        hintView = findViewById(R.id.hint);
        adapter = new ReconciliationAdapter();
        listView.setAdapter(adapter);

        switch (type) {
            case 1:
                titleView.setText("收款信息");
                break;
            case 2:
                titleView.setText("使用信息");
                break;
            case 3:
                titleView.setText("未使用信息");
                break;
            case 4:
                titleView.setText("服务奖金明细");
                break;
            case 5:
                titleView.setText("辅导奖金明细");
                break;
            case 9:
                titleView.setText("推荐记录");
                // The defaults apply only when the caller passes no year or month extra.
                year = getIntent().getIntExtra("year", 2019);
                month = getIntent().getIntExtra("month", 2);
                break;
            case 10:
                titleView.setText("推荐记录");
                year = getIntent().getIntExtra("year", 2019);
                month = getIntent().getIntExtra("month", 2);
                break;
        }


        // The footer starts with the loading text and spinner visible for the first load; the
        // first response hides them.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = footerView.findViewById(R.id.list_footer_progress);
        footerText = footerView.findViewById(R.id.tvFooterMore);
        footerText.setText(getString(R.string.jmui_loading));
        footerProgress.setVisibility(View.VISIBLE);
        listView.addFooterView(footerView);

        backButton.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断是否滚到最后一行
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10
                        && view.getLastVisiblePosition() == (view.getCount() - 1) && !loading && !noMoreData) {
                    // ListView counts the footer too. Example: page 1 returns 12 rows, so the
                    // count is 13; when position 12 is last visible, it is at least 10 and equals
                    // count minus 1, so page becomes 2. A list with fewer than 10 rows never
                    // triggers this.
                    page++;
                    loading = true;
                    footerText.setText(getString(R.string.jmui_loading));
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.VISIBLE);
                    getList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.pay_back_btn:
                finish();
                break;
        }
    }

    /**
     * Caches one row's subviews so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public RelativeLayout groupLayout;
        public TextView amountText;
        public TextView monthText;
        public TextView sourceText;
        public TextView typeText;
        public TextView dateText;
        public View divider;
        public View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.divider = rootView.findViewById(R.id.view);
            this.monthText = rootView.findViewById(R.id.tv_month);
            this.groupLayout = rootView.findViewById(R.id.relativeLayout);
            this.sourceText = rootView.findViewById(R.id.source);
            this.typeText = rootView.findViewById(R.id.tv_type);
            this.amountText = rootView.findViewById(R.id.tv_amount);
            this.dateText = rootView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Reads dataList directly, so notifyDataSetChanged must follow each change to it; item ids are
     * just positions.
     */
    public class ReconciliationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.reconciliation_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A missing key throws JSONException, which is caught; fields set before that key show
            // new values and later ones keep what the recycled row last showed.
            try {
                JSONObject jsonObject = dataList.get(position);

                // Group header only on the first row of each group
                if (position == 0 || (position != 0 && !jsonObject.getString("group_name").equals(dataList.get(position - 1).getString("group_name")))) {
                    // Example: group_name values A, A, B show the group header on rows 0 and 2
                    // only, so rows of one group must arrive next to each other.
                    holder.groupLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.groupLayout.setVisibility(View.GONE);

                }

                // Kind 10 hides the header and amount whatever the check above decided.
                if (type == 10) {
                    holder.groupLayout.setVisibility(View.GONE);
                    holder.amountText.setVisibility(View.GONE);
                    holder.monthText.setText(jsonObject.getString("group_name"));
                    holder.sourceText.setText(jsonObject.getString("name"));
                    holder.dateText.setText(jsonObject.getString("created_at"));
                    holder.typeText.setText(jsonObject.getString("phase_name"));
                } else {
                    holder.monthText.setText(jsonObject.getString("group_name"));
                    holder.sourceText.setText(jsonObject.getString("phase_name") + "(" + jsonObject.getString("name") + ")");
                    holder.typeText.setText(jsonObject.getString("source"));
                    // Kinds 4, 5 and 9 read "reward" and other kinds read "amount"; the double is
                    // printed as Java formats it, e.g. 10 becomes ¥10.0 and 12.5 becomes ¥12.5.
                    if (type == 4 || type == 5 || type == 9) {
                        holder.amountText.setText("¥" + jsonObject.getDouble("reward"));
                    } else {
                        holder.amountText.setText("¥" + jsonObject.getDouble("amount"));
                    }
                }

                // Set for every kind, repeating the kind-10 assignment above.
                holder.dateText.setText(jsonObject.getString("created_at"));


            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the analytics session for this screen; onStop ends it, so the two stay paired
        // with the activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
