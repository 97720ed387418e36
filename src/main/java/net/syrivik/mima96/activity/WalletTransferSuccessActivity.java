/*
 * Shown after a completed transfer. Both the back button and the order button call toOrderIndex,
 * which closes any open MyOrderActivity, opens TeacherIncomeActivity and finishes this screen.
 * onStart and onStop report the screen's visibility to Countly.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

/**
 * 转账成功页面
 */
public class WalletTransferSuccessActivity extends Activity {
    public ImageButton backButton;
    public TextView orderButton;
    public Context context;
    public int memberId;
    public String className = getClass().getSimpleName();

    public final void initViews(){
        backButton = (ImageButton) findViewById(R.id.back);
        orderButton = (TextView) findViewById(R.id.order_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_transfer_success);
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();

        initViews();
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each Countly onStart here is matched by the onStop call in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toOrderIndex();
            }
        });

        orderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toOrderIndex();
            }
        });
    }

    /**
     * 关闭我的订单页面并跳转到收入页面
     */
    public void toOrderIndex() {
        // A static reference that is null when no order screen is open; finishing it keeps it from
        // sitting on the back stack behind the income page.
        Activity activity=	MyOrderActivity.instance;
        if(activity!=null)
        {
            activity.finish();
        }
        // The income screen starts before this one finishes, so the user lands there rather than
        // back in the transfer flow.
        Intent intent = new Intent(context, TeacherIncomeActivity.class);
        startActivity(intent);
        finish();
    }
}
