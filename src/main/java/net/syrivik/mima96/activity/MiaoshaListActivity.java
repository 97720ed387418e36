/*
 * Shows a paged list of goods fetched from the server and loads the next page when the user
 * scrolls to the end. onCreate builds the views and asks for page 1. requestGoods sends an
 * authenticated GET for the current page and passes the JSON "list" array to parseGoods.
 * parseGoods maps each object to MiaoshaGoods with Jackson and appends it to goodsList, which
 * GoodsAdapter renders. The scroll listener, the request callbacks and parseGoods share the page,
 * loading and noMoreData fields: a request raises page first, and any failure lowers it again so
 * the same page is requested on the next scroll.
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
import android.widget.Button;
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
import com.fasterxml.jackson.databind.SerializationFeature;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.miaosha.MiaoshaGoods;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MiaoshaListActivity extends Activity {

    private ImageButton backButton;

    private ListView listView;

    private ProgressBar progressBar, footerProgress;

    private LayoutInflater inflater;

    private LinearLayout loadingLayout;

    private net.syrivik.mima96.domain.miaosha.MiaoshaGoods selectedGoods;

    private GoodsAdapter adapter;

    private DisplayImageOptions imageOptions;

    /**
     * Holds the rows of every page in the order they arrived. GoodsAdapter reads this list
     * directly, so new rows appear once items are appended and the adapter is notified.
     */
    private List<MiaoshaGoods> goodsList = new ArrayList<MiaoshaGoods>();

    private View footerView;

    private TextView footerMore, emptyText;

    private int startPage = 1;

    /**
     * This is the page number sent in the URL. It starts at startPage, but the first-page checks
     * compare it against the literal 1.
     */
    private int page = startPage;

    /**
     * Either flag stops the scroll listener from starting a request. noMoreData is set only when a
     * later page comes back empty and is never cleared.
     */
    private boolean loading, noMoreData;

    private Member currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miaosha_list);

        inflater = LayoutInflater.from(this);
        // The same placeholder is shown while an image loads and when it fails to load. Memory and
        // disk caching let recycled rows show a cover again without fetching it again.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true).cacheOnDisk(true).build();

        currentUser = CrashApplication.getInstance().getCurrentUser();
        // initViews has to run first, because requestGoods uses loadingLayout and emptyText and
        // bindListeners attaches listeners to listView.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        listView = null;
        progressBar = null;
        // Stops pending work on the shared ImageLoader instance and empties its memory cache when
        // the screen is destroyed.
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so Countly can track this screen as part of the session.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        Countly.sharedInstance().onStop();
    }

    private void bindListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Reacts only after scrolling stops, and only when the user has scrolled past
                // position 7. A list short enough to fit without reaching that position never asks
                // for more pages.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() > 7) {

                    // getCount includes the footer added in initViews, so this matches when the
                    // footer is the last visible row. For example, 10 goods plus the footer give a
                    // count of 11, and loading starts when the last visible position is 10.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        // loading blocks a second request while one is in flight. A failed load or
                        // a non-empty later page in parseGoods clears it.
                        if (!loading && !noMoreData) {
                            loading = true;
                            // The page number goes up before the request is sent. onError and both
                            // catch blocks lower it again if the load fails.
                            page++;
                            footerMore.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                            requestGoods();
                            footerMore
                                    .setText(getString(R.string.address_book_loading));
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Used before the first request and after any failure, so the footer is visible only during or
     * after a later-page load.
     */
    private void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerMore.setVisibility(View.GONE);
    }

    private void initData() {
        hideFooter();
        requestGoods();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.shake_list);
        progressBar = (ProgressBar) findViewById(R.id.pb_mzy_list);
        emptyText = (TextView) findViewById(R.id.tv_nodate);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_progb);

        // The footer is inflated once and added before any adapter is set, so it stays below every
        // row.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer,
                null, true);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.list_footer_progress);
        footerMore = (TextView) footerView.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerView);
    }

    private void requestGoods() {

        // Only the first page uses the full-screen loading layout. Later pages show their progress
        // in the footer instead.
        if (page == 1) {
            loadingLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.address_book_loading));
        }

        // The page number is the last path segment, and UrlBuilder then appends the app
        // parameters.
        String url = "http://192.168.2.9:8014/app/miaoshaGoods/list/" + page;
        url = UrlBuilder.appendAppParams(url);
        // Constructing the AuthRequest sends it. The overridden callbacks run when the response or
        // the error arrives.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingLayout.setVisibility(View.GONE);
                hideFooter();
                loading = false;
                // Page 1 is never lowered. If page 3 fails, page goes back to 2, and the next
                // scroll to the end asks for 3 again.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String result) {

                try {
                    Log.i("nwRequest result {}", result);
                    JSONObject jasonObject = new JSONObject(result);
                    // Expects {"data":{"list":[...]}}. A missing key throws, is logged, and
                    // resets the loading state.
                    JSONArray goods = jasonObject.getJSONObject("data").getJSONArray("list");
                    parseGoods(goods);
                    loadingLayout.setVisibility(View.GONE);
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

    private void parseGoods(JSONArray messageArray) {

        try {
            // Unknown JSON fields are ignored instead of failing the mapping. The date setting
            // affects only serialization, which this method never performs.
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS,
                    false);

            int length = messageArray.length();

            // There are three outcomes: rows were added, the first page is empty (shown as an
            // empty-list message), or a later page is empty (shown as the end of the data).
            if (length != 0) {
                MiaoshaGoods goods = null;
                for (int i = 0; i < length; i++) {
                    JSONObject jsonMessage = messageArray.getJSONObject(i);
                    goods = mapper.readValue(jsonMessage.toString(), MiaoshaGoods.class);
                    goodsList.add(goods);
                }
                // The first page creates the adapter and attaches it. Later pages reuse it, and
                // they also clear loading, which the scroll listener set.
                if (page == 1) {
                    adapter = new GoodsAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    loading = false;
                    adapter.notifyDataSetChanged();
                }
            } else if (length == 0 && page == 1) {

                loadingLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.MZY_list_nodate));
            } else {
                // loading stays true here, but the noMoreData check already blocks any further
                // requests.
                noMoreData = true;
                footerMore.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerMore.setText(getString(R.string.message_board_no_more_data));
            }
        } catch (Exception e) {
            // Handles a mapping failure the same way as a network failure: it hides the footer,
            // unlocks loading and rolls back the page.
            hideFooter();
            e.printStackTrace();
            loading = false;
            if (page > 1) {
                page--;
            }
        }
    }

    /**
     * Uses the row position as its item id and reads goodsList directly.
     */
    private final class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;

            GoodsHolder goodsHolder = null;

            // A new row view is inflated only when nothing can be recycled. Its child views are
            // cached in a holder stored as the tag.
            if (convertView == null) {
                goodsHolder = new GoodsHolder();
                view = inflater.inflate(R.layout.miaosha_list_item, null);
                goodsHolder.image = (ImageView) view.findViewById(R.id.shake_image);
                goodsHolder.title = (TextView) view.findViewById(R.id.shake_title);
                goodsHolder.time = (TextView) view.findViewById(R.id.shake_time);
                view.setTag(goodsHolder);
            } else {
                view = convertView;
                goodsHolder = (GoodsHolder) view.getTag();
            }
            net.syrivik.mima96.domain.miaosha.MiaoshaGoods goods = goodsList.get(position);
            goodsHolder.title.setText(goods.getGoodsName());
            // The row shows the start date and the end date joined by a separator character.
            goodsHolder.time.setText(goods.getStartDate() + "至" + goods.getEndDate());

            // A cover that is not blank and starts with "http" is used as it is. Any other value,
            // including a relative path such as "/img/a.jpg", gets the fixed host prefixed to it.
            String imgUrl = StringUtils.isNotBlank(goodsList.get(position).getCover()) && goodsList.get(position).getCover().startsWith("http") ? goodsList.get(position).getCover() : "https://oss.vendor.example" + goodsList.get(position).getCover();
            ImageLoader.getInstance().displayImage(imgUrl, goodsHolder.image, imageOptions);

            return view;
        }
    }

    /**
     * Caches a row's child views so that recycled rows avoid calling findViewById again.
     */
    private class GoodsHolder {

        ImageView image;
        TextView title, time;
        Button button;

    }

}
