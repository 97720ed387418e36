/*
 * Shows the screen after a completed transfer and, from either its back button or its order
 * button, closes the order screen if it is open and goes on to the wallet index. onCreate sets the
 * layout and status bar, stores the context and member id, and then finds and binds the two
 * buttons; toOrderIndex does the navigation.
 */
package net.syrivik.mima96.activity.wallet.jp;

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

public class V9JpWalletTransferSuccessActivity extends Activity {
    private ImageButton backButton;
    private TextView orderButton;
    private Context context;
    private int memberId;
    private String className = this.getClass().getSimpleName();

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        orderButton = (TextView) findViewById(R.id.order_btn);

    }

    private void bindListeners() {
        // Both buttons take the same route, so pressing back also leads to the wallet index rather
        // than just closing this screen.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toOrderIndex();
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toOrderIndex();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v9_wallet_transfer_success);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        // Reads the member id from the application object each time the screen is created.
        memberId = CrashApplication.getInstance().getMemberId();
        initViews();
        bindListeners();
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

    public void toOrderIndex() {
        // MyOrderActivity.instance is a static reference that can be null when that screen is not
        // open, hence the check before finishing it.
        if (MyOrderActivity.instance != null) {
            MyOrderActivity.instance.finish();
        }
        // Uses the context stored in onCreate, which is this activity, then finishes so the
        // success screen is not left on the back stack.
        Intent intent = new Intent(context, V9JpWalletIndexActivity.class);
        startActivity(intent);
        finish();
    }
}
