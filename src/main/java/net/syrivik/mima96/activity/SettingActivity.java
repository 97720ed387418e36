/*
 * Drives the settings screen: onCreate inflates the layout, binds the views, wires the click
 * handlers and shows the version line, which also starts a remote version check. Each row either
 * opens another screen, with guests sent to WeChat login for the account-bound rows, or runs a
 * flow in this class. The update flow goes from checkVersion through a storage permission request
 * under code 100 and onRequestPermissionsResult, then hands off to SoftUpdater. Clearing the cache
 * and logging out both go through clearCache, whose flag decides whether stored user info is
 * blanked too; the cacheCleared field it sets decides the result the back button returns.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaoe.shop.webcore.core.XiaoEWeb;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.PrefsManager;
import app.util.SoftUpdater;
import app.common.AppConfig;
import app.db.UserStore;
import cache.CacheManager;
import enums.BuildFlavor;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;
import net.syrivik.mima96.activity.my.V9AboutMmkActivity;

/**
 * Settings screen Activity; every view field below is null until findViews runs in onCreate.
 */
public class SettingActivity extends Activity {

    public static SettingActivity instance;
    public String tag = getClass().getSimpleName();

    public AlertDialog dialog;
    public IWXAPI wxApi;

    /**
     * Image loader singleton whose memory and disk caches clearCache empties.
     */
    public ImageLoader cacheManager = ImageLoader.getInstance();
    public CacheManager cacheHelper;
    public DisplayImageOptions imageOptions;
    public Context context;
    /**
     * Set only by clearCache and read by the back button, so the caller gets result 1 only if a
     * clear or logout happened during this visit.
     */
    public boolean cacheCleared = false;
    public CrashApplication app = CrashApplication.getInstance();
    public JSONObject userJson;

    public ImageButton backButton;

    public Button clearCacheButton,
            messageBoardButton, aboutButton,
            privacyButton, logoutButton, bindingButton;
    public RelativeLayout checkNewVersionLayout, aboutMmkLayout, icpLayout;
    public TextView checkNewVersionTip, aboutMmkTip;

