/*
 * Presents a booking form for the guide named by the launching intent's "id" and "name" extras,
 * prefills contact fields from the current user, and posts the form to the server once every check
 * passes. Theme options are fetched as a dictionary by getList and shown through DictionaryAdapter
 * in a single-choice dialog. Audience options are a fixed list shown through CategoryAdapter, with
 * the multi-select state kept in selectedCategories and mirrored as text into objectView. Dates
 * come back from TeacherOrderGuideDialogActivity and the place from EditProvinceActivity through
 * onActivityResult, and the submit handler later reads them from the views and fields. The
 * submitting flag and a progress dialog, closed through handler message 1, block repeat
 * submissions while the save request is pending.
 */
package net.syrivik.mima96.activity.teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.FadeInDisplayListener;
import app.util.AuthRequest;
import app.util.UrlBuilder;
import app.util.SystemUtils;

import app.common.DateUtils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EditProvinceActivity;
import net.syrivik.mima96.domain.Datadictionary;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All listeners, dialogs and both adapters read and write the fields below directly, so a change
 * to one selection field affects the validation in the submit handler, the request parameters in
 * submitOrder and the checkmarks the adapters draw.
 */
public class TeacherOrderGuideSubmitActivity extends Activity {
    private Context context;
    /**
     * Comes from the "id" extra, or 0 when the extra is absent; submitOrder sends it as the
     * guideId string.
     */
    private int guideId;
    private String guideName;

    private ImageButton backButton;
    private ImageView historyButton;
    private TextView guideNameView;
    private EditText contacterEt;
    private EditText phoneEt;
    private EditText companyEt;
    private TextView themeView;
    private EditText themeEt;
    /**
     * Set to true in dialog2 when the chosen theme is named "其他", and then the submit handler
     * requires themeEt to be filled. It stays null until the first theme pick, but the submit
     * handler reaches it only after categoryId is non-empty, and dialog2 assigns it whenever it
     * sets categoryId.
     */
    private Boolean themeOther;
    private TextView objectView;
    private EditText objectEt;
    /**
     * True while "其他" is among the selected audiences, which is also when objectEt is visible;
     * dialog3 assigns it on every audience tap.
     */
    private Boolean objectOther;
    private EditText numberEt;
    private TextView timeStartView;
    private TextView timeEndView;
    private EditText durationEt;
    private TextView placeView;
    private EditText remarkEt;
    private TextView submitView;
    private TextView callPhoneView;

    /**
     * Theme entries from getList; a later fetch skips entries that Datadictionary.equals finds
     * already present, and the list is never cleared.
     */
    public List<Datadictionary> dictionaries = new ArrayList<>();
    /**
     * Fixed audience options filled in onCreate; their order is the row order in dialog3.
     */
    public List<String> categoryNames = new ArrayList<>();
    /**
     * Audience names the user picked. Every update in dialog3 and watcher2 keeps "其他" as the last
     * element, so display strings can drop it and append objectEt's free text instead.
     */
    public List<String> selectedCategories = new ArrayList<>();

    /**
     * Shared by dialog(), dialog2() and dialog3(). Each call replaces it, so the dismiss calls in
     * item and button listeners act on whichever dialog was created most recently.
     */
    private AlertDialog dialog;
    private View dialogView;

    private ListView dictionaryListView;
    private DictionaryAdapter dictionaryAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * Id of the selected theme entry; "" means none, which the submit handler rejects and dialog2
     * restores when the selected entry is tapped again.
     */
    private String categoryId = "";

