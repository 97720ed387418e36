/*
 * Shows a company's or guide's photo albums as a paged list with two albums per row, and opens
 * CompanyPhotoTeamActivity for a tapped album. Each page comes from the server as a JSON list and
 * is merged into items by appendItems, and PhotoGridAdapter pairs those items into rows. Scrolling
 * to the footer while it is hidden raises page and calls requestList again. That request's
 * callbacks hide the footer and lower page after a failure, so the footer's visibility, page and
 * hasNoMoreData together control when the next request may start.
 */
package net.syrivik.mima96.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyPhotoActivity extends Activity {

    /**
     * Holds the activity so that anonymous listeners and the request callbacks can pass it as a
     * Context.
     */
    private CompanyPhotoActivity self;

    private ListView gridView;
    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerText;//加载更多时，显示正在加载的ProgressBar和TextView
    private ImageButton backButton;

    private DisplayImageOptions imageOptions;
    /**
     * Flat list of album objects in server order; row n of the list shows item 2n on the left and
     * item 2n+1 on the right.
     */
    public List<JSONObject> items = new ArrayList<JSONObject>();

    /**
     * Raised before each next-page request and lowered again when that request fails, so after a
     * failure it names the last page that loaded.
     */
    private int page = 1; //从第一页开始读取
    private boolean isLoading; //是否正在加载
    /**
     * Set once any page comes back empty; the scroll listener then makes no further requests.
     */
    private boolean hasNoMoreData; //是否已经加载完所有数据
    private PhotoGridAdapter adapter;

    private ImageLoadingListener requestHelper = new FadeInDisplayListener();

    private int companyId;
    private String type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_photo);

        self = this;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // A missing id becomes -1 and goes into the URL unchanged; a missing type is null, which
        // makes requestList choose the company endpoint.
        companyId = getIntent().getIntExtra("id", -1);
        type = getIntent().getStringExtra("type");

        // initView must run before bindEvents and requestList, because both use the views and the
        // adapter it creates.
        initView();
        bindEvents();

        requestList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts Countly session tracking here and stops it in onStop, so each visible period of
        // the screen is recorded as a pair.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the footer row, so this matches when the footer itself is
                    // in view. A visible footer marks a request in flight, and appendItems or a
                    // failed request hides it again. Fewer than 10 items means the first page was
                    // not full, so there is nothing more to page.
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && footerView.getVisibility() == View.GONE   //正在刷新时，底部有一个ProgressBar和"加载更多"字样的文本
                            && items.size() >= 10   //第一页满10条数据时才会显示滚动到最底部刷新。
                            && !hasNoMoreData  //没有数据时底部不再刷新
                    ) {
                        Log.e("TAG", "onScrollStateChanged: old");
                        footerView.setVisibility(View.VISIBLE);

                        footerText.setText(getString(R.string.address_book_loading));
                        footerProgress.setVisibility(View.VISIBLE);

                        // Example: with page 2 loaded, reaching the footer requests page 3; if
                        // that request fails, onError sets page back to 2, so the next scroll asks
                        // for page 3 again.
                        page++; //滚动到最底部时自动页加1
                        requestList();//重新获取数据
                    }
                }
            }

        });
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back);
        gridView = (ListView) findViewById(R.id.gridView);
        // Added once as the list footer; after this only its visibility and the state of its child
        // views change.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null, true);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        gridView.addFooterView(footerView);
        adapter = new PhotoGridAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Builds the URL from type, companyId and page. For example, a null type with companyId 7 and
     * page 2 gives the company path ending in /7/2, before UrlBuilder.appendAppParams adds its
     * parameters. Results arrive only through the overridden onSuccess and onError.
     */
    private void requestList() {
        String url;
        if ("guide".equals(type)) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/guide/photo/list/" + companyId + "/" + page);
        } else {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/company/photo/list/" + companyId + "/" + page);
        }
        Log.e("TAG", "getGuideList: " + url);
        new AuthRequest(self, Request.Method.GET, url, "", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // When code is not 0, nothing is appended and the load ends as in onError, but
                    // the list is still refreshed.
                    if (json.getInt("code") == 0) {

                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = json.getJSONObject("data");
                        // Throws JSONException when data or list is missing, and the catch below
                        // then handles it like a failed request.
                        JSONArray list = data.getJSONArray("list");
                        appendItems(list);
                    } else {
                        onError(null);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(null);
                }
            }

            // Shared failure path for network errors, non-zero codes and parse errors. It hides
            // the footer so that a later scroll can request again, and it undoes the page
            // increment. Page 1 is never lowered, so a failed first load stays on page 1.
            @Override
            public void onError(VolleyError error) {
                isLoading = false;
                footerView.setVisibility(View.GONE);
                if (page > 1) {
                    page--;
                }
            }

        };
    }


    /**
     * Hides only the footer's progress bar and text; the footer view keeps its current visibility.
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * Merges one page into items: page 1 replaces the whole list and later pages append to it. The
     * caller refreshes the adapter afterwards.
     */
    private void appendItems(JSONArray items) {
        try {
            if (page == 1) {
                this.items.clear();
            }

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int length = items.length();


            //已经没有更多数据了
            if (items.length() <= 0) {
                // An empty page ends paging. On page 1 it means there are no albums at all; on a
                // later page it means the previous page was the last one, so a different message
                // is set.
                if (page == 1 && items.length() == 0) {
                    //没有任何数据
                    hasNoMoreData = true;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(" 数据没有");
                } else {
                    hasNoMoreData = true;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getString(R.string.message_board_no_more_data));
                }

                isLoading = false;
                footerView.setVisibility(View.GONE);
                return;
            }

            // Each object is added unless contains finds an equal one already in items.
            for (int i = 0; i < length; i++) {
                JSONObject json = items.getJSONObject(i);
                if (!this.items.contains(json)) {
                    this.items.add(json);
                }
            }
            isLoading = false;
            footerView.setVisibility(View.GONE);
        } catch (Exception e) {
            // A failure partway through the loop keeps the items added before it and lowers page
            // by one, unless page is already 1.
            hideFooter();
            isLoading = false;
            if (page > 1) {
                page--;
            }
            e.printStackTrace();
        }
    }


    /**
     * Maps two items to each ListView row, so getCount is the item count halved and rounded up.
     * For example, 5 items give 2 + 1 = 3 rows, and the last row has only a left cell.
     */
    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (items.size() % 2 == 0) {
                return items.size() / 2;
            } else {
                return items.size() / 2 + 1;
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Reuses the row view through GridViewHolder. On an odd last row the right cell is
            // made INVISIBLE rather than GONE, so it still takes up its space in the row.
            final GridViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_company_photo_item, parent, false);
                holder = new GridViewHolder();
                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
                holder.leftImage = (RoundHomeImgView) convertView.findViewById(R.id.left_iv);
                holder.rightImage = (RoundHomeImgView) convertView.findViewById(R.id.right_iv);
                holder.leftTitle = (TextView) convertView.findViewById(R.id.left_tv);
                holder.rightTitle = (TextView) convertView.findViewById(R.id.right_tv);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            if (position * 2 < items.size()) {
                try {
                    // A missing cover or title is only logged, and the cell keeps whatever the
                    // recycled view showed before.
                    ImageLoader.getInstance().displayImage(items.get(position * 2).getString("cover"), holder.leftImage, imageOptions);
                    holder.leftTitle.setText(items.get(position * 2).getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (position * 2 + 1 < items.size()) {
                    holder.rightLayout.setVisibility(View.VISIBLE);
                    try {
                        ImageLoader.getInstance().displayImage(items.get(position * 2 + 1).getString("cover"), holder.rightImage, imageOptions);
                        holder.rightTitle.setText(items.get(position * 2 + 1).getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.rightLayout.setVisibility(View.INVISIBLE);
                }
            }
            // Listeners are set again on every bind, so a recycled row opens the item at its
            // current position. Both open CompanyPhotoTeamActivity with the item's title and id,
            // and with type fixed to guide.
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(self, CompanyPhotoTeamActivity.class);
                        intent.putExtra("title", items.get(position * 2).getString("title"));
                        intent.putExtra("id", items.get(position * 2).getInt("id"));
                        intent.putExtra("type", "guide");
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(self, CompanyPhotoTeamActivity.class);
                        intent.putExtra("title", items.get(position * 2 + 1).getString("title"));
                        intent.putExtra("id", items.get(position * 2 + 1).getInt("id"));
                        intent.putExtra("type", "guide");
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Caches the six child views of one row so that getView does not repeat its findViewById
     * calls.
     */
    public static class GridViewHolder {
        public RoundHomeImgView leftImage;
        public RoundHomeImgView rightImage;
        public TextView leftTitle, rightTitle;
        public LinearLayout leftLayout, rightLayout;
    }
}
