/*
 * Loads a single wallet record named by the "id" extra and shows its details. onCreate builds the
 * views in a loading state, with the spinner shown and the content hidden. It then calls
 * ajaxLoadList to request the record. Either callback swaps the spinner for the content. The
 * success path fills in the record type, the signed amount, the intro, the time and an HTML remark
 * rendered in the WebView.
 */
package net.syrivik.mima96.activity.wallet.jp;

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

public class V9JpWalletBillDetailActivity extends Activity implements View.OnClickListener {

	public ImageButton backButton;
	public TextView titleText;
	public int billId;
	public TextView commodityNameText;
	public TextView orderStateText;
	public TextView paymentModeText;
	public RelativeLayout scoreLayout;
	public TextView commodityStateText;
	public RelativeLayout hongbaoLayout;
	public TextView billClassifyText;
	public TextView createTimeText;
	public TextView orderNoText;
	public TextView costText;
	public WebView webView;

	public ProgressBar loadingProgress;
	public ScrollView dataBoxScroll;
	/**
	 * Set in onCreate and used as the Context for the request, the toasts and Countly.
	 */
	public V9JpWalletBillDetailActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_bill_detail);
		StatusBarHelper.setStatusBar(this, true);
		initViews();
		// -1 when the extra is missing; the value is put into the URL as it is.
		billId = getIntent().getIntExtra("id", -1);
		// Must be assigned before ajaxLoadList, because the request and its callbacks use it as
		// their context.
		activity = this;
		ajaxLoadList();

	}


	/**
	 * 获取账单详情
	 */
	public void ajaxLoadList() {
		String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/jp/app/fc/user/wallet/get/" + billId);
		Log.i("url=", url);
		// "wallet_get" is the tag argument handed to AuthRequest.
		new AuthRequest(activity, Request.Method.GET, url, "wallet_get", false) {

			@Override
			public void onSuccess(String response) {
				try {
					// The swap happens before parsing, so the content area shows even when the
					// body is malformed or the code is non-zero.
					loadingProgress.setVisibility(View.GONE);
					dataBoxScroll.setVisibility(View.VISIBLE);
					JSONObject json = new JSONObject(response);
					if (json.getInt("code") == 0) {
						JSONObject data = json.getJSONObject("data");
						JSONObject item = data.getJSONObject("item");
						//费用类型
						billClassifyText.setText(item.getString("recordTypeName"));
						//收入/支出
						if ("addition".equals(item.getString("recordCalc"))){
							costText.setText("+" + getString(R.string.currency_symbol_jp) + item.getString("cost"));
							costText.setTextColor(getResources().getColor(R.color.red));
						}else {
							costText.setText("-" + getString(R.string.currency_symbol_jp) + item.getString("cost"));
							costText.setTextColor(getResources().getColor(R.color.v9_default_gold));
						}
						//服务
						commodityStateText.setText(item.isNull("intro") ? "" : item.getString("intro"));
						//项目名称
						commodityNameText.setText(item.getString("recordTypeName"));
						createTimeText.setText(item.getString("createdAt"));
						// The remark HTML is wrapped in a page whose style stretches images to the
						// full view width.
						String htmlContent = "<html>\n" + "<head>\n" + "\t<style>\n" + "\timg{width:100%}"
								+ "\t</style>\n" + "\t</head><body>"
								+ item.getString("remark")
								+ "  </body>\n" + "</html>";
						// Setting a plain WebViewClient makes links load inside this WebView
						// instead of being passed to another app.
						webView.setWebViewClient(new WebViewClient());
						webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						// The base URL is null and the content is decoded as UTF-8 HTML.
						webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

					} else {
						ToastUtil.showCenterToast(activity, json.getString("message"));
					}

				} catch (Exception e) {
					// Any missing key or bad JSON ends up here, and fields already set before the
					// failure keep their new values.
					ToastUtil.showCenterToast(activity, getString(R.string.require_data_fail));
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				loadingProgress.setVisibility(View.GONE);
				dataBoxScroll.setVisibility(View.VISIBLE);
				ToastUtil.showCenterToast(activity, getString(R.string.load_fail));
			}

		};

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
		billClassifyText = (TextView) findViewById(R.id.bill_classify);
		createTimeText = (TextView) findViewById(R.id.create_time);
		orderNoText = (TextView) findViewById(R.id.orderno);
		costText = (TextView) findViewById(R.id.cost_tv);
		webView = (WebView) findViewById(R.id.webView);

		backButton.setOnClickListener(this);
		loadingProgress = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
		dataBoxScroll = (ScrollView) findViewById(R.id.data_box_sl);
		// Starts in the loading state until a request callback reverses these two settings.
		loadingProgress.setVisibility(View.VISIBLE);
		dataBoxScroll.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// back_btn is the only view registered with this listener.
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
		Countly.sharedInstance().onStart(activity);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
}
