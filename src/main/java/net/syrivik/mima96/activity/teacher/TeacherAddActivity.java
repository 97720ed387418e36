/*
 * Collects an application for one or more guide roles. The user picks roles from a hand-built row
 * and picks identities, courses and themes from three grids. The user also fills in name, phone
 * and introduction, and chooses region and industry in picker activities whose answers come back
 * through onActivityResult. onCreate fills the fixed role, course and theme lists before initView
 * builds the views and adapters around them, then loadGradeOptions fills the identity list from
 * the server or from four built-in labels. All selections live in activity-owned lists that the
 * adapters share by reference, so a tap in any grid edits the same list the submit handler later
 * reads. Submit validates fields in a fixed order, joins each selection list into a
 * comma-separated string and posts everything through sendApplication, which keeps the submitting
 * flag and progress dialog up until a callback runs.
 */
package net.syrivik.mima96.activity.teacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EditIndustryActivity;
import net.syrivik.mima96.activity.EditProvinceActivity;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class TeacherAddActivity extends Activity {
    /**
     * Equals the request code 1 passed to requestPermissions in requestCallPermission, so
     * onRequestPermissionsResult reacts to the call-permission request through this case.
     */
    public static final int PERMISSION_REQUEST_CODE = 0x1;

    /**
     * Each options list holds the labels shown, and its paired selected list holds the labels the
     * user has ticked, in tap order. Membership is by string equality, so two equal labels in one
     * options list would share one selected state.
     */
    public List<String> identityOptions;
    public List<String> selectedIdentities;
    public List<String> courseOptions;
    public List<String> selectedCourses;
    public List<String> themeOptions;
    public List<String> selectedThemes;
    public List<String> roleOptions;
    public List<String> selectedRoles;

    public int firstCounter = 0;
    public int secondCounter = 0;
    public int thirdCounter = 0;

    /**
     * True from sendApplication until either request callback runs; while it is set the submit
     * handler shows a toast and returns without sending again.
     */
    public boolean submitting;
    public ImageButton backButton;
    public EditText intro_et;
    public EditText nameEditText;
    public EditText phoneEditText;
    public TextView industryTextView;
    public TextView placeTextView;
    public TextView jobTextView;
    public TextView submitTextView;
    public TextView callPhoneTextView;
    public GridView identityGridView;
    public OptionAdapter identityAdapter;
    public GridView courseGridView;
    public OptionAdapter courseAdapter;
    public GridView themeGridView;
    public OptionAdapter themeAdapter;
    public ProgressDialog progressDialog;

    /**
     * Filled only by onActivityResult. provinceId and industryId stay 0 until a picker returns,
     * and the submit checks treat 0 as nothing chosen.
     */
    public String provinceName;
    public String cityName;
    public int provinceId;
    public int cityId;
    public Member currentUser;
    public LinearLayout linearLayout;
    /**
     * grade, course and theme are rebuilt on each submit tap from the identity, course and theme
     * selections, so selections X then Y become "X,Y".
     */
    public String grade = "";
    public int industryId;
    public int postId;
    public String course;
    public String theme;
    /**
     * Boxed flags sent to the server as the strings "true" or "false"; they are overwritten from
     * selectedRoles on every submit tap that passes the role check.
     */
    public Boolean isTeacher = false;
    public Boolean isLms = false;
    public Boolean isMzy = false;

    /**
     * Assigned in onCreate before initView, which inflates the role rows with it; it must be set
     * before any view or adapter work uses it.
     */
    public Context context;

    /**
     * The option lists must exist before initView, because the adapters and the role row keep
     * references to them rather than copies. loadGradeOptions runs last because every one of its
     * callbacks notifies identityAdapter, which initView creates. Identity options start empty and
     * are filled only by the grade request's callbacks.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_add_activity);
        // initView reads this member's name and phone, so getCurrentUser must return a non-null
        // member before this screen is created.
        currentUser = CrashApplication.getInstance().getCurrentUser();
        roleOptions = new ArrayList<>();
        selectedRoles = new ArrayList<>();
        identityOptions = new ArrayList<>();
        selectedIdentities = new ArrayList<>();
        courseOptions = new ArrayList<>();
        selectedCourses = new ArrayList<>();
        themeOptions = new ArrayList<>();
        selectedThemes = new ArrayList<>();
        roleOptions.add("讲师");
        roleOptions.add("论码师");
        roleOptions.add("密之语解析师");
        courseOptions.add("破解天赋优势");
        courseOptions.add("活用天赋优势");
        courseOptions.add("破解企业人才密码");
        courseOptions.add("AT导师顾问班");
        courseOptions.add("其他");
        courseOptions.add("尚无");
        themeOptions.add("亲子关系");
        themeOptions.add("亲密关系");
        themeOptions.add("内在关系");
        themeOptions.add("职场关系");
        themeOptions.add("客户关系");
        themeOptions.add("其他");
        context = this;
        initView();
        bindEvents();
        loadGradeOptions();
    }

    /**
     * Binds views, draws the role row with type 1 and attaches one OptionAdapter per grid. Each
     * adapter receives the activity's own lists, so later appends to identityOptions appear once
     * notifyDataSetChanged is called.
     */
    public void initView() {
        backButton = findViewById(R.id.back_btn);
        nameEditText = findViewById(R.id.name_et);
        phoneEditText = findViewById(R.id.phone_et);
        intro_et = findViewById(R.id.intro_et);
        placeTextView = findViewById(R.id.place_tv);
        jobTextView = findViewById(R.id.job_tv);
        industryTextView = findViewById(R.id.hangye_tv);
        submitTextView = findViewById(R.id.submit);
        callPhoneTextView = (TextView) findViewById(R.id.call_phone);
        identityGridView = (GridView) findViewById(R.id.gridView2);
        courseGridView = (GridView) findViewById(R.id.gridView3);
        themeGridView = (GridView) findViewById(R.id.gridView4);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        // Type 1 makes taps in this row toggle entries in selectedRoles.
        this.renderOptionList(linearLayout, 1);

        identityAdapter = new OptionAdapter(2, identityOptions, selectedIdentities);
        identityGridView.setAdapter(identityAdapter);
        courseAdapter = new OptionAdapter(3, courseOptions, selectedCourses);
        courseGridView.setAdapter(courseAdapter);
        themeAdapter = new OptionAdapter(4, themeOptions, selectedThemes);
        themeGridView.setAdapter(themeAdapter);

        // Prefills the contact fields from the current member; the user can still edit both before
        // submitting.
        nameEditText.setText(currentUser.getName());
        phoneEditText.setText(currentUser.getMobilephone());
    }

    // Lays out the role options; type picks the selection list a click toggles (1 roles, 2 identities, 3 courses, else themes)
    public final void renderOptionList(LinearLayout layout, int type) {
        // With no role options the layout is left as it is, including any rows drawn earlier.
        if (roleOptions.size() > 0) {
            int index;
            // Clears the previous rows so every redraw starts from an empty layout instead of
            // appending a second copy of each row.
            layout.removeAllViews();
            LinearLayout.LayoutParams layopt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            layopt.setMargins(0, 0, 0, 0);
            for (int i = 0; i < roleOptions.size(); i++) {
                // Labels longer than four characters get weight 0.8 instead of 1.0. Of the three
                // role labels, only the six-character third one qualifies, while the two- and
                // three-character labels keep 1.0.
                if (roleOptions.get(i).length() > 4) {
                    layopt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
                } else {
                    layopt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                }
                index = i;
                OptionViewHolder holder = new OptionViewHolder();
                // Each row is inflated fresh on every redraw; the holder is stored as its tag but
                // nothing here reads it back.
                View view = LayoutInflater.from(context).inflate(R.layout.teacher_add_item, layout, false);
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.container = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                // The icon shows the ticked drawable only when the label is currently in
                // selectedRoles, which the click handler changes before redrawing.
                if (selectedRoles.size() <= 0 || !selectedRoles.contains(roleOptions.get(index))) {
                    holder.image.setBackgroundResource(R.drawable.enroll_select_out);
                } else {
                    holder.image.setBackgroundResource(R.drawable.teacher_guide_select);
                }
                holder.title.setText(roleOptions.get(index));
                final LinearLayout redrawLayout = layout;
                // Copies the index and layout into final locals so each listener captures its own
                // row's values.
                final int optionIndex = index;
                holder.container.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Each branch toggles the tapped row's label in one selection list,
                        // removing the first equal entry if present and appending it otherwise.
                        // Branches 2 to 4 also refresh the matching grid adapter.
                        if (type == 1) {
                            if (selectedRoles.contains(roleOptions.get(optionIndex))) {
                                int n = selectedRoles.indexOf(roleOptions.get(optionIndex));
                                selectedRoles.remove(n);
                            } else {
                                selectedRoles.add(roleOptions.get(optionIndex));
                            }
                        } else if (type == 2) {
                            if (selectedIdentities.contains(roleOptions.get(optionIndex))) {
                                int n = selectedIdentities.indexOf(roleOptions.get(optionIndex));
                                selectedIdentities.remove(n);
                            } else {
                                selectedIdentities.add(roleOptions.get(optionIndex));
                            }
                            identityAdapter.notifyDataSetChanged();
                        } else if (type == 3) {
                            if (selectedCourses.contains(roleOptions.get(optionIndex))) {
                                int n = selectedCourses.indexOf(roleOptions.get(optionIndex));
                                selectedCourses.remove(n);
                            } else {
                                selectedCourses.add(roleOptions.get(optionIndex));
                            }
                            courseAdapter.notifyDataSetChanged();
                        } else {
                            if (selectedThemes.contains(roleOptions.get(optionIndex))) {
                                int n = selectedThemes.indexOf(roleOptions.get(optionIndex));
                                selectedThemes.remove(n);
                            } else {
                                selectedThemes.add(roleOptions.get(optionIndex));
                            }
                            themeAdapter.notifyDataSetChanged();
                        }
                        // Rebuilds the whole row after the toggle so every icon matches the
                        // updated selection.
                        TeacherAddActivity.this.renderOptionList(redrawLayout, type);
                    }
                });
                view.setTag(holder);
                layout.addView(view, layopt);
            }
        }
    }

    /**
     * Dispatches on resultCode only. Result code 1 carries the region extras pName, cName, pId and
     * cId, and result code 2 carries professionName, postName, pId and postId. Request codes are
     * not compared. Any other result code, including a cancel, which is 0, changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data != null) {
                placeTextView.setText(data.getStringExtra("pName").toString() + " " + data.getStringExtra("cName").toString());
                placeTextView.setTextColor(Color.parseColor("#333333"));
                provinceName = data.getStringExtra("pName").toString();
                cityName = data.getStringExtra("cName").toString();
                // Missing int extras read as 0, which keeps the region check on submit failing.
                cityId = data.getIntExtra("cId", 0);
                provinceId = data.getIntExtra("pId", 0);
            }
        } else if (resultCode == 2) {
            if (data != null) {
                industryTextView.setText(data.getStringExtra("professionName").toString() + " " + data.getStringExtra("postName").toString());
                industryTextView.setTextColor(Color.parseColor("#333333"));
                // The industry reply also uses the key pId, and here it is stored as industryId
                // rather than provinceId.
                industryId = data.getIntExtra("pId", 0);
                postId = data.getIntExtra("postId", 0);
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity. Both
     * request callbacks post what = 1 to close the progress dialog there if it is showing, and
     * other what values are ignored.
     */
    public Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
        }
    };

    public void onStart() {
        super.onStart();
        // Countly session tracking needs onStart here paired with onStop below.
        Countly.sharedInstance().onStart(this);
    }

    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Wires the click handlers. The region and industry pickers are started for a result, and
     * their answers reach onActivityResult, which reads the result code rather than the request
     * code.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TeacherAddActivity.this.finish();
            }
        });
        placeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the region picker with extra form 1 and request code 11.
                Intent intent = new Intent(TeacherAddActivity.getContext(TeacherAddActivity.this), EditProvinceActivity.class);
                intent.putExtra("form", 1);
                TeacherAddActivity.this.startActivityForResult(intent, 11);
            }
        });
        jobTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        industryTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the industry picker with extra form 2 and request code 2.
                Intent intent = new Intent(TeacherAddActivity.getContext(TeacherAddActivity.this), EditIndustryActivity.class);
                intent.putExtra("form", 2);
                TeacherAddActivity.this.startActivityForResult(intent, 2);
            }
        });
        callPhoneTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dials the fixed service number once CALL_PHONE is granted, or starts the
                // permission flow first.
                TeacherAddActivity.this.requestCallPermission("4001234567");
            }
        });
        submitTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Guards against a second send while a request is pending; see submitting.
                if (TeacherAddActivity.this.submitting) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "正在提交申请，请勿重复提交", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Validation stops at the first failure with a toast. It checks, in order, roles,
                // name, phone, region, industry, identities, courses, themes and introduction.
                if (selectedRoles.size() == 0) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "选择您希望成为的角色", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Role flags are set before the remaining checks from the current selection, so
                // each tap reflects what is selected now.
                TeacherAddActivity.setTeacher(TeacherAddActivity.this, TeacherAddActivity.this.selectedRoles.contains("讲师"));
                TeacherAddActivity.setLms(TeacherAddActivity.this, TeacherAddActivity.this.selectedRoles.contains("论码师"));
                TeacherAddActivity.setMzy(TeacherAddActivity.this, TeacherAddActivity.this.selectedRoles.contains("密之语解析师"));
                if ("".equals(TeacherAddActivity.this.nameEditText.getText().toString().trim())) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "请填写姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(TeacherAddActivity.this.phoneEditText.getText().toString().trim())) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "请填写联系方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TeacherAddActivity.this.provinceId == 0) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "请选择所在地区", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TeacherAddActivity.this.industryId == 0) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "请选择从事的行业", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedIdentities.size() == 0) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "选择您目前的身份", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Joins selections with commas in tap order. Identities tapped as A then B give
                // "A,B", and a single selection gives just "A". grade is reset first so a previous
                // tap's value cannot linger in the join.
                TeacherAddActivity.this.grade = "";
                for (int i = 0; i < selectedIdentities.size(); i++) {
                    if (i == 0) {
                        TeacherAddActivity.this.grade = selectedIdentities.get(i);
                        continue;
                    }
                    TeacherAddActivity.this.grade = TeacherAddActivity.this.grade + "," + selectedIdentities.get(i);
                }
                if (selectedCourses.size() == 0) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "选择您已参加过的AT课程", Toast.LENGTH_SHORT).show();
                    return;
                }
                TeacherAddActivity.this.course = "";
                for (int j = 0; j < selectedCourses.size(); j++) {
                    if (j == 0) {
                        TeacherAddActivity.this.course = selectedCourses.get(j);
                        continue;
                    }
                    TeacherAddActivity.this.course = TeacherAddActivity.this.course + "," + selectedCourses.get(j);
                }
                if (selectedThemes.size() == 0) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "选择您感兴趣的主题", Toast.LENGTH_SHORT).show();
                    return;
                }
                TeacherAddActivity.this.theme = "";
                for (int j = 0; j < selectedThemes.size(); j++) {
                    if (j == 0) {
                        TeacherAddActivity.this.theme = selectedThemes.get(j);
                        continue;
                    }
                    TeacherAddActivity.this.theme = TeacherAddActivity.this.theme + "," + selectedThemes.get(j);
                }
                // This check runs after the joins, so grade, course and theme may already be
                // updated when it fails; the next tap rebuilds them anyway.
                if ("".equals(TeacherAddActivity.this.intro_et.getText().toString().trim())) {
                    Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "请自我介绍", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only after every check above has passed.
                TeacherAddActivity.this.sendApplication();
            }
        });
    }

    /**
     * On Android 6.0 and later, a missing CALL_PHONE grant triggers a runtime request and dialing
     * waits for onRequestPermissionsResult; with the grant present it dials at once. On earlier
     * versions, if the system says a rationale should be shown, it opens this app's settings
     * details page instead of asking. Otherwise it requests the permission with code 1.
     */
    public void requestCallPermission(String phoneNumber) {
        String call_phone = "android.permission.CALL_PHONE";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, call_phone) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{call_phone};
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                dialPhone(phoneNumber);
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, call_phone) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, call_phone)) {
                    Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", TeacherAddActivity.this.getPackageName(), null));
                    startActivity(intent);
                } else {
                    String[] permissions = new String[]{call_phone};
                    ActivityCompat.requestPermissions((Activity) context, permissions, 1);
                }
            } else {
                dialPhone(phoneNumber);
            }
        }
    }


    /**
     * Reuses one dialog across submits. It is not cancelable, so the user cannot close it while
     * the request is pending, and dismissHandler closes it from either callback.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    /**
     * Records a SUBMIT_APPLY analytics event with the app version and platform, shows the progress
     * dialog, then posts the form as string parameters. Ids go as decimal strings and the role
     * flags as "true" or "false". The anonymous AuthRequest subclass supplies the two callbacks,
     * and both clear submitting and ask dismissHandler to close the dialog.
     */
    public final void sendApplication() {
        Map<String, Object> log = new HashMap<>();
        log.put("appVersion", "Android" + CrashApplication.version);
        log.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("SUBMIT_APPLY", log, 1);
        showDialg();
        Map<String, String> params = new HashMap<>();
        // The user id comes from the application object, not from currentUser.
        params.put("userId", "" + CrashApplication.getInstance().getUid());
        params.put("name", this.nameEditText.getText().toString());
        params.put("mobilephone", this.phoneEditText.getText().toString().trim());
        params.put("industry", "" + this.industryId);
        params.put("industry_ext", "" + this.postId);
        params.put("introduction", this.intro_et.getText().toString().trim());
        params.put("provinceId", "" + this.provinceId);
        params.put("province", this.provinceName);
        params.put("cityId", "" + this.cityId);
        params.put("city", this.cityName);
        params.put("course", this.course);
        params.put("theme", this.theme);
        params.put("grade", this.grade);
        params.put("isLms", "" + this.isLms);
        params.put("isTeacher", "" + this.isTeacher);
        params.put("isMzy", "" + this.isMzy);
        // Set before the request object is created so any tap during sending meets the guard in
        // the submit handler.
        this.submitting = true;
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/guide/apply/save");
        new AuthRequest(context, Request.Method.POST, url, "guide_apply_save", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                TeacherAddActivity.this.submitting = false;
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, Boolean.valueOf(true)));
                Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "添加失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                TeacherAddActivity.this.submitting = false;
                Log.i("result=", result);
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, Boolean.valueOf(true)));
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 0 means accepted: a toast is shown and the screen closes. Any other
                    // code shows the server's message and keeps the form open for another try. A
                    // body that is not JSON or lacks code is only logged, and the dialog has
                    // already been dismissed.
                    if (code == 0) {
                        Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), "申请已成功提交，请等待", Toast.LENGTH_SHORT).show();
                        TeacherAddActivity.this.finish();
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches identity labels and appends them to identityOptions. On a network error, a non-zero
     * code or a parse failure it appends four built-in labels instead. Runs once from onCreate
     * after identityAdapter exists, since every path notifies it.
     */
    public final void loadGradeOptions() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/guide/apply/get/grade");
        Log.e("TAG", "requsetData: " + url);
        new AuthRequest(context, Request.Method.GET, url, "guide_apply_grade", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                TeacherAddActivity.this.identityOptions.add("学员");
                TeacherAddActivity.this.identityOptions.add("长老");
                TeacherAddActivity.this.identityOptions.add("宣扬大使");
                TeacherAddActivity.this.identityOptions.add("其他");
                identityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String msg) {
                Log.i("TAG", "onMySuccess: " + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject json = new JSONObject(msg);
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Ignores fields the Datadictionary class does not declare, so extra
                        // server fields do not fail parsing; only each entry's name is kept.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // Entries are read from data.list; a list of three objects appends three
                        // labels in server order.
                        JSONArray dataArray = json.getJSONObject("data").getJSONArray("list");
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject object = dataArray.getJSONObject(j);
                            Datadictionary datadictionary = objectMapper.readValue(object.toString(), Datadictionary.class);
                            TeacherAddActivity.this.identityOptions.add(datadictionary.getName());
                        }
                        identityAdapter.notifyDataSetChanged();
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(TeacherAddActivity.getContext(TeacherAddActivity.this), message, Toast.LENGTH_SHORT).show();
                        TeacherAddActivity.this.identityOptions.add("学员");
                        TeacherAddActivity.this.identityOptions.add("长老");
                        TeacherAddActivity.this.identityOptions.add("宣扬大使");
                        TeacherAddActivity.this.identityOptions.add("其他");
                        identityAdapter.notifyDataSetChanged();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    TeacherAddActivity.this.identityOptions.add("学员");
                    TeacherAddActivity.this.identityOptions.add("长老");
                    TeacherAddActivity.this.identityOptions.add("宣扬大使");
                    TeacherAddActivity.this.identityOptions.add("其他");
                    identityAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Only request code 1 is handled. A grant dials the same fixed number as the call button. A
     * denial, or an empty result from an interrupted request, shows the permission_disabled
     * string.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone("4001234567");
                } else {
                    Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, which both callers confirm first.
     */
    public final void dialPhone(String phoneNumber) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }


    /**
     * Caches one role row's views; renderOptionList stores it as the row's tag.
     */
    public class OptionViewHolder {
        public ImageView image;
        public TextView title;
        public RelativeLayout container;
    }

    /**
     * Backs one grid. items and selectedItems are the activity's own lists, so toggles here change
     * what the submit handler reads. type picks which activity list a tap edits and which adapter
     * refreshes, using the same codes as renderOptionList.
     */
    public class OptionAdapter extends BaseAdapter {
        public List<String> items;
        public List<String> selectedItems;
        public int type;


        public OptionAdapter(int type, List<String> items, List<String> selectedItems) {
            this.items = items;
            this.selectedItems = selectedItems;
            this.type = type;
        }

        /**
         * Static pass-throughs that the click listener in getView uses to reach this adapter's
         * lists.
         */
        public static List<String> getItems(OptionAdapter adapter) {
            return adapter.items;
        }

        public static List<String> getSelectedItems(OptionAdapter adapter) {
            return adapter.selectedItems;
        }


        /**
         * The grid size follows items at call time, so appends to the shared list show after
         * notifyDataSetChanged.
         */
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its tag holder and inflates only when convertView is null.
         * It then refreshes icon, label and listener for the new position. The listener is
         * replaced on every bind, so it always captures the position currently shown rather than
         * one from an earlier use of the row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            OptionItemHolder holder;
            if (convertView == null) {
                holder = new OptionItemHolder();
                view = LayoutInflater.from(TeacherAddActivity.getContext(TeacherAddActivity.this)).inflate(R.layout.teacher_add_item, parent, false);
                holder.icon = (ImageView) view.findViewById(R.id.image);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.container = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (OptionItemHolder) view.getTag();
            }
            // Selected rows get the ticked drawable; the size check short-circuits when nothing is
            // selected.
            if (selectedItems.size() > 0 && selectedItems.contains(this.items.get(position))) {
                holder.icon.setBackgroundResource(R.drawable.teacher_guide_select);
            } else {
                holder.icon.setBackgroundResource(R.drawable.enroll_select_out);
            }
            holder.titleView.setText(this.items.get(position));
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Type 1 toggles this adapter's selectedItems. Types 2 to 4 toggle the
                    // activity's identity, course or theme list, which are the same objects as
                    // selectedItems for those adapters, then refresh the matching adapter so the
                    // icon redraws.
                    if (OptionAdapter.this.type == 1) {
                        if (OptionAdapter.getSelectedItems(OptionAdapter.this).contains(OptionAdapter.getItems(OptionAdapter.this).get(position))) {
                            int n = OptionAdapter.getSelectedItems(OptionAdapter.this).indexOf(OptionAdapter.getItems(OptionAdapter.this).get(position));
                            OptionAdapter.getSelectedItems(OptionAdapter.this).remove(n);
                        } else {
                            OptionAdapter.getSelectedItems(OptionAdapter.this).add(OptionAdapter.getItems(OptionAdapter.this).get(position));
                        }
                    } else if (OptionAdapter.this.type == 2) {
                        if (getActivity().selectedIdentities.contains(OptionAdapter.getItems(OptionAdapter.this).get(position))) {
                            int n = getActivity().selectedIdentities.indexOf(OptionAdapter.getItems(OptionAdapter.this).get(position));
                            selectedIdentities.remove(n);
                        } else {
                            getActivity().selectedIdentities.add(OptionAdapter.getItems(OptionAdapter.this).get(position));
                        }
                        TeacherAddActivity.getIdentityAdapter(TeacherAddActivity.this).notifyDataSetChanged();
                    } else if (OptionAdapter.this.type == 3) {
                        if (getActivity().selectedCourses.contains(OptionAdapter.getItems(OptionAdapter.this).get(position))) {
                            int n = getActivity().selectedCourses.indexOf(OptionAdapter.getItems(OptionAdapter.this).get(position));
                            selectedCourses.remove(n);
                        } else {
                            getActivity().selectedCourses.add(OptionAdapter.getItems(OptionAdapter.this).get(position));
                        }
                        TeacherAddActivity.getCourseAdapter(TeacherAddActivity.this).notifyDataSetChanged();
                    } else {
                        if (getActivity().selectedThemes.contains(OptionAdapter.getItems(OptionAdapter.this).get(position))) {
                            int n = getActivity().selectedThemes.indexOf(OptionAdapter.getItems(OptionAdapter.this).get(position));
                            selectedThemes.remove(n);
                        } else {
                            getActivity().selectedThemes.add(OptionAdapter.getItems(OptionAdapter.this).get(position));
                        }
                        TeacherAddActivity.getThemeAdapter(TeacherAddActivity.this).notifyDataSetChanged();
                    }
                }
            });
            return view;
        }

        /**
         * Gives the listener a short path to the outer activity's fields.
         */
        final TeacherAddActivity getActivity() {
            return TeacherAddActivity.this;
        }

        /**
         * Caches one grid row's views, stored as the tag of a recycled row.
         */
        public class OptionItemHolder {
            public ImageView icon;
            public RelativeLayout container;
            public TextView titleView;
        }
    }

    /**
     * Pass-through accessors follow. The three role setters are the ones the submit handler uses
     * to record which roles are selected.
     */
    public static void setTeacher(TeacherAddActivity activity, Boolean value) {
        activity.isTeacher = value;
    }

    public static void setLms(TeacherAddActivity activity, Boolean value) {
        activity.isLms = value;
    }

    public static void setMzy(TeacherAddActivity activity, Boolean value) {
        activity.isMzy = value;
    }

    /**
     * Writes the same flag the submit guard and the request callbacks use.
     */
    public static void setSubmitting(TeacherAddActivity activity, boolean value) {
        activity.submitting = value;
    }

    public static boolean isSubmitting(TeacherAddActivity activity) {
        return activity.submitting;
    }

    /**
     * Returns the context assigned in onCreate; it is null before onCreate runs.
     */
    public static Context getContext(TeacherAddActivity activity) {
        return activity.context;
    }

    public static EditText getNameEditText(TeacherAddActivity activity) {
        return activity.nameEditText;
    }

    public static EditText getPhoneEditText(TeacherAddActivity activity) {
        return activity.phoneEditText;
    }

    /**
     * Returns 0 until the region picker has answered with result code 1.
     */
    public static int getProvinceId(TeacherAddActivity activity) {
        return activity.provinceId;
    }

    /**
     * Returns 0 until the industry picker has answered with result code 2.
     */
    public static int getIndustryId(TeacherAddActivity activity) {
        return activity.industryId;
    }

    /**
     * Used by the grid click listener to refresh the identity grid after a toggle.
     */
    public static OptionAdapter getIdentityAdapter(TeacherAddActivity activity) {
        return activity.identityAdapter;
    }

    public static OptionAdapter getCourseAdapter(TeacherAddActivity activity) {
        return activity.courseAdapter;
    }

    public static OptionAdapter getThemeAdapter(TeacherAddActivity activity) {
        return activity.themeAdapter;
    }

    /**
     * Overwritten by the next submit tap, which rebuilds course from selectedCourses.
     */
    public static void setCourse(TeacherAddActivity activity, String value) {
        activity.course = value;
    }

    public static String getCourse(TeacherAddActivity activity) {
        return activity.course;
    }

    /**
     * Sets the same field the submit handler fills by joining selectedThemes.
     */
    public static void setThemeName(TeacherAddActivity activity, String value) {
        activity.theme = value;
    }

    public static String getThemeName(TeacherAddActivity activity) {
        return activity.theme;
    }

    public static EditText getIntroEditText(TeacherAddActivity activity) {
        return activity.intro_et;
    }

    /**
     * Null until showDialg has run once.
     */
    public static ProgressDialog getProgressDialog(TeacherAddActivity activity) {
        return activity.progressDialog;
    }

    /**
     * Redraws the given layout with the given type, the same as calling renderOptionList directly.
     */
    public static void refreshOptionList(TeacherAddActivity activity, LinearLayout layout, int type) {
        activity.renderOptionList(layout, type);
    }

    /**
     * Sends at once without the submit button's checks or its submitting guard. course, theme and
     * grade hold whatever the last submit tap left, or their initial values if no tap got that
     * far.
     */
    public static void submitApplication(TeacherAddActivity activity) {
        activity.sendApplication();
    }
}
