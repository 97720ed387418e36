/*
 * Runs a wallet transfer from the signed-in member to another user, gated by account checks.
 * onCreate reads the caller's UserConsume extra, shows its withdrawal limit and starts
 * checkCertification. That check either opens phone verification (a result code of 1 runs it
 * again) or goes on to checkPasswdSet, which points the user to trade-password setup when none
 * exists. A transfer tap validates the form and calls queryPayeeInfo, which opens a popup asking
 * for the payee's first character. A correct answer opens the six-box PIN dialog; filling the last
 * box runs confirmTradepwd and then transferConfirm2505, which signs and posts the transfer.
 * payeeName, pinEdits, tradePwd, commonDialog and progressDialog are shared across these steps.
 */
package net.syrivik.mima96.activity.wallet;

import android.annotation.SuppressLint;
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
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包-转账
 */
public class V9WalletTransferActivity extends Activity {

    private ImageButton backButton;
    private TextView moneyImg,canWithdrawText, useInfo,transferAllText;
    private EditText moneyEdit, accountEdit, remarkEdit;
    private Button transferButton;
    private LinearLayout contentLayout, linearLayout;
    private Context context;
    /**
     * Holds whichever dialog was created last by dialogs, dialogsTradepwd or showTradepwdDialog;
     * each of them replaces it, so every dismiss call acts on the most recent one.
     */
    protected AlertDialog commonDialog, alertDialog;
    protected View dialogView;
    /**
     * Comes from the launching Intent's "consume" extra; its getMaxWithdrawalAmount is both the
     * label value and the upper bound checked on submit, so onCreate needs the extra to be
     * present.
     */
    private UserConsume consume;
    /**
     * Read once from the application singleton and sent as payerUserid in the payee lookup.
     */
    private int memberId;
    /**
     * Filled from the payee lookup response, next to payeeName.
     */
    private int payeeUserid;
    private ProgressBar progressBar;
    /**
     * Created lazily by showDialg and reused by every network step afterwards.
     */
    private ProgressDialog progressDialog;
    private View nameDialogView;
    private PopupWindow popupWindow;

    /**
     * Branches on resultCode, not requestCode: any child returning 1 reruns the certification
     * chain, and any other result leaves the screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
            checkCertification();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.v9_wallet_transfer);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        // Must be a UserConsume; onCreate and the watchers call methods on it without a null
        // check.
        consume = (UserConsume) this.getIntent().getSerializableExtra("consume");
        initView();
        bindEvents();
        // The label is also rewritten by the amount watcher on every edit, with the same prefix
        // and value.
        canWithdrawText.setText(getString(R.string.wallet_transfer_allow_amount)+this.consume.getMaxWithdrawalAmount());
        // Starts the gate chain each time the activity is created, before the user can submit.
        checkCertification();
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
     * 初始化控件
     */
    public void initView() {
        linearLayout = findViewById(R.id.linearLayout);
        backButton = findViewById(R.id.back_btn);
        contentLayout = findViewById(R.id.content_ll);
        canWithdrawText = findViewById(R.id.can_withdraw_number_tv);
        moneyImg = findViewById(R.id.money_img);
        moneyImg.setText(getString(R.string.currency_symbol));
        useInfo = findViewById(R.id.use_info);
        moneyEdit = findViewById(R.id.money_number_et);
        // The phone-class keypad still allows characters such as '+', '*' and '#', so the amount
        // watcher and the submit regex do the actual filtering.
        moneyEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        accountEdit = findViewById(R.id.account_et);
        remarkEdit = findViewById(R.id.remark_et);
        transferButton = findViewById(R.id.transfer_btn);
        transferAllText = findViewById(R.id.transfer_all_tv);
    }

