/*
 * Serves as a menu screen with four entries. The group and e-bill entries open other screens when
 * the network is up. The team and achievement entries instead open pages of a WeChat mini program,
 * but only when partner is true. checkPartner sets that flag from a request sent during onCreate,
 * so until the reply arrives those two entries show the not-a-partner toast.
 */
package net.syrivik.mima96.activity.course;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

public class ActivityServiceActivity extends Activity {
    public ImageButton backButton;
    public LinearLayout groupLayout,ebillLayout,teamLayout,achievementLayout;
    public Context context;
    /**
     * Boxed flag that starts false; it is replaced only when the reply's data object contains
     * isPartner.
     */
    public Boolean partner = false;
    public IWXAPI wxApi2;
    //小程序ID
    public String miniProgramId = "YOUR_MINI_PROGRAM_ID";

    /**
     * Every entry checks the network first; without it each one shows the same no-network toast.
     */
    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityServiceActivity.this.finish();
            }
        });
        groupLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //判断网络
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, ActivityGroupListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ebillLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //判断网络
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, EbillAddActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        teamLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //判断网络
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //团队合作伙伴入口
                    if (partner) {
                        // A new IWXAPI is created on every tap and stored in wxApi2; the request
                        // opens the team page of the release build.
                        wxApi2 = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");//替换成自己的APPID

                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = miniProgramId;//小程序的原始id请求小程序
                        req.path = "/packageChannel/pages/channel/team";
                        //正式版0 开发版1 体验版2
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        //请求小程序
                        wxApi2.sendReq(req);
                    } else {
                        Toast.makeText(context.getApplicationContext(), getString(R.string.partner_no), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        achievementLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //判断网络
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //团队合作伙伴入口
                    if (partner) {
                        // Same steps as the team entry, but it opens the achievement path instead.
                        wxApi2 = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");//替换成自己的APPID

                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = miniProgramId;//小程序的原始id请求小程序
                        req.path = "/packageChannel/pages/channel/achievement";
                        //正式版0 开发版1 体验版2
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        //请求小程序
                        wxApi2.sendReq(req);
                    } else {
                        Toast.makeText(context.getApplicationContext(), getString(R.string.partner_no), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends the user's uid to the request path. Errors are only logged, so partner keeps its
     * previous value.
     */
    public final void checkPartner() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv2/wxapp/vipCard/order/checkPartner/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String answer) {
                String result = answer;
                try {
                    // A reply without a "data" object throws here and is caught below, leaving
                    // partner unchanged.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    // The has check keeps the default false when the key is absent; org.json's
                    // getBoolean also accepts the strings "true" and "false".
                    if (jsonObject.has("isPartner")) {
                        partner = jsonObject.getBoolean("isPartner");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void initViews() {
        // The generic findViewById infers each field's type, so no casts are needed.
        backButton = findViewById(R.id.back_btn);
        groupLayout = findViewById(R.id.group_ll);
        ebillLayout = findViewById(R.id.ebill_ll);
        teamLayout = findViewById(R.id.team_ll);
        achievementLayout = findViewById(R.id.achievement_ll);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        context = this;

        initViews();
        initListeners();

        //判断是否合作商
        checkPartner();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so Countly tracks when this screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
