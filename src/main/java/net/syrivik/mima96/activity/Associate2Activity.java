/*
 * Offers four relationship categories and gates them behind paid membership. initViews reads the
 * current user and hides the four lock overlays for paid members. bindClickListeners wires each
 * category button to toAssociateChoose with a type code from "1" to "4" and a title, and wires the
 * record button to the history screen. toAssociateChoose checks membership again on each tap,
 * opening the choose screen for members and otherwise calling openRecharge, which logs a Countly
 * event and opens the purchase screen. getServerUser refreshes the cached user JSON in the
 * background at start-up.
 */
package net.syrivik.mima96.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

public class Associate2Activity extends MyActivity {

    public String className = this.getClass().getSimpleName();

    public Button coupleButton;
    public Button familyButton;
    public Button colleagueButton;
    public Button friendButton;

    public Button coupleLockButton;
    public Button familyLockButton;
    public Button colleagueLockButton;
    public Button friendLockButton;

    public ImageButton recordButton;

    public Context activityContext = this;

    public final CrashApplication application = CrashApplication.getInstance();
    public LayoutInflater layoutInflater;

    public Member currentMember;
    public ImageButton extraImageButton;

    private void bindClickListeners() {
        coupleButton.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        // Each button has its own code: couple "1", family "2", colleague "3" with
                        // the lunma_old_age title, friend "4"; the choose screen receives the code
                        // as "type" and the title as "title".
                        toAssociateChoose("1", getResources().getString(R.string.lunma_marry));
                    }
                }
        );
        familyButton.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        toAssociateChoose("2", getResources().getString(R.string.lunma_family));
                    }
                }
        );
        colleagueButton.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        toAssociateChoose("3", getResources().getString(R.string.lunma_old_age));
                    }
                }
        );
        friendButton.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        toAssociateChoose("4", getResources().getString(R.string.lunma_friend));
                    }
                }
        );

        recordButton.setOnClickListener(
                new ImageButton.OnClickListener() {
                    public void onClick(View v) {
                        // The record screen opens without any membership check.
                        Intent intent = new Intent(activityContext, AssociateRecordActivity.class);
                        startActivity(intent);
                    }
                }
        );
    }

    public final void initViews() {
        coupleButton = (Button) findViewById(R.id.coupleBtn);
        familyButton = (Button) findViewById(R.id.familyBtn);
        friendButton = (Button) findViewById(R.id.friendBtn);
        colleagueButton = (Button) findViewById(R.id.colleagueBtn);

        coupleLockButton = (Button) findViewById(R.id.coupleLockBtn);
        familyLockButton = (Button) findViewById(R.id.familyLockBtn);
        friendLockButton = (Button) findViewById(R.id.friendLockBtn);
        colleagueLockButton = (Button) findViewById(R.id.colleagueLockBtn);

        recordButton = (ImageButton) findViewById(R.id.hecai_record);

        currentMember = CrashApplication.getInstance().getCurrentUser();

        // The overlays are set once here; access is still decided by the per-tap check in
        // toAssociateChoose, whatever the overlays show.
        if (CrashApplication.isPaidMember()) {
            coupleLockButton.setVisibility(View.GONE);
            familyLockButton.setVisibility(View.GONE);
            friendLockButton.setVisibility(View.GONE);
            colleagueLockButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void back_finish(View view) {
        // Drops this screen from ActivityStack, then finishes it.
        ActivityStack.getInstance().finishActivity(this);
        this.finish();
    }

    // Keeps text size independent of the system font scale
    @Override
    public Resources getResources() {
        // Each lookup that finds a font scale other than 1.0 overwrites it in the configuration
        // and reapplies it with the current display metrics.
        Resources res = super.getResources();

        if (res != null) {
            Configuration configuration = res.getConfiguration();
            if (null != configuration) {
                if (configuration.fontScale != 1.0F) {
                    configuration.fontScale = 1.0F;
                    res.updateConfiguration(configuration, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    public void getServerUser() {
        // Without a network it returns quietly, and the stored user info stays as it was.
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    String userJson = dataJson.getString("user");
                    // When the reply carries a non-null isSubcompanyDeputy flag, it is copied into
                    // the user object before storing. For example, data
                    // {"user":{"name":"A"},"isSubcompanyDeputy":true} stores
                    // {"name":"A","isSubcompanyDeputy":true}, while an absent flag stores the user
                    // text unchanged.
                    if(!dataJson.isNull("isSubcompanyDeputy")){
                        JSONObject user = dataJson.getJSONObject("user");
                        user.put("isSubcompanyDeputy", dataJson.getBoolean("isSubcompanyDeputy"));
                        userJson = user.toString();
                    }

                    // Any parse failure above skips this write and leaves the previous
                    // LOCAL_USER_INFOS value in place.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void toAssociateChoose(String tag, String textTitle) {
        // Membership is read at tap time rather than taken from the overlay state, so access
        // follows the current membership.
        if (CrashApplication.isPaidMember()) {
            Intent intent = new Intent(activityContext.getApplicationContext(), AssociateChooseActivity.class);
            intent.putExtra("type", tag);
            intent.putExtra("title", textTitle);
            startActivity(intent);
        } else {
            openRecharge();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before bindClickListeners, because the listeners attach to the button
        // fields that initViews fills.
        setContentView(R.layout.new_duiduipen2);
        layoutInflater = (LayoutInflater) activityContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        bindClickListeners();
        getServerUser();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; held-key repeats skip this step, and
        // every event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityStack.getInstance().finishActivity(this);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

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

    public final void openRecharge() {
        // Records "TO_APP_RECHARGE" once with the source "contacts"; appVersion prefixes the
        // version with "Android", so version "5.2" gives "Android5.2".
        Map<String, Object> countlySegmentation1 = new HashMap<String, Object>();
        countlySegmentation1.put("appVersion", "Android" + CrashApplication.version);
        countlySegmentation1.put("appPlat", "Android");
        countlySegmentation1.put("countlySource", "contacts");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", countlySegmentation1, 1);

        // Passes productType "associate" to the purchase screen.
        Intent intent = new Intent(activityContext, BuyOrSubscriptionActivity.class);
        intent.putExtra("productType", "associate");
        startActivity(intent);
    }
}
