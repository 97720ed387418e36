/*
 * Builds the knowledge home tab: a search entry, an ad banner, a tag grid, a grid of famous people
 * and a list of knowledge articles, each filled from JSON fetched over Volley through AuthRequest.
 * The root view is inflated and wired once, then reused, and loading starts when the lazy-load
 * hook posts a message to the handler, which requests both the home index and the tag list. Each
 * response is parsed with Jackson into lists that the adapters share by reference, so parsing
 * changes those lists in place and then notifies the adapter. Failed home-index loads retry
 * through a counter shared by the error and parse paths. Banner taps are routed by link pattern to
 * the matching screen or to a web view.
 */
package app.home3;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import app.adapter3.FamousPersonAdapter2;
import app.adapter3.KnowledgeAdapter2;
import app.adapter3.TagListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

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
import net.syrivik.mima96.activity.FamousPersonActivity;
import net.syrivik.mima96.activity.InviteFriendActivity;
import net.syrivik.mima96.activity.MZYShakeNewActivity;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.activity.VipCardActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.xx.XxMmjxListActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.domain.xx.XxTag;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知识首页
 */
public class KnowledgeIndexFragment extends LazyLoadFragment {

    /**
     * Log tag used when sizing the article list.
     */
    public String className = getClass().getSimpleName();
    /**
     * Set to the host activity on every onCreateView; it stays null until the first call, and the
     * requests, toasts and dialog all read it.
     */
    public Context context;
    /**
     * Set to the same activity as context; only the article "more" click reads it, through
     * getHostContext.
     */
    public Context hostContext;
    public LayoutInflater inflater;
    public View rootView;

    /**
     * Taken from the application singleton when the fragment is constructed, so it is available
     * before any view exists.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    /**
     * Read once, when the root view is first built; later changes to the logged-in user are not
     * picked up here.
     */
    public Member currentUser;
    public JSONObject userInfo;

    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;

    /** 顶部搜索区域 */
    public RelativeLayout searchLayout;

    /** Banner 轮播图 */
    public BannerViewPager bannerPager;
    public DisplayImageOptions imageOptions;
    /**
     * Shown when a code-0 home response arrives, and hidden once the retries for a failed load run
     * out.
     */
    public FrameLayout adContainer;

    /** 标签列表 */
    public List<XxTag> tags = new ArrayList<XxTag>();
    /**
     * Shared with tagAdapter, which is built on this same list object, so parseTags must clear and
     * refill it rather than assign a new list.
     */
    public GridView tagGridView;
    public TagListAdapter tagAdapter;

    /** 名人列表 */
    public TextView gridMoreView;
    public RadioGroup guideCategoryGroup;
    public GridView guideGridView;
    /**
     * Same list object as the one held by guideAdapter; parseGuideList refills it in place.
     */
    public List<FamousPerson> knowledgeExperts = new ArrayList<FamousPerson>();
    public FamousPersonAdapter2 guideAdapter;
    public TextView guideListMoreView;

