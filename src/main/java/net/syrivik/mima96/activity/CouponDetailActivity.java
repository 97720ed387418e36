/*
 * Shows one coupon as a QR code and keeps redrawing it while the coupon stays unused. onCreate
 * reads the member and coupon ids, wires the views and calls ajaxLoadList, which fetches the
 * coupon record over Volley. For status "0" the handler serializes the record's barcode to JSON,
 * draws it as a QR image, shows the title and grouped serial number, and starts a one-second
 * Timer. After five ticks the timer posts message 1 to mhandler, which cancels the timer and calls
 * ajaxLoadList again. The cycle repeats until the status leaves "0", a network error arrives, or
 * the activity is destroyed.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zxing.activity.CaptureActivity;

import util.StatusBarHelper;
import app.util.UrlBuilder;

import qrcode.QrCodeUtil;

import java.util.Timer;
import java.util.TimerTask;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Barcode;
import net.syrivik.mima96.domain.CouponRecord;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

public class CouponDetailActivity extends Activity {

	public int memberId;
	public int couponId;
	public String requestUrl;
	public ImageButton backButton;
	public ImageView couponImage;
	/**
	 * Used both as the log tag and as the Volley request tag, so cancelAll(tag) drops every
	 * request this screen has queued.
	 */
	public String tag = getClass().getSimpleName();
	public Barcode barcode;
	public String barcodeJson;
	public String couponTitle;
	public String couponSn;
	public String remainingNumber;
	public String formattedNumber;
	public Timer refreshTimer;
	/**
	 * Counts timer ticks; it is reset to 0 before each startTimer so the next reload fires five
	 * ticks after that point.
	 */
	public int elapsedSeconds = 0;
	public int flag;
	public Context context;
	public TextView couponTitleView;
	public TextView couponNumberView;
	public String couponStatus;

	public void bindEvents() {
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling the pending record request means Volley will not deliver its response
				// to a finished activity.
				CrashApplication.getHttpQueue().cancelAll(CouponDetailActivity.this.tag);
				CouponDetailActivity.this.finish();
			}
		});
	}

	// 每4位插入两个空格分组显示
	public String getNumber(String number) {

		// Recursion takes four characters at a time: "123456789" gives "1234" + "  " +
		// getNumber("56789"), which gives "5678  9", so the result is "1234  5678  9". An input of
		// exactly four characters such as "1234" returns "1234" followed by two spaces, because
		// the recursive call gets an empty string.
		if (number.length() >= 4) {
			this.formattedNumber = number.substring(0, 4);
			this.remainingNumber = number.substring(4);
			// The left operand reads formattedNumber before the recursive call overwrites that
			// shared field, which keeps each group of four intact.
			this.formattedNumber = this.formattedNumber + "  " + getNumber(this.remainingNumber);
			Log.i(this.tag, this.formattedNumber);
		} else {
			this.formattedNumber = number;
		}
		return this.formattedNumber;
	}

	/**
	 * Pins fontScale to 1.0 on every lookup, so the system font-size setting does not enlarge this
	 * screen's text; the configuration is rewritten only when the scale differs.
	 */
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null) {
				if (config.fontScale != 1.0f) {
					config.fontScale = 1.0f;
					res.updateConfiguration(config, res.getDisplayMetrics());
				}
			}
		}
		return res;
	}

	public void initData() {
		// This must run after barcodeJson has been set in the response handler, since the QR image
		// encodes that string.
		make(this.couponImage);
		this.couponTitleView.setText(this.couponTitle);
		// A null couponSn throws here; on the response path that lands in the catch, which shows
		// the failure toast and restarts the timer.
		this.couponNumberView.setText(getNumber(this.couponSn));
	}

	public void initView() {
		this.backButton = ((ImageButton) findViewById(R.id.back_btn));
		this.couponTitleView = ((TextView) findViewById(R.id.coupon_titile));
		this.couponImage = ((ImageView) findViewById(R.id.coupon_img));
		this.couponNumberView = ((TextView) findViewById(R.id.coupon_number));
	}

	public final void startTimer() {
		TimerTask task = new TimerTask() {
			// Runs on the Timer's own thread, so it only counts and hands the reload to mhandler
			// rather than touching views.
			public void run() {
				CouponDetailActivity couponDetailActivity = CouponDetailActivity.this;
				couponDetailActivity.elapsedSeconds = (1 + couponDetailActivity.elapsedSeconds);

				// Ticks start after one second and repeat every second, so the fifth tick, about
				// five seconds after start, sends message 1. Later ticks keep sending it until the
				// handler cancels the timer.
				if (CouponDetailActivity.this.elapsedSeconds >= 5) {
					CouponDetailActivity.this.mhandler.sendEmptyMessage(1);
				}
			}
		};
		// A cancelled Timer cannot be scheduled again, so each cycle creates a new one.
		this.refreshTimer = new Timer();
		this.refreshTimer.schedule(task, 1000L, 1000L);
	}

	public void ajaxLoadList() {
		this.requestUrl = UrlBuilder.buildSignedUrl("https://api.shop.example/v1/coupon/get_coupon_record/" + memberId + "/" + couponId, false);
		Request<String> localStringRequest = new StringRequest(this.requestUrl,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i("result:", response);
						try {
							ObjectMapper mapperLoad = new ObjectMapper();
							mapperLoad.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							CouponRecord localList =(CouponRecord) mapperLoad.readValue(response.toString(), CouponRecord.class);
							couponTitle = localList.getTitle();
                            couponSn = localList.getSn();
                            barcode = localList.getBarcode();
                            Log.i("barcode",barcode.getTitle()+"");
                            couponStatus=localList.getStatus();
							// Status "1" closes the screen, and status "0" draws the code and
							// restarts the five-second cycle. Any other value does neither, so no
							// further reload is scheduled.
							if ("1".equals(couponStatus)) {
								Toast.makeText(getApplicationContext(), "此券已被使用", Toast.LENGTH_SHORT).show();
								finish();
							} else if ("0".equals(couponStatus)) {
								barcodeJson =mapperLoad.writeValueAsString(barcode);
								Log.i(tag, barcodeJson);
								initData();
								elapsedSeconds = 0;
								startTimer();
							}
						} catch (Exception e) {
							// A parse or display error still restarts the timer, so the screen
							// retries about five seconds later.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
							elapsedSeconds = 0;
							startTimer();
						}
					}
				}
				, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// A network error only logs; since no timer is started, refreshing stops
						// here.
						error.printStackTrace();
					}
				}
				);
		// Cancelling older requests under the same tag before adding this one stops their
		// responses from arriving after this request's response.
		CrashApplication.getHttpQueue().cancelAll(this.tag);
		localStringRequest.setTag(this.tag);
		CrashApplication.getHttpQueue().add(localStringRequest);
	}

	public void make(ImageView imageView) {
		// Encodes barcodeJson into a 500 by 500 bitmap using the stored context.
		imageView.setImageBitmap(QrCodeUtil.createQrCode(context, barcodeJson, 500, 500, null));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanned text replaces the title.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				this.couponTitleView.setText(bundle.getString("result"));
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail);
		StatusBarHelper.setStatusBar(this, true);
		this.memberId = CrashApplication.getInstance().getMemberId();
		this.couponId = getIntent().getIntExtra("couponId", 0);
		this.flag = getIntent().getIntExtra("flag", 0);
		this.context = this;
		initView();
		bindEvents();
		ajaxLoadList();
	}

	public void onDestroy() {
		// refreshTimer is still null if no record has arrived yet.
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
		}
		// Removing message 1 stops a reload the timer has already posted from running after
		// destroy.
		this.mhandler.removeMessages(1);
		CrashApplication.getHttpQueue().cancelAll(this.tag);
		super.onDestroy();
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

	public void scan(View view) {
		startActivityForResult(new Intent(this, CaptureActivity.class), 0);
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs on the UI thread
	 * and can reload and redraw views.
	 */
	public Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Stops the current timer before reloading; the next successful or unparsable
					// response starts a fresh one.
					CouponDetailActivity.this.refreshTimer.cancel();
					CouponDetailActivity.this.ajaxLoadList();
					CouponDetailActivity.this.couponImage.invalidate();
					return;
			}
		}
	};
}
