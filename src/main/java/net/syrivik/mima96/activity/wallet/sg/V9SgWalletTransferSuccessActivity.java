/*
 * Shown after a wallet transfer succeeds. The back button and the order button both call
 * toOrderIndex, which closes the order screen's static instance when set, opens the wallet index
 * and finishes this activity. memberId is read from the application object on create.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

public class V9SgWalletTransferSuccessActivity extends Activity {

	public String tag = getClass().getSimpleName();

	public ImageButton backButton;
	public TextView orderButton;

	public Context context;
	public int memberId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_transfer_success);
		StatusBarHelper.setStatusBar(this, true);
		context = this;
		// Read once on create from the application singleton.
		memberId = CrashApplication.getInstance().getMemberId();
		initViews();
		bindClickListeners();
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
	
	public final void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.back_btn);
		orderButton = (TextView) this.findViewById(R.id.order_btn);

	}

	/**
	 * Back and order buttons share one exit path, so neither returns to the previous screen
	 * directly.
	 */
	public final void bindClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toOrderIndex();
			}
		});
		orderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toOrderIndex();
			}
		});
	}

	/**
	 * Finishes MyOrderActivity only when its static instance is non-null, so an order screen left
	 * in the back stack is closed before the wallet index opens.
	 */
	public void toOrderIndex(){
		if (MyOrderActivity.instance != null) 
			MyOrderActivity.instance.finish();
		
		startActivity(new Intent(context, V9SgWalletIndexActivity.class));
		finish();
	}

}
