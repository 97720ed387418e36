/*
 * Shows a paged, searchable list of MimakuCheck entries for the current member, fetched from one
 * of four tab-specific endpoints and narrowed by an optional filter token and name keyword. Tab
 * clicks, filter clicks, pull-to-refresh, scrolling to the bottom and every text change in the
 * search box all go through loadList. loadList builds its URL from the shared state tabIndex,
 * filterValue, page and searchKeyword. Each response is checked against requestSeq so that only
 * the newest request updates the screen. Page 1 replaces checkList and later pages append to it,
 * and CheckListAdapter renders the list. Filter counts from each response are cached so
 * updateFilterViews can relabel the filter buttons when the tab changes.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;
import app.util.SystemUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.MimakuCheck;
import net.syrivik.mima96.ui.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in public fields shared by the listeners, the request callbacks and the
 * adapter, all of which run on the main thread.
 */
public class MimakuSelectActivity extends Activity {
    public Context context;

    /**
     * Selects the endpoint path in loadList (0 all, 1 hxbd, 2 ohy, 3 other); only the four tab
     * listeners change it, and they set only these values.
     */
    public int tabIndex = 0;
    public int filterType = 0;//0未选择 1全部 2已激活 3未激活 4会员 5选中筛选 6选中筛选
    /**
     * Token sent as the selected query parameter; empty means no filter, and the only non-empty
     * values are the fixed count keys set by the filter listeners.
     */
    public String filterValue = "";
    /**
     * One-based page number for the next request; it is raised before a load-more request and
     * lowered again when that request fails.
     */
    public int page = 1;
    /**
     * Read once in onCreate and placed in every request path.
     */
    public int memberId;
    /**
     * Counts from the last successful response, kept so updateFilterViews can redraw the two
     * tab-dependent filter labels before the new tab's response arrives.
     */
    public int novipCount, rechargeCount, expiringCount;

    public DisplayImageOptions imageOptions;
    public ListView listView;
    public ImageButton backButton;
    public ProgressBar progressBar;
    public TextView groupTitle;

    public TextView tabAll, tabHxbd, tabByq, tabOther;
    public TextView filterAll, filterActive, filterInactive, filterMember, filterUnmember, filterRecharge;
    public LinearLayout filterLayout0, filterLayout1, filterLayout2;

    public EditText searchInput;

    public CheckListAdapter adapter;
    /**
     * Backing list for CheckListAdapter and for the sticky group title in onScroll; it is cleared
     * only when a page-1 response succeeds.
     */
    public List<MimakuCheck> checkList = new ArrayList<>();
    public View dialogView;
    public AlertDialog alertDialog;
    public LinearLayout footerView;
    public ProgressBar footerProgress;
    public TextView footerMoreText;
    public SwipeRefreshLayout refreshLayout;//刷新
    public TextView warningText;
    /**
     * True from the moment a load-more request is sent until any outcome of the current request
     * clears it.
     */
    public boolean loadingMore;
    /**
     * Set when a later page comes back empty; while set, scrolling to the bottom sends no more
     * requests.
     */
    public boolean noMoreData;
    /**
     * Group name of the row shown at the top of the list, so the title is rewritten only when that
     * group changes.
     */
    public String currentGroupName;
    public String searchKeyword = "";
    /**
     * Raised by each loadList call; a callback whose captured id no longer matches is dropped, so
     * a slow older response cannot overwrite results from a newer tab, filter or keyword.
     */
    private int requestSeq;


