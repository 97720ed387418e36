/*
 * Shows one help question, loaded by the id passed in the starting intent, and lets the reader
 * vote on it or phone a support line. onCreate binds the views and wires the listeners, then
 * requests the question. The reply is parsed into the shared question field, which showQuestion
 * renders as HTML in the WebView. The two vote buttons each send a request and switch which panels
 * are visible. Dialing goes through callWithPermission; when a permission prompt is needed, the
 * dial resumes in onRequestPermissionsResult with the same number literal.
 */
package net.syrivik.mima96.activity.cm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.HelpQuestion;
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class V9HelpCenterDetailActivity extends Activity {
    private Context context;
    private ImageButton backButton;
    private TextView titleView;
    private WebView webView;

    private TextView useButton;
    private TextView unuseButton;

    private ProgressBar progressBar;
    /**
     * Null until a reply with code 0 is parsed; showQuestion reads it and is only called after it
     * is set.
     */
    private HelpQuestion question;//获取的question对象

    private ObservableScrollView scrollView;
    private TextView successView;

    private RelativeLayout contentLayout;
    private LinearLayout actionLayout;

    /**
     * Read from the "id" extra, or 0 when the extra is missing; that value is then used as-is by
     * both the load and the vote requests.
     */
    private int questionId;

    /**
     * Matched in onRequestPermissionsResult; any other request code is ignored there.
     */
    public final static int CALL_PERMISSION_REQUEST_CODE = 1;

    private TextView phoneView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v9_help_detail);
        StatusBarHelper.setStatusBar(this, true);
        questionId = getIntent().getIntExtra("id", 0);
        context = this;
        // initView must run before bindEvents and loadQuestion, because both use the view fields
        // it fills; it also shows the progress bar, which stays visible until a load callback
        // hides it.
        initView();
        bindEvents();
        loadQuestion(questionId);
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);
        useButton = (TextView) findViewById(R.id.use);
        unuseButton = (TextView) findViewById(R.id.unuse);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        successView = (TextView) findViewById(R.id.success_result);
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        actionLayout = (LinearLayout) findViewById(R.id.linearLayout);
        phoneView = (TextView) findViewById(R.id.phone);
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Sends vote type 1, then shows only the success message and hides both the content and
        // the vote buttons, so this screen offers no second vote.
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVote(1, questionId);
                successView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
            }
        });

        // Sends vote type 2 but keeps the content visible; only the vote buttons are hidden, and
        // no success message appears.
        unuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVote(2, questionId);
                successView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
            }
        });

        //拨打电话
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same literal is repeated in onRequestPermissionsResult, so changing the
                // number means changing both places.
                callWithPermission("4001234567");
            }
        });
    }

    /**
     * Builds the path from type and then id, so type 2 with id 15 gives a path ending in /2/15,
     * and UrlBuilder then appends the app parameters. The reply is ignored and errors are only
     * printed, so the visibility change made by the caller never depends on the outcome.
     */
    private void submitVote(int type, int id) {
        String urlVal = "https://api.helpdesk.example/apiv3/app/a2i/help/addVotes/" + type + "/" + id;
        urlVal = UrlBuilder.appendAppParams(urlVal);
        Log.i("url=", urlVal);

        new AuthRequest(context, Request.Method.GET, urlVal, "", false) {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    /**
     * 拨打电话
     */
    private void callPhone(String phone) {
        // ACTION_CALL places the call at once and needs CALL_PHONE; every shown caller reaches
        // this only after finding that permission granted.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * The progress bar is hidden on every path: in onSuccess before parsing, again in the catch,
     * and in onError. The scroll view is made visible only after a reply with code 0 parses fully.
     */
    private void loadQuestion(int questionId) {
        String urlVal = "https://api.helpdesk.example/apiv3/app/help/v11/get/" + questionId;
        urlVal = UrlBuilder.appendAppParams(urlVal);
        Log.i("url=", urlVal);

        new AuthRequest(context, Request.Method.GET, urlVal, "", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(response);
                    Log.i("response=", json.toString());

                    // Code 0 means the reply carries data.item. Any other code shows the server's
                    // message and leaves question unset.
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        // Fields in item that HelpQuestion does not declare are skipped instead of
                        // failing the whole parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject item = data.getJSONObject("item");
                        question = mapper.readValue(item.toString(), HelpQuestion.class);

                        showQuestion();
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    private void showQuestion() {
        titleView.setText(question.getTitle());
        String htmlStart = "<html>\n<head>\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,user-scalable=no\" />" +
                "\t<style>\n" +
                "\timg{width:100%}\n" +
                "\t</style>\n" +
                "\t</head><body>";

        String htmlEnd = "  </body>\n" +
                "</html>";

        // The question content is inserted raw between the wrappers. The viewport meta fits the
        // page to the screen width with zoom disabled, and the style stretches every image to full
        // width.
        String content = htmlStart + question.getContent() + htmlEnd;
        // 设置WebViewClient，链接在当前webView中加载，而不会打开新页面
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A null base URL loads the page as about:blank, so relative links or image paths in the
        // content have nothing to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    public void callWithPermission(String phone) {
        // From API 23 on, a missing grant raises the system prompt, and the call continues in
        // onRequestPermissionsResult once the user accepts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {//先判断有没有拨打电话权限
                //没有就申请
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PERMISSION_REQUEST_CODE);
            } else {
                callPhone(phone);//有,直接拨打电话
            }
        } else {
            //6.0以下直接打电话
            //被禁则提示
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                    //帮跳转到该应用的设置界面，让用户手动授权
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    //再次申请权限
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.CALL_PHONE},
                            CALL_PERMISSION_REQUEST_CODE);
                }
            } else {
                //权限请求成功，也就是之前没被禁止，可以拨打电话
                callPhone(phone);
            }
        }
    }

    /**
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CALL_PERMISSION_REQUEST_CODE:
                // A denial, or an empty result array, shows the disabled-permission message
                // instead of dialing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 获取到权限，作相应处理
                    callPhone("4001234567");
                } else {
                    Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
