/*
 * Shows one ebill order's details and lets the user confirm it. onCreate reads the order key otn
 * from the launching intent and binds views and listeners. loadDetail then fetches the order with
 * an authenticated GET, maps its saleOrder object into the text fields with Jackson, and hands
 * couponList to bindCoupons for the list. The submit button posts otn with the user id to the
 * confirm endpoint, guarded by the submitting flag and a progress dialog; on success the detail is
 * reloaded and a dialog holding a web page is shown. The static one-line helpers give the
 * anonymous request callbacks access to the activity's fields and methods.
 */
package net.syrivik.mima96.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.PhoneMasker;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import order.CouponAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.ebill.EbillOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEbillOrderDetaillActivity extends Activity {
	public ImageButton backButton;
	public TextView submitButton;
	public Context context;

	public ListView listView;// 展示数据的ListView
	public LinearLayout listLayout;// 列表
	public CouponAdapter adapter;
	/**
	 * Backing list for the coupon adapter; bindCoupons clears and refills it on every detail load.
	 */
	public List<CouponRecord> coupons = new ArrayList<CouponRecord>();
	public ProgressBar progressBar;
	public LinearLayout loadingLayout;
	public TextView emptyText;

	public TextView orderAchievement; // 订单业绩
	public TextView outTradeNo;
	public TextView payStatus;
	public TextView stuName;
	public TextView actInfo;
	public TextView amount;
	public TextView balanceAmount;
	public TextView paymentAmount; //  实际支付

	public TextView createdTme;
	public TextView source;
	public TextView detail_btn;

	public Member member;
	/**
	 * Order key taken from the "otn" intent extra and sent both as the detail query parameter and
	 * as a confirm post parameter; if the extra is absent it is null, and the GET URL then ends in
	 * "otn=null" through string concatenation.
	 */
	public String otn;

	public AlertDialog dialog;
	public ProgressDialog progressDialog;
	public View dialogView;

	/**
	 * Set true when a confirm request starts and set false in both its callbacks, so a second tap
	 * during a pending request only shows a toast.
	 */
	public boolean submitting =false; // 避免重复提交

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_ebill_detaill);
		context = this;
		// Stores this activity in a shared static field of AppConfig.
		AppConfig.currentActivity = this;
		member = CrashApplication.getInstance().getCurrentUser();
		otn = getIntent().getStringExtra("otn");
		// Views must be bound before listeners are attached and before refresh runs, because both
		// use the view fields; calling refresh first would dereference a null loadingLayout.
		bindViews();
		bindListeners();
		refresh();
	}



	/**
	 * Reloading the screen means refetching the detail only; the coupon list is rebuilt as part of
	 * that response.
	 */
	public final void refresh() {
		loadDetail();
	}

	public final void bindViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		submitButton = (TextView) findViewById(R.id.submit);
		listView = (ListView) findViewById(R.id.listView);
		listLayout = (LinearLayout) findViewById(R.id.list_ll);
		progressBar = (ProgressBar) findViewById(R.id.pb_mzy_list);
		emptyText = (TextView) findViewById(R.id.tv_nodate);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_progb);
		outTradeNo = (TextView) findViewById(R.id.outTradeNo);
		payStatus = (TextView) findViewById(R.id.payStatus);
		stuName = (TextView) findViewById(R.id.stuName);
		actInfo = (TextView) findViewById(R.id.actInfo);
		amount = (TextView) findViewById(R.id.amount);
		balanceAmount = (TextView) findViewById(R.id.balanceAmount);
		paymentAmount = (TextView) findViewById(R.id.paymentAmount);
		orderAchievement =(TextView) findViewById(R.id.orderAchievement);
		createdTme = (TextView) findViewById(R.id.createdAt);
		source = (TextView) findViewById(R.id.source);
		detail_btn = (TextView) findViewById(R.id.detail_btn);
	}

	public final void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A confirm request is already in flight, so no new one is started.
				if (submitting) {
					Toast.makeText(getActivityContext(MyEbillOrderDetaillActivity.this), getString(R.string.request_loading), Toast.LENGTH_SHORT).show();
				} else {
					triggerSubmit(MyEbillOrderDetaillActivity.this);
				}
			}
		});
	}

	public static void triggerSubmit(MyEbillOrderDetaillActivity self) {
		self.submitConfirm();
	}

	public final void submitConfirm() {
        // The flag is raised before any network work, so taps that arrive while the dialog is
        // opening are already blocked.
        submitting = true;
		// If the activity is finishing, showDialg shows nothing, but the request below is still
		// sent.
		showDialg();
		String url = "https://api.ebill-service.example/apiv3/app/a2i/ec3/ebill/confirm/save";
		// UrlBuilder adds the app's common query parameters to the endpoint.
		url = UrlBuilder.appendAppParams(url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",String.valueOf(CrashApplication.getInstance().getUid()));
		params.put("otn",otn);
		// Only the two callbacks are overridden, and nothing else is called on the object after it
		// is constructed.
		new AuthRequest(context, Request.Method.POST, url, "ebill_confirm_save", params, "",false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
                // The flag is cleared before the dialog is dismissed, so a retry is possible after
                // a timeout message.
                submitting=false;
				if (getProgressDialog(MyEbillOrderDetaillActivity.this) != null && getProgressDialog(MyEbillOrderDetaillActivity.this).isShowing()){
					getProgressDialog(MyEbillOrderDetaillActivity.this).dismiss();
				}
				ToastUtil.showCenterToast(getActivityContext(MyEbillOrderDetaillActivity.this),getString(R.string.timeout_msg));
			}

			@Override
			public void onSuccess(String response) {
				Log.i("formSave {}", response);
                submitting = false;
				if (getProgressDialog(MyEbillOrderDetaillActivity.this) != null && getProgressDialog(MyEbillOrderDetaillActivity.this).isShowing()){
					getProgressDialog(MyEbillOrderDetaillActivity.this).dismiss();
				}
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					// Code 0 means the confirm was accepted; any other code shows the server's
					// "message" text in a toast.
					if (code == 0) {
						// The detail is fetched again right away and once more when the success
						// dialog is dismissed, so the status text refreshes twice.
						reloadDetail(MyEbillOrderDetaillActivity.this);
						dialogs(getString(R.string.ebill_confirm_success));
					} else {
						Toast.makeText(getActivityContext(MyEbillOrderDetaillActivity.this), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
							e.printStackTrace();
					Toast.makeText(getActivityContext(MyEbillOrderDetaillActivity.this), getActivityContext(MyEbillOrderDetaillActivity.this).getString( R.string.ebill_confirm_faild ), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	public static void reloadDetail(final MyEbillOrderDetaillActivity self) {
		self.loadDetail();
	}


	public final void loadDetail() {
		// The loading layout doubles as the empty-state area: bindCoupons hides it when coupons
		// exist, or keeps it visible with "no data" text.
		loadingLayout.setVisibility(View.VISIBLE);
		emptyText.setText(getString(R.string.address_book_loading));
		String url = "https://api.ebill-service.example/apiv3/app/a2i/ec3/ebill/confirm/detail" + "?otn=" + otn;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url===",url);
		// Built with the application context, unlike the confirm request, which uses the activity
		// context.
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "ebill_confirm_detail", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// Only the loading layout is hidden on error; the previous field values stay on
				// screen.
				getLoadingLayout(MyEbillOrderDetaillActivity.this).setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String response) {
				Log.i("result", response);
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 0) {
						JSONObject dataJSON = json.getJSONObject("data");
						// The order fields sit under data.saleOrder, and the coupons under
						// data.couponList in the same data object.
						JSONObject dataObject = dataJSON.getJSONObject("saleOrder");
						ObjectMapper mapper = new ObjectMapper();
						// Fields in the JSON that EbillOrder does not declare are ignored instead
						// of failing the whole mapping.
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						EbillOrder eble = mapper.readValue(dataObject.toString(), EbillOrder.class);
						outTradeNo.setText(eble.getOutTradeNo());
						payStatus.setText(eble.getStatusName());
						String mobilephone = PhoneMasker.mask(eble.getStuMobilephone());
						// Shown as name, masked mobile number and getStuMmk() joined by "/", for
						// example "A/masked/x".
						stuName.setText(eble.getStuName() + "/" +  mobilephone + "/" + eble.getStuMmk() );
						actInfo.setText(eble.getActInfo());
						// Each amount is prefixed with the text of
						// R.string.teacher_withdraw_fuhao.
						amount.setText(getActivityContext(MyEbillOrderDetaillActivity.this).getString( R.string.teacher_withdraw_fuhao) + eble.getAmount());
						balanceAmount.setText(getActivityContext(MyEbillOrderDetaillActivity.this).getString( R.string.teacher_withdraw_fuhao)   + eble.getBalanceAmount());
						paymentAmount.setText(getActivityContext(MyEbillOrderDetaillActivity.this).getString( R.string.teacher_withdraw_fuhao)+ eble.getPaymentAmount());
						orderAchievement.setText(getActivityContext(MyEbillOrderDetaillActivity.this).getString(R.string.teacher_withdraw_fuhao) + eble.getOrderAchievement() );
						source.setText(eble.getSource());
						createdTme.setText(eble.getCreatedAt());
						// This overwrites the status name set earlier, so payStatus ends up
						// showing getConfirmName().
						payStatus.setText(eble.getConfirmName());
						JSONArray couponList = dataJSON.getJSONArray("couponList");
						showCouponList(MyEbillOrderDetaillActivity.this, couponList);
					} else {
						ToastUtil.showCenterToast(getActivityContext(MyEbillOrderDetaillActivity.this), json.getString("message"));
					}
					// Inside the try, so the progress bar stays visible if parsing or mapping
					// throws; it is hidden for non-zero codes as well.
					getProgressBar(MyEbillOrderDetaillActivity.this).setVisibility(View.GONE);
				} catch (Exception e) {
							e.printStackTrace();
				}
			}
		};
	}

	public static void showCouponList(MyEbillOrderDetaillActivity self, JSONArray couponArray) {
		self.bindCoupons(couponArray);
	}

	public final void bindCoupons(JSONArray couponArray) {
		try {
			// Clearing first keeps coupons from a previous load from piling up on a reload.
			coupons.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int count = couponArray.length();
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					JSONObject couponObject = couponArray.getJSONObject(i);
					// Mapped with the same ignore-unknown-properties setting used for the order.
					CouponRecord brand = mapper.readValue(couponObject.toString(), CouponRecord.class);
					coupons.add(brand);
				}
				// A new adapter is created on every non-empty load rather than the old one being
				// updated.
				adapter = new CouponAdapter(context, coupons);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			} else {
				// With zero coupons, the loading area stays visible but its spinner is hidden and
				// the text switches to "no data".
				loadingLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				emptyText.setText(getString(R.string.no_data));
			}
		} catch (Exception e) {
					e.printStackTrace();
		}
	}

	/**
	 * Returns the activity context captured in onCreate; the callbacks use it for toasts and
	 * string lookups.
	 */
	public static Context getActivityContext(MyEbillOrderDetaillActivity self) {
		return self.context;
	}

	public static LinearLayout getLoadingLayout(MyEbillOrderDetaillActivity self) {
		return self.loadingLayout;
	}

	public static ProgressBar getProgressBar(MyEbillOrderDetaillActivity self) {
		return self.progressBar;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Countly shared instance is notified on every start and stop so it can follow this
		// activity's visible period.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public static AlertDialog getDialog(MyEbillOrderDetaillActivity self) {
		return self.dialog;
	}

	public static ProgressDialog getProgressDialog(MyEbillOrderDetaillActivity self) {
		return self.progressDialog;
	}

	public void dialogs(String message) {
		// Inflated fresh on each call, so every success gets its own dialog and WebView.
		dialogView = LayoutInflater.from(context).inflate(R.layout.ebill_confirm_dialog, null, false);
		final TextView know = (TextView) dialogView.findViewById(R.id.know);
		WebView  webView = (WebView) dialogView.findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		// JavaScript is enabled for the page named by R.string.ebill_url, and the plain
		// WebViewClient keeps its navigation inside the view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getString(R.string.ebill_url));
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing triggers another detail fetch before the dialog closes.
				reloadDetail(MyEbillOrderDetaillActivity.this);
				getDialog(MyEbillOrderDetaillActivity.this).dismiss();
			}
		});
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		// Outside touches are ignored, so the "know" button is the way to close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The custom view is set after show(); set before it, the AlertDialog's own layout,
		// installed when the dialog is created, would replace it.
		dialog.setContentView(dialogView);
	}

	public void showDialg() {
		// Showing a dialog on a finishing activity is skipped.
		if (!this.isFinishing()) {
			// A single ProgressDialog is created lazily and reused across submits, with its
			// message reset each time.
			if (progressDialog == null){
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(R.string.input_submiting));
			progressDialog.show();
		}
	}

}
