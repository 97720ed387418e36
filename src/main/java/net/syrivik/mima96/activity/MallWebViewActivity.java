/*
 * Hosts an in-app web page whose address and title come from the launching intent, and keeps the
 * user inside the app while browsing it. onCreate prepares pageUrl, and loadWebView then
 * configures the WebView, its title callback and the share button. MallWebViewClient decides for
 * each navigation whether to hand the link to a payment app or load it in place. Back presses walk
 * the web history before the screen closes. webTitle and pageUrl are shared state that the page
 * share sheet reads later, and show() separately builds a bottom dialog that offers two follow-up
 * screens.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;

import app.util.ActivityStack;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.util.AlipayUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import net.syrivik.mima96.activity.cp.V9CountActivity;

public class MallWebViewActivity extends BaseAjaxActivity {
	Context context = this;
	Member member;
	private WebView webView;
	private boolean flag = false;
	private String shareTitle;
	private String shareBody;
	private String shareUrl;
	private String shareImageUrl;
	private String shareContent;
	private int memberId;
	/**
	 * Stored as record_id next to the share source in showShare; it starts as an empty string.
	 */
	private String recordId = "";
	/**
	 * Filled by the WebChromeClient title callback and empty until the first title arrives, so a
	 * share made before then sends an empty title and text.
	 */
	private String webTitle = "";
	private String pageTitle;
	private String pageUrl;
	private AlertDialog dialog;
	private View dialogView;
	private RelativeLayout recordLayout;
	private RelativeLayout cancelLayout;
	private RelativeLayout saveLayout;
	private static final int REQUEST_CODE = 1;
	/**
	 * Request code for the storage permission prompt raised by the share button.
	 */
	private static final int REQUEST_CODE_PERMISSION = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		memberId = CrashApplication.getInstance().getMemberId();
		titleText.setText("");
		pageUrl = getIntent().getStringExtra("url");
		pageTitle = getIntent().getStringExtra("title");
		// The user id is appended with "&", so the URL is expected to already carry a query; e.g.
		// "...?act=getUserId" with uid 42 becomes "...?act=getUserId&user_id=42".
		if (pageUrl.contains("act=getUserId")) {
			pageUrl += "&user_id=" + CrashApplication.getInstance().getUid();
		}
		Log.i("webview_url", pageUrl);
		// loadWebView also runs initUser, which installs the back-button handler and loads the
		// stored member.
		loadWebView();
	}

	@Override
	public void backEvent(View paramView) {
		// Closes the screen through the shared ActivityStack instead of stepping back in web
		// history.
		ActivityStack.getInstance().finishActivity(this);
	}

	/**
	 * 分享并记录分享来源
	 */
	private void showShare(int source) {
		// The share details go to the "SHARE_WEIXI" preferences and the source with recordId goes
		// to "SHARE_SOURCE" before the one-key share sheet opens. Both use commit(), which
		// finishes writing before the sheet is shown. The name and solar birth date are taken from
		// the current user at call time.
		String title, body, url;
		url = this.shareUrl;
		MobSDK.init(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);

		// 以下针对微信平台设置
		title = this.shareTitle;
		body = this.shareBody;
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("SHARE_WEIXI", getApplicationContext().MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("userId", CrashApplication.getInstance().getUid());
		editor.putBoolean("isShare", true);
		editor.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
		editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
		editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
		editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
		editor.putString("title", title);
		editor.putString("body", body);
		editor.putString("url", url);
		editor.commit();

		// 存储分享来源
		SharedPreferences shareSourcePrefs = getSharedPreferences("SHARE_SOURCE", MODE_PRIVATE);
		Editor shareSourceEditor = shareSourcePrefs.edit();
		shareSourceEditor.putInt("source", source);
		shareSourceEditor.putString("record_id", this.recordId);
		shareSourceEditor.commit();

		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(body);
		oks.setImageUrl(this.shareImageUrl);
		oks.setUrl(url);
		oks.setComment("赞"); // 分享评论
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.vendor.example");
		oks.show(this);

	}

	/**
	 * Shares the current page rather than prepared content: the title and text are both webTitle,
	 * the link is pageUrl, and Sina Weibo and QQ are hidden from the platform list.
	 */
	private void showPageShare() {
		MobSDK.init(this);
		OnekeyShare oks = new OnekeyShare();
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(QQ.NAME);
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);

		oks.setTitle(webTitle);
		oks.setTitleUrl(pageUrl);
		oks.setText(webTitle);
		oks.setImageUrl("https://cdn.vendor.example/img/ic_launcher136.png");
		oks.setUrl(pageUrl);
		oks.setComment("赞"); // 分享评论
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.vendor.example");
		oks.show(this);
	}

	public void initUser() {
		// The back button mirrors the hardware back key: it pops web history while there is any
		// and closes the screen only at the first page.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击返回键的动作
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		// Stored user info is JSON that is reparsed into Member with unknown properties ignored,
		// so extra stored fields don't break parsing. On an empty value or any parse error, member
		// keeps its previous value, which is null on first load.
		String localStorage = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
		if (StringUtils.isNotEmpty(localStorage)) {
			try {
				JSONObject localAccount = new JSONObject(localStorage);
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				member = mapper.readValue(localAccount.toString(), Member.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadWebView() {
		// Runs on first load and on reloadPageEvent, so every reload reinstalls the listeners and
		// settings and loads pageUrl from scratch.
		initUser();
		if (StringUtils.isNotBlank(pageTitle)) {
			titleText.setText(pageTitle);
		}
		// Sharing is offered only for pages under one specific host prefix; all other URLs hide
		// the button.
		if (pageUrl.contains("https://em.vendor.example")) {
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击分享的动作
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
					if (ContextCompat.checkSelfPermission(MallWebViewActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// 如果没有授予该权限，就去提示用户请求
						ActivityCompat.requestPermissions(MallWebViewActivity.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								REQUEST_CODE_PERMISSION);
						return;
					}
				}
				showPageShare();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);// 支持JS
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);// 字体为中等大小
		webView.getSettings().setDomStorageEnabled(true);// 本地存储功能
		webView.getSettings().setAllowFileAccess(true);
		// Mixed content is refused, so an HTTPS page cannot pull in HTTP sub-resources.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		webView.setWebChromeClient(new WebChromeClient() {// 获取网页标题

			@Override
			public void onReceivedTitle(WebView view, String receivedTitle) {
				super.onReceivedTitle(view, receivedTitle);
				// An empty received title falls back to the intent's title, so untitled pages
				// still give the share sheet some text.
				if ("".equals(receivedTitle)) {
					webTitle = pageTitle;
				} else {
					webTitle = receivedTitle;
				}
			}
		});
		webView.requestFocus();
		webView.loadUrl(pageUrl);
		webView.setWebViewClient(new MallWebViewClient());
	}

	/**
	 * Each branch returns true, so the WebView never performs its default load for a link it hands
	 * over.
	 */
	private class MallWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// WeChat pay links go through an ACTION_VIEW intent to whichever app handles that
			// scheme.
			if (url.startsWith("weixin://wap/pay?")) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (AlipayUtil.isAlipay(url)) {
				AlipayUtil.goAlipays(MallWebViewActivity.this, url);
				return true;
			} else {
				// All other links are reloaded in this WebView with a Referer header equal to the
				// link itself.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", url);
				view.loadUrl(url, extraHeaders);
				return true;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled, so repeats from a held key go straight
		// to super. With history, the press is consumed. At the first page finish() is called and
		// the event still falls through to super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void reloadPageEvent(View paramView) {
		loadWebView();
	}

	/**
	 * Builds a bottom-anchored dialog from the my_qrcode_item layout with three rows. The save row
	 * opens ChooseAddressBookActivity, the record row opens V9CountActivity with flag 1, and
	 * cancel just closes the dialog. A new dialog and view are built on every call.
	 */
	@SuppressLint("InflateParams")
	public void show() {
		// 设置布局
		dialogView = LayoutInflater.from(this).inflate(R.layout.my_qrcode_item,
				null);
		recordLayout = (RelativeLayout) dialogView
				.findViewById(R.id.record_rl_recommend);
		cancelLayout = (RelativeLayout) dialogView
				.findViewById(R.id.cancel_rl_recommend);
		TextView save_txt = (TextView) dialogView.findViewById(R.id.save_txt);
		TextView record = (TextView) dialogView.findViewById(R.id.record);
		save_txt.setText(getString(R.string.associate_zupu_birthday));
		record.setText(getString(R.string.associate_birthday));
		save_txt.setTextColor(MallWebViewActivity.this.getResources()
				.getColor(R.color.holo_blue_light));
		record.setTextColor(MallWebViewActivity.this.getResources().getColor(
				R.color.holo_blue_light));
		saveLayout = (RelativeLayout) dialogView.findViewById(R.id.save_rel);
		saveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(
						MallWebViewActivity.this.getApplicationContext(),
						ChooseAddressBookActivity.class);
				startActivity(it);

				// dialog is assigned only after these listeners are attached, so each handler
				// checks it before dismissing.
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		// 给布局文件中的控件定义事件处理
		recordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(
						MallWebViewActivity.this.getApplicationContext(),
						V9CountActivity.class);
				it.putExtra("flag", 1);
				startActivity(it);

				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		// 显示对话框
		dialog = new AlertDialog.Builder(context, R.style.qrcode_dialog).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
		// The custom view is set after show(), which replaces the content AlertDialog installs
		// while showing; the window gravity keeps the dialog at the bottom of the screen.
		dialog.setContentView(dialogView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioManager aMgr = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		// After teardown, transient audio focus on the music stream is requested and at once
		// abandoned, both with a null listener. Apps that follow audio focus get a short loss and
		// then regain focus.
		aMgr.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		aMgr.abandonAudioFocus(null);
	}
}
