/*
 * Collects a phone number and a code, and binds that number to the current user on the server.
 * Pressing yzmView with a non-blank number and sending allowed first shows a slide-puzzle dialog.
 * Once the puzzle is passed, the code is requested; later presses go through a confirmation dialog
 * instead. A successful code request blocks further sends for 60 seconds through a CountDownTimer
 * that rewrites yzmView's label. Pressing nextView posts the code to the server. A success dialog
 * then reloads the full member record, stores it, and leaves the page according to the `from`
 * source. Every dialog is kept in the single `dialog` field, so only the most recent one can be
 * dismissed through it.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import app.common.AppConfig;
import app.common.DateUtils;
import app.db.UserStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.PhoneAreaListActivity;
import net.syrivik.mima96.activity.slide.BanClickSeekbar;
import net.syrivik.mima96.activity.slide.SlideValidateView;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Static getters and setters below take the activity explicitly, and the anonymous listeners call
 * them with V9PhoneCheckActivity.this to reach this shared state.
 */
public class V9PhoneCheckActivity extends BaseActivity {

    public ImageButton backButton;
    /**
     * 布局ID定义-START
     **/
    public TextView titleView;

    public EditText phoneNumberInput;

    public EditText checkNumberInput;

    public TextView areaView;

    public TextView yzmView;
    public TextView nextView;

    /**
     * 布局ID定义-END
     **/


    public int state;

    public int visibility;

    public String lastInput;

    /**
     * Read from the "member" extra in onCreate and may be null, in which case memberId stays 0 and
     * mobilePhone stays null.
     */
    public Member member;

    /**
     * Appended to the member-info URL after a successful bind, so a missing member extra requests
     * id 0.
     */
    public int memberId;
    /**
     * Phone number sent with both requests. It is copied from the member in onCreate and
     * overwritten with the input text each time yzmView passes its checks.
     */
    public String mobilePhone;

    /**
     * Set to the activity itself in onCreate; it is null until then, so nothing using it may run
     * earlier.
     */
    public V9PhoneCheckActivity baseContext;

    public String title;

    // 来源页面
    public int from;

    // 短信发送倒计时定时器
    public CountDownTimer timer;
    // 是否可以发送验证码
    public boolean canSend = true;
    // 区号（默认中国）
    public String areaCode = "+86";
    public String pendingNumber;
    /**
     * Holds the validation message for the next-step click; an empty string means no toast is
     * shown.
     */
    public String tipMessage = "";  // 提示

    //验证滑动
    public AlertDialog dialog;
    /**
     * Also set to this activity in onCreate; the slide dialog inflates and shows with it.
     */
    public V9PhoneCheckActivity dialogContext;
    public View dialogView;
    /**
     * seekbar and slideView are null until showSlideDialog inflates the dialog layout, and each
     * call replaces them with new views.
     */
    public BanClickSeekbar seekbar;
    public SlideValidateView slideView;
    /**
     * Once set by a passed puzzle it stays true for the life of the activity, unless a later
     * failed slide resets it, so the puzzle is shown at most until first success.
     */
    public boolean unlocked = false;
    public long lastSendTime;

