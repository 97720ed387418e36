/*
 * Shows the signed-in user's contacts on a three-page ViewPager: two list pages, each with a "me"
 * card, and a backup page. onCreate parses the stored user JSON into member and registers a
 * refresh broadcast receiver. It then binds views and pages, and fetches the contact list from the
 * server unless the user is a guest. Fetched contacts land in the shared addressBooks list and in
 * the local CacheManager. sortBy orders that list by the current tab's sort index, and
 * showAddressList renders it into the list of tabIndex. The filter popup, search box, page
 * changes, broadcasts and activity results all feed back through sortBy and refreshAddressList.
 * Tapping a contact goes through toDetail, which opens a report or share screen for paid members
 * and a purchase dialog otherwise.
 */
package net.syrivik.mima96.activity.ab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AddressBookOrder;
import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.DiffDaysComparator;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.PinyinAddressBookComparator;
import app.util.PinyinInitials;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.addressbook.AddressBookAdapter2;
import app.addressbook.AddressBookAdapter3;
import app.addressbook.FilterAdapter;

import app.common.DateUtils;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.activity.cp.V9CpIndexActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.report.V9CountReportRelationListActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.OrderApp;
import net.syrivik.mima96.domain.Products;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.util.QuickAlphabeticBar;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import cache.CacheManager;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The handler-leak lint warning is suppressed for the whole class; the only Handler is created on
 * the main looper in the pager adapter and in postToast.
 */
@SuppressLint("HandlerLeak")
public class V9AddressBookActivity extends Activity {
    /**
     * Passed by toDetail to startActivityForResult; onActivityResult ignores results carrying any
     * other request code.
     */
    public static final int REQUEST_CODE = 1;
    /// <summary> 联系人列表</summary>
    private List<net.syrivik.mima96.domain.AddressBook> addressBooks = new ArrayList<net.syrivik.mima96.domain.AddressBook>();

    // Button按钮
    private Button tab1Button;
    private Button tab2Button;
    private Button tab3Button;
    public Button allBuy;
    public Button detailBuy;
    /**
     * Holds the three pager pages in tab order: first list, second list, backup page. A page's
     * index equals the tabIndex value set when it is selected.
     */
    private List<View> pageViews;
    /**
     * The two shortcut header rows, one per list page, are inflated from the same layout and
     * attached once in setupViewPager; nothing in this class removes them.
     */
    private View firstHeaderView;
    private View secondHeaderView;
    /**
     * This "me" card row for the second list and itemHeaderView for the first are detached and
     * re-attached on every refreshAddressList, so each list carries at most one copy.
     */
    private View liunianHeaderView;
    private View itemHeaderView;

    private CircleImageView avatarView;
    private CircleImageView liunianAvatarView;
    private ImageView birthdayImageView;
    private ImageView spareImageView;
    private TextView nameText;
    private TextView birthdayMonthDayText;
    private TextView birthdayDayText;
    private TextView afterDateYearText;
    private TextView mimaText;
    private TextView relationshipText;
    private TextView liunianNameText;
    private TextView liunianMonthDayText;
    private TextView liunianMimaText;
    private TextView liunianAfterDateText;
    private TextView liunianBirthdayText;
    private TextView liunianLunarText;
    private TextView birthdayLunarText;
    private LinearLayout spareLayout;
    private LinearLayout firstTagLayout;
    private LinearLayout secondTagLayout;
    private LinearLayout firstCpRecordLayout;
    private LinearLayout secondCpRecordLayout;
    private LinearLayout firstCpCenterLayout;
    private LinearLayout secondCpCenterLayout;
    private LinearLayout firstNewFriendLayout;
    private LinearLayout secondNewFriendLayout;
    private LinearLayout firstSearchLayout;
    private LinearLayout secondSearchLayout;

    private ViewPager viewPager;
    private QuickAlphabeticBar quickBar;
    /**
     * Used only as the log tag in the swipe-refresh callbacks.
     */
    private String simpleName = getClass().getSimpleName();
    private ListView firstListView;
    private ListView secondListView;
    /**
     * Raw user JSON read from the application property in onCreate. onCreate parses it into
     * member, and bindSelfCard and bindPartnerCard parse it again.
     */
    private String userInfoJson;
    /**
     * Set only when bindSelfCard or bindPartnerCard finds userInfoJson non-blank; toDetail reads
     * birthY, birthM, birthD, nickname and isLunar from it.
     */
    private JSONObject userInfo;
    /**
     * Replaced by a new adapter on every showAddressList call rather than updated in place.
     */
    private BaseAdapter listAdapter;
    private SwipeRefreshLayout firstRefreshLayout;
    private SwipeRefreshLayout secondRefreshLayout;
    private net.syrivik.mima96.domain.AddressBook addressBook;
    /**
     * Tag map built by getInfo and handed to each new list adapter.
     */
    private HashMap<String, String> info;
    /**
     * Local contact cache. addAddressBooks and restoreBackup write to it; the backup upload and
     * onActivityResult read from it through loadAll.
     */
    private CacheManager addressBookStore;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    private ImageLoadingListener imageListener = new FadeInDisplayListener();
    private ImageButton backButton;
    private TextView titleText;
    private TextView fastPositionText;
    private LayoutInflater inflater;
    private ImageButton addButton;
    private ImageView filterButton;
    private View spareView;
    /**
     * Created on the first filter tap and reused afterwards; only its item texts and selection are
     * rebuilt on later taps.
     */
    private PopupWindow filterPopup;
    private PopupWindow sparePopup;
    private int spareIndex;
    /**
     * Set just before reloadList is called from a swipe or the broadcast; reloadList clears it
     * immediately and starts a server fetch.
     */
    private boolean refreshing;

    private int pendingCount = 0;
    private List<OrderApp> orderApps;
    private ProgressBar progressBar;
    private MyFragmentTabHost tabHost;
    private View filterView;
    private ListView filterListView;
    private List<String> filterItems;
    private FilterAdapter filterAdapter;
    /**
     * Current page, 0 to 2, set in onPageSelected. It decides which list, adapter, header and sort
     * index the list methods use.
     */
    private int tabIndex = 0;
    /**
     * Filter positions 0 to 3 are kept separately for each list tab, so switching tabs re-applies
     * that tab's own ordering to the shared list.
     */
    private int firstSortIndex = 0;
    private int secondSortIndex = 0;


    /**
     * Stays null until the backup page is instantiated; postToast falls back to a fresh
     * main-looper Handler while it is null.
     */
    Handler handler = null;
    private CrashApplication app = CrashApplication.getInstance();
    /**
     * Parsed from userInfoJson in onCreate and again in the card binders. It is null when the JSON
     * is blank or fails to parse, and its id goes into the backup URLs.
     */
    private Member member;

    /**
     * Has ten entries, so the parsed G0 value that toDetail uses as an index must lie between 0
     * and 9; any other value throws and no share screen opens.
     */
    String[] Number = {"", "领导、创造、自信、创新、独立。"
            , "沟通、温和、有耐性、犹豫不决、优柔寡断。"
            , "行动、表达、威信、积极、任性。"
            , "策划、聪明、稳定、悲观、单刀直入。"
            , "方向、幽默感、自由自在、固执、猜疑。"
            , "智慧、忠诚、财富、浪费、挑剔。"
            , "人缘、博学、分析、迟缓、冷淡。"
            , "责任、权利、亲善、压力、野心。"
            , "机会、足智多谋、认可、正直、贪心。"};
    /**
     * Indexed by the same parsed G0 value as Number, with the same 0 to 9 range; position k in
     * both arrays belongs to the same value.
     */
    String[] NumberType = {"", "创新领导型", "沟通合作型", "热情表现型", "规划稳定型", "自由冒险型", "完美智慧型", "人缘博学型", "梦想责任型", "丰富乐享型"};

    /**
     * 标签列表的存储键
     */
    private String tagListKey = "tagList";
    /// <summary>升序或降序</summary>
    private boolean sortUp = false;

