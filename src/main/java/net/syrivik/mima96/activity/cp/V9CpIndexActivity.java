/*
 * Shows a screen of knowledge items split over three tabs, with an ad banner above them, all
 * filled from one GET request to the home endpoint. onCreate wires the views and listeners and
 * then calls ajaxLoadList. Its success callback fills adList and the three tab lists tfList,
 * qxList and qwList through the parse methods. cpList is the list given to the adapter: each tab
 * handler empties it, copies its own tab list into it and notifies the adapter, while parseTfList
 * appends straight into it so the tf tab's rows show after a load. Banner taps look up the ad by
 * position and pass it to setAdCliick, which routes on the ad's link text to another screen or to
 * a login-token request.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.adapter.KnowledgeAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import app.util.AuthRequest;
import app.util.HologramUrls;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9InviteFriendActivity;
import net.syrivik.mima96.activity.V9VipCardActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.report.V9CountReportRelationListActivity;
import net.syrivik.mima96.activity.search.V9SearchActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.CntKnowledge;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all screen state in fields shared by the listeners and the network callbacks; the view
 * fields stay null until initViews runs in onCreate.
 */
public class V9CpIndexActivity extends Activity {

    /**
     * Simple class name, taken per instance through getClass(), so a subclass would report its own
     * name.
     */
    public String simpleName = getClass().getSimpleName();

    /**
     * Application singleton, read once at construction; onCreate uses it to load the current user.
     */
    public final CrashApplication app = CrashApplication.getInstance();


    public View rootView;
    /**
     * Set in onCreate from the application's current user.
     */
    public Member currentMember;
    public JSONObject dataJson;

    /**
     * Rows shown by the adapter. It is never reassigned: code clears and refills it in place and
     * then notifies the adapter that was built with it.
     */
    public List<CntKnowledge> cpList = new ArrayList<CntKnowledge>();
    public ProgressBar progressBar;
    public RecyclerView cpRecyclerView;

