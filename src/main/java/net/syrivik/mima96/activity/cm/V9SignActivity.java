/*
 * Shows a monthly sign-in screen. On every resume it clears the day list and fetches the user's
 * sign data with an authenticated GET, then fills the score and share texts, the top image, a
 * progress bar of up to 21 days and a day grid from the JSON reply. The grid adapter reads the
 * shared signList, so the list is refilled before notifyDataSetChanged and the grid is then
 * resized to its rows of seven. A toggle stored under "istrue" in the "QianDao" preferences adds
 * or removes a next-day local JPush reminder with notification id 1980. onCreate reads screenWidth
 * before initViews and calls updateProgress only after initViews has found the views it uses.
 */
package net.syrivik.mima96.activity.cm;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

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
import net.syrivik.mima96.activity.ShareCommonActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 签到界面
 */
public class V9SignActivity extends Activity implements View.OnClickListener {
	public ProgressBar progressBar;
	public ImageView noteImage;
	public ImageView shareImage;
	public TextView progressValueText;
	public ToggleButton hintToggle;
	/**
	 * Holds the "QianDao" preferences opened in initViews; the "istrue" flag there decides whether
	 * the reminder toggle starts checked.
	 */
	public SharedPreferences prefs;
	public TextView popText;
	public TextView explainText;
	public TextView rowText;
	public TextView totalScoreText;
	public TextView shareDaysText;
	public LinearLayout loadingLayout;
	public TextView continueShareText;
	public GridView daysGrid;
	public DisplayImageOptions imageOptions;
	public ImageView topBgImage;
	public LayoutInflater inflater;
	public Context context;
	/**
	 * Kept in a field so the button listener inside showSignPopup can dismiss the dialog it
	 * creates.
	 */
	public AlertDialog dialog;
	/**
	 * Set from the display metrics before initViews, which uses it as the top image height, so
	 * that image is as tall as the screen is wide.
	 */
	public int screenWidth;
	public SignDayAdapter dayAdapter;
	/**
	 * Shared between loadSignIndex, which appends the reply's day objects, and SignDayAdapter,
	 * which reads them by position.
	 */
	public List<JSONObject> signList = new ArrayList<JSONObject>();

	public final void updateProgress(int value) {
		progressBar.setProgress(value);
		// Reads the value back from the bar rather than using the argument, so a value the bar
		// clamps to its max is shown as clamped.
		progressValueText.setText(new StringBuffer().append(progressBar.getProgress()).append("天"));

		if (value == 21) {
			progressValueText.setVisibility(View.INVISIBLE);
		}

		// The listener is registered again on every call, replacing the previous one. Because
		// initViews calls setChecked before the first call, restoring the saved state there does
		// not fire this listener.
		hintToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("istrue", true);
					editor.commit();

					scheduleSignReminder();
				} else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("istrue", false);
					editor.commit();

