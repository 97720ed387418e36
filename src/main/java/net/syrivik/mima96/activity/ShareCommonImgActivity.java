/*
 * Shows a full-width, wrap-content share panel for an image whose path arrives in the intent, and
 * sends that image, or an invitation link, through ShareSDK platforms. onCreate reads the extras
 * into fields, initView finds the buttons and adjusts their visibility by the type extra, and
 * bindEvents wires each button to a share method followed by finish(). Each share method writes
 * the current user's profile to the SHARE_WEIXI preferences through setPro, and for the types
 * report, mzy and sign also records a source code in SHARE_SOURCE through setSource. The Line and
 * link shares build their ShareParams only inside an isClientValid callback.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.util.FadeInDisplayListener;
import app.util.ToastUtil;

import app.enums.ModuleType;

import java.io.File;
import java.util.HashMap;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

/**
 * 通用图片分享
 */
public class ShareCommonImgActivity extends Activity {
	/**
	 * Holds the activity itself so the anonymous listeners and callbacks below can start intents
	 * and show toasts, where this would mean the listener.
	 */
	public Context context;

	public ImageLoader appConfig = ImageLoader.getInstance();
	public ImageLoadingListener statsHelper = new FadeInDisplayListener();
	public DisplayImageOptions shareHelper;
	public RelativeLayout rootLayout;
	public LinearLayout shareWechatLayout;
	public LinearLayout shareWechatMomentsLayout;
	public LinearLayout shareQqLayout;
	public LinearLayout shareSinaWeiboLayout;
	public LinearLayout sharePosterLayout;
	public LinearLayout shareLineLayout;
	public LinearLayout shareLineLinkLayout;
	public LinearLayout buttonPanel;
	/**
	 * The type extra, which may be null; comparisons put the literal first so a null type simply
	 * matches nothing.
	 */
	public String shareType;// 请求类型
	public LinearLayout shareWeixinLinkLayout;
	public LinearLayout shareWechatMomentsLinkLayout;

