/*
 * Shows three coupon bill lists (purchase, use and sale) for one year and month, each on its own
 * page of a ViewPager with a tab row above. onCreate reads the user id and the year and month
 * intent extras, then calls initView, which inflates three identical list pages with footers, then
 * initAdapters, bindEvents and the three fetch methods. Each fetch sends a GET through AuthRequest
 * with userId, y and m, and its callbacks update that tab's item list, page counter, loading
 * flags, swipe spinner and footer. Tab clicks, page swipes and switchView keep the pager position
 * and the tab highlight in step.
 */
package net.syrivik.mima96.activity.coupon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.coupon.ui.PurchaseBillAdapter;
import app.coupon.ui.SaleBillAdapter;
import app.coupon.ui.UseBillAdapter;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.coupon.CouponSale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each tab owns a parallel set of fields: a page view, ListView, SwipeRefreshLayout, footer text
 * and progress bar, item list, adapter, page counter and loading and no-more flags. The fetch
 * methods touch only their own tab's set.
 */
public class V9CouponBillListActivity extends Activity {

    /**
     * These indices match the order in which initView adds pages to pageViews: 0 is the purchase
     * page, 1 the use page and 2 the sale page. The course, ebill and package tab buttons
     * therefore drive the purchase, use and sale lists.
     */
    public static final int TAB_COURSE = 0;
    public static final int TAB_EBILL = 1;
    public static final int TAB_PACKAGE = 2;


    /**
     * Assigned to this activity in onCreate, so it refers to the most recently created instance;
     * nothing in this class resets it.
     */
    public static V9CouponBillListActivity instance;

    public LayoutInflater inflater;

    // UI
    public HorizontalScrollView tabScrollView;
    /**
     * Each footer text sits in its own v9_listview_footer view attached under a list, and shows
     * either the loading text or the no-more-data message.
     */
    public TextView purchaseFooterText;
    public TextView useFooterText;
    public TextView saleFooterText;

    public ImageButton backButton;
    public TextView titleText;
    public TextView courseTabButton;
    public TextView ebillTabButton;
    public TextView packageTabButton;
    public View courseIndicator;
    public View ebillIndicator;
    public View packageIndicator;

    /**
     * Pulling any of these runs its tab's refresh handler from bindEvents, which restarts that
     * list at page 1.
     */
    public SwipeRefreshLayout purchaseRefresh;
    public SwipeRefreshLayout useRefresh;
    public SwipeRefreshLayout saleRefresh;

    public ListView listView;
    public ListView saleListView;
    public ListView useListView;
    public ListView purchaseListView;

    public ProgressBar loadingBar;
    public ProgressBar saleFooterProgress;
    public ProgressBar useFooterProgress;
    public ProgressBar purchaseFooterProgress;

    public ViewPager viewPager;
    public ArrayList<View> pageViews;

    public PurchaseBillAdapter purchaseAdapter;
    public UseBillAdapter useAdapter;
    public SaleBillAdapter saleAdapter;

    /**
     * The adapters are built over these list objects, and the fetch callbacks clear, fill and then
     * notify those same objects.
     */
    public List<CouponSale> purchaseItems = new ArrayList<>();
    public List<CouponSale> useItems = new ArrayList<>();
    public List<CouponSale> saleItems = new ArrayList<>();

    /**
     * The page starts at 1 and goes back to 1 on refresh. onError steps it down by one only when
     * it is above 1, and a success at page 1 clears the list before adding.
     */
    public Boolean purchaseLoading = false;
    public Boolean purchaseNoMore = false;
    public int purchasePage = 1;

    /**
     * Play the same roles for the use and sale lists as purchasePage does for the purchase list.
     */
    public int usePage = 1;
    public int salePage = 1;
    /**
     * Passed to switchView in initAdapters, so the pager opens on the purchase page (index 0).
     */
    public int currentTab = 0;


    public Context context;
    /**
     * Both are taken from CrashApplication in onCreate, and userId goes into every list URL.
     */
    public Member currentUser;
    public int userId;

    //参数
    public String year;
    /**
     * Read from the "year" and "month" intent extras. If an extra is absent, getStringExtra
     * returns null and string concatenation puts the text null into the title and the query.
     */
    public String month;