    /** 知识文章列表 */
    public RadioGroup zxCategoryGroup;
    public ListView zxListView;
    /**
     * Backs zxListAdapter; it is cleared on every parse, so it holds only the latest response's
     * articles.
     */
    public List<CntKnowledge> knowledgeList = new ArrayList<CntKnowledge>();
    /**
     * Appended to on every parse and never cleared here, so it keeps growing with each refresh.
     */
    public List<CntKnowledge> knowledgeAll = new ArrayList<CntKnowledge>();
    public KnowledgeAdapter2 zxListAdapter;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled, and it comes only from initData; it starts both
            // network loads in one go.
            switch (msg.what) {
                case 1:
                    // 加载首页主数据
                    loadHomeIndex();
                    // 加载标签列表
                    loadTagKnowledge();
                    break;
            }
        }
    };

    /**
     * Counts failed home-index attempts; the error and parse-failure paths read it, and only a
     * code-0 success resets it to zero.
     */
    public int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("xxIndex.knowledge", "onCreateView");
        context = getActivity();
        hostContext = getActivity();

        // The view tree is built and wired once and kept across onCreateView calls, so the lists,
        // adapters and listeners live as long as the fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.xx_knowledge_index, null);
            this.inflater = LayoutInflater.from(getActivity());
            currentUser = app.getCurrentUser();
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).build();
            initViews();
            bindClickListeners();
        }
        // A kept rootView may still be attached to its old container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Hook from LazyLoadFragment; it only queues the load message through initData.
     */
    @Override
    public void lazyLoad() {
        Log.i("xxKnowledge.loadData", "loadData");
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex.knowledge", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending requests tagged "home" in the shared Volley queue when the fragment
        // pauses.
        CrashApplication.getHttpQueue().cancelAll("home");
        Log.i("xxIndex.knowledge", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("xxIndex.knowledge", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("xxIndex.knowledge", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("xxIndex.knowledge", "onStop");
    }

    /**
     * 初始化控件，绑定 ViewId 到变量
     */
    private void initViews() {
        // Must run after rootView is inflated, because every lookup here searches that tree.
        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.home_search_rl);

        // Banner
        bannerPager = (BannerViewPager) rootView.findViewById(R.id.banner);
        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_ad);

        // 标签
        tagGridView = (GridView) rootView.findViewById(R.id.tag_gridview);
        // Each adapter is bound to its list right here, which is why the parse methods mutate
        // these lists instead of replacing them.
        tagAdapter = new TagListAdapter(getActivity(), tags);
        tagGridView.setAdapter(tagAdapter);

        // 名人
        gridMoreView = (TextView) rootView.findViewById(R.id.guide_gridview_more);
        guideCategoryGroup = (RadioGroup) rootView.findViewById(R.id.guide_category_radioggroup);
        guideGridView = (GridView) rootView.findViewById(R.id.guide_gridview);
        guideAdapter = new FamousPersonAdapter2(getActivity(), knowledgeExperts);
        guideGridView.setAdapter(guideAdapter);
        guideListMoreView = (TextView) rootView.findViewById(R.id.guide_listview_more);

        // 知识文章
        zxCategoryGroup = (RadioGroup) rootView.findViewById(R.id.zx_category_radioggroup);
        zxListView = (ListView) rootView.findViewById(R.id.zx_listview);
        zxListAdapter = new KnowledgeAdapter2(getActivity(), knowledgeList);
        zxListView.setAdapter(zxListAdapter);

        // 下拉刷新
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        // A pull-to-refresh reloads only the home index (ads, articles, people); the tag grid
        // keeps what it has.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeIndex();
            }
        });
    }

    /**
     * 绑定控件点击事件
     */
    private void bindClickListeners() {
        // 搜索按钮
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getAppContext(KnowledgeIndexFragment.this), SearchActivity.class);
                startActivity(i);
            }
        });

        // 名人「更多」，仅付费会员可进入
        gridMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network before membership, so an offline user gets the toast and
                // neither the list screen nor the buy dialog.
                if (!NetworkUtils.isNetworkAvailable(getAppContext(KnowledgeIndexFragment.this))) {
                    Toast.makeText(getAppContext(KnowledgeIndexFragment.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Paid members go straight to the full list; everyone else sees the purchase
                // dialog.
                if (CrashApplication.isPaidMember()) {
                    Intent intent = new Intent(getActivity(), FamousPersonActivity.class);
                    startActivity(intent);
                } else {
                    showBuyDialog();
                }
            }
        });

        // 知识文章「更多」跳转到列表页
        guideListMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses hostContext rather than context, though onCreateView sets both to the same
                // activity.
                Intent intent = new Intent(getHostContext(KnowledgeIndexFragment.this), XxMmjxListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载标签列表，通过 GET 请求
     */
    private void loadTagKnowledge() {
        // Tag data comes from a fixed JSON file, not from a per-user API path.
        String url = "https://oss.app.example/upload220/app/xx/tag/xx_knowledge.json";
        // The request is sent just by constructing the AuthRequest; nothing else is called on the
        // object.
        new AuthRequest(context, Request.Method.GET, url, "ajaxLoadTagListKnowledge", false) {
            @Override
            public void onError(VolleyError volleyError) {
                // Failures are only logged, and the tag grid keeps its current contents.
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    // Re-encodes each char as one ISO-8859-1 byte and decodes those bytes as
                    // UTF-8, which repairs UTF-8 text that was read as Latin-1. For example, "Ã©"
                    // becomes %C3%A9 and then "é".
                    String result = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                    JSONObject data = new JSONObject(result);
                    // A missing "menuList" key throws JSONException, which the catch below
                    // swallows, leaving the grid unchanged.
                    JSONArray data_list = data.getJSONArray("menuList");
                    parseTags(data_list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 加载首页广告、知识文章及名人数据，失败时最多重试 3 次
     */
    public void loadHomeIndex() {

        // The current uid is the last path segment, so each user gets their own home payload.
        String apiUrl = "https://api.app.example/apiv3/app/a2i/lc/knowledge/index/v8/home/" + CrashApplication.getInstance().getUid();
        String uri = UrlBuilder.appendAppParams(apiUrl);
        Log.i("url=", uri);

        new AuthRequest(context, Request.Method.GET, uri, "index_home", false) {
            @Override
            public void onError(VolleyError volleyError) {
                // Stops the refresh spinner before deciding whether to retry, so a retry after a
                // pull-to-refresh runs without the indicator.
                volleyError.printStackTrace();
                getSwipeRefresh(KnowledgeIndexFragment.this).setRefreshing(false);
                // The counter is read before it is bumped, so failures at counts 0, 1 and 2 each
                // start a new request (three retries). The fourth failure, at count 3, hides the
                // ad container and sets the count to 4.
                if (getRetryCount(KnowledgeIndexFragment.this) < 3) {
                    loadHomeIndex();
                } else {
                    getAdContainer(KnowledgeIndexFragment.this).setVisibility(View.INVISIBLE);
                }
                // Runs after loadHomeIndex returns. That call only builds the request, so the
                // increment happens before the retry's callback can read the counter.
                setRetryCount(KnowledgeIndexFragment.this, getRetryCount(KnowledgeIndexFragment.this) + 1);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    getSwipeRefresh(KnowledgeIndexFragment.this).setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 0 is treated as data; any other code shows the server's "message"
                    // and leaves the lists and retry count as they are.
                    if (jsonObject.getInt("code") == 0) {
                        getProgressBar(KnowledgeIndexFragment.this).setVisibility(View.GONE);
                        // Cleared before any parsing, so if one of the three arrays below is
                        // missing, the banner list ends up empty and the request goes down the
                        // retry path.
                        getAdList(KnowledgeIndexFragment.this).clear();
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Fields the server adds that Ad has no property for are skipped instead
                        // of failing the whole parse.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray adArray = data.getJSONArray("adList");
                        JSONArray mmjxListArray = data.getJSONArray("mmjxList");
                        JSONArray mrkListArray = data.getJSONArray("mrkList");

                        // ad
                        Log.i("adArray", adArray.toString());
                        getAdContainer(KnowledgeIndexFragment.this).setVisibility(View.VISIBLE);
                        for (int i = 0; i < adArray.length(); i++) {
                            JSONObject item = adArray.getJSONObject(i);
                            Ad adItem = objectMapper.readValue(item.toString(), Ad.class);
                            getAdList(KnowledgeIndexFragment.this).add(adItem);
                        }
                        // The banner is rebuilt only when at least one ad parsed and the host
                        // activity is still alive; an empty adList leaves the old banner pages in
                        // place.
                        if (getAdList(KnowledgeIndexFragment.this).size() > 0) {
                            Activity hostActivity = getActivity();
                            if (hostActivity != null && !hostActivity.isFinishing()) {
                                refreshBanner(KnowledgeIndexFragment.this);
                            }
                        }

                        // mmjxList 知识文章
                        Log.i("mmjxList", mmjxListArray.toString());
                        // Articles are parsed before people; the two parse methods catch their own
                        // exceptions, so a failure in one does not stop the other.
                        applyKnowledgeList(KnowledgeIndexFragment.this, mmjxListArray);

                        // mrkList 名人
                        Log.i("mrkList", mrkListArray.toString());
                        applyGuideList(KnowledgeIndexFragment.this, mrkListArray);
                        // Reset only after the whole success path runs, which makes later failures
                        // eligible for retries again.
                        setRetryCount(KnowledgeIndexFragment.this, 0);

                    } else {
                        Toast.makeText(getAppContext(KnowledgeIndexFragment.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse or JSON errors follow the same counting as network errors, but on the
                    // final attempt they also show a connect-failed toast.
                    if (getRetryCount(KnowledgeIndexFragment.this) < 3) {
                        loadHomeIndex();
                    } else {
                        Toast.makeText(getAppContext(KnowledgeIndexFragment.this), getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        getAdContainer(KnowledgeIndexFragment.this).setVisibility(View.INVISIBLE);
                    }
                    setRetryCount(KnowledgeIndexFragment.this, getRetryCount(KnowledgeIndexFragment.this) + 1);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 解析标签列表数据
     */
    private void parseTags(JSONArray data_list) {
        try {
            // Cleared even when the new array is empty, in which case the grid is notified and
            // resized to zero rows.
            tags.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = data_list.length();
            if (length == 0) {
                tagAdapter.notifyDataSetChanged();
                setGridViewHeight(tagGridView);
                return;
            }
            for (int i = 0; i < length; i++) {
                JSONObject item = data_list.getJSONObject(i);
                XxTag tagItem = objectMapper.readValue(item.toString(), XxTag.class);
                // Duplicates within one response, as judged by XxTag's equals, are skipped.
                if (!tags.contains(tagItem)) {
                    tags.add(tagItem);
                }
                Log.i("tag_list", tags.toString());
                Log.i("tag_list.size", String.valueOf(tags.size()));
            }
            tagAdapter.notifyDataSetChanged();
            setGridViewHeight(tagGridView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析名人列表数据
     */
    private void parseGuideList(JSONArray data_list) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Only knowledgeExperts is cleared here; famousPersons is appended to and never
            // cleared.
            knowledgeExperts.clear();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = data_list.length();
            // When the list is empty the grid is notified but, unlike the tag and article paths,
            // not resized.
            if (length == 0) {
                guideAdapter.notifyDataSetChanged();
                return;
            }
            for (int i = 0; i < length; i++) {
                JSONObject item = data_list.getJSONObject(i);
                Log.i("video item {}", "");
                FamousPerson audio = objectMapper.readValue(item.toString(), FamousPerson.class);
                // famousPersons gets an item only when it is new to knowledgeExperts in this pass,
                // so the two lists grow in the same order within one response.
                if (!knowledgeExperts.contains(audio)) {
                    knowledgeExperts.add(audio);
                    famousPersons.add(audio);
                }
            }
            guideAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析知识文章数据
     */
    private void parseKnowledgeList(JSONArray data_list) {
        try {
            knowledgeList.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = data_list.length();
            // An empty response still notifies and resizes, so the list collapses to zero height.
            if (length == 0) {
                zxListAdapter.notifyDataSetChanged();
                setListViewHeight(zxListView);
                return;
            }
            for (int i = 0; i < length; i++) {
                JSONObject item = data_list.getJSONObject(i);
                CntKnowledge k = objectMapper.readValue(item.toString(), CntKnowledge.class);
                // Relies on CntKnowledge's equals to drop repeats within one response;
                // knowledgeAll gets the same non-duplicate items.
                if (!knowledgeList.contains(k)) {
                    knowledgeList.add(k);
                    knowledgeAll.add(k);
                }
            }
            zxListAdapter.notifyDataSetChanged();
            setListViewHeight(zxListView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开充值页面
     */
    private void openRecharge() {
        // Records a recharge analytics event with source "home" before opening the purchase
        // screen.
        Map<String, Object> cs_param = new HashMap<String, Object>();
        cs_param.put("appVersion", "Android" + CrashApplication.version);
        cs_param.put("appPlat", "Android");
        cs_param.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", cs_param, 1);

        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), BuyOrSubscriptionActivity.class);
        // productType "home" tells the purchase screen where the user came from; the banner
        // recharge link passes the same value.
        bundle.putString("productType", "home");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 显示购买提示对话框
     */
    public void showBuyDialog() {
        // The dialog and its views are rebuilt on every call, replacing the dialogView, button and
        // dialog fields with the new instances.
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getAppContext(KnowledgeIndexFragment.this))) {
                    openRechargeFromDialog(KnowledgeIndexFragment.this);
                    // getBuyDialog returns the current dialog field, which is the one built in
                    // this call unless showBuyDialog ran again before the tap.
                    getBuyDialog(KnowledgeIndexFragment.this).dismiss();
                } else {
                    Toast.makeText(getAppContext(KnowledgeIndexFragment.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBuyDialog(KnowledgeIndexFragment.this).dismiss();
            }
        });
        builder.setView(dialogView);
        dialog = builder.create();
        // Not cancelable, so back and outside taps do nothing; only the two buttons dismiss it.
        dialog.setCancelable(false);
        // Shows only while the app is in the foreground and the activity is not finishing; a
        // freshly created dialog is never already showing.
        if (CrashApplication.isForeground(getActivity())
                && !getActivity().isFinishing()
                && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 刷新本地会员信息缓存
     */
    public void refreshMemberInfo() {
        // Offline calls return at once without touching the cached member info.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        String apiUrl = "https://api.app.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        String uri = UrlBuilder.appendAppParams(apiUrl);
        new AuthRequest(context, Request.Method.GET, uri, "member_info", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    JSONObject dataObj = data.getJSONObject("data");
                    // The user JSON is taken as a string by default; if isSubcompanyDeputy is
                    // present, that flag is copied into the user object and the object is
                    // re-serialized.
                    String userJson = dataObj.getString("user");
                    if (dataObj.has("isSubcompanyDeputy")) {
                        JSONObject user = dataObj.getJSONObject("user");
                        user.put("isSubcompanyDeputy", dataObj.getBoolean("isSubcompanyDeputy"));
                        userJson = user.toString();
                    }
                    // The cached profile is stored as an application property under
                    // "LOCAL_USER_INFOS".
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 处理 Banner 广告点击跳转
     */
    public void handleAdClick(Ad ad) {
        if (ad != null) {
            if (StringUtils.isNotBlank(ad.getLinkurl()) && !"mobile://serverPush".equals(ad.getLinkurl())) {
                // Branches are tested with contains in this order, and the first match wins, so a
                // link matching several patterns goes to the earliest branch.
                if (ad.getLinkurl().contains("activity/detail")) {
                    // Takes the text after the last slash as the id, e.g. ".../activity/detail/57"
                    // gives 57; a non-numeric tail throws NumberFormatException, which is caught
                    // by the banner listener.
                    String id = ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/") + 1).toString();
                    lastActivityId = Integer.parseInt(id);
                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    intent.putExtra("activityId", lastActivityId);
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("/wap/fm/sound")) {
                    // Guests are sent to WeChat login with a warning; the FM sound, FM album,
                    // coupon, VIP card, invitation and recharge branches all do this.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, LoginByWxActivity.class);
                        startActivity(i);
                    } else {
                        String albumIdKey = "albumId=";
                        // For ".../wap/fm/sound_12.html?albumId=34&x=1", the text after "albumId="
                        // up to "&" gives album 34, and the text after "sound_" up to the first
                        // dot gives track 12.
                        int albumId = Integer.parseInt(ad.getLinkurl().split(albumIdKey)[1].split("&")[0]);
                        int trackId = Integer.parseInt(ad.getLinkurl().split("sound_")[1].split("\\.")[0]);

                        Intent i = new Intent(context, FMActivity.class);
                        i.putExtra("albumId", albumId);
                        i.putExtra("trackId", trackId);
                        i.putExtra("flag", 4);
                        startActivity(i);
                    }
                } else if (ad.getLinkurl().contains("/fm/album")) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, LoginByWxActivity.class);
                        startActivity(i);
                    } else {
                        String albumPathPrefix = "/fm/album/";
                        String queryMark = "\\?";
                        // For ".../fm/album/88?from=a", the text after "/fm/album/" up to "?"
                        // gives album 88; the regex escape is needed because split takes a
                        // pattern.
                        int albumId = Integer.parseInt(ad.getLinkurl().split(albumPathPrefix)[1].split(queryMark)[0]);

                        Map<String, Object> cs_param = new HashMap<String, Object>();
                        cs_param.put("appVersion", "Android" + CrashApplication.version);
                        cs_param.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", cs_param, 1);

                        Intent i = new Intent(context, V9FMAlbumDetailActivity.class);
                        // This screen reads the id under the lowercase key "albumid", unlike the
                        // "albumId" key used for FMActivity.
                        i.putExtra("albumid", albumId);
                        startActivity(i);
                    }
                } else if (ad.getLinkurl().contains("mobile://coupon_index")) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, LoginByWxActivity.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(context, CouponCenterActivity.class);
                        startActivity(i);
                    }
                } else if (ad.getLinkurl().contains("mobile://vipcard")) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, LoginByWxActivity.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(context, VipCardActivity.class);
                        i.putExtra("index", 0);
                        startActivity(i);
                    }
                } else if (ad.getLinkurl().contains("mobile://invitation")) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, LoginByWxActivity.class);
                        startActivity(i);
                    } else {
                        Properties prop = new Properties();
                        prop.setProperty("name", "invite");
                        Intent i = new Intent(context, InviteFriendActivity.class);
                        startActivity(i);
                    }
                } else if (ad.getLinkurl().contains("mobile://recharge")) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, LoginByWxActivity.class);
                        startActivity(i);
                    } else {
                        Map<String, Object> cs_param = new HashMap<String, Object>();
                        cs_param.put("appVersion", "Android" + CrashApplication.version);
                        cs_param.put("appPlat", "Android");
                        cs_param.put("countlySource", "home");
                        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", cs_param, 1);

                        Intent i = new Intent(context, BuyOrSubscriptionActivity.class);
                        i.putExtra("productType", "home");
                        startActivity(i);
                    }
                } else if (ad.getLinkurl().contains("mobile://mzy")) {
                    Intent i = new Intent(context, MZYShakeNewActivity.class);
                    i.putExtra("from", "home");
                    startActivity(i);
                } else if (ad.getLinkurl().contains("mobile://ohcard")) {
                    Intent i = new Intent(context, OhCardActivity.class);
                    i.putExtra("from", "home");
                    startActivity(i);
                } else {
                    // Any link that matched no pattern opens in the common web view, with the ad
                    // name as the title.
                    Intent i = new Intent(context, WebViewCommonActivity.class);
                    i.putExtra("url", ad.getLinkurl());
                    i.putExtra("flag", "home");
                    i.putExtra("title", ad.getName());
                    startActivity(i);
                    Log.i("ss=", ad.getLinkurl());
                }
            }
        }
    }

    /**
     * 根据内容设置 ListView 高度
     */
    private void setListViewHeight(ListView listView) {
        // A ListView inside a scrolling layout is sized here to the sum of all its rows, so every
        // item is laid out at once.
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        Log.i(className, "etListViewHeightBasedOnChildren: " + adapter.getCount());
        int totalHeight = 0;
        // 测量所有条目总高度
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            // MeasureSpec 0 is UNSPECIFIED, so each row reports its natural height with no width
            // or height limit.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; e.g. three rows of 100px with a 2px divider
        // give 300 + 2 × 2 = 304. Math.max keeps an empty list at 0.
        params.height = totalHeight + (listView.getDividerHeight()) * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 根据条目数量动态设置 GridView 高度（每行 4 列）
     */
    private void setGridViewHeight(GridView gridView) {
        Adapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // 按行数累计条目高度
        for (int i = 0, len = (adapter.getCount() + 3) / 4; i < len; i++) {
            View listItem = adapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // No vertical spacing is added, so the height is exactly the sum of the measured rows.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * 初始化/刷新 Banner 轮播显示
     */
    private void setupBanner() {
        // Image URLs follow adList order, so a banner position equals the index of its Ad in
        // adList.
        List<String> adPhotoList = new ArrayList<String>();
        for (Ad ad : adList) {
            adPhotoList.add(ad.getImageurl());
            Log.i("Home adPhotoList {}", ad.getImageurl());
        }

        // Rebuilds the banner from the current URLs and attaches the shared click listener; this
        // runs after every successful home load that returned ads.
        bannerPager.initBanner(adPhotoList, false)
                .addPageMargin(100, 10)
                .addStartTimer(5)
                .addPoint(6)
                .addPointBottom(7)
                .addRoundCorners(12)
                .finishConfig()
                .addBannerListener(bannerClickListener);
    }

    /**
     * Banner 条目点击监听
     */
    public BannerViewPager.OnClickBannerListener bannerClickListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int position) {
            Ad ad;
            try {
                ad = adList.get(position);
                handleAdClick(ad);
            } catch (Exception e) {
                adPending = false;
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds the id parsed from the last activity-detail banner link that was opened.
     */
    public int lastActivityId = 0;
    /**
     * Written false by the banner listener and set through setAdPending; no shown code reads it.
     */
    public boolean adPending;
    /**
     * Filled by loadHomeIndex and read by setupBanner and the banner listener; it must stay in
     * step with the banner pages for positions to map correctly.
     */
    public List<Ad> adList = new ArrayList<Ad>();

    /**
     * Collects every person added by parseGuideList across all refreshes.
     */
    public List<FamousPerson> famousPersons = new ArrayList<FamousPerson>();

    // 购买提示对话框
    public View dialogView;
    public AlertDialog dialog;
    public Button commitButton;
    public Button cancelButton;

    // 静态访问方法
    public static void applyTags(KnowledgeIndexFragment homeFragment, JSONArray data_list) {
        homeFragment.parseTags(data_list);
    }

    public static void applyGuideList(KnowledgeIndexFragment homeFragment, JSONArray data_list) {
        homeFragment.parseGuideList(data_list);
    }

    public static void applyKnowledgeList(KnowledgeIndexFragment homeFragment, JSONArray data_list) {
        homeFragment.parseKnowledgeList(data_list);
    }

    public static void openRechargeFromDialog(KnowledgeIndexFragment homeFragment) {
        homeFragment.openRecharge();
    }

    public static AlertDialog getBuyDialog(KnowledgeIndexFragment homeFragment) {
        return homeFragment.dialog;
    }

    public static Context getHostContext(KnowledgeIndexFragment homeFragment) {
        return homeFragment.hostContext;
    }

    public static Context getAppContext(KnowledgeIndexFragment homeFragment) {
        return homeFragment.context;
    }

    public static FrameLayout getAdContainer(KnowledgeIndexFragment homeFragment) {
        return homeFragment.adContainer;
    }

    /**
     * Returns the raw List type, so callers get adList without its element type.
     */
    public static List getAdList(KnowledgeIndexFragment homeFragment) {
        return homeFragment.adList;
    }

    /**
     * Read by both retry paths in loadHomeIndex before they bump the count through setRetryCount.
     */
    public static int getRetryCount(KnowledgeIndexFragment homeFragment) {
        return homeFragment.retryCount;
    }

    public static ProgressBar getProgressBar(KnowledgeIndexFragment homeFragment) {
        return homeFragment.progressBar;
    }

    public static SwipeRefreshLayout getSwipeRefresh(KnowledgeIndexFragment homeFragment) {
        return homeFragment.swipeRefresh;
    }

    public static void setRetryCount(KnowledgeIndexFragment homeFragment, int val) {
        homeFragment.retryCount = val;
    }

    public static void setAdPending(KnowledgeIndexFragment homeFragment, boolean adPending) {
        homeFragment.adPending = adPending;
    }

    public static void reloadTagKnowledge(KnowledgeIndexFragment homeFragment) {
        homeFragment.loadTagKnowledge();
    }

    /**
     * Rebuilds the banner from the current adList; loadHomeIndex calls it only when that list is
     * non-empty.
     */
    public static void refreshBanner(KnowledgeIndexFragment homeFragment) {
        homeFragment.setupBanner();
    }

    /**
     * Queues the load message instead of loading directly, so the two requests start on a later
     * pass of the handler's looper rather than inside lazyLoad.
     */
    public void initData() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }
}
