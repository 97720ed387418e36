/*
 * Shows a web page through the XiaoEWeb SDK. onCreate reads url, title and a first token pair from
 * the intent. initViews builds the web view inside web_layout, syncs the token and reloads, and
 * bindListeners wires the back button and the JS bridge. Bridge event type 2 runs loginXiaoe,
 * which posts the app user id to the login API and, on code 0, syncs the returned token and
 * reloads again. Lifecycle, activity-result and key events are forwarded to the same XiaoEWeb
 * instance, and permission results are routed by request code.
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
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 小鹅通 webview
 */
public class XiaoeWebViewActivity extends BaseAjaxActivity {

    public Context appContext = this;

    public String url;
    public String title;
    /**
     * Token pair from the intent, synced into the SDK in initViews; loginXiaoe syncs its new pair
     * directly and does not update these fields.
     */
    public String token_key;
    public String token_value;

    public WebView xiaoeWebView;
    public XiaoEWeb xiaoeWeb;

    public View v;

    //声明web组件
    public ImageView iv;
    public ImageView imageView;
    public RelativeLayout relativeLayout, loading_layout, error_layout, md_layout;
    public TextView title_bt;
    public LinearLayout md_content_layout;
    public String userInfos;
    public AlertDialog alertDialog;

    public Member member;

    //当前activity实例
    public Context activityContext = this;

