/*
 * Looks up an existing member by the phone number passed in the "phone" extra, then shows that
 * member's nickname and avatar with an option to log in instead. onCreate builds the image
 * options, reads the phone, finds the views, wires the clicks and only then starts the request,
 * because the request callbacks write into those views. The progress bar is swapped for the
 * content on both success and error. The login option closes any open RegisterPhoneActivity and
 * opens LoginByWxActivity with type "login", while back and register only close this screen.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class RegisterFailActivity extends Activity {

    public ImageButton backButton;
    public LinearLayout contentLayout;
    public ProgressBar loadingBar;
    public RoundHomeImgView headImg;
    public TextView nameText;
    public RelativeLayout loginLayout,registerLayout;

    /**
     * Read once from the launching intent and used only to build the lookup URL.
     */
    public String phone;
    public Context context;
    /**
     * The same placeholder drawable is shown while the avatar loads and when it fails, and loaded
     * images are cached in memory and on disk.
     */
    public DisplayImageOptions options;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_phone3_activity);
        context = this;

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load).cacheInMemory(true).cacheOnDisk(true).build();

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");

        // Views must be found before listeners are attached and before the request can answer,
        // since both touch these fields.
        initViews();
        bindClickListeners();
        getInforByPhone(phone);
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        headImg = (RoundHomeImgView) findViewById(R.id.head_img);
        nameText = (TextView) findViewById(R.id.name);
        loginLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);
        registerLayout = (RelativeLayout) findViewById(R.id.relativeLayout_register);
    }

    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static instance is null when no RegisterPhoneActivity is alive, so it is
                // only finished when present; the login screen then opens without that screen
                // still below it.
                if(RegisterPhoneActivity.instance != null){
                    RegisterPhoneActivity.instance.finish();
                }

                Intent intent = new Intent(context,LoginByWxActivity.class);
                intent.putExtra("type","login");
                startActivity(intent);
                // Closing this screen means back from the login screen does not return here.
                finish();
            }
        });
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register only closes this screen, leaving the user on whatever screen started
                // it.
                finish();
            }
        });
    }

    /**
     * Encodes the phone into the mobilephone query parameter, and UrlBuilder appends the app
     * parameters before the authenticated GET is built.
     */
    public void getInforByPhone(String phone){
        final String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/uc/member/reg/get?mobilephone="+Uri.encode(phone));
        new AuthRequest(context,Request.Method.GET,url,"",false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error the content is revealed with whatever the layout holds by
                // default, and no message is shown.
                loadingBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                // The content is revealed before parsing, so it stays visible even if the JSON
                // below fails.
                loadingBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                try {
                    Log.i("response=", result.toString());
                    JSONObject _result = new JSONObject(result);
                    int code = _result.getInt("code");
                    if(code == 0){
                        JSONObject _data = _result.getJSONObject("data");
                        JSONObject _user = _data.getJSONObject("user");
                        nameText.setText( _user.getString("nickname"));
                        if(StringUtils.isNotBlank(_user.getString("photo")) && !_user.getString("photo").startsWith("http")){
                            ImageLoader.getInstance().displayImage("https://oss.app.example"+_user.getString("photo"), headImg, options);
                        }else{
                            ImageLoader.getInstance().displayImage(_user.getString("photo"), headImg, options);
                        }
                    }else{
                        // Any non-zero code shows the server's message and leaves the name and
                        // avatar untouched.
                        Toast.makeText(RegisterFailActivity.this.context,_result.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // Missing keys or malformed JSON throw here, and the exception is only
                    // printed.
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onStart(){
        super.onStart();
        // Start and stop are reported to Countly in pairs so that its session follows this
        // screen's visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * These static accessors hand this instance's fields to code outside the class.
     */
    public static Context getContext(RegisterFailActivity registerFailActivity) {
        return registerFailActivity.context;
    }
    public static RoundHomeImgView getHeadImg(RegisterFailActivity registerFailActivity) {
        return registerFailActivity.headImg;
    }
    public static LinearLayout getContentLayout(RegisterFailActivity registerFailActivity) {
        return registerFailActivity.contentLayout;
    }
    public static TextView getNameText(RegisterFailActivity registerFailActivity) {
        return registerFailActivity.nameText;
    }
    public static DisplayImageOptions getImageOptions(RegisterFailActivity registerFailActivity) {
        return registerFailActivity.options;
    }
    public static ProgressBar getLoadingBar(RegisterFailActivity registerFailActivity) {
        return registerFailActivity.loadingBar;
    }
}
