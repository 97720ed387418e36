/*
 * Runs the flow for moving wallet balance to another user chosen by username. On creation it shows
 * the allowed maximum from the UserConsume passed in the intent and asks the server whether a
 * trade password exists. The transfer button checks the form, then queryPayeeInfo looks up the
 * payee. A popup then asks for the first character of the payee's name, and a six-box PIN dialog
 * follows. Filling the last box runs submitTradePwd and then transferConfirm2505, which sends a
 * signed commit with the hashed PIN. contentLayout is hidden while a popup or dialog is up and
 * shown again on cancel or failure, and transferButton is disabled from the payee query until one
 * of those outcomes.
 */
package net.syrivik.mima96.activity.wallet.tw;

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
import android.view.ViewGroup;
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

public class V9TwWalletTransferActivity extends Activity {

    public LinearLayout rootLayout;

    public EditText moneyEditText;

    public TextView transferAllView;

    public EditText accountEditText;

    public Button transferButton;

    public EditText remarkEditText;

    /**
     * Uid of the logged-in member, read once in onCreate and sent as payerUserid when looking up
     * the payee.
     */
    public int memberId;

    public ImageButton backButton;

    public TextView titleView;

    public LinearLayout contentLayout;
    /**
     * Read from the "consume" intent extra; onCreate and the watcher dereference it, so the
     * activity needs that extra. Its maximum withdrawal amount is the upper bound checked on
     * submit and the value filled in by the transfer-all link.
     */
    public UserConsume consume;
    public TextView canWithdrawView;
    public TextView moneyImgView;
    public TextView useInfoView;
    /**
     * Holds the dialog opened most recently: the info dialog, the trade-password prompt or the PIN
     * dialog. Each open overwrites it, so getCurrentDialog always dismisses the latest one.
     */
    public AlertDialog currentDialog;
    public AlertDialog dialog;
    /**
     * Set to this in onCreate. getActivityContext hands it to the listeners and request callbacks
     * for toasts and intents.
     */
    public Context context;
    public View dialogView;

    /**
     * Filled with the payee's name and id by a successful queryPayeeInfo; showConfirmNameDialog
     * reads payeeName to build its hint and its expected answer.
     */
    public String payeeName;
    public int payeeUserId;

    /**
     * Holds the six typed digits after submitTradePwd, then is replaced by their MD5 inside
     * transferConfirm2505, so after a submit it holds the hash.
     */
    public String tradePwd = null;
    /**
     * Entries stay null until showTradepwdDialog looks up the six boxes, so addPinWatchers,
     * submitTradePwd and giveFormBack work only after that dialog has been built.
     */
    public EditText[] pinEditTexts = new EditText[6];
    public TextView introView;

