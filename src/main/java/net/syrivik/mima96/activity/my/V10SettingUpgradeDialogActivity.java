/*
 * Dialog-styled activity that collects a real name and an ID card number, confirms them, and posts
 * them to a certification endpoint. Tapping the submit area validates both fields, and dialog then
 * shows a confirmation. Its confirm button calls submitForm, whose response handler shows the
 * server message through dialogs. Only a successful response lets that result dialog return the
 * entered values to the caller, with fromCode as the result code, and close the page. The dialog
 * fields and dialogView are shared and overwritten by each dialog that is shown.
 */
package net.syrivik.mima96.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

public class V10SettingUpgradeDialogActivity extends Activity {

    public Context context;

    public View dialogView;
    /**
     * Hold the latest result and confirmation dialogs. Each call to dialogs or dialog replaces the
     * field, and the button handlers dismiss through these fields, so they are null until the
     * matching dialog has been shown once.
     */
    public AlertDialog warningDialog;
    public AlertDialog sureDialog;

    public EditText nameEdit, idcardEdit;

    public ImageView finishButton;

    /**
     * Value of the "from" intent extra, 0 when it is absent. After a successful submission it is
     * handed back to the caller as the result code.
     */
    public int fromCode;

    public RelativeLayout relativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_setting_upgrade);
        // Stretches the window to full width and lets its height follow the content, so the layout
        // shows as a panel rather than full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        StatusBarHelper.setStatusBar(this, true);
        fromCode = getIntent().getIntExtra("from", 0);
        context = this;
        initView();
        bindEvents();
    }

    public final void initView() {
        TextView titleTv = findViewById(R.id.name_tv);

        finishButton = findViewById(R.id.finish);

        nameEdit = findViewById(R.id.name_edit);
        idcardEdit = findViewById(R.id.idcard_edit);

        relativeLayout = findViewById(R.id.relativeLayout);
    }

    public final void bindEvents() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V10SettingUpgradeDialogActivity.this.finish();
            }
        });
        // The relativeLayout acts as the submit button. The name must be non-empty after trimming,
        // and the trimmed ID number must be 8 to 18 characters long. For example, 7 or 19
        // characters shows a toast and stops, while 18 passes on to the confirmation dialog.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(getHostContext(V10SettingUpgradeDialogActivity.this), "请输入内部版本号", Toast.LENGTH_SHORT).show();
                } else if (idcardEdit.getText().toString().trim().length() < 8 || idcardEdit.getText().toString().trim().length() > 18) {
                    Toast.makeText(getHostContext(V10SettingUpgradeDialogActivity.this), "请输入版本名称", Toast.LENGTH_SHORT).show();
                } else {
                    dialog(nameEdit.getText().toString().trim(), idcardEdit.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Builds a confirmation dialog that shows the trimmed name and ID number; the phone parameter
     * carries the ID number. Confirming calls submitForm and then dismisses the dialog, while
     * cancelling only dismisses it.
     */
    public void dialog(String name, String phone) {
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.bind_phone_sure_dialog, null);
        TextView bottom_dismiss_tv = (TextView) dialogView.findViewById(R.id.sure);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        title1.setText("实名认证");
        title2.setText("姓名:" + name);
        title3.setText("身份证:" + phone);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureDialog.dismiss();
            }
        });
        bottom_dismiss_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
                sureDialog.dismiss();
            }
        });
        sureDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        sureDialog.show();
        sureDialog.setContentView(dialogView);
    }

    /**
     * Shows the server message with a single button. When success is true, pressing it sends the
     * trimmed name and ID number back as the extras "name" and "idcard" and finishes. Otherwise it
     * only closes the dialog, so the user can edit the fields and retry.
     */
    public void dialogs(String warnings, final boolean success) {
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.bind_phone_warning_dialog, null);
        TextView text1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView bottom_dismiss_tv = (TextView) dialogView.findViewById(R.id.sure);
        text1.setText(warnings);
        bottom_dismiss_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (success) {
                    Intent intent = new Intent();
                    intent.putExtra("name", nameEdit.getText().toString().trim());
                    intent.putExtra("idcard", idcardEdit.getText().toString().trim());
                    // setResult must come before finish, because a result set after finish is not
                    // delivered to the calling activity.
                    setResult(getFromCode(V10SettingUpgradeDialogActivity.this), intent);
                    finish();
                    warningDialog.dismiss();
                } else {
                    warningDialog.dismiss();
                }
            }
        });
        warningDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        warningDialog.show();
        warningDialog.setContentView(dialogView);
    }

    /**
     * Static accessors for fields of the given instance; they return null until the corresponding
     * dialog has been created.
     */
    public static AlertDialog getSureDialog(V10SettingUpgradeDialogActivity activity) {
        return activity.sureDialog;
    }

    public static AlertDialog getWarningDialog(V10SettingUpgradeDialogActivity activity) {
        return activity.warningDialog;
    }

    // 拦截所有按键，返回键不关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return true;
    }

    public void submitForm() {
        // UrlBuilder appends the app's common query parameters to the endpoint address before the
        // request is made.
        String url = UrlBuilder.appendAppParams("https://api.backend.example/apiv3/app/a2i/member/certification/update");
        Map<String, String> params = new HashMap<>();
        // uid is sent as text by concatenating it with an empty string. realName and idcard are
        // the trimmed field values, the same ones shown in the confirmation dialog.
        params.put("uid", "" + CrashApplication.getInstance().getUid());
        params.put("realName", nameEdit.getText().toString().trim());
        params.put("idcard", idcardEdit.getText().toString().trim());

        new AuthRequest(context, Request.Method.POST, url, "certification_update", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A request failure shows the input_submit_failed toast and leaves the form open
                // for another attempt.
                Toast.makeText(getApplicationContext(), getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The response must be JSON with a boolean "success" and a string "message".
                    // Either way the message is shown through dialogs, and only on success is
                    // CrashApplication's isFinish called with "info".
                    if (obj.getBoolean("success")) {
                        dialogs(obj.getString("message"), obj.getBoolean("success"));
                        CrashApplication.getInstance().isFinish("info");
                    } else {
                        dialogs(obj.getString("message"), obj.getBoolean("success"));
                    }
                } catch (Exception e) {
                    Toast.makeText(getHostContext(V10SettingUpgradeDialogActivity.this), "出错了", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * 获取来源码
     */
    public static int getFromCode(V10SettingUpgradeDialogActivity activity) {
        return activity.fromCode;
    }

    /**
     * 获取宿主上下文
     */
    public static Context getHostContext(V10SettingUpgradeDialogActivity activity) {
        return activity.context;
    }

    /**
     * 获取身份证输入框
     */
    public static EditText getIdcardEdit(V10SettingUpgradeDialogActivity activity) {
        return activity.idcardEdit;
    }

    /**
     * 获取姓名输入框
     */
    public static EditText getNameEdit(V10SettingUpgradeDialogActivity activity) {
        return activity.nameEdit;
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
}
