/*
 * Shows the relationship-report hub: four report types, each with how many people have tried it,
 * plus a personal-report button and an order list. onCreate binds views, wires listeners and then
 * fetches the counts from the server once, writing them into the four count text views. Each
 * report-type click records a Countly event and goes through toAssociateChoose, which sends
 * logged-in users to the chooser with a type code and title and sends guests to the login screen
 * instead. The personal-report button and the list image follow the same guest check. A purchase
 * dialog and recharge path work as in the report form, but open the VIP screen with productType
 * home.
 */
package net.syrivik.mima96.activity.cp;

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
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so the four report text views share one onClick that
 * switches on the view id.
 */
public class V9CpRelationIndexActivity extends Activity implements View.OnClickListener {

    public TextView reportFriendText;
    public TextView reportFamilyText;
    public TextView reportWorkplaceText;
    public TextView reportQinziText;
    public TextView reportButton;
    public Button cancelButton;
    public Button commitButton;
    public Context context;
    public View dialogView;
    public AlertDialog buyDialog;
    public ImageButton backButton;
    public TextView friendCountText;
    public TextView familyCountText;
    public TextView workplaceCountText;
    public TextView qinziCountText;
    public android.widget.ImageView listImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_cp_relation_index);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        // initViews must run before bindListeners and fetchJson, since both use the view fields it
        // fills; fetchJson runs once per creation, so the counts are not refreshed when the user
        // comes back to this screen.
        initViews();
        bindListeners();
        fetchJson();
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


    /**
     * Builds and shows the purchase dialog at once, with no foreground or finishing check. It is
     * not cancelable, so only the confirm or cancel button closes it, and each call replaces
     * buyDialog.
     */
    public void dialogBuy() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Confirm needs network; without it only a toast
                                                // shows and the dialog stays open.
                                                if (NetworkUtils.isNetworkAvailable(getContext(V9CpRelationIndexActivity.this))) {
                                                    triggerRecharge(V9CpRelationIndexActivity.this);
                                                    getBuyDialog(V9CpRelationIndexActivity.this).dismiss();
                                                } else {
                                                    Toast.makeText(getContext(V9CpRelationIndexActivity.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

        );
        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getBuyDialog(V9CpRelationIndexActivity.this).dismiss();
                                            }
                                        }

        );
        builder.setView(dialogView);
        buyDialog = builder.create();
        buyDialog.setCancelable(false);
        buyDialog.show();
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CrashApplication.isGuester() is true, the user gets a login warning toast
                // and the login screen, and no event is recorded.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(V9CpRelationIndexActivity.this), getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(V9CpRelationIndexActivity.this), V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("CHECK_PERSONREPORT", segmentation, 1);
                    // Logged-in users record CHECK_PERSONREPORT and open V9CountActivity with the
                    // int extra flag set to 1.
                    Intent intent = new Intent(getContext(V9CpRelationIndexActivity.this), V9CountActivity.class);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
            }
        });

        listImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(V9CpRelationIndexActivity.this), getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(V9CpRelationIndexActivity.this), V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "combineChoose");
                    // Records COMBINEREPORT_LIST with source combineChoose, then opens the order
                    // screen with the extra type set to cp.
                    Countly.sharedInstance().events().recordEvent("COMBINEREPORT_LIST", segmentation, 1);
                    Intent intent = new Intent(getContext(V9CpRelationIndexActivity.this), V9MyOrderActivity.class);
                    intent.putExtra("type", "cp");
                    startActivity(intent);
                }
            }
        });
    }

    public void fetchJson() {
        // The user id goes in as a path segment here, unlike the query parameter in the report
        // form; the common app parameters are appended after it.
        String url = "https://api.app.example/apiv3/app/a2i/cp/relation/index/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url", url);
        new AuthRequest(context, Request.Method.GET, url, "cp_report_workplace", false) {

            @Override
            public void onError(VolleyError error) {
                // Network errors are only printed; the count views keep whatever text the layout
                // gave them.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("TAG", "onMySuccess: " + content);
                JSONObject jsonObject;
                int code = 0;
                String message = "";

                try {
                    jsonObject = new JSONObject(content);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    code = jsonObject.getInt("code");

                    // On code 0 each of the four data fields is shown as-is inside the fixed text,
                    // so friend_count 1520 gives 已有1520人测试过. A non-zero code shows the server
                    // message instead.
                    if (code == 0) {
                        JSONObject hexagramModelJsonObject = jsonObject.getJSONObject("data");
                        V9CpRelationIndexActivity.getFriendCountText(V9CpRelationIndexActivity.this).setText("已有" + hexagramModelJsonObject.getString("friend_count") + "人测试过");
                        V9CpRelationIndexActivity.getFamilyCountText(V9CpRelationIndexActivity.this).setText("已有" + hexagramModelJsonObject.getString("family_count") + "人测试过");
                        V9CpRelationIndexActivity.getWorkplaceCountText(V9CpRelationIndexActivity.this).setText("已有" + hexagramModelJsonObject.getString("workplace_count") + "人测试过");
                        V9CpRelationIndexActivity.getQinziCountText(V9CpRelationIndexActivity.this).setText("已有" + hexagramModelJsonObject.getString("qinzi_count") + "人测试过");
                    } else {
                        message = jsonObject.getString("message");
                        Toast.makeText(V9CpRelationIndexActivity.getContext(V9CpRelationIndexActivity.this), message, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    // A parse failure or missing field stops at the first bad key, so earlier
                    // count views may already be updated while later ones keep their old text.
                    e.printStackTrace();
                }
            }
        };

    }


    /**
     * Forces the font scale to 1.0 whenever resources are fetched, so the system font-size setting
     * does not change text size here. The configuration is changed in place and
     * updateConfiguration runs only when the scale differs; a user scale of 1.3 is reset to 1.0 on
     * the first call.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                if (configuration.fontScale != 1.0f) {
                    configuration.fontScale = 1.0f;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }
        return resources;
    }

    public final void initViews() {
        backButton = (android.widget.ImageButton) this.findViewById(R.id.back_btn);
        listImage = (ImageView) findViewById(R.id.list);

        friendCountText = (TextView) findViewById(R.id.number_tv1);
        familyCountText = (TextView) findViewById(R.id.number_tv2);
        workplaceCountText = (TextView) findViewById(R.id.number_tv3);
        qinziCountText = (TextView) findViewById(R.id.number_tv4);

        reportFriendText = (TextView) this.findViewById(R.id.report_tv1);
        reportFamilyText = (TextView) this.findViewById(R.id.report_tv2);
        reportWorkplaceText = (TextView) this.findViewById(R.id.report_tv3);
        reportQinziText = (TextView) this.findViewById(R.id.report_tv4);

        // All four report views route to this activity's onClick, which tells them apart by id.
        reportFriendText.setOnClickListener(this);
        reportFamilyText.setOnClickListener(this);
        reportWorkplaceText.setOnClickListener(this);
        reportQinziText.setOnClickListener(this);


        reportButton = (TextView) this.findViewById(R.id.report);
    }


    /**
     * Static accessors used by the inner classes; getBuyDialog returns null until dialogBuy has
     * run.
     */
    public static AlertDialog getBuyDialog(V9CpRelationIndexActivity v9CpResultActivity) {
        return v9CpResultActivity.buyDialog;
    }

    public static Context getContext(V9CpRelationIndexActivity v9CpResultActivity) {
        return v9CpResultActivity.context;
    }

    public static TextView getFriendCountText(V9CpRelationIndexActivity v9CpResultActivity) {
        return v9CpResultActivity.friendCountText;
    }

    public static TextView getFamilyCountText(V9CpRelationIndexActivity v9CpResultActivity) {
        return v9CpResultActivity.familyCountText;
    }

    public static TextView getWorkplaceCountText(V9CpRelationIndexActivity v9CpResultActivity) {
        return v9CpResultActivity.workplaceCountText;
    }

    public static TextView getQinziCountText(V9CpRelationIndexActivity v9CpResultActivity) {
        return v9CpResultActivity.qinziCountText;
    }


    public static void triggerRecharge(V9CpRelationIndexActivity v9CpResultActivity) {
        v9CpResultActivity.openRecharge();
    }

    /**
     * Records TO_APP_RECHARGE with source home and opens the VIP screen with productType home.
     */
    public final void openRecharge() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, V9BuyVipActivity.class);
        bundle.putString("productType", "home");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Writes a count into textView, dividing by maxTime and adding a 万 suffix once dayCount
     * exceeds maxTime. With dayCount 25000, maxTime 10000 and scale 1 the result is 2.5 and the
     * text 已有2.5万人测试过; dayCount 12345 with scale 2 gives 1.2345, rounded half-up to 1.23. At or
     * below maxTime the raw count is shown.
     */
    public static void getText(TextView textView, int dayCount, int maxTime, int scale) {
        if (scale < 0) {
            // A negative scale is rejected before any text is set; scale 0 yields a whole value
            // that prints as, say, 3.0 once turned into a double.
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        if (dayCount > maxTime) {
            // The values go through String.valueOf into BigDecimal so the division rounds exactly
            // at the requested scale before it becomes a double. maxTime 0 with a positive
            // dayCount makes divide throw ArithmeticException.
            BigDecimal b1 = new BigDecimal(String.valueOf(dayCount));
            BigDecimal b2 = new BigDecimal(String.valueOf(maxTime));
            double result = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
            textView.setText("已有" + result + "万人测试过");
        } else {
            textView.setText("已有" + dayCount + "人测试过");
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each report view to a Countly type label and a chooser type code: report_tv1 to
        // Combine and 6, report_tv2 to Intimacy and 7, report_tv3 to WorkReport and 8, report_tv4
        // to QinziReport and 9. Titles come from string resources, and report_tv3 uses
        // lunma_old_age. Any other id does nothing.
        switch (v.getId()) {
            case  R.id.report_tv1:
                Map<String, Object> segmentation1 = new HashMap<>();
                segmentation1.put("appVersion", "Android" + CrashApplication.version);
                segmentation1.put("appPlat", "Android");
                segmentation1.put("countlySource", "combine");
                segmentation1.put("type", "Combine");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentation1, 1);
                toAssociateChoose("6",getResources().getString(R.string.lunma_friend));
                break;
            case  R.id.report_tv2:
                Map<String, Object> segmentation2 = new HashMap<>();
                segmentation2.put("appVersion", "Android" + CrashApplication.version);
                segmentation2.put("appPlat", "Android");
                segmentation2.put("countlySource", "combine");
                segmentation2.put("type", "Intimacy");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentation2, 1);
                toAssociateChoose("7",getResources().getString(R.string.lunma_family));
                break;
            case R.id.report_tv3:
                Map<String, Object> segmentation3 = new HashMap<>();
                segmentation3.put("appVersion", "Android" + CrashApplication.version);
                segmentation3.put("appPlat", "Android");
                segmentation3.put("countlySource", "combine");
                segmentation3.put("type", "WorkReport");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentation3, 1);
                toAssociateChoose("8",getResources().getString(R.string.lunma_old_age));
                break;
            case R.id.report_tv4:
                Map<String, Object> segmentation4 = new HashMap<>();
                segmentation4.put("appVersion", "Android" + CrashApplication.version);
                segmentation4.put("appPlat", "Android");
                segmentation4.put("countlySource", "combine");
                segmentation4.put("type", "QinziReport");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", segmentation4, 1);
                toAssociateChoose("9",getString(R.string.cp_get_qinzi_report));
                break;
        }
    }

    /**
     * The guest check happens here, after onClick has already recorded the event, so guests still
     * count toward COMBINEREPORT_CHOOSETYPE. Logged-in users open V9AssociateChooseActivity with
     * the string extras type and title.
     */
    public void toAssociateChoose(String type, String title) {
        if (CrashApplication.isGuester()) {
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, V9LoginByWxActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, V9AssociateChooseActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }
}
