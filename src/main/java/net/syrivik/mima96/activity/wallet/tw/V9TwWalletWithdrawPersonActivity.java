/*
 * Runs a withdrawal screen: it shows the ceiling from the "consume" extra, loads the member's
 * payout accounts and then, in parallel, checks that the phone is verified and a trade password is
 * set. A withdraw tap validates the typed amount locally and then posts it to check_withdraw_cash.
 * The server's breakdown appears in a confirm dialog, whose confirm button opens a six-box PIN
 * dialog. Filling the last box calls tiXian2505, which hashes the PIN, signs the request and posts
 * it; on success it broadcasts a wallet refresh and finishes. withdrawType, bankId, tradePwd and
 * the shared dialog and progressDialog fields carry state between these asynchronous steps.
 */
package net.syrivik.mima96.activity.wallet.tw;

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
import android.view.View.OnClickListener;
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

/**
 * Network callbacks, dialog listeners and text watchers all touch the same public fields, so the
 * values below are read at whatever moment each callback fires, not when a request was sent.
 */
public class V9TwWalletWithdrawPersonActivity extends Activity {

    public LinearLayout rootLayout;
    public TextView maxMoneyTv;//最多可提现余额
    public TextView canWithdrawTv;//本次可提现余额
    public EditText moneyEt;
    /**
     * Filled only by showTradepwdDialog; the failure branch of tiXian2505 and submitTradePwd read
     * these boxes, so they must not run before that dialog has been built.
     */
    public EditText[] pinEditTexts = new EditText[6];
    /**
     * Holds the raw six-digit PIN from submitTradePwd until tiXian2505 overwrites it with its MD5
     * hex; tiXian2505 therefore expects the raw value on entry.
     */
    public String tradePwd = null;
    public ImageButton backBtn;
    public ImageButton historyBtn;
    public Button withdrawBtn;
    public Context hostContext;
    /**
     * One reference shared by dialog(), dialogs(), dialogsTradepwd() and showTradepwdDialog();
     * each call replaces it, so a later dismiss() closes whichever of these was created last.
     */
    public AlertDialog dialog;
    public ActivityHandler handler;
    public UserBank userBank;
    /**
     * Read without a null check by initData, the amount watcher and the withdraw checks, so the
     * activity needs this extra to be present at launch.
     */
    public UserConsume userConsume;
    /**
     * Stays 0 until ajaxLoadList finds a bank or the user picks one; it is sent as userBankId and
     * mixed into the request signature.
     */
    public int bankId;
    public int memberId;
    public RelativeLayout bankLayout, wxLayout;//银行卡，微信
    public ImageView bankRadio, wxRadio;//选项
    public TextView bankInfoTv, wxInfoTv;//银行，微信信息
    public LinearLayout tixianLayout;//提现页面

