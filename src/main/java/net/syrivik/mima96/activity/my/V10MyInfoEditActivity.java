/*
 * Runs the signed-in member's profile editing screen: it loads the member from the server, fills
 * the views, and sends each edit back as a small partial update. Saves made through
 * updateUserInfo, updateBirthday and the Wechat bind and unbind requests reload the member through
 * getServerUser when the request succeeds; that reload redraws the screen and recomputes the
 * completion bar from userJson. The member and userJson fields are shared state that only
 * getServerUser replaces, and many handlers read member.getId(), so they expect one load to have
 * finished. Leaving through the menu button or back key sets resultPending, so the next reload or
 * failed save closes the screen with result 1. A bottom sheet walks province, city and district
 * lists, or an overseas list, and posts the choice separately through saveCity.
 */
package net.syrivik.mima96.activity.my;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.RequestParams;
import util.StatusBarHelper;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.LoginType;

import app.ui.selector.CityAdapter;
import app.ui.selector.UserCityAdapter;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.SelectCameraActivity;
import net.syrivik.mima96.activity.V9BirthdayDialogActivity;
import net.syrivik.mima96.activity.EditIndustryActivity;
import net.syrivik.mima96.activity.login.V9PhoneChangeOldActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.system.City;
import net.syrivik.mima96.domain.uc.UserCity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.android.volley.DefaultRetryPolicy;

/**
 * Edits the signed-in member's profile. Every change is sent to the server as a partial Member,
 * and the screen redraws from a fresh server copy after each successful save, except for an
 * edit box that has focus and holds text.
 */
public class V10MyInfoEditActivity extends Activity {
    /**
     * Set to this activity in onCreate before the views and listeners are set up; the anonymous
     * listeners, dialogs and request callbacks use it for toasts, dialogs and requests.
     */
    private Context context;
    /**
     * Last member parsed from the server by getServerUser, null until the first successful load.
     * The menu and back handlers compare the edit boxes against it to decide which fields to send,
     * and the partial updates take their id from it.
     */
    private Member member;
    private final int defaultRequestCode = 1007;
    public static final int SELECT_CAMER = 0;
    public static final int SELECT_PICTURE = 1;
    /**
     * CAMERA_PERMISSION_CODE shares the value 0 with SELECT_CAMER, but one is a permission request
     * code and the other an activity request code, so they arrive in different callbacks and never
     * collide.
     */
    public static final int CAMERA_PERMISSION_CODE = 0;
    public static final int CAMERA_PICK_PERMISSION_CODE = 111;
    /**
     * Matched as a third permission request code in onRequestPermissionsResult. It has the same
     * value as the activity request code used for SelectCameraActivity, which is delivered through
     * onActivityResult instead, so the two do not interact.
     */
    private int permissionRequestCode = 1;

    private ScrollView scrollView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private TextView progressView;
    private ImageButton menuButton;
    private RelativeLayout photoLayout;
    private RelativeLayout avatarLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout idcardLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout securityLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout wxLayout;
    private RelativeLayout noticeLayout;
    private RelativeLayout provinceLayout;
    private RelativeLayout industryLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout logoutLayout;
    private ImageView photoView;
    private TextView userIdView;
    private TextView nameView;
    private TextView realNameView;
    private TextView idcardView;
    private TextView manView;
    private TextView womanView;
    private TextView birthdayView;
    private TextView phoneView;
    private TextView wxView;
    private TextView cityView;
    private TextView industryView;
    private EditText emailEdit;
    private EditText nicknameEdit;
    private EditText companyEdit;
    private EditText positionEdit;
    private TextView unbindPhoneView;
    private TextView unbindWxView;
    private ImageView arrowView;
    /**
     * Raw user object from the last successful load. calculateProgress reads its keys directly
     * rather than the mapped member, so the completion bar follows the server JSON.
     */
    private JSONObject userJson;

    private Uri captureUri;//拍照
    /**
     * photoFile, photoPath and capturePath are filled only by startCameraCapture: photoFile is the
     * folder, photoPath first holds that folder and then the folder plus a timestamp name, and
     * capturePath names the file the camera writes to.
     */
    private File photoFile;
    private String photoPath;
    private String capturePath;
    /**
     * Process-wide image loader instance; getServerUser uses it with imageOptions to draw the
     * avatar from the member's cover path.
     */
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * 0 while editing; the menu button and back key set it to 1 before sending the final edits.
     * getServerUser's success and error paths, and the error paths of updateUserInfo and
     * updateBirthday, check it and then call setResult(1) and finish(), so leaving waits for the
     * pending request instead of dropping it.
     */
    private int resultPending = 0;
    /**
     * Set to true when the loaded gender is exactly "M" and to false for any other value, null
     * included.
     */
    private boolean isMale;//是否男性
    /**
     * Backing lists for the region sheet adapters. showRegionList clears provinceList when loading
     * the top level and both cityList and districtList otherwise, then appends entries that are
     * not already present.
     */
    private List<City> provinceList = new ArrayList<City>();
    private List<City> cityList = new ArrayList<City>();
    private List<City> districtList = new ArrayList<City>();
    private List<UserCity> overseasCityList = new ArrayList<UserCity>();
    private CityAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private CityAdapter districtAdapter;
    private RecyclerView provinceRecycler;
    private RecyclerView cityRecycler;
    private RecyclerView districtRecycler;
    private RecyclerView overseasRecycler;

    /**
     * Current picks in the domestic region sheet. saveCity sends the three codes as cityId, pid1
     * and pid2, and the three names are joined into the text shown in cityView. As fields, they
     * keep their values across sheet openings.
     */
    private String provinceName = null;
    private String provinceCode = null;
    private String cityName = null;
    private String cityCode = null;
    private String districtCode = null;
    private String districtName = null;

    /**
     * Level of the domestic list being loaded: 0 for provinces, 2 for the cities of provinceCode,
     * 3 for the districts of cityCode. getProfession picks its URL from it, and showRegionList
     * picks the list and recycler, treating every value other than 0 and 2 as the district level.
     */
    private int pageLevel = 0;
    private BottomSheetDialog cityDialog;
    private String overseasCityName;

