/*
 * Loads one wallet record by the id passed in the "id" extra and shows its details. onCreate finds
 * the views with a spinner showing and the data box hidden, stores the activity reference and
 * billId, then calls ajaxLoadList. The reply callbacks swap the spinner for the data box and fill
 * the type, signed and coloured amount, intro and time. The remark HTML is rendered in a WebView,
 * and failures are reported as centered toasts.
 */
package net.syrivik.mima96.activity.wallet.mas;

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

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class V9MasWalletBillDetailActivity extends Activity implements View.OnClickListener {
        /**
         * Self-reference used as the context for the request and the toasts. It stays null until
         * onCreate assigns it.
         */
        public V9MasWalletBillDetailActivity activity;
        /**
         * Record id from the "id" extra, or -1 when the extra is absent, in which case -1 is put
         * into the request URL.
         */
        public int billId;
        public ImageButton backButton;
        public TextView titleText;
        public TextView orderNoText;
        public TextView commodityNameText;
        public TextView orderStateText;
        public TextView paymentModeText;
        public RelativeLayout scoreLayout;
        public TextView commodityStateText;
        public RelativeLayout hongbaoLayout;
        public TextView classifyText;
        public TextView createTimeText;
        public TextView costText;
        public WebView webView;
        public ProgressBar progressBar;
        public ScrollView dataBox;
        public static TextView getClassifyText(V9MasWalletBillDetailActivity activity){
                return activity.classifyText;
        }
        public static TextView getCommodityNameText(V9MasWalletBillDetailActivity activity){
                return activity.commodityNameText;
        }
        public static TextView getCommodityStateText(V9MasWalletBillDetailActivity activity){
                return activity.commodityStateText;
        }
        /**
         * Returns the stored self-reference, not the argument, so it gives null if called before
         * onCreate sets the field.
         */
        public static V9MasWalletBillDetailActivity getActivity(V9MasWalletBillDetailActivity activity){
                return activity.activity;
        }
        public static TextView getCostText(V9MasWalletBillDetailActivity activity){
                return activity.costText;
        }
        public static TextView getCreateTimeText(V9MasWalletBillDetailActivity activity){
                return activity.createTimeText;
        }
        public static ScrollView getDataBox(V9MasWalletBillDetailActivity activity){
                return activity.dataBox;
        }
        public static WebView getWebView(V9MasWalletBillDetailActivity activity){
                return activity.webView;
        }
        public static ProgressBar getProgressBar(V9MasWalletBillDetailActivity activity){
                return activity.progressBar;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.v9_wallet_bill_detail);
                StatusBarHelper.setStatusBar(this, true);
                initViews();
                billId=this.getIntent().getIntExtra("id", -1);
                // This assignment must come before ajaxLoadList, because the request is built with
                // this field as its context.
                activity=this;
                ajaxLoadList();
        }

        public final void initViews() {
                backButton = (ImageButton) findViewById(R.id.back_btn);
                titleText = (TextView) findViewById(R.id.title);
                commodityNameText = (TextView) findViewById(R.id.commodity_name);
                orderStateText = (TextView) findViewById(R.id.order_state);
                paymentModeText = (TextView) findViewById(R.id.payment_mode);
                scoreLayout = (RelativeLayout) findViewById(R.id.score_rl);
                commodityStateText = (TextView) findViewById(R.id.commodity_state);
                hongbaoLayout = (RelativeLayout) findViewById(R.id.hongbao_rl);
                classifyText = (TextView) findViewById(R.id.bill_classify);
                createTimeText = (TextView) findViewById(R.id.create_time);
                orderNoText  = (TextView) findViewById(R.id.orderno);
                costText  = (TextView) findViewById(R.id.cost_tv);
                webView = (WebView) findViewById(R.id.webView);
                backButton.setOnClickListener(this);
                progressBar=(ProgressBar) findViewById(R.id.xinpiao_progressBar);
                dataBox=(ScrollView) findViewById(R.id.data_box_sl);
                progressBar.setVisibility(View.VISIBLE);
                // Until a reply arrives only the spinner is visible; both callbacks reverse this.
                dataBox.setVisibility(View.GONE);
        }
        @Override
        public void onClick(View v) {
                // The back button is the only view registered with this listener; any other id
                // does nothing.
                switch (v.getId()) {
                        case R.id.back_btn:
                                finish();
                                break;
                        default:
                                break;
                }
        }
        @Override
        public void onStart() {
                super.onStart();
                Countly.sharedInstance().onStart(this);
        }
        @Override
        public void onStop() {
                super.onStop();
                Countly.sharedInstance().onStop();
        }
        /**
         * Fetches the record for billId once, from onCreate. Only the construction of the
         * AuthRequest appears here, and the reply arrives in onSuccess or onError.
         */
        public void ajaxLoadList(){
                String url = "https://api.service.example/apiv3/my/app/fc/user/wallet/get/"+billId;
                url = UrlBuilder.appendAppParams(url);
                Log.i("url=", url);
                new AuthRequest(activity, Request.Method.GET, url, "wallet_get", false) {
                        @Override
                        public void onSuccess(String result) {
                                try {
                                        // The box is shown before the body is parsed, so after a
                                        // nonzero code or a parse failure the user sees the empty
                                        // box together with a toast.
                                        getProgressBar(V9MasWalletBillDetailActivity.this).setVisibility(View.GONE);
                                        getDataBox(V9MasWalletBillDetailActivity.this).setVisibility(View.VISIBLE);
                                        JSONObject response = new JSONObject(result);
                                        JSONObject data = null;
                                        // Code 0 means success and the record sits under
                                        // data.item; any other code shows the server's "message".
                                        if(response.getInt("code") == 0){
                                                data = response.getJSONObject("data");
                                                JSONObject json = data.getJSONObject("item");
                                                getCommodityNameText(V9MasWalletBillDetailActivity.this).setText(json.getString("recordTypeName"));
                                                // A recordCalc of "addition" is shown as income, in
                                                // red with a plus sign. Every other value is shown
                                                // in gold with a minus sign. For example, cost
                                                // "12.50" becomes "+" or "-", then the currency
                                                // symbol, then 12.50.
                                                if("addition".equals(json.getString("recordCalc"))){
                                                        getCostText(V9MasWalletBillDetailActivity.this).setText("+"+getString(R.string.currency_symbol_my)+json.getString("cost"));
                                                        getCostText(V9MasWalletBillDetailActivity.this).setTextColor(getResources().getColor(R.color.red));
                                                }else{
                                                        getCostText(V9MasWalletBillDetailActivity.this).setText("-"+getString(R.string.currency_symbol_my)+json.getString("cost"));
                                                        getCostText(V9MasWalletBillDetailActivity.this).setTextColor(getResources().getColor(R.color.v9_default_gold));
                                                }
                                                // A JSON null intro is shown as an empty string
                                                // instead of the text "null".
                                                getCommodityStateText(V9MasWalletBillDetailActivity.this).setText(json.isNull("intro")?"": json.getString("intro"));
                                                getClassifyText(V9MasWalletBillDetailActivity.this).setText(json.getString("recordTypeName"));
                                                getCreateTimeText(V9MasWalletBillDetailActivity.this).setText(json.getString("createdAt"));
                                                //利用webview显示图文数据
                                                String html = "<html>\n"
                                                        + "<head>\n"
                                                        + "\t<style>\n"
                                                        + "\timg{width:100%}"
                                                        + "\t</style>\n"
                                                        + "\t</head><body>"+json.getString("remark")+"  </body>\n"
                                                        + "</html>";
                                                // With a WebViewClient set, link loads stay inside
                                                // this WebView rather than going to an external
                                                // browser. The wrapper's img rule scales every image
                                                // in the remark to the full view width.
                                                getWebView(V9MasWalletBillDetailActivity.this).setWebViewClient(new WebViewClient());
                                                WebSettings webSettings = getWebView(V9MasWalletBillDetailActivity.this).getSettings();
                                                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                                                // The null base URL and the explicit UTF-8 encoding
                                                // make the inline HTML render with its non-ASCII
                                                // text intact.
                                                getWebView(V9MasWalletBillDetailActivity.this).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                                        }else{
                                                // The spinner is already hidden at this point, so
                                                // the toast is the only sign of the failure.
                                                ToastUtil.showCenterToast(getActivity(V9MasWalletBillDetailActivity.this), response.getString("message"));
                                        }

                                } catch (Exception e) {
                                        ToastUtil.showCenterToast(getActivity(V9MasWalletBillDetailActivity.this), getString(R.string.require_data_fail));
                                        e.printStackTrace();
                                }
                        }

                        @Override
                        public void onError(com.android.volley.VolleyError error) {
                                error.printStackTrace();
                                // On a network error the spinner is hidden and the data box shown.
                                getProgressBar(V9MasWalletBillDetailActivity.this).setVisibility(View.GONE);
                                getDataBox(V9MasWalletBillDetailActivity.this).setVisibility(View.VISIBLE);
                                // Unlike the success path, the data box is shown here without any
                                // fields filled.
                                ToastUtil.showCenterToast(getActivity(V9MasWalletBillDetailActivity.this), getString(R.string.load_fail));
                        }
                };
        }
}