    public PopupWindow popupWindow;
    public View popupView;
    public ProgressBar progressBar;
    /**
     * Created lazily by showDialg and reused for every spinner message. The callbacks null-check
     * it before dismissing because a request may end before any spinner was made.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.v9_wallet_transfer);


        StatusBarHelper.setStatusBar(this, true);

        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        consume = (UserConsume) getIntent().getSerializableExtra("consume");


        // initView must run first: bindEvents attaches listeners to the views it finds, and the
        // label on the next line needs canWithdrawView.
        initView();
        bindEvents();

        canWithdrawView.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());

        // Runs on every creation; if the server says no trade password is set, a prompt leads to
        // the setup screen before any transfer is tried.
        checkPasswdSet();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void showDialg(String content) {
        // A single ProgressDialog is kept and reused; each call only swaps its message, so a
        // second caller replaces the first caller's text.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(content);
        progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. The phone check screen is started
        // with request code 1, and a return with result 1 re-runs the certification check, which
        // goes on to checkPasswdSet when the phone is validated.
        if (resultCode == 1) {
            this.checkCertificationStatus();
        }
    }


    public void bindEvents() {

        // Tapping the blank background closes the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyboard(V9TwWalletTransferActivity.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //全部转账
        transferAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting the text fires the amount watcher, which keeps the allowed-amount label
                // in step.
                moneyEditText.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
            }
        });

        //转入信息按钮
        useInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = getString(R.string.wallet_transfer_get_mmk_info);
                dialogs(1, result);
            }
        });

        //确认转账
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checks run in order: network, payee account, non-empty amount, amount format,
                // amount not above the maximum, remark. The first failure shows a toast and stops;
                // only when all pass does the payee lookup start.
                if (NetworkUtils.isNetworkAvailable(getActivityContext(V9TwWalletTransferActivity.this))) {
                    if (StringUtils.isBlank(accountEditText.getText().toString())) {
                        ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.wallet_transfer_account_placeholder));
                        return;
                    }
                    // Only the exact text "0" is caught here; "0.0" or "00" pass this check and
                    // the format check.
                    if ("".equals(moneyEditText.getText().toString()) || "0".equals(moneyEditText.getText().toString())) {
                        ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.wallet_transfer_money_wranning));
                        return;
                    }
                    // Accepts an optional plus sign, then digits with an optional dot and more
                    // digits, or a dot followed by digits. For example "12.5", "+3", "7." and ".5"
                    // pass, while "1.2.3" and "-4" fail.
                    if (!moneyEditText.getText().toString().matches("\\+?(\\d+\\.?\\d*|\\.\\d+)")) {
                        ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.wallet_transfer_inputmoney_wranning));
                        return;
                    }
                    // Compared as doubles. For example, "100.5" against a maximum of 100 is
                    // refused, while "100" is allowed.
                    if (Double.parseDouble(moneyEditText.getText().toString()) > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                        ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.wallet_transfer_errormoney_wranning));
                        return;
                    }

                    if (StringUtils.isBlank(remarkEditText.getText().toString())) {
                        ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.remark_placeholder));
                        return;
                    }

                    // The account is trimmed before the lookup; the blank check above already
                    // rejected whitespace-only input.
                    String username = accountEditText.getText().toString().trim();

                    queryPayee(V9TwWalletTransferActivity.this, username);


                } else {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.no_network));
                }

            }
        });


        //金额变化是触发事件
        moneyEditText.addTextChangedListener(watcher);

    }

    /**
     * 金额变化，可用转账发生变化
     */
    public TextWatcher watcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            int nowlength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // isInteger and isDouble both allow a sign and empty text, and isDouble allows any mix
            // of dots and digits. So "1.2.3" survives here and is refused only by the submit
            // regex, while a letter clears the whole field. Clearing fires this watcher again with
            // empty text.
            if (s.length() > 0) {
                if (!isInteger(moneyEditText.getText().toString()) && !isDouble(moneyEditText.getText().toString()) && !"".equals(moneyEditText.getText().toString().trim())) {
                    moneyEditText.setText("");
                }
                canWithdrawView.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());

            } else if (s.length() == 0) {
                canWithdrawView.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            selectionStart = moneyEditText.getSelectionStart();
            selectionEnd = moneyEditText.getSelectionEnd();
            if (moneyEditText.getText().toString().contains(".")) {
                // Counts the characters after the first dot. For "12.345" (length 6, dot at 2)
                // that is 6-1-2 = 3 > 2, so the character before the cursor is deleted, giving
                // "12.34" when typing at the end. The setText then moves the cursor to the end and
                // fires the watchers again.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s.delete(selectionStart - 1, selectionEnd);
                    moneyEditText.setText(s);
                    moneyEditText.setSelection(s.length());
                }
            }
        }
    };

    /**
     * Builds a one-button notice from the shared dialog layout; the id argument is not read, and
     * the button only dismisses the dialog.
     */
    public void dialogs(int id, String result) {
        TextView title;
        TextView intro;
        TextView direction;
        TextView know;

        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);

        title = dialogView.findViewById(R.id.title);
        intro = dialogView.findViewById(R.id.intro);
        direction = dialogView.findViewById(R.id.direction);
        know = dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.warm_prompt));
        know.setVisibility(View.VISIBLE);
        intro.setText(result);

        intro.setTextSize(14);

        direction.setVisibility(View.GONE);


        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentDialog(V9TwWalletTransferActivity.this).dismiss();

            }
        });

        currentDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();

        // The custom view is set after show(), once AlertDialog has installed its own layout, so
        // it replaces that layout rather than being overwritten by it.
        currentDialog.show();
        currentDialog.setContentView(dialogView);

    }


    public void dialogsTradepwd(int id, String result) {
        TextView title;
        TextView intro;
        TextView direction;
        TextView know;

        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);

        title = dialogView.findViewById(R.id.title);
        intro = dialogView.findViewById(R.id.intro);
        direction = dialogView.findViewById(R.id.direction);
        know = dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.warm_prompt));
        know.setVisibility(View.VISIBLE);
        intro.setText(result);

        intro.setTextSize(14);

        direction.setVisibility(View.GONE);


        // Same notice layout as dialogs, but the button opens the trade-password setup screen
        // before closing the notice.
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(V9TwWalletTransferActivity.this), V9SettingTradepwdYzmActivity.class);
                startActivity(intent);
                getCurrentDialog(V9TwWalletTransferActivity.this).dismiss();
            }
        });

        currentDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();

        currentDialog.show();
        currentDialog.setContentView(dialogView);

    }

    public void initView() {

        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = findViewById(R.id.txtAppTitle);
        titleView.setText(R.string.tw_wallet_my);
        contentLayout = findViewById(R.id.content_ll);
        canWithdrawView = findViewById(R.id.can_withdraw_number_tv);
        moneyImgView = findViewById(R.id.money_img);
        moneyImgView.setText(getString(R.string.currency_symbol_tw));
        useInfoView = findViewById(R.id.use_info);

        moneyEditText = (EditText) findViewById(R.id.money_number_et);
        // The phone keypad still lets through symbols such as '+' and '.', so the watcher and the
        // submit regex do the real filtering.
        moneyEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        accountEditText = (EditText) findViewById(R.id.account_et);
        remarkEditText = (EditText) findViewById(R.id.remark_et);

        transferButton = (Button) findViewById(R.id.transfer_btn);
        transferAllView = (TextView) findViewById(R.id.transfer_all_tv);
    }


    /**
     * Optional sign followed by any number of digits; the empty string also matches.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Optional sign followed by any run of dots and digits, so "..3" and "1.2.3" match as well as
     * "4.5".
     */
    public static boolean isDouble(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Each double goes through Double.toString before BigDecimal, so the short decimal form is
     * multiplied. For example mul(0.1, 3) gives 0.3 rather than 0.30000000000000004.
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * Dividing by one at the given scale rounds half-up. For example round(2.345, 2) builds
     * BigDecimal "2.345" and returns 2.35.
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
     * Differences below zero are clamped to 0.0. For example sub(5.0, 7.5) returns 0.0 and
     * sub(7.5, 5.0) returns 2.5. Null arguments throw on toString.
     */
    public Double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        if (b1.subtract(b2).doubleValue() < 0) {
            return 0.0;
        } else {
            return b1.subtract(b2).doubleValue();
        }

    }

    /**
     * 转入
     */
    public void transferConfirm() {
        // The timestamp, to the second, goes into both the request parameters and the signed text,
        // so both sides can rebuild the same signature.
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String requestDate = sdf.format(currentDate);


        final String payerUsername = CrashApplication.getInstance().getCurrentUser().getUsername();
        final String payeeUsername = accountEditText.getText().toString().trim();
        final String transferAmount = moneyEditText.getText().toString();
        final String remark = remarkEditText.getText().toString();

        String sql1 = "&";
        String sql2 = "!";
        String sql3 = "*";
        String sql4 = "#";


        String sql = sql1 + requestDate + sql2 + "YOUR_SIGN_KEY";
        // Signed text is payer*payee#amount&date!key, joined with these separators and a fixed key
        // string, then MD5-hashed into the sign parameter.
        String inputString = payerUsername + sql3 + payeeUsername + sql4 + transferAmount + sql;

        String sign = Md5Utils.md5(inputString);

        final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/tw/app/fc/user/transfer/commit2");
        Map<String, String> params = new HashMap<String, String>();

        params.put("payerUsername", payerUsername);
        params.put("payeeUsername", payeeUsername);
        params.put("transferAmount", transferAmount);
        params.put("remark", remark);
        params.put("requestDate", requestDate);
        params.put("sign", sign);

        Log.i("url=", url);
        // Code 0 in the reply opens the success screen and finishes this activity. Any other code
        // toasts the server message, drops the spinner and gives the form back; a reply that is
        // not parseable JSON does the same with a generic failure text.
        AuthRequest certificationsRequest = new AuthRequest(context, Request.Method.POST, url, "wallet_transfer_commit", params, "", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);

                try {
                    JSONObject root = new JSONObject(result);

                    int code = root.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(getActivityContext(V9TwWalletTransferActivity.this), V9WalletTransferSuccessActivity.class);
                        startActivity(intent);
                        V9TwWalletTransferActivity.this.finish();
                    } else {
                        String message = root.getString("message");

                        ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), message);
                        if (getProgressDialog(V9TwWalletTransferActivity.this) != null && getProgressDialog(V9TwWalletTransferActivity.this).isShowing()) {
                            getProgressDialog(V9TwWalletTransferActivity.this).dismiss();
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        transferButton.setEnabled(true);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.input_submit_failed));
                    if (getProgressDialog(V9TwWalletTransferActivity.this) != null && getProgressDialog(V9TwWalletTransferActivity.this).isShowing()) {
                        getProgressDialog(V9TwWalletTransferActivity.this).dismiss();
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    transferButton.setEnabled(true);
                }

            }


            @Override
            public void onError(VolleyError error) {

                error.printStackTrace();
                ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.input_submit_failed));


            }
        };
    }

    /**
     * 转入
     */
    public void transferConfirm2505() {
        // The spinner goes up first. Every outcome below takes it down: the success branch,
        // giveFormBack for refusals and network errors, and the JSON-error branch.
        showDialg(getString(R.string.input_submit));

        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String requestDate = sdf.format(currentDate);


        final String payerUsername = CrashApplication.getInstance().getCurrentUser().getUsername();
        final String payeeUsername = accountEditText.getText().toString().trim();
        final String transferAmount = moneyEditText.getText().toString();
        final String remark = remarkEditText.getText().toString();
        // submitTradePwd resets this field to the raw digits before each call, so the MD5 is
        // applied exactly once per attempt. Both the signature and the passwd parameter carry the
        // hash, never the digits.
        tradePwd = Md5Utils.md5(tradePwd);

        String hashString1 = "@YOUR_SIGN_KEY";
        String hashString2 = "!";
        String hashString3 = "&";
        String hashString4 = "*";
        String hashString5 = "#";
        // The field order is fixed: date, key text, "!", payer, "&", hashed PIN, "*", payee, "#",
        // amount. Reordering any part changes the SHA-256 value sent as sign.
        String finalString = requestDate + hashString1 + hashString2 + payerUsername + hashString3 + tradePwd + hashString4 + payeeUsername + hashString5 + transferAmount;
        String sign = "";
        try {
            sign = sha256Hex(finalString);


        } catch (Exception e) {
            // SHA-256 is a required MessageDigest algorithm on the Java platform. Any exception is
            // rethrown unchecked rather than sending an unsigned request.
            throw new RuntimeException(e);
        }
        Log.i("tranfer.sign", String.valueOf(sign));

        final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/tw/app/fc/user/transfer/commitTransfer2505");
        Map<String, String> params = new HashMap<String, String>();

        params.put("payerUsername", payerUsername);
        params.put("payeeUsername", payeeUsername);
        params.put("transferAmount", transferAmount);
        params.put("remark", remark);
        params.put("requestDate", requestDate);
        params.put("sign", sign);
        params.put("passwd", tradePwd);
        //写死appId
        params.put("appId", "YOUR_APP_ID");


        Log.i("url=", url);
        AuthRequest certificationsRequest = new AuthRequest(context, Request.Method.POST, url, "wallet_transfer_commit", params, "", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);

                try {
                    JSONObject root = new JSONObject(result);

                    int code = root.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(getActivityContext(V9TwWalletTransferActivity.this), V9WalletTransferSuccessActivity.class);
                        startActivity(intent);
                        if (getProgressDialog(V9TwWalletTransferActivity.this) != null && getProgressDialog(V9TwWalletTransferActivity.this).isShowing()) {
                            getProgressDialog(V9TwWalletTransferActivity.this).dismiss();
                        }
                        V9TwWalletTransferActivity.this.finish();
                    } else {
                        String message = root.getString("message");

                        // A refusal from the server resets the PIN boxes so the user can try again
                        // in the same dialog.
                        giveFormBack(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.input_submit_failed));
                    if (getProgressDialog(V9TwWalletTransferActivity.this) != null && getProgressDialog(V9TwWalletTransferActivity.this).isShowing()) {
                        getProgressDialog(V9TwWalletTransferActivity.this).dismiss();
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    transferButton.setEnabled(true);
                }
            }

            @Override
            public void onError(VolleyError error) {

                error.printStackTrace();
                giveFormBack(getString(R.string.input_submit_failed));
            }
        };
    }

    /**
     * After a refused or failed commit: shows message, takes the spinner down, gives the form and
     * its button back and empties the PIN boxes for another try.
     */
    private void giveFormBack(String message) {
        ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), message);
        if (getProgressDialog(V9TwWalletTransferActivity.this) != null && getProgressDialog(V9TwWalletTransferActivity.this).isShowing()) {
            getProgressDialog(V9TwWalletTransferActivity.this).dismiss();
        }
        contentLayout.setVisibility(View.VISIBLE);
        transferButton.setEnabled(true);
        // Clearing each box fires its PIN watcher, which moves focus one box back. Focus is then
        // put on the first box explicitly. The PIN dialog itself stays open.
        for (int i = 0; i < getPinEditTexts(V9TwWalletTransferActivity.this).length; i++) {
            getPinEditTexts(V9TwWalletTransferActivity.this)[i].setText("");
        }
        getPinEditTexts(V9TwWalletTransferActivity.this)[0].requestFocus();
    }

    /**
     * 检测是否认证
     */
    public final void checkCertificationStatus() {
        // The spinner is taken down first in both callbacks, before the reply is parsed, so it
        // does not outlive the request.
        showDialg(getString(R.string.member_verify_cert));

        //进行链接地址拼接，需要加入通用的一些请求参数
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);

        AuthRequest loginRequest = new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {

            @Override
            public void onError(VolleyError error) {

                if (getProgressDialog(V9TwWalletTransferActivity.this) != null && getProgressDialog(V9TwWalletTransferActivity.this).isShowing()) {
                    getProgressDialog(V9TwWalletTransferActivity.this).dismiss();
                }

                error.printStackTrace();

            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);

                if (getProgressDialog(V9TwWalletTransferActivity.this) != null && getProgressDialog(V9TwWalletTransferActivity.this).isShowing()) {
                    getProgressDialog(V9TwWalletTransferActivity.this).dismiss();
                }
                try {
                    JSONObject root = new JSONObject(result);

                    int code = root.getInt("code");
                    // With code 0, a validated phone goes on to the trade-password check. An
                    // unvalidated one opens phone verification with an empty mobile number and
                    // from=1, under request code 1, which onActivityResult watches. Other codes
                    // toast the server message; parse errors are only logged.
                    if (code == 0) {
                        JSONObject data = root.getJSONObject("data");


                        boolean isMobileValidate = data.getBoolean("isMobileValidate");
                        if (isMobileValidate) {

                            onCertified(V9TwWalletTransferActivity.this);
                        } else {
                            Member user = new Member();
                            user.setId(CrashApplication.getInstance().getUid());
                            user.setMobilephone(""); //没有认证手机则属于首次验证，调转验证方式1的界面
                            Intent intent = new Intent(getActivityContext(V9TwWalletTransferActivity.this), V9PhoneCheckActivity.class);
                            intent.putExtra("member", user);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "手机验证");
                            startActivityForResult(intent, 1);
                        }


                    } else {
                        String message = root.getString("message");
                        Toast.makeText(getActivityContext(V9TwWalletTransferActivity.this), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Static hook used from the anonymous callback to run checkPasswdSet on the given activity.
     */
    public static void onCertified(V9TwWalletTransferActivity activity) {
        activity.checkPasswdSet();
    }

    /**
     * 检测是否设置交易密码
     */
    public final void checkPasswdSet() {
        // Shares the single spinner with checkCertificationStatus; the same dialog is reused with
        // the message set again.
        showDialg(getString(R.string.member_verify_cert));

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/fc/user/passwd/isPasswdSet?username=" + CrashApplication.getInstance().getCurrentUser().getUsername());
        final AuthRequest memberInfoRequest = new AuthRequest(this, Request.Method.GET, url, "isPasswdSet", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result.IsPasswdset=", result);
                try {
                    JSONObject root = new JSONObject(result);

                    int code = root.getInt("code");
                    // Only code 0 together with isPasswdSet false shows the setup prompt and a
                    // toast; any other code shows nothing. The spinner is dismissed after parsing,
                    // whatever the code.
                    if (code == 0) {
                        JSONObject data = root.getJSONObject("data");
                        boolean isPasswdSet = data.getBoolean("isPasswdSet");
                        if (!isPasswdSet) {
                            dialogsTradepwd(0, getString(R.string.wallet_transfer_set_tradepwd));
                            Toast.makeText(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.wallet_transfer_set_tradepwd), Toast.LENGTH_SHORT).show();
                        }

                    }

                    if (getProgressDialog(V9TwWalletTransferActivity.this) != null && getProgressDialog(V9TwWalletTransferActivity.this).isShowing()) {
                        getProgressDialog(V9TwWalletTransferActivity.this).dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (getProgressDialog(V9TwWalletTransferActivity.this) != null && getProgressDialog(V9TwWalletTransferActivity.this).isShowing()) {
                    getProgressDialog(V9TwWalletTransferActivity.this).dismiss();
                }
                error.printStackTrace();
            }
        };
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window has a decor view; in that case nothing is
        // hidden.
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    public final void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a focused view that is attached to a window, since its window token is what
        // the input manager closes against.
        if (inputMethodManager.isActive() && this.getCurrentFocus() != null) {
            if (this.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Static entry used by the background click listener.
     */
    public static void dismissKeyboard(V9TwWalletTransferActivity activity) {
        activity.hideSoftKeyboard();
    }

    /**
     * 调用api查询信息
     */
    public final void queryPayeeInfo(String payeeUsername) {
        // Disabled so a second tap cannot start another lookup. Every failure branch below turns
        // it back on; on success it stays off until the name popup is dismissed.
        transferButton.setEnabled(false);

        //进行链接地址拼接，需要加入通用的一些请求参数
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/tw/app/fc/user/transfer/queryPayeeInfo?payerUserid=" + memberId + "&payeeUsername=" + Uri.encode(payeeUsername));
        Log.i("url=", url);

        AuthRequest loginRequest = new AuthRequest(context, Request.Method.GET, url, "queryPayeeInfo", false) {

            @Override
            public void onError(VolleyError error) {
                transferButton.setEnabled(true);

                error.printStackTrace();
                ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.input_submit_failed));

            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);

                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject root = new JSONObject(result);

                    JSONObject data;
                    int code = root.getInt("code");
                    // Code 0 stores payeeName and payeeUserid before opening the popup, which
                    // reads them. If either field is missing, the JSON exception lands in the
                    // catch, which re-enables the button and toasts a failure.
                    if (code == 0) {//表示请求成功
                        data = root.getJSONObject("data");

                        setPayeeName(V9TwWalletTransferActivity.this, data.getString("payeeName"));
                        setPayeeUserId(V9TwWalletTransferActivity.this, data.getInt("payeeUserid"));

                        openConfirmNameDialog(V9TwWalletTransferActivity.this);


                    } else {
                        transferButton.setEnabled(true);

                        String message = root.getString("message");

                        ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), message);
                    }

                } catch (Exception e) {
                    transferButton.setEnabled(true);

                    e.printStackTrace();
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.input_submit_failed));
                }
            }

        };
    }

    public static void setPayeeName(V9TwWalletTransferActivity activity, String name) {
        activity.payeeName = name;
    }

    public static void setPayeeUserId(V9TwWalletTransferActivity activity, int id) {
        activity.payeeUserId = id;
    }

    /**
     * Static bridge from the click listener to queryPayeeInfo.
     */
    public static void queryPayee(V9TwWalletTransferActivity activity, String username) {
        activity.queryPayeeInfo(username);
    }

    public static void openConfirmNameDialog(V9TwWalletTransferActivity activity) {
        activity.showConfirmNameDialog();
    }

    public final void showConfirmNameDialog() {

        // The form is hidden while the popup is up; the dismiss listener below shows it again and
        // re-enables the transfer button.
        contentLayout.setVisibility(View.GONE);

        final String name = payeeName;

        Button commitBtn;
        Button cancelButton;
        EditText nameEdit;
        TextView nameEdit2;
        TextView nameEdit3;

        popupView = getLayoutInflater().inflate(R.layout.wallet_transfer_dialog, null);


        commitBtn = popupView.findViewById(R.id.btn_commit);
        cancelButton = popupView.findViewById(R.id.btn_cancel);

        nameEdit = popupView.findViewById(R.id.name1);
        nameEdit2 = popupView.findViewById(R.id.name2);
        nameEdit3 = popupView.findViewById(R.id.name3);
        Log.i("name ", String.valueOf(name));
        Log.i("name.length() ", String.valueOf(name.length()));
        //姓名大于2个字，短姓名，中间显示*
        if (name.length() >= 3) {
            nameEdit2.setVisibility(View.VISIBLE);
        } else if (name.length() == 2) {
            nameEdit2.setVisibility(View.GONE);
        }
        nameEdit3.setVisibility(View.VISIBLE);
        // Shows only the last character. For example, a payee named "ABC" shows "C", and the user
        // must type the first character.
        nameEdit3.setText(name.substring(name.length() - 1));
        Log.i("name3", name.substring(name.length() - 1));

        // Expected answer for the name check. The comparison below is exact, with no trim and no
        // case folding, so for "ABC" only "A" passes.
        final String firstChar = name.substring(0, 1);
        nameEdit.setText("");

        int h = 400;
        int w = 400;
        popupWindow = new PopupWindow(popupView, w, h);
        // The 400 by 400 size given to the constructor is replaced here by wrap-content in both
        // directions.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, together with focusable and outside-touchable, lets an outside
        // tap or the back key dismiss the popup, which runs the dismiss listener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentLayout.setVisibility(View.VISIBLE);
                transferButton.setEnabled(true);
            }
        });
        // Centered on the rl_recommend view, shifted 150 pixels upward.
        popupWindow.showAtLocation((View) findViewById(R.id.rl_recommend), Gravity.CENTER, 0, -150);
        showKeyboard(nameEdit);
        Log.i("walletTransfer name", nameEdit.getText().toString());

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivityContext(V9TwWalletTransferActivity.this))) {
                    if (StringUtils.isBlank(nameEdit.getText().toString())) {
                        Toast.makeText(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.wallet_transfer_confirm_name), Toast.LENGTH_SHORT).show();
                    } else {
                        // The popup is dismissed before the PIN dialog opens. Its dismiss listener
                        // shows the form and enables the button, and showTradepwdDialog then hides
                        // the form again; in the reverse order the form would stay visible behind
                        // the PIN dialog.
                        if (nameEdit.getText().toString().equals(firstChar)) {
                            getPopupWindow(V9TwWalletTransferActivity.this).dismiss();

                            showTradepwdDialog();
                        } else {
                            Toast.makeText(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.wallet_transfer_confirm_name_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivityContext(V9TwWalletTransferActivity.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also runs the dismiss listener, which is what re-enables the transfer
                // button.
                contentLayout.setVisibility(View.VISIBLE);
                getPopupWindow(V9TwWalletTransferActivity.this).dismiss();
            }
        });

    }

    /**
     * Static accessors used by the anonymous listeners and callbacks to reach this activity's
     * fields.
     */
    public static AlertDialog getCurrentDialog(V9TwWalletTransferActivity activity) {
        return activity.currentDialog;
    }

    public static TextView getCanWithdrawView(V9TwWalletTransferActivity activity) {
        return activity.canWithdrawView;
    }

    public static UserConsume getConsume(V9TwWalletTransferActivity activity) {
        return activity.consume;
    }

    public static LinearLayout getContentLayout(V9TwWalletTransferActivity activity) {
        return activity.contentLayout;
    }

    public static Context getActivityContext(V9TwWalletTransferActivity activity) {
        return activity.context;
    }

    public static PopupWindow getPopupWindow(V9TwWalletTransferActivity activity) {
        return activity.popupWindow;
    }

    public static EditText getMoneyEditText(V9TwWalletTransferActivity activity) {
        return activity.moneyEditText;
    }

    public static EditText getAccountEditText(V9TwWalletTransferActivity activity) {
        return activity.accountEditText;
    }

    public static EditText getRemarkEditText(V9TwWalletTransferActivity activity) {
        return activity.remarkEditText;
    }

    public static Button getTransferButton(V9TwWalletTransferActivity activity) {
        return activity.transferButton;
    }


    public void showKeyboard(final EditText etInput) {
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();

        // The field is focused at once, but showSoftInput is called after 300 ms so the view is in
        // a shown window by then. The Timer is cancelled after its single run so its thread does
        // not linger.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                //延迟弹出键盘
                InputMethodManager imm = (InputMethodManager) etInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etInput, 0);
                timer.cancel();
            }

        }, 300);
    }

    public void showTradepwdDialog() {

        // Each call inflates new PIN boxes and stores them in pinEditTexts, so the watchers added
        // below belong to this dialog's boxes.
        contentLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        View dialogView = getLayoutInflater().inflate(R.layout.v9_confirm_tradepwd, null);
        introView = dialogView.findViewById(R.id.intro);
        pinEditTexts[0] = dialogView.findViewById(R.id.et_pin1);
        pinEditTexts[1] = dialogView.findViewById(R.id.et_pin2);
        pinEditTexts[2] = dialogView.findViewById(R.id.et_pin3);
        pinEditTexts[3] = dialogView.findViewById(R.id.et_pin4);
        pinEditTexts[4] = dialogView.findViewById(R.id.et_pin5);
        pinEditTexts[5] = dialogView.findViewById(R.id.et_pin6);
        ImageView deleteImg = dialogView.findViewById(R.id.delete);
        showKeyboard(pinEditTexts[0]);
        addPinWatchers();
        // The header shows the currency symbol followed by the amount exactly as typed in the
        // form.
        introView.setText(getString(R.string.currency_symbol) + moneyEditText.getText().toString());
        // The delete icon is the way out of the PIN dialog: it closes the dialog and gives the
        // form and its button back.
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V9TwWalletTransferActivity.getCurrentDialog(V9TwWalletTransferActivity.this).dismiss();
                contentLayout.setVisibility(View.VISIBLE);
                transferButton.setEnabled(true);
            }
        });
        builder.setView(dialogView);
        currentDialog = builder.create();
        // Not cancelable, so the back key does not close the PIN dialog; only the delete icon or a
        // finished transfer does.
        currentDialog.setCancelable(false);
        currentDialog.show();
    }

    public final void addPinWatchers() {
        for (int i = 0; i < pinEditTexts.length; i++) {
            final int index = i;
            pinEditTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // One character moves focus to the next box, and a character in the sixth box
                    // calls onPinComplete. Emptying a box moves focus one box back, except in the
                    // first box.
                    if (s.length() == 1) {
                        if (index < getPinEditTexts(V9TwWalletTransferActivity.this).length - 1) {
                            getPinEditTexts(V9TwWalletTransferActivity.this)[index + 1].requestFocus();
                        } else {
                            V9TwWalletTransferActivity.onPinComplete(V9TwWalletTransferActivity.this);
                        }
                    } else if (s.length() == 0 && index > 0) {
                        getPinEditTexts(V9TwWalletTransferActivity.this)[index - 1].requestFocus();
                    }
                }
            });
        }
    }

    public static EditText[] getPinEditTexts(V9TwWalletTransferActivity activity) {
        return activity.pinEditTexts;
    }

    /**
     * Static bridge from the last box's watcher to submitTradePwd.
     */
    public static void onPinComplete(V9TwWalletTransferActivity activity) {
        activity.submitTradePwd();
    }

    public final void submitTradePwd() {
        StringBuilder sb = new StringBuilder();
        for (EditText et : pinEditTexts) {
            sb.append(et.getText().toString());
        }
        // Submits only when all six boxes together hold exactly six characters. For example,
        // filling the last box while the third is empty gives five characters, and nothing is
        // sent.
        if (sb.length() == 6) {
            Log.i("tradepwd", String.valueOf(sb.length()));

            // The raw digits are stored here; transferConfirm2505 replaces them with their MD5
            // before signing.
            tradePwd = sb.toString();

            transferConfirm2505();
        }
    }

    public static ProgressDialog getProgressDialog(V9TwWalletTransferActivity activity) {
        return activity.progressDialog;
    }

    public static String sha256Hex(String input) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The input is encoded as UTF-8, so the same text always yields the same 32-byte digest,
        // which becomes 64 hex characters.
        byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
        return bytesToHex(hash);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x prints each byte as two lowercase hex digits, and Formatter adds 256 to
            // negative byte values. For example 0x0f gives "0f" and -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
