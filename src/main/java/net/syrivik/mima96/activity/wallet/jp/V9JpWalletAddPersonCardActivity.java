/*
 * Collects a person's name, ID number, bank card number, bank and branch, phone number and three
 * photos (ID front, ID back, bank card), then posts them with the three image files as a
 * bank-account save request. The three photo slots reuse the same request codes, so the int
 * pendingPhotoMode decides which slot's File, Uri and preview the permission and activity results
 * update. pendingPhotoMode is set when the user picks camera or gallery in a slot's dialog. A
 * photo goes from camera or gallery to cropImage, and the crop result's output file replaces the
 * slot's File field. On save, each file is downsampled and recompressed in place before addBank
 * uploads it. On a server code of 0 the screen opens the withdraw screen or broadcasts a wallet
 * refresh, then finishes.
 */
package net.syrivik.mima96.activity.wallet.jp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.yalantis.ucrop.UCrop;

import util.ImageCropper;
import app.util.NetworkUtils;
import app.util.RequestParams;
import util.StatusBarHelper;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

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

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

public class V9JpWalletAddPersonCardActivity extends Activity {

    /**
     * Request code for the camera permission, shared by all three photo slots;
     * onRequestPermissionsResult tells them apart only by pendingPhotoMode.
     */
    public static final int REQUEST_CAMERA_ALT = 0;

    /**
     * Request code that onRequestPermissionsResult answers by opening the gallery when the first
     * result is a grant.
     */
    public static final int REQUEST_PERMISSION = 111;
    /**
     * Value of pendingPhotoMode for the ID-front slot; non-final, so any reassignment changes
     * which slot the result handlers match.
     */
    public static       int ID_CARD_PHOTO_MODE = 1;
    /**
     * Value of pendingPhotoMode for the ID-back slot.
     */
    public static       int ID_CARD_PHOTO2_MODE = 3;
    /**
     * Value of pendingPhotoMode for the bank-card slot.
     */
    public static       int BANK_PHOTO_MODE = 2;
    public static       int EXTRA_MODE = 5;

    // 照相返回码
    public static final int SELECT_CAMER = 0;
    // 上传图片
    public static final int    SELECT_PICTURE     = 1;
    /**
     * File for the ID-front photo. It first holds the camera's temp file, then the crop output;
     * the save handler requires it non-null with length above zero, and addBank uploads it as
     * "idcardFile".
     */
    public              File   idCardFile;
    /**
     * File for the ID-back photo, handled like idCardFile and uploaded as "idcardFile2".
     */
    public              File idCardFile2;
    /**
     * File for the bank-card photo, handled like idCardFile and uploaded as "accountFile".
     */
    public              File   bankFile;
    /**
     * Path of the camera temp file, set only in captureIdPhoto; it is not updated after cropping,
     * so it can differ from idCardFile.
     */
    public              String idCardPath;
    public              String idCardPath2;
    public              String bankPath;

    // 1.用户输入控件初始化
    public EditText       nameEdit;
    /**
     * ID number field; its trimmed text must be non-empty and is sent as "idcard".
     */
    public EditText       idCardEdit;
    /**
     * Bank card number, sent as "account"; initView gives it the phone input type so the keypad is
     * numeric.
     */
    public EditText       cardNumberEdit;
    public EditText       bankInfoEdit;
    public EditText       bankInfo2Edit;
    public EditText       phoneEdit;
    public Button         saveButton;
    public ImageButton    backButton;
    /**
     * Tapping this preview opens the ID-front source dialog; it shows the cropped image once a
     * crop succeeds.
     */
    public ImageView      idCardPhotoView;
    public ImageView      idCardPhoto2View;
    public ImageView      bankPhotoView;
    public LinearLayout   rootLayout;
    /**
     * Created lazily by showDialg and reused; it is dismissed on every outcome of addBank and in
     * onDestroy.
     */
    public ProgressDialog progressDialog;

    /**
     * Read once in onCreate from the application and sent as "userId".
     */
    public       int    memberId;
    /**
     * Pattern of 18 characters: six digits, four, two, two, three, then a digit or X, captured as
     * six groups.
     */
    public       String idCardRegex;
    public static final int REQUEST_PICK_IMAGE = 101;
    public static final int REQUEST_PICK_IMAGE_ALT = 0x66;
    public final int requestCode = 1007;
    public File reservedFile;
    public Uri reservedSourceUri;
    /**
     * Source Uri for cropping the ID-front photo: the FileProvider Uri of the camera file, or the
     * Uri a gallery pick returned.
     */
    public Uri idCardPhotoUri;
    public Uri idCardPhoto2Uri;
    public Uri bankPhotoUri;
    public Context context;
    /**
     * "flag" extra from the starting intent; when it is 1, userConsume is read and a successful
     * save leads to the withdraw screen instead of just closing.
     */
    public int entryFlag;
    /**
     * Set only when entryFlag is 1, and passed on as the "consume" extra to the withdraw screen.
     */
    public UserConsume userConsume;
    public Uri reservedUri;
    public Uri reservedImageUri;
    public Uri reservedOutputUri;
    public String reservedText;
    public String reservedPath;
    public String reservedName;
    public String reservedValue;
    public String reservedLabel;
    public String reservedNote;

