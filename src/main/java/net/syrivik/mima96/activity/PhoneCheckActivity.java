/*
 * Screen that collects an area prefix and a phone number, sends a verification code to that number
 * and binds it to the signed-in account. The send button opens a confirm dialog whose OK calls
 * getCaptcha. A successful reply stores the server's code in sysCaptcha and starts a 60 second
 * lockout, and the next button compares the typed code against it locally before bindPhone posts
 * the update. After a successful bind, OK in the result dialog reloads the full member record and
 * leaves the screen in a way chosen by the from extra. Both input fields share one emoji filter
 * that restores the previous text, and static accessors give the anonymous listeners and callbacks
 * access to instance state.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Member;

import app.db.UserStore;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.AppConfig;
import app.common.DateUtils;

public class PhoneCheckActivity extends Activity {
    /**
     * Self reference set in onCreate and read through getContext by the listeners and request
     * callbacks.
     */
    public PhoneCheckActivity context;
    public ImageButton backButton;
    public TextView titleText;
    public TextView areaText;
    public EditText phoneNumberEdit;
    public EditText checkNumberEdit;
    public Button captchaButton;
    public TextView nextButton;

    /**
     * Holds only the most recently created dialog, because dialog() and dialogs() each overwrite
     * it. Every OK or cancel handler dismisses whatever this field holds at click time.
     */
    public AlertDialog dialog;
    public View dialogView;
    public int phoneMaxLength;
    public int state;

    public Member member;
    public String title;

    /**
     * Stays true until the server accepts a send request. getCaptcha clears it on success and the
     * countdown's onFinish sets it again, so the send button refuses repeats for those 60 seconds.
     */
    public boolean canSendCaptcha = true;
    /**
     * The running lockout timer, or null when none runs. onDestroy cancels it so onTick does not
     * update the button after the screen is gone.
     */
    public CountDownTimer countDownTimer;

    /**
     * The code returned by the captcha request, compared as an exact string with the typed code.
     * It is null until the first successful send, and while it is null the next button reports a
     * missing code.
     */
    public String sysCaptcha;
    /**
     * Starts as the member's stored number and is replaced by the typed number when a code is
     * requested. bindPhone therefore binds the number the code was sent to, even if the field is
     * edited afterwards.
     */
    public String mobilePhone;
    /**
     * Caller's mode from the from extra, -1 if absent. Mode 3 clears the stored login on back and
     * opens MainActivity after binding, mode 2 returns itself as the result code, and modes 1 and
     * 3 also call isFinish after a successful bind.
     */
    public int from;
    public int memberId;

    public long lastSendTime;
    /**
     * Reset to empty on each next click; if it is not empty after the checks, it is shown as a
     * toast.
     */
    public String tipMessage = "";

    /**
     * Emoji filter for the phone field. Calling setText inside onTextChanged fires these callbacks
     * again synchronously, so ignoreChange marks that second round: beforeTextChanged skips its
     * snapshot, and onTextChanged clears the flag instead of checking again.
     */
    public TextWatcher watcher = new TextWatcher() {

        public String previousText;
        public int selectionEnd;
        public int startIndex;
        public int beforeCount;
        public boolean ignoreChange;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!ignoreChange) {
                // Snapshot of the text before each user edit, used to undo an edit that brings in
                // a rejected character.
                selectionEnd = getPhoneNumberEdit(PhoneCheckActivity.this).getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!ignoreChange) {
                if (count >= 2) {//表情符号的字符长度最小为2
                    // When the check runs, the whole text is scanned, not just the inserted part.
                    // Single typed characters never reach this scan.
                    if (containsEmoji(s.toString())) {
                        // Set before setText so the nested callbacks it triggers are skipped; the
                        // nested onTextChanged then clears it.
                        ignoreChange = true;
                        Toast.makeText(getContext(PhoneCheckActivity.this), getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        getPhoneNumberEdit(PhoneCheckActivity.this).setText(previousText);

                        Editable editable = getPhoneNumberEdit(PhoneCheckActivity.this).getText();

                        if (Objects.nonNull(editable)) {
                            int len = editable.length();
                            // Restoring the text moves the cursor, so it is placed at the end of
                            // the restored text.
                            Selection.setSelection(editable, len);
                        }
                    }
                }
                // The early return keeps a user edit from clearing the flag; only the nested
                // callback from the restoring setText reaches the reset below.
                return;
            }

            ignoreChange = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     *  检测是否有emoji表情
     */
    public boolean containsEmoji(String source) {
        // Scans UTF-16 units one at a time and stops at the first rejected one; an empty string
        // returns false. For example, a smiley above 65535 is stored as two surrogate units, and
        // the first of them, 55296 or higher, stops the scan.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isValidXmlChar(codePoint)) {
                return true;
            }
        }
        return false;

    }

    /**
     * 是否为合法字符（非Emoji）
     *
     * @param codePoint 比较的单个字符
     */
    public final boolean isValidXmlChar(char codePoint) {

        // Accepts 0, tab, line feed, carriage return and the listed ranges. Everything else is
        // rejected: control units 1–8, 11, 12 and 14–31, the surrogate units 55296–57343 that Java
        // uses for characters above 65535, and 65534 and 65535. For example, 'A' (65) passes,
        // while either half of a surrogate pair fails.
        if ((codePoint == 0) || (codePoint == 9) || (codePoint == 10) || (codePoint == 13)

                || ((codePoint >= 32) && (codePoint <= 55295))

                || ((codePoint >= 57344) && (codePoint <= 65533))

                || ((codePoint >= 65536) && (codePoint <= 1114111))) {
            return true;

        }

        return false;

    }

    /**
     * Same filter for the code field, with the same flag handshake, but it restores the text and
     * moves the cursor in checkNumberEdit.
     */
    public TextWatcher watcher2 = new TextWatcher() {

        public String previousText;
        public int selectionEnd;
        public int startIndex;
        public int beforeCount;
        public boolean ignoreChange;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!ignoreChange) {
                selectionEnd = getCheckNumberEdit(PhoneCheckActivity.this).getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged");

            if (!ignoreChange) {
                if (count >= 2) {//表情符号的字符长度最小为2
                    if (containsEmoji(s.toString())) {
                        ignoreChange = true;
                        Toast.makeText(getContext(PhoneCheckActivity.this), getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        getCheckNumberEdit(PhoneCheckActivity.this).setText(previousText);

                        Editable editable = getCheckNumberEdit(PhoneCheckActivity.this).getText();

                        if (Objects.nonNull(editable)) {
                            int len = editable.length();
                            Selection.setSelection(editable, len);
                        }
                    }
                }
                return;
            }

            ignoreChange = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_check);
        Intent intent = this.getIntent();

        context = PhoneCheckActivity.this;

        // The intent must carry an extras bundle, because getExtras() is used directly. The member
        // entry may be absent, and then memberId stays 0 and mobilePhone stays null until a code
        // is requested.
        member = (Member) intent.getExtras().get("member");
        // Defaults to -1 when the caller sends no from extra, which selects none of the special
        // exit paths.
        from = intent.getIntExtra("from", -1);
        title = intent.getStringExtra("title");
        if (member != null) {
            memberId = member.getId();
            mobilePhone = member.getMobilephone();
        }
        state = 0;
        phoneMaxLength = 8;

        // init must run before bindEvent, because bindEvent attaches listeners to the views that
        // init looks up.
        init();

        bindEvent();
    }

    /**
     * 初始化View
     */
    public void init() {

        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.txtCountResultTitle);
        titleText.setText(title);

        phoneNumberEdit = (EditText) findViewById(R.id.phone_number);
        // Watchers are attached before the prefill below, so a prefilled number also passes
        // through the emoji check.
        phoneNumberEdit.addTextChangedListener(watcher);

        checkNumberEdit = (EditText) findViewById(R.id.check_number);
        checkNumberEdit.addTextChangedListener(watcher2);

        areaText = (TextView) findViewById(R.id.area);
        captchaButton = (Button) findViewById(R.id.yzm);
        nextButton = (TextView) findViewById(R.id.next);

        // Prefills the field with the member's number. A null number also passes this check.
        if (member != null && !"".equals(member.getMobilephone())) {
            phoneNumberEdit.setText(mobilePhone);
        }
    }

    /**
     * 绑定View事件
     */
    public void bindEvent() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mode 3 clears the stored users table and the session and sign-in values in
                // AppConfig, so leaving here signs the user out. The back key in onKeyDown does
                // the same and also blanks the stored user properties.
                if (from == 3) {
                    UserStore userStore = new UserStore(getContext(PhoneCheckActivity.this));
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


        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(PhoneCheckActivity.this), PhoneAreaListActivity.class);
                // Request code 0. onActivityResult does not check it, because this is the only
                // activity started for a result here.
                startActivityForResult(intent, 0);
            }
        });

        captchaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number only has to be non-blank; its length and format are not checked here.
                if (StringUtils.isNotBlank(getPhoneNumberEdit(PhoneCheckActivity.this).getText().toString())) {
                    if (getCanSendCaptcha(PhoneCheckActivity.this)) {
                        // The typed number is copied now, so later steps use this value and not
                        // the live field.
                        setMobilePhone(PhoneCheckActivity.this, getPhoneNumberEdit(PhoneCheckActivity.this).getText().toString());
                        dialog(areaText.getText().toString(), getMobilePhone(PhoneCheckActivity.this));
                    } else {
                        Toast.makeText(getContext(PhoneCheckActivity.this), "验证码已发送，请勿重复点击", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(PhoneCheckActivity.this), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tipMessage = "";
                // Checks run in order and the first failure wins: blank number, blank typed code,
                // no code received yet (same message as a blank code), then a mismatch. The
                // comparison is exact, with no trimming.
                if (!StringUtils.isNotBlank(getPhoneNumberEdit(PhoneCheckActivity.this).getText().toString())) {
                    tipMessage = "请填写手机号";
                } else if (!StringUtils.isNotBlank(getCheckNumberEdit(PhoneCheckActivity.this).getText().toString())) {
                    tipMessage = getString(R.string.phone_check_auth_code_no);
                } else if (!StringUtils.isNotBlank(getSysCaptcha(PhoneCheckActivity.this))) {
                    tipMessage = getString(R.string.phone_check_auth_code_no);
                } else {
                    if (getSysCaptcha(PhoneCheckActivity.this).equals(getCheckNumberEdit(PhoneCheckActivity.this).getText().toString())) {
                        // Binds the area text and the number saved when the code was requested.
                        // tipMessage stays empty on this path, so no toast shows until the reply
                        // arrives.
                        bindPhone(areaText.getText().toString(), getMobilePhone(PhoneCheckActivity.this));
                    } else {
                        tipMessage = getString(R.string.phone_check_auth_code_no_true);
                    }
                }

                if (!tipMessage.equals("")) {
                    Toast.makeText(getApplicationContext(), tipMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void bindPhone(final String areacode, final String mobilephone) {
        String reqUrl = "https://api.appserver.example/apiv3/app/a2i/uc/member/mobile/validate/update";
        reqUrl = UrlBuilder.appendAppParams(reqUrl);

        Map<String, String> params = new HashMap<String, String>();
        // uid comes from the application's current user, not from the member extra that
        // getMemberId uses later.
        params.put("uid", CrashApplication.getInstance().getCurrentUser().getId() + "");
        params.put("mobileArea", areacode);
        params.put("mobilephone", mobilephone);

        new AuthRequest(context, Request.Method.POST, reqUrl, "member_update", params, "", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A code of 0 means success. Any other code shows the server's message in a
                    // type 2 failure dialog whose OK only dismisses. Parse errors and network
                    // errors both fall back to the generic binding-failed toast.
                    if (jsonObject.getInt("code") == 0) {
                        tipMessage = jsonObject.getString("message");
                        PhoneCheckActivity.this.dialogs(2, true, jsonObject.getString("message"));
                        if(getFrom(PhoneCheckActivity.this) == 1 || getFrom(PhoneCheckActivity.this) == 3){
                            CrashApplication.getInstance().isFinish("bind_phone");
                        }
                    } else {
                        PhoneCheckActivity.this.dialogs(2, false, jsonObject.getString("message"));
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
     * Confirm step before sending. It shows the area text and the number joined with no separator,
     * for example "+852" and "91234567" give "+85291234567", and it sends the code only on OK.
     */
    public void dialog(String arecode, String mobilephone) {

        dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_sure_dialog, null);

        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);

        title3.setText(arecode + mobilephone);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(PhoneCheckActivity.this).dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed right after the request is issued. The reply arrives
                // later and opens its own dialog.
                getCaptcha(arecode, mobilephone);
                getDialog(PhoneCheckActivity.this).dismiss();
            }
        });

        // The custom view is set after show() so it replaces the content the AlertDialog installs
        // when it is first shown.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Result dialog for both requests. Type 1 follows a captcha reply, and its OK only dismisses.
     * Type 2 follows a bind reply: OK after success reloads the member record before leaving, and
     * OK after failure only dismisses.
     */
    public void dialogs(final int type, final boolean isTrue, String alertMsg) {

        dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_warning_dialog, null);

        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);

        title1.setText(alertMsg);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    getDialog(PhoneCheckActivity.this).dismiss();
                } else {
                    if (isTrue) {

                        // Uses memberId from the member extra, which is 0 when the screen was
                        // opened without one.
                        String reqUrl = "https://api.appserver.example/apiv3/app/uc/member/info/v9/getFull/" + getMemberId(PhoneCheckActivity.this);
                        reqUrl = UrlBuilder.appendAppParams(reqUrl);
                        new AuthRequest(getApplicationContext(), Request.Method.GET, reqUrl, "", false) {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");

                                    String userStr = jsonObject.getString("user");

                                    // isSubcompanyDeputy is copied from the outer data object into
                                    // the user object when that key is present and not null;
                                    // otherwise the user object is stored as returned.
                                    if (!jsonObject.isNull("isSubcompanyDeputy")) {
                                        JSONObject userJsonObj = jsonObject.getJSONObject("user");
                                        userJsonObj.put("isSubcompanyDeputy", jsonObject.getBoolean("isSubcompanyDeputy"));
                                        userStr = userJsonObj.toString();
                                    }

                                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userStr);

                                    ObjectMapper mapper = new ObjectMapper();
                                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                                    // Exit by mode: 2 finishes with result code 2 for the caller,
                                    // 3 opens MainActivity and also finishes the LoginByWxActivity
                                    // instance if one is set, and any other mode just finishes. A
                                    // parse error leaves the screen open.
                                    if (getFrom(PhoneCheckActivity.this) == 2) {
                                        PhoneCheckActivity.this.setResult(getFrom(PhoneCheckActivity.this));
                                        PhoneCheckActivity.this.finish();
                                    } else if (getFrom(PhoneCheckActivity.this) == 3) {
                                        Intent intent = new Intent(getContext(PhoneCheckActivity.this), MainActivity.class);
                                        PhoneCheckActivity.this.startActivity(intent);
                                        if (null != LoginByWxActivity.Instance) {
                                            LoginByWxActivity.Instance.finish();
                                        }
                                        PhoneCheckActivity.this.finish();
                                    } else {
                                        PhoneCheckActivity.this.finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                                // If the reload fails, modes 2 and 3 still leave the same way as
                                // on success. Any other mode stays on this screen with the dialog
                                // closed.
                                if (getFrom(PhoneCheckActivity.this) == 2) {
                                    PhoneCheckActivity.this.setResult(getFrom(PhoneCheckActivity.this));
                                    PhoneCheckActivity.this.finish();
                                }else if(getFrom(PhoneCheckActivity.this) == 3){
                                    Intent intent = new Intent(getContext(PhoneCheckActivity.this), MainActivity.class);
                                    PhoneCheckActivity.this.startActivity(intent);
                                    if(null != LoginByWxActivity.Instance)
                                        LoginByWxActivity.Instance.finish();
                                    PhoneCheckActivity.this.finish();
                                }
                            }
                        };
                        // The dialog closes as soon as the reload is issued, without waiting for
                        // its reply.
                        getDialog(PhoneCheckActivity.this).dismiss();
                    } else {
                        getDialog(PhoneCheckActivity.this).dismiss();
                    }
                }
            }
        });

        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    public void getCaptcha(final String areacode, final String mobilephone) {
        String reqUrl = "https://api.appserver.example/apiv3/app/a2i/uc/member/mobile/validate/captcha";
        reqUrl = UrlBuilder.appendAppParams(reqUrl);

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", CrashApplication.getInstance().getCurrentUser().getId() + "");
        params.put("mobileArea", areacode);
        params.put("mobilephone", mobilephone);

        new AuthRequest(context, Request.Method.POST, reqUrl, "member_captcha", params, "", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // On success the reply also carries the code sent to the phone, which is
                    // stored for the local comparison in the next button. The lockout starts only
                    // after this successful reply.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        setSysCaptcha(PhoneCheckActivity.this, data.getString("syscaptcha"));
                        PhoneCheckActivity.this.dialogs(1, true, jsonObject.get("message").toString());
                        setCanSendCaptcha(PhoneCheckActivity.this, false);
                        try {

                            // A 60 000 ms countdown with 1000 ms ticks. For example, a tick with
                            // 45 000 ms left relabels the button using
                            // DateUtils.secondsOfMinute(45000).
                            setCountDownTimer(PhoneCheckActivity.this, new CountDownTimer(1 * 60 * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Skips a final tick under one second, so the label keeps its
                                    // previous value until onFinish resets the text.
                                    if (millisUntilFinished < 1000) {
                                        return;
                                    }
                                    captchaButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                                }

                                @Override
                                public void onFinish() {
                                    setCanSendCaptcha(PhoneCheckActivity.this, true);
                                    captchaButton.setText("发送验证码");

                                    // The finished timer is dropped from the field, so onDestroy
                                    // finds nothing left to cancel.
                                    if (getCountDownTimer(PhoneCheckActivity.this) != null) {
                                        getCountDownTimer(PhoneCheckActivity.this).cancel();
                                        setCountDownTimer(PhoneCheckActivity.this, null);
                                    }
                                }
                            });
                            // Started through the field, so onFinish and onDestroy reach this same
                            // timer.
                            getCountDownTimer(PhoneCheckActivity.this).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-zero code shows the server's message in a type 1 dialog and leaves
                        // sending enabled.
                        PhoneCheckActivity.this.dialogs(1, false, jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A network failure shows the no-network toast and leaves canSendCaptcha
                // unchanged, so the user can try again at once.
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only result code 0, the same value as Activity.RESULT_CANCELED. The picker must
        // finish with that code and put the chosen prefix in the code extra.
        if (resultCode == 0) {
            if (data != null) {
                String code = data.getStringExtra("code");
                areaText.setText(code);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event; repeated events are ignored. Mode 3 clears both
        // stored user properties, the AppConfig session and sign-in values, and the users table
        // before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (from == 3) {
                CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
                CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");

                AppConfig.sessionValueC = null;
                AppConfig.sessionValueD = null;
                AppConfig.facebookUserInfo = null;
                AppConfig.lineUserInfo = null;
                UserStore userStore = new UserStore(context);
                userStore.deleteAllRows("users");
                userStore.closeDatabase();
            }
            finish();
        }
        // Every key returns false, including a back press that was handled above.
        return false;
    }

    /**
     * Static accessors, each reading or writing one field of the given instance. The anonymous
     * listeners and request callbacks use them instead of touching the fields directly.
     */
    public static PhoneCheckActivity getContext(PhoneCheckActivity context) {
        return context.context;
    }

    public static String getMobilePhone(PhoneCheckActivity phoneCheckActivity) {
        return phoneCheckActivity.mobilePhone;
    }

    public static String getSysCaptcha(PhoneCheckActivity phoneCheckActivity) {
        return phoneCheckActivity.sysCaptcha;
    }

    public static void setSysCaptcha(PhoneCheckActivity phoneCheckActivity, String sysCaptcha) {
        phoneCheckActivity.sysCaptcha = sysCaptcha;
    }

    public static boolean getCanSendCaptcha(PhoneCheckActivity phoneCheckActivity) {
        return phoneCheckActivity.canSendCaptcha;
    }

    public static AlertDialog getDialog(PhoneCheckActivity phoneCheckActivity) {
        return phoneCheckActivity.dialog;
    }

    public static CountDownTimer getCountDownTimer(PhoneCheckActivity phoneCheckActivity) {
        return phoneCheckActivity.countDownTimer;
    }

    public static void setCountDownTimer(PhoneCheckActivity phoneCheckActivity, CountDownTimer countDownTimer) {
        phoneCheckActivity.countDownTimer = countDownTimer;
    }

    public static void setCanSendCaptcha(PhoneCheckActivity phoneCheckActivity, boolean canSendCaptcha) {
        phoneCheckActivity.canSendCaptcha = canSendCaptcha;
    }

    public static int getMemberId(PhoneCheckActivity phoneCheckActivity) {
        return phoneCheckActivity.memberId;
    }

    public static int getFrom(PhoneCheckActivity phoneCheckActivity) {
        return phoneCheckActivity.from;
    }

    public static void setMobilePhone(PhoneCheckActivity phoneCheckActivity, String mobilePhone) {
        phoneCheckActivity.mobilePhone = mobilePhone;
    }

    public static EditText getCheckNumberEdit(PhoneCheckActivity phoneCheckActivity) {
        return phoneCheckActivity.checkNumberEdit;
    }

    public static EditText getPhoneNumberEdit(PhoneCheckActivity phoneCheckActivity) {
        return phoneCheckActivity.phoneNumberEdit;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly tracking starts here and stops in onStop, so the two calls stay paired with the
        // time the screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelled before super, so a running countdown stops ticking once the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
