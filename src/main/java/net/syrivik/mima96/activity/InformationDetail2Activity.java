/*
 * Shows one news article, picked by the "id" intent extra, with its cover image, title, hit count,
 * time and HTML body in a WebView, and below it a paged comment list where logged-in users can
 * post comments and likes. onCreate binds views and listeners, then starts the article request and
 * the first comment-page request. Their AuthRequest callbacks fill the shared comments list,
 * notify CommentAdapter and stretch the ListView to its full content height so that it scrolls
 * inside the CustomScrollView. The scroll offset, compared with the scaled cover height, switches
 * the title bar between a transparent overlay and an opaque white bar. A broadcast receiver swaps
 * in updated comments by id, and leaving the screen broadcasts a refresh action.
 */
package net.syrivik.mima96.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import androidx.annotation.Nullable;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.ui.CustomScrollView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

public class InformationDetail2Activity extends Activity {
    /**
     * Stays visible until the article request answers; both its success and error callbacks hide
     * it.
     */
    private ProgressBar progressBar;
    private RelativeLayout recommendLayout;
    /**
     * Height in pixels of the cover bitmap after scaling to screen width, set in
     * loadImageFromNetwork. Until the image arrives it is 0, so the scroll threshold (0 minus
     * 45dp) is negative and any scroll event selects the opaque title bar.
     */
    private int imageHeight;

    private RelativeLayout headerLayout;

    private ImageView coverImage;// 封面图
    private ImageButton backButton;// 返回
    private TextView titleBarView;// 标题栏标题
    private ImageView shareImage;

    private TextView titleView;// 标题
    private TextView hitsView;// 浏览量
    private TextView timeView;// 时间
    private WebView contentWebView;
    private CustomScrollView scrollView;//滚动视图控件


    private TextView commentButton;//评论按钮
    private EditText commentEdit;//评论输入区域
    private TextView sendCommentButton;//评论提交按钮
    private ListView commentList;//评论列表区域
    private CommentAdapter commentAdapter;//评论列表适配器
    private Context context;// 上下文对象
    private DisplayImageOptions imageOptions;//图片加载属性
    private News news;// 资讯内容
    /**
     * Defaults to 0 when the extra is missing. It is used in the article URL, the comment-list
     * URL, the comment post parameters and the share link.
     */
    private int newsId;//资讯编号
    private int userId;

    /**
     * The one list behind CommentAdapter. parseCommentArray appends pages to it, postComment
     * inserts at index 0, refreshReceiver replaces entries by id, and postLike rewrites one
     * entry's like list.
     */
    List<EveryDayTopicMsg> comments = new ArrayList<EveryDayTopicMsg>();

    private LinearLayout footerLayout;



