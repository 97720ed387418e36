/*
 * Lets a teacher request a withdrawal to their bank card, capped by the amount passed in on the
 * launching Intent. onCreate reads that amount, pre-fills the form and then fetches the account
 * over the network; the form and the history button appear only after that fetch reports success.
 * Pressing withdraw runs local checks on the typed amount, asks for confirmation, then posts the
 * request and closes the page on success. A TextWatcher on the amount field keeps it to at most
 * two decimal places, and static accessors at the end read or write the same instance fields the
 * callbacks use.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserBank;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师提现申请页面
 */
public class TeacherWithDrawComponActivity extends Activity {

    /**
     * 主线程context
     */
    public Context context;

    /**
     * 总布局
     */
    public LinearLayout contentLayout;

    /**
     * 返回按钮
     */
    public ImageButton backButton;

    /**
     * 更多中申请提现记录
     */
    public ImageButton historyButton;

    /**
     * 提现的银行卡信息
     */
    public TextView bankInfoText;

    /**
     * 可提现总金额
     */
    public TextView canWithdrawText;

    /**
     * 要提现的金额
     */
    public EditText moneyInput;

    /**
     * 所有要提现的数据布局
     */
    public LinearLayout withdrawLayout;

    /**
     * 提现按钮
     */
    public Button withdrawButton;

    /**
     * 加载中或加载失败时显示的提示
     */
    public TextView withdrawStatusText;

    /**
     * 加载进度条
     */
    public ProgressBar progressBar;

    /**
     * 用户id
     */
    public int memberId;

    /**
     * 提交提现时的加载框
     */
    public ProgressDialog progressDialog;


    /**
     * 可提现金额等相关信息
     */
    public UserConsume consume;

    /**
     * 账户信息
     */
    public UserBank userBank;

    /**
     * userBank id
     */
    public int userBankId;

    /**
     * 提现规则入口
     */
    public TextView introText;

    /**
     * The order matters: consume must be read before initView, which displays it; views must exist
     * before bindEvents attaches listeners; and context must be set before any request callback
     * calls getHostContext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_withdraw_compon_activity);
        // Taken from the application object and used in the account URL and the userId submit
        // parameter.
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        // Holds the maximum withdrawable amount and charge rate used for display, validation and
        // submission.
        consume = (UserConsume) getIntent().getSerializableExtra("consume");
        initView();
        bindEvents();
        ajaxLoadList();

    }

    /**
     * 获取账户信息
     */
    public void ajaxLoadList() {
        String url = "https://api.appserver.example/apiv3/app/a2i/fc/user/getmoney/account/" + memberId;
        url = UrlBuilder.appendAppParams(url);
        // The request object is created and not kept; its result comes back through the onError
        // and onSuccess overrides below.
        new AuthRequest(context, Request.Method.GET, url, "getmoney_account", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error the progress bar is replaced by the error text, and the form
                // stays hidden.
                withdrawStatusText.setVisibility(View.VISIBLE);
                withdrawStatusText.setText(context.getString(R.string.error_warning));
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    // Unknown JSON properties are ignored, so extra server fields do not make the
                    // bank mapping fail.
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject info = new JSONObject(response);
                    // A code of 0 means success; any other code shows the server's message and
                    // keeps the form hidden.
                    if (info.getInt("code") == 0) {
                        JSONObject data = info.getJSONObject("data");
                        // When hasBank is false, the bank text is not set and userBankId keeps its
                        // default of 0, which is the value later submitted.
                        if (data.getBoolean("hasBank")) {
                            userBank = om.readValue(data.getJSONObject("bank").toString(), UserBank.class);
                            // Keeps the last four characters of the account, for example
                            // "6222001234" gives "1234", shown as bankOpen(1234).
                            String account = userBank.getAccount().substring(userBank.getAccount().length() - 4);

                            bankInfoText.setText(userBank.getBankOpen() + "(" + account + ")");
                            userBankId = userBank.getId();
                        }
                        // The withdraw form and the history entry are shown only after a
                        // successful account load.
                        historyButton.setVisibility(View.VISIBLE);
                        withdrawLayout.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), info.getString("message"));
                    }

