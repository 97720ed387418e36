/*
 * Collects the nickname, gender and birthday a new user must fill in, then submits them and moves
 * on to V9UserTagActivity. The nickname is prefilled from stored profile JSON chosen by the "type"
 * extra. Birthday and calendar type arrive through an "action.birthday" broadcast while
 * V9CountActivity is open, and the receiver is registered in onCreate and removed in onDestroy.
 * Submitting is checked in order: nickname, then birthday, then the submitting flag. submitInfo
 * sets that flag and shows a dialog, and both request callbacks clear the flag and post message 1
 * to the handler, which dismisses the dialog.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.PrefsManager;
import app.util.UrlBuilder;

import app.enums.LoginType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.uc.V9UserTagActivity;
import net.syrivik.mima96.domain.WeixinUserInfo;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.AppConfig;

public class RegisterInformationActivity extends Activity {

    public Context context;
    public ImageButton backButton;
    /**
     * Set true just before the request and cleared in both callbacks, so the submit button refuses
     * a second tap while a request is pending.
     */
    public boolean submitting;
    public EditText nicknameEt;
    public ImageView deleteBtn;
    public TextView birthdayTv;
    public RelativeLayout manLayout, womanLayout, submitLayout;
    public ImageView manImg, womanImg;
    public TextView manText, womanText;
    /**
     * 0 selects man and is sent as "M"; any other value is sent as "F". It starts at 0, so man is
     * the default.
     */
    public int gender = 0;
    /**
     * Stays empty until the birthday broadcast arrives, and submit is refused while it is empty.
     * It must hold at least three "-"-separated parts.
     */
    public String birthday = "";
    /**
     * Only the exact string "0" is sent as is_lunar=false. A broadcast without an "is_lunar" extra
     * sets this to null, which is sent as true.
     */
    public String isLunar = "0";
    public String loginType;
    public WeixinUserInfo userInfo;

    /**
     * Updates both the visible label and the birthday and isLunar fields that submitInfo reads.
     */
    public BroadcastReceiver birthdayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.birthday")) {
                Log.e("TAG", "BroadcastReceiver");
                birthdayTv.setText(intent.getStringExtra("date"));
                birthday = intent.getStringExtra("date");
                isLunar = intent.getStringExtra("is_lunar");
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_information_activity);
        context = this;

        Intent intent = getIntent();
        loginType = intent.getStringExtra("type");

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.birthday");
        // Registered as not exported, so broadcasts from other apps do not reach this receiver.
        registerReceiver(birthdayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        initViews();
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate, before the activity is torn down.
        unregisterReceiver(birthdayReceiver);
        super.onDestroy();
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


    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        nicknameEt = (EditText) findViewById(R.id.nickname_et);
        deleteBtn = (ImageView) findViewById(R.id.delete);
        birthdayTv = (TextView) findViewById(R.id.birthday_tv);
        manLayout = (RelativeLayout) findViewById(R.id.relativeLayout_man);
        manImg = (ImageView) findViewById(R.id.man_img);
        manText = (TextView) findViewById(R.id.man);
        womanLayout = (RelativeLayout) findViewById(R.id.relativeLayout_woman);
        womanImg = (ImageView) findViewById(R.id.woman_img);
        womanText = (TextView) findViewById(R.id.woman);
        submitLayout = (RelativeLayout) findViewById(R.id.relativeLayout_submit);

        // Picks the stored profile JSON that matches the login type. An unrecognised type, a blank
        // value or a parse failure leaves the nickname field empty.
        if (LoginType.WEIXIN.getCode().equals(loginType)) {
            if (StringUtils.isNotBlank(AppConfig.sessionValueD)) {
                ObjectMapper mapper = new ObjectMapper();
                // Extra fields in the stored JSON are ignored instead of failing the mapping to
                // WeixinUserInfo.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    userInfo = mapper.readValue(AppConfig.sessionValueD, WeixinUserInfo.class);
                    nicknameEt.setText(userInfo.getNickname());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (LoginType.FACEBOOK.getCode().equals(loginType)) {
            if (StringUtils.isNotBlank(AppConfig.facebookUserInfo)) {
                try {
                    JSONObject _data = new JSONObject(AppConfig.facebookUserInfo);
                    nicknameEt.setText(_data.getString("nickname"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (LoginType.LINE.getCode().equals(loginType)) {
            if (StringUtils.isNotBlank(AppConfig.lineUserInfo)) {
                try {
                    JSONObject _data = new JSONObject(AppConfig.lineUserInfo);
                    nicknameEt.setText(_data.getString("nickname"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEt.setText("");
            }
        });

        birthdayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 4 is passed to V9CountActivity; the chosen date comes back through the
                // "action.birthday" broadcast rather than an activity result.
                Intent intent = new Intent(context, V9CountActivity.class);
                intent.putExtra("flag", 4);
                startActivity(intent);
            }
        });

        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked icon and dark text mark the chosen gender, and the other option gets the
                // plain radio icon and grey text.
                gender = 0;
                manImg.setBackgroundResource(R.drawable.zi_select);
                womanImg.setBackgroundResource(R.drawable.icon_radio);
                manText.setTextColor(Color.parseColor("#333333"));
                womanText.setTextColor(Color.parseColor("#888888"));
            }
        });

        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                manImg.setBackgroundResource(R.drawable.icon_radio);
                womanImg.setBackgroundResource(R.drawable.zi_select);
                manText.setTextColor(Color.parseColor("#888888"));
                womanText.setTextColor(Color.parseColor("#333333"));
            }
        });

        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname is trimmed only for this check; submitInfo sends the untrimmed
                // text.
                if ("".equals(nicknameEt.getText().toString().trim())) {
                    Toast.makeText(context, "请填写姓名", Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(birthday)) {
                        Toast.makeText(context, "请选择生日", Toast.LENGTH_SHORT).show();
                    } else {
                        // The first failing check shows its toast and stops, so submitInfo only
                        // runs with a nickname, a birthday and no request pending.
                        if (submitting) {
                            Toast.makeText(context, "正在提交信息，请勿重复点击", Toast.LENGTH_SHORT).show();
                        } else {
                            submitInfo();
                        }
                    }
                }
            }
        });

    }


    /**
     * Returns true at the first char that isValidChar rejects, and false for an empty string. An
     * emoji such as U+1F600 is stored as the surrogate pair 0xD83D 0xDE00, whose first half lies
     * outside every accepted range.
     */
    public boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    // Characters outside these ranges are treated as emoji
    public final boolean isValidChar(char c) {
        // Surrogate halves (0xD800–0xDFFF), 0xFFFE, 0xFFFF and control chars other than tab, LF
        // and CR all fall outside the accepted ranges.
        return (c == 0x0) ||
                (c == 0x9) ||
                (c == 0xA) ||
                (c == 0xD) ||
                ((c >= 0x20) && (c <= 0xD7FF)) ||
                ((c >= 0xE000) && (c <= 0xFFFD)) ||
                ((c >= 0x10000) && (c <= 0x10FFFF));
    }


    /**
     * Records an analytics event, shows the blocking dialog, raises the submitting flag, then
     * builds the form parameters and posts them.
     */
    public final void submitInfo() {
        Map<String, Object> segmentation = new HashMap<>();

        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        // Counts one COMPLETE_INFO event in Countly, tagged with the app version and platform.
        Countly.sharedInstance().events().recordEvent("COMPLETE_INFO", segmentation, 1);

        showDialg();
        submitting = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + CrashApplication.getInstance().getUid());
        params.put("nickname", "" + nicknameEt.getText().toString());
        // Maps the two gender values to the codes the server receives.
        params.put("gender", "" + (gender == 0 ? "M" : "F"));
        // Splits birthday on "-", so "1990-05-12" yields birth_y "1990", birth_m "05" and birth_d
        // "12". A value with fewer than three parts throws here, before any request is built.
        params.put("birth_y", "" + birthday.split("-")[0]);
        params.put("birth_m", "" + birthday.split("-")[1]);
        params.put("birth_d", "" + birthday.split("-")[2]);
        if ("0".equals(isLunar)) {
            params.put("is_lunar", "false");
        } else {
            params.put("is_lunar", "true");
        }
        final String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/uc/member/op/update_info");

        // The tag "update_info" and the params map go into the authenticated POST. Both callbacks
        // below release the submitting guard and close the dialog.
        new AuthRequest(context, Request.Method.POST, url, "update_info", params, "",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                submitting = false;
                // The obj argument true is not read by handleMessage; only what == 1 matters.
                handler.sendMessage(handler.obtainMessage(1, true));

            }

            @Override
            public void onSuccess(String result) {
                submitting = false;
                // The flag is cleared before parsing, so a malformed reply still allows another
                // attempt.
                handler.sendMessage(handler.obtainMessage(1, true));
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Log.i("result", result);
                    int code = jsonObject.getInt("code");
                    // On code 0, the user's nickname, the code, codeTitle and path, and the local
                    // birthday are saved under the "reg_user" preferences name before moving on.
                    if (code == 0) {
                        Toast.makeText(RegisterInformationActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        PrefsManager prefsManager = new PrefsManager(RegisterInformationActivity.this.context, "reg_user");
                        prefsManager.putString("name", user.getString("nickname"));
                        prefsManager.putString("title", data.getString("codeTitle"));
                        prefsManager.putString("code", data.getString("code"));
                        prefsManager.putString("path", data.getString("path") + "");
                        prefsManager.putString("birthday", birthday);
                        Intent intent = new Intent(RegisterInformationActivity.this.context, V9UserTagActivity.class);
                        startActivity(intent);
                        // Finishing here keeps back navigation from returning to the filled-in
                        // form.
                        finish();
                    } else {
                        // A non-zero code shows the server's message and keeps the form open for
                        // another try.
                        Toast.makeText(RegisterInformationActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Created on first use and reused on later submits.
     */
    public ProgressDialog progressDialog;

    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable, so the dialog stays up until handler message 1 dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }


    /**
     * Only message 1 does anything, and it dismisses the dialog only when one exists and is
     * showing.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * These static accessors expose this instance's fields to code outside the class.
     */
    public static Context getContext(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.context;
    }
    public static TextView getBirthdayTv(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.birthdayTv;
    }
    public static void setBirthday(RegisterInformationActivity registerInformationActivity,String birthday) {
        registerInformationActivity.birthday = birthday;
    }
    public static void setIsLunar(RegisterInformationActivity registerInformationActivity,String isLunar) {
        registerInformationActivity.isLunar = isLunar;
    }

    public static String getBirthday(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.birthday;
    }

    public static boolean isSubmitting(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.submitting;
    }

    public static void setSubmitting(RegisterInformationActivity registerInformationActivity,boolean submitting) {
        registerInformationActivity.submitting = submitting;
    }

    public static TextView getManText(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.manText;
    }
    public static TextView getWomanText(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.womanText;
    }
    public static ImageView getManImg(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.manImg;
    }
    public static ImageView getWomanImg(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.womanImg;
    }

    public static EditText getNicknameEt(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.nicknameEt;
    }
    public static ProgressDialog getProgressDialog(RegisterInformationActivity registerInformationActivity) {
        return registerInformationActivity.progressDialog;
    }

    /**
     * Calls submitInfo directly, skipping the nickname, birthday and submitting checks done by the
     * submit button.
     */
    public static void submit(RegisterInformationActivity registerInformationActivity) {
        registerInformationActivity.submitInfo();
    }


}
