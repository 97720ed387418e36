/*
 * Shows one daily topic and its paged comment list, and lets the user comment on it, like comments
 * and share it. onCreate fetches the topic and the first page of comments in parallel. The topic's
 * HTML is cleaned by getStr and rendered in the WebView. Comment pages are merged into msgList,
 * which MsgAdapter renders. The fields page, loading and noMoreData work together so that
 * onScrollToEnd requests the next page only after the previous request has settled. The like,
 * comment and broadcast callbacks all edit msgList in place and then ask the adapter to redraw.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopic;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.ui.CustomScrollView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered in initViews as the scroll listener of the custom scroll view, which is why it
 * implements OnScrollListener. Only the reach-the-end callback does anything, and it drives
 * comment paging.
 */
public class EveryDayTopicDetail extends Activity implements CustomScrollView.OnScrollListener {


    public ListView listView;
    public WebView webView;
    public RoundHomeImgView topicImage;
    public CustomScrollView scrollView;
    public TextView footerMoreText;
    public ProgressBar footerProgress;
    public LinearLayout footerView;
    public EditText commentEdit;
    public TextView sendCommentText, titleText, liveText;

    /**
     * Read from the "item_id" extra, and -1 when that extra is absent. It goes into the topic,
     * message-list, comment and share URLs.
     */
    public int topicId = 0;
    public int memberId;
    public DisplayImageOptions imageOptions;
    /**
     * One-based page index placed in the message-list URL. Page 1 also tells parseMessages to
     * replace msgList rather than append to it.
     */
    public int page = 1;
    public ImageButton backButton;

    /**
     * Set once an empty page comes back. It stays set for the rest of the activity, so
     * scroll-to-end stops requesting pages.
     */
    public boolean noMoreData;
    public ImageView shareImage;

    public List<EveryDayTopicMsg> msgList = new ArrayList<>();
    public LayoutInflater inflater;
    public MsgAdapter adapter;
    /**
     * Starts true so that scrolling to the end cannot request page 2 before page 1 has answered.
     * parseMessages, or a failure path of loadMessages, clears it.
     */
    public boolean loading = true;

    public LinearLayout loadingLayout, editLayout;
    public EveryDayTopic topic;
    public String content;


