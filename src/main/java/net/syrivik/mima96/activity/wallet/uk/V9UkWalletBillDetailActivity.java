/*
 * Shows one wallet record in detail, fetched by the id passed in the "id" extra. onCreate puts the
 * views into a loading state, reads the id, stores the activity reference and sends the request.
 * The response fills the text views and renders the record's remark HTML in a WebView, and the
 * request callbacks reach the views through the static getters at the end. Countly session
 * tracking follows onStart and onStop.
 */
package net.syrivik.mima96.activity.wallet.uk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

/**
 * 钱包详情
 */
public class V9UkWalletBillDetailActivity extends Activity implements View.OnClickListener {

    public ImageButton backButton;
    public TextView titleView, commodityNameView, orderStateView, paymentModeView, commodityStateView,
             classifyView, createTimeView, ordernoView, costView;
    public RelativeLayout hongbaoLayout, scoreLayout;
    public WebView webView;
    // 获取参数
    public int id;

    /**
     * The same object as this, assigned in onCreate; it is the request context and the toast
     * context, so it must be set before ajaxLoadList runs.
     */
    public V9UkWalletBillDetailActivity activity;

    public ProgressBar progressBar;
    public ScrollView dataBox;

    /**
     * Requests the record by id, e.g. id 17 gives the path uk/app/fc/user/wallet/get/17; a missing
     * extra leaves id at -1, which is sent as it is.
     */
    public void ajaxLoadList() {
        String api = "uk/app/fc/user/wallet/get/"+ id;
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/" + api);
        Log.i("url=",url);
        new AuthRequest(activity, Request.Method.GET, url, "wallet_get", false) {
            @Override
            public void onError(VolleyError volleyError) {
                // On failure the spinner goes away and the content box is shown anyway, with the
                // views still holding their layout defaults, and a load-failed toast appears.
                volleyError.printStackTrace();
                getProgressBar(V9UkWalletBillDetailActivity.this).setVisibility(View.GONE);
                getDataBox(V9UkWalletBillDetailActivity.this).setVisibility(View.VISIBLE);
                ToastUtil.showCenterToast(getActivity(V9UkWalletBillDetailActivity.this), V9UkWalletBillDetailActivity.this.getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String data) {
                try {
                    // The loading views switch before any parsing, so the content box appears
                    // whatever the response code or parse result turns out to be.
                    getProgressBar(V9UkWalletBillDetailActivity.this).setVisibility(View.GONE);
                    getDataBox(V9UkWalletBillDetailActivity.this).setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The record sits at data.item; getString throws for any missing key,
                        // which jumps to the catch and its fetch-failed toast, leaving the views
                        // already filled as they are.
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data").getJSONObject("item");
                        getCommodityNameView(V9UkWalletBillDetailActivity.this).setText(dataJsonObject.getString("recordTypeName"));
                        // A recordCalc of "addition" shows a plus sign in red and any other value
                        // shows a minus sign in gold; e.g. addition with cost 5.00 reads as "+",
                        // the UK currency symbol, then 5.00.
                        if ("addition".equals(dataJsonObject.getString("recordCalc"))) {
                            getCostView(V9UkWalletBillDetailActivity.this).setText("+"+V9UkWalletBillDetailActivity.this.getString(R.string.currency_symbol_uk)+ dataJsonObject.getString("cost"));
                            getCostView(V9UkWalletBillDetailActivity.this).setTextColor(V9UkWalletBillDetailActivity.this.getResources().getColor(R.color.red));
                        } else {
                            getCostView(V9UkWalletBillDetailActivity.this).setText("-"+V9UkWalletBillDetailActivity.this.getString(R.string.currency_symbol_uk) + dataJsonObject.getString("cost"));
                            getCostView(V9UkWalletBillDetailActivity.this).setTextColor(V9UkWalletBillDetailActivity.this.getResources().getColor(R.color.v9_default_gold));
                        }

                        // intro may be JSON null, and isNull turns that into an empty text instead
                        // of reading it with getString.
                        getCommodityStateView(V9UkWalletBillDetailActivity.this).setText(dataJsonObject.isNull("intro")
                                ? "" : dataJsonObject.getString("intro"));
                        getClassifyView(V9UkWalletBillDetailActivity.this).setText(dataJsonObject.getString("recordTypeName"));
                        getCreateTimeView(V9UkWalletBillDetailActivity.this).setText(dataJsonObject.getString("createdAt"));
                        // The remark goes in as raw body HTML, and the style rule stretches every
                        // image to the page width so that wide pictures do not overflow the view.
                        String html = "<html>\n<head>\n\t<style>\n" +
                                "\timg{width:100%}" +
                                "\t</style>\n" +
                                "\t</head>" +
                                "<body>" + dataJsonObject.getString("remark") + "  </body>\n</html>";

                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing the link to another app.
                        getWebView(V9UkWalletBillDetailActivity.this).setWebViewClient(new WebViewClient());
                        //设置排版算法
                        getWebView(V9UkWalletBillDetailActivity.this).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        // The page is loaded from the string with null base and history URLs, so
                        // nothing gives relative links in the remark a base to resolve against.
                        getWebView(V9UkWalletBillDetailActivity.this).loadDataWithBaseURL(null, html,
                                        "text/html", "utf-8", null);


                    } else {
                        // A nonzero code shows the server's message, and the views keep their
                        // layout defaults.
                        ToastUtil.showCenterToast(getActivity(V9UkWalletBillDetailActivity.this), jsonObject.getString("message"));
                    }
                } catch (Exception ex) {
                    ToastUtil.showCenterToast(getActivity(V9UkWalletBillDetailActivity.this), V9UkWalletBillDetailActivity.this.getString(R.string.require_data_fail));
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Must run after setContentView because every lookup uses that layout; it also routes the back
     * button to this activity's onClick.
     */
    public final void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        commodityNameView = (TextView) findViewById(R.id.commodity_name);
        orderStateView = (TextView) findViewById(R.id.order_state);
        paymentModeView = (TextView) findViewById(R.id.payment_mode);
        scoreLayout = (RelativeLayout) findViewById(R.id.score_rl);
        commodityStateView = (TextView) findViewById(R.id.commodity_state);
        hongbaoLayout = (RelativeLayout) findViewById(R.id.hongbao_rl);
        classifyView = (TextView) findViewById(R.id.bill_classify);
        createTimeView = (TextView) findViewById(R.id.create_time);
        ordernoView = (TextView) findViewById(R.id.orderno);
        costView = (TextView) findViewById(R.id.cost_tv);
        webView = (WebView) findViewById(R.id.webView);
        backButton.setOnClickListener(this);

        // 请求数据进度条
        progressBar = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
        dataBox = (ScrollView) findViewById(R.id.data_box_sl);
        // Loading state: the spinner shows and the content stays hidden until a response or
        // error arrives.
        progressBar.setVisibility(View.VISIBLE);
        dataBox.setVisibility(View.GONE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v9_wallet_bill_detail);
        // 设置状态栏
        StatusBarHelper.setStatusBar(V9UkWalletBillDetailActivity.this, true);
        // initView runs before the request so that the getters return real views when the
        // callbacks fire.
        this.initView();
        // 获取参数
        this.id = getIntent().getIntExtra("id", -1);

        activity = this;
        // Loads only once for each creation; returning to this screen does not fetch the record
        // again.
        this.ajaxLoadList();
    }

    @Override
    public void onClick(View view) {
        // The back button is the only view routed to this handler.
        if (view.getId() == R.id.back_btn) {  // 返回
            this.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly session is started in onStart and stopped in onStop, pairing it with the
        // time the activity is visible.
        Countly.sharedInstance().onStart(this);

    }


    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }


    /**
     * 提供了一个静态方法供外部调用
     */
    public static TextView getCommodityNameView(V9UkWalletBillDetailActivity me) {
        return me.commodityNameView;
    }
    /**
     * 提供了一个静态方法供外部调用
     */
    public static TextView getCostView(V9UkWalletBillDetailActivity me) {
        return me.costView;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static TextView getCommodityStateView(V9UkWalletBillDetailActivity me) {
        return me.commodityStateView;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static TextView getClassifyView(V9UkWalletBillDetailActivity me) {
        return me.classifyView;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static TextView getCreateTimeView(V9UkWalletBillDetailActivity me) {
        return me.createTimeView;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static V9UkWalletBillDetailActivity getActivity(V9UkWalletBillDetailActivity me) {
        return me.activity;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static WebView getWebView(V9UkWalletBillDetailActivity me) {
        return me.webView;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static ScrollView getDataBox(V9UkWalletBillDetailActivity me) {
        return me.dataBox;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static ProgressBar getProgressBar(V9UkWalletBillDetailActivity me) {
        return me.progressBar;
    }

}
