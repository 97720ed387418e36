/*
 * Shows the screen after a wallet transfer succeeds. Both the back button and the order button
 * take the same exit path: an open MyOrderActivity is finished through its static instance field,
 * V9WalletActivity is started, and this screen closes.
 */
package net.syrivik.mima96.activity.wallet;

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

public class V9WalletTransferSuccessActivity extends Activity {
	private ImageButton backButton;
	private TextView orderButton;
	private int memberId;
	private Context context;
	private String className = getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_transfer_success);

		StatusBarHelper.setStatusBar(this, true);

		context = this;
		memberId = CrashApplication.getInstance().getMemberId();

		initViews();
		bindListeners();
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
		backButton = (ImageButton) findViewById(R.id.back_btn);
		orderButton = (TextView) findViewById(R.id.order_btn);
	}

	public final void bindListeners() {
		// The back button does not simply close this screen; like the order button, it goes on to
		// V9WalletActivity.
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

	public void toOrderIndex() {
		// MyOrderActivity is only finished when its static instance field is set, so this path
		// also works when no such screen exists.
		if (MyOrderActivity.instance != null) {
			MyOrderActivity.instance.finish();
		}
		// Starting V9WalletActivity before finishing this screen means the user lands there
		// instead of on whatever lies beneath this screen.
		V9WalletTransferSuccessActivity.this.startActivity(new Intent(context,
				V9WalletActivity.class));
		finish();
	}
}
