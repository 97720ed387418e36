/*
 * Collects a person's name, ID number, bank account number, bank, branch and phone number, plus
 * three photos (ID card front, ID card back, bank card), and posts them to the app's server as a
 * bank account. Each photo slot sets the shared pendingPhotoMode before it opens the gallery or
 * the camera. onRequestPermissionsResult and onActivityResult route on that field, send the picked
 * or captured image to cropping, and keep the cropped file in idCardFile, idCardBackFile or
 * bankFile. On save the form is checked in a fixed order, each photo is downscaled and rewritten
 * in place, and addBank sends everything through the app's Volley queue. A successful save opens
 * the withdrawal screen, or it broadcasts a wallet refresh and closes.
 */
package net.syrivik.mima96.activity.wallet.tw;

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
 * Depends on the launching intent's "flag" and "consume" extras, and on CrashApplication for the
 * member id, the shared HTTP queue and the paid-member check.
 */
public class V9TwWalletAddPersonCardActivity extends Activity {

    public ImageButton backButton;
    /**
     * All six fields are read trimmed. The save listener checks them for emptiness and addBank
     * copies them into the request, so these views must be found by initView before either runs.
     */
    public EditText nameEdit, infoCardEdit, cardNumberEdit, bankInfoEdit, bankBranchEdit, phoneEdit;
    public Button saveButton;
    public ImageView idCardPhotoView, idCardBackView, bankPhotoView;
    public ProgressDialog progressDialog;
    public LinearLayout rootLayout;


    public Context activityContext;
    public int memberId;
    /**
     * idCardFile, idCardBackFile and bankFile hold the current image for each slot. After a
     * capture that is the camera temp file; after cropping it is the cropped output. Save needs
     * each one to be non-null with a non-zero length.
     */
    public File placeholderFile, idCardFile, bankFile, idCardBackFile;

    /**
     * Taken from the intent's "flag" extra, which defaults to 0. The value 1 makes onCreate load
     * consume, and it makes a successful save branch on paid membership instead of just refreshing
     * the wallet.
     */
    public int flag;
    public UserConsume consume;

    public String strImgPath, strImgPath2, strImgPath3;


    public String IDCARDREEGEX;

    /**
     * Slot identifiers stored in pendingPhotoMode. A permission or activity result is matched to
     * the ID front, ID back or bank card slot only through these values, so they must stay
     * distinct from each other and from NO_ACTION.
     */
    public static int ID_CARD_MODE = 1;
    public static int ID_CARD_BACK_MODE = 3;
    public static int BANK_CARD_MODE = 2;
    public static int SPARE_MODE = 5;
    public static int getIdCardMode() {
            return ID_CARD_MODE;
    }
    public static int getIdCardBackMode(){return ID_CARD_BACK_MODE;}
    public static int getBankCardMode(){ return BANK_CARD_MODE; }


    public static final int NO_ACTION = 0x0;
    /**
     * Each photo dialog sets this before it starts the gallery or the camera. While it is
     * NO_ACTION, onRequestPermissionsResult and onActivityResult ignore every result. It is never
     * reset after a result, so later results go to the slot that was tapped last.
     */
    public int pendingPhotoMode = NO_ACTION;


    /** Permission request code whose granted result opens the gallery */
    public static final int PERMISSION_REQUEST_CODE = 111;

    /**
     * Compared with the clicked dialog item index, so the second item (index 1, fm_phone) opens
     * the gallery and index 0 opens the camera. As a request code, onActivityResult matches it
     * only to do nothing.
     */
    public static final int SELECT_PICTURE = 1;
    /**
     * Value 0 serves as both the camera capture request code and the camera permission request
     * code. onActivityResult and onRequestPermissionsResult therefore each read 0 as the camera
     * path for the current slot.
     */
    public static final int SELECT_CAMER = 0;

    // Gallery pick request code
    public static final int PICK_REQUEST_CODE = 101;
    public static final int SPARE_REQUEST_CODE = 102;
    public final int fixedRequestCode = 1007;
    public Uri placeholderUri,placeholderUri2,bankPhotoUri,spareUri,spareUri2;
    public Uri idCardPhotoUri,idCardBackPhotoUri;
    public String spareText, spareText2, spareText3;

    /**
     * Set to the camera temp file paths in the openCamera methods; the save listener only logs
     * them.
     */
    public String idCardImagePath,idCardBackImagePath, bankImagePath;


    /**
     * Static accessors that read a field or call a method on the given instance. The anonymous
     * listeners and callbacks use them with V9TwWalletAddPersonCardActivity.this.
     */
    public static Context getActivityContext(V9TwWalletAddPersonCardActivity o) {
        return o.activityContext;
    }
    public static EditText getNameEdit(V9TwWalletAddPersonCardActivity o) {
        return o.nameEdit;
    }
    public static EditText getInfoCardEdit(V9TwWalletAddPersonCardActivity o) {
        return o.infoCardEdit;
    }
    public static EditText getCardNumberEdit(V9TwWalletAddPersonCardActivity o) {
        return o.cardNumberEdit;
    }
    public static EditText getBankInfoEdit(V9TwWalletAddPersonCardActivity o) {
        return o.bankInfoEdit;
    }
    public static EditText getBankBranchEdit(V9TwWalletAddPersonCardActivity o) {
        return o.bankBranchEdit;
    }
    public static EditText getPhoneEdit(V9TwWalletAddPersonCardActivity o) {
        return o.phoneEdit;
    }

