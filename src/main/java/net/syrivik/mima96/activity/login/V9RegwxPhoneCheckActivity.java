/*
 * Runs a phone-verification screen. The user enters a phone number, passes a slider puzzle,
 * requests an SMS code, and submits it; the server returns a voucher that registers or binds the
 * account. The user and the shared preferences are stored, and the screen routes onward according
 * to the "from" extra and the returned member. The send-code, slider, confirm and countdown steps
 * share the canResend, captchaUnlocked and areaCode fields. Every network call is an asynchronous
 * AuthRequest whose onSuccess or onError continues the flow. The single alertDialog field always
 * points at whichever dialog was created most recently.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.common.AppConfig;
import app.common.DateUtils;
import app.db.UserStore;
import app.enums.LoginType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.PhoneAreaListActivity;
import net.syrivik.mima96.activity.slide.BanClickSeekbar;
import net.syrivik.mima96.activity.slide.SlideValidateView;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * V9手机号验证
 */
public class V9RegwxPhoneCheckActivity extends BaseActivity {


    /**
     * Tag for this screen's Log calls, taken from the runtime class name.
     */
    public String logTag = this.getClass().getSimpleName();

    public TextView titleText;
    public ImageButton backButton;
    /**
     * Both fields are set to this activity in onCreate and serve as the Context for dialogs,
     * requests and toasts.
     */
    public V9RegwxPhoneCheckActivity activityContext, hostActivity;
    public String memberAccount;
    public String memberPwd;
    public long lastTime;
    //个人信息
    public Member member;
    // dialog
    public AlertDialog alertDialog;

    public ProgressDialog progressDialog;
    public EditText phoneInput, codeInput;
    //发送验证码操作
    public TextView areaText, sendCodeText, nextText;
    /**
     * Set to false when a code is sent and back to true when the 60-second countdown finishes.
     * Once the slider succeeds, captchaUnlocked stays true until a later slide fails, so later
     * sends skip the puzzle and go through the confirm dialog instead.
     */
    public boolean canResend = true;
    //发送验证码操作
    public CountDownTimer countDownTimer;
    /**
     * Area prefix sent with the captcha request. It keeps this default until PhoneAreaListActivity
     * returns a different code in onActivityResult.
     */
    public String areaCode = "+86";
    public String appTitle;
    public String tipMessage = "";
    /**
     * Copied from the intent's member and used to build the getFull info URL. It stays 0 when no
     * member was passed.
     */
    public int memberId;
    /**
     * Taken from the "unionid" extra and sent only by getCaptcha; registerWithWx reads its unionid
     * from the "wxUserInfo" preferences instead.
     */
    public String unionId;

    public Member intentMember;

    /**
     * The value 8 assigned to viewVisibility equals View.GONE.
     */
    public int secondaryState = 0;
    public int viewVisibility = 8;
    /**
     * Read from the "from" extra, defaulting to -1. The value 3 makes back navigation clear stored
     * login data and decides routing after a bind; 2 makes the screen return a result instead.
     */
    public int fromSource;
    public String mobilePhone;
    public SharedPreferences jpushPrefs;

    // 验证码
    public View dialogView;
    /**
     * Reassigned on every showSlideDialog call, so setupSlideListeners always wires the views of
     * the dialog just inflated.
     */
    public BanClickSeekbar seekBar;
    public SlideValidateView slideView;
    // 解锁状态
    public boolean captchaUnlocked = false;


