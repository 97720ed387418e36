/*
 * Shows one category of the signed-in member's messages as a paged, pull-to-refresh list, and
 * opens a screen chosen by a message's type when it is tapped. onCreate reads the title and
 * category id from the starting intent, builds the views and then wires the listeners; every
 * onResume calls loadMessages for whatever page pageNo holds. loadMessages builds its request from
 * memberId, pageNo and categoryId, and its success handler merges the returned page into the
 * shared messages list through addMessages before updating the list footer. The flags loadingMore
 * and noMorePages stop the scroll listener from asking for a page while one is in flight or after
 * a short page. Tapping a row sends a mark-read request whose reply calls loadMessages again, so
 * the row's unread marker is refreshed.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.clock.ClockActivity;
import net.syrivik.mima96.activity.clock.ClockHomeActivity;
import net.syrivik.mima96.activity.clock.ClockRewardActivity;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.em.V9Em2025SpringActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.order.MyEbillOrderDetaillActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.activity.partner.PartnerApplyActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderGuideListActivity;
import net.syrivik.mima96.activity.wallet.V9WalletBillActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.mc.Message;
import net.syrivik.mima96.ui.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;

import enums.EmCampaign;

/**
 * 自定义通知
 */
public class V9MessageCenterNotifyActivity extends Activity {
    /**
     * footerProgress and footerMoreText are the screen-level loading indicator and its text, found
     * by message_progressBar and message_tv. They are separate from the list footer's spinner and
     * text, which are looked up each time by list_footer_progress and tvFooterMore.
     */
    public ProgressBar footerProgress;
    public TextView titleText, footerMoreText;
    public ImageButton backButton;

    /**
     * The same list instance is handed to MessageAdapter, so it is only cleared, appended to or
     * set in place and never replaced. A change followed by notifyDataSetChanged is what updates
     * the rows.
     */
    public List<Message> messages = new ArrayList<Message>();

    public Context context;
    /**
     * Written on every scroll event and read when scrolling stops, where it is compared with
     * adapter.getCount() to detect that the bottom was reached.
     */
    public int lastVisibleIndex;

    public ListView listView;
    public LinearLayout footerView;
    public LayoutInflater inflater;
    public MessageAdapter adapter;
    /**
     * The class's simple name, used as a log tag and as the tag passed to cancelAll in onDestroy.
     */
    public String logTag = getClass().getSimpleName();
    /**
     * One-based page number that goes into the request path. Page 1 makes addMessages clear the
     * list first and makes the success handler finish a pull-to-refresh.
     */
    public int pageNo = 1;
    /**
     * True only between a scroll-triggered request and its answer; every answer path (success,
     * error, parse failure) sets it back to false.
     */
    private boolean loadingMore;
    /**
     * Recomputed on each successful response: true when the page held fewer than
     * AppConfig.RETRY_COUNT items. It blocks scroll loading until a later success brings a full
     * page.
     */
    private boolean noMorePages;
    /**
     * Read once in onCreate and used in both the list and the mark-read request paths.
     */
    public int memberId;
    /**
     * Holds the message most recently parsed in addMessages; it is only meaningful inside that
     * loop.
     */
    public Message currentMessage;
    public LinearLayout containerLayout;
    public LinearLayout headerLayout;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions imageOptions;
    public ImageLoadingListener imageCache = new FadeInDisplayListener();

