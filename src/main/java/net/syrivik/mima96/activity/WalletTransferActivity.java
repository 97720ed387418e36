/*
 * Runs a wallet-to-user transfer screen: it checks the amount, payee account and remark, looks up
 * the payee, asks the user to type the first character of the payee's name, then posts the
 * transfer. A tap on transferLayout validates the form and calls queryPayee, whose success stores
 * payeeName and payeeUserId and opens showConfirmDialog. The popup's commit button calls showDialg
 * and then transferConfirm, which opens the success screen or calls restoreForm on failure. The
 * UserConsume passed in as the "consume" extra supplies the maximum amount for the label, the
 * "all" shortcut and the upper bound. initView must run before bindEvents because the listeners
 * attach to the views it binds.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账(Transfer)类
 */
public class WalletTransferActivity extends Activity {
    /**
     * Read from CrashApplication in onCreate and sent as the payer id in both the lookup and the
     * commit request.
     */
    public int memberId;
    /**
     * Set only by a successful queryPayee; transferConfirm sends it as the payee id.
     */
    public int payeeUserId;
    /**
     * Set by queryPayee and read by showConfirmDialog, which needs at least one character to build
     * the name hints.
     */
    public String payeeName;

    public Context context;
    public ProgressDialog progressDialog;
    /**
     * Taken from the "consume" intent extra; its getMaxWithdrawalAmount feeds the label, the
     * "transfer all" shortcut and the over-limit check.
     */
    public UserConsume consume;

    public ProgressBar progressBar;

    public LinearLayout rootLayout;
    public ImageButton backButton;
    public LinearLayout contentLayout;
    public EditText moneyEdit;
    public TextView canWithdrawText;
    public TextView useInfoText;
    public EditText accountEdit;
    public RelativeLayout bankLayout;
    public RelativeLayout transferLayout;
    public TextView transferButton;
    public EditText remarkEdit;

    public TextView transferAllText;

    public AlertDialog alertDialog;

    public View vipDialogView;
    public AlertDialog vipDialog;

