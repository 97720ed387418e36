/*
 * Runs a wallet withdrawal screen: the user picks a bank card or WeChat as the payout target,
 * types an amount, and submits it through a chain of network calls and dialogs. onCreate reads the
 * UserConsume extra and fills the views, then loads the bound accounts (ajaxLoadList) and the
 * phone-verification status (loadCertStatus), which goes on to check that a trade password exists.
 * Pressing the withdraw button validates the amount locally, then getRule asks the server to check
 * it, and show() displays the resulting fee breakdown. Confirming that opens a six-box PIN dialog
 * whose completion calls tiXian2505 to sign and submit the request. Fields carry the shared state:
 * withdrawType, bankId, the one progressDialog, and the dialog field, which holds whichever dialog
 * was built most recently.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

public class V9SgWalletWithdrawPersonActivity extends Activity {

    /**
     * Member id from the application object; getRule and tiXian send it as userId, and
     * ajaxLoadList puts it into the account URL.
     */
    public int memberId;
    /**
     * One progress dialog, created lazily by either showDialg overload and reused by every request
     * that shows progress; the callbacks that dismiss it check isShowing first.
     */
    public ProgressDialog progressDialog;
    public Context mContext;
    public LinearLayout linearLayout_tixian, linearLayout;
    public ImageButton back_btn, historyTv;
    public EditText money_number_et;
    public TextView can_withdraw_number_tv, max_money_tv, tixian_tv, use_inf, wxinfo_tv, withdraw_intro, pwdIntroTv, pwdTitleTv, bankinfo_tv, wx_tv;
    public ProgressBar progressBar;
    public RelativeLayout relativeLayout_bank, relativeLayout_wx;
    public ImageView button_bank, button_wx;
    public Button tixian_btn;
    /**
     * dialog holds whichever of the confirmation, info, trade-password prompt or PIN dialog was
     * created last, so dismiss calls made through it act on that latest one; withdrawDialog holds
     * only the fee confirmation built by show().
     */
    public AlertDialog dialog, withdrawDialog;
    public IWXAPI wxApi;
    public WebView introWebView;

    public UserBank userBank;
    public UserConsume consume;
    public WeakActivityHandler handler;
    /**
     * withdrawType is "weixin" or "bank" and is sent as a request parameter; it stays null until
     * ajaxLoadList succeeds or a radio row is tapped. An empty wxNickname means no WeChat account
     * is bound, which is the only case in which the bind flow starts.
     */
    public String withdrawType, wxNickname = "";
    public Double chargeRate;
    /**
     * Id of the chosen bank card, sent as userBankId; it stays 0 until ajaxLoadList finds a bound
     * card or the bank list returns one.
     */
    public int bankId;
    /**
     * Keeps the amount field to at most two decimal places and refreshes the available-amount
     * label as the text changes.
     */
    public TextWatcher watcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private int count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            count = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int after) {
            // On a non-empty change the label is refreshed unless the bank target is chosen; when
            // the field is cleared it is always refreshed.
            if (s.length() > 0) {
                if (!isInteger(money_number_et.getText().toString()) && !isDouble(money_number_et.getText().toString())) {
                    if ("".equals(money_number_et.getText().toString().trim()))
                        money_number_et.setText("");
                }
                if(!"bank".equals(withdrawType))can_withdraw_number_tv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
            } else if (s.length() == 0) {
                can_withdraw_number_tv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor position is read first because the trimming below deletes the character
            // just typed, which sits right before the cursor.
            selectionStart = money_number_et.getSelectionStart();
            selectionEnd = money_number_et.getSelectionEnd();

            if (money_number_et.getText().toString().contains(".")) {
                // The distance from the point to the end counts the point itself, so more than 3
                // means more than two decimals: "12.345" has length 6 and the point at index 2,
                // giving 4, so the last typed digit is removed and "12.34" remains.
                if (s.length() - s.toString().indexOf(".") > 3) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText re-enters this watcher with the trimmed text, which now passes the
                    // check; the cursor is then moved to the end because setText resets it.
                    money_number_et.setText(s);
                    money_number_et.setSelection(s.length());
                }
            }

        }
    };
    public View dialogView;
    /**
     * Six single-digit boxes of the PIN dialog, reassigned by showTradepwdDialog each time it
     * inflates a new layout; tradePwd receives their joined digits once all six are filled.
     */
    public EditText[] pinInputs = new EditText[6];
    public String tradePwd = null;

    /**
     * Attaches one watcher per PIN box so focus moves forward after a digit and back after a
     * deletion; it must run after showTradepwdDialog has filled pinInputs, since every entry is
     * dereferenced.
     */
    public final void addPinWatchers() {
        for (int i = 0; i < pinInputs.length; i++) {
            // Copied into a local so each anonymous watcher keeps its own box index.
            int pinIndex = i;
            pinInputs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                    public void afterTextChanged(Editable s) {
                        // Typing into the last box triggers onPinComplete, which still checks that
                        // all six boxes hold a digit before anything is submitted.
                        if (s.length() == 1) {
                            // 输入一位后自动跳到下一位
                            if (pinIndex < pinInputs.length - 1) {
                                pinInputs[pinIndex + 1].requestFocus();
                            } else {
                                onPinComplete();
                            }
                        }

                        else if (s.length() == 0 && pinIndex > 0) {
                            pinInputs[pinIndex - 1].requestFocus();
                        }
                    }

            });
        }
    }

    /**
     * Turns each byte into two lowercase hex digits; negative bytes are formatted as their
     * unsigned value, so -1 becomes "ff" and 10 becomes "0a".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
    /**
     * Hashes the UTF-8 bytes of the input with SHA-256 and returns the 64-character hex digest;
     * tiXian2505 uses it to build the request signature.
     */
    public static String sha256Hex(String input) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] bytes = md.digest(input.getBytes(StandardCharsets.UTF_8));
        return toHex(bytes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_withdraw_person);
        StatusBarHelper.setStatusBar(this, true);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        memberId = CrashApplication.getInstance().getMemberId();

        mContext = this;
        handler = new WeakActivityHandler(this);

        // initData and the watcher call getMaxWithdrawalAmount() on this object, so the starting
        // intent must carry a UserConsume under "consume".
        consume = (UserConsume) getIntent().getSerializableExtra("consume");

        initView();
        initData();
        bindEvents();

        ajaxLoadList();  //获取微信和提现银行信息
        loadCertStatus();

    }

    /**
     * 弹出系统软件键盘
     */
    public void showKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 300);
    }

    /**
     * Binds the views and starts in a loading state, with the progress bar and a loading message
     * showing until ajaxLoadList replaces them. The amount field uses the phone input type for a
     * numeric keypad; the watcher and the submit checks deal with any non-numeric characters it
     * still allows.
     */
    public void initView() {
        linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        historyTv = (ImageButton) findViewById(R.id.history_tv);
        use_inf = (TextView) findViewById(R.id.use_info);
        bankinfo_tv = (TextView) findViewById(R.id.bankinfo_tv);
        relativeLayout_bank = (RelativeLayout) findViewById(R.id.relativeLayout_bank);
        max_money_tv = (TextView) findViewById(R.id.max_money_tv);
        can_withdraw_number_tv = (TextView) findViewById(R.id.can_withdraw_number_tv);
        money_number_et = (EditText) findViewById(R.id.money_number_et);
        money_number_et.setInputType(InputType.TYPE_CLASS_PHONE);
        tixian_btn = (Button) findViewById(R.id.tixian_btn);
        linearLayout_tixian = (LinearLayout) findViewById(R.id.linearLayout_tixian);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        tixian_tv = (TextView) findViewById(R.id.tixian_tv);
        tixian_tv.setText(getString(R.string.jmui_loading));
        button_bank = (ImageView) findViewById(R.id.button_bank);
        button_wx = (ImageView) findViewById(R.id.button_wx);
        relativeLayout_wx = (RelativeLayout) findViewById(R.id.relativeLayout_wx);
        wx_tv = (TextView) findViewById(R.id.wx_tv);
        wxinfo_tv = (TextView) findViewById(R.id.wxinfo_tv);
        withdraw_intro = (TextView) findViewById(R.id.withdraw_intro);

    }

    public void initData() {
        // Shows the maximum withdrawable amount with the currency symbol in front.
        max_money_tv.setText(getString(R.string.currency_symbol_sg)+consume.getMaxWithdrawalAmount().toString());
    }

    public void bindEvents() {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the page background hides the keyboard.
                dismissKeyboard();
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bankinfo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bank list is started with request code 1 and the current bankId; the card
                // picked there comes back through onActivityResult with result code 1.
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    Intent mIntent = new Intent(mContext, V9SgWalletBankListActivity.class);
                    mIntent.putExtra("bank_id", bankId);
                    startActivityForResult(mIntent, 1);
                } else
                    ToastUtil.showCenterToast(mContext, getString(R.string.no_network));
            }
        });

        historyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    Intent intent = new Intent(mContext, V9SgWalletWithdrawListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(mContext, getString(R.string.no_network));
                }


            }
        });

        tixian_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The certification status is reloaded on each press. That request runs alongside
                // the checks below, so a missing phone verification can open the verification
                // screen even while getRule goes ahead.
                loadCertStatus();
                // 判断网络
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);
                if (!isNetworkAvailable) {
                    ToastUtil.showCenterToast(mContext, getString(R.string.no_network));
                    return;
                }
                //判断为空
                if ("".equals(money_number_et.getText().toString()) || "0".equals(money_number_et.getText().toString())) {
                    ToastUtil.showCenterToast(mContext, getString(R.string.teacher_withdraw_money_wranning));
                    return;
                }
                //判断金额是否整数或小数
                if ((!isInteger(money_number_et.getText().toString()) && !isDouble(money_number_et.getText().toString())) || !isParsable(money_number_et.getText().toString())) {
                    ToastUtil.showCenterToast(mContext, getString(R.string.teacher_withdraw_inputmoney_wranning));
                    return;
                }
                //判断提现是否大于0小于100

                if (money_number_et.getText().toString().startsWith("-") || (Double.parseDouble(money_number_et.getText().toString()) < 100)) {
                    ToastUtil.showCenterToast(mContext, getString(R.string.teacher_withdraw_mixmoney_wranning));
                    return;
                }

                // The upper limit is the maximum carried by consume, parsed from its string form
                // and compared as a double.
                if (Double.parseDouble(money_number_et.getText().toString()) > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                    ToastUtil.showCenterToast(mContext, getString(R.string.teacher_withdraw_errormoney_wranning));
                    return;
                }

                // An amount that passes every local check goes to getRule, which disables the
                // button until a dialog or a failure enables it again.
                getRule();
            }
        });

        money_number_et.addTextChangedListener(watcher);

        relativeLayout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing WeChat refreshes the available-amount label, because the watcher skips
                // that refresh while the bank target is active.
                can_withdraw_number_tv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                withdrawType = "weixin";
                button_bank.setBackgroundResource(R.drawable.icon_radio);
                button_wx.setBackgroundResource(R.drawable.icon_radio_on);
            }
        });
        relativeLayout_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawType = "bank";
                button_bank.setBackgroundResource(R.drawable.icon_radio_on);
                button_wx.setBackgroundResource(R.drawable.icon_radio);
            }
        });

        wxinfo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
                // A non-empty nickname means an account is already bound; the toast tells the user
                // to unbind it in the account settings first.
                if(!"".equals(wxNickname)){
                    ToastUtil.showCenterToast(mContext,"若更换微信账户，请先到[我的]-[设置]-[账户绑定]中解绑当前绑定的微信账户");
                }else {
                    try {
                        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);
                        if (isNetworkAvailable) {
                            // The app is registered before each attempt, and the auth request goes
                            // out only if the WeChat app is installed. AppConfig.sessionValueB is
                            // set to "binding" just before sending; nothing in this class reads
                            // it.
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            if (wxApi.isWXAppInstalled()) {
                                AppConfig.sessionValueB = "binding";
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo";
                                wxApi.sendReq(req);
                            } else {
                                Toast.makeText(mContext, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        withdraw_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, V9TravelWebViewActivity.class);
                // Opens the withdrawal rules page in a web view activity, using the same address
                // and "?t=1" query that dialogs() loads.
                intent.putExtra("url", getString(R.string.sg_tixian_url)+"?t=1");
                intent.putExtra("flag","withdraw");
                intent.putExtra("title", "提现规则");
                startActivity(intent);
            }
        });
        use_inf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info link shows the same rules in a web view dialog on this screen rather
                // than in a new screen.
                dialogs(1, "");
            }
        });
    }

    /**
     * Sends the chosen card, amount and target to the server check. On code 0 the response figures
     * go to show(); otherwise the server message is shown. The button is disabled first and
     * enabled again on every failure path, so only a successful check leaves it disabled, for the
     * confirmation dialog to release.
     */
    public void getRule() {//校验提现并显示确认框
        //防止用户多次点击
        tixian_btn.setEnabled(false);
        String url = "https://api.service.example/apiv3/sg/app/fc/user/getmoney/check_withdraw_cash";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(memberId));
        params.put("userBankId", String.valueOf(bankId));
        params.put("getmoney", money_number_et.getText().toString());
        params.put("withdrawType", withdrawType);

        new AuthRequest(mContext, Request.Method.POST, url, "check_withdraw_cash", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                //按钮取消
                tixian_btn.setEnabled(true);
                ToastUtil.showCenterToast(mContext, getString(R.string.input_submit_failed));

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(result);
                    if (jsonObjectResult.getInt("code") == 0) {
                        JSONObject data = jsonObjectResult.getJSONObject("data");
                        Log.i("data=", data.toString());
                        // The response is read differently for each target. For a bank card it
                        // supplies the requested amount, the fee and the amount paid out; for
                        // WeChat it supplies the remaining free quota, the amount and the withheld
                        // tax. The last argument tells show() which labels to use.
                        if ("bank".equals(withdrawType)) {
                            show(data.getString("remark"), data.getDouble("getMoney"), data.getDouble("taxMoney"), data.getDouble("actualMoney"),1);
                        } else {
                            show(data.getString("remark"), data.getDouble("freeMoney"), data.getDouble("getMoney"), data.getDouble("taxMoney"),2);
                        }

                    } else {
                        ToastUtil.showCenterToast(mContext, jsonObjectResult.getString("message"));
                        //按钮取消
                        tixian_btn.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(mContext, getString(R.string.input_submit_failed));
                    //按钮取消
                    tixian_btn.setEnabled(true);
                }
            }
        };
    }

    /**
     * Builds a yes/no confirmation in which yes only shows the progress dialog through showDialg()
     * and no dismisses it; it also points the shared dialog field at this dialog.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.teacher_withdraw_is_ok));
        builder.setTitle(R.string.login_warm_prompt);
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showDialg();
            }
        });
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Multiplies through BigDecimal values built from Double.toString, so the printed decimal
     * digits are used: mul(0.1, 3) gives 0.3, where plain double multiplication gives
     * 0.30000000000000004.
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * Rounds half up to scale decimal places by dividing by one. Because the string form is used,
     * round(2.675, 2) gives 2.68, where rounding the binary value would give 2.67. A negative
     * scale is rejected.
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Subtracts through BigDecimal in the same way and clamps at zero: sub(5.0, 7.5) returns 0.0
     * and sub(7.5, 5.0) returns 2.5. Both arguments must be non-null, since toString is called on
     * them.
     */
    public Double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        if (b1.subtract(b2).doubleValue() < 0)
            return 0.0;
        else return b1.subtract(b2).doubleValue();
    }

    /**
     * Submits the withdrawal to the apply endpoint with userId and the charge rate but with no
     * password or signature. On success it broadcasts the refresh_wallet_index_sg action and
     * closes this screen.
     */
    public void tiXian() {//提交提现申请
        HashMap<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");

        // A GET_CASH analytics event carrying app version and platform is recorded before the
        // request, so it counts attempts, not successful withdrawals.
        Countly.sharedInstance().events().recordEvent("GET_CASH",segmentation,1);
        //防止多次点击
        tixian_btn.setEnabled(false);
        // The progress dialog shown here is dismissed in every callback branch below.
        showDialg();
        String url = "https://api.service.example/apiv3/app/a2i/fc/user/getmoney/apply_withdraw_cash";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(memberId));
        params.put("userBankId", String.valueOf(bankId));
        params.put("getmoney", money_number_et.getText().toString());
        params.put("chargeRate", String.valueOf(consume.getChargeRate()));
        params.put("withdrawType", withdrawType);

        new AuthRequest(mContext, Request.Method.POST, url, "apply_withdraw_cash", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                //按钮取消
                tixian_btn.setEnabled(true);
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ToastUtil.showCenterToast(mContext, getString(R.string.input_submit_failed));

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(result);
                    if (jsonObjectResult.getInt("code") == 0) {
                        ToastUtil.showCenterToast(mContext, jsonObjectResult.getString("message"));
                        Intent refresh = new Intent();
                        refresh.setAction("refresh_wallet_index_sg");
                        sendBroadcast(refresh);
                        finish();
                    } else {
                        ToastUtil.showCenterToast(mContext, jsonObjectResult.getString("message"));
                        //按钮取消
                        tixian_btn.setEnabled(true);
                    }
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //按钮取消
                    tixian_btn.setEnabled(true);
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(mContext, getString(R.string.input_submit_failed));
                }
            }
        };
    }
    /**
     * Submits the withdrawal with the trade password and a signature; onPinComplete calls it once
     * all six PIN digits are in. tradePwd is replaced by its MD5 digest here, and onPinComplete
     * sets it again from the boxes before each call, so each attempt hashes the raw PIN exactly
     * once.
     */
    public void tiXian2505() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");

        Countly.sharedInstance().events().recordEvent("GET_CASH",segmentation,1);
        //防止多次点击
        tixian_btn.setEnabled(false);
        showDialg();
        Date now = new Date();
        // The date is formatted to the second in the device's default time zone. The same string
        // is both signed and sent as requestDate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String requestDate = dateFormat.format(now);
        String username = CrashApplication.getInstance().getCurrentUser().getUsername();
        String getmoney = money_number_et.getText().toString();
        String s = "YOUR_SIGN_SALT!";
        tradePwd = Md5Utils.md5(tradePwd);
        String sign;
        try {
            // The signed text joins the date, the salt, the username, the hashed password, the
            // bank id and the amount with fixed separators; for bank id 7 and amount "150" it ends
            // in "*7#150". The same bankId, amount text, date and hashed password are sent as
            // parameters below.
            String input = requestDate + "@" + s + username + "&" + tradePwd + "*" + String.valueOf(bankId) + "#" + getmoney;
            sign = sha256Hex(input);
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
        String url = "https://api.service.example/apiv3/sg/app/fc/user/getmoney/apply_withdraw_cash_2505";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", String.valueOf(username));
        params.put("userBankId", String.valueOf(bankId));
        params.put("getmoney", money_number_et.getText().toString());
        params.put("chargeRate", String.valueOf(consume.getChargeRate()));
        params.put("withdrawType", withdrawType);
        params.put("requestDate", requestDate);
        params.put("sign", sign);
        params.put("passwd", tradePwd);
        params.put("appId", "YOUR_APP_ID");
        new AuthRequest(mContext, Request.Method.POST, url, "apply_withdraw_cash", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                //按钮取消
                tixian_btn.setEnabled(true);
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ToastUtil.showCenterToast(mContext, getString(R.string.input_submit_failed));

            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject jsonObjectResult = new JSONObject(result);
                    if (jsonObjectResult.getInt("code") == 0) {
                        // On success both the progress dialog and the PIN dialog, held in dialog,
                        // are closed before the activity finishes.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (dialog != null&& dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtil.showCenterToast(mContext, jsonObjectResult.getString("message"));
                        Intent refresh = new Intent();
                        refresh.setAction("refresh_wallet_index_sg");
                        sendBroadcast(refresh);
                        finish();
                    } else {
                        ToastUtil.showCenterToast(mContext, jsonObjectResult.getString("message"));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        //按钮取消
                        tixian_btn.setEnabled(true);
                        // After a rejected request the PIN is cleared so the user can try again.
                        // Each setText("") fires that box's watcher, which moves focus back one
                        // box, so focus is then set on the first box explicitly.
                        for (int i = 0; i < pinInputs.length; i++) {
                            pinInputs[i].setText("");
                        }
                        pinInputs[0].requestFocus();
                    }
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //按钮取消
                    tixian_btn.setEnabled(true);
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(mContext, getString(R.string.input_submit_failed));
                }
            }
        };
    }

    /**
     * Loads the bound payout accounts for memberId and shows the form. A bound bank card sets
     * bankId and its label. A bound WeChat account selects the WeChat target and shows its
     * nickname; otherwise the bank target is chosen and wxNickname is cleared.
     */
    public void ajaxLoadList() {//判断用户是否已经绑定信息
        String url = "https://api.service.example/apiv3/sg/app/fc/user/getmoney/account/" + memberId;
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(mContext, Request.Method.GET, url, "getmoney_account", false) {
            @Override
            public void onError(VolleyError error) {
                tixian_tv.setVisibility(View.VISIBLE);
                tixian_tv.setText(getString(R.string.error_warning));
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String result) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown fields in the bank object are ignored, so extra properties in the
                    // response don't make readValue fail.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(result);
                    Log.i("money=", jsonObject.toString());
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        chargeRate = data.getDouble("chargeRate");
                        if (data.getBoolean("hasBank")) {
                            userBank = mapper.readValue(data.getJSONObject("bank").toString(), UserBank.class);
                            // Only the last four characters of the account are shown, and Math.max
                            // keeps shorter accounts whole: "6222000012345678" shows "5678" and
                            // "123" shows "123".
                            String accountTail = userBank.getAccount().substring(Math.max(0, userBank.getAccount().length() - 4));
                            bankinfo_tv.setText(userBank.getBankOpen() + "(" + accountTail + ")");
                            bankId = userBank.getId();
                        }
                        if (data.getBoolean("hasWeixin")) {
                            JSONObject weixin = data.getJSONObject("weixin");
                            wxNickname = weixin.getString("nickname");
                            withdrawType = "weixin";
                            button_bank.setBackgroundResource(R.drawable.icon_radio);
                            wxinfo_tv.setText(wxNickname);
                        } else {
                            withdrawType = "bank";
                            button_bank.setBackgroundResource(R.drawable.icon_radio_on);
                            wxNickname = "";
                        }
                    } else {
                        ToastUtil.showCenterToast(mContext, jsonObject.getString("message"));
                    }
                    // The form is shown whenever the response parses, including when code is
                    // non-zero and only the server message was displayed.
                    historyTv.setVisibility(View.VISIBLE);
                    linearLayout_tixian.setVisibility(View.VISIBLE);
                    tixian_tv.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    tixian_tv.setVisibility(View.VISIBLE);
                    tixian_tv.setText(getString(R.string.error_warning));
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Accepts an optional sign followed by digits. The empty string and a lone "+" also match, so
     * the submit handler relies on its empty check and on isParsable as well.
     */
    public static boolean isInteger(String str) {//判断输入的提现金额是否为整数
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Accepts an optional sign followed by any mix of digits and points, so "1.2.3" and "." match;
     * only isParsable confirms a real number.
     */
    public static boolean isDouble(String str) {//判断输入的提现金额是否为小数
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * True when Double.parseDouble accepts the string; on the submit path it catches what the two
     * character checks let through.
     */
    private static boolean isParsable(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Builds the fee confirmation dialog. Type 1 labels the three amounts as the withdrawal, the
     * service fee and the amount received; any other type labels them as the remaining free quota,
     * the withdrawal and the withheld tax. In both cases the values fill the same three fields in
     * argument order.
     */
    public void show(String text, Double money, Double tixian, Double shui, int type) { //提现显示
       dialogView = LayoutInflater.from(this).inflate(R.layout.teacher_withdraw_person_dialog, null);
        ((TextView) dialogView.findViewById(R.id.intro)).setText(text);

        TextView firstLabel = (TextView) dialogView.findViewById(R.id.text1);
        TextView text1 = (TextView) dialogView.findViewById(R.id.text2);
        TextView text2 = (TextView) dialogView.findViewById(R.id.text3);

        if (type==1){
            firstLabel.setText("本次提现金额");
            text1.setText("本次服务费");
            text2.setText("实际到账金额");
            ((TextView) dialogView.findViewById(R.id.total_money)).setText(getString(R.string.currency_symbol_sg) + money);
            ((TextView) dialogView.findViewById(R.id.withdraw_money)).setText(getString(R.string.currency_symbol_sg) + tixian);
            ((TextView) dialogView.findViewById(R.id.shui_money)).setText(getString(R.string.currency_symbol_sg) + shui);
        }
        else {
            firstLabel.setText("剩余免费额度");
            text1.setText("本次提现金额");
            text2.setText("本次代缴劳务所得税");
            ((TextView) dialogView.findViewById(R.id.total_money)).setText(getString(R.string.currency_symbol_sg) + money);
            ((TextView) dialogView.findViewById(R.id.withdraw_money)).setText(getString(R.string.currency_symbol_sg) + tixian);
            ((TextView) dialogView.findViewById(R.id.shui_money)).setText(getString(R.string.currency_symbol_sg) + shui);
        }

        View cancelView = (TextView) dialogView.findViewById(R.id.cancel);
        View withdrawView = (TextView) dialogView.findViewById(R.id.withdraw);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel enables the submit button that getRule disabled.
                tixian_btn.setEnabled(true);
                withdrawDialog.dismiss();
            }
        });
        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming moves on to the PIN dialog; the button stays disabled until that
                // dialog's delete view is tapped or a submission fails.
                withdrawDialog.dismiss();
                showTradepwdDialog();
            }
        });
        // The content view is set after show(), because AlertDialog installs its own layout while
        // it is being shown and would replace a view set earlier.
        withdrawDialog = new AlertDialog.Builder(mContext, R.style.home_dialog).create();
        if (!withdrawDialog.isShowing()) {
            withdrawDialog.show();
        }
        withdrawDialog.setCanceledOnTouchOutside(false);
        // Touching outside is turned off, so this cancel listener, reached by the back key, is the
        // other path that enables the button again.
        withdrawDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tixian_btn.setEnabled(true);
            }
        });
        withdrawDialog.setContentView(dialogView);
    }


    /**
     * Checks whether the member's phone is verified. If it is, control passes to checkTradePwdSet;
     * if not, the phone check screen opens with request code 2 and a Member holding this uid and
     * an empty phone number. Errors and non-zero codes only dismiss the progress dialog or show a
     * toast.
     */
    public final void loadCertStatus() {
        showDialg(getString(R.string.member_verify_cert));
        String url = "https://api.service.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        new AuthRequest(mContext, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObjectResult = new JSONObject(result);
                    if (jsonObjectResult.getInt("code") == 0) {
                        JSONObject jsonObject = jsonObjectResult.getJSONObject("data");
                        //是否手机验证
                        if (jsonObject.getBoolean("isMobileValidate")) {
                            checkTradePwdSet();
                        } else {
                            Member member = new Member();
                            member.setId(CrashApplication.getInstance().getUid());
                            member.setMobilephone("");
                            Intent intent = new Intent(mContext, V9PhoneCheckActivity.class);
                            intent.putExtra("member", member);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "手机验证");
                            // onActivityResult runs this check again when a screen returns result
                            // code 2.
                            startActivityForResult(intent, 2);

                        }
                    } else {
                        Toast.makeText(mContext, jsonObjectResult.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Asks whether the current user has a trade password. If not, both a dialog and a toast ask
     * for one, and the dialog's button opens the screen that sets it. Nothing is shown when a
     * password exists or when code is non-zero.
     */
    public final void checkTradePwdSet() {
        showDialg(getString(R.string.member_verify_cert));
        String url = "https://api.service.example/apiv3/app/fc/user/passwd/isPasswdSet?username=" + CrashApplication.getInstance().getCurrentUser().getUsername();
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(mContext, Request.Method.GET, url, "isPasswdSet", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result.IsPasswdset=",result);
                JSONObject jsonObjectResult = null;
                try {
                    jsonObjectResult = new JSONObject(result);
                    if (jsonObjectResult.getInt("code") == 0) {
                        JSONObject data = jsonObjectResult.getJSONObject("data");
                        //跳至设置交易密码页面
                        if (!data.getBoolean("isPasswdSet")) {//是否设置交易密码
                            dialogsTradepwd(0, getString(R.string.wallet_withdraw_set_tradepwd));
                            Toast.makeText(mContext, getString(R.string.wallet_withdraw_set_tradepwd), Toast.LENGTH_SHORT).show();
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
     * Shows a one-button prompt with the given text. Its button opens the trade password setup
     * screen and dismisses the dialog through the shared field, which this method has just pointed
     * at the new dialog.
     */
    public void dialogsTradepwd(int type, String text) {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.v9_common_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.warm_prompt));

        know.setVisibility(View.VISIBLE);
        intro.setText(text);
        intro.setTextSize(14);
        direction.setVisibility(View.GONE);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, V9SettingTradepwdYzmActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(mContext, R.style.home_dialog).create();
        dialog.show();
        // As in show(), the content is set after the dialog is shown, so AlertDialog does not
        // replace it with its own layout.
        dialog.setContentView(dialogView);
    }


    /**
     * Shows the withdrawal rules in a dialog containing a JavaScript-enabled WebView, using wide
     * viewport, overview mode and a single-column layout so the page fits the dialog width.
     */
    public void dialogs(int type, String text) {

        dialogView = LayoutInflater.from(mContext).inflate(R.layout.webview_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);
        introWebView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView message_tv = (TextView) dialogView.findViewById(R.id.message_tv);
        WebSettings mWebSettings = introWebView.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        //强制布局算法
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        introWebView.loadUrl(getString(R.string.sg_tixian_url)+"?t=1");
        introWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar.isShown() & progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                message_tv.setVisibility(View.GONE);
                // Once the page finishes, the progress bar and message are hidden and a script
                // passes the page's HTML to window.local_obj.showSource.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(view, url);
            }


        });
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is destroyed both here and in the cancel listener, so it is released
                // however the dialog is closed.
                destroyDialogWebView();
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(mContext, R.style.home_dialog).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                destroyDialogWebView();
            }
        });
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Detaches and destroys the WebView of the info dialog. Used by its button and by a cancel.
     */
    private void destroyDialogWebView() {
        // Removes the WebView from its parent before destroying it, since a WebView should be
        // detached from the view tree before destroy().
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
     * Builds the six-box PIN dialog for the amount in money_number_et. Each call inflates a fresh
     * layout, points pinInputs at its boxes and adds watchers to them, so watchers never pile up
     * on one box. Back cannot close it, so the delete view and a successful submit are the ways
     * out.
     */
    public void showTradepwdDialog() {
        //自定义dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.v9_confirm_tradepwd, null); // 加载布局
        pwdTitleTv = layout.findViewById(R.id.title);
        pwdIntroTv = layout.findViewById(R.id.intro);

        pinInputs[0] = layout.findViewById(R.id.et_pin1);
        pinInputs[1] = layout.findViewById(R.id.et_pin2);
        pinInputs[2] = layout.findViewById(R.id.et_pin3);
        pinInputs[3] = layout.findViewById(R.id.et_pin4);
        pinInputs[4] = layout.findViewById(R.id.et_pin5);
        pinInputs[5] = layout.findViewById(R.id.et_pin6);
        View cancel = layout.findViewById(R.id.delete);
        // The keyboard opens after its 300 ms delay, by which time dialog.show() below has run.
        showKeyboard(pinInputs[0]);
        addPinWatchers();
        pwdTitleTv.setText(getString(R.string.wallet_withdraw));
        pwdIntroTv.setText(getString(R.string.currency_symbol_sg) + money_number_et.getText().toString());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tixian_btn.setEnabled(true);
            }
        });
        builder.setView(layout);
        dialog = builder.create();
        dialog.setCancelable(false);//该属性设置为false，防止用户返回，系统也不会调用onCancel
        dialog.show();
    }

    /**
     * Hides the keyboard from the focused view's window and does nothing when no view has focus.
     */
    public final void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Joins the six boxes and submits only when the result has six characters; a box left empty
     * makes it shorter, and then nothing happens.
     */
    public final void onPinComplete() {
        StringBuilder fullPin = new StringBuilder();
        for (EditText et : pinInputs) {
            fullPin.append(et.getText().toString());
        }
        if (fullPin.length() == 6) {
            Log.i("tradepwd", String.valueOf(fullPin.length()));
            tradePwd = String.valueOf(fullPin);

            tiXian2505();

        }
    }


    /**
     * Both overloads reuse one ProgressDialog. This one sets the submitting message and the other
     * takes any message, so calling either while the dialog is visible just changes its text.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    public void showDialg(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 1) {//选择银行卡返回
            if (intent != null) {
                UserBank bean = (UserBank) intent.getSerializableExtra("bank");
                Message msg = Message.obtain();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } else if (resultCode == 2) {
            loadCertStatus();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies a card chosen in the bank list: it stores the card, takes its id as bankId and shows
     * the bank name with the last four account characters, as ajaxLoadList does.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 0:
                UserBank bank = (UserBank) msg.getData().getSerializable("bean");
                userBank = bank;
                bankId = userBank.getId();
                String accountTail = userBank.getAccount().substring(Math.max(0, userBank.getAccount().length() - 4));
                bankinfo_tv.setText(userBank.getBankOpen() + "(" + accountTail + ")");
                Log.i("TAG", String.valueOf(userBank.getId()));
                break;

        }
    }

    /**
     * Holds the activity through a weak reference so a queued message does not keep a destroyed
     * activity in memory; a message that arrives after the activity has been collected is dropped.
     */
    public static class WeakActivityHandler extends Handler {
        public final WeakReference<V9SgWalletWithdrawPersonActivity> activityRef;

        public WeakActivityHandler(V9SgWalletWithdrawPersonActivity activity) {
            activityRef = new WeakReference<V9SgWalletWithdrawPersonActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            V9SgWalletWithdrawPersonActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMsg(msg);
        }

    }

}