    public static File getIdCardFile(V9TwWalletAddPersonCardActivity o) {
        return o.idCardFile;
    }
    public static File getIdCardBackFile(V9TwWalletAddPersonCardActivity o) {
        return o.idCardBackFile;
    }
    public static File getBankFile(V9TwWalletAddPersonCardActivity o) {
        return o.bankFile;
    }
    public static ProgressDialog getProgressDialog(V9TwWalletAddPersonCardActivity o) {
        return o.progressDialog;
    }
    public static Button getSaveButton(V9TwWalletAddPersonCardActivity o) { return o.saveButton; }

    public static void hideSoftKeyboardOf(V9TwWalletAddPersonCardActivity o) {
        o.hideSoftKeyboard();
    }
    public static boolean validatePhoneNumberOf(V9TwWalletAddPersonCardActivity o) {
        return o.validatePhoneNumber();
    }


    /**
     * Re-encodes the bitmap as JPEG at quality 100, then lowers the quality in steps of 10 until
     * the encoded size is at most 100 KB or quality 0 has been tried. The last passing encoding is
     * decoded back into a new Bitmap. The limit applies only to this in-memory encoding, because
     * callers save the returned bitmap again at quality 100.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // The integer division lets up to 103 423 bytes pass (103 423 / 1024 = 100). For example,
        // 300 KB at quality 100 tries 90; if that gives 150 KB it tries 80; if 80 gives 95 KB the
        // loop stops. After quality 0 is tried, options becomes -10 and the loop ends whatever the
        // size.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // Decoding the compressed bytes gives a bitmap with the reduced quality's artefacts but
        // the same pixel dimensions. Size is cut only by the sampling in getimage.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * Loads an image file already reduced for upload: it reads the dimensions, picks a sample size
     * from them, decodes at that size, and then passes the result through compressImage.
     */
    public static Bitmap getimage(String strImgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int scale = 1;
        // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
        // allocates no pixels. The flag is cleared before the real decode so that decode returns a
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strImgPath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 720f;
        float ww = 480f;
        // Fits the longer side against a 480 x 720 box. For example, 4000 x 3000 gives scale 4000
        // / 480 = 8, and 3000 x 4000 gives 4000 / 720 = 5. A square image is fitted by its
        // width.
        if (w >= h && w > ww) {
            scale = (int) (w / ww);
        } else if (w < h && h > hh) {
            scale = (int) (h / hh);
        } else {
            scale = 1;
        }
        if (scale <= 0) {
            scale = 1;
        }
        // BitmapFactory rounds inSampleSize down to a power of two. Scale 5 therefore samples by
        // 4, and scale 8 turns a 4000 x 3000 source into 500 x 375.
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(strImgPath, options);
        bitmap = compressImage(bitmap);// 压缩好比例大小后再进行质量压缩

        return bitmap;
    }

