/*
 * Activity that binds or registers a phone number for the current login in two server round trips.
 * Sending a code first needs a slider check in a dialog, or a confirmation dialog once the slider
 * has been passed. getCaptcha then posts the number and starts a 60-second countdown that blocks
 * resends through canSend. The next button sends the typed code to validCaptcha, whose voucher and
 * step feed submitRegistration; that call posts to the bind or register endpoint, caches the
 * returned member and moves on through jump to the main screen. Facebook or LINE profile data from
 * AppConfig is attached when loginType is 3 or 4, and leaving with from equal to 3 clears the
 * stored session.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.db.UserStore;
import app.enums.LoginType;

import app.common.AppConfig;
import app.common.DateUtils;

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
 * Bind mobile phone page
 */
@SuppressWarnings({"deprecation", "StringBufferReplaceableByString"})
public class V9RegisterPhoneActivity extends BaseActivity {

    public static V9RegisterPhoneActivity instance;
    // Dialling prefix sent as mobileArea by the slider and confirmation paths. It starts at +86
    // and is replaced by onActivityResult when the area list returns a code.
    public String areaCode = "+86";
    public Member member;
    // Caller's origin, read from the "from" extra, or -1 when absent. In dialogs, 2 makes the page
    // return it as the result code. With 3, the success path opens MainActivity, and leaving by
    // either back route clears the users table and the AppConfig session.
    public int from;
    public int userId;
    // onCreate sets both to this, so the listeners and requests that take either one get the same
    // activity.
    public V9RegisterPhoneActivity context, activityContext;
    public ImageButton backButton;
    public TextView titleText;
    // The running resend countdown, or null when none runs; onFinish and onDestroy cancel it and
    // clear it.
    public CountDownTimer countDownTimer;
    public EditText phoneInput, checkInput;
    // Replaced by each showSlideDialog call with the views of the newly inflated dialog;
    // initSlideListeners links the two.
    public SlideValidateView slideView;
    public TextView areaText, sendCodeText, nextText;
    public BanClickSeekbar seekBar;
    // The dialog most recently opened by dialog, dialogs or showSlideDialog. Each opener
    // overwrites it, so every dismiss call acts on the latest one.
    public AlertDialog alertDialog;
    public ProgressDialog progressDialog;
    public View dialogView;
    // False while the resend countdown runs; the send button checks it before asking the server
    // for a new code.
    public boolean canSend = true;
    public String title;
    public int state, visibility;
    public String phone;
    // From the "type" extra, default 0. Value 3 attaches Facebook data and 4 attaches LINE data
    // from AppConfig to the captcha and registration requests.
    public int loginType;
    // Set by a passed slider check and cleared by a failed one. While true, the send button opens
    // the confirmation dialog instead of the slider.
    public boolean captchaUnlocked = false;
    //JPush preferences
    public SharedPreferences jpushPreferences;
    public String logTag = getClass().getSimpleName(); //Get string to be this class
    public Member currentMember;
    // Reset to empty on each tap of the next button; a non-empty value is shown as a toast.
    public String errorMessage = "";//error message

