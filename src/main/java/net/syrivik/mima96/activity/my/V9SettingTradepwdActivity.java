/*
 * Sets a six-digit trade password, sending it through Md5Utils.md5 together with a voucher
 * received from the launching intent. onCreate reads the voucher and the current user's mobile,
 * then initView finds the views, builds a 60-second resend timer and attaches watchers to the six
 * PIN boxes, each of which rebuilds password through collectPin. The confirm layout calls
 * submitTradePassword only when password is set and no request is in flight; the submitting flag
 * and the handler's message 1 close that cycle. A watcher on the phone field rejects multi-char
 * inserts holding characters that fail isValidXmlChar, and dialService handles the CALL_PHONE
 * permission before dialling.
 */
package net.syrivik.mima96.activity.my;

import android.Manifest;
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
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.Md5Utils;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

import app.common.DateUtils;

import androidx.core.app.ActivityCompat;

import ly.count.android.sdk.Countly;

public class V9SettingTradepwdActivity extends BaseActivity {

    /**
     * Request code shared by both permission requests and matched in onRequestPermissionsResult.
     */
    public static final int CALL_PERMISSION_REQUEST_CODE = 1;

    public Context context;

    public ImageButton backBtn;
    public EditText checkNumberEt, passwordEt, phoneEt;
    /**
     * Filled in initView in on-screen order; collectPin joins them in this order.
     */
    public EditText[] pinBoxes = new EditText[6]; // 6个输入框
    public RelativeLayout sureLayout, serviceLayout;
    public TextView sendCodeBtn, areaText;
    /**
     * False while the resend countdown runs; the timer's onFinish sets it back.
     */
    public boolean canSend = true;
    public ImageView showPwdIcon, deleteIcon;
    public ProgressDialog progressDialog;
    public CountDownTimer timer;

    public String type, password, voucher, mobile;
    public String emptyStr = "", areaCode;
    /**
     * True from submit until either request callback runs, blocking a second submission.
     */
    public boolean submitting = false;

    @Override
    public int setContentLayout() {
        return R.layout.v9_setting_tradepwd;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = V9SettingTradepwdActivity.this;

        Intent intent = getIntent();
        // Voucher sent to the server with the new password; null if the extra is absent.
        voucher = intent.getStringExtra("passwdVoucher");

        mobile = CrashApplication.getInstance().getCurrentUser().getMobilephone();

        initView();
        bindEvents();

        initSystemBar();
    }

