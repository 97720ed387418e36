/*
 * Lets a user enter company bank account details and attach a photo, then posts them to a
 * bank-save endpoint with the photo attached as businessFile. The photo comes from the camera,
 * which writes into a FileProvider-backed temp file, or from the gallery, and is passed to a
 * cropper. The result delivered under UCrop.REQUEST_CROP becomes outputImageFile, and
 * onSaveInstanceState and onCreate carry it and outputUri across recreation. On save, the click
 * handler checks the four text fields, the network and the photo, then shrinks and re-encodes the
 * photo back into the same file. It then disables the button and calls addBank, whose failure
 * paths re-enable it and dismiss the dialog showDialg opened.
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

// 日本企业版新增银行卡界面
public class V9JpWalletAddCompanyCardActivity extends Activity {
    public LinearLayout containerLayout;
    public EditText nameEdit;
    public EditText cardInfoEdit;
    public EditText bankInfoEdit;
    public EditText bankInfoEdit2;
    public EditText unusedEdit;
    public Button saveButton;
    public ImageButton backButton;
    public String unusedTextOne;
    public String unusedTextTwo;
    public Context context;
    public int memberId;
    public UserConsume consume;
    public EditText unusedCardEdit;
    /**
     * Dialog item indices: 0 is the camera entry and 1 the gallery entry, in the order of the
     * items array in the photo click handler. SELECT_PICTURE is also tested as a request code in
     * onActivityResult, where it is ignored.
     */
    public static final int SELECT_CAMER = 0;
    public static final int SELECT_PICTURE = 1;
    public ImageView companyPhoto;
    // 选择的本地文件路径
    public String outputImagePath;
    /**
     * The image file that is checked, re-encoded and uploaded as businessFile. takePhoto points it
     * at the new camera file and a successful crop replaces it.
     */
    public File outputImageFile;
    /**
     * Content URI the camera writes to, or the URI the gallery returned; startCrop reads from it.
     * It is saved and restored because this activity can be recreated while the camera app is in
     * front.
     */
    public Uri outputUri;
    public ProgressDialog progressDialog;
    /**
     * Same value as SELECT_CAMER; used both as the camera capture request code and as the
     * permission request code.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_GALLERY = 101;
    public static final int REQUEST_UNUSED_102 = 102;
    public static final int REQUEST_UNUSED_111 = 111;
    public String unusedString;
    public final int requestCode = 1007;
    public File unusedFile;
    public Uri unusedUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_addcard_company);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        // The consume extra is only forwarded to the next screen after a successful save by a paid
        // member.
        consume = (UserConsume) getIntent().getSerializableExtra("consume");
        if (savedInstanceState != null) {
            // Restores the pending camera target and chosen file so a camera or crop result
            // arriving after recreation still finds them.
            outputUri = savedInstanceState.getParcelable("outputUri");
            outputImageFile = (File) savedInstanceState.getSerializable("outputImageFile");
        }
        // initView must run before bindEvents, since bindEvents attaches listeners to the views
        // initView looks up.
        initView();
        bindEvents();
    }

    // 添加银行卡
    public void addBank() {
        // Called by the save click handler after it disabled the button. Each early return and
        // failure path below re-enables it and dismisses this dialog, while the success path
        // finishes the activity instead.
        showDialg();
        String url = "https://api.service.example/apiv3/jp/app/fc/user/bank/save";
        // UrlBuilder adds the shared app parameters to the endpoint URL.
        url = UrlBuilder.appendAppParams(url);
        RequestParams params = new RequestParams();
        params.put("id", "0");
        params.put("userId", String.valueOf(memberId));
        params.put("accountType", "BANK");
        params.put("mobilephone", "");
        // These fields are sent as typed, untrimmed, although the click handler checked their
        // trimmed values.
        params.put("account", cardInfoEdit.getText().toString());
        params.put("bankOpen", bankInfoEdit.getText().toString());
        params.put("bankName", nameEdit.getText().toString());
        params.put("idcard", "");
        params.put("bankBranch", bankInfoEdit2.getText().toString());
        params.put("signType", "2");
        params.putFile("idcardFile", new File(""));
        params.putFile("idcardFile2", new File(""));
        params.putFile("accountFile", new File(""));
        // Re-checked after saveBitmapFile: if that write failed it deleted the file, so length()
        // is 0 and the upload stops here with the photo warning. The click handler has already
        // ruled out a null file.
        if (outputImageFile.length() == 0) {
            saveButton.setEnabled(true);
            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_photo_warning));
            getProgressDialog(V9JpWalletAddCompanyCardActivity.this).dismiss();
            return;
        } else {
            params.putFile("businessFile", outputImageFile);
        }
        // The first listener handles a successful HTTP response body, the second transport and
        // HTTP errors; both restore the button and dialog on failure.
        StringBodyRequest stringRequest = new StringBodyRequest(Request.Method.POST, params,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jso = new JSONObject(response);
                                // A JSON body with integer code 0 means saved; any other code
                                // shows the server's message field. A body that isn't JSON or
                                // lacks these keys lands in the catch below.
                                int code = jso.getInt("code");
                                if (code == 0) {
                                    Toast.makeText(getActivityContext(V9JpWalletAddCompanyCardActivity.this),
                                            getString(R.string.tag_add_succ),
                                            Toast.LENGTH_SHORT).show();// 提交成功
                                    getProgressDialog(V9JpWalletAddCompanyCardActivity.this).dismiss();
                                    // Paid members continue to the withdraw screen with the
                                    // consume extra. Others get a refresh_teacher_income broadcast
                                    // for listening screens and a not-member toast. This screen
                                    // closes in both cases.
                                    if (CrashApplication.isPaidMember()) {
                                        Intent it = new Intent(getActivityContext(V9JpWalletAddCompanyCardActivity.this), TeacherWithDrawComponActivity.class);
                                        it.putExtra("consume", consume);
                                        startActivity(it);
                                        finish();
                                    } else {
                                        Intent it_broad = new Intent();
                                        it_broad.setAction("refresh_teacher_income");
                                        sendBroadcast(it_broad);
                                        finish();
                                        Toast.makeText(getActivityContext(V9JpWalletAddCompanyCardActivity.this),
                                                getString(R.string.wallet_withdraw_notvip),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {// 提交失败
                                    Toast.makeText(getActivityContext(V9JpWalletAddCompanyCardActivity.this), jso
                                                    .getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                    getSaveButton(V9JpWalletAddCompanyCardActivity.this).setEnabled(true);
                                    getProgressDialog(V9JpWalletAddCompanyCardActivity.this).dismiss();
                                }
                            } catch (Exception ex) {
                                ToastUtil.showCenterToast(getActivityContext(V9JpWalletAddCompanyCardActivity.this), getString(R.string.input_submit_failed));// 请求失败
                                getSaveButton(V9JpWalletAddCompanyCardActivity.this).setEnabled(true);
                                getProgressDialog(V9JpWalletAddCompanyCardActivity.this).dismiss();
                                ex.printStackTrace();
                                return;
                            }
                        } else {
                            getSaveButton(V9JpWalletAddCompanyCardActivity.this).setEnabled(true);
                            getProgressDialog(V9JpWalletAddCompanyCardActivity.this).dismiss();
                            Toast.makeText(getApplicationContext(), R.string.input_submit_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                getSaveButton(V9JpWalletAddCompanyCardActivity.this).setEnabled(true);
                getProgressDialog(V9JpWalletAddCompanyCardActivity.this).dismiss();
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
        // 60 s timeout, one retry, backoff multiplier 1.0, so the retry also waits up to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Queued on the app-wide Volley queue; the callbacks run after this method has returned.
        CrashApplication.getHttpQueue().add(stringRequest);
    }

    public void bindEvents() {
        // Tapping the background hides the soft keyboard.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFor(V9JpWalletAddCompanyCardActivity.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in screen order. The first one that is empty after trimming
                // shows its own warning and stops the save.
                String name = nameEdit.getText().toString().trim();
                if ("".equals(name)) {
                    ToastUtil.showCenterToast(getActivityContext(V9JpWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_person_wranning));
                    return;
                }
                String cardinfo = cardInfoEdit.getText().toString().trim();
                if ("".equals(cardinfo)) {
                    ToastUtil.showCenterToast(getActivityContext(V9JpWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_card_wranning));
                    return;
                }
                String bankinfo = bankInfoEdit.getText().toString().trim();
                if ("".equals(bankinfo)) {
                    ToastUtil.showCenterToast(getActivityContext(V9JpWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_bank_wranning));
                    return;
                }
                String bankinfo2 = bankInfoEdit2.getText().toString().trim();
                if ("".equals(bankinfo2)) {
                    ToastUtil.showCenterToast(getActivityContext(V9JpWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_bank_wranning2));
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getActivityContext(V9JpWalletAddCompanyCardActivity.this))) {
                    ToastUtil.showCenterToast(getActivityContext(V9JpWalletAddCompanyCardActivity.this), getString(R.string.no_network));// 网络无法连接
                    return;
                }
                // A null file means no photo was taken or picked yet. A zero-length one covers a
                // cancelled camera shot, since takePhoto creates the empty file before starting
                // the camera.
                if (getOutputImageFile(V9JpWalletAddCompanyCardActivity.this) == null
                        || new File(getOutputImageFile(V9JpWalletAddCompanyCardActivity.this).getPath()).length() == 0) {
                    ToastUtil.showCenterToast(getActivityContext(V9JpWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_select_photo));
                    return;
                }
                // Downsamples and recompresses the photo, then overwrites outputImageFile in
                // place, so the upload carries the smaller image. The button is disabled before
                // addBank so repeated taps cannot submit twice while the request runs.
                saveBitmapFile(getimage(getOutputImageFile(V9JpWalletAddCompanyCardActivity.this).getPath()));
                getSaveButton(V9JpWalletAddCompanyCardActivity.this).setEnabled(false);
                addBank();
            }
        });

        companyPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera and crop files live in app-specific external storage, so the picker
                // is not offered when that storage isn't mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 存储卡不存在
                    ToastUtil.showCenterToast(getActivityContext(V9JpWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_sd_warning));
                    return;
                }
                final CharSequence[] items = {getString(R.string.fm_photo), getString(R.string.fm_phone)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext(V9JpWalletAddCompanyCardActivity.this));
                builder.setTitle(getString(R.string.teacher_withdraw_select_idcard));
                // Item 1 opens the gallery; any other item, the camera entry at 0, needs the
                // camera permission first. When it isn't yet granted, ensureCameraPermission asks
                // for it and this handler returns, so the camera does not start on this tap.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == SELECT_PICTURE) {
                            openGalleryFor(V9JpWalletAddCompanyCardActivity.this);
                        } else {
                            if (!checkCameraPermission(V9JpWalletAddCompanyCardActivity.this))
                                return;
                            takePhoto();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        });

    }

    public void initView() {
        containerLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        nameEdit = (EditText) findViewById(R.id.name_et);
        cardInfoEdit = (EditText) findViewById(R.id.info_card_et);
        bankInfoEdit = (EditText) findViewById(R.id.bank_info_et);
        bankInfoEdit2 = (EditText) findViewById(R.id.bank_info_et2);
        saveButton = (Button) findViewById(R.id.save_btn);
        companyPhoto = (ImageView) findViewById(R.id.compony_photo);
    }

    /**
     * 创建一个图片文件，用于拍照后保存图片
     */
    public final File createImageFile() throws IOException {
        // createTempFile adds a unique part between prefix and suffix, so two shots in the same
        // second still get separate files. The file is created empty in the app's external
        // pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * These static accessors let the anonymous listeners read the activity's fields through an
     * explicit instance.
     */
    public static Context getActivityContext(V9JpWalletAddCompanyCardActivity activity) {
        return activity.context;
    }

    public static EditText getNameEdit(V9JpWalletAddCompanyCardActivity activity) {
        return activity.nameEdit;
    }

    public static EditText getCardInfoEdit(V9JpWalletAddCompanyCardActivity activity) {
        return activity.cardInfoEdit;
    }

    public static EditText getBankInfoEdit(V9JpWalletAddCompanyCardActivity activity) {
        return activity.bankInfoEdit;
    }

    public static EditText getBankInfoEdit2(V9JpWalletAddCompanyCardActivity activity) {
        return activity.bankInfoEdit2;
    }

    public static void hideKeyboardFor(V9JpWalletAddCompanyCardActivity activity) {
        activity.hideSoftInput();
    }

    /**
     * Hides the keyboard only when an input method is active and a focused view with a window
     * token exists; without a focused view there is nothing to hide from.
     */
    public final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static Button getSaveButton(V9JpWalletAddCompanyCardActivity activity) {
        return activity.saveButton;
    }

    /**
     * Decodes the image behind a URI through the content resolver. Returns null when it cannot be
     * opened, and BitmapFactory returns null when the data isn't a decodable image. The stream is
     * closed in finally either way.
     */
    public final Bitmap loadBitmap(Uri uri) {
        try {
            final InputStream is = getApplicationContext().getContentResolver().openInputStream(uri);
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
            return null;
        }
    }

    public static File getOutputImageFile(V9JpWalletAddCompanyCardActivity activity) {
        return activity.outputImageFile;
    }

    /**
     * If no app handles ACTION_IMAGE_CAPTURE, nothing happens and no file is created.
     */
    public void takePhoto() {
        //调用系统相机
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentCamera.resolveActivity(getPackageManager()) != null) { // Ensure that there's a camera activity to handle the intent
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // The empty target file becomes outputImageFile before the camera runs. If the
                // user cancels, it stays at length 0 and the save handler rejects it.
                photoFile = createImageFile();
                outputImageFile = photoFile;
                outputImagePath = photoFile.getPath();
                Log.i("wallet", "outputImageFile:" + photoFile.getPath());
            } catch (IOException ex) {
                // Error occurred while creating the File
                throw new RuntimeException(ex);
            }
            // Continue only if the File was successfully created
            outputUri = FileProvider.getUriForFile(this,
                    V9JpWalletAddCompanyCardActivity.this.context.getPackageName() + ".fileprovider",
                    photoFile);
            // With EXTRA_OUTPUT the camera writes the full-size image into photoFile instead of
            // returning a thumbnail in the result intent.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(intentCamera, REQUEST_CAMERA);
        }
    }

    /**
     * Before API 23 the install-time grant is enough. Otherwise, if not yet granted, both branches
     * request CAMERA with request code REQUEST_CAMERA and false is returned, so the rationale
     * check changes nothing here.
     */
    public final boolean ensureCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        return false;
    }

    public static boolean checkCameraPermission(V9JpWalletAddCompanyCardActivity activity) {
        return activity.ensureCameraPermission();
    }

    /**
     * Lets the user pick any image through ACTION_GET_CONTENT. The chosen URI comes back in
     * onActivityResult under REQUEST_GALLERY.
     */
    public final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void openGalleryFor(V9JpWalletAddCompanyCardActivity activity) {
        activity.openGallery();
    }

    /**
     * The crop output goes to a timestamped PNG in the app's external files directory. The local
     * outputUri shadows the field, so the field keeps pointing at the source image.
     */
    public final void startCrop(Uri uri) {
        String cropTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String outputName = cropTime + ".png";
        File outputFile = new File(getExternalFilesDir(null), outputName);
        Uri outputUri = Uri.fromFile(outputFile);
        ImageCropper.startCrop( this, uri, outputUri);
    }

    /**
     * 保存bitmap到File文件，转jpeg格式
     *
     * @param bitmap 图片
     */
    public void saveBitmapFile(Bitmap bitmap) {
        // Writes the given bitmap over the current outputImageFile. On an IOException the file is
        // deleted, so the save is stopped as for a missing photo.
        File file = new File(outputImageFile.getPath());//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // Quality 100 adds no further JPEG quality loss, so the file size here depends on the
            // bitmap's pixel dimensions and content.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    // 压缩图片
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        // length / 1024 is integer division, so looping continues while the JPEG is at least 101
        // KB (103424 bytes). Qualities tried are 90, 80, down to 0, at most ten re-encodes; after
        // quality 0 the loop stops whatever the size.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is decoded back into a Bitmap, so the byte size reached here is not kept:
        // saveBitmapFile re-encodes it at quality 100.
        Bitmap bitmap = BitmapFactory.decodeStream(bais, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    // 压缩图片
    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 720f;// 这里设置高度为720f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // The sample factor comes from whichever side is longer. For 3000x2000, (int)(3000/480) =
        // 6; for 1000x3000, (int)(3000/720) = 4. A square image is scaled by its width.
        // BitmapFactory may round inSampleSize down to a power of two, so 6 behaves like 4.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // be only grows past 1 when a side exceeds its limit, so this keeps the sample factor at
        // least 1 for small or unreadable images.
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a camera shot, the file written through outputUri is cropped; onCreate restores
        // outputUri if the activity was recreated meanwhile.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                startCrop(outputUri);
            } else {
                Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();// 点击重新获取图标
            }
        } else if (requestCode == SELECT_PICTURE) {
            // 不做处理
        } else if (requestCode == REQUEST_GALLERY) {
            if (resultCode == RESULT_OK) {
                // For a gallery pick, the returned URI replaces outputUri. outputImageFile is left
                // unchanged until the crop result arrives.
                outputUri = data.getData();
                startCrop(outputUri);
            } else {
                Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            final Uri resultUri = UCrop.getOutput(data);
            Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
            // The crop result URI is treated as a file path for the upload; the preview is decoded
            // from the same URI.
            outputImageFile = new File(resultUri.getPath());
            Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + outputImageFile.getPath());
            Bitmap b = loadBitmap(resultUri);
            companyPhoto.setImageBitmap(b);
        }
    }

    /**
     * Logs the display size and starts the platform crop action on uri. It asks for a PNG written
     * to outputUri rather than data returned in the intent, using request code 5.
     */
    public void startPhotoZoom(Uri uri) {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        Log.i("TAG", metrics.widthPixels + "===" + metrics.heightPixels);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; both keys must stay the same in the two places.
        outState.putParcelable("outputUri", outputUri);
        outState.putSerializable("outputImageFile", outputImageFile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog avoids leaking its window when the activity is
        // destroyed during a request.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking: onStart here and onStop below stay paired for each visible
        // period.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void showDialg() {
        // One ProgressDialog is created lazily and reused across save attempts. getProgressDialog
        // returns it to the callbacks, which rely on this method having run first.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(V9JpWalletAddCompanyCardActivity.this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    public static ProgressDialog getProgressDialog(V9JpWalletAddCompanyCardActivity activity) {
        return activity.progressDialog;
    }
}
