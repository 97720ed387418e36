/*
 * Loads the course coupon packages on offer for one phase, shows them as a row of cards with one
 * picked at a time, and on confirmation creates an order and opens the payment screen. onCreate
 * reads the phase and an optional remark, then runs initViews, bindListeners and loadCoupons in
 * that order. loadCoupons fills coupons and selects the first one, and initData rebuilds the cards
 * from both lists after each change. The pay button opens a confirmation dialog, whose confirm
 * button calls createOrder; that method sends the order and starts PayActivity with a Product
 * built from the reply.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import app.common.DateUtils;

import enums.OrderType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Coupon;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.cp.CourseOrder;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponPayActivity extends Activity {
    public ImageButton backButton;
    public TextView payButton;
    public TextView titleView;
    public TextView ruleView;
    public TextView remarkView;
    public TextView couponInfoView;
    public SwipeRefreshLayout refreshLayout;
    public ScrollView scrollView;
    public ProgressBar progressBar;
    public LinearLayout couponContainer;
    public View dialogView;
    public AlertDialog dialog;
    public Context context;
    /**
     * Packages from the last successful load, with repeats dropped; the list is cleared before
     * each refill.
     */
    public List<Coupon> coupons = new ArrayList<>();
    /**
     * Holds at most one entry in the shown code, because the load adds only the first package and
     * a card tap clears the list before adding.
     */
    public List<Coupon> selectedCoupons = new ArrayList<>();
    /**
     * Phase from the intent, 0 when absent; it forms part of the load request path.
     */
    public int phase;
    public String remark;
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static CouponPayActivity instance;

    public static class CouponPayItemHolder {
        public TextView costView;
        public ImageView imageView;
        public RelativeLayout itemLayout;
        public TextView moneyView;
        public TextView numberView;
        public TextView resultView;
    }

    /**
     * Builds a new confirmation dialog on every call and keeps it in dialog so that both buttons
     * can dismiss it. The coupon is captured for the confirm button, which starts the order before
     * it closes the dialog.
     */
    public void dialog(final Coupon coupon) {
        this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.bind_phone_sure_dialog, null);
        TextView sureButton = (TextView) this.dialogView.findViewById(R.id.sure);
        TextView cancelButton = (TextView) this.dialogView.findViewById(R.id.cancel);
        TextView titleView1 = (TextView) this.dialogView.findViewById(R.id.title1);
        TextView titleView2 = (TextView) this.dialogView.findViewById(R.id.title2);
        TextView titleView3 = (TextView) this.dialogView.findViewById(R.id.title3);
        titleView1.setText("温馨提醒");
        titleView2.setText("一经购买不再退款，您确定购买吗");
        sureButton.setText("确定");
        titleView3.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponPayActivity.getDialog(CouponPayActivity.this).dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponPayActivity.confirmOrder(CouponPayActivity.this, coupon);
                CouponPayActivity.getDialog(CouponPayActivity.this).dismiss();
            }
        });
        // show comes before setContentView because an AlertDialog installs its own layout when it
        // is first shown, and that layout would replace a view set earlier.
        this.dialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        this.dialog.show();
        this.dialog.setContentView(this.dialogView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_pay_activity);
        // Both extras are read before initViews, which uses remark to decide whether the remark
        // line is shown.
        this.phase = getIntent().getIntExtra("phase", 0);
        this.remark = getIntent().getStringExtra("remark");
        this.context = this;
        instance = this;
        initViews();
        bindListeners();
        // The first load starts here; later loads come from pull to refresh.
        loadCoupons();
    }

    public final void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        this.titleView = (TextView) findViewById(R.id.txtCountResultTitle);
        this.payButton = (TextView) findViewById(R.id.pay);
        this.remarkView = (TextView) findViewById(R.id.remark);
        this.ruleView = (TextView) findViewById(R.id.rule);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        this.refreshLayout.setColorSchemeResources(new int[]{R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light});
        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
        this.couponContainer = (LinearLayout) findViewById(R.id.linearLayout);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.couponInfoView = (TextView) findViewById(R.id.coupon_tv);
        // A null or blank remark hides the line, and any other text is shown with a leading
        // asterisk.
        if (StringUtils.isNotBlank(this.remark)) {
            this.remarkView.setVisibility(View.VISIBLE);
            this.remarkView.setText("*" + this.remark);
            return;
        }
        this.remarkView.setVisibility(View.GONE);
    }

    public final void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponPayActivity.this.finish();
            }
        });
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first selected package is ordered. With nothing selected, as after an
                // empty load, a toast asks the user to choose one.
                if (CouponPayActivity.this.selectedCoupons.size() > 0) {
                    CouponPayActivity.this.dialog(CouponPayActivity.this.selectedCoupons.get(0));
                    return;
                }
                Toast.makeText(CouponPayActivity.getContext(CouponPayActivity.this), "请选择一种", Toast.LENGTH_SHORT).show();
            }
        });
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CouponPayActivity.refreshCoupons(CouponPayActivity.this);
            }
        });
    }

    /**
     * Requests the offers for the current user id and phase, and the callbacks below update the
     * views with the answer. Both callbacks stop the refresh spinner so that a pull to refresh
     * ends either way.
     */
    public final void loadCoupons() {
        String url = UrlBuilder.appendAppParams("https://api.coupons.example/apiv3/app/a2i/coupon/course/order/pre/" + CrashApplication.getInstance().getUid() + "/" + this.phase);
        new AuthRequest(this.context, 0, url, "coupon_order_pre", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                CouponPayActivity.getRefreshLayout(CouponPayActivity.this).setRefreshing(false);
                CouponPayActivity.getCouponInfoView(CouponPayActivity.this).setVisibility(View.VISIBLE);
                CouponPayActivity.getProgressBar(CouponPayActivity.this).setVisibility(View.GONE);
                // On a network error the info text shows a warning, and any cards already shown
                // stay in place.
                CouponPayActivity.getCouponInfoView(CouponPayActivity.this).setText(CouponPayActivity.this.getString(R.string.error_warning));
            }

            @Override
            public void onSuccess(String response) {
                CouponPayActivity.getProgressBar(CouponPayActivity.this).setVisibility(View.GONE);
                CouponPayActivity.getRefreshLayout(CouponPayActivity.this).setRefreshing(false);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown fields in the server JSON are ignored instead of making the mapping
                    // fail.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject result = new JSONObject(response);
                    // Code 0 means success. Any other code shows the server message and leaves the
                    // lists and cards as they were.
                    if (result.getInt("code") == 0) {
                        JSONArray array = result.getJSONObject("data").getJSONArray("list");
                        // Both lists are cleared before parsing. If an exception occurs part way
                        // through, coupons keeps only the packages read so far and nothing is
                        // selected, while the old cards stay until initData runs again.
                        CouponPayActivity.this.coupons.clear();
                        CouponPayActivity.this.selectedCoupons.clear();
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                Coupon coupon = mapper.readValue(array.getJSONObject(i).toString(), Coupon.class);
                                // A package equal to one already read is skipped, going by Coupon
                                // equality.
                                if (!CouponPayActivity.this.coupons.contains(coupon)) {
                                    CouponPayActivity.this.coupons.add(coupon);
                                }
                            }
                            // Preselect the first coupon.
                            CouponPayActivity.this.selectedCoupons.add(CouponPayActivity.this.coupons.get(0));
                        }
                        // Rebuilding after the lists are filled is what shows the first card as
                        // picked; with an empty list it only removes the old cards.
                        CouponPayActivity.this.initData();
                        CouponPayActivity.getRuleView(CouponPayActivity.this).setText("1、所有用户均可预购课程券。\n2、购买成功后系统会发放相应数量的课程券到您的示例App帐户，可在我的-电子券-课程券中查看。\n3、已预购之课程券，可自行使用，部分可转赠给好友（根据课程券标示），好友领取后在示例App报名课程可使用。\n4、课程券有效期自系统发券日起算。\n5、本课程券为虚拟产品，如申请退款将扣除一定手续费，请在有效期内使用完毕。\n6、最终解释权归示例集团所有。\n");
                        CouponPayActivity.getScrollView(CouponPayActivity.this).setVisibility(View.VISIBLE);
                        CouponPayActivity.getCouponInfoView(CouponPayActivity.this).setVisibility(View.GONE);
                        return;
                    }
                    Toast.makeText(CouponPayActivity.this.getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // A parse or mapping error shows the warning text but leaves the scroll view's
                    // visibility as it was.
                    CouponPayActivity.getCouponInfoView(CouponPayActivity.this).setText(CouponPayActivity.this.getString(R.string.error_warning));
                    CouponPayActivity.getCouponInfoView(CouponPayActivity.this).setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Rebuilds every item view from scratch and is called again after each selection change. When
     * the list is empty it only removes the old item views.
     */
    public void initData() {
        // Old cards are removed first because each pass adds a full new set.
        this.couponContainer.removeAllViews();
        if (this.coupons.size() > 0) {
            // Weight 1 shares the row width equally. The margins are raw
            // pixels, and this one params object is used for every item.
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(20, 0, 20, 0);
            for (int i = 0; i < this.coupons.size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.coupon_pay_item, this.couponContainer, false);
                CouponPayItemHolder holder = new CouponPayItemHolder();
                holder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
                holder.imageView = (ImageView) itemView.findViewById(R.id.image);
                holder.moneyView = (TextView) itemView.findViewById(R.id.money);
                holder.numberView = (TextView) itemView.findViewById(R.id.number);
                holder.costView = (TextView) itemView.findViewById(R.id.cost);
                holder.resultView = (TextView) itemView.findViewById(R.id.result);
                itemView.setTag(holder);
                // The picked mark comes from selectedCoupons, which is why any change to the
                // selection needs a rebuild.
                if (this.selectedCoupons.contains(this.coupons.get(i))) {
                    holder.imageView.setBackgroundResource(R.drawable.zi_select);
                } else {
                    holder.imageView.setBackgroundResource(R.drawable.zi_unselect);
                }
                // Copied into a final local so that the click listener captures this card's index.
                final int position = i;
                Coupon coupon = this.coupons.get(i);
                holder.moneyView.setText("" + coupon.getOriginalunitprice());
                holder.numberView.setText("" + coupon.getUnitnum());
                holder.costView.setText("¥" + coupon.getOriginalamount());
                holder.resultView.setText("抢购价¥" + coupon.getAmount());
                // Strike through the original price.
                holder.costView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the card that is already picked does nothing, so taps can move
                        // the selection but cannot empty it. Tapping another card replaces the
                        // pick and rebuilds every card. Example: with package 0 picked, tapping
                        // card 2 leaves selectedCoupons holding only package 2.
                        if (!CouponPayActivity.this.selectedCoupons.contains(CouponPayActivity.this.coupons.get(position))) {
                            CouponPayActivity.this.selectedCoupons.clear();
                            CouponPayActivity.this.selectedCoupons.add(CouponPayActivity.this.coupons.get(position));
                            CouponPayActivity.this.initData();
                        }
                    }
                });
                this.couponContainer.addView(itemView, layoutParams);
            }
        }
    }

    /**
     * Sends the user id and the package's amount, phase, unit count and unit price as string
     * parameters. On code 0 the order in the reply becomes a Product for PayActivity; any other
     * code only shows the server message. This activity stays open under the payment screen.
     */
    public final void createOrder(Coupon coupon) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", CrashApplication.getInstance().getUid() + "");
        params.put("amount", coupon.getAmount() + "");
        params.put("phase", coupon.getPhase() + "");
        params.put("unitnum", coupon.getUnitnum() + "");
        params.put("unitprice", coupon.getUnitprice() + "");
        String url = UrlBuilder.appendAppParams("https://api.coupons.example/apiv3/app/a2i/coupon/course/order/create");
        new AuthRequest(this.context, 1, url, "coupon_order_create", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(CouponPayActivity.getContext(CouponPayActivity.this), "购买失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject object = new JSONObject(result);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        // createdAt is replaced in the JSON by what DateUtils.parseDateTimeMillis
                        // returns for its text, before Jackson maps the object into CourseOrder.
                        data.put("createdAt", DateUtils.parseDateTimeMillis(data.getString("createdAt")));
                        CourseOrder courseOrder = mapper.readValue(data.toString(), CourseOrder.class);
                        Log.i("id=", courseOrder.getId() + "");
                        // The product name serves as both the subject and the body.
                        String body = courseOrder.getProductName();
                        Toast.makeText(CouponPayActivity.getContext(CouponPayActivity.this), object.getString("message"), Toast.LENGTH_SHORT).show();
                        Product product = new Product();
                        product.setId(String.valueOf(courseOrder.getProductId()));
                        product.setOrderId(String.valueOf(courseOrder.getId()));
                        product.setSubject(courseOrder.getProductName());
                        product.setBody(body);
                        // Price and original price both carry the order amount.
                        product.setPrice(String.valueOf(courseOrder.getAmount()));
                        product.setOrginPrice(String.valueOf(courseOrder.getAmount()));
                        product.setOrderType(OrderType.COUPON_COURSE_ORDERS.getValue());
                        Intent intent = new Intent(CouponPayActivity.getContext(CouponPayActivity.this), PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        intent.putExtras(bundle);
                        CouponPayActivity.this.startActivity(intent);
                        return;
                    }
                    Toast.makeText(CouponPayActivity.getContext(CouponPayActivity.this), object.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // A failure while reading the reply is only printed, and no toast is shown.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Static helpers give the listeners and request callbacks access to this activity's fields and
     * methods.
     */
    public static void refreshCoupons(CouponPayActivity activity) {
        activity.loadCoupons();
    }

    public static SwipeRefreshLayout getRefreshLayout(CouponPayActivity couponPayActivity) {
        return couponPayActivity.refreshLayout;
    }

    public static ScrollView getScrollView(CouponPayActivity couponPayActivity) {
        return couponPayActivity.scrollView;
    }

    public static TextView getRuleView(CouponPayActivity couponPayActivity) {
        return couponPayActivity.ruleView;
    }

    public static ProgressBar getProgressBar(CouponPayActivity couponPayActivity) {
        return couponPayActivity.progressBar;
    }

    public static TextView getCouponInfoView(CouponPayActivity couponPayActivity) {
        return couponPayActivity.couponInfoView;
    }

    public static Context getContext(CouponPayActivity couponPayActivity) {
        return couponPayActivity.context;
    }

    public static AlertDialog getDialog(CouponPayActivity couponPayActivity) {
        return couponPayActivity.dialog;
    }

    public static void confirmOrder(CouponPayActivity couponPayActivity, Coupon coupon) {
        couponPayActivity.createOrder(coupon);
    }

    /**
     * Converts dp to pixels and adds 0.5 before the int cast, so positive values round to the
     * nearest pixel. Example: 10 dp at density 1.5 gives 15.5, which becomes 15; 3 dp at 1.5 gives
     * 5.0, which becomes 5.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public void onStart() {
        // Countly session tracking follows this activity's start and stop.
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
