/*
 * Shows the result of a finished payment and decides where the user goes next. onCreate reads the
 * product and the score, hongbao, balance and learn amounts from the launching intent, and
 * initView fills the screen, hiding each amount row unless it is above zero. The back button, the
 * finish button and the hardware back key all lead to paySuccess. paySuccess reads the order type
 * from the "ZIXUN" preferences and then, depending on that type, sends a refresh broadcast, writes
 * a status flag, opens a follow-up screen or reloads the user profile from the server. It also
 * closes the payment screens it reaches through their static instance fields.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.course.EbillListActivity;
import net.syrivik.mima96.domain.Product;

import org.json.JSONObject;

import app.common.DateUtils;

import enums.OrderType;

public class PayResultActivity extends Activity {

    /**
     * Used as the Volley request tag: paySuccess cancels all queued requests carrying this class's
     * simple name.
     */
    public String tag = getClass().getSimpleName();
    public final CrashApplication app = CrashApplication.getInstance();

    public RelativeLayout scoreLayout, hongbaoLayout, balanceLayout, redPacketLayout;
    public TextView moneyText, timeText, nameText, wayText, orderNoText, scoreText, hongbaoText, balanceText;
    /**
     * These are boxed, but each is assigned from getDoubleExtra in onCreate, so none is null once
     * initView runs. A missing extra reads as 0.00, which hides its row.
     */
    public Double score, hongbao, balance, learnAmount;
    public ImageButton backButton;
    public Button finishButton;
    public Context context;
    public Product product;
    public String payWay, shareTitle, shareUrl, shareDesc, shareThumb;
    public String orderType;
    public ImageView shareButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_activity);
        context = this;
        // Precondition: the intent must carry a serializable Product under "product". initView
        // reads its price and subject with no null check.
        product = (Product) getIntent().getSerializableExtra("product");
        score = getIntent().getDoubleExtra("score", 0.00);
        hongbao = getIntent().getDoubleExtra("hongbao", 0.00);
        balance = getIntent().getDoubleExtra("balance", 0.00);
        learnAmount = getIntent().getDoubleExtra("learn", 0.00);
        payWay = getIntent().getStringExtra("way");

        // initView must run first, because bindEvents attaches listeners to the views that
        // initView looks up.
        initView();
        bindEvents();
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        moneyText = (TextView) findViewById(R.id.money);
        timeText = (TextView) findViewById(R.id.time);
        nameText = (TextView) findViewById(R.id.name);
        scoreText = (TextView) findViewById(R.id.score_tv);
        scoreLayout = (RelativeLayout) findViewById(R.id.score_rl);
        hongbaoLayout = (RelativeLayout) findViewById(R.id.hongbao_rl);
        // Rows appear only for strictly positive amounts. For example, a score of 0.0 leaves the
        // row GONE, while 12.5 shows the prefix string followed by "12.5", since the Double is
        // concatenated as text.
        if (score > 0) {
            scoreLayout.setVisibility(View.VISIBLE);
            scoreText.setText(getString(R.string.teacher_withdraw_fuhao) + score);
        } else {
            scoreLayout.setVisibility(View.GONE);
        }
        hongbaoText = (TextView) findViewById(R.id.hongbao_tv);
        balanceLayout = (RelativeLayout) findViewById(R.id.balance_rl);
        balanceText = (TextView) findViewById(R.id.balance_tv);
        if (balance > 0) {
            balanceLayout.setVisibility(View.VISIBLE);
            balanceText.setText(getString(R.string.teacher_withdraw_fuhao) + balance);
        } else {
            balanceLayout.setVisibility(View.GONE);
        }
        RelativeLayout learnLayout = (RelativeLayout) findViewById(R.id.learn_rl);
        TextView learnText = (TextView) findViewById(R.id.learn_tv);
        if (learnAmount > 0) {
            learnLayout.setVisibility(View.VISIBLE);
            learnText.setText(getString(R.string.teacher_withdraw_fuhao) + learnAmount);
        } else {
            learnLayout.setVisibility(View.GONE);
        }
        wayText = (TextView) findViewById(R.id.way);
        orderNoText = (TextView) findViewById(R.id.orderno);
        finishButton = (Button) findViewById(R.id.finish);
        moneyText.setText(getString(R.string.teacher_withdraw_fuhao) + product.getFavorablePrice());
        // Shows the device time when this screen was created, not a time supplied with the
        // payment.
        timeText.setText(DateUtils.currentFormatted("yyyy-MM-dd HH:mm:ss"));
        // Concatenating with "" turns a null subject into the text "null" instead of throwing.
        nameText.setText(product.getSubject() + "");
        wayText.setText(payWay);
        redPacketLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        shareButton = (ImageView) findViewById(R.id.share_btn);
        if (hongbao > 0) {
            hongbaoLayout.setVisibility(View.VISIBLE);
            hongbaoText.setText(getString(R.string.teacher_withdraw_fuhao) + hongbao);
        } else {
            hongbaoLayout.setVisibility(View.GONE);
        }

    }

    public void bindEvents() {
        // Declared final so the anonymous listeners can capture it. orderType is read here once;
        // onKeyDown reads it again.
        final SharedPreferences preferences = getSharedPreferences("ZIXUN", Context.MODE_PRIVATE);
        orderType = preferences.getString("orderType", "");
        Log.i("source",String.valueOf(orderType));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paySuccess(preferences);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paySuccess(preferences);
            }
        });
        // Passes the four share fields to the red packet screen as they stand; any field left
        // unassigned travels as a null extra.
        redPacketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        PayRedPacketActivity.class);
                intent.putExtra("title", shareTitle);
                intent.putExtra("url", shareUrl);
                intent.putExtra("desc", shareDesc);
                intent.putExtra("thumb", shareThumb);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Re-reads orderType so the back key acts on the value stored at the moment of the press.
        // The method returns false for every key and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences preferences = getSharedPreferences("ZIXUN", Context.MODE_PRIVATE);
            orderType = preferences.getString("orderType", "");
            paySuccess(preferences);
        }
        return false;
    }


    /**
     * Compares orderType with fixed strings, and the first matching branch wins. An empty or
     * unknown type, which is the preference default, falls to the last branch and just closes both
     * screens. The pre parameter is used only to write "status" in the fm_orders and enrollment
     * branches. PayActivity.instance is null-checked because the payment screen may already be
     * gone.
     */
    public void paySuccess(SharedPreferences pre) {

        if ("guide_orders".equals(orderType)) {
            if (PayActivity.instance != null)
                PayActivity.instance.finish();

            finish();
        } else if ("fm_orders".equals(orderType)) {
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("status", "success");
            // commit writes synchronously, so the flag is stored before the broadcast goes out and
            // this screen finishes.
            editor.commit();

            Intent intent = new Intent();
            intent.setAction("fm_list_refresh");
            sendBroadcast(intent);

            if (PayActivity.instance != null)
                PayActivity.instance.finish();
            finish();
        } else if ("course_orders".equals(orderType)) {

            Intent intent = new Intent();
            intent.setAction("course_list_refresh");
            sendBroadcast(intent);

            if (PayActivity.instance != null)
                PayActivity.instance.finish();


            finish();
        }else if ("coupon_course_orders".equals(orderType)) {
            Intent intent = new Intent();
            intent.setAction("coupon_course_orders");
            sendBroadcast(intent);

            if (PayActivity.instance != null) {
                PayActivity.instance.finish();
            }
            // Coupon course orders can also be paid through CouponPayActivity, so that screen is
            // closed as well.
            if(CouponPayActivity.instance != null)
            {
                CouponPayActivity.instance.finish();
            }
            finish();
        } else if ("fm_logs".equals(orderType)) {
            if (PayActivity.instance != null)
                PayActivity.instance.finish();

            finish();
        } else if ("orders_app".equals(orderType) || "vip_orders".equals(orderType)) {
            // 获取用户信息
            this.getServerUser();
        } else if ("enrollment".equals(orderType)) {
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("status", "success");
            editor.commit();
            if (PayActivity.instance != null)
                PayActivity.instance.finish();
            finish();
        }else if(OrderType.COUPON_RECORD.getValue().equals(orderType)){
            Log.i("paySuccess", String.valueOf(orderType));
                Intent intent = new Intent();
                intent.setAction("coupon_refresh");
                sendBroadcast(intent);

              if(PayActivity.instance != null)
              {
                  Intent couponIntent = new Intent(PayResultActivity.this, CouponNewActivity.class);
                  couponIntent.putExtra("index", 0);
                  startActivity(couponIntent);
                  PayActivity.instance.finish();
              }
            finish();
        }else if("activity_phase_sale_order".equals(orderType)){
            // Same pattern as the coupon branch: the bill list opens only if PayActivity.instance
            // is still set.
            if(PayActivity.instance != null)
            {
                startActivity(new Intent(this,EbillListActivity.class));
                PayActivity.instance.finish();
            }

            finish();
        }
        else {
            if (PayActivity.instance != null)
                PayActivity.instance.finish();

            finish();
        }

        // Runs after every branch, including right after getServerUser has queued its request.
        CrashApplication.getHttpQueue().cancelAll(tag);
    }

    /**
     * 支付成功后更新用户信息
     */
    public void getServerUser() {
        //如果没有网络
        if (!NetworkUtils.isNetworkAvailable(context)) {
            finish();
            return;
        }
        // The member path ends with the current uid. UrlBuilder then appends the app parameters.
        String path = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        new AuthRequest(getApplicationContext(), Request.Method.GET, path, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                finish();
            }

            @Override
            public void onSuccess(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    // By default the raw "user" value is stored as text. If isSubcompanyDeputy is
                    // present and not null, it is merged into the user object first. For example,
                    // data {"user":{"id":1},"isSubcompanyDeputy":true} stores
                    // {"id":1,"isSubcompanyDeputy":true}.
                    String userInfo = data.getString("user");

                    if (!data.isNull("isSubcompanyDeputy")) {
                        JSONObject user = data.getJSONObject("user");
                        user.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        userInfo = user.toString();
                    }
                    // 储存本地用户信息
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfo);

                    // After the profile is stored, opens MainActivity on its "my" page. Any
                    // exception, such as missing data or user, skips storing and only finishes.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("page", "my");
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards onStart to Countly; onStop below ends what this begins.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}
