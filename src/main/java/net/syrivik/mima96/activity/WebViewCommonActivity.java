package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;

import app.util.ActivityStack;
import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.material.MaterialPhotoListActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.teacher.TeacherInforActivity;
import net.syrivik.mima96.activity.zx.ZxGuideListActivity;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import net.syrivik.mima96.activity.cp.V9CountActivity;

public class WebViewCommonActivity extends BaseAjaxActivity {
	public Button confirmButton,cancelButton;
	public AlertDialog qrcodeDialog;
	public AlertDialog buyDialog;
	public View dialogView;
	public String pageTitle, pageUrl;

	public WebView webView;
	/**
	 * When true, onPageFinished returns at once: the reload and progress views stay as they are
	 * and the share fields are not refreshed. It starts false.
	 */
	public boolean pageFinishedSkipped = false;
	public Member member;
	// 微信分享参数(消息)
	public String shareTitle;
	public String shareDesc;
	public String shareLink;
	public String shareIcon;
	public String shareImage;
	/**
	 * Read in onCreate before loadWebView, because the bridge appends it to every parsed
	 * shareLink.
	 */
	public int memberId;
	public RelativeLayout saveLayout, recordLayout, cancelLayout;
	/**
	 * Tells onRequestPermissionsResult which flow to resume: SHARE resumes shareWithSource,
	 * STORAGE resumes shareWithHiddenPlatforms.
	 */
	public static final int REQUEST_CODE_SHARE = 0x01;
	public static final int REQUEST_CODE_STORAGE = 0x02;
	/**
	 * Set to "0", "1" or "2" by the share URL handlers before a share or a permission request;
	 * after a grant, "0" maps to source -1 and "1" and "2" map to source 4; it is also stored as
	 * record_id.
	 */
	public String shareRecordId = "";
	/**
	 * Filled by onReceivedTitle; an empty page title falls back to pageTitle. It is the title and
	 * text of shareWithHiddenPlatforms.
	 */
	public String webTitle = "";

	@Override
	public void backEvent(final View view) {
		// Closes the activity directly and does not walk WebView history first, unlike the back
		// button set in initUser and the hardware back key.
		ActivityStack.getInstance().finishActivity(this);
	}

