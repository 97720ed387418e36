/*
 * Shows a form for a bank account record with a business image and uploads it to a save endpoint.
 * The image comes from the camera, which writes to a FileProvider temp file, or from the gallery;
 * either way it passes through a uCrop crop step, and the cropped file becomes imageFile. On save,
 * the fields are checked in a fixed order. The image is then downsampled, compressed and written
 * back over imageFile, and the form is sent as a Volley POST whose JSON reply decides the next
 * screen. imageFile and outputUri carry state between the picker, crop and save callbacks, and
 * they are kept across activity recreation through the instance state Bundle.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

public class V9SgWalletAddCompanyCardActivity extends Activity {

    public LinearLayout rootLayout;

    public ImageButton backButton;
    public EditText nameEdit;
    public EditText accountEdit;
    public EditText bankOpenEdit;
    public EditText branchEdit;
    public Button saveButton;
    public ImageView companyPhoto;
    /**
     * The image that will be uploaded. openCamera sets it to the camera temp file, a successful
     * crop replaces it with the cropped file, onCreate restores it after recreation, and
     * saveBitmapFile overwrites its contents just before addBank reads it.
     */
    public File imageFile;
    public File unusedFile;
    public Uri unusedUri;
    public EditText unusedEdit;
    public EditText spareEdit;
    /**
     * Read from CrashApplication in onCreate and sent as the userId parameter.
     */
    public int memberId;

    public String imagePath;
    public String unusedName;
    public String unusedText;
    public String unusedLabel;
    /**
     * Created lazily by showDialg and reused, so the response callbacks and onDestroy all dismiss
     * the same instance.
     */
    public ProgressDialog progressDialog;
    public Context context;
    /**
     * REQUEST_TAKE_PHOTO and SELECT_CAMER are both 0, so a camera result started with SELECT_CAMER
     * is matched by the REQUEST_TAKE_PHOTO branch in onActivityResult. SELECT_CAMER and
     * SELECT_PICTURE also equal the item indexes in the picker dialog, and the camera permission
     * request uses SELECT_CAMER as its request code.
     */
    public static final int REQUEST_TAKE_PHOTO = 0;
    public static final int SELECT_CAMER = 0;
    public static final int SELECT_PICTURE = 1;
    public static final int REQUEST_SPARE = 111;
    public static final int REQUEST_SPARE_2 = 102;

    /**
     * Request code for the gallery picker, kept apart from the camera's 0 so onActivityResult can
     * tell the two results apart.
     */
    public static final int REQUEST_PICK_IMAGE = 101;

    /**
     * Either the FileProvider URI the camera writes into or the content URI returned by the
     * gallery; startCrop reads it as the crop source.
     */
    public Uri outputUri;
    public final int spareRequestCode = 1007;
    /**
     * Received from the launching Intent under "consume" and passed on unchanged to
     * TeacherWithDrawComponActivity after a successful save.
     */
    public UserConsume mUserConsume;

    /**
     * Static accessors that take the activity as an argument; the anonymous listeners below use
     * them to reach the enclosing instance's fields and methods.
     */
    public static EditText getBankOpenEdit(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        return v9SgWalletAddCompanyCardActivity.bankOpenEdit;
    }
    public static EditText getBranchEdit(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        return v9SgWalletAddCompanyCardActivity.branchEdit;
    }

    public static EditText getAccountEdit(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        return v9SgWalletAddCompanyCardActivity.accountEdit;
    }

    public static EditText getNameEdit(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        return v9SgWalletAddCompanyCardActivity.nameEdit;
    }

    public static Button getSaveButton(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        return v9SgWalletAddCompanyCardActivity.saveButton;
    }

    public static File getImageFile(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        return v9SgWalletAddCompanyCardActivity.imageFile;
    }

    public static Context getContext(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        return v9SgWalletAddCompanyCardActivity.context;
    }

    public static ProgressDialog getProgressDialog(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        return v9SgWalletAddCompanyCardActivity.progressDialog;
    }

    public static void hideKeyboardFor(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        v9SgWalletAddCompanyCardActivity.hideKeyboard();
    }


    /**
     * Sends the form to the save endpoint. It expects bindEvents to have validated the fields,
     * rewritten imageFile and disabled the save button first, and every exit path dismisses the
     * progress dialog and re-enables the button, except the success path, which finishes the
     * activity.
     */
    public void addBank() {
        // The dialog is shown before the image check below, which is why that early return must
        // dismiss it again.
        showDialg();
        String apiUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/sg/app/fc/user/bank/save");
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", "0");
        // The int member id is turned into a string by concatenation, because every parameter is
        // put in as text.
        requestParams.put("userId", memberId + "");
        requestParams.put("accountType", "BANK");
        requestParams.put("mobilephone", "");
        requestParams.put("account", accountEdit.getText().toString());
        requestParams.put("bankOpen", bankOpenEdit.getText().toString());
        requestParams.put("bankName", nameEdit.getText().toString());
        requestParams.put("idcard", "");
        requestParams.put("bankBranch", branchEdit.getText().toString());
        requestParams.put("signType", "2");
        requestParams.putFile("idcardFile", new File(""));
        requestParams.putFile("idcardFile2", new File(""));
        requestParams.putFile("accountFile", new File(""));
        // When the image is empty the user is warned and nothing is sent.
        if (imageFile.length() == 0) {
            saveButton.setEnabled(true);
            ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_photo_warning));
            V9SgWalletAddCompanyCardActivity.getProgressDialog(V9SgWalletAddCompanyCardActivity.this).dismiss();
            return;
        } else {
            // imageFile holds the compressed JPEG written by saveBitmapFile, so the downsampled
            // image is what gets uploaded.
            requestParams.putFile("businessFile", imageFile);
        }
        // 1 is the POST method
        Request<String> request = new StringBodyRequest(Request.Method.POST, requestParams, apiUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                int code = object.getInt("code");
                                // A reply code of 0 means the record was saved; any other code is
                                // treated as a failure, with the text shown taken from the reply's
                                // "message" field.
                                if (code == 0) {
                                    Toast.makeText(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), getString(R.string.tag_add_succ), Toast.LENGTH_SHORT).show();
                                    V9SgWalletAddCompanyCardActivity.getProgressDialog(V9SgWalletAddCompanyCardActivity.this).dismiss();
                                    // Paid members go straight on to the withdraw screen with the
                                    // consume object. Others are sent back with a broadcast asking
                                    // listeners to refresh income data, plus a toast.
                                    if (CrashApplication.isPaidMember()) {
                                        Intent intent = new Intent(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), TeacherWithDrawComponActivity.class);
                                        intent.putExtra("consume", mUserConsume);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction("refresh_teacher_income");
                                        sendBroadcast(intent);
                                        finish();
                                        Toast.makeText(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    String msg = object.getString("message");
                                    Toast.makeText(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), msg, Toast.LENGTH_SHORT).show();
                                    V9SgWalletAddCompanyCardActivity.getSaveButton(V9SgWalletAddCompanyCardActivity.this).setEnabled(true);
                                    V9SgWalletAddCompanyCardActivity.getProgressDialog(V9SgWalletAddCompanyCardActivity.this).dismiss();
                                }
                            } catch (Exception e) {
                                ToastUtil.showCenterToast(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), getString(R.string.input_submit_failed));
                                V9SgWalletAddCompanyCardActivity.getSaveButton(V9SgWalletAddCompanyCardActivity.this).setEnabled(true);
                                V9SgWalletAddCompanyCardActivity.getProgressDialog(V9SgWalletAddCompanyCardActivity.this).dismiss();
                                e.printStackTrace();
                            }

                        } else {
                            // A null body is handled like a failed submit, and the user can retry.
                            V9SgWalletAddCompanyCardActivity.getSaveButton(V9SgWalletAddCompanyCardActivity.this).setEnabled(true);
                            V9SgWalletAddCompanyCardActivity.getProgressDialog(V9SgWalletAddCompanyCardActivity.this).dismiss();
                            Toast.makeText(getApplicationContext(), R.string.input_submit_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts end here once Volley has used up its retries.
                error.printStackTrace();
                V9SgWalletAddCompanyCardActivity.getSaveButton(V9SgWalletAddCompanyCardActivity.this).setEnabled(true);
                V9SgWalletAddCompanyCardActivity.getProgressDialog(V9SgWalletAddCompanyCardActivity.this).dismiss();
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });

        // A 60000 ms timeout with one retry and a backoff multiplier of 1. Volley grows the
        // timeout by timeout times multiplier, so the single retry waits 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        // Queued on the shared application queue; the listeners above run on the main thread once
        // the request completes.
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Wires the touch handlers. It must run after initView, because every listener dereferences
     * the views that initView assigns.
     */
    public void bindEvents() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty background hides the soft keyboard.
                hideKeyboardFor(V9SgWalletAddCompanyCardActivity.this);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final String str_etName = getString(R.string.teacher_withdraw_person_wranning);
        final String str_etAccountName = getString(R.string.teacher_withdraw_card_wranning);
        final String str_bank = getString(R.string.teacher_withdraw_bank_wranning);
        final String str_photo = getString(R.string.teacher_withdraw_select_photo);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in order (name, account, bank, branch) and only the first
                // empty one is reported. trim() makes an all-space entry count as empty.
                if ("".equals(nameEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), str_etName);
                } else if ("".equals(accountEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), str_etAccountName);
                } else if ("".equals(bankOpenEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), str_bank);
                } else if ("".equals(branchEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_bank_wranning2));
                } else if (NetworkUtils.isNetworkAvailable(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this))) {
                    // A null imageFile means no image was chosen. A length of 0 means the file is
                    // empty or missing, because File.length returns 0 for a file that does not
                    // exist.
                    if (V9SgWalletAddCompanyCardActivity.getImageFile(V9SgWalletAddCompanyCardActivity.this) != null && new File(V9SgWalletAddCompanyCardActivity.getImageFile(V9SgWalletAddCompanyCardActivity.this).getPath()).length() != 0) {
                        Bitmap bitmap = V9SgWalletAddCompanyCardActivity.getimage(V9SgWalletAddCompanyCardActivity.getImageFile(V9SgWalletAddCompanyCardActivity.this).getPath());
                        // This must happen before addBank, because the upload reads imageFile from
                        // disk and should send the downsampled, compressed version.
                        saveBitmapFile(bitmap);
                        // Disabling the button blocks a second submission while the request is in
                        // flight; addBank's failure paths enable it again.
                        V9SgWalletAddCompanyCardActivity.getSaveButton(V9SgWalletAddCompanyCardActivity.this).setEnabled(false);
                        addBank();
                    } else {
                        ToastUtil.showCenterToast(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), str_photo);
                    }
                } else {
                    ToastUtil.showCenterToast(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this), getString(R.string.no_network));
                }
            }
        });


        companyPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Without mounted external storage the picker is not offered, since both capture
                // and crop write under getExternalFilesDir.
                if (!android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this),
                            getString(R.string.teacher_withdraw_sd_warning));
                    return;
                }

                // Item order matters: index 0 is the camera and index 1 the gallery, matching
                // SELECT_CAMER and SELECT_PICTURE in the switch below.
                CharSequence[] items = {getString(R.string.fm_photo),
                        getString(R.string.fm_phone)};
                AlertDialog.Builder builder = new AlertDialog.Builder(V9SgWalletAddCompanyCardActivity.getContext(V9SgWalletAddCompanyCardActivity.this));
                builder.setTitle(getString(R.string.teacher_withdraw_select_idcard));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case SELECT_PICTURE:
                                pickImageFromGallery(V9SgWalletAddCompanyCardActivity.this);
                                break;
                            case SELECT_CAMER:
                                // When the permission is not yet granted, checkCameraPermission
                                // starts an asynchronous request and returns false, so this tap
                                // opens nothing and the user has to choose the camera again.
                                if (!canOpenCamera(V9SgWalletAddCompanyCardActivity.this)) {
                                    return;
                                }
                                openCamera();
                                break;
                        }

                    }
                });
                builder.create();
                builder.show();

            }
        });
    }

    /**
     * Must follow setContentView in onCreate; each lookup returns null if the layout lacks that
     * id.
     */
    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        nameEdit = (EditText) findViewById(R.id.name_et);
        accountEdit = (EditText) findViewById(R.id.info_card_et);
        bankOpenEdit = (EditText) findViewById(R.id.bank_info_et);
        branchEdit = (EditText) findViewById(R.id.bank_info_et2);
        saveButton = (Button) findViewById(R.id.save_btn);
        companyPhoto = (ImageView) findViewById(R.id.compony_photo);
    }

    /**
     * Creates an empty uniquely named JPEG file in the app's external Pictures directory for the
     * camera to write into. The name is JPEG_ plus the timestamp plus an underscore, and
     * createTempFile inserts a unique number before the .jpg suffix.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        return image;
    }

    /**
     * Reads the image behind a content or file URI into a Bitmap. It returns null if the stream
     * cannot be opened or decoded; the try-with-resources block closes the stream either way.
     */
    public final Bitmap decodeUriBitmap(Uri uri) {
        Bitmap bitmap = null;
        Uri selectedImage = uri;
        try (InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(selectedImage)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public final void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The checks avoid a NullPointerException when no view has focus, for example when the
        // background is tapped with no field selected.
        if (inputManager.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    // Downsamples to about 480x720 before compressing
    public static Bitmap getimage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and returns no pixels, so the
        // full-size image is never loaded into memory.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int be = 1;
        // Sample factor from the longer side: landscape against 480, portrait against 720. A
        // 1920x1080 photo gives 1920/480 = 4. A 1080x1920 photo gives (int)2.67 = 2. Square images
        // are scaled by their width.
        if (imageWidth >= imageHeight && imageWidth > 480f) {
            be = (int) (imageWidth / 480f);
        } else if (imageWidth < imageHeight && imageHeight > 720f) {
            be = (int) (imageHeight / 720f);
        }
        // Keeps the factor at least 1. BitmapFactory rounds a factor that is not a power of two
        // down to one, so 1500x1000 gives 1500/480 = 3, which the decoder treats as 2.
        if (be <= 0) be = 1;
        options.inSampleSize = be;
        // The second decode reuses the same options with bounds-only mode turned off and so
        // returns the subsampled pixels.
        bitmap = BitmapFactory.decodeFile(filePath, options);
        return compressImage(bitmap);
    }

    // Lowers JPEG quality until the image is at most 100 KB
    public static Bitmap compressImage(Bitmap image) {
        // Starts at quality 100 and then steps down through 90, 80, and so on to 0. The size test
        // uses whole kilobytes, so 100.9 KB counts as 100 and stops the loop, while 101 KB keeps
        // it going.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // After the quality 0 attempt, options becomes -10 and the loop ends, even if the result
        // is still over 100 KB.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream ins = new ByteArrayInputStream(baos.toByteArray());
        // The JPEG bytes are decoded back into a Bitmap, so the 100 KB limit applies to these
        // bytes and not to any file written later from the returned Bitmap.
        Bitmap bitmap = BitmapFactory.decodeStream(ins, null, null);
        return bitmap;
    }

    public static boolean canOpenCamera(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        return v9SgWalletAddCompanyCardActivity.checkCameraPermission();
    }

    /**
     * Reports whether the camera can be used right now. Before Android M, permissions are granted
     * at install time, so it returns true at once. Otherwise, if the permission is missing, it
     * requests it with request code 0 and returns false.
     */
    public final boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, SELECT_CAMER);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, SELECT_CAMER);
        }
        // false means the permission is still pending; the caller must not start the camera yet.
        return false;
    }

    /**
     * Starts the camera app with a file to write into. If no app can handle ACTION_IMAGE_CAPTURE,
     * nothing happens and imageFile keeps its previous value.
     */
    public void openCamera() {

        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentFromCapture.resolveActivity(getPackageManager()) != null) {
            try {
                // imageFile now points at the empty temp file. If the camera returns without OK,
                // it stays that way, and the length check on save rejects it.
                imageFile = createImageFile();
                imagePath = imageFile.getPath();
                Log.i("wallet","outputImageFile:"+imageFile.getPath());
            } catch (IOException e) {
                // A failure to create the temp file is rethrown unchecked rather than reported to
                // the user.
                throw new RuntimeException(e);
            }
            // The authority must match a FileProvider declared with package name plus
            // ".fileprovider", or getUriForFile throws IllegalArgumentException.
            outputUri = FileProvider.getUriForFile(this,this.context.getPackageName() + ".fileprovider", imageFile);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            // Because EXTRA_OUTPUT is set, the photo lands in outputUri and the result Intent
            // carries no data; onActivityResult crops from outputUri instead.
            startActivityForResult(intentFromCapture, SELECT_CAMER);
        }

    }

    public static void pickImageFromGallery(V9SgWalletAddCompanyCardActivity v9SgWalletAddCompanyCardActivity) {
        v9SgWalletAddCompanyCardActivity.openGallery();
    }

    public final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each result into the crop step: camera and gallery results feed startCrop, and
        // the crop result sets imageFile. Cancelled picks show a toast asking the user to choose
        // again.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                startCrop(outputUri);
            } else {
                Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The gallery URI is kept in outputUri so it is also saved in instance state and
                // used as the crop source.
                outputUri = data.getData();
                startCrop(outputUri);
            } else {
                Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == 69) {
            // 69 is uCrop's crop request code
            if (resultCode == RESULT_OK) {
                Uri resultUri = UCrop.getOutput(data);
                Log.i("wallet.ucrop.requestUri","resultUri.getPath():"+resultUri.getPath());
                // imageFile moves to the cropped PNG that startCrop named. If the crop is
                // cancelled, this is skipped, so after a camera capture imageFile still refers to
                // the uncropped photo.
                imageFile = new File(resultUri.getPath());
                Log.i("wallet.ucrop.requestUri","outputImageFile.getPath():"+imageFile.getPath());
                Bitmap bitmap = decodeUriBitmap(resultUri);
                // Shows the cropped image as a preview; a null bitmap from a failed decode leaves
                // the view blank.
                companyPhoto.setImageBitmap(bitmap);

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_addcard_company);
        StatusBarHelper.setStatusBar(this, true);
        // context is set right after setup; the listeners and the response callbacks read it
        // through getContext.
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        mUserConsume = (UserConsume) getIntent().getSerializableExtra("consume");
        // The activity can be destroyed while the camera or crop app is in front. Restoring
        // outputUri and imageFile lets onActivityResult find the capture target and the file
        // chosen so far.
        if (savedInstanceState != null) {
            outputUri = savedInstanceState.getParcelable("outputUri");
            imageFile = (File) savedInstanceState.getSerializable("imageFile");
        }
        // initView must come before bindEvents, because the listeners are attached to the views it
        // looks up.
        initView();
        bindEvents();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putParcelable("outputUri", outputUri);
        outState.putSerializable("imageFile", imageFile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, for example
        // if the activity finishes while a request is in flight.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the activity start to the Countly analytics SDK; it is paired with onStop below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void startCrop(Uri uri) {
        // Each crop writes to a new PNG named by the current time to the second in the app's
        // external files directory. uCrop's result then gives back that destination, which becomes
        // imageFile.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        ImageCropper.startCrop(this, uri,
                Uri.fromFile(new File(getExternalFilesDir(null), timeStamp + ".png")));
    }

    public void saveBitmapFile(Bitmap bitmap) {
        // Overwrites the file at imageFile's path in place. After a crop that path ends in .png,
        // but the bytes written are JPEG at quality 100.
        File outputFile = new File(imageFile.getPath());
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                    outputFile))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the file is deleted, so the length check in addBank stops the
            // upload and warns the user.
            outputFile.delete();
        }

    }

    public void showDialg() {
        // Reusing one instance lets repeated saves show the same dialog, which every callback
        // dismisses.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        String submit = getString(R.string.input_submit);
        progressDialog.setMessage(submit);
        progressDialog.show();
    }

    public void startPhotoZoom(Uri uri) {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The display size is only logged; it does not affect the crop request.
        Log.i("TAG", dm.widthPixels + "===" + dm.heightPixels);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // With return-data false, the crop result is written to outputUri as a PNG instead of
        // being returned inside the Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        // The result returns with request code 5.
        startActivityForResult(intent, 5);
    }
}
