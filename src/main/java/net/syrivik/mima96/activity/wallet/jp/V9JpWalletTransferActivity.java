/*
 * Runs a wallet transfer of yen balance to another user as a chain of screens and network calls.
 * onCreate reads the UserConsume extra, binds views and listeners, then starts
 * checkMemberCertification; that leads either to checkTradepwdSet or to a phone-check screen,
 * whose result code 1 reruns the check through onActivityResult. Pressing transfer validates the
 * form and calls queryPayeeInfo, which opens buildPayeeNameDialog. There the user must type the
 * payee's first name character before showTradepwdDialog collects a six-digit PIN, and
 * bindPinWatchers calls submitTradepwd and then transferConfirm2505. Steps share payeeName,
 * tradepwd, pinFields, dialog and progressDialog, and transferButton stays disabled from the
 * lookup until a step fails or is cancelled.
 */
package net.syrivik.mima96.activity.wallet.jp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.Md5Utils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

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

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.activity.my.V9SettingTradepwdYzmActivity;
import net.syrivik.mima96.activity.wallet.V9WalletTransferSuccessActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the views looked up in initView and the state passed between the asynchronous steps,
 * so view fields are null until onCreate has called initView.
 */
public class V9JpWalletTransferActivity extends Activity {

    public LinearLayout contentRootLayout;
    public ImageButton backButton;
    public TextView titleView;
    public Context context;
    public TextView canWithdrawView;
    public TextView currencySymbolView;
    public TextView useInfoView;
    public EditText moneyEditText;
    public EditText accountEditText;
    public EditText remarkEditText;
    public Button transferButton;
    public TextView transferAllView;
    /**
     * Must arrive as the "consume" intent extra; onCreate reads its maximum withdrawal amount at
     * once, and that amount is the upper bound checked before a transfer.
     */
    public UserConsume consume;
    /**
     * Taken from the application object in onCreate and sent as payerUserid in the payee lookup.
     */
    public int memberId;
    public View dialogView;
    /**
     * Shared by dialogs, dialogsTradepwd and showTradepwdDialog; each call replaces it, so a
     * dismiss in any listener acts on whichever of them was created last.
     */
    public AlertDialog dialog;
    public LinearLayout contentLayout;
    public View popupView;
    public PopupWindow popupWindow;
    /**
     * Set together with payeeName only from a successful queryPayeeInfo reply; payeeName is then
     * read by buildPayeeNameDialog.
     */
    public int payeeUserId;
    public String payeeName;
    public TextView introView;
    public ProgressBar progressBar;

