/*
 * A screen that checks an SMS code before letting the user set a trade password. It loads the
 * user's phone number from the server and shows it. It sends a code request and runs a 60-second
 * countdown before another send is allowed. It then posts the typed code and, on a zero response
 * code, passes the returned voucher to V9SettingTradepwdActivity. The sendEnabled and
 * countDownTimer fields work together to gate resends, and submitting with progressDialog guards
 * the verify call. The phone field also rejects pasted text that contains characters outside the
 * accepted ranges.
 */
package net.syrivik.mima96.activity.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;

import ly.count.android.sdk.Countly;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

/**
 *校验短信验证码后进入设置交易密码界面
 */
public class V9SettingTradepwdYzmActivity extends BaseActivity {

    /**
     * BaseActivity is given this layout id, so every findViewById call in initView must match ids
     * in that layout.
     */
    @Override
    public int setContentLayout() {
        return R.layout.v9_setting_tradepwd_yzm;
    }

    public ImageButton backButton;
    public TextView phoneTextView;
    public EditText captchaEdit;
    public TextView sendCodeView;
    public EditText passwordEdit;
    public ImageView eyeIcon;
    public TextView areaTextView;
    public RelativeLayout sureLayout, serviceLayout;
    public ImageView deleteIcon;
    /**
     * Filled only by getServerUser's success callback from the server's mobilephone field, so it
     * stays null until that response arrives.
     */
    public String userPhone;

    /**
     * Only the value "account" changes behaviour: initView then starts the countdown at once and
     * fills the phone and area fields.
     */
    public String source;
    public EditText phoneEdit;
    public Context activityContext;
    //发送验证码按钮倒计时
    public CountDownTimer countDownTimer;
    //默认可以点击发送验证码
    public boolean sendEnabled = true;
    /**
     * Read from the area view before each send, and replaced by the code returned in
     * onActivityResult.
     */
    public String areaCode;
    public ProgressDialog progressDialog;//提交的时候显示的 提示框
    /**
     * Set to true when verifyCaptcha starts and back to false in both of its callbacks, so a
     * second tap on confirm is refused while a request is in flight.
     */
    public boolean submitting;//防止多次提交
    public String pendingText = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the anonymous listeners and request callbacks below can use the activity as
        // their Context.
        this.activityContext = this;
        getServerUser();
        // initView must run before bindEvents, because bindEvents attaches listeners to the views
        // that initView looks up.
        initView();
        bindEvents();

