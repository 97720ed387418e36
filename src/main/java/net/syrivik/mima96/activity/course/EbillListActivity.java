/*
 * Shows the current member's ebill orders page by page, requesting each page with payerId and
 * currentPage and appending the parsed orders to one list. The first page is requested on create,
 * and the scroll listener requests later pages when the user stops at the bottom. page is raised
 * before a request and lowered again on any failure. The loading and noMoreData flags keep the
 * listener from starting overlapping or pointless requests. The adapter is built over the orders
 * list when the first page arrives, and a static field points to the most recent instance until
 * onDestroy.
 */
package net.syrivik.mima96.activity.course;

import app.course.adapter.EbillOrderAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.ebill.EbillOrder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EbillListActivity extends Activity {
    public Context context;
    public LayoutInflater inflater;
    public ListView listView;
    public EbillOrderAdapter adapter;
    public ProgressBar listLoading;
    public TextView noDataText;
    public LinearLayout loadingLayout;

    public boolean loading;
    public boolean noMoreData;

    public List<EbillOrder> orders = new ArrayList<>();
    public DisplayImageOptions imageOptions;
    public View footerView;
    public ProgressBar footerProgress;
    public TextView footerText;
    public int page = 1;
    public Member member;
    public ImageButton btnBack;
    public static EbillListActivity instance;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebill_order_list);


        inflater = LayoutInflater.from(this);
        // Configures a placeholder drawable for images that are loading or have failed, and
        // caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        context = this;
        instance = this;
        member = CrashApplication.getInstance().getCurrentUser();
        // Views must exist before listeners are attached and before the first request, which
        // touches the footer and the loading layout.
        initViews();
        initListeners();
        initLoadState();
    }


    public final void initListeners() {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Loads the next page only when scrolling stops with the last row visible. The last
            // visible position must equal getCount() - 1, which counts the footer, and must exceed
            // 7, so a short list never pages. Example: 20 orders plus the footer give a count of
            // 21, so stopping at position 20 requests page 2.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 滑到底部时加载下一页
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() > 7
                        && view.getLastVisiblePosition() == view
                        .getCount() - 1 && !loading && !noMoreData) {

                    // loading is set first so further scroll stops are ignored until the reply
                    // comes. page is raised before requestOrders reads it and is lowered again if
                    // the request fails.
                    loading = true;
                    page++;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    requestOrders();
                    footerText.setText(getString(R.string.address_book_loading));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        //返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EbillListActivity.this.finish();
            }
        });

    }

    /**
     * Hides both footer views; the footer itself stays attached to the list.
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }


    public final void initLoadState() {
        // page is still 1 here, so requestOrders shows the full-screen loading layout rather than
        // the footer.
        hideFooter();
        requestOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list, adapter and spinner references are dropped so this destroyed screen no longer
        // holds them.
        adapter = null;
        listView = null;
        listLoading = null;
        // This clears both caches of the shared ImageLoader instance, so other screens using it
        // will reload their images.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();


        if (instance != null)
            instance = null;

    }


    public final void initViews() {

        btnBack = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.listView);
        listLoading = (ProgressBar) findViewById(R.id.pb_mzy_list);
        noDataText = (TextView) findViewById(R.id.tv_nodate);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_progb);
        footerView = getLayoutInflater().inflate(
                R.layout.listview_footer, null, true);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.list_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerView);
    }


    public final void requestOrders() {

        // Only the first page uses the full-screen loading layout; for later pages the scroll
        // listener shows progress in the footer.
        if (page == 1) {
            loadingLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getString(R.string.address_book_loading));
        }

        String url = "https://api.service.example/apiv3/app/a2i/ec2"
                + "/ebill/list?payerId=" + CrashApplication.getInstance().getMemberId() + "&currentPage=" + page;

        url = UrlBuilder.appendAppParams(url);
        Log.i("url===", url);
        // The request is given the application context rather than the activity.
        new AuthRequest(getApplicationContext(), Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                // Example: if page 3 fails, page returns to 2 and loading is cleared, so the next
                // stop at the bottom asks for page 3 again.
                error.printStackTrace();
                loadingLayout.setVisibility(View.GONE);
                hideFooter();
                loading = false;
                if (page > 1) {
                    page--;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String data) {
                Log.i("result=", data);

                try {

                    JSONObject jsonObj = new JSONObject(data);

                    // The response must have the shape {"data":{"list":[...]}}. Any other shape is
                    // logged and handled like a failed request.
                    JSONArray eventList = jsonObj.getJSONObject("data").getJSONArray("list");
                    parseOrders(eventList);

                } catch (Exception e) {
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                    hideFooter();
                    loading = false;
                    if (page > 1) {
                        page--;
                    }
                }

            }

        };

    }


    /**
     * Appends each order to orders in reply order. Orders parsed before a failing element stay in
     * the list, and the failure only hides the footer.
     */
    public final void parseOrders(JSONArray result) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(
                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int size = result.length();

            if (size != 0) {

                for (int i = 0; i < size; i++) {
                    EbillOrder order = mapper.readValue(result.getJSONObject(i)
                            .toString(), EbillOrder.class);
                    orders.add(order);
                }

                // The first page creates the adapter over the shared orders list. Later pages only
                // notify it, since orders was appended to in place, and clear loading so the next
                // page can be requested.
                if (page == 1) {
                    adapter = new EbillOrderAdapter(context, orders);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    loading = false;
                    adapter.notifyDataSetChanged();
                }
                loadingLayout.setVisibility(View.GONE);
            } else if (size == 0 && page == 1) {
                // An empty first page keeps the loading layout visible but hides its spinner and
                // shows the no-data text there.
                loadingLayout.setVisibility(View.VISIBLE);
                listLoading.setVisibility(View.GONE);
                noDataText.setText(getString(R.string.course_group_nodata));

            } else {
                // An empty later page sets noMoreData, which stops the scroll listener from asking
                // for more.
                noMoreData = true;
                // footer显示没有更多数据
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getString(R.string.message_board_no_more_data));
            }
        } catch (Exception e) {
            hideFooter();
            e.printStackTrace();
        }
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

}
