/*
 * Shows a withdrawal form for the member's balance, loads the member's payout accounts, and
 * submits a withdrawal in two server steps. onCreate reads the UserConsume extra, builds the
 * views, wires the listeners and calls ajaxLoadList, whose response fills the bank label, the
 * weixin label and the default payout method in withdrawType. Tapping tixianBtn checks the amount
 * in moneyEt against a minimum of 1 and consume's maximum. getRule then asks the server for a fee
 * breakdown, show presents it, and its withdraw button calls tiXian to post the request. A bank
 * picked in TeacherBankListActivity comes back through onActivityResult and ActivityHandler as
 * message 0 to handleMsg, and tixianBtn stays disabled while a check or submission is in flight.
 */
package net.syrivik.mima96.activity;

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
import android.view.inputmethod.InputMethodManager;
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
import app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserBank;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;
import app.common.JsonRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

public class TeacherTWWithDrawPersonActivity extends Activity {

    /**
     * Set to this activity in onCreate and returned by getContext, so the anonymous listeners and
     * Volley callbacks can reach the activity through it.
     */
    public Context ctx;

    public ImageButton backIb;
    public TextView ruleTv;
    public ImageButton historyIb;
    public ImageView buttonBank;
    public TextView bankinfoTv;
    public TextView canWithdrawNumberTv;
    public Button tixianBtn;
    public LinearLayout linearLayoutTixian;
    public ProgressBar mProgressBar;
    public TextView tixiantv;
    public RelativeLayout relativeLayoutBank;
    public TextView moneyImg;
    public TextView canWithdrawTv;
    public LinearLayout mLinearLayout;

    /**
     * Passed in as the "consume" intent extra. It supplies the maximum withdrawal amount, which
     * pre-fills moneyEt and caps the amount, and the charge rate sent by tiXian. initView reads it
     * at once, so it must be non-null.
     */
    public UserConsume consume;

    public IWXAPI api;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public RelativeLayout relativeLayoutWX;
    public TextView wxInfoTv;
    public ImageView buttonWX;
    public TextView wxTvTitle;

    /**
     * Read from the application in onCreate. It is placed in the account-lookup URL and sent as
     * userId in both POST requests.
     */
    public int memberId;

    public AlertDialog detailDialog;
    public AlertDialog withdrawDialog;
    public View dialogView;
    public ProgressDialog submitDialog;

    public EditText moneyEt;

    /**
     * Holds the bank account from the load response or from the bank list screen. bankId mirrors
     * its id and stays 0 until one of those sets it.
     */
    public UserBank bankAccount;
    public int bankId;

    /**
     * Either "weixin" or "bank". It is set by the load response and by taps on the two payout
     * layouts, and is sent with both the check and the apply requests.
     */
    public String withdrawType;
    /**
     * An empty value means no weixin account is bound. That is what lets a tap on wxInfoTv start a
     * new authorization instead of showing a hint.
     */
    public String weixinNickname = "";


    /**
     * Delivers messages to the activity through a weak reference, so a pending message does not
     * keep a finished activity in memory. It is created in onCreate on the main thread, so
     * messages are handled there.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference<TeacherTWWithDrawPersonActivity> activityRef;

        public ActivityHandler(TeacherTWWithDrawPersonActivity activity) {
            this.activityRef = new WeakReference<TeacherTWWithDrawPersonActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TeacherTWWithDrawPersonActivity activity = activityRef.get();
            // Once the activity has been collected, the message is dropped silently.
            if (activity == null) {
                return;
            }
            activity.handleMsg(msg);
        }
    }

    public ActivityHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_withdraw_person_activity);
        // The IWXAPI client is created once here, but registerApp is called later, just before
        // each authorization request in the wxInfoTv listener.
        api = WXAPIFactory.createWXAPI(TeacherTWWithDrawPersonActivity.this, APP_ID);
        memberId = CrashApplication.getInstance().getMemberId();
        ctx = this;
        // The handler must exist before any activity result can arrive, because onActivityResult
        // posts through it.
        handler = new ActivityHandler(this);

        // consume has to be read before initView, which fills moneyEt from
        // consume.getMaxWithdrawalAmount().
        consume = (UserConsume) getIntent().getSerializableExtra("consume");

        initView();
        bindEvents();
        // This runs last, because its callbacks write into views that initView has already looked
        // up.
        ajaxLoadList();
    }

    public void initView() {

        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
            /*初始化根布局*/
        backIb = (ImageButton) findViewById(R.id.back_btn);
        /*返回*/
        historyIb = (ImageButton) findViewById(R.id.history_tv);

