/*
 * Loads one wallet record, whose id comes from the "id" extra, and fills the detail screen with
 * its name, signed amount, intro, category, creation time and an HTML remark. onCreate sets up the
 * views with the spinner shown and the content hidden, stores this in detailActivity, and then
 * requests the record once. Both the success and the error callback swap the spinner for the
 * content. A server code other than 0, or a parsing failure, is reported in a centered toast.
 */
package net.syrivik.mima96.activity.wallet.tw;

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

import com.android.volley.VolleyError;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class V9TwWalletBillDetailActivity extends Activity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleText;
    private TextView commodityNameText;
    private TextView orderStateText;
    private TextView paymentModeText;
    private RelativeLayout scoreLayout;
    private RelativeLayout hongbaoLayout;
    private TextView billClassifyText;
    private WebView remarkWebView;
    private TextView createTimeText;
    private TextView orderNoText;
    private TextView commodityStateText;
    private TextView costText;
    private int billId;
    private ScrollView contentScroll;
    private ProgressBar loadingBar;
    /**
     * This holds the activity itself; getDetailActivity reads it to give the request callbacks a
     * context for toasts. It is set before ajaxLoadList, since the callbacks need it.
     */
    private V9TwWalletBillDetailActivity detailActivity;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bill_detail);
        StatusBarHelper.setStatusBar(this,true);
        initViews();
        // A missing extra gives -1, and the request is still sent with -1 in the path.
        billId = getIntent().getIntExtra("id", -1);
        detailActivity = this;
        // This comes after initViews and the detailActivity assignment, because the callbacks use
        // both the views and that field.
        ajaxLoadList();
    }

    @Override public void onClick(View v) {
        // Only the back button is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title);
        commodityNameText = (TextView) findViewById(R.id.commodity_name);
        orderStateText = (TextView) findViewById(R.id.order_state);
        paymentModeText = (TextView) findViewById(R.id.payment_mode);
        scoreLayout = (RelativeLayout) findViewById(R.id.score_rl);
        commodityStateText = (TextView) findViewById(R.id.commodity_state);
        hongbaoLayout = (RelativeLayout) findViewById(R.id.hongbao_rl);

        billClassifyText = (TextView) findViewById(R.id.bill_classify);
        createTimeText = (TextView) findViewById(R.id.create_time);
        orderNoText = (TextView) findViewById(R.id.orderno);
        costText = (TextView) findViewById(R.id.cost_tv);
        remarkWebView = (WebView) findViewById(R.id.webView);

        backButton.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
        contentScroll = (ScrollView) findViewById(R.id.data_box_sl);
        loadingBar.setVisibility(View.VISIBLE);
        // The content stays hidden until a response or a network error arrives.
        contentScroll.setVisibility(View.GONE);

    }

    public void ajaxLoadList() {
        String url = "https://api.service.example/apiv3/tw/app/fc/user/wallet/get/" + billId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(detailActivity, com.android.volley.Request.Method.GET, url, "wallet_get", false) {
            @Override public void onError(VolleyError Error) {
                Error.printStackTrace();
                loadingBar.setVisibility(View.GONE);
                // On a network error the content is still revealed, showing whatever the layout
                // holds, and a load-failure toast is shown.
                contentScroll.setVisibility(View.VISIBLE);
                ToastUtil.showCenterToast(getDetailActivity(V9TwWalletBillDetailActivity.this), V9TwWalletBillDetailActivity.this.getString(R.string.load_fail));
            }

            @Override public void onSuccess(String response) {
                try {
                    // The views are swapped before parsing, so a response that fails to parse
                    // still leaves the content visible.
                    loadingBar.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.VISIBLE);
                    JSONObject jo = new JSONObject(response);
                    int code = jo.getInt("code");
                    if (code == 0) {
                        JSONObject data = jo.getJSONObject("data");
                        JSONObject item = data.getJSONObject("item");
                        commodityNameText.setText(item.getString("recordTypeName"));
                        // "addition" gives a "+" prefix in red; any other recordCalc gives "-" in
                        // gold. For example, cost "100" with "addition" shows "+" followed by the
                        // currency symbol and "100".
                        if ("addition".equals(item.getString("recordCalc"))) {
                            costText.setText("+" + V9TwWalletBillDetailActivity.this.getString(R.string.currency_symbol_tw) + item.getString("cost"));
                            costText.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            costText.setText("-" + V9TwWalletBillDetailActivity.this.getString(R.string.currency_symbol_tw) + item.getString("cost"));
                            costText.setTextColor(getResources().getColor(R.color.v9_default_gold));
                        }
                        // isNull is true for a missing key or a JSON null, and then the field is
                        // blanked instead of being read.
                        commodityStateText.setText(item.isNull("intro") ? "" : item.getString("intro"));
                        billClassifyText.setText(item.getString("recordTypeName"));
                        createTimeText.setText(item.getString("createdAt"));
                        String remarkStr = item.getString("remark");
                        // The remark is inserted as raw HTML into a small page whose style
                        // stretches every image to the WebView's width.
                        String contentAll = "<html>\n" + "<head>\n" + "\t<style>\n" + "\timg{width:100%}" + "\t</style>\n" + "\t</head>" + "<body>" + remarkStr + "  " + "</body>\n" + "</html>";
                        // A plain WebViewClient makes links open inside this WebView instead of
                        // being handed to another app.
                        remarkWebView.setWebViewClient(new WebViewClient());
                        remarkWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        remarkWebView.loadDataWithBaseURL(null, contentAll, "text/html", "utf-8", null);
                    } else {
                        ToastUtil.showCenterToast(getDetailActivity(V9TwWalletBillDetailActivity.this), jo.getString("message"));
                    }
                } catch (Exception e) {
                    ToastUtil.showCenterToast(getDetailActivity(V9TwWalletBillDetailActivity.this), V9TwWalletBillDetailActivity.this.getString(R.string.require_data_fail));
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Static accessor used by the anonymous request class to reach the stored activity.
     */
    private static V9TwWalletBillDetailActivity getDetailActivity(V9TwWalletBillDetailActivity activity) {
        return activity.detailActivity;
    }

    @Override protected void onStart() {
        super.onStart();

        Countly.sharedInstance().onStart(this);
    }

    @Override protected void onStop() {
        super.onStop();

        Countly.sharedInstance().onStop();
    }


}
