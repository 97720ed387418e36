/*
 * Shows a member's coupon bill as one row per month, each with purchase, use and sale counts
 * fetched from the server, and opens a per-month detail screen when a row's detail area is tapped.
 * onCreate reads the member id, registers a receiver for the refresh_coupon_bill broadcast, finds
 * the views, then requests the first page. getList's success callback parses the tdList array into
 * the bills list, which the adapter shares, and then calls notifyDataSetChanged. initView must run
 * before any request, because both callbacks change views that it looks up.
 */
package net.syrivik.mima96.activity.coupon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import ly.count.android.sdk.Countly;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.coupon.CouponInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡币账单活动
 */
public class V9CouponBillActivity extends Activity {

    /**
     * Set to the activity itself in onCreate, before initView, because the adapter is built with
     * it.
     */
    public Context context;
    public LayoutInflater inflater;
    /**
     * Wraps the same bills list object, so rows added in getList appear after
     * notifyDataSetChanged.
     */
    public CouponBillAdapter adapter;
    public ListView listView;
    /**
     * 加载数据的进度
     */
    public ProgressBar loadingProgress;
    /**
     * Inflated in initView and added as the list footer; getList toggles its progress bar and
     * no-more text.
     */
    public LinearLayout footerView;
    public TextView footerMoreText;
    public ProgressBar footerProgress;
    /**
     * 页码
     */
    public int page = 1;
    /**
     * 是否正在加载中?
     */
    public boolean loading;
    /**
     * 是否没有更多?
     */
    public boolean hasNoMore;
    public TextView hintView;
    /**
     * Read from the application in onCreate and appended to the request path.
     */
    public int memberId;
    /**
     * 内容区域
     */
    public LinearLayout contentLayout;
    /**
     * 无数据提示区域
     */
    public LinearLayout noDataLayout;
    /**
     * 账单记录
     */
    public List<CouponInCome> bills = new ArrayList<>();
    public ImageButton backButton;

    public int pageTotal = 0;

    public class CouponBillAdapter extends BaseAdapter {

        public Context context;
        public List<CouponInCome> coupons;

        /**
         * Keeps the caller's list reference rather than a copy, so later changes to bills are what
         * getCount and getView read.
         */
        public CouponBillAdapter(Context context, List<CouponInCome> incomes) {
            this.context = context;
            this.coupons = incomes;
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public CouponInCome getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids describe places in the list, not bill records.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row reuses its holder from the tag, so child lookups happen only once for
            // each inflated view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_coupon_stat_bill_item, null);
                holder = new ViewHolder();

                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.useText = (TextView) convertView.findViewById(R.id.use_tv);
                holder.purchaseText = (TextView) convertView.findViewById(R.id.purchase_tv);
                holder.saleText = (TextView) convertView.findViewById(R.id.sale_tv);

                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.toDetail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置数据
            final CouponInCome item = coupons.get(position);

            holder.timeText.setText(item.getYm());
            // Counts go through String.valueOf because TextView.setText(int) would treat the
            // number as a string resource id; a purchase count of 3 shows "3".
            holder.purchaseText.setText(String.valueOf(item.getPurchaseCount()));
            holder.useText.setText(String.valueOf(item.getUseCount()));
            holder.saleText.setText(String.valueOf(item.getSaleCount()));

            // The listener is set again on every bind, so a recycled row opens the month of its
            // current item, not of the item it showed before.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, V9CouponBillListActivity.class);
                    // Year and month travel as String extras, so the receiving screen has to read
                    // them with getStringExtra.
                    intent.putExtra("year", String.valueOf(item.getY()));
                    intent.putExtra("month", String.valueOf(item.getM()));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            /**
             * 时间
             */
            public TextView timeText;
            /**
             * 使用数量
             */
            public TextView useText;
            /**
             * 采购的数量
             */
            public TextView purchaseText;
            /**
             * 出售的数量
             */
            public TextView saleText;
            /**
             * 详情入口
             */
            public LinearLayout detailLayout;
        }
    }

    /**
     * Always formats in UTC+8 whatever the device zone is, so an instant at 20:00 UTC on a month's
     * last day gives the following month. A new SimpleDateFormat is made on each call because that
     * class is not thread-safe.
     */
    public static String getDateToString(Date time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return formatter.format(time);
    }

