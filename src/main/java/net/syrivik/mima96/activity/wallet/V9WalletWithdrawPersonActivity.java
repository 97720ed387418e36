/*
 * Lets a member withdraw wallet balance to a bound bank card or WeChat account. onCreate reads the
 * UserConsume passed in the intent and loads the bound accounts from the server. It also checks
 * that the member's phone is verified and that a trade password is set, and shows a prompt or
 * opens another screen when either is missing. Submitting validates the typed amount, asks the
 * server for a fee breakdown in getRule, and shows it in a confirm dialog. Confirming opens a
 * six-box PIN dialog whose last digit calls tiXian2505, which signs and posts the request.
 * withdrawType, userBankId, currentDialog and pinFields are shared between these steps and their
 * async callbacks.
 */
package net.syrivik.mima96.activity.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import app.util.AuthRequest;
import app.util.Md5Utils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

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

//提现
public class V9WalletWithdrawPersonActivity extends Activity {
    public ImageButton backButton;
    public ImageButton historyButton;
    /**
     * Member id from the application, used in the account-list URL and the getRule parameters.
     */
    public int userId;
    /**
     * Read from the starting intent under "consume". initData, the amount watcher and submit
     * validation all dereference it without a null check, so this screen needs it to start.
     */
    public UserConsume consume;
    /**
     * canWithdrawView shows the can-withdraw prefix plus the maximum amount. submitTextView shows
     * the loading text, then the error text, while the form is hidden.
     */
    public TextView useInfoView, canWithdrawView, maxMoneyView, bankInfoView, submitTextView;
    public EditText moneyInput;
    public Button submitButton;
    /**
     * tixianLayout stays hidden until the account load answers.
     */
    public LinearLayout tixianLayout, rootLayout;
    public ProgressBar progressBar;
    /**
     * One ProgressDialog, created lazily by showDialg and reused by every request; most callbacks
     * check it for null before dismissing.
     */
    public ProgressDialog progressDialog;
    public View dialogView;
    /**
     * The backgrounds of these two images are swapped between icon_radio and icon_radio_on to show
     * which withdraw type is selected.
     */
    public ImageView bankRadio, wxRadio;
    public RelativeLayout bankLayout, wxLayout;
    /**
     * Stays 0 until ajaxLoadList or a bank-list pick fills it; sent as-is by getRule and the
     * signed withdraw request.
     */
    public int userBankId;
    public UserBank bank;
    public Context context;
    /**
     * Carries a bank picked in the bank list back to handleMsg.
     */
    public ActivityHandler mainHandler;
    public TextView wxInfoView, wxLabel, withdrawIntroView;
    /**
     * Created in onCreate; registerApp is called only when WeChat binding starts.
     */
    public IWXAPI wxApi;
    public WebView webView;
    /**
     * withdrawType is "bank" or "weixin", and null until the account load finishes or a radio row
     * is tapped. It decides which reply fields getRule reads and whether typing refreshes the
     * can-withdraw label. An empty wxAccount means no WeChat account is bound, so tapping the
     * WeChat info starts binding.
     */
    public String withdrawType, wxAccount = "";
    public Double chargeRate;

    /**
     * Six one-character PIN boxes. The slots are replaced each time showTradepwdDialog inflates a
     * new layout, so they always point at the latest dialog's views.
     */
    public EditText[] pinFields = new EditText[6];

