/*
 * Shows one requirement record fetched by the integer "id" extra, with swipe-to-refresh and a
 * button that dials a fixed number. onCreate looks up the views, binds the back, call and refresh
 * handlers, then calls getDetail, which every refresh also uses. A successful response is parsed
 * into the requirement field and copied into the text views by refreshView. The call button goes
 * through callWithPermission, and when the runtime permission is granted,
 * onRequestPermissionsResult dials the same number.
 */
package net.syrivik.mima96.activity.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Requirement;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

import ly.count.android.sdk.Countly;

public class TeacherOrderGuideDetailActivity extends Activity {

  public ImageButton backButton;
  public TextView guideNameText;
  public TextView contacterText;
  public TextView phoneText;
  public TextView companyText;
  public TextView startDateText;
  public TextView endDateText;
  public TextView durationText;
  public TextView submitText;
  public TextView callPhoneText;
  public TextView themeText;
  public TextView targetText;
  public TextView numText;
  public TextView placeText;
  public TextView remarkText;
  public TextView submitTimeText;
  public Context context;
  public Requirement requirement;
  public SwipeRefreshLayout refreshLayout;
  public ScrollView scrollView;
  public ProgressBar progressBar;
  public ImageView headerImage;
  /**
   * Defaults to 0 when the intent carries no "id" extra, and forms the last path segment of the
   * detail URL.
   */
  public int requirementId;

