/*
 * Menu screen whose four buttons each open WebViewCommonActivity on a different hosted page,
 * passing the page address, the flag "baoban" and a screen title as extras. onCreate sets the
 * layout, looks up the buttons and then attaches the listeners, and the back button finishes the
 * screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

public class BaoBanActivity extends Activity {

	public ImageButton backButton;
	public Button saleButton;
	public Button saveButton;
	public Button sayButton;
	public Button searchButton;

	/**
	 * Must follow initViews, which assigns the button fields; the four page buttons differ only in
	 * their url and title extras.
	 */
	public final void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		saleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The intent is built with the application context, but it is started through this
				// activity.
				Intent intent = new Intent(getApplicationContext(),
						WebViewCommonActivity.class);
				String url = "https://oss.appvendor.example/baoban/index.html";
				intent.putExtra("url", url);
				intent.putExtra("flag", "baoban");
				intent.putExtra("title", "精准销售");
				BaoBanActivity.this.startActivity(intent);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						WebViewCommonActivity.class);
				String url = "https://oss.appvendor.example/baoban/index_bx.html";
				intent.putExtra("url", url);
				intent.putExtra("flag", "baoban");
				intent.putExtra("title", "打造MDRT团队");
				BaoBanActivity.this.startActivity(intent);
			}
		});

		sayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						WebViewCommonActivity.class);
				String url = "https://oss.appvendor.example/baoban/index_gt.html";
				intent.putExtra("url", url);
				intent.putExtra("flag", "baoban");
				intent.putExtra("title", "职场沟通");
				BaoBanActivity.this.startActivity(intent);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						WebViewCommonActivity.class);
				String url = "https://oss.appvendor.example/baoban/index_ts.html";
				intent.putExtra("url", url);
				intent.putExtra("flag", "baoban");
				intent.putExtra("title", "破解团队密码");
				BaoBanActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * Looks up the back button and the four page buttons in the baoban layout; these lookups need
	 * setContentView to have run.
	 */
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.menu_back);
		saleButton = (Button) findViewById(R.id.sale_btn);
		saveButton = (Button) findViewById(R.id.save_btn);
		sayButton = (Button) findViewById(R.id.say_btn);
		searchButton = (Button) findViewById(R.id.search_btn);
	}

	/**
	 * Keeps fontScale at 1.0 so the system text size setting does not enlarge this screen; the
	 * configuration is only updated when it differs.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoban);

		initViews();
		bindListeners();
	}

	/**
	 * Starts Countly session tracking, which onStop ends.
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
