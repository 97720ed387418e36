/*
 * Shows the enrollment confirmation for one Clock passed in the launching Intent, and places an
 * order for it. onCreate reads the clock, binds the views, fills them with either the free or the
 * deposit layout, and then wires the clicks, in that order, because setDatas reads both the clock
 * and the view fields. On a zero response code, the confirm button's order request leads either to
 * ClockEnrollSuccessActivity or to ClockPayActivity, and this screen then finishes. The close area
 * only finishes.
 */
package net.syrivik.mima96.activity.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import app.common.DateUtils;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.goal.Clock;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockDialogActivity extends Activity {
    public Clock clock;
    public TextView sureButton, titleView, contentView, startTimeView;
    public TextView activityModeView, activityContentView, clockTimeView;
    public TextView depositView, depositTimeView;
    public RelativeLayout closeLayout, topLayout, middleLayout, payLayout;
    public View divider;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_enroll_dialog);

        // The window spans the full screen width but is only as tall as its content needs.
        getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT);

        // The caller must supply a Clock under the key "clock", because setDatas and submitOrder
        // read it without a null check.
        clock = (Clock) getIntent().getSerializableExtra("clock");
        context = this;
        getViews();
        setDatas();
        setOnClicks();
    }

    public final void getViews() {
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        startTimeView = findViewById(R.id.start_time);

        activityModeView = findViewById(R.id.activity_mode);
        activityContentView = findViewById(R.id.activity_content);

        clockTimeView = findViewById(R.id.clock_time);

        depositView = findViewById(R.id.deposit);
        depositTimeView = findViewById(R.id.deposit_time);

        sureButton = findViewById(R.id.sure_btn);

        divider = findViewById(R.id.view);

        closeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        topLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
        middleLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        payLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
    }

    public final void setOnClicks() {
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFrom(ClockDialogActivity.this);
            }
        });
    }

    public final void setDatas() {
        titleView.setText(clock.getTitle());
        contentView.setText(clock.getDescription());

        clockTimeView.setText(clock.getCheckTime());
        startTimeView.setText(app.util.DateUtils.dayLabel(DateUtils.parseDateOnly(clock.getStartdate())) + "开启");

        // The free branch keeps the deposit area hidden and shows the divider. The paid branch
        // shows the deposit area, hides the mode line and the divider, and replaces the content
        // text with a fixed deposit warning.
        if (clock.getIsFree()) {
            topLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);

            sureButton.setText(getResources().getString(R.string.clock_sure_enroll));
        } else {
            topLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);
            activityContentView.setText("一次不打卡，将失去全部保证金");
            activityModeView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            sureButton.setText("确认支付");

            // The null test must come first, because comparing with 0 unboxes the amount and the
            // short-circuit || keeps a null away from that comparison. Null and 0 both print a
            // zero deposit, while a total of 50 prints ¥50 followed by the deposit label.
            if ((clock.getTotalAmount() == null) || (clock.getTotalAmount() == 0)) {
                depositView.setText("¥0保证金");
            } else {
                depositView.setText("¥" + clock.getTotalAmount() + "保证金");
            }
            if ((clock.getAmount() == null) || (clock.getAmount() == 0)) {
                // Only "day" and "week" get a per-period text. For any other frequency, including
                // null, depositTimeView keeps the text the layout gave it. An amount of 5 with
                // "week" shows ¥5 per week.
                if ("day".equals(clock.getFreq())) {
                    depositTimeView.setText("¥0/天");
                } else if ("week".equals(clock.getFreq())) {
                    depositTimeView.setText("¥0/周");
                }
            } else {
                if ("day".equals(clock.getFreq())) {
                    depositTimeView.setText("¥" + clock.getAmount() + "/天");
                } else if ("week".equals(clock.getFreq())) {
                    depositTimeView.setText("¥" + clock.getAmount() + "/周");
                }
            }
        }
    }

    public final void submitOrder() {
        String url = "https://api.clockin.example/apiv3/app/a2i/goal/order/save";

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("product_id", "" + clock.getId());
        params.put("source", "Android");

        url = UrlBuilder.appendAppParams(url);
        // POST request, sent as soon as it is created
        new AuthRequest(context, Request.Method.POST, url, "order_save", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                // A failed request only logs and shows a failure toast, and the dialog stays open
                // so the button can be pressed again.
                error.printStackTrace();
                Toast.makeText(ClockDialogActivity.getContext(ClockDialogActivity.this), "报名失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Only code 0 counts as success. Any other code shows the server's message and
                    // leaves this dialog open.
                    if (jObject.getInt("code") == 0) {
                        JSONObject dataObject = jObject.getJSONObject("data");
                        // The server's isFree flag decides the next screen, not the local clock's
                        // flag. For a free item no payment follows, so the enrollment screen held
                        // in ClockEnrollActivity.instance is finished if it is set, and the
                        // success screen receives the clock id.
                        if (dataObject.getBoolean("isFree")) {
                            Activity activity = ClockEnrollActivity.instance;
                            if (activity != null) {
                                activity.finish();
                            }

                            Toast.makeText(ClockDialogActivity.getContext(ClockDialogActivity.this), jObject.getString("message"), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ClockDialogActivity.getContext(ClockDialogActivity.this), ClockEnrollSuccessActivity.class);
                            intent.putExtra("id", ClockDialogActivity.getClock(ClockDialogActivity.this).getId());
                            ClockDialogActivity.this.startActivity(intent);
                        } else {
                            // A paid enrollment needs data.order; its integer id and amount go to
                            // ClockPayActivity together with the clock.
                            JSONObject orderObject = dataObject.getJSONObject("order");

                            Intent intent = new Intent(ClockDialogActivity.getContext(ClockDialogActivity.this), ClockPayActivity.class);
                            intent.putExtra("clock", ClockDialogActivity.getClock(ClockDialogActivity.this));
                            intent.putExtra("id", orderObject.getInt("id"));
                            intent.putExtra("amount", orderObject.getInt("amount"));
                            ClockDialogActivity.this.startActivity(intent);
                        }
                        ClockDialogActivity.this.finish();
                    } else {
                        Toast.makeText(ClockDialogActivity.getContext(ClockDialogActivity.this), jObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key is only logged, with no toast, and steps
                    // already taken in the branch are not undone.
                    e.printStackTrace();
                }
            }
        };
    }

    public static Context getContext(ClockDialogActivity clockDialog) {
        return clockDialog.context;
    }

    public static Clock getClock(ClockDialogActivity clockDialog) {
        return clockDialog.clock;
    }

    public static void submitFrom(ClockDialogActivity clockDialog) {
        clockDialog.submitOrder();
    }
}