    /**
     * 刷新列表
     */
    public void ajaxLoadList() {
        // Entry point for both onCreate and the refresh receiver; it does not reset page, so a
        // refresh asks for the current page again.
        getList();
    }

    /**
     * Needs initView to have run first, or backButton is still null.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 从服务器加载数据
     */
    public void getList() {
        // Asks for ten rows per page, with the member id in the path and the page number in the
        // query.
        String url = UrlBuilder.appendAppParams("https://api.coupon.example/apiv3/app/coupon/kc/total/v9/home/" + memberId
                + "?pageNo=" + page + "&pageSize=10");
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                // Clears the loading flag and steps page back if it is above 1, so a retry asks
                // for the same page again (a failure on page 3 leaves page at 2). Both spinners
                // are hidden, but the list is not refreshed.
                error.printStackTrace();
                loading = false;
                if (page > 1) {
                    page--;
                }
                loadingProgress.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Lets the server add fields that CouponInCome does not declare without
                    // failing the mapping.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject jsonObject = new JSONObject(result);

                    // This runs before the code is checked, so a failing response on page 1 still
                    // empties the list once notifyDataSetChanged runs below.
                    if (page == 1) {
                        bills.clear();
                    }
                    // A code of 0 means success; any other code only shows the server's message as
                    // a centred toast.
                    if (jsonObject.getInt("code") == 0) {
                        loading = false;
                        JSONObject json = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = json.getJSONArray("tdList");  // 数组
                        int size = jsonArray.length();
                        if (size > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Each array element is written back to a string and mapped by
                                // Jackson into a CouponInCome.
                                CouponInCome income = objectMapper.readValue(object.toString(), CouponInCome.class);
                                // The duplicate check uses CouponInCome.equals and scans the whole
                                // list for each row; with Object's identity equality, every
                                // freshly parsed row counts as new.
                                if (!bills.contains(income)) {
                                    bills.add(income);
                                }
                            }

                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            //隐藏footer view
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                        } else {
                            // This branch is only reached when the array is empty, so page alone
                            // decides the outcome: page 1 shows the no-data area, a later page
                            // sets hasNoMore and shows the no-more text.
                            if (page == 1 && jsonArray.length() == 0) {
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                            } else {
                                hasNoMore = true;
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                        // The content area becomes visible only on a success code, whether rows
                        // came back or not.
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // Any JSON or mapping failure lands here. Rows added before the failure stay
                    // in bills.
                    e.printStackTrace();
                }
                // Every path, including a failure above, hides the loading spinner and refreshes
                // the list.
                loadingProgress.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * 初始化视图
     */
    public void initView() {
        // Finds every view that the request callbacks use and binds the adapter to bills; onCreate
        // calls it before the first load.
        backButton = findViewById(R.id.back_btn);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar);
        // Stays visible until either callback of the first request hides it.
        loadingProgress.setVisibility(View.VISIBLE);
        hintView = (TextView) findViewById(R.id.hint);
        adapter = new CouponBillAdapter(context, bills);
        listView.setAdapter(adapter);

        //初始化底部footer
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
        // Stays hidden until a successful first page comes back empty.
        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_coupon_stat);
        StatusBarHelper.setStatusBar(this, true);
        // Read before initView and the first request, so the request path has the id in it.
        memberId = CrashApplication.getInstance().getMemberId();
        this.inflater = this.getLayoutInflater();
        this.context = this;
        /**
         * 动态注册广播
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_coupon_bill");
        // The registration is undone in onDestroy; ajaxLoadList runs each time the
        // refresh_coupon_bill action arrives while the activity exists.
        registerReceiver(refreshReceiver, intentFilter, RECEIVER_EXPORTED);
        initView();
        bindEvents();
        // Loads page 1, the starting value of page.
        ajaxLoadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Countly session when the screen becomes visible; onStop ends it.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 获取刷新数据的广播接受者
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter carries only this action, so any broadcast that reaches here reloads the
            // current page.
            if (intent.getAction().equals("refresh_coupon_bill")) {
                //动态刷新列表数据
                ajaxLoadList();
            }
        }
    };
}
