/*
 * Shows a payment page in a WebView, using HTML that arrives in the "html" intent extra, and
 * confirms the payment with the server before leaving. When the page navigates to a URL containing
 * the success scheme, or the user taps back, queryOrder asks the server for the status of the
 * tradeNo extra. A tradeStatus of "1" runs paySuccess, which picks its follow-up work from the
 * orderType extra. That work can be refresh broadcasts, a "status" entry in the ZIXUN preferences,
 * closing earlier pay screens through their static instance fields, or opening order, coupon or
 * main screens. Any other status simply closes this screen.
 */
package net.syrivik.mima96.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseAjaxActivity;
import net.syrivik.mima96.activity.CouponPayActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9PayActivity;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.activity.course.EbillListActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;

import org.json.JSONObject;

import enums.OrderType;

public class V10PayUniWebViewActivity extends BaseAjaxActivity {

    /**
     * Raw page markup from the intent; initData loads it with a null base URL.
     */
    public String html;

    /**
     * The class's simple name. paySuccess uses it to cancel requests tagged with it on the shared
     * queue.
     */
    public String tag = getClass().getSimpleName();

    public ImageButton backButton6;
    public TextView emptyTitle;


    public Context context4 = this;
    public WebView webView;
    public Context activityContext = this;

    /**
     * Main-thread handler that holds the delayed timeoutRunnable; onDestroy removes the callback
     * so it cannot run after the activity is gone.
     */
    public Handler handler = new Handler();

    /**
     * Selects the paySuccess branch. A missing extra leaves it null, which matches none of the
     * literal string comparisons.
     */
    public String orderType;

    /**
     * Identifies the trade whose status queryOrder asks for.
     */
    public String tradeNo;