    //验证表情
    public TextWatcher watcher = new TextWatcher() {

        public int editEnd;
        public int lastLen;
        public int editStart;
        public String temp;                 //输入的字符串
        // Set while the watcher puts back the old text itself, so that the change this causes is
        // not checked again.
        public boolean restoring;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshots the text before each user edit, so that a rejected edit can be rolled back
            // to it.
            if (!restoring) {
                // 记住编辑之前的选择位置。
                editStart = phoneInput.getSelectionEnd();
                temp = s.toString();
            }
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!restoring) {
                // Only inserts of two or more chars are checked. A character above U+FFFF is two
                // UTF-16 units, so typing one such emoji gives count 2 here; a single typed char
                // is never inspected.
                if (count >= 2) {
                    if (containsEmoji(s.toString())) {
                        // setText below calls the watcher again. With the flag raised, that nested
                        // beforeTextChanged keeps the snapshot, and the nested onTextChanged takes
                        // the else branch, which lowers the flag again.
                        restoring = true;
                        Toast.makeText(activityContext, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        // Restores the whole pre-edit text, dropping everything inserted in this
                        // change and not just the offending characters.
                        phoneInput.setText(temp);
                        Editable editable = phoneInput.getText();
                        if (Objects.nonNull(editable)) {
                            // Puts the cursor at the end of the restored text, since setText would
                            // otherwise leave it at the start.
                            Selection.setSelection(
                                    editable,
                                    editable
                                            .length());

                        }
                    }
                }
            } else {
                // Reached only for the change caused by the rollback's own setText; clearing the
                // flag lets the next user edit be checked again.
                restoring = false;
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {


        }
    };

    //验证表情
    public TextWatcher watcher2 = new TextWatcher() {

        public int editEnd;
        public int lastLen;
        public int editStart;
        public String temp;                 //输入的字符串
        // Same rollback guard as watcher, but it snapshots and restores codeInput instead of
        // phoneInput.
        public boolean restoring;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!restoring) {
                // 记住编辑之前的选择位置。
                editStart = codeInput.getSelectionEnd();
                temp = s.toString();
            }
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!restoring) {
                // A rejected paste into the code field rolls back to the prior code text, in the
                // same way as the phone field.
                if (count >= 2) {
                    if (containsEmoji(s.toString())) {
                        restoring = true;
                        Toast.makeText(activityContext, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        codeInput.setText(temp);
                        Editable editable = codeInput.getText();
                        if (Objects.nonNull(editable)) {
                            Selection.setSelection(
                                    editable,
                                    editable
                                            .length());

                        }
                    }
                }
            } else {
                restoring = false;
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {


        }
    };


    /**
     * Layout id handed to BaseActivity, which is expected to inflate it before init looks up
     * views.
     */
    @Override
    public int setContentLayout() {
        return R.layout.v9_phone_check;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.activityContext = this;
        this.hostActivity = this;
        // A missing "member" extra leaves intentMember null, and then memberId and mobilePhone
        // keep their defaults.
        intentMember = (Member) intent.getExtras().get("member");
        fromSource = intent.getIntExtra("from", -1);
        appTitle = intent.getStringExtra("title");
        unionId = intent.getStringExtra("unionid");
        if (intentMember != null) {
            memberId = intentMember.getId();
            mobilePhone = intentMember.getMobilephone();
        }
        // Resets both values on every creation, so nothing carries over from an earlier instance.
        secondaryState = 0;
        viewVisibility = 8;
        /**
         * 初始化控件触发事件
         */
        init();
        // init must run before bindEvent, because bindEvent attaches listeners to the views that
        // init looks up. init also reads appTitle and intentMember, which are assigned above.
        bindEvent();
        // 状态栏颜色
        initSystemBar();
    }


    /**
     * Dismisses a visible progress dialog so it does not outlive the window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cancelling the countdown stops later onTick and onFinish calls from writing to
        // sendCodeText after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * 逻辑事件
     */

    public void bindEvent() {
        //返回
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from source 3, leaving clears the local users table and the in-memory
                // session and third-party user values. Unlike the hardware back key, this does not
                // clear the LOCAL_USER_INFO properties.
                if (fromSource == 3) {
                    UserStore userStore = new UserStore(activityContext);
                    userStore.deleteAllRows("users");
                    userStore.closeDatabase();
                    AppConfig.sessionValueC = null;
                    AppConfig.sessionValueD = null;
                    AppConfig.facebookUserInfo = null;
                    AppConfig.lineUserInfo = null;
                }
                finish();
            }

        });

        //点击加号选择地区
        areaText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activityContext, PhoneAreaListActivity.class);
                // Request code 0. onActivityResult does not check it, so any result with
                // resultCode 0 and data updates the area.
                startActivityForResult(i, 0);
            }
        });

        /**
         * 点击发送验证码
         */
        sendCodeText.setOnClickListener(new OnClickListener() {
            // Send-code flow: the phone must be non-blank and no countdown may be running. The
            // keyboard is then hidden, and either the confirm dialog or the slider puzzle opens.
            // The confirm path sends the phone text untrimmed, while the slider path trims it.
            @Override
            public void onClick(View v) {
                //校验是否电话号码里有空
                if ((StringUtils.isNotBlank(phoneInput.getText().toString()))) {
                    //如果没点击过刷新
                    if (canResend) {
                        //初始化数据
                        mobilePhone = phoneInput.getText().toString();
                        //隐藏键盘
                        V9RegwxPhoneCheckActivity.hideKeyboard(hostActivity);
                        // Once the slider has been solved, later sends go straight to the confirm
                        // dialog, which calls getCaptcha when confirmed.
                        if (captchaUnlocked) {
                            Log.i("phone.next", "已解锁");
                            dialog(areaCode, mobilePhone);
                        } else {
                            Log.i("phone.next", "未解锁弹出滑动图片");
                            showSlideDialog();
                        }
                    } else {
                        Toast.makeText(activityContext, getString(R.string.phone_yzm_has_send), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activityContext, getString(R.string.phone_input_ok_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
         * 下一步验证
         */
        nextText.setOnClickListener(new OnClickListener() {
            // Next step: the phone is checked, then the code. Only when both are non-blank does
            // validCaptcha run, and its outcome arrives later through dialogs or registration
            // rather than through tipMessage.
            @Override
            public void onClick(View v) {
                // Cleared first so that a successful validation path shows no toast. Any message
                // set below is shown once at the end.
                tipMessage = "";
                if (!(StringUtils.isNotBlank(phoneInput.getText().toString()))) {
                    tipMessage = "请填写手机号";
                } else if (!(StringUtils.isNotBlank(codeInput.getText().toString()))) {
                    tipMessage = getString(R.string.phone_check_auth_code_no);
                } else {
                    // The area is read from the displayed areaText label rather than the areaCode
                    // field; after a picker result both hold the same value.
                    validCaptcha(areaText.getText().toString(), phoneInput.getText().toString(), codeInput.getText().toString());
                }

                // Empty means validation was sent to the server, so nothing is toasted here.
                if (!tipMessage.equals("")) {
                    Toast.makeText(getApplicationContext(), tipMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 是否包含表情等非法字符
     *
     * @param source
     */
    public boolean containsEmoji(String source) {
        // Scans one UTF-16 unit at a time and stops at the first unit that isValidChar rejects. An
        // empty string returns false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts tab, LF, CR, 0x0, and the ranges 0x20–0xD7FF and 0xE000–0xFFFD. A char holds only
     * one UTF-16 unit, so any character above U+FFFF arrives as surrogate units in 0xD800–0xDFFF,
     * which no range admits. 0xFFFE, 0xFFFF and other control chars are rejected too.
     */
    private boolean isValidChar(char ch) {
        return (ch == 0x0
                || ch == 0x9
                || ch == 0xA
                || ch == 0xD
                || (ch >= 0x20 && ch <= 0xD7FF)
                || (ch >= 0xE000 && ch <= 0xFFFD)
                || (ch >= 0x10000 && ch <= 0x10FFFF));
    }

    /**
     * Looks up the views and attaches both emoji watchers. It must finish before bindEvent and
     * before any setText that the watchers should see.
     */
    public void init() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        //标题文字信息
        titleText = (TextView) findViewById(R.id.txtAppTitle);
        titleText.setText(appTitle);
        phoneInput = (EditText) findViewById(R.id.phone_number);
        phoneInput.addTextChangedListener(watcher);
        codeInput = (EditText) findViewById(R.id.check_number);
        codeInput.addTextChangedListener(watcher2);
        areaText = (TextView) findViewById(R.id.area);
        sendCodeText = (TextView) findViewById(R.id.yzm);
        //下一步
        nextText = (TextView) findViewById(R.id.next);
        /**
         * 默认读取传入的手机号
         */
        if (intentMember != null && !"".equals(intentMember.getMobilephone())) {
            // Prefills the phone field when a member with a phone was passed. This setText is a
            // single insert, so the watcher checks it for emoji when the number is two or more
            // chars long.
            phoneInput.setText(mobilePhone);
        }

    }



    /**
     * 注册成功后跳转
     */
    public void jump() {
        //清除Token
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

        //初始化版本信息
        int versionCode = getResources().getInteger(R.integer.app_version_code);
        // Marks the onboarding guide as seen for this version, with one key per version code: code
        // 42 writes "isGuided42". A guide flag from an older version does not carry over.
        SharedPreferences rgc = getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        if (!rgc.getBoolean("isGuided" + versionCode, false)) {
            SharedPreferences.Editor rge = rgc.edit();
            rge.putBoolean("isGuided" + versionCode, true);
            rge.commit();

        }
        // Runs the alias setup before the screen changes.
        initJPushAlias(member);
        // Relies on member having been set by registerWithWx just before. A validated mobile goes
        // to the main screen, and this screen finishes.
        if (member.getIsMobileValidation()) {
            Intent intent = new Intent(this, MainActivityV9.class);
            intent.putExtra("page", "register_infor");
            intent.putExtra("type", LoginType.WEIXIN.getCode());
            startActivity(intent);
            finish();
        } else {
            // Without a validated mobile, the user is sent to the phone-bind screen with from 3.
            // This screen is not finished, so it stays on the back stack.
            Intent intent = new Intent(this, V9PhoneCheckActivity.class);
            intent.putExtra("member", member);
            intent.putExtra("from", 3);
            intent.putExtra("title", "手机绑定");
            startActivity(intent);
        }

    }


    /**
     * The area picker reports its choice with resultCode 0 and a "code" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves the current area unchanged.
        if (resultCode == 0 && data != null) {
            areaCode = data.getStringExtra("code");
            areaText.setText(areaCode);
        }
    }

    /**
     * 初始化极光推送别名
     *
     * @param member
     */
    private void initJPushAlias(Member member) {
        // 极光推送设置别名
        setJPushAlias();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, so a held key does not repeat the cleanup. With
        // from 3, this also blanks the stored user info properties and empties the users table.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (fromSource == 3) {
                CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
                CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
                AppConfig.sessionValueC = null;
                AppConfig.sessionValueD = null;
                AppConfig.facebookUserInfo = null;
                AppConfig.lineUserInfo = null;
                UserStore userStore = new UserStore(activityContext);
                userStore.deleteAllRows("users");
                userStore.closeDatabase();
            }
            finish();
        }
        // Returns false in every case, so the key is reported as not consumed.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Starts the analytics session for this screen; onStop below ends it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }


    /**
     * 隐藏键盘显示处理
     *
     */
    public static void hideKeyboard(Activity context) {
        // peekDecorView returns null when no window decor exists yet. In that case there is no
        // window token and the keyboard is left as it is.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = context.getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 极光推送设置别名
     *
     */
    public void setJPushAlias() {
        // The "jpush" preferences remember which alias was already registered.
        jpushPrefs = hostActivity.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        Log.i(logTag, "thread running!");

        // The current user's uid becomes the alias, so a uid of 0 yields "0" and no alias is set.
        String alias = String.valueOf(CrashApplication.getInstance().getUid());
        Log.i(logTag, "alias:" + alias);
        String jpushAlias = jpushPrefs.getString("alias", null);

        // Registers only when no alias was stored earlier. After the first success, later calls do
        // nothing, even if the uid changes, until the preference is cleared.
        if (!"0".equals(alias) && jpushAlias == null) {
            // The uid is also passed as the sequence number that identifies this alias call.
            JPushInterface.setAlias(this.getApplicationContext(), CrashApplication.getInstance().getUid(), alias);
            // 成功设置别名成功后，改变标志信息
            SharedPreferences.Editor prefsEditor = jpushPrefs.edit();
            prefsEditor.putString("alias", alias);
            prefsEditor.commit();

        }
    }


    /**
     * Reuses a single ProgressDialog and does nothing while the activity is finishing, because
     * showing a dialog on a finishing window would fail.
     */
    public void showDialg() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.show();
        }

    }


    /**
     * 调用api发送码 操作
     *
     * @param areaCode
     * @param phoneNumber
     */
    public void getCaptcha(final String areaCode, final String phoneNumber) {
        // App parameters are appended to the captcha endpoint before posting.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/regwx/v9/captcha");
        Log.i("regwx.getCaptcha", url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobileArea", areaCode);
        params.put("mobilephone", phoneNumber);
        // Sends the unionid from the intent extra. It is null when the caller passed none.
        params.put("unionid", unionId);
        Log.i("regwx.validCaptcha.p", params.toString());

        // The request is sent as soon as it is constructed, and the result arrives in onSuccess or
        // onError below.
        new AuthRequest(activityContext, Method.POST, url, "regwx_captcha", params, "", false) {


            @Override
            public void onSuccess(String jsonResult) {
                Log.i("regwx.result", jsonResult);
                try {
                    JSONObject object = new JSONObject(jsonResult);
                    int code = object.getInt("code");
                    // Code 0 means the SMS was sent: a type-1 notice is shown and the resend
                    // lockout starts. Any other code only shows the server message.
                    if (code == 0) {
                        dialogs(1, true, object.get("message").toString());
                        canResend = false;
                        // 60000 ms with a tick every 1000 ms. canResend stays false until onFinish
                        // puts the button text back.
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            public void onFinish() {
                                canResend = true;
                                sendCodeText.setText("发送验证码");
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                            }

                            public void onTick(long millisUntilFinished) {
                                // The last tick can fall under one second; it is skipped so the
                                // label never shows a zero countdown before onFinish.
                                if (millisUntilFinished < 1000) {
                                } else {
                                    sendCodeText.setText(("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished)) + "s");
                                }
                            }
                        };
                        countDownTimer.start();
                    } else {
                        // With type 1, the notice dialog only dismisses, whatever the success flag
                        // is.
                        dialogs(1, false, object.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        };
    }

    /**
     * Confirmation dialog that shows the full number as area plus phone, e.g. "+86" and
     * "13800000000" shown as "+8613800000000". Only the sure button sends the code.
     */
    public void dialog(final String areaCodes, final String phoneNumber) {
        // 获取布局
        dialogView = LayoutInflater.from(activityContext).inflate(R.layout.bind_phone_sure_dialog, null);
        // 确定控件相对应的id
        TextView sureTextView = (TextView) dialogView.findViewById(R.id.sure);
        TextView cancelaTextView = (TextView) dialogView.findViewById(R.id.cancel);
        TextView txtView1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView txtView2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView txtView3 = (TextView) dialogView.findViewById(R.id.title3);

        txtView3.setText(areaCodes + phoneNumber);

        cancelaTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        sureTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fires the captcha request, then closes the dialog without waiting for the reply.
                getCaptcha(areaCodes, phoneNumber);
                alertDialog.dismiss();
            }
        });

        // Replaces alertDialog, so the cancel and sure listeners dismiss the dialog current at
        // click time. The content view is set after show().
        alertDialog = new AlertDialog.Builder(activityContext, R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * Message dialog. Type 1 only closes it. Type 2 with success reloads the member's full info
     * and then routes according to fromSource. Type 2 without success only closes it.
     */
    public void dialogs(int i, boolean b, final String message) {
        // 获取布局
        dialogView = LayoutInflater.from(activityContext).inflate(R.layout.bind_phone_warning_dialog, null);
        final int type = i;
        final boolean successful = b;
        // 确定控件相对应的id
        TextView sureTextView = (TextView) dialogView.findViewById(R.id.sure);
        TextView txtView1 = (TextView) dialogView.findViewById(R.id.title1);
        txtView1.setText(message);

        sureTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is used for send and validation notices; type 2 is used by bindPhone.
                if (type == 1) {
                    alertDialog.dismiss();
                } else {
                    //验证成功
                    if (successful) {
                        // Uses memberId from the intent's member; without one, the path ends in
                        // /0.
                        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + memberId);
                        new AuthRequest(V9RegwxPhoneCheckActivity.this.getApplicationContext(), Method.GET, url, "", false) {

                            @Override
                            public void onSuccess(String jsonResult) {
                                try {
                                    JSONObject object = new JSONObject(jsonResult);
                                    JSONObject dataObject;
                                    dataObject = object.getJSONObject("data");
                                    String userInfo = dataObject.getString("user");
                                    //判断是否为子公司副手
                                    if (!dataObject.isNull("isSubcompanyDeputy")) {
                                        JSONObject userObject = dataObject.getJSONObject("user");
                                        userObject.put("isSubcompanyDeputy", dataObject.getBoolean("isSubcompanyDeputy"));
                                        userInfo = userObject.toString();
                                    }
                                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfo);
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                    // 2 returns to the caller with result code 2. 3 opens
                                    // MainActivity and also closes the login screen if its static
                                    // Instance is set. Any other value just finishes.
                                    if (fromSource == 2) {
                                        V9RegwxPhoneCheckActivity.this.setResult(fromSource);
                                        V9RegwxPhoneCheckActivity.this.finish();
                                    } else if (fromSource == 3) {
                                        Intent intent = new Intent(activityContext, MainActivity.class);
                                        startActivity(intent);
                                        if (LoginByWxActivity.Instance != null) {
                                            LoginByWxActivity.Instance.finish();
                                        }
                                        V9RegwxPhoneCheckActivity.this.finish();
                                    } else {
                                        V9RegwxPhoneCheckActivity.this.finish();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();

                                // On a failed info fetch, sources 2 and 3 still route as on
                                // success; other sources stay on this screen.
                                if (fromSource == 2) {
                                    V9RegwxPhoneCheckActivity.this.setResult(fromSource);
                                    V9RegwxPhoneCheckActivity.this.finish();
                                } else if (fromSource == 3) {
                                    Intent intent = new Intent(activityContext, MainActivity.class);
                                    startActivity(intent);
                                    if (LoginByWxActivity.Instance != null) {
                                        LoginByWxActivity.Instance.finish();
                                    }
                                    V9RegwxPhoneCheckActivity.this.finish();
                                }
                            }
                        };
                        // The dialog closes right after the request is sent, before any reply
                        // arrives.
                        alertDialog.dismiss();
                    } else {
                        alertDialog.dismiss();
                    }
                }
            }
        });
        alertDialog = new AlertDialog.Builder(activityContext, R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * 验证验证码
     */
    public void validCaptcha(final String areaCode, final String phoneNumber, final String captcha) {
        // Posts area, phone and the typed code. A successful reply carries the voucher needed for
        // registration.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/regwx/v9/validCaptcha");
        Log.i("regwx.validCaptcha", url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobileArea", areaCode);
        params.put("mobilephone", phoneNumber);
        params.put("captcha", captcha);
        new AuthRequest(activityContext, Method.POST, url, "member_captcha", params, "", false) {


            @Override
            public void onSuccess(String jsonResult) {
                try {
                    JSONObject object = new JSONObject(jsonResult);
                    int code = object.getInt("code");
                    // Code 0 hands voucher and step to registerWithWx. Missing data fields throw
                    // JSONException, which the catch below only logs.
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        String voucher = data.getString("voucher");
                        String step = data.getString("step");
                        registerWithWx(areaCode, phoneNumber, voucher, step);
                    } else {
                        // A rejected code shows a type-1 dialog that only closes, so the user can
                        // retype and press next again.
                        dialogs(1, false, object.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showCenterToast(hostActivity, getString(R.string.timeout_msg));
            }

        };
    }

    /**
     * Posts the current user's id with the area and phone. Success and failure both go through
     * type-2 dialogs, so a success refreshes the member info before routing.
     */
    public void bindPhone(String areaCodes, String phonenumber) {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/mobile/validate/update");
        Map<String, String> bp = new HashMap<String, String>();
        bp.put("uid", CrashApplication.getInstance().getCurrentUser().getId() + "");
        bp.put("mobileArea", areaCodes);
        bp.put("mobilephone", phonenumber);

        new AuthRequest(activityContext, Method.POST, url, "member_update", bp, "", false) {

            @Override
            public void onSuccess(String jsonResult) {
                try {
                    JSONObject object = new JSONObject(jsonResult);
                    // On success, the server message is also kept in tipMessage.
                    if (0 == object.getInt("code")) {
                        V9RegwxPhoneCheckActivity.this.tipMessage = object.getString("message");
                        dialogs(2, true, object.getString("message"));
                        // Sources 1 and 3 report the "bind_phone" step to the application once the
                        // bind succeeds.
                        if (fromSource == 1 || fromSource == 3) {
                            CrashApplication.getInstance().isFinish("bind_phone");
                        }
                    } else {
                        dialogs(2, false, object.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.binding_activity_defeat), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.binding_activity_defeat), Toast.LENGTH_SHORT).show();
            }


        };
    }

    /**
     * 调用api注册接口
     *
     * @param areaCodes
     * @param phoneNumber
     */
    private void registerWithWx(final String areaCodes, final String phoneNumber, String voucher, final String stepVal) {
        // The device's ANDROID_ID is sent as __deviceId, and the build product as __deviceName.
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap<String, String>();
        params.put("__appId", "YOUR_APP_ID");
        params.put("__appVersion", getString(R.string.app_version_name));
        params.put("__deviceId", android_id);
        params.put("__deviceName", Build.PRODUCT);
        params.put("__loginPlat", "Android");
        params.put("mobileArea", areaCodes.trim());
        params.put("mobilephone", phoneNumber.trim());
        params.put("voucher", voucher.trim());
        // Profile fields come from the "wxUserInfo" preferences. Any key not stored there is put
        // into params as null.
        SharedPreferences weixin = activityContext.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE);
        String unionid = weixin.getString("unionid", null);
        String headimgurl = weixin.getString("headimgurl", null);
        String nickname = weixin.getString("nickname", null);
        String openid = weixin.getString("openid", null);
        String sex = weixin.getString("sex", null);
        params.put("unionid", unionid);
        params.put("headimgurl", headimgurl);
        params.put("nickname", nickname);
        params.put("openid", openid);
        params.put("sex", sex);
        params.put("unionid", unionid);
        // A step of "bind" posts to postBind; any other step, including null-like text, posts to
        // post.
        String requestURL = "bind".equals(stepVal) ? UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/regwx/v9/postBind") :
                UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/regwx/v9/post");
        Log.i("wxreg.url", requestURL);
        new AuthRequest(hostActivity, Method.POST, requestURL, "login_account", params, "", false) {


            @Override
            public void onSuccess(String jsonResult) {
                Log.i("result=", jsonResult);
                try {
                    JSONObject object = new JSONObject(jsonResult);

                    // Any visible progress dialog is dismissed before the reply is inspected, so
                    // it closes on both success and failure.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // This reply is judged by its "success" boolean, not by "code" as the other
                    // requests are.
                    if (object.getBoolean("success")) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = object.getJSONObject("data");
                        // Jackson is set to ignore unknown properties, so extra server fields do
                        // not fail the mapping of the user into Member.
                        member = mapper.readValue(data.getJSONObject("user").toString(), Member.class);
                        CrashApplication.getInstance().setCurrentUser(member);
                        //用户信息
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", data.getJSONObject("user").toString());
                        // Blanks the token here, and jump() blanks it again before routing.
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

                        //已同意协议
                        SharedPreferences preferences = hostActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("isAgree", true);
                        editor.commit();
                        // jump() reads member, so it must run after the assignment above.
                        jump();
                    } else {

                        ToastUtil.showCenterToast(hostActivity, object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A parse failure also resets AppConfig.flagH, just as the network error path
                    // does.
                    AppConfig.flagH = false;
                }

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                AppConfig.flagH = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(hostActivity, getString(R.string.timeout_msg));
            }


        };

    }


    /**
     * 弹出验证码
     */
    public void showSlideDialog() {


        // 获取布局
        dialogView = LayoutInflater.from(hostActivity).inflate(R.layout.v9_slide_validate_dialog, null);
        // Both views come from this inflation; setupSlideListeners is called at the end so that it
        // wires these instances.
        seekBar = (BanClickSeekbar) dialogView.findViewById(R.id.mSeekbar);
        slideView = (SlideValidateView) dialogView.findViewById(R.id.mSlide);

        // 确定控件相对应的id
        TextView knowTxt = (TextView) dialogView.findViewById(R.id.know);
        // The know button acts as cancel and only closes the puzzle, leaving captchaUnlocked
        // unchanged.
        knowTxt.setVisibility(View.VISIBLE);
        //取消
        knowTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // 创建dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, AlertDialog.THEME_HOLO_LIGHT);
        // The dialog is created fresh and assigned to alertDialog, so onSlideSuccess dismisses
        // this puzzle.
        alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
        // Outside touches cannot close the puzzle; only the know button or success closes it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(dialogView);

        // Called only after the dialog views are assigned above.
        setupSlideListeners();

    }

    /**
     * 解锁监听
     */
    private void setupSlideListeners() {
        //滑块拖动
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Moves the puzzle piece horizontally by the raw seek bar progress value.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("mSeekbar.onProgress", String.valueOf(progress));
                slideView.setSlide_X(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Verification runs only when the user lifts the finger, not on each move.
            public void onStopTrackingTouch(SeekBar seekBar) {
                slideView.verify();
            }
        });


        //滑动验证结果的回调
        slideView.setOnSlideListener(new SlideValidateView.SlideValidateListener() {
            @Override
            public void onSlideFailed() {
                // A failed slide locks again, and both the seek bar and the puzzle reset so the
                // user can retry.
                captchaUnlocked = false;
                Toast.makeText(hostActivity, getString(R.string.phone_unlock_restart), Toast.LENGTH_SHORT).show();
                seekBar.setProgress(0);
                slideView.reset();
            }

            @Override
            public void onSlideSuccess() {
                // Unlocks future sends, so later presses use the confirm dialog instead of the
                // puzzle.
                captchaUnlocked = true;
                alertDialog.dismiss();
                Toast.makeText(hostActivity, getString(R.string.phone_unlock_success), Toast.LENGTH_SHORT).show();
                // Requests the SMS at once, using areaCode and the trimmed phone text; on this
                // path no confirm dialog is shown.
                getCaptcha(areaCode, phoneInput.getText().toString().trim());
            }
        });
    }

    /**
     * Required by BaseActivity; this screen does no extra cleanup here, since onDestroy already
     * handles it.
     */
    @Override
    public void onDestroyActivity() {
    }

}
