/*
 * Shows the accounts that have logged in on this device and lets the user switch, add or clear
 * them. loadAccounts builds the shared members list from a JSON array kept in the "login_member"
 * preferences. It puts the current user first and marks it logged in, or, when no array is stored,
 * shows only the user held in LOCAL_USER_INFOS. It runs on create and again on every resume, so
 * coming back from login or the clear screen refreshes the list. Adding an account goes through a
 * bottom sheet to phone login, and the top-right option opens the clear screen once two or more
 * accounts are listed. The activity also holds an update prompt, a settings permission prompt and
 * a logout flow that resets the app to a visitor user and restarts the main screen.
 */
package net.syrivik.mima96.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xiaoe.shop.webcore.core.XiaoEWeb;


import app.common.AppConfig;

import app.db.UserStore;

import enums.BuildFlavor;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.login.V10LoginByPhoneActivity;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import switchaccount.SwitchAccountAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.LoginMemberUtil;
import app.util.PrefsManager;
import app.util.SoftUpdater;
import util.StatusBarHelper;

public class V10SwitchAccountActivity extends Activity {
    public String className = this.getClass().getSimpleName();
    public static V10SwitchAccountActivity instance;

    public Context context;
    public ImageButton backButton;
    public TextView optView;
    public RecyclerView accountList;
    public RelativeLayout addAccountLayout;
    public Member currentMember;
    public SwitchAccountAdapter adapter;
    /**
     * Shared by reference with the adapter built in initViews, so loadAccounts must change this
     * list in place (clear, then add) and notify the adapter; assigning a new list here would
     * leave the adapter drawing the old one.
     */
    public List<Member> members = new ArrayList();

    /**
     * Read by the back button: when true the screen finishes with result code 1, otherwise finish
     * leaves the default result.
     */
    public boolean resultChanged = false;
    /**
     * Update details read by ShowUpdateDialog; they start as empty strings so the message can be
     * built and trimmed even when nothing has set them.
     */
    public String newVersion = "";
    public String updateContent = "";
    public String downloadUrl = "";
    public String updateExtra = "";
    /**
     * Holds the dialog built by showPermissionDialog; each call replaces it.
     */
    public AlertDialog dialog;

