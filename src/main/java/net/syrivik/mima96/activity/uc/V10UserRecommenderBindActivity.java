/*
 * Collects a recommender identifier typed into one field and posts it, with the current user's
 * username, to a bind endpoint. The submit listener sends only when the input is non-empty and the
 * submitting flag is clear. bindRecommender raises that flag, shows a progress dialog and queues
 * the POST on the application's shared Volley queue. Both response paths clear the flag and
 * dismiss the dialog. Only a reply whose code is 0 sets result code 2 and closes the screen.
 */
package net.syrivik.mima96.activity.uc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.RequestParams;
import util.StatusBarHelper;
import app.util.StringBodyRequest;
import app.util.UrlBuilder;

import app.common.AppConfig;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

public class V10UserRecommenderBindActivity extends Activity {

    public TextView submitButton;
    public ImageButton backButton;
    public EditText phoneEditText;
    public ProgressDialog progressDialog;

    public Context context;
    /**
     * Set when a request is queued and cleared at the start of either Volley callback. While it is
     * set, further submit taps only show a toast, so a second bind cannot be queued until the
     * first one answers.
     */
    public boolean submitting = false;

    public final void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only input counts as empty because of trim. This check runs before
                // the busy check, so an empty field gets the input prompt even while a submission
                // is in flight.
                if(phoneEditText.getText().toString().trim().length() == 0){
                    Toast.makeText(context, getString(R.string.user_recommender_input), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(submitting){
                    Toast.makeText(context, "正在提交，请勿重复点击", Toast.LENGTH_SHORT).show();
                    return;
                }
                bindRecommender();
            }
        });

    }

    public final void initData(){

    }


    public final void initViews(){
        backButton = findViewById(R.id.back_btn);
        phoneEditText = findViewById(R.id.phone_et);
        submitButton = findViewById(R.id.submit_btn);
    }


    public final void bindRecommender(){

        // The dialog is shown and the flag raised before the request is built, so a second tap
        // during the network round trip is already blocked.
        showDialg();
        submitting = true;

        RequestParams requestParams = new RequestParams();
        // Concatenating with an empty string turns the username into text. The recommender value
        // is trimmed the same way as in the empty check, so the validated text is the text that is
        // sent.
        requestParams.put("username",""+ CrashApplication.getInstance().getCurrentUser().getUsername());
        requestParams.put("recommenderId",""+phoneEditText.getText().toString().trim());
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/blackUser/v10/bind/recommender");

        StringBodyRequest requestBody = new StringBodyRequest(Request.Method.POST, requestParams, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                Log.i("str=",str);
                // Cleared before parsing, so a malformed reply that lands in the catch still
                // leaves the form usable again.
                submitting = false;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // getInt throws JSONException when code is missing or not numeric, which sends
                    // the reply to the generic failure toast.
                    int code = jsonObject.getInt("code");
                    if(code == 0){
                        Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Only this branch sets a result: code 2 with an empty Intent that carries
                        // no data.
                        setResult(2,intent);
                        finish();
                    }else{
                        // Unlike the optString used on success, getString throws when message is
                        // absent, so a failure reply without one shows the generic failure text
                        // instead.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                }
                // Placed after both the try and the catch, so the dialog closes for every success
                // response, whether or not it parses.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                submitting = false;

                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                Toast.makeText(getApplicationContext(),
                        R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // Volley's DefaultRetryPolicy here means a 60000 ms initial timeout, one retry and a
        // backoff multiplier of 1. The retry therefore waits 60000 + 60000 × 1 = 120000 ms before
        // the error callback runs.
        requestBody.setRetryPolicy(new DefaultRetryPolicy(60000,1,1f));
        CrashApplication.getHttpQueue().add(requestBody);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_user_recommender_bind);
        StatusBarHelper.setStatusBar(this,true);
        context = this;
        AppConfig.currentActivity = this;
        initViews();
        setListeners();
    }


    @Override
    public void onDestroy() {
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

    public void showDialg() {
        // The dialog is created once and reused for later submissions, and a touch outside it does
        // not dismiss it. Nothing is shown when the activity is already finishing.
        if (!V10UserRecommenderBindActivity.this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(V10UserRecommenderBindActivity.this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

}
