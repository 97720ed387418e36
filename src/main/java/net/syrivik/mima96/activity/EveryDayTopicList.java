/*
 * Shows a paged list of daily topics fetched from a remote API, each row drawing a screen-scaled
 * image and its creation time, and opens a detail screen when a row is tapped. onCreate sets up
 * views, the adapter and the first request in a fixed order, then binds listeners. The `topics`
 * list is shared: appendTopics fills it from each response and TopicAdapter reads it directly. The
 * paging fields `page`, `loading` and `noMoreData` are shared too. The scroll listener advances
 * them, and the request callbacks either settle them or roll `page` back on failure.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.EveryDayTopic;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

public class EveryDayTopicList extends Activity {
    private ListView listView;
    private TopicAdapter adapter;
    private LayoutInflater inflater;
    private List<EveryDayTopic> topics = new ArrayList<EveryDayTopic>();
    private DisplayImageOptions displayOptions;
    /**
     * Width of the default display in pixels; getView uses it with `density` to size each row
     * image.
     */
    private int screenWidth;
    private float density;
    private LinearLayout loadingView;
    private LinearLayout footerView;
    private TextView footerMoreText;
    private ProgressBar footerProgress;
    private ImageButton backButton;
    /**
     * One-based page number placed in the request URL. It is raised before each load-more request
     * and lowered again on failure, so the next scroll retries the same page.
     */
    private int page = 1;
    /**
     * `loading` blocks a second load-more while one is pending. `noMoreData` is set once a later
     * page comes back empty, and from then on scrolling requests nothing more.
     */
    private boolean loading, noMoreData;
    private int memberId;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        RoundHomeImgView imageView;
        TextView timeText;
    }

    /**
     * Must run before any row is built, because getView derives every image size from
     * `screenWidth` and `density`.
     */
    public void getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics(); // 创建了一张白纸
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);// 给白纸设置宽高
        screenWidth = dm.widthPixels;
        density = dm.density;
    }
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources == null)
            return resources;
        Configuration configuration = resources.getConfiguration();
        if (configuration != null && configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.every_day_topic_activity);
        CrashApplication crashApplication = CrashApplication.getInstance();
        memberId = crashApplication.getMemberId();
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load).cacheInMemory(true).cacheOnDisk(true).build();
        inflater = getLayoutInflater();
        getAndroiodScreenProperty();
        // initViews runs first because initAdapter sets the adapter on `listView`. Adding the
        // footer before setAdapter also keeps to the older ListView rule for footers.
        initViews();
        initAdapter();
        loadTopics();
        bindListeners();
        // The footer's text and spinner start hidden; the scroll listener shows them only while a
        // later page loads.
        hideLoadingViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session tracking is started and stopped in step with the activity's
        // visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    private void loadTopics() {
        // The member id and page go into the path, so member 7 on page 2 requests .../list/7/2.
        String url = "https://api.service.example/apiv3/app/a2i/cm/topic/list/" + memberId + "/" + page;
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "topic_list", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: "+response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The first response of any kind swaps the full-screen loading view for the
                    // list, so the screen never stays on the spinner.
                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    // A code of 0 is treated as success, and the array at data.list is passed to
                    // appendTopics.
                    if (jsonObject.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray topicsArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        appendTopics(topicsArray);
                    } else {
                        // A nonzero code frees the loading guard and steps `page` back one, but
                        // never below 1.
                        hideLoadingViews();
                        loading = false;
                        if (page > 1) {
                            page--;
                        }
                    }
                    // Tells the list to re-read `topics` after it may have changed.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingViews();
                    loading = false;
                    if (page > 1) {
                        page--;
                    }
                    return;
                }

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A network failure applies the same rollback as a bad code. It also reveals the
                // list in case the first page itself failed.
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                hideLoadingViews();
                loading = false;
                if (page > 1) {
                    page--;
                }
            }
        };

    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The footer sits right after the last topic, so with 20 topics it is at position
                // 20. A tap on it is ignored, which also keeps topics.get in range.
                if(position==topics.size()) { //footerview
                    return;
                }
                Log.e("TAG", "onItemClick: " + topics.get(position).getId() );
                // Records a TOPICDETAIL event with a count of 1, tagged with the app version and a
                // fixed source of "home".
                Map<String, Object> segm = new HashMap<String, Object>();
                segm.put("appVersion", "Android" + CrashApplication.version);
                segm.put("appPlat", "Android");
                segm.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TOPICDETAIL",segm, 1);
                Intent intent = new Intent(getApplicationContext(), EveryDayTopicDetail.class);
                // The detail screen receives the topic's id under the "item_id" key.
                intent.putExtra("item_id",topics.get(position).getId());
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loading more is tried only when scrolling stops and the last visible position is
                // the final one, which is the footer. With 20 topics getCount is 21, so it fires
                // at position 20. A list whose footer is below position 10 never loads more.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() >= 10) {
                        int position = absListView.getLastVisiblePosition();
                        if (position == absListView.getCount() - 1) {
                            if (!loading && !noMoreData) {
                                // `loading` is set before the request so repeated idle events
                                // cannot stack requests. `page` is raised first so the URL asks
                                // for the next page.
                                loading = true;
                                page++;
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.VISIBLE);
                                loadTopics();
                                footerMoreText.setText(getString(R.string.address_book_loading));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Hides only the footer's contents; the footer view itself stays attached to the list.
     */
    private void hideLoadingViews() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }
    /**
     * The count excludes the footer, because ListView adds it on its own after these items.
     */
    private class TopicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int i) {
            return topics.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position; the topic's own id is read from `topics` on click.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.topic_item, viewGroup, false);
                holder = new ViewHolder();
                holder.timeText = (TextView) view.findViewById(R.id.time);
                holder.imageView = (RoundHomeImgView) view.findViewById(R.id.iv_image);
                LinearLayout.LayoutParams imgChildParam = (LinearLayout.LayoutParams) holder.imageView
                        .getLayoutParams();
                // Image width is the screen width less 45dp, and the height is 0.37 of that width.
                // At 1080 px and density 3, 45dp is 135 px, so the width is 945 and the height is
                // (int)349.65, which is 349.
                imgChildParam.width = screenWidth
                        - (int) (density * 45.0f);
                //图片的高度 按比例 设置
                imgChildParam.height = (int) ((screenWidth - (int) (density * 45.0f)) * 0.37d);
                holder.imageView.setLayoutParams(imgChildParam);

                view.setTag(holder);
            } else {
                // A recycled row keeps the size it got when first inflated.
                holder = (ViewHolder) view.getTag();
            }

            EveryDayTopic topic = topics.get(position);
            // Appending "" turns createdAt into its string form, shown unformatted.
            holder.timeText.setText(topic.getCreatedAt()+"");

            // The placeholder image shows while loading and on failure, and results are cached in
            // memory and on disk.
            ImageLoader.getInstance().displayImage(topic.getPhoto(), holder.imageView, displayOptions);
            return view;
        }
    }

    private void initAdapter() {
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
    }

    private void initViews() {
        listView = (ListView)findViewById(R.id.listView);
        loadingView = (LinearLayout)findViewById(R.id.ll_loading);
        backButton = (ImageButton)findViewById(R.id.back_btn);
        // The list stays hidden behind the loading view until the first response arrives.
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        //加载更多视图
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerMoreText = (TextView)footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar)footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);

    }

    private void appendTopics(JSONArray topicsArray) {
        try {
            // On page 1 the list is cleared first, so the first load replaces rather than appends.
            if (page == 1) {
                topics.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int len = topicsArray.length();
            if (topicsArray.length() > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = topicsArray.getJSONObject(i);
                    EveryDayTopic topic = mapper.readValue(jsonObject.toString(), EveryDayTopic.class);
                    // Duplicates are skipped through contains, which relies on EveryDayTopic's
                    // equals.
                    if (!topics.contains(topic)) {
                        topics.add(topic);
                    }
                }
            } else if (page == 1 && topicsArray.length() == 0) {
                hideLoadingViews();
            } else {
                noMoreData = true;
                footerMoreText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(getString(R.string.message_board_no_more_data));
            }
            // Clears the guard for every branch that finishes without an exception.
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