    /**
     * Builds a two-button update prompt from newVersion and the trimmed updateContent and
     * updateExtra, each after its label. The download button passes downloadUrl to ACTION_VIEW,
     * and the later button only closes the dialog.
     */
    public void ShowUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(getString(R.string.soft_update_newversion) + "：" + newVersion + "\n" + getString(R.string.soft_update_content) + "：\n" + updateContent.trim() + "\n" + updateExtra.trim());
        builder.setPositiveButton(R.string.soft_update_download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(V10SwitchAccountActivity.this.downloadUrl));
                V10SwitchAccountActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_switch_account);
        StatusBarHelper.setStatusBar(this, true);
        context = this;

        // Views must be found and the adapter attached before loadAccounts runs, because
        // loadAccounts notifies the adapter and may change optView. onResume runs loadAccounts
        // again right after this, which is harmless because it clears the list first.
        this.initViews();
        this.bindListeners();
        this.loadAccounts();
        this.initExtras();
    }

    public final void initViews() {
        this.backButton = this.findViewById(R.id.back_btn);
        this.optView = this.findViewById(R.id.opt_tv);
        this.accountList = this.findViewById(R.id.account_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        this.accountList.setLayoutManager(layoutManager);
        // Nested scrolling is turned off, so the list does not take part in nested scroll dispatch
        // with a scrolling parent.
        this.accountList.setNestedScrollingEnabled(false);
        this.adapter = new SwitchAccountAdapter(this.context, this.members);
        this.accountList.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();

        this.addAccountLayout = this.findViewById(R.id.add_rl);
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets result code 1 only when resultChanged is set; otherwise finish
                // returns without a result.
                if (isResultChanged(V10SwitchAccountActivity.this)) {
                    setResult(1);
                }
                finish();
            }
        });
        optView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V10SwitchAccountClearActivity.class);
                startActivity(intent);
            }
        });
        addAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new bottom sheet is built on each tap. Its login button opens phone login and
                // closes the sheet, and when the user comes back onResume reloads the list.
                BottomSheetDialog sheet = new BottomSheetDialog(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View rootView = inflater.inflate(R.layout.v10_switch_account_popupwin, null);
                sheet.setContentView(rootView);
                sheet.show();
                // The buttons are looked up in the inflated sheet view, not in the activity,
                // because they belong to the sheet's layout.
                Button login_btn = rootView.findViewById(R.id.login_btn);
                Button cancel_btn = rootView.findViewById(R.id.cancel_btn);
                login_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, V10LoginByPhoneActivity.class);
                        startActivity(intent);
                        sheet.dismiss();
                    }
                });
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so changes made by the login screen or the clear
        // screen appear here.
        this.loadAccounts();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. The local named granted becomes true when any
        // permission in the result was denied. In that case the settings prompt is shown, and the
        // update check runs only when nothing was denied.
        if (100 == requestCode) {
            boolean granted = false;
            for(int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    granted = true;
                }
            }
            if (granted) {
                this.showPermissionDialog();
            } else {
                SoftUpdater softUpdater = new SoftUpdater(context);
                softUpdater.checkUpdate();
            }
        }
    }

    /**
     * Builds a full-window prompt whose OK button opens this app's system settings page, and keeps
     * it in the dialog field.
     */
    public final void showPermissionDialog() {
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(this.getString(R.string.warm_prompt))
                .setMessage(this.getString(R.string.permission_storage_tip))
                .setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // The window is stretched to the full screen with a transparent background and 100 pixels
        // of top padding on the decor view.
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(0, 100, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // From Android P onward the window may also draw into the display cutout on the short
        // edges, and the decor view lays out as if full screen with stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Applies the match-parent width and height before show, so the dialog opens at full size.
        window.setAttributes(layoutParams);
        dialog.setCancelable(true);
        dialog.show();
    }

    public final void initExtras() {
    }

    /**
     * Rebuilds members from stored data. The current user comes from the application object and is
     * passed to LoginMemberUtil.saveLoginMember before the stored array is read, so anything that
     * call writes is part of this load.
     */
    public final void loadAccounts() {
        // Cleared first because this runs in onCreate and in every onResume; without it the
        // entries would repeat.
        this.members.clear();
        this.currentMember = CrashApplication.getInstance().getCurrentUser();
        LoginMemberUtil.saveLoginMember(context, this.currentMember);
        String currentUserInfos = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        PrefsManager prefsManager = new PrefsManager(context, "login_member");
        String loginMembers = prefsManager.getString("member");

        // A missing or empty stored array goes to the else branch, which shows only the user
        // parsed from LOCAL_USER_INFOS.
        if (StringUtils.isNotEmpty(loginMembers)) {
            List<Member> localMembers = new ArrayList();
            try {
                JSONArray ja = new JSONArray(loginMembers);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject node = ja.getJSONObject(i);
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so stored entries with extra keys still map
                    // onto Member.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Member member = mapper.readValue(node.toString(), Member.class);
                    // Every listed account is shown with certification cleared, whatever value was
                    // stored.
                    member.setIsCertification(false);

                    localMembers.add(member);
                }

                // The second pass sets the order. An entry whose id matches the current user's id
                // is marked logged in and moved to the front, and the others keep their stored
                // order. For stored ids 5, 7 and 9 with current id 7, the list becomes 7, 5, 9.
                for (int i = 0; i < localMembers.size(); i++) {
                   Member member = localMembers.get(i);
                   if (member.getId().intValue() == this.currentMember.getId().intValue()) {
                       member.setIsLogin(true);
                       this.members.add(0, member);
                   } else {
                       this.members.add(member);
                   }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                JSONObject node = new JSONObject(currentUserInfos);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                this.currentMember = mapper.readValue(node.toString(), Member.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // In this fallback the single user is marked logged in and becomes the only entry.
            this.currentMember.setIsLogin(true);
            this.members.add(currentMember);
        }

        // The adapter holds this same list, so one notify redraws it.
        this.adapter.notifyDataSetChanged();

        // The option that opens the clear screen is made visible only when at least two accounts
        // are listed. With one account its visibility stays as the layout set it.
        if (this.members.size() > 1) {
            this.optView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation, then logs out. Confirming removes the push alias for the current uid,
     * deletes the users table rows, clears the session value and the login flag, and stores a
     * visitor Member with id -1 as both LOCAL_USER_INFOS and the current user.
     */
    public final void showLogoutDialog() {
        final UserStore userHelper = new UserStore(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(this.getString(R.string.kindly_reminder));
        builder.setMessage(this.getString(R.string.logout_hint));
        builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The alias is removed while the uid is still available, before the user data
                // below is reset.
                JPushInterface.deleteAlias(context, CrashApplication.getInstance().getUid());
                userHelper.deleteAllRows("users");
                userHelper.closeDatabase();

                AppConfig.sessionValueC = null;
                clearCache(2);
                CrashApplication.getInstance().setLogin(false);

                // 也要重置LOCAL_USER_INFOS
                ObjectMapper mapper = new ObjectMapper();
                Member visitor = new Member();
                visitor.setId(-1);
                visitor.setName("游客");
                visitor.setUsername("游客");
                // If serializing the visitor fails, the stored user and the current user stay as
                // they were, but the flow still goes on to restart the main screen.
                try {
                    String visitorStr = mapper.writeValueAsString(visitor);
                    JSONObject node = new JSONObject(visitorStr);
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", node.toString());

                    CrashApplication.getInstance().setCurrentUser(visitor);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                PrefsManager prefsManager = new PrefsManager(context, "version");
                String buildFlavor = prefsManager.getString("name");
                // Both branches start MainActivityV9 with CLEAR_TASK and NEW_TASK. This drops
                // every activity in the task, so no screen of the logged-out user stays on the
                // back stack.
                if (BuildFlavor.STANDARD.getValue().equals(buildFlavor)) {
                    Intent intent = new Intent(context, MainActivityV9.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, MainActivityV9.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Also logs the user out of the XiaoEWeb component once the restart has been
                // requested.
                XiaoEWeb.userLogout(context);
            }
        });
        builder.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public static String getDownloadUrl(V10SwitchAccountActivity v10SwitchAccountActivity) {
        return v10SwitchAccountActivity.downloadUrl;
    }

    /**
     * Static accessor the back button uses to decide its result code.
     */
    public static boolean isResultChanged(V10SwitchAccountActivity v10SwitchAccountActivity) {
        return v10SwitchAccountActivity.resultChanged;
    }

    public void clearCache(int i) {
    }

    /**
     * Deletes only the direct children of an existing directory. A child directory that still
     * holds files stays, because File.delete removes only empty directories. A null, missing or
     * non-directory argument does nothing.
     */
    public static void clearDirectory(File file) {
        if(file!=null && file.exists() && file.isDirectory()){
            if (file.listFiles() != null) {
                for(File children:file.listFiles()){
                    children.delete();
                }
            }
        }
    }
}
