/*
 * Collects a person's bank-account details and three photos (ID card front, ID card back, bank
 * card), then uploads them together as one multipart POST. Each photo view opens a
 * camera-or-gallery dialog that first sets currentPickMode, and the camera, permission and
 * activity-result callbacks all branch on that shared field to decide which URI, file and preview
 * they update. A captured or picked image goes to cropping, and the crop output file becomes the
 * file to upload. On save, the form is validated field by field, each photo file is downsampled
 * and recompressed in place, and addBank sends the request and chooses the next screen from the
 * server's code.
 */
package net.syrivik.mima96.activity.wallet.mas;

import android.Manifest;
import android.annotation.SuppressLint;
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

/**
 * Screen state lives in public fields: views bound by initView, the three upload files, and the
 * URIs handed to the camera or the cropper. Callbacks read and write these fields directly, so a
 * value written in one callback (such as idCardFile set before a capture) is what a later callback
 * or the save handler reads.
 */
public class V9MasWalletAddPersonCardActivity extends Activity {
    /**
     * Checked in onRequestPermissionsResult to reopen the gallery; the camera permission requests
     * made in this class use defaultRequestCode instead.
     */
    public static final int PERMISSION_REQUEST_CODE = 111;
    public LinearLayout linearLayout;
    public ImageButton backButton;
    public EditText nameInput;
    public EditText infoCardInput;
    public EditText cardNumberInput;
    public EditText bankInfoInput;
    public EditText bankInfo2Input;
    public EditText phoneNumberInput;
    public Button saveButton;
    public ImageView idCardPhotoView;
    public ProgressDialog progressDialog;
    /**
     * File uploaded as the ID card front. It is set to an empty temp file when the camera opens,
     * then replaced by the crop output path once cropping succeeds; the save handler treats a null
     * or zero-length file as no photo yet.
     */
    public File idCardFile;
    /**
     * Back-side counterpart of idCardFile, with the same lifecycle.
     */
    public File idCardFile2;
    public Context context;
    /**
     * Read from the application instance in onCreate and sent as userId by addBank.
     */
    public int memberId;
    /**
     * Shared request code for the camera capture and for the CAMERA permission request; the two
     * are told apart only by which callback receives them. SELECT_CAMER holds the same value 0.
     */
    public static final int defaultRequestCode = 0;
    public static final int SELECT_CAMER = 0;
    public static final int SELECT_PICTURE = 1;
    public static final int pickImageRequestCode = 101; // For picking image from gallery
    public static final int unusedRequestCode = 102;
    /**
     * Pick-mode values stored in currentPickMode: 1 is the front, 3 the back and 2 the bank card.
     * They must stay distinct from each other and from the initial 0, or results would update the
     * wrong photo or be acted on before any choice was made.
     */
    public static int idCardFrontMode = 1;
    public static int idCardBackMode = 3;
    public static int unusedMode = 5;
    public static int bankCardMode = 2;
    public Uri idCardPhotoUri; // URI to store captured image
    public Uri bankCardPhotoUri; // URI for bank card photo
    public String bankCardPhotoPath;
    public Uri idCardPhotoUri2; // URI to store another photo

    public ImageView idCardPhotoView2;
    /**
     * Upload file for the bank-card photo; same lifecycle as idCardFile.
     */
    public File bankCardFile;
    public ImageView bankCardPhotoView;
    public int flag = 0;//区分从哪里跳过来的 1--wallet提现
    public String idCardPhotoPath;
    public String idCardPhotoPath2;
    /**
     * Withdrawal record read from the intent only when flag is 1. After a successful save, addBank
     * forwards it to the withdrawal screen, and it stays null on other entries.
     */
    public UserConsume consume;


    public String path;

    public String idCardPattern;
    /**
     * Set by each photo dialog before the camera or gallery opens, and read by onActivityResult
     * and onRequestPermissionsResult. With its initial 0, neither callback acts. Each later dialog
     * choice overwrites it, so results go to whichever photo was chosen last.
     */
    public int currentPickMode = 0; // Flag to keep track of which mode

    public Uri cropOutputUri;

    public final int cropRequestCode = 1007;

