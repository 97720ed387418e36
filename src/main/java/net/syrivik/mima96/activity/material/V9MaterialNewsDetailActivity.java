/*
 * Shows one news article fetched by id and lets a logged-in user share it. onCreate reads the id,
 * binds the views, wires the click handlers, then sends an authenticated GET. The success callback
 * fills the header text views, stores the parsed News in newsDetail and renders the cleaned
 * content as HTML in the WebView. Both share controls pass the same guest and storage-permission
 * checks before reaching shareNews, which reads newsDetail and does nothing until a load has
 * succeeded. When one of those checks asks for storage permission, sharing resumes in
 * onRequestPermissionsResult if the user grants it.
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

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.ui.CustomScrollView;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

import ly.count.android.sdk.Countly;

/**
 * Implements the scroll listener so findViews can register this activity on the CustomScrollView.
 */
public class V9MaterialNewsDetailActivity extends Activity
        implements CustomScrollView.OnScrollListener {

    public DisplayImageOptions opts;

    /**
     * Stays null until onSuccess parses the article, and shareNews checks it before building a
     * share intent.
     */
    public News newsDetail = null;
    public int userId;
    public Context context;
    public int id;
    public ImageView share_infor;
    public ProgressBar progressBar;
    public CustomScrollView scrollView;
    public LinearLayout linearLayout_webview;
    public WebView webView;
    public List<EveryDayTopicMsg> mstList = new ArrayList<EveryDayTopicMsg>();
    public ImageButton back_btn;
    public TextView tvTitle;
    public TextView tv_forward;
    public TextView title;
    public TextView number;
    public TextView time;
    public int currentPage = 1;
    /**
     * The same value is passed to requestPermissions and compared in onRequestPermissionsResult,
     * so both must stay in sync.
     */
    public int PERMISSION_REQUEST_CODE = 0x01;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v9_material_news_detail);

        StatusBarHelper.setStatusBar(this, true);

        // Falls back to 0 when the caller put no "id" extra, and that 0 is then sent to the server
        // as the article id.
        id = this.getIntent().getIntExtra("id", 0);

        opts = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        context = this;

        CrashApplication myCrash = CrashApplication.getInstance();
        // Read once here and reused in the request URL and as the refid of the shared link.
        userId = myCrash.getUid();
        // Must run before the next two calls, because both dereference the view fields that
        // findViews assigns.
        findViews();
        bindClickListeners();
        loadNewsDetail();
    }

    private void loadNewsDetail() {

        String url = UrlBuilder.appendAppParams
                ("https://api.app.example/apiv3/app/a2i/material/index/v8/newsDetail?" + "userId=" + userId + "&" + "id=" + id);

        // No reference to the request is kept, so all UI changes happen in the onSuccess and
        // onError callbacks below.
        new AuthRequest(context, com.android.volley.Request.Method.GET, url,
                "news_detail", false) {

            @Override
            public void onSuccess(String pResponse) {

                // Hidden first so the spinner disappears whether the body reports success, an
                // error code or fails to parse.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(pResponse);
                    // A non-zero code leaves the scroll view as it was and only shows the server's
                    // message.
                    if (jsonObject.getInt("code") == 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject datanews = data.getJSONObject("news");

                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields do not make
                        // readValue throw.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // newsDetail is set before the views are filled, so if a later step throws
                        // it stays non-null and sharing still works.
                        newsDetail = objectMapper.readValue(datanews.toString(), News.class);

                        title.setText(newsDetail.getTitle());
                        number.setText(String.valueOf(newsDetail.getHits()));
                        time.setText(newsDetail.getCreatetime());
                        tvTitle.setText(newsDetail.getTitle());

                        // Only strong tag names are replaced, so <strong> tags become <normal>, which the
                        // WebView renders without bold.
                        String newsContent = newsDetail.getContent().replaceAll("(</?)strong\\b", "$1normal");

                        // The img rule stretches every image to the WebView width, and getStr
                        // strips inline styles first so they cannot override the rule.
                        String html = "<html>\n" + "<head>\n" + "\t<style>\n" +
                                "\timg" +
                                "{width:100%}" +
                                "\n" + "\t</style>\n" + "\t</head><body>"
                                + getStr(newsContent)
                                + "  </body>\n" + "</html>";
                        // A plain WebViewClient makes link taps load inside this WebView instead
                        // of handing them to another app.
                        webView.setWebViewClient(new WebViewClient());
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        // With a null base URL, the page is rendered from the string itself,
                        // encoded as UTF-8.
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    } else {

                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    // Any failure here, such as a missing key, a parse error or null content,
                    // hides the article area.
                    e.printStackTrace();
                    scrollView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(VolleyError pError) {

                pError.printStackTrace();
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

        };

    }

    /**
     * Both share controls run identical logic: guests are sent to the login screen, and everyone
     * else must pass the storage check before shareNews.
     */
    private void bindClickListeners() {

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        share_infor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                //判断权限
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(V9MaterialNewsDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The permission is requested only up to API 32 (S_V2), so on newer devices
                    // the check is skipped and sharing starts at once.
                    ActivityCompat.requestPermissions(V9MaterialNewsDetailActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

                    return;
                }
                // Reached only by a logged-in user who already holds the permission or runs API 33
                // or later.
                shareNews();
            }
        });

        // Duplicates the share_infor handler, so any change to the guest or permission checks must
        // be made in both.
        tv_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*未登录不允许转发*/
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                //判断权限
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(V9MaterialNewsDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(V9MaterialNewsDetailActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

                    return;
                }
                shareNews();
            }
        });

    }


    private void findViews() {

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        tvTitle = (TextView) findViewById(R.id.txtAppTitle);
        share_infor = (ImageView) findViewById(R.id.share_infor);
        tv_forward = (TextView) findViewById(R.id.share);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        // Registers this activity for the empty scroll callbacks further down.
        scrollView.setOnScrollChangeListener(this);
        title = (TextView) findViewById(R.id.title);
        number = (TextView) findViewById(R.id.number);
        time = (TextView) findViewById(R.id.time);
        webView = (WebView) findViewById(R.id.webView);
        linearLayout_webview = (LinearLayout) findViewById(R.id.linearLayout_webview);

    }

    private void shareNews() {
        // A share tap can arrive before the request finishes or after it failed, and this guard
        // makes such taps do nothing.
        if (newsDetail == null) {
            return;
        }
        Map<String, Object> segmentation = new HashMap<String, Object>();
        String appVersion = "Android" + CrashApplication.version;
        segmentation.put("appVersion", appVersion);
        segmentation.put("appPlat", "Android");
        // Records one NEWS_SHARE analytics event tagged with the platform and the app version
        // string.
        Countly.sharedInstance().events().recordEvent("NEWS_SHARE", segmentation, 1);
        Intent intent = new Intent(context, ShareDialogActivity.class);
        // The link combines the article id with refid set to the current userId, for example id 42
        // and user 7 give ".../news/42?refid=7".
        intent.putExtra("share_url", "https://h5.app.example/cm/news/" + newsDetail.getId() + "?refid="
                + userId);
        intent.putExtra("share_title", newsDetail.getTitle());
        // The title fills both the share title and the share body.
        intent.putExtra("share_body", newsDetail.getTitle());
        intent.putExtra("share_img", newsDetail.getPhoto());
        intent.putExtra("record_id", "" + newsDetail.getId());
        // The news id goes in as a String, while record_id2 is the int -1 and type is the module
        // code.
        intent.putExtra("record_id2", -1);
        intent.putExtra("type", ModuleType.NEWS.getCode());
        startActivity(intent);
    }

    /**
     * Rounds to the nearest pixel: 10 dip at density 2.0 gives 20.0 + 0.5 = 20.5, which truncates
     * to 20.
     */
    public int dip2px(Context ctx, float dipValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Removes the inline style attribute from every img tag in the given HTML.
     */
    public String getStr(String str) {
        // Everything before the first "<img" stays in split[0] and is copied unchanged, and each
        // later piece starts just after an "<img".
        String[] split = str.split("<img");
        String rs = "";
        for (int i = 0; i < split.length; i++) {
            if (i != 0) {
                // Only text up to the piece's first ">" is searched, so a style attribute after
                // the tag is not touched.
                int index = split[i].indexOf(">");
                String substring = split[i].substring(0, index);
                int startIndex = substring.indexOf("style=\"");
                if (startIndex != -1) {
                    // Skips the 7 characters of style=" and then finds the closing quote of the
                    // attribute value.
                    String substring1 = split[i].substring(startIndex + 7);
                    int endIndex = substring1.indexOf("\"");
                    // For the piece ` style="w:1" src="x">`, startIndex is 1 and endIndex is 3,
                    // giving `  src="x">`, which is then prefixed with "<img".
                    String a = split[i].substring(0, startIndex) + split[i].substring(startIndex + 7).substring(endIndex + 1);
                    split[i] = "<img" + a;
                } else {
                    split[i] = "<img" + split[i];
                }
                rs += split[i];
            } else {
                // Starts the result with the text that came before the first image.
                rs = split[0];
            }
        }
        return rs;
    }

    /**
     * This and the next two callbacks are left empty, so scrolling triggers nothing in this
     * screen.
     */
    @Override
    public void onScrollToStart() {

    }

    @Override
    public void onScrollToEnd() {

    }

    @Override
    public void onScrollChanged(CustomScrollView who, int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as a denial and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The user granted permission
                shareNews();
            } else {
                // The user denied permission

                // Show a message that the permission has been denied
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Request codes that do not belong to this screen go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {

        // Nothing of this screen is released here; only the superclass teardown runs.
        super.onDestroy();
    }

}
