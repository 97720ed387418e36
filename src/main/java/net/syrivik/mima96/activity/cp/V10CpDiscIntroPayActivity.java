/*
 * Shows the intro screen for a paid test and decides what the submit button does from a paid flag.
 * The flag is refreshed from the backend each time the screen resumes. If the flag is true, submit
 * posts the user's gender, name and username to get a fresh test link, then opens that link in the
 * in-app web view under the page title. If the flag is false, submit opens the payment report
 * screen with an empty order id. Countly analytics sessions follow onStart and onStop.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import util.StatusBarHelper;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * DISC 付费页
 */
public class V10CpDiscIntroPayActivity extends Activity {

    /**
     * The activity itself, kept in a field so the anonymous listeners and request callbacks can
     * hand it to Toast and AuthRequest.
     */
    public Context context = this;
    public ImageButton backButton;
    public Button submitButton;
    public TextView titleView;
    public ProgressDialog progressDialog;
    public String pageTitle;
    /**
     * Starts false, so until a status reply succeeds, a tap on submit goes to payment. Only a
     * reply with code 0 changes it, and that reply can also set it back to false.
     */
    public Boolean paid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_cp_disc_pay);

        StatusBarHelper.setStatusBar(this, true);
        // May be null when the launcher sends no "title". Both bindViews and loadDiscUrl test it
        // with isNotBlank before use, and fall back to the layout's header or a string resource.
        pageTitle = getIntent().getStringExtra("title");
        // bindViews must run first, because bindListeners attaches listeners to the buttons that
        // bindViews looks up. In the other order, backButton would still be null.
        bindViews();
        bindListeners();
        // The check runs on every resume, so the submit button acts on whatever status has
        // arrived by the time it is tapped.
    }

    // 绑定视图
    public final void bindViews(){
        backButton = findViewById(R.id.back_btn);
        submitButton  = findViewById(R.id.submit_btn);
        titleView = findViewById(R.id.txtAppTitle);

        if(StringUtils.isNotBlank(pageTitle)) {
            titleView.setText(pageTitle);
        }
    }

    // 绑定监听
    public final void bindListeners(){

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果已经付费了，则可以产生一份新的url进行测试

                if(V10CpDiscIntroPayActivity.this.paid) {
                    loadDiscUrl();
                    return;
                }

                // Reached whenever paid is false, including before the first status reply arrives.
                // No order is created here; the payment screen gets fixed extras only.
                getOrder();
            }
        });
    }

    // 检查付费状态
    public final void checkPaidStatus() {
        // The member id from the application singleton goes in the query string. appendAppParams
        // then adds the app's shared parameters.
        String url = "https://api.backend.example/apiv3/app/cp/disc/isPaid?userId=" + CrashApplication.getInstance().getMemberId();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url", url);
        // 查询接口
        AuthRequest r = new AuthRequest(context, Request.Method.GET, url, "disc_is_paid", false) {
            @Override
            public void onError(VolleyError error) {
                // A network failure only prints the trace, so paid keeps its last value, or false
                // on a first load.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
                Log.i("TAG", "onMySuccess: " + json);
                try {
                    // 查询是否付费
                    JSONObject res = new JSONObject(json);
                    ObjectMapper objectMapper2 = new ObjectMapper();
                    objectMapper2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // getInt throws when "code" is missing or not numeric. The catch below only
                    // prints the trace, so a malformed reply leaves paid unchanged and tells the
                    // user nothing.
                    int code = res.getInt("code");
                    if(code == 0) {
                        JSONObject data = res.getJSONObject("data");
                        // 更新本地的状态
                        V10CpDiscIntroPayActivity.this.paid = data.getBoolean("isPaid");
                    }
                    else {
                        // A nonzero code shows the server's message and leaves paid as it was.
                        Toast.makeText(context, res.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    // 获取订单
    public void getOrder() {
        // No server call happens here. The payment screen receives an empty orderId, birthday and
        // from, with type 1.
        Intent intent = new Intent(getApplicationContext(), PayReportActivity.class);
        intent.putExtra("name", CrashApplication.getInstance().getCurrentUser().getName());
        intent.putExtra("product_id", 14);//14-disc
        intent.putExtra("orderId", "");
        intent.putExtra("birthday","");
        intent.putExtra("from", "");
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    // 加载测试课题
    public final void loadDiscUrl(){
        String url = "https://api.backend.example/apiv3/app/cp/disc/getUrl";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        // 获取url
        Map params = new HashMap<>();
        // Sends "false" only when the stored gender equals "M" exactly. A null gender, lowercase
        // "m" or any other value sends "true".
        params.put("isFemale", (CrashApplication.getInstance().getCurrentUser().getGender() != null && CrashApplication.getInstance().getCurrentUser().getGender().equals("M")) ? "false" : "true");
        params.put("isFull", "true");
        params.put("nickname", CrashApplication.getInstance().getCurrentUser().getName());
        params.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());

        AuthRequest r = new AuthRequest(context, Request.Method.POST, url, "disc_getUrl", params, "", false) {
            @Override
            public void onError(VolleyError error) {

                // 收起遮罩层
                if(progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();

                // On failure the dialog is closed first, then a generic loading_fail toast is
                // shown. The paid flag is not touched.
                error.printStackTrace();
                Toast.makeText(context, getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String json) {
                Log.i("result=", json);

                try {

                    // The dialog is dismissed before parsing, so it closes even when the reply
                    // turns out not to be valid JSON.
                    if(progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
                    JSONObject result = new JSONObject(json);
                    int code = result.getInt("code");

                    // A nonzero code closes the dialog, opens nothing and shows the server message.
                    if(code == 0) {
                        JSONObject data = result.getJSONObject("data");
                        // getString throws when "data" or "url" is missing. The catch turns that
                        // into a loading_fail toast instead of opening an empty page.
                        String url = data.getString("url");

                        Intent intent = new Intent(getApplicationContext(), V9TravelWebViewActivity.class);
                        intent.putExtra("url", url);
                        // The web view gets the title passed in at launch, or the cp_disc_pay
                        // string when that title is blank or null.
                        if(StringUtils.isNotBlank(pageTitle)) {
                            intent.putExtra("title", pageTitle);
                        }else{
                            intent.putExtra("title",getString(R.string.cp_disc_pay));
                        }
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Creates one ProgressDialog on first use and reuses it afterwards. It skips showing it while
     * the activity is finishing, because a dialog needs a live window. Touches outside the box do
     * not close it.
     */
    public void showDialg() {
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running the check here rather than in onCreate means paid is fetched again after
        // returning from the payment screen.
        checkPaidStatus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the Countly onStop call below, so every visible period of this screen opens
        // and closes one Countly session.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
