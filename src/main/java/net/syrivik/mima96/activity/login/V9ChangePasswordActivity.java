/*
 * Change-password screen with original, new and confirm fields, each with an eye icon that
 * switches the field between hidden and visible text. A submit tap validates the fields in a fixed
 * order, then posts MD5 hashes of the new and original passwords with a username, taken from the
 * intent or else from the current user. The resetting flag blocks duplicate submits until a
 * callback clears it. The progress dialog is dismissed by a message to dismissHandler, not
 * directly. The file also holds a character filter, containsEmoji with isValidChar, and a
 * TextWatcher that snapshots the cursor and text before a change.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.Md5Utils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

public class V9ChangePasswordActivity extends Activity {
    public Context context;

    public ImageButton backButton;
    public EditText inputField;
    public TextView titleView;
    public EditText originalPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;
    public ImageView toggleOriginalEye;
    public ImageView toggleNewEye;
    public ImageView toggleConfirmEye;
    public RelativeLayout submitLayout;
    public RelativeLayout bottomLayout;
    public CountDownTimer countDownTimer;
    public String account;
    public String captcha;
    public ImageView clearIcon;
    public TextView hintView;
    public EditText watchedField;
    public String inputText;
    public ProgressDialog progressDialog;
    /**
     * True only while the password request is in flight; checked last in the submit validation.
     */
    public boolean resetting;
    public boolean enabled = true;
    public String lastText = "";
    /**
     * The only message kind dismissHandler acts on.
     */
    public static final int MSG_DISMISS_DIALOG = 1;

    // 记录输入前的光标位置和文本
    public TextWatcher watcher = new TextWatcher() {
        public int startIndex;
        public int changeCount;
        public int cursorPos;
        public String beforeText;
        public boolean resetText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // While resetText is true, the earlier snapshot is kept instead of being overwritten.
            if (!resetText) {
                cursorPos = watchedField.getSelectionEnd();
                beforeText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById finds no views.
        setContentView(R.layout.v9_change_password);
        context = this;

        initView();
        initListeners();
        initStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        //  事件埋点
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    // 初始化StatusBar
    public final void initStatusBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    public final void initView() {
        backButton = findViewById(R.id.back_btn);
        originalPasswordField = findViewById(R.id.password_et);
        newPasswordField = findViewById(R.id.newpassword_et);
        confirmPasswordField = findViewById(R.id.newpassword2_et);
        toggleOriginalEye = findViewById(R.id.isshow);
        toggleNewEye = findViewById(R.id.isshow2);
        toggleConfirmEye = findViewById(R.id.isshow3);
        submitLayout = findViewById(R.id.relativeLayout_sure);
    }

    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toggleOriginalEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact text+password type switches the field to visible text. Any other
                // value, including visible text, sets it back to hidden password, and the eye icon
                // follows each switch. The two toggles below work the same way.
                if (originalPasswordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                //显示
                originalPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggleOriginalEye.setBackgroundResource(R.mipmap.login_icon_eye_open);
                } else {
                    //隐藏
                    originalPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggleOriginalEye.setBackgroundResource(R.mipmap.login_icon_eye_close);
                }
            }
        });

        toggleNewEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newPasswordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    //显示
                    newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggleNewEye.setBackgroundResource(R.mipmap.login_icon_eye_open);
                } else {
                    //隐藏
                    newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggleNewEye.setBackgroundResource(R.mipmap.login_icon_eye_close);
                }
            }
        });

        toggleConfirmEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmPasswordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    //显示
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggleConfirmEye.setBackgroundResource(R.mipmap.login_icon_eye_open);
                } else {
                    //隐藏
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggleConfirmEye.setBackgroundResource(R.mipmap.login_icon_eye_close);
                }
            }
        });

        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: the three fields empty after trimming, then new vs confirm,
                // then an in-flight request. The equality check is not trimmed, so "abc " and
                // "abc" fail as a mismatch.
                if ("".equals(originalPasswordField.getText().toString().trim())) {
                    Toast.makeText(context, "请输入原始密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if ("".equals(newPasswordField.getText().toString().trim())) {
                    Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if ("".equals(confirmPasswordField.getText().toString().trim())) {
                    Toast.makeText(context, "请输入确认新密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    Toast.makeText(context, "新密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }else if (resetting) {
                    Toast.makeText(context, "正在重置密码，请勿重复点击", Toast.LENGTH_SHORT).show();
                    return;
                }


                resetPassword();
            }
        });
    }

    public final void resetPassword() {
        // Raised before the request so that further taps are rejected until onError or onSuccess
        // clears it.
        resetting = true;
        showDialg();
        Map<String, String> params = new HashMap<>();

        // The raw text is hashed without trimming, so leading or trailing spaces change the hash
        // that is sent.
        params.put("encryptedNewPwd", Md5Utils.md5(newPasswordField.getText().toString()));
        params.put("encryptedOrigPwd", Md5Utils.md5(originalPasswordField.getText().toString()));
        // Reset from the token dialog logs the member out first and hands on the member's username.
        String username = getIntent().getStringExtra("username");
        // Without the extra, the username of the application's current user is sent instead.
        params.put("username", username != null ? username : CrashApplication.getInstance().getCurrentUser().getUsername());
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/updatePasswd/v9/save");
        new AuthRequest(context, Request.Method.POST, url, "login_account", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                resetting = false;
                // The dismissal is posted to dismissHandler rather than done here; handleMessage
                // acts only on the "what" value MSG_DISMISS_DIALOG.
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                Toast.makeText(context, getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final String result) {
                Log.i("result=", result);
                resetting = false;
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));

                try {
                    JSONObject obj = new JSONObject(result);

                    int code = obj.getInt("code");
                    // Code 0 shows the server message and closes the screen; any other code shows
                    // the message and keeps the typed fields.
                    if (code == 0) {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Reuses one dialog and makes it non-cancelable, so only a dismissHandler message closes it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    // 判断文本是否含有非法字符如emoji
    public boolean containsEmoji(String source) {
        // Checks each UTF-16 unit on its own and returns true at the first unit that isValidChar
        // rejects; an empty string gives false.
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
     * Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. A character outside the Basic
     * Multilingual Plane is stored as two surrogate units in 0xD800–0xDFFF, which fall in no
     * accepted range, so containsEmoji reports it.
     */
    public final boolean isValidChar(char codePoint) {
        //以下是对特殊字符的过滤
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
    /**
     * Created during field setup on the main thread, so it binds to the main looper and dismisses
     * the dialog on the UI thread.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DISMISS_DIALOG) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };
}