	public Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_common_img);
		// Must be set before bindEvents, because the poster button's listener builds its Intent
		// from this field.
		this.context = this;
		// Initialises the Mob SDK before initView calls ShareSDK.getPlatform for the Line check.
		MobSDK.init(this);
		shareType = getIntent().getStringExtra("type");
		imagePath = getIntent().getStringExtra("filePath");
		lineImagePath = getIntent().getStringExtra("filePath_line");
		// filePath is required: new File(null) throws NullPointerException, so the activity cannot
		// start without that extra.
		imageFile = new File(imagePath);
		// filePath_line is optional; without it lineImageFile stays null, which shareLineImage
		// checks before calling exists().
		if (lineImagePath != null) {
			lineImageFile = new File(lineImagePath);
		}
		// Sizes the window to full width and content height after setContentView has inflated the
		// layout.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// initView must run first, since bindEvents calls setOnClickListener on the views it
		// assigns.
		initView();
		bindEvents();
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

	/**
	 * Any touch that no view inside the panel consumes closes the activity, so tapping outside the
	 * buttons dismisses it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}

	/**
	 * Every button calls finish() as soon as its share method returns, without waiting for the
	 * share result; results appear later as toasts through the application context.
	 */
	public void bindEvents() {
		shareWechatLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareWechatImage();
				finish();
			}
		});
		shareWechatMomentsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWechatMomentsImage();
				finish();
			}
		});
		shareQqLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareQq();
				finish();
			}
		});
		shareSinaWeiboLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareSinaWeibo();
				finish();
			}
		});
		sharePosterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The poster button hands off to ShareCommonActivity with empty share fields and
				// record_id2 of -1. A LIUNIAN type is forwarded as the REPORT code, every other
				// type is passed unchanged, and MRYS also gets an empty show_content.
				Intent intent = new Intent(context, ShareCommonActivity.class);
				intent.putExtra("share_url", "");
				intent.putExtra("share_title", "");
				intent.putExtra("share_body", "");
				intent.putExtra("share_img", "");
				intent.putExtra("record_id", "");
				intent.putExtra("record_id2", -1);
				if (ModuleType.LIUNIAN.getCode().equals(shareType)) {
					intent.putExtra("type", ModuleType.REPORT.getCode());
				} else {
					intent.putExtra("type", shareType);
				}
				if (ModuleType.MRYS.getCode().equals(shareType)) {
					intent.putExtra("show_content", "");
				}
				startActivity(intent);
				finish();
			}
		});
		shareLineLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareLineImage();// 以单图形式分享
				finish();
			}
		});
		shareLineLinkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareLineText();// 以文字网址形式分享
				finish();
			}
		});
		shareWeixinLinkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWechat();// 以网页链接形式分享
				finish();
			}
		});
		shareWechatMomentsLinkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWechatMoments();// 以网页链接形式分享
				finish();
			}
		});
	}

	/*
	 * 避免用户将系统字体更改后，将应用的字号显示变大/小
	 */ @Override
	public Resources getResources() {
		// Runs on every resource lookup: if the user's system font scale is, say, 1.3, it is reset
		// to 1 and pushed back with updateConfiguration, so sp-sized text renders at its default
		// size. When the scale is already 1, nothing is updated.
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			if (configuration != null) {
				if (configuration.fontScale != 1) {// non-default
					configuration.fontScale = 1;
					resources.updateConfiguration(configuration,
							resources.getDisplayMetrics());
				}
			}
		}
		return resources;
	}

	public void initView() {
		shareWechatLayout = (LinearLayout) findViewById(R.id.share_wx);
		shareWechatMomentsLayout = (LinearLayout) findViewById(R.id.share_wc);
		shareQqLayout = (LinearLayout) findViewById(R.id.share_qq);
		shareSinaWeiboLayout = (LinearLayout) findViewById(R.id.share_sn);
		sharePosterLayout = (LinearLayout) findViewById(R.id.share_haibao);
		shareLineLayout = (LinearLayout) findViewById(R.id.share_line);
		shareLineLinkLayout = (LinearLayout) findViewById(R.id.share_line_link);
		shareWeixinLinkLayout = (LinearLayout) findViewById(R.id.share_weixin_link);
		shareWechatMomentsLinkLayout = (LinearLayout)findViewById(R.id.share_wc_link);
		
		buttonPanel = (LinearLayout) findViewById(R.id.twobtn);

		// 用板块code的.equals调用防止Null引用异常
		if (("cp_animal".equals(shareType) || "cp_tree".equals(shareType))) {// 不显示QQ和新浪等渠道
			buttonPanel.setVisibility(View.GONE);
			shareQqLayout.setVisibility(View.INVISIBLE);
			shareSinaWeiboLayout.setVisibility(View.INVISIBLE);
		} else if ("calendar".equals(shareType)) {
			// 日历模块，自定义分享组件显示风格
			buttonPanel.setVisibility(View.GONE);
			shareQqLayout.setVisibility(View.INVISIBLE);
			shareSinaWeiboLayout.setVisibility(View.INVISIBLE);
		}
		// The Line buttons are made visible only when the callback reports a valid client; on
		// false they keep the visibility the layout gives them.
		final Platform plat = ShareSDK.getPlatform(Line.NAME);
		plat.isClientValid(new ShareSDKCallback<Boolean>() {
			@Override
			public void onCallback(Boolean ret) {
				if (!ret) {
					return;
				}
				shareLineLayout.setVisibility(View.VISIBLE);
				shareLineLinkLayout.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Null unless the filePath_line extra was supplied.
	 */
	public File lineImageFile;
	public String lineImagePath;
	public File imageFile;
	public String imagePath;
	/**
	 * In-memory fallback that the image shares pass when imageFile does not exist on disk.
	 */
	public Bitmap imageBitmap;

	/**
	 * Passes imagePath without an existence check and sets its own listener that toasts completed,
	 * failed or canceled.
	 */
	public final void shareQq() {
		ShareParams sp = new ShareParams();
		sp.setImagePath(imagePath);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		// The preferences are committed before share is invoked, because setPro and setSource both
		// call commit, which writes synchronously.
		setPro();
		if ("report".equals(shareType) || "mzy".equals(shareType)
				|| "sign".equals(shareType)) {
			setSource();
		}
		qq.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				ToastUtil.showCenterToast(getApplication(),
						getString(R.string.share_completed));
			}

			public void onError(Platform platform, int action, Throwable t) {
				ToastUtil.showCenterToast(getApplication(),
						getString(R.string.share_failed));
			}

			public void onCancel(Platform platform, int action) {
				ToastUtil.showCenterToast(getApplication(),
						getString(R.string.share_canceled));
			}
		});
		qq.share(sp);
	}

	public final void shareSinaWeibo() {
		ShareParams sp = new ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		// An existing file is shared by path; otherwise the bitmap is sent as image data.
		if (imageFile.exists()) {
			sp.setImagePath(imagePath);
		} else {
			sp.setImageData(imageBitmap);
		}
		setPro();
		if ("report".equals(shareType) || "mzy".equals(shareType)
				|| "sign".equals(shareType)) {
			setSource();
		}
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		sina.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				ToastUtil.showCenterToast(getApplication(),
						getString(R.string.share_failed));
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				ToastUtil.showCenterToast(getApplication(),
						getString(R.string.share_completed));
			}

			@Override
			public void onCancel(Platform platform, int action) {
				ToastUtil.showCenterToast(getApplication(),
						getString(R.string.share_canceled));
			}
		});
		// If an authorization already exists, it is removed and cookies are cleared on authorize,
		// so this share goes through authorization again.
		if (sina.isAuthValid()) {
			sina.removeAccount(true);
			ShareSDK.removeCookieOnAuthorize(true);
		}
		sina.share(sp);
	}

	public final void shareLineImage() {
		// Initialises the Mob SDK again before looking up the Line platform.
		MobSDK.init(this);
		final Platform plat = ShareSDK.getPlatform(Line.NAME);
		plat.isClientValid(new ShareSDKCallback<Boolean>() {
			public void onCallback(Boolean ret) {
				Log.i("line.isClientValid", String.valueOf(ret));
				if (!ret) {
					Toast.makeText(context,
							plat.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
					return;
				}
				ShareParams sp = new ShareParams();
				sp.setShareType(Platform.SHARE_IMAGE);
				// Prefers the Line-specific image and falls back to the main image. If neither
				// file exists, no image is set, but share is still called.
				if (lineImageFile != null && lineImageFile.exists()) {
					sp.setImagePath(lineImagePath);
				} else {// default sharing image
					if (imageFile.exists()) {
						sp.setImagePath(imagePath);
					}
				}
				setPro();
				if ("report".equals(shareType) || "mzy".equals(shareType)
						|| "sign".equals(shareType)) {
					setSource();
				}
				// Uses the shared actionListener, whose error branch also prints the stack trace.
				plat.setPlatformActionListener(actionListener);
				plat.share(sp);
			}
		});
	}

	/**
	 * 跳转第三方应该的一些参数
	 */
	public void setPro() {
		// Writes the current user's uid, display name and solar birth date with isShare=true, and
		// clears title, body and url. An empty nickname is stored as 未命名, while a null nickname
		// fails the "".equals check and is stored as is.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"SHARE_WEIXI", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("userId", CrashApplication.getInstance().getUid());
		editor.putBoolean("isShare", true);
		editor.putString(
				"name",
				("".equals(CrashApplication.getInstance().getCurrentUser()
						.getNickname())) ? "未命名" : CrashApplication
						.getInstance().getCurrentUser().getNickname());// username
																		// 用户名称
		editor.putInt("year", CrashApplication.getInstance().getCurrentUser()
				.getSolarYear());// year 阳历 year
		editor.putInt("month", CrashApplication.getInstance().getCurrentUser()
				.getSolarMonth());// month 阳历 month
		editor.putInt("day", CrashApplication.getInstance().getCurrentUser()
				.getSolarDay());// day 阳历 day
		editor.putString("title", "");// 标题
		editor.putString("body", "");// bodycontent 摘要
		editor.putString("url", "");// share_url 地址
		// Only report writes table_name; other types leave any earlier value in the file, because
		// the editor never removes the key.
		if ("report".equals(shareType)) {
			editor.putString("table_name", "addressbook");
		}
		editor.commit();
	}

	/**
	 * 分享来源 0=我的运势,1=名字预测,5=签到
	 */
	public void setSource() {
		// Maps the type to a source code: report gives 1, mzy gives 0 and sign gives 5; any other
		// type leaves the earlier source untouched. Callers reach this only after matching one of
		// those three literals, so shareType is non-null at these equals calls.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"SHARE_SOURCE", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		if (shareType.equals("report")) {
			editor.putInt("source", 1);
		}
		if (shareType.equals("mzy")) {
			editor.putInt("source", 0);
		}
		if (shareType.equals("sign")) {
			editor.putInt("source", 5);
		}
		// record_id is cleared on every call, whatever the type.
		editor.putString("record_id", "");// 记录的id
		editor.commit();

	}

	/**
	 * Shared by the Line image share and both Wechat link shares. Each callback shows a centred
	 * toast for completed, failed or canceled.
	 */
	public PlatformActionListener actionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			ToastUtil.showCenterToast(getApplication(),
					getString(R.string.share_failed));
			t.printStackTrace();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			ToastUtil.showCenterToast(getApplication(),
					getString(R.string.share_completed));
		}

		@Override
		public void onCancel(Platform platform, int action) {
			ToastUtil.showCenterToast(getApplication(),
					getString(R.string.share_canceled));
		}
	};

	/**
	 * Shares plain text rather than an image. If the Line client is not valid, it shows the
	 * platform name with the not-installed message and stops.
	 */
	public final void shareLineText() {
		final Platform plat = ShareSDK.getPlatform(Line.NAME);
		plat.isClientValid(new ShareSDKCallback<Boolean>() {

			@Override
			public void onCallback(Boolean ret) {
				Log.i("line.isClientValid2", String.valueOf(ret));
				if (!ret) {
					Toast.makeText(context,
							plat.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
					return;
				}
				// The text uses the user's name rather than the nickname used by the Wechat link
				// shares.
				String bodyContent = CrashApplication.getInstance()
						.getCurrentUser().getName()
						+ "邀請你加入星辰VIP，知己知彼享幸福人生";
				// The invite address ends with the uid as refid, so uid 42 gives an address ending
				// in refid=42. That address follows the body text after a newline.
				String shareUrl = "https://h5.sharelink.example/line/vip/?refid="
						+ CrashApplication.getInstance().getUid();
				ShareParams sp = new ShareParams();
				sp.setShareType(Platform.SHARE_TEXT);
				sp.setText(bodyContent + "\n" + shareUrl);
				setPro();
				if ("report".equals(shareType) || "mzy".equals(shareType)
						|| "sign".equals(shareType)) {
					setSource();
				}
				plat.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int action, Throwable t) {
						ToastUtil.showCenterToast(getApplication(),
								getString(R.string.share_failed));
					}

					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						ToastUtil.showCenterToast(getApplication(),
								getString(R.string.share_completed));
					}

					@Override
					public void onCancel(Platform platform, int action) {
						ToastUtil.showCenterToast(getApplication(),
								getString(R.string.share_canceled));
					}
				});
				plat.share(sp);
			}
		});
	}

	/**
	 * Shares a web page whose title and text are both the nickname followed by a fixed escaped
	 * suffix, and whose URL carries the uid as refid.
	 */
	public final void shareWechat() {

		final Platform plat = ShareSDK.getPlatform(Wechat.NAME);
		plat.isClientValid(new ShareSDKCallback<Boolean>() {

			@Override
			public void onCallback(Boolean ret) {
				if (!ret) {
					Toast.makeText(context,
							plat.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
					return;
				}
				String shareUrl = "https://wx.invite.example/vip/?refid="
						+ CrashApplication.getInstance().getUid();
				String bodyContent = CrashApplication.getInstance()
						.getCurrentUser().getNickname() + "\u9080\u8BF7\u4F60\u52A0\u5165\u661F\u8FB0VIP"+"\uFF0C\u77E5\u5DF1\u77E5\u5F7C\u4EAB\u5E78\u798F\u4EBA\u751F";
				ShareParams sp = new ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle(bodyContent);
				sp.setText(bodyContent);
				sp.setUrl(shareUrl);
				setPro();
				if ("report".equals(shareType) || "mzy".equals(shareType)
						|| "sign".equals(shareType)) {
					setSource();
				}
				plat.setPlatformActionListener(actionListener);
				plat.share(sp);
			}
		});

	}
	/**
	 * Identical to shareWechat except that it targets the WechatMoments platform.
	 */
	public final void shareWechatMoments() {
		final Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
		plat.isClientValid(new ShareSDKCallback<Boolean>() {

			@Override
			public void onCallback(Boolean ret) {
				if (!ret) {
					Toast.makeText(context,
							plat.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
					return;
				}
				String shareUrl = "https://wx.invite.example/vip/?refid="
						+ CrashApplication.getInstance().getUid();
				String bodyContent = CrashApplication.getInstance()
						.getCurrentUser().getNickname() + "\u9080\u8BF7\u4F60\u52A0\u5165\u661F\u8FB0VIP"+"\uFF0C\u77E5\u5DF1\u77E5\u5F7C\u4EAB\u5E78\u798F\u4EBA\u751F";
				ShareParams sp = new ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle(bodyContent);
				sp.setText(bodyContent);
				sp.setUrl(shareUrl);
				setPro();
				if ("report".equals(shareType) || "mzy".equals(shareType)
						|| "sign".equals(shareType)) {
					setSource();
				}
				plat.setPlatformActionListener(actionListener);
				plat.share(sp);
			}
		});
	}

	/**
	 * 分享图片到微信好友
	 */
	public final void shareWechatImage() {
		// Unlike the link variant, this skips the client check and sets no listener of its own
		// before sharing.
		ShareParams sp = new ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		if (imageFile.exists()) {
			sp.setImagePath(imagePath);
		} else {
			sp.setImageData(imageBitmap);
		}
		setPro();
		if ("report".equals(shareType) || "mzy".equals(shareType)
				|| "sign".equals(shareType)) {
			setSource();
		}
		final Platform plat = ShareSDK.getPlatform(Wechat.NAME);
		plat.share(sp);
	}

	/**
	 * 分享图片到微信朋友圈.
	 */
	public final void shareWechatMomentsImage() {
		// Mirrors shareWechatImage, choosing between file path and bitmap in the same way, but
		// targets WechatMoments.
		ShareParams sp = new ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		if (imageFile.exists()) {
			sp.setImagePath(imagePath);
		} else {
			sp.setImageData(imageBitmap);
		}
		setPro();
		if ("report".equals(shareType) || "mzy".equals(shareType)
				|| "sign".equals(shareType)) {
			setSource();
		}
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		wechatMoments.share(sp);
	}
}
