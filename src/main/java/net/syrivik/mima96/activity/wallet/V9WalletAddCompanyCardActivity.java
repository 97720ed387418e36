/*
 * Lets a teacher bind a company bank account before withdrawing: it collects the holder name, card
 * number, bank and branch plus one business document photo, and posts them with the photo
 * attached. The photo comes from the camera (into a temp file shared through a FileProvider) or
 * the gallery, goes through a crop screen, and is previewed in companyPhoto. On submit it is
 * scaled and recompressed to about 100 KB into the same file, then uploaded. outputUri and
 * outputImageFile carry the image through the camera, crop and submit steps and survive activity
 * recreation. The save button stays disabled while a request is in flight and is re-enabled on
 * every failure path.
 */
package net.syrivik.mima96.activity.wallet;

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
import android.view.View.OnClickListener;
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
 * 老师提现功能中，绑定公司银行卡
 * 老师绑定银行卡
 */
public class V9WalletAddCompanyCardActivity extends Activity {

    public final int formId = 1007;

    /**
     * Set to this activity in onCreate and used as the context for toasts, dialogs and the
     * FileProvider lookup.
     */
    public Context activityContext;
    /**
     * Read from CrashApplication in onCreate and sent as userId with the bind request.
     */
    public int memberId;

    //返回上一页
    public ImageButton backButton;
    //开户人姓名
    public EditText nameEt;
    //公司银行卡号
    public EditText cardInfoEt;
    //银行开户行
    public EditText bankOpenEt;
    //开户支行
    public EditText bankBranchEt;
    public EditText mobileEt;
    public EditText idCardEt;
    //图片地址
    public String imageName;
    //绑定提交按钮
    public Button saveButton;
    //照片布局
    public LinearLayout photoLayout;
    //公司资料图片
    public ImageView companyPhoto;
    public String imagePath;
    public File cacheFile;
    public final static int SELECT_CAMER = 0;
    //照相
    public final static int REQUEST_CAMERA = 0;
    //存储
    public final static int REQUEST_STORAGE = 111;
    //拍照
    public final static int SELECT_PICTURE = 1;
    //选择相册
    public final static int REQUEST_PICK_IMAGE = 101;
    public static final int REQUEST_CAMERA_PERMISSION = 102;

    //拍照压缩后保存的文件
    public File outputImageFile;
    /**
     * Source image for cropping: the FileProvider Uri of the camera file, or the content Uri the
     * gallery returned.
     */
    public Uri outputUri;
    public String outputImagePath;
    public Uri imageUri;
    public String imageFilePath;

    /**
     * Passed in by the caller as the "consume" extra and only handed on to the withdrawal screen
     * after a successful bind.
     */
    public UserConsume consume;

    /**
     * 对图片进行质量压缩，直到压缩后的数据不大于 100KB
     *
     * @param bitmap
     * @return
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        // Starts at quality 100, so an image already at or under 100 KB is returned after a single
        // encode.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Each pass lowers quality by 10: 90, 80 … 0. After the quality 0 pass options becomes -10
        // and the loop stops even if the data is still over 100 KB.
        int options = 90;
        //循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            //重置baos即清空baos
            baos.reset();
            //每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        //把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        //把ByteArrayInputStream数据生成图片
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);

        return newBitmap;
    }

    public ProgressDialog progressDialog;

    /**
     * 将图片按照某个比例进行缩放
     *
     * @param imgPath 要进行缩放的图片文件路径
     * @return bitmap 缩放并压缩后的图片
     */
    public static Bitmap getimage(String imgPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decoder only fills outWidth and outHeight and returns
        // no pixels, so the full image is never loaded into memory here.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);// 此时返回bm为空
        // Must be reset before the second decode, or that decode would again return no bitmap.
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //高和宽分别以720f和480f为基准
        float hh = 720f;// 这里设置高度为720f
        float ww = 480f;
        //缩放比.根据屏幕大小和图片大小设置缩放比
        int be = 1;
        // Example: 3000x2000 gives be = (int)(3000 / 480) = 6, and 1080x2400 gives (int)(2400 /
        // 720) = 3. A square image is scaled by its width.
        if (w >= h && w > ww) {
            //如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            //如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Guards the case where both branches were skipped or the division rounded to 0, because a
        // sample size below 1 is meaningless.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;
        // Second decode, now subsampled by be, so a 3000x2000 photo is read at roughly 500x333
        // instead of full size.
        bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
        // Quality compression runs on the already shrunk bitmap, which keeps the JPEG loop short.
        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }

    public void bindEvents() {
        //点击空白处，关闭键盘
        photoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });

