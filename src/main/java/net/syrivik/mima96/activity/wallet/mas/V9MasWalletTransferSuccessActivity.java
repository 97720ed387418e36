/*
 * Shows the screen after a completed transfer, where the back button and the order button both
 * lead to the same exit. Countly session tracking follows the activity's start and stop. Leaving
 * closes any open order screen, opens the wallet home and then closes this screen.
 */
package net.syrivik.mima96.activity.wallet.mas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import util.StatusBarHelper;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MyOrderActivity;

/** 转账成功 */
public class V9MasWalletTransferSuccessActivity extends Activity {
	
	public String simpleName = getClass().getSimpleName();
	public Context context;
	public int memberId;
	public ImageButton backButton;
	public TextView orderButton;
	
	/**
	 * Both buttons share one handler, so the back button does not just pop this screen but runs
	 * the full exit.
	 */
	public final void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				toOrderIndex();
			}
		});
		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				toOrderIndex();
			}
		});
	}
	
	public final void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		orderButton = (TextView) findViewById(R.id.order_btn);
	}
	
	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_transfer_success);
		StatusBarHelper.setStatusBar(this, true);
		this.context = this;
		memberId = CrashApplication.getInstance().getMemberId();
		initView();
		bindEvents();
	}
	
	@Override public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}
	@Override public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
	/** 关闭订单页并返回钱包首页 */
	public void toOrderIndex() {
		Activity myOrderActivity = MyOrderActivity.instance;
		// The static instance field can be null when no order screen exists, so it is checked
		// before finish().
		if (myOrderActivity!=null)
			myOrderActivity.finish();
		// The wallet home is started before this screen finishes, so the user lands there rather
		// than on the closed order list.
		startActivity(new Intent(context, V9MasWalletIndexActivity.class));
		finish();
	}
	
}
