/*
 * Shows a two-person comparison screen built from each person's birthday, name and address-book
 * id, which arrive as intent extras in onCreate. initView turns both birthdays into 24 values each
 * with BirthNumerology, puts them into two sets of text views, positions those views on the
 * diagram through layoutDiagram and setDiagramView, and then asks the server for the pair's data.
 * When CrashApplication.isPaidMember() is false, a chain of requests runs: checkIsTrialPeriod,
 * then getTrialReportRight, then the trial button, then createTrialReportOrder, then toCpReport.
 * The fields are shared state: onCreate fills them and the request callbacks read them later. The
 * isSave flag decides whether leaving first offers saveReport. A floating pop menu animates the
 * decode, save and share buttons. A refresh broadcast replaces this screen with the full report
 * activity.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;
import app.enums.ModuleType;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.ImageRequest;
import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the buy buttons and the pop-menu images that initView registers with this
 * listener; the other views get their own anonymous listeners.
 */
public class V9AssociateQinmiSimpleActivity extends Activity implements View.OnClickListener {
	public TextView cfX;
	/**
	 * False while the pop menu is collapsed; onClick flips it after each tap on the close image
	 * and uses its old value to choose the open or the close animation.
	 */
	public boolean isPopOpen;
	public TextView yearSection1;
	public TextView hfA;
	/**
	 * Set to true only when the request made with permissionRequestCode is granted.
	 */
	public boolean permissionGranted;
	public TextView hfB;
	public TextView hfC;
	public String birthday2;
	public Button trialButton;
	public TextView hfD;
	public Button spareButton;
	public TextView hfE;
	public String language;
	public TextView hfF;
	public RelativeLayout commitLayout;
	public TextView hfG;
	public TextView appTitleText;
	/**
	 * Width of the quan_associate drawable once scaled to the screen width; setDiagramView divides
	 * by it and switches to the smaller reference picture when it is exactly 1440.
	 */
	public int diagramWidth;
	public TextView hfH;
	public String type;
	/**
	 * Height of the report drawable once scaled to the screen width; setDiagramView uses it to
	 * scale vertical picture coordinates.
	 */
	public int diagramHeight;
	public TextView hfI;
	public String title;
	public TextView hfJ;
	public Long birthdayTime;
	public TextView hfK;
	public Long birthday2Time;
	public TextView hfL;
	public String addressbookId1;
	public TextView hfM;
	public String addressbookId2;
	public TextView hfN;
	public String from;
	public View dialogView;
	public TextView hfO;
	public String name1;
	public AlertDialog saveDialog;
	public TextView hfP;
	public String name2;
	public ProgressDialog progressDialog;
	public TextView hfQ;
	public LinearLayout leftStarLayout;
	public TextView hfR;
	public LinearLayout rightStarLayout;
	public TextView hfS;
	public LinearLayout intimacyJiamiLayout;
	public TextView hfT;
	public LinearLayout intimacyJuedingLayout;
	public TextView hfU;
	public LinearLayout studyConsumeLayout;
	public TextView hfV;
	public TextView interactionText;
	public TextView hfW;
	public LinearLayout loadingLayout;
	public TextView hfX;
	public RelativeLayout jiemaLayout;
	public ImageButton backButton;
	public RelativeLayout watermarkLayout;
	public TextView yearSection;
	public DisplayMetrics displayMetrics;
	public TextView cfA;
	/**
	 * When true, the commit layout and the save pop image appear, and both back paths show the
	 * save dialog. onCreate forces it to false whenever an orderId is present.
	 */
	public boolean isSave;
	public TextView cfB;
	public TextView cfC;
	public TextView cfD;
	public String birthday;
	public LinearLayout rootLayout;
	public TextView cfE;
	public int screenWidth;
	public TextView cfF;
	public RelativeLayout mbBox1;
	public TextView cfG;
	public ImageView mbImage1;
	public TextView cfH;
	public TextView buyReport1;
	public TextView cfI;
	public RelativeLayout mbBox2;
	public TextView cfJ;
	public ImageView mbImage2;
	public TextView cfK;
	public TextView buyReport2;
	public TextView cfL;
	public RelativeLayout mbBox3;
	public TextView cfM;
	public ImageView mbImage3;
	public TextView cfN;
	public TextView buyReport3;
	public TextView cfO;
	public RelativeLayout mbBox4;
	public TextView cfP;
	public ImageView mbImage4;
	public TextView cfQ;
	public TextView buyReport4;
	public TextView cfR;
	public ImageView sharePop;
	public TextView cfS;
	public ImageView downPop;
	public TextView cfT;
	public ImageView jiemaPop;
	public TextView cfU;
	public ImageView closePop;
	public TextView cfV;
	public TextView cfW;
	public ImageView savePop;
	public String tag = getClass().getSimpleName();
	public Date birthdayDate = null;
	public Date birthday2Date = null;
	public Context context = this;
	/**
	 * An empty string means no existing order. onCreate replaces a missing extra with "", so the
	 * equality checks in onClick and onCreate never see null.
	 */
	public String orderId = "";
	public boolean isVip = false;
	/**
	 * The list order sets each image's slot in the pop animation: index i rises (i+1) step
	 * heights. initView adds jiema first, save only when isSave is true, and share last.
	 */
	public List<ImageView> popImages = new ArrayList<>();
	/**
	 * Request codes that onRequestPermissionsResult uses to tell a share retry from a general
	 * permission request.
	 */
	public int shareRequestCode = 1;
	public int permissionRequestCode = 2;
	/**
	 * On either refresh action, this receiver reopens the pair as V9AssociateQinmiActivity with
	 * vip true, type "7" and index 2, then finishes this screen. Other actions are ignored.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equals("report_list2_refresh") && !action.equals("report_refresh")) {
				return;
			}
			// isSave is cleared first, so the "isSave" extra below is always false.
			isSave = false;
			Intent reportIntent = new Intent(V9AssociateQinmiSimpleActivity.this.context, V9AssociateQinmiActivity.class);
			reportIntent.putExtra("vip", true);
			reportIntent.putExtra("one", birthday);
			reportIntent.putExtra("two", birthday2);
			reportIntent.putExtra("addressbookId1", addressbookId1);
			reportIntent.putExtra("addressbookId2", addressbookId2);
			reportIntent.putExtra("type", "7");
			reportIntent.putExtra("isSave", isSave);
			reportIntent.putExtra("orderId", orderId);
			reportIntent.putExtra("name1", name1);
			reportIntent.putExtra("name2", name2);
			reportIntent.putExtra("index", 2);
			startActivity(reportIntent);
			finish();
		}
	};
	/**
	 * Size of the reference picture in which the layoutDiagram coordinates are given;
	 * setDiagramView resets both values on every call.
	 */
	public int picWidth = 471;
	public int picHeight = 445;
	public final CrashApplication app = CrashApplication.getInstance();
	/**
	 * Filled from data.hf and data.hf2 in the success path of getServerUser; both stay null until
	 * that response arrives with code 0.
	 */
	public JSONObject hfData = null;
	public JSONObject hf2Data = null;

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the cast truncates. For example, 10dp at
	 * density 2.75 gives 27.5 + 0.5 = 28.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * Only a response code of 0 leads on to getTrialReportRight. Network errors and unparsable
	 * bodies are only printed, so the trial button keeps the visibility it has in the layout.
	 */
	public void checkIsTrialPeriod() {
		String url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/em/newUser/trial/v9/isTrialPeriod?userId="
				+ CrashApplication.getInstance().getUid());
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "checkIsTrialPeriod", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					if (new JSONObject(result).getInt("code") == 0) {
						getTrialReportRight();
					}
				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * Shows the progress dialog before sending; every outcome (network error, non-zero code, JSON
	 * failure) dismisses it again. On code 0 the trial button is hidden and toCpReport opens the
	 * full report; otherwise the server message is shown as a toast.
	 */
	public void createTrialReportOrder() {
		showDialg();
		String url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/em/newUser/trial/v9/createTrialReportOrder?userId="
				+ CrashApplication.getInstance().getUid());
		Log.i("url=", url);
		// Maps the type code to a product label: "6" friend, "7" qinmi, "8" workplace, "9" qinzi,
		// and an empty label for anything else, including null.
		String productLabel = "6".equals(type) ? "friend"
				: "7".equals(type) ? "qinmi" : "8".equals(type) ? "workplace" : "9".equals(type) ? "qinzi" : "";
		Map params = new HashMap<>();
		params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
		params.put("birthday", birthday);
		params.put("birthday2", birthday2);
		params.put("productLabel", productLabel);
		params.put("name", name1);
		params.put("name2", name2);
		params.put("source", "Android");
		new AuthRequest(context, Request.Method.POST, url, "createTrialReportOrder", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
			}

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						trialButton.setVisibility(View.GONE);
						toCpReport(name1, name2);
					} else {
						ToastUtil.showCenterToast(context, object.getString("message"));
					}
					// This dismissal runs after both branches, so the dialog closes whether the
					// order was created or refused.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
				}
			}
		};
	}

	/**
	 * Reuses the delete-dialog layout as a save prompt by relabelling and recolouring its button
	 * and hiding two of its titles. Cancel closes this screen without saving. Save calls
	 * saveReport, which closes the screen only when the server reports success.
	 */
	public void dialog() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
		TextView saveText = (TextView) dialogView.findViewById(R.id.delete);
		TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);
		TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
		TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
		TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
		saveText.setText(getString(R.string.save));
		saveText.setTextColor(getResources().getColor(R.color.blue));
		cancelText.setTextColor(getResources().getColor(R.color.colorTextG4));
		title1.setText(getString(R.string.cp_save_report));
		title2.setVisibility(View.GONE);
		title3.setVisibility(View.GONE);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveDialog.dismiss();
				finish();
			}
		});
		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveDialog.dismiss();
				saveReport();
			}
		});
		// AlertDialog installs its own content when it is first shown, so the custom view is set
		// after show() to keep that setup from replacing it.
		saveDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		saveDialog.show();
		saveDialog.setContentView(dialogView);
	}

	/**
	 * Stores the display width in pixels for the box sizing in initView, and also looks up
	 * trialButton, which stays null until initView reaches this call.
	 */
	public void getAndroiodScreenProperty() {
		WindowManager windowManager = (WindowManager) getSystemService("window");
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		trialButton = (Button) findViewById(R.id.trial_btn);
	}

	// Keeps text size independent of the system font scale
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			// Forces any non-default scale back to 1.0 each time resources are requested. For
			// example, a system setting of 1.3 becomes 1.0, so sp sizes such as the 16sp in
			// styleParagraph render as they would at default scale.
			if (configuration != null && configuration.fontScale != 1.0F) {
				configuration.fontScale = 1.0F;
				resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			}
		}
		return resources;
	}

	/**
	 * Returns without a request when no network is available, which leaves the loading layout on
	 * screen. The names are URL-encoded, but the birthdays go into the path as they are.
	 */
	public void getServerUser() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		String url;
		try {
			url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/a2i/cp/relation/report_family/" + app.getUid() + "/"
					+ birthday + "/" + birthday2 + "?name=" + URLEncoder.encode(name1, "utf-8") + "&name2="
					+ URLEncoder.encode(name2, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Java guarantees UTF-8 support, so this branch is not expected to run in practice.
			url = null;
		}
		Log.e(tag, "getServerUser: " + url);
		new AuthRequest(context, Request.Method.GET, url, "cp_report_family", false) {
			@Override
			public void onError(VolleyError error) {
				// Any network error or parse failure ends in the load-fail dialog, whose confirm
				// button closes the screen.
				showLoadFailDialog();
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject object = new JSONObject(result);
					new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// Only code 0 hides the loading layout and shows the watermark. A response
					// with any other code changes nothing, so loading stays visible.
					if (object.getInt("code") == 0) {
						loadingLayout.setVisibility(View.GONE);
						watermarkLayout.setVisibility(View.VISIBLE);
						hfData = object.getJSONObject("data").getJSONObject("hf");
						hf2Data = object.getJSONObject("data").getJSONObject("hf2");
						showInteraction(object.getJSONObject("data"));
					}
				} catch (Exception e) {
					showLoadFailDialog();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Shows the trial button when the server grants a trial right for this product label (code 0)
	 * and hides it otherwise. The progress dialog opened here is dismissed on every path,
	 * including errors.
	 */
	public void getTrialReportRight() {
		showDialg();
		String productLabel = "6".equals(type) ? "friend"
				: "7".equals(type) ? "qinmi" : "8".equals(type) ? "workplace" : "9".equals(type) ? "qinzi" : "";
		String url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/em/newUser/trial/v9/getTrialReportRight?userId="
				+ CrashApplication.getInstance().getUid() + "&productLabel=" + productLabel);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "getTrailReportRight", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						trialButton.setVisibility(View.VISIBLE);
					} else {
						trialButton.setVisibility(View.GONE);
						"\u8be5\u7c7b\u578b\u62a5\u544a\u5df2\u7ecf\u8bd5\u7528\u8fc7\u4e86"
								.equals(object.getString("message"));
					}
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		};
	}

	/**
	 * Scales the downloaded bitmap so its width matches the display width and keeps its aspect
	 * ratio. For example, a 720x480 image on a 1080-wide display gets a scale of 1.5 and becomes
	 * 1080x720. A download error or a scaling exception shows ic_launcher instead.
	 */
	public void loadImageFromNetwork(String url, ImageView imageView) {
		Request<Bitmap> request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				try {
					int width = ((WindowManager) getApplicationContext().getSystemService("window"))
							.getDefaultDisplay().getWidth();
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					float scale = (float) width / bitmapWidth;
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
					imageView.setImageBitmap(scaled);
				} catch (Exception e) {
					Bitmap fallback = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					imageView.setImageBitmap(fallback);
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Bitmap fallback = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				imageView.setImageBitmap(fallback);
			}
		});
		// Allows a 60-second timeout with one retry and a backoff multiplier of 1.0, so the retry
		// gets the same timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
		CrashApplication.getHttpQueue().add(request);
	}

	/**
	 * Colours and resizes the characters from start up to, but not including, end.
	 * AbsoluteSizeSpan(45) means 45 pixels, not sp. Color.parseColor throws on a malformed colour
	 * string.
	 */
	public final SpannableString buildSpannable(String text, String color, int start, int end) {
		SpannableString string = new SpannableString(text);
		string.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new AbsoluteSizeSpan(45), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return string;
	}

	public void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.permisson_request));
		builder.setMessage(getString(R.string.permisson_intro));
		// With cancelling disabled, back cannot dismiss the dialog; OK is the only way out, and it
		// opens the system application settings.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
				startActivity(intent);
			}
		});
		builder.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buy_report_1:
		case R.id.buy_report_2:
		case R.id.buy_report_3:
		case R.id.buy_report_4: {
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "combine");
			map.put("type", "Intimacy");
			map.put("paid", "false");
			Countly.sharedInstance().events().recordEvent("COMBINEREPORT_BUY", map, 1);
			Intent intent = new Intent(getApplicationContext(), PayReportActivity.class);
			intent.putExtra("name", name1);
			intent.putExtra("name2", name2);
			// type must be a decimal string here; parseInt throws on null or on non-numeric text.
			intent.putExtra("product_id", Integer.parseInt(type));
			intent.putExtra("addressbook_id", addressbookId1);
			intent.putExtra("addressbook_id2", addressbookId2);
			intent.putExtra("orderId", orderId);
			intent.putExtra("birthday", birthday);
			intent.putExtra("birthday2", birthday2);
			if ("".equals(orderId)) {
				intent.putExtra("from", "");
			} else {
				intent.putExtra("from", "order");
			}
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		}
		case R.id.close_pop_iv:
			// Opening makes each image visible and animates it upward by (i+1) step heights plus
			// 10 pixels per earlier gap. With a height of 120, index 0 moves to -120, index 1 to
			// -250 and index 2 to -380, over 300, 260 and 220 ms.
			if (!isPopOpen) {
				closePop.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
				closePop.setBackgroundResource(0);
				// The share image's height is the step for every image, so all pop images are
				// assumed to have the same height.
				int height = sharePop.getHeight();
				for (int i = 0; i < popImages.size(); i++) {
					popImages.get(i).setVisibility(View.VISIBLE);
					playAnimation(
							ObjectAnimator.ofFloat(popImages.get(i), "translationY", 0.0F, -(height * (i + 1) + i * 10)),
							ObjectAnimator.ofFloat(popImages.get(i), "alpha", 0.0F, 1.0F), 300 - i * 40);
				}
			} else {
				int height = sharePop.getHeight();
				closePop.setImageDrawable(null);
				closePop.setBackgroundResource(R.drawable.navigation_icon);
				for (int i = 0; i < popImages.size(); i++) {
					playAnimation(
							ObjectAnimator.ofFloat(popImages.get(i), "translationY", -(height * (i + 1) + i * 10), 0.0F),
							ObjectAnimator.ofFloat(popImages.get(i), "alpha", 1.0F, 0.0F), 300 - i * 40);
				}
			}
			isPopOpen = !isPopOpen;
			break;
		// Only logs; there is no download action.
		case R.id.down_pop_iv: {
			Log.e(tag, "onClick: \u4e0b\u8f7d");
			break;
		}
		case R.id.jiema_pop_iv: {
			Log.e(tag, "onClick: \u89e3\u5bc6");
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "Intimacy");
			Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", map, 1);
			Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
			intent.putExtra("type", "one");
			startActivity(intent);
			break;
		}
		case R.id.save_pop_iv: {
			Log.e(tag, "onClick: \u4fdd\u5b58");
			saveReport();
			break;
		}
		case R.id.share_pop_iv: {
			Log.e(tag, "onClick: \u5206\u4eab");
			share();
			break;
		}
		default:
			break;
		}
		// The trial button's listener is attached here, each time onClick runs, and replaces any
		// earlier one; tapping it creates a trial order.
		trialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createTrialReportOrder();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_cp_relation_4_qinmi_simple);
		StatusBarHelper.setStatusBar(this, true);
		ActivityStack.getInstance().push(this);
		language = LocaleUtils.getLocaleCode(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			birthday = extras.getString("one");
			birthday2 = intent.getExtras().getString("two");
			birthdayTime = DateUtils.parseToEpochMillis(birthday);
			birthday2Time = DateUtils.parseToEpochMillis(birthday2);
			addressbookId1 = extras.getString("addressbookId1");
			// Missing address-book ids become "" so that saveReport's blank checks and the intent
			// extras never carry null.
			if (addressbookId1 == null) {
				addressbookId1 = "";
			}
			addressbookId2 = extras.getString("addressbookId2");
			if (addressbookId2 == null) {
				addressbookId2 = "";
			}
			type = extras.getString("type");
			title = extras.getString("title");
			from = extras.getString("from");
			isSave = extras.getBoolean("isSave");
			name1 = extras.getString("name1");
			name2 = extras.getString("name2");
			orderId = extras.getString("orderId");
			if (orderId == null) {
				orderId = "";
			}
			isVip = extras.getBoolean("vip");
			// A report opened from an existing order is never offered for saving again.
			if (!"".equals(orderId)) {
				isSave = false;
			}
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("report_list2_refresh");
		filter.addAction("report_refresh");
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to this receiver.
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

		initView();
		if (isSave) {
			commitLayout.setVisibility(View.VISIBLE);
		} else {
			commitLayout.setVisibility(View.GONE);
		}
		displayMetrics = getResources().getDisplayMetrics();
		initListeners();
		if (!CrashApplication.isPaidMember()) {
			checkIsTrialPeriod();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isSave) {
				dialog();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is cancelled, counts as a denial. Granting
		// retries share(); denying shows the settings dialog and a toast.
		if (requestCode == shareRequestCode) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				share();
				return;
			}
			showPermissionDialog();
			Toast.makeText(this, "\u6743\u9650\u7533\u8bf7\u5df2\u88ab\u62d2\u7edd", Toast.LENGTH_SHORT).show();
			return;
		}
		if (requestCode == permissionRequestCode) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				permissionGranted = true;
				return;
			}
			showPermissionDialog();
			return;
		}
		// Request codes this screen does not own go to the default handling.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes these layouts visible again on every resume.
		rootLayout.setVisibility(View.VISIBLE);
		jiemaLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly's onStart and onStop are paired across the visible part of the lifecycle for its
		// session tracking.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Confirming closes the screen. The builder stays cancelable, so back dismisses the dialog and
	 * leaves the screen open.
	 */
	public final void showLoadFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(getResources().getString(R.string.dialog_hint_));
		builder.setMessage(getResources().getString(R.string.mimaku_load_fail));
		builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	// Scales a drawable to the screen width
	public final Bitmap scaleToScreenWidth(int resId) {
		// Decodes the drawable and scales it to the display width with its aspect ratio kept. For
		// example, a 540x500 bitmap on a 1080-wide display gets a scale of 2 and becomes
		// 1080x1000. The result is copied into ARGB_4444 before it is returned.
		int width = ((WindowManager) getApplicationContext().getSystemService("window")).getDefaultDisplay().getWidth();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		float scale = (float) width / bitmapWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true).copy(Bitmap.Config.ARGB_4444,
				false);
	}

	/**
	 * The back button repeats the onKeyDown rule: with isSave it shows the save dialog, otherwise
	 * it closes the screen.
	 */
	public final void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isSave) {
					dialog();
					return;
				}
				finish();
			}
		});
		// This runs after onCreate has set commitLayout's visibility, so a "list" origin hides the
		// commit layout even when isSave is true.
		if (StringUtils.isNotBlank(from) && from.equals("list")) {
			commitLayout.setVisibility(View.GONE);
		}
		commitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveReport();
			}
		});
		jiemaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
				intent.putExtra("type", "one");
				startActivity(intent);
			}
		});
	}

	/**
	 * The order of steps matters: the birthdays are parsed before BirthNumerology is built, the
	 * server request starts once both diagrams are filled, the screen width is read before the
	 * boxes are sized, and layoutDiagram runs last, once diagramWidth and diagramHeight are known.
	 */
	public final void initView() {
		rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		yearSection = (TextView) findViewById(R.id.yearSection);
		TextView leftName = (TextView) findViewById(R.id.left_name);
		TextView rightName = (TextView) findViewById(R.id.right_name);
		leftName.setText(name1);
		rightName.setText(name2);
		cfA = (TextView) findViewById(R.id.cf_a);
		cfB = (TextView) findViewById(R.id.cf_b);
		cfC = (TextView) findViewById(R.id.cf_c);
		cfD = (TextView) findViewById(R.id.cf_d);
		cfE = (TextView) findViewById(R.id.cf_e);
		cfF = (TextView) findViewById(R.id.cf_f);
		cfG = (TextView) findViewById(R.id.cf_g);
		cfH = (TextView) findViewById(R.id.cf_h);
		cfI = (TextView) findViewById(R.id.cf_i);
		cfJ = (TextView) findViewById(R.id.cf_j);
		cfK = (TextView) findViewById(R.id.cf_k);
		cfL = (TextView) findViewById(R.id.cf_l);
		cfM = (TextView) findViewById(R.id.cf_m);
		cfN = (TextView) findViewById(R.id.cf_n);
		cfO = (TextView) findViewById(R.id.cf_o);
		cfP = (TextView) findViewById(R.id.cf_p);
		cfQ = (TextView) findViewById(R.id.cf_q);
		cfR = (TextView) findViewById(R.id.cf_r);
		cfS = (TextView) findViewById(R.id.cf_s);
		cfT = (TextView) findViewById(R.id.cf_t);
		cfU = (TextView) findViewById(R.id.cf_u);
		cfV = (TextView) findViewById(R.id.cf_v);
		cfW = (TextView) findViewById(R.id.cf_w);
		cfX = (TextView) findViewById(R.id.cf_x);
		yearSection1 = (TextView) findViewById(R.id.yearSection1);
		hfA = (TextView) findViewById(R.id.hf_a);
		hfB = (TextView) findViewById(R.id.hf_b);
		hfC = (TextView) findViewById(R.id.hf_c);
		hfD = (TextView) findViewById(R.id.hf_d);
		hfE = (TextView) findViewById(R.id.hf_e);
		hfF = (TextView) findViewById(R.id.hf_f);
		hfG = (TextView) findViewById(R.id.hf_g);
		hfH = (TextView) findViewById(R.id.hf_h);
		hfI = (TextView) findViewById(R.id.hf_i);
		hfJ = (TextView) findViewById(R.id.hf_j);
		hfK = (TextView) findViewById(R.id.hf_k);
		hfL = (TextView) findViewById(R.id.hf_l);
		hfM = (TextView) findViewById(R.id.hf_m);
		hfN = (TextView) findViewById(R.id.hf_n);
		hfO = (TextView) findViewById(R.id.hf_o);
		hfP = (TextView) findViewById(R.id.hf_p);
		hfQ = (TextView) findViewById(R.id.hf_q);
		hfR = (TextView) findViewById(R.id.hf_r);
		hfS = (TextView) findViewById(R.id.hf_s);
		hfT = (TextView) findViewById(R.id.hf_t);
		hfU = (TextView) findViewById(R.id.hf_u);
		hfV = (TextView) findViewById(R.id.hf_v);
		hfW = (TextView) findViewById(R.id.hf_w);
		hfX = (TextView) findViewById(R.id.hf_x);
		leftStarLayout = (LinearLayout) findViewById(R.id.left_star_ll);
		rightStarLayout = (LinearLayout) findViewById(R.id.right_star_ll);
		intimacyJiamiLayout = (LinearLayout) findViewById(R.id.intimacy_jiami_ll);
		intimacyJuedingLayout = (LinearLayout) findViewById(R.id.intimacy_jueding_ll);
		studyConsumeLayout = (LinearLayout) findViewById(R.id.study_consume_ll);
		jiemaLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
		watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rl);
		interactionText = (TextView) findViewById(R.id.interaction_tv);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		// Both arrays run from a to x, so index i lines up with getAllValues()[i] for each person.
		TextView[] cfViews = { cfA, cfB, cfC, cfD, cfE, cfF, cfG, cfH, cfI, cfJ, cfK, cfL, cfM, cfN, cfO, cfP, cfQ,
				cfR, cfS, cfT, cfU, cfV, cfW, cfX };
		TextView[] hfViews = { hfA, hfB, hfC, hfD, hfE, hfF, hfG, hfH, hfI, hfJ, hfK, hfL, hfM, hfN, hfO, hfP, hfQ,
				hfR, hfS, hfT, hfU, hfV, hfW, hfX };
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// A fixed zone makes the parsed Date the same instant on any device. If parsing fails, the
		// date stays null and is still passed to BirthNumerology.
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		yearSection.setText(birthday);
		yearSection1.setText(birthday2);
		try {
			birthdayDate = format.parse(birthday);
			// A missing second birthday leaves birthday2Date null rather than failing the parse.
			if (birthday2 != null) {
				birthday2Date = format.parse(birthday2);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		BirthNumerology numerology = new BirthNumerology(birthdayDate);
		BirthNumerology numerology2 = new BirthNumerology(birthday2Date);
		// The loops index 0 to 23, so getAllValues must return at least 24 entries for each
		// person.
		for (int i = 0; i < 24; i++) {
			cfViews[i].setText(numerology.getAllValues()[i]);
		}
		for (int i = 0; i < 24; i++) {
			hfViews[i].setText(numerology2.getAllValues()[i]);
		}
		getServerUser();
		Integer.parseInt(numerology.getCoreNumber());
		Integer.parseInt(numerology2.getCoreNumber());
		commitLayout = (RelativeLayout) findViewById(R.id.commit);
		appTitleText = (TextView) findViewById(R.id.codeTxtAppTitle);
		// Only the width of one scaled bitmap and the height of the other are kept; the bitmaps
		// themselves are not stored.
		diagramWidth = scaleToScreenWidth(R.drawable.quan_associate).getWidth();
		diagramHeight = scaleToScreenWidth(R.drawable.report).getHeight();
		mbBox1 = (RelativeLayout) findViewById(R.id.rl_mb_box_1);
		mbImage1 = (ImageView) findViewById(R.id.iv_mb_1);
		buyReport1 = (TextView) findViewById(R.id.buy_report_1);
		buyReport1.setOnClickListener(this);
		mbBox2 = (RelativeLayout) findViewById(R.id.rl_mb_box_2);
		mbImage2 = (ImageView) findViewById(R.id.iv_mb_2);
		buyReport2 = (TextView) findViewById(R.id.buy_report_2);
		buyReport2.setOnClickListener(this);
		mbBox3 = (RelativeLayout) findViewById(R.id.rl_mb_box_3);
		mbImage3 = (ImageView) findViewById(R.id.iv_mb_3);
		buyReport3 = (TextView) findViewById(R.id.buy_report_3);
		buyReport3.setOnClickListener(this);
		mbBox4 = (RelativeLayout) findViewById(R.id.rl_mb_box_4);
		mbImage4 = (ImageView) findViewById(R.id.iv_mb_4);
		buyReport4 = (TextView) findViewById(R.id.buy_report_4);
		buyReport4.setOnClickListener(this);
		getAndroiodScreenProperty();
		// Sizes the sample boxes relative to the screen width
		LinearLayout.LayoutParams boxParams1 = (LinearLayout.LayoutParams) mbBox1.getLayoutParams();
		boxParams1.width = screenWidth;
		// Each sample box and its image share one height ratio to the screen width: 0.7, 0.92,
		// 1.27 and 0.77. For example, a 1080-pixel screen gives box 1 a height of 756; the cast
		// truncates fractions.
		boxParams1.height = (int) (screenWidth * 0.7);
		mbBox1.setLayoutParams(boxParams1);
		RelativeLayout.LayoutParams imageParams1 = (RelativeLayout.LayoutParams) mbImage1.getLayoutParams();
		imageParams1.width = screenWidth;
		imageParams1.height = (int) (screenWidth * 0.7);
		mbImage1.setLayoutParams(imageParams1);
		LinearLayout.LayoutParams boxParams2 = (LinearLayout.LayoutParams) mbBox2.getLayoutParams();
		boxParams2.width = screenWidth;
		boxParams2.height = (int) (screenWidth * 0.92);
		mbBox2.setLayoutParams(boxParams2);
		RelativeLayout.LayoutParams imageParams2 = (RelativeLayout.LayoutParams) mbImage2.getLayoutParams();
		imageParams2.width = screenWidth;
		imageParams2.height = (int) (screenWidth * 0.92);
		mbImage2.setLayoutParams(imageParams2);
		LinearLayout.LayoutParams boxParams3 = (LinearLayout.LayoutParams) mbBox3.getLayoutParams();
		boxParams3.width = screenWidth;
		boxParams3.height = (int) (screenWidth * 1.27);
		mbBox3.setLayoutParams(boxParams3);
		RelativeLayout.LayoutParams imageParams3 = (RelativeLayout.LayoutParams) mbImage3.getLayoutParams();
		imageParams3.width = screenWidth;
		imageParams3.height = (int) (screenWidth * 1.27);
		mbImage3.setLayoutParams(imageParams3);
		LinearLayout.LayoutParams boxParams4 = (LinearLayout.LayoutParams) mbBox4.getLayoutParams();
		boxParams4.width = screenWidth;
		boxParams4.height = (int) (screenWidth * 0.77);
		mbBox4.setLayoutParams(boxParams4);
		RelativeLayout.LayoutParams imageParams4 = (RelativeLayout.LayoutParams) mbImage4.getLayoutParams();
		imageParams4.width = screenWidth;
		imageParams4.height = (int) (screenWidth * 0.77);
		mbImage4.setLayoutParams(imageParams4);
		sharePop = (ImageView) findViewById(R.id.share_pop_iv);
		sharePop.setOnClickListener(this);
		downPop = (ImageView) findViewById(R.id.down_pop_iv);
		downPop.setOnClickListener(this);
		jiemaPop = (ImageView) findViewById(R.id.jiema_pop_iv);
		jiemaPop.setOnClickListener(this);
		closePop = (ImageView) findViewById(R.id.close_pop_iv);
		closePop.setOnClickListener(this);
		// With isSave false, share takes index 1 instead of 2 and so rises one step less.
		popImages.add(jiemaPop);
		if (isSave) {
			savePop = (ImageView) findViewById(R.id.save_pop_iv);
			savePop.setOnClickListener(this);
			popImages.add(savePop);
		}
		popImages.add(sharePop);
		layoutDiagram();
	}

	// Positions a view on the diagram, scaling picture coordinates to the displayed size
	public void setDiagramView(View view, int left, int top) {
		if (diagramWidth == 1440) {
			picWidth = 463;
			picHeight = 437;
		} else {
			picWidth = 471;
			picHeight = 445;
		}
		// Fresh FrameLayout params replace whatever the view had, so the only positioning left is
		// the top and left margins set below.
		ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int marginLeft = left * diagramWidth / picWidth;
		int marginTop = top * diagramHeight / picHeight;
		Log.i(tag, "left * screenWidth/picWidth " + diagramWidth * marginLeft / picWidth);
		Log.i(tag, "top * screenHeight/picHeight " + diagramHeight * marginTop / picHeight);
		params.setMargins(marginLeft, marginTop, 0, 0);
		view.setLayoutParams(params);
	}

	/**
	 * Keeps one ProgressDialog for the whole screen and shows it only when it is hidden, so the
	 * back-to-back calls in the trial chain do not stack dialogs.
	 */
	public void showDialg() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("\u8df3\u8f6c\u4e2d...");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Places the 24 values of each person. The hf views reuse the cf coordinates slot for slot, in
	 * rows at picture heights 278 (8 views), 253 (4), 207 (2), 151 (1), 97 (2), 65 (1) and 127
	 * (6).
	 */
	public final void layoutDiagram() {
		setDiagramView(cfA, 141, 278);
		setDiagramView(cfB, 153, 278);
		setDiagramView(cfC, 176, 278);
		setDiagramView(cfD, 188, 278);
		setDiagramView(cfE, 223, 278);
		setDiagramView(cfF, 235, 278);
		setDiagramView(cfG, 258, 278);
		setDiagramView(cfH, 270, 278);
		setDiagramView(cfI, 149, 253);
		setDiagramView(cfJ, 181, 253);
		setDiagramView(cfK, 231, 253);
		setDiagramView(cfL, 267, 253);
		setDiagramView(cfM, 165, 207);
		setDiagramView(cfN, 249, 207);
		setDiagramView(cfO, 204, 151);
		setDiagramView(cfP, 224, 97);
		setDiagramView(cfQ, 180, 97);
		setDiagramView(cfR, 203, 65);
		setDiagramView(cfS, 105, 127);
		setDiagramView(cfT, 300, 127);
		setDiagramView(cfW, 161, 127);
		setDiagramView(cfV, 240, 127);
		setDiagramView(cfU, 266, 127);
		setDiagramView(cfX, 139, 127);
		setDiagramView(hfA, 141, 278);
		setDiagramView(hfB, 153, 278);
		setDiagramView(hfC, 176, 278);
		setDiagramView(hfD, 188, 278);
		setDiagramView(hfE, 223, 278);
		setDiagramView(hfF, 235, 278);
		setDiagramView(hfG, 258, 278);
		setDiagramView(hfH, 270, 278);
		setDiagramView(hfI, 149, 253);
		setDiagramView(hfJ, 181, 253);
		setDiagramView(hfK, 231, 253);
		setDiagramView(hfL, 267, 253);
		setDiagramView(hfM, 165, 207);
		setDiagramView(hfN, 249, 207);
		setDiagramView(hfO, 204, 151);
		setDiagramView(hfP, 224, 97);
		setDiagramView(hfQ, 180, 97);
		setDiagramView(hfR, 203, 65);
		setDiagramView(hfS, 105, 127);
		setDiagramView(hfT, 300, 127);
		setDiagramView(hfW, 161, 127);
		setDiagramView(hfV, 240, 127);
		setDiagramView(hfU, 266, 127);
		setDiagramView(hfX, 139, 127);
	}

	/**
	 * Chooses the full report activity from type "6", "7", "8" or "9"; any other type does
	 * nothing. Each branch logs a paid check event and opens its report with vip true, isSave true
	 * and an empty orderId. This screen stays open underneath.
	 */
	public void toCpReport(String name, String name2) {
		if ("6".equals(type)) {
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "combine");
			map.put("type", "Combine");
			map.put("paid", "true");
			Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
			Intent intent = new Intent(context, V9AssociateFriendActivity.class);
			intent.putExtra("vip", true);
			intent.putExtra("one", birthday);
			intent.putExtra("two", birthday2);
			intent.putExtra("addressbookId1", addressbookId1);
			intent.putExtra("addressbookId2", addressbookId2);
			intent.putExtra("type", "6");
			intent.putExtra("isSave", true);
			intent.putExtra("orderId", "");
			intent.putExtra("name1", name);
			intent.putExtra("name2", name2);
			startActivity(intent);
			return;
		}
		if ("7".equals(type)) {
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "combine");
			map.put("type", "Intimacy");
			map.put("paid", "true");
			Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
			Intent intent = new Intent(context, V9AssociateQinmiActivity.class);
			intent.putExtra("vip", true);
			intent.putExtra("one", birthday);
			intent.putExtra("two", birthday2);
			intent.putExtra("addressbookId1", addressbookId1);
			intent.putExtra("addressbookId2", addressbookId2);
			intent.putExtra("type", "7");
			intent.putExtra("orderId", "");
			intent.putExtra("isSave", true);
			intent.putExtra("name1", name);
			intent.putExtra("name2", name2);
			startActivity(intent);
			return;
		}
		if ("8".equals(type)) {
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "combine");
			map.put("type", "WorkReport");
			map.put("paid", "true");
			Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
			Intent intent = new Intent(context, V9AssociateJobActivity.class);
			intent.putExtra("vip", true);
			intent.putExtra("one", birthday);
			intent.putExtra("two", birthday2);
			intent.putExtra("addressbookId1", addressbookId1);
			intent.putExtra("addressbookId2", addressbookId2);
			intent.putExtra("type", "8");
			intent.putExtra("isSave", true);
			intent.putExtra("orderId", "");
			intent.putExtra("name1", name);
			intent.putExtra("name2", name2);
			startActivity(intent);
			return;
		}
		if ("9".equals(type)) {
			Map<String, Object> map = new HashMap<>();
			map.put("appVersion", "Android" + CrashApplication.version);
			map.put("appPlat", "Android");
			map.put("countlySource", "combine");
			map.put("type", "QinziReport");
			map.put("paid", "true");
			Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
			Intent intent = new Intent(context, V9CountReportQinziVipActivity.class);
			intent.putExtra("vip", true);
			intent.putExtra("one", birthday);
			intent.putExtra("two", birthday2);
			intent.putExtra("addressbookId1", addressbookId1);
			intent.putExtra("addressbookId2", addressbookId2);
			intent.putExtra("type", "9");
			intent.putExtra("isSave", true);
			intent.putExtra("orderId", "");
			intent.putExtra("name1", name);
			intent.putExtra("name2", name2);
			startActivity(intent);
		}
	}

	/**
	 * This endpoint reports its result through the boolean "success", unlike the trial endpoints,
	 * which check "code". Address-book ids are sent only when non-blank. On success the activity
	 * closes. On failure the server message is shown and the screen stays open. Network errors
	 * show a failure toast.
	 */
	public final void saveReport() {
		Map<String, Object> map = new HashMap<>();
		map.put("appVersion", "Android" + CrashApplication.version);
		map.put("appPlat", "Android");
		map.put("countlySource", "combine");
		map.put("type", "Intimacy");
		map.put("paid", "false");
		Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", map, 1);
		String url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/cp/order/v11/add");
		Log.i("url=", url.toString());
		CrashApplication instance = CrashApplication.getInstance();
		Map params = new HashMap<>();
		params.put("user_id", "" + instance.getUid());
		params.put("birthday", birthday);
		params.put("birthday2", birthday2);
		// Sends type as the raw string, whereas onClick parses it to an int for PayReportActivity.
		params.put("product_id", type);
		params.put("name", name1);
		params.put("name2", name2);
		params.put("type", "2");
		params.put("source", "Android");
		// StringUtils.isNotBlank also skips whitespace-only ids, not just empty ones.
		if (StringUtils.isNotBlank(addressbookId1)) {
			params.put("addressbook_id", addressbookId1);
		}
		if (StringUtils.isNotBlank(addressbookId2)) {
			params.put("addressbook_id2", addressbookId2);
		}
		Log.i("params=", params.toString());
		new AuthRequest(context, Request.Method.POST, url, "cp_relation_create", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("result", result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("success")) {
						Toast.makeText(context, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Any failure while building the text is printed and leaves interactionText as it was.
	 */
	public final void showInteraction(JSONObject data) {
		try {
			// The last 7 characters (the source note) are shown smaller and grey
			String text = getString(R.string.cp_qinmi_happiness_intro) + "(\u6765\u6e90\u793a\u4f8b\u7ad9)";
			// The span covers the final seven characters. For example, a 40-character text is
			// styled from index 33 to 40.
			interactionText.setText(buildSpannable(text, "#999999", text.length() - 7, text.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The margin is written only into the params passed in, so the caller must apply them to the
	 * view for the 15-pixel top margin to take effect.
	 */
	public final void styleParagraph(LinearLayout.LayoutParams params, TextView view) {
		view.setLetterSpacing(0.1F);
		view.setLineSpacing(0.0F, 1.5F);
		params.setMargins(0, 15, 0, 0);
		view.setTextColor(getResources().getColor(R.color.v9_cp_textG4));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
	}

	/**
	 * Same as styleParagraph without the text size and with single line spacing.
	 */
	public final void styleLine(LinearLayout.LayoutParams params, TextView view) {
		view.setLetterSpacing(0.1F);
		view.setLineSpacing(0.0F, 1.0F);
		params.setMargins(0, 15, 0, 0);
		view.setTextColor(getResources().getColor(R.color.v9_cp_textG4));
	}

	/**
	 * Logs a share event, writes the share details into the SHARE_WEIXI preferences, and opens
	 * ShareDialogActivity with the same link, title and body, plus a JSON copy of the report
	 * parameters. getCurrentUser() must return a user here, because its fields are read directly.
	 */
	public final void share() {
		Map<String, Object> map = new HashMap<>();
		map.put("appVersion", "Android" + CrashApplication.version);
		map.put("appPlat", "Android");
		map.put("countlySource", "combine");
		map.put("type", "Intimacy");
		map.put("paid", "false");
		Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", map, 1);
		String shareUrl = "https://wx.reportapp.example/cp/product/7?refid=" + CrashApplication.getInstance().getUid();
		SharedPreferences.Editor editor = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE).edit();
		editor.putInt("userId", CrashApplication.getInstance().getUid());
		editor.putBoolean("isShare", true);
		editor.putString("name", CrashApplication.getInstance().getCurrentUser().getNickname());
		editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
		editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
		editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
		editor.putString("title", "\u4f60\u548cTA\u7684\u7231\u60c5\u8fd0\u52bf");
		editor.putString("body", "\u4f60\u4eec\u7684\u201c\u4e09\u751f\u4e09\u4e16\uff0c\u5341\u91cc\u6843\u82b1\u201d");
		editor.putString("url", shareUrl);
		// commit() writes synchronously, so the values are saved before the share activity starts.
		editor.commit();
		Map params = new HashMap<>();
		params.put("product_id", "7");
		params.put("user_id", "" + CrashApplication.getInstance().getUid());
		params.put("birthday", birthday);
		params.put("name", name1);
		params.put("birthday2", birthday2);
		params.put("name2", name2);
		params.put("source", "Android");
		Intent intent = new Intent(this, ShareDialogActivity.class);
		intent.putExtra("share_img", "https://oss.reportapp.example/upload/cp/img/icon_7.png");
		intent.putExtra("share_url", shareUrl);
		intent.putExtra("share_title", "\u4f60\u548cTA\u7684\u7231\u60c5\u8fd0\u52bf");
		intent.putExtra("share_body",
				"\u4f60\u4eec\u7684\u201c\u4e09\u751f\u4e09\u4e16\uff0c\u5341\u91cc\u6843\u82b1\u201d");
		intent.putExtra("record_id", birthday);
		intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
		intent.putExtra("type", ModuleType.REPORT.getCode());
		// JSONObject serialises the map, so a null birthday or name is left out of the JSON
		// instead of failing.
		intent.putExtra("param_str", new JSONObject(params).toString());
		startActivity(intent);
	}

	/**
	 * Plays both animators together over the same duration, in milliseconds. Each call builds a
	 * new AnimatorSet.
	 */
	public final void playAnimation(ObjectAnimator animator, ObjectAnimator animator2, int duration) {
		AnimatorSet set = new AnimatorSet();
		set.play(animator).with(animator2);
		set.setDuration(duration);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
	}
}