    public View transferDialogView;
    public PopupWindow transferPopup;

    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        bankLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bank);
        canWithdrawText = (TextView) findViewById(R.id.can_withdraw_number_tv);
        useInfoText = (TextView) findViewById(R.id.use_info);
        moneyEdit = (EditText) findViewById(R.id.money_number_et);
        // The phone-style input type gives a numeric keypad; the strict format check happens on
        // submit, and the watcher limits the decimal places.
        moneyEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        accountEdit = (EditText) findViewById(R.id.account_et);
        remarkEdit = (EditText) findViewById(R.id.remark_et);

        transferButton = (TextView) findViewById(R.id.transfer_btn);
        transferAllText = (TextView) findViewById(R.id.transfer_all_tv);
        transferLayout = (RelativeLayout) findViewById(R.id.relativeLayout_transfer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan mode shifts the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.wallet_transfer);
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;

        Intent intent = this.getIntent();
        // The caller must supply a UserConsume under "consume"; the label set at the end of
        // onCreate dereferences it and would throw on null.
        consume = (UserConsume) intent.getSerializableExtra("consume");

        initView();
        bindEvents();
        canWithdrawText.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());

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
     * 注册监听器
     */
    public void bindEvents() {

        // Tapping the background closes the soft keyboard.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        transferAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fills the field with the maximum; the submit checks still run when the
                // transfer is tapped.
                moneyEdit.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
            }
        });

        //弹窗
        useInfoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getString(R.string.wallet_transfer_get_mmk_info);
                dialogs(1, message);
            }
        });

        //转账
        transferLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: network, account, non-empty and not "0", number
                // format, upper limit, remark. The first failure shows a toast and stops, and only
                // a fully valid form reaches queryPayee.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (StringUtils.isBlank(accountEdit.getText().toString())) {
                        ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_account_placeholder));
                        return;
                    } else if ("".equals(moneyEdit.getText().toString()) || "0".equals(moneyEdit.getText().toString())) {
                        ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_money_wranning));
                        return;
                    } else if (!moneyEdit.getText().toString().matches("\\+?(\\d+\\.?\\d*|\\.\\d+)")) {
                        ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_inputmoney_wranning));
                        return;
                    }else if ( Double.parseDouble(moneyEdit.getText().toString()) > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                        ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_errormoney_wranning));
                        return;
                    } else if (StringUtils.isBlank(remarkEdit.getText().toString())) {
                        ToastUtil.showCenterToast(context, getString(R.string.remark_placeholder));
                        return;
                    } else {
                        // The account is trimmed before the lookup; the blank check above already
                        // rejected whitespace-only input.
                        String payeeUsername = accountEdit.getText().toString().trim();
                        queryPayee(payeeUsername);
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        // The watcher field is set up when the activity object is constructed, so it already
        // exists when this runs.
        moneyEdit.addTextChangedListener(watcher);
    }

    /**
     * 弹出说明对话框
     *
     * @param type    对话框类型
     * @param content 内容
     */
    public void dialogs(int type, String content) {
        // Each call inflates a new view and builds a new AlertDialog stored in vipDialog, so the
        // "know" button always dismisses the most recently shown dialog.
        LayoutInflater inflater = LayoutInflater.from(context);
        vipDialogView = inflater.inflate(R.layout.count_vip_dialog, null);
        TextView quit = (TextView) vipDialogView.findViewById(R.id.know);
        TextView cancel = (TextView) vipDialogView.findViewById(R.id.direction);
        TextView intro = (TextView) vipDialogView.findViewById(R.id.intro);
        TextView title = (TextView) vipDialogView.findViewById(R.id.title);
        title.setText(getString(R.string.warm_prompt));
        quit.setVisibility(View.VISIBLE);

        intro.setText(content);
        intro.setTextSize(14);
        cancel.setVisibility(View.GONE);

        quit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               vipDialog.dismiss();
            }
        });
        vipDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();

        vipDialog.show();
        // The content view is set after show(), once the dialog window exists, replacing the
        // builder's default layout.
        vipDialog.setContentView(vipDialogView);
    }

    /**
     * 判断是否为double
     */
    public static boolean isDouble(String str) {
        // Accepts any run of digits and dots after an optional sign, so "", "-", "1.2.3" and "..."
        // all match.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    public static boolean isInteger(String str) {
        // An optional sign followed by zero or more digits, so "" and "+" also match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 隐藏指定Activity的软键盘
     */
    public static void hideKeyboard(Activity activity) {
        // peekDecorView returns null if the window's decor view has not been created yet, hence
        // the check before using its token.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 精确乘法
     */
    public static double mul(double v1, double v2) {
        // Going through Double.toString gives BigDecimal the short decimal text ("0.1") rather
        // than the exact binary value, so mul(0.1, 3) returns 0.3 instead of 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 四舍五入到指定小数位数
     */
    public static double round(double value, int scale) {
        // A negative scale is rejected before any arithmetic.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(value));
        BigDecimal one = new BigDecimal("1");
        // Dividing by one at the requested scale with HALF_UP rounds the value: round(2.345, 2)
        // gives 2.35, and round(2.344, 2) gives 2.34.
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 输入框变化监听器
     */
    public TextWatcher watcher = new TextWatcher() {
        public int selectionStart;
        public int selectionEnd;
        public int inputCount;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the text length before each edit.
            inputCount = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both branches rewrite the allowance label with the same maximum, so it stays current
            // whatever the field holds.
            if(s.length() > 0){
                if(!isInteger(moneyEdit.getText().toString()) && !isDouble(moneyEdit.getText().toString())){
                    if(!"".equals(moneyEdit.getText().toString().trim())){
                    }else{
                        moneyEdit.setText("");
                    }
                }
                canWithdrawText.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());

            } else if(s.length() == 0){
                canWithdrawText.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // After an edit the caret sits just after the character that was typed, which is the
            // one removed below.
            selectionStart = moneyEdit.getSelectionStart();
            selectionEnd = moneyEdit.getSelectionEnd();

            // 小数点后最多保留两位
            if (moneyEdit.getText().toString().contains(".")) {
                // The count of digits after the dot is length - 1 - indexOf("."): for "12.345"
                // that is 6 - 1 - 2 = 3, which is more than 2, so the character before the caret
                // is deleted, giving "12.34" when typing at the end. setText fires the watcher
                // again, but the shortened text no longer has more than two decimals, so it stops
                // there.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s.delete(selectionStart - 1, selectionEnd);
                    moneyEdit.setText(s);
                    // setText resets the caret, so it is moved back to the end.
                    moneyEdit.setSelection(s.length()); //设置光标在最后
                }
            }
        }
    };


    //查询收款人信息
    public final void queryPayee(String payeeUsername) {
        // Stays disabled through the lookup; every failure path below enables it again.
        transferButton.setEnabled(false);
        String encodedUsername;
        try {
            // Encoding keeps names with spaces, "&" or non-ASCII characters as a single query
            // value. UTF-8 must be supported on every Java platform, so the raw fallback only
            // satisfies the checked exception.
            encodedUsername = URLEncoder.encode(payeeUsername, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedUsername = payeeUsername;
        }
        String url = "https://api.service.example/apiv3/app/a2i/fc/user/transfer/queryPayeeInfo?payerUserid=" + memberId + "&payeeUsername=" + encodedUsername;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "queryPayeeInfo", false) {
            @Override
            public void onError(VolleyError error) {
                transferButton.setEnabled(true);
                error.printStackTrace();
                ToastUtil.showCenterToast(context, WalletTransferActivity.this.getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 0 means the payee was found; any other code shows the server's message.
                    // A missing key throws JSONException, which the catch below handles.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The id key is "payeeUserid", with a lowercase "id". Both values must be
                        // stored before the popup opens because showConfirmDialog and
                        // transferConfirm read them from the fields.
                        payeeName = data.getString("payeeName");
                        payeeUserId = data.getInt("payeeUserid");
                        //调取弹窗
                        showConfirmDialog();
                    } else {
                        transferButton.setEnabled(true);
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    transferButton.setEnabled(true);
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context, WalletTransferActivity.this.getString(R.string.input_submit_failed));
                }
            }
        };
    }

    //转账确认弹窗
    public final void showConfirmDialog() {
        // The form is hidden while the popup is up; the cancel button or a failed commit shows it
        // again.
        contentLayout.setVisibility(View.GONE);

        // A new popup view is inflated on every lookup, so each confirmation starts with an empty
        // name field.
        transferDialogView = this.getLayoutInflater().inflate(R.layout.wallet_transfer_dialog, null);
        String payname = payeeName;

        Button btnCommit = (Button) transferDialogView.findViewById(R.id.btn_commit);
        Button btnCancel = (Button) transferDialogView.findViewById(R.id.btn_cancel);

        final EditText editText = (EditText) transferDialogView.findViewById(R.id.name1);
        TextView name2 = (TextView) transferDialogView.findViewById(R.id.name2);
        TextView name3 = (TextView) transferDialogView.findViewById(R.id.name3);

        Log.i("name ", String.valueOf(payname));
        Log.i("name.length() ", String.valueOf(payname.length()));

        // Name hints: name3 always shows the last character, and name2 is shown for names of three
        // or more characters and hidden for two. For example, "Maria" shows name2 and "a", while
        // "Li" hides name2 and shows "i". For a one-character name, name2 keeps its layout
        // default.
        if (payname.length() >= 3) {
            name2.setVisibility(View.VISIBLE);
        } else if (payname.length() == 2) {
            name2.setVisibility(View.GONE);
        }
        name3.setVisibility(View.VISIBLE);

        String lastChar;
        lastChar = payname.substring(payname.length() - 1);
        name3.setText(lastChar);
        Log.i("name3", payname.substring(payname.length() - 1));

        // The user must type exactly this first character; the comparison is case-sensitive and
        // untrimmed, so "Maria" requires "M".
        final String name_1 = payname.substring(0, 1);
        editText.setText("");

        // 创建PopupWindow弹出窗体，宽高自适应内容
        transferPopup = new PopupWindow(transferDialogView, 400, 400);
        transferPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        transferPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可获取焦点
        transferPopup.setFocusable(true);
        // 点击外部自动消失，必须设置setBackgroundDrawable
        transferPopup.setOutsideTouchable(true);
        transferPopup.setBackgroundDrawable(new BitmapDrawable());
        // The popup is centred on the rl_recommend view and raised by 150 pixels.
        transferPopup.showAtLocation((View) findViewById(R.id.rl_recommend), Gravity.CENTER, 0, -150);

        // The keyboard is asked for after a short delay; see showKeyboard.
        showKeyboard(editText);

        Log.i("walletTransfer name", editText.getText().toString());
        //确认收款人姓名
        btnCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (StringUtils.isBlank(editText.getText().toString())) {
                        Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name), Toast.LENGTH_SHORT).show();
                    } else {
                        if (editText.getText().toString().equals(name_1)) {
                            // The progress dialog is shown before the request starts, and the
                            // popup is closed right after. The form stays hidden until restoreForm
                            // runs or the activity finishes.
                            showDialg();
                            //转账确认
                            transferConfirm();
                            transferPopup.dismiss();
                        } else {
                            Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //返回
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling shows the form again so the user can edit the amount or payee.
                contentLayout.setVisibility(View.VISIBLE);
                transferPopup.dismiss();
            }
        });
    }

    public void showDialg() {
        // The dialog is created lazily and reused across attempts, so restoreForm can dismiss the
        // same instance.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    /**
     * Called on every commit failure. It closes the progress dialog and shows the form that
     * showConfirmDialog hid; the null check covers the case where showDialg never ran.
     */
    private void restoreForm() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    //转账确认
    public void transferConfirm() {
        String url = "https://api.service.example/apiv3/app/a2i/fc/user/transfer/commit";
        url = UrlBuilder.appendAppParams(url);
        // The amount and remark are read from the fields again at commit time, as raw untrimmed
        // text. The payee id comes from the earlier lookup.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("payerUserid", String.valueOf(memberId));
        headerParams.put("payeeUserid", String.valueOf(payeeUserId));
        headerParams.put("transferAmount", moneyEdit.getText().toString());
        headerParams.put("remark", remarkEdit.getText().toString());

        Log.i("url=", url);

        new AuthRequest(context, Request.Method.POST, url, "wallet_transfer_commit", headerParams, "", false) {
            @Override
            public void onError(VolleyError error) {
                restoreForm();
                error.printStackTrace();
                ToastUtil.showCenterToast(context, WalletTransferActivity.this.getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // On success the success screen opens and this activity finishes, so Back does
                    // not return to the filled-in form.
                    if (code == 0) {
                        Intent intentTransferSuccess = new Intent(context, WalletTransferSuccessActivity.class);
                        WalletTransferActivity.this.startActivity(intentTransferSuccess);
                        WalletTransferActivity.this.finish();
                    } else {
                        // Any non-zero code brings the form back and shows the server's message.
                        restoreForm();
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    restoreForm();
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context, WalletTransferActivity.this.getString(R.string.input_submit_failed));
                }
            }
        };
    }

    /**
     * 精确减法，结果小于0时返回0
     */
    public Double sub(Double v1, Double v2) {
        // Both values go through toString for exact decimal subtraction, and negative results are
        // clamped to zero. For example, sub(0.3, 0.1) gives 0.2 and sub(1.0, 2.5) gives 0.0. A
        // null argument throws.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        if (b1.subtract(b2).doubleValue() < 0) {
            return 0.00;
        } else {
            return b1.subtract(b2).doubleValue();
        }
    }

    /**
     * 聚焦输入框并延时弹出软键盘
     */
    public void showKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The one-shot Timer waits 300 ms after focus is requested, asks the input method to show
        // the keyboard, then cancels itself so its background thread ends.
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
     * 隐藏键盘
     */
    public final void hideSoftKeyboard() {

        // 获取输入方法的管理者
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 判断当前输入法是不是打开的
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            // 直接强制隐藏当前输入法
            if (getCurrentFocus().getWindowToken() != null) {
                // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