    public String lastUrl = "";
    /**
     * Same meaning for the use and sale lists as purchaseLoading and purchaseNoMore have for the
     * purchase list.
     */
    public Boolean useLoading = false;
    public Boolean useNoMore = false;
    public Boolean saleLoading = false;
    public Boolean saleNoMore = false;

    // initializing all necessary adapters
    public final void initAdapters() {
        // setting the pager adapter on the view pager

        CouponBillPagerAdapter mCouponBillPagerAdapter = new CouponBillPagerAdapter();
        // The pager adapter is set before switchView so that setCurrentItem has pages to select.
        viewPager.setAdapter(mCouponBillPagerAdapter);

        // highlighting the current tab
        switchView(currentTab);

        // Each adapter wraps its tab's item list, and the fetch callbacks call
        // notifyDataSetChanged on it after changing that list.
        purchaseAdapter = new PurchaseBillAdapter(context, purchaseItems);
        purchaseListView.setAdapter(purchaseAdapter);

        useAdapter = new UseBillAdapter(context, useItems);
        useListView.setAdapter(useAdapter);

        saleAdapter = new SaleBillAdapter(context, saleItems);
        saleListView.setAdapter(saleAdapter);


        // Only onPageSelected acts: a swipe updates the tab highlight through switchView. Unlike a
        // tab click, a swipe never starts a fetch.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                switchView(position);
            }
        });
    }

    public final void initExtra() {

    }


    // binding the events
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each tab click switches the page, then fetches only when that list is empty. onCreate
        // has already requested all three lists, so this only retries a list that came back empty
        // or failed.
        courseTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(TAB_COURSE);
                if (purchaseItems.size() == 0) {
                    getPurchaseList();
                }
            }
        });

        ebillTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(TAB_EBILL);
                if (useItems.size() == 0) {
                    getUselList();
                }
            }
        });

        packageTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(TAB_PACKAGE);
                if (saleItems.size() == 0) {
                    getSaleList();
                }
            }
        });


        // Setting the page back to 1 makes the success callback clear the list before adding, so a
        // pull replaces the content instead of appending to it. The footer shows the loading text
        // and spinner until a callback hides them.
        purchaseRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                purchasePage = 1;
                purchaseNoMore = false;
                purchaseLoading = true;
                purchaseFooterText.setText(getString(R.string.jmui_loading));
                purchaseFooterProgress.setVisibility(View.VISIBLE);
                getPurchaseList();
            }
        });

        useRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                usePage = 1;
                useNoMore = false;
                useLoading = true;
                useFooterText.setText(getString(R.string.jmui_loading));
                useFooterProgress.setVisibility(View.VISIBLE);
                getUselList();
            }
        });

        saleRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                salePage = 1;
                saleNoMore = false;
                saleLoading = true;
                saleFooterText.setText(getString(R.string.jmui_loading));
                saleFooterProgress.setVisibility(View.VISIBLE);
                getSaleList();
            }
        });

    }


    public void getPurchaseList() {
        // The query carries only userId, y and m; the page counter does not appear in it and is
        // used only by the callbacks.
        String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/coupon/kc/total/v9/purchaseList?userId=" + userId
                + "&y=" + year
                + "&m=" + month
        );
        Log.i("course_url", String.valueOf(url));
        // An anonymous AuthRequest is created with GET, the URL and the tag "purchaseList". Its
        // result arrives in the onError or onSuccess override, and the instance is not kept.
        new AuthRequest(context, Request.Method.GET, url, "purchaseList", false) {
            @Override
            public void onError(VolleyError error) {
                // On failure the loading flag and spinner are cleared and the page steps back one,
                // so a later attempt asks for the same page. For example, page 3 becomes 2, while
                // page 1 stays 1. The footer text is left as it was.
                purchaseLoading = false;
                purchaseRefresh.setRefreshing(false);
                if (purchasePage > 1) {
                    purchasePage -= 1;
                }
                purchaseFooterProgress.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                // Unlike the sale and use handlers, this one does not read a code field before
                // using data. The flags are cleared only after the body parses as JSON; a parse or
                // mapping failure goes to the catch, which only prints the trace.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    purchaseLoading = false;
                    purchaseRefresh.setRefreshing(false);

                    // At page 1 the old rows are dropped, so a refresh result replaces the list.
                    if (purchasePage == 1) {
                        purchaseItems.clear();
                    }

                    // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets the server send fields that
                    // CouponSale does not declare without failing the mapping.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("purchaseList");
                    int size = jsonArray.length();
                    // There are three outcomes. A non-empty array is added and the footer is
                    // hidden. An empty array at page 1 shows the no-more-data text but leaves
                    // purchaseNoMore false. An empty array at a later page sets purchaseNoMore and
                    // shows the footer.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into a string and mapped to CouponSale.
                            // The contains check relies on CouponSale.equals, so duplicates from
                            // overlapping responses are skipped.
                            CouponSale k = mapper.readValue(jsonArray.getJSONObject(i).toString(), CouponSale.class);
                            // adding only if not duplicate
                            if (!purchaseItems.contains(k)) {
                                purchaseItems.add(k);
                            }
                        }
                        purchaseFooterText.setVisibility(View.GONE);
                        purchaseFooterProgress.setVisibility(View.GONE);
                        purchaseAdapter.notifyDataSetChanged();

                    } else if (purchasePage == 1 && jsonArray.length() == 0) {
                        // For example, a first load that returns zero rows reaches this branch.
                        // The list was already cleared above, and the footer now reads no more
                        // data.
                        purchaseFooterText.setText(getString(R.string.message_board_no_more_data));
                        purchaseFooterProgress.setVisibility(View.GONE);
                    } else {
                        // This branch is reached only when the page is above 1 and the array is
                        // empty, so the end of the data is marked.
                        purchaseNoMore = true;
                        purchaseFooterText.setVisibility(View.VISIBLE);
                        purchaseFooterProgress.setVisibility(View.GONE);
                        purchaseFooterText.setText(getString(R.string.message_board_no_more_data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void getSaleList() {
        String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/coupon/kc/total/v9/saleList?userId=" + userId
                + "&y=" + year
                + "&m=" + month
        );
        Log.i("saleList=", url);
        // Same request shape as the purchase fetch, with the tag "saleList".
        new AuthRequest(context, Request.Method.GET, url, "saleList", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Same rollback as the purchase onError: the flag and spinner are cleared and the
                // page steps back one if it is above 1.
                saleLoading = false;
                saleRefresh.setRefreshing(false);
                if (salePage > 1) {
                    salePage -= 1;
                }
                saleFooterProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Only code 0 is handled. Any other code leaves the list, flags, spinner and
                    // footer untouched.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        saleLoading = false;
                        saleRefresh.setRefreshing(false);
                        if (salePage == 1) {
                            saleItems.clear();
                        }

                        JSONObject data = jsonObject.getJSONObject("data");
                        // The array key is "saleList", and the same three-way handling of
                        // non-empty, empty first page and empty later page follows as in the
                        // purchase callback.
                        JSONArray jsonArray = data.getJSONArray("saleList");
                        int size = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                CouponSale k = mapper.readValue(jsonArray.getJSONObject(i).toString(), CouponSale.class);
                                // adding only if not duplicate
                                if (!saleItems.contains(k)) {
                                    saleItems.add(k);
                                }
                            }

                            saleFooterText.setVisibility(View.GONE);
                            saleFooterProgress.setVisibility(View.GONE);
                            saleAdapter.notifyDataSetChanged();

                        } else if (salePage == 1 && jsonArray.length() == 0) {
                            saleFooterText.setText(getString(R.string.message_board_no_more_data));
                            saleFooterProgress.setVisibility(View.GONE);
                        } else {
                            saleNoMore = true;
                            saleFooterText.setVisibility(View.VISIBLE);
                            saleFooterProgress.setVisibility(View.GONE);
                            saleFooterText.setText(getString(R.string.message_board_no_more_data));
                        }
                        // This runs for every code-0 outcome, including the empty ones, so an
                        // empty page-1 result also clears the visible rows.
                        saleAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    // A JSON or mapping failure gets the same rollback as onError, so it counts as
                    // a failed request for the flags and page counter.
                    e.printStackTrace();
                    saleLoading = false;
                    saleRefresh.setRefreshing(false);
                    if (salePage > 1) {
                        salePage -= 1;
                    }
                    saleFooterProgress.setVisibility(View.GONE);
                }
            }
        };

    }

    public void getUselList() {
        String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/coupon/kc/total/v9/useList?userId=" + userId
                + "&y=" + year
                + "&m=" + month
        );
        Log.i("useList=", url);
        // Same flow as the sale fetch, reading the "useList" array and updating the use fields.
        new AuthRequest(context, Request.Method.GET, url, "useList", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                useLoading = false;
                useRefresh.setRefreshing(false);
                if (usePage > 1) {
                    usePage -= 1;
                }
                useFooterProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    // As with the sale list, only code 0 changes the list, and any other code
                    // leaves the use list and its flags untouched.
                    if (code == 0) {
                        useLoading = false;
                        useRefresh.setRefreshing(false);
                        if (usePage == 1) {
                            useItems.clear();
                        }

                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("useList");
                        int size = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                CouponSale k = mapper.readValue(jsonArray.getJSONObject(i).toString(), CouponSale.class);
                                // adding only if not duplicate
                                if (!useItems.contains(k)) {
                                    useItems.add(k);
                                }
                            }

                            useFooterText.setVisibility(View.GONE);
                            useFooterProgress.setVisibility(View.GONE);
                            useAdapter.notifyDataSetChanged();

                        } else if (usePage == 1 && jsonArray.length() == 0) {
                            useFooterText.setText(getString(R.string.message_board_no_more_data));
                            useFooterProgress.setVisibility(View.GONE);
                        } else {
                            useNoMore = true;
                            useFooterText.setVisibility(View.VISIBLE);
                            useFooterProgress.setVisibility(View.GONE);
                            useFooterText.setText(getString(R.string.message_board_no_more_data));
                        }
                        // This runs after each code-0 branch, so the view reflects the clear done
                        // at page 1 even when no rows arrive.
                        useAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    // Parse and mapping failures are treated like onError: the loading flag and
                    // spinner are cleared and the page is rolled back.
                    e.printStackTrace();
                    useLoading = false;
                    useRefresh.setRefreshing(false);
                    if (usePage > 1) {
                        usePage -= 1;
                    }
                    useFooterProgress.setVisibility(View.GONE);
                }
            }
        };

    }


    // makes the status bar immersive
    public void initSystemBar() {
        // Called last in onCreate, after the content view and every page exist.
        StatusBarHelper.setStatusBar(this, true);
    }


    // initializes the views
    public void initView() {
        inflater = getLayoutInflater();
        // binding UI elements

        //最上面的导航栏
        backButton = (ImageButton) findViewById(R.id.back_btn);

        titleText = (TextView) findViewById(R.id.txtAppTitle);
        // The title is the coupon_bill string followed by the year and month in parentheses,
        // separated by a slash, so year and month must be read before initView runs.
        titleText.setText(getString(R.string.coupon_bill) + "(" + year + "/" + month + ")");

        //tab按钮
        courseTabButton = (TextView) findViewById(R.id.course_btn);
        ebillTabButton = (TextView) findViewById(R.id.ebill_btn);
        packageTabButton = (TextView) findViewById(R.id.package_btn);

        //tab图标
        courseIndicator = (View) findViewById(R.id.course_img);
        ebillIndicator = (View) findViewById(R.id.ebill_img);
        packageIndicator = (View) findViewById(R.id.package_img);

        loadingBar = (ProgressBar) findViewById(R.id.loading_pb);
        //viewpager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageViews = new ArrayList<View>();

        // The same layout is inflated three times, so each page has its own listView and
        // swipe_refresh_layout_home. Because those ids repeat across pages, each lookup goes
        // through its page view rather than the activity.
        View purchasePageView = inflater.inflate(R.layout.v9_my_order_list, null);

        View usePageView = inflater.inflate(R.layout.v9_my_order_list, null);

        View salePageView = inflater.inflate(R.layout.v9_my_order_list, null);

        // The order of adds sets each page's pager index and must match TAB_COURSE, TAB_EBILL and
        // TAB_PACKAGE.
        pageViews.add(purchasePageView);
        pageViews.add(usePageView);
        pageViews.add(salePageView);

        purchaseListView = (ListView) purchasePageView.findViewById(R.id.listView);
        useListView = (ListView) usePageView.findViewById(R.id.listView);
        saleListView = (ListView) salePageView.findViewById(R.id.listView);

        //上下拉滚动控件初始化
        purchaseRefresh = (SwipeRefreshLayout) purchasePageView.findViewById(R.id.swipe_refresh_layout_home);
        useRefresh = (SwipeRefreshLayout) usePageView.findViewById(R.id.swipe_refresh_layout_home);
        saleRefresh = (SwipeRefreshLayout) salePageView.findViewById(R.id.swipe_refresh_layout_home);

        purchaseRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        useRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        saleRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // One footer is inflated per list, since a single view cannot be attached under more than
        // one list.
        LinearLayout purchaseLayout = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        LinearLayout useLayout = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        LinearLayout saleLayout = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);

        //滚动控件底部
        purchaseFooterProgress = (ProgressBar) purchaseLayout.findViewById(R.id.list_footer_progress);
        useFooterProgress = (ProgressBar) useLayout.findViewById(R.id.list_footer_progress);
        saleFooterProgress = (ProgressBar) saleLayout.findViewById(R.id.list_footer_progress);
        purchaseFooterText = (TextView) purchaseLayout.findViewById(R.id.tvFooterMore);
        useFooterText = (TextView) useLayout.findViewById(R.id.tvFooterMore);
        saleFooterText = (TextView) saleLayout.findViewById(R.id.tvFooterMore);


        // Footers are attached here, before initAdapters sets the list adapters; older Android
        // releases let ListView accept footers only before setAdapter.
        purchaseListView.addFooterView(purchaseLayout);
        useListView.addFooterView(useLayout);
        saleListView.addFooterView(saleLayout);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call order matters. year and month are read before initView uses them for the title,
        // views exist before initAdapters binds to them, and the adapters exist before any fetch
        // callback calls notifyDataSetChanged.
        setContentView(R.layout.v9_coupon_bill_index);

        context = this;
        instance = this;

        currentUser = CrashApplication.getInstance().getCurrentUser();
        userId = CrashApplication.getInstance().getUid();
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");

        // initializing the views
        initView();
        //slide adapter
        initAdapters();

        // binding the events
        bindEvents();

        // loading the three bill lists
        getPurchaseList();
        // All three lists are requested at start, so tab clicks normally find data already loaded
        // and skip fetching.
        getUselList();
        getSaleList();

        //沉浸式状态栏的处理
        initSystemBar();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started and stopped with the activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 切换标签页
     *
     * @param viewPosition 需要显示的panel
     */
    public void switchView(int viewPosition) {
        // When the position changes, the pager's onPageSelected calls switchView again with the
        // same position, which repeats the highlight work without looping.
        viewPager.setCurrentItem(viewPosition);

        // Every indicator and tab label is reset first, then the selected one is highlighted. A
        // position outside 0 to 2 leaves no tab highlighted.
        courseIndicator.setVisibility(View.INVISIBLE);
        ebillIndicator.setVisibility(View.INVISIBLE);
        packageIndicator.setVisibility(View.INVISIBLE);

        courseTabButton.setTextColor(this.getResources().getColor(R.color.v9_default_color));
        ebillTabButton.setTextColor(this.getResources().getColor(R.color.v9_default_color));
        packageTabButton.setTextColor(this.getResources().getColor(R.color.v9_default_color));

        if (viewPosition == TAB_COURSE) {
            courseIndicator.setVisibility(View.VISIBLE);
            courseTabButton.setTextColor(this.getResources().getColor(R.color.v9_default_purple));

        } else if (viewPosition == TAB_EBILL) {
            ebillIndicator.setVisibility(View.VISIBLE);
            ebillTabButton.setTextColor(this.getResources().getColor(R.color.v9_default_purple));

        } else if (viewPosition == TAB_PACKAGE) {
            packageIndicator.setVisibility(View.VISIBLE);
            packageTabButton.setTextColor(this.getResources().getColor(R.color.v9_default_purple));
        }

    }


    /**
     * Serves the three prebuilt page views from pageViews instead of creating pages.
     * instantiateItem adds the stored view and returns that same view as the page key,
     * isViewFromObject compares by identity, and destroyItem only detaches the view. A page that
     * is brought back reuses the same view, so its list, adapter and footer state survive.
     */
    public class CouponBillPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }
}
