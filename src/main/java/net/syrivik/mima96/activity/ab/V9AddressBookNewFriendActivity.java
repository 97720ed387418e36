/*
 * Shows a screen for adding contacts in three ways: a manual-add screen, an import-by-phone
 * screen, and a share sheet that sends an invitation link. On creation, changeData fetches a
 * random invitation template for the current user and stores its title, body and id in fields that
 * showShareDialog later reads to build the message and link. The share row first checks for a
 * network connection. On API 32 and below it also asks for storage write permission, and
 * onRequestPermissionsResult resumes the share once that is granted. Before the sheet opens, the
 * outgoing title, body, link and the user's name and solar birth date are saved to the
 * "SHARE_WEIXI" preferences.
 */
package net.syrivik.mima96.activity.ab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.mob.MobSDK;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.Properties;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

import ly.count.android.sdk.Countly;

public class V9AddressBookNewFriendActivity extends Activity {
    public String simpleName = this.getClass().getSimpleName();
    public int memberId;
    public Context context;
    public ImageButton backButton;
    public RelativeLayout addPeopleButton,importButton,weixinButton;
    /**
     * The same code is sent with the permission request and compared in
     * onRequestPermissionsResult, so a result carrying any other code falls through to the
     * superclass.
     */
    public int requestCode = 1;
    /**
     * These three fields start empty and are filled only by a successful template response, so
     * sharing before that response arrives, or after it fails, sends an empty title and body and a
     * link ending in "/".
     */
    public String shareTitle = "";
    public String shareBody = "";
    public String templateId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_address_book_new_friend);
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        // initView must run before bindEvents, because the listeners are attached to the views it
        // looks up; changeData only starts an asynchronous request, so the screen is usable before
        // the template arrives.
        initView();
        bindEvents();
        changeData();
        //设置沉侵模式
        initSystemBar();
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addPeopleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties properties = new Properties();
                properties.setProperty("action", "create");
                properties.setProperty("from", "addressbook");
                Intent intent = new Intent(V9AddressBookNewFriendActivity.this.context, V9AddressBookAddActivity.class);
                startActivity(intent);
            }
        });
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties properties = new Properties();
                properties.setProperty("from", "addressbook");
                Intent intent = new Intent(V9AddressBookNewFriendActivity.this.context, V9AddressBookAddByPhoneActivity.class);
                startActivity(intent);
            }
        });
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, only the no-network toast is shown and nothing is shared.
                if(NetworkUtils.isNetworkAvailable(context)) {
                    // S_V2 is API level 32; on newer levels the storage permission is not
                    // requested and the share sheet opens directly.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        if (ContextCompat.checkSelfPermission(V9AddressBookNewFriendActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Returning here leaves the share to onRequestPermissionsResult, which
                            // opens the sheet only if the permission is granted.
                            ActivityCompat.requestPermissions(V9AddressBookNewFriendActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
                            return;
                        } else {
                            triggerShare(V9AddressBookNewFriendActivity.this);
                        }
                    } else {
                        triggerShare(V9AddressBookNewFriendActivity.this);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void changeData() {
        int userId = CrashApplication.getInstance().getUid();
        // The path uses the uid from getUid, not memberId, and UrlBuilder appends the app's common
        // query parameters.
        String url = UrlBuilder.appendAppParams("https://api.appvendor.example/apiv3/app/a2i/inquire/birthday/randTemplate/" + userId);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "ask_birthday", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showCenterToast(getApplicationContext(), context.getString(R.string.connect_failed_toast));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    // On a non-zero code nothing is set; a message is shown, as in onError, and the
                    // screen stays open for adding or importing contacts.
                    if (code == 0) {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        // The server title's "XXX" placeholder is replaced by the current user's
                        // nickname; for example, "Ask XXX" with nickname "Ann" becomes "Ask Ann".
                        setShareTitle(V9AddressBookNewFriendActivity.this, dataJson.getJSONObject("template").getString("title").replace("XXX",CrashApplication.getInstance().getCurrentUser().getNickname()));
                        setShareBody(V9AddressBookNewFriendActivity.this, dataJson.getJSONObject("template").getString("content"));
                        setTemplateId(V9AddressBookNewFriendActivity.this, dataJson.getJSONObject("template").getString("tmp_id"));
                    } else {
                        ToastUtil.showCenterToast(getApplicationContext(), context.getString(R.string.connect_failed_toast));
                    }
                } catch (Exception e) {
                    // Unlike a non-zero code, a response that cannot be parsed (for example, one
                    // with no "template" object) also closes the screen.
                    ToastUtil.showCenterToast(getApplicationContext(), context.getString(R.string.connect_failed_toast));
                    finish();
                }
            }
        };
    }

    public final void showShareDialog() {
        // 初始化sharesdk
        MobSDK.init(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);

        // The four platforms added here are hidden from the share sheet, so they are not offered
        // as targets.
        oks.addHiddenPlatform(SinaWeibo.NAME);
        oks.addHiddenPlatform(QQ.NAME);

        oks.addHiddenPlatform(Facebook.NAME);

        oks.addHiddenPlatform(Line.NAME);

        String textTitle = shareTitle;
        String textBody = shareBody;
        // The link is built from the uid and the template id; for example, uid 42 and template
        // "t7" give a path ending in "/birthday/42/t7".
        String textUrl = "https://wx.appvendor.example/inquire/birthday/" + CrashApplication.getInstance().getUid() + "/" + templateId;


        // commit writes the values synchronously, so they are stored before the share sheet is
        // shown; isShare is always set to true here.
        SharedPreferences.Editor editor = getSharedPreferences("SHARE_WEIXI", MODE_PRIVATE).edit();
        editor.putInt("userId",CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare",true);
        editor.putString("name",CrashApplication.getInstance().getCurrentUser().getName());
        editor.putInt("year",CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month",CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day",CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title",textTitle);
        editor.putString("body",textBody);
        editor.putString("url",textUrl);
        editor.commit();

        oks.setTitleUrl(textUrl);
        oks.setText(textBody);
        oks.setImageUrl("https://oss.appvendor.example/img/ic_launcher136.png");
        oks.setUrl(textUrl);
        oks.setTitle(textTitle);
        oks.setComment("赞");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.appvendor.example");
        oks.show(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // An empty grantResults array, as when the request is cancelled, is handled the same
            // way as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareDialog();
            } else {
                // Permission Denied
                Toast.makeText(context, "权限已被禁止", Toast.LENGTH_SHORT)
                        .show();
            }

        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * These static setters let the anonymous response callback write the instance fields.
     */
    public static void setShareTitle(V9AddressBookNewFriendActivity v9AddressBookNewFriendActivity, String title) {
        v9AddressBookNewFriendActivity.shareTitle = title;
    }

    public static void setShareBody(V9AddressBookNewFriendActivity v9AddressBookNewFriendActivity, String content) {
        v9AddressBookNewFriendActivity.shareBody = content;
    }

    public static void setTemplateId(V9AddressBookNewFriendActivity v9AddressBookNewFriendActivity, String tmp_id) {
        v9AddressBookNewFriendActivity.templateId = tmp_id;
    }

    public void initView(){
        backButton = (ImageButton)findViewById(R.id.back_btn);
        addPeopleButton = (RelativeLayout)findViewById(R.id.addpeople_btn);
        importButton = (RelativeLayout)findViewById(R.id.import_btn);
        weixinButton = (RelativeLayout)findViewById(R.id.weixin_btn);
    }

    public void initSystemBar(){
        //设置沉侵模式
        StatusBarHelper.setStatusBar(this,true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session start and stop are paired with the activity becoming visible and
        // hidden.
        Countly.sharedInstance().onStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public static int getRequestCode(V9AddressBookNewFriendActivity v9AddressBookNewFriendActivity) {
        return v9AddressBookNewFriendActivity.requestCode;
    }

    /**
     * Both share paths in the click handler go through this delegate to showShareDialog.
     */
    public static void triggerShare(V9AddressBookNewFriendActivity v9AddressBookNewFriendActivity) {
        v9AddressBookNewFriendActivity.showShareDialog();
    }
}
