/*
 * Builds a home screen from one per-user JSON payload and fills several sections from it: a daily
 * message with an image, a huangli block, photo category chips over a photo grid, a news list and
 * a video grid. onCreate reads the "xyLabel" extra to pick a preselected photo category. It then
 * binds views and adapters, wires click handlers and requests the home payload, and one second
 * later requests photos for the chosen category. The adapters are built over the photos, newsList
 * and videos lists, and each parse method clears and refills its list in place before notifying
 * its adapter. selectedCategoryIndex and categoryId hold the current photo category, shared by
 * onCreate, the home response, the chip rebuild and the chip clicks.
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

import app.material.adapter.MaterialVideoAdapter;
import app.material.adapter.NewsListAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import enums.AgreementType;

import app.material.adapter.MaterialPhotoGridAdapter;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.cm.V9YunshiActivity;
import net.syrivik.mima96.activity.search.V9SearchActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.domain.Video;
import net.syrivik.mima96.domain.material.MaterialPhoto;
import net.syrivik.mima96.domain.material.MaterialPhotoCategory;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class V9MaterialIndexActivity extends Activity {

    protected Member currentMember;
    /**
     * Holds the runtime simple class name, so a subclass logs under its own name;
     * setListViewHeight uses it as its log tag.
     */
    protected String tag = getClass().getSimpleName();

    /**
     * Fetched when the instance is created, before onCreate runs; it supplies the current user,
     * the uid placed in every request URL, the shared HTTP queue and property storage.
     */
    protected final CrashApplication application = CrashApplication.getInstance();
    /**
     * Set to this activity in onCreate and used for requests, toasts and inflating category chips,
     * so it is null until onCreate runs.
     */
    protected Context appContext;
    protected ProgressBar loadingBar;
    private SwipeRefreshLayout refreshLayout;
    protected JSONObject cachedJson;
    private Animation loadingAnimation;
    protected DisplayImageOptions displayOptions;

    public ImageButton backButton;
    protected RelativeLayout searchLayout;
    /**
     * Read from the launching intent; a blank value preselects the first category chip, and a
     * known label maps to a fixed category id.
     */
    protected String xyLabel;
    protected TextView yunshiMoreView;
    protected TextView yunshiTodayView;
    protected ImageView yunshiImageView;
    /**
     * Set from msgInfo.id, only when the home response carries a non-null msgInfo.content.
     */
    protected Integer msgId;
    protected RelativeLayout yunshiContentLayout;
    protected TextView huangliYiView;
    protected TextView huangliJiView;
    protected TextView huangliMoreView;
    protected TextView huangliDateView;
    protected TextView huangliLunarView;
    /**
     * Filled from the home response and passed as the "url" extra when huangliMoreView is tapped;
     * it stays null until a home load succeeds.
     */
    protected String huangliUrl;

    public TextView photoMoreView;
    protected LinearLayout categoryLayout;
    protected GridView photoGridView;
    protected MaterialPhotoGridAdapter photoAdapter;
    /**
     * After parseCategories runs, index 0 is always a locally made "全部" entry with an empty id,
     * followed by the server categories in response order.
     */
    private List<MaterialPhotoCategory> categories = new ArrayList<MaterialPhotoCategory>();
    /**
     * -1 means no chip is highlighted yet; 0 is the "全部" entry. initCourseCategoryData overwrites
     * it whenever a category id equals categoryId.
     */
    protected int selectedCategoryIndex = -1;
    /**
     * Empty means all photos. It is sent as the cateId query value, and it decides whether the
     * home payload's photoList fills the grid.
     */
    protected String categoryId = "";
    /**
     * Passed to photoAdapter in bindViews; parsePhotos clears and refills this same list instead
     * of replacing it.
     */
    protected List<MaterialPhoto> photos = new ArrayList<MaterialPhoto>();

    public TextView newsMoreView;
    protected ListView newsListView;
    protected NewsListAdapter newsAdapter;
    protected List<News> newsList = new ArrayList<News>();

    public TextView videoMoreView;
    protected GridView videoGridView;
    protected MaterialVideoAdapter videoAdapter;
    protected List<Video> videos = new ArrayList<Video>();

    private Context activityContext;
    /**
     * Counts failed home loads from both the network error path and the response parse path. A
     * retry is sent only while it is below 3, and it is incremented after each failure, so one
     * load gets at most three retries.
     */
    private int retryCount = 0;
    private LinearLayout unusedLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_material_index);
        // Must be assigned before bindViews, because the three adapters are built with
        // activityContext.
        activityContext = this;
        appContext = this;
        // Read once at creation; nothing here refreshes it afterward.
        currentMember = application.getCurrentUser();
        Intent intent = getIntent();
        xyLabel = intent.getStringExtra("xyLabel");
        // A null, empty or whitespace-only label preselects index 0, the "全部" chip.
        if (StringUtils.isBlank(xyLabel)) {
            selectedCategoryIndex = 0;
        }
        // Each comparison calls equals on the enum label, so a null xyLabel does not throw. A
        // label matching none of them leaves categoryId empty. That empty id later equals the "全部"
        // entry's id, so that chip is highlighted either way.
        if (AgreementType.SSED.getLabel().equals(xyLabel)) {
            categoryId = "201602";
        } else if (AgreementType.SSJD.getLabel().equals(xyLabel)) {
            categoryId = "201612";
        } else if (AgreementType.SSSD.getLabel().equals(xyLabel)) {
            categoryId = "201613";
        } else if (AgreementType.QXSZ.getLabel().equals(xyLabel)) {
            categoryId = "201603";
        } else if (AgreementType.QXXX.getLabel().equals(xyLabel)) {
            categoryId = "201610";
        } else if (AgreementType.QXQS.getLabel().equals(xyLabel)) {
            categoryId = "201611";
        } else if (AgreementType.OHCARD.getLabel().equals(xyLabel)) {
            categoryId = "201605";
        } else if (AgreementType.NLSP.getLabel().equals(xyLabel)) {
            categoryId = "201606";
        } else if (AgreementType.XDLSP.getLabel().equals(xyLabel)) {
            categoryId = "201609";
        }
        Log.i("xyLabel ", String.valueOf(xyLabel));
        // The order matters: bindClickListeners and ajaxLoadList dereference the views, adapters
        // and refreshLayout that bindViews assigns, so bindViews must run first.
        bindViews();
        initData();
        bindClickListeners();
        ajaxLoadList();
        initSystemBar();
        //  根据默认分类id查询照片
        Handler handler = new Handler();
        // The Handler is created on the main thread, so the photo fetch runs there one second
        // later. The "photoList" from ajaxLoadList only fills the photos list when no category
        // is preselected.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //需要延时的代码
                getPhotoData(categoryId);
            }
        }, 1000);


    }

    /**
     * Empty hook that onCreate calls after bindViews and before the click listeners are set.
     */
    public void initData() {

    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(V9MaterialIndexActivity.this, true);
    }

    /**
     * Rebuilds photos from listJson, mapping each element with Jackson. Any exception is caught
     * and printed, which leaves photos holding only the items added before the failure, with no
     * adapter notify and no grid resize.
     */
    private void parsePhotos(JSONArray listJson) {
        try {
            photos.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown fields are ignored, so a property that MaterialPhoto lacks does not abort
            // the whole list.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = listJson.length();
            if (length != 0) {
                JSONObject jsonObject;
                for (int i = 0; i < length; i++) {
                    jsonObject = listJson.getJSONObject(i);
                    Log.i("video item {}", "");
                    MaterialPhoto obj = objectMapper.readValue(jsonObject.toString(), MaterialPhoto.class);
                    // contains compares with MaterialPhoto.equals, scanning every item added so
                    // far, so an element equal to an earlier one is dropped.
                    if (!photos.contains(obj)) {
                        photos.add(obj);
                    }
                }
            }
            // Runs for an empty array too; the grid then gets a height of 0 from
            // setGridViewHeight.
            photoAdapter.notifyDataSetChanged();
            setGridViewHeight(photoGridView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same clear, map, skip-equal-items, notify pattern as parsePhotos. No height is
     * set here, so the video grid keeps its layout height.
     */
    private void parseVideos(JSONArray listJson) {
        try {
            videos.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = listJson.length();
            if (length != 0) {
                JSONObject jsonObject;
                for (int i = 0; i < length; i++) {
                    jsonObject = listJson.getJSONObject(i);
                    Log.i("video item {}", "");
                    Video obj = objectMapper.readValue(jsonObject.toString(), Video.class);
                    if (!videos.contains(obj)) {
                        videos.add(obj);
                    }
                }
            }
            // This runs even for an empty array, so a cleared list is always shown.
            videoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds categories as the "全部" entry followed by the server categories. If any mapping
     * fails, the exception is only printed and the chips are not rebuilt.
     */
    private void parseCategories(JSONArray listJson) {
        try {
            categories.clear();
            // 添加一个类目显示全部
            MaterialPhotoCategory defaultCategory = new MaterialPhotoCategory();
            defaultCategory.setId("");
            defaultCategory.setTitle("全部");
            categories.add(defaultCategory);

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = listJson.length();
            if (length != 0) {
                JSONObject jsonObject;
                for (int i = 0; i < length; i++) {
                    jsonObject = listJson.getJSONObject(i);
                    MaterialPhotoCategory obj = objectMapper.readValue(jsonObject.toString(), MaterialPhotoCategory.class);
                    if (!categories.contains(obj)) {
                        categories.add(obj);
                    }
                }
                // Called only when the server sent at least one category. With an empty array,
                // categories holds just the default entry while the chip row keeps whatever chips
                // it already showed.
                initCourseCategoryData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern as parsePhotos, applied to the news list; the list view is resized only when
     * the array is non-empty, so an empty response keeps the previous height.
     */
    private void parseNews(JSONArray listJson) {
        try {
            newsList.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = listJson.length();
            if (length != 0) {
                JSONObject jsonObject = listJson.getJSONObject(0);
                JSONObject jsonObject1;
                for (int i = 0; i < length; i++) {
                    jsonObject1 = listJson.getJSONObject(i);
                    News obj = objectMapper.readValue(jsonObject1.toString(), News.class);
                    if (!newsList.contains(obj)) {
                        newsList.add(obj);
                    }
                }
                // setListViewHeight measures through the adapter's getCount and getView, and it
                // runs here before notifyDataSetChanged.
                setListViewHeight(newsListView);
            }
            // This runs even for an empty array, so a cleared list is always shown.
            newsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests one category's photos. The base URL already carries a query string from userId, so
     * appending cateId with "&" after the app params keeps the URL valid. An empty categoryId
     * sends "cateId=" with no value, which is also what the "全部" chip sends.
     */
    public void getPhotoData(String categoryId) {
        String url = "https://api.appserver.example/apiv3/app/a2i/material/index/v8/photoListByCate?userId=" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        url = url + "&cateId=" + categoryId;
        Log.i("getCourseData", "url: " + url);

        // The anonymous AuthRequest subclass receives the response through onSuccess and onError;
        // the activity context, GET method, URL, the "index_randGuide" string and false are passed
        // as they stand.
        AuthRequest mRequest = new AuthRequest(this.appContext, Method.GET, url, "index_randGuide", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The animation is cancelled and cleared on both the error and success paths, so
                // it never outlives the request.
                if (loadingAnimation != null) {
                    loadingAnimation.cancel();
                    loadingAnimation = null;
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("getCourseData", "onMySuccess: " + response);
                try {
                    if (loadingAnimation != null) {
                        loadingAnimation.cancel();
                        loadingAnimation = null;
                    }
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    // A code of 0 is treated as success, and data.list replaces the photo grid.
                    // Any other code shows the server's "message" as a toast and leaves the grid
                    // unchanged.
                    if (code == 0) {
                        JSONObject dataJson = jsonObj.getJSONObject("data");
                        JSONArray listJson = dataJson.getJSONArray("list");
                        Log.i("listJson", listJson.toString());
                        parsePhotos(listJson);
                    } else {
                        Toast.makeText(appContext, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the home payload and fills the sections in a fixed order: message, huangli, photos
     * (only when categoryId is empty), categories, news and videos. An exception anywhere in that
     * sequence skips the remaining sections and keeps those already filled. It also triggers the
     * retry logic.
     */
    public void ajaxLoadList() {
        String url = "https://api.appserver.example/apiv3/app/a2i/material/index/v8/home/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);

        AuthRequest mRequest = new AuthRequest(this.appContext, Method.GET, url, "index_home", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Stops the pull-to-refresh spinner before retrying; the retried request does not
                // restart it.
                refreshLayout.setRefreshing(false);
                // 重试3次
                if (retryCount < 3) {
                    // The retry reuses this same method, so each retry is a full new home request
                    // with its own callbacks.
                    ajaxLoadList();
                }
                retryCount++;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    // The spinner is stopped before parsing, so it stops even when parsing later
                    // throws.
                    refreshLayout.setRefreshing(false);
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    if (code == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject dataObj = jsonObj.getJSONObject("data");

                        // isNull is true for both a missing key and a JSON null. content and path
                        // are checked separately, so a message can show text without an image or
                        // an image without text.
                        if (!dataObj.isNull("msgInfo")&&!dataObj.getJSONObject("msgInfo").isNull("content")) {
                            yunshiTodayView.setText(dataObj.getJSONObject("msgInfo").getString("content"));
                            msgId = dataObj.getJSONObject("msgInfo").getInt("id");
                        }
                        if (!dataObj.isNull("msgInfo")&&!dataObj.getJSONObject("msgInfo").isNull("path")) {
                            // A path starting with "http" (which includes "https") is loaded as
                            // is. Any other value, including a blank one, is treated as relative
                            // and prefixed with the image host, so a blank path requests just the
                            // host.
                            if (StringUtils.isNotBlank(dataObj.getJSONObject("msgInfo").getString("path")) && dataObj.getJSONObject("msgInfo").getString("path").startsWith("http")) {
                                ImageLoader.getInstance().displayImage(dataObj.getJSONObject("msgInfo").getString("path"), yunshiImageView, displayOptions);
                            } else {
                                ImageLoader.getInstance().displayImage("https://oss.appserver.example" + dataObj.getJSONObject("msgInfo").getString("path"), yunshiImageView, displayOptions);
                            }
                        }
                        // huangliData is required: a missing key throws into the outer catch,
                        // which skips every later section and retries.
                        JSONObject huangliDataJson = dataObj.getJSONObject("huangliData");
                        String date = huangliDataJson.getString("date");
                        String xingqi = huangliDataJson.getString("xingqi");
                        // The date must have at least three "-"-separated parts. For example,
                        // "a-b-c" becomes "a年b月c日", and fewer parts throw into the outer catch.
                        String[] arr = date.split("-");
                        String dateStr = arr[0] + "年" + arr[1] + "月" + arr[2] + "日";
                        dateStr += "(" + xingqi + ")";
                        huangliDateView.setText(dateStr);
                        // This inner try keeps a missing nongli or tgdz from aborting the rest;
                        // the lunar view is hidden instead.
                        try {
                            String nongliStr = huangliDataJson.getString("nongli");
                            // tgdz is split on commas and its parts are placed around nongli. With
                            // nongli "N", "A,B,C,D" gives "AN BC D", "A,B,C" gives "AN BC", and
                            // "A" gives "AN". A value of "," splits to zero parts and leaves
                            // nongli alone, and five or more parts give an empty string.
                            String[] arr2 = huangliDataJson.getString("tgdz").split(",");
                            if (arr2.length == 4) {
                                nongliStr = arr2[0] + nongliStr + " " + arr2[1] + arr2[2] + " " + arr2[3];
                            } else if (arr2.length == 3) {
                                nongliStr = arr2[0] + nongliStr + " " + arr2[1] + arr2[2];
                            } else if (arr2.length == 2) {
                                nongliStr = arr2[0] + nongliStr + " " + arr2[1];
                            } else if (arr2.length == 1) {
                                nongliStr = arr2[0] + nongliStr;
                            } else if (arr2.length == 0) {
                            } else {
                                nongliStr = "";
                            }
                            huangliLunarView.setText(nongliStr);

                        } catch (Exception e) {
                            huangliLunarView.setVisibility(View.GONE);
                        }
                        // Each element's "old" field is followed by a space, so the text ends with
                        // a trailing space, and an empty array gives an empty string.
                        JSONArray yiJson = huangliDataJson.getJSONArray("yi");
                        String yiStr = "";
                        for (int i = 0; i < yiJson.length(); i++) {
                            yiStr += yiJson.getJSONObject(i).getString("old") + " ";
                        }
                        huangliYiView.setText(yiStr);
                        JSONArray jiJson = huangliDataJson.getJSONArray("ji");
                        String jiStr = "";
                        for (int i = 0; i < jiJson.length(); i++) {
                            jiStr += jiJson.getJSONObject(i).getString("old") + " ";
                        }
                        huangliJiView.setText(jiStr);
                        // Required like huangliData: if it is missing, photos, categories, news
                        // and videos are all skipped for this load.
                        huangliUrl = dataObj.getString("huangliUrl");

                        JSONArray listJson = dataObj.getJSONArray("photoList");
                        JSONArray photoCateJson = dataObj.getJSONArray("photoCate");

                        Log.i("photoList", listJson.toString());
                        // photoList is used only when no category is chosen. Otherwise the delayed
                        // getPhotoData call, or a chip click, fills the grid, and a swipe refresh
                        // does not overwrite the filtered photos.
                        if (StringUtils.isBlank(categoryId)) {
                            parsePhotos(listJson);
                        }
                        // Parsed after photoList so that initCourseCategoryData can highlight the
                        // chip whose id matches the current categoryId.
                        parseCategories(photoCateJson);

                        JSONArray newsListJson = dataObj.getJSONArray("newsList");
                        Log.i("newsList", newsListJson.toString());
                        parseNews(newsListJson);
                        JSONArray videoJSONArray = dataObj.getJSONArray("videoList");
                        Log.i("videoList", videoJSONArray.toString());
                        parseVideos(videoJSONArray);

                    } else {
                        // A non-zero code only shows the server message; unlike a parse failure,
                        // it does not retry.
                        Toast.makeText(appContext, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    // Parse failures retry the same way network errors do. Once retryCount reaches
                    // 3, a connection-failed toast is shown instead.
                    if (retryCount < 3) {
                        ajaxLoadList();
                    } else {
                        Toast.makeText(appContext, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                    }
                    retryCount++;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Without a network connection it returns at once. Otherwise it fetches the full member record
     * and stores the data.user JSON text under the "LOCAL_USER_INFOS" property.
     */
    public void getServerUser() {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return;
        }

        String url = "https://api.appserver.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);

        AuthRequest mRequest = new AuthRequest(this.appContext, Method.GET, url, "member_info", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject dataJson = jsonObj.getJSONObject("data");
                    // getString on a nested object returns that object's JSON text, which is
                    // stored unchanged when no extra flag is present.
                    String userJsonStr = dataJson.getString("user");
                    // When the flag is present, it is copied into the user object before storing,
                    // so the saved JSON carries isSubcompanyDeputy alongside the user fields.
                    if (dataJson.has("isSubcompanyDeputy")) {
                        JSONObject fullUserJson = dataJson.getJSONObject("user");
                        fullUserJson.put("isSubcompanyDeputy", dataJson.getBoolean("isSubcompanyDeputy"));
                        userJsonStr = fullUserJson.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Rebuilds the chip row from scratch on every call. Any category whose id equals categoryId
     * becomes selected; if none matches, the previous selectedCategoryIndex is kept. The loop runs
     * in order, so the last matching category wins.
     */
    public void initCourseCategoryData() {
        if (categories.size() > 0) {
            categoryLayout.removeAllViews();
            // Each chip is added with width MATCH_PARENT and the same weight, 1.0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            Log.i("photoCategoryList", String.valueOf(categories.size()));
            Log.i("categoryId  ", String.valueOf(categoryId));
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId().equals(categoryId)) {
                    selectedCategoryIndex = i;
                }
                Log.i("categoryId index", categories.get(i).getId());
                Log.i("categoryId index", String.valueOf(i));
                Log.i("categoryId  indexset ", String.valueOf(selectedCategoryIndex));

                View view = LayoutInflater.from(appContext).inflate(R.layout.v9_xx_offline_course_category_item, categoryLayout, false);

                // The holder is set as the chip's tag, and the click handler reads the chip's
                // title from it.
                final CategoryViewHolder holder = new CategoryViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title_tv);
                view.setTag(holder);
                holder.titleView.setText(categories.get(i).getTitle());
                if (selectedCategoryIndex == i) {
                    holder.titleView.setTextColor(getResources().getColor(R.color.v9_default_gold));
                    holder.titleView.setBackground(getResources().getDrawable(R.drawable.v9_tag_line_gold_shape));
                } else {
                    holder.titleView.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    holder.titleView.setBackground(getResources().getDrawable(R.drawable.common_detail_shape));
                }
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped chip is resolved by title, not by position, so two categories
                        // with the same title both resolve to the first. The displayed text is
                        // trimmed while the stored titles are not, so a title with outer spaces
                        // matches nothing: categoryId01 stays empty, and the unfiltered photos are
                        // requested.
                        String val = holder.titleView.getText().toString().trim();
                        String categoryId01 = "";
                        for (int j = 0; j < categories.size(); j++) {
                            if (categories.get(j).getTitle().equals(val)) {
                                selectedCategoryIndex = j;
                                categoryId01 = categories.get(j).getId();
                                categoryId = categories.get(j).getId();
                                break;
                            }
                        }
                        // 重新渲染  课程分类
                        initCourseCategoryData();
                        // 获取该分类的照片
                        getPhotoData(categoryId01);
                    }
                });
                // Chips are added in category order, so the "全部" entry is always first.
                categoryLayout.addView(view, layoutParams);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the Countly onStop call below so the library's count of started activities
        // stays balanced.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests tagged "home" in the shared HTTP queue whenever the activity leaves the
        // foreground.
        CrashApplication.getHttpQueue().cancelAll("home");
    }


    /**
     * Must run after bindViews, because every listener here is set on a view that bindViews
     * assigns.
     */
    private void bindClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, V9SearchActivity.class);
                startActivity(intent);
            }
        });

        // Opens V9YunshiActivity only when a network connection is available, recording a
        // DAILYFORTUNE event with count 1 first. Without a network it only shows a toast.
        yunshiMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties event = new Properties();
                event.setProperty("name", "luckday");
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("DAILYFORTUNE", segmentation, 1);
                    Intent intent = new Intent(activityContext, V9YunshiActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(appContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Gives the content area exactly the same behavior as the "more" link above.
        yunshiContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties event = new Properties();
                event.setProperty("name", "luckday");
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("DAILYFORTUNE", segmentation, 1);
                    Intent intent = new Intent(activityContext, V9YunshiActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(appContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        huangliMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // huangliUrl is still null if no home load has succeeded, and it is then passed as
                // a null "url" extra.
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    Intent intent = new Intent(getApplicationContext(), V9TravelWebViewActivity.class);
                    intent.putExtra("url", huangliUrl);
                    intent.putExtra("title", "万年历");
                    startActivity(intent);
                } else {
                    Toast.makeText(appContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This and the two listeners below open their full-list screens with no extras, so the
        // current category filter is not carried over.
        photoMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, V9MaterialPhotoListActivity.class);
                startActivity(intent);
            }
        });

        newsMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, V9MaterialNewListActivity.class);
                startActivity(intent);
            }
        });

        videoMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, V9MaterialVideoListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Gives the list a fixed height equal to the sum of its measured items plus the dividers
     * between them. For example, three 100 px items with a 2 px divider give 300 + 2×2 = 304. With
     * zero items the height would be minus one divider height, but parseNews calls this only for a
     * non-empty list.
     */
    private void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        Adapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }
        Log.i(tag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Sets the grid's height to the sum of one measured item per row, with no vertical spacing
     * added; an empty adapter gives a height of 0.
     */
    private void setGridViewHeight(GridView gridView) {
        // 获取GridView对应的Adapter
        Adapter gridAdapter = gridView.getAdapter();
        if (gridAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // i每行显示的数目
        int mod = 4;
        // One row of 4 is measured per pass, a partial last row included, each by the height of
        // item i. For example, 10 photos give 3 passes summing items 0, 1 and 2.
        for (int i = 0; i < (gridAdapter.getCount() + mod - 1) / mod; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = gridAdapter.getView(i, null, gridView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // Only the height is overwritten; the grid's other layout params are kept.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }


    /**
     * Looks up every section view once, and builds each adapter over its backing list, using
     * activityContext.
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        searchLayout = (RelativeLayout) findViewById(R.id.home_search_rl);

        yunshiMoreView = (TextView) findViewById(R.id.yunshi_more_click);
        // The view is cast to RoundHomeImgView but stored as an ImageView, which is the type that
        // ImageLoader.displayImage is given.
        yunshiImageView = (RoundHomeImgView) findViewById(R.id.yunshi_img_left_iv);
        yunshiTodayView = (TextView) findViewById(R.id.yunshi_today_tv);
        yunshiContentLayout = (RelativeLayout) findViewById(R.id.yunshi_content_rl);

        huangliMoreView = (TextView) findViewById(R.id.huangli_more_click);
        huangliDateView = (TextView) findViewById(R.id.huangli_date_tv);
        huangliLunarView = (TextView) findViewById(R.id.huangli_nongli_tv);
        huangliYiView = (TextView) findViewById(R.id.huangli_yi_tv);
        huangliJiView = (TextView) findViewById(R.id.huangli_ji_tv);

        photoMoreView = (TextView) findViewById(R.id.photo_more_click);
        categoryLayout = (LinearLayout) findViewById(R.id.course_category_ll);
        photoGridView = (GridView) findViewById(R.id.photo_gridview);
        photoAdapter = new MaterialPhotoGridAdapter(activityContext, photos);
        photoGridView.setAdapter(photoAdapter);

        newsMoreView = (TextView) findViewById(R.id.news_more_click);
        newsListView = (ListView) findViewById(R.id.news_listview);
        newsAdapter = new NewsListAdapter(activityContext, newsList);
        newsListView.setAdapter(newsAdapter);

        videoMoreView = (TextView) findViewById(R.id.video_more_click);
        videoGridView = (GridView) findViewById(R.id.video_gridview);
        videoAdapter = new MaterialVideoAdapter(activityContext, videos);
        videoGridView.setAdapter(videoAdapter);

        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull reloads the whole home payload; both the success and error callbacks stop the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                ajaxLoadList();
            }
        });
    }

    /**
     * Attached to each category chip as its tag; the chip's click handler reads titleView from it.
     */
    public static class CategoryViewHolder {
        public View itemView;
        public TextView titleView;
    }


}
