/*
 * Collects a real name and ID card number, confirms them with the user and posts them to the
 * member certification endpoint. onCreate finds the views and wires listeners, and tapping the
 * main layout validates the inputs and opens a confirmation dialog built by dialog(). Its confirm
 * button calls submitForm, whose response is shown through dialogs(). Only a successful response
 * returns the trimmed name and ID as result extras and closes the screen. bindDialog,
 * warningDialog and dialogView hold the most recently built dialog and its view.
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

public class V9MyBindIdcardDialogActivity extends Activity {
    public AlertDialog bindDialog;
    public RelativeLayout rootLayout;
    public AlertDialog warningDialog;
    public Context context;
    public EditText nameEdit;
    public EditText idcardEdit;
    public ImageView closeButton;
    /**
     * Read from the "from" extra and later passed to setResult as the result code, not used as a
     * request code.
     */
    public int requestCode;
    /**
     * Shared by both dialog builders, so each call to dialog() or dialogs() replaces the view held
     * here.
     */
    public View dialogView;

    private AlertDialog getBindDialog() {
        return this.bindDialog;
    }

    private AlertDialog getWarningDialog() {
        return this.warningDialog;
    }

    private Context getContext() {
        return this.context;
    }

    private int getRequestCode() {
        return this.requestCode;
    }

    private EditText getIdcardEdit() {
        return this.idcardEdit;
    }

    private EditText getNameEdit() {
        return this.nameEdit;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v9_my_bind_idcard_dialog);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the full width and is
        // only as tall as its content.
        getWindow().setLayout(-1, -2);
        StatusBarHelper.setStatusBar(this, true);
        // Falls back to 0 when the launching intent has no "from" extra.
        this.requestCode = getIntent().getIntExtra("from", 0);
        this.context = this;
        initViews();
        setListeners();
    }

    /**
     * Builds and shows the confirmation dialog that echoes the already-validated name and ID.
     * Cancel only closes it, and confirm starts the request.
     */
    public void dialog(String name, String idcard) {
        this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.bind_phone_sure_dialog, null);
        View sureView = (TextView) this.dialogView.findViewById(R.id.sure);
        View cancelView = (TextView) this.dialogView.findViewById(R.id.cancel);
        TextView titleView = (TextView) this.dialogView.findViewById(R.id.title1);
        TextView nameView = (TextView) this.dialogView.findViewById(R.id.title2);
        TextView idcardView = (TextView) this.dialogView.findViewById(R.id.title3);
        titleView.setText("实名认证");
        nameView.setText("姓名:" + name);
        idcardView.setText(getString(R.string.enroll_idcard) + idcard);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V9MyBindIdcardDialogActivity.this.getBindDialog().dismiss();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is started before the dialog closes; its outcome arrives later
                // through the AuthRequest callbacks in submitForm.
                V9MyBindIdcardDialogActivity.this.submitForm();
                V9MyBindIdcardDialogActivity.this.getBindDialog().dismiss();
            }
        });
        this.bindDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        this.bindDialog.show();
        // The content view is set after show() so the inflated layout replaces the one the
        // AlertDialog installs when it is first shown.
        this.bindDialog.setContentView(this.dialogView);
    }

    /**
     * Shows the server message with one button. With success true, pressing it hands the inputs
     * back to the caller and finishes; with false it just closes the dialog so the user can edit
     * and retry.
     */
    public void dialogs(String message, final boolean success) {
        this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.bind_phone_warning_dialog, null);
        View sureView = (TextView) this.dialogView.findViewById(R.id.sure);
        ((TextView) this.dialogView.findViewById(R.id.title1)).setText(message);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (success) {
                    Intent intent = new Intent();
                    // Values are trimmed again here, matching what submitForm sent.
                    intent.putExtra("name", V9MyBindIdcardDialogActivity.this.getNameEdit().getText().toString().trim());
                    intent.putExtra("idcard", V9MyBindIdcardDialogActivity.this.getIdcardEdit().getText().toString().trim());
                    // The result code is whatever arrived in the "from" extra (0 if absent).
                    V9MyBindIdcardDialogActivity.this.setResult(V9MyBindIdcardDialogActivity.this.getRequestCode(), intent);
                    V9MyBindIdcardDialogActivity.this.finish();
                    V9MyBindIdcardDialogActivity.this.getWarningDialog().dismiss();
                    return;
                }
                V9MyBindIdcardDialogActivity.this.getWarningDialog().dismiss();
            }
        });
        this.warningDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        this.warningDialog.show();
        this.warningDialog.setContentView(this.dialogView);
    }

    public final void setListeners() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V9MyBindIdcardDialogActivity.this.finish();
            }
        });
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs in order: the trimmed name must be non-empty, then the trimmed
                // ID must be 8 to 18 characters inclusive. For example, a 7-character ID shows the
                // ID tip and an 18-character one passes. Only when both checks pass does the
                // confirmation dialog open.
                if (V9MyBindIdcardDialogActivity.this.getNameEdit().getText().toString().trim().length() == 0) {
                    Toast.makeText(V9MyBindIdcardDialogActivity.this.getContext(), V9MyBindIdcardDialogActivity.this.getString(R.string.member_bind_name_tip), Toast.LENGTH_SHORT).show();
                } else if (V9MyBindIdcardDialogActivity.this.getIdcardEdit().getText().toString().trim().length() < 8 || V9MyBindIdcardDialogActivity.this.getIdcardEdit().getText().toString().trim().length() > 18) {
                    Toast.makeText(V9MyBindIdcardDialogActivity.this.getContext(), V9MyBindIdcardDialogActivity.this.getString(R.string.member_bind_idcard_tip), Toast.LENGTH_SHORT).show();
                } else {
                    V9MyBindIdcardDialogActivity activity = V9MyBindIdcardDialogActivity.this;
                    activity.dialog(activity.getNameEdit().getText().toString().trim(), V9MyBindIdcardDialogActivity.this.getIdcardEdit().getText().toString().trim());
                }
            }
        });
    }

    public final void initViews() {
        TextView nameLabel = (TextView) findViewById(R.id.name_tv);
        this.closeButton = (ImageView) findViewById(R.id.finish);
        this.nameEdit = (EditText) findViewById(R.id.name_edit);
        this.idcardEdit = (EditText) findViewById(R.id.idcard_edit);
        this.rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == 4) {
            keyEvent.getRepeatCount();
        }
        // Every key is consumed, so the back key does not close this screen.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started here and stopped in onStop, keeping the two calls
        // paired with the activity's visible lifetime.
        Countly.sharedInstance().onStart((Activity) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Posts uid, realName and idcard to the certification update URL with app parameters appended.
     * Errors show a failure toast. A parsed response always goes to dialogs() with its "success"
     * flag.
     */
    public void submitForm() {
        String url = UrlBuilder.appendAppParams("https://api.backend.example/apiv3/app/a2i/member/certification/update");
        HashMap params = new HashMap();
        // Concatenating with "" turns the uid into the String value the params map needs.
        params.put("uid", "" + CrashApplication.getInstance().getUid());
        params.put("realName", this.nameEdit.getText().toString().trim());
        params.put("idcard", this.idcardEdit.getText().toString().trim());
        new AuthRequest(this.context, Request.Method.POST, url, "certification_update", (Map<String, String>) params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(V9MyBindIdcardDialogActivity.this.getApplicationContext(), V9MyBindIdcardDialogActivity.this.getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // Reached only when "success" is true, so dialogs() gets true and its
                        // button will return the result and finish.
                        V9MyBindIdcardDialogActivity.this.dialogs(jsonObject.getString("message"), jsonObject.getBoolean("success"));
                        // Called after the success dialog has been shown, and only on the success
                        // path.
                        CrashApplication.getInstance().isFinish("info");
                        return;
                    }
                    V9MyBindIdcardDialogActivity.this.dialogs(jsonObject.getString("message"), jsonObject.getBoolean("success"));
                } catch (Exception e) {
                    Toast.makeText(V9MyBindIdcardDialogActivity.this.getContext(), "出错了", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
