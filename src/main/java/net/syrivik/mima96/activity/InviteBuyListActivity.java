/*
 * Shows the current user's invite purchase records as a paged list fetched from a remote endpoint,
 * filtered by invite level, transaction type and month. onCreate finds the views, wires the
 * listeners and requests page 1. Each filter change rebuilds fullQuery from levelQuery, typeQuery
 * and monthQuery, resets pageNo to 1 and calls getBuyList again; scrolling to the footer requests
 * the next page instead. getBuyList's callbacks fill the shared inviteRecords list shown by
 * InviteRecordAdapter, refresh the type grid's typeItems from the first page, and roll pageNo back
 * after a failed request. A broadcast can also trigger a reload from page 1.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.InviteNew;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view references and paging state are plain fields, shared by the listeners, the request
 * callbacks and the adapters below, so every change happens on the main thread that runs those
 * callbacks.
 */
public class InviteBuyListActivity extends Activity {
    /**
     * Backs InviteFilterAdapter; onCreate fills it with three localized titles, in the order that
     * adapter's per-position colors expect.
     */
    public List<String> filterTitles = new ArrayList<>();
    public ImageButton menuButton;
    public TextView rankingText;
    public TextView inviteButton;
    public ListView recordListView;
    public ProgressBar bodyProgressBar;
    public LinearLayout contentLayout;
    public LinearLayout emptyLayout;
    public RelativeLayout topFunctionLayout;
    public LinearLayout levelFilterBox;
    public LinearLayout monthFilterBox;
    public LinearLayout typeFilterBox;
    public LinearLayout dateFilterLayout;
    public TextView filterLabel;
    public TextView typeFilterText;
    public TextView topMonthText;
    public TextView allButton;
    public TextView levelOneButton;
    public TextView levelTwoButton;
    public TextView allTypeButton;
    public TextView cancelText;
    public ImageView filterArrow;
    public ImageView typeIcon;
    public RelativeLayout popupLayout;
    public RelativeLayout gridBoxLayout;
    public GridView consumeTypeGrid;
    public ConsumeTypeAdapter consumeTypeAdapter;
    public ProgressBar footerProgress;
    public TextView footerMoreText;
    public InviteRecordAdapter recordAdapter;
    public LayoutInflater layoutInflater;
    public LinearLayout footerView;
    /**
     * Set to this activity in onCreate, so the listeners and the anonymous request can reach a
     * Context.
     */
    public Context context;
    /**
     * Taken from the application object in onCreate, before the first getBuyList call builds it
     * into the request path.
     */
    public int userId;
    /**
     * Used by InviteRecordAdapter for every row image: a loading drawable while fetching and a
     * placeholder for an empty or failed URI, cached in memory and on disk.
     */
    public DisplayImageOptions imageOptions;
    /**
     * The same list instance is handed to recordAdapter in findViews, so clears and adds in
     * getBuyList show up once notifyDataSetChanged runs.
     */
    public List<InviteNew> inviteRecords = new ArrayList<>();
    public List<InviteNew> cachedRecords = new ArrayList<>();
    /**
     * One-based page of the type-mode list; it is raised before a scroll-triggered request and
     * lowered again if that request fails.
     */
    public int pageNo = 1;
    public int monthPageNo = 1;
    public String extraQuery = "";
    /**
     * Blocks a second next-page request while one is in flight; every getBuyList callback path
     * clears it.
     */
    public boolean isTypeLoading;
    /**
     * Set when a page after the first comes back empty, stopping further scroll loads until a
     * filter change or a first-page success resets it.
     */
    public boolean hasNoMoreData;
    /**
     * The month paging flags are read only when listMode is 0.
     */
    public boolean isMonthLoading;
    public boolean isMonthEnd;
    /**
     * Reacts to the "refresh_giftvip" broadcast; registered in onCreate and unregistered in
     * onDestroy, so it only fires while the activity exists.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is the receiver of equals here, so the filter registered in onCreate
            // guarantees a non-null action.
            if (intent.getAction().equals("refresh_giftvip")) {
                // In month mode only the month page counter is reset; in type mode the list is
                // fetched again from page 1 with the current fullQuery.
                if (listMode == 0) {
                    monthPageNo = 1;
                } else {
                    pageNo = 1;
                    extraQuery = "";
                    getBuyList();
                }
            }
        }
    };
    // Selects which paging state the list scrolling and refresh use
    public int listMode = 1;
    /**
     * Each filter part is either empty or starts with "&", so concatenating them appends query
     * parameters after pageNo.
     */
    public String levelQuery = "";
    public String typeQuery = "";
    /**
     * Rebuilt as levelQuery + typeQuery + monthQuery after every filter change; for example
     * "&level=2" plus "&type=X" gives "&level=2&type=X". getBuyList also treats an empty value as
     * "no filter" when deciding how to show an empty first page.
     */
    public String fullQuery = "";
    public String monthQuery = "";
    /**
     * Transaction types from the first page's typeList; ConsumeTypeAdapter shows their "text" and
     * the grid click sends their "code".
     */
    public List<JSONObject> typeItems = new ArrayList<>();