    /**
     * The steps run in a fixed order: context must be set before initViews, whose footer inflation
     * uses it; the views must exist before initListeners attaches handlers; and updateFilterViews
     * colours the default tab and filter before the first page is requested.
     */
    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mimaku_select_activity);
        StatusBarHelper.setStatusBar(this, true);


        // Row avatars show a loading image while fetching and a failure image on error or an empty
        // URI, and are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageOnFail(R.drawable.load_fail)
                .showImageForEmptyUri(R.drawable.load_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        initViews();
        initListeners();
        updateFilterViews();

        // Requests page 1 of tab 0 with no filter and no keyword.
        loadList();
    }

    /**
     * Binds the views, attaches the search watcher, sets up the adapter and list footer, and wires
     * pull-to-refresh.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        progressBar = (ProgressBar) findViewById(R.id.body_progressBar);

        searchInput = (EditText) findViewById(R.id.search);
        // The watcher is registered here, so every later edit, including the watcher's own reset
        // of the text, starts a new page-1 load.
        searchInput.addTextChangedListener(watcher);

        groupTitle = (TextView) findViewById(R.id.group);

        tabAll = (TextView) findViewById(R.id.alls);
        tabHxbd = (TextView) findViewById(R.id.hxbd);
        tabByq = (TextView) findViewById(R.id.byq);
        tabOther = (TextView) findViewById(R.id.other);
        filterAll = (TextView) findViewById(R.id.all);
        filterActive = (TextView) findViewById(R.id.active);
        filterInactive = (TextView) findViewById(R.id.unactive);
        filterMember = (TextView) findViewById(R.id.member);
        filterUnmember = (TextView) findViewById(R.id.unmember);
        filterRecharge = (TextView) findViewById(R.id.recharge);

        listView = (ListView) findViewById(R.id.listView);
        filterLayout0 = (LinearLayout) findViewById(R.id.linearLayout0);
        filterLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        filterLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);

        adapter = new CheckListAdapter();
        listView.setAdapter(adapter);

        // The footer shows a progress bar and a status text for loading more, no history or no
        // more data; it stays at the end of the list, so ListView.getCount() is one more than
        // checkList.size().
        footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        // Visible but empty until a response or a load-more request puts text in it.
        footerMoreText.setVisibility(View.VISIBLE);
        footerMoreText.setText("");
        listView.addFooterView(footerView);

        warningText = (TextView) findViewById(R.id.warning);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A pull reloads from page 1; the success or error callback then clears the refreshing
        // indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadList();
            }
        });
    }

    /**
     * Wires back navigation, paging and the sticky group title, the four tabs and the six toggle
     * filters; every tab or filter change resets page to 1 and reloads.
     */
    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The end check counts the footer. With 20 rows plus the footer, getCount() is 21, so
        // loading starts once position 20 is the last one visible and the list has stopped
        // scrolling. The >= 10 test keeps very short lists from triggering it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1) {
                        // loadingMore blocks a second request while one is pending. noMoreData
                        // stops paging after an empty page and is cleared by tab or filter
                        // clicks and by a new keyword.
                        if (!loadingMore && !noMoreData) {
                            // Page is raised before the request, so the error paths in loadList
                            // lower it again to let the same page be retried.
                            page += 1;
                            loadingMore = true;
                            footerMoreText.setText(getString(R.string.jmui_loading));
                            footerProgress.setVisibility(View.VISIBLE);
                            footerMoreText.setVisibility(View.VISIBLE);
                            loadList();
                        }
                    }
                }
            }

            // Keeps groupTitle in step with the group of the first visible row, but only while
            // checkList has more than five entries.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (checkList.size() > 5) {
                    // Rewrites the title only when the top row's group differs from
                    // currentGroupName, so scrolling within one group does not reset the text each
                    // frame.
                    if (firstVisibleItem > 0 && !checkList.get(firstVisibleItem).getGroup_name().equals(currentGroupName)) {
                        currentGroupName = checkList.get(firstVisibleItem).getGroup_name();
                        groupTitle.setText(checkList.get(firstVisibleItem).getGroup_name());
                    } else if (firstVisibleItem == 0) {
                        currentGroupName = checkList.get(firstVisibleItem).getGroup_name();
                        groupTitle.setText(checkList.get(firstVisibleItem).getGroup_name());
                    }
                }

            }
        });


        // Each tab listener does nothing if its tab is already selected; otherwise it clears the
        // filter, because filters 5 and 6 mean different tokens on tab 1 than on the other tabs.
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabIndex != 0) {
                    noMoreData = false;
                    tabIndex = 0;
                    page = 1;
                    filterType = 0;
                    filterValue = "";
                    updateFilterViews();
                    loadList();
                }
            }
        });


        // Tab 1 is the only tab where the unmember and recharge filters send novip_count and
        // czmmk_count.
        tabHxbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabIndex != 1) {
                    noMoreData = false;
                    tabIndex = 1;
                    page = 1;
                    filterType = 0;
                    filterValue = "";
                    updateFilterViews();
                    loadList();
                }
            }
        });
        tabByq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabIndex != 2) {
                    noMoreData = false;
                    tabIndex = 2;
                    page = 1;
                    filterType = 0;
                    filterValue = "";
                    updateFilterViews();
                    loadList();
                }
            }
        });
        tabOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabIndex != 3) {
                    noMoreData = false;
                    tabIndex = 3;
                    page = 1;
                    filterType = 0;
                    filterValue = "";
                    updateFilterViews();
                    loadList();
                }
            }
        });

        // Each filter works as a toggle: clicking the active filter returns to filterType 0 with
        // no selected parameter, and clicking another replaces it.
        filterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noMoreData = false;
                if (filterType == 1) {
                    filterType = 0;
                    filterValue = "";
                } else {
                    filterType = 1;
                    filterValue = "all_count";
                }
                page = 1;
                updateFilterViews();
                loadList();
            }
        });

        filterActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noMoreData = false;
                if (filterType == 2) {
                    filterType = 0;
                    filterValue = "";
                } else {
                    filterType = 2;
                    filterValue = "activate_count";
                }
                page = 1;
                updateFilterViews();
                loadList();
            }
        });
        filterInactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noMoreData = false;
                if (filterType == 3) {
                    filterType = 0;
                    filterValue = "";
                } else {
                    filterType = 3;
                    filterValue = "inactivate_count";
                }
                page = 1;
                updateFilterViews();
                loadList();
            }
        });
        filterMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noMoreData = false;
                if (filterType == 4) {
                    filterType = 0;
                    filterValue = "";
                } else {
                    filterType = 4;
                    filterValue = "vip_count";
                }
                page = 1;
                updateFilterViews();
                loadList();
            }
        });
        // Sends fast_expiry_count outside tab 1 and novip_count on tab 1, matching the label that
        // the response and updateFilterViews give this button on each tab.
        filterUnmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noMoreData = false;
                if (filterType == 5) {
                    filterType = 0;
                    filterValue = "";
                } else {
                    filterType = 5;
                    if (tabIndex == 1) {
                        filterValue = "novip_count";
                    } else {
                        filterValue = "fast_expiry_count";
                    }

                }
                page = 1;
                updateFilterViews();
                loadList();
            }
        });
        // Sends novip_count outside tab 1 and czmmk_count on tab 1, mirroring the mapping of
        // filterUnmember.
        filterRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noMoreData = false;
                if (filterType == 6) {
                    filterType = 0;
                    filterValue = "";
                } else {
                    filterType = 6;
                    if (tabIndex == 1) {
                        filterValue = "czmmk_count";
                    } else {
                        filterValue = "novip_count";
                    }

                }
                page = 1;
                updateFilterViews();
                loadList();
            }
        });
    }

    /**
     * Builds the query from the current state and sends one authenticated GET, with the response
     * handled asynchronously. For tab 1, page 2, filter vip_count and keyword "a b", the path ends
     * in /hxbd/<memberId>?page=2&selected=vip_count&name=a%20b, before UrlBuilder appends the app
     * parameters.
     */
    public final void loadList() {
        String selectedStr = "";
        // Only the keyword is URL-encoded, because filterValue is always one of the fixed tokens
        // set by the filter listeners.
        if (!"".equals(filterValue)) {
            selectedStr = "&selected=" + filterValue;
        }
        String nameStr = "";
        if (!"".equals(searchKeyword)) {
            nameStr = "&name=" + Uri.encode(searchKeyword);
        }
        String url = "";
        if (tabIndex == 0) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/mmk/query/list/all/" + memberId + "?page=" + page + selectedStr + nameStr);
        } else if (tabIndex == 1) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/mmk/query/list/hxbd/" + memberId + "?page=" + page + selectedStr + nameStr);
        } else if (tabIndex == 2) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/mmk/query/list/ohy/" + memberId + "?page=" + page + selectedStr + nameStr);
        } else if (tabIndex == 3) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/mmk/query/list/other/" + memberId + "?page=" + page + selectedStr + nameStr);
        }
        Log.i("url=", url);
        // The id is captured by the callbacks below and compared with requestSeq when they run.
        final int requestId = ++requestSeq;

        // The anonymous AuthRequest is used only for its callbacks; no reference to it is kept.
        new AuthRequest(context, Request.Method.GET, url, "mmk/query", false) {
            @Override
            public void onError(VolleyError error) {
                // A stale request's failure is ignored completely, so it cannot reset the spinner,
                // the paging flags or page for the newer request.
                if (requestId != requestSeq) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
                // A failed later page steps page back, so the next scroll to the bottom asks for
                // the same page again; only a failed first page shows the warning text.
                if (page > 1) {
                    page = page - 1;
                } else {
                    warningText.setVisibility(View.VISIBLE);
                    warningText.setText("加载出错，请刷新重试");
                }

                footerProgress.setVisibility(View.GONE);

                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // Stale responses are dropped before any parsing or view change.
                if (requestId != requestSeq) {
                    return;
                }
                try {
                    // Unknown JSON properties are ignored, so fields in list items that
                    // MimakuCheck lacks do not fail the mapping.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    loadingMore = false;
                    JSONObject messageObject = new JSONObject(response);
                    int code = messageObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = messageObject.getJSONObject("data");
                        JSONObject totalObject = dataObject.getJSONObject("total");
                        // The list is cleared only after the response has proved successful, so a
                        // failed refresh keeps the old rows on screen.
                        if (page == 1) {
                            checkList.clear();
                        }

                        searchInput.setVisibility(View.VISIBLE);
                        // A null all_count hides both filter rows. Otherwise each count is shown,
                        // with 0 when its key is null.
                        if (totalObject.isNull("all_count")) {
                            filterLayout1.setVisibility(View.GONE);
                            filterLayout2.setVisibility(View.GONE);
                        } else {
                            filterLayout1.setVisibility(View.VISIBLE);
                            filterLayout2.setVisibility(View.VISIBLE);
                            filterAll.setText("全部(" + totalObject.getInt("all_count") + ")");
                            if (!totalObject.isNull("activate_count")) {
                                filterActive.setText("已激活(" + totalObject.getInt("activate_count") + ")");
                            } else {
                                filterActive.setText("已激活(0)");
                            }
                            if (!totalObject.isNull("inactivate_count")) {
                                filterInactive.setText("未激活(" + totalObject.getInt("inactivate_count") + ")");

                            } else {
                                filterInactive.setText("未激活(0)");
                            }
                            if (!totalObject.isNull("vip_count")) {
                                filterMember.setText("会员(" + totalObject.getInt("vip_count") + ")");
                            } else {
                                filterMember.setText("会员(0)");
                            }

                            // The cached counts are reset before parsing, so a key missing from
                            // this response leaves 0 rather than the previous tab's value.
                            novipCount = 0;
                            rechargeCount = 0;
                            expiringCount = 0;
                            // On tab 1 filterUnmember shows non-members and filterRecharge shows
                            // recharged. On other tabs filterRecharge shows non-members and
                            // filterUnmember shows expiring soon, matching the tokens those
                            // buttons send.
                            if (tabIndex == 1) {
                                if (!totalObject.isNull("novip_count")) {
                                    novipCount = totalObject.getInt("novip_count");
                                    filterUnmember.setText("非会员(" + totalObject.getInt("novip_count") + ")");

                                } else {
                                    novipCount = 0;
                                    filterUnmember.setText("非会员(0)");
                                }
                                if (!totalObject.isNull("czmmk_count")) {
                                    rechargeCount = totalObject.getInt("czmmk_count");
                                    filterRecharge.setText("已充值(" + totalObject.getInt("czmmk_count") + ")");

                                } else {
                                    filterRecharge.setText("已充值(0)");
                                    rechargeCount = 0;
                                }
                            } else {
                                if (!totalObject.isNull("novip_count")) {
                                    novipCount = totalObject.getInt("novip_count");
                                    filterRecharge.setText("非会员(" + totalObject.getInt("novip_count") + ")");

                                } else {
                                    novipCount = 0;
                                    filterRecharge.setText("非会员(0)");
                                }
                                if (!totalObject.isNull("fast_expiry_count")) {
                                    expiringCount = totalObject.getInt("fast_expiry_count");
                                    filterUnmember.setText("将到期(" + totalObject.getInt("fast_expiry_count") + ")");

                                } else {
                                    expiringCount = 0;
                                    filterUnmember.setText("将到期(0)");
                                }
                            }
                        }


                        // Items are mapped one at a time from each element's JSON text into
                        // MimakuCheck using the mapper configured above.
                        JSONArray jsonArray = dataObject.getJSONArray("list");

                        jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataItem = jsonArray.getJSONObject(i);
                                MimakuCheck item = mapper.readValue(dataItem.toString(), MimakuCheck.class);
                                // An entry already in checkList, as judged by MimakuCheck.equals,
                                // is skipped, so overlapping pages do not add the same row twice.
                                if (!checkList.contains(item)) {
                                    checkList.add(item);
                                }
                            }
                            // On a filled first page the title starts at the group of row 0, which
                            // onScroll then keeps current.
                            if (page == 1) {
                                searchInput.setVisibility(View.VISIBLE);
                                groupTitle.setVisibility(View.VISIBLE);
                                groupTitle.setText(checkList.get(0).getGroup_name() + "");
                            }

                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {//本次没有数据
                            // An empty first page hides the group title and shows the no-history
                            // text. The search box is hidden only when no keyword is set, so a
                            // search with no matches can still be edited.
                            if (page == 1 && jsonArray.length() == 0) {//第一页
                                groupTitle.setVisibility(View.GONE);
                                if ("".equals(searchKeyword)) {
                                    searchInput.setVisibility(View.GONE);
                                } else {
                                    searchInput.setVisibility(View.VISIBLE);
                                }
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerMoreText.setText(getString(R.string.invite_no_history));
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                //没有更多数据了
                                noMoreData = true;
                                // An empty later page sets noMoreData, and page keeps the number
                                // that came back empty.
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerMoreText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }

                    } else { //服务器拒绝
                        // A non-zero code leaves the list as it was, steps a later page back and
                        // shows the server's message.
                        Toast.makeText(context, messageObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // A rejected later page is stepped back like a failed one, so the same
                        // page is requested again next time.
                        if (page > 1) {
                            page = page - 1;
                        }
                        footerProgress.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any parsing or mapping failure is handled like a network error. Entries
                    // added before the failure stay in checkList.
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    loadingMore = false;
                    if (page > 1) {
                        page = page - 1;
                    } else {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText("加载出错，请刷新重试");
                    }

                    footerProgress.setVisibility(View.GONE);

                }

            }
        };
    }

    /**
     * Checks multi-character insertions for characters outside the accepted ranges and reverts
     * them, and reloads page 1 on every change with the new text as the keyword.
     */
    public TextWatcher watcher = new TextWatcher() {
        public String previousText;
        // Set just before the watcher replaces the text itself, so the change that replacement
        // causes skips the check once and the flag is then cleared.
        public boolean ignoreChange;
        public int cursor;
        public int before;
        public int start;

        // Scans the whole text, not only the inserted part, and stops at the first rejected char.
        // Pasting "ab" followed by char 1 finds char 1 and returns true.
        public boolean hasInvalidChars(String message) {
            boolean resulte = false;
            int size = message.length();

            for (int j = 0; j < size; ++j) {
                char target = message.charAt(j);
                if (!this.isValidChar(target)) {
                    resulte = true;
                    break;
                }
            }

            return resulte;
        }

        // Accepts 0, tab, LF and CR, and also every char from 32 through 0xD7FF and from 0xE000
        // through 0xFFFD.
        public final boolean isValidChar(char c) {
            if (c == 0) {
                return true;
            } else if (c == 9) {
                return true;
            } else if (c == 10) {
                return true;
            } else if (c == 13) {
                return true;
            } else if (c >= 32 && c <= '\ud7ff') {
                return true;
            } else if (c >= '\ue000' && c <= '\ufffd') {
                return true;
            } else {
                return c >= 65536 && c <= 1114111;
            }
        }

        // Records the text before each user edit so that onTextChanged can restore it.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!ignoreChange) {
                this.cursor = searchInput.getSelectionEnd();
                this.previousText = s.toString();
            }
        }

        // Only insertions of two or more chars at once, such as a paste, are checked; a single
        // typed char is not.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!ignoreChange) {
                if (count >= 2 && this.hasInvalidChars(s.toString())) {
                    ignoreChange = true;
                    Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                    // Restoring the old text runs this watcher again; ignoreChange makes that pass
                    // skip the check, and its afterTextChanged reloads with the restored keyword.
                    searchInput.setText(this.previousText);
                    Editable text = searchInput.getText();
                    if (Objects.nonNull(text)) {
                        // Puts the cursor at the end of the restored text.
                        Selection.setSelection(text, text.length());
                    }

                    return;
                }
            } else {
                ignoreChange = false;
            }

        }

        // Runs after every change, including the revert above, so each keystroke starts a page-1
        // request; requestSeq ensures only the last one's response is shown.
        @Override
        public void afterTextChanged(Editable s) {
            noMoreData = false;
            page = 1;
            searchKeyword = s.toString();
            loadList();

        }
    };

    /**
     * Maps checkList directly, so notifyDataSetChanged must be called after the list is changed,
     * as loadList does.
     */
    public class CheckListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return checkList.size();
        }

        @Override
        public Object getItem(int position) {
            return checkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id.
            return position;
        }

        /**
         * Reuses recycled row views through the ViewHolder stored in the view's tag, so
         * findViewById runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mimaku_select_item, parent, false);
                holder = new ViewHolder();

                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.accountText = (TextView) convertView.findViewById(R.id.zhanghao);
                holder.activeText = (TextView) convertView.findViewById(R.id.active);
                holder.expiryText = (TextView) convertView.findViewById(R.id.daoqi);
                holder.phoneIcon = (ImageView) convertView.findViewById(R.id.phone);
                holder.headImage = (CircleImageView) convertView.findViewById(R.id.my_head_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The entry is captured as final so the click handler dials the number of the row it
            // was bound to, even after the view is recycled.
            final MimakuCheck item = checkList.get(position);
            holder.nameText.setText(item.getName());
            holder.expiryText.setText("到期:" + item.getEnddate());
            holder.accountText.setText("账号:" + item.getUsername());
            ImageLoader.getInstance().displayImage(item.getThumb(), holder.headImage, imageOptions);
            holder.activeText.setText("激活:" + item.getActivated_at());
            holder.phoneIcon.setVisibility(View.GONE);
            // A new listener is attached on each bind and replaces the one from the row's previous
            // entry.
            holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(item.getMobilephone());
                }
            });

            return convertView;
        }

    }

    /**
     * Builds a confirm dialog for the given number; confirming dials, and either button dismisses.
     * The dialog is stored in alertDialog so the button handlers can close it.
     */
    public void dialog(final String phoneNumber) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_sure_dialog, null);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);

        title1.setText("温馨提醒");
        title2.setText("您确定要拨打此号码吗?");
        sure.setText("确定");
        title3.setVisibility(View.GONE);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialNumber(phoneNumber);
                alertDialog.dismiss();
            }
        });

        // setContentView is called after show because AlertDialog installs its own layout when it
        // is first shown, which would replace content set earlier.
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * Looks up the non-public getITelephony method of TelephonyManager by reflection and calls
     * dial on its result. If the method is not found or another step fails, the system dialer is
     * opened instead.
     */
    public final void dialNumber(String phoneNumber) {
        Method getTelephonyMethod = null;
        try {
            getTelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getTelephonyMethod.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Without the method nothing can be invoked, so the system dialer is opened directly.
        if (getTelephonyMethod == null) {
            SystemUtils.openDialer(MimakuSelectActivity.this, phoneNumber);
            return;
        }

        // 获取ITelephony对象
        Object iTelephony = null;
        try {
            // Calls getITelephony on the device's TelephonyManager, then looks up and invokes dial
            // on the returned object.
            iTelephony = getTelephonyMethod.invoke((TelephonyManager) MimakuSelectActivity.this.getSystemService(Context.TELEPHONY_SERVICE));
            // 获取该对象的类的Class对象，为下面获取该类中的方法做准备，即dial
            Class clazz = iTelephony.getClass();
            // 获取该类中的反射方法dial(String number) 拨号
            Method method = null;
            method = clazz.getDeclaredMethod("dial", String.class);
            // 执行拨号方法
            method.invoke(iTelephony, phoneNumber);
            // Returns only after dial has been invoked; any caught exception falls through to the
            // dialer below.
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        SystemUtils.openDialer(MimakuSelectActivity.this, phoneNumber);
    }


    /**
     * Caches a row's child views so getView does not search the layout again for each bind.
     */
    public class ViewHolder {
        public TextView nameText, accountText, activeText, expiryText;
        public ImageView phoneIcon;
        public CircleImageView headImage;

    }

    /**
     * Highlights the selected tab and filter in blue and greys the others. It also relabels the
     * two tab-dependent filters from the cached counts: switching from tab 0 to tab 1 with
     * novipCount 4 turns filterUnmember into non-members (4), until the new response supplies
     * fresh counts.
     */
    public final void updateFilterViews() {
        if (tabIndex == 0) {
            tabAll.setTextColor(Color.parseColor("#4F7ACD"));
            filterRecharge.setText("非会员(" + novipCount + ")");
            filterUnmember.setText("将到期(" + expiringCount + ")");
            tabHxbd.setTextColor(Color.parseColor("#333333"));
            tabByq.setTextColor(Color.parseColor("#333333"));
            tabOther.setTextColor(Color.parseColor("#333333"));
        } else if (tabIndex == 1) {
            tabAll.setTextColor(Color.parseColor("#333333"));
            filterUnmember.setText("非会员(" + novipCount + ")");
            filterRecharge.setText("已充值(" + rechargeCount + ")");
            tabHxbd.setTextColor(Color.parseColor("#4F7ACD"));
            tabByq.setTextColor(Color.parseColor("#333333"));
            tabOther.setTextColor(Color.parseColor("#333333"));
        } else if (tabIndex == 2) {
            tabAll.setTextColor(Color.parseColor("#333333"));
            filterRecharge.setText("非会员(" + novipCount + ")");
            filterUnmember.setText("将到期(" + expiringCount + ")");
            tabHxbd.setTextColor(Color.parseColor("#333333"));
            tabByq.setTextColor(Color.parseColor("#4F7ACD"));
            tabOther.setTextColor(Color.parseColor("#333333"));
        } else if (tabIndex == 3) {
            tabAll.setTextColor(Color.parseColor("#333333"));
            filterRecharge.setText("非会员(" + novipCount + ")");
            filterUnmember.setText("将到期(" + expiringCount + ")");
            tabHxbd.setTextColor(Color.parseColor("#333333"));
            tabByq.setTextColor(Color.parseColor("#333333"));
            tabOther.setTextColor(Color.parseColor("#4F7ACD"));
        }
        // filterType 0 greys every filter, and each other value highlights exactly one button.
        switch (filterType) {
            case 0:
                filterAll.setTextColor(Color.parseColor("#333333"));
                filterActive.setTextColor(Color.parseColor("#333333"));
                filterInactive.setTextColor(Color.parseColor("#333333"));
                filterMember.setTextColor(Color.parseColor("#333333"));
                filterUnmember.setTextColor(Color.parseColor("#333333"));
                filterRecharge.setTextColor(Color.parseColor("#333333"));
                break;
            case 1:
                filterAll.setTextColor(Color.parseColor("#4F7ACD"));
                filterActive.setTextColor(Color.parseColor("#333333"));
                filterInactive.setTextColor(Color.parseColor("#333333"));
                filterMember.setTextColor(Color.parseColor("#333333"));
                filterUnmember.setTextColor(Color.parseColor("#333333"));
                filterRecharge.setTextColor(Color.parseColor("#333333"));
                break;
            case 2:
                filterAll.setTextColor(Color.parseColor("#333333"));
                filterActive.setTextColor(Color.parseColor("#4F7ACD"));
                filterInactive.setTextColor(Color.parseColor("#333333"));
                filterMember.setTextColor(Color.parseColor("#333333"));
                filterUnmember.setTextColor(Color.parseColor("#333333"));
                filterRecharge.setTextColor(Color.parseColor("#333333"));
                break;
            case 3:
                filterAll.setTextColor(Color.parseColor("#333333"));
                filterActive.setTextColor(Color.parseColor("#333333"));
                filterInactive.setTextColor(Color.parseColor("#4F7ACD"));
                filterMember.setTextColor(Color.parseColor("#333333"));
                filterUnmember.setTextColor(Color.parseColor("#333333"));
                filterRecharge.setTextColor(Color.parseColor("#333333"));
                break;
            case 4:
                filterAll.setTextColor(Color.parseColor("#333333"));
                filterActive.setTextColor(Color.parseColor("#333333"));
                filterInactive.setTextColor(Color.parseColor("#333333"));
                filterMember.setTextColor(Color.parseColor("#4F7ACD"));
                filterUnmember.setTextColor(Color.parseColor("#333333"));
                filterRecharge.setTextColor(Color.parseColor("#333333"));
                break;
            case 5:
                filterAll.setTextColor(Color.parseColor("#333333"));
                filterActive.setTextColor(Color.parseColor("#333333"));
                filterInactive.setTextColor(Color.parseColor("#333333"));
                filterMember.setTextColor(Color.parseColor("#333333"));
                filterUnmember.setTextColor(Color.parseColor("#4F7ACD"));
                filterRecharge.setTextColor(Color.parseColor("#333333"));
                break;
            case 6:
                filterAll.setTextColor(Color.parseColor("#333333"));
                filterActive.setTextColor(Color.parseColor("#333333"));
                filterInactive.setTextColor(Color.parseColor("#333333"));
                filterMember.setTextColor(Color.parseColor("#333333"));
                filterUnmember.setTextColor(Color.parseColor("#333333"));
                filterRecharge.setTextColor(Color.parseColor("#4F7ACD"));
                break;
        }
    }

    /**
     * Starts Countly tracking for this activity when it becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        //Countly
        Countly.sharedInstance().onStart(this);
    }

    /**
     * Stops Countly tracking after the activity leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        //Countly
        Countly.sharedInstance().onStop();
    }
}