    /**
     * Deletes only the direct children of path and leaves path itself in place; a null, missing or
     * non-directory path does nothing.
     */
    public static void deleteDirectoryContents(File path) {
        if (path != null && path.exists() && path.isDirectory()) {
            if (path.listFiles() != null) {
                // File.delete removes only files and empty directories, so a subdirectory that
                // still holds files stays behind.
                for (File f : path.listFiles()) f.delete();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        context = this;
        cacheHelper = new CacheManager(this);
        wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WX_APP_ID");

        if (context == null) {
            Log.i("TAG", "空的");
        } else {
            Log.i("TAG", "有数据");
        }
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(
                        true).cacheInMemory(true).build();
        // findViews must run before setClickListeners and showVersionInfo, because both
        // dereference the view fields it assigns and would hit null otherwise.
        findViews();
        setClickListeners();

        showVersionInfo();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code checkVersion passes to requestPermissions, so only results from
        // that request are handled here.
        if (100 == requestCode) {
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int i = 0; i < grantResults.length; i++) {
                // A single denial clears the flag: grants of [GRANTED, DENIED] give false and lead
                // to the settings dialog. An empty grantResults array leaves the flag true, so the
                // update check runs.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
                //更新策略
                new SoftUpdater(SettingActivity.this).checkUpdate();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Starts the update check only once storage access is settled; below Android 6.0 the whole
     * body is skipped and nothing happens.
     */
    public void checkVersion() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                List<String> mPermissionLists = new ArrayList<String>();
                for (int i = 0; i < mPermissionList.length; i++) {
                    // 从 Android 13 起不再检查存储权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // From Android 13 on every permission is skipped, so the missing list
                        // stays empty and the update check starts at once.
                        continue;
                    } else {
                        if (ContextCompat.checkSelfPermission(this, mPermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                            mPermissionLists.add(mPermissionList[i]);
                        }
                    }
                }
                // If any permission is missing, the explanation dialog is shown and the request is
                // made; the outcome then arrives in onRequestPermissionsResult under code 100.
                if (mPermissionLists.size() > 0) {//有权限没有通过，需要申请
                    //提示用户授权相关权限
                    showPermissionDialog();
                    //申请权限
                    ActivityCompat.requestPermissions(this, mPermissionList, 100);
                } else {
                    //说明权限都已经通过，可以做你想做的事情去
                    new SoftUpdater(SettingActivity.this).checkUpdate();
                }
            }
        } catch (Exception e) {

        }
    }

    public final void showPermissionDialog() {
        // Builds a full-screen, transparent-background dialog that explains the storage
        // permission; its positive button leads the user to the system page where the permission
        // can be granted by hand.
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getString(R.string.warm_prompt))
                .setMessage(getString(R.string.permission_storage_tip))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI points the system details screen at this app, so the
                        // user lands on its own permission settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // getWindow is non-null here because create() has already been called; the window changes
        // must happen before show().
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Pushes the dialog content down by 100 pixels from the top of the full-screen window.
        window.getDecorView().setPadding(0, 100, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Applies the MATCH_PARENT width and height taken from the window attributes above; the
        // dialog keeps its default size until this call.
        window.setAttributes(params);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 清理缓存
     *
     * @param flag
     *         为1则只有清除缓存, 2为退出登录需要清除的缓存
     */
    public void clearCache(int flag) {
        // Empties the app cache helper first, then the image loader memory and disk caches, before
        // the files and preferences below.
        cacheHelper.clear();
        cacheManager.clearMemoryCache();
        cacheManager.clearDiskCache();

        // Both branches give the same path, so the existence check only repeats the one below.
        String m_path = new File("/sdcard/mima96/qrcode/").exists() ? "/sdcard/mima96/qrcode/"
                : "/sdcard/mima96/qrcode/";
        // 清除生成的二维码
        if (new File(m_path).exists()) {
            deleteDirectoryContents(new File(m_path));
        }

        String m_path1 = new File("/sdcard/mima96/images/").exists() ? "/sdcard/mima96/images/"
                : "/sdcard/mima96/images/";
        // 清除缓存的图片
        if (new File(m_path1).exists()) {
            deleteDirectoryContents(new File(m_path1));
        }
        // Only flag 2 blanks the stored user records; 1 and any other value clear everything else
        // but keep them, so a plain cache clear leaves the user signed in.
        if (flag == 2) {
            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
            CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        }

        // These app properties are blanked for either flag, including the stored token, and
        // userInfo_is_updated is set to true.
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/", "");
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        // Marks the clear for the back button before the preference files are wiped.
        cacheCleared = true;

        // commit() writes synchronously, so every file is empty on disk
        // before this method returns. The logout path depends on that before it restarts the main
        // screen.
        SharedPreferences knowMimakuPrefs = context.getSharedPreferences("knowmimaku", Context.MODE_PRIVATE);
        knowMimakuPrefs.edit().clear().commit();
        SharedPreferences adSplashPrefs = context.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE);
        adSplashPrefs.edit().clear().commit();
        SharedPreferences warnToBuyPrefs = context.getSharedPreferences("Warntobuy", Context.MODE_PRIVATE);
        warnToBuyPrefs.edit().clear().commit();

        SharedPreferences deviceInfoVersionPrefs = context.getSharedPreferences("collectionDeviceInfoVersion", Context.MODE_PRIVATE);
        deviceInfoVersionPrefs.edit().clear().commit();

        SharedPreferences wxAccessTokenPrefs = context.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE);
        wxAccessTokenPrefs.edit().clear().commit();

        SharedPreferences wxUserInfoPrefs = context.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE);
        wxUserInfoPrefs.edit().clear().commit();

        SharedPreferences jpushPrefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        jpushPrefs.edit().clear().commit();

        SharedPreferences countReportPrefs = context.getSharedPreferences("countreport", Context.MODE_PRIVATE);
        countReportPrefs.edit().clear().commit();
        SharedPreferences progressPrefs = context.getSharedPreferences("progress", Context.MODE_PRIVATE);
        progressPrefs.edit().clear().commit();
        SharedPreferences zixunPrefs = context.getSharedPreferences("ZIXUN", Context.MODE_PRIVATE);
        zixunPrefs.edit().clear().commit();
        SharedPreferences qrCodePrefs = context.getSharedPreferences("QRCode", Context.MODE_PRIVATE);
        qrCodePrefs.edit().clear().commit();

        SharedPreferences guidePrefs = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
        guidePrefs.edit().clear().commit();

        SharedPreferences questionCheckPrefs = context.getSharedPreferences("question_check", Context.MODE_PRIVATE);
        questionCheckPrefs.edit().clear().commit();
        SharedPreferences guideNewFriendPrefs = context.getSharedPreferences("guide_new_friend", Context.MODE_PRIVATE);
        guideNewFriendPrefs.edit().clear().commit();
        SharedPreferences redCheckPrefs = context.getSharedPreferences("red_check", Context.MODE_PRIVATE);
        redCheckPrefs.edit().clear().commit();

        SharedPreferences musicInfoPrefs = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
        musicInfoPrefs.edit().clear().commit();

