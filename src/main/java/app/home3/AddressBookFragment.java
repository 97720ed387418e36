/*
 * Shows the signed-in user's address book in a three-page ViewPager. Pages 0 and 1 are two
 * renderings of the same contact list, each topped by a card for the user, and page 2 holds
 * backup, restore and phone-call actions. Contacts are fetched from the server into the shared
 * addressBooks list and the local CacheManager, sorted in place by sortAddressBooks using a sort
 * mode kept per page, and rendered by showAddressBookList, which picks the list and adapter from
 * currentPage. Search text, the sort popup, pull-to-refresh, the action.add_refresh broadcast and
 * returning from the add-contact screen all end in refreshAddressList, some after re-sorting or
 * refetching first. Guests are sent to login from the add, tag, share, backup and restore actions,
 * and members who have not paid are shown a purchase dialog when they try to share.
 */
package app.home3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.util.AddressBookOrder;
import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.DiffDaysComparator;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.PinyinAddressBookComparator;
import app.util.PinyinInitials;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import androidx.viewpager.widget.PagerAdapter;
import app.common.DateUtils;
import com.android.volley.Response;
import androidx.core.app.ActivityCompat;
import com.android.volley.toolbox.JsonObjectRequest;
import app.adapter4.AddressBookAdapter;
import app.adapter4.AddressBookAdapter2;
import app.adapter4.FilterAdapter;
import cache.CacheManager;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.NewFriendActivity;
import net.syrivik.mima96.activity.ShareAddressBookDialogActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.TagActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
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

import ly.count.android.sdk.Countly;

/**
 * View references and list state live in fields that the anonymous listeners and inner classes
 * below read and write directly; the view tree is inflated once into rootView and reused on later
 * onCreateView calls.
 */
@SuppressLint("HandlerLeak")
public class AddressBookFragment extends Fragment {
    /**
     * Request code passed to both permission requests in callPhone and matched in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    public PopupWindow filterPopup;
    public PopupWindow extraPopup;
    public TextView positionView;
    public ListView listView;
    /**
     * Direction flag used only by pinyin sort (mode 0); it flips each time the first popup row is
     * tapped and also chooses which of two label strings that row shows.
     */
    public boolean descendingSort = false;
    public FilterAdapter filterAdapter;
    public QuickAlphabeticBar alphaBar;
    public TextView nameText, birthday_month_day, birthday_day, after_date, mimaTxt, leadingDigitsTextView, newFriendText, newFriendText2, tagText, tagText2;
    public CircleImageView avatarView;
    public ImageButton addButton, filterButton;
    /**
     * The one in-memory contact list behind both list pages: saveAddressBookList refills it from
     * the server, onActivityResult refills it from the cache, sortAddressBooks reorders it in
     * place and filterAddressBooks reads it for search, so a change made for one page is seen by
     * whichever page renders next.
     */
    public List<AddressBook> addressBooks = new ArrayList<AddressBook>();
    /**
     * memberJson is the raw user-info object parsed from userInfoJson and is read for birthday,
     * code and photoM, while member is the same data mapped to Member; the self cards use both.
     */
    public JSONObject memberJson;
    public TextView titleView;
    public ImageView birthdayimage;
    public BaseAdapter adapter;
    public DisplayImageOptions imageOptions;
    public int sortIndex = 0;
    public int sortType;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public Member member;
    public ImageLoadingListener loadListener = new FadeInDisplayListener();
    public AlertDialog buyDialog;
    public AlertDialog.Builder buyDlgBuilder;
    public ProgressDialog progressDialog;
    public CacheManager cacheManager;
    public ListView groupListView;
    public List<String> groupItems;
    /**
     * User-info JSON read from the application property LOCAL_USER_INFOS on every onCreateView;
     * when it is blank, both self-card binders take their fallback paths.
     */
    public String userInfoJson;
    public View headerView, rootView, buyDialogView;
    public EditText searchEdit;
    public Context context;
    public LinearLayout group, searchLayout, searchLayout2;
    /**
     * Index of the selected pager page, 0, 1 or 2; showAddressBookList, the sort popup and
     * sortAddressBooks all branch on it, so it must be updated before any of them runs after a
     * page switch.
     */
    public int currentPage = 0;
    public List<OrderApp> orders;
    public ArrayList<Products.ProductDetail> productDetails;
    public CrashApplication app = CrashApplication.getInstance();
    /**
     * Main-looper handler used by showMessage; it is only assigned when the pager instantiates
     * page 2, so showMessage relies on that page having been built.
     */
    public Handler handler = null;
    public AddressBook currentUser;
    /**
     * PageAdapter的视图集合
     */
    public List<View> pageViews;

    public ViewPager viewPager;
    public Button tab1, tab2, tab3;

    public ProgressBar progressBar;

    public Button buy, buy2;
    public Button commitButton, cancelButton;

    /**
     * Indexed directly by a code value from 1 to 9, with index 0 left blank so no offset is
     * needed; each entry pairs with the entry at the same index in tagTypeNames.
     */
    public String[] tagDescriptions = {
            "",
            "领导、创造、自信、创新、独立。",
            "沟通、温和、有耐性、犹豫不决、优柔寡断。",
            "行动、表达、威信、积极、任性。",
            "策划、聪明、稳定、悲观、单刀直入。",
            "方向、幽默感、自由自在、固执、猜疑。",
            "智慧、忠诚、财富、浪费、挑剔。",
            "人缘、博学、分析、迟缓、冷淡。",
            "责任、权利、亲善、压力、野心。",
            "机会、足智多谋、认可、正直、贪心。"
    };

