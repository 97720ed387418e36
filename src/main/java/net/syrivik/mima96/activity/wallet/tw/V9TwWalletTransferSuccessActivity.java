/*
 * Shows a transfer-success screen whose back and order buttons both go to the wallet index. That
 * route finishes the order screen held in MyOrderActivity.instance when one is present, starts
 * V9TwWalletIndexActivity and finishes this screen. The member id is read from the application
 * when the screen is created.
 */
package net.syrivik.mima96.activity.wallet.tw;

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

public class V9TwWalletTransferSuccessActivity extends Activity {
    public Context context;
    public ImageButton backButton;
    public TextView orderButton;
    public String tag = getClass().getSimpleName();
    public int memberId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_transfer_success);
        StatusBarHelper.setStatusBar(this,true);
        // Kept for building the intent in toOrderIndex.
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        findViews();
        bindClickListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void findViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        orderButton = (TextView) findViewById(R.id.order_btn);
    }
    public final void bindClickListeners() {
        // Back and order buttons share one route, so both leave this screen the same way.
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                toOrderIndex();
            }
        });
        orderButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                toOrderIndex();
            }
        });
    }

    /**
     * 关闭订单页并打开钱包首页
     */
    public void toOrderIndex(){
        // The static instance may be null when no order screen is open; it is finished only when
        // set.
        Activity activity = MyOrderActivity.instance;
        if(activity != null){
            activity.finish();
        }

        Intent intent = new Intent(context, V9TwWalletIndexActivity.class);
        startActivity(intent);
        // Finishing here keeps this screen from showing again when the user leaves the wallet
        // index.
        finish();
    }
}
