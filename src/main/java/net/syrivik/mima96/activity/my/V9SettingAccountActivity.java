/*
 * Builds the account-settings screen, where a user opens account binding, password change or
 * trade-password pages, or deletes the account. onCreate inflates the layout, creates the
 * CacheManager, then calls findViews before setClickListeners, because the listeners are attached
 * to the views that findViews looks up. Deleting the account goes from a confirmation dialog to a
 * POST request; only a reply with code 0 leads on to removeLocalAccountInfo. That step clears the
 * local database, caches and preferences, stores a guest member, and restarts MainActivity as a
 * fresh task. The cacheCleared flag links clearCache to the back button's result code.
 */
package net.syrivik.mima96.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xiaoe.shop.webcore.core.XiaoEWeb;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.db.UserStore;

import cache.CacheManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.login.V9ChangePasswordActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

import app.common.AppConfig;

/*
账号设置页面
 */

public class V9SettingAccountActivity extends Activity {

    /**
     * Class simple name of this activity; nothing in this class reads it.
     */
    public String simpleName = this.getClass().getSimpleName();

    public Button bindingButton;
    public Button updatePwdButton;
    public Button tradePwdButton;

    public RelativeLayout removeLayout;

    public ImageButton backButton;
    public ProgressDialog progressDialog;

