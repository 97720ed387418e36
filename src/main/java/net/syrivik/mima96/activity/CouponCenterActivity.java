/*
 * Shows the coupon centre: one list of grabbable coupons and one list of purchasable coupon
 * activities, both filled from a single GET request in loadCoupons and rebuilt whenever a refresh
 * is needed. Pull-to-refresh, the "coupon_course_orders" broadcast, a finished countdown and a
 * successful grab all go back through refreshCoupons to loadCoupons. Coupon rows either count down
 * to the grab start and let the user set or cancel a local reminder, or offer an immediate grab
 * that is confirmed in a dialog and then posted by grabCoupon. Reminder ids are kept in
 * CrashApplication.couponIdList and each one is paired with a local notification whose id is the
 * coupon id plus 100. onCreate must call initViews before bindListeners and loadCoupons, since
 * both use the views it finds.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.HongbaoRecord;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

/**
 * 优惠券页面
 */
public class CouponCenterActivity extends Activity {
	/**
	 * Set to the activity itself in onCreate; used for inflating rows and dialogs and for toasts.
	 */
	public Context context;
	/**
	 * Static reference to the latest created instance, assigned in onCreate.
	 */
	public static CouponCenterActivity instance;
	public ImageButton backButton;
	public ListView couponListView;
	public ListView actListView;

	/**
	 * Both adapters read the record lists below directly, so those lists must be changed before
	 * notifyDataSetChanged is called.
	 */
	public CouponAdapter couponAdapter;
	public ActAdapter actAdapter;
	public List<HongbaoRecord> actRecords = new ArrayList<HongbaoRecord>();
	public List<HongbaoRecord> couponRecords = new ArrayList<HongbaoRecord>();
	/**
	 * Ids of the coupons in the latest response; loadCoupons uses it to drop reminders for coupons
	 * that no longer appear.
	 */
	public List<Integer> couponIds = new ArrayList<Integer>();

	public ImageView headerImage;
	public ImageView ruleImage;
	public SwipeRefreshLayout swipeRefreshLayout;
	public ScrollView scrollView;
	public ProgressBar progressBar;
	public TextView couponTextView;
	public TextView presaleText;

	/**
	 * Shared by all three dialog builders; each call replaces both fields, so a dismiss handler
	 * closes whichever dialog was created last.
	 */
	public View dialogView;
	public AlertDialog dialog;
	public int pendingFlag;

	public Calendar startCalendar;
	public Calendar endCalendar;

	/**
	 * Registers the refresh receiver before the views are built; the order initViews,
	 * bindListeners, loadCoupons matters because the latter two dereference view fields set by
	 * initViews.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_center_activity);
		context = CouponCenterActivity.this;
		instance = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("coupon_course_orders");
		registerReceiver(couponRefreshReceiver, filter, Context.RECEIVER_EXPORTED);
		initViews();
		bindListeners();
		loadCoupons();
	}

	// 收到 "coupon_course_orders" 广播时重新加载优惠券
	public BroadcastReceiver couponRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only one action is added to the filter, so this check passes for every delivered
			// intent unless a null action reaches it, which would throw here.
			if (action.equals("coupon_course_orders")) {
				refreshCoupons(CouponCenterActivity.this);
			}
		}
	};

	/**
	 * Unregisters the receiver registered in onCreate so it is not left attached after the
	 * activity is gone.
	 */
	@Override
	public void onDestroy() {
		// 注销广播
		unregisterReceiver(couponRefreshReceiver);
		super.onDestroy();
	}

	// 提醒设置/取消结果弹框
	public void dialog(int msg) {
		// A msg of 1 shows the reminder-set text, and any other value shows the cancelled text;
		// this dialog has no close button of its own.
		dialogView = LayoutInflater.from(context).inflate(R.layout.coupon_center_dialog, null);
		TextView content = (TextView) dialogView.findViewById(R.id.content);
		if (msg == 1) {
			content.setText("提醒已设置\n将在领券前一分钟提醒你");
		} else {
			content.setText("提醒已取消");
		}
		// The content view is set after show(), replacing the default dialog layout with the
		// inflated one.
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		dialog.show();
		dialog.setContentView(dialogView);
	}

