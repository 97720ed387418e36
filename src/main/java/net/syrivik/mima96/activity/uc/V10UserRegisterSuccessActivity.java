/*
 * Shows a completion screen after registration. Its submit button opens MainActivityV9 and closes
 * this screen, while the back button only closes it. onCreate looks up the views before attaching
 * listeners to them, then sets up the system bar. getServerUser fetches the member's full record
 * by uid and caches the data.user JSON text as the LOCAL_USER_INFOS property.
 */
package net.syrivik.mima96.activity.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONObject;

public class V10UserRegisterSuccessActivity extends BaseActivity{

    public ObservableScrollView scrollView;
    public ProgressBar progressBar;
    public ImageButton backButton;
    public TextView submitButton;

    public Context context;

    public boolean isLoading = false;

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
                openMainActivity();
            }
        });
    }

    private void initView() {
        backButton = findViewById(R.id.back_btn);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);
        submitButton = findViewById(R.id.submit_btn);
    }

    /**
     * Calling finish after startActivity removes this screen, so pressing back in the main screen
     * does not return to it.
     */
    private void openMainActivity(){
        Intent mainIntent = new Intent(context, MainActivityV9.class);
        startActivity(mainIntent);
        finish();
    }

    public void getServerUser(){
        // The uid is appended as the final path segment before UrlBuilder adds its app parameters.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        new AuthRequest(getApplicationContext(), Request.Method.GET, url,"" ,false) {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    JSONObject userObject = object.getJSONObject("data");
                    // The user object is stored as its raw JSON string without further parsing. A
                    // missing data or user key throws, is only logged by the catch, and leaves the
                    // stored property unchanged.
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
    public int setContentLayout() {
        return R.layout.v10_user_register_success;
    }

    @Override
    public void initSystemBar() {
        super.initSystemBar();
        Log.e("app", this.getClass().getSimpleName() + "------initSystemBar" );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the listeners are bound because openMainActivity builds its Intent from this
        // field.
        context = this;
        initView();
        // Must follow initView, since the listeners are attached to the button fields it fills.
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
