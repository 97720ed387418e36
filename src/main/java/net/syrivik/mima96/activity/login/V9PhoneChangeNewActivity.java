/*
 * Lets the current user replace their phone number in two server steps. The area code comes back
 * from V9PhoneAreaListActivity through onActivityResult. The send-code button posts the area, the
 * number, the "phoneSmsVoucher" extra and the username to get a captcha, then locks itself for 60
 * seconds with a CountDownTimer. The submit button posts the typed captcha with the number and
 * area, and finishes the screen when the server answers code 0. The flags canSendCode and
 * isSubmitting block repeat taps, and a Handler dismisses the progress dialog shown during
 * submission.
 */
package net.syrivik.mima96.activity.login;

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
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

import app.common.DateUtils;

import androidx.core.app.ActivityCompat;

public class V9PhoneChangeNewActivity extends BaseActivity {
    /**
     * The message what-value that the handler treats as "dismiss the progress dialog". The obj
     * sent along with it is never read.
     */
    public static final int MSG_DISMISS_PROGRESS = 1;
    public Context context;
    public ImageButton backButton;
    public EditText phoneEdit, checkNumberEdit, inputEdit;
    public RelativeLayout submitLayout, secondaryLayout;
    public ImageView iconView, clearButton;
    public TextView sendCodeView, areaView;
    /**
     * Read from the "phoneSmsVoucher" extra in onCreate. It is sent only with the captcha request,
     * not with the final submit.
     */
    public String oldVoucher;

    public boolean isSubmitting;

