/*
 * Shows one message-center source's notifications for the signed-in member as a paged list, and
 * opens the screen each message points to. The first load comes from onResume, which calls
 * loadMessageList for the current page; its reply is merged into messages by addMessages and
 * redrawn by MessageAdapter, which holds that same list object. page, loadingMore and noMorePages
 * are shared by the scroll listener, the pull-to-refresh listener and the reply handlers. A scroll
 * to the end raises page and sets loadingMore, a pull resets page to 1, and the handlers step page
 * back when a later page fails or comes back empty. Tapping a row first sends a mark-as-read
 * request, whose success reloads the current page, and then starts an activity chosen by the
 * message type.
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

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import enums.EmCampaign;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.clock.ClockActivity;
import net.syrivik.mima96.activity.clock.ClockHomeActivity;
import net.syrivik.mima96.activity.clock.ClockRewardActivity;
import net.syrivik.mima96.activity.em.V9Em2025SpringActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.order.MyEbillOrderDetaillActivity;
import net.syrivik.mima96.activity.partner.PartnerApplyActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderGuideListActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.mc.Message;
import net.syrivik.mima96.ui.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads two intent extras: "title", shown in the header and reused as the fallback web view title,
 * and "id", kept as sourceId. The member id comes from CrashApplication.
 */
public class MessageCenterNotifyActivity extends Activity {
    /**
     * Serves as the log tag and as the request tag that onDestroy cancels in the shared Volley
     * queue.
     */
    public String logTag = this.getClass().getSimpleName();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageCache = new FadeInDisplayListener();
    public DisplayImageOptions displayOptions;

    public Context context;
    public int memberId;
    public ImageButton backButton;
    public TextView countResultTitle;
    public TextView messageText;
    public ProgressBar progressBar;
    public ListView listView;

    public LinearLayout footerView;
    public LayoutInflater inflater;
    public MessageAdapter adapter;
    /**
     * The same list instance that the adapter holds as items, so changes made here appear after
     * notifyDataSetChanged. It is only cleared and refilled, never replaced.
     */
    public List<Message> messages = new ArrayList<Message>();
    /**
     * Holds the message most recently parsed by addMessages and is only read inside that loop.
     */
    public Message currentMessage;
    public LinearLayout bottomLayout;
    public LinearLayout contentLayout;

