/*
 * Collects a payee account, an amount and a remark, checks them, looks the payee up on the server,
 * asks the user to confirm the payee's name in a popup, then posts a signed transfer and opens a
 * success screen. Control runs from the submit listener into queryPayee, whose success stores
 * payeeName and payeeUserId and calls showPayeeConfirmDialog, whose commit button calls showDialg
 * and then transferConfirm. The submit button stays disabled from the lookup until a failure,
 * cancel or dismissal turns it back on, and contentLl is hidden while the popup or progress dialog
 * is up. The UserConsume passed in the Intent supplies the maximum amount used by the label, the
 * transfer-all shortcut and the limit check.
 */
package net.syrivik.mima96.activity.wallet.mas;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.wallet.V9WalletTransferSuccessActivity;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one wallet transfer; its fields are shared between the click listeners and the
 * asynchronous request callbacks.
 */
public class V9MasWalletTransferActivity extends Activity {
    public EditText accountEt;        //收款账号
    public EditText moneyNumberEt;     //转出金额
    public EditText remarkEt;          //订单备注
    public Button transferBtn;         //提交按钮
    public TextView canWithdrawView;
    public TextView currencyView;
    public TextView transferAllView;
    public TextView useInfoView;
    public TextView titleView;
    public LinearLayout contentLl;
    public LinearLayout linearLayout;
    public ProgressBar progressBar;
    /**
     * Must be present in the launching Intent under "consume"; onCreate reads it at once, so a
     * missing extra ends in a NullPointerException.
     */
    public UserConsume consume;
    public AlertDialog commonDialog;
    public AlertDialog dialog;
    /**
     * Rebuilt each time the payee is confirmed; its dismiss listener checks progressDialog to
     * decide whether to restore the form.
     */
    public PopupWindow popupWindow;
    /**
     * Null until the first commit; showDialg creates it once and reuses it afterwards.
     */
    public ProgressDialog progressDialog;    //进度框
    public Context context;
    /**
     * Sent as payerUserid in the payee lookup.
     */
    public int memberId;
    public View commonDialogView, walletDialogView;
    /**
     * Both set only by a successful payee lookup, before the confirmation popup is built.
     */
    public String payeeName;
    public int payeeUserId;
    public ImageButton backBtn;

