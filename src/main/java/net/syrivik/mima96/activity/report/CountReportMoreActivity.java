/*
 * Shows four report categories, each with a tested-count label loaded from the server on creation,
 * and routes taps to login, a category chooser, a report list, a single report screen or a
 * purchase flow. onCreate binds views, then listeners, then starts the count request. That order
 * matters because the listeners and the response handler use fields that bindViews fills. The
 * category labels, the list button and the report entry first check CrashApplication.isGuester()
 * and send guests to the login activity with a toast. Countly events are recorded before most
 * navigations, and onStart and onStop pair Countly's calls.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AssociateChooseActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.LoginByWxActivity;

import org.json.JSONObject;

public class CountReportMoreActivity extends Activity implements View.OnClickListener {

    public TextView friendCountView,
                    familyCountView,
                    workplaceCountView,
                    qinziCountView,
                    reportFriendView,
                    reportFamilyView,
                    reportWorkplaceView,
                    reportQinziView,
                    reportEntry;
    public Context context;
    public ImageButton backButton;
    public ImageView listButton;
    public View dialogView;
    public Button commitButton, cancelButton;
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_report_more_activity);
        // context is set first because the dialog, toasts, intents and the request all read it
        // from this field.
        context = this;
        bindViews();
        bindListeners();
        // Runs last because its success handler writes to the count views, which must already be
        // bound.
        fetchJson();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the Countly onStop call below, so Countly sees each span from start to stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 不跟随系统改变字体大小
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            // The configuration is rewritten only when fontScale differs from 1.0, so a changed
            // system setting is undone the next time resources are read.
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                // The Configuration object is changed in place and pushed back, so text measured
                // from these resources afterwards is unscaled.
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Builds a fresh purchase prompt on each call; it cannot be cancelled, so only its two buttons
     * close it.
     */
    public void dialogBuy() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the dialog stays open and only a toast is shown, so the user
                // can tap again or cancel.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    launchRecharge();
                    // dialog is assigned further down before show(), so it is set by the time any
                    // click can arrive.
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void fetchJson() {
        // The user id from CrashApplication is appended to the path, then UrlBuilder adds the app
        // parameters.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/cp/relation/index/" + CrashApplication.getInstance().getUid());
        Log.i("url", url);
        // Only the constructor is called here; the anonymous overrides receive the reply, with
        // cache key cp_report_workplace and false as the last argument.
        new AuthRequest(context, Request.Method.GET, url, "cp_report_workplace", false) {
            @Override
            public void onSuccess(String s) {
                Log.i("TAG", "onMySuccess: "+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // code 0 marks success; each count is read as a string and shown unrounded, so
                    // 12345 appears as 已有12345人测试过.
                    if (jsonObject.getInt("code")==0) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        friendCountView.setText("已有" + jsonData.getString("friend_count") + "人测试过");
                        familyCountView.setText("已有" + jsonData.getString("family_count") + "人测试过");
                        workplaceCountView.setText("已有" + jsonData.getString("workplace_count") + "人测试过");
                        qinziCountView.setText("已有" + jsonData.getString("qinzi_count") + "人测试过");
                    } else {
                        // For any other code the server's message is shown as a toast and the
                        // labels keep their layout text.
                        Toast.makeText(CountReportMoreActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                // Network failures are only printed, and the user sees nothing.
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * Writes a tested-count label, switching to units of 万 when num exceeds scale_match and
     * rounding to scale_num decimals.
     */
    public static void getText(TextView countView, int num, int scale_match, int scale_num) {
        // Only negative scales are rejected; a scale of zero is allowed and rounds to whole units.
        if (scale_num < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Only counts strictly above scale_match are divided. With scale_match 10000, a count of
        // 10000 prints as 10000, while 25000 with scale_num 1 prints as 2.5万. A zero scale_match
        // with a positive num makes divide throw ArithmeticException.
        if (num>scale_match) {
            BigDecimal dnumber = new BigDecimal(String.valueOf(num));
            BigDecimal dscale = new BigDecimal(String.valueOf(scale_match));
            // Rounds half up at scale_num decimals, and the double's string form is printed.
            // 12345/10000 at scale 2 gives 1.23, and 20000/10000 prints as 2.0 at any scale.
            double value = dnumber.divide(dscale, scale_num, BigDecimal.ROUND_HALF_UP).doubleValue();
            countView.setText("已有" + value + "万人测试过");
        } else {
            countView.setText("已有" + num + "人测试过");
        }
    }

    /**
     * Must run after bindViews, since each call uses a view found there.
     */
    public final void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reportEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a toast and the login screen. Signed-in users get CHECK_PERSONREPORT
                // recorded and V9CountActivity opened with flag 1.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String,Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("CHECK_PERSONREPORT", segmentation, 1);
                    Intent intent = new Intent(context, V9CountActivity.class);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guest check as the report entry; signed-in users get COMBINEREPORT_LIST
                // recorded and CountReportMoreListActivity opened with index 0.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String,Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "combineChoose");
                    Countly.sharedInstance().events().recordEvent("COMBINEREPORT_LIST", segmentation, 1);
                    Intent intent = new Intent(context, CountReportMoreListActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up every view field. The four report labels share this activity as their click
     * listener, so onClick routes them by id.
     */
    public final void bindViews() {

        backButton = (ImageButton) findViewById(R.id.countreport_back_btn);

        listButton = (ImageView) findViewById(R.id.list);

        friendCountView = (TextView) findViewById(R.id.number_tv1);
        familyCountView = (TextView) findViewById(R.id.number_tv2);
        workplaceCountView = (TextView) findViewById(R.id.number_tv3);
        qinziCountView = (TextView) findViewById(R.id.number_tv4);

        reportFriendView = (TextView) findViewById(R.id.report_tv1);
        reportFamilyView = (TextView) findViewById(R.id.report_tv2);
        reportWorkplaceView = (TextView) findViewById(R.id.report_tv3);
        reportQinziView = (TextView) findViewById(R.id.report_tv4);

        reportFriendView.setOnClickListener(this);
        reportFamilyView.setOnClickListener(this);
        reportWorkplaceView.setOnClickListener(this);
        reportQinziView.setOnClickListener(this);

        reportEntry = (TextView) findViewById(R.id.report);

    }

    /**
     * Records TO_APP_RECHARGE with source home, then opens BuyOrSubscriptionActivity with
     * productType home. It makes no guest or network check itself; the dialog's commit button
     * checks the network before calling it.
     */
    public final void launchRecharge() {

        Map<String,Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

        Bundle bundle = new Bundle();
        final Intent intentBundleMaps = new Intent(context, BuyOrSubscriptionActivity.class);
        bundle.putString("productType", "home");
        intentBundleMaps.putExtras(bundle);
        startActivity(intentBundleMaps);
    }

    @Override
    public void onClick(View view) {
        // Each report label maps to a type code for AssociateChooseActivity: report_tv1 to 6,
        // report_tv2 to 7, report_tv3 to 8 and report_tv4 to 9, each with its own title. Other ids
        // match no case and do nothing.
        switch (view.getId()) {
            case R.id.report_tv1:
            {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                segmentation.put("type", "Combine");
                // The event is recorded before toAssociateChoose runs its guest check, so taps by
                // guests are counted too.
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentation, 1);
                toAssociateChoose("6", getResources().getString(R.string.lunma_friend));
                break;
            }
            case R.id.report_tv2:
            {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                segmentation.put("type", "Intimacy");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentation, 1);
                toAssociateChoose("7", getResources().getString(R.string.lunma_family));
                break;
            }
            case R.id.report_tv3:
            {
                Map<String,Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                segmentation.put("type", "WorkReport");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentation, 1);
                toAssociateChoose("8", getResources().getString(R.string.lunma_old_age));
                break;
            }
            case R.id.report_tv4:
            {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                segmentation.put("type", "QinziReport");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentation, 1);
                toAssociateChoose("9", getString(R.string.cp_get_qinzi_report));
                break;
            }
        }
    }

    /**
     * Shared by the four report labels: guests get the login prompt, and others reach
     * AssociateChooseActivity with the type code and title as extras.
     */
    public void toAssociateChoose(String mShowType, String titile){
        if (CrashApplication.isGuester()) {
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginByWxActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(CountReportMoreActivity.this, AssociateChooseActivity.class);
            intent.putExtra("type", mShowType);
            intent.putExtra("title", titile);
            startActivity(intent);
        }
    }
}