    public void dialService(String number) {
        // From Android M the permission is requested at run time when missing; on a grant,
        // onRequestPermissionsResult places the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST_CODE);
            } else {
                callPhone(number);
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the user is sent to this app's system settings
                // page instead of a new request.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST_CODE);
                }
            } else {
                callPhone(number);
            }
        }
    }

    private void callPhone(String number) {
        Intent intent = new Intent();
        // ACTION_CALL dials directly and needs CALL_PHONE, which dialService checks first.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CALL_PERMISSION_REQUEST_CODE:
                // Dials a fixed service number once granted; a denial or an empty result, as when
                // the request is cancelled, shows the permission_disabled message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone("4000000000");
                } else {
                    Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    public void onDestroyActivity() {

    }

    /**
     * ignoreChange suppresses the callbacks fired by this watcher's own setText, so lastText is
     * not overwritten and no second check runs; onTextChanged then clears the flag.
     */
    public TextWatcher watcher = new TextWatcher() {
        public boolean ignoreChange;
        public String lastText;
        public int count, start, selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            if (!ignoreChange) {
                // Snapshot of cursor and text before the edit, used to restore the field.
                selectionEnd = phoneEt.getSelectionEnd();
                lastText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!ignoreChange) {
                // Only inserts of two or more chars are checked; an emoji is one surrogate pair,
                // so it counts as two, while single typed chars pass. The delete icon is shown for
                // any such insert.
                if (count >= 2) {
                    if (containsEmoji(s.toString())) {
                        ignoreChange = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();

                        phoneEt.setText(lastText);
                        Editable text = phoneEt.getText();
                        if (Objects.nonNull(text)) {
                            // Puts the cursor at the end of the restored text.
                            Selection.setSelection(text, text.length());
                        }
                    }

                    // start 为起始位置，count为字符数
                    deleteIcon.setVisibility(View.VISIBLE);
                }
            } else {
                ignoreChange = false;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private void initView() {
        backBtn = findViewById(R.id.back_btn);
        checkNumberEt = findViewById(R.id.check_number);
        sendCodeBtn = findViewById(R.id.yzm);
        passwordEt = findViewById(R.id.password_et);
        showPwdIcon = findViewById(R.id.isshow);
        areaText = findViewById(R.id.area);
        deleteIcon = findViewById(R.id.delete);
        phoneEt = findViewById(R.id.phone_number);
        phoneEt.addTextChangedListener(watcher);
        sureLayout = findViewById(R.id.relativeLayout_sure);
        serviceLayout = findViewById(R.id.relativeLayout_kefu);

        // Counts down 60 seconds, updating the send button label each second.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //每1000毫秒更新一下按钮名称.免得最后默认一下出现0s
                if (millisUntilFinished < 1000) {
                    return;
                }
                sendCodeBtn.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
            }

            @Override
            public void onFinish() {
                // Re-enables sending and resets the label; the timer field is then nulled, so a
                // later countdown needs a new timer.
                canSend = true;
                sendCodeBtn.setText("发送验证码");
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        };

        // When type equals "account", the countdown starts at once and the fields are prefilled
        // with the user's mobile and areaCode.
        if ("account".equals(type)) {
            timer.start(); //开始计时器
            phoneEt.setText(mobile); //设置电话号码
            areaText.setText(areaCode);
            canSend = false;
        }

        pinBoxes[0] = findViewById(R.id.et_pin1);
        pinBoxes[1] = findViewById(R.id.et_pin2);
        pinBoxes[2] = findViewById(R.id.et_pin3);
        pinBoxes[3] = findViewById(R.id.et_pin4);
        pinBoxes[4] = findViewById(R.id.et_pin5);
        pinBoxes[5] = findViewById(R.id.et_pin6);

        bindPinWatchers();
    }

    private void bindPinWatchers() {
        for (int i = 0; i < pinBoxes.length; i++) {
            // Copied into a final local so each watcher keeps its own box index.
            final int index = i;
            pinBoxes[index].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit of any box, so password follows the current box contents.
                    collectPin();
                    if (s.length() == 1) {
                        // 输入一位后自动跳到下一个
                        if (index < pinBoxes.length - 1) {
                            pinBoxes[index + 1].requestFocus();
                        }
                    } else if (s.length() == 0 && index > 0) {
                        // 删除一位后自动跳回上一个
                        pinBoxes[index - 1].requestFocus();
                    }
                }

            });
        }
    }

    private void collectPin() {
        StringBuilder pin = new StringBuilder();
        for (EditText box : pinBoxes) {
            pin.append(box.getText().toString());
        }
        Log.i("tradepwd.pwd", String.valueOf(pin.length()));

        // Only a full six-character join becomes the password; anything shorter, such as five
        // filled boxes giving "12345", sets it to null, which the confirm handler rejects.
        if (pin.length() == 6) {
            Log.i("tradepwd", String.valueOf(pin.length()));
            password = pin.toString();
        } else {
            password = null;
        }
    }


    private void bindEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An in-flight request is reported before the missing-password check.
                if (submitting) {
                    Toast.makeText(context, "正在设置交易密码，请勿重复点击", Toast.LENGTH_SHORT).show();
                } else if (password == null) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    submitTradePassword();
                }
            }
        });

    }

    private void submitTradePassword() {
        submitting = true;

        showDialg();

        Map<String, String> data = new HashMap<String, String>();

        // The plain password is not put in the request; only the Md5Utils.md5 result is sent.
        String encryptedPassword = Md5Utils.md5(password);
        data.put("encryptedPassword", encryptedPassword);
        data.put("passwdVoucher", voucher);
        // Username is read from the current user at submit time.
        data.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
        String url = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/fc/user/passwd/modifyPasswd");

        new AuthRequest(context, Request.Method.POST, url, "login_account", data, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                submitting = false;
                // Message 1 asks handler to dismiss the progress dialog; its true payload is not
                // read.
                handler.sendMessage(handler.obtainMessage(1, true));
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);

                submitting = false;
                // Flag and dialog are reset before parsing, so a malformed body still leaves the
                // screen usable.
                handler.sendMessage(handler.obtainMessage(1, true));

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // Code 0 means success: the server message is shown and the screen closes; any
                    // other code shows the message and keeps the screen open for another try.
                    if (jsonObj.getInt("code") == 0) { //成功的返回码
                        Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        V9SettingTradepwdActivity.this.finish();
                    } else {
                        Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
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
        // Only result code 0 with data is taken; the returned "code" extra becomes the area code
        // shown beside the phone field.
        if (resultCode == 0 && data != null) {
            String code = data.getStringExtra("code");
            areaCode = code;
            areaText.setText(code);
        }
    }

    /**
     * Created while the activity is constructed, so it binds to the main thread's looper and the
     * dialog is dismissed there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    break;
            }
        }

    };

    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable by back or outside taps, so the user waits for the request's callback.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    public boolean containsEmoji(String source) {
        int length = source.length();
        for (int i = 0; i < length; i++) {
            // Checks UTF-16 units one at a time, so each half of a surrogate pair is tested alone.
            char codePoint = source.charAt(i);
            if (!isValidXmlChar(codePoint))
                return true;

        }
        return false;
    }

    private boolean isValidXmlChar(char code) {
        // Accepts NUL, tab, LF, CR and the ranges 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Surrogate
        // halves (0xD800 to 0xDFFF) fail, so any emoji is flagged, as are other control chars and
        // 0xFFFE and 0xFFFF.
        return (code == 0x0) || (code == 0x9) || (code == 0xA) || (code == 0xD) || ((code >= 0x20) && (code <= 0xD7ff)) || ((code >= 0xE000) && (code <= 0xFFFD)) || ((code >= 0x10000) && (code <= 0x10FFFF));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen's start and stop to Countly.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
