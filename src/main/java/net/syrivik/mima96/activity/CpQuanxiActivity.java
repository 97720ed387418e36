/*
 * Collects a name, mobile number and ID number, checks them locally, then either asks the backend
 * for a report or offers a purchase dialog. A click on the form layout runs the checks, then a
 * network check, then a membership check. Members get requestReport, whose success callback opens
 * the returned address in a web view. Non-members get dialogBuy, whose confirm button leads to
 * openBuyPage. The dialog, its view and its buttons are kept in fields that each dialogBuy call
 * replaces, and its click handlers read the dialog field when clicked.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class CpQuanxiActivity extends Activity {
    public ImageButton backButton;
    public EditText nameEdit;
    public EditText mobileEdit;
    public EditText idCardEdit;
    /**
     * Holds this activity itself, assigned in onCreate; every toast, dialog builder and network
     * check in the class uses it.
     */
    public Context context;
    public RelativeLayout relativeLayout;
    public int pendingFlag;
    public Button commitButton;
    public Button cancelButton;
    /**
     * Assigned in dialogBuy before it is shown, so the commit and cancel handlers, which only run
     * after showing, always find a created dialog here.
     */
    public AlertDialog dialog;
    public View dialogView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_quanxi_form);
        // Called after setContentView so the window fills the screen in both directions whatever
        // size the layout or theme would otherwise give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        context = CpQuanxiActivity.this;

        // Views must be looked up before bindListeners, which dereferences backButton and
        // relativeLayout and would otherwise throw a NullPointerException.
        bindViews();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is always consumed, so the back key does not close this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        // Returning true for every key code, not just back, means no key press reaches the default
        // Activity handling.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call below so the analytics session follows the activity's
        // visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void bindViews() {
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        this.nameEdit = (EditText) findViewById(R.id.name_edit);
        this.mobileEdit = (EditText) findViewById(R.id.mobilephone_edit);
        this.idCardEdit = (EditText) findViewById(R.id.idcard_edit);
        this.relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
    }

    public final void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The whole relative layout acts as the submit control, so a tap anywhere on it starts
        // validation.
        this.relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks stop at the first failure and show one message, in the order name,
                // mobile, ID card; only lengths are checked, so trimmed input such as "
                // 13800000000 " has 11 characters and passes.
                if (CpQuanxiActivity.this.nameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(CpQuanxiActivity.this.context, "请输入正确的名字", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Any 11 characters pass, letters included; the trimmed value is what gets sent
                // later.
                if (CpQuanxiActivity.this.mobileEdit.getText().toString().trim().length() != 11) {
                    Toast.makeText(CpQuanxiActivity.this.context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CpQuanxiActivity.this.idCardEdit.getText().toString().trim().length() != 18) {
                    Toast.makeText(CpQuanxiActivity.this.context, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The network check comes before the membership check, so an offline non-member
                // sees the no-network toast, not the purchase dialog.
                if (NetworkUtils.isNetworkAvailable(CpQuanxiActivity.this.context)) {
                    if (CrashApplication.isPaidMember())
                    {
                        // The name is validated above but only the mobile and ID values are passed
                        // on to the request.
                        String mobile = CpQuanxiActivity.this.mobileEdit.getText().toString().trim();
                        String idcard = CpQuanxiActivity.this.idCardEdit.getText().toString().trim();

                        requestReport(mobile, idcard);
                    } else {
                        dialogBuy();
                        return;
                    }
                } else {
                    Toast.makeText(CpQuanxiActivity.this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void dialogBuy() {

        // Inflated with a null parent, so the dialog view is new on each call and its buttons are
        // bound afresh.
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder bu = new AlertDialog.Builder(context);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the commit button the network is checked again, because it may have dropped
                // since the form was submitted; offline, the dialog stays open.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    openBuyPage();
                    // Dismissed after startActivity so the purchase screen is launched before the
                    // dialog goes away.
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bu.setView(dialogView);
        dialog = bu.create();
        // With cancelable false, neither the back key nor a touch outside closes the dialog; only
        // the two buttons do.
        dialog.setCancelable(false);
        // Showing is skipped if the app is not in the foreground or this activity is finishing,
        // which avoids showing a dialog for a window that is going away.
        if (CrashApplication.isForeground(this) && !isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public final void openBuyPage() {

        Map<String, Object> eventCustomSegment = new HashMap<String, Object>();
        eventCustomSegment.put("appVersion", "Android" + CrashApplication.version);
        eventCustomSegment.put("appPlat", "Android");
        eventCustomSegment.put("countlySource", "home");
        // Records one TO_APP_RECHARGE event with platform, version and source segments before the
        // purchase screen opens.
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", eventCustomSegment, 1);

        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, BuyOrSubscriptionActivity.class);
        // The "cpqx" product type is the only extra passed, telling the purchase screen which
        // product to offer.
        bundle.putString("productType", "cpqx");

        intent.putExtras(bundle);
        startActivity(intent);
    }

    public final void requestReport(final String mobile, final String idCard) {

        // The mobile and ID values are URI-encoded, so characters such as '&' or spaces cannot
        // break the query; the member id is concatenated without encoding.
        String url = "https://api.service.example/apiv3/app/a2i/cp/quanxi/report?uid=" +
                CrashApplication.getInstance().getMemberId() + "&mobilephone=" + Uri.encode(mobile) + "&idcard=" + Uri.encode(idCard);
        url = UrlBuilder.appendAppParams(url);

        // Only the part before the first '?' is logged, which leaves the query with the phone and
        // ID numbers out of the log.
        Log.i("url", url.substring(0, url.indexOf('?')));
        // The request is an anonymous subclass whose onError and onSuccess callbacks handle the
        // outcome; no reference to it is kept here.
        new AuthRequest(context, Request.Method.GET, url, "addressbook_quanxi_report", false) {

            @Override
            public void onError(VolleyError error) {
                // Failures are printed and a short message is shown to the user.
                error.printStackTrace();
                Toast.makeText(CpQuanxiActivity.this.context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    ObjectMapper mapper = new ObjectMapper();
                    //忽略在json字符串中存在,但是在java中不存在的字段，防止错误
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // Expects an object with an integer code; any code other than 0 shows the
                    // top-level message, and on code 0 the nested data.success flag decides
                    // between opening the URL and showing data.message.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        boolean success = dataJson.getBoolean("success");

                        if (success) {
                            //跳转至WebView
                            String url = dataJson.getString("url");
                            // The intent carries the returned address and a fixed title for the
                            // web view screen.
                            Intent intent = new Intent(CpQuanxiActivity.this.getApplicationContext(), WebViewCommonActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "全息报告");
                            CpQuanxiActivity.this.startActivity(intent);
                        } else {
                            Toast.makeText(CpQuanxiActivity.this.context, dataJson.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CpQuanxiActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