    /**
     * Filled from the account response in ajaxLoadList.
     */
    public Double chargeRate;
    public TextView useInfoTv;
    public TextView tixianTv;//数据异常、数据加载中
    public ProgressBar progressBar;
    public AlertDialog confirmDialog;
    public ProgressDialog progressDialog;
    public View dialogView;
    public WebView webView;
    public TextView wxTv;//提现方式微信
    /**
     * Either "weixin" or "bank" once the account list loads or the user taps an option; it is null
     * before either happens, and getRule and the submit requests send it as it stands.
     */
    public String withdrawType;//打款方式
    public TextView withdrawIntroTv;//提现介绍
    public TextView pinTitleTv;
    public TextView pinIntroTv;
    /**
     * An empty value means no WeChat account is bound; the wxInfoTv click starts a binding only in
     * that case.
     */
    public String wxNickname = "";//微信昵称
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_withdraw_person);
        StatusBarHelper.setStatusBar(this, true);
        // Creates the WeChat SDK handle used later by the binding click; registerApp is called
        // only at the moment of binding.
        wxApi = WXAPIFactory.createWXAPI(V9TwWalletWithdrawPersonActivity.this, "YOUR_WECHAT_APP_ID");

        memberId = CrashApplication.getInstance().getMemberId();
        hostContext = this;
        // Must exist before onActivityResult can post a picked bank through it.
        handler = new ActivityHandler(this);
        userConsume = (UserConsume) getIntent().getSerializableExtra("consume");

        // initView must run first because initData and bindEvents dereference the views it looks
        // up.
        initView();
        initData();
        bindEvents();
        // ajaxLoadList and checkCertification both send asynchronous requests and their callbacks
        // may arrive in either order; the form stays hidden behind the loading text until the
        // account list returns.
        ajaxLoadList();
        checkCertification();

    }

    /**
     * Prefixes the currency symbol to the ceiling from the "consume" extra, e.g. a ceiling of 5000
     * becomes the symbol followed by "5000".
     */
    public void initData() {
//        初始化数据
        maxMoneyTv.setText(this.getString(R.string.currency_symbol_tw) + userConsume.getMaxWithdrawalAmount().toString());
    }

    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        historyBtn = (ImageButton) findViewById(R.id.history_tv);
        useInfoTv = (TextView) findViewById(R.id.use_info);
        bankInfoTv = (TextView) findViewById(R.id.bankinfo_tv);
        bankLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bank);
        maxMoneyTv = (TextView) findViewById(R.id.max_money_tv);
        canWithdrawTv = (TextView) findViewById(R.id.can_withdraw_number_tv);
        moneyEt = (EditText) findViewById(R.id.money_number_et);
        // The phone keypad keeps input close to digits but can still produce characters such as
        // '+' or '*', which the watcher and the withdraw checks then reject.
        moneyEt.setInputType(InputType.TYPE_CLASS_PHONE);
        withdrawBtn = (Button) findViewById(R.id.tixian_btn);
        tixianLayout = (LinearLayout) findViewById(R.id.linearLayout_tixian);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Spinner and loading text stay up until ajaxLoadList replaces them with the form or an
        // error message.
        progressBar.setVisibility(View.VISIBLE);
        tixianTv = (TextView) findViewById(R.id.tixian_tv);
        tixianTv.setText(this.getString(R.string.jmui_loading));
        bankRadio = (ImageView) findViewById(R.id.button_bank);
        wxRadio = (ImageView) findViewById(R.id.button_wx);
        wxLayout = (RelativeLayout) findViewById(R.id.relativeLayout_wx);
        wxTv = (TextView) findViewById(R.id.wx_tv);
        wxInfoTv = (TextView) findViewById(R.id.wxinfo_tv);
        withdrawIntroTv = (TextView) findViewById(R.id.withdraw_intro);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, decides the branch; code 1 must carry a "bank"
        // extra holding a UserBank.
        if (resultCode == 1) {
            if (data != null) {
                UserBank b = (UserBank) data.getSerializableExtra("bank");
                // The chosen bank is wrapped in a message with what = 0 and queued on the handler,
                // so handleMsg applies it on the main thread after this callback returns.
                Message m = Message.obtain();
                m.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", b);
                m.setData(bundle);
                handler.sendMessage(m);//通过在handler中发送信息传递数据
            }
        } else if (resultCode == 2) {
            // Any return with result code 2 restarts the whole check chain: certification first,
            // then the trade password.
            checkCertification();
        }
    }

    /**
     * Only what = 0 is handled; it replaces userBank and bankId, so the next getRule or submit
     * uses the newly picked card.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 0:
                //接受消息
                UserBank b = (UserBank) msg.getData().getSerializable("bean");
                userBank = b;
                bankId = b.getId();
                String account = b.getAccount();
                // Keeps the last four characters, e.g. account "6222001234" gives "1234"; Math.max
                // stops a negative index, so an account shorter than four characters is shown
                // whole.
                String accountTail = account.substring(Math.max(0, account.length() - 4));
                bankInfoTv.setText(b.getBankOpen() + "(" + accountTail + ")");
                Log.i("TAG", b.getId() + "");
                break;
            default:
                break;
        }
    }

    public void bindEvents() {

        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();//隐藏键盘
            }
        });
        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        bankInfoTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every navigation click checks connectivity first and shows a centered toast
                // instead of opening the next screen when offline.
                if (NetworkUtils.isNetworkAvailable(hostContext)) {
                    Intent i = new Intent(hostContext, V9TwWalletBankListActivity.class);
                    i.putExtra("bank_id", bankId);
                    // Request code 1; the result is matched on result code in onActivityResult.
                    startActivityForResult(i, 1);
                } else {
                    ToastUtil.showCenterToast(hostContext, getString(R.string.no_network));
                }
            }
        });

        historyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(hostContext)) {
                    Intent i = new Intent(hostContext, V9TwWalletWithdrawListActivity.class);
                    startActivity(i);
                } else {
                    ToastUtil.showCenterToast(hostContext, getString(R.string.no_network));
                }
            }
        });

        withdrawBtn.setOnClickListener(new OnClickListener() { //提现
            public void onClick(View v) {
                // The certification chain is sent again on every tap; it runs asynchronously
                // beside the amount checks below and does not block getRule.
                checkCertification();
                if (NetworkUtils.isNetworkAvailable(hostContext)) {
                    // Checks run in this order: empty or exactly "0", then the numeric pattern,
                    // then the minimum of 100, then the ceiling. For example "00" passes this test
                    // but parses to 0 and gets the minimum warning, and "1.2.3" matches isDouble
                    // but fails isParsable.
                    if (!"".equals(moneyEt.getText().toString()) && !"0".equals(moneyEt.getText().toString())) {
                        if ((isInteger(moneyEt.getText().toString()) || isDouble(moneyEt.getText().toString())) && isParsable(moneyEt.getText().toString())) {
                            // Rejects a leading minus and any value below 100, e.g. "99.99" gets
                            // the minimum warning while "+150" passes because its sign is '+'.
                            if (!moneyEt.getText().toString().startsWith("-") && !(Double.parseDouble(moneyEt.getText().toString()) < 100)) {
                                // The ceiling is compared as a double parsed from the consume
                                // object's string form, so "5000.00" is accepted when the ceiling
                                // is 5000.
                                if (Double.parseDouble(moneyEt.getText().toString()) <= Double.parseDouble(userConsume.getMaxWithdrawalAmount().toString())) {
                                    // getRule disables the withdraw button; it is enabled again
                                    // only by an error, a cancel or the close button of a later
                                    // dialog.
                                    V9TwWalletWithdrawPersonActivity.this.getRule();
                                } else {
                                    ToastUtil.showCenterToast(hostContext, getString(R.string.teacher_withdraw_errormoney_wranning));//提现金额不能大于最大可提现金额
                                }
                            } else {
                                ToastUtil.showCenterToast(hostContext, getString(R.string.teacher_withdraw_mixmoney_wranning));
                            }
                        } else {
                            ToastUtil.showCenterToast(hostContext, getString(R.string.teacher_withdraw_inputmoney_wranning));//请输入正确的金额
                        }
                    } else {
                        ToastUtil.showCenterToast(hostContext, getString(R.string.teacher_withdraw_money_wranning));//请输入提现金额
                    }
                } else {
                    ToastUtil.showCenterToast(hostContext, getString(R.string.no_network));
                }
            }
        });

        moneyEt.addTextChangedListener(watcher);

        // Selecting WeChat only switches withdrawType and the radio images; it does not check that
        // an account is bound.
        wxLayout.setOnClickListener(new OnClickListener() { //微信
            @Override
            public void onClick(View v) {
                canWithdrawTv.setText(V9TwWalletWithdrawPersonActivity.this.getString(R.string.teacher_withdraw_can) + userConsume.getMaxWithdrawalAmount());
                withdrawType = "weixin";
                bankRadio.setBackgroundResource(R.drawable.icon_radio);
                wxRadio.setBackgroundResource(R.drawable.icon_radio_on);

            }

        });

        bankLayout.setOnClickListener(new OnClickListener() { //银行卡
            @Override
            public void onClick(View v) {
                withdrawType = "bank";
                bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
                wxRadio.setBackgroundResource(R.drawable.icon_radio);
            }
        });
        wxInfoTv.setOnClickListener(new OnClickListener() { //绑定微信号
            @Override
            public void onClick(View v) {

                String local_infos = CrashApplication.getInstance()
                        .getProperty("LOCAL_USER_INFOS");
                // A bound nickname blocks rebinding here and tells the user to unbind in settings
                // first.
                if ("".equals(wxNickname)) {
                    try {

                        if (NetworkUtils.isNetworkAvailable(hostContext)) {
                            // The app must be registered with the SDK before the install check and
                            // sendReq.
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            if (!wxApi.isWXAppInstalled()) {
                                Toast.makeText(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The static flag is set before sendReq, so it is already in place
                            // whenever the authorization result comes back; this class never reads
                            // it.
                            AppConfig.sessionValueB = "binding";
                            SendAuth.Req req = new SendAuth.Req();
                            // snsapi_userinfo is the WeChat OAuth scope that also grants access to
                            // the user's profile; the state string is echoed back with the
                            // response.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            wxApi.sendReq(req);

                        } else {
                            Toast.makeText(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    ToastUtil.showCenterToast(hostContext, "若更换微信账户，请先到[我的]-[设置]-[账户绑定]中解绑当前绑定的微信账户");
                }
            }
        });
        withdrawIntroTv.setOnClickListener(new OnClickListener() { //提现介绍
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostContext, V9TravelWebViewActivity.class);
                // The same rules URL with "?t=1" is also loaded by the info dialog in dialogs().
                intent.putExtra("url", V9TwWalletWithdrawPersonActivity.this.getString(R.string.jp_tixian_url) + "?t=1");
                intent.putExtra("flag", "withdraw");
                intent.putExtra("title", "提现规则");
                V9TwWalletWithdrawPersonActivity.this.startActivity(intent);
            }
        });

        useInfoTv.setOnClickListener(new OnClickListener() { //使用介绍
            @Override
            public void onClick(View v) {
                // The mode and text passed here do not change what dialogs() displays.
                dialogs(1, "");
            }
        });
    }

    /**
     * 金额输入限制
     */
    public TextWatcher watcher = new TextWatcher() {
        int count;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int cont) {
            // Non-empty text that matches neither pattern is cleared only if it is blank after
            // trimming, e.g. a single space; the setText call re-enters this watcher with length
            // 0, which takes the else branch.
            if (s.length() > 0) {
                if (!isInteger(moneyEt.getText().toString()) && !isDouble(moneyEt.getText().toString())) {
                    if ("".equals(moneyEt.getText().toString().trim())) {
                        moneyEt.setText("");
                    }
                }
                // While the bank option is selected, typing leaves canWithdrawTv as it was; for
                // any other state, including a null withdrawType, it is rewritten with the
                // ceiling.
                if (!"bank".equals(withdrawType)) {
                    canWithdrawTv.setText(V9TwWalletWithdrawPersonActivity.this.getString(R.string.teacher_withdraw_can) + userConsume.getMaxWithdrawalAmount());
                }
            } else if (s.length() == 0) {
                canWithdrawTv.setText(V9TwWalletWithdrawPersonActivity.this.getString(R.string.teacher_withdraw_can) + userConsume.getMaxWithdrawalAmount());
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            int length = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Selection is captured before editing so the character just typed, the one left of
            // the cursor, is the one removed.
            selectionStart = moneyEt.getSelectionStart();
            selectionEnd = moneyEt.getSelectionEnd();
            //只能有2位小数点
            if (moneyEt.getText().toString().contains(".")) {
                // endPos counts the dot plus the digits after it, e.g. "12.345" gives 6 - 2 = 4,
                // which exceeds 3, so one character is dropped to give "12.34".
                int endPos = s.length() - s.toString().indexOf(".");
                if (endPos > 3) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText triggers this watcher again, but the shortened text has endPos 3, so
                    // the trimming does not repeat.
                    moneyEt.setText(s);
                    // setText leaves the cursor at the start, so it is moved back to the end for
                    // further typing.
                    moneyEt.setSelection(s.length());// 将光标移到新字符串的末尾
                }
            }

        }
    };

    /**
     * 提供精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public Double sub(Double v1, Double v2) {
        // Building from toString() keeps the short decimal form, so sub(0.3, 0.1) gives 0.2 rather
        // than the binary double error.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        // Negative differences are clamped, e.g. sub(1.0, 2.5) returns 0.0.
        if (b1.subtract(b2).doubleValue() < 0) {
            return 0.0;
        } else {
            return b1.subtract(b2).doubleValue();
        }
    }

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {
        // A negative scale is refused before any rounding.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        // Dividing by one with a scale applies HALF_UP rounding to the decimal string, e.g.
        // round(2.345, 2) gives 2.35.
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {
        // Multiplies the decimal string forms, so mul(0.1, 3) returns 0.3 instead of
        // 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 判断是否整
     */
    public static boolean isInteger(String value) {
        // The digit part may be empty, so "", "+" and "-" all match; callers rely on other checks
        // to reject those.
        return Pattern.compile("^[-\\+]?[\\d]*$").matcher(value).matches();
    }

    /**
     * 判断是否小数
     */
    public static boolean isDouble(String value) {
        // Any mix of dots and digits matches, including "." and "1.2.3", which is why the withdraw
        // click also calls isParsable.
        return Pattern.compile("^[-\\+]?[.\\d]*$").matcher(value).matches();
    }

    /**
     * Catches the NumberFormatException from parsing so the pattern checks can be paired with a
     * real parse, e.g. "." returns false.
     */
    private static boolean isParsable(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.teacher_withdraw_is_ok));
        builder.setTitle(R.string.login_warm_prompt);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button opens the shared progress dialog with the submit message.
                        showDialg();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Stored in the shared dialog field, replacing any earlier reference.
        dialog = builder.create();
        dialog.show();
    }

    public void dialogs(int mode, String data) {

        LayoutInflater inflater = LayoutInflater
                .from(hostContext);
        // A fresh view is inflated on each call, and the dialogView field is repointed to it.
        dialogView = inflater.inflate(R.layout.webview_dialog,
                null);

        TextView title = (TextView) dialogView
                .findViewById(R.id.title);
        TextView btnYes = (TextView) dialogView
                .findViewById(R.id.direction);

        TextView btnNo = (TextView) dialogView
                .findViewById(R.id.know);


        title.setText(this.getString(R.string.jp_wallet_my));
        btnNo.setVisibility(View.VISIBLE);
        btnYes.setVisibility(View.GONE);
        // Kept in a field so destroyDialogWebView can reach it from both the button and the cancel
        // listener.
        webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView message_tv = (TextView) dialogView.findViewById(R.id.message_tv);

        WebSettings ws = webView.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        // JavaScript is required for the javascript: URL run in onPageFinished.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(this.getString(R.string.jp_tixian_url) + "?t=1");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page finishes, the spinner and the loading text are hidden.
                if (progressBar.isShown() & progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                message_tv.setVisibility(View.GONE);
                // Runs script in the page that passes the page's html markup to a window object
                // named local_obj.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is torn down before the dialog closes, so its page does not keep
                // running behind the screen.
                destroyDialogWebView();

                dialog.dismiss();

            }
        });

        // The custom view is set after show() because AlertDialog installs its own layout when
        // first shown, which would otherwise replace it.
        dialog = new AlertDialog.Builder(hostContext, R.style.home_dialog)
                .create();
        // Back-key or outside-touch cancels reach the same teardown as the button.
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
        // webView is null until dialogs() has run once.
        if (webView != null) {
            // The view is removed from its parent before destroy(), so the destroyed view is no
            // longer held by the dialog's layout.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * The mode parameter is not read; data becomes the message body.
     */
    public void dialogsTradepwd(int mode, String data) {

        LayoutInflater inflater = LayoutInflater
                .from(hostContext);
        dialogView = inflater.inflate(R.layout.v9_common_dialog,
                null);

        TextView title = (TextView) dialogView
                .findViewById(R.id.title);
        TextView intro = (TextView) dialogView
                .findViewById(R.id.intro);
        TextView btnYes = (TextView) dialogView
                .findViewById(R.id.direction);

        TextView btnNo = (TextView) dialogView
                .findViewById(R.id.know);


        title.setText(this.getString(R.string.warm_prompt));
        btnNo.setVisibility(View.VISIBLE);
        intro.setText(data);
        intro.setTextSize(14);
        btnYes.setVisibility(View.GONE);
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The only button leaves for the trade-password setup screen and closes this
                // prompt.
                Intent i = new Intent(hostContext, V9SettingTradepwdYzmActivity.class);
                V9TwWalletWithdrawPersonActivity.this.startActivity(i);
                V9TwWalletWithdrawPersonActivity.this.dialog.dismiss();

            }
        });


        // The same show()-then-setContentView order as dialogs() keeps the custom layout.
        dialog = new AlertDialog.Builder(hostContext, R.style.home_dialog)
                .create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    public final void checkCertification() {
        // This progress dialog is closed by whichever callback arrives, or later by
        // checkTradePasswordSet.
        showDialg(V9TwWalletWithdrawPersonActivity.this.getString(R.string.member_verify_cert));
        String url = "https://api.service.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // Results arrive in onError or onSuccess; a network error only closes the progress dialog
        // and shows nothing else.
        new AuthRequest(hostContext, Request.Method.GET, url, "certification_status", false) {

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
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // With code 0 and a verified phone, the chain moves on to the trade-password
                    // check; otherwise it opens phone verification with request code 2.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        boolean isMobilePhoneCertification = data.getBoolean("isMobileValidate");

                        if (isMobilePhoneCertification) {
                            checkTradePasswordSet();
                        } else {
                            // A Member with the current uid and a blank phone number is handed to
                            // the verification screen.
                            Member login_user = new Member();
                            login_user.setId(CrashApplication.getInstance().getUid());
                            login_user.setMobilephone("");

                            Intent intent = new Intent(hostContext, V9PhoneCheckActivity.class);
                            intent.putExtra("member", login_user);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "手机验证");
                            V9TwWalletWithdrawPersonActivity.this.startActivityForResult(intent, 2);
                        }
                    } else {
                        // A non-zero code shows the server's message and stops the chain.
                        Toast.makeText(hostContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Malformed JSON or missing keys are logged, and the chain stops after the
                    // progress dialog has already been dismissed.
                    e.printStackTrace();
                }
            }
        };
    }

    public final void checkTradePasswordSet() {
        // Shows the same verification message; the progress instance is shared, so this replaces
        // the text of the one checkCertification just dismissed.
        showDialg(V9TwWalletWithdrawPersonActivity.this.getString(R.string.member_verify_cert));
        String url = "https://api.service.example/apiv3/app/fc/user/passwd/isPasswdSet?username=" + CrashApplication.getInstance().getCurrentUser().getUsername();
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(hostContext, Request.Method.GET, url, "isPasswdSet", false) {

            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.error_warning));
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result.IsPasswdset=", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Only an explicit false opens the setup prompt and toast; a non-zero code
                        // passes silently.
                        if (!data.getBoolean("isPasswdSet")) {
                            V9TwWalletWithdrawPersonActivity.this.dialogsTradepwd(0, V9TwWalletWithdrawPersonActivity.this.getString(R.string.wallet_withdraw_set_tradepwd));
                            Toast.makeText(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.wallet_withdraw_set_tradepwd), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Dismissed on both the code-0 and non-zero paths, after any prompt has been
                    // opened.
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

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Skipped when no view has focus or the focused view has no window token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    public void ajaxLoadList() {

        // The account list is keyed by memberId, which was read from the application in onCreate.
        String url = "https://api.service.example/apiv3/tw/app/fc/user/getmoney/account/" + memberId;
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(hostContext, Request.Method.GET, url, "getmoney_account", false) {

            @Override
            public void onError(VolleyError error) {
                // On failure the form stays hidden and only the error text is shown.
                tixianTv.setVisibility(View.VISIBLE);
                tixianTv.setText(V9TwWalletWithdrawPersonActivity.this.getString(R.string.error_warning));
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ObjectMapper mapper = new ObjectMapper();

                    // Lets the bank JSON contain fields that UserBank does not declare without
                    // failing the mapping.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(result);
                    Log.i("money=", jsonObject.toString());
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A missing chargeRate throws here, so the catch below shows the error
                        // text instead of the form.
                        chargeRate = data.getDouble("chargeRate");

                        if (data.getBoolean("hasBank")) {
                            JSONObject bank = data.getJSONObject("bank");

                            userBank = mapper.readValue(bank.toString(), UserBank.class);

                            // Uses the same last-four-digits display as handleMsg.
                            String accountTail = userBank.getAccount().substring(Math.max(0, userBank.getAccount().length() - 4));
                            bankInfoTv.setText(userBank.getBankOpen() + "(" + accountTail + ")");
                            bankId = userBank.getId();
                        }
                        // A bound WeChat account makes "weixin" the default method; otherwise
                        // "bank" is chosen and the nickname cleared.
                        if (data.getBoolean("hasWeixin")) {
                            JSONObject weixin = data.getJSONObject("weixin");
                            wxNickname = weixin.getString("nickname");

                            withdrawType = "weixin";
                            bankRadio.setBackgroundResource(R.drawable.icon_radio);
                            wxInfoTv.setText(wxNickname);
                        } else {
                            withdrawType = "bank";
                            bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
                            wxNickname = "";

                        }

                    } else {
                        ToastUtil.showCenterToast(hostContext, jsonObject.getString("message"));
                    }
                    // Reached for any response code, so a non-zero code shows the server message
                    // and still reveals the form; only exceptions keep it hidden.
                    historyBtn.setVisibility(View.VISIBLE);
                    tixianLayout.setVisibility(View.VISIBLE);
                    tixianTv.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    tixianTv.setVisibility(View.VISIBLE);
                    tixianTv.setText(V9TwWalletWithdrawPersonActivity.this.getString(R.string.error_warning));
                    progressBar.setVisibility(View.GONE);
                }


            }
        };
    }

    //提现
    public void tiXian() {
        // Records a GET_CASH analytics event with app version and platform before the request is
        // sent.
        Map<String, Object> segmentation = new HashMap<String, Object>();
        String version = "Android" + CrashApplication.version;
        segmentation.put("appVersion", version);
        String appPlat = "Android";
        segmentation.put("appPlat", appPlat);
        Countly.sharedInstance().events().recordEvent("GET_CASH", segmentation, 1);
        // Disabled against repeat taps; it is enabled again on failure only, since success
        // finishes the activity.
        withdrawBtn.setEnabled(false);
        // showDialg() runs first, so progressDialog is non-null in every callback below.
        showDialg();
        final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/tw/app/fc/user/getmoney/apply_withdraw_cash");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(memberId));
        params.put("userBankId", String.valueOf(bankId));
        params.put("getmoney", moneyEt.getText().toString());

        // The charge rate sent comes from the consume extra, not from the value loaded by
        // ajaxLoadList.
        params.put("chargeRate", String.valueOf(userConsume.getChargeRate()));

        params.put("withdrawType", withdrawType);
        new AuthRequest(hostContext, Request.Method.POST, url, "apply_withdraw_cash", params, "", false) {

            @Override
            public void onError(VolleyError error) {

                error.printStackTrace();
                withdrawBtn.setEnabled(true);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // On code 0 the wallet screen is told to refresh through the
                    // refresh_wallet_index_tw broadcast and this activity finishes.
                    if (code == 0) {
                        ToastUtil.showCenterToast(hostContext, jsonObject.getString("message"));
                        Intent intent = new Intent();
                        intent.setAction("refresh_wallet_index_tw");  //更新钱包页面
                        V9TwWalletWithdrawPersonActivity.this.sendBroadcast(intent);
                        V9TwWalletWithdrawPersonActivity.this.finish();
                    } else {
                        ToastUtil.showCenterToast(hostContext, jsonObject.getString("message"));
                        withdrawBtn.setEnabled(true);
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    withdrawBtn.setEnabled(true);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.input_submit_failed));
                }
            }
        };

    }

    //提现2505
    public void tiXian2505() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        String version = "Android" + CrashApplication.version;
        segmentation.put("appVersion", version);
        String appPlat = "Android";
        segmentation.put("appPlat", appPlat);
        Countly.sharedInstance().events().recordEvent("GET_CASH", segmentation, 1);
        withdrawBtn.setEnabled(false);
        showDialg();


        // The same formatted time string is both signed and sent as requestDate, so both must come
        // from this single value.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String requestTime = format.format(date);
        String userName = CrashApplication.getInstance().getCurrentUser().getUsername();
        String tixianMoney = this.moneyEt.getText().toString();
        // From here on tradePwd holds the hash, so a second call without a fresh PIN would hash
        // the hash.
        tradePwd = Md5Utils.md5(tradePwd);

        String id = "YOUR_APP_ID";
        String key = "YOUR_SIGN_KEY";

        String sign;
        try {
            // Hashes time, key, username, hashed PIN, bankId and amount joined in that order by
            // "@", "!", "&", "*" and "#", e.g. time T, key K, user "user1", hash H, bank 12 and
            // amount "150" give "T@K!user1&H*12#150"; changing any order or separator changes the
            // hash.
            sign = sha256Hex(requestTime + "@" + key + "!" + userName + "&" + tradePwd + "*" + bankId + "#" + tixianMoney);
        } catch (Exception e) {
            // SHA-256 is a required algorithm on the platform, so this checked exception is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }

        final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/tw/app/fc/user/getmoney/apply_withdraw_cash_2505");
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", String.valueOf(userName));
        params.put("userBankId", String.valueOf(bankId));
        // The amount is read again from the field; it matches the signed tixianMoney as long as
        // the text has not changed in between.
        params.put("getmoney", moneyEt.getText().toString());

        params.put("chargeRate", String.valueOf(userConsume.getChargeRate()));

        params.put("withdrawType", withdrawType);
        params.put("requestDate", requestTime);
        params.put("sign", sign);
        params.put("passwd", tradePwd);
        params.put("appId", id);

        new AuthRequest(hostContext, Request.Method.POST, url, "apply_withdraw_cash", params, "", false) {

            @Override
            public void onError(VolleyError error) {

                error.printStackTrace();
                withdrawBtn.setEnabled(true);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {

                        // On success both the progress dialog and the PIN dialog are closed before
                        // finishing.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtil.showCenterToast(hostContext, jsonObject.getString("message"));
                        Intent intent = new Intent();
                        intent.setAction("refresh_wallet_index_tw");  //更新钱包页面
                        V9TwWalletWithdrawPersonActivity.this.sendBroadcast(intent);
                        V9TwWalletWithdrawPersonActivity.this.finish();
                    } else {
                        ToastUtil.showCenterToast(hostContext, jsonObject.getString("message"));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        withdrawBtn.setEnabled(true);
                        // Clearing the boxes fires their watchers, and each emptied box moves
                        // focus back by one; none of them submits, because submission needs a
                        // length of 1.
                        for (int i = 0; i < pinEditTexts.length; i++) {
                            pinEditTexts[i].setText("");
                        }
                        // Focus is forced onto the first box so the PIN can be typed again from
                        // the start.
                        pinEditTexts[0].requestFocus();
                    }
                    // Repeats the dismiss on all code paths; it has no effect if the dialog is
                    // already closed.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    withdrawBtn.setEnabled(true);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.input_submit_failed));
                }
            }
        };

    }

    /**
     * Writes each byte as two lowercase hex digits; %x on a negative byte adds 256, so -1 becomes
     * "ff", and a 32-byte SHA-256 digest yields 64 characters.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The input is encoded as UTF-8 before digesting, so non-ASCII usernames hash the same way on
     * every device.
     */
    public static String sha256Hex(String input) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hashBytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
        return bytesToHex(hashBytes);
    }

    public void showKeyboard(final EditText editText) {
        // Focus is requested now and the keyboard is shown later on a timer.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        final Timer timer = new Timer();
        // Runs once after 300 ms, giving the dialog being built time to be shown before the
        // keyboard is requested; the timer cancels itself after its single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 300);
    }

    // 弹窗输入交易密码
    public void showTradepwdDialog() {
        // The inflated layout supplies the six PIN boxes, the title, the intro text and a close
        // icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        View dialogView = getLayoutInflater().inflate(R.layout.v9_confirm_tradepwd, null);
        pinTitleTv = dialogView.findViewById(R.id.title);
        pinIntroTv = dialogView.findViewById(R.id.intro);
        // The array must be filled before bindPinBoxes attaches watchers to it.
        pinEditTexts[0] = dialogView.findViewById(R.id.et_pin1);
        pinEditTexts[1] = dialogView.findViewById(R.id.et_pin2);
        pinEditTexts[2] = dialogView.findViewById(R.id.et_pin3);
        pinEditTexts[3] = dialogView.findViewById(R.id.et_pin4);
        pinEditTexts[4] = dialogView.findViewById(R.id.et_pin5);
        pinEditTexts[5] = dialogView.findViewById(R.id.et_pin6);
        ImageView closedBtn = dialogView.findViewById(R.id.delete);
        // Called before dialog.show(); the 300 ms delay in showKeyboard covers that gap.
        showKeyboard(pinEditTexts[0]);
        bindPinBoxes();

        pinTitleTv.setText(this.getString(R.string.wallet_withdraw));
        // The intro shows the amount exactly as typed, e.g. "150.5" after the currency symbol.
        pinIntroTv.setText(this.getString(R.string.currency_symbol_tw) + moneyEt.getText().toString());

        // Closing dismisses the shared dialog field, which at this point holds the PIN dialog, and
        // re-enables withdraw.
        closedBtn.setOnClickListener(v -> {
            V9TwWalletWithdrawPersonActivity.this.dialog.dismiss();
            V9TwWalletWithdrawPersonActivity.this.withdrawBtn.setEnabled(true);
        });

        builder.setView(dialogView);
        dialog = builder.create();
        // Back and outside touches do not close it, so the close icon or a successful submit are
        // the only ways out.
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void bindPinBoxes() {
        for (int i = 0; i < pinEditTexts.length; i++) {
            final int position = i;
            // Each watcher captures its own box index so it knows which neighbour to focus.
            pinEditTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // A single character advances focus; on the sixth box it tries to submit
                    // instead.
                    if (s.length() == 1) {
                        if (position < pinEditTexts.length - 1) {
                            pinEditTexts[position + 1].requestFocus();
                        } else {
                            submitTradePwd();
                        }
                    } else if (s.length() == 0 && position > 0) {
                        pinEditTexts[position - 1].requestFocus();
                    }
                }
            });
        }
    }

    public final void submitTradePwd() {
        StringBuilder fullPin = new StringBuilder();
        for (EditText et : pinEditTexts) {
            fullPin.append(et.getText().toString());
        }

        // Submits only when all six boxes hold a digit, e.g. boxes "1","2","","4","5","6" give
        // length 5 and nothing is sent.
        if (fullPin.length() == 6) {
            Log.i("tradepwd", String.valueOf(fullPin.length()));
            tradePwd = fullPin.toString();
            tiXian2505();
        }
    }

    /**
     * The three amounts fill the rows in order, and flag picks the labels: 1 for bank (amount,
     * service fee, amount received) and anything else for WeChat (free quota left, amount,
     * withheld tax).
     */
    public void show(String content, Double money, Double caimoney, Double shuimoney, int flag) {

        LayoutInflater inflater = LayoutInflater.from(this);
        dialogView = inflater.inflate(R.layout.teacher_withdraw_person_dialog, null);
        TextView tv1 = (TextView) dialogView.findViewById(R.id.text1);
        TextView tv2 = (TextView) dialogView.findViewById(R.id.text2);
        TextView tv3 = (TextView) dialogView.findViewById(R.id.text3);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);//描述
        TextView totalMoney = (TextView) dialogView.findViewById(R.id.total_money);//本次提现金额/免费额度
        TextView withdrawMoney = (TextView) dialogView.findViewById(R.id.withdraw_money);//本次服务费/提现金额
        TextView shuiMoney = (TextView) dialogView.findViewById(R.id.shui_money);//实际到账金额/代缴劳务所得税
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView withdraw = (TextView) dialogView.findViewById(R.id.withdraw);


        intro.setText(content);

        if (flag == 1) {
            tv1.setText("本次提现金额");
            tv2.setText("本次服务费");
            tv3.setText("实际到账金额");
            // Doubles are appended directly, so 150 is shown as "150.0" after the currency symbol.
            totalMoney.setText(this.getString(R.string.currency_symbol_tw) + money);
            withdrawMoney.setText(this.getString(R.string.currency_symbol_tw) + caimoney);
            shuiMoney.setText(this.getString(R.string.currency_symbol_tw) + shuimoney);
        } else {
            tv1.setText("剩余免费额度");
            tv2.setText("本次提现金额");
            tv3.setText("本次代缴劳务所得税");
            totalMoney.setText(this.getString(R.string.currency_symbol_tw) + money);
            withdrawMoney.setText(this.getString(R.string.currency_symbol_tw) + caimoney);
            shuiMoney.setText(this.getString(R.string.currency_symbol_tw) + shuimoney);
        }
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel re-enables withdraw; confirm leaves it disabled while the PIN dialog is
                // open.
                V9TwWalletWithdrawPersonActivity.this.withdrawBtn.setEnabled(true);
                confirmDialog.dismiss();
            }
        });


        withdraw.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Confirm closes this dialog and moves on to PIN entry.
                showTradepwdDialog();

            }
        });

        // A fresh dialog is built on every call, so the isShowing test below is false the first
        // time it runs.
        confirmDialog = new AlertDialog.Builder(hostContext, R.style.home_dialog).create();
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
        // Outside touches are ignored, but the back key still cancels, and the cancel listener
        // re-enables withdraw.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                V9TwWalletWithdrawPersonActivity.this.withdrawBtn.setEnabled(true);
            }
        });
        // Set after show() so the custom layout replaces the default alert layout.
        confirmDialog.setContentView(dialogView);
    }

    //获取提现规则
    public void getRule() {
        // Disabled while the check runs; the error, non-zero and parse-failure paths enable it
        // again.
        withdrawBtn.setEnabled(false);
        String url = "https://api.service.example/apiv3/tw/app/fc/user/getmoney/check_withdraw_cash";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(memberId));
        params.put("userBankId", String.valueOf(bankId));
        params.put("getmoney", moneyEt.getText().toString());
        // withdrawType may still be null if no account loaded and no option was tapped.
        params.put("withdrawType", withdrawType);

        new AuthRequest(hostContext, Request.Method.POST, url, "check_withdraw_cash", params, "", false) {

            @Override
            public void onError(VolleyError error) {

                error.printStackTrace();
                withdrawBtn.setEnabled(true);
                ToastUtil.showCenterToast(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        Log.i("data=", data.toString());
                        // Bank passes getMoney, taxMoney and actualMoney with flag 1; any other
                        // type passes freeMoney, getMoney and taxMoney with flag 2.
                        if ("bank".equals(withdrawType)) {
                            show(data.getString("remark"), data.getDouble("getMoney"), data.getDouble("taxMoney"), data.getDouble("actualMoney"), 1);
                        } else {
                            show(data.getString("remark"), data.getDouble("freeMoney"), data.getDouble("getMoney"), data.getDouble("taxMoney"), 2);
                        }

                    } else {
                        ToastUtil.showCenterToast(hostContext, jsonObject.getString("message"));
                        withdrawBtn.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(hostContext, V9TwWalletWithdrawPersonActivity.this.getString(R.string.input_submit_failed));
                    withdrawBtn.setEnabled(true);
                }
            }
        };

    }

    public void showDialg(String msg) {
        // One ProgressDialog is created lazily and reused by every step, so each call only swaps
        // its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Same as the overload above, using the default submit message.
        progressDialog.setMessage(this.getString(R.string.input_submit));
        progressDialog.show();
    }

    /**
     * A static class holding only a weak reference, so queued messages do not keep a finished
     * activity from being collected.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference<V9TwWalletWithdrawPersonActivity> activityRef;

        public ActivityHandler(V9TwWalletWithdrawPersonActivity activity) {
            // Created in onCreate on the main thread, so the handler uses the main looper.
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the activity has been collected, in which case the message is
            // dropped.
            V9TwWalletWithdrawPersonActivity activity = activityRef.get();
            if (activity == null) {
                // The activity has already been garbage collected, return without handling.
                return;
            }
            activity.handleMsg(msg); // Now, the task will only run if the activity is still alive.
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


}