    public boolean isLoading = false;
    /**
     * Request codes matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    public final static int REQUEST_STORAGE = 1; //请求码，存储权限
    public final static int REQUEST_CONTACTS = 2; //请求码
    /**
     * Chooses which applyPermission call follows a granted storage request: "0" passes -1, "1" and
     * "2" both pass 4, and any other value does nothing.
     */
    public String permissionType = ""; //存储权限申请时,回调判断的类型标识
    public String contactsUrl = "";
    public String contactsJson;
    public String contactsId;
    public String categoryType;
    public String extraText;
    public int memberId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiaoe_webview);
        memberId = CrashApplication.getInstance().getMemberId();

        // Missing extras come back as null; a blank title leaves the layout's own title text in
        // place.
        url = this.getIntent().getStringExtra("url");
        title = this.getIntent().getStringExtra("title");
        token_key = this.getIntent().getStringExtra("token_key");
        token_value = this.getIntent().getStringExtra("token_value");

        initViews();
        // bindListeners runs after initViews because both backButton and xiaoeWeb are assigned
        // there.
        bindListeners();
    }

    /*
     * 初始化控件
     */
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        title_bt = (TextView) findViewById(R.id.empty_layout_title);
        if (StringUtils.isNotBlank(title)) {
            title_bt.setText(title);
        }
        RelativeLayout webLayout = (RelativeLayout) findViewById(R.id.web_layout);
        // The web view is created as a child of web_layout, fills it, and starts loading url
        // straight away.
        xiaoeWeb = XiaoEWeb.with(this)
                .setWebParent(webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultUI()  //默认UI
                .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))
                .buildWeb()
                .loadUrl(url);

        // reload follows sync so that the page is requested again after the token has been set.
        XEToken xeToken = new XEToken(token_key, token_value);
        xiaoeWeb.sync(xeToken);
        xiaoeWeb.reload();
    }

    /*
     * 绑定监听器
     */
    private void bindListeners() {
        // This listener only finishes the activity; if initUser runs, it replaces this listener
        // with one that steps back through web history first.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        xiaoeWeb.setJsBridgeListener(new JsBridgeListener() {
            @Override
            public void onJsInteract(int type, JsCallbackResponse response) {
                // Only types 1, 2, 4 and 5 are handled and other types are ignored. Type 2 starts
                // loginXiaoe, type 1 shows the response data as a toast, and types 4 and 5 are
                // only logged.
                switch (type) {
                    case 2:
                        Log.i("xiaoe_login", response.getResponseData());
                        loginXiaoe();
                        break;
                    case 1:
                        Log.i("xiaoe_share", response.getResponseData());
                        Toast.makeText(XiaoeWebViewActivity.this, response.getResponseData(), Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        Log.i("xiaoe_notice_out_link", "NOTICE_OUT_LINK_ACTION");
                        break;
                    case 4:
                        Log.i("xiaoe_title_receive", response.getResponseData());
                        break;
                }
            }
        });
    }

    /**
     * Activity结果回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        携带的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to the SDK, after the superclass has seen it.
        xiaoeWeb.onActivityResult(requestCode, resultCode, data);
    }

    private void applyPermission(int type) {
    }

    private void onContactsGranted() {
    }

    /*
     * 权限申请
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if ("0".equals(permissionType)) {
                    applyPermission(-1);
                } else if ("1".equals(permissionType)) {
                    applyPermission(4);
                } else if ("2".equals(permissionType)) {
                    applyPermission(4);
                }
                //同意了，具体的业务回调
            } else {
                // A denial of either request shows the same toast and a dialog that points to the
                // system settings.
                Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();
                showPermissionDialog();
            }
        } else if (requestCode == REQUEST_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onContactsGranted();
            } else {
                Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
     * 提示打开App权限设置界面
     */
    public void showPermissionDialog() {
        // The dialog cannot be closed with back or an outside touch; the user must choose open
        // settings or cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage("在设置-应用-密码酷-权限中开启存储权限，以正常使用分享功能！");
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_APPLICATION_SETTINGS opens the system's general application
                        // settings screen, not the details page of this app.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.jmui_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SDK is resumed, paused and destroyed in step with the activity; xiaoeWeb is built in
        // onCreate, so it exists by the time these run.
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
        xiaoeWeb.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees each key first; when it reports the key as handled, the activity's own
        // handling is skipped.
        if (xiaoeWeb.handlerKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final class WebSourceBridge {
        @JavascriptInterface
        public void showSource(String c) {
        }

    }

    public void loadurl(final WebView view, final String url) {
        // Loads straight into the given view, without going through the XiaoEWeb instance or its
        // token.
        view.loadUrl(url);
    }

    public void show() {}

    // 覆写返回事件
    @Override
    public void backEvent(View v) {
        // Back is handled by ActivityStack rather than by calling finish directly.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void reloadPageEvent(View v) {
    }

    public void initUser() {

        // Replaces the listener set in bindListeners. Back now goes one step back in web history
        // when it can, and finishes only when there is no history.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getWebView() != null && getWebView().canGoBack()) {
                    getWebView().goBack();
                } else {
                    finish();
                }
            }
        });

        // Stored user JSON is mapped into member with unknown properties ignored. An empty value
        // skips parsing, and a malformed value is printed and leaves member as it was.
        String userInfos = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if (StringUtils.isNotEmpty(userInfos)) {
            try {
                // Building a JSONObject first rejects anything that is not a JSON object before
                // Jackson maps it.
                JSONObject jsonObject = new JSONObject(userInfos);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                member = mapper.readValue(jsonObject.toString(), Member.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loginXiaoe(){
        Log.i("xiaoe_login_init","ajaxXiaoeLogin");
        final String xiaoeLoginApi = UrlBuilder.appendAppParams("https://api.shop.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
            Map<String, String> params = new HashMap<>();
            // The only request parameter is the current user id from the application object, sent
            // as a decimal string.
            params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
            // The request object is not kept in a field; its onError and onSuccess callbacks do
            // all of the follow-up work.
            new AuthRequest(activityContext, Request.Method.POST, xiaoeLoginApi, "ajaxXiaoeLogin", params, "", false) {
                @Override
                public void onError(VolleyError error) {
                    // A failed request is logged and reported to the user, and the page is not reloaded.
                    error.printStackTrace();
                    Toast.makeText(XiaoeWebViewActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String resp) {
                    Log.i("xiaoe_result_post=", "response received");
                    try {
                        JSONObject json = new JSONObject(resp);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        // data is read before code is checked, so a response with no data object
                        // throws here and ends in the catch, whatever its code.
                        JSONObject jsonObject = json.getJSONObject("data");

                        // Only code 0 acts: the returned pair is synced into the same XiaoEWeb
                        // instance and the page is reloaded with it. Any other code is ignored
                        // without a message.
                        switch (json.getInt("code")) {
                            case 0:
                                String token_key = jsonObject.getString("token_key");
                                String token_value = jsonObject.getString("token_value");
                                XEToken new_xeToken = new XEToken(token_key,token_value);
                                getXiaoeWeb().sync(new_xeToken);
                                getXiaoeWeb().reload();
                                break;

                        }
                    } catch (Exception e) {
                        // Malformed JSON or missing token fields are only printed; the user sees
                        // no message and the page stays as it was.
                        e.printStackTrace();
                    }
                }
            };
    }

    WebView getWebView() {
        return xiaoeWebView;
    }

    XiaoEWeb getXiaoeWeb() {
        return xiaoeWeb;
    }
}