    private LinearLayout provinceTabLayout;
    private LinearLayout districtTabLayout;
    private View provinceIndicator;
    private View districtIndicator;
    private TextView provinceTabText;
    private TextView districtTabText;
    private TextView provinceNameView, cityNameView, districtNameView, choiceHintView, selectedTitleView;
    private View dialogView;
    private LinearLayout domesticLayout, overseasLayout;
    /**
     * saveCity builds its parameters from this value, and any value other than 1 takes the
     * overseas path through selectedUserCity.
     */
    private int regionMode = 1; // 1=境内,2=海外
    private boolean isSaving = false;
    /**
     * Must run after setContentView and before bindClickListeners, which attaches listeners to
     * these fields. progressView and the progress_tv lookup in calculateProgress refer to the same
     * view id.
     */
    private void findViews() {
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);
        menuButton = findViewById(R.id.menu_btn);
        photoLayout = findViewById(R.id.relativeLayout1);
        avatarLayout = findViewById(R.id.relativeLayout2);
        nameLayout = findViewById(R.id.relativeLayout3);
        idcardLayout = findViewById(R.id.relativeLayout4);
        accountLayout = findViewById(R.id.relativeLayout5);
        securityLayout = findViewById(R.id.relativeLayout7);
        birthdayLayout = findViewById(R.id.relativeLayout8);
        phoneLayout = findViewById(R.id.relativeLayout9);
        wxLayout = findViewById(R.id.relativeLayout10);
        noticeLayout = findViewById(R.id.relativeLayout11);
        provinceLayout = findViewById(R.id.relativeLayout12);
        industryLayout = findViewById(R.id.relativeLayout13);
        contactLayout = findViewById(R.id.relativeLayout14);
        logoutLayout = findViewById(R.id.relativeLayout15);
        photoView = findViewById(R.id.myPhotoID);
        userIdView = findViewById(R.id.userId_tv1);
        nameView = findViewById(R.id.name_tv1);
        realNameView = findViewById(R.id.name_tv2);
        idcardView = findViewById(R.id.idcard_tv);
        manView = findViewById(R.id.man);
        womanView = findViewById(R.id.woman);
        birthdayView = findViewById(R.id.birthday_tv);
        phoneView = findViewById(R.id.phone_tv);
        unbindPhoneView = findViewById(R.id.un_bind1);
        unbindWxView = findViewById(R.id.un_bind2);
        wxView = findViewById(R.id.wx_tv);
        cityView = findViewById(R.id.city_tv);
        industryView = findViewById(R.id.hy_tv);
        emailEdit = findViewById(R.id.email_tv);
        nicknameEdit = findViewById(R.id.nickname_tv);
        companyEdit = findViewById(R.id.componey_tv);
        positionEdit = findViewById(R.id.potion_tv);
        arrowView = findViewById(R.id.goto2);
        progressView = findViewById(R.id.progress_tv);
    }

    /**
     * Reloads the member whenever a broadcast with action myinfor_refresh arrives. The action
     * check repeats the filter registered in onCreate.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("myinfor_refresh".equals(intent.getAction())) {
                getServerUser();
            }
        }
    };

    /**
     * Handlers here that build a partial Member read member.getId(), so they expect getServerUser
     * to have completed once. Each partial update goes through updateUserInfo, and its reload
     * redraws the screen.
     */
    private void bindClickListeners() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the boxes whose text differs from the loaded member, trimmed,
                // together with the id. Example: nickname and company unchanged, email and
                // position edited gives a Member with id, email and position. When nothing
                // differs, no request is made and the screen closes at once. A null server value
                // never equals the box text, so an empty box next to a null field counts as
                // changed.
                if (member != null){
                    // The comparison uses the untrimmed text while the sent value is trimmed. For
                    // example, "abc " against a stored "abc" counts as changed, and "abc" is sent.
                    if (!nicknameEdit.getText().toString().equals(member.getNickname())){
                        // Set before any request is queued so that the save callback and the
                        // reload after it see the flag and close the screen.
                        resultPending = 1;
                        if (!emailEdit.getText().toString().equals(member.getEmail())){
                            if (!companyEdit.getText().toString().equals(member.getCompanyname())){
                                if (!positionEdit.getText().toString().equals(member.getPosition())){
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                    updatedMember.setEmail(emailEdit.getText().toString().trim());
                                    updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                    updatedMember.setPosition(positionEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }else {
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                    updatedMember.setEmail(emailEdit.getText().toString().trim());
                                    updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }
                            }else {
                                if (!positionEdit.getText().toString().equals(member.getPosition())){
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                    updatedMember.setEmail(emailEdit.getText().toString().trim());
                                    updatedMember.setPosition(positionEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }else {
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                    updatedMember.setEmail(emailEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }
                            }
                        }else {
                            if (!companyEdit.getText().toString().equals(member.getCompanyname())){
                                if (!positionEdit.getText().toString().equals(member.getPosition())){
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                    updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                    updatedMember.setPosition(positionEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }else {
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                    updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }
                            }else {
                                if (!positionEdit.getText().toString().equals(member.getPosition())){
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                    updatedMember.setPosition(positionEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }else {
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }
                            }
                        }

                    }else {
                        resultPending = 1;
                        if (!emailEdit.getText().toString().equals(member.getEmail())){
                            if (!companyEdit.getText().toString().equals(member.getCompanyname())){
                                if (!positionEdit.getText().toString().equals(member.getPosition())){
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setEmail(emailEdit.getText().toString().trim());
                                    updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                    updatedMember.setPosition(positionEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }else {
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setEmail(emailEdit.getText().toString().trim());
                                    updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }
                            }else {
                                if (!positionEdit.getText().toString().equals(member.getPosition())){
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setEmail(emailEdit.getText().toString().trim());
                                    updatedMember.setPosition(positionEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }else {
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setEmail(emailEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }
                            }
                        }else {
                            if (!companyEdit.getText().toString().equals(member.getCompanyname())){
                                if (!positionEdit.getText().toString().equals(member.getPosition())){
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                    updatedMember.setPosition(positionEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }else {
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }
                            }else {
                                if (!positionEdit.getText().toString().equals(member.getPosition())){
                                    Member updatedMember = new Member();
                                    updatedMember.setId(member.getId());
                                    updatedMember.setPosition(positionEdit.getText().toString().trim());
                                    updateUserInfo(updatedMember);
                                }else {
                                    // No box differs from the loaded member, so nothing is sent
                                    // and the screen closes here with result 1.
                                    setResult(1);
                                    finish();
                                }
                            }
                        }
                    }
                }else {
                    // With no member loaded there is nothing to compare against, so the screen
                    // closes without setting a result.
                    finish();
                }
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission is added to the request list when the system reports a
                // rationale should be shown, which means it was denied before, or when it is not
                // granted. When the list stays empty, the permission is held and the picker opens
                // directly.
                List<String> permissionList = new ArrayList<>();
                //检查用户之前是否禁止过此权限
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.CAMERA)) {
                    Log.i("quanxian.","222");
                    permissionList.add(Manifest.permission.CAMERA);
                } else {
                    //如果未获取到权限
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.CAMERA);
                        Log.i("quanxian.","111");
                    }else{
                        Log.i("quanxian.","333");
                    }
                }
                // A request is pending, so the settings dialog is shown next to the system prompt.
                // The picker then opens from onRequestPermissionsResult if the user grants the
                // permission there.
                if (permissionList.size() != 0){
                    Log.i("quanxian.","444");
                    androidx.core.app.ActivityCompat.requestPermissions(V10MyInfoEditActivity.this, permissionList.toArray(new String[permissionList.size()]), CAMERA_PERMISSION_CODE);
                    showPermissionDialog();
                }else {
                    Log.i("home_scan", "3");
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // Hands the avatar view to the application object before opening the
                        // picker. onActivityResult treats result code 1 as a picked image whose
                        // path is in the result extra.
                        CrashApplication.getInstance().setView(photoView);
                        Intent intent = new Intent(context, SelectCameraActivity.class);
                        intent.putExtra("flag", 1);
                        startActivityForResult(intent, 1);
                    } else
                        Toast.makeText(context,
                                getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        idcardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the id card binding screen with from=3. A result code of 2 or 3 returned
                // by any launched screen reloads the member in onActivityResult.
                Intent intentCard = new Intent(context,
                        V9MyBindIdcardDialogActivity.class);
                intentCard.putExtra("from", 3);
                startActivityForResult(intentCard, 3);
            }
        });

        // Shows the choice at once: enroll_man marks the selected gender and enroll_wm the other
        // one, the same pairing that getServerUser applies after the reload. Only the id and
        // gender "M" are sent.
        manView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable manIcon = getResources().getDrawable(R.drawable.enroll_man);
                // setCompoundDrawables uses the drawable's bounds as given, so each icon is first
                // sized to its minimum width and height.
                manIcon.setBounds(0, 0, manIcon.getMinimumWidth(), manIcon.getMinimumHeight());
                manView.setCompoundDrawables(manIcon, null, null, null);

                Drawable womanIcon = getResources().getDrawable(R.drawable.enroll_wm);
                womanIcon.setBounds(0, 0, womanIcon.getMinimumWidth(), womanIcon.getMinimumHeight());
                womanView.setCompoundDrawables(womanIcon, null, null, null);

                Member updatedMember = new Member();
                updatedMember.setId(member.getId());
                updatedMember.setGender("M");
                updateUserInfo(updatedMember);
            }
        });

        // Mirror of the male handler: the selected marker goes on womanView, the other marker on
        // manView, and gender "F" is sent.
        womanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable womanIcon = getResources().getDrawable(R.drawable.enroll_man);
                womanIcon.setBounds(0, 0, womanIcon.getMinimumWidth(), womanIcon.getMinimumHeight());
                womanView.setCompoundDrawables(womanIcon, null, null, null);

                Drawable manIcon = getResources().getDrawable(R.drawable.enroll_wm);
                manIcon.setBounds(0, 0, manIcon.getMinimumWidth(), manIcon.getMinimumHeight());
                manView.setCompoundDrawables(manIcon, null, null, null);

                Member updatedMember = new Member();
                updatedMember.setId(member.getId());
                updatedMember.setGender("F");
                updateUserInfo(updatedMember);
            }
        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        V9BirthdayDialogActivity.class);
                intent.putExtra("form", 4);
                startActivityForResult(intent, 4);
            }
        });

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a new Member holding only the current uid and an empty phone number, not
                // the loaded member, to the phone change flow. A returned result code 2 reloads
                // the member.
                Member member = new Member();
                member.setId(CrashApplication.getInstance().getUid());
                member.setMobilephone("");
                Intent intent = new Intent(context,
                        V9PhoneChangeOldActivity.class);
                intent.putExtra("member", member);
                intent.putExtra("title", "修改手机");
                intent.putExtra("from", 2);
                startActivityForResult(intent, 2);
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the loaded member's Wechat bind flag. If bound, it asks for
                // confirmation and then unbinds with the Wechat login type code. If unbound, it
                // starts the authorization that ends in bindWeixinAccount.
                if (member.getIsWxBind())
                    showUnbindDialog(LoginType.WEIXIN.getCode());
                else
                    startWeixinAuth();
            }
        });

        provinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialogsProvince();
            }
        });

        industryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentIndustry = new Intent(context,
                        EditIndustryActivity.class);
                intentIndustry.putExtra("form", 12);
                startActivityForResult(intentIndustry, 12);
            }
        });

        // Saves the nickname every time the box loses focus, even when the text is unchanged. The
        // reload after the save does not overwrite a box that has focus and holds text, so typing
        // already begun in the next box is kept.
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { // 焦点改变时触发此方法
                if (!hasFocus){
                    Member updatedMember = new Member();
                    updatedMember.setId(member.getId());
                    updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                    updateUserInfo(updatedMember);
                }
            }
        });

        // Same focus-loss save as the nickname box, sending only the id and the trimmed email.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { // 焦点改变时触发此方法
                if (!hasFocus){
                    Member updatedMember = new Member();
                    updatedMember.setId(member.getId());
                    updatedMember.setEmail(emailEdit.getText().toString().trim());
                    updateUserInfo(updatedMember);
                }
            }
        });

        // Same focus-loss save, sending only the id and the trimmed company name.
        companyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { // 焦点改变时触发此方法
                if (!hasFocus){
                    Member updatedMember = new Member();
                    updatedMember.setId(member.getId());
                    updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                    updateUserInfo(updatedMember);
                }
            }
        });

        // Same focus-loss save, sending only the id and the trimmed position.
        positionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { // 焦点改变时触发此方法
                if (!hasFocus){
                    Member updatedMember = new Member();
                    updatedMember.setId(member.getId());
                    updatedMember.setPosition(positionEdit.getText().toString().trim());
                    updateUserInfo(updatedMember);
                }
            }
        });
    }
    /**
     * Posts an unbind for the given login type and the current uid, both in the URL path, with an
     * empty form. On code 0 it clears the wxAccessToken preferences so stored Wechat login data
     * does not outlast the binding, then reloads. A nonzero code only shows the server's message.
     */
    private void unbindWeixin(String platform) {
        HashMap<String, String> params = new HashMap<>();
        String url = "https://api.app.example/apiv3/app/a2i/uc/member/bind/unbind/"+platform +"/" +CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getApplicationContext(), Request.Method.POST, url,
                "unbindWx", params, "", false) {
            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                ToastUtil.showCenterToast(context,getString(R.string.binding_activity_defeat));
            }
            @Override
            public void onSuccess(String s) {
                Log.i("result=",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code")==0){
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                        //清空微信登录数据
                        context.getSharedPreferences("wxAccessToken", MODE_PRIVATE).edit().clear().commit();
                        // The reload redraws wxView and the unbind hint from the server's updated
                        // bind flag.
                        getServerUser();
                    }else{
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception ea) {
                    ea.printStackTrace();
                    ToastUtil.showCenterToast(context,getString(R.string.binding_activity_defeat));
                }

            }
        };


    }
    /**
     * Sends the member id and the image file. On code 0 the preview is redrawn from that file and a
     * success toast is shown.
     */
    private void uploadPhoto(int uid, String path) {
        RequestParams params = new RequestParams();
        params.put("id", "" + uid);
        params.putFile("file", new File(path));
        String url = "https://api.app.example/apiv3/app/a2i/uc/member/op/uploadPhoto";
        url = UrlBuilder.appendAppParams(url);
        Request<String> request = new StringBodyRequest(Request.Method.POST, params, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("str=", response);
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code")==0){
                        // The preview is decoded again from the local file, not fetched from the
                        // server, and no reload is requested. member's cover path therefore stays
                        // as last loaded until the next getServerUser.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        photoView.setImageBitmap(bitmap);
                        ToastUtil.showCenterToast(V10MyInfoEditActivity.this.getApplicationContext(), getString(R.string.mimaku_succeed_replace));
                    }else {
                        Toast.makeText(context, jsonObject.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ea) {
                    ea.printStackTrace();
                    Toast.makeText(V10MyInfoEditActivity.this.getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(V10MyInfoEditActivity.this.getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // 60000 ms timeout with one retry and a backoff multiplier of 1.0. Volley grows the
        // timeout by timeout times multiplier on each retry, so the second attempt waits 120000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);

    }
    /**
     * Creates a mima96 folder in external storage if it is missing and starts the camera with
     * EXTRA_OUTPUT pointing at a file named by a 14-digit yyyyMMddHHmmss stamp plus C.jpg.
     * photoPath ends up as the same folder plus a stamp and .jpg, and capturePath holds the
     * camera's file. The result is delivered to onActivityResult under request code SELECT_CAMER.
     */
    public void startCameraCapture() {
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        photoPath = Environment.getExternalStorageDirectory().toString()
                + "/mima96/";
        photoFile = new File(photoPath);
        if (!photoFile.exists()) {
            photoFile.mkdirs();
        }

        String capturePhotoName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "C.jpg";
        File newfile = new File(photoPath, capturePhotoName);
        capturePath = photoPath + capturePhotoName;
        captureUri = Uri.fromFile(newfile);

        String photoName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        photoPath = photoPath + photoName;

        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        getImageByCamera.putExtra(
                MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(getImageByCamera, SELECT_CAMER);
    }

    private IWXAPI wxApi;

    /**
     * 绑定微信账号
     */
    public void bindWeixinAccount(Platform platform) {
        showDialg();
        String url = "https://api.app.example/apiv3/app/a2i/uc/member/bind/binding";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        platform.getDb().getUserId();
        // The form carries the current uid plus the nickname, avatar URL and token stored in the
        // platform's local database.
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("nickname", platform.getDb().getUserName());
        params.put("headimgurl", platform.getDb().getUserIcon());
        try {
            // openid and unionid are read from the exported platform data as JSON. If parsing or a
            // lookup fails, the remaining keys among login_type, openid and identifier are left
            // out, and the request is still sent.
            JSONObject jsonObject = new JSONObject(platform.getDb().exportData());
            params.put("login_type", LoginType.WEIXIN.getCode());
            params.put("openid", jsonObject.getString("openid"));
            params.put("identifier", jsonObject.getString("unionid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("credential", platform.getDb().getToken());
        new AuthRequest(context, Request.Method.POST, url,
                "login_facebook_line", params, "", false) {
            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            // Both outcomes close the binding dialog opened by showDialg. Only code 0 triggers the
            // reload that shows the bound nickname.
            @Override
            public void onSuccess(String s) {
                Log.i("TAG", s);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code")==0){
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        getServerUser();
                    }else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Receives the platform's authorization outcomes and forwards each one as a message to
     * authHandler: 1 for complete, 2 for error, 3 for cancel. The toasts and the bind request
     * therefore run on the handler's thread.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Log.i("status:", "onError");
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            authHandler.sendMessage(msg);
            throwable.printStackTrace();
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Log.i("status:", "onComplete");
            Log.i("platform:", platform.getName());
            for (Map.Entry<String, Object> entry : res.entrySet()) {
                Object key = entry.getKey();
                Object val = entry.getValue();
                System.out.println(key + "： " + val);
            }
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();
                platDB.getToken();
                platDB.getUserGender();
                platDB.getUserIcon();
                platDB.getUserId();
                platDB.getUserName();
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = platform;
            authHandler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i("status:", "onCancel");
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            authHandler.sendMessage(msg);
        }
    };

    /**
     * Created in a field initializer with the no-argument Handler constructor, so it uses the
     * looper of the thread that constructs the activity, which is the main thread. Code 1 starts
     * bindWeixinAccount with the authorized platform; codes 2 and 3 only show a toast.
     */
    Handler authHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
                    Platform platform =(Platform) msg.obj;
                    PlatformDb platDB = platform.getDb();
                    Log.i("platDB", platDB.toString());
                    bindWeixinAccount(platform);
                    break;
                case 2:
                    Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers shareListener, calls SSOSetting(false), then asks asynchronously whether the
     * client app is installed. Only a valid client goes on to resetWeixinBinding; otherwise a
     * toast says it is not installed.
     */
    private void startWeixinAuth() {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(shareListener);
        platform.SSOSetting(false);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean valid) {
                if (!valid) {
                    Toast.makeText(context, getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                resetWeixinBinding(platform);
            }
        });
    }

    /**
     * A null platform is ignored. Any cached authorization is removed first so that showUser
     * starts a fresh authorization instead of reusing an old token. The outcome comes back through
     * shareListener with action ACTION_USER_INFOR.
     */
    private void resetWeixinBinding(Platform platform) {
        if (platform == null) {
            return;
        }
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.showUser(null);
        AppConfig.sessionValueB = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");
    }

    /**
     * Loads the member and redraws the screen. On code 0 it stores userJson, maps it to member
     * while ignoring unknown properties, shows the scroll view, fills every view, closes the
     * screen if resultPending is 1, and recomputes the completion bar. A nonzero code only shows
     * the server message. Network errors and parse failures hide the spinner and close the screen
     * only when resultPending is 1.
     */
    public void getServerUser() {
        String url = "https://api.app.example/apiv3/app/uc/member/info/v9/get/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "get_info",
                false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                if (resultPending == 1){
                    setResult(1);
                    finish();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        JSONObject resp = jsonObject.getJSONObject("data");
                        userJson = resp.getJSONObject("user");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        member = mapper.readValue(userJson.toString(), Member.class);
                        nameView.setText(member.getUsername());
                        userIdView.setText(String.valueOf(member.getId()));
                        try {
                            // A failure while starting the image load is caught so that the rest
                            // of the redraw still runs. imageOptions supplies the loading drawable
                            // and the fallback for an empty or failed image.
                            imageLoader.displayImage(member.getCoverPath(), photoView,
                                    imageOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A certified member shows the real name and id card, and the row is
                        // disabled with its arrow hidden so the binding screen cannot be opened
                        // again. Otherwise the row stays tappable and shows the not-certified
                        // text.
                        if(member.getIsCertification()) {
                            realNameView.setText(member.getName());
                            idcardView.setText(member.getIdcard());
                            arrowView.setVisibility(View.GONE);
                            idcardLayout.setEnabled(false);
                        } else {
                            realNameView.setText("");
                            idcardView.setText(getString(R.string.member_cert_no));
                            idcardLayout.setEnabled(true);
                            arrowView.setVisibility(View.VISIBLE);
                        }
                        // A box is overwritten unless it has focus and holds text. A reload
                        // triggered by saving another box therefore does not discard what the user
                        // is typing here, while an empty focused box is still filled.
                        if (!nicknameEdit.hasFocus() || nicknameEdit.length() == 0) {
                            nicknameEdit.setText(member.getNickname());
                        }
                        // Only the exact value "M" shows male. "F", null or any other value shows
                        // the female marker.
                        if ("M".equals(member.getGender())) {
                            Drawable manIcon = getResources().getDrawable(R.drawable.enroll_man);
                            manIcon.setBounds(0, 0, manIcon.getMinimumWidth(), manIcon.getMinimumHeight());
                            Drawable womanIcon = getResources().getDrawable(R.drawable.enroll_wm);
                            womanIcon.setBounds(0, 0, womanIcon.getMinimumWidth(), womanIcon.getMinimumHeight());
                            manView.setCompoundDrawables(manIcon, null, null, null);
                            womanView.setCompoundDrawables(womanIcon, null, null, null);

                            isMale = true;
                        } else{
                            Drawable manIcon = getResources().getDrawable(R.drawable.enroll_wm);
                            manIcon.setBounds(0, 0, manIcon.getMinimumWidth(), manIcon.getMinimumHeight());
                            Drawable womanIcon = getResources().getDrawable(R.drawable.enroll_man);
                            womanIcon.setBounds(0, 0, womanIcon.getMinimumWidth(), womanIcon.getMinimumHeight());
                            manView.setCompoundDrawables(manIcon, null, null, null);
                            womanView.setCompoundDrawables(womanIcon, null, null, null);

                            isMale = false;
                        }
                        birthdayView.setText(member.getBirthday());
                        // The unbind hint is shown while the phone is not validated and hidden
                        // once it is. The Wechat row below follows the same pattern and also shows
                        // the Wechat nickname when bound.
                        if(member.getIsMobileValidation()){
                            unbindPhoneView.setVisibility(View.GONE);
                        }else{
                            unbindPhoneView.setVisibility(View.VISIBLE);
                        }
                        phoneView.setText(member.getMobilephone());
                        if(member.getIsWxBind()){
                            wxView.setText(member.getWxnickname());
                            unbindWxView.setVisibility(View.GONE);
                        }else{
                            wxView.setText("");
                            unbindWxView.setVisibility(View.VISIBLE);

                        }
                        if (!emailEdit.hasFocus() || emailEdit.length() == 0) {
                            emailEdit.setText(member.getEmail());
                        }
                        // Only an empty string skips these rows, and a skipped row keeps its
                        // previous text and color. A null value passes the check, and
                        // setText(null) shows empty text.
                        if(!"".equals(member.getCity())){
                            cityView.setText(member.getCity());
                            cityView.setTextColor(getResources().getColor(R.color.v9_default_color));
                        }
                        if(!"".equals(member.getIndustry())){
                            industryView.setText(member.getIndustry());
                            industryView.setTextColor(getResources().getColor(R.color.v9_default_color));
                        }
                        if (!companyEdit.hasFocus() || companyEdit.length() == 0) {
                            companyEdit.setText(member.getCompanyname());
                        }
                        if (!positionEdit.hasFocus() || positionEdit.length() == 0) {
                            positionEdit.setText(member.getPosition());
                        }
                        // Closing happens after the views are filled, and calculateProgress still
                        // runs on the finishing activity.
                        if (resultPending == 1){
                            setResult(1);
                            finish();
                        }
                        calculateProgress();

                    } else {
                        Toast.makeText(context,
                                jsonObject.getString("message"), Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception e) {
                    // A malformed reply is handled like a network error: the spinner is hidden,
                    // the screen closes if leaving was requested, and a connection failure toast
                    // is shown.
                    progressBar.setVisibility(View.GONE);
                    if (resultPending == 1){
                        setResult(1);
                        finish();
                    }
                    e.printStackTrace();
                    ToastUtil.showBottomToast(context, getString(R.string.connect_failed_toast));
                }
            }

        };
    }

    /**
     * Builds a name-to-text map from every field declared directly on Member's class, private and
     * static ones included, by reflection. Inherited fields are not included. Values are turned
     * into text by string concatenation, so a null field becomes "null". A field that cannot be
     * read is logged and left out.
     */
    public Map<String, String> Obj2Map(Member member) {
        Map<String, String> map = new HashMap<>();
        Field[] fields = member.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                map.put(field.getName(), field.get(member) + "");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * For a JSON null, org.json getString returns the text "null", which isNotBlank accepts. The
     * text fields therefore also reject that literal so a null value is not counted as filled. A
     * missing key throws JSONException, as getString does.
     */
    private boolean isFilledText(String key) throws JSONException {
        String value = userJson.getString(key);
        return StringUtils.isNotBlank(value) && !("null".equals(value));
    }

    /**
     * Scores ten items worth 10 each against userJson: eight text fields through isFilledText plus
     * the phone validation and Wechat bind flags. The total runs from 0 to 100 in steps of 10.
     * Example: a name, a validated phone and an email give 30, shown as "30%" with the bar at 30.
     * At 100 the whole progress row is hidden. A missing key or a non-boolean flag throws
     * JSONException, which ends the method and leaves the previous display.
     */
    public void calculateProgress() {
        try {
            Log.i("userInfo", userJson.toString());

            // 计算每项个人信息占总进度的百分比
            int completedItemsPercentage = 0;

            if (isFilledText("name")) {
                completedItemsPercentage += 10;
            }
            if (userJson.getBoolean("isMobileValidation")) {
                completedItemsPercentage += 10;
            }
            if (userJson.getBoolean("isWxBind")) {
                completedItemsPercentage += 10;
            }
            if (isFilledText("idcard")) {
                completedItemsPercentage += 10;
            }
            if (isFilledText("email")) {
                completedItemsPercentage += 10;
            }
            if (isFilledText("city")) {
                completedItemsPercentage += 10;
            }
            if (isFilledText("industry")) {
                completedItemsPercentage += 10;
            }
            if (isFilledText("companyname")) {
                completedItemsPercentage += 10;
            }
            if (isFilledText("position")) {
                completedItemsPercentage += 10;
            }
            if (isFilledText("photoM")) {
                completedItemsPercentage += 10;
            }

            // 显示总进度，如果未达到100%，则显示具体百分比
            RelativeLayout progressRL = findViewById(R.id.progress_rl);
            // This local variable hides the field of the same name. The field is the loading
            // spinner, and this one is the completion bar inside progress_rl.
            ProgressBar progressBar = findViewById(R.id.progressBar_pb);
            if (completedItemsPercentage < 100) {
                progressRL.setVisibility(View.VISIBLE);
                TextView progressTextView = findViewById(R.id.progress_tv);
                progressTextView.setText(completedItemsPercentage + "%");
                progressBar.setProgress(completedItemsPercentage);
            } else {
                progressRL.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the partial Member with Jackson and posts it as a JSON body through a plain
     * Volley JsonObjectRequest rather than AuthRequest. If serialization fails, the empty
     * JSONObject created above is posted. On code 0 it sets userInfo_is_updated to "true" in the
     * application properties, shows a toast and reloads; the reload also closes the screen when
     * resultPending is 1. A nonzero code only shows a toast and leaves the screen open.
     */
    private void updateUserInfo(Member member) {
        //编码
        //提交
        StringWriter result = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();
        JSONObject json_receiver = new JSONObject();
        try {
            mapper.writeValue(result, member);
            json_receiver = new JSONObject(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.app.example/apiv3/app/a2i/uc/member/op/updateUserInfo";
        url = UrlBuilder.appendAppParams(url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                json_receiver, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("result=", jsonObject.toString());
                try {
                    if (jsonObject.getInt("code") == 0) {
                        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
                        ToastUtil.showCenterToast(context, getString(R.string.info_updated_success));
                        getServerUser();
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.info_updated_failure));
                    }
                } catch (Exception e) {
                    // If the reply has no integer code, no reload will follow, so the screen
                    // closes here if leaving was requested.
                    if (resultPending == 1){
                        setResult(1);
                        finish();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request also has no reload to close the screen, so the close happens
                // here before the failure toast.
                if (resultPending == 1){
                    setResult(1);
                    finish();
                }
                ToastUtil.showCenterToast(context, getString(R.string.mimaku_submit_failure));
            }
        });

        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Posts the birthday fields as a form through AuthRequest. onSuccess does not check the
     * response code: any successful HTTP reply flags userInfo_is_updated and reloads. The reload
     * replaces the date text set by onActivityResult with the server value.
     */
    private void updateBirthday(Map<String, String> map) {
        String url = "https://api.app.example/apiv3/app/a2i/uc/member/op/update_birth_save";
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.POST, url,
                "update_birthday_Save", map, "", false) {
            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                if (resultPending == 1){
                    setResult(1);
                    finish();
                }
                ToastUtil.showCenterToast(context, getString(R.string.mimaku_submit_failure));
            }

            @Override
            public void onSuccess(String s) {
                Log.i("TAG", s);
                CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
                try {
                    getServerUser();
                } catch (Exception e) {
                    if (resultPending == 1){
                        setResult(1);
                        finish();
                    }
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Asks for confirmation before unbinding. Only the positive button calls unbindWeixin, passing
     * the login type code through unchanged; the negative button just closes the dialog.
     */
    private void showUnbindDialog(String platform) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.kindly_reminder));
        builder.setMessage("你确定解除绑定吗");

        builder.setPositiveButton(getString(R.string.Ensure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        unbindWeixin(platform);
                    }
                });

        builder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Order matters here. The layout must be set before findViews, and context must be set before
     * bindClickListeners and getServerUser because their handlers and callbacks use it.
     * imageOptions is built before the first load reply draws the avatar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_my_info_edit);
        StatusBarHelper.setStatusBar(this, true);
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // Shows the loading drawable while an avatar downloads and camera1 when the URI is empty
        // or the download fails. Images are cached both in memory and on disk.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.camera1)
                .showImageOnFail(R.drawable.camera1).cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        context = this;
        findViews();
        bindClickListeners();
        getServerUser();
        IntentFilter filter = new IntentFilter();
        filter.addAction("myinfor_refresh");
        // Any broadcast with action myinfor_refresh reloads the member. The receiver is registered
        // once per creation and unregistered in onDestroy, so registrations stay paired.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Releases the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Handles only the first back press (repeat count 0), using the same comparison tree as the
     * menu button. Changed boxes are sent in one partial update and the screen closes after the
     * reload, or at once when nothing changed. With no member loaded nothing happens here. The
     * method returns false for every key, so the event is reported as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (member != null){
                if (!nicknameEdit.getText().toString().equals(member.getNickname())){
                    resultPending = 1;
                    if (!emailEdit.getText().toString().equals(member.getEmail())){
                        if (!companyEdit.getText().toString().equals(member.getCompanyname())){
                            if (!positionEdit.getText().toString().equals(member.getPosition())){
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                updatedMember.setEmail(emailEdit.getText().toString().trim());
                                updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                updatedMember.setPosition(positionEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }else {
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                updatedMember.setEmail(emailEdit.getText().toString().trim());
                                updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }
                        }else {
                            if (!positionEdit.getText().toString().equals(member.getPosition())){
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                updatedMember.setEmail(emailEdit.getText().toString().trim());
                                updatedMember.setPosition(positionEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }else {
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                updatedMember.setEmail(emailEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }
                        }
                    }else {
                        if (!companyEdit.getText().toString().equals(member.getCompanyname())){
                            if (!positionEdit.getText().toString().equals(member.getPosition())){
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                updatedMember.setPosition(positionEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }else {
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }
                        }else {
                            if (!positionEdit.getText().toString().equals(member.getPosition())){
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                updatedMember.setPosition(positionEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }else {
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setNickname(nicknameEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }
                        }
                    }

                }else {
                    resultPending = 1;
                    if (!emailEdit.getText().toString().equals(member.getEmail())){
                        if (!companyEdit.getText().toString().equals(member.getCompanyname())){
                            if (!positionEdit.getText().toString().equals(member.getPosition())){
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setEmail(emailEdit.getText().toString().trim());
                                updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                updatedMember.setPosition(positionEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }else {
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setEmail(emailEdit.getText().toString().trim());
                                updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }
                        }else {
                            if (!positionEdit.getText().toString().equals(member.getPosition())){
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setEmail(emailEdit.getText().toString().trim());
                                updatedMember.setPosition(positionEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }else {
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setEmail(emailEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }
                        }
                    }else {
                        if (!companyEdit.getText().toString().equals(member.getCompanyname())){
                            if (!positionEdit.getText().toString().equals(member.getPosition())){
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                updatedMember.setPosition(positionEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }else {
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setCompanyname(companyEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }
                        }else {
                            if (!positionEdit.getText().toString().equals(member.getPosition())){
                                Member updatedMember = new Member();
                                updatedMember.setId(member.getId());
                                updatedMember.setPosition(positionEdit.getText().toString().trim());
                                updateUserInfo(updatedMember);
                            }else {
                                setResult(1);
                                finish();
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Dispatches on the result code set by the returning screen, not on the request code. Code 1
     * carries an image path, 2 and 3 reload the member, 4 carries a birthday, 11 a region and 12
     * an industry. The standard RESULT_OK and RESULT_CANCELED values, -1 and 0, match none of
     * these branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1){
            if (data != null){
                try {
                    Bundle bundle = data.getExtras();
                    // A path that cannot be decoded makes decodeFile return null and createBitmap
                    // throw. The catch then skips the upload and tells the user.
                    String path = bundle.getString("result");
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    Bitmap newbitmap = Bitmap.createBitmap(bitmap);
                    photoView.setImageBitmap(newbitmap);
                    // 添加图片到服务器
                    uploadPhoto(member.getId(), path);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }else if (resultCode == 2){
            getServerUser();
        }else if (resultCode == 3){
            getServerUser();
        } else if (resultCode == 4){
            //日期选择
            boolean is_lunar = data.getBooleanExtra("isLunar", false);
            // The lunar flag decides which extra holds the date to send. For a lunar pick, the
            // solarBirthday extra is split and sent while the birthday extra is shown as given.
            // Otherwise the birthday extra is shown reformatted and also sent. Both are expected
            // as year-month-day joined by hyphens.
            String birthday;
            if (is_lunar){
                birthday = data.getStringExtra("solarBirthday");
                Map<String, String> map = new HashMap<>();
                map.put("uid", "" + CrashApplication.getInstance().getUid());
                map.put("is_lunar", "" + is_lunar);
                // A value made of parts y, m and d joined by hyphens splits into birth_y y,
                // birth_m m and birth_d d. is_lunar is sent as the text true or false.
                map.put("birth_y", "" + birthday.split("-")[0]);
                map.put("birth_m", "" + birthday.split("-")[1]);
                map.put("birth_d", "" + birthday.split("-")[2]);
                updateBirthday(map);
                birthdayView.setText(data.getStringExtra("birthday"));
            }else {
                if (data.getStringExtra("birthday") != null){
                    // A non-lunar date is shown with 年, 月 and 日 after the year, month and day
                    // parts, taken from the same hyphen split.
                    birthdayView.setText(data.getStringExtra("birthday").split("-")[0] + "年" + data.getStringExtra("birthday").split("-")[1] + "月" + data.getStringExtra("birthday").split("-")[2] + "日");
                    birthday = data.getStringExtra("birthday");
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", "" + CrashApplication.getInstance().getUid());
                    map.put("is_lunar", "" + is_lunar);
                    map.put("birth_y", "" + birthday.split("-")[0]);
                    map.put("birth_m", "" + birthday.split("-")[1]);
                    map.put("birth_d", "" + birthday.split("-")[2]);
                    updateBirthday(map);
                }
            }

        } else if (resultCode == 11){
            //地区选择
            if (data != null){
                // Shows the province and city names separated by a space. The city id is sent as
                // text and the province id as a number, and a missing id extra defaults to 0.
                String pName = data.getStringExtra("pName").toString();
                String cName = data.getStringExtra("cName").toString();
                cityView.setText(pName + " " + cName);
                cityView.setTextColor(getResources().getColor(R.color.v9_default_color));
                int cid = data.getIntExtra("cId", 0);
                int pid = data.getIntExtra("pId", 0);
                Member updatedMember = new Member();
                updatedMember.setId(member.getId());
                updatedMember.setCity("" + cid);
                updatedMember.setProvince(pid);
                updateUserInfo(updatedMember);
            }
        } else if (resultCode == 12){
            //行业选择
            if (data != null){
                // Shows the post name and sends the parent id as the industry text and the post id
                // as the industry extension. A missing id extra defaults to 0.
                String pName = data.getStringExtra("postName").toString();
                industryView.setText(pName);
                industryView.setTextColor(getResources().getColor(R.color.v9_default_color));
                int pid = data.getIntExtra("pId", 0);
                int postId = data.getIntExtra("postId", 0);
                Member updatedMember = new Member();
                updatedMember.setId(member.getId());
                updatedMember.setIndustry("" + pid);
                updatedMember.setIndustryExt(postId);
                updateUserInfo(updatedMember);
            }
        }
    }
    /**
     * Reuses one ProgressDialog for the activity and does nothing once the activity is finishing.
     * The message reads as binding in every case, including when region lists load or a city is
     * saved.
     */
    public void showDialg() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);//点击外部空白处,对话框不消失
            progressDialog.setMessage("正在绑定");
            progressDialog.show();
        }
    }

    /**
     * Three request codes can open the picker when granted: 0 from the avatar tap, which needs
     * exactly one result, 111 and 1. Code 0 is checked on its own, while 111 and 1 form an else-if
     * chain; 0 equals neither, so at most one branch opens the picker. Denials of 111 and 1 show a
     * toast. A denial of 0 does nothing here, because the settings dialog was already shown at
     * request time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_CODE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(context, SelectCameraActivity.class);
            intent.putExtra("flag", 1);
            startActivityForResult(intent, 1);
        }
        if (requestCode == CAMERA_PICK_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户授予了权限
                Intent intent = new Intent(context, SelectCameraActivity.class);
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 1);
            } else {
                // 用户拒绝了权限
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, SelectCameraActivity.class);
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 1);
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Offers a single button that opens the system settings page for this app, built from a
     * package URI of its own package name, so the user can grant the camera permission by hand.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.warm_prompt));
        builder.setMessage(getString(R.string.permission_photo_tip));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 引导用户到设置界面手动开启权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Code of the level last requested by getProfession, empty for the province level.
     * showRegionList reads it to decide which lists to clear.
     */
    private String parentCode = null;
    /**
     * Opens the region sheet unless one is already showing. The sheet cannot be cancelled by touch
     * or back, so it closes only when a district or an overseas city is chosen. Each opening
     * inflates a new view and starts at the province level with getProfession(""). The reply is
     * handled in showRegionList, which finds its recyclers inside dialogView.
     */
    public void dialogsProvince() {
        if (cityDialog != null && cityDialog.isShowing()){
            return;
        }
        cityDialog = new BottomSheetDialog(context);
        LayoutInflater inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.v10_user_city_dialog, null);
        cityDialog.setContentView(dialogView);
        cityDialog.setCancelable(false);
        cityDialog.setCanceledOnTouchOutside(false);
        pageLevel = 0;
        getProfession("");
        provinceTabLayout = (LinearLayout)dialogView.findViewById(R.id.cp_tf_ll);
        districtTabLayout = (LinearLayout)dialogView.findViewById(R.id.cp_qx_ll);
        provinceIndicator = (View)dialogView.findViewById(R.id.tf_img);
        districtIndicator = (View)dialogView.findViewById(R.id.qx_img);
        provinceTabText = (TextView) dialogView.findViewById(R.id.tf_tv);
        districtTabText = (TextView) dialogView.findViewById(R.id.qx_tv);
        provinceNameView = (TextView) dialogView.findViewById(R.id.province_tv);
        cityNameView = (TextView) dialogView.findViewById(R.id.city_tv);
        districtNameView = (TextView) dialogView.findViewById(R.id.district_tv);
        choiceHintView = (TextView) dialogView.findViewById(R.id.choice_tv);

        overseasRecycler = (RecyclerView) dialogView.findViewById(R.id.haiwai_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        overseasRecycler.setLayoutManager(linearLayoutManager);
        overseasRecycler.setNestedScrollingEnabled(false);
        overseasAdapter = new UserCityAdapter(context, overseasCityList);
        overseasRecycler.setAdapter(overseasAdapter);
        domesticLayout = (LinearLayout)dialogView.findViewById(R.id.linearLayout_guonei);
        overseasLayout = (LinearLayout)dialogView.findViewById(R.id.linearLayout_haiwai);
        // This tab shows the domestic lists, hides the overseas list, and sets regionMode to 1.
        provinceTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provinceTabText.setTextColor(getResources().getColor(R.color.v9_default_color));
                districtTabText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                provinceIndicator.setVisibility(View.VISIBLE);
                districtIndicator.setVisibility(View.INVISIBLE);
                domesticLayout.setVisibility(View.VISIBLE);
                overseasLayout.setVisibility(View.GONE);
                regionMode = 1;
                choiceHintView.setText("请选择");
            }
        });
        // This tab switches to the overseas list: it clears the list, starts loadOverseasCities,
        // and sets regionMode to 2 so that saveCity sends the overseas city.
        districtTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provinceTabText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                districtTabText.setTextColor(getResources().getColor(R.color.v9_default_color));
                provinceIndicator.setVisibility(View.INVISIBLE);
                districtIndicator.setVisibility(View.VISIBLE);
                overseasRecycler.setVisibility(View.VISIBLE);
                overseasCityList.clear();
                loadOverseasCities();
                domesticLayout.setVisibility(View.GONE);
                overseasLayout.setVisibility(View.VISIBLE);
                overseasAdapter.notifyDataSetChanged();
                regionMode = 2;
                choiceHintView.setText("请选择");
            }
        });
        // Tapping the province breadcrumb returns to the province level. It resets parentCode to
        // empty so showRegionList clears provinceList, hides the lower lists and all breadcrumbs,
        // and reloads the provinces.
        provinceNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentCode = "";
                pageLevel = 0;
                provinceRecycler.setVisibility(View.VISIBLE);
                cityRecycler.setVisibility(View.GONE);
                if (cityRecycler != null){
                    cityRecycler.setVisibility(View.GONE);
                }
                if (districtRecycler != null){
                    districtRecycler.setVisibility(View.GONE);
                }
                getProfession(parentCode);
                provinceNameView.setVisibility(View.GONE);
                provinceNameView.setText("");
                cityNameView.setVisibility(View.GONE);
                cityNameView.setText("");
                districtNameView.setVisibility(View.GONE);
                districtNameView.setText("");
            }
        });
        // Tapping the city breadcrumb reloads the cities of provinceCode and hides the city and
        // district breadcrumbs; the province breadcrumb stays.
        cityNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLevel = 2;
                getProfession(provinceCode);
                cityNameView.setVisibility(View.GONE);
                cityNameView.setText("");
                districtNameView.setVisibility(View.GONE);
                districtNameView.setText("");
            }
        });

        cityDialog.show();
    }
    /**
     * Parses a region array into the list for the current pageLevel, then builds a new adapter and
     * click handler for that level. Choosing a province moves to level 2 and loads its cities;
     * choosing a city moves to level 3 and loads its districts; choosing a district completes the
     * domestic pick. A parse error ends the method before the adapter is rebuilt, leaving any
     * entries already added in the list.
     */
    private void showRegionList(JSONArray resp) {
        // The province level clears only provinceList. Any other level clears cityList and
        // districtList together, so going back to the cities also empties the district list.
        if (parentCode.equals("")){
            provinceList.clear();
        }else{
            cityList.clear();
            districtList.clear();
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = resp.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = resp.getJSONObject(i);
                City city = mapper.readValue(jsonObject.toString(), City.class);
                if (pageLevel == 0) {
                    // contains relies on City.equals, so duplicates are judged by whatever that
                    // method compares.
                    if (!provinceList.contains(city)) {
                        provinceList.add(city);
                    }
                } else if (pageLevel == 2) {
                    if (!cityList.contains(city)) {
                        cityList.add(city);
                    }
                } else {
                    if (!districtList.contains(city)) {
                        districtList.add(city);
                    }
                }
            }

            if (pageLevel == 0){
                Log.i("provinceList", String.valueOf(provinceList.size()));
                provinceRecycler = (RecyclerView) dialogView.findViewById(R.id.province_recycler_view);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                provinceRecycler.setLayoutManager(linearLayoutManager);
                provinceRecycler.setNestedScrollingEnabled(false);
                provinceAdapter = new CityAdapter(context, provinceList);
                provinceRecycler.setAdapter(provinceAdapter);
                provinceAdapter.notifyDataSetChanged();
                provinceAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Stores the province, shows it as a breadcrumb with the choice hint,
                        // hides the province list, and loads its cities at level 2.
                        Log.i("productAdapter", String.valueOf(position));
                        provinceName = provinceList.get(position).getName();
                        provinceCode = provinceList.get(position).getCode();
                        provinceNameView.setText(provinceName);
                        provinceNameView.setVisibility(View.VISIBLE);
                        choiceHintView.setText("请选择");
                        choiceHintView.setVisibility(View.VISIBLE);
                        provinceRecycler.setVisibility(View.GONE);
                        pageLevel = 2;
                        getProfession(provinceList.get(position).getCode());
                    }
                });
            }else if (pageLevel == 2){
                //选择地级市
                Log.i("pageIndex", String.valueOf(pageLevel));
                cityRecycler = (RecyclerView) dialogView.findViewById(R.id.city_recycler_view);
                cityRecycler.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                cityRecycler.setLayoutManager(linearLayoutManager);
                cityRecycler.setNestedScrollingEnabled(false);
                cityAdapter = new CityAdapter(context, cityList);
                cityRecycler.setAdapter(cityAdapter);
                cityAdapter.notifyDataSetChanged();
                cityAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Stores the city, shows it as a breadcrumb, hides the city list, and
                        // loads its districts at level 3 under cityCode.
                        Log.i("productAdapter", String.valueOf(position));
                        cityName = cityList.get(position).getName();
                        cityCode = cityList.get(position).getCode();
                        Log.i("city", cityName);

                        cityNameView.setText(cityName);
                        cityNameView.setVisibility(View.VISIBLE);

                        cityRecycler.setVisibility(View.GONE);

                        pageLevel = 3;
                        getProfession(cityCode);

                    }
                });

            }else{
                districtRecycler = (RecyclerView) dialogView.findViewById(R.id.district_recycler_view);
                districtRecycler.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                districtRecycler.setLayoutManager(linearLayoutManager);
                districtRecycler.setNestedScrollingEnabled(false);
                districtAdapter = new CityAdapter(context, districtList);
                districtRecycler.setAdapter(districtAdapter);
                districtAdapter.notifyDataSetChanged();
                districtAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Log.i("productAdapter", String.valueOf(position));
                        districtName = districtList.get(position).getName();
                        Log.i("district", districtName);

                        districtCode = districtList.get(position).getCode();
                        districtNameView.setText(districtName);
                        districtNameView.setVisibility(View.VISIBLE);

                        // The three names are joined with no separator, unlike the space used for
                        // result code 11. The sheet closes before saveCity sends the codes.
                        cityView.setText(provinceName + cityName + districtName);
                        cityDialog.dismiss();
                        saveCity();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the chosen region for the current uid. Domestic picks send grade 3 with the district,
     * city and province codes as cityId, pid1 and pid2. Overseas picks send the id, grade and
     * parent ids of selectedUserCity. String.valueOf turns a null code into the text "null". No
     * reload follows, because cityView already holds the text set at pick time, and only a nonzero
     * code reports failure.
     */
    private void saveCity() {
        showDialg();
        isSaving = true;
        String url = "https://api.app.example/apiv3/app/uc/user/city/saveCity";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        if (regionMode == 1) {
            params.put("grade", "3");
            params.put("cityId", String.valueOf(districtCode));
            params.put("pid1", String.valueOf(cityCode));
            params.put("pid2", String.valueOf(provinceCode));
        }else {
            params.put("cityId", String.valueOf(selectedUserCity.getId()));
            params.put("grade", String.valueOf(selectedUserCity.getGrade()));
            params.put("pid1", String.valueOf(selectedUserCity.getPid1()));
            params.put("pid2", String.valueOf(selectedUserCity.getPid2()));
        }
        Log.i("url=", url);
        Log.i("params=", params.toString());
        new AuthRequest(context, Request.Method.POST, url, "saveCity", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                isSaving = false;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("result=",s);
                isSaving = false;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") != 0) {
                        ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Records code as parentCode before the request so showRegionList can tell the province level
     * from the lower ones, then shows the progress dialog. The URL comes from pageLevel: provinces
     * for 0, cities under code for 2, districts under code for 3, and an empty URL for any other
     * level. On code 0 the data array goes to showRegionList; otherwise the server message is
     * shown.
     */
    public void getProfession(String code) {
        parentCode = code;
        String url = "";
        Log.i("pageIndex", String.valueOf(pageLevel));
        showDialg();
        if (pageLevel == 0){
            // 省下拉框
            url = "https://api.app.example/apiv3/app/utils/provincen/0";
            url = UrlBuilder.appendAppParams(url);
        }else if (pageLevel == 2){
            // 市下拉框
            url = "https://api.app.example/apiv3/app/utils/city/"+code;
            url = UrlBuilder.appendAppParams(url);
        } else if (pageLevel == 3){
            // 县下拉框
            url = "https://api.app.example/apiv3/app/utils/area/"+code;
            url = UrlBuilder.appendAppParams(url);
        }
        Log.i("url=", url);
        new AuthRequest(getApplicationContext(), Request.Method.GET,
                url, "get_provincce", false) {
            @Override
            public void onError(VolleyError volleyError) {
                if (progressDialog != null &&progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("result=", s);
                if (progressDialog != null &&progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code")==0) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        showRegionList(dataArray);
                    }else{
                        ToastUtil.showCenterToast(getApplicationContext(), jsonObject.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the overseas cities for the current uid into overseasCityList, adding only entries not
     * already present by UserCity.equals, then refreshes the adapter. Loading is shown by the main
     * screen's spinner, not the dialog. The item click handler is set again after every successful
     * load.
     */
    private void loadOverseasCities() {
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://api.app.example/apiv3/app/uc/user/city/overseaCities?userId=" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url,
                "", false) {
            @Override
            public void onSuccess(String s) {
                Log.i("TAG", "onMySuccess: "+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject resp = jsonObject.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray cityList = resp.getJSONArray("cityList");
                        for (int i = 0;i < cityList.length();i++) {
                            UserCity userCity = mapper.readValue(cityList.get(i).toString(), UserCity.class);
                            if(!overseasCityList.contains(userCity)) {
                                overseasCityList.add(userCity);
                            }
                        }
                        overseasAdapter.notifyDataSetChanged();
                        overseasAdapter.setOnItemClickListener(new UserCityAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Log.i("productAdapter", String.valueOf(position));
                                overseasCityName = overseasCityList.get(position).getTitle();
                                cityView.setText(overseasCityName);
                                // The title shown comes from the tapped position in
                                // overseasCityList, while selectedUserCity, which saveCity sends,
                                // comes from the adapter's own selection.
                                selectedUserCity = overseasAdapter.getSelectedCity();
                                cityDialog.dismiss();
                                saveCity();
                            }
                        });
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context,
                                jsonObject.getString("message"), Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
            }

        };
    }
    /**
     * Overseas choice read by saveCity when regionMode is 2. It is set only by the overseas item
     * click.
     */
    private UserCity selectedUserCity;
    private UserCityAdapter overseasAdapter;

    /**
     * onStart and onStop forward the activity's visibility to the Countly instance, so the
     * analytics session starts and stops together with this screen.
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
}
