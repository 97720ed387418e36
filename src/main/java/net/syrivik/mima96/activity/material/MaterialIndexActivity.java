/*
 * Builds a material home screen with a daily fortune card, an almanac card, a photo grid filtered
 * by category chips, a news list and a video grid. onCreate turns the xyLabel extra into a
 * categoryId, finds the views, binds adapters to the photos, newsList and videos lists, wires the
 * buttons and requests the home data. One second later it also requests the photos for that
 * categoryId. The home response fills the cards and hands its arrays to the parse methods, which
 * clear and refill the shared lists, notify the adapters and, for photos and news, resize the
 * views to fit their content. The category chips are rebuilt from categories and categoryId, and a
 * chip click updates categoryId, redraws the chips and fetches that category's photos.
 */
package net.syrivik.mima96.activity.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;

import app.material.adapter.MaterialVideoAdapter;
import app.material.adapter.NewsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import app.material.adapter.MaterialPhotoGridAdapter;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.LuckDayActivity;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.domain.Video;
import net.syrivik.mima96.domain.material.MaterialPhoto;
import net.syrivik.mima96.domain.material.MaterialPhotoCategory;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import enums.AgreementType;

public class MaterialIndexActivity extends Activity {

    /**
     * Both contexts are set to this activity in onCreate. They serve as the Context for intents,
     * toasts, adapters, inflation and AuthRequest.
     */
    public Context context;
    public Context activityContext;
    public ProgressBar progressBar;
    public Animation loadingAnimation;
    public ImageButton backButton;
    public RelativeLayout searchLayout;
    public TextView luckDayMoreClick;
    public RelativeLayout luckDayContent;
    public ImageView luckDayImage;
    public TextView luckDayToday;
    /**
     * Takes the id from msgInfo whenever the fortune message content is present in the home
     * response.
     */
    public Integer msgId;
    /**
     * Filled from the home response and passed as the "url" extra when the almanac "more" link is
     * tapped. It stays null until a home load succeeds.
     */
    public String huangliUrl;
    public TextView huangliMoreClick;
    public TextView huangliDate;
    public TextView huangliLunar;
    public TextView huangliYi;
    public TextView huangliJi;
    public TextView photoMoreClick;
    public LinearLayout categoryLayout;
    public GridView photoGridView;
    public MaterialPhotoGridAdapter photoAdapter;
    public TextView newsMoreClick;
    public ListView newsListView;
    public NewsListAdapter newsAdapter;
    public LinearLayout linearLayout;
    public TextView videoMoreClick;
    public GridView videoGridView;
    public MaterialVideoAdapter videoAdapter;
    public String logTag = getClass().getSimpleName();
    public JSONObject homeData;
    public final CrashApplication app = CrashApplication.getInstance();
    /**
     * Category chips are drawn in this order, so a chip's position equals its index here. After
     * parseCategories runs, index 0 holds the synthetic "全部" entry with an empty id.
     */
    public List<MaterialPhotoCategory> categories = new ArrayList<MaterialPhotoCategory>();

    /**
     * -1 highlights no chip. A blank label sets it to 0 in onCreate. initCourseCategoryData moves
     * it to the index whose id equals categoryId. For example, a label that matches no mapping
     * leaves categoryId as "", which equals the id of "全部", so index 0 gets highlighted anyway.
     */
    public int selectedCategoryIndex = -1;

    /**
     * These three lists are given to the adapters in initViews. The parse methods clear and refill
     * these same list objects rather than replacing them, then notify the adapters.
     */
    public List<MaterialPhoto> photos = new ArrayList<MaterialPhoto>();
    public List<News> newsList = new ArrayList<News>();
    public List<Video> videos = new ArrayList<Video>();
    public DisplayImageOptions displayOptions;
    /**
     * An empty string stands for all categories. It is set from the label in onCreate or by a chip
     * click, and it decides both which chip is highlighted and whether the home photoList is
     * shown.
     */
    public String categoryId = "";
    public String label;
    /**
     * Shared by every home request, across both network errors and parse failures. A retry is
     * issued only while it is below 3, so after the first failure at most three more attempts
     * follow, unless a pull-to-refresh starts a new chain.
     */
    public int retryCount = 0;
    public int pendingCount = 0;
    /**
     * Attached as the tag of each inflated chip view. The chip's click handler reads the category
     * title back through titleView.
     */
    public static class CategoryViewHolder {
        public TextView titleView;
        public View rootView;
    }

