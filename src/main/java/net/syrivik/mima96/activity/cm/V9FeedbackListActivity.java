/*
 * Shows the signed-in member's feedback messages as a paged list. Pages are fetched one at a time
 * from a feedback endpoint and added to a shared message list. onCreate builds the views and
 * listeners, then requests page 1. The scroll listener advances the page and requests more when
 * the list comes to rest on its footer. The request callbacks update the shared page, loading and
 * noMore fields, fill messages and refresh FeedbackAdapter, which draws each message with its
 * reply, time and up to three photos through the nested ImageGridAdapter.
 */
package net.syrivik.mima96.activity.cm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.imagepreview.ImagePickerParams;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ImageUtil;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.MessageBoard;
import net.syrivik.mima96.ui.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class V9FeedbackListActivity extends Activity {

    private String className = this.getClass().getSimpleName();
    private ListView listView;
    private int memberId;
    private FeedbackAdapter adapter; // 留言列表适配器
    /**
     * Shared by the adapter and the request callbacks; only onSuccess clears it or adds to it.
     */
    private ArrayList<MessageBoard> messages = new ArrayList<MessageBoard>(); // 留言列表
    /**
     * page starts at 1 in onCreate, is raised before a scroll-triggered request and is stepped
     * back by the callbacks when that request fails, so the next scroll retries the same page.
     */
    private int page, pageCount; // 当前页数，总页数
    /**
     * Set by the scroll listener before a request and cleared by both callbacks; while true,
     * further scroll triggers are ignored.
     */
    private Boolean loading = false; // 数据加载状态
    private TextView footerText;
    private ProgressBar footerProgress;
    private LinearLayout footerLayout;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set once a page after the first comes back empty and never reset, so scrolling stops
     * requesting for the rest of this screen's life.
     */
    private Boolean noMore = false; // 没有更多数据
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener imageCache = new FadeInDisplayListener();
    private ProgressBar listProgressBar;
    private ImageButton backButton;
    private long timestamp = 0L;
    /**
     * The same drawable is shown while loading, for an empty URI and on failure; loaded images are
     * cached in memory and on disk.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.load_fail)
            .showImageForEmptyUri(R.drawable.load_fail)
            .showImageOnFail(R.drawable.load_fail)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_feedback_list);

        StatusBarHelper.setStatusBar(this, true);

        context = this;
        inflater = LayoutInflater.from(this);

        // Must be set before ajaxLoadList, which puts it in the URL; page 1 also makes onSuccess
        // replace the list instead of adding to it.
        page = 1;
        memberId = CrashApplication.getInstance().getMemberId();

        // initViews has to run first because the listeners and the request callbacks use
        // backButton, listView, adapter and the footer views it assigns.
        initViews();
        initListeners();
        ajaxLoadList(); // 加载留言数据
    }

    //Count.ly begin
    @Override
    public void onStart() {
        super.onStart();

        // Paired with the Countly stop call in onStop so the visible period of this screen is
        // tracked.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        Countly.sharedInstance().onStop();
    }
    //Count.ly end

    /**
     * 初始化绑定事件
     */
    private void initListeners() {
        // 返回上一页
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is AbsListView.SCROLL_STATE_IDLE, so the bottom check runs only once scrolling
                // has stopped.
                if (scrollState == 0) {
                    // Positions include the footer view, so short lists never page. With 10
                    // messages the count is 11 and the footer sits at position 10, which passes;
                    // with 9 messages the footer sits at 9 and fails.
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {// 判断滚轴滚动到底部
                            if (!loading && !noMore) {
                                // The page is raised before the request because ajaxLoadList reads
                                // it to build the URL.
                                page++;

                                loading = true;
                                footerText.setText(getString(R.string.jmui_loading));
                                footerProgress.setVisibility(View.VISIBLE);
                                ajaxLoadList(); // 加载留言数据
                            }
                        }
                    }
                }
            }

            // firstVisibleItem:當前第一個視圖
            // visibleItemCount:当前可见视图
            //totalItemCount:总view
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 获取屏幕宽度
     *
     * @param ctx
     * @return 宽度
     */
    private int getScreenWidth(Context ctx) {
        // Width is in raw pixels of the default display; ImageGridAdapter uses it to size photo
        // cells.
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Adapter
     */
    private class FeedbackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows keep their old text and grid state, so every field is rewritten below,
            // including hiding the grid when there are no photos.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.v9_feedback_item, null);
                holder.messageText = (TextView) convertView.findViewById(R.id.message);

                holder.replyText = (TextView) convertView.findViewById(R.id.reply_messge);

                holder.timeText = (TextView) convertView.findViewById(R.id.time_user);
                holder.gridView = (MyGridView) convertView.findViewById(R.id.gridview);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (messages.size() > 0) {
                MessageBoard messageBoard = messages.get(position);
                holder.messageText.setText(messageBoard.getContent());

                // A message without a reply shows a placeholder string instead of leaving the
                // previous row's reply in a reused view.
                if (messageBoard.getReplyContent() != null) {
                    holder.replyText.setText(messageBoard.getReplyContent());
                } else {
                    holder.replyText.setText(getString(R.string.messageBoardlistactivity_reply));
                }
                holder.timeText.setText(messageBoard.getCreatedAt());

                // 照片
                List<String> photos = new ArrayList<String>();

                // Photos are collected in the order photo, photo2, photo3; StringUtils.isNotBlank
                // skips null, empty and whitespace-only values, so the grid holds zero to three
                // images.
                if (StringUtils.isNotBlank(messageBoard.getPhoto())) {
                    photos.add(messageBoard.getPhoto());
                }

                if (StringUtils.isNotBlank(messageBoard.getPhoto2())) {
                    photos.add(messageBoard.getPhoto2());
                }

                if (StringUtils.isNotBlank(messageBoard.getPhoto3())) {
                    photos.add(messageBoard.getPhoto3());
                }

                // A new grid adapter is made on every bind; GONE rather than INVISIBLE keeps rows
                // without photos from leaving an empty gap.
                if (photos.size() != 0) {
                    holder.gridView.setVisibility(View.VISIBLE);
                    ImageGridAdapter imageAdapter = new ImageGridAdapter(
                            context, photos
                    );
                    holder.gridView.setAdapter(imageAdapter);

                } else {
                    holder.gridView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView messageText, replyText, timeText;
            MyGridView gridView;
        }
    }

    /**
     * Ajax加载留言数据
     */
    public void ajaxLoadList() {
        // Built from the member id and the current page, then extended with the shared app
        // parameters.
        String url = "https://api.feedback-host.example/apiv3/app/a2i/feedback/list/" + this.memberId + "?pageNo=" + page;
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(this.context, Request.Method.GET, url, "feedback_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                // Clearing loading lets the next scroll try again; page 1 is never stepped back,
                // so page stays at least 1.
                loading = false;
                listProgressBar.setVisibility(View.GONE);
                if (page > 1) {
                    page--;
                }
                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String response) {
                loading = false;
                listProgressBar.setVisibility(View.GONE);

                // A page-1 response replaces everything already shown; later pages only add.
                if (page == 1) {
                    messages.clear();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    ObjectMapper mapper = new ObjectMapper();
                    // Fields in the response that MessageBoard does not declare are ignored
                    // instead of failing the mapping.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // The rows are expected under data.list; a missing key throws and lands in the
                    // catch below.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");

                    int rtnLength = jsonArray.length();

                    if (rtnLength > 0) {
                        for (int i = 0; i < rtnLength; i++) {
                            MessageBoard item = mapper.readValue(jsonArray.getJSONObject(i).toString(), MessageBoard.class);

                            // contains relies on MessageBoard.equals, so a row equal to one
                            // already listed, for example one shifted onto the next page, is not
                            // added twice.
                            if (messages.contains(item) == false) {
                                messages.add(item);
                            }
                        }

                        footerText.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);

                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows the no-data text without setting noMore; an
                        // empty later page sets noMore, so no further requests follow.
                        if (page == 1 && rtnLength == 0) {
                            footerText.setVisibility(View.VISIBLE);
                            footerText.setText(getString(R.string.message_board_no_more_data));
                            footerProgress.setVisibility(View.GONE);
                        } else {
                            noMore = true;
                            footerText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                } catch (Exception e) {
                    // A parse or mapping error steps the page back and shows the failure text.
                    // Rows added before the failure stay in the list.
                    e.printStackTrace();
                    if (page > 1) {
                        page--;
                    }
                    footerProgress.setVisibility(View.GONE);
                    footerText.setVisibility(View.VISIBLE);
                    footerText.setText(getString(R.string.load_fail));
                    // Refreshes the list so any rows mapped before the failure are drawn.
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /*
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new FeedbackAdapter();
        listView.setAdapter(adapter);

        listProgressBar = (ProgressBar) findViewById(R.id.list_progressBar);
        // Stays visible until the first callback hides it.
        listProgressBar.setVisibility(View.VISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Added as a footer, so it occupies the last list position and is the row the scroll check
        // waits for.
        footerLayout = (LinearLayout) mInflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footerLayout
                .findViewById(R.id.list_footer_progress);
        footerText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerLayout);
        // The footer text is shown only after a load ends in no data or failure.
        footerText.setVisibility(View.GONE);
    }

    //GirdView的适配器
    class ImageGridAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<String> photos;
        Context context;

        public ImageGridAdapter(Context context, List<String> photos) {
            super();
            this.context = context;
            this.photos = photos;
            this.inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A fresh cell is inflated for each position and convertView is not reused.
            View view = inflater.inflate(R.layout.grid_item, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.pic_iv);

            int screenWidth = getScreenWidth(context);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // The cast applies to the float difference before the integer division by 3, and both
            // sides use the same value, so cells are square. For example, with a 1080 px screen
            // and a 30.5 px dimension: 1080 - 122 = 958, and 958 / 3 = 319.
            lp.width = (int) (screenWidth - context.getResources().getDimension(R.dimen.top_bar_progressbar_width) * 4) / 3;
            lp.height = (int) (screenWidth - context.getResources().getDimension(R.dimen.top_bar_progressbar_width) * 4) / 3;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (photos.size() > 0) {
                imageLoader.displayImage(photos.get(position), imageView, displayOptions, imageCache);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ImagePickerParams ip = new ImagePickerParams();
                        // The tapped index and the full photo list are passed so the pager opens
                        // on the tapped photo and can swipe through this message's others.
                        ip.setPosition(position);
                        ip.setFlag(true);
                        ip.setPaths(photos);

                        ImageUtil.startImagePager(context, ip);
                    }
                });
            }

            return view;
        }
    }
}
