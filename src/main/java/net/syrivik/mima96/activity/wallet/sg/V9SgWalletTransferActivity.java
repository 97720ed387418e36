/*
 * Runs a wallet transfer screen: on start it checks that the user's phone is verified and a trade
 * password is set, and on submit it validates the form, looks up the payee, asks the user to type
 * the first character of the payee's name, collects a six-digit PIN and posts a signed transfer.
 * Control runs transferButton click → startQueryPayeeInfo → confirmName popup → showTradepwdDialog
 * → PIN watchers → collectTradePwd → transferConfirm2505. The shared state is as follows.
 * transferButton is disabled while a lookup is in flight and re-enabled when a step fails or is
 * cancelled. contentLayout is hidden while the popup or PIN dialog is up. The dialog and
 * progressDialog fields are reused by every dialog the screen shows.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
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
 * 新加坡钱包 - 转账
 */

public class V9SgWalletTransferActivity extends Activity {
    /**
     * Set to the activity itself in onCreate; request callbacks and listeners use it for toasts,
     * intents and inflation.
     */
    public Context context;
    public LinearLayout rootLayout;
    public ImageButton backButton;
    public TextView titleView;
    public LinearLayout contentLayout;
    public TextView canWithdrawNumberView;
    public TextView currencySymbolView;
    public TextView useInfoView;
    public EditText moneyEdit;
    public EditText accountEdit;
    public EditText remarkEdit;
    public Button transferButton;
    public TextView transferAllView;


    public AlertDialog alertDialog;
    /**
     * Holds whichever dialog was built last by dialogs, dialogsTradepwd or showTradepwdDialog, so
     * each dismiss handler closes the current value, not necessarily the dialog that created the
     * handler.
     */
    public AlertDialog dialog;
    public View dialogView;



    /**
     * Created lazily by showDialg and reused for every wait message, so callbacks check for null
     * and isShowing before dismissing it.
     */
    public ProgressDialog progressDialog;
    //圆圈
    public ProgressBar progressBar;
    /**
     * Read from the application in onCreate and sent as payerUserid in the payee lookup.
     */
    public int memberId;
    /**
     * The six single-digit PIN boxes, filled in showTradepwdDialog; collectTradePwd joins them in
     * index order, so box 0 is the first digit.
     */
    public EditText[] pinEdits = new EditText[6];
    public TextView introView;
    /**
     * Comes from the "consume" intent extra and must be present, because onCreate calls
     * getMaxWithdrawalAmount on it directly; that amount is both shown and used as the upper limit
     * for the transfer.
     */
    public UserConsume consume;
    /**
     * Holds the six raw digits after collectTradePwd, and is then replaced in place by its
     * Md5Utils digest inside transferConfirm2505.
     */
    public String tradePwd = null;

    public PopupWindow popupWindow;

    public View nameDialogView;

    public int payeeUserId;

    /**
     * Set from the payee lookup reply and read by confirmName to build the name check.
     */
    public String payeeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.v9_wallet_transfer);
        StatusBarHelper.setStatusBar(this, true);
        // Read before any request is built, since startQueryPayeeInfo puts it in the URL.
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        consume = (UserConsume) getIntent().getSerializableExtra("consume");
        // initView must run first, because bindEvents and the next line use the view fields it
        // assigns.
        initView();
        bindEvents();
        canWithdrawNumberView.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());

        // Starts the check chain each time the screen is created: certification status, then trade
        // password status.
        checkCertificationStatus();
    }

    /*************************************      初始化VIEW      ***************************************************/
    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.txtAppTitle);
        titleView.setText(R.string.sg_wallet_my);
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        canWithdrawNumberView = (TextView) findViewById(R.id.can_withdraw_number_tv);
        currencySymbolView = (TextView) findViewById(R.id.money_img);
        currencySymbolView.setText(getString(R.string.currency_symbol_sg));
        useInfoView = (TextView) findViewById(R.id.use_info);
        moneyEdit = (EditText) findViewById(R.id.money_number_et);
        // A phone-style keypad also offers characters other than digits and a dot; the watcher and
        // the submit regex filter what gets through.
        moneyEdit.setInputType(InputType.TYPE_CLASS_PHONE); // 输入类型
        accountEdit = (EditText) findViewById(R.id.account_et);
        remarkEdit = (EditText) findViewById(R.id.remark_et);
        transferButton = (Button) findViewById(R.id.transfer_btn);
        transferAllView = (TextView) findViewById(R.id.transfer_all_tv);

    }