    // Rolls back any multi-char edit to the phone field that leaves a char rejected by isValidChar
    // in it. Example: pasting an emoji inserts two surrogate chars, so count is 2, containsEmoji
    // finds a surrogate, and the text from before the edit is put back with the cursor at its end.
    public TextWatcher watcher = new TextWatcher() {
        public int savedStart = 0;
        public int savedCount = 0;
        public int selectionEnd = 0;
        public boolean ignoreChange = false;
        public String previousText; //Save the original data

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshots the text before each real edit so onTextChanged can restore it.
            if (!ignoreChange) {
                selectionEnd = getPhoneInput(V9RegisterPhoneActivity.this).getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!ignoreChange) {
                if (count >= 2) {//Judging an emoji expression only has at least two characters
                    // Scans the whole field text, not only the inserted chars.
                    if (containsEmoji(s.toString())) {
                        // The setText below fires beforeTextChanged and onTextChanged again. The
                        // flag makes that nested pass keep previousText and land in the else
                        // branch, which clears the flag for the next real edit.
                        ignoreChange = true;
                        Toast.makeText(getContext(V9RegisterPhoneActivity.this), getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        getPhoneInput(V9RegisterPhoneActivity.this).setText(previousText);
                        Editable text = getPhoneInput(V9RegisterPhoneActivity.this).getText(); //Post-editing position setting here
                        if (Objects.nonNull(text)) {
                            Selection.setSelection(text, text.length());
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

    // Same rollback as watcher, applied to the verification code field through getCheckInput and
    // with its own previousText and flag.
    public TextWatcher watcher2 = new TextWatcher() {
        public int savedStart = 0;
        public int savedCount = 0;
        public int selectionEnd = 0;
        public boolean ignoreChange = false;
        public String previousText; //Save the original data

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!ignoreChange) {
                selectionEnd = getCheckInput(V9RegisterPhoneActivity.this).getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());

            if (!ignoreChange) {
                if (count >= 2) {//Judging an emoji expression only has at least two characters
                    if (containsEmoji(s.toString())) {
                        ignoreChange = true;
                        Toast.makeText(getContext(V9RegisterPhoneActivity.this), getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        getCheckInput(V9RegisterPhoneActivity.this).setText(previousText);
                        Editable text = getCheckInput(V9RegisterPhoneActivity.this).getText(); //Post-editing position setting here
                        if (Objects.nonNull(text)) {
                            Selection.setSelection(text, text.length());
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

    // Static accessors that the anonymous listeners and requests use to reach this activity's
    // state; each one only reads or writes the named field of the activity passed in.
    public static EditText getPhoneInput(V9RegisterPhoneActivity activity) {
        return activity.phoneInput;
    }

    public static ProgressDialog getProgressDialog(V9RegisterPhoneActivity activity) {
        return activity.progressDialog;
    }

    public static int getUserId(V9RegisterPhoneActivity activity) {
        return activity.userId;
    }

    public static void setCanSend(V9RegisterPhoneActivity activity, boolean canSend) {
        activity.canSend = canSend;
    }

    public static void setCountDownTimer(V9RegisterPhoneActivity activity, CountDownTimer countDownTimer) {
        activity.countDownTimer = countDownTimer;
    }

    public static void setCaptchaUnlocked(V9RegisterPhoneActivity activity, boolean captchaUnlocked) {
        activity.captchaUnlocked = captchaUnlocked;
    }

    public static void setCurrentMember(V9RegisterPhoneActivity activity, Member currentMember) {
        activity.currentMember = currentMember;
    }

    public static void setPhone(V9RegisterPhoneActivity activity, String phone) {
        activity.phone = phone;
    }

    // Called from validCaptcha's success callback to pass the server's voucher and step on to
    // submitRegistration.
    public static void startRegistration(V9RegisterPhoneActivity activity, String mobileArea, String mobilephone, String voucher, String bindType) {
        activity.submitRegistration(mobileArea, mobilephone, voucher, bindType);
    }

    public static AlertDialog getAlertDialog(V9RegisterPhoneActivity activity) {
        return activity.alertDialog;
    }

    public static boolean isCanSend(V9RegisterPhoneActivity activity) {
        return activity.canSend;
    }

    public static EditText getCheckInput(V9RegisterPhoneActivity activity) {
        return activity.checkInput;
    }

    public static String getAreaCode(V9RegisterPhoneActivity activity) {
        return activity.areaCode;
    }

    public static V9RegisterPhoneActivity getActivityContext(V9RegisterPhoneActivity activity) {
        return activity.activityContext;
    }

    public static CountDownTimer getCountDownTimer(V9RegisterPhoneActivity activity) {
        return activity.countDownTimer;
    }

    public static V9RegisterPhoneActivity getContext(V9RegisterPhoneActivity activity) {
        return activity.context;
    }

    public static int getFrom(V9RegisterPhoneActivity activity) {
        return activity.from;
    }

    public static boolean isCaptchaUnlocked(V9RegisterPhoneActivity activity) {
        return activity.captchaUnlocked;
    }

    public static Member getCurrentMember(V9RegisterPhoneActivity activity) {
        return activity.currentMember;
    }

    public static BanClickSeekbar getSeekBar(V9RegisterPhoneActivity activity) {
        return activity.seekBar;
    }

    public static SlideValidateView getSlideView(V9RegisterPhoneActivity activity) {
        return activity.slideView;
    }

    public static String getPhone(V9RegisterPhoneActivity activity) {
        return activity.phone;
    }

    // Accepts NUL, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD. It rejects
    // surrogates (0xD800–0xDFFF), the other C0 controls, 0xFFFE and 0xFFFF. A character outside
    // the BMP, such as most emoji, is stored as two surrogate chars and so fails here.
    private boolean isValidChar(char c){
        return (c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD) //Determine whether it is legal
                || ((c >= 0x20) && (c <= 0xD7FF)) || ((c >= 0xE000) && (c <= 0xFFFD))
                || ((c >= 0x10000) && (c <= 0x10FFFF));
    }

    /**
     * Determine whether it is an emoji expression
     *
     * @param source Text to be judged
     * @return true is an emoji expression
     */
    public boolean containsEmoji(String source) {
        // Returns true at the first char isValidChar rejects, so any surrogate or stray control
        // char counts as an emoji. An empty string returns false. Example: in "ab" followed by a
        // surrogate pair, the loop stops and returns true at i = 2.
        int len = source.length(); //Get the character length of the text to be determined
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i); //Get every character
            if (!isValidChar(codePoint)) {
                //Determine here whether it is an emoji expression
                return true;
            }
        }
        return false;
    }

    @Override
    public int setContentLayout() {
        return R.layout.v9_phone_check;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The area list result is used only when the result code is 0, the value of
        // RESULT_CANCELED, and data is present. The "code" extra then replaces both the field and
        // the label, so later requests send it.
        if (resultCode == 0 && intent != null) {
            areaCode = intent.getStringExtra("code");
            areaText.setText(areaCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        context = this;
        activityContext = this;
        //Parameters passed in from the previous page
        member = (Member) intent.getExtras().get("member");
        from = intent.getIntExtra("from", -1);
        title = intent.getStringExtra("title");
        loginType = getIntent().getIntExtra("type", 0);
        state = 0;
        visibility = View.GONE;

        // init must run before bindEvent, because bindEvent puts listeners on the views that init
        // looks up.
        init();
        bindEvent();

        initSystemBar();
    }

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from writing to sendCodeText after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // A dialog left showing would leak its window once the activity is destroyed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Slide slider initialization listener event
     */
    private void initSlideListeners() {
        // Dragging moves the puzzle piece on slideView. Releasing the thumb asks slideView to
        // judge the position, and it reports back through the listener set below.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byuser) {
                Log.i("mSeekbar.onProgress", String.valueOf(progress));
                getSlideView(V9RegisterPhoneActivity.this).setSlide_X(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                getSlideView(V9RegisterPhoneActivity.this).verify();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }
        });

        slideView.setOnSlideListener(new SlideValidateView.SlideValidateListener() {

            // After a pass, the code is requested at once with the current areaCode and the
            // trimmed phone text, skipping the confirmation dialog.
            @Override
            public void onSlideSuccess() {
                // Slide up to move the phone authorization code judgment layer
                setCaptchaUnlocked(V9RegisterPhoneActivity.this, true);
                getAlertDialog(V9RegisterPhoneActivity.this).dismiss();
                Toast.makeText(getActivityContext(V9RegisterPhoneActivity.this), getString(R.string.phone_unlock_success), Toast.LENGTH_SHORT).show();
                getCaptcha(getAreaCode(V9RegisterPhoneActivity.this), getPhoneInput(V9RegisterPhoneActivity.this).getText().toString().trim());
            }

            @Override
            public void onSlideFailed() {
                setCaptchaUnlocked(V9RegisterPhoneActivity.this, false);
                Toast.makeText(getActivityContext(V9RegisterPhoneActivity.this), getString(R.string.phone_unlock_restart), Toast.LENGTH_SHORT).show();
                // Resets both the seek bar and the slide view, so the puzzle can be tried again in
                // the same dialog.
                getSeekBar(V9RegisterPhoneActivity.this).setProgress(0);
                getSlideView(V9RegisterPhoneActivity.this).reset();
            }
        });
    }

    /**
     * Bind submission data, go to the next step
     *
     * @param mobileArea  Regional code
     * @param mobilephone Mobile number
     * @param voucher     Voucher returned by captcha validation
     * @param bindType    Step returned by captcha validation; "bind" posts to the bind address
     */
    public final void submitRegistration(String mobileArea, String mobilephone, final String voucher, String bindType) {
        // Builds the form fields: device data, the number, the voucher from validCaptcha and, for
        // loginType 3 or 4, profile data parsed from AppConfig's stored JSON.
        String appVersion = getString(R.string.app_version_name);
        // ANDROID_ID is sent twice, under __deviceId and deviceid.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String loginName = "login_account";
        String url;
        //Package parameters
        Map<String, String> map = new HashMap<>();
        map.put("__appId", "YOUR_APP_ID");
        map.put("__appVersion", appVersion);
        map.put("__deviceId", deviceId);
        map.put("__deviceName", Build.PRODUCT);
        map.put("__loginPlat", "Android");
        map.put("mobileArea", mobileArea.trim());
        map.put("mobilephone", mobilephone.trim());
        map.put("voucher", voucher.trim());
        // Fields are added one at a time, so JSON missing a key throws at that key, and the catch
        // keeps the fields already added. Example: Facebook JSON without gender keeps nickname and
        // headimgurl but sends no sex, login_type, identifier or credential.
        if (loginType == 3) {
            if (StringUtils.isNotBlank(AppConfig.facebookUserInfo)) {
                try {
                    JSONObject object = new JSONObject(AppConfig.facebookUserInfo);
                    map.put("nickname", object.getString("nickname"));
                    map.put("headimgurl", object.getString("icon"));
                    map.put("sex", object.getString("gender"));
                    map.put("login_type", LoginType.FACEBOOK.getCode());
                    map.put("identifier", object.getString("userID"));
                    map.put("credential", object.getString("token"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (loginType == 4) {
            if (StringUtils.isNotBlank(AppConfig.lineUserInfo)) {
                try {
                    JSONObject object = new JSONObject(AppConfig.lineUserInfo);
                    map.put("nickname", object.getString("nickname"));
                    map.put("headimgurl", object.getString("icon"));
                    map.put("login_type", LoginType.LINE.getCode());
                    map.put("identifier", object.getString("userID"));
                    map.put("credential", object.getString("token"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        map.put("deviceid", deviceId);
        map.put("devicetype", "android");
        // Comparing from the literal tolerates a null step, which goes to the register endpoint
        // like any value other than "bind".
        if ("bind".equals(bindType)) {
            // Bind user account
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/reg/postBind");
        } else {
            // Register and log in user account
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/reg/post");
        }
        Log.i("wxreg.url", url);
        // Only parameter names are logged, the values contain login credentials
        Log.i("wxreg.params", map.keySet().toString());

        // The result arrives through onError or onSuccess below, both running with this activity
        // as context.
        new AuthRequest(activityContext, Request.Method.POST, url, loginName, map, "", false) {

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                // The network error path and the exception path below clear flagH. A
                // reply with success false leaves it unchanged.
                AppConfig.flagH = false;
                // progressDialog exists only after showDialg has run, so it may be null here,
                // hence the checks on each path.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(V9RegisterPhoneActivity.getActivityContext(V9RegisterPhoneActivity.this), getString(R.string.timeout_msg)); //network problem
            }

            @Override
            public void onSuccess(String s) {
                Log.i("result=", s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A reply without a "success" key throws into the catch, which handles it like
                    // a network failure.
                    if (object.getBoolean("success")) {
                        JSONObject data = object.getJSONObject("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown JSON properties are ignored, so extra fields in user do not stop
                        // it parsing into Member.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject user = data.getJSONObject("user");
                        // currentMember must be set before jump, which hands it to initJPushAlias.
                        setCurrentMember(V9RegisterPhoneActivity.this, objectMapper.readValue(user.toString(), Member.class));
                        // Log in successfully and write member information to application cache
                        CrashApplication.getInstance().setCurrentUser(getCurrentMember(V9RegisterPhoneActivity.this));
                        // The raw user JSON is cached under LOCAL_USER_INFOS and LOCAL_TOKEN is
                        // cleared; jump clears LOCAL_TOKEN again.
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", data.getJSONObject("user").toString());
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                        SharedPreferences sharedPreferences = V9RegisterPhoneActivity.getActivityContext(V9RegisterPhoneActivity.this).getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // commit writes synchronously, so the flag is stored before jump finishes
                        // this activity.
                        editor.putBoolean("isAgree", true);
                        editor.commit();
                        //Go to the next registration step
                        jump();
                    } else {
                        // A refused submission only shows the server's message; the user stays on
                        // the page and can tap next again.
                        ToastUtil.showCenterToast(V9RegisterPhoneActivity.getActivityContext(V9RegisterPhoneActivity.this), object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppConfig.flagH = false;
                    ToastUtil.showCenterToast(V9RegisterPhoneActivity.getActivityContext(V9RegisterPhoneActivity.this), getString(R.string.timeout_msg));
                }
            }
        };
    }

    /**
     * Dialog box
     */
    public void dialog(final String areaCode, final String phone) {
        // Confirmation dialog that shows area code and number as one string, e.g. "+86" and
        // "1234567" give "+861234567". Confirming requests the code with those values and then
        // closes the dialog.
        dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_sure_dialog, null);
        TextView sure = dialogView.findViewById(R.id.sure);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);
        title3.setText(areaCode + phone);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertDialog(V9RegisterPhoneActivity.this).dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCaptcha(areaCode, phone);
                getAlertDialog(V9RegisterPhoneActivity.this).dismiss();
            }
        });
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        alertDialog.show();
        // setContentView comes after show, so the inflated view replaces the content the dialog
        // installs when it is first shown.
        alertDialog.setContentView(dialogView);
    }

    //wrong prompt popup
    public void dialogs(final int code, final boolean issuccess, String msg) {
        // Message dialog. With code 1, OK only closes it, and both calls in this file pass 1 with
        // issuccess false. For any other code with issuccess true, OK fetches the full member info
        // for userId, caches it and leaves according to from.
        dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_warning_dialog, null);
        TextView sure = dialogView.findViewById(R.id.sure);
        TextView title1 = dialogView.findViewById(R.id.title1);
        title1.setText(msg);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code == 1) {
                    getAlertDialog(V9RegisterPhoneActivity.this).dismiss();
                } else {
                    if (issuccess) {
                        // userId is appended to the path, e.g. userId 42 gives ".../getFull/42"
                        // before the app parameters are added.
                        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + getUserId(V9RegisterPhoneActivity.this));
                        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {

                            @Override
                            public void onError(VolleyError e) {
                                e.printStackTrace();
                                // Even a failed fetch leaves the page for from 2 or 3; any other
                                // from value stays here.
                                if (V9RegisterPhoneActivity.getFrom(V9RegisterPhoneActivity.this) == 2) {
                                    setResult(V9RegisterPhoneActivity.getFrom(V9RegisterPhoneActivity.this));
                                    finish();
                                } else if (V9RegisterPhoneActivity.getFrom(V9RegisterPhoneActivity.this) == 3) { //wxlogin
                                    Intent intent = new Intent(V9RegisterPhoneActivity.getContext(V9RegisterPhoneActivity.this), MainActivity.class);
                                    startActivity(intent);
                                    if (LoginByWxActivity.Instance != null) {
                                        LoginByWxActivity.Instance.finish();
                                    }
                                    finish();
                                }
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject object = new JSONObject(s);
                                    JSONObject data = object.getJSONObject("data");
                                    String user = data.getString("user");
                                    //Add the identity flag to the user
                                    if (!data.isNull("isSubcompanyDeputy")) {
                                        JSONObject jsObject = data.getJSONObject("user");
                                        jsObject.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                                        user = jsObject.toString();
                                    }

                                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                    // Unlike onError, a successful fetch finishes the page for
                                    // every from value.
                                    if (V9RegisterPhoneActivity.getFrom(V9RegisterPhoneActivity.this) == 2) {
                                        setResult(V9RegisterPhoneActivity.getFrom(V9RegisterPhoneActivity.this));
                                        finish();
                                    } else if (V9RegisterPhoneActivity.getFrom(V9RegisterPhoneActivity.this) == 3) { //wxlogin
                                        Intent intent = new Intent(V9RegisterPhoneActivity.getContext(V9RegisterPhoneActivity.this), MainActivity.class);
                                        startActivity(intent);
                                        if (LoginByWxActivity.Instance != null) {
                                            LoginByWxActivity.Instance.finish();
                                        }
                                        finish();
                                    }else{
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    }
                    // Runs right after the request is built, so the dialog closes without waiting
                    // for the reply.
                    getAlertDialog(V9RegisterPhoneActivity.this).dismiss();
                }
            }
        });
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * Get the verification code
     *
     * @param areaCode    Regional code
     * @param mobilephone Mobile number
     */
    public void getCaptcha(String areaCode, String mobilephone) {
        //Verification code interface address
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/regwx/v9/captcha");
        Log.i("regwx.getCaptcha", url);

        Map<String, String> p = new HashMap<String, String>();
        p.put("mobileArea", areaCode);
        p.put("mobilephone", mobilephone);

        // unionid is the userID from the Facebook or LINE JSON for loginType 3 or 4. It stays
        // empty for other types, or when that JSON is blank or fails to parse.
        String openId = "";
        if (loginType == 3) {
            if (StringUtils.isNotBlank(AppConfig.facebookUserInfo)) {
                try {
                    JSONObject object = new JSONObject(AppConfig.facebookUserInfo);
                    openId = object.getString("userID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (loginType == 4) {
            if (StringUtils.isNotBlank(AppConfig.lineUserInfo)) {
                try {
                    JSONObject object = new JSONObject(AppConfig.lineUserInfo);
                    openId = object.getString("userID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        p.put("unionid", openId);
        Log.i("regwx.validCaptcha.p", p.toString());

        String loginName = "regwx_captcha";
        new AuthRequest(context, Request.Method.POST, url, loginName, p, "", false) {
            @Override
            public void onError(VolleyError e) {
                // A failed request leaves canSend true, so the user can ask again at once.
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("regwx.result", s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Code 0 means the code was sent. Resends stay blocked through canSend until
                    // the countdown ends.
                    if (object.getInt("code") == 0) {
                        setCanSend(V9RegisterPhoneActivity.this, false);
                        // Counts down 60 seconds in 1-second ticks, building the label from
                        // DateUtils.secondsOfMinute.
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long l) {
                                // A final tick under one second leaves the label as it is until
                                // onFinish resets it.
                                if (l < 1000) {
                                    return;
                                }
                                sendCodeText.setText("重新发送" + DateUtils.secondsOfMinute(l) + "s");
                            }

                            @Override
                            public void onFinish() {
                                //Cancel disable
                                setCanSend(V9RegisterPhoneActivity.this, true);
                                sendCodeText.setText("发送验证码");
                                // Clearing the field means onDestroy finds no timer left to
                                // cancel.
                                if (getCountDownTimer(V9RegisterPhoneActivity.this) != null) {
                                    getCountDownTimer(V9RegisterPhoneActivity.this).cancel();
                                    setCountDownTimer(V9RegisterPhoneActivity.this, null);
                                }
                            }
                        };
                        countDownTimer.start();
                    } else {
                        // A refusal shows the server's message in a dialog whose OK only closes
                        // it.
                        dialogs(1, false, object.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    // Looks up the views, attaches the rollback watchers to both inputs and sets the title read
    // from the intent in onCreate.
    public void init() {
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.txtAppTitle);
        titleText.setText(title);
        phoneInput = findViewById(R.id.phone_number);
        phoneInput.addTextChangedListener(watcher);
        checkInput = findViewById(R.id.check_number);
        checkInput.addTextChangedListener(watcher2);
        areaText = findViewById(R.id.area);
        sendCodeText = findViewById(R.id.yzm);
        nextText = findViewById(R.id.next);
        if (member != null) {
            if (!"".equals(member.getMobilephone())) {
                phoneInput.setText(phone);
            }
        }
    }

    /**
     * Set the click event listening
     */
    public void bindEvent() {
        // With from 3, leaving undoes the pending login: it empties the users table and sets the
        // AppConfig session and social data to null before finishing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Unbind and return to original state
                if (getFrom(V9RegisterPhoneActivity.this) == 3) {
                    UserStore userStore = new UserStore(getContext(V9RegisterPhoneActivity.this));
                    userStore.deleteAllRows("users");
                    userStore.closeDatabase();
                    AppConfig.sessionValueC = null;
                    AppConfig.sessionValueD = null;
                    AppConfig.facebookUserInfo = null;
                    AppConfig.lineUserInfo = null;
                }
                V9RegisterPhoneActivity.this.finish();
            }
        });
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(V9RegisterPhoneActivity.this), PhoneAreaListActivity.class);
                // Request code 0; the chosen area comes back through onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: a non-blank number, no countdown running, then the slider or
                // the confirmation dialog depending on captchaUnlocked.
                if (StringUtils.isNotBlank(getPhoneInput(V9RegisterPhoneActivity.this).getText().toString())) {
                    if (isCanSend(V9RegisterPhoneActivity.this)) { //No code is waiting for the countdown
                        // The number is stored before either dialog opens, because the
                        // confirmation path reads it back through getPhone.
                        setPhone(V9RegisterPhoneActivity.this, getPhoneInput(V9RegisterPhoneActivity.this).getText().toString());
                        hideKeyboard(getActivityContext(V9RegisterPhoneActivity.this)); //Hide keyboard when sending verification code
                        if (isCaptchaUnlocked(V9RegisterPhoneActivity.this)) {
                            Log.i("phone.next", "已解锁"); //Already unlocked
                            dialog(getAreaCode(V9RegisterPhoneActivity.this), getPhone(V9RegisterPhoneActivity.this));
                        } else {
                            Log.i("phone.next", "未解锁弹出滑动图片"); //Not unlocked, show the sliding image
                            showSlideDialog(); //Show the slide verification dialog
                        }
                    } else {
                        Toast.makeText(getContext(V9RegisterPhoneActivity.this), getString(R.string.phone_yzm_has_send), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(V9RegisterPhoneActivity.this), getString(R.string.phone_input_ok_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorMessage = "";
                //Check the phone number
                if (!StringUtils.isNotBlank(getPhoneInput(V9RegisterPhoneActivity.this).getText().toString())) {
                    errorMessage = "请填写手机号";
                } //Then check the nil of the verification code
                else if (!StringUtils.isNotBlank(getCheckInput(V9RegisterPhoneActivity.this).getText().toString())) {
                    errorMessage = getString(R.string.phone_check_auth_code_no);
                } else { //Both have content and check the correctness of the verification code
                    // The area code is read from the label, which onActivityResult keeps equal to
                    // areaCode once an area is chosen.
                    validCaptcha(areaText.getText().toString(), getPhoneInput(V9RegisterPhoneActivity.this).getText().toString(), getCheckInput(V9RegisterPhoneActivity.this).getText().toString());
                }
                //If there is an error message, output the error message
                if (!errorMessage.equals("")) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    public void setJPushAlias() {
        // Registers the uid as the push alias once per install. It skips uid 0 and skips when the
        // jpush preferences already hold an alias, then stores the alias so later calls do
        // nothing. Example: uid 42 with no stored alias sets and saves "42".
        jpushPreferences = activityContext.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        Log.i(logTag,"thread running!");
        String alias = String.valueOf(CrashApplication.getInstance().getUid());

        Log.i(logTag,"alias:"+alias);

        String preferecesAlias = jpushPreferences.getString("alias",null);

        if (!"0".equals(alias)&&preferecesAlias == null) {
            JPushInterface.setAlias(getApplicationContext(), CrashApplication.getInstance().getUid(), alias);
            SharedPreferences.Editor editor = jpushPreferences.edit();
            //Add a value
            editor.putString("alias",alias);
            editor.commit();
        }
    }

    /**
     * Jump home page
     */
    public void jump() {
        // Runs after a successful submission, with currentMember already set.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int versionCode = getResources().getInteger(R.integer.app_version_code);
        SharedPreferences sp = getSharedPreferences("guideRecords", MODE_PRIVATE);
        // The key includes the version code, e.g. "isGuided12" for version 12, so each version
        // keeps its own flag.
        boolean b = sp.getBoolean("isGuided" + versionCode, false);

        //Associate the JPush alias with the account
        initJPushAlias(currentMember);

        // Written only when the flag is not yet true.
        if (!b) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isGuided" + versionCode, true);
            editor.commit();
        }
        // Tells the main screen to open its registration-info page, with the type extra set to the
        // WEIXIN code.
        Intent intent = new Intent(this, MainActivityV9.class);
        intent.putExtra("page", "register_infor");
        intent.putExtra("type", LoginType.WEIXIN.getCode());
        startActivity(intent);
        // finish keeps this page off the back stack once the main screen opens.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking follows this activity's start and stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with repeat count 0 finishes the page. For from 3 it also clears both cached user
        // properties, the AppConfig session and the users table, which is more than the on-screen
        // back button clears. The method returns false in every case without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //Unbind to clear session
            if(getFrom(V9RegisterPhoneActivity.this) == 3) {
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
            return false;
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor view yet, and then nothing is
        // hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public void showDialg() {
        // Reuses one ProgressDialog, created on first use, and shows it only while the activity is
        // not finishing.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);//Disable touch to cancel
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.show();
        }
    }

    /**
     * Dialogue for phone authorization code judgment layer
     */
    public void showSlideDialog() {
        // Each call inflates a new slider dialog and replaces seekBar, slideView and alertDialog.
        // The fields must be set before initSlideListeners, which attaches listeners to them.
        dialogView = LayoutInflater.from(activityContext).inflate(R.layout.v9_slide_validate_dialog, null);
        seekBar = dialogView.findViewById(R.id.mSeekbar);
        slideView = dialogView.findViewById(R.id.mSlide);
        TextView know = dialogView.findViewById(R.id.know);
        know.setVisibility(View.VISIBLE);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertDialog(V9RegisterPhoneActivity.this).dismiss();
            }
        });
        alertDialog = new AlertDialog.Builder(activityContext, AlertDialog.THEME_HOLO_LIGHT).create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
        // Touches outside do not close the puzzle; only the know button or a passed check does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(dialogView);
        initSlideListeners();
    }

    /**
     * Validate the verification code, then submit the registration
     **/
    public void validCaptcha(String mobileArea, String mobilephone, String captcha) {
        //Verification code interface address
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/regwx/v9/validCaptcha");
        // Checks the typed code with the server. On code 0, the voucher and step from data go to
        // startRegistration; otherwise the message is shown in a dialog.
        Log.i("regwx.validCaptcha", url);

        Map<String, String> p = new HashMap<String, String>();
        p.put("mobileArea", mobileArea);
        p.put("mobilephone", mobilephone);
        p.put("captcha", captcha);
        Log.i("regwx.validCaptcha.p", p.toString());

        String loginName = "member_captcha";
        new AuthRequest(context, Request.Method.POST, url, loginName, p, "", false) {
            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                ToastUtil.showCenterToast(V9RegisterPhoneActivity.getActivityContext(V9RegisterPhoneActivity.this), getString(R.string.timeout_msg)); //network problem
            }

            @Override
            public void onSuccess(String s) {
                Log.i("regwx.result", s);
                try {
                    JSONObject object = new JSONObject(s);
                    // A reply missing code, data, voucher or step throws into the catch, which
                    // shows the timeout toast.
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        String voucher = data.getString("voucher");
                        String step = data.getString("step");
                        startRegistration(V9RegisterPhoneActivity.this, mobileArea, mobilephone, voucher, step);
                    } else {
                        dialogs(1, false, object.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(V9RegisterPhoneActivity.getActivityContext(V9RegisterPhoneActivity.this), getString(R.string.timeout_msg));
                }
            }
        };
    }

    // Delegates to setJPushAlias, which takes the alias from CrashApplication's uid.
    private void initJPushAlias(final Member data) {
        setJPushAlias();
    }

}
