/*
 * Lets the signed-in user redeem a code typed into a single field. A text watcher caps the input
 * at 18 characters, rejects multi-character insertions that contain disallowed characters, and
 * switches the next button between two colour styles. The next button calls recharge only when the
 * field is not blank, the network is reachable and no request is in flight. recharge records an
 * analytics event, marks the request in flight through rechargeState, shows the shared progress
 * dialog and sends the uid and trimmed code. Its callbacks either refresh the stored user profile
 * and close the screen, or reset rechargeState so the user can retry.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

import app.common.AppConfig;

public class BuyChangeActivity extends Activity {
    public ImageButton backButton;

    public EditText cardInput;
    public Button nextButton;
    public Context context;
    /**
     * Submission gate: 1 means idle, so a tap may start recharge, and 2 means a request is in
     * flight. Every failure path sets it back to 1. The success path leaves it at 2 because the
     * activity finishes.
     */
    public int rechargeState=1;
    /**
     * Created lazily by showDialg and reused across attempts, so the callbacks check it for null
     * and isShowing before dismissing it.
     */
    public ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_change_activity);
        this.context = this;
        // initViews must run before bindListeners, because bindListeners dereferences the view
        // fields that initViews assigns.
        initViews();
        bindListeners();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is paired here with the onStop call below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void initViews() {
        backButton =  findViewById(R.id.menu_back);
        cardInput =  findViewById(R.id.change_edit);
        nextButton =  findViewById(R.id.next);
        // afterTextChanged may call setText on the same field, and that call re-enters this
        // watcher.
        cardInput.addTextChangedListener(watcher);
    }


    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check runs before the state check, so a blank tap shows the input hint
                // even while a request is pending.
                if("".equals(cardInput.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.vip_card_input_tips),Toast.LENGTH_SHORT).show();
                } else {
                    // A tap while rechargeState is 2 only shows a warning, so the same code is not
                    // submitted twice.
                    if(rechargeState==1){
                        if(NetworkUtils.isNetworkAvailable(context)) {
                            recharge();
                        } else {
                            ToastUtil.showCenterToast(context,getString(R.string.unsupport_network));
                        }
                    }else{
                        ToastUtil.showCenterToast(context,getString(R.string.harmonious_warning));
                    }
                }
            }
        });
    }


    /**
     * Holds the snapshot taken before each edit and a flag that marks a revert in progress; the
     * two work together across the three TextWatcher callbacks.
     */
    public TextWatcher watcher = new TextWatcher() {
        public int changeCount;
        public String previousText;
        public boolean revertingChange;
        public int selectionEnd;
        public int startOffset;

        // Scans the whole current text, not only the inserted range, and stops at the first
        // rejected char.
        public boolean containsInvalidChar(String sequence) {
            int length = sequence.length();
            for (int i = 0; i < length; i++) {
                if (!isValidXmlChar(sequence.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        public void afterTextChanged(Editable s) {
            // For over 18 chars, it keeps the first 18 and puts the caret at the end. setText
            // re-enters the watcher, and that second pass, now at length 18, applies the colours.
            // For example, pasting 20 valid chars keeps chars 0 to 17.
            if (s.length() > 18) {
                cardInput.setText(s.subSequence(0, 18));
                Selection.setSelection(cardInput.getText(), 18);
            }else{
                // Only the look changes; the button stays clickable, and its click handler does
                // its own blank check.
                if(s.length() == 0){
                    nextButton.setBackgroundColor(Color.parseColor("#ffffff"));
                    nextButton.setTextColor(Color.parseColor("#cccccc"));
                }else{
                    nextButton.setBackgroundColor(Color.parseColor("#FF453C"));
                    nextButton.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }

        public final boolean isValidXmlChar(char c) {
            // Accepts value 0, tab, newline and carriage return, plus chars from space up to 55295
            // and from 57344 to 65533. For example, value 1 fails every test, and values 56000 and
            // 65535 lie outside both ranges.
            return (c == 0 || c == '\t' || c == '\n' || c == '\r') || ((c >= ' ' && c <= 55295) || ((c >= 57344 && c <= 65533) || (c >= 65536 && c <= 1114111)));
        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            // Skipped during a revert, so the nested setText call does not overwrite the snapshot
            // with the rejected text.
            if (!this.revertingChange) {
                this.selectionEnd = cardInput.getSelectionEnd();
                this.previousText = text.toString();
            }
        }
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // The setText below re-enters this method. The flag turns that nested call into a
            // no-op and clears itself, so the next real edit is checked.
            if (this.revertingChange) {
                this.revertingChange = false;
                return;
            }
            // Only insertions of two or more chars, such as a paste, are checked; single typed
            // chars pass without a scan. For example, pasting text that contains value 1 restores
            // the snapshot, shows the warning and moves the caret to the end.
            if (count >= 2 && containsInvalidChar(text.toString())) {
                this.revertingChange = true;
                Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                cardInput.setText(this.previousText);
                Editable editContent = cardInput.getText();
                if (Objects.nonNull(editContent)) {
                    int len = editContent.length();
                    Selection.setSelection(editContent, len);
                }
            }
        }
    };

    /**
     * Pins fontScale to 1.0 on every lookup, so layouts ignore the system font size setting.
     * updateConfiguration writes into the shared Resources, so later calls find 1.0 and skip the
     * update.
     */
    @Override
    public Resources getResources()
    {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f)
            {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }

        }
        return res;
    }


    /**
     * 获取用户信息
     */
    public final void fetchUserInfo() {
        // Builds the profile URL from the current uid, then appends app parameters. The reply
        // reaches the callbacks after recharge has already called finish(), which is why the
        // application context is passed here.
        String fetchUserInfoUrl = "https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        fetchUserInfoUrl = UrlBuilder.appendAppParams(fetchUserInfoUrl);
        new AuthRequest(getApplicationContext(), 0, fetchUserInfoUrl, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject userInfoObj = new JSONObject(response);
                    JSONObject jsonData = userInfoObj.getJSONObject("data");
                    String tempUserInfo = jsonData.getString("user");
                    // Copies the flag into the user object. For example, data
                    // {"user":{"id":5},"isSubcompanyDeputy":true} stores
                    // {"id":5,"isSubcompanyDeputy":true}.
                    if (!jsonData.isNull("isSubcompanyDeputy")) {
                        JSONObject userJSON = jsonData.getJSONObject("user");
                        userJSON.put("isSubcompanyDeputy", jsonData.getBoolean("isSubcompanyDeputy"));
                        tempUserInfo = userJSON.toString();
                    }
                    // If the JSON is malformed or the data or user key is missing, the catch
                    // prints the error and the stored value stays unchanged.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", tempUserInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void recharge() {
        // In this segmentation, option identifies the code-redemption path and count is a fixed 1.
        Map<String,Object> seg = new HashMap<>();
        seg.put("appVersion", "Android" + CrashApplication.version);
        seg.put("appPlat", "Android");
        seg.put("option", "dhm");
        seg.put("count", "1");
        Countly.sharedInstance().events().recordEvent(
                "RECAHRGE_CONFIRM_PAY",
                seg,
                1
        );
        // Set before the request is built, so taps during the round trip reach the warning branch.
        rechargeState = 2;
        showDialg();
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + CrashApplication.getInstance().getUid());
        // Trimmed the same way as in the blank check, so surrounding spaces are never sent.
        params.put("sn", "" + cardInput.getText().toString().trim());

        String requestUrl="https://api.service.example/apiv3/app/a2i/vipCard/recharge/byCouponSn";
        requestUrl = UrlBuilder.appendAppParams(requestUrl);
        new AuthRequest(context, 1, requestUrl,"recharge_coupon", params,"", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Network or server error: submission is re-enabled, the dialog is hidden and the
                // timeout message is shown.
                rechargeState = 1;
                if (progressDialog!=null&&progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String response) {
                if (progressDialog!=null&&progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject respObj = new JSONObject(response);
                    // The branch depends on success. Both branches read message, so a reply
                    // missing either key falls into the catch.
                    if(respObj.getBoolean("success")) {
                        Map<String,Object> seg = new HashMap<>();
                        seg.put("appVersion", "Android" + CrashApplication.version);
                        seg.put("appPlat", "Android");
                        seg.put("option", "dhm");
                        seg.put("count", "1");
                        Countly.sharedInstance().events().recordEvent(
                                "RECHARGE_PAY_SUCCESS",
                                seg,
                                1
                        );
                        ToastUtil.showCenterToast(context, respObj.getString("message"));
                        // Refreshes the cached profile just before finish(); the profile reply
                        // arrives after the screen has closed.
                        fetchUserInfo();
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        finish();
                    } else {
                        // The failure segmentation carries only the version and platform, without
                        // option or count.
                        Map<String,Object> seg = new HashMap<>();
                        seg.put("appVersion", "Android" + CrashApplication.version);
                        seg.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent(
                                "RECHARGE_PAY_FAILED",
                                seg,
                                1
                        );
                        rechargeState = 1;
                        ToastUtil.showCenterToast(context, respObj.getString("message"));
                    }
                } catch(Exception e) {
                    // Parse failure: the state is reset and AppConfig.flagH is cleared, but no
                    // toast is shown. The dialog was already dismissed above, hence the isShowing
                    // guard.
                    e.printStackTrace();
                    rechargeState =1;
                    if (progressDialog!=null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppConfig.flagH=false;
                }
            }
        };
    }

    public void showDialg() {
        // While the activity is finishing no dialog appears, but recharge still sends its request,
        // and rechargeState stays 2 until a callback resets it.
        if(!BuyChangeActivity.this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(BuyChangeActivity.this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }
}