  /**
   * Request code that onRequestPermissionsResult matches to the call permission request.
   */
  public static final int REQUEST_CALL_PERMISSION = 1;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.teacher_order_guide_detail_activity);
    requirementId = getIntent().getIntExtra("id",0);
    context = this;
    initView();
    bindEvents();
    getDetail();
  }

  public final void initView() {
    backButton = findViewById(R.id.back_btn);
    guideNameText = findViewById(R.id.guide_name);
    submitTimeText = findViewById(R.id.time_submit);
    contacterText = findViewById(R.id.contacter);
    phoneText = findViewById(R.id.phone);
    companyText = findViewById(R.id.company);
    startDateText = findViewById(R.id.time_start);
    endDateText = findViewById(R.id.time_end);
    durationText = findViewById(R.id.time_duration);
    submitText = findViewById(R.id.submit);
    callPhoneText = findViewById(R.id.call_phone);
    themeText = findViewById(R.id.theme);
    targetText = findViewById(R.id.object);
    numText = findViewById(R.id.number);
    placeText = findViewById(R.id.place);
    remarkText = findViewById(R.id.remark);

    refreshLayout = findViewById(R.id.swipe_refresh_layout_home);
    refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light, android.R.color.holo_orange_light,
            android.R.color.holo_red_light);
    scrollView = findViewById(R.id.scrollView);
    progressBar = findViewById(R.id.progressBar);
  }

  public final void bindEvents(){
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    callPhoneText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TeacherOrderGuideDetailActivity.this.callWithPermission("4000000000");
      }
    });
    // Pulling down requests the same id again, and both request callbacks stop the refresh
    // indicator.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        TeacherOrderGuideDetailActivity.this.getDetail();
      }
    });
  }

  /**
   * Requests the requirement by id; either callback hides the initial progress bar.
   */
  public void getDetail() {
    String url = "https://api.guide-app.example/apiv3/app/a2i/requirement/get/"+requirementId;
    url = UrlBuilder.appendAppParams(url);
    Log.i("url=",url);
    new AuthRequest(context, Request.Method.GET,url,"order_guide_detail",false){

      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // On failure the whole content area is hidden, and a later successful refresh shows it
        // again.
        scrollView.setVisibility(View.GONE);
      }

      @Override
      public void onSuccess(String response) {
        Log.i("TAG", "onMySuccess: " + response);
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);

        try {
          JSONObject json = new JSONObject(response);
          // Only code 0 shows and fills the content. Any other code shows the server's message and
          // leaves the screen as it was. Expected shape: {"code":0,"data":{"item":{...}}}.
          if (json.getInt("code") == 0){
            scrollView.setVisibility(View.VISIBLE);
            ObjectMapper m = new ObjectMapper();
            // Unknown fields are ignored, so extra server fields do not make readValue throw.
            m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JSONObject object = json.getJSONObject("data").getJSONObject("item");
            requirement = m.readValue(object.toString(), Requirement.class);

            refreshView();
          }else {
            Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          // Parse and key errors are only logged; the progress bar and refresh indicator were
          // already hidden above.
          e.printStackTrace();
        }
      }
    };
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALL_PERMISSION:
        // An empty grantResults array, which Android returns when the request is interrupted, is
        // treated as a denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          callPhone("4000000000");
        } else {
          Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
        }
        break;
    }
  }

  /**
   * On Android 6.0 and later it dials at once if CALL_PHONE is held, and otherwise requests it and
   * leaves dialling to onRequestPermissionsResult. In the older-version branch, a missing
   * permission opens this app's settings page when a rationale should be shown, and otherwise
   * requests the permission.
   */
  public void callWithPermission(String phone) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      boolean hasPermission = (ContextCompat.checkSelfPermission(context,
              android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
      if (!hasPermission) {
        ActivityCompat.requestPermissions(TeacherOrderGuideDetailActivity.this,
            new String[] { android.Manifest.permission.CALL_PHONE }, REQUEST_CALL_PERMISSION);
        return;
      } else {
        callPhone(phone);
        return;
      }
    }
    else {
      boolean hasPermission = (ContextCompat.checkSelfPermission(context,
              android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
      if (!hasPermission) {
        Boolean bool = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,android.Manifest.permission.CALL_PHONE);
        if (bool){
          Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
          Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          intent.setData(Uri.fromParts("package", getPackageName(), null));
          startActivity(intent);
        }else {
          ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        }
      }else {
        callPhone(phone);
      }
    }
  }

  public final void callPhone(String phone) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_CALL);
    // ACTION_CALL places the call directly instead of opening the dialer, which is why CALL_PHONE
    // must be held first.
    Uri data = Uri.parse("tel:" + phone);
    intent.setData(data);
    startActivity(intent);
  }

  /**
   * Must run after requirement is set. It appends unit suffixes to the head count and duration,
   * joins province and city with "-", and shows a null remark as empty text.
   */
  public final void refreshView(){
    guideNameText.setText(requirement.getGuideName());
    submitTimeText.setText(requirement.getCreatedAt());
    contacterText.setText(requirement.getName());
    phoneText.setText(requirement.getMobilephone());
    companyText.setText(requirement.getCompanyname());
    themeText.setText(requirement.getTitle());
    targetText.setText(requirement.getTarget());
    numText.setText(requirement.getNum()+"人");
    startDateText.setText(requirement.getStartdate());
    endDateText.setText(requirement.getEnddate());
    durationText.setText(requirement.getDuration()+"小时");
    placeText.setText(requirement.getProvince()+"-"+requirement.getCity());
    remarkText.setText(requirement.getRemark() == null ? "" : requirement.getRemark()+"");
  }

  /**
   * Static accessors and a setter over an instance. updateView only calls refreshView, so
   * setRequirement has to come first.
   */
  public static Context getContext(TeacherOrderGuideDetailActivity teacherOrderGuideDetailActivity){
    return teacherOrderGuideDetailActivity.context;
  }
  public static ProgressBar getProgressBar(TeacherOrderGuideDetailActivity teacherOrderGuideDetailActivity){
    return teacherOrderGuideDetailActivity.progressBar;
  }
  public static SwipeRefreshLayout getRefreshLayout(TeacherOrderGuideDetailActivity teacherOrderGuideDetailActivity){
    return teacherOrderGuideDetailActivity.refreshLayout;
  }
  public static ScrollView getScrollView(TeacherOrderGuideDetailActivity teacherOrderGuideDetailActivity){
    return teacherOrderGuideDetailActivity.scrollView;
  }
  public static void setRequirement(TeacherOrderGuideDetailActivity teacherOrderGuideDetailActivity, Requirement requirement){
    teacherOrderGuideDetailActivity.requirement = requirement;
  }
  public static void updateView(TeacherOrderGuideDetailActivity teacherOrderGuideDetailActivity){
    teacherOrderGuideDetailActivity.refreshView();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Countly session tracking is paired with the call in onStop.
    Countly.sharedInstance().onStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    Countly.sharedInstance().onStop();
  }
}
