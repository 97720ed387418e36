/*
 * Drives a home screen that loads a tag menu and a home payload over HTTP and shows them as a
 * banner, a tag grid, a two-tab product grid and a three-tab product list. lazyLoad calls
 * initData, which posts a message whose handler starts requestTagList and loadIndexData; their
 * callbacks parse JSON with Jackson into the list fields and notify the adapters built on those
 * lists in initViews. Lists handed to adapters are only edited in place, while the tab source
 * lists are replaced on each load and copied into the shown lists when a tab is picked. Callbacks
 * dereference views set in initViews, so onCreateView must have run before any response arrives.
 * Banner taps go through openAdLink, which picks a target screen by matching substrings of the
 * ad's link.
 */
package app.home3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter3.ProductListAdapter;
import app.adapter3.TagListAdapter;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CouponCenterActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.InviteFriendActivity;
import net.syrivik.mima96.activity.MZYShakeNewActivity;
import net.syrivik.mima96.activity.MyOrderActivity;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.activity.VipCardActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.zx.ZxGuideListActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.XxProduct;
import net.syrivik.mima96.domain.xx.XxTag;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页列表
 */
public class OnlineIndexFragment extends LazyLoadFragment {

    /**
     * Log tag used by adjustListHeight; the other log calls use fixed literal tags.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Application singleton, fetched at construction; onCreateView reads the current user from it.
     */
    private final CrashApplication app = CrashApplication.getInstance();
    private LayoutInflater inflater;
    private View rootView;
    private Member currentUser;
    private JSONObject indexJson;
    private DisplayImageOptions imageOptions;
    private ProgressBar progressBar;
    private RelativeLayout searchLayout;
    private TextView recordButton;
    private BannerViewPager bannerPager;
    private FrameLayout adFrame;
    private GridView tagGridView;
    private TagListAdapter tagAdapter;

    private TextView guideMoreButton;
    private GridView guideGridView;
    private RadioGroup guideCategoryGroup;
    private ProductListAdapter guideAdapter;

    private TextView zxMoreButton;
    private ListView zxListView;
    private RadioGroup zxCategoryGroup;
    private ProductListAdapter zxAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private Context hostContext;

    /**
     * Passed to tagAdapter in initViews; updateTagList only clears and refills it in place, then
     * notifies the adapter.
     */
    private List<XxTag> tags = new ArrayList<XxTag>();
    /**
     * Appended to by updateGuideList alongside guideProducts; that method does not clear it.
     */
    private List<XxProduct> videoProducts = new ArrayList<XxProduct>();

    /**
     * Shown by guideAdapter. Filled from zjxxList by updateGuideList, or copied from
     * recommendProducts or hotProducts when a guide tab is picked.
     */
    private List<XxProduct> guideProducts = new ArrayList<XxProduct>();
    /**
     * Shown by zxAdapter. Filled from jptjList by updateZxList, or copied from freeProducts,
     * newProducts or vipFreeProducts by the three list tabs.
     */
    private List<XxProduct> zxProducts = new ArrayList<XxProduct>();
    /**
     * Appended to by updateZxList for each new item; that method does not clear it.
     */
    private List<XxProduct> zxAllProducts = new ArrayList<XxProduct>();

    /**
     * Tab sources, replaced with new lists by parseProducts on each successful home load:
     * recommendProducts from zjxxList, hotProducts from freeList, freeProducts from jptjList,
     * newProducts from newList, vipFreeProducts from vipFreeList. They stay empty until the first
     * load succeeds.
     */
    private List<XxProduct> recommendProducts = new ArrayList<XxProduct>();
    private List<XxProduct> hotProducts = new ArrayList<XxProduct>();
    private List<XxProduct> freeProducts = new ArrayList<XxProduct>();
    private List<XxProduct> newProducts = new ArrayList<XxProduct>();
    private List<XxProduct> vipFreeProducts = new ArrayList<XxProduct>();

    private Context appContext;