        //沉浸式状态栏
        initSystemBar();
        }

        /**
         * Looks up every view and attaches the phone watcher. It also builds the first countdown
         * timer, which starts only when source is "account".
         */
        private void initView() {

        // 初始化控件
        backButton = findViewById(R.id.back_btn);
        phoneTextView = findViewById(R.id.phone_tv);
        captchaEdit = findViewById(R.id.check_number);
        sendCodeView = findViewById(R.id.yzm);
        passwordEdit = findViewById(R.id.password_et);
        eyeIcon = findViewById(R.id.isshow);
        areaTextView = findViewById(R.id.area);
        deleteIcon = findViewById(R.id.delete);
        phoneEdit = findViewById(R.id.phone_number);
        // Attached here, before any text is set, so the phone filled in for the "account" source
        // also passes through the watcher.
        phoneEdit.addTextChangedListener(watcher);
        sureLayout = findViewById(R.id.relativeLayout_sure);
        serviceLayout = findViewById(R.id.relativeLayout_kefu);

        //发送验证码默认重新发送
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        // Each tick rewrites the send button with the remaining time, so the user sees when a
        // resend is allowed.
        @Override
                public void onTick(long millisUntilFinished) {
        // Ticks with under one second left are skipped, so the last label shown before onFinish is
        // never a zero count.
        if (millisUntilFinished < 1000)
            return;
        sendCodeView.setText(
                "重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
        }

        @Override
                public void onFinish() {
            // Re-enables sending and restores the label. The timer field is then cleared so
            // onDestroyActivity and the next send see no running timer.
            sendEnabled = true;
            sendCodeView.setText("发送验证码");
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            }
        };

        //来源为账号时直接开始倒计时
        if ("account".equals(source)) {
            // The account flow counts as a code already sent, so sending is locked for the first
            // 60 seconds just as after a tap.
            countDownTimer.start();
            phoneEdit.setText(userPhone);
            areaTextView.setText(areaCode);
            sendEnabled = false;
        }
        }

        /**
         * Wires the back, show-password, clear-phone, send-code and confirm actions.
         */
        private void bindEvents() {
            //返回按钮
            backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
        }
        });


            //点击眼睛图标，切换密码显示
            eyeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The field counts as hidden only when its type is exactly the text-class
                    // password pair. Any other type is treated as visible and switched back to
                    // hidden.
                    if (passwordEdit.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        eyeIcon.setBackgroundResource(R.mipmap.login_icon_eye_open);
                    } else {
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        eyeIcon.setBackgroundResource(R.mipmap.login_icon_eye_close);
                    }
                }
        });

            //<editor-fold desc=" ================== 删除输入的手机号 ================== ">

            deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            // Clearing the text also hides the delete icon. The watcher shows it again only on a
            // change that inserts two or more characters.
            phoneEdit.setText("");
            deleteIcon.setVisibility(View.GONE);
        }
        });
            //</editor-fold>

            //<editor-fold desc=" ================== 发送验证码 ================== ">

            sendCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The area code is read from the view on every tap, so a value picked in
                // onActivityResult is used for the next send.
                areaCode=areaTextView.getText().toString().trim();
                // sendEnabled is false from a tap until the timer finishes or the request fails,
                // so repeated taps during the countdown do nothing.
                if (sendEnabled ) {
                        getCaptcha(areaCode, userPhone);
                        sendEnabled = false;

                        // A fresh timer is built for each send because onFinish and onError set
                        // the field to null. Restarting an old instance would not work after that.
                        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (millisUntilFinished < 1000)
                                    return;
                                sendCodeView.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                            }

                            @Override
                            public void onFinish() {
                                sendEnabled = true;
                                sendCodeView.setText("发送验证码");
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                            }
                        };
                        countDownTimer.start();

                }
            }
        });
            //</editor-fold>

            //<editor-fold desc=" ================== 确定 ================== ">
            sureLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-code check comes before the in-flight check, so a blank code is
                // reported even while a request is pending.
                if ("".equals(captchaEdit.getText().toString().trim())) {
                    Toast.makeText(activityContext, "请填写验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (submitting) {
                    Toast.makeText(activityContext, "正在设置交易密码，请勿重复点击", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sets submitting and shows the blocking dialog before sending the code.
                verifyCaptcha();
            }
        });
            //</editor-fold>
        }

        /**
         * Filters the phone field: if a change inserts two or more characters and the new text
         * fails containsEmoji, the previous text is put back.
         */
        public TextWatcher watcher = new TextWatcher() {
            // Set just before the watcher rewrites the text itself. The nested callbacks that
            // setText triggers then skip all checks and clear the flag again.
            boolean flag;
            private int beforeCursorPosition;
            private String currentString = "";
            private int mOldLen;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
                // The text is saved before each user edit so it can be restored if the edit is
                // rejected.
                if (!flag) {
                    beforeCursorPosition = phoneEdit.getSelectionEnd();
                    currentString = s.toString();

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
            int count) {
                Log.e("TAG", "onTextChanged: "+s.toString() );

                if (!flag) {
                    // A single inserted character is never checked, since a surrogate pair or a
                    // paste inserts at least two code units.
                    if (count >= 2) {
                        //表情符号的字符长度最小为2
                        if(containsEmoji(s.toString())) {
                            flag = true;
                            Toast.makeText(activityContext, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                            // setText runs the watcher again at once. flag makes that nested
                            // onTextChanged reset itself instead of checking the restored text.
                            phoneEdit.setText(currentString);
                            Editable etable = phoneEdit.getText();
                            if (Objects.nonNull(etable)) {
                                // The cursor goes to the end of the restored text. The saved
                                // cursor position is not used.
                                Selection.setSelection(etable, etable.length());
                            }
                        }
                        // Reached for every insert of two or more characters, rejected or not, so
                        // the clear button appears after pastes.
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    flag = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        };

        @Override
        public void onStart() {
            // Paired with onStop so the Countly SDK can time how long this screen is visible.
            super.onStart();
            //countly 统计
            Countly.sharedInstance().onStart(this);
        }

        @Override
        public void onStop() {
            super.onStop();
            //countly 统计
            Countly.sharedInstance().onStop();
        }


        //获取短信验证码
        public void getCaptcha(String countryCode, String phone) {
            // The request body carries only the current username. The countryCode and phone
            // arguments are not added to it.
            String url = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/fc/user/passwd/passwdCaptcha");
            Map<String, String> data = new HashMap<String, String>();
            data.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
            AuthRequest authRequest = new AuthRequest(activityContext, Request.Method.POST, url, "passwdCaptcha", data, "", false) {

                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(activityContext, getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
                    // On failure the countdown is cancelled and sending is re-enabled right away,
                    // so the user can retry without waiting 60 seconds.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    sendEnabled = true;
                    sendCodeView.setText("发送验证码");
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        Log.i("TAG", response);
                        JSONObject result = new JSONObject(response);
                        int code = result.getInt("code");
                        // Both branches show the server's message, so success and refusal differ
                        // only in the text the server returns.
                        if (code == 0) {
                            Toast.makeText(activityContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activityContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
        }
        //  获取服务器用户信息
        public void getServerUser(){
            // With no network the phone label is left as it is and userPhone stays null.
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(activityContext);
            if (!hasNetwork) {//没网直接返回
                return;
            }

            Log.i("my_getServerUser_uid", String.valueOf(CrashApplication.getInstance().getUid()));
            // A uid of 0 or less is taken to mean no signed-in user, and no request is made.
            if (CrashApplication.getInstance().getUid() > 0) {
                String url = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
                Log.i("my_getServerUser_url=", url);
                AuthRequest mRequest = new AuthRequest(activityContext, Request.Method.GET, url, "member_get", false) {
                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.i("my_getServerUser_res", "onMySuccess: " + response);
                        try {
                            JSONObject datas = new JSONObject(response);
                            JSONObject data = datas.getJSONObject("data");

                            String userStr = data.getString("user");
                            JSONObject user = new JSONObject(userStr);

                            // The raw user JSON string is cached under this key before the level
                            // fields are merged into the parsed copy. The cached value therefore
                            // never holds levelName or levelId.
                            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userStr);

                            // A missing mobilephone key makes getString throw. The catch below
                            // then shows the connection-failed toast, and userPhone keeps its old
                            // value.
                            userPhone=  user.getString("mobilephone");
                            phoneTextView.setText(userPhone);
                            Log.i("phone", userPhone);
                            // levelName is copied only when present and not blank. levelId is
                            // copied whenever present, even when it is zero.
                            if (data.has("levelName")
                                    && (!StringUtils.isBlank(data.getString("levelName")))) {
                                user.put("levelName", data.getString("levelName"));
                            }
                            if (data.has("levelId")) {
                                user.put("levelId", data.getInt("levelId"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showBottomToast(activityContext,getString(R.string.connect_failed_toast));
                        }

                    }

                };
            }
        }
        /**
         * 校验交易密码的短信验证码
         */
        private void verifyCaptcha() {

            // submitting is set before the dialog is shown and the request is sent, so a second
            // confirm tap is refused even before the dialog appears.
            submitting = true;
            showDialg();// 开始提交

            Map<String, String> data = new HashMap<String, String>();
            // The code is sent untrimmed, even though the confirm check trimmed it only to test
            // for emptiness.
            data.put("captcha", captchaEdit.getText().toString());
            data.put("username",  CrashApplication.getInstance().getCurrentUser().getUsername());

            String url = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/fc/user/passwd/validPasswdCaptcha");
            AuthRequest authRequest = new AuthRequest(activityContext, Request.Method.POST, url, "login_account", data, "", false) {

                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    //改为可提交
                    submitting = false;
                    // The dismiss goes through dialogHandler, so the progress dialog is closed
                    // inside handleMessage rather than directly in the callback.
                    dialogHandler.sendMessage(dialogHandler.obtainMessage(MSG_DISMISS_DIALOG, Boolean.TRUE));
                }

                @Override
                public void onSuccess(String response) {
                    //响应中含有凭证，不记录内容
                    Log.i("result=", "response received");
                    //改为可提交
                    submitting = false;
                    //关闭加载 提示
                    dialogHandler.sendMessage(dialogHandler.obtainMessage(MSG_DISMISS_DIALOG, Boolean.TRUE));

                    try {
                        // A parse error or a missing key is only printed. submitting and the
                        // dialog were already reset above, so the user can retry.
                        JSONObject result = new JSONObject(response);

                        int code = result.getInt("code");

                        // Code 0 means the code was accepted. Any other code keeps the user here
                        // with the server's message.
                        if (code == 0) {// 成功处理。
                            JSONObject data = result.getJSONObject("data");
                            String validPasswdVoucher=data.getString("passwdSmsVoucher");
                            Intent  intent=new Intent(activityContext,V9SettingTradepwdActivity.class);
                            // The voucher is passed under a different extra name than its JSON
                            // key. The next screen reads "passwdVoucher".
                            intent.putExtra("passwdVoucher", validPasswdVoucher);
                            startActivity(intent);
                            Toast.makeText(activityContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                            // This screen finishes after starting the next one, so Back from the
                            // password screen skips the code step.
                            finish();

                        } else {// 失败处理
                            Toast.makeText(activityContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
        }

        /**
         * 处理回调
         */
        public static final int MSG_DISMISS_DIALOG = 0x001;
        /**
         * Handles only MSG_DISMISS_DIALOG. The message object is ignored, and the dialog is closed
         * only if it exists and is showing.
         */
        public Handler dialogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DISMISS_DIALOG:
                        if (!(progressDialog == null)) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };



        /**
         * Reuses one dialog for the whole activity. Making it non-cancelable means only
         * dialogHandler can close it.
         */
        public void  showDialg(){
            if(progressDialog==null){
                progressDialog=new ProgressDialog(this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage("提交中...");
            progressDialog.show();

        }

    @Override
    public void onDestroyActivity() {
        // Stops a running countdown so its callbacks no longer touch views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 is the value of Activity.RESULT_CANCELED, so an area code is taken from any
        // returned Intent that uses that code.
        if (resultCode == 0 && data != null) {
            areaCode = data.getStringExtra("code");
            areaTextView.setText(areaCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the one used in requestCallPhone.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After the grant this dials the fixed service number, not the number first
                    // passed to requestCallPhone.
                    callPhone("4000000000");
                } else {
                    //权限被拒,给出提示
                    Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
                }
                break;
        }

    }
    //检查拨号权限后拨打电话
    public void requestCallPhone(final String phoneNum) {

        // From Android M, a missing permission triggers the runtime request. The call is placed
        // later from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activityContext, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(V9SettingTradepwdYzmActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
            } else {
                callPhone(phoneNum);
            }
            return;
        }
        if (ContextCompat.checkSelfPermission(activityContext, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Below M, when a rationale should be shown, the user is sent to this app's system
            // settings page instead of being asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) activityContext, android.Manifest.permission.CALL_PHONE)) {
                Toast.makeText(activityContext, "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions((Activity) activityContext, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
            }
        } else {
            callPhone(phoneNum);
        }

    }
    /**
     * ACTION_CALL dials directly without opening the dialer, which is why CALL_PHONE must be held
     * first.
     */
    private void callPhone(String telNum) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + telNum);
        intent.setData(data);
        startActivity(intent);
    }

    //判断是否包含emoji表情
    public boolean containsEmoji(String source) {
        // Scans UTF-16 code units one by one. It returns true at the first unit outside the
        // accepted ranges, and false for an empty string.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // Despite its name, isEmojiCharacter returns true for accepted characters, so a false
            // result means the text is rejected.
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * A char is at most 0xFFFF, so the last range never matches. Surrogate units 0xD800 to 0xDFFF,
     * used for emoji above 0xFFFF, fall outside every range. For example, U+1F600 becomes 0xD83D
     * 0xDE00, which fails.
     */
    private boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <=
                0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