    /**
     * Building each BigDecimal from Double.toString multiplies the decimal forms, so mul(0.1, 3)
     * gives 0.3 instead of 0.30000000000000004.
     */
    public static double mul(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.multiply(b2).doubleValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window so the focused field stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.v9_wallet_transfer);
        //设置状态栏文字颜色
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        // Read before initView and bindEvents because the listeners and the label below use it.
        consume = (UserConsume) getIntent().getSerializableExtra("consume");
        initView();
        bindEvents();
        // Needs canWithdrawView, so it must follow initView.
        canWithdrawView.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
    }

    /**
     * Wires all listeners; must run after initView, or every view field is still null.
     */
    public void bindEvents() {
        // Tapping the background closes the keyboard.
        this.linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftInput();
            }
        });
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                V9MasWalletTransferActivity.this.finish();
            }
        });

        transferAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text also fires the amount watcher, which trims it to two decimals.
                moneyNumberEt.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
            }
        });

        useInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getString(R.string.wallet_transfer_get_mmk_info);
                dialogs(1, msg);
            }
        });

        //提交
        transferBtn.setOnClickListener(new View.OnClickListener() {
            // Checks run in a fixed order (network, blank account, empty or "0" amount, number
            // format, above the maximum, blank remark); the first failure shows a centred toast
            // and stops, and only input that passes all of them reaches the payee lookup.
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (StringUtils.isBlank(accountEt.getText().toString())) {
                        ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_account_placeholder));
                    } else if ("".equals(moneyNumberEt.getText().toString())
                            || "0".equals(moneyNumberEt.getText().toString())) {
                        ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_money_wranning));
                    } else if (moneyNumberEt.getText().toString().matches("\\+?(\\d+\\.?\\d*|\\.\\d+)")) {
                        // Compared as doubles, so a maximum of 100.5 with input "100.50" counts as
                        // equal and is allowed.
                        if (Double.parseDouble(moneyNumberEt.getText().toString()) >
                                Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                            ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_errormoney_wranning));
                        } else if (StringUtils.isBlank(remarkEt.getText().toString())) {
                            ToastUtil.showCenterToast(context, getString(R.string.remark_placeholder));
                        } else {
                            // The account is trimmed here and trimmed again when the transfer is
                            // posted.
                            String username = accountEt.getText().toString().trim();
                            queryPayee(username);
                        }
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_inputmoney_wranning));
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        // 金额输入监控事件
        moneyNumberEt.addTextChangedListener(watcher);
    }

    /**
     * Limits the amount to two decimals and clears text that is not numeric; the label refresh
     * keeps the maximum on screen.
     */
    public TextWatcher watcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private int pendingCount;

        // Keeps at most two digits after the first point: for "12.345" the length 6 minus the
        // point index 2 is 4, over 3, so the character before the cursor is removed; the setText
        // call fires the watcher again, and "12.34" gives 5 minus 2 = 3, which stops the loop.
        public void afterTextChanged(Editable s) {
            selectionStart = moneyNumberEt.getSelectionStart();
            selectionEnd = moneyNumberEt.getSelectionEnd();
            if (moneyNumberEt.getText().toString().contains(".")) {
                if (s.length() - s.toString().indexOf(".") > 3) {
                    // With no selection this removes only the character just typed, one before the
                    // cursor.
                    s.delete(selectionStart - 1, selectionEnd);
                    moneyNumberEt.setText(s);
                    // setText moves the cursor, so it is put back at the end.
                    moneyNumberEt.setSelection(s.length());
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Clears the field when the text fits neither isInteger nor isDouble, e.g. "1*2" typed
        // from the phone keypad; clearing re-enters this method with empty text and takes the
        // length-zero branch.
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() > 0) {
                if (!isInteger(moneyNumberEt.getText().toString()) && !isDouble(moneyNumberEt.getText().toString())) {
                    // Text made only of spaces fails both patterns but trims to empty, so it is
                    // left as is.
                    if (!"".equals(moneyNumberEt.getText().toString().trim())) {
                        moneyNumberEt.setText("");
                    }
                }
                canWithdrawView.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
            } else if (s.length() == 0) {
                canWithdrawView.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
            }

        }
    };

    /**
     * 判断是否为整数
     */
    public static boolean isInteger(String str) {
        // Optional sign, then zero or more digits, so "" and "-" also match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断是否为浮点数
     */
    public static boolean isDouble(String str) {
        // Optional sign, then any mix of digits and points, so ".5" and "+3." match.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Shows a one-button notice with the given text; the direction view is hidden and the
     * acknowledge view dismisses the dialog.
     */
    public void dialogs(int flag, String toast) {
        commonDialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView title = (TextView) commonDialogView.findViewById(R.id.title);
        TextView content = (TextView) commonDialogView.findViewById(R.id.intro);
        TextView failureTv = (TextView) commonDialogView.findViewById(R.id.direction);
        TextView successTv = (TextView) commonDialogView.findViewById(R.id.know);
        title.setText(getString(R.string.warm_prompt));
        successTv.setVisibility(View.VISIBLE);
        content.setText(toast);
        content.setTextSize(14f);
        failureTv.setVisibility(View.GONE);

        successTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        // setContentView comes after show because AlertDialog installs its own layout when it is
        // first shown, which would replace a view set earlier.
        commonDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        commonDialog.show();
        commonDialog.setContentView(commonDialogView);
    }

    /**
     * Looks up every view used elsewhere; bindEvents and onCreate depend on these fields being
     * set.
     */
    public void initView() {
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.txtAppTitle);
        //设置标题
        titleView.setText(R.string.sg_wallet_my);
        contentLl = (LinearLayout) findViewById(R.id.content_ll);
        canWithdrawView = (TextView) findViewById(R.id.can_withdraw_number_tv);
        currencyView = (TextView) findViewById(R.id.money_img);
        currencyView.setText(getString(R.string.currency_symbol_my));
        useInfoView = (TextView) findViewById(R.id.use_info);
        moneyNumberEt = (EditText) findViewById(R.id.money_number_et);
        // Gives a dial-pad style keyboard, and the amount watcher discards any text that is not a
        // number.
        moneyNumberEt.setInputType(InputType.TYPE_CLASS_PHONE);
        accountEt = (EditText) findViewById(R.id.account_et);
        remarkEt = (EditText) findViewById(R.id.remark_et);
        transferBtn = (Button) findViewById(R.id.transfer_btn);
        transferAllView = (TextView) findViewById(R.id.transfer_all_tv);
    }

    /**
     * peekDecorView returns null before the window's decor exists, and then nothing is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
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
     * Uses the focused view's window token; with no focus or no token the keyboard is left alone.
     */
    public final void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Disabled first so repeated taps cannot start more lookups; every failure path below
     * re-enables it, while success leaves that to the popup.
     */
    public final void queryPayee(String username) {
        transferBtn.setEnabled(false);
        // Uri.encode keeps spaces and symbols in the username from breaking the query, e.g. "a
        // b&c" becomes "a%20b%26c".
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/my/app/fc/user/transfer/queryPayeeInfo?payerUserid=" + memberId + "&payeeUsername=" + Uri.encode(username));
        Log.i("url=", url);
        // The answer arrives in one of the two overrides below, onError for transport failures and
        // onSuccess with the response body.
        new AuthRequest(context, Request.Method.GET, url, "queryPayeeInfo", false) {
            @Override
            public void onError(VolleyError error) {
                transferBtn.setEnabled(true);
                error.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }


            @Override
            public void onSuccess(String t) {
                Log.i("TAG", "onMySuccess: " + t);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject oData = new JSONObject(t);
                    // A code of 0 means the payee exists; any other code shows the server's
                    // message and lets the user retry.
                    if (oData.getInt("code") == 0) {
                        JSONObject object = oData.getJSONObject("data");
                        payeeName = object.getString("payeeName");
                        payeeUserId = object.getInt("payeeUserid");
                        showPayeeConfirmDialog();
                    } else {
                        transferBtn.setEnabled(true);
                        ToastUtil.showCenterToast(context, oData.getString("message"));
                    }
                } catch (Exception e) {
                    transferBtn.setEnabled(true);
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                }
            }
        };
    }

    /**
     * Hides the form and shows a popup that reveals the payee name's last character and asks the
     * user to type its first: "ABC" shows the middle marker and "C" and expects "A", while "AB"
     * hides the middle marker and expects "A"; an empty name makes substring throw, which
     * queryPayee's catch reports.
     */
    public final void showPayeeConfirmDialog() {
        contentLl.setVisibility(View.GONE);
        final String name = payeeName;
        walletDialogView = getLayoutInflater().inflate(R.layout.wallet_transfer_dialog, null);
        Button btn_commit = (Button) walletDialogView.findViewById(R.id.btn_commit);
        Button btn_cancel = (Button) walletDialogView.findViewById(R.id.btn_cancel);
        final EditText nameEt = (EditText) walletDialogView.findViewById(R.id.name1);
        TextView name2 = (TextView) walletDialogView.findViewById(R.id.name2);
        TextView name3 = (TextView) walletDialogView.findViewById(R.id.name3);
        Log.i("name ", String.valueOf(name));
        Log.i("name.length() ", String.valueOf(name.length()));
        if (name.length() >= 3) {
            name2.setVisibility(View.VISIBLE);
        } else if (name.length() == 2) {
            name2.setVisibility(View.GONE);
        }
        name3.setVisibility(View.VISIBLE);
        name3.setText(name.substring(name.length() - 1));
        Log.i("name3", name.substring(name.length() - 1));
        // The typed text must equal this single character exactly, case included.
        final String confirmName = name.substring(0, 1);
        //每次都清空一下
        nameEt.setText("");
        // 构造一个PopupWindow窗体
        popupWindow = new PopupWindow(walletDialogView, 400, 400);
        // The 400 by 400 size given above is replaced by wrap content.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets outside touches and the back key dismiss the popup on older
        // platform releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Restores the form only when no progress dialog is showing; commit shows the progress
        // dialog before dismissing, so the form stays hidden while the transfer runs.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    contentLl.setVisibility(View.VISIBLE);
                    transferBtn.setEnabled(true);
                }
            }
        });
        // 弹出窗口显示,第一个参数是PopupWindow的parent view,第二个参数是PopupWindow相对父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），第三四个参数是x和y的偏移大小
        popupWindow.showAtLocation((View) findViewById(R.id.rl_recommend), Gravity.CENTER, 0, -150);
        showKeyboard(nameEt);
        Log.i("walletTransfer name", nameEt.getText().toString());
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (!StringUtils.isBlank(nameEt.getText().toString())) {
                        if (nameEt.getText().toString().equals(confirmName)) {
                            // Order matters: the progress dialog must be showing before dismiss
                            // fires the listener above, or the form and button would come back
                            // mid-transfer.
                            showDialg();
                            transferConfirm();
                            popupWindow.dismiss();
                        } else {
                            Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener also restores the form and re-enables the submit button.
                contentLl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Reuses one ProgressDialog across commits.
     */
    public void showDialg() {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
        }
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    /**
     * Focuses the field now and asks the input method to show 300 ms later on the timer's own
     * thread; the timer is cancelled after that one run so its thread ends.
     */
    public void showKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();// 获取焦点
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 300);
    }

    /**
     * 提供（相对）精确的减法运算，差为负数时返回0。
     *
     * @param v1 被减数
     * @param v2 减数
     */
    public Double sub(Double v1, Double v2) {
        // Built from toString so the decimal forms are subtracted: sub(0.3, 0.1) gives 0.2, and
        // sub(1.0, 2.5) gives -1.5, returned as 0.0; a null argument throws on toString.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        double result = b1.subtract(b2).doubleValue();
        if (result < 0) {
            return 0.0;
        }
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Dividing by 1 at the wanted scale rounds half up, so round(2.345, 2) gives 2.35; a negative
     * scale throws IllegalArgumentException.
     */
    public static double round(double value, int scale) {// 四舍五入
        if (scale < 0) throw new IllegalArgumentException(
                "The scale must be a positive integer or zero");
        BigDecimal b1 = new BigDecimal(Double.toString(value));
        BigDecimal b2 = new BigDecimal("1");
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Posts the transfer with a sign the server can check; the same requestDate string is both
     * signed and sent.
     */
    public void transferConfirm() {
        Date requestdate = new Date();
        // Formatted in the device's default time zone, to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String requestDate = sdf.format(requestdate);
        String payerUsername = CrashApplication.getInstance().getCurrentUser().getUsername();
        String payeeUserName = accountEt.getText().toString().trim();
        // payerPassword holds the untrimmed amount text and is sent as transferAmount.
        String payerPassword = moneyNumberEt.getText().toString();
        String remark = remarkEt.getText().toString();
        // The sign input joins payer, payee, amount and date with "*", "#" and "&" and ends with a
        // constant suffix; changing any separator or the order changes the MD5 result.
        String encryptStr = payerUsername + "*" + payeeUserName + "#" + payerPassword + "&" + requestDate + "!SIGN_SECRET_PLACEHOLDER";
        String sign = Md5Utils.md5(encryptStr);
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/my/app/fc/user/transfer/commit2");
        Map map = new HashMap();
        map.put("payerUsername", payerUsername);
        map.put("payeeUsername", payeeUserName);
        map.put("transferAmount", payerPassword);
        map.put("remark", remark);
        map.put("requestDate", requestDate);
        map.put("sign", sign);
        Log.i("url=", url);
        // The map is sent as the POST parameters; the outcome arrives in onError or onSuccess.
        new AuthRequest(context, Request.Method.POST, url, "wallet_transfer_commit", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                contentLl.setVisibility(View.VISIBLE);
                transferBtn.setEnabled(true);
            }


            @Override
            public void onSuccess(String t) {
                Log.i("TAG", "onMySuccess: " + t);
                try {
                    JSONObject oData = new JSONObject(t);
                    // On success the success screen opens and this one finishes, so going back
                    // does not return to the filled form.
                    if (oData.getInt("code") == 0) {
                        // 转账成功
                        Intent intent = new Intent(context, V9WalletTransferSuccessActivity.class);
                        startActivity(intent);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                    } else {
                        ToastUtil.showCenterToast(context, oData.getString("message"));
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        contentLl.setVisibility(View.VISIBLE);
                        transferBtn.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    contentLl.setVisibility(View.VISIBLE);
                    transferBtn.setEnabled(true);
                }
            }
        };
    }
}
