/*
 * Lets the user create a group for an activity by entering a group name. The submit button checks
 * that the trimmed name is not blank and that no request is in flight, then submit posts userId,
 * groupName and actId. When the reply code is 0, the success callback opens
 * ActivityGroupDetailActivity with the returned groupNo and the same activityId, then closes this
 * screen. A progress dialog covers the request, and the submitting flag blocks repeat taps until a
 * callback or the catch resets it. The watcher field holds a TextWatcher that rolls back inserted
 * text containing characters outside the accepted ranges.
 */
package net.syrivik.mima96.activity.course;

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.UrlBuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGroupAddActivity extends Activity {
    public Context context;
    public ImageButton backButton;
    public LinearLayout containerLayout;
    public LinearLayout contentLayout;
    public int activityId;
    public EditText phoneEditText;
    public TextView submitButton;
    public ProgressBar progressBar;
    public ProgressDialog progressDialog;
    public int initialState = 2;
    public Member member;
    public ArrayList<String> emailList = new ArrayList<>();
    // 1 = idle, 2 = a create request is in flight
    public int submitting = 1;

    public final void bindClickListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The blank check comes first. For example, a name of three spaces trims to length 0 and
        // gets the tip toast without touching the in-flight flag.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneEditText.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, getString(R.string.course_group_name_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (submitting == 1) {
                    submit();
                } else {
                    Toast.makeText(context, "正在提交，请勿重复点击", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public final void initViews() {
        backButton = findViewById(R.id.back_btn);
        containerLayout = findViewById(R.id.linearLayouts);
        contentLayout = findViewById(R.id.linearLayout);
        progressBar = findViewById(R.id.progressBar);
        phoneEditText = findViewById(R.id.phone_et);
        submitButton = findViewById(R.id.submit);
    }

    /**
     * activityId defaults to 0 when the intent lacks it. No request is sent until the user taps
     * submit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add);
        this.context = this;
        AppConfig.currentActivity = this;
        member = CrashApplication.getInstance().getCurrentUser();
        Intent intent = getIntent();
        activityId = intent.getIntExtra("activityId", 0);
        initViews();
        bindClickListeners();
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

    /**
     * Reuses a single dialog and shows nothing once the activity is finishing.
     */
    public void showDialg(){
        if(!isFinishing()){
            if(progressDialog == null ){
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

    /**
     * The flag is set before anything else, so a second tap during the request sees 2. Every exit
     * (onError, onSuccess and the catch below) sets it back to 1.
     */
    public void submit() {
        submitting = 2;
        showDialg();
        try {
            Map<String, String> params = new HashMap<>();
            // The user id here comes from getUid, and the group name is the trimmed text of the
            // edit field.
            params.put("userId", "" + CrashApplication.getInstance().getUid());
            params.put("groupName", "" + phoneEditText.getText().toString().trim());
            params.put("actId", String.valueOf(activityId));

            Log.i("barcode",""+params );

            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec2/act_group/create");

            new AuthRequest(context, Request.Method.POST, url, "", params, "", false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    // Re-enables submitting before telling the user, so they can retry right away.
                    submitting = 1;
                    Toast.makeText(getContext(ActivityGroupAddActivity.this), ActivityGroupAddActivity.this.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();

                    if(getProgressDialog(ActivityGroupAddActivity.this) != null && getProgressDialog(ActivityGroupAddActivity.this).isShowing()){
                        getProgressDialog(ActivityGroupAddActivity.this).dismiss();
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // The flag is reset before parsing, so a malformed reply still allows another
                    // submit.
                    submitting = 1;

                    try {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);

                        JSONObject result = new JSONObject(response);
                        // Only code 0 navigates. The line after this block shows the server
                        // message for success and failure alike.
                        if (result.getInt("code") == 0) {
                            JSONObject data = result.getJSONObject("data");
                            JSONObject group = data.getJSONObject("group");
                            Intent intent = new Intent(getContext(ActivityGroupAddActivity.this), ActivityGroupDetailActivity.class);
                            intent.putExtra("groupNo", group.getString("groupNo"));
                            intent.putExtra("activityId", getActivityId(ActivityGroupAddActivity.this));
                            ActivityGroupAddActivity.this.startActivity(intent);
                            ActivityGroupAddActivity.this.finish();
                        }
                        Toast.makeText(getContext(ActivityGroupAddActivity.this), result.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(ActivityGroupAddActivity.this), ActivityGroupAddActivity.this.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
                    }

                    // The dialog is dismissed after both parsing outcomes.
                    if(getProgressDialog(ActivityGroupAddActivity.this) != null && getProgressDialog(ActivityGroupAddActivity.this).isShowing()){
                        getProgressDialog(ActivityGroupAddActivity.this).dismiss();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            submitting = 1;
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * previousText is a snapshot of the text before the latest change. suppressChange marks the
     * nested watcher pass caused by restoring that snapshot.
     */
    public TextWatcher watcher = new TextWatcher() {
        public int end;
        public int start;
        public int selectionEnd;
        public String previousText;
        public boolean suppressChange;

        // Returns true at the first character that fails isValidXmlChar. Empty text returns false.
        public boolean containsInvalidChars(String text) {
            for (int i = 0, len = text.length(); i < len; ++i) {
                char c = text.charAt(i);
                if (!isValidXmlChar(c)) {
                    return true;
                }
            }
            return false;
        }

        // Accepts NUL, tab, LF and CR, plus 0x20–0xD7FF and 0xE000–0xFFFD. Both halves of a
        // surrogate pair fall in 0xD800–0xDFFF, outside every range, so a pasted emoji counts as
        // invalid.
        public final boolean isValidXmlChar(char c) {
            return
                    c == 0x0 || c == 0x9 || c == 0xA || c == 0xD
                            || (c >= 0x20 && c <= 0xD7FF)
                            || (c >= 0xE000 && c <= 0xFFFD)
                            || (c >= 0x10000 && c <= 0x10FFFF);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The snapshot is skipped during the restoring pass, so it still holds the last
            // accepted text.
            if (!suppressChange) {
                selectionEnd = phoneEditText.getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!suppressChange) {
                // count is the number of characters inserted. A single typed BMP character is not
                // checked, but a paste or a surrogate pair (2 chars) is.
                if (count >= 2) {
                    if (containsInvalidChars(s.toString())) {
                        // The flag is set before setText because setText runs the watcher again.
                        // That nested pass skips the snapshot, and its onTextChanged sets the flag
                        // back to false.
                        suppressChange = true;
                        Toast.makeText(getContext(ActivityGroupAddActivity.this), getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        phoneEditText.setText(previousText);
                        // Puts the caret at the end of the restored text.
                        Editable editable = phoneEditText.getText();
                        if(Objects.nonNull(editable)){
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                }
            } else {
                suppressChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * These static accessors let the anonymous request callbacks reach fields of the outer
     * instance.
     */
    public static Context getContext(ActivityGroupAddActivity app) {
        return app.context;
    }

    public static ProgressDialog getProgressDialog(ActivityGroupAddActivity app) {
        return app.progressDialog;
    }

    public static int getActivityId(ActivityGroupAddActivity app) {
        return app.activityId;
    }

    public static EditText getPhoneEditText(ActivityGroupAddActivity app) {
        return app.phoneEditText;
    }
}