    /**
     * Date parts of the last picker results, without the 年/月/日 suffixes; they are sent back to the
     * picker as its initial value when it is reopened.
     */
    private String startYear;
    private String startMonth;
    private String startDay;
    private String endYear;
    private String endMonth;
    private String endDay;
    /**
     * Filled from EditProvinceActivity's result. A blank provinceName blocks submit, and
     * submitOrder sends both ids and both names.
     */
    private int provinceId;
    private int cityId;
    private String provinceName;
    private String cityName;
    /**
     * Set true in submitOrder and reset in both request callbacks; while true, the submit handler
     * only shows a toast.
     */
    public boolean submitting = false;
    private ProgressDialog progressDialog;
    /**
     * Message what 1, posted from both save callbacks, closes the progress dialog opened by
     * showDialg; the message's obj is ignored.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_order_guide_activity);
        // The audience names must exist before bindViews creates categoryAdapter, since that
        // adapter reads categoryNames for its rows.
        categoryNames.add("企业经营者");
        categoryNames.add("高管");
        categoryNames.add("中层主管");
        categoryNames.add("团队成员");
        categoryNames.add("其他");
        guideId = getIntent().getIntExtra("id",0);
        guideName = getIntent().getStringExtra("name");
        context = TeacherOrderGuideSubmitActivity.this;
        // bindViews must run before bindListeners, because the listeners attach to the views found
        // there. getList(0) preloads the theme dictionary without opening the theme dialog.
        bindViews();
        bindListeners();
        getList(0);
    }

    private void bindViews(){
        backButton = (ImageButton) findViewById(R.id.back_btn);
        historyButton = (ImageView) findViewById(R.id.history);
        guideNameView = (TextView) findViewById(R.id.guide_name);
        guideNameView.setText(guideName);
        contacterEt = (EditText) findViewById(R.id.contacter_et);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        companyEt = (EditText) findViewById(R.id.company_et);
        themeView = (TextView) findViewById(R.id.theme);
        themeEt = (EditText) findViewById(R.id.theme_et);
        // Both watchers also write into themeView and objectView, so these views must already be
        // bound when the watchers are attached.
        themeEt.addTextChangedListener(watcher);
        objectView = (TextView) findViewById(R.id.object);
        objectEt = (EditText) findViewById(R.id.object_et);
        objectEt.addTextChangedListener(watcher2);
        numberEt = (EditText) findViewById(R.id.number_et);
        timeStartView = (TextView) findViewById(R.id.time_start);
        timeEndView = (TextView) findViewById(R.id.time_end);
        durationEt = (EditText) findViewById(R.id.duration_et);
        placeView = (TextView) findViewById(R.id.place);
        remarkEt = (EditText) findViewById(R.id.remark_et);
        submitView = (TextView) findViewById(R.id.submit);
        callPhoneView = (TextView) findViewById(R.id.call_phone);

        // Prefill from the logged-in user; the submit handler still rejects these fields if the
        // user clears them.
        contacterEt.setText(CrashApplication.getInstance().getCurrentUser().getName());
        phoneEt.setText(CrashApplication.getInstance().getCurrentUser().getMobilephone());
        companyEt.setText(CrashApplication.getInstance().getCurrentUser().getCompanyname());

        // categoryAdapter is created eagerly, while dictionaryAdapter appears only after a
        // successful, non-empty getList; the theme click relies on that null check to decide
        // whether to fetch.
        categoryAdapter = new CategoryAdapter();
    }

    private void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeacherOrderGuideSubmitActivity.this, TeacherOrderGuideListActivity.class);
                startActivity(intent);
            }
        });


        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order, and the first one that fails shows its toast and
                // returns, so each tap reports at most one problem.
                if(submitting){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "正在预约中，请勿重复提交",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(contacterEt.getText().toString().trim())){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请填写联系人",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(phoneEt.getText().toString().trim())){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请填写联系电话",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(companyEt.getText().toString().trim())){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请填写公司",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(categoryId)){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请选择开课主题",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(themeOther && "".equals(themeEt.getText().toString().trim())){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请填写开课主题",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(selectedCategories.size()==0){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请选择上课对象",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Free text is required only when "其他" is the single audience; if other audiences
                // are also selected, an empty objectEt is accepted.
                if(selectedCategories.size()==1&&objectOther
                        && "".equals(objectEt.getText().toString().trim())){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请填写上课对象",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(numberEt.getText().toString().trim())){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请填写上课人数",Toast.LENGTH_SHORT).show();
                    return;
                }
                // "请选择" is the date views' text until onActivityResult writes a picked date, so
                // comparing against it detects a date that was never chosen.
                if("请选择".equals(timeStartView.getText().toString().trim())){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请填写开课时间",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("请选择".equals(timeEndView.getText().toString().trim())){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请填写结束时间",Toast.LENGTH_SHORT).show();
                    return;
                }
                // checkTimeRange shows its own toast when it fails.
                if(!checkTimeRange()) return;
                if(StringUtils.isBlank(provinceName)){
                    Toast.makeText(TeacherOrderGuideSubmitActivity.this, "请选择上课地点",Toast.LENGTH_SHORT).show();
                    return;
                }
                submitOrder();
            }
        });

        themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null adapter means the preload in onCreate failed, returned no entries or has
                // not finished yet; flag 1 makes getList open dialog2 once it succeeds.
                if(dictionaryAdapter==null){
                    getList(1);
                }else{
                    dialog2();
                }

            }
        });

        objectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog3();
            }
        });

        timeStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeacherOrderGuideSubmitActivity.this, TeacherOrderGuideDialogActivity.class);
                // The picker starts on today's date until a start date has been chosen, and
                // afterwards on that date. The values carry 年/月/日 suffixes, and onActivityResult
                // expects the returned "result" extra in the same form.
                if(StringUtils.isBlank(startYear) || StringUtils.isBlank(startMonth) || StringUtils.isBlank(startDay)){
                    Calendar calendar = Calendar.getInstance();
                    intent.putExtra("year", DateUtils.formatWithPattern(calendar.getTime(), "yyyy")+"年");
                    intent.putExtra("month", DateUtils.formatWithPattern(calendar.getTime(), "MM")+"月");
                    intent.putExtra("day", DateUtils.formatWithPattern(calendar.getTime(), "dd") + "日");
                }else{
                    intent.putExtra("year", startYear + "年");
                    intent.putExtra("month", startMonth + "月");
                    intent.putExtra("day", startDay + "日");
                }
                // Index 1 marks the start date for the picker; request code 1 routes its result in
                // onActivityResult.
                intent.putExtra("index", 1);
                startActivityForResult(intent,1);
            }
        });

        timeEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeacherOrderGuideSubmitActivity.this, TeacherOrderGuideDialogActivity.class);
                if(StringUtils.isBlank(endYear) || StringUtils.isBlank(endMonth) || StringUtils.isBlank(endDay)){
                    Calendar calendar = Calendar.getInstance();
                    intent.putExtra("year", DateUtils.formatWithPattern(calendar.getTime(), "yyyy")+"年");
                    intent.putExtra("month", DateUtils.formatWithPattern(calendar.getTime(), "MM")+"月");
                    intent.putExtra("day", DateUtils.formatWithPattern(calendar.getTime(), "dd") + "日");
                }else{
                    intent.putExtra("year", endYear + "年");
                    intent.putExtra("month", endMonth + "月");
                    intent.putExtra("day", endDay + "日");
                }
                // Index 2 and request code 2 mark the end date; its result fills the end fields
                // and timeEndView.
                intent.putExtra("index", 2);
                startActivityForResult(intent,2);
            }
        });

        placeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeacherOrderGuideSubmitActivity.this, EditProvinceActivity.class);
                // Passes "form" 3 to EditProvinceActivity; the chosen place comes back under
                // request code 3 with the pName, cName, pId and cId extras.
                intent.putExtra("form", 3);
                startActivityForResult(intent, 3);
            }
        });

        callPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialViaTelephony("4000000000");
            }
        });

    }

    /**
     * Compares start and end as year, then month, then day, and fails only when the end is
     * strictly earlier, so equal dates pass. For example, with equal years, start month 5 and end
     * month 4, it returns false without checking days, even though day 10 is before day 30. It
     * returns true when the years or months differ in the right direction.
     */
    private boolean checkTimeRange() {
        String startStr = timeStartView.getText().toString();
        String[] startStrs = startStr.trim().split("-");
        // The submit handler calls this only after both views differ from the placeholder, which
        // means onActivityResult wrote them in "Y-M-D" form, so each split gives three integers
        // for parseInt.
        int start1 = Integer.parseInt(startStrs[0]);
        int start2 = Integer.parseInt(startStrs[1]);
        int start3 = Integer.parseInt(startStrs[2]);
        String endStr = timeEndView.getText().toString();
        String[] endStrs = endStr.trim().split("-");
        int end1 = Integer.parseInt(endStrs[0]);
        int end2 = Integer.parseInt(endStrs[1]);
        int end3 = Integer.parseInt(endStrs[2]);
        if(start1 > end1){
            Toast.makeText(context, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            return false;
        }else if(start1==end1){
            if(start2>end2){
                Toast.makeText(context, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                return false;
            }else if(start2==end2){
                if(start3>end3){
                    Toast.makeText(context, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    // Dials through the hidden ITelephony interface obtained by reflection
    private void dialViaTelephony(String number) {
        Method getITelephonyMethod = null;
        try {
            // getITelephony is a non-public TelephonyManager method, so it must be made accessible
            // before it is invoked.
            getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Without the method, the system dialer is opened instead.
        if (getITelephonyMethod == null) {
            SystemUtils.openDialer(TeacherOrderGuideSubmitActivity.this, number);
            return;
        }
        Object ITelephony = null;
        try {
            // "phone" is the value of Context.TELEPHONY_SERVICE. Reflection failures are printed
            // and the system dialer is opened instead.
            ITelephony = getITelephonyMethod.invoke(((TelephonyManager) getSystemService("phone")));
            // dial(String) is looked up on the runtime class of the returned object and invoked
            // with the number.
            Method dial = ITelephony.getClass().getDeclaredMethod("dial", String.class);
            dial.invoke(ITelephony, number);
            // Returning here skips the dialer fallback after a successful reflective dial.
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        SystemUtils.openDialer(TeacherOrderGuideSubmitActivity.this, number);
    }

    /**
     * Records a Countly event first, then opens the progress dialog, sets submitting and posts
     * every form field as a string parameter. Int fields are turned into strings by concatenation,
     * so a place that was never picked sends ids of "0".
     */
    private void submitOrder(){
        Map<String, Object> map = new HashMap<>();
        map.put("appVersion", "Android" + CrashApplication.version);
        map.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("ORDER_COURSE_SUBMIT", map, 1);

        showDialg();
        submitting = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("guideId", ""+guideId);
        params.put("userId", ""+CrashApplication.getInstance().getUid());
        // The contact name is sent untrimmed, unlike the other text fields.
        params.put("name", contacterEt.getText().toString());
        params.put("mobilephone", phoneEt.getText().toString().trim());
        params.put("companyname", companyEt.getText().toString().trim());
        // The title is themeView's text, which is either the chosen dictionary name or, for "其他",
        // the free text that watcher copies from themeEt.
        params.put("title", themeView.getText().toString());
        params.put("categoryId", ""+categoryId);
        // The target is objectView's comma-joined display string, built by dialog3 and watcher2,
        // rather than the selectedCategories list.
        params.put("target", objectView.getText().toString().trim());
        params.put("num", numberEt.getText().toString().trim());
        // Both dates are sent as displayed, in "Y-M-D" form.
        params.put("startdate", timeStartView.getText().toString());
        params.put("enddate", timeEndView.getText().toString());
        params.put("duration", durationEt.getText().toString().trim());
        params.put("provinceId", ""+provinceId);
        params.put("province", provinceName);
        params.put("cityId", ""+cityId);
        params.put("city", cityName);
        params.put("remark", remarkEt.getText().toString().trim());
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/requirement/save");
        new AuthRequest(context, Request.Method.POST, url, "order_guide_save",params, "", false){
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Both callbacks clear submitting and post message 1 before anything else, so the
                // progress dialog closes and resubmission becomes possible whatever the outcome.
                submitting = false;
                handler.sendMessage(handler.obtainMessage(1, true));
                Toast.makeText(TeacherOrderGuideSubmitActivity.this, "预约失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                submitting = false;
                handler.sendMessage(handler.obtainMessage(1, true));
                try{
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");

                    // Code 0 opens the success dialog, and any other code shows the server's
                    // message. A JSON parse failure is only printed, which leaves the form open
                    // and unlocked.
                    if(code==0){
                        dialog();
                    }else{
                        Toast.makeText(TeacherOrderGuideSubmitActivity.this, object.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Success dialog; its confirm button opens the booking list and finishes this activity, so
     * going back does not return to the submitted form.
     */
    public void dialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.teacher_order_guide_dialog, null);
        TextView dialogContent = (TextView) dialogView.findViewById(R.id.content);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeacherOrderGuideSubmitActivity.this, TeacherOrderGuideListActivity.class);
                startActivity(intent);
                dialog.dismiss();
                TeacherOrderGuideSubmitActivity.this.finish();
            }
        });
        // setContentView runs after show() because AlertDialog installs its own layout when it is
        // first shown, which would replace a view set earlier.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Single-choice theme picker bound to the shared dictionaryAdapter; the layout's confirm
     * button is hidden because an item tap both decides and closes the dialog.
     */
    public void dialog2() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.teacher_order_guide_dialog2, null);
        dictionaryListView = (ListView) dialogView.findViewById(R.id.listView);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        sure.setVisibility(View.GONE);
        dictionaryListView.setAdapter(dictionaryAdapter);
        dictionaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Datadictionary obj = dictionaries.get(position);
                // Tapping the current theme clears the selection and all theme state, and then
                // returns before dismiss, so the dialog stays open for a new pick.
                if(categoryId.equals(obj.getId())){
                    categoryId = "";
                    themeOther = false;
                    themeView.setText("请选择");
                    themeEt.setText("");
                    themeView.setTextColor(Color.parseColor("#D0D0D0"));
                    themeEt.setVisibility(View.GONE);
                    dictionaryAdapter.notifyDataSetChanged();
                    return;
                }
                categoryId = obj.getId();
                // Choosing "其他" keeps the placeholder in themeView and shows themeEt; the watcher
                // copies typed text into themeView, which becomes the submitted title.
                if("其他".equals(obj.getName())){
                    themeOther = true;
                    themeEt.setVisibility(View.VISIBLE);
                    themeView.setText("请选择");
                    themeView.setTextColor(Color.parseColor("#D0D0D0"));
                }else{
                    themeOther = false;
                    themeEt.setText("");
                    themeEt.setVisibility(View.GONE);
                    themeView.setText(obj.getName());
                    themeView.setTextColor(Color.parseColor("#888888"));
                }

                // notifyDataSetChanged moves the checkmark drawn by DictionaryAdapter to the row
                // whose id now equals categoryId.
                dictionaryAdapter.notifyDataSetChanged();
                dialog.dismiss();

            }
        });
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Multi-select audience picker with four cases: deselect "其他", deselect a regular name, select
     * "其他" and select a regular name. Each case rebuilds objectView's comma-joined text and keeps
     * "其他" last in selectedCategories.
     */
    public void dialog3(){
        dialogView = LayoutInflater.from(context).inflate(R.layout.teacher_order_guide_dialog2, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(selectedCategories.contains(categoryNames.get(position))){
                    if("其他".equals(categoryNames.get(position))){
                        int j = selectedCategories.indexOf(categoryNames.get(position));
                        selectedCategories.remove(j);
                        objectOther = false;
                        objectEt.setText("");
                        objectEt.setVisibility(View.GONE);
                        // Joins the remaining names with commas, so ["高管","团队成员"] becomes
                        // "高管,团队成员"; an empty result restores the grey placeholder.
                        String result = "";
                        for(int k = 0; k < selectedCategories.size(); k++){
                            if(k == 0) result = selectedCategories.get(k);
                            else result += ("," + selectedCategories.get(k));
                        }
                        if("".equals(result)) {
                            objectView.setText("请选择");
                            objectView.setTextColor(Color.parseColor("#D0D0D0"));
                        }
                        else {
                            objectView.setText(result);
                            objectView.setTextColor(Color.parseColor("#888888"));
                        }
                    }else{
                        int j = selectedCategories.indexOf(categoryNames.get(position));
                        selectedCategories.remove(j);
                        if(selectedCategories.contains("其他")){
                            objectOther = true;
                            objectEt.setVisibility(View.VISIBLE);
                        }else{
                            objectOther = false;
                            objectEt.setVisibility(View.GONE);
                            objectEt.setText("");
                        }
                        String result = "";
                        // When "其他" remains, it is the last element and the loop stops before it,
                        // then objectEt's text is appended. For example, ["高管","其他"] with text "X"
                        // displays "高管,X".
                        for(int k = 0; k < selectedCategories.size() - (objectOther ? 1 : 0); k++){
                            if(k == 0) result = selectedCategories.get(k);
                            else result += ("," + selectedCategories.get(k));
                        }
                        if(objectOther && !"".equals(objectEt.getText().toString().trim())) result += (("".equals(result) ? "" : ",")+ objectEt.getText().toString().trim());
                        if("".equals(result)) {
                            objectView.setText("请选择");
                            objectView.setTextColor(Color.parseColor("#D0D0D0"));
                        }
                        else {
                            objectView.setText(result);
                            objectView.setTextColor(Color.parseColor("#888888"));
                        }
                    }
                    categoryAdapter.notifyDataSetChanged();
                }else{
                    if("其他".equals(categoryNames.get(position))){
                        objectOther = true;
                        objectEt.setVisibility(View.VISIBLE);
                        // "其他" is not yet in the list on this branch, so adding it and removing
                        // the index found for it leaves the list unchanged. The regular names are
                        // joined, the typed text is appended, and then "其他" is added at the end.
                        selectedCategories.add("其他");
                        int j = selectedCategories.indexOf(categoryNames.get(position));
                        selectedCategories.remove(j);
                        String result = "";
                        for(int k = 0; k < selectedCategories.size(); k++){
                            if(k == 0) result = selectedCategories.get(k);
                            else result += ("," + selectedCategories.get(k));
                        }
                        if(!"".equals(objectEt.getText().toString().trim())) result += ("," + objectEt.getText().toString().trim());
                        selectedCategories.add("其他");
                        if("".equals(result)) {
                            objectView.setText("请选择");
                            objectView.setTextColor(Color.parseColor("#D0D0D0"));
                        }
                        else {
                            objectView.setText(result);
                            objectView.setTextColor(Color.parseColor("#888888"));
                        }
                        // Picking "其他" closes the dialog so the user can type into objectEt; the
                        // other taps keep the dialog open until the confirm button.
                        dialog.dismiss();
                    }else{
                        if(selectedCategories.contains("其他")){
                            objectOther = true;
                            objectEt.setVisibility(View.VISIBLE);
                            // "其他" is taken out, the new name is appended and "其他" is re-added,
                            // which keeps it last. For example, ["其他"] plus a tap on "高管" gives
                            // ["高管","其他"] and the display "高管" followed by any typed text.
                            int j = selectedCategories.indexOf("其他");
                            selectedCategories.remove(j);
                            selectedCategories.add(categoryNames.get(position));
                            String result = "";
                            for(int k = 0; k < selectedCategories.size(); k++){
                                if(k == 0) result = selectedCategories.get(k);
                                else result += ("," + selectedCategories.get(k));
                            }
                            if(!"".equals(objectEt.getText().toString().trim())) result += ("," + objectEt.getText().toString().trim());
                            selectedCategories.add("其他");
                            if("".equals(result)) {
                                objectView.setText("请选择");
                                objectView.setTextColor(Color.parseColor("#D0D0D0"));
                            }
                            else {
                                objectView.setText(result);
                                objectView.setTextColor(Color.parseColor("#888888"));
                            }

                        }else{
                            // Without "其他" there is no free text, so objectEt is cleared and
                            // hidden before the names are joined.
                            objectOther = false;
                            objectEt.setText("");
                            objectEt.setVisibility(View.GONE);
                            selectedCategories.add(categoryNames.get(position));
                            String result = "";
                            for(int k = 0; k < selectedCategories.size(); k++){
                                if(k == 0) result = selectedCategories.get(k);
                                else result += ("," + selectedCategories.get(k));
                            }
                            if("".equals(result)) {
                                objectView.setText("请选择");
                                objectView.setTextColor(Color.parseColor("#D0D0D0"));
                            }
                            else {
                                objectView.setText(result);
                                objectView.setTextColor(Color.parseColor("#888888"));
                            }
                        }
                    }
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Fetches the theme dictionary. flag 1 (the theme tap) opens dialog2 on success, and flag 0
     * (onCreate) only fills the list. Errors are only printed, so a failed preload is retried on
     * the next theme tap.
     */
    public void getList(int flag){
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/utils/dd/2009");
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "app_common", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if(code==0){
                        JSONArray array = object.getJSONArray("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // An empty data array leaves dictionaryAdapter null, so the next theme tap
                        // fetches again.
                        if(array.length()>0){
                            for(int i = 0; i < array.length(); i++){
                                Datadictionary d = objectMapper.readValue(array.getJSONObject(i).toString(),Datadictionary.class);
                                if(!dictionaries.contains(d))dictionaries.add(d);
                            }
                            // A new adapter is made on every success, and dialog2 binds whichever
                            // adapter is current when it opens.
                            dictionaryAdapter = new DictionaryAdapter();
                            if(flag==1) dialog2();
                        }
                    }else{
                        Toast.makeText(TeacherOrderGuideSubmitActivity.this, object.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                    Log.i("size=",""+dictionaries.size());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    // Rejects input containing characters outside the valid XML range and restores the previous text
    public TextWatcher watcher = new TextWatcher() {

        // Set before previousText is restored, so that the callback triggered by that setText
        // skips the check and clears the flag again.
        private boolean selfChange;
        private int start;
        private int before;
        private int selectionEnd;
        private String previousText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!selfChange) {
                selectionEnd = themeEt.getSelectionEnd();
                previousText = charSequence.toString();
            }
        }

        // Char values are at most 0xFFFF, so surrogate code units 0xD800–0xDFFF fall in no range.
        // Characters outside the Basic Multilingual Plane, which Java stores as surrogate pairs,
        // therefore count as invalid; 0x00, tab, line feed and carriage return are allowed.
        private boolean isValidChar(final char theChar) {
            return theChar == 0x00 || theChar == 0x09 || theChar == 0x0A || theChar == 0x0D || theChar >= 0x20 && theChar <= 0xD7FF ||
                    theChar >= 0xE000 && theChar <= 0xFFFD || theChar >= 0x10000 && theChar <= 0x10FFFF;

        }

        private boolean containsInvalidChar(final String llString) {
            final int llStringLength = llString.length();
            for (int loop = 0; loop < llStringLength; loop++) {
                if (!isValidChar(llString.charAt(loop))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + charSequence.toString());
            if(charSequence.length()>0){
                themeView.setTextColor(Color.parseColor("#888888"));
            }
            if (!selfChange) {
                // Only changes that insert two or more chars at once, such as a paste, an IME
                // commit or a surrogate pair, are checked, and then the whole text is scanned
                // rather than just the inserted part.
                if (count >= 2) {
                    if (containsInvalidChar(charSequence.toString())) {
                        selfChange = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        // Restores the text captured in beforeTextChanged and puts the cursor at
                        // its end.
                        themeEt.setText(previousText);
                        Editable editable = themeEt.getText();
                        if (Objects.nonNull(editable)) {
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                }
            } else {
                selfChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty themeEt leaves themeView unchanged, so clearing the field keeps the last
            // copied text or the placeholder.
            if (editable.length() > 0) {
                themeView.setText(editable.toString());
            }
        }
    };


    /**
     * Same invalid-character guard as watcher, applied to objectEt; afterTextChanged rebuilds
     * objectView's audience text with the typed words appended.
     */
    public TextWatcher watcher2 = new TextWatcher() {

        private boolean selfChange;
        private int start;
        private int before;
        private int selectionEnd;
        private String previousText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!selfChange) {
                selectionEnd = objectEt.getSelectionEnd();
                previousText = charSequence.toString();
            }
        }

        private boolean isValidChar(final char theChar) {
            return theChar == 0x00 || theChar == 0x09 || theChar == 0x0A || theChar == 0x0D || theChar >= 0x20 && theChar <= 0xD7FF ||
                    theChar >= 0xE000 && theChar <= 0xFFFD || theChar >= 0x10000 && theChar <= 0x10FFFF;

        }

        private boolean containsInvalidChar(final String llString) {
            final int llStringLength = llString.length();
            for (int loop = 0; loop < llStringLength; loop++) {
                if (!isValidChar(llString.charAt(loop))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + charSequence.toString());
            if(charSequence.length()>0){
                // Unlike watcher, this recolors the edit field itself rather than its display
                // view.
                objectEt.setTextColor(Color.parseColor("#888888"));
            }
            if (!selfChange) {
                if (count >= 2) {
                    if (containsInvalidChar(charSequence.toString())) {
                        selfChange = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        objectEt.setText(previousText);
                        Editable editable = objectEt.getText();
                        if (Objects.nonNull(editable)) {
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                }
            } else {
                selfChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Removes "其他", joins the remaining names, re-adds "其他" at the end and appends the
            // typed text; for example, ["中层主管","其他"] with "X" shows "中层主管,X". The setText("")
            // calls in dialog3 produce an empty editable, which this length check skips.
            if (editable.length() > 0) {
                int j = selectedCategories.indexOf("其他");
                selectedCategories.remove(j);
                String result = "";
                for(int i = 0; i < selectedCategories.size(); i++){
                    if(i == 0) result = selectedCategories.get(i);
                    else result += ("," + selectedCategories.get(i));
                }
                selectedCategories.add("其他");
                objectView.setText("".equals(result) ? editable.toString() : result + "," + editable);
            }
        }
    };

    /**
     * The start date is handled when resultCode is 1, while the end date and the place are matched
     * by requestCode 2 and 3. A null Intent leaves the earlier values in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 1){
            if (data != null) {
                // The picker result "Y年M月D日" is split on 年, then 月, then 日, which yields Y, M and
                // D as strings without their suffixes.
                String year = data.getExtras().getString("result").split("年")[0];
                String month = data.getExtras().getString("result").split("年")[1].split("月")[0];
                String day = data.getExtras().getString("result").split("年")[1].split("月")[1].split("日")[0];
                startYear = year;
                startMonth = month;
                startDay = day;
                // This "Y-M-D" text is what checkTimeRange parses and what submitOrder sends.
                timeStartView.setText(startYear + "-" +startMonth + "-" + startDay);
                timeStartView.setTextColor(Color.parseColor("#888888"));
            }
        }else if(requestCode == 2){
            if (data != null) {
                String year = data.getExtras().getString("result").split("年")[0];
                String month = data.getExtras().getString("result").split("年")[1].split("月")[0];
                String day = data.getExtras().getString("result").split("年")[1].split("月")[1].split("日")[0];

                endYear = year;
                endMonth = month;
                endDay = day;
                timeEndView.setText(endYear + "-" +endMonth + "-" + endDay);
                timeEndView.setTextColor(Color.parseColor("#888888"));

            }
        }else if(requestCode == 3){
            if (data != null){
                // Shows "province city" and stores both names and ids for submitOrder; missing id
                // extras default to 0.
                placeView.setText(data.getStringExtra("pName").toString() + " " + data.getStringExtra("cName").toString());
                placeView.setTextColor(Color.parseColor("#888888"));
                cityName = data.getStringExtra("cName").toString();
                provinceName = data.getStringExtra("pName").toString();
                cityId = data.getIntExtra("cId", 0);
                provinceId = data.getIntExtra("pId", 0);
            }
        }
    }

    /**
     * Theme rows: each row shows an entry's name and a checkmark icon only on the row whose id
     * equals categoryId.
     */
    private class DictionaryAdapter extends BaseAdapter{
        private ImageLoader imageLoader;
        private ImageLoadingListener imageCache;
        private DisplayImageOptions displayOptions;

        public DictionaryAdapter(){
            imageLoader = ImageLoader.getInstance();
            imageCache = new FadeInDisplayListener();
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon)
                    .showImageOnFail(R.drawable.icon).cacheInMemory(true).cacheOnDisk(true).build();
        }

        @Override
        public int getCount() {
            return dictionaries.size();
        }

        @Override
        public Object getItem(int position) {
            return dictionaries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View repertoryView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in their tag, so the icon's visibility
            // must be set on every call, as both branches below do.
            ViewHolder viewHolder;
            if (repertoryView == null) {
                repertoryView = LayoutInflater.from(context).inflate(R.layout.teacher_order_guide_submit_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) repertoryView.findViewById(R.id.title);
                viewHolder.iconView = (ImageView) repertoryView.findViewById(R.id.icon);
                repertoryView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) repertoryView.getTag();
            }
            if(dictionaries.size()>0){
                Datadictionary obj = dictionaries.get(position);
                if(categoryId.equals(obj.getId())) {
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.iconView.setVisibility(View.GONE);
                }
                viewHolder.titleView.setText(obj.getName());
            }
            Log.i("size=",""+dictionaries.size());
            return repertoryView;
        }
    }

    /**
     * Audience rows: a checkmark appears on every name contained in selectedCategories, so several
     * rows can be checked at once.
     */
    private class CategoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return categoryNames.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View repertoryView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (repertoryView == null) {
                repertoryView = LayoutInflater.from(context).inflate(R.layout.teacher_order_guide_submit_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) repertoryView.findViewById(R.id.title);
                viewHolder.iconView = (ImageView) repertoryView.findViewById(R.id.icon);
                repertoryView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) repertoryView.getTag();
            }
            if(categoryNames.size()>0){
                if(selectedCategories.contains(categoryNames.get(position))) {
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.iconView.setVisibility(View.GONE);
                }
                viewHolder.titleView.setText(categoryNames.get(position));
            }
            return repertoryView;
        }
    }

    /**
     * Both adapters inflate the same row layout, so they share this holder for its title and icon.
     */
    private static class ViewHolder{
        TextView titleView;
        ImageView iconView;
    }

    /**
     * Forwards the activity lifecycle to Countly so that sessions and the submit event are
     * tracked.
     */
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

    // 弹出提示框
    public void showDialg() {
        // One progress dialog is reused across submits; it is not cancelable, so only the
        // handler's message 1 closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);

        progressDialog.setMessage("预约中请稍后");
        progressDialog.show();
    }
}