    /**
     * ****************************************************************************************************
     * 类的生命周期方法
     * ****************************************************************************************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because findViewById returns null for views that
        // are not inflated yet.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v9_wallet_addcard_person);
        StatusBarHelper.setStatusBar(this,true);
        this.memberId = CrashApplication.getInstance().getMemberId();
        this.context = this;
        // The default of 0 means the screen was opened without a consume record to carry forward.
        this.entryFlag = getIntent().getIntExtra("flag", 0);
        if(entryFlag==1) {
            this.userConsume = (UserConsume) getIntent().getSerializableExtra("consume");
        }
        // initView must run before bindEvents, since bindEvents attaches listeners to the views it
        // looks up.
        initView();
        bindEvents();
        this.idCardRegex = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Countly analytics session for this screen; onStop ends it, so the two calls
        // stay paired.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps the window from outliving the activity
        // when the screen closes during a request.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * ****************************************************************************************************
     * UI初始化，关联事件绑定
     * ****************************************************************************************************
     */

    /**
     * 打开图片选择
     */
    public final void openGallery() {
        // ACTION_GET_CONTENT with an image MIME type lets any picker app return an image Uri. It
        // comes back under REQUEST_PICK_IMAGE and goes through pendingPhotoMode to the current
        // slot.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Starts cropping sourceUri into a new PNG in the app's external files directory. The result
     * returns to onActivityResult under UCrop.REQUEST_CROP and becomes the slot's File.
     */
    public final void cropImage(Uri sourceUri) {
        // The name has second precision, for example 20240101120000.png, so two crops started
        // within the same second target the same file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date());
        File dir = getExternalFilesDir(null);
        File file = new File(dir, time+".png");
        ImageCropper.startCrop(this, sourceUri, Uri.fromFile(file));
    }

    /**
     * Looks up every form view; bindEvents and the save handler use these fields and assume none
     * is null.
     */
    public void initView() {
        rootLayout = findViewById(R.id.linearLayout);
        backButton = findViewById(R.id.back_btn);
        nameEdit = findViewById(R.id.name_et);
        idCardEdit = findViewById(R.id.info_card_et);
        cardNumberEdit = findViewById(R.id.card_number_et);
        cardNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE);// phone类型
        bankInfoEdit = findViewById(R.id.bank_info_et);
        bankInfo2Edit = findViewById(R.id.bank_info2_et);
        phoneEdit = findViewById(R.id.phone_number_et);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        saveButton = findViewById(R.id.save_btn);
        idCardPhotoView = findViewById(R.id.idcard_photo);
        idCardPhoto2View = findViewById(R.id.idcard_photo2);
        bankPhotoView = findViewById(R.id.bank_photo);
    }

