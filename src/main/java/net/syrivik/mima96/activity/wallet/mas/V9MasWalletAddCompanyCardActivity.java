/*
 * Collects a company account's holder name, card number, bank and branch plus one photo, and posts
 * them to a save endpoint through the application's shared Volley queue. Tapping the photo opens a
 * camera-or-gallery dialog. Either source is sent through a crop step, and the crop result becomes
 * photoFile and the preview image. Saving first checks every field, then downscales and
 * recompresses the photo back into photoFile, disables the button and calls addBank. Each failure
 * path re-enables the button. outputUri and photoFile are kept in the instance state so a photo in
 * progress survives the activity being recreated while the camera app is in front.
 */
package net.syrivik.mima96.activity.wallet.mas;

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

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.yalantis.ucrop.UCrop;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.StringBodyRequest;
import app.util.RequestParams;
import util.ImageCropper;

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

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.TeacherWithDrawComponActivity;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * 添加银行卡的页面
 */
public class V9MasWalletAddCompanyCardActivity extends Activity {
    /**
     * Read once in onCreate from the application object and sent as userId in addBank.
     */
    public int memberId;
    public EditText accountHolderEt;
    public EditText cardNumberEt;
    public EditText bankInfoEt;
    public EditText bankBranchEt;
    public EditText extraEditText;
    public EditText spareEditText;
    public Button saveButton;
    public ImageButton backButton;
    public LinearLayout rootLayout;
    public ProgressDialog progressDialog;
    public ImageView companyPhoto;

    public String note;
    /**
     * The photo that will be uploaded. It is set first to the camera's temp file, then to the crop
     * output. Save requires it to be non-null and non-empty.
     */
    public File photoFile;
    public Context context;
    public String statusText;

    public UserConsume consume;
    public static final int REQUEST_CODE_102 = 102;
    /**
     * Used both as the camera activity's request code and as the camera permission request code.
     */
    public static final int REQUEST_CODE_CAMERA = 0;
    public static final int REQUEST_CODE_111 = 111;
    public static final int REQUEST_CODE_GALLERY = 101;



    public static final int SELECT_CAMER = 0;

    /**
     * Index of the gallery entry in the photo dialog; any other index, in practice 0, opens the
     * camera.
     */
    public static final int SELECT_PICTURE = 1;
    public String sourcePath;
    public String imagePath; // 图片保存路径
    public final int fixedCode = 1007;
    public Uri outputUri; // 拍照或从图库选取图片后的输出路径
    public Uri cropUri;
    public File tempFile;