					// Uses the same id 1980 that scheduleSignReminder gives the notification, so
					// only that reminder is cancelled.
					JPushInterface.removeLocalNotification(getApplicationContext(), 1980);
				}
			}
		});

		// Deferred because setPos needs the laid-out widths of the bar and the label.
		positionTipLater();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.qiandao_explain_tv:
				// 签到弹框
				showSignPopup();
				break;
			case R.id.share_infor:
				Intent intent = new Intent(getApplicationContext(), ShareCommonActivity.class);
				intent.putExtra("share_url", "");
				intent.putExtra("share_title", "");
				intent.putExtra("share_body", "");
				intent.putExtra("share_img", "");
				// The record id is passed twice, as the string "-1" under one key and the int -1
				// under another.
				intent.putExtra("record_id", "-1");
				intent.putExtra("record_id2", -1);
				intent.putExtra("type", "sign");
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.v9_sign);
		StatusBarHelper.setStatusBar(this, false);

		View topView = findViewById(R.id.rl_recommend);
		if (topView != null) {
			// Gives the header a top margin equal to the system bar inset so it sits below the
			// status bar; the insets are returned unconsumed for other views.
			ViewCompat.setOnApplyWindowInsetsListener(topView, (v, insets) -> {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				lp.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
				v.setLayoutParams(lp);
				return insets;
			});
		}
		// 获取屏幕宽度，动态设置顶部图片的高度
		DisplayMetrics metric = getResources().getDisplayMetrics();
		screenWidth = metric.widthPixels;
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		this.inflater = LayoutInflater.from(this);
		context = this;

		// 初始化界面View
		initViews();

		// Shows 0 days until the request fills in the real count; it also attaches the toggle
		// listener.
		updateProgress(0);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 加载签到信息
		signList.clear();
		loadSignIndex();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the onStop call so Countly sees the activity start and stop.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * 加载签到首页数据
	 */
	public final void loadSignIndex() {
		String nativeURL = "https://api.signapp.example/apiv3/app/a2i/sign/index/" + CrashApplication.getInstance().getUid();
		nativeURL = UrlBuilder.appendAppParams(nativeURL);
		new AuthRequest(getApplicationContext(), Request.Method.GET, nativeURL, "sign_index", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.connect_failed_toast));
				// On a network failure the toast is shown and the screen closes.
				finish();
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String sResp) {
				Log.i("TAG", "onMySuccess: " + sResp);
				loadingLayout.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(sResp);
					int code = json.getInt("code");
					// Any other code only hides the loading layout and leaves the views as they
					// were.
					if (code == 0) {
						JSONObject dataObj = json.getJSONObject("data");
						totalScoreText.setText("我的积分:" + dataObj.get("remainScore") + "积分");// 我的总积分
						shareDaysText.setText(DateUtils.currentMonth() + "月我已累计分享" + dataObj.get("shareDays") + "天");// 本月累计分享天数
						continueShareText.setText(dataObj.get("shareNumber") + "位用户已分享");

						// 加载顶部图片
						String thumb = dataObj.getString("thumb");
						ImageLoader.getInstance().displayImage(thumb, topBgImage, imageOptions);
						updateProgress(dataObj.getInt("monthDays"));
						boolean isTip = dataObj.getBoolean("isTip");
						if (isTip) {
							popText.setText("+" + dataObj.get("score") + "积分");
							showPopAnimation();
							// Runs only when the reply sets isTip, together with the score popup
							// animation.
							CrashApplication.getInstance().isFinish("sign");
						}

						// 加载签到数据
						JSONArray arr = dataObj.getJSONArray("list");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = arr.getJSONObject(i);
							signList.add(item);
						}
						// The adapter must be notified before the grid is measured, since
						// measureGridHeight builds item views from the adapter's current count.
						dayAdapter.notifyDataSetChanged();
						measureGridHeight(daysGrid);

						setRowText(dataObj.get("days") + "天");
						CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
					}
				} catch (Exception e) {
					ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.server_abnormal_toast));
					finish();
				}
			}
		};
	}

	/**
	 * pop动画
	 */
	public final void showPopAnimation() {
		popText.setVisibility(View.VISIBLE);

		// Moves the label up through -40 to -50 px while it fades from opaque to transparent; both
		// animators share the 2000 ms duration set on the set, so the label ends fully transparent
		// at -50.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(popText, "translationY", 0f, -40, -50f);
		anim1.setRepeatCount(0);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(popText, "alpha", 1f, 0f);
		anim2.setRepeatCount(0);

		AnimatorSet set = new AnimatorSet();
		set.play(anim1).with(anim2);
		set.setDuration(2000);
		set.start();
	}

	/**
	 * 根据进度设置进度值文字的位置
	 */
	public void setPos() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) progressValueText.getLayoutParams();
		float sc = getResources().getDisplayMetrics().density;
		int pro = progressBar.getProgress();
		int w = progressValueText.getWidth();
		// Each day is one twenty-first of the bar width, using integer division, plus a 30 dp
		// offset, minus half the label width so the label is centred. For example, a 630 px bar, 7
		// days, density 2 and a 40 px label give 210 + 60 - 20 = 250 px.
		int leftMargin = (int) ((progressBar.getMeasuredWidth() / 21) * pro + (sc * 0) + 30 * sc - w / 2);
		mlp.leftMargin = leftMargin;
		progressValueText.setLayoutParams(mlp);
	}

	/**
	 * 签到弹框
	 */
	@SuppressWarnings("deprecation")
	public final void showSignPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(V9SignActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		View view = getLayoutInflater().inflate(R.layout.qiandao_pop_window, null);
		Button btn = view.findViewById(R.id.btn_commit);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		builder.setView(view);
		dialog = builder.create();
		// Not cancelable, so back or an outside tap does not close it and only the commit button
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 设置Grid高度
	 */
	public final void measureGridHeight(GridView gridView) {
		Adapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		// One row per 7 items, rounded up, so 21 items give 3 rows and a partial last row adds
		// one more. Row heights are read from the first row items, so every item is
		// taken to be the same height.
		int row = (listAdapter.getCount() + 6) / 7;
		for (int i = 0; i < row; i++) {
			View listItem = listAdapter.getView(i, null, gridView);
			// Passing 0 for both specs asks for an unspecified size, so each item reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Replaces the grid's layout height with the summed row heights so all rows are laid out
		// at once.
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}

	/**
	 * 初始化View
	 */
	public final void initViews() {
		prefs = getSharedPreferences("QianDao", Context.MODE_PRIVATE);

		progressBar = findViewById(R.id.progesss1);// 进度条
		noteImage = findViewById(R.id.note_img);
		shareImage = findViewById(R.id.share_infor);// 分享图片
		topBgImage = findViewById(R.id.top_bg_img);// 顶部图片

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBgImage.getLayoutParams();
		lp.height = screenWidth;
		topBgImage.setLayoutParams(lp);

		progressValueText = findViewById(R.id.progesss_value1);// 进度条值
		popText = findViewById(R.id.qiandao_pop_tv);// 弹框
		explainText = findViewById(R.id.qiandao_explain_tv);// 说明
		rowText = findViewById(R.id.qiandao_row_tv);
		totalScoreText = findViewById(R.id.my_all_jifen_tv);// 我的总积分
		shareDaysText = findViewById(R.id.textView4);// 累计分享天数
		loadingLayout = findViewById(R.id.ll_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		continueShareText = findViewById(R.id.continue_share_tv);
		daysGrid = findViewById(R.id.qiandao_gd);// 日历

		// 设置日历显示的颜色
		dayAdapter = new SignDayAdapter();
		daysGrid.setAdapter(dayAdapter);

		hintToggle = findViewById(R.id.qiandao_hint_tb);// 签到提示

		noteImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		explainText.setOnClickListener(this);

		// The saved flag re-schedules the reminder on each creation; setChecked here runs before
		// updateProgress attaches the toggle listener.
		try {
			boolean isOpen = prefs.getBoolean("istrue", false);
			if (isOpen) {
				hintToggle.setChecked(true);
				scheduleSignReminder(); // 第二天提醒
			}
		} catch (Exception e) {

		}
	}

	public final int dpToPx(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Adds 0.5 before truncating to round to the nearest pixel. For example, 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28 px.
		int px = (int) (dp * metrics.density + 0.5f);
		return px;
	}

	/**
	 * 开启第二天提醒通知
	 */
	public final void scheduleSignReminder() {
		long tmrTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000; // 始终指向明天00:00
		String today = DateUtils.formatDate(new Date(tmrTime));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The date text from DateUtils.formatDate is joined with " 00:00:00" and parsed with this
		// pattern in UTC+8, so its date part must match "yyyy-MM-dd".
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Date date = null;
		try {
			String scheduleTime = today + " 00:00:00";
			date = sdf.parse(scheduleTime);
		} catch (Exception e) {
		}

		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId(0);
		ln.setContent("今天你还没有签到，赶快来签到！");
		ln.setTitle("签到提示");
		ln.setNotificationId(1980);
		ln.setBroadcastTime(date.getTime());
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("type", "QIAN_DAO_HINT");
		// Extras are sent as the JSON text {"type":"QIAN_DAO_HINT"}.
		JSONObject extras = new JSONObject(extra);
		ln.setExtras(extras.toString());
		JPushInterface.addLocalNotification(getApplicationContext(), ln);
	}

	public final void setRowText(String text) {
		SpannableString styledText = new SpannableString(text);
		// Each span covers every character but the last. For "12天" the "12" becomes 20 dp,
		// coloured and bold, while "天" keeps the view's default style.
		styledText.setSpan(new AbsoluteSizeSpan(20, true), 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorSendName4)), 0, text.length()
				- 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		rowText.setText(styledText);
	}

	public final void positionTipLater() {
		progressValueText.post(new Runnable() {
			@Override
			public void run() {
				setPos();
			}
		});
	}

	/**
	 * Serves one cell per day object in signList; getItem and getItemId both return just the
	 * position.
	 */
	public class SignDayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return signList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayViewHolder holder = null;
			// A new cell gets a DayViewHolder stored as its tag, and a recycled cell reuses its
			// tag, so findViewById runs only once per cell.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.v9_sign_days, parent, false);
				holder = new DayViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DayViewHolder) convertView.getTag();
			}

			try {
				// Each day object needs "number", "score" and "issign"; if a key is missing, the
				// JSONException is only logged.
				holder.numberText.setText(signList.get(position).getInt("number") + "天");
				holder.scoreText.setText("+" + signList.get(position).get("score"));
				boolean isSign = signList.get(position).getBoolean("issign");
				// Signed days get the filled background with white text, and other days get the
				// plain background with the "lucid" colour.
				if (isSign) {
					holder.scoreText.setBackgroundResource(R.drawable.qiandao_row_bg);
					holder.scoreText.setTextColor(getResources().getColor(R.color.white));
				} else {
					holder.scoreText.setBackgroundResource(R.drawable.qiandao_row_bg_no);
					holder.scoreText.setTextColor(getResources().getColor(R.color.lucid));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Static, so it holds no reference to the activity; it caches the score and day-count views of
	 * one grid cell.
	 */
	public static class DayViewHolder {
		public TextView scoreText;
		public TextView numberText;
		public View rootView;

		public DayViewHolder(View rootView) {
			this.rootView = rootView;
			scoreText = rootView.findViewById(R.id.qiandao_day_top);// 签到分数
			numberText = rootView.findViewById(R.id.day_tv_down);// 签到天数
		}
	}
}
