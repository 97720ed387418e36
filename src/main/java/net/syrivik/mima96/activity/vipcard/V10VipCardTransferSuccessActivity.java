/*
 * Shows a confirmation after a VIP card transfer succeeds. The back button and the order button
 * both open V9VipCardActivity and finish this screen, so going back does not return here. onStart
 * and onStop pass the visible period to Countly for session tracking.
 */
package net.syrivik.mima96.activity.vipcard;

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
import net.syrivik.mima96.activity.V9VipCardActivity;

public class V10VipCardTransferSuccessActivity extends Activity {
    public ImageButton back;
    public TextView order_btn;
    public Context context;
    public int memberId;
    public String className = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_vip_card_transfer_success);
        StatusBarHelper.setStatusBar(this,true);
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        initViews();
        bindEvents();
    }

    public final void bindEvents() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toOrderIndex();
            }
        });
        order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toOrderIndex();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly onStart and onStop calls must pair with the activity lifecycle, or the session
        // timing is wrong.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    //视图初始化
    public final void initViews() {
        back = (ImageButton) findViewById(R.id.back);
        order_btn = (TextView) findViewById(R.id.order_btn);
    }

    /**
     * Finishing after starting the next screen removes this confirmation from the back stack.
     */
    public void toOrderIndex() {
        Intent intent = new Intent(context, V9VipCardActivity.class);
        startActivity(intent);
        finish();
    }
}
