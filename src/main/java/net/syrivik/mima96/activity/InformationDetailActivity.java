/*
 * Shows one news item chosen by the "id" intent extra, with its HTML body in a WebView that can be
 * collapsed to a fixed height or expanded, followed by a paged list of comments with like buttons
 * and reply previews. onCreate registers a receiver, builds the views, then starts two independent
 * requests: one for the article detail and one for the first comment page. The comments live in
 * messageList, which the adapter, the receiver and the paging, submit and like callbacks all
 * share. After each change the code calls notifyDataSetChanged, and after size changes it also
 * calls measureListHeight. Paging is driven by the scroll view's end callback, guarded by the
 * loading and noMoreData flags, and page is rolled back when a request fails. Leaving through the
 * back button or the back key broadcasts "refresh_information" before finishing.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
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

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.ui.CustomScrollView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the scroll view's listener so that scrolling to the bottom requests the next page of
 * comments.
 */
public class InformationDetailActivity extends Activity implements CustomScrollView.OnScrollListener {
    private MessageAdapter adapter;
    private ProgressBar footerProgress;
    private TextView footerText;
    private LinearLayout footerView;
    private EditText messageInput;
    private TextView sendButton;
    private ListView listView;
    private News news;
    private ImageButton backButton;
    private TextView timeView;
    private TextView titleView;
    private TextView numberView;
    private TextView messageView;
    private LinearLayout editLayout;
    /**
     * Set just before submitComment and cleared in both of its callbacks, so extra taps on send
     * are ignored while a request is running.
     */
    private boolean submitting = false;
    private DisplayImageOptions imageOptions;
    /**
     * Position of the comment whose like area was tapped; getView sets it right before calling
     * submitLike, which reads it once to pick the message to update.
     */
    private int selectedIndex = 0;
    private WebView webView;
    private Context context;
    private TextView imageBgView;
    private LinearLayout webLayout;
    private TextView openText;
    private LinearLayout openLayout;
    /**
     * True while the article is shown at full height; the open button toggles it and loadDetail
     * resets it to false.
     */
    private boolean expanded;
    /**
     * News id from the intent, or 0 when the extra is missing; it goes into the detail URL, the
     * comment list URL and the comment form.
     */
    private int id;
    /**
     * Read in onCreate before the first list request, because the list URL contains it, and read
     * again in each onStart.
     */
    private int uid;
    private CustomScrollView scrollView;
    private ProgressBar progressBar;
    private TextView imageBg;

    /**
     * Backing data for MessageAdapter; adapter position equals list index, and the footer row
     * takes position size().
     */
    private List<EveryDayTopicMsg> messageList = new ArrayList<EveryDayTopicMsg>();

    // Removes the style attribute from each <img> tag so the page CSS decides the image width.
    public String getStr(String html) {
        // Example: for a<img style="w:1" src="x">b the split gives "a" and the rest; style is
        // found at 1, the quoted value is cut out, and the result is a<img  src="x">b with the
        // rest of the tag unchanged.
        String strList[] = html.split("<img");
        String result = "";
        for (int i = 0; i < strList.length; i++) {
            if (i != 0) {
                // The style search is limited to the text before the first ">", so style
                // attributes of later tags in the same piece are kept, and only the first style in
                // the tag is removed.
                int partLen = strList[i].indexOf(">");
                String part = strList[i].substring(0, partLen);
                int styleIndex = part.indexOf("style=\"");
                if (styleIndex != -1) {
                    String content_1 = strList[i].substring(0, styleIndex);
                    // 7 is the length of style=" so tmp starts at the attribute's value; the next
                    // quote ends that value.
                    String tmp = strList[i].substring(styleIndex + 7);
                    int content2Length = tmp.indexOf("\"");
                    String content_2 = content_1 + tmp.substring(content2Length + 1);
                    // split dropped the "<img" delimiter, so it is put back on every piece after
                    // the first.
                    strList[i] = "<img" + content_2;
                } else {
                    strList[i] = "<img" + strList[i];
                }
                result += strList[i];
            } else {
                // Piece 0 is the text before the first image and is kept unchanged.
                result = strList[0];
            }
        }
        return result;
    }