	// 规则弹框
	public void dialogs(String intro) {
		// Reuses the shared rule-dialog layout, hiding its direction line and showing the confirm
		// button that dismisses it.
		dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_dialog, null);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView intros = (TextView) dialogView.findViewById(R.id.intro);
		TextView direction = (TextView) dialogView.findViewById(R.id.direction);
		TextView know = (TextView) dialogView.findViewById(R.id.know);
		title.setText("优惠券领取规则");
		know.setVisibility(View.VISIBLE);
		intros.setText(intro);
		intros.setTextSize(14);
		direction.setVisibility(View.GONE);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		dialog.show();
		dialog.setContentView(dialogView);
	}

	// 确认领取弹框
	public void dialogss(final int repoId) {
		// Asks for confirmation before grabbing; repoId is captured so the confirm button can pass
		// it on.
		dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_sure_dialog, null);
		TextView sure = (TextView) dialogView.findViewById(R.id.sure);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
		TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
		TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
		title1.setText("温馨提示");
		title2.setText("您确定领取吗");
		sure.setText("确定");
		title3.setVisibility(View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The request is issued before the dialog closes; the outcome is reported later by
				// toasts in grabCoupon.
				grabCoupon(repoId);
				dialog.dismiss();
			}
		});
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		dialog.show();
		dialog.setContentView(dialogView);
	}

	/**
	 * Compares two "yyyy-MM-dd HH:mm:ss" strings read in GMT+08:00 and returns -1, 0 or 1 as time2
	 * is before, equal to or after time1; for example, time2 one second after time1 gives a
	 * difference of 1000 ms and a result of 1.
	 */
	public int getResult(String time1, String time2) {
		int ss = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		try {
			Date date1 = sdf.parse(time1);
			Date date2 = sdf.parse(time2);
			Log.i("sss=", (date2.getTime() - date1.getTime()) + "");
			if (date2.getTime() < date1.getTime()) {//如果date2 < date1，则返回-1
				ss = -1;
				return -1;
			} else if (date2.getTime() == date1.getTime()) {//如果date2 = date1，则返回0
				ss = 0;
				return 0;
			} else if (date2.getTime() > date1.getTime()) {//如果date2 > date1，则返回1
				ss = 1;
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}

	/**
	 * Starts Countly tracking for this activity; onStop ends it, so the two calls stay paired with
	 * the activity lifecycle.
	 */
	@Override
	public void onStart() {
		super.onStart();
		ly.count.android.sdk.Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ly.count.android.sdk.Countly.sharedInstance().onStop();
	}

	/**
	 * Wires back, pull-to-refresh and rule-image taps; it needs initViews to have run first.
	 */
	public final void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is turned off by either callback of loadCoupons, not here.
				refreshCoupons(CouponCenterActivity.this);
			}
		});

		ruleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs("1、领取方式\n"
						+ "领券中心包含面额不等的优惠券，是系统生成发送的，用户可自行领取，\n" +
						"2、使用条件\n" +
						"·优惠券可用于指定课程的优惠或满减优惠，可与用户积分叠加使用；\n" +
						"·若使用优惠券，在课程详情页【新生报名】时，请选择您要使用的优惠券，可在抵扣优惠金额后支付。\n" +
						"·同一订单中仅可使用1张优惠券\n" +
						"·优惠券不找零，不兑现，不可合并使用，不可转赠");
			}
		});
	}

	/**
	 * Requests the current user's coupon page and, on success, rebuilds both record lists, prunes
	 * stale reminders and resizes both list views; every refresh path ends up here.
	 */
	public final void loadCoupons() {
		String requestUrl = UrlBuilder
				.appendAppParams("https://api.coupon-center.example/apiv3/app/a2i/coupon/index/u"
						+ CrashApplication.getInstance().getUid());
		Log.i("url=", requestUrl);
		new AuthRequest(context, Request.Method.GET, requestUrl, "coupon_center", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// On a network error the spinner and progress bar stop and the error text replaces
				// the content area.
				swipeRefreshLayout.setRefreshing(false);
				progressBar.setVisibility(View.GONE);
				couponTextView.setVisibility(View.VISIBLE);
				couponTextView.setText(getString(R.string.error_warning));
			}

			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					// Unknown JSON fields are ignored so extra server properties do not make
					// readValue fail.
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject result = new JSONObject(response);
					int code = result.getInt("code");
					// Only code 0 updates the lists; any other code shows the server message and
					// leaves the previous content as it was.
					if (code == 0) {
						scrollView.setVisibility(View.VISIBLE);
						couponTextView.setVisibility(View.GONE);
						JSONObject data = result.getJSONObject("data");
						JSONArray couponRepos = data.getJSONArray("hongbaoRepos");
						// Lists are cleared before refilling so a reload replaces rather than
						// appends.
						couponRecords.clear();
						couponIds.clear();
						if (couponRepos.length() > 0) {
							for (int i = 0; i < couponRepos.length(); i++) {
								JSONObject repoObj = couponRepos.getJSONObject(i);
								HongbaoRecord repo = objectMapper.readValue(repoObj.toString(), HongbaoRecord.class);
								// Duplicates are skipped using HongbaoRecord's equals, and ids are
								// kept unique as well.
								if (!couponRecords.contains(repo)) {
									couponRecords.add(repo);
								}
								if (!couponIds.contains(repo.getId())) {
									couponIds.add(repo.getId());
								}
							}
							// The header image is made visible whether or not any coupons came
							// back.
							headerImage.setVisibility(View.VISIBLE);
						} else {
							headerImage.setVisibility(View.VISIBLE);
						}
						// Any saved reminder id that no longer appears in the response is removed
						// from the shared list and its local notification (id plus 100) is
						// cancelled; the iterator's remove is used so the list can shrink while it
						// is being walked.
						if (CrashApplication.getInstance().couponIdList.size() > 0) {
							Iterator it = CrashApplication.getInstance().couponIdList.iterator();
							while (it.hasNext()) {
								Integer in = (Integer) it.next();
								if (!couponIds.contains(in)) {
									it.remove();
									Log.e("======", in + "已经移除");
									JPushInterface.removeLocalNotification(getApplicationContext(), in + 100);
								}
							}
						}
						// Activity records fill the second list; the presale label appears only
						// when there is at least one.
						JSONArray acts = data.getJSONArray("acts");
						actRecords.clear();
						if (acts.length() > 0) {
							for (int i = 0; i < acts.length(); i++) {
								JSONObject repoObj = acts.getJSONObject(i);
								HongbaoRecord repo = objectMapper.readValue(repoObj.toString(), HongbaoRecord.class);
								if (!actRecords.contains(repo)) {
									actRecords.add(repo);
								}
							}
							presaleText.setVisibility(View.VISIBLE);
						} else {
							presaleText.setVisibility(View.GONE);
						}
						// Adapters are notified before measuring, so setListViewHeight sees the
						// new item counts.
						couponAdapter.notifyDataSetChanged();
						actAdapter.notifyDataSetChanged();

						setListViewHeight(couponListView);
						setListViewHeight(actListView);

					} else {
						Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// A JSON or mapping failure hides the whole scroll area and shows the error
					// text instead.
					scrollView.setVisibility(View.GONE);
					couponTextView.setVisibility(View.VISIBLE);
					couponTextView.setText(getString(R.string.error_warning));
					e.printStackTrace();
				}
			}
		};

	}

	/**
	 * Gives a ListView a fixed height equal to the sum of its rows so it can sit inside the
	 * ScrollView without scrolling on its own.
	 */
	public final void setListViewHeight(ListView listView) {
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing null builds a fresh row for each position only so that it can be measured.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) uses UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
			// Measuring a coupon row runs getView, which may start a countdown on this throwaway
			// row; that timer is cancelled so it does not keep ticking for a view that is never
			// shown.
			Object tag = listItem.getTag();
			if (tag instanceof CouponAdapter.CouponViewHolder
					&& ((CouponAdapter.CouponViewHolder) tag).countdownTimer != null) {
				((CouponAdapter.CouponViewHolder) tag).countdownTimer.cancel();
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Formats the current time as "yyyy-MM-dd HH:mm:ss" in GMT+08:00, the same pattern and zone
	 * that getResult parses.
	 */
	public final String currentTimeString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Scales a drawable to the display width while keeping its aspect ratio; for example, a 540 px
	 * wide image on a 1080 px display gets a factor of 2.0 on both axes.
	 */
	public final Bitmap loadScaledBitmap(int drawableId) {
		Display d = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		@SuppressWarnings("deprecation") int width = d.getWidth();
		Bitmap src = BitmapFactory.decodeResource(getResources(), drawableId);
		int w = src.getWidth();
		int h = src.getHeight();
		float scaleWidht = (float) width / w;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidht, scaleWidht);
		// The scaled bitmap is copied to ARGB_4444, which stores two bytes per pixel instead of
		// four.
		return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true).copy(Bitmap.Config.ARGB_4444, false);
	}

	/**
	 * Finds all views and attaches both adapters before any data arrives, so the adapters start
	 * with empty lists.
	 */
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);

		headerImage = (ImageView) findViewById(R.id.header_img);
		headerImage.setImageBitmap(loadScaledBitmap(R.drawable.coupon_new_tixing));

		ruleImage = (ImageView) findViewById(R.id.rule_img);
		presaleText = (TextView) findViewById(R.id.yushou);

		couponListView = (ListView) findViewById(R.id.listView);
		actListView = (ListView) findViewById(R.id.listView2);

		couponAdapter = new CouponAdapter();
		couponListView.setAdapter(couponAdapter);

		actAdapter = new ActAdapter();
		actListView.setAdapter(actAdapter);

		swipeRefreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home));
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		couponTextView = (TextView) findViewById(R.id.coupon_tv);
	}

	/**
	 * Posts a grab for one coupon, sending the user id and coupon id as headers with an empty
	 * body.
	 */
	public final void grabCoupon(final int repoId) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("userId", CrashApplication.getInstance().getUid() + "");
		headers.put("repoId", repoId + "");
		String requestUrl = UrlBuilder
				.appendAppParams("https://api.coupon-center.example/apiv3/app/a2i/coupon/index/grab");
		new AuthRequest(context, Request.Method.POST, requestUrl, "coupon_grab", headers, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(CouponCenterActivity.this.context, "领取失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("result=", response);
				try {
					JSONObject result = new JSONObject(response);
					int code = result.getInt("code");
					if (code == 0) {
						// A successful grab sends "coupon_refresh", which differs from the action
						// this activity listens for, so this page is reloaded by the
						// refreshCoupons call below instead.
						Intent intent = new Intent();
						intent.setAction("coupon_refresh");
						sendBroadcast(intent);
						Toast.makeText(CouponCenterActivity.this.context, "领取成功", Toast.LENGTH_SHORT).show();
						// A grabbed coupon no longer needs its reminder, so its id and its
						// notification (id plus 100) are removed.
						if (CrashApplication.getInstance().couponIdList.contains(repoId)) {
							int s = CrashApplication.getInstance().couponIdList.indexOf(repoId);
							CrashApplication.getInstance().couponIdList.remove(s);
							JPushInterface.removeLocalNotification(getApplicationContext(), repoId + 100);
						}
						refreshCoupons(CouponCenterActivity.this);
					} else {
						Toast.makeText(CouponCenterActivity.this.context, result.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Schedules a local notification one minute before the coupon's grab start time.
	 */
	public final void addReminder(HongbaoRecord repo) {
		Date triggerTime = DateUtils.parseDateTime(repo.getGrabStartAt());
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId(0);
		ln.setContent("领券即将开始，赶紧来领吧！");
		ln.setTitle("领券提醒");
		// The notification id is the coupon id plus 100, for example 7 becomes 107; every
		// cancellation in this class uses the same offset.
		ln.setNotificationId(repo.getId() + 100);
		ln.setBroadcastTime(triggerTime.getTime() - 60 * 1000);
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("type", "COUPON_CENTER");
		// The extras mark the notification with type COUPON_CENTER.
		ln.setExtras(new JSONObject(extras).toString());
		JPushInterface.addLocalNotification(getApplicationContext(), ln);
	}

	/**
	 * Static helpers that forward to the instance methods of the given activity.
	 */
	public static void refreshCoupons(CouponCenterActivity activity) {
		activity.loadCoupons();
	}

	public static void resizeListView(CouponCenterActivity activity, ListView listView) {
		activity.setListViewHeight(listView);
	}

	public static void grabCouponFrom(CouponCenterActivity activity, int repoId) {
		activity.grabCoupon(repoId);
	}

	public static void addReminderFrom(CouponCenterActivity activity, HongbaoRecord repo) {
		activity.addReminder(repo);
	}

	/**
	 * Binds couponRecords into rows, choosing the row layout and click action from the record's
	 * status string.
	 */
	public class CouponAdapter extends BaseAdapter {

		/**
		 * Divides two ints to the given number of decimals with HALF_DOWN rounding; for example 1
		 * / 3 at scale 2 gives 0.33, and a negative scale throws.
		 */
		public double divideToDouble(int num1, int num2, int scale) {
			if (scale < 0) {
				throw new IllegalArgumentException("The scale must be a positive integer or zero");
			}
			BigDecimal b1 = new BigDecimal(String.valueOf(num1));
			BigDecimal b2 = new BigDecimal(String.valueOf(num2));
			return b1.divide(b2, scale, BigDecimal.ROUND_HALF_DOWN).doubleValue();
		}

		@Override
		public int getCount() {
			return couponRecords.size();
		}

		@Override
		public HongbaoRecord getItem(int position) {
			return couponRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through CouponViewHolder; every status branch resets the visibility it
		 * depends on, because a recycled row may still carry another status's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CouponViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.my_red_packet_item, null);
				holder = new CouponViewHolder();
				holder.scopeText = (TextView) convertView.findViewById(R.id.scope_tv);
				holder.titleImage = (ImageView) convertView.findViewById(R.id.title_tv);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.useRuleText = (TextView) convertView.findViewById(R.id.use_rule);
				holder.moneyText = (TextView) convertView.findViewById(R.id.money);
				holder.countdownText = (TextView) convertView.findViewById(R.id.countdown);
				holder.numberText = (TextView) convertView.findViewById(R.id.number);
				holder.statusText = (TextView) convertView.findViewById(R.id.image_tv);
				holder.useImage = (ImageView) convertView.findViewById(R.id.use);
				holder.statusImage = (ImageView) convertView.findViewById(R.id.image);
				holder.progressBgImage = (ImageView) convertView.findViewById(R.id.image_bg);
				holder.progressFillImage = (ImageView) convertView.findViewById(R.id.image_bg1);
				holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
				holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);

				convertView.setTag(holder);
			} else {
				holder = (CouponViewHolder) convertView.getTag();
			}
			final CouponViewHolder timerHolder = holder;
			// A recycled row may still own a running countdown from its previous record, so it is
			// stopped before rebinding.
			if (holder.countdownTimer != null) {
				holder.countdownTimer.cancel();
			}
			if (couponRecords.size() > 0) {
				final HongbaoRecord record = couponRecords.get(position);
				// An "enrollment" scope hides the spending rule; any other scope shows "满 symbol
				// sumCondition 可用".
				if ("enrollment".equals(record.getScope())) {
					holder.titleImage.setBackgroundResource(R.drawable.xianding);
					holder.useRuleText.setVisibility(View.GONE);
				} else {
					holder.useRuleText.setVisibility(View.VISIBLE);
					holder.useRuleText.setText(
							"满" + getString(R.string.teacher_withdraw_fuhao) + record.getSumCondition() + "可用");
					holder.titleImage.setBackgroundResource(R.drawable.manjian);
				}
				holder.timeText.setText(record.getStartAt() + "-" + record.getEndAt());
				holder.moneyText.setText(getString(R.string.teacher_withdraw_fuhao) + String.valueOf(record.getPrice()));
				holder.scopeText.setText(String.valueOf(record.getLabel()));

				// Status "0" means grabbing has not started: the details are hidden and a
				// countdown to the grab start is shown.
				if ("0".equals(record.getStatus())) {
					holder.detailLayout.setVisibility(View.GONE);
					holder.countdownText.setVisibility(View.VISIBLE);
					Date grabStartTime = DateUtils.parseDateTime(record.getGrabStartAt());
					Date now = new Date();
					// Seconds until the grab start, truncated toward zero; a start time that has
					// already passed gives zero or a negative value.
					long seconds = (grabStartTime.getTime() - now.getTime()) / 1000;
					// The timer lasts the whole remaining time in whole seconds and ticks once per
					// second.
					holder.countdownTimer = new CountDownTimer(seconds * 1000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							// 页面已销毁时取消倒计时
							if (CouponCenterActivity.this.isDestroyed()) {
								cancel();
								return;
							}
							// The last sub-second tick is skipped, so the text keeps its final
							// whole-second value until onFinish.
							if (millisUntilFinished < 1000) return;
							timerHolder.countdownText.setText(DateUtils.formatCountdown(millisUntilFinished));
						}

						@Override
						public void onFinish() {
							// When the countdown ends the whole page is reloaded so the row is
							// rebound with fresh data.
							refreshCoupons(CouponCenterActivity.this);
						}
					};
					// A timer whose remaining time is zero or negative is created but never
					// started.
					if (seconds > 0) {
						holder.countdownTimer.start();
					}
					holder.statusImage.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.VISIBLE);
					// Under 60 s the label reads "即将开领" whatever the reminder state; otherwise it
					// shows "取消提醒" when a reminder is already saved, or "提醒" when none is.
					if (seconds < 60) {
						holder.statusText.setText("即将开领");
					} else {
						if (CrashApplication.getInstance().couponIdList.contains(record.getId())) {
							holder.statusText.setText("取消提醒");
						} else {
							holder.statusText.setText("提醒");
						}
					}
					holder.useImage.setVisibility(View.GONE);
				} else if ("1".equals(record.getStatus())) {
					holder.statusImage.setVisibility(View.GONE);
					holder.statusText.setText("立即领取");
					holder.statusText.setVisibility(View.VISIBLE);
					holder.useImage.setVisibility(View.GONE);
					holder.detailLayout.setVisibility(View.VISIBLE);
					holder.countdownText.setVisibility(View.GONE);
					// The background bar is fixed at 100 × 20 px, so a fill width equal to the
					// percentage draws the claimed share to scale.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 20);
					holder.progressBgImage.setLayoutParams(params);
					// For example, an initial inventory of 200 with 150 remaining gives 50 / 200 =
					// 0.25, so percent is 25.0.
					double content = divideToDouble(record.getInitInventory() - record.getRemainInventory(),
							record.getInitInventory(), 2);
					Log.i("ssss", "" + content);
					double percent = Math.round(content * 100);
					// The text before the decimal point of percent is used as the fill width, so
					// 25.0 becomes 25 px.
					RelativeLayout.LayoutParams cc = new RelativeLayout.LayoutParams(
							Integer.parseInt(String.valueOf(percent).substring(0, String.valueOf(percent).indexOf("."))),
							20);
					holder.progressFillImage.setLayoutParams(cc);
					// When nothing has been claimed, both bars are hidden and "暂无人领取" is shown
					// instead of a percentage.
					if (record.getInitInventory() == record.getRemainInventory()) {
						holder.numberText.setText("暂无人领取");
						holder.progressBgImage.setVisibility(View.GONE);
						holder.progressFillImage.setVisibility(View.GONE);
					} else {
						holder.numberText.setText("已有"
								+ Integer.parseInt(String.valueOf(percent).substring(0, String.valueOf(percent).indexOf(".")))
								+ "%的人领取");
						holder.progressBgImage.setVisibility(View.VISIBLE);
						holder.progressFillImage.setVisibility(View.VISIBLE);
					}
				} else if ("2".equals(record.getStatus())) {
					holder.detailLayout.setVisibility(View.GONE);
					holder.countdownText.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.GONE);
					holder.useImage.setVisibility(View.GONE);
					holder.statusImage.setVisibility(View.VISIBLE);
					holder.statusImage.setBackgroundResource(R.drawable.yilingqu);
				} else if ("3".equals(record.getStatus())) {
					holder.detailLayout.setVisibility(View.GONE);
					holder.countdownText.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.GONE);
					holder.useImage.setVisibility(View.GONE);
					holder.statusImage.setVisibility(View.VISIBLE);
					holder.statusImage.setBackgroundResource(R.drawable.yilingqu);
				} else if ("4".equals(record.getStatus())) {
					holder.detailLayout.setVisibility(View.GONE);
					holder.countdownText.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.GONE);
					holder.useImage.setVisibility(View.GONE);
					holder.statusImage.setVisibility(View.VISIBLE);
					holder.statusImage.setBackgroundResource(R.drawable.yiwancheng);
				}
				// The listener is reattached on every bind so it captures this position's record;
				// taps are ignored for statuses other than "0" and "1".
				holder.statusText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("0".equals(record.getStatus())) {
							Date grabStartTime = DateUtils.parseDateTime(record.getGrabStartAt());
							Date now = new Date();
							// The time left is recomputed at tap time instead of reusing the value
							// from binding.
							long seconds = (grabStartTime.getTime() - now.getTime()) / 1000;
							// With a reminder saved, a tap removes it and cancels its
							// notification; outside the last minute it also shows the cancelled
							// dialog.
							if (CrashApplication.getInstance().couponIdList.contains(record.getId())) {
								if (seconds < 60) {
									Toast.makeText(context, "领券即将开始", Toast.LENGTH_SHORT).show();
									int s = CrashApplication.getInstance().couponIdList.indexOf(record.getId());
									CrashApplication.getInstance().couponIdList.remove(s);
									JPushInterface.removeLocalNotification(getApplicationContext(), record.getId() + 100);
								} else {
									dialog(2);
									int s = CrashApplication.getInstance().couponIdList.indexOf(record.getId());
									CrashApplication.getInstance().couponIdList.remove(s);
									JPushInterface.removeLocalNotification(getApplicationContext(), record.getId() + 100);
								}
							} else {
								// Without a reminder, a tap in the last minute only shows a toast;
								// otherwise it schedules the notification, shows the confirmation
								// and saves the id.
								if (seconds < 60) {
									Toast.makeText(context, "领券即将开始", Toast.LENGTH_SHORT).show();
								} else {
									addReminderFrom(CouponCenterActivity.this, record);
									dialog(1);
									CrashApplication.getInstance().couponIdList.add(record.getId());
								}
							}
							// Rebinding updates the label between "提醒" and "取消提醒".
							couponAdapter.notifyDataSetChanged();
						} else if ("1".equals(record.getStatus())) {
							// Status "1" asks for confirmation before grabCoupon runs.
							dialogss(record.getId());
						}
					}
				});
				return convertView;
			}
			return convertView;
		}

		public class CouponViewHolder {

			public ImageView statusImage;
			public ImageView useImage;
			public ImageView titleImage;
			public ImageView progressBgImage;
			public ImageView progressFillImage;

			public TextView useRuleText;
			public TextView scopeText;
			public TextView timeText;
			public TextView statusText;
			public TextView moneyText;
			public TextView numberText;
			public TextView countdownText;

			/**
			 * Timer owned by the row currently bound to this holder; it is cancelled on rebinding
			 * and during height measurement.
			 */
			public CountDownTimer countdownTimer;

			public LinearLayout detailLayout;
			public RelativeLayout progressLayout;
		}
	}

	/**
	 * Binds actRecords into activity rows with a cover image and opens the purchase page on tap.
	 */
	public class ActAdapter extends BaseAdapter {
		public ImageLoader imageLoader = ImageLoader.getInstance();
		public DisplayImageOptions displayOptions;
		public ImageLoadingListener displayListener = new FadeInDisplayListener();

		@Override
		public int getCount() {
			return actRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return actRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ActViewHolder holder = null;
			if (convertView == null) {
				holder = new ActViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.coupon_center_item, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.coupon_titile);
				holder.useText = (TextView) convertView.findViewById(R.id.use);
				holder.snText = (TextView) convertView.findViewById(R.id.sn);
				holder.couponImage = (ImageView) convertView.findViewById(R.id.imageView);
				holder.stateImage = (ImageView) convertView.findViewById(R.id.coupon_state_img);
				holder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_relativelayout);
				convertView.setTag(holder);
			} else {
				holder = (ActViewHolder) convertView.getTag();
			}
			if (actRecords.size() > 0) {
				final HongbaoRecord record = actRecords.get(position);
				// A blank remark falls back to the fixed slogan text.
				if (StringUtils.isNotBlank(record.getRemark())) {
					holder.snText.setText("" + record.getRemark());
				} else {
					holder.snText.setText("买的越多, 优惠越多!");
				}
				holder.titleText.setText(record.getTitle());
				// A non-blank cover URL is loaded through the shared ImageLoader with a fade-in
				// listener.
				if (StringUtils.isNotBlank(record.getCover())) {
					imageLoader.displayImage(record.getCover(),
							holder.couponImage, displayOptions, displayListener);
				} else {
					// Without a cover, any pending load for this reused ImageView is cancelled and
					// the image cleared so an earlier row's cover cannot appear, and the default
					// background is shown.
					imageLoader.cancelDisplayTask(holder.couponImage);
					holder.couponImage.setImageDrawable(null);
					holder.couponLayout.setBackgroundResource(R.drawable.coupon_new);
				}

				holder.couponLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the record's phase and its remark, or an empty string when the
						// remark is blank, to CouponPayActivity.
						Intent intent = new Intent(context, CouponPayActivity.class);
						intent.putExtra("phase", record.getPhase());
						if (StringUtils.isNotBlank(record.getRemark())) {
							intent.putExtra("remark", "" + record.getRemark());
						} else {
							intent.putExtra("remark", "");
						}
						startActivity(intent);
					}
				});
				return convertView;
			}
			return convertView;
		}

		public class ActViewHolder {
			public TextView titleText;
			public TextView subtitleText;
			public TextView snText;
			public TextView detailText;
			public TextView priceText;
			public TextView useText;
			public ImageView couponImage;
			public ImageView stateImage;
			public RelativeLayout couponLayout;
		}
	}
}
