/*
 * Shows one help question in detail. onCreate takes the question id from the intent's "id" extra,
 * or 0 if it is absent, then sets up the views and handlers and starts an authenticated GET for
 * that id. On response code 0, the "item" under "data" is mapped to a HelpQuestion, and its title
 * and HTML content are shown, the content in the WebView. The vote buttons send type 1 or 2 for
 * the same id without waiting for a reply. The phone view places a call to a fixed number once
 * CALL_PHONE is granted.
 */
package net.syrivik.mima96.activity;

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
import app.util.UrlBuilder;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.HelpQuestion;
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class HelpCenterDetailActivity extends Activity {
    public Context context;
    /**
     * Set once in onCreate and shared by loadQuestion and both vote handlers.
     */
    public int questionId;

    public ImageButton backButton;
    public TextView titleView;
    public WebView webView;
    public TextView useButton;
    public TextView unuseButton;

    public ProgressBar progressBar;
    public ObservableScrollView scrollView;
    public TextView successView;
    public RelativeLayout contentLayout;
    public LinearLayout rootLayout;
    public TextView phoneView ;

    /**
     * Assigned only by a successful loadQuestion and read by showQuestion, so it stays null until
     * a response maps.
     */
    public HelpQuestion question;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so both sides must
     * use the same value.
     */
    public static final int REQUEST_CALL_PERMISSION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_detail);

        questionId = getIntent().getIntExtra("id", 0);

        context = this;

        // Must run before bindEvents and loadQuestion, because both use the view fields it
        // assigns.
        initView();

        bindEvents();

        // The request is asynchronous, and the progress bar shown in initView stays up until one
        // of its callbacks hides it.
        loadQuestion(questionId);
    }
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        useButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Sends vote type 1 and does not wait for the reply, so the success text is shown
                // and both layouts are hidden at once, whatever the server returns.
                sendVote(1, questionId);
                successView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
            }
        });
        unuseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Sends vote type 2. Unlike the other button, this keeps the content layout
                // visible and the success text hidden, and hides only the button row.
                sendVote(2, questionId);
                successView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.GONE);
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("4000000000");
            }
        });
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);
        useButton = (TextView) findViewById(R.id.use);
        unuseButton = (TextView) findViewById(R.id.unuse);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Visible from the start so loading shows until loadQuestion's success, parse failure or
        // error path hides it.
        progressBar.setVisibility(View.VISIBLE);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        successView = (TextView) findViewById(R.id.success_result);
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        phoneView = (TextView) findViewById(R.id.phone);
    }

    public final void sendVote(int voteType, int questionId) {
        // The path ends in /addVotes/{voteType}/{questionId}, so vote 1 for id 42 gives
        // /addVotes/1/42. UrlBuilder then appends the app parameters.
        String url = UrlBuilder.appendAppParams("https://api.vendor.example/apiv3/app/a2i/help/addVotes/" + voteType + "/" + questionId);
        Log.i("url=", url);
        // Only the constructor is invoked on the AuthRequest. A successful body is ignored and
        // errors are only printed.
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }


    public final void loadQuestion(int questionId) {
        String url = UrlBuilder.appendAppParams("https://api.vendor.example/apiv3/app/help/v11/get/" + questionId);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);

                try {
                    // Hidden first, so the spinner goes away whether the body succeeds, carries an
                    // error code or throws.
                    progressBar.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject(response);
                    Log.i("response=", jsonObject.toString());

                    // Code 0 means success. Any other code shows the server's "message" as a toast
                    // and leaves the scroll view untouched.
                    if (jsonObject.getInt("code") == 0) {

                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown fields are skipped, so extra server fields do not make readValue
                        // throw.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        //Json型的问题数据转为问题对象
                        JSONObject courseJsonObject = dataJsonObject.getJSONObject("item");
                        // The item is turned back into a string for Jackson. A missing "data" or
                        // "item" key throws a JSONException, which the catch below handles.
                        question = objectMapper.readValue(courseJsonObject.toString(), HelpQuestion.class);

                        showQuestion();
                        // The scroll view is revealed only after the content has been handed to
                        // the WebView.
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    // Any parse or mapping failure ends here. Only the spinner is hidden, no toast
                    // is shown and the scroll view is not made visible.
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

    public final void showQuestion() {
        titleView.setText(question.getTitle());

        // Wraps the server's HTML fragment in a full page. The viewport meta fits it to the device
        // width with zoom disabled, and img{width:100%} stretches each image to the column width.
        String head = "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0," +
                "user-scalable=no\" />" +
                "\t<style>\n" +
                "\timg{width:100%}" +
                "\t</style>\n" +
                "\t</head><body>"
                + question.getContent() + "  </body>\n" +
                "</html>";

        // A plain WebViewClient keeps link clicks inside this WebView instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With a null base URL the page loads as about:blank, so only absolute resource URLs in
        // the content resolve.
        webView.loadDataWithBaseURL(null, head, "text/html", "utf-8", null);
    }

    //拨打电话
    public void callPhone(String companyPhone){
        // From API 23 CALL_PHONE is a runtime permission. Without it the request dialog opens and
        // the call waits for onRequestPermissionsResult; with it the call is placed at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HelpCenterDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
            }else {
                dialPhone(companyPhone);
            }

        } else {


            // Below API 23 the same check runs. When a rationale should be shown, a toast appears
            // and the app's system settings page opens instead of a request dialog.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
                }
            }else {
                dialPhone(companyPhone);
            }
        }
    }


    /**
     * Handles the result of the call permission request.
     * @param requestCode The request code passed in
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *     which is either {@link PackageManager#PERMISSION_GRANTED}
     *     or {@link PackageManager#PERMISSION_DENIED}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only REQUEST_CALL_PERMISSION is handled, and any other request code does nothing.
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The number is repeated here rather than passed on from callPhone, so both
                    // literals must change together.
                    dialPhone("4000000000");

                } else {

                    Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    public final void dialPhone(String companyPhone) {
        Intent intent = new Intent();
        // ACTION_CALL dials straight away without the dialer confirmation, which is why CALL_PHONE
        // must be granted before this runs.
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + companyPhone); //设置要拨打的系统电话数据格式
        intent.setData(data);
        startActivity(intent);
    }


}
