/*
 * Shows a paged list of the member's requirements, fetched over HTTP, and lets the user pull to
 * refresh, scroll to the footer to load the next page, or open an item's detail screen. getList
 * builds the request from the current pageNo, and its success callback merges the parsed
 * Requirement objects into the shared requirements list that RequirementAdapter renders. pageNo,
 * isLoading and hasNoMoreData are shared by the refresh listener, the scroll listener and the
 * broadcast receiver. Each of these sets the fields before calling getList, and the callbacks
 * clear isLoading. A footer row under the list shows loading, no-data or end-of-data text.
 */
package net.syrivik.mima96.activity.teacher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Requirement;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherOrderGuideListActivity extends Activity {
    private ImageButton backButton;
    private TextView warningText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;

    private ListView listView;
    private RequirementAdapter adapter;

    private int pageCount;
    private String lastUrl;
    private LayoutInflater layoutInflater;
    private Context context;

    private ProgressBar footerProgress;
    private TextView footerText;
    private LinearLayout footerView;
    /**
     * Set true by every trigger before a request and cleared in both callbacks. The scroll
     * listener starts no new page while it is true.
     */
    private boolean isLoading;
    /**
     * Set when a page after the first comes back empty. It stops scroll loading until a refresh or
     * broadcast resets it to false.
     */
    private boolean hasNoMoreData;


    /**
     * 1-based page index sent in the query string. When it is 1, onSuccess rebuilds the list from
     * scratch.
     */
    private int pageNo = 1;
    private List<Requirement> requirements = new ArrayList<Requirement>();

    /**
     * The request object is not kept: results come back only through onError and onSuccess, which
     * update the shared list and the footer state.
     */
    public void getList() {
        // Appending an empty string turns the member id into a String for the URL path.
        String memberId = CrashApplication.getInstance().getMemberId() + "";
        final String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/a2i/requirement/list/" + memberId + "?pageNo="+ pageNo);
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "order_guide_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // Clearing isLoading lets a later scroll or refresh try again. pageNo goes back
                // so the failed page is requested again.
                isLoading = false;
                // A failure on page 3 leaves pageNo at 2, so the next scroll to the footer
                // increments it back to 3. A failure on page 1 keeps it at 1.
                if (pageNo > 1) {
                    pageNo--;
                }
                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
                warningText.setVisibility(View.VISIBLE);
                warningText.setText("获取数据失败，请刷新重试");
            }

            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);

                Log.i("TAG", "onMySuccess: " + response);
                // Old rows are cleared only once page 1's response arrives, so they stay visible
                // during a refresh. This must happen before the merge loop below.
                if (pageNo == 1) {
                    requirements.clear();
                }
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    // Fields in the JSON that Requirement does not declare are ignored instead of
                    // making readValue throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // The rows are expected under data.list. A missing key throws and lands in the
                    // catch block, which shows the failure warning.
                    JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
                    int listSize = array.length();
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            Requirement requirement = mapper.readValue(array.getJSONObject(i).toString(), Requirement.class);
                            // A row is added only if no equal element is already held, as decided
                            // by Requirement.equals. This keeps overlapping pages from adding the
                            // same entry twice.
                            if (!requirements.contains(requirement)) {
                                requirements.add(requirement);
                            }
                        }
                        warningText.setVisibility(View.GONE);
                        hideFooter();
                    } else {//没有数据
                        // An empty first page shows the no-data text and leaves hasNoMoreData
                        // false. An empty later page sets it, so scrolling stops requesting more.
                        if (pageNo == 1 && listSize == 0) {//第一页没数据
                            footerText.setText(getString(R.string.no_data));
                            footerText.setVisibility(View.VISIBLE);
                            warningText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                        } else {
                            warningText.setVisibility(View.GONE);
                            hasNoMoreData = true;
                            footerText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);

                            footerText.setText(getString(R.string.message_board_no_more_data));
                        }
                    }

                    // Runs in both branches, so clearing the list on page 1 is shown even when the
                    // new page is empty.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Any JSON or mapping error ends here. Rows merged from this page before the
                    // failure stay in the list and are shown by the notify call.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    footerProgress.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                    warningText.setVisibility(View.VISIBLE);
                    warningText.setText("获取数据失败，请刷新重试");
                }
            }
        };
    }


    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing resets the paging state. The list itself is cleared only when page
                // 1's response arrives in onSuccess.
                pageNo = 1;
                hasNoMoreData = false;
                isLoading = true;
                footerText.setText(getString(R.string.jmui_loading));
                footerProgress.setVisibility(View.VISIBLE);
                getList();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading runs only after scrolling stops and the last visible position is at
                // least 10. A short list of 5 rows plus the footer has a last position of 5, so it
                // never asks for page 2 by scrolling.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10) {
                    // Last visible row is the footer view: load the next page
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (!isLoading && !hasNoMoreData) {
                            // The page number is advanced before the request. onError moves it
                            // back if the request fails.
                            pageNo++;
                            isLoading = true;
                            footerText.setText(getString(R.string.jmui_loading));
                            footerProgress.setVisibility(View.VISIBLE);
                            getList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Hides both footer widgets. It is used after a non-empty page arrives and for the initial
     * state in onCreate.
     */
    private void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_order_guide_list_activity);
        layoutInflater = getLayoutInflater();
        context = this;

        // The receiver is registered here and unregistered in onDestroy, so its reloads only
        // happen while this activity exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_order_list");
        registerReceiver(refreshReceiver, filter, RECEIVER_EXPORTED);

        // initViews must run first, because setListeners and getList use the views it assigns.
        // getList's callbacks come later, so hideFooter sets the starting footer state.
        initViews();
        setListeners();
        getList();
        hideFooter();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly session calls are paired: onStart here, onStop in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new RequirementAdapter();
        listView.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        warningText = (TextView) findViewById(R.id.warning);

        // The footer is inflated without a parent, then added as the list's last row. The scroll
        // listener relies on that position.
        footerView = (LinearLayout) layoutInflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerView);
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView timeText;
        TextView nameText;
        TextView titleText;
        TextView statusText;
        RelativeLayout itemLayout;
    }

    private class RequirementAdapter extends BaseAdapter {
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoadingListener imageCache = new FadeInDisplayListener();
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        @Override
        public int getCount() {
            // Counts data rows only. ListView adds the footer row on top of this count.
            return requirements.size();
        }

        @Override
        public Object getItem(int position) {
            return requirements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.teacher_order_guide_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
                viewHolder.statusText = (TextView) convertView.findViewById(R.id.status);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(viewHolder);
            } else {
                // A recycled row already carries the ViewHolder set in the branch above.
                viewHolder = (TeacherOrderGuideListActivity.ViewHolder) convertView.getTag();
            }
            if (requirements.size() > 0) {
                final Requirement requirement = requirements.get(position);
                viewHolder.nameText.setText(requirement.getGuideName());
                viewHolder.titleText.setText(requirement.getTitle());
                // A value shaped like Y-M-D followed by a space and a time keeps only the part
                // before the first space, with dashes swapped for dots, giving Y.M.D. Values
                // without a dash are shown unchanged.
                if (StringUtils.isNotBlank(requirement.getCreatedAt()) && requirement.getCreatedAt().contains("-")) {
                    String time = requirement.getCreatedAt().split(" ")[0];
                    time = time.replace("-", ".");
                    viewHolder.timeText.setText(time);
                } else {
                    viewHolder.timeText.setText(requirement.getCreatedAt());
                }
                // Reply status "0" shows the pending label in green, and "1" shows the handled
                // label in grey. Any other value sets neither the text nor the color.
                if ("0".equals(requirement.getReplyStatus())) {
                    viewHolder.statusText.setText("待处理");
                    viewHolder.statusText.setTextColor(Color.parseColor("#1AAD19"));
                } else if ("1".equals(requirement.getReplyStatus())) {
                    viewHolder.statusText.setText("已处理");
                    viewHolder.statusText.setTextColor(Color.parseColor("#888888"));
                }
                // The listener is replaced on every bind, so the captured requirement always
                // matches the position being shown. Its id is passed to the detail screen as the
                // "id" extra.
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TeacherOrderGuideDetailActivity.class);
                        intent.putExtra("id", requirement.getId());
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }
    }


    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets paging the same way pull-to-refresh does, but leaves the footer's loading
            // text and spinner unchanged.
            if(intent.getAction().equals("refresh_order_list")) {
                // 在这里执行接口刷新的操作
                pageNo = 1;
                hasNoMoreData = false;
                isLoading = true;
                getList();
            }
        }
    };

}
