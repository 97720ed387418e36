/*
 * Shows the screen that follows a finished wallet transfer. The back button and the order button
 * both call toOrderIndex. That method finishes the order screen through its static instance if one
 * is set, opens V9UkWalletIndexActivity and closes this screen. The Countly session is started in
 * onStart and stopped in onStop.
 */
package net.syrivik.mima96.activity.wallet.uk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import util.StatusBarHelper;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MyOrderActivity;

public class V9UkWalletTransferSuccessActivity extends Activity {

    public  ImageButton backButton;
    public  TextView orderButton;
    public Context context;
    public int memberId;
    public String className = getClass().getSimpleName();
    public final void bindEvents() {
        /**
         * 返回
         */
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toOrderIndex();
            }
        });
        /**
         * 查看订单
         */
        orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toOrderIndex();
            }
        });
    }

    public final void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        orderButton = (TextView) findViewById(R.id.order_btn);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_transfer_success);
        StatusBarHelper.setStatusBar(this,true);
        // Stored before the listeners are bound, because toOrderIndex builds its Intent from this
        // field.
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        // initView must run before bindEvents, because the listeners are attached to the button
        // fields that initView fills in.
        initView();
        bindEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the Countly stop call in onStop, so the session only covers the time this
        // screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void toOrderIndex()
    {
        // Static reference to the order screen. It is null when no such screen is registered;
        // otherwise finishing it takes it off the back stack.
        Activity myorder = MyOrderActivity.instance;
        if (myorder != null)
            myorder.finish();
        Intent intent = new Intent(context, V9UkWalletIndexActivity.class);
        startActivity(intent);
        // Closing this screen means Back from the wallet index does not return to the success
        // page.
        finish();
    }


}