    public ImageButton backButton;
    public TextView recordButton;
    public RelativeLayout searchLayout;
    public LinearLayout tfLayout;
    public LinearLayout qxLayout;
    public LinearLayout qwLayout;
    public View tfImage;
    public View qxImage;
    public View qwImage;
    public TextView tfText;
    public TextView qxText;
    public TextView qwText;
    /**
     * Per-tab source lists filled by the parse methods; a tab click copies one of them into
     * cpList.
     */
    public List<CntKnowledge> tfList = new ArrayList<CntKnowledge>();
    public List<CntKnowledge> qxList = new ArrayList<CntKnowledge>();
    public List<CntKnowledge> qwList = new ArrayList<CntKnowledge>();
    public KnowledgeAdapter knowledgeAdapter;
    /**
     * Read in onCreate from the private "quanxi" preferences under key "isvalid". When false, the
     * qx tab is hidden both at creation and on every pull to refresh.
     */
    public boolean isValid = false;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Counts failed loads across all calls of ajaxLoadList, including loads started by pull to
     * refresh. Nothing in this class sets it back to zero, so after three retries any later
     * failure only hides the ad container.
     */
    public int retryCount = 0;
    /**
     * Set to this Activity in onCreate before initViews, which needs it for the layout manager and
     * the adapter.
     */
    public Context context;
    public BannerViewPager banner;
    public FrameLayout adContainer;
    public boolean adLoadFailed;
    /**
     * Maps a banner tap to the ad at the same index: setupBanner adds image URLs in adList order,
     * so position i is adList.get(i). The catch also covers exceptions thrown inside setAdCliick,
     * such as a NumberFormatException from an ad link whose id part is not numeric, so a bad link
     * only logs a stack trace.
     */
    public BannerViewPager.OnClickBannerListener bannerClickListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int position) {
            try {
                Ad ad = adList.get(position);
                setAdCliick(ad);
            } catch (Exception e) {
                adLoadFailed = false;
                e.printStackTrace();
            }
        }
    };
    public DisplayImageOptions displayOptions;
    /**
     * Last activity id parsed from an activity/detail ad link in setAdCliick.
     */
    public int activityId = 0;
    /**
     * Must run after initViews, since every handler is attached to a view field that initViews
     * fills; calling it earlier throws a NullPointerException.
     */
    public final void setListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Analytics attributes sent with the report-list event; the count argument of 1
                // records one occurrence.
                Map<String, Object> map = new HashMap<>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");
                Countly.sharedInstance()
                        .events()
                        .recordEvent("PERSONALREPORT_LIST", map, 1);

                Intent intent = new Intent(context, V9CountReportRelationListActivity.class);
                startActivity(intent);
            }
        });
        this.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9SearchActivity.class);
                startActivity(intent);
            }
        });
        // Each tab handler follows the same pattern: highlight its own label and underline image,
        // gray the other two, then replace cpList with a copy of its tab list. If the tab list is
        // empty, cpList stays empty and the list shows no rows.
        this.tfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tfText.setTextColor(getResources().getColor(R.color.v9_default_color));
                qxText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                qwText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                tfImage.setVisibility(View.VISIBLE);
                qxImage.setVisibility(View.INVISIBLE);
                qwImage.setVisibility(View.INVISIBLE);
                // Cleared first so switching tabs replaces rows instead of appending to them; with
                // tfList holding 4 items, cpList ends with exactly those 4.
                cpList.clear();
                if (tfList.size() != 0) {
                    for (int i = 0; i < tfList.size(); i++) {
                        cpList.add(tfList.get(i));
                    }
                }
                knowledgeAdapter.notifyDataSetChanged();
            }
        });

        this.qxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tfText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                qxText.setTextColor(getResources().getColor(R.color.v9_default_color));
                qwText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                tfImage.setVisibility(View.INVISIBLE);
                qxImage.setVisibility(View.VISIBLE);
                qwImage.setVisibility(View.INVISIBLE);
                cpList.clear();
                if (qxList.size() != 0) {
                    for (int i = 0; i < qxList.size(); i++) {
                        cpList.add(qxList.get(i));
                    }
                }
                knowledgeAdapter.notifyDataSetChanged();
            }
        });

        this.qwLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tfText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                qxText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                qwText.setTextColor(getResources().getColor(R.color.v9_default_color));
                tfImage.setVisibility(View.INVISIBLE);
                qxImage.setVisibility(View.INVISIBLE);
                qwImage.setVisibility(View.VISIBLE);
                cpList.clear();
                if (qwList.size() != 0) {
                    for (int i = 0; i < qwList.size(); i++) {
                        cpList.add(qwList.get(i));
                    }
                }
                knowledgeAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Ads from the latest successful load, in server order. It is cleared at the start of each
     * successful parse so banner positions keep matching this list.
     */
    public List<Ad> adList = new ArrayList<>();

    /**
     * Builds the image list in adList order and configures the banner with it; the click listener
     * relies on that order to map a position back to its Ad. It is only called from ajaxLoadList
     * when adList is not empty.
     */
    public final void setupBanner() {

        List<String> adPhotoList = new ArrayList<>();
        for (Ad intro : adList) {
            adPhotoList.add(intro.getImageurl());
            Log.i("Home adPhotoList {}", intro.getImageurl());
        }

        banner.initBanner(adPhotoList, false)
                .addPageMargin(100, 10)
                .addStartTimer(5)
                .addPoint(6)
                .addPointBottom(7)
                .addRoundCorners(12)
                .finishConfig()
                .addBannerListener(bannerClickListener);
    }

    /**
     * Binds views from the v9_cp_index layout, so setContentView and context must already be set,
     * as onCreate does.
     */
    public final void initViews() {
        this.progressBar = findViewById(R.id.home_progressBar);
        this.backButton = findViewById(R.id.back_btn);
        this.searchLayout = findViewById(R.id.home_search_rl);
        this.recordButton = findViewById(R.id.record_btn);
        this.banner = findViewById(R.id.banner);
        this.adContainer = findViewById(R.id.fl_ad);

        this.tfLayout = findViewById(R.id.cp_tf_ll);
        this.qxLayout = findViewById(R.id.cp_qx_ll);
        this.qwLayout = findViewById(R.id.cp_qw_ll);
        this.tfImage = findViewById(R.id.tf_img);
        this.qxImage = findViewById(R.id.qx_img);
        this.qwImage = findViewById(R.id.qw_img);
        this.tfText = findViewById(R.id.tf_tv);
        this.qxText = findViewById(R.id.qx_tv);
        this.qwText = findViewById(R.id.qw_tv);

        this.cpRecyclerView = findViewById(R.id.cp_recycler_view);
        // Vertical list, not reversed.
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        this.cpRecyclerView.setLayoutManager(manager);

        // Turned off so the RecyclerView does not dispatch nested scroll events to its parents.
        this.cpRecyclerView.setNestedScrollingEnabled(false);
        // The adapter is given cpList itself; later changes to cpList are reported through
        // notifyDataSetChanged.
        this.knowledgeAdapter = new KnowledgeAdapter(context, cpList);
        this.cpRecyclerView.setAdapter(knowledgeAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull to refresh re-applies the qx tab visibility from isValid, resets the selection to
        // the tf tab and empties cpList before reloading. This is needed because parseTfList
        // appends new tf items into cpList rather than replacing its contents.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isValid) {
                    qxLayout.setVisibility(View.VISIBLE);
                } else {
                    qxLayout.setVisibility(View.GONE);
                }
                tfText.setTextColor(getResources().getColor(R.color.v9_default_color));
                qxText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                qwText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                tfImage.setVisibility(View.VISIBLE);
                qxImage.setVisibility(View.INVISIBLE);
                qwImage.setVisibility(View.INVISIBLE);
                cpList.clear();
                knowledgeAdapter.notifyDataSetChanged();
                ajaxLoadList();
            }
        });
    }

    /**
     * Replaces tfList with the items in array and also appends each item to cpList, which is why
     * callers clear cpList first. Each element is turned into a JSON string and read by Jackson
     * into CntKnowledge, ignoring unknown fields. Any parse error ends the loop, leaves the items
     * already added in place and is only logged; the adapter is then not notified.
     */
    public final void parseTfList(JSONArray array) {
        tfList.clear();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = array.length();
            // An empty array skips the loop and the adapter refresh, so tfList stays cleared.
            if (size != 0) {
                for (int i = 0; i < size; i++) {

                    CntKnowledge knowledge = objectMapper.readValue(array.getJSONObject(i).toString(), CntKnowledge.class);
                    // The duplicate check uses CntKnowledge equality and scans tfList linearly, so
                    // a load of n items costs up to n squared comparisons.
                    if (!tfList.contains(knowledge)) {
                        tfList.add(knowledge);
                        cpList.add(knowledge);
                    }
                }

                for (CntKnowledge o : cpList) {
                    Log.i("CntKnowledge", ((CntKnowledge) o).getTitle());
                }

                this.knowledgeAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Same steps as parseTfList for the qw tab, except that it never touches cpList or the
     * adapter; these rows appear only when the qw tab is tapped.
     */
    public final void parseQwList(JSONArray array) {
        qwList.clear();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = array.length();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    CntKnowledge knowledge = objectMapper.readValue(array.getJSONObject(i).toString(), CntKnowledge.class);
                    if (!qwList.contains(knowledge)) {
                        qwList.add(knowledge);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fills qxList the same way. Like parseQwList it leaves cpList alone, so qx items show only
     * after a tap on the qx tab, which is hidden when isValid is false.
     */
    public final void parseQxList(JSONArray array) {
        qxList.clear();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = array.length();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    CntKnowledge knowledge = objectMapper.readValue(array.getJSONObject(i).toString(), CntKnowledge.class);
                    if (!qxList.contains(knowledge)) {
                        qxList.add(knowledge);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Requests the home data for the current uid with the app parameters appended, tagged
     * "index_home" so onDestroy can cancel it. Both callbacks stop the refresh spinner. A
     * transport error, or any exception while reading a successful response, starts the request
     * again while retryCount is below 3.
     */
    public void ajaxLoadList() {
        String requestUrl = "https://api.app.example/apiv3/app/cp/index/v11/home/" + CrashApplication.getInstance().getUid();
        requestUrl = UrlBuilder.appendAppParams(requestUrl);
        Log.i("url=", requestUrl);
        new AuthRequest(this.context, Request.Method.GET, requestUrl, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                // Worked trace: retryCount values 0, 1 and 2 each lead to a new request and then
                // an increment. On the fourth failure retryCount is 3, so no retry is made and the
                // ad container is hidden, leaving retryCount at 4.
                if (retryCount < 3) {
                    ajaxLoadList();
                } else {
                    adContainer.setVisibility(View.INVISIBLE);
                }
                retryCount++;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    ObjectMapper objectMapper = new ObjectMapper();
                    JSONObject rootJson = new JSONObject(response);
                    // A code of 0 means success. Any other code shows the server's "message" text
                    // and leaves the lists and the progress bar untouched.
                    final int status = rootJson.getInt("code");
                    if (status == 0) {

                        progressBar.setVisibility(View.GONE);
                        // Cleared before parsing so a reload replaces the banner ads rather than
                        // adding to them.
                        adList.clear();

                        // Unknown fields in each ad object are ignored instead of failing the
                        // read.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        final JSONObject bodyJson = rootJson.getJSONObject("data");
                        JSONArray adArray = bodyJson.getJSONArray("adList");
                        // fails the parse when cpdtList is missing
                        bodyJson.getJSONArray("cpdtList");
                        // All four arrays are fetched before anything is parsed. A missing key
                        // therefore jumps to the retry path after adList has been cleared but
                        // before any list is filled.
                        JSONArray cpArray = bodyJson.getJSONArray("jxcpList");
                        JSONArray qxArray = bodyJson.getJSONArray("qxcpList");
                        JSONArray qwArray = bodyJson.getJSONArray("qwcpList");
                        Log.i("adArray", adArray.toString());
                        adContainer.setVisibility(View.VISIBLE);
                        // One Ad per element; a failing read stops here and goes to the retry path
                        // with adList only partly filled.
                        for (int i = 0; i < adArray.length(); i++) {
                            final JSONObject adObject = adArray.getJSONObject(i);
                            final Ad ad = objectMapper.readValue(adObject.toString(), Ad.class);
                            adList.add(ad);
                        }

                        if (adList.size() > 0) {
                            if (V9CpIndexActivity.this.context != null) {//仅在非空时开始渲染广告
                                setupBanner();
                            }
                        }

                        Log.i("cpList", cpArray.toString());
                        // Only the tf parse pushes rows into cpList, so after a load the tf items
                        // are on screen, matching the tf tab being the selected one.
                        parseTfList(cpArray);
                        Log.i("qxcpList", qxArray.toString());
                        parseQxList(qxArray);
                        Log.i("qwcpList", qwArray.toString());
                        parseQwList(qwArray);

                    } else {
                        Toast.makeText(V9CpIndexActivity.this.context, rootJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Same retry rule as onError, but here the final failure also shows the
                    // connection-failed toast.
                    if (retryCount < 3) {
                        ajaxLoadList();
                    } else {
                        Toast.makeText(V9CpIndexActivity.this.context, V9CpIndexActivity.this.getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                    retryCount++;
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Fetches the full member record for the current uid and stores the user JSON as the
     * LOCAL_USER_INFOS application property. Without a network it returns at once and sends no
     * request; errors and parse failures are only logged.
     */
    public void getServerUser() {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        final String requestUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());

        new AuthRequest(context, Request.Method.GET, requestUrl, "member_info", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject rootJson = new JSONObject(response);
                    JSONObject memberJson = rootJson.getJSONObject("data");
                    String localObj = memberJson.getString("user");
                    // When the response has an isSubcompanyDeputy flag beside the user, the flag
                    // is copied into the user object and the stored string is rebuilt from that
                    // object, so the stored user carries the flag.
                    if (memberJson.has("isSubcompanyDeputy")) {
                        memberJson.getJSONObject("user").put("isSubcompanyDeputy", memberJson.getBoolean("isSubcompanyDeputy"));
                        localObj = memberJson.getJSONObject("user").toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", localObj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Order matters here. The layout must be set before initViews looks up views, context must be
     * set before initViews builds the layout manager and adapter, and setListeners must follow
     * initViews. The load starts before isValid is read, which works because the response handlers
     * never read isValid.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_cp_index);
        this.context = this;
        this.currentMember = this.app.getCurrentUser();
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
        this.initViews();
        this.setListeners();
        this.ajaxLoadList();
        initSystemBar();
        // isValid keeps its false default if the preference is absent.
        SharedPreferences preferences = this.context.getSharedPreferences("quanxi", Context.MODE_PRIVATE);
        if (preferences != null) {
            this.isValid = preferences.getBoolean("isvalid", false);
            Log.i("qx.isvalid", String.valueOf(this.isValid));
        }
        if (this.isValid) {
            qxLayout.setVisibility(View.VISIBLE);
        } else {
            qxLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        // Cancels pending requests tagged "index_home", the tag ajaxLoadList uses, so a late
        // response is not delivered to the destroyed screen.
        CrashApplication.getHttpQueue().cancelAll("index_home");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        CrashApplication.getHttpQueue().cancelAll("home");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly start and stop calls are paired with onStart and onStop so the analytics
        // session follows the Activity's visible time.
        Countly.sharedInstance().onStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void setAdCliick(Ad ad) {
        if (ad != null && StringUtils.isNotBlank(ad.getLinkurl()) && !"mobile://serverPush".equals(ad.getLinkurl())) {
            if (ad.getLinkurl().contains("activity/detail")) {//活动详情

                // The id is the text after the last slash: a link ending in activity/detail/42
                // gives 42. A trailing query such as 42?x=1 makes parseInt throw, which the banner
                // click listener catches.
                String activityid = ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/") + 1).toString();
                activityId = Integer.parseInt(activityid, 10);
                Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                intent.putExtra("activityId", activityId);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("/wap/fm/sound")) {//声音
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    // Example: a link ending in /wap/fm/sound_17.html?albumId=5&from=x yields
                    // albumId 5 (the text after albumId= up to &) and trackId 17 (the text after
                    // sound_ up to the first dot). A link without albumId= or sound_ throws
                    // ArrayIndexOutOfBoundsException, which the banner listener catches.
                    int albumId = Integer.parseInt(ad.getLinkurl().split("albumId=")[1].split("&")[0]);
                    int trackId = Integer.parseInt(ad.getLinkurl().split("sound_")[1].split("\\.")[0]);

                    Intent showLockerScreenIntent = new Intent(context, FMActivity.class);
                    showLockerScreenIntent.putExtra("albumId", albumId);
                    showLockerScreenIntent.putExtra("trackId", trackId);
                    showLockerScreenIntent.putExtra("flag", 4);
                    startActivity(showLockerScreenIntent);
                }
            } else if (ad.getLinkurl().contains("/fm/album")) {//音频专辑
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    // Takes the text after /fm/album/ up to any query, so /fm/album/9?from=a gives
                    // 9. The extra is sent under the lower-case key "albumid", unlike the
                    // "albumId" key used for FMActivity.
                    int albumId = Integer.parseInt(ad.getLinkurl().split("/fm/album/")[1].split("\\?")[0]);

                    Map<String, Object> map = new HashMap<>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    Countly.sharedInstance()
                            .events()
                            .recordEvent("ATVOICE_CHECK", map, 1);

                    Intent showLockerScreenIntent = new Intent(context, V9FMAlbumDetailActivity.class);
                    showLockerScreenIntent.putExtra("albumid", albumId);
                    startActivity(showLockerScreenIntent);
                }
            } else if (ad.getLinkurl().contains("mobile://coupon_index")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent showLockerScreenIntent = new Intent(context, V9CouponCenterActivity.class);
                    startActivity(showLockerScreenIntent);
                }
            } else if (ad.getLinkurl().contains("mobile://vipcard")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent showLockerScreenIntent = new Intent(context, V9VipCardActivity.class);
                    showLockerScreenIntent.putExtra("index", 0);
                    startActivity(showLockerScreenIntent);
                }
            } else if (ad.getLinkurl().contains("mobile://invitation")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent showLockerScreenIntent = new Intent(context, V9InviteFriendActivity.class);
                    startActivity(showLockerScreenIntent);
                }
            } else if (ad.getLinkurl().contains("mobile://recharge")) {//跳转会员升级
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    // Both the analytics event and the purchase screen receive "home" as the
                    // source value.
                    map.put("countlySource", "home");
                    Countly.sharedInstance()
                            .events()
                            .recordEvent("TO_APP_RECHARGE", map, 1);

                    Intent intent = new Intent(context, V9BuyVipActivity.class);
                    intent.putExtra("productType", "home");
                    startActivity(intent);
                }
            } else if (ad.getLinkurl().contains("mobile://mzy")) {
                // This route, the ohcard route and the product and web routes below open without
                // the guest check.
                Intent intent = new Intent(context, V9MZYActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://ohcard")) {
                Intent intent = new Intent(context, OhCardActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (ad.getLinkurl().contains("/cp/app/product/")) {
                try {
                    // The id is everything after /cp/app/product/, so /cp/app/product/12 gives 12.
                    // Any suffix, such as a query, makes parseInt throw; that failure is swallowed
                    // here and the tap does nothing.
                    int productId = Integer.parseInt(ad.getLinkurl().split("/cp/app/product/")[1], 10);
                    Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                    // The page URL is built by HologramUrls from the product id rather than taken
                    // from the link.
                    intent.putExtra("url", HologramUrls.getIntroPagePath(context, productId));
                    intent.putExtra("title", ad.getName());
                    startActivity(intent);
                } catch (Exception e) {
                    // malformed product link: ignored
                }
            } else if (ad.getLinkurl().contains("xiaoeknow.com") || ad.getLinkurl().contains("xetslk.com") || ad.getLinkurl().contains("citv.cn")) {//跳转小鹅，调用v2接口 从post获取最新token
                // Links on these three hosts need a login token first, so they go through
                // launchXiaoeLogin instead of opening directly.
                try {
                    launchXiaoeLogin(ad.getLinkurl(), ad.getName());
                } catch (Exception e) {
                    // failure to start the login request is ignored
                }
            } else {//调起webview
                // Any other link opens as it is in the web view screen, with the ad name as the
                // title.
                Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                intent.putExtra("url", ad.getLinkurl());
                intent.putExtra("flag", "home");
                intent.putExtra("title", ad.getName());
                startActivity(intent);
                Log.i("ss=", ad.getLinkurl());
            }
        }
    }

    /**
     * Posts the current uid as user_id to the account login endpoint, tagged "ajaxXiaoeLogin". On
     * code 0 it reads token_key and token_value from data and opens V9XiaoeWebViewActivity with
     * them, plus the original link and title captured in final locals. Any other code shows the
     * server's "msg" text; a missing field or bad JSON is only logged, so the tap then does
     * nothing visible.
     */
    public final void launchXiaoeLogin(String url, String title) {
        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        String requestUrl = "https://api.app.example/apiv2/xiaoe/sdk/xe.sdk.account.login";
        requestUrl = UrlBuilder.appendAppParams(requestUrl);
        final String finalUrl = url;
        final String finalTitle = title;
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        new AuthRequest(this.context, Request.Method.POST, requestUrl, "ajaxXiaoeLogin", requestMap, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // the response carries login tokens, so only its arrival is logged
                Log.i("xiaoe_result_post=", "response received");
                final int successCode = 0;
                try {
                    JSONObject rootJson = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    final int status = rootJson.getInt("code");
                    if (status == successCode) {

                        JSONObject tokenJson = rootJson.getJSONObject("data");
                        String token_key = tokenJson.getString("token_key");
                        String token_value = tokenJson.getString("token_value");

                        Intent intent = new Intent(V9CpIndexActivity.this.context, V9XiaoeWebViewActivity.class);
                        intent.putExtra("url", finalUrl);
                        intent.putExtra("title", finalTitle);
                        intent.putExtra("token_key", token_key);
                        intent.putExtra("token_value", token_value);
                        V9CpIndexActivity.this.context.startActivity(intent);
                    } else {
                        // This endpoint reports its error text under "msg", where the home
                        // endpoint uses "message".
                        Toast.makeText(V9CpIndexActivity.this.context, rootJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
