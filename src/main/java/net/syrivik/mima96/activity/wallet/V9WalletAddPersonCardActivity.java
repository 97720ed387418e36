/*
 * Collects a person's name, ID number, bank card number, bank and branch, phone, and three photos
 * (ID front, ID back, bank card), then uploads them in one POST request. Each photo slot opens a
 * chooser that sets photoMode and then starts either the camera or the gallery. onActivityResult
 * sends the picked image through a crop and stores the cropped file in idCardFile, idCardBackFile
 * or bankPhotoFile, showing it as a preview. All three slots share the same request codes, so
 * photoMode is what decides which slot a result or permission grant belongs to, and it must be set
 * before each launch. On save the fields are checked in a fixed order, each photo is downsampled
 * and rewritten in place, and addBank posts the data, then either opens the withdraw screen or
 * broadcasts a wallet refresh before finishing.
 */
package net.syrivik.mima96.activity.wallet;

import android.Manifest;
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
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONObject;

/**
 * Nearly all state sits in public fields shared by the click handlers, the result callbacks and
 * the upload. Each photo slot has its own file, path and Uri fields.
 */
public class V9WalletAddPersonCardActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;
    public LinearLayout rootLayout;
    public ImageButton backButton;
    public EditText nameInput;
    public EditText idCardInput;
    public EditText cardNumberInput;
    public EditText bankInfoInput;
    public EditText phoneInput;
    public Button saveButton;
    public ImageView idCardImageView;
    public ImageView idCardBackView;
    public ImageView bankImageView;
    /**
     * Read from the application in onCreate and sent as userId in addBank.
     */
    public int memberId;
    public EditText bankBranchInput;


    /**
     * Holds the camera temp file while shooting and is replaced by the cropped file once a crop
     * succeeds. Save requires it to be non-null and non-empty, and the file is overwritten with a
     * recompressed JPEG before upload.
     */
    public File idCardFile;
    /**
     * Same lifecycle as idCardFile, but for the bank card photo, which is rewritten by
     * saveBitmapFile1.
     */
    public File bankPhotoFile;
    /**
     * Same lifecycle as idCardFile, but for the back of the ID, which is rewritten by
     * saveBitmapFile3.
     */
    public File idCardBackFile;
    public File businessFile;
    /**
     * Request code for the CAMERA runtime permission. It shares the value 0 with SELECT_CAMER, but
     * permission results and activity results arrive through different callbacks, so the two do
     * not clash.
     */
    public static final int cameraRequestCode = 0;
    public static final int permissionRequestCode = 111;
    /**
     * photoMode values: 1 = ID front, 2 = bank card, 3 = ID back. onActivityResult and
     * onRequestPermissionsResult compare photoMode against these to choose a slot.
     */
    public static int idCardPhotoMode = 1;
    public String pendingCode;
    public static int idCardBackMode = 3;
    public String pendingAccount;
    /**
     * Request code used by all three camera launches. The slot is told apart only by photoMode.
     */
    public static final int SELECT_CAMER = 0;  //拍照
    /**
     * Handled in onActivityResult by a case that does nothing. Gallery picks come back under
     * pickImageRequestCode instead.
     */
    public static final int SELECT_PICTURE = 1; //从相册选择
    public Uri outputImageUri;
    public static int bankPhotoMode = 2;
    public static int pendingMode = 5;
    public String pendingBankName;
    public Uri pendingPhotoUri;
    /**
     * Request code of openGallery's pick intent, shared by all three slots.
     */
    public static final int pickImageRequestCode = 101;
    public static final int imageRequestCode = 102;
    /**
     * FileProvider content Uri of the ID-front camera file, or the gallery Uri after a pick.
     * Either one is handed to cropImage.
     */
    public Uri photoUri;
    public Uri bankPhotoUri;
    public Uri idCardBackPhotoUri;
    public Uri businessPhotoUri;
    public String idCardBackPhotoPath;
    public String bankPhotoPath;
    public String idCardPhotoPath;
    public String businessPhotoPath;
    public Context context;
    public String idCardPattern;
    public final int fileRequestCode = 1007;
    public String pendingIdCard;
    public String pendingPhone;
    public Uri pendingCropUri;

    /**
     * Taken from the "flag" intent extra, default 0. A value of 1 means a UserConsume came with
     * the intent and the activity opens the withdraw screen after a successful save.
     */
    public int flag;
    public UserConsume consume;
    /**
     * Starts at 0, which matches no slot mode, so results that arrive before any slot has been
     * tapped fall through every branch in onActivityResult.
     */
    public int photoMode = 0;

    /**
     * registerForActivityResult is called in a field initializer so that registration happens
     * during construction, before the activity is started, as androidx requires. Results go to
     * onPermissionsResult.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionsResult);

    /**
     * Gathers every permission that was reported false. An empty or all-true map opens the
     * gallery, and any denial shows the settings dialog instead.
     */
    private void onPermissionsResult(Map<String, Boolean> result) {
        List<String> denied = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (!entry.getValue()) {
                denied.add(entry.getKey());
            }
        }
        if (denied.isEmpty()) {
            onStoragePermissionGranted();
        } else {
            onPermissionsDenied(denied);
        }
    }

    /**
     * Opens the gallery directly. The "choose from album" items in the chooser dialogs call this
     * as well, without asking for any permission first.
     */
    public void onStoragePermissionGranted() {
        openGallery();
    }

    /**
     * The list of denied permissions is not inspected. Any denial leads to the same dialog.
     */
    private void onPermissionsDenied(List<String> denied) {
        showStoragePermissionDialog();
    }

    /*质量压缩*/
    public static Bitmap compressImage(Bitmap image) {
        // Encodes at quality 100, then re-encodes at 90, 80 and so on down to 0 while the output
        // is still at least 101 KB. Because of integer division, 103,423 bytes (101 only after
        // /1024 rounds down to 100) already stops the loop. For example, 300 KB at 100 and 140 KB
        // at 90 keep going, and 95 KB at 80 stops. At most ten lower qualities are tried.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        // The JPEG bytes are decoded back into a new Bitmap, so callers receive pixels carrying
        // compression loss, not the compressed bytes.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /*图片压缩*/
    public static Bitmap getimage(String srcPath) {
        // The first decode reads only the dimensions into newOpts, so no pixel memory is allocated
        // for the full-size image.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // Landscape images are scaled against a 480 px width and portrait images against a 720 px
        // height. For example, 4000x3000 gives be = (int)(4000/480) = 8, 3000x4000 gives
        // (int)(4000/720) = 5, and 400x300 stays at 1. The decoder may round inSampleSize down to
        // a power of two.
        int hh = 720;
        int ww = 480;
        int be = 1;
        if (w >= h && w > ww) {
            be = (int) (newOpts.outWidth / (float) ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / (float) hh);
        }
        // Keeps the sample size at least 1. An unreadable file reports width and height of -1, and
        // neither branch above then changes be.
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;
        // The real decode uses the sample size. If the file cannot be decoded this returns null
        // and compressImage fails on it.
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return compressImage(bitmap);
    }

    /**
     * Not cancelable, so the user must choose. OK opens the system application settings screen,
     * and Cancel only closes the dialog.
     */
    public void showStoragePermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warm_prompt));
        builder.setMessage(getString(R.string.permission_storage_tip));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, and initView before bindEvents, because the
        // listeners are attached to the views that findViewById returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_addcard_person);
        StatusBarHelper.setStatusBar(this,true);
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        flag = getIntent().getIntExtra("flag",0);
        // consume stays null unless flag is 1. It is read again only in the flag == 1 branch of
        // addBank's success handler.
        if(flag==1) {
            consume = (UserConsume) getIntent().getSerializableExtra("consume");
        }
        initView();
        bindEvents();
        idCardPattern = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with the activity's own start and stop so that
        // session tracking follows visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 初始化界面控件
     */
    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        nameInput = (EditText) findViewById(R.id.name_et);
        idCardInput = (EditText) findViewById(R.id.info_card_et);
        cardNumberInput = (EditText) findViewById(R.id.card_number_et);
        // The phone input type gives the card number field a dial-pad style keyboard.
        cardNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        bankInfoInput = (EditText) findViewById(R.id.bank_info_et);
        bankBranchInput = (EditText) findViewById(R.id.bank_info2_et);
        phoneInput = (EditText) findViewById(R.id.phone_number_et);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        saveButton = (Button) findViewById(R.id.save_btn);

        idCardImageView = (ImageView) findViewById(R.id.idcard_photo);
        idCardBackView = (ImageView) findViewById(R.id.idcard_photo2);

        bankImageView = (ImageView) findViewById(R.id.bank_photo);
    }

    /**
     * 绑定事件
     */
    public void bindEvents() {
        // Tapping the empty background closes the soft keyboard.
        rootLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checks run in this order: name, ID number, card number, bank, branch, phone. The first
        // empty field shows its own toast and stops the save.
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!"".equals(nameInput.getText().toString().trim())) {
                    if (!"".equals(idCardInput.getText().toString().trim())) {
                        if (!"".equals(cardNumberInput.getText().toString().trim())) {
                                if (!"".equals(bankInfoInput.getText().toString().trim())) {
                                    if (!"".equals(bankBranchInput.getText().toString().trim())) {
                                        if (!"".equals(phoneInput.getText().toString().trim())) {
                                            // An 11-character phone goes through
                                            // validatePhoneNumber. Any other length skips that
                                            // check and goes straight to the network and photo
                                            // checks in the else branch.
                                            if (phoneInput.getText().toString().trim().length() == 11) {
                                                if (validatePhoneNumber()) {
                                                    if (NetworkUtils.isNetworkAvailable(context)) {
                                                        Log.i("wallet.addBank,photoUri",(photoUri==null)+"");
                                                        if (photoUri != null) {
                                                            Log.i("wallet.addBank,photoUri",photoUri.getPath()+"");
                                                            Log.i("wallet.addBank,photoUri",new File(photoUri.getPath()).length()+"");
                                                        }
                                                        if (idCardFile != null) {
                                                            Log.i("wallet.addBank,photoUri", "outputImageFile.getPath()).length():"+new File(idCardFile.getPath()).length()+"");
                                                        }
                                                        Log.i("wallet.addBank,photoUri","outputImageFile==null:"+(idCardFile==null)+"");
                                                        // Photos are checked front, back, then bank card. A
                                                        // missing back photo shows the same message as a
                                                        // missing front photo.
                                                        if (idCardFile != null && new File(idCardFile.getPath()).length() != 0) {
                                                            if (idCardBackFile != null && idCardBackFile.length() != 0) {
                                                            if (bankPhotoFile != null && bankPhotoFile.length() != 0) {
                                                                Log.i("wallet.save.strImgPath",idCardPhotoPath+"===="+bankPhotoPath);
                                                                // Each photo is downsampled and recompressed, then
                                                                // written over its own file. saveBitmapFile goes
                                                                // with idCardFile, saveBitmapFile3 with
                                                                // idCardBackFile and saveBitmapFile1 with
                                                                // bankPhotoFile, so swapping them would write one
                                                                // photo over another slot's file.
                                                                saveBitmapFile(getimage(idCardFile.getPath()));
                                                                saveBitmapFile3(getimage(idCardBackFile.getPath()));

                                                                saveBitmapFile1(getimage(bankPhotoFile.getPath()));
                                                                // Disabled to block a second submit while the
                                                                // request runs. addBank re-enables it on every
                                                                // failure path.
                                                                saveButton.setEnabled(false);
                                                                addBank();
                                                            } else {
                                                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_bankphoto));
                                                            }
                                                            } else {
                                                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_idphoto));
                                                            }
                                                        } else {
                                                            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_idphoto));
                                                        }
                                                    } else {
                                                        ToastUtil.showCenterToast(context, getString(R.string.no_network));
                                                    }
                                                } else {
                                                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_phone_wranning));
                                                }
                                            }  else {

                                                // The same network and photo steps as above, reached
                                                // when the phone length is not 11.
                                                if (NetworkUtils.isNetworkAvailable(context)) {
                                                    if (idCardFile != null) {
                                                        Log.i("wallet.addBank,photoUr2","outputImageFile.getPath()).length():"+new File(idCardFile.getPath()).length()+"");
                                                    }
                                                    Log.i("wallet.addBank,photoUr2","outputImageFile==null:"+(idCardFile==null)+"");
                                                    if (idCardFile != null && new File(idCardFile.getPath()).length() != 0) {
                                                        if (idCardBackFile != null && idCardBackFile.length() != 0) {
                                                            if (bankPhotoFile != null && bankPhotoFile.length() != 0) {
                                                                Log.i("wallet.save.strImgPath",idCardPhotoPath+"===="+bankPhotoPath);
                                                                saveBitmapFile(getimage(idCardFile.getPath()));
                                                                saveBitmapFile3(getimage(idCardBackFile.getPath()));

                                                                saveBitmapFile1(getimage(bankPhotoFile.getPath()));
                                                                saveButton.setEnabled(false);
                                                                addBank();
                                                            } else {
                                                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_bankphoto));
                                                            }
                                                        } else {
                                                            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_idphoto));
                                                        }
                                                    } else {
                                                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_idphoto));
                                                    }
                                                } else {
                                                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                                                }
                                            }

                                        } else {
                                            ToastUtil.showCenterToast(context, getString(R.string.address_book_wish__no_null_phone));
                                        }
                                    } else {
                                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_bank_wranning2));
                                    }
                                } else {
                                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_bank_wranning));
                                }
                        } else {
                            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_card_wranning));
                        }
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_idcard_wranning));
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_person_wranning));
                }
            }
        });

        idCardImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Requires mounted external storage before any picker opens, because the camera
                // and crop files are created in app-specific external directories.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_sd_warning));
                    return;
                }
                // Item 0 starts the camera and item 1 opens the gallery.
                CharSequence[] charSequences = new CharSequence[2];
                charSequences[0] = getString(R.string.fm_photo);
                charSequences[1] = getString(R.string.fm_phone);

                AlertDialog.Builder selectDialog = new AlertDialog.Builder(context);
                selectDialog.setTitle(getString(R.string.teacher_withdraw_id_photo));
                selectDialog.setItems(charSequences, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before either launch so the later result or permission grant is
                        // routed to the ID-front slot.
                        photoMode = idCardPhotoMode;
                        if (which == 1) {
                            onStoragePermissionGranted();
                            return;
                        } else {
                            // Without camera permission a request is issued and this returns. The
                            // camera is started later by onRequestPermissionsResult once the
                            // permission is granted.
                            if (!checkIdCardPermission()) return;
                            startIdCardCamera();
                        }

                    }
                });
                selectDialog.create();
                selectDialog.show();
            }
        });

        idCardBackView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_sd_warning));
                    return;
                }
                CharSequence[] charSequences = new CharSequence[2];
                charSequences[0] = getString(R.string.fm_photo);
                charSequences[1] = getString(R.string.fm_phone);

                AlertDialog.Builder selectDialog = new AlertDialog.Builder(context);
                selectDialog.setTitle(getString(R.string.teacher_withdraw_id_photo2));
                selectDialog.setItems(charSequences, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Routes the coming result to the ID-back slot. The structure is the same
                        // as the front-photo handler.
                        photoMode = idCardBackMode;
                        if (which == 1) {
                            onStoragePermissionGranted();
                            return;
                        } else {
                            if (!checkIdCardBackPermission()) return;

                            startIdCardBackCamera();
                        }

                    }
                });
                selectDialog.create();
                selectDialog.show();
            }
        });

        bankImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_sd_warning));
                    return;
                }
                CharSequence[] charSequences = new CharSequence[2];
                charSequences[0] = getString(R.string.fm_photo);
                charSequences[1] = getString(R.string.fm_phone);

                AlertDialog.Builder selectDialog = new AlertDialog.Builder(context);
                selectDialog.setTitle(getString(R.string.teacher_withdraw_bank_photo));
                selectDialog.setItems(charSequences, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Routes the coming result to the bank-card slot.
                        photoMode = bankPhotoMode;
                        if (which == 1) {
                            onStoragePermissionGranted();
                            return;
                        } else {
                            if (!checkBankPermission()) return;
                            startBankCamera();
                        }

                    }
                });
                selectDialog.create();
                selectDialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Dispatches first on photoMode, then on requestCode. Each slot follows the same flow: a
        // camera or gallery image is cropped, and the crop output becomes that slot's file and
        // preview.
        if (photoMode == idCardPhotoMode) {
            switch (requestCode) {
                case SELECT_CAMER:
                    Log.i("wallet.onActivityResult","SELECT_CAMER:"+SELECT_CAMER+"");
                    Log.i("wallet.onActivityResult","resultCode:"+resultCode+"");
                    Log.i("wallet.onActivityResult","data.getData():"+(intent==null)+"");
                    Log.i("wallet.onActivityResult","photoUri.getPath():"+photoUri.getPath());
                    // The camera writes to the EXTRA_OUTPUT file, so the returned intent may carry
                    // no data. The Uri saved at launch is used instead.
                    if (resultCode == RESULT_OK) {
                        cropImage(photoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_PICTURE:

                    break;
                // A gallery pick replaces photoUri with the picked content Uri, which is then
                // cropped. intent.getData() is read only when the result is OK.
                case pickImageRequestCode:
                    if (resultCode == RESULT_OK) {
                        Uri selecteduri = intent.getData();
                        photoUri = selecteduri;

                        cropImage(photoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The crop output is a file Uri chosen in cropImage, and its path becomes
                // idCardFile in place of the camera temp file. If the crop is cancelled,
                // idCardFile keeps whatever it held before, which is the raw camera file when the
                // camera was used.
                case UCrop.REQUEST_CROP:
                    if (resultCode==RESULT_OK){
                        final Uri resultUri = UCrop.getOutput(intent);

                        Log.i("wallet.ucrop.requestUri","resultUri.getPath():"+resultUri.getPath());
                        idCardFile = new File(resultUri.getPath());
                        Log.i("wallet.ucrop.requestUri","outputImageFile.getPath():"+idCardFile.getPath());
                        // Decoded at full size only for the preview. A null result clears the
                        // ImageView.
                        Bitmap bitmap_card = decodeUriBitmap(resultUri);

                        idCardImageView.setImageBitmap(bitmap_card);

                    }
                    break;
            }
        } else if (photoMode == idCardBackMode) {
            switch (requestCode) {
                case SELECT_CAMER:

                    Log.i("wallet.onActivityResult","SELECT_CAMER:"+SELECT_CAMER+"");
                    Log.i("wallet.onActivityResult","resultCode:"+resultCode+"");
                    Log.i("wallet.onActivityResult","data.getData():"+(intent==null)+"");
                    // Uses the ID-back Uri that startIdCardBackCamera stored before launch.
                    Log.i("wallet.onActivityResult","photoUri.getPath():"+idCardBackPhotoUri.getPath());
                    if (resultCode == RESULT_OK) {
                        cropImage(idCardBackPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_PICTURE:

                    break;
                case pickImageRequestCode:
                    if (resultCode == RESULT_OK) {
                        Uri selecteduri = intent.getData();
                        // The picked image replaces idCardBackPhotoUri before cropping.
                        idCardBackPhotoUri = selecteduri;
                        cropImage(idCardBackPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    if (resultCode==RESULT_OK){
                        final Uri resultUri = UCrop.getOutput(intent);

                        Log.i("wallet.ucrop.requestUri","resultUri.getPath():"+resultUri.getPath());
                        // The cropped file replaces the camera temp file as the ID-back upload
                        // file.
                        idCardBackFile = new File(resultUri.getPath());
                        Log.i("wallet.ucrop.requestUri","outputImageFile.getPath():"+idCardBackFile.getPath());
                        Bitmap bitmap_card = decodeUriBitmap(resultUri);

                        idCardBackView.setImageBitmap(bitmap_card);

                    }
                    break;
            }
        }else if (photoMode == bankPhotoMode) {
            switch (requestCode) {
                case SELECT_CAMER:

                    Log.i("wallet.onActivityResult","SELECT_CAMER:"+SELECT_CAMER+"");
                    Log.i("wallet.onActivityResult","resultCode:"+resultCode+"");
                    Log.i("wallet.onActivityResult","data.getData():"+(intent==null)+"");
                    // Uses the bank-card Uri that startBankCamera stored before launch.
                    Log.i("wallet.onActivityResult","photoUri.getPath():"+bankPhotoUri.getPath());
                    if (resultCode == RESULT_OK) {
                        cropImage(bankPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_PICTURE:

                    break;
                case pickImageRequestCode:
                    if (resultCode == RESULT_OK) {
                        Uri selecteduri = intent.getData();
                        bankPhotoUri = selecteduri;

                        cropImage(bankPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    if (resultCode==RESULT_OK){
                        final Uri resultUri = UCrop.getOutput(intent);

                        Log.i("wallet.ucrop.requestUri","resultUri.getPath():"+resultUri.getPath());
                        // The cropped file replaces the camera temp file as the bank-card upload
                        // file.
                        bankPhotoFile = new File(resultUri.getPath());
                        Log.i("wallet.ucrop.requestUri","outputImageFile.getPath():"+bankPhotoFile.getPath());
                        Bitmap bitmap_card = decodeUriBitmap(resultUri);

                        bankImageView.setImageBitmap(bitmap_card);

                    }
                    break;
            }
        }
    }

    /**
     * photoMode picks which camera to restart when a single CAMERA grant arrives under
     * cameraRequestCode. Under permissionRequestCode a grant opens the gallery and a denial shows
     * a short toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (photoMode == idCardPhotoMode) {
            if (requestCode == cameraRequestCode && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startIdCardCamera();
            }
            if (requestCode == permissionRequestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (photoMode == idCardBackMode) {
            if (requestCode == cameraRequestCode && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startIdCardBackCamera();
            }
            if (requestCode == permissionRequestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (photoMode == bankPhotoMode) {
            if (requestCode == cameraRequestCode && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBankCamera();
            }
            if (requestCode == permissionRequestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The superclass is called after the slot-specific handling, so fragments also receive the
        // result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void saveBitmapFile(Bitmap bitmap) {
        // Overwrites the ID-front file with a quality-100 JPEG of the given bitmap. On an IO error
        // the file is deleted.
        File file = new File(idCardFile.getPath());//将要保存图片的路径
        // try-with-resources closes the stream even when compress or flush throws. If the file is
        // deleted on error, its length becomes 0 and addBank then stops with the photo warning.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Overwrites the bank-card file with a quality-100 JPEG. On an IO error the file is deleted,
     * which later makes addBank stop.
     */
    public void saveBitmapFile1(Bitmap bitmap) {
        File file = new File(bankPhotoFile.getPath());//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Overwrites the ID-back file with a quality-100 JPEG. On an IO error the file is deleted,
     * which later makes addBank stop.
     */
    public void saveBitmapFile3(Bitmap bitmap) {
        File file = new File(idCardBackFile.getPath());//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing avoids a leaked window once the activity goes
        // away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void addBank() {
        // The progress dialog is shown first, and every exit below, whether early return, server
        // error, parse failure or network error, dismisses it.
        showDialg();
        // UrlBuilder.appendAppParams adds the app's common query parameters to the endpoint.
        String url = UrlBuilder
                .appendAppParams("https://api.wallet.example/apiv3/app/a2i/fc/user/bank/save");
        RequestParams request = new RequestParams();
        request.put("id", "0");
        request.put("userId", String.valueOf(memberId));
        request.put("mobilephone", phoneInput.getText().toString().trim());
        request.put("accountType", "BANK");
        request.put("account", cardNumberInput.getText().toString().trim());
        request.put("bankOpen", bankInfoInput.getText().toString().trim());
        // bankName carries the name field's text, while bankOpen carries the bank field and
        // bankBranch the branch field.
        request.put("bankName", nameInput.getText().toString().trim());
        request.put("idcard", idCardInput.getText().toString().trim());
        request.put("bankBranch", bankBranchInput.getText().toString().trim());
        request.put("signType", "1");
        // An empty file stops the save: a warning is shown and the button is re-enabled.
        if (idCardFile.length() == 0 || idCardBackFile.length() == 0 || bankPhotoFile.length() == 0) {
            saveButton.setEnabled(true);
            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_photo_warning));
            progressDialog.dismiss();
            return;
        }
        // The three cropped and recompressed files are attached under the keys idcardFile,
        // idcardFile2 and accountFile.
        request.putFile("idcardFile", idCardFile);
        request.putFile("idcardFile2", idCardBackFile);
        request.putFile("accountFile", bankPhotoFile);

        request.putFile("businessFile", new File(""));

        StringBodyRequest req = new StringBodyRequest(
                Request.Method.POST,
                request,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A body whose code is 0 is a success. Any other code shows the server's
                        // message and lets the user retry. Invalid JSON or a missing key is caught
                        // and treated as a submit failure.
                        if (response != null) {
                            try {
                                Log.i("code=", response);
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");

                                if (code == 0) {
                                    Toast.makeText(context,getString(R.string.tag_add_succ),Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                    // With flag 1, a paid member goes on to the withdraw screen
                                    // with the same consume object. Otherwise a refresh broadcast
                                    // is sent and the activity closes with a not-VIP toast.
                                    // Without flag 1, only the broadcast and finish happen.
                                    if(flag==1) {
                                        if (CrashApplication.isPaidMember()) {
                                            startActivity(new Intent(context, V9WalletWithdrawPersonActivity.class)
                                            .putExtra("consume",consume));
                                            finish();
                                        } else {
                                            Intent intent = new Intent();
                                            // The "refresh_wallet_index_cny" broadcast lets a
                                            // listening wallet screen reload after the card is
                                            // added.
                                            intent.setAction("refresh_wallet_index_cny");
                                            sendBroadcast(intent);
                                            finish();
                                            Toast.makeText(context,getString(R.string.wallet_withdraw_notvip),Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Intent intent = new Intent();
                                        intent.setAction("refresh_wallet_index_cny");
                                        sendBroadcast(intent);
                                        finish();
                                    }
                                }else{
                                    Toast.makeText(context,json.getString("message"),Toast.LENGTH_SHORT).show();
                                    saveButton.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                ToastUtil.showCenterToast(context,getString(R.string.input_submit_failed));
                                saveButton.setEnabled(true);
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }

                        } else {
                            saveButton.setEnabled(true);
                            progressDialog.dismiss();
                            Toast.makeText(
                                            V9WalletAddPersonCardActivity.this
                                                    .getApplicationContext(),
                                            R.string.input_submit_failed,
                                            Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts land here once retries are exhausted,
                        // restoring the button so the user can submit again.
                        error.printStackTrace();
                        saveButton.setEnabled(true);
                        progressDialog.dismiss();
                        Toast.makeText(
                                        V9WalletAddPersonCardActivity.this
                                                .getApplicationContext(),
                                        R.string.input_submit_failed,
                                        Toast.LENGTH_SHORT).show();
                    }
                });
        // Volley's DefaultRetryPolicy with a 60,000 ms timeout, 1 retry and multiplier 1.0 adds
        // the timeout times the multiplier before retrying. The first attempt waits 60 s and the
        // retry waits 120 s, so the error listener can take about 180 s to fire.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Queued on the app-wide Volley queue, which delivers both listeners on the main thread,
        // so they can touch the views directly.
        CrashApplication.getHttpQueue().add(req);

    }

    public void showDialg() {
        // One dialog is created lazily and reused. Its message is reset on every show.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    /**
     * 隐藏虚拟键盘
     */
    public final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active and a focused view with a window
        // token exists. Otherwise nothing happens.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Does nothing when no app can handle image capture. Otherwise it creates the temp file,
     * exposes it through FileProvider and starts the camera under SELECT_CAMER.
     */
    public void startIdCardCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 确认有可处理拍照的应用
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                idCardFile = createImageFile();
                idCardPhotoPath = idCardFile.getPath();
                Log.i("wallet","outputImageFile:"+idCardFile.getPath());
            } catch (IOException e) {
                // An IOException from file creation is rethrown unchecked, so it propagates out of
                // the click handler.
                throw new RuntimeException(e);
            }

             // The authority is the package name plus ".fileprovider", which must match a provider
             // declared by the app, or getUriForFile throws.
             photoUri = FileProvider.getUriForFile(this, context.getPackageName() +
                    ".fileprovider", idCardFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_CAMER);
        }
    }

    /**
     * Same steps as startIdCardCamera, storing the file, path and Uri in the bank-card fields.
     */
    public void startBankCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 确认有可处理拍照的应用
        if (intent.resolveActivity(getPackageManager()) !=null) {
            try {
                bankPhotoFile = createImageFile();
                bankPhotoPath = bankPhotoFile.getPath();
                Log.i("wallet.letCamera","outputImageFile:"+bankPhotoFile.getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            bankPhotoUri = FileProvider.getUriForFile(this, context.getPackageName() +
                    ".fileprovider", bankPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, bankPhotoUri);

            startActivityForResult(intent, SELECT_CAMER);
        }
    }

    /**
     * Same steps as startIdCardCamera, storing the file, path and Uri in the ID-back fields.
     */
    public void startIdCardBackCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 确认有可处理拍照的应用
        if (intent.resolveActivity(getPackageManager()) !=null) {
            try {
                idCardBackFile = createImageFile();
                idCardBackPhotoPath = idCardBackFile.getPath();
                Log.i("wallet.letCamera","outputImageFile:"+idCardBackFile.getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            idCardBackPhotoUri = FileProvider.getUriForFile(this, context.getPackageName() +
                    ".fileprovider", idCardBackFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, idCardBackPhotoUri);

            startActivityForResult(intent, SELECT_CAMER);
        }
    }

    /* 安卓6.0动态权限授权 */
    public final boolean checkIdCardPermission() {
        // Below Android 6.0 permissions are granted at install time, so the camera can start at
        // once. From 6.0 on, both branches request CAMERA under cameraRequestCode and return
        // false, so the caller waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        if (checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            }
        }
        return false;
    }

    /**
     * Same check and request as checkIdCardPermission. The grant is routed to the bank camera
     * through photoMode.
     */
    public final boolean checkBankPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        if (checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            }
        }
        return false;
    }

    /**
     * Same check and request as checkIdCardPermission. The grant is routed to the ID-back camera
     * through photoMode.
     */
    public final boolean checkIdCardBackPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        if (checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            }
        }
        return false;
    }

    public final File createImageFile() throws IOException {
        // The prefix has second-level precision, and createTempFile adds its own unique part, so
        // two files created in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external pictures directory. If it is null, createTempFile falls back to
        // the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * ACTION_GET_CONTENT limited to images. The result comes back under pickImageRequestCode and
     * is routed by photoMode.
     */
    public final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, pickImageRequestCode);
    }
    public final void cropImage(Uri uri){
        // Crop output goes to a timestamp-named PNG in the app's external files directory. Two
        // crops started within the same second target the same file name. The result is handled
        // under UCrop.REQUEST_CROP in onActivityResult.
        String imgname=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        ImageCropper.startCrop(this,uri,Uri.fromFile(new File(getExternalFilesDir(null),imgname+".png")));
    }

    /**
     * Opens the Uri through the ContentResolver, so both content and file Uris work. An
     * IOException, including FileNotFoundException, or undecodable data yields null, and the
     * stream is closed either way.
     */
    public final Bitmap decodeUriBitmap(Uri uri){
        Bitmap bitmap;
        try {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Accepts one of three forms: mobile, which is 1 followed by 10 digits (for example
     * 12345678901); area code, which is 0, then two or three digits 1-9, a hyphen and 5-10 digits
     * (for example 0213-123456); or plain, which is 6-9 digits not starting with 0.
     */
    public final boolean validatePhoneNumber(){
        Pattern mMobile = Pattern.compile("^[1][0-9]{10}$");//判断电话号码格式是否正确
        Pattern mLocation = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$");//判断电话号码格式是否正确
        Pattern mTel = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");//判断电话号码格式是否正确
        Matcher mtelMatcher = mMobile.matcher(phoneInput.getText().toString().trim());
        Matcher mlocationMatcher = mLocation.matcher(phoneInput.getText().toString().trim());
        Matcher mtelphoneMatcher = mTel.matcher(phoneInput.getText().toString().trim());

        // An empty value, or one matching none of the forms, clears the field, puts the message
        // into its hint and shows a toast before returning false. The save handler then shows its
        // own toast as well.
        if ("".equals(phoneInput.getText().toString().trim())) {
            phoneInput.setText("");
            phoneInput.setHint(getString(R.string.teacher_details_writer_phone));
            ToastUtil.showCenterToast(context, getString(R.string.teacher_details_writer_phone));
            return false;
        } else if (!mtelMatcher.matches() && !mlocationMatcher.matches() && !mtelphoneMatcher.matches()) {
            phoneInput.setText("");
            phoneInput.setHint(getString(R.string.teacher_details_writer_phone_error));
            ToastUtil.showCenterToast(context, getString(R.string.teacher_details_writer_phone_error));
            return false;
        }
        return true;
    }
}
