/*
 * Shows one wallet record, fetched by the "id" extra, with a spinner until the server answers.
 * onCreate calls initView, reads the id, stores the activity in detailActivity and starts
 * ajaxLoadList. On success the callback fills the name, signed amount, intro, type and time, and
 * renders the record's remark HTML in a WebView. The static getters take the activity and return
 * its fields, and the request callbacks reach the views only through them.
 */
package net.syrivik.mima96.activity.wallet;

import android.app.Activity;
import android.content.Intent;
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

public class V9WalletBillDetailActivity extends Activity implements View.OnClickListener {
    public ImageButton backButton;
    public TextView titleView;
    public TextView commodityNameView;
    public TextView orderStateView;
    public TextView paymentModeView;
    public RelativeLayout scoreLayout;
    public TextView commodityStateView;
    public RelativeLayout hongbaoLayout;
    public TextView billClassifyView;
    public TextView createTimeView;
    public TextView orderNoView;
    public WebView webView;
    public TextView costView;
    public int billId;
    /**
     * Holds this same activity. It is passed to AuthRequest as its context and to the toasts, so
     * it must be set before ajaxLoadList runs.
     */
    public V9WalletBillDetailActivity detailActivity;
    public ProgressBar progressBar;//加载条
    public ScrollView dataScrollView;