        bankinfoTv = (TextView) findViewById(R.id.bankinfo_tv);/*银行账号*/


        relativeLayoutBank = (RelativeLayout) findViewById(R.id.relativeLayout_bank);/*银行布局*/

        canWithdrawNumberTv = (TextView) findViewById(R.id.can_withdraw_number_tv);/*最多可提现*/
        moneyEt = (EditText) findViewById(R.id.money_number_et);/*输入金额*/
        // The amount field starts at the full maximum, so an untouched form asks to withdraw
        // everything.
        moneyEt.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
        // The phone keypad allows signs and other symbols besides digits, which is why the click
        // handler and the watcher re-check the text.
        moneyEt.setInputType(InputType.TYPE_CLASS_PHONE);

        tixianBtn = (Button) findViewById(R.id.tixian_btn);/*提现按钮*/


        linearLayoutTixian = (LinearLayout) findViewById(R.id.linearLayout_tixian);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);/*加载进度*/
        // The spinner and the loading text stay up until ajaxLoadList succeeds or fails; its
        // callbacks hide the spinner either way.
        mProgressBar.setVisibility(View.VISIBLE);
        tixiantv = (TextView) findViewById(R.id.tixian_tv);/*加载提示*/
        tixiantv.setText(getString(R.string.jmui_loading));

        buttonBank = (ImageView) findViewById(R.id.button_bank);/*银行按钮*/

        buttonWX = (ImageView) findViewById(R.id.button_wx);/*微信按钮*/
        relativeLayoutWX = (RelativeLayout) findViewById(R.id.relativeLayout_wx);/*微信布局*/
        // Hidden here. ajaxLoadList only toggles buttonWX and the label inside this layout.
        relativeLayoutWX.setVisibility(View.GONE);
        wxTvTitle = (TextView) findViewById(R.id.wx_tv);/*微信提示*/
        wxInfoTv = (TextView) findViewById(R.id.wxinfo_tv);/*微信账号*/

        moneyImg = (TextView) findViewById(R.id.money_img);/*新台币*/
        moneyImg.setText("新台幣");
        canWithdrawTv = (TextView) findViewById(R.id.can_withdraw_tv);/*可提现金额*/
        canWithdrawTv.setText("可提現金額(新台幣)");
        ruleTv = (TextView) findViewById(R.id.withdraw_intro);
    }

    public void bindEvents() {
        // A tap on the empty part of the root layout closes the soft keyboard, since the amount
        // field otherwise keeps it open.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
        backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bankinfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bank list is opened with request code 1 and the current bankId. The picked
                // bank comes back in onActivityResult.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    Intent intent = new Intent(getContext(), TeacherBankListActivity.class);
                    intent.putExtra("bank_id", bankId);
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtil.showCenterToast(getContext(), getString(R.string.no_network));
                }
            }

        });

        historyIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    Intent intent = new Intent(getContext(), TeacherTWWithDrawListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(getContext(), getString(R.string.no_network));
                }
            }
        });
        tixianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // The checks run in order: empty or exactly "0", then the two patterns, then
                    // sign and minimum, then the maximum. The first one that fails shows its own
                    // toast and stops. For example, "0.5" passes the first two checks and then
                    // fails the minimum because 0.5 < 1.
                    if (!"".equals(moneyEt.getText().toString()) && !"0".equals(moneyEt.getText().toString())) {
                        if (isInteger(moneyEt.getText().toString()) || isDouble(moneyEt.getText().toString())) {
                            // the patterns also accept "+", "." or "1.2.3", which are no numbers
                            try {
                                // Negative input and anything under 1 share the minimum-amount
                                // warning. For example, "-5" and "0.99" are both refused here,
                                // while "1" passes.
                                if (moneyEt.getText().toString().startsWith("-") || Double.parseDouble(moneyEt.getText().toString()) < 1) {

                                    ToastUtil.showCenterToast(getContext(), getString(R.string.teacher_withdraw_mixmoney_wranning));
                                } else {
                                    // The maximum is parsed from consume's string form. For
                                    // example, with a maximum of 500, an input of "600" gets the
                                    // over-limit toast and "500" goes on to getRule.
                                    if (Double.parseDouble(moneyEt.getText().toString()) > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                                        ToastUtil.showCenterToast(getContext(), getString(R.string.teacher_withdraw_errormoney_wranning));
                                    } else {
                                        getRule();
                                    }
                                }
                            } catch (NumberFormatException e) {
                                ToastUtil.showCenterToast(getContext(), getString(R.string.teacher_withdraw_inputmoney_wranning));
                            }
                        } else {
                            ToastUtil.showCenterToast(getContext(), getString(R.string.teacher_withdraw_inputmoney_wranning));
                        }
                    } else {
                        ToastUtil.showCenterToast(getContext(), getString(R.string.teacher_withdraw_money_wranning));
                    }
                } else {
                    ToastUtil.showCenterToast(getContext(), getString(R.string.no_network));
                }


            }
        });
        moneyEt.addTextChangedListener(watcher);
        relativeLayoutWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting a payout layout flips the two radio images and tints the other layout.
                // Only withdrawType changes what is sent to the server.
                withdrawType = "weixin";
                buttonBank.setBackgroundResource(R.drawable.icon_radio);
                buttonWX.setBackgroundResource(R.drawable.icon_radio_on);
                relativeLayoutBank.setBackgroundResource(R.color.audio_bg_color);
            }
        });
        relativeLayoutBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withdrawType = "bank";
                buttonWX.setBackgroundResource(R.drawable.icon_radio);
                buttonBank.setBackgroundResource(R.drawable.icon_radio_on);
                relativeLayoutWX.setBackgroundResource(R.color.audio_bg_color);
            }
        });
        wxInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
                // Authorization is started only while no weixin nickname is known. A bound account
                // gets a hint toast instead.
                if ("".equals(weixinNickname)) {
                    try {
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            // The app is registered before the installed check and the request,
                            // and the request is skipped when the app is not installed.
                            api.registerApp(APP_ID);
                            if (!api.isWXAppInstalled()) {
                                Toast.makeText(getContext(), getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //发起授权登录

                            AppConfig.sessionValueB = "binding";

                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            api.sendReq(req);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showCenterToast(getContext(), "若更换微信账户，请先到[我的]-[设置]-[账户绑定]中解绑当前绑定的微信账户");

                }
            }
        });
        ruleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the withdrawal rules page from the tixian_url string in the shared web
                // view screen.
                Intent intent = new Intent(getContext(), WebViewCommonActivity.class);
                intent.putExtra("url", getString(R.string.tixian_url));
                intent.putExtra("flag", "withdraw");
                intent.putExtra("title", "提现规则");
                startActivity(intent);
            }
        });
    }

    public TextWatcher watcher = new TextWatcher() {
        private int count, selectionStart, selectionEnd;

        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // This clears text that is neither pattern and is not blank once trimmed; whitespace
            // and numbers are left as typed.
            if (s.length() > 0) {
                // Clearing the text re-enters this watcher with an empty string, and the length
                // check above stops it there.
                if (!isInteger(moneyEt.getText().toString()) && !isDouble(moneyEt.getText().toString()) && !"".equals(moneyEt.getText().toString().trim())) {
                    moneyEt.setText("");
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            count = s.length();
        }

        public void afterTextChanged(Editable s) {

            // The cursor is saved before any trimming, because the deletion below removes the
            // character just before the cursor.
            selectionStart = moneyEt.getSelectionStart();
            selectionEnd = moneyEt.getSelectionEnd();


            // keep at most two digits after the decimal point
            if (moneyEt.getText().toString().contains(".")) {
                // This counts the characters after the first dot. For example, "12.345" has length
                // 6 and its dot at index 2, so 6 - 1 - 2 = 3 > 2, and the character before the
                // cursor is removed. With the cursor at the end, that leaves "12.34", and the
                // cursor is moved back to the end.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s.delete(selectionStart - 1, selectionEnd);
                    moneyEt.setText(s);
                    moneyEt.setSelection(s.length());
                }
            }

        }
    };

    /**
     * 判断是否为整数
     *
     * @param str 传入的字符串
     * @return 是整数返回true, 否则返回false
     */
    public static boolean isInteger(String str) {
        // An optional sign followed by any run of digits, the empty run included. For example,
        // "-12" matches and "1.5" does not.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }


    /**
     * 判断是否为浮点数，包括double和float
     *
     * @param str 传入的字符串
     * @return 是浮点数返回true, 否则返回false
     */
    public static boolean isDouble(String str) {
        // An optional sign followed by digits and dots in any order. For example, "12.50" matches
        // and "1e5" does not.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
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
     * Only message 0 is handled. It replaces the selected bank with the one picked on the bank
     * list screen and relabels bankinfoTv the same way ajaxLoadList does.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // Needs a non-null bean; an account of four characters or fewer is shown whole.
                bankAccount = (UserBank) msg.getData().getSerializable("bean");
                bankId = bankAccount.getId();
                String cardNum = bankAccount.getAccount().substring(Math.max(0, bankAccount.getAccount().length() - 4));
                bankinfoTv.setText(bankAccount.getBankOpen() + "(" + cardNum + ")");
                Log.i("TAG", String.valueOf(bankAccount.getId()));

                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The check is on the result code set by the bank list screen, not on the request code. A
        // cancelled pick, or one without data, leaves the current bank unchanged.
        if (resultCode == 1 && intent != null) {
            UserBank bean = (UserBank) intent.getSerializableExtra("bank");

            // The picked bank goes through the handler as message 0 instead of being applied here,
            // so all bank updates share handleMsg.
            Message message = Message.obtain();
            message.what = 0;
            Bundle data = new Bundle();
            data.putSerializable("bean", bean);
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    public void ajaxLoadList() {
        // Looks up the member's bank and weixin accounts with a signed GET URL that carries
        // memberId.
        String url = UrlBuilder.buildSignedUrl("https://api.app.example/v2/user/finance/bank_account2/" + memberId, false);
        StringRequest mStringRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown fields in the bank JSON are ignored, so extra server fields do not
                    // fail the UserBank mapping.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(s);
                    // Any code other than "0" shows the server's message. The form is still
                    // revealed below, but with no account filled in.
                    if ("0".equals(jsonObject.getString("code"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getBoolean("hasBank")) {
                            bankAccount = mapper.readValue(data.getJSONObject("bank").toString(), UserBank.class);
                            // Only the last four characters of the account are shown. For example,
                            // "12345678" gives Math.max(0, 8 - 4) = 4, so the label shows "5678"
                            // after the bank name.
                            String cardNum = bankAccount.getAccount().substring(Math.max(0, bankAccount.getAccount().length() - 4));
                            bankinfoTv.setText(bankAccount.getBankOpen() + "(" + cardNum + ")");
                            // The maximum-amount label is filled only on this branch, when a bank
                            // account exists.
                            canWithdrawNumberTv.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
                            bankId = bankAccount.getId();
                        }
                        // A bound weixin account becomes the default payout method. Without one,
                        // bank is selected, the weixin radio is hidden and the label invites
                        // binding.
                        if (data.getBoolean("hasWeixin")) {
                            JSONObject weixin = data.getJSONObject("weixin");
                            weixinNickname = weixin.getString("nickname");
                            buttonWX.setVisibility(View.VISIBLE);
                            withdrawType = "weixin";
                            buttonBank.setBackgroundResource(R.drawable.icon_radio);
                            buttonWX.setBackgroundResource(R.drawable.icon_radio_on);
                            relativeLayoutBank.setBackgroundResource(R.color.audio_bg_color);
                            wxInfoTv.setText(weixinNickname);

                        } else {
                            withdrawType = "bank";
                            buttonWX.setBackgroundResource(R.drawable.icon_radio);
                            buttonBank.setBackgroundResource(R.drawable.icon_radio_on);
                            relativeLayoutWX.setBackgroundResource(R.color.audio_bg_color);
                            buttonWX.setVisibility(View.GONE);
                            weixinNickname = "";
                            wxInfoTv.setText("绑定微信账户-->");
                        }
                    } else {
                        ToastUtil.showCenterToast(getContext(), jsonObject.getString("message"));
                    }
                    linearLayoutTixian.setVisibility(View.VISIBLE);
                    historyIb.setVisibility(View.VISIBLE);
                    tixiantv.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    tixiantv.setVisibility(View.VISIBLE);
                    tixiantv.setText(getString(R.string.error_warning));
                    mProgressBar.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                tixiantv.setVisibility(View.VISIBLE);
                tixiantv.setText(getString(R.string.error_warning));
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Each try waits up to 60 s, with one retry. With a backoff multiplier of 1.0, Volley
        // doubles the timeout for the retry, so the second try waits up to 120 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60 * 1000, 1, 1.0f);
        mStringRequest.setRetryPolicy(policy);
        CrashApplication.getHttpQueue().add(mStringRequest);
    }

    /**
     * Builds a confirm dialog whose OK button only shows the progress dialog. It does not call
     * tiXian.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.teacher_withdraw_is_ok));
        builder.setTitle(R.string.login_warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                showDialg();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        withdrawDialog = builder.create();
        withdrawDialog.show();
    }

    public void getRule() {
        // The button is disabled first so a second tap cannot send a duplicate check. Each failure
        // path below re-enables it, and the success path hands it on to show.
        tixianBtn.setEnabled(false);

        String url = UrlBuilder.buildSignedUrl("https://api.app.example/v2/user/finance/check_withdraw_cash", false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(memberId));
        // The raw text of moneyEt is sent, not a parsed number, so the server sees exactly what
        // was typed.
        params.put("getmoney", moneyEt.getText().toString());
        params.put("withdrawType", withdrawType);
        JsonRequest json = new JsonRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    if ("0".equals(jsonObject.getString("code"))) {
                        JSONObject jo = jsonObject.getJSONObject("data");
                        String remark = jo.getString("remark");
                        // Each of the four data fields is required. If one is missing, getString
                        // or getDouble throws JSONException, which goes to the failure branch
                        // below.
                        Double freeMoney = jo.getDouble("freeMoney");
                        Double getMoney = jo.getDouble("getMoney");
                        Double taxMoney = jo.getDouble("taxMoney");
                        show(remark, freeMoney, getMoney, taxMoney);

                    } else {
                        ToastUtil.showCenterToast(getContext(), jsonObject.getString("message"));
                        tixianBtn.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getContext(), getString(R.string.input_submit_failed));
                    tixianBtn.setEnabled(true);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                tixianBtn.setEnabled(true);
                ToastUtil.showCenterToast(getContext(), getString(R.string.input_submit_failed));
            }
        }, params);

        DefaultRetryPolicy policy = new DefaultRetryPolicy(60 * 1000, 1, 1.0f);
        json.setRetryPolicy(policy);
        CrashApplication.getHttpQueue().add(json);
    }


    /**
     * Shows the server's breakdown: the remark, the total, the amount paid out and the tax, each
     * prefixed with the currency label. Cancel and Back re-enable tixianBtn, while withdraw calls
     * tiXian.
     */
    public void show(String remark, Double freeMoney, Double getMoney, Double taxMoney) {

        LayoutInflater inflater = LayoutInflater.from(this);
        dialogView = inflater.inflate(R.layout.teacher_withdraw_person_dialog, null);

        TextView introTv = (TextView) dialogView.findViewById(R.id.intro);
        TextView totalMoneyTv = (TextView) dialogView.findViewById(R.id.total_money);
        TextView withdrawMoneyTv = (TextView) dialogView.findViewById(R.id.withdraw_money);
        TextView shuiMoneyTv = (TextView) dialogView.findViewById(R.id.shui_money);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.cancel);
        TextView withdrawTv = (TextView) dialogView.findViewById(R.id.withdraw);

        introTv.setText(remark);
        totalMoneyTv.setText("新台幣" + freeMoney);
        withdrawMoneyTv.setText("新台幣" + getMoney);
        shuiMoneyTv.setText("新台幣" + taxMoney);


        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tixianBtn.setEnabled(true);
                detailDialog.dismiss();
            }
        });

        withdrawTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before tiXian runs, and tixianBtn stays disabled because
                // tiXian disables it again.
                detailDialog.dismiss();
                tiXian();
            }
        });
        // A new dialog is built on every call, replacing the previous detailDialog reference.
        detailDialog = new AlertDialog.Builder(ctx, R.style.home_dialog).create();
        detailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                tixianBtn.setEnabled(true);
            }
        });

        if (!detailDialog.isShowing()) {
            detailDialog.show();
        }
        // Outside taps do not close the dialog. Closing it with cancelTv or Back re-enables tixianBtn.
        detailDialog.setCanceledOnTouchOutside(false);
        // The custom view is set after show, because showing an AlertDialog installs its own
        // layout, which would replace a view set before.
        detailDialog.setContentView(dialogView);
    }

    /**
     * The progress dialog is created on first use and reused after that. Each call resets its
     * message and shows it.
     */
    public void showDialg() {
        if (submitDialog == null) {
            submitDialog = new ProgressDialog(this);
        }
        submitDialog.setMessage(getString(R.string.input_submit));
        submitDialog.show();
    }

    public void tiXian() {

        // This disables tixianBtn again and shows the progress dialog until the server answers. On
        // success the activity finishes, and on any failure the button comes back.
        tixianBtn.setEnabled(false);
        showDialg();
        String url = UrlBuilder.buildSignedUrl("https://api.app.example/v2/user/finance/apply_withdraw_cash", false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(memberId));
        // bankId is sent whatever the withdrawType, so a weixin withdrawal still carries the
        // current bank id, 0 if none was loaded.
        params.put("userBankId", String.valueOf(bankId));
        params.put("getmoney", moneyEt.getText().toString());
        // The charge rate comes from the UserConsume extra, not from the check response.
        params.put("chargeRate", String.valueOf(consume.getChargeRate()));
        params.put("withdrawType", withdrawType);
        JsonRequest json = new JsonRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    if ("0".equals(jsonObject.getString("code"))) {
                        ToastUtil.showCenterToast(getContext(), jsonObject.getString("message"));
                        finish();
                    } else {
                        ToastUtil.showCenterToast(getContext(), jsonObject.getString("message"));
                        tixianBtn.setEnabled(true);

                    }
                    // The progress dialog is dismissed after either server code. On success this
                    // runs after finish has been requested.
                    if (submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getContext(), getString(R.string.input_submit_failed));
                    tixianBtn.setEnabled(true);
                    if (submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                tixianBtn.setEnabled(true);
                if (submitDialog.isShowing()) {
                    submitDialog.dismiss();
                }
                ToastUtil.showCenterToast(getContext(), getString(R.string.input_submit_failed));
            }
        }, params);

        DefaultRetryPolicy policy = new DefaultRetryPolicy(60 * 1000, 1, 1.0f);
        json.setRetryPolicy(policy);
        CrashApplication.getHttpQueue().add(json);
    }

    /**
     * Rounds half-up to the given number of decimals by dividing by one at that scale. Starting
     * from Double.toString keeps the decimal digits as printed. For example, round(2.345, 2) gives
     * 2.35, whereas new BigDecimal(2.345) would start just under 2.345 and give 2.34.
     */
    public static double round(double value, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // A negative scale is rejected above, so the scale passed to divide is always 0 or more.
        BigDecimal b = new BigDecimal(Double.toString(value));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 两个Double数相乘
     */
    public static double mul(double v1, double v2) {
        // Multiplies the decimal string forms of the two values. For example, mul(0.1, 3) gives
        // 0.3 instead of the 0.30000000000000004 that plain double multiplication gives.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.multiply(b2).doubleValue();
    }

    private Context getContext() {
        return ctx;
    }

    public final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when an input method is active and a focused view has a
        // window token. Otherwise there is nothing to hide from.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
