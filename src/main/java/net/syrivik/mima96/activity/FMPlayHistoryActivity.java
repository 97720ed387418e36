/*
 * Shows the signed-in member's FM play history as a paged list and lets the user open an album
 * from it. onCreate looks up the views, wires the listeners and requests page 1.
 * requestHistoryPage calls the history_list endpoint for the current page, parseHistories adds the
 * decoded rows to histories, and HistoryAdapter renders histories with one time header per group
 * of equal times. The page, loading and noMoreData fields are shared between the scroll listener
 * and the response handlers. The listener raises page only while no request is pending and more
 * data may exist, and each failure path lowers it again so the same page is retried.
 */
package net.syrivik.mima96.activity;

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

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.fm.FMPlayHistory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;

public class FMPlayHistoryActivity extends Activity {
    public ImageButton backButton;
    public TextView albumBuyView;
    public ListView listView;
    public Context context;
    public HistoryAdapter adapter;
    public LayoutInflater inflater;
    public LinearLayout footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    /**
     * Starts true so the scroll listener cannot start a second request before the first page's
     * response clears it.
     */
    public boolean loading = true;
    /**
     * One-based page number placed at the end of the request URL. The scroll listener raises it
     * before a request and failures lower it, never below 1.
     */
    public int page = 1;
    /**
     * Set once any page returns an empty list, and nothing here clears it, so paging stops for the
     * life of the activity.
     */
    public boolean noMoreData;

    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageListener = new FadeInDisplayListener();
    /**
     * Rows backing the adapter, in server order; a page 1 response replaces them and later pages
     * append to them.
     */
    public List<FMPlayHistory> histories = new ArrayList<FMPlayHistory>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fm_play_history_activity);

        // Shared by every cover image: a loading drawable while fetching, a placeholder for empty
        // or failed URLs, cached in memory and on disc.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();

        inflater = LayoutInflater.from(this);
        context = this;

        // initView must run before bindEvents and hideFooter, which both use the views it looks
        // up.
        initView();

        bindEvents();

        requestHistoryPage();
        // The response comes later, so this hides the footer at once and the first page loads
        // without the footer spinner.
        hideFooter();
    }


    public void bindEvents() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        albumBuyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyOrderActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Paging starts only when the list comes to rest with its last position
                    // visible and at least eleven positions present. The list view's count
                    // includes the footer added in initView, so the footer being the last visible
                    // row is what triggers it. Example: 20 history rows plus the footer give count
                    // 21, and stopping at position 20 loads the next page.
                    if (view.getLastVisiblePosition() >= 10
                            && view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!loading && !noMoreData) {
                            // loading is set before the request so later scroll stops do nothing
                            // until a response or error clears it. page is raised first because
                            // requestHistoryPage builds its URL from it.
                            loading = true;
                            page++;
                            footerText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);

                            requestHistoryPage();
                            footerText.setText(getString(R.string.address_book_loading));
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }


    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        albumBuyView = (TextView) findViewById(R.id.album_buy);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
    }


    public final void requestHistoryPage() {
        // Member id and page are path segments, so the third page ends in history_list/<member
        // id>/3 before UrlBuilder adds the app parameters.
        String url = UrlBuilder.appendAppParams(
                "https://api.app.example/apiv3/app/a2i/cm/fm/history_list/"
                        + CrashApplication.getInstance().getMemberId() + "/" + page);

        // No reference to the request is kept; the callbacks below do all the follow-up work.
        new AuthRequest(context, Request.Method.GET, url, "fm_history_list", false) {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int code = jsonResponse.getInt("code");
                    // Only code 0 is parsed. Any other code refreshes the list with the rows it
                    // already has and undoes the page raise so the same page is requested again.
                    if (code == 0) {
                        JSONObject dataJson = jsonResponse.getJSONObject("data");
                        JSONArray array = dataJson.getJSONArray("list");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // parseHistories clears loading and sets the footer itself, so this branch
                        // does neither.
                        parseHistories(array);
                    } else {
                        loading = false;
                        hideFooter();
                        if (page > 1) {
                            page --;
                        }
                    }
                    // Runs for code 0 and for other codes alike, so the list redraws even when
                    // nothing was added.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                    if (page > 1) {
                        page --;
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                loading = false;
                hideFooter();
                if (page > 1) {
                    page --;
                }
            }
        };
    }

    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * Each array element is decoded into FMPlayHistory with Jackson, ignoring unknown fields. A
     * row equal to one already held is dropped, judged by List.contains and so by
     * FMPlayHistory.equals.
     */
    public final void parseHistories(JSONArray array) {
        try {
            // Page 1 means a fresh load, so earlier rows are dropped before the new ones are
            // added.
            if (page == 1) {
                histories.clear();
            }

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int length = array.length();
            if (array.length() > 0) {

                for (int i = 0; i < length; i ++) {
                    JSONObject json = array.getJSONObject(i);
                    FMPlayHistory history = mapper.readValue(json.toString(), FMPlayHistory.class);
                    // Rows already present are skipped, so an overlap between two pages does not
                    // show the same row twice.
                    if (!histories.contains(history)) {
                        histories.add(history);
                    }
                }
                hideFooter();
            } else {
                // An empty first page means there is no history at all, and the footer stays
                // hidden. An empty later page shows the no-more-data text without the spinner.
                // Both cases set noMoreData, which stops further paging.
                if (page == 1 && array.length() == 0) {
                    noMoreData = true;
                    hideFooter();
                } else {
                    noMoreData = true;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getString(R.string.message_board_no_more_data));
                }
            }
            // Cleared only after the list is updated, so from here on the scroll listener may
            // request the next page.
            loading = false;

        } catch (Exception e) {
            hideFooter();
            loading = false;
            if (page > 1) {
                page --;
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the activity's start to Countly, paired with the onStop call below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }

    /**
     * Renders histories one item per row. It reads the activity's list directly, so
     * notifyDataSetChanged must follow every change to histories.
     */
    public class HistoryAdapter extends BaseAdapter {

        /**
         * Holds the child views of one row layout so a recycled row skips the findViewById
         * lookups.
         */
        public class ViewHolder {
            public ImageView coverView;
            public TextView timeView;
            public TextView titleView;

            public TextView playCountView;
            public TextView progressView;
            public TextView lastHeardView;
            public View dividerView;
            public LinearLayout clickContainer;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            final FMPlayHistory history;
            // New rows are inflated and their child views cached in a ViewHolder stored as the
            // tag; recycled rows take the holder back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.fm_play_history_item, null, false);
                holder = new ViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.album_img);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);

                holder.playCountView = (TextView) convertView.findViewById(R.id.content1);
                holder.progressView = (TextView) convertView.findViewById(R.id.content2);
                holder.lastHeardView = (TextView) convertView.findViewById(R.id.last_head);
                holder.dividerView = convertView.findViewById(R.id.view);
                holder.clickContainer = (LinearLayout) convertView.findViewById(R.id.linearLayouts);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (histories.size() > 0) {
                // Example with times A, A, B: row 0 shows header A and an invisible divider. Row 1
                // hides its header and shows a divider because row 2 differs. Row 2 shows header B
                // and, being last, an invisible divider.
                history = histories.get(position);
                // The time header is shown only on the first item of a group with the same time;
                // the divider is hidden between items of the same group.
                if (position > 0) {
                    FMPlayHistory prev = histories.get(position - 1);
                    if (prev.getTime().equals(history.getTime())) {
                        holder.timeView.setVisibility(View.GONE);
                        int next = position + 1;
                        if (next < histories.size()) {
                            FMPlayHistory nextHistory = histories.get(next);
                            if (nextHistory.getTime().equals(history.getTime())) {
                                holder.dividerView.setVisibility(View.INVISIBLE);
                            } else {
                                holder.dividerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The last row of a group that ends the list gets no visible divider.
                            holder.dividerView.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText(history.getTime());
                        int next = position + 1;
                        if (next < histories.size()
                                && !histories.get(next).getTime().equals(history.getTime())) {
                            holder.dividerView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dividerView.setVisibility(View.INVISIBLE);
                        }
                    }

                } else {
                    // Row 0 always shows its time header, and its divider depends only on whether
                    // row 1 shares the time.
                    holder.timeView.setText(history.getTime());
                    holder.timeView.setVisibility(View.VISIBLE);
                    if (histories.size() > 1) {
                        FMPlayHistory next = histories.get(position + 1);
                        if (next.getTime().equals(history.getTime())) {
                            holder.dividerView.setVisibility(View.INVISIBLE);
                        } else {
                            holder.dividerView.setVisibility(View.VISIBLE);
                        }
                    }
                }


                // Recycled views keep their old contents, so every field is set again on each
                // call.
                imageLoader.displayImage(history.getCoverpath(), holder.coverView, displayOptions, imageListener);

                holder.titleView.setText(history.getTitle());
                holder.playCountView.setText(getResources().getString(R.string.listened) +
                        history.getPlay_count() + "/" + history.getTrack_count() + "节");

                // Guards the division when the album reports no tracks, showing 0% instead.
                if (history.getTrack_count() > 0) {
                    holder.progressView.setText(getResources().getString(R.string.completed) +
                            (history.getPlay_count() * 100 / history.getTrack_count()) + "%");
                } else {
                    holder.progressView.setText(getResources().getString(R.string.completed) + "0%");
                }
                holder.lastHeardView.setText(getResources().getString(R.string.last_heard) + history.getSound_title());
                // A new listener is set on each bind so that a recycled row opens the album it now
                // shows; history is final so the listener can capture it.
                holder.clickContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                        intent.putExtra("albumid", history.getId());
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return histories.get(position);
        }

        @Override
        public int getCount() {
            return histories.size();
        }
    }
}