    /**
     * The consume extra is only passed along to the withdraw screen after a successful save.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_addcard_company);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        context = V9MasWalletAddCompanyCardActivity.this;
        Intent intent = getIntent();
        consume = (UserConsume) intent.getSerializableExtra("consume");
        // Restores the capture target and chosen photo. The camera app may run long enough for
        // this activity to be destroyed, and onActivityResult then needs outputUri to start the
        // crop.
        if (savedInstanceState != null) {
            outputUri = savedInstanceState.getParcelable("outputUri");
            String savedPhotoPath = savedInstanceState.getString("photoFile");
            if (savedPhotoPath != null) {
                photoFile = new File(savedPhotoPath);
                imagePath = savedPhotoPath;
            }
        }
        initView();
        bindEvents();
    }

    /**
     * Pairs with the restore in onCreate. photoFile is stored as a path string because File is not
     * parcelable here.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputUri", outputUri);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getPath());
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog here keeps it from outliving its window when the
        // activity finishes mid-request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Countly session tracking needs onStart and onStop called in pairs for each activity.
        Countly.sharedInstance().onStart(this);
    }

    @Override public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        accountHolderEt = (EditText) findViewById(R.id.name_et);
        cardNumberEt = (EditText) findViewById(R.id.info_card_et);
        bankInfoEt = (EditText) findViewById(R.id.bank_info_et);
        bankBranchEt = (EditText) findViewById(R.id.bank_info_et2);
        saveButton = (Button) findViewById(R.id.save_btn);
        companyPhoto = (ImageView) findViewById(R.id.compony_photo);
    }

    public void bindEvents() {
        //点击空地隐藏键盘
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Fields are checked in screen order, and the first empty one stops the save with
                // its own warning. trim() makes whitespace-only input count as empty.
                if ("".equals(accountHolderEt.getText().toString().trim())) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_person_wranning));
                    return;
                }
                if ("".equals(cardNumberEt.getText().toString().trim())) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_card_wranning));
                    return;
                }
                if ("".equals(bankInfoEt.getText().toString().trim())) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_bank_wranning));
                    return;
                }
                if ("".equals(bankBranchEt.getText().toString().trim())) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_bank_wranning2));
                    return;
                }
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // A zero length also covers a file that no longer exists, because File.length
                    // returns 0 in that case.
                    if(photoFile != null && new File(photoFile.getPath()).length() != 0){
                        // Overwrites photoFile with the downscaled, recompressed image before
                        // upload, so the uploaded bytes are the processed version. The button is
                        // disabled only after this, so a tap during processing is still possible.
                        saveBitmapFile(getimage(photoFile.getPath()));
                        saveButton.setEnabled(false);
                        addBank();
                    }else {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_photo));
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });


        companyPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the shared external storage state; the camera file itself is created in
                // the app's own external files directory.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_sd_warning));
                    return;
                }
                final CharSequence[] items = { getString(R.string.fm_photo),
                        getString(R.string.fm_phone) };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.teacher_withdraw_select_idcard));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == SELECT_PICTURE) {
                            openGallery();
                        } else {
                            // When permission is not yet granted, a request is issued and nothing
                            // opens on this tap.
                            if (!ensureCameraPermission()) {
                                return;
                            }
                            openCamera();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        });

    }


    /**
     * 启动相机拍照，照片保存到临时文件
     */
    public void openCamera() {
        // If no app can handle the capture intent, the method does nothing and gives the user no
        // message.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File outputImageFile = null;
            try {
                // photoFile and imagePath point at the empty temp file before the camera runs, so
                // a cancelled capture leaves photoFile set to a zero-length file, which the save
                // check rejects.
                outputImageFile = createImageFile();
                photoFile = outputImageFile;
                imagePath = photoFile.getPath();
                Log.i("wallet", "outputImageFile:"+outputImageFile.getPath());
            } catch (IOException e) {
                // A failure to create the file is rethrown unchecked, so it is not handled on this
                // screen.
                throw new RuntimeException(e);
            }
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri photoUri = FileProvider.getUriForFile(this, context.getPackageName() + ".fileprovider", outputImageFile);
            outputUri = photoUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    public final File createImageFile() throws IOException {
        // createTempFile adds random characters between prefix and suffix, so two captures within
        // the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public final boolean ensureCameraPermission() {
        // Before API 23, permissions are granted at install time and need no runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Both branches send the same request; the rationale branch only marks the case where the
        // user has denied before.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            //引导用户开启
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else{
            //申请  0 是请求码
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
        return false;
    }

    public final void openGallery() {
        // ACTION_GET_CONTENT returns a content Uri in the result data, not a file path; that Uri
        // goes straight to the crop step.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result carries no data Uri because EXTRA_OUTPUT was set, so the crop reads from
        // outputUri saved in openCamera.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                //拍照uri
                startCrop(outputUri);
            } else {
                Toast.makeText(V9MasWalletAddCompanyCardActivity.this, getString(R.string.my_info_anew_icon),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == SELECT_PICTURE) {
            // 不处理
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode == RESULT_OK) {
                // outputUri is replaced by the picked image's Uri, so instance state from here on
                // refers to the gallery source.
                startCrop( outputUri = data.getData());

            } else {
                Toast.makeText(V9MasWalletAddCompanyCardActivity.this, getString(R.string.my_info_anew_icon),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 69) {
            // UCrop 裁剪结果
            if (resultCode == RESULT_OK) {
                // 裁剪返回uri
                Uri resultUri = UCrop.getOutput(data);
                // 69 is the request code uCrop uses for its crop activity. resultUri.getPath() is
                // treated as a local file path, which holds for the file Uri that startCrop
                // builds.
                Log.i("wallet.ucrop.requestUri","resultUri.getPath():"+resultUri.getPath());
                File file = new File(resultUri.getPath());
                photoFile = file;
                Log.i("wallet.ucrop.requestUri","outputImageFile.getPath():"+ photoFile.getPath());
                // The preview is decoded at full size from the crop output. Downscaling happens
                // only when saving.
                Bitmap bitmap = decodeUriToBitmap(resultUri);
                // bitmap 这里就访问了 裁剪的图片
                companyPhoto.setImageBitmap(bitmap);
            }
        }
    }

    public final void startCrop(Uri uri) {
        // Timestamp to the second names the crop output, so a second crop in the same second would
        // reuse the same file name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(new Date());
        // The crop output goes to the app-specific external directory root as a .png, separate
        // from the camera's Pictures folder.
        Uri cropUri = Uri.fromFile(new File(getExternalFilesDir(null), time + ".png")); // 裁剪保存地址
        ImageCropper.startCrop(this, uri, cropUri);
    }

    /**
     * 尺寸自动压缩
     * @param filePath
     */
    public static Bitmap getimage(String filePath) {
        // First pass reads only the dimensions (the returned bitmap is null). The second pass
        // decodes at the computed sample size.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
        newOpts.inJustDecodeBounds = false;
        // Example: 3000x4000 is taller than wide, so be = (int)(4000/720) = 5.
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 720f;
        float ww = 480f;
        //图片宽度大于高度，则以480/宽度 缩小图片尺寸
        //图片高度大于宽度，则以720/高度 缩小图片尺寸
        //图片尺寸小等于以上，则不进行处理
        int be = 1; //be=1表示不缩放
        // Example: 1920x1080 gives be = (int)(1920/480) = 4. 1080x1920 gives be = (int)(1920/720)
        // = 2. A square image is scaled by its width.
        if (w >= h && w > ww) {
            //如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            //如果高度高的话按照高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Guards against be reaching 0, for example when the bounds pass fails to read the file
        // and outWidth and outHeight are -1.
        if (be <= 0) {
            be = 1;
        }
        // The decoder may round this down to a power of two, so be = 5 may actually decode at 1/4
        // size.
        newOpts.inSampleSize = be; //设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(filePath, newOpts);
        bitmap=compressImage(bitmap);
        return bitmap;
    }

    /**
     * Returns a new bitmap decoded from the final JPEG bytes, so it carries the quality loss but
     * not a file size limit of its own.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，这里100表示不压缩,把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality steps through 90, 80 and so on down to 0, at most ten re-encodes. Below quality
        // 0 the loop stops even if the data is still large.
        int options = 90;
        // Sizes are compared in whole kilobytes after integer division, so the loop stops only
        // once the data is under 101 * 1024 = 103424 bytes. For example, 103000 bytes counts as
        // 100 KB and is accepted.
        int length = 100;
        //循环判断如果压缩后图片是否大于length KB,大于length继续压缩
        while (baos.toByteArray().length / 1024 > length && options >= 0) {
            // 重置baos即清空baos
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            //每次都减少10
            options -= 10;
        }
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // 把ByteArrayInputStream数据生成图片
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }
    /**
     * Writes into the same path as photoFile, replacing the original capture or crop output with
     * the processed image at JPEG quality 100.
     */
    public void saveBitmapFile(Bitmap bitmap){
        File file=new File(photoFile.getPath());
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//100表示不压缩直接把对象写入文件中
            bos.flush();//刷新此缓冲区的输出流
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write deletes the file, so photoFile.length() becomes 0 and addBank then
            // stops with the photo warning.
            file.delete();
        }
    }

    /**
     * 根据uri获取bitmap
     * @param uri
     * @return
     */
    public final Bitmap decodeUriToBitmap(Uri uri) {
        // Returns null when the stream cannot be opened or decoded; setImageBitmap then clears the
        // preview.
        Bitmap bitmap = null;
        try (InputStream in = getApplicationContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final void hideSoftKeyboard() {
        InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token, so nothing happens when no view has focus.
        if (inputManger.isActive() && this.getCurrentFocus() != null) {
            if (this.getCurrentFocus().getWindowToken() != null) {
                inputManger.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void showDialg() {
        // One dialog instance is reused for repeated saves; only its message is reset each time.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }


    /**
     * 添加银行卡
     */
    public void addBank() {
        // The dialog is shown before the photo check below, so that early return must dismiss it
        // and re-enable the button itself.
        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.walletapp.example/apiv3/my/app/fc/user/bank/save");
        RequestParams params = new RequestParams();
        // id 0 and accountType BANK together with signType 2 mark this as a new company bank
        // record.
        params.put("id", String.valueOf(0));
        params.put("userId", String.valueOf(memberId));
        params.put("accountType", String.valueOf("BANK"));
        params.put("mobilephone", "");
        // The card number field is sent as account, the bank field as bankOpen, and the account
        // holder field under bankName.
        params.put("account", cardNumberEt.getText().toString());
        params.put("bankOpen", bankInfoEt.getText().toString());
        params.put("bankName", accountHolderEt.getText().toString());
        params.put("idcard", "");
        params.put("bankBranch", bankBranchEt.getText().toString());
        params.put("signType", String.valueOf("2"));
        //银行开户后提交的图片  正面|反面|手持银行卡
        params.putFile("idcardFile", new File(""));
        params.putFile("idcardFile2", new File(""));
        params.putFile("accountFile", new File(""));
        //营业执照 正片
        if(photoFile.length()==0){
            saveButton.setEnabled(true);
            progressDialog.dismiss();
            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_photo_warning));
            return;
        }else {
            params.putFile("businessFile", photoFile);
        }
        // The listener receives the raw body string and parses it itself. Any parse or missing-key
        // error falls into the catch block below.
        Request<String> jsonRequest = new StringBodyRequest(Request.Method.POST, params, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int errorCode = json.getInt("code");
                                // Only code 0 counts as success. Any other code shows the server's
                                // message field and lets the user retry.
                                if (errorCode == 0) {
                                    Toast.makeText(context, getString(R.string.tag_add_succ), Toast.LENGTH_SHORT)
                                            .show();
                                    progressDialog.dismiss();
                                    // Paid members go straight on to the withdraw screen with the
                                    // same consume object. Other users get a refresh broadcast for
                                    // the income screen and a not-member notice.
                                    if (CrashApplication.isPaidMember()) {
                                        Intent withdrawIntent = new Intent(context, TeacherWithDrawComponActivity.class);
                                        withdrawIntent.putExtra("consume", consume);
                                        startActivity(withdrawIntent);
                                        finish();
                                    } else {
                                        Intent refreshIntent =
                                                new Intent();
                                        // Sent before finish so a listening screen can reload the
                                        // account list.
                                        refreshIntent.setAction("refresh_teacher_income");
                                        sendBroadcast(refreshIntent);
                                        finish();
                                        Toast.makeText(context, getString(R.string.wallet_withdraw_notvip),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // getString throws if message is absent, which then reaches
                                    // the catch block and shows the generic failure instead.
                                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                                    saveButton.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                                saveButton.setEnabled(true);
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        } else {
                            saveButton.setEnabled(true);
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                saveButton.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        });

        // A 60 s timeout with one retry and backoff multiplier 1 means the retry waits 60000 +
        // 60000 = 120000 ms. The worst case before the error listener runs is about 180 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        CrashApplication.getHttpQueue().add(jsonRequest);
    }



    /**
     * Launches the platform crop action on the given Uri and writes the PNG output to outputUri,
     * under request code 5.
     */
    public void startPhotoZoom(Uri uri) {
        // 获取屏幕的宽和高
        WindowManager wm = V9MasWalletAddCompanyCardActivity.this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The screen size is read only for the log line below and is not passed to the crop
        // intent.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Log.i("TAG", width + "===" + height);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        // return-data false makes the crop app write the file to EXTRA_OUTPUT instead of returning
        // the bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        startActivityForResult(intent, 5);
    }

}
