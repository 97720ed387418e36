/*
 * Runs the checkout screen for an enrollment order. It reads the EnrollProduct from the launching
 * intent, shows its real amount, asks the server which of the WeChat and Alipay rows to show, and
 * lets the user pick WeChat, Alipay or bank transfer and toggle the agreement tick. Pressing pay
 * checks the network, the agreement flag and the paying flag, then posts the setParams map to the
 * WeChat or Alipay endpoint, or shows bank transfer instructions. An Alipay outcome is produced on
 * a worker thread and delivered to the main-thread handler, which opens the result screen on a
 * verified success and shows a dialog otherwise. The static accessors let the anonymous listeners
 * reach the instance fields.
 */
package net.syrivik.mima96.activity.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.SystemUtils;
import app.util.NetworkUtils;
import util.PayResult;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.JsonRequest;
import app.common.StringRequest;

import enums.OrderType;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.ActivityEnrollNewActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.domain.EnrollProduct;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

public class V9EnrollPayActivity extends Activity {
	/**
	 * The what value that tags an Alipay outcome message; handleMessage ignores any message with
	 * another what.
	 */
	public static final int PAY_MESSAGE_WHAT = 1;
	/**
	 * Assigned in onCreate and set back to null in onDestroy.
	 */
	public static V9EnrollPayActivity instance;
	public ImageButton backButton;
	public TextView needMoneyText;
	public TextView agreementText;
	public Button payButton;
	public ImageView wxSelect;
	public ImageView aliSelect;
	public ImageView bankSelect;
	public ImageView agreeSelect;
	public RelativeLayout wxLayout;
	public RelativeLayout aliLayout;
	public RelativeLayout bankLayout;