    public Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v10_pay_webview);

        StatusBarHelper.setStatusBar(this, true);

        // The extras are read before initData, which loads html, and before any queryOrder call,
        // which needs tradeNo.
        orderType = getIntent().getStringExtra("orderType");

        tradeNo=getIntent().getStringExtra("tradeNo");

        html = getIntent().getStringExtra("html");

        Log.i("html", html);

        // loadWebView runs last and replaces the plain WebViewClient set in initData with the one
        // that catches the success URL.
        initViews();
        bindEvents();
        initData();
        loadWebView();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    /**
     * 绑定事件
     */
    public final void bindEvents() {
        getSharedPreferences("ZIXUN",
                MODE_PRIVATE);

        // Back does not close the screen directly. It goes through checkPayResult to queryOrder,
        // so the screen closes only after the server answers; if that request fails, the screen
        // stays open.
        backButton6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                V10PayUniWebViewActivity.checkPayResult(V10PayUniWebViewActivity.this);
            }
        });

    }

    /**
     * Static bridge from the click listener to the instance's queryOrder.
     */
    public static void checkPayResult(V10PayUniWebViewActivity v10PayUniWebViewActivity) {
        v10PayUniWebViewActivity.queryOrder();

    }

    @Override
    public void backEvent(View v) {

    }

    @Override
    public void reloadPageEvent(View v) {

    }

    /**
     * Sends a GET (method 0) to the status endpoint with tradeNo as a query parameter, plus the
     * app parameters. Only data.tradeStatus equal to "1" counts as paid. Any other value finishes
     * the screen without success handling, and a missing field or malformed body is only logged,
     * leaving the screen open. Both the success URL and the back button can trigger this method,
     * and each call creates a new request.
     */
    public final void queryOrder() {
        String url="https://api.sampleapp.example/pay/payuni/qdb"+"?tradeNo="+tradeNo;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        new AuthRequest(getApplicationContext(), 0, url, "queryOrder", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=",result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");

                  String  tradeStatus = data.getString("tradeStatus");
                    if("1".equals(tradeStatus)){
                        // The ZIXUN preferences are opened here and passed on, so every paySuccess
                        // branch writes its status flag into the same file.
                        SharedPreferences zixun = getSharedPreferences("ZIXUN",
                                MODE_PRIVATE);

                        paySuccess(zixun);

                    }else {
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Used by the orders_app and vip_orders branches. It refreshes the cached user record
     * (data.user under LOCAL_USER_INFOS), then opens MainActivityV9 on the "my" page and finishes.
     * With no network it returns at once and this screen stays open. A parse failure finishes
     * without opening the main screen, and a request error is only logged.
     */
    public void getServerUser() {

        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            return;
        }

        String url = "https://api.sampleapp.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getApplicationContext(), 0, url, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    JSONObject dataObject = responseJson.getJSONObject("data");
                    String userInfo = dataObject.getString("user");

                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfo);

                    Intent intent = new Intent(getActivityContext(V10PayUniWebViewActivity.this), MainActivityV9.class);
                    intent.putExtra("page", "my");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        };
    }

    /**
     * Returns activityContext, which is the activity itself; it is used to build intents from
     * inside anonymous callbacks.
     */
    public static Context getActivityContext(V10PayUniWebViewActivity v10PayUniWebViewActivity) {

        return v10PayUniWebViewActivity.activityContext;
    }


    /**
     * Loads the HTML as text/html in utf-8 with a null base URL, after setting NARROW_COLUMNS so
     * text columns are narrowed to the screen width. The timeout runnable is posted 10 × 1000 =
     * 10000 ms later.
     */
    public void initData() {
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        handler.postDelayed(timeoutRunnable, 10 * 1000L);
    }
    /**
     * Must run before bindEvents and initData, which use backButton6 and webView.
     */
    public void initViews() {
        backButton6= (ImageButton) findViewById(R.id.back_btn);
        emptyTitle = (TextView) findViewById(R.id.empty_layout_title);
        webView = (WebView) findViewById(R.id.webview);
    }


    public static WebView getWebView(V10PayUniWebViewActivity v10PayUniWebViewActivity) {

        return v10PayUniWebViewActivity.webView;
    }

    /**
     * Configures the settings and installs both clients on the WebView that initData has already
     * started loading. The lookup here finds the same view that initViews found.
     */
    public void loadWebView() {
        webView = (WebView) this.findViewById(R.id.webview);

        // The javascript: URL run from onPageFinished only works with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);

        // 设置webview字体大小
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // onPageFinished makes the WebView visible after each page finishes loading.
        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // js通信接口
                getWebView(V10PayUniWebViewActivity.this).setVisibility(View.VISIBLE);
                view.loadUrl("javascript:window.local_obj.showSource(" +
                        "document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i("webview url",url);

                // A navigation to a URL containing the success scheme is intercepted. Returning
                // true stops the WebView from trying to load it, and queryOrder asks the server
                // for the trade status instead of treating the redirect as payment.
                if (url.contains("sampleapp://payuni_success") ) {
                    queryOrder();
                    return true;
                }
                Log.i("url==", url);
                // Other URLs return super's result, false, so they load inside this WebView rather
                // than opening elsewhere.
                return super.shouldOverrideUrlLoading(view, url);

            }
        };

        WebChromeClient wcc = new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 回调告知WebView定位权限允许
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.i("vw.onShowFileChooser", "onShowFileChooser");
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed at once and true is returned, so no native dialog appears
                // and the page's alert() returns immediately.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }


        };

        // Put wc to webview
        webView.setWebChromeClient(wcc);
        webView.requestFocus();


        // 点击页面上链接，不调用浏览器，而是在本webview中显示
        webView.setWebViewClient(wvc);

    }

    public void loadurl(final WebView view, final String url) {

        Log.i("loadurl", url);
        view.loadUrl(url);
    }

    /**
     * Runs once the server reports tradeStatus "1"; zixun is the ZIXUN preferences file. Most
     * branches close the earlier pay screen through V9PayActivity.instance, null-checked because
     * it may already be gone, and then close this one. The orders_app and vip_orders branch leaves
     * finishing to getServerUser. The ENROLL_PAY and REPORT_ORDER branches open the order list
     * without closing the pay screen. An orderType that matches no branch takes the last one,
     * which closes both screens.
     */
    public void paySuccess(SharedPreferences zixun){

        if ("guide_orders".equals(orderType)) {

            Activity instance = V9PayActivity.instance;
            if (null != instance) {
                instance.finish();
            }

            finish();

        } else if (OrderType.FM_PACKAGE_ORDER.getValue().equals(orderType)) {
            // The status flag is written before the package_list_refresh broadcast goes out, so a
            // receiver that reads ZIXUN sees "success".
            SharedPreferences.Editor editor = zixun.edit();//获取编辑器
            editor.putString("status", "success");
            editor.commit();//提交修改
            Intent intent = new Intent();
            //设置广播的接收着的action
            intent.setAction("package_list_refresh");//只有对应的receiver才会执行相应的操作
            //执行广播
            sendBroadcast(intent);

            Activity instance = V9PayActivity.instance;
            if (null != instance) {
                instance.finish();
            }

            finish();
        } else if ("fm_orders".equals(orderType)) {
            SharedPreferences.Editor editor = zixun.edit();//获取编辑器
            editor.putString("status", "success");
            editor.commit();//提交修改
            Intent intent = new Intent();
            //设置广播的接收着的action
            intent.setAction("fm_list_refresh");//只有对应的receiver才会执行相应的操作
            //执行广播
            sendBroadcast(intent);

            Activity instance = V9PayActivity.instance;
            if (null != instance) {
                instance.finish();
            }

            finish();
        } else if ("course_orders".equals(orderType)) {
            Intent intent = new Intent();
            //设置广播的接收着的action
            intent.setAction("course_list_refresh");//只有对应的receiver才会执行相应的操作
            //执行广播
            sendBroadcast(intent);
            Activity instance = V9PayActivity.instance;
            if (null != instance) {
                instance.finish();
            }
            finish();
        } else if ("coupon_course_orders".equals(orderType)) {
            // Closes both earlier pay screens, V9PayActivity and CouponPayActivity, each only if
            // its static instance is set.
            Intent intent = new Intent();
            //设置广播的接收着的action
            intent.setAction("coupon_course_orders");//只有对应的receiver才会执行相应的操作
            //执行广播
            sendBroadcast(intent);
            Activity activity = V9PayActivity.instance;
            if (null != activity) {
                activity.finish();
            }
            Activity instance = CouponPayActivity.instance;
            if (null != instance) {
                instance.finish();
            }
            finish();
        } else if ("fm_logs".equals(orderType)) {
            Activity instance = V9PayActivity.instance;
            if (null != instance) {
                instance.finish();
            }
            finish();
        } else if ("orders_app".equals(orderType) || "vip_orders".equals(orderType)) {
            // This branch does not finish here. getServerUser finishes after refreshing the cached
            // user, or returns early when offline and leaves this screen open.
            getServerUser();
        } else if ("enrollment".equals(orderType)) {
            // Stores the success flag but, unlike the fm branches, sends no broadcast.
            SharedPreferences.Editor editor = zixun.edit();//获取编辑器
            editor.putString("status", "success");
            editor.commit();//提交修改
            Activity instance = V9PayActivity.instance;
            if (null != instance) {
                instance.finish();
            }
            finish();
        } else if (OrderType.COUPON_RECORD.getValue().equals(orderType)) {
            Log.i("paySuccess", String.valueOf(orderType));
            Intent intent = new Intent();
            //设置广播的接收着的action
            intent.setAction("coupon_refresh");//只有对应的receiver才会执行相应的操作
            //执行广播
            sendBroadcast(intent);
            // The coupon list opens at index 0 only while the pay screen still exists; otherwise
            // the coupon_refresh broadcast is the only follow-up.
            Activity activityPay = V9PayActivity.instance;
            if (null != activityPay) {
                Intent intentMy = new Intent(this, V9CouponActivity.class);
                intentMy.putExtra("index", 0);
                startActivity(intentMy);
                activityPay.finish();
            }
            finish();
        } else if ("activity_phase_sale_order".equals(orderType)) {
            // Same pattern as the coupon branch: the bill list opens only if
            // V9PayActivity.instance is set.
            Activity activityPay = V9PayActivity.instance;
            if (null != activityPay) {
                Intent intentM = new Intent(this, EbillListActivity.class);
                startActivity(intentM);
                activityPay.finish();
            }
            finish();
        } else if(OrderType.ENROLL_PAY.getValue().equals(orderType)){
            // Opens the order list with type "course" (the REPORT_ORDER branch below uses "cp")
            // and leaves V9PayActivity open.
            Intent intent = new Intent(activityContext,V9MyOrderActivity.class);
            intent.putExtra("type","course");
            startActivity(intent);
            finish();
        } else if(OrderType.REPORT_ORDER.getValue().equals(orderType)){
            Intent intent = new Intent(activityContext,V9MyOrderActivity.class);
            intent.putExtra("type","cp");
            startActivity(intent);
            finish();
        } else {
            Activity instance = V9PayActivity.instance;
            if (null != instance) {
                instance.finish();
            }
            finish();
        }
        // Runs after every branch and cancels the requests on the shared queue that are tagged
        // with this class's simple name.
        CrashApplication.getHttpQueue().cancelAll(tag);
    }


}