    public TextView pinTitleView, pinIntroView;
    /**
     * Set by submitTradePassword to the six typed characters, then overwritten by tiXian2505 with
     * their MD5 hash.
     */
    public String tradePassword = null;
    /**
     * Keeps the amount input numeric, with at most two decimals, and refreshes the can-withdraw
     * label.
     */
    public TextWatcher watcher = new TextWatcher() {
        private int selectionEnd;
        private int lastLength;
        private int selectionStart;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int remainingchars) {
            lastLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int remainingchars) {
            if (s.length() > 0) {
                // Text that matches neither the integer nor the decimal pattern, for example
                // "12a", clears the field. The clear re-enters this watcher with empty text, which
                // takes the empty branch below.
                if (!isInteger(moneyInput.getText().toString()) && !isDouble(moneyInput.getText().toString()) && !"".equals(moneyInput.getText().toString().trim())) {
                    moneyInput.setText("");
                }
                // While typing, the label is refreshed only when WeChat is selected or no type is
                // chosen yet. With bank selected it keeps its current text until the field is
                // emptied.
                if (!"bank".equals(withdrawType)) {
                    canWithdrawView.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                }
            } else if (s.length() == 0) {
                canWithdrawView.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The cursor is captured before any edit so the character just typed can be removed.
            selectionStart = moneyInput.getSelectionStart();
            selectionEnd = moneyInput.getSelectionEnd();
            //. 保留到小数点后两位
            String cPattern = ".";
            // Length minus the dot index counts the dot plus the digits after it, so a value above
            // 3 means a third decimal. Example: "12.345" has length 6 and its dot at 2; 6 - 2 = 4
            // > 3, so the character before the cursor (the 5 when typed at the end) is deleted,
            // giving "12.34".
            if (moneyInput.getText().toString().contains(".") && editable.length() - editable.toString().indexOf(cPattern) > 3) {
                editable.delete(selectionStart - 1, selectionEnd);
                // setText runs this watcher again. The shortened "12.34" gives 5 - 2 = 3 and stops
                // the loop. The cursor is then moved to the end because setText resets the
                // selection.
                moneyInput.setText(editable);
                moneyInput.setSelection(editable.length());
            }
        }
    };
    /**
     * Holds whichever PIN, set-password or info dialog was built last; each builder overwrites it,
     * and their buttons dismiss through it.
     */
    public AlertDialog currentDialog;
    /**
     * The fee-breakdown dialog from show, kept apart from currentDialog so the PIN dialog opened
     * from it does not lose its reference.
     */
    public AlertDialog confirmDialog;