    /**
     * 输入框小数点后添加两位限制
     */
    public TextWatcher watcher = new TextWatcher() {
        // Cursor range captured in afterTextChanged and used to delete the extra decimal digit.
        private int selectionStart;
        private int selectionEnd;
        private int length;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            length = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that matches neither the integer nor the decimal pattern is wiped, e.g. "12a"
            // fails both and becomes "". That setText re-enters this watcher with length 0, which
            // takes the second branch.
            if (s.length() > 0) {
                if (!isInteger(moneyEditText.getText().toString())) {
                    if (!isDouble(moneyEditText.getText().toString())) {
                        if (!"".equals(moneyEditText.getText().toString().trim())) {
                            moneyEditText.setText("");
                        }
                    }
                }
                // Both branches write the same label with the fixed maximum amount, so the label
                // does not change with the typed value.
                canWithdrawView.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
            } else if (s.length() == 0) {
                canWithdrawView.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Runs after every edit, including the programmatic ones from setText below and from
            // the full-amount button.
            selectionStart = moneyEditText.getSelectionStart();
            selectionEnd = moneyEditText.getSelectionEnd();
            if (moneyEditText.getText().toString().contains(".")) {
                // Limits input to two decimal places: for "12.345" the length is 6 and the dot
                // index is 2, 6 - 2 = 4 > 3, so the character just before the cursor is removed,
                // giving "12.34" when typing at the end.
                if (s.length() - s.toString().indexOf(".") > 3) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText re-enters the watcher, but the text now has at most two decimals, so
                    // the nested call deletes nothing. The cursor is then moved to the end because
                    // setText resets it.
                    moneyEditText.setText(s);
                    moneyEditText.setSelection(s.length()); //设置光标在最后
                }
            }
        }
    };

    /**
     * 隐藏键盘
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        // peekDecorView returns null when the window has no decor yet; then no token exists and
        // nothing is hidden.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 判断是否是int类型
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        // Optional sign followed by zero or more digits, so "", "+" and "-" also match, and "007"
        // passes.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断是否是double类型
     * @param str
     * @return
     */
    public static boolean isDouble(String str) {
        // Optional sign followed by any mix of digits and dots in any order; "3.5", "." and ".5"
        // all match.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }
    /**
     * 相乘
     * @param v1
     * @param v2
     * @return
     */
    public static double mul(double v1, double v2) {
        // Going through Double.toString uses the shortest decimal text of each double, so mul(0.1,
        // 3) multiplies 0.1 by 3 exactly and returns 0.3 instead of 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 四舍五入
     * @param value 数值
     * @param scale  小数位数
     * @return
     */
    public static double round(double value, int scale) {
        // A negative scale has no meaning for a number of decimal places and is rejected before
        // any arithmetic.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(value));
        BigDecimal b2 = new BigDecimal("1");
        // Dividing by one only rescales, with halves rounded away from zero: round(2.345, 2) reads
        // "2.345" and gives 2.35, and round(-1.5, 0) gives -2.0.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The only request started for a result is the phone check in checkMemberCertification.
        // When that screen returns result code 1, the whole verification chain runs again; other
        // result codes leave the screen as it is.
        if (resultCode == 1) {
            checkMemberCertification();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning keeps the focused field visible above the keyboard without resizing the layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.v9_wallet_transfer);
        StatusBarHelper.setStatusBar(this,true);
        memberId = CrashApplication.getInstance().getMemberId();

        context = V9JpWalletTransferActivity.this;
        // Read before initView and bindEvents; the label below and the listeners use it, and
        // initView must run before bindEvents because bindEvents attaches listeners to the views
        // it finds.
        consume = (UserConsume) getIntent().getSerializableExtra("consume");
        initView();
        bindEvents();
        canWithdrawView
                .setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
        // Every creation starts the phone and trade password checks, each showing the shared
        // progress dialog.
        checkMemberCertification();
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
     * 点击事件
     */
    public void bindEvents() {
        // Tapping empty space in the root layout closes the keyboard.
        contentRootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 全额提现
        transferAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the text from the amount's toString, and this setText passes through the
                // watcher like typed input.
                moneyEditText.setText(consume.getMaxWithdrawalAmount() + "");
            }
        });

        // 使用须知
        useInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mmkinfo = getString(R.string.wallet_transfer_get_mmk_info);
                dialogs(1, mmkinfo);
            }
        });

        // 确认转账
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: network, account, empty or "0" amount, number
                // format, parse, upper bound, then remark. The first failure shows a toast and
                // stops, and only input that passes every check reaches the payee lookup.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (StringUtils.isBlank(accountEditText.getText().toString())) {
                        ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_account_placeholder));
                    } else {
                        String money = moneyEditText.getText().toString();
                        // Only the exact strings "" and "0" are caught here; other spellings go on
                        // to the format and bound checks.
                        if ("".equals(money) || "0".equals(moneyEditText.getText().toString())) {
                            ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_money_wranning));
                            return;
                        }

                        // An optional plus sign, then digits with an optional dot and decimals, or
                        // a dot with digits: "12", "12.", "12.5" and ".5" pass, while "-3",
                        // "1.2.3" and "1,000" fail.
                        if (!moneyEditText.getText().toString().matches("\\+?(\\d+\\.?\\d*|\\.\\d+)")) {
                            ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_inputmoney_wranning));
                            return;
                        }
                        double amount;
                        try {
                            amount = Double.parseDouble(moneyEditText.getText().toString());
                        } catch (NumberFormatException e) {
                            ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_inputmoney_wranning));
                            return;
                        }
                        // The bound is the maximum amount parsed from its text, and an amount
                        // equal to it is allowed.
                        if (amount > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                            ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_errormoney_wranning));
                            return;
                        }
                        if (StringUtils.isBlank(remarkEditText.getText().toString())) {
                            ToastUtil.showCenterToast(context, getString(R.string.remark_placeholder));
                        } else {
                            // The trimmed account is also what transferConfirm and
                            // transferConfirm2505 read back from the field when they build their
                            // requests.
                            String accountName = accountEditText.getText().toString().trim();
                            queryPayeeInfo(accountName);
                        }
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });


        // 输入金额的监听器
        moneyEditText.addTextChangedListener(watcher);

    }

    /**
     * 显示提示对话框
     * @param str 对话框内容
     */
    public void dialogs(int flag, String str) {
        // Shows an informational dialog whose only button closes it. The flag argument does not
        // affect what is shown.
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog,
                null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView content = (TextView) dialogView.findViewById(R.id.intro);
        TextView cancel = (TextView) dialogView.findViewById(R.id.direction);
        TextView sure = (TextView) dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.warm_prompt));
        sure.setVisibility(View.VISIBLE);
        content.setText(str);
        content.setTextSize(14);
        cancel.setVisibility(View.GONE);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the dialog field, which is the one created below unless another dialog
                // has been created since.
                dialog.dismiss();
            }
        });
        // The content view is set after show(), which replaces the layout the AlertDialog installs
        // when it is shown.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);

    }

    /**
     * 6位交易密码输入框
     */
    public EditText[] pinFields = new EditText[6];

    /**
     * 提示设置交易密码的对话框
     * @param str 对话框内容
     */
    public void dialogsTradepwd(int flag, String str) {
        // Same dialog layout as dialogs, but its confirm button opens the screen for setting a
        // trade password before closing the prompt; this screen stays underneath.
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog,
                null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView content = (TextView) dialogView.findViewById(R.id.intro);
        TextView cancel = (TextView) dialogView.findViewById(R.id.direction);
        TextView sure = (TextView) dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.warm_prompt));
        sure.setVisibility(View.VISIBLE);
        content.setText(str);
        content.setTextSize(14);
        cancel.setVisibility(View.GONE);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9SettingTradepwdYzmActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }

        });
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);

    }

    /**
     * Holds the six raw PIN digits written by submitTradepwd until transferConfirm2505 replaces
     * them with their MD5 hash. Because that method hashes whatever the field holds, it must be
     * refilled by submitTradepwd before each call.
     */
    public String tradepwd = null;

    /**
     * 减法，结果小于0时返回0
     *
     * @param a
     * @param b
     * @return
     */
    public Double sub(Double a, Double b) {
        // Decimal subtraction clamped at zero: sub(5.3, 1.1) gives 4.2 without binary rounding
        // noise, and sub(1.0, 2.5) gives 0.0.
        BigDecimal bigA = new BigDecimal(a.toString());
        BigDecimal bigB = new BigDecimal(b.toString());
        if (bigA.subtract(bigB).doubleValue() < 0) {
            return 0.0;
        }
        return bigA.subtract(bigB).doubleValue();
    }


    /**
     * Each byte becomes two lowercase hex digits; %02x treats a negative byte as unsigned, so -1
     * is written as "ff". A 32-byte digest gives 64 characters.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static String sha256Hex(String input) throws Exception {
        // SHA-256 over the UTF-8 bytes of the input, returned as 64 lowercase hex characters.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
        return bytesToHex(hash);
    }

    /**
     * 转账提现确认
     */
    public void transferConfirm() {

        // Time of the request to the second in the device's default time zone. It goes into the
        // signature and is also sent as requestDate, so the server can rebuild the same signed
        // text.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String requestDate = sdf.format(date);
        String payerUsername = CrashApplication.getInstance().getCurrentUser().getUsername();
        String payeeUsername = accountEditText.getText().toString().trim();
        String transferAmount = moneyEditText.getText().toString();
        String remark = remarkEditText.getText().toString();
        String words = "YOUR_SIGN_KEY";
        // The signature covers payer, payee, amount and date joined by fixed separators, in that
        // order. The amount is the raw field text, the same string sent in transferAmount, so both
        // sides hash identical text.
        String sign = Md5Utils.md5(payerUsername + "*" + payeeUsername + "#" + transferAmount + "&" + requestDate + "!" + words);

        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/jp/app/fc/user/transfer/commit2");

        Map<String, String> params = new HashMap<>();
        params.put("payerUsername", payerUsername);
        params.put("payeeUsername", payeeUsername);
        params.put("transferAmount", transferAmount);
        params.put("remark", remark);
        params.put("requestDate", requestDate);
        params.put("sign", sign);

        Log.i("url=", url);

        // The request object is not kept; the reply is handled only by the onError and onSuccess
        // overrides below.
        new AuthRequest(context, Request.Method.POST, url,
                "wallet_transfer_commit", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    // A code of 0 means the transfer was accepted: the success screen opens and
                    // this activity finishes. Any other code shows the server's message and
                    // restores the form.
                    if (code == 0) {
                        Intent intent = new Intent(context, V9WalletTransferSuccessActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showCenterToast(context, result.getString("message"));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        transferButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    transferButton.setEnabled(true);
                }
            }
        };
    }

    /**
     * 转账提现确认
     */
    public void transferConfirm2505() {

        //显示加载的对话框
        showDialg(getString(R.string.input_submit));

        // Date format and signing inputs follow transferConfirm, with the hashed trade password
        // added.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String requestDate = sdf.format(date);
        String payerUsername = CrashApplication.getInstance().getCurrentUser().getUsername();
        String payeeUsername = accountEditText.getText().toString().trim();
        String transferAmount = moneyEditText.getText().toString();
        String remark = remarkEditText.getText().toString();
        String words = "YOUR_SIGN_KEY";
        // Replaces the raw digits with their MD5 hash; the hashed value is used both inside the
        // signature and as the passwd parameter.
        tradepwd = Md5Utils.md5(tradepwd);

        String str = "";
        try {
            // Signed text order is date@key!payer&hashedPassword*payee#amount, hashed with
            // SHA-256. The server has to join the same fields in the same order for the sign to
            // match.
            str = sha256Hex(requestDate + "@" + words + "!" + payerUsername + "&" + tradepwd + "*" + payeeUsername + "#" + transferAmount);
        } catch (Exception e1) {
            // SHA-256 is a required algorithm on the Java platform, so this wrapper turns an
            // unexpected checked exception into an unchecked one.
            throw new RuntimeException(e1);
        }
        Log.i("tranfer.sign", String.valueOf(str));

        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/jp/app/fc/user/transfer/commitTransfer2505");

        Map<String, String> params = new HashMap<>();
        params.put("payerUsername", payerUsername);
        params.put("payeeUsername", payeeUsername);
        params.put("transferAmount", transferAmount);
        params.put("remark", remark);
        params.put("requestDate", requestDate);
        // The signature, hashed password and app id go in the form body next to the plain transfer
        // fields.
        params.put("sign", str);
        params.put("passwd", tradepwd);
        params.put("appId", "YOUR_APP_ID");

        Log.i("url=", url);

        new AuthRequest(context, Request.Method.POST, url,
                "wallet_transfer_commit", params, "", false) {

            // On a network failure the progress dialog closes and the form and button come back;
            // the PIN dialog is not dismissed here.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                contentLayout.setVisibility(View.VISIBLE);
                transferButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    // Success opens the result screen and closes the progress dialog before this
                    // activity finishes.
                    if (code == 0) {
                        Intent intent = new Intent(context, V9WalletTransferSuccessActivity.class);
                        startActivity(intent);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                    } else {
                        ToastUtil.showCenterToast(context, result.getString("message"));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A rejected transfer keeps the PIN dialog open for another try after
                        // showing the server's message.
                        contentLayout.setVisibility(View.VISIBLE);
                        transferButton.setEnabled(true);
                        // 清空密码框
                        for (int i = 0; i < pinFields.length; i++) {
                            // Clearing each field fires its watcher with length 0, which moves
                            // focus back a field for indexes above 0 and never submits. The
                            // requestFocus that follows then puts the cursor in the first field.
                            pinFields[i].setText("");
                        }
                        // 焦点回到第一个框
                        pinFields[0].requestFocus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    transferButton.setEnabled(true);
                }
            }
        };
    }

    // 进度条
    public ProgressDialog progressDialog;

    /**
     * 加载进度条
     *
     * @param title
     */
    public void showDialg(String title) {
        // One ProgressDialog is created lazily and reused; later calls only change its message and
        // show it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(title);
        progressDialog.show();
    }

    /**
     * 获得焦点后,自动弹出软键盘
     * EditView
     */
    public void showKeyboard(final EditText editText) {
        // The field is made focusable and focused at once, but the keyboard request waits 300 ms
        // on a Timer thread, giving the popup or dialog time to appear. The timer cancels itself
        // after its single run.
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

    public final void checkTradepwdSet() {
        // Uses the shared progress dialog, with the current username appended unencoded to the
        // query.
        showDialg(getString(R.string.member_verify_cert));
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/fc/user/passwd/isPasswdSet?username="
                + CrashApplication.getInstance().getCurrentUser().getUsername());
        new AuthRequest(context, Request.Method.GET, url, "isPasswdSet", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result.IsPasswdset=", response);
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    // Only when the reply has code 0 and data.isPasswdSet is false does the user
                    // get the dialog and toast leading to the password setup screen; a set
                    // password leaves the form ready for input.
                    if (code == 0) {
                        JSONObject data = result.getJSONObject("data");
                        boolean isPasswdSet = data.getBoolean("isPasswdSet");
                        if (!isPasswdSet) {
                            dialogsTradepwd(0, getString(R.string.wallet_transfer_set_tradepwd));
                            Toast.makeText(context, getString(R.string.wallet_transfer_set_tradepwd), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Reached once the code has been read, whatever its value; a missing field
                    // throws into the catch below.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 关闭软键盘
     */
    public final void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides only when the input method is active and some view has focus with a window token.
        // HIDE_NOT_ALWAYS leaves a keyboard open that the user opened explicitly.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // ====================================== 支付账号部分 ======================================

    /**
     * 根据收款账号查询收款人信息(第一步)
     *
     * @param payeeUsername - 收款账号
     */
    public final void queryPayeeInfo(String payeeUsername) {
        // Disabled first so repeated taps cannot start a second lookup. Every failure path below
        // enables it again, while success keeps it disabled until the name popup is dismissed.
        transferButton.setEnabled(false);
        // The payee account is escaped with Uri.encode so spaces or symbols cannot break the
        // query; the payer id is sent as a number.
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/jp/app/fc/user/transfer/queryPayeeInfo?payerUserid=" + memberId
                + "&payeeUsername=" + Uri.encode(payeeUsername));
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "queryPayeeInfo", false) {
            @Override
            public void onError(VolleyError error) {
                transferButton.setEnabled(true);
                error.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // 解析最外层JSON
                    JSONObject jsonObject = new JSONObject(response);

                    // 获取返回码
                    int code = jsonObject.getInt("code");

                    // A code of 0 must carry data with payeeName and payeeUserid. If either is
                    // missing, getString or getInt throws and the catch enables the button again.
                    if (code == 0) { // 成功的情况
                        // 获取data对象
                        JSONObject json = jsonObject.getJSONObject("data");

                        // 获取payeeName的值
                        payeeName = json.getString("payeeName");
                        payeeUserId = json.getInt("payeeUserid");
                        // Step two runs only after both payee fields have been stored.
                        buildPayeeNameDialog();
                    } else {
                        transferButton.setEnabled(true);
                        // 失败的情况
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    transferButton.setEnabled(true);
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));

                }
            }
        };
    }

    /**
     * 初始化
     */
    public void initView() {
        // 点击空白处隐藏键盘
        contentRootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // 返回按钮
        backButton = (ImageButton) findViewById(R.id.back_btn);
        // 页面标题
        titleView = findViewById(R.id.txtAppTitle);
        titleView.setText(R.string.jp_wallet_my);
        // 主体内容
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        // 可提现金额
        canWithdrawView = (TextView) findViewById(R.id.can_withdraw_number_tv);
        // 货币符号
        currencySymbolView = (TextView) findViewById(R.id.money_img);
        currencySymbolView.setText(getString(R.string.currency_symbol_jp));
        // 使用须知
        useInfoView = (TextView) findViewById(R.id.use_info);
        // 金额编辑框
        moneyEditText = (EditText) findViewById(R.id.money_number_et);
        // The phone input type brings up a numeric keypad that also has symbols such as the dot;
        // the watcher wipes text that is not a number.
        moneyEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        // 账号编辑框
        accountEditText = (EditText) findViewById(R.id.account_et);
        // 备注
        remarkEditText = (EditText) findViewById(R.id.remark_et);
        // 确认按钮
        transferButton = (Button) findViewById(R.id.transfer_btn);
        // 全额按钮
        transferAllView = (TextView) findViewById(R.id.transfer_all_tv);

    }

    /**
     * 确认收款人姓名 （第二步）
     */
    public final void buildPayeeNameDialog() {
        // The form is hidden while the popup is up and shown again by the popup's dismiss
        // listener.
        contentLayout.setVisibility(View.GONE);
        // 使用LayoutInflater加载布局文件，并定义popupWindow的宽高
        popupView = getLayoutInflater().inflate(R.layout.wallet_transfer_dialog, null);
        final Button btnOK = (Button) popupView.findViewById(R.id.btn_commit);
        final Button btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);
        final EditText nameEdit = (EditText) popupView.findViewById(R.id.name1);
        final TextView name2 = (TextView) popupView.findViewById(R.id.name2);
        final TextView name3 = (TextView) popupView.findViewById(R.id.name3);
        String name = payeeName;
        Log.i("name ", String.valueOf(name));
        Log.i("name.length() ", String.valueOf(name.length()));
        // A name of three or more characters shows the middle placeholder; with two it is hidden,
        // and with one the layout's own visibility is kept.
        if (name.length() >= 3) {
            name2.setVisibility(View.VISIBLE);
        } else if (name.length() == 2) {
            name2.setVisibility(View.GONE);
        }
        name3.setVisibility(View.VISIBLE);
        // Only the last character is revealed. For a payee name "ABC", name3 shows "C" and the
        // user must type "A".
        String name3String = name.substring(name.length()-1);

        name3.setText(name3String);
        Log.i("name3", name3String);

        // The user's answer must equal this first character exactly, with no trimming and with
        // case taken into account.
        final String nameTips = name.substring(0, 1);
        nameEdit.setText("");
        // The 400 by 400 size given at construction is replaced at once by wrap-content width and
        // height.
        popupWindow = new PopupWindow(popupView, 400, 400);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // On older platform versions a background drawable is needed for outside touches and the
        // back key to dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Runs on every dismissal, including the successful OK path, so showTradepwdDialog has to
        // hide contentLayout again right after.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentLayout.setVisibility(View.VISIBLE);
                transferButton.setEnabled(true);
            }
        });

        // Centered on the window holding rl_recommend and shifted 150 pixels up, leaving room for
        // the keyboard opened next.
        popupWindow.showAtLocation((View) findViewById(R.id.rl_recommend), Gravity.CENTER,
                0, -150);
        showKeyboard(nameEdit);
        Log.i("walletTransfer name", nameEdit.getText().toString());
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (StringUtils.isBlank(nameEdit.getText().toString())) {
                        Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name), Toast.LENGTH_SHORT).show();
                    } else {
                        // Dismissing before opening the PIN dialog runs the dismiss listener
                        // first, so the PIN dialog's hiding of the form is the last change.
                        if (nameEdit.getText().toString().equals(nameTips)) {
                            popupWindow.dismiss();
                            showTradepwdDialog();
                        } else {
                            Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹出框
                contentLayout.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 显示交易密码输入框
     */
    public void showTradepwdDialog() {
        // New PIN views are inflated on each call and stored in pinFields, replacing those from
        // any earlier dialog, so bindPinWatchers attaches to the fresh fields.
        contentLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(V9JpWalletTransferActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        View view = getLayoutInflater().inflate(R.layout.v9_confirm_tradepwd, null);

        introView = (TextView) view.findViewById(R.id.intro);
        pinFields[0] = (EditText) view.findViewById(R.id.et_pin1);
        pinFields[1] = (EditText) view.findViewById(R.id.et_pin2);
        pinFields[2] = (EditText) view.findViewById(R.id.et_pin3);
        pinFields[3] = (EditText) view.findViewById(R.id.et_pin4);
        pinFields[4] = (EditText) view.findViewById(R.id.et_pin5);
        pinFields[5] = (EditText) view.findViewById(R.id.et_pin6);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);

        showKeyboard(pinFields[0]);
        // 绑定交互设置，包含退格、是否以满6位回调事件等
        bindPinWatchers();
        // Shows the currency symbol followed by the amount text exactly as typed.
        introView.setText(getString(R.string.currency_symbol_jp) + moneyEditText.getText().toString());
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon is the only user action that closes this dialog, and it restores
                // the form and button.
                dialog.dismiss();
                contentLayout.setVisibility(View.VISIBLE);
                transferButton.setEnabled(true);
            }
        });
        builder.setView(view);
        dialog = builder.create();
        // Not cancelable, so the back key and outside touches cannot close the PIN dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    public AlertDialog alertDialog;

    /**
     * 校验是否绑定手机号
     */
    public final void checkMemberCertification() {
        // Starts the verification chain with the uid appended to the URL path.
        showDialg(getString(R.string.member_verify_cert));
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/member/certification/status/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                // The progress dialog is closed before parsing, so it never stays up whatever the
                // reply contains.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        JSONObject result1 = result.getJSONObject("data");
                        // A validated mobile number continues to the trade password check.
                        // Otherwise the phone-check screen opens with a blank Member and request
                        // code 1, and onActivityResult reruns this method when it returns result
                        // code 1.
                        if (result1.getBoolean("isMobileValidate")) {
                            checkTradepwdSet();
                        } else {
                            Member member = new Member();
                            member.setId(CrashApplication.getInstance().getUid());
                            member.setMobilephone("");
                            Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                            intent.putExtra("member", member);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "手机验证");
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        // A non-zero code shows the server's message and leaves the form open
                        // without either check.
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 绑定6位密码的交互设置
     */
    public final void bindPinWatchers() {
        // Each field gets its own watcher that captures its index in a final local, as the inner
        // class requires.
        for (int i = 0; i < pinFields.length; i++) {
            final int index = i;

            pinFields[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // One character moves focus forward; in the last field it triggers submission
                    // instead. Typing 1 to 6 in order advances through fields 0 to 4 and field 5
                    // calls submitTradepwd. Emptying a field moves focus back, but never from the
                    // first.
                    if (s.length() == 1) {
                        // 自动跳转到下一位
                        if (index < pinFields.length - 1) {
                            // Only focus moves here; the digits are read together later by
                            // submitTradepwd.
                            pinFields[index + 1].requestFocus();
                        } else {
                            // 最后一位，提交密码
                            submitTradepwd();
                        }
                    } else if (s.length() == 0 && index > 0) {
                        // 删除后回退到上一位
                        pinFields[index - 1].requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Joins all six fields and sends only when the result is exactly six characters: if field 2 is
     * still empty, five characters remain and nothing is sent.
     */
    public final void submitTradepwd() {
        StringBuilder tradepwd = new StringBuilder();
        for (EditText field : pinFields) {
            tradepwd.append(field.getText().toString());
        }
        if (tradepwd.length() == 6) {
            Log.i("tradepwd", String.valueOf(tradepwd.length()));
            // The local builder shadows the field, so this.tradepwd is where the raw digits are
            // kept for transferConfirm2505 to hash.
            this.tradepwd = tradepwd.toString();
            transferConfirm2505();
        }
    }
}