    /**
     * Becomes true once clearCache has run, so that leaving by the back button reports result code
     * 1 to the caller.
     */
    public boolean cacheCleared = false;
    public CacheManager cacheHelper;
    /**
     * Shared ImageLoader instance whose memory and disk caches clearCache empties.
     */
    public ImageLoader storage = ImageLoader.getInstance();
    /**
     * The activity itself, used for intents, toasts, dialogs and preferences, including inside
     * anonymous listeners where this would mean the listener.
     */
    public Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_settings_account);
        StatusBarHelper.setStatusBar(this, true);

        // Must be created before any listener can reach clearCache.
        cacheHelper = new CacheManager(context);
        findViews();
        setClickListeners();
    }


    public final void setClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result is set only when caches were cleared; otherwise no result is set
                // before finishing.
                if (cacheCleared) {
                    setResult(1);
                }

                V9SettingAccountActivity.this.finish();

            }
        });

        //账号绑定
        bindingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guest users are sent to the WeChat login page with a warning toast instead of
                // the binding page.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, V9SettingBindingActivity.class);
                    startActivity(intent);
                }


            }
        });

        //密码修改
        updatePwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both password pages are opened only when the network is available; otherwise
                // just a toast appears.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, V9ChangePasswordActivity.class);
                    // The "from" extra tells the password page it was opened from settings.
                    intent.putExtra("from", "setting");
                    startActivity(intent);
                }


            }
        });

        //交易密码
        tradePwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("settings_tradepwd", "settings_tradepwd");
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, V9SettingTradepwdYzmActivity.class);
                    intent.putExtra("from", "setting");
                    startActivity(intent);
                }


            }
        });


        //账号注销
        removeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Properties props = new Properties();
                String name = "logout";
                props.setProperty("name", name);
                // Deletion always asks for confirmation first; the request is sent only from the
                // dialog's positive button.
                showRemoveDialog();
            }
        });

    }

    /**
     * Looks up the five controls from v9_settings_account; it must run after setContentView, or
     * the lookups find nothing.
     */
    public final void findViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        bindingButton = (Button) findViewById(R.id.settings_binding);
        updatePwdButton = (Button) findViewById(R.id.settings_updatepwd);
        tradePwdButton = (Button) findViewById(R.id.settings_tradepwd);
        removeLayout = (RelativeLayout) findViewById(R.id.remove_rl);

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {


        super.onResume();
    }

    /**
     * Clears the CacheManager, both ImageLoader caches, the files in two directories on external
     * storage, several application properties and a fixed list of SharedPreferences files. Type 2
     * also blanks the two stored user-info properties; any other value leaves them alone.
     */
    public void clearCache(int type) {
        cacheHelper.clear();
        storage.clearMemoryCache();

        storage.clearDiskCache();
        // The directories are emptied only when they exist, so a first run with no saved images
        // does nothing here.
        File file2 = new File("/sdcard/mima96/qrcode/");
        if (file2.exists()) {
            deleteFiles(file2);
        }
        File file3 = new File("/sdcard/mima96/images/");
        if (file3.exists()) {
            deleteFiles(file3);
        }

        if (type == 2) {
            CrashApplication.getInstance().setProperty(
                    "LOCAL_USER_INFOS", "");
            CrashApplication.getInstance()
                    .setProperty("LOCAL_USER_INFO", "");
        }
        CrashApplication.getInstance().setProperty(
                "/sdcard/mima96/qrcode/", "");
        CrashApplication.getInstance()
                .setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty(
                "Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION",
                "");
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN",
                "");

        // Set before the preference files are wiped, so even a partial wipe still reports the
        // clear to the caller.
        cacheCleared = true;
        // Each commit() writes at once, so the cleared values are on disk before
        // removeLocalAccountInfo restarts the app.
        context.getSharedPreferences("knowmimaku",
                        Context.MODE_PRIVATE).edit()
                .clear().commit();
        context.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("Warntobuy",
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "collectionDeviceInfoVersion", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("wxAccessToken",
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("wxUserInfo",
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("countreport",
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("progress",
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("ZIXUN", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("QRCode", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("guide", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("question_check",
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("guide_new_friend",
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("red_check",
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("musicInfo",
                Context.MODE_PRIVATE).edit().clear().commit();

    }


//account/delete  remove account
    public void removeAccount() {


        // The progress dialog stays up until onError or onSuccess dismisses it.
        showDialg(getString(R.string.setting_remove_loading));


        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/uc/account/delete");
        Map<String, String> params = new HashMap<>();

        // Prefixing an empty string turns the uid into a String for the parameter map.
        params.put("userId", "" + CrashApplication.getInstance().getUid());

        // This anonymous AuthRequest subclass handles the reply: onError shows a generic failure
        // toast, and onSuccess parses the JSON body.
        new AuthRequest(context, Request.Method.POST, url, "remove_account", params, "", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Both callbacks check that the dialog exists and is showing before dismissing it,
                // so a reply that arrives without a visible dialog does not dismiss twice.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {

                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("code");
                    // Only code 0 wipes local data; any other code just shows the server message
                    // and leaves the user signed in. If the body is not JSON or has no code, the
                    // exception is printed and no toast appears.
                    if (status == 0) {
                        //remove all the user information to local
                        removeLocalAccountInfo();

                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

    }

    public final void showRemoveDialog() {


        // The dialog is built on the activity context; the cancel button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.setting_remove));
        builder.setMessage(getString(R.string.setting_remove_confirm));
        builder.setPositiveButton(getString(R.string.setting_remove_ensure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the request starts, so the progress
                        // dialog from removeAccount is not shown under it.
                        dialog.dismiss();

                        removeAccount();


                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }


    //remove all the user information to local
    public void removeLocalAccountInfo() {
        // Order matters: the push alias is removed while getUid still returns the departing user,
        // and clearCache(2) blanks LOCAL_USER_INFOS before the guest record below replaces it.
        UserStore userStore = new UserStore(context);
        JPushInterface.deleteAlias(context, CrashApplication.getInstance().getUid());
        // Every row of the users table is deleted; the database is closed right after, as the
        // helper is not used again here.
        userStore.deleteAllRows("users");
        userStore.closeDatabase();
        AppConfig.sessionValueC = null;
        clearCache(2);

        CrashApplication.getInstance().setLogin(false);

        ObjectMapper mapper = new ObjectMapper();
        Member b = new Member();
        // The placeholder member uses id -1 and "游客" as both name and username, so the app now
        // sees the guest identity.
        b.setId(-1);
        b.setName("游客");
        b.setUsername("游客");
        String json;
        JSONObject user;
        try {
            // Jackson turns the member into a JSON string, and JSONObject parses it again before
            // it is stored. If serializing fails, the stored info stays blank and the current user
            // is not replaced.
            json = mapper.writeValueAsString(b);
            user = new JSONObject(json);
            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS",
                    user.toString());
            CrashApplication.getInstance().setCurrentUser(b);
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        // Ends the XiaoEWeb session for this context as well.
        XiaoEWeb.userLogout(context);

        // start the main page as a fresh task
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one included,
        // so Back cannot return to the deleted account's screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);


    }


    /**
     * Reuses a single ProgressDialog per activity and only updates its message on later calls.
     */
    public void showDialg(String str) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(str);
        progressDialog.show();
    }


    /**
     * Deletes only the direct children of a directory and leaves the directory itself. Null input,
     * a missing path or a plain file does nothing. File.delete does not remove non-empty
     * subdirectories, so those stay.
     */
    public static void deleteFiles(File files) {

        if (files != null && files.exists()) {
            if (files.isDirectory()) {
                if (files.listFiles() != null) {
                    // listFiles is called again here after the null check, and the loop uses the
                    // second result.
                    File children[] = files.listFiles();
                    for (File child : children) {
                        child.delete();
                    }
                }
            }
        }
    }


}
