/*
 * A menu screen of eight buttons, each of which records a Countly event and then opens another
 * screen. Every event carries the same segmentation (the app version prefixed with "Android", and
 * the platform) and a count of 1. The first button opens CodeActivity, and the second opens
 * MimaExplicationFragmentActivity only when the network is up. The other six all open
 * HeartActivity, passing a page "url" and a "title" read from string resources. getResources pins
 * the font scale to 1.0, and the back key and back_finish close the screen through ActivityStack.
 */
package net.syrivik.mima96.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ActivityStack;
import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

public class AnalysisActivity extends MyActivity {

	public Button zxgButton1;
	public Button zxgButton2;
	public Button zxgButton3;
	public Button zxgButton4;
	public Button zxgButton5;
	public Button zxgButton6;
	public ImageButton menuButton;
	public Button marryButton;
	public Button familyButton;
	public Button spareButton;
	public TextView headerView;
	/**
	 * Set when the instance is constructed and used both as the Intent source and as the Toast
	 * context.
	 */
	public Context context = this;

	/**
	 * 按钮监听
	 */
	public final void setupViews() {
		// The lookups only succeed after setContentView, which onCreate calls first; otherwise
		// these fields stay null and setting the listeners below throws.
		zxgButton1 = (Button) findViewById(R.id.zxg_1);//主卦
		zxgButton2 = (Button) findViewById(R.id.zxg_2);//合卦
		zxgButton3 = (Button) findViewById(R.id.zxg_3);//内卦
		zxgButton4 = (Button) findViewById(R.id.zxg_4);//潜意识
		zxgButton5 = (Button) findViewById(R.id.zxg_5);//外卦
		zxgButton6 = (Button) findViewById(R.id.zxg_6);//远古卦
		marryButton = (Button) findViewById(R.id.marry);//姻缘卦
		familyButton = (Button) findViewById(R.id.family);//夫妻卦
		
		// This button calls finish() directly, while back_finish and the back key go through
		// ActivityStack.finishActivity.
		findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {//返回键
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		zxgButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new map is built for every click, e.g. version "5.2" gives appVersion
				// "Android5.2".
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				Countly.sharedInstance().events().recordEvent("MIMAANALYSIS_MAINCHARACTER",
						segmentation, 1);

				Intent intent = new Intent(context.getApplicationContext(),
						CodeActivity.class);
				startActivity(intent);
			}
		});

		//组合编码
		zxgButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, only a toast is shown: no event is recorded and no screen is
				// opened.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context.getApplicationContext(),
							getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
				} else {
					Map<String, Object> segmentation = new HashMap<String, Object>();
					segmentation.put("appVersion", "Android" + CrashApplication.version);
					segmentation.put("appPlat", "Android");
					Countly.sharedInstance().events().recordEvent("MIMAANALYSIS_COMBINE",
							segmentation, 1);

					Intent intent = new Intent(
							context.getApplicationContext(),
							MimaExplicationFragmentActivity.class);
					startActivity(intent);
				}
			}
		});

		/*
		 * 心内
		 */
		zxgButton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				Countly.sharedInstance().events().recordEvent("MIMAANALYSIS_INNER",
						segmentation, 1);
				// HeartActivity gets its page and heading from the url and title extras; buttons 4
				// to 6 and the two below follow the same pattern with different resources.
				Intent intent = new Intent(context, HeartActivity.class);
				intent.putExtra("url", getString(R.string.heart_html));
				intent.putExtra("title", getString(R.string.code_heart));
				startActivity(intent);
			}
		});

		/**
		 * 心理潜意识编码
		 */
		zxgButton4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				Countly.sharedInstance().events().recordEvent("MIMAANALYSIS_SUBCONSCIOUS",
						segmentation, 1);
				Intent intent = new Intent(context, HeartActivity.class);
				intent.putExtra("url", getString(R.string.subconsciousness_html));
				intent.putExtra("title", getString(R.string.code_subconscious));
				startActivity(intent);
			}
		});

		/**
		 * 社交心理编码
		 */
		zxgButton5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				Countly.sharedInstance().events().recordEvent("MIMAANALYSIS_OUT",
						segmentation, 1);
				Intent intent = new Intent(context, HeartActivity.class);
				intent.putExtra("url", getString(R.string.other_heart_html));
				intent.putExtra("title", getString(R.string.code_circumcenter_world));
				startActivity(intent);
			}
		});

		/**
		 * 远古心理编码
		 */
		zxgButton6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				Countly.sharedInstance().events().recordEvent("MIMAANALYSIS_OLD",
						segmentation, 1);
				Intent intent = new Intent(context, HeartActivity.class);
				intent.putExtra("url", getString(R.string.oldAge_html));
				intent.putExtra("title", getString(R.string.code_old_age));
				startActivity(intent);
			}
		});
		
		//姻缘卦
		marryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				// The marriage button records MIMAANALYSIS_FAMILY, while the family button below
				// records MIMAANALYSIS_COUPLE, so reports must map the names this way.
				Countly.sharedInstance().events().recordEvent("MIMAANALYSIS_FAMILY",
						segmentation, 1);
				Intent intent = new Intent(context, HeartActivity.class);
				intent.putExtra("url", getString(R.string.marry_html));
				intent.putExtra("title", getString(R.string.code_marry));
				startActivity(intent);
			}
		});
		
		//跳转到夫妻卦编码
		familyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				Countly.sharedInstance().events().recordEvent("MIMAANALYSIS_COUPLE",
						segmentation, 1);
				Intent intent = new Intent(context, HeartActivity.class);
				intent.putExtra("url", getString(R.string.family_html));
				intent.putExtra("title", getString(R.string.code_family));
				startActivity(intent);
			}
		});
	}

	@Override
	public void back_finish(View v) {
		// Removes this screen through ActivityStack, not through finish(), so the stack's record
		// of it is handled there.
		ActivityStack.getInstance().finishActivity(this);
	}

	@Override
	public Resources getResources() {
		// Forces text to ignore the system font-size setting: a scale of 1.3 is reset to 1.0 and
		// the configuration is rewritten, while a scale already at 1.0 skips the update.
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
		setContentView(R.layout.choesecode);
		setupViews();
	}

	/** 按返回键关闭当前页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) finishes the screen, and the event is still
		// passed to super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				& (event.getRepeatCount() == 0)) {
			ActivityStack.getInstance().finishActivity(this);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop so Countly sees this screen's visible period.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
}
