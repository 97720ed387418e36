/*
 * A withdrawal screen moves money from the member's wallet to a bank account or a WeChat account.
 * On creation it reads the UserConsume passed in the intent and shows its maximum amount. It then
 * loads the payout options with ajaxLoadList and starts the certification chain:
 * checkCertification leads to checkTradePwdSet. A withdraw tap runs local checks, then getRule.
 * getRule's server check feeds the breakdown dialog in show, which opens the PIN dialog. That
 * dialog's watchers call collectTradePwd, which calls tiXian2505 to sign and post the request.
 * withdrawType, bankId, the amount text, tradePassword and the dialog fields are shared by all
 * these callbacks.
 */
package net.syrivik.mima96.activity.wallet.jp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.Md5Utils;
import util.StatusBarHelper;
import app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.activity.my.V9SettingTradepwdYzmActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserBank;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

public class V9JpWalletWithdrawPersonActivity extends Activity {

    public LinearLayout rootLayout;
    public ImageButton backButton;
    public ImageButton historyButton;         //明细
    public TextView useInfoText;
    public TextView bankInfoText;
    public RelativeLayout bankLayout;
    public TextView maxMoneyText;
    public TextView canWithdrawText;           //可提现额度
    public EditText moneyInput;
    public Button withdrawButton;
    public LinearLayout withdrawLayout;
    /**
     * Radio marks are images, not checkable views: the selected one gets icon_radio_on as its
     * background and the other gets icon_radio.
     */
    public ImageView bankRadio, wxRadio;
    /**
     * An empty string means no WeChat account is bound; the wxInfoText click starts WeChat
     * authorisation only in that case.
     */
    public String wxNickname="";
    public TextView wxText;
    public TextView wxInfoText;
    public RelativeLayout wxLayout;
    public TextView withdrawIntro;

    public TextView pwdTitleText;
    public TextView pwdIntroText;
    /**
     * The six slots stay null until showTradepwdDialog fills them from a freshly inflated layout,
     * so bindPinWatchers and collectTradePwd must only run after that dialog is built.
     */
    public EditText[] pinInputs = new EditText[6];
    public TextView withdrawText;
    public ProgressBar progressBar;


    public View dialogView;
    public WebView introWebView;

    /**
     * Each dialog builder reassigns this field: the rules dialog, the trade-password prompt, the
     * PIN dialog and dialog(). Every later dismiss() therefore targets the most recently created
     * one.
     */
    public android.app.AlertDialog activeDialog;
    /**
     * Holds the fee breakdown dialog built in show; its buttons dismiss it through this field.
     */
    public AlertDialog withdrawDialog;

    /**
     * Created lazily by either showDialg overload and reused for every later request.
     */
    public ProgressDialog progressDialog;

    public Context context;
    public UserBank bank;
    public UserConsume consume;
    /**
     * Either "bank" or "weixin". It is set by ajaxLoadList and by the two option layouts, sent
     * with every request, and used to choose the field mapping in getRule.
     */
    public String withdrawType;
    /**
     * Filled from the account response in ajaxLoadList; the submit requests take their rate from
     * consume instead.
     */
    public Double chargeRate;

    /**
     * Stays 0 until a bank arrives from ajaxLoadList or from the bank picker; it is sent as
     * userBankId and is part of the signed string in tiXian2505.
     */
    public int bankId;
    public int memberId;

    public WithdrawHandler handler;
    public IWXAPI wxApi;
    /**
     * Null until collectTradePwd gathers six digits; tiXian2505 then overwrites it with its MD5
     * hash before signing.
     */
    public String tradePassword=null;

    /**
     * Keeps only a weak reference, so a queued message cannot keep a closed activity alive; a
     * message whose activity is gone is dropped.
     */
    public static class WithdrawHandler extends Handler {
        public final WeakReference<V9JpWalletWithdrawPersonActivity> activityRef;

        public WithdrawHandler(V9JpWalletWithdrawPersonActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            V9JpWalletWithdrawPersonActivity a = activityRef.get();
            if (a == null) return;
            a.handleMsg(msg);
        }
    }

