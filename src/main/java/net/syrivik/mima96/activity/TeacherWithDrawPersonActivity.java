/*
 * Lets a signed-in user withdraw earnings to a bound bank card or to a WeChat account. onCreate
 * reads the earnings summary from the launching Intent, wires the views and listeners, then loads
 * the user's withdrawal accounts. When a WeChat account is bound it becomes the default target;
 * otherwise the bank card is. A withdrawal takes two server round trips: getRule asks the server
 * to check the amount and shows the returned fee breakdown in a custom dialog, and only that
 * dialog's confirm text calls tiXian to submit the application. A bank picked in the bank list
 * screen returns through onActivityResult and is applied on the main thread through
 * ActivityHandler.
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

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserBank;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherWithDrawPersonActivity extends Activity {
    public ImageButton backBtn;//返回按钮
    public ImageButton historyBtn;//历史记录按钮
    public TextView bankInfoTv;//默认银行卡信息
    public RelativeLayout bankLayout;//银行卡布局
    public TextView canWithdrawTv;//可提现
    public EditText moneyInput;//金额输入框
    public Button withdrawBtn;//提现按钮
    /**
     * Bank card currently targeted; set from the account response or from the bank list result,
     * and null while none has been loaded.
     */
    public UserBank bank;
    public LinearLayout withdrawLayout;// 主内容布局
    /**
     * Earnings summary from the Intent extra "consume"; supplies the maximum withdrawable amount
     * and the charge rate sent with the application.
     */
    public UserConsume consume;// 用户收益
    /**
     * Created lazily by showDialg and then reused, so tiXian's callbacks can dereference it after
     * showDialg has run.
     */
    public ProgressDialog progressDialog;
    public LinearLayout keyboardLayout; //软键盘布局
    public ProgressBar progressBar;
    public TextView loadingTv;
    public int memberId;
    /**
     * Id of the targeted bank card, sent as userBankId in both requests; stays 0 while no bank has
     * been loaded or picked.
     */
    public int bankId;
    /**
     * Fee rate read from the account response; the application request sends consume's rate
     * instead.
     */
    public Double chargeRate;//提现手续费
    public Context context;
    /**
     * Carries a bank picked in the bank list onto the main looper; see handleMsg.
     */
    public ActivityHandler handler;
    public AlertDialog confirmDialog; // 提交弹窗
    /**
     * Fee breakdown dialog built by show; each successful check creates a new instance.
     */
    public AlertDialog withdrawDialog;//提现规则弹窗
    public View dialogView;
    /**
     * Null until the account response arrives or the user taps one of the two account rows; both
     * requests send the current value as is.
     */
    public String withdrawType;//微信:weixin,银行:bank
    public ImageView bankRadio;//银行单选按钮
    public ImageView wxRadio;//微信单选按钮
    public RelativeLayout wxLayout;//微信布局
    public TextView wxTv;//微信
    public TextView wxInfoTv;//微信信息
    /**
     * Empty means no WeChat account is bound; the bind handler uses this to choose between
     * starting authorization and asking the user to unbind first.
     */
    public String wxNickname = "";
    public IWXAPI wxApi;
    public TextView withdrawIntroTv;//提现说明

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_withdraw_person_activity);
        // Creates the WeChat API handle here; registerApp is only called later, right before a
        // bind request.
        wxApi = WXAPIFactory.createWXAPI(TeacherWithDrawPersonActivity.this, "YOUR_WECHAT_APP_ID");
        memberId = CrashApplication.getInstance().getMemberId();
        context = TeacherWithDrawPersonActivity.this;
        handler = new ActivityHandler(this);
        // Read before initView because initView and the listeners dereference consume to fill the
        // amount field and the "can withdraw" label.
        consume = (UserConsume) getIntent().getSerializableExtra("consume");
        // Views must be looked up before bindEvents attaches listeners and before the load
        // callbacks write to them.
        initView();
        bindEvents();
        // Started last, once every view exists, because its callbacks update them.
        ajaxLoadList();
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
     * 加载控件
     */
    public void initView() {
        keyboardLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        historyBtn = (ImageButton) findViewById(R.id.history_tv);

        bankInfoTv = (TextView) findViewById(R.id.bankinfo_tv);
        bankLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bank);

        canWithdrawTv = (TextView) findViewById(R.id.can_withdraw_number_tv);
        moneyInput = (EditText) findViewById(R.id.money_number_et);
        // Pre-fills the field with the full withdrawable amount, so the user can withdraw
        // everything without typing.
        moneyInput.setText(String.valueOf(consume.getMaxWithdrawalAmount()));// 可提现金额
        // A phone input type gives a numeric keypad; the watcher and the withdraw handler still
        // validate the text.
        moneyInput.setInputType(InputType.TYPE_CLASS_PHONE);
        withdrawBtn = (Button) findViewById(R.id.tixian_btn);

        withdrawLayout = (LinearLayout) findViewById(R.id.linearLayout_tixian);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays visible until one of ajaxLoadList's callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        loadingTv = (TextView) findViewById(R.id.tixian_tv);
        loadingTv.setText(getString(R.string.jmui_loading));

        bankRadio = (ImageView) findViewById(R.id.button_bank);
        wxRadio = (ImageView) findViewById(R.id.button_wx);
        wxLayout = (RelativeLayout) findViewById(R.id.relativeLayout_wx);
        wxTv = (TextView) findViewById(R.id.wx_tv);
        wxInfoTv = (TextView) findViewById(R.id.wxinfo_tv);

        withdrawIntroTv = (TextView) findViewById(R.id.withdraw_intro);//提现说明
    }

    /**
     * 加载提现账户信息，网络错误时显示加载错误
     */
    public void ajaxLoadList() {
        // memberId from the application goes in the path; the common app parameters are appended
        // after it.
        String url = "https://api.service.example/apiv3/app/a2i/fc/user/getmoney/account/" + memberId;
        // 加公共参数
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.GET, url, "getmoney_account", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network failure the spinner is replaced by the error text; the history
                // button and main layout are not made visible on this path.
                loadingTv.setVisibility(View.VISIBLE);
                loadingTv.setText(getString(R.string.error_warning));
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Ignores fields in the bank JSON that UserBank lacks, so extra server fields
                    // do not make readValue throw.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i("money=", jsonObject.toString());
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        chargeRate = jsonObject.getDouble("chargeRate");
                        // Without a bank the label and bankId keep their defaults.
                        boolean hasBank = jsonObject.getBoolean("hasBank");
                        if (hasBank) {
                            bank = objectMapper.readValue(jsonObject.getJSONObject("bank").toString(), UserBank.class);

                            // Keeps only the last four characters of the account; for example,
                            // "1234567890" becomes "7890".
                            String account = bank.getAccount().substring((bank.getAccount().length() - 4));

                            bankInfoTv.setText(bank.getBankOpen() + "(" + account + ")");
                            bankId = bank.getId();
                        }
                        // 微信是否绑定
                        boolean hasWeixin = jsonObject.getBoolean("hasWeixin");
                        // A bound WeChat account becomes the default target: its radio is shown
                        // and checked, the bank row is dimmed and the nickname fills the info
                        // text.
                        if (hasWeixin) {
                            JSONObject weixin = jsonObject.getJSONObject("weixin");
                            wxNickname = weixin.getString("nickname");

                            wxRadio.setVisibility(View.VISIBLE);
                            withdrawType = "weixin";
                            bankRadio.setBackgroundResource(R.drawable.icon_radio);
                            wxRadio.setBackgroundResource(R.drawable.icon_radio_on);
                            bankLayout.setBackgroundResource(R.color.audio_bg_color);
                            wxInfoTv.setText(wxNickname);

                            canWithdrawTv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                        } else {
                            // With no WeChat account, bank is the default, the WeChat radio is
                            // hidden and the info text becomes a bind prompt; its click handler
                            // starts authorization because wxNickname is empty.
                            withdrawType = "bank";
                            wxRadio.setBackgroundResource(R.drawable.icon_radio);
                            bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
                            wxLayout.setBackgroundResource(R.color.audio_bg_color);
                            wxRadio.setVisibility(View.GONE);

                            wxNickname = "";
                            wxInfoTv.setText("绑定微信账户-->");
                        }


                    } else {
                        // A non-zero code shows the server message and falls back to the bank
                        // target, yet the form below is still revealed.
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                        withdrawType = "bank";
                    }
                    // Runs after both code branches, revealing the history button and form and
                    // clearing the loading state.
                    historyBtn.setVisibility(View.VISIBLE);
                    withdrawLayout.setVisibility(View.VISIBLE);
                    loadingTv.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any parse failure or missing key, including a JSONException from getInt or
                    // getBoolean, ends in the same error state as a network failure.
                    e.printStackTrace();
                    loadingTv.setVisibility(View.VISIBLE);
                    loadingTv.setText(getString(R.string.error_warning));
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * 绑定事件监听
     */
    public void bindEvents() {
        // 软键盘布局监听
        keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background layout dismisses the keyboard.
                hideSoftKeyboard();
            }
        });
        // 返回按钮监听
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //默认银行卡
        bankInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Passes the current bankId; a picked bank comes back through
                    // onActivityResult.
                    Intent intent = new Intent(context, TeacherBankListActivity.class);
                    intent.putExtra("bank_id", bankId);
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        //历史记录
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, TeacherWithDrawListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        //提现
        withdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Checks run in this order: empty or exactly "0", then the two regexes, then
                    // the minimum of 100 and finally the maximum from consume. Only input that
                    // passes all of them reaches getRule.
                    if (("".equals(moneyInput.getText().toString())) || ("0".equals(moneyInput.getText().toString()))) {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_money_wranning));
                    } else {
                        // Fails only when the text matches neither isInteger nor isDouble, e.g.
                        // "12a". Text such as "00" or "0.00" passes the first check and is
                        // rejected by the minimum below.
                        if (!isInteger(moneyInput.getText().toString()) && !isDouble(moneyInput.getText().toString())) {
                            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_inputmoney_wranning));
                        } else {
                            // 输入可能通过正则但仍无法解析，如 "." 或 "1.2."
                            try {
                                // Examples: "50" fails the minimum and "-150" fails the sign test.
                                // "150" with a maximum of 120 fails the next check, while "150"
                                // with a maximum of 200 goes on to the server check.
                                if ((moneyInput.getText().toString().startsWith("-")) || (Double.parseDouble(moneyInput.getText().toString()) < 100)) {
                                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_mixmoney_wranning));
                                } else {
                                    // The maximum is parsed from its string form, so both sides
                                    // are compared as doubles.
                                    if (Double.parseDouble(moneyInput.getText().toString()) > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())) {
                                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_errormoney_wranning));
                                    } else {
                                        getRule();
                                    }
                                }
                            } catch (NumberFormatException e) {
                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_inputmoney_wranning));
                            }
                        }
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        // Attached after initView set the pre-filled amount, so that initial text does not pass
        // through the watcher.
        moneyInput.addTextChangedListener(watcher);

        //微信布局
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the label, makes weixin the target, checks its radio and dims the bank
                // row.
                canWithdrawTv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                withdrawType = "weixin";
                bankRadio.setBackgroundResource(R.drawable.icon_radio);
                wxRadio.setBackgroundResource(R.drawable.icon_radio_on);
                bankLayout.setBackgroundResource(R.color.audio_bg_color);
            }
        });

        //银行卡布局
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes bank the target and dims the WeChat row; the label is left as it is.
                withdrawType = "bank";

                wxRadio.setBackgroundResource(R.drawable.icon_radio);
                bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
                wxLayout.setBackgroundResource(R.color.audio_bg_color);
            }
        });

        //绑定微信
        wxInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
                // An empty nickname means nothing is bound, so the click starts WeChat
                // authorization; otherwise a toast asks the user to unbind in settings first.
                if ("".equals(wxNickname)) {
                    try {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // Registers the app with the SDK before checking whether WeChat is
                            // installed and sending the request.
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            if (!wxApi.isWXAppInstalled()) {
                                Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                            } else {
                                //绑定
                                AppConfig.sessionValueB = "binding";
                                // AppConfig.sessionValueB was set to "binding" just before this
                                // authorization request, which asks for the snsapi_userinfo scope.
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo";
                                wxApi.sendReq(req);
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Failures of the SDK calls are only logged; the screen state stays
                        // unchanged.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showCenterToast(context, "若更换微信账户，请先到[我的]-[设置]-[账户绑定]中解绑当前绑定的微信账户");
                }

            }
        });

        //提现说明
        withdrawIntroTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the withdrawal rules page, whose URL comes from a string resource, in the
                // shared web view screen.
                Intent intent = new Intent(context, WebViewCommonActivity.class);
                intent.putExtra("url", getString(R.string.tixian_url));
                intent.putExtra("flag", "withdraw");
                intent.putExtra("title", "提现规则");
                startActivity(intent);
            }
        });

    }

    /**
     * Ajax提现确认弹窗
     * */
    public void dialog() {
        // Builds a yes/no prompt; its positive button calls showDialg to show the progress dialog,
        // and the negative button just dismisses it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(TeacherWithDrawPersonActivity.this);
        alertDialog.setMessage(getString(R.string.teacher_withdraw_is_ok));
        alertDialog.setTitle(R.string.login_warm_prompt);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialg();
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog = alertDialog.create();
        confirmDialog.show();//显示弹窗
    }

    /**
     * Asks the server to check the amount for the chosen target and, on success, opens show with
     * the returned breakdown. The button is disabled first and re-enabled on each failure path
     * here; on success it stays disabled until show's dialog is cancelled or the application
     * finishes.
     */
    public void getRule() {
        withdrawBtn.setEnabled(false);
        String url = "https://api.service.example/apiv3/app/a2i/fc/user/getmoney/check_withdraw_cash";
        // 加公共参数
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(memberId));
        params.put("userBankId", String.valueOf(bankId));
        // Sends the raw text as typed, e.g. "150" or "150.5", not the parsed double.
        params.put("getmoney", moneyInput.getText().toString());
        params.put("withdrawType", withdrawType);

        new AuthRequest(context, Request.Method.POST, url, "check_withdraw_cash", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                withdrawBtn.setEnabled(true);
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        Log.i("data=", jsonObject.toString());
                        // The two targets return different breakdowns. For bank the server returns
                        // the amount, the service fee and the amount received; for WeChat it
                        // returns the remaining free quota, the amount and the tax. The type
                        // argument tells show which labels to use.
                        if ("bank".equals(withdrawType)) {
                            show(jsonObject.getString("remark"),
                                    jsonObject.getDouble("getMoney"),
                                    jsonObject.getDouble("taxMoney"),
                                    jsonObject.getDouble("actualMoney"),
                                    1);
                        } else {
                            show(jsonObject.getString("remark"),
                                    jsonObject.getDouble("freeMoney"),
                                    jsonObject.getDouble("getMoney"),
                                    jsonObject.getDouble("taxMoney"),
                                    2);
                        }
                    } else {
                        // A rejection carries its reason in message and frees the button for
                        // another try.
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                        withdrawBtn.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                    withdrawBtn.setEnabled(true);
                }
            }
        };
    }


    /**
     * Fills a custom dialog with three label/value rows. Values appear in argument order whatever
     * the type; only the labels change, with type 1 for bank and any other value for WeChat.
     * Parameter names do not match every row: for bank, total holds the amount received.
     */
    public void show(String remark, Double getMoney, Double money, Double total, int type) {

        dialogView = LayoutInflater.from(TeacherWithDrawPersonActivity.this).inflate(R.layout.teacher_withdraw_person_dialog, null);

        TextView text1 = (TextView) dialogView.findViewById(R.id.text1);
        TextView text2 = (TextView) dialogView.findViewById(R.id.text2);
        TextView text3 = (TextView) dialogView.findViewById(R.id.text3);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);

        TextView totalText = (TextView) dialogView.findViewById(R.id.total_money);
        TextView moneyText = (TextView) dialogView.findViewById(R.id.withdraw_money);
        TextView shuiMoneyText = (TextView) dialogView.findViewById(R.id.shui_money);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);
        TextView withdrawText = (TextView) dialogView.findViewById(R.id.withdraw);
        //设置数据
        intro.setText(remark);

        if (type == 1) {
            text1.setText("本次提现金额");
            text2.setText("本次服务费");
            text3.setText("实际到账金额");

            // Double concatenation keeps the decimal part, so a getMoney of 150.0 prints as
            // "¥150.0".
            totalText.setText("¥" + getMoney);
            moneyText.setText("¥" + money);
            shuiMoneyText.setText("¥" + total);
        } else {
            text1.setText("剩余免费额度");
            text2.setText("本次提现金额");
            text3.setText("本次代缴劳务所得税");

            totalText.setText("¥" + getMoney);
            moneyText.setText("¥" + money);
            shuiMoneyText.setText("¥" + total);
        }

        // dismiss does not fire the cancel listener below, so this handler re-enables the button
        // itself.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawBtn.setEnabled(true);
                withdrawDialog.dismiss();
            }
        });

        // Confirming closes the dialog and submits; the button stays disabled because tiXian
        // disables it again.
        withdrawText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawDialog.dismiss();
                tiXian();
            }
        });

        // Built with a custom style and no content; the inflated view is attached only after show.
        withdrawDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (!withdrawDialog.isShowing()) {
            withdrawDialog.show();
        }
        // Outside taps are ignored, so the dialog closes only through its own texts or the back
        // key; the back key's cancel re-enables the button through this listener.
        withdrawDialog.setCanceledOnTouchOutside(false);
        withdrawDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                withdrawBtn.setEnabled(true);
            }
        });
        // Set after show because an AlertDialog installs its own layout when first shown, which
        // would replace a view set earlier.
        withdrawDialog.setContentView(dialogView);
    }


    /**
     * 显示ProgressDialog
     */
    public void showDialg() {
        // One ProgressDialog is reused across calls; a repeat call resets the message and shows it
        // again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(TeacherWithDrawPersonActivity.this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    /**
     * Ajax提现
     * */
    public void tiXian() {
        //统计版本号，提交
        Map<String, Object> segments = new HashMap<String, Object>();
        // Records one GET_CASH analytics event, tagged with the app version and platform, before
        // the request is built.
        segments.put("appVersion", "Android" + CrashApplication.version);
        segments.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("GET_CASH", segments, 1);

        // Disabled again and the progress dialog shown, so the user cannot resubmit while the
        // application is in flight.
        withdrawBtn.setEnabled(false);
        showDialg();
        String url = "https://api.service.example/apiv3/app/a2i/fc/user/getmoney/apply_withdraw_cash";
        // 加公共参数
        url = UrlBuilder.appendAppParams(url);

        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(memberId));
        params.put("userBankId", String.valueOf(bankId));
        params.put("getmoney", moneyInput.getText().toString());
        // The charge rate comes from the Intent's consume object, not from the chargeRate field
        // loaded by ajaxLoadList.
        params.put("chargeRate", String.valueOf(consume.getChargeRate()));
        params.put("withdrawType", withdrawType);

        new AuthRequest(context, Request.Method.POST, url, "apply_withdraw_cash", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                withdrawBtn.setEnabled(true);
                // progressDialog is non-null here because showDialg ran before the request was
                // made.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                        Intent intent = new Intent();
                        // On acceptance the activity sends the refresh_teacher_income broadcast
                        // and finishes; the button stays disabled.
                        intent.setAction("refresh_teacher_income");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                        withdrawBtn.setEnabled(true);
                    }
                    // Dismissed in both branches; on success this runs after finish() has been
                    // requested.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    withdrawBtn.setEnabled(true);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                }
            }
        };
    }

    //隐藏软键盘
    public final void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Needs a focused view with a window token, because hideSoftInputFromWindow works on that
        // token; with no focus nothing happens.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 提现金额监听
     */
    public TextWatcher watcher = new TextWatcher() {
        // Cursor range captured in afterTextChanged to locate the character to remove.
        private int selectionStart;
        private int selectionEnd;
        // Text length before the edit, set in beforeTextChanged.
        private int lastCount;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                // Only whitespace-only text gets here, e.g. "  ": it matches neither regex yet
                // trims to empty. It is cleared, which re-enters this watcher with empty text.
                if (!isInteger(moneyInput.getText().toString())
                        && !isDouble(moneyInput.getText().toString())
                        && "".equals(moneyInput.getText().toString().trim())) {
                    moneyInput.setText("");
                }

                // With the WeChat target, or none yet, the label is refreshed on every edit; with
                // bank it is left as it is.
                if (!"bank".equals(withdrawType)) {
                    canWithdrawTv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
                }

            } else if (s.length() == 0) {
                // Empty text always restores the label showing the maximum.
                canWithdrawTv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastCount = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            //小数点后两位数
            selectionStart = moneyInput.getSelectionStart();
            selectionEnd = moneyInput.getSelectionEnd();
            if (moneyInput.getText().toString().contains(".")) {
                // Digits after the point are the length minus 1 minus the point's index. For
                // example, "12.345" gives 6-1-2=3, which is over 2, so the character just before
                // the cursor is removed; typing at the end leaves "12.34".
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // Setting the text runs the watcher again, and the cursor is then moved to the
                    // end.
                    moneyInput.setText(s);
                    moneyInput.setSelection(s.length());
                }
            }


        }
    };

    /**
     * Matches an optional sign followed by any number of digits, so "", "+" and "-12" all match
     * while "1.5" does not.
     */
    public static boolean isInteger(String str) {
        String regEx = "^[-\\+]?[\\d]*$";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(str).matches();
    }

    /**
     * Also allows points in any number and position after the optional sign, so "1.5" and "-.3"
     * match; whether the text parses is checked later.
     */
    public static boolean isDouble(String str) {
        String regEx = "^[-\\+]?[.\\d]*$";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(str).matches();
    }

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a destroyed
     * activity alive; a message that arrives after the activity is collected is dropped.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference<TeacherWithDrawPersonActivity> activityRef;

        public ActivityHandler(TeacherWithDrawPersonActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final TeacherWithDrawPersonActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMsg(msg);
        }
    }

    /**
     * 消息处理
     */
    public void handleMsg(Message msg) {
        // Only what 0 is handled: the bank from the bundle's "bean" becomes the target, and its
        // label shows the bank name with the account's last four characters. Other values are
        // ignored.
        switch (msg.what) {
            case 0:
                //银行卡处理
                bank = (UserBank) msg.getData().getSerializable("bean");
                bankId = bank.getId();

                String account = bank.getAccount().substring((bank.getAccount().length() - 4));

                bankInfoTv.setText(bank.getBankOpen() + "(" + account + ")");
                Log.i("TAG", String.valueOf(bank.getId()));
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with non-null data counts as a bank pick; requestCode is not
        // examined.
        if (resultCode == 1 && data != null) {
            UserBank userBank = (UserBank) data.getSerializableExtra("bank");
            Message message = Message.obtain();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", userBank);
            message.setData(bundle);
            // The update goes through the handler, so it runs on a later pass of the main looper
            // rather than inside this callback.
            handler.sendMessage(message);
        }
    }

    /**
     * Subtracts through BigDecimals built from the decimal strings, so sub(0.3, 0.1) gives 0.2
     * instead of the 0.19999999999999998 of plain double math. A negative result is clamped, e.g.
     * sub(1.0, 2.5) returns 0.0.
     */
    public Double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        if ((b1.subtract(b2)).doubleValue() < 0) { //小于0直接返回0
            return Double.valueOf(0);
        }
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Rounds half up to scale decimals by dividing by one. Starting from Double.toString keeps the
     * shortest decimal form, so round(2.345, 2) gives 2.35, where the exact binary value would
     * round down to 2.34. A negative scale throws.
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
     * Multiplies the exact decimal forms, so mul(0.1, 3) returns 0.3 rather than
     * 0.30000000000000004.
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
}
