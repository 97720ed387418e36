/*
 * Collects a name, an 11-character mobile number and an 18-character ID card number for a
 * holographic report. For paid members it requests the report and opens the returned URL in a web
 * view. onCreate inflates the form, then initViews fills the view fields that bindListeners reads,
 * so that order must hold. Submitting validates the three fields, checks the network, and then
 * either calls requestReport through the static submitReport helper or, for non-members, shows a
 * purchase dialog whose confirm button opens the VIP purchase screen. The static accessors read
 * back the dialog and context kept in fields.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;

import org.json.JSONObject;

/**
 * 全息报告信息填写
 */
public class V9CpQuanxiActivity extends Activity {

    public EditText nameEdit;
    public EditText mobileEdit;
    public EditText idCardEdit;
    public Button cancelButton;
    public Button commitButton;
    public Button submitButton;
    public Context context;
    public View dialogView;
    public AlertDialog buyDialog;
    public ImageButton backButton;
    public int status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_cp_quanxi_form);
        StatusBarHelper.setStatusBar(this, true);
        // Stretches the window to full width and height, so the form fills the screen even if the
        // theme gives a smaller window.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // context is set before any listener can run; the toasts and the dialog builder read it
        // through getContext.
        context = this;
        initViews();
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call so the Countly session covers only the time this screen is
        // started.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Builds a fresh purchase dialog on each call and stores it in buyDialog, replacing any
     * earlier one; the button listeners dismiss whatever buyDialog holds at click time.
     */
    public void dialogBuy() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Confirm needs network: with it, the VIP screen
                                                // opens and the dialog closes; without it, only a
                                                // toast shows and the dialog stays open.
                                                if (NetworkUtils.isNetworkAvailable(getContext(V9CpQuanxiActivity.this))) {
                                                    triggerRecharge(V9CpQuanxiActivity.this);
                                                    getBuyDialog(V9CpQuanxiActivity.this).dismiss();
                                                } else {
                                                    Toast.makeText(getContext(V9CpQuanxiActivity.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

        );
        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getBuyDialog(V9CpQuanxiActivity.this).dismiss();
                                            }
                                        }

        );
        builder.setView(dialogView);
        buyDialog = builder.create();
        // Not cancelable, so a back press or an outside tap does not close it; only the two
        // buttons do.
        buyDialog.setCancelable(false);
        // Shows only when the app is in the foreground, this activity is not finishing and the
        // dialog is not already showing; otherwise the dialog is created but never shown.
        if (CrashApplication.isForeground(this)) {
            if (!isFinishing() && !buyDialog.isShowing()) {
                buyDialog.show();
            }
        }
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, each with its own toast. Only
                // trimmed lengths are checked: a name of spaces fails, any 11 characters pass as a
                // mobile and any 18 as an ID card, while a 10-character mobile fails.
                if (V9CpQuanxiActivity.this.getNameEdit(V9CpQuanxiActivity.this).getText().toString().trim().length() == 0) {
                    Toast.makeText(getContext(V9CpQuanxiActivity.this), "请输入正确的名字", Toast.LENGTH_SHORT).show();
                } else if (getMobileEdit(V9CpQuanxiActivity.this).getText().toString().trim().length() != 11) {
                    Toast.makeText(getContext(V9CpQuanxiActivity.this), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (getIdCardEdit(V9CpQuanxiActivity.this).getText().toString().trim().length() != 18) {
                    Toast.makeText(getContext(V9CpQuanxiActivity.this), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable(getContext(V9CpQuanxiActivity.this))) {
                        // Membership decides the path: members request the report right away,
                        // others get the purchase dialog. Only the mobile and ID card values are
                        // passed on to the request.
                        if (CrashApplication.isPaidMember()) {
                            String mobile = mobileEdit.getText().toString().trim();
                            String idCard = idCardEdit.getText().toString().trim();
                            //请求全息报告
                            submitReport(V9CpQuanxiActivity.this, mobile, idCard);
                        } else {
                            dialogBuy();
                        }
                    } else {
                        Toast.makeText(getContext(V9CpQuanxiActivity.this), R.string.no_network, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the report query from the member id plus the trimmed mobile and ID card, then adds
     * the common app parameters. A network error shows a failure toast.
     */
    public final void requestReport(String mobile, String idCard) {
        String url = "https://api.app.example/apiv3/app/a2i/cp/quanxi/report";
        url += "?uid=" + CrashApplication.getInstance().getMemberId();
        // Uri.encode escapes the user-entered values so characters such as '&' or spaces cannot
        // split the query.
        url += "&mobilephone=" + Uri.encode(mobile) + "&idcard=" + Uri.encode(idCard);
        url = UrlBuilder.appendAppParams(url);
        // Logs only the part before '?', so the member id, mobile and ID card in the query stay
        // out of the log.
        Log.i("url", url.substring(0, url.indexOf('?')));
        // Nothing keeps a reference to this request; the outcome arrives only through the
        // overridden callbacks below.
        new AuthRequest(context, Request.Method.GET, url, "addressbook_quanxi_report", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getContext(V9CpQuanxiActivity.this), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("TAG", "onMySuccess: " + content);
                JSONObject jsonObject;
                int code = 0;
                try {
                    jsonObject = new JSONObject(content);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    code = jsonObject.getInt("code");

                    // Two levels of status: top-level code 0 means the call went through, then
                    // data.success decides between opening the report URL and showing
                    // data.message; any other code shows the top-level message.
                    if (code == 0) {
                        JSONObject hexagramModelJsonObject = jsonObject.getJSONObject("data");
                        if (hexagramModelJsonObject.getBoolean("success")) {
                            String url = hexagramModelJsonObject.getString("url");
                            // Opens the web view with the report URL and a fixed title; this form
                            // activity is not finished, so back returns to it.
                            Intent i = new Intent(V9CpQuanxiActivity.this.getApplicationContext(), V9TravelWebViewActivity.class);
                            i.putExtra("url", url);
                            i.putExtra("title", "全息报告");
                            V9CpQuanxiActivity.this.startActivity(i);
                        } else {
                            Toast.makeText(V9CpQuanxiActivity.getContext(V9CpQuanxiActivity.this), hexagramModelJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(V9CpQuanxiActivity.getContext(V9CpQuanxiActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    // A malformed body or a missing key (code, data, success, url or message)
                    // lands here and is only printed, so the user sees no toast.
                    e.printStackTrace();
                }
            }
        };
    }

    public final void initViews() {
        backButton = (android.widget.ImageButton) this.findViewById(R.id.back_btn);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        mobileEdit = (EditText) findViewById(R.id.mobilephone_edit);
        idCardEdit = (EditText) findViewById(R.id.idcard_edit);
        submitButton = (Button) this.findViewById(R.id.submit_btn);
    }

    /**
     * Static accessors used by the inner listeners; getBuyDialog returns null until dialogBuy has
     * run.
     */
    public static AlertDialog getBuyDialog(V9CpQuanxiActivity v9CpResultActivity) {
        return v9CpResultActivity.buyDialog;
    }

    public static Context getContext(V9CpQuanxiActivity v9CpResultActivity) {
        return v9CpResultActivity.context;
    }

    public static EditText getIdCardEdit(V9CpQuanxiActivity v9CpResultActivity) {
        return v9CpResultActivity.idCardEdit;
    }

    public static EditText getMobileEdit(V9CpQuanxiActivity v9CpResultActivity) {
        return v9CpResultActivity.mobileEdit;
    }


    public static EditText getNameEdit(V9CpQuanxiActivity v9CpResultActivity) {
        return v9CpResultActivity.nameEdit;
    }
    /**
     * triggerRecharge and submitReport only forward to the instance methods openRecharge and
     * requestReport.
     */
    public static void triggerRecharge(V9CpQuanxiActivity v9CpResultActivity) {
        v9CpResultActivity.openRecharge();
    }

    public static void submitReport(V9CpQuanxiActivity v9CpResultActivity, String mobile, String idCard) {
        v9CpResultActivity.requestReport(mobile, idCard);
    }

    /**
     * Records a TO_APP_RECHARGE event with source home, then opens the VIP purchase screen with
     * productType cpqx.
     */
    public final void openRecharge() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, V9BuyVipActivity.class);
        bundle.putString("productType", "cpqx");
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