    /**
     * Passes touch events straight to the default dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run after findViews, because every listener is attached to a view that method looks up.
     */
    public final void setListeners() {
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu button acts as back and closes the screen.
                InviteBuyListActivity.this.finish();
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(context,
                        InviteFriendActivity.class);
                // Request code 0; onActivityResult checks only the result code, so this screen's
                // result is handled only if it returns result code 1.
                startActivityForResult(shareIntent, 0);
            }
        });
        recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Checks for more data only once scrolling stops, not on every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listMode == 0) {
                        // Month mode advances the counter, sets the loading flag and shows the
                        // footer spinner without calling getBuyList here.
                        if (listView.getLastVisiblePosition() >= 10 && listView.getLastVisiblePosition() == (listView.getCount() - 1) && !isMonthLoading && !isMonthEnd) {
                            monthPageNo++;
                            isMonthLoading = true;
                            footerMoreText.setText(getString(R.string.jmui_loading));
                            footerProgress.setVisibility(View.VISIBLE);
                            footerMoreText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The footer view counts in getCount, so the last row is the footer. With
                        // 20 records the count is 21, and reaching position 20 triggers a load; a
                        // list of ten records or fewer never pages, because the last position must
                        // be at least 10.
                        if (listView.getLastVisiblePosition() >= 10 && listView.getLastVisiblePosition() == (listView.getCount() - 1) && !isTypeLoading && !hasNoMoreData) {
                            pageNo++;
                            isTypeLoading = true;
                            footerMoreText.setText(getString(R.string.jmui_loading));
                            footerProgress.setVisibility(View.VISIBLE);
                            footerMoreText.setVisibility(View.VISIBLE);
                            getBuyList();
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Picking a type closes the popup, stores its code as the type filter and reloads from
        // page 1 behind the full-screen progress bar.
        consumeTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(context.getClass().getSimpleName(), "onItemClick: " + typeItems.get(position));
                try {
                    popupLayout.setVisibility(View.GONE);
                    typeIcon.setBackgroundResource(R.drawable.intail_down);
                    // getString throws JSONException if the item lacks "code"; the popup is
                    // already closed by then, but the filter and the list stay as they were.
                    typeQuery = "&type=" + typeItems.get(position).getString("code");
                    typeFilterText.setText(typeItems.get(position).getString("text"));
                    fullQuery = levelQuery + typeQuery + monthQuery;
                    pageNo = 1;
                    hasNoMoreData = false;
                    bodyProgressBar.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    getBuyList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the popup's background dismisses it and resets both arrow icons to the down
        // state.
        popupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
                typeIcon.setBackgroundResource(R.drawable.intail_down);
                filterArrow.setBackgroundResource(R.drawable.intail_down);
            }
        });
        // popupLayout is shared by both panels: the type box shows the grid and hides the level
        // panel, while the level box does the reverse. A second tap on either box while the popup
        // is open just closes it.
        typeFilterBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupLayout.getVisibility() == View.VISIBLE) {
                    popupLayout.setVisibility(View.GONE);
                    typeIcon.setBackgroundResource(R.drawable.intail_down);
                    filterArrow.setBackgroundResource(R.drawable.intail_down);
                } else {
                    popupLayout.setVisibility(View.VISIBLE);
                    typeIcon.setBackgroundResource(R.drawable.intail_up);
                    filterArrow.setBackgroundResource(R.drawable.intail_down);
                    gridBoxLayout.setVisibility(View.VISIBLE);
                    dateFilterLayout.setVisibility(View.GONE);
                }
            }
        });
        levelFilterBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupLayout.getVisibility() == View.VISIBLE) {
                    popupLayout.setVisibility(View.GONE);
                    typeIcon.setBackgroundResource(R.drawable.intail_down);
                    filterArrow.setBackgroundResource(R.drawable.intail_down);
                } else {
                    popupLayout.setVisibility(View.VISIBLE);
                    filterArrow.setBackgroundResource(R.drawable.intail_up);
                    typeIcon.setBackgroundResource(R.drawable.intail_down);
                    gridBoxLayout.setVisibility(View.GONE);
                    dateFilterLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The month filter opens a separate picker with request code 1; its chosen value arrives
        // in onActivityResult.
        monthFilterBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
                typeIcon.setBackgroundResource(R.drawable.intail_down);
                filterArrow.setBackgroundResource(R.drawable.intail_down);
                Intent intent = new Intent(context, SelectYMDorYM.class);
                startActivityForResult(intent, 1);
            }
        });
        // The level buttons differ only in the levelQuery value and the label they set; each keeps
        // the current type and month filters and restarts at page 1 with hasNoMoreData cleared.
        allButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                levelQuery = "";
                fullQuery = levelQuery + typeQuery + monthQuery;
                filterLabel.setText("全部");
                filterArrow.setBackgroundResource(R.drawable.intail_down);
                popupLayout.setVisibility(View.GONE);
                pageNo = 1;
                hasNoMoreData = false;
                bodyProgressBar.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                getBuyList();
            }
        });
        levelOneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                levelQuery = "&level=1";
                fullQuery = levelQuery + typeQuery + monthQuery;
                filterLabel.setText("一级");
                filterArrow.setBackgroundResource(R.drawable.intail_down);
                popupLayout.setVisibility(View.GONE);
                pageNo = 1;
                hasNoMoreData = false;
                bodyProgressBar.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                getBuyList();
            }
        });
        // Clears only the type filter, keeping the level and month parts in fullQuery.
        allTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
                typeIcon.setBackgroundResource(R.drawable.intail_down);
                typeFilterText.setText("全部交易类型");
                typeQuery = "";
                fullQuery = levelQuery + typeQuery + monthQuery;
                pageNo = 1;
                hasNoMoreData = false;
                bodyProgressBar.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                getBuyList();
            }
        });
        levelTwoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                levelQuery = "&level=2";
                fullQuery = levelQuery + typeQuery + monthQuery;
                filterLabel.setText("二级");
                filterArrow.setBackgroundResource(R.drawable.intail_down);
                popupLayout.setVisibility(View.GONE);
                pageNo = 1;
                hasNoMoreData = false;
                bodyProgressBar.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                getBuyList();
            }
        });
    }

    /**
     * Called from onCreate between findViews and setListeners; it currently does nothing.
     */
    public final void initExtras() {
    }

    /**
     * layoutInflater must be set before this runs, since the footer is inflated with it; onCreate
     * assigns it first.
     */
    public final void findViews() {
        menuButton = (ImageButton) findViewById(R.id.menu_btn);
        rankingText = (TextView) findViewById(R.id.paihang);
        recordListView = (ListView) findViewById(R.id.listView);
        bodyProgressBar = (ProgressBar) findViewById(R.id.body_progressBar);
        // The body spinner starts visible and the filter bar hidden; the first successful page
        // with records reveals the bar.
        bodyProgressBar.setVisibility(View.VISIBLE);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        topFunctionLayout = (RelativeLayout) findViewById(R.id.top_functoin_rl);
        topFunctionLayout.setVisibility(View.GONE);
        recordAdapter = new InviteRecordAdapter(inviteRecords);
        recordListView.setAdapter(recordAdapter);
        // The footer is inflated without a parent and added below the records; it holds the
        // loading spinner and the "loading", "no data" or "no more" text.
        footerView = (LinearLayout) layoutInflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.VISIBLE);
        footerMoreText.setText("");
        recordListView.addFooterView(footerView);
        inviteButton = (TextView) findViewById(R.id.invite_tv_click);
        levelFilterBox = (LinearLayout) findViewById(R.id.scree_box_level);
        monthFilterBox = (LinearLayout) findViewById(R.id.scree_box_month);
        typeFilterBox = (LinearLayout) findViewById(R.id.scree_box_type);
        dateFilterLayout = (LinearLayout) findViewById(R.id.scree_box_ll);
        filterLabel = (TextView) findViewById(R.id.scree_tv_buttom);
        topMonthText = (TextView) findViewById(R.id.top_month_tv);
        typeFilterText = (TextView) findViewById(R.id.scree_type_tv);
        allButton = (TextView) findViewById(R.id.all_tv);
        levelOneButton = (TextView) findViewById(R.id.first_tv);
        levelTwoButton = (TextView) findViewById(R.id.second_tv);
        allTypeButton = (TextView) findViewById(R.id.title_tv_all);
        cancelText = (TextView) findViewById(R.id.cancel_tv);
        filterArrow = (ImageView) findViewById(R.id.scree_iv);
        typeIcon = (ImageView) findViewById(R.id.type_iv);
        popupLayout = (RelativeLayout) findViewById(R.id.pop_rl);
        gridBoxLayout = (RelativeLayout) findViewById(R.id.grid_box_rl);
        consumeTypeGrid = (GridView) findViewById(R.id.consume_type_gd);
        // The grid starts empty, because typeItems is filled only when the first page arrives.
        consumeTypeAdapter = new ConsumeTypeAdapter();
        consumeTypeGrid.setAdapter(consumeTypeAdapter);
    }

    /**
     * Requests page pageNo with the current filters and merges the result into inviteRecords. For
     * userId 42, pageNo 1 and fullQuery "&level=1", the path ends in "/42?pageNo=1&level=1" before
     * the app parameters are appended.
     */
    public void getBuyList() {
        String url = "https://api.service.example/apiv3/app/a2i/invite/record/list/" + userId + "?pageNo=" + pageNo + fullQuery;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // The request object is created here and is not stored; the overridden callbacks do all
        // the work.
        new AuthRequest(context, Method.GET, url, "invite_record_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                isTypeLoading = false;
                // Stepping pageNo back means the next scroll retries the same page: a failed page
                // 3 resets it to 2, and the next trigger asks for 3 again.
                if (pageNo > 1) {
                    pageNo -= 1;
                } else {
                    // A first-page failure hides the content area. A failed later page keeps the
                    // records already loaded.
                    contentLayout.setVisibility(View.GONE);
                }
                bodyProgressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                ToastUtil.showCenterToast(context, getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject res = new JSONObject(data);
                    contentLayout.setVisibility(View.VISIBLE);
                    bodyProgressBar.setVisibility(View.GONE);
                    isTypeLoading = false;
                    // Records are cleared for a first page before the status code is checked, so a
                    // rejected first page also ends with an empty list.
                    if (pageNo == 1) {
                        inviteRecords.clear();
                    }
                    if (res.getInt("code") == 0) {
                        JSONObject ret = res.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        // Ignoring unknown properties lets records carry fields InviteNew does not
                        // declare without failing the parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray list = ret.getJSONArray("list");
                        JSONArray typeList = ret.getJSONArray("typeList");
                        // The type list is refreshed only from the first page, so later pages
                        // cannot change the grid mid-scroll.
                        if (pageNo == 1) {
                            typeItems.clear();
                            for (int i = 0; i < typeList.length(); i++) {
                                typeItems.add(typeList.getJSONObject(i));
                            }
                            hasNoMoreData = false;
                            consumeTypeAdapter.notifyDataSetChanged();
                        }
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                InviteNew tmpRecord = mapper.readValue(list.getJSONObject(i).toString(), InviteNew.class);
                                // contains compares with InviteNew's equals, so whether an
                                // overlapping record is skipped depends on that class's
                                // definition.
                                if (!inviteRecords.contains(tmpRecord))
                                    inviteRecords.add(tmpRecord);
                            }
                            topFunctionLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            recordAdapter.notifyDataSetChanged();
                        } else if (pageNo == 1 && list.length() == 0) {
                            if ("".equals(fullQuery)) {
                                footerMoreText.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                topFunctionLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                                footerProgress.setVisibility(View.GONE);
                                recordAdapter.notifyDataSetChanged();
                            } else {
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerMoreText.setText(getString(R.string.no_data));
                                recordAdapter.notifyDataSetChanged();
                            }
                        } else {
                            hasNoMoreData = true;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            recordAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A nonzero code shows the server's message and undoes the page step the
                        // same way a network error does.
                        Toast.makeText(context, res.getString("message"), Toast.LENGTH_SHORT).show();
                        isTypeLoading = false;
                        if (pageNo > 1) {
                            pageNo -= 1;
                        } else {
                            contentLayout.setVisibility(View.GONE);
                        }
                        bodyProgressBar.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                        recordAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isTypeLoading = false;
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    bodyProgressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    footerProgress.setVisibility(View.GONE);
                    recordAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any child that finishes with result code 1 and an
        // extras bundle is treated as a month choice.
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            Log.i("TAG", result);
            // The returned string is used unchanged as the month part of the query, so it is
            // expected to carry its own leading "&".
            monthQuery = result;
            fullQuery = levelQuery + typeQuery + monthQuery;
            pageNo = 1;
            hasNoMoreData = false;
            bodyProgressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            getBuyList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_buy_have_screen_activity);
        context = this;
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
        // The user id must be known before getBuyList builds the request path at the end of
        // onCreate.
        userId = CrashApplication.getInstance().getUid();
        layoutInflater = getLayoutInflater();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_giftvip");
        // Exported registration lets broadcasts from other apps reach the receiver as well.
        registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        filterTitles.add(getString(R.string.invite_item_all));
        filterTitles.add(getString(R.string.invite_item_buy));
        filterTitles.add(getString(R.string.invite_item_no_buy));
        // The order matters: views first, then listeners on those views, then the first page
        // request that fills them.
        findViews();
        initExtras();
        setListeners();
        getBuyList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Paired with onStop so the analytics session covers the time the activity is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {

        super.onStop();

        Countly.sharedInstance().onStop();
    }

    /**
     * One holder type serves both list adapters; InviteFilterAdapter fills only titleText,
     * InviteRecordAdapter fills all fields.
     */
    public static class ItemHolder {
        public TextView titleText;
        public TextView createTimeText;
        public TextView endTimeText;
        public TextView orderNumberText;
        public TextView purchaserText;
        public TextView consumeAmountText;
        public TextView earningsText;
        public ImageView headImage;
    }

    /**
     * Lists filterTitles and colors each row by position; a position beyond 2 keeps whatever color
     * the recycled view already had.
     */
    public class InviteFilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return filterTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ItemHolder holder;
            // A new row is inflated only when no recycled view is given; otherwise the holder
            // stored in the view's tag is reused.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.invite_dialog_item, viewGroup, false);
                holder = new ItemHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.titleText.setText(filterTitles.get(position));
            if (position == 0) {
                holder.titleText.setTextColor(Color.parseColor("#333333"));
            } else if (position == 1) {
                holder.titleText.setTextColor(Color.parseColor("#0767FA"));
            } else if (position == 2) {
                holder.titleText.setTextColor(Color.parseColor("#F90807"));
            }
            return convertView;
        }
    }

    /**
     * Displays the list it receives by reference; records must not be modified off the main
     * thread, because getCount and getView read it directly.
     */
    public class InviteRecordAdapter extends BaseAdapter {
        public List<InviteNew> records;

        public InviteRecordAdapter(List<InviteNew> records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.invite_buy_item, viewGroup, false);
                holder = new ItemHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.createTimeText = (TextView) convertView.findViewById(R.id.time);
                holder.endTimeText = (TextView) convertView.findViewById(R.id.time_end);
                holder.orderNumberText = (TextView) convertView.findViewById(R.id.status);
                holder.purchaserText = (TextView) convertView.findViewById(R.id.name);
                holder.consumeAmountText = (TextView) convertView.findViewById(R.id.consume_tv);
                holder.earningsText = (TextView) convertView.findViewById(R.id.earnings);
                holder.headImage = (ImageView) convertView.findViewById(R.id.my_head_img);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            InviteNew record = records.get(position);
            holder.titleText.setText(record.getTypeName());
            holder.createTimeText.setText(getString(R.string.invite_item_create_time) + "\uff1a" + record.getCreatedAt());
            holder.endTimeText.setText(getString(R.string.invite_item_cut_off_time) + "\uff1a" + record.getPayTime());
            // A missing order number shows an empty value, and a missing cost below shows "0",
            // instead of the text "null".
            holder.orderNumberText.setText(getString(R.string.invite_item_order_number) + "\uff1a" + (record.getOutTradeNo() == null ? "" : record.getOutTradeNo()));
            holder.purchaserText.setText(getString(R.string.invite_item_purchaser) + "\uff1a" + record.getName());
            holder.consumeAmountText.setText(getString(R.string.invite_item_consume_monry) + "\uff1a\u00a5" + record.getPayAmount());
            holder.earningsText.setText(getString(R.string.invite_item_estimate) + "\uff1a\u00a5" + (record.getCost() == null ? "0" : record.getCost()));
            // A null photo becomes an empty URI, which makes the loader show the empty-URI
            // placeholder. A value containing "http" is used as-is; anything else is treated as a
            // path on the image host.
            ImageLoader.getInstance().displayImage(
                    record.getProductPhoto() != null ? (record.getProductPhoto().contains("http") ? record.getProductPhoto() : "https://oss.service.example" + record.getProductPhoto()) : "",
                    holder.headImage, imageOptions);
            return convertView;
        }
    }

    /**
     * Looks up the grid cell's single text view once per inflated cell.
     */
    public static class ConsumeTypeHolder {
        public TextView typeText;

        public ConsumeTypeHolder(View convertView) {
            this.typeText = (TextView) convertView.findViewById(R.id.timetv);
        }
    }

    /**
     * Reads typeItems directly, so it reflects the latest first-page typeList after the
     * notifyDataSetChanged call in getBuyList.
     */
    public class ConsumeTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return typeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConsumeTypeHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.consume_type_grid_item, parent, false);
                holder = new ConsumeTypeHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ConsumeTypeHolder) convertView.getTag();
            }
            // If an item has no "text", the exception is logged and the cell keeps any text left
            // over from a recycled view.
            try {
                holder.typeText.setText(typeItems.get(position).getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