    /**
     * 表单事件绑定
     */
    public void bindEvents() {

        // Tapping empty space in the root layout hides the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Validates in a fixed order and stops at the first failure with a toast: name, ID number,
        // card number, bank, branch, phone, then network, then the three photos. Only when all
        // pass are the photos recompressed and addBank called.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept untrimmed; only its trimmed form is tested for emptiness here, and addBank
                // trims it again before sending.
                String writerCard = idCardEdit.getText().toString();
                // 1.1校验姓名
                if ("".equals(nameEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.teacher_withdraw_person_wranning));
                    return;
                }
                // 1.2校验身份证号
                if ("".equals(writerCard.trim())) {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.teacher_withdraw_idcard_wranning));
                    return;
                }
                // 1.3校验银行卡号
                if ("".equals(cardNumberEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.teacher_withdraw_card_wranning));
                    return;
                }
                // 1.4校验开户行
                if ("".equals(bankInfoEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.teacher_withdraw_bank_wranning));

                    return;
                }
                // 1.5校验支行
                if ("".equals(bankInfo2Edit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.teacher_withdraw_bank_wranning2));
                    return;
                }
                // 1.6校验手机号
                if ("".equals(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.address_book_wish__no_null_phone));
                    return;
                } else if (phoneEdit.getText().toString().trim().length() == 11) {
                    // validatePhone shows its own toast and clears the field on a format failure;
                    // the toast in the else branch then also appears.
                    if (validatePhone()) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            Log.i("wallet.addBank,photoUri", String.valueOf(idCardPhotoUri == null));
                            Log.i("wallet.addBank,photoUri", String.valueOf(idCardPhotoUri == null ? null : idCardPhotoUri.getPath()));
                            Log.i("wallet.addBank,photoUri", String.valueOf(idCardPhotoUri == null ? 0 : new File(idCardPhotoUri.getPath()).length()));
                            Log.i("wallet.addBank,photoUri", "outputImageFile.getPath()).length():"+String.valueOf(idCardFile == null ? 0 : new File(idCardFile.getPath()).length()));
                            Log.i("wallet.addBank,photoUri", "outputImageFile==null:"+String.valueOf(idCardFile==null));
                            // A null File or one of zero bytes counts as no photo. A cancelled
                            // camera leaves an empty temp file, and a failed saveBitmapFile
                            // deletes it, so both cases stop here.
                            if (idCardFile == null || new File(idCardFile.getPath()).length() == 0) {
                                ToastUtil.showCenterToast(context,
                                        getString(R.string.teacher_withdraw_select_idphoto));
                            } else if (idCardFile2 == null || idCardFile2.length() == 0)  {
                                ToastUtil.showCenterToast(context,
                                        getString(R.string.teacher_withdraw_select_idphoto));
                            } else if (bankFile == null || bankFile.length() == 0) {
                                ToastUtil.showCenterToast(context,
                                        getString(R.string.teacher_withdraw_select_bankphoto));
                            } else{
                                Log.i("wallet.save.strImgPath", idCardPath+"===="+bankPath);

                                // Each file is read, downsampled and quality-compressed by
                                // getimage, then written back over the same path. addBank then
                                // uploads the smaller files.
                                saveBitmapFile(getimage(idCardFile.getPath()));
                                saveBitmapFile3(getimage(idCardFile2.getPath()));
                                saveBitmapFile1(getimage(bankFile.getPath()));
                                // Disabling the button keeps a second tap from starting a
                                // duplicate request; every failure path in addBank enables it
                                // again.
                                saveButton.setEnabled(false);
                                addBank();
                            }
                        } else {
                            ToastUtil.showCenterToast(context,
                                    getString(R.string.no_network));
                        }
                    } else {
                        ToastUtil.showCenterToast(context,
                                getString(R.string.teacher_withdraw_phone_wranning));
                    }
                } else {
                    // Same photo checks and save steps as the 11-character branch, without the
                    // phone format check.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Log.i("wallet.addBank,photoUr2", "outputImageFile.getPath()).length():"+String.valueOf(idCardFile == null ? 0 : new File(idCardFile.getPath()).length()));
                        Log.i("wallet.addBank,photoUr2", "outputImageFile==null:"+String.valueOf(idCardFile==null));
                        if (idCardFile == null || new File(idCardFile.getPath()).length() == 0) {
                            ToastUtil.showCenterToast(context,
                                    getString(R.string.teacher_withdraw_select_idphoto));
                        } else if (idCardFile2 == null || idCardFile2.length() == 0) {
                            ToastUtil.showCenterToast(context,
                                    getString(R.string.teacher_withdraw_select_idphoto));
                        } else if (bankFile == null || bankFile.length() == 0) {
                            ToastUtil.showCenterToast(context,
                                    getString(R.string.teacher_withdraw_select_bankphoto));
                        } else{
                            Log.i("wallet.save.strImgPath", idCardPath+"===="+bankPath);

                            saveBitmapFile(getimage(idCardFile.getPath()));
                            saveBitmapFile3(getimage(idCardFile2.getPath()));
                            saveBitmapFile1(getimage(bankFile.getPath()));

                            saveButton.setEnabled(false);
                            addBank();
                        }
                    } else {
                        ToastUtil.showCenterToast(context,
                                getString(R.string.no_network));
                    }
                }
            }
        });

        // 增加身份证照片地址
        idCardPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断SD卡是否存在
                String state = Environment.getExternalStorageState();

                // The chooser opens only when external storage is mounted, because captured photos
                // and crop outputs are written to the app's external files directories.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    // Index 1 equals SELECT_PICTURE and opens the gallery; any other index takes
                    // the camera path.
                    final CharSequence[] items = {
                            getString(R.string.fm_photo),
                            getString(R.string.fm_phone)
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.teacher_withdraw_id_photo));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Recorded before any permission prompt or activity launch, so the
                            // later callbacks route to the ID-front slot.
                            pendingPhotoMode = ID_CARD_PHOTO_MODE;
                            if (item == SELECT_PICTURE) {
                                openGallery();
                            } else if (requestCameraForIdPhoto()) {
                                captureIdPhoto();
                            }
                        }
                    });

                    builder.create();
                    builder.show();

                } else {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.teacher_withdraw_sd_warning));
                }
            }
        });

        // 增加身份证照片地址（反）
        idCardPhoto2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断SD卡是否存在
                String state = Environment.getExternalStorageState();

                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    final CharSequence[] items2 = {
                            getString(R.string.fm_photo),
                            getString(R.string.fm_phone)
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.teacher_withdraw_id_photo2));
                    builder.setItems(items2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Routes later results to the ID-back slot.
                            pendingPhotoMode = ID_CARD_PHOTO2_MODE;
                            if (item == SELECT_PICTURE) {
                                openGallery();
                            } else if (requestCameraForIdPhoto2()){
                                captureIdPhoto2();
                            }
                        }
                    });

                    builder.create();
                    builder.show();

                } else {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.teacher_withdraw_sd_warning));
                }
            }
        });

        // 增加银行卡照片地址
        bankPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断SD卡是否存在
                String state = Environment.getExternalStorageState();

                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    final CharSequence[] items2 = {
                            getString(R.string.fm_photo),
                            getString(R.string.fm_phone),

                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.teacher_withdraw_bank_photo));
                    builder.setItems(items2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Routes later results to the bank-card slot.
                            pendingPhotoMode = BANK_PHOTO_MODE;
                            if (item == SELECT_PICTURE) {
                                openGallery();
                            } else if (requestCameraForBankPhoto()){
                                captureBankPhoto();
                            }
                        }
                    });

                    builder.create();
                    builder.show();
                } else {
                    ToastUtil.showCenterToast(context,
                            getString(R.string.teacher_withdraw_sd_warning));
                }
            }
        });

    }

    /**
     * ****************************************************************************************************
     * 系统方法
     * ****************************************************************************************************
     */

    /**
     * 照相
     */
    public void captureIdPhoto() {
        // Does nothing when no app can handle the capture intent, so the user gets no feedback in
        // that case.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        if (intent.resolveActivity(getPackageManager()) != null) {

            try {
                // An IOException while creating the file is rethrown unchecked, so the activity
                // crashes instead of continuing without a target file.
                idCardFile = createImageFile();
                idCardPath = idCardFile.getPath();
                Log.i("wallet", "outputImageFile:" +idCardFile.getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // FileProvider needs a provider with the authority "<package>.fileprovider" configured
            // for this path; the camera app writes the full-size photo through this Uri.
            idCardPhotoUri = FileProvider.getUriForFile(this, this.context.getPackageName() + ".fileprovider", idCardFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,idCardPhotoUri);
            // The camera result code equals REQUEST_CAMERA_ALT's value, but the two arrive through
            // different callbacks, so they do not collide.
            startActivityForResult(intent, SELECT_CAMER);

		}
    }

    /**
     * Same as captureIdPhoto but fills the ID-back fields; the shared SELECT_CAMER code is told
     * apart by pendingPhotoMode.
     */
    public void captureIdPhoto2() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        if (intent.resolveActivity(getPackageManager()) != null) {

            try {
                idCardFile2 = createImageFile();
                idCardPath2 = idCardFile2.getPath();
                Log.i("wallet.letCamera", "outputImageFile:" +idCardFile2.getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            idCardPhoto2Uri = FileProvider.getUriForFile(this, this.context.getPackageName() + ".fileprovider", idCardFile2);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,idCardPhoto2Uri);
            startActivityForResult(intent, SELECT_CAMER);

        }
    }

    /**
     * Returns true when the camera may be used now: below API 23 permission is granted at install,
     * and on later versions when already granted. Otherwise it starts a runtime request and
     * returns false, and the caller waits for onRequestPermissionsResult.
     */
    public final boolean requestCameraForIdPhoto() {

        // checkSelfPermission and requestPermissions exist on Activity only from API 23, so older
        // devices return before reaching them.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) return true;
        int hasPermission = checkSelfPermission(Manifest.permission.CAMERA);

        if(hasPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // Both branches send the same request, so the rationale answer does not change what
        // happens.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA}, REQUEST_CAMERA_ALT);
        } else {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA}, REQUEST_CAMERA_ALT);
        }

        return false;

    }

    /**
     * Same check as requestCameraForIdPhoto; whether the ID-back slot follows is decided by
     * pendingPhotoMode in the result callback.
     */
    public final boolean requestCameraForIdPhoto2() {

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) return true;
        int hasPermission = checkSelfPermission(Manifest.permission.CAMERA);

        if(hasPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA}, REQUEST_CAMERA_ALT);
        } else {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA}, REQUEST_CAMERA_ALT);
        }

        return false;

    }

    /**
     * Same flow as captureIdPhoto, filling bankFile, bankPath and bankPhotoUri.
     */
    public void captureBankPhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        if (intent.resolveActivity(getPackageManager()) != null) {

            try {
                bankFile = createImageFile();
                bankPath = bankFile.getPath();
                Log.i("wallet.letCamera", "outputImageFile:" +bankFile.getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            bankPhotoUri = FileProvider.getUriForFile(this, context.getPackageName() + ".fileprovider", bankFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,bankPhotoUri);
            startActivityForResult(intent, SELECT_CAMER);

        }
    }

    /**
     * Same check as the other two camera-permission methods, used by the bank-card slot.
     */
    public final boolean requestCameraForBankPhoto() {

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) return true;
        int hasPermission = checkSelfPermission(Manifest.permission.CAMERA);

        if(hasPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA}, REQUEST_CAMERA_ALT);
        } else {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA}, REQUEST_CAMERA_ALT);
        }

        return false;

    }


    /**
     * 0 matches none of the mode values, so results that arrive before any slot dialog choice are
     * ignored by both handlers.
     */
    public int pendingPhotoMode = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera branch needs exactly one result that is a grant; a denial does nothing and
        // the user must tap the preview again.
        if (pendingPhotoMode == ID_CARD_PHOTO_MODE) {
            if (requestCode == REQUEST_CAMERA_ALT && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureIdPhoto();
            }
            if (requestCode == REQUEST_PERMISSION) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(pendingPhotoMode == ID_CARD_PHOTO2_MODE){
            if (requestCode == REQUEST_CAMERA_ALT && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureIdPhoto2();
            }
            if (requestCode == REQUEST_PERMISSION) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        } else  if(pendingPhotoMode == BANK_PHOTO_MODE) {
            if (requestCode == REQUEST_CAMERA_ALT && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureBankPhoto();
            }
            if (requestCode == REQUEST_PERMISSION) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The framework method is called last, after the slot-specific capture or gallery launch
        // has been started.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 方法回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // One switch per slot, chosen by pendingPhotoMode. Each handles camera return, gallery
        // return and crop return the same way for its own fields.
        super.onActivityResult(requestCode, resultCode, data);
        // Holds the Uri handed to cropImage in the camera and gallery cases.
        Uri tempUri = null;
        if(pendingPhotoMode == ID_CARD_PHOTO_MODE){
            switch (requestCode) {
                case SELECT_CAMER:
                    Log.i("wallet.onActivityResult", "SELECT_CAMER:" +String.valueOf(SELECT_CAMER));
                    Log.i("wallet.onActivityResult", "resultCode:" +String.valueOf(resultCode));
                    Log.i("wallet.onActivityResult", "data.getData():" +String.valueOf(data==null));
                    // Reads the Uri set by captureIdPhoto; it is expected to be non-null because
                    // the camera branch only runs after that method started the capture.
                    Log.i("wallet.onActivityResult", "photoUri.getPath():" +idCardPhotoUri.getPath());

                    // With EXTRA_OUTPUT the camera writes to the file and may return null data, so
                    // the stored FileProvider Uri is cropped instead of anything read from data.
                    if (resultCode == RESULT_OK) {
                        tempUri = idCardPhotoUri;
                        cropImage(tempUri);
                    } else {
                        Toast.makeText(this,
                                getString(R.string.my_info_anew_icon),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_PICK_IMAGE:
                    if (resultCode == RESULT_OK) {
                        // A gallery pick brings its Uri in data. It replaces idCardPhotoUri, while
                        // idCardFile stays unchanged until the crop finishes.
                        tempUri = data.getData();
                        idCardPhotoUri= tempUri;
                        cropImage(tempUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Only a successful crop updates the slot. A cancelled crop keeps the previous
                // File, which may be an empty camera temp file that the save checks then reject.
                case UCrop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        Uri resultUri = UCrop.getOutput(data);
                        Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" +resultUri.getPath());
                        // The crop output is a file Uri, so its path names the PNG written in
                        // cropImage. That file becomes the one the save handler checks and
                        // uploads.
                        idCardFile = new File(resultUri.getPath());
                        Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" +idCardFile.getPath());
                        // decodeUri returns null on an I/O failure, and the preview is then
                        // cleared.
                        Bitmap bm = decodeUri(resultUri);
                        idCardPhotoView.setImageBitmap(bm);
                    }
                    break;
            }
        }else if(pendingPhotoMode == ID_CARD_PHOTO2_MODE){
            switch (requestCode) {
                case SELECT_CAMER:
                    Log.i("wallet.onActivityResult", "SELECT_CAMER:" +String.valueOf(SELECT_CAMER));
                    Log.i("wallet.onActivityResult", "resultCode:" +String.valueOf(resultCode));
                    Log.i("wallet.onActivityResult", "data.getData():" +String.valueOf(data==null));
                    Log.i("wallet.onActivityResult", "photoUri.getPath():" +idCardPhoto2Uri.getPath());

                    if (resultCode == RESULT_OK) {
                        tempUri = idCardPhoto2Uri;
                        cropImage(tempUri);
                    } else {
                        Toast.makeText(this,
                                getString(R.string.my_info_anew_icon),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_PICK_IMAGE:
                    if (resultCode == RESULT_OK) {
                        tempUri = data.getData();
                        idCardPhoto2Uri = tempUri;
                        cropImage(tempUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        Uri resultUri = UCrop.getOutput(data);
                        Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" +resultUri.getPath());
                        // The cropped file replaces the ID-back File that the save handler checks
                        // and addBank uploads.
                        idCardFile2 = new File(resultUri.getPath());
                        Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" +idCardFile2.getPath());
                        Bitmap bm = decodeUri(resultUri);
                        idCardPhoto2View.setImageBitmap(bm);
                    }
                    break;
            }
        } else if(pendingPhotoMode == BANK_PHOTO_MODE){
            switch (requestCode) {
                case SELECT_CAMER:
                    Log.i("wallet.onActivityResult", "SELECT_CAMER:" +String.valueOf(SELECT_CAMER));
                    Log.i("wallet.onActivityResult", "resultCode:" +String.valueOf(resultCode));
                    Log.i("wallet.onActivityResult", "data.getData():" +String.valueOf(data==null));
                    Log.i("wallet.onActivityResult", "photoUri.getPath():" +bankPhotoUri.getPath());

                    if (resultCode == RESULT_OK) {
                        tempUri = bankPhotoUri;
                        cropImage(tempUri);
                    } else {
                        Toast.makeText(this,
                                getString(R.string.my_info_anew_icon),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_PICK_IMAGE:
                    if (resultCode == RESULT_OK) {
                        tempUri = data.getData();
                        bankPhotoUri = tempUri;
                        cropImage(tempUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        Uri resultUri = UCrop.getOutput(data);
                        Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" +resultUri.getPath());
                        // The cropped file replaces the bank-card File.
                        bankFile = new File(resultUri.getPath());
                        Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" +bankFile.getPath());
                        Bitmap bm = decodeUri(resultUri);
                        bankPhotoView.setImageBitmap(bm);
                    }
                    break;
            }
        }

    }

    /**
     * Creates an empty .jpg in the app's external pictures directory for the camera to fill.
     * createTempFile inserts random characters between prefix and suffix, so names stay distinct
     * even within one second.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when storage is unavailable; createTempFile then
        // falls back to the system temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Decodes the full image behind a Uri through the content resolver, for the preview only. It
     * returns null if the stream cannot be opened or the data is not an image.
     */
    public final Bitmap decodeUri(Uri selectedImage) {

        Bitmap bitmap = null;
        // try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream input = getApplicationContext().getContentResolver().openInputStream(selectedImage)) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException fe) {
            fe.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Re-encodes the bitmap as JPEG, stepping quality down until the bytes fit 100 KB or quality
     * runs out. It then decodes those bytes back into a new Bitmap, which carries the quality loss
     * but is no longer a byte limit once re-encoded.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        int options = 90;
        // Integer division means the loop runs while the size is at least 101 × 1024 = 103424
        // bytes. Quality goes 90, 80, …, 0; after the pass at 0, options is -10 and the loop stops
        // even if the image is still larger.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            // Each pass compresses the original bitmap, not the previous output, so quality losses
            // do not stack between passes.
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        // The returned bitmap comes only from the last, smallest encoding held in baos.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }
    // 如果图片过大进行压缩
    public static Bitmap getimage(String srcPath) {
        // Reads the image size first without loading pixels, picks an integer sample size to bring
        // it near 480×720, decodes at that size, then passes the result to compressImage.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 开始读入图片，此时把options.inJustDecodeBounds
        // 设回true
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
        // Turned off before the second decode so that call loads pixels.
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 720f;// 这里设置高度为720F

        float ww = 480f;// 这里设置宽度为480F

        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Landscape or square images scale by width and portrait by height. For example, 4000×3000
        // gives be = (int)(4000 / 480) = 8, and 3000×4000 gives be = (int)(4000 / 720) = 5.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // An image smaller than the bounds in its long dimension gives be of 0, or keeps 1 from
        // the start; either way it is decoded at full size.
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // A decode failure yields a null bitmap here, and compressImage then fails when it calls
        // compress on it.
        return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
    }

    /**
     * Overwrites idCardFile in place as a quality-100 JPEG. idCardFile must be non-null. On a write
     * error the file is deleted.
     */
    public void saveBitmapFile(Bitmap bitmap) {
        // A new File from the path refers to the same file, so the written JPEG replaces the
        // earlier content that addBank uploads.
        File file = new File(idCardFile.getPath());
        try (BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Writes bitmap over bankFile as a quality-100 JPEG; bankFile must be non-null, and on a write
     * error the file is deleted so its length reads 0 in addBank.
     */
    public void saveBitmapFile1(Bitmap bitmap) {
        // The file keeps its name and extension, such as .png for crop outputs, even though JPEG
        // bytes are written into it.
        File file = new File(bankFile.getPath());
        try (BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Writes bitmap over idCardFile2 as a quality-100 JPEG. A write error deletes the file, and
     * addBank's length check then stops the upload.
     */
    public void saveBitmapFile3(Bitmap bitmap) {
        File file = new File(idCardFile2.getPath());
        try (BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Returns true when the trimmed phone text matches any of three shapes. On false it clears the
     * field, shows the reason as hint and toast, and the caller stops the save.
     */
    public final boolean validatePhone() {
        boolean flag = true;
        // Mobile form: a leading 1, one character from the bracket class, then nine digits, for 11
        // characters in total, for example 13812345678.
        String regex1 = "^[1][3,4,5,8,7][0-9]{9}$"; // 手机号码
        Pattern p1 = Pattern.compile(regex1);        // 手机号码
        // Landline with area code: 0, two or three digits 1–9, a hyphen, then 5–10 digits.
        // 010-1234567 is 11 characters and so passes through the save handler's length gate.
        String regex2 = "^[0][1-9]{2,3}-[0-9]{5,10}$";  // 匹配带区号的固话（必须带区号）
        Pattern p2 = Pattern.compile(regex2);        // 匹配带区号的固话（必须带区号）
        // Local landline without area code is 6–9 digits with no leading zero. Since the save
        // handler only calls this for 11-character input, this pattern never matches there.
        String regex3 = "^[1-9]{1}[0-9]{5,8}$";         // 匹配没有区号的固话
        Pattern p3 = Pattern.compile(regex3);        // 匹配没有区号的固话
        Matcher m1 = p1.matcher(this.phoneEdit.getText().toString().trim()); // 手机号码
        Matcher m2 = p2.matcher(this.phoneEdit.getText().toString().trim()); // 匹配带区号的固话（必须带区号）
        Matcher m3 = p3.matcher(this.phoneEdit.getText().toString().trim()); // 匹配没有区号的固话
        // The empty case cannot come from the save handler, which checks for empty text first, but
        // it gives the method its own guard for other callers.
        if ("".equals(this.phoneEdit.getText().toString().trim())) {
            this.phoneEdit.setText("");
            this.phoneEdit.setHint(getString(R.string.teacher_details_writer_phone));
            ToastUtil.showCenterToast(this.context,
                    getString(R.string.teacher_details_writer_phone));
            flag = false;
        } else if ((!m1.matches()) && (!m2.matches()) && (!m3.matches())) {
            this.phoneEdit.setText("");
            this.phoneEdit.setHint(getString(R.string.teacher_details_writer_phone_error));
            ToastUtil.showCenterToast(this.context,
                    getString(R.string.teacher_details_writer_phone_error));
            flag = false;
        }
        return flag;
    }

    /**
     * Shows the progress dialog, builds the form parameters and files, then queues a POST on the
     * application's request queue. The listeners restore the button and dialog on every failure
     * and close the screen on success.
     */
    public void addBank() {
        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/jp/app/fc/user/bank/save");

        RequestParams params = new RequestParams();
        // An id of "0" together with the fixed account type and sign type builds the body for a
        // new bank account.
        params.put("id", "0");
        params.put("userId", String.valueOf(this.memberId));
        params.put("mobilephone", this.phoneEdit.getText().toString().trim());
        params.put("accountType", "BANK");
        params.put("account", this.cardNumberEdit.getText()
                .toString()
                .trim());
        params.put("bankOpen", this.bankInfoEdit.getText()
                .toString()
                .trim());
        // The person's name from nameEdit is sent under "bankName", and the bank from bankInfoEdit
        // under "bankOpen".
        params.put("bankName", this.nameEdit.getText()
                .toString()
                .trim());
        params.put("idcard", this.idCardEdit.getText()
                .toString()
                .trim());

        params.put("bankBranch", this.bankInfo2Edit.getText()
                .toString()
                .trim());

        params.put("signType", "1");

        // Checked again here because a failed saveBitmapFile deletes its file after the save
        // handler's checks. A zero length here undoes the button disable and the dialog shown
        // above.
        if (idCardFile.length() == 0 || idCardFile2.length() == 0 || bankFile.length() == 0)
        {
            saveButton.setEnabled(true);
            ToastUtil
                    .showCenterToast(context,
                            getString(R.string.teacher_withdraw_photo_warning));
            progressDialog.dismiss();
            return;
        }
        params.putFile("idcardFile", idCardFile);
        params.putFile("idcardFile2", idCardFile2);
        params.putFile("accountFile", bankFile);

        // An empty-path File is sent under "businessFile" alongside the three photos.
        File file = new File("");
        params.putFile("businessFile", file);

        // 1 = POST
        Request<String> jsonObjectRequest = new StringBodyRequest(Request.Method.POST, params, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseObject) {
                // A null body is treated like a failure: the button is re-enabled, the dialog
                // closed and a generic failure toast shown.
                if (responseObject != null) {
                    Log.i("code=", responseObject);
                    try {
                        JSONObject jsonObject = new JSONObject(responseObject);
                        int resultCode = jsonObject.getInt("code");
                        // A "code" of 0 means saved. Any other code shows the server's "message"
                        // text and lets the user try again.
                        if (resultCode == 0) {
                            Toast.makeText(context,
                                    getString(R.string.tag_add_succ),
                                    Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            // When opened with a consume record, paying members go on to the
                            // withdraw screen carrying userConsume. Others get the wallet refresh
                            // broadcast and a not-VIP toast instead.
                            if (entryFlag == 1) {
                                boolean isVip= CrashApplication.isPaidMember();
                                if (isVip) {
                                    Intent intent = new Intent(context,
                                            V9JpWalletWithdrawPersonActivity.class);
                                    intent.putExtra("consume", userConsume);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    // Other screens listening for this action reload the wallet
                                    // index after the new account is added.
                                    Intent brodIntent = new Intent();
                                    brodIntent.setAction("refresh_wallet_index_jp");
                                    sendBroadcast(brodIntent);
                                    finish();
                                    // The toast uses context after finish(); it still shows
                                    // because the activity is not yet destroyed at this point.
                                    Toast.makeText(context,getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                // Opened without the consume flag: broadcast the refresh and
                                // return to the previous screen.
                                Intent i = new Intent();
                                i.setAction("refresh_wallet_index_jp");
                                sendBroadcast(i);
                                finish();
                            }

                        } else {
                            Toast.makeText(context,
                                    jsonObject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                            saveButton.setEnabled(true);
                            progressDialog.dismiss();
                        }

                    } catch (Exception ex) {
                        ToastUtil
                                .showCenterToast(context,
                                        getString(R.string.input_submit_failed));

                        progressDialog.dismiss();
                        saveButton.setEnabled(true);
                        ex.printStackTrace();
                    }
                } else {
                    saveButton.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),
                            R.string.input_submit_failed,
                            Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley calls this for timeouts, connection errors and non-2xx responses after
                // its retries are used up.
                volleyError.printStackTrace();
                saveButton.setEnabled(true);
                progressDialog.dismiss();

                Toast.makeText(getApplicationContext(),
                        R.string.input_submit_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });

        // 60-second initial timeout with one retry. With a backoff multiplier of 1.0, Volley
        // doubles the timeout for the retry to 120 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The shared application queue delivers both listeners on the main thread, so they can
        // update views directly.
        CrashApplication.getHttpQueue().add(jsonObjectRequest);

    }

    /**
     * Reuses one dialog per activity and resets its message before each show.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();

    }

    /**
     * Hides the soft keyboard for whichever view has focus; nothing happens when no view has focus
     * or it has no window token yet.
     */
    public final void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no argument tests whether the input method is active at all before
        // hiding the keyboard for the focused view's window.
        if (inputMethodManager.isActive()) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
