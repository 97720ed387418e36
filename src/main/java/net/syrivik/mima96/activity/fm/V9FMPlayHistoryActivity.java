/*
 * Shows the member's FM listening history as a paged list of albums, grouped under date headings.
 * onCreate sets up image options and views, wires the listeners, then asks for page 1. The scroll
 * listener asks for later pages once the list stops at its last row. Each answer is parsed into
 * historyList, which the adapter reads directly. The page, loading and noMoreData fields decide
 * whether another request may start, and every failure path steps page back so the same page is
 * asked for again.
 */
package net.syrivik.mima96.activity.fm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.domain.fm.FMPlayHistory;

import org.json.JSONArray;
import org.json.JSONObject;

import ly.count.android.sdk.Countly;

/**
 * Fm播放历史
 */
public class V9FMPlayHistoryActivity extends Activity {


    /**
     * Holds the activity itself; it is used as the Context for intents and for the authenticated
     * request.
     */
    public Context context;
    public TextView albumBuyButton;
    public ListView listView;
    public PlayHistoryAdapter adapter;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions imageOptions;
    public ImageLoadingListener loadCallback = new FadeInDisplayListener();
    public LayoutInflater inflater;
    public LinearLayout footerView;
    public TextView footerMoreText;
    public ImageButton backButton;
    public ProgressBar footerProgress;
    /**
     * Shared between parseHistory and the adapter; the adapter reads it directly, and onSuccess
     * calls notifyDataSetChanged after each parse.
     */
    public List<FMPlayHistory> historyList = new ArrayList<FMPlayHistory>();
    /**
     * Starts true so that scrolling cannot start a second request before page 1 answers; each
     * outcome of a request sets it back to false.
     */
    public boolean loading = true;
    /**
     * Set when a page comes back empty; while true, the scroll listener starts no more requests.
     */
    public boolean noMoreData;
    /**
     * One-based page number placed at the end of the request URL; it is raised before a paging
     * request and lowered again when that request fails.
     */
    public int page = 1;


    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_fm_play_history);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);

        // Covers show the loading drawable while they fetch and the placeholder when the URL is
        // empty or the load fails; images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


        inflater = LayoutInflater.from(this);
        context = this;
        // initView must run before bindEvents because the listeners attach to views that initView
        // looks up. hideFooter then hides the footer until a paging request shows it.
        initView();
        bindEvents();
        //请求历史播放记录
        requestHistory();
        hideFooter();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(V9FMPlayHistoryActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 绑定事件
     */
    public void bindEvents() {
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V9FMPlayHistoryActivity.this.finish();
            }
        });
        albumBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9MyOrderActivity.class);
                intent.putExtra("type", "fm");
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Both getLastVisiblePosition and getCount include the footer row, so with 20
                // history rows getCount is 21 and paging starts only when position 20, the footer,
                // is visible. The check of at least 10 keeps lists shorter than that from paging
                // at all.
                if (scrollState == SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() >= 10
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1
                        && !loading
                        && !noMoreData) {
                    // The flag is set before the request so repeated idle events cannot send
                    // duplicates, and page is raised first so the URL carries the new page.
                    loading = true;
                    page++;

                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);

                    requestHistory();

                    footerMoreText.setText(getString(R.string.loading));
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * @Title: initView
     * @Description: 初始化视图
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        albumBuyButton = (TextView) findViewById(R.id.album_buy);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new PlayHistoryAdapter();
        listView.setAdapter(adapter);
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
    }
    /**
     * 请求历史
     */
    public final void requestHistory() {
        // The URL ends with the member id and the current page, for example
        // ".../history_list/<memberId>/2" for the second page.
        String url="https://api.service.example/apiv3/app/a2i/cm/fm/history_list/" + CrashApplication.getInstance().getMemberId() + "/" + page;
        url = UrlBuilder.appendAppParams(url);
        // The callbacks of this anonymous AuthRequest are where all request state is updated:
        // page, loading and the footer.
        new AuthRequest(context, Request.Method.GET, url, "fm_history_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loading = false;
                hideFooter();
                // Stepping back restores the page that was last loaded, so the next scroll asks
                // for the failed page again; page never drops below 1.
                if (page > 1) {
                    page--;

                }
            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // A successful body has the shape {code: 0, data: {list: [...]}}; any
                        // other code is handled like an error.
                        JSONArray dataArr = json.getJSONObject("data").getJSONArray("list");
                        parseHistory(dataArr);
                    } else {
                        loading = false;
                        hideFooter();
                        if (page > 1) {
                            page--;
                        }
                    }
                    // Runs after both branches, so the list refreshes even when the server
                    // returned a non-zero code.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Reached when the body is not valid JSON or lacks code, data or list; loading
                    // is released and page is rolled back.
                    e.printStackTrace();
                    loading = false;
                    if (page > 1) {
                        page--;
                    }

                }
            }
        };
    }

    /**
     * 隐藏注脚
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    /**
     * 解析播放历史
     */
    public final void parseHistory(JSONArray data) {
        try {
            // Page 1 replaces the whole list, for example on a first load; later pages append to
            // it.
            if (page == 1) {
                historyList.clear();
            }

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int len = data.length();
            if (data.length() > 0) {
                for (int i = 0; i < len; i++) {
                    FMPlayHistory item = objectMapper.readValue(data.getJSONObject(i).toString(), FMPlayHistory.class);
                    // Relies on FMPlayHistory's equals to skip items that are already in the list,
                    // such as a row that appears again on the next page.
                    if (!historyList.contains(item)) {
                        historyList.add(item);
                    }
                }
                hideFooter();
            } else {
                // An empty first page means there is nothing to show, so the footer is only
                // hidden. An empty later page leaves the footer showing the no-more-data text with
                // no spinner.
                if (page == 1 && data.length() == 0) {

                    noMoreData = true;

                    hideFooter();

                } else {

                    noMoreData = true;

                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);

                    footerMoreText.setText(getString(R.string.message_board_no_more_data));
                }
            }


            loading = false;

        } catch (final Exception e) {
            // Catches deserialization failures from readValue; rows added before the failing item
            // stay in historyList.
            hideFooter();
            loading = false;

            if (page > 1) {
                page--;
            }

            e.printStackTrace();
        }
    }

    /**
     * 传媒播放历史适配器
     */
    public class PlayHistoryAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int i) {
            return historyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so ids are not stable when the list changes.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is passed in, and its
            // looked-up views are kept in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.v9_fm_play_history_item, null, false);

                holder.coverImage = (ImageView) convertView.findViewById(R.id.album_img);

                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.playCountText = (TextView) convertView.findViewById(R.id.content1);
                holder.progressText = (TextView) convertView.findViewById(R.id.content2);
                holder.lastHeardText = (TextView) convertView.findViewById(R.id.last_head);
                holder.divider = convertView.findViewById(R.id.view);
                holder.clickArea = (LinearLayout) convertView.findViewById(R.id.linearLayouts);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A row shows the date heading only when its time differs from the previous row's
            // time. The divider is visible only on the last row of a group that has a following
            // group. For times [A, A, B]: row 0 shows A with an invisible divider; row 1 hides the
            // heading and shows the divider because B follows; row 2 shows B, and as it is the
            // last row its divider is invisible.
            if (historyList.size() > 0) {
                final FMPlayHistory item = historyList.get(position);
                if (position == 0) {
                    holder.timeText.setText(item.getTime());
                    holder.timeText.setVisibility(View.VISIBLE);
                    if (historyList.size() > 1) {
                        if (historyList.get(position + 1).getTime().equals(item.getTime())) {
                            holder.divider.setVisibility(View.INVISIBLE);
                        } else {
                            holder.divider.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (historyList.get(position - 1).getTime().equals(item.getTime())) {
                        holder.timeText.setVisibility(View.GONE);

                        if (position + 1 < historyList.size()) {
                            if (historyList.get(position + 1).getTime().equals(item.getTime())) {
                                holder.divider.setVisibility(View.INVISIBLE);
                            } else {
                                holder.divider.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.divider.setVisibility(View.INVISIBLE);
                        }
                    } else {

                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.timeText.setText(item.getTime());
                        if (position + 1 < historyList.size()
                                && !historyList.get(position + 1).getTime().equals(item.getTime())) {
                            holder.divider.setVisibility(View.VISIBLE);
                        } else {
                            holder.divider.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                //设置封面
                imageLoader.displayImage(item.getCoverpath(), holder.coverImage, imageOptions, loadCallback);


                holder.titleText.setText(item.getTitle());
                // Shows listened and total track counts, for example 3/8, followed by a fixed
                // suffix.
                holder.playCountText.setText(getResources().getString(R.string.listened) + item.getPlay_count() + "/" + item.getTrack_count() + "节");
                if (item.getTrack_count() > 0) {
                    // Integer division floors the percentage: 3 of 8 tracks gives 300 / 8 = 37%.
                    // The zero-track branch avoids dividing by zero.
                    holder.progressText.setText(getResources().getString(R.string.completed) + (item.getPlay_count() * 100) / item.getTrack_count() + "%");
                } else {
                    holder.progressText.setText(getResources().getString(R.string.completed) + 0 + "%");
                }

                holder.lastHeardText.setText(getResources().getString(R.string.last_heard) + item.getSound_title());

                // The listener is set again on each bind so that a recycled row opens the album of
                // its current item.
                holder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                        intent.putExtra("albumid", item.getId());
                        startActivity(intent);
                    }
                });
            }


            return convertView;
        }

        /**
         * Caches the row's looked-up views so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            public LinearLayout clickArea;
            public TextView playCountText;
            public TextView timeText;
            public TextView titleText;
            public TextView progressText;
            public TextView lastHeardText;
            public View divider;
            public ImageView coverImage;
        }
    }

}