/*
*********************************************    绑定事件   ***************************************
*/
    public void bindEvents() {
        // Tapping the background only hides the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyboard();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        transferAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the field with the full allowed amount; the amount watcher then runs on
                // this new text like any typed input.
                moneyEdit.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
            }
        });
        useInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info= getString(R.string.wallet_transfer_get_mmk_info);
                dialogs(1,info);
            }
        });

        // Checks run in order and only the first failure shows a toast. Only an exact "" or "0" is
        // caught by the zero check. The regex accepts an optional plus sign followed by digits
        // with an optional fraction, or a dot followed by digits, so "12.5", "12." and ".5" pass
        // and "1.2.3" fails. The limit check compares doubles, so "100.50" against a maximum of
        // 100.5 is allowed.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1.判断网络连接是否正常
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                    return;
                } else if (StringUtils.isBlank(accountEdit.getText().toString())) {
                    ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_account_placeholder));
                } else if ("".equals(moneyEdit.getText().toString()) || "0".equals(moneyEdit.getText().toString())) {
                    ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_money_wranning));
                } else if (!moneyEdit.getText().toString().matches("\\+?(\\d+\\.?\\d*|\\.\\d+)")) {
                    ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_inputmoney_wranning));
                } else if (Double.parseDouble(moneyEdit.getText().toString())> Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                    ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_errormoney_wranning));
                } else if (StringUtils.isBlank(remarkEdit.getText().toString())) {
                    ToastUtil.showCenterToast(context, getString(R.string.remark_placeholder));
                } else {
                    //开始进行转账
                    String username = accountEdit.getText().toString().trim();
                    // The trimmed account name is what the payee lookup uses; transferConfirm2505
                    // trims it again when it builds the payload.
                    startQueryPayeeInfo(username);
                }
            }
        });

        moneyEdit.addTextChangedListener(watcher);

    }

    /**
     * Shows the shared dialog layout with a title, the given message and one button that only
     * dismisses it; it replaces the dialog field.
     */
    public void dialogs(int type , String infomessage) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog,null);
        TextView title,intro,directionText,knowText;
        title = (TextView) dialogView.findViewById(R.id.title);
        intro = (TextView) dialogView.findViewById(R.id.intro);
        directionText = (TextView) dialogView.findViewById(R.id.direction);
        knowText = (TextView) dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.warm_prompt));
        knowText.setVisibility(View.VISIBLE);
        intro.setText(infomessage);
        intro.setTextSize(14);
        directionText.setVisibility(View.GONE);
        knowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The custom layout is set on the dialog after show, so it fills the shown window instead
        // of the builder's default content.
        dialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }
    /**
     * Same layout as dialogs, but the button opens the trade password setup screen before
     * dismissing, steering users who have no trade password there.
     */
    public void dialogsTradepwd(int type, String infomessage) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog,null);
        TextView title,intro,directionText,knowText;
        title = (TextView) dialogView.findViewById(R.id.title);
        intro = (TextView) dialogView.findViewById(R.id.intro);
        directionText = (TextView) dialogView.findViewById(R.id.direction);
        knowText = (TextView) dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.warm_prompt));
        knowText.setVisibility(View.VISIBLE);
        intro.setText(infomessage);
        intro.setTextSize(14);
        directionText.setVisibility(View.GONE);
        knowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                                Intent intent = new Intent(context, V9SettingTradepwdYzmActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Disables the button to block repeat taps. It then looks up the payee by URL-encoded
     * username, for example "a b" becomes "a+b". On reply code 0 it stores the payee and opens
     * confirmName, which keeps the button disabled until its popup closes. On any other code or a
     * parse error it re-enables the button and shows a toast.
     */
    public final void startQueryPayeeInfo(String username) {
        //防止重复提交
        transferButton.setEnabled(false);
        String encodedUsername;
        try {
            encodedUsername = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this fallback to the raw name is not expected to
            // run.
            encodedUsername = username;
        }
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/sg/app/fc/user/transfer/queryPayeeInfo?payerUserid="+memberId+"&payeeUsername="+encodedUsername);
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "queryPayeeInfo", false) {
            @Override
            public void onError(VolleyError err) {
                transferButton.setEnabled(true);
                err.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    // Only code 0 counts as success; any other code shows the server's message.
                    if (code == 0) {
                        JSONObject jo = result.getJSONObject("data");
                        payeeName = jo.getString("payeeName");
                        // A missing field throws JSONException here, which the catch below turns
                        // into a failure toast and a re-enabled button.
                        payeeUserId = jo.getInt("payeeUserid");

                        //弹出确认姓名对话框
                        confirmName();

                    }
                     else
                    {
                        transferButton.setEnabled(true);
                        ToastUtil.showCenterToast(context, result.getString("message"));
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
     * 限制金额输入框最多两位小数
     */

    public TextWatcher watcher = new TextWatcher() {
        int selectionStart, selectionEnd;
        private int lastLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears the field when the text matches neither the isInteger nor the isDouble
            // pattern, for example "12a". A value like "1.2.3" matches isDouble's dot-or-digit
            // class and is kept. Text made only of spaces is left alone because of the trim check.
            // Clearing re-enters the watcher with empty text, which only refreshes the label.
            if (s.length() > 0) {
                if (!isInteger(moneyEdit.getText().toString())) {
                    if (!isDouble(moneyEdit.getText().toString())) {
                        if (!"".equals(moneyEdit.getText().toString().trim())) {
                            moneyEdit.setText("");
                        }
                    }
                }
                canWithdrawNumberView.setText(V9SgWalletTransferActivity.this.getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
            } else if (s.length() == 0) {
                canWithdrawNumberView.setText(V9SgWalletTransferActivity.this.getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trims extra decimals. For "3.145" with the cursor at 5: 5 - 1 - 1 = 3 > 2, so the
            // character before the cursor is deleted, giving "3.14". The text is then set back and
            // the cursor moved to the end.
            selectionStart = moneyEdit.getSelectionStart();
            selectionEnd = moneyEdit.getSelectionEnd();
            if (moneyEdit.getText().toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s.delete(selectionStart - 1, selectionEnd);
                    moneyEdit.setText(s);
                    moneyEdit.setSelection(s.length());
                }
            }
        }
    };

    /**
     * 判断是不是一个整数
     *
     * @return true 是整数 false
     */
    public static boolean isInteger(String str) {
        // Accepts an optional sign followed by any number of digits, so "", "+" and "-" also count
        // as integers here.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断是不是一个浮点数
     *
     * @return true是小数 false
     */
    public static boolean isDouble(String str) {
        // Accepts an optional sign followed by any mix of dots and digits, so "1..2" and "." also
        // match.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 精确的乘法运算
     */

    public static double mul(double d1, double d2) {
        BigDecimal bd1 = new BigDecimal(Double.toString(d1));
        BigDecimal bd2 = new BigDecimal(Double.toString(d2));
        return bd1.multiply(bd2).doubleValue();
    }

    /**
     * Subtracts as BigDecimal values built from the decimal strings and clamps negative results to
     * 0.0. For example 10.25 - 0.1 gives 10.15, and 5.0 - 7.5 gives 0.0. A null argument throws
     * NullPointerException at toString.
     */
    public Double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        if (b1.subtract(b2).doubleValue() < 0) {
            return 0.00;
        }
        return b1.subtract(b2).doubleValue();

    }

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v1    需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */

    public static double round(double v1, int scale) {
        // Rounds half up by dividing by 1 at the requested scale. Because the value goes in
        // through its decimal string, 2.675 with scale 2 gives 2.68. A negative scale is rejected.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal("1");
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * byte数组转16进制字符串
     *
     * @param bytes byte数组
     * @return String 16进制字符串
     */

    public static String toHex(byte[] bytes) {
        // Writes two lowercase hex digits per byte; a negative byte formats within 8 bits, so
        // {0x0f, -1} gives "0fff".
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            ret.append(String.format("%02x", bytes[i]));
        }
        return ret.toString();
    }

    /**
     * sha 256 摘要，返回16进制字符串
     */
    public static String sha256Hex(String data) throws Exception {
        // Hashes the UTF-8 bytes of the input, giving a 64-character lowercase hex string; the
        // SHA-256 algorithm is required on every Java platform.
        MessageDigest digestService = MessageDigest.getInstance("SHA-256");
        byte[] hash = digestService.digest(data.getBytes(StandardCharsets.UTF_8));
        return toHex(hash);
    }


    /**
     * 检查手机验证状态
     **/
    public final void checkCertificationStatus() {
        // Shows the wait dialog and asks for the user's certification status by uid. If the phone
        // is verified it moves on to checkTradePwdSetFromMobile. Otherwise it opens the phone
        // check screen with a Member that carries only the uid and an empty phone number. A
        // network error only takes the spinner down.
        showDialg(getString(R.string.member_verify_cert));
        // /app/a2i/member/certification/status/{userId}
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError err) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                err.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        JSONObject data = result.getJSONObject("data");
                        Boolean isMobileValidate = data.getBoolean("isMobileValidate");
                        if (isMobileValidate) {
                            // 已验证；判断是否设置交易密码
                            checkTradePwdSetFromMobile();
                        } else {
                            Member member = new Member();
                            member.setId(CrashApplication.getInstance().getUid());
                            member.setMobilephone("");
                            Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                            intent.putExtra("member", member);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "手机验证");
                            // Request code 1 is passed here, but onActivityResult decides on the
                            // result code, not this value.
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 从手机注册验证结束之后，判断是否设置交易密码
     */
    public final void checkTradePwdSetFromMobile() {
        // Shows the wait dialog again and asks whether a trade password is set; when code 0
        // reports it is not, it shows the setup prompt dialog plus a toast. The spinner is
        // dismissed after the checks on any path that parses.
        showDialg(getString(R.string.member_verify_cert));
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/fc/user/passwd/isPasswdSet?username=" + CrashApplication.getInstance().getCurrentUser().getUsername());
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "isPasswdSet", false) {
            @Override
            public void onError(VolleyError err) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                err.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result.IsPasswdset=", response);
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        Boolean isPasswdSet = data.getBoolean("isPasswdSet");
                        if (!isPasswdSet) {
                            //设置交易密码
                            String infomessage=getString(R.string.wallet_transfer_set_tradepwd);
                            dialogsTradepwd(0,infomessage);
                            Toast.makeText(context, getString(R.string.wallet_transfer_set_tradepwd), Toast.LENGTH_SHORT).show();
                        }

                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from a child screen reruns the certification check, which restarts
        // the whole check chain.
        switch (resultCode) {
            case 1:
                checkCertificationStatus();
                break;
        }
    }

    /** 显示请等待 */

    public void showDialg(String message) {
        // Reuses the single ProgressDialog, so a later call only changes the message of the one
        // already showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * showTradepwdDialog()
     * 交易密码
     */
    public void showTradepwdDialog() {
        // Hides the form and builds a PIN dialog that cannot be cancelled, so back or an outside
        // tap does not close it. Only the delete icon closes it, restoring the form and button,
        // unless a successful commit finishes the screen. The intro line shows the currency symbol
        // followed by the amount exactly as typed.
        contentLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        View view = this.getLayoutInflater().inflate(R.layout.v9_confirm_tradepwd, null);
        EditText et_pin1, et_pin2, et_pin3, et_pin4, et_pin5, et_pin6;
        ImageView iv_delete;

        introView = (TextView) view.findViewById(R.id.intro);
        et_pin1 = (EditText) view.findViewById(R.id.et_pin1);
        et_pin2 = (EditText) view.findViewById(R.id.et_pin2);
        et_pin3 = (EditText) view.findViewById(R.id.et_pin3);
        et_pin4 = (EditText) view.findViewById(R.id.et_pin4);
        et_pin5 = (EditText) view.findViewById(R.id.et_pin5);
        et_pin6 = (EditText) view.findViewById(R.id.et_pin6);
        iv_delete = (ImageView) view.findViewById(R.id.delete);
        pinEdits[0] = et_pin1;
        pinEdits[1] = et_pin2;
        pinEdits[2] = et_pin3;
        pinEdits[3] = et_pin4;
        pinEdits[4] = et_pin5;
        pinEdits[5] = et_pin6;
        // The keyboard opens about 300 ms later, after the dialog is up; see showKeyboard.
        showKeyboard(pinEdits[0]);
        // Watchers are attached to the freshly inflated boxes each time this dialog is built.
        bindPinInputWatchers();
        introView.setText(getString(R.string.currency_symbol_sg) + moneyEdit.getText().toString());
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                contentLayout.setVisibility(View.VISIBLE);
                transferButton.setEnabled(true);
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * collectTradePwd()
     * 收集密码
     */
    public final void collectTradePwd() {
        // Joins the boxes in order and only proceeds when the total is six characters, which means
        // every box holds one digit. For example "1" through "6" give "123456", while an empty box
        // leaves the length short and nothing is sent. Only the length is logged.
        StringBuilder pwd = new StringBuilder();
        for (EditText editText : pinEdits) {
            pwd.append(editText.getText().toString());
        }
        if (pwd.length() == 6) {
            Log.i("tradepwd",String.valueOf(pwd.length()));
            tradePwd = pwd.toString();
            // 提交转账请求
            transferConfirm2505();
        }
    }

    /**
     * hideKeyboard(Activity activity)
     * 隐藏键盘
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        // Uses the decor view's window token and does nothing if the decor view has not been
        // created yet.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏当前焦点控件的键盘
     */
    public final void dismissKeyboard() {
        // Hides the keyboard for the focused view only, and skips when nothing is focused or the
        // view has no window token yet.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 绑定输入事件
     */
    public final void bindPinInputWatchers() {
        // Each listener captures its own box index. One character moves focus forward, or on the
        // last box triggers collectTradePwd; an emptied box moves focus back one.
        for (int idx = 0; idx < pinEdits.length; idx++) {
            final int position = idx;
            pinEdits[idx].addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1) { // 输入完成一个数字
                        if (position < pinEdits.length - 1) {
                            // 如果不是最后一个，则切换到下一个
                            pinEdits[position + 1].requestFocus();
                        } else {
                            collectTradePwd();
                        }
                    } else if (s.length() == 0) { // 删除一个字符
                        if (position > 0) {
                            pinEdits[position - 1].requestFocus();
                        }
                    }
                }
            });
        }



    }

    /**
     * 显示键盘
     * showKeyboard(final EditText editText )
     */
    public void showKeyboard(final EditText editText) {//显示键盘
        // Focuses the box now and asks for the soft keyboard after 300 ms on the Timer's
        // background thread. It then cancels the Timer so its thread ends after this single task.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true); //EditText获取焦点
        editText.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            //延迟弹出键盘
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();

            }
        }, 300);
    }


    /**
     * 提交转账（校验交易密码）
     */
    public void transferConfirm2505() {
        // Builds the commit payload from the form with a local timestamp such as "2020-01-31
        // 14:05:09" in yyyy-MM-dd HH:mm:ss form. The password is replaced by its Md5Utils digest
        // before signing. The sign is the SHA-256 hex of the time, a fixed string, the payer, "&",
        // the hashed password, "*", the payee, "#" and the amount, joined in that order. Changing
        // the order or a separator gives a different sign.
        showDialg(getString(R.string.input_submit));
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        String payerUsername, payeeUsername, transferAmount, remark, time, sign, passwd;
        String appId = "YOUR_APP_ID";
        payerUsername = CrashApplication.getInstance().getCurrentUser().getUsername();
        payeeUsername = accountEdit.getText().toString().trim();
        transferAmount = moneyEdit.getText().toString();
        remark = remarkEdit.getText().toString();
        time = dateString;
        // This overwrites tradePwd; it is safe to call only right after collectTradePwd stores
        // fresh digits, or the digest would be taken of a digest.
        tradePwd = Md5Utils.md5(tradePwd);
        passwd = tradePwd;

        try {
            sign = sha256Hex(time + "@YOUR_SIGN_SECRET!" + payerUsername + "&" + passwd + "*" + payeeUsername + "#" + transferAmount);
            Log.i("tranfer.sign",String.valueOf(sign));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/sg/app/fc/user/transfer/commitTransfer2505");
        Log.i("url=",url);

        Map<String, String> params = new HashMap<>();
        params.put("payerUsername", payerUsername);
        params.put("payeeUsername", payeeUsername);
        params.put("transferAmount", transferAmount);
        params.put("remark", remark);
        params.put("requestDate", time);
        params.put("sign", sign);
        params.put("passwd", passwd);
        params.put("appId",appId);


        // Posts the form fields, timestamp, sign, hashed password and app id.
        AuthRequest authRequest = new AuthRequest(context, Request.Method.POST, url, "wallet_transfer_commit", params, "", false) {
            @Override
            public void onError(VolleyError err) {
                err.printStackTrace();
                giveFormBack(getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    // On success it opens the success screen, takes the spinner down and finishes
                    // this screen, so the PIN dialog does not need to be dismissed here.
                    if (code == 0) {
                        //生成订单
                        Intent intent = new Intent(context, V9WalletTransferSuccessActivity.class);
                        startActivity(intent);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                    } else {
                        giveFormBack(result.getString("message"));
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
        // Clearing each box fires its watcher with empty text, which walks focus backwards; the
        // final requestFocus puts focus on the first box no matter where that walk ends.
        for (int i = 0; i < pinEdits.length; i++) {
            pinEdits[i].setText("");
        }
        pinEdits[0].requestFocus();
    }

    /**
     * 提交转账
     */
    public void transferConfirm() {
        // Builds the MD5 sign from payer, "*", payee, "#", amount, "&", time, then "!" and a fixed
        // string, and posts to a different endpoint. It sends no password or app id and does not
        // show the wait dialog itself.
        Date currentTime = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String dateString =formatter.format(currentTime);
        String payerUsername, payeeUsername, transferAmount, remark, time, requestString, sign;
        payerUsername = CrashApplication.getInstance().getCurrentUser().getUsername();
        payeeUsername = accountEdit.getText().toString().trim();
        transferAmount = moneyEdit.getText().toString();
        remark = remarkEdit.getText().toString();
        time = dateString;
        requestString = payerUsername + "*" + payeeUsername + "#" + transferAmount + "&" + time;
        sign = Md5Utils.md5(requestString + "!" + "YOUR_SIGN_SECRET");

        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/sg/app/fc/user/transfer/commit2");
        Log.i("url=",url);
        Map<String, String> params = new HashMap<>();
        params.put("payerUsername", payerUsername);
        params.put("payeeUsername", payeeUsername);
        params.put("transferAmount", transferAmount);
        params.put("remark", remark);
        params.put("requestDate", time);
        params.put("sign", sign);

        AuthRequest authRequest = new AuthRequest(context, Request.Method.POST, url, "wallet_transfer_commit", params, "", false) {
            @Override
            public void onError(VolleyError err) {
                err.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        //生成订单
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
     * Hides the form and pops up a name check. The last character of the payee name goes in name3,
     * and name2 is shown for names of three or more characters and hidden for two. The user must
     * type exactly the first character into name1, for example "T" for "Tan". An empty payee name
     * would make substring throw.
     */
    public final void confirmName(){
        //隐藏内容区域
        contentLayout.setVisibility(View.GONE);
        String name = payeeName;

        nameDialogView = getLayoutInflater().inflate(R.layout.wallet_transfer_dialog, null);
        Button commitButton = (Button) nameDialogView.findViewById(R.id.btn_commit);
        Button cancelButton = (Button) nameDialogView.findViewById(R.id.btn_cancel);
        EditText nameLabel1 = (EditText) nameDialogView.findViewById(R.id.name1);
        TextView nameLabel2 = (TextView) nameDialogView.findViewById(R.id.name2);
        TextView nameLabel3 = (TextView) nameDialogView.findViewById(R.id.name3);
        Log.i("name ", String.valueOf(name));
        Log.i("name.length() ",String.valueOf(name.length()));

        if(name.length()>=3){
            nameLabel2.setVisibility(View.VISIBLE);

        }else if(name.length()==2){
            nameLabel2.setVisibility(View.GONE);

        }
        nameLabel3.setVisibility(View.VISIBLE);
        nameLabel3.setText(name.substring(name.length()-1));
        Log.i("name3",name.substring(name.length()-1));

        String name1 = name.substring(0,1);
        nameLabel1.setText("");

        // The 400 by 400 size given here is replaced straight away by wrap-content width and
        // height.
        popupWindow = new PopupWindow(nameDialogView, 400, 400);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); // 点击外部其他区域 popMenu消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Runs whenever the popup closes, whether by cancel, commit or an outside tap, and gives
        // the form and the button back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentLayout.setVisibility(View.VISIBLE);
                transferButton.setEnabled(true);
            }
        });

        // Centred on the window holding rl_recommend and shifted 150 pixels up.
        popupWindow.showAtLocation((View) findViewById(R.id.rl_recommend), Gravity.CENTER, 0, -150);
        showKeyboard(nameLabel1);
        Log.i("walletTransfer name",nameLabel1.getText().toString());


        // 确定提交
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    if (StringUtils.isBlank(nameLabel1.getText().toString())) {
                        Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The comparison is exact and case-sensitive. On a match, dismiss first runs
                    // the listener, which shows the form and enables the button;
                    // showTradepwdDialog then hides the form again.
                    if (nameLabel1.getText().toString().equals(name1)) {
                        popupWindow.dismiss();
                        showTradepwdDialog();
                    } else {
                        Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name_error), Toast.LENGTH_SHORT).show();
                        return;
                    }


                }
            }
        });

        // 取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the form here repeats what the dismiss listener also does; the listener
                // re-enables the button as well.
                contentLayout.setVisibility(View.VISIBLE);
                popupWindow.dismiss();

            }
        });

    }

}
