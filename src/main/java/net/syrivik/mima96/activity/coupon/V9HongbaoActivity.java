/*
 * Shows the signed-in member's HongbaoRecord entries in a pull-to-refresh list and links to the
 * coupon center. onCreate reads the member id and builds the views, then ajaxLoadList sends the
 * request. Its success callback hands the JSON list to parseRecords, which fills the shared
 * records list the adapter was built on, so the callback only needs to notify the adapter. The
 * page, loading and reachedEnd fields are shared between the refresh listener, the request
 * callbacks and parseRecords. initViews must run before bindClickListeners, ajaxLoadList and
 * initScrollListener, because they all use the views it finds.
 */
package net.syrivik.mima96.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.coupon.ui.HongbaoAdapter;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MyActivity;
import net.syrivik.mima96.domain.HongbaoRecord;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9HongbaoActivity extends MyActivity {
    /**
     * Assigned at field initialisation, so it is already set when the constructor, initViews and
     * the listeners use it.
     */
    public Context context = this;
    public RecyclerView recyclerView;
    public HongbaoAdapter adapter;
    public int page;
    public List<HongbaoRecord> records;
    public boolean loading;
    public boolean reachedEnd;
    public TextView couponCenterButton;
    public LinearLayout footerLayout;
    public ImageButton backButton;
    public int memberId;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout nextLayout;
    public LinearLayout noDataLayout;

    /**
     * Starts on page 1 with an empty list. This same list object is later given to the adapter, so
     * it is only cleared and appended to, never replaced.
     */
    public V9HongbaoActivity() {
        page = 1;
        records = new ArrayList<>();
        loading = false;
        reachedEnd = false;
    }

    /**
     * Back closes the screen. The coupon-center button and the next layout have identical
     * listeners: each opens V9CouponCenterActivity when the network is reported available, and
     * otherwise shows a centered no-network toast.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        couponCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9CouponCenterActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9CouponCenterActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.back_btn);
        couponCenterButton = findViewById(R.id.coupon_center_btn);
        nextLayout = findViewById(R.id.next_rl);
        noDataLayout = findViewById(R.id.nodata_ll);

        // The bar stays visible from here until parseRecords or either request callback hides it.
        progressBar = findViewById(R.id.famoysPersonList_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);

        recyclerView = findViewById(R.id.famous_person_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter holds this.records itself, so changes to the list only appear after
        // notifyDataSetChanged is called.
        adapter = new HongbaoAdapter(this.context, this.records);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A pull empties the list at once and resets page to 1, so parseRecords treats the reply
        // as a first page. Both request callbacks stop the refresh spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                records.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loading = true;
                ajaxLoadList();
            }
        });
    }

    /**
     * Converts a JSON array into HongbaoRecord objects. A first page clears the list first. Each
     * row is turned back into a string and mapped by Jackson, ignoring unknown fields.
     */
    private void parseRecords(JSONArray array) {
        try {
            if (this.page == 1) {
                this.records.clear();
            }

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int pageSize = array.length();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                HongbaoRecord newValue = mapper.readValue(obj.toString(), HongbaoRecord.class);
                // contains compares with HongbaoRecord.equals, so a row already in the list is
                // skipped rather than added twice.
                if (records.contains(newValue)) continue;

                records.add(newValue);
            }

            // The raw row count decides the end, including skipped duplicates. For example, 7 rows
            // set reachedEnd, while 10 rows leave it false.
            if (pageSize < 10) {
                this.reachedEnd = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            page--;
        }
        // Runs after both the normal path and the failure path, so the first load always hides the
        // bar.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * On every scroll event it returns early without a network. Otherwise it logs when the list
     * can no longer scroll up, meaning it is at the top.
     */
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Log.i("recyleView", "网络不好");
                    return;
                }
                if (!getRecyclerView(V9HongbaoActivity.this).canScrollVertically(-1)) {
                    Log.i("recyleView", "滑到顶部");
                }
            }
        });
    }

    /**
     * memberId must already be set (onCreate reads it first), because it forms part of the request
     * path. Both callbacks stop the refresh spinner, clear loading and hide the progress bar.
     */
    public void ajaxLoadList() {
        String url = "https://api.service.example/apiv3/app/a2i/hongbao/my_list/" + memberId;

        url = UrlBuilder.appendAppParams(url);
        Log.i("tag", url);
        new AuthRequest(context, Request.Method.GET, url, "HongbaoRecord_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                getSwipeRefreshLayout(V9HongbaoActivity.this).setRefreshing(false);
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String res) {
                SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout(V9HongbaoActivity.this);
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                Log.i("TAG", "onMySuccess: " + res);
                try {
                    // A missing code, data or list key throws a JSONException. The catch below
                    // absorbs it, so the list stays as it was while the progress bar is still
                    // hidden.
                    JSONObject json = new JSONObject(res);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Integer code = json.getInt("code");
                    // Any other code leaves the list and the empty view as they were.
                    if (code == 0) {
                        JSONArray array = json.getJSONObject("data").getJSONArray("list");

                        parseRecords(array);
                        // Needed because parseRecords changes the adapter's own list without
                        // notifying it.
                        adapter.notifyDataSetChanged();

                        // An empty response shows the no-data view and the coupon-center entry. A
                        // response with records hides them again.
                        if (array.length() <= 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            nextLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            nextLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Pins the font scale to 1.0 so the system font-size setting does not resize this screen's
     * text. For example, a fontScale of 1.3 is rewritten to 1.0 and the configuration is updated;
     * at 1.0 nothing is written.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Order matters: the layout is set before views are looked up, memberId is read before the
     * first request, and the views exist before listeners are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_hongbao);
        LocaleUtils.applySavedLanguage(this);
        memberId = CrashApplication.getInstance().getMemberId();
        initViews();
        bindClickListeners();
        ajaxLoadList();
        initScrollListener();
        initSystemBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Countly's onStart and onStop are paired with the activity's start and stop.
     */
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

    /**
     * These static accessors let the anonymous callbacks reach fields through the outer instance.
     */
    public static SwipeRefreshLayout getSwipeRefreshLayout(V9HongbaoActivity activity) {
        return activity.swipeRefreshLayout;
    }

    public static List getRecords(V9HongbaoActivity activity) {
        return activity.records;
    }

    public static void parseRecordsFrom(V9HongbaoActivity activity, JSONArray array) {
        activity.parseRecords(array);
    }

    public static HongbaoAdapter getAdapter(V9HongbaoActivity activity) {
        return activity.adapter;
    }

    public static RecyclerView getRecyclerView(V9HongbaoActivity activity) {
        return activity.recyclerView;
    }

    public static RelativeLayout getNextLayout(V9HongbaoActivity activity) {
        return activity.nextLayout;
    }

    public static LinearLayout getNoDataLayout(V9HongbaoActivity activity) {
        return activity.noDataLayout;
    }
}
