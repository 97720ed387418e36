/*
 * Shows the details of one wallet record, chosen by the id in the "id" extra. onCreate binds the
 * views with the content hidden behind a spinner, then sends a single GET request. Its success
 * callback fills the name, signed amount, intro, category and time fields and renders the record's
 * remark as HTML in a WebView. Server refusals and parse failures appear as centered toasts. The
 * static getters give the request callbacks access to the views, and only the back button has a
 * click action.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

public class V9SgWalletBillDetailActivity extends Activity implements View.OnClickListener {

    public ImageButton backButton;//返回按钮
    public TextView titleView;//标题
    public TextView commodityNameView;//商品名称
    public TextView orderStateView;//订单状态
    public TextView paymentModeView;//支付方式
    public RelativeLayout scoreLayout;//分数面板
    public TextView commodityStateView;//状态
    public RelativeLayout hongbaoLayout;//红包面板
    public TextView billClassifyView;//账单分类
    public TextView createTimeView;//创建时间
    public TextView orderNoView;//订单编号
    public ProgressBar progressBar;
    public ScrollView scrollView;
    public int billId;
    public V9SgWalletBillDetailActivity thisActivity;
    public TextView costView;
    public WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bill_detail);

        StatusBarHelper.setStatusBar(this, true);

        // Runs before the request is made, so the spinner is already showing and the content
        // hidden while the response is pending.
        initView();
        // Is -1 when the extra is missing, and is placed into the URL unchanged.
        billId = getIntent().getIntExtra("id", -1);
        // Refers to the same object as this; it serves as the context for the request and for
        // every toast.
        thisActivity = this;
        // Loaded once per creation; unlike the bank list, this screen does not refetch on resume.
        ajaxLoadList();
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
     * 加载账单详情
     */
    public void ajaxLoadList() {
        String uRL = UrlBuilder.appendAppParams("https://api.example/apiv3/sg/app/fc/user/wallet/get/" + billId);
        Log.i("url=", uRL);
        new AuthRequest(thisActivity, Request.Method.GET, uRL, "wallet_get", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On a network error the spinner is hidden and the content shown, with a toast.
                getProgressBar(V9SgWalletBillDetailActivity.this).setVisibility(View.GONE);
                getScrollView(V9SgWalletBillDetailActivity.this).setVisibility(View.VISIBLE);
                ToastUtil.showCenterToast(getThisActivity(V9SgWalletBillDetailActivity.this), getString(R.string.load_fail));
            }
            @Override
            public void onSuccess(String response) {
                try {
                    // The spinner is swapped for the content before parsing, so every later path,
                    // including a non-zero code or a parse failure, leaves the content area
                    // visible.
                    getProgressBar(V9SgWalletBillDetailActivity.this).setVisibility(View.GONE);
                    getScrollView(V9SgWalletBillDetailActivity.this).setVisibility(View.VISIBLE);
                    JSONObject obj;
                    {

                        obj = new JSONObject(response);
                        int code = obj.getInt("code");
                        // Only code 0 counts as success, and the record is read from data.item.
                        if(code==0){
                            obj = obj.getJSONObject("data");
                            JSONObject item = obj.getJSONObject("item");
                            getCommodityNameView(V9SgWalletBillDetailActivity.this).setText(item.getString("recordTypeName"));
                            // Only a recordCalc of "addition" is shown as income; any other value
                            // gets a minus and the gold color. For example, cost "12.50" with
                            // "addition" shows "+", the SG currency symbol and "12.50" in red.
                            if("addition".equals(item.getString("recordCalc"))){
                                getCostView(V9SgWalletBillDetailActivity.this).setText("+"+getString(R.string.currency_symbol_sg)+item.getString("cost"));
                                getCostView(V9SgWalletBillDetailActivity.this).setTextColor(getResources().getColor(R.color.red));
                            }else{
                                getCostView(V9SgWalletBillDetailActivity.this).setText("-"+getString(R.string.currency_symbol_sg)+item.getString("cost"));
                                getCostView(V9SgWalletBillDetailActivity.this).setTextColor(getResources().getColor(R.color.v9_default_gold));
                            }
                            // A null intro gives empty text. The other keys read with getString
                            // must be present, or the call throws into the catch below.
                            getCommodityStateView(V9SgWalletBillDetailActivity.this).setText(item.isNull("intro") ? "" : item.getString("intro"));
                            getBillClassifyView(V9SgWalletBillDetailActivity.this).setText(item.getString("recordTypeName"));
                            getCreateTimeView(V9SgWalletBillDetailActivity.this).setText(item.getString("createdAt"));
                            //取得详细内容
                            String text = "<html>\n" +
                                    "<head>\n\t" +
                                    "<style>\n\t" +
                                    "img{width:100%}\t"+
                                    "</style>\n\t" +
                                    "</head><body>"+
                                            item.getString("remark") +
                                    "  </body>\n" +
                                    "</html>";
                            // Setting a plain WebViewClient keeps link loads inside this WebView
                            // instead of handing them to another app.
                            getWebView(V9SgWalletBillDetailActivity.this).setWebViewClient(new WebViewClient());
                            getWebView(V9SgWalletBillDetailActivity.this).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            // With a null base URL, any relative paths in the remark resolve
                            // against about:blank rather than the server.
                            getWebView(V9SgWalletBillDetailActivity.this).loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                            return;
                        }else{
                            // For a non-zero code, the server's message is toasted and the fields
                            // keep their layout defaults.
                            ToastUtil.showCenterToast(getThisActivity(V9SgWalletBillDetailActivity.this), obj.getString("message"));
                            return;
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showCenterToast(getThisActivity(V9SgWalletBillDetailActivity.this), getString(R.string.require_data_fail));
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 初始化
     */
    public final void initView() {
        backButton = (ImageButton)findViewById(R.id.back_btn);
        titleView = (TextView)findViewById(R.id.title);
        commodityNameView = (TextView)findViewById(R.id.commodity_name);
        orderStateView = (TextView)findViewById(R.id.order_state);
        paymentModeView = (TextView)findViewById(R.id.payment_mode);
        scoreLayout = (RelativeLayout)findViewById(R.id.score_rl);
        commodityStateView = (TextView)findViewById(R.id.commodity_state);
        hongbaoLayout = (RelativeLayout)findViewById(R.id.hongbao_rl);
        billClassifyView = (TextView)findViewById(R.id.bill_classify);
        createTimeView = (TextView)findViewById(R.id.create_time);
        orderNoView = (TextView)findViewById(R.id.orderno);
        costView = (TextView)findViewById(R.id.cost_tv);
        webView = (WebView)findViewById(R.id.webView);
        // The activity itself is the listener; its onClick checks the view id.
        backButton.setOnClickListener(this);
        progressBar = (ProgressBar)this.findViewById(R.id.xinpiao_progressBar);
        scrollView = (ScrollView)this.findViewById(R.id.data_box_sl);

        // Starting state: the spinner is visible and the content hidden until a response arrives.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }
    /**
     * These static getters let the anonymous request callbacks reach the activity's views.
     */
    public static V9SgWalletBillDetailActivity getThisActivity(V9SgWalletBillDetailActivity activity) {
        return activity.thisActivity;
    }
    public static WebView getWebView(V9SgWalletBillDetailActivity v9SgWalletBillDetailActivity) {
        return v9SgWalletBillDetailActivity.webView;
    }

    public static TextView getCostView(V9SgWalletBillDetailActivity v9CommodityBillDetailActivity) {
        return v9CommodityBillDetailActivity.costView;
    }
    public static ScrollView getScrollView(V9SgWalletBillDetailActivity v9CommodityBillDetailActivity) {
        return v9CommodityBillDetailActivity.scrollView;
    }


    public static ProgressBar getProgressBar(V9SgWalletBillDetailActivity v9CommodityBillDetailActivity) {
        return v9CommodityBillDetailActivity.progressBar;
    }

    public static TextView getCommodityStateView(V9SgWalletBillDetailActivity v9CommodityBillDetailActivity) {
        return v9CommodityBillDetailActivity.commodityStateView;
    }

    public static TextView getBillClassifyView(V9SgWalletBillDetailActivity v9CommodityBillDetailActivity) {
        return v9CommodityBillDetailActivity.billClassifyView;
    }

    public static TextView getCreateTimeView(V9SgWalletBillDetailActivity v9CommodityBillDetailActivity) {
        return v9CommodityBillDetailActivity.createTimeView;
    }

    public static TextView getCommodityNameView(V9SgWalletBillDetailActivity v9CommodityBillDetailActivity) {
        return v9CommodityBillDetailActivity.commodityNameView;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id is ignored.
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

}