    public CountDownTimer countDownTimer;
    /**
     * True while no countdown is running. It is cleared when a code is requested and set back to
     * true in the timer's onFinish.
     */
    public boolean canSendCode = true;
    public ProgressDialog progressDialog;
    public String phoneNumber;
    public String areaCode;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. Both
     * network callbacks therefore dismiss the dialog through this queue instead of touching it
     * directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_PROGRESS:
                    if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                        getProgressDialog().dismiss();
                    }
                    break;

            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Null when the extra is absent; the captcha request then sends a null oldVoucher.
        oldVoucher = getIntent().getStringExtra("phoneSmsVoucher");
        initView();
        bindEvents();
        initSystemBar();
    }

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

    @Override
    public int setContentLayout() {
        return R.layout.v9_phone_change_new;
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        checkNumberEdit = (EditText) findViewById(R.id.check_number);
        sendCodeView = (TextView) findViewById(R.id.yzm);
        areaView = (TextView) findViewById(R.id.area);
        clearButton = (ImageView) findViewById(R.id.delete);
        phoneEdit = (EditText) findViewById(R.id.phone_number);
        // watcher is a field initializer, so it already exists when onCreate runs this line.
        phoneEdit.addTextChangedListener(watcher);
        submitLayout = (RelativeLayout) findViewById(R.id.relativeLayout_sure);
        // This timer is replaced by a fresh one each time a code is sent. Only the timer built in
        // the send-code handler is started.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The last tick can arrive with under one second left. Returning early keeps the
                // label from showing a zero count just before onFinish resets it.
                if (millisUntilFinished < 1000) {
                    return;
                }
                getSendCodeView().setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
            }

            @Override
            public void onFinish() {
                canSendCode = true;
                getSendCodeView().setText("发送验证码");
                if (getCountDownTimer() != null) {
                    getCountDownTimer().cancel();
                    countDownTimer = null;
                }
            }
        };
    }

    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), V9PhoneAreaListActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPhoneEdit().setText("");
                getClearButton().setVisibility(View.GONE);
            }
        });
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty number, after trimming, is rejected here; the number's format is
                // not checked.
                if ("".equals(getPhoneEdit().getText().toString().trim())) {
                    Toast.makeText(getContext(), "请填写正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                setPhoneNumber(getPhoneEdit().getText().toString().trim());
                // The area is read from areaView's text, so the layout's initial text is used
                // until an area has been picked.
                setAreaCode(getAreaView().getText().toString().trim());
                // Taps during the 60-second lock fall through silently. A failed captcha request
                // does not release the lock, so the user waits for onFinish either way.
                if (canSendCode()) {
                    getCaptcha(getAreaCode(), getPhoneNumber());
                    canSendCode = false;
                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (millisUntilFinished < 1000) {
                                return;
                            }
                            getSendCodeView().setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                        }

                        @Override
                        public void onFinish() {
                            canSendCode = true;
                            getSendCodeView().setText("发送验证码");
                            if (getCountDownTimer() != null) {
                                getCountDownTimer().cancel();
                                countDownTimer = null;
                            }
                        }
                    };
                    countDownTimer.start();
                }
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("".equals(getCheckNumberEdit().getText().toString().trim())) {
                    Toast.makeText(getContext(), "请填写验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // isSubmitting is set at the start of requestPhoneUpdate and cleared in both of
                // its callbacks. A second tap while a request is in flight only shows this toast.
                if (isSubmitting()) {
                    Toast.makeText(getContext(), "正在重置密码，请勿重复点击", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitNewPhone();
            }
        });
    }


    private void dialNumber(String number) {
        Intent intent = new Intent();
        // ACTION_CALL places the call at once rather than opening the dialer, which requires the
        // CALL_PHONE permission.
        intent.setAction("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * Accepts the code units 0, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. Surrogates
     * (0xD800–0xDFFF) fall outside these ranges, so any character stored as a surrogate pair
     * fails. For example, U+1F600 is held as 0xD83D 0xDE00, and both units are rejected. Control
     * units such as 0x01 fail too.
     */
    private boolean isValidChar(char c) {
        if ((c == 0x0)
                || (c == 0x9) || (c == 0xA) || (c == 0xD)
                || ((c >= 0x20) && (c <= 0xD7FF))
                || ((c >= 0xE000) && (c <= 0xFFFD))
                || ((c >= 0x10000) && (c <= 0x10FFFF))) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否含有特殊字符
     **/
    public boolean containsEmoji(String source) {
        // Walks the UTF-16 units one at a time and returns true at the first rejected one. An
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
     * Undoes any insertion that contains a unit rejected by isValidChar, by putting back the text
     * from before the change.
     */
    public TextWatcher watcher = new TextWatcher() {
        String tmpStr;
        int selectionEnd;
        // Marks this watcher's own setText call. That call re-enters beforeTextChanged, where the
        // snapshot is skipped, and then onTextChanged, where the flag is reset instead of the text
        // being checked again.
        boolean flag;
        private int lastCount;
        private int lastStart;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Takes a snapshot before each user edit, so the pre-edit text is available if the
            // edit has to be undone.
            if (!flag) {
                selectionEnd = getPhoneEdit().getSelectionEnd();
                tmpStr = charSequence.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + charSequence.toString());
            if (!flag) {
                // Only changes that insert two or more units at once are checked, such as a paste
                // or a single emoji made of a surrogate pair. A one-unit keystroke skips both the
                // check and showing the clear button.
                if (count >= 2) {
                    if (containsEmoji(charSequence.toString())) {
                        flag = true;
                        Toast.makeText(getContext(), getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        // Puts back the pre-edit text and then moves the cursor to its end.
                        getPhoneEdit().setText(tmpStr);
                        Editable text = getPhoneEdit().getText();
                        if (Objects.nonNull(text)) {
                            Selection.setSelection(text, text.length());
                        }
                    }
                    // Reached whether or not the text was restored.
                    getClearButton().setVisibility(View.VISIBLE);
                }

            } else {
                flag = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The map uses the field this.areaCode, not the areaCode parameter. The send-code handler sets
     * the field to the same value just before calling, so the two match on that path.
     */
    public void getCaptcha(String areaCode, String newMobilephone) {
        String url = "https://api.service.example/apiv3/app/uc/member/updateMobile/v9/newPhoneCaptcha";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> map = new HashMap<>();
        map.put("newMobileArea", this.areaCode);
        map.put("newMobilephone", newMobilephone);
        map.put("oldVoucher", oldVoucher);
        map.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());

        new AuthRequest(context, Request.Method.POST, url, "newPhoneCaptcha", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("TAG", result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // Both branches show the server's message, and the countdown keeps running
                    // either way.
                    if (code == 0) {
                        Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    private void requestPhoneUpdate() {
        // Set before the request so the submit guard blocks repeat taps. The non-cancelable dialog
        // also covers the screen until a callback dismisses it.
        isSubmitting = true;
        showDialg();
        Map<String, String> map = new HashMap<>();
        // The captcha and number are taken straight from the edit fields without trimming. The
        // send-code path, by contrast, trims the number.
        map.put("captcha", checkNumberEdit.getText().toString());
        // This is whatever was last set by sending a code or by picking an area; it is null if
        // neither has happened.
        map.put("newMobileArea", areaCode);
        map.put("newMobilephone", phoneEdit.getText().toString());
        map.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());

        String url = "https://api.service.example/apiv3/app/uc/member/updateMobile/v9/validNewPhoneCaptcha";

        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.POST, url, "login_account", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                isSubmitting = false;
                Toast.makeText(getContext(), getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
                // Both callbacks post MSG_DISMISS_PROGRESS. The handler does nothing if the dialog
                // was never created or is already hidden.
                getHandler().sendMessage(getHandler().obtainMessage(MSG_DISMISS_PROGRESS, true));
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                isSubmitting = false;
                getHandler().sendMessage(getHandler().obtainMessage(MSG_DISMISS_PROGRESS, true));

                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // Only code 0 closes the screen. Any other code leaves the inputs in place so
                    // the user can retry.
                    if (code == 0) {
                        Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        V9PhoneChangeNewActivity.this.finish();
                    } else {
                        Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The area list returns its pick with result code 0, the same value as RESULT_CANCELED, so
        // a back press also arrives here, with null data. The null check then keeps the previous
        // area. requestCode is not checked.
        if (resultCode == 0) {
            if (data != null) {
                String code = data.getStringExtra("code");
                areaCode = code;
                areaView.setText(code);
            }

        }
    }

    public void showDialg() {
        // One dialog instance is created lazily and reused for every later submission.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    private void submitNewPhone() {
        requestPhoneUpdate();
    }

    @Override
    public void onDestroyActivity() {

    }

    private TextView getAreaView() {
        return areaView;
    }

    private boolean canSendCode() {
        return canSendCode;
    }

    private EditText getCheckNumberEdit() {
        return checkNumberEdit;
    }

    private String getAreaCode() {
        return areaCode;
    }

    private void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    private Context getContext() {
        return context;
    }

    private TextView getSendCodeView() {
        return sendCodeView;
    }

    private CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    private ImageView getClearButton() {
        return clearButton;
    }

    public String emptyText = "";
    public String pendingText;

    private boolean isSubmitting() {
        return isSubmitting;
    }


    private String getPhoneNumber() {
        return phoneNumber;
    }

    private void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    private EditText getPhoneEdit() {
        return phoneEdit;
    }

    private ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    private Handler getHandler() {
        return handler;
    }


    /**
     * From API 23 on, requests CALL_PHONE with request code 1 when it is missing, and otherwise
     * dials str at once.
     */
    public void callWithPermission(String str) {//设置一个共有方法，可以在点击事件中直接调用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //1.首先检查是否已经获得权限了
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                //2.如果没有获得权限，则动态申请权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        1);
            } else {
                //3.如果已经获得权限，则直接打电话
                dialNumber(str);
            }
        } else {
            dialNumber(str);
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                    //跳转到系统设置权限页面
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Opens the system settings page for this app's own package, so the user can
                    // grant the permission there.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    return;
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);
                }
            } else {
                //3.如果已经获得权限，则直接打电话
                dialNumber(str);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[],
            int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Code 1 matches the requests made in callWithPermission. On grant this dials its
                // own fixed number, not the str passed earlier. An empty grantResults counts as
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //4.权限申请成功时，再打电话
                    String phoneNum = "4000000000";
                    dialNumber(phoneNum);
                } else {
                    Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
                }
                break;
            default:
        }
    }
}
