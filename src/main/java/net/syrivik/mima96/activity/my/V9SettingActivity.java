/*
 * Settings screen that wires its buttons to navigation, cache clearing, update checking and
 * logout. onCreate sets context, finds the views, attaches the listeners and starts an
 * asynchronous version check. That check stores its result in hasNewVersion and the version text
 * fields, and the update dialog later reads them. Cache clearing wipes image caches, fixed storage
 * directories, selected application properties and many named SharedPreferences files, then sets
 * cacheCleared so the back button can report it to the caller. Logout rewrites the stored member
 * list, removes push and local user data, installs a guest member and restarts MainActivityV9 in a
 * fresh task.
 */
package net.syrivik.mima96.activity.my;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaoe.shop.webcore.core.XiaoEWeb;

import app.db.UserStore;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.PrefsManager;
import app.util.SoftUpdater;
import util.StatusBarHelper;

import com.bumptech.glide.Glide;


import enums.BuildFlavor;

import androidx.annotation.NonNull;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.cm.V9FeedbackActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;

import cache.CacheManager;

public class V9SettingActivity extends Activity {
    /**
     * Assigned to this activity in onCreate before initViews runs, because initViews and every
     * listener read resources and preferences through it.
     */
    public Context context;
    public ImageButton backButton;

    /**
     * Every view field is null until initViews fills it, so bindListeners must only run after
     * initViews.
     */
    public Button localeButton, clearCacheButton, addressButton, messageBoardButton, aboutButton, logoutButton, switchAccountLogoutButton, privacyButton, bindingButton;
    public RelativeLayout checkNewVersionLayout, icpLayout, aboutMmkLayout;
    public ImageView icpArrow;
    public IWXAPI wxApi;
    public TextView checkNewVersionTip, aboutMmkTip;
    public JSONObject userInfo;
    public CacheManager cacheManager;
    /**
     * Shared image loader singleton whose memory and disk caches clearCache empties.
     */
    public ImageLoader dataStore = ImageLoader.getInstance();
    public DisplayImageOptions configHolder;
    public String className = getClass().getSimpleName();
    /**
     * Set by clearCache and never reset here; the back button turns it into result code 1 for the
     * calling activity.
     */
    public boolean cacheCleared = false;
    public CrashApplication application = CrashApplication.getInstance();
    public static V9SettingActivity instance;

    /**
     * 更新
     */
    public boolean hasNewVersion = false;
    /**
     * Filled only in the branch of onSuccess that finds a newer server version, so
     * ShowUpdateDialog sees real values only after hasNewVersion became true.
     */
    public String newVersionName = "", newVersionContent = "", downloadUrl = "";
    public String updateTip = "";
    /**
     * Kept so the dialog built in showPermissionDialog stays reachable after it is shown.
     */
    public AlertDialog permissionDialog;