    public void bindEvents() {

        //点击空白区域隐藏软键盘
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideCurrentKeyboard();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        transferAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the text fires the amount watcher, which keeps at most two decimals, so
                // a limit with more places is cut there.
                moneyEdit.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
            }
        });

        useInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View notUse) {

                String info = getString(R.string.wallet_transfer_get_mmk_info);
                // Shows the fixed usage text in the shared information dialog.
                dialogs(1, info);
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: network, account, empty or "0" amount, number
                // format, limit, remark. The first one that fails shows a toast and stops the
                // submit.
                if (NetworkUtils.isNetworkAvailable(context)) {


                    if (StringUtils.isBlank(accountEdit.getText().toString())) {

                        ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_account_placeholder));
                    } else {

                        if (("").equals(moneyEdit.getText().toString()) || "0".equals(moneyEdit.getText().toString())) {

                            ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_money_wranning));

                        } else {

                            // Allows an optional '+' followed by digits with an optional dot and
                            // fraction, or by a dot and digits: "12.5", "12." and ".5" match,
                            // while "1.2.3" and "-5" do not.
                            if (!moneyEdit.getText().toString().matches("\\+?(\\d+\\.?\\d*|\\.\\d+)")) {

                                ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_inputmoney_wranning));
                            } else {

                                // Compared as doubles: with a limit of 100.00 and input "100.5",
                                // 100.5 > 100.0, so the submit is rejected.
                                if (Double.parseDouble(moneyEdit.getText().toString()) > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {

                                    ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_errormoney_wranning));
                                } else {
                                
                                    if (StringUtils.isBlank(remarkEdit.getText().toString())) {

                                        ToastUtil.showCenterToast(context, getString(R.string.remark_placeholder));

                                    } else {
                                        // Trimmed here and again in the commit methods, so leading
                                        // and trailing spaces never reach the server.
                                        String payeeUsername = accountEdit.getText().toString().trim();

                                        // From here the button stays disabled until a failure
                                        // path, a popup dismissal or the PIN dialog's delete icon
                                        // enables it again.
                                        queryPayeeInfo(payeeUsername);
                                    }


                                }
                            }

                        }
                    }

                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }

            }
        });
        moneyEdit.addTextChangedListener(watcher);
    }

    /**
     * Set only by a successful payee lookup; showNameDialog reads it to build the name challenge.
     */
    private String payeeName;

    /**
     * Keeps the amount field to digits, sign and dot, and limits it to two decimals.
     */
    private TextWatcher watcher = new TextWatcher() {

        int editStart;
        int editEnd;
        int textLength;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {


                // Text that fails both isInteger and isDouble, such as "12a", clears the whole
                // field; that setText fires this watcher again with empty text.
                if (!isInteger(moneyEdit.getText().toString()) && !isDouble(moneyEdit.getText().toString())) {

                    if (!"".equals(moneyEdit.getText().toString().trim())) {
                        moneyEdit.setText("");
                    }

                }
                // Both branches rewrite the same label with the same value, so the limit stays
                // visible whatever the field holds.
                canWithdrawText.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());


            } else if (s.length() == 0) {
                canWithdrawText.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
            }

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the length before each edit.
            textLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Records the cursor range so the character just typed can be removed.
            editStart = moneyEdit.getSelectionStart();
            editEnd = moneyEdit.getSelectionEnd();
            if (moneyEdit.getText().toString().contains(".")) {
                // Counts the characters after the dot: for "12.345" that is 6 - 1 - 2 = 3, which
                // is more than 2, so the last typed character is deleted and "12.34" is left when
                // typing at the end.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s.delete(editStart - 1, editEnd);
                    // setText fires the watcher again; the trimmed text now has two decimals, so
                    // no further delete happens, and the cursor is moved to the end.
                    moneyEdit.setText(s);
                    moneyEdit.setSelection(s.length());
                }
            }
        }
    };

    /**
     * Asks the user to type the payee's first character as proof they know who they are paying.
     * payeeName must be non-empty, or the substring calls below throw.
     */
    private void showNameDialog() {

        contentLayout.setVisibility(View.GONE);

        String name = payeeName;
        nameDialogView = getLayoutInflater().inflate(R.layout.wallet_transfer_dialog, null);
        Button commit = (Button) nameDialogView.findViewById(R.id.btn_commit);
        Button cancel = (Button) nameDialogView.findViewById(R.id.btn_cancel);
        final EditText nameEdit = (EditText) nameDialogView.findViewById(R.id.name1);
        TextView name2 = (TextView) nameDialogView.findViewById(R.id.name2);
        TextView name3 = (TextView) nameDialogView.findViewById(R.id.name3);

        Log.i("name ", String.valueOf(name));
        Log.i("name.length() ", String.valueOf(name.length()));
        // For a name such as "ABC", name2 is shown as a middle placeholder, name3 shows "C" and
        // the expected answer is "A"; a two-character name hides the middle placeholder.
        if (name.length() >= 3) {

            name2.setVisibility(View.VISIBLE);
        } else if (name.length() == 2) {

            name2.setVisibility(View.GONE);


        }
        name3.setVisibility(View.VISIBLE);


        name3.setText(name.substring(name.length() - 1));

        Log.i("name3", name.substring(name.length() - 1));

        final String name1 = name.substring(0, 1);

        nameEdit.setText("");

        // Built at 400 by 400 and then switched to wrap content, so the inflated layout decides
        // the final size.
        popupWindow = new PopupWindow(nameDialogView, 400, 400);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow是否能响应点击事件
        popupWindow.setFocusable(true);
        //设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        //设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Runs on every dismissal (commit, cancel or outside touch) and gives the form and the
        // transfer button back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentLayout.setVisibility(View.VISIBLE);
                transferButton.setEnabled(true);
            }
        });
        //设置PopupWindow显示的位置
        popupWindow.showAtLocation((View) findViewById(R.id.rl_recommend), Gravity.CENTER,
                0, -150);


        // Focuses the answer box and opens the keyboard after showKeyboard's delay.
        showKeyboard(nameEdit);

        Log.i("walletTransfer name", String.valueOf(nameEdit.getText().toString()));

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(context)) {

                    if (StringUtils.isBlank(nameEdit.getText().toString())) {

                        Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name), Toast.LENGTH_SHORT).show();

                    } else {

                        // An exact, case-sensitive comparison with no trimming, so "A " does not
                        // match "A".
                        if (nameEdit.getText().toString().equals(name1)) {

                            // dismiss runs the dismiss listener first, which shows the form again;
                            // showTradepwdDialog then hides it behind the PIN dialog.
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

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener sets the same visibility again.
                contentLayout.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Shows the shared prompt layout with a fixed title, the given text and a single button that
     * only closes the dialog.
     */
    public void dialogs(int d, String text) {

        dialogView = LayoutInflater.from(this.context).inflate(R.layout.v9_common_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView knowBtn = (TextView) dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.warm_prompt));
        knowBtn.setVisibility(View.VISIBLE);
        intro.setText(text);
        intro.setTextSize(14);
        direction.setVisibility(View.GONE);
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });


        commonDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        commonDialog.show();
        commonDialog.setContentView(dialogView);

    }

    /**
     * Same layout as dialogs, but its button opens the trade-password setup screen before closing.
     */
    public void dialogsTradepwd(int d, String text) {

        dialogView = LayoutInflater.from(this.context).inflate(R.layout.v9_common_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView knowBtn = (TextView) dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.warm_prompt));
        knowBtn.setVisibility(View.VISIBLE);
        intro.setText(text);
        intro.setTextSize(14);
        direction.setVisibility(View.GONE);
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent toTransfer = new Intent(context, V9SettingTradepwdYzmActivity.class);
                startActivity(toTransfer);
                commonDialog.dismiss();
            }
        });


        commonDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        commonDialog.show();
        commonDialog.setContentView(dialogView);

    }

    /**
     * Points to the amount line of the PIN dialog created most recently.
     */
    TextView intro;
    /**
     * One box per PIN digit; showTradepwdDialog fills it with new views each time it runs.
     */
    private EditText[] pinEdits = new EditText[6];
    /**
     * Holds the raw PIN from confirmTradepwd until transferConfirm2505 replaces it with its MD5
     * hash.
     */
    private String tradePwd = null;


    /**
     * Builds the PIN dialog, shows the amount being sent and links the six boxes so that typing
     * moves forward on its own.
     */
    public void showTradepwdDialog() {

        contentLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        View dialog = getLayoutInflater().inflate(R.layout.v9_confirm_tradepwd, null);
        intro = (TextView) dialog.findViewById(R.id.intro);
        pinEdits[0] = dialog.findViewById(R.id.et_pin1);
        pinEdits[1] = dialog.findViewById(R.id.et_pin2);
        pinEdits[2] = dialog.findViewById(R.id.et_pin3);
        pinEdits[3] = dialog.findViewById(R.id.et_pin4);
        pinEdits[4] = dialog.findViewById(R.id.et_pin5);
        pinEdits[5] = dialog.findViewById(R.id.et_pin6);
        ImageView delete = (ImageView) dialog.findViewById(R.id.delete);

        showKeyboard(pinEdits[0]);
        // Watchers are added to the new views just found, so earlier dialogs' boxes keep no part
        // in this one.
        bindPinWatchers();

        intro.setText(getString(R.string.currency_symbol) + moneyEdit.getText().toString());

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes without sending and gives the form and the transfer button back.
                commonDialog.dismiss();
                contentLayout.setVisibility(View.VISIBLE);
                transferButton.setEnabled(true);

            }
        });

        builder.setView(dialog);
        commonDialog = builder.create();
        // Not cancelable, so the back key and outside touches do not close it; only the delete
        // icon or a successful commit leaves it.
        commonDialog.setCancelable(false);
        commonDialog.show();
    }

    private void confirmTradepwd() {

        StringBuilder tradepwd = new StringBuilder();
        for (EditText e : pinEdits
                ) {

            tradepwd.append(e.getText().toString());

        }

        // The joined length is 6 only if every box holds one character: with one box empty it is
        // 5, and nothing is sent.
        if (tradepwd.length() == 6) {
            Log.i("tradepwd", String.valueOf(tradepwd.length()));
            tradePwd = tradepwd.toString();

            transferConfirm2505();

        } else {
            return;
        }


    }

    /**
     * Requests focus at once, then opens the keyboard from a Timer thread 300 ms later; the task
     * cancels its own timer, so each call leaves no timer running.
     */
    public void showKeyboard(final EditText ed) {

        // 键盘显示
        ed.setFocusable(true);
        ed.setFocusableInTouchMode(true);
        ed.requestFocus();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ed
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed, 0);
                timer.cancel();
            }
        }, 300);
    }


    /**
     * Commits a transfer signed with MD5 over payer, payee, amount and date, with no password in
     * the request.
     */
    public void transferConfirm() {
        Date date2 = new Date();
        // Local time in this pattern; the same string is sent as requestDate and signed, so both
        // sides work from identical text.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String requestDate = simpleDateFormat.format(date2);
        String payerUsername = CrashApplication.getInstance().getCurrentUser().getUsername();
        String payeeUsername = accountEdit.getText().toString().trim();
        String monery = moneyEdit.getText().toString();
        String remark = remarkEdit.getText().toString();

        // Joins the fields in a fixed order with the separators '*', '#' and '&', then adds a
        // fixed suffix before hashing; any change in order or separators changes the signature.
        String sign = Md5Utils.md5(payerUsername + "*" + payeeUsername + "#" + monery + "&" + requestDate + "!YOUR_SIGN_SECRET");

        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/fc/user/transfer/commit2");

        Map<String, String> params = new HashMap<>();
        params.put("payerUsername", payerUsername);
        params.put("payeeUsername", payeeUsername);
        params.put("transferAmount", monery);
        params.put("remark", remark);
        params.put("requestDate", requestDate);
        params.put("sign", sign);

        Log.i("url=", url);

        // No reference to the request is kept; its results are handled only in the overridden
        // onSuccess and onError.
        new AuthRequest(this.context, Request.Method.POST, url, "wallet_transfer_commit", params, "",false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // A code of 0 means the transfer went through; any other code carries a
                    // "message" that is shown to the user.
                    if (code == 0) {
                        Intent intent = new Intent(context, V9WalletTransferSuccessActivity.class);
                        startActivity(intent);
                        V9WalletTransferActivity.this.finish();
                    } else {
                        String msg = jsonObject.getString("message");
                        ToastUtil.showCenterToast(context, msg);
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

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }
        };
    }

    /**
     * Commits the transfer with the PIN: it shows the spinner, hashes the PIN, signs with SHA-256
     * and posts the fields with the hash and an app id.
     */
    public void transferConfirm2505() {
        showDialg(getString(R.string.input_submit));

        Date date2 = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String requestDate = simpleDateFormat.format(date2);
        String payerUsername = CrashApplication.getInstance().getCurrentUser().getUsername();
        String payeeUsername = accountEdit.getText().toString().trim();
        String monery = moneyEdit.getText().toString();
        String remark = remarkEdit.getText().toString();

        // The same hash is used in the signature and in the "passwd" field; a retry goes through
        // confirmTradepwd again, which sets the raw PIN first.
        tradePwd = Md5Utils.md5(tradePwd);

        String sign = null;
        try {

            // Field order differs from transferConfirm: date, then the fixed text, then payer,
            // hashed PIN, payee and amount, joined by '&', '*' and '#'.
            sign = sha256Hex(requestDate + "@YOUR_SIGN_SECRET!" + payerUsername + "&" + tradePwd + "*" + payeeUsername + "#" + monery);


        } catch (Exception e) {
            // sha256Hex declares Exception, so any digest failure is rethrown unchecked from the
            // click path.
            throw new RuntimeException(e);
        }
        Log.i("tranfer.sign", String.valueOf(sign));


        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/fc/user/transfer/commitTransfer2505");

        Map<String, String> params = new HashMap<>();
        params.put("payerUsername", payerUsername);
        params.put("payeeUsername", payeeUsername);
        params.put("transferAmount", monery);
        params.put("remark", remark);
        params.put("requestDate", requestDate);
        params.put("sign", sign);
        params.put("passwd", tradePwd);
        params.put("appId", "YOUR_APP_ID");

        Log.i("url=", url);

        new AuthRequest(this.context, Request.Method.POST, url, "wallet_transfer_commit", params, "",false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(context, V9WalletTransferSuccessActivity.class);
                        startActivity(intent);
                        // The spinner is closed before finish, so it does not outlive the
                        // activity.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        V9WalletTransferActivity.this.finish();
                    } else {
                        String msg = jsonObject.getString("message");
                        // The PIN dialog stays open; giveFormBack clears its boxes for another
                        // try.
                        giveFormBack(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));

                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }
                    // A malformed response restores the form but keeps the PIN boxes as typed.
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
        ToastUtil.showCenterToast(context, message);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        contentLayout.setVisibility(View.VISIBLE);
        transferButton.setEnabled(true);
        // Clearing box i (with i > 0) makes its watcher move focus to box i-1, so the loop ends
        // with focus on the fifth box; the next line puts it back on the first.
        for (int i = 0; i < pinEdits.length; i++) {
            pinEdits[i].setText("");
        }
        pinEdits[0].requestFocus();
    }

    /**
     * Asks the server whether this uid's mobile number is verified. If it is, the next gate,
     * checkPasswdSet, runs; if not, phone verification opens with request code 1.
     */
    private void checkCertification() {

        showDialg(getString(R.string.member_verify_cert));
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(this.context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                // Closed before parsing, so the spinner goes away even when the response cannot be
                // read.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getBoolean("isMobileValidate")) {
                            checkPasswdSet();
                        } else {
                            // The member passed to the phone check carries only the uid and an
                            // empty mobile number.
                            Member member = new Member();
                            member.setId(CrashApplication.getInstance().getUid());
                            member.setMobilephone("");
                            Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                            intent.putExtra("member", member);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "手机验证");

                            //跳转
                            V9WalletTransferActivity.this.startActivityForResult(intent, 1);
                        }
                    } else {
                        String msg = jsonObject.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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
     * Second gate: asks whether the user has a trade password. When none exists it shows the setup
     * prompt and a toast; a nonzero code shows nothing.
     */
    private void checkPasswdSet() {
        // Reuses the spinner that checkCertification has just closed, with the same message.
        showDialg(getString(R.string.member_verify_cert));
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/fc/user/passwd/isPasswdSet?username=" + CrashApplication.getInstance().getCurrentUser().getUsername());

        new AuthRequest(this.context, Request.Method.GET, url, "isPasswdSet", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result.IsPasswdset=", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {

                        JSONObject data = jsonObject.getJSONObject("data");

                        if (!data.getBoolean("isPasswdSet")) {

                            dialogsTradepwd(0, V9WalletTransferActivity.this.getString(R.string.wallet_transfer_set_tradepwd));

                            Toast.makeText(context, getString(R.string.wallet_transfer_set_tradepwd), Toast.LENGTH_SHORT).show();

                        }
                    }

                    // Runs after both the set and not-set branches, but only when parsing has not
                    // thrown.
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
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
     * One ProgressDialog for the whole screen; calling again while it is showing only changes its
     * message.
     */
    public void showDialg(String msg) {
        if (progressDialog == null) progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Uses the decor view's token; peekDecorView returns null before the window has a decor, and
     * then nothing is done.
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View decorView = activity.getWindow().peekDecorView();

        if (decorView != null) {

            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);

        }

    }

    /**
     * Hides the keyboard only when an input method is active and a focused view with a window
     * token exists; HIDE_NOT_ALWAYS leaves a keyboard that was opened with forced display.
     */
    private void hideCurrentKeyboard() {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        boolean isOpen = inputMethodManager.isActive();

        if (isOpen && this.getCurrentFocus() != null) {

            if (this.getCurrentFocus().getWindowToken() != null) {

                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }

    }

    //根据输入框输入值作转账判断
    public static boolean isInteger(String str) {

        // An optional sign and then any number of digits, so "-12" and the empty string both
        // match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");

        return pattern.matcher(str).matches();

    }

    public static boolean isDouble(String str) {

        // An optional sign and then any mix of dots and digits, so "1.2.3" and "." match; the
        // submit regex rejects these later.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");

        return pattern.matcher(str).matches();

    }

    /**
     * Disables the button before the request so repeated taps do not send duplicate lookups. The
     * payee name is URI-encoded ("a b" becomes "a%20b"), and a code of 0 stores the payee's name
     * and id and opens the name popup.
     */
    private void queryPayeeInfo(String payeeUsername) {

        transferButton.setEnabled(false);

        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/fc/user/transfer/queryPayeeInfo?payerUserid=" + memberId + "&payeeUsername=" + Uri.encode(payeeUsername));

        Log.i("url=", url);

        new AuthRequest(V9WalletTransferActivity.this.context, Request.Method.GET, url, "queryPayeeInfo", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();

                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject jsonObject = new JSONObject(result);

                    int code = jsonObject.getInt("code");

                    if (code == 0) {

                        JSONObject data=jsonObject.getJSONObject("data");
                        payeeName = data.getString("payeeName");
                        payeeUserid=data.getInt("payeeUserid");

                        showNameDialog();

                    } else {

                        // Refusals and failures enable the button again, because no popup will be
                        // dismissed to do it.
                        transferButton.setEnabled(true);

                        String msg = jsonObject.getString("message");
                        ToastUtil.showCenterToast(context, msg);

                    }

                } catch (Exception e) {

                    transferButton.setEnabled(true);

                    e.printStackTrace();

                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));

                }
            }

            @Override
            public void onError(VolleyError error) {

                transferButton.setEnabled(true);

                error.printStackTrace();

                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));

            }
        };

    }

    /**
     * Goes through Double.toString so the decimal text is multiplied: mul(0.1, 3) gives 0.3, where
     * plain double math gives 0.30000000000000004.
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * Divides by one at the given scale with HALF_UP: round(2.345, 2) takes "2.345" to 2.35. A
     * negative scale throws IllegalArgumentException.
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
     * Subtracts through BigDecimal and floors the result at zero: sub(5.0, 7.5) gives 0.0 and
     * sub(7.5, 5.0) gives 2.5. A null argument throws NullPointerException on toString.
     */
    public Double sub(final Double v1, final Double v2) {

        final BigDecimal b1 = new BigDecimal(v1.toString());
        final BigDecimal b2 = new BigDecimal(v2.toString());
        if (b1.subtract(b2).doubleValue() < 0) {
            return 0.0;
        } else {
            return b1.subtract(b2).doubleValue();
        }
    }

    /**
     * Two lowercase hex digits per byte; Formatter treats a Byte as unsigned here, so -1 becomes
     * "ff" and 10 becomes "0a".
     */
    private static String toHex(byte[] hash) {

        StringBuilder hexString = new StringBuilder(hash.length * 2);

        for (byte b : hash) {

            String hex = String.format("%02x", b);

            hexString.append(hex);

        }

        return hexString.toString();

    }

    /**
     * Hashes the UTF-8 bytes of the input; the 32-byte SHA-256 digest becomes a 64-character hex
     * string.
     */
    public static String sha256Hex(String input) throws Exception {

        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        byte[] bytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));

        return toHex(bytes);

    }

    /**
     * Chains the six boxes. A box reaching exactly one character moves focus to the next, or calls
     * confirmTradepwd if it is the last; an emptied box moves focus back one place.
     */
    private void bindPinWatchers() {

        for (int i = 0; i < pinEdits.length; i++) {

            final int index = i;

            pinEdits[i].addTextChangedListener(new TextWatcher() {

                @Override

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override

                public void afterTextChanged(Editable s) {

                    // Acts only at a length of exactly one; longer text, if the layout allows it,
                    // neither moves focus nor confirms.
                    if (s.length() == 1) {

                        if (index < pinEdits.length - 1) {

                            pinEdits[index + 1].requestFocus();

                        } else {

                            // 最后一格，自动触发确认

                            confirmTradepwd();

                        }

                    } else if (s.length() == 0 && index > 0) {

                        // Box 0 has no box before it, so emptying it leaves focus where it is.
                        pinEdits[index - 1].requestFocus();

                    }

                }

            });

        }

    }


}
