/*
 * Shows one news article. On creation it reads the article id from the launching intent and the
 * user id from the application, then sends a GET request for the article JSON. The response fills
 * the header text views and a WebView. Before display, the HTML has its strong tags renamed and
 * inline style attributes removed from img tags, and it is wrapped in a small stylesheet. The
 * parsed article is kept in the news field, which both share buttons read. Sharing sends
 * logged-out users to login, and below API 33 it first needs the external-storage write
 * permission, resuming through onRequestPermissionsResult.
 */
package net.syrivik.mima96.activity.material;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.ui.CustomScrollView;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class MaterialNewsDetailActivity extends Activity implements CustomScrollView.OnScrollListener{

    public Context context;
    public List<EveryDayTopicMsg> topicMsgs = new ArrayList<>();
    /**
     * Null until a response with code 0 has been parsed; shareNews returns without doing anything
     * while it is null.
     */
    public News news;
    public int pageNo = 1;
    public int newsId;
    public int userId;
    public DisplayImageOptions displayOptions;
    public CustomScrollView scrollView;
    public ProgressBar progressBar;
    public LinearLayout webviewContainer;
    public WebView webView;
    public ImageButton backButton;
    public TextView titleView;
    public TextView timeView;
    public TextView hitsView;
    public TextView resultTitleView;
    public ImageView shareInfoButton;
    public TextView shareButton;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to pick out this
     * request's result from any others.
     */
    public int writePermissionRequestCode = 1;

    private void loadNewsDetail() {
        // The query carries the user id and the article id, so onCreate must assign both before
        // this method runs.
        String uri = "https://api.sample-host.example/apiv3/app/a2i/material/index/v8/newsDetail?userId="+userId+"&id="+newsId;
        uri = UrlBuilder.appendAppParams(uri);
        new AuthRequest(context,Request.Method.GET,uri,"news_detail",false) {
            @Override
            public void onError(VolleyError error) {
                // On a request failure both the content and the spinner are hidden, leaving an
                // empty screen.
                error.printStackTrace();
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                // The spinner is hidden before parsing, so it goes away even on a non-zero code or
                // a parse error.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 0 counts as success; any other code shows the server's message
                    // field as a toast and leaves the scroll view's visibility unchanged.
                    if(code == 0){
                        scrollView.setVisibility(View.VISIBLE);
                        JSONObject jsonDataObject = jsonObject.getJSONObject("data");
                        JSONObject jsonNewsObject = jsonDataObject.getJSONObject("news");


                        ObjectMapper mapper = new ObjectMapper();
                        // Fields of the news object that News does not declare are ignored instead
                        // of making readValue throw.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
                        news = mapper.readValue(jsonNewsObject.toString(), News.class);
                        titleView.setText(news.getTitle());
                        hitsView.setText(String.valueOf(news.getHits()));
                        timeView.setText(news.getCreatetime());
                        resultTitleView.setText(news.getTitle());

                        // Only strong tag names are replaced. <strong> becomes an unknown <normal>
                        // tag that renders unbolded, and the article text keeps the word.
                        String html = news.getContent().replaceAll("(</?)strong\\b","$1normal");
                        // The style block makes images fill the width and paints paragraph and
                        // span text grey, for spans nested up to three deep.
                        String messages = "<html>\n" +
                                "<head>\n" +
                                "\t<style>\n" +
                                "\timg{width:100%}p{color:#666666}p p{color:#666666}span{color:#666666}span span{color:#666666}span span span{color:#666666}\n" +
                                "\t</style>\n" +
                                "\t</head><body>"+
                                getStr(html)+
                                "  </body>\n" +
                                "</html>";
                        // Setting a plain WebViewClient keeps link navigation inside this WebView
                        // instead of handing it to a browser app.
                        webView.setWebViewClient(new WebViewClient());
                        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        webView.loadDataWithBaseURL(null, messages, "text/html", "utf-8", null);


                    }else{
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any JSON, mapping or null error in the success path lands here and hides the
                    // content.
                    e.printStackTrace();
                    scrollView.setVisibility(View.GONE);
                }
            }
        };

    }

    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests get a toast and the LoginByWxActivity screen instead of the share dialog.
                if(CrashApplication.isGuester()){
                    Toast.makeText(context,getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context,LoginByWxActivity.class);
                    startActivity(intent);
                }else {
                    // From API 33 on (above S_V2) the storage permission is not checked. On older
                    // systems an ungranted permission is requested, and sharing continues only in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 || ContextCompat.checkSelfPermission(MaterialNewsDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        shareNews();
                    } else {
                        // 请求权限
                        ActivityCompat.requestPermissions(MaterialNewsDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writePermissionRequestCode);
                    }
                }
            }
        });
        // Same flow as the share-info icon, bound to the share text button.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CrashApplication.isGuester()){
                    Toast.makeText(context,getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context,LoginByWxActivity.class);
                    startActivity(intent);
                }else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 || ContextCompat.checkSelfPermission(MaterialNewsDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        shareNews();
                    } else {
                        // 请求权限
                        ActivityCompat.requestPermissions(MaterialNewsDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writePermissionRequestCode);
                    }
                }
            }
        });


    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        resultTitleView = (TextView) findViewById(R.id.txtCountResultTitle);
        shareInfoButton = (ImageView) findViewById(R.id.share_infor);
        shareButton = (TextView) findViewById(R.id.share);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        // The activity itself is the scroll listener, which is why it implements the three scroll
        // callbacks below.
        scrollView.setOnScrollChangeListener(this);

        titleView = (TextView) findViewById(R.id.title);
        hitsView = (TextView) findViewById(R.id.number);
        timeView = (TextView) findViewById(R.id.time);

        webView = (WebView) findViewById(R.id.webView);
        webviewContainer = (LinearLayout) findViewById(R.id.linearLayout_webview);
    }

    /**
     * The scroll callbacks do nothing, so scrolling only moves the view.
     */
    @Override
    public void onScrollToStart() {

    }

    @Override
    public void onScrollToEnd() {

    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    private void shareNews(){
        // Covers a tap or a permission grant that arrives before the article has loaded or after
        // the load failed.
        if (news == null) {
            return;
        }
        Map<String, Object> segmentationMap = new HashMap<String,Object>();
        segmentationMap.put("appVersion", "Android" + CrashApplication.version);
        segmentationMap.put("appPlat", "Android");
        // Records one NEWS_SHARE event in Countly, tagged with the app version and the platform.
        Countly.sharedInstance().events().recordEvent("NEWS_SHARE", segmentationMap, 1);

        Intent intent = new Intent(context, ShareDialogActivity.class);
        // The link is built from the article id and the current user id as refid, and the title is
        // used as both the share title and the body.
        intent.putExtra("share_url","https://h5.sample-host.example/cm/news/"+news.getId()+"?refid="+userId);
        intent.putExtra("share_title",news.getTitle());
        intent.putExtra("share_body",news.getTitle());
        intent.putExtra("share_img",news.getPhoto());
        // record_id goes as a string built from the id, while record_id2 is an int fixed at -1.
        intent.putExtra("record_id",""+news.getId());
        intent.putExtra("record_id2",-1);
        intent.putExtra("type", ModuleType.NEWS.getCode());
        startActivity(intent);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 10.3 dp
        // gives 20.6 + 0.5 = 21.1, which truncates to 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Strips the style attribute from every img tag in the given html.
     */
    public String getStr(String content) {
        // Splitting on "<img" drops that marker, so index 0 is the text before the first image and
        // is kept as is, while every later piece begins inside an img tag and gets "<img" put
        // back. Empty input yields a single empty piece and returns "".
        String [] strings = content.split("<img");
        String result = "";
        for (int i = 0; i < strings.length; i++) {
            if (i != 0) {
                int position = strings[i].indexOf(">");
                String tmp = strings[i].substring(0, position);
                // The search for style=" covers only the tag up to its first ">", so a style on
                // later markup in the same piece is left alone, and only the first style attribute
                // of each tag is removed.
                int indexStart = tmp.indexOf("style=\"");
                if (indexStart != -1) {
                    // quoteIndex is counted from just past the 7 characters of style=", so it
                    // points at the attribute's closing quote.
                    int quoteIndex = strings[i].substring(indexStart+7).indexOf("\"");
                    String beforeStyle = strings[i].substring(0, indexStart);
                    // For ` style="width:50px" src="a.png">`, indexStart is 1 and quoteIndex is
                    // 10, so the tag becomes `<img  src="a.png">`.
                    String afterStyle = strings[i].substring(indexStart+7).substring(quoteIndex+1);
                    String tmpStr = beforeStyle+afterStyle;
                    strings[i] ="<img"+tmpStr;
                }else{
                    strings[i] = "<img" + strings[i];
                }

                // Text after the tag's ">" stays in the same piece and is appended unchanged.
                result = result + strings[i];
            } else {
                result = strings[0];
            }
        }
        return result;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_news_detail);

        Intent intent = getIntent();
        // A missing id extra yields 0, which is still sent in the request.
        newsId = intent.getIntExtra("id",0);

        // The placeholder drawable is shown both while an image loads and when it fails; images
        // are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


        // context and userId are set before initViews, setListeners and loadNewsDetail because the
        // listeners and the request read them.
        context = MaterialNewsDetailActivity.this;
        userId = CrashApplication.getInstance().getUid();
        initViews();
        setListeners();
        loadNewsDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     *
     * @param requestCode The request code the permissions were requested with
     * @param permissions The requested permissions
     * @param grantResults The grant results for the corresponding permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == writePermissionRequestCode) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is checked, since the request asked for a single
                // permission.
                shareNews();

            } else {
                // On denial only a toast is shown; the share is dropped until the user taps a
                // share button again.
                Toast.makeText(MaterialNewsDetailActivity.this,"权限已被禁止",Toast.LENGTH_SHORT).show();
            }
        } else {
            // Results for other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