    /**
     * Runs the first step of the pre-withdraw chain. It shows the progress dialog and GETs the
     * certification status for the current uid. If the mobile number is validated it continues to
     * checkTradePwdSet. Otherwise it opens the phone check screen with request code 2, and
     * onActivityResult re-runs this check when that screen returns result 2. A non-zero code
     * toasts the server message; parse failures are only logged.
     */
    public final void checkCertification() {
        showDialg(getString(R.string.member_verify_cert));
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/member/certification/status/" +CrashApplication.getInstance().getUid());
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    int resultCode = result.getInt("code");//0:成功
                    if (resultCode == 0) {
                        JSONObject resultMessage = result.getJSONObject("data");
                        boolean isIsmobilevalidate = resultMessage.getBoolean("isMobileValidate");
                        if (isIsmobilevalidate) {
                            checkTradePwdSet();
                        } else {
                            // The phone check screen receives a Member carrying only the uid and
                            // an empty mobile number, with from set to 1.
                            Member member = new Member();
                            member.setId(CrashApplication.getInstance().getUid());
                            member.setMobilephone("");
                            Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                            intent.putExtra("member", member);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "手机验证");
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        };
    }

    // APP端判断交易密码是否已经设置
    public final void checkTradePwdSet() {
        // The progress dialog is dismissed on every outcome below: network error, success, and
        // parse failure.
        showDialg(getString(R.string.member_verify_cert));
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/fc/user/passwd/isPasswdSet?username="+ CrashApplication.getInstance().getCurrentUser().getUsername());
        new AuthRequest(context, Request.Method.GET, url, "isPasswdSet", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("result.IsPasswdset=",response);
                    JSONObject json=new JSONObject(response);
                    if (json.getInt("code")==0) {
                        JSONObject resultMessage = json.getJSONObject("data");
                        boolean isPasswdSet = resultMessage.getBoolean("isPasswdSet");
                        // Only the not-set case shows anything: a prompt whose button opens the
                        // trade password setup screen, plus a toast with the same text. When a
                        // password is already set the check passes silently.
                        if(!isPasswdSet){
                            dialogsTradepwd(0,getString(R.string.wallet_withdraw_set_tradepwd));
                            Toast.makeText(context,getString(R.string.wallet_withdraw_set_tradepwd),Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }
        };
    }


    /**
     * Hides the soft keyboard only when one is active and a focused view with a window token
     * exists, so taps with nothing focused do nothing.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Wires each of the six boxes so that one typed character moves focus forward and clearing a
     * box moves focus back. A character in the last box hands off to collectTradePwd. For example,
     * a digit in box index 2 focuses index 3, and clearing index 2 focuses index 1.
     * showTradepwdDialog inflates new boxes each time, so every set receives exactly one set of
     * watchers.
     */
    public final void bindPinWatchers() {
        for (int i = 0; i < pinInputs.length; i++) {
            final int index = i;
            pinInputs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the exact lengths 1 and 0 trigger focus moves; the first box has no
                    // earlier box to return to.
                    if (s.length() == 1) {
                        if (index < pinInputs.length - 1) pinInputs[index + 1].requestFocus();
                        else collectTradePwd();
                    } else if (s.length() == 0 && index > 0) {
                        pinInputs[index - 1].requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Joins the text of all six boxes and submits only when the total is exactly six characters.
     * If an earlier box was left empty, filling the last box gives five characters and nothing is
     * sent.
     */
    public final void collectTradePwd() {
        StringBuilder sb = new StringBuilder();
        for (EditText e : pinInputs) sb.append(e.getText().toString());
        if (sb.length() == 6) {
            // Logs the length only, never the digits.
            Log.i("tradepwd", String.valueOf(sb.length()));
            // The raw digits are assigned before every submission, so tiXian2505 always hashes
            // freshly entered input.
            tradePassword = sb.toString();
            tiXian2505();
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_withdraw_person);
        StatusBarHelper.setStatusBar(this, true);
        // The WeChat API client is created here and registered later, just before an authorisation
        // request in the wxInfoText click.
        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;

        handler = new WithdrawHandler(this);

        // The intent must carry this UserConsume. initData, the withdraw click and the amount
        // watcher all read its maximum amount.
        this.consume = (UserConsume) getIntent().getSerializableExtra("consume");
        // initView must come first because initData and bindEvents use the view fields it assigns.
        // The account load and the certification check then run as two independent requests.
        initView();
        initData();
        bindEvents();
        ajaxLoadList();
        checkCertification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initData() {
        // The currency symbol is prefixed to the amount's toString form.
        this.maxMoneyText.setText(getString(R.string.currency_symbol_jp)+ this.consume.getMaxWithdrawalAmount().toString());
    }

    public void initView() {
        rootLayout=findViewById(R.id.linearLayout);
        backButton = (ImageButton)findViewById(R.id.back_btn);
        historyButton = (ImageButton) findViewById(R.id.history_tv);
        useInfoText = (TextView) findViewById(R.id.use_info);
        bankInfoText = (TextView) findViewById(R.id.bankinfo_tv);
        bankLayout = findViewById(R.id.relativeLayout_bank);
        maxMoneyText = (TextView) findViewById(R.id.max_money_tv);
        canWithdrawText = (TextView) findViewById(R.id.can_withdraw_number_tv);
        moneyInput = (EditText) findViewById(R.id.money_number_et);
        // The phone input type brings up a numeric keypad that still accepts signs and other
        // symbols; the amount watcher clears anything that fails the numeric patterns.
        moneyInput.setInputType(InputType.TYPE_CLASS_PHONE);
        withdrawButton = (Button) findViewById(R.id.tixian_btn);
        withdrawLayout = (LinearLayout) findViewById(R.id.linearLayout_tixian);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner and loading text stay up until ajaxLoadList reports back.
        progressBar.setVisibility(View.VISIBLE);
        withdrawText = (TextView) findViewById(R.id.tixian_tv);
        withdrawText.setText(getString(R.string.jmui_loading));
        bankRadio = (ImageView) findViewById(R.id.button_bank);
        wxRadio = (ImageView) findViewById(R.id.button_wx);
        wxLayout = (RelativeLayout)findViewById(R.id.relativeLayout_wx);
        wxText = findViewById(R.id.wx_tv);
        wxInfoText = findViewById(R.id.wxinfo_tv);
        withdrawIntro = findViewById(R.id.withdraw_intro);
    }

    /**
     * Loads the member's payout options. On code 0 it records chargeRate and fills the bank label
     * when hasBank. It defaults withdrawType to weixin when a WeChat account is bound and to bank
     * otherwise. On a network or parse error it shows the error text and leaves the history button
     * and form unrevealed.
     */
    public void ajaxLoadList() {
        String  url= UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/jp/app/fc/user/getmoney/account/" + memberId);
        new AuthRequest(context, Request.Method.GET, url, "getmoney_account", false) {
            @Override
            public void onError(VolleyError error) {
                withdrawText.setVisibility(View.VISIBLE);
                withdrawText.setText(getString(R.string.error_warning));
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper=new ObjectMapper();
                    // Unknown properties are ignored so extra fields in the bank object do not
                    // make the UserBank mapping throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject json = new JSONObject(response);
                    Log.i("money=",json.toString());
                    if(json.getInt("code")==0){
                        JSONObject jsonObject = json.getJSONObject("data");
                        chargeRate=jsonObject.getDouble("chargeRate");
                        if (jsonObject.getBoolean("hasBank")) {
                            bank= mapper.readValue(jsonObject.getJSONObject("bank").toString(), UserBank.class);
                            // Keeps at most the last four characters; Math.max stops short
                            // accounts from producing a negative start. For example, "12345678"
                            // gives "5678" and "12" stays "12".
                            String accountTail = bank.getAccount().substring(Math.max(0, bank.getAccount().length() - 4));
                            bankInfoText.setText(bank.getBankOpen() + "("+ accountTail+")");
                            bankId=bank.getId();
                        }
                        if (jsonObject.getBoolean("hasWeixin")) {
                            JSONObject weixinObj=jsonObject.getJSONObject("weixin");
                            wxNickname=weixinObj.getString("nickname");
                            // A bound WeChat account becomes the default method; only the bank
                            // radio is switched off here.
                            withdrawType = "weixin";
                            bankRadio.setBackgroundResource(R.drawable.icon_radio);
                            wxInfoText.setText(wxNickname);
                        }else {
                            withdrawType = "bank";
                            bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
                            wxNickname="";
                        }
                    }else{
                        ToastUtil.showCenterToast(context,json.getString("message"));
                    }
                    // These run for any parsed response, so the form also appears after a non-zero
                    // code has been toasted.
                    historyButton.setVisibility(View.VISIBLE);
                    withdrawLayout.setVisibility(View.VISIBLE);
                    withdrawText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                   e.printStackTrace();
                    withdrawText.setVisibility(View.VISIBLE);
                    withdrawText.setText(getString(R.string.error_warning));
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    public void bindEvents() {
        // Tapping the background dismisses the keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the bank picker with the current bankId under request code 1; a picked bank comes
        // back through onActivityResult with result 1.
        bankInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9JpWalletBankListActivity.class);
                    intent.putExtra("bank_id", bankId);
                    startActivityForResult(intent, 1);
                }else{
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9JpWalletWithdrawListActivity.class);
                    startActivity(intent);
                }else{
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        // First starts checkCertification, which shows progress and may redirect. In the same tap
        // it validates the amount, in this order: network, not empty and not "0", numeric and
        // parsable, not negative and at least 100, at most the maximum. Passing all of these calls
        // getRule. For example, "50" gives the minimum warning, "." matches isDouble but fails
        // parsing, and "150" with a maximum of 1000 reaches getRule.
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCertification();
                if(NetworkUtils.isNetworkAvailable(context)) {
                    // Only the literal "0" is caught here; "0.0" passes and is stopped by the
                    // minimum check below.
                    if (!"".equals(moneyInput.getText().toString()) && !"0".equals(moneyInput.getText().toString())) {
                        if ((isInteger(moneyInput.getText().toString()) || isDouble(moneyInput.getText().toString())) && isParsable(moneyInput.getText().toString())) {
                            if (moneyInput.getText().toString().startsWith("-") || Double.parseDouble(moneyInput.getText().toString()) < 100) {
                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_mixmoney_wranning));
                                return;
                            }
                            // The maximum is compared by parsing the toString form of the consume
                            // amount.
                            if (Double.parseDouble(moneyInput.getText().toString()) > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_errormoney_wranning));
                                return;
                            } else {
                                getRule();
                            }
                        } else {
                            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_inputmoney_wranning));
                            return;
                        }
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_money_wranning));
                        return;
                    }
                }else{
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        moneyInput.addTextChangedListener(watcher);

        // Selecting WeChat also rewrites the available-amount line, which the watcher otherwise
        // skips while bank is selected.
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canWithdrawText.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                withdrawType = "weixin";
                bankRadio.setBackgroundResource(R.drawable.icon_radio);
                wxRadio.setBackgroundResource(R.drawable.icon_radio_on);
            }
        });

        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawType = "bank";
                bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
                wxRadio.setBackgroundResource(R.drawable.icon_radio);
            }
        });
        // With no bound nickname, it checks the network and WeChat installation, then marks
        // AppConfig.sessionValueB as binding. It then sends a snsapi_userinfo authorisation
        // request. With a nickname present, it tells the user to unbind the current account in
        // settings first. Exceptions are only logged.
        wxInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
                if("".equals(wxNickname)) {
                    try {
                        if(NetworkUtils.isNetworkAvailable(context)) {
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            if(!wxApi.isWXAppInstalled()) {
                                Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            AppConfig.sessionValueB="binding";
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            wxApi.sendReq(req);
                        }else{
                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.showCenterToast(context,"若更换微信账户，请先到[我的]-[设置]-[账户绑定]中解绑当前绑定的微信账户");
                }

            }

        });

        // Opens the withdrawal rules page in a full web view screen, flagged as withdraw.
        withdrawIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, V9TravelWebViewActivity.class);
                intent.putExtra("url",getString(R.string.jp_tixian_url)+"?t=1");
                intent.putExtra("flag","withdraw");
                intent.putExtra("title", "提现规则");
                startActivity(intent);
            }
        });

        // Shows the same rules page inside a dialog instead of a new screen.
        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs(1,"");
            }
        });
    }

    //字数限制监听
    public TextWatcher watcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private int lastCount;

        // Limits the amount to two decimal places by deleting the character just before the
        // cursor. For example, typing "5" at the end of "12.34" gives "12.345": the dot is at
        // index 2 and 6-1-2=3>2, so delete(5,6) restores "12.34". The setText call re-enters this
        // watcher, but with two decimals nothing more is removed.
        public void afterTextChanged(Editable s) {
            selectionStart = moneyInput.getSelectionStart();
            selectionEnd = moneyInput.getSelectionEnd();
            if (moneyInput.getText().toString().contains(".")) {
                int index = moneyInput.getText().toString().indexOf(".");
                if (s.length() - 1 - index > 2) {
                    s.delete(selectionStart - 1, selectionEnd);
                    moneyInput.setText(s);
                    moneyInput.setSelection(s.length());
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s.length() > 0) {

            }
        }

        // Clears the field when the text matches neither numeric pattern, so "12a" or "1-2" is
        // wiped. It also refreshes the available-amount line, except while bank is selected; an
        // empty field always refreshes it.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                if (!isInteger(moneyInput.getText().toString()) && !isDouble(moneyInput.getText().toString()) && !"".equals(moneyInput.getText().toString().trim())) {
                    moneyInput.setText("");
                }
                if(!"bank".equals(withdrawType)){
                    canWithdrawText.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                }
            } else if (s.length() == 0) {
                canWithdrawText.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
            }
        }
    };

    /**
     * Builds a confirmation dialog. OK only shows the submitting progress dialog and Cancel
     * dismisses it.
     */
    public void dialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.teacher_withdraw_is_ok));
        builder.setTitle(R.string.login_warm_prompt);
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                showDialg();
            }
        });
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        activeDialog = builder.create();
        activeDialog.show();
    }

    /**
     * Shows the rules page inside a dialog using a WebView with JavaScript and DOM storage on and
     * a wide, single-column layout. When the page finishes it hides the spinner and message, then
     * evaluates a script that passes the page HTML to window.local_obj.showSource. Both the button
     * and a cancel destroy the WebView.
     */
    public void dialogs(int type,String intro) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.webview_dialog, null);
        TextView title = dialogView.findViewById(R.id.title);
        TextView direction = dialogView.findViewById(R.id.direction);
        TextView know = dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.jp_wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);
        introWebView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        TextView message_tv = (TextView) dialogView.findViewById(R.id.message_tv);

        WebSettings webSettings = introWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        introWebView.loadUrl(getString(R.string.jp_tixian_url)+"?t=1");
        introWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {

                if (progressBar.isShown() & progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                message_tv.setVisibility(View.GONE);
                webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }
        });
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is destroyed before the dialog closes; the cancel listener covers
                // closing by back or an outside tap.
                destroyDialogWebView();
                activeDialog.dismiss();
            }
        });
        activeDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        activeDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                destroyDialogWebView();
            }
        });
        // show() must come before setContentView, because AlertDialog installs its own layout
        // while being shown and would replace earlier content.
        activeDialog.show();
        activeDialog.setContentView(dialogView);
    }

    /**
     * Detaches and destroys the WebView of the info dialog. Used by its button and by a cancel.
     */
    private void destroyDialogWebView() {
        // introWebView is null until dialogs has run. It is detached from its parent before
        // destroy so it is no longer in a view tree.
        if (introWebView != null) {
            ViewGroup parent = (ViewGroup) introWebView.getParent();
            if (parent != null) {
                parent.removeView(introWebView);
            }
            introWebView.removeAllViews();
            introWebView.destroy();
        }
    }

    /**
     * Prompts the user to set a trade password; the button opens the setup screen and closes this
     * prompt through activeDialog.
     */
    public void dialogsTradepwd(int type,String intro) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView title = dialogView.findViewById(R.id.title);
        TextView intro_text = dialogView.findViewById(R.id.intro);
        TextView direction = dialogView.findViewById(R.id.direction);
        TextView know = dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.warm_prompt));
        know.setVisibility(View.VISIBLE);
        intro_text.setText(intro);
        intro_text.setTextSize(14);
        direction.setVisibility(View.GONE);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, V9SettingTradepwdYzmActivity.class);
                startActivity(intent);
                activeDialog.dismiss();
            }
        });
        activeDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        activeDialog.show();
        activeDialog.setContentView(dialogView);
    }

    /**
     * Asks the server to validate the amount and to quote fees. The button is disabled first, so
     * repeated taps cannot send duplicate checks. It is re-enabled on every failure path, and on
     * success it stays disabled until the breakdown dialog is cancelled or the PIN dialog is
     * closed.
     */
    public void getRule() {
        withdrawButton.setEnabled(false);
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/jp/app/fc/user/getmoney/check_withdraw_cash");
        Map<String, String> newParams = new HashMap<>();
        newParams.put("userId", String.valueOf(memberId));
        newParams.put("userBankId", String.valueOf(bankId));
        newParams.put("getmoney", moneyInput.getText().toString());
        newParams.put("withdrawType", withdrawType);
        new AuthRequest(context, Request.Method.POST, url, "check_withdraw_cash", newParams, "",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                withdrawButton.setEnabled(true);
                ToastUtil.showCenterToast(context,getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.getInt("code")==0){
                        JSONObject data=json.getJSONObject("data");
                        Log.i("data=",data.toString());
                        if("bank".equals(withdrawType)){
                            // Arguments go by position, not by show's parameter names. For bank,
                            // the first slot gets getMoney, the second taxMoney and the third
                            // actualMoney, matching the labels set for type 1.
                            show(data.getString("remark"),data.getDouble("getMoney"),data.getDouble("taxMoney"),data.getDouble("actualMoney"),1);
                        }else{
                            // For WeChat the three slots get freeMoney, getMoney and taxMoney,
                            // matching the type 2 labels.
                            show(data.getString("remark"),data.getDouble("freeMoney"),data.getDouble("getMoney"),data.getDouble("taxMoney"),2);
                        }
                    }else{
                        ToastUtil.showCenterToast(context,json.getString("message"));
                        withdrawButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context,getString(R.string.input_submit_failed));
                    withdrawButton.setEnabled(true);
                }
            }
        };
    }

    /**
     * Fills three label and value rows; the labels depend on type and the values are shown in
     * argument order with the currency symbol. Cancel re-enables the withdraw button. OK dismisses
     * and opens the PIN dialog while the button stays disabled. Outside taps are ignored and back
     * re-enables the button.
     */
    public void show(String remark, Double actualMoney, Double getMoney, Double taxMoney,int type) {
        dialogView = LayoutInflater.from(this).inflate(R.layout.teacher_withdraw_person_dialog, null);
        TextView text1 = (TextView) dialogView.findViewById(R.id.text1);
        TextView text2 = (TextView) dialogView.findViewById(R.id.text2);
        TextView text3 = (TextView) dialogView.findViewById(R.id.text3);
        TextView intro_text = (TextView) dialogView.findViewById(R.id.intro);
        TextView total_money = (TextView) dialogView.findViewById(R.id.total_money);
        TextView withdraw_money = (TextView) dialogView.findViewById(R.id.withdraw_money);
        TextView shui_money = (TextView) dialogView.findViewById(R.id.shui_money);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView ok = (TextView) dialogView.findViewById(R.id.withdraw);
        intro_text.setText(remark);
        if (type == 1) {
            text1.setText("本次提现金额");
            text2.setText("本次服务费");
            text3.setText("实际到账金额");
            // A Double is concatenated in its toString form, so 1000.0 appears as the symbol
            // followed by "1000.0".
            total_money.setText(getString(R.string.currency_symbol_jp) + actualMoney);
            withdraw_money.setText(getString(R.string.currency_symbol_jp) + getMoney);
            shui_money.setText(getString(R.string.currency_symbol_jp) + taxMoney);
        } else {
            text1.setText("剩余免费额度");
            text2.setText("本次提现金额");
            text3.setText("本次代缴劳务所得税");
            total_money.setText(getString(R.string.currency_symbol_jp) + actualMoney);
            withdraw_money.setText(getString(R.string.currency_symbol_jp) + getMoney);
            shui_money.setText(getString(R.string.currency_symbol_jp) + taxMoney);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawButton.setEnabled(true);
                withdrawDialog.dismiss();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawDialog.dismiss();
                showTradepwdDialog();
            }
        });
        withdrawDialog = new android.app.AlertDialog.Builder(context, R.style.home_dialog).create();
        if (!withdrawDialog.isShowing()) {
            withdrawDialog.show();
        }
        withdrawDialog.setCanceledOnTouchOutside(false);// 屏蔽外部点击事件
        withdrawDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                withdrawButton.setEnabled(true);
            }
        });
        // Content is set after show for the same reason as in dialogs.
        withdrawDialog.setContentView(dialogView);
    }

    /**
     * Message 0 carries a UserBank under "bean", which must be non-null because its id is read. It
     * updates bank, bankId and the label in the same four-character-tail format as ajaxLoadList.
     */
    public void handleMsg(Message msg) {
        if (msg.what == 0) {
            Bundle data = msg.getData();
            UserBank bean = (UserBank) data.getSerializable("bean");
            this.bank = bean;
            bankId = bean.getId();
            String accountTail = bank.getAccount().substring(Math.max(0, bank.getAccount().length() - 4));
            bankInfoText.setText(bank.getBankOpen() + "(" + accountTail + ")");
            Log.i("TAG", String.valueOf(bank.getId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data != null) {
                UserBank bean = (UserBank) data.getSerializableExtra("bank");
                Message message = Message.obtain();
                message.what = 0;
                Bundle b = new Bundle();
                b.putSerializable("bean", bean);
                message.setData(b);
                handler.sendMessage(message);
            }
        }else if(resultCode == 2){
            checkCertification();
        }
    }

    /**
     * Records a GET_CASH analytics event, disables the button and posts the application without a
     * password or signature. On code 0 it toasts, broadcasts refresh_wallet_index_jp and finishes.
     * On any failure it re-enables the button and dismisses progress.
     */
    public void tiXian() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("GET_CASH", segmentation, 1);

        withdrawButton.setEnabled(false);
        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/jp/app/fc/user/getmoney/apply_withdraw_cash");
        Map<String, String> newParams = new HashMap<>();
        newParams.put("userId", String.valueOf(memberId));
        newParams.put("userBankId", String.valueOf(bankId));
        newParams.put("getmoney", moneyInput.getText().toString());
        newParams.put("chargeRate", String.valueOf(consume.getChargeRate()));
        newParams.put("withdrawType", withdrawType);
        new AuthRequest(context, Request.Method.POST, url, "apply_withdraw_cash", newParams, "",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                withdrawButton.setEnabled(true);
                // No null check is needed here because showDialg above has already created the
                // progress dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context,getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code")==0) {
                        ToastUtil.showCenterToast(context,json.getString("message"));
                        Intent intent = new Intent();
                        intent.setAction("refresh_wallet_index_jp");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        ToastUtil.showCenterToast(context,json.getString("message"));
                        withdrawButton.setEnabled(true);
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    withdrawButton.setEnabled(true);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(context,getString(R.string.input_submit_failed));
                }
            }
        };
    }

    /**
     * Submits the withdrawal after the PIN is entered. It records the analytics event, shows
     * progress and MD5-hashes the PIN. The signed string is built in this order: timestamp, a
     * fixed literal, username, "&", hashed PIN, "*", bankId, "#", amount. That string's SHA-256
     * hex is sent as sign, alongside the same timestamp, hashed PIN and amount, so every signed
     * field also travels in the request.
     */
    public void tiXian2505() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("GET_CASH", segmentation, 1);

        withdrawButton.setEnabled(false);
        showDialg();

        Date currentTime = new Date();
        // The local time is formatted to the second. The same string is used in the signature and
        // sent as requestDate, so both must come from this one value.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = sdf.format(currentTime);
        String username = CrashApplication.getInstance().getCurrentUser().getUsername();
        String withdrawMoney = moneyInput.getText().toString();
        tradePassword  = Md5Utils.md5(tradePassword);
        String signStr =formattedDate+"@YOUR_SIGN_SECRET!"
                +username+"&"+tradePassword+"*"+bankId+"#"+withdrawMoney;
        String sign = null;
        try {
            sign = sha256Hex(signStr);
        } catch (Exception e) {
            // A digest failure is rethrown unchecked, so no request is sent without a signature.
            throw new RuntimeException(e);
        }
        //接口地址
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/jp/app/fc/user/getmoney/apply_withdraw_cash_2505");
        Map<String, String> newParams = new HashMap<>();
        newParams.put("username", String.valueOf(username));
        newParams.put("userBankId", String.valueOf(bankId));
        newParams.put("getmoney", moneyInput.getText().toString());
        newParams.put("chargeRate", String.valueOf(consume.getChargeRate()));
        newParams.put("withdrawType", withdrawType);
        newParams.put("requestDate", formattedDate);
        newParams.put("sign", sign);
        newParams.put("passwd", tradePassword);
        newParams.put("appId", "YOUR_APP_ID");
        new AuthRequest(context, Request.Method.POST, url, "apply_withdraw_cash", newParams, "",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                withdrawButton.setEnabled(true);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context,getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result=",response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Success closes the progress and PIN dialogs, broadcasts the wallet refresh
                    // and finishes the screen.
                    if (json.getInt("code")==0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (activeDialog != null && activeDialog.isShowing()) {
                            activeDialog.dismiss();
                        }
                        ToastUtil.showCenterToast(context,json.getString("message"));
                        Intent intent = new Intent();
                        intent.setAction("refresh_wallet_index_jp");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        ToastUtil.showCenterToast(context,json.getString("message"));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        withdrawButton.setEnabled(true);
                        // Clearing the boxes fires their watchers, which step focus backwards.
                        // Focus is therefore forced onto the first box afterwards so the user can
                        // re-enter the PIN from the start.
                        for (int i = 0; i < pinInputs.length; i++) pinInputs[i].setText("");
                        pinInputs[0].requestFocus();
                    }
                    // A final dismissal so no parsed outcome leaves the progress dialog showing.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    withdrawButton.setEnabled(true);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(context,getString(R.string.input_submit_failed));
                }
            }
        };
    }

    /**
     * Inflates a fresh PIN layout and points pinInputs at its six boxes, then binds the watchers;
     * this must run before any collectTradePwd. The dialog is not cancelable, so only the delete
     * icon closes it, which also re-enables the withdraw button. The intro line shows the amount
     * being withdrawn.
     */
    public void showTradepwdDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);

        View dialogView = getLayoutInflater().inflate(R.layout.v9_confirm_tradepwd, null);
        pwdTitleText = dialogView.findViewById(R.id.title);
        pwdIntroText = dialogView.findViewById(R.id.intro);
        pinInputs[0] = dialogView.findViewById(R.id.et_pin1);
        pinInputs[1] = dialogView.findViewById(R.id.et_pin2);
        pinInputs[2] = dialogView.findViewById(R.id.et_pin3);
        pinInputs[3] = dialogView.findViewById(R.id.et_pin4);
        pinInputs[4] = dialogView.findViewById(R.id.et_pin5);
        pinInputs[5] = dialogView.findViewById(R.id.et_pin6);
        ImageView delete= dialogView.findViewById(R.id.delete);

        // Focus and the delayed keyboard request are issued before the dialog is shown; the 300 ms
        // delay in showKeyboard lets the window appear first.
        showKeyboard(pinInputs[0]);
        bindPinWatchers();

        pwdTitleText.setText(getString(R.string.wallet_withdraw));
        pwdIntroText.setText(getString(R.string.currency_symbol_jp) + moneyInput.getText().toString());

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
                withdrawButton.setEnabled(true);
            }
        });

        builder.setView(dialogView);
        activeDialog = builder.create();
        activeDialog.setCancelable(false);
        activeDialog.show();
    }

    /**
     * Makes the box focusable and focused, then requests the soft keyboard from a one-shot Timer
     * after 300 ms. The timer cancels itself once run, so its thread does not linger.
     */
    public void showKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 300);
    }

    /**
     * Subtracts through BigDecimal built from the decimal strings, avoiding binary rounding, and
     * clamps negative results to 0. For example, 0.3 minus 0.1 gives 0.2 rather than
     * 0.19999999999999998, and 5 minus 8 gives 0.0.
     */
    public Double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        Double d= b1.subtract(b2).doubleValue();
        if(d<0) {
           return 0.00;
        }else{
            return b1.subtract(b2).doubleValue();
        }

    }

    /**
     * Multiplies through BigDecimal from decimal strings, so 0.1 times 3 gives 0.3 instead of
     * 0.30000000000000004.
     */
    public static double mul(double v1,double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * Rounds half up to scale decimal places by dividing by one at that scale; 2.345 at scale 2
     * gives 2.35, and a negative scale throws.
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Writes two lowercase hex digits per byte; a negative byte is formatted as unsigned, so -1
     * becomes "ff". A 32-byte SHA-256 digest yields 64 characters.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Hashes the UTF-8 bytes of the input, so non-ASCII characters in the username hash to the
     * same bytes on every device.
     */
    public static String sha256Hex(String input) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] hash = md.digest(input.getBytes(StandardCharsets.UTF_8));
        return bytesToHex(hash);
    }

    /**
     * Reuses the single lazily created progress dialog with the generic submitting message.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new android.app.ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }
    /**
     * Same as above, but with a caller-supplied message such as the certification text.
     */
    public void showDialg(String str) {
        if (progressDialog == null) {
            progressDialog = new android.app.ProgressDialog(this);
        }
        progressDialog.setMessage(str);
        progressDialog.show();
    }

    /**
     * Accepts an optional sign followed by any mix of digits and dots, including "", "." and
     * "1.2.3". The withdraw click therefore also requires isParsable.
     */
    public static boolean isDouble(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Used as a second filter: "1.2.3" passes isDouble but throws here, so it returns false.
     */
    private static boolean isParsable(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // 判断一个字符串是否都为数字
    public static boolean isInteger(String str) {
        // The * allows zero digits, so "" and a lone "-" also match; the watcher and the withdraw
        // click catch those with their own empty and parse checks.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
}
