/*
 * Shows the page given by the "url" intent extra in a JavaScript-enabled WebView, under a header
 * set from the "title" extra; the menu button closes the screen, and onStart and onStop report it
 * to Countly.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

public class HeartActivity extends Activity  {
	public String title;
	public String url;
	public TextView titleView;
	public View rootView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart);
		
		Intent intent = getIntent();

	    title = intent.getStringExtra("title");
	    url = intent.getStringExtra("url");
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// With no "url" extra the value passed here is null.
		webView.loadUrl(url);
		findViewById(R.id.menu_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						HeartActivity.this.finish();
					}
				});
		titleView=(TextView)findViewById(R.id.codeTxtAppTitle);
		titleView.setText(title);
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
		// Paired with the stop call in onStop so Countly counts only the time this screen is
		// visible.
		Countly.sharedInstance().onStart(this);
	}

	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
}
