/*
 * Shows the result page after a paid course enrollment. onCreate reads an EmEnroll from the
 * "product" extra and an optional QR code URL from "pmQrcode". It then runs initViews,
 * bindListeners and initData in that order: initViews already uses the enrollment, and the
 * listeners need the views it finds. Back only closes the page, home broadcasts "refresh_enroll"
 * before closing, and the order button swaps any open MyOrderActivity for V9MyOrderActivity.
 */
package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import util.StatusBarHelper;

import com.bumptech.glide.Glide;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MyOrderActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.domain.course.EmEnroll;

import org.apache.commons.lang.StringUtils;

public class V10EnrollPayResultActivity extends Activity {

	public EmEnroll enroll;
	public TextView homeButton;
	public ImageButton backButton;
	public TextView titleView;
	public TextView typeView;
	public Context context;
	public TextView orderButton;
	public ImageView qrcodeView;
	public String qrcodeUrl;

	public String[] codeListOne={ "2158","2172"};
	public String[] codeListTwo={"1970", "1303", "1", "2", "2088", "2080", "1120", "2086", "2087", "2081", "1109", "2085"};
	public String[] codeListThree={"2041", "2042", "2043", "2044", "2076", "2082", "2083", "2084", "1989", "1131", "1988", "1956"};
	public String[] codeListFour={"1976", "1977", "1978", "1979", "2059", "2060", "2061", "2114", "2159", "2077", "2068", "2069", "2070"};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_enroll_pay_result);
		StatusBarHelper.setStatusBar(this, true);
		context=this;
		// initViews dereferences enroll without a check, so callers must pass the "product" extra
		// as an EmEnroll.
		enroll = (EmEnroll) getIntent().getSerializableExtra("product");
		qrcodeUrl=getIntent().getStringExtra("pmQrcode");
		initViews();
		bindListeners();
		initData();
	}

	public final void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction("refresh_enroll");
				// The broadcast goes out before finish and carries no extras; receivers only learn
				// that enrollment data should be reloaded.
				sendBroadcast(i);
				finish();
			}
		});


		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing the static MyOrderActivity.instance first keeps an old order list from
				// sitting beneath the new one; null means none is open.
				Activity a = MyOrderActivity.instance;
				if(a!=null){
					a.finish();
				}
				Intent it = new Intent(V10EnrollPayResultActivity.this.context,V9MyOrderActivity.class);
				it.putExtra("type","course");
				startActivity(it);
				finish();
			}
		});
	}
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title);
		// Concatenating "" turns whatever getActTitle returns into a String; a null title prints
		// as "null".
		titleView.setText(enroll.getActTitle()+"");
		typeView = (TextView) findViewById(R.id.type);
		homeButton = (TextView) findViewById(R.id.back_home);
		orderButton=(TextView) findViewById(R.id.look_order);
		qrcodeView=(ImageView) findViewById(R.id.qrcode_qun);

		// Status "4" shows the coupon count, e.g. three coupon records give "课程券3张"; any other
		// status, null included, shows the currency symbol followed by the real amount.
		if("4".equals(enroll.getStatus())){
			typeView.setText("课程券"+enroll.getCouponRecords().size()+"张");
		}else{
			typeView.setText(getString(R.string.currency_symbol)+ enroll.getRealAmount());
		}
	}
	/**
	 * Every resource lookup in this activity passes through here, so the system font size setting
	 * never enlarges this page; the configuration is only rewritten when the scale differs from
	 * 1.0.
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			if (configuration != null && 1.0f != configuration.fontScale) {
				configuration.fontScale = 1.0f;
				resources.updateConfiguration(configuration, resources.getDisplayMetrics()); //让setting立即生效
			}
		}
		return resources;
	}

	public void initData(){
		 // isNotBlank rejects null, empty and whitespace-only URLs, leaving the image view as the
		 // layout defines it.
		 if(StringUtils.isNotBlank(qrcodeUrl)){
			 //加载二维码图片
			 Glide.with(context).load(qrcodeUrl).into(qrcodeView);
		 }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking follows the visible span of the activity, started here and
		// stopped in onStop.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
}