    /**
     * Updated on every scroll to firstVisibleItem - 2 + visibleItemCount, then compared with the
     * adapter count to detect that the end of the list is reached.
     */
    public int lastVisibleItem;
    /**
     * The 1-based page that loadMessageList asks for. It is raised before a scroll load and
     * stepped back when that load fails or returns no rows.
     */
    public int page = 1;
    /**
     * True from the start of a scroll load until its reply or failure is handled. It blocks a
     * second scroll load while one is running.
     */
    private boolean loadingMore;
    /**
     * Recomputed from each parsed reply. While it is true, scroll loads are not started.
     */
    private boolean noMorePages;
    public String title;
    public int sourceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.message_center_detail_activity);

        // The list and mark-as-read URLs both put this id in their path.
        memberId = CrashApplication.getInstance().getMemberId();

        // Built for the activity itself; the adapter builds and uses its own options with the same
        // settings.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();

        this.context = this;

        this.inflater = LayoutInflater.from(this);

        title = this.getIntent().getStringExtra("title");
        // Defaults to 0 when the intent carries no "id" extra.
        sourceId = this.getIntent().getIntExtra("id", 0);

        // initView must run first, because bindEvents attaches listeners to backButton and
        // listView, which initView looks up.
        this.initView();
        this.bindEvents();
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests in the shared Volley queue whose tag equals logTag before the
        // activity is torn down.
        CrashApplication.getHttpQueue().cancelAll(logTag);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so read state set elsewhere shows up. page is not
        // reset, so after scrolling this asks for the last loaded page again. Entries already in
        // the list are then replaced in place by addMessages, not added twice.
        this.loadMessageList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts Countly session tracking for the visible lifetime of the activity; onStop ends
        // it.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Every load goes through here, whether it comes from onResume, a scroll, a pull or a
     * mark-as-read reply, and it always uses the current page. What the reply does depends on page
     * and loadingMore at the moment the reply arrives.
     */
    public final void loadMessageList() {
        // With memberId 42, page 3 and sourceId 7, the path ends in /42/3/7, and appendAppParams
        // then adds the app parameters.
        String url_api = "https://api.sample.example/apiv3/app/a2i/mc/message_list/" + memberId + "/" + page + '/' + sourceId;
        url_api = UrlBuilder.appendAppParams(url_api);

        new AuthRequest(this, Method.GET, url_api, "mc_markAppAsRead", false) {


            @Override
            public void onError(VolleyError error) {
                // On failure the spinner and the warning text change. The list stays as it was,
                // a failed next page is stepped back so it is asked for again and its footer shows
                // the failure, and a pull-to-refresh ends.
                if (loadingMore) {
                    setPage(getPage() - 1);
                    loadingMore = false;
                    ((TextView) findViewById(R.id.tvFooterMore)).setText(getString(R.string.load_failed_toast));
                    findViewById(R.id.list_footer_progress).setVisibility(View.INVISIBLE);
                }
                ((PullToRefreshListView) getListView()).onRefreshComplete();
                // setText does not change visibility. Once a successful load has hidden
                // messageText, this warning stays hidden.
                getProgressBar().setVisibility(View.GONE);
                getMessageText().setText(getString(R.string.error_warning));
                error.printStackTrace();
            }


            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    // Expects an object whose data.list is an array. Any other shape throws into
                    // the catch below.
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    JSONArray jsonArrays = data.getJSONArray("list");
                    // An empty later page means nothing lies past the previous page, so page is
                    // stepped back. The next load then asks for the last page that had rows.
                    if (loadingMore && jsonArrays.length() == 0) {
                        setPage(getPage() - 1);
                    }
                    loadingMore = false;
                    // A page shorter than AppConfig.RETRY_COUNT rows counts as the last one. If
                    // that count were 10, a reply of 4 rows would set noMorePages and stop further
                    // scroll loads.
                    noMorePages = jsonArrays.length() < AppConfig.RETRY_COUNT;
                    // addMessages reads page to choose between replacing and appending, so page
                    // must already be final here. That is why the step back above has to come
                    // first.
                    addMessages(jsonArrays);
                    // The adapter shares messages, so this redraw shows the merged rows.
                    getAdapter().notifyDataSetChanged();
                    //刷新完成
                    if (getPage() == 1) {
                        ((PullToRefreshListView) getListView()).onRefreshComplete();

                        ((PullToRefreshListView) getListView())
                                .setItemCount(getMessages().size());
                        ((PullToRefreshListView) getListView())
                                .setPageSize(AppConfig.RETRY_COUNT);
                    }

                    // 返回满一页数据且还没有底部加载栏时，添加一次底部加载栏
                    if (jsonArrays != null && jsonArrays.length() >= AppConfig.RETRY_COUNT
                            && getListView().getFooterViewsCount() == 0) {
                        // Reached only for a full page while no footer is attached, so the footer
                        // is added once. Later full pages fall through to the else branch because
                        // a footer then exists.
                        getListView().addFooterView(getFooterView());
                    } else {
                        // Also reached for a full page once the footer exists. The footer text and
                        // spinner are then hidden until the next scroll load shows them again.
                        TextView tvFooterMore = (TextView) findViewById(R.id.tvFooterMore);
                        // Before any full page has arrived, the footer is not attached yet. A
                        // short first page therefore attaches it here so it can show the empty or
                        // end state.
                        if (tvFooterMore == null) {
                            getListView().addFooterView(getFooterView());
                            tvFooterMore = (TextView) findViewById(R.id.tvFooterMore);
                        }
                        // An empty list shows the no-data text in the footer; otherwise the footer
                        // stays attached but blank.
                        if (getMessages().size() == 0) {
                            tvFooterMore.setText(getString(R.string.mimaku_no_data));
                            tvFooterMore.setVisibility(View.VISIBLE);
                        } else {
                            tvFooterMore.setVisibility(View.INVISIBLE);
                        }

                        ProgressBar progress = (ProgressBar) findViewById(R.id.list_footer_progress);
                        progress.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                    // A response without data or list leaves the list as it was, and ends the same
                    // way as a failed request. A parse error has the same result.
                    if (loadingMore) {
                        setPage(getPage() - 1);
                        loadingMore = false;
                        ((TextView) findViewById(R.id.tvFooterMore)).setText(getString(R.string.load_failed_toast));
                        findViewById(R.id.list_footer_progress).setVisibility(View.INVISIBLE);
                    }
                    ((PullToRefreshListView) getListView()).onRefreshComplete();
                    // Unlike onError, this path leaves the top spinner and status text as they
                    // are. A first reply that fails before reaching addMessages therefore keeps
                    // showing the loading text.
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Looks up the views and shows the loading spinner and text until addMessages hides them. It
     * binds the adapter to the shared messages list, and inflates the footer, which is attached
     * only after a reply.
     */
    public void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.message_progressBar);
        countResultTitle = (TextView) findViewById(R.id.txtCountResultTitle);
        countResultTitle.setText(title);
        messageText = (TextView) findViewById(R.id.message_tv);

        this.progressBar.setVisibility(View.VISIBLE);
        this.messageText.setVisibility(View.VISIBLE);
        this.messageText.setText(getString(R.string.address_book_loading_pleas_wait));
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        listView = (ListView) findViewById(R.id.message_lv);
        adapter = new MessageAdapter(context, messages);
        listView.setAdapter(adapter);
        // Runs before the first load, while messages is still empty, so this branch is taken and
        // the pull-to-refresh label starts hidden. onRefresh shows it again.
        if (messages.size() <= 10) {
            listView.findViewById(R.id.pull_to_refresh_text).setVisibility(View.GONE);
        }
    }

    /**
     * Marks one message as read, putting memberId, sourceId and app_id in the path in that order.
     * On success it reloads the current page so the row's unread mark can update; a failure is
     * only logged and the list is not reloaded.
     */
    public void ajaxUpdateNotify(int sourceId, int app_id) {

        // 已阅
        String url_app = "https://api.sample.example/apiv3/app/a2i/mc/markMessageAsRead/" + memberId + '/' + sourceId + '/' + app_id;
        url_app = UrlBuilder.appendAppParams(url_app);
        Log.i(logTag, url_app);
        new AuthRequest(this, Method.GET, url_app, "mc_markMessageAsRead", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }


            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                requestMessages(MessageCenterNotifyActivity.this);
            }
        };

    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageCenterNotifyActivity.this.finish();
            }
        });

        /**
         * Scroll事件
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 实现View.OnScrollListener后需实现的方法
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //设置lastVisibleItem的值为（第一个可见项 - 2+ 可见项数量）
                setLastVisibleItem((firstVisibleItem - 2 + visibleItemCount));
            }

            // 实现View.OnScrollListener后需实现的方法
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                //如果（最后的可见项 == 适配器的项目数 && 滚动已停止）
                if (getLastVisibleItem() == getAdapter().getCount() && scrollState == SCROLL_STATE_IDLE
                        && !loadingMore && !noMorePages) {

                    // Entered only when four things hold: the computed last row equals the adapter
                    // count, scrolling has stopped, no scroll load is running and the last page
                    // has not been reached. For example, a first visible row of 5 with 7 rows
                    // visible gives 10, which matches an adapter of 10 messages.
                    TextView tvFooterMore = (TextView) findViewById(R.id.tvFooterMore);
                    ProgressBar progress = (ProgressBar) findViewById(R.id.list_footer_progress);
                    // Without a network, page is not raised and loadingMore stays false, so
                    // stopping at the end of the list again retries the load.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        tvFooterMore.setText(R.string.pull_to_refresh_refreshing_label);
                        tvFooterMore.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.VISIBLE);
                        //调用方法让其继续加载
                        setPage(getPage() + 1);
                        // page is raised before the request because loadMessageList reads it when
                        // building the URL. The reply handlers step it back on a failure or an
                        // empty page.
                        loadingMore = true;
                        requestMessages(MessageCenterNotifyActivity.this);

                    } else {
                        tvFooterMore.setText(getString(R.string.load_failed_toast));
                        tvFooterMore.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        //下拉刷新监听器
        ((PullToRefreshListView) listView)
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        //刷新
                        if (((PullToRefreshListView) getListView()).findViewById(R.id.pull_to_refresh_text) != null)
                            ((PullToRefreshListView) getListView()).findViewById(R.id.pull_to_refresh_text).setVisibility(View.VISIBLE);
                        // Reset to 1 so the reply clears messages before merging and also ends the
                        // refresh animation. noMorePages is recomputed from that reply.
                        setPage(1);
                        requestMessages(MessageCenterNotifyActivity.this);
                    }
                });

    }

    private void requestMessages(final MessageCenterNotifyActivity hostActivity) {
        // Every reload in this class goes through here, and it calls loadMessageList on the given
        // activity.
        hostActivity.loadMessageList();
    }

    private Context getHostContext() {
        // Returns the activity itself, set in onCreate. It is the context for intents and requests
        // started from rows.
        return this.context;
    }

    private ListView getListView() {
        return this.listView;
    }

    private ProgressBar getProgressBar() {
        return this.progressBar;
    }

    private TextView getMessageText() {
        return this.messageText;
    }

    private MessageAdapter getAdapter() {
        return this.adapter;
    }

    private LinearLayout getFooterView() {
        return this.footerView;
    }

    private int getLastVisibleItem() {
        return lastVisibleItem;
    }

    private void setLastVisibleItem(int lastVisibleItem) {
        this.lastVisibleItem = lastVisibleItem;
    }


    /**
     * Page 1 replaces the list and later pages append to it. An entry already present, judged by
     * its id, is replaced in place, so reloading a page never duplicates rows. Unknown JSON fields
     * are ignored rather than failing the parse.
     */
    public final void addMessages(JSONArray messages) {
        try {
            // page is read when the reply is parsed, so a page-1 reply clears the list even if
            // rows from later pages were shown.
            if (this.page == 1) {
                this.messages.clear();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            for (int i = 0, len = messages.length(); i < len; i++) {
                JSONObject json = messages.getJSONObject(i);

                // Jackson maps each JSON object to Message through its string form. A failing
                // entry jumps to the catch, which keeps the entries merged before it, skips the
                // rest and leaves the loading views visible.
                currentMessage = objectMapper.readValue(json.toString(), Message.class);

                int index = -1;
                for (int j = 0; j < this.messages.size() && index < 0; j++) {
                    // The search stops at the first id match. A message whose id is null never
                    // matches, so it is always appended.
                    if (currentMessage.getId() != null && currentMessage.getId().equals(this.messages.get(j).getId())) {
                        index = j;
                    }
                }
                if (index < 0) {
                    this.messages.add((Message) currentMessage);
                } else {
                    this.messages.set(index, (Message) currentMessage);
                }

            }

            // The initial loading views are hidden only after a reply has been fully parsed, even
            // one with no rows.
            this.progressBar.setVisibility(View.GONE);
            this.messageText.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<Message> getMessages() {
        return this.messages;
    }

    private int getPage() {
        return page;
    }

    private void setPage(int page) {
        this.page = page;
    }

    public String getActivityTitle() {
        return this.title;
    }

    public int getSourceId() {
        return this.sourceId;
    }


    //适配器
    public class MessageAdapter extends BaseAdapter {

        /**
         * Set from the constructor argument, which initView passes as the activity's messages
         * list, so both refer to one list.
         */
        public List<Message> items;
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageCache = new FadeInDisplayListener();
        public Context context;

        public DisplayImageOptions displayOptions;

        //获取数据
        public MessageAdapter(Context context, List<Message> items) {
            this.items = items;
            this.context = context;
            // 每次都初始化,正常
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .build();
        }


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
            // The position doubles as the row id; the rows carry no other stable id here.
            return position;
        }

        //加载数据
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row brings back its ViewHolder through the view tag, so view lookups
            // happen only when a row is newly inflated.
            ViewHolder holder = null;
            final Message messageCenterListItem = items.get(position);
            if (convertView == null) {
                // Inflated through the activity's inflater, with no parent.
                convertView = getLayoutInflater().inflate(R.layout.message_center_detail_item, null, false);
                holder = new ViewHolder();
                holder.coverImage = (ImageView) convertView.findViewById(R.id.image);

                holder.iconImage = (ImageView) convertView.findViewById(R.id.icon);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {

                // Appending an empty string turns the created time into text whatever its type; a
                // null shows as the text null.
                holder.timeText.setText(messageCenterListItem.getCreatedAt() + "");

                holder.titleText.setText( messageCenterListItem.getTitle());
                holder.contentText.setText( messageCenterListItem.getContent());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shows the icon for an unread message and hides it once the reply marks the message
            // read.
            if (messageCenterListItem.getIsRead()) {
                holder.iconImage.setVisibility(View.GONE);
            } else {
                holder.iconImage.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind. It looks up the message in items by position
            // when the row is clicked.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                //点击事件响应
                @Override
                public void onClick(View view) {
                    // The read request is sent before the type check, so it goes out even when the
                    // chosen screen then fails to open.
                    final Message message = items.get(position);
                    //已阅
                   ajaxUpdateNotify(getSourceId(), message.getId());
                    // Types are compared in order and the first match wins. A recordId that is not
                    // a number makes parseInt throw into the outer catch, and nothing opens.
                    try{
                        if(EmCampaign.ACTIVITY.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), ActivityDetailNewActivity.class);
                            intent.putExtra("activityId", Integer.parseInt(message.getRecordId()));
                            getHostContext().startActivity(intent);
                        }
                        else if(EmCampaign.GUIDE_ORDER.getValue().equals(message.getType())){
                            try{
                                Intent intent = new Intent(getHostContext(), ConsultOrderActivity.class);
                                // Passes recordId as a string, unlike the branches that parse it
                                // to an int.
                                intent.putExtra("teacher","jpush");
                                intent.putExtra("recordId",message.getRecordId());
                                startActivity(intent);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                        }
                        else if(EmCampaign.FINANCE.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), TeacherInOutListActivity.class);
                            startActivity(intent);
                        }else if (EmCampaign.POINT.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), InviteScoreDetailActivity.class);
                            startActivity(intent);
                        }else if (EmCampaign.HXBD_ATTEND.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), ActivityListActivity.class);
                            String series = "series=-1&phase=1303";
                            intent.putExtra("series", series);
                            intent.putExtra("title", "探索天赋优势");
                            intent.putExtra("sid", -1);
                            intent.putExtra("id", 0);
                            startActivity(intent);

                        }else if (EmCampaign.FM.getValue().equals(message.getType())) {
                            // url like .../wap/fm/sound?albumId=25&sound_227.html&categoryId=-1&id=12&isVIP=0&type=3
                            if(message.getUrl()!= null && !"".equals(message.getUrl()) && message.getUrl().contains("/wap/fm/sound")) {
                                // For a URL containing albumId=25&sound_227.html&..., splitting
                                // after albumId= and cutting at & gives 25, and splitting after
                                // sound_ and cutting at the dot gives 227. A missing piece throws
                                // into the outer catch.
                                int albumId = Integer.parseInt(message.getUrl().split("albumId=")[1].split("&")[0]);
                                int trackId = Integer.parseInt(message.getUrl().split("sound_")[1].split("\\.")[0]);

                                Intent intent = new Intent(getHostContext(), FMActivity.class);
                                intent.putExtra("albumId", albumId);
                                intent.putExtra("trackId", trackId);
                                intent.putExtra("flag", 4);
                                startActivity(intent);
                            }else {
                                // Without a sound URL, the FM home screen opens instead.
                                Intent intent = new Intent(getHostContext(), FMHomeNewActivity.class);
                                startActivity(intent);
                            }
                        }else if (EmCampaign.MZY.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), WebViewCommonActivity.class);
                            // The message URL is passed unchanged, and the title comes from a
                            // string resource rather than from this screen's title.
                            intent.putExtra("url", message.getUrl());
                            intent.putExtra("flag", "message");
                            intent.putExtra("title", getString(R.string.mzy_title));
                            startActivity(intent);
                        }else if (EmCampaign.TOPIC.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), EveryDayTopicDetail.class);
                            intent.putExtra("item_id",  Integer.parseInt(message.getRecordId()));
                            getHostContext().startActivity(intent);
                        }else if (EmCampaign.GIFT_VIP.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), MainActivity.class);
                            // Opens the main screen with its page extra set to my.
                            intent.putExtra("page", "my");
                            startActivity(intent);
                        }else if (EmCampaign.HONGBAO.getValue().equals(message.getType())) {
                            // HONGBAO and COUPON open the same screen and differ only in index, 1
                            // versus 0.
                            Intent intent = new Intent(getHostContext(), CouponNewActivity.class);
                            intent.putExtra("index",1);
                            startActivity(intent);
                        }else if (EmCampaign.COUPON.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), CouponNewActivity.class);
                            intent.putExtra("index",0);
                            startActivity(intent);
                        } else if (EmCampaign.hongbao_repo.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), CouponCenterActivity.class);
                            startActivity(intent);
                    }else if (EmCampaign.VIPCARD.getValue().equals(message.getType())) {
                            // Built with the application context instead of this activity.
                            Intent intent = new Intent(getApplicationContext(),VipCardActivity.class);
                            intent.putExtra("index",0);
                            startActivity(intent);
                    }else if (EmCampaign.OHCARD.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getApplicationContext(),OhCardActivity.class);
                            startActivity(intent);
                    }
                    else if (EmCampaign.BUYAPP.getValue().equals(message.getType())) {

                        // Records a Countly TO_APP_RECHARGE event with count 1 and the app
                        // version, then opens the purchase screen.
                        Map<String,Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
                        Intent intent = new Intent(getHostContext(), BuyOrSubscriptionActivity.class);
                        intent.putExtra("productType", "membercenter");
                        startActivity(intent);
                    }
                        else  if(EmCampaign.GOAL.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), ClockHomeActivity.class);
                            startActivity(intent);
                        }
                        else  if(EmCampaign.GOAL_DETAIL.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), ClockActivity.class);
                            // GOAL_DETAIL and GOAL_CONSUME both parse recordId into the int extra
                            // id.
                            intent.putExtra("id", Integer.parseInt(message.getRecordId()));
                            startActivity(intent);
                        }
                        else  if(EmCampaign.GOAL_CONSUME.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), ClockRewardActivity.class);
                            intent.putExtra("id", Integer.parseInt(message.getRecordId()));
                            startActivity(intent);
                        }
                    else  if(EmCampaign.REQUIREMENT.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), TeacherOrderGuideListActivity.class);
                            startActivity(intent);
                        }
                    else  if(EmCampaign.INDEX.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), MainActivity.class);
                            startActivity(intent);
                        }

                    else  if(EmCampaign.CP.getValue().equals(message.getType())) {
                        Intent intent = new Intent(getHostContext(), MainActivity.class);
                        startActivity(intent);
                    }

                    else  if(EmCampaign.VIPCARD.getValue().equals(message.getType())) {
                        Intent intent = new Intent(getHostContext(), MainActivity.class);
                        startActivity(intent);
                    }

                    else  if(EmCampaign.NEWS.getValue().equals(message.getType())) {
                        Intent intent = new Intent(getHostContext(), InformationDetail2Activity.class);
                        // Parses recordId into the int extra id.
                        intent.putExtra("id", Integer.parseInt(message.getRecordId()));
                        startActivity(intent);
                    }
                        else  if(EmCampaign.FEEDBACK.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), MessageBoardListActivity.class);
                            startActivity(intent);
                        }
                        else  if(EmCampaign.MYORDER.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), MyOrderActivity.class);
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        }
                        else  if(EmCampaign.LEARNING_FUND.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), LearnMoneyInOutListActivity.class);
                            startActivity(intent);
                        }else  if(EmCampaign.EBILL_CONFIRM.getValue().equals(message.getType())) {

                            Intent intent = new Intent(getHostContext(), MyEbillOrderDetaillActivity.class);
                            // Passes recordId through unchanged as the string extra otn.
                            intent.putExtra("otn", message.getRecordId());
                            startActivity(intent);
                        }else  if(EmCampaign.PARTNER_APPLY.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), PartnerApplyActivity.class);
                            startActivity(intent);
                        }else  if(EmCampaign.EM_2025SPRING.getValue().equals(message.getType())) {
                            Intent intent = new Intent(getHostContext(), V9Em2025SpringActivity.class);
                            startActivity(intent);
                        }else  if(EmCampaign.ADDRESSBOOK_INVITE.getValue().equals(message.getType())) {
                            // Uses the uid from CrashApplication rather than memberId, with the
                            // message's recordId in the path. The detail screen opens only from
                            // the reply.
                            final String url = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/a2i/addressbook/get/" + CrashApplication.getInstance().getUid() + "/" + message.getRecordId());
                            new AuthRequest(getHostContext(), Method.GET, url, "addressbook_get", false) {

                                @Override
                                public void onError(VolleyError error) {
                                    error.printStackTrace();
                                }


                                @Override
                                public void onSuccess(String response) {
                                    Log.i("TAG", "onMySuccess: " + response);

                                    try {
                                        JSONObject json = new JSONObject(response);

                                        ObjectMapper objectMapper = new ObjectMapper();
                                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                        // Only code 0 opens the detail; any other code shows the
                                        // server's message as a toast.
                                        if (json.getInt("code") == 0) {
                                            JSONObject data = json.getJSONObject("data");
                                            JSONObject addressBookInte = data.getJSONObject("item");

                                            // The parsed AddressBook is put into the intent as an
                                            // extra, so it must be a type that Intent accepts,
                                            // such as Serializable or Parcelable.
                                            AddressBook addressBook = objectMapper.readValue(addressBookInte.toString(), AddressBook.class);
                                            if (addressBook == null) {
                                                ToastUtil.showCenterToast(getHostContext(), "打开失败");
                                                return;
                                            }
                                            Intent intent = new Intent(getHostContext(), AddressBookDetailActivity.class);
                                            intent.putExtra("addressBook", addressBook);
                                            getHostContext().startActivity(intent);
                                        } else {
                                            Toast.makeText(getHostContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            };

                        }else {
                            try {
                                    // Any other type opens a web view with this screen's title and
                                    // the message URL. A null URL becomes the text null through
                                    // the string append.
                                    Intent intent = new Intent(getHostContext(), WebViewCommonActivity.class);
                                    intent.putExtra("title", getActivityTitle());
                                    intent.putExtra("url", message.getUrl() + "");
                                    intent.putExtra("flag", "message");
                                    startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Loads the cover on every bind. A recycled row first shows the loading image, then
            // this row's cover, or the placeholder when the path is empty or loading fails.
            imageLoader.displayImage(messageCenterListItem.getCoverPath(), holder.coverImage, displayOptions, imageCache);

            return convertView;
        }

        /**
         * Holds a row's views so that a recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            public ImageView coverImage;
            public ImageView iconImage;
            public TextView timeText;
            public TextView contentText;
            public TextView titleText;
            public LinearLayout itemLayout;
        }
    }

}