    /**
     * Receives an updated comment from elsewhere in the app and swaps it into msgList at the same
     * index, matched by id. The list order stays as it was, so the row redraws in place.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_pl2")) {
                EveryDayTopicMsg textmsg = (EveryDayTopicMsg) intent.getSerializableExtra("goalmsg");
                Log.i("zan=", textmsg.getAgreeCount() + "");
                for (int i = 0; i < msgList.size(); i++) {
                    if (textmsg.getId() == msgList.get(i).getId()) {
                        msgList.remove(i);
                        msgList.add(i, textmsg);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.every_topic_detail_activity);

        memberId = CrashApplication.getInstance().getMemberId();
        // One option set is shared by the topic image and every row avatar. It shows the same
        // placeholder for an empty URI and for a failed load, and it caches in memory and on disk.
        imageOptions =
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.mzy_list_load)
                        .showImageOnFail(R.drawable.mzy_list_load)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build(); // 构建完成
        // Must be set before initViews, which uses it to inflate the list footer.
        inflater = (LayoutInflater) this.getLayoutInflater();

        topicId = this.getIntent().getIntExtra("item_id", -1);

        // The order matters. initViews creates listView and adds the footer before initAdapter
        // sets the adapter, and the request callbacks touch views and the adapter, so both must
        // exist before loadTopic and loadMessages run.
        initViews();
        initAdapter();
        loadTopic();
        // Makes sure the first request asks for page 1 and that parseMessages treats it as a fresh
        // list.
        page = 1;

        loadMessages();
        bindListeners();
        // The footer starts hidden. It is shown only by scroll-to-end paging or by the
        // empty-result messages in parseMessages.
        hideFooterViews();
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_pl2");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app. The
        // registration is paired with the unregister in onDestroy.
        registerReceiver(this.refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking, started here and stopped in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {


    }

    @Override
    public void onScrollToStart() {

    }

    @Override
    public void onScrollToEnd() {
        Log.e("TAG", "onScrollToEnd: ====================out");
        if (!loading && !noMoreData) {//还有更多  且上一次更多加载成功
            //说明还有更多数据
            Log.e("TAG", "onScrollToEnd: ====================in");
            loading = true;//继续加载数据
            // page goes up before loadMessages because the URL is built from it. The failure
            // paths in loadMessages step it back, never below 1.
            page++;
            footerMoreText.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            loadMessages();
            // The request is asynchronous, so this "loading" text is set before any response can
            // replace it.
            footerMoreText.setText(getString(R.string.address_book_loading));
        }
    }


    /**
     * Fetches the topic. Only when the reply code is 0 does it fill the title, image, WebView and
     * live link, and swap the loading layout for the scroll view. Any other code, or a parse
     * exception, leaves the loading layout on screen.
     */
    public final void loadTopic() {
        String url = "https://api.topic-app.example/apiv3/app/a2i/cm/topic/get/" + topicId;
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(getApplicationContext(), Request.Method.GET, url,
                "mc_markAppAsRead", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        topic = mapper.readValue(obj.getJSONObject("data").getJSONObject("item").toString(), EveryDayTopic.class);
                        titleText.setText(topic.getTitle());
                        scrollView.setVisibility(View.VISIBLE);

                        Log.e("TAG", "onResponse: " + obj.getJSONObject("data").getJSONObject("item").getString("title"));


                        content = "" + topic.getContent();
                        // This matches strong tag names only, turning <strong> into an unknown
                        // <normal> tag that renders without bold.
                        content = content.replaceAll("(</?)strong\\b", "$1normal");

                        ImageLoader.getInstance().displayImage(topic.getPhoto(), topicImage, imageOptions);
                        // Wraps the cleaned body in a page whose CSS stretches every image to the
                        // full width and greys paragraph and span text to #666666, down to three
                        // levels of nested spans.
                        content = "<html>\n" +
                                "<head>\n" +
                                "\t<style>\n" +
                                "\timg{width:100%}p{color:#666666}" +
                                "p p{color:#666666}" +
                                "span{color:#666666}" +
                                "span span{color:#666666}" +
                                "span span span{color:#666666}\n" +
                                "\t</style>\n" +
                                "\t</head>" +
                                "<body>" + getStr(content) + "  </body>\n" +
                                "</html>";
                        webView.setWebViewClient(new WebViewClient());//不调用第三方浏览器
                        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//适应屏幕

                        // A null base URL gives the page no origin, so the content must carry
                        // absolute resource URLs.
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

                        loadingLayout.setVisibility(View.GONE);

                        // The live-link row is shown only when the topic names a live stream. Its
                        // click handler in bindListeners opens topic.getLiveUrl() with
                        // ACTION_VIEW.
                        if (topic.getLiveName() != null) {
                            liveText.setText(topic.getLiveName());
                        } else {
                            liveText.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public final void loadMessages() {
        // Example: member 12, topic 7 and page 3 give .../msg/list/12/5/7/3, followed by the app
        // parameters that UrlBuilder appends.
        String url = "https://api.topic-app.example/apiv3/app/a2i/msg/list/" + memberId + "/5/" + topicId + "/" + page;
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "msg_list", false) {

            @Override
            public void onError(VolleyError error) {
                // This failure path is repeated for a non-zero code and for an exception. It
                // clears loading so that paging can retry, and it undoes the page++ from
                // onScrollToEnd. Example: a failed page 3 sets page back to 2, so the next scroll
                // asks for page 3 again.
                error.printStackTrace();
                hideFooterViews();
                loading = false;
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("response=", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray array = obj.getJSONObject("data").getJSONArray("list");

                        // On success, parseMessages clears loading and merges or replaces the
                        // list.
                        parseMessages(array);
                    } else {
                        hideFooterViews();
                        loading = false;
                        if (page > 1) {
                            page--;
                        }
                    }

                    // Runs on both the success and the non-zero-code paths. The list sits inside a
                    // scroll view, so its height has to be re-measured after every data change.
                    adapter.notifyDataSetChanged();
                    updateListHeight(listView);

                } catch (Exception e) {
                    e.printStackTrace();
                    hideFooterViews();
                    loading = false;
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };

    }

    public final void bindListeners() {
        sendCommentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guests are sent to the login screen instead of posting a comment. The text they
                // typed stays in the box.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getApplicationContext(),
                            LoginByWxActivity.class);
                    startActivity(i);//做登录还是继续评论
                    return;
                }
                String comment = commentEdit.getText().toString();
                Log.e("TAG", "onClick: " + comment);
                // A comment made only of whitespace is rejected with a toast and never sent.
                if (comment.trim().equals("")) {
                    ToastUtil.showCenterToast(getApplicationContext(), "请输入内容！");
                } else {
                    // The submitting flag blocks a second send while one is in flight. Every
                    // callback path in sendComment clears it again.
                    if (!submitting) {
                        hideSoftKeyboard();//隐藏键盘
                        submitting = true;
                        sendComment();
                    }
                }
            }
        });

        liveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Reads topic, which loadTopic sets. The row is hidden when no live name came
                // back.
                Uri content_url = Uri.parse(topic.getLiveUrl());
                intent.setData(content_url);
                startActivity(intent);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The footer row sits at index msgList.size(), so this test keeps footer taps from
                // opening a comment.
                if (position != msgList.size()) {
                    try {
                        Intent i = new Intent(getApplicationContext(),
                                EveryDayTopicMsgDetails.class);
                        i.putExtra("item_id", msgList.get(position).getId());

                        startActivity(i);
                        Log.e("TAG", "onItemClick: " + msgList.get(position).getId());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Only hides the footer's progress and text. The footer row itself stays in the list.
     */
    public final void hideFooterViews() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    /**
     * ListView wraps this adapter together with the footer that initViews added. MsgAdapter itself
     * counts only msgList.
     */
    public final void initAdapter() {
        adapter = new MsgAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 动态设置ListView的高度
     *
     * @param listView
     */
    public final void updateListHeight(ListView listView) {
        // Returns null before initAdapter has run, in which case the height is left alone.
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        ViewGroup.LayoutParams params;
        // Rows are measured at screen width minus 40 dp, AT_MOST. Example: 1080 px at density 3
        // gives 1080 - 120 = 960 px. An UNSPECIFIED height spec lets each row take its
        // full natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels
                - dip2px(this, 40), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        // listView.getAdapter() returns the wrapper that includes the footer row, so the footer is
        // counted and measured as well. Dividers sit only between rows: with a 2 px divider and 5
        // rows it adds 8 px.
        totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        // Writing the summed height into the layout params lets the outer scroll view, rather than
        // the ListView, do the scrolling.
        params = this.listView.getLayoutParams();
        params.height = totalHeight;
        this.listView.setLayoutParams(params);
    }


    /**
     * 隐藏软键盘
     */
    public final void hideSoftKeyboard() {
        //隐藏键盘
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input manager is active and the focused view has a
        // window token. Otherwise it does nothing.
        boolean isOpen = manager.isActive();
        if (isOpen) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(this.getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * Binds every view, hides the scroll view until the topic loads, and wires up the share button
     * and the keyboard watcher. It must run after inflater is set and before initAdapter.
     */
    public final void initViews() {
        titleText = (TextView) findViewById(R.id.codeTxtAppTitle);
        listView = (ListView) findViewById(R.id.listView);
        scrollView = (CustomScrollView) findViewById(R.id.sv_scroll);
        scrollView.setOnScrollChangeListener(EveryDayTopicDetail.this);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        shareImage = (ImageView) findViewById(R.id.share_infor);
        sendCommentText = (TextView) findViewById(R.id.send_comment);
        liveText = (TextView) findViewById(R.id.yingke_tv);
        commentEdit = (EditText) findViewById(R.id.tetv_edit);
        webView = (WebView) findViewById(R.id.webview);
        topicImage = (RoundHomeImgView) findViewById(R.id.iv_image);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        editLayout = (LinearLayout) findViewById(R.id.et_edit);
        loadingLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getApplicationContext(),
                            LoginByWxActivity.class);
                    startActivity(i);
                    return;
                }
                // Sharing needs the topic's title, body and photo, so the button does nothing
                // until loadTopic has succeeded.
                if (topic == null) {
                    return;
                }
                openShareDialog();

            }
        });

        /*
            监听键盘弹出 进行UI显示调整
         */
        editLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard's height is inferred as root view height minus the bottom of the
                // visible frame. Example: a 2340 px root with r.bottom of 1500 gives 840, which is
                // over 200, so the keyboard counts as shown.
                Rect r = new Rect();
                editLayout.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = editLayout.getRootView().getHeight();
                //计算键盘的高度
                int heightDiff = screenHeight - r.bottom;

                if (heightDiff > 200) { // 这个值可以根据需要调整
                    // Layout params change only on a transition. setLayoutParams causes a fresh
                    // layout pass that calls this listener again, and the flag stops that pass
                    // from redoing the work.
                    if (!keyboardShown) {
                        keyboardShown = true;
                        sendCommentText.setVisibility(View.VISIBLE);
                        // While the keyboard is up, the edit box takes weight 9 and loses its
                        // right margin, leaving room for the send button that was just shown. When
                        // it hides, weight 1 and a 40 px right margin come back.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 9);
                        params.setMargins(40, 20, 0, 20);
                        commentEdit.setLayoutParams(params);
                        Log.e("TAG", "onGlobalLayout: 软键盘显示");
                    }
                } else {
                    if (keyboardShown) {
                        keyboardShown = false;
                        sendCommentText.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        params.setMargins(40, 20, 40, 20);
                        commentEdit.setLayoutParams(params);
                        Log.e("TAG", "onGlobalLayout: 软键盘隐藏");
                    }
                }
            }
        });

        // Inflated with no parent, because ListView supplies the layout params when the view is
        // added as a footer.
        footerView = (LinearLayout) (inflater.inflate(R.layout.listview_footer,
                null, false));
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);

        // Added before initAdapter sets the adapter, so the list's getAdapter returns a wrapper
        // that includes this footer row.
        listView.addFooterView(footerView);
    }

    /**
     * Tracks the last keyboard state that was acted on, so the global layout listener reacts only
     * to changes.
     */
    public boolean keyboardShown = false;

    /**
     * Turns a page of JSON comments into EveryDayTopicMsg objects with Jackson, ignoring unknown
     * fields. Non-empty pages are merged into msgList. An empty page ends paging and shows either
     * "no comments" (on page 1) or the no-more-data text.
     */
    public final void parseMessages(JSONArray array) {

        try {
            // Page 1 means a fresh list, so earlier entries are dropped before merging.
            if (page == 1) {
                msgList.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            if (array.length() > 0) {
                for (int i = 0; i < length; i++) {
                    EveryDayTopicMsg msg = mapper.readValue(array.getJSONObject(i).toString(),
                            EveryDayTopicMsg.class);
                    // Skips any message that msgList.contains reports as present, going by
                    // EveryDayTopicMsg's equals. This keeps a page from adding rows twice.
                    if (!msgList.contains(msg)) {
                        msgList.add(msg);
                    }
                }

            } else {
                // Both branches set noMoreData. They differ only in the footer text: "暂无评论！" when
                // page 1 is empty, the no-more-data string for later pages.
                if (page == 1 && array.length() == 0) {
                    //没有任何消息
                    noMoreData = true;
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText("暂无评论！");
                } else {
                    noMoreData = true;//设置没有更多数据
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(
                            getString(R.string.message_board_no_more_data)
                    );
                }
            }
            // Reached only when no parse exception was thrown. It re-enables scroll-to-end paging.
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True from the moment a comment is sent until its request fails or returns. While true,
     * further taps on send are ignored.
     */
    public boolean submitting = false;

    /**
     * Records a TOPIC_SHARE event with the app version and platform, then hands the topic's title,
     * body, photo and two share URLs to ShareDialogActivity. It needs a non-null topic, which the
     * share click handler checks.
     */
    public final void openShareDialog() {
        Map<String, Object> segment = new HashMap<>();
//        版本和平台
        segment.put("appVersion", "Android" + CrashApplication.version);
        segment.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TOPIC_SHARE", segment, 1);
        // Both share URLs carry the member id as refid. They are passed as share_url and
        // tw_share_url for the dialog to choose from.
        String url1 = "https://wx.topic-app.example/todaytopic/" + topicId + "?refid=" + memberId;
        String url2 = "https://h5.share-site.example/topic/detail/" + topicId + "?refid=" + memberId;
        String subject = topic.getTitle();
        String body = topic.getContent();
        String imgUrl = topic.getPhoto();
        String recordId = String.valueOf(topicId);
        Intent intent = new Intent(EveryDayTopicDetail.this, ShareDialogActivity.class);
        intent.putExtra("share_url", url1);
        intent.putExtra("tw_share_url", url2);
        intent.putExtra("share_title", subject);
        intent.putExtra("share_body", body);
        intent.putExtra("share_img", imgUrl);
        intent.putExtra("record_id", recordId);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", "topic");
        startActivity(intent);
    }


    /**
     * Records a TOPIC_COMMENT event, then posts the comment as form fields. On code 0 the new
     * comment is added at the top of the list without reloading.
     */
    public final void sendComment() {
        Map<String, Object> segment = new HashMap<>();
//        版本和平台
        segment.put("appVersion", "Android" + CrashApplication.version);
        segment.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TOPIC_COMMENT", segment, 1);
        String url = "https://api.topic-app.example/apiv3/app/a2i/msg/addComment";
        url = UrlBuilder.appendAppParams(url);

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(memberId));
        map.put("product", "5");
        map.put("item_id", String.valueOf(topicId));
        // The text is read again at send time, so it is whatever the box holds when the request is
        // built.
        map.put("content", commentEdit.getText().toString());
        map.put("source", "Android");
        Log.e("TAG", "submitComment: " + map);
        new AuthRequest(getApplicationContext(), Request.Method.POST, url, "msg_addComment", map, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                submitting = false;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                try {
                    submitting = false;
                    JSONObject result = new JSONObject(response);

                    // A non-zero code only clears submitting. No toast is shown and the typed text
                    // is kept. The failure toast comes only from an exception.
                    if (result.getInt("code") == 0) {
                        commentEdit.setText("");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                        EveryDayTopicMsg thisMsg = mapper.readValue(result.getJSONObject("data").getJSONObject("item").toString(),
                                EveryDayTopicMsg.class);
                        // Added at index 0 so the new comment shows first. The list height is then
                        // re-measured to fit one more row.
                        msgList.add(0, thisMsg);

                        adapter.notifyDataSetChanged();

                        updateListHeight(listView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    submitting = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_commen_defeat), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Set by a row's like tap just before updateLike runs. The like response is applied to
     * whichever row this index names when it arrives.
     */
    public int clickedPosition = 0;

    /**
     * Records a TOPIC_ZAN event and posts the like. From the returned like list it rebuilds the
     * clicked row's likes, updates that row's icon and count directly, stores isZan when present,
     * and then redraws the list.
     */
    public final void updateLike(int createdID, int msgID, ImageView zanImage, TextView zanTextView) {
        Map<String, Object> segment = new HashMap<>();
//        版本和平台
        segment.put("appVersion", "Android" + CrashApplication.version);
        segment.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TOPIC_ZAN", segment, 1);
        String url = "https://api.topic-app.example/apiv3/app/a2i/msg/addLike";
        url = UrlBuilder.appendAppParams(url);

        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", String.valueOf(memberId));
        map.put("msgid", String.valueOf(msgID));
        map.put("msguid", String.valueOf(createdID));
        map.put("source", "Android");
        Log.e("TAG", "submitComment: " + map);

        new AuthRequest(getApplicationContext(), Request.Method.POST, url, "msg_addlike", map, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                try {
                    JSONObject result = new JSONObject(response);

                    int state = result.getInt("code");
                    if (state == 0) {

                        // The returned list is the full set of likes for the message, not a delta,
                        // so the old list is cleared and replaced.
                        JSONArray list = result.getJSONObject("data").getJSONArray("list");

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        List<EveryDayTopicMsg.ZanListBean> zan = new ArrayList<>();
                        // Clears the stored like list before parsing, so if parsing throws
                        // part-way the row is left with no likes until setZanList runs.
                        msgList.get(clickedPosition).getZanList().clear();
                        for (int i = 0; i < result.getJSONObject("data").getJSONArray("list").length(); i++) {
                            EveryDayTopicMsg.ZanListBean msg = mapper.readValue(result.getJSONObject("data").getJSONArray("list").getJSONObject(i).toString(),
                                    EveryDayTopicMsg.ZanListBean.class);
                            if (!msgList.contains(msg)) {
                                zan.add(msg);
                            }
                        }

                        // The icon is highlighted when any like was created by the current member,
                        // and grey otherwise. Example: likes from users 3 and 12 with member 12
                        // give the highlighted icon. An empty list skips the loop, so the check
                        // below sets grey.
                        for (int i = 0; i < zan.size(); i++) {
                            if (zan.get(i).getCreatedUserId() == memberId) {
                                zanImage.setBackgroundResource(R.drawable.topic_zan_t);

                                break;
                            } else {
                                zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                            }
                        }
                        if (zan.size() == 0) {
                            zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                        }

                        // The count shown is the size of the new list, written straight into the
                        // row's views before the adapter redraws.
                        zanTextView.setText(zan.size() + "");
                        // isZan is applied only when the field is present and not JSON null.
                        // Otherwise the row keeps its previous value.
                        if (!result.getJSONObject("data").isNull("isZan")) {
                            boolean isZan = result.getJSONObject("data").getBoolean("isZan");
                            msgList.get(clickedPosition).setIsZan(isZan);
                        }
                        msgList.get(clickedPosition).setZanList(zan);

                        adapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Converts dp to px, rounding to the nearest whole pixel. Example: 40 dp at density 2.75 gives
     * 110 + 0.5 = 110.5, which truncates to 110.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inner class, so it reads the activity's msgList, inflater and imageOptions, and its like
     * taps call updateLike.
     */
    public class MsgAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across inserts such as a new
            // comment at index 0.
            return position;
        }

        /**
         * 用于带颜色的文字
         */
        public final SpannableString colorText(String text, String color, int start, int end) {
            // Colours the characters from start up to, but not including, end. Example: the name
            // "Ann" gives "Ann：hi" with end 4, which covers the name and the full-width colon. A
            // colour string that cannot be parsed is caught, and the text comes back uncoloured.
            SpannableString spannableString = new SpannableString(text);
            try {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
                spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spannableString;
        }

        /**
         * Uses the ViewHolder pattern. It sets every visibility and listener on each bind, because
         * recycled views keep the state of their last row.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.topic_msg_item, parent, false);

                holder = new ViewHolder();
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                holder.zanLayout = (LinearLayout) view.findViewById(R.id.ll_zan);
                holder.timeText = (TextView) view
                        .findViewById(R.id.time);
                holder.nameText = (TextView) view
                        .findViewById(R.id.name);
                holder.msgCountText = (TextView) view
                        .findViewById(R.id.msg_len);
                holder.zanCountText = (TextView) view
                        .findViewById(R.id.zan_len);
                holder.contentText = (TextView) view.findViewById(R.id.content);
                holder.zanImage = (ImageView) view.findViewById(R.id.zan_img);
                holder.replyText1 = (TextView) view.findViewById(R.id.content_in_1);
                holder.replyText2 = (TextView) view.findViewById(R.id.content_in_2);
                holder.replyMoreText = (TextView) view.findViewById(R.id.content_in_3);
                holder.photoImage = (RoundHomeImgView) view.findViewById(R.id.iv_image);

                view.setTag(holder);
            } else {

                holder = (ViewHolder) view.getTag();
            }
            // Any exception while binding is caught, and the view is returned partly filled, so
            // one bad comment does not crash the list.
            try {
                holder.nameText.setText(msgList.get(position).getUserName());
                holder.timeText.setText(msgList.get(position).getCreatedAt());
                Log.e("TAG", "getView: " + msgList.get(position));
                holder.zanCountText.setText(String.valueOf(msgList.get(position).getZanList().size()));
                holder.msgCountText.setText(String.valueOf(msgList.get(position).getReplyList().size()));
                // With two or more replies, the first two are shown with names greyed, plus a
                // "共N条评论>" total. One reply shows only the first line, and none hides all three.
                if (msgList.get(position).getReplyList().size() >= 2) {
                    holder.replyText1.setVisibility(View.VISIBLE);
                    holder.replyText2.setVisibility(View.VISIBLE);
                    holder.replyMoreText.setVisibility(View.VISIBLE);
                    String content1 = msgList.get(position).getReplyList().get(0).getUserName() + "：" + msgList.get(position).getReplyList().get(0).getContent();
                    holder.replyText1.setText(colorText(content1, "#999998", 0, msgList.get(position).getReplyList().get(0).getUserName().length() + 1));
                    String content2 = msgList.get(position).getReplyList().get(1).getUserName() + "：" + msgList.get(position).getReplyList().get(1).getContent();
                    holder.replyText2.setText(colorText(content2, "#999998", 0, msgList.get(position).getReplyList().get(1).getUserName().length() + 1));
                    holder.replyMoreText.setText("共" + String.valueOf(msgList.get(position).getReplyList().size() + "条评论>"));
                } else if (msgList.get(position).getReplyList().size() == 1) {
                    holder.replyText1.setVisibility(View.VISIBLE);
                    holder.replyText2.setVisibility(View.GONE);
                    holder.replyMoreText.setVisibility(View.GONE);
                    String content1 = msgList.get(position).getReplyList().get(0).getUserName() + "：" + msgList.get(position).getReplyList().get(0).getContent();
                    holder.replyText1.setText(colorText(content1, "#999998", 0, msgList.get(position).getReplyList().get(0).getUserName().length() + 1));
                } else {
                    holder.replyText1.setVisibility(View.GONE);
                    holder.replyText2.setVisibility(View.GONE);
                    holder.replyMoreText.setVisibility(View.GONE);
                }
                holder.contentText.setText(msgList.get(position).getContent());
                ImageLoader.getInstance().displayImage(
                        msgList.get(position).getUserPhoto(),
                        holder.photoImage, imageOptions);
                // The like icon comes from the server's isZan flag, not from searching the like
                // list as updateLike does.
                if (msgList.get(position).isIsZan()) {
                    holder.zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                } else {
                    holder.zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                }
                // holder is assigned in two branches, so it is not effectively final and the
                // anonymous listener cannot capture it. This copy can be captured.
                ViewHolder finalHolder = holder;
                // The listener is replaced on each bind so it captures this row's position, not
                // the one a recycled view had before.
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("TAG", "getView: " + msgList.get(position));
                        try {
                            clickedPosition = position;
                            int createUID = msgList.get(position).getCreatedUserId();
                            int msgID = msgList.get(position).getId();
                            updateLike(createUID, msgID, finalHolder.zanImage, finalHolder.zanCountText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Static, so it holds no reference to the activity. It is stored in each row view's tag to
     * avoid repeated findViewById lookups.
     */
    public static class ViewHolder {
        public LinearLayout zanLayout, contentLayout;
        public TextView nameText, timeText, zanCountText,
                contentText, msgCountText;
        public RoundHomeImgView photoImage;
        public ImageView zanImage;
        public TextView replyText1;
        public TextView replyText2;
        public TextView replyMoreText;
    }


    /**
     * Forces the font scale back to 1 each time resources are fetched, so the system font size
     * does not resize text. dip2px and updateListHeight also go through this override.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {

            Configuration configuration = resources.getConfiguration();
            // updateConfiguration runs only when the scale differs, so later calls return at once.
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    //去除所有img标签的style属性
    public String getStr(String html) {
        // Splits the HTML on "<img" and rebuilds it, removing the first style="..." attribute
        // inside each img tag. Example: a<img style="w:1" src=x> becomes a<img  src=x>. Text with
        // no img tag comes back unchanged.
        String[] pieces = html.split("<img", 0);
        for (int i = 0; i < pieces.length; i++) {
            String s = "";
            // Piece 0 is the text before the first img tag. It resets html so that later pieces
            // are appended to it, not to the original string.
            if (i != 0) {
                int p = pieces[i].indexOf(">");
                String substring0 = pieces[i].substring(0, p);//要找属性的完整内容
                // The style attribute is looked for only before the tag's first '>', so a style
                // attribute elsewhere in the text is left alone.
                int p1 = substring0.indexOf("style=\"");
                if (p1 != -1) {
                    String substring01 = pieces[i];
                    p1 = 7 + p1;
                    int p2 = substring01.substring(p1).indexOf("\"");

                    // p1 has been moved past style=" and p2 is the closing quote measured from
                    // there. Joining the part before the attribute with the part after that quote
                    // drops the attribute but keeps the space before it.
                    s = pieces[i].substring(0, p1 - 7) + pieces[i].substring(p1).substring(p2 + 1);
                    pieces[i] = "<img" + s;
                } else {
                    pieces[i] = "<img" + pieces[i];
                }
                html += pieces[i];
            } else {
                // Resetting html from piece 0 is what makes the appends below rebuild the text
                // instead of doubling it.
                html = pieces[0];
            }
        }
        return html;
    }

}
