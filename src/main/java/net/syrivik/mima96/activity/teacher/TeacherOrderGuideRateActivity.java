/*
 * Shows a paged list of consultation ratings for one guide. onCreate reads the guide id and type
 * from the intent, builds the views, wires the listeners and requests page 1. getList sends a GET
 * for the current pageNo, and its callbacks parse the JSON into the shared rates list that
 * GuideRateAdapter renders. Scrolling to the end raises pageNo and calls getList again, with the
 * loading and noMoreData flags deciding whether another page may be requested. An analytics
 * session is opened in onStart and closed in onStop.
 */
package net.syrivik.mima96.activity.teacher;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.GuideRate;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师订单的咨询评价列表
 *
 */
public class TeacherOrderGuideRateActivity extends Activity {
    public Context context;
    /**
     * Defaults to 0 when the intent carries no "id" extra, and goes straight into the request
     * path.
     */
    public int guideId;
    public String targetType;
    public ImageButton backButton;
    public TextView titleView;
    /**
     * The scroll listener raises this before calling getList, and onError lowers it again so the
     * same page is retried.
     */
    public int pageNo = 1; // 页码
    public LinearLayout footerView;
    public TextView footerMore;
    public ProgressBar footerProgress;
    public ListView listView;
    public GuideRateAdapter adapter;
    /**
     * Holds the items of every loaded page; it is cleared only when page 1 succeeds, and the
     * adapter reads it directly.
     */
    public List<GuideRate> rates = new ArrayList<>();

    public LayoutInflater inflater;
    /**
     * Set by the scroll listener before a page request and cleared in both callbacks; the first
     * getList from onCreate does not set it.
     */
    public boolean loading;
    /**
     * Set only when a page after the first comes back empty and never cleared, so paging stops for
     * the rest of this activity's life.
     */
    public boolean noMoreData;
    public ProgressBar progressBar;
    public TextView warningView;


    public void getList() {
        // The path carries guideId and targetType, and the query carries the page and the current
        // user id; app-wide parameters are appended next.
        String url = "https://api.service.example/apiv3/app/a2i/guide/rate/list/" + guideId + "/" + targetType + "?pageNo=" + pageNo + "&userId=" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // getList returns nothing; all results reach the screen through the two callbacks below.
        new AuthRequest(context, Request.Method.GET, url, "guide_rate_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loading = false;
                // The failed page is requested again on the next scroll.
                if (pageNo > 1) {
                    pageNo--;
                }
                progressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                footerMore.setVisibility(View.GONE);
                warningView.setVisibility(View.VISIBLE);
                warningView.setText("获取数据失败，请刷新重试");
            }

            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                Log.i("TAG", "onMySuccess: " + response);
                // Clearing on page 1 makes a reload of the first page replace the list instead of
                // appending to it.
                if (pageNo == 1) {
                    rates.clear();
                }
                // Cleared before parsing, so a parse failure below still lets the next scroll
                // request a page.
                loading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray array = data.getJSONArray("list");
                    // The title shows the server's total, not rates.size(); with 25 ratings and
                    // one page of 10 loaded it still reads "咨询评价 (25)".
                    titleView.setText("咨询评价 (" + data.getInt("count") + ")");
                    int size = array.length();
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            GuideRate rate = objectMapper.readValue(item.toString(), GuideRate.class);
                            // Items already present, judged by GuideRate's equals, are skipped, so
                            // a rating repeated across pages is listed once.
                            if (!rates.contains(rate)) {
                                rates.add(rate);
                            }
                        }
                        Log.i("size=", rates.size() + "");
                        warningView.setVisibility(View.GONE);
                        footerMore.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                    } else {
                        // In this branch the array is empty, so size is always 0 and only the page
                        // number decides: an empty page 1 hides the footer and warning without
                        // setting noMoreData, while an empty later page marks the end and shows
                        // the no-more-data text.
                        if (pageNo == 1 && size == 0) {
                            footerMore.setVisibility(View.GONE);
                            warningView.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                        } else {
                            warningView.setVisibility(View.GONE);
                            noMoreData = true;
                            footerMore.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerMore.setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                    // Needed after every change to rates so the ListView redraws from the new
                    // contents.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Items added before the failure stay in rates, and unlike onError this path
                    // does not step pageNo back.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    footerProgress.setVisibility(View.GONE);
                    footerMore.setVisibility(View.GONE);
                    warningView.setVisibility(View.VISIBLE);
                    warningView.setText("获取数据失败，请刷新重试");
                }
            }
        };

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_order_guide_rate_activity);
        guideId = getIntent().getIntExtra("id", 0);
        targetType = getIntent().getStringExtra("type");
        inflater = getLayoutInflater();
        context = this;
        initViews();
        bindListeners();
        getList();
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeacherOrderGuideRateActivity.this.finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 滑动停止并且最后一条可见
                if (scrollState == SCROLL_STATE_IDLE && (absListView.getLastVisiblePosition() >= 10) && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!loading && !noMoreData) {
                        // pageNo moves ahead before the request; loading blocks a second trigger
                        // until a callback clears it.
                        pageNo++;
                        loading = true;
                        footerMore.setText(getString(R.string.jmui_loading));
                        footerProgress.setVisibility(View.VISIBLE);
                        getList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = findViewById(R.id.title);
        listView = findViewById(R.id.listView);
        adapter = new GuideRateAdapter();
        listView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressBar);
        warningView = findViewById(R.id.warning);
        // Inflated with no parent, so the footer takes its layout parameters from the ListView
        // once added.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = footerView.findViewById(R.id.list_footer_progress);
        footerMore = footerView.findViewById(R.id.tvFooterMore);
        // The ListView handles the footer itself, so positions passed to getView always index
        // rates.
        listView.addFooterView(footerView);
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public RoundHomeImgView avatarView;
    }

    public class GuideRateAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener fileNameGenerator = new FadeInDisplayListener();
        /**
         * The icon is shown while loading, for an empty URI and on failure; images are cached in
         * memory and on disk.
         */
        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon).showImageForEmptyUri(R.drawable.icon).showImageOnFail(R.drawable.icon).cacheInMemory(true).cacheOnDisk(true).build();

        @Override
        public int getCount() {
            return rates.size();
        }

        @Override
        public Object getItem(int i) {
            return rates.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so it is not stable when the list is cleared and
            // reloaded.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder vh;
            // New rows are inflated and their child views stored in a ViewHolder tag; recycled
            // rows reuse the tag and skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.teacher_order_guide_rate_item, viewGroup, false);
                vh = new ViewHolder();
                vh.nameView = (TextView) convertView.findViewById(R.id.name);
                vh.timeView = (TextView) convertView.findViewById(R.id.time);
                vh.contentView = (TextView) convertView.findViewById(R.id.content);
                vh.avatarView = (RoundHomeImgView) convertView.findViewById(R.id.img);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // With an empty list nothing is bound and the row is returned as it is.
            if (rates.size() > 0) {
                GuideRate data = rates.get(position);
                vh.nameView.setText(data.getUserInfo().getName());
                vh.timeView.setText(data.getCreatedAt());
                vh.contentView.setText(data.getRatingText());
                // Called for every bind, including recycled rows, so the avatar is replaced and
                // does not keep an earlier row's image.
                ImageLoader.getInstance().displayImage(data.getUserInfo().getCoverPath(), vh.avatarView, displayOptions);
            }
            return convertView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop call in onStop so the analytics session follows the time the
        // activity is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 页面关闭时上报
        Countly.sharedInstance().onStop();
    }
}