    /**
     * Builds the dialog from the fields set by checkNewVersion; it is only reached from the
     * version row when hasNewVersion is true, so downloadUrl has been filled by then.
     */
    public void ShowUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.soft_update_title);
        // Message layout is new version name, then the content text on its own lines, then the
        // tip; trim drops blank padding that the server values may carry.
        builder.setMessage(getString(R.string.soft_update_newversion)
                + "：" + newVersionName + "\n" + getString(R.string.soft_update_content) + "：\n" + newVersionContent.trim() + "\n" + updateTip.trim());

        // 当点确定按钮时用浏览器打开下载地址
        builder.setPositiveButton(R.string.soft_update_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands the download address to whatever app handles ACTION_VIEW for that URI,
                // usually a browser; the file is not downloaded inside this activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                startActivity(intent);
            }
        });
        // 当点取消按钮时关闭对话框
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing only closes the dialog; hasNewVersion stays true, so the next tap on
                // the version row shows it again.
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Requests the version descriptor as a GET through AuthRequest with the tag "new_version"; the
     * outcome only arrives through the overridden callbacks, so the tip text changes later than
     * this call returns.
     */
    public void checkNewVersion() {
        String url = getString(R.string.checknew_url);
        new AuthRequest(context,
                Request.Method.GET, url, "new_version", false) {
            @Override
            public void onError(VolleyError error) {
                // A failed request only prints the trace; hasNewVersion keeps its previous value
                // and the tip text is not touched.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("response===", response);
                try {
                    double currentVersion = currentVersionCode();
                    // Each character of the response is written out as one ISO-8859-1 byte in
                    // percent form, and those bytes are then read back as UTF-8. For example, "Ã©"
                    // becomes "%C3%A9" and decodes to "é". This turns a body that was decoded as
                    // Latin-1 back into UTF-8 text before JSON parsing.
                    String str = URLEncoder.encode(response, "iso8859-1");
                    str = URLDecoder.decode(str, "UTF-8");
                    JSONObject jsonObject = new JSONObject(str);

                    // The server's integer "version" is widened to double so it compares with
                    // currentVersionCode. For example, installed 41 and server 42 gives 41.0 <
                    // 42.0, which takes the newer branch; 42 and 42 takes the else branch.
                    double newVersionCode = jsonObject.getInt("version");
                    if (currentVersion < newVersionCode) {
                        checkNewVersionTip
                                .setText(getString(R.string.soft_update_hasnew));
                        // All four getString calls throw if a key is missing, and the catch below
                        // then leaves hasNewVersion unchanged even though the tip already says a
                        // new version exists.
                        newVersionName = jsonObject.getString("name");
                        downloadUrl = jsonObject.getString("downloadUrl");
                        newVersionContent = jsonObject.getString("content");
                        updateTip = jsonObject.getString("tip");
                        hasNewVersion = true;
                    } else {
                        // Reset here so a later check that finds no newer build stops the dialog
                        // from opening with older data.
                        hasNewVersion = false;
                        checkNewVersionTip
                                .setText(getString(R.string.soft_update_no));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Flag 2 also blanks both stored user info properties, and showLogoutDialog passes it; the
     * clear-cache button passes 1 and keeps the signed-in user. Every other step runs for both
     * values.
     */
    public void clearCache(int flag) {
        cacheManager.clear();
        dataStore.clearMemoryCache();
        dataStore.clearDiskCache();

        // Fixed external storage folders; only files directly inside them are removed, through
        // deleteFilesIn.
        if (new File("/sdcard/mima96/qrcode/").exists()) {
            deleteFilesIn(new File("/sdcard/mima96/qrcode/"));
        }
        if (new File("/sdcard/mima96/images/").exists()) {
            deleteFilesIn(new File("/sdcard/mima96/images/"));
        }
        if (flag == 2) {
            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
            CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        }
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/",
                "");
        // Setting this property to "true" marks the user info as updated, so code reading it can
        // reload user details after the wipe.
        CrashApplication.getInstance().setProperty("userInfo_is_updated",
                "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", ""); // 点读
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", ""); // 新的提交问题时获取的问题清除
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");// 接口更新后的token、
        cacheCleared = true;
        // Each named preferences file is emptied with commit, which writes synchronously, so the
        // data is gone before the next line runs.
        SharedPreferences knowmimaku = context.getSharedPreferences(
                "knowmimaku", 0);
        knowmimaku.edit().clear().commit();
        SharedPreferences sharedPreferences = context.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
        SharedPreferences configchangeable = context.getSharedPreferences("Warntobuy", Context.MODE_PRIVATE);
        configchangeable.edit().clear().commit();
        SharedPreferences collectionDeviceInfoVersion = context.getSharedPreferences("collectionDeviceInfoVersion", Context.MODE_PRIVATE);//极光采集设备信息版本号缓存
        collectionDeviceInfoVersion.edit().clear().commit();
        SharedPreferences wxAccessToken = context.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE);
        wxAccessToken.edit().clear().commit();
        SharedPreferences wxUserInfo = context.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE);
        wxUserInfo.edit().clear().commit();
        SharedPreferences jpush = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        jpush.edit().clear().commit();
        //清除点读分享计数
        SharedPreferences countreport = context.getSharedPreferences("countreport", Context.MODE_PRIVATE);//点读分享
        countreport.edit().clear().commit();
        //清除作业升级进度条记录
        SharedPreferences progress = context.getSharedPreferences("progress", Context.MODE_PRIVATE);
        progress.edit().clear().commit();
        //清除咨询记录
        SharedPreferences ZIXUN = context.getSharedPreferences("ZIXUN", Context.MODE_PRIVATE);
        ZIXUN.edit().clear().commit();
        //清除分享记录
        SharedPreferences QRCode = context.getSharedPreferences("QRCode", Context.MODE_PRIVATE);
        QRCode.edit().clear().commit();
        //清除新手引导记录
        SharedPreferences guide = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
        guide.edit().clear().commit();
        //清除签到记录
        SharedPreferences question_check = context.getSharedPreferences("question_check", Context.MODE_PRIVATE);
        question_check.edit().clear().commit();
        //清除新手引导
        SharedPreferences guide_new_friend = context.getSharedPreferences("guide_new_friend", Context.MODE_PRIVATE);
        guide_new_friend.edit().clear().commit();

        //清除大红包签到记录
        SharedPreferences red_check = context.getSharedPreferences("red_check", Context.MODE_PRIVATE);
        red_check.edit().clear().commit();

        //清除护眼音乐记录
        SharedPreferences m = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
        m.edit().clear().commit();

        SharedPreferences quanxi = context.getSharedPreferences("quanxi", Context.MODE_PRIVATE);
        quanxi.edit().clear().commit();

        SharedPreferences trial = context.getSharedPreferences("trial", Context.MODE_PRIVATE);//作业试听
        trial.edit().clear().commit();

        SharedPreferences dxs_course = context.getSharedPreferences("dxs_course", Context.MODE_PRIVATE);//点读试听
        dxs_course.edit().clear().commit();

        // Glide's disk cache must be cleared off the main thread, so it runs on a throwaway
        // thread; it can still be running when clearCache returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide imageCacheCleaner = Glide.get(context);
                imageCacheCleaner.clearDiskCache();

                Glide imageCacheCleaner1 = Glide.get(context);
                imageCacheCleaner1.clearDiskCache();
            }
        }).start();
    }

    /**
     * Returns silently for null, missing or non-directory input and for an empty or unreadable
     * listing. Only the direct children are deleted: a non-empty subdirectory stays, because
     * File.delete fails on it, and delete results are ignored.
     */
    public static void deleteFilesIn(File directory) {
        if (directory == null) {
            return;
        }
        if (!directory.exists()) {
            return;
        }
        if (!directory.isDirectory()) {
            return;
        }
        File list[] = directory.listFiles();
        if (list == null || list.length == 0) {
            return;
        }
        for (File f : list) {
            f.delete();
        }
    }

    public final void bindListeners() {
        //返回V9MainActivity
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result code is only set when clearCache ran during this visit, otherwise the
                // default result reaches the caller.
                if (cacheCleared)
                    setResult(1);//告诉主Activity清除缓存
                finish();
            }
        });
        //绑定微信
        bindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out (guest) users get a warning toast and are sent to WeChat login
                // instead of account binding; the return stops the normal navigation.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(
                            context,
                            getResources().getString(
                                    R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(V9SettingActivity.this, V9SettingAccountActivity.class);
                startActivity(intent);
            }
        });

        localeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V9SettingActivity.this, V9SettingLocaleActivity.class);
                startActivity(intent);
            }
        });
        //清除缓存
        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears with flag 1 so the signed-in user's stored info survives, then removes
                // this app's cache directory contents, the directory itself and the two WebView
                // databases.
                clearCache(1);

                Toast.makeText(context, getString(R.string.setting_clear_succ),
                        Toast.LENGTH_SHORT).show();
                File mWeViewLogpath = context.getCacheDir();
                if (mWeViewLogpath != null && mWeViewLogpath.exists() && mWeViewLogpath.isDirectory()) {
                    // Only the top level is walked; subfolders that are not empty are left in
                    // place along with the directory that holds them.
                    for (File item : mWeViewLogpath.listFiles()) {
                        item.delete();
                    }
                    //刪除目录自身
                    mWeViewLogpath.delete();
                }
                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");
            }
        });
        //地址管理的点击事件
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V9SettingActivity.this,
                        V9MyAddressListActivity.class);
                startActivity(intent);

            }
        });
        messageBoardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same guest guard as the binding button: feedback is only opened for a signed-in
                // user.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(
                            context,
                            getResources().getString(
                                    R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, V9FeedbackActivity.class);
                startActivity(intent);
            }
        });

        // 检查最新版本
        checkNewVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the stored result is not trusted and nothing else happens;
                // otherwise the decision uses only the hasNewVersion value left by the last check,
                // with no new request.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context.getApplicationContext(),
                            getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (hasNewVersion == true) {
                    ShowUpdateDialog();
                } else {
                    Toast.makeText(context,
                            getString(R.string.soft_update_no),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        aboutMmkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Properties object is filled but passed nowhere; only the navigation to
                // V9AboutMmkActivity takes effect.
                Properties properties = new Properties();
                properties.setProperty("name", "about");
                Intent intent = new Intent(context, V9AboutMmkActivity.class);
                startActivity(intent);
            }
        });
        //关于我们
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // V9TravelWebViewActivity receives the page through the "title", "url" and "flag"
                // extras; the privacy and ICP rows below use the same three keys.
                Intent intent = new Intent(V9SettingActivity.this,
                        V9TravelWebViewActivity.class);
                intent.putExtra("title", getString(R.string.abort_us));
                intent.putExtra("url", getString(R.string.abount_url));
                intent.putExtra("flag", "abort_us");
                startActivity(intent);
            }
        });
        //隐私声明
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V9SettingActivity.this,
                        V9TravelWebViewActivity.class);
                intent.putExtra("title", getString(R.string.privacy_rule_title));
                intent.putExtra("url", getString(R.string.privacy_url));
                intent.putExtra("flag", "privacy");
                startActivity(intent);
            }
        });

        icpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ICP page opens only when the language is "zh" and the tag contains
                // "zh-Hans". For example, "zh-Hans-CN" opens it, while "zh-Hant-TW", "zh-CN" and
                // any non-Chinese locale leave the tap with no effect.
                Locale locale = context.getResources().getConfiguration().locale;
                String language = locale.getLanguage();
                if (language.equals("zh")) {
                    boolean condition = locale.toLanguageTag().contains("zh-Hans");
                    if (condition) {
                        Intent intent = new Intent(V9SettingActivity.this,
                                V9TravelWebViewActivity.class);
                        intent.putExtra("title", getString(R.string.setting_icp));
                        intent.putExtra("url", getString(R.string.icp_url));
                        intent.putExtra("flag", "privacy");
                        startActivity(intent);
                    } else {
                        locale.toLanguageTag().contains("zh-Hant");
                    }
                }
            }
        });

        // Account switching is handed off entirely to V10SwitchAccountActivity, without logging
        // out here.
        switchAccountLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V9SettingActivity.this, V10SwitchAccountActivity.class);
                startActivity(intent);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the about row, these properties go nowhere; the tap only opens the
                // confirmation dialog.
                Properties properties = new Properties();
                properties.setProperty("name", "logout");
                showLogoutDialog();
            }
        });
    }

    /**
     * Marks the current user as logged out inside the stored member list under key "member" of the
     * "login_member" preferences. It has to run before clearCache(2), because the fallback branch
     * reads LOCAL_USER_INFOS, which that call blanks.
     */
    public void logutMember() {
        Member member_current = CrashApplication.getInstance().getCurrentUser();
        //应该取现在在线的切换回游客模式
        PrefsManager prefsManager = new PrefsManager(context, "login_member");
        String memborsJsonString = prefsManager.getString("member");
        List<Member> memberList = new ArrayList<>();
        ObjectMapper objectMapper = new ObjectMapper();
        // 反序列化时遇到类中不存在的属性不抛出异常，忽略掉
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        if (StringUtils.isNotEmpty(memborsJsonString)) {
            //成员列表不为空
            try {
                org.json.JSONArray jsonArray = new org.json.JSONArray(memborsJsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Member member = objectMapper.readValue(jsonObject.toString(), Member.class);
                    // Matching is by integer id value, and only the matching entry is flipped to
                    // logged out; every other member is copied back unchanged, with its login
                    // state kept.
                    if (member_current.getId().intValue() == member.getId().intValue()) {
                        //退出状态
                        member.setIsLogin(false);
                    }
                    memberList.add(member);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //默认只有自己，成员列表为空
            try {
                // With no stored list, the single user from LOCAL_USER_INFOS becomes a one-element
                // list marked logged out.
                String jsonObject = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
                Member member = objectMapper.readValue(new org.json.JSONObject(jsonObject).toString(), Member.class);
                member.setIsLogin(false);
                memberList.add(member);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String jsonString = null;
        try {
            // Serialising the whole list replaces the previous array; if it fails, the stored
            // value is overwritten with null.
            jsonString = objectMapper.writeValueAsString(memberList);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        Log.i("jsonString", jsonString);
        prefsManager.putString("member", jsonString);

    }

    /**
     * Returns the installed versionCode, or 0 when the package lookup fails, which makes any
     * server version above 0 count as newer.
     */
    public final double currentVersionCode() {
        int currentVersion = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            currentVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersion;
    }

    /**
     * The about label uses only the bundled version string, while the update tip is filled later
     * by checkNewVersion's callback.
     */
    public final void initVersionInfo() {
        aboutMmkTip.setText(getString(R.string.setting_about_version) + " " + getString(R.string.about_version));
        checkNewVersion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_settings);
        StatusBarHelper.setStatusBar(V9SettingActivity.this, true);
        // Order matters: context is needed by initViews, views must exist before bindListeners,
        // and initVersionInfo writes to the two tip views.
        context = V9SettingActivity.this;
        cacheManager = new CacheManager(this);
        // The WeChat API handle is created once per activity and kept in wxApi.
        wxApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
        initViews();
        bindListeners();
        initVersionInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. A single denied entry routes to the settings prompt,
        // for example [GRANTED, DENIED] gives result 1. When every entry is granted, or the array
        // is empty, the update check runs through SoftUpdater.
        if (100 == requestCode) {
            int result = 0;
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    result = 1;
                }
            }
            if (1 == result) {
                showPermissionDialog();
            } else {
                SoftUpdater softUpdater = new SoftUpdater(context);
                softUpdater.checkUpdate();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        localeButton = (Button) findViewById(R.id.settings_locale);
        clearCacheButton = (Button) findViewById(R.id.settings_clear_cache);
        addressButton = (Button) findViewById(R.id.settings_address);

        checkNewVersionLayout = (RelativeLayout) findViewById(R.id.settings_check_new_version);
        messageBoardButton = (Button) findViewById(R.id.settings_message_board);
        aboutMmkLayout = (RelativeLayout) findViewById(R.id.settings_about_mmk_rl);
        aboutButton = (Button) findViewById(R.id.settings_about);
        privacyButton = (Button) findViewById(R.id.settings_privacy);
        icpLayout = (RelativeLayout) findViewById(R.id.settings_icp);
        icpArrow = (ImageView) findViewById(R.id.icp_arrow);
        switchAccountLogoutButton = (Button) findViewById(R.id.switch_account_logout);
        logoutButton = (Button) findViewById(R.id.settings_logout);
        bindingButton = (Button) findViewById(R.id.settings_binding);
        checkNewVersionTip = (TextView) findViewById(R.id.check_new_version_tip);
        aboutMmkTip = (TextView) findViewById(R.id.about_mmk_tip);

        // Logout is offered only to a signed-in user; guests never see the button.
        if (CrashApplication.isGuester()) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("zh")) {
            // The ICP arrow is hidden for Traditional Chinese tags and "zh-TW", matching the tap
            // handler, which opens nothing unless the tag contains "zh-Hans".
            if (!locale.toLanguageTag().contains("zh-Hans")) {
                if (locale.toLanguageTag().contains("zh-Hant") || locale.toLanguageTag().equals("zh-TW")) {
                    //挂号网站备案号
                    icpArrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The users table helper is created up front and captured by the confirm callback, which
     * deletes all rows and closes it.
     */
    public final void showLogoutDialog() {
        final UserStore userStore = new UserStore(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.kindly_reminder));
        builder.setMessage(getString(R.string.logout_hint));
        // 当点确定按钮时
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("static-access")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The steps must keep this order: the member list and JPush alias use the
                        // current user and uid, so they run before clearCache(2) and the guest
                        // swap replace that identity.
                        logutMember();
                        //注销JPush的别名
                        JPushInterface.deleteAlias(context, CrashApplication.getInstance().getUid());
                        userStore.deleteAllRows("users");
                        userStore.closeDatabase();
                        // Dropping the session value ends the authenticated session for code that
                        // reads AppConfig.
                        AppConfig.sessionValueC = null;
                        clearCache(2);// 全部
                        CrashApplication.getInstance().setLogin(false);

                        ObjectMapper objectMapper = new ObjectMapper();
                        Member guestMember = new Member();
                        // Guest identity is id -1 with the name "游客". It is written to
                        // LOCAL_USER_INFOS and set as the current user, so later screens treat the
                        // app as signed out rather than userless.
                        guestMember.setId(-1);
                        guestMember.setName("游客");
                        guestMember.setUsername("游客");
                        try {
                            String jsonString = objectMapper.writeValueAsString(guestMember);
                            JSONObject userInfoT = new JSONObject(jsonString);
                            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfoT.toString());
                            CrashApplication.getInstance().setCurrentUser(guestMember);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Compares the stored build name with the STANDARD flavour. Each branch
                        // starts MainActivityV9 with NEW_TASK and CLEAR_TASK, which removes this
                        // screen and the rest of the old back stack.
                        PrefsManager pm = new PrefsManager(context, "version");
                        String name = pm.getString("name");
                        if (BuildFlavor.STANDARD.getValue().equals(name)) {
                            Intent i = new Intent(V9SettingActivity.this,
                                    MainActivityV9.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);

                        } else {
                            Intent i = new Intent(V9SettingActivity.this,
                                    MainActivityV9.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                        // The embedded web shop's logout runs last, after the new task has been
                        // started from this context.
                        XiaoEWeb.userLogout(context);
                    }
                });
        // 当点取消按钮时关闭对话框
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.warm_prompt));
        builder.setMessage(getString(R.string.permission_storage_tip));
        // 当点确定按钮时打开应用详情设置页
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this package's system details page, where the user can grant the
                        // storage permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
        // 当点取消按钮时关闭对话框
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        permissionDialog = builder.create();
        Window window = permissionDialog.getWindow();
        View decorView = window.getDecorView();
        // The transparent background and fullscreen flag make the dialog window cover the screen.
        // From Android P on, it also lays out under the display cutout with stable fullscreen
        // layout.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // The 100-pixel top padding, in raw pixels rather than dp, pushes the dialog content below
        // the status area that the fullscreen layout now covers.
        decorView.setPadding(0, 100, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width and height are set after show-time flags so the window spans the whole screen in
        // both directions.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        permissionDialog.setCancelable(true);
        permissionDialog.show();
    }

}
