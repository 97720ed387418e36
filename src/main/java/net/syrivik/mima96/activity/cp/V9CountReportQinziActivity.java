/*
 * Shows a paid-report preview for two people: a column of image strips scaled to the screen width,
 * an intro video that loops, and entry points that lead to payment, to a guide list or to a free
 * trial. onCreate copies the intent extras (birthdays, names, address-book ids, product id, order
 * id, save flag) into fields. It then calls initViews, setClickListeners and adjustVideoLayout in
 * that order, because the listeners and layout code dereference the views that initViews looks up.
 * For non-paid members, checkIsTrialPeriod leads to getTrialReportRight, which can reveal
 * trialButton; clicking that button runs createTrialReportOrder and then toCpReport. A broadcast
 * receiver swaps this screen for the VIP report screen, and the save dialog posts an order and
 * hands off to PayReportActivity.
 */
package net.syrivik.mima96.activity.cp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import app.common.AppConfig;
import app.util.HologramUrls;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.ui.videoview.UniversalMediaController;
import net.syrivik.mima96.ui.videoview.UniversalVideoView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class V9CountReportQinziActivity extends Activity {

	private RelativeLayout videoLayout;

	private UniversalVideoView videoView;
	private UniversalMediaController mediaController;

	/**
	 * Height in pixels of the video area outside fullscreen. It is computed by adjustVideoLayout
	 * after the first layout pass and is 0 until then; onScaleChange uses it to restore the normal
	 * size.
	 */
	private int videoHeight;

	private ImageButton backButton;
	private LinearLayout linearLayout;
	private int pageNumber = 1;
	private ImageView background, banner;
	private ImageView stripImage2;
	private ImageView stripImage3;
	private ImageView stripImage4;
	private ImageView stripImage5;
	private ImageView stripImage6;
	private ImageView stripImage7;
	private ImageView stripImage8;
	private ImageView stripImage9;
	private ImageView stripImage10;
	private ImageView stripImage11;
	private ImageView stripImage12;
	private ImageView stripImage13;
	private ImageView stripImage14;
	private ImageView stripImage15;
	private ImageView stripImage16;
	private ImageView stripImage17;
	private ImageView stripImage18;
	private ImageView stripImage19;
	private ImageView stripImage20;

	private TextView reportTv1, reportTv2, reportTv3, reportTv4, reportTv5, reportTv6;
	private ImageView titleBg1, titleBg2, titleBg3;

	private String orderId;
	private Context appContext;
	private RelativeLayout jiemaLayout;
	private RelativeLayout commitLayout;
	private String birthday, birthday2;
	private ImageView sharePop;
	private ImageView downPop;
	private ImageView jiemaPop;
	private ImageView closePop;
	private ImageView savePop;
	/**
	 * False while the pop icons are collapsed. Each closePop click reads it to pick the animation
	 * direction, then flips it.
	 */
	private boolean popOpened;
	/**
	 * The order matters: an icon's index sets how far it slides and how long its animation runs.
	 * jiemaPop is always first, and savePop is added only when isSave is true at the moment
	 * initViews runs.
	 */
	private List<ImageView> popIcons = new ArrayList<>();
	/**
	 * Set to "" in onCreate when the extras lack them, so later isNotBlank checks and intent
	 * extras never see null from a bundle that was present.
	 */
	private String addressbookId1, addressbookId2;
	private String name1, name2;
	/**
	 * productId comes from the "type" extra. buyReport and createReportOrder pass it to
	 * Integer.parseInt, so on those paths it must be a decimal integer string. The trial methods
	 * compare it against "6" to "9".
	 */
	private String productId, title, source;
	private Context activityContext;

	private boolean vip;
	/**
	 * Read from the extras and forced to false when a non-blank orderId arrives. When true, back
	 * navigation offers the save dialog, and the commit layout and save icon are shown.
	 */
	private boolean isSave;
	private boolean fullscreen;
	/**
	 * Playback position in milliseconds, recorded in onPause. The value 0 means there is nothing
	 * to resume, and onStart resets it to 0 after seeking.
	 */
	private int savedPosition = 0;

	/**
	 * On either refresh action, this marks the state as vip, clears isSave and forwards the same
	 * people's data to the VIP report screen with type "9". It then finishes this screen so it
	 * does not stay on the back stack. It is registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registered in onCreate admits only these two actions.
			if (action.equals("report_list2_refresh") || action.equals("report_refresh")) {
				vip = true;
				isSave = false;
				Intent vipReportIntent = new Intent(context, V9CountReportQinziVipActivity.class);
				vipReportIntent.putExtra("vip", true);
				vipReportIntent.putExtra("one", birthday);
				vipReportIntent.putExtra("two", birthday2);
				vipReportIntent.putExtra("addressbookId1", addressbookId1);
				vipReportIntent.putExtra("addressbookId2", addressbookId2);
				vipReportIntent.putExtra("type", "9");

				vipReportIntent.putExtra("isSave", isSave);
				vipReportIntent.putExtra("orderId", orderId);
				vipReportIntent.putExtra("name1", name1);
				vipReportIntent.putExtra("name2", name2);
				startActivity(vipReportIntent);
				finish();

			}
		}
	};
	private TextView reportTv7;
	private AlertDialog saveDialog;
	private View dialogContentView;
	private ImageView blackView;

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
		}
	};
	private String pageSource;
	/**
	 * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before the int cast
	 * truncates. For example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23.0, which becomes 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	private Button trialButton;

	/**
	 * Must run after initViews, because every listener is attached to a view field that initViews
	 * assigns.
	 */
	private void setClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors onKeyDown. Only when isSave is true and AppConfig.flagI is false does it
				// ask first, through dialog(1), whose cancel button also finishes the activity; in
				// every other case it finishes at once.
				if (isSave) {
					if (AppConfig.flagI) {
						finish();
					} else {
						dialog(1);
					}
				} else {
					finish();
				}
			}

		});
		// All seven report text views lead to the same purchase flow in buyReport.
		reportTv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyReport();
			}
		});
		reportTv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyReport();
			}
		});
		reportTv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyReport();
			}
		});
		reportTv4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyReport();
			}
		});
		reportTv5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyReport();
			}
		});
		reportTv6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyReport();
			}
		});
		reportTv7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyReport();
			}
		});
		closePop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The height is read from sharePop at click time, so layout must already have
				// happened. Icon i moves up by imgHeight*(i+1) + 10*i pixels; with a height of
				// 120, icon 0 goes to -120 and icon 1 to -250.
				int imgHeight = sharePop.getHeight();
				if (!popOpened) {
					// Opening swaps the button to a close icon and removes its background; closing
					// reverses both.
					closePop.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
					closePop.setBackgroundResource(0);
					for (int i = 0; i < popIcons.size(); i++) {
						popIcons.get(i).setVisibility(View.VISIBLE);
						int distance = i + 1;
						ObjectAnimator anim1 =
								ObjectAnimator.ofFloat(popIcons.get(i), "translationY",
										0.0f, -imgHeight * distance - i * 10);
						ObjectAnimator anim2 =
								ObjectAnimator.ofFloat(popIcons.get(i), "alpha",
										0.0f, 1.0f);
						// The duration shrinks by 40 ms per index: 300 ms for the first icon and
						// 260 ms for the second.
						playPopAnimation(anim1, anim2, 300 - i * 40);
					}
				} else {
					// Closing slides and fades the icons back to offset 0 and alpha 0; their
					// visibility is left as VISIBLE.
					closePop.setImageDrawable(null);
					closePop.setBackgroundResource(R.drawable.navigation_icon);
					for (int i = 0; i < popIcons.size(); i++) {
						int distance = i + 1;
						ObjectAnimator anim1 =
								ObjectAnimator.ofFloat(popIcons.get(i), "translationY",
										-imgHeight * distance - i * 10, 0.0f);
						ObjectAnimator anim2 =
								ObjectAnimator.ofFloat(popIcons.get(i), "alpha",
										1.0f, 0.0f);
						playPopAnimation(anim1, anim2, 300 - i * 40);
					}
				}
				// The flag flips after the animations start, so the next click takes the opposite
				// branch.
				popOpened = !popOpened;
			}
		});
		jiemaPop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Records a Countly decode event, then opens the guide list with type "one".
					// jiemaLayout runs the same steps.
					Map<String, Object> map = new HashMap<>();
					map.put("appVersion", "Android" + CrashApplication.version);
					map.put("appPlat", "Android");
					map.put("countlySource", "combine");
					Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", map, 1);
					Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
					intent.putExtra("type", "one");
					startActivity(intent);
			}
		});
		savePop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// The save icon and the commit layout both pass 2 to dialog, so its cancel
					// button only dismisses the dialog.
					dialog(2);
			}
		});
		commitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					dialog(2);
			}
		});
		jiemaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Map<String, Object> map = new HashMap<>();
					map.put("appVersion", "Android" + CrashApplication.version);
					map.put("appPlat", "Android");
					map.put("countlySource", "combine");
					Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", map, 1);
					Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
					intent.putExtra("type", "one");
					startActivity(intent);
			}
		});

		// When playback ends, this hides any loading overlay, shows the title bar, reloads the
		// same intro video and starts it again, which makes the video loop.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mediaController.loadingLayout.getVisibility() == View.VISIBLE) {
					mediaController.loadingLayout.setVisibility(View.GONE);
				}
				mediaController.setTitle("介绍");
				mediaController.titleLayout.setVisibility(View.VISIBLE);
				videoView.setVideoPath("https://oss.service.example/upload/cp/video/dhz_intro.mp4");
				videoView.requestFocus();
				videoView.start();
			}
		});
		videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
			@Override
			public void onScaleChange(boolean isFullScreen) {
				// Fullscreen fills the parent. Outside fullscreen the height goes back to
				// videoHeight, which is still 0 if this runs before the runnable posted by
				// adjustVideoLayout.
				fullscreen = isFullScreen;
				if (isFullScreen) {
					ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					videoLayout.setLayoutParams(layoutParams);
				} else {
					ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = videoHeight;
					videoLayout.setLayoutParams(layoutParams);
				}
			}

			@Override
			public void onPause(MediaPlayer mp) {
			}

			@Override
			public void onStart(MediaPlayer mp) {
				// hide the black cover shortly after playback starts
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// onPause shows this cover when it interrupts playback; once playback
						// restarts, the delay hides it again.
						blackView.setVisibility(View.GONE);
					}
				}, 1000);
			}

			@Override
			public void onBufferingStart(MediaPlayer mp) {
			}

			@Override
			public void onBufferingEnd(MediaPlayer mp) {
			}
		});
		// This button becomes visible only when getTrialReportRight receives code 0.
		trialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createTrialReportOrder();
			}
		});
	}

	/**
	 * Builds a dialog that cannot be cancelled; its OK button opens the system list of application
	 * settings.
	 */
	public void showPermissionDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(getString(R.string.permisson_request));
		builer.setMessage(getString(R.string.permisson_intro));
		builer.setCancelable(false);
		builer.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
				startActivity(intent);
			}
		});

	}

	/**
	 * Scales the drawable uniformly so its width matches the screen width, keeping the aspect
	 * ratio. For example, a 720×2000 image on a 1080-pixel screen scales by 1.5 to 1080×3000. The
	 * result is copied as an immutable ARGB_4444 bitmap, which uses 2 bytes per pixel instead of 4
	 * for ARGB_8888.
	 */
	private Bitmap decodeFullWidthBitmap(int resourceId) {
		WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();

		Bitmap bg = BitmapFactory.decodeResource(getResources(), resourceId);
		int bmpWidth = bg.getWidth();
		int bmpHeight = bg.getHeight();
		float scaleWidht = screenWidth / ((float) bmpWidth);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidht, scaleWidht);
		Bitmap resizedBitmap = Bitmap.createBitmap(bg, 0, 0, bmpWidth, bmpHeight, matrix, true);
		Bitmap backBg = resizedBitmap.copy(Bitmap.Config.ARGB_4444, false);
		return backBg;
	}

	/**
	 * The fractional argument is a dp margin subtracted from the screen width, and dnum 2 halves
	 * the remaining width. With a 1080-pixel screen at density 3 and 40 dp, the target is 1080 -
	 * 120 = 960 pixels, or 480 when dnum is 2; the scale is then the target divided by the bitmap
	 * width. appContext must already be set, which onCreate does before calling initViews.
	 */
	private Bitmap decodeFractionBitmap(int resourceId, float fractional, int dnum) {
		WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth() - dip2px(appContext, fractional);
		int maxWidth = dnum == 2 ? screenWidth / 2 : screenWidth;

		Bitmap bg = BitmapFactory.decodeResource(getResources(), resourceId);
		int bmpWidth = bg.getWidth();
		int bmpHeight = bg.getHeight();
		float scaleWidht = maxWidth / ((float) bmpWidth);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidht, scaleWidht);
		Bitmap resizedBitmap = Bitmap.createBitmap(bg, 0, 0, bmpWidth, bmpHeight, matrix, true);
		Bitmap backBg = resizedBitmap.copy(Bitmap.Config.ARGB_4444, false);
		return backBg;
	}

	/**
	 * Looks up every view and decodes all the strip bitmaps at once, on the calling thread, before
	 * the screen is shown. Each decode briefly holds the source bitmap, the scaled bitmap and the
	 * 4444 copy.
	 */
	private void initViews() {

		backButton = (ImageButton) this.findViewById(R.id.back_btn);
		linearLayout = this.findViewById(net.syrivik.mima96.R.id.linearLayout);
		banner = findViewById(net.syrivik.mima96.R.id.image0);

		background = findViewById(net.syrivik.mima96.R.id.image1);
		stripImage2 = findViewById(net.syrivik.mima96.R.id.image2);
		stripImage3 = findViewById(net.syrivik.mima96.R.id.image3);
		stripImage4 = findViewById(R.id.image4);
		stripImage5 = findViewById(net.syrivik.mima96.R.id.image5);
		stripImage6 = findViewById(R.id.image6);
		stripImage7 = findViewById(net.syrivik.mima96.R.id.image7);
		stripImage8 =findViewById(net.syrivik.mima96.R.id.image8);
		stripImage9 = findViewById(R.id.image9);
		stripImage10 = findViewById(net.syrivik.mima96.R.id.image10);
		stripImage11 = findViewById(net.syrivik.mima96.R.id.image11);
		stripImage12 = findViewById(net.syrivik.mima96.R.id.image12);
		stripImage13 = findViewById(net.syrivik.mima96.R.id.image13);
		stripImage14 = findViewById(net.syrivik.mima96.R.id.image14);
		stripImage15 = findViewById(R.id.image15);
		stripImage16 = findViewById(R.id.image16);
		stripImage17 = findViewById(R.id.image17);
		stripImage18 = findViewById(R.id.image18);
		stripImage19 = findViewById(R.id.image19);
		stripImage20 = findViewById(net.syrivik.mima96.R.id.image20);

		// The banner and every strip use a 40 dp margin in a single column; only the background is
		// scaled to the full screen width.
		banner.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_banner, 40, 1));
		background.setImageBitmap(decodeFullWidthBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_bg1));
		stripImage2.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long0, 40, 1));
		stripImage3.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long1, 40, 1));
		stripImage4.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long1, 40, 1));
		stripImage5.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzivip_long2, 40, 1));
		stripImage6.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzivip_long16, 40, 1));
		stripImage7.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzivip_long3, 40, 1));
		stripImage8.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long17, 40, 1));
		stripImage9.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long4, 40, 1));
		stripImage10.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long5, 40, 1));
		stripImage20.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzivip_long6, 40, 1));
		stripImage11.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzivip_long7, 40, 1));
		stripImage12.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzivip_long8, 40, 1));
		stripImage13.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzivip_long9, 40, 1));

		stripImage14.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long10, 40, 1));
		stripImage15.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long11, 40, 1));
		stripImage16.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long12, 40, 1));
		stripImage17.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long13, 40, 1));
		stripImage18.setImageBitmap(decodeFractionBitmap(net.syrivik.mima96.R.drawable.count_report_qinzivip_long14, 40, 1));
		stripImage19.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzivip_long15, 40, 1));

		reportTv1 = (TextView) findViewById(net.syrivik.mima96.R.id.report_tv1);
		reportTv2 = (TextView) findViewById(net.syrivik.mima96.R.id.report_tv2);
		reportTv3 = (TextView) findViewById(net.syrivik.mima96.R.id.report_tv3);
		reportTv4 = (TextView) findViewById(net.syrivik.mima96.R.id.report_tv4);
		reportTv5 = (TextView) findViewById(net.syrivik.mima96.R.id.report_tv5);
		reportTv6 = (TextView) findViewById(R.id.report_tv6);
		reportTv7 = (TextView) findViewById(R.id.report_tv7);

		titleBg1 = (ImageView) findViewById(net.syrivik.mima96.R.id.diffent_bg);
		// The title backgrounds use a wider 60 dp margin.
		titleBg1.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzi_title_bg1, 60, 1));
		titleBg2 = (ImageView) findViewById(net.syrivik.mima96.R.id.diffent_bg);
		titleBg2.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzi_title_bg1, 60, 1));
		titleBg3 = (ImageView) findViewById(net.syrivik.mima96.R.id.diffent_bg3);
		titleBg3.setImageBitmap(decodeFractionBitmap(R.drawable.count_report_qinzi_title_bg1, 60, 1));

		jiemaLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
		commitLayout = (RelativeLayout) this.findViewById(net.syrivik.mima96.R.id.commit);
		sharePop = (ImageView) findViewById(net.syrivik.mima96.R.id.share_pop_iv);
		downPop = (ImageView) findViewById(net.syrivik.mima96.R.id.down_pop_iv);
		jiemaPop = (ImageView) findViewById(net.syrivik.mima96.R.id.jiema_pop_iv);
		closePop = (ImageView) findViewById(net.syrivik.mima96.R.id.close_pop_iv);
		savePop = (ImageView) findViewById(net.syrivik.mima96.R.id.save_pop_iv);
		// isSave has to be settled before this point, which is why onCreate reads the extras
		// before it calls initViews.
		popIcons.add(jiemaPop);
		if(isSave){
			popIcons.add(savePop);
			commitLayout.setVisibility(View.VISIBLE);
		}else{
			commitLayout.setVisibility(View.GONE);
		}

		videoLayout = (RelativeLayout) findViewById(net.syrivik.mima96.R.id.video_layout);
		videoView = (UniversalVideoView) findViewById(net.syrivik.mima96.R.id.videoView);
		mediaController = (UniversalMediaController) findViewById(net.syrivik.mima96.R.id.media_controller);
		blackView = (ImageView) findViewById(R.id.black);

		// The controller keeps its title bar visible, and its own fullscreen toggle is disabled.
		mediaController.titleLayout.setVisibility(View.VISIBLE);
		mediaController.setFullscreenEnabled(false);

		videoView.setMediaController(mediaController);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setVideoPath("https://oss.service.example/upload/cp/video/dhz_intro.mp4");
		trialButton = findViewById(R.id.trial_btn);
	}

	/**
	 * Records a save event, then posts a new order of type "2" carrying both people's data. If the
	 * response has success true, it reads data.order.id, opens the payment screen with that id and
	 * finishes this screen. If success is false, it shows the server's message. JSON errors and
	 * network errors are only printed to the log.
	 */
	private void createReportOrder() {
		Map<String, Object> map = new HashMap<>();
		map.put("appVersion", "Android" + CrashApplication.version);
		map.put("appPlat", "Android");
		map.put("countlySource", "home");
		Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SAVE", map, 1);
		String url = "https://api.service.example/apiv3/app/cp/order/v11/add";
		url = UrlBuilder.appendAppParams(url);
		CrashApplication crashApplication = CrashApplication.getInstance();
		Map<String, String> params = new HashMap<>();
		params.put("user_id", crashApplication.getUid() + "");
		params.put("birthday", birthday);
		params.put("birthday2", birthday2);
		params.put("product_id", productId);
		params.put("name", name1);
		params.put("name2", name2);
		params.put("type", "2");
		params.put("source", "Android");
		// Blank address-book ids are left out of the request rather than sent empty.
		if (StringUtils.isNotBlank(addressbookId1)) {
			params.put("addressbook_id", addressbookId1);
		}
		if (StringUtils.isNotBlank(addressbookId2)) {
			params.put("addressbook_id2", addressbookId2);
		}
		new AuthRequest(appContext, Method.POST, url, "cp_qinzi_create", params, "", false) {
			@Override
			public void onSuccess(String response) {
				Log.i("result", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						JSONObject json = jsonObject.getJSONObject("data");
						JSONObject json2 = json.getJSONObject("order");
						Intent orderIntent = new Intent(appContext, PayReportActivity.class);
						orderIntent.putExtra("name", name1);
						orderIntent.putExtra("name2", name2);
						// The id is sent as an int here, while the order id is sent as a string.
						orderIntent.putExtra("product_id", Integer.parseInt(productId));
						orderIntent.putExtra("addressbook_id", addressbookId1);
						orderIntent.putExtra("addressbook_id2", addressbookId2);
						orderIntent.putExtra("orderId", json2.getInt("id") + "");
						orderIntent.putExtra("birthday", birthday);
						orderIntent.putExtra("birthday2", birthday2);
						orderIntent.putExtra("from", "");
						orderIntent.putExtra("type", 2);
						startActivity(orderIntent);
						finish();
					} else {
						String message = jsonObject.getString("message");
						Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * Runs after layout through post, so getWidth returns the measured width rather than 0. It
	 * sets the height to a 720:405 (16:9) ratio; a width of 1080 gives 1080 × 405 / 720 = 607.5,
	 * which truncates to 607.
	 */
	private void adjustVideoLayout() {
		videoLayout.post(new Runnable() {
			@Override
			public void run() {
				int width = videoLayout.getWidth();
				videoHeight = (int) (width * 405f / 720f);
				ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = videoHeight;
				videoLayout.setLayoutParams(layoutParams);
			}
		});
	}

	/**
	 * Records a purchase event and opens the payment screen with the existing order id; no request
	 * is made here. "from" is "" only when orderId equals ""; any other value, including null when
	 * the activity had no extras, gives "order".
	 */
	private void buyReport() {
		Map<String, Object> map = new HashMap<>();
		map.put("appVersion", "Android" + CrashApplication.version);
		map.put("appPlat", "Android");
		map.put("countlySource", "combine");
		map.put("type", "QinziReport");
		map.put("paid", "false");
		Countly.sharedInstance().events().recordEvent("COMBINEREPORT_BUY", map, 1);
		Intent buyIntent = new Intent(appContext, PayReportActivity.class);
		buyIntent.putExtra("name", name1);
		buyIntent.putExtra("name2", name2);
		buyIntent.putExtra("product_id", Integer.parseInt(productId));
		buyIntent.putExtra("addressbook_id", addressbookId1);
		buyIntent.putExtra("addressbook_id2", addressbookId2);
		buyIntent.putExtra("orderId", orderId);
		buyIntent.putExtra("birthday", birthday);
		buyIntent.putExtra("birthday2", birthday2);
		if ("".equals(orderId)) {
			buyIntent.putExtra("from", "");
		} else {
			buyIntent.putExtra("from", "order");
		}
		buyIntent.putExtra("type", 2);
		startActivity(buyIntent);
	}

	/**
	 * Plays the translation and alpha animators together over the given duration. The listener
	 * only forwards to the adapter's defaults.
	 */
	private void playPopAnimation(ObjectAnimator anim1, ObjectAnimator anim2, int duration) {
		AnimatorSet set = new AnimatorSet();
		set.play(anim1).with(anim2);
		set.setDuration(duration);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		set.start();
	}
	/**
	 * onCreate calls this only for non-paid members. It issues a GET with the user id in the
	 * query. Code 0 moves on to getTrialReportRight; any other code, a parse failure or a network
	 * error ends the chain without showing anything to the user.
	 */
	public void checkIsTrialPeriod(){
		String url = "https://api.service.example/apiv3/app/em/newUser/trial/v9/isTrialPeriod?userId="+CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=",url);
		new AuthRequest(activityContext,Method.GET,url,"checkIsTrialPeriod",false){
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if(code == 0){
						getTrialReportRight();
					}
				} catch (Exception e) {

				}

			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
	}
	/**
	 * Shows the progress dialog first, because every callback below dismisses it. On code 0 it
	 * hides the trial button and opens the matching report screen through toCpReport; any other
	 * code shows the server message. Only JSONException is caught in onSuccess.
	 */
	public void createTrialReportOrder(){
		showDialg();
		String url = "https://api.service.example/apiv3/app/em/newUser/trial/v9/createTrialReportOrder?userId="+CrashApplication.getInstance().getUid();

		url = UrlBuilder.appendAppParams(url);
		Log.i("url=",url);
		String productName = "";
		// Product ids "6" to "9" map to labels and any other id sends an empty label.
		// getTrialReportRight repeats this mapping, so the two must stay in sync.
		if("6".equals(productId)){
			productName = "friend";
		}else if("7".equals(productId)){
			productName = "qinmi";
		}else if("8".equals(productId)){
			productName = "workplace";
		}else if("9".equals(productId)){
			productName = "qinzi";
		}
		Map<String,String> params = new HashMap<>();
		params.put("userId",String.valueOf(CrashApplication.getInstance().getUid()));
		params.put("birthday",birthday);
		params.put("birthday2",birthday2);
		params.put("productLabel",productName);
		params.put("name",name1);
		params.put("name2",name2);
		params.put("source", "Android");

		new AuthRequest(activityContext,Method.POST,url,"createTrialReportOrder",params,"",false){
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if(code == 0){
						trialButton.setVisibility(View.GONE);
						toCpReport(name1,name2);
					}else{
						ToastUtil.showCenterToast(activityContext,object.getString("message"));
					}
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					ToastUtil.showCenterToast(activityContext,getString(R.string.input_submit_failed));
				}

			}

			@Override
			public void onError(VolleyError e) {
				e.printStackTrace();
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtil.showCenterToast(activityContext,getString(R.string.input_submit_failed));
			}
		};
	}

	/**
	 * The from argument decides what the cancel button does: 1 (back navigation) also finishes the
	 * activity, and 2 (save icons) only dismisses the dialog. The left button, whose id is delete,
	 * is relabelled as save and starts createReportOrder. Each call inflates a fresh view and
	 * replaces saveDialog.
	 */
	public void dialog(int from) {
		dialogContentView = LayoutInflater.from(appContext).inflate(R.layout.count_vip_delete_dialog, null);
		TextView buttonLeft = (TextView) dialogContentView.findViewById(R.id.delete);
		TextView buttonRight = (TextView) dialogContentView.findViewById(R.id.cancel);
		TextView title1 = (TextView) dialogContentView.findViewById(R.id.title1);
		TextView title2 = (TextView) dialogContentView.findViewById(R.id.title2);
		TextView title3 = (TextView) dialogContentView.findViewById(R.id.title3);
		buttonLeft.setText(getString(R.string.save));
		buttonLeft.setTextColor(getResources().getColor(R.color.blue));
		buttonRight.setTextColor(getResources().getColor(R.color.colorTextG4));
		title1.setText(getString(R.string.cp_save_report));
		title2.setVisibility(View.GONE);
		title3.setVisibility(View.GONE);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDialog.dismiss();
				if (from == 1) {
					finish();
				}
			}

		});
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDialog.dismiss();
				createReportOrder();
			}

		});
		saveDialog = new AlertDialog.Builder(appContext, R.style.home_dialog).create();
		saveDialog.show();
		// This comes after show() because AlertDialog installs its own layout when it is first
		// shown, and that layout would overwrite a custom view set earlier.
		saveDialog.setContentView(dialogContentView);
	}

	/**
	 * Resets fontScale to 1 whenever resources are requested, so text sizes ignore the system
	 * font-size setting. The bitmap helpers and the dialog call this as well.
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			if (configuration != null) {
				if (configuration.fontScale != 1) {
					configuration.fontScale = 1;
					resources.updateConfiguration(configuration, resources.getDisplayMetrics());
				}
			}
		}
		return resources;
	}


	/**
	 * Shows the progress dialog, then asks whether this user may try this product's report. Code 0
	 * makes trialButton visible; any other code hides it. The progress dialog is dismissed on
	 * every path, including parse and network failures.
	 */
	public void getTrialReportRight(){
		showDialg();

		String productName = "";
		if("6".equals(productId)){
			productName = "friend";
		}else if("7".equals(productId)){
			productName = "qinmi";
		}else if("8".equals(productId)){
			productName = "workplace";
		}else if("9".equals(productId)){
			productName = "qinzi";
		}
		String url = "https://api.service.example/apiv3/app/em/newUser/trial/v9/getTrialReportRight?userId="+CrashApplication.getInstance().getUid()+"&productLabel="+productName;

		url = UrlBuilder.appendAppParams(url);
		Log.i("url=",url);
		new AuthRequest(activityContext,Method.GET,url,"getTrailReportRight",false){
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if(code == 0){
						trialButton.setVisibility(View.VISIBLE);
					}else{
						trialButton.setVisibility(View.GONE);
						String message = object.getString("message");
						if("该类型报告已经试用过了".equals(message)){
						}
					}
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

			}

			@Override
			public void onError(VolleyError e) {
				e.printStackTrace();
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
	}
	/**
	 * The order of steps matters. The layout must be set before initViews; appContext must be set
	 * before the bitmap helpers use it; the extras must be read before initViews builds popIcons
	 * from isSave.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_count_report_qinzi);
		StatusBarHelper.setStatusBar(this, true);

		LocaleUtils.applySavedLanguage(this);
		pageSource = HologramUrls.getHologramUrl(this);
		appContext = this;
		activityContext = this;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			birthday = bundle.getString("one");
			birthday2 = intent.getExtras().getString("two");
			addressbookId1 = bundle.getString("addressbookId1");
			if (addressbookId1 == null) {
				addressbookId1 = "";
			}
			addressbookId2 = bundle.getString("addressbookId2");
			if (addressbookId2 == null) {
				addressbookId2 = "";
			}

			productId = bundle.getString("type");
			title = bundle.getString("title");
			source = bundle.getString("from");
			isSave = bundle.getBoolean("isSave");
			name1 = bundle.getString("name1");
			name2 = bundle.getString("name2");
			orderId = bundle.getString("orderId");
			if (orderId == null) {
				orderId = "";
			}
			vip = bundle.getBoolean("vip");
			// A non-blank orderId overrides the isSave extra, so the save dialog, commit layout
			// and save icon are not offered in that case.
			if (StringUtils.isNotBlank(orderId)) {
				isSave = false;
			}
		}
		initViews();
		setClickListeners();
		adjustVideoLayout();

		IntentFilter filter = new IntentFilter();
		filter.addAction("report_list2_refresh");
		filter.addAction("report_refresh");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		registerReceiver(refreshReceiver, filter, RECEIVER_NOT_EXPORTED);
		if(!CrashApplication.isPaidMember()) {
			checkIsTrialPeriod();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * The back key is handled only on its first press (repeat count 0), the same way as the back
	 * button. The method returns false for every key and does not call super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isSave) {
				if (AppConfig.flagI) {
					finish();
				} else {
					dialog(1);
				}
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * The position is saved and the black cover shown only if the video was playing, so a paused
	 * or finished video leaves savedPosition at 0.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			savedPosition = videoView.getCurrentPosition();
			videoView.pause();
			blackView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Resumes from savedPosition when it is non-zero and then clears it, so each pause is resumed
	 * only once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);
		if (savedPosition != 0) {
			mediaController.titleLayout.setVisibility(View.VISIBLE);
			videoView.seekTo(savedPosition);
			savedPosition = 0;
			videoView.requestFocus();
			videoView.start();
		}
	}
	/**
	 * Shared by both trial requests. showDialg creates it lazily, and their callbacks dismiss it,
	 * which relies on showDialg having run earlier in the same method.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Reuses a single instance and calls show only when it is not already showing, so repeated
	 * calls do not stack dialogs.
	 */
	public void showDialg(){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setMessage("跳转中...");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Picks the report screen for product ids "6" to "9", records a check event with that screen's
	 * label, and passes vip true, isSave true and an empty order id. Any other id does nothing.
	 * This activity is not finished here. The name parameters shadow the fields of the same names.
	 */
	public void toCpReport(String name1,String name2){
		if("6".equals(productId)) {
			// friend
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "combine");
			map.put("type", "Combine");
			map.put("paid", "true");
			Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
			Intent friendIntent = new Intent(activityContext, V9AssociateFriendActivity.class);
			friendIntent.putExtra("vip", true);
			friendIntent.putExtra("one", birthday);
			friendIntent.putExtra("two", birthday2);
			friendIntent.putExtra("addressbookId1", addressbookId1);
			friendIntent.putExtra("addressbookId2", addressbookId2);
			friendIntent.putExtra("type", "6");
			friendIntent.putExtra("isSave", true);
			friendIntent.putExtra("orderId", "");
			friendIntent.putExtra("name1", name1);
			friendIntent.putExtra("name2", name2);
			startActivity(friendIntent);
		} else if("7".equals(productId)) {
			//qinmi
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "combine");
			map.put("type", "Intimacy");
			map.put("paid", "true");
			Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
			Intent qinzhiIntent = new Intent(activityContext, V9AssociateQinmiActivity.class);
			qinzhiIntent.putExtra("vip", true);
			qinzhiIntent.putExtra("one", birthday);
			qinzhiIntent.putExtra("two", birthday2);
			qinzhiIntent.putExtra("addressbookId1", addressbookId1);
			qinzhiIntent.putExtra("addressbookId2", addressbookId2);
			qinzhiIntent.putExtra("type", "7");
			qinzhiIntent.putExtra("orderId", "");
			qinzhiIntent.putExtra("isSave", true);
			qinzhiIntent.putExtra("name1", name1);
			qinzhiIntent.putExtra("name2", name2);
			startActivity(qinzhiIntent);
		} else if("8".equals(productId)) {
			//workplace
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "combine");
			map.put("type", "WorkReport");
			map.put("paid", "true");
			Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
			Intent qinzhiIntent = new Intent(activityContext, V9AssociateJobActivity.class);
			qinzhiIntent.putExtra("vip", true);
			qinzhiIntent.putExtra("one", birthday);
			qinzhiIntent.putExtra("two", birthday2);
			qinzhiIntent.putExtra("addressbookId1", addressbookId1);
			qinzhiIntent.putExtra("addressbookId2", addressbookId2);
			qinzhiIntent.putExtra("type", "8");
			qinzhiIntent.putExtra("isSave", true);
			qinzhiIntent.putExtra("orderId", "");
			qinzhiIntent.putExtra("name1", name1);
			qinzhiIntent.putExtra("name2", name2);
			startActivity(qinzhiIntent);
		} else if("9".equals(productId)) {
			//qinzi
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "combine");
			map.put("type", "QinziReport");
			map.put("paid", "true");
			Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
			Intent qinzhiIntent = new Intent(activityContext, V9CountReportQinziVipActivity.class);
			qinzhiIntent.putExtra("vip", true);
			qinzhiIntent.putExtra("one", birthday);
			qinzhiIntent.putExtra("two", birthday2);
			qinzhiIntent.putExtra("addressbookId1", addressbookId1);
			qinzhiIntent.putExtra("addressbookId2", addressbookId2);
			qinzhiIntent.putExtra("type", "9");
			qinzhiIntent.putExtra("isSave", true);
			qinzhiIntent.putExtra("orderId", "");
			qinzhiIntent.putExtra("name1", name1);
			qinzhiIntent.putExtra("name2", name2);
			startActivity(qinzhiIntent);
		}
	}

}