    private int page = 1;
    private boolean loading = true;

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infomation_detail_activity);
        // 0 when the extra is missing; every request below uses this value.
        id = getIntent().getIntExtra("id", 0);

        // The same placeholder shows while loading and for empty URIs; avatars are cached in
        // memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mzy_list_load)
                .showImageForEmptyUri(R.drawable.mzy_list_load).cacheInMemory(true).cacheOnDisk(true).build();
        context = this;
        uid = CrashApplication.getInstance().getUid();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_infor_pl2");
        // With RECEIVER_NOT_EXPORTED only broadcasts from this app are delivered; onDestroy
        // unregisters the receiver.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // The views and the adapter must exist before the listeners and the request callbacks use
        // them.
        initViews();
        bindListeners();
        loadDetail();
        loadMessages();
        // loading starts as true from its field initialiser, so onScrollToEnd cannot start a
        // second request until the first page has been handled.
        hideFooter();


    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast carries an updated comment under "rate"; each entry with the same id
            // is replaced at its own index, so the order and the row positions stay the same.
            if (action.equals("refresh_infor_pl2")) {
                EveryDayTopicMsg rate = (EveryDayTopicMsg) intent.getSerializableExtra("rate");
                for (int i = 0; i < messageList.size(); i++) {
                    if (rate.getId() == messageList.get(i).getId()) {
                        messageList.remove(i);
                        messageList.add(i, rate);
                    }

                }
                // The list size does not change here, so the height is not measured again.
                adapter.notifyDataSetChanged();
            }
        }

    };

    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_btn);
        imageBg = (TextView) findViewById(R.id.txtCountResultTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        // Registers this activity, so onScrollToEnd drives the paging.
        scrollView.setOnScrollChangeListener(this);
        titleView = (TextView) findViewById(R.id.title);
        numberView = (TextView) findViewById(R.id.number);
        timeView = (TextView) findViewById(R.id.time);
        webView = (WebView) findViewById(R.id.webView);

        imageBgView = (TextView) findViewById(R.id.image_bg);
        webLayout = (LinearLayout) findViewById(R.id.linearLayout_webview);
        openLayout = (LinearLayout) findViewById(R.id.linearLayout_open);
        openText = (TextView) findViewById(R.id.open);
        editLayout = (LinearLayout) findViewById(R.id.linearLayout_edit);

        messageView = (TextView) findViewById(R.id.message);
        messageInput = (EditText) findViewById(R.id.message_et);
        sendButton = (TextView) findViewById(R.id.send_comment);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // The footer row holds the spinner and the status text; it sits at position
        // messageList.size(), and the item click handler excludes that position.
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);

    }

    public final void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the screen that opened this one to refresh; onKeyDown sends the same
                // broadcast.
                Intent intent = new Intent();
                intent.setAction("refresh_information");
                sendBroadcast(intent);
                finish();

            }
        });
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the input bar; submitComment hides it again only after a successful post.
                editLayout.setVisibility(View.VISIBLE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to the login screen, and nothing is posted.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                } else {
                    // Text made of only whitespace counts as empty and is not sent.
                    if (!messageInput.getText().toString().trim().equals("")) {
                        if (!submitting) {
                            hideKeyboard();
                            submitting = true;
                            submitComment();
                        }
                    } else {
                        ToastUtil.showCenterToast(getApplicationContext(), "请输入内容！");
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                } else {
                    // Position messageList.size() is the footer, so clicks there do nothing; the
                    // catch also covers any index that is out of range.
                    if (position != messageList.size()) {
                        try {
                            Intent intent = new Intent(getApplicationContext(), InformationRateDetailActivity.class);
                            // The comment's own id is passed as "item_id" to the reply detail
                            // screen.
                            intent.putExtra("item_id", messageList.get(position).getId());
                            startActivity(intent);
                            Log.e("TAG", "onItemClick: " + messageList.get(position).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing sets a fixed height of 300dp, shows the overlay view and the shaped
                // background; expanding uses wrap_content, hides the overlay and clears the
                // background.
                if (expanded) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(context, 300));
                    params.setMargins(0, 0, 0, 0);
                    webLayout.setLayoutParams(params);
                    expanded = false;
                    openText.setText("展开全文");
                    imageBgView.setVisibility(View.VISIBLE);
                    openLayout.setBackgroundResource(R.drawable.infor_detail_shape);
                } else {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    webLayout.setLayoutParams(params);
                    expanded = true;
                    openText.setText("收起");
                    imageBgView.setVisibility(View.GONE);
                    openLayout.setBackgroundResource(R.color.transparent);
                }
            }
        });
    }

    private void loadDetail() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cm/news/get/" + id);
        // The request starts when it is constructed, and its callbacks update the views.
        new AuthRequest(context, Request.Method.GET, url, "news_detail", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On a network error the whole scroll view is hidden, so neither the article nor
                // the comments show.
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {

                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    // Code 0 means success; any other code only shows the server's message as a
                    // toast.
                    if (object.getInt("code") == 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        JSONObject data = object.getJSONObject("data");
                        JSONObject jsonObject = data.getJSONObject("item");
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are skipped instead of failing the whole mapping.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        news = mapper.readValue(jsonObject.toString(), News.class);
                        titleView.setText(news.getTitle());
                        numberView.setText("阅读: " + news.getHits());
                        timeView.setText(news.getCreatetime());
                        // Replaces only strong tag names. The WebView does not know the resulting
                        // <normal> tag, so formerly bold text shows in the normal weight.
                        String content = news.getContent().replaceAll("(</?)strong\\b", "$1normal");
                        // img width 100% can take effect because getStr removed the inline image
                        // styles; text in p and span, nested up to three levels, is set to grey.
                        String page = "<html>\n<head>\n\t<style>\n\timg{width:100%}p{color:#666666}p p{color:#666666}span{color:#666666}span span{color:#666666}span span span{color:#666666}\n\t" +
                                "</style>\n\t</head><body>" + getStr(content) + "  </body>\n</html>";
                        // A plain WebViewClient makes link taps load inside this WebView instead
                        // of being passed to another app.
                        webView.setWebViewClient(new WebViewClient());
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        // The page is loaded from the string as UTF-8 with no base URL.
                        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
                        // The article starts collapsed at 300dp, the same state the open button's
                        // collapse branch sets.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(context, 300));
                        params.setMargins(0, 0, 0, 0);
                        webLayout.setLayoutParams(params);
                        expanded = false;
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or mapping failure hides the content, just as a network error does.
                    scrollView.setVisibility(View.GONE);
                }
            }
        };

    }

    public int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: at density 3.0, 300dp gives 900.5, which truncates to 900;
        // at 1.5, 15dp gives 22.5 + 0.5, which is 23.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void loadMessages() {
        // The path holds uid, a fixed 8, the news id and the 1-based page number.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/list/" + uid + "/8/" + id + "/" + page);
        Log.i("url=", url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "msg_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Every failure path clears loading, so a later scroll to the end can retry.
                hideFooter();
                loading = false;
                // Moves back to the page that failed so the next scroll-to-end asks for it again.
                if (page > 0) page--;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("response=", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A non-zero code is handled like a failure: the footer is hidden, loading is
                    // cleared and page is rolled back.
                    if (object.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = object.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        loadComments(array);

                    } else {
                        hideFooter();
                        loading = false;
                        if (page > 0) page--;
                    }

                    // Runs on both the success path and the non-zero path, because the ListView's
                    // height is set by hand and must follow the row count.
                    adapter.notifyDataSetChanged();
                    measureListHeight(listView);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideFooter();
                    loading = false;
                    if (page > 0) page--;
                }
            }
        };

    }


    private void loadComments(JSONArray array) {
        try {
            // Page 1 replaces the list; later pages append to it.
            if (page == 1) {
                messageList.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int len = array.length();

            if (array.length() > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject item = array.getJSONObject(i);
                    EveryDayTopicMsg message = mapper.readValue(item.toString(), EveryDayTopicMsg.class);
                    // Skips messages that the list already holds, as judged by
                    // EveryDayTopicMsg.equals.
                    if (!messageList.contains(message)) {
                        messageList.add(message);
                    }
                }
                // A non-empty page leaves noMoreData false, so the next scroll to the end asks for
                // another page.
                hideFooter();
            } else if (page == 1 && array.length() == 0) {//首页暂无评论
                // Nothing in this class resets noMoreData, so paging stops for the rest of this
                // screen's life.
                noMoreData = true;
                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText("暂无评论！");
            } else {//全部加载完成
                noMoreData = true;
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getString(R.string.message_board_no_more_data));
            }
            // Clears loading after any of the three cases, which lets onScrollToEnd run again.
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitComment() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/addComment");
        // Form fields for the post; item_id ties the comment to this news id, and the content is
        // trimmed the same way as in the empty check.
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(uid));
        map.put("product", "8");
        map.put("item_id", String.valueOf(id));
        map.put("content", messageInput.getText().toString().trim());
        map.put("source", "Android");
        Log.e("TAG", "submitComment: "+map );
        new AuthRequest(context, Request.Method.POST, url, "msg_addComment", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                // Cleared on both the error and the success paths so the user can try again.
                submitting = false;
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                submitting = false;
                Log.i("result", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        // The input is cleared only on code 0; otherwise the typed text stays for
                        // a retry.
                        messageInput.setText("");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                        JSONObject data = object.getJSONObject("data");
                        JSONObject item = data.getJSONObject("item");
                        EveryDayTopicMsg message = mapper.readValue(item.toString(), EveryDayTopicMsg.class);

                        // The new comment is put at the top instead of reloading, so page and
                        // noMoreData stay unchanged.
                        messageList.add(0, message);
                        adapter.notifyDataSetChanged();
                        measureListHeight(listView);

                        editLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                }
            }

        };

    }

    private void submitLike(final int oid, final int msgid, final ImageView imageView, final TextView tvZan) {
        // Taken once when the call starts, so a later tap that changes selectedIndex cannot
        // redirect this response.
        final EveryDayTopicMsg target = messageList.get(selectedIndex);

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/addLike");
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(uid));
        map.put("msgid", String.valueOf(msgid));
        // oid is the comment author's id, sent as msguid; msgid is the comment's id.
        map.put("msguid", String.valueOf(oid));
        map.put("source", "Android");
        Log.e("TAG", "submitComment: " + map);
        new AuthRequest(context, Request.Method.POST, url, "msg_addlike", map, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray zanList = data.getJSONArray("list");

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        List<EveryDayTopicMsg.ZanListBean> zanListBeans = new ArrayList<>();
                        // The old list is emptied here and replaced with the new one further down.
                        target.getZanList().clear();
                        for (int i = 0; i < object.getJSONObject("data").getJSONArray("list").length(); i++) {
                            EveryDayTopicMsg.ZanListBean bean = mapper.readValue(object.getJSONObject("data").getJSONArray("list").getJSONObject(i).toString(), EveryDayTopicMsg.ZanListBean.class);
                            if (!messageList.contains(bean)) {
                                zanListBeans.add(bean);
                            }
                        }
                        // The icon becomes liked if any liker has the current uid and stays gray
                        // otherwise. Example: likers 5 and 7 with uid 7 set gray first, then
                        // liked, then break.
                        for (int i = 0; i < zanListBeans.size(); i++) {
                            if (zanListBeans.get(i).getCreatedUserId() == uid) {
                                imageView.setBackgroundResource(R.drawable.topic_zan_t);
                                break;
                            } else {
                                imageView.setBackgroundResource(R.drawable.topic_zan_gray);
                            }
                        }
                        // With no likers the loop body never runs, so gray is set here.
                        if (zanListBeans.size() == 0) {
                            imageView.setBackgroundResource(R.drawable.topic_zan_gray);
                        }
                        // The shown count is the size of the list the server returned.
                        tvZan.setText(String.valueOf(zanListBeans.size()));
                        // isZan is updated only when the key is present and not null; otherwise
                        // the old flag stays.
                        if (!object.getJSONObject("data").isNull("isZan")) {
                            boolean isZan = object.getJSONObject("data").getBoolean("isZan");
                            target.setIsZan(isZan);
                        }
                        target.setZanList(zanListBeans);
                        // The redraw makes getView set the icon again from isZan, so the flag
                        // decides what finally shows.
                        adapter.notifyDataSetChanged();




                    }
                    Log.e("TAG", "onResponse: "+target.getZanList().size());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }
            }


        };
    }

    /**
     * Hides only the spinner and the text; the footer row itself stays in the list.
     */
    private void hideFooter(){
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    // Gives the list its full content height so it can sit inside the scroll view.
    private void measureListHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Rows are measured at most as wide as the screen minus 40dp.
        int width = getResources().getDisplayMetrics().widthPixels - (dip2px(this, 40));

        int totalHeight = 0;
        int specWM = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);

        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // An UNSPECIFIED height spec lets each row report its full height.
            listItem.measure(specWM, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        // Dividers sit only between rows. For example, 3 comments plus the footer at 100px each
        // with a 2px divider give 400 + 2 * 3 = 406.
        totalHeight = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A fixed pixel height, so every change to the row count needs a new call.
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when an input method is active and a focused view has a window token;
        // otherwise it does nothing.
        if (inputMethodManager.isActive()) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held key act only once; returning true consumes the key, so
        // the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setAction("refresh_information");
            sendBroadcast(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty: of this listener, only the end-of-scroll callback is used.
     */
    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    /**
     * Set once an empty page comes back; it blocks further paging.
     */
    boolean noMoreData;

    @Override
    public void onScrollToEnd() {
        // Example: after page 1 loads, loading is false, so page becomes 2 and a request starts;
        // loading stays true until that response has been handled.
        if (!loading && !noMoreData) {
            Log.e("TAG", "onScrollToEnd: " + "====================in");
            loading = true;
            page++;
            // Shows the spinner and the loading text in the footer while the request runs.
            footerText.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            loadMessages();
            footerText.setText(getString(R.string.address_book_loading));
        }
    }

    /**
     * Left empty: the start-of-scroll callback has no use here.
     */
    @Override
    public void onScrollToStart() {

    }

    /**
     * Reads messageList directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    public class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A recycled row reuses its ViewHolder, so findViewById runs only once for each
            // inflated row.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.topic_msg_item, parent, false);
                holder = new ViewHolder();
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.msgCountView = (TextView) convertView.findViewById(R.id.msg_len);
                holder.zanCountView = (TextView) convertView.findViewById(R.id.zan_len);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.zanImage = (ImageView) convertView.findViewById(R.id.zan_img);
                holder.contentIn1 = (TextView) convertView.findViewById(R.id.content_in_1);
                holder.contentIn2 = (TextView) convertView.findViewById(R.id.content_in_2);
                holder.contentIn3 = (TextView) convertView.findViewById(R.id.content_in_3);
                holder.avatarImage = (RoundHomeImgView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.nameView.setText(messageList.get(position).getUserName());
                holder.timeView.setText(messageList.get(position).getCreatedAt());
                Log.e("TAG", "getView: "+messageList.get(position) );
                holder.zanCountView.setText(String.valueOf(messageList.get(position).getZanList().size()));
                holder.msgCountView.setText(String.valueOf(messageList.get(position).getReplyList().size()));
                // Two or more replies show the first two and a total-count line; one reply shows
                // only the first; none hides all three. Visibility is set on every branch because
                // a recycled row keeps its old state.
                if (messageList.get(position).getReplyList().size() >= 2) {
                    holder.contentIn1.setVisibility(View.VISIBLE);
                    holder.contentIn2.setVisibility(View.VISIBLE);
                    holder.contentIn3.setVisibility(View.VISIBLE);
                    String replyText = messageList.get(position).getReplyList().get(0).getUserName() + "：" + messageList.get(position).getReplyList().get(0).getContent();
                    // The span covers the name plus the full-width colon. Example: name "Amy"
                    // colours characters 0 to 3, end exclusive, which is "Amy：".
                    holder.contentIn1.setText(buildColoredText(replyText, "#999998", 0, messageList.get(position).getReplyList().get(0).getUserName().length() + 1));
                    replyText = messageList.get(position).getReplyList().get(1).getUserName() + "：" + messageList.get(position).getReplyList().get(1).getContent();
                    holder.contentIn2.setText(buildColoredText(replyText, "#999998", 0, messageList.get(position).getReplyList().get(1).getUserName().length() + 1));
                    holder.contentIn3.setText("共" + String.valueOf(messageList.get(position).getReplyList().size()) + "条评论>");
                } else if (messageList.get(position).getReplyList().size() == 1) {
                    holder.contentIn1.setVisibility(View.VISIBLE);
                    holder.contentIn2.setVisibility(View.GONE);
                    holder.contentIn3.setVisibility(View.GONE);
                    String replyText = messageList.get(position).getReplyList().get(0).getUserName() + "：" + messageList.get(position).getReplyList().get(0).getContent();
                    holder.contentIn1.setText(buildColoredText(replyText, "#999998", 0, messageList.get(position).getReplyList().get(0).getUserName().length() + 1));
                } else {
                    holder.contentIn1.setVisibility(View.GONE);
                    holder.contentIn2.setVisibility(View.GONE);
                    holder.contentIn3.setVisibility(View.GONE);
                }
                holder.contentView.setText(messageList.get(position).getContent());
                ImageLoader.getInstance().displayImage(messageList.get(position).getUserPhoto(), holder.avatarImage, imageOptions);
                // The icon is set from isZan on every bind, so recycled rows do not keep another
                // comment's state.
                if (messageList.get(position).isIsZan()) {
                    holder.zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                } else {
                    holder.zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                }
                // holder is assigned more than once, so the inner listener needs this separate
                // final copy.
                ViewHolder finalHolder = holder;
                // The listener is replaced on every bind, so a recycled row acts on the position
                // it now shows.
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("TAG", "getView: "+messageList.get(position) );
                        try {
                            if (CrashApplication.isGuester()) {
                                Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, LoginByWxActivity.class);
                                startActivity(intent);
                                return;
                            }
                            // Must be set before submitLike, which reads it to pick the target
                            // message.
                            selectedIndex = position;
                            submitLike(messageList.get(position).getCreatedUserId(), messageList.get(position).getId(), finalHolder.zanImage,finalHolder.zanCountView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }

        /**
         * indexEnd is exclusive. A bad colour or a range outside the string is caught, and the
         * text comes back without colour.
         */
        public final SpannableString buildColoredText(String string, String color, int indexStart, int indexEnd) {
            SpannableString spannableStr = new SpannableString(string);
            try {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
                spannableStr.setSpan(colorSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spannableStr;
        }
    }

    /**
     * Holds the child views of one row; it is stored as the row's tag and read back when the row
     * is recycled.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView contentIn1;
        TextView contentIn2;
        TextView contentIn3;
        ImageView zanImage;
        TextView msgCountView;
        TextView zanCountView;
        RoundHomeImgView avatarImage;
        LinearLayout zanLayout;
        LinearLayout contentLayout;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again each time the screen becomes visible, so later likes and comments use the
        // current user id.
        uid = CrashApplication.getInstance().getUid();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
    }
}
