/*
 * Shows a wallet withdrawal screen where a member enters an amount, picks a bank card or a WeChat
 * account as the destination, and submits it in two server steps. onCreate binds the views,
 * listeners and WeChat API, then ajaxLoadList fetches the fee rate, the bound card and the bound
 * WeChat account and picks the default destination. The withdraw button checks the amount locally.
 * getRule then asks the server to check it, and show() presents the resulting fees in a
 * confirmation dialog whose confirm button calls tiXian to apply. The withdraw button stays
 * disabled from the check until that dialog is cancelled or a request fails. A card chosen in the
 * bank list screen comes back through onActivityResult and WithdrawHandler into handleMsg.
 */
package net.syrivik.mima96.activity.wallet.mas;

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
import util.StatusBarHelper;
import app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.domain.finance.UserBank;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

public class V9MasWalletWithdrawPersonActivity extends Activity {

    /**
     * WeChat API handle created in onCreate with the app id; the WeChat info listener registers
     * the app and sends the authorization request through it.
     */
    public IWXAPI wxApi;
    /**
     * Nickname of the bound WeChat account. Empty means none is bound, so a tap on the WeChat info
     * view starts authorization instead of showing the unbind hint.
     */
    public String weixinNickname = "";
    /**
     * Withdrawal summary taken from the intent extra "consume". Its maximum amount drives the
     * labels and the upper limit check, and its charge rate is sent by tiXian, so it must be
     * non-null before initData runs.
     */
    public UserConsume consume;
    public WithdrawHandler handler;
    /**
     * Member id read from the application in onCreate and sent as userId with every request.
     */
    public int memberId;
    public EditText moneyEditText;
    public Button withdrawButton;
    public TextView canWithdrawView;
    public TextView useInfoView;
    public LinearLayout layout;
    public ImageButton backButton;
    public ImageButton historyButton;
    public RelativeLayout bankLayout;
    public TextView bankInfoView;
    /**
     * Id of the selected bank card, sent as userBankId. It stays at the int default of 0 until
     * ajaxLoadList finds a bound card or handleMsg receives one from the bank list.
     */
    public int bankId;
    public TextView maxMoneyView;
    public UserBank bank;
    public Context context;
    public ProgressBar progressBar;
    public TextView statusView;
    public LinearLayout withdrawLayout;
    public TextView weixinView;
    public TextView weixinInfoView;
    public Double chargeRate;
    /**
     * Destination of the withdrawal, either "weixin" or "bank". ajaxLoadList sets the default and
     * the two destination rows switch it; getRule uses it to choose the result fields, and both
     * requests send it.
     */
    public String withdrawType;
    public ImageView bankRadio;
    public ProgressDialog progressDialog;
    /**
     * Confirmation dialog built by show(); its buttons reach it through getWithdrawDialog.
     */
    public AlertDialog withdrawDialog;
    /**
     * Shared by dialog() and dialogs(), each of which replaces it, so the "know" button dismisses
     * whichever of the two was built last.
     */
    public AlertDialog dialog;
    /**
     * Keeps the amount field usable as money: it clears blank text, refreshes the available-amount
     * label and removes a third decimal digit.
     */
    public TextWatcher watcher = new TextWatcher() {
        // Cursor range captured in afterTextChanged to find the character to delete.
        public int selectionStart;
        public int selectionEnd;
        public int count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            count = s.length();

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty value that matches neither pattern is cleared only when it is blank
            // after trimming, so "  " becomes "". Other text, such as "1a", is left for the
            // withdraw button to reject.
            if (s.length() > 0) {
                if (!isInteger(moneyEditText.getText().toString()) && !isDouble(moneyEditText.getText().toString())) {
                    if ("".equals(moneyEditText.getText().toString().trim())){
                        moneyEditText.setText("");
                    }

                }
                // With the bank destination the label is left unchanged; with WeChat it is reset
                // to the maximum withdrawal amount.
                if("bank".equals(getWithdrawType(V9MasWalletWithdrawPersonActivity.this))){

                }else{
                    canWithdrawView.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                }
            } else if (s.length() == 0) {
                // Emptying the field also resets the label to the maximum.
                canWithdrawView.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = moneyEditText.getSelectionStart();
            selectionEnd = moneyEditText.getSelectionEnd();

            if (moneyEditText.getText().toString().contains(".")) {  //有小数点时，限制最多两位小数
                // Counts the point and the characters after it. For "12.345", the length 6 minus
                // the index 2 is 4, which is above 3, so the character before the cursor is
                // removed to give "12.34"; then 5 minus 2 is 3 and the check stops.
                if (s.length() - s.toString().indexOf(".") > 3) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText runs this watcher again, but the shortened text no longer passes the
                    // length check, so the deletion does not repeat.
                    moneyEditText.setText(s);
                    moneyEditText.setSelection(s.length()); //光标移到末尾
                }
            }
        }
    };

    /**
     * The static accessors below read and write the activity's fields through a host parameter;
     * the anonymous callbacks use them with V9MasWalletWithdrawPersonActivity.this.
     */
    public static void hideKeyboard(V9MasWalletWithdrawPersonActivity host) {
        host.hideSoftInput();
    }

    public static AlertDialog getDialog(V9MasWalletWithdrawPersonActivity host) {
        return host.dialog;
    }

    public static AlertDialog getWithdrawDialog(V9MasWalletWithdrawPersonActivity host) {
        return host.withdrawDialog;
    }

    public static IWXAPI getWxApi(V9MasWalletWithdrawPersonActivity host) {
        return host.wxApi;
    }

    public static int getBankId(V9MasWalletWithdrawPersonActivity host) {
        return host.bankId;
    }

    public static TextView getBankInfoView(V9MasWalletWithdrawPersonActivity host) {
        return host.bankInfoView;
    }

    public static void setBankId(V9MasWalletWithdrawPersonActivity host, int bankId) {
        host.bankId = bankId;
    }

    public static UserBank getBank(V9MasWalletWithdrawPersonActivity host) {
        return host.bank;
    }

    public static void setBank(V9MasWalletWithdrawPersonActivity host, UserBank bank) {
        host.bank = bank;
    }

    public static ImageView getBankRadio(V9MasWalletWithdrawPersonActivity host) {
        return host.bankRadio;
    }

    public static TextView getCanWithdrawView(V9MasWalletWithdrawPersonActivity host) {
        return host.canWithdrawView;
    }

    public static void setChargeRate(V9MasWalletWithdrawPersonActivity host, Double chargeRate) {
        host.chargeRate = chargeRate;
    }

    public static WebView getWebView(V9MasWalletWithdrawPersonActivity host) {
        return host.codeIntroWebView;
    }

    /**
     * Matches an optional sign followed by any run of digits and points. That means "", ".", "1.5"
     * and also "1.2.3" all match, which is why the withdraw button adds isParsableNumber to reject
     * the last kind.
     */
    public static boolean isDouble(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Matches an optional sign and digits only; the empty string matches as well.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Relies on Double.parseDouble, so "1.2.3" and "." give false.
     */
    private static boolean isParsableNumber(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public WebView codeIntroWebView;
    public TextView withdrawIntroView;
    public static UserConsume getConsume(V9MasWalletWithdrawPersonActivity host) {
        return host.consume;
    }

    public static Context getContext(V9MasWalletWithdrawPersonActivity host) {
        return host.context;
    }

    public static ImageButton getHistoryButton(V9MasWalletWithdrawPersonActivity host) {
        return host.historyButton;
    }

    public static LinearLayout getWithdrawLayout(V9MasWalletWithdrawPersonActivity host) {
        return host.withdrawLayout;
    }

    /**
     * Builds each BigDecimal from the double's decimal string rather than its binary value. So
     * mul(0.1, 3) multiplies 0.1 by 3.0 and returns 0.3 instead of 0.30000000000000004.
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    public static EditText getMoneyEditText(V9MasWalletWithdrawPersonActivity host) {
        return host.moneyEditText;
    }

    public static void setWeixinNickname(V9MasWalletWithdrawPersonActivity host, String weixinNickname) {
        host.weixinNickname = weixinNickname;
    }

    public static String getWeixinNickname(V9MasWalletWithdrawPersonActivity host) {
        return host.weixinNickname;
    }

    public static ProgressBar getProgressBar(V9MasWalletWithdrawPersonActivity host) {
        return host.progressBar;
    }

    public static ProgressDialog getProgressDialog(V9MasWalletWithdrawPersonActivity host) {
        return host.progressDialog;
    }

    public static Button getWithdrawButton(V9MasWalletWithdrawPersonActivity host) {
        return host.withdrawButton;
    }

    public static TextView getStatusView(V9MasWalletWithdrawPersonActivity host) {
        return host.statusView;
    }

    public static void setWithdrawType(V9MasWalletWithdrawPersonActivity host, String withdrawType) {
        host.withdrawType = withdrawType;
    }

    public static String getWithdrawType(V9MasWalletWithdrawPersonActivity host) {
        return host.withdrawType;
    }

    /**
     * Divides by one at the requested scale with half-up rounding, so round(2.345, 2) reads
     * "2.345" and returns 2.35. A negative scale throws IllegalArgumentException.
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static TextView getWeixinInfoView(V9MasWalletWithdrawPersonActivity host) {
        return host.weixinInfoView;
    }

    /**
     * 获取预提现的相关信息
     */
    public void ajaxLoadList() {
        // Loads the withdrawal account details for memberId. The AuthRequest reports back through
        // onError and onSuccess, and these replace the loading state shown by initView.
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/my/app/fc/user/getmoney/account/" + memberId);
        new AuthRequest(context, Request.Method.GET, url, "getmoney_account", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error the status view shows the error text and the spinner is
                // hidden, while the history button and the withdraw form stay hidden.
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(getString(R.string.error_warning));
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Lets the bank JSON carry fields that UserBank does not declare without
                    // failing the mapping.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(result);
                    Log.i("money=", object.toString());
                    // A non-zero code only shows the server message, yet the form is still
                    // revealed further down; only an exception keeps it hidden.
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        Double chargeRate = data.getDouble("chargeRate");
                        setChargeRate(V9MasWalletWithdrawPersonActivity.this, chargeRate);

                        //银行
                        Boolean isHasBrank = data.getBoolean("hasBank");
                        // A bound card fills bank and bankId and is shown as the bank name with
                        // the last four account characters, so account "1234567890" appears as
                        // "(7890)". An account of four characters or fewer is shown whole.
                        if (isHasBrank) {
                            UserBank bean = mapper.readValue(data.getJSONObject("bank").toString(), UserBank.class);
                            setBank(V9MasWalletWithdrawPersonActivity.this, bean);

                            String account = getBank(V9MasWalletWithdrawPersonActivity.this).getAccount();
                            String accountTail = account;
                            if (getBank(V9MasWalletWithdrawPersonActivity.this).getAccount().length() > 4) {
                                accountTail = account.substring(getBank(V9MasWalletWithdrawPersonActivity.this).getAccount().length() - 4);
                            }
                            bankInfoView.setText(getBank(V9MasWalletWithdrawPersonActivity.this).getBankOpen() + "(" + accountTail + ")");
                            setBankId(V9MasWalletWithdrawPersonActivity.this, getBank(V9MasWalletWithdrawPersonActivity.this).getId());
                        }

                        //微信
                        Boolean isHasWeixin = data.getBoolean("hasWeixin");
                        // With a bound WeChat account, WeChat becomes the default destination and
                        // the bank radio shows the unselected drawable. Otherwise the bank is the
                        // default and the nickname is reset to empty, so a later tap starts
                        // authorization.
                        if(isHasWeixin){
                            JSONObject weixinJsonObject = data.getJSONObject("weixin");
                            setWeixinNickname(V9MasWalletWithdrawPersonActivity.this, weixinJsonObject.getString("nickname"));
                            setWithdrawType(V9MasWalletWithdrawPersonActivity.this, "weixin");
                            getBankRadio(V9MasWalletWithdrawPersonActivity.this).setBackgroundResource(R.drawable.icon_radio);
                            getWeixinInfoView(V9MasWalletWithdrawPersonActivity.this).setText(getWeixinNickname(V9MasWalletWithdrawPersonActivity.this));
                        }else{
                            setWithdrawType(V9MasWalletWithdrawPersonActivity.this, "bank");
                            getBankRadio(V9MasWalletWithdrawPersonActivity.this).setBackgroundResource(R.drawable.icon_radio_on);
                            setWeixinNickname(V9MasWalletWithdrawPersonActivity.this, "");
                        }

                    } else {
                        ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), object.getString("message"));
                    }
                    // Reached for both zero and non-zero codes once parsing has succeeded.
                    getHistoryButton(V9MasWalletWithdrawPersonActivity.this).setVisibility(View.VISIBLE);
                    getWithdrawLayout(V9MasWalletWithdrawPersonActivity.this).setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any parse or mapping failure, including a missing key read by getInt,
                    // getDouble or getBoolean, leaves the form hidden and shows the error text.
                    e.printStackTrace();
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getString(R.string.error_warning));
                    progressBar.setVisibility(View.GONE);
                }

            }
        };
    }

    public final void hideSoftInput() {
        InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists; getCurrentFocus returns null when nothing has focus.
        if ((localInputMethodManager.isActive()) && (getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null))
            localInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
    }

    public void bindEvents() {
        // Tapping the page background dismisses the keyboard.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(V9MasWalletWithdrawPersonActivity.this);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the bank list with the current bankId and request code 1; the chosen card returns
        // through onActivityResult.
        bankInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext(V9MasWalletWithdrawPersonActivity.this))) {
                    Intent intent = new Intent(getContext(V9MasWalletWithdrawPersonActivity.this), V9MasWalletBankListActivity.class);
                    intent.putExtra("bank_id", getBankId(V9MasWalletWithdrawPersonActivity.this));
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.no_network));
                }
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext(V9MasWalletWithdrawPersonActivity.this))) {
                    Intent intentOk = new Intent(getContext(V9MasWalletWithdrawPersonActivity.this), V9MasWalletWithdrawListActivity.class);
                    startActivity(intentOk);
                } else {
                    ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.no_network));
                }
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext(V9MasWalletWithdrawPersonActivity.this))) {
                    // The checks run in order. Empty text or exactly "0" gives the amount warning,
                    // and text failing the pattern or parse checks gives the input warning. A
                    // leading "-" or a value under 100 gives the minimum warning, and a value
                    // above the maximum gives the limit warning. So "0.0" passes the first check
                    // but fails the minimum, and "150" with a maximum of 120 fails the last. Only
                    // a value that passes every check reaches getRule.
                    if (!"".equals(getMoneyEditText(V9MasWalletWithdrawPersonActivity.this).getText().toString()) && !"0".equals(getMoneyEditText(V9MasWalletWithdrawPersonActivity.this).getText().toString())) {
                        if ((!isInteger(getMoneyEditText(V9MasWalletWithdrawPersonActivity.this).getText().toString()) && !isDouble(getMoneyEditText(V9MasWalletWithdrawPersonActivity.this).getText().toString())) || !isParsableNumber(getMoneyEditText(V9MasWalletWithdrawPersonActivity.this).getText().toString())) {
                            ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.teacher_withdraw_inputmoney_wranning));
                            return;
                        }else if(getMoneyEditText(V9MasWalletWithdrawPersonActivity.this).getText().toString().startsWith("-")||Double.parseDouble(getMoneyEditText(V9MasWalletWithdrawPersonActivity.this).getText().toString())<100){
                            ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.teacher_withdraw_mixmoney_wranning));
                            return;
                        }
                        else if (Double.parseDouble(getMoneyEditText(V9MasWalletWithdrawPersonActivity.this).getText().toString()) > Double.parseDouble(getConsume(V9MasWalletWithdrawPersonActivity.this).getMaxWithdrawalAmount().toString())) {
                            ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.teacher_withdraw_errormoney_wranning));
                            return;
                        }
                        getRule();
                    } else {
                        ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.teacher_withdraw_money_wranning));
                    }
                } else {
                    ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.no_network));
                }
            }
        });
        moneyEditText.addTextChangedListener(watcher);
        // Selecting WeChat resets the available label to the maximum and swaps the two radio
        // drawables.
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCanWithdrawView(V9MasWalletWithdrawPersonActivity.this).setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                setWithdrawType(V9MasWalletWithdrawPersonActivity.this, "weixin");
                getBankRadio(V9MasWalletWithdrawPersonActivity.this).setBackgroundResource(R.drawable.icon_radio);
                weixinRadio.setBackgroundResource(R.drawable.icon_radio_on);
            }
        });
        // Selecting the bank swaps the radio drawables and leaves the label as it is.
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWithdrawType(V9MasWalletWithdrawPersonActivity.this, "bank");
                getBankRadio(V9MasWalletWithdrawPersonActivity.this).setBackgroundResource(R.drawable.icon_radio_on);
                weixinRadio.setBackgroundResource(R.drawable.icon_radio);
            }
        });

        weixinInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
                // Authorization starts only when no WeChat account is bound. Otherwise a toast
                // tells the user to unbind the current account in settings before changing it.
                if ("".equals(getWeixinNickname(V9MasWalletWithdrawPersonActivity.this))) {
                    try {
                        if (NetworkUtils.isNetworkAvailable(getContext(V9MasWalletWithdrawPersonActivity.this))) {
                            // 向微信注册应用
                            getWxApi(V9MasWalletWithdrawPersonActivity.this).registerApp("YOUR_WECHAT_APP_ID");
                            // Without the WeChat app installed, the request is not sent and a
                            // toast explains why.
                            if (!getWxApi(V9MasWalletWithdrawPersonActivity.this).isWXAppInstalled()) {
                                Toast.makeText(
                                        getContext(V9MasWalletWithdrawPersonActivity.this),
                                        getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            // Sets the shared static AppConfig.sessionValueB before the
                            // authorization request goes out.
                            AppConfig.sessionValueB="binding";
                            // send oauth request
                            final SendAuth.Req req = new SendAuth.Req();
                            // The snsapi_userinfo scope asks WeChat for authorization to read the
                            // user's profile.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            getWxApi(V9MasWalletWithdrawPersonActivity.this).sendReq(req);


                        } else {
                            Toast.makeText(getContext(V9MasWalletWithdrawPersonActivity.this),
                                    getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Any exception from registering or sending is only logged.
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), "若更换微信账户，请先到[我的]-[设置]-[账户绑定]中解绑当前绑定的微信账户");
                }
            }
        });

        withdrawIntroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(V9MasWalletWithdrawPersonActivity.this), V9TravelWebViewActivity.class);
                // The same rules URL with "?t=1" is also loaded inside the dialog built by
                // dialogs().
                intent.putExtra("url", getString(R.string.sg_tixian_url)+"?t=1");
                intent.putExtra("flag", "withdraw");
                intent.putExtra("title", "提现规则");
                startActivity(intent);

            }
        });

        useInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the rules page in an in-app dialog instead of a new screen.
                dialogs(1,"");

            }
        });
    }

    public void dialog() {
        // The positive button only shows the progress dialog through showDialg, and the negative
        // one dismisses. The result is stored in dialog, replacing whatever dialogs() left there.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.teacher_withdraw_is_ok));
        builder.setTitle(R.string.login_warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showDialg();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public View dialogView;

    public void dialogs(int dialogFlag, String message) {

        // Inflates a fresh view on each call and stores it in dialogView, the same field show()
        // uses.
        dialogView = LayoutInflater.from(context).inflate(R.layout.webview_dialog, null);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);
        titleTextView.setText(getString(R.string.sg_wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);


        codeIntroWebView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        // This local progress bar belongs to the dialog layout and shadows the activity's
        // progressBar field inside the callbacks below.
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView textView_message = (TextView) dialogView.findViewById(R.id.message_tv);

        // A wide viewport with overview mode fits the page to the dialog width, and JavaScript and
        // DOM storage are turned on for the page.
        WebSettings settings = codeIntroWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        codeIntroWebView.loadUrl(getString(R.string.sg_tixian_url)+"?t=1");

        codeIntroWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page has loaded, the dialog's spinner and loading text are hidden.
                if (progressBar.isShown() & progressBar != null) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }
                textView_message.setVisibility(View.GONE);
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                // Only logs the URL; the default result lets the WebView load it itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Destroys the WebView before dismissing, so it is released whether the dialog
                // closes through this button or through a cancel.
                destroyDialogWebView();

                getDialog(V9MasWalletWithdrawPersonActivity.this).dismiss();

            }
        });
        // The field is replaced so that getDialog in the button above returns this dialog.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                destroyDialogWebView();
            }
        });
        // The content view is set after show() because an AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Detaches and destroys the WebView of the info dialog. Used by its button and by a cancel.
     */
    private void destroyDialogWebView() {
        // Removes the WebView from its parent before destroying it, since a WebView should be
        // detached from the view tree first. It does nothing when dialogs() has never run.
        if (getWebView(V9MasWalletWithdrawPersonActivity.this) != null) {
            ViewGroup parent = (ViewGroup) getWebView(V9MasWalletWithdrawPersonActivity.this).getParent();
            if (parent != null) {
                parent.removeView(getWebView(V9MasWalletWithdrawPersonActivity.this));
            }
            getWebView(V9MasWalletWithdrawPersonActivity.this).removeAllViews();
            getWebView(V9MasWalletWithdrawPersonActivity.this).destroy();
        }
    }

    public void getRule() {

        // Disables the withdraw button so repeated taps cannot send a second check. Each of the
        // three failure paths below re-enables it, while success leaves it disabled for the
        // confirmation dialog to handle.
        withdrawButton.setEnabled(false);
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/my/app/fc/user/getmoney/check_withdraw_cash");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(memberId));
        // bankId goes out as 0 when no card has been loaded or chosen.
        params.put("userBankId", String.valueOf(bankId));
        params.put("getmoney", moneyEditText.getText().toString());
        params.put("withdrawType", withdrawType);
        new AuthRequest(context, Request.Method.POST, url, "check_withdraw_cash", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                getWithdrawButton(V9MasWalletWithdrawPersonActivity.this).setEnabled(true);
                ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        Log.i("data=", data.toString());
                        // Result fields are mapped by destination. For the bank, getMoney,
                        // taxMoney and actualMoney fill the three rows with flag 1; for WeChat,
                        // freeMoney, getMoney and taxMoney fill them with flag 2. A missing field
                        // throws JSONException, which is handled below.
                        if ("bank".equals(getWithdrawType(V9MasWalletWithdrawPersonActivity.this))) {
                            V9MasWalletWithdrawPersonActivity.this.show(data.getString("remark"), data.getDouble("getMoney"), data.getDouble("taxMoney"), data.getDouble("actualMoney"), 1);
                        } else {
                            V9MasWalletWithdrawPersonActivity.this.show(data.getString("remark"), data.getDouble("freeMoney"), data.getDouble("getMoney"), data.getDouble("taxMoney"), 2);
                        }
                        // Returns right after show() so the button stays disabled while the
                        // confirmation is open.
                        return;
                    } else {
                        ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), object.getString("message"));
                        getWithdrawButton(V9MasWalletWithdrawPersonActivity.this).setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.input_submit_failed));
                    getWithdrawButton(V9MasWalletWithdrawPersonActivity.this).setEnabled(true);
                }


            }
        };
    }

    /**
     * 显示选中的银行卡
     */
    public void handleMsg(Message msg) {
        // Runs on the handler's looper. Case 0 is the only message handled; onActivityResult sends
        // it with the chosen card under "bean", and it replaces both bank and bankId.
        switch (msg.what) {
            case 0:
                Bundle b = msg.getData();
                bank = (UserBank) b.getSerializable("bean");
                bankId = bank.getId();
                // Takes the last four characters; an account of four characters or fewer is shown
                // whole.
                String accountTail = bank.getAccount().substring(Math.max(0, bank.getAccount().length() - 4));
                bankInfoView.setText(bank.getBankOpen() + "(" + accountTail + ")");
                Log.i("TAG", String.valueOf(bank.getId()));
                break;
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity reachable. A message that arrives after the activity has been collected is dropped.
     */
    public static class WithdrawHandler extends Handler {
        public final WeakReference<V9MasWalletWithdrawPersonActivity> mActivity;

        public WithdrawHandler(V9MasWalletWithdrawPersonActivity activity) {
            mActivity = new WeakReference<V9MasWalletWithdrawPersonActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            V9MasWalletWithdrawPersonActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.handleMsg(msg);
        }
    }

    public void initData() {
        // Shows the maximum withdrawal amount with the currency symbol. It needs consume from the
        // intent and maxMoneyView from initView.
        maxMoneyView.setText(getString(R.string.currency_symbol_my) + consume.getMaxWithdrawalAmount().toString());
    }

    public void initView() {
        layout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        historyButton = (ImageButton) findViewById(R.id.history_tv);
        useInfoView = (TextView) findViewById(R.id.use_info);
        bankInfoView = (TextView) findViewById(R.id.bankinfo_tv);
        bankLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bank);

        maxMoneyView = (TextView) findViewById(R.id.max_money_tv);
        canWithdrawView = (TextView) findViewById(R.id.can_withdraw_number_tv);
        moneyEditText = (EditText) findViewById(R.id.money_number_et);
        // The phone input type shows a numeric keypad but still accepts characters such as "+" and
        // "-", so the withdraw checks must reject signs and non-numbers.
        moneyEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        withdrawButton = (Button) findViewById(R.id.tixian_btn);
        withdrawLayout = (LinearLayout) findViewById(R.id.linearLayout_tixian);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Loading state: the spinner is visible and the status text is set until ajaxLoadList
        // answers.
        progressBar.setVisibility(View.VISIBLE);
        statusView = (TextView) findViewById(R.id.tixian_tv);
        statusView.setText(getString(R.string.jmui_loading));
        bankRadio = (ImageView) findViewById(R.id.button_bank);
        weixinRadio = (ImageView) findViewById(R.id.button_wx);
        weixinLayout = (RelativeLayout) findViewById(R.id.relativeLayout_wx);
        weixinView = (TextView) findViewById(R.id.wx_tv);
        weixinInfoView = (TextView) findViewById(R.id.wxinfo_tv);
        withdrawIntroView = (TextView) findViewById(R.id.withdraw_intro);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 with data means the bank list returned a card. requestCode is not checked;
        // the bank list is the only screen started for a result here.
        if (resultCode == 1 && data != null) {

            UserBank bean = (UserBank) data.getSerializableExtra("bank");
            // The card is passed on as message 0 through handler, so handleMsg applies it on the
            // handler's thread.
            Message msg = Message.obtain();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", bean);
            msg.setData(bundle);
            handler.sendMessage(msg);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_withdraw_person);
        StatusBarHelper.setStatusBar(this, true);
        // The WeChat API is created before bindEvents so the authorization listener can use it.
        wxApi = WXAPIFactory.createWXAPI(
                V9MasWalletWithdrawPersonActivity.this, "YOUR_WECHAT_APP_ID");
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        // Constructed here on the main thread, so the handler uses the main looper.
        handler = new WithdrawHandler(V9MasWalletWithdrawPersonActivity.this);
        consume = (UserConsume) getIntent().getSerializableExtra("consume");
        // Order matters: views are bound before initData and bindEvents use them, and ajaxLoadList
        // runs last so its callbacks find the views and consume already set.
        initView();
        initData();
        bindEvents();
        ajaxLoadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示提现确认对话框
     */
    public void show(String intro, final Double yuanjia, Double money, final Double shouru, int flag) {


        // Fills a custom confirmation dialog: yuanjia, money and shouru go into the three value
        // rows in order, labelled for the bank case when flag is 1 and for the WeChat case
        // otherwise. Each Double is appended as it is, so 100.0 shows as the currency symbol
        // followed by "100.0".
        dialogView = LayoutInflater.from(this).inflate(R.layout.teacher_withdraw_person_dialog, null);
        TextView t1 = (TextView) dialogView.findViewById(R.id.text1);
        TextView t2 = (TextView) dialogView.findViewById(R.id.text2);
        TextView t3 = (TextView) dialogView.findViewById(R.id.text3);

        TextView shou_intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView yuan_money = (TextView) dialogView.findViewById(R.id.total_money);
        TextView shou_money = (TextView) dialogView.findViewById(R.id.withdraw_money);
        TextView shui_money = (TextView) dialogView.findViewById(R.id.shui_money);

        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView withdraw = (TextView) dialogView.findViewById(R.id.withdraw);

        shou_intro.setText(intro);
        if (flag == 1) {
            t1.setText("本次提现金额");
            t2.setText("本次服务费");
            t3.setText("实际到账金额");
            yuan_money.setText(getString(R.string.currency_symbol_my) + yuanjia);
            shou_money.setText(getString(R.string.currency_symbol_my) + money);
            shui_money.setText(getString(R.string.currency_symbol_my) + shouru);
        } else {
            t1.setText("剩余免费额度");
            t2.setText("本次提现金额");
            t3.setText("本次代缴劳务所得税");
            yuan_money.setText(getString(R.string.currency_symbol_my) + yuanjia);
            shou_money.setText(getString(R.string.currency_symbol_my) + money);
            shui_money.setText(getString(R.string.currency_symbol_my) + shouru);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel re-enables the withdraw button that getRule disabled, then closes the
                // dialog.
                getWithdrawButton(V9MasWalletWithdrawPersonActivity.this).setEnabled(true);
                getWithdrawDialog(V9MasWalletWithdrawPersonActivity.this).dismiss();

            }
        });
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm closes the dialog and calls tiXian, which keeps the button disabled
                // while applying.
                getWithdrawDialog(V9MasWalletWithdrawPersonActivity.this).dismiss();
                tiXian();

            }
        });
        withdrawDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (!withdrawDialog.isShowing()) {
            withdrawDialog.show();
        }
        // Outside taps do not close it, but a back-key cancel still reaches the cancel listener
        // and re-enables the button.
        withdrawDialog.setCanceledOnTouchOutside(false);
        withdrawDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getWithdrawButton(V9MasWalletWithdrawPersonActivity.this).setEnabled(true);
            }
        });
        // Set after show() for the same reason as in dialogs(): the AlertDialog replaces earlier
        // content when it is shown.
        withdrawDialog.setContentView(dialogView);

    }

    public void showDialg() {
        // A single ProgressDialog is created lazily and reused; tiXian relies on it being non-null
        // when its callbacks dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    /**
     * 提供相对精确的减法运算，结果小于0时返回0。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public Double sub(Double v1, Double v2) {
        // Subtracts using BigDecimal built from each value's string form and returns 0.0 for a
        // negative difference. So sub(5.0, 1.25) is 3.75 and sub(1.0, 2.5) is 0.0; a null argument
        // throws NullPointerException.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        if (b1.subtract(b2).doubleValue() < 0.00) {
            return 0.00;
        } else {
            return b1.subtract(b2).doubleValue();
        }
    }

    public void tiXian() {
        // Records a GET_CASH analytics event with the app version and platform before the request.
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("GET_CASH", segmentation, 1);

        // Keeps the button disabled and shows the progress dialog until the apply request answers.
        getWithdrawButton(V9MasWalletWithdrawPersonActivity.this).setEnabled(false);

        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/my/app/fc/user/getmoney/apply_withdraw_cash");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(memberId));
        params.put("userBankId", String.valueOf(bankId));
        params.put("getmoney", moneyEditText.getText().toString());
        // The charge rate sent comes from the consume object passed in the intent.
        params.put("chargeRate", String.valueOf(consume.getChargeRate()));
        params.put("withdrawType", withdrawType);
        new AuthRequest(context, Request.Method.POST, url, "apply_withdraw_cash", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                getWithdrawButton(V9MasWalletWithdrawPersonActivity.this).setEnabled(true);
                if (getProgressDialog(V9MasWalletWithdrawPersonActivity.this).isShowing()) {
                    getProgressDialog(V9MasWalletWithdrawPersonActivity.this).dismiss();
                }
                ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On success it broadcasts the refresh_teacher_income action and finishes the
                    // activity. Any other code shows the server message and re-enables the button.
                    if (object.getInt("code") == 0) {
                        ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), object.getString("message"));
                        //提现成功后，刷新收入
                        Intent intent = new Intent();
                        intent.setAction("refresh_teacher_income");
                        V9MasWalletWithdrawPersonActivity.this.sendBroadcast(intent);
                        V9MasWalletWithdrawPersonActivity.this.finish();
                    } else {
                        ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), object.getString("message"));
                        getWithdrawButton(V9MasWalletWithdrawPersonActivity.this).setEnabled(true);
                    }
                    // The progress dialog is dismissed after either code. showDialg ran before the
                    // request, so the dialog is not null here.
                    if (getProgressDialog(V9MasWalletWithdrawPersonActivity.this).isShowing()) {
                        getProgressDialog(V9MasWalletWithdrawPersonActivity.this).dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getWithdrawButton(V9MasWalletWithdrawPersonActivity.this).setEnabled(true);
                    if (getProgressDialog(V9MasWalletWithdrawPersonActivity.this).isShowing()) {
                        getProgressDialog(V9MasWalletWithdrawPersonActivity.this).dismiss();
                    }
                    ToastUtil.showCenterToast(getContext(V9MasWalletWithdrawPersonActivity.this), getString(R.string.input_submit_failed));
                }
            }
        };
    }

    /**
     * WeChat destination row and its radio image, bound in initView and used by the two
     * destination listeners.
     */
    public RelativeLayout weixinLayout;
    public ImageView weixinRadio;

}