    public String title;
    /**
     * Comes from the "id" intent extra, with 0 if the extra is absent, and is sent both when
     * listing and when marking a message read.
     */
    public int categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_message_center_notify_list);
        StatusBarHelper.setStatusBar(this, true);
        // Read before initView and before any request, since loadMessages puts it in the URL.
        memberId = CrashApplication.getInstance().getMemberId();

        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // context and inflater must be set before initView, which inflates the footer with
        // inflater and builds the adapter with context. bindEvents must come after initView
        // because it attaches listeners to views that initView finds.
        this.context = this;
        this.inflater = LayoutInflater.from(this);

        // Shown in the header and reused as the page title when a message falls through to the web
        // view.
        title = getIntent().getStringExtra("title");
        categoryId = getIntent().getIntExtra("id", 0);

        initView();
        bindEvents();

    }

    @Override
    public void onDestroy() {
        // Cancels requests in the shared Volley queue that carry logTag, before the activity is
        // torn down.
        CrashApplication.getHttpQueue().cancelAll(logTag);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is the only place the first load starts, since onCreate does not call loadMessages.
        // Coming back from a detail screen reloads the current page, so read states shown in the
        // list catch up.
        loadMessages();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking: onStart here is paired with onStop below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void bindEvents() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The cast relies on message_lv in the layout being a PullToRefreshListView; listView is
        // set in initView, which has already run.
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) listView;
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the refresh hint text again, which initView hid.
                if (((PullToRefreshListView) listView).findViewById(R.id.pull_to_refresh_text) != null) {
                    ((PullToRefreshListView) listView).findViewById(R.id.pull_to_refresh_text).setVisibility(View.VISIBLE);
                }
                // Going back to page 1 makes addMessages clear the list and makes the response
                // call onRefreshComplete.
                pageNo = 1;
                loadMessages();
            }
        });

        //监听ListView的滑动事件
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The 2 subtracted brings the row index into line with adapter.getCount(). For
                // example, firstVisibleItem 5 and visibleItemCount 7 give 10, which matches a list
                // of 10 messages and so triggers the next page.
                lastVisibleIndex = firstVisibleItem - 2 + visibleItemCount;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling comes to rest with that exact index, no page is in
                // flight and the last page was full.
                if (lastVisibleIndex == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !loadingMore && !noMorePages) {
                    // Looked up through the activity each time, so these find the footer's views
                    // once footerView has been attached to the list.
                    TextView tvFooterMore = (TextView) findViewById(R.id.tvFooterMore);
                    ProgressBar footerProgress = (ProgressBar) findViewById(R.id.list_footer_progress);
                    boolean isNetworkAvailabled = NetworkUtils.isNetworkAvailable(getApplicationContext());
                    // 如果未连接网络，则提示用户错误信息
                    if (isNetworkAvailabled) {
                        tvFooterMore.setText(R.string.pull_to_refresh_refreshing_label);
                        tvFooterMore.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);

                        // pageNo is raised before loadMessages because the URL is built from it.
                        // loadingMore is set first so that a second idle event cannot request the
                        // same page again.
                        pageNo += 1;
                        loadingMore = true;
                        loadMessages();
                    } else {
                        tvFooterMore.setText(getString(R.string.load_failed_toast));
                        tvFooterMore.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }


    public void initView() {
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        headerLayout = (LinearLayout) findViewById(R.id.linearLayout);
        footerProgress = (ProgressBar) findViewById(R.id.message_progressBar);
        titleText = (TextView) findViewById(R.id.txtAppTitle);
        // title was read from the intent in onCreate, before this call.
        titleText.setText(title);
        footerMoreText = (TextView) findViewById(R.id.message_tv);
        // Stays visible until addMessages parses a page, or until onError swaps the text for an
        // error message.
        footerProgress.setVisibility(View.VISIBLE);
        footerMoreText.setVisibility(View.VISIBLE);
        footerMoreText.setText(getString(R.string.address_book_loading_pleas_wait));

        // Inflated without a parent and not yet attached; the success handler in loadMessages adds
        // it to the list when it is first needed.
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        listView = (ListView) findViewById(R.id.message_lv);
        adapter = new MessageAdapter(this.context, messages);
        listView.setAdapter(adapter);

        // initView runs from onCreate before any load, so messages is empty here and the hint is
        // hidden; onRefresh makes it visible again.
        if (messages.size() <= 10) {
            listView.findViewById(R.id.pull_to_refresh_text).setVisibility(View.GONE);
        }

    }

    /**
     * The request path ends in memberId/pageNo/categoryId, for example 42/3/7 for member 42, page
     * 3, category 7. UrlBuilder.appendAppParams then adds the app parameters.
     */
    public final void loadMessages() {

        // create the URL.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/mc/message_list/"
                + memberId + "/" + pageNo + "/" + categoryId);


        // The instance is not kept; its results arrive only through the onError and onSuccess
        // overrides below.
        new AuthRequest(context, Request.Method.GET, url, "mc_markAppAsRead", false) {

            @Override
            public void onError(VolleyError volleyError) {
                // On failure the list stays as it was. A failed next page is stepped back so it
                // is asked for again, and its footer shows the failure; a pull-to-refresh ends.
                if (loadingMore) {
                    pageNo--;
                    loadingMore = false;
                    ((TextView) findViewById(R.id.tvFooterMore)).setText(getString(R.string.load_failed_toast));
                    findViewById(R.id.list_footer_progress).setVisibility(View.INVISIBLE);
                }
                ((PullToRefreshListView) listView).onRefreshComplete();
                // This is the screen-level indicator: its spinner is hidden and its text becomes
                // the error message. It stays visible if no page has loaded yet, since only
                // addMessages hides it.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(getString(R.string.error_warning));
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A body without a data object or a list array throws here, which lands in the
                    // catch below.
                    JSONArray jsonArray = jsonObject
                            .getJSONObject("data").getJSONArray("list");
                    // An empty answer to a scroll load steps pageNo back to the last page that had
                    // data, for example 4 back to 3.
                    if (loadingMore && jsonArray.length() == 0) {
                        pageNo--;
                    }
                    loadingMore = false;
                    // AppConfig.RETRY_COUNT serves as the page size here and in setPageSize: a
                    // page shorter than it is taken to be the last one.
                    noMorePages = jsonArray.length() < AppConfig.RETRY_COUNT;

                    addMessages(jsonArray);

                    adapter.notifyDataSetChanged();

                    TextView tvFooterMore;

                    // Only a page-1 answer ends the pull-to-refresh and tells the list view its
                    // item count and page size.
                    if (pageNo == 1) {
                        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) listView;
                        pullToRefreshListView.onRefreshComplete();
                        pullToRefreshListView.setItemCount(messages.size());
                        pullToRefreshListView.setPageSize(AppConfig.RETRY_COUNT);
                    }

                    // A full page with no footer yet attaches the footer and leaves its default
                    // content. Otherwise, a short page or an already attached footer, the footer's
                    // spinner is hidden, and its text is hidden too unless the list is empty.
                    if (jsonArray != null && jsonArray.length() >= AppConfig.RETRY_COUNT
                            && listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    } else {
                        tvFooterMore = (TextView) findViewById(R.id.tvFooterMore);
                        // A null lookup means the footer was never attached, as after a short
                        // first page, so it is added and looked up again.
                        if (tvFooterMore == null) {
                            listView.addFooterView(footerView);
                            tvFooterMore = (TextView) findViewById(R.id.tvFooterMore);
                        }

                        // An empty list after the merge shows the no-data text in the footer
                        // instead of leaving a blank screen.
                        if (messages.size() == 0) {
                            tvFooterMore.setText(getString(R.string.mimaku_no_data));
                            tvFooterMore.setVisibility(View.VISIBLE);
                        } else {
                            tvFooterMore.setVisibility(View.INVISIBLE);
                        }
                        ProgressBar footerProgress = (ProgressBar) findViewById(R.id.list_footer_progress);
                        footerProgress.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                    // A body without data.list ends up here, before addMessages runs, so the list
                    // stays unchanged; it ends the same way as a failed request.
                    if (loadingMore) {
                        pageNo--;
                        loadingMore = false;
                        ((TextView) findViewById(R.id.tvFooterMore)).setText(getString(R.string.load_failed_toast));
                        findViewById(R.id.list_footer_progress).setVisibility(View.INVISIBLE);
                    }
                    ((PullToRefreshListView) listView).onRefreshComplete();
                    e.printStackTrace();
                }


            }
        };

    }

    /**
     * Turns each JSON item into a Message and merges it into messages, clearing the list first
     * when pageNo is 1, then hides the screen-level loading indicator. If parsing fails partway,
     * the items merged so far stay in the list and the indicator stays visible.
     */
    public final void addMessages(JSONArray jsonArray) {
        try {

            if (pageNo == 1){
                messages.clear();
            }

            ObjectMapper mapper = new ObjectMapper();
            // Fields in the JSON that Message does not declare are ignored instead of failing the
            // parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {

                JSONObject item = jsonArray.getJSONObject(i);
                currentMessage = mapper.readValue(item.toString(), Message.class);
                // An entry already listed, judged by its id, is replaced in place, so reloading the
                // same page (onResume, or after marking a message read) shows its new state.
                int index = -1;
                for (int j = 0; j < messages.size() && index < 0; j++) {
                    // A message with a null id never matches and is always appended. For example,
                    // with ids 5, 6, 7 listed and a page holding 6 and 8, 6 is replaced at index 1
                    // and 8 is appended, giving 5, 6, 7, 8.
                    if (currentMessage.getId() != null && currentMessage.getId().equals(messages.get(j).getId())) {
                        index = j;
                    }
                }
                if (index < 0) {
                    messages.add(currentMessage);
                } else {
                    messages.set(index, currentMessage);
                }
            }

            // Runs once a page has been merged, ending the first-load indicator set up in
            // initView.
            footerProgress.setVisibility(View.GONE);
            footerMoreText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each Message to a recycled row and handles taps on it. items is the activity's
     * messages list itself, and getItemId simply returns the position.
     */
    public class MessageAdapter extends BaseAdapter {
        public Context context;
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageCache = new FadeInDisplayListener();
        /**
         * Shows the loading drawable while a cover is fetched and the placeholder for an empty or
         * failed URI, caching in memory and on disc.
         */
        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        public MessageAdapter(Context context, List<Message> messages) {
            items = messages;
            this.context = context;
        }

        public List<Message> items;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final Message category = items.get(position);

            ViewHolder viewHolder = null;
            // A newly inflated row gets a ViewHolder stored as its tag; a recycled row reuses the
            // one already stored.
            if (view == null) {
                // Uses the enclosing activity's inflater and inflates without a parent.
                view = getLayoutInflater().inflate(R.layout.v9_message_center_notify_item, null, false);
                viewHolder = new ViewHolder();
                viewHolder.coverImage = (ImageView) view.findViewById(R.id.image);
                viewHolder.unreadIcon = (ImageView) view.findViewById(R.id.icon);
                viewHolder.timeText = (TextView) view.findViewById(R.id.time);
                viewHolder.titleText = (TextView) view.findViewById(R.id.title);
                viewHolder.contentText = (TextView) view.findViewById(R.id.content);
                viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }


            try {
                // A null creation time is shown as the text "null" because of the string
                // concatenation. The try keeps a failure here from skipping the unread icon and
                // click binding below.
                viewHolder.timeText.setText(category.getCreatedAt() + "");
                viewHolder.titleText.setText(category.getTitle());
                viewHolder.contentText.setText(category.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both visibilities are set because a recycled row may still show the previous
            // message's state.
            if (category.getIsRead()) {
                viewHolder.unreadIcon.setVisibility(View.GONE);
            } else {
                viewHolder.unreadIcon.setVisibility(View.VISIBLE);
            }
            // A new listener is set on each bind so a recycled row acts for its current position.
            // The message is read from items at click time.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = (Message) items.get(position);
                    // The mark-read request goes out before any navigation and for every type. Its
                    // success reloads the list, which clears the unread icon.
                    ajaxUpdateNotify(categoryId, message.getId());
                    try {

                        // Compares the message type with each EmCampaign value in turn and acts on
                        // the first match. A null or unmatched type falls through to the web view
                        // at the end.
                        if (EmCampaign.ACTIVITY.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, V9ActivityDetailActivity.class);

                            // A recordId that is not a number throws; the outer catch swallows it,
                            // so nothing opens, although the mark-read request has already been
                            // sent.
                            int courseId = Integer.parseInt(message.getRecordId());
                            intent.putExtra("activityId", courseId);

                            context.startActivity(intent);
                        } else if (EmCampaign.GUIDE_ORDER.getValue().equals(message.getType())) {
                            try {
                                // The record id is passed on as a string together with the
                                // "teacher" extra.
                                Intent intent = new Intent(context, ConsultOrderActivity.class);
                                intent.putExtra("teacher", "jpush");
                                intent.putExtra("recordId", message.getRecordId());
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (EmCampaign.FINANCE.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, V9WalletBillActivity.class);
                            startActivity(intent);
                        } else if (EmCampaign.POINT.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, V9ScoreActivity.class);
                            startActivity(intent);
                        } else if (EmCampaign.HXBD_ATTEND.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, V9ActivityListActivity.class);
                            // Opens a fixed listing with preset series, title, sid and id extras,
                            // whatever the message carries.
                            intent.putExtra("series", "series=-1&phase=1303");
                            intent.putExtra("title", "探索天赋优势");
                            intent.putExtra("sid", -1);
                            intent.putExtra("id", 0);
                            startActivity(intent);
                        } else if (EmCampaign.FM.getValue().equals(message.getType())) {
                            // Without a URL, or with one that is not a sound page, this opens the
                            // FM home screen.
                            if (message.getUrl() == null || "".equals(message.getUrl()) || !message.getUrl().contains("/wap/fm/sound")) {
                                Intent intent = new Intent(context, V9FMHomeActivity.class);
                                startActivity(intent);
                            } else {
                                // album id and track id are taken from the sound page URL
                                String albumIdStr = message.getUrl().split("albumId=")[1];
                                String[] albumIds = albumIdStr.split("&");
                                int albumId = Integer.parseInt(albumIds[0].toString());

                                String trackIdStr = message.getUrl().split("sound_")[1];
                                String[] trackIds = trackIdStr.split("\\.");
                                int trackId = Integer.parseInt(trackIds[0].toString());

                                Intent intent = new Intent(context, FMActivity.class);
                                intent.putExtra("albumId", albumId);
                                intent.putExtra("trackId", trackId);
                                intent.putExtra("flag", 4);
                                startActivity(intent);
                            }
                        } else if (EmCampaign.MZY.getValue().equals(message.getType())) {
                            // Opens the message URL in the web view with the mzy_title string as
                            // its title.
                            Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                            intent.putExtra("url", message.getUrl());
                            intent.putExtra("flag", "message");
                            intent.putExtra("title", getString(R.string.mzy_title));
                            startActivity(intent);
                        } else if (EmCampaign.TOPIC.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, EveryDayTopicDetail.class);
                            int topicId = Integer.parseInt(message.getRecordId());
                            intent.putExtra("item_id", topicId);
                            context.startActivity(intent);
                        } else if (EmCampaign.GIFT_VIP.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, MainActivityV9.class);
                            intent.putExtra("page", "my");
                            startActivity(intent);
                        } else if (EmCampaign.HONGBAO.getValue().equals(message.getType())) {
                            // HONGBAO and COUPON open the same screen and differ only in the index
                            // extra, 1 versus 0.
                            Intent intent = new Intent(context, V9CouponActivity.class);
                            intent.putExtra("index", 1);
                            startActivity(intent);
                        } else if (EmCampaign.COUPON.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, V9CouponActivity.class);
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        }else if (EmCampaign.hongbao_repo.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, V9CouponCenterActivity.class);
                            startActivity(intent);
                        } else if (EmCampaign.VIPCARD.getValue().equals(message.getType())) {
                            // Built with the application context but started through the
                            // activity's own startActivity.
                            Intent intent = new Intent(getApplicationContext(), VipCardActivity.class);
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        } else if (EmCampaign.OHCARD.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getApplicationContext(), OhCardActivity.class);
                            startActivity(intent);
                        } else if (EmCampaign.BUYAPP.getValue().equals(message.getType())) {
                            // Records a TO_APP_RECHARGE Countly event, with a count of 1 and
                            // platform, version and source segments, before opening the purchase
                            // screen.
                            Map<String, Object> segments = new HashMap<String, Object>();
                            String versionName = CrashApplication.version;
                            segments.put("appVersion", "Android"+versionName);
                            segments.put("appPlat", "Android");
                            segments.put("countlySource", "membercenter");
                            Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segments, 1);

                            Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);
                            intent.putExtra("productType", "membercenter");
                            startActivity(intent);
                        } else if (EmCampaign.GOAL.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, ClockHomeActivity.class);
                            startActivity(intent);
                        } else if (EmCampaign.GOAL_DETAIL.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, ClockActivity.class);
                            // GOAL_DETAIL and GOAL_CONSUME both pass the record id, parsed as an
                            // int, in the "id" extra.
                            int goalId = Integer.parseInt(message.getRecordId());
                            intent.putExtra("id", goalId);
                            startActivity(intent);
                        } else if (EmCampaign.GOAL_CONSUME.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, ClockRewardActivity.class);
                            int consumeId = Integer.parseInt(message.getRecordId());
                            intent.putExtra("id", consumeId);
                            startActivity(intent);
                        } else if (EmCampaign.REQUIREMENT.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, TeacherOrderGuideListActivity.class);
                            startActivity(intent);
                        } else if (EmCampaign.INDEX.getValue().equals(message.getType())) {
                            // INDEX and CP both open the main screen with no extras.
                            Intent intent = new Intent(context, MainActivityV9.class);
                            startActivity(intent);
                        } else if (EmCampaign.CP.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, MainActivityV9.class);
                            startActivity(intent);
                        } else if (EmCampaign.VIPCARD.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, MainActivityV9.class);
                            startActivity(intent);
                        } else if (EmCampaign.NEWS.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, InformationDetail2Activity.class);
                            int newsId = Integer.parseInt(message.getRecordId());
                            intent.putExtra("id", newsId);
                            startActivity(intent);
                        } else if (EmCampaign.FEEDBACK.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, MessageBoardListActivity.class);
                            startActivity(intent);
                        } else if (EmCampaign.MYORDER.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, V9MyOrderActivity.class);
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        } else if (EmCampaign.LEARNING_FUND.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, LearnMoneyInOutListActivity.class);
                            startActivity(intent);
                        } else if (EmCampaign.EBILL_CONFIRM.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, MyEbillOrderDetaillActivity.class);
                            // Unlike most branches, the record id is passed here as a string.
                            intent.putExtra("otn",message.getRecordId());
                            startActivity(intent);

                        } else if (EmCampaign.PARTNER_APPLY.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, PartnerApplyActivity.class);
                            startActivity(intent);

                        }else if (EmCampaign.EM_2025SPRING.getValue().equals(message.getType())) {
                            Intent intent = new Intent(context, V9Em2025SpringActivity.class);
                            startActivity(intent);

                        }else if (EmCampaign.ADDRESSBOOK_INVITE.getValue().equals(message.getType())) {
                            // Navigation waits on a second request that fetches the address book
                            // entry for the user's uid and the message's recordId.
                            String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/addressbook/get/"
                                    + CrashApplication.getInstance().getUid() + "/" + message.getRecordId());

                                new AuthRequest(context, Request.Method.GET, url, "addressbook_get",false) {
                                @Override
                                public void onSuccess(String jsonString) {
                                    Log.i("TAG", "onMySuccess: " + jsonString);

                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonString);

                                        ObjectMapper mapper = new ObjectMapper();
                                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                        // A code of 0 opens the detail screen; any other code
                                        // shows the server's message as a toast. A missing field
                                        // throws and is only logged.
                                        if (jsonObject.getInt("code") == 0) {

                                            JSONObject addressBookJson = jsonObject.getJSONObject("data").getJSONObject("item");
                                            AddressBook addressBook = mapper.readValue(addressBookJson.toString(), AddressBook.class);
                                            if (addressBook == null) {
                                                ToastUtil.showCenterToast(context, "打开失败");
                                                return;
                                            }

                                            Intent intent = new Intent(context, AddressBookDetailActivity.class);
                                            // putExtra with an object like this compiles only if
                                            // AddressBook is Serializable or Parcelable.
                                            intent.putExtra("addressBook", addressBook);
                                            context.startActivity(intent);
                                        } else {
                                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onError(VolleyError error) {
                                    // A failed fetch is only logged, so the tap then opens
                                    // nothing.
                                    error.printStackTrace();
                                }


                            };
                        } else {
                            // Fallback for any other type: the message URL opens in the web view
                            // under the activity's title, and a null URL becomes the text "null".
                            try {
                                Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("url", message.getUrl() + "");
                                intent.putExtra("flag", "message");
                                startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Loads the cover asynchronously with the adapter's own options; an empty path shows
            // the placeholder.
            imageLoader.displayImage(category.getCoverPath(), viewHolder.coverImage, displayOptions, imageCache);


            return view;
        }

        /**
         * One holder per inflated row, kept as the row's tag so findViewById runs only once per
         * row.
         */
        public class ViewHolder {
            public TextView timeText;
            public TextView titleText;
            public TextView contentText;
            public LinearLayout itemLayout;
            public ImageView coverImage;
            public ImageView unreadIcon;
        }
    }

    /**
     * Marks one message read with a path of memberId/categoryId/messageId, for example 42/7/300.
     * On success it reloads the current page, and the id merge in addMessages swaps in the read
     * copy; a failure is only logged, so the unread icon stays.
     */
    public void ajaxUpdateNotify(int categoryId, int messageId) {
        // create the URL.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/mc/markMessageAsRead/"
                + memberId + "/" + categoryId + "/" + messageId);
        Log.i(logTag, url);

        new AuthRequest(context, Request.Method.GET, url, "mc_markMessageAsRead", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                // Reloads the page pageNo holds, not necessarily page 1, so rows from other pages
                // keep their old state until they are loaded again.
                loadMessages();
            }
        };

    }
}