    /**
     * Bound to the looper of the thread that builds the fragment. Message 1, posted by initData,
     * starts both the tag and home requests; any other code is only logged.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("index.online.msg", String.valueOf(msg.what));
            switch (msg.what) {
                case 1:
                    requestTagList();
                    loadIndexData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Failures of the home request, counted in both onError and the parse-failure catch of
     * loadIndexData. A failure retries while the count is below 3 and then increments it, so at
     * most three retries follow a first failure; the count is not reset on success, so this budget
     * spans the fragment's life.
     */
    private int retryCount = 0;

    private boolean adLoadFailed;

    /**
     * Maps a banner page index to the ad at the same index in adList, which setupBanner keeps in
     * the order of its image URLs. Exceptions from openAdLink, such as NumberFormatException or
     * ArrayIndexOutOfBoundsException while parsing ids from a link, or an out-of-range index, are
     * caught and printed here.
     */
    private BannerViewPager.OnClickBannerListener bannerListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int index) {
            try {
                Ad ad = adList.get(index);
                openAdLink(ad);
            } catch (Exception e) {
                adLoadFailed = false;
                e.printStackTrace();
            }
        }
    };

    /**
     * Last id parsed from an activity/detail link by openAdLink.
     */
    private int activityId = 0;
    /**
     * Ads from the latest successful home load, in server order; cleared at the start of each such
     * load.
     */
    private List<Ad> adList = new ArrayList<Ad>();

    /**
     * Fetches the static tag menu and hands its menuList array to updateTagList. Errors are only
     * printed, so the grid keeps its earlier tags; the request object is not kept.
     */
    private void requestTagList() {
        new AuthRequest(hostContext, 0, "https://oss.service.example/upload220/app/xx/tag/xx_online.json", "ajaxLoadTagList", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Re-decodes the body: URLEncoder with ISO-8859-1 turns each char into one
                    // byte and percent-escapes it (chars outside Latin-1 become '?'), then
                    // URLDecoder reads those bytes as UTF-8. A body whose UTF-8 bytes were read
                    // one char per byte is restored, e.g. the two chars for bytes C3 A9 become é.
                    // Spaces and plus signs survive because encode and decode map them back.
                    String temp = URLEncoder.encode(response, "iso8859-1");
                    response = URLDecoder.decode(temp, "UTF-8");
                    JSONObject object = new JSONObject(response);
                    // A missing menuList key or a non-object body throws JSONException, which the
                    // catch prints, leaving tags as they were.
                    JSONArray jsonArray = object.getJSONArray("menuList");
                    updateTagList(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Attaches click and tab handlers; every view field it uses is set by initViews, which must
     * run first. onCreateView calls both only on the first inflate, so handlers are not attached
     * twice.
     */
    private void bindClickListeners() {

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records a MY_ORDERS event with count 1 before opening the orders screen at index
                // 1.
                Map<String, Object> Information = new HashMap<String, Object>();
                Information.put("appVersion", "Android" + CrashApplication.version);
                Information.put("appPlat", "Android");
                Information.put("countlySource","membercenter");
                Countly.sharedInstance().events().recordEvent("MY_ORDERS", Information, 1);

                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });


        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostContext, SearchActivity.class);
                startActivity(intent);
            }
        });

        // The guide and list More buttons open the same screen with the same extras.
        guideMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, ZxGuideListActivity.class);
                intent.putExtra("companyId", "0");
                intent.putExtra("title", "讲师列表");
                startActivity(intent);
            }
        });

        zxMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, ZxGuideListActivity.class);
                intent.putExtra("companyId", "0");
                intent.putExtra("title", "讲师列表");
                startActivity(intent);
            }
        });

        // Guide tabs copy the chosen source into guideProducts. An empty source returns early and
        // leaves the current grid, so before the first load succeeds a tab press changes nothing.
        // Copies are not deduplicated, unlike updateGuideList, which skips items already present
        // by equals.
        guideCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                switch (checkedId) {
                    case R.id.zx_guide_recommend:

                        if (recommendProducts.size() == 0) {
                            return;
                        }
                        guideProducts.clear();
                        for (int i = 0; i < recommendProducts.size(); i++) {
                            guideProducts.add(recommendProducts.get(i));
                        }
                        guideAdapter.notifyDataSetChanged();
                        break;
                    case R.id.zx_guide_hot:

                        if (hotProducts.size() == 0) {
                            return;
                        }

                        guideProducts.clear();
                        for (int i = 0; i < hotProducts.size(); i++) {
                            guideProducts.add(hotProducts.get(i));
                        }
                        guideAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

        });


        // List tabs: tf shows freeProducts, qx newProducts, oh vipFreeProducts. Because
        // freeProducts and the list's own fill both come from jptjList, the tf tab matches what a
        // load first shows.
        zxCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                switch (checkedId) {
                    case R.id.zx_guide_tf:

                        // The list is cleared and refilled from the tab's source, then the adapter
                        // is notified. An empty source therefore leaves the list empty.
                        zxProducts.clear();
                        for (int i = 0; i < freeProducts.size(); i++) {
                            zxProducts.add(freeProducts.get(i));
                        }
                        zxAdapter.notifyDataSetChanged();
                        break;
                    case R.id.zx_guide_qx:

                        zxProducts.clear();
                        for (int i = 0; i < newProducts.size(); i++) {
                            zxProducts.add(newProducts.get(i));
                        }
                        zxAdapter.notifyDataSetChanged();
                        break;
                    case R.id.zx_guide_oh:
                        zxProducts.clear();
                        for (int i = 0; i < vipFreeProducts.size(); i++) {
                            zxProducts.add(vipFreeProducts.get(i));
                        }
                        zxAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sets the ListView height to the sum of its rows plus dividers, so it shows all rows at once.
     * Each row is inflated fresh (null convertView) and measured with measure(0, 0), an
     * UNSPECIFIED spec, so rows report their natural height. Example: three rows of 120 px with 2
     * px dividers give 360 + 2 × 2 = 364. Its only caller, updateZxList, returns before calling it
     * on an empty array, so the count is at least 1 and the divider term is never negative.
     */
    private void adjustListHeight(ListView listView) {
        // 获取ListView对应的Adapter
        Adapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure and the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        Log.i(tag, "etListViewHeightBasedOnChildren: "+listAdapter.getCount());
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Sets the grid height to the sum of one measured item per row, for a grid of four columns. It
     * measures items 0 to rows−1 rather than the first of each row, taking their heights as the
     * row heights, and adds no vertical spacing. With no items the row count is 0 and the height
     * becomes 0.
     */
    private void adjustGridHeight(GridView gridView) {
        // 获取GridView对应的Adapter
        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Row count rounds up. For example, 10 tags give (10+3)/4 = 3, so a partial third row
        // is included.
        for (int i = 0, len = (listAdapter.getCount() + 3) / 4; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View gridItem = listAdapter.getView(i, null, gridView);
            gridItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += gridItem.getMeasuredHeight(); // 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Builds the banner from adList image URLs in list order, so page i matches adList.get(i) in
     * bannerListener. It runs on each successful load that has ads, calling initBanner again with
     * the new URLs.
     */
    private void setupBanner() {

        List<String> urls = new ArrayList<String>();

        for (Ad adPhoto : adList) {
            urls.add(adPhoto.getImageurl());
            Log.i("Home adPhotoList {}", adPhoto.getImageurl());
        }

        // 配置轮播图并绑定点击事件
        bannerPager
                .initBanner(urls, false)
                .addPageMargin(100, 10)
                .addStartTimer(5)
                .addPoint(6)
                .addPointBottom(7)
                .addRoundCorners(12)
                .finishConfig()
                .addBannerListener(bannerListener);
    }

    /**
     * Finds the views in rootView and binds each adapter to its list field; tags, guideProducts
     * and zxProducts are never reassigned in this class, only cleared and refilled.
     * Pull-to-refresh reloads only the home data, not the tag menu, and both callbacks of
     * loadIndexData stop the spinner.
     */
    private void initViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.home_search_rl);
        recordButton = (TextView) rootView.findViewById(R.id.record_btn);
        bannerPager = (BannerViewPager) rootView.findViewById(R.id.banner);
        adFrame = (FrameLayout) rootView.findViewById(R.id.fl_ad);
        tagGridView = (GridView) rootView.findViewById(R.id.tag_gridview);
        tagAdapter = new TagListAdapter(getActivity(), tags);
        tagGridView.setAdapter(tagAdapter);

        guideMoreButton = (TextView) rootView.findViewById(R.id.guide_gridview_more);
        guideCategoryGroup = (RadioGroup) rootView.findViewById(R.id.guide_category_radioggroup);
        guideGridView = (GridView) rootView.findViewById(R.id.guide_gridview);
        guideAdapter = new ProductListAdapter(getActivity(), guideProducts);
        guideGridView.setAdapter(guideAdapter);

        zxMoreButton = (TextView) rootView.findViewById(R.id.guide_listview_more);
        zxCategoryGroup = (RadioGroup) rootView.findViewById(R.id.zx_category_radioggroup);
        zxListView = (ListView) rootView.findViewById(R.id.zx_listview);
        zxAdapter = new ProductListAdapter(getActivity(), zxProducts);
        zxListView.setAdapter(zxAdapter);


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIndexData();
            }
        });

    }

    /**
     * Shows zjxxList in the guide grid. Items are deduplicated by contains, so equal products
     * appear once, and each new one is also appended to videoProducts. If an item fails to parse,
     * the catch prints it; items added before it stay in the list but the adapter is not notified
     * there.
     */
    private void updateGuideList(JSONArray array) {
        try {

            ObjectMapper mapper = new ObjectMapper();
            // Cleared before the empty check. An empty array returns with the list emptied and the
            // adapter notified.
            guideProducts.clear();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = array.length();
            if (size == 0) {
                guideAdapter.notifyDataSetChanged();
                return;
            }
            for (int i = 0; i < size; i++) {

                JSONObject object = array.getJSONObject(i);

                Log.i("video item {}", "");
                XxProduct xxProduct = mapper.readValue(object.toString(), XxProduct.class);
                if (!guideProducts.contains(xxProduct)) {
                    guideProducts.add(xxProduct);
                    videoProducts.add(xxProduct);
                }

            }
            guideAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows jptjList in the list and resizes it, skipping duplicates by equals and copying each
     * new item into zxAllProducts. The adapter is notified right after the clear, so old rows
     * leave the screen even when the array is empty or parsing fails; in those cases
     * adjustListHeight is not reached and the list keeps its last set height.
     */
    private void updateZxList(JSONArray array) {
        try {

            zxProducts.clear();
            zxAdapter.notifyDataSetChanged();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = array.length();
            if (size == 0) {
                return;
            }
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                XxProduct xxProduct = mapper.readValue(object.toString(), XxProduct.class);
                if (!zxProducts.contains(xxProduct)) {
                    zxProducts.add(xxProduct);
                    zxAllProducts.add(xxProduct);
                }


            }
            zxAdapter.notifyDataSetChanged();
            adjustListHeight(zxListView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the tag grid contents with the menu items, skipping duplicates by equals, then
     * resizes the grid. An empty array still notifies and resizes, which sets the grid height to
     * 0.
     */
    private void updateTagList(JSONArray array) {
        try {
            tags.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = array.length();

            if (size == 0) {
                tagAdapter.notifyDataSetChanged();
                adjustGridHeight(tagGridView);
                return;
            }
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                XxTag xxTag = mapper.readValue(object.toString(), XxTag.class);

                if (!tags.contains(xxTag)) {
                    tags.add(xxTag);
                }
                Log.i("tag_list", tags.toString());
                Log.i("tag_list.size", String.valueOf(tags.size()));


            }
            tagAdapter.notifyDataSetChanged();
            adjustGridHeight(tagGridView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each object of the array into an XxProduct and returns a new list, without
     * deduplication. If an element fails, the catch prints the error and the list is returned with
     * the items parsed before it; e.g. a failure at index 2 of 5 returns 2 items rather than
     * throwing.
     */
    public List<XxProduct> parseProducts(JSONArray array) {

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        List<XxProduct> mList = new ArrayList<>();

        try {

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                XxProduct product = mapper.readValue(object.toString(), XxProduct.class);
                mList.add(product);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mList;

    }

    /**
     * Fetches the full member record for the current uid and stores it as JSON text under
     * LOCAL_USER_INFOS. Without a network connection it returns at once and the stored value stays
     * as it was; request errors are only printed.
     */
    public void fetchMemberInfo() {

        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            return;
        }

        String url = "https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(hostContext, 0, url, "member_info", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    String userInfo = jsonObject.getString("user");
                    // When data carries isSubcompanyDeputy, the flag is copied into the user
                    // object and the object re-serialised, so the stored JSON includes it;
                    // otherwise the user text is stored as received.
                    if (jsonObject.has("isSubcompanyDeputy")) {
                        JSONObject member = jsonObject.getJSONObject("user");
                        member.put("isSubcompanyDeputy", jsonObject.getBoolean("isSubcompanyDeputy"));
                        userInfo = member.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Routes a banner ad to a screen by testing its link with contains in a fixed order; the first
     * match wins, and anything unmatched opens in WebViewCommonActivity with the ad's name as
     * title. Guests get a toast and LoginByWxActivity in the sound, album, coupon, vipcard,
     * invitation and recharge branches; the other branches do not check. Integer parsing has no
     * local catch, so bad ids throw to the caller.
     */
    public void openAdLink(Ad ad) {

        if (ad == null || !StringUtils.isNotBlank(ad.getLinkurl()) || "mobile://serverPush".equals(ad.getLinkurl())) {
            return;
        }

        if (ad.getLinkurl().contains("activity/detail")) {

            // The id is the text after the last slash, e.g. a link ending /activity/detail/42
            // gives 42; a query string or non-digit suffix makes parseInt throw.
            activityId = Integer.parseInt(ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/") + 1).toString());
            Intent intent = new Intent(hostContext, ActivityDetailNewActivity.class);
            intent.putExtra("activityId", activityId);
            startActivity(intent);
        } else if (ad.getLinkurl().contains("/wap/fm/sound")) {

            if (CrashApplication.isGuester()) {
                Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning),
                        Toast.LENGTH_SHORT).show();
                startActivity(new Intent(hostContext, LoginByWxActivity.class));
            } else {
                // The sound test comes before the album test, so a link with both goes to the
                // player. albumId is read between albumId= and the next &, trackId between sound_
                // and the next dot; e.g. /wap/fm/sound_77.html?albumId=5&x=1 gives albumId 5 and
                // trackId 77. A link missing either marker throws ArrayIndexOutOfBoundsException.
                int albumId = Integer.parseInt(ad.getLinkurl().split("albumId=")[1].split("&")[0]);
                int trackId = Integer.parseInt(ad.getLinkurl().split("sound_")[1].split("\\.")[0]);
                Intent intent = new Intent(hostContext, FMActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("trackId", trackId);
                intent.putExtra("flag", 4);
                startActivity(intent);
            }

        } else if (ad.getLinkurl().contains("/fm/album")) {

            if (CrashApplication.isGuester()) {
                Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning),
                        Toast.LENGTH_SHORT).show();
                startActivity(new Intent(hostContext, LoginByWxActivity.class));
            } else {
                // The album id is the path segment after /fm/album/, up to any ?; e.g.
                // /fm/album/12?from=x gives 12. The extra key for this screen is albumid in lower
                // case, unlike the albumId extra sent to FMActivity.
                int albumId = Integer.parseInt(ad.getLinkurl().split("/fm/album/")[1].split("\\?")[0]);

                Map<String, Object> Information = new HashMap<String, Object>();
                Information.put("appVersion", "Android" + CrashApplication.version);
                Information.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", Information, 1);

                Intent intent = new Intent(hostContext, V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid", albumId);
                startActivity(intent);
            }
        } else if (ad.getLinkurl().contains("mobile://coupon_index")) {
            if (CrashApplication.isGuester()) {
                Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning),
                        Toast.LENGTH_SHORT).show();
                startActivity(new Intent(hostContext, LoginByWxActivity.class));
            } else {
                startActivity(new Intent(hostContext, CouponCenterActivity.class));
            }
        } else if (ad.getLinkurl().contains("mobile://vipcard")) {
            if (CrashApplication.isGuester()) {
                Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning),
                        Toast.LENGTH_SHORT).show();
                startActivity(new Intent(hostContext, LoginByWxActivity.class));
            } else {
                Intent intent = new Intent(hostContext, VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        } else if (ad.getLinkurl().contains("mobile://invitation")) {

            if (CrashApplication.isGuester()) {
                Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning),
                        Toast.LENGTH_SHORT).show();
                startActivity(new Intent(hostContext, LoginByWxActivity.class));
            } else {
                Properties properties = new Properties();
                properties.setProperty("name", "invite");

                // 邀请码
                Intent intent = new Intent(hostContext, InviteFriendActivity.class);
                startActivity(intent);
            }
        } else if (ad.getLinkurl().contains("mobile://recharge")) {

            if (CrashApplication.isGuester()) {
                Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning),
                        Toast.LENGTH_SHORT).show();
                startActivity(new Intent(hostContext, LoginByWxActivity.class));
            } else {

                // Records TO_APP_RECHARGE with source home before opening the purchase screen with
                // productType home.
                Map<String, Object> Information = new HashMap<String, Object>();
                Information.put("appVersion", "Android" + CrashApplication.version);
                Information.put("appPlat", "Android");
                Information.put("countlySource","home");
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", Information, 1);

                Intent intent = new Intent(hostContext, BuyOrSubscriptionActivity.class);
                intent.putExtra("productType", "home");
                startActivity(intent);
            }
        } else if (ad.getLinkurl().contains("mobile://mzy")) {
            Intent intent = new Intent(hostContext, MZYShakeNewActivity.class);
            intent.putExtra("from", "home");
            startActivity(intent);
        } else if (ad.getLinkurl().contains("mobile://ohcard")) {
            Intent intent = new Intent(hostContext, OhCardActivity.class);
            intent.putExtra("from", "home");
            startActivity(intent);
        } else {
            Intent intent = new Intent(hostContext, WebViewCommonActivity.class);
            intent.putExtra("url", ad.getLinkurl());
            intent.putExtra("flag", "home");
            intent.putExtra("title", ad.getName());
            startActivity(intent);
            Log.i("ss=", ad.getLinkurl());
        }
    }

    /**
     * Posts message 1 to messageHandler instead of calling the loaders directly, so both requests
     * start on the handler's looper after the current call returns.
     */
    public void initData() {
        Message msg = new Message();
        msg.what = 1;
        messageHandler.sendMessage(msg);
    }

    /**
     * Hook from LazyLoadFragment; starts loading through initData.
     */
    @Override
    public void lazyLoad() {
        Log.i("xxOnline.loadData", "loadData");
        this.initData();
    }

    /**
     * Inflates the layout only once per fragment instance and keeps it in rootView, so a recreated
     * view reuses the same widgets, lists and handlers. Both context fields are refreshed to the
     * current activity on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("xxIndex.online", "onCreateView");
        hostContext = getActivity();
        appContext = getActivity();


        if (rootView == null) {
            rootView = inflater.inflate(R.layout.xx_online_index, container, false);
            this.inflater = LayoutInflater.from(getActivity());
            currentUser = app.getCurrentUser();
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true).cacheOnDisk(true).build();

            initViews();
            bindClickListeners();
        }

        // A reused rootView may still be attached to its previous container; it is detached
        // because adding a view that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex.online", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels requests tagged home in the shared Volley queue when the screen pauses.
        CrashApplication.getHttpQueue().cancelAll("home");
        Log.i("xxIndex.online", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("xxIndex.online", "onResume");
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i("xxIndex.online", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("xxIndex.online", "onStop");
    }

    /**
     * Fetches the home payload for the current uid. On code 0 it hides the progress bar, rebuilds
     * adList and the banner, fills the guide grid and list, and replaces the five tab sources. A
     * non-zero code shows the server's message without retrying; transport errors and parse
     * failures both retry under retryCount.
     */
    public void loadIndexData() {

        String url = "https://api.service.example/apiv3/app/a2i/lc/online/index/v8/home/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);

        Log.i("index.online.ajax.url", url);
        new AuthRequest(hostContext, 0, url, "index_online_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                // The spinner stops on every error, including before a retry.
                swipeRefreshLayout.setRefreshing(false);

                // Example: retryCount 0, 1 and 2 each start a new request; at 3 the ad frame is
                // hidden instead, and the count becomes 4.
                if (retryCount < 3) {
                    loadIndexData();
                } else {
                    adFrame.setVisibility(View.INVISIBLE);
                }
                retryCount++;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("index.online.ajax", "onMySuccess: " + response);
                try {
                    swipeRefreshLayout.setRefreshing(false);

                    JSONObject object = new JSONObject(response);
                    // 0 请求成功 not 0 请求失败
                    int resultCode = object.getInt("code");
                    if (resultCode == 0) {

                        // Hidden only on code 0; after errors the progress bar stays as it was.
                        progressBar.setVisibility(View.GONE);

                        // Cleared before the arrays are read; if any of the six keys below is
                        // missing, getJSONArray throws and the catch retries with adList already
                        // empty.
                        adList.clear();

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONObject obj = object.getJSONObject("data");

                        JSONArray adListJson = obj.getJSONArray("adList");
                        JSONArray zjxxListJson = obj.getJSONArray("zjxxList");
                        JSONArray freeListJson = obj.getJSONArray("freeList");
                        JSONArray jptjListJson = obj.getJSONArray("jptjList");
                        JSONArray newListJson = obj.getJSONArray("newList");
                        JSONArray vipFreeListJson = obj.getJSONArray("vipFreeList");


                        Log.i("adArray", adListJson.toString());
                        // Shows the ad frame again after an earlier run of failures hid it.
                        adFrame.setVisibility(View.VISIBLE);
                        for (int i = 0; i < adListJson.length(); i++) {
                            Ad ad = mapper.readValue(adListJson.getJSONObject(i).toString(), Ad.class);
                            adList.add(ad);

                        }

                        // The banner is rebuilt only when there are ads and the host activity
                        // exists and is not finishing; with an empty adList the pager keeps its
                        // earlier pages.
                        if (adList.size() > 0 && getActivity() != null && !getActivity().isFinishing()) {
                            setupBanner();
                        }

                        Log.i("zjxxListJson", zjxxListJson.toString());
                        // The guide grid and the list show zjxxList and jptjList, the same arrays
                        // that feed recommendProducts and freeProducts, so the default display
                        // matches the recommend and tf tabs.
                        updateGuideList(zjxxListJson);

                        Log.i("jptjList", jptjListJson.toString());
                        updateZxList(jptjListJson);

                        // Each call returns a new list, so these fields point at fresh objects
                        // after every successful load; the tab listeners read them at tap time.
                        recommendProducts = parseProducts(zjxxListJson);
                        hotProducts = parseProducts(freeListJson);
                        freeProducts = parseProducts(jptjListJson);

                        newProducts = parseProducts(newListJson);
                        vipFreeProducts = parseProducts(vipFreeListJson);

                    } else {
                        // Server rejection: the message is shown, no retry is made and retryCount
                        // is unchanged.
                        String resultMsg = object.getString("message");
                        Toast.makeText(hostContext, resultMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.i("index.online.ajax.error", e.getMessage());

                    // Same retry rule as onError, but once retries are used up a connection-failed
                    // toast is also shown.
                    if (retryCount < 3) {
                        loadIndexData();

                    } else {
                        Toast.makeText(hostContext, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        adFrame.setVisibility(View.INVISIBLE);
                    }
                    retryCount++;
                    e.printStackTrace();
                }
            }
        };

    }

}