    //返回
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }


    /**
     * 初始化控件
     */
    public final void initView()  {
        backButton=(ImageButton) findViewById(R.id.back_btn);
        titleView=(TextView)findViewById(R.id.title);
        commodityNameView=(TextView)findViewById(R.id.commodity_name);
        orderStateView=(TextView)findViewById(R.id.order_state);
        paymentModeView=(TextView)findViewById(R.id.payment_mode);
        scoreLayout=(RelativeLayout)findViewById(R.id.score_rl);
        commodityStateView=(TextView)findViewById(R.id.commodity_state);
        hongbaoLayout=(RelativeLayout)findViewById(R.id.hongbao_rl);
        billClassifyView =(TextView)findViewById(R.id.bill_classify);
        createTimeView=(TextView)findViewById(R.id.create_time);
        orderNoView=(TextView)findViewById(R.id.orderno);
        costView =(TextView)findViewById(R.id.cost_tv);
        webView=(WebView)findViewById(R.id.webView);
        backButton.setOnClickListener(this);

        //加载时的进度条
        progressBar=(ProgressBar)findViewById(R.id.xinpiao_progressBar);
        dataScrollView=(ScrollView)findViewById(R.id.data_box_sl);
        // Content stays hidden behind the spinner until either request callback swaps them.
        progressBar.setVisibility(View.VISIBLE);
        dataScrollView.setVisibility(View.GONE);
    }



    //创建页面
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bill_detail);
        StatusBarHelper.setStatusBar(this, true);
        initView();
        Intent intent=this.getIntent();
        // -1 when the extra is absent, and that value still goes into the request URL.
        billId=intent.getIntExtra("id",-1);
        // Assigned before ajaxLoadList because the request and its toasts use this field.
        detailActivity=this;
        ajaxLoadList();
    }

    //加载数据
    public void  ajaxLoadList(){
        // billId is the last path segment, so id 42 requests .../wallet/get/42 plus the app
        // parameters that UrlBuilder adds.
        String url = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/a2i/fc/user/wallet/get/" + billId);
        Log.i("url=",url);
        new AuthRequest(detailActivity, Request.Method.GET, url, "wallet_get", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                // The spinner is hidden and the content shown after a failed request.
                getProgressBar(V9WalletBillDetailActivity.this).setVisibility(View.GONE);
                getDataScrollView(V9WalletBillDetailActivity.this).setVisibility(View.VISIBLE);
                // The failure toast is centred and uses the generic load_fail text, not any server
                // message.
                ToastUtil.showCenterToast(getDetailActivity(V9WalletBillDetailActivity.this),
                        getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The spinner is swapped for the content before parsing. A non-zero code or a
                    // parse error then still shows the content area, as does a network error.
                    getProgressBar(V9WalletBillDetailActivity.this).setVisibility(View.GONE);
                    getDataScrollView(V9WalletBillDetailActivity.this).setVisibility(View.VISIBLE);
                    JSONObject res = new JSONObject(response);

                    // Only code 0 fills the fields, from data.item. A missing key here throws and
                    // lands in the catch below.
                    if (res.getInt("code") == 0) {

                        JSONObject data = res.getJSONObject("data");
                        JSONObject item = data.getJSONObject("item");
                        getCommodityNameView(V9WalletBillDetailActivity.this).setText(item.getString("recordTypeName"));
                        // Only "addition" gets a plus sign and red. Any other value, or none, gets
                        // a minus sign and gold, so cost "12.50" shows as "+12.50" or "-12.50".
                        if("addition".equals(item.getString("recordCalc"))){
                            getCostView(V9WalletBillDetailActivity.this).setText("+" + item.getString("cost"));
                            getCostView(V9WalletBillDetailActivity.this).setTextColor(getResources().getColor(R.color.red));
                        }else {
                            getCostView(V9WalletBillDetailActivity.this).setText("-" + item.getString("cost"));
                            getCostView(V9WalletBillDetailActivity.this).setTextColor(getResources().getColor(R.color.v9_default_gold));
                        }
                        // A JSON null intro shows as an empty string instead of the text "null".
                        getCommodityStateView(V9WalletBillDetailActivity.this).setText(item.isNull("intro")?"":item.getString("intro"));
                        getBillClassifyView(V9WalletBillDetailActivity.this).setText(item.getString("recordTypeName"));
                        getCreateTimeView(V9WalletBillDetailActivity.this).setText(item.getString("createdAt"));

                        // The remark is placed unescaped inside a page whose style sets every
                        // image to 100% width, so pictures fit the WebView's width.
                        String bodyHTML = "<html>\n" +
                                "<head>\n" +
                                "\t<style>\n" +
                                "\timg{width:100%}"
                                +
                                "\t</style>\n" +
                                "\t</head>" +
                                "<body>"
                               + item.getString("remark")
                                +
                                "  </body>\n" +
                                "</html>";

                        // Setting a WebViewClient makes links open inside this WebView instead of
                        // being handed to another app.
                        getWebView(V9WalletBillDetailActivity.this).setWebViewClient(new WebViewClient());
                        getWebView(V9WalletBillDetailActivity.this).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

                        // A null base URL with text/html in utf-8 renders the string directly, so
                        // the page has no origin for relative links.
                        getWebView(V9WalletBillDetailActivity.this).loadDataWithBaseURL(null, bodyHTML, "text/html", "utf-8", null);



                    } else {
                        // The server's message is shown and the fields keep their layout defaults.
                        ToastUtil.showCenterToast(getDetailActivity(V9WalletBillDetailActivity.this),
                                   res.getString("message"));
                    }
                } catch (Exception ex) {
                    // A parse failure shows require_data_fail, and the content area is already
                    // visible because the spinner swap ran first.
                    ToastUtil.showCenterToast(getDetailActivity(V9WalletBillDetailActivity.this),
                            getString(R.string.require_data_fail));
                    ex.printStackTrace();
                }
            }
        };
    }

    //static
    public static ScrollView getDataScrollView(V9WalletBillDetailActivity activity)  {
        // Each getter here only returns the named field of the given activity.
        return activity.dataScrollView;
    }
    public static ProgressBar getProgressBar(V9WalletBillDetailActivity activity) {
        return activity.progressBar;
    }
    public static V9WalletBillDetailActivity getDetailActivity(V9WalletBillDetailActivity activity) {
        return activity.detailActivity;
    }
    public static TextView getCommodityNameView(V9WalletBillDetailActivity activity) {
        return activity.commodityNameView;
    }
    public static TextView getCommodityStateView(V9WalletBillDetailActivity activity) {
        return activity.commodityStateView;
    }
    public static TextView getBillClassifyView(V9WalletBillDetailActivity activity) {
        return activity.billClassifyView;
    }
    public static TextView getCreateTimeView(V9WalletBillDetailActivity activity) {
        return activity.createTimeView;
    }
    public static WebView getWebView(V9WalletBillDetailActivity activity) {
        return activity.webView;
    }
    public static TextView getCostView(V9WalletBillDetailActivity activity) {
        return activity.costView;
    }

    //统计
    @Override
    public void onStart() {
        super.onStart();
        // The Countly session runs from onStart to onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}
