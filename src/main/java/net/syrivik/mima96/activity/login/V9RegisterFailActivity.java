/*
 * Shows who already owns a phone number after registering with it has failed, and offers to log in
 * instead. The number arrives as the "phone" intent extra and is looked up once in onCreate. The
 * response fills in the nickname and avatar, and the spinner gives way to the content whether the
 * call succeeds or fails. Choosing login closes the registration-phone screen if its static
 * instance is set, opens the WeChat login screen in login mode, and finishes. Choosing register
 * just returns to the previous screen.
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

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.ui.RoundHomeImgView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class V9RegisterFailActivity extends BaseActivity{
    public Context context;
    public ImageButton backButton;
    public RoundHomeImgView avatarView;
    public RelativeLayout loginLayout;
    public TextView nameView;
    public DisplayImageOptions imageOptions;
    public RelativeLayout registerLayout;
    public String phone;
    public ProgressBar progressBar;
    public LinearLayout loadingLayout;
    private void initView() {
        this.backButton = (ImageButton) this.findViewById(R.id.back_btn);
        this.loadingLayout = (LinearLayout) this.findViewById(R.id.linearLayout);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.avatarView = (RoundHomeImgView) this.findViewById(R.id.head_img);
        this.nameView = (TextView) this.findViewById(R.id.name);
        this.loginLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout_login);
        this.registerLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout_register);

    }


    @Override
    public int setContentLayout() {
        return R.layout.v9_register_phone3;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The same placeholder is shown while loading and on failure; images are cached in memory
        // and on disk so a repeat visit can reuse the avatar.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        Intent intent = getIntent();
        // Null if the extra is absent; it is passed unchanged to the lookup.
        phone = intent.getStringExtra("phone");
        initView();
        bindEvents();

        getInforByPhone(phone);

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
    public void onDestroyActivity() {
    }

    private void bindEvents() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration-phone screen is finished first so it does not stay beneath the
                // login screen on the back stack.
                Activity phoneActivity = V9RegisterPhoneActivity.instance;
                if (phoneActivity != null) {
                    phoneActivity.finish();
                }
                Intent intent = new Intent(getActivityContext(V9RegisterFailActivity.this), V9LoginByWxActivity.class);
                // The "type" extra set to "login" opens the WeChat screen in login mode, and this
                // screen finishes right after starting it.
                intent.putExtra("type", "login");
                startActivity(intent);
                finish();
            }
        });
        this.registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous screen so the user can enter a different number.
                finish();
            }
        });

    }

    public void getInforByPhone(String phone) {
        // The number is URL-encoded before it is appended to the query string.
        String addr = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/reg/get?mobilephone=" + Uri.encode(phone));
        new AuthRequest(context, Method.GET, addr, "", false) {

            @Override
            public void onError(VolleyError error) {
                // On failure the spinner is hidden and the content shown anyway, with the name and
                // avatar left as laid out.
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: "+response);
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                try {
                    Log.i("response=", response.toString());
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    // Code 0 carries data.user with nickname and photo; any other code shows the
                    // server's message instead.
                    if (code == 0) {
                        JSONObject data = res.getJSONObject("data");
                        JSONObject userObj = data.getJSONObject("user");
                        nameView.setText(userObj.getString("nickname"));
                        if (StringUtils.isNotBlank(userObj.getString("photo"))
                                && !userObj.getString("photo").startsWith("http")) {
                            ImageLoader.getInstance().displayImage("https://oss.service.example" + userObj.getString("photo"), getAvatarView(V9RegisterFailActivity.this), getImageOptions(V9RegisterFailActivity.this));
                        } else {
                            ImageLoader.getInstance().displayImage(userObj.getString("photo"), getAvatarView(V9RegisterFailActivity.this), getImageOptions(V9RegisterFailActivity.this));
                        }
                    }  else{
                        Toast.makeText(getActivityContext(V9RegisterFailActivity.this), res.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            ;
        };
    }

    /**
     * Static accessors that expose this activity's context, views and image options for a given
     * instance; the lookup callback uses the context, avatar and options ones.
     */
    public static Context getActivityContext(V9RegisterFailActivity v9RegisterFailActivity) {
        return v9RegisterFailActivity.context;
    }

    public static RoundHomeImgView getAvatarView(V9RegisterFailActivity v9RegisterFailActivity) {
        return v9RegisterFailActivity.avatarView;
    }

    public static LinearLayout getLoadingLayout(V9RegisterFailActivity v9RegisterFailActivity) {
        return v9RegisterFailActivity.loadingLayout;
    }

    public static TextView getNameView(V9RegisterFailActivity v9RegisterFailActivity) {
        return v9RegisterFailActivity.nameView;
    }

    public static DisplayImageOptions getImageOptions(V9RegisterFailActivity v9RegisterFailActivity) {
        return v9RegisterFailActivity.imageOptions;
    }

    public static ProgressBar getProgressBar(V9RegisterFailActivity v9RegisterFailActivity) {
        return v9RegisterFailActivity.progressBar;
    }
}
