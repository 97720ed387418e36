/*
 * Shows one HTML page in a WebView and picks between two views by membership. Paid members get
 * codeIntroWebView, while others get noScrollWebView plus an unlock image that leads to the
 * purchase screen. onCreate reads url, title, num and source from the launching Intent, then runs
 * initView, addListener and initData in that order. initData runs again on every resume. Links
 * starting with "mobile" are turned into a server path and opened in VideoViewActivity, and
 * touches on the members' view are tracked to tell a tap from a drag.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import app.util.NetworkUtils;

public class CodeIntroActivity extends Activity {
	
	public ViewFlipper mViewFlipper;
	public TextView nameTxtView;
	public TextView titleTxtView;
	public ImageButton backButton;
	public GestureDetector mGestureDetector;
	public LayoutInflater mInflater;
	public ImageView unlock;
	
	public int itemPosition;
	/**
	 * Filled from the "num" extra, and copied into itemPosition on each tracked touch.
	 */
	public int headerPosition = 0;
	public float x, y;
	/**
	 * Where the current gesture went down. hasMoved measures distance from this point.
	 */
	public float intercept_x, intercept_y;
	/**
	 * Set by hasMoved during a move and cleared on each new ACTION_DOWN.
	 */
	public boolean conect = false;
	
	public String title;
	public String url;
	public String source;
	public WebView codeIntroWebView;
	public WebView noScrollWebView;
	public View view;
	
	public void initView(){
		this.findViewById(R.id.message_progressBar).setVisibility(View.GONE);
		this.findViewById(R.id.message_tv).setVisibility(View.GONE);
		backButton = (ImageButton) this.findViewById(R.id.backBtn);
		titleTxtView = (TextView) this.findViewById(R.id.txtCountResultTitle);
		titleTxtView.setText(title);
		unlock = (ImageView) this.findViewById(R.id.unlock);
		
		codeIntroWebView = (WebView) this.findViewById(R.id.codeIntroWebView);
		noScrollWebView = (WebView) this.findViewById(R.id.noScrollWebView);
		
		// Only the members' WebView gets this tracking; noScrollWebView has no touch listener.
		codeIntroWebView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Tracking is skipped only when source is exactly "source". A missing extra gives
				// null, which still tracks.
				if(source == null || !source.equals("source")){
					itemPosition = headerPosition;
					int action = event.getAction();
					switch(action){
						case MotionEvent.ACTION_DOWN:{
							  x = event.getX();
							  y = event.getY();
							  intercept_x = event.getX();
							  intercept_y = event.getY();
							  conect = false;
							  break;
						}
					  	case MotionEvent.ACTION_MOVE:{
					  		conect = hasMoved(event);
					  		break;
					  	}
				  	}
				}
				// Returning false leaves the event to the WebView, so scrolling and link taps keep
				// working.
				return false;
			}
		});
	}
	public final void addListener() {
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				requestTransientAudioFocus();
				finish();			
			}
		});
		
		unlock.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openRecharge();
			}
		});
	}
	
	// true once the finger has moved more than 10px from where it went down
	public final boolean hasMoved(MotionEvent event) {
		float xe = event.getX();  
		float ye = event.getY();  
		// Once conect is true it stays true until the next ACTION_DOWN. For example, down at
		// (100,100) then a move to (105,112) gives a y distance of 12, which is more than 10, so
		// the result is true.
		if(conect || (Math.abs(xe-intercept_x)>10) || (Math.abs(ye-intercept_y)>10)){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Asks for transient focus on the music stream with no listener, so current focus holders are
	 * told they have temporarily lost focus. onDestroy gives this focus back.
	 */
	public final void requestTransientAudioFocus() {
		AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}
	
	public final void openRecharge() {
		String productName = "home";
		String eventName = "TO_APP_RECHARGE";
		Map<String, Object> segmentation = new HashMap<String, Object>();
		// The version is appended straight after "Android" with no separator.
		String appVersion = "Android" + CrashApplication.version;
		String appPlat = "Android";
		String countlySource = "home";
		segmentation.put("appVersion", appVersion);
		segmentation.put("appPlat", appPlat);
		segmentation.put("countlySource", countlySource);
		// Logs one TO_APP_RECHARGE event with platform, app version and source "home" before
		// opening the purchase screen.
		Countly.sharedInstance().events().recordEvent(eventName, segmentation, 1);
		
		Bundle bd = new Bundle();
		Intent i = new Intent(CodeIntroActivity.this, BuyOrSubscriptionActivity.class);
		bd.putString("productType", productName);
		i.putExtras(bd);
		startActivity(i);
	}
	
	public void initData(){
		// Membership is read on every call, so the onResume re-run switches views after the user
		// returns from the purchase screen.
		if (CrashApplication.isPaidMember()) {
			unlock.setVisibility(View.GONE);
			codeIntroWebView.setVisibility(View.VISIBLE);
			noScrollWebView.setVisibility(View.GONE);
			WebSettings webSettings = codeIntroWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			// The same url feeds both branches. Only the visible view and the unlock image differ.
			codeIntroWebView.loadUrl(url);
			Log.i("url=", url);
			codeIntroWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("mobile")) {
						url = url.replace("mobile://","/upload/v1_9/");
						if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
							Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
							// The flag is set because the Intent is built from the application
							// context.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("path", url);
							startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.add_commen_mesh),
									Toast.LENGTH_SHORT).show();
						}
						// true tells the WebView not to load the link: VideoViewActivity handles
						// it, or offline the current page stays.
						return true;
					} else {
						return false;
					}
				}

			});
		} else {
			// Non-members see the unlock image, whose click runs openRecharge.
			unlock.setVisibility(View.VISIBLE);
			codeIntroWebView.setVisibility(View.GONE);
			noScrollWebView.setVisibility(View.VISIBLE);
			WebSettings webSettings = noScrollWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			noScrollWebView.loadUrl(url);
			Log.i("url=", url);
			noScrollWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("mobile")) {
						url = url.replace("mobile://","/upload/v1_9/");
						if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
							Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("path", url);
							startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.add_commen_mesh),
									Toast.LENGTH_SHORT).show();
						}
						return true;
					} else {
						return false;
					}
				}

			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.code_intro);
		Bundle bd = this.getIntent().getExtras();
		// Expects the extras bundle that CodeActivity.showHtml builds. "source" is absent there,
		// so it reads null.
		url = bd.getString("url");
		title = bd.getString("title");
		headerPosition = bd.getInt("num");
		source = bd.getString("source");
		
		initView();
		addListener();
		initData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first launch this follows right after the call in onCreate, so the page loads twice.
		// Later resumes reload it and re-check membership.
		initData();
	}

	@Override
	public void onDestroy() {
		AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// Releases the transient focus that the back button may have requested.
		am.abandonAudioFocus(null);
		super.onDestroy();
	}
}
