/*
 * Shows the signed-in member's membership cards in a list with pull-to-refresh, and offers a tab
 * that jumps to the coupon screen. onCreate reads the member id from CrashApplication, then calls
 * initViews, setListeners, ajaxLoadList, initScrollListener and initSystemBar. initViews must come
 * before setListeners because it assigns the views that setListeners wires. The adapter is built
 * once over the memberCards list. The response path goes from ajaxLoadList to parseMemberCards,
 * which fills that same list, and then to notifyDataSetChanged. pageNo, loading and noMoreData are
 * shared between the refresh handler, the request callbacks and the parser.
 */
package net.syrivik.mima96.activity.uc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.selector.MembershipCardAdapter;
import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.domain.uc.MembershipCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class V10MemberCardActivity extends Activity {


    /**
     * Initialised at construction to the activity itself, so it is usable before onCreate runs.
     */
    public Context context = this;
    public String tag;
    /**
     * One-based page index for the list request; refresh resets it to 1, and a parse failure steps
     * it back by one.
     */
    public int pageNo = 1;

    public RecyclerView memberCardRecyclerView;
    public MembershipCardAdapter memberCardAdapter;
    public List<MembershipCard> memberCards = new ArrayList<MembershipCard>();

    public ImageButton backButton;


    public ProgressBar progressBar;
    public LinearLayout footerView;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Set true by a refresh and cleared in both request callbacks and on parse failure; the shown
     * code sets it but never reads it.
     */
    public boolean loading = false;
    /**
     * Set once a page returns fewer than 10 items; the shown code never resets it or reads it.
     */
    public boolean noMoreData = false;
    public static V10MemberCardActivity instance = null;

    public int userId;

    public LinearLayout couponTab;
    public LinearLayout memberCardTab;

    public final void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V10MemberCardActivity.this.finish();
            }
        });

        // Opens the coupon screen and finishes this one, so back from coupons does not return to
        // the card list.
        couponTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V10MemberCardActivity.this.context, V9CouponActivity.class);
                startActivity(intent);
                V10MemberCardActivity.this.finish();

            }
        });


    }

    @Override
    public Resources getResources() {
        // Pins fontScale to 1.0 whenever resources are read, so the layout ignores the system
        // font-size setting.
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.famoysPersonList_progressBar);
        progressBar.setVisibility(View.VISIBLE);


        // The view ids name another screen's list, but they are the ids this layout is looked up
        // with.
        memberCardRecyclerView = (RecyclerView) findViewById(R.id.famous_person_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        memberCardRecyclerView.setLayoutManager(linearLayoutManager);
        memberCardRecyclerView.setNestedScrollingEnabled(false);
        // Adapter and list share one instance: later code mutates memberCards and calls
        // notifyDataSetChanged rather than replacing the adapter.
        memberCardAdapter = new MembershipCardAdapter(context, memberCards);
        memberCardRecyclerView.setAdapter(memberCardAdapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // 设置下拉刷新事件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override
                                               public void onRefresh() {
                                                   // Empties the visible list at once, then refetches
                                                   // page 1. The spinner keeps turning until a callback
                                                   // calls setRefreshing(false).
                                                   memberCards.clear();
                                                   memberCardAdapter.notifyDataSetChanged();
                                                   pageNo = 1;
                                                   loading = true;
                                                   ajaxLoadList();
                                               }
                                           }
        );


        couponTab = (LinearLayout) findViewById(R.id.tab_coupon_ll);
        memberCardTab = (LinearLayout) findViewById(R.id.tab_membercard_ll);

        footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);


    }

    public void initSystemBar() {
        // 动态设置状态栏颜色
        StatusBarHelper.setStatusBar(this, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // userId is fixed for the activity's lifetime; a member change while it is open is not
        // picked up.
        CrashApplication app = CrashApplication.getInstance();
        userId = app.getMemberId();

        setContentView(R.layout.v10_member_card);
        initViews();
        setListeners();

        ajaxLoadList();
        initScrollListener();
        initSystemBar();
    }

    public void ajaxLoadList() {
        // For example, userId 42 and pageNo 1 give
        // ...membershipCard/list?userId=42&pageNo=1&pageSize=1000, before appendAppParams adds the
        // app parameters. With a page size of 1000, one request normally returns every card.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/mss/membershipCard/list?userId=" + this.userId + "&pageNo=" + pageNo + "&pageSize=1000");
        Log.i("tag", url);
        new AuthRequest(context, Request.Method.GET, url, "membershipCard_list", false) {
            @Override
            public void onError(VolleyError e) {

                // Leaves the current list untouched; only the refresh spinner, the loading flag
                // and the progress bar are reset.
                e.printStackTrace();
                refreshLayout.setRefreshing(false);
                loading = false;
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(String data) {
                // Stops the refresh spinner before parsing, so it stops even if the body is
                // malformed.
                refreshLayout.setRefreshing(false);
                loading = false;
                Log.i("TAG", "onMySuccess: " + data);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Expects cards under data.list. When "code" is nonzero, nothing is parsed
                        // and the adapter is not notified.
                        JSONObject result = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = result.getJSONArray("list");
                        parseMemberCards(jsonArray);

                        progressBar.setVisibility(View.GONE);
                        memberCardAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        };
    }

    /**
     * Page 1 replaces the list and later pages append to it. Duplicates are skipped using
     * MembershipCard.equals. The progress bar is hidden on both the success and the failure path.
     */
    public final void parseMemberCards(JSONArray jsonArray) {
        try {

            if (pageNo == 1) {
                memberCards.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                MembershipCard membershipCard = mapper.readValue(jsonObj.toString(), MembershipCard.class);
                if (!memberCards.contains(membershipCard)) {
                    memberCards.add(membershipCard);
                }
            }
            // Checks the raw array length, not the number added after de-duplication: a page of 4
            // items sets noMoreData, while 10 or more leave it unchanged.
            if (size < 10) { //不足10条，没有更多数据了
                noMoreData = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            // Keeps pageNo pointing at the last page that parsed, so a retry requests the failed
            // page again.
            pageNo--; //页数回退
        }
        progressBar.setVisibility(View.GONE);
    }

    public final void initScrollListener() {
        memberCardRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                // Scroll events are ignored while offline. Reaching the top is only logged, and
                // scrolling never triggers a further page load.
                if (!NetworkUtils.isNetworkAvailable(V10MemberCardActivity.this.getApplicationContext())) {
                    Log.i("recyleView", "网络不好");
                    return;
                }

                if (!memberCardRecyclerView.canScrollVertically(-1)) {
                    Log.i("recyleView", "滑到顶部");
                }
            }
        });

    }


    /**
     * 重写物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the non-short-circuit &, so both conditions are always evaluated. Only the first
        // back press, not key repeats, removes this activity from ActivityStack. super.onKeyDown
        // still runs afterwards and applies the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) & (event.getRepeatCount() == 0)) {
            ActivityStack.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts Countly tracking for this activity, and onStop ends it, so the pair brackets the
        // visible period.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
