/*
 * Takes a birthday as separate year, month and day fields, checks them, and posts them as a trial
 * report request for the current user. The submit listener parses the text into the year, month
 * and day fields, and sendBirthdayRequest reads those fields afterwards, so parsing and validation
 * must come before each send. A submitting flag and a reused progress dialog prevent double
 * submission. A reply with code 0 moves on to V10UserRegisterSuccessActivity and closes this form.
 * getResources pins the font scale to 1.0 for this screen, and getServerUser can refresh the
 * cached member record.
 */
package net.syrivik.mima96.activity.uc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.uc.UserTagType;
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class V10UserReportFormActivity extends BaseActivity{

    public ImageButton backButton;
    public ObservableScrollView scrollView;
    public ProgressBar progressBar;
    public TextView submitButton;
    public EditText yearEditText;
    public EditText monthEditText;
    public EditText dayEditText;
    public Context context;
    public List<UserTagType> tags = new ArrayList<>();

    /**
     * Filled by the submit listener and read by sendBirthdayRequest. They are set on every tap
     * that passes the empty and busy checks, even when the range checks below then reject the
     * values.
     */
    public Integer year;
    public Integer month;
    public Integer day;
    public boolean submitting = false;
    public ProgressDialog progressDialog;

    private void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any field that is blank after trimming stops here, before parsing, so
                // Integer.valueOf only receives non-blank text.
                if("".equals(yearEditText.getText().toString().trim()) ||
                        "".equals(monthEditText.getText().toString().trim()) ||
                       "".equals(dayEditText.getText().toString().trim()) ){
                    Toast.makeText(context, "请填写生日", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The busy check comes after the empty check, so a blank form gets the birthday
                // prompt even while a request is in flight.
                if(submitting){
                    Toast.makeText(context, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Parsing comes before the range checks because they compare numeric values. The
                // year is parsed only so it can be written into the birthday string.
                year = Integer.valueOf(yearEditText.getText().toString().trim());
                month = Integer.valueOf(monthEditText.getText().toString().trim());
                day = Integer.valueOf(dayEditText.getText().toString().trim());


                // The year rule checks the typed text length, so exactly four characters are
                // required. Month and day are only checked against ranges of 1 to 12 and 1 to 31.
                if(yearEditText.getText().toString().trim().length() != 4){
                    Toast.makeText(context, "请填写正确的生日", Toast.LENGTH_SHORT).show();
                    return;
                }else if(month < 1 || month > 12){
                    Toast.makeText(context, "请填写正确的生日", Toast.LENGTH_SHORT).show();
                    return;
                }else if(day < 1 || day > 31){
                    Toast.makeText(context, "请填写正确的生日", Toast.LENGTH_SHORT).show();
                    return;
                }



                sendBirthdayRequest();
            }
        });
    }

    private void initView() {
        backButton = findViewById(R.id.back_btn);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);
        submitButton = findViewById(R.id.submit_btn);
        yearEditText = findViewById(R.id.year_et);
        monthEditText = findViewById(R.id.month_et);
        dayEditText = findViewById(R.id.day_et);
    }


    private void initData(){

    }


    private void sendBirthdayRequest(){

        showDialg();
        submitting = true;
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/em/newUser/trial/v10/saveBirthday");
        Log.i("url=",url);

        // Month and day are zero-padded to two digits. Year 1990, month 3, day 7 gives
        // "1990-03-07", and month 11, day 25 gives "1990-11-25". The year is written as parsed, so
        // leading zeros typed into it are dropped.
        String birthday = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
        Map<String, String> params = new HashMap<>();
        // The uid becomes text through String.valueOf. The other entries are fixed values sent
        // with every request, and three of them are empty.
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("birthday", birthday);
        params.put("birthday2", "");
        params.put("productLabel", "adult");
        params.put("name", "");
        params.put("name2", "");
        params.put("source", "Android");
        Log.i("birthday",birthday);
        // Method value 1 matches Volley's Request.Method.POST, just as the 0 in getServerUser
        // matches GET.
        new AuthRequest(context, 1, url,"createTrialReportOrder",params,"", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("result=",response);
                // Cleared first, so neither a failure code nor a parse error leaves the form
                // locked.
                submitting = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if(code == 0){
                        // On success the next screen opens and this one finishes, so going back
                        // from it skips the birthday form.
                        Intent intent = new Intent().setClass(context, V10UserRegisterSuccessActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        // The server's failure text is shown centred. If message is missing,
                        // getString throws and the catch shows the generic failure text instead.
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                    // progressDialog cannot be null here because showDialg created it before the
                    // request was built. It is closed on both branches of the code check.
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(context,
                            getString(R.string.input_submit_failed));
                }
            }

            @Override
            public void onError(VolleyError error) {
                submitting = false;
                error.printStackTrace();
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context,
                        getString(R.string.input_submit_failed));
            }
        };

    }

    public void showDialg() {
        // The dialog is created on the first submit and kept for later ones. Its message is reset
        // each time, and show is skipped if it is already visible.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(V10UserReportFormActivity.this);
        }
        progressDialog.setMessage(getString(R.string.input_submiting));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    @Override
    public int setContentLayout() {
        return R.layout.v10_user_birthday;
    }


    // Keep text size fixed regardless of the system font scale
    @Override
    public Resources getResources() {
        // Runs on every resource lookup. Whenever the system scale differs from 1.0, for example
        // 1.3, the Configuration is set back to 1.0 and pushed into the Resources before they are
        // returned. Scaled text sizes then come out as they would at 1.0.
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }


    public void getServerUser(){
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        // A GET by uid whose data.user JSON text is cached as LOCAL_USER_INFOS. Missing keys are
        // only logged and leave the cache unchanged.
        new AuthRequest(getApplicationContext(), 0, url,"" ,false) {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    JSONObject userObject = object.getJSONObject("data");
                    String userData = userObject.getString("user");
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userData);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    @Override
    public void initSystemBar() {
        super.initSystemBar();
        Log.e("app", this.getClass().getSimpleName() + "------initSystemBar" );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before bindEvents because the listeners and the request callbacks show their toasts
        // and start the next screen through this field.
        context = this;
        initData();
        initView();
        bindEvents();
        initSystemBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyActivity() {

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

}
