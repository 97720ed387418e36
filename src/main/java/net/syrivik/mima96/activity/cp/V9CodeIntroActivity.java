/*
 * Shows an intro web page from the "url" extra, choosing between two WebViews by whether the user
 * is a paid member. Paid members get introWebView; everyone else gets noScrollWebView plus an
 * unlock image that records a Countly event and opens V9BuyVipActivity. In both cases, links
 * starting with "mobile" are rewritten to an upload path and opened in V10VideoViewActivity
 * instead of inside the page. initData runs in onCreate and again in onResume, so returning from
 * the purchase screen checks membership again and reloads the page.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.cm.V10VideoViewActivity;

public class V9CodeIntroActivity extends Activity {
	private WebView introWebView;
	private TextView titleView;
	private ImageButton backButton;
	private String url;
	private String title;
	private Context context;
	private boolean moved = false;
	private float touchStartX;
	private float touchStartY;
	private float downX;
	private float downY;
	private String source;
	private int savedPageNum;
	private WebView noScrollWebView;
	private int pageNum;
	private View rootView;
	private ImageView unlockView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_code_intro);
		StatusBarHelper.setStatusBar(this, true);
		context = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Started without extras, bundle is null and this line throws, so callers must pass
		// extras. A missing "url", "title" or "source" key gives null, and a missing "num" gives
		// 0.
		url = bundle.getString("url");
		title = bundle.getString("title");
		pageNum = bundle.getInt("num");
		source = bundle.getString("source");
		// Order matters: initView finds the views and sets the title read above, and both later
		// calls use those views.
		initView();
		bindClickListeners();
		initData();
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for transient audio focus on stream type 3 with no listener before closing;
				// onDestroy abandons that request.
				requestAudioFocus3();
				finish();
			}
		});
		unlockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRechargePage();
			}
		});
	}

	/**
	 * Latches true once the finger has moved more than 10 px from the touch start on either axis.
	 * For example, a start at (100,100) followed by (105,112) gives a y-distance of 12 and sets
	 * it. It stays true until the next ACTION_DOWN resets it.
	 */
	private boolean isMoved(MotionEvent ev) {
		if (!moved) {
			moved = (Math.abs((ev.getX() - touchStartX)) > 10)
					|| (Math.abs(ev.getY() - touchStartY) > 10);
		}
		return moved;
	}
	private void requestAudioFocus3() {
		AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(null,3, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	private void openRechargePage() {
		// The same "home" value is sent as countlySource in the event and as productType to the
		// purchase screen.
		String productType = "home";
		String page = "TO_APP_RECHARGE";
		Map<String, Object> segmentation = new HashMap<String, Object>();
		segmentation.put("appVersion", "Android" + CrashApplication.version);
		segmentation.put("appPlat", "Android");
		segmentation.put("countlySource", productType);
		Countly.sharedInstance().events().recordEvent(page, segmentation, 1);
		// 打开界面

		Bundle bundle = new Bundle();
		Intent buyVipIntent = new Intent(this, V9BuyVipActivity.class);
		bundle.putString("productType", productType);
		buyVipIntent.putExtras(bundle);
		startActivity(buyVipIntent);
	}
	
	public void initData(){
		// Only one WebView is ever visible: paid members get introWebView without the unlock
		// image, and others get noScrollWebView with it. Both get the same settings: JavaScript
		// and DOM storage on, file access off, text autosizing, and mixed-content compatibility
		// mode.
		if(CrashApplication.isPaidMember()){
			unlockView.setVisibility(View.GONE);
			introWebView.setVisibility(View.VISIBLE);
			noScrollWebView.setVisibility(View.GONE);
			WebSettings webSettings3 = introWebView.getSettings();
			webSettings3.setJavaScriptEnabled(true);
			webSettings3.setDomStorageEnabled(true);
			webSettings3.setAllowFileAccess(false);
			webSettings3.setAllowFileAccessFromFileURLs(false);
			webSettings3.setAllowUniversalAccessFromFileURLs(false);
			webSettings3.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
	        webSettings3.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			introWebView.loadUrl(url);
			Log.i("url=",url);
			introWebView.setWebViewClient(new WebViewClient() {
	            @Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					//对mobile://开头的url做处理
					//截取相关的业务处理字符串
					if (url.startsWith("mobile")) {
						String strHead="mobile://";
						url=url.replace(strHead, "/upload/v1_9/");
						boolean isNetworkAvailable = NetworkUtils
								.isNetworkAvailable(getApplicationContext());
						if (!isNetworkAvailable) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.add_commen_mesh),
									Toast.LENGTH_SHORT).show();
							// Returning true when offline keeps the WebView on the current page.
							return true;
						}
						Intent intent = new Intent(getApplicationContext(), V10VideoViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("path", url);
						startActivity(intent);
						return true;
					}
			
					// Any other URL returns false, so the WebView loads it itself.
					return false;
				}
	        });
		}else{
			unlockView.setVisibility(View.VISIBLE);
			introWebView.setVisibility(View.GONE);
			noScrollWebView.setVisibility(View.VISIBLE);
			WebSettings webSettings3 = noScrollWebView.getSettings();
			webSettings3.setJavaScriptEnabled(true);
			webSettings3.setDomStorageEnabled(true);
			webSettings3.setAllowFileAccess(false);
			webSettings3.setAllowFileAccessFromFileURLs(false);
			webSettings3.setAllowUniversalAccessFromFileURLs(false);
			webSettings3.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
	        webSettings3.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			noScrollWebView.loadUrl(url);
			Log.i("url=",url);
			noScrollWebView.setWebViewClient(new WebViewClient() {
	            @Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					//对mobile://开头的url做处理
					//截取相关的业务处理字符串
					if (url.startsWith("mobile")) {
						String strHead="mobile://";
						url=url.replace(strHead, "/upload/v1_9/");
						boolean isNetworkAvailable = NetworkUtils
								.isNetworkAvailable(getApplicationContext());
						if (!isNetworkAvailable) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.add_commen_mesh),
									Toast.LENGTH_SHORT).show();
							return true;
						}
						Intent intent = new Intent(getApplicationContext(), V10VideoViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("path", url);
						startActivity(intent);
						return true;
					}
			
					return false;
				}
	        });
		}
	}

	public void initView(){
		findViewById(R.id.message_progressBar).setVisibility(View.GONE);
		findViewById(R.id.message_tv).setVisibility(View.GONE);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.txtAppTitle);
		titleView.setText(title);
		unlockView=(ImageView) findViewById(R.id.unlock);
		introWebView = (WebView)findViewById(R.id.codeIntroWebView);
		noScrollWebView = (WebView)findViewById(R.id.noScrollWebView);
		// Only introWebView tracks touches, and only when source is not "source". It records the
		// down point and the moved flag but returns false, so the WebView still scrolls and
		// handles taps.
		introWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (source == null || !source.equals("source")) {
					savedPageNum = pageNum;
					switch (ev.getAction()) {
					case MotionEvent.ACTION_MOVE:
						moved = isMoved(ev);
						break;
					case MotionEvent.ACTION_DOWN:
						touchStartX = ev.getX();
						touchStartY = ev.getY();
						downX = ev.getX();
						downY = ev.getY();
						moved = false;
						break;
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the focus requested by the back button, then applies the saved app language
		// again after the activity is destroyed.
		AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.abandonAudioFocus(null);
		super.onDestroy();
		LocaleUtils.applySavedLanguage(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs initData again, so each return to this screen checks membership and reloads the
		// page; on first launch this follows the call made in onCreate.
		initData();
	}
}