	/**
	 * Each call inflates a new view and replaces buyDialog, so the button listeners always dismiss
	 * the newest dialog.
	 */
	public void dialogBuy() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
		confirmButton = (Button) dialogView.findViewById(R.id.btn_commit);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
		// 创建一个Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the toast shows and the dialog stays open, so the user can
				// retry.
				if (NetworkUtils.isNetworkAvailable(context)) {
					openRechargePage();
					buyDialog.dismiss();
				} else {
					Toast.makeText(context,
							getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyDialog.dismiss();
			}
		});
		builder.setView(dialogView);

		// 获得对话框实例
		buyDialog = builder.create();
		// Back presses and outside touches cannot close it; only the two buttons can.
		buyDialog.setCancelable(false);
		// Shows the dialog only while the app is in the foreground and this activity is alive,
		// because an Android dialog on a finishing activity has no valid window to attach to.
		if (CrashApplication.isForeground(this) && !isFinishing() && !buyDialog.isShowing()) {
			buyDialog.show();
		}
	}

	public final class ShareSourceBridge {
		// 从页面 body 标签的 share_ 属性中读取分享参数
		@JavascriptInterface
		public void showSource(String html) {
			String source = html.trim();

			// Keeps the text between the first "<body" and the next ">", which is the body tag's
			// attribute list. Example: <body class="a" share_title="Hi" share_link="/p?id="> gives
			// ` class="a" share_title="Hi" share_link="/p?id="`.
			String dattr = source.split("<body")[1].split(">")[0];

			// Splitting on "share_" turns the example into three pieces: ` class="a" `,
			// `title="Hi" ` and `link="/p?id="`. Only pieces that begin with a known key are used.
			String[] dattrs = dattr.split("share_");
			for (int i = 0; i < dattrs.length; i++) {
				String attr = dattrs[i];
				if (attr.startsWith("title=\"")) {
					// Takes the text after the key, trims it and removes every quote, so
					// `title="Hi" ` becomes Hi. Any non-share attribute after a share_ attribute
					// ends up inside that value, so share_ attributes must come last in the tag.
					shareTitle = attr.split("title=\"")[1].trim().replace("\"", "");
				} else if (attr.startsWith("desc=\"")) {
					shareDesc = attr.split("desc=\"")[1].trim().replace("\"", "");
				} else if (attr.startsWith("link=\"")) {
					// The member id is appended as-is: "/p?id=" with memberId 42 gives "/p?id=42".
					shareLink = attr.split("link=\"")[1].trim().replace("\"", "") + memberId;
				} else if (attr.startsWith("icon=\"")) {
					shareIcon = attr.split("icon=\"")[1].trim().replace("\"", "");
				} else if (attr.startsWith("img=\"")) {
					shareImage = attr.split("img=\"")[1].trim().replace("\"", "");
				}
				// Runs once for each split piece, not once per parse.
				Log.i("sss=", shareTitle + "==" + shareDesc + "==" + shareLink + "==" + shareIcon + "==");
			}
		}
	}

	/**
	 * Sets the back button to step back through WebView history and to finish only when there is
	 * none. It then loads the cached user JSON into member. A missing or empty value, or a parse
	 * failure, leaves member unchanged (null at first).
	 */
	public void initUser() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					// 弹跳到上一个页面
					webView.goBack();
				} else
				{
					WebViewCommonActivity.this.finish();
				}
			}
		});

		String memberInfoJson = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
		if (StringUtils.isNotEmpty(memberInfoJson)) {
			try {
				JSONObject mObject = new JSONObject(memberInfoJson);
				ObjectMapper objectMapper = new ObjectMapper();
				// Extra JSON fields that Member does not declare are ignored, so they do not fail
				// the mapping.
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				member = objectMapper.readValue(mObject.toString(), Member.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from onCreate and again from reloadPageEvent. Each call sets the listeners and both
	 * clients again, registers the bridge again and reloads pageUrl.
	 */
	public void loadWebView() {
		initUser();
		if (StringUtils.isNotBlank(pageTitle)) titleText.setText(pageTitle);
		// The share button appears only for pages whose URL contains one specific host prefix.
		if (pageUrl.contains("https://em.sample-site.example")) {
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only on SDK 32 and below is WRITE_EXTERNAL_STORAGE checked; newer versions share
				// at once. A denied check requests the permission, and the share resumes under
				// REQUEST_CODE_STORAGE.
				if (Build.VERSION.SDK_INT <= 32 &&
						ContextCompat.checkSelfPermission(WebViewCommonActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(WebViewCommonActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
				} else {
					shareWithHiddenPlatforms();
				}

			}
		});
		webView = (WebView) findViewById(R.id.webview);
		// JavaScript must stay on, or the injected bridge call in onPageFinished cannot run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// Compatibility mode lets a secure page load some insecure subresources instead of
		// blocking all of them.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		final WebViewClient webViewClient = new WebViewClient() {


			@Override
			public void onPageFinished(WebView view, String url) {
				if (pageFinishedSkipped)
				{
					return;
				}
				// A finished load shows the WebView and hides the reload and progress views.
				webView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				reloadButton.setVisibility(View.GONE);
				// Sends the full HTML of the html element to ShareSourceBridge.showSource, so the
				// share fields are refreshed after every finished load.
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("webview url", url);
				// The user id is added only once. Example: "...?act=getUserId" loads as
				// "...?act=getUserId&user_id=123"; when that URL comes back here it contains
				// "&user_id=" and falls through.
				if ((url.contains("act=getUserId"))
						&& !(url.contains("&user_id="))) {
					view.loadUrl(url + "&user_id=" + CrashApplication.getInstance().getUid());
					return true;
				}  else if (url.contains("mobile://fm_home")) {
					Intent intent = new Intent(context, V9FMHomeActivity.class);
					startActivity(intent);
					return true;
				} else if (url.contains("mobile://fm_album")) {
					String productId = url.split("albumId=")[1].split("&")[0];
					Log.i("webview productId", productId);
					Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
					intent.putExtra("albumid", Integer.valueOf(productId));
					startActivity(intent);
					return true;
				} else if (url.contains("mobile://act_detail")) {
					// Uses everything after "actId=", so actId must be the last parameter.
					String actID = url.split("actId=")[1];
					Log.i("webview productId", actID);
					Intent intent = new Intent(context, V9ActivityDetailActivity.class);
					intent.putExtra("activityId", Integer.valueOf(actID));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				}  else if (url.contains("mobile://act_home")) {
					// The -1 limit keeps a trailing empty piece, so a URL ending in "collegeId="
					// yields "" instead of a one-element array. A blank id becomes "-1", which
					// gives series "series=-1".
					String xtID = url.split("collegeId=", -1)[1];
					if (!StringUtils.isNotBlank(xtID)) {
						xtID="-1";
					}
					Log.i("webview productId", xtID);
					Intent intent = new Intent(context, V9ActivityListActivity.class);
					intent.putExtra("series", "series="+xtID);
					intent.putExtra("title", getString(R.string.college_college));
					intent.putExtra("sid", -1);
					intent.putExtra("id", 0);

					startActivity(intent);
					return true;
				}else if (url.contains("mobile://js_list")) {
					// Everything after "xyLabel=" is taken as the label; this applies to the at_xy
					// and sc_img branches too.
					String xyLabel = url.split("xyLabel=")[1];
					Log.i("webview productId", xyLabel);
					Intent intent = new Intent(context, ZxGuideListActivity.class);
					intent.putExtra("companyId", "0");
					intent.putExtra("title", "讲师列表");
					intent.putExtra("xyLabel", xyLabel);
					startActivity(intent);
					return true;
				}

				else if (url.contains("mobile://at_xy")) {
					String xyLabel = url.split("xyLabel=")[1];
					Log.i("webview productId", xyLabel);
					Intent intent = new Intent(context, WebViewCommonActivity.class);
					// Opens another instance of this activity for a label page. Its empty title
					// leaves the title text blank.
					intent.putExtra("url", "https://wx.sample-site.example/atxy/"+xyLabel);
					intent.putExtra("title", "");
					startActivity(intent);
					return true;
				}else if (url.contains("mobile://sc_img")) {
					String xyLabel = url.split("xyLabel=")[1];
					Log.i("webview productId", xyLabel);
					Intent intent = new Intent(context, MaterialPhotoListActivity.class);
					intent.putExtra("xyLabel", xyLabel);
					startActivity(intent);
					return true;
				}  else if (url.contains("mobile://js_detail")) {
					String tail = url.split("teacherUserId=")[1];
					Integer teacherId = Integer.parseInt(tail.split("&")[0]);
					Intent intent = new Intent(context, TeacherInforActivity.class);
					intent.putExtra("id", teacherId);
					intent.putExtra("type", "1");
					startActivity(intent);
					return true;
				} else if (url.contains("/wap/fm/sound") || url.contains("mobile://fm_track")) {
					int trackId = 0, albumId = 0;
					if (url.contains("mobile://fm_track")) {
						String tail = url.split("albumId=")[1];
						albumId = Integer.parseInt(tail.split("&")[0]);
						tail = url.split("trackId=")[1];
						trackId = Integer.parseInt(tail.split("\\.")[0]);
					} else if (url.contains("/wap/fm/sound")) {
						String tail = url.split("albumId=")[1];
						albumId = Integer.parseInt(tail.split("&")[0]);
						tail = url.split("sound_")[1];
						trackId = Integer.parseInt(tail.split("\\.")[0]);
					}
					Intent intent = new Intent(getApplicationContext(), FMActivity.class);
					intent.putExtra("albumId", albumId);
					intent.putExtra("trackId", trackId);
					intent.putExtra("flag", 4);
					startActivity(intent);
					return true;
				} else if (url.contains("/fm/album") || url.contains("mobile://fm_album")) {
					int albumId = 0;
					if (url.contains("mobile://fm_album")) {
						String tail = url.split("albumId=")[1];
						albumId = Integer.parseInt(tail.split("&")[0]);
					} else if (url.contains("/fm/album/")) {
						// Path form: ".../fm/album/12?from=x" gives album 12.
						String tail = url.split("/fm/album/")[1];
						albumId = Integer.parseInt(tail.split("\\?")[0]);
					}
					Intent intent = new Intent(getApplicationContext(), V9FMAlbumDetailActivity.class);
					intent.putExtra("albumid", albumId);
					startActivity(intent);
					return true;
				}  else if (url.contains("mobile://coupon_index")) {
					// Guests get a login warning and the login screen instead of the coupon
					// center; the vipcard branch does the same.
					if (CrashApplication.isGuester())
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(WebViewCommonActivity.this.getApplicationContext(), LoginByWxActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(WebViewCommonActivity.this.getApplicationContext(), CouponCenterActivity.class);
						startActivity(intent);
					}


					return true;
				}else if (url.contains("vipcard")) {
					if (CrashApplication.isGuester())
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(WebViewCommonActivity.this.getApplicationContext(), LoginByWxActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(WebViewCommonActivity.this.getApplicationContext(), VipCardActivity.class);
						intent.putExtra("index", 0);
						startActivity(intent);
					}
					return true;
				} else if (url.startsWith("mobile://back")) {
					WebViewCommonActivity.this.finish();
					return true;
				} else if (url.contains("mobile://recharge")) {
					if (!NetworkUtils.isNetworkAvailable(WebViewCommonActivity.this.getApplicationContext())) {
						Toast.makeText(WebViewCommonActivity.this.getApplicationContext(),
								getString(R.string.no_network), Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent(WebViewCommonActivity.this.getApplicationContext(), BuyOrSubscriptionActivity.class);
						intent.putExtra("productType", "home");
						startActivity(intent);
					}
					return true;
				}else if(url.contains("activity/detail")){
					// Parses the last path segment: ".../activity/detail/57" gives activity 57.
					String tail = url.substring(url.lastIndexOf("/") + 1);
					Intent intent = new Intent(context, ActivityDetailNewActivity.class);
					intent.putExtra("activityId", Integer.parseInt(tail));
					startActivity(intent);
					return true;
				}else if (url.contains("mobile://invitation")) {
					Intent intent = new Intent(context, InviteFriendActivity.class);
					startActivity(intent);
					return true;
				} else if (url.contains("mobile://app_introduction_share")) {
					// The record id is set before any permission request, so a later grant repeats
					// the share with the matching source.
					shareRecordId = "0";
					if (Build.VERSION.SDK_INT <= 32 &&
							ContextCompat.checkSelfPermission(WebViewCommonActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(WebViewCommonActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_SHARE);
					} else {
						shareWithSource(-1);
					}
					return true;
				} else if (url.contains("mobile://mzy")) {
					if (!NetworkUtils.isNetworkAvailable(WebViewCommonActivity.this.getApplicationContext())) {
						Toast.makeText(WebViewCommonActivity.this.getApplicationContext(),
								getString(R.string.no_network), Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent(WebViewCommonActivity.this.getApplicationContext(), MZYShakeNewActivity.class);
						intent.putExtra("from", "ad");
						startActivity(intent);
					}
					return true;
				}else if (url.contains("mobile://ohcard")) {
					Intent intent = new Intent(WebViewCommonActivity.this.getApplicationContext(), OhCardActivity.class);
					startActivity(intent);
					return true;
				} else if (url.contains("mobile://count_share")) {
					// count_share and wh_share both share with source 4 but store different record
					// ids ("2" and "1").
					shareRecordId = "2";
					if (Build.VERSION.SDK_INT <= 32 &&
							ContextCompat.checkSelfPermission(WebViewCommonActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(WebViewCommonActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_SHARE);
					} else {
						shareWithSource(4);
					}
					return true;
				} else if (url.contains("mobile://wh_share")) {
					shareRecordId = "1";
					if (Build.VERSION.SDK_INT <= 32 &&
							ContextCompat.checkSelfPermission(WebViewCommonActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(WebViewCommonActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_SHARE);
					} else {
						shareWithSource(4);
					}
					return true;
				} else if (url.contains("mobile://count_start")) {
					if (NetworkUtils.isNetworkAvailable(WebViewCommonActivity.this.getApplicationContext())) {
						show();
					} else {
						Toast.makeText(WebViewCommonActivity.this.getApplicationContext(),
								getString(R.string.no_network), Toast.LENGTH_SHORT)
								.show();
					}
					return true;
				} else if (url.contains("mobile://cp_buy")) {
					// Everything after "product_id=" is compared as a whole string, so "5&x"
					// matches none of the ids. Unknown ids do nothing, but the URL is still
					// consumed.
					String productId = url.split("product_id=")[1];
					Log.i("webview cp_buy", productId);

					if ("5".equals(productId)) {
						Intent intent = new Intent(context, V9CountActivity.class);
						intent.putExtra("flag", 3);
						startActivity(intent);
					} else if ("6".equals(productId)) {
						// Ids 6 to 9 each record a COMBINEREPORT_CHOOSETYPE event with their own
						// type before opening the associate chooser.
						Map<String, Object> segmentmap = new HashMap<String, Object>();
						segmentmap.put("appVersion", "Android" + CrashApplication.version);
						segmentmap.put("appPlat", "Android");
						segmentmap.put("countlySource", "combine");
						segmentmap.put("type", "Combine");
						Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentmap, 1);
						toAssociateChoose("6", getResources().getString(R.string.lunma_friend));
					} else if ("7".equals(productId)) {
						Map<String, Object> segmentmap = new HashMap<String, Object>();
						segmentmap.put("appVersion", "Android" + CrashApplication.version);
						segmentmap.put("appPlat", "Android");
						segmentmap.put("countlySource", "combine");
						segmentmap.put("type", "Intimacy");
						Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentmap, 1);
						toAssociateChoose("7", getResources().getString(R.string.lunma_family));
					} else if ("8".equals(productId)) {
						Map<String, Object> segmentmap = new HashMap<String, Object>();
						segmentmap.put("appVersion", "Android" + CrashApplication.version);
						segmentmap.put("appPlat", "Android");
						segmentmap.put("countlySource", "combine");
						segmentmap.put("type", "WorkReport");
						Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentmap, 1);
						toAssociateChoose("8", getResources().getString(R.string.lunma_old_age));
					} else if ("9".equals(productId)) {
						Map<String, Object> segmentmap = new HashMap<String, Object>();
						segmentmap.put("appVersion", "Android" + CrashApplication.version);
						segmentmap.put("appPlat", "Android");
						segmentmap.put("countlySource", "combine");
						segmentmap.put("type", "QinziReport");
						Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentmap, 1);
						toAssociateChoose("9", getString(R.string.cp_get_qinzi_report));
					} else if ("10".equals(productId)) {
						Intent intent = new Intent(context, V9CountActivity.class);
						intent.putExtra("flag", 3);
						startActivity(intent);
					} else if ("11".equals(productId)) {
						// Id 11 needs a network first; paid members then go straight on, and
						// everyone else gets the buy dialog.
						if (NetworkUtils.isNetworkAvailable(context)) {
							if (CrashApplication.isPaidMember()) {
								Intent intent = new Intent(context, CpQuanxiActivity.class);
								intent.putExtra("from", "cpinfo");
								startActivity(intent);
							} else {
								dialogBuy();
							}
						} else {
							Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
						}
					}


					return true;
				}else if (url.contains("h5.xiaoeknow.com")) {
                    // Passes the URL to a separate web activity with this page's title.
                    Intent intent = new Intent(context, XiaoeWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", pageTitle);
                    startActivity(intent);
                    return true;
                } else {
					Log.i("url==", url);
					// No rule matched, so the default handling lets the WebView load the URL
					// itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		};
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if ("".equals(title))
				{
					webTitle = pageTitle;
				}else{
					webTitle = title;
				}
			}
		};
		webView.setWebChromeClient(wvcc);
		webView.requestFocus();
		webView.loadUrl(pageUrl);
		webView.setWebViewClient(webViewClient);
		webView.addJavascriptInterface(new ShareSourceBridge(), "local_obj");
	}


	private void shareWithHiddenPlatforms(){
		// Shares the current page URL with webTitle and a fixed icon image. Sina Weibo and QQ are
		// removed from the share panel.
		MobSDK.init(this);
		OnekeyShare oks = new OnekeyShare();
// 隐藏布局中的某些分享方式
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(QQ.NAME);
//关闭sso授权
		oks.disableSSOWhenAuthorize();

// 设置分享内容
		oks.setSilent(true);
		oks.setTitle(webTitle);
		oks.setTitleUrl(pageUrl);
		oks.setText(webTitle);
		oks.setImageUrl("https://cdn.sample-site.example/img/ic_launcher136.png");
		oks.setUrl(pageUrl);
		oks.setComment("赞");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.sample-site.example");

// 启动分享
		oks.show(this);
	}

	private void shareWithSource(final int source) {
		// The fields are copied into locals at call time, so a bridge parse during the share does
		// not change what is shared.
		final String url = shareLink;

		MobSDK.init(this);
		OnekeyShare oks = new OnekeyShare();
//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		final String title = shareTitle;
		final String body = shareDesc;
		// Before the panel opens, stores the user id, name, solar birth date and the share title,
		// body and url in "SHARE_WEIXI". commit writes them synchronously.
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE).edit();//获取编辑器
		editor.putInt("userId", CrashApplication.getInstance().getUid());
		editor.putBoolean("isShare", true);
		editor.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
		editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
		editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
		editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());

		editor.putString("title", title);
		editor.putString("body", body);
		editor.putString("url", url);
		editor.commit();//提交修改
		// Stores the source code and shareRecordId in "SHARE_SOURCE" alongside the share data.
		SharedPreferences.Editor shareSourceEditor = getSharedPreferences("SHARE_SOURCE", MODE_PRIVATE).edit();//获取编辑器
		shareSourceEditor.putInt("source", source);
		shareSourceEditor.putString("record_id", shareRecordId);
		shareSourceEditor.commit();//提交修改
		oks.setTitle(title);

		oks.setTitleUrl(url);
		oks.setText(body);
		// Uses shareIcon as the image; shareImage is parsed but not used here.
		oks.setImageUrl(shareIcon);
		oks.setUrl(url);
		oks.setComment("赞");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.sample-site.example");


// 启动分享
		oks.show(this);
	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		memberId = CrashApplication.getInstance().getMemberId();
		titleText.setText("");

		Intent intent = getIntent();
		pageUrl = intent.getStringExtra("url");
		pageTitle = intent.getStringExtra("title");
		// Same rule as the shouldOverrideUrlLoading branch, applied to the first URL, which does
		// not pass through that client.
		if (pageUrl.contains("act=getUserId")) {
			pageUrl = pageUrl + "&user_id=" + CrashApplication.getInstance().getUid();
		}
		Log.i("webview_url", pageUrl);
		loadWebView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests transient music focus and then abandons it at once, with no listener. Other
		// focus holders get a transient loss followed by a regain.
		AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		mAudioManager.abandonAudioFocus(null);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first press of a back key is handled: it steps back through WebView history
		// when it can. Otherwise it finishes and still passes the event to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 按下BACK时，让WebView后退
			if (webView.canGoBack()) {
				webView.goBack();// 返回前一个页面
				return true;
			} else
			{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE_SHARE) {
			// grantResults may be empty when the request is interrupted, which counts as denied:
			// the user sees a toast and the settings dialog.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if ("0".equals(shareRecordId)) {
					shareWithSource(-1);

				} else if ("1".equals(shareRecordId)) {
					shareWithSource(4);
				} else if ("2".equals(shareRecordId)) {
					shareWithSource(4);
				}
			} else {
				Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();
				showStoragePermissionDialog();
			}
		} else if (requestCode == REQUEST_CODE_STORAGE){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				shareWithHiddenPlatforms();
			} else {
				Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();
				showStoragePermissionDialog();
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void reloadPageEvent(final View view) {
		loadWebView();
	}

	public void showStoragePermissionDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(WebViewCommonActivity.this);
		dialog.setTitle("权限申请");
		dialog.setMessage("在设置-应用-密码酷-权限中开启存储权限，以正常使用分享功能！");
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system's application settings screen so the user can grant
						// storage there.
						Intent intent =new Intent("android.settings.APPLICATION_SETTINGS");
						startActivity(intent);
					}
				}
		);
		dialog.setNegativeButton(getString(R.string.jmui_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
		);
		dialog.create().show();
	}

	/**
	 * Builds a bottom dialog with three options: the address book chooser, V9CountActivity with
	 * flag 1, and cancel. Each option dismisses the dialog if it is showing.
	 */
	public void show() {
		dialogView = LayoutInflater.from(WebViewCommonActivity.this).inflate(R.layout.my_qrcode_item, null);
		recordLayout = (RelativeLayout) dialogView.findViewById(R.id.record_rl_recommend);
		cancelLayout = (RelativeLayout) dialogView.findViewById(R.id.cancel_rl_recommend);
		TextView saveText = (TextView) dialogView.findViewById(R.id.save_txt);
		TextView recordText = (TextView) dialogView.findViewById(R.id.record);
		saveText.setText(getString(R.string.associate_zupu_birthday));
		recordText.setText(getString(R.string.associate_birthday));
		saveText.setTextColor(getResources().getColor(R.color.holo_blue_light));
		recordText.setTextColor(getResources().getColor(R.color.holo_blue_light));
		saveLayout = (RelativeLayout) dialogView.findViewById(R.id.save_rel);

		saveLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(WebViewCommonActivity.this.getApplicationContext(),
						ChooseAddressBookActivity.class);
				startActivity(intent);
				if (qrcodeDialog != null
						&& qrcodeDialog.isShowing()) {
					qrcodeDialog.dismiss();
				}
			}
		});
		recordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(WebViewCommonActivity.this.getApplicationContext(),
						V9CountActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				if (qrcodeDialog != null
						&& qrcodeDialog.isShowing()) {
					qrcodeDialog.dismiss();
				}
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (qrcodeDialog != null
						&& qrcodeDialog.isShowing()) {
					qrcodeDialog.dismiss();

				}
			}
		});
		qrcodeDialog = new AlertDialog.Builder(context, R.style.qrcode_dialog).create();
		qrcodeDialog.getWindow().setGravity(Gravity.BOTTOM);
		qrcodeDialog.show();
		// The content is set after show() because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		qrcodeDialog.setContentView(dialogView);

	}

	public void toAssociateChoose(String id, String title) {
		// Guests get a login warning and the login screen; signed-in users open the chooser with
		// the given type id and title.
		if (CrashApplication.isGuester()) {
			Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginByWxActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, AssociateChooseActivity.class);
			intent.putExtra("type", id);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

	public final void openRechargePage() {
		Map<String, Object> segmentationMap = new HashMap<String, Object>();
		segmentationMap.put("appVersion", "Android" + CrashApplication.version);
		segmentationMap.put("appPlat", "Android");
		segmentationMap.put("countlySource","webview");
		Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentationMap, 1);
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, BuyOrSubscriptionActivity.class);
		bundle.putString("productType", "webview");
		intent.putExtras(bundle);
		startActivity(intent);
	}


}