        //返回销毁
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in screen order and only the first empty one is reported;
                // trimming means input of only spaces counts as empty.
                if ("".equals(nameEt.getText().toString().trim())) {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_person_wranning));
                    return;
                }
                if ("".equals(cardInfoEt.getText().toString().trim())) {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_card_wranning));
                    return;
                }
                if ("".equals(bankOpenEt.getText().toString().trim())) {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_bank_wranning));
                    return;
                }

                if ("".equals(bankBranchEt.getText().toString().trim())) {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_bank_wranning2));
                    return;
                }


                // The network is checked before the photo, so with no connection the user sees the
                // network message even if no photo was picked.
                if (NetworkUtils.isNetworkAvailable(activityContext)) {
                    // outputImageFile is null until a camera file is created or a crop finishes,
                    // and length 0 means the file is missing or empty.
                    if (outputImageFile != null && new File(outputImageFile.getPath()).length() != 0) {
                        // Overwrites the picked file in place: getimage produces a downscaled,
                        // recompressed bitmap and saveBitmapFile writes it back to the same path,
                        // so the upload sends the smaller version.
                        Bitmap bt = getimage(outputImageFile.getPath());
                        saveBitmapFile(bt);
                        // Disabled before the request starts so repeated taps cannot send
                        // duplicate bind requests; each failure branch in addBank turns it back
                        // on.
                        saveButton.setEnabled(false);
                        addBank();
                    } else {
                        ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_select_photo));
                    }
                } else {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.no_network));
                }

            }
        });

        companyPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The camera path writes into getExternalFilesDir and the crop output goes there
                // too, so both choices are blocked when external storage is not mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    final CharSequence[] items = {getString(R.string.fm_photo), getString(R.string.fm_phone)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                    builder.setTitle(getString(R.string.teacher_withdraw_select_idcard));
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is the camera and item 1 the gallery, matching the order of
                            // the items array.
                            if (which == 1) {
                                openGallery();
                            } else {
                                // When permission was just requested the tap ends here; the user
                                // has to pick the camera again after granting it.
                                if (!checkCameraPermission()) {
                                    return;
                                }
                                openCamera();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_sd_warning));
                }
            }
        });

    }

    public void initView() {

        // Views must be looked up before bindEvents runs, because bindEvents attaches listeners to
        // these fields.
        photoLayout = findViewById(R.id.linearLayout);

        backButton = findViewById(R.id.back_btn);
        nameEt = findViewById(R.id.name_et);

        cardInfoEt = findViewById(R.id.info_card_et);

        bankOpenEt = findViewById(R.id.bank_info_et);
        bankBranchEt = findViewById(R.id.bank_info_et2);
        saveButton = findViewById(R.id.save_btn);
        companyPhoto = findViewById(R.id.compony_photo);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_addcard_company);
        StatusBarHelper.setStatusBar(this, true);

        memberId = CrashApplication.getInstance().getMemberId();
        activityContext = this;

        Intent intent = this.getIntent();
        consume = (UserConsume) intent.getSerializableExtra("consume");
        // Restores the camera target after recreation, for example if the system killed this
        // activity while the camera app was in front, so onActivityResult can still find the
        // photo.
        if (savedInstanceState != null) {
            outputUri = savedInstanceState.getParcelable("outputUri");
            outputImageFile = (File) savedInstanceState.getSerializable("outputImageFile");
        }
        initView();
        bindEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved because the camera result carries no image data; the picture
        // exists only at the file these point to.
        outState.putParcelable("outputUri", outputUri);
        outState.putSerializable("outputImageFile", outputImageFile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity if it is destroyed
        // while a request is still running.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Countly 会话统计
     */
    @Override
    public void onStart() {
        super.onStart();
        // Session tracking is paired: onStart begins it and onStop ends it, so both overrides must
        // stay together.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final boolean checkCameraPermission() {
        // 检查版本是否支持动态权限申请（Android 6.0+）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6.0 permissions are granted at install time, so no runtime check is
            // needed.
            return true;
        }

        // 检查是否已获得权限
        boolean hasPermission = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        // Returns true only when CAMERA is already granted; otherwise it starts a system request
        // and returns false, so the caller never opens the camera in the same call.
        if (hasPermission) {
            // 已有权限，执行相机操作
            return true;
        } else {
            // 首次请求或以前被拒绝过，显示权限申请
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                // 首次申请
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            }
            return false;
        }
    }

    public final void openGallery() {
        // ACTION_GET_CONTENT returns the chosen image as a Uri in data.getData(), which
        // onActivityResult hands to cropImage.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }


    public void openCamera() {
        // 跳转到系统照相机
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing happens and no message is shown.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            //设置系统相机拍摄照片完成后图片文件的存放地址
            try {
                //拍摄图片指定为压缩后保存的文件outputImageFile
                outputImageFile = createImageFile();
                // outputImageFile is set before the camera starts so the capture target is known
                // when the result arrives.
                outputImagePath = outputImageFile.getPath();
                Log.i("wallet", "outputImageFile:" + outputImageFile.getPath());
            } catch (IOException e) {
                // A failure to create the temp file becomes an unchecked exception and ends the
                // activity instead of opening the camera with no target.
                throw new RuntimeException(e);
            }
            // The authority must equal a FileProvider declared for this package with the
            // ".fileprovider" suffix, or getUriForFile throws.
            outputUri = FileProvider.getUriForFile(this, activityContext.getPackageName() + ".fileprovider", outputImageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // The camera writes the full image to outputUri; the result intent does not carry the
            // picture.
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three cases end with a crop or a preview; results for other request codes are
        // ignored.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Uses the saved outputUri rather than data, because with EXTRA_OUTPUT the
                    // camera stores the image at that Uri.
                    cropImage(outputUri);
                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // A gallery pick replaces outputUri, but outputImageFile keeps its earlier
                    // value until the crop finishes.
                    outputUri = data.getData();
                    cropImage(outputUri);

                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    //裁剪结果图片路径
                    Uri resultUri = UCrop.getOutput(data);
                    // The crop output was built with Uri.fromFile in cropImage, so its path is a
                    // real file path that can be turned into a File.
                    Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
                    //把裁剪的图片赋值给outputImageFile
                    outputImageFile = new File(resultUri.getPath());
                    Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + outputImageFile.getPath());
                    //把返回图片uri转换成bitmap
                    Bitmap bitmap = decodeBitmapFromUri(resultUri);
                    // decodeBitmapFromUri returns null if the file cannot be read, which leaves
                    // the preview empty.
                    companyPhoto.setImageBitmap(bitmap);
                }
                break;
        }
    }



    public final Bitmap decodeBitmapFromUri(Uri uri) {

        // try-with-resources closes the stream whether decoding succeeds or fails.
        try (InputStream in = getApplicationContext().getContentResolver()
                .openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when opening or reading the Uri throws, including when the file is not
        // found.
        return null;
    }
    /**
     * 强制隐藏键盘
     */
    public final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, and hiding the keyboard needs that
        // view's window token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 用于创建存储拍照照片的文件
     *
     * @return
     * @throws IOException
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a unique number between this prefix and the suffix, so two photos
        // taken in the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external storage needs no storage permission and is cleared when the app is
        // uninstalled.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /*
     * 剪切图片
     */
    public final void cropImage(Uri uri) {

        // The crop result is a new timestamped PNG file in the app's external files directory,
        // leaving the source image untouched.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Uri output = Uri.fromFile(new File(getExternalFilesDir(null), timeStamp + ".png"));
        // The result comes back to onActivityResult under UCrop.REQUEST_CROP, where
        // outputImageFile is switched to this file.
        ImageCropper.startCrop(this, uri, output);
    }


    public void startPhotoZoom(Uri uri) {
        // Launches the system crop action instead of the crop library, logging the screen size
        // first.
        WindowManager wm = this.getWindowManager();

        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);
        Log.i("TAG", metrics.widthPixels + "===" + metrics.heightPixels);
        // 设置动作
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 完成setDataAndType()的工作
        intent.setDataAndType(uri, "image/*");
        // 截取空间
        intent.putExtra("crop", "true");
        // 不通过 Intent 返回图片数据
        intent.putExtra("return-data", false);
        // Asks the crop app to write a PNG to outputUri instead of returning the image data in the
        // result intent.
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // Uses request code 5 for the result.
        startActivityForResult(intent, 5);
    }

    /*
     * 保存图片
     */

    public void saveBitmapFile(Bitmap bitmap) {
        // Writes to the same path it read from, replacing the cropped PNG bytes with JPEG data.
        File file = new File(outputImageFile.getPath());
        // The stream is closed by try-with-resources, so the explicit close below only ends it a
        // little earlier.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the file is deleted, so its length becomes 0 and addBank stops with
            // the photo warning instead of uploading a partial file.
            file.delete();
        }
    }

    public void addBank() {
        // The dialog is created first so every early return and response path below can dismiss
        // it.
        showDialg();

        String path = "https://api.wallet-service.example/apiv3/app/a2i/fc/user/bank/save";

        path = UrlBuilder.appendAppParams(path);

        // Sent fields: the id is fixed at "0", the holder name goes in bankName, phone and id card
        // are empty strings, and signType is fixed at "2".
        RequestParams params = new RequestParams();
        params.put("id", "0");
        params.put("userId", memberId + "");
        params.put("accountType", "BANK");
        params.put("mobilephone", "");
        params.put("account", cardInfoEt.getText().toString());
        params.put("bankOpen", bankOpenEt.getText().toString());
        params.put("bankName", nameEt.getText().toString());
        params.put("idcard", "");
        params.put("bankBranch", bankBranchEt.getText().toString());
        params.put("signType", "2");


        // The three other document slots are sent with empty File paths; only businessFile carries
        // the picked image.
        params.putFile("idcardFile", new File(""));
        params.putFile("idcardFile2", new File(""));
        params.putFile("accountFile", new File(""));

        // Catches a file that saveBitmapFile deleted after a write error; the button and dialog
        // are reset so the user can try again.
        if (outputImageFile.length() == 0) {
            saveButton.setEnabled(true);
            ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_photo_warning));
            progressDialog.dismiss();
            return;
        } else {
            params.putFile("businessFile", outputImageFile);
        }

        // 1 为 POST 请求
        StringBodyRequest request = new StringBodyRequest(Request.Method.POST, params, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses are JSON with an integer "code", where 0 means the card was bound; any
                // other code shows the server's "message".
                if (response != null) {

                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("code") == 0) {
                            Toast toast = Toast.makeText(activityContext, getString(R.string.tag_add_succ),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                            // On success the button stays disabled because both branches finish
                            // this activity.
                            progressDialog.dismiss();
                            // Paid members go on to the withdrawal. Everyone else triggers a
                            // refresh_teacher_income broadcast and sees a not-VIP notice.
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(activityContext, TeacherWithDrawComponActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("refresh_teacher_income");
                                sendBroadcast(intent);
                                finish();
                                Toast toast1 = Toast.makeText(activityContext, getString(R.string.wallet_withdraw_notvip),
                                        Toast.LENGTH_SHORT);
                                toast1.show();
                            }

                        } else {
                            Toast toast = Toast.makeText(activityContext, object.getString("message"),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                            saveButton.setEnabled(true);
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        // Reached when the body is not valid JSON or lacks "code" or "message";
                        // the button is re-enabled for another attempt.
                        ToastUtil.showCenterToast(activityContext, getString(R.string.input_submit_failed));
                        saveButton.setEnabled(true);
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    // A null body is treated like a failed submit.
                    saveButton.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts arrive here, with the same reset of button and
                // dialog as the other failure paths.
                error.printStackTrace();
                saveButton.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

        });

        // 60 second timeout, one retry, and backoff 1.0 so the retry also waits 60 seconds; a slow
        // upload can therefore take up to about two minutes before failing.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The request is added to the app-wide queue held by CrashApplication; its callbacks reach
        // this activity through the listeners above.
        CrashApplication.getHttpQueue().add(request);
    }

    public void showDialg() {
        // The dialog is created once and reused, so repeated submits do not stack new dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }
}