    /***********************************************************************************************/
    //              add Bank
    /***********************************************************************************************/
    public void addBank() {
        // The progress dialog is shown first, so every exit below dismisses it, the empty-photo
        // check included. Field mapping: nameEdit is sent as bankName, bankInfoEdit as bankOpen,
        // bankBranchEdit as bankBranch, cardNumberEdit as account and infoCardEdit as idcard. id
        // "0", accountType "BANK" and signType "1" are fixed values.
        showDialg();
        final String url = UrlBuilder.appendAppParams("https://api.example/apiv3/tw/app/fc/user/bank/save");
        final RequestParams rp = new RequestParams();
        rp.put("id", "0");
        rp.put("userId", String.valueOf(memberId));
        rp.put("mobilephone", this.phoneEdit.getText().toString().trim());
        rp.put("accountType","BANK");
        rp.put("account", this.cardNumberEdit.getText().toString().trim());
        rp.put("bankOpen", this.bankInfoEdit.getText().toString().trim());
        rp.put("bankName", this.nameEdit.getText().toString().trim());
        rp.put("idcard", this.infoCardEdit.getText().toString().trim());
        rp.put("bankBranch", this.bankBranchEdit.getText().toString().trim());
        rp.put("signType","1");
        // An empty photo file stops the save: the toast is shown and the button re-enabled.
        if(this.idCardFile.length()==0 || this.idCardBackFile.length()==0 || this.bankFile.length()==0){
            saveButton.setEnabled(true);
            ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_withdraw_photo_warning));
            getProgressDialog(V9TwWalletAddPersonCardActivity.this).dismiss();
            return;
        }
        // The three photo files go under the part names idcardFile (front), idcardFile2 (back) and
        // accountFile (bank card). By this point saveBitmapFile, saveBitmapFile3 and
        // saveBitmapFile1 have rewritten them as downscaled JPEGs.
        rp.putFile("idcardFile", this.idCardFile);
        rp.putFile("idcardFile2", this.idCardBackFile);
        rp.putFile("accountFile", this.bankFile);
        //添加营业执照   备用
        rp.putFile("businessFile", new File(""));
        // Volley calls both listeners on the main thread, so they can update views, show toasts
        // and call finish directly.
        Request<String> request = new StringBodyRequest(Request.Method.POST, rp, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (null != response) {
                            try {
                                Log.i("code=", response);
                                JSONObject resObj = new JSONObject(response);
                                // getInt throws when the body lacks a numeric "code". Control then
                                // goes to the catch below, which shows the generic failure toast.
                                int code = resObj.getInt("code");
                                // Code 0 is the only success value. It dismisses the dialog and
                                // ends this screen, so the save button is left disabled on
                                // purpose.
                                if (0 == code) {
                                    Toast.makeText(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.tag_add_succ), Toast.LENGTH_SHORT).show();
                                    getProgressDialog(V9TwWalletAddPersonCardActivity.this).dismiss();

                                    //刷新钱包列表
                                    if(flag == 1){
                                        // With flag 1 from the launching intent, a paid member
                                        // goes on to the withdrawal. Anyone else gets the wallet
                                        // refresh broadcast, and a not-member toast after closing.
                                        if (CrashApplication.isPaidMember()) {
                                            startActivity(new Intent(getActivityContext(V9TwWalletAddPersonCardActivity.this), V9TwWalletWithdrawPersonActivity.class).putExtra("consume", consume));
                                            finish();
                                        } else {
                                            //发送刷新广播刷新钱包数据
                                            Intent in = new Intent();
                                            in.setAction("refresh_wallet_index_tw");
                                            V9TwWalletAddPersonCardActivity.this.sendBroadcast(in);
                                            finish();
                                            Toast.makeText(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        //发送刷新广播刷新钱包数据
                                        Intent in = new Intent();
                                        in.setAction("refresh_wallet_index_tw");
                                        V9TwWalletAddPersonCardActivity.this.sendBroadcast(in);
                                        finish();

                                    }
                                } else {
                                    // Any non-zero code shows the server's "message" text and
                                    // re-enables the button for another try. If "message" is
                                    // missing, getString throws into the catch.
                                    Toast.makeText(getActivityContext(V9TwWalletAddPersonCardActivity.this), resObj.getString("message"), Toast.LENGTH_SHORT).show();
                                    getSaveButton(V9TwWalletAddPersonCardActivity.this).setEnabled(true);
                                    getProgressDialog(V9TwWalletAddPersonCardActivity.this).dismiss();
                                }
                            } catch (Exception e) {
                                // Reached on invalid JSON, a missing "code" or "message", or any
                                // exception thrown in the success branch. Each of these re-enables
                                // the button and dismisses the dialog.
                                ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.input_submit_failed));
                                getSaveButton(V9TwWalletAddPersonCardActivity.this).setEnabled(true);
                                getProgressDialog(V9TwWalletAddPersonCardActivity.this).dismiss();
                                e.printStackTrace();
                            }
                        }else {
                            // A null body is treated like a failed submit: the button is unlocked,
                            // the dialog closed and a toast shown.
                            getSaveButton(V9TwWalletAddPersonCardActivity.this).setEnabled(true);
                            getProgressDialog(V9TwWalletAddPersonCardActivity.this).dismiss();
                            Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Covers network errors, timeouts and HTTP error statuses once the retry
                        // policy is used up.
                        arg0.printStackTrace();
                        getSaveButton(V9TwWalletAddPersonCardActivity.this).setEnabled(true);
                        getProgressDialog(V9TwWalletAddPersonCardActivity.this).dismiss();
                        Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        // Sets a 60 000 ms timeout, one retry and a backoff multiplier of 1.0. The retry's timeout
        // grows to 60 000 + 60 000 × 1.0 = 120 000 ms, so a timed-out upload is sent at most
        // twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Called once from onCreate after initView, because every listener here is attached to a view
     * that initView looked up.
     */
    public void bindEvents() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background outside the inputs closes the keyboard.
                hideSoftKeyboard();
            }
        });
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: name, ID number, card number, bank, branch, phone.
                // Only the first empty field gets a toast, and nothing is sent until all of them
                // pass.
                String CardID =infoCardEdit.getText().toString();
                if ("".equals(nameEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_person_wranning));
                }else if ("".equals(CardID.trim())) {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_idcard_wranning));
                }
                else if ("".equals(cardNumberEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_card_wranning));
                } else if ("".equals(bankInfoEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_bank_wranning));
                } else if ("".equals(bankBranchEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_bank_wranning2));
                } else if ("".equals(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.address_book_wish__no_null_phone));
                } else if (11 == phoneEdit.getText().toString().trim().length()) {
                    if (validatePhoneNumber()) {
                        if (NetworkUtils.isNetworkAvailable(getActivityContext(V9TwWalletAddPersonCardActivity.this))) {//网络正常
                            Log.i("wallet.addBank,photoUri",String.valueOf(idCardPhotoUri==null));
                            if (idCardPhotoUri != null) {
                                Log.i("wallet.addBank,photoUri",String.valueOf(idCardPhotoUri.getPath()));
                                Log.i("wallet.addBank,photoUri",String.valueOf(new File(idCardPhotoUri.getPath()).length()));
                            }
                            if (getIdCardFile(V9TwWalletAddPersonCardActivity.this) != null) {
                                Log.i("wallet.addBank,photoUri","outputImageFile.getPath()).length():"+String.valueOf(new File(getIdCardFile(V9TwWalletAddPersonCardActivity.this).getPath()).length()));
                            }
                            Log.i("wallet.addBank,photoUri","outputImageFile==null:"+String.valueOf(getIdCardFile(V9TwWalletAddPersonCardActivity.this)==null));

                            // The unbraced back-photo if holds the whole bank if/else. The first
                            // else shows the bank-photo toast, and the second else belongs to the
                            // back-photo check, so a missing back photo shows the ID-photo toast.
                            if (getIdCardFile(V9TwWalletAddPersonCardActivity.this) != null && new File(getIdCardFile(V9TwWalletAddPersonCardActivity.this).getPath()).length() != 0) {
                                if (getIdCardBackFile(V9TwWalletAddPersonCardActivity.this) != null && getIdCardBackFile(V9TwWalletAddPersonCardActivity.this).length() != 0)
                                if (getBankFile(V9TwWalletAddPersonCardActivity.this) != null && getBankFile(V9TwWalletAddPersonCardActivity.this).length() != 0) {
                                    Log.i("wallet.save.strImgPath",idCardImagePath+"===="+bankImagePath);
                                    // Each call downscales the slot's file with getimage and
                                    // overwrites that same file, so addBank uploads the smaller
                                    // JPEG. The button is disabled before addBank so a second tap
                                    // can't send the form again while the request is running.
                                    saveBitmapFile(getimage(getIdCardFile(V9TwWalletAddPersonCardActivity.this).getPath()));
                                    saveBitmapFile3(getimage(getIdCardBackFile(V9TwWalletAddPersonCardActivity.this).getPath()));
                                    saveBitmapFile1(getimage(getBankFile(V9TwWalletAddPersonCardActivity.this).getPath()));
                                    getSaveButton(V9TwWalletAddPersonCardActivity.this).setEnabled(false);
                                    addBank();
                                } else {
                                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_select_bankphoto));
                                }else{
                                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_select_idphoto));
                                }
                            } else {
                                ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_select_idphoto));
                            }

                        } else {
                            ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.no_network));
                        }
                    } else {
                        ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_phone_wranning));
                    }
                } else {
                    // Same photo checks and upload as the 11-character branch, only without the
                    // phone format validation.
                    if (NetworkUtils.isNetworkAvailable(getActivityContext(V9TwWalletAddPersonCardActivity.this))) {//网络正常
                        if (getIdCardFile(V9TwWalletAddPersonCardActivity.this) != null) {
                            Log.i("wallet.addBank,photoUr2","outputImageFile.getPath()).length():"+String.valueOf(new File(getIdCardFile(V9TwWalletAddPersonCardActivity.this).getPath()).length()));
                        }
                        Log.i("wallet.addBank,photoUr2","outputImageFile==null:"+String.valueOf(getIdCardFile(V9TwWalletAddPersonCardActivity.this)==null));

                        if (getIdCardFile(V9TwWalletAddPersonCardActivity.this) != null && new File(getIdCardFile(V9TwWalletAddPersonCardActivity.this).getPath()).length() != 0) {
                            if (getIdCardBackFile(V9TwWalletAddPersonCardActivity.this) != null && getIdCardBackFile(V9TwWalletAddPersonCardActivity.this).length() != 0)
                            if (getBankFile(V9TwWalletAddPersonCardActivity.this) != null && getBankFile(V9TwWalletAddPersonCardActivity.this).length() != 0) {
                                Log.i("wallet.save.strImgPath",idCardImagePath+"===="+bankImagePath);
                                saveBitmapFile(getimage(getIdCardFile(V9TwWalletAddPersonCardActivity.this).getPath()));
                                saveBitmapFile3(getimage(getIdCardBackFile(V9TwWalletAddPersonCardActivity.this).getPath()));
                                saveBitmapFile1(getimage(getBankFile(V9TwWalletAddPersonCardActivity.this).getPath()));
                                getSaveButton(V9TwWalletAddPersonCardActivity.this).setEnabled(false);
                                addBank();
                            } else {
                                ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_select_bankphoto));
                            }else{
                                ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_select_idphoto));
                            }
                        } else {
                            ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_select_idphoto));
                        }

                    } else {
                        ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.no_network));
                    }
                }

            }
        });

        // Needs mounted external storage before it offers the choice. Index 0 of the dialog
        // (fm_photo) takes the camera path and index 1 (fm_phone) takes the gallery path.
        idCardPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_sd_warning));
                } else {
                    final CharSequence[] chars = {getString(R.string.fm_photo), getString(R.string.fm_phone)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext(V9TwWalletAddPersonCardActivity.this));
                    builder.setTitle(getString(R.string.teacher_withdraw_id_photo));
                    builder.setItems(chars, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The mode is set before either path starts, so the permission or
                            // activity result that comes back later updates the ID front slot.
                            pendingPhotoMode = getIdCardMode();
                            if (which == SELECT_PICTURE) {
                                openGallery();
                            } else {
                                // If permission is still pending, the method returns here. The
                                // camera is then opened from onRequestPermissionsResult once
                                // CAMERA is granted.
                                if (!checkIdCardPermission(V9TwWalletAddPersonCardActivity.this)) {
                                    return;
                                }
                                openCameraForIdCard();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });
        // Same flow as the ID front slot, but it records ID_CARD_BACK_MODE so results fill
        // idCardBackFile and idCardBackView.
        idCardBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_sd_warning));
                } else {
                    final CharSequence[] chars = {getString(R.string.fm_photo), getString(R.string.fm_phone)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext(V9TwWalletAddPersonCardActivity.this));
                    builder.setTitle(getString(R.string.teacher_withdraw_id_photo2));
                    builder.setItems(chars, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingPhotoMode = getIdCardBackMode();
                            if (which == SELECT_PICTURE) {
                                openGallery();
                            } else {
                                if (!checkIdCardBackPermission(V9TwWalletAddPersonCardActivity.this)) {
                                    return;
                                }
                                openCameraForIdCardBack();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });

        // Same flow as the ID front slot, but it records BANK_CARD_MODE so results fill bankFile
        // and bankPhotoView.
        bankPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtil.showCenterToast(getActivityContext(V9TwWalletAddPersonCardActivity.this), getString(R.string.teacher_withdraw_sd_warning));
                } else {
                    final CharSequence[] chars = {getString(R.string.fm_photo), getString(R.string.fm_phone)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext(V9TwWalletAddPersonCardActivity.this));
                    builder.setTitle(getString(R.string.teacher_withdraw_bank_photo));
                    builder.setItems(chars, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingPhotoMode = getBankCardMode();
                            if (which == SELECT_PICTURE) {
                                openGallery();
                            } else {
                                if (!checkBankCardPermission(V9TwWalletAddPersonCardActivity.this)) {
                                    return;
                                }
                                openCameraForBankCard();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });
    }

    /**
     * Static wrappers that the dialog listeners use to reach the instance's permission checks.
     */
    public static boolean checkIdCardPermission(V9TwWalletAddPersonCardActivity activity) {
        return activity.ensureCameraPermissionForIdCard();
    }
    public static boolean checkIdCardBackPermission(V9TwWalletAddPersonCardActivity activity) {
        return activity.ensureCameraPermissionForIdCardBack();
    }
    public static boolean checkBankCardPermission(V9TwWalletAddPersonCardActivity activity) {
        return activity.ensureCameraPermissionForBankCard();
    }

    /**
     * Returns true when the camera may be used now: below API 23 permission is granted at install,
     * and on newer versions when CAMERA is already granted. Otherwise it asks for CAMERA with
     * request code SELECT_CAMER and returns false, and the answer comes back through
     * onRequestPermissionsResult.
     */
    public final boolean ensureCameraPermissionForIdCard() {
        // If Android version is lower than Marshmallow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;

        } else {
            // Android version is Marshmallow or greater
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                return true;

            } else {

                // Check if user has denied the permission earlier
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                    String[] permissions = {Manifest.permission.CAMERA};

                    // The rationale and no-rationale branches make the same request; neither one
                    // shows an explanation first.
                    requestPermissions(permissions, SELECT_CAMER);

                } else {

                    String[] permissions = {Manifest.permission.CAMERA};

                    requestPermissions(permissions, SELECT_CAMER);


                }
            }
        }
        return false;
    }

    /**
     * Same logic as ensureCameraPermissionForIdCard. The slot is identified only by
     * pendingPhotoMode, which the caller has already set.
     */
    public final boolean ensureCameraPermissionForBankCard() {
        // If Android version is lower than Marshmallow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;

        } else {
            // Android version is Marshmallow or greater
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                return true;

            } else {

                // Check if user has denied the permission earlier
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                    String[] permissions = {Manifest.permission.CAMERA};

                    requestPermissions(permissions, SELECT_CAMER);

                } else {

                    String[] permissions = {Manifest.permission.CAMERA};

                    requestPermissions(permissions, SELECT_CAMER);


                }
            }
        }
        return false;
    }

    /**
     * Same logic as ensureCameraPermissionForIdCard. The granted result opens the back-side camera
     * because pendingPhotoMode is ID_CARD_BACK_MODE.
     */
    public final boolean ensureCameraPermissionForIdCardBack() {
        // If Android version is lower than Marshmallow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;

        } else {
            // Android version is Marshmallow or greater
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                return true;

            } else {

                // Check if user has denied the permission earlier
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                    String[] permissions = {Manifest.permission.CAMERA};

                    requestPermissions(permissions, SELECT_CAMER);

                } else {

                    String[] permissions = {Manifest.permission.CAMERA};

                    requestPermissions(permissions, SELECT_CAMER);


                }
            }
        }
        return false;
    }
    public static void openGalleryOf(V9TwWalletAddPersonCardActivity activity) {
        activity.openGallery();
    }
    //Open Gallery
    public final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }
    public final void startCrop(Uri mImageUri) {
        // The crop output is a new .png in the app-specific external files directory, named by the
        // current time to the second. onActivityResult later makes that file the slot's image.
        String currentDateandTime = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        Uri uri = Uri.fromFile(new File(getExternalFilesDir(null), currentDateandTime + ".png"));
        ImageCropper.startCrop(this, mImageUri, uri);
    }

    //手机号验证
    public final boolean validatePhoneNumber() {
        // Accepts one of three shapes: the 11-character mobile pattern starting with 1; 0, two or
        // three digits from 1 to 9, a hyphen and 5 to 10 digits (such as 0211-123456); or 6 to 9
        // digits not starting with 0. The save listener calls it only for 11-character input, so
        // the last shape can never match there.
        String REGEX_MOBILE_NUMBER = "^[1][3,4,5,8,7][0-9]{9}$";
        //家庭电话  区号 横杆 号码
        String REGEX_LANLINE_ROOM_NUMBER = "^[0][1-9]{2,3}-[0-9]{5,10}$";
        //办公电话  号码
        String REGEX_LANLINE_OFFICE_NUMBER = "^[1-9]{1}[0-9]{5,8}$";
        Pattern patternPhone = Pattern.compile(REGEX_MOBILE_NUMBER);
        Pattern patternLanlineRoom = Pattern.compile(REGEX_LANLINE_ROOM_NUMBER);
        Pattern patternLanlineOffice = Pattern.compile(REGEX_LANLINE_OFFICE_NUMBER);

        Matcher matcherPhone = patternPhone.matcher(phoneEdit.getText().toString().trim());
        Matcher matcherLanlineRoom = patternLanlineRoom.matcher(phoneEdit.getText().toString().trim());
        Matcher matcherLanlineOffice = patternLanlineOffice.matcher(phoneEdit.getText().toString().trim());
        // The emptiness check runs after the matchers are built. It uses the same trimmed text,
        // clears the field and puts a prompt in both the hint and a toast.
        if ("".equals(phoneEdit.getText().toString().trim())) {
            phoneEdit.setText("");
            phoneEdit.setHint(getString(R.string.teacher_details_writer_phone));
            ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_details_writer_phone));
            return false;
        } else if (matcherPhone.matches()) {
            return true;
        } else if (matcherLanlineRoom.matches()) {
            return true;
        } else if (matcherLanlineOffice.matches()) {
            return true;
        } else {
            // On a format mismatch the input is cleared and the error text is shown as the hint
            // and as a toast.
            phoneEdit.setText("");
            phoneEdit.setHint(getString(R.string.teacher_details_writer_phone_error));
            ToastUtil.showCenterToast(activityContext, getString(R.string.teacher_details_writer_phone_error));
            return false;
        }
    }

    // 初始化View
    public void initView() {
        // Looks up every view that bindEvents and the save path use, so it must run after
        // setContentView.
        rootLayout = findViewById(R.id.linearLayout);
        backButton = findViewById(R.id.back_btn);
        nameEdit = findViewById(R.id.name_et);
        infoCardEdit = findViewById(R.id.info_card_et);
        cardNumberEdit = findViewById(R.id.card_number_et);
        // TYPE_CLASS_PHONE brings up a dial-pad style keyboard for the card number and the phone
        // number.
        cardNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        bankInfoEdit = findViewById(R.id.bank_info_et);
        bankBranchEdit = findViewById(R.id.bank_info2_et);
        phoneEdit = findViewById(R.id.phone_number_et);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        saveButton = findViewById(R.id.save_btn);

        idCardPhotoView = findViewById(R.id.idcard_photo);
        idCardBackView = findViewById(R.id.idcard_photo2);
        bankPhotoView = findViewById(R.id.bank_photo);
    }

    /**
     * Order matters: the layout is set before initView finds the views, and the views must exist
     * before bindEvents attaches listeners. memberId and flag are read first so addBank and the
     * success branch have them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_addcard_person);
        StatusBarHelper.setStatusBar(this, true);

        memberId = CrashApplication.getInstance().getMemberId();
        activityContext = this;
        flag = getIntent().getIntExtra("flag", 0);
        if(flag == 1){
            // consume is read only when flag is 1, which is the only case that passes it on to the
            // withdrawal screen.
            consume = (UserConsume) getIntent().getSerializableExtra("consume");
        }
        initView();
        bindEvents();

        IDCARDREEGEX= "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$";

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing from a running request, so the closing activity doesn't
        // leak its window.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Routes the permission result by the slot stored in pendingPhotoMode. A granted CAMERA
     * request under SELECT_CAMER opens that slot's camera, and a denied one does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (pendingPhotoMode == ID_CARD_MODE) {
            if (requestCode == SELECT_CAMER) {
                // Requires exactly one result and that it is granted, because each camera request
                // asks for CAMERA alone.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    openCameraForIdCard();
                }
            }
            if (requestCode == PERMISSION_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    openGallery();
                } else {
                    // Permission Denied
                    Toast.makeText(V9TwWalletAddPersonCardActivity.this, "Permission Denied", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }else if (pendingPhotoMode == ID_CARD_BACK_MODE) {
            if (requestCode == SELECT_CAMER) {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    openCameraForIdCardBack();
                }
            }
            if (requestCode == PERMISSION_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    openGallery();
                } else {
                    // Permission Denied
                    Toast.makeText(V9TwWalletAddPersonCardActivity.this, "Permission Denied", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else if (pendingPhotoMode == BANK_CARD_MODE) {
            if (requestCode == SELECT_CAMER) {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    openCameraForBankCard();
                }
            }
            if (requestCode == PERMISSION_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    openGallery();
                } else {
                    // Permission Denied
                    Toast.makeText(V9TwWalletAddPersonCardActivity.this, "Permission Denied", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

        // The superclass call comes after the slot handling, so the camera intent is already
        // started when it runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // hide the software keyboard
    public final void hideSoftKeyboard() {
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists. Without these checks getCurrentFocus() could be null.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && null != getCurrentFocus()) { // 如果输入法打开且现在有焦点在视图上
            if (null != getCurrentFocus().getWindowToken()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Routes by pendingPhotoMode and then by request code. The camera path uses the stored photo
     * Uri because capture writes to EXTRA_OUTPUT, which can leave data null. Camera and gallery
     * images both go to startCrop, and only the crop result sets the slot's file and preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (pendingPhotoMode == ID_CARD_MODE) {
            switch (requestCode) {
                case SELECT_CAMER:
                    Log.i("wallet.onActivityResult","SELECT_CAMER:"+String.valueOf(SELECT_CAMER));
                    Log.i("wallet.onActivityResult","resultCode:"+String.valueOf(resultCode));
                    Log.i("wallet.onActivityResult","data.getData():"+String.valueOf(data==null));
                    Log.i("wallet.onActivityResult","photoUri.getPath():"+String.valueOf(idCardPhotoUri.getPath()));

                    // The camera has already written the full-size photo into the temp file behind
                    // idCardPhotoUri. That Uri is handed to cropping as the source.
                    if (resultCode == RESULT_OK) {
                        startCrop(idCardPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_PICTURE:
                    break;
                case PICK_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        // The gallery Uri replaces idCardPhotoUri. idCardFile keeps its previous
                        // value until the crop succeeds, and a cancelled crop leaves the slot
                        // unchanged.
                        idCardPhotoUri = data.getData();
                        startCrop(idCardPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 69: // crop result
                    if (resultCode == RESULT_OK) {
                        // UCrop.getOutput reads the destination Uri from the result. It is the
                        // file Uri built in startCrop, so getPath gives a real path, and the slot
                        // file now points at the cropped PNG instead of the camera temp file.
                        Uri uri = UCrop.getOutput(data);
                        Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + uri.getPath());

                        idCardFile = new File(uri.getPath());
                        Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + idCardFile.getPath());

                        // The preview decodes the cropped file at full size. If decoding fails,
                        // decodeBitmapFromUri returns null and the preview is cleared.
                        Bitmap bitmap = decodeBitmapFromUri(uri);
                        idCardPhotoView.setImageBitmap(bitmap);

                    }
                    break;
            }
        } else if (pendingPhotoMode == ID_CARD_BACK_MODE) {
            // Same handling for the ID back slot, using idCardBackPhotoUri, idCardBackFile and
            // idCardBackView.
            switch (requestCode) {
                case SELECT_CAMER:
                    Log.i("wallet.onActivityResult","SELECT_CAMER:"+String.valueOf(SELECT_CAMER));
                    Log.i("wallet.onActivityResult","resultCode:"+String.valueOf(resultCode));
                    Log.i("wallet.onActivityResult","data.getData():"+String.valueOf(data==null));
                    Log.i("wallet.onActivityResult","photoUri.getPath():"+String.valueOf(idCardBackPhotoUri.getPath()));

                    if (resultCode == RESULT_OK) {
                        startCrop(idCardBackPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_PICTURE:
                    break;
                case PICK_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        idCardBackPhotoUri = data.getData();
                        startCrop(idCardBackPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 69: // crop result
                    if (resultCode == RESULT_OK) {
                        Uri uri = UCrop.getOutput(data);
                        Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + uri.getPath());

                        idCardBackFile = new File(uri.getPath());
                        Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + idCardBackFile.getPath());

                        Bitmap bitmap = decodeBitmapFromUri(uri);
                        idCardBackView.setImageBitmap(bitmap);

                    }
                    break;
            }
        } else if (pendingPhotoMode == BANK_CARD_MODE) {
            // Same handling for the bank card slot, using bankPhotoUri, bankFile and
            // bankPhotoView.
            switch (requestCode) {
                case SELECT_CAMER:
                    Log.i("wallet.onActivityResult","SELECT_CAMER:"+String.valueOf(SELECT_CAMER));
                    Log.i("wallet.onActivityResult","resultCode:"+String.valueOf(resultCode));
                    Log.i("wallet.onActivityResult","data.getData():"+String.valueOf(data==null));
                    Log.i("wallet.onActivityResult","photoUri.getPath():"+String.valueOf(bankPhotoUri.getPath()));

                    if (resultCode == RESULT_OK) {
                        startCrop(bankPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_PICTURE:
                    break;
                case PICK_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        bankPhotoUri = data.getData();
                        startCrop(bankPhotoUri);
                    } else {
                        Toast.makeText(this, getString(R.string.my_info_anew_icon),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 69: // crop result
                    if (resultCode == RESULT_OK) {
                        Uri uri = UCrop.getOutput(data);
                        Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + uri.getPath());

                        bankFile = new File(uri.getPath());
                        Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + bankFile.getPath());

                        Bitmap bitmap = decodeBitmapFromUri(uri);
                        bankPhotoView.setImageBitmap(bitmap);

                    }
                    break;

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes this activity's start and stop to Countly's session tracking.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    // Overwrites the ID card photo file with the given bitmap as JPEG
    public void saveBitmapFile(Bitmap bitmap) {
        // Overwrites the slot file in place, so a cropped .png file holds JPEG data afterwards. On
        // an IOException the file is deleted, its length becomes 0, and addBank's empty-file check
        // stops the upload.
        File file = new File(getIdCardFile(V9TwWalletAddPersonCardActivity.this).getPath());//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }
    public void saveBitmapFile1(Bitmap bitmap) {
        // Same as saveBitmapFile, but it overwrites the bank card file.
        File file = new File(getBankFile(V9TwWalletAddPersonCardActivity.this).getPath());//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }
    public void saveBitmapFile3(Bitmap bitmap) {
        // Same as saveBitmapFile, but it overwrites the ID back file.
        File file = new File(getIdCardBackFile(V9TwWalletAddPersonCardActivity.this).getPath());//将要保存图片的路径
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
     * Reuses a single ProgressDialog for the whole activity and resets its message on every show.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(V9TwWalletAddPersonCardActivity.this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }
    public final File createImageFile() throws IOException {
        // createTempFile adds random digits between the prefix and ".jpg", so two captures in the
        // same second still get different files in the app's external Pictures directory.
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
     * Opens the Uri through the ContentResolver, so it works for file and content Uris alike. If
     * opening or reading fails with an IOException, including FileNotFoundException, it returns
     * null.
     */
    public final Bitmap decodeBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getApplicationContext()
                .getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    public void openCameraForIdCard(){
        // If no app handles image capture, nothing happens and no toast is shown. A failure to
        // create the temp file is rethrown unchecked and ends the activity.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                idCardFile = createImageFile();
                idCardImagePath = idCardFile.getPath();
                Log.i("wallet","outputImageFile:"+idCardFile.getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The FileProvider authority is the package name plus ".fileprovider" and must match a
            // provider declared by the app. The content Uri lets the camera app write into this
            // app's private file.
            idCardPhotoUri = FileProvider.getUriForFile(this, activityContext.getPackageName() + ".fileprovider", idCardFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, idCardPhotoUri);
            // Starts capture with request code SELECT_CAMER. The result is handled for whichever
            // slot pendingPhotoMode names, here the ID front.
            startActivityForResult(intent, SELECT_CAMER);
        }else {
            return;
        }
    }
    /**
     * Same as openCameraForIdCard, but it creates idCardBackFile and idCardBackPhotoUri for the ID
     * back slot.
     */
    public void openCameraForIdCardBack(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                idCardBackFile = createImageFile();
                idCardBackImagePath = idCardBackFile.getPath();
                Log.i("wallet.letCamera","outputImageFile:"+idCardBackFile.getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            idCardBackPhotoUri = FileProvider.getUriForFile(this, activityContext.getPackageName() + ".fileprovider", idCardBackFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, idCardBackPhotoUri);
            startActivityForResult(intent, SELECT_CAMER);
        }else {
            return;
        }
    }
    /**
     * Same as openCameraForIdCard, but it creates bankFile and bankPhotoUri for the bank card
     * slot.
     */
    public void openCameraForBankCard(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                bankFile = createImageFile();
                bankImagePath = bankFile.getPath();
                Log.i("wallet.letCamera","outputImageFile:"+bankFile.getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            bankPhotoUri = FileProvider.getUriForFile(this, activityContext.getPackageName() + ".fileprovider", bankFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, bankPhotoUri);
            startActivityForResult(intent, SELECT_CAMER);
        }else {
            return;
        }
    }
}
