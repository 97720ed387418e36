/*
 * Collects a payee's name, ID number, bank card number, bank, branch and phone, plus three photos
 * (ID front, ID back, bank card), and posts them as one multipart request that saves a bank
 * account. Each photo slot can be filled two ways: a gallery picker with crop extras, or a camera
 * capture followed by a crop activity. Both ways write into that slot's own path and Uri fields.
 * photoTarget records which slot was opened last, so onActivityResult and
 * onRequestPermissionsResult update the right fields and preview. On save, the form is validated
 * and each chosen image is downsampled and JPEG-compressed by getimage and compressImage, then
 * written to the slot's copy path by saveBitmapFile. addBank uploads those copies and, on success,
 * either opens the withdraw screen or broadcasts a refresh and finishes, depending on the flag
 * extra and membership.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.util.UriPathResolver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONObject;

public class TeacherAddPersonCardActivity extends Activity
{
    public LinearLayout rootLayout ;//根视图
    public ImageButton backButton ;// 返回按钮

    public EditText nameEt ;//姓名
    public EditText infoCardEt;// 身份证号
    public EditText cardNumberEt ;//银行卡号
    public EditText bankInfoEt ;// 银行卡绑定信息
    public EditText bankInfo2Et;// 开户行
    public EditText phoneNumberEt ;// 联系电话

    public Button saveButton ;// 保存按钮

    public ImageView idCardPhoto ;// 身份证照片
    public ImageView idCard2Photo ;// 身份证照片
    public ImageView bankPhoto ;// 银行卡照片

    /**
     * Read from the application singleton in onCreate and sent as the userId parameter in addBank.
     */
    public int memberId ;
    /**
     * Created lazily by showDialg and reused for every submit; each completion path of addBank
     * dismisses it, and onDestroy dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog ;
    public String idCardRegex ;
    public Context activityContext ;
    /**
     * Taken from the "flag" extra with default 0; only the value 1 loads consume and changes where
     * a successful save navigates.
     */
    public int flag;//区分从哪里跳转过来的
    /**
     * Set only when flag is 1, and then forwarded unchanged to the withdraw activity after a
     * successful save.
     */
    public UserConsume consume;
    /**
     * Request codes for the camera and storage permission prompts; onRequestPermissionsResult
     * tells the two prompts apart by these values.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 0;
    public static final int REQUEST_STORAGE_PERMISSION = 111;
    /**
     * Request code for the gallery picker with crop extras; the separate crop activity started by
     * startPhotoZoom* returns with the literal code 5 instead.
     */
    public final int requestCodeCrop = 1007;
    /**
     * Starts as the income directory and is then overwritten with the full path of the ID-front
     * image file; the save step checks this file's length to decide whether a photo was chosen.
     */
    public String photoDirPath;//身份证正面
    /**
     * Crop target path with "idcopy.png" appended, e.g. "<dir>/<T>idcard.pngidcopy.png"; the
     * compressed JPEG is written here at save time and uploaded as idcardFile.
     */
    public String idCardCopyPath;
    public String idCameraPath;
    public String bankPhotoDirPath;//银行卡
    public String bankCopyPath;
    public String bankCameraPath;
    public String idCard2PhotoDirPath;//身份证反面
    public String idCard2CopyPath;
    public String idCard2CameraPath;

    /**
     * Scratch field shared by all three slots: it briefly holds the directory, then the crop
     * target file of whichever slot was opened last.
     */
    public File photoFile;
    /**
     * Where the crop step writes the ID-front image and where the preview is decoded from; the
     * camera Uri beside it is the raw capture that gets fed into the crop.
     */
    public Uri idCropUri;
    public Uri idCameraUri;

    /**
     * Same pair for the bank card slot, set by doCropPhoto1 or takeBankCardPhoto.
     */
    public Uri bankCropUri;
    public Uri bankCameraUri;

    /**
     * Same pair for the ID-back slot, set by doCropPhoto3 or takeIdCard2Photo.
     */
    public Uri idCard2CropUri;
    public Uri idCard2CameraUri;


    /**
     * SELECT_CAMER is the camera request code; a SELECT_PICTURE result reaches its own case in
     * onActivityResult and is ignored there.
     */
    public static final int SELECT_PICTURE = 1;
    public static final int SELECT_CAMER = 0;
    /**
     * Set before any permission prompt or picker launch, so the asynchronous callbacks know which
     * slot to resume; while it is still 0, both callbacks ignore every result.
     */
    public int photoTarget = 0;   //  1代表 身份证图片保存，2代表个人银行卡图片保存，3代表身份证反面图片保存
    //联系电话文本框输入内容校验
    public final boolean isPhoneNumberValid(){
        // The trimmed text is accepted if it matches any of three forms: a mobile number of 1 plus
        // ten digits (e.g. "13800000000"), an area code of 0 plus two or three digits 1–9, a dash
        // and 5–10 digits (e.g. "0755-1234567"), or a local number of 6–9 digits with no leading
        // zero (e.g. "12345678").
        Pattern mobilePattern = Pattern.compile("^[1][0-9]{10}$");
        Pattern areaCodePattern = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$");
        Pattern localPattern = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
        Matcher mobileMatcher = mobilePattern.matcher(phoneNumberEt.getText().toString().trim());
        Matcher areaCodeMatcher =  areaCodePattern.matcher(phoneNumberEt.getText().toString().trim());
        Matcher localMatcher = localPattern.matcher(phoneNumberEt.getText().toString().trim());
        // An empty or blank entry clears the field, puts the "enter phone" prompt in the hint and
        // shows it as a toast before returning false.
        if("".equals(phoneNumberEt.getText().toString().trim())){
            phoneNumberEt.setText("");
            phoneNumberEt.setHint(getString(R.string.teacher_details_writer_phone));
            ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_details_writer_phone));
            return false;
        }else if (!(mobileMatcher.matches()) && !(areaCodeMatcher.matches()) &&!(localMatcher.matches())){//验证手机号码是否正确
            // If no pattern matches, the text is cleared so the error message shows in the hint,
            // and a toast repeats it.
            phoneNumberEt.setText("");
            phoneNumberEt.setHint(getString(R.string.teacher_details_writer_phone_error));
            ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_details_writer_phone_error));
            return false;
        }
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // setContentView must run before initView, because every findViewById there depends on the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_addcard_person_activity) ;
        memberId = CrashApplication.getInstance().getMemberId() ;
        activityContext = this ;

        // The intent extras are read before the views are wired, so consume is ready before any
        // save can complete.
        flag = getIntent().getIntExtra("flag",0);
        if (flag == 1){
            consume = (UserConsume)getIntent().getSerializableExtra("consume");
        }
        // initView fills the view fields and bindEvents then attaches listeners to them, so the
        // order cannot be swapped without null views.
        initView() ;
        bindEvents() ;

        idCardRegex  = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$";
    }

    /**
     * init view object
     */
    public void initView()
    {
        // Looks up every widget the form uses; the card number and phone fields get a phone-style
        // keyboard because both take digit strings.
        rootLayout = (LinearLayout)findViewById(R.id.linearLayout);
        backButton = (ImageButton)findViewById(R.id.back_btn) ;
        nameEt = (EditText)findViewById(R.id.name_et) ;
        infoCardEt = (EditText)findViewById(R.id.info_card_et) ;
        cardNumberEt = (EditText)findViewById(R.id.card_number_et) ;
        cardNumberEt.setInputType(InputType.TYPE_CLASS_PHONE);//设置银行卡输入类型为电话键盘

        bankInfoEt = (EditText)findViewById(R.id.bank_info_et) ;
        bankInfo2Et = (EditText)findViewById(R.id.bank_info2_et);
        phoneNumberEt = (EditText)findViewById(R.id.phone_number_et) ;
        phoneNumberEt.setInputType(InputType.TYPE_CLASS_PHONE);//设置电话输入类型为电话键盘
        saveButton = (Button)findViewById(R.id.save_btn) ;

        idCardPhoto = (ImageView)findViewById(R.id.idcard_photo) ;
        idCard2Photo = (ImageView)findViewById(R.id.idcard_photo2) ;
        bankPhoto = (ImageView)findViewById(R.id.bank_photo) ;

    }

    public void bindEvents()
    {
        // Tapping the background closes the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish() ;
            }
        });

        // Save checks the fields in order: name, ID number, card number, bank, branch, phone. The
        // first blank one shows its own toast and stops the save before any network or file work.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID number is only trimmed for the blank check here; addBank reads and trims
                // the field again itself.
                String cardId = infoCardEt.getText().toString();

                if("".equals(nameEt.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_person_wranning));
                    return ;
                }

                if ("".equals(cardId.trim()))
                {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_idcard_wranning));
                    return ;

                }

                if ("".equals(cardNumberEt.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_card_wranning));
                    return ;
                }

                if("".equals(bankInfoEt.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_bank_wranning));
                    return ;
                }
                if("".equals(bankInfo2Et.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_bank_wranning2));
                    return ;
                }

                if ("".equals(phoneNumberEt.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.address_book_wish__no_null_phone));
                    return ;
                }

                // Only an input of exactly 11 characters goes through isPhoneNumberValid. Any
                // other length, e.g. "0755-1234567" or "12345", skips the pattern check and goes
                // straight to the network and photo checks in the else branch.
                if(phoneNumberEt.getText().toString().trim().length() == 11){
                    // On failure isPhoneNumberValid has already cleared the field and shown its
                    // own toast; the else branch below then shows a second warning.
                    if(isPhoneNumberValid()){
                        if (NetworkUtils.isNetworkAvailable(activityContext)){
                            // A null path means the slot was never opened; a length of 0 covers a
                            // file that was never written, because File.length returns 0 for a
                            // missing file.
                            if(photoDirPath == null || new File(photoDirPath).length()==0){
                                ToastUtil.showCenterToast(activityContext,getString(R.string.teacher_withdraw_select_idphoto));
                                return;
                            }
                            if(idCard2PhotoDirPath == null || new File(idCard2PhotoDirPath).length() ==0){
                                ToastUtil.showCenterToast(activityContext,getString(R.string.teacher_withdraw_select_idphoto));
                                return;
                            }
                            if(bankPhotoDirPath == null || new File(bankPhotoDirPath).length() == 0){
                                ToastUtil.showCenterToast(activityContext,getString(R.string.teacher_withdraw_select_bankphoto));
                                return;
                            }
                            Log.i("TAG",photoDirPath +"===="+bankPhotoDirPath);
                            // Each selected image is downsampled and compressed into its slot's
                            // copy path before addBank runs, because addBank reads only the copy
                            // files and stops if any of them is empty.
                            saveBitmapFile(getimage(photoDirPath), idCardCopyPath);
                            saveBitmapFile(getimage(idCard2PhotoDirPath), idCard2CopyPath);
                            saveBitmapFile(getimage(bankPhotoDirPath), bankCopyPath);
                            // Disabling the button blocks duplicate submits while the request is
                            // in flight; every failure path in addBank enables it again.
                            saveButton.setEnabled(false);
                            addBank();
                        }else {
                            ToastUtil.showCenterToast(activityContext,getString(R.string.no_network));
                        }
                    }else {
                        ToastUtil.showCenterToast(activityContext,getString(R.string.teacher_withdraw_phone_wranning));
                    }

                }else {
                    if (NetworkUtils.isNetworkAvailable(activityContext)){
                        if(photoDirPath == null || new File(photoDirPath).length()==0){
                            ToastUtil.showCenterToast(activityContext,getString(R.string.teacher_withdraw_select_idphoto));
                            return;
                        }
                        if(idCard2PhotoDirPath == null || new File(idCard2PhotoDirPath).length() ==0){
                            ToastUtil.showCenterToast(activityContext,getString(R.string.teacher_withdraw_select_idphoto));
                            return;
                        }
                        if(bankPhotoDirPath == null || new File(bankPhotoDirPath).length() == 0){
                            ToastUtil.showCenterToast(activityContext,getString(R.string.teacher_withdraw_select_bankphoto));
                            return;
                        }
                        Log.i("TAG",photoDirPath +"===="+bankPhotoDirPath);
                        saveBitmapFile(getimage(photoDirPath), idCardCopyPath);
                        saveBitmapFile(getimage(idCard2PhotoDirPath), idCard2CopyPath);
                        saveBitmapFile(getimage(bankPhotoDirPath), bankCopyPath);
                        saveButton.setEnabled(false);
                        addBank();
                    }else {
                        ToastUtil.showCenterToast(activityContext,getString(R.string.no_network));
                    }

                }
            }
        });

        // All photo files live on external storage, so the chooser is shown only when that storage
        // is mounted; otherwise a warning toast appears.
        idCardPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_sd_warning)) ;
                }
                else
                {
                    // The item at index 1 opens the gallery picker; any other choice, that is
                    // index 0, opens the camera.
                    final CharSequence[] items = { getString(R.string.fm_photo), getString(R.string.fm_phone) } ;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext) ;
                    builder.setTitle(getString(R.string.teacher_withdraw_id_photo)) ;
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == 1)
                            {
                                // photoTarget is set first, so that if a permission prompt
                                // interrupts, onRequestPermissionsResult resumes this same slot.
                                photoTarget = 1;
                                // Storage write permission is checked only up to API 32; on newer
                                // releases the picker is launched without it.
                                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                    boolean havePermission = ContextCompat.checkSelfPermission(TeacherAddPersonCardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                                    if (!havePermission) {
                                        // The request is asynchronous, so the method returns here;
                                        // a grant reaches onRequestPermissionsResult, which then
                                        // calls doCropPhoto.
                                        ActivityCompat.requestPermissions(TeacherAddPersonCardActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                                        return;
                                    }
                                }
                                doCropPhoto();
                            }
                            else
                            {
                                photoTarget = 1;
                                // checkCameraPermissionIdCard returns false after starting a
                                // prompt; a grant later calls takeIdCardPhoto from the permission
                                // callback.
                                if (!TeacherAddPersonCardActivity.this.checkCameraPermissionIdCard()) {
                                    return;
                                }
                                takeIdCardPhoto();
                            }
                        }
                    }) ;
                    // The result of create() is discarded; show() builds and shows its own dialog
                    // from the builder.
                    builder.create() ;
                    builder.show() ;
                }

            }
        }) ;

        //身份证头像反面
        idCard2Photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same chooser flow as the front slot, but it targets slot 3 and uses doCropPhoto3
                // and takeIdCard2Photo.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_sd_warning)) ;
                }
                else
                {
                    final CharSequence[] items = { getString(R.string.fm_photo), getString(R.string.fm_phone) } ;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext) ;
                    builder.setTitle(getString(R.string.teacher_withdraw_id_photo2)) ;
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == 1)
                            {
                                // Slot 3 must be recorded before the permission check so that a
                                // later grant resumes the back-side slot, not another one.
                                photoTarget = 3;
                                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                    boolean havePermission = ContextCompat.checkSelfPermission(TeacherAddPersonCardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                                    if (!havePermission) {
                                        //调用requestPermissions实例和请求码来申请运行时权限，这个方法是异步请求处理用户授权
                                        ActivityCompat.requestPermissions(TeacherAddPersonCardActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                                        return;
                                    }
                                }
                                doCropPhoto3();
                            }
                            else
                            {
                                photoTarget = 3;
                                if (!TeacherAddPersonCardActivity.this.checkCameraPermissionIdCard2()) {
                                    return;
                                }
                                takeIdCard2Photo();
                            }
                        }
                    }) ;
                    builder.create() ;
                    builder.show() ;
                }

            }
        });

        bankPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same chooser flow again for slot 2, using doCropPhoto1 and takeBankCardPhoto for
                // the bank card image.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_sd_warning)) ;
                }
                else
                {
                    final CharSequence[] items = { getString(R.string.fm_photo), getString(R.string.fm_phone) } ;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext) ;
                    builder.setTitle(getString(R.string.teacher_withdraw_bank_photo)) ;
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == 1)
                            {
                                // Slot 2 is recorded before the storage check, so a grant in
                                // onRequestPermissionsResult calls doCropPhoto1.
                                photoTarget = 2;
                                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                    boolean havePermission = ContextCompat.checkSelfPermission(TeacherAddPersonCardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                                    if (!havePermission) {
                                        ActivityCompat.requestPermissions(TeacherAddPersonCardActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                                        return;
                                    }
                                }
                                doCropPhoto1();
                            }
                            else
                            {
                                photoTarget = 2;
                                if (!TeacherAddPersonCardActivity.this.checkCameraPermissionBank()) {
                                    return;
                                }
                                takeBankCardPhoto();
                            }
                        }
                    }) ;
                    builder.create() ;
                    builder.show() ;
                }

            }
        }) ;
    }

    /**
     * 添加银行卡
     */
    public void addBank()
    {
        // The progress dialog appears before the request is built; the early return below and
        // every response and error path dismiss it.
        showDialg() ;
        // App-level query parameters are appended to the save endpoint by UrlBuilder.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/fc/user/bank/save") ;
        RequestParams params = new RequestParams() ;
        // The text fields map to the request as follows: card number to account, bank to bankOpen,
        // person's name to bankName, ID number to idcard, branch to bankBranch, phone to
        // mobilephone; id is always sent as "0".
        params.put("id", "0") ;
        params.put("userId", String.valueOf(memberId)) ;
        params.put("mobilephone", phoneNumberEt.getText().toString().trim()) ;
        params.put("accountType", "BANK") ;
        params.put("account", cardNumberEt.getText().toString().trim()) ;
        params.put("bankOpen", bankInfoEt.getText().toString().trim()) ;
        params.put("bankName", nameEt.getText().toString().trim()) ;
        params.put("idcard", infoCardEt.getText().toString().trim()) ;
        params.put("bankBranch", bankInfo2Et.getText().toString().trim());
        params.put("signType", "1");

        // Any of the three saved photos being empty stops the upload.
        if (new File(idCardCopyPath).length() == 0 || new File(idCard2CopyPath).length() == 0
                || new File(bankCopyPath).length() == 0) {
            // A copy can be empty when saveBitmapFile failed and deleted it; the button, a warning
            // toast and the dismissed dialog put the form back so the user can try again.
            saveButton.setEnabled(true);
            ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_photo_warning));
            progressDialog.dismiss();
            return;
        }
        // The three compressed JPEG copies are attached as file parts under the names the endpoint
        // reads.
        params.putFile("idcardFile", new File(idCardCopyPath));
        params.putFile("idcardFile2", new File(idCard2CopyPath));
        params.putFile("accountFile", new File(bankCopyPath));
        params.putFile("businessFile", new File(""));
        // Volley delivers this listener on the main thread, so it can change views, show toasts
        // and start activities directly.
        StringBodyRequest request = new StringBodyRequest(Request.Method.POST, params, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (response != null)
                {
                    try
                    {
                        Log.i("code=", response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A JSON "code" of 0 means the save succeeded; any other code shows the
                        // server's "message" and enables saving again.
                        if (jsonObject.getInt("code") == 0)
                        {
                            Toast.makeText(activityContext, getString(R.string.tag_add_succ), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();

                            // With flag 1, a paid member goes on to the withdraw screen with the
                            // original consume object; anyone else gets the refresh broadcast, a
                            // not-VIP toast and a finished activity.
                            if(flag == 1){//从余额页面跳转过来的
                                if (CrashApplication.isPaidMember()){
                                    Intent intent = new Intent(activityContext,TeacherWithDrawPersonActivity.class);
                                    intent.putExtra("consume",consume);
                                    startActivity(intent);
                                    finish();
                                }else {
                                    Intent intent = new Intent();
                                    // Broadcasting this action lets any receiver registered for it
                                    // reload its income data once this screen closes.
                                    intent.setAction("refresh_teacher_income");
                                    sendBroadcast(intent);
                                    finish();
                                    Toast toast = Toast.makeText(activityContext,"您还不是VIP会员，暂不可以申请提现",Toast.LENGTH_SHORT);
                                    toast.show();
                                }

                            }else { //从其他页面跳转过来的
                                Intent intent =new Intent();
                                intent.setAction("refresh_teacher_income");
                                sendBroadcast(intent);
                                finish();
                            }
                        }
                        else
                        {
                            Toast.makeText(activityContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show() ;
                            saveButton.setEnabled(true);
                            progressDialog.dismiss() ;
                        }
                    }
                    catch (Exception e)
                    {
                        // Reached when the body is not JSON or lacks "code" or "message"; the form
                        // is reset with a generic failure toast.
                        ToastUtil.showCenterToast(activityContext,getString(R.string.input_submit_failed));
                        saveButton.setEnabled(true);
                        progressDialog.dismiss();
                        e.printStackTrace() ;
                    }
                }
                else
                {
                    // A null body is treated like a failed submit: the button is enabled again and
                    // the dialog dismissed.
                    saveButton.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network errors and timeouts land here and reset the form the same way.
                error.printStackTrace() ;
                saveButton.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        }) ;

        // Each attempt gets a 60000 ms timeout and one retry is allowed; with a backoff multiplier
        // of 1.0, Volley raises the retry timeout to 60000 + 60000 × 1.0 = 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // The request runs on the application-wide Volley queue, not on one owned by this
        // activity.
        CrashApplication.getHttpQueue().add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are routed first by photoTarget (which slot) and then by request code:
        // SELECT_CAMER from the camera, requestCodeCrop from the gallery picker, and 5 from the
        // crop activity.
        super.onActivityResult(requestCode, resultCode, data);
        // 1代表 身份证图片保存，2代表个人银行卡图片保存 3.身份证反面
        if(photoTarget == 1){
            switch (requestCode) {
                case SELECT_CAMER:
                    // A successful capture has written to idCameraUri; that file is handed to the
                    // crop activity, which writes the crop to idCropUri.
                    if (resultCode == Activity.RESULT_OK) {
                        startPhotoZoom(idCameraUri);
                    } else {
                        Toast.makeText(TeacherAddPersonCardActivity.this, getString(R.string.my_info_anew_icon),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_PICTURE:

                    break;
                case requestCodeCrop:
                    // A picker result that is a media-documents image Uri is resolved to a file
                    // path and sent to the crop activity. Any other result is decoded straight
                    // from idCropUri, where the picker was asked to write the cropped output.
                    if(resultCode == RESULT_OK){
                        if(idCropUri != null){
                            Log.e("TAG",""+data.getData());
                            if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                                if(data.getData() != null && data.getData().toString().contains("com.android.providers.media.documents/document/image")){
                                    String path = UriPathResolver.resolvePath(TeacherAddPersonCardActivity.this, data.getData());
                                    Uri uri = Uri.fromFile(new File(path));
                                    startPhotoZoom(uri);
                                }else{
                                    Bitmap bitmap = loadBitmapFromUri(idCropUri);
                                    idCardPhoto.setImageBitmap(bitmap);
                                }

                            }else {
                                Toast.makeText(getApplicationContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    break;
                case 5:
                    // The crop activity's result is handled without checking resultCode. If
                    // nothing was written to idCropUri, loadBitmapFromUri returns null and the
                    // preview is cleared.
                    if(idCropUri != null){
                        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                            Bitmap bitmap = loadBitmapFromUri(idCropUri);
                            idCardPhoto.setImageBitmap(bitmap);
                        }else {
                            Toast.makeText(getApplicationContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
        else if(photoTarget == 3){
            // Slot 3 repeats the same routing with the idCard2 Uris, startPhotoZoom3 and the
            // idCard2Photo preview.
            switch (requestCode) {
                case SELECT_CAMER:
                    if (resultCode == Activity.RESULT_OK) {
                        startPhotoZoom3(idCard2CameraUri);
                    } else {
                        Toast.makeText(TeacherAddPersonCardActivity.this, getString(R.string.my_info_anew_icon),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_PICTURE:

                    break;
                case requestCodeCrop:
                    if(resultCode == RESULT_OK){
                        if(idCard2CropUri != null){
                            Log.e("TAG",""+data.getData());
                            if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                                if(data.getData() != null && data.getData().toString().contains("com.android.providers.media.documents/document/image")){
                                    String path = UriPathResolver.resolvePath(TeacherAddPersonCardActivity.this, data.getData());
                                    Uri uri = Uri.fromFile(new File(path));
                                    startPhotoZoom3(uri);
                                }else {
                                    Bitmap bitmap = loadBitmapFromUri(idCard2CropUri);
                                    idCard2Photo.setImageBitmap(bitmap);
                                }
                            }else {
                                Toast.makeText(getApplicationContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();

                            }
                        }

                    }
                    break;
                case 5:
                    if(idCard2CropUri != null){
                        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                            Bitmap bitmap = loadBitmapFromUri(idCard2CropUri);
                            idCard2Photo.setImageBitmap(bitmap);
                        }else {
                            Toast.makeText(getApplicationContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }

        else if(photoTarget == 2){
            // Slot 2 repeats the same routing with the bank Uris, startPhotoZoom1 and the
            // bankPhoto preview.
            switch (requestCode) {
                case SELECT_CAMER:
                    if (resultCode == Activity.RESULT_OK) {
                        startPhotoZoom1(bankCameraUri);
                    } else {
                        Toast.makeText(TeacherAddPersonCardActivity.this, getString(R.string.my_info_anew_icon),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_PICTURE:

                    break;
                case requestCodeCrop:
                    if(resultCode == RESULT_OK){
                        if(bankCropUri != null){
                            Log.e("TAG",""+data.getData());
                           if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                               if(data.getData() != null && data.getData().toString().contains("com.android.providers.media.documents/document/image")){
                                   String path = UriPathResolver.resolvePath(TeacherAddPersonCardActivity.this, data.getData());
                                   Uri uri = Uri.fromFile(new File(path));
                                   startPhotoZoom1(uri);
                               }else{
                                   Bitmap bitmap = loadBitmapFromUri(bankCropUri);
                                   bankPhoto.setImageBitmap(bitmap);
                               }
                           }else {
                               Toast.makeText(getApplicationContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                           }

                        }

                    }
                    break;
                case 5:
                    if(bankCropUri != null){
                        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                            Bitmap bitmap = loadBitmapFromUri(bankCropUri);
                            bankPhoto.setImageBitmap(bitmap);
                        }else {
                            Toast.makeText(getApplicationContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }

    }
    public void doCropPhoto()
    {
        try
        {
            // The directory path is overwritten a few lines down with the full file path, so
            // photoDirPath ends as "<dir>/<T>idcard.png", where T is a 14-digit yyyyMMddHHmmss
            // timestamp.
            photoDirPath = Environment.getExternalStorageDirectory().toString() + "/mima96/income/";

            String phoneCameraPath = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "idcard.png";
            File file = new File(photoDirPath) ; // 目录
            // The directory is created if needed, so the picker's output file and the later copy
            // file have somewhere to go.
            if (!file.exists())
                file.mkdirs();
            photoFile = new File(photoDirPath, phoneCameraPath);
            photoDirPath = photoDirPath + phoneCameraPath;
            // The copy path appends "idcopy.png" to the full image path and is only written at
            // save time, after compression.
            idCardCopyPath = photoDirPath + "idcopy.png";
            idCropUri = Uri.fromFile(photoFile);
            // The intent carries idCropUri as its output target, so that Uri must be set before
            // getCropImageIntent is built, as it is on the line above.
            startActivityForResult(getCropImageIntent(), requestCodeCrop);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    public void doCropPhoto1()
    {
        try
        {
            // Bank slot version of the same steps: the file is named "<T>bank.png", its copy
            // "<T>bank.pngbankcopy.png", and the output Uri is bankCropUri.
            bankPhotoDirPath = Environment.getExternalStorageDirectory().toString() + "/mima96/income/";
            String phoneCameraPath = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "bank.png";
            File file = new File(bankPhotoDirPath); // 目录
            if (!file.exists())
                file.mkdirs();
            photoFile = new File(bankPhotoDirPath, phoneCameraPath);
            bankPhotoDirPath = bankPhotoDirPath + phoneCameraPath;
            bankCopyPath = bankPhotoDirPath + "bankcopy.png";
            bankCropUri = Uri.fromFile(photoFile);
            startActivityForResult(getCropImageIntent1(), requestCodeCrop);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void doCropPhoto3()
    {
        try
        {
            // ID-back version of the same steps: the file is named "<T>idcard2.png", its copy
            // "<T>idcard2.pngidcopy2.png", and the output Uri is idCard2CropUri.
            idCard2PhotoDirPath = Environment.getExternalStorageDirectory().toString() + "/mima96/income/";
            String phoneCameraPath = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "idcard2.png";
            File file = new File(idCard2PhotoDirPath); // 目录
            if (!file.exists())
                file.mkdirs();
            photoFile = new File(idCard2PhotoDirPath, phoneCameraPath);
            idCard2PhotoDirPath = idCard2PhotoDirPath + phoneCameraPath;
            idCard2CopyPath = idCard2PhotoDirPath + "idcopy2.png";
            idCard2CropUri = Uri.fromFile(photoFile);
            startActivityForResult(getCropImageIntent3(), requestCodeCrop);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public Intent getCropImageIntent(){

        // The screen's pixel size serves as both the crop aspect ratio and the output size; e.g. a
        // 1080×2340 display asks for a 1080:2340 crop saved as 1080×2340 pixels.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Log.i("TAG",width+"===="+height);
        // A GET_CONTENT picker for any image type; the crop and output extras take effect only in
        // pickers that support them, which is why onActivityResult also handles a plain document
        // Uri.
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);//去黑边
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, idCropUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.PNG.toString());
        return intent;
    }
    /**
     * Same picker intent as getCropImageIntent, but the output goes to bankCropUri.
     */
    public Intent getCropImageIntent1(){

        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Log.i("TAG",width+"===="+height);
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);//去黑边
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, bankCropUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.PNG.toString());
        return intent;
    }

    /**
     * Same picker intent as getCropImageIntent, but the output goes to idCard2CropUri.
     */
    public Intent getCropImageIntent3(){

        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Log.i("TAG",width+"===="+height);
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);//去黑边
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, idCard2CropUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.PNG.toString());
        return intent;
    }


    public void takeIdCardPhoto() {
        // Two files are prepared: the camera writes the raw shot "<T>C.png" to idCameraUri, and
        // the later crop writes "<T>idcard.png" to idCropUri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        photoDirPath = Environment.getExternalStorageDirectory().toString() + "/mima96/income/";
        String cameraPhotoName = new SimpleDateFormat("yyyyMMddHHmmss").format( new Date()) + "C.png";
        photoFile = new File(photoDirPath);// 目录
        if (!photoFile.exists())
            photoFile.mkdirs();

        File cameraPhotoFile = new File(photoDirPath, cameraPhotoName);
        idCameraPath = photoDirPath + cameraPhotoName;
        idCameraUri = Uri.fromFile(cameraPhotoFile);

        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "idcard.png";
        photoFile = new File(photoDirPath, time);
        // photoDirPath ends up naming the cropped file, not the raw capture, so the save step
        // compresses and uploads the cropped image.
        photoDirPath = photoDirPath + time;
        idCardCopyPath = photoDirPath + "idcopy.png";
        idCropUri = Uri.fromFile(photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, idCameraUri);
        intent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Returns as SELECT_CAMER, and onActivityResult then starts the crop activity on
        // idCameraUri.
        startActivityForResult(intent, SELECT_CAMER);
    }



    public void takeBankCardPhoto() {
        // Bank slot version: raw shot to bankCameraUri, crop target "<T>bank.png" to bankCropUri,
        // and bankPhotoDirPath left naming the crop target.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        bankPhotoDirPath = Environment.getExternalStorageDirectory().toString() + "/mima96/income/";
        String cameraPhotoName = new SimpleDateFormat("yyyyMMddHHmmss").format( new Date()) + "C.png";
        photoFile = new File(bankPhotoDirPath);// 目录
        if (!photoFile.exists())
            photoFile.mkdirs();

        File cameraPhotoFile = new File(bankPhotoDirPath, cameraPhotoName);
        bankCameraPath = bankPhotoDirPath + cameraPhotoName;
        bankCameraUri = Uri.fromFile(cameraPhotoFile);

        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "bank.png";
        photoFile = new File(bankPhotoDirPath, time);
        bankPhotoDirPath = bankPhotoDirPath + time;
        bankCopyPath = bankPhotoDirPath + "bankcopy.png";
        bankCropUri = Uri.fromFile(photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, bankCameraUri);
        intent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, SELECT_CAMER);
    }

    public void takeIdCard2Photo(){
        // ID-back version: raw shot to idCard2CameraUri, crop target "<T>idcard2.png" to
        // idCard2CropUri, and idCard2PhotoDirPath left naming the crop target.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        idCard2PhotoDirPath =Environment.getExternalStorageDirectory().toString() + "/mima96/income/";
        String cameraPhotoName = new SimpleDateFormat("yyyyMMddHHmmss").format( new Date()) + "C.png";
        photoFile = new File(idCard2PhotoDirPath); // 目录
        if (!photoFile.exists())
            photoFile.mkdirs();

        File cameraPhotoFile = new File(idCard2PhotoDirPath, cameraPhotoName);
        idCard2CameraPath = idCard2PhotoDirPath + cameraPhotoName;
        idCard2CameraUri = Uri.fromFile(cameraPhotoFile);

        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "idcard2.png";
        photoFile = new File(idCard2PhotoDirPath, time);
        idCard2PhotoDirPath = idCard2PhotoDirPath + time;
        idCard2CopyPath = idCard2PhotoDirPath + "idcopy2.png";
        idCard2CropUri = Uri.fromFile(photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, idCard2CameraUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, SELECT_CAMER);
    }


    public static Bitmap getimage(String path) {

        // The first decode reads only the image dimensions, so a sample size can be chosen before
        // any pixels are loaded.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        opts.inJustDecodeBounds = false;
        int xWidths = opts.outWidth;
        int xHeights = opts.outHeight;
        float floatWidth = 480f;
        float floatHeight = 720f;

        int inSampleSize = 1;

        // Only the longer side is compared, landscape against 480 and portrait against 720.
        // Example: 3000×4000 portrait gives (int)(4000/720) = 5, and a 4000×3000 landscape gives
        // (int)(4000/480) = 8. A square image matches neither branch and keeps 1.
        if (xWidths > xHeights && xWidths > floatWidth) {
            inSampleSize = (int) (xWidths / floatWidth);
        } else if (xWidths < xHeights && xHeights > floatHeight) {
            inSampleSize = (int) (xHeights / floatHeight);
        }
        inSampleSize = (inSampleSize <= 0) ? 1 : inSampleSize;
        // BitmapFactory rounds the sample size down to a power of two, so 5 decodes as 4
        // (3000×4000 to 750×1000) and 8 stays 8 (4000×3000 to 500×375).
        opts.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

        return compressImage(bitmap);
    }




    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first encode is at quality 100 to measure the size; the loop only re-encodes while
        // the result is over 100 KB.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int quality = 90;
        // Each pass re-encodes the original bitmap at the current quality and then lowers it by
        // 10. Example: 250 KB at 100, 180 KB at 90, 95 KB at 80, and the loop stops with the
        // quality-80 bytes.
        while ( baos.toByteArray().length / 1024>100) {
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;// 每次循环让压缩比率减少10
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap is decoded from the last JPEG bytes, so it carries that compression
        // loss; saveBitmapFile later encodes it again.
        Bitmap bitmap = BitmapFactory.decodeStream(bais, null, null); // 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    public void saveBitmapFile(Bitmap bitmap, String path){
        // The file is written as JPEG at quality 100, even though its name ends in .png.
        File file = new File(path);//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the partial file is deleted, so addBank's zero-length check catches
            // it and stops the upload.
            file.delete();
        }
    }

    public void showDialg()
    {
        // One dialog instance is kept for the activity's lifetime and its message is set again on
        // each show.
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(TeacherAddPersonCardActivity.this) ;
        }

        progressDialog.setMessage(getString(R.string.input_submit)) ;
        progressDialog.show() ;
    }

    @Override
    public void onStart()
    {
        super.onStart() ;
        // The analytics session starts and stops with the activity's visible lifetime, paired
        // across onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop() ;
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy() ;
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss() ;
        }
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists; otherwise nothing happens.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    /** 调用系统第三方裁剪 图片 尺寸 */
    public void startPhotoZoom(Uri uri) {
        // Used for camera captures and for picker results resolved to a file path; the crop is
        // sized to the screen in the same way as getCropImageIntent.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Log.i("TAG",width+"==="+height);
        Intent intent = new Intent("com.android.camera.action.CROP");
        //可以选择图片类型，如果是*表明所有类型的图片
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop = true是设置在开启的Intent中设置显示的View可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);

        //return-data为true时，会直接返回bitmap数据，但是大图裁剪时会出现问题，推荐下面的为false时
        intent.putExtra("return-data", false);
        // The cropped image always goes to idCropUri, whichever source Uri was passed in, and
        // returns with request code 5.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, idCropUri);
        intent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, 5);
    }
    /**
     * Bank slot crop: same extras, output to bankCropUri, result code 5.
     */
    public void startPhotoZoom1(Uri uri) {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Log.i("TAG",width+"==="+height);
        Intent intent = new Intent("com.android.camera.action.CROP");
        //可以选择图片类型，如果是*表明所有类型的图片
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop = true是设置在开启的Intent中设置显示的View可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);

        //return-data为true时，会直接返回bitmap数据，但是大图裁剪时会出现问题，推荐下面的为false时
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, bankCropUri);
        intent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, 5);
    }

    /**
     * ID-back slot crop: same extras, output to idCard2CropUri, result code 5.
     */
    public void startPhotoZoom3(Uri uri) {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Log.i("TAG",width+"==="+height);
        Intent intent = new Intent("com.android.camera.action.CROP");
        //可以选择图片类型，如果是*表明所有类型的图片
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop = true是设置在开启的Intent中设置显示的View可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);

        //return-data为true时，会直接返回bitmap数据，但是大图裁剪时会出现问题，推荐下面的为false时
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, idCard2CropUri);
        intent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, 5);
    }

    /**
     * Works for both file and content Uris through the content resolver; returns null when the
     * file is missing or the data cannot be decoded, and always closes the stream.
     */
    public final Bitmap loadBitmapFromUri(Uri imgUri) {
        try {
            ContentResolver cr = getApplicationContext().getContentResolver();
            InputStream is = cr.openInputStream(imgUri);
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    public final boolean checkCameraPermissionIdCard() {
        // Below API 23 the camera permission is granted at install, so the caller may take the
        // photo at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Both branches make the same request; the method returns false either way, and a
            // grant continues the flow in onRequestPermissionsResult under
            // REQUEST_CAMERA_PERMISSION.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                String[] mPermissions = {Manifest.permission.CAMERA};
                requestPermissions(mPermissions, REQUEST_CAMERA_PERMISSION);
            } else {
                String[] mPermissions = {Manifest.permission.CAMERA};
                requestPermissions(mPermissions, REQUEST_CAMERA_PERMISSION);
            }
            return false;
        }
    }

    /**
     * Same check as checkCameraPermissionIdCard; the slot to resume is chosen from photoTarget in
     * the callback, not by which method asked.
     */
    public final boolean checkCameraPermissionBank() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                String[] mPermissions = {Manifest.permission.CAMERA};
                requestPermissions(mPermissions, REQUEST_CAMERA_PERMISSION);
            } else {
                String[] mPermissions = {Manifest.permission.CAMERA};
                requestPermissions(mPermissions, REQUEST_CAMERA_PERMISSION);
            }
            return false;
        }
    }


    /**
     * Same check again for the ID-back slot, with the grant handled through photoTarget 3 in the
     * callback.
     */
    public final boolean checkCameraPermissionIdCard2() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                String[] mPermissions = {Manifest.permission.CAMERA};
                requestPermissions(mPermissions, REQUEST_CAMERA_PERMISSION);
            } else {
                String[] mPermissions = {Manifest.permission.CAMERA};
                requestPermissions(mPermissions, REQUEST_CAMERA_PERMISSION);
            }
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The slot is chosen by photoTarget and the prompt by request code. A camera grant needs
        // exactly one result equal to GRANTED; a storage denial shows a toast, while a camera
        // denial is silent.
        if (photoTarget == 1) {
            //处理回调结果。
            if (requestCode == REQUEST_CAMERA_PERMISSION) {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant the camera flow restarts from scratch, so the file paths and
                    // Uris are built anew.
                    takeIdCardPhoto();
                }
            }
            if (requestCode == REQUEST_STORAGE_PERMISSION){
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    doCropPhoto();
                }else {
                    Toast.makeText(this,"Permission Denied",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(photoTarget == 3){
            if (requestCode == REQUEST_CAMERA_PERMISSION) {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeIdCard2Photo();
                }
            }
            if (requestCode == REQUEST_STORAGE_PERMISSION){
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    doCropPhoto3();
                }else {
                    Toast.makeText(this,"Permission Denied",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(photoTarget == 2){
            if (requestCode == REQUEST_CAMERA_PERMISSION) {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeBankCardPhoto();
                }
            }
            if (requestCode == REQUEST_STORAGE_PERMISSION){
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    doCropPhoto1();
                }else {
                    Toast.makeText(this,"Permission Denied",Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The superclass call runs after the slot-specific handling, whichever slot or result
        // applied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