    public static double round(double value, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(value));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public Double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());

        if (b1.subtract(b2).doubleValue() < 0) {
            return 0.0;
        } else {
            return b1.subtract(b2).doubleValue();
        }
    }

    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_withdraw_person);
        StatusBarHelper.setStatusBar(this, true);
        // registerApp is called later, only when binding is started.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        userId = CrashApplication.getInstance().getMemberId();
        context = this;
        mainHandler = new ActivityHandler(this);
        // Must be non-null, since initData and the watcher read its maximum withdrawal amount.
        consume = (UserConsume) getIntent().getSerializableExtra("consume");
        // Views must be found before initData and bindEvents use them.
        initView();
        initData();
        bindEvents();
        ajaxLoadList();
        checkCertStatus();
    }

    /**
     * First gate of the flow. It shows the progress dialog and asks the server whether the
     * member's phone is validated, then either moves on to checkTradePasswordSet or opens phone
     * verification. It also runs again on every submit tap and after phone verification returns
     * resultCode 2.
     */
    public final void checkCertStatus() {
        showDialg(getString(R.string.member_verify_cert));
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/member/certification/status/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {

            @Override
            public void onSuccess(String s) {
                Log.i("TAG", "onMySuccess: " + s);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Code 0 with isMobileValidate true chains straight into the
                        // trade-password check, which reuses the same progress dialog.
                        if (dataObject.getBoolean("isMobileValidate")) {
                            checkTradePasswordSet();
                            return;
                        }

                        // Unverified: a Member carrying only the uid and an empty phone is passed
                        // to V9PhoneCheckActivity with from=1. Request code 2 is used here, but
                        // onActivityResult branches on the resultCode it gets back.
                        Member member = new Member();
                        member.setId(CrashApplication.getInstance().getUid());
                        member.setMobilephone("");
                        Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                        intent.putExtra("member", member);
                        intent.putExtra("from", 1);
                        intent.putExtra("title", "手机验证");
                        startActivityForResult(intent, 2);
                        return;
                    } else {
                        // A nonzero code only shows the server message; the flow stops here.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    return;


                } catch (Exception e) {
                    // A parse failure or a missing key is only logged; the progress dialog was
                    // already dismissed above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
                error.printStackTrace();

            }
        };

    }

    /**
     * Second gate: asks whether the current user's username has a trade password. Only code 0 with
     * isPasswdSet false shows the set-password dialog and a toast; every other answer just closes
     * the progress dialog.
     */
    public final void checkTradePasswordSet(){
        showDialg(getString(R.string.member_verify_cert));
        String IsPasswdsetUrl = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/fc/user/passwd/isPasswdSet?username="
                + CrashApplication.getInstance().getCurrentUser().getUsername());
        new AuthRequest(context, Request.Method.GET,
                IsPasswdsetUrl, "isPasswdSet", false) {
            @Override
            public void onSuccess(String json) {
                Log.i("result.IsPasswdset=",json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The && reads data.isPasswdSet only when code is 0, so a failure reply
                    // without data does not throw here.
                    if (jsonObject.getInt("code") == 0 && !jsonObject.getJSONObject("data").getBoolean("isPasswdSet")) {
                        dialogsTradepwd(0, getString(R.string.wallet_withdraw_set_tradepwd));
                        Toast.makeText(context, getString(R.string.wallet_withdraw_set_tradepwd), Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
        };


    }



    /**
     * Static, with a WeakReference, so pending messages do not keep a finished activity alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    @SuppressLint("HandlerLeak")
    public static class ActivityHandler extends Handler {
        public final WeakReference<V9WalletWithdrawPersonActivity> activityRef;

        public ActivityHandler(V9WalletWithdrawPersonActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            V9WalletWithdrawPersonActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMsg(msg);
        }
    }

    /**
     * 隐藏软键盘
     */
    public final void hideKeyboard() {
        // Hides only when an input method is active and some view has focus with a window token.
        // getCurrentFocus returns null when nothing is focused, so it is checked first.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //调用isActive()去判断输入法是否激活
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    //交易密码输入框之间的焦点自动跳转
    public final void bindPinWatchers() {
        // Each box gets its own watcher. Typing one character moves focus forward, and the sixth
        // box calls submitTradePassword; clearing a box moves focus back one. Runs once per dialog
        // build, because showTradepwdDialog inflates fresh boxes.
        for (int i = 0; i < pinFields.length; i++) {
            // Copied into a final local so each anonymous watcher keeps its own box index rather
            // than the loop variable.
            final int position = i;
            pinFields[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1) {
                        // 输入一个字符后自动跳转到下一个输入框,最后一个输入框输入后执行提交
                        if (position < pinFields.length - 1) {
                            pinFields[position + 1].requestFocus();
                        } else {
                            // 最后一个输入框输入后执行提交
                            submitTradePassword();
                        }
                    } else if (s.length() == 0 && position > 0) {
                        // 删除当前内容后跳转到上一个输入框
                        pinFields[position - 1].requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
        }
    }

    //获取输入的交易密码
    public final void submitTradePassword() {
        // Joins the six boxes in order and proceeds only when they hold exactly six characters in
        // total. Example: boxes 1-2 and 4-6 filled with box 3 empty give length 5, so typing into
        // the sixth box submits nothing.
        StringBuilder pwd = new StringBuilder();
        for (EditText field : pinFields) {
            pwd.append(field.getText().toString());
        }
        if (pwd.length() == 6) {
            // Only the PIN length is logged, not its characters.
            Log.i("tradepwd", String.valueOf(pwd.length()));
            //提交提现申请
            tradePassword = pwd.toString();
            tiXian2505();
        }
    }


    /**
     * Hashes the UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters. The checked
     * exception comes from MessageDigest.getInstance when the algorithm is unavailable.
     */
    public static String sha256Hex(String input) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
        return bytesToHex(hash);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x prints each signed byte as its unsigned value with a leading zero, so -1
            // becomes "ff" and 10 becomes "0a". Every byte therefore adds exactly two characters.
            hexString.append(String.format("%02x", b));
        }
        return hexString.toString();
    }

    /**
     * Loads the withdrawal accounts bound to userId, fills the bank and WeChat rows and picks the
     * default withdraw type, then reveals the form. A nonzero code still reveals the form, after a
     * toast. Only a parse failure or a network error leaves it hidden, with the error text shown.
     */
    public void ajaxLoadList() {
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/fc/user/getmoney/account/" + userId);
        new AuthRequest(context, Request.Method.GET, url, "getmoney_account", false) {

            @Override
            public void onSuccess(String json) {
                try {

                    final ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON properties are ignored, so extra server fields do not fail the
                    // UserBank mapping.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject obj = new JSONObject(json);
                    Log.i("money=", obj.toString());
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        chargeRate = data.getDouble("chargeRate");
                        if (data.getBoolean("hasBank")) {
                            JSONObject object = data.getJSONObject("bank");
                            String accountTail = null;
                            bank = mapper.readValue(object.toString(), UserBank.class);
                            // The last four account characters are shown in brackets; Math.max
                            // keeps substring in range for shorter accounts. Example:
                            // "6222021234567890" gives "7890", and "123" gives "123".
                            accountTail = bank.getAccount().substring(Math.max(0, bank.getAccount().length() - 4));
                            bankInfoView.setText(bank.getBankOpen() + "(" + accountTail + ")");
                            userBankId = bank.getId();
                        }
                        // A bound WeChat account becomes the default type and its nickname fills
                        // wxAccount. Otherwise bank is the default and wxAccount is emptied, so a
                        // tap on the WeChat info starts binding.
                        if (data.getBoolean("hasWeixin")) {
                            JSONObject object = data.getJSONObject("weixin");
                            wxAccount = object.getString("nickname");
                            withdrawType = "weixin";
                            bankRadio.setBackgroundResource(R.drawable.icon_radio);
                            wxInfoView.setText(wxAccount);
                        } else {
                            withdrawType = "bank";
                            bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
                            wxAccount = "";
                        }
                    }else{
                        ToastUtil.showCenterToast(context, obj.getString("message"));
                    }
                    historyButton.setVisibility(View.VISIBLE);
                    tixianLayout.setVisibility(View.VISIBLE);
                    submitTextView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception here (bad JSON, a missing key, a null account string) keeps
                    // the form hidden and turns the loading text into the error warning.
                    submitTextView.setVisibility(View.VISIBLE);
                    submitTextView.setText(getString(R.string.error_warning));
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                submitTextView.setVisibility(View.VISIBLE);
                submitTextView.setText(getString(R.string.error_warning));
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();

            }
        };
    }

    /**
     * Wires all click handlers and the amount watcher. Must run after initView, since every
     * listener target is a view field.
     */
    public void bindEvents() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping blank space in the root layout closes the keyboard.
                hideKeyboard();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //选择银行卡
        bankInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Opens the bank list with the current bank id using request code 1. A pick
                    // comes back through onActivityResult with resultCode 1.
                    Intent intent = new Intent(context, V9WalletBankListActivity.class);
                    intent.putExtra("bank_id", userBankId);
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9WalletWithdrawListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }

            }
        });

        //提交提现
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The certification check starts on every tap. It is asynchronous, and the
                // validation below runs immediately without waiting for its answer.
                checkCertStatus();
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Checks run in order: empty or exactly "0"; then format, by pattern plus
                    // parse, so "." and "1..2" fail; then a leading minus or a value under 100;
                    // then a value above the maximum. Example with a maximum of 200: "50" gives
                    // the minimum warning, "250" the over-maximum warning, and "150.5" reaches
                    // getRule.
                    if ("".equals(moneyInput.getText().toString()) || "0".equals(moneyInput.getText().toString())) {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_money_wranning));
                    } else if ((isInteger(moneyInput.getText().toString()) || isDouble(moneyInput.getText().toString())) && isParsableNumber(moneyInput.getText().toString())) {
                        if (moneyInput.getText().toString().startsWith("-") || Double.parseDouble(moneyInput.getText().toString()) < 100) {
                            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_mixmoney_wranning));
                        } else {
                            // The maximum is parsed from its string form, so it must print as a
                            // plain number.
                            if (Double.parseDouble(moneyInput.getText().toString()) > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_errormoney_wranning));
                            } else {
                                getRule();
                            }
                        }
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_inputmoney_wranning));
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });


        moneyInput.addTextChangedListener(watcher);


        //微信
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting WeChat refreshes the can-withdraw label and swaps the radio
                // backgrounds; getRule and tiXian2505 send the new withdrawType.
                canWithdrawView.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                withdrawType = "weixin";
                bankRadio.setBackgroundResource(R.drawable.icon_radio);
                wxRadio.setBackgroundResource(R.drawable.icon_radio_on);
            }
        });

        //银行卡
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting bank changes only the type and the radios; the label keeps whatever
                // text it had.
                withdrawType = "bank";
                bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
                wxRadio.setBackgroundResource(R.drawable.icon_radio);
            }
        });

        //微信绑定
        wxInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
                // Binding starts only when no WeChat account is bound. Otherwise a toast tells the
                // user to unbind the current account in settings first.
                if ("".equals(wxAccount)) {
                    //跳转至微信
                    try {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            if (wxApi.isWXAppInstalled()) {
                                // The shared static marker is set before sendReq, so it is in
                                // place whenever the auth response is handled.
                                AppConfig.sessionValueB = "binding";
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo";
                                wxApi.sendReq(req);
                            } else {
                                Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showCenterToast(context, "若更换微信账户，请先到[我的]-[设置]-[账户绑定]中解绑当前绑定的微信账户");
                }
            }
        });


        //提现说明
        withdrawIntroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the withdraw rules page on a separate web-view screen; it is the same
                // tixian_url that the info dialog loads.
                Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                intent.putExtra("url", getString(R.string.tixian_url));
                intent.putExtra("flag", "withdraw");
                intent.putExtra("title", "提现规则");
                startActivity(intent);
            }
        });

        //可用提现
        useInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same rules in a WebView dialog instead of a new screen.
                dialogs(1, "");

            }
        });

    }

    public void initData() {
        // Requires consume to be set; shows its maximum withdrawal amount.
        maxMoneyView.setText(consume.getMaxWithdrawalAmount().toString());
    }

    /**
     * Finds all views. The progress bar and loading text stay visible until ajaxLoadList hides
     * them.
     */
    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        historyButton = (ImageButton) findViewById(R.id.history_tv);
        useInfoView = (TextView) findViewById(R.id.use_info);
        bankInfoView = (TextView) findViewById(R.id.bankinfo_tv);
        bankLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bank);
        maxMoneyView = (TextView) findViewById(R.id.max_money_tv);
        canWithdrawView = (TextView) findViewById(R.id.can_withdraw_number_tv);
        moneyInput = (EditText) findViewById(R.id.money_number_et);
        // The phone input type gives a numeric keypad that also has symbols; the watcher rejects
        // anything that is not a number.
        moneyInput.setInputType(InputType.TYPE_CLASS_PHONE);
        submitButton = (Button) findViewById(R.id.tixian_btn);
        tixianLayout = (LinearLayout) findViewById(R.id.linearLayout_tixian);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        submitTextView = findViewById(R.id.tixian_tv);
        submitTextView.setText(getString(R.string.jmui_loading));
        bankRadio = (ImageView) findViewById(R.id.button_bank);
        wxRadio = (ImageView) findViewById(R.id.button_wx);
        wxLayout = (RelativeLayout) findViewById(R.id.relativeLayout_wx);
        wxLabel = (TextView) findViewById(R.id.wx_tv);
        wxInfoView = (TextView) findViewById(R.id.wxinfo_tv);
        withdrawIntroView = (TextView) findViewById(R.id.withdraw_intro);
    }


    public void tiXian() {
        //自定义事件记录
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("GET_CASH", segmentation, 1);

        submitButton.setEnabled(false);
        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/fc/user/getmoney/apply_withdraw_cash");

        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("userBankId", String.valueOf(userBankId));
        params.put("getmoney", moneyInput.getText().toString());
        params.put("chargeRate", String.valueOf(consume.getChargeRate()));
        params.put("withdrawType", withdrawType);

        new AuthRequest(context, Request.Method.POST, url, "apply_withdraw_cash", params, "", false) {

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    if (obj.getInt("code") == 0) {
                        ToastUtil.showCenterToast(context, obj.getString("message"));

                        Intent intent = new Intent();
                        intent.setAction("refresh_wallet_index_cny");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        ToastUtil.showCenterToast(context, obj.getString("message"));
                        submitButton.setEnabled(true);
                    }

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    submitButton.setEnabled(true);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                submitButton.setEnabled(true);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }
        };
    }


    /**
     * Sends the signed withdrawal request after the PIN is entered. It records a GET_CASH
     * analytics event, disables submit, and builds a signature from the timestamp, a fixed secret,
     * the username, the PIN hash, the bank id and the amount. On code 0 it closes both dialogs,
     * broadcasts refresh_wallet_index_cny and finishes. On any other code it re-enables submit and
     * clears the PIN boxes for another try, leaving the PIN dialog open.
     */
    public void tiXian2505() {
        //自定义事件记录
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("GET_CASH", segmentation, 1);

        submitButton.setEnabled(false);
        showDialg();
        Date date = new Date();
        // Uses the default locale and time zone. The same string goes into both the signature and
        // the requestDate parameter, so both must come from this one value.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String requestDate = simpleDateFormat.format(date);
        String username = CrashApplication.getInstance().getCurrentUser().getUsername();
        String amount = moneyInput.getText().toString();
        // Replaces the plain PIN in the field with its MD5 hash; the hash is both signed and sent
        // as passwd.
        tradePassword = Md5Utils.md5(tradePassword);
        String sign = null;
        try {
            // Example: for date D, user u, hash h, bank id 5 and amount 150, the hashed input is
            // D, then the secret, then "u&h*5#150".
            sign = sha256Hex(requestDate + "YOUR_SIGN_SECRET" + username + "&" + tradePassword + "*" + userBankId + "#" + amount);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/fc/user/getmoney/apply_withdraw_cash_2505");
        Map<String, String> params = new HashMap<>();
        params.put("username", String.valueOf(username));
        params.put("userBankId", String.valueOf(userBankId));
        params.put("getmoney", moneyInput.getText().toString());
        params.put("chargeRate", String.valueOf(consume.getChargeRate()));
        params.put("withdrawType", withdrawType);
        params.put("requestDate", requestDate);
        params.put("sign", sign);
        params.put("passwd", tradePassword);
        params.put("appId", "YOUR_APP_ID");

        new AuthRequest(context, Request.Method.POST, url, "apply_withdraw_cash", params, "", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == 0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Here currentDialog is the PIN dialog built by showTradepwdDialog.
                        if (currentDialog != null && currentDialog.isShowing()) {
                            currentDialog.dismiss();
                        }
                        ToastUtil.showCenterToast(context, obj.getString("message"));
                        Intent intent = new Intent();
                        intent.setAction("refresh_wallet_index_cny");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        ToastUtil.showCenterToast(context, obj.getString("message"));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        submitButton.setEnabled(true);
                        //清空交易密码
                        for (int i = 0; i < pinFields.length; i++) {
                            // Each cleared box fires its watcher with empty text and pulls focus
                            // one box back. The explicit focus on the first box after the loop
                            // settles where the cursor ends up.
                            pinFields[i].setText("");
                        }
                        //设置焦点到第一个密码框
                        pinFields[0].requestFocus();
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-JSON reply re-enables submit, but the PIN dialog stays open with its
                    // boxes still filled.
                    submitButton.setEnabled(true);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                submitButton.setEnabled(true);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }
        };


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode only. A resultCode of 1 with data is a bank picked in the bank
        // list, and 2 re-runs the certification check after phone verification.
        if (resultCode == 1) {
            if (data != null) {
                UserBank selectedBank = (UserBank) data.getSerializableExtra("bank");
                // The pick is routed through mainHandler, so handleMsg applies it on a later pass
                // of the main loop.
                Message msg = Message.obtain();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", selectedBank);
                msg.setData(bundle);
                mainHandler.sendMessage(msg);
            }
        } else if (resultCode == 2) {
            checkCertStatus();
        }
    }

    /**
     * what 0 carries the picked UserBank under "bean". It replaces bank and userBankId and redraws
     * the bank row with the last four account characters, as ajaxLoadList does. Other codes are
     * ignored.
     */
    public void handleMsg(Message msg) {
        String accountTail = null;
        switch (msg.what) {
            case 0:
                bank = (UserBank) msg.getData().getSerializable("bean");
                userBankId = bank.getId();
                accountTail = bank.getAccount().substring(Math.max(0, bank.getAccount().length() - 4));
                bankInfoView.setText(bank.getBankOpen() + "(" + accountTail + ")");
                Log.i("TAG", String.valueOf(bank.getId()));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reuses one ProgressDialog created on first use. This form uses the submit message; the
     * overload below takes any message. Callers dismiss it in their callbacks.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(V9WalletWithdrawPersonActivity.this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    public void showDialg(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(V9WalletWithdrawPersonActivity.this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.teacher_withdraw_is_ok));
        builder.setTitle(R.string.login_warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                showDialg();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * An optional sign followed by any number of digits, so "", "+" and "-" also match. Callers
     * check for empty text separately, and submit also parses the value.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Like isInteger, but dots may appear anywhere and any number of times, so "1.5", "." and
     * "1..2" all match. At submit, isParsableNumber rejects the last two.
     */
    public static boolean isDouble(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * True only if Double.parseDouble accepts the whole string; this is the last format check at
     * submit.
     */
    private static boolean isParsableNumber(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * 显示输入框
     */
    public void showTradepwdDialog() {
        // Builds a new non-cancelable PIN dialog on every call. The fresh boxes go into pinFields,
        // their watchers are bound, and the title and amount line are filled. It becomes
        // currentDialog, which tiXian2505 dismisses on success; the delete icon closes it and
        // re-enables submit.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,3); //先得到构造器
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.v9_confirm_tradepwd, null);
        builder.setView(layout);

        pinTitleView = layout.findViewById(R.id.title);
        pinIntroView = layout.findViewById(R.id.intro);
        //获取输入框的输入内容
        pinFields[0] = layout.findViewById(R.id.et_pin1);
        pinFields[1] = layout.findViewById(R.id.et_pin2);
        pinFields[2] = layout.findViewById(R.id.et_pin3);
        pinFields[3] = layout.findViewById(R.id.et_pin4);
        pinFields[4] = layout.findViewById(R.id.et_pin5);
        pinFields[5] = layout.findViewById(R.id.et_pin6);
        ImageView deleteIcon = layout.findViewById(R.id.delete);

        //请求焦点和弹出键盘
        showKeyboard(pinFields[0]);
        // Watchers are bound only after all six boxes are looked up, because each one indexes into
        // pinFields.
        bindPinWatchers();

        pinTitleView.setText(getString(R.string.wallet_withdraw));
        // The amount line is the currency symbol followed by the raw input text.
        pinIntroView.setText(getString(R.string.currency_symbol) + moneyInput.getText().toString());

        //删除
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                submitButton.setEnabled(true);
            }
        });

        currentDialog = builder.create();
        currentDialog.setCancelable(false); //只能点击按钮取消
        currentDialog.show();
    }


    /**
     * Prompt shown when no trade password is set. Its button opens V9SettingTradepwdYzmActivity
     * and dismisses the prompt. The prompt becomes currentDialog, replacing any earlier reference.
     */
    public void dialogsTradepwd(int status, String amountNotice) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.warm_prompt));
        know.setVisibility(View.VISIBLE);
        intro.setText(amountNotice);
        intro.setTextSize(14);
        direction.setVisibility(View.GONE);


        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9SettingTradepwdYzmActivity.class);
                startActivity(intent);
                currentDialog.dismiss();
            }
        });

        // The content view is set after show(), so the custom layout replaces the content an
        // AlertDialog installs when it is first shown.
        currentDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        currentDialog.show();
        currentDialog.setContentView(dialogView);
    }

    /**
     * Info dialog whose WebView loads tixian_url. The WebView is kept in the webView field so
     * destroyDialogWebView can free it on the button or on cancel.
     */
    public void dialogs(int status, String amountNotice) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.webview_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);

        webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);

        final ProgressBar progressView = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView messageView = (TextView) dialogView.findViewById(R.id.message_tv);
        WebSettings webSettings = webView.getSettings();
        // Wide viewport plus overview mode fit the page to the dialog's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(getString(R.string.tixian_url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if ((progressView.isShown()) & (progressView != null))
                    progressView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs are only logged; the default false return keeps navigation inside this
                // WebView.
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is destroyed before the dialog is dismissed; cancelling does the
                // same through the listener below.
                destroyDialogWebView();
                currentDialog.dismiss();
            }
        });

        currentDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                destroyDialogWebView();
            }
        });
        currentDialog.show();
        // Set after show(), for the same reason as in dialogsTradepwd.
        currentDialog.setContentView(dialogView);
    }

    /**
     * Detaches and destroys the WebView of the info dialog. Used by its button and by a cancel.
     */
    private void destroyDialogWebView() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                // The WebView is detached from its layout before destroy, which expects a WebView
                // already removed from the view hierarchy.
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }


    /**
     * Asks the server for the fee breakdown of the typed amount, using the current withdraw type
     * and bank. Submit is disabled during the round trip and re-enabled on any failure. On success
     * it stays disabled while the confirm dialog is open.
     */
    public void getRule() {
        submitButton.setEnabled(false);
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/fc/user/getmoney/check_withdraw_cash");
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("userBankId", String.valueOf(userBankId));
        params.put("getmoney", moneyInput.getText().toString());
        params.put("withdrawType", withdrawType);
        new AuthRequest(context, Request.Method.POST, url, "check_withdraw_cash", params, "", false) {

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        Log.i("data=", data.toString());
                        if ("bank".equals(withdrawType)) {
                            // Bank replies are read as getMoney, taxMoney and actualMoney; WeChat
                            // replies as freeMoney, getMoney and taxMoney. The order matches the
                            // three rows that show fills, and the last argument picks the row
                            // labels.
                            show(data.getString("remark"), data.getDouble("getMoney"), data.getDouble("taxMoney"), data.getDouble("actualMoney"), 1);
                        } else { //微信
                            show(data.getString("remark"), data.getDouble("freeMoney"), data.getDouble("getMoney"), data.getDouble("taxMoney"), 2);
                        }
                    } else {
                        ToastUtil.showCenterToast(context, obj.getString("message"));
                        submitButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                submitButton.setEnabled(true);
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }
        };
    }


    /**
     * Confirm dialog for the breakdown from getRule. With status 1 the rows are labelled as
     * amount, service fee and amount received; any other value labels them as remaining free
     * quota, amount and income tax withheld. Cancelling re-enables submit, while confirming opens
     * the PIN dialog and leaves submit disabled.
     */
    public void show(String remark, Double money1, Double money2, Double money3, int status) {
        dialogView = LayoutInflater.from(this).inflate(R.layout.teacher_withdraw_person_dialog, null);
        TextView text1 = (TextView) dialogView.findViewById(R.id.text1);
        TextView text2 = (TextView) dialogView.findViewById(R.id.text2);
        TextView text3 = (TextView) dialogView.findViewById(R.id.text3);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView total_money = (TextView) dialogView.findViewById(R.id.total_money);
        TextView withdraw_money = (TextView) dialogView.findViewById(R.id.withdraw_money);
        TextView shui_money = (TextView) dialogView.findViewById(R.id.shui_money);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView withdraw = (TextView) dialogView.findViewById(R.id.withdraw);
        intro.setText(remark);
        if (status == 1) {
            text1.setText("本次提现金额");
            text2.setText("本次服务费");
            text3.setText("实际到账金额");
            // The Doubles print through Double.toString, so 150.0 shows as "¥150.0".
            total_money.setText("¥" + money1);
            withdraw_money.setText("¥" + money2);
            shui_money.setText("¥" + money3);
        } else {
            text1.setText("剩余免费额度");
            text2.setText("本次提现金额");
            text3.setText("本次代缴劳务所得税");
            total_money.setText("¥" + money1);
            withdraw_money.setText("¥" + money2);
            shui_money.setText("¥" + money3);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setEnabled(true);
                confirmDialog.dismiss();
            }
        });

        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showTradepwdDialog();
            }
        });

        confirmDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
        //用户点击对话框外不能消失
        confirmDialog.setCanceledOnTouchOutside(false);
        // A back-key cancel also re-enables submit, matching the cancel button.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                submitButton.setEnabled(true);
            }
        });
        // Set after show(), for the same reason as in dialogsTradepwd.
        confirmDialog.setContentView(dialogView);

    }

    //让键盘弹出来，并获取焦点
    public void showKeyboard(final EditText editText) {
        // Focus is requested at once, but the keyboard request waits 300 ms on a Timer.
        // showTradepwdDialog calls this before its dialog is shown.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                // Cancelling after the single run ends the Timer's background thread.
                timer.cancel();
            }
        }, 300);
    }

}