        SharedPreferences quanxiPrefs = context.getSharedPreferences("quanxi", Context.MODE_PRIVATE);
        quanxiPrefs.edit().clear().commit();
    }

    /**
     * Binds every view used by this class and, for guests, hides the logout button and its two
     * divider lines so guests cannot log out.
     */
    public final void findViews() {
        backButton = (ImageButton) findViewById(R.id.menu_back);

        clearCacheButton = (Button) findViewById(R.id.settings_clear_cache);
        checkNewVersionLayout = (RelativeLayout) findViewById(R.id.settings_check_new_version);
        messageBoardButton = (Button) findViewById(R.id.settings_message_board);

        aboutMmkLayout = (RelativeLayout) findViewById(R.id.settings_about_mmk_rl);
        aboutButton = (Button) findViewById(R.id.settings_about);

        privacyButton = (Button) findViewById(R.id.settings_privacy);
        icpLayout = (RelativeLayout) findViewById(R.id.settings_icp);

        logoutButton = (Button) findViewById(R.id.settings_logout);
        bindingButton = (Button) findViewById(R.id.settings_binding);

        checkNewVersionTip = (TextView) findViewById(R.id.check_new_version_tip);
        aboutMmkTip = (TextView) findViewById(R.id.about_mmk_tip);

        View lineView1 = (View) findViewById(R.id.view1);
        View lineView2 = (View) findViewById(R.id.view2);
        // Visibility is set in both branches, so the layout defaults do not matter.
        if (CrashApplication.isGuester()) {
            logoutButton.setVisibility(View.GONE);
            lineView1.setVisibility(View.GONE);
            lineView2.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
            lineView1.setVisibility(View.VISIBLE);
            lineView2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds an anonymous GET request for a version file; no further call follows the construction
     * here, and the outcome only ever arrives in the two callbacks below.
     */
    public void checkNewVersion() {

        new AuthRequest(context, Request.Method.GET, "https://cdn.mimaku.cn/mobile/android.json", "new_version", false) {

            @Override
            public void onSuccess(String content) {
                Log.i("response=", content);
                try {
                    JSONObject json = new JSONObject(content);
                    int android = json.getInt("version");
                    // The installed code from getVersionCode is compared with the remote version:
                    // installed 96 against a remote 97 gives 96.0 < 97, so the tip changes. If the
                    // package lookup fails, getVersionCode returns 0 and any positive remote
                    // version shows the tip. An equal or lower remote version leaves the tip text
                    // unchanged.
                    if (getVersionCode() < android) {//服务器比应用的版本高
                        checkNewVersionTip.setText(SettingActivity.this.getString(R.string.soft_update_hasnew));
                    }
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

    /**
     * Fills the about row from two string resources, then fires the remote check that may
     * overwrite checkNewVersionTip.
     */
    public final void showVersionInfo() {
        aboutMmkTip.setText(getString(R.string.setting_about_version) + " " + getString(R.string.about_version));
        checkNewVersion();
    }

    /**
     * Returns the installed versionCode widened to double, or 0 if the package lookup fails.
     */
    public final double getVersionCode() {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Attaches one handler to each bound view; it must run after findViews, or every
     * setOnClickListener call hits a null field.
     */
    public final void setClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1 tells the caller that cached data or the login state changed while this
                // screen was open; otherwise no result is set before finishing.
                if (cacheCleared) {
                    setResult(1);
                }

                finish();

            }
        });

        bindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests get a login warning and are sent to WeChat login; signed-in users go to
                // account settings.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            SettingActivity.this.getResources().getString(
                                    R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingActivity.this, SettingAccountActivity.class);
                    startActivity(intent);

                }
            }
        });

        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ab = new AlertDialog.Builder(SettingActivity.this);

                ab.setIcon(R.drawable.info);
                ab.setTitle(context.getResources().getString(
                        R.string.confirm_clear_cache_hint));

                String msg = getString(R.string.setting_backups_clear);
                ab.setMessage(msg);

                ab.setPositiveButton(getString(R.string.setting_i_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清理缓存

                        clearCache(1);

                        // After clearCache(1), the dialog also removes the files in the app cache
                        // directory and the directory itself, plus the two WebView databases.
                        Toast.makeText(context, getString(R.string.setting_clear_succ), Toast.LENGTH_SHORT
                        ).show();
                        File dir = context.getCacheDir();

                        if (dir != null && dir.exists() && dir.isDirectory()) {
                            for (File file : dir.listFiles()) {
                                file.delete();
                            }
                            // File.delete on a directory works only once it is empty, so the
                            // directory survives if any child above failed to delete.
                            dir.delete();
                        }

                        // deleteDatabase removes the named database files from the app's database
                        // directory.
                        context.deleteDatabase("webview.db");
                        context.deleteDatabase("webviewCache.db");
                        Properties properties = new Properties();

                        properties.setProperty("name", "clear_cache");

                    }
                });
                // The negative handler is empty because AlertDialog already dismisses itself when
                // a button is clicked.
                ab.setNegativeButton(getString(R.string.setting_activity_Later_to_say_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                ab.show();

            }
        });

        messageBoardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            SettingActivity.this.getResources().getString(
                                    R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, FeedbackActivity.class);

                    startActivity(intent);
                }

            }
        });

        checkNewVersionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 检测网络是否开启
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // The update check starts only when a network is available; otherwise a toast
                    // explains why nothing happens.
                    Toast.makeText(context.getApplicationContext(),
                            getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    checkVersion();
                }
            }
        });

        aboutMmkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties properties = new Properties();

                properties.setProperty("name", "about");

                Intent intent = new Intent(SettingActivity.this,
                        V9AboutMmkActivity.class);

                startActivity(intent);
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about, privacy and ICP rows all open WebViewCommonActivity and differ only
                // in the title, url and flag extras they pass.
                Intent intent = new Intent(context, WebViewCommonActivity.class);
                intent.putExtra("title", getString(R.string.abort_us));
                intent.putExtra("url", getString(R.string.abount_url));
                intent.putExtra("flag", "abort_us");
                startActivity(intent);
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        WebViewCommonActivity.class);
                intent.putExtra("title", getString(R.string.privacy_rule_title));
                intent.putExtra("url", getString(R.string.privacy_url));
                intent.putExtra("flag", "privacy");

                startActivity(intent);
            }
        });

        icpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        WebViewCommonActivity.class);
                intent.putExtra("title", getString(R.string.setting_icp));
                intent.putExtra("url", getString(R.string.icp_url));
                // The ICP row passes the same "privacy" flag as the privacy row, so the WebView
                // screen handles both the same way.
                intent.putExtra("flag", "privacy");

                startActivity(intent);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties properties = new Properties();

                properties.setProperty("name", "logout");
                //退出功能
                showLogoutDialog();


            }
        });
    }

    /**
     * Asks for confirmation, then resets the session to a guest account and restarts the main
     * screen in a fresh task.
     */
    public final void showLogoutDialog() {
        final UserStore userStore = new UserStore(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.kindly_reminder));
        builder.setMessage(getString(R.string.logout_hint));

        // 确定
        builder.setPositiveButton(getString(R.string.Ensure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The dialog is dismissed first, since the task is cleared and restarted below.
                dialog.dismiss();

                // The push alias is removed with the uid the app still holds, before the guest
                // member replaces the current user further down.
                JPushInterface.deleteAlias(context, CrashApplication
                        .getInstance().getUid());

                // Empties the local users table and closes the store before the cached session is
                // dropped.
                userStore.deleteAllRows("users");
                userStore.closeDatabase();

                AppConfig.sessionValueC = null;
                // clearCache(2) blanks LOCAL_USER_INFOS among other keys, so it must come before
                // the guest record is written under that key; swapping the order would wipe the
                // guest data.
                clearCache(2);

                CrashApplication.getInstance().setLogin(false);
                ObjectMapper objectMapper = new ObjectMapper();
                Member users = new Member();

                // A guest member with id -1 and the guest name serves as the signed-out user.
                users.setId(-1);
                users.setName("游客");
                users.setUsername("游客");

                try {
                    // The guest is serialized with Jackson and parsed back into a JSONObject
                    // before being stored; if either step throws, the guest record and current
                    // user are not set.
                    String json = objectMapper
                            .writeValueAsString(users);
                    JSONObject obj = new JSONObject(json);
                    CrashApplication
                            .getInstance()
                            .setProperty("LOCAL_USER_INFOS",
                                    obj.toString());
                    CrashApplication.getInstance().setCurrentUser(users);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // The stored build flavor picks the main screen: only a value equal to STANDARD
                // opens MainActivity, and any other value, including none, opens MainActivityV9.
                String buildType = new PrefsManager(context, "version").getString("name");
                if (BuildFlavor.STANDARD.getValue().equals(buildType)) {
                    Intent launchIntent = new Intent(context, MainActivity.class);
                    // CLEAR_TASK with NEW_TASK clears the whole back stack, this settings screen
                    // included, so the user cannot go back into the signed-in screens.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                } else {
                    Intent launchIntent = new Intent(context, MainActivityV9.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                }

                // The web shop SDK is told about the logout after the restart has been requested.
                XiaoEWeb.userLogout(context);
            }
        });

        // 取消
        builder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