    /**
     * Re-encodes a bitmap as JPEG, lowering the quality until the result fits, and decodes it
     * back. It starts at quality 100, then retries at 90, 80 and so on down to 0 while the encoded
     * size, in whole kilobytes, is over 100. Example: 250 KB at 100 and 180 KB at 90, then 98 KB
     * at 80 ends the loop with the quality-80 bytes.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // Integer division means up to 103,423 bytes counts as 100 KB and passes. There are at
        // most eleven encodings: quality 100, then 90 down to 0.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // Compression changes only quality, not dimensions, so the decoded result has the same
        // width and height as the input but carries the JPEG loss.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }


    public Uri bankPhotoUri;
    public Uri tmpUri;

    public File tempFile;

    /**
     * Loads an image file at reduced resolution, then runs it through compressImage. A first
     * decode reads only the dimensions, and the sample factor chosen from them targets a long edge
     * of about 480 pixels for landscape or 720 for portrait.
     */
    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no pixels and only fills outWidth and
        // outHeight, so the full-size image is never held in memory.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        // Must be cleared before the second decode, or that decode would again return only the
        // bounds.
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // hh is the portrait-height limit and ww the landscape-width limit used for the factor
        // below.
        float hh = 720f;
        float ww = 480f;

        int be = 1;
        // Landscape images are scaled by width against 480, portrait ones by height against 720.
        // For 4000×3000 this gives 4000 / 480 = 8.33, truncated to 8. For 3000×4000 it gives 4000
        // / 720 = 5.55, truncated to 5. Square images are scaled by their width.
        if (w >= h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        // Keeps inSampleSize at least 1; images already within the limits skip both branches and
        // keep be at 1.
        if (be <= 0) {
            be = 1;
        }
        // The decoder samples in powers of two, rounding the factor down. A factor of 5 decodes as
        // 4 and 8 stays 8, so a 3000×4000 photo comes out at 750×1000.
        newOpts.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        // Callers write the returned bitmap back over the source file.
        return compressImage(bitmap);
    }

