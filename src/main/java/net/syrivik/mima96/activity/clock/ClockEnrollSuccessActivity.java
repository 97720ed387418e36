/*
 * Confirms a finished enrollment and sends the user on to ClockActivity. The Intent extra "id" (0
 * when absent) is forwarded unchanged by the back button, the confirm text and the hardware back
 * key; each of them starts ClockActivity with it and then finishes this screen. Countly is told
 * when the screen starts and stops.
 */
package net.syrivik.mima96.activity.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

public class ClockEnrollSuccessActivity extends Activity {
    public ImageButton backButton;
    public TextView timeView, inviteView, sureView;

    public Context context;
    public int enrollId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_enroll_success_activity);

        context = this;
        enrollId = getIntent().getIntExtra("id", 0);

        getViews();
        setOnClickLister();
    }

    public final void getViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        timeView = (TextView) findViewById(R.id.time);
        inviteView = (TextView) findViewById(R.id.invite);
        sureView = (TextView) findViewById(R.id.sure);
        // The time label is always hidden on this screen.
        timeView.setVisibility(View.GONE);
    }

    public final void setOnClickLister() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(ClockEnrollSuccessActivity.this), ClockActivity.class);
                intent.putExtra("id", getEnrollId(ClockEnrollSuccessActivity.this));
                startActivity(intent);
                finish();
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(ClockEnrollSuccessActivity.this), ClockActivity.class);
                intent.putExtra("id", getEnrollId(ClockEnrollSuccessActivity.this));
                startActivity(intent);
                finish();
            }
        });
    }

    public static Context getContext(ClockEnrollSuccessActivity clockEnrollSuccessActivity) {
        return clockEnrollSuccessActivity.context;
    }

    public static int getEnrollId(ClockEnrollSuccessActivity clockEnrollSuccessActivity) {
        return clockEnrollSuccessActivity.enrollId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first down event of a back press. Auto-repeat events from a held key
        // carry a repeat count above zero and are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(context, ClockActivity.class);
            intent.putExtra("id", enrollId);
            startActivity(intent);
            finish();
        }
        // Every key, including a back press that was acted on, is reported as unhandled by
        // returning false.
        return false;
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
}
