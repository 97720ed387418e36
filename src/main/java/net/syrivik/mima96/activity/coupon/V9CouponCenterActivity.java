/*
 * Shows a coupon center screen that loads two coupon lists from the server and shows them in two
 * ListViews: coupons to grab and activity coupons. A load runs in onCreate, on pull-to-refresh, on
 * a "coupon_course_orders" broadcast, when a row's countdown ends and after a successful grab.
 * Each load refills grabRecords and actRecords, redraws both adapters and sizes each ListView to
 * hold all its rows. It also prunes the application-wide couponIdList of reminders for coupons no
 * longer listed. Grab rows let the user set or cancel a JPush local reminder, whose notification
 * id is the coupon id plus 100, or claim a coupon through a confirm dialog followed by a POST.
 */
package net.syrivik.mima96.activity.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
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

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.common.DateUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.text.DateFormat;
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

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CouponPayActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.HongbaoRecord;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版优惠券中心
 */
public class V9CouponCenterActivity extends Activity {

    /**
     * The activity itself, used to inflate views, build dialogs and show toasts from the adapters
     * and request callbacks.
     */
    public Context mContext;
    /**
     * Rows of ActCouponAdapter; cleared and refilled from the "acts" array on every successful
     * load.
     */
    public List<HongbaoRecord> actRecords = new ArrayList<HongbaoRecord>();
    /**
     * Rows of GrabCouponAdapter; cleared and refilled from the "hongbaoRepos" array on every
     * successful load.
     */
    public List<HongbaoRecord> grabRecords = new ArrayList<HongbaoRecord>();
    /**
     * Ids from the latest "hongbaoRepos" array, kept only so the load can drop stored reminders
     * whose coupon is gone.
     */
    public List<Integer> grabIds = new ArrayList<Integer>();
    public ListView grabListView, actListView;
    public SwipeRefreshLayout refreshLayout;
    public ScrollView scrollView;
    public ImageView headerImage;
    public TextView yushouText;
    public ProgressBar progressBar;
    public TextView couponText;
    public GrabCouponAdapter grabAdapter;
    public ActCouponAdapter actAdapter;
    public LinearLayout noDataLayout;
    /**
     * Holds the most recently created dialog. Each of the three dialog methods replaces it, and
     * their buttons dismiss whatever it holds at click time.
     */
    public AlertDialog dialog;
    public ImageView ruleImage;
    public ImageButton backButton;
    public Calendar startCalendar, endCalendar;
    public int pageIndex;
    public View dialogView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_coupon_center);
        StatusBarHelper.setStatusBar(this, true);
        mContext = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("coupon_course_orders");
        // The filter has a single action, and the exported flag lets broadcasts from outside this
        // app reach the receiver too.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
        initViews();
        bindListeners();
        loadCouponCenter();
    }

    /**
     * Reloads the whole center when the "coupon_course_orders" broadcast arrives; registered in
     * onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("coupon_course_orders")) {
                loadCouponCenter();
            }

        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        //统计
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //统计
        Countly.sharedInstance().onStop();
    }

    /**
     * Needs initViews to have run, since every listener is set on a field that initViews assigns.
     */
    public final void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCouponCenter();
            }
        });

        ruleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rules text is passed to dialogs, which shows it under a fixed title with a
                // single dismiss button.
                dialogs("1、领取方式\n" +
                        "领券中心包含面额不等的优惠券，是系统生成发送的，用户可自行领取，\n" +
                        "2、使用条件\n" +
                        "·优惠券可用于指定课程的优惠或满减优惠，可与用户积分叠加使用；\n" +
                        "·若使用优惠券，在课程详情页【新生报名】时，请选择您要使用的优惠券，可在抵扣优惠金额后支付。\n" +
                        "·同一订单中仅可使用1张优惠券\n" +
                        "·优惠券不找零，不兑现，不可合并使用，不可转赠");
            }
        });

    }

    /**
     * Both adapters are attached before any data arrives, so they first report zero rows from the
     * empty lists.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        headerImage = (ImageView) findViewById(R.id.header_img);
        ruleImage = (ImageView) findViewById(R.id.rule_img);
        yushouText = (TextView) findViewById(R.id.yushou);
        grabListView = (ListView) findViewById(R.id.listView);
        actListView = (ListView) findViewById(R.id.listView2);
        grabAdapter = new GrabCouponAdapter();
        grabListView.setAdapter(grabAdapter);
        actAdapter = new ActCouponAdapter();
        actListView.setAdapter(actAdapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        couponText = (TextView) findViewById(R.id.coupon_tv);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
        // The no-data panel stays hidden until a successful load finds one of the two arrays
        // empty.
        noDataLayout.setVisibility(View.GONE);

    }

    /**
     * Sends an authenticated GET for the current user and rebuilds both lists from the reply; may
     * be called again while earlier timers or requests are still live.
     */
    public final void loadCouponCenter() {

        // The user id is appended to the path directly after the "u" segment; UrlBuilder then adds
        // the app's common query parameters.
        String url = UrlBuilder.appendAppParams("https://api.learning-app.example/apiv3/app/a2i/coupon/index/u" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        // The two overrides receive the outcome of this GET; both touch views, so initViews must
        // already have run.
        new AuthRequest(mContext, Request.Method.GET, url, "coupon_center", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Stops the pull-to-refresh spinner, which would otherwise keep spinning after a
                // failed refresh.
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                couponText.setVisibility(View.VISIBLE);
                couponText.setText(getString(R.string.error_warning));
            }

            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Lets records carry JSON fields that HongbaoRecord does not declare without
                    // failing the parse.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // A nonzero code only shows the server's message; lists and views keep their
                    // previous state.
                    if (code == 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        couponText.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        JSONObject jsonObject = json.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("hongbaoRepos");
                        // Clearing first keeps repeated loads from piling up rows; grabIds is
                        // rebuilt alongside for the pruning step below.
                        grabRecords.clear();
                        grabIds.clear();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject job = jsonArray.getJSONObject(i);
                                HongbaoRecord record = objectMapper.readValue(job.toString(), HongbaoRecord.class);
                                // Deduplication relies on HongbaoRecord's equals; grabIds is
                                // deduplicated separately by id.
                                if (!grabRecords.contains(record)) {
                                    grabRecords.add(record);
                                }
                                if (!grabIds.contains(record.getId())) {
                                    grabIds.add(record.getId());
                                }
                            }
                            headerImage.setVisibility(View.VISIBLE);
                        } else {
                            // The no-data panel is shown when either array is empty, not only when
                            // both are.
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                        //移除不存在的id
                        if (CrashApplication.getInstance().couponIdList.size() > 0) {
                            // Removal goes through the iterator to avoid a
                            // ConcurrentModificationException. If "hongbaoRepos" was empty,
                            // grabIds is empty too, so every stored reminder is dropped.
                            Iterator<Integer> iterator = CrashApplication.getInstance().couponIdList.iterator();
                            while (iterator.hasNext()) {
                                Integer id = iterator.next();
                                if (!grabIds.contains(id)) {
                                    iterator.remove();
                                    Log.e("======", id + "已经移除");
                                    // Notification ids are the coupon id plus 100, the same rule
                                    // scheduleReminder uses; coupon 7 maps to notification 107.
                                    JPushInterface.removeLocalNotification(getApplicationContext(), id + 100);
                                }
                            }
                        }

                        JSONArray jsonArray1 = jsonObject.getJSONArray("acts");
                        actRecords.clear();
                        if (jsonArray1.length() > 0) {
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject job = jsonArray1.getJSONObject(i);
                                HongbaoRecord record = objectMapper.readValue(job.toString(), HongbaoRecord.class);
                                if (!actRecords.contains(record)) {
                                    actRecords.add(record);
                                }
                            }
                            yushouText.setVisibility(View.VISIBLE);
                        } else {
                            yushouText.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        // Adapters are notified before resizing, because resizeListView measures
                        // rows that the adapters build from the refilled lists.
                        grabAdapter.notifyDataSetChanged();
                        actAdapter.notifyDataSetChanged();
                        resizeListView(grabListView);
                        resizeListView(actListView);
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse or mapping failure hides the whole scroll content and shows the
                    // error text in its place.
                    scrollView.setVisibility(View.GONE);
                    couponText.setVisibility(View.VISIBLE);
                    couponText.setText(getString(R.string.error_warning));
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 正在抢红包适配器
     */
    public class GrabCouponAdapter extends BaseAdapter {

        /**
         * Caches a grab row's child views and the countdown timer currently bound to that row.
         */
        public class GrabCouponHolder {
            public TextView timeText;
            public ImageView titleImage;
            public TextView useRuleText;
            public TextView scopeText;
            public TextView moneyText;
            public TextView countdownText;
            public TextView imageText;
            public TextView numberText;
            public ImageView useImage, image, imageBg, imageBg1;
            public RelativeLayout rootLayout;
            public LinearLayout contentLayout;
            /**
             * Timer bound to the row's current record; it is cancelled whenever the row is rebound
             * or measured.
             */
            public CountDownTimer countDownTimer;
        }

        /**
         * Divides i by a in BigDecimal at digs decimals, rounding halves down. For example 1/8 =
         * 0.125 gives 0.12 and 1/3 gives 0.33; an a of 0 raises ArithmeticException.
         */
        public double divide3(int i, int a, int digs) {
            if (digs < 0) {
                throw new IllegalArgumentException("The scale must be a positive integer or zero");
            }
            BigDecimal b1 = new BigDecimal(String.valueOf(i));
            BigDecimal b2 = new BigDecimal(String.valueOf(a));
            return b1.divide(b2, digs, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        }

        @Override
        public int getCount() {
            return grabRecords.size();
        }

        @Override
        public HongbaoRecord getItem(int position) {
            return grabRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Builds or reuses a row and styles it by the record's status string: "0" upcoming,
            // "1" open to grab, "2"/"3" claimed image, "4" completed image.
            GrabCouponHolder holder = null;
            View view = convertView;
            if (view == null) {
                holder = new GrabCouponHolder();
                // Inflated without a parent, so the row keeps whatever size the ListView gives it.
                view = LayoutInflater.from(mContext).inflate(net.syrivik.mima96.R.layout.my_red_packet_item, null);

                holder.timeText = (TextView) view.findViewById(R.id.time);
                holder.titleImage = (ImageView) view.findViewById(R.id.title_tv);
                holder.useRuleText = (TextView) view.findViewById(R.id.use_rule);
                holder.scopeText = (TextView) view.findViewById(R.id.scope_tv);
                holder.moneyText = (TextView) view.findViewById(R.id.money);
                holder.countdownText = (TextView) view.findViewById(R.id.countdown);
                holder.numberText = (TextView) view.findViewById(R.id.number);
                holder.imageText = (TextView) view.findViewById(R.id.image_tv);
                holder.useImage = (ImageView) view.findViewById(R.id.use);
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.imageBg = (ImageView) view.findViewById(R.id.image_bg);
                holder.imageBg1 = (ImageView) view.findViewById(R.id.image_bg1);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
                holder.rootLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
                view.setTag(holder);

            } else {
                holder = (GrabCouponHolder) view.getTag();
            }
            // A reused row may still have a timer from its previous record; cancelling it stops
            // that timer from writing into the reused row.
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
            }

            if (grabRecords.size() > 0) {
                final HongbaoRecord record = grabRecords.get(position);
                final GrabCouponHolder finalHolder = holder;
                // Enrollment-scope coupons hide the minimum-spend line; all other scopes show it
                // with the record's sum condition.
                if ("enrollment".equals(record.getScope())) {
                    finalHolder.titleImage.setBackgroundResource(R.drawable.xianding);
                    finalHolder.useRuleText.setVisibility(View.GONE);
                } else {
                    finalHolder.useRuleText.setVisibility(View.VISIBLE);
                    finalHolder.useRuleText.setText("满" + getString(R.string.teacher_withdraw_fuhao) + record.getSumCondition()
                            + "可用");
                    finalHolder.titleImage.setBackgroundResource(R.drawable.manjian);
                }
                finalHolder.timeText.setText(record.getStartAt() + "-" + record.getEndAt());
                finalHolder.moneyText.setText(getString(R.string.teacher_withdraw_fuhao) + record.getPrice());
                finalHolder.scopeText.setText(record.getLabel() + "");
                // Upcoming coupon: hides the progress section and shows a countdown to the grab
                // start time.
                if ("0".equals(record.getStatus())) {//未来
                    finalHolder.contentLayout.setVisibility(View.GONE);
                    finalHolder.countdownText.setVisibility(View.VISIBLE);
                    final Date startTime = DateUtils.parseDateTime(record.getGrabStartAt());
                    Date curDate = new Date();
                    // Whole seconds until the start, truncated; a start 90.5 s away gives 90, and
                    // a start in the past gives zero or less.
                    long diff = (startTime.getTime() - curDate.getTime()) / 1000;
                    // Runs for diff seconds, ticking once a second; diff 90 makes a 90000 ms
                    // timer.
                    finalHolder.countDownTimer = new CountDownTimer(diff * 1000, 1000) {
                        @Override
                        public void onFinish() {
                            // When the countdown ends the center is reloaded, so the server's new
                            // status replaces the countdown.
                            loadCouponCenter();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Stops ticking once the activity is destroyed, since the timer would
                            // otherwise keep updating views of a finished screen.
                            if (V9CouponCenterActivity.this.isDestroyed()) {
                                cancel();
                                return;
                            }
                            // The last tick, under a second, is skipped so the text is not updated
                            // with a sub-second remainder before onFinish reloads.
                            if (millisUntilFinished < 1000) {
                                return;
                            }
                            finalHolder.countdownText.setText(DateUtils.formatCountdown(millisUntilFinished));
                        }
                    };
                    // Started only for a future start, so a past start leaves the countdown text
                    // untouched.
                    if (diff > 0) {
                        finalHolder.countDownTimer.start();
                    }
                    finalHolder.image.setVisibility(View.GONE);
                    finalHolder.imageText.setVisibility(View.VISIBLE);
                    // Under a minute the label reads "即将开领" whatever the reminder state; otherwise
                    // it reflects whether the id is in couponIdList.
                    if (diff < 60) {
                        finalHolder.imageText.setText("即将开领");
                    } else if (CrashApplication.getInstance().couponIdList.contains(record.getId())) {
                        finalHolder.imageText.setText("取消提醒");
                    } else {
                        finalHolder.imageText.setText("提醒");
                    }
                    finalHolder.useImage.setVisibility(View.GONE);

                } else if ("1".equals(record.getStatus())) {//正在抢
                    finalHolder.image.setVisibility(View.GONE);
                    finalHolder.imageText.setText("立即领取");
                    finalHolder.imageText.setVisibility(View.VISIBLE);
                    finalHolder.useImage.setVisibility(View.GONE);
                    finalHolder.contentLayout.setVisibility(View.VISIBLE);
                    finalHolder.countdownText.setVisibility(View.GONE);
                    // The bar's track is fixed at 100 by 20 pixels, so the fill width below in
                    // pixels equals the claimed percentage.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 20);
                    finalHolder.imageBg.setLayoutParams(layoutParams);
                    // Share already claimed. With 200 issued and 150 left, divide3(50, 200, 2) =
                    // 0.25, so per = 25.0.
                    double div = divide3(record.getInitInventory() - record.getRemainInventory(), record.getInitInventory(), 2);
                    Log.i("ssss", div + "");
                    double per = Math.round(div * 100);
                    // per is a double such as 25.0; cutting its string at the dot yields 25, the
                    // fill width in pixels.
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams
                            (Integer.parseInt(String.valueOf(per).substring(0, String.valueOf(per).indexOf("."))), 20);
                    finalHolder.imageBg1.setLayoutParams(layoutParams1);
                    // Nothing claimed yet: both bar images are hidden and a "none claimed" text is
                    // shown in place of the percentage.
                    if (record.getInitInventory() == record.getRemainInventory()) {
                        finalHolder.numberText.setText("暂无人领取");
                        finalHolder.imageBg.setVisibility(View.GONE);
                        finalHolder.imageBg1.setVisibility(View.GONE);
                    } else {
                        finalHolder.numberText.setText("已有" + Integer.parseInt(String.valueOf(per).substring(0,
                                String.valueOf(per).indexOf("."))) + "%的人领取");
                        finalHolder.imageBg.setVisibility(View.VISIBLE);
                        finalHolder.imageBg1.setVisibility(View.VISIBLE);
                    }
                } else if ("2".equals(record.getStatus())) {
                    finalHolder.contentLayout.setVisibility(View.GONE);
                    finalHolder.countdownText.setVisibility(View.GONE);
                    finalHolder.imageText.setVisibility(View.GONE);
                    finalHolder.useImage.setVisibility(View.GONE);
                    finalHolder.image.setVisibility(View.VISIBLE);
                    finalHolder.image.setBackgroundResource(R.drawable.yilingqu);
                } else if ("3".equals(record.getStatus())) {//已领取
                    finalHolder.contentLayout.setVisibility(View.GONE);
                    finalHolder.countdownText.setVisibility(View.GONE);
                    finalHolder.imageText.setVisibility(View.GONE);
                    finalHolder.useImage.setVisibility(View.GONE);
                    finalHolder.image.setVisibility(View.VISIBLE);
                    finalHolder.image.setBackgroundResource(R.drawable.yilingqu);
                } else if ("4".equals(record.getStatus())) {//已完成
                    finalHolder.contentLayout.setVisibility(View.GONE);
                    finalHolder.countdownText.setVisibility(View.GONE);
                    finalHolder.imageText.setVisibility(View.GONE);
                    finalHolder.useImage.setVisibility(View.GONE);
                    finalHolder.image.setVisibility(View.VISIBLE);
                    finalHolder.image.setBackgroundResource(R.drawable.yiwancheng);
                }

                // The click is judged on the record's status, and for "0" the time left is
                // recomputed at click time rather than taken from bind time.
                finalHolder.imageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("0".equals(record.getStatus())) {
                            // Recomputing here means a row bound several minutes earlier still
                            // applies the one-minute rule correctly.
                            final Date startTime = DateUtils.parseDateTime(record.getGrabStartAt());
                            Date curDate = new Date();
                            long diff = (startTime.getTime() - curDate.getTime()) / 1000;
                            if (CrashApplication.getInstance().couponIdList.contains(record.getId())) {
                                if (diff < 60) {
                                    Toast.makeText(mContext, "领券即将开始", Toast.LENGTH_SHORT).show();
                                    // Removing by the position from indexOf deletes the matching
                                    // element; passing an int id to remove would be taken as a
                                    // position.
                                    int assIndex = CrashApplication.getInstance().couponIdList.indexOf(
                                            record.getId());
                                    CrashApplication.getInstance().couponIdList.remove(assIndex);
                                    JPushInterface.removeLocalNotification(getApplicationContext(), record.getId() + 100);
                                } else {
                                    // Cancels a reminder that is more than a minute away,
                                    // confirming with the "cancelled" dialog before dropping its
                                    // id and notification.
                                    dialog(2);
                                    int ass = CrashApplication.getInstance().couponIdList.indexOf(record.getId());
                                    CrashApplication.getInstance().couponIdList.remove(ass);
                                    JPushInterface.removeLocalNotification(getApplicationContext(), record.getId() + 100);
                                }
                            } else {
                                if (diff < 60) {
                                    Toast.makeText(mContext, "领券即将开始", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Schedules the local notification, confirms it, then records
                                    // the id so later bindings show the cancel label.
                                    scheduleReminder(record);
                                    dialog(1);
                                    CrashApplication.getInstance().couponIdList.add(record.getId());
                                }

                            }
                            // Redraws the list so this row's label reflects the updated reminder
                            // list.
                            grabAdapter.notifyDataSetChanged();
                        } else if ("1".equals(record.getStatus())) {
                            // Open coupons ask for confirmation first; grabCoupon runs only from
                            // that dialog's confirm button.
                            dialogss(record.getId());
                        }
                    }
                });
            }
            return view;
        }
    }


    /**
     * 活动优惠券适配器
     */
    public class ActCouponAdapter extends BaseAdapter {

        public DisplayImageOptions displayOptions;
        public ImageLoader imageLoader;
        public ImageLoadingListener loadCallback;

        /**
         * Uses the shared ImageLoader instance and a fade-in listener for every cover image this
         * adapter loads.
         */
        public ActCouponAdapter() {
            imageLoader = ImageLoader.getInstance();
            loadCallback = new FadeInDisplayListener();
        }

        public class ActCouponHolder {
            public TextView titleText;
            public TextView subText;
            public TextView extraText;
            public TextView valueText;
            public TextView useText;
            public TextView serialText;
            public ImageView coverImage;
            public ImageView stateImage;
            public RelativeLayout itemLayout;
            public Drawable defaultBackground;
        }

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ActCouponHolder holder = null;
            View view = convertView;
            if (view == null) {
                holder = new ActCouponHolder();
                view = LayoutInflater.from(mContext).inflate(net.syrivik.mima96.R.layout.coupon_center_item, null);
                holder.titleText = (TextView) view.findViewById(R.id.coupon_titile);
                holder.useText = (TextView) view.findViewById(R.id.use);
                holder.serialText = (TextView) view.findViewById(R.id.sn);
                holder.coverImage = (ImageView) view.findViewById(R.id.imageView);
                holder.stateImage = (ImageView) view.findViewById(R.id.coupon_state_img);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.coupon_relativelayout);
                // Captured once per inflated row so a reused row can get its layout background
                // back after being given the fallback coupon image.
                holder.defaultBackground = holder.itemLayout.getBackground();
                view.setTag(holder);

            } else {
                holder = (ActCouponHolder) view.getTag();
            }

            if (actRecords.size() > 0) {
                final HongbaoRecord record = actRecords.get(position);
                if (StringUtils.isNotBlank(record.getRemark())) {
                    holder.serialText.setText("" + record.getRemark());
                } else {
                    holder.serialText.setText("买的越多, 优惠越多!");
                }
                holder.titleText.setText(record.getTitle());
                // With a cover the row gets its original background and the image loads into the
                // cover view.
                if (StringUtils.isNotBlank(record.getCover())) {
                    holder.itemLayout.setBackground(holder.defaultBackground);
                    imageLoader.displayImage(record.getCover(), holder.coverImage, displayOptions, loadCallback);
                } else {
                    // Without a cover, any pending load for a reused row is cancelled so an older
                    // image cannot land here, then the fallback background is used.
                    imageLoader.cancelDisplayTask(holder.coverImage);
                    holder.coverImage.setImageDrawable(null);
                    holder.itemLayout.setBackgroundResource(R.drawable.coupon_new);
                }
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the pay screen with the record's phase and its remark, sending an
                        // empty remark when the remark is blank.
                        Intent intent = new Intent(mContext, CouponPayActivity.class);
                        intent.putExtra("phase", record.getPhase());
                        if (StringUtils.isNotBlank(record.getRemark())) {
                            intent.putExtra("remark", "" + record.getRemark());
                        } else {
                            intent.putExtra("remark", "");
                        }
                        startActivity(intent);
                    }
                });
            }
            return view;
        }


    }


    /**
     * Shows the reminder result: 1 means a reminder was set, any other value means it was
     * cancelled.
     */
    public void dialog(int arg) {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.coupon_center_dialog, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.content);
        if (arg == 1) {//设置闹钟
            textView.setText("提醒已设置\n将在领券前一分钟提醒你");
        } else {//取消
            textView.setText("提醒已取消");
        }

        // The content is set after show(), because AlertDialog installs its own layout when first
        // shown and would replace an earlier view.
        dialog = new AlertDialog.Builder(mContext, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Shows str under the coupon-rules title with only a dismiss button; dialog's value at click
     * time is what gets dismissed.
     */
    public void dialogs(String str) {

        dialogView = LayoutInflater.from(mContext).inflate(R.layout.v9_common_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView content = (TextView) dialogView.findViewById(R.id.intro);
        TextView cancel = (TextView) dialogView.findViewById(R.id.direction);
        TextView sure = (TextView) dialogView.findViewById(R.id.know);
        title.setText("优惠券领取规则");
        sure.setVisibility(View.VISIBLE);
        content.setText(str);
        content.setTextSize(14);
        cancel.setVisibility(View.GONE);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(mContext, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Confirm dialog for claiming coupon id; confirm sends the grab request and closes, cancel
     * only closes.
     */
    public void dialogss(final int id) {

        dialogView = LayoutInflater.from(mContext).inflate(R.layout.bind_phone_sure_dialog, null);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView cancle = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title = (TextView) dialogView.findViewById(R.id.title1);
        TextView content = (TextView) dialogView.findViewById(R.id.title2);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title3);
        title.setText("温馨提示");
        content.setText("您确定领取吗");
        sure.setText("确定");
        title2.setVisibility(View.GONE);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent before dismissing; its result arrives later through
                // grabCoupon's callbacks.
                grabCoupon(id);
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(mContext, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * 根据ListView的所有子项的高度设置其高度
     *
     * @param listView
     */
    public final void resizeListView(ListView listView) {
        // Sets the list's height to the sum of its row heights plus dividers, so it shows every
        // row without scrolling itself. Three 120-pixel rows and a 2-pixel divider give 364.
        Adapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = mAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            // Passing null forces a fresh row each time, so measurement never disturbs rows on
            // screen. It runs the full binding, though, so the countdown timer it starts for a
            // status "0" grab row is cancelled again below.
            View listItem = mAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
            Object tag = listItem.getTag();
            if (tag instanceof GrabCouponAdapter.GrabCouponHolder
                    && ((GrabCouponAdapter.GrabCouponHolder) tag).countDownTimer != null) {
                ((GrabCouponAdapter.GrabCouponHolder) tag).countDownTimer.cancel();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With no rows the divider term goes negative, so the height becomes minus one divider
        // height.
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * POSTs the user id and coupon id; on success it notifies listeners, drops any reminder for
     * that coupon and reloads the center.
     */
    public final void grabCoupon(final int repoId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + CrashApplication.getInstance().getUid());
        params.put("repoId", "" + repoId);

        String url = UrlBuilder.appendAppParams("https://api.learning-app.example/apiv3/app/a2i/coupon/index/grab");

        new AuthRequest(mContext, Request.Method.POST, url, "coupon_grab", params, "", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(mContext, "领取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0) {
                        Intent i = new Intent();
                        // Sends "coupon_refresh", an action this activity's receiver does not
                        // listen for, so this alone causes no reload here.
                        i.setAction("coupon_refresh");
                        sendBroadcast(i);
                        Toast.makeText(mContext, "领取成功", Toast.LENGTH_SHORT).show();
                        // A claimed coupon no longer needs its reminder, so its id and its
                        // notification (id plus 100) are removed.
                        if (CrashApplication.getInstance().couponIdList.contains(repoId)) {
                            int assIndex = CrashApplication.getInstance().couponIdList.indexOf(repoId);
                            CrashApplication.getInstance().couponIdList.remove(assIndex);
                            JPushInterface.removeLocalNotification(getApplicationContext(), repoId + 100);
                        }
                        // Reloading fetches the coupon's new status, which redraws its row as
                        // claimed.
                        loadCouponCenter();

                    } else {
                        Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Parses both strings as yyyy-MM-dd HH:mm:ss in UTC+8 and returns 1 if end is later, -1 if
     * earlier and 0 if equal. A parse failure also returns 0.
     */
    public int getResult(String startTime, String endTime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        int result = 0;
        try {
            Date d1 = df.parse(startTime);
            Date d2 = df.parse(endTime);
            Log.i("sss=", "" + (d2.getTime() - d1.getTime()));
            if (d2.getTime() < d1.getTime()) {
                result = -1;
            } else if (d2.getTime() == d1.getTime()) {
                result = 0;
            } else if (d2.getTime() > d1.getTime()) {
                result = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 当前时间（东八区）
     */
    public final String getCurrentTime() {
        // Formats the current instant in UTC+8 with the same pattern that getResult parses.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return df.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 按屏幕宽度缩放图片资源
     */
    public final Bitmap scaleToScreenWidth(int resId) {
        // Display width in pixels, from the default display.
        int screenWidth = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Uniform factor to fit the screen width; a 540-pixel-wide image on a 1080-pixel screen
        // gives 2.0, doubling both sides.
        float scale = (float) screenWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Scales with filtering, then returns an immutable ARGB_4444 copy of the scaled bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true).copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * 添加領券提醒
     */
    public final void scheduleReminder(HongbaoRecord record) {
        // 领券开始时间
        final Date startTime = DateUtils.parseDateTime(record.getGrabStartAt());
        // Builds a local notification for one coupon's grab start; loadCouponCenter, the click
        // handler and grabCoupon all remove it by the same id.
        JPushLocalNotification local = new JPushLocalNotification();
        local.setBuilderId(0);
        local.setContent("领券即将开始，赶紧来领吧！");
        local.setTitle("领券提醒");
        // Coupon id plus 100, the id every removal call in this class uses.
        local.setNotificationId(record.getId() + 100);
        // One minute before the grab start, which matches the one-minute cutoff the click handler
        // applies before allowing a reminder.
        long notifyTime = startTime.getTime() - 1 * 60 * 1000;
        local.setBroadcastTime(notifyTime);
        Map<String, String> extrasMap = new HashMap<String, String>();
        extrasMap.put("type", "COUPON_CENTER");
        // The extras carry the type "COUPON_CENTER" as a JSON string.
        local.setExtras(new JSONObject(extrasMap).toString());
        JPushInterface.addLocalNotification(getApplicationContext(), local);
    }

}
