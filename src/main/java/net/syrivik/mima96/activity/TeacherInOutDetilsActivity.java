/*
 * Shows the detail of one wallet record, picked by the integer "id" extra, which defaults to -1
 * when absent. onCreate builds the views in a loading state and then issues one authenticated GET
 * for that id. The success callback fills the text fields and renders the record's "remark" HTML
 * in a WebView. Either callback swaps the progress bar for the scroll view. The Countly session is
 * started and stopped with the activity's own onStart and onStop.
 */
package net.syrivik.mima96.activity;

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
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class TeacherInOutDetilsActivity extends Activity implements
		View.OnClickListener {
    public ImageButton backButton;
    public TeacherInOutDetilsActivity activityContext;
    public TextView titleView;
    public RelativeLayout recommendLayout;
    public TextView commodityNameView;
    public TextView commodityStateView;
    public TextView orderStateView;
    public TextView paymentModeView;
    public TextView createTimeView;
    public TextView orderNoView;
    public TextView billClassifyView;
    public RelativeLayout hongbaoLayout;
    public RelativeLayout scoreLayout;
    public TextView costView;
    public int itemId;
    public ProgressBar loadingBar;
    public ScrollView dataScrollView;

    public WebView webView;
 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_in_out_detils_act);
		initViews();
		Intent intent = getIntent();
        itemId = intent.getIntExtra("id",-1);
        // Must be set before ajaxLoadList, because the request and its toasts take activityContext
        // as their context; it is still null while initViews runs.
        activityContext = this;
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
	
	public final void initViews(){
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title);
		recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
		commodityNameView = (TextView) findViewById(R.id.commodity_name);
		orderStateView = (TextView) findViewById(R.id.order_state);
		paymentModeView = (TextView) findViewById(R.id.payment_mode);
		scoreLayout = (RelativeLayout) findViewById(R.id.score_rl);
		commodityStateView = (TextView) findViewById(R.id.commodity_state);
		hongbaoLayout = (RelativeLayout) findViewById(R.id.hongbao_rl);
		billClassifyView = (TextView) findViewById(R.id.bill_classify);
		createTimeView = (TextView) findViewById(R.id.create_time);
		orderNoView = (TextView) findViewById(R.id.orderno);
        costView = (TextView)findViewById(R.id.cost_tv);
        webView = (WebView) findViewById(R.id.webView);

        backButton.setOnClickListener(this);
        
        loadingBar = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
        dataScrollView = (ScrollView)findViewById(R.id.data_box_sl);
        // Loading state; onSuccess and onError both reverse it.
        loadingBar.setVisibility(View.VISIBLE);
        dataScrollView.setVisibility(View.GONE);
       
		
	}

	public void ajaxLoadList() {
		String url = UrlBuilder
				.appendAppParams("https://api.mimaku.cn/apiv3/app/a2i/fc/user/wallet/get/"
						+ itemId);
		Log.i("url=", url);
		// The request object is not kept anywhere; its anonymous callbacks reach the activity's
		// view fields directly.
		new AuthRequest(activityContext, Request.Method.GET, url,
				"wallet_get", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				loadingBar.setVisibility(View.GONE);
				dataScrollView.setVisibility(View.VISIBLE);
				ToastUtil.showCenterToast(activityContext,
						getString(R.string.load_fail));
			}

			@Override
			public void onSuccess(String response) {
				try {
                    // The loading state is cleared before parsing, so the content area appears
                    // even when the JSON turns out to be malformed and the catch shows a toast.
                    loadingBar.setVisibility(View.GONE);
                    dataScrollView.setVisibility(View.VISIBLE);

					JSONObject responseObject = new JSONObject(response);
					// A "code" of 0 is the only success case; any other code shows the server's
					// "message" text and leaves the fields empty.
					if (responseObject.getInt("code") == 0) {
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        JSONObject jsonObject = dataObject.getJSONObject("item");
                        commodityNameView.setText(jsonObject.getString("recordTypeName"));
                        // Only the exact value "addition" counts as income. Any other recordCalc
                        // is shown as an outgoing amount, so cost "12.50" becomes "+12.50" in red
                        // or "-12.50" in dark gray.
                        if("addition".equals(jsonObject.getString("recordCalc"))){
                            costView.setText("+"+jsonObject.getString("cost"));
                            costView.setTextColor(getResources().getColor(R.color.red));
                        }else{
                            costView.setText("-"+jsonObject.getString("cost"));
                            costView.setTextColor(getResources().getColor(R.color.darkgray));
                        }
                        // isNull is true both for a missing key and for a JSON null, so either
                        // case shows an empty string instead of throwing.
                        commodityStateView.setText(jsonObject.isNull("intro")?"":jsonObject.getString("intro"));
                        billClassifyView.setText(jsonObject.getString("recordTypeName"));
                        createTimeView.setText(jsonObject.getString("createdAt"));
                        String strPush = jsonObject.getString("remark");
                        // Wraps the remark in a minimal HTML page whose style forces every img to
                        // 100% width, so pictures fit the WebView's width.
                        String webData =
                                "<html>\n" +
                                        "<head>" +
                                        "\n\t<style>\n" +
                                        "\timg{width:100%}"+
                                        "\t</style>\n" +
                                        "\t"+
                                        "</head><body>"+strPush+"  </body>\n</html>";

                        // A plain WebViewClient makes links in the remark open inside this WebView
                        // rather than being handed to another app.
                        webView.setWebViewClient(new WebViewClient());
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        // With a null base URL the page has no origin, so relative links and image
                        // paths in the remark have nothing to resolve against.
                        webView.loadDataWithBaseURL(null,webData , "text/html", "utf-8", null);
					} else {
						ToastUtil.showCenterToast(activityContext,
								responseObject.getString("message"));
					}
				} catch (Exception e) {
					ToastUtil.showCenterToast(activityContext,
							getString(R.string.require_data_fail));
					e.printStackTrace();
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
