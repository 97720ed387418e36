/*
 * Shows a paged list of news messages for one category and marks an item as read when it is
 * opened. onCreate reads the title and category id from the launching Intent, builds the views and
 * requests page 1; each response's data.list array goes through appendMessages into the messages
 * list, which the activity and NewsAdapter share by reference. Scrolling to the bottom raises page
 * and requests the next page, with the loading and noMoreData flags keeping only one page in
 * flight and stopping after an empty page. A row that has a nested message list gets an image
 * layout with an inner ListView (NestedMessageAdapter) sized by adjustListViewHeight; any other
 * row gets a text layout.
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.DateUtils;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.mc.MessageNews;

import org.json.JSONArray;
import org.json.JSONObject;


public class MessageCenterNewsActivity extends Activity {

    /**
     * Used as the log tag and passed to cancelAll on the shared HTTP queue whenever the screen is
     * left.
     */
    public String tag = this.getClass().getSimpleName();
    public ImageButton backButton;
    public ListView messageListView;
    public LayoutInflater inflater;
    public NewsAdapter adapter;
    /**
     * The same ArrayList object is handed to NewsAdapter, so appending here plus
     * notifyDataSetChanged is all the adapter needs; it is cleared only when page 1 is loaded.
     */
    public ArrayList<MessageNews> messages = new ArrayList<MessageNews>();
    public ProgressBar progressBar;
    public TextView emptyText;
    /**
     * True only while a scroll-triggered next-page request is pending; cleared by appendMessages,
     * by a parse failure in onSuccess, or by onError.
     */
    public boolean loading;
    /**
     * Set when a page after the first comes back empty, which stops further scroll loads; cleared
     * again in onResume.
     */
    public boolean noMoreData;
    /**
     * One-based page number placed in the list request path. It is incremented before a next-page
     * fetch and rolled back by one on a failed fetch.
     */
    public int page = 1;
    public TextView footerMoreText;
    public LinearLayout footerLayout;
    public ProgressBar footerProgress;
    /**
     * Category id from the Intent extra "id", defaulting to 0. It goes into both the list request
     * and every mark-as-read request.
     */
    public int newsId;
    public Context context;
    public String title;
    public TextView titleCountText;
    public int uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initView looks them up, and initView must run before
        // bindEvents, which attaches listeners to backButton and footerLayout.
        this.setContentView(R.layout.message_center_infor_activity);
        uid = CrashApplication.getInstance().getUid();
        inflater = LayoutInflater.from(this);
        context = this;
        title = getIntent().getStringExtra("title");
        newsId=getIntent().getIntExtra("id",0);
        initView();
        bindEvents();
        // Requests page 1. The footer is hidden afterwards so that it stays empty until a scroll
        // load shows it.
        fetchJson();
        hideFooter();
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);//注册 定义的ImageButton
        messageListView = (ListView) findViewById(R.id.message_lv);
        titleCountText = (TextView) findViewById(R.id.txtCountResultTitle);//注册 定义的title
        titleCountText.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.message_progressBar);//注册 定义的 ProgressBar
        // The progress bar and the empty-text view both start visible; appendMessages or onError
        // hides or rewrites them once the first response arrives.
        progressBar.setVisibility(View.VISIBLE);//可见。加载中的属性
        emptyText = (TextView) findViewById(R.id.message_tv);//注册 定义的 TextView
        emptyText.setVisibility(View.VISIBLE);//无数据的情况
        adapter = new NewsAdapter(context, messages);//new一个适配器
        messageListView.setAdapter(adapter);
        // The footer is added after the adapter is set, so getCount on the ListView includes the
        // footer as its last position.
        footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerMoreText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);//注册 定义的可查看更多的TextView
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);//注册 定义的 ProgressBar
        messageListView.addFooterView(footerLayout);
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops pending requests carrying this tag before closing, so their callbacks do
                // not update a finishing screen.
                CrashApplication.getHttpQueue().cancelAll(tag);
                finish();
            }
        });
        //适配器绑定事件
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // ListView是否滚动到了底部
                if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() >= 10
                        && absListView.getLastVisiblePosition() == (absListView.getCount() - 1) && !loading
                        && !noMoreData) {
                    // 加载更多内容
                    loading = true;
                    // The page is raised before fetchJson so that the request URL carries the new
                    // page number.
                    page++;
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(getString(R.string.address_book_loading));
                    fetchJson();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int visibeFirstItem, int visibeItemCount, int total) {
            }
        });

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pending requests are cancelled here as well as in onDestroy, so leaving by the back key
        // drops them at once.
        CrashApplication.getHttpQueue().cancelAll(tag);
        finish();
    }

    @Override
    public void onDestroy() {
        // The cancel comes before super.onDestroy so that any request still queued under this tag
        // is removed while the activity is being torn down.
        CrashApplication.getHttpQueue().cancelAll(tag);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session start here is paired with the onStop call below, following the
        // activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen allows scroll paging again. If the next page is still empty,
        // appendMessages sets the flag back.
        noMoreData = false;
    }

    /**
     * Builds the request path from uid, page and newsId, then lets UrlBuilder append the shared
     * app parameters. No reference to the request is kept; results arrive only through onSuccess
     * and onError.
     */
    public void fetchJson() {
        String url = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/a2i/mc/news_list/" + uid + "/" + page + "/" + newsId);
        new AuthRequest(context, Request.Method.GET, url, "mc_news_list", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    // Expects {"data":{"list":[...]}}; a missing key throws, the exception is
                    // logged, the list stays as it was and the loading flag is cleared.
                    JSONObject dataJson = new JSONObject(response).getJSONObject("data");
                    JSONArray newsJsonArray = dataJson.getJSONArray("list");
                    appendMessages(newsJsonArray);
                    // Redraws after the whole page is merged, so the list refreshes once per
                    // response.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Only a failed next-page fetch undoes the page bump, so the next scroll retries
                // the same page. For example, a failure while loading page 3 resets page to 2, and
                // the next scroll asks for page 3 again.
                if (loading) {
                    loading = false;
                    if (page > 1) {
                        page--;
                    }
                    hideFooter();
                }
                // The error text lands on emptyText, which is seen only if that view is still
                // visible, i.e. before any rows were shown.
                progressBar.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.error_warning));
                error.printStackTrace();
            }
        };
    }

    //根据子项高度重设ListView的高度
    public final void adjustListViewHeight(ListView listView) {
        // Measures every row with an unspecified size, sums their heights and adds one divider
        // between each pair. For example, 3 rows of 80 px with a 2 px divider give 3*80 + 2*2 =
        // 244 px, so the list is tall enough to show all rows at once.
        int totalHeight = 0;
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        Log.e(tag, "etListViewHeightBasedOnChildren: " + adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Passing 0 for both specs measures each row unconstrained, giving its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();//获得LayoutParams
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));//间隔
        listView.setLayoutParams(params);//重设listView的LayoutParams
    }

    //隐藏列表底部的加载提示
    public final void hideFooter() {
        // Hides both the loading spinner and the text, leaving the footer view in place but empty.
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    //承接加载的数据源
    public final void appendMessages(JSONArray messagesJsonArray) {
        try {
            // A first-page result replaces the list instead of extending it, so a reload does not
            // show old rows twice.
            if (page == 1) {//如果是第一页
                messages.clear();//直接清空
            }
            ObjectMapper mapper = new ObjectMapper();
            // Keys in the JSON that MessageNews lacks are ignored instead of failing the whole
            // page.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);//是否忽略json中存在但对应的实体类中不存在的属性
            int len = messagesJsonArray.length();
            if (len > 0) {//数据量大于0
                /**
                 * 通过jsonObject获取数据
                 */
                for (int i = 0; i < len; i++) {
                    JSONObject messageJsonObject = messagesJsonArray.getJSONObject(i);
                    // Each element is turned back into text and read by Jackson; an exception here
                    // jumps to the catch, keeping the items already added from this page.
                    MessageNews message = mapper.readValue(messageJsonObject.toString(), MessageNews.class);
                    /**
                     * 数据源不包含 message
                     */
                    if (!messages.contains(message)) {
                        messages.add(message);
                    }
                }
                progressBar.setVisibility(View.GONE);//不可见
                emptyText.setVisibility(View.GONE);
            } else {
                //若第一页无数据，则在TextView中提示
                if (page == 1 && messagesJsonArray.length() == 0) {
                    progressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.mimaku_no_data));
                    hideFooter();
                } else {
                    //底部显示“没有更多数据”
                    noMoreData = true;
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(getString(R.string.message_board_no_more_data));
                }
            }
            // Cleared on both the data and the empty paths, and again in the catch, so a bad page
            // does not block later scroll loads.
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
        }
    }


    /**
     * Binds MessageNews rows using two layouts chosen by getItemViewType. The list it holds is the
     * activity's messages list itself.
     */
    public class NewsAdapter extends BaseAdapter {
        public ArrayList<MessageNews> messages;
        public LinearLayout footerLayout = null;
        public LayoutInflater inflater;
        public Context context;
        public DisplayImageOptions displayOptions;
        // 获取图片加载实例
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageListener = new FadeInDisplayListener();
        /**
         * The two type values must stay within 0 to getViewTypeCount()-1, which is 2, for ListView
         * recycling to work.
         */
        public final int textType = 0;
        public final int imageType = 1;

        public NewsAdapter(Context context, ArrayList<MessageNews> messages) {
            this.messages = messages;
            this.context = context;
            // Shows a loading drawable while fetching and a placeholder for an empty URI or a
            // failed load, with memory and disk caching enabled.
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
        }

        @Override
        public int getCount() {
            if (messages == null) {
                return 0;
            }
            return messages.size();

        }

        @Override
        public Object getItem(int position) {
            if (messages == null) {
                return null;
            }
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // 根据数据源的position返回需要显示的的layout的type
        @Override
        public int getItemViewType(int position) {
            // A row gets the image layout only if its nested message list is non-null and
            // non-empty. For example, an item with 2 nested messages is type 1, while null or an
            // empty nested list gives type 0.
            if (messages != null && messages.get(position).getMessageList()!=null && messages.get(position).getMessageList().size()>0) {
                return imageType;
            }
            return textType;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both holders are created up front so that each switch branch has a non-null target;
            // only the one matching the row type is filled or fetched from the tag.
            NewsTextHolder textHolder = new NewsTextHolder();
            NewsImageHolder imageHolder = new NewsImageHolder();
            // Reads the activity's list directly; it is the same object as this adapter's
            // messages.
            final MessageNews news = MessageCenterNewsActivity.this.messages.get(position);
            int type = getItemViewType(position);
            // A recycled convertView comes from a row of the same view type, so its tag is the
            // matching holder type.
            if (convertView == null) {
                inflater = LayoutInflater.from(context);
                switch (type) {
                    case textType:
                        convertView = inflater.inflate(R.layout.message_center_infor1_activity, parent, false);
                        textHolder = new NewsTextHolder();
                        textHolder.time = (TextView) convertView.findViewById(R.id.time);
                        textHolder.title = (TextView) convertView.findViewById(R.id.title);
                        textHolder.infor = (TextView) convertView.findViewById(R.id.infor);
                        textHolder.inforEnter = (TextView) convertView.findViewById(R.id.infor_enter);
                        textHolder.image = (ImageView) convertView.findViewById(R.id.image);
                        textHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                        convertView.setTag(textHolder);
                        break;
                    case imageType:
                        convertView = inflater.inflate(R.layout.message_center_infor2_activity, parent, false);
                        imageHolder.time = (TextView) convertView.findViewById(R.id.time);
                        imageHolder.content = (TextView) convertView.findViewById(R.id.content);
                        imageHolder.frameLayout = (FrameLayout) convertView.findViewById(R.id.frame_layout);
                        imageHolder.image = (ImageView) convertView.findViewById(R.id.image);
                        imageHolder.itemList = (ListView) convertView.findViewById(R.id.item_list);
                        convertView.setTag(imageHolder);
                        break;
                }
            } else {
                switch (type) {
                    case textType:
                        textHolder = (NewsTextHolder) convertView.getTag();
                        break;
                    case imageType:
                        imageHolder = (NewsImageHolder) convertView.getTag();
                        break;
                }
            }

            if (messages != null) {
                switch (type) {
                    case textType:
                        // Any exception from date parsing or formatting is logged, and the
                        // remaining text updates in this block are then skipped for this bind.
                        try {
                            String createTime = news.getCreatedAt();//获取创建时间
                            textHolder.time.setText(DateUtils.formatTimestamp(app.common.DateUtils.parseDateTime(createTime)));//左侧时间
                            textHolder.title.setText(news.getTitle());//内部标题
                            textHolder.infor.setText(news.getContent());//自定义设置
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null cover path skips the loader call entirely.
                        if (news.getCoverPath() != null) {
                            imageLoader.displayImage(news.getCoverPath(), textHolder.image, displayOptions, imageListener);
                        }
                        // Listeners are set on every bind so that a recycled row acts on the item
                        // it now shows. The handler marks the item read, then opens the activity
                        // detail screen with recordId parsed as an int when the table name is
                        // "activity", and otherwise opens the web view with this screen's title
                        // and the item URL.
                        textHolder.inforEnter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ajaxUpdateNotify(newsId, news.getId());
                                if ("activity".equals(news.getTableName())) {
                                    Intent intent = new Intent(MessageCenterNewsActivity.this.context, ActivityDetailNewActivity.class);
                                    intent.putExtra("activityId", Integer.parseInt(news.getRecordId()));
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MessageCenterNewsActivity.this.context, WebViewCommonActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("url", news.getUrl());
                                    intent.putExtra("flag", "message");
                                    startActivity(intent);
                                }
                            }
                        });

                        // Tapping the whole row does the same as tapping the enter label above.
                        textHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ajaxUpdateNotify(newsId, news.getId());
                                if ("activity".equals(news.getTableName())) {
                                    Intent intent = new Intent(MessageCenterNewsActivity.this.context, ActivityDetailNewActivity.class);
                                    intent.putExtra("activityId", Integer.parseInt(news.getRecordId()));
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MessageCenterNewsActivity.this.context, WebViewCommonActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("url", news.getUrl());
                                    intent.putExtra("flag", "message");
                                    startActivity(intent);
                                }
                            }
                        });
                        break;
                    case imageType:
                        try {
                            String createTime = news.getCreatedAt();
                            imageHolder.time.setText(DateUtils.formatTimestamp(app.common.DateUtils.parseDateTime(createTime)));
                            imageHolder.content.setText(news.getTitle());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (news.getCoverPath() != null) {
                            imageLoader.displayImage(news.getCoverPath(), imageHolder.image, displayOptions, imageListener);
                        }
                        // In image rows the cover frame opens the web view for the item URL
                        // without checking the table name.
                        imageHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ajaxUpdateNotify(newsId, news.getId());
                                Intent intent = new Intent(MessageCenterNewsActivity.this.context, WebViewCommonActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("url", news.getUrl());
                                intent.putExtra("flag", "message");
                                startActivity(intent);
                            }
                        });
                        // A fresh nested adapter is built on each bind, and the height is set
                        // after setAdapter because adjustListViewHeight measures rows through the
                        // adapter.
                        final List<MessageNews> messageList = messages.get(position).getMessageList();
                        if (messageList != null) {
                            NestedMessageAdapter adapter = new NestedMessageAdapter(context,messageList);
                            imageHolder.itemList.setAdapter(adapter);
                            adjustListViewHeight(imageHolder.itemList);
                            imageHolder.itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                                    // The click position indexes the nested list captured for this
                                    // row, so the nested message, not the parent item, is marked
                                    // read and opened.
                                    MessageNews message = messageList.get(i);
                                    ajaxUpdateNotify(newsId, message.getId());
                                    Intent intent = new Intent(MessageCenterNewsActivity.this.context, WebViewCommonActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("url", message.getUrl());
                                    intent.putExtra("flag", "message");
                                    startActivity(intent);
                                }
                            });
                        }
                }
            } return convertView;
        }

        /**
         * Views of a text-layout row, kept in the row's tag for reuse.
         */
        public class NewsTextHolder {
            public TextView time;
            public TextView title;
            public TextView content;
            public TextView infor;
            public TextView inforEnter;
            public ImageView image;
            public LinearLayout linearLayout;
        }

        /**
         * Views of an image-layout row, including the inner list of nested messages.
         */
        public class NewsImageHolder {
            public TextView time;
            public TextView content;
            public FrameLayout frameLayout;
            public ImageView image;
            public ListView itemList;
        }
    }
    /**
     * Sends a mark-as-read request for item id within category newsId for the current user. The
     * response is only logged, and the local list and its rows are not changed.
     */
    public void ajaxUpdateNotify(int newsId, int id) {
        String url = "https://api.appservice.example/apiv3/app/a2i/mc/markMessageAsRead/"+uid+"/"+newsId+"/"+id;
        url = UrlBuilder.appendAppParams(url);
        Log.i(tag, url);
        new AuthRequest(context, Request.Method.GET, url, "mc_markMessageAsRead", false) {

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }
    /**
     * Fills the inner ListView of an image row with nested messages, one layout per row showing a
     * cover image and a title.
     */
    public class NestedMessageAdapter extends BaseAdapter {
        public Context context;
        public List<MessageNews> messages;
        public DisplayImageOptions displayOptions;
        // 获取图片加载实例
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageListener = new FadeInDisplayListener();
        public NestedMessageAdapter(Context context,List<MessageNews> message) {
            this.context = context;
            this.messages = message;
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
        }

        @Override
        public int getCount() {
            if (messages == null) {
                return 0;
            }
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            if (messages == null) {
                return null;
            }
            return  messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageNews message = (MessageNews) getItem(position);
            NestedMessageHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent; the holder is kept in the tag so a recycled row skips
                // the findViewById lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.message_center_infor2_item, null);
                holder = new NestedMessageHolder();
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }else {
                holder = (NestedMessageHolder)convertView.getTag();
            }
            // As in the outer adapter, a null cover path skips the image request.
            if (message.getCoverPath() != null) {
                imageLoader.displayImage(message.getCoverPath(), holder.image, displayOptions, imageListener);
            }
            holder.content.setText(message.getTitle());
            return convertView;
        }
        public class NestedMessageHolder {
            public TextView content;
            public ImageView image;
        }
    }
}
