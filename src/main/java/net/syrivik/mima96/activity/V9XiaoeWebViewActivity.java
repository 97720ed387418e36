/*
 * Hosts a third-party shop web page inside a XiaoEWeb container and keeps its login token in step
 * with the app's own account. onCreate reads the page URL, title, token pair, type and activity id
 * from the launching Intent, builds the web container, and then registers the back button and the
 * JS bridge listener. When the page asks for a login through the bridge, loginXiaoe fetches a
 * fresh token from the app server, syncs it into the container and reloads. The activity's
 * lifecycle, key and result callbacks are forwarded to the container. When the activity is
 * destroyed with type "dxs", the learning record is also reported to the server.
 */
package net.syrivik.mima96.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.xiaoe.shop.webcore.core.bridge.JsBridgeListener;
import com.xiaoe.shop.webcore.core.bridge.JsCallbackResponse;

import app.util.ActivityStack;
import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class V9XiaoeWebViewActivity  extends BaseAjaxActivity {

    public RelativeLayout titleBarLayout;
    public RelativeLayout loadingLayout;
    public RelativeLayout emptyLayout;
    public RelativeLayout overlayLayout;
    public WebView webView;
    public LinearLayout containerLayout;
    public ImageView rightImage;
    public XiaoEWeb xiaoeWeb;
    /**
     * Request codes matched in onRequestPermissionsResult: this one routes a grant through
     * pendingPermission, and REQUEST_SHARE_PERMISSION routes it to onStoragePermissionGranted.
     */
    public static final int REQUEST_STORAGE_PERMISSION  = 1;
    public static final int REQUEST_SHARE_PERMISSION  = 2;
    public Context appContext = this;
    public Context activityContext = this;
    public boolean webViewLoaded = false;

    public View overlayView;
    /**
     * Read only when a storage grant arrives: "0" maps to result -1, "1" and "2" both map to 4,
     * and any other value, including this empty default, does nothing.
     */
    public String pendingPermission = "";
    public String title;
    public String url;
    public ImageView imageView;
    public int memberId;
    public AlertDialog dialog;
    public String tokenKey;
    public String permissionStatus;
    public String tokenValue;
    public String type;
    /**
     * Filled with getIntExtra default 0, so a launch without "activityId" gives 0, and
     * syncLearningRecord then skips the request.
     */
    public Integer activityId;
    public Member member;
    public String shareUrl;
    public String shareTitle;
    public String shareImageUrl;
    public String shareContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_xiaoe_webview);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        tokenKey = getIntent().getStringExtra("token_key");
        tokenValue = getIntent().getStringExtra("token_value");
        type = getIntent().getStringExtra("type");
        activityId = getIntent().getIntExtra("activityId", 0);

        // initViews must run first. initListeners dereferences backButton and xiaoeWeb, which
        // only initViews assigns.
        initViews();
        initListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial of either request code gives the same toast plus the settings dialog; unknown
        // codes go to the superclass.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // 判断用户是否同意授权
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if ("0".equals(pendingPermission)) {
                    applyPermissionResult(-1);
                } else if ("1".equals(pendingPermission)) {
                    applyPermissionResult(4);
                } else if ("2".equals(pendingPermission)) {
                    applyPermissionResult(4);
                }

            } else {
                Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();
                showPermissionDialog();
            }
        } else if (requestCode == REQUEST_SHARE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionGranted();
            } else {
                Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void applyPermissionResult(int result) {

    }

    public void show() {

    }

    @Override
    public void reloadPageEvent(View view) {

    }

    @Override
    public void backEvent(View view) {
        // Removes this activity through the app's ActivityStack rather than calling finish
        // directly.
        ActivityStack.getInstance().finishActivity(this);

    }
    public String tId = "";
    /**
     * Reports progress for the current activityId with a GET that carries the uid and the id in
     * the query. The response's "code" is parsed but not acted on, and parse or network errors are
     * only printed. Called from onDestroy when type is "dxs".
     */
    public final void syncLearningRecord() {
        Log.i("activityId",String.valueOf(activityId) );
        // Skipped when the id is 0, which is the default when the Intent lacks "activityId".
        if (activityId != null && activityId != 0) {
            String syncUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/dxs/userCenter/syncLearningRecord?userId="
                    + CrashApplication.getInstance().getUid() + "&dxsActivityId=" + activityId);
            Log.i("url=", syncUrl);

            new AuthRequest(activityContext, Request.Method.GET, syncUrl, "syncLearningRecord", false) {

                @Override
                public void onSuccess(String result) {

                    Log.i("TAG", "onMySuccess: " + result);

                    try {
                        JSONObject resultJson = new JSONObject(result);
                        resultJson.getInt("code");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {

                    error.printStackTrace();

                }
            };
        }
    }
    public final class SourceJsInterface {
        @JavascriptInterface
        public void showSource(String html) {
        }
    }

    /**
     * Depends on initViews having run, because backButton and xiaoeWeb are null until then. The
     * back button here finishes the activity directly, without stepping back through the page
     * history.
     */
    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        xiaoeWeb.setJsBridgeListener(new JsBridgeListener() {
            @Override
            public void onJsInteract(int actionCode, JsCallbackResponse response) {
                // Only action codes 1, 2, 4 and 5 are handled, and only code 1 shows anything to
                // the user (a toast of its payload). Code 2 starts the app-side login, codes 4 and
                // 5 are only logged, and any other code is ignored.
                switch (actionCode) {
                    case 1:
                        Log.i("xiaoe_share",response.getResponseData());
                        Toast.makeText(V9XiaoeWebViewActivity.this, response.getResponseData(),Toast.LENGTH_SHORT).show();

                        break;
                    case 2:
                        Log.i("xiaoe_login",response.getResponseData());
                        loginXiaoe();
                        break;
                    case 4:
                        Log.i("xiaoe_title_receive",response.getResponseData());
                        break;
                    case 5:
                        Log.i("xiaoe_notice_out_link","NOTICE_OUT_LINK_ACTION");
                        break;
                }
            }
        });
    }

    /**
     * Replaces the back button listener with one that steps back through the webView history
     * before finishing. It then loads the member from the "LOCAL_USER_INFOS" property; an empty
     * property or a parse failure leaves member as it was.
     */
    public void initUser() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        String localUserProfile = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if (StringUtils.isNotEmpty(localUserProfile)) {
            try {
                JSONObject ret = new JSONObject(localUserProfile);
                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown JSON keys are ignored, so extra fields in the stored profile do not stop
                // Member from binding.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); //关闭属性映射异常开关
                this.member = objectMapper.readValue(ret.toString(), Member.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * backButton and titleText are inherited fields that are assigned here. When the title extra
     * is blank, the layout's own title text is kept.
     */
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.empty_layout_title);
        if (StringUtils.isNotBlank(title)) {
            titleText.setText(title);
        }

        RelativeLayout mWebViewContainer = (RelativeLayout) findViewById(R.id.web_layout);
        // The container fills the web_layout parent, and loadUrl starts loading before the token
        // is synced. That is why reload follows the sync: it fetches the page again under the
        // Intent's token.
        xiaoeWeb = XiaoEWeb.with(this)
                .setWebParent(mWebViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultUI()
                .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))
                .buildWeb()
                .loadUrl(url);
        XEToken token = new XEToken(tokenKey, tokenValue);

        xiaoeWeb.sync(token);
        xiaoeWeb.reload();
    }

    public void loadurl(final WebView webView, final String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the container receives results of activities it started, such as file
        // pickers.
        xiaoeWeb.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the container consumes the key (for example back while page history exists), the
        // activity does not handle it.
        if (xiaoeWeb.handlerKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        xiaoeWeb.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        xiaoeWeb.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The learning-record sync runs before the container is destroyed, and only for type
        // "dxs".
        if("dxs".equals(type)){
            syncLearningRecord();
        }
        xiaoeWeb.onDestroy();
    }
    /**
     * Static accessors let anonymous callbacks and other classes reach this activity's fields and
     * login method.
     */
    public static WebView getWebView(V9XiaoeWebViewActivity solutionActivity) {
        return solutionActivity.webView;
    }
    public static XiaoEWeb getXiaoEWeb(V9XiaoeWebViewActivity solutionActivity) {
        return solutionActivity.xiaoeWeb;
    }
    public static void triggerXiaoeLogin(V9XiaoeWebViewActivity solutionActivity) {
        solutionActivity.loginXiaoe();
    }
    /**
     * Posts the app user's uid as "user_id" to the app server and expects JSON whose "code" and
     * "data" carry a new XiaoE token pair.
     */
    public final void loginXiaoe() {
        Log.i("xiaoe_login_init","ajaxXiaoeLogin");
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        Map<String, String> option = new HashMap<String, String>();
        option.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));

        new AuthRequest(activityContext, Request.Method.POST, url, "ajaxXiaoeLogin",option,"",false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(V9XiaoeWebViewActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("xiaoe_result_post=", "response received");

                try {

                    JSONObject result = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // "data" is read before "code", so a response without a "data" object throws
                    // here. The catch below then prints it, and no token is synced.
                    JSONObject dataJson = result.getJSONObject("data");

                    int code = result.getInt("code");


                    // Only code 0 syncs the returned token_key and token_value into the container
                    // and reloads the page. Other codes are silently ignored.
                    if (0 == code) {
                        String tokenKey = dataJson.getString("token_key");
                        String tokenValue = dataJson.getString("token_value");


                        XEToken token = new XEToken(tokenKey, tokenValue);
                        getXiaoEWeb(V9XiaoeWebViewActivity.this).sync(token);
                        getXiaoEWeb(V9XiaoeWebViewActivity.this).reload();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
    }
    /**
     * Shown after a permission denial. The dialog cannot be dismissed by back or an outside tap,
     * so the user must choose OK, which opens the system application settings list, or cancel.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(V9XiaoeWebViewActivity.this);
        alertDialogBuilder.setTitle("权限申请");
        alertDialogBuilder.setMessage("在设置-应用-示例应用-权限中开启存储权限，以正常使用分享功能！");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //引导用户到设置中去进行设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }
    private void onStoragePermissionGranted() {

    }


}