    private LinearLayout commentLayout;//评论输入区域
    /**
     * Starts true so that onScrollToEnd cannot ask for page 2 before the first page's response has
     * cleared it.
     */
    private boolean isLoading = true;
    /**
     * Set to true as soon as a page comes back empty. The shown code never resets it, so paging
     * stops for the rest of this activity's life.
     */
    private boolean noMoreData;
    private TextView footerMoreText;
    private ProgressBar footerProgress;
    /**
     * Page numbers are 1-based. A response for page 1 clears the list before it adds rows, so page
     * 1 always replaces and later pages append.
     */
    private int pageNumber=1;
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void makeStatusBarTransparent(Activity activity){
        // Drawing system bar backgrounds is what lets setStatusBarColor take effect. Clearing the
        // translucent-status flag and setting a transparent color lets the cover image show
        // through under the status bar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    // 接收界面刷新请求
    BroadcastReceiver refreshReceiver =   new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_infor_pl2")) {
                EveryDayTopicMsg  result=(EveryDayTopicMsg)intent.getSerializableExtra("rate");

                for (int i=0;i<comments.size();i++) {
                    if (result.getId()==comments.get(i).getId()) {
                        // Removing and then adding at i keeps the size unchanged, so the loop
                        // bounds stay valid. The loop goes on after a match, so every entry with
                        // that id is replaced.
                        comments.remove(i);
                        comments.add(i,result);
                    }
                }
                commentAdapter.notifyDataSetChanged();

            }
        }

    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.infomation_detail2_activity);
        newsId = this.getIntent().getIntExtra("id", 0);

        context = this;
        // Display options for comment avatars: one drawable as placeholder during loading and on
        // failure, cached in memory and on disk.
        imageOptions=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_fail)
                .showImageOnFail(R.drawable.load_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        getStatusBarHeight(context);
        makeStatusBarTransparent(this);
        // Read at creation and again in onStart, so a login started from this screen changes the
        // value used by later requests.
        userId=CrashApplication.getInstance().getUid();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_infor_pl2");
        // 注册接收刷新列表
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Order matters: initViews assigns the view fields that setupListeners and both request
        // callbacks dereference, so it has to run first.
        initViews();
        setupListeners();
        loadNewsDetail();
        loadComments();

        // Keeps the paging footer hidden until a scroll to the end or an empty page shows it.
        hideFooterViews();
    }

    private void setupListeners() {
        // 点击返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the same refresh_information broadcast as the hardware back key in
                // onKeyDown, so both ways of leaving behave alike.
                Intent intent = new Intent();
                intent.setAction("refresh_information");
                sendBroadcast(intent);
                InformationDetail2Activity.this.finish();
            }
        });

        // 点击分享按钮
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On S_V2 and below, writing external storage needs a runtime grant. If it is
                // missing, the code asks for it and returns; onRequestPermissionsResult then calls
                // shareNews or shows the settings dialog. On newer levels sharing starts directly.
                if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2){
                    // 需要动态申请权限
                    if (ContextCompat.checkSelfPermission(InformationDetail2Activity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // 需要申请权限
                        ActivityCompat.requestPermissions(InformationDetail2Activity.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        return;
                    }
                }

                shareNews();
            }
        });
        // 点击评论按钮
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reveals the input row. A successful post hides it again.
                commentLayout.setVisibility(View.VISIBLE);
            }
        });
        // 点击评论提交按钮
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login instead. When they come back, onStart reloads userId,
                // so the next post uses the new account.
                if(CrashApplication.isGuester()){
                    Toast.makeText(context,getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                String comment = commentEdit.getText().toString().trim();
                // Blank or whitespace-only input gets a toast. isSubmittingComment blocks repeat
                // taps until postComment's callback clears it, on success or error.
                if (!comment.equals("")){
                    if (!isSubmittingComment) {
                        closeKeyboard();
                        isSubmittingComment = true;
                        postComment();
                    }
                }else{
                    ToastUtil.showCenterToast(getApplicationContext(), "请输入内容！");
                }
            }
        });
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(CrashApplication.isGuester()){
                    Toast.makeText(context,getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                }else {
                    // ListView positions include the footer added in initViews, placed after all
                    // data rows. With 3 comments the footer is position 3 == comments.size(), and
                    // it is ignored.
                    if (position!=comments.size()) {
                        try {
                                // Opens the reply detail screen for the tapped comment, passing
                                // its id as "item_id".
                                Intent intent = new Intent(getApplicationContext(), InformationRateDetailActivity.class);
                                intent.putExtra("item_id", comments.get(position).getId());
                                startActivity(intent);
                                Log.e("TAG", "onItemClick: " +comments.get(position).getId());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        // 滚动事件
        scrollView.setOnScrollChangeListener(new CustomScrollView.OnScrollListener() {

            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {

                Log.i("height=", imageHeight + "===" + y);
                // The switch point is the cover bottom minus the 45dp title bar. Example: a 600 px
                // cover at density 3 gives 600 - 135 = 465, so y >= 465 selects the opaque bar.
                if (y >= (imageHeight - dip2px(InformationDetail2Activity.this.context, 45))) {
                    // Opaque state: the bar shows the title in dark text with the dark back icon,
                    // the large in-page title fades out, and the status bar turns white with
                    // LIGHT_STATUS_BAR so its icons draw dark. These window flags are applied
                    // again on every scroll event.
                    titleBarView.setText("" + news.getTitle());
                    titleBarView.setTextColor(Color.parseColor("#333333"));
                    backButton.setBackgroundResource(R.drawable.back);

                    titleView.setAlpha(0);
                    recommendLayout.setBackgroundColor(Color.parseColor("#ffffff"));

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                } else {
                    // Transparent state: an empty bar title, the white back icon and a transparent
                    // status bar over the cover, which reverses every change made by the branch
                    // above.
                    titleBarView.setText("");
                    titleView.setAlpha(1);
                    recommendLayout.setBackgroundColor(Color.TRANSPARENT);
                    backButton.setBackgroundResource(R.drawable.back_white);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }


            }

            @Override
            public void onScrollToEnd() {
                // Both flags must be clear: isLoading stops overlapping page requests, and
                // noMoreData stops requests after an empty page.
                if (!isLoading && !noMoreData) {
                    Log.e("TAG", "onScrollToEnd: ====================in");
                    isLoading = true;
                    // The page is advanced before the request. Every failure path in loadComments
                    // steps it back, so the next scroll to the end asks for the same page again.
                    ++pageNumber;
                    // The footer shows a spinner and loading text until parseCommentArray or a
                    // failure path hides it.
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    loadComments();
                    footerMoreText.setText(getString(R.string.address_book_loading));
                }
            }

            @Override
            public void onScrollToStart() {

            }
        });

    }


    /**
     * Matched in onRequestPermissionsResult; results with any other code go to the superclass.
     */
    private final int permissionRequestCode = 1;

    /**
     * The dialog cannot be dismissed by tapping outside it.
     */
    public void showPermissionDialog() {
           // Because cancelable is false, the back key does not close it either. The only way out
           // is OK, which opens this app's details page in system settings, where the storage
           // permission can be granted by hand.
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle(getString(R.string.permisson_request));
           builder.setMessage(getString(R.string.permisson_intro));

           // 设置点击外部区域不可取消
           builder.setCancelable(false);

           // 确定按钮跳转到应用设置
           builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);

               }
           });
           builder.show();

    }

    //动态计算ListView显示高度
    private void setListViewHeightBasedOnChildren(ListView listView) {
        //获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Nothing to measure before an adapter is set.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Rows are measured at most the screen width minus 40dp. Example: 1080 px wide at density
        // 3 gives 1080 - 120 = 960 px. An UNSPECIFIED height spec lets each row take its
        // natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels - dip2px(this, 40), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) { //listAdapter.getCount()返回数据项的数目
            // Passing null as convertView inflates a new row for every item on every call, so the
            // cost grows with the number of loaded comments.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }
        //考虑分割线的高度
        totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);

        // The sum is set as the list's fixed height, so the ListView shows every row and leaves
        // scrolling to the outer CustomScrollView.
        ViewGroup.LayoutParams params = commentList.getLayoutParams();
        params.height = totalHeight;
        commentList.setLayoutParams(params);
    }

    private void hideFooterViews(){
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }



    /**
     * 关闭键盘
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus or the focused view has no window token, for example
        // after the input row has been hidden.
        if (imm.isActive() && this.getCurrentFocus() != null) {
            if (this.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    private void initViews() {
        progressBar = this.findViewById(R.id.progressBar);

        recommendLayout = this.findViewById(R.id.rl_recommend);

        headerLayout = this.findViewById(R.id.relativeLayout);
        coverImage = this.findViewById(R.id.image);
        backButton = this.findViewById(R.id.back_btn);
        backButton.setBackgroundResource(R.drawable.back);

        titleBarView = this.findViewById(R.id.txtCountResultTitle);
        shareImage = this.findViewById(R.id.share);

        titleView = this.findViewById(R.id.title);

        hitsView = this.findViewById(R.id.number);
        timeView = this.findViewById(R.id.time);
        contentWebView = this.findViewById(R.id.webView);

        scrollView = this.findViewById(R.id.scrollView);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        headerLayout.measure(w, h);

        // The title bar is 45dp high, the same 45dp used in the scroll threshold. Its top margin
        // equals the status bar height, so it sits just below the transparent status bar.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , dip2px(context, 45));

        layoutParams.setMargins( 0, getStatusBarHeight( context), 0, 0);
        recommendLayout.setLayoutParams(layoutParams);


        //绑定评论模块的界面元素和适配器对象
        commentLayout = this.findViewById(R.id.linearLayout_edit);
        commentButton= this.findViewById(R.id.message);
        commentEdit = this.findViewById(R.id.message_et);
        sendCommentButton= this.findViewById(R.id.send_comment);
        commentList= this.findViewById(R.id.listView);
        commentAdapter=new CommentAdapter();
        commentList.setAdapter(commentAdapter);
        // Inflated with no parent. Once added as a footer it becomes the last ListView position,
        // which the item click handler skips.
        footerLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.listview_footer, null, false);
        footerMoreText = footerLayout.findViewById(R.id.tvFooterMore);
        footerProgress = footerLayout.findViewById(R.id.list_footer_progress);

        commentList.addFooterView(footerLayout);

    }
    /**
     * 加载文章详情信息
     */
    private void loadNewsDetail() {

        // 数据请求地址
        String url = UrlBuilder.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/cm/news/get/" + newsId);
        Log.i("url=", url);

        // Callbacks run against this activity's views. Any failure to fetch hides the scroll view
        // and leaves only the title bar.
        new AuthRequest(context, Request.Method.GET, url, "news_detail", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {

                progressBar.setVisibility(View.GONE);

                // 解析返回数据
                try {
                    JSONObject json = new JSONObject(response);
                    // A code of 0 means success: the content and the comment and share buttons
                    // become visible. For any other code the server's "message" is shown and the
                    // scroll view stays as it was.
                    if (json.getInt("code") == 0) {
                        backButton.setBackgroundResource(R.drawable.back_white);
                        scrollView.setVisibility(View.VISIBLE);
                        commentButton.setVisibility(View.VISIBLE);
                        shareImage.setVisibility(View.VISIBLE);
                        JSONObject data = json.getJSONObject("data");

                        JSONObject object = data.getJSONObject("item");
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Ignoring unknown properties lets the server add fields without breaking
                        // parsing. The same setup is repeated in each parser in this class.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        news = objectMapper.readValue(object.toString(), News.class);

                        // Loaded through Volley rather than the image loader so that the scaled
                        // bitmap height can be stored in imageHeight for the scroll threshold.
                        loadImageFromNetwork(news.getPhoto(), coverImage);
                        titleView.setText(news.getTitle());
                        hitsView.setText("阅读: " + news.getHits());
                        timeView.setText(news.getCreatetime());
                        WebSettings ws;


                        // Only strong tag names are rewritten: <strong> becomes <normal>, an
                        // unknown tag, so bold text renders plain.
                        String content = news.getContent().replaceAll("(</?)strong\\b", "$1normal");
                        // The inline stylesheet forces images to the WebView's width. getStr first
                        // strips inline img style attributes, which would otherwise take
                        // precedence over this stylesheet rule.
                        String replacedString = "<html>\n" +
                                "<head>\n" +
                                "\t<style>\n" +
                                "\timg{width:100%}" +
                                "\t</style>\n" +
                                "\t</head><body>" + getStr(content)+ "  </body>\n" +
                                "</html>";

                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing it to another app.
                        contentWebView.setWebViewClient(new WebViewClient());
                        ws = contentWebView.getSettings();
                        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        // 加载html源码
                        contentWebView.loadDataWithBaseURL(null, replacedString, "text/html", "utf-8", null);


                    } else {
                        // 错误情况下提示
                        Toast.makeText(InformationDetail2Activity.this.context,
                                json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Malformed JSON, a missing field or a getStr failure all end here and hide
                    // the article.
                    e.printStackTrace();
                    scrollView.setVisibility(View.GONE);
                }

            }

        };

    }
    /**
     * 加载评论列表
     */
    private void loadComments() {

        // 数据请求地址
        String url = UrlBuilder.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/msg/list/" + userId + "/8/" + newsId
                + "/" + pageNumber);
        Log.i("url=", url);

        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "msg_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                hideFooterViews();
                isLoading = false;
                // Steps back the page that onScrollToEnd advanced. The guard keeps it from going
                // below 0.
                if (pageNumber > 0) {
                    pageNumber--;
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("response=", response);
                // 解析返回数据
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {// 获取成功
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONObject data = json.getJSONObject("data");
                        JSONArray jsonArray=data.getJSONArray("list");
                        // Success path: parseCommentArray merges the rows and clears isLoading
                        // itself.
                        parseCommentArray(jsonArray);
                    } else {
                        hideFooterViews();
                        isLoading = false;
                        if (pageNumber > 0) {
                            pageNumber--;
                        }
                    }
                    // Runs after both a success and a non-zero code, so the list height always
                    // matches the current rows once a response has been parsed.
                    commentAdapter.notifyDataSetChanged();

                    //动态设置容器的显示高度
                    setListViewHeightBasedOnChildren(commentList);
                }catch (Exception e) {
                    e.printStackTrace();
                    hideFooterViews();
                    isLoading = false;
                    if (pageNumber > 0) {
                        pageNumber--;
                    }
                }

            }

        };

    }
    /**
     * 将json数组转换成对象列表
     */
    private void parseCommentArray(JSONArray jsonArray) {
        try {
            // A response for page 1 replaces the whole list; later pages are appended.
            if(pageNumber == 1){
                comments.clear();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = jsonArray.length();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    EveryDayTopicMsg topicMsg = objectMapper.readValue(object.toString(), EveryDayTopicMsg.class);

                    // The duplicate check depends on EveryDayTopicMsg's equality, so a comment
                    // that shifts between pages is not added twice.
                    if (!comments.contains(topicMsg)) {
                        comments.add(topicMsg);
                    }
                }
                hideFooterViews();
            }else {
                // An empty first page shows the "no comments" text; an empty later page shows the
                // "no more data" text. Both stop any further paging.
                if (pageNumber == 1 && jsonArray.length() == 0) {
                    noMoreData = true;
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText("暂无评论！");
                } else {
                    noMoreData = true;
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(getString(R.string.message_board_no_more_data));
                }
            }
            isLoading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享资讯
     */
    private void shareNews() {
        // news stays null until the article has loaded, so a share tap before that does nothing.
        if (news == null) {
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("appVersion", "Android" + CrashApplication.version);
        param.put("appPlat", "Android");
        // Records an analytics event tagged with the app version and platform, with a count of 1.
        // postComment and postLike record events the same way.
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent( "KUBAO_SHARE", param, 1);

        // 构造分享地址
        String shareUrl = "https://h5.sample-app.example/cm/news/" + newsId + "?refid="+CrashApplication.getInstance().getUid();
        Log.i("url=", shareUrl);

        String title = "" + news.getTitle();
        String body = "" + news.getTitle();

        // 构造分享参数
        Intent intent = new Intent(context, ShareDialogActivity.class);
        // Falls back to a fixed launcher image URL when the article has no blank-free second
        // photo.
        if ( StringUtils.isNotBlank(news.getPhoto2())) {
            intent.putExtra("share_img",  news.getPhoto2());
        } else {
            intent.putExtra("share_img", "https://cdn.sample-app.example/img/ic_launcher136.png");
        }

        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", body);
        // The share screen receives the article id as a string and the uid as "record_id2", with
        // "type" set to "infor".
        intent.putExtra("record_id", "" + newsId);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", "infor");
        startActivity(intent);

    }

    private void postComment(){
        Map<String, Object> param = new HashMap<>();
        param.put("appVersion", "Android" + CrashApplication.version);
        param.put("appPlat", "Android");
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent( "KUBAO_COMMENT", param, 1);

        String url = UrlBuilder.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/msg/addComment");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(userId));
        params.put("product",  String.valueOf(8));
        params.put("item_id", String.valueOf(newsId));
        // The text is read from the field again here, trimmed the same way as in the click
        // handler's check.
        params.put("content", commentEdit.getText().toString().trim());
        params.put("source", "Android");
        Log.e("TAG", "submitComment: "+params );
        new AuthRequest(context, Request.Method.POST, url, "msg_addComment", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                isSubmittingComment = false;
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                // Cleared before parsing, so a parse failure still lets the user try again.
                isSubmittingComment = false;
                Log.i("result", result);
                // 解析返回数据
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {

                        // The input is cleared only on code 0; after an error the typed text stays
                        // for a retry.
                        commentEdit.setText("");

                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                        EveryDayTopicMsg comment =  objectMapper.readValue(json.getJSONObject("data").getJSONObject("item").toString(),
                                EveryDayTopicMsg.class);
                        // If the server returns no avatar, the current user's cover path is used
                        // so that the new row still shows a picture.
                        if (!StringUtils.isNotBlank(comment.getUserPhoto())) {
                            comment.setUserPhoto(CrashApplication.getInstance().getCurrentUser().getCoverPath());
                        }

                        // New comments go to the top without changing pageNumber, so later pages
                        // keep loading from where they were.
                        comments.add(0, comment);

                        commentAdapter.notifyDataSetChanged();


                        //动态设置容器的显示高度
                        setListViewHeightBasedOnChildren(commentList);

                        // Hiding the input row on success means the comment button must be tapped
                        // again to write another comment.
                        commentLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.qiandao_failed), Toast.LENGTH_SHORT).show();
                }
            }

        };
    }
    private void postLike(int createdUserId ,int msgId,ImageView zanImage,TextView commLen){
        // Captured at once, so the response updates the row that was tapped even if
        // selectedPosition changes before the reply arrives.
        final int likedPosition = selectedPosition;
        Map<String, Object> param = new HashMap<>();
        param.put("appVersion", "Android" + CrashApplication.version);
        param.put("appPlat", "Android");
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent( "KUBAO_ZAN", param, 1);

        String url = UrlBuilder.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/msg/addLike");
        Map<String, String> params = new HashMap<String, String>();


        params.put("uid", String.valueOf(userId));
        params.put("msgid", String.valueOf(msgId));
        params.put("msguid", String.valueOf(createdUserId));
        params.put("source", "Android");
        Log.e("TAG", "submitComment: "+params );

        new AuthRequest(context, Request.Method.POST, url, "msg_addlike", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                // 解析返回数据
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {

                            // The server sends back the comment's complete like list. It replaces
                            // the local list instead of adding one entry, which keeps the count
                            // correct for both liking and unliking.
                            JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                            ObjectMapper objectMapper = new ObjectMapper();
                            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            List<EveryDayTopicMsg.ZanListBean> zanList = new ArrayList<>();
                            // likedPosition is the row tapped for this request. The server's
                            // full like list replaces that comment's list.
                            comments.get(likedPosition).getZanList().clear();
                            for (int i=0;i<json.getJSONObject("data").getJSONArray("list").length();i++){
                               EveryDayTopicMsg.ZanListBean likesList =  objectMapper.readValue(json.getJSONObject("data")
                                       .getJSONArray("list").getJSONObject(i).toString(),EveryDayTopicMsg.ZanListBean.class);
                               if (!comments.contains(likesList)) {
                                   zanList.add(likesList);
                               }

                            }


                            // Each non-matching entry sets the grey icon until an entry from the
                            // current user sets the highlighted icon and stops the loop. An empty
                            // list skips the loop, hence the separate grey case below.
                            for (int i=0;i<zanList.size();i++) {
                                if (zanList.get(i).getCreatedUserId() == userId) {
                                    zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                                    break;
                                } else {
                                    zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                                }
                            }
                            if (zanList.size()==0) {
                                zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                            }

                            // The tapped row's count is updated right away, before the adapter
                            // redraws it.
                            commLen.setText(String.valueOf(zanList.size()));

                        // isZan is applied only when the response has a non-null value. After
                        // notifyDataSetChanged, getView draws the icon from isZan, which can
                        // replace the icon set above.
                        if (!json.getJSONObject("data").isNull("isZan")) {
                            boolean isZan = json.getJSONObject("data").getBoolean("isZan");
                            comments.get(likedPosition).setIsZan(isZan);
                        }
                        comments.get(likedPosition).setZanList(zanList);

                        commentAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }
            }

        };
    }
    /**
     * Set by a row's like tap just before postLike is called; postLike copies it into
     * likedPosition.
     */
    private int selectedPosition=0;
    /**
     * 获取状态栏高度
     * @param context context
     * @return 状态栏高度
     */
    static public int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and converts it to pixels
        // for this device.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        result = context.getResources()
                .getDimensionPixelSize(resourceId);
        return result;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消接收界面刷新请求
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键时通知列表刷新后关闭
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setAction("refresh_information");
            sendBroadcast(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isSubmittingComment=false;
    /**
     * Binds each entry in comments to a topic_msg_item row. Item ids are simply positions, so they
     * change when a comment is inserted at the top.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        /**
         * 获取某个索引位置的数据项
         */
        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        /**
         * 获取某个索引位置项的标识值
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New rows get a ViewHolder stored as the view's tag; recycled rows reuse theirs and
            // skip the findViewById calls.
            if (convertView == null) {
                // 获取界面布局
                convertView = LayoutInflater.from(InformationDetail2Activity.this.context)
                        .inflate(R.layout.topic_msg_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.llContent=convertView.findViewById(R.id.ll_content);
                viewHolder.llZan=convertView.findViewById(R.id.ll_zan);
                viewHolder.time=convertView.findViewById(R.id.time);
                viewHolder.name=convertView.findViewById(R.id.name);
                viewHolder.msgLen=convertView.findViewById(R.id.msg_len);
                viewHolder.zanLen=convertView.findViewById(R.id.zan_len);
                viewHolder.content=convertView.findViewById(R.id.content);
                viewHolder.zanImage=convertView.findViewById(R.id.zan_img);
                viewHolder.contentIn1=convertView.findViewById(R.id.content_in_1);
                viewHolder.contentIn2=convertView.findViewById(R.id.content_in_2);
                viewHolder.contentIn3=convertView.findViewById(R.id.content_in_3);
                viewHolder.avatar = convertView.findViewById(R.id.iv_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                viewHolder.name.setText(comments.get(position).getUserName());
                viewHolder.time.setText(comments.get(position).getCreatedAt());
                Log.e("TAG", "getView: "+comments.get(position) );

                viewHolder.zanLen.setText(String.valueOf(comments.get(position).getZanList().size()));

                viewHolder.msgLen.setText(String.valueOf(comments.get(position).getReplyList().size()));
                // Recycled rows may still show the previous item's previews, so every branch sets
                // all three visibilities. Two or more replies show the first two plus a total
                // line, one reply shows one line, and none hides them all.
                if (comments.get(position).getReplyList().size()>=2) {
                    viewHolder.contentIn1.setVisibility(View.VISIBLE);
                    viewHolder.contentIn2.setVisibility(View.VISIBLE);
                    viewHolder.contentIn3.setVisibility(View.VISIBLE);
                    String formated = comments.get(position).getReplyList().get(0).getUserName() + "：" + comments.get(position).getReplyList().get(0).getContent();
                    // The span runs from 0 to the name length + 1, which covers the name and the
                    // full-width colon. Example: name "Li" gives "Li：hi", and the span 0..3
                    // colours "Li：".
                    viewHolder.contentIn1.setText(colorText(formated, "#999998", 0, comments.get(position).getReplyList().get(0).getUserName().length() + 1));
                    String formated2 = comments.get(position).getReplyList().get(1).getUserName() + "：" + comments.get(position).getReplyList().get(1).getContent();
                    viewHolder.contentIn2.setText(colorText(formated2, "#999998", 0, comments.get(position).getReplyList().get(1).getUserName().length() + 1));
                    viewHolder.contentIn3.setText("共" + String.valueOf(comments.get(position).getReplyList().size()) + "条评论>");
                }else if (comments.get(position).getReplyList().size()==1){
                    viewHolder.contentIn1.setVisibility(View.VISIBLE);
                    viewHolder.contentIn2.setVisibility(View.GONE);
                    viewHolder.contentIn3.setVisibility(View.GONE);
                    String formated = comments.get(position).getReplyList().get(0).getUserName() + "：" + comments.get(position).getReplyList().get(0).getContent();
                    viewHolder.contentIn1.setText(colorText(formated, "#999998", 0, comments.get(position).getReplyList().get(0).getUserName().length() + 1));
                }else{
                    viewHolder.contentIn1.setVisibility(View.GONE);
                    viewHolder.contentIn2.setVisibility(View.GONE);
                    viewHolder.contentIn3.setVisibility(View.GONE);
                }

                viewHolder.content.setText(comments.get(position).getContent());
                // The avatar uses the image loader with imageOptions, so missing or failed photos
                // show the placeholder drawable.
                ImageLoader.getInstance().displayImage(comments.get(position).getUserPhoto(), viewHolder.avatar,imageOptions);
                if (comments.get(position).isIsZan()){
                    viewHolder.zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                }else {
                    viewHolder.zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                }
                // The holder and position of this bind are captured for the click, so postLike
                // updates the icon and count views of the row that was tapped.
                ViewHolder finalViewHolder = viewHolder;
                viewHolder.llZan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.e("TAG", "getView: " +comments.get(position));
                        try {
                            if(CrashApplication.isGuester()){
                                Toast.makeText(context,getResources().getString(R.string.activity_login_warning),
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context,LoginByWxActivity.class);
                                startActivity(intent);
                                return ;
                            }else{
                                // Must be set before postLike, because postLike reads
                                // selectedPosition as its first step.
                                selectedPosition=position;
                                postLike(comments.get(position).getCreatedUserId(),comments.get(position).getId(),
                                        finalViewHolder.zanImage,finalViewHolder.zanLen);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                // A failure while binding is only logged; the row is still returned with whatever
                // it showed before.
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * 局部字体颜色
         * @param sourceStr  原字符串
         * @param color 要设置的字景色
         * @param startIndex    要设置的字体开始位置
         * @param endIndex  要设置的字体结束位置
         * @return  SpannableString 返回生成的字体
         */
        private SpannableString colorText(String sourceStr, String color, int startIndex, int endIndex) {
            SpannableString spannableString = new SpannableString(sourceStr);
            try {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spannableString;
        }

    }

    /**
     * One holder per inflated row, stored as the row view's tag by getView.
     */
    public static class ViewHolder {
        /** 渲染控件对象 */
        TextView time;
        RoundHomeImgView avatar;
        TextView name;
        TextView msgLen;
        TextView zanLen;
        TextView content;
        ImageView zanImage;
        TextView contentIn1;
        TextView contentIn2;
        TextView contentIn3;
        LinearLayout llZan;
        LinearLayout llContent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty results array, which happens when the request is interrupted, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限申请成功
                shareNews();
            } else {
                // On denial the settings dialog is shown, so the user can still grant storage
                // access by hand and then share.
                showPermissionDialog();
                // 权限申请失败，提示用户
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * dp 值转换为像素值
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 去掉正文中 img 标签的 style 属性
     */
    public String getStr(String string) {

        String  result = "";

        String[] pieces = string.split("<img");

        for (int i = 0; i < pieces.length; i++) {
            if (i!=0) {
                // If a piece contains no '>', this is -1 and substring throws; loadNewsDetail's
                // catch then hides the article.
                int lastPost = pieces[i].indexOf(">");

                String s = pieces[i].substring(0, lastPost);

                int index = s.indexOf("style=\"");

                if (index != -1) {

                    // Counts from just past style=" to its closing quote. Example: piece '
                    // style="width:50px" src="a.png">' gives index 1 and quoteIndex 10, and the
                    // piece becomes '<img  src="a.png">'.
                    int quoteIndex = pieces[i].substring(index + 7).indexOf("\"");

                    String stripped = pieces[i].substring(0, index) + pieces[i].substring(index + 7).substring(quoteIndex + 1, pieces[i].substring(index + 7).length());

                    pieces[i] = "<img" + stripped;


                } else {

                    // Tags without a style attribute only get back the "<img" that the split
                    // removed.
                    pieces[i] = "<img" + pieces[i];
                }

                result = result + pieces[i];

            }else {
                result=pieces[0];
            }
        }

        return result;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Refreshed every time the screen becomes visible, so returning from the login screen
        // updates the uid used in list, comment and like requests.
        userId=CrashApplication.getInstance().getUid();
        // Starts the analytics session for this activity; onStop ends it.
        ly.count.android.sdk.Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ly.count.android.sdk.Countly.sharedInstance().onStop();
    }

    /**
     * 加载图片
     *
     * @param url 图片地址
     */
    public void loadImageFromNetwork(String url, final ImageView imageView) {

        // Max width and height of 0 decode the image at full size, in RGB_565 at two bytes per
        // pixel, before it is scaled here.
        Request<Bitmap> imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    Display currentDisplay = ((WindowManager) getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int width = currentDisplay.getWidth();
                    int iwidth = response.getWidth();
                    int iheight = response.getHeight();
                    // Scales to the display width, keeping the aspect ratio. Example: a 1080 px
                    // screen and a 720x480 image give scale 1.5 and a 1080x720 bitmap, so
                    // imageHeight is 720.
                    float scale = (float) width / (float) iwidth;

                    Matrix m = new Matrix();
                    m.postScale(scale, scale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(response, 0, 0, iwidth, iheight, m, true);
                    imageView.setImageBitmap(scaledBitmap);
                    imageHeight = scaledBitmap.getHeight() ;
                } catch (Exception e) {
                    // If scaling fails, the launcher icon is shown and imageHeight keeps its
                    // earlier value.
                    Resources res = getResources();
                    final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
                    imageView.setImageBitmap(picture);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the launcher icon is shown and imageHeight stays unchanged,
                // so the scroll switch keeps using its earlier value.
                Resources res = getResources();
                final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
                imageView.setImageBitmap(picture);
            }
        });

        // 设置超时与重试策略
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));

        // 添加请求对象
        CrashApplication.getHttpQueue().add(imageRequest);
    }
}
