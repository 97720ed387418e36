/*
 * Shows the outcome of an enrollment payment for an EnrollProduct passed in the intent under
 * "product", and offers three ways out. onCreate reads the product before initViews, which fills
 * the title and either a coupon count or an amount from it. bindListeners then wires the back,
 * back-home and view-order buttons. Countly is told of each start and stop of the screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.EnrollProduct;

public class EnrollPayResultActivity extends Activity {
	public ImageButton backButton;
	public TextView titleView, typeView, backHomeView, lookOrderView;
	public EnrollProduct product;
	public Context context;
	
	public final void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		backHomeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "refresh_enroll" broadcast goes out before finish(), so receivers registered
				// for that action can reload while this screen closes.
				Intent refresh = new Intent();
				refresh.setAction("refresh_enroll");
				EnrollPayResultActivity.this.sendBroadcast(refresh);
				finish();
				
				
			}
		});
		lookOrderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A MyOrderActivity held in its static instance field is finished first, so the
				// new one started below with index 0 does not sit on top of an old copy.
				Activity instance = MyOrderActivity.instance;
				if (instance != null) {
					instance.finish();
				}
				Intent intent = new Intent(context, MyOrderActivity.class);
				intent.putExtra("index", 0);
				startActivity(intent);
				finish();
				
			}
		});
	}
	public final void initViews() {
		backButton = (ImageButton)findViewById(R.id.back);
		titleView = (TextView)findViewById(R.id.title);
		typeView = (TextView)findViewById(R.id.type);
		backHomeView = (TextView)findViewById(R.id.back_home);
		lookOrderView = (TextView)findViewById(R.id.look_order);
		titleView.setText(product.getAct_title());
		// Status "4" shows the number of coupon records, e.g. three records put 3 in the text; any
		// other status shows real_amount after a yuan sign, e.g. 99 gives "¥99".
		if ("4".equals(product.getStatus())) {
			typeView.setText("课程券" + product.getCouponRecords().size() + "张");
		} else {
			typeView.setText("¥" + product.getReal_amount());
		}
	}

	// Ignore the system font scale so the layout keeps its designed text size.
	@Override
	public Resources getResources() {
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
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enroll_pay_result_activity);
		context = this;
		// The product must be read before initViews, which dereferences it; a missing extra leaves
		// it null and initViews then throws.
		product = (EnrollProduct)getIntent().getSerializableExtra("product");
		
		initViews();
		bindListeners();
	}
	@Override
    public void onDestroy() {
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
}