    /**
     * The calls below must stay in this order. The header rows are inflated before bindHeaderViews
     * reads them, and bindHeaderViews finds backButton before initTopBar attaches its listener.
     * setupViewPager creates the refresh layouts that loadAddressList later stops.
     */
    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_address_book);
        userInfoJson = app.getProperty("LOCAL_USER_INFOS");
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.add_refresh");
            // Registration is wrapped in a try so a failure here only logs; onDestroy wraps the
            // matching unregister the same way.
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // context must be assigned before CacheManager, the click listeners and every Toast below
        // use it.
        context = this;
        String memberJson = userInfoJson;
        try {
            // The string goes through JSONObject and back before Jackson maps it, so malformed
            // JSON fails here. Unknown properties are ignored, and any failure leaves member null.
            if (StringUtils.isNotBlank(userInfoJson)) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                JSONObject memberJsonStruct = new JSONObject(memberJson);
                memberJson = memberJsonStruct.toString();
                member = mapper.readValue(memberJson, Member.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchEdit = (EditText) findViewById(R.id.searchaddress);
        searchEdit.addTextChangedListener(textWatcher);

        // With a null root, the attach flag has no effect, so both "me" rows stay detached until
        // showAddressList adds them as list headers.
        itemHeaderView = getLayoutInflater().inflate(R.layout.v9_address_book_item, null, true);
        liunianHeaderView = getLayoutInflater().inflate(R.layout.v9_address_book_liunian_item, null, true);
        addressBookStore = new CacheManager(context);
        tabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);

        setupTabButtons();
        bindHeaderViews();
        initTopBar();
        initSystemBar();
        // Automatic backup runs only with a network connection and when the stored backup flag is
        // false. The flag defaults to true, so a missing preference never triggers it.
        if (NetworkUtils.isNetworkAvailable(context)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("addressbookbackup", Activity.MODE_PRIVATE);
            boolean isBackup = sharedPreferences.getBoolean("backup", true);
            if (!isBackup) {
                autoBackup();
            }
        }
        setupViewPager();

        //初次进来，加载全部联系人
        if (!CrashApplication.isGuester()) {
            loadAddressList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Wrapped in a try because unregistering a receiver that failed to register throws.
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Each tab button only moves the pager; the tab underline, search box and list refresh are all
     * handled in onPageSelected.
     */
    private void setupTabButtons() {
        tab1Button = (Button) findViewById(R.id.address_book_tab1);
        tab2Button = (Button) findViewById(R.id.address_book_tab2);
        tab3Button = (Button) findViewById(R.id.address_book_tab3);

        tab1Button.setOnClickListener(new TabClickListener(0));
        tab2Button.setOnClickListener(new TabClickListener(1));
        tab3Button.setOnClickListener(new TabClickListener(2));

    }


    // 顶部菜单点击实现
    private class TabClickListener implements OnClickListener {
        /**
         * This field shadows the activity's tabIndex and holds only the page this button jumps to.
         */
        private int tabIndex;

        public TabClickListener(int index) {
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Changing the current item fires onPageSelected, which is where the activity's
            // tabIndex is actually updated.
            viewPager.setCurrentItem(tabIndex);
        }
    }


    /**
     * 初始化ViewPage
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);

        inflater = getLayoutInflater();
        firstHeaderView = inflater.inflate(R.layout.v9_address_book_header, null);
        secondHeaderView = inflater.inflate(R.layout.v9_address_book_header, null);
        firstNewFriendLayout = (LinearLayout) firstHeaderView.findViewById(R.id.newfriend_ll);
        secondNewFriendLayout = (LinearLayout) secondHeaderView.findViewById(R.id.newfriend_ll);
        firstTagLayout = (LinearLayout) firstHeaderView.findViewById(R.id.tag_ll);
        secondTagLayout = (LinearLayout) secondHeaderView.findViewById(R.id.tag_ll);
        firstCpRecordLayout = (LinearLayout) firstHeaderView.findViewById(R.id.cp_record_ll);
        secondCpRecordLayout = (LinearLayout) secondHeaderView.findViewById(R.id.cp_record_ll);

        firstCpCenterLayout = (LinearLayout) firstHeaderView.findViewById(R.id.cp_center_ll);
        secondCpCenterLayout = (LinearLayout) secondHeaderView.findViewById(R.id.cp_center_ll);
        firstSearchLayout = (LinearLayout) firstHeaderView.findViewById(R.id.search);
        secondSearchLayout = (LinearLayout) secondHeaderView.findViewById(R.id.search);

        // Guests get a login warning and the login screen. Other users record an ADD_CONTACTS
        // event with source newFriends and open the new-friend screen; the second header's
        // listener does the same.
        firstNewFriendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "newFriends");
                    Countly.sharedInstance().events().recordEvent("ADD_CONTACTS", segmentation, 1);

                    Intent intent = new Intent(context, V9AddressBookNewFriendActivity.class);
                    startActivity(intent);
                }
            }
        });

        secondNewFriendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "newFriends");
                    Countly.sharedInstance().events().recordEvent("ADD_CONTACTS", segmentation, 1);

                    Intent intent = new Intent(context, V9AddressBookNewFriendActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Tag shortcut: the same guest gate, then the tag screen; no analytics event is recorded
        // for this entry.
        firstTagLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {


                    Intent intent = new Intent(context, V9AddressBookTagActivity.class);
                    startActivity(intent);
                }
            }
        });
        secondTagLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {


                    Intent intent = new Intent(context, V9AddressBookTagActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Report-list shortcut records PERSONALREPORT_LIST before opening the relation report
        // list; guests are sent to login instead.
        firstCpRecordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("PERSONALREPORT_LIST", segmentation, 1);

                    Intent intent = new Intent(context, V9CountReportRelationListActivity.class);
                    startActivity(intent);
                }
            }
        });
        secondCpRecordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("PERSONALREPORT_LIST", segmentation, 1);

                    Intent intent = new Intent(context, V9CountReportRelationListActivity.class);
                    startActivity(intent);
                }

            }
        });

        // The centre shortcut has no analytics event and only the guest gate before it opens.
        firstCpCenterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, V9CpIndexActivity.class);
                    startActivity(intent);
                }
            }
        });

        secondCpCenterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, V9CpIndexActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Both list pages inflate the same layout, so the same ids are looked up inside each page
        // view separately.
        pageViews = new ArrayList<View>();
        View view = inflater.inflate(R.layout.v9_address_book_liunian, null);
        pageViews.add(view);
        view = inflater.inflate(R.layout.v9_address_book_liunian, null);
        pageViews.add(view);
        view = inflater.inflate(R.layout.v9_address_book_backup, null);
        pageViews.add(view);

        view = pageViews.get(0);
        firstListView = (ListView) view.findViewById(R.id.addressBookListView);
        firstRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
        firstRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A swipe starts a reload only when no reload is marked as running, so overlapping swipes
        // are ignored.
        firstRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(simpleName, "onRefresh: ");
                if (!refreshing) {
                    refreshing = true;
                    reloadList(firstSortIndex);
                }
            }
        });

        view = pageViews.get(1);
        secondListView = (ListView) view.findViewById(R.id.addressBookListView);
        secondRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
        secondRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The second page's swipe reloads with secondSortIndex, but reloadList only sorts locally
        // when the refreshing flag is false.
        secondRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(simpleName, "onRefresh: ");
                if (!refreshing) {
                    refreshing = true;
                    reloadList(secondSortIndex);
                }
            }
        });

        // The shortcut headers are attached here, before showAddressList sets any adapter, and
        // stay above the "me" card added later.
        firstListView.addHeaderView(firstHeaderView);
        secondListView.addHeaderView(secondHeaderView);

        AddressBookPagerAdapter pagerAdapter = new AddressBookPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // tabIndex is still 0 here, and the listener is registered afterwards, so onPageSelected
        // does not run for the initial page.
        viewPager.setCurrentItem(tabIndex);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Serves the fixed list of page views, adding and removing the same view objects as the pager
     * needs them.
     */
    private class AddressBookPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public AddressBookPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * Every time a page is (re)created, its content is bound: position 0 binds the self card,
         * 1 binds the partner card, and 2 wires the backup page. With the pager's default of one
         * neighbour page, leaving page 0 for page 2 destroys page 0, so returning to it binds the
         * self card again.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            View view = pageViews.get(position);
            System.out.println("instantiateItem = " + position);
            switch (position) {
                case 0:
                    bindSelfCard();
                    break;
                case 1:
                    bindPartnerCard();
                    break;
                case 2:
                    // Created on the main looper so postToast from network callbacks can post to
                    // the UI thread.
                    handler = new Handler(context.getMainLooper());
                    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    //上传
                    view.findViewById(R.id.upload_rl).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (CrashApplication.isGuester()) {
                                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(context, V9LoginByWxActivity.class);
                                        startActivity(intent);
                                    } else {
                                        uploadBackup();
                                    }
                                }
                            });
                    //下载恢复
                    view.findViewById(R.id.download_rl).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (CrashApplication.isGuester()) {
                                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(context, V9LoginByWxActivity.class);
                                        startActivity(intent);
                                    } else {
                                        restoreBackup();
                                    }
                                }
                            });
                    //客服
                    view.findViewById(R.id.kefu_rl).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Nothing happens without a network connection. With one, the
                                    // chat request is sent only if the messaging app is installed;
                                    // otherwise a not-installed toast appears.
                                    if (NetworkUtils.isNetworkAvailable(context)) {

                                        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                                        boolean installed = api.isWXAppInstalled();
                                        if (installed) {
                                            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                                            //填写企业ID
                                            req.corpId = "YOUR_CORP_ID";
                                            //填写客服URL
                                            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                                            api.sendReq(req);
                                        } else {
                                            Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                    break;
            }

            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == (object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across configuration changes.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 备份通讯录
     */
    public void autoBackup() {
        // Loads every cached contact and stamps each with the member's id before building the
        // request. A null member throws inside the loop, so the catch at the end swallows it and
        // the backup flag stays false.
        try {
            List<net.syrivik.mima96.domain.AddressBook> addressBooks = (List<net.syrivik.mima96.domain.AddressBook>) addressBookStore.loadAll();
            if (addressBooks != null && addressBooks.size() > 0) {
                for (net.syrivik.mima96.domain.AddressBook addressBook : addressBooks) {
                    addressBook.userid = member.getId();
                }


                String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/a2i/addressbook/backups/" + member
                        .getId());
                Map<String, String> params = new HashMap<String, String>();
                // 1：POST
                AuthRequest request = new AuthRequest(context, Request.Method.POST,
                        url, "addressbook_backups", params, "", false) {
                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {

                        try {

                            JSONObject result = new JSONObject(response);

                            if (result.getInt("code") == 0) {
                                postToast(0, getString(R.string.address_book_backups_done));

                                SharedPreferences sharedPreferences = context.getSharedPreferences("addressbookbackup", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("backup", true);
                                editor.commit();

                            } else {
                                Toast.makeText(context, result.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            // The flag is stored right after the request object is built, without waiting for a
            // response and even when the cache is empty. From then on, onCreate never calls
            // autoBackup again.
            SharedPreferences sharedPreferences = context.getSharedPreferences("addressbookbackup", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("backup", true);
            editor.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * 上传备份
     */
    private void uploadBackup() {
        // Type 1 posts a runnable that shows nothing, since postToast only displays messages of
        // type 0.
        postToast(1, null);
        String url;
        // Manual upload reads the whole local cache; an empty or null cache skips the request and
        // shows the no-backups toast at the end.
        List<net.syrivik.mima96.domain.AddressBook> addessBooks = (List<net.syrivik.mima96.domain.AddressBook>) addressBookStore.loadAll();
        if (addessBooks != null && addessBooks.size() > 0) {
            for (net.syrivik.mima96.domain.AddressBook addressBook : addessBooks) {
                addressBook.userid = member.getId();
            }

            url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/a2i/addressbook/backups/" + member.getId());

            // Each contact is turned into JSON text by Jackson and then into a JSONObject. If
            // serialising one fails, an empty JSONObject is still added, so the array length
            // always equals the contact count.
            JSONArray array = new JSONArray();
            int size = addessBooks.size();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    StringWriter sw = new StringWriter();
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        mapper.writeValue(sw, addessBooks.get(i));
                        jsonObject = new JSONObject(sw.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    array.put(jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // 1：POST
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url, String.valueOf(array), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        Log.i("result", response.toString());
                        if (response.getInt("code") == 0) {
                            postToast(0, getString(R.string.address_book_backups_done));
                            SharedPreferences sharedPreferences = context.getSharedPreferences("addressbookbackup", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("backup", true);
                            editor.commit();
                        } else {
                            Toast.makeText(context, response.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            // The request is queued on the application-wide Volley queue; errors are only logged,
            // with no toast.
            CrashApplication.getHttpQueue().add(jsonObjectRequest);
        } else {
            postToast(0, getString(R.string.address_book_no_backups));
        }

    }

    /**
     * 在主线程提示消息，type 为 0 时显示
     */
    private void postToast(final int type, final String message) {
        // 备份页创建前 handler 为空
        Handler target = handler != null ? handler : new Handler(context.getMainLooper());
        target.post(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 初始化顶部按钮
     */
    private void initTopBar() {
        // backButton was found by bindHeaderViews, which onCreate calls first; calling initTopBar
        // earlier would fail at the back button listener.
        fastPositionText = (TextView) findViewById(R.id.fast_position);
        quickBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);

        addButton = (ImageButton) findViewById(R.id.addressbook_add_btn);
        filterButton = (ImageView) findViewById(R.id.filter_btn);

        titleText = (TextView) findViewById(R.id.txtAppTitle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {//筛选器
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The first tap builds the popup and its four items. The first item's label
                // follows sortUp, the next two are fixed, and the fourth differs by tab: character
                // sort on tab 0, liunian sort otherwise.
                if (filterPopup == null) {
                    LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    filterView = mLayoutInflater.inflate(R.layout.v9_filter, null);
                    filterListView = (ListView) filterView.findViewById(R.id.lvGroup);
                    if (tabIndex == 0) {
                        filterItems = new ArrayList<String>();
                        if (sortUp) {
                            filterItems.add(getString(R.string.address_book_1_up));
                        } else {
                            filterItems.add(getString(R.string.address_book_1_down));
                        }
                        filterItems.add(getString(R.string.address_book_2));
                        filterItems.add(getString(R.string.address_book_3));
                        filterItems.add(getString(R.string.address_charact_sort));
                    } else {
                        filterItems = new ArrayList<String>();
                        if (sortUp) {
                            filterItems.add(getString(R.string.address_book_1_up));
                        } else {
                            filterItems.add(getString(R.string.address_book_1_down));
                        }

                        filterItems.add(getString(R.string.address_book_2));
                        filterItems.add(getString(R.string.address_book_3));
                        filterItems.add(getString(R.string.address_liunian_sort));
                    }

                    filterAdapter = new FilterAdapter(context, filterItems);
                    // On first creation the highlight always starts at item 0, whatever the
                    // current tab's sort index is; later taps restore the stored index instead.
                    filterAdapter.setSelectedIndex(0);
                    filterListView.setAdapter(filterAdapter);
                    filterAdapter.notifyDataSetChanged();

                    // The -1 size arguments equal MATCH_PARENT, but the width and height are then
                    // set explicitly to full width and content height.
                    filterPopup = new PopupWindow(filterView, -1, -1);

                    filterPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                    filterPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    // The same list object is cleared and refilled so the existing adapter sees
                    // the new texts after notifyDataSetChanged.
                    filterItems.clear();
                    if (tabIndex == 0) {
                        if (sortUp) {
                            filterItems.add(getString(R.string.address_book_1_up));
                        } else {
                            filterItems.add(getString(R.string.address_book_1_down));
                        }
                        filterItems.add(getString(R.string.address_book_2));
                        filterItems.add(getString(R.string.address_book_3));
                        filterItems.add(getString(R.string.address_charact_sort));

                        filterAdapter.setSelectedIndex(firstSortIndex);
                    } else {
                        if (sortUp) {
                            filterItems.add(getString(R.string.address_book_1_up));
                        } else {
                            filterItems.add(getString(R.string.address_book_1_down));
                        }

                        filterItems.add(getString(R.string.address_book_2));
                        filterItems.add(getString(R.string.address_book_3));
                        filterItems.add(getString(R.string.address_liunian_sort));

                        filterAdapter.setSelectedIndex(secondSortIndex);
                    }

                    filterAdapter.notifyDataSetChanged();
                }
                filterPopup.setFocusable(true);
                filterPopup.setOutsideTouchable(true);
                filterPopup.setTouchable(true);

                // A background drawable is set so the outside-touchable setting can dismiss the
                // popup on platform versions that need one.
                filterPopup.setBackgroundDrawable(new BitmapDrawable());
                int[] location = new int[2];
                v.getLocationOnScreen(location);

                // The popup is placed 20 pixels below the button's bottom edge; for example, a
                // button at screen y 100 with height 48 gives y 168.
                int yPos = location[1] + v.getHeight() + 20;

                filterPopup.showAtLocation(v, Gravity.TOP, 0, yPos);
                // The item listener is reassigned on every show. Page 2 hides the filter button,
                // so only tab 0 or 1 reaches the sort index update.
                filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        if (tabIndex == 0) {
                            firstSortIndex = position;
                        } else if (tabIndex == 1) {
                            secondSortIndex = position;
                        }
                        // Choosing item 0 flips the direction every time, even if it is already
                        // selected, so repeated picks alternate ascending and descending. The flip
                        // comes before sortBy so the new direction is used at once.
                        if (position == 0) {
                            if (sortUp) {
                                sortUp = false;
                            } else {
                                sortUp = true;
                            }
                        }

                        sortBy(position);

                        // Rebuilds the list from the whole sorted addressBooks, so any active
                        // search filter is replaced by the full list.
                        refreshAddressList();

                        filterAdapter.setSelectedIndex(position);
                        filterAdapter.notifyDataSetChanged();
                        if (filterPopup != null)
                            filterPopup.dismiss();
                    }
                });
            }
        });
        // Uses the same ADD_CONTACTS event as the new-friend header, but with source plus, and
        // opens the same screen.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {

                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "plus");
                    Countly.sharedInstance().events().recordEvent("ADD_CONTACTS", segmentation, 1);

                    Intent intent = new Intent(context, V9AddressBookNewFriendActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 联系人排序
     */
    private void sortBy(int sortIndex) {
        // Sorts the shared addressBooks list in place; the caller must then call
        // refreshAddressList to show it. Index 0 is pinyin order in the sortUp direction, 1 uses
        // DiffDaysComparator, and 2 uses AddressBookOrder 2. Index 3 uses AddressBookOrder 3 on
        // tab 0 and 4 on any other tab. Any other index leaves the order unchanged.
        switch (sortIndex) {
            case 0:
                PinyinAddressBookComparator pinyinComparator = new PinyinAddressBookComparator(sortUp);
                Collections.sort(addressBooks, pinyinComparator);
                break;
            case 1:
                DiffDaysComparator daysComparator = new DiffDaysComparator();
                Collections.sort(addressBooks, daysComparator);
                break;
            case 2:
                AddressBookOrder order = new AddressBookOrder(2);
                Collections.sort(addressBooks, order);

                break;
            case 3:
                if (tabIndex == 0) {
                    order = new AddressBookOrder(3);
                    Collections.sort(addressBooks, order);
                } else {
                    order = new AddressBookOrder(4);
                    Collections.sort(addressBooks, order);
                }

                break;
        }

    }

    /**
     * 加载联系人列表
     */
    private void loadAddressList() {
        // The list is requested by the application's uid, while backup and restore use member's
        // id. The response keys used are code, then data.list, with message on failure.
        String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/a2i/addressbook/list/" + app.getUid());
        // 0：GET
        new AuthRequest(context, Request.Method.GET,
                url, "addressbook_list", false) {

            // On a network error both spinners stop; the current list stays as it was.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                firstRefreshLayout.setRefreshing(false);
                secondRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    // Both spinners stop before the code is checked, so any parsed reply ends the
                    // refresh animation whatever the outcome.
                    firstRefreshLayout.setRefreshing(false);
                    secondRefreshLayout.setRefreshing(false);
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        // The shared list is replaced entirely, then sorted with the index of
                        // whichever tab is current when the reply arrives, not when the request
                        // was made.
                        addAddressBooks(list);
                        if (tabIndex == 0) {
                            sortBy(firstSortIndex);
                        } else {
                            sortBy(secondSortIndex);
                        }
                        refreshAddressList();
                    } else {
                        Toast.makeText(context, result.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing data or list key lands here; any contacts already added by
                    // addAddressBooks stay in the list but are not re-sorted or redrawn.
                    e.printStackTrace();
                    firstRefreshLayout.setRefreshing(false);
                    secondRefreshLayout.setRefreshing(false);
                }
            }
        };
    }

    /**
     * Only the action.add_refresh action counts; it reloads with the current tab's sort index
     * unless a reload is already marked as running.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.add_refresh")) {
                if (!refreshing) {
                    refreshing = true;

                    if (tabIndex == 0) {
                        reloadList(firstSortIndex);
                    } else {
                        reloadList(secondSortIndex);
                    }
                }
            }
        }

    };

    /**
     * When the refreshing flag is set, it clears the flag and refetches from the server, which
     * sorts and redraws on success; guests get no fetch. Without the flag it only re-sorts and
     * redraws the in-memory list. Both current callers set the flag first, so they always take the
     * fetch path.
     */
    private void reloadList(int sortIndex) {

        addressBookStore.loadAll();
        if (refreshing) {
            refreshing = false;
            if (!CrashApplication.isGuester()) {
                loadAddressList();
            }
        } else {
            sortBy(sortIndex);
            refreshAddressList();
        }
    }

    public void getBirthDay(Member member, TextView birthdayLunarText, TextView txtMMDD) {
        // For a lunar birthday the month-day text is whatever follows the last year character of
        // the lunar string. If that character is absent, lastIndexOf gives -1 and the whole string
        // is shown. The lunar text is skipped entirely when birthday is null or lacks three
        // dash-separated parts.
        if (member.getIsLunar()) {
            if (member.getBirthday() != null) {
                if (member.getBirthday().split("-").length == 3) {
                    txtMMDD.setText(member.getBirthdayLunar().substring(member.getBirthdayLunar().lastIndexOf("年") + 1));
                }
            }
            birthdayLunarText.setText(context.getResources().getString(R.string.lunar_txt));
        } else {

            // A solar birthday of the form 1990-03-05 is shown as 03月05日; it is split on dashes
            // with no length check, so it needs at least three parts.
            txtMMDD.setText(member.getBirthday().split("-")[1] + "月" + member.getBirthday().split("-")[2] + "日");
            birthdayLunarText.setText(context.getResources().getString(R.string.solar_txt));
        }
    }

    /**
     * Reads list_size entries named keyPrefix plus 0, 1, 2 and so on from the tag preferences and
     * merges them into one map. Each value is split on colons, and only values with exactly one
     * colon are used; a later duplicate key overwrites an earlier one. Every index below list_size
     * must hold a value because split is called without a null check. The map is returned as the
     * only element of the list, which callers read with get(0).
     */
    public List<HashMap<String, String>> getInfo(Context context, String keyPrefix) {
        List<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
        // 获取sp
        SharedPreferences sp = context.getSharedPreferences("tag", Context.MODE_PRIVATE);
        int size = sp.getInt("list_size", 0);
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        for (int i = 0; i < size; i++) {
            String strs = sp.getString(keyPrefix + i, null);
            String[] myStrings = strs.split(":");
            if (myStrings.length == 2) {
                mHashMap.put(myStrings[0], myStrings[1]);
            }
        }
        listItems.add(mHashMap);
        return listItems;
    }

    @JsonIgnore
    public String getNineyear() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so 9 is October: from October onward the middle year is
        // the next calendar year.
        if (month >= 9) {// 十月起按下一年计算
            year = year + 1;
        }
        // Builds three years nine apart around the middle year Y, as the text (Y-9)/Y/(Y+9); only
        // the middle value is read by the helpers below.
        String ninetyear = (year - 9) + "/" + year + "/" + (year + 9);
        // birthdayName must be at least eight characters with the year in positions 0 to 3, the
        // month in 5 and 6, and the day from position 8. These pieces are re-joined with dashes
        // for the yyyy-MM-dd parser.
        String dateString = member.getBirthdayName().substring(0, 4) + "-" + member.getBirthdayName().substring(5, 7) + "-" + member.getBirthdayName().substring(8);
        calculateAge(ninetyear, dateString);
        // The resulting date has the middle year with the birth month and day, and BirthNumerology
        // supplies the core number shown as the mima text.
        BirthNumerology birthdayNumerology = toBirthdayDate(ninetyear, dateString);
        return birthdayNumerology.getCoreNumber();
    }

    /**
     * Returns the middle year minus the birth year. If parsing fails, the calendar stays at now,
     * and the result becomes the middle year minus the current year.
     */
    public int calculateAge(String nineyear, String birthday) {
        String[] ages = nineyear.split("/");
        Calendar cal = Calendar.getInstance();
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            df.parse(birthday);
            cal.setTime(df.parse(birthday));
        } catch (Exception e) {
        }
        int yearnow = cal.get(Calendar.YEAR);
        int agenow = Integer.parseInt(ages[1]) - yearnow;
        return agenow;
    }

    /**
     * 用生日的月日和中间年份推算日期
     */
    public BirthNumerology toBirthdayDate(String leapyear, String date) {
        // Combines the middle year from the slash-separated text with the birth month and day,
        // parsed as yyyy-MM-dd in GMT+8. If parsing fails, today's month and day are used.
        String[] ages = leapyear.split("/");
        Calendar cal = Calendar.getInstance();
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            df.parse(date);
            cal.setTime(df.parse(date));
        } catch (Exception e) {
        }
        int year = Integer.parseInt(ages[1]);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient here, so a birth date of 29 February in a non-leap middle year rolls
        // over to 1 March; the time-of-day fields keep the current time.
        calendar.set(year, month, day);
        return new BirthNumerology(calendar.getTime());
    }

    /**
     * Both arguments must be dash-separated year-month-day strings. Returns null when today's
     * month and day equal the birth month and day; otherwise it returns DateUtils.daysBetween from
     * today to the next birthday.
     */
    public String getdateforbirthday(String currentday, String birthday) {
        String nextBirthday = birthday;
        int nowyear = Integer.parseInt(currentday.split("-")[0]);
        int nowmonth = Integer.parseInt(currentday.split("-")[1]);
        int nowday = Integer.parseInt(currentday.split("-")[2]);
        int birthyear = Integer.parseInt(birthday.split("-")[0]);
        int birthmonth = Integer.parseInt(birthday.split("-")[1]);
        int birthdate = Integer.parseInt(birthday.split("-")[2]);
        if (nowmonth == birthmonth && nowday == birthdate) {//当前是生日
            return null;
        } else if (nowyear >= birthyear) {// 算出下一个生日的日期
            if (nowmonth < birthmonth) {
                nextBirthday = nowyear + "-" + birthmonth + "-" + birthdate;
            } else if (nowmonth > birthmonth) {
                nextBirthday = (nowyear + 1) + "-" + birthmonth + "-" + birthdate;
            } else if (nowmonth == birthmonth) {
                if (birthdate < nowday) {
                    nextBirthday = (nowyear + 1) + "-" + birthmonth + "-" + birthdate;
                } else if (birthdate > nowday) {
                    nextBirthday = nowyear + "-" + birthmonth + "-" + birthdate;
                }
            }
        }
        return DateUtils.daysBetween(currentday, nextBirthday);
    }

    @SuppressLint("InlinedApi")
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * 绑定标题视图
     */
    private void bindHeaderViews() {
        // backButton is in the activity layout, while the other views come from the two detached
        // "me" rows; both rows have their alpha label set to 我.
        backButton = (ImageButton) findViewById(R.id.back_btn);
        nameText = (TextView) itemHeaderView.findViewById(R.id.name);
        birthdayMonthDayText = (TextView) itemHeaderView.findViewById(R.id.bri_month_day);
        birthdayDayText = (TextView) itemHeaderView.findViewById(R.id.birthday_day);
        afterDateYearText = (TextView) itemHeaderView.findViewById(R.id.after_date_year);
        mimaText = (TextView) itemHeaderView.findViewById(R.id.mima);
        relationshipText = (TextView) itemHeaderView.findViewById(R.id.relationship);
        birthdayLunarText = (TextView) itemHeaderView.findViewById(R.id.birthday_lunar_or_solar);

        ((TextView) itemHeaderView.findViewById(R.id.alpha)).setText("我");
        avatarView = (CircleImageView) itemHeaderView.findViewById(R.id.addressBookImageView);

        liunianNameText = (TextView) liunianHeaderView.findViewById(R.id.name);
        ((TextView) liunianHeaderView.findViewById(R.id.alpha)).setText("我");
        liunianMonthDayText = (TextView) liunianHeaderView.findViewById(R.id.bri_month_day);
        liunianMimaText = (TextView) liunianHeaderView.findViewById(R.id.mima);
        liunianBirthdayText = (TextView) liunianHeaderView.findViewById(R.id.birthday_day);
        liunianAfterDateText = (TextView) liunianHeaderView.findViewById(R.id.after_date_year);
        liunianAvatarView = (CircleImageView) liunianHeaderView.findViewById(R.id.addressBookImageView);
        liunianLunarText = (TextView) liunianHeaderView.findViewById(R.id.birthday_lunar_or_solar);
        birthdayImageView = (ImageView) liunianHeaderView.findViewById(R.id.birthdayimage);
    }

    /**
     * 将服务端返回的联系人数据转化为AddressBooks并保存
     *
     * @param jsonArray
     */
    private void addAddressBooks(JSONArray jsonArray) {
        // Clears the shared list first, so the list reflects only this reply. Contacts equal to
        // one already added are skipped and not saved again. If parsing fails partway, the entries
        // read before the failure stay in the list and the cache.
        try {
            addressBooks.clear();

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                net.syrivik.mima96.domain.AddressBook addressBook = mapper.readValue(jsonObject.toString(), net.syrivik.mima96.domain.AddressBook.class);

                if (!addressBooks.contains(addressBook)) {
                    addressBooks.add(addressBook);
                    addressBookStore.save(addressBook);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 恢复备份
     */
    private void restoreBackup() {

        // Shows the progress dialog, then requests the saved list by member's id. The dialog is
        // dismissed on the error path, before parsing on success, and in the catch.
        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/a2i/addressbook/list/" + member.getId());
        // 0：GET
        new AuthRequest(context, Request.Method.GET,
                url, "addressbook_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                postToast(0, getString(R.string.address_book_err_loding));
            }

            @Override
            public void onSuccess(String response) {
                JSONObject result;
                try {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A reply whose code is not 0 toasts the server's message, and nothing is
                    // written to the cache.
                    result = new JSONObject(response);
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        List<net.syrivik.mima96.domain.AddressBook> addressBooks = new ArrayList<net.syrivik.mima96.domain.AddressBook>();
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        int sizeLocal = list.length();
                        for (int i = 0; i < sizeLocal; i++) {
                            JSONObject jsonObject = list.getJSONObject(i);
                            net.syrivik.mima96.domain.AddressBook addressBook = mapper
                                    .readValue(jsonObject.toString(), net.syrivik.mima96.domain.AddressBook.class);
                            addressBooks.add(addressBook);
                        }

                        if (addressBooks.size() > 0) {
                            boolean success = true;
                            for (int i = 0; i < addressBooks.size(); i++) {
                                net.syrivik.mima96.domain.AddressBook addressBook = addressBooks.get(i);
                                try {
                                    // Non-empty pinyin is uppercased. Otherwise it is derived from
                                    // the initials of the trimmed name, and a null name throws
                                    // into the per-item catch.
                                    if (addressBook.pinyin != null && !"".equals(addressBook.pinyin)) {
                                        addressBook.pinyin = addressBook.pinyin.toUpperCase();
                                    } else {
                                        addressBook.pinyin = PinyinInitials.getInitial(addressBook.name.toString().trim()).toUpperCase();
                                    }

                                    // A photo URL is built from the contact id only when
                                    // disposition is havePhoto; every other contact gets an empty
                                    // photo path.
                                    if ("havePhoto".equals(addressBook.disposition)) {
                                        addressBook.photo = "https://oss.contacts.example/upload/addressbook/" + addressBook.id + ".jpg";
                                    } else {
                                        addressBook.photo = "";
                                    }

                                    // Restored contacts are written only to the local cache;
                                    // addressBooks and the visible lists are left as they are
                                    // here.
                                    addressBookStore.save(addressBook);
                                } catch (Exception e) {
                                    success = false;
                                    Properties p = new Properties();
                                    p.setProperty("username", member.getUsername());
                                    p.setProperty("status", "failure");
                                    if (e.getMessage() != null) {
                                        p.setProperty("msg", e.getMessage());
                                    }
                                    e.printStackTrace();
                                    Toast.makeText(context,
                                            getString(R.string.address_book_err_loding), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            if (success) {
                                Properties p = new Properties();
                                p.setProperty("username", member.getUsername());
                                p.setProperty("status", "success");
                                p.setProperty("size", String.valueOf(addressBooks.size()));
                            }
                            postToast(0, getString(R.string.address_book_succeed));
                        } else {
                            postToast(0, getString(R.string.address_book_no_recover));
                        }
                    } else {
                        Toast.makeText(context, result.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    postToast(0, getString(R.string.address_book_err_loding));
                }
            }
        };
    }

    private void refreshAddressList() {
        // Both "me" rows are removed before showAddressList adds back the one for the current tab;
        // without this, each refresh would stack another copy on the list.
        List<net.syrivik.mima96.domain.AddressBook> addressBooksTemp = addressBooks;

        if (secondListView != null && liunianHeaderView != null) {
            secondListView.removeHeaderView(liunianHeaderView);
        }

        if (firstListView != null && itemHeaderView != null) {
            firstListView.removeHeaderView(itemHeaderView);
        }
        showAddressList(addressBooksTemp);

    }

    private void showAddressList(final List<net.syrivik.mima96.domain.AddressBook> addressBooks) {
        // Tab 0 builds AddressBookAdapter2 for the first list and tab 1 builds AddressBookAdapter3
        // for the second; page 2 only updates the title. Each new adapter gets the current tag
        // map, the tab's sort index and the quick bar.
        if (tabIndex == 0) {
            List<HashMap<String, String>> mList = getInfo(context, tagListKey);
            info = mList.get(0);
            listAdapter = new AddressBookAdapter2(context, addressBooks, info, firstSortIndex, quickBar);

            if (!CrashApplication.isGuester()) {
                // The "me" card is added before setAdapter and only for signed-in users, so guests
                // see the list without it.
                firstListView.addHeaderView(itemHeaderView);
            }

            firstListView.setAdapter(listAdapter);
            firstListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int index, long id) {
                    // Header rows carry no data, so tapping the "me" card or the shortcut row
                    // yields null here, and toDetail then takes its branch for the user's own
                    // report.
                    net.syrivik.mima96.domain.AddressBook addressBook = (net.syrivik.mima96.domain.AddressBook) ((ListView) adapterView)
                            .getItemAtPosition(index);

                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, V9LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        toDetail(addressBook);
                    }
                }
            });


            // The alphabet quick bar is shown and linked to this list only for sort index 0, the
            // pinyin order; any other order hides it.
            if (firstSortIndex == 0) {

                quickBar.bindPositionView(fastPositionText);
                quickBar.setListView(firstListView);
                quickBar.setHight(quickBar.getHeight());

                quickBar.setVisibility(View.VISIBLE);
            } else {
                quickBar.setVisibility(View.GONE);
            }

        } else if (tabIndex == 1) {
            List<HashMap<String, String>> mList = getInfo(context, tagListKey);
            info = mList.get(0);
            listAdapter = new AddressBookAdapter3(context, addressBooks, info, secondSortIndex, quickBar);

            if (!CrashApplication.isGuester()) {
                secondListView.addHeaderView(liunianHeaderView);
            }

            secondListView.setAdapter(listAdapter);
            secondListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int index, long id) {
                    net.syrivik.mima96.domain.AddressBook addressBook = (net.syrivik.mima96.domain.AddressBook) ((ListView) adapterView)
                            .getItemAtPosition(index);

                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, V9LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        toDetail(addressBook);
                    }
                }
            });

            if (secondSortIndex == 0) {

                quickBar.bindPositionView(fastPositionText);
                quickBar.setListView(secondListView);
                quickBar.setHight(quickBar.getHeight());

                quickBar.setVisibility(View.VISIBLE);
            } else {
                quickBar.setVisibility(View.GONE);
            }

        }

        // The count in the title is updated only for a non-empty list, so an empty search result
        // leaves the previous count showing.
        if (addressBooks.size() > 0) {
            titleText.setText(getString(R.string.menu_contact_addressbook) + "(" + addressBooks.size() + ")");
        }
    }

    /**
     * 用户信息绑定，通讯录自己
     */

    private void bindSelfCard() {
        // Fills the first list's "me" row from the stored user JSON. If that JSON is blank, only
        // the cover image is shown. Any exception while binding makes it fetch full member info
        // from the server and show the cover from that instead.
        relationshipText.setText(getString(R.string.addressbook_oneself));
        relationshipText.setVisibility(View.VISIBLE);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageOnFail(R.drawable.edit_photo)
                .showImageForEmptyUri(R.drawable.edit_photo).cacheInMemory(true)
                .cacheOnDisk(true).build();

        try {
            if (StringUtils.isNotBlank(userInfoJson)) {
                userInfo = new JSONObject(userInfoJson);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                member = mapper.readValue(userInfoJson, Member.class);
                nameText.setText(member.getName());
                getBirthDay(member, birthdayLunarText, birthdayMonthDayText);
                // A null result means today is the birthday, which shows 今 with 天生日; otherwise the
                // day count is shown with 天后生日.
                String daysUntilbirth = getdateforbirthday(DateUtils.todayDate(), userInfo.getString("birthday"));
                //是否过生日，获取年龄
                int age = (Integer.parseInt(member.getBirthday().split("-")[1]) <= Integer.parseInt(DateUtils.todayDate().split("-")[1])) && ((Integer.parseInt(member.getBirthday().split("-")[1]) != Integer.parseInt(DateUtils.todayDate().split("-")[1])) || (Integer.parseInt(member.getBirthday().split("-")[2]) <= Integer.parseInt(DateUtils.todayDate().split("-")[2]))) && ((Integer.parseInt(member.getBirthday().split("-")[1]) != Integer.parseInt(DateUtils.todayDate().split("-")[1])) || (Integer.parseInt(member.getBirthday().split("-")[2]) != Integer.parseInt(DateUtils.todayDate().split("-")[2]))) ? Integer.parseInt(DateUtils.todayDate().split("-")[0]) - Integer.parseInt(userInfo.getString("birthday").split("-")[0]) + 1 : Integer.parseInt(DateUtils.todayDate().split("-")[0]) - Integer.parseInt(member.getBirthday().split("-")[0]);
                if (daysUntilbirth == null) {
                    daysUntilbirth = "今";
                    afterDateYearText.setText("天生日");
                } else {
                    afterDateYearText.setText("天后生日");
                }
                birthdayDayText.setText(daysUntilbirth);
                mimaText.setText(userInfo.getString("code"));

                // A photoM without http is treated as a relative path and prefixed with the image
                // host; a full URL is used as it is.
                if (StringUtils.isNotBlank(userInfo.getString("photoM"))
                        && userInfo.getString("photoM").indexOf("http") == -1) {
                    ImageLoader.getInstance().displayImage(
                            "https://oss.contacts.example"
                                    + userInfo.getString("photoM"), avatarView, imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage(
                            userInfo.getString("photoM"), avatarView, imageOptions);
                }
            } else {

                imageLoader.displayImage(member.getCoverPath(), avatarView,
                        imageOptions, imageListener);

            }
        } catch (Exception e) {

            String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
            // 0：GET
            new AuthRequest(context, Request.Method.GET, url, "", false) {
                @Override
                public void onError(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }

                @Override
                public void onSuccess(final String response) {

                    try {
                        JSONObject result = new JSONObject(response);
                        JSONObject data = result.getJSONObject("data");
                        String userJson = data.getString("user");
                        ObjectMapper mapper = new ObjectMapper();
                        // When the reply includes isSubcompanyDeputy, it is copied into the user
                        // object before mapping, so member carries that flag too.
                        if (!data.isNull("isSubcompanyDeputy")) {
                            JSONObject userJsonObject = data.getJSONObject("user");
                            userJsonObject.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                            userJson = userJsonObject.toString();
                        }
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        member = mapper.readValue(userJson, Member.class);
                        //调取个人信息

                        imageLoader.displayImage(member.getCoverPath(), avatarView,
                                imageOptions, imageListener);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * 用户信息绑定，流年列表中的自己
     */

    private void bindPartnerCard() {
        // Fills the second list's "me" row in the same way as bindSelfCard, but its mima text
        // comes from getNineyear instead of the stored code field.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageOnFail(R.drawable.edit_photo)
                .showImageForEmptyUri(R.drawable.edit_photo).cacheInMemory(true)
                .cacheOnDisk(true).build();
        try {
            if (StringUtils.isNotBlank(userInfoJson)) {
                userInfo = new JSONObject(userInfoJson);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                member = mapper.readValue(userInfoJson, Member.class);
                // A server fetch of the full member is started only when parsing produced no
                // member and the network is available.
                if (member == null) {
                    Log.i("TAG", member.getName());
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
                        // 0：GET
                        new AuthRequest(context, Request.Method.GET, url, "addressbook_getFull",
                                false) {

                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    JSONObject data = result.getJSONObject("data");
                                    String userJson = data.getString("user");
                                    if (!data.isNull("isSubcompanyDeputy")) {
                                        JSONObject userJsonObject = data.getJSONObject("user");
                                        userJsonObject.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                                        userJson = userJsonObject.toString();
                                    }
                                    ObjectMapper mapper = new ObjectMapper();
                                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                    member = mapper.readValue(userJson, Member.class);
                                    liunianNameText.setText(member.getName());
                                    getBirthDay(member, liunianLunarText, liunianMonthDayText);
                                    //mima
                                    liunianMimaText.setText(getNineyear());
                                    String currentday = DateUtils.todayDate();
                                    String daysUntilbirth = getdateforbirthday(DateUtils.todayDate(), userInfo.getString("birthday"));
                                    //是否过生日，获取年龄
                                    int age = (Integer.parseInt(userInfo.getString("birthday").split("-")[1]) <= Integer.parseInt(currentday.split("-")[1])) && ((Integer.parseInt(userInfo.getString("birthday").split("-")[1]) != Integer.parseInt(currentday.split("-")[1])) || (Integer.parseInt(userInfo.getString("birthday").split("-")[2]) <= Integer.parseInt(currentday.split("-")[2]))) && ((Integer.parseInt(userInfo.getString("birthday").split("-")[1]) != Integer.parseInt(currentday.split("-")[1])) || (Integer.parseInt(userInfo.getString("birthday").split("-")[2]) != Integer.parseInt(currentday.split("-")[2]))) ? Integer.parseInt(DateUtils.todayDate().split("-")[0]) - Integer.parseInt(userInfo.getString("birthday").split("-")[0]) + 1 : Integer.parseInt(currentday.split("-")[0]) - Integer.parseInt(userInfo.getString("birthday").split("-")[0]);

                                    if (daysUntilbirth == null) {
                                        daysUntilbirth = "今";
                                        liunianAfterDateText.setText("天生日");
                                    } else {
                                        liunianAfterDateText.setText("天后生日");
                                    }
                                    liunianBirthdayText.setText(daysUntilbirth);

                                    if (StringUtils.isNotBlank(userInfo.getString("photoM"))
                                            && userInfo.getString("photoM").indexOf("http") == -1) {
                                        ImageLoader.getInstance().displayImage(
                                                "https://oss.contacts.example"
                                                        + userInfo.getString("photoM"), liunianAvatarView, imageOptions);
                                    } else {
                                        ImageLoader.getInstance().displayImage(
                                                userInfo.getString("photoM"), liunianAvatarView, imageOptions);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                    }
                } else {
                    // getNineyear reads member's birthdayName, so a missing or short value throws
                    // into the catch below and only the avatar fallback is applied.
                    liunianNameText.setText(member.getName());
                    getBirthDay(member, liunianLunarText, liunianMonthDayText);
                    //mima
                    liunianMimaText.setText(getNineyear());

                    String daysUntilbirth = getdateforbirthday(DateUtils.todayDate(), userInfo.getString("birthday"));
                    String currentday = DateUtils.todayDate();
                    //是否过生日，获取年龄
                    int age = (Integer.parseInt(userInfo.getString("birthday").split("-")[1]) <= Integer.parseInt(currentday.split("-")[1])) && ((Integer.parseInt(userInfo.getString("birthday").split("-")[1]) != Integer.parseInt(currentday.split("-")[1])) || (Integer.parseInt(userInfo.getString("birthday").split("-")[2]) <= Integer.parseInt(currentday.split("-")[2]))) && ((Integer.parseInt(userInfo.getString("birthday").split("-")[1]) != Integer.parseInt(currentday.split("-")[1])) || (Integer.parseInt(userInfo.getString("birthday").split("-")[2]) != Integer.parseInt(currentday.split("-")[2]))) ? Integer.parseInt(DateUtils.todayDate().split("-")[0]) - Integer.parseInt(userInfo.getString("birthday").split("-")[0]) + 1 : Integer.parseInt(currentday.split("-")[0]) - Integer.parseInt(userInfo.getString("birthday").split("-")[0]);

                    if (daysUntilbirth == null) {
                        daysUntilbirth = "今";
                        liunianAfterDateText.setText("天生日");
                    } else {
                        liunianAfterDateText.setText("天后生日");
                    }
                    liunianBirthdayText.setText(daysUntilbirth);

                    if (StringUtils.isNotBlank(userInfo.getString("photoM"))
                            && userInfo.getString("photoM").indexOf("http") == -1) {
                        ImageLoader.getInstance().displayImage(
                                "https://oss.contacts.example"
                                        + userInfo.getString("photoM"), liunianAvatarView, imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage(
                                userInfo.getString("photoM"), liunianAvatarView, imageOptions);
                    }
                }
            } else {
                imageLoader.displayImage(member.getCoverPath(), liunianAvatarView,
                        imageOptions, imageListener);
            }
        } catch (Exception ex) {
            // The fallback shows the member's cover when a member exists. Otherwise it passes an
            // empty URI, so the options show the edit_photo image.
            if (member != null) {
                imageLoader.displayImage(member.getCoverPath(), liunianAvatarView,
                        imageOptions, imageListener);
            } else {
                imageLoader.displayImage("", liunianAvatarView,
                        imageOptions, imageListener);
            }
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the share screen opened by toDetail are handled.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Result codes 1, 2 and 3 reload the shared list from the local cache, guests getting an
        // empty list. The cache order is shown without re-sorting.
        if (1 == resultCode || 2 == resultCode || 3 == resultCode) {
            //通讯录列表刷新
            addressBooks.clear();
            if (!CrashApplication.isGuester()) {
                addressBooks.addAll(addressBookStore.loadAll());
            }
            refreshAddressList();
        }
    }

    /**
     * Looks up the TelephonyManager method getITelephony by reflection and invokes dial on the
     * returned object. If the lookup fails, method stays null, and the invoke below throws into
     * the catch, which only logs.
     */
    private void dialPhone(String phone) {
        Method method = null;

        try {
            method = TelephonyManager.class.getDeclaredMethod("getITelephony");
            try {
                method.setAccessible(true);

            } catch (SecurityException e) {
            }
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Object iTelephony = method.invoke(telMgr);
            Method dialCall = iTelephony.getClass().getDeclaredMethod("dial", String.class);
            dialCall.invoke(iTelephony, phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 搜索联系人
     */

    private EditText searchEdit;

    /**
     * Non-blank text shows only matching contacts; clearing the box shows the full list again
     * through refreshAddressList.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            String keywords = s + "";
            if (StringUtils.isNotBlank(keywords)) {
                // Both "me" rows are detached first because showAddressList re-adds one for
                // signed-in users, keeping a single copy on the list.
                if (secondListView != null && liunianHeaderView != null) {
                    secondListView.removeHeaderView(liunianHeaderView);
                }
                if (firstListView != null && itemHeaderView != null) {
                    firstListView.removeHeaderView(itemHeaderView);
                }
                List<net.syrivik.mima96.domain.AddressBook> filterAddress = queryKey(keywords);
                showAddressList(filterAddress);
            } else {

                refreshAddressList();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public List<net.syrivik.mima96.domain.AddressBook> queryKey(String key) {

        // Case-sensitive substring match on name first, then on pinyin; each contact is added at
        // most once, in the current sort order. Pinyin restored from backup is uppercase, so a key
        // such as ab does not match a pinyin containing AB.
        List<net.syrivik.mima96.domain.AddressBook> addressBooks2 = new ArrayList<net.syrivik.mima96.domain.AddressBook>();
        for (net.syrivik.mima96.domain.AddressBook addressBook : addressBooks) {
            String name = addressBook.name;
            String pinyin = addressBook.pinyin;

            if (name != null && name.indexOf(key) != -1) {
                addressBooks2.add(addressBook);
            } else if (pinyin != null && pinyin.indexOf(key) != -1) {
                addressBooks2.add(addressBook);
            }
        }
        return addressBooks2;
    }

    private ProgressDialog progressDialog;

    public void showDialg() {
        // One dialog instance is reused across calls, and nothing is shown once the activity is
        // finishing.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

    AlertDialog.Builder buyDialogPlaceholder;
    AlertDialog buyDialog = null;
    private Button commitButton;
    private Button cancelButton;
    private View buyDialogView;
    /**
     * Set to this activity in onCreate and used as the context for every dialog, toast, request
     * and intent in the class.
     */
    private Context context;
    private ArrayList<Products.ProductDetail> productDetails;

    public void dialogBuy() {
        // Inflates the purchase view and wires its buttons, then creates the dialog.
        // setCancelable(false) means only the two buttons can close it.
        buyDialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) buyDialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) buyDialogView.findViewById(R.id.btn_cancel);

        buyDialogPlaceholder = new AlertDialog.Builder(context);

        commitButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Without a network, the dialog stays open with a
                                                // toast. With one, guests go to login and others to
                                                // the recharge screen, and the dialog closes either
                                                // way.
                                                if (NetworkUtils.isNetworkAvailable(context)) {
                                                    if (CrashApplication.isGuester()) {
                                                        Intent intent = new Intent(context, V9LoginByWxActivity.class);
                                                        startActivity(intent);
                                                    } else {
                                                        openRecharge();
                                                    }
                                                    buyDialog.dismiss();
                                                } else {
                                                    Toast.makeText(context, getString(R.string.no_network),
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        }
        );
        cancelButton.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                buyDialog.dismiss();
                                            }
                                        }
        );
        buyDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        buyDialog.setCancelable(false);

        // The dialog is shown only while the activity is in the foreground, not finishing, and not
        // already showing the dialog.
        if (CrashApplication.isForeground((Activity) context)
                && !((Activity) context).isFinishing() && !buyDialog.isShowing()) {
            buyDialog.show();
        }

        // The custom view is set after show because an AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        buyDialog.setContentView(buyDialogView);
    }

    private void openRecharge() {
        // Records TO_APP_RECHARGE with source contacts, then opens the VIP purchase screen with
        // productType contacts.
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "contacts");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

        Bundle config = new Bundle();
        final android.content.Intent intent = new android.content.Intent(this,
                V9BuyVipActivity.class);
        config.putString("productType", "contacts");
        intent.putExtras(config);
        startActivity(intent);
    }

    public void toDetail(net.syrivik.mima96.domain.AddressBook addressBook) {

        // Non-members get the purchase dialog. For members, a null addressBook, coming from a
        // header row, opens the user's own report, and any other contact opens the share screen.
        if (CrashApplication.isPaidMember()) {
            String year = "";
            String month = "";
            String day = "";

            // For a null addressBook, getYear throws here, and the catch leaves year, month and
            // day empty before the null branch runs.
            try {
                year = addressBook.getYear().toString();
                month = addressBook.getMonth().toString();
                day = addressBook.getDay().toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (addressBook == null) {
                try {
                    // Reads the birth date from userInfo; if the card binders never set userInfo,
                    // this throws and the catch opens nothing.
                    int vipSelfYear = userInfo.getInt("birthY");
                    int vipSelfMonth = userInfo.getInt("birthM");
                    int vipSelfDay = userInfo.getInt("birthD");
                    if (CrashApplication.isPaidMember()) {
                        // CrashApplication.isChild decides between the adult report and the child
                        // report, each given the same year, month, day and lunar flag.
                        if (!CrashApplication.isChild(vipSelfYear, vipSelfMonth, vipSelfDay)) {
                            Intent intent = new Intent(context,
                                    V9CountReportVipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("year", vipSelfYear);
                            bundle.putInt("month", vipSelfMonth);
                            bundle.putInt("day", vipSelfDay);
                            bundle.putInt("control", 2);
                            bundle.putString("name", userInfo.getString("nickname"));
                            bundle.putBoolean("is_lunar", userInfo.getBoolean("isLunar"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {//小孩

                            Intent intent = new Intent()
                                    .setClass(context, V9CountReportChildVipActivity.class);
                            intent.putExtra("year", vipSelfYear);
                            intent.putExtra("month", vipSelfMonth);
                            intent.putExtra("day", vipSelfDay);
                            intent.putExtra("name", userInfo.getString("nickname"));
                            intent.putExtra("is_lunar", userInfo.getBoolean("isLunar"));
                            intent.putExtra("is_save", false);
                            startActivity(intent);

                        }
                    } else {
                        if (!CrashApplication.isChild(vipSelfYear, vipSelfMonth, vipSelfDay)) {

                            Intent intent = new Intent(context,
                                    V9CountReportNVipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("year", vipSelfYear);
                            bundle.putInt("month", vipSelfMonth);
                            bundle.putInt("day", vipSelfDay);
                            bundle.putString("orderId", "");
                            bundle.putInt("control", 2);
                            bundle.putBoolean("is_lunar", userInfo.getBoolean("isLunar"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {//小孩

                            Intent intent = new Intent()
                                    .setClass(context, V9CountReportChildActivity.class);
                            intent.putExtra("year", vipSelfYear);
                            intent.putExtra("month", vipSelfMonth);
                            intent.putExtra("day", vipSelfDay);
                            intent.putExtra("is_lunar", userInfo.getBoolean("isLunar"));
                            intent.putExtra("is_save", false);
                            startActivity(intent);

                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {

                // The G0 value is parsed as an int and must be 0 to 9 to index both arrays; the
                // same raw value also names the share image.
                String theNumber = NumberType[Integer.parseInt(addressBook.getG0())];
                String theDescription = Number[Integer.parseInt(addressBook.getG0())];

                // The share URL joins the uid with the contact's year, month and day and is signed
                // by UrlBuilder; record_id repeats that date joined with dashes.
                String share = UrlBuilder.buildSignedUrl("https://wx.contacts.example/count/report/share/" + CrashApplication.getInstance().getUid() + "/" + year + "/" + month + "/" + day, false);
                String shareTitle = context.getString(R.string.new_share_title) + theNumber + "的" + addressBook.getG0() + context.getString(R.string.people);
                String shareBody = context.getString(R.string.count_report_title).replace("。", " ") + theDescription + context.getString(R.string.count_report_title2);
                String shareImg = "https://oss.contacts.example/mobile/wx/app_share_" + addressBook.getG0() + ".png";

                Intent intent = new Intent(context, V9AddressBookShareDialogActivity.class);
                intent.putExtra("share_url", share);
                intent.putExtra("share_title", shareTitle);
                intent.putExtra("share_body", shareBody);
                intent.putExtra("share_img", shareImg);
                intent.putExtra("record_id", year + "-" + month + "-" + day);
                intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
                intent.putExtra("type", "liunian");
                intent.putExtra("addressbook", addressBook);

                // Opened for a result so that onActivityResult can reload the list from the cache
                // when the share screen returns code 1, 2 or 3.
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else {

            dialogBuy();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrollStateChanged(int index) {
            System.out.println("onPageScrollStateChanged = " + index);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            System.out.println("onPageScrolled = " + position + ", " + positionOffset + ", " + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // tabIndex is updated first because sortBy, refreshAddressList and showAddressList all
            // read it.
            tabIndex = position;
            System.out.println("onPageSelected = " + position);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_tab_underline);
            // setCompoundDrawables needs explicit bounds, so the underline is sized to its minimum
            // width and height before being attached.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            switch (position) {
                case 0:
                    tab1Button.setCompoundDrawables(null, null, null, drawable);

                    tab2Button.setCompoundDrawables(null, null, null, null);
                    tab3Button.setCompoundDrawables(null, null, null, null);
                    firstSearchLayout.setVisibility(View.VISIBLE);
                    secondSearchLayout.setVisibility(View.GONE);
                    filterButton.setVisibility(View.VISIBLE);
                    searchEdit.setVisibility(View.VISIBLE);
                    // The search text is cleared, then the list is sorted with this tab's own
                    // index and redrawn in full.
                    searchEdit.setText("");
                    sortBy(firstSortIndex);
                    refreshAddressList();
                    break;
                case 1:

                    tab1Button.setCompoundDrawables(null, null, null, null);
                    tab2Button.setCompoundDrawables(null, null, null, drawable);
                    tab3Button.setCompoundDrawables(null, null, null, null);
                    firstSearchLayout.setVisibility(View.GONE);
                    secondSearchLayout.setVisibility(View.VISIBLE);
                    filterButton.setVisibility(View.VISIBLE);
                    searchEdit.setVisibility(View.VISIBLE);
                    searchEdit.setText("");
                    sortBy(secondSortIndex);
                    refreshAddressList();
                    break;

                case 2:
                    // Only the second list's "me" row is removed here; the backup page hides
                    // search, filter and quick bar because it has no list.
                    secondListView.removeHeaderView(liunianHeaderView);
                    searchEdit.setVisibility(View.GONE);

                    tab1Button.setCompoundDrawables(null, null, null, null);

                    tab2Button.setCompoundDrawables(null, null, null, null);

                    tab3Button.setCompoundDrawables(null, null, null, drawable);
                    firstSearchLayout.setVisibility(View.GONE);
                    secondSearchLayout.setVisibility(View.GONE);
                    filterButton.setVisibility(View.GONE);
                    quickBar.setVisibility(View.GONE);

                    break;
            }
        }

    }
}