	// 0 = WeChat, 1 = Alipay, 2 = bank transfer
	public int payType = 1;
	/**
	 * Starts true, so the agreement is accepted by default; the pay button refuses to proceed
	 * while it is false.
	 */
	public boolean agreed = true;
	public Context context;
	public IWXAPI wxApi;
	public EnrollProduct product;
	/**
	 * Blocks double submission: a pay click only starts a payment while this is false, and it is
	 * cleared on every server response or error, on cancelling the bank dialog, on every Alipay
	 * outcome and in onResume.
	 */
	public boolean paying;
	public View dialogView;
	public AlertDialog alertDialog;
	public ProgressDialog progressDialog;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == PAY_MESSAGE_WHAT) {
        		@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        		String payResultStr = payResult.getResult();
        		String seller_id = null;
        		String app_id = null;
        		String aTotalAmount = null;
        		// If the body is not JSON or lacks a key, the JSONException is only logged and any
        		// id not yet read stays null, so the id check below fails even for status 9000.
        		try {
					JSONObject aObject = new JSONObject(payResultStr).getJSONObject("alipay_trade_app_pay_response");
					seller_id = aObject.getString("seller_id");
					app_id = aObject.getString("app_id");
					aTotalAmount = aObject.getString("total_amount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
                String resultStatus = payResult.getResultStatus();
                 Log.i("TAG", seller_id+app_id+aTotalAmount);
                 try {
					 // Status 9000 is the only branch that can leave this screen; every other
					 // status shows a dialog (confirming, failed, cancelled, network error or
					 // system busy) and clears paying so the user can try again.
					 if (TextUtils.equals(resultStatus, "9000")) {
						 // Success also requires the app id and seller id echoed in the response
						 // to equal fixed expected values; a mismatch shows the transaction failed
						 // dialog instead.
						 if ("YOUR_ALIPAY_APP_ID".equals(app_id) && "YOUR_ALIPAY_SELLER_ID".equals(seller_id)) {
							 // Finishes the enrollment form screen if one is still registered,
							 // before opening the result screen.
							 if (V9ActivityEnrollActivity.instance != null) {
								 V9ActivityEnrollActivity.instance.finish();
							 }
							 // Status 1, status 4 and any other status all start the result screen
							 // with the same product extra.
							 if ("1".equals(getProduct(V9EnrollPayActivity.this).getStatus())) {
								 Intent intent = new Intent(getActivityContext(V9EnrollPayActivity.this), V9EnrollPayResultActivity.class);
								 intent.putExtra("product", getProduct(V9EnrollPayActivity.this));
								 startActivity(intent);
							 } else if ("4".equals(getProduct(V9EnrollPayActivity.this).getStatus())) {
								 Intent intent = new Intent(getActivityContext(V9EnrollPayActivity.this), V9EnrollPayResultActivity.class);
								 intent.putExtra("product", getProduct(V9EnrollPayActivity.this));
								 startActivity(intent);
							 } else {
								 Intent intent = new Intent(getActivityContext(V9EnrollPayActivity.this), V9EnrollPayResultActivity.class);
								 intent.putExtra("product", getProduct(V9EnrollPayActivity.this));
								 startActivity(intent);
							 }
							 // Finishing here takes this checkout off the back stack, so backing
							 // out of the result screen does not return to it.
							 finish();
						 } else {
							 SystemUtils.showAlertDialog(V9EnrollPayActivity.this, "提示", "交易失败", R.drawable.infoicon);
						 }
						 setPaying(V9EnrollPayActivity.this, false);
					 } else {
						 if (TextUtils.equals(resultStatus, "8000")) {
							 SystemUtils.showAlertDialog(V9EnrollPayActivity.this, "提示", "支付结果确认中", R.drawable.infoicon);
							 setPaying(V9EnrollPayActivity.this, false);
						 } else if (TextUtils.equals(resultStatus, "4000")) {
							 SystemUtils.showAlertDialog(V9EnrollPayActivity.this, "提示", "交易失败", R.drawable.infoicon);
							 setPaying(V9EnrollPayActivity.this, false);
						 } else if (TextUtils.equals(resultStatus, "6001")) {
							 SystemUtils.showAlertDialog(V9EnrollPayActivity.this, getString(R.string.tips), getString(R.string.pay_cancel_payment), R.drawable.infoicon);
							 setPaying(V9EnrollPayActivity.this, false);
						 } else if (TextUtils.equals(resultStatus, "6002")) {
							 SystemUtils.showAlertDialog(V9EnrollPayActivity.this, "提示", "网络连接出错", R.drawable.infoicon);
							 setPaying(V9EnrollPayActivity.this, false);
						 } else {
							 SystemUtils.showAlertDialog(V9EnrollPayActivity.this, "提示", "系统繁忙，请稍后再试!", R.drawable.infoicon);
							 setPaying(V9EnrollPayActivity.this, false);
						 }
					 }
				 } catch (Exception e) {
					 // Any runtime failure while building intents or dialogs is only logged.
					 e.printStackTrace();
				 }
        	}
        }
	};

	/**
	 * Asks the server which payment channels are enabled for the current user and shows or hides
	 * the WeChat and Alipay rows to match; the bank row is never changed. It runs from onCreate
	 * after bindViews because it needs those layout fields.
	 */
	public void ajaxLoadConfig() {
		String url = CrashApplication.getInstance().getCurrentUser().getUsername();
		// The username goes into the query string as it is, and UrlBuilder then adds the shared
		// app parameters.
		url = "https://api.payment.example/apiv3/app/fc/pay/config/info?username="+url;
		url = UrlBuilder.appendAppParams(url);
		Log.i("TAG", url);
		// Only the constructor is called here; the outcome arrives through onSuccess or onError
		// below.
		new AuthRequest(context, 0, url,
				"detail",false) {

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: "+response);
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					// A non-zero code leaves both rows at their layout visibility and shows no
					// error.
					if (code == 0) {
						JSONObject data = json.getJSONObject("data");
						boolean wxPay = data.getBoolean("isSupportWx");
						boolean aliPay = data.getBoolean("isSupportAli");
						if (wxPay) {
							getWxLayout(V9EnrollPayActivity.this).setVisibility(View.VISIBLE);
						} else {
							getWxLayout(V9EnrollPayActivity.this).setVisibility(View.GONE);
						}
						if (aliPay) {
							getAliLayout(V9EnrollPayActivity.this).setVisibility(View.VISIBLE);
						} else {
							getAliLayout(V9EnrollPayActivity.this).setVisibility(View.GONE);
						}
					}
				}catch (Exception e) {
					// A malformed body or a missing flag shows the loading error dialog, whose OK
					// button closes this screen.
					V9EnrollPayActivity.this.errorDialog();
					e.printStackTrace();
				}

			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// A failed request ends the same way as a malformed body: the error dialog, then
				// the screen closes on OK.
				V9EnrollPayActivity.this.errorDialog();
			}
		};
	}

	public static RelativeLayout getWxLayout(V9EnrollPayActivity activity) {
        return activity.wxLayout;
    }

    /**
     * Alipay path: shows the progress dialog, posts the setParams map, and on code 0 passes the
     * returned orderInfo to PayTask on a new thread, because payV2 blocks until the user leaves
     * the payment UI. The outcome comes back through the handler tagged PAY_MESSAGE_WHAT.
     */
    public void ali_pay() {
		showDialg();
		Request<String> request = new StringRequest(1, "https://api.payment.example/pay/alipay/appPay",
                new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("TAG", "https://api.payment.example/pay/alipay/appPay");
						Log.i("TAG", "onResponse: " + response);
						if (getProgressDialog(V9EnrollPayActivity.this) != null && getProgressDialog(V9EnrollPayActivity.this).isShowing()) {
							getProgressDialog(V9EnrollPayActivity.this).dismiss();
						}
						// paying is cleared here, before the payment thread starts; the handler
						// clears it again once the outcome arrives.
						setPaying(V9EnrollPayActivity.this, false);
						try {
							JSONObject json = new JSONObject(response);
							int code = json.getInt("code");
							if (code == 0) {
								JSONObject body = json.getJSONObject("data");
								final String orderInfo = body.getString("orderInfo");
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										PayTask payTask = new PayTask(V9EnrollPayActivity.this);
										Map<String, String> result = payTask.payV2(orderInfo, true);
										Log.i("msp", result.toString());
										// Sending through the handler moves the result from this
										// worker thread back to the main looper.
										Message msg = new Message();
										msg.what = PAY_MESSAGE_WHAT;
										msg.obj = result;
										getHandler(V9EnrollPayActivity.this).sendMessage(msg);
									}
								};
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							} else {
								// A non-zero code shows the server's message text and starts no
								// payment.
								ToastUtil.showCenterToast(getActivityContext(V9EnrollPayActivity.this),
										json.getString("message"));
							}
						} catch (Exception e) {
							// Reached when the body is not JSON or lacks code, data or orderInfo;
							// the user gets the generic payment problem toast.
							e.printStackTrace();
							if (getProgressDialog(V9EnrollPayActivity.this) != null && getProgressDialog(V9EnrollPayActivity.this).isShowing()) {
								getProgressDialog(V9EnrollPayActivity.this).dismiss();
							}
							setPaying(V9EnrollPayActivity.this, false);
							ToastUtil.showCenterToast(getActivityContext(V9EnrollPayActivity.this),
									getString(R.string.base_pay_issue));
						}
					}
                }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if (getProgressDialog(V9EnrollPayActivity.this) != null && getProgressDialog(V9EnrollPayActivity.this).isShowing()) {
							getProgressDialog(V9EnrollPayActivity.this).dismiss();
						}
						setPaying(V9EnrollPayActivity.this, false);
						ToastUtil.showCenterToast(getActivityContext(V9EnrollPayActivity.this),
								getString(R.string.base_pay_issue));
					}
                }, setParams());
		// 60000 ms timeout with one retry and backoff multiplier 1, so the retry waits 60000 +
		// 60000 × 1 = 120000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
		CrashApplication.getHttpQueue().add(request);
	}

	/**
	 * Shows the bank transfer instructions in the common dialog layout. Its button finishes the
	 * enroll form, the activity detail screen and this screen; cancelling the dialog instead only
	 * clears paying so another method can be chosen.
	 */
	public void dialogs(String content) {
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.v9_common_dialog, null);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView intro = (TextView) dialogView.findViewById(R.id.intro);
		TextView direction = (TextView) dialogView.findViewById(R.id.direction);
		TextView know = (TextView) dialogView.findViewById(R.id.know);
		title.setText("银行转账汇款提示");
		know.setVisibility(View.VISIBLE);
		intro.setText(content);
		direction.setVisibility(View.GONE);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ActivityEnrollNewActivity.instance != null) {
					ActivityEnrollNewActivity.instance.finish();
				}
				if (ActivityDetailNewActivity.instance != null) {
					ActivityDetailNewActivity.instance.finish();
				}
				finish();
				getAlertDialog(V9EnrollPayActivity.this).dismiss();
			}
		});
		alertDialog = new android.app.AlertDialog.Builder(context, R.style.home_dialog)
				.create();
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setPaying(V9EnrollPayActivity.this, false);
			}
		});
		// show comes before setContentView because AlertDialog installs its own content when it is
		// first shown, which would replace a view set earlier.
		alertDialog.show();
		alertDialog.setContentView(dialogView);
	}
	/**
	 * Loading failure dialog used by ajaxLoadConfig; OK finishes the screen. show is wrapped
	 * because it can throw once the activity window is gone, and that exception is ignored.
	 */
	public void errorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.loading_error));
		builder.setTitle(R.string.base_Error);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		Dialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception e) {

		}
	}

	/***
	 * 修改字体大小为默认
	 */
	@Override
	public Resources getResources() {
		// Runs on every resource lookup; updateConfiguration is called only when the scale
		// differs, e.g. a scale of 1.15 is set to 1.0 and a scale of 1.0 is left alone.
		Resources res = super.getResources();
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null && config.fontScale != 1.0f) {
				config.fontScale = 1.0f;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: product must be read before bindViews shows its amount, and
		// bindClickListeners and ajaxLoadConfig both use the view fields bindViews fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_enroll_pay);
		StatusBarHelper.setStatusBar(this,true);
		this.context = this;
		instance = this;
		// The same id creates the API object and registers the app with the WeChat client;
		// requestWeixinPay later sends PayReq through this object.
		this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Requires a product extra; bindViews and setParams read it without a null check.
		this.product = (EnrollProduct)getIntent().getSerializableExtra("product");
		bindViews();
		bindClickListeners();
		ajaxLoadConfig();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a still-showing progress dialog so it is not left attached to a destroyed
		// window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (instance != null) {
			instance = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears paying every time the screen returns to the foreground, for example after another
		// app's payment screen closes, so the pay button responds again.
		this.paying = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking follows onStart and onStop.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Builds the form body shared by the WeChat and Alipay requests from the product and the
	 * current user. Amounts become text through String.valueOf; only the learning fund is checked
	 * for null and sent as 0 when missing.
	 */
	public Map<String, String> setParams() {
		String balanceAmount = String.valueOf(this.product.getUserwallet());
		String fundAmount = this.product.getLearningfund() == null ? "0" : String.valueOf(this.product.getLearningfund());
		String scoreAmount = String.valueOf(this.product.getUserpoints());
		String hongbaoAmount = String.valueOf(this.product.getHongbao_amount());
		Map<String, String> params = new HashMap<>();
		params.put("uid", String.valueOf(CrashApplication.getInstance().getUid()));
		params.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
		params.put("total_fee", String.valueOf(this.product.getReal_amount()));
		params.put("table_name", OrderType.ENROLL_PAY.getValue());
		params.put("record_id", this.product.getOrderno());
		// ddid is always sent as an empty value.
		params.put("ddid", "");
		params.put("source", "Android");
		params.put("balance_amount", balanceAmount);
		params.put("fund_amount", fundAmount);
		params.put("score_amount", scoreAmount);
		params.put("hongbao_amount", hongbaoAmount);
		params.put("hongbao_id", String.valueOf(this.product.getHongbao_id()));
		params.put("appversion", getString(R.string.app_version_name));
		Log.i("params",params.get("score_amount")+"----"+params.get("total_fee"));
		Log.i("params",params.get("balance_amount")+"----"+params.get("hongbao_amount"));
		return params;
	}

	/**
	 * Reuses one ProgressDialog per screen; it cannot be cancelled by the user, so only the
	 * request callbacks, the WeChat version check or onDestroy close it.
	 */
	public void showDialg() {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
		}
		this.progressDialog.setCancelable(false);
		this.progressDialog.setMessage(getString(R.string.fm_skip));
		this.progressDialog.show();
	}

	/**
	 * Wires the back button, agreement link, pay button, the three method rows and the agreement
	 * tick; it must run after bindViews has filled the view fields.
	 */
	public final void bindClickListeners() {
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.agreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivityContext(V9EnrollPayActivity.this), V9TravelWebViewActivity.class);
				intent.putExtra("url", "https://wx.payment.example/bulletin/detail/240");
				intent.putExtra("title", V9EnrollPayActivity.this.getString(R.string.pay_xieyi));
				V9EnrollPayActivity.this.startActivity(intent);
			}
		});
		this.payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: network, agreement, then paying. The Countly event is
				// recorded on every agreed press, even one that is ignored because a payment is
				// already running.
				if (NetworkUtils.isNetworkAvailable(getActivityContext(V9EnrollPayActivity.this)))
				{
					if (isAgreed(V9EnrollPayActivity.this))
					{
						Map<String, Object> segmentation = new HashMap<>();
						segmentation.put("appVersion", "Android" + CrashApplication.version);
						segmentation.put("appPlat", "Android");
						segmentation.put("countlySource", "association");
						Countly.sharedInstance().events().recordEvent("COURSE_CONFIRM_PAY", segmentation, 1);
						if (!isPaying(V9EnrollPayActivity.this)) {
							// paying is set before dispatch so a second tap during the request is
							// ignored; payType 0 goes to WeChat, 1 to Alipay and any other value
							// to the bank dialog.
							setPaying(V9EnrollPayActivity.this, true);
							if (getPayType(V9EnrollPayActivity.this) == 0) {
								V9EnrollPayActivity.startWeixinPayAsync(V9EnrollPayActivity.this);
							} else if(getPayType(V9EnrollPayActivity.this) == 1) {
								ali_pay();
							} else {
								dialogs("您需要在汇款备注上请填写您的姓名，汇款完成后请将汇款凭证发至service@mail.example并告知客服400-000-0000。我们收到到账通知后，您的订单将会变成已支付状态。");
							}
						}
					}
					else
					{
						ToastUtil.showCenterToast(getActivityContext(V9EnrollPayActivity.this), V9EnrollPayActivity.this.getString(R.string.pay_xieyi_item));
					}
				}
				else
				{
					ToastUtil.showCenterToast(getActivityContext(V9EnrollPayActivity.this), V9EnrollPayActivity.this.getString(R.string.no_network));
				}
			}


		});
		this.wxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row sets payType and redraws all three ticks, so exactly one shows as
				// selected.
				V9EnrollPayActivity.setPayType(V9EnrollPayActivity.this, 0);
				V9EnrollPayActivity.getWxSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select_on);
				V9EnrollPayActivity.getAliSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select);
				V9EnrollPayActivity.getBankSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select);
			}
		});
		this.aliLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				V9EnrollPayActivity.setPayType(V9EnrollPayActivity.this, 1);
				V9EnrollPayActivity.getWxSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select);
				V9EnrollPayActivity.getAliSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select_on);
				V9EnrollPayActivity.getBankSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select);
			}
		});
		this.bankLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				V9EnrollPayActivity.setPayType(V9EnrollPayActivity.this, 2);
				V9EnrollPayActivity.getWxSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select);
				V9EnrollPayActivity.getAliSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select);
				V9EnrollPayActivity.getBankSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select_on);
			}
		});
		this.agreeSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips agreed and its tick icon together so the two stay in step.
				if (V9EnrollPayActivity.isAgreed(V9EnrollPayActivity.this)) {
					V9EnrollPayActivity.setAgreed(V9EnrollPayActivity.this, false);
					V9EnrollPayActivity.getAgreeSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select);
				} else {
					V9EnrollPayActivity.setAgreed(V9EnrollPayActivity.this, true);
					V9EnrollPayActivity.getAgreeSelect(V9EnrollPayActivity.this).setBackgroundResource(R.mipmap.icon_select_on);
				}
			}
		});
	}

	/**
	 * Looks up the views and lights the tick for the starting payType; with the default of 1 only
	 * the Alipay tick is lit.
	 */
	public final void bindViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		needMoneyText = (TextView) findViewById(R.id.need_money);
		agreementText = (TextView) findViewById(R.id.xieyi);
		payButton = (Button) findViewById(R.id.pay_btn);
		wxSelect = (ImageView) findViewById(R.id.wx_select);
		aliSelect = (ImageView) findViewById(R.id.ali_select);
		bankSelect = (ImageView) findViewById(R.id.bank_select);
		if (this.payType == 1) {
			aliSelect.setBackgroundResource(R.mipmap.icon_select_on);
		}else if(this.payType == 0){
			wxSelect.setBackgroundResource(R.mipmap.icon_select_on);
		}
		agreeSelect = (ImageView) findViewById(R.id.select);
		wxLayout = (RelativeLayout) findViewById(R.id.relativeLayout_wx);
		aliLayout = (RelativeLayout) findViewById(R.id.relativeLayout_ali);
		bankLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bank);
		// Shows the real amount as plain text with no currency formatting.
		needMoneyText.setText("" + this.product.getReal_amount());
	}

	/**
	 * WeChat path: requestWeixinPay runs on a new thread only when the API value reported by the
	 * installed client is at least the fixed threshold; otherwise the progress dialog is closed,
	 * paying is cleared and the version message is shown.
	 */
	public final void startWeixinPay() {
		showDialg();
		if (this.wxApi.getWXAppSupportAPI() >= 570425345) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Prepares a looper for this worker thread; Looper.loop is never called, so
					// the thread ends once the request has been queued.
					Looper.prepare();
					V9EnrollPayActivity.runWeixinPayRequest(V9EnrollPayActivity.this);
				}
			}).start();
		} else {
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
			this.paying = false;
			Toast.makeText(this.context, getString(R.string.pay_weixin_version), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores the order type, amount and title in the ZIXUN preferences, then posts the setParams
	 * map to the WeChat endpoint. commit writes synchronously, so the values are saved before the
	 * request is queued.
	 */
	public final void requestWeixinPay() {
		SharedPreferences pre = getSharedPreferences("ZIXUN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("orderType", "enrollment");
		editor.putString("pay_amount", "" + this.product.getReal_amount());
		editor.putString("title", "" + this.product.getAct_title());
		editor.commit();
		Request<JSONObject> request = new JsonRequest(1, "https://api.payment.example/pay/wxpay/appPay",
                new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("TAG", "onResponse: " + response);
						if (getProgressDialog(V9EnrollPayActivity.this) != null && getProgressDialog(V9EnrollPayActivity.this).isShowing()) {
							getProgressDialog(V9EnrollPayActivity.this).dismiss();
						}
						setPaying(V9EnrollPayActivity.this, false);
						try {
							int code = response.getInt("code");
							if (code == 0) {
								JSONObject body = response.getJSONObject("data");
								// Copies the signed fields from the response into PayReq; sendReq
								// hands it to the WeChat client and no result comes back to this
								// method.
								PayReq payRequest = new PayReq();
								payRequest.appId = body.getString("appid"); //微信开放平台的应用APPID
								payRequest.partnerId = body.getString("partnerid");
								payRequest.prepayId = body.getString("prepayid");
								payRequest.nonceStr = body.getString("noncestr");
								payRequest.timeStamp = body.getString("timestamp");
								payRequest.packageValue = body.getString("package");
								payRequest.sign = body.getString("sign");
								getWxApi(V9EnrollPayActivity.this).sendReq(payRequest);
							} else {
								ToastUtil.showCenterToast(getActivityContext(V9EnrollPayActivity.this),
										response.getString("message"));
							}
						} catch (Exception e) {
							// Reached when the response lacks code, data or any PayReq field; the
							// user gets the generic payment problem toast.
							if (getProgressDialog(V9EnrollPayActivity.this) != null && getProgressDialog(V9EnrollPayActivity.this).isShowing()) {
								getProgressDialog(V9EnrollPayActivity.this).dismiss();
							}
							setPaying(V9EnrollPayActivity.this, false);
							ToastUtil.showCenterToast(getActivityContext(V9EnrollPayActivity.this),
									getString(R.string.base_pay_issue));
							e.printStackTrace();
						}
					}
                }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getProgressDialog(V9EnrollPayActivity.this) != null && getProgressDialog(V9EnrollPayActivity.this).isShowing()) {
							getProgressDialog(V9EnrollPayActivity.this).dismiss();

						}
						setPaying(V9EnrollPayActivity.this, false);
						ToastUtil.showCenterToast(getActivityContext(V9EnrollPayActivity.this),
								getString(R.string.base_pay_issue));
						error.printStackTrace();
					}
                }, setParams());
		// Same policy as the Alipay request: 60000 ms, then one retry that waits 120000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
		CrashApplication.getHttpQueue().add(request);
	}

	/**
	 * Static getters and setters over the instance fields, called by the anonymous listeners with
	 * V9EnrollPayActivity.this.
	 */
	public static AlertDialog getAlertDialog(V9EnrollPayActivity activity) {
		return activity.alertDialog;
	}

    public static ImageView getAliSelect(V9EnrollPayActivity activity) {
    	return activity.aliSelect;
    }


	public static IWXAPI getWxApi(V9EnrollPayActivity activity) {
		return activity.wxApi;
	}

	public static ImageView getBankSelect(V9EnrollPayActivity activity) {
		return activity.bankSelect;
	}

	public static Context getActivityContext(V9EnrollPayActivity activity) {
		return activity.context;
	}

	public static boolean isPaying(V9EnrollPayActivity activity) {
		return activity.paying;
	}

	public static Handler getHandler(V9EnrollPayActivity activity) {
		return activity.handler;
	}

	public static int getPayType(V9EnrollPayActivity activity) {
		return activity.payType;
	}

	public static EnrollProduct getProduct(V9EnrollPayActivity activity) {
		return activity.product;
	}

	public static ProgressDialog getProgressDialog(V9EnrollPayActivity activity) {
		return activity.progressDialog;
	}

	public static RelativeLayout getAliLayout(V9EnrollPayActivity activity) {
		return activity.aliLayout;
	}

    public static ImageView getAgreeSelect(V9EnrollPayActivity activity) {
		return activity.agreeSelect;
	}

	public static boolean isAgreed(V9EnrollPayActivity activity) {
		return activity.agreed;
	}

	public static ImageView getWxSelect(V9EnrollPayActivity activity) {
		return activity.wxSelect;
	}

	/**
	 * A plain field write; every caller in this class runs on the main thread, so no
	 * synchronization is used.
	 */
	public static void setPaying(V9EnrollPayActivity activity, boolean paying) {
		activity.paying = paying;
	}

	public static void setPayType(V9EnrollPayActivity activity, int payType) {
		activity.payType = payType;
	}

	public static void setAgreed(V9EnrollPayActivity activity, boolean agreed) {
		activity.agreed = agreed;
	}

	/**
	 * Static wrappers over instance methods; runWeixinPayRequest is the call the worker thread in
	 * startWeixinPay makes.
	 */
	public static void startWeixinPayAsync(V9EnrollPayActivity activity) {
		activity.startWeixinPay();
	}

	public static void runWeixinPayRequest(V9EnrollPayActivity activity) {
		activity.requestWeixinPay();
	}
}