    public SwipeRefreshLayout swipeRefreshLayout;
    public void onDestroy() {
        super.onDestroy();
    }
    public void onPause() {
        super.onPause();
        // Drops queued Volley requests tagged "home" so their callbacks do not run against the
        // paused screen.
        CrashApplication.getHttpQueue().cancelAll("home");
    }

    public void onResume() {
        super.onResume();
    }
    public List<Ad> ads = new ArrayList<Ad>();
    public Member currentUser;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.material_index);
        activityContext = this;
        context = this;
        this.currentUser = app.getCurrentUser();
        Intent intent = getIntent();
        // The label may be absent, in which case it is null and isBlank treats it as blank.
        label = intent.getStringExtra("xyLabel");
        if (StringUtils.isBlank(label)) {
            selectedCategoryIndex = 0;
        }
        // Maps a known label to a fixed category id. A blank or unmatched label leaves categoryId
        // as "", which selects all photos.
        if (AgreementType.SSED.getValue().equals(label)) {
            categoryId = "201602";
        } else if (AgreementType.SSJD.getValue().equals(label)) {
            categoryId = "201612";
        } else if (AgreementType.SSSD.getValue().equals(label)) {
            categoryId = "201613";
        } else if (AgreementType.QXSZ.getValue().equals(label)) {
            categoryId = "201603";
        } else if (AgreementType.QXXX.getValue().equals(label)) {
            categoryId = "201610";
        } else if (AgreementType.QXQS.getValue().equals(label)) {
            categoryId = "201611";
        } else if (AgreementType.OHCARD.getValue().equals(label)) {
            categoryId = "201605";
        } else if (AgreementType.NLSP.getValue().equals(label)) {
            categoryId = "201606";
        } else if (AgreementType.XDLSP.getValue().equals(label)) {
            categoryId = "201609";
        }
        Log.i("xyLabel ", String.valueOf(label));
        // initViews must run first, because the listeners bound next and the adapters and swipe
        // layout used by ajaxLoadList are all created there.
        this.initViews();

        this.initData();
        this.bindClickListeners();
        this.ajaxLoadList();
        // The home response fills photos through parsePhotos only when no category is
        // preselected, so it does not overwrite this request's photos.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getPhotoData(categoryId);
            }
        };
        // The photo request is posted to run on this thread's looper one second after onCreate,
        // and its categoryId is read when the runnable runs. The delay lets the home response
        // usually build the category chips before this request's photos arrive.
        handler.postDelayed(runnable, 1000);
    }

    public void initData() {
    }

    public void onStart() {
        super.onStart();
        // Paired with the onStop call so Countly can track the session while the activity is
        // visible.
        Countly.sharedInstance().onStart(this);
    }

    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Every view, adapter and listener used later is set up here, so this must run before any
     * parse method tries to notify an adapter or resize a view.
     */
    public final void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_btn);

        searchLayout = (RelativeLayout) findViewById(R.id.home_search_rl);

        luckDayMoreClick = (TextView) findViewById(R.id.yunshi_more_click);
        // The cast requires this layout view to be a RoundHomeImgView. The field keeps it as a
        // plain ImageView, which the image loader then targets.
        luckDayImage = (RoundHomeImgView) findViewById(R.id.yunshi_img_left_iv);
        luckDayToday = (TextView) findViewById(R.id.yunshi_today_tv);
        luckDayContent = (RelativeLayout) findViewById(R.id.yunshi_content_rl);

        huangliMoreClick = (TextView) findViewById(R.id.huangli_more_click);
        huangliDate = (TextView) findViewById(R.id.huangli_date_tv);
        huangliLunar = (TextView) findViewById(R.id.huangli_nongli_tv);
        huangliYi = (TextView) findViewById(R.id.huangli_yi_tv);
        huangliJi = (TextView) findViewById(R.id.huangli_ji_tv);

        photoMoreClick = (TextView) findViewById(R.id.photo_more_click);
        categoryLayout = (LinearLayout) findViewById(R.id.course_category_ll);

        photoGridView = (GridView) findViewById(R.id.photo_gridview);
        photoAdapter = new MaterialPhotoGridAdapter(this.activityContext, photos);
        photoGridView.setAdapter(photoAdapter);

        newsMoreClick = (TextView) findViewById(R.id.news_more_click);
        newsListView = (ListView) findViewById(R.id.news_listview);
        newsAdapter = new NewsListAdapter(this.activityContext, newsList);
        newsListView.setAdapter(newsAdapter);

        videoMoreClick = (TextView) findViewById(R.id.video_more_click);
        videoGridView = (GridView) findViewById(R.id.video_gridview);
        videoAdapter = new MaterialVideoAdapter(this.activityContext, videos);
        videoGridView.setAdapter(videoAdapter);

        // A pull gesture only restarts the home request. The spinner stops in both onError and
        // onSuccess of that request.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        //设置刷新时动画的颜色，可以设置4个
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the home request reruns here. The category chips are rebuilt from the field
                // categoryId, which a chip click sets to the tapped category. So after a refresh that
                // chip stays highlighted, and the home photoList fills the grid only for "全部".
                ajaxLoadList();
            }
        });
    }

    public final void bindClickListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MaterialIndexActivity.this.context, SearchActivity.class);
                startActivity(intent);
            }
        });

        // The fortune "more" link and the fortune card below use the same handler logic, so a
        // change to one should be copied to the other.
        this.luckDayMoreClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Properties props = new Properties();
                props.setProperty("name", "luckday");

                // When the device is offline the handler shows a toast and returns before
                // recording the event or opening LuckDayActivity.
                if (!NetworkUtils.isNetworkAvailable(MaterialIndexActivity.this.context)) {
                    Toast.makeText(MaterialIndexActivity.this.context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The analytics event carries the app version, the platform and the "home" source
                // as segments, with a count of 1.
                Map<String, Object> segments = new HashMap<String, Object>();
                segments.put("appVersion", "Android" + CrashApplication.version);
                segments.put("appPlat", "Android");
                segments.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("DAILYFORTUNE", segments, 1);
                final Intent intent = new Intent(MaterialIndexActivity.this.activityContext, LuckDayActivity.class);
                startActivity(intent);
            }
        });
        this.luckDayContent.setOnClickListener(new View.OnClickListener() {//界面跳转
            public void onClick(View v) {
                Properties props = new Properties();
                props.setProperty("name", "luckday");

                if (!NetworkUtils.isNetworkAvailable(MaterialIndexActivity.this.context)) {
                    Toast.makeText(MaterialIndexActivity.this.context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> segments = new HashMap<String, Object>();
                segments.put("appVersion", "Android" + CrashApplication.version);
                segments.put("appPlat", "Android");
                segments.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("DAILYFORTUNE", segments, 1);
                final Intent intent = new Intent(MaterialIndexActivity.this.activityContext, LuckDayActivity.class);
                startActivity(intent);
            }
        });
        this.huangliMoreClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(MaterialIndexActivity.this.context)) {
                    Toast.makeText(MaterialIndexActivity.this.context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The intent passes the almanac page to a shared web view under the title "万年历".
                // The url may be null if no home load has succeeded yet.
                Intent intent = new Intent(getApplicationContext(), WebViewCommonActivity.class);
                intent.putExtra("url", huangliUrl);
                intent.putExtra("title", "万年历");
                startActivity(intent);
            }
        });

        // The three "more" links open their full list screens without passing the current
        // categoryId.
        this.photoMoreClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final Intent intent = new Intent(MaterialIndexActivity.this.activityContext, MaterialPhotoListActivity.class);
                startActivity(intent);
            }
        });
        this.newsMoreClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(MaterialIndexActivity.this.activityContext, MaterialNewListActivity.class);
                startActivity(intent);
            }
        });
        this.videoMoreClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(MaterialIndexActivity.this.activityContext, MaterialVideoListActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 動態設置ListView的高度
     */
    public final void setListViewHeight(ListView listView) {
        // 獲取ListView對應的Adapter
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        Log.i(logTag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
        // Items are measured with 0, 0, which means an unspecified size, so each item reports its
        // natural height. A new view is built for every item because convertView is null.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回數據項的數目
            View listItem = listAdapter.getView(i, null, listView); // 把／所有項的高度／累加
            listItem.measure(0, 0); // 計算子項View的寬高
            totalHeight += listItem.getMeasuredHeight();
            // 統計所有子項的總高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With n items there are n - 1 dividers. For example, 3 items of 100 px with 2 px dividers
        // give 300 + 2 * 2 = 304. parseNews only reaches this call with at least one item.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 動態設置GridView的高度
     */
    public final void setGridViewHeight(GridView gridView) {
        // 獲取GridView的adapter
        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Adds the heights of one item per row of four, a partial last row included. For example,
        // 10 items give 3 rows and sum the heights of items 0, 1 and 2.
        int totalHeight = 0;
        // 每4項算一行，累加每行首項的高度
        for (int i = 0; i < (listAdapter.getCount() + 3) / 4; i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            // 計算子項View 的寬高
            listItem.measure(0, 0);
            // 統計所有子項的總高度
            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The height is set to the summed item heights alone, with no spacing term added.
        params.height = totalHeight;

        // 設置參數
        gridView.setLayoutParams(params);
    }

    /**
     * Removes every chip and rebuilds the whole row from categories. It does nothing while
     * categories is empty. A call made when no id equals categoryId keeps the previous
     * selectedCategoryIndex.
     */
    public void initCourseCategoryData() {
        if (categories.size() > 0) {
            categoryLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f);
            Log.i("photoCategoryList", String.valueOf(categories.size()));

            for (int i = 0; i < categories.size(); i++) {
                // The comparison calls equals on the category id, so a category whose id is null
                // would throw here.
                if (categories.get(i).getId().equals(categoryId)) {
                    selectedCategoryIndex = i;
                }
                Log.i("categoryId index", categories.get(i).getId());
                Log.i("categoryId index", String.valueOf(i));
                Log.i("categoryId  ", String.valueOf(categoryId));
                Log.i("categoryId  indexset ", String.valueOf(selectedCategoryIndex));
                // The chip is inflated with attachToRoot false so it can be added below with the
                // shared weighted layout params.
                final View rootView = LayoutInflater.from(this.context).inflate(R.layout.xx_offline_course_category_item, this.categoryLayout, false);
                final CategoryViewHolder holder = new CategoryViewHolder();
                holder.titleView = (TextView) rootView.findViewById(R.id.title);
                rootView.setTag(holder);
                holder.titleView.setText(categories.get(i).getTitle());

                if (selectedCategoryIndex == i) {
                    holder.titleView.setTextColor(this.getResources().getColor(R.color.white));
                    holder.titleView.setBackground(this.getResources().getDrawable(R.drawable.btn_purple_shape));
                } else {
                    holder.titleView.setTextColor(this.getResources().getColor(R.color.gray));
                    holder.titleView.setBackground(this.getResources().getDrawable(R.drawable.btn_gray_shape));
                }

                // The handler looks the category up by its displayed title instead of by i, and
                // the first equal title wins. If no title matches, for example because a title has
                // surrounding spaces that trim removed, targetCategoryId stays "" and all photos
                // are requested.
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = holder.titleView.getText().toString().trim();
                        String targetCategoryId = "";
                        for (int j = 0; j < categories.size(); j++) {
                            if (categories.get(j).getTitle().equals(title)) {
                                selectedCategoryIndex = j;

                                // 然后获取对应索引处的 ID
                                targetCategoryId = categories.get(j).getId();
                                break;
                            }
                        }
                        // categoryId must be updated before the redraw so the tapped chip is the
                        // one highlighted. The redraw also replaces the view that was just
                        // clicked.
                        categoryId = targetCategoryId;
                        initCourseCategoryData();
                        getPhotoData(targetCategoryId);
                    }

                });

                this.categoryLayout.addView(rootView, layoutParams);
            }
        }
    }

    public void ajaxLoadList() {
        // The user id is part of the path. appendAppParams adds the app's common query parameters.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/material/index/v8/home/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The spinner is stopped before any retry, so retries run without a visible
                // refresh indicator.
                swipeRefreshLayout.setRefreshing(false);
                // The check comes before the increment. With retryCount values of 0, 1 and 2 a
                // retry is made; at 3 or more none is, and no toast is shown on this path.
                if (retryCount < 3) {
                    ajaxLoadList();
                }
                retryCount++;
            }

            @Override
            public void onSuccess(String responseBody) {
                Log.i("TAG", "onMySuccess: " + responseBody);

                try {
                    swipeRefreshLayout.setRefreshing(false);
                    JSONObject response = new JSONObject(responseBody);
                    // Code 0 means success. Any other code shows the server's message and does not
                    // retry.
                    if (response.getInt("code") == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = response.getJSONObject("data");

                        // The fortune text and id are read only when msgInfo and its content are
                        // both non-null.
                        if (!data.isNull("msgInfo") && !data.getJSONObject("msgInfo").isNull("content")) {
                            luckDayToday.setText(data.getJSONObject("msgInfo").getString("content"));
                            msgId = data.getJSONObject("msgInfo").getInt("id");
                        }
                        if (!data.isNull("msgInfo") && !data.getJSONObject("msgInfo").isNull("path")) {

                            // A path starting with "http" is used as it is. Any other path, a
                            // blank one included, is prefixed with the image host.
                            if (StringUtils.isNotBlank(data.getJSONObject("msgInfo").getString("path")) && data.getJSONObject("msgInfo").getString("path").startsWith("http")) {
                                ImageLoader.getInstance().displayImage(data.getJSONObject("msgInfo").getString("path"), luckDayImage, displayOptions);

                            } else {
                                ImageLoader.getInstance().displayImage("https://oss.app.example" + data.getJSONObject("msgInfo").getString("path"), luckDayImage, displayOptions);
                            }
                        }

                        // huangliData and the keys read right after it are required. If one is
                        // missing, a JSONException goes to the outer catch and triggers a retry,
                        // leaving the later sections unfilled.
                        JSONObject huangliData = data.getJSONObject("huangliData");
                        String date = huangliData.getString("date");
                        String xingqi = huangliData.getString("xingqi");

                        // The date is expected to have at least three parts separated by dashes.
                        // For parts a-b-c and a xingqi value of w, the text becomes a年b月c日(w).
                        String year = date.split("-")[0];
                        String month = date.split("-")[1];
                        String day = date.split("-")[2];

                        date = year + "年" + month + "月" + day + "日";
                        date = date + "(" + xingqi + ")";
                        huangliDate.setText(date);
                        // This inner try keeps a missing nongli or tgdz from failing the whole
                        // response. In that case only the lunar line is hidden.
                        try {
                            String huangliLunarStr = huangliData.getString("nongli");

                            String tgdz = huangliData.getString("tgdz");
                            // With nongli N, "A,B,C" gives "AN BC", and "A,B,C,D" gives "AN BC D".
                            // More than four parts give an empty string. A string of commas alone
                            // splits into zero parts and leaves N unchanged.
                            String[] tgdzArr = tgdz.split(",");
                            if (tgdzArr.length == 4) {
                                huangliLunarStr = tgdzArr[0] + huangliLunarStr + " " + tgdzArr[1] + tgdzArr[2] + " " + tgdzArr[3];
                            } else if (tgdzArr.length == 3) {
                                huangliLunarStr = tgdzArr[0] + huangliLunarStr + " " + tgdzArr[1] + tgdzArr[2];
                            } else if (tgdzArr.length == 2) {
                                huangliLunarStr = tgdzArr[0] + huangliLunarStr + " " + tgdzArr[1];
                            } else if (tgdzArr.length == 1) {
                                huangliLunarStr = tgdzArr[0] + huangliLunarStr;
                            } else if (tgdzArr.length != 0) {
                                huangliLunarStr = "";
                            }
                            huangliLunar.setText(huangliLunarStr);
                        } catch (Exception e) {
                            huangliLunar.setVisibility(View.GONE);
                        }

                        // The "old" text of every entry is joined with a trailing space after each
                        // entry. An empty array leaves the text empty.
                        JSONArray yi = huangliData.getJSONArray("yi");
                        String yiStr = "";
                        for (int i = 0; i < yi.length(); i++) {
                            yiStr += yi.getJSONObject(i).getString("old") + " ";
                        }
                        huangliYi.setText(yiStr);

                        String jiStr = "";
                        JSONArray ji = huangliData.getJSONArray("ji");
                        for (int i = 0; i < ji.length(); i++) {
                            jiStr += ji.getJSONObject(i).getString("old") + " ";
                        }
                        huangliJi.setText(jiStr);
                        huangliUrl = data.getString("huangliUrl");


                        JSONArray photoList = data.getJSONArray("photoList");
                        JSONArray photoCategoryList = data.getJSONArray("photoCate");
                        Log.i("photoList", photoList.toString());
                        // The home photoList fills the grid only when "全部" is active. Otherwise
                        // photos come from getPhotoData for the chosen category.
                        if (StringUtils.isBlank(categoryId)) {
                            parsePhotos(photoList);
                        }
                        // The categories are parsed after the photos, and parsing them rebuilds
                        // the chips using the current categoryId.
                        parseCategories(photoCategoryList);

                        JSONArray newsList = data.getJSONArray("newsList");
                        Log.i("newsList", newsList.toString());
                        parseNews(newsList);

                        JSONArray videosJson = data.getJSONArray("videoList");
                        Log.i("videoList", videosJson.toString());
                        parseVideos(videosJson);
                    } else {
                        Toast.makeText(MaterialIndexActivity.this.context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (retryCount < 3) {
                        ajaxLoadList();
                    } else {
                        Toast.makeText(MaterialIndexActivity.this.context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                    }
                    retryCount++;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The parameter shadows the categoryId field. cateId is appended after appendAppParams, so an
     * empty id produces "&cateId=" with no value.
     */
    public void getPhotoData(String categoryId) {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/material/index/v8/photoListByCate?userId=" + CrashApplication.getInstance().getUid()) + "&cateId=" + categoryId;
        Log.i("getCourseData", "url: " + url);
        new AuthRequest(context, Request.Method.GET, url, "index_randGuide", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The loading animation is cancelled and cleared on both paths when one is set.
                if (loadingAnimation != null) {
                    loadingAnimation.cancel();
                    loadingAnimation = null;
                }
            }

            @Override
            public void onSuccess(String responseBody) {
                Log.i("getCourseData", "onMySuccess: " + responseBody);
                try {
                    if (loadingAnimation != null) {
                        loadingAnimation.cancel();
                        loadingAnimation = null;
                    }
                    JSONObject response = new JSONObject(responseBody);
                    // Only code 0 refreshes the grid. This request is never retried, and on a
                    // failure the previous photos stay visible.
                    if (response.getInt("code") == 0) {
                        JSONArray listJson = response.getJSONObject("data").getJSONArray("list");
                        Log.i("listJson", listJson.toString());

                        parsePhotos(listJson);
                    } else {
                        Toast.makeText(MaterialIndexActivity.this.context, response.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Rebuilds categories with "全部" first, then adds every parsed entry not already present
     * according to the model's equals.
     */
    public final void parseCategories(JSONArray response) {
        try {
            this.categories.clear();

            MaterialPhotoCategory category = new MaterialPhotoCategory();
            category.setId("");
            category.setTitle("全部");

            this.categories.add(category);

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int len = response.length();
            // An empty server list returns before initCourseCategoryData, so the chips drawn
            // earlier stay on screen while categories holds only "全部".
            if (len == 0) {
                return;
            }

            for (int i = 0; i < len; i++) {
                JSONObject begin = response.getJSONObject(i);

                MaterialPhotoCategory model = objectMapper.readValue(begin.toString(), MaterialPhotoCategory.class);
                if (!categories.contains(model)) {
                    categories.add(model);
                }
            }
            initCourseCategoryData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the grid's contents, skipping entries equal to one already added. An empty array
     * clears the grid and resizes it to zero height.
     */
    public final void parsePhotos(JSONArray response) {
        try {
            this.photos.clear();

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int len = response.length();
            for (int i = 0; i < len; i++) {
                JSONObject begin = response.getJSONObject(i);
                Log.i("video item {}", "");

                MaterialPhoto model = objectMapper.readValue(begin.toString(), MaterialPhoto.class);
                if (!photos.contains(model)) {
                    photos.add(model);
                }
            }
            // 列表為空時也刷新，以清空舊的圖片
            photoAdapter.notifyDataSetChanged();
            setGridViewHeight(photoGridView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty input refreshes the adapter and returns before the height pass.
     */
    public final void parseNews(JSONArray response) {
        // Clears the list first, so a failure while mapping leaves only the entries added before
        // it, and the adapter is not notified.
        try {
            this.newsList.clear();

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int len = response.length();
            if (len == 0) {
                newsAdapter.notifyDataSetChanged();
                return;
            }
            JSONObject json = response.getJSONObject(0);
            for (int i = 0; i < len; i++) {
                JSONObject begin = response.getJSONObject(i);

                News model = objectMapper.readValue(begin.toString(), News.class);
                if (!newsList.contains(model)) {
                    newsList.add(model);
                }
            }
            newsAdapter.notifyDataSetChanged();

            setListViewHeight(newsListView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty input also refreshes the adapter, so a cleared list is shown. The video grid height is
     * not recomputed here.
     */
    public final void parseVideos(JSONArray response) {
        // Duplicates, as judged by the model's equals, are skipped. A mapping failure stops the
        // loop before the adapter is notified.
        try {
            this.videos.clear();

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int len = response.length();
            for (int i = 0; i < len; i++) {
                JSONObject begin = response.getJSONObject(i);
                Log.i("video item {}", "");

                Video model = objectMapper.readValue(begin.toString(), Video.class);
                if (!videos.contains(model)) {
                    videos.add(model);
                }
            }
            videoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleEmptyList(JSONArray response) {

    }

    public void getServerUser() {
        // Returns silently when the device is offline, and no request is made.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        new AuthRequest(context, Request.Method.GET, url, "member_info", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    JSONObject data = response.getJSONObject("data");
                    // getString yields the user value as JSON text. When isSubcompanyDeputy is
                    // present, that flag is copied into the user object before it is serialized
                    // again.
                    String userStr = data.getString("user");
                    if (data.has("isSubcompanyDeputy")) {
                        JSONObject userJson = data.getJSONObject("user");
                        userJson.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        userStr = userJson.toString();
                    }
                    // The merged user JSON is saved under LOCAL_USER_INFOS. Any parse or type
                    // error skips the save entirely.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