    /**
     * Returns true when the camera may be used now. On API 23 and later without CAMERA permission,
     * it starts a permission request with defaultRequestCode and returns false, and the caller
     * stops. If the grant arrives while currentPickMode is still the front mode,
     * onRequestPermissionsResult opens the front-side camera. Below API 23, permissions are
     * granted at install, so it returns true.
     */
    public final boolean checkIdCardFrontPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                return (true);
            } else {
                // Both branches send the same request, so whether a rationale would be shown
                // changes nothing here.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            defaultRequestCode);

                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            defaultRequestCode);
                }
                return (false);
            }
        } else {
            return (true);
        }
    }


    /**
     * Same check as checkIdCardFrontPermission; after a grant, onRequestPermissionsResult opens
     * the bank-card camera because currentPickMode is bankCardMode.
     */
    public final boolean checkBankCardPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                return (true);
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            defaultRequestCode);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            defaultRequestCode);
                }
                return (false);
            }
        } else {
            return (true);
        }
    }

    /**
     * Same check again; after a grant, the back-side camera opens because currentPickMode is
     * idCardBackMode.
     */
    public final boolean checkIdCardBackPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                return (true);
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            defaultRequestCode);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            defaultRequestCode);
                }
                return (false);
            }
        } else {
            return (true);
        }
    }


    /**
     * Opens the system content picker for any image type. The result comes back under
     * pickImageRequestCode, and onActivityResult uses currentPickMode to decide which photo the
     * picked URI belongs to. No permission is checked first.
     */
    public final void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, pickImageRequestCode);
    }

    public String lastPath;

    /**
     * Starts cropping sourceUri into a new file in the app's external files directory, named by
     * the time to the second with a .png suffix. onActivityResult expects the outcome under
     * UCrop.REQUEST_CROP and takes the output URI from the result intent.
     */
    public final void cropImage(Uri sourceUri) {
        // Generate a unique filename using the current timestamp
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Uri destinationUri = Uri.fromFile(new File(getExternalFilesDir(null), timestamp + ".png"));

        // Start cropping with the specified source and destination URIs
        ImageCropper.startCrop(this, sourceUri, destinationUri);
    }


    /**
     * Checks the trimmed phone field against three patterns and returns true when any of them
     * matches. On empty or non-matching input it clears the field, puts the matching prompt in the
     * hint, shows a centred toast and returns false.
     */
    public final boolean validatePhoneNumber() {
        String moblie = "^[1][3,4,5,8,7][0-9]{9}$";  //手机
        String fix = "^[0][1-9]{2,3}-[0-9]{5,10}$"; //固话
        // A first digit 1–9 followed by five to eight digits, so six to nine digits in all.
        String fahrt = "^[1-9]{1}[0-9]{5,8}$";

        //创建一个Pattern的对象
        Pattern pMoblie = Pattern.compile(moblie);
        Pattern pFix = Pattern.compile(fix);
        Pattern pFahrt = Pattern.compile(fahrt);

        //由Pattern对象的matcher()方法创建Matcher对象，并且对需要验证的号码字符串进行匹配校验。
        Matcher mMoblie = pMoblie.matcher(this.phoneNumberInput.getText().toString().trim());
        Matcher mFix = pFix.matcher(this.phoneNumberInput.getText().toString().trim());
        Matcher mFahrt = pFahrt.matcher(this.phoneNumberInput.getText().toString().trim());


        // An empty field gets the enter-phone prompt rather than the format-error prompt.
        if ("".equals(this.phoneNumberInput.getText().toString().trim())) {
            //手机号码为空
            phoneNumberInput.setText("");
            phoneNumberInput.setHint(getString(R.string.teacher_details_writer_phone));
            ToastUtil.showCenterToast(context, getString(R.string.teacher_details_writer_phone));
            return false;
        } else {
            // Clearing the field on failure makes the hint visible as the on-screen message.
            if (mMoblie.matches() || mFix.matches() || mFahrt.matches()) {
                //验证通过
                return true;
            } else {
                //手机号码不正确
                phoneNumberInput.setText("");
                phoneNumberInput.setHint(getString(R.string.teacher_details_writer_phone_error));
                ToastUtil.showCenterToast(context, getString(R.string.teacher_details_writer_phone_error));
                return false;
            }
        }

    }

    public String pendingString;
    public String pendingText;
    public String pendingValue;
    public String pendingHint;

    public Uri cropUri;
    public Uri pendingUri;
    public Uri cropResultUri;

    /**
     * Sends the form and the three photo files as one POST. It shows the progress dialog first, so
     * each early exit and each callback dismisses it. The caller has already disabled the save
     * button, so every failure path turns it back on. On server code 0 the screen finishes,
     * sometimes opening the withdrawal screen first.
     */
    public void addBank() {
            showDialg();
            String url = "https://api.wallet.example/apiv3/my/app/fc/user/bank/save";
            url = UrlBuilder.appendAppParams(url);
            RequestParams params = new RequestParams();
            params.put("id", "0");//账户ID，新增为0
            params.put("userId", String.valueOf(memberId)); //用户标识
            params.put("mobilephone", phoneNumberInput.getText().toString().trim());  //手机号码
            params.put("accountType", "BANK");  //账户类型
            params.put("account", cardNumberInput.getText().toString().trim());  //账号
            params.put("bankOpen", bankInfoInput.getText().toString().trim());   //开户支行
            params.put("bankName", nameInput.getText().toString().trim());    //开户姓名
            params.put("idcard", infoCardInput.getText().toString().trim());//身份证号
            params.put("bankBranch", bankInfo2Input.getText().toString().trim());  //开户银行
            params.put("signType", "1"); //1--个人
            // The saveBitmapFile methods delete a file they could not rewrite, and File.length()
            // reports 0 for a missing file, so this catches a failed recompression. The dialog and
            // button are reset here because the request is never sent.
            if (idCardFile.length() == 0 || idCardFile2.length() == 0 || bankCardFile.length() == 0) {
                saveButton.setEnabled(true);
                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_photo_warning));
                V9MasWalletAddPersonCardActivity.this.progressDialog.dismiss();
                return;
            }
            // Each part is the file last set for that photo: the crop output if cropping
            // succeeded, as rewritten by the save handler.
            params.putFile("idcardFile", idCardFile);   //身份证正面照
            params.putFile("idcardFile2", idCardFile2);   //身份证反面照
            params.putFile("accountFile", bankCardFile);  //开户行身份证照
            params.putFile("businessFile", new File(""));  //营业执照

            Request<String> request = new StringBodyRequest(
                    Request.Method.POST,
                    params,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The body is expected to be JSON with an integer code: 0 means saved,
                            // and any other code comes with a message that is shown to the user.
                            if (response != null) {
                                try {
                                    Log.i("code=", response);
                                    JSONObject jb = new JSONObject(response);
                                    // getInt throws if code is absent or not numeric, which sends
                                    // control to the catch below.
                                    int code = jb.getInt("code");
                                    // On success the button stays disabled, because every branch
                                    // below finishes the activity.
                                    if (code == 0) {
                                        Toast.makeText(context, getString(R.string.tag_add_succ), Toast.LENGTH_SHORT).show();
                                        V9MasWalletAddPersonCardActivity.this.progressDialog.dismiss();
                                        // Flag 1 means the screen was opened from a wallet
                                        // withdrawal (see onCreate). Paid members go on to the
                                        // withdrawal, without the refresh broadcast.
                                        if (flag == 1) {
                                            if (CrashApplication.isPaidMember()) {
                                                final Intent bankIntent = new Intent(context, V9MasWalletWithdrawPersonActivity.class);
                                                bankIntent.putExtra("consume", consume);
                                                startActivity(bankIntent);
                                                V9MasWalletAddPersonCardActivity.this.finish();
                                            } else {
                                                // Non-paid members get the same refresh broadcast as
                                                // the non-withdrawal path, followed by a toast after
                                                // finish.
                                                Intent update = new Intent();
                                                update.setAction("refresh_teacher_income");
                                                sendBroadcast(update);
                                                V9MasWalletAddPersonCardActivity.this.finish();
                                                Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Intent update = new Intent();
                                            update.setAction("refresh_teacher_income");
                                            sendBroadcast(update);
                                            V9MasWalletAddPersonCardActivity.this.finish();
                                        }
                                    } else {
                                        // If message is absent, getString throws and the generic
                                        // failure toast appears instead.
                                        Toast.makeText(context, jb.getString("message"), Toast.LENGTH_SHORT).show();
                                        saveButton.setEnabled(true);
                                        V9MasWalletAddPersonCardActivity.this.progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    // Any exception while parsing or handling the reply ends here
                                    // and restores the form for another try.
                                    ToastUtil.showCenterToast(context, V9MasWalletAddPersonCardActivity.this.getString(R.string.input_submit_failed));
                                    saveButton.setEnabled(true);
                                    V9MasWalletAddPersonCardActivity.this.progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            } else {
                                // A null body gets the same reset and toast as a network error.
                                saveButton.setEnabled(true);
                                V9MasWalletAddPersonCardActivity.this.progressDialog.dismiss();
                                Toast.makeText(V9MasWalletAddPersonCardActivity.this.getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Network errors, timeouts and error HTTP statuses arrive here; the
                            // form is re-enabled so the user can submit again.
                            saveButton.setEnabled(true);

                            V9MasWalletAddPersonCardActivity.this.progressDialog.dismiss();
                            Toast.makeText(V9MasWalletAddPersonCardActivity.this.getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
            // The first attempt times out after 60 seconds and one retry is allowed. With a
            // backoff multiplier of 1.0, Volley adds timeout × multiplier before the retry, so the
            // second attempt waits up to 120 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
            // Sending is asynchronous, so addBank returns before either listener runs.
            CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Binds every view field. It must run after setContentView and before bindEvents, which
     * attaches listeners to these fields.
     */
    public void initView() {
        linearLayout = (LinearLayout) this.findViewById(R.id.linearLayout);
        backButton = (ImageButton) this.findViewById(R.id.back_btn);
        nameInput = (EditText) this.findViewById(R.id.name_et);
        infoCardInput = (EditText) this.findViewById(R.id.info_card_et);
        cardNumberInput = (EditText) this.findViewById(R.id.card_number_et);
        // The phone input type gives the card-number field a numeric keypad, the same as the phone
        // field.
        cardNumberInput.setInputType(InputType.TYPE_CLASS_PHONE); // Phone keypad
        bankInfoInput = (EditText) this.findViewById(R.id.bank_info_et);
        bankInfo2Input = (EditText) this.findViewById(R.id.bank_info2_et);
        phoneNumberInput = (EditText) this.findViewById(R.id.phone_number_et);
        phoneNumberInput.setInputType(InputType.TYPE_CLASS_PHONE); // Phone keypad
        saveButton = (Button) this.findViewById(R.id.save_btn);
        idCardPhotoView = (ImageView) this.findViewById(R.id.idcard_photo);//身份证正面照
        idCardPhotoView2 = (ImageView) this.findViewById(R.id.idcard_photo2);

        bankCardPhotoView = (ImageView) this.findViewById(R.id.bank_photo);//开户行身份证照
    }

    /**
     * Handles three kinds of result: a camera capture (defaultRequestCode), a gallery pick
     * (pickImageRequestCode) and a crop (UCrop.REQUEST_CROP). The outer branch on currentPickMode
     * picks which URI, file and preview to update, and the three branches have the same shape.
     * Both capture and pick lead to cropImage, and only a successful crop sets the upload file and
     * the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (currentPickMode == idCardFrontMode) {
            // The camera wrote the photo into the file behind the URI passed as EXTRA_OUTPUT, so
            // data may be null here; only the stored URI is used.
            if (requestCode == defaultRequestCode)
            {
                Log.i("wallet.onActivityResult", "SELECT_CAMER:" + String.valueOf(SELECT_CAMER));
                Log.i("wallet.onActivityResult", "resultCode:" + String.valueOf(resultCode));
                Log.i("wallet.onActivityResult", "data.getData():" + String.valueOf(data == null));
                // This reads idCardPhotoUri as set by openCameraForIdCardFront for this capture.
                Log.i("wallet.onActivityResult", "photoUri.getPath():" + idCardPhotoUri.getPath());

                // On cancel, idCardFile still names the empty temp file created for the capture,
                // so the save handler's length check reports no photo.
                if (resultCode == RESULT_OK) {
                    cropImage(idCardPhotoUri);
                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == SELECT_PICTURE) {
            } else if (requestCode == pickImageRequestCode) {
                // -1 is RESULT_OK. data.getData() is the content URI of the chosen image; it
                // replaces the camera URI so cropping reads from the gallery source.
                if (resultCode == -1) {
                    idCardPhotoUri = data.getData();
                    cropImage(idCardPhotoUri);
                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A cancelled crop leaves idCardFile and the preview as they were.
                if (resultCode == RESULT_OK) {

                    // The destination built in cropImage is a file URI, so getPath gives a
                    // filesystem path the upload file can use.
                    final Uri resultUri = UCrop.getOutput(data);
                    Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
                    idCardFile = new File(resultUri.getPath());
                    Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + idCardFile.getPath());


                    // The preview is decoded at full resolution from the cropped file; the
                    // downsampling in getimage happens only at save time.
                    Bitmap bitmap_show = decodeUriToBitmap(resultUri);
                    idCardPhotoView.setImageBitmap(bitmap_show);
                }
            }
        } else  if (currentPickMode == idCardBackMode) {
            // Same flow as the front branch, but it writes idCardPhotoUri2, idCardFile2 and the
            // second preview.
            if (requestCode == defaultRequestCode)
            {
                Log.i("wallet.onActivityResult", "SELECT_CAMER:" + String.valueOf(SELECT_CAMER));
                Log.i("wallet.onActivityResult", "resultCode:" + String.valueOf(resultCode));
                Log.i("wallet.onActivityResult", "data.getData():" + String.valueOf(data == null));
                Log.i("wallet.onActivityResult", "photoUri.getPath():" + idCardPhotoUri2.getPath());

                if (resultCode == RESULT_OK) {
                    cropImage(idCardPhotoUri2);
                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == SELECT_PICTURE) {
            } else if (requestCode == pickImageRequestCode) {
                if (resultCode == -1) {
                    idCardPhotoUri2 = data.getData();
                    cropImage(idCardPhotoUri2);
                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                if (resultCode == RESULT_OK) {

                    final Uri resultUri = UCrop.getOutput(data);
                    Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
                    idCardFile2 = new File(resultUri.getPath());
                    Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + idCardFile2.getPath());


                    Bitmap bitmap_show = decodeUriToBitmap(resultUri);
                    idCardPhotoView2.setImageBitmap(bitmap_show);
                }
            }
        }else  if (currentPickMode == bankCardMode) {
            // Same flow for the bank card, writing bankCardPhotoUri, bankCardFile and
            // bankCardPhotoView.
            if (requestCode == defaultRequestCode) { //bank
                Log.i("wallet.onActivityResult", "SELECT_CAMER:" + String.valueOf(SELECT_CAMER));
                Log.i("wallet.onActivityResult", "resultCode:" + String.valueOf(resultCode));
                Log.i("wallet.onActivityResult", "data.getData():" + String.valueOf(data == null));
                Log.i("wallet.onActivityResult", "photoUri.getPath():" + bankCardPhotoUri.getPath());

                if (resultCode == RESULT_OK) {
                    cropImage(bankCardPhotoUri);
                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == SELECT_PICTURE) {
            } else if (requestCode == pickImageRequestCode) {
                if (resultCode == -1) {
                    bankCardPhotoUri = data.getData();
                    cropImage(bankCardPhotoUri);
                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) { //bank
                if (resultCode == RESULT_OK) {

                    final Uri resultUri = UCrop.getOutput(data);
                    Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
                    bankCardFile = new File(resultUri.getPath());
                    Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + bankCardFile.getPath());

                    Bitmap bitmap_show = decodeUriToBitmap(resultUri);
                    bankCardPhotoView.setImageBitmap(bitmap_show);
                }
            }
        }
    }


    /**
     * Reads the entry flag and the optional withdrawal record, then builds the views and
     * listeners. initView must come before bindEvents, because the listeners are attached to the
     * bound fields.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v9_wallet_addcard_person);
        // 改变沉浸式状态栏
        StatusBarHelper.setStatusBar(V9MasWalletAddPersonCardActivity.this, true);
        // Fixed for the life of this screen; addBank sends it as userId.
        this.memberId = CrashApplication.getInstance().getMemberId();
        this.context = this;
        //提现
        Intent it = getIntent();
        // A missing extra defaults to 0, the plain add-card path.
        flag = it.getIntExtra("flag", 0);
        if (flag == 1) {
            // Read only when flag is 1, which matches the only place addBank uses it.
            consume = (UserConsume) it.getSerializableExtra("consume");
        }

        initView();
        bindEvents();


        this.idCardPattern = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$";
    }

    /**
     * Attaches all listeners: a root tap hides the keyboard, back finishes, save validates and
     * submits, and each photo view opens a camera-or-gallery chooser.
     */
    public void bindEvents() {
        // Hide keyboard when clicking on the root layout
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // Handle back button click
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // Finish the activity
            }
        });

        // Handle save button click
        saveButton.setOnClickListener(new View.OnClickListener() {
            // Validation stops at the first empty field and shows that field's toast. An
            // 11-character phone number goes through validatePhoneNumber; any other non-empty
            // length skips the pattern checks and goes straight to the network and photo checks.
            // Both paths then check the photos, recompress the files and call addBank.
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // Validate the ID card input
                String idCard = infoCardInput.getText().toString();
                // Check if the name input is empty
                if ("".equals(nameInput.getText().toString().trim())) {
                    // Show a warning toast if the name is empty
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_person_wranning));
                }
                // Check if the ID card input is empty

                else if ("".equals(idCard.trim())) {
                    // Show a warning toast if the ID card is empty
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_idcard_wranning));
                }
                // Check if the card number input is empty
                else if ("".equals(cardNumberInput.getText().toString().trim())) {
                    // Show a warning toast if the card number is empty
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_card_wranning));
                }
                // Check if the bank info input is empty
                else if ("".equals(bankInfoInput.getText().toString().trim())) {
                    // Show a warning toast if the bank info is empty
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_bank_wranning));
                }
                // Check if the bank info 2 input is empty
                else if ("".equals(bankInfo2Input.getText().toString().trim())) {
                    // Show a warning toast if the bank info 2 is empty
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_bank_wranning2));
                }
                // Check if the phone number input is empty
                else if ("".equals(phoneNumberInput.getText().toString().trim())) {
                    // Show a warning toast if the phone number is empty
                    ToastUtil.showCenterToast(context, getString(R.string.address_book_wish__no_null_phone));
                }
                else if (phoneNumberInput.getText().toString().trim().length() == 11) {

                    // Validate the phone number if its length is 11
                    if (validatePhoneNumber() == true) {
                        // Check if network is available
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // Diagnostic logs of the capture URI and the upload file sizes; they
                            // only read state.
                            Log.i("wallet.addBank,photoUri", String.valueOf(idCardPhotoUri == null));
                            Log.i("wallet.addBank,photoUri", String.valueOf(idCardPhotoUri == null ? null : idCardPhotoUri.getPath()));
                            Log.i("wallet.addBank,photoUri", String.valueOf(idCardPhotoUri == null ? 0L : new File(idCardPhotoUri.getPath()).length()));
                            Log.i("wallet.addBank,photoUri", "outputImageFile.getPath()).length():" + String.valueOf(idCardFile == null ? 0L : new File(idCardFile.getPath()).length()));
                            Log.i("wallet.addBank,photoUri", "outputImageFile==null:" + String.valueOf(idCardFile == null));

                            // Each photo must exist and be non-empty. A cancelled capture leaves
                            // an empty temp file, which fails here.
                            if (idCardFile == null || new File(idCardFile.getPath()).length() == 0) {
                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_idphoto));
                                return; // Exit if the photo is not selected
                            }
                            if (idCardFile2 == null || idCardFile2.length() == 0) {
                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_idphoto));
                                return;
                            }
                            if (bankCardFile == null || bankCardFile.length() == 0) {
                                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_bankphoto));
                                return;
                            }

                            Log.i("wallet.save.strImgPath", idCardPhotoPath + "====" + bankCardPhotoPath);
                            // getimage downsamples and recompresses each photo, and the
                            // saveBitmapFile methods overwrite the same files, so the upload sends
                            // the smaller versions. This work runs on the main thread before the
                            // request starts.
                            saveBitmapFile(getimage(idCardFile.getPath()));
                            saveBitmapFile3(getimage(idCardFile2.getPath()));
                            saveBitmapFile1(getimage(bankCardFile.getPath()));
                            // Disabled before addBank so repeated taps cannot queue a second
                            // request; addBank's failure paths turn it back on.
                            saveButton.setEnabled(false); // Disable the save button
                            addBank();

                        } else {
                            ToastUtil.showCenterToast(context, getString(R.string.no_network));
                        }
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_phone_wranning));
                    }
                } else if (NetworkUtils.isNetworkAvailable(context)) {

                    Log.i("wallet.addBank,photoUr2", "outputImageFile.getPath()).length():" + String.valueOf(idCardFile == null ? 0L : new File(idCardFile.getPath()).length()));
                    Log.i("wallet.addBank,photoUr2", "outputImageFile==null:" + String.valueOf(idCardFile == null));
                    // Same photo checks as the 11-character branch.
                    if (idCardFile == null || new File(idCardFile.getPath()).length() == 0) {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_idphoto));
                        return; // Exit if the photo is not selected
                    }
                    if (idCardFile2 == null || idCardFile2.length() == 0) {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_idphoto));
                        return;
                    }
                    if (bankCardFile == null || bankCardFile.length() == 0) {
                        ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_bankphoto));
                        return;
                    }

                    Log.i("wallet.save.strImgPath", idCardPhotoPath + "====" + bankCardPhotoPath);
                    // Same recompress-then-upload steps as the 11-character branch.
                    saveBitmapFile(getimage(idCardFile.getPath()));
                    saveBitmapFile3(getimage(idCardFile2.getPath()));
                    saveBitmapFile1(getimage(bankCardFile.getPath()));
                    saveButton.setEnabled(false); // Disable the save button
                    addBank();
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        // Handle photo selection from the ID card photo view

        idCardPhotoView.setOnClickListener(new View.OnClickListener() {
            // Requires mounted external storage before offering a choice, because capture files
            // and crop output live in the app's external files directories.
            @Override
            public void onClick(View v) {
                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_sd_warning));
                    return;
                }
                // Show alert dialog for photo selection
                final CharSequence[] items = {getString(R.string.fm_photo), getString(R.string.fm_phone)};
                // which is the index of the tapped item: 1 opens the gallery, and any other item
                // goes to the camera.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.teacher_withdraw_id_photo));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before either path, so the later permission or activity result
                        // updates the front-side fields.
                        currentPickMode = idCardFrontMode;

                        if (which == 1) { //选择图库
                            openGallery();

                            return;
                        }

                        // Without permission, the request is started and this returns;
                        // onRequestPermissionsResult opens the camera after a grant.
                        if (!checkIdCardFrontPermission()) {
                            return;
                        }
                        openCameraForIdCardFront();
                    }
                });
                builder.create();
                builder.show();
            }
        });

        // Handle photo selection from the ID card photo view (back side)
        idCardPhotoView2.setOnClickListener(new View.OnClickListener() {
            // Back-side chooser, the same shape as the front one but with mode idCardBackMode and
            // its own title.
            @Override
            public void onClick(View v) {
                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_sd_warning));
                    return;
                }
                // Show alert dialog for photo selection
                final CharSequence[] items = {getString(R.string.fm_photo), getString(R.string.fm_phone)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.teacher_withdraw_id_photo2));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentPickMode = idCardBackMode;
                        if (which == 1) { //选择图库
                            openGallery();
                            return;
                        }

                        if (!checkIdCardBackPermission()) {
                            return;
                        }
                        openCameraForIdCardBack();
                    }
                });
                builder.create();
                builder.show();
            }
        });


        // Handle bank card photo upload

        bankCardPhotoView.setOnClickListener(new View.OnClickListener() {
            // Bank-card chooser, the same shape but with mode bankCardMode.
            @Override
            public void onClick(View v) {
                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_sd_warning));
                    return;
                }
                // Show alert dialog for photo selection
                final CharSequence[] items = {getString(R.string.fm_photo), getString(R.string.fm_phone)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.teacher_withdraw_bank_photo));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentPickMode = bankCardMode;

                        if (which == 1) { //选择图库
                            openGallery();
                            return;
                        }

                        if (!checkBankCardPermission()) {
                            return;
                        }
                        openCameraForBankCard();
                    }
                });
                builder.create();
                builder.show();
            }
        });

    }

    /**
     * Hides the soft keyboard from the focused view's window, and does nothing when no input
     * method is active or no view has focus. HIDE_NOT_ALWAYS leaves in place a keyboard that was
     * shown with SHOW_FORCED.
     */
    public final void hideKeyboard() {
        // Get the input method manager service
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Check if the input method manager is active
        if (inputMethodManager.isActive()) {
            // Check if there is a currently focused view and hide the keyboard
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Creates an empty temp file, stores it as bankCardFile with its path, and asks the camera app
     * to write the photo there through a FileProvider content URI. If no app handles the capture
     * intent, nothing happens and no file is created.
     */
    public void openCameraForBankCard() {
        //打开相机
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        //Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createTempFile creates the file on disk, so bankCardFile exists with length 0
                // until the camera writes to it.
                photoFile = createImageFile();
                bankCardFile = photoFile;
                bankCardPhotoPath = bankCardFile.getPath();
                Log.i("wallet.letCamera", "outputImageFile:" + bankCardFile.getPath());
            } catch (IOException ex) {
                // The IOException propagates as an unchecked exception out of the dialog's click
                // handler.
                throw new RuntimeException(ex);
            }

            // The authority must match a FileProvider declared in the app manifest, or
            // getUriForFile throws. The content URI lets the camera app write into this app's
            // external files directory.
            bankCardPhotoUri = FileProvider.getUriForFile(this, context.getPackageName() + ".fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, bankCardPhotoUri);
            // Output image file address
            startActivityForResult(intent, defaultRequestCode); // Start camera
        }
    }

    /**
     * Front-side variant of openCameraForBankCard, writing idCardFile, idCardPhotoPath and
     * idCardPhotoUri.
     */
    public void openCameraForIdCardFront() {
        //打开相机
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        //Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                idCardFile = photoFile;
                idCardPhotoPath = idCardFile.getPath();
                Log.i("wallet", "outputImageFile:" + idCardFile.getPath());
            } catch (IOException ex) {
                // Error occurred while creating the File

                throw new RuntimeException(ex);
            }

            idCardPhotoUri = FileProvider.getUriForFile(this, context.getPackageName() + ".fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, idCardPhotoUri);
            // Output image file address
            startActivityForResult(intent, defaultRequestCode); // Start camera
        }
    }

    /**
     * Back-side variant, writing idCardFile2, idCardPhotoPath2 and idCardPhotoUri2.
     */
    public void openCameraForIdCardBack() {
        //打开相机
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        //Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                idCardFile2 = photoFile;
                idCardPhotoPath2 = idCardFile2.getPath();
                Log.i("wallet.letCamera", "outputImageFile:" + idCardFile2.getPath());
            } catch (IOException ex) {
                // Error occurred while creating the File
                throw new RuntimeException(ex);
            }
            idCardPhotoUri2 = FileProvider.getUriForFile(this, context.getPackageName() + ".fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, idCardPhotoUri2);
            // Output image file address
            startActivityForResult(intent, defaultRequestCode); // Start camera
        }
    }

    /**
     * Creates an empty .jpg file in the app's external Pictures directory. createTempFile inserts
     * random characters between the prefix and the suffix, so two files created in the same second
     * still get distinct names. If getExternalFilesDir returns null, createTempFile uses the
     * system temp directory, and it throws IOException if the file cannot be created.
     */
    @SuppressLint("SimpleDateFormat")
    public final File createImageFile() throws IOException {
        // Create an image file name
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
     * Opens the URI through the content resolver, so both file and content URIs work, and decodes
     * the whole image. It returns null if the stream cannot be opened or the data is not an image,
     * and setImageBitmap(null) then clears the preview.
     */
    public final Bitmap decodeUriToBitmap(Uri uri) {
        Bitmap bm = null;
        try (InputStream in = this.getApplicationContext().getContentResolver().openInputStream(uri)) {
            bm = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Reacts to the answer for a permission request. For defaultRequestCode with a single grant,
     * it opens the camera for the photo named by currentPickMode, and a denial does nothing. For
     * PERMISSION_REQUEST_CODE it opens the gallery on a grant and shows a toast otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        //- 调用  requestPermissions 发起请求
        //- 回复后, 系统调用本方法, 提供授权信息
        if (currentPickMode == idCardFrontMode)
        {
            if (requestCode == defaultRequestCode) {
                // The length check also covers an interrupted request, which delivers an empty
                // results array.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraForIdCardFront();
                }
            }
            if (requestCode == PERMISSION_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, open the gallery
                    openGallery();
                } else {
                    // Permission denied
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (currentPickMode == idCardBackMode) {
            if (requestCode == defaultRequestCode) {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraForIdCardBack();
                }
            }
            if (requestCode == PERMISSION_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, open the gallery
                    openGallery();
                } else {
                    // Permission denied
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (currentPickMode == bankCardMode) {
            if (requestCode == defaultRequestCode) {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraForBankCard();
                }
            }
            if (requestCode == PERMISSION_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, open the gallery
                    openGallery();
                } else {
                    // Permission denied
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        }

        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ties the analytics session to the activity's visible lifetime; the call in onStop is its
        // pair.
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
        // Dismisses a dialog left showing, for example when the activity is destroyed during an
        // upload; a window still attached to a destroyed activity is reported as leaked.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 保存bitmap到文件
     *
     * @param bitmap bitmap
     */
    public void saveBitmapFile(Bitmap bitmap) {
        // Overwrites idCardFile in place with the given bitmap as a quality-100 JPEG. On
        // IOException the partial file is deleted, so its length reads 0 and addBank stops before
        // uploading.
        File file = new File(idCardFile.getPath());//将要保存图片的路径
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
     * 保存bitmap到文件
     *
     * @param bitmap bitmap
     */
    public void saveBitmapFile1(Bitmap bitmap) {
        // Same in-place write and delete-on-failure for bankCardFile.
        File file = new File(bankCardFile.getPath());//将要保存图片的路径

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
     * 保存bitmap到文件
     *
     * @param bitmap bitmap
     */
    public void saveBitmapFile3(Bitmap bitmap) {
        // Same in-place write and delete-on-failure for idCardFile2.
        File file = new File(idCardFile2.getPath());//将要保存图片的路径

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
     * Creates the progress dialog once and reuses it. addBank shows it, and every exit of the
     * request dismisses it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(V9MasWalletAddPersonCardActivity.this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

}