    /**
     * Same indexing as tagDescriptions; both arrays hold ten entries, so any code used with them
     * must lie between 0 and 9.
     */
    public String[] tagTypeNames = {
            "",
            "创新领导型",
            "沟通合作型",
            "热情表现型",
            "规划稳定型",
            "自由冒险型",
            "完美智慧型",
            "人缘博学型",
            "梦想责任型",
            "丰富乐享型",
    };
    /**
     * Key prefix for tag entries in the tag preferences file; loadTagMaps reads the keys tagList0,
     * tagList1 and so on.
     */
    public String tagListKey = "tagList";
    public HashMap<String, String> tagMap;
    /**
     * Live search: each text change either replaces the current page's list with a filtered one
     * or, once the box is blank again, restores the full list.
     */
    public TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String text = s + "";
            // isNotBlank treats whitespace-only input as blank, so typing only spaces shows the
            // full list instead of filtering on the spaces.
            if (StringUtils.isNotBlank(text)) {
                // The self-card headers are removed before filtering because showAddressBookList
                // adds the current page's one back; without the removal, each keystroke would add
                // another copy of the header.
                if (liunianListView != null && liunianHeaderView != null) {
                    liunianListView.removeHeaderView(liunianHeaderView);
                }
                if (listView != null && headerView != null) {
                    listView.removeHeaderView(headerView);
                }
                List<AddressBook> items = filterAddressBooks(text);
                showAddressBookList(items);
            } else {
                // This branch also runs when onPageSelected clears the text, which redraws the
                // newly selected page.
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

    /**
     * Case-sensitive substring match against name or pinyin; && binds tighter than ||, so each
     * field is null-checked just before its own test. Example: keyword ZS keeps an entry whose
     * pinyin is ZSL, while zs does not. Results keep the current order of addressBooks, so the
     * active sort carries over to search.
     */
    public List<AddressBook> filterAddressBooks(String keyword) {
        List<AddressBook> result = new ArrayList<AddressBook>();
        for (AddressBook item : addressBooks) {
            if (item.name != null && item.name.indexOf(keyword) != -1
                    || (item.pinyin != null && item.pinyin.indexOf(keyword) != -1)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    public String logTag = getClass().getSimpleName();

    /**
     * 刷新 1 次，防止重复刷新
     */
    public boolean refreshing;

    /**
     * refreshLayout belongs to page 0 and liunianRefreshLayout to page 1; fetchAddressBooks stops
     * both spinners whichever one started the refresh.
     */
    public SwipeRefreshLayout refreshLayout, liunianRefreshLayout;
    public ListView liunianListView;
    public View liunianHeaderView;
    /**
     * mainSortMode and liunianSortMode store the selected sort popup row separately for page 0 and
     * page 1; the values 0 to 3 match both the popup rows and the cases in sortAddressBooks, and
     * only mode 0 shows the alphabet bar.
     */
    public int mainSortMode = 0;

    public int liunianSortMode = 0;
    public TextView liunianBirthdayText, liunianCodeText, liunianDayText, liunianStatusText, liunianNameText;
    public ImageView liunianImageView;
    public CircleImageView liunianAvatarView;

    /**
     * Shares one contact's report. Paid members get a share screen built from the contact's birth
     * date and G0 value; everyone else sees the purchase dialog instead.
     */
    public void openShareDialog(AddressBook ab) {

        String year = "";
        String month = "";
        String day = "";

        if (CrashApplication.isPaidMember()) {
            try {
                // A failing getter is caught and leaves its own part and the later ones as empty
                // strings, which then show up as empty path segments in the URL and in record_id.
                year = ab.getYear().toString();
                month = ab.getMonth().toString();
                day = ab.getDay().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // G0 is parsed as an integer and used directly as the index into both lookup arrays,
            // so it must hold a value from 0 to 9; this parse sits outside the try above, so a
            // parse failure leaves the method.
            String digit = tagDescriptions[Integer.parseInt(ab.getG0())];
            String type = tagTypeNames[Integer.parseInt(ab.getG0())];
            // The share link is the signed-in user's uid plus the contact's year, month and day as
            // path segments, passed through UrlBuilder.buildSignedUrl.
            String url = UrlBuilder.buildSignedUrl("https://wx.contacts.example/count/report/share/" + CrashApplication.getInstance().getUid() + "/" + year + "/" + month + "/" + day, false);

            // Title and body are assembled from string resources around the type name, the G0
            // number and the description; the full-width 。 in the first body resource is replaced
            // with a space so the description follows it directly.
            String title = context.getString(R.string.new_share_title) + type + "的" + ab.getG0() + context.getString(R.string.people);
            String content = context.getString(R.string.count_report_title).replace("。", " ") + digit + context.getString(R.string.count_report_title2);
            Intent intent = new Intent(context, ShareAddressBookDialogActivity.class);
            intent.putExtra("share_url", url);
            intent.putExtra("share_title", title);
            intent.putExtra("share_body", content);
            // The share image is chosen by G0, one image per code value; record_id is the date
            // joined as year-month-day and record_id2 is the user's uid.
            intent.putExtra("share_img", "https://oss.contacts.example/mobile/wx/mmk_share_" + ab.getG0() + ".png");
            intent.putExtra("record_id", year + "-" + month + "-" + day);
            intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
            intent.putExtra("type", "liunian");
            intent.putExtra("addressbook", ab);
            context.startActivity(intent);

        } else {
            showBuyDialog();
        }

    }

    private void shareOwnReport() {
        String year = "";
        String month = "";
        String day = "";
        int code = 0;
        try {
            code = Integer.parseInt(memberJson.getString("code"));
            year = memberJson.getString("birthday").split("-")[0];
            month = memberJson.getString("birthday").split("-")[1];
            day = memberJson.getString("birthday").split("-")[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        String digit = tagDescriptions[code];
        String type = tagTypeNames[code];
        String url = UrlBuilder.buildSignedUrl("https://wx.contacts.example/count/report/share/" + CrashApplication.getInstance().getUid() + "/" + year + "/" + month + "/" + day, false);
        String title = context.getString(R.string.new_share_title) + type + "的" + code + context.getString(R.string.people);
        String content = context.getString(R.string.count_report_title).replace("。", " ") + digit + context.getString(R.string.count_report_title2);
        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", content);
        intent.putExtra("share_img", "https://oss.contacts.example/mobile/wx/mmk_share_" + code + ".png");
        intent.putExtra("record_id", year + "-" + month + "-" + day);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", "liunian");
        context.startActivity(intent);
        Properties p = new Properties();
        p.setProperty("code", "" + code);
        p.setProperty("from", "count");
        p.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
        p.setProperty("buystatus", CrashApplication.userBuyStatus());
    }

    /**
     * Handles the action.add_refresh broadcast by refetching the list for the page on screen.
     * Setting refreshing before onSortChanged is what makes that method refetch from the server
     * instead of only re-sorting; it clears the flag again immediately.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.add_refresh")) {
                if (!refreshing) {
                    refreshing = true;
                    // Page 2 has no list, so every page other than 0 uses the page-1 sort mode
                    // here.
                    if (currentPage == 0) {
                        onSortChanged(mainSortMode);
                    } else {
                        onSortChanged(liunianSortMode);
                    }
                }
            }

        }
    };

    /**
     * Pairs with the registration in onCreateView; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, which the catch absorbs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the view tree only on the first call and reuses rootView afterwards, while the
     * receiver registration, the user-info reload and the binding of both self cards run on every
     * call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-read on every call so the self cards below reflect the latest saved profile even when
        // rootView is reused.
        userInfoJson = app.getProperty("LOCAL_USER_INFOS");
        IntentFilter localIntentFilter = null;
        try {
            localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("action.add_refresh");
            // Registered on every onCreateView and unregistered in every onDestroyView, so the
            // pair stays balanced when the view is recreated.
            getActivity().registerReceiver(refreshReceiver, localIntentFilter, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First call only: rootView is kept in a field, so later calls skip inflation, data
        // loading and all listener wiring and only rebind the cards below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.address_book, null);
            context = getActivity();
            try {
                // Unknown JSON properties are ignored so extra server fields do not fail the
                // Member mapping; a failure here leaves member as it was, and bindSelfCard and
                // bindAllCards parse the same JSON again themselves.
                if (StringUtils.isNotBlank(userInfoJson)) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    JSONObject json = new JSONObject(userInfoJson);
                    member = objectMapper.readValue(json.toString(),
                            Member.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The search box is part of the fragment layout, not of a pager page, so one watcher
            // serves both list pages and filters whichever page currentPage names.
            searchEdit = (EditText) rootView.findViewById(R.id.searchaddress);
            searchEdit.addTextChangedListener(searchWatcher);
            // Self card for page 0; refreshAddressList and the search watcher detach and re-attach
            // it on each redraw, unlike the permanent headerLayout.
            headerView = getActivity().getLayoutInflater().inflate(
                    R.layout.address_book_item, null, true);
            // Self card for page 1, detached and re-attached the same way as headerView.
            liunianHeaderView = getActivity().getLayoutInflater().inflate(
                    R.layout.address_book_liunian_item, null, true);

            // Must run before bindHeaderViews and any list redraw, since those use alphaBar,
            // positionView, titleView and filterButton found here.
            bindFilterViews();

            cacheManager = new CacheManager(context);

            // The tab host belongs to the hosting activity, not to this fragment's layout; tapping
            // either self card switches it to tab 4.
            tabhost = (MyFragmentTabHost) getActivity().findViewById(
                    android.R.id.tabhost);

            // TABS REGION
            bindTabs();

            // Needs headerView and liunianHeaderView inflated above, and must run before
            // bindSelfCard and bindAllCards, which write into the views it looks up.
            bindSelfViews();

            // Automatic first backup: getBoolean defaults to true, so the upload only runs when
            // the backup key was explicitly stored as false, and only while a network is
            // available.
            boolean isOnLine = NetworkUtils.isNetworkAvailable(context);
            if (isOnLine) {
                boolean doBackup = context.getSharedPreferences("addressbookbackup",
                        Context.MODE_PRIVATE).getBoolean("backup", true);
                if (!doBackup) {
                    backupAddressBooksOnce();
                }

            }

            liunianHeaderView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    tabhost.setCurrentTab(4);
                }
            });
            headerView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    tabhost.setCurrentTab(4);
                }
            });

            // Creates the pager, both list views, both refresh layouts and the permanent header
            // rows; the list fetch and every later redraw depend on them.
            bindHeaderViews();
            // Guests get no list fetch, so their lists stay empty and never show a self card.
            if (!CrashApplication.isGuester()) {
                fetchAddressBooks();
            }

        }
        // Runs on every call, so a reused view picks up the userInfoJson read above.
        bindSelfCard();
        bindAllCards();
        // A reused rootView may still be attached to the container of an earlier view; detaching
        // it first avoids the exception for adding a child that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Second inflation of the same header layout, for page 1; a view can be added to only one
     * ListView, so page 0 uses headerLayout.
     */
    public View headerLayout2;


    /**
     * Looks up the toolbar views and wires the sort popup and the add button; the popup is built
     * lazily on the first tap and refilled in place on later taps.
     */
    private void bindFilterViews() {
        /**
         * 顶部的列表筛选
         */
        positionView = (TextView) rootView.findViewById(R.id.fast_position);
        alphaBar = (QuickAlphabeticBar) rootView.findViewById(R.id.fast_scroller);

        addButton = (ImageButton) rootView.findViewById(R.id.addressbook_add_btn);
        filterButton = (ImageButton) rootView.findViewById(R.id.filter_btn);
        titleView = (TextView) rootView.findViewById(R.id.codeTxtAppTitle);

        // 点击排序
        filterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // First tap: inflate the popup and build its four labels; later taps clear and
                // refill the same groupItems list and notify the existing adapter.
                if (filterPopup == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    filterView = inflater.inflate(R.layout.filter, null); // 用于弹出pop的视图
                    groupListView = (ListView) filterView
                            .findViewById(R.id.lvGroup);

                    // The two pages differ only in the label of the last row; the first row's
                    // label reflects the current value of descendingSort.
                    if (currentPage == 0) {
                        groupItems = new ArrayList<String>();
                        if (descendingSort) {
                            groupItems
                                    .add(getString(R.string.address_book_1_up));
                        } else {
                            groupItems
                                    .add(getString(R.string.address_book_1_down));
                        }
                        groupItems
                                .add(getString(R.string.address_book_2));
                        groupItems
                                .add(getString(R.string.address_book_3));
                        groupItems
                                .add(getString(R.string.address_charact_sort));
                    } else {

                        groupItems = new ArrayList<String>();
                        if (descendingSort) {
                            groupItems
                                    .add(getString(R.string.address_book_1_up));
                        } else {
                            groupItems
                                    .add(getString(R.string.address_book_1_down));
                        }
                        groupItems
                                .add(getString(R.string.address_book_2));
                        groupItems
                                .add(getString(R.string.address_book_3));
                        groupItems
                                .add(getString(R.string.address_liunian_sort));

                    }
                    filterAdapter = new FilterAdapter(
                            context, groupItems);
                    // The first build always marks row 0 as selected, whatever mode is stored for
                    // the page; later taps mark the stored mode instead.
                    filterAdapter.setSelectedPosition(0);

                    groupListView.setAdapter(filterAdapter);
                    filterAdapter.notifyDataSetChanged();

                    // The 290 by 320 size given to the constructor is replaced right away: the
                    // popup spans the full width and its height wraps the content.
                    filterPopup = new PopupWindow(filterView, 290, 320);
                    filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                } else {
                    groupItems.clear();
                    if (currentPage == 0) {// 主列表
                        if (descendingSort) {
                            groupItems
                                    .add(getString(R.string.address_book_1_up));
                        } else {
                            groupItems
                                    .add(getString(R.string.address_book_1_down));
                        }
                        groupItems
                                .add(getString(R.string.address_book_2));
                        groupItems
                                .add(getString(R.string.address_book_3));
                        groupItems
                                .add(getString(R.string.address_charact_sort));
                        filterAdapter.setSelectedPosition(mainSortMode);
                    } else {
                        if (descendingSort) {
                            groupItems
                                    .add(getString(R.string.address_book_1_up));
                        } else {
                            groupItems
                                    .add(getString(R.string.address_book_1_down));
                        }
                        groupItems
                                .add(getString(R.string.address_book_2));
                        groupItems
                                .add(getString(R.string.address_book_3));
                        groupItems
                                .add(getString(R.string.address_liunian_sort));
                        filterAdapter.setSelectedPosition(liunianSortMode);
                    }
                    filterAdapter.notifyDataSetChanged();
                }

                filterPopup.setFocusable(true);
                filterPopup.setOutsideTouchable(true);
                filterPopup.setTouchable(true);
                // A non-null background lets the popup react to outside touches and dismiss; on
                // older platform versions setOutsideTouchable has no effect without one.
                filterPopup.setBackgroundDrawable(new BitmapDrawable());

                // The popup's top edge is placed at the bottom of the filter button on screen: y
                // is the button's top in screen coordinates plus its height, with Gravity.TOP and
                // no x offset.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int shellHeight = v.getHeight();
                int jiantouY = location[1] + shellHeight;

                filterPopup
                        .showAtLocation(v, Gravity.TOP, 0, jiantouY);

                // The row listener is assigned again on every tap, replacing the previous one.
                groupListView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // The tapped row becomes the stored mode only on page 0 or 1; page 2 hides
                        // the filter button, so taps from it do not arrive here.
                        if (currentPage == 0) {// 主列表
                            mainSortMode = arg2;
                        } else if (currentPage == 1) {
                            liunianSortMode = arg2;
                        }

                        // Row 0 toggles the direction on every tap, including when switching to it
                        // from another mode, so returning to pinyin sort also reverses the
                        // direction used last time.
                        if (arg2 == 0) {
                            if (descendingSort) {
                                descendingSort = false;
                            } else {
                                descendingSort = true;
                            }
                        }
                        // Sorting reorders the shared addressBooks list, and refreshAddressList
                        // then redraws the current page from it.
                        sortAddressBooks(arg2);
                        refreshAddressList();
                        filterAdapter.setSelectedPosition(arg2);
                        filterAdapter.notifyDataSetChanged();

                        if (filterPopup != null) {
                            filterPopup.dismiss();
                        }
                    }
                });
            }
        });

        // 添加新的Activity
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guests are sent to login; signed-in users log an ADD_CONTACTS analytics event
                // with source plus before the add-contact screen opens.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentations = new HashMap<String, Object>();
                    segmentations.put("appVersion", "Android" + CrashApplication.version);
                    segmentations.put("appPlat", "Android");
                    segmentations.put("countlySource", "plus");
                    Countly.sharedInstance().events().recordEvent("ADD_CONTACTS", segmentations, 1);
                    Intent intent = new Intent(context,
                            NewFriendActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    public View filterView;


    /**
     * Each tab button maps to one pager page from 0 to 2; the page-change listener then does all
     * the switching work.
     */
    public final void bindTabs() {
        tab1 = (Button) rootView.findViewById(R.id.address_book_tab1);
        tab2 = (Button) rootView.findViewById(R.id.address_book_tab2);
        tab3 = (Button) rootView.findViewById(R.id.address_book_tab3);

        tab1.setOnClickListener(new TabClickListener(0));
        tab2.setOnClickListener(new TabClickListener(1));
        tab3.setOnClickListener(new TabClickListener(2));
    }

    public LayoutInflater inflater;
    /**
     * headerLayout and headerLayout2 are two inflations of one layout because a view can belong to
     * only one ListView; both stay attached for good, while the self cards are detached and
     * re-added on each redraw.
     */
    public View headerLayout;

    /**
     * Builds the three pager pages, wires both refresh layouts and the header rows, then attaches
     * the pager adapter and page listener; listView and liunianListView are created here, so this
     * must run before any list is shown.
     */
    public final void bindHeaderViews() {
        rootView.findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);

        viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
        inflater = getActivity().getLayoutInflater();
        headerLayout = inflater.inflate(R.layout.address_book_header, null);
        headerLayout2 = inflater.inflate(R.layout.address_book_header, null);

        newFriendText = (TextView) headerLayout.findViewById(R.id.newfriend);
        newFriendText2 = (TextView) headerLayout2.findViewById(R.id.newfriend);
        tagText = (TextView) headerLayout.findViewById(R.id.tag);
        tagText2 = (TextView) headerLayout2.findViewById(R.id.tag);
        searchLayout = (LinearLayout) headerLayout.findViewById(R.id.search);
        searchLayout2 = (LinearLayout) headerLayout2.findViewById(R.id.search);

        // The four header-row listeners below all check for a guest first; the new-friend rows log
        // an ADD_CONTACTS event with source newFriends before opening the add screen, while the
        // tag rows open the tag screen with no event.
        newFriendText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentations = new HashMap<String, Object>();
                    segmentations.put("appVersion", "Android" + CrashApplication.version);
                    segmentations.put("appPlat", "Android");
                    segmentations.put("countlySource", "newFriends");
                    Countly.sharedInstance().events().recordEvent("ADD_CONTACTS", segmentations, 1);

                    Intent intent = new Intent(context, NewFriendActivity.class);
                    startActivity(intent);
                }
            }
        });
        newFriendText2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentations = new HashMap<String, Object>();
                    segmentations.put("appVersion", "Android" + CrashApplication.version);
                    segmentations.put("appPlat", "Android");
                    segmentations.put("countlySource", "newFriends");
                    Countly.sharedInstance().events().recordEvent("ADD_CONTACTS", segmentations, 1);

                    Intent intent = new Intent(context, NewFriendActivity.class);
                    startActivity(intent);
                }
            }
        });
        tagText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TagActivity.class);
                    startActivity(intent);
                }
            }
        });
        tagText2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TagActivity.class);
                    startActivity(intent);
                }
            }
        });
        pageViews = new ArrayList<View>();

        // Pages 0 and 1 inflate the same layout separately, so each gets its own list view and
        // refresh layout under identical IDs.
        View one = inflater.inflate(R.layout.address_book_liunian, null);

        // 每个页面的Veiw数据
        pageViews.add(one);

        View two = inflater.inflate(R.layout.address_book_liunian, null);
        pageViews.add(two);

        // Page 2's view is not bound here; its buttons are wired in
        // AddressPagerAdapter.instantiateItem.
        pageViews.add(inflater.inflate(R.layout.address_book_backup, null));

        listView = (ListView) one.findViewById(R.id.addressBookListView);
        refreshLayout = (SwipeRefreshLayout) one.findViewById(R.id.swipe_refresh_layout_list);
        // 设置下拉刷新的按钮的颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 触发刷新
                Log.e(logTag, "onRefresh: ");
                // Setting refreshing first makes onSortChanged take its refetch branch, which
                // clears the flag again; the spinner is stopped in the fetch callbacks.
                if (!refreshing) {
                    refreshing = true;
                    onSortChanged(mainSortMode);
                }
            }

        });


        liunianListView = (ListView) two.findViewById(R.id.addressBookListView);
        liunianRefreshLayout = (SwipeRefreshLayout) two.findViewById(R.id.swipe_refresh_layout_list);
        // 设置下拉刷新的按钮的颜色
        liunianRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        liunianRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 触发刷新
                Log.e(logTag, "onRefresh: ");
                // Same handshake as page 0, using page 1's sort mode.
                if (!refreshing) {
                    refreshing = true;
                    onSortChanged(liunianSortMode);
                }
            }

        });

        // The permanent headers are added before any adapter is set, so the self card that
        // showAddressBookList adds later always sits below them.
        listView.addHeaderView(headerLayout);
        liunianListView.addHeaderView(headerLayout2);

        viewPager.setAdapter(new AddressPagerAdapter(pageViews));// 加载适配器
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new PageChangeListener());// 设置Page切换事件监听器

    }

    /**
     * Uploads the cache once when the backup flag is stored as false, then writes the flag as true
     * right after issuing the request without waiting for the response, so the next onCreateView
     * skips this whether or not the upload succeeded.
     */
    public void backupAddressBooksOnce() {
        try {
            List<AddressBook> addressBooks = cacheManager.loadAll();
            if (addressBooks != null && addressBooks.size() > 0) {
                for (AddressBook address : addressBooks) {
                    // Each cached entry is stamped with the member id; if member is null the
                    // exception is swallowed by the outer catch before the flag is written, so the
                    // upload is tried again on a later start.
                    address.userid = member.getId();
                }
                String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/a2i/addressbook/backups/"
                        + member.getId());

                HashMap<String, String> params = new HashMap<String, String>();

                new AuthRequest(context,
                        1, url,
                        "addressbook_backups",
                        params, "", false) {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // A code of 0 means success: a toast is posted through showMessage and
                            // the flag is written again; any other code shows the server's own
                            // message.
                            if (json.getInt("code") == 0) {
                                showMessage(0,
                                        "" + context.getString(R.string.address_book_backups_done));
                                SharedPreferences settings = context
                                        .getSharedPreferences("addressbookbackup",
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean("backup", true);
                                editor.commit();
                            } else {
                                Toast.makeText(context,
                                        json.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }
                };

            }
            // Reached whether or not a request was sent, including with an empty cache, so the
            // flag is set even when there was nothing to upload.
            SharedPreferences settings = context
                    .getSharedPreferences("addressbookbackup", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("backup", true);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps currentPage in step with the pager and swaps the tab underline and the toolbar
     * controls for each page.
     */
    public class PageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            System.out.println("onPageScrollStateChanged = " + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            System.out.println("onPageScrolled = " + arg0 + ", " + arg1 + ", "
                    + arg2);
        }

        @Override
        public void onPageSelected(int arg0) {
            // Assigned first because the setText and refreshAddressList calls below both go
            // through showAddressBookList, which picks its list by currentPage.
            currentPage = arg0;
            System.out.println("onPageSelected = " + arg0);
            // One underline drawable is shared by whichever tab is selected; the other tabs have
            // their bottom drawable cleared.
            Drawable drawable = getResources().getDrawable(R.drawable.b);
            // / 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            switch (arg0) {
                case 0:
                    tab1.setCompoundDrawables(null, null, null, drawable);
                    tab2.setCompoundDrawables(null, null, null, null);
                    tab3.setCompoundDrawables(null, null, null, null);

                    searchLayout.setVisibility(View.VISIBLE);
                    searchLayout2.setVisibility(View.GONE);
                    filterButton.setVisibility(View.VISIBLE);
                    searchEdit.setVisibility(View.VISIBLE);
                    // Clearing the text triggers the search watcher, which already redraws the new
                    // page; the sort and refresh that follow then apply this page's own sort mode,
                    // since the shared list may still be ordered by the other page's mode.
                    searchEdit.setText("");

                    sortAddressBooks(mainSortMode);
                    refreshAddressList();
                    break;
                case 1:
                    tab1.setCompoundDrawables(null, null, null, null);
                    tab2.setCompoundDrawables(null, null, null, drawable);
                    tab3.setCompoundDrawables(null, null, null, null);

                    searchLayout.setVisibility(View.GONE);
                    searchLayout2.setVisibility(View.VISIBLE);
                    filterButton.setVisibility(View.VISIBLE);
                    searchEdit.setVisibility(View.VISIBLE);
                    searchEdit.setText("");

                    sortAddressBooks(liunianSortMode);
                    refreshAddressList();
                    break;
                // Page 2 has no list: the page-1 self card is detached and the search, sort and
                // alphabet controls are hidden.
                case 2:
                    liunianListView.removeHeaderView(liunianHeaderView);
                    searchEdit.setVisibility(View.GONE);
                    tab1.setCompoundDrawables(null, null, null, null);
                    tab2.setCompoundDrawables(null, null, null, null);
                    tab3.setCompoundDrawables(null, null, null, drawable);
                    searchLayout.setVisibility(View.GONE);
                    searchLayout2.setVisibility(View.GONE);
                    filterButton.setVisibility(View.GONE);
                    alphaBar.setVisibility(View.GONE);

                    break;
            }
        }

    }

    /**
     * Serves a fixed list of three page views; the views are kept in pageViews and only added to
     * or removed from the pager, so their state and listeners survive paging.
     */
    public class AddressPagerAdapter extends PagerAdapter {

        public AddressPagerAdapter(List<View> pageViews) {
            super();
            this.pageViews = pageViews;
        }

        public List<View> pageViews;

        // 验证当前显示的是否是对象产生的对象
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key object, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object obj) {
            ((ViewPager) container).removeView(pageViews.get(position));

        }

        /**
         * Adds the page view at child index 0 and binds it; ViewPager destroys and re-instantiates
         * pages that move out of range, so the binding below can run several times for the same
         * view.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            View contentView = pageViews.get(position);
            System.out.println("instantiateItem = " + position);
            // Pages 0 and 1 rebind the user's two self cards; page 2 wires its restore, backup and
            // call buttons, all but the call button guarded against guests.
            switch (position) {
                case 0:
                    bindSelfCard();
                    break;
                case 1:
                    bindAllCards();
                    break;
                case 2:
                    // Created again each time page 2 is instantiated, always on the main looper,
                    // so toasts posted through showMessage run on the UI thread whichever thread
                    // calls it.
                    handler = new Handler(context.getMainLooper());
                    progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
                    contentView.findViewById(R.id.operationFromPhone).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CrashApplication.isGuester()) {
                                Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, LoginByWxActivity.class);
                                startActivity(intent);
                            } else {
                                restoreAddressBooks();
                            }
                        }
                    });
                    contentView.findViewById(R.id.operation).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CrashApplication.isGuester()) {
                                Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, LoginByWxActivity.class);
                                startActivity(intent);
                            } else {
                                backupAddressBooks();
                            }
                        }
                    });
                    // Calls the fixed number through callPhone, which may first ask for the
                    // CALL_PHONE permission.
                    contentView.findViewById(R.id.about_company_phone).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callPhone("4000000000");
                        }
                    });
                    break;
            }
            return pageViews.get(position);

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * No state is saved, so this adapter restores nothing when the pager is recreated.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

    }

    /**
     * Finds the views inside both self cards; the two layouts use the same IDs, so each lookup is
     * repeated against each header view.
     */
    private void bindSelfViews() {
        // 显示用户信息
        nameText = (TextView) headerView.findViewById(R.id.name);
        birthday_month_day = (TextView) headerView.findViewById(R.id.bri_month_day);
        birthday_day = (TextView) headerView.findViewById(R.id.birthday_day);
        after_date = (TextView) headerView.findViewById(R.id.after_date_year);
        mimaTxt = (TextView) headerView.findViewById(R.id.mima);
        leadingDigitsTextView = (TextView) headerView.findViewById(R.id.relationship);
        birthdayimage = (ImageView) headerView.findViewById(R.id.birthdayimage);

        // The alpha slot of each self card is labelled 我.
        TextView alpha = (TextView) headerView.findViewById(R.id.alpha);
        alpha.setText("我");
        avatarView = (CircleImageView) headerView.findViewById(R.id.addressBookImageView);

        liunianNameText = (TextView) liunianHeaderView.findViewById(R.id.name);
        TextView alpha2 = (TextView) liunianHeaderView.findViewById(R.id.alpha);
        alpha2.setText("我");
        liunianBirthdayText = (TextView) liunianHeaderView.findViewById(R.id.bri_month_day);
        liunianCodeText = (TextView) liunianHeaderView.findViewById(R.id.mima);
        liunianDayText = (TextView) liunianHeaderView.findViewById(R.id.birthday_day);
        liunianStatusText = (TextView) liunianHeaderView.findViewById(R.id.after_date_year);
        liunianAvatarView = (CircleImageView) liunianHeaderView.findViewById(R.id.addressBookImageView);

        liunianImageView = (ImageView) liunianHeaderView.findViewById(R.id.birthdayimage);

    }

    /**
     * Fills the page-0 self card from userInfoJson with name, birthday, days until the next
     * birthday, the code value and the avatar. Any exception, including a blank userInfoJson while
     * member is still null, switches to fetching the full profile from the server and showing only
     * its cover image.
     */
    public final void bindSelfCard() {
        leadingDigitsTextView.setText(getString(R.string.addressbook_oneself));

        // Shows the loading drawable while loading and the edit-photo drawable for an empty or
        // failing URI, caching images in memory and on disk; bindAllCards builds the same options
        // and overwrites this field.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.edit_photo)
                .showImageOnFail(R.drawable.edit_photo).cacheInMemory(true)
                .cacheOnDisk(true).build();
        try {
            if (StringUtils.isNotBlank(userInfoJson)) {
                memberJson = new JSONObject(userInfoJson);
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(
                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                        false);
                member = objectMapper.readValue(userInfoJson,
                        Member.class);
                nameText.setText(member.getName());
                bindBirthdayCard(member, birthdayimage, birthday_month_day);

                // countdown is null exactly on the birthday, which makes the label read 今 followed
                // by 天生日; on other days it is the day count followed by 天后生日.
                String countdown = getBirthdayDiff(DateUtils.todayDate(),
                        memberJson.getString("birthday"));
                String today = DateUtils.todayDate();
                // 计算年龄，结果不使用
                boolean afterToday = Integer.parseInt(member.getBirthday().split("-")[1]) <= Integer.parseInt(today.split("-")[1]) &&
                        (Integer.parseInt(member.getBirthday().split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(member.getBirthday().split("-")[2]) <= Integer.parseInt(today.split("-")[2])) &&
                        (Integer.parseInt(member.getBirthday().split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(member.getBirthday().split("-")[2]) != Integer.parseInt(today.split("-")[2]));
                int xumin = 0;
                if (afterToday) {
                    xumin = Integer.parseInt(today.split("-")[0]) - Integer.parseInt(memberJson.getString("birthday").split("-")[0]) + 1;
                } else {
                    xumin = Integer.parseInt(today.split("-")[0]) - Integer.parseInt(member.getBirthday().split("-")[0]);
                }
                if (countdown == null) {
                    countdown = "今";
                    after_date.setText("天生日");
                } else {
                    after_date.setText("天后生日");
                }
                birthday_day.setText(countdown);
                mimaTxt.setText(memberJson.getString("code"));

                // A photoM without http is treated as a path on the image host and prefixed with
                // that host; a value containing http is used unchanged.
                if (StringUtils.isNotBlank(memberJson.getString("photoM")) && memberJson.getString("photoM").indexOf("http") == -1) {
                    ImageLoader.getInstance().displayImage("https://oss.contacts.example"
                                    + memberJson.getString("photoM"),
                            avatarView,
                            imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage(memberJson.getString("photoM"),
                            avatarView, imageOptions);
                }
            } else {
                // Only reached when userInfoJson is blank; member then comes from an earlier
                // successful parse, and if it is null the exception goes to the catch below.
                imageLoader.displayImage(member.getCoverPath(), avatarView,
                        imageOptions, loadListener);
            }

        } catch (Exception e) {
            // Fallback: load the full profile, copy the top-level isSubcompanyDeputy flag into the
            // user object when it is present, map that to member and show its cover.
            String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/uc/member/info/v9/getFull/"
                    + CrashApplication.getInstance().getUid());
            new AuthRequest(context, 0, url, "", false) {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        String userInfos = data.getString("user");
                        ObjectMapper objectMapper = new ObjectMapper();
                        if (!data.isNull("isSubcompanyDeputy")) {
                            JSONObject uiJson = data.getJSONObject("user");
                            uiJson.put("isSubcompanyDeputy",
                                    data.getBoolean("isSubcompanyDeputy"));
                            userInfos = uiJson.toString();
                        }
                        objectMapper.configure(
                                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);
                        member = objectMapper.readValue(userInfos, Member.class);
                        imageLoader.displayImage(member.getCoverPath(), avatarView,
                                imageOptions, loadListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                }
            };
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    public MyFragmentTabHost tabhost;

    /**
     * Fetches the contact list for the application's uid, replaces addressBooks with it and caches
     * every new entry, then re-sorts by the current page's mode and redraws; both refresh spinners
     * are stopped on every outcome.
     */
    private void fetchAddressBooks() {
        String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/a2i/addressbook/list/"
                + app.getUid());
        new AuthRequest(context,
                0, url, "addressbook_list", false) {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The spinners are stopped before the code check, so success and server errors
                    // both end the refresh animation.
                    refreshLayout.setRefreshing(false);
                    liunianRefreshLayout.setRefreshing(false);
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray addressbooks = data.getJSONArray("list");
                        // Must come before sorting, because saveAddressBookList clears
                        // addressBooks and refills it from the response.
                        saveAddressBookList(addressbooks);
                        if (currentPage == 0) {
                            sortAddressBooks(mainSortMode);
                        } else {
                            sortAddressBooks(liunianSortMode);
                        }
                        refreshAddressList();
                        return;
                    } else {
                        // A non-zero code shows the server's message and leaves the list as it
                        // was.
                        Toast.makeText(context, json.getString("message"),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only reached when parsing threw, since both branches above return.
                refreshLayout.setRefreshing(false);
                liunianRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                liunianRefreshLayout.setRefreshing(false);
            }
        };

    }

    /**
     * 加载备份地址记录
     */
    public final void restoreAddressBooks() {
        // Reads the backup by member id, normalises each entry and writes it to the local cache;
        // addressBooks itself is not touched, so the list on screen stays as it is until the next
        // reload.
        showProgress();
        String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/a2i/addressbook/list/"
                + member.getId());
        new AuthRequest(context,
                0, url, "addressbook_list", false) {
            @Override
            public void onSuccess(String result) {
                List<AddressBook> addressBooks = null;
                boolean success = true;
                try {

                    // The progress dialog is dismissed before parsing, so it closes on every
                    // outcome of this callback.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper
                                .configure(
                                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                        false);
                        AddressBook addressBook = null;
                        int len = array.length();
                        addressBooks = new ArrayList<AddressBook>();
                        for (int j = 0; j < len; j++) {
                            addressBook = objectMapper.readValue(
                                    array.getJSONObject(j).toString(),
                                    AddressBook.class);
                            addressBooks.add(addressBook);
                        }

                        if (addressBooks.size() > 0) {
                            for (int i = 0; i < addressBooks.size(); i++) {
                                try {
                                    AddressBook ab = addressBooks.get(i);
                                    // A missing pinyin is built from the initials of the trimmed
                                    // name and every pinyin is upper-cased, so a stored pinyin of
                                    // zs is cached as ZS.
                                    if (ab.pinyin == null || "".equals(ab.pinyin)) {
                                        ab.pinyin = PinyinInitials.getInitial(ab.name
                                                .toString().trim()).toUpperCase();
                                    } else {
                                        ab.pinyin = ab.pinyin.toUpperCase();
                                    }
                                    // The photo URL is rebuilt from the entry id when disposition
                                    // is havePhoto; other entries get an empty photo.
                                    if ("havePhoto".equals(ab.disposition)) {
                                        ab.photo = "https://oss.contacts.example/upload/addressbook/" + ab.id + ".jpg";
                                    } else {
                                        ab.photo = "";
                                    }
                                    cacheManager.save(ab);
                                } catch (Exception e) {
                                    Properties p = new Properties();
                                    p.setProperty("username", member.getUsername());
                                    p.setProperty("status", "failure");
                                    if (e.getMessage() != null) {
                                        p.setProperty("msg", e.getMessage());
                                    }

                                    // A failure on one entry marks the whole restore as failed and
                                    // toasts an error, but the loop goes on with the next entry,
                                    // so one restore can toast several times while still caching
                                    // the entries that worked.
                                    success = false;
                                    e.printStackTrace();
                                    Toast.makeText(
                                            context,
                                            getString(R.string.address_book_err_loding),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The success toast appears only when every entry was cached.
                            if (success) {
                                Properties p = new Properties();
                                p.setProperty("username", member.getUsername());
                                p.setProperty("status", "success");
                                p.setProperty("size", String.valueOf(addressBooks.size()));
                                showMessage(0,
                                        getString(R.string.address_book_succeed));
                            }

                        } else {
                            // An empty backup list shows the nothing-to-restore message instead.
                            showMessage(0,
                                    getString(R.string.address_book_no_recover));
                            return;
                        }
                    } else {
                        Toast.makeText(context, json.getString("message"),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showMessage(0,
                            getString(R.string.address_book_err_loding));
                }

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showMessage(0,
                        getString(R.string.address_book_err_loding));
            }
        };

    }

    /**
     * Redraws the current page from the full addressBooks list; both self cards are removed first
     * because showAddressBookList adds the current page's one back, and adding it again without
     * removal would repeat it.
     */
    public final void refreshAddressList() {
        List<AddressBook> books = addressBooks;
        if (liunianListView != null && liunianHeaderView != null)
            liunianListView.removeHeaderView(liunianHeaderView);
        if (listView != null && headerView != null)
            listView.removeHeaderView(headerView);
        showAddressBookList(books);
    }

    /**
     * Builds a fresh adapter over items for the current page, re-adds that page's self card for
     * signed-in users and wires row taps to sharing; the alphabet bar shows only in pinyin mode.
     * Page 2 gets no adapter and only has its title count updated.
     */
    public final void showAddressBookList(List<AddressBook> items) {
        if (currentPage == 0) {
            // Only the first map from loadTagMaps is used, which is also the only one it returns.
            tagMap = loadTagMaps(context, tagListKey).get(0);
            adapter = new AddressBookAdapter(context, items, tagMap, mainSortMode, alphaBar);
            // Added before setAdapter so it appears above the rows; callers must already have
            // removed it.
            if (!CrashApplication.isGuester()) {
                listView.addHeaderView(headerView);
            }

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ListView listView = (ListView) parent;
                    // getItemAtPosition counts the header rows itself, so position is used without
                    // any offset.
                    AddressBook ab = (AddressBook) listView
                            .getItemAtPosition(position);

                    if (CrashApplication.isGuester()) { // 游客
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        openShareDialog(ab);
                    }
                }
            });
            // 设置首字母
            if (mainSortMode == 0) {
                // The alphabet bar is pointed at this page's list and position label on every
                // redraw, because both list pages share one bar.
                alphaBar.bindPositionView(positionView);
                alphaBar.setListView(listView);
                alphaBar.setHight(alphaBar.getHeight());
                alphaBar.setVisibility(View.VISIBLE);
            } else {
                alphaBar.setVisibility(View.GONE);
            }

        } else if (currentPage == 1) {
            adapter = new AddressBookAdapter2(context, items,
                    liunianSortMode, alphaBar);
            if (!CrashApplication.isGuester()) {
                liunianListView.addHeaderView(liunianHeaderView);
            }

            liunianListView.setAdapter(adapter);
            liunianListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ListView listView = (ListView) parent;
                    AddressBook ab = (AddressBook) listView
                            .getItemAtPosition(position);

                    if (CrashApplication.isGuester()) { // 游客
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        openShareDialog(ab);
                    }
                }
            });

            // 设置首字母
            if (liunianSortMode == 0) {
                alphaBar.bindPositionView(positionView);
                alphaBar.setListView(liunianListView);
                alphaBar.setHight(alphaBar.getHeight());
                alphaBar.setVisibility(View.VISIBLE);
            } else {
                alphaBar.setVisibility(View.GONE);
            }
        }
        // The title count changes only for a non-empty list; with zero items the previous count
        // stays.
        if (items.size() > 0) {
            titleView.setText(getString(R.string.menu_contact_addressbook) + "(" + items.size() + ")");
        }
    }

    /**
     * Switches the pager to a fixed page; the page-change listener does the rest.
     */
    public class TabClickListener implements OnClickListener {
        public int index;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Clears addressBooks and refills it from the JSON array, skipping entries already present as
     * judged by AddressBook.equals and caching each new one; a mapping failure ends the loop and
     * keeps the entries read so far.
     */
    private void saveAddressBookList(JSONArray addressbooks) {
        try {
            addressBooks.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(
                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            AddressBook addressBook = null;
            int len = addressbooks.length();
            for (int j = 0; j < len; j++) {
                addressBook = objectMapper.readValue(
                        addressbooks.getJSONObject(j).toString(),
                        AddressBook.class);
                if (!addressBooks.contains(addressBook)) {
                    addressBooks.add(addressBook);
                    cacheManager.save(addressBook);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one dialog across calls and shows nothing once the activity is finishing; callers
     * dismiss it in their response callbacks.
     */
    public void showProgress() {
        if (!(getActivity()).isFinishing()) {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

    /**
     * Manual backup: uploads every cached contact, stamped with the member id, as one JSON array
     * in a POST, and a success response stores the backup flag as true; with an empty cache it
     * shows the nothing-to-back-up message.
     */
    public final void backupAddressBooks() {

        // Type 1 posts a runnable that shows nothing; only type 0 produces a toast.
        this.showMessage(1, null);
        List<AddressBook> addressBooks = cacheManager.loadAll();
        if (addressBooks != null && addressBooks.size() > 0) {
            for (AddressBook address : addressBooks) {
                address.userid = member.getId();
            }
            String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/a2i/addressbook/backups/"
                    + member.getId());
            JSONArray jsonArray = new JSONArray();
            int len = addressBooks.size();

            // Each contact goes through Jackson to a string and then into an org.json object; if
            // writing one fails, an empty object takes its place, so the array length always
            // equals the number of cached entries.
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject json = new JSONObject();
                    StringWriter writer = new StringWriter();
                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        objectMapper.writeValue(writer, addressBooks.get(i));
                        json = new JSONObject(writer.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Method 1 is Volley's POST; the body is the array's string form and the reply is
            // parsed as a JSON object carrying a code field.
            JsonObjectRequest listContactsRequest = new JsonObjectRequest(
                    1, url, String.valueOf(jsonArray),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject json) {
                            try {
                                Log.i("result", json.toString());
                                if (json.getInt("code") == 0) {
                                    showMessage(0,
                                            ""
                                                    + context
                                                    .getString(R.string.address_book_backups_done));
                                    SharedPreferences settings = context
                                            .getSharedPreferences("addressbookbackup",
                                                    Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean("backup", true);
                                    editor.commit();
                                } else {
                                    Toast.makeText(context,
                                            json.getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                    return;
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
            // Queued on the application's shared request queue; Volley delivers the listener calls
            // on the main thread.
            CrashApplication.getHttpQueue().add(listContactsRequest);

        } else {
            showMessage(0,
                    getString(R.string.address_book_no_backups));
        }

    }

    /**
     * Builds and shows the purchase prompt, which cannot be cancelled and only closes through its
     * two buttons; the confirm button needs a network and sends guests to login and members to the
     * purchase screen.
     */
    public void showBuyDialog() {
        buyDialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) buyDialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) buyDialogView.findViewById(R.id.btn_cancel);
        new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) { // 游客
                        Intent intent = new Intent(context, LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        openBuyPage();
                    }
                    buyDialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
            }
        });
        // Created before either button can be tapped, so both listeners above find buyDialog set.
        buyDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        buyDialog.setCancelable(false);
        // Shown only while the app is in the foreground and the activity is not finishing, and
        // never a second time while already showing.
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing() && !buyDialog.isShowing()) {
            buyDialog.show();
        }
        // The custom layout is installed after show(), because an AlertDialog sets up its own
        // content when it is first shown and would replace a view set earlier.
        buyDialog.setContentView(buyDialogView);
    }

    /**
     * Logs a TO_APP_RECHARGE event with source contacts and opens the purchase screen with
     * productType set to contacts.
     */
    private void openBuyPage() {

        Map<String, Object> segmentations = new HashMap<String, Object>();
        segmentations.put("appVersion", "Android" + CrashApplication.version);
        segmentations.put("appPlat", "Android");
        segmentations.put("countlySource", "contacts");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentations, 1);

        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), BuyOrSubscriptionActivity.class);
        bundle.putString("productType", "contacts");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Request 1 with result 1, 2 or 3 reloads addressBooks from the local cache and redraws; any
     * other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: // 添加返回刷新页面
                if (resultCode == 1 || resultCode == 2 || resultCode == 3) {
                    addressBooks.clear();
                    // Guests keep the cleared, empty list.
                    if (!CrashApplication.isGuester()) {
                        List<AddressBook> cachedBooks = cacheManager
                                .loadAll();
                        addressBooks.addAll(cachedBooks);
                    }
                    refreshAddressList();
                }
                break;
        }

    }

    /**
     * On Android 6 and later, a missing CALL_PHONE permission triggers a runtime request, and with
     * the permission the call starts at once. The older branch checks the same permission and,
     * when a rationale should be shown, opens the app's settings page instead of asking.
     */
    public void callPhone(String number) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        getActivity(), new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);
            } else {
                dialPhone(number);
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                    //打开设置界面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.CALL_PHONE},
                            PERMISSION_REQUEST_CODE);
                }
            } else {
                dialPhone(number);
            }
        }

    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, so CALL_PHONE must
     * already be granted.
     */
    private void dialPhone(String number) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A granted result dials the fixed page-2 number rather than the number given to callPhone; a
     * denial shows the permission-disabled toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    dialPhone("4000000000");

                } else {
                    // Permission Denied
                    Toast.makeText(getActivity(), getString(R.string.permission_disabled), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    private void dialPhoneViaTelephony(String number) {
        Method getITelephonyMethod = null;
        try {
            getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony",
                    null);
            getITelephonyMethod.setAccessible(true);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager telephone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Object ITelephonyObj = getITelephonyMethod.invoke(telephone, null);

            Class<? extends Object> clazz = ITelephonyObj.getClass();
            Method dialMethod = clazz.getDeclaredMethod("dial",
                    new Class[]{String.class});
            dialMethod.invoke(ITelephonyObj, number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * date holds three slash-separated values and only the middle one is read; birthday is parsed
     * as yyyy-MM-dd in GMT+08:00. The result is the middle value minus the birth year, so a middle
     * part of Y with a birth year of Y-30 gives 30. If parsing fails, dateOne keeps the current
     * time and the result is the middle value minus the current year.
     */
    public final int calculateAge(String date, String birthday) {
        String[] dateArray = date.split("/");
        Calendar dateOne = Calendar.getInstance();

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.CHINA);
            TimeZone chinaTime = TimeZone.getTimeZone("GMT+08:00");
            simpleDateFormat.setTimeZone(chinaTime);
            simpleDateFormat.parse(birthday);
            dateOne.setTime(simpleDateFormat.parse(birthday));
        } catch (Exception e) {
        }

        int ageYear = dateOne.get(Calendar.YEAR);

        return Integer.parseInt(dateArray[1]) - ageYear;
    }

    /**
     * Shows the birthday on a card. A lunar member gets the part of the lunar string after its
     * last 年 plus the lunar icon; otherwise month and day from the yyyy-MM-dd birthday become
     * MM月DD日, so 05 and 01 give 05月01日, with the solar icon.
     */
    public void bindBirthdayCard(Member data, ImageView birthdayimage, TextView birthday_days_tv) {

        if (data.getIsLunar()) {
            // The lunar text is set only when the solar birthday splits into three parts;
            // otherwise the label keeps its previous text.
            if (data.getBirthday() != null && data.getBirthday().split("-").length == 3) {
                birthday_days_tv.setText(data.getBirthdayLunar().substring(
                        data.getBirthdayLunar().lastIndexOf("年") + 1));
            }
            birthdayimage.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.icon_lunar));
        } else {
            birthday_days_tv.setText(data.getBirthday().split("-")[1]
                    + "月"
                    + data.getBirthday().split("-")[2]
                    + "日");
            birthdayimage.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.icon_solar));
        }
    }

    /**
     * Takes the month and day of birthday, places them in the middle year of date with no other
     * conversion, and wraps the resulting Date in BirthNumerology. The time of day is whatever
     * Calendar.getInstance() returned, and a parse failure uses today's month and day.
     */
    public final BirthNumerology toLunarDate(String date, String birthday) {
        String[] dateArray = date.split("/");
        Calendar dateOne = Calendar.getInstance();

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.CHINA);
            TimeZone chinaTime = TimeZone.getTimeZone("GMT+08:00");
            simpleDateFormat.setTimeZone(chinaTime);
            simpleDateFormat.parse(birthday);
            dateOne.setTime(simpleDateFormat.parse(birthday));
        } catch (Exception e) {
        }

        int currentYear = Integer.parseInt(dateArray[1]);
        // Calendar.MONTH is zero-based and set() below takes the same zero-based month, so no
        // adjustment is needed.
        int birthMonth = dateOne.get(Calendar.MONTH);
        int birthDay = dateOne.get(Calendar.DAY_OF_MONTH);

        Calendar birth = Calendar.getInstance();
        birth.set(currentYear, birthMonth, birthDay);
        Date bdate = birth.getTime();

        BirthNumerology bn = new BirthNumerology(bdate);
        return bn;
    }

    /**
     * Reads list_size entries named name0, name1 and so on from the tag preferences, each stored
     * as key:value. Entries that do not split into exactly two parts are skipped, so a value that
     * itself contains a colon is dropped. All pairs go into one map, returned as a one-element
     * list; for a repeated key the later entry wins.
     */
    public List<HashMap<String, String>> loadTagMaps(Context context,
                                                     String name) {

        List<HashMap<String, String>> tagList = new ArrayList<HashMap<String, String>>();

        SharedPreferences prefs = context.getSharedPreferences("tag",
                Context.MODE_PRIVATE);
        int size = prefs.getInt("list_size", 0);
        int len = 0;
        String[] items = null;
        HashMap<String, String> tagMap1 = new HashMap<String, String>();
        for (int i = 0; i < size; i++) {
            // Every index below list_size must be present, since a missing entry returns null and
            // the split then fails.
            String item = prefs.getString(name + i, null);
            items = item.split(":");
            len = items.length;
            if (len == 2) { // 处理非法数据
                tagMap1.put(items[0], items[1]);
            }
        }
        tagList.add(tagMap1);

        return tagList;
    }

    @JsonIgnore
    public String getBirthdayCountdown() {
        int year = Calendar.getInstance().get(Calendar.YEAR);

        if (Calendar.getInstance().get(Calendar.MONTH) >= Calendar.OCTOBER) {
            year += 1;
        }

        String date = (year - 9) + "/" + year + "/" + (year + 9);
        // birthdayName is cut at fixed positions: characters 0 to 3 for the year, 5 and 6 for the
        // month and everything from 8 on for the day, so it must be at least eight characters long
        // in that layout.
        String birthday = member.getBirthdayName().substring(0, 4) + "-"
                + member.getBirthdayName().substring(5, 7) + "-"
                + member.getBirthdayName().substring(8);
        this.calculateAge(date, birthday);
        BirthNumerology bn = this.toLunarDate(date, birthday);

        String coreNumber = bn.getCoreNumber();
        return coreNumber;
    }

    /**
     * Sorts the shared addressBooks in place. Mode 0 orders by pinyin in the direction of
     * descendingSort, mode 1 uses DiffDaysComparator, mode 2 AddressBookOrder(2), and mode 3
     * AddressBookOrder(3) on page 0 or AddressBookOrder(4) on any other page; any other value
     * leaves the order unchanged.
     */
    public final void sortAddressBooks(int i) {

        switch (i) {
            case 0:
                PinyinAddressBookComparator pinyinComparator = new PinyinAddressBookComparator(
                        descendingSort);
                Collections.sort(addressBooks, pinyinComparator);
                break;
            case 1: // 对开离生日排序
                DiffDaysComparator daysComparator = new DiffDaysComparator();
                Collections.sort(addressBooks, daysComparator);
                break;
            case 2: // 对数字排序
                AddressBookOrder order = new AddressBookOrder(2);
                Collections.sort(addressBooks, order);
                break;
            case 3: // 对数字排序 charact
                if (currentPage == 0) {
                    AddressBookOrder order2 = new AddressBookOrder(3);
                    Collections.sort(addressBooks, order2);
                } else {
                    AddressBookOrder order3 = new AddressBookOrder(4);
                    Collections.sort(addressBooks, order3);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns null when today has the birthday's month and day, otherwise DateUtils.daysBetween
     * from today to the next occurrence of the birthday; both strings are split on hyphens as
     * year, month, day.
     */
    public String getBirthdayDiff(String today, String birthday) {
        int year = Integer.parseInt(today.split("-")[0]);
        int todayMonth = Integer.parseInt(today.split("-")[1]);
        int todayDay = Integer.parseInt(today.split("-")[2]);
        int birthMonth = Integer.parseInt(birthday.split("-")[1]);
        int birthDay = Integer.parseInt(birthday.split("-")[2]);

        if (todayMonth == birthMonth && todayDay == birthDay) {
            return null;
        } else {
            // The target is this year when the birthday is still ahead and next year when it has
            // passed; today in month 12 with a birth month of 1 gives next year's date. If today's
            // year is earlier than the birth year, the original birthday string is kept.
            if (year >= Integer.parseInt(birthday.split("-")[0])) {
                if (todayMonth < birthMonth) {
                    birthday = year
                            + "-"
                            + birthMonth
                            + "-"
                            + birthDay;
                } else if (todayMonth > birthMonth) {
                    birthday = (year + 1)
                            + "-"
                            + birthMonth
                            + "-"
                            + birthDay;
                } else if (todayMonth == birthMonth) {
                    if (birthDay < todayDay) {
                        birthday = (year + 1)
                                + "-"
                                + birthMonth
                                + "-"
                                + birthDay;
                    } else if (birthDay > todayDay) {
                        birthday = year + "-" + birthMonth + "-"
                                + birthDay;
                    }
                }
            }
            // The rebuilt date has no zero padding, for example Y-1-5, so daysBetween must accept
            // both padded and unpadded parts.
            return DateUtils.daysBetween(today, birthday);
        }
    }

    /**
     * When refreshing was set by pull-to-refresh or the broadcast, clears the flag and refetches;
     * the fetch callback sorts by the current page's mode, so sortMode is not used on that path,
     * and guests skip the fetch. Otherwise it re-sorts locally by sortMode and redraws.
     */
    public final void onSortChanged(int sortMode) {
        cacheManager.loadAll();
        if (refreshing) {
            refreshing = false;
            if (!CrashApplication.isGuester()) {
                fetchAddressBooks();
            }
        } else {
            sortAddressBooks(sortMode);
            refreshAddressList();
        }

    }

    /**
     * Posts through handler so the toast runs on the main thread; type 0 shows message, and any
     * other type posts a runnable that does nothing.
     */
    public final void showMessage(final int type, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fills the page-1 self card with name, birthday, the core number from getBirthdayCountdown,
     * days until the next birthday and the avatar. When mapping gives no member it fetches the
     * profile if a network is available, a blank userInfoJson shows member's cover, and any
     * exception falls back to the cover or an empty image URI.
     */
    public final void bindAllCards() {
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.edit_photo)
                .showImageOnFail(R.drawable.edit_photo).cacheInMemory(true)
                .cacheOnDisk(true).build();

        try {
            if (StringUtils.isNotBlank(userInfoJson)) {
                memberJson = new JSONObject(userInfoJson);
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(
                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                        false);
                member = objectMapper.readValue(userInfoJson,
                        Member.class);
                if (member == null) {
                    boolean network = NetworkUtils
                            .isNetworkAvailable(context);
                    // Without a network the card is left unbound.
                    if (!network) {
                        return;
                    }
                    String url = UrlBuilder.appendAppParams("https://api.contacts.example/apiv3/app/uc/member/info/v9/getFull/"
                            + CrashApplication.getInstance().getUid());
                    new AuthRequest(context,
                            0, url, "addressbook_getFull",
                            false) {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                JSONObject data = json.getJSONObject("data");
                                String userInfos = data.getString("user");
                                if (!data.isNull("isSubcompanyDeputy")) {
                                    JSONObject uiJson = data
                                            .getJSONObject("user");
                                    uiJson.put("isSubcompanyDeputy",
                                            data.getBoolean("isSubcompanyDeputy"));
                                    userInfos = uiJson.toString();
                                }
                                ObjectMapper objectMapper = new ObjectMapper();
                                objectMapper
                                        .configure(
                                                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                                false);
                                member = objectMapper.readValue(userInfos,
                                        Member.class);
                                liunianNameText.setText(member.getName());
                                bindBirthdayCard(member, liunianImageView, liunianBirthdayText);
                                // This card's code slot shows the core number, whereas the page-0
                                // card shows the code value from memberJson.
                                liunianCodeText.setText(getBirthdayCountdown());

                                String today = DateUtils.todayDate();
                                String countdown = getBirthdayDiff(DateUtils.todayDate(),
                                        memberJson.getString("birthday"));
                                // 计算年龄，结果不使用
                                boolean afterToday = Integer.parseInt(memberJson.getString("birthday").split("-")[1]) <= Integer.parseInt(today.split("-")[1]) &&
                                        (Integer.parseInt(memberJson.getString("birthday").split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(memberJson.getString("birthday").split("-")[2]) <= Integer.parseInt(today.split("-")[2])) &&
                                        (Integer.parseInt(memberJson.getString("birthday").split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(memberJson.getString("birthday").split("-")[2]) != Integer.parseInt(today.split("-")[2]));
                                int xumin = 0;
                                if (afterToday) {
                                    xumin = Integer.parseInt(DateUtils.todayDate().split("-")[0]) - Integer.parseInt(memberJson.getString("birthday").split("-")[0]) + 1;
                                } else {
                                    xumin = Integer.parseInt(today.split("-")[0]) - Integer.parseInt(memberJson.getString("birthday").split("-")[0]);
                                }
                                // Same countdown labels as the page-0 card: 今 with 天生日 on the
                                // birthday, the day count with 天后生日 otherwise.
                                if (countdown == null) {
                                    countdown = "今";
                                    liunianStatusText.setText("天生日");
                                } else {
                                    liunianStatusText.setText("天后生日");
                                }
                                liunianDayText.setText(countdown);

                                if (StringUtils
                                        .isNotBlank(memberJson
                                                .getString("photoM"))
                                        && memberJson.getString("photoM")
                                        .indexOf("http") == -1) {
                                    ImageLoader.getInstance()
                                            .displayImage("https://oss.contacts.example"
                                                            + memberJson.getString("photoM"),
                                                    liunianAvatarView,
                                                    imageOptions);
                                    // The return skips the plain-URL display below, giving the
                                    // same either-or choice as the non-fetch branch.
                                    return;
                                }
                                ImageLoader.getInstance().displayImage(
                                        memberJson.getString("photoM"),
                                        liunianAvatarView, imageOptions);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            error.printStackTrace();
                        }

                    };

                } else {
                    liunianNameText.setText(member.getName());
                    bindBirthdayCard(member, liunianImageView, liunianBirthdayText);
                    // Needs member.getBirthdayName in the fixed layout described at
                    // getBirthdayCountdown; otherwise the exception goes to the outer catch.
                    liunianCodeText.setText(getBirthdayCountdown());

                    String countdown = getBirthdayDiff(DateUtils.todayDate(),
                            memberJson.getString("birthday"));
                    String today = DateUtils.todayDate();
                    // 计算年龄，结果不使用
                    boolean afterToday = Integer.parseInt(memberJson.getString("birthday").split("-")[1]) <= Integer.parseInt(today.split("-")[1]) &&
                            (Integer.parseInt(memberJson.getString("birthday").split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(memberJson.getString("birthday").split("-")[2]) <= Integer.parseInt(today.split("-")[2])) &&
                            (Integer.parseInt(memberJson.getString("birthday").split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(memberJson.getString("birthday").split("-")[2]) != Integer.parseInt(today.split("-")[2]));
                    int xumin = 0;
                    if (afterToday) {
                        xumin = Integer.parseInt(DateUtils.todayDate().split("-")[0]) - Integer.parseInt(memberJson.getString("birthday").split("-")[0]) + 1;
                    } else {
                        xumin = Integer.parseInt(today.split("-")[0]) - Integer.parseInt(memberJson.getString("birthday").split("-")[0]);
                    }
                    if (countdown == null) {
                        countdown = "今";
                        liunianStatusText.setText("天生日");
                    } else {
                        liunianStatusText.setText("天后生日");
                    }
                    liunianDayText.setText(countdown);

                    if (StringUtils
                            .isNotBlank(memberJson
                                    .getString("photoM"))
                            && memberJson.getString("photoM")
                            .indexOf("http") == -1) {
                        ImageLoader.getInstance()
                                .displayImage("https://oss.contacts.example"
                                                + memberJson.getString("photoM"),
                                        liunianAvatarView,
                                        imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage(
                                memberJson.getString("photoM"),
                                liunianAvatarView, imageOptions);
                    }
                }


            } else {
                imageLoader.displayImage(member.getCoverPath(), liunianAvatarView,
                        imageOptions, loadListener);
            }
        } catch (Exception e) {
            if (member != null) {
                imageLoader.displayImage(member.getCoverPath(), liunianAvatarView,
                        imageOptions, loadListener);
            } else {
                // An empty URI makes the image loader show the empty-URI image from imageOptions,
                // the edit-photo drawable.
                imageLoader.displayImage("", liunianAvatarView,
                        imageOptions, loadListener);
            }
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
}
