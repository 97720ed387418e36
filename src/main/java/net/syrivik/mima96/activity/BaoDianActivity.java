/*
 * Screen with a back button and a class button. When a network is available, the class button
 * opens ActivityListActivity with fixed series, title, sid and id extras; otherwise it shows a
 * no-network toast. onCreate reads the boolean "type" extra and the member id, looks up the views,
 * then binds events. dialog builds a modal prompt whose confirm button opens the same list and
 * whose cancel button closes the whole screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.NetworkUtils;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

public class BaoDianActivity extends Activity {
	public String tag = getClass().getSimpleName();

	public Context context;
	public int memberId;
	public boolean typeFlag;

	public LinearLayout layout;
	public ImageButton backButton;
	public Button couponButton;
	public Button harmoniousButton;
	public TextView harmoniousNumText;
	public TextView couponNumText;
	public Button classButton;
	public Button updateButton;

	public View dialogView;
	public AlertDialog dialog;
	public Button commitButton;
	public Button cancelButton;

	/**
	 * Requires initView to have run, since it sets listeners on backButton and classButton.
	 */
	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BaoDianActivity.this.finish();
			}
		});

		classButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The network check comes first, so no screen is started while offline.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, ActivityListActivity.class);
					// series carries a ready-made query string, while sid -1 and id 0 are sent as
					// separate int extras.
					intent.putExtra("series", "series=-1&phase=1303");
					intent.putExtra("title", "探索天赋优势");
					intent.putExtra("sid", -1);
					intent.putExtra("id", 0);
					startActivity(intent);
				} else {
					Toast.makeText(context, getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Inflates baodian_dialog and builds an AlertDialog around it; each call inflates a fresh view
	 * and replaces the dialog field.
	 */
	public void dialog() {
		dialogView = LayoutInflater.from(BaoDianActivity.this).inflate(
				R.layout.baodian_dialog, null);

		commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
		AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(context);

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, ActivityListActivity.class);
					intent.putExtra("series", "series=-1&phase=1303");
					intent.putExtra("title", "探索天赋优势");
					intent.putExtra("sid", -1);
					intent.putExtra("id", 0);
					startActivity(intent);
				} else {
					Toast.makeText(context, getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishes the activity itself, not only the dialog.
				BaoDianActivity.this.finish();
			}
		});
		dialogBuiler.setView(dialogView);

		dialog = dialogBuiler.create();
		// Not cancelable, so back presses and outside taps do not close it; only its two buttons
		// act.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Pins fontScale to 1.0 so the system text size setting does not change this screen's text,
	 * rewriting the configuration only when it differs.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration configuration = res.getConfiguration();
			if (configuration != null && configuration.fontScale != 1.0f) {
				configuration.fontScale = 1.0f;
				DisplayMetrics dm = res.getDisplayMetrics();
				res.updateConfiguration(configuration, dm);
			}
		}
		return res;
	}

	/**
	 * Looks up every view in the harmonious layout, so it must run after setContentView.
	 */
	public void initView() {
		layout = (LinearLayout) findViewById(R.id.linearLayout);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		couponButton = (Button) findViewById(R.id.my_coupon_btn);
		harmoniousButton = (Button) findViewById(R.id.get_harmonious_btn);
		harmoniousNumText = (TextView) findViewById(R.id.tv_harmonious_num);
		couponNumText = (TextView) findViewById(R.id.tv_coupon_num);
		classButton = (Button) findViewById(R.id.class_btn);
		updateButton = (Button) findViewById(R.id.update_btn);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harmonious);
		context = this;
		Intent intent = getIntent();
		// Defaults to false when the intent carries no "type" extra.
		typeFlag = (boolean) intent.getBooleanExtra("type", false);
		CrashApplication application = CrashApplication.getInstance();
		memberId = application.getMemberId();
		initView();
		bindEvents();
	}

	/**
	 * Countly tracking starts here and stops in onStop.
	 */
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