    //文本框输入监听器
    public TextWatcher watcher = new TextWatcher() {

        // 声明一个编辑框内内容改变前的字符串
        public String previousText;

        // 声明一个编辑框内光标改变前的位置
        public int cursor, start, before;

        // 恢复原内容时置为true，跳过由此引起的下一次回调
        public boolean ignoreChange = false;

        // Saves the text before each edit so onTextChanged can restore it; skipped while a restore
        // is in progress so the saved text is not overwritten by the restore itself.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!ignoreChange) {
                // 在输入框内文本发生变化之前，保存光标位置和变化之前的字符串 
                cursor = getPhoneNumberInput(V9PhoneCheckActivity.this).getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Logs the full field contents on every change.
            Log.e("TAG","onTextChanged: "+s.toString());

            if (!ignoreChange) {
                // count is the number of characters just inserted. Typing "1" gives count 1 and
                // skips the scan. An emoji is two UTF-16 units and a paste of "12" is two, so both
                // give count 2 and trigger a scan of the whole text, not only the inserted part.
                if (count >= 2) { //表情符号的字符长度最小为2
                    if (containsEmoji(s.toString())) {
                        // Set before setText because setText fires the watcher callbacks again
                        // synchronously. With the flag set, that nested beforeTextChanged keeps
                        // previousText, and the nested onTextChanged clears the flag instead of
                        // rescanning.
                        ignoreChange = true;

                        Toast.makeText(getBaseContext(V9PhoneCheckActivity.this), getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();

                        // Puts back the text captured in beforeTextChanged, dropping the whole
                        // insertion that contained the rejected character.
                        getPhoneNumberInput(V9PhoneCheckActivity.this).setText(previousText);

                        Editable e = getPhoneNumberInput(V9PhoneCheckActivity.this).getText();

                        if (Objects.nonNull(e)) {

                            // Moves the cursor to the end of the restored text; the saved cursor
                            // field is not used for this.
                            Selection.setSelection(e, e.length());
                        }
                    }
                }
            } else {
                // This branch only runs for the change caused by the restore above; it re-arms the
                // watcher for the next real edit.
                ignoreChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Same emoji guard as `watcher`, attached to the code field; it restores that field's previous
     * text instead.
     */
    public TextWatcher watcher2 = new TextWatcher() {

        // 声明一个编辑框内内容改变前的字符串
        public String previousText;

        // 声明一个编辑框内光标改变前的位置
        public int cursor, start, before;

        // 恢复原内容时置为true，跳过由此引起的下一次回调
        public boolean ignoreChange = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!ignoreChange) {
                // 在输入框内文本发生变化之前，保存光标位置和变化之前的字符串 
                cursor = getCheckNumberInput(V9PhoneCheckActivity.this).getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Unlike the phone watcher, this logs only the text length.
            Log.e("TAG","onTextChanged: "+s.length());

            if (!ignoreChange) {
                if (count >= 2) { //表情符号的字符长度最小为2
                    if (containsEmoji(s.toString())) {
                        ignoreChange = true;

                        Toast.makeText(getBaseContext(V9PhoneCheckActivity.this), getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();

                        getCheckNumberInput(V9PhoneCheckActivity.this).setText(previousText);

                        Editable e = getCheckNumberInput(V9PhoneCheckActivity.this).getText();

                        if (Objects.nonNull(e)) {

                            Selection.setSelection(e, e.length());
                        }
                    }
                }
            } else {
                ignoreChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Must run after showSlideDialog has inflated new seekbar and slideView instances, because it
     * registers listeners on whatever those fields hold at that moment. Seekbar progress moves the
     * puzzle piece, and releasing the thumb asks slideView to verify the position.
     */
    private void initSlideListener() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //当进度条停止修改的时候触发
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 用户松开后
                getSlideView(V9PhoneCheckActivity.this).verify();
            }

            //当进度条开始修改的时候触发
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            //进度条正在修改的时候触发
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("mSeekbar.onProgress", String.valueOf(progress));
                // The raw progress value is passed on as the piece's x position, so the seekbar's
                // range and the slide view's coordinates must agree.
                getSlideView(V9PhoneCheckActivity.this).setSlide_X(progress);
            }
        });

        slideView.setOnSlideListener(new SlideValidateView.SlideValidateListener() {
            @Override
            public void onSlideFailed() {
                // A failed attempt clears any earlier unlock, so the next yzmView press shows the
                // puzzle again.
                setUnlocked(V9PhoneCheckActivity.this, false);

                Toast.makeText(getDialogContext(V9PhoneCheckActivity.this), getString(R.string.phone_unlock_restart), Toast.LENGTH_SHORT).show();

                // Progress goes back to 0 before reset so the thumb and the redrawn puzzle start
                // aligned.
                getSeekbar(V9PhoneCheckActivity.this).setProgress(0);

                // 刷新滑动view
                getSlideView(V9PhoneCheckActivity.this).reset();
            }

            @Override
            public void onSlideSuccess() {
                // Marks the puzzle as passed so later presses skip it and use the confirmation
                // dialog.
                setUnlocked(V9PhoneCheckActivity.this, true);

                // 关闭弹窗
                getDialog(V9PhoneCheckActivity.this).dismiss();

                Toast.makeText(getDialogContext(V9PhoneCheckActivity.this), getString(R.string.phone_unlock_success), Toast.LENGTH_SHORT).show();

                // 触发发送验证码
                getCaptcha(getAreaCode(V9PhoneCheckActivity.this), getPhoneNumberInput(V9PhoneCheckActivity.this).getText().toString().trim());
            }
        });
    }


    /**
     * Accepts tab, LF, CR, NUL, 0x20–0xd7ff and 0xe000–0xfffd. Surrogate halves (0xd800–0xdfff)
     * fall outside, so any character above U+FFFF is rejected. For example, U+1F600 arrives as
     * 0xD83D 0xDE00, and 0xD83D lies between 0xd7ff and 0xe000. Other control characters such as
     * 0x01 and the units 0xfffe and 0xffff are rejected too.
     */
    private boolean isValidChar(final char c) {
        //noinspection ConstantConditions
        return c == 0x0
                || c == 0x9 || c == 0xa || c == 0xd
                || (c >= 0x20 && c <= 0xd7ff)
                || (c >= 0xe000 && c <= 0xfffd)
                || (c >= 0x10000 && c <= 0x10ffff);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        // peekDecorView returns null when the window has no decor view yet; in that case the
        // keyboard is left as is.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View v = activity.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static AlertDialog getDialog(V9PhoneCheckActivity activity) {
        return activity.dialog;
    }

    public static boolean canSend(V9PhoneCheckActivity activity) {
        return activity.canSend;
    }

    public static EditText getCheckNumberInput(V9PhoneCheckActivity activity) {
        return activity.checkNumberInput;
    }

    public static String getAreaCode(V9PhoneCheckActivity activity) {
        return activity.areaCode;
    }

    public static V9PhoneCheckActivity getDialogContext(V9PhoneCheckActivity activity) {
        return activity.dialogContext;
    }

    public static CountDownTimer getTimer(V9PhoneCheckActivity activity) {
        return activity.timer;
    }

    /**
     * Despite the name, this is a static overload that takes the activity. It returns the
     * baseContext field, which onCreate sets to the activity, not the wrapped context of the
     * no-argument getBaseContext().
     */
    public static V9PhoneCheckActivity getBaseContext(V9PhoneCheckActivity activity) {
        return activity.baseContext;
    }

    public static int getFrom(V9PhoneCheckActivity activity) {
        return activity.from;
    }

    public static boolean isUnlocked(V9PhoneCheckActivity activity) {
        return activity.unlocked;
    }

    public static BanClickSeekbar getSeekbar(V9PhoneCheckActivity activity) {
        return activity.seekbar;
    }

    public static SlideValidateView getSlideView(V9PhoneCheckActivity activity) {
        return activity.slideView;
    }


    public static String getMobilePhone(V9PhoneCheckActivity activity) {
        return activity.mobilePhone;
    }

    public static EditText getPhoneNumberInput(V9PhoneCheckActivity activity) {
        return activity.phoneNumberInput;
    }

    public static void setCanSend(V9PhoneCheckActivity activity, boolean canSend) {
        activity.canSend = canSend;
    }

    public static int getMemberId(V9PhoneCheckActivity activity) {
        return activity.memberId;
    }

    public static void setTimer(V9PhoneCheckActivity activity, CountDownTimer timer) {
        activity.timer = timer;
    }

    public static void setUnlocked(V9PhoneCheckActivity activity, boolean unlocked) {
        activity.unlocked = unlocked;
    }

    public static void setMobilePhone(V9PhoneCheckActivity activity, String mobilePhone) {
        activity.mobilePhone = mobilePhone;
    }

    /**
     * Depends on onCreate having set title, member and mobilePhone first, because it reads all
     * three.
     */
    public void init() {
        backButton = findViewById(R.id.back_btn);
        /**
         * 布局ID初始化-START
         */
        titleView = (TextView) findViewById(R.id.txtAppTitle);
        titleView.setText(title);

        phoneNumberInput = (EditText) findViewById(R.id.phone_number);
        // Watchers are attached before the pre-fill below, so a pre-filled number longer than one
        // character goes through the emoji scan like a paste.
        phoneNumberInput.addTextChangedListener(watcher);

        checkNumberInput = (EditText) findViewById(R.id.check_number);
        checkNumberInput.addTextChangedListener(watcher2);
        areaView = (TextView) findViewById(R.id.area);
        yzmView = (TextView) findViewById(R.id.yzm);
        nextView = (TextView) findViewById(R.id.next);

        // Shows the member's number when it is not an empty string; the text comes from
        // mobilePhone, which onCreate copied from the same member.
        if (member != null) {
            if (!"".equals(member.getMobilephone())) {
                phoneNumberInput.setText(mobilePhone);
            }
        }
        /**
         * 布局ID初始化-END
         */
    }

    /**
     * Stops the countdown so its ticks no longer write to yzmView after the activity is gone;
     * clearing the field lets a later check see that no timer runs.
     */
    @Override
    public void onDestroyActivity() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Registers click handlers on views found by init, so init must run first.
     */
    public void bindEvent() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the page was opened with from == 3, leaving it wipes the local login. It
                // deletes every row of the users table and clears the static session and
                // social-login values. The hardware back key in onKeyDown also clears the stored
                // user-info properties.
                if (from == 3) {
                    UserStore userStore = new UserStore(getBaseContext(V9PhoneCheckActivity.this));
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
        //选择区号
        areaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _Intent = new Intent(getBaseContext(V9PhoneCheckActivity.this), PhoneAreaListActivity.class);
                // The result comes back in onActivityResult, which ignores the request code 0 used
                // here.
                startActivityForResult(_Intent, 0);
            }
        });

        //验证码
        yzmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: non-blank number, then canSend, which is false during the
                // 60-second countdown. Only then is the number stored and the keyboard hidden.
                if (StringUtils.isNotBlank(getPhoneNumberInput(V9PhoneCheckActivity.this).getText().toString())) {
                    if (canSend(V9PhoneCheckActivity.this)) {

                        setMobilePhone(V9PhoneCheckActivity.this, getPhoneNumberInput(V9PhoneCheckActivity.this).getText().toString());

                        //先隐藏软键盘
                        hideKeyboard(getDialogContext(V9PhoneCheckActivity.this));

                        // Before the puzzle is passed, showSlideDialog runs and its success
                        // handler sends the code. Afterwards the confirmation dialog runs and its
                        // sure button sends the code.
                        if (isUnlocked(V9PhoneCheckActivity.this)) {
                                Log.i("phone.next", "已解锁");
                                // 滑动图片已解锁，弹出发送验证码的选项
                                dialog(getAreaCode(V9PhoneCheckActivity.this), getMobilePhone(V9PhoneCheckActivity.this));
                            } else {
                                Log.i("phone.next", "未解锁弹出滑动图片");
                                showSlideDialog();
                            }
                    } else {
                        Toast.makeText(getBaseContext(V9PhoneCheckActivity.this), getString(R.string.phone_yzm_has_send), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(V9PhoneCheckActivity.this), getString(R.string.phone_input_ok_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //下一步
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset first so a message from an earlier click does not produce a toast now.
                tipMessage = "";
                if (StringUtils.isNotBlank(getPhoneNumberInput(V9PhoneCheckActivity.this).getText().toString())) {
                    if (StringUtils.isNotBlank(getCheckNumberInput(V9PhoneCheckActivity.this).getText().toString())) {
                        // The fields are only checked for being non-blank. The values sent are
                        // areaView's displayed text and the mobilePhone stored by the last yzmView
                        // press or taken from the member extra.
                        bindPhone(areaView.getText().toString(), getMobilePhone(V9PhoneCheckActivity.this));
                    } else {
                        tipMessage = getString(R.string.phone_check_auth_code_no);
                    }
                } else {
                    // This message is a literal, unlike the code-missing message, which comes from
                    // string resources.
                    tipMessage = "请填写手机号";
                }
                if (!tipMessage.equals("")) {
                    Toast.makeText(getApplicationContext(), tipMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 下一步-绑定手机号到用户
     */
    public void bindPhone(String mobileArea, String moblePhone) {
        // Posts the code typed into checkNumberInput together with the area, the phone and the
        // current user's username. No reference to the request is kept, so its callbacks are the
        // only way the result returns.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/uc/member/bindMobile/v10/validPhoneCaptcha");
        //请求参数
        Map<String, String> params = new HashMap<String, String>();
        //填参数
        params.put("captcha", getCheckNumberInput(V9PhoneCheckActivity.this).getText().toString());
        params.put("mobileArea", mobileArea);
        params.put("mobilephone", moblePhone);
        params.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
        new AuthRequest(baseContext, Request.Method.POST, url, "member_update",params,"", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A network failure gives the same toast as an unparsable reply.
                Toast.makeText(getApplicationContext(), getString(R.string.binding_activity_defeat), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Code 0 is success, and any other code shows the server message in a failure
                    // dialog. Network errors and unparsable responses show the bind-failed toast.
                    JSONObject jsonObject = new JSONObject(result);
                    //提交成功
                    if (jsonObject.getInt("code") == 0) {
                        // The server message is kept in tipMessage and shown in the success
                        // dialog, which on confirm reloads the member info.
                        tipMessage = jsonObject.getString("message");
                        dialogs(2, true, jsonObject.getString("message"));
                        // Only sources 1 and 3 report the "bind_phone" step to the application
                        // object.
                        if (getFrom(V9PhoneCheckActivity.this) == 1 || getFrom(V9PhoneCheckActivity.this) == 3){
                            CrashApplication.getInstance().isFinish("bind_phone");
                        }
                    } else {
                        dialogs(2, false, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.binding_activity_defeat), Toast.LENGTH_SHORT).show();
                }
            }
        };

    }

    /**
     * The starting intent must carry extras, because getExtras() returns null when there are none
     * and the next line would then throw. A missing "from" defaults to -1, which matches none of
     * the source values 1, 2 or 3 that are checked.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        this.baseContext = this;
        this.dialogContext = this;
        Bundle extras = intent.getExtras();
        member = (Member) extras.get("member");
        this.from = intent.getIntExtra("from", -1);
        title = intent.getStringExtra("title");

        if (member != null) {
            memberId = member.getId();
            mobilePhone = member.getMobilephone();
        }

        state = 0;
        visibility = View.GONE;
        // Fields are filled before init, which reads them, and init runs before bindEvent, which
        // needs its views.
        init();
        bindEvent();
        initSystemBar();
    }

    /**
     * 方法名称：设置内容布局
     */
    @Override
    public int setContentLayout() {
        return R.layout.v9_phone_check;
    }

    /**
     * 监听Back键按下事件
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only the first down event of the back key acts, so holding the key does not repeat the
        // cleanup.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (from == 3) {
                // Source 3 is a login that is not yet complete. Backing out clears the stored
                // user-info properties, the static session values and the users table before
                // finishing.
                CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
                CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
                AppConfig.sessionValueC = null;
                AppConfig.sessionValueD = null;
                AppConfig.facebookUserInfo = null;
                AppConfig.lineUserInfo = null;

                UserStore userStore = new UserStore(baseContext);
                userStore.deleteAllRows("users");
                userStore.closeDatabase();
            }
            finish();

        }
        // Returns false for every key, including the back key after finish() has been called.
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


    @Override
    public void onStart() {
        super.onStart();
        // Starts the Countly analytics session for this screen; onStop ends it.
        Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 滑动验证弹窗
     */
    public void showSlideDialog() {
        //准备弹窗
        dialogView = LayoutInflater.from(dialogContext).inflate(R.layout.v9_slide_validate_dialog, null);
        // The fields take the freshly inflated views, so any earlier slide dialog's views are no
        // longer referenced.
        seekbar = dialogView.findViewById(R.id.mSeekbar);
        slideView = (SlideValidateView) dialogView.findViewById(R.id.mSlide);
        TextView know = dialogView.findViewById(R.id.know);
        know.setVisibility(View.VISIBLE);
        //为弹窗按钮添加事件
        know.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog(V9PhoneCheckActivity.this).dismiss();
            }
        });
        dialog = new AlertDialog.Builder(dialogContext, AlertDialog.THEME_HOLO_LIGHT).create();
        // The dialog was created on the previous line, so it is never showing here and show()
        // always runs.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Touches outside cannot close the puzzle; the know button or the back key still can.
        dialog.setCanceledOnTouchOutside(false);//弹窗以外不可点击 消失
        //装载布局
        dialog.setContentView(dialogView);

        // Runs last so the listeners attach to the seekbar and slide view inflated in this call.
        initSlideListener();
    }

    /**
     * 发送验证码确认弹窗
     */
    public void dialog(String areaCode, String mobilePhone) {
        //准备弹窗
        dialogView = LayoutInflater.from(baseContext).inflate(R.layout.bind_phone_sure_dialog, null);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        // Shows area and number joined with no separator, e.g. "+86" and "5551234" give
        // "+865551234".
        title3.setText(areaCode + mobilePhone);
        //为弹窗按钮添加事件
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(V9PhoneCheckActivity.this).dismiss();
            }
        });
        //为弹窗按钮添加事件
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the values passed to this method, which were captured when the dialog was
                // built, and then closes it.
                getCaptcha(areaCode, mobilePhone);
                getDialog(V9PhoneCheckActivity.this).dismiss();
            }
        });
        // Replaces the `dialog` field, so the cancel and sure handlers dismiss this dialog only
        // while no newer one has been shown.
        dialog = new AlertDialog.Builder(baseContext, R.style.home_dialog).create();
        dialog.show();
        //装载布局
        dialog.setContentView(dialogView);
    }

    /**
     * 提交提示信息
     *
     * @param type (1-代表验证码提示dialog 2-代表下一步提交提示dialog)
     */
    public void dialogs(final int type, final boolean state, String info) {
        //准备弹窗
        dialogView = LayoutInflater.from(baseContext).inflate(R.layout.bind_phone_warning_dialog, null);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        title1.setText(info);
        //为弹窗按钮添加事件
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {//验证码提交提示
                    getDialog(V9PhoneCheckActivity.this).dismiss();
                } else {//下一步提交提示
                    if (state) {

                        // Uses memberId from the member extra; with no member it is 0.
                        String getMemberInfoUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/uc/member/info/v9/getFull/" + getMemberId(V9PhoneCheckActivity.this));
                        new AuthRequest(V9PhoneCheckActivity.this.getApplicationContext(), Request.Method.GET, getMemberInfoUrl, "", false) {
                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                                // 根据来源返回不同页面
                                if (getFrom(V9PhoneCheckActivity.this) == 2) {
                                    setResult(getFrom(V9PhoneCheckActivity.this));
                                    finish();
                                } else if (getFrom(V9PhoneCheckActivity.this) == 3) {
                                    Intent mainIntent = new Intent(getBaseContext(V9PhoneCheckActivity.this), MainActivity.class);
                                    startActivity(mainIntent);// 启动另一个Activity
                                    // Closes the login screen behind this one when its static
                                    // instance is set, so back from the main screen does not
                                    // return to it.
                                    if (LoginByWxActivity.Instance != null) {
                                        LoginByWxActivity.Instance.finish();
                                    }

                                    finish();
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // data.user is saved as JSON text. When data has a non-null
                                    // isSubcompanyDeputy, that flag is first copied into the user
                                    // object.
                                    JSONObject user = jsonObject.getJSONObject("data");
                                    String infos = user.getString("user");
                                    if (!user.isNull("isSubcompanyDeputy")) {
                                        JSONObject member1 = user.getJSONObject("user");
                                        member1.put("isSubcompanyDeputy", user.getBoolean("isSubcompanyDeputy"));
                                        infos = member1.toString();

                                    }
                                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", infos);
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                                    // Same routing as onError, except that sources other than 2
                                    // and 3 also finish here. A parse failure is only logged and
                                    // the page stays open.
                                    if (from == 2) {
                                        setResult(from);

                                        finish();
                                    } else if (from == 3) {

                                        Intent mainIntent = new Intent(getBaseContext(V9PhoneCheckActivity.this), MainActivity.class);

                                        startActivity(mainIntent);// 启动另一个Activity

                                        if (LoginByWxActivity.Instance != null) {
                                            LoginByWxActivity.Instance.finish();
                                        }

                                        finish();
                                    } else {


                                        finish();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // The dialog closes as soon as the request is issued; navigation happens
                        // later in the request callbacks.
                        getDialog(V9PhoneCheckActivity.this).dismiss();
                    } else {
                        getDialog(V9PhoneCheckActivity.this).dismiss();
                    }
                }
            }
        });
        dialog = new AlertDialog.Builder(baseContext, R.style.home_dialog).create();
        dialog.show();
        //装载布局
        dialog.setContentView(dialogView);
    }


    /**
     * 验证码接口
     */
    public void getCaptcha(String mobileArea, String mobilephone) {

        // Posts area, phone and username. On code 0 it shows the server message, blocks further
        // sends and starts a 60-second countdown with one tick per second.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/uc/member/bindMobile/v10/phoneCaptcha");
        //请求参数
        Map<String, String> params = new HashMap<String, String>();
        //填参数
        params.put("mobileArea", mobileArea);
        params.put("mobilephone", mobilephone);
        params.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
        new AuthRequest(baseContext, Request.Method.POST, url, "member_captcha",params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Any request failure shows the no-network toast.
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //提交成功
                    if (jsonObject.getInt("code") == 0) {
                        dialogs(1, true, jsonObject.get("message").toString());

                        //一分钟内不可再次发送验证码
                        setCanSend(V9PhoneCheckActivity.this, false);

                        // The new timer is stored before start(), so onDestroyActivity can cancel
                        // it at any point of the countdown.
                        setTimer(V9PhoneCheckActivity.this, new CountDownTimer(60000, 1000) {

                            @Override
                            public void onFinish() {

                                // Sending is allowed again and the label goes back to its literal
                                // text, which the tick label had replaced.
                                setCanSend(V9PhoneCheckActivity.this, true);

                                yzmView.setText("发送验证码");
                                //停止计时器
                                if (getTimer(V9PhoneCheckActivity.this) != null) {
                                    // The timer is already done here; cancel and null only clear
                                    // the field so onDestroyActivity finds nothing to stop.
                                    getTimer(V9PhoneCheckActivity.this).cancel();
                                    setTimer(V9PhoneCheckActivity.this, null);
                                }
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // 每隔countDownInterval毫秒回调一次onTick()方法

                                if (millisUntilFinished < 1000) {
                                    return;
                                }

                                yzmView.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                            }

                        });
                        getTimer(V9PhoneCheckActivity.this).start();
                    } else {
                        // A non-zero code only shows the server message; canSend stays true, so
                        // the user can try again at once.
                        dialogs(1, false, jsonObject.get("message").toString());
                    }
                } catch (Exception e) {
                    // Unparsable replies are only logged, with no message to the user, unlike
                    // bindPhone.
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Walks the string one UTF-16 unit at a time and returns true at the first unit isValidChar
     * rejects. An empty string returns false. "ab" plus U+1F600 returns true at index 2, the high
     * surrogate 0xD83D.
     */
    public boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * Activity返回结果时
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0 with non-null data is used. The picked code replaces areaCode and the
        // displayed area text, which the next-step request reads.
        if (resultCode == 0 && data != null) {
            areaCode = data.getStringExtra("code");//接收结果
            areaView.setText(areaCode);
        }
    }

}