                    // The loading views are hidden whether or not the code was 0.
                    withdrawStatusText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                } catch (Exception e) {
                    // Any failure, such as malformed JSON or a bank mapping error, falls back to
                    // the same error text as a network error.
                    e.printStackTrace();
                    withdrawStatusText.setVisibility(View.VISIBLE);
                    withdrawStatusText.setText(context.getString(R.string.error_warning));
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

    }

    /**
     * 绑定点击事件
     */
    public void bindEvents() {
        //隐藏软件盘
        contentLayout.setOnClickListener(new View.OnClickListener() {
            // A tap on the background layout closes the soft keyboard.
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // History opens only when a network is available; otherwise a no-network toast is shown.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //网络检测
                if (!NetworkUtils.isNetworkAvailable(getHostContext(TeacherWithDrawComponActivity.this))) {
                    ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), getString(R.string.no_network));
                    return;
                }
                Intent intent = new Intent(getHostContext(TeacherWithDrawComponActivity.this), TeacherWithDrawListActivity.class);
                startActivity(intent);
            }
        });

        //提现
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and the first that fails shows its toast and stops, so
                // confirmation opens only after every check passes: network, non-empty and not
                // "0", numeric form, at least 100 and not negative, at most the maximum.
                Properties prop = new Properties();
                prop.setProperty("name", "withdraw_click");

                //过滤无网操作
                if (!NetworkUtils.isNetworkAvailable(getHostContext(TeacherWithDrawComponActivity.this))) {
                    ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), getString(R.string.no_network));
                    return;
                }

                //判断是否输入提现金额
                if ("".equals(moneyInput.getText().toString()) || "0".equals(moneyInput.getText().toString())) {
                    // Only the exact strings "" and "0" are caught here; "0.0" passes and is
                    // rejected later by the minimum check.
                    ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), getString(R.string.teacher_withdraw_money_wranning));
                    return;
                }
                //判断输入是否合法(小数或整数)
                else if ((!isInteger(moneyInput.getText().toString()) && !isDouble(moneyInput.getText().toString())) || !isParsable(moneyInput.getText().toString())) {
                    // The regexes accept strings such as "1.2.3" or ".", so the parse check is
                    // what rejects them.
                    ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), getString(R.string.teacher_withdraw_inputmoney_wranning));
                    return;
                }
                //判断金额是否足够(不能为负且不少于100)
                else if (moneyInput.getText().toString().startsWith("-") || Double.parseDouble(moneyInput.getText().toString()) < 100) {
                    // Values below 100 are rejected, and so is anything starting with "-", which
                    // also covers "-0"; for example "99.5" is too small while "+150" is accepted.
                    ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), getString(R.string.teacher_withdraw_mixmoney_wranning));
                    return;
                }
                //判断是否在提现金额范围内(最大可提金额)
                else if (Double.parseDouble(moneyInput.getText().toString()) > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                    // Compared as doubles against the maximum; for example, with a maximum of 500
                    // an input of "600" is refused.
                    ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), getString(R.string.teacher_withdraw_errormoney_wranning));
                    return;
                }
                // All checks passed; the actual submission happens only after the user confirms.
                dialog();
            }
        });

        //输入框监听
        moneyInput.addTextChangedListener(watcher);

        //提现规则
        introText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the withdrawal rules page in a web view, passing its URL, a flag and the
                // page title.
                Intent intent = new Intent(getHostContext(TeacherWithDrawComponActivity.this), WebViewCommonActivity.class);
                intent.putExtra("url", getString(R.string.tixian_url));
                intent.putExtra("flag", "withdraw");
                intent.putExtra("title", "提现规则");
                startActivity(intent);
            }
        });
    }

    /**
     * 弹出框
     */
    public AlertDialog alertDialog;

    /**
     * 弹出框
     */
    public void dialog() {

        // A confirmation dialog; only the positive button leads to submission.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.teacher_withdraw_is_ok));
        builder.setTitle(R.string.login_warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // showDialg must run before tiXian, because the tiXian callbacks call isShowing on
                // progressDialog without a null check.
                showDialg();
                tiXian();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The created dialog is kept in alertDialog so the latest one can be reached later.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 初始化 View
     */
    public void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        historyButton = (ImageButton) findViewById(R.id.history_tv);
        bankInfoText = (TextView) findViewById(R.id.bankinfo_tv);
        canWithdrawText = (TextView) findViewById(R.id.can_withdraw_number_tv);
        // The maximum amount is shown as the available total and also pre-filled as the amount to
        // withdraw.
        canWithdrawText.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
        moneyInput = (EditText) findViewById(R.id.money_number_et);
        moneyInput.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
        // The phone input type brings up a numeric keypad, though it also allows symbols such as
        // "+", which isInteger accepts.
        moneyInput.setInputType(InputType.TYPE_CLASS_PHONE);
        withdrawButton = (Button) findViewById(R.id.tixian_btn);
        withdrawLayout = (LinearLayout) findViewById(R.id.linearLayout_tixian);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The loading state stays visible until ajaxLoadList succeeds or fails.
        progressBar.setVisibility(View.VISIBLE);
        withdrawStatusText = (TextView) findViewById(R.id.tixian_tv);
        withdrawStatusText.setText(getString(R.string.jmui_loading));
        introText = (TextView) findViewById(R.id.withdraw_intro);
    }

    /**
     * 隐藏软键盘
     */
    public final void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token from the focused view, so nothing is done when no view has
        // focus or the window has no token.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is dismissed here, because its
        // window belongs to this activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示提交加载框
     */
    public void showDialg() {
        // One ProgressDialog instance is created lazily and reused for repeat submissions.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    /**
     * 提现
     */
    public void tiXian() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        // Records one Countly "GET_CASH" event, tagged with the app version and platform, on each
        // submission.
        Countly.sharedInstance().events().recordEvent("GET_CASH", segmentation, 1);
        // The button stays disabled while the request is pending; it is re-enabled on error, a
        // non-zero code or a parse failure, and the page finishes on success.
        withdrawButton.setEnabled(false);
        String url = "https://api.appserver.example/apiv3/app/a2i/fc/user/getmoney/apply_withdraw_cash";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(memberId));
        // userBankId is 0 unless the account load found a bank.
        params.put("userBankId", String.valueOf(userBankId));
        // The amount is sent as the exact text typed, not as a parsed number.
        params.put("getmoney", moneyInput.getText().toString());
        // The charge rate is sent from the consume data received at launch.
        params.put("chargeRate", String.valueOf(consume.getChargeRate()));

        new AuthRequest(context, Request.Method.POST, url, "apply_withdraw_cash", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                withdrawButton.setEnabled(true);
                //取消加载框
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //提示提交失败
                ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), getString(R.string.input_submit_failed));

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject info = new JSONObject(response);

                    // Code 0 shows the server's message and closes the page; any other code shows
                    // the message and allows another try.
                    if (info.getInt("code") == 0) {
                        ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), info.getString("message"));
                        finish();
                    } else {
                        ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), info.getString("message"));
                        withdrawButton.setEnabled(true);
                    }

                    //取消加载框
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    withdrawButton.setEnabled(true);
                    //取消加载框
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    //提示提交失败
                    ToastUtil.showCenterToast(getHostContext(TeacherWithDrawComponActivity.this), getString(R.string.input_submit_failed));

                }
            }
        };
    }

    //输入框监听
    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text that is neither integer-like nor decimal-like and is only whitespace,
            // such as "  ", is cleared.
            if (s.length() > 0) {
                if (!isInteger(moneyInput.getText().toString()) && !TeacherWithDrawComponActivity.isDouble(moneyInput.getText().toString())) {
                    if ("".equals(moneyInput.getText().toString().trim())) {
                        moneyInput.setText("");

                    }
                }
            } else {
                s.length();
            }
        }

        int selectionStart;
        int selectionEnd;

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor range is saved first, because the deletion below removes the character
            // just before the cursor.
            selectionStart = moneyInput.getSelectionStart();
            selectionEnd = moneyInput.getSelectionEnd();
            // 小数点后最多保留两位
            if (moneyInput.getText().toString().contains(".")) {
                // Counts the characters from the first dot to the end, for example "12.345" gives
                // 6 - 2 = 4, meaning three decimals.
                int lastPos = s.length() - s.toString().indexOf(".");
                // Above 3 means more than two decimals; "12.34" gives 5 - 2 = 3 and is kept.
                if (lastPos > 3) {
                    // Removes the character just typed, so "12.345" goes back to "12.34".
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText fires this watcher again, but the shortened text no longer exceeds
                    // two decimals, so it does not repeat.
                    moneyInput.setText(s);
                    // The cursor moves to the end after the text is replaced.
                    moneyInput.setSelection(s.length());
                }
            }
        }
    };

    /**
     * 判断是否为Integer
     *
     * @param input
     * @return boolean
     */
    public static boolean isInteger(String input) {
        // An optional sign followed by any number of digits, including none, so "", "+" and "-"
        // also match.
        Matcher mer = Pattern.compile("^[-\\+]?[\\d]*$").matcher(input);
        return mer.matches();
    }

    /**
     * 判断输入是否为有效Double
     *
     * @param input
     * @return boolean
     */
    public static boolean isDouble(String input) {
        // Digits and dots may appear in any order and count, so this accepts "1.2.3" as well as
        // "12.50".
        Matcher mer = Pattern.compile("^[-\\+]?[.\\d]*$").matcher(input);
        return mer.matches();
    }

    /**
     * Actual parsing via Double.parseDouble; it fails on strings the regexes let through, such as
     * "." or "1.2.3".
     */
    private static boolean isParsable(String input) {
        try {
            Double.parseDouble(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns the context stored in onCreate, so it is null if called before onCreate runs.
     */
    public static Context getHostContext(TeacherWithDrawComponActivity host) {
        return host.context;
    }

    /**
     * This and the static methods below read or write the given host's fields directly and hold no
     * state of their own.
     */
    public static ImageButton getHistoryButton(TeacherWithDrawComponActivity host) {
        return host.historyButton;
    }

    public static TextView getBankInfoText(TeacherWithDrawComponActivity host) {
        return host.bankInfoText;
    }

    public static UserBank getUserBank(TeacherWithDrawComponActivity host) {
        return host.userBank;
    }

    public static void setUserBank(TeacherWithDrawComponActivity host, UserBank userBank) {
        host.userBank = userBank;
    }

    public static void setUserBankId(TeacherWithDrawComponActivity host, int userBankId) {
        host.userBankId = userBankId;
    }

    public static LinearLayout getWithdrawLayout(TeacherWithDrawComponActivity host) {
        return host.withdrawLayout;
    }

    public static TextView getWithdrawStatusText(TeacherWithDrawComponActivity host) {
        return host.withdrawStatusText;
    }

    public static UserConsume getUserConsume(TeacherWithDrawComponActivity host) {
        return host.consume;
    }

    public static EditText getMoneyInput(TeacherWithDrawComponActivity host) {
        return host.moneyInput;
    }

    public static Button getWithdrawButton(TeacherWithDrawComponActivity host) {
        return host.withdrawButton;
    }

    public static ProgressDialog getProgressDialog(TeacherWithDrawComponActivity host) {
        return host.progressDialog;
    }

    public static ProgressBar getProgressBar(TeacherWithDrawComponActivity host) {
        return host.progressBar;
    }

    /**
     * Same as a tap on the background layout: hides the soft keyboard for the host.
     */
    public static void onContentClicked(TeacherWithDrawComponActivity host) {
        host.hideSoftKeyboard();
    }

}
